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
import com.kk.yingyu100k.data.book.press.BookSeries;

import java.util.ArrayList;

/**
 * The second step of choosing a textbook: the presses of the chosen grade, then an entry for a
 * press that is not listed.
 */
public class ChoosePressView extends FrameLayout implements AdapterView.OnItemClickListener {

    public interface OnPressClickListener {
        /** press is null for the "my press is not listed" entry. */
        void onPressClick(BookSeries press);
    }

    private final ItemListAdapter<BookSeries> adapter =
            new ItemListAdapter<BookSeries>(R.layout.view_item_choose_book_list) {
                @Override
                protected void bindRow(View row, BookSeries press) {
                    TextView line = (TextView) row.findViewById(R.id.choose_book_item_line);
                    if (press != null) {
                        line.setText(press.name);
                    } else {
                        line.setText(R.string.choose_press_no_prompt_text);
                    }
                }
            };
    private OnPressClickListener listener;

    public ChoosePressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_choose_press, this);
        ListView list = (ListView) findViewById(R.id.choose_press_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    public void setOnPressClickListener(OnPressClickListener listener) {
        this.listener = listener;
    }

    /** The presses, then the "not listed" entry (null). */
    public void setPressInfo(ArrayList<BookSeries> presses) {
        ArrayList<BookSeries> items = new ArrayList<BookSeries>(presses);
        items.add(null);
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onPressClick(adapter.getItem(position));
    }
}
