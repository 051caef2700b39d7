/*
 * Forwards the app's analytics calls to three services: Umeng's MobclickAgent, Umeng's UMADplus
 * tracker and the hiido statistics client reached through b.a(). Only initAnalytics hands the app
 * keys and the channel to the SDKs. Each method checks DebugUtils.isDebuggable() first, so a
 * debuggable build turns off Umeng's crash capture and reports nothing. The activity hooks open
 * and close sessions on Umeng and hiido and also log ACTIVITY_RESUME or ACTIVITY_PAUSE through
 * onEvent. The event helpers copy up to three key/value pairs into each service's own map type.
 */
package com.kk.yingyu100k.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.yy.hiidostatis.a.b;
import com.yy.hiidostatis.defs.e.ah;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Passed to Umeng in initAnalytics, together with the channel read there.
     */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String HIIDO_APP_KEY = "YOUR_HIIDO_APP_KEY";
    /**
     * The application id handed to the hiido client when initAnalytics starts it.
     */
    private static final String HIIDO_APP_ID = "YOUR_HIIDO_APP_ID";

    /**
     * Used as the uid argument of the hiido resume and event calls, so the same 0 is sent whoever
     * is signed in.
     */
    private static final long NO_UID = 0;

    public static void initAnalytics(Application application) {
        // In debuggable builds neither SDK is started. The other methods skip their reporting on
        // this same check, so no SDK call ever reaches an uninitialised client.
        if (DebugUtils.isDebuggable()) {
            // disable umeng auto report error information
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            // The channel is read once and given to both SDKs, so reports from both carry the same
            // channel tag.
            String channel = AppInfoUtils.getChannel(application);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(application, UMENG_APP_KEY, channel));
            // 这里手动关闭
            MobclickAgent.openActivityDurationTrack(false);

            // This config is applied to the b.a() singleton before the init call below, so its
            // setting is already in place when the client starts.
            com.yy.hiidostatis.a.b.a_2 cfg = new com.yy.hiidostatis.a.b.a_2();
            cfg.k = false;
            b.a().a(cfg);

            // The ZeroDurationProvider passed here answers every a() call with 0.
            b.a().a(application, HIIDO_APP_ID, null, channel, new
                    ZeroDurationProvider());
        }
    }

    /**
     * Returns "" in debuggable builds, where it also switches off Umeng crash capture again.
     * Otherwise it asks the hiido client for the id, so callers must accept an empty result.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (DebugUtils.isDebuggable()) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            deviceId = b.a().d(context);
        }
        return deviceId;
    }

    public static void onActivityResume(Activity activity) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onResume(activity);
            b.a().a(NO_UID, activity);

            // Every resume is also counted as a plain ACTIVITY_RESUME event on all three services,
            // in addition to the session start above.
            onEvent(activity, EventKeys.ACTIVITY_RESUME);
        }
    }

    public static void onActivityPause(Activity activity) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onPause(activity);
            b.a().a(activity, b.b_2.REPORT_ON_FUTURE_RESUME);

            onEvent(activity, EventKeys.ACTIVITY_PAUSE);
        }
    }

    /**
     * Umeng's session and the ACTIVITY_RESUME event are always sent. The hiido resume is sent only
     * when the online parameter umeng_system_onresume10 is exactly "on"; a missing parameter
     * (null) fails the equals check and skips hiido.
     */
    public static void onActivityResumeWithConfig(Activity activity) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onResume(activity);

            String onResume = OnlineConfigAgent.getInstance().getConfigParams(activity, "umeng_system_onresume10");
            if ("on".equals(onResume)) {
                b.a().a(NO_UID, activity);
            }

            onEvent(activity, EventKeys.ACTIVITY_RESUME);
        }
    }

    /**
     * The hiido pause is gated by its own parameter, umeng_system_onpause10. If the two parameters
     * differ, hiido receives resumes without pauses, or the reverse.
     */
    public static void onActivityPauseWithConfig(Activity activity) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onPause(activity);

            String onPause = OnlineConfigAgent.getInstance().getConfigParams(activity, "umeng_system_onpause10");
            if ("on".equals(onPause)) {
                b.a().a(activity, b.b_2.REPORT_ON_FUTURE_RESUME);
            }

            onEvent(activity, EventKeys.ACTIVITY_PAUSE);
        }
    }

    /**
     * Page timing goes to MobclickAgent only, not to UMADplus or hiido; onPageEnd must be called
     * later with the same pageName.
     */
    public static void onPageStart(String pageName) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    /**
     * The same event id is sent to all three services with no parameters.
     */
    public static void onEvent(Context context, String eventId) {
        if (!DebugUtils.isDebuggable()) {
            MobclickAgent.onEvent(context, eventId);
            UMADplus.track(context, eventId);
            b.a().c(NO_UID, eventId);
        }
    }

    /**
     * Two maps are built because MobclickAgent takes Map<String, String> and UMADplus takes
     * Map<String, Object>; hiido receives the pair in its own ah container.
     */
    public static void onEventWithParam(Context context, String eventId, String key, String value) {
        if (!DebugUtils.isDebuggable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(key, value);
            MobclickAgent.onEvent(context, eventId, params);
            Map<String, Object> dplusParams = new HashMap<String, Object>();
            dplusParams.put(key, value);
            UMADplus.track(context, eventId, dplusParams);
            ah param = new ah();
            param.a(key, value);
            b.a().a(NO_UID, eventId, null, param);
        }
    }

    /**
     * If key1 equals key2, both Umeng maps keep only value2, because HashMap.put replaces the
     * earlier value.
     */
    public static void onEventWithTwoParams(Context context, String eventId, String key1, String value1, String key2, String value2) {
        if (!DebugUtils.isDebuggable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(key1, value1);
            params.put(key2, value2);
            MobclickAgent.onEvent(context, eventId, params);
            Map<String, Object> dplusParams = new HashMap<String, Object>();
            dplusParams.put(key1, value1);
            dplusParams.put(key2, value2);
            UMADplus.track(context, eventId, dplusParams);

            ah param = new ah();
            param.a(key1, value1);
            param.a(key2, value2);
            b.a().a(NO_UID, eventId, null, param);
        }
    }

    /**
     * Same three-way fan-out as the one- and two-pair versions; as there, a repeated key leaves
     * only the last value in the Umeng maps.
     */
    public static void onEventWithThreeParams(Context context, String eventId, String key1, String value1, String key2, String value2, String key3, String value3) {
        if (!DebugUtils.isDebuggable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(key1, value1);
            params.put(key2, value2);
            params.put(key3, value3);
            MobclickAgent.onEvent(context, eventId, params);
            Map<String, Object> dplusParams = new HashMap<String, Object>();
            dplusParams.put(key1, value1);
            dplusParams.put(key2, value2);
            dplusParams.put(key3, value3);
            UMADplus.track(context, eventId, dplusParams);

            ah param = new ah();
            param.a(key1, value1);
            param.a(key2, value2);
            param.a(key3, value3);
            b.a().a(NO_UID, eventId, null, param);
        }
    }

    /**
     * 上报异常/错误
     */
    public static void reportError(String tag, String errorMsg, String eventId, String keyId) {
        // Reports only to the two Umeng trackers, never to hiido, and uses AppContext.context
        // instead of a caller's context. For example, with version name 1.2, build number 34, tag
        // "Db" and message "closed", the value under keyId is "Db 1.2(R34): closed".
        if (!DebugUtils.isDebuggable()) {
            String version = AppContext.getVersionName() + "(R" + AppContext.getBuildNumber() + ")";
            Map<String, String> params = new HashMap<String, String>();
            params.put(keyId, tag + " " + version + ": " + errorMsg);
            MobclickAgent.onEvent(AppContext.context, eventId, params);
            Map<String, Object> dplusParams = new HashMap<String, Object>();
            dplusParams.put(keyId, tag + " " + version + ": " + errorMsg);
            UMADplus.track(AppContext.context, eventId, dplusParams);
        }
    }
}
