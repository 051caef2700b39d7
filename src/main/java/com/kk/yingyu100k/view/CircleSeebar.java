/*
 * Draws a ring whose arc grows clockwise with a clamped progress value, and redraws after each
 * setProgress call. Both paints share the stroke width and colour read from XML, and the back ring
 * uses the same colour at low alpha. The radius comes from XML or, when it is zero, from the
 * view's size minus half the stroke, so the ring fits inside the bounds.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kk.yingyu100k.R;

/**
 * Download progress as a ring: a faint full ring and, over it, an arc for the progress (0..100)
 * starting at the top. XML attributes: strokeWidth, ringColor, radius.
 */
public class CircleSeebar extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float radius;
    private int progress;

    public CircleSeebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeebar);
        float density = getResources().getDisplayMetrics().density;
        // The default stroke is 3dp, which is 9px at density 3.
        float strokeWidth = a.getDimension(R.styleable.CircleSeebar_strokeWidth, 3 * density);
        int ringColor = a.getColor(R.styleable.CircleSeebar_ringColor, Color.parseColor("#FF8A00"));
        radius = a.getDimension(R.styleable.CircleSeebar_radius, 0);
        a.recycle();

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ringColor);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);
        backPaint.setColor(ringColor);
        // Alpha 60 of 255 gives about a quarter opacity. It is set after setColor because setColor
        // also sets the alpha from the colour.
        backPaint.setAlpha(60);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0. invalidate schedules onDraw with
        // the new value.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke lies outside the radius, so a 200x100 view with a 6px stroke gets r = 50
        // - 3 = 47. An explicit radius is used as it is.
        float r = radius > 0 ? radius : Math.min(cx, cy) - half;
        // A view too small for its stroke draws nothing.
        if (r <= 0) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, backPaint);
        if (progress > 0) {
            // The angle -90 is twelve o'clock; progress 25 sweeps 90 degrees clockwise.
            canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        }
    }
}
