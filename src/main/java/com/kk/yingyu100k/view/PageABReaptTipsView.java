/*
 * Shows the A/B repeat tip panel. It starts hidden, slides in with the in-animation when showTips
 * is called, and slides out on hideTips or on a tap of its cancel button, which then calls the
 * cancel listener. The animation callbacks, not showTips and hideTips, drive visibility and the
 * shown flag. The view becomes visible when the in-animation starts, and gone only when an
 * out-animation it still holds finishes.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * A/B复读提示窗口
 */
public class PageABReaptTipsView extends FrameLayout implements View.OnClickListener,
        Animation.AnimationListener {

    // UI
    private View mRoot;
    private View mCancel;
    private TextView mTips;

    // Variable
    private Animation mInAnimation;
    private Animation mOutAnimation;
    /**
     * True from the end of the in-animation until the end of an out-animation. isTipsVisible
     * returns it, so it reads false while the panel is still sliding in.
     */
    private boolean mTipsShown;
    private OnCancelListener mOnCancelListener;

    public PageABReaptTipsView(Context context) {
        this(context, null);
    }

    public PageABReaptTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageABReaptTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化数据
     */
    private void init(Context context) {
        // Starts gone; the in-animation's start callback is what makes it visible.
        setVisibility(View.GONE);
        mRoot = View.inflate(getContext(), R.layout.view_page_ab_reapt, this);
        mCancel = mRoot.findViewById(R.id.btn_cancel);
        mTips = (TextView) mRoot.findViewById(R.id.tv_ab_repeat_tips);
        mInAnimation = AnimationUtils.loadAnimation(context, R.anim.vedio_bottom_panel_in);
        mOutAnimation = AnimationUtils.loadAnimation(context, R.anim.vedio_bottom_panel_out);
        mInAnimation.setAnimationListener(this);
        mOutAnimation.setAnimationListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // mTipsShown changes only when an animation ends. While the in-animation runs, showTips
        // restarts it and hideTips does nothing. A hide cut short by showTips hides nothing.
        if (animation == mOutAnimation) {
            if (getAnimation() == mOutAnimation) {
                setVisibility(View.GONE);
                mTipsShown = false;
            }
        } else {
            mTipsShown = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mInAnimation) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置下方提示文字
     */
    public void setTips(String tips) {
        mTips.setText(tips);
    }

    /**
     * 显示下方提示文字
     * 
     * @param tips 提示文字内容
     * @param cancelListener 取消按钮回调
     */
    public void showTips(String tips, OnCancelListener cancelListener) {
        // Replaced on every call, so only the listener from the latest showTips hears a cancel.
        mOnCancelListener = cancelListener;
        // When the tips are already shown and not hiding, only the text and listener change and no
        // animation replays.
        if (mTipsShown && getAnimation() != mOutAnimation) {
            setTips(tips);
        } else {
            mTips.setText(tips);
            clearAnimation();
            startAnimation(mInAnimation);
        }
    }

    /**
     * 隐藏AB复读下方提示文字
     */
    public void hideTips() {
        if (mTipsShown) {
            clearAnimation();
            startAnimation(mOutAnimation);
        }
    }

    /**
     * 判断提示是否正在显示
     * 
     * @return 提示是否显示
     */
    public boolean isTipsVisible() {
        return mTipsShown;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCancel)) {
            hideTips();
            // The listener is called even when hideTips did nothing because the panel had not
            // finished sliding in.
            mOnCancelListener.onCancel();
        }
    }

    /**
     * Consuming every touch keeps taps on the panel's background from reaching the views beneath
     * it; the cancel button still gets its own clicks first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Intercept touch event
        return true;
    }

    /**
     * 取消按钮点击回调
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
