package com.kk.yingyu100k.activity;

import android.util.SparseArray;

import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.core.model.book.BookChapter;

/** 缓存页面回调 */
class CachedPagesCallback implements BackgroundWorker.ResultCallback {
	final PageActivity.ChapterPagerAdapter owner;
	final BookChapter chapter;
	final int index;

	CachedPagesCallback(PageActivity.ChapterPagerAdapter owner, BookChapter chapter, int index) {
		this.owner = owner;
		this.chapter = chapter;
		this.index = index;
	}

	@Override
	public void onResult(int requestType, Object data) {
		// The result is cached under this chapter's id even when the user has moved on.
		owner.activity.chapterCache.put(chapter.id, (SparseArray) data);
		// currentItems is refreshed only if this page is still current, reading the current chapter's
		// id.
		if(index == owner.activity.currentPage){
			owner.activity.currentItems = (SparseArray) owner.activity.chapterCache.get(owner.activity.currentChapter.id);
		}
	}
}
