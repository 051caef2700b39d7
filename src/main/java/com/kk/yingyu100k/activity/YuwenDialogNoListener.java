/*
 * Built together with the dialog it closes; a click touches only that dialog and leaves the held
 * activity alone.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * No to the Chinese app: only closes the dialog.
 */
class YuwenDialogNoListener implements View.OnClickListener {
    final ChooseBookActivity activity;
    final ConfirmDialog dialog;

    YuwenDialogNoListener(ChooseBookActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
