package com.kk.yingyu100k.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A first-time guide laid over a screen: a dimmed layer with one line of text. A tap anywhere removes
 * it and tells the dismiss listener.
 */
public class GuideView extends FrameLayout implements View.OnClickListener {

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    public GuideView(Context context, int textRes) {
        super(context);
        setBackgroundColor(0xB3000000);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /** Lays the guide over the whole parent. */
    public void show(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
