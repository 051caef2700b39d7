/*
 * Handler callback for DictApplication's main-looper handler: any message triggers startHeavyWork,
 * and returning true marks it handled.
 */
package com.kk.yingyu100k;

import android.os.Handler;
import android.os.Message;

class HeavyWorkCallback implements Handler.Callback {

    final DictApplication application;

    HeavyWorkCallback(DictApplication app) {
        this.application = app;
    }

    @Override
    public boolean handleMessage(Message message) {
        application.startHeavyWork();
        return true;
    }
}
