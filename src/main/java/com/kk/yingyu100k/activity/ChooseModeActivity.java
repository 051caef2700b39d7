/*
 * Lets the user pick one of two display modes. Tapping an image stores the choice through
 * SettingsStore, brings MainActivity forward and closes this screen, while the back button only
 * closes it.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.provider.SettingsStore;

public class ChooseModeActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private ImageView boyButton;
    private ImageView girlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mode);

        backButton = (Button) findViewById(R.id.choose_mode_button_back);
        boyButton = (ImageView) findViewById(R.id.mode_boy);
        girlButton = (ImageView) findViewById(R.id.mode_gril);

        backButton.setOnClickListener(this);
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The flag is set before the base onResume runs.
        super.setResumeFlag(false);
        super.onResume();
        AnalyticsHelper.onEvent(this, "mode_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(boyButton)) {
            // The mode is saved before MainActivity is launched, so the stored value is already in
            // place when MainActivity comes to the front.
            SettingsStore.setDisplayMode(this, SettingsStore.DISPLAY_MODE_BOY);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 当它上面的Activity还在时，重新启动这个Activity实例
            startActivity(intent);
            finish();
        } else if (v.equals(girlButton)) {
            // The girl image stores mode value 2; the rest of this branch matches the boy branch.
            SettingsStore.setDisplayMode(this, 2);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 当它上面的Activity还在时，重新启动这个Activity实例
            startActivity(intent);
            finish();
        }
    }
}
