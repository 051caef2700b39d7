/*
 * Delivers BackgroundWorker results. Each MSG_RESULT message carries a Result, whose request type
 * and data go to its ResultCallback; a null callback is skipped.
 */
package com.kk.yingyu100k.worker;

import android.os.Handler;
import android.os.Message;

import com.kk.yingyu100k.utils.DebugUtils;

class ResultHandler extends Handler {

    final BackgroundWorker worker;

    ResultHandler(final BackgroundWorker worker) {
        // The no-argument Handler constructor binds to the constructing thread's looper, which
        // decides where onResult runs.
        super();
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case BackgroundWorker.MSG_RESULT: {
                BackgroundWorker.Result r = (BackgroundWorker.Result) msg.obj;
                if (r.callback != null) {
                    ((BackgroundWorker.ResultCallback) r.callback).onResult(r.requestType, r.data);
                }
                break;
            }
            default:
                DebugUtils.assertNotDebuggable(msg.what);
                break;
        }
    }
}
