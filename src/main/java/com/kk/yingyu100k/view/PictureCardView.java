/*
 * Shows one picture book as a list card, with its cover, names and a set of download controls that
 * follows the book's download state. bind fills the card and asks PictureBookDownloader for the
 * state. Later changes arrive through sendState, which packs state and progress into a Message for
 * the card's handler, and updateState applies them. Each button acts directly, while a tap on the
 * card area picks an action from the stored state. Downloads start after the cover's fly animation
 * and go through a confirm dialog on mobile data. They write a DownloadRecords row before the
 * downloader is called.
 */
package com.kk.yingyu100k.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.PictureBookActivity;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.utils.net.PictureListRequest;
import com.kk.yingyu100k.utils.net.PictureListRequest.PictureData.PictureInfo;

public class PictureCardView extends LinearLayout implements View.OnClickListener {

	/**
	 * 下载状态
	 */
	public static final int STATE_NOT_DOWNLOADED = 0;
	/**
	 * Values run from 0 to 7. sendState forwards only 1 to 7, so in this file the not-downloaded
	 * state comes only from bind.
	 */
	public static final int STATE_DOWNLOAD_READY = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_OPENING = 5;
	public static final int STATE_READY = 6;
	public static final int STATE_WAITING = 7;

	// 消息响应
	private final MessageHandler handler = new MessageHandler(this);

	/**
	 * Null until bind; clicks and download requests are ignored until then.
	 */
	Activity activity;
	private RequestQueue requestQueue;
	private PictureListRequest.PictureData.PictureInfo pictureInfo;
	// UI
	public NetworkImageView coverImage;
	public TextView englishText;
	public TextView chineseText;
	public TextView stateText;
	public View downloadButton;
	public View continueButton;
	public View pauseButton;
	public View playButton;

	public CircleSeebar progressBar;
	public View itemClickArea;

	// Variable
	private String resourceName;
	/**
	 * Last state passed to updateState, read by the card-area click to choose an action.
	 */
	private int state;

	public PictureCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Empty until bind, which keeps onClick from acting on an unbound card.
		resourceName = "";
		requestQueue = RequestQueueHolder.getRequestQueue(context.getApplicationContext());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_card_picture_item, this, true);

		itemClickArea = findViewById(R.id.line_picture_card_child_view);
		progressBar = (CircleSeebar) findViewById(R.id.cs_picture_card_progress);
		coverImage = (NetworkImageView) findViewById(R.id.iv_picture_card_thumb);
		chineseText = (TextView) findViewById(R.id.tv_picture_card_chinese);
		englishText = (TextView) findViewById(R.id.tv_picture_card_english);
		stateText = (TextView) findViewById(R.id.tv_picture_card_state_text);
		downloadButton = findViewById(R.id.iv_picture_card_download);
		continueButton = findViewById(R.id.iv_picture_card_continue);
		pauseButton = findViewById(R.id.iv_picture_card_pause);
		playButton = findViewById(R.id.iv_picture_card_play);

		coverImage.setDefaultImageResId(R.drawable.icon_picture_loaind);
		coverImage.setErrorImageResId(R.drawable.icon_picture_loaind);
		downloadButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		itemClickArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (activity != null && !TextUtils.isEmpty(resourceName)) {
			if (v.equals(downloadButton)) {
				// The download button and a card tap in the ready-to-download state both begin
				// with the fly animation.
				animateFlyToTarget(resourceName);
			} else if (v.equals(pauseButton)) {
				pauseDownload();
			} else if (v.equals(continueButton)) {
				continueDownload(resourceName);
			} else if (v.equals(playButton)) {
				openBook();
			} else if (v.equals(itemClickArea)) {
				// Only the ready-to-download, downloading, paused and downloaded states act on a
				// card tap. Taps in the opening, ready and waiting states do nothing.
				if (state != STATE_NOT_DOWNLOADED) {
					if (state == STATE_DOWNLOAD_READY) {
						animateFlyToTarget(resourceName);
					} else if (state == STATE_DOWNLOADING) {
						pauseDownload();
					} else if (state == STATE_PAUSED) {
						continueDownload(resourceName);
					} else if (state == STATE_DOWNLOADED) {
						openBook();
					} else if (state == STATE_OPENING) {

					} else if (state == STATE_READY) {

					} else if (state == STATE_WAITING) {

					}
				}
			}
		}
	}

	/**
	 * 暂停下载后续操作
	 */
	private void pauseDownload() {
		PictureBookDownloader.pause(resourceName);
		AnalyticsHelper.onEvent(activity, "picture_list_pause_click");
	}

	/**
	 * 打开绘本阅读页面
	 */
	private void openBook() {
		// The disk is checked again at tap time; a book no longer on disk goes down the download
		// path instead.
		if (PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, resourceName)) {
			Intent intent = new Intent(activity, PictureBookActivity.class);
			intent.putExtra(PictureBookActivity.EXTRA_BOOK_RESOURCE, pictureInfo.resource);
			intent.putExtra(PictureBookActivity.EXTRA_BOOK_NAME, pictureInfo.name);
			intent.putExtra(PictureBookActivity.EXTRA_DISPLAY_TYPE, pictureInfo.displayType);
			activity.startActivity(intent);
		} else {
			animateFlyToTarget(resourceName);
		}
	}

	public void bind(Activity activity, PictureInfo pictureInfo) {
		bindInfo(pictureInfo);
		this.activity = activity;
		this.pictureInfo = pictureInfo;
		// resourceName mirrors pictureInfo.resource; downloadResource later requires the two to
		// match.
		resourceName = pictureInfo.resource;
		englishText.setText(pictureInfo.name);
		chineseText.setText(pictureInfo.title);
		ImageLoader loader = LruCacheImageLoader.getInstance(requestQueue)
				.getImageLoader();
		// 加载网络图片
		coverImage.setImageUrl(pictureInfo.cover, loader);
		// Recomputed on every bind so a reused card shows the state of its new book.
		showState(getDownloadState());
	}

	private void bindInfo(PictureInfo pictureInfo) {
	}

	public void sendState(int state, int progress) {
		// For example, sendState(STATE_DOWNLOADING, 40) posts state 2 with progress 40 under the
		// key "step", while sendState(0, 0) or sendState(8, 0) posts nothing.
		if (state > 0 && state <= STATE_WAITING) {
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("state", state);
			data.putInt("step", progress);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	public String getResourceName() {
		return resourceName;
	}

	/**
	 * 按状态更新界面，进度为0
	 */
	private void showState(int state) {
		// Every state other than downloading ignores the progress argument, so passing 0 changes
		// nothing.
		updateState(state, 0);
	}

	/**
	 * 更新界面
	 * 
	 * @param state 下载状态
	 * @param progress 下载进度
	 */
	final void updateState(int state, int progress) {
		// Stored before the switch, so even an unexpected value reported by the default branch
		// becomes the card's state.
		this.state = state;
		switch (state) {
		case STATE_NOT_DOWNLOADED:
			continueButton.setVisibility(View.GONE);
			stateText.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			break;
		// Same controls as not downloaded: a download button over an empty progress bar.
		case STATE_DOWNLOAD_READY:
			continueButton.setVisibility(View.GONE);
			stateText.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			break;
		case STATE_DOWNLOADING:
			continueButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			stateText.setText(R.string.download_state_downloading);
			stateText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			// Only this state sets the bar from the progress argument; pausing leaves the last
			// value in place.
			progressBar.setProgress(progress);
			break;
		case STATE_PAUSED:
			downloadButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			stateText.setText(R.string.download_state_pause);
			stateText.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			break;
		// A book that is ready or being opened is on disk too: it shows play like a downloaded one.
		case STATE_OPENING:
		case STATE_READY:
		case STATE_DOWNLOADED:
			downloadButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			stateText.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			break;
		// Waiting keeps the download button next to the waiting text, with the bar reset to zero.
		case STATE_WAITING:
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			stateText.setText(R.string.download_state_waiting);
			stateText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			break;
		default:
			DebugUtils.reportUnexpected(state);
			break;
		}
	}

	private int getDownloadState() {
		// Checks run in order and the first match wins: empty name, waiting, downloading, opening,
		// then on-disk ready or plain downloaded, then paused, else ready to download. The
		// starting value is always overwritten.
		int state = STATE_DOWNLOADING;
		if (TextUtils.isEmpty(resourceName)) {
			state = STATE_NOT_DOWNLOADED;
		} else if (PictureBookDownloader.isWaiting(resourceName)) {
			// 等待下载
			state = STATE_WAITING;
		} else if (PictureBookDownloader.isDownloading(resourceName)) {
			// 正在下载
			state = STATE_DOWNLOADING;
		} else if (PictureBookDownloader.isOpening(resourceName)) {
			state = STATE_OPENING;
		} else {
			if (PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, resourceName)) {
				// 已下载
				if (PictureBookDownloader.isReady(PictureBookDownloader.TYPE_PICTURE, resourceName)) {
					state = STATE_READY;
				} else {
					// When isReady is false, checkReady is consulted with the activity, and a true
					// answer also gives STATE_READY.
					if (PictureBookDownloader.checkReady(activity, PictureBookDownloader.TYPE_PICTURE, resourceName)) {
						state = STATE_READY;
					} else {
						state = STATE_DOWNLOADED;
					}
				}
			} else {
				// 暂停下载
				if (PictureBookDownloader.isPaused(activity, resourceName)) {
					state = STATE_PAUSED;
				} else {
					state = STATE_DOWNLOAD_READY;
				}
			}
		}
		return state;
	}

	/**
	 * 播放封面飞行动画
	 */
	private void animateFlyToTarget(final String resource) {
		Drawable ico = coverImage.getDrawable();
		FlyAnimationView flyView = new FlyAnimationView(activity);
		flyView.start(pictureInfo, ((BitmapDrawable) ico).getBitmap());
		// The download itself is left to DownloadOnAnimationEnd, which receives this card and the
		// resource for when the flight finishes.
		flyView
				.setOnFinishListener(new DownloadOnAnimationEnd(PictureCardView.this, resource));
	}

	/**
	 * On mobile data the dialog decides. On other networks the download starts at once unless the
	 * book is already downloading or canDownload refuses. With no network only a toast appears.
	 */
	void startDownload(String resourceName) {
		if (activity != null) {
			if (NetworkUtils.isMobileNetwork(activity)) {
				ConfirmDialog cd = new ConfirmDialog(activity);
				String msg = getResources().getString(
						R.string.mobiledata_picture_book_package_download);
				// Integer division by 1024 twice, plus one: 3,000,000 gives 2 + 1 = 3, and
				// 5,242,880 gives 5 + 1 = 6. Without book info the message shows 10.
				int size = (pictureInfo != null ? pictureInfo.size / 1024
						/ 1024 + 1 : 10);
				cd.setMessage(String.format(msg, size));
				cd.setNegativeText(R.string.cancel);
				cd.setPositiveText(R.string.download);
				cd.setNegativeListener(new DialogCancelListener(PictureCardView.this, cd));
				cd.setPositiveListener(new DialogDownloadListener(PictureCardView.this,
						resourceName, cd));
				cd.show();
			} else if (NetworkUtils.isNetworkAvailable(activity)) {
				// 判断该图书是否可以下载
				if (!PictureBookDownloader.isDownloading(resourceName)
						&& AppInfoUtils.canDownload(activity, resourceName)) {
					downloadResource(resourceName);
					// Shown at once with progress 0, before any progress report arrives through
					// sendState.
					showState(STATE_DOWNLOADING);
				}
			} else {
				Toast.makeText(activity, R.string.without_network_to_download,
						Toast.LENGTH_SHORT).show();
			}
			// Logged on every branch, including when nothing was started.
			AnalyticsHelper.onEvent(activity, "picture_list_download_click");
		}
	}

	/**
	 * 点击了继续按钮，调用继续下载
	 * 
	 * @param resourceName 资源名
	 */
	private void continueDownload(String resourceName) {
		if (activity != null) {
			// Same flow as startDownload, with the continue message and event name; the positive
			// button uses the same download listener.
			if (NetworkUtils.isMobileNetwork(activity)) {
				ConfirmDialog cd = new ConfirmDialog(activity);
				String msg = getResources().getString(
						R.string.mobiledata_picture_book_package_continue_download);
				int size = (pictureInfo != null ? pictureInfo.size / 1024
						/ 1024 + 1 : 10);
				cd.setMessage(String.format(msg, size));
				cd.setNegativeText(R.string.cancel);
				cd.setPositiveText(R.string.download);
				cd.setNegativeListener(new DialogCancelListener(PictureCardView.this, cd));
				cd.setPositiveListener(new DialogDownloadListener(PictureCardView.this,
						resourceName, cd));
				cd.show();
			} else if (NetworkUtils.isNetworkAvailable(activity)) {
				// 判断该图书是否可以下载
				if (AppInfoUtils.canDownload(activity, resourceName)) {
					downloadResource(resourceName);
					showState(STATE_DOWNLOADING);
				}
			} else {
				Toast.makeText(activity, R.string.without_network_to_download,
						Toast.LENGTH_SHORT).show();
			}
			AnalyticsHelper.onEvent(activity, "picture_list_continue_click");
		}
	}

	/**
	 * 下载绘本资源包
	 */
	final void downloadResource(String resourceName) {
		// The name must match the bound book, so a request for a book the card no longer shows
		// starts nothing.
		if (pictureInfo != null && !TextUtils.isEmpty(resourceName)
				&& resourceName.equals(pictureInfo.resource)) {
			// 保存数据到数据库
			saveToDatabase(pictureInfo);
			PictureBookDownloader.download(activity, PictureBookDownloader.TYPE_PICTURE,
					resourceName, false, "");
			AnalyticsHelper.onEventWithParam(activity,
					"picture_list_dwonload_count", "picture_list_download_key",
					resourceName);
		} else {
			DebugUtils.assertNotDebuggable();
		}
	}

	/**
	 * 保存数据情况到数据库
	 * 
	 * @param bookInfo 绘本信息
	 */
	private void saveToDatabase(PictureInfo bookInfo) {
		DownloadRecords.DownloadRecord downloadInfo = DownloadRecords.query(activity,
				bookInfo.resource);
		// The query yields a record whose resource is empty when none is stored, which selects
		// insert over update.
		if (TextUtils.isEmpty(downloadInfo.resource)) {
			downloadInfo.resource = bookInfo.resource;
			// Both branches write the same fields. isPaused goes back to false, so a resumed
			// download is no longer recorded as paused.
			downloadInfo.status = -1;
			downloadInfo.isPaused = false;
			downloadInfo.pictureId = bookInfo.id;
			downloadInfo.title = bookInfo.title;
			downloadInfo.name = bookInfo.name;
			downloadInfo.cover = bookInfo.cover;
			downloadInfo.size = bookInfo.size;
			downloadInfo.priority = 10;
			DownloadRecords.insert(activity, downloadInfo);
		} else {
			downloadInfo.resource = bookInfo.resource;
			downloadInfo.status = -1;
			downloadInfo.isPaused = false;
			downloadInfo.pictureId = bookInfo.id;
			downloadInfo.title = bookInfo.title;
			downloadInfo.name = bookInfo.name;
			downloadInfo.cover = bookInfo.cover;
			downloadInfo.size = bookInfo.size;
			downloadInfo.priority = 10;
			DownloadRecords.update(activity, bookInfo.resource, downloadInfo);
		}
	}
}
