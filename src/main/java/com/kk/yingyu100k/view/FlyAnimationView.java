package com.kk.yingyu100k.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The cover of the item the user is about to download flies, shrinking and fading, from the middle
 * of the screen to its top right corner (towards the downloads). The finish listener runs when the
 * flight ends; it may be set after start().
 */
public class FlyAnimationView extends ImageView {
    private static final long DURATION = 600;

    private Runnable finishListener;

    /** context: the activity the cover flies over */
    public FlyAnimationView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setOnFinishListener(Runnable listener) {
        finishListener = listener;
    }

    /**
     * @param item the item whose cover flies (the picture book or video being downloaded)
     * @param cover its cover image
     */
    public void start(Object item, Bitmap cover) {
        setImageBitmap(cover);
        ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        root.addView(this, params);
        setTranslationX((width - size) / 2f);
        setTranslationY((height - size) / 2f);
        animate().translationX(width - size).translationY(-size / 4f).scaleX(0.2f).scaleY(0.2f)
                .alpha(0.3f).setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(FlyAnimationView.this);
                        }
                        finish();
                    }
                });
    }

    private void finish() {
        if (finishListener != null) {
            finishListener.run();
        }
    }
}
