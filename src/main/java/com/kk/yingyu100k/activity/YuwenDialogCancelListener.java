package com.kk.yingyu100k.activity;

import android.content.DialogInterface;

/**
 * The Chinese-app dialog closed by back or a touch outside: taken as no. The dialog is already
 * gone and the grade list stays, so there is nothing more to do.
 */
class YuwenDialogCancelListener implements DialogInterface.OnCancelListener {
    final ChooseBookActivity activity;

    YuwenDialogCancelListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
