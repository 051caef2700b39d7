/*
 * Checks the startup of the manifest's application under Robolectric: AppContext holds the
 * application as soon as it exists, and the rest of the setup is delayed on the main looper until
 * 1000 ms. Idling 900 ms and then 100 more shows that boundary, after which WorkService has been
 * started and the push agent's handlers, channel and notification flags are set.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.kk.yingyu100k.BuglyTinkerApplication;
import com.kk.yingyu100k.push.PushClickHandler;
import com.kk.yingyu100k.push.UMengCustomMessageHandler;
import com.kk.yingyu100k.service.WorkService;
import com.kk.yingyu100k.utils.AppContext;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The manifest's application starts the app; its heavy work runs one second later. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFillsAppContextThenHeavyWorkRunsAfterOneSecond() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BuglyTinkerApplication);
        // These static fields are already filled before the test body runs, and dictApplication is
        // the same object registered as phoneStateManager.
        assertSame(app, AppContext.application);
        assertSame(app, AppContext.context);
        assertSame(app, AppContext.dictApplication.getApplication());
        assertSame(AppContext.dictApplication, AppContext.phoneStateManager);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // peek leaves the queue intact, so the same intent is still taken by getNextStartedService
        // after the next 100 ms.
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), service.getComponent().getClassName());
        PushAgent agent = PushAgent.getInstance(app);
        assertTrue(agent.getMessageHandler() instanceof UMengCustomMessageHandler);
        assertTrue(agent.getNotificationClickHandler() instanceof PushClickHandler);
        assertEquals("kk", agent.getMessageChannel());
        assertNotNull(agent.getRegistrationId());
        // sound and vibrate are on by default: 1 = on
        assertEquals(1, agent.getNotificationPlaySound());
        assertEquals(1, agent.getNotificationPlayVibrate());
        // not MIUI: Xiaomi push is unregistered
        assertEquals("unregisterPush", ShadowLog.getLogsForTag("MiPushClient").get(0).msg);
        assertEquals("init YOUR_BUGLY_APP_ID channel kk", ShadowLog.getLogsForTag("Bugly").get(0).msg);
    }
}
