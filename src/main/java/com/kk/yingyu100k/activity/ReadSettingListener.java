/*
 * Applies results from the read setting view. The anchor toggle shows or hides anchors and logs an
 * event. Saving commits the interval, read count and speed to the activity, applies and persists
 * them, shows a toast, hides the view and logs each value. Cancelling reapplies the committed
 * values and hides the view.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.view.ReadSettingView;

/** 阅读设置监听器 */
class ReadSettingListener implements ReadSettingView.OnSettingListener {
	final PageActivity activity;

	ReadSettingListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnchorToggle(boolean showAnchors) {
		activity.showAnchors(showAnchors);
		AnalyticsHelper.onEvent(activity.getApplicationContext(), 
										  "page_anchor_show_button_click");
	}

	@Override
	public void onSettingSaved(int interval, int readCount, float speed, boolean save) {
        // These fields hold the committed settings that onSettingCancelled reapplies, so they are
        // set before anything is applied.
        activity.readInterval = interval;
        activity.readCount = readCount;
        activity.readSpeed = speed;
		activity.applyReadSetting(activity.readInterval, readCount, speed);
		SettingsStore.saveReadSetting(activity.getApplicationContext(), 
                interval, readCount, activity.readSpeed);
		
		// 提示设置成功
		DeviceUtils.showToast(activity.getApplicationContext(),
                R.string.page_set_read_interval_success);
        activity.readSettingView.hide();

        // Three events share one name, each carrying one setting as a string; for example, speed
        // 1.5f is sent as "1.5".
        AnalyticsHelper.onEventWithParam(activity.getApplicationContext(),
				"page_read_setting", "page_read_setting_interval_key", String.valueOf(interval));
        AnalyticsHelper.onEventWithParam(activity.getApplicationContext(), 
				"page_read_setting", "page_read_setting_read_count_key", String.valueOf(readCount));
        AnalyticsHelper.onEventWithParam(activity.getApplicationContext(), 
				"page_read_setting", "page_read_setting_speed_key", String.valueOf(speed));
	}

	@Override
	public void onSettingCancelled() {
		// Reapplies the fields from the last save rather than any values still held by the view.
		activity.applyReadSetting(activity.readInterval, activity.readCount, activity.readSpeed);
        activity.readSettingView.hide();
	}
}
