/*
 * When the first-time query-word tips close, shows the activity's control bar and title bar.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.PageQueryWordFirstTips;

/** 查词提示监听器 */
class QueryWordTipsListener implements PageQueryWordFirstTips.OnCloseListener {
	final PageActivity activity;

	QueryWordTipsListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClose() {
		activity.controlBar.setVisibility(View.VISIBLE);
		activity.titleBar.setVisibility(View.VISIBLE);
	}
}
