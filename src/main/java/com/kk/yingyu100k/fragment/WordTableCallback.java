/*
 * Receives the unit-id query result for StudyMainFragment's word card tap and decides the outcome.
 * A null or empty list shows a no-word-table toast. Otherwise the word table opens if the level
 * check passes, or a level toast is shown and logged. Each of these paths clears wordCardBusy, so
 * the word card can be tapped again.
 */
package com.kk.yingyu100k.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.BookWordActivity;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.utils.AppInfoUtils;

import java.util.List;

class WordTableCallback implements BackgroundWorker.ResultCallback {
    final StudyMainFragment fragment;

    WordTableCallback(StudyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int request, Object result) {
        List<?> unitIds = (List<?>) result;
        // Null and empty results are treated alike.
        if (unitIds != null && unitIds.size() > 0) {
            if (AppInfoUtils.isLevelReached(fragment.activity)) {
                fragment.startActivitySafely(new Intent(fragment.activity, BookWordActivity.class));
            } else {
                Toast.makeText(fragment.activity, R.string.press_level_toast_word_table, Toast.LENGTH_SHORT).show();
                AnalyticsHelper.onEventWithParam(fragment.activity, "PRESS_LEVEL", "level_key", "level_mian_word");
            }
            fragment.wordCardBusy = false;
        } else {
            Toast.makeText(fragment.activity, R.string.main_not_word_table_toast_text, Toast.LENGTH_SHORT).show();
            fragment.wordCardBusy = false;
        }
    }
}
