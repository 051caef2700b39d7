package com.kk.yingyu100k.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A dialog with a spinning progress and a message, shown while long work runs (moving the packages).
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.text_loading);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }
}
