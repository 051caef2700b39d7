/*
 * Runs the point-reading screen as a chain of callbacks. onCreate asks DbQueryManager for the
 * book. onResult either asks about a mobile-data download or calls openBook, which downloads the
 * package when needed and then queries the chapters. The chapter result starts one PageLoader load
 * per chapter, each given an AdapterLoadCounter built with the chapter count. Reading steps go
 * through PageHandler messages: callers set targetIndex and send message 1, or send message 2
 * after an A/B choice or a speed change. The player's COMPLETED state feeds onItemFinished, which
 * picks the next sentence. Many fields are package-private because separate listener classes read
 * and write them.
 */
package com.kk.yingyu100k.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.kk.downloader.task.DownloadTask;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.core.model.book.BookChapter;
import com.kk.yingyu100k.data.book.resource.BookResource;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.loader.PageLoader;
import com.kk.yingyu100k.player.AudioPlayer;
import com.kk.yingyu100k.player.PlayerFactory;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.net.PageLongClickedResp;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.GuideView;
import com.kk.yingyu100k.view.PageABReaptTipsView;
import com.kk.yingyu100k.view.PageQueryWordFirstTips;
import com.kk.yingyu100k.view.PromptDialog;
import com.kk.yingyu100k.view.ReadSettingView;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DbQueryManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The textbook point-reading screen for the current book (SettingsStore). The book's package is
 * downloaded first when it is not on disk; then each chapter is one page of the pager, showing its pages
 * with a hotspot on every sentence. A tap on a sentence reads on from it (each sentence readCount times,
 * readInterval seconds apart, at readSpeed); A/B repeat reads the run between two marked sentences again
 * and again. A sentence's audio missing from the package is fetched from the server, over mobile data
 * only after the user agreed. A long press on a sentence looks up the word under the finger.
 */
public class PageActivity extends BaseActivity implements BackgroundWorker.ResultCallback,
        AudioPlayer.PlayerCallback, View.OnClickListener {
    /**
     * Request codes handed to DbQueryManager and PageLoader and matched in onResult. REQ_ITEMS is
     * package-visible because the chapter adapter queries items with it.
     */
    private static final int REQ_BOOK = 1;
    private static final int REQ_CHAPTERS = 2;
    static final int REQ_ITEMS = 3;
    /** A prompt's answer holds for a day. */
    private static final long PROMPT_PERIOD = 24L * 60 * 60 * 1000;
    /** The sentence audio missing from a package, on the host of the packages. */
    private static final String AUDIO_URL = "http://resupgrade.vendor.example/client/audio/";
    /**
     * Prefix of the local broadcast actions for the package download. openBook appends
     * download_step and download_finished to it, and PackageReceiver checks them.
     */
    private static final String ACTION = "com.kk.yingyu100k.action.broadcast_";

    /** Whatever waits for the answer to a prompt. */
    interface PromptListener {
        void onPromptFinished();
    }

    /** Says whether touches on the pages are to be eaten. */
    interface TouchInterceptor {
        boolean interceptTouch();
    }

    /**
     * Counts chapters whose pages have loaded; onResult resets it to 0 before starting the loads.
     */
    int loadedCount;
    PageViewPager pageViewPager;
    ChapterPagerAdapter chapterAdapter;
    View downloadProgressView;
    View controlBar;
    View titleBar;
    View readSettingMask;
    /**
     * Sentence items per chapter, keyed by chapter id. Each value is itself a SparseArray of items
     * by sentence index, as onPagesLoaded reads it.
     */
    SparseArray chapterCache = new SparseArray();
    /**
     * Items of the chapter on screen. It is null while that chapter has no cache entry, which
     * findItem tolerates.
     */
    SparseArray currentItems;
    /**
     * Pager position of the chapter on screen, used to look up its ChapterView.
     */
    int currentPage;
    /**
     * A/B selection step: -1 when not choosing, 0 while waiting for the A tap, 1 while waiting for
     * the B tap.
     */
    int abStep = -1;
    int sentenceIndex;
    /**
     * Sentence to be read next; it is set before message 1 is sent.
     */
    int targetIndex;
    /**
     * Sentence the reading is on; onItemFinished decides the repeat or the next step from it.
     */
    int currentIndex;
    /**
     * Read settings from SettingsStore: seconds between sentences, times each sentence is read,
     * and playback speed.
     */
    int readInterval;
    int readCount;
    float readSpeed;
    boolean ignorePageSelect;
    /**
     * Set by finishWordQuery and cleared when a new lookup starts in queryWord.
     */
    boolean wordQueryCanceled;
    /**
     * Single-sentence mode unless an A/B run is active. It is passed to the player with each file
     * it loads.
     */
    AudioPlayer.PlayMode playMode = AudioPlayer.PlayMode.SIGGLE_DIANDU;
    AudioPlayer audioPlayer;
    BookChapter currentChapter;
    List chapterList;
    PageLoader.Item currentItem;
    /**
     * Word lookup in flight, kept so onDestroy can cancel it; finishWordQuery clears it.
     */
    Request wordRequest;
    WordInfoDialog wordInfoView;
    ReadSettingView readSettingView;
    PromptListener promptListener;
    TouchInterceptor touchInterceptor;

    /**
     * Reading steps run through this handler, and onDestroy removes all its messages.
     */
    private final PageHandler handler = new PageHandler(this);
    private int bookId;
    private String resName;
    private PageLoader loader;
    private TextView titleText;
    private TextView translationText;
    private TextView progressText;
    private View abButton;
    private View settingButton;
    private PageABReaptTipsView abTipsView;
    private PageQueryWordFirstTips queryWordTips;
    private ViewGroup rootLayout;
    private ReadSettingListener readSettingListener;
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver packageReceiver;
    private PromptDialog promptDialog;
    private DownloadTask audioTask;
    /**
     * Speed the current audioPlayer was created with. applyReadSetting compares the new speed
     * against it to decide whether to rebuild the player.
     */
    private float playerSpeed;
    /**
     * Whether sentence hotspots are framed. ChapterPagerAdapter applies it to each chapter view it
     * creates.
     */
    private boolean anchorsShown = true;
    /**
     * True when onItemFinished scheduled the next sentence, false after a tap. fetchAudio uses it
     * to pick which prompt to show.
     */
    private boolean autoReading;
    /**
     * How many times the current sentence has been read in this round, compared against readCount.
     */
    private int playedCount;
    /**
     * Bounds of the A/B run as sentence indices, -1 when unset. Once both are chosen, abStart is
     * never above abEnd.
     */
    private int abStart = -1;
    private int abEnd = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        rootLayout = (ViewGroup) findViewById(R.id.rl_content);
        titleBar = findViewById(R.id.rl_top);
        controlBar = findViewById(R.id.ll_play_option_panel);
        titleText = (TextView) findViewById(R.id.page_title);
        translationText = (TextView) findViewById(R.id.tv_chinese);
        pageViewPager = (PageViewPager) findViewById(R.id.page_viewpager);
        downloadProgressView = findViewById(R.id.view_loading);
        progressText = (TextView) findViewById(R.id.text_loading);
        abButton = findViewById(R.id.btn_ab_repeat);
        settingButton = findViewById(R.id.btn_setting);
        abTipsView = (PageABReaptTipsView) findViewById(R.id.view_ab_repeat_tips);
        readSettingMask = findViewById(R.id.view_setting);
        readSettingView = (ReadSettingView) findViewById(R.id.view_page_setting);
        queryWordTips = (PageQueryWordFirstTips) findViewById(R.id.view_query_word_tips);

        findViewById(R.id.page_button_back).setOnClickListener(this);
        abButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        readSettingMask.setOnClickListener(this);
        readSettingListener = new ReadSettingListener(this);
        readSettingView.setOnSettingListener(readSettingListener);
        readSettingView.setVisibilityListener(new ReadSettingVisibilityListener(this));
        queryWordTips.setOnCloseListener(new QueryWordTipsListener(this));
        pageViewPager.setOnPageChangeListener(new PageChangeListener(this));
        pageViewPager.setOnTouchListener(new PageTouchListener(this));
        // Reports true while the download progress view covers the screen, so touches on the pages
        // are eaten then.
        touchInterceptor = new TouchInterceptor() {
            @Override
            public boolean interceptTouch() {
                return downloadProgressView.getVisibility() == View.VISIBLE;
            }
        };

        wordInfoView = new WordInfoDialog(this);
        // Cancelling the dialog goes through CancelRequestListener, and the dialog's close button
        // cancels too (WordInfoDialog.onClick).
        wordInfoView.setOnCancelListener(new CancelRequestListener(this));
        wordInfoView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the first lookup the guide through the lookup steps shows once, over the bars.
                if (queryWordTips.showSecondStepIfNeeded()) {
                    controlBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.GONE);
                }
            }
        });

        // The settings are read before the player is built, because a player is created for one
        // fixed speed.
        readInterval = SettingsStore.getReadInterval(this);
        readCount = SettingsStore.getReadCount(this);
        readSpeed = SettingsStore.getReadSpeed(this);
        playerSpeed = readSpeed;
        audioPlayer = PlayerFactory.create(readSpeed);

        // Screen-off and the close-system-dialogs action both reach ScreenOffReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenOffReceiver = new ScreenOffReceiver(this);
        registerReceiver(screenOffReceiver, filter);

        // The receiver and player are set up before this check, so onDestroy can unregister and
        // release them even when the screen finishes at once.
        bookId = SettingsStore.getBookId(this);
        if (bookId <= 0) {
            finish();
            return;
        }
        // The book arrives later, in onResult with REQ_BOOK.
        DbQueryManager.getInstance().queryBook(REQ_BOOK, bookId, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending reading step, so none runs after the player is released.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(screenOffReceiver);
        if (packageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(packageReceiver);
        }
        if (wordRequest != null) {
            wordRequest.cancel();
        }
        // Only an audio download that is still running is cancelled.
        if (audioTask != null && audioTask.isRunning()) {
            audioTask.cancel();
        }
        // The player is released last, after the messages that could drive it are gone.
        audioPlayer.release();
    }

    @Override
    public void onResult(int requestType, Object result) {
        // Results arriving after the screen started finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (requestType == REQ_BOOK) {
            BookResource book = (BookResource) result;
            // A book id without a record closes the screen.
            if (book == null) {
                finish();
                return;
            }
            resName = book.resName;
            titleText.setText(book.name);
            // A package already on disk skips the prompt, even on mobile data; wifi skips it too.
            if (!PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_BOOK, resName)
                    && NetworkUtils.isMobileNetwork(this)) {
                // On mobile data the package is fetched only once the user agrees.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.mobile_net_is_download);
                dialog.setPositiveText(R.string.download);
                dialog.setNegativeText(R.string.cancel);
                // The positive button wraps a SingleActionClickListener for this package, and the
                // negative one closes the screen. The dialog cannot be cancelled, so one of the
                // two must be pressed.
                dialog.setPositiveListener(new WrappingClickListener(this,
                        new SingleActionClickListener(this, resName), dialog));
                dialog.setNegativeListener(new DelegatingClickListener(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, dialog));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                openBook(resName);
            }
        } else if (requestType == REQ_CHAPTERS) {
            chapterList = (List) result;
            // The loader reads from the downloaded package's folder, which is why chapters are
            // queried only once the package is on disk (openBook).
            loader = new PageLoader(PictureBookDownloader.getPackagePath(resName));
            chapterAdapter = new ChapterPagerAdapter(this);
            // loadedCount starts at zero, and each chapter's load gets a counter told the total
            // chapter count.
            loadedCount = 0;
            for (Object chapter : chapterList) {
                loader.load((BookChapter) chapter, new AdapterLoadCounter(this, chapterList.size()));
            }
        }
    }

    /**
     * Opens the book package resName: its chapters when it is on disk, else it is downloaded first while
     * the progress view shows.
     */
    void openBook(String resName) {
        if (PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_BOOK, resName)) {
            DbQueryManager.getInstance().queryChapters(REQ_CHAPTERS, bookId, this);
            return;
        }
        // Without a network there is nothing to download, so the screen closes with a message.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.without_network_to_download);
            finish();
            return;
        }
        downloadProgressView.setVisibility(View.VISIBLE);
        // Progress starts at 0%, and PackageReceiver updates it from the step broadcasts.
        progressText.setText(getString(R.string.download_book_step_text, 0) + "%");
        // The receiver is registered only once, though openBook runs again after the download
        // finishes.
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter(ACTION + "download_step");
            filter.addAction(ACTION + "download_finished");
            LocalBroadcastManager.getInstance(this).registerReceiver(packageReceiver, filter);
        }
        PictureBookDownloader.download(this, PictureBookDownloader.TYPE_BOOK, resName, false, "");
    }

    /** Follows the download of the book's package. */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about other packages are ignored.
            if (!resName.equals(intent.getStringExtra("param_download_resname"))) {
                return;
            }
            // Any action other than a step is the finished broadcast. Its result extra defaults to
            // false, so a broadcast without it counts as a failure.
            if (intent.getAction().equals(ACTION + "download_step")) {
                progressText.setText(getString(R.string.download_book_step_text,
                        intent.getIntExtra("param_download_step", 0)) + "%");
            } else if (intent.getBooleanExtra("param_download_result", false)) {
                // On success openBook runs again, finds the package on disk this time, and queries
                // the chapters.
                openBook(resName);
            } else {
                showToast(R.string.common_network_error);
                finish();
            }
        }
    }

    /** Every chapter's pages are loaded and the adapter is set: the first chapter shows. */
    void onPagesLoaded() {
        downloadProgressView.setVisibility(View.GONE);
        // Always starts at the first chapter and its first sentence.
        currentPage = 0;
        sentenceIndex = 0;
        currentChapter = (BookChapter) chapterList.get(0);
        // This is null while the first chapter's items are not cached yet; findItem then returns
        // null.
        currentItems = (SparseArray) chapterCache.get(currentChapter.id);
        refreshPage();

        // The anchor guide shows while the tips setting is on; otherwise the first word-lookup tip
        // may show.
        if (SettingsStore.isShowTips(this)) {
            GuideView guide = new GuideView(this, R.string.click_anchor_tips);
            guide.setDismissListener(new DismissCallbackListener(this));
            guide.show(rootLayout);
        } else {
            queryWordTips.showFirstStepIfNeeded();
        }
    }

    /** The current chapter changed: reading stops and the title follows. */
    void refreshPage() {
        // Drops a scheduled reading step and stops the audio, so reading does not carry over into
        // the new chapter.
        handler.removeMessages(1);
        audioPlayer.reset();
        currentIndex = 0;
        currentItem = null;
        playedCount = 0;
        titleText.setText(currentChapter.name);
        translationText.setText("");
        ChapterView view = chapterAdapter.views.get(currentPage);
        if (view != null) {
            // Index -1 clears every mark in the chapter view.
            view.highlight(-1);
        }
    }

    void onPagerScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Turning the page by hand stops the reading.
            handler.removeMessages(1);
            audioPlayer.pause();
        }
    }

    /** The sentence at index in the current chapter, null when there is none (yet). */
    PageLoader.Item findItem(int index) {
        return currentItems == null ? null : (PageLoader.Item) currentItems.get(index);
    }

    /** Scrolls the current chapter so that the sentence at index shows, and marks it. */
    void scrollToIndex(int index) {
        // Nothing happens when the pager has already destroyed the chapter's view.
        ChapterView view = chapterAdapter.views.get(currentPage);
        if (view != null) {
            view.highlight(index);
        }
    }

    /** Reads the sentence at index from its start; fetches its audio first when it is not on disk. */
    void playFrom(int index) {
        PageLoader.Item item = findItem(index);
        if (item == null) {
            return;
        }
        // The translation shows at once, even when the audio still has to be fetched.
        translationText.setText(item.translation);
        String path = loader.getAudioPath(item);
        // A file on disk plays right away; otherwise fetchAudio decides whether and how to
        // download it.
        if (new File(path).isFile()) {
            playAudio(path);
        } else {
            fetchAudio(item);
        }
    }

    void playAudio(String path) {
        // Each sentence is its own file, so the player gets a one-entry list and starts at entry
        // 0. Resetting first discards the previous file.
        audioPlayer.reset();
        audioPlayer.load(path, this, Collections.singletonList(0), playMode);
        audioPlayer.setCurrentIndex(0);
        audioPlayer.playFrom(0);
    }

    boolean isPlaying() {
        return audioPlayer.isPlaying();
    }

    /** A tap on the sentence at index: marks A or B while they are chosen, else reads on from it. */
    void onItemClicked(int index) {
        // Example: a tap on sentence 7 while abStep is 0 sets abStart to 7. A following tap on 3
        // gives abEnd 7 and abStart 3, so the order of the taps does not matter.
        if (abStep == 0) {
            abStart = index;
            abStep = 1;
            abTipsView.showTips(getString(R.string.choose_repeat_end), new ABRepeatTipsListener(this));
        } else if (abStep == 1) {
            abEnd = Math.max(index, abStart);
            abStart = Math.min(index, abStart);
            abStep = -1;
            playMode = AudioPlayer.PlayMode.AB_REPEAT;
            abButton.setSelected(true);
            abTipsView.showTips(getString(R.string.text_ab_repeat), new ABRepeatTipsListener(this));
            // Reading restarts at A with the repeat count cleared. Message 1 is removed before
            // message 2 is sent, so no earlier step runs.
            currentIndex = abStart;
            playedCount = 0;
            autoReading = false;
            scrollToIndex(abStart);
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
        } else {
            // A plain tap cancels any scheduled step, restarts the repeat count and reads the
            // tapped sentence through message 1.
            handler.removeMessages(1);
            playedCount = 0;
            autoReading = false;
            targetIndex = index;
            handler.sendEmptyMessage(1);
        }
    }

    /** A sentence was read to its end: again, or the next one (back to A after B), after the interval. */
    private void onItemFinished() {
        // Example with readCount 2 on sentence 4: the first end gives playedCount 1 and targets 4
        // again. The second end resets the count to 0 and targets 5.
        if (++playedCount < readCount) {
            targetIndex = currentIndex;
        } else {
            playedCount = 0;
            targetIndex = currentIndex + 1;
            // In A/B mode with A at 3 and B at 5, finishing sentence 5 sends the target back to 3.
            if (playMode == AudioPlayer.PlayMode.AB_REPEAT && targetIndex > abEnd) {
                targetIndex = abStart;
            }
        }
        // Past the chapter's last sentence no item exists, so reading stops there. Otherwise the
        // next step waits readInterval seconds.
        if (findItem(targetIndex) != null) {
            autoReading = true;
            handler.sendEmptyMessageDelayed(1, readInterval * 1000L);
        }
    }

    void onAbRepeatTipsClosed() {
        // Clears the A/B points and returns to single-sentence mode, telling the player as well.
        resetAbRepeat();
        playMode = AudioPlayer.PlayMode.SIGGLE_DIANDU;
        abButton.setSelected(false);
        audioPlayer.setPlayMode(playMode);
        showToast(R.string.ab_repeat_closed);
    }

    void hideAbControls() {
        abTipsView.hideTips();
    }

    void resetAbRepeat() {
        abStep = -1;
        abStart = -1;
        abEnd = -1;
    }

    void showAnchors(boolean show) {
        anchorsShown = show;
        // The settings open before the pages are there too; pages made later read anchorsShown.
        if (chapterAdapter != null) {
            for (int i = 0; i < chapterAdapter.views.size(); i++) {
                chapterAdapter.views.valueAt(i).showAnchors(show);
            }
        }
    }

    /**
     * Only a change of speed rebuilds the player, because each player is created for one speed. If
     * it was playing, message 2 is sent, as after an A/B choice.
     */
    void applyReadSetting(int interval, int count, float speed) {
        if (speed != playerSpeed) {
            boolean playing = isPlaying();
            audioPlayer.release();
            audioPlayer = PlayerFactory.create(speed);
            playerSpeed = speed;
            if (playing) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The audio of the item is not on disk: it is fetched over wifi; over mobile data only after the
     * user agreed (an answer holds for a day: a refusal keeps it off, a yes lets it through).
     */
    private void fetchAudio(PageLoader.Item item) {
        // The checks run in this order: no network, wifi, a refusal within the day, a yes within
        // the day, then a prompt. Example: a refusal 3 hours ago blocks the download even if a yes
        // was also recorded within the day.
        long now = System.currentTimeMillis();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.without_network_to_download);
        } else if (!NetworkUtils.isMobileNetwork(this)) {
            downloadAudio(item.audio);
        } else if (now - SettingsStore.getRejectTime(this) < PROMPT_PERIOD) {
            showToast(R.string.no_audio_play);
        } else if (now - SettingsStore.getPromptTime(this) < PROMPT_PERIOD) {
            downloadAudio(item.audio);
        } else if (promptDialog == null) {
            PromptDialog dialog = new PromptDialog(this);
            promptDialog = dialog;
            if (autoReading) {
                // Reading went on by itself to a sentence without audio.
                promptListener = new ReadingPromptListener();
                dialog.setMessage(R.string.mobile_net_is_play);
                dialog.setPositiveButton(R.string.yes, new ConfirmPlayClickListener(this, item.audio, dialog));
                dialog.setNegativeButton(R.string.no, new PlayClickListener(this, dialog));
                dialog.setOnCancelListener(new CancelPlayListener(this));
            } else {
                dialog.setMessage(R.string.mobile_net_is_download);
                dialog.setPositiveButton(R.string.yes, new ConfirmDialogClickListener(this, item.audio, dialog));
                dialog.setNegativeButton(R.string.no, new DialogActionClickListener(this, dialog));
                dialog.setOnCancelListener(new CancelRecordListener(this));
            }
            dialog.show();
        }
    }

    /** After the prompt met during reading: without audio on its way the reading ends here. */
    private class ReadingPromptListener implements PromptListener {
        @Override
        public void onPromptFinished() {
            // If a download started by the yes answer is running, the reading waits for it;
            // otherwise the user is told there is no audio.
            if (audioTask == null || !audioTask.isRunning()) {
                showToast(R.string.no_audio_play);
            }
        }
    }

    void onPromptHandled() {
        promptDialog = null;
    }

    /** Fetches the audio file named audio into the package folder; it plays once it is there. */
    void downloadAudio(String audio) {
        // The file is saved in the loader's directory under its own name.
        String path = new File(loader.getDirPath(), audio).getPath();
        // Page turns are blocked and the progress view covers the pages while the audio downloads;
        // AudioDownloadListener gets the target path.
        pageViewPager.setScrollable(false);
        progressText.setText(R.string.loading);
        downloadProgressView.setVisibility(View.VISIBLE);
        // The URL is the audio host, then the package name, then the file name.
        audioTask = new DownloadTask(AUDIO_URL + resName + "/" + audio, path, new AudioDownloadListener(this, path));
        audioTask.start();
    }

    /** Looks up the word under the finger in a sentence (at fraction x of its width). */
    void queryWord(PageLoader.Item item, float x) {
        String word = wordAt(item.text, x);
        // A press that lands on no letters gives an empty word and no lookup.
        if (word.length() == 0) {
            return;
        }
        // The canceled flag is cleared for this new lookup; finishWordQuery sets it again.
        wordQueryCanceled = false;
        wordInfoView.showLoading();
        wordRequest = new PageLongClickedResp.WordRequest(word, new WordInfoResponseListener(this),
                new WordInfoErrorListener(this));
        RequestQueueHolder.getRequestQueue(this).add(wordRequest);
    }

    /** The letters-only word of text at fraction x of its length. */
    static String wordAt(String text, float x) {
        int at = Math.min(text.length() - 1, Math.max(0, (int) (x * text.length())));
        int start = at;
        int end = at;
        // start walks left while the previous character is a letter, and end walks right while the
        // current one is. In the example, start goes back to 2 and end stays at 6, giving "like".
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetter(text.charAt(end))) {
            end++;
        }
        return text.substring(start, end);
    }

    void finishWordQuery(boolean canceled) {
        wordQueryCanceled = canceled;
        wordRequest = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_button_back) {
            finish();
        } else if (v == abButton) {
            // The A/B button toggles. While a run is active or its points are being chosen, it
            // ends it; otherwise it starts choosing A.
            if (playMode == AudioPlayer.PlayMode.AB_REPEAT || abStep >= 0) {
                hideAbControls();
                onAbRepeatTipsClosed();
            } else {
                abStep = 0;
                abTipsView.showTips(getString(R.string.choose_repeat_start), new ABRepeatTipsListener(this));
            }
        } else if (v == settingButton) {
            readSettingView.show(readInterval, readCount, readSpeed, anchorsShown);
        } else if (v == readSettingMask) {
            // A tap on the mask behind the settings panel counts as cancelling the settings.
            readSettingListener.onSettingCancelled();
        }
    }

    @Override
    public void onPlayModeChanged(AudioPlayer.PlayMode mode) {
        abButton.setSelected(mode == AudioPlayer.PlayMode.AB_REPEAT);
    }

    @Override
    public void onStateChanged(AudioPlayer.PlayState state) {
        // Only completion matters here: each finished sentence advances the reading through
        // onItemFinished.
        if (state == AudioPlayer.PlayState.COMPLETED) {
            onItemFinished();
        }
    }

    @Override
    public void onProgress(int total, int position, int index) {
        // One audio file holds one sentence; only its end matters (onStateChanged).
    }

    /** A ViewPager that can be kept from turning pages. */
    public static class PageViewPager extends ViewPager {
        private boolean scrollable = true;

        public PageViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When not scrollable, swipes are neither intercepted nor handled, so the pager stays
            // on its page.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }

    /** One chapter a page. */
    static class ChapterPagerAdapter extends PagerAdapter {
        final PageActivity activity;
        final SparseArray<ChapterView> views = new SparseArray<ChapterView>();

        ChapterPagerAdapter(PageActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The count comes straight from chapterList, so the adapter needs the chapter result
            // before it is used.
            return activity.chapterList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BookChapter chapter = (BookChapter) activity.chapterList.get(position);
            ChapterView view = new ChapterView(activity, activity.loader.getPages(chapter));
            // New views take the current anchor setting, because showAnchors only reaches views
            // that exist when it is called.
            view.showAnchors(activity.anchorsShown);
            container.addView(view);
            // views holds only live pages, since destroyItem removes them, so a lookup by
            // currentPage can return null.
            views.put(position, view);
            // Items are queried once per chapter id; later instantiations reuse the cache.
            if (activity.chapterCache.get(chapter.id) == null) {
                activity.loader.queryItems(REQ_ITEMS, chapter, new CachedPagesCallback(this, chapter, position));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            views.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** The pages of one chapter one below the other, with a hotspot on each sentence. */
    static class ChapterView extends ScrollView {
        final SparseArray<ItemView> items = new SparseArray<ItemView>();

        ChapterView(PageActivity activity, List<PageLoader.Page> pages) {
            super(activity);
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            for (PageLoader.Page page : pages) {
                PageView pageView = new PageView(activity, activity.loader.getImage(page));
                if (page.items != null) {
                    for (PageLoader.Item item : page.items) {
                        // Indices run across the whole chapter: each new item takes the count so
                        // far. If page one holds items 0 to 3, page two's first item is 4.
                        ItemView itemView = new ItemView(activity, item, items.size());
                        pageView.addView(itemView);
                        items.put(items.size(), itemView);
                    }
                }
                column.addView(pageView);
            }
            addView(column);
        }

        void showAnchors(boolean show) {
            for (int i = 0; i < items.size(); i++) {
                items.valueAt(i).showAnchor(show);
            }
        }

        /** Marks the sentence at index (none for -1) and scrolls it into view. */
        void highlight(int index) {
            for (int i = 0; i < items.size(); i++) {
                items.valueAt(i).setSelected(items.keyAt(i) == index);
            }
            ItemView item = items.get(index);
            if (item != null) {
                // The item's top is relative to its PageView, so the page's top is added to scroll
                // within the whole column.
                smoothScrollTo(0, ((View) item.getParent()).getTop() + item.getTop());
            }
        }
    }

    /** One page: its image the width of the screen, the sentence hotspots laid on it by fractions. */
    static class PageView extends ViewGroup {
        private final float ratio;

        PageView(Context context, Bitmap image) {
            super(context);
            // Page height is the image's height/width ratio times the width, or 1.4 times the
            // width without an image. Example: a 600x840 image on a 1080-wide screen gives a
            // 1512-high page.
            ratio = image != null ? (float) image.getHeight() / image.getWidth() : 1.4F;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(image);
            addView(imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * ratio);
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Child 0 is the image, and every later child is an ItemView sized from its item's
            // fractional box. Example: left 0.1 and right 0.5 on a width of 1080 gives 432 px.
            for (int i = 1; i < getChildCount(); i++) {
                PageLoader.Item item = ((ItemView) getChildAt(i)).item;
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec((int) ((item.right - item.left) * width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) ((item.bottom - item.top) * height), MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            getChildAt(0).layout(0, 0, width, height);
            for (int i = 1; i < getChildCount(); i++) {
                PageLoader.Item item = ((ItemView) getChildAt(i)).item;
                // Fractions are turned into pixels by the same width and height as in onMeasure,
                // so each box lines up with its spot on the image.
                getChildAt(i).layout((int) (item.left * width), (int) (item.top * height),
                        (int) (item.right * width), (int) (item.bottom * height));
            }
        }
    }

    /** The hotspot of one sentence: a tap reads it, a long press looks up the word under the finger. */
    public static class ItemView extends View implements View.OnClickListener, View.OnLongClickListener {
        final PageActivity activity;
        final PageLoader.Item item;
        final int index;
        private float touchX;

        ItemView(PageActivity activity, PageLoader.Item item, int index) {
            super(activity);
            this.activity = activity;
            this.item = item;
            this.index = index;
            // The sentence text becomes the content description, so accessibility services can
            // read it.
            setContentDescription(item.text);
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        void showAnchor(boolean show) {
            if (show) {
                GradientDrawable frame = new GradientDrawable();
                // The anchor is a 2-pixel outline; hiding it removes the background entirely.
                frame.setStroke(2, Color.rgb(0x4a, 0x90, 0xd9));
                setBackground(frame);
            } else {
                setBackground(null);
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // A selected item gets a translucent tint in the anchor's colour, and deselecting
            // removes it.
            setForeground(selected ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { 0x404a90d9, 0x404a90d9 }) : null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The x of the press is kept on ACTION_DOWN because onLongClick gets no event.
                touchX = event.getX();
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void onClick(View v) {
            activity.onItemClicked(index);
        }

        @Override
        public boolean onLongClick(View v) {
            // The press position becomes a fraction of the hotspot's width, and a zero width gives
            // 0. wordAt then maps that fraction onto the characters of the text.
            activity.queryWord(item, getWidth() > 0 ? touchX / getWidth() : 0F);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /** The word lookup: waiting, then the word's sounds and meanings, or the no-data line. */
    static class WordInfoDialog extends Dialog implements View.OnClickListener {
        private final View loadingView;
        private final View contentView;
        private final View noDataView;
        private final TextView wordText;
        private final TextView englishText;
        private final TextView americanText;
        private final LinearLayout meansLayout;

        WordInfoDialog(Context context) {
            super(context, R.style.dialog);
            setContentView(R.layout.dialog_page_query_word);
            loadingView = findViewById(R.id.ll_loading_view);
            contentView = findViewById(R.id.ll_data_content);
            noDataView = findViewById(R.id.tv_no_data_tips);
            wordText = (TextView) findViewById(R.id.tv_word);
            englishText = (TextView) findViewById(R.id.tv_english_fayin);
            americanText = (TextView) findViewById(R.id.tv_american_fayin);
            meansLayout = (LinearLayout) findViewById(R.id.ll_shiyi_content);
            findViewById(R.id.btn_close).setOnClickListener(this);
        }

        /**
         * Every lookup starts in the loading state with both result views hidden.
         */
        void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            show();
        }

        void showWordInfo(PageLongClickedResp.NetWordInfo info) {
            loadingView.setVisibility(View.GONE);
            // A null result shows the no-data line and leaves the content hidden.
            if (info == null) {
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            wordText.setText(info.word);
            englishText.setText(info.phoneticEn);
            americanText.setText(info.phoneticAm);
            // Earlier meanings are removed first, because the same dialog serves every lookup.
            meansLayout.removeAllViews();
            if (info.means != null) {
                for (String mean : info.means) {
                    TextView line = new TextView(getContext());
                    line.setText(mean);
                    meansLayout.addView(line);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Closing counts as cancelling: a lookup still under way is dropped.
            cancel();
        }
    }
}
