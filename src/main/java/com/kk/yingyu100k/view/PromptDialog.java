package com.kk.yingyu100k.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A yes/no question (the page reader's mobile-data prompt). Each button runs the listener given for
 * it, which dismisses the dialog itself; back or a tap outside cancels it (setOnCancelListener).
 */
public class PromptDialog extends Dialog {
    private final TextView message;
    private final Button positiveButton;
    private final Button negativeButton;

    public PromptDialog(Context context) {
        super(context, R.style.sys_prompt_dialog_style);
        setContentView(R.layout.dialog_alert_sys_prompt);
        message = (TextView) findViewById(R.id.text_content);
        positiveButton = (Button) findViewById(R.id.button_ok);
        negativeButton = (Button) findViewById(R.id.button_cancel);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveButton.setText(textRes);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        negativeButton.setText(textRes);
        negativeButton.setOnClickListener(listener);
    }
}
