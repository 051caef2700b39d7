/*
 * Checks the word detail slide screen of book 101: one page per word of a unit, opened at the
 * given word. A word's page shows its short meaning from the unit and its meaning from a
 * dictionary file on disk. Ending a scroll on the last page offers the next unit, and ending one
 * on the first page offers the previous unit. dragToRest stands in for a finished swipe by feeding
 * the scroll states to the activity.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.BookWordDetailSlideActivity;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WordDetailSlideTest {

    /**
     * Makes book 101 current, then opens the screen at the given unit id and word.
     */
    private static BookWordDetailSlideActivity open(int unitId, String word) {
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        Intent intent = new Intent().putExtra("unit_id", unitId).putExtra("word", word);
        return Robolectric.buildActivity(BookWordDetailSlideActivity.class, intent).setup().get();
    }

    /** The attached page showing word, or null. */
    private static View page(ViewPager pager, String word) {
        // Searches by text rather than by index, because a ViewPager keeps only some pages
        // attached and its child order need not follow adapter positions.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (word.equals(((TextView) page.findViewById(R.id.word_detail_text_id)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    /**
     * A drag followed by idle is the state pair that ends a swipe; the tests call it to trigger
     * the end-of-unit checks without a real gesture.
     */
    private static void dragToRest(BookWordDetailSlideActivity activity) {
        activity.handleScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        activity.handleScrollState(ViewPager.SCROLL_STATE_IDLE);
    }

    @Test
    public void oneWordAPageWithItsDictionaryAndTheNextUnitAfterTheLastWord() throws Exception {
        // Writes a dictionary file with one word per line, the word and its meaning separated by a
        // tab.
        File dict = new File(PictureBookDownloader.getPackagePath("dictionary"));
        dict.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dict, "words.txt"));
        out.write("hello\tint. 你好\nhi\tint. 嗨（打招呼用语）\n".getBytes("UTF-8"));
        out.close();

        final BookWordDetailSlideActivity activity = open(1011, "hi");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.book_word_detail_viewpager);
        final TextView title = (TextView) activity.findViewById(R.id.book_word_detail_slide_title);
        // Three words in unit 1011. The title and the page for "hi" arrive separately, so the test
        // waits on all three.
        Waits.until(() -> pager.getAdapter().getCount() == 3 && title.getText().length() > 0 && page(pager, "hi") != null);
        // "hi" is the unit's second word, so the screen opens at position 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Unit 1 Hello! 单词", title.getText().toString());
        View hi = page(pager, "hi");
        assertEquals("int. 嗨；你好", ((TextView) hi.findViewById(R.id.word_detail_simple_shiyi_line_id)).getText().toString());
        // The dictionary line shows the meaning from words.txt, not the unit's shorter one.
        assertEquals("int. 嗨（打招呼用语）", ((TextView) hi.findViewById(R.id.word_detail_cixing_line_id)).getText().toString());
        // The synonym package is not downloaded: its section offers the download.
        assertEquals(View.VISIBLE, hi.findViewById(R.id.word_detail_tongfanyi_line_option).getVisibility());

        // Jumps to the last page without animation, then ends a scroll there.
        pager.setCurrentItem(2, false);
        dragToRest(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.dialog_change_next_unit_text),
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // Confirming opens the next unit, 1012, with is_end false, and finishes this screen.
        dialog.findViewById(R.id.button_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(1012, next.getIntExtra("unit_id", 0));
        assertFalse(next.getBooleanExtra("is_end", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUnitWithoutWordsOpenedAtItsEndShowsNoPage() throws Exception {
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        // is_end asks to open at the unit's end; the test expects unit 9999 to have no words.
        Intent intent = new Intent().putExtra("unit_id", 9999).putExtra("is_end", true);
        BookWordDetailSlideActivity activity =
                Robolectric.buildActivity(BookWordDetailSlideActivity.class, intent).setup().get();
        // the (empty) answer of the words' query arrives within a moment
        final long end = System.currentTimeMillis() + 1000;
        // Nothing becomes visible to wait for, so the test runs the looper for a full second.
        Waits.until(() -> System.currentTimeMillis() > end);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.book_word_detail_viewpager);
        // No pages, and the screen does not close on its own.
        assertEquals(0, pager.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pastTheBooksLastWordAToastAndNoKeepsTheUnit() throws Exception {
        // With a null word, the screen opens the unit without a word to start from; unit 1013 is
        // expected to hold one word.
        final BookWordDetailSlideActivity activity = open(1013, null);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.book_word_detail_viewpager);
        final TextView title = (TextView) activity.findViewById(R.id.book_word_detail_slide_title);
        Waits.until(() -> pager.getAdapter().getCount() == 1 && title.getText().length() > 0);
        // Ending a scroll on the book's last word shows the end toast.
        dragToRest(activity);
        assertEquals(activity.getString(R.string.word_detail_end_toast_text), ShadowToast.getTextOfLatestToast());
        // The only page is also the first: going back to the previous unit is offered; no keeps this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_change_last_unit_text),
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // Cancel closes the dialog, starts nothing, and leaves the screen open.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
