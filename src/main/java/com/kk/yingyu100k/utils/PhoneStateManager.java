package com.kk.yingyu100k.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of phone-call callbacks: listens to the telephony call state and tells every
 * registered callback when a call rings, goes off hook or ends.
 */
public class PhoneStateManager {

    public interface PhoneStateCallback {
        void onCallRinging(String number);

        void onCallOffHook(String number);

        void onCallIdle(String number);
    }

    private static PhoneStateManager instance;

    private final List<PhoneStateCallback> listeners = new ArrayList<PhoneStateCallback>();

    private PhoneStateManager(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted: no call states arrive
            }
        }
    }

    /**
     * The one manager, created on first use (on the main thread). DictApplication, which forwards
     * register/unRegisterPhoneStateListener here, becomes AppContext.phoneStateManager.
     */
    public static synchronized PhoneStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateManager(context);
        }
        AppContext.phoneStateManager = AppContext.dictApplication;
        return instance;
    }

    public synchronized void addListener(PhoneStateCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public synchronized void removeListener(PhoneStateCallback callback) {
        listeners.remove(callback);
    }

    private synchronized List<PhoneStateCallback> snapshot() {
        return new ArrayList<PhoneStateCallback>(listeners);
    }

    @SuppressWarnings("deprecation")
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String number) {
            for (PhoneStateCallback callback : snapshot()) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    callback.onCallRinging(number);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    callback.onCallOffHook(number);
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    callback.onCallIdle(number);
                }
            }
        }
    }
}
