package com.kk.yingyu100k.activity;

import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.view.ChooseBookView;

/**
 * A book tapped: it becomes the current book, then the screen named by "from" opens, unless the
 * book's press needs a level the app has not reached: then the previous book stays current.
 */
class BookClickHandler implements ChooseBookView.OnBookClickListener {
    final ChooseBookActivity activity;

    BookClickHandler(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(ChooseBookView.BookItem item) {
        int previous = SettingsStore.getBookId(activity);
        SettingsStore.setBookId(activity, item.book.id);
        if (AppInfoUtils.isLevelReached(activity)) {
            activity.openNextActivity();
        } else {
            SettingsStore.setBookId(activity, previous);
            Toast.makeText(activity, R.string.press_level_toast_word_table, Toast.LENGTH_SHORT).show();
            AnalyticsHelper.onEventWithParam(activity, "PRESS_LEVEL", "level_key", "press_level_choose_book");
        }
        activity.finish();
    }
}
