package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;

/**
 * The settings screen: its "choose textbook" entry opens ChooseBookActivity, which comes back here
 * once a book is chosen; the close button leaves.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View closeButton;
    private View bookButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        closeButton = findViewById(R.id.setting_close_button_id);
        bookButton = findViewById(R.id.setting_book_button_id);
        closeButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.setFullScreenMode(false);
        super.onResume();
        AnalyticsHelper.onEvent(this, "setting_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(bookButton)) {
            Intent intent = new Intent(this, ChooseBookActivity.class);
            intent.putExtra(ChooseBookActivity.EXTRA_FROM, ChooseBookActivity.FROM_SETTING);
            startActivity(intent);
            AnalyticsHelper.onEvent(this, "setting_book_click");
        }
    }
}
