package com.kk.yingyu100k.activity;

import android.text.TextUtils;

import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.view.ChooseGradeView;
import com.kk.yingyu100k.worker.DbQueryManager;

import java.util.ArrayList;

/**
 * A grade tapped: grades 1 to 6 load the grade's presses (result task 2); the middle-school English
 * and the Chinese entries offer the other apps.
 */
class GradeClickHandler implements ChooseGradeView.OnGradeClickListener {
    static final int GRADE_MIDDLE_YINGYU = 101;
    static final int GRADE_YUWEN = 102;

    final ChooseBookActivity activity;

    GradeClickHandler(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGradeClick(int grade) {
        if (grade == GRADE_MIDDLE_YINGYU) {
            activity.showDownloadMiddleDialog();
        } else if (grade == GRADE_YUWEN) {
            activity.showDownloadYuwenDialog();
        } else if (!activity.queryRunning) {
            activity.queryRunning = true;
            activity.currentGrade = grade;
            // Without a channel no shield answer will come, so nothing is hidden.
            if (activity.hiddenPressIds == null && TextUtils.isEmpty(AppInfoUtils.getChannel(activity))) {
                activity.hiddenPressIds = new ArrayList<Integer>();
            }
            DbQueryManager.getInstance().queryBookList(2, grade, activity);
        }
    }
}
