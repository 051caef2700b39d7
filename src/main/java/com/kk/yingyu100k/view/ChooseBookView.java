/*
 * Lays out the chosen press's books as a list. setBookInfo flattens each SeriesGroup into rows of
 * up to two BookItems, and the adapter binds each row's series header and covers. A cover tap
 * reports its BookItem to the listener set through setOnBookClickListener. Only the first row of a
 * group carries the series name, so each group's header appears once.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.worker.db.resource.BookResource;
import com.kk.yingyu100k.worker.db.series.BookSeries;

import java.util.ArrayList;

/**
 * The last step of choosing a textbook: the books of the chosen press, grouped by series, two books
 * a row with the series name over the first row of each group.
 */
public class ChooseBookView extends FrameLayout {

    public interface OnBookClickListener {
        void onBookClick(BookItem item);
    }

    /** A series and its books of the chosen grade. */
    public static class SeriesGroup {
        public final BookSeries series;
        public final ArrayList<BookItem> books;

        public SeriesGroup(BookSeries series, ArrayList<BookItem> books) {
            this.series = series;
            this.books = books;
        }
    }

    /** A book that can be chosen. */
    public static class BookItem {
        public final BookResource book;

        public BookItem(BookResource book) {
            this.book = book;
        }
    }

    /** One row: the series name (first row of a group only) and one or two books. */
    private static class Row {
        String seriesName;
        BookItem left;
        BookItem right;
    }

    private final ItemListAdapter<Row> adapter = new ItemListAdapter<Row>(R.layout.view_item_choose_book) {
        @Override
        protected void bindRow(View view, Row row) {
            TextView seriesName = (TextView) view.findViewById(R.id.choose_book_press_name);
            // Visibility is set both ways because row views are reused, and a header shown for one
            // row must be hidden again for the next.
            seriesName.setVisibility(row.seriesName != null ? View.VISIBLE : View.GONE);
            seriesName.setText(row.seriesName);
            bindBook(view.findViewById(R.id.book_cover_line1), (TextView) view.findViewById(R.id.bookname1), row.left);
            bindBook(view.findViewById(R.id.book_cover_line2), (TextView) view.findViewById(R.id.bookname2), row.right);
        }
    };
    private OnBookClickListener listener;

    public ChooseBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_choose_book, this);
        ((ListView) findViewById(R.id.choose_book_list)).setAdapter(adapter);
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    public void setBookInfo(ArrayList<SeriesGroup> groups) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (SeriesGroup group : groups) {
            // The loop steps by two to pair books. For example, five books give three rows: (0,1)
            // with the series name, then (2,3), then 4 with an empty right slot. A series with no
            // books adds no row, so its name is not shown.
            for (int i = 0; i < group.books.size(); i += 2) {
                Row row = new Row();
                row.seriesName = i == 0 ? group.series.name : null;
                row.left = group.books.get(i);
                row.right = i + 1 < group.books.size() ? group.books.get(i + 1) : null;
                rows.add(row);
            }
        }
        adapter.setItems(rows);
    }

    private void bindBook(View cover, TextView name, final BookItem item) {
        if (item == null) {
            // INVISIBLE rather than GONE keeps the empty slot's width, so a lone left book keeps
            // its column position.
            cover.setVisibility(View.INVISIBLE);
            // The click listener is cleared so a reused view does not report a book from an
            // earlier row.
            cover.setOnClickListener(null);
            return;
        }
        // The cover is made visible again because this view may have been hidden for an empty slot
        // before.
        cover.setVisibility(View.VISIBLE);
        name.setText(item.book.name);
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookClick(item);
            }
        });
    }
}
