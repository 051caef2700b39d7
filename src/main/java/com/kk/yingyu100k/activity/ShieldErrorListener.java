/*
 * Handles a failed shield request. It makes sure hiddenPressIds holds a list, empty if it was
 * unset, leaves shieldedPressIds as it was, and shows the press list anyway.
 */
package com.kk.yingyu100k.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * No shield answer: no press is hidden.
 */
class ShieldErrorListener implements Response.ErrorListener {
    final ChooseBookActivity activity;

    ShieldErrorListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.hiddenPressIds == null) {
            activity.hiddenPressIds = new ArrayList<Integer>();
        }
        activity.showWaitingPressList();
    }
}
