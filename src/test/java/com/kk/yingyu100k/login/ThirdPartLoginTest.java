/*
 * Tests the third-party login screen with each provider's nextAnswer field set to "grant" or
 * "cancel". A grant leads to a server login whose nickname begins with the provider's name, e.g.
 * "QQ用户", and the screen finishes. A cancel or a missing network gives a toast and no user. A
 * local fake server returns chosen replies to check which of them leave nobody logged in. tearDown
 * resets every nextAnswer and calls TestServer.start, so later tests start from the same state.
 */
package com.kk.yingyu100k.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.ThirdPartLoginActivity;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.net.login.UserManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartLoginTest {
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        UserManager.getInstance(context).logout();
    }

    @After
    public void tearDown() {
        Tencent.nextAnswer = "grant";
        SsoHandler.nextAnswer = "grant";
        IWXAPI.nextAnswer = "grant";
        TestServer.start();
    }

    private ThirdPartLoginActivity tap(ThirdPartLoginActivity login, int button) {
        login.findViewById(button).performClick();
        return login;
    }

    private ThirdPartLoginActivity open() {
        return Robolectric.buildActivity(ThirdPartLoginActivity.class).setup().get();
    }

    @Test
    public void eachProviderGrantLogsInShowsTheNicknameAndClosesTheLoginScreen() throws Exception {
        // MainActivity is opened on its mine page, whose user name label must show the new
        // nickname afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_KEY, MainActivity.PAGE_MINE)).setup().get();
        int[] buttons = {R.id.btn_weixin_login, R.id.btn_weibo_login, R.id.btn_qq_login};
        String[] names = {"微信用户", "微博用户", "QQ用户"};
        for (int i = 0; i < buttons.length; i++) {
            // Logging out each round makes the mine tap open ThirdPartLoginActivity again.
            UserManager.getInstance(context).logout();
            main.findViewById(R.id.mine_mine).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ThirdPartLoginActivity.class.getName(), next.getComponent().getClassName());
            final ThirdPartLoginActivity login = tap(
                    Robolectric.buildActivity(ThirdPartLoginActivity.class, next).setup().get(), buttons[i]);
            Waits.until(login::isFinishing);
            assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
            String nickname = AppContext.getUserInfo().getNickname();
            // Only the provider prefix is fixed; the rest of the nickname comes from the server.
            assertTrue(nickname, nickname.startsWith(names[i]));
            assertEquals(nickname, ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());
        }
    }

    @Test
    public void cancelToastsAndTheButtonsStayUsable() throws Exception {
        // With "cancel" the QQ login ends in the cancel toast, and the same screen can still log
        // in on the next tap.
        Tencent.nextAnswer = "cancel";
        final ThirdPartLoginActivity login = tap(open(), R.id.btn_qq_login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.login_qq_cancle), ShadowToast.getTextOfLatestToast());
        assertNull(AppContext.getUserInfo());

        Tencent.nextAnswer = "grant";
        tap(login, R.id.btn_qq_login);
        Waits.until(login::isFinishing);
        assertTrue(AppContext.getUserInfo().getNickname().startsWith("QQ用户"));
    }

    @Test
    public void withoutNetworkNoLoginStarts() {
        // The network is set to -1 before the tap, so the tap ends in the network_not_connect
        // toast.
        Waits.network(-1);
        tap(open(), R.id.btn_weixin_login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.network_not_connect), ShadowToast.getTextOfLatestToast());
        assertNull(AppContext.getUserInfo());
    }

    /** The server names a third-party user by provider and uid, e.g. "QQ用户10001". */
    private String loginWith(int button) throws Exception {
        final ThirdPartLoginActivity login = tap(open(), button);
        Waits.until(login::isFinishing);
        return AppContext.getUserInfo().getNickname();
    }

    @Test
    public void theSameAccountIsTheSameUserAndAnotherIsANewOne() throws Exception {
        String first = loginWith(R.id.btn_qq_login);
        assertEquals(first, loginWith(R.id.btn_qq_login));
        // Each prefix, "QQ用户" and "微博用户", is four characters long, so substring(4) compares the
        // two users' trailing parts.
        assertNotEquals(first.substring(4), loginWith(R.id.btn_weibo_login).substring(4));
    }

    @Test
    public void aReplyOtherThan200Or508OrWithoutUidKeepsNobodyLoggedIn() throws Exception {
        // A one-element array lets the handler read a reply that each loop round replaces.
        final String[] reply = new String[1];
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes("UTF-8");
            // The HTTP status is always 200; only the status field in the JSON body changes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fake.start();
        try {
            System.setProperty("yingyu100k.server", "http://127.0.0.1:" + fake.getAddress().getPort());
            // The three replies are: status 500, status 200 with uid 0, and status 508 without a
            // uid.
            String[] replies = {"{\"status\":500,\"uid\":7,\"token\":\"t\"}", "{\"status\":200,\"uid\":0}",
                    "{\"status\":508,\"token\":\"t\"}"};
            // Status 500 gives login_fail; the other two give login_bbs_fail.
            int[] toasts = {R.string.login_fail, R.string.login_bbs_fail, R.string.login_bbs_fail};
            for (int i = 0; i < replies.length; i++) {
                // A normal login goes in before each attempt, so the null check below shows the
                // failed reply leaves nobody logged in.
                UserManager.getInstance(context).login(UserManager.NORMAL_LOGIN, 5, "13800138000", "old", "",
                        "t", "", "", "", "", "", true, false, "", "");
                reply[0] = replies[i];
                ShadowToast.reset();
                final ThirdPartLoginActivity login = tap(open(), R.id.btn_qq_login);
                Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(context.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
                assertNull(AppContext.getUserInfo());
                assertFalse(login.isFinishing());
            }
        } finally {
            // The fake server is stopped even when an assertion fails.
            fake.stop(0);
        }
    }
}
