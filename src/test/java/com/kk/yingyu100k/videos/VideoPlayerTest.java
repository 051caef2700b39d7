package com.kk.yingyu100k.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.VideoView;

import com.kk.kkads.ads.controller.PauseAd;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.VedioPlayerActivity;
import com.kk.yingyu100k.data.VideoPathHelper;
import com.kk.yingyu100k.utils.PhoneStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** F3: the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class VideoPlayerTest {

    @Before
    public void setUp() {
        Videos.setUp();
    }

    @Test
    public void aLocalFilePlaysFromTheStartPausesWithTheAdOnACallAndHomeCloses() throws Exception {
        File file = new File(VideoPathHelper.getLocalPath(Videos.V1));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // this test's telephony service feeds the one phone-state registry
        ReflectionHelpers.setStaticField(PhoneStateManager.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VedioPlayerActivity.class).putExtra("url", Videos.V1)
                .putExtra("title", "Hello Song").putExtra("id", 1).putExtra("grade_id", "1");
        ActivityController<VedioPlayerActivity> controller =
                Robolectric.buildActivity(VedioPlayerActivity.class, intent).setup();
        VedioPlayerActivity activity = controller.get();
        VideoView videoView = (VideoView) activity.findViewById(R.id.vv_videoview);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(file.getPath(), video.getVideoPath());

        // the media player reports the file ready: it plays from the start
        video.setDuration(60000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_option).getVisibility());

        // pause shows the pause ad; play again hides it
        PauseAd pauseAd = ReflectionHelpers.getField(activity, "bannerAd");
        activity.findViewById(R.id.rl_option).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        assertTrue(pauseAd.isShowing());
        activity.findViewById(R.id.rl_option).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(pauseAd.isShowing());

        // an incoming call pauses
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // the home key closes the player
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
