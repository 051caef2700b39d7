package com.kk.yingyu100k.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.kk.yingyu100k.R;

/**
 * Base of the player screens. While something plays (or a player is prepared), the volume keys
 * change the music volume and a small dialog shows the new level for a moment. Subclasses report
 * playback through setPlaying / notifyPlayPaused / onPlayFinished (one playing flag), or override
 * isPlaying / isPlayerPrepared with their player's own state.
 */
public class BaseVolumnDialogActivity extends Activity {
    private static final long DIALOG_SHOW_TIME = 2000;

    private boolean playing;
    private AudioManager audioManager;
    private Dialog volumeDialog;
    private ProgressBar volumeBar;
    private final Handler dismissHandler = new Handler();
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
            }
        }
    };

    /**
     * Builds the volume dialog; until this runs the volume keys act as usual.
     */
    protected void initVolumeDialog() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_volumn);
        content.addView(icon);
        volumeBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        content.addView(volumeBar, new LinearLayout.LayoutParams((int) (160 * getResources()
                .getDisplayMetrics().density), LinearLayout.LayoutParams.WRAP_CONTENT));
        volumeDialog = new Dialog(this);
        volumeDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        volumeDialog.setContentView(content);
    }

    /** True while the subclass's player holds a loaded file. */
    protected boolean isPlayerPrepared() {
        return false;
    }

    /** The playing flag; a subclass may answer from its own player instead. */
    protected boolean isPlaying() {
        return playing;
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
    }

    void notifyPlayPaused() {
        playing = false;
    }

    void onPlayFinished() {
        playing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && volumeDialog != null && (isPlaying() || isPlayerPrepared())) {
            int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                    : AudioManager.ADJUST_LOWER;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            if (!volumeDialog.isShowing()) {
                volumeDialog.show();
            }
            dismissHandler.removeCallbacks(dismissTask);
            dismissHandler.postDelayed(dismissTask, DIALOG_SHOW_TIME);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        dismissHandler.removeCallbacks(dismissTask);
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        super.onDestroy();
    }
}
