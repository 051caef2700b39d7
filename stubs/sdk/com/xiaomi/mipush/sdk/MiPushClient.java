/*
 * Stand-in for Xiaomi MiPush's MiPushClient (the push service is not rebuilt here): registering and
 * unregistering only note the call in the log under the tag "MiPushClient".
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registerPush " + appId);
    }

    public static void unregisterPush(Context context) {
        Log.i("MiPushClient", "unregisterPush");
    }
}
