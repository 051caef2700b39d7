package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.data.book.press.BookSeries;
import com.kk.yingyu100k.view.ChoosePressView;
import com.kk.yingyu100k.worker.DbQueryManager;

/**
 * A press tapped: loads its books of the chosen grade (result task 3). The "not listed" entry
 * opens the notice that asks for feedback.
 */
class PressClickHandler implements ChoosePressView.OnPressClickListener {
    final ChooseBookActivity activity;

    PressClickHandler(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPressClick(BookSeries press) {
        if (press == null) {
            activity.showNoticeDialog();
        } else if (!activity.queryRunning) {
            activity.queryRunning = true;
            activity.currentPress = press;
            DbQueryManager.getInstance().queryBookGroups(3, activity.currentGrade, String.valueOf(press.id), activity);
        }
    }
}
