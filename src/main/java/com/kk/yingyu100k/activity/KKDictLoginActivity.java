/*
 * Shows a phone-and-password form. On the login button it sends both, with platform and app
 * version, as query parameters of one GET request through the shared Volley queue. onLoginReply
 * judges the reply: on success it hands uid, names, image and token to UserManager, reports
 * RESULT_OK and closes. On failure it shows the server's message or a generic one. While a request
 * is out, the loading view shows and the button is disabled. Every request carries one tag, so
 * onDestroy can drop any still pending.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.UrlBuilder;
import com.kk.yingyu100k.utils.net.login.UserManager;

import org.json.JSONObject;

/**
 * Login with the app's own account: phone number and password go to the login server; a success
 * keeps the user through UserManager and returns a non-empty "STATUS" extra to the caller.
 */
public class KKDictLoginActivity extends BaseActivity implements View.OnClickListener {

    /** The account login, next to loginByThird.do on the login host. */
    private static final String LOGIN_URL = "https://login.example/api/profile/login.do";

    private View backButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private View loginButton;
    private View loadingView;
    /**
     * One tag shared by every login request of this screen, so one cancelAll reaches them all.
     */
    private final Object requestTag = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kkdict_login);
        backButton = findViewById(R.id.setting_about_title);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_start);
        loadingView = findViewById(R.id.view_loading_info);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "kkc_login_resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request cancelled by tag does not have its listeners called, so a late reply cannot
        // touch this screen's views after it is gone.
        RequestQueueHolder.getRequestQueue(this).cancelAll(requestTag);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == loginButton) {
            login();
        }
    }

    private void login() {
        // The phone number is trimmed, but the password is kept exactly as typed, spaces included.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.input_your_phone_number);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.input_your_password);
            return;
        }
        // Each appendParam takes the result of the one nested inside it, so phone is added first
        // and appVer last.
        String url = UrlBuilder.build(UrlBuilder.appendParam(UrlBuilder.appendParam(UrlBuilder.appendParam(
                UrlBuilder.appendParam(LOGIN_URL, "phone", phone), "password", password),
                "platform", "android"), "appVer", AppContext.getAppVersion()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onLoginReply(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        showToast(R.string.login_fail);
                    }
                });
        // Caching is off, so every tap asks the server again instead of reusing an earlier reply.
        request.setShouldCache(false);
        request.setTag(requestTag);
        // Loading shows before the request is queued, and both the reply path and the error path
        // hide it again.
        showLoading(true);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }

    /** Status 200 with a uid of 1 or more logs the user in; any other reply shows its message. */
    private void onLoginReply(JSONObject response) {
        showLoading(false);
        // A missing or non-numeric uid reads as -1, and a missing status as -1, so both fail the
        // check below.
        int uid = response.optInt("uid", -1);
        // Example: status 200 with uid 0 still fails, and so does status 500 with uid 42.
        if (response.optInt("status", -1) != 200 || uid < 1) {
            String message = response.optString("msg");
            if (TextUtils.isEmpty(message)) {
                showToast(R.string.login_fail);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Only uid, name, nickname, image and token come from the reply. The other arguments are
        // fixed empty strings and flags.
        UserManager.getInstance(getApplicationContext()).login(UserManager.NORMAL_LOGIN, uid,
                response.optString("name"), response.optString("nickname"), response.optString("image"),
                response.optString("token"), "", "", "", "", "", true, false, "", "");
        showToast(R.string.login_success);
        // Leaving by the back button sets no result, so only this path gives the caller the STATUS
        // extra.
        setResult(RESULT_OK, new Intent().putExtra("STATUS", "login_success"));
        finish();
    }

    private void showLoading(boolean loading) {
        // The button stays disabled while loading, so a second tap cannot queue a second request
        // before the first answers.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!loading);
    }
}
