/*
 * Backs the settings screen: onCreate loads the stored push flags and rest-reminder minutes from
 * SettingsStore into the views, and each later change is written straight back to SettingsStore
 * and logged with AnalyticsHelper. One onClick serves both the screen's three buttons and the
 * items of the minutes dialog, because showPromptDialog registers this activity as the listener on
 * every dialog item. Choosing an item stores its minutes as the tracking mode, closes the dialog
 * and refreshes the label through showPromptChoice.
 */
package com.kk.yingyu100k.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.analytics.EventKeys;
import com.kk.yingyu100k.provider.SettingsStore;

/**
 * The settings screen: its "choose textbook" entry opens ChooseBookActivity, which comes back here
 * once a book is chosen; the rest reminder's minutes are chosen in a dialog and kept as the tracking
 * mode; the push toggles keep push on/off, its sound and its vibration; the close button leaves.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * The four arrays are parallel and are read with the same index i, so they must keep the same
     * length and order. For example, index 2 gives 30 minutes, the R.string.minute_30 label, the
     * item_30 view and that item's check mark.
     */
    private static final int[] PROMPT_MINUTES = {0, 20, 30, 45};
    private static final int[] PROMPT_TEXTS = {R.string.minute_0, R.string.minute_20, R.string.minute_30,
            R.string.minute_45};
    private static final int[] PROMPT_ITEMS = {R.id.setting_sys_prompt_item_0, R.id.setting_sys_prompt_item_20,
            R.id.setting_sys_prompt_item_30, R.id.setting_sys_prompt_item_45};
    private static final int[] PROMPT_MARKS = {R.id.setting_sys_prompt_item_0_img,
            R.id.setting_sys_prompt_item_20_img, R.id.setting_sys_prompt_item_30_img,
            R.id.setting_sys_prompt_item_45_img};

    private View closeButton;
    private View bookButton;
    private View promptButton;
    private TextView promptDetailText;
    /**
     * A new dialog is built on each showPromptDialog call; the item branch of onClick dismisses
     * whichever one was built last.
     */
    private Dialog promptDialog;
    private ToggleButton subscribeToggle;
    private ToggleButton pushVoiceToggle;
    private ToggleButton pushVibrateToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        closeButton = findViewById(R.id.setting_close_button_id);
        bookButton = findViewById(R.id.setting_book_button_id);
        promptButton = findViewById(R.id.setting_sys_prompt_button_id);
        promptDetailText = (TextView) findViewById(R.id.setting_sys_prompt_detail_text);
        subscribeToggle = (ToggleButton) findViewById(R.id.setting_subscribe_togglebutton_id);
        pushVoiceToggle = (ToggleButton) findViewById(R.id.setting_push_voice_togglebutton_id);
        pushVibrateToggle = (ToggleButton) findViewById(R.id.setting_push_vibrate_togglebutton_id);
        closeButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        promptButton.setOnClickListener(this);
        // Leaves the label as the layout sets it if the stored mode matches none of the four
        // minute values.
        showPromptChoice();
        subscribeToggle.setChecked(SettingsStore.isPushEnabled(this));
        pushVoiceToggle.setChecked(SettingsStore.isPushSoundEnabled(this));
        pushVibrateToggle.setChecked(SettingsStore.isPushVibrateEnabled(this));
        subscribeToggle.setOnCheckedChangeListener(this);
        pushVoiceToggle.setOnCheckedChangeListener(this);
        pushVibrateToggle.setOnCheckedChangeListener(this);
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
        } else if (v.equals(promptButton)) {
            showPromptDialog();
            AnalyticsHelper.onEvent(this, EventKeys.SETTING_SYS_PROMPT_CLICK);
        } else {
            // Any other view reaching here is matched against the dialog item ids. Tapping the
            // 45-minute item gives i = 3, stores 45 as the tracking mode, logs "45" as the
            // parameter, closes the dialog and shows the minute_45 label.
            for (int i = 0; i < PROMPT_ITEMS.length; i++) {
                if (v.getId() == PROMPT_ITEMS[i]) {
                    SettingsStore.setTrackingMode(this, PROMPT_MINUTES[i]);
                    AnalyticsHelper.onEventWithParam(this, EventKeys.SETTING_SYS_PROMPT_TIME,
                            EventKeys.SETTING_SYS_PROMPT_KEY, String.valueOf(PROMPT_MINUTES[i]));
                    // promptDialog is set here, because the items only get this listener inside
                    // showPromptDialog, after the field has been assigned.
                    promptDialog.dismiss();
                    showPromptChoice();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.equals(subscribeToggle)) {
            SettingsStore.setPushEnabled(this, isChecked);
        } else if (button.equals(pushVoiceToggle)) {
            SettingsStore.setPushSoundEnabled(this, isChecked);
        } else if (button.equals(pushVibrateToggle)) {
            SettingsStore.setPushVibrateEnabled(this, isChecked);
        }
        // All three toggles log under the same event key, so the event does not tell which toggle
        // changed.
        AnalyticsHelper.onEvent(this, EventKeys.SETTING_PUSH_MESSAGE_CLICK);
    }

    /** The minutes to choose from, the current one marked. */
    private void showPromptDialog() {
        promptDialog = new Dialog(this, R.style.sys_prompt_dialog_style);
        promptDialog.setContentView(R.layout.dialog_alert_setting_sys_prompt);
        // Only the item whose minutes equal the stored mode shows its mark; the others are
        // INVISIBLE, which keeps their space. If the mode matches no item, no mark is shown.
        int mode = SettingsStore.getTrackingMode(this);
        for (int i = 0; i < PROMPT_ITEMS.length; i++) {
            promptDialog.findViewById(PROMPT_ITEMS[i]).setOnClickListener(this);
            promptDialog.findViewById(PROMPT_MARKS[i])
                    .setVisibility(PROMPT_MINUTES[i] == mode ? View.VISIBLE : View.INVISIBLE);
        }
        promptDialog.show();
    }

    /** The rest reminder's chosen minutes, shown on its item. */
    private void showPromptChoice() {
        int mode = SettingsStore.getTrackingMode(this);
        for (int i = 0; i < PROMPT_MINUTES.length; i++) {
            if (PROMPT_MINUTES[i] == mode) {
                promptDetailText.setText(PROMPT_TEXTS[i]);
            }
        }
    }
}
