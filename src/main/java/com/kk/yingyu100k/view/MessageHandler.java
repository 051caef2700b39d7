package com.kk.yingyu100k.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Brings a card's download state ("state", "step") to the main thread and shows it. */
class MessageHandler extends Handler {
    final PictureCardView card;

    MessageHandler(PictureCardView card) {
        super(Looper.getMainLooper());
        this.card = card;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        card.updateState(data.getInt("state"), data.getInt("step"));
    }
}
