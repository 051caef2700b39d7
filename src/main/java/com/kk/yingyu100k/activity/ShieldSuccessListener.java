package com.kk.yingyu100k.activity;

import com.android.volley.Response;

import java.util.ArrayList;

/**
 * The press ids the server shields for this channel: each id hides its whole group of presses.
 */
class ShieldSuccessListener implements Response.Listener<ArrayList<Integer>> {
    final ChooseBookActivity activity;

    ShieldSuccessListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ArrayList<Integer> pressIds) {
        activity.shieldedPressIds = activity.expandPressIds(pressIds);
        if (activity.hiddenPressIds == null) {
            activity.hiddenPressIds = new ArrayList<Integer>();
        }
        activity.showWaitingPressList();
    }
}
