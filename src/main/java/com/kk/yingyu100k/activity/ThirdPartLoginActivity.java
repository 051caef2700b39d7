/*
 * Lets the user sign in through Weixin, Weibo or QQ, or open a separate KKDict login screen, then
 * trades the third party's token for an app account. A click starts one provider's SDK login with
 * the shared loginStateListener. On success, the token and open id go to loginWithThirdParty,
 * which sends a tagged Volley request and, for status 200 or 508, stores the user in UserManager.
 * Outcomes are posted to LoginResultHandler, which shows a toast, ends the SDK sessions and clears
 * loginInProgress, the flag that blocks a second login while one runs. A local broadcast or a
 * result carrying STATUS closes the screen, and onDestroy cancels requests still pending.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.UrlBuilder;
import com.kk.yingyu100k.utils.net.login.AbstractThirdPartyLogin;
import com.kk.yingyu100k.utils.net.login.LoginThirdPartyRequest;
import com.kk.yingyu100k.utils.net.login.QQLogin;
import com.kk.yingyu100k.utils.net.login.UserManager;
import com.kk.yingyu100k.utils.net.login.WXInstance;
import com.kk.yingyu100k.utils.net.login.WeiboLogin;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ThirdPartLoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes for LoginResultHandler; each one picks the toast it shows.
	 */
	private static final int MSG_LOGIN_SUCCESS = 100;
	private static final int MSG_LOGIN_FAIL = 101;
	private static final int MSG_QQ_FAIL = 102;
	private static final int MSG_WEIBO_FAIL = 103;
	private static final int MSG_WEIXIN_FAIL = 104;
	private static final int MSG_QQ_CANCEL = 105;
	private static final int MSG_WEIBO_CANCEL = 106;
	private static final int MSG_WEIXIN_CANCEL = 107;
	private static final int MSG_BBS_FAIL = 108;

	private View weixinButton;
	private View weiboButton;
	private View qqButton;
	private View kkdictButton;
	private View backButton;

	UserManager userManager;
	LoginResultHandler handler;
	/**
	 * True from a provider button click until a result reaches LoginResultHandler or
	 * onActivityResult; while it is set, onClick ignores every view, the back button included.
	 */
	boolean loginInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_part_login);
		findViews();
		bindClickListeners();
		// Must run before any click, since the listener and the request callbacks post to handler
		// and use userManager.
		initServices();
		// Paired with unregisterLoginReceiver in onDestroy.
		registerLoginReceiver();
	}

	private void initServices() {
		userManager = UserManager.getInstance(getApplicationContext());
		handler = new LoginResultHandler(this);
	}

	private void bindClickListeners() {
		weixinButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		kkdictButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void findViews() {
		backButton = findViewById(R.id.choose_book_button_back);
		weixinButton = findViewById(R.id.btn_weixin_login);
		weiboButton = findViewById(R.id.btn_weibo_login);
		qqButton = findViewById(R.id.btn_qq_login);
		kkdictButton = findViewById(R.id.btn_kkdict_login);
	}

	@Override
	public void onClick(View v) {

		// The flag is set before dispatch, so a second tap, even on another button, is dropped
		// until the current login reports back. The login methods clear it themselves when they
		// return early for lack of network.
		if (loginInProgress) {
			return;
		}
		loginInProgress = true;

		if (v.equals(weixinButton)) {
			loginWeixin();
			// The event is logged even when loginWeixin returned early because there was no
			// network.
			AnalyticsHelper.onEventWithParam(ThirdPartLoginActivity.this,
					"login_type",
					"login_type_key",
					"Weixin");
		} else if (v.equals(weiboButton)) {
			loginWeibo();
			AnalyticsHelper.onEventWithParam(ThirdPartLoginActivity.this,
					"login_type",
					"login_type_key",
					"Weibo");
		} else if (v.equals(qqButton)) {
			loginQQ();
			AnalyticsHelper.onEventWithParam(ThirdPartLoginActivity.this,
					"login_type",
					"login_type_key",
					"qq");

		} else if (v.equals(kkdictButton)) {
			// KKDict login runs in its own activity, so the flag is cleared at once instead of
			// waiting for a callback; its outcome comes back through onActivityResult.
			Intent i = new Intent(this, KKDictLoginActivity.class);
			startActivityForResult(i, 0);
			AnalyticsHelper.onEventWithParam(ThirdPartLoginActivity.this,
					"login_type",
					"login_type_key",
					"kkc");

			loginInProgress = false;
		} else if (v.equals(backButton)) {
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	private void exitActivity() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with a non-empty STATUS extra closes this screen. Any other result, including a
		// null Intent, goes to the Weibo SSO handler when one is set, so a Weibo authorization can
		// complete, and then the buttons unlock.
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("STATUS"))) {
			this.finish();
		} else {
			if (WeiboLogin.mSsoHandler != null) {
				WeiboLogin.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			loginInProgress = false;
		}
	}

	private void loginWeibo() {
		// Without connectivity no provider callback will come, so the toast is the only feedback
		// and the flag is reset here.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(ThirdPartLoginActivity.this,
					R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
			return;
		}
		WeiboLogin weiboLogin = new WeiboLogin();
		weiboLogin.setOnLoginStateListener(loginStateListener);
		weiboLogin.doLogin(ThirdPartLoginActivity.this);
	}

	private void loginWeixin() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(ThirdPartLoginActivity.this,
					R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
			return;
		}
		// WXInstance is a single shared instance, so this listener replaces any earlier one. Login
		// starts with the application context rather than the activity.
		WXInstance.getInstance().setOnLoginStateListener(loginStateListener);
		WXInstance.getInstance().doLogin(getApplicationContext());
	}

	private void loginQQ() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(ThirdPartLoginActivity.this,
					R.string.network_not_connect, Toast.LENGTH_SHORT).show();
			loginInProgress = false;
			return;
		}
		QQLogin qqLogin = new QQLogin(getApplicationContext());
		qqLogin.setOnLoginStateListener(loginStateListener);
		qqLogin.doLogin(ThirdPartLoginActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onEvent(this, "login_resume");
	}

	@Override
	protected void onDestroy() {
		// mSsoHandler is a static field that outlives this activity, so it is cleared when the
		// screen goes.
		WeiboLogin.mSsoHandler = null;
		super.onDestroy();
		logoutThirdParty();
		unregisterLoginReceiver();
		RequestQueue requestQueue = RequestQueueHolder
				.getRequestQueue(ThirdPartLoginActivity.this);
		if (requestQueue != null) {
			// requestTag is a new Object per activity, so only this instance's login request is
			// cancelled; Volley then delivers neither callback for it.
			requestQueue.cancelAll(requestTag);
		}
	}

	/**
	 * Appended to the login host in loginWithThirdParty.
	 */
	private final String loginApiPath = "/api/profile/loginByThird.do";
	private final String statusKey = "status";
	private final String networkKey = "network";
	private final String thirdPartyKey = "thirdparty";
	private final Object requestTag = new Object();

	/**
	 * One listener shared by all three providers; each callback ends by posting to handler,
	 * directly or through loginWithThirdParty's request.
	 */
	private AbstractThirdPartyLogin.onThirdPartyLoginStateListener loginStateListener = new AbstractThirdPartyLogin.onThirdPartyLoginStateListener() {

		public void onSuccess(final JSONObject authInfo) {
			// A null authInfo or one without a thirdparty name only calls
			// DebugUtils.assertNotDebuggable and returns, without posting a message.
			if (authInfo == null) {
				DebugUtils.assertNotDebuggable();
				return;
			}
			String thirdParty = authInfo.optString(thirdPartyKey);
			if (TextUtils.isEmpty(thirdParty)) {
				DebugUtils.assertNotDebuggable();
				return;
			}

			// 用三方服务的token去登录官网
			String accessToken = authInfo.optString("accessToken", "");
			// Missing accessToken or openId become empty strings and are still sent.
			String openId = authInfo.optString("openId", "");
			loginWithThirdParty(thirdParty, accessToken, openId);
		}

		public void onCancel(String thirdParty) {
			sendCancelMessage(thirdParty);
		}

		public void onFailed() {
			handler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};

	/**
	 * Maps the provider name to its cancel code, with sina meaning Weibo; any other name posts
	 * nothing.
	 */
	private void sendCancelMessage(String thirdParty) {
		if ("qq".equals(thirdParty)) {
			handler.sendEmptyMessage(ThirdPartLoginActivity.MSG_QQ_CANCEL);
		} else if ("sina".equals(thirdParty)) {
			handler.sendEmptyMessage(ThirdPartLoginActivity.MSG_WEIBO_CANCEL);
		} else if ("weixin".equals(thirdParty)) {
			handler.sendEmptyMessage(ThirdPartLoginActivity.MSG_WEIXIN_CANCEL);
		}
	}

	/**
	 * Ends the QQ session through a fresh QQLogin and quits WXInstance; no Weibo logout is done
	 * here.
	 */
	private void logoutThirdParty() {
		new QQLogin(getApplicationContext()).doLogout();
		WXInstance.getInstance().quit();
	}

	final void loginWithThirdParty(final String thirdParty, String accessToken,
			String openId) {
		// The current account is logged out before the request, so a failed exchange leaves no
		// user logged in rather than the previous one.
		userManager.logout();

		// Parameters are appended innermost first: thirdType, accessToken, thirdUserId, primary=1,
		// platform=android and appVer, then UrlBuilder.build finishes the URL.
		final String url = UrlBuilder
				.build(UrlBuilder.appendParam(UrlBuilder.appendParam(UrlBuilder
						.appendParam(UrlBuilder.appendParam(UrlBuilder
								.appendParam(UrlBuilder.appendParam(
										"https://login.example/"
												+ loginApiPath,
										"thirdType", thirdParty),
										"accessToken", accessToken),
								"thirdUserId", openId), "primary", "1"),
								"platform", "android"), "appVer",
								AppContext.getAppVersion()));
		final LoginThirdPartyRequest request = new LoginThirdPartyRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing status reads as -1 and falls to the failure branch. Status
							// 200 and 508 both log the user in; the only difference is the second
							// boolean passed to login, false for 200 and true for 508.
							int retCode = response.optInt(statusKey, -1);

							if (retCode == 200) {
								String name = response.optString("name");
								String image = response.optString("image");
								// The nick name is read from the thirdparty field of the response.
								String nickName = response
										.optString(thirdPartyKey);
								String token = response.optString("token");
								int uid = response.optInt("uid", -1);
								// uid defaults to -1, so a missing, zero or negative uid shows the
								// bbs failure toast and nothing is stored.
								if (uid < 1) {
									handler.sendEmptyMessage(MSG_BBS_FAIL);
									return;
								}
								// Example: name and token both empty gives THIRD_LOGIN; a
								// non-empty name or token gives NORMAL_LOGIN.
								String type = (TextUtils.isEmpty(name) && TextUtils
										.isEmpty(token)) ? UserManager.THIRD_LOGIN
										: UserManager.NORMAL_LOGIN;

								UserManager.getInstance(getApplicationContext())
										.login(type, // type
												uid, // uid
												name,
												nickName,
												image,
												token,
												response.optString("sex"),
												response.optString("email"),
												response.optString("level"),
												response.optString("region"),
												response.optString("thirdtype"),
												true, false,
												response.optString("key"),
												response.optString("regId"));

								// The analytics event below uses the provider name from the
								// request, with sina logged as weibo.
								handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);

								if ("qq".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"qq");
								} else if ("sina".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"weibo");
								} else if ("weixin".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"weixin");
								}

							} else if (retCode == 508) {

								String name = response.optString("name");
								String image = response.optString("image");
								String nickName = response
										.optString(thirdPartyKey);
								String token = response.optString("token");
								int uid = response.optInt("uid", -1);
								if (uid < 1) {
									handler.sendEmptyMessage(MSG_BBS_FAIL);
									return;
								}
								String type = (TextUtils.isEmpty(name) && TextUtils
										.isEmpty(token)) ? UserManager.THIRD_LOGIN
										: UserManager.NORMAL_LOGIN;

								UserManager.getInstance(getApplicationContext())
										.login(type, // type
												uid, // uid
												name,
												nickName,
												image,
												token,
												response.optString("sex"),
												response.optString("email"),
												response.optString("level"),
												response.optString("region"),
												response.optString("thirdtype"),
												true, true,
												response.optString("key"),
												response.optString("regId"));

								handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);

								if ("qq".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"qq");
								} else if ("sina".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"weibo");
								} else if ("weixin".equals(thirdParty)) {
									AnalyticsHelper.onEventWithParam(
											ThirdPartLoginActivity.this,
											"login_third_type",
											"login_third_type_key",
											"weixin");
								}

							} else {
								handler.sendEmptyMessage(MSG_LOGIN_FAIL);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(MSG_LOGIN_FAIL);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors from Volley end in the same generic failure
						// toast.
						handler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
				});
		request.setTag(requestTag);
		RequestQueue requestQueue = RequestQueueHolder
				.getRequestQueue(ThirdPartLoginActivity.this);
		// With no queue, the request is never sent and no message is posted.
		if (requestQueue != null) {
			requestQueue.add(request);
		}

	}

	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; once it is collected, messages are dropped with no toast and no reset.
	 */
	static class LoginResultHandler extends Handler {

		private final WeakReference<ThirdPartLoginActivity> activityRef;

		public LoginResultHandler(ThirdPartLoginActivity activity) {
			activityRef = new WeakReference<ThirdPartLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ThirdPartLoginActivity activity = activityRef.get();
			if (activity != null) {
				// Codes outside the switch show no toast but still reach the cleanup below.
				switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					activity.showToast(R.string.login_success);
					break;
				case MSG_LOGIN_FAIL:
					activity.showToast(R.string.login_fail);
					break;
				case MSG_BBS_FAIL:
					activity.showToast(R.string.login_bbs_fail);
					break;

				case MSG_QQ_FAIL:
					activity.showToast(R.string.login_qq_fail);
					break;
				case MSG_WEIBO_FAIL:
					activity.showToast(R.string.login_weibo_fail);
					break;
				case MSG_WEIXIN_FAIL:
					activity.showToast(R.string.login_weixin_fail);
					break;

				case MSG_QQ_CANCEL:
					activity.showToast(R.string.login_qq_cancle);
					break;
				case MSG_WEIBO_CANCEL:
					activity.showToast(R.string.login_weibo_cancle);
					break;
				case MSG_WEIXIN_CANCEL:
					activity.showToast(R.string.login_weixin_cancle);
					break;
				}

				// Runs for every message, including unknown codes, so the third-party sessions end
				// and the buttons unlock whatever the outcome.
				activity.logoutThirdParty();
				activity.loginInProgress = false;
			}
		}
	}

	private LoginSuccessReceiver receiver;

	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("param_login_success_getuserinfo");
		receiver = new LoginSuccessReceiver();
		// Registered with LocalBroadcastManager, so only broadcasts sent through that manager
		// inside this app reach it.
		LocalBroadcastManager.getInstance(ThirdPartLoginActivity.this)
				.registerReceiver(receiver, intentFilter);
	}

	private void unregisterLoginReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(ThirdPartLoginActivity.this)
					.unregisterReceiver(receiver);
		}
	}

	private class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On this action, the screen closes the same way as with the back key.
			if (action.equals("param_login_success_getuserinfo")) {
				exitActivity();
			}
		}
	}

}
