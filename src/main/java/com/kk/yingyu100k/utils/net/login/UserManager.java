package com.kk.yingyu100k.utils.net.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the logged-in user in SharedPreferences and in memory, and tells the app of a login
 * ("param_login_success_getuserinfo") and a logout ("broadcast_logout") by local broadcast.
 */
public class UserManager {

    /** A user known only through a third-party grant (no own account name and token). */
    public static final String THIRD_LOGIN = "third";
    /** A user with an own account name or token. */
    public static final String NORMAL_LOGIN = "normal";

    private static final String PREFS_NAME = "user";

    private static UserManager instance;

    private final Context context;
    private UserInfo userInfo;

    private UserManager(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        if (prefs.getInt("uid", 0) > 0) {
            userInfo = read(prefs);
        }
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /** The logged-in user, or null. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void login(String type, int uid, String name, String nickName, String image, String token,
            String sex, String email, String level, String region, String thirdType, boolean b1,
            boolean newUser, String key, String regId) {
        SharedPreferences prefs = prefs();
        prefs.edit().clear().putString("type", type).putInt("uid", uid).putString("name", name)
                .putString("nickName", nickName).putString("image", image).putString("token", token)
                .putString("sex", sex).putString("email", email).putString("level", level)
                .putString("region", region).putString("thirdType", thirdType)
                .putString("key", key)
                .putString("regId", regId).commit();
        userInfo = read(prefs);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("param_login_success_getuserinfo"));
    }

    public void logout() {
        prefs().edit().clear().commit();
        userInfo = null;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_logout"));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The account name is the phone number for accounts made by phone. */
    private static UserInfo read(SharedPreferences prefs) {
        return new UserInfo(prefs.getString("nickName", ""), prefs.getString("image", ""),
                prefs.getString("name", ""));
    }
}
