package com.kk.yingyu100k.activity;

import android.view.View;
import android.view.animation.Animation;

/** Once the title panel is out, it is gone, and it may be hidden again later. */
class TitleHideListener implements Animation.AnimationListener {
    final PictureBookActivity activity;

    TitleHideListener(PictureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.headerLine.setVisibility(View.GONE);
        activity.hiding = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
