/*
 * Shows full-screen image guides for looking up words on a page, gated by two flags in
 * SettingsStore. showFirstStepIfNeeded shows one image once and clears its flag at once; Next then
 * just hides it. showSecondStepIfNeeded runs images 1 to 3, and each Next click advances one
 * image. The click after the last image hides the view, clears the guide flag and calls the close
 * listener. Because that flag is cleared only at the end, a guide left unfinished appears again
 * the next time it is asked for. Before either show, currentStep is -1 and Next clicks do nothing.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.provider.SettingsStore;

// 页面查词的新手提示
public class PageQueryWordFirstTips extends FrameLayout implements View.OnClickListener {

    private static final int STEP_FIRST = 0;
    private static final int STEP_SECOND = 1;

    private static final int STEP_THIRD = 2;
    private static final int STEP_FOURTH = 3;

    // Variable
    private int currentStep = -1;
    /**
     * Holds one drawable per step, indexed directly by currentStep, so showCurrentStep needs a
     * step from 0 to 3.
     */
    private int[] stepImages;

    // UI
    private Button nextButton;
    private ImageView stepImage;
    private OnCloseListener closeListener;

    public interface OnCloseListener {
      public void onClose();
    }

    private int currentImageRes;

    public PageQueryWordFirstTips(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    public PageQueryWordFirstTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A clickable view consumes touches, so the overlay blocks the page under it while shown.
        setClickable(true);
        stepImages = new int[] { R.drawable.page_query_word_first_tips0, R.drawable.page_query_word_first_tips1,
                R.drawable.page_query_word_first_tips2, R.drawable.page_query_word_first_tips3 };

        View root = View.inflate(context, R.layout.view_page_query_word_first_tips, this);
        nextButton = (Button) root.findViewById(R.id.btn_next);
        stepImage = (ImageView) root.findViewById(R.id.iv_step);
        nextButton.setOnClickListener(this);
    }
    
    public PageQueryWordFirstTips(Context context) {
    	this(context, null);
    }
    
    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean showFirstStepIfNeeded() {
        boolean show = false;
        if (SettingsStore.isFirstStepTipEnabled(getContext())) {
            show = true;
            currentStep = STEP_FIRST;
            showCurrentStep();
            SettingsStore.setFirstStepTipEnabled(getContext(), false);
        }
        return show;
    }

    public boolean showSecondStepIfNeeded() {
        boolean show = false;
        if (SettingsStore.isStepGuideEnabled(getContext())) {
            show = true;
            // Reset to the next label, since a finished run left the final label on the same
            // button.
            nextButton.setText(R.string.page_query_word_first_tips_next);
            currentStep = STEP_SECOND;
            showCurrentStep();
        }
        return show;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            if (currentStep == STEP_FIRST) {
                setVisibility(View.GONE);
            } else if (currentStep > STEP_FIRST) {
                // From step 1, clicks move to 2, then to 3 with the final label, then to 4, which
                // is past the last step and closes the guide.
                currentStep++;
                if (currentStep == STEP_FOURTH) {
                    nextButton.setText(R.string.page_query_word_first_tips_know);
                }
                if (currentStep > STEP_FOURTH) {
                    setVisibility(View.GONE);
                    SettingsStore.setStepGuideEnabled(getContext(), false);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                } else {
                    showCurrentStep();
                }
            }
        }

    }

    private void showCurrentStep() {
        setVisibility(View.VISIBLE);
        currentImageRes = stepImages[currentStep];
        stepImage.setImageResource(currentImageRes);
    }
}
