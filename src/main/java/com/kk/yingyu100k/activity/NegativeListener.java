package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * No to moving to another unit: the dialog closes and the slider stays.
 */
class NegativeListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final ConfirmDialog dialog;

    NegativeListener(BookWordDetailSlideActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
