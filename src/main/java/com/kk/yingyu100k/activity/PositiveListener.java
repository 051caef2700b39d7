package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/**
 * Yes to moving to the next or previous unit: the slider opens again on that unit, at its last
 * word when going back (openAtEnd).
 */
class PositiveListener implements View.OnClickListener {
    final BookWordDetailSlideActivity activity;
    final ConfirmDialog dialog;
    final int unitId;
    final boolean openAtEnd;

    PositiveListener(BookWordDetailSlideActivity activity, ConfirmDialog dialog, int unitId, boolean openAtEnd) {
        this.activity = activity;
        this.dialog = dialog;
        this.unitId = unitId;
        this.openAtEnd = openAtEnd;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, BookWordDetailSlideActivity.class);
        intent.putExtra(BookWordDetailSlideActivity.EXTRA_UNIT_ID, unitId);
        intent.putExtra(BookWordDetailSlideActivity.EXTRA_IS_END, openAtEnd);
        activity.startActivity(intent);
        activity.finish();
    }
}
