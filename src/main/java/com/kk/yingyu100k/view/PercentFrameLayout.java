/*
 * Lets children of a FrameLayout take sizes and margins as percentages, with PercentLayoutHelper
 * doing the work around the normal measure and layout. Each pass has the helper apply percentages
 * against the incoming specs, then measures, and measures again if the helper asks. After layout
 * the helper restores the children's params, so the next pass starts from their declared values.
 * Children's LayoutParams carry the percent info read from XML and hand it to the helper through
 * its provider interface.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that supports percentage based dimensions and margins.
 */
public class PercentFrameLayout extends FrameLayout {
    private final PercentLayoutHelper percentHelper = new PercentLayoutHelper(this);

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PercentFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Params made in code carry no percent info; getPercentLayoutInfo then supplies an empty
        // one.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        percentHelper.applyPercentSizes(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (percentHelper.needsRemeasure()) {
            // Repeated with the same specs only when the helper asks, so the common case costs one
            // pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        percentHelper.restoreOriginalParams();
    }


    /** Extended LayoutParams that supports percentage-based dimensions and margins. */
    public static class LayoutParams extends FrameLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutInfoProvider {
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.readPercentLayoutInfo(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super((ViewGroup.MarginLayoutParams) source);
            // The cast selects the margin constructor, copying size and margins; gravity is then
            // copied by hand.
            this.gravity = source.gravity;
        }

        public LayoutParams(LayoutParams source) {
            this((FrameLayout.LayoutParams) source);

            // The same info object is shared with the source, not copied.
            this.percentInfo = source.percentInfo;
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Created on first request so the helper never receives null.
            if (percentInfo == null) {
                percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                int widthAttr, int heightAttr) {
            PercentLayoutHelper.readBaseSize(this, a, widthAttr, heightAttr);
        }
    }
}
