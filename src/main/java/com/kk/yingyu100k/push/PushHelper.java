package com.kk.yingyu100k.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.yingyu100k.analytics.AnalyticsHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Push bookkeeping shared by the Umeng and Xiaomi paths. The same message can arrive through both
 * channels with the same MessageId; the ids already handled are kept so it is shown once.
 */
public class PushHelper {
    private static final String PREFS_NAME = "push_messages";
    private static final String KEY_HANDLED_IDS = "handled_ids";

    /**
     * True when the id was handled before; otherwise the id is recorded and false returned. A
     * message without an id cannot be recognised again, so it always counts as new.
     */
    public static synchronized boolean isMessageHandled(Context context, String messageId) {
        if (messageId == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> handled = new HashSet<String>(
                prefs.getStringSet(KEY_HANDLED_IDS, new HashSet<String>()));
        if (handled.contains(messageId)) {
            return true;
        }
        handled.add(messageId);
        prefs.edit().putStringSet(KEY_HANDLED_IDS, handled).apply();
        return false;
    }

    public static void onEvent(Context context, String eventId) {
        AnalyticsHelper.onEvent(context, eventId);
    }
}
