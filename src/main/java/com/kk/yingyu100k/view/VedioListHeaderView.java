package com.kk.yingyu100k.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * Header row of a grade block in the picture-book and video lists: icon and grade title on the
 * left, an optional "more" button on the right that opens the list of that grade.
 */
public class VedioListHeaderView extends LinearLayout implements View.OnClickListener {
    private final TextView titleView;
    private final View moreButton;
    private Runnable moreListener;

    public VedioListHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_vedio_list_header, this);
        titleView = (TextView) findViewById(R.id.header_name);
        moreButton = findViewById(R.id.header_option);
        moreButton.setOnClickListener(this);
    }

    public void setLeftImage(int resId) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIsShowMoreButton(boolean show) {
        moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsShowTopMargin(boolean show) {
        int margin = show ? (int) (10 * getResources().getDisplayMetrics().density) : 0;
        setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
    }

    public void setOnMoreListener(Runnable listener) {
        moreListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (moreListener != null) {
            moreListener.run();
        }
    }
}
