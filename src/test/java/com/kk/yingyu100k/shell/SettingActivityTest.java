package com.kk.yingyu100k.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A11: the settings screen's "choose textbook" entry opens ChooseBookActivity(from=3). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void chooseTextbookOpensChooseBookFromSettings() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.setting_book_button_id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ChooseBookActivity.FROM_SETTING, intent.getIntExtra(ChooseBookActivity.EXTRA_FROM, 0));

        activity.findViewById(R.id.setting_close_button_id).performClick();
        assertTrue(activity.isFinishing());
    }
}
