/*
 * Implements the hiido o interface for initAnalytics; its a() always returns 0L.
 */
package com.kk.yingyu100k.analytics;

import com.yy.hiidostatis.a.o;

final class ZeroDurationProvider implements o {
    @Override
    public long a() {
        return 0L;
    }
}
