package com.kk.yingyu100k.view;

import android.view.View;

import com.kk.yingyu100k.utils.AppInfoUtils;

/**
 * The card's mobile-data question answered "download": the book downloads over mobile data, under
 * the same check as on other connections.
 */
class DialogDownloadListener implements View.OnClickListener {
    final PictureCardView card;
    final String resource;
    final ConfirmDialog dialog;

    DialogDownloadListener(PictureCardView card, String resource, ConfirmDialog dialog) {
        this.card = card;
        this.resource = resource;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // 判断该图书是否可以下载
        if (AppInfoUtils.canDownload(card.activity, resource)) {
            card.downloadResource(resource);
            card.updateState(PictureCardView.STATE_DOWNLOADING, 0);
        }
    }
}
