/*
 * Lists the grade choices as text rows and turns a tapped row into its grade number for the
 * listener. The row position indexes both GRADE_TEXTS, whose string resources the adapter shows,
 * and GRADES, whose value is passed on. The two arrays must therefore stay the same length and in
 * the same order.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;

import java.util.Arrays;

/**
 * The first step of choosing a textbook: grades 1 to 6, then the middle-school English (101) and
 * the Chinese (102) entries.
 */
public class ChooseGradeView extends FrameLayout implements AdapterView.OnItemClickListener {
    /**
     * Parallel to GRADE_TEXTS by index, so the row at position 6 reports 101 and the row at
     * position 7 reports 102.
     */
    private static final int[] GRADES = { 1, 2, 3, 4, 5, 6, 101, 102 };
    private static final Integer[] GRADE_TEXTS = { R.string.grade_1, R.string.grade_2, R.string.grade_3, R.string.grade_4,
            R.string.grade_5, R.string.grade_6, R.string.grade_101, R.string.grade_102 };

    public interface OnGradeClickListener {
        void onGradeClick(int grade);
    }

    private OnGradeClickListener listener;

    public ChooseGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_choose_grade, this);
        ListView list = (ListView) findViewById(R.id.choose_grade_lv);
        // Each item is a string resource id, and setText(int) resolves it to the row's text.
        ItemListAdapter<Integer> adapter = new ItemListAdapter<Integer>(R.layout.view_item_choose_book_list) {
            @Override
            protected void bindRow(View row, Integer text) {
                ((TextView) row.findViewById(R.id.choose_book_item_line)).setText(text);
            }
        };
        adapter.setItems(Arrays.asList(GRADE_TEXTS));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public void setOnGradeClickListener(OnGradeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header or footer is added to this list, so the position indexes GRADES directly; for
        // example, the third row gives grade 3.
        listener.onGradeClick(GRADES[position]);
    }
}
