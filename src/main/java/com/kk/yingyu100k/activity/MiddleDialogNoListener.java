package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * No to the middle-school English app: only closes the dialog.
 */
class MiddleDialogNoListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    MiddleDialogNoListener(ChooseBookActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
