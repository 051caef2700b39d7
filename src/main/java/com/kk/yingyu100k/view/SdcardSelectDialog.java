/*
 * Builds one row per storage entry with its path, its free and total space formatted for display,
 * and a tick when the path equals the storage path stored in settings. That stored path is read
 * once, when the dialog is built. Tapping a row dismisses the dialog, then reports the stored path
 * and the tapped one to the listener if one is set.
 */
package com.kk.yingyu100k.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.StorageUtils;

import java.util.List;

/**
 * Lists the storages with their free and total space, the one in use ticked; a tap on one closes the
 * dialog and hands the storage in use and the chosen one to the listener.
 */
public class SdcardSelectDialog extends Dialog {

    public interface PathSelectListener {
        void onPathSelected(String srcPath, String targetPath);
    }

    private PathSelectListener listener;

    public SdcardSelectDialog(Context context, List<StorageUtils.StorageInfo> storages) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_download_path_popup);
        LinearLayout container = (LinearLayout) findViewById(R.id.list_container);
        // Read once, so both the tick and the source path passed to the listener reflect the
        // setting at construction, even if it changes while the dialog is open.
        final String current = SettingsStore.getStoragePath(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final StorageUtils.StorageInfo info : storages) {
            View item = inflater.inflate(R.layout.view_item_sdcard, container, false);
            ((TextView) item.findViewById(R.id.text_sdcard_path)).setText(info.path);
            ((TextView) item.findViewById(R.id.text_usage_info)).setText(context.getString(
                    R.string.sdcard_avail_size_dialog, Formatter.formatFileSize(context, info.availableSize),
                    Formatter.formatFileSize(context, info.totalSize)));
            item.findViewById(R.id.image_choose).setVisibility(info.path.equals(current) ? View.VISIBLE
                    : View.INVISIBLE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        // A tap on the ticked row still reports, with the same path as source and
                        // target.
                        listener.onPathSelected(current, info.path);
                    }
                }
            });
            container.addView(item);
        }
    }

    public void setPathSelectListener(PathSelectListener listener) {
        this.listener = listener;
    }
}
