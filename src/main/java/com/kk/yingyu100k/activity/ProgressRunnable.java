/*
 * Idle timer that runs in 50 ms steps. Once idleCounter exceeds 3000 it hides the title panel;
 * otherwise it adds 50 and reposts activity.idleRunnable.
 */
package com.kk.yingyu100k.activity;

class ProgressRunnable implements Runnable {
	final PictureBookActivity activity;

	ProgressRunnable(PictureBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// From 0, the counter reaches 3050 after 61 steps, so the panel hides on the 62nd run.
		if (activity.idleCounter > 3000) {
            activity.hideTitlePanel();
		} else {
            activity.idleCounter += 50;
            activity.handler.postDelayed(activity.idleRunnable, 50);
		}
	}
}
