/*
 * Runnable behind the low grades' "more" entry. It starts another PictureListActivity from the
 * adapter's activity, marks it as a "more" list and hands over this query string as its type.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;

/** 低年级"更多": opens the list of the low grades alone. */
class LowGradeMoreListener implements Runnable {
    final PictureListActivity.PictureListAdapter adapter;

    LowGradeMoreListener(PictureListActivity.PictureListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        PictureListActivity activity = adapter.getParentActivity();
        Intent intent = new Intent(activity, PictureListActivity.class);
        intent.putExtra(PictureListActivity.IS_MORE_EXTRA, "more");
        // The query string goes through unchanged; PictureListActivity decides how it is used.
        intent.putExtra(PictureListActivity.TYPE_EXTRA, "?grade=3");
        activity.startActivity(intent);
    }
}
