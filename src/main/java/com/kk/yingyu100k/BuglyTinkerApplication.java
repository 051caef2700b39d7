/*
 * Application entry class: TinkerApplication loads through TinkerLoader and hands lifecycle calls
 * to DictApplication.
 */
package com.kk.yingyu100k;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BuglyTinkerApplication extends TinkerApplication{
    public BuglyTinkerApplication() {
        super(7, "com.kk.yingyu100k.DictApplication", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
