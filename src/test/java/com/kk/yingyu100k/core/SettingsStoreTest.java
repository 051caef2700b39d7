package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookIdIsNoneUntilChosen() {
        assertTrue(SettingsStore.getBookId(context) <= 0);
        SettingsStore.setBookId(context, 7);
        assertEquals(7, SettingsStore.getBookId(context));
    }

    @Test
    public void displayModeSwitchesBoyAndGirl() {
        assertTrue(DeviceUtils.isBoyMode(context));
        SettingsStore.setDisplayMode(context, 2);
        assertFalse(DeviceUtils.isBoyMode(context));
        SettingsStore.setDisplayMode(context, 1);
        assertTrue(DeviceUtils.isBoyMode(context));
    }

    @Test
    public void firstTimeHintsShowUntilTurnedOff() {
        assertTrue(SettingsStore.isFirstCameraClick(context));
        SettingsStore.setFirstCameraClick(context, false);
        assertFalse(SettingsStore.isFirstCameraClick(context));
    }
}
