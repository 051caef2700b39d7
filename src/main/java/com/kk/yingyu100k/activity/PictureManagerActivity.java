/*
 * Lists the download records in two groups and keeps them current through local broadcasts: each
 * download or delete broadcast stores the reported progress step and rebuilds both groups from
 * DownloadRecords. Outside edit mode a tap opens a finished book, pauses a waiting or running
 * download, or resumes a stopped one. In edit mode taps tick resource names into a set that
 * entering or leaving edit mode clears. Delete asks for confirmation, then hands each ticked name
 * to PictureBookDownloader.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.provider.DownloadRecords.DownloadRecord;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The picture books kept in DownloadRecords, in two groups: downloaded and downloading. A tap on a
 * downloaded book opens it, on a downloading one pauses or continues it. In edit mode books are ticked
 * and deleted through PictureBookDownloader.
 */
public class PictureManagerActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Action suffixes joined to the broadcast prefix in onCreate; the receiver treats all of them
     * alike, by rebuilding the lists.
     */
    private static final String[] ACTIONS = { "download_waiting", "download_start", "download_step",
            "download_pauseing", "download_paused", "download_finished", "delete_start", "delete_finished" };

    private Button backButton;
    private TextView editText;
    private TextView cancelText;
    private Button deleteButton;
    private ExpandableListView listView;
    private final RecordAdapter adapter = new RecordAdapter();
    /** [0] downloaded, [1] downloading. */
    private final List<List<DownloadRecord>> groups = new ArrayList<List<DownloadRecord>>();
    /**
     * Last progress step per resource name from the broadcasts, read in getChildView as a
     * percentage of record.size.
     */
    private final Map<String, Integer> progress = new HashMap<String, Integer>();
    /**
     * Resource names ticked in edit mode; read by the delete confirmation and emptied by
     * setEditing.
     */
    private final Set<String> checked = new HashSet<String>();
    private boolean editing;

    /**
     * A broadcast without a resource name only reloads. One without a step keeps the stored step,
     * or 0 if none, so a paused broadcast leaves a book showing the 40 it last reported.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String resName = intent.getStringExtra("param_download_resname");
            if (resName != null) {
                // The containsKey check keeps a missing entry from unboxing null into the default
                // value.
                progress.put(resName, intent.getIntExtra("param_download_step", progress.containsKey(resName)
                        ? progress.get(resName) : 0));
            }
            // Every broadcast rebuilds both groups, since finished or deleting state decides which
            // group a record falls in.
            loadRecords();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_manager);
        backButton = (Button) findViewById(R.id.picture_manager_btn_back);
        editText = (TextView) findViewById(R.id.picture_manager_tv_edit);
        cancelText = (TextView) findViewById(R.id.picture_manager_tv_cancel);
        deleteButton = (Button) findViewById(R.id.picture_manager_btn_delete);
        listView = (ExpandableListView) findViewById(R.id.picture_manager_lv_meadia_datas);
        // Both groups must exist before the adapter is attached and before loadRecords, which
        // clears and fills them by index 0 and 1.
        groups.add(new ArrayList<DownloadRecord>());
        groups.add(new ArrayList<DownloadRecord>());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        backButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction("com.kk.yingyu100k.action.broadcast_" + action);
        }
        // Registered here and unregistered only in onDestroy, so updates keep arriving while the
        // activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Gives the edit, cancel and delete controls their non-edit visibility before the first
        // load.
        setEditing(false);
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "picture_manager_resume");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadRecords() {
        groups.get(0).clear();
        groups.get(1).clear();
        // Complete books go to group 0; the rest go to group 1 unless a delete of them is under
        // way, in which case they are not shown at all.
        for (DownloadRecord record : DownloadRecords.queryAll(this)) {
            if (PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, record.resource)) {
                groups.get(0).add(record);
            } else if (!PictureBookDownloader.isDeleting(record.resource)) {
                groups.get(1).add(record);
            }
        }
        adapter.notifyDataSetChanged();
        // Groups are expanded again after each reload so both stay open.
        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        // Ticks never carry over between edit sessions; both entering and leaving edit mode drop
        // them, and the adapter refresh shows or hides the tick boxes.
        checked.clear();
        editText.setVisibility(editing ? View.GONE : View.VISIBLE);
        cancelText.setVisibility(editing ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(editText)) {
            setEditing(true);
            AnalyticsHelper.onEvent(this, "picture_manager_edit_click");
        } else if (v.equals(cancelText)) {
            setEditing(false);
            AnalyticsHelper.onEvent(this, "picture_manager_cancel_click");
        } else if (v.equals(deleteButton) && !checked.isEmpty()) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.picture_manager_delete_dialog_content);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Groups are not rebuilt here; setEditing only redraws them, and the rows
                    // change when the next broadcast triggers loadRecords.
                    for (String resName : checked) {
                        PictureBookDownloader.delete(PictureManagerActivity.this, PictureBookDownloader.TYPE_PICTURE,
                                resName);
                    }
                    // Must come after the loop: setEditing clears checked, so calling it first
                    // would leave nothing to delete.
                    setEditing(false);
                    AnalyticsHelper.onEvent(PictureManagerActivity.this, "picture_manager_delete_click");
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Both positions index straight into groups, the same lists the adapter reads, so the
        // tapped row and the record match.
        DownloadRecord record = groups.get(groupPosition).get(childPosition);
        if (editing) {
            // remove returns false when the name was not ticked, so the first tap ticks and a
            // second unticks.
            if (!checked.remove(record.resource)) {
                checked.add(record.resource);
            }
            adapter.notifyDataSetChanged();
        } else if (groupPosition == 0) {
            Intent intent = new Intent(this, PictureBookActivity.class);
            intent.putExtra("book_resource", record.resource);
            intent.putExtra("book_name", record.name);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "picture_manager_downloaded_click");
        } else if (PictureBookDownloader.isDownloading(record.resource)
                || PictureBookDownloader.isWaiting(record.resource)) {
            PictureBookDownloader.pause(record.resource);
            AnalyticsHelper.onEvent(this, "picture_manager_pause_click");
        } else {
            PictureBookDownloader.download(this, PictureBookDownloader.TYPE_PICTURE, record.resource, false, "");
            AnalyticsHelper.onEvent(this, "picture_manager_continue_click");
        }
        // Every child tap is reported as handled.
        return true;
    }

    /**
     * Shows the two groups; each row's look is set by the shared editing, checked and progress
     * fields.
     */
    private class RecordAdapter extends GroupListAdapter<DownloadRecord> {
        @Override
        List<DownloadRecord> group(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call to clear what an
            // earlier record left.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.view_item_picture_manager_group, parent, false);
            ((TextView) view.findViewById(R.id.tv_name_picture)).setText(groupPosition == 0
                    ? R.string.title_downloaded : R.string.title_downloading);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.view_item_picture_manager_child, parent, false);
            DownloadRecord record = groups.get(groupPosition).get(childPosition);
            CheckBox box = (CheckBox) view.findViewById(R.id.cb_picture_child);
            box.setVisibility(editing ? View.VISIBLE : View.GONE);
            box.setChecked(checked.contains(record.resource));
            ((NetworkImageView) view.findViewById(R.id.ic_cover_picture_child)).setImageUrl(record.cover,
                    LruCacheImageLoader.getInstance(RequestQueueHolder.getRequestQueue(getApplicationContext()))
                            .getImageLoader());
            ((TextView) view.findViewById(R.id.tv_name_picture_child)).setText(record.title);
            TextView stateText = (TextView) view.findViewById(R.id.tv_pause_picture_child);
            TextView doneText = (TextView) view.findViewById(R.id.tv_download_size_picture_child);
            // Finished books hide the state and done-size texts and keep only cover, title, tick
            // box and total size.
            if (groupPosition == 0) {
                stateText.setVisibility(View.GONE);
                doneText.setVisibility(View.GONE);
            } else {
                stateText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);
                // Waiting wins over downloading, and a book that is neither is labelled paused.
                stateText.setText(PictureBookDownloader.isWaiting(record.resource) ? R.string.download_state_waiting
                        : PictureBookDownloader.isDownloading(record.resource) ? R.string.download_state_downloading
                        : R.string.download_state_pause);
                // A paused book shows its partial file's length. Otherwise the last step is used,
                // e.g. size 2,000,000 at step 40 gives 2,000,000 * 40 / 100 = 800,000 bytes, with
                // no step showing 0. The cast makes the product long, so large sizes times 100 do
                // not overflow int.
                Integer step = progress.get(record.resource);
                doneText.setText(Formatter.formatFileSize(PictureManagerActivity.this,
                        PictureBookDownloader.isPaused(PictureManagerActivity.this, record.resource)
                                ? PictureBookDownloader.partFile(record.resource).length()
                                : (long) record.size * (step == null ? 0 : step) / 100));
            }
            ((TextView) view.findViewById(R.id.tv_total_size_picture_child)).setText(
                    Formatter.formatFileSize(PictureManagerActivity.this, record.size));
            return view;
        }
    }
}
