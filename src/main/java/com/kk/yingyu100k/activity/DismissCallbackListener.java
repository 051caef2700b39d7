/*
 * When the guide view is dismissed, stores the show-tips setting as false in the application's
 * settings.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.GuideView;

class DismissCallbackListener implements GuideView.DismissListener {
	final PageActivity activity;

	DismissCallbackListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		SettingsStore.setShowTips(activity.getApplicationContext(), false);
	}
}
