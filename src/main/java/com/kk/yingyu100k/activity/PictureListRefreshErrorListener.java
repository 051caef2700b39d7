package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 绘本列表刷新错误监听器 */
class PictureListRefreshErrorListener implements Response.ErrorListener {
	final PictureListActivity activity;

	PictureListRefreshErrorListener(PictureListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
        // Mirrors the empty-response path: hide loading, clear the flag, finish.
        activity.hideLoading();
		// 结束加载
        activity.isLoadingHigh = false;
        // the page that did not arrive is the one the next load-more asks for
        activity.pageIndex = Math.max(1, activity.pageIndex - 1);
        activity.onLoadFinished();
	}
}
