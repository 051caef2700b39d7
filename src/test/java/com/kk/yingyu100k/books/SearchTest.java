/*
 * Checks word search and its history. A searched word is shown with its short meaning and saved to
 * history in lower case. The history keeps 15 entries, newest first, and a repeated word moves to
 * the front instead of being added again. The history list's first row clears everything.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.SearchActivity;
import com.kk.yingyu100k.provider.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Adds a word entry with an empty detail.
     */
    private static void add(Context context, String word) throws InterruptedException {
        // Each entry a moment later, so newest first is well defined.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // idleFor moves the looper's clock and the sleep moves real time, so entries differ
        // whichever of the two clocks stamps them.
        Thread.sleep(5);
        SearchHistory.addHistory(context, word, "", SearchHistory.TYPE_WORD);
    }

    @Test
    public void aWordTypedIsShownAndKept() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_search_input)).setText("Hello");
        // Typed as "Hello"; the test expects the word shown and kept as "hello".
        activity.findViewById(R.id.search_button).performClick();
        final View detail = activity.findViewById(R.id.search_word_detail);
        Waits.until(() -> detail.getVisibility() == View.VISIBLE);
        assertEquals("hello", ((TextView) detail.findViewById(R.id.word_detail_text_id)).getText().toString());
        assertEquals("int. 你好", ((TextView) detail.findViewById(R.id.word_detail_simple_shiyi_line_id)).getText().toString());
        ArrayList<SearchHistory.HistoryItem> history = SearchHistory.loadHistory(activity);
        assertEquals(1, history.size());
        assertEquals("hello", history.get(0).word);
        assertEquals("int. 你好", history.get(0).detail);
    }

    @Test
    public void fifteenKeptNewestFirstARepeatReplacesAndClearEmpties() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sixteen entries against a limit of 15, so the oldest, w1, is dropped: w16 comes first
        // and w2 last.
        for (int i = 1; i <= 16; i++) {
            add(context, "w" + i);
        }
        ArrayList<SearchHistory.HistoryItem> history = SearchHistory.loadHistory(context);
        assertEquals(15, history.size());
        assertEquals("w16", history.get(0).word);
        assertEquals("w2", history.get(14).word);

        // w5 is already kept. Re-adding it moves it to the front, and the size stays 15 instead of
        // growing to 16.
        add(context, "w5");
        history = SearchHistory.loadHistory(context);
        assertEquals(15, history.size());
        assertEquals("w5", history.get(0).word);
        assertEquals("w16", history.get(1).word);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_list_history);
        // The list holds one row per entry plus a row at position 0.
        assertEquals(15 + 1, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        // Clicking that first row empties the history; afterwards only that row remains.
        header.performClick();
        assertEquals(0, SearchHistory.getHistoryCount(activity));
        assertEquals(1, list.getAdapter().getCount());
    }
}
