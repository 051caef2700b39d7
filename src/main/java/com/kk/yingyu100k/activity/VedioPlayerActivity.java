/*
 * Plays one video, either from a local path given by VideoPathHelper or from a URL built by
 * UrlBuilder, chosen by the launching intent's is_online extra. A background ProgressThread polls
 * the video view every 100 ms and posts ProgressUpdater to the UI thread while keepUpdating stays
 * true, and the title and bottom panels slide out 3000 ms after the last touch through
 * hideHandler. Play and pause go through pausePlayback, the option-panel branch of onClick and
 * resumePlayback, which share the paused and keepUpdating flags. A pause ad and a countdown banner
 * ad sit in the video container. A ringing phone pauses playback, and the Home key, a playback
 * error or an ad's exit callback closes the activity.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.kkads.ads.controller.AbsAdController;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.data.VideoPathHelper;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.PhoneStateManager;
import com.kk.yingyu100k.utils.UrlBuilder;
import com.kk.yingyu100k.view.KKVedioView;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放页面
 * 
 * 广告控制器：视频开始广告
 * 广告控制器：播放暂停广告
 * 
 */
public class VedioPlayerActivity extends BaseVolumnDialogActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Intent extra passed to VideoPathHelper.getLocalPath for local play, or to UrlBuilder.build
     * for online play.
     */
    public static final String URL_KEY = "url";

    public static final String TITLE_KEY = "title";

    /**
     * Int extra. A missing value reads as -1, which onCreate treats as absent.
     */
    public static final String ID_KEY = "id";

    public static final String GRADE_ID_KEY = "grade_id";

    /**
     * Only its presence matters: any non-empty string selects online play, and an absent or empty
     * one selects the local file.
     */
    public static final String IS_ONLINE_KEY = "is_online";

    private String gradeId;

    private String videoUrl;

    private String title;

    private boolean isOnline;

    /**
     * Polled by ProgressThread. Clearing it ends the current loop, so each resume must set it back
     * to true and start a new thread.
     */
    boolean keepUpdating = true;

    /**
     * Changes only when an animation starts or ends, so it reads false during a slide-in and true
     * during a slide-out.
     */
    boolean panelsVisible = true;

    int seekTarget;

    /**
     * Position in milliseconds that restoreProgress seeks to and puts on the progress bar.
     * onCompletion resets it to 0.
     */
    int savedPosition;

    /**
     * Set by a real pause or by completion. It decides whether an option-panel tap resumes or
     * pauses, and whether a container tap schedules the auto-hide.
     */
    boolean paused;

    /**
     * 视频id
     */
    private int videoId = -1;

    private TextView timeView;

    private TextView durationView;

    TextView countdownView;

    private TextView titleView;

    private View backButton;

    private View optionPanel;

    private SeekBar progressBar;

    View bottomPanel;

    View playButton;

    KKVedioView videoView;

    View pauseButton;

    View titlePanel;

    View loadingView;

    private com.kk.kkads.ads.controller.PauseAd pauseAd;//暂停广告控制器

    private com.kk.kkads.ads.controller.BannerAd countdownAd;//倒计时广告控制器

    /**
     * 电话中断监听对象
     */
    private VedioPlayerActivity.PhoneCallListener phoneCallListener;

    /**
     * HOME键监听对象
     */
    private VedioPlayerActivity.HomeKeyReceiver homeKeyReceiver;

    private ViewGroup videoContainer;//视频容器

    private static final int HIDE_DELAY_MS = 3000;

    /**
     * Holds only pending auto-hide runnables, so removeCallbacksAndMessages(null) cancels the hide
     * timer without touching progressHandler.
     */
    private final Handler hideHandler = new Handler();

    Handler progressHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUrl = getIntent().getStringExtra(URL_KEY);
        title = getIntent().getStringExtra(TITLE_KEY);
        videoId = getIntent().getIntExtra(ID_KEY,-1);
        gradeId = getIntent().getStringExtra(GRADE_ID_KEY);

        // A missing extra leads only to the DebugUtils call; nothing here stops startup.
        if(TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(title) ||
                videoId == -1 || TextUtils.isEmpty(gradeId)){
            DebugUtils.assertNotDebuggable();
        }

        setContentView(R.layout.activity_vedio_player);

        if(TextUtils.isEmpty(getIntent().getStringExtra(IS_ONLINE_KEY))) {
            videoUrl = VideoPathHelper.getLocalPath(videoUrl);
        } else {
            isOnline = true;
            AnalyticsHelper.onEvent(this, "vedio_online_play_count");
            AnalyticsHelper.onEventWithParam(getApplicationContext(), "vedio_online_play_id", "vedio_online_play_key", String.valueOf(videoId));
            AnalyticsHelper.onEventWithParam(getApplicationContext(), "vedio_online_grade_id", "vedio_online_grade_key", gradeId);
        }

        // Order matters: the views must exist before the ads, which are attached to
        // videoContainer. The ads must exist before the listeners, because the phone and click
        // handlers call pauseAd.
        findViews();

        initCountdownAd();

        initPauseAd();

        setupListeners();

        loadVideo();
    }

    /**
     * Runs last in onCreate, after the prepared, completion and error listeners are attached, so
     * onPrepared takes over once the source is ready.
     */
    private void loadVideo() {
        if(isOnline){
            videoView.setVideoURI(Uri.parse(UrlBuilder.build(videoUrl)));
        } else {
            videoView.setVideoPath(videoUrl);
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getName());
        AnalyticsHelper.onActivityResume(this);
        super.onResume();

        AnalyticsHelper.onEvent(this, "true_activity_resume");
        AnalyticsHelper.onEvent(this, "vedio_play_resume");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onActivityPause(this);

        AnalyticsHelper.onPageEnd(getClass().getName());
    }

    /**
     * 显示标题和播放条
     */
    private void showPanels() {
        // Clearing stops a slide that is still running, so a quick second tap starts the new
        // direction at once.
        titlePanel.clearAnimation();
        bottomPanel.clearAnimation();

        Animation titleAnim = AnimationUtils.loadAnimation(VedioPlayerActivity.this, R.anim.vedio_title_panel_in);
        Animation bottomAnim = AnimationUtils.loadAnimation(VedioPlayerActivity.this, R.anim.vedio_bottom_panel_in);

        titlePanel.startAnimation(titleAnim);
        bottomPanel.startAnimation(bottomAnim);

        // Visibility is set right after the animations start, so the panels appear together with
        // the slide-in.
        titlePanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);

        bottomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                panelsVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelsVisible = true;
            }
        });
    }

    /**
     * 隐藏标题和播放条
     */
    final void hidePanels() {
        // Unlike showPanels, this leaves visibility unchanged and only runs the out animations.
        titlePanel.clearAnimation();
        bottomPanel.clearAnimation();

        Animation titleAnim = AnimationUtils.loadAnimation(VedioPlayerActivity.this, R.anim.vedio_title_panel_out);
        Animation bottomAnim = AnimationUtils.loadAnimation(VedioPlayerActivity.this, R.anim.vedio_bottom_panel_out);

        titlePanel.startAnimation(titleAnim);
        bottomPanel.startAnimation(bottomAnim);

        bottomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                panelsVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelsVisible = false;
            }
        });
    }

    /**
     * Posted once, with no delay, from onPrepared.
     */
    final Runnable hidePanelsTask = new Runnable() {
        @Override
        public void run() {
            hidePanels();
        }
    };

    /**
     * Each call posts a fresh runnable and cancels nothing. Callers clear hideHandler first when
     * they want a single 3000 ms timer counting from now.
     */
    final void scheduleHidePanels() {
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePanels();
            }
        }, HIDE_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Stops any ProgressThread loop before the views it updates go away.
        keepUpdating = false;

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

        if (phoneCallListener != null) {
            AppContext.phoneStateManager.unRegisterPhoneStateListener(phoneCallListener);
        }
        hideHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

        // The pause ad is released after super.onDestroy, once the receiver, the phone listener
        // and the handler callbacks are already removed.
        if(pauseAd != null) pauseAd.destroy();
    }

    private void setupListeners() {
        // Volume dialog setup comes from the base class.
        initVolumeDialog();
        videoContainer.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        countdownView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        optionPanel.setOnClickListener(this);


        // Touches on these views go to onTouch, which restarts the auto-hide timer.
        titlePanel.setOnTouchListener(this);

        progressBar.setOnTouchListener(this);
        bottomPanel.setOnTouchListener(this);

        progressBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Only user drags cancel and restart the hide timer, not the 100 ms
                    // programmatic updates.
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser) {
                            hideHandler.removeCallbacksAndMessages(null);
                            scheduleHidePanels();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        // Both listeners are registered here and removed in onDestroy, so this method must run
        // only once per activity.
        phoneCallListener = new VedioPlayerActivity.PhoneCallListener();
        AppContext.phoneStateManager.registerPhoneStateListener(phoneCallListener);
        homeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected boolean isPlaying() {
        // Gives the base class the video view's real playing state rather than the paused flag.
        return videoView.isPlaying();
    }

    private void findViews() {
        videoContainer = (ViewGroup) findViewById(R.id.fl_video_container);
        loadingView = findViewById(R.id.view_loading);
        videoView = (KKVedioView) findViewById(R.id.vv_videoview);

        optionPanel = findViewById(R.id.rl_option);
        progressBar = (SeekBar) findViewById(R.id.sb_vedio_progress);
        bottomPanel = findViewById(R.id.rl_bottom);
        backButton = findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titlePanel = findViewById(R.id.rl_title);
        playButton = findViewById(R.id.iv_play);
        pauseButton = findViewById(R.id.iv_pause);
        durationView = (TextView) findViewById(R.id.tv_duration);
        timeView = (TextView) findViewById(R.id.tv_time);
        countdownView = (TextView) findViewById(R.id.countdown);

        titleView.setText(title);

        // The controls stay hidden until onPrepared shows them, so nothing can be pressed before
        // the video is ready.
        optionPanel.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(optionPanel)){
            // Resumes only when paused and not already playing. A new ProgressThread is needed
            // because the old loop ended when keepUpdating was cleared. The pause ad is hidden
            // either way, and this path schedules no auto-hide.
            if (paused) {
                if (!videoView.isPlaying()) {
                    paused = false;
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    keepUpdating = true;
                    videoView.start();
                    new ProgressThread().start();
                }

                pauseAd.hide();

            } else {
                pausePlayback();
            }
        } else if (v.equals(videoContainer)) {
            // A tap on the video area toggles the panels. Hiding by tap also cancels any pending
            // auto-hide; showing them during playback starts it.
            if (panelsVisible) {
                hideHandler.removeCallbacksAndMessages(null);
                hidePanels();
            } else {
                showPanels();
                if (!paused) {
                    scheduleHidePanels();
                }
            }
        } else if (v.equals(countdownView)) {
            // Passes the tap on the countdown text to the start ad, with an empty argument.
            if (countdownAd != null) countdownAd.click("");
        }
    }

    /**
     * The buttons always switch to the "paused" look. However, paused is set, the progress loop
     * stopped and the auto-hide cancelled only if the video was actually playing. The pause ad is
     * shown in both cases.
     */
    private void pausePlayback() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Any exception from the video view is only logged, and the pause ad is still shown
        // afterwards.
        try {
            if(videoView.isPlaying()) {
                videoView.pause();
                paused = true;
                keepUpdating = false;
                hideHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pauseAd.show();
    }

    /**
     * A video that cannot be opened or played is reported and the player closes. Returning true
     * marks the error as handled, so MediaPlayer does not go on to call onCompletion for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DeviceUtils.showToast(getApplicationContext(), R.string.vedio_list_load_failed);
        finish();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The loading view goes and the controls appear only once the video is ready.
        loadingView.setVisibility(View.GONE);
        optionPanel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Posted rather than called, so it runs after resumePlayback has started the slide-in. The
        // panels then slide out at once instead of after 3000 ms.
        progressHandler.postDelayed(hidePanelsTask, 0);
        resumePlayback();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The base-class hook runs before the local state is reset.
        onPlayFinished();
        // With 0 here, the next restoreProgress seeks to the start.
        savedPosition = 0;

        keepUpdating = false;
        // Marking the video as paused makes the next option-panel tap take the resume branch,
        // which starts the video and a new progress thread.
        paused = true;
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);

        progressBar.setProgress(0);
    }

    /**
     * Called only from resumePlayback. In the playing case it starts the progress loop, so
     * keepUpdating must already be true or the new thread exits at once.
     */
    private void restoreProgress() {
        try {
            progressBar.setProgress(savedPosition);
            videoView.seekTo(savedPosition);
            if (paused) {
                videoView.pause();
                showPanels();
            } else {
                new ProgressThread().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            try {
                // The duration text is refreshed on every tick, not set once.
                durationView.setText(formatTime(videoView.getDuration()));
                int pos = videoView.getCurrentPosition();
                timeView.setText(formatTime(pos));
                // Progress is in milliseconds, which matches the max set by ProgressThread.
                progressBar.setProgress(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background loop that posts a ProgressUpdater to the UI thread every 100 ms until
     * keepUpdating is false. onDestroy, onCompletion and a pause clear the flag, so each new start
     * of playback has to start a new thread.
     */
    class ProgressThread extends Thread {
        @Override
        public void run() {

            try {
                // The max is the duration in milliseconds, so positions go onto the bar unscaled.
                // If reading the duration throws, the activity finishes, yet the loop below still
                // runs until onDestroy clears keepUpdating.
                progressBar.setMax(videoView.getDuration());
            } catch (Exception e) {
                finish();
            }

            // One updater instance is reused for every tick.
            Runnable updater = new ProgressUpdater();

            while (keepUpdating) {
                runOnUiThread(updater);
                SystemClock.sleep(100);
            }
        }
    }

    /**
     * Only minutes and seconds are printed; days and hours are subtracted but not shown. Example:
     * 65000 ms gives 1 min 5 s, "01:05"; 3725000 ms (1 h 2 min 5 s) gives "02:05"; -1 gives
     * "00:00" because integer division truncates toward zero.
     */
    private String formatTime(int millis) {
        long day = millis / (24 * 60 * 60 * 1000);
        long hour = (millis - day * (24 * 60 * 60 * 1000))
                / (60 * 60 * 1000);
        long minute = (millis - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000))
                / (60 * 1000);
        long second = (millis - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - minute * (60 * 1000))
                / (1000);

        StringBuilder text = new StringBuilder();
        // Values under 10 get a leading zero, and larger minute counts print as they are.
        text.append(minute < 10 ? "0" + minute : minute + "").append(":")
                .append(second < 10 ? "0" + second : second + "");
        return text.toString();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the title panel, bottom panel or seek bar restarts the 3000 ms auto-hide.
        hideHandler.removeCallbacksAndMessages(null);
        scheduleHidePanels();

        // Returns the activity's own onTouchEvent result. When that is false, the touched view
        // still handles the event itself, such as a seek bar drag.
        return super.onTouchEvent(event);
    }

    /**
     * 暂停广告
     */
    private void initPauseAd() {
        // The ad is placed inside videoContainer, so findViews must have run first.
        pauseAd = new com.kk.kkads.ads.controller.PauseAd(this, videoContainer,
                "YOUR_AD_APP_KEY", "YOUR_AD_APP_ID", "YOUR_PAUSE_AD_KEY", "YOUR_PAUSE_AD_POS_ID", AppInfoUtils.getChannel(this));
        // An exit request from the ad closes the player.
        pauseAd.setOnExitListener(new AbsAdController.OnExitListener() {
            @Override
            public void onExitApp() {
                finish();
            }
        });

        pauseAd.setEventKey("ads_vedio_pause");
        // Loaded up front. pausePlayback shows it, and the resume branch and the Home key hide it.
        pauseAd.load();
    }

    /**
     * 倒计时广告
     */
    private void initCountdownAd() {
        countdownAd = new com.kk.kkads.ads.controller.BannerAd(this, videoContainer,
                "YOUR_AD_APP_KEY", "YOUR_AD_APP_ID", "YOUR_START_AD_KEY", "YOUR_START_AD_POS_ID", AppInfoUtils.getChannel(this), 5000);
        // Shows the starting count of 5000 ms, which showCountdown rounds to 5 seconds.
        showCountdown(5000);

        countdownAd.setOnExitListener(new AbsAdController.OnExitListener() {
            @Override
            public void onExitApp() {
                finish();
            }
        });

        countdownAd.setEventKey("ads_vedio_start");
        countdownAd.load();
    }

    private void showCountdown(int countdownInMs) {
        // Rounds to whole seconds: 5000 gives 5, and 4500 also gives 5 because Math.round rounds
        // 4.5 up.
        countdownView.setText(String.format(getResources().getString(R.string.countdown), Math.round(countdownInMs / 1000f)));
    }

    /**
     * 电话监听
     * 
     */
    class PhoneCallListener implements PhoneStateManager.PhoneStateCallback {

        @Override
        public void onCallRinging(String number) {
            // A ringing call pauses through the same path as the pause button, so the pause ad
            // appears too.
            pausePlayback();
        }

        /**
         * Answering or ending the call does not resume playback; the user resumes it by hand.
         */
        @Override
        public void onCallOffHook(String number) {

        }

        @Override
        public void onCallIdle(String number) {

        }
    }

    /**
     * HOME键监听
     * 
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This broadcast comes for several reasons. Only the reason "homekey" hides the pause
            // ad and closes the player.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    pauseAd.hide();
                    finish();
                }
            }
        }
    }
    /**
     * 恢复播放
     */
    final void resumePlayback() {
        // Called from onPrepared. It slides the panels in and restores the position and progress
        // loop, then starts the video if it is not running. setPlaying belongs to the base class.
        showPanels();
        restoreProgress();
        if (!videoView.isPlaying()) {
            videoView.start();
            setPlaying(true);
        }
    }

}
