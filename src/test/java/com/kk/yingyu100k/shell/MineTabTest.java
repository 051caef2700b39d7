/*
 * Tests the mine tab and the display-mode switch under Robolectric. Each test starts MainActivity
 * on the mine tab, clicks views and reads which activity each click started, and for the user
 * display logs a user in and out through UserManager, with an @After hook that logs out so the
 * next test starts without a user. The mode toggle is followed across three activities:
 * MainActivity stores mode 2 and finishes, DisplayModeAnimationActivity runs while its window is
 * drawn in 100 ms steps, then a new MainActivity comes back in the main_color_gril colours.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseModeActivity;
import com.kk.yingyu100k.activity.DisplayModeAnimationActivity;
import com.kk.yingyu100k.activity.DownloadActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.kk.yingyu100k.activity.ThirdPartLoginActivity;
import com.kk.yingyu100k.activity.TradeActivity;
import com.kk.yingyu100k.activity.UserInfoActivity;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.net.login.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The mine tab, the display mode switch and ChooseModeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity openMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.PAGE_KEY, MainActivity.PAGE_MINE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 10 ms of looper time lets work the tab posts during setup run.
        idle(10);
        return activity;
    }

    private static String opened(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the started intent off the queue, so each call sees only the screen its own click
        // opened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void login(String mobile, String nickName) {
        // Mobile and nickname are the third and fourth arguments; idle(10) then gives the tab time
        // to show the new user.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).login(UserManager.NORMAL_LOGIN, 7, mobile,
                nickName, "", "token", "", "", "", "", "", false, false, "", "");
        idle(10);
    }

    @After
    public void logout() {
        // Logs out only when a user is present, since getUserInfo is null after a test that never
        // logged in or already logged out.
        if (UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo() != null) {
            UserManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        }
    }

    @Test
    public void nameAndPortraitFollowTheUserAndItemsOpenTheirScreens() {
        MainActivity activity = openMineTab();
        TextView name = activity.findViewById(R.id.mine_user_name);
        ImageView portrait = activity.findViewById(R.id.mine_user_head_portarit);
        assertEquals(activity.getString(R.string.mine_user_name_default), name.getText().toString());
        assertEquals(R.drawable.portrait_mine, shadowOf(portrait.getDrawable()).getCreatedFromResId());
        // Logged out, mine_mine leads to ThirdPartLoginActivity; logged in, to UserInfoActivity.
        assertEquals(ThirdPartLoginActivity.class.getName(), opened(activity, R.id.mine_mine));

        // no nickname: the mobile after its sixth digit
        login("13800138000", "");
        // 13800138000 without its first six digits, 138001, leaves 38000.
        assertEquals("38000", name.getText().toString());
        assertEquals(UserInfoActivity.class.getName(), opened(activity, R.id.mine_mine));
        // A nickname, when given, replaces the mobile; logging out brings back the default name.
        login("13800138000", "小明");
        assertEquals("小明", name.getText().toString());
        UserManager.getInstance(activity).logout();
        idle(10);
        assertEquals(activity.getString(R.string.mine_user_name_default), name.getText().toString());

        assertEquals(DownloadActivity.class.getName(), opened(activity, R.id.mine_function_download));
        assertEquals(SettingActivity.class.getName(), opened(activity, R.id.home_mine_setting));
        assertEquals(TradeActivity.class.getName(), opened(activity, R.id.mine_app_recommend));
        activity.findViewById(R.id.mine_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the banner answered "loaded", which is counted
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("onEvent loaded"));
    }

    /** Robolectric draws nothing by itself; view animations advance as the window is drawn. */
    private static void drawFor(View decor, long ms) {
        // Needs a laid-out decor view, as Bitmap.createBitmap rejects a width or height of 0. For
        // ms = 3000 the loop draws 31 times, at t = 0, 100, ... 3000, and advances the looper 3100
        // ms in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= ms; t += 100) {
            decor.draw(canvas);
            idle(100);
        }
    }

    @Test
    public void toggleStoresGirlModeAndTheAppComesBackInIt() {
        MainActivity activity = openMineTab();
        // One click stores display mode 2, finishes this screen and starts
        // DisplayModeAnimationActivity.
        activity.findViewById(R.id.mine_display_mode_togglebutton_id).performClick();
        assertEquals(2, SettingsStore.getDisplayMode(activity));
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayModeAnimationActivity.class.getName(), next.getComponent().getClassName());
        DisplayModeAnimationActivity animation = Robolectric.buildActivity(DisplayModeAnimationActivity.class, next)
                .setup().get();
        assertEquals(R.drawable.display_mode_gril, shadowOf(((ImageView) animation.findViewById(R.id.display_mode_im))
                .getDrawable()).getCreatedFromResId());
        // 3 s of drawing carries the animation to its end, after which the activity finishes and
        // starts MainActivity.
        drawFor(animation.getWindow().getDecorView(), 3000);
        assertTrue(animation.isFinishing());

        Intent back = shadowOf(animation).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idle(10);
        // The new MainActivity reads mode 2 and uses main_color_gril for both the study tab text
        // and the mine_mine background.
        int girl = main.getResources().getColor(R.color.main_color_gril);
        assertEquals(girl, ((TextView) main.findViewById(R.id.main_study_button)).getCurrentTextColor());
        assertEquals(girl, ((ColorDrawable) main.findViewById(R.id.mine_mine).getBackground()).getColor());
    }

    @Test
    public void chooseModePicksAModeAndOpensTheMainScreen() {
        ChooseModeActivity choose = Robolectric.setupActivity(ChooseModeActivity.class);
        // mode_gril stores mode 2 and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, finishing
        // ChooseModeActivity.
        choose.findViewById(R.id.mode_gril).performClick();
        assertEquals(2, SettingsStore.getDisplayMode(choose));
        Intent main = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(choose.isFinishing());
    }
}
