/*
 * Checks the word screen of the current book. With book 101 stored, the pager has one page per
 * unit, and each page is a list of that unit's words. Tapping a word starts the detail slide
 * screen with the unit id and the word as extras.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.BookWordActivity;
import com.kk.yingyu100k.activity.BookWordDetailSlideActivity;
import com.kk.yingyu100k.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookWordTest {

    @Test
    public void theBooksUnitsShowTheirWordsAndAWordOpensItsDetail() throws Exception {
        // Stored before setup, so the book is already current when the activity is created.
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        final BookWordActivity activity = Robolectric.buildActivity(BookWordActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_bookword);
        // The pager's first child exists only once a page has been laid out, so the child count is
        // checked before the cast. The test expects three units, with three words in the first
        // unit.
        Waits.until(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0
                && ((ListView) pager.getChildAt(0)).getAdapter().getCount() == 3);
        // Indicator format: the unit title, two spaces, then the current unit's position out of
        // the unit count.
        assertEquals("Unit 1 Hello!  1/3",
                ((TextView) activity.findViewById(R.id.view_bookword_indicator)).getText().toString());
        ListView words = (ListView) pager.getChildAt(0);
        // Builds row 1, the second word, straight from the adapter with no recycled view, so the
        // check does not depend on which rows the ListView has laid out.
        View row = words.getAdapter().getView(1, null, words);
        assertEquals("hi", ((TextView) row.findViewById(R.id.item_book_word_name)).getText().toString());
        assertEquals("int. 嗨；你好", ((TextView) row.findViewById(R.id.item_book_word_detail)).getText().toString());

        // The item click takes position 1 and id 1, matching the row just read.
        words.performItemClick(row, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookWordDetailSlideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1011, detail.getIntExtra("unit_id", 0));
        assertEquals("hi", detail.getStringExtra("word"));
    }
}
