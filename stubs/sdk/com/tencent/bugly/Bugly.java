/*
 * Stand-in for Tencent Bugly's entry point (crash reporting and upgrade service, not rebuilt here):
 * init only notes that the service was started with the given app id and channel.
 */
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        Log.i("Bugly", "init " + appId + " channel " + (strategy == null ? null : strategy.getAppChannel()));
    }
}
