package com.kk.yingyu100k.activity;

import android.support.v4.view.ViewPager;

/** 绘本页面切换监听器 */
class PictureBookPageChangeListener implements ViewPager.OnPageChangeListener {
	final PictureBookActivity activity;

	PictureBookPageChangeListener(PictureBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int index) {
        // Scroll offsets are ignored; only the selected index starts that page's audio.
        activity.playPage(index);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {
        activity.onScrollState(state);
	}
}
