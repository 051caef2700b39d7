/*
 * Builds the study home screen: a scroll view holding a search line, four entry buttons, and
 * setting and share buttons. When the search line scrolls past a measured offset,
 * ScrollChangeListener swaps in a pinned copy inside hiddenContainer; the fields it reads are
 * package-private for that reason. Taps open activities through startActivitySafely, which drops
 * any launch exception. A word card tap starts an asynchronous unit query whose WordTableCallback
 * decides what opens. wordCardBusy blocks further word card taps until that callback or the
 * no-book path clears it.
 */
package com.kk.yingyu100k.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.PageActivity;
import com.kk.yingyu100k.activity.PictureListActivity;
import com.kk.yingyu100k.activity.SearchActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.kk.yingyu100k.activity.VedioListActivity;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.analytics.EventKeys;
import com.kk.yingyu100k.worker.DbQueryManager;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.ShareHelper;

public class StudyMainFragment extends BaseFragment implements View.OnClickListener {
    private TextView settingBtn;
    private TextView shareBtn;
    TextView searchLine;
    TextView hiddenSearchLine;
    private TextView kewenBtn;
    private TextView wordCardBtn;
    private TextView pictureBtn;
    private TextView videoBtn;
    ScrollView scrollView;
    LinearLayout hiddenContainer;

    // vertical distance between the search line and its pinned copy
    int scrollOffset = 0;

    private ShareHelper shareHelper;
    /**
     * One instance per fragment, so onDestroyView removes exactly the listener that initListeners
     * added.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangeListener(this);

    @Override
    protected int getLayoutId() {
        activity = getActivity();
        return R.layout.fragment_study_main;
    }

    @Override
    protected void initViews(View rootView) {
        settingBtn = (TextView) findView(R.id.main_study_setting_btn);
        shareBtn = (TextView) findView(R.id.main_study_share_btn);
        searchLine = (TextView) findView(R.id.main_search_line);
        kewenBtn = (TextView) findView(R.id.main_kewen_study);
        wordCardBtn = (TextView) findView(R.id.main_word_card);
        pictureBtn = (TextView) findView(R.id.main_picture);
        videoBtn = (TextView) findView(R.id.main_vidio);
        scrollView = (ScrollView) findView(R.id.study_scrollview);
        hiddenContainer = (LinearLayout) findView(R.id.hidden_container);
        hiddenSearchLine = (TextView) findView(R.id.main_search_hidder_line);

        int margin = getResources().getDimensionPixelSize(R.dimen.dimens_main_button_margin);
        // Screen width minus six margins; each button gets half of it as its height. Width
        // 1080 with margin 20 gives 960, so 480 per button.
        int availableWidth = AppInfoUtils.getScreenWidth(getActivity()) - margin * 6;
        int buttonHeight = availableWidth / 2;
        // Only heights change; widths stay as the layout sets them. Each cast assumes the button
        // sits in a LinearLayout.
        LinearLayout.LayoutParams kewenLayoutParams = (LinearLayout.LayoutParams) kewenBtn.getLayoutParams();
        kewenLayoutParams.height = buttonHeight;
        kewenBtn.setLayoutParams(kewenLayoutParams);
        LinearLayout.LayoutParams wordLayoutParams = (LinearLayout.LayoutParams) wordCardBtn.getLayoutParams();
        wordLayoutParams.height = buttonHeight;
        wordCardBtn.setLayoutParams(wordLayoutParams);
        LinearLayout.LayoutParams pictureLayoutParams = (LinearLayout.LayoutParams) pictureBtn.getLayoutParams();
        pictureLayoutParams.height = buttonHeight;
        pictureBtn.setLayoutParams(pictureLayoutParams);
        LinearLayout.LayoutParams vedioLayoutParams = (LinearLayout.LayoutParams) videoBtn.getLayoutParams();
        vedioLayoutParams.height = buttonHeight;
        videoBtn.setLayoutParams(vedioLayoutParams);
    }

    @Override
    protected void initData() {
        shareHelper = new ShareHelper(activity);
    }

    @Override
    protected void initListeners() {
        settingBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        searchLine.setOnClickListener(this);
        hiddenSearchLine.setOnClickListener(this);
        kewenBtn.setOnClickListener(this);
        wordCardBtn.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        // The touch listener returns false, so the scroll view still handles every touch.
        scrollView.setOnTouchListener(new ScrollTouchListener(this));
        // Same offset logic as ScrollChangeListener, run once here. A zero or negative offset
        // scrolls back to the top, and a zero offset is measured from the two lines' on-screen
        // tops. If both tops match at this point, the offset stays 0 and the first scroll event
        // measures it again.
        if (scrollOffset < 0 || scrollOffset == 0) {
            scrollView.scrollTo(0, 0);
        }

        if (scrollOffset == 0) {
            Rect rect = new Rect();
            searchLine.getGlobalVisibleRect(rect);

            Rect hiddenRect = new Rect();
            hiddenSearchLine.getGlobalVisibleRect(hiddenRect);
            // Example: a search line top of 600 and a pinned copy top of 200 give 400, so the copy
            // shows once getScrollY exceeds 400.
            scrollOffset = rect.top - hiddenRect.top;
        }
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onDestroyView() {
        // The next view registers the listener again in initListeners.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(settingBtn)) {
            startActivitySafely(new Intent(activity, SettingActivity.class));
            AnalyticsHelper.onEvent(activity, "main_setting_click");
        } else if (v.equals(searchLine) || v.equals(hiddenSearchLine)) {
            startActivitySafely(new Intent(activity, SearchActivity.class));
            AnalyticsHelper.onEvent(activity, "main_word_search_click");
        } else if (v.equals(kewenBtn)) {
            // No book chosen yet: choose one first, as the word card does.
            if (SettingsStore.getBookId(activity) > 0) {
                // A chosen book still needs the level check; failing it shows a toast and logs
                // PRESS_LEVEL instead of opening pages.
                if (AppInfoUtils.isLevelReached(activity)) {
                    startActivitySafely(new Intent(activity, PageActivity.class));
                } else {
                    Toast.makeText(activity, R.string.press_level_toast_page_activity, Toast.LENGTH_SHORT).show();
                    AnalyticsHelper.onEvent(activity, EventKeys.PRESS_LEVEL);
                }
            } else {
                startActivitySafely(new Intent(activity, ChooseBookActivity.class));
            }
            // Logged on every path of this tap, including the book chooser.
            AnalyticsHelper.onEvent(activity, EventKeys.MAIN_BOOK_CLICK);
        } else if (v.equals(wordCardBtn)) {
            // Ignored while a unit query is outstanding, so repeated taps don't start several
            // queries.
            if (!wordCardBusy) {
                wordCardBusy = true;
                int bookId = SettingsStore.getBookId(activity);
                if (bookId > 0) {
                    // Asynchronous: wordCardBusy stays true until WordTableCallback.onResult
                    // clears it.
                    DbQueryManager.getInstance().queryUnitIds(1, bookId, new WordTableCallback(this));
                } else {
                    Intent intent = new Intent(activity, ChooseBookActivity.class);
                    intent.putExtra(ChooseBookActivity.EXTRA_FROM, ChooseBookActivity.FROM_BOOK_WORD);
                    startActivitySafely(intent);

                    // No query was started, so the flag is cleared at once.
                    wordCardBusy = false;
                }
                AnalyticsHelper.onEvent(activity, "main_word_card_click");
            }

        } else if (v.equals(pictureBtn)) {
            startActivitySafely(new Intent(activity, PictureListActivity.class));
            AnalyticsHelper.onEvent(activity, "main_picture_click");
        } else if (v.equals(videoBtn)) {
            startActivitySafely(new Intent(activity, VedioListActivity.class));
            AnalyticsHelper.onEvent(activity, "main_vedio_click");
        } else if (v.equals(shareBtn)) {
            showShareDialog(shareHelper);
            AnalyticsHelper.onEvent(activity, "main_share_click");
        }
    }

    /**
     * Any exception from startActivity is caught and dropped, so a failed launch leaves the screen
     * unchanged.
     */
    void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Shared with WordTableCallback, which resets it on every result.
     */
    boolean wordCardBusy;

}
