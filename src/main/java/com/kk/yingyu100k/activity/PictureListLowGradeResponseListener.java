/*
 * Handles the reply to the low-grade picture list request: clears the low-grade pages when page 1
 * was asked for, passes the new items through the activity's trimming and row-filling helpers,
 * then refreshes the adapter, ending the load whether or not data came back.
 */
package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.kk.yingyu100k.utils.net.PictureListRequest;

import java.util.List;

/** 低年级绘本列表响应监听器 */
class PictureListLowGradeResponseListener implements Response.Listener {
    final PictureListActivity activity;

    PictureListLowGradeResponseListener(PictureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        handleData((PictureListRequest.PictureData) response);
    }

    public void handleData(PictureListRequest.PictureData response) {
        // Same flow as the whole-list listener, but for lowGradePages.
        activity.hideLoading();
        activity.isLoadingLowOrWhole = false;
        if (response != null && response.data != null && response.data.list != null) {
            // Page 1 means a fresh load, as set by pull-down refresh, so old rows are dropped;
            // later pages append to them.
            if (activity.pageIndex == 1) {
                activity.lowGradePages.clear();
            }
            List<PictureListRequest.PictureData.PictureInfo> list = response.data.list;
            activity.limitPreviewItems(list);
            activity.fillRows(activity.lowGradePages, list, false);
            activity.updateAdapter();
        }
        activity.onLoadFinished();
    }
}
