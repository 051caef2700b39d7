/*
 * Shows and edits the page reader's read settings in a panel that starts hidden and opens through
 * show with the values in force. The interval seek bar holds whole seconds, the speed seek bar
 * holds tenths above 0.5, and the read count is kept in a field mirrored by which count button is
 * selected. Edits stay in the views until save, when onClick reads them back for the setting
 * listener; the anchor switch is the exception and is reported on each tap.
 */
package com.kk.yingyu100k.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.yingyu100k.R;

/**
 * The page reader's read settings panel: the anchor switch, the interval between two readings (0-10 s),
 * how often each sentence is read (1-4 times) and the speed (0.5-1.5). Save hands the values to the
 * setting listener, cancel drops them, reset puts back the defaults.
 */
public class ReadSettingView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public static final int DEFAULT_INTERVAL = 2;
    public static final int DEFAULT_READ_COUNT = 1;
    public static final float DEFAULT_SPEED = 1.0F;

    private static final int MAX_INTERVAL = 10;
    private static final float MIN_SPEED = 0.5F;
    /**
     * Speed progress p stands for MIN_SPEED + p * SPEED_STEP; with a bar maximum of 10 this spans
     * 0.5 at 0 to 1.5 at 10.
     */
    private static final float SPEED_STEP = 0.1F;

    public interface OnSettingListener {
        void onAnchorToggle(boolean showAnchors);

        void onSettingSaved(int interval, int readCount, float speed, boolean save);

        void onSettingCancelled();
    }

    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    private final ImageView anchorSwitch;
    private final SeekBar speedBar;
    private final SeekBar intervalBar;
    private final TextView intervalText;
    /**
     * The four count buttons in order, so index i means a read count of i + 1.
     */
    private final View[] countButtons;

    private OnSettingListener settingListener;
    private VisibilityListener visibilityListener;
    private boolean anchorsShown;
    /**
     * Read count picked in the panel; show stores whatever count it is given.
     */
    private int readCount;

    public ReadSettingView(Context context) {
        this(context, null);
    }

    public ReadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        View root = View.inflate(context, R.layout.view_page_setting, this);
        anchorSwitch = (ImageView) root.findViewById(R.id.btn_anchor_switch);
        speedBar = (SeekBar) root.findViewById(R.id.sb_speed);
        intervalBar = (SeekBar) root.findViewById(R.id.sb_time);
        intervalText = (TextView) root.findViewById(R.id.tv_progress);
        countButtons = new View[] { root.findViewById(R.id.btn_repeat_count_one),
                root.findViewById(R.id.btn_repeat_count_two), root.findViewById(R.id.btn_repeat_count_three),
                root.findViewById(R.id.btn_repeat_count_four) };
        intervalBar.setMax(MAX_INTERVAL);
        speedBar.setMax(10);
        // Only the interval bar has a change listener, which keeps the seconds label beside it in
        // step while dragging.
        intervalBar.setOnSeekBarChangeListener(this);
        anchorSwitch.setOnClickListener(this);
        for (View button : countButtons) {
            button.setOnClickListener(this);
        }
        root.findViewById(R.id.btn_reset).setOnClickListener(this);
        root.findViewById(R.id.btn_save).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setOnSettingListener(OnSettingListener listener) {
        settingListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Shows the panel with the values in force. */
    public void show(int interval, int count, float speed, boolean showAnchors) {
        setValues(interval, count, speed);
        anchorsShown = showAnchors;
        anchorSwitch.setImageResource(showAnchors ? R.drawable.ic_anchor_switch_open : R.drawable.ic_anchor_switch_close);
        setVisibility(View.VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }
    }

    private void setValues(int interval, int count, float speed) {
        intervalBar.setProgress(interval);
        intervalText.setText(String.valueOf(interval));
        // Rounds rather than truncates because the float quotient can fall just short of a whole
        // number and must still map to it; 1.0 gives (1.0 - 0.5) / 0.1 = 5.
        speedBar.setProgress(Math.round((speed - MIN_SPEED) / SPEED_STEP));
        readCount = count;
        for (int i = 0; i < countButtons.length; i++) {
            // A count of 1 to 4 selects exactly one button, e.g. 3 selects index 2; any other
            // count selects none.
            countButtons[i].setSelected(i == count - 1);
        }
    }

    private float getSpeed() {
        return MIN_SPEED + speedBar.getProgress() * SPEED_STEP;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_anchor_switch) {
            anchorsShown = !anchorsShown;
            anchorSwitch.setImageResource(anchorsShown ? R.drawable.ic_anchor_switch_open
                    : R.drawable.ic_anchor_switch_close);
            // Passed on at once rather than held for save, so cancel does not undo it.
            settingListener.onAnchorToggle(anchorsShown);
        } else if (id == R.id.btn_reset) {
            // Only the views change; nothing reaches the listener until save, and the anchor
            // switch keeps its state.
            setValues(DEFAULT_INTERVAL, DEFAULT_READ_COUNT, DEFAULT_SPEED);
        } else if (id == R.id.btn_save) {
            settingListener.onSettingSaved(intervalBar.getProgress(), readCount, getSpeed(), true);
        } else if (id == R.id.btn_cancel) {
            settingListener.onSettingCancelled();
        } else {
            for (int i = 0; i < countButtons.length; i++) {
                if (v == countButtons[i]) {
                    // Reuses setValues with the current interval and speed so only the count
                    // changes; the speed goes through getSpeed and back through the rounding to
                    // the same progress.
                    setValues(intervalBar.getProgress(), i + 1, getSpeed());
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        intervalText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
