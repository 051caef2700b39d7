/*
 * Stand-in for android.support.multidex.MultiDex (served only as an AAR): on Android 5+ the runtime loads
 * every dex itself, so install has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
