/*
 * On a failed word-info request, ends the word query with the same true flag used when cancelling.
 * It then shows the word info view with no data.
 */
package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 词信息错误监听器 */
class WordInfoErrorListener implements Response.ErrorListener {
	final PageActivity activity;

	WordInfoErrorListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
        activity.finishWordQuery(true);
        activity.wordInfoView.showWordInfo(null);
	}
}
