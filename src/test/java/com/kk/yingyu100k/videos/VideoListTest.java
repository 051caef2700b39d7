/*
 * Checks VedioListActivity, which shows two videos per row: rows reads each row back as left or
 * left|right titles, chooseGrade picks an entry in the grade popup, and pullUp sends a drag that
 * asks the list for its next page. open starts the activity for a type extra and waits for rows,
 * returning the controller so a test can end the lifecycle. The tests cover paging per grade, the
 * download prompts on mobile data or with no network, and the first page still shown when the
 * server does not answer.
 */
package com.kk.yingyu100k.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.VedioListActivity;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.view.refreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The video list by grade. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() {
        Videos.setUp();
    }

    private static ListView list(VedioListActivity activity) {
        // The id names the pull-to-refresh wrapper; the rows live in its inner ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.gv_list)).getRefreshableView();
    }

    private static int rowCount(VedioListActivity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        // Yields 0 until an adapter is set, so waits can poll it before loading ends.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Each row as "left|right" Chinese titles. */
    private static List<String> rows(VedioListActivity activity) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convertView builds a fresh row for each position, whether or not
            // it is on screen.
            View row = adapter.getView(i, null, list(activity));
            String text = ((TextView) row.findViewById(R.id.tv_chinese_left)).getText().toString();
            // The right half counts only when its panel is visible, so an odd last video shows
            // alone, e.g. 我的一天.
            if (row.findViewById(R.id.rl_rightview_panel).getVisibility() == View.VISIBLE) {
                text += "|" + ((TextView) row.findViewById(R.id.tv_chinese_right)).getText();
            }
            rows.add(text);
        }
        return rows;
    }

    private static void chooseGrade(VedioListActivity activity, int position) {
        activity.findViewById(R.id.tv_choose_grade).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView grades = (ListView) popup.getContentView().findViewById(R.id.choose_grade_lv);
        // In these tests position 0 gives the same four rows as at first, 1 gives three rows and 2
        // the two rows labelled 高年级.
        grades.performItemClick(null, position, position);
    }

    /** A finger pulling the list up from its end. */
    private static void pullUp(VedioListActivity activity) {
        View view = activity.findViewById(R.id.gv_list);
        long t = SystemClock.uptimeMillis();
        float x = 100;
        float y = 300;
        for (int[] step : new int[][] { {MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -40},
                {MotionEvent.ACTION_MOVE, -150}, {MotionEvent.ACTION_MOVE, -260}, {MotionEvent.ACTION_UP, -260} }) {
            // Each event sits at y 300 plus its offset, so the finger goes 300, 260, 150, 40 and
            // lifts at 40, a drag of 260 px up; all events share one timestamp.
            MotionEvent event = MotionEvent.obtain(t, t, step[0], x, y + step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void studyTabButtonOpensTheListInPairsGradeChooserAndLoadMore() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_vidio).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the list screen from the intent MainActivity actually started.
        final VedioListActivity activity = Robolectric.buildActivity(VedioListActivity.class, intent).setup().get();
        Waits.until(() -> rowCount(activity) == 4);
        // the overview: the first four low-grade videos, then the first page of the high grades
        assertEquals("[你好歌|字母歌, 身边的颜色|从一数到十, 购物日|四季, 我的一天]", rows(activity).toString());
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tv_choose_grade)).getText().toString());

        chooseGrade(activity, 2);
        Waits.until(() -> rowCount(activity) == 2);
        assertEquals("[购物日|四季, 我的一天]", rows(activity).toString());
        assertEquals("高年级", ((TextView) activity.findViewById(R.id.tv_choose_grade)).getText().toString());

        chooseGrade(activity, 1);
        Waits.until(() -> rowCount(activity) == 3);
        // The list is brought to its last row before pulling, since the pull-up is made from the
        // list's end.
        list(activity).setSelection(2);
        Waits.until(() -> list(activity).getLastVisiblePosition() == 2);
        pullUp(activity);
        Waits.until(() -> rowCount(activity) == 4);
        assertEquals("[你好歌|字母歌, 身边的颜色|从一数到十, 我的家人|在动物园, 天气预报]", rows(activity).toString());

        // past the last page, then another grade pages again
        list(activity).setSelection(3);
        Waits.until(() -> list(activity).getLastVisiblePosition() == 3);
        pullUp(activity);
        // Pulling past the last page adds no rows and shows this toast instead.
        Waits.until(() -> "没有更多视频了".equals(ShadowToast.getTextOfLatestToast()));
        chooseGrade(activity, 0);
        // Changing grade starts paging again: the new grade's first page fills four rows and one
        // more pull-up adds a fifth.
        Waits.until(() -> rowCount(activity) == 4 && list(activity).getLastVisiblePosition() == 3);
        pullUp(activity);
        Waits.until(() -> rowCount(activity) == 5);
    }

    private static ActivityController<VedioListActivity> open(String type) throws Exception {
        // type carries a grade query such as ?grade=3 and is passed to the activity as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioListActivity.class).putExtra("type", type);
        ActivityController<VedioListActivity> controller = Robolectric.buildActivity(VedioListActivity.class, intent);
        final VedioListActivity activity = controller.setup().get();
        // Also waits for children to be laid out, since the tests click row views directly.
        Waits.until(() -> rowCount(activity) > 0 && list(activity).getChildCount() > 0);
        return controller;
    }

    @Test
    public void resumingADownloadAsksFirstOnMobileDataAndNeedsANetwork() throws Exception {
        Videos.record(Videos.V1, "Hello Song", 0, 3464, true);
        Videos.record(Videos.V2, "The Alphabet Song", 0, 4947, true);
        ActivityController<VedioListActivity> controller = open("?grade=3");
        final VedioListActivity activity = controller.get();
        final ViewGroup row = (ViewGroup) list(activity).getChildAt(0);

        Waits.network(ConnectivityManager.TYPE_MOBILE);
        // The row's first child is the left video; on mobile data the tap only shows a prompt and
        // queues nothing until OK is pressed.
        row.getChildAt(0).performClick();
        assertEquals("你正在使用移动网络，下载需要消耗流量，是否下载？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_content)).getText().toString());
        assertTrue(!VedioDownloader.isInQueue(Videos.V1));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // After the download the left play icon becomes visible.
        Waits.until(() -> VedioDownloader.isDownloaded(Videos.V1)
                && row.findViewById(R.id.iv_play_left).getVisibility() == View.VISIBLE);

        Waits.network(-1);
        // With no network the right video's tap only shows a toast and is not queued.
        row.getChildAt(1).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertTrue(!VedioDownloader.isInQueue(Videos.V2));
        controller.pause().stop().destroy();
    }

    @Test
    public void theCachedFirstPageShowsWhenTheServerIsGone() throws Exception {
        final VedioListActivity first = open("?grade=6").get();
        Waits.until(() -> rowCount(first) == 2);
        // Points the server property at a local address the test treats as gone, so the second
        // activity cannot load afresh.
        System.setProperty("yingyu100k.server", "http://127.0.0.1:9");
        try {
            final VedioListActivity again = Robolectric.buildActivity(VedioListActivity.class,
                    first.getIntent()).setup().get();
            // The rows are checked right after setup, before any wait, so they must come from what
            // the first activity left behind.
            assertEquals("[购物日|四季, 我的一天]", rows(again).toString());
            final View header = ((ViewGroup) again.findViewById(R.id.gv_list)).getChildAt(0);
            // Once the refresh header has collapsed to height 0 the failed load is over, and the
            // same rows stay with no retry button shown.
            Waits.until(() -> header.getLayoutParams().height == 0);
            assertEquals("[购物日|四季, 我的一天]", rows(again).toString());
            assertEquals(View.GONE, again.findViewById(R.id.btn_load_repeat).getVisibility());
        } finally {
            // Re-runs the shared set-up in finally so a failed assert does not leave later tests
            // in this state.
            Videos.setUp();
        }
    }
}
