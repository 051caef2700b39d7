/*
 * Turns the list's pull-down and pull-up gestures into page requests on the activity's shared
 * pageIndex: refresh resets it to 1, load-more advances it, and both reload the list shown.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.view.MultiListView;

/** 绘本列表下拉刷新、上拉加载更多 */
class PictureListPullRefreshListener implements MultiListView.OnRefreshListener {
    final PictureListActivity activity;

    PictureListPullRefreshListener(PictureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.pageIndex = 1;
        activity.reloadCurrentList();
    }

    @Override
    public void onLoadMore() {
        activity.pageIndex++;
        activity.reloadCurrentList();
    }
}
