package com.kk.yingyu100k.view;

/** When the cover has flown, the card's download starts. */
class DownloadOnAnimationEnd implements Runnable {
    final PictureCardView card;
    final String resource;

    DownloadOnAnimationEnd(PictureCardView card, String resource) {
        this.card = card;
        this.resource = resource;
    }

    @Override
    public void run() {
        card.startDownload(resource);
    }
}
