package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.view.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        DebugUtils.initDebugFlag(app);
        assertFalse(DebugUtils.isDebuggable());
        assertSame(app, AppContext.context);
    }

    @Test
    public void confirmDialogShowsMessageAndHandsClicksToListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder clicks = new StringBuilder();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("下载吗？");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.append("yes");
            }
        });
        dialog.show();
        assertEquals("下载吗？", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("yes", clicks.toString());
    }
}
