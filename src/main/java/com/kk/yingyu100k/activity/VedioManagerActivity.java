/*
 * loadMedia queries every download record on an AsyncTask and keeps the result in loaded.
 * onMediaReady splits those records into the downloading and downloaded lists, which the two-group
 * adapter shows as group 0 and group 1. The checked set holds the urls ticked in edit mode, and
 * deleteChecked passes each of them to VedioDownloader.delete. While the screen is started, a
 * local broadcast receiver calls reload() on download state changes. Taps on a downloading video
 * pause or start it through the shared downloader.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.provider.DownloadProvider.DownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The video manager (opened from the download hub): the videos still downloading and the
 * downloaded ones, from their download records. A downloading video is paused or continued by a
 * tap; in edit mode the checked videos are deleted with their files.
 */
public class VedioManagerActivity extends BaseMeadiaManagerActivity {

    private final List<DownloadInfo> downloading = new ArrayList<DownloadInfo>();
    private final List<DownloadInfo> downloaded = new ArrayList<DownloadInfo>();
    private final Set<String> checked = new HashSet<String>();
    private final VedioDownloader downloader = new VedioDownloader();
    private final MediaAdapter adapter = new MediaAdapter();
    /**
     * null after a failed query, because onPostExecute stores the result whether or not it is
     * null.
     */
    private Map<String, DownloadInfo> loaded;
    /**
     * reload() runs for the pause, start, finished and waiting actions; the progress action is
     * skipped.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!VedioDownloader.ACTION_PROGRESS.equals(intent.getAction())) {
                reload();
            }
        }
    };

    @Override
    protected int getTitleRes() {
        return R.string.vedio_manager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VedioDownloader.ACTION_PAUSE);
        filter.addAction(VedioDownloader.ACTION_START);
        filter.addAction(VedioDownloader.ACTION_FINISHED);
        filter.addAction(VedioDownloader.ACTION_WATTING);
        // Registered in onStart and removed in onStop, so download broadcasts are only handled
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "vedio_manager_resume");
    }

    @Override
    protected void loadMedia(final MediaCallback callback) {
        // The query runs off the main thread. onPostExecute runs on the main thread, stores the
        // map before calling the callback, and reports a null map as false.
        new AsyncTask<Void, Void, Map<String, DownloadInfo>>() {
            @Override
            protected Map<String, DownloadInfo> doInBackground(Void... params) {
                return DownloadProvider.queryAll(getApplicationContext());
            }

            @Override
            protected void onPostExecute(Map<String, DownloadInfo> result) {
                loaded = result;
                callback.onResult(result != null);
            }
        }.execute();
    }

    @Override
    void onMediaReady() {
        downloading.clear();
        downloaded.clear();
        // A record goes to downloaded when VedioDownloader.isDownloaded(url) is true and to
        // downloading otherwise. Each list follows the map's iteration order.
        for (DownloadInfo info : loaded.values()) {
            (VedioDownloader.isDownloaded(info.url) ? downloaded : downloading).add(info);
        }
        // Drops ticks for urls no longer among the loaded keys, for example videos deleted since
        // the last load.
        checked.retainAll(loaded.keySet());
        // The first call attaches the adapter and its listeners and expands both groups. Later
        // calls only refresh the data, so groups the user has collapsed stay collapsed.
        if (listView.getExpandableListAdapter() == null) {
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(adapter);
            listView.setOnGroupClickListener(adapter);
            listView.expandGroup(0);
            listView.expandGroup(1);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view depends on there being no records at all, not on one group being empty.
        emptyView.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    void setEditMode(boolean edit) {
        super.setEditMode(edit);
        if (edit) {
            AnalyticsHelper.onEvent(this, "vedio_edit_click");
        } else {
            // Leaving edit mode drops every tick, so entering it again starts with nothing
            // checked.
            checked.clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void deleteChecked() {
        AnalyticsHelper.onEvent(this, "vedio_delete_click");
        // The lists and ticks on screen are not rebuilt here; they change only when onMediaReady
        // runs again.
        for (String url : checked) {
            downloader.delete(getApplicationContext(), url);
        }
        checked.clear();
    }

    private class MediaAdapter extends GroupListAdapter<DownloadInfo>
            implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

        @Override
        List<DownloadInfo> group(int groupPosition) {
            // Any position other than 0 maps to the downloaded list, so getGroupCount's value of 2
            // must match this choice.
            return groupPosition == 0 ? downloading : downloaded;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled header view is reused as it is; the title and both arrow images are reset
            // on every bind below.
            View view = convertView != null ? convertView
                    : View.inflate(VedioManagerActivity.this, R.layout.view_item_vedio_manager_group, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(
                    groupPosition == 0 ? R.string.title_downloading : R.string.title_downloaded)
                    + " (" + group(groupPosition).size() + ")");
            // iv_show is visible while the group is expanded and iv_hide while it is collapsed, so
            // exactly one of them shows.
            view.findViewById(R.id.iv_show).setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.iv_hide).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View view = convertView != null ? convertView
                    : View.inflate(VedioManagerActivity.this, R.layout.view_item_vedio_manager_group_child, null);
            DownloadInfo info = group(groupPosition).get(childPosition);
            CheckBox box = (CheckBox) view.findViewById(R.id.cb);
            // The checkbox is shown only in edit mode. Its state is reset from the checked set on
            // every bind, so a recycled row never keeps another video's tick.
            box.setVisibility(editMode ? View.VISIBLE : View.GONE);
            box.setChecked(checked.contains(info.url));
            ImageView cover = (ImageView) view.findViewById(R.id.ic_cover);
            // The thumbnail bytes are decoded again on every bind; without a thumbnail the row
            // shows the loading placeholder.
            if (info.thumb != null) {
                cover.setImageBitmap(BitmapFactory.decodeByteArray(info.thumb, 0, info.thumb.length));
            } else {
                cover.setImageResource(R.drawable.icon_vedio_loaind);
            }
            ((TextView) view.findViewById(R.id.tv_title)).setText(info.name);
            TextView stateView = (TextView) view.findViewById(R.id.tv_pause_info);
            TextView sizeView = (TextView) view.findViewById(R.id.tv_download_size);
            if (groupPosition == 0) {
                stateView.setVisibility(View.VISIBLE);
                // The state is downloading if isDownloading, else waiting if isWaiting, else
                // paused, checked in that order.
                stateView.setText(VedioDownloader.isDownloading(info.url) ? R.string.download_state_downloading
                        : VedioDownloader.isWaiting(info.url) ? R.string.download_state_waiting
                        : R.string.download_state_pause);
                sizeView.setVisibility(View.VISIBLE);
                // The downloaded size ends with "/" so that, with tv_total_size next to it, the
                // row reads like "12 MB/" followed by "40 MB".
                sizeView.setText(Formatter.formatFileSize(VedioManagerActivity.this, info.downloadedSize) + "/");
            } else {
                stateView.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.tv_total_size)).setText(
                    Formatter.formatFileSize(VedioManagerActivity.this, info.totalSize));
            return view;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            AnalyticsHelper.onEvent(VedioManagerActivity.this,
                    groupPosition == 0 ? "vedio_downloading_click" : "vedio_downloaded_click");
            // Returning false leaves the expand and collapse to the list; this only logs which
            // group was tapped.
            return false;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                long id) {
            DownloadInfo info = group(groupPosition).get(childPosition);
            if (editMode) {
                // remove returns false when the url was not ticked, so one tap toggles it: ticked
                // urls are removed, others added.
                if (!checked.remove(info.url)) {
                    checked.add(info.url);
                }
                notifyDataSetChanged();
            } else if (groupPosition == 0) {
                // A video in the queue is paused and any other is started. Taps in the downloaded
                // group outside edit mode do nothing, yet true still marks the click as handled.
                if (VedioDownloader.isInQueue(info.url)) {
                    downloader.pause(getApplicationContext(), info.url);
                } else {
                    downloader.start(getApplicationContext(), info.url);
                }
            }
            return true;
        }
    }
}
