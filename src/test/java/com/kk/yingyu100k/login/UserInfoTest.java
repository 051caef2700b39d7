/*
 * Checks that the user name given to UserManager.login shows both on the Mine page and on the
 * profile screen. It then checks that logging out from the profile finishes the profile, clears
 * AppContext's user and puts the default name back on the Mine page, which is still alive.
 */
package com.kk.yingyu100k.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.UserInfoActivity;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.net.login.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void theProfileShowsTheUserAndLogoutBringsBackTheDefaultName() {
        Context context = RuntimeEnvironment.getApplication();
        // The login comes before MainActivity is built, so its Mine page can read the name during
        // setup.
        UserManager.getInstance(context).login(UserManager.NORMAL_LOGIN, 1001, "13800138000", "小明",
                "https://login.example/login/portrait.png", "t", "", "", "", "", "", true, false, "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_KEY, MainActivity.PAGE_MINE)).setup().get();
        TextView mineName = (TextView) main.findViewById(R.id.mine_user_name);
        assertEquals("小明", mineName.getText().toString());

        main.findViewById(R.id.mine_mine).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the profile is built from the
        // captured intent.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        assertEquals("小明", ((TextView) profile.findViewById(R.id.user_info_user_name)).getText().toString());

        profile.findViewById(R.id.login_out).performClick();
        // Lets the main looper run its pending work before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertNull(AppContext.getUserInfo());
        // This is the same TextView read at the start, so the older activity updates without being
        // rebuilt.
        assertEquals(context.getString(R.string.mine_user_name_default), mineName.getText().toString());
    }
}
