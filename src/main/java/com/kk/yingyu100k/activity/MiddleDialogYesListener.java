package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * Yes to the middle-school English app: closes the dialog and hands its package to the download
 * receiver, in the dispatch form MainActivity.sendDownloadBroadcast uses.
 */
class MiddleDialogYesListener implements View.OnClickListener {
    static final String URL_MIDDLE_YINGYU =
            "http://resupgrade.vendor.example/client/dispatch.do?app=kkcpub&resource=kkyingyu_middle&channel=official&versionCode=1";

    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    MiddleDialogYesListener(ChooseBookActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent downloadIntent = new Intent("com.kk.yingyu100k.action_broadcast_download_file");
        downloadIntent.putExtra("param_download_url", URL_MIDDLE_YINGYU);
        activity.sendBroadcast(downloadIntent);
        AnalyticsHelper.onEvent(activity, "choose_grade_download_yingyu_click");
    }
}
