package com.kk.yingyu100k.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * One-button notice of the choose-book screen: the press is not listed, tell us through the
 * feedback.
 */
public class NoticeDialog extends Dialog {
    private final View confirmButton;

    public NoticeDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_alert);
        ((TextView) findViewById(R.id.text_content)).setText(R.string.dialog_text_feedback);
        findViewById(R.id.button_cancel).setVisibility(View.GONE);
        confirmButton = findViewById(R.id.button_ok);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
