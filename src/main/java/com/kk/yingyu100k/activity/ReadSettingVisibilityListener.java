/*
 * Mirrors the read setting view's visibility onto its mask. The mask is made VISIBLE when the view
 * shows and GONE when it hides.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ReadSettingView;

/** 阅读设置可见性监听器 */
class ReadSettingVisibilityListener implements ReadSettingView.VisibilityListener {
	final PageActivity activity;

	ReadSettingVisibilityListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow() {
		activity.readSettingMask.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHide() {
		activity.readSettingMask.setVisibility(View.GONE);
	}
}
