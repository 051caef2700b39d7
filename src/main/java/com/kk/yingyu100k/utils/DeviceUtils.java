/*
 * Reads the theme choice from SettingsStore, wraps resource lookups and toasts, tells whether an
 * activity class is on top and turns a drawable into PNG bytes. The class keeps no state of its
 * own.
 */
package com.kk.yingyu100k.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.kk.yingyu100k.provider.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Theme choice and small UI helpers. */
public class DeviceUtils {

    /** True in boy mode (display mode 1), false in girl mode (2). */
    public static boolean isBoyMode(Context context) {
        // Any other stored mode, including an unknown one, counts as girl mode.
        return SettingsStore.getDisplayMode(context) == SettingsStore.DISPLAY_MODE_BOY;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /** Whether the top activity of the app's foreground task is the named class. */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for; on newer Android versions this call reports only
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // Compares the full class name, so callers must pass a value like getName(), not the
        // simple name.
        return top != null && className.equals(top.getClassName());
    }

    /** The drawable as PNG bytes (drawn into a bitmap when it is not a BitmapDrawable); null for none. */
    public static byte[] encodeDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
            // so each side is clamped to 1. A ColorDrawable therefore gives a 1x1 bitmap.
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
