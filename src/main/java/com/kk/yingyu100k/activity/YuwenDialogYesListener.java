package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * Yes to the Chinese app: closes the dialog and hands its package to the download receiver.
 */
class YuwenDialogYesListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    YuwenDialogYesListener(ChooseBookActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        MainActivity.sendDownloadBroadcast(activity);
        AnalyticsHelper.onEvent(activity, "choose_grade_download_yuwen_click");
    }
}
