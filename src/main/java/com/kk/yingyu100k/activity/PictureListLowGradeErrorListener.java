package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 低年级绘本列表错误监听器 */
class PictureListLowGradeErrorListener implements Response.ErrorListener {
    final PictureListActivity activity;

    PictureListLowGradeErrorListener(PictureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideLoading();
        activity.isLoadingLowOrWhole = false;
        activity.onLoadFinished();
    }
}
