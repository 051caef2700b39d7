/*
 * Stand-in for the maker's common library (com.lib.common.utils.PackageUtils): a small working replacement
 * that reads an installed package's version code from the PackageManager.
 */
package com.lib.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /** The version code of the installed package, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
