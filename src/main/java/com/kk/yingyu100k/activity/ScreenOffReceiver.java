/*
 * On a screen-off or close-system-dialogs broadcast, logs a background-play analytics event. The
 * event is logged only when the page activity is not the top activity and audio is playing. It
 * changes no playback state.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.DeviceUtils;

/** 屏幕关闭接收器 */
class ScreenOffReceiver extends BroadcastReceiver {
	final PageActivity activity;

	ScreenOffReceiver(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// action is used directly, so every delivered intent must carry an action.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
				|| action.equals(Intent.ACTION_SCREEN_OFF)) {
			// The top activity is matched by this activity's class name, so the event is logged
			// only when another activity is in front.
			if (!DeviceUtils.isTopActivity(
                    activity.getApplicationContext(), activity.getClass().getName())) {
				if (activity.isPlaying()) {
					AnalyticsHelper.onEvent(activity.getApplicationContext(), 
											 "page_background_play");
				}
			}
		}
	}
}
