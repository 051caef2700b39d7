/*
 * Keeps PageActivity's page state in step with the ViewPager. Every selection resets the A/B step
 * and, outside A/B repeat mode, hides the A/B controls. Unless ignorePageSelect is set, it also
 * updates the page index, chapter and cached items, resets A/B repeat outside that mode, and
 * refreshes the page. Any scroll callback clears ignorePageSelect, so a selection is skipped only
 * if no scroll callback came between setting the flag and the selection.
 */
package com.kk.yingyu100k.activity;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.kk.yingyu100k.core.model.book.BookChapter;
import com.kk.yingyu100k.player.AudioPlayer;

/** 页面切换监听器 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	final PageActivity activity;

	PageChangeListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int index) {
        // The A/B step is reset on every selection, even an ignored one.
        activity.abStep = -1;
		if (activity.playMode != AudioPlayer.PlayMode.AB_REPEAT) {
            activity.hideAbControls();
		}

		if (!activity.ignorePageSelect) {
            activity.sentenceIndex = 0;
            activity.currentPage = index;

            // chapterList positions must match pager positions. currentChapter is read below for
            // the cache lookup.
            activity.currentChapter = (BookChapter) activity.chapterList.get(index);
			// 拿出此页对应的缓存数据
            if (activity.chapterCache.size() > 0) {
                // The cache is looked up by chapter id. When the cache is empty, currentItems
                // keeps its previous value.
                activity.currentItems = (SparseArray) activity.chapterCache.get(activity.currentChapter.id);
			}
			
			if (activity.playMode != AudioPlayer.PlayMode.AB_REPEAT) {
                activity.resetAbRepeat();
			}
            activity.refreshPage();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.ignorePageSelect = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
        activity.onPagerScrollStateChanged(state);
	}
}
