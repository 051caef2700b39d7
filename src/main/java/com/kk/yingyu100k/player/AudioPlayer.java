package com.kk.yingyu100k.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one audio file that holds many sentences. load() gets the start time of every sentence, so
 * the player can tell which sentence is playing: each progress report carries the file length, the
 * position and the index of the sentence just entered (-1 while the sentence stays the same). The end
 * of the file is reported as position == total.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int PROGRESS_INTERVAL = 100;

    public enum PlayMode {
        /** 单句点读: play on from the sentence that was picked */
        SIGGLE_DIANDU,
        /** A-B repeat */
        AB_REPEAT
    }

    public enum PlayState {
        PLAYING, PAUSED, STOPPED, COMPLETED
    }

    public interface PlayerCallback {
        void onPlayModeChanged(PlayMode mode);

        void onStateChanged(PlayState state);

        void onProgress(int total, int position, int index);
    }

    private final float speed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerCallback callback;
    private List<Integer> startTimes = new ArrayList<Integer>();
    private boolean prepared;
    private int currentIndex = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                reportProgress();
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    AudioPlayer(float speed) {
        this.speed = speed;
    }

    /**
     * Prepares the file at once (a local file), so playFrom may follow right away.
     */
    public void load(String path, PlayerCallback callback, List<Integer> startTimes, PlayMode mode) {
        this.callback = callback;
        this.startTimes = startTimes != null ? startTimes : new ArrayList<Integer>();
        currentIndex = -1;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayCompleted();
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + path, e);
            mediaPlayer.reset();
            prepared = false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** Reports the mode to the callback; the caller picks what plays next in each mode (A/B repeat too). */
    public void setPlayMode(PlayMode mode) {
        if (callback != null) {
            callback.onPlayModeChanged(mode);
        }
    }

    /** The sentence the next playFrom starts in; no progress report is made for it. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** Plays from the given time in ms. */
    public void playFrom(int position) {
        if (!prepared) {
            return;
        }
        mediaPlayer.seekTo(position);
        start();
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            notifyState(PlayState.PAUSED);
        }
    }

    public void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            start();
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            notifyState(PlayState.STOPPED);
        }
    }

    /** Drops the loaded file; load() may follow. */
    public void reset() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        currentIndex = -1;
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        callback = null;
    }

    private void start() {
        if (speed != 1.0F) {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);
        }
        mediaPlayer.start();
        notifyState(PlayState.PLAYING);
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    private void reportProgress() {
        int position = mediaPlayer.getCurrentPosition();
        int index = indexAt(position);
        int reported = -1;
        if (index != currentIndex) {
            currentIndex = index;
            reported = index;
        }
        if (callback != null) {
            callback.onProgress(mediaPlayer.getDuration(), position, reported);
        }
    }

    /** The last sentence whose start time is not after position, -1 before the first. */
    private int indexAt(int position) {
        int index = -1;
        for (int i = 0; i < startTimes.size(); i++) {
            if (startTimes.get(i) <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    private void onPlayCompleted() {
        handler.removeCallbacks(progressTask);
        notifyState(PlayState.COMPLETED);
        if (callback != null) {
            int total = mediaPlayer.getDuration();
            callback.onProgress(total, total, -1);
        }
    }

    private void notifyState(PlayState state) {
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }
}
