/*
 * Holds one custom permission name, built from the package prefix and a MIPUSH_RECEIVE suffix.
 */
package com.kk.yingyu100k;

public final class Permissions {
    public static final class MipushPermissions {
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.kk.yingyu100k."
                + "permission.MIPUSH_RECEIVE";
    }
}
