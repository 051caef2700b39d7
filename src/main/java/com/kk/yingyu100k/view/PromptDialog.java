package com.kk.yingyu100k.view;

import android.content.Context;
import android.view.View;

import com.kk.yingyu100k.R;

/**
 * A yes/no question (the page reader's mobile-data prompt) in the system-prompt look. Each button runs
 * the listener given for it, which dismisses the dialog itself; back or a tap outside cancels it
 * (setOnCancelListener).
 */
public class PromptDialog extends ConfirmDialog {

    public PromptDialog(Context context) {
        super(context, R.style.sys_prompt_dialog_style, R.layout.dialog_alert_sys_prompt);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setPositiveText(textRes);
        setPositiveListener(listener);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        setNegativeText(textRes);
        setNegativeListener(listener);
    }
}
