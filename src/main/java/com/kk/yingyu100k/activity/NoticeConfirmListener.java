/*
 * Confirm button of a notice dialog shown over ChooseBookActivity. It closes the dialog, opens the
 * activity's feedback screen and records an analytics event for the click.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.view.NoticeDialog;

/**
 * The "press not listed" notice confirmed: closes it and opens the feedback.
 */
class NoticeConfirmListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final NoticeDialog dialog;

    NoticeConfirmListener(ChooseBookActivity activity, NoticeDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the feedback screen opens, so it does not stay on top of
        // it.
        dialog.dismiss();
        activity.openFeedback();
        AnalyticsHelper.onEvent(activity, "choose_feedback_click");
    }
}
