/*
 * Handles pull-to-refresh and load-more on a ListView. The header starts hidden by a negative top
 * padding equal to its measured height. Dragging down at the top shrinks that padding to reveal
 * the header, and releasing past its full height starts a refresh. Resting on the last position,
 * the footer, or tapping the footer starts a load-more, unless one is already running, a refresh
 * is on, or the footer is turned off. refreshing and loadingMore stay set until the owner calls
 * stopRefresh or stopLoadMore, and while refreshing the pull handling is skipped.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A ListView that refreshes when pulled down past its header and loads more when scrolled to its
 * footer (or the footer is tapped). The owner ends each with stopRefresh / stopLoadMore.
 * Header and footer carry no tag, so the owner can tell them from its rows.
 */
public class MultiListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /** drag distance is divided by this, so the header follows the finger at a slower pace */
    private static final float PULL_RATIO = 2f;

    private final View header;
    private final View headerProgress;
    private final TextView headerTips;
    private final TextView footer;
    /**
     * Measured once in the constructor. It serves both as the hidden offset and as the release
     * threshold.
     */
    private int headerHeight;

    private OnRefreshListener refreshListener;
    private boolean headerAble = true;
    private boolean footerAble = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no press has been recorded; a move without a prior down takes its own Y as the
     * start.
     */
    private float downY = -1;
    /**
     * Set once a drag has moved the header, so the release is handled here and not passed on to
     * the list.
     */
    private boolean pulling;

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = inflate(context, R.layout.pull_to_refesh_head_layout, null);
        headerProgress = header.findViewById(R.id.head_load_progressBar);
        headerTips = (TextView) header.findViewById(R.id.head_tipsTextView);
        // Measured before layout so its height is known for the initial hiding; unspecified specs
        // give its natural height.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        // Added as not selectable, so a tap on it is not reported as an item click.
        addHeaderView(header, null, false);

        footer = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setText(R.string.multilistview_pullup_prompt);
        footer.setOnClickListener(this);
        addFooterView(footer, null, false);

        // Calls super directly so the list listens to its own scrolling and can spot when the
        // footer is reached.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Pull down to refresh on or off. */
    public void setHeaderAble(boolean able) {
        headerAble = able;
        if (!able) {
            // Turning this off also ends a running refresh and hides the header.
            stopRefresh();
        }
    }

    /** Load more at the end on or off. */
    public void setFooterAble(boolean able) {
        footerAble = able;
        footer.setVisibility(able ? View.VISIBLE : View.GONE);
        footer.setText(R.string.multilistview_pullup_prompt);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderPadding(-headerHeight);
        headerProgress.setVisibility(View.GONE);
        headerTips.setText(R.string.multilistview_pulldown_refresh);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText(R.string.multilistview_pullup_prompt);
    }

    private void setHeaderPadding(int top) {
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
    }

    private void startRefresh() {
        refreshing = true;
        // A padding of 0 shows the header at its full height while the refresh runs.
        setHeaderPadding(0);
        headerProgress.setVisibility(View.VISIBLE);
        headerTips.setText(R.string.multilistview_pulldown_refresh_loading);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Allows one load at a time, and none during a refresh.
        if (!footerAble || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footer.setText(R.string.multilistview_loading);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the list, so the shown header stays put.
        if (headerAble && !refreshing) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Example: a finger moved 300px down with a 120px header gives pulled 150. The
                // padding becomes 30, and the tip says release because 150 > 120.
                float pulled = (ev.getY() - downY) / PULL_RATIO;
                // A downward drag reveals the header only at the top of the list. Returning true
                // keeps the list from also scrolling.
                if (getFirstVisiblePosition() == 0 && pulled > 0) {
                    pulling = true;
                    setHeaderPadding((int) pulled - headerHeight);
                    headerTips.setText(pulled > headerHeight ? R.string.multilistview_pulldown_release_refresh
                            : R.string.multilistview_pulldown_refresh);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computed before downY is reset, using the same halved distance as the move step.
                boolean release = pulling && (ev.getY() - downY) / PULL_RATIO > headerHeight;
                downY = -1;
                if (pulling) {
                    pulling = false;
                    if (release) {
                        startRefresh();
                    } else {
                        // The pull did not go far enough, so the header hides again.
                        setHeaderPadding(-headerHeight);
                    }
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so this is true when the footer is the last
        // row on screen once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }
}
