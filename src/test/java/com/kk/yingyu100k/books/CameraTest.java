/*
 * Checks book recognition from the camera screen. BookScanner is given the book name that is in
 * view, the shot button starts recognition, and the result line becoming visible marks the end of
 * it. Tapping a result stores that book as current. The input extra decides what follows: the
 * screen closes for input_book, and the page screen opens for input_page.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.scanner.BookScanner;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.CameraActivity;
import com.kk.yingyu100k.activity.PageActivity;
import com.kk.yingyu100k.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Opens the camera screen in the given input mode, shoots, and waits until the result line is
     * visible. The tests expect the line to show both when a book matched and when none did, so
     * the wait ends either way.
     */
    private static CameraActivity shoot(String input, String bookInView) throws Exception {
        // Set before the shot, so that recognition reports this name.
        BookScanner.setBookInView(bookInView);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("input", input)).setup().get();
        camera.findViewById(R.id.btn_shot).performClick();
        final View results = camera.findViewById(R.id.camera_result_line);
        Waits.until(() -> results.getVisibility() == View.VISIBLE);
        return camera;
    }

    @Test
    public void theRecognisedBookBecomesTheCurrentBook() throws Exception {
        CameraActivity camera = shoot("input_book", "人教PEP版 三年级下册");
        ListView list = (ListView) camera.findViewById(R.id.camera_result_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("人民教育出版社",
                ((TextView) row.findViewById(R.id.camera_result_list_item_book_press_text)).getText().toString());
        // Choosing the single match makes book 102 current and closes the screen, with no further
        // screen started.
        list.performItemClick(row, 0, 0);
        assertEquals(102, SettingsStore.getBookId(camera));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void forPagesTheBookFoundOpensItsPages() throws Exception {
        CameraActivity camera = shoot("input_page", "人教PEP版 三年级上册");
        ListView list = (ListView) camera.findViewById(R.id.camera_result_list);
        // Taps the first result without checking the count; this name is expected to match book
        // 101.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(101, SettingsStore.getBookId(camera));
        assertEquals(PageActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameNotInTheDatabaseFindsNothing() throws Exception {
        CameraActivity camera = shoot("input_book", "一本没有的书");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_result_empty_list_view).getVisibility());
        assertEquals(0, ((ListView) camera.findViewById(R.id.camera_result_list)).getAdapter().getCount());
        // With no row to tap, the current book id stays 0, as it is when no book has been chosen.
        assertEquals(0, SettingsStore.getBookId(camera));
    }
}
