/*
 * Builds the Mine tab: a boy- or girl-styled layout, a user header with portrait and name,
 * navigation entries, a display-mode toggle and an ad banner. BaseFragment calls initViews,
 * initListeners and initData in that order, so the view fields are set before listeners and data
 * use them. User state comes from AppContext and AppInfoUtils. A local broadcast receiver
 * registered in initData refreshes the header on login, logout, portrait or name updates, and
 * onDestroy unregisters it. The banner pauses when the view is destroyed or the fragment is
 * hidden, and resumes when it is shown again.
 */
package com.kk.yingyu100k.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.kk.kkads.ads.banner.AdBanner;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.DownloadActivity;
import com.kk.yingyu100k.activity.SettingActivity;
import com.kk.yingyu100k.activity.ThirdPartLoginActivity;
import com.kk.yingyu100k.activity.TradeActivity;
import com.kk.yingyu100k.activity.UserInfoActivity;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.ShareHelper;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Implemented by a host activity that wants to react to the toggle; boyMode is true when the
     * toggle ends up unchecked.
     */
    public interface DisplayModeListener {
        void onDisplayModeChanged(boolean boyMode);
    }

    private View loginView;
    private ImageView headImage;
    private TextView nameText;
    private View downloadView;
    private View settingView;
    private View recommendView;
    private View shareView;
    private ToggleButton modeToggle;
    private ViewGroup bannerContainer;
    /**
     * Created in initAds; the null checks in onDestroyView and onHiddenChanged cover calls made
     * before it exists.
     */
    private AdBanner adBanner;
    private ShareHelper shareHelper;
    /**
     * Non-null once registered, which keeps registerUserReceiver from adding a second receiver.
     */
    private UserInfoReceiver userReceiver;

    @Override
    protected int getLayoutId() {
        // Read on every view creation, so a changed display mode only shows its layout once the
        // view is built again.
        return DeviceUtils.isBoyMode(activity) ? R.layout.fragment_mine : R.layout.fragment_mine_girl;
    }

    @Override
    protected void initListeners() {
        loginView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        modeToggle.setOnClickListener(this);
    }

    /**
     * Fetches the portrait through a shared LRU-cached Volley ImageLoader. When no user info is
     * loaded, an empty URL is requested, so the listener is left with only the placeholder. The
     * same mode-specific drawable serves as both default and error image.
     */
    private void loadHeadImage() {
        ImageLoader loader = LruCacheImageLoader.getInstance(
                RequestQueueHolder.getRequestQueue(activity)).getImageLoader();
        if (AppContext.getUserInfo() == null) {
            if (DeviceUtils.isBoyMode(activity)) {
                loader.get("", ImageLoader.getImageListener(headImage, R.drawable.portrait_mine, R.drawable.portrait_mine));
            } else {
                loader.get("", ImageLoader.getImageListener(headImage, R.drawable.portrait_gril, R.drawable.portrait_gril));
            }
        } else {
            String url = AppContext.getUserInfo().getPortrait();
            if (DeviceUtils.isBoyMode(activity)) {
                loader.get(url, ImageLoader.getImageListener(headImage, R.drawable.portrait_mine, R.drawable.portrait_mine));
            } else {
                loader.get(url, ImageLoader.getImageListener(headImage, R.drawable.portrait_gril, R.drawable.portrait_gril));
            }
        }
    }

    @Override
    protected void initData() {
        initAds();

        registerUserReceiver();
        // Checked means the non-boy mode, matching how onClick stores the toggle state.
        modeToggle.setChecked(!DeviceUtils.isBoyMode(activity));
        refreshUserName();
        shareHelper = new ShareHelper(activity);
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app arrive. A
     * portrait update only reloads the image; the other three actions refresh the whole header.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("param_login_success_getuserinfo")) {
                refreshUserName();
            } else if (action.equals("broadcast_logout")) {
                refreshUserName();
            } else if (action.equals("com.kk.yingyu100k.action_broadcast_update_portarit")) {
                loadHeadImage();
            } else if (action.equals("com.kk.yingyu100k.action_broadcast_update_uname")) {
                refreshUserName();
            }
        }
    }

    /**
     * Fills the header from the login state. When logged in it shows the nickname, falling back to
     * part of the mobile number; when logged out it shows the default name string. Both paths
     * reload the portrait. If the user is logged in but has neither a nickname nor a usable
     * number, the previous text stays.
     */
    private void refreshUserName() {
        if (AppInfoUtils.isLoggedIn()) {
            loadHeadImage();

            if (AppContext.getUserInfo() != null) {
                String nickName = AppContext.getUserInfo().getNickname();
                String mobile = AppContext.getUserInfo().getMobile();
                // without a nickname, show the mobile number after its first six digits
                if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(mobile) && mobile.length() > 6) {
                    // An 11-digit number keeps its last five digits; a number of six digits or
                    // fewer is not used.
                    nickName = mobile.substring(6);
                }
                if (!TextUtils.isEmpty(nickName)) {
                    nameText.setText(nickName);
                } else {
                    DebugUtils.log();
                }
            }
        } else {
            loadHeadImage();
            nameText.setText(R.string.mine_user_name_default);
        }
    }

    /**
     * initData runs on every view creation, and the null check keeps a single receiver across view
     * rebuilds.
     */
    private void registerUserReceiver() {
        if (userReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("param_login_success_getuserinfo");
            filter.addAction("com.kk.yingyu100k.action_broadcast_update_portarit");
            filter.addAction("com.kk.yingyu100k.action_broadcast_update_uname");
            filter.addAction("broadcast_logout");
            userReceiver = new UserInfoReceiver();
            LocalBroadcastManager.getInstance(activity).registerReceiver(userReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterUserReceiver();
        super.onDestroy();
    }

    private void unregisterUserReceiver() {
        if (userReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(userReceiver);
        }
    }

    @Override
    protected void initViews(View rootView) {
        headImage = (ImageView) findView(R.id.mine_user_head_portarit);
        nameText = (TextView) findView(R.id.mine_user_name);

        loginView = findView(R.id.mine_mine);
        downloadView = findView(R.id.mine_function_download);
        settingView = findView(R.id.home_mine_setting);
        recommendView = findView(R.id.mine_app_recommend);
        shareView = findView(R.id.mine_share);
        modeToggle = (ToggleButton) findView(R.id.mine_display_mode_togglebutton_id);
        bannerContainer = (ViewGroup) findView(R.id.bannerContainer);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(loginView)) {
            // The profile screen needs both the login flag and loaded user info; otherwise the
            // login screen opens.
            if (AppInfoUtils.isLoggedIn() && AppContext.getUserInfo() != null) {
                startActivity(new Intent(activity, UserInfoActivity.class));
            } else {
                Intent loginIntent = new Intent(activity, ThirdPartLoginActivity.class);
                startActivity(loginIntent);
            }
            AnalyticsHelper.onEvent(activity, "mine_login_click");
        } else if (v.equals(downloadView)) {
            Intent intent = new Intent(activity, DownloadActivity.class);
            startActivity(intent);
            AnalyticsHelper.onEvent(activity, "mine_download_click");
        } else if (v.equals(settingView)) {
            Intent intent = new Intent(activity, SettingActivity.class);
            startActivity(intent);
            AnalyticsHelper.onEvent(activity, "mine_setting_click");
        } else if (v.equals(recommendView)) {
            Intent intent = new Intent(activity, TradeActivity.class);
            startActivity(intent);
            AnalyticsHelper.onEvent(activity, "mine_other_app_click");
        } else if (v.equals(modeToggle)) {
            boolean checked = modeToggle.isChecked();
            // Checked stores mode 2 and unchecked stores DISPLAY_MODE_BOY; the host is then told
            // boyMode = !checked.
            if (checked) {
                SettingsStore.setDisplayMode(activity, 2);
            } else {
                SettingsStore.setDisplayMode(activity, SettingsStore.DISPLAY_MODE_BOY);
            }
            // A host that doesn't implement DisplayModeListener gets only the stored setting, and
            // no analytics event is logged for the toggle.
            if (activity instanceof DisplayModeListener) {
                ((DisplayModeListener) activity).onDisplayModeChanged(!checked);
            }
        } else if (v.equals(shareView)) {
            showShareDialog(shareHelper);
            AnalyticsHelper.onEvent(activity, "mine_share_click");
        }
    }

    private void initAds() {
        // The banner fills bannerContainer at full screen width, refreshes itself with an interval
        // of 30, and reports its events through MineAdListener.
        adBanner = new AdBanner(activity,
                bannerContainer,
                "yingyu1",
                "AD_APP_ID",
                "AD_APP_KEY",
                "AD_PLACEMENT_ID",
                AppInfoUtils.getScreenWidth(activity));
        adBanner.setRefreshInterval(30);
        adBanner.setAutoRefresh(true);
        adBanner.setAdListener(new MineAdListener(this));
        adBanner.load();
        adBanner.setStatisticsKey("ads_mine");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only paused here; initAds creates a new banner when the view is built again.
        if (adBanner != null) adBanner.pause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing the fragment, as with hide/show transactions, pauses and resumes the
        // banner.
        if (hidden) {
            if (adBanner != null) adBanner.pause();
        } else {
            if (adBanner != null) adBanner.resume();
        }
    }
}
