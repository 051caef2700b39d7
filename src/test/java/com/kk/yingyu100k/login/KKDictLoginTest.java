/*
 * Tests the phone-and-password login screen against the test server. It starts logged out, fills
 * both fields and taps start. With the right password the nickname is stored, the screen finishes
 * with RESULT_OK, and passing that result back finishes the third-party login screen too. An empty
 * field gives its own prompt at once; a wrong password shows the server's message and nobody is
 * logged in.
 */
package com.kk.yingyu100k.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.KKDictLoginActivity;
import com.kk.yingyu100k.activity.ThirdPartLoginActivity;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.net.login.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KKDictLoginTest {
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Logging out before each test keeps a login from an earlier test from deciding this one.
        UserManager.getInstance(context).logout();
    }

    private void fill(Activity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_start).performClick();
    }

    @Test
    public void theRightPasswordLogsInAndClosesBothLoginScreens() throws Exception {
        ThirdPartLoginActivity third = Robolectric.buildActivity(ThirdPartLoginActivity.class).setup().get();
        third.findViewById(R.id.btn_kkdict_login).performClick();
        // The login screen is started for a result, and its intent is reused to build
        // KKDictLoginActivity.
        ShadowActivity.IntentForResult next = shadowOf(third).getNextStartedActivityForResult();
        final KKDictLoginActivity login = Robolectric.buildActivity(KKDictLoginActivity.class, next.intent)
                .setup().get();
        fill(login, "13800138000", "abc123");
        Waits.until(login::isFinishing);
        assertEquals("小明", AppContext.getUserInfo().getNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Passing the OK result back to ThirdPartLoginActivity makes it finish as well.
        shadowOf(third).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(third.isFinishing());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsMessage() throws Exception {
        KKDictLoginActivity login = Robolectric.buildActivity(KKDictLoginActivity.class).setup().get();
        // Empty-field prompts are checked without waiting, since they come without a server call.
        fill(login, "", "abc123");
        assertEquals(context.getString(R.string.input_your_phone_number), ShadowToast.getTextOfLatestToast());
        fill(login, "13800138000", "");
        assertEquals(context.getString(R.string.input_your_password), ShadowToast.getTextOfLatestToast());

        // The reset makes the wait below see only the toast from this attempt.
        ShadowToast.reset();
        fill(login, "13800138000", "abc124");
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // Idling first makes sure no late callback logs the user in before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppContext.getUserInfo());
        assertFalse(login.isFinishing());
    }
}
