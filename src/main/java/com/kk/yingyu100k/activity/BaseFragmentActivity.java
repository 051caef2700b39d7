/*
 * Fragment-holding screens report each page start and end, and each activity resume and pause, to
 * the analytics helper; unlike BaseActivity, no flag turns the session report off.
 */
package com.kk.yingyu100k.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.kk.yingyu100k.analytics.AnalyticsHelper;

/** Base of the screens that hold fragments; reports the page and the activity session. */
public class BaseFragmentActivity extends FragmentActivity {

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(getClass().getName());
        AnalyticsHelper.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // Page end is reported under the same class name as page start, so the pair matches for
        // every subclass.
        super.onPause();
        AnalyticsHelper.onPageEnd(getClass().getName());
        AnalyticsHelper.onActivityPause(this);
    }
}
