/*
 * Fills the shared package card with the dictionary layout and supplies its downloader type,
 * analytics event prefix and prompt strings. The constructor must set every view field before
 * listen(), which attaches the click listeners to them. bind then records the package name and
 * shows its stored state. updateState lets outside code push a state and a progress value straight
 * to the views.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.download.PictureBookDownloader;

/**
 * A dictionary package on DictManagerActivity: its name and state, download, pause (tap the progress
 * bar), continue, update and delete buttons.
 */
public class DictDownloadCardView extends PackageCardView {

    public DictDownloadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_card_dict_download, this, true);
        nameText = (TextView) findViewById(R.id.dict_tv_name);
        descText = (TextView) findViewById(R.id.dict_tv_desc);
        progressBar = (ProgressBar) findViewById(R.id.dict_pb_download_bar);
        stepText = (TextView) findViewById(R.id.dict_text_step);
        downloadButton = findViewById(R.id.dict_btn_download);
        continueButton = findViewById(R.id.dict_btn_continue);
        updateButton = findViewById(R.id.dict_btn_update);
        // If the layout has no such view, findViewById returns null, and listen() then makes a
        // long press on the card ask to delete instead.
        deleteButton = findViewById(R.id.dict_btn_delete);
        listen();
    }

    public void bind(int titleRes, String resName) {
        this.resName = resName;
        nameText.setText(titleRes);
        showStoredState();
    }

    public void updateState(int state, int progress) {
        showState(state, progress);
    }

    @Override
    int type() {
        return PictureBookDownloader.TYPE_DICT;
    }

    @Override
    String event() {
        return "download_dict";
    }

    @Override
    int[] prompts() {
        // The order matters: the shared card reads index 0 for a new download, 1 for continue, 2
        // for update and 3 for delete.
        return new int[] { R.string.mobiledata_function_package_download,
                R.string.mobiledata_function_package_continue_download, R.string.mobiledata_function_package_upgrade,
                R.string.delete_dict_prompt };
    }
}
