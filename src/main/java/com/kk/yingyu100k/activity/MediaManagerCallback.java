/*
 * Calls the media manager activity's onMediaReady only when the result succeeds. A failed result
 * is dropped with no action.
 */
package com.kk.yingyu100k.activity;

class MediaManagerCallback implements BaseMeadiaManagerActivity.MediaCallback {
	final BaseMeadiaManagerActivity activity;

	MediaManagerCallback(BaseMeadiaManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean success) {
		if (success) {
			activity.onMediaReady();
		}
	}
}
