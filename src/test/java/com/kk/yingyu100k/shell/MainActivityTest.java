/*
 * Tests the main screen under Robolectric: tab switching, the double back press that finishes it,
 * the one-time camera hint, the end prompt driven by an online-config preference, and the
 * foreground tracking toast. Shared helpers advance the main looper, check whether a fragment
 * found by tag is visible, and send a full back key press. The end-prompt tests write the
 * preference before the activity is created, because the prompt is already showing right after
 * setup. The tracking test resets static MainActivity flags by reflection before building the
 * screen.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.CameraActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.service.WorkService;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.view.GuideHintView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The main screen and back, the camera hint, the end prompt, foreground tracking. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * False both when no fragment with that tag has been added and when it is present but not
     * visible.
     */
    private static boolean visible(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    private static void pressBack(MainActivity activity) {
        // Down then up, in that order, as a real key press arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void studyTabFirstMineOnTapAndBackTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(visible(activity, "tag_content_home"));
        assertTrue(activity.findViewById(R.id.main_study_button).isSelected());

        activity.findViewById(R.id.main_mine_button).performClick();
        idle(0);
        assertTrue(visible(activity, "tag_content_mine"));
        assertFalse(visible(activity, "tag_content_home"));

        // The first back only hints; the second, sent with no wait, falls inside the two-second
        // window and finishes the screen.
        pressBack(activity);
        assertEquals(activity.getString(R.string.main_back_key_up_hint_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackAfterMoreThanTwoSecondsOnlyHintsAgain() throws InterruptedException {
        // PAGE_KEY with PAGE_MINE opens straight on the mine tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.PAGE_KEY, MainActivity.PAGE_MINE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(visible(activity, "tag_content_mine"));

        pressBack(activity);
        // the screen times the presses with the wall clock
        Thread.sleep(2100);
        pressBack(activity);
        assertFalse(activity.isFinishing());
        // Two toasts: the first press hinted, and the second, 2.1 s later, was handled as a new
        // first press.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void cameraHintShowsOnceThenCameraOpens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup root = activity.findViewById(R.id.root_main);
        // Child count before the click, so the hint can be found as the one view appended at the
        // end of root_main.
        int children = root.getChildCount();

        activity.findViewById(R.id.main_camera_button).performClick();
        assertEquals(children + 1, root.getChildCount());
        GuideHintView hint = (GuideHintView) root.getChildAt(children);
        assertEquals(activity.getString(R.string.main_camera_first_prompt), hint.getText().toString());
        // Clicking the hint removes it; the next camera click opens CameraActivity with input set
        // to input_page and adds no hint.
        hint.performClick();
        assertEquals(children, root.getChildCount());

        activity.findViewById(R.id.main_camera_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("input_page", camera.getStringExtra("input"));
        assertEquals(children, root.getChildCount());
    }

    private void turnEndPromptOn() {
        // Writes has_show_end=on into the preferences file OnlineConfigAgent uses for this
        // package; commit writes synchronously, so the value is there when MainActivity is
        // created.
        app.getSharedPreferences(OnlineConfigAgent.PREFS_PREFIX + app.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("has_show_end", "on").commit();
    }

    @Test
    public void endPromptConfirmDownloadsTheFileThroughWorkService() throws Exception {
        TestServer.start();
        turnEndPromptOn();
        // WorkService is created and sent a start command (flags 0, start id 1) before the screen
        // opens, so it is running when the prompt's button broadcasts the download.
        Robolectric.buildService(WorkService.class).create().startCommand(0, 1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView button = dialog.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.end_prompt_button), button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        // Clicking the button closes the dialog and records is_prompt=true in the end_prompt
        // preferences.
        assertTrue(app.getSharedPreferences("end_prompt", 0).getBoolean("is_prompt", false));
        // the request goes to the app's own receiver only, over https
        Intent sent = null;
        // The last ACTION_DOWNLOAD_FILE broadcast is kept; if none was sent, sent stays null and
        // the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (WorkService.ACTION_DOWNLOAD_FILE.equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(sent.getStringExtra(WorkService.EXTRA_DOWNLOAD_URL).startsWith("https://"));

        File file = new File(AppContext.getStoragePath() + "/kkyingyu100k/download/kkpoem.apk");
        // Waits up to 200 rounds of 50 ms looper time plus 50 ms real time, about 10 s in all, for
        // the download to be saved as kkpoem.apk under the storage path.
        for (int i = 0; i < 200 && !file.isFile(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(file.isFile());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("kkpoem"));

        // the back key works again once the prompt has closed
        pressBack(activity);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endPromptCloseOnlyMarksItShown() {
        turnEndPromptOn();
        Robolectric.setupActivity(MainActivity.class);
        // Close only: no download broadcast is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        idle(0);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(WorkService.ACTION_DOWNLOAD_FILE.equals(sent.getAction()));
        }

        // reset clears the latest dialog record, so a null after the second setup shows no prompt
        // was created for that screen.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void trackingStartsOnFirstResumeAndStopsWhenTheAppLeaves() throws Exception {
        // hasResumed and wasPaused are static fields, set to false through reflection before this
        // screen's first resume.
        for (String name : new String[] {"hasResumed", "wasPaused"}) {
            Field field = MainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // tracking_mode 1 in the settings preferences; after 60 s of looper time the toast carries
        // sys_prompt_content formatted with 1.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("tracking_mode", 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(60 * 1000);
        assertEquals(app.getString(R.string.sys_prompt_content, 1), ShadowToast.getTextOfLatestToast());

        // With the only activity paused and stopped and toasts reset, two more minutes of looper
        // time produce no toast.
        controller.pause().stop();
        ShadowToast.reset();
        idle(2 * 60 * 1000);
        assertNull(ShadowToast.getLatestToast());
    }
}
