package com.kk.yingyu100k.view;

import android.view.View;

/** The card's mobile-data question answered "cancel": nothing is downloaded. */
class DialogCancelListener implements View.OnClickListener {
    final PictureCardView card;
    final ConfirmDialog dialog;

    DialogCancelListener(PictureCardView card, ConfirmDialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
