package com.kk.yingyu100k.data.book;

import android.text.TextUtils;

/** Checks a resource name before it is used as a package folder, file name or request value. */
public class ResourceValidator {

    /** A resource name is letters, digits, '_' and '-' only. */
    public static boolean isValid(String resName) {
        return !TextUtils.isEmpty(resName) && resName.matches("[A-Za-z0-9_\\-]+");
    }
}
