/*
 * Recognises a book from a camera shot. The shot button gets a book name from BookScanner; with no
 * name the empty view shows, otherwise the loading view shows and a query by name (task 1) runs.
 * onResult shows the books found. Tapping one stores it as the current book. For "input_page" its
 * pages open if the level check passes, otherwise the previous book is put back. Any other input
 * only confirms the change with a toast. The screen closes after every tap.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.scanner.BookScanner;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.view.ItemListAdapter;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DbQueryManager;
import com.kk.yingyu100k.worker.db.resource.BookResource;
import com.kk.yingyu100k.worker.db.series.BookSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Book recognition: a shot of a book gives its name, the book of that name is looked up, and the
 * book found is tapped to become the current book ("input_book", from the choose-book screen) or to
 * open its pages ("input_page", from the main screen).
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, BackgroundWorker.ResultCallback,
        AdapterView.OnItemClickListener {
    /**
     * Any value other than INPUT_PAGE, including a missing extra (INPUT_PAGE.equals(null) is
     * false), takes the change-book path.
     */
    public static final String EXTRA_INPUT = "input";
    public static final String INPUT_PAGE = "input_page";

    /** A recognised book: kind 1 is a book found by its name. */
    public static class ResultItem {
        public final int kind;
        public final BookResource book;
        /**
         * May be null; the row then shows an empty press name.
         */
        public final BookSeries series;

        public ResultItem(int kind, BookResource book, BookSeries series) {
            this.kind = kind;
            this.book = book;
            this.series = series;
        }
    }

    /**
     * Read once in onCreate; it decides both the row button text and what a tap does.
     */
    private String input;
    private View exitButton;
    private View shotButton;
    private View remakeButton;
    private View resultLine;
    private ListView resultList;
    private View emptyView;
    private View loadingView;
    private final ItemListAdapter<ResultItem> adapter =
            new ItemListAdapter<ResultItem>(R.layout.view_item_camera_result_book_list) {
                // Reads input when a row is bound, which only happens after onCreate has set it.
                @Override
                protected void bindRow(View row, ResultItem item) {
                    ((TextView) row.findViewById(R.id.camera_result_list_item_book_name_text)).setText(item.book.name);
                    ((TextView) row.findViewById(R.id.camera_result_list_item_book_press_text))
                            .setText(item.series != null ? item.series.pressName : "");
                    ((TextView) row.findViewById(R.id.camera_result_list_item_setting_book_tv))
                            .setText(INPUT_PAGE.equals(input) ? R.string.open : R.string.change_book);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        input = getIntent().getStringExtra(EXTRA_INPUT);
        exitButton = findViewById(R.id.camera_exit);
        shotButton = findViewById(R.id.btn_shot);
        remakeButton = findViewById(R.id.camera_remake_btn);
        resultLine = findViewById(R.id.camera_result_line);
        resultList = (ListView) findViewById(R.id.camera_result_list);
        emptyView = findViewById(R.id.camera_result_empty_list_view);
        loadingView = findViewById(R.id.camera_view_loading_info);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        exitButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        remakeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "camera_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(exitButton)) {
            finish();
        } else if (v.equals(shotButton)) {
            shoot();
        } else if (v.equals(remakeButton)) {
            // Hides the results and shows the shot button again; the adapter keeps the old items
            // until the next shot.
            resultLine.setVisibility(View.GONE);
            shotButton.setVisibility(View.VISIBLE);
        }
    }

    private void shoot() {
        AnalyticsHelper.onEvent(this, "camera_cover_click");
        // Called directly on the main thread; null means no book name was recognised.
        String bookName = BookScanner.shoot();
        // Stays hidden until the remake button is pressed.
        shotButton.setVisibility(View.GONE);
        if (bookName == null) {
            // Shows the empty view at once, without a query.
            showResults(new ArrayList<ResultItem>());
        } else {
            loadingView.setVisibility(View.VISIBLE);
            // The 0L argument is passed on unchanged; this screen as the callback receives the
            // answer in onResult.
            DbQueryManager.getInstance().queryBookByName(1, bookName, 0L, this);
        }
    }

    /** The books of the recognised name: at most one. */
    @Override
    public void onResult(int requestType, Object data) {
        // Shows every answer whatever its request type; this screen sends only one kind of query.
        showResults((List<ResultItem>) data);
    }

    private void showResults(List<ResultItem> items) {
        adapter.setItems(items);
        loadingView.setVisibility(View.GONE);
        resultLine.setVisibility(View.VISIBLE);
        // The empty view and the list are exclusive: no items shows the empty view and hides the
        // list; one item does the reverse.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        resultList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The book tapped becomes the current book; for input_page its pages open if its level is reached,
     * else the previous book stays current.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultItem item = adapter.getItem(position);
        int previous = SettingsStore.getBookId(this);
        // The tapped book is stored before the level check, and the previous one is restored if
        // the check fails.
        SettingsStore.setBookId(this, item.book.id);
        if (INPUT_PAGE.equals(input)) {
            AnalyticsHelper.onEvent(this, "camera_set_page_click");
            if (AppInfoUtils.isLevelReached(this)) {
                startActivity(new Intent(this, PageActivity.class));
            } else {
                SettingsStore.setBookId(this, previous);
                Toast.makeText(this, R.string.press_level_toast_page_activity, Toast.LENGTH_SHORT).show();
                AnalyticsHelper.onEventWithParam(this, "PRESS_LEVEL", "level_key", "press_level_camera");
            }
        } else {
            AnalyticsHelper.onEvent(this, "camera_set_book_click");
            Toast.makeText(this, R.string.choose_book_toast_text, Toast.LENGTH_SHORT).show();
        }
        // The screen closes in every branch, including a failed level check.
        finish();
    }
}
