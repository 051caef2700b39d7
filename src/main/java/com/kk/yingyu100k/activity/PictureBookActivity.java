/*
 * Pages through a picture book's sentence cards in a ViewPager and plays the book's audio from the
 * start of the current page. onCreate checks the resource and name extras, then starts two
 * queries: task 32 for page entries and task 31 for sentence items. showPages attaches the adapter
 * and starts audio only when both lists are non-empty and loadReady is true. Audio is played from
 * AudioCache or downloaded through DataRequester first. pageRanges, built lazily from pageItems,
 * gives each page a start time and sentence index for the player. Phone-call callbacks pause and
 * resume playback, and banner and pause ads are loaded alongside.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.kkads.ads.platform.BannerAd;
import com.kk.kkads.ads.platform.PauseAd;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DataRequester;
import com.kk.yingyu100k.data.book.ResourceValidator;
import com.kk.yingyu100k.data.picture.ResourceCatalog;
import com.kk.yingyu100k.data.picture.page.SentenceItem;
import com.kk.yingyu100k.data.picture.sentence.SentenceData;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.storage.AudioCache;
import com.kk.yingyu100k.player.AudioPlayer;
import com.kk.yingyu100k.player.PlayerFactory;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.PhoneStateManager;
import com.kk.yingyu100k.utils.ScreenKeeper;
import com.kk.yingyu100k.view.SentenceCardView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PictureBookActivity extends BaseVolumnDialogActivity implements View.OnClickListener,
		BackgroundWorker.ResultCallback {
	// intent params
	public static final String EXTRA_BOOK_RESOURCE = "book_resource";
	public static final String EXTRA_BOOK_NAME = "book_name";
	public static final String EXTRA_DISPLAY_TYPE = "display_type";

	private static final int AUTO_PLAY_INTERVAL = 3 * 1000;
	private static final int MIN_STEP = 50;

	private Button backButton;
	private TextView titleView;
	private ToggleButton translateToggle;
	TextView replayButton;

	private String bookResource;
	private String bookName;
	private List<SentenceItem> sentences;
	List<PageEntry> pageItems;
	PageAdapter pageAdapter;

	private AudioPlayer player;
	/**
	 * Cached page-to-range table, rebuilt whenever its size differs from the adapter's page count.
	 */
	private List<Integer[]> pageRanges;
	private PhoneCallListener phoneListener;
	/**
	 * Records whether audio was playing when a call rang, so onCallIdle resumes only playback the
	 * call interrupted.
	 */
	private boolean interruptedByCall;
	private int displayType;

	ViewPager pager;
	View headerLine;
	ViewGroup adContainer;
	TextView countdownView;

	final Handler handler = new Handler();
	int idleCounter = 0;
	private boolean dragging;
	/**
	 * Guard that stops hideTitlePanel from restarting the out animation while one is already
	 * running.
	 */
	boolean hiding;
	boolean loadReady;
	private ScreenKeeper screenKeeper;

	private BannerAd bannerAd;
	PauseAd pauseAd;

	private final ViewPager.OnPageChangeListener pageChangeListener = new PictureBookPageChangeListener(
			this);
	private final AudioPlayer.PlayerCallback playerCallback = new PictureBookPlaybackListener(this);

	private final BroadcastReceiver closeDialogReceiver = new CloseDialogReceiver(this);

	final Runnable idleRunnable = new ProgressRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bookResource = getIntent().getStringExtra(EXTRA_BOOK_RESOURCE);
		// Returning before setContentView leaves player and the listeners unset; onDestroy relies
		// on player being null in that case.
		if (!ResourceValidator.isValid(bookResource)) {
			finish();
			return;
		}

		bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
		if (TextUtils.isEmpty(bookName)) {
			finish();
			return;
		}

		// Defaults to 1. Any other value makes onResume force portrait orientation.
		displayType = getIntent().getIntExtra(EXTRA_DISPLAY_TYPE, 1);
		setContentView(R.layout.activity_picture_book);
		screenKeeper = new ScreenKeeper(getWindow());
		// 900000 ms is 15 minutes.
		screenKeeper.setDelay(900000L);

		bindViews();
		setupListeners();
		initState();
		loadBannerAd();
		loadPauseAd();
	}

	private void bindViews() {
		pager = (ViewPager) findViewById(R.id.picture_books_viewpager);
		headerLine = findViewById(R.id.picture_book_header_line);
		backButton = (Button) findViewById(R.id.picture_book_btn_back);
		titleView = (TextView) findViewById(R.id.book_word_title);
		translateToggle = (ToggleButton) findViewById(R.id.picture_btn_fanyi);
		replayButton = (TextView) findViewById(R.id.picture_book_btn_replay);
		adContainer = (ViewGroup) findViewById(R.id.picture_container);
		countdownView = (TextView) findViewById(R.id.picture_countdown);
		translateToggle.setChecked(SettingsStore.isShowTranslation(PictureBookActivity.this));
		titleView.setText(bookName);
	}

	@Override
	protected boolean isPlayerPrepared() {
		return player.isPrepared();
	}

	private void setupListeners() {
		initVolumeDialog();
		pager.setOnPageChangeListener(pageChangeListener);
		// The player must exist before any path that calls isPlayerPrepared, playPage or the phone
		// listener.
		player = PlayerFactory.create(1.0F);
		backButton.setOnClickListener(this);
		translateToggle.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		pager.setOnClickListener(this);
		countdownView.setOnClickListener(this);
		phoneListener = new PhoneCallListener();
		AppContext.phoneStateManager.registerPhoneStateListener(phoneListener);
		registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void initState() {
		sentences = new ArrayList<SentenceItem>(0);
		pageItems = new ArrayList<PageEntry>(0);
		pageAdapter = new PageAdapter();
		loadBook(bookResource);
	}

	private void loadBook(String bookResource) {
		if (ResourceValidator.isValid(bookResource)) {
			// Both queries are in flight at once and may finish in either order, so each onResult
			// case checks whether the other list is already present.
			DataRequester.getInstance().queryPageEntries(32, bookResource, 15L, this);
			DataRequester.getInstance().querySentenceItems(31, bookResource, 1L, this);
		}
	}

	@Override
	protected void onResume() {
		if (displayType != 1) {
			// Force portrait orientation
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		MobclickAgent.onPageStart(getClass().getName());
		AnalyticsHelper.onActivityResume(this);
		super.onResume();
		AnalyticsHelper.onEvent(this, "true_activity_resume");
		AnalyticsHelper.onEvent(this, "picture_book_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onActivityPause(this);
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	protected void onDestroy() {
		// player is null when onCreate finished early
		if (player != null) {
			player.release();
			unregisterReceiver(closeDialogReceiver);
			AppContext.phoneStateManager.unRegisterPhoneStateListener(phoneListener);
			screenKeeper.release();
		}
		super.onDestroy();

		if (pauseAd != null) {
			pauseAd.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			pauseAd.close();
			finish();
		} else if (v.equals(translateToggle)) {
			boolean activated = translateToggle.isChecked();
			SettingsStore.setShowTranslation(PictureBookActivity.this, activated);
			pageAdapter.setSentenceVisibility(pager.getCurrentItem(), activated);
			AnalyticsHelper.onEvent(this, "picture_book_fanyi_click");
		} else if (v.equals(replayButton)) {
			// With no pages, getPageRange would find nothing and the activity would finish, so
			// replay is ignored until pages exist.
			if (pageAdapter.getCount() != 0) {
				playPage(pager.getCurrentItem());
				AnalyticsHelper.onEvent(this, "picture_book_replay_click");
			}
		} else if (v instanceof SentenceCardView) {
			if (headerLine.getVisibility() == View.VISIBLE) {
				hideTitlePanel();
			} else {
				showTitlePanel();
			}
		} else if (v.equals(countdownView) && (bannerAd != null)) {
			adContainer.setVisibility(View.GONE);
			bannerAd.skip("");
		}
	}

	@Override
	public void onResult(int taskId, Object resultObj) {
		switch (taskId) {
		case 31:
			sentences = (List<SentenceItem>) resultObj;
			// sentences starts as an empty list in initState, so the check in case 32 fails until
			// this result arrives. An empty result closes the activity.
			if (sentences.size() > 0) {
				if (pageItems != null && pageItems.size() > 0) {
					startPlaybackIfReady();
				}
			} else {
				finish();
			}
			break;
		case 32:
			pageItems = (List<PageEntry>) resultObj;
			if (pageItems.size() > 0) {
				if (sentences != null && sentences.size() > 0) {
					startPlaybackIfReady();
				}
			} else {
				finish();
			}
			break;
		default:
			DebugUtils.logUnexpected(taskId);
			break;
		}
	}

	private void startPlaybackIfReady() {
		if (sentences != null) {
			if (sentences.size() > 0) {
				showPages();
			} else {
				finish();
			}
		}
	}

	public void onScrollState(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			// a drag that did not change the page hit the first or last page
			if (pager.getCurrentItem() == (pageAdapter.getCount() - 1) && dragging) {
				Toast.makeText(this, R.string.picture_end_toast_text, Toast.LENGTH_SHORT).show();
			}
			if (pager.getCurrentItem() == 0 && dragging) {
				Toast.makeText(this, R.string.picture_start_toast_text, Toast.LENGTH_SHORT).show();
			}
			dragging = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			dragging = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			dragging = false;
			break;
		default:
			break;
		}
	}

	/**
	 * A prepared player is stopped first, so loadPageAudio always starts from a fresh load either
	 * way.
	 */
	private void resumePlayback() {
		if (!player.isPrepared()) {
			loadPageAudio(bookResource);
		} else {
			player.stop();
			loadPageAudio(bookResource);
		}
	}

	/**
	 * If the player is not prepared, audio is loaded and playAudio then starts at the pager's
	 * current item, not at the page argument.
	 */
	void playPage(int page) {
		if (!player.isPrepared()) {
			loadPageAudio(bookResource);
		} else {
			Integer[] range = getPageRange(page);
			if (range != null) {
				// The player gets the page's first sentence index before playback starts at that
				// sentence's start time.
				player.setCurrentIndex(range[1]);
				player.playFrom(range[0]);
			} else {
				finish();
			}
		}
	}

	/**
	 * If the file is not cached, it is downloaded into the cache path only when the catalog allows
	 * it; otherwise nothing plays. A cached file plays at once.
	 */
	private void loadPageAudio(String resName) {
		if (ResourceValidator.isValid(resName)) {
			String filePath = AudioCache.getFilePath(resName);
			if (!AudioCache.isCached(resName)) {
				if (ResourceCatalog.get(resName).canDownload()) {
					DataRequester.getInstance().download(1, resName, filePath,
							new PictureBookDownloadCallback(this, filePath));
				}
			} else {
				playAudio(filePath);
			}
		}
	}

	void playAudio(String filePath) {
		// One start time per PageEntry, in list order, handed to the player with the audio file.
		List<Integer> startTimes = collectStartTimes();
		int page = pager.getCurrentItem();
		player.reset();
		player.load(filePath, playerCallback, startTimes, AudioPlayer.PlayMode.SIGGLE_DIANDU);
		Integer[] range = getPageRange(page);
		if (range != null) {
			player.setCurrentIndex(range[1]);
			player.playFrom(range[0]);
			setPlaying(true);
		} else {
			finish();
		}
	}

	final void pausePlayback() {
		player.pause();
		notifyPlayPaused();
	}

	private List<Integer> collectStartTimes() {
		List<Integer> result = new ArrayList<Integer>();
		if (pageItems != null) {
			for (PageEntry entry : pageItems) {
				result.add(entry.sentenceData.startTime);
			}
		}
		return result;
	}

	/**
	 * Returns null when the page is past the adapter count, or when the rebuilt table still
	 * disagrees with the count (an error is shown then). Every caller finishes the activity on
	 * null.
	 */
	private Integer[] getPageRange(int page) {
		Integer[] range = null;
		if (page >= pageAdapter.getCount()) {
			DebugUtils.log(page + " " + bookResource);
		} else {
			if ((pageRanges == null) || (pageRanges.size() != pageAdapter.getCount())) {
				pageRanges = buildPageRanges();
				if (pageRanges.size() != pageAdapter.getCount()) {
					String errorDetail = bookResource + " size:" + pageRanges.size() + " count:" + pageAdapter.getCount();
					DebugUtils.showError(this, R.string.page_count_error, errorDetail);
					return range;
				}
			}
			range = pageRanges.get(page);
		}
		return range;
	}

	// one entry per page: start time of its first sentence and that sentence's index
	private List<Integer[]> buildPageRanges() {
		// Only changes of page number between consecutive entries open a range. With pages
		// [1,1,2,2,2,3] the result is [[t0,0],[t2,2],[t5,5]]. Because lastPage starts at 0, a
		// first entry on page 0 opens no range.
		List<Integer[]> result = new ArrayList<Integer[]>();
		if (pageItems != null) {
			int lastPage = 0;
			int pageSize = pageItems.size();
			for (int index = 0; index < pageSize; index++) {
				PageEntry entry = pageItems.get(index);
				if (entry.sentenceData.page != lastPage) {
					lastPage = entry.sentenceData.page;
					result.add(new Integer[] { entry.sentenceData.startTime, index });
				}
			}
		}
		return result;
	}

	private void showTitlePanel() {
		translateToggle.setVisibility(View.VISIBLE);
		headerLine.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_in);
		headerLine.startAnimation(anim);
		headerLine.setVisibility(View.VISIBLE);
		anim.setAnimationListener(new TitleShowListener(this));
	}

	final void hideTitlePanel() {
		// Skips the animation when the header is already gone or already hiding.
		if (headerLine.getVisibility() != View.GONE && !hiding) {
			hiding = true;
			headerLine.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.vedio_title_panel_out);
			headerLine.startAnimation(anim);
			anim.setAnimationListener(new TitleHideListener(this));
		}
	}

	/**
	 * removeCallbacksAndMessages(null) clears every pending task on this handler, not just
	 * idleRunnable, before posting it to run immediately.
	 */
	public void resetIdleTimer() {
		idleCounter = 0;
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(idleRunnable, 0);
	}

	private void loadBannerAd() {
		bannerAd = new BannerAd(this, adContainer, "YOUR_AD_APP_KEY", "YOUR_AD_APP_ID", "YOUR_START_AD_KEY",
				"YOUR_START_AD_PLACEMENT_ID", AppInfoUtils.getChannel(this), 5 * 1000);
		updateCountdown(5 * 1000);
		bannerAd.setAdListener(new PictureBookAdListener(this));
		bannerAd.setStatKey("ads_picture_start");
		bannerAd.load();
	}

	final void updateCountdown(int remaining) {
		String template = getResources().getString(R.string.countdown);
		// Milliseconds are rounded to whole seconds: 5000 shows 5, and 4400 shows 4.
		String text = String.format(template, Math.round(remaining / 1000f));
		countdownView.setText(text);
	}

	final void showPages() {
		// Called from both query results and from outside this file, so the page grid is built
		// only once every condition holds.
		if (pageItems != null && pageItems.size() > 0 && sentences != null && sentences.size() > 0 && loadReady) {
			showTitlePanel();
			replayButton.setVisibility(View.VISIBLE);
			pageAdapter.setSentences(sentences);
			pager.setAdapter(pageAdapter);
			resumePlayback();
		}
	}

	private void loadPauseAd() {
		pauseAd = new PauseAd(this, adContainer, "YOUR_AD_APP_KEY", "YOUR_AD_APP_ID", "YOUR_PAUSE_AD_KEY",
				"YOUR_PAUSE_AD_PLACEMENT_ID", AppInfoUtils.getChannel(this));
		pauseAd.setAdListener(new PictureBookAdErrorListener(this));
		pauseAd.setStatKey("ads_picture_pause");
		pauseAd.load();
	}

	class PageAdapter extends PagerAdapter {
		/**
		 * Cards removed by destroyItem, reused first by instantiateItem before any new card is
		 * created.
		 */
		private LinkedList<SentenceCardView> recycledViews = null;
		private final SparseArray<SentenceCardView> activeViews;
		private List<SentenceItem> sentences = new ArrayList<SentenceItem>();
		private int refreshCount = 0;

		public PageAdapter() {
			recycledViews = new LinkedList<SentenceCardView>();
			activeViews = new SparseArray<SentenceCardView>();
		}

		private void setSentences(List<SentenceItem> list) {
			sentences = list;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			SentenceCardView view = (SentenceCardView) object;
			// Reset before the card enters the recycle list, so a reused card carries no content
			// from its previous page.
			view.reset();
			container.removeView(view);
			activeViews.remove(position);
			recycledViews.add(view);
		}

		@Override
		public void finishUpdate(View view) {

		}

		@Override
		public int getCount() {
			return sentences.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SentenceCardView card;
			if (recycledViews.size() == 0) {
				card = new SentenceCardView(PictureBookActivity.this);
			} else {
				card = recycledViews.removeFirst();
			}
			SentenceItem item = sentences.get(position);
			card.bind(bookResource, item);
			card.setTag(position);
			container.addView(card);
			card.setOnClickListener(PictureBookActivity.this);
			// activeViews mirrors the cards currently in the pager, keyed by position; destroyItem
			// removes the entry.
			activeViews.put(position, card);
			return card;
		}

		public void setSentenceAt(int position, String text) {
			SentenceCardView view = activeViews.get(position);
			if (view != null) {
				view.setSentenceText(text);
			}
		}

		/**
		 * Applies to every instantiated card, not only the one at position, so preloaded
		 * neighbouring pages match the toggle too.
		 */
		public void setSentenceVisibility(int position, boolean visible) {
			if (activeViews.size() != 0) {
				int size = activeViews.size();
				SentenceCardView view;
				for (int i = 0; i < size; i++) {
					int key = activeViews.keyAt(i);
					view = activeViews.get(key);
					if (view != null) {
						view.setIsShowSectence(visible);
					}
				}
			}
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void notifyDataSetChanged() {
			// With 10 sentences, the next 10 getItemPosition calls return POSITION_NONE. This
			// makes the ViewPager destroy and rebuild each existing card with the new data.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		// after a data change, report every page as changed so it is rebuilt
		@Override
		public int getItemPosition(Object object) {
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * sentenceData supplies the page number and startTime read by buildPageRanges and
	 * collectStartTimes.
	 */
	public static class PageEntry {
		public SentenceData sentenceData;
		public int pageNumber;
		public int sentenceIndex;

		public PageEntry(SentenceData data, int page, int colum) {
			sentenceData = data;
			pageNumber = page;
			sentenceIndex = colum;
		}
	}

	class PhoneCallListener implements PhoneStateManager.PhoneStateCallback {
		@Override
		public void onCallRinging(String phoneNumber) {
			// Must be read before pausePlayback, which changes the playing state.
			interruptedByCall = player.isPlaying();
			pausePlayback();
		}

		@Override
		public void onCallOffHook(String phoneNumber) {

		}

		@Override
		public void onCallIdle(String phoneNumber) {
			if (interruptedByCall) {
				interruptedByCall = false;
				// Resumes only when the ringing call paused active playback, and clears the flag
				// so a later idle does nothing.
				player.resume();
			}
		}
	}
}
