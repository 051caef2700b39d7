/*
 * Plays a one-time mode splash: onCreate chooses the image and background colour from
 * DeviceUtils.isBoyMode. Each animation's end listener starts the next step, so fade-in leads to
 * fade-out and fade-out leads to the MainActivity launch. Analytics page tracking is opened in
 * onResume and closed in onPause under the class name.
 */
package com.kk.yingyu100k.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.DeviceUtils;

/**
 * Shows the chosen mode's image, fades it in and partly out, then reopens MainActivity on the mine
 * tab and closes itself; one run lasts 2.5 s (2000 ms in plus 500 ms out).
 */
public class DisplayModeAnimationActivity extends Activity {
	private ImageView modeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_mode);

		View root = findViewById(R.id.display_mode_root);

		modeImage = (ImageView) findViewById(R.id.display_mode_im);
		if (DeviceUtils.isBoyMode(this)) {
			modeImage.setImageResource(R.drawable.display_mode_boy);
			root.setBackgroundResource(R.color.main_color_boy);
		} else {
			modeImage.setImageResource(R.drawable.display_mode_gril);
			root.setBackgroundResource(R.color.main_color_gril);
		}

		startFadeInAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onEvent(this, "display_mode_animation_resume");
		AnalyticsHelper.onPageStart(this.getClass().getName());
		AnalyticsHelper.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onPageEnd(this.getClass().getName());
		AnalyticsHelper.onActivityPause(this);
	}

	/**
	 * Back is ignored so the splash cannot be left early; the only exit is the finish after the
	 * fade-out.
	 */
	@Override
	public void onBackPressed() {
		// do nothing.
	}

	private void startFadeInAnimation() {
		Animation fadeInAnimation = new AlphaAnimation(0.01f, 1.0f);
		fadeInAnimation.setDuration(2000);
		// Fill-after holds the final alpha once the animation ends. Without it the image would
		// jump back to full opacity in the gap before the fade-out and again after it ends.
		fadeInAnimation.setFillAfter(true);
		modeImage.startAnimation(fadeInAnimation);

		// The listener is attached just after startAnimation. This still works because the
		// animation only begins on the next drawing pass, after this method returns.
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startFadeOutAnimation();
			}
		});
	}

	final void startFadeOutAnimation() {
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.3f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setFillAfter(true);
		modeImage.startAnimation(fadeOutAnimation);

		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(DisplayModeAnimationActivity.this, MainActivity.class);
				intent.putExtra(MainActivity.PAGE_KEY, MainActivity.PAGE_MINE);
				// finish right after startActivity removes the splash, so going back from
				// MainActivity does not return to it.
				startActivity(intent);
				finish();
			}
		});
	}
}
