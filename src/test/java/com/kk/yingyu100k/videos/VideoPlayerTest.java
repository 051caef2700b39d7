/*
 * Runs the video player activity under Robolectric, with the RealSleepClock shadow. The first test
 * creates an empty local file for V1 and checks that the player opens that path instead of the
 * URL. It then drives the player by hand through prepare, pause and play, panel hiding, an
 * incoming call and the home key. It judges whether progress updates run by counting live threads
 * by class name. The second test fires the error listener and expects a toast and the activity to
 * finish. Each test must assign controller, because tearDown pauses, stops and destroys that
 * activity after every test so the player's threads end.
 */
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
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.kk.kkads.ads.controller.PauseAd;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.VedioPlayerActivity;
import com.kk.yingyu100k.data.VideoPathHelper;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.PhoneStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The video player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class VideoPlayerTest {
    /**
     * Set by each test when it builds the activity; tearDown uses it to take the activity through
     * pause, stop and destroy.
     */
    private ActivityController<VedioPlayerActivity> controller;

    @Before
    public void setUp() {
        Videos.setUp();
    }

    /** The player's update threads end with it, whatever the test's outcome. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void aLocalFilePlaysFromTheStartPausesWithTheAdOnACallAndHomeCloses() throws Exception {
        File file = new File(VideoPathHelper.getLocalPath(Videos.V1));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // this test's telephony service feeds the one phone-state registry
        ReflectionHelpers.setStaticField(PhoneStateManager.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the singleton first makes getInstance build a manager for this run's
        // application. Placing it in the application's field routes the later call state to the
        // player.
        ReflectionHelpers.setField(AppContext.dictApplication, "mPhoneStateListenerManager", PhoneStateManager.getInstance(app));
        // The intent carries the remote URL with the title, id and grade_id extras. The assertion
        // below expects the local file path to be used because the file exists.
        Intent intent = new Intent(app, VedioPlayerActivity.class).putExtra("url", Videos.V1)
                .putExtra("title", "Hello Song").putExtra("id", 1).putExtra("grade_id", "1");
        controller = Robolectric.buildActivity(VedioPlayerActivity.class, intent).setup();
        VedioPlayerActivity activity = controller.get();
        VideoView videoView = (VideoView) activity.findViewById(R.id.vv_videoview);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(file.getPath(), video.getVideoPath());

        // the media player reports the file ready: it plays from the start
        video.setDuration(60000);
        // The shadow never prepares media, so the prepared callback is fired by hand with a null
        // player. The 60000 ms duration is set before this call so it is already in place when the
        // listener runs.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_option).getVisibility());

        // pause shows the pause ad and stops the progress updates; play again hides it and updates again
        PauseAd pauseAd = ReflectionHelpers.getField(activity, "pauseAd");
        // While playing, exactly one thread whose class name ends in $ProgressThread is alive.
        assertEquals(1, progressThreads());
        activity.findViewById(R.id.rl_option).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        assertTrue(pauseAd.isShowing());
        // Polls every 20 ms for up to 2000 ms, because the progress thread may still be alive just
        // after the pause click.
        for (long end = System.currentTimeMillis() + 2000; progressThreads() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(0, progressThreads());
        activity.findViewById(R.id.rl_option).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(pauseAd.isShowing());
        // Playing again starts a new progress thread, so the count goes back to one.
        assertEquals(1, progressThreads());

        // panels shown by a tap hide again while the video plays on (here they are hidden, as after their out-animation)
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setField(activity, "panelsVisible", false);
        activity.findViewById(R.id.fl_video_container).performClick();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_vedio_progress);
        // Moves the seek bar to 100, 200 and so on up to 4000, advancing the main looper 100 ms
        // each round. That is 4 seconds of simulated time in all, so delayed work posted by the
        // tap can run.
        for (int i = 1; i <= 40; i++) {
            bar.setProgress(i * 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // the title panel's last animation is the out-animation, the one that keeps it hidden
        Animation last = activity.findViewById(R.id.rl_title).getAnimation();
        assertTrue(last != null && last.getFillAfter());

        // an incoming call pauses
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager reports a ringing call to its listeners, and the test
        // expects the player to pause on it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // the home key closes the player
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The broadcast is handled on the main looper, so it is drained before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoThatCannotPlaySaysSoAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioPlayerActivity.class)
                .putExtra("url", Videos.V1).putExtra("title", "Hello Song").putExtra("id", 1).putExtra("grade_id", "1");
        controller = Robolectric.buildActivity(VedioPlayerActivity.class, intent).setup();
        VedioPlayerActivity activity = controller.get();
        // No local file exists here because setUp gives a fresh storage root. The error callback
        // is fired by hand with what 1 and extra 0.
        shadowOf((VideoView) activity.findViewById(R.id.vv_videoview)).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static int progressThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches by name only, so this counts every live thread in the JVM whose class is a
            // nested class named ProgressThread, not only the activity's own.
            if (thread.isAlive() && thread.getClass().getName().endsWith("$ProgressThread")) {
                count++;
            }
        }
        return count;
    }
}
