/*
 * Receives one page's word lookup result and fills that page's WordDetailView with it. The adapter
 * and the view are both fixed when the callback is built.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.data.dict.detail.WordDetailData;
import com.kk.yingyu100k.view.WordDetailView;
import com.kk.yingyu100k.worker.BackgroundWorker;

/**
 * A page's word looked up: its detail goes into the page's view.
 */
class WordLoadCallback implements BackgroundWorker.ResultCallback {
    final BookWordDetailSlideActivity.WordPagerAdapter adapter;
    final WordDetailView view;

    WordLoadCallback(BookWordDetailSlideActivity.WordPagerAdapter adapter, WordDetailView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onResult(int requestType, Object result) {
        // WordQueryManager posts null for a word found nowhere, and that null is passed to the
        // view unchanged.
        view.setViewsVaule((WordDetailData) result);
    }
}
