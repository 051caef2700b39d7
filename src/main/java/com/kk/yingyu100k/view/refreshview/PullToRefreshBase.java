/*
 * Stacks a header of zero height, the subclass's content view and a hidden footer in a vertical
 * column, and turns vertical drags into refresh and load-more requests. onInterceptTouchEvent
 * takes the gesture once a drag passes the touch slop in a direction the content allows;
 * onTouchEvent then grows the header or shows the footer and, on release, refreshes or loads when
 * the halved drag reaches the 60 dp header height. The host ends each request with
 * stopPullDownRefresh or stopPullUpRefresh, and setHasMoreData false stops pull-up loads until the
 * next refresh.
 */
package com.kk.yingyu100k.view.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A vertical layout of a refresh header, the refreshable view and a load footer. Pulling down at
 * the top and releasing past the header height refreshes; pulling up at the end loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger distance is divided by this to get the header's pull distance. */
    private static final float PULL_RATIO = 2f;

    private final T refreshableView;
    private final View header;
    private final View headerProgress;
    private final TextView headerHint;
    private final View footer;
    private final View footerProgress;
    private final TextView footerHint;
    /**
     * 60 dp in pixels: the header's height while refreshing and the release distance for both
     * pulls.
     */
    private final int headerHeight;
    /**
     * Minimum finger travel before a drag counts as a pull, so taps and small jitters still reach
     * the content.
     */
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener<T> onRefreshListener;
    private boolean pullLoadEnabled;
    /**
     * While false, pull-up is not offered and the footer keeps its no-more message.
     */
    private boolean hasMoreData = true;
    /**
     * A refresh blocks starting either pull; a load blocks only another pull-up.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Finger position at ACTION_DOWN as seen in onInterceptTouchEvent; both touch handlers measure
     * drags from it.
     */
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = View.inflate(context, R.layout.pull_to_refresh_header, null);
        headerProgress = header.findViewById(R.id.pull_to_refresh_header_progressbar);
        headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
        // Starts at height 0, so the header shows nothing until a pull or refresh sets its height.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the content take all room the header and footer leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = View.inflate(context, R.layout.pull_to_load_footer, null);
        footerProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content is scrolled to its end. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
        // Resets hasMoreData to true whether loading is enabled or disabled.
        hasMoreData = true;
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        if (!hasMore) {
            footer.setVisibility(VISIBLE);
            footerProgress.setVisibility(GONE);
            footerHint.setText(R.string.no_more_msg);
        }
    }

    /**
     * Shows the refreshing header and calls onPullDownToRefresh after the delay, from the main
     * loop, so a listener set after this call still receives it.
     */
    public void startRefreshing(boolean smooth, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doPullRefreshing();
            }
        }, delayMillis);
    }

    public void stopPullDownRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopPullUpRefresh() {
        loading = false;
        // With no more data the footer stays up to keep the no-more message visible.
        if (hasMoreData) {
            footer.setVisibility(GONE);
        }
    }

    private void doPullRefreshing() {
        refreshing = true;
        // A refresh starts the data again, so more data is assumed and the footer hides.
        hasMoreData = true;
        footer.setVisibility(GONE);
        setHeaderHeight(headerHeight);
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText(R.string.loading);
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void doPullLoading() {
        loading = true;
        footer.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerHint.setText(R.string.loading);
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Down pulls need the content at its top and no refresh running; up pulls also
                // need loading enabled, more data and no load running.
                if (dy > touchSlop && !refreshing && isReadyForPullDown()) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && !loading
                        && !refreshing && isReadyForPullUp()) {
                    pullDirection = -1;
                }
                break;
            default:
                break;
        }
        // Once a direction is set, true is returned and this view takes the rest of the gesture
        // from the content.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Halves the finger travel: at density 2 the header height is 120 px, so a 240 px drag
        // gives 120 and refreshes on release while 200 px gives 100 and snaps back.
        float distance = (event.getY() - downY) / PULL_RATIO;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the stream when no child took the down, so later moves still arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 1) {
                    // Clamped at 0 so dragging back above the start point leaves the header closed
                    // rather than negative.
                    setHeaderHeight((int) Math.max(0, distance));
                    headerProgress.setVisibility(GONE);
                    headerHint.setText(distance >= headerHeight ? R.string.release_to_refresh
                            : R.string.pull_to_refresh);
                } else if (pullDirection == -1) {
                    // The footer does not grow with the drag; only its hint text follows the
                    // distance.
                    footer.setVisibility(VISIBLE);
                    footerProgress.setVisibility(GONE);
                    footerHint.setText(-distance >= headerHeight ? R.string.release_to_refresh
                            : R.string.push_to_refresh);
                }
                return pullDirection != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before acting so the next gesture starts with no direction.
                int direction = pullDirection;
                pullDirection = 0;
                if (direction == 1) {
                    // A cancel is handled like a release, so it too refreshes when the distance
                    // was enough.
                    if (distance >= headerHeight) {
                        doPullRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (direction == -1) {
                    if (-distance >= headerHeight) {
                        doPullLoading();
                    } else {
                        footer.setVisibility(GONE);
                    }
                }
                return direction != 0;
            default:
                return false;
        }
    }
}
