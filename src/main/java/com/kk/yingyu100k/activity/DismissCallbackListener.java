package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.provider.AppSettings;
import com.kk.yingyu100k.view.GuideView;

class DismissCallbackListener implements GuideView.DismissListener {
	final PageActivity activity;

	DismissCallbackListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// Once the guide is dismissed, the tips flag is set to false.
		AppSettings.setShowTips(activity.getApplicationContext(), false);
	}
}
