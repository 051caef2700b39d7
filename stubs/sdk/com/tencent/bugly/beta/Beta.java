/*
 * Stand-in for Tencent Bugly's Beta (upgrade and Tinker patch service, not rebuilt here): installing Tinker
 * support has nothing to do without a patch server.
 */
package com.tencent.bugly.beta;

public class Beta {
    public static void installTinker(Object applicationLike) {
    }
}
