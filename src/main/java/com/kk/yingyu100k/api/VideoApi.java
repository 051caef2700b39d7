package com.kk.yingyu100k.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppContext;

/**
 * Calls of the video server. Callbacks run on the main thread.
 */
public class VideoApi {

    public static final String GRADE_CONFIG_URL = "http://videos.example/api/primaryVideo/gradeConfig.do";

    private static VideoApi instance;

    public abstract static class Callback<T> {
        protected abstract void onFail(String errorMsg);

        protected abstract void onSuccess(int code, T response);
    }

    public static synchronized VideoApi getInstance() {
        if (instance == null) {
            instance = new VideoApi();
        }
        return instance;
    }

    /**
     * Asks the server which video list belongs to a grade. The reply body is handed on as it is,
     * with the status the server put in it.
     */
    public void queryGradeConfig(int type, int grade, final Callback<String> callback) {
        String url = GRADE_CONFIG_URL + "?type=" + type + "&grade=" + grade;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int code;
                try {
                    code = new Gson().fromJson(response, JsonObject.class).get("status").getAsInt();
                } catch (RuntimeException e) {
                    callback.onFail(String.valueOf(e));
                    return;
                }
                callback.onSuccess(code, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFail(String.valueOf(error));
            }
        });
        RequestQueueHolder.getRequestQueue(AppContext.application).add(request);
    }
}
