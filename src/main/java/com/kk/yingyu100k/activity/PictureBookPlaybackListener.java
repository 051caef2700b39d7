/*
 * Follows picture book playback progress. Each update shows the replay button, and reaching the
 * end shows the pause ad. For a valid sentence index, it writes that sentence's translation onto
 * its page and turns the pager forward if needed.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.player.AudioPlayer;

class PictureBookPlaybackListener implements AudioPlayer.PlayerCallback {
	final PictureBookActivity activity;

	PictureBookPlaybackListener(PictureBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPlayModeChanged(AudioPlayer.PlayMode mode) {}

	@Override
	public void onStateChanged(AudioPlayer.PlayState state) {}

	@Override
	public void onProgress(int total, int position, int index) {
        activity.replayButton.setVisibility(View.VISIBLE);
		// The end is detected only when position equals total exactly. The ad container is made
		// visible before the ad is shown.
		if (total == position) {
            activity.adContainer.setVisibility(View.VISIBLE);
            activity.pauseAd.show();
		}
		
		// A negative index skips both the caption and paging.
		if (index >= 0) {
			int currentItem = activity.pager.getCurrentItem();
			// A sentence on a page behind the visible one only gets its caption; the pager is
			// never turned backwards.
			int page = activity.pageItems.get(index).pageNumber;
			String translation = activity.pageItems.get(index).sentenceData.translation;
            activity.pageAdapter.setSentenceAt(page, translation);
			
			// Playback moving past the visible page turns the pager to that page.
			if (page > currentItem) {
                activity.pager.setCurrentItem(page);
			}
		}
	}
}
