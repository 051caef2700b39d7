package com.kk.yingyu100k.view;

import android.view.View;

/** The card's mobile-data question (continue) answered "cancel": nothing is downloaded. */
class DialogContinueCancelListener implements View.OnClickListener {
    final PictureCardView card;
    final ConfirmDialog dialog;

    DialogContinueCancelListener(PictureCardView card, ConfirmDialog dialog) {
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
