package com.kk.yingyu100k.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * Two-button question dialog: a message, a positive ("yes") and a negative ("no") button. The
 * listeners get the button's click; they close the dialog themselves.
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialog(Context context) {
        this(context, R.style.dialog, R.layout.dialog_alert);
    }

    /** A subclass's own look: its style, and a layout with the same three views. */
    protected ConfirmDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
        messageView = (TextView) findViewById(R.id.text_content);
        positiveButton = (Button) findViewById(R.id.button_ok);
        negativeButton = (Button) findViewById(R.id.button_cancel);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
