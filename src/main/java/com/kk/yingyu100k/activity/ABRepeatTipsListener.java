/*
 * Forwards the A/B repeat tips view's cancel event to the page activity, which handles the tips
 * being closed.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.view.PageABReaptTipsView;

/** AB重复提示监听器 */
class ABRepeatTipsListener implements PageABReaptTipsView.OnCancelListener {
	final PageActivity activity;

	ABRepeatTipsListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.onAbRepeatTipsClosed();
	}
}
