/*
 * Drives a screen that manages downloaded media. onCreate finds the views, starts in browse mode
 * and asks the subclass to load its media, passing a new MediaManagerCallback bound to this
 * activity. The edit button switches to edit mode, which shows cancel and delete in its place. A
 * confirmed delete has the subclass remove the checked items, returns to browse mode and loads
 * again. The subclass supplies the title, the loading, the display and the deletion.
 */
package com.kk.yingyu100k.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * Base of a downloaded-media manager: a title, an expandable list of the media, an empty picture,
 * and an edit mode in which checked items are deleted after a confirmation.
 */
public abstract class BaseMeadiaManagerActivity extends BaseActivity implements View.OnClickListener {

    /** Told whether loading the media succeeded. */
    interface MediaCallback {
        void onResult(boolean success);
    }

    View backButton;
    View editButton;
    View cancelButton;
    View deleteButton;
    View emptyView;
    ExpandableListView listView;
    /**
     * Follows the button visibility set by setEditMode; onCreate sets it to false.
     */
    boolean editMode;

    protected abstract int getTitleRes();

    /** Loads the media off the main thread and then reports on it. */
    protected abstract void loadMedia(MediaCallback callback);

    /** Shows what loadMedia loaded. */
    abstract void onMediaReady();

    /** Deletes the checked media. */
    protected abstract void deleteChecked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below: a missing one yields null from
        // findViewById, and its setOnClickListener call then throws.
        setContentView(R.layout.activity_base_vedio_manager);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleRes());
        backButton = findViewById(R.id.btn_back);
        editButton = findViewById(R.id.tv_edit);
        cancelButton = findViewById(R.id.tv_cancel);
        deleteButton = findViewById(R.id.btn_delete);
        emptyView = findViewById(R.id.iv_empty);
        listView = (ExpandableListView) findViewById(R.id.lv_meadia_datas);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Puts the buttons in browse state before the first load: edit shown, cancel and delete
        // hidden.
        setEditMode(false);
        reload();
    }

    /**
     * Each load, both the first and the one after a deletion, gets a fresh callback bound to this
     * activity.
     */
    final void reload() {
        loadMedia(new MediaManagerCallback(this));
    }

    void setEditMode(boolean edit) {
        editMode = edit;
        editButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the stored views, so only these four views act.
        if (v == backButton) {
            finish();
        } else if (v == editButton) {
            setEditMode(true);
        } else if (v == cancelButton) {
            setEditMode(false);
        } else if (v == deleteButton) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.vedio_manager_delete_dialog_content);
            dialog.setPositiveText(R.string.delete_Vedio);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete runs first and the reload last, so the reloaded list no longer
                    // holds the removed items.
                    dialog.dismiss();
                    deleteChecked();
                    setEditMode(false);
                    reload();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
