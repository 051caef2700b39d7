package com.kk.yingyu100k.utils;

import android.app.Application;
import android.content.Context;

import com.kk.yingyu100k.AppConfig;
import com.kk.yingyu100k.DictApplication;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.net.login.UserInfo;
import com.kk.yingyu100k.utils.net.login.UserManager;

/**
 * Process-wide state filled while DictApplication starts: the application, its ApplicationLike
 * (which also forwards phone-state listeners to PhoneStateManager) and the storage root in use.
 */
public class AppContext {
    public static Application application;
    public static DictApplication dictApplication;
    /** The application; set by DebugUtils.initDebugFlag. */
    public static Context context;
    /** The application; set by DebugUtils.initDebugFlag. */
    public static Context appContext;
    /** Forwards register/unRegisterPhoneStateListener to PhoneStateManager; set by PhoneStateManager.getInstance. */
    public static DictApplication phoneStateManager;

    private static String storagePath;

    public static String getVersionName() {
        return AppConfig.VERSION_NAME;
    }

    public static int getBuildNumber() {
        return AppConfig.VERSION_CODE;
    }

    /** The version sent to the servers, e.g. "1.4.16". */
    public static String getAppVersion() {
        return AppConfig.VERSION_NAME;
    }

    /** The logged-in user, null when nobody is logged in (kept by UserManager). */
    public static UserInfo getUserInfo() {
        return UserManager.getInstance(application).getUserInfo();
    }

    /** In-memory twin of SettingsStore.setStoragePath, updated after the packages were moved. */
    public static void setStoragePath(String path) {
        storagePath = path;
    }

    /** The storage root in use; read from SettingsStore the first time. */
    public static String getStoragePath() {
        if (storagePath == null) {
            storagePath = SettingsStore.getStoragePath(application);
        }
        return storagePath;
    }
}
