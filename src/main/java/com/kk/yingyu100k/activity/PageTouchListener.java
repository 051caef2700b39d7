/*
 * Consumes a touch only when the activity has a touch interceptor and it returns true. With no
 * interceptor, the event passes through.
 */
package com.kk.yingyu100k.activity;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {
	final PageActivity activity;

	PageTouchListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return activity.touchInterceptor != null && activity.touchInterceptor.interceptTouch();
	}
}
