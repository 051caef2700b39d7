/*
 * Runs playback steps on the handler's thread, chosen by message code. Code 1 scrolls to
 * targetIndex, makes it current and plays from it. Code 2 reapplies the play mode and plays again
 * from currentIndex. Other codes are ignored.
 */
package com.kk.yingyu100k.activity;

import android.os.Handler;
import android.os.Message;

/** 页面Handler */
class PageHandler extends Handler {
	final PageActivity activity;

	PageHandler(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
            activity.scrollToIndex(activity.targetIndex);
            // currentIndex takes the target only after scrolling, so a later code-2 message plays
            // from the jumped-to position.
            activity.currentIndex = activity.targetIndex;
            activity.currentItem = activity.findItem(activity.targetIndex);
            activity.playFrom(activity.targetIndex);
			break;
		case 2:
            activity.audioPlayer.setPlayMode(activity.playMode);
            activity.currentItem = activity.findItem(activity.currentIndex);
            activity.playFrom(activity.currentIndex);
			break;
		default:
			break;
		}
	}
}
