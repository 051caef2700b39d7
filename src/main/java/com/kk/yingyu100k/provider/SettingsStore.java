/*
 * Reads and writes the app's settings in the private SharedPreferences file "settings", with each
 * key defined once here and static getters and setters for the values. Every access goes through
 * prefs(), which uses the application context, and writes end in apply(), so a new value is
 * visible in memory at once and is written to disk in the background. Each getter supplies its own
 * default for a key that has never been written, and saveReadSetting writes the three read
 * settings in one edit.
 */
package com.kk.yingyu100k.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The app's settings, kept in one SharedPreferences file. Every screen reads and writes them through
 * these statics, so one value has one key.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "settings";

    private static final String KEY_PUSH = "push";
    private static final String KEY_PUSH_SOUND = "push_sound";
    private static final String KEY_PUSH_VIBRATE = "push_vibrate";
    private static final String KEY_DISPLAY_MODE = "display_mode";
    private static final String KEY_STORAGE_PATH = "storage_path";
    private static final String KEY_BOOK_ID = "book_id";
    private static final String KEY_FIRST_CAMERA_CLICK = "first_camera_click";
    private static final String KEY_TRACKING_MODE = "tracking_mode";
    private static final String KEY_SHOW_TRANSLATION = "show_translation";
    private static final String KEY_FIRST_STEP_TIP = "first_step_tip";
    private static final String KEY_STEP_GUIDE = "step_guide";
    private static final String KEY_SHOW_TIPS = "show_tips";
    private static final String KEY_PROMPT_TIME = "prompt_time";
    private static final String KEY_REJECT_TIME = "reject_time";
    private static final String KEY_READ_INTERVAL = "read_interval";
    private static final String KEY_READ_COUNT = "read_count";
    private static final String KEY_READ_SPEED = "read_speed";
    private static final String KEY_SELECTED_GRADE = "selected_grade";
    private static final String KEY_MOBILE_DOWNLOAD = "mobile_download";

    /**
     * Also the value getDisplayMode returns when no mode has been saved.
     */
    public static final int DISPLAY_MODE_BOY = 1;

    private static SharedPreferences prefs(Context context) {
        // getApplicationContext lets any caller's Context reach the same file; MODE_PRIVATE keeps
        // the file to this app.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply() returns nothing and writes to disk asynchronously, so a failed disk write is not
        // reported here, while a read right after it already sees the new value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean isPushEnabled(Context context) {
        // Defaults to true; push, and its sound and vibrate settings below, count as on until
        // false is stored.
        return prefs(context).getBoolean(KEY_PUSH, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_PUSH, enabled);
    }

    public static boolean isPushSoundEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_SOUND, true);
    }

    public static void setPushSoundEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_PUSH_SOUND, enabled);
    }

    public static boolean isPushVibrateEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_VIBRATE, true);
    }

    public static void setPushVibrateEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_PUSH_VIBRATE, enabled);
    }

    /** 1 = boy, 2 = girl; boy until one is chosen. */
    public static int getDisplayMode(Context context) {
        // Returns DISPLAY_MODE_BOY (1) when nothing has been saved; any other stored value is
        // returned as it is, unchecked.
        return prefs(context).getInt(KEY_DISPLAY_MODE, DISPLAY_MODE_BOY);
    }

    public static void setDisplayMode(Context context, int mode) {
        putInt(context, KEY_DISPLAY_MODE, mode);
    }

    /** The storage root the packages live under (in its kkyingyu100k/ folder); the external storage by default. */
    public static String getStoragePath(Context context) {
        // The default is worked out on each call from the external storage directory and is never
        // stored, so it follows that directory until a path is saved.
        return prefs(context).getString(KEY_STORAGE_PATH,
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void setStoragePath(Context context, String path) {
        // In SharedPreferences, putString with a null value removes the key, so the next
        // getStoragePath falls back to external storage.
        prefs(context).edit().putString(KEY_STORAGE_PATH, path).apply();
    }

    /** The chosen book; <= 0 means none chosen yet. */
    public static int getBookId(Context context) {
        // 0 when nothing has been saved, which the rule above reads as no book chosen.
        return prefs(context).getInt(KEY_BOOK_ID, 0);
    }

    public static void setBookId(Context context, int bookId) {
        putInt(context, KEY_BOOK_ID, bookId);
    }

    public static boolean isFirstCameraClick(Context context) {
        // True until setFirstCameraClick(false) is stored.
        return prefs(context).getBoolean(KEY_FIRST_CAMERA_CLICK, true);
    }

    public static void setFirstCameraClick(Context context, boolean first) {
        putBoolean(context, KEY_FIRST_CAMERA_CLICK, first);
    }

    /** > 0 means on. */
    public static int getTrackingMode(Context context) {
        // 0 when nothing has been saved, so the mode is off by default.
        return prefs(context).getInt(KEY_TRACKING_MODE, 0);
    }

    /** The minutes until the rest reminder: 0, 20, 30 or 45. */
    public static void setTrackingMode(Context context, int mode) {
        putInt(context, KEY_TRACKING_MODE, mode);
    }

    public static boolean isShowTranslation(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_TRANSLATION, true);
    }

    public static void setShowTranslation(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_TRANSLATION, show);
    }

    public static boolean isFirstStepTipEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_STEP_TIP, true);
    }

    public static void setFirstStepTipEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_FIRST_STEP_TIP, enabled);
    }

    public static boolean isStepGuideEnabled(Context context) {
        return prefs(context).getBoolean(KEY_STEP_GUIDE, true);
    }

    public static void setStepGuideEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_STEP_GUIDE, enabled);
    }

    public static boolean isShowTips(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_TIPS, true);
    }

    public static long getPromptTime(Context context) {
        // 0 until setPromptTime stores a value; getRejectTime below works the same way with
        // setRejectTime.
        return prefs(context).getLong(KEY_PROMPT_TIME, 0L);
    }

    public static long getRejectTime(Context context) {
        return prefs(context).getLong(KEY_REJECT_TIME, 0L);
    }

    /** The page reader's read setting: seconds between two readings, 2 until one is saved. */
    public static int getReadInterval(Context context) {
        return prefs(context).getInt(KEY_READ_INTERVAL, 2);
    }

    /** How often each sentence is read, once until one is saved. */
    public static int getReadCount(Context context) {
        return prefs(context).getInt(KEY_READ_COUNT, 1);
    }

    /** The reading speed, 1.0 (normal) until one is saved. */
    public static float getReadSpeed(Context context) {
        // Must be read as a float because saveReadSetting stores it with putFloat;
        // SharedPreferences throws ClassCastException when a key is read as another type.
        return prefs(context).getFloat(KEY_READ_SPEED, 1.0F);
    }

    public static void setShowTips(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_TIPS, show);
    }

    public static void setPromptTime(Context context, long timeMillis) {
        putLong(context, KEY_PROMPT_TIME, timeMillis);
    }

    public static void setRejectTime(Context context, long timeMillis) {
        putLong(context, KEY_REJECT_TIME, timeMillis);
    }

    public static void saveReadSetting(Context context, int interval, int readCount, float speed) {
        // All three puts go through one editor and one apply(), so they reach memory together and
        // a reader never sees a new interval with an old count or speed.
        prefs(context).edit().putInt(KEY_READ_INTERVAL, interval).putInt(KEY_READ_COUNT, readCount)
                .putFloat(KEY_READ_SPEED, speed).apply();
    }

    /** 0 means no grade chosen. */
    public static int getSelectedGrade(Context context) {
        // 0 when nothing has been saved.
        return prefs(context).getInt(KEY_SELECTED_GRADE, 0);
    }

    public static boolean isMobileDownloadAllowed(Context context) {
        // false when the key has never been written.
        return prefs(context).getBoolean(KEY_MOBILE_DOWNLOAD, false);
    }
}
