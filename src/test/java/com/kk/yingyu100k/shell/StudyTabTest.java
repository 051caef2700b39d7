/*
 * Exercises MainActivity's study tab under Robolectric: taps go through tap, which clicks a view
 * and pops the next intent the activity started, and scrolls go through scrollTo, which also fires
 * the view tree's scroll callback. The share test opens the share dialog once per platform and
 * checks the result through ShadowLog entries under the ShareAction and MobclickAgent tags and
 * through the latest toast. Looper time is advanced by idle, 20 ms at a time, after each scroll or
 * share.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.PictureListActivity;
import com.kk.yingyu100k.activity.SearchActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.kk.yingyu100k.activity.VedioListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The study tab's buttons and pinned search line, and sharing from its share button. */
@RunWith(RobolectricTestRunner.class)
public class StudyTabTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only its own start,
     * and a tap that starts nothing yields null.
     */
    private static Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SettingActivity.class.getName(), tap(activity, R.id.main_study_setting_btn).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), tap(activity, R.id.main_search_line).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), tap(activity, R.id.main_search_hidder_line).getComponent().getClassName());
        assertEquals(PictureListActivity.class.getName(), tap(activity, R.id.main_picture).getComponent().getClassName());
        assertEquals(VedioListActivity.class.getName(), tap(activity, R.id.main_vidio).getComponent().getClassName());
        Intent words = tap(activity, R.id.main_word_card);
        assertEquals(ChooseBookActivity.class.getName(), words.getComponent().getClassName());
        // The word card goes to the book chooser with from set to 2.
        assertEquals(2, words.getIntExtra("from", 0));

        activity.findViewById(R.id.main_study_share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Robolectric has no surface to draw on, so the test tells the view tree of each scroll as drawing would. */
    private static void scrollTo(ScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        // dispatchOnScrollChanged is not public, so it is called by reflection; without it
        // listeners on the view tree would never hear of the scroll.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    @Test
    public void searchLineIsPinnedOnceScrolledPast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ScrollView scroll = activity.findViewById(R.id.study_scrollview);
        View pinned = activity.findViewById(R.id.hidden_container);
        assertEquals(View.INVISIBLE, pinned.getVisibility());

        // the first scroll measures how far the search line lies below its pinned copy
        scrollTo(scroll, 10);
        // At 10 px the search line has not reached its pinned copy, so the copy stays hidden.
        assertEquals(View.INVISIBLE, pinned.getVisibility());
        // The content's full height lies past the end of the scroll range and ScrollView clamps it
        // to its maximum, hence the check only that some scroll took place.
        scrollTo(scroll, scroll.getChildAt(0).getHeight());
        assertTrue(scroll.getScrollY() > 0);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        // Once pinned, the copy shows and the original line is hidden, so only one search line is
        // visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_search_line).getVisibility());
    }

    @Test
    public void eachPlatformSharesTextsImageAndLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String link = "http://download.example/english/index.html";
        String friends = activity.getString(R.string.share_content_friends);
        String other = activity.getString(R.string.share_content_other);
        String name = activity.getString(R.string.app_internal_name);
        // Each case holds the dialog item id, the platform name the share log starts with, the
        // event name part, and a fragment the logged share must contain; QQ is the only case using
        // share_image_qq.
        Object[][] cases = {
                {R.id.relative_weixin_circle, "WEIXIN_CIRCLE", "wxzone", "title=" + friends + " description=" + other + " image=share_image url=" + link},
                {R.id.relative_weixin, "WEIXIN", "wxfriend", "title=" + name + " description=" + friends + " image=share_image url=" + link},
                {R.id.relative_sina_weibo, "SINA", "sinaweibo", "text=" + other + link + " image=share_image"},
                {R.id.relative_qzone, "QZONE", "qqzone", "title=" + name + " description=" + other + " image=share_image url=" + link},
                {R.id.relative_qq, "QQ", "qq", "title=" + name + " description=" + friends + " image=share_image_qq url=" + link},
        };
        // The dialog closes after each pick, so it is reopened on every pass.
        for (Object[] c : cases) {
            activity.findViewById(R.id.main_study_share_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById((Integer) c[0]).performClick();
            idle();
            assertTrue(!dialog.isShowing());
            List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
            // Only the newest ShareAction entry is checked, since earlier passes left theirs in
            // the log.
            String shared = shares.get(shares.size() - 1).msg;
            assertTrue(shared, shared.startsWith("share " + c[1]) && shared.contains((String) c[3]));
            assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
            // Each pass expects both the click event carrying the platform name and that
            // platform's success event.
            assertTrue(events.toString().contains("onEvent setting_share_click {setting_share_click_key=" + c[1] + "}"));
            assertTrue(events.toString().contains("onEvent share_" + c[2] + "_success"));
        }
    }
}
