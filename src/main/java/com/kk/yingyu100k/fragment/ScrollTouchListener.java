/*
 * Touch listener for the study scroll view that consumes nothing, leaving every touch to the
 * scroll view.
 */
package com.kk.yingyu100k.fragment;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final StudyMainFragment fragment;

    ScrollTouchListener(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
