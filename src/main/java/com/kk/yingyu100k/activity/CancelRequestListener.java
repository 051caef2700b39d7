/*
 * Cancelling the word-query dialog cancels the pending word request, if one exists, and then ends
 * the query. The null check covers a cancel made before any request was created.
 */
package com.kk.yingyu100k.activity;

import android.content.DialogInterface;

/** 取消请求监听器 */
class CancelRequestListener implements DialogInterface.OnCancelListener {
	final PageActivity activity;

	CancelRequestListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
        if (activity.wordRequest != null) {
            activity.wordRequest.cancel();
        }
        activity.finishWordQuery(true);
	}
}
