/*
 * Drives the three-step book chooser: a grade list, then a press list for that grade, then the
 * books of that press. A book's cover makes it current, and the screen started next depends on the
 * EXTRA_FROM value. Tests that reach into private members cover how shielded press ids expand to
 * whole groups, how a shield list replaces the hidden ids when the visible presses are built, and
 * how the public IP lookup falls through its services.
 */
package com.kk.yingyu100k.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.BookWordActivity;
import com.kk.yingyu100k.activity.CameraActivity;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.data.book.press.BookSeries;
import com.kk.yingyu100k.provider.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseBookTest {

    /**
     * Gives each test a fresh request queue, so cached replies from one test cannot answer
     * another.
     */
    @Before
    public void freshQueue() {
        TestServer.freshQueue();
    }

    /**
     * from selects what happens after a book is chosen; 0 is used where that does not matter.
     */
    private static ChooseBookActivity launch(int from) {
        Intent intent = new Intent().putExtra(ChooseBookActivity.EXTRA_FROM, from);
        return Robolectric.buildActivity(ChooseBookActivity.class, intent).setup().get();
    }

    /**
     * Builds the row from the adapter and clicks it, passing the position as the id too, as the
     * adapters' ids are expected to follow position.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads each row's name line, building rows fresh from the adapter, so the result covers every
     * entry and not only those on screen.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.choose_book_item_line)).getText().toString());
        }
        return out;
    }

    @Test
    public void gradePressBookBecomesTheCurrentBookAndOpensTheWordTable() throws Exception {
        TestServer.start();
        final ChooseBookActivity activity = launch(ChooseBookActivity.FROM_BOOK_WORD);
        ListView grades = (ListView) activity.findViewById(R.id.choose_grade_lv);
        // Grade index 2 is expected to be 三年级; the press step appears once the server's press list
        // has been handled, hence the wait.
        tap(grades, 2);
        final View pressView = activity.findViewById(R.id.choose_book_press);
        Waits.until(() -> pressView.getVisibility() == View.VISIBLE);
        TextView title = (TextView) activity.findViewById(R.id.choose_book_title);
        assertEquals("三年级", title.getText().toString());
        ListView presses = (ListView) activity.findViewById(R.id.choose_press_lv);
        // The channel "kk" shields press 10, whose group 9/10 is hidden.
        assertEquals(Arrays.asList("人教PEP版", "北师大版", "牛津上海版", "没有找到我的教材版本"), names(presses));

        // Chooses the first press, 人教PEP版; its book list also arrives asynchronously.
        tap(presses, 0);
        final View bookView = activity.findViewById(R.id.choose_book_book);
        Waits.until(() -> bookView.getVisibility() == View.VISIBLE);
        assertEquals("人教PEP版", title.getText().toString());
        ListView books = (ListView) activity.findViewById(R.id.choose_book_list);
        View row = books.getAdapter().getView(0, null, books);
        assertEquals("人教PEP版 三年级下册", ((TextView) row.findViewById(R.id.bookname2)).getText().toString());

        // Each row holds two books. The second slot's cover is tapped, so book 102 becomes
        // current, and from=FROM_BOOK_WORD leads on to the word table.
        row.findViewById(R.id.book_cover_line2).performClick();
        assertEquals(102, SettingsStore.getBookId(activity));
        assertEquals(BookWordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookWhosePressLevelIsNotReachedLeavesThePreviousBookCurrent() throws Exception {
        TestServer.start();
        final ChooseBookActivity activity = launch(0);
        // Set after launch but before any choice, to show that a refused book leaves this value
        // alone.
        SettingsStore.setBookId(activity, 101);
        tap((ListView) activity.findViewById(R.id.choose_grade_lv), 2);
        final View pressView = activity.findViewById(R.id.choose_book_press);
        Waits.until(() -> pressView.getVisibility() == View.VISIBLE);
        // Press index 2 is 牛津上海版, whose level is above what the word table allows.
        tap((ListView) activity.findViewById(R.id.choose_press_lv), 2);
        final View bookView = activity.findViewById(R.id.choose_book_book);
        Waits.until(() -> bookView.getVisibility() == View.VISIBLE);
        ListView books = (ListView) activity.findViewById(R.id.choose_book_list);
        View row = books.getAdapter().getView(0, null, books);
        assertEquals("牛津上海版 三年级上册", ((TextView) row.findViewById(R.id.bookname1)).getText().toString());

        row.findViewById(R.id.book_cover_line1).performClick();
        // The tap shows the press-level toast, keeps book 101, and starts nothing.
        assertEquals(activity.getString(R.string.press_level_toast_word_table), ShadowToast.getTextOfLatestToast());
        assertEquals(101, SettingsStore.getBookId(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backStepsBackAndTheCameraOpensBookRecognition() throws Exception {
        TestServer.start();
        final ChooseBookActivity activity = launch(ChooseBookActivity.FROM_SETTING);
        tap((ListView) activity.findViewById(R.id.choose_grade_lv), 3);
        final View pressView = activity.findViewById(R.id.choose_book_press);
        Waits.until(() -> pressView.getVisibility() == View.VISIBLE);
        // Back from the press step returns to the grade step without finishing the activity; a
        // second back at the grade step finishes it.
        activity.onBackPressed();
        assertEquals(View.GONE, pressView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_book_stage).getVisibility());

        // The camera button opens recognition in book mode.
        activity.findViewById(R.id.choose_book_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("input_book", camera.getStringExtra("input"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPressIdShieldsItsWholeGroup() throws Exception {
        // expandPressIds is private, so it is called by reflection with its ArrayList parameter
        // type.
        Method expand = ChooseBookActivity.class.getDeclaredMethod("expandPressIds", ArrayList.class);
        expand.setAccessible(true);
        ChooseBookActivity activity = launch(0);
        // Each id brings in its whole group, in group order. For example, 6 gives 5, 6, 7; 3
        // stands alone; 24 gives 18, 24.
        assertEquals(Arrays.asList(5, 6, 7, 3, 18, 24),
                expand.invoke(activity, new ArrayList<Integer>(Arrays.asList(6, 3, 24))));
        // Ids that share a group are not repeated: 12 already adds 11 and 12, so the later 11 adds
        // nothing. 9 gives 9, 10, 40 gives 17, 20, 40, and 35 gives 34, 35, 37.
        assertEquals(Arrays.asList(17, 20, 40, 34, 35, 37, 9, 10, 11, 12),
                expand.invoke(activity, new ArrayList<Integer>(Arrays.asList(40, 35, 9, 12, 11))));
        // The cast passes a single null argument rather than a null varargs array. A null list
        // yields an empty list, not null.
        assertEquals(new ArrayList<Integer>(), expand.invoke(activity, (Object) null));
    }

    /**
     * A press with only its id set is enough for the filtering in onResult.
     */
    private static BookSeries press(int id) {
        BookSeries press = new BookSeries();
        press.id = id;
        return press;
    }

    @Test
    public void aShieldListTakesThePlaceOfTheHiddenIds() throws Exception {
        ChooseBookActivity activity = launch(0);
        ArrayList<BookSeries> presses = new ArrayList<BookSeries>(Arrays.asList(press(5), press(8), press(9)));
        activity.hiddenPressIds = new ArrayList<Integer>(Arrays.asList(9));
        // With only the hidden ids set, presses 5, 8, 9 become 5, 8.
        activity.onResult(2, presses);
        assertEquals(2, activity.visiblePressList.size());
        assertEquals(8, activity.visiblePressList.get(1).id);

        // Once a shield list is set, it is used instead of the hidden ids. Press 5 is shielded and
        // 9 comes back, leaving 8, 9.
        activity.shieldedPressIds = new ArrayList<Integer>(Arrays.asList(5, 6, 7));
        activity.onResult(2, presses);
        assertEquals(2, activity.visiblePressList.size());
        assertEquals(9, activity.visiblePressList.get(1).id);
    }

    @Test
    public void thePublicIpComesFromTheFirstServiceThatAnswers() throws Exception {
        TestServer.start();
        // ipAddress is a static field; it is cleared so that the lookup started by this launch is
        // what fills it.
        Field ip = ChooseBookActivity.class.getDeclaredField("ipAddress");
        ip.setAccessible(true);
        ip.set(null, null);
        launch(0);
        Waits.until(() -> ip.get(null) != null);
        // The value is the address followed by the tag of the service that answered.
        assertEquals("127.0.0.1 (17MON)", ip.get(null));
    }

    @Test
    public void aServiceThatFailsPassesToTheNext() throws Exception {
        // A host whose first service (api.php) is down and whose others answer.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the same body, but sends status 503 for /api.php, so only the
        // first service fails.
        host.createContext("/", exchange -> {
            byte[] body = "IP 10.0.0.7".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/api.php") ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        try {
            // Points the app's requests at this local host.
            System.setProperty("yingyu100k.server", "http://127.0.0.1:" + host.getAddress().getPort());
            Field ip = ChooseBookActivity.class.getDeclaredField("ipAddress");
            ip.setAccessible(true);
            ip.set(null, null);
            launch(0);
            // A lookup still running from an earlier launch answers first; this launch's answer follows it.
            Waits.until(() -> "10.0.0.7 (CHINAZ)".equals(ip.get(null)));
        } finally {
            // In finally, so the local host stops and TestServer.start runs again even when the
            // wait times out.
            host.stop(0);
            TestServer.start();
        }
    }
}
