/*
 * Stand-in for Tencent Tinker's TinkerApplication (the hot-fix host, not rebuilt here): it does only the
 * host's part, creating the ApplicationLike named in the constructor and forwarding attachBaseContext and
 * onCreate to it.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final boolean loadVerifyFlag;
    private DefaultApplicationLike applicationLike;

    /**
     * loaderClassName is ignored, so no patch is loaded, unlike Tinker, which runs that loader
     * first.
     */
    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
            boolean loadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.loadVerifyFlag = loadVerifyFlag;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long now = SystemClock.elapsedRealtime();
        try {
            // The delegate gets an empty Intent instead of the loader's patch result.
            applicationLike = (DefaultApplicationLike) Class.forName(delegateClassName, false, getClassLoader())
                    .getConstructor(Application.class, int.class, boolean.class, long.class, long.class, Intent.class)
                    .newInstance(this, tinkerFlags, loadVerifyFlag, now, System.currentTimeMillis(), new Intent());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + delegateClassName, e);
        }
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }
}
