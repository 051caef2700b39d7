/*
 * Switches one screen between the search history and a word's detail. The button, the keyboard's
 * search or done action, and a history tap all go through search, which trims the word and asks
 * WordQueryManager. The answer arrives in onResult, which saves it to SearchHistory and shows the
 * detail. Start-up, clearing the input and clearing the history all return to the history list,
 * whose header row clears the history and is hidden when the list is empty.
 */
package com.kk.yingyu100k.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.data.WordQueryManager;
import com.kk.yingyu100k.data.dict.detail.WordDetailData;
import com.kk.yingyu100k.provider.SearchHistory;
import com.kk.yingyu100k.view.ItemListAdapter;
import com.kk.yingyu100k.view.WordDetailView;
import com.kk.yingyu100k.worker.BackgroundWorker;

import java.util.ArrayList;

/**
 * Word search: a word typed is looked up and its detail shown, and every search is kept in the
 * search history, which is listed (newest first) while no word is shown and can be cleared.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, BackgroundWorker.ResultCallback,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private Button backButton;
    private Button searchButton;
    private View clearInputButton;
    private EditText inputView;
    private WordDetailView detailView;
    private ListView historyList;
    private View clearHistoryView;
    /**
     * Each row shows the saved word and its saved meaning, which is empty for words that were not
     * found.
     */
    private final ItemListAdapter<SearchHistory.HistoryItem> historyAdapter =
            new ItemListAdapter<SearchHistory.HistoryItem>(R.layout.view_item_search_list) {
                @Override
                protected void bindRow(View row, SearchHistory.HistoryItem item) {
                    ((TextView) row.findViewById(R.id.text_search)).setText(item.word);
                    ((TextView) row.findViewById(R.id.text_shiyi)).setText(item.detail);
                }
            };
    /**
     * Replaced by showHistory together with the adapter's items, so onItemClick maps a row back to
     * the entry it shows.
     */
    private ArrayList<SearchHistory.HistoryItem> history = new ArrayList<SearchHistory.HistoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        backButton = (Button) findViewById(R.id.button_back);
        searchButton = (Button) findViewById(R.id.search_button);
        clearInputButton = findViewById(R.id.button_clear_input);
        inputView = (EditText) findViewById(R.id.edit_search_input);
        detailView = (WordDetailView) findViewById(R.id.search_word_detail);
        historyList = (ListView) findViewById(R.id.search_list_history);
        // Inflated against the list but not attached, then added as a header, so it takes position
        // 0 and shifts every history row by one.
        clearHistoryView = LayoutInflater.from(this).inflate(R.layout.view_header_search_list, historyList, false);
        historyList.addHeaderView(clearHistoryView);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        inputView.setOnEditorActionListener(this);
        showHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "search_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(searchButton)) {
            search(inputView.getText().toString());
        } else if (v.equals(clearInputButton)) {
            // Clearing the input also leaves any detail on screen and goes back to the history.
            inputView.setText("");
            showHistory();
            AnalyticsHelper.onEvent(this, "search_input_clear_click");
        } else if (v.equals(clearHistoryView)) {
            // After clearing, showHistory reloads an empty list, which also hides this header.
            SearchHistory.clearHistory(this);
            showHistory();
            AnalyticsHelper.onEvent(this, "search_clear_history_click");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search and done keys run a search and are consumed; any other action is passed
        // on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            search(inputView.getText().toString());
            return true;
        }
        return false;
    }

    /** A history entry tapped (the header is the clear button): that word is searched again. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, position 1 is history entry 0; a header position gives a negative index
        // and is ignored here.
        int index = position - historyList.getHeaderViewsCount();
        if (index >= 0 && index < history.size()) {
            // The input is set first because onResult reads the word to save from the input box.
            inputView.setText(history.get(index).word);
            search(history.get(index).word);
        }
    }

    private void search(String word) {
        // Empty or blank input shows a prompt and sends no query; the word is trimmed both here
        // and before querying.
        if (TextUtils.isEmpty(word.trim())) {
            showToast(R.string.without_search_input_prompt);
            return;
        }
        // The answer comes back through onResult, with this activity as the callback.
        WordQueryManager.getInstance().queryWord(1, word.trim(), 0L, this);
    }

    /** The word's detail, or the not-found prompt; the search is kept either way. */
    @Override
    public void onResult(int requestType, Object data) {
        WordDetailData detail = (WordDetailData) data;
        // The word to save comes from the current input text, trimmed like the query, not from the
        // request.
        String word = inputView.getText().toString().trim();
        // A found word is saved with the detail's own word and meaning; one not found is saved as
        // typed with an empty meaning.
        SearchHistory.addHistory(this, detail != null ? detail.word : word, detail != null ? detail.meaning : "",
                SearchHistory.TYPE_WORD);
        detailView.setViewsVaule(detail);
        detailView.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);
        AnalyticsHelper.onEvent(this, "search_detail_show_count");
    }

    private void showHistory() {
        // Reloaded from storage each time so entries added in onResult appear; the field is
        // replaced, not refilled, and the same list goes to the adapter.
        history = SearchHistory.loadHistory(this);
        historyAdapter.setItems(history);
        clearHistoryView.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        detailView.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
    }
}
