/*
 * Drives SettingActivity through Robolectric and checks the effects of its controls: the intent
 * each button starts, the rest-reminder choice as read through SettingsStore and shown in the
 * detail text, and the push toggles surviving into a newly created activity.
 */
package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.kk.yingyu100k.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's "choose textbook" entry opens ChooseBookActivity(from=3); the rest reminder's
 * minutes and the push toggles are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void chooseTextbookOpensChooseBookFromSettings() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.setting_book_button_id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must equal FROM_SETTING; 0 is only the default for a missing extra, so an
        // absent extra fails the assert.
        assertEquals(ChooseBookActivity.FROM_SETTING, intent.getIntExtra(ChooseBookActivity.EXTRA_FROM, 0));

        activity.findViewById(R.id.setting_close_button_id).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRestReminderMinutesAndThePushTogglesAreKept() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        TextView detail = (TextView) activity.findViewById(R.id.setting_sys_prompt_detail_text);
        assertEquals(activity.getString(R.string.minute_0), detail.getText().toString());
        activity.findViewById(R.id.setting_sys_prompt_button_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing saved, the dialog marks the 0-minute item as chosen, matching the minute_0
        // detail text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.setting_sys_prompt_item_0_img).getVisibility());
        dialog.findViewById(R.id.setting_sys_prompt_item_20).performClick();
        // Picking an item closes the dialog, stores 20 as read back through
        // SettingsStore.getTrackingMode, and updates the detail text at once.
        assertFalse(dialog.isShowing());
        assertEquals(20, SettingsStore.getTrackingMode(activity));
        assertEquals(activity.getString(R.string.minute_20), detail.getText().toString());

        ((ToggleButton) activity.findViewById(R.id.setting_push_voice_togglebutton_id)).toggle();
        // The voice toggle clears only the sound setting; push itself stays enabled.
        assertFalse(SettingsStore.isPushSoundEnabled(activity));
        assertTrue(SettingsStore.isPushEnabled(activity));
        // A second activity built from scratch reads the saved values back, so both toggles show
        // what was stored rather than state left in the first activity's views.
        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.setting_push_voice_togglebutton_id)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.setting_subscribe_togglebutton_id)).isChecked());
    }
}
