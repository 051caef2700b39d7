/*
 * Applies a grade picked in the picture-book list's grade popup. The chosen grade becomes current,
 * and all three page lists are emptied. Paging restarts at 1, then the footer, adapter, list and
 * title refresh.
 */
package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.view.GradePopup;

/** 绘本列表选择年级 */
class GradeMenuCallback implements GradePopup.OnChooseListener {
    final PictureListActivity activity;

    GradeMenuCallback(PictureListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoose(String grade) {
        activity.currentGrade = grade;
        activity.lowGradePages.clear();
        activity.highGradePages.clear();
        activity.wholePages.clear();
        activity.pageIndex = 1;
        activity.updateFooterState();
        activity.updateAdapter();
        activity.reloadCurrentList();
        activity.updateTitle();
    }
}
