/*
 * Tests the picture-book list screen against the test server. It covers the first rows of three
 * cards, the load-more footer, a failed load-more asked for again, the grade preview, the list
 * cached by an earlier start, and the reload button when nothing has loaded. rows() unwraps the
 * HeaderViewListAdapter to reach the row adapter. names() builds each row through getView and
 * reads every card's English title, using "-" for an invisible card, so the names are in row
 * order, three per row. Server failures come from pointing yingyu100k.server at port 1, and
 * tearDown restores the test server.
 */
package com.kk.yingyu100k.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.PictureListActivity;
import com.kk.yingyu100k.view.MultiListView;
import com.kk.yingyu100k.view.PictureCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureListTest {

    @Before
    public void setUp() throws Exception {
        TestServer.freshQueue();
    }

    @After
    public void tearDown() {
        TestServer.start();
    }

    private static ListAdapter rows(PictureListActivity activity) {
        MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        // Returns null until the list has an adapter, which is why the waits check for null before
        // the count; the wrapped adapter counts rows without the footer.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(PictureListActivity activity) {
        List<String> names = new ArrayList<String>();
        MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        ListAdapter rows = rows(activity);
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView builds a fresh row each time, so the names come from binding and
            // not from what is on screen.
            View row = rows.getView(i, null, list);
            for (int id : new int[] { R.id.picture_list_item_child0, R.id.picture_list_item_child1,
                    R.id.picture_list_item_child2 }) {
                PictureCardView card = (PictureCardView) row.findViewById(id);
                names.add(card.getVisibility() == View.VISIBLE ? card.englishText.getText().toString() : "-");
            }
        }
        return names;
    }

    @Test
    public void theServerListShowsInRowsOfThreeAndLoadMoreAppends() throws Exception {
        TestServer.start();
        final PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        Picture.until(() -> rows(activity) != null && rows(activity).getCount() > 0);
        // Three rows of three cards give the nine names checked below.
        assertEquals(3, rows(activity).getCount());
        assertEquals("Hello, Sun!", names(activity).get(0));
        assertEquals(9, names(activity).size());
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tv_picture_list_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.picture_list_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.picture_list_btn_load_repeat).getVisibility());

        // load more: the footer asks for page 2, whose five books make two more rows, the last
        // with its third card left invisible
        MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        // The footer is the last item of the wrapping adapter, after all the rows.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Picture.until(() -> rows(activity).getCount() == 5);
        List<String> names = names(activity);
        assertEquals("The Snow Fox", names.get(9));
        // Rows 4 and 5 hold names 9 to 14: the five books fill 9 to 13, and 14 is the hidden card.
        assertEquals("A Night of Stars", names.get(13));
        assertEquals("-", names.get(14));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainByTheNext() throws Exception {
        TestServer.start();
        final PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        Picture.until(() -> rows(activity) != null && rows(activity).getCount() == 3);
        final MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        final TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer's idle text is kept so the waits can tell when a load, failed or not, is
        // over.
        final String prompt = footer.getText().toString();
        System.setProperty("yingyu100k.server", "http://127.0.0.1:1");
        footer.performClick();
        Picture.until(() -> prompt.equals(footer.getText().toString()));
        TestServer.start();
        footer.performClick();
        Picture.until(() -> prompt.equals(footer.getText().toString()));
        // Five rows with the first book of page 2 at name 9 show that the second tap asked for
        // page 2 again, not page 3.
        assertEquals(5, rows(activity).getCount());
        assertEquals("The Snow Fox", names(activity).get(9));
    }

    @Test
    public void thePreviewKeepsSixBooksOfEachGrade() throws Exception {
        TestServer.start();
        final PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        Picture.until(() -> rows(activity) != null && rows(activity).getCount() == 3);
        // the (hidden) grade chooser: "all" is the preview of both grades
        activity.findViewById(R.id.tv_picture_list_choose_grade).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView grades = (ListView) popup.getContentView().findViewById(R.id.choose_grade_lv);
        // No row view is needed, and position 0 is the "all" entry.
        grades.performItemClick(null, 0, 0);
        // seven books of each grade on the server: six of each kept, two rows each
        Picture.until(() -> rows(activity).getCount() == 4);
        MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        // Row 1 is the second row, so its third card is the sixth and last book kept of the first
        // grade.
        View lastLow = rows(activity).getView(1, null, list);
        assertEquals("The Lost Kite", ((PictureCardView) lastLow.findViewById(R.id.picture_list_item_child2))
                .englishText.getText().toString());
    }

    @Test
    public void aSecondStartShowsTheCachedListBeforeTheReply() throws Exception {
        TestServer.start();
        ActivityController<PictureListActivity> first = Robolectric.buildActivity(PictureListActivity.class).setup();
        Picture.until(() -> rows(first.get()) != null && rows(first.get()).getCount() == 3);
        // The first activity is destroyed, so the second start is a new activity that can only
        // rely on the cache.
        first.pause().stop().destroy();

        // the server is gone now: the rows come from the cache alone, and no reload is offered
        System.setProperty("yingyu100k.server", "http://127.0.0.1:1");
        final PictureListActivity second = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        // This is checked right after setup, before the looper runs any reply.
        assertEquals(3, rows(second).getCount());
        assertEquals("Hello, Sun!", names(second).get(0));
        Picture.until(() -> second.findViewById(R.id.picture_list_loading).getVisibility() == View.GONE);
        // The extra idle makes sure the failed reply has been handled and did not empty the cached
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(second).getCount());
        assertEquals(View.GONE, second.findViewById(R.id.picture_list_btn_load_repeat).getVisibility());
    }

    @Test
    public void nothingLoadedShowsTheReloadButtonAndAToast() throws Exception {
        System.setProperty("yingyu100k.server", "http://127.0.0.1:1");
        final PictureListActivity activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        final View reload = activity.findViewById(R.id.picture_list_btn_load_repeat);
        Picture.until(() -> reload.getVisibility() == View.VISIBLE);
        // A failed first load gives both the reload button and this toast.
        assertEquals("绘本列表加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // the reload button asks again, and with the server back the list shows
        TestServer.start();
        reload.performClick();
        // The button hides as soon as the reload is asked for, before any reply.
        assertEquals(View.GONE, reload.getVisibility());
        Picture.until(() -> rows(activity) != null && rows(activity).getCount() == 3);
        assertTrue(names(activity).contains("My Cat"));
    }
}
