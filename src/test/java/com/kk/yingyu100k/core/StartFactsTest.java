/*
 * Checks what the app reports at start-up under Robolectric's plain Application: the test sees
 * itself in the main process, reads the channel "kk", has the debug flag off after initDebugFlag,
 * and finds AppContext.context holding that same Application.
 */
package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartFactsTest {

    @Test
    public void mainProcessChannelAndReleaseFlag() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppInfoUtils.isMainProcess(app));
        assertEquals("kk", AppInfoUtils.getChannel(app));
        // The debug flag is read only after initDebugFlag has run with the application, so this
        // call must come before isDebuggable.
        DebugUtils.initDebugFlag(app);
        assertFalse(DebugUtils.isDebuggable());
        assertSame(app, AppContext.context);
    }
}
