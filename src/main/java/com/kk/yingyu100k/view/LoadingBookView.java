/*
 * A loading screen shown while a book resource downloads: it inflates its layout, starts the
 * bottom frame animation and registers for local download broadcasts. Broadcasts for the book set
 * by setResName update a percent label until the finished broadcast swaps the label for a start
 * button whose tag holds the success flag. Above that, a pager of five picture cards with matching
 * dots plays a sound for the tapped card through one shared MediaPlayer. The host forwards
 * lifecycle calls to pause, resume and stop, where stop unregisters the receiver and releases the
 * player.
 */
package com.kk.yingyu100k.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.model.book.BookRes;
import com.kk.yingyu100k.prefs.BookPrefs;
import com.kk.yingyu100k.stats.StatUtil;
import com.kk.yingyu100k.utils.BookFileUtil;
import com.kk.yingyu100k.utils.DebugUtil;
import com.kk.yingyu100k.utils.DisplayUtil;

public class LoadingBookView extends LinearLayout implements View.OnClickListener{
	private ViewPager viewPager;
	private LinearLayout dotContainer;
	/**
	 * Card drawables in page order; the count sets both the page count and the number of dots, and
	 * the order must match the sound switch in the card click handler.
	 */
	private final int cardImages[] = new int[]{R.drawable.image_loading_card_book,
			R.drawable.image_loading_card_boy,
			R.drawable.image_loading_card_elephant,
			R.drawable.image_loading_card_flower,
			R.drawable.image_loading_card_gril};
	private MainAnimImageView animImage;
	private TextView stepText;
	private TextView startButton;
	private ProgressReceiver receiver;
	private OnStartClickListener clickListener;
	private Context context;
	/**
	 * Counts taps on the start button after a failed download, so that only the second and later
	 * taps go on to the listener.
	 */
	private int clickCount = 0;
	/**
	 * Stays null until setResName is called, and while it is null every progress broadcast is
	 * ignored.
	 */
	private String resName;

    public LoadingBookView(Context context) {
        super(context);
        // init must run first because it looks up the pager, dot container and button that
        // initPager and bindListeners use.
        init(context);
		initPager();
		bindListeners();
    }

    public LoadingBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
		initPager();
		bindListeners();
    }

	protected void initPager() {
		viewPager.setAdapter(new CardPagerAdapter());
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_loading_book, this);

        viewPager = (ViewPager) findViewById(R.id.loading_vp);
		dotContainer = (LinearLayout) findViewById(R.id.loading_ll_dot_container);
		animImage = (MainAnimImageView) findViewById(R.id.loading_bottom_image);
		stepText =(TextView) findViewById(R.id.loading_step_tv);
		startButton = (TextView) findViewById(R.id.loading_start_study);
		animImage.start();
		// Registered here, so progress is received as soon as the view exists, even before
		// setResName.
		registerProgressReceiver();
		showStep(0);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(startButton)) {
			// A null tag means no finished broadcast has arrived yet; showStartButton stores a
			// Boolean here once one does.
			if(startButton.getTag() == null) {
				StatUtil.onEvent(context, "download_book_backgroud_click");
				if (clickListener != null) {
					clickListener.onStartClick();
				}
			} else {
				//表示下载成功
				if ((boolean) startButton.getTag()) {
					if(clickListener != null) {
						clickListener.onStartClick();
					}
				} else {
					// After a failure the first tap only counts; for example clickCount goes 0 to
					// 1 without a call, and the next tap sees 1 and calls the listener.
					if (clickCount > 0) {
						if(clickListener != null) {
							clickListener.onStartClick();
						}
					}
					clickCount++;
					// If the files for this book are on disk but not yet recorded in BookPrefs,
					// they are recorded with the flag false on each failed-state tap.
					if(!BookPrefs.isSaved(resName)) {
						if(BookFileUtil.isDownloaded(context, resName)) {
							BookPrefs.save(context.getApplicationContext(), resName, false);
						}
					}
				}
			}
		}
	}

	public void stop() {
		animImage.stop();
		unregisterProgressReceiver();
		// The adapter is always a CardPagerAdapter set in initPager, so the cast holds; releasing
		// the player frees the card sound.
		CardPagerAdapter adapter = (CardPagerAdapter) viewPager.getAdapter();
		if (adapter.player != null) {
			adapter.player.release();
			adapter.player = null;
		}
	}

	public void pause() {
		// Pausing only happens when the view is visible, while resume always clears the pause
		// flag.
		if (getVisibility() == VISIBLE) {
			animImage.pauseAnim();
		}
	}

	public void resume() {
		animImage.resumeAnim();
	}

	public void setResName(int bookId) {
		resName = BookRes.getResName(bookId);
	}

	private class CardPagerAdapter extends PagerAdapter implements View.OnClickListener{
		/**
		 * Keeps views taken off the pager by position so that instantiateItem reuses them instead
		 * of building a new card each time.
		 */
		private final SparseArray<LoadingCardView> cachedViews = new SparseArray<>();
		private MediaPlayer player;

		public CardPagerAdapter() {
			fillDots();
		}

		private void fillDots() {
			final int COUNT = cardImages.length;
			// Each dot is 15 dp wide and fills the container height; every dot after the first
			// gets a 10 dp left gap, and the first starts selected to match page 0.
			int DOT_WIDTH = DisplayUtil.dip2px(context, 15);
			int DOT_MARGIN = DisplayUtil.dip2px(context, 10);

			for (int i=0; i<COUNT; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DOT_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
				TextView tv = new TextView(context);
				if (i == 0) {
					tv.setBackgroundResource(R.drawable.shape_main_card_dot_selected_bg);
				} else {
					lp.leftMargin = DOT_MARGIN;
					tv.setBackgroundResource(R.drawable.shape_main_card_dot_bg);
				}
				dotContainer.addView(tv, lp);
			}
		}

		@Override
		public int getCount() {
			return cardImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LoadingCardView view = (LoadingCardView) object;
			cachedViews.put(position, view);
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LoadingCardView view = cachedViews.get(position);
			if (view == null) {
				// The context given to this view must be an Activity, or this cast throws.
				view = new LoadingCardView((Activity) context);
			}
			view.setImage(cardImages[position]);
			view.setButtonBackground(R.drawable.selector_button_main_card_boy);
			view.setOnClickListener(this);
			// The position stored as the tag is what onClick reads to pick the sound.
			view.setTag(Integer.valueOf(position));
			container.addView(view);
			return view;
		}

		@Override
		public void onClick(View v) {
			StatUtil.onEvent(context, "download_book_card_click");
			// The tag set in instantiateItem gives 0 to 4, in the same order as cardImages, so
			// tapping the elephant card at index 2 plays the elephant sound.
			int index = (int) v.getTag();
			int resId = 0;
			switch (index) {
			case 0:
				resId = R.raw.book;
				break;
			case 1:
				resId = R.raw.boy;
				break;
			case 2:
				resId = R.raw.elephant;
				break;
			case 3:
				resId = R.raw.flower;
				break;
			case 4:
				resId = R.raw.girl;
				break;
			default:
				DebugUtil.unexpectedValue(index);
				return ;
			}
			// One player is created lazily and reused; reset returns it to idle so a new tap can
			// set a source even while the last sound is playing.
			if (player == null) {
				player = new MediaPlayer();
			}
			try {
				player.reset();
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
						+ resId);
				player.setDataSource(context, uri);
				// prepare runs on the calling thread before start, so playback begins only once
				// the raw sound is loaded.
				player.prepare();
				player.start();
			} catch (Exception e) {
				// Frame 0 of a new Throwable is this method, so the report carries the file and
				// line of the failing playback.
				StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
				StatUtil.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(), "error_report_view",
						"error_view_key");
			}
		}
	}

	/**
	 * Called on each page change so exactly the dot at the new page index shows the selected
	 * background.
	 */
	final void selectDot(int index) {
		int childCount = dotContainer.getChildCount();
		for (int i=0;i<childCount;i++) {
			View view = dotContainer.getChildAt(i);
			if (index == i) {
				view.setBackgroundResource(R.drawable.shape_main_card_dot_selected_bg);
			} else {
				view.setBackgroundResource(R.drawable.shape_main_card_dot_bg);
			}
		}
	}

	private void bindListeners() {
		startButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setClickListener(OnStartClickListener listener) {
		clickListener = listener;
	}

	public interface OnStartClickListener {
		void onStartClick();
	}

	/**
     * 监听下载进度广播
     *
     */
    private void registerProgressReceiver() {
        // Registers only when no receiver exists yet, so repeated calls do not add a second
        // receiver.
        if(receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kk.yingyu100k.action.broadcast_download_waiting");
            filter.addAction("com.kk.yingyu100k.action.broadcast_download_start");
            filter.addAction("com.kk.yingyu100k.action.broadcast_download_step");
            filter.addAction("com.kk.yingyu100k.action.broadcast_download_finished");
            receiver = new ProgressReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

	/**
	 * 取消广播
	 */
    private void unregisterProgressReceiver() {
        if(receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

	private class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            //不存在下载的资源，不更新ui
			if(resName == null) {
				return;
			}
			// This local shadows the field; a missing extra gives null, which the equals check
			// rejects.
			String resName = intent.getStringExtra("param_download_resname");
			if(!LoadingBookView.this.resName.equals(resName)) {
				//非预期的进度广播
				return;
			}
			String action = intent.getAction();
			// Waiting and start both reset the label to 0 percent.
			if(action.equals("com.kk.yingyu100k.action.broadcast_download_waiting")) {
				showStep(0);
			} else if(action.equals("com.kk.yingyu100k.action.broadcast_download_start")) {
				showStep(0);
			} else if(action.equals("com.kk.yingyu100k.action.broadcast_download_step")) {
				// The step extra is the value shown, and 0 when the extra is absent.
				int step = intent.getIntExtra("param_download_step", 0);
				showStep(step);
			} else if(action.equals("com.kk.yingyu100k.action.broadcast_download_finished")) {
				// A finished broadcast without a result extra is treated as a failure.
				boolean success = intent.getBooleanExtra("param_download_result", false);
				showStartButton(success);
			}
		}
	}

	private void showStep(int step) {
		// The step is formatted into the string resource and a percent sign is appended, so a step
		// of 45 ends in "45%" when the format places it last.
		String text = String.format(getResources().getString(R.string.download_book_step_text), step);
		stepText.setText(text + "%");
	}

	private void showStartButton(boolean success) {
		stepText.setVisibility(GONE);
		startButton.setVisibility(VISIBLE);
		startButton.setText(R.string.start_study);
		// The Boolean stored here decides how onClick treats later taps.
		startButton.setTag(success);
	}
}
