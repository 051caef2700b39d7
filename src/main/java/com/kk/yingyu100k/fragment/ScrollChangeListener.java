/*
 * Keeps StudyMainFragment's search line pinned. On each scroll it shows the copy in
 * hiddenContainer above the content once the scroll position passes scrollOffset, and shows the
 * original line again otherwise.
 */
package com.kk.yingyu100k.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final StudyMainFragment fragment;

    ScrollChangeListener(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        // A zero or negative offset snaps the scroll view back to the top.
        if (fragment.scrollOffset < 0 || fragment.scrollOffset == 0) {
            fragment.scrollView.scrollTo(0, 0);
        }

        // Measured lazily from the two lines' on-screen tops; once non-zero it is not measured
        // again.
        if (fragment.scrollOffset == 0) {
            Rect rect = new Rect();
            fragment.searchLine.getGlobalVisibleRect(rect);

            Rect hiddenRect = new Rect();
            fragment.hiddenSearchLine.getGlobalVisibleRect(hiddenRect);
            fragment.scrollOffset = rect.top - hiddenRect.top;
        }

        // pin the search line once it has scrolled out of view
        if (fragment.scrollView.getScrollY() > fragment.scrollOffset) {
            fragment.hiddenContainer.setVisibility(View.VISIBLE);
            fragment.hiddenContainer.bringToFront();
            fragment.searchLine.setVisibility(View.INVISIBLE);
        } else {
            fragment.hiddenContainer.setVisibility(View.INVISIBLE);
            fragment.searchLine.setVisibility(View.VISIBLE);
        }
    }
}
