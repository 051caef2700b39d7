/*
 * Counts load completions on the activity's shared loadedCount and attaches the chapter adapter,
 * then notifies the activity, once the count reaches the target.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.loader.PageLoader;

/** 适配器加载计数器 */
class AdapterLoadCounter implements PageLoader.LoadListener {
	final PageActivity activity;
	final int targetCount;

	AdapterLoadCounter(PageActivity activity, int targetCount) {
		this.activity = activity;
		this.targetCount = targetCount;
	}

	@Override
	public void onLoaded() {
		activity.loadedCount++;
		// The test is equality, not >=, so it fires on one call only: with targetCount 3 it fires
		// on the third call, and a fourth call passes it by.
		if (activity.loadedCount == targetCount) {
			activity.pageViewPager.setAdapter(activity.chapterAdapter);
			activity.onPagesLoaded();
		}
	}

	@Override
	public void onLoaded(String dirPath) {
		// 不需要处理
	}
}
