/*
 * Stand-in for the Umeng share SDK's UMImage: an image to share, here a drawable resource of the app.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String name;

    public UMImage(Context context, int resId) {
        this.name = context.getResources().getResourceEntryName(resId);
    }

    @Override
    public String toString() {
        return name;
    }
}
