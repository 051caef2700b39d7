package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 绘本列表错误监听器 */
class PictureListErrorListener implements Response.ErrorListener {
	final PictureListActivity activity;

	PictureListErrorListener(PictureListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
        // Mirrors the empty-response path: hide loading, clear the flag, finish.
        activity.hideLoading();
		// 结束加载
        activity.isLoadingLowOrWhole = false;
        // the page that did not arrive is the one the next load-more asks for
        activity.pageIndex = Math.max(1, activity.pageIndex - 1);
        activity.onLoadFinished();
	}
}
