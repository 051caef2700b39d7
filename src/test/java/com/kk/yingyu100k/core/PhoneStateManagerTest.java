/*
 * Checks that PhoneStateManager passes call state changes from the TelephonyManager to the
 * callbacks added to it. A callback gets ringing with the number and off-hook while it is added,
 * and stops getting states once it is removed.
 */
package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.kk.yingyu100k.utils.PhoneStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneStateManagerTest {

    @Test
    public void callStatesReachRegisteredCallbacksOnly() throws Exception {
        // a fresh manager on this test's TelephonyManager (the one of an earlier test may be kept)
        Field instance = PhoneStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance, so getInstance builds a manager on this test's
        // TelephonyManager.
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<String>();
        PhoneStateManager.PhoneStateCallback callback = new PhoneStateManager.PhoneStateCallback() {
            @Override
            public void onCallRinging(String number) {
                seen.add("ringing " + number);
            }

            @Override
            public void onCallOffHook(String number) {
                seen.add("offhook");
            }

            @Override
            public void onCallIdle(String number) {
                seen.add("idle");
            }
        };
        PhoneStateManager manager = PhoneStateManager.getInstance(context);
        manager.addListener(callback);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow delivers each state change to the manager at once, so the callbacks have run
        // before the next line.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        manager.removeListener(callback);
        // Sent after removeListener, so "idle" must not appear in seen.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        // Order matters: ringing with its number first, then off-hook.
        assertEquals("[ringing 10086, offhook]", seen.toString());
    }
}
