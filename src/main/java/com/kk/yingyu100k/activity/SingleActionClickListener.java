/*
 * Click handler bound to one book resource name. Each click opens that book through the page
 * activity and starts no audio download.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

class SingleActionClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String resName;

	SingleActionClickListener(PageActivity activity, String resName) {
		this.activity = activity;
		this.resName = resName;
	}

	@Override
	public void onClick(View v) {
		// Opens only the book given at construction.
		activity.openBook(resName);
	}
}
