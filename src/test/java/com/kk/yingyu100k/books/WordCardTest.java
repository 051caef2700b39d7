/*
 * Checks the four outcomes of the main screen's word card button, depending on the current book.
 * With no book, the chooser opens. A book with a word table opens that table. A press level that
 * is too high gives a toast, and a book without units gives a different toast.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.BookWordActivity;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordCardTest {

    @Test
    public void theWordCardButtonGivesItsFourOutcomes() throws Exception {
        TestServer.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's start-up work finish before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        View card = main.findViewById(R.id.main_word_card);

        // No book yet: choose one first, then the word table opens (from=2).
        card.performClick();
        // getNextStartedActivity removes the intent it returns, so each later null check sees only
        // starts made after this point.
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), choose.getComponent().getClassName());
        // from=2 is the value the chooser receives for this path.
        assertEquals(2, choose.getIntExtra("from", 0));

        // A book with a word table whose press level is reached.
        SettingsStore.setBookId(main, 101);
        card.performClick();
        // Unlike the first click, this start comes only after queued work has run, so the test
        // waits for it.
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BookWordActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Press level 3, above the app's level 2: a toast, no screen.
        SettingsStore.setBookId(main, 105);
        card.performClick();
        final String levelToast = main.getString(R.string.press_level_toast_word_table);
        // Waits on the toast text, since the check that refuses the book finishes after the click
        // returns.
        Waits.until(() -> levelToast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A book without units has no word table.
        SettingsStore.setBookId(main, 104);
        card.performClick();
        final String noTable = main.getString(R.string.main_not_word_table_toast_text);
        Waits.until(() -> noTable.equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started, only the toast.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
