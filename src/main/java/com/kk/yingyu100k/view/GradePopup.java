/*
 * Builds a fresh popup list on each show call, drops it under the anchor, and reports the tapped
 * row as a query suffix. The row names and GRADES are parallel by position, so a tap maps straight
 * to its suffix. The popup is focusable and closes on an outside touch or on a choice. The
 * listener, if one is set, hears only about choices.
 */
package com.kk.yingyu100k.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.kk.yingyu100k.R;

/**
 * The grade chooser of the picture-book and video lists: a popup under the chooser with "all",
 * "low grades" and "high grades". The choice is reported as the list's grade suffix: "" (all),
 * "?grade=3" (low) or "?grade=6" (high).
 */
public class GradePopup {

    public interface OnChooseListener {
        void onChoose(String choose);
    }

    /**
     * Indexed by row position, in the same order as the names built in show.
     */
    private static final String[] GRADES = { "", "?grade=3", "?grade=6" };

    private final Activity activity;
    private OnChooseListener listener;

    public GradePopup(Activity activity) {
        this.activity = activity;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        View content = View.inflate(activity, R.layout.dialog_choose_grade, null);
        ListView list = (ListView) content.findViewById(R.id.choose_grade_lv);
        String[] names = { activity.getString(R.string.vedio_list_all),
                activity.getString(R.string.vedio_grade_low), activity.getString(R.string.vedio_grade_high) };
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        // At least 120dp wide, which is 360px at density 3, or as wide as the anchor when the
        // anchor is wider.
        int width = Math.max(anchor.getWidth(), (int) (120 * activity.getResources().getDisplayMetrics().density));
        final PopupWindow popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Older platform versions ignore outside touches on a popup that has no background. Colour
        // 0 is fully transparent, so the layout keeps its own look.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first, whether or not a listener is set.
                popup.dismiss();
                if (listener != null) {
                    listener.onChoose(GRADES[position]);
                }
            }
        });
        popup.showAsDropDown(anchor);
    }
}
