/*
 * Shows the words of one unit as swipeable detail pages, and offers to move to the neighbouring
 * unit when the user drags at either end. onCreate reads the word, unit id and end flag from the
 * intent, attaches WordPagerAdapter to the pager, starts two async queries and registers a local
 * download receiver. onResult fills wordList, which the adapter reads for its page count and for
 * each page's word. It also fills unitList, which gives the title and currentUnitIndex.
 * handleScrollState uses currentUnitIndex and the changing flag to decide when to prompt, and
 * WordReceiver passes download progress to the pages currently attached.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DbQueryManager;
import com.kk.yingyu100k.data.WordQueryManager;
import com.kk.yingyu100k.data.book.lesson.LessonRecord;
import com.kk.yingyu100k.data.book.unit.WordRecord;
import com.kk.yingyu100k.data.dict.detail.WordDetailData;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.WordDetailView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 同步进度上单词详情页面，可左右滑屏查看单词详情
 */
public class BookWordDetailSlideActivity extends BaseFragmentActivity implements View.OnClickListener, BackgroundWorker.ResultCallback {

    /**
     * Intent extra keys read in onCreate. A caller must supply EXTRA_UNIT_ID, because a missing or
     * zero unit id closes the screen at once.
     */
    public static final String EXTRA_WORD = "word";
    public static final String EXTRA_UNIT_ID = "unit_id";
    public static final String EXTRA_IS_END = "is_end";
    int unitId;
    String word;
    private boolean isEnd;
    private TextView titleView;
    private Button backButton;
    private ViewPager viewPager;
    private WordPagerAdapter pagerAdapter;
    private List<WordRecord> unitList;
    /**
     * Index of unitId inside unitList, set when query 38 returns. It stays -1 if the unit is
     * absent, and then neither the change dialog nor the end toasts appear.
     */
    private int currentUnitIndex = -1;
    /**
     * While true, the edge prompt in handleScrollState is blocked. A drag clears it, and a settle
     * or a handled idle sets it.
     */
    private boolean changing;
    /**
     * Kept so onDestroy can unregister it. It stays null when onCreate returned before
     * registering.
     */
    private WordReceiver downloadReceiver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        word = getIntent().getStringExtra(EXTRA_WORD);
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        isEnd = getIntent().getBooleanExtra(EXTRA_IS_END, false);

        // getIntExtra falls back to 0, so a missing unit id ends the activity. Returning here also
        // skips the layout, the queries and the receiver setup.
        if (unitId == 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_book_word_detail_slide);
        backButton = (Button) findViewById(R.id.book_word_detail_slide_button_back);
        titleView = (TextView) findViewById(R.id.book_word_detail_slide_title);
        viewPager = (ViewPager) findViewById(R.id.book_word_detail_viewpager);
        final View rootView = findViewById(R.id.book_word_detail_root);
        if (DeviceUtils.isBoyMode(this)) {
            rootView.setBackgroundResource(R.color.main_color_boy);
        } else {
            rootView.setBackgroundResource(R.color.main_color_gril);
        }
        backButton.setOnClickListener(this);

        // wordList must be non-null before the adapter is attached, because getCount reads
        // wordList.size(). This empty list gives zero pages until query 37 replaces it.
        wordList = new ArrayList<LessonRecord>();
        pagerAdapter = new WordPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(mPageChangeListener);

        // Both queries answer later through onResult, so the pager starts empty and the title
        // unset.
        loadWordData();
        registerDownloadReceiver();
    }

    @Override protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "word_detail_resume");
    }

    @Override protected void onDestroy() {
        // Pairs with registerDownloadReceiver. The null check inside covers the early finish when
        // unitId was 0, where nothing was registered.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    /**
     * Pages shown by WordPagerAdapter, one LessonRecord per page. The whole list is replaced when
     * query 37 returns a non-null result.
     */
    List<LessonRecord> wordList;

    /**
     * Two async queries, told apart in onResult by id. 38 loads the units of the current book, for
     * the title and neighbours. 37 loads the words of unitId for the pages.
     */
    private void loadWordData() {
        int bookId = SettingsStore.getBookId(this);
        DbQueryManager.getInstance().queryLessons(38, bookId, this);
        DbQueryManager.getInstance().queryLessonById(37, unitId, 120L, this);
    }

    @Override public void onResult(int id, Object data) {
        switch (id) {
            case 37:
                // A null result leaves the previous list and the current page unchanged.
                final List<LessonRecord> recordList = (List<LessonRecord>) data;
                if (recordList != null) {
                    wordList = recordList;
                    // findStartPosition runs first. With isEnd set it also overwrites this.word
                    // with the last word of the new list.
                    int startPosition = findStartPosition(recordList, word, isEnd);
                    pagerAdapter.notifyDataSetChanged();
                    // notifyDataSetChanged comes first so that the pager's count covers
                    // startPosition. false jumps to the page without a smooth scroll.
                    viewPager.setCurrentItem(startPosition, false);
                }
                break;
            case 38:
                // The field is stored even when null. If it is null, handleScrollState does
                // nothing. If it is empty, currentUnitIndex stays -1.
                unitList = (List<WordRecord>) data;
                if (unitList != null && unitList.size() > 0) {
                    int size = unitList.size();
                    for (int i = 0; i < size; ++i) {
                        WordRecord unit = unitList.get(i);
                        // Only the first unit with a matching id sets the title and
                        // currentUnitIndex. For example, unitId found at index 2 of 5 units gives
                        // currentUnitIndex 2, so the neighbours are indices 1 and 3.
                        if (unit.id == unitId) {
                            String wordTemplate = getResources().getString(R.string.word_detail_format);
                            String wordTitle = String.format(wordTemplate, unitList.get(i).name);
                            titleView.setText(wordTitle);
                            currentUnitIndex = i;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the page to open. With atEnd it is the last index, e.g. 5 words give 4, and this.word
     * is replaced by that word. Otherwise it is the first exact match of word, or 0 when word is
     * empty or not found, or when there are no words.
     */
    private int findStartPosition(List<LessonRecord> wordRecords, String word, boolean atEnd) {
        int position = 0;
        int size = wordRecords.size();
        if (atEnd && size > 0) {
            position = size - 1;
            this.word = wordRecords.get(position).word;
        } else {
            if (wordRecords != null && !TextUtils.isEmpty(word)) {
                for (int i = 0; i < size; ++i) {
                    LessonRecord record = wordRecords.get(i);
                    if (record.word.equals(word)) {
                        return i;
                    }
                }
            }
            position = 0;
        }
        return position;
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override public void onPageSelected(int position) {
        }

        @Override public void onPageScrollStateChanged(int state) {
            handleScrollState(state);
        }
    };

    /**
     * 滑到单元首尾时提示切换到上一个或下一个单元
     */
    public void handleScrollState(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: // 空闲
                if (unitList != null) {
                    // Worked case: with currentUnitIndex 2 of 5 units, the last page prompts for
                    // the unit at index 3, and at index 4 the end toast shows instead. A one-page
                    // unit passes both the last-page and the first-page tests in the same pass.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !changing) {
                        if (currentUnitIndex >= 0 && currentUnitIndex < unitList.size() - 1) {
                            showUnitChangeDialog(unitList.get(currentUnitIndex + 1).id, R.string.dialog_change_next_unit_text, false);
                        } else if (currentUnitIndex == unitList.size() - 1) {
                            showToast(R.string.word_detail_end_toast_text);
                        }
                    }

                    if (viewPager.getCurrentItem() == 0 && !changing) {
                        if (currentUnitIndex > 0) {
                            showUnitChangeDialog(unitList.get(currentUnitIndex - 1).id, R.string.dialog_change_last_unit_text, true);
                        } else if (currentUnitIndex == 0) {
                            showToast(R.string.word_detail_first_toast_text);
                        }
                    }
                    // Set after handling, so this idle state is not acted on again until the next
                    // drag. A settle also sets the flag, so a swipe that only lands on an edge
                    // page is not prompted. Only a later drag that goes idle without settling
                    // triggers the prompt.
                    changing = true;
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING: // 滑动
                changing = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING: // 点击item或者释放
                changing = true;
                break;
            default:
                break;
        }
    }

    /**
     * The positive (yes) listener receives the target unit id and the direction flag.
     */
    private void showUnitChangeDialog(int unitId, int messageId, boolean openAtEnd) {
        ConfirmDialog changeUnitDialog = new ConfirmDialog(this);
        changeUnitDialog.setMessage(messageId);
        changeUnitDialog.setNegativeText(R.string.no);
        changeUnitDialog.setPositiveText(R.string.yes);
        changeUnitDialog.setPositiveListener(new PositiveListener(this, changeUnitDialog, unitId, openAtEnd));
        changeUnitDialog.setNegativeListener(new NegativeListener(this, changeUnitDialog));
        changeUnitDialog.show();
    }

    /**
     * 单词子Adapter
     */
    class WordPagerAdapter extends PagerAdapter {

        /**
         * Detached page views kept for reuse. destroyItem appends to the end and instantiateItem
         * takes from the front, so new views are built only when none are waiting.
         */
        private final LinkedList<WordDetailView> recycledViews;
        /**
         * Page data by position. A hit fills the view at once, and a miss starts an async word
         * query with a WordLoadCallback built from this adapter and view.
         */
        private final SparseArray<WordDetailData> viewCache;

        public WordPagerAdapter() {
            this.recycledViews = new LinkedList<WordDetailView>();
            this.viewCache = new SparseArray<WordDetailData>();
        }

        @Override public int getCount() {
            // Reads the outer wordList on every call, so a replaced list takes effect at
            // notifyDataSetChanged.
            return wordList.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            final WordDetailView view;
            if (recycledViews.size() == 0) {
                view = new WordDetailView(BookWordDetailSlideActivity.this);
            } else {
                view = recycledViews.removeFirst();
            }
            WordDetailData model = viewCache.get(position);
            if (model == null) {
                WordQueryManager.getInstance().queryWord(1, wordList.get(position).word, 90L, new WordLoadCallback(this, view));
            } else {
                view.setViewsVaule(model);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            WordDetailView view = (WordDetailView) object;
            // The view is queued for reuse before it is removed from the container. Its content is
            // not reset here.
            recycledViews.add(view);
            container.removeView(view);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    /**
     * 发送单词详情广播
     */
    private void sendWordDetailBroadcast(int unitId, String word) {
        Intent intent = new Intent("com.kk.yingyu100k.action.broadcast_word_detail");
        intent.putExtra("param_word_detail_unit_id", unitId);
        intent.putExtra("param_word_detail_word", word);
        // Sent through the LocalBroadcastManager of the application context, so only receivers
        // registered with it in this process get the unit id and word extras.
        LocalBroadcastManager.getInstance(AppContext.appContext).sendBroadcast(intent);
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_waiting");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_start");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_step");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_pauseing");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_paused");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_finished");
        downloadReceiver = new WordReceiver();
        // Only the six listed download actions reach WordReceiver, and only when they are sent
        // through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    private class WordReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            String resname = intent.getStringExtra("param_download_resname");
            String action = intent.getAction();
            int progress = intent.getIntExtra("param_download_step", 0);
            // Walks the pager's attached children, which are the pages currently instantiated, and
            // gives every WordDetailView the same resource name, action and progress. Progress is
            // 0 when the broadcast has no step extra.
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = viewPager.getChildAt(i);
                if (child instanceof WordDetailView) {
                    ((WordDetailView) child).updateDownloadState(resname, action, progress);
                }
            }
        }
    }

}
