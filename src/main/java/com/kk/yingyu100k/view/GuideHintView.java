package com.kk.yingyu100k.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A hint bubble placed next to an anchor view: centred on the anchor, above it (or below), with a
 * gap in dp between the two. It is added to the anchor's screen with default layout params and
 * moves itself into place once laid out.
 */
public class GuideHintView extends TextView {
    private final View anchor;
    private final boolean above;
    private final int gap;

    public GuideHintView(Context context, View anchor, boolean above, String text, int gapDp) {
        super(context);
        this.anchor = anchor;
        this.above = above;
        this.gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp,
                context.getResources().getDisplayMetrics());
        setText(text);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.camera_prompt_text_bg);
        int padding = gap / 4;
        setPadding(padding, padding, padding, padding);
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewGroup parent = (ViewGroup) getParent();
        int[] parentPos = new int[2];
        int[] anchorPos = new int[2];
        parent.getLocationInWindow(parentPos);
        anchor.getLocationInWindow(anchorPos);
        int anchorLeft = anchorPos[0] - parentPos[0];
        int anchorTop = anchorPos[1] - parentPos[1];
        int x = anchorLeft + (anchor.getWidth() - getWidth()) / 2;
        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
        int y = above ? anchorTop - getHeight() - gap : anchorTop + anchor.getHeight() + gap;
        setX(x);
        setY(Math.max(0, y));
    }
}
