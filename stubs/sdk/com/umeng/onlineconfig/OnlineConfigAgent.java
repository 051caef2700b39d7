/*
 * Stand-in for Umeng's online parameters (com.umeng.onlineconfig.OnlineConfigAgent; the config server is not
 * rebuilt here). The real SDK caches the parameters it fetched in SharedPreferences and getConfigParams reads
 * that cache; here the cache is the only source, so a run or a test sets a parameter by writing it there:
 * getSharedPreferences(OnlineConfigAgent.PREFS_PREFIX + packageName, MODE_PRIVATE), key = parameter name.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    public static final String PREFS_PREFIX = "onlineconfig_agent_online_setting_";

    private static OnlineConfigAgent instance;

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /** The cached value of the parameter, or null when none was ever received. */
    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_PREFIX + context.getPackageName(), Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
