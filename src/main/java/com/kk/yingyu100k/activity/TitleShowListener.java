package com.kk.yingyu100k.activity;

import android.view.animation.Animation;

/** Once the title panel is in, it hides itself again after a while. */
class TitleShowListener implements Animation.AnimationListener {
    final PictureBookActivity activity;

    TitleShowListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.resetIdleTimer();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
