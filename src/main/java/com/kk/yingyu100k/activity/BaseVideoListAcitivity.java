package com.kk.yingyu100k.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.utils.net.VedioCatalogRequest.VideoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the video list screens: builds the screen through the template hooks, keeps each row's
 * download state, turns the video download broadcasts into row updates, and starts, pauses and
 * plays videos.
 */
public abstract class BaseVideoListAcitivity extends Activity {

    /** The grade of the list, passed on to the player. */
    String gradeId;
    /** Follows the progress number on a row, e.g. "45%". */
    String progressSuffix;
    final Map<String, DownloadProvider.DownloadState> downloadStates =
            new HashMap<String, DownloadProvider.DownloadState>();
    /** Videos the user started here, by url: their records are written on the waiting broadcast. */
    final Map<String, VideoItem> pendingItems = new HashMap<String, VideoItem>();
    final VedioDownloader downloader = new VedioDownloader();
    private final DownloadReceiver downloadReceiver = new DownloadReceiver();

    protected abstract int getLayoutId();

    /** Reads the extras; runs before the views are looked up. */
    protected abstract void readIntentExtras();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void loadVideoList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressSuffix = getString(R.string.percent_char);
        for (DownloadProvider.DownloadInfo info : DownloadProvider.queryAll(this).values()) {
            DownloadProvider.DownloadState state = new DownloadProvider.DownloadState();
            state.waiting = info.waiting;
            state.pauseFlag = info.paused ? 1 : 0;
            downloadStates.put(info.url, state);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(VedioDownloader.ACTION_PROGRESS);
        filter.addAction(VedioDownloader.ACTION_PAUSE);
        filter.addAction(VedioDownloader.ACTION_START);
        filter.addAction(VedioDownloader.ACTION_FINISHED);
        filter.addAction(VedioDownloader.ACTION_WATTING);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        setContentView(getLayoutId());
        readIntentExtras();
        initViews();
        setListeners();
        loadVideoList();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    private DownloadProvider.DownloadState stateOf(String videoUri) {
        DownloadProvider.DownloadState state = downloadStates.get(videoUri);
        if (state == null) {
            state = new DownloadProvider.DownloadState();
            downloadStates.put(videoUri, state);
        }
        return state;
    }

    /** The video is downloading: it waits no more and is not paused. */
    protected void onProgressUpdate(String videoUri, int progress) {
        DownloadProvider.DownloadState state = stateOf(videoUri);
        state.waiting = false;
        state.pauseFlag = 0;
    }

    /** The video entered the waiting queue. */
    protected void onStateChanged(String videoUri) {
        DownloadProvider.DownloadState state = stateOf(videoUri);
        state.waiting = true;
        state.pauseFlag = 0;
    }

    /** Shows a video's download state on its row. */
    public void updateItemState(int progress, String videoUri, boolean isFinished, boolean isHndsetDeleteFromWeb,
            boolean paused, boolean waiting) {
    }

    /** Starts or pauses the video's download. */
    void updateDownload(VideoItem item, boolean start) {
        if (start) {
            pendingItems.put(item.uri, item);
            downloader.start(getApplicationContext(), item.uri);
        } else {
            downloader.pause(getApplicationContext(), item.uri);
        }
    }

    /** Opens the player: the downloaded file, or else the stream. */
    void playVideo(VideoItem item) {
        Intent intent = new Intent(this, VedioPlayerActivity.class);
        intent.putExtra(VedioPlayerActivity.URL_KEY, item.uri);
        intent.putExtra(VedioPlayerActivity.TITLE_KEY, item.name);
        intent.putExtra(VedioPlayerActivity.ID_KEY, item.id);
        intent.putExtra(VedioPlayerActivity.GRADE_ID_KEY, gradeId);
        if (!VedioDownloader.isDownloaded(item.uri)) {
            intent.putExtra(VedioPlayerActivity.IS_ONLINE_KEY, "true");
        }
        startActivity(intent);
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            int progress = intent.getIntExtra("progress", 0);
            if (VedioDownloader.ACTION_WATTING.equals(action)) {
                VideoItem item = pendingItems.get(url);
                if (item != null && DownloadProvider.query(context, url).url == null) {
                    DownloadProvider.DownloadInfo info = new DownloadProvider.DownloadInfo();
                    info.url = url;
                    info.name = item.name;
                    info.totalSize = item.size;
                    info.waiting = true;
                    DownloadProvider.insert(context, info);
                }
                onStateChanged(url);
            } else if (VedioDownloader.ACTION_START.equals(action)) {
                onProgressUpdate(url, 0);
            } else if (VedioDownloader.ACTION_PAUSE.equals(action)) {
                stateOf(url).pauseFlag = 1;
                stateOf(url).waiting = false;
                updateItemState(0, url, false, false, true, false);
            } else if (intent.getBooleanExtra("finished", false)) {
                stateOf(url).pauseFlag = 0;
                updateItemState(progress, url, true, false, false, false);
            } else if (intent.getBooleanExtra("faield", false)) {
                // A failed download is kept as a paused one.
                stateOf(url).pauseFlag = 1;
                updateItemState(progress, url, false, false, true, false);
            } else {
                onProgressUpdate(url, progress);
            }
        }
    }
}
