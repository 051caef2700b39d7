package com.kk.yingyu100k.activity;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import com.kk.yingyu100k.analytics.AnalyticsHelper;

/**
 * Base of the app's plain screens. On resume it shows the window full screen unless the subclass
 * turned that off, and reports the page; the activity session is reported too unless the subclass
 * cleared the resume flag before super.onResume().
 */
public class BaseActivity extends Activity {
    private boolean resumeFlag = true;
    private boolean fullScreenMode = true;

    protected void setResumeFlag(boolean flag) {
        resumeFlag = flag;
    }

    protected void setFullScreenMode(boolean fullScreen) {
        fullScreenMode = fullScreen;
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fullScreenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        AnalyticsHelper.onPageStart(getClass().getName());
        if (resumeFlag) {
            AnalyticsHelper.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(getClass().getName());
        if (resumeFlag) {
            AnalyticsHelper.onActivityPause(this);
        }
    }
}
