/*
 * onCreate asks DeviceUtils.isBoyMode once and uses the answer to pick both the layout and the
 * default portrait, then fills the name and portrait from the user held by AppContext. Back only
 * finishes the screen; logout calls UserManager's logout first and then finishes.
 */
package com.kk.yingyu100k.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.utils.net.login.UserInfo;
import com.kk.yingyu100k.utils.net.login.UserManager;

/**
 * The logged-in user's profile: name and portrait, and the logout button.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private View logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean boyMode = DeviceUtils.isBoyMode(this);
        setContentView(boyMode ? R.layout.activity_user_info : R.layout.activity_user_info_girl);
        // The name and portrait lines below use this object without a null check, so a user must
        // be logged in when this screen opens.
        UserInfo user = AppContext.getUserInfo();
        backButton = findViewById(R.id.user_info_title_back_button);
        logoutButton = findViewById(R.id.login_out);
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Without a nickname the account's phone number names the user.
        ((TextView) findViewById(R.id.user_info_user_name)).setText(
                TextUtils.isEmpty(user.getNickname()) ? user.getMobile() : user.getNickname());
        NetworkImageView portrait = (NetworkImageView) findViewById(R.id.user_info_head_portarit);
        int defaultPortrait = boyMode ? R.drawable.portrait_mine : R.drawable.portrait_gril;
        portrait.setDefaultImageResId(defaultPortrait);
        // The same drawable serves as the placeholder while loading and as the image on error, so
        // a missing or failing portrait URL shows the mode's default picture.
        portrait.setErrorImageResId(defaultPortrait);
        portrait.setImageUrl(user.getPortrait(),
                LruCacheImageLoader.getInstance(RequestQueueHolder.getRequestQueue(this)).getImageLoader());
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == logoutButton) {
            // The logout runs before finish, so the user is logged out by the time the previous
            // screen shows again.
            UserManager.getInstance(getApplicationContext()).logout();
            finish();
        }
    }
}
