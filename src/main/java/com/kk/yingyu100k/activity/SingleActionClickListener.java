package com.kk.yingyu100k.activity;

import android.view.View;

class SingleActionClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String text;

	SingleActionClickListener(PageActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		// Opens only the item given at construction.
		activity.openItem(text);
	}
}
