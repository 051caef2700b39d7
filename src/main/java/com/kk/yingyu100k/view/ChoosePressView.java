package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

    private final PressAdapter adapter = new PressAdapter();
    private ArrayList<BookSeries> presses = new ArrayList<BookSeries>();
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

    public void setPressInfo(ArrayList<BookSeries> presses) {
        this.presses = presses;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onPressClick((BookSeries) adapter.getItem(position));
        }
    }

    private class PressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presses.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < presses.size() ? presses.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_choose_book_list, parent, false);
            }
            TextView line = (TextView) convertView.findViewById(R.id.choose_book_item_line);
            if (position < presses.size()) {
                line.setText(presses.get(position).name);
            } else {
                line.setText(R.string.choose_press_no_prompt_text);
            }
            return convertView;
        }
    }
}
