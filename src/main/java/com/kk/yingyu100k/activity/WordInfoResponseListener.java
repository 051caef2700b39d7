/*
 * Shows the first entry of a word-info response in the word info view. A missing or empty list
 * shows null instead. The result is dropped entirely if the query was cancelled first.
 */
package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.kk.yingyu100k.utils.net.PageLongClickedResp;

/** 词信息响应监听器 */
class WordInfoResponseListener implements Response.Listener {
	final PageActivity activity;

	WordInfoResponseListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object response) {
		deliverResult((PageLongClickedResp) response);
	}

	public void deliverResult(PageLongClickedResp wordInfo) {
		// The cancel flag is checked before touching the view, so a response that arrives after
		// cancellation changes nothing.
		if (!activity.wordQueryCanceled) {
			// 取到词信息
			if (wordInfo != null && wordInfo.data != null
				   && wordInfo.data.list != null && wordInfo.data.list.size() > 0) {
                activity.wordInfoView.showWordInfo(wordInfo.data.list.get(0));
			} else {
                activity.wordInfoView.showWordInfo(null);
			}
		}
	}
}
