/*
 * Abstract base fragment that builds its view in a fixed order: inflate the layout from
 * getLayoutId, then initViews, initListeners and initData. It reports page start and end to
 * analytics on resume and pause, keyed by the concrete class name. It also opens a share dialog
 * whose platform choice goes to SharePlatformListener.
 */
package com.kk.yingyu100k.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.ShareHelper;
import com.kk.yingyu100k.view.ShareDialog;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before getLayoutId runs, so subclasses can already use activity there.
        activity = getActivity();
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        rootView = inflater.inflate(getLayoutId(), null);
        initViews(rootView);
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(getClass().getName());
    }

    /**
     * get layout id
     */
    protected abstract int getLayoutId();

    /**
     * init views
     */
    protected abstract void initViews(View rootView);

    /**
     * init listeners
     */
    protected abstract void initListeners();

    /**
     * init data
     */
    protected void initData() {

    }

    /**
     * Only valid after onCreateView has assigned rootView, so it is for use from initViews onward.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Each call builds a new dialog, wired to the fragment's own strings and activity through
     * SharePlatformListener.
     */
    protected void showShareDialog(ShareHelper shareHelper) {
        ShareDialog dlg = new ShareDialog(activity);
        dlg.setOnShareListener(new SharePlatformListener(this, shareHelper));
        dlg.showDialog();
    }
}
