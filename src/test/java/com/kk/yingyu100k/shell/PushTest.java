/*
 * Feeds push payloads into the app through its three entry points and checks what comes out:
 * message builds the JSON body, xiaomi wraps it in a MiPushMessage broadcast to the Xiaomi receive
 * action, and umeng wraps it in a UMessage for the handlers PushAgent returns. Output is read from
 * Robolectric's shadow notification manager at id 1000 and from the application's queue of started
 * activities. The main looper is paused, so each entry point is followed by idle before anything
 * is asserted.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.kk.yingyu100k.activity.ChooseModeActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Push messages from Xiaomi and Umeng become notifications that open the activity they name. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then, so
     * posted and delayed work happens before the asserts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The app filters on Channel: in these tests "kk,other" and "" are shown and "huawei" is
     * dropped. Keys such as tab reach the opened activity as string extras.
     */
    private static String message(String id, String channel) {
        return "{\"MessageId\":\"" + id + "\",\"Activity\":\"" + SettingActivity.class.getName()
                + "\",\"Title\":\"新课本上线\",\"Content\":\"快来看看\",\"Channel\":\"" + channel + "\",\"tab\":\"3\"}";
    }

    /** What the Xiaomi SDK sends the app's receiver for a pass-through (or a clicked notification) message. */
    private void xiaomi(String content, boolean passThrough) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("x");
        message.setContent(content);
        // The two flags are set as opposites: true models a data message the app must post itself,
        // false a notification that was tapped.
        message.setPassThrough(passThrough ? 1 : 0);
        message.setNotified(!passThrough);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        idle(10);
    }

    private static UMessage umeng(String custom, String afterOpen) throws Exception {
        JSONObject body = new JSONObject().put("custom", custom).put("after_open", afterOpen);
        // The same custom body serves the message handler (after_open empty) and the click handler
        // (after_open go_custom).
        return new UMessage(new JSONObject().put("msg_id", "u").put("display_type", "custom").put("body", body));
    }

    @Test
    public void passThroughMessageIsShownOnceAndOpensTheNamedActivity() throws Exception {
        xiaomi(message("m1", "kk,other"), true);
        Notification notification = notifications.getNotification(1000);
        assertEquals("新课本上线", notification.extras.getString(Notification.EXTRA_TITLE));
        // With no push settings saved, lights, sound and vibration are all requested.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                notification.defaults);

        // Sending the content intent acts as the user's tap; the idle lets the start reach the
        // shadow's queue.
        notification.contentIntent.send();
        idle(10);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("tab"));

        // the same message through Umeng, after the heavy work registered its handlers: shown already
        idle(1000);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Repeats are matched by MessageId across both SDKs: m1 came through Xiaomi, so nothing is
        // posted for it, while the new m2 is.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, umeng(message("m1", "kk"), ""));
        assertNull(notifications.getNotification(1000));
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, umeng(message("m2", "kk"), ""));
        assertEquals("快来看看", notifications.getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageForAnotherChannelIsDroppedAndSoundFollowsTheSetting() {
        xiaomi(message("m3", "huawei"), true);
        assertNull(notifications.getNotification(1000));

        // Turning off push_sound and push_vibrate in the settings file leaves only DEFAULT_LIGHTS
        // on the next notification.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("push_sound", false).putBoolean("push_vibrate", false).commit();
        xiaomi(message("m4", ""), true);
        assertEquals(Notification.DEFAULT_LIGHTS, notifications.getNotification(1000).defaults);
    }

    @Test
    public void notificationClicksOpenTheNamedActivityWithItsExtras() throws Exception {
        // a message that names no activity opens none
        xiaomi("{\"from\":\"push\"}", false);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With passThrough false the message counts as a tapped notification, so the named
        // activity starts at once and other keys such as from become extras.
        xiaomi("{\"Activity\":\"" + ChooseModeActivity.class.getName() + "\",\"from\":\"push\"}", false);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseModeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));

        idle(1000);
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app,
                umeng("{\"Activity\":\"" + SettingActivity.class.getName() + "\"}", "go_custom"));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
