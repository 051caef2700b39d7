/*
 * Handles a high-grade picture list response. On page 1 it clears highGradePages, then trims and
 * appends the new rows and refreshes the adapter. A null or empty response skips the data steps.
 * Both paths clear isLoadingHigh and call onLoadFinished, so loading ends either way.
 */
package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.kk.yingyu100k.utils.net.PictureListRequest;

import java.util.List;

/** 绘本列表刷新监听器 */
class PictureListRefreshListener implements Response.Listener {
	final PictureListActivity activity;

	PictureListRefreshListener(PictureListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		// The cast assumes the request delivers PictureListRequest.PictureData.
		handleData((PictureListRequest.PictureData) response);
	}

	public void handleData(PictureListRequest.PictureData response) {
        activity.hideLoading();
		// 数据有数据，且不为空，执行添加操作
		if (response != null && response.data != null
                && response.data.list != null) {
			// 加载第一页时，清楚缓存数据
			if (activity.pageIndex == 1) {
                activity.highGradePages.clear();
			}
            activity.isLoadingHigh = false;
			List<PictureListRequest.PictureData.PictureInfo> list = response.data.list;
            // The list is trimmed before filling, so only the limited list becomes rows.
            activity.limitPreviewItems(list);
            activity.fillRows(activity.highGradePages, list, false);
            activity.updateAdapter();
            activity.onLoadFinished();
		} else {
			// 数据为空，结束加载
            activity.isLoadingHigh = false;
            activity.onLoadFinished();
		}
	}
}
