/*
 * Plays a looping frame animation of 48 drawables on this ImageView, one frame every 40 ms, so a
 * full loop takes 48 × 40 = 1920 ms. A daemon Timer posts the current frame index to a Handler,
 * which sets the image only while running is true. The timer thread and the handler share
 * frameIndex, running and stopped: pauseAnim and resumeAnim toggle running, and stop sets stopped
 * so the task cancels itself and resets all three on its next tick. start must be called from a
 * thread with a Looper, because the handler is built there.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.utils.DebugUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainAnimImageView extends ImageView {
	private Timer timer;
	private final int totalFrames = 48;
	private final int frameInterval = 40;
	/**
	 * Always between 1 and totalFrames; it starts at 1 and wraps back to 1 after 48.
	 */
	int frameIndex = 1;
	boolean stopped = false;
	Handler handler;
	TimerTask animTask;
	boolean running = true;

	public MainAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		startTimer();
	}

	/**
	 * This only sets a flag. The timer thread cancels itself on its next tick, paused or not.
	 */
	public void stop() {
		stopped = true;
	}

	public void pauseAnim() {
		running = false;
	}

	public void resumeAnim() {
		running = true;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	private void startTimer() {
		// The true argument makes the timer thread a daemon, and the first tick runs at once with
		// a zero delay.
		timer = new Timer(true);
		createHandler();
		createTask();
		timer.schedule(animTask, 0, frameInterval);
	}

	private void createHandler() {
		// Built without a Looper argument, so messages are handled on the thread that called
		// start.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (running) {
					setImageResource(getFrameResource((int) msg.obj));
				}
			}

		};
	}

	private void createTask() {
		// runs on the timer thread; frames are drawn via the handler on the UI thread
		animTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				// The message is sent before the stop check, so one more frame is posted on the
				// tick that cancels.
				msg.obj = frameIndex;
				handler.sendMessage(msg);
				// While paused the index does not advance and the handler skips drawing, so the
				// animation resumes on the same frame. A stop is handled paused or not.
				if (running || stopped) {
					if (stopped) {
						cancel();
						timer.cancel();
						timer = null;
						// The flags and index are reset so a later start begins at frame 1 in the
						// running state.
						stopped = false;
						running = true;
						frameIndex = 1;
						return;
					}
					frameIndex++;
					if (frameIndex > totalFrames) {
						frameIndex = 1;
					}
				}
			}

		};
	}

	/**
	 * Indexes 1 to 47 map to main_anim_01 to main_anim_47 and index 48 maps to main_anim_00; any
	 * other value is reported through DebugUtil and gives 0.
	 */
	private int getFrameResource(int frameIndex) {
		int resId = 0;
		switch (frameIndex) {
		case 1:
			resId = R.drawable.main_anim_01;
			break;
		case 2:
			resId = R.drawable.main_anim_02;
			break;
		case 3:
			resId = R.drawable.main_anim_03;
			break;
		case 4:
			resId = R.drawable.main_anim_04;
			break;
		case 5:
			resId = R.drawable.main_anim_05;
			break;
		case 6:
			resId = R.drawable.main_anim_06;
			break;
		case 7:
			resId = R.drawable.main_anim_07;
			break;
		case 8:
			resId = R.drawable.main_anim_08;
			break;
		case 9:
			resId = R.drawable.main_anim_09;
			break;
		case 10:
			resId = R.drawable.main_anim_10;
			break;
		case 11:
			resId = R.drawable.main_anim_11;
			break;
		case 12:
			resId = R.drawable.main_anim_12;
			break;
		case 13:
			resId = R.drawable.main_anim_13;
			break;
		case 14:
			resId = R.drawable.main_anim_14;
			break;
		case 15:
			resId = R.drawable.main_anim_15;
			break;
		case 16:
			resId = R.drawable.main_anim_16;
			break;
		case 17:
			resId = R.drawable.main_anim_17;
			break;
		case 18:
			resId = R.drawable.main_anim_18;
			break;
		case 19:
			resId = R.drawable.main_anim_19;
			break;
		case 20:
			resId = R.drawable.main_anim_20;
			break;
		case 21:
			resId = R.drawable.main_anim_21;
			break;
		case 22:
			resId = R.drawable.main_anim_22;
			break;
		case 23:
			resId = R.drawable.main_anim_23;
			break;
		case 24:
			resId = R.drawable.main_anim_24;
			break;
		case 25:
			resId = R.drawable.main_anim_25;
			break;
		case 26:
			resId = R.drawable.main_anim_26;
			break;
		case 27:
			resId = R.drawable.main_anim_27;
			break;
		case 28:
			resId = R.drawable.main_anim_28;
			break;
		case 29:
			resId = R.drawable.main_anim_29;
			break;
		case 30:
			resId = R.drawable.main_anim_30;
			break;
		case 31:
			resId = R.drawable.main_anim_31;
			break;
		case 32:
			resId = R.drawable.main_anim_32;
			break;
		case 33:
			resId = R.drawable.main_anim_33;
			break;
		case 34:
			resId = R.drawable.main_anim_34;
			break;
		case 35:
			resId = R.drawable.main_anim_35;
			break;
		case 36:
			resId = R.drawable.main_anim_36;
			break;
		case 37:
			resId = R.drawable.main_anim_37;
			break;
		case 38:
			resId = R.drawable.main_anim_38;
			break;
		case 39:
			resId = R.drawable.main_anim_39;
			break;
		case 40:
			resId = R.drawable.main_anim_40;
			break;
		case 41:
			resId = R.drawable.main_anim_41;
			break;
		case 42:
			resId = R.drawable.main_anim_42;
			break;
		case 43:
			resId = R.drawable.main_anim_43;
			break;
		case 44:
			resId = R.drawable.main_anim_44;
			break;
		case 45:
			resId = R.drawable.main_anim_45;
			break;
		case 46:
			resId = R.drawable.main_anim_46;
			break;
		case 47:
			resId = R.drawable.main_anim_47;
			break;
		case 48:
			resId = R.drawable.main_anim_00;
			break;
		default:
			DebugUtil.unexpectedValue(frameIndex);
			return 0;

		}
		return resId;
	}

}
