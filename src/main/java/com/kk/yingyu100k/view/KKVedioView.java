package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player's video surface: a VideoView inflated from activity_vedio_player.
 */
public class KKVedioView extends VideoView {

    public KKVedioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
