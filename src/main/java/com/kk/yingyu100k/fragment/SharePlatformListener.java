/*
 * Handles the platform picked in the share dialog. It builds that platform's title, description,
 * image and link from string resources, passes them to ShareHelper.share, and then logs the chosen
 * platform. BaseFragment.showShareDialog creates one per dialog, with the fragment's ShareHelper.
 */
package com.kk.yingyu100k.fragment;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.ShareHelper;
import com.kk.yingyu100k.view.ShareDialog;

class SharePlatformListener implements ShareDialog.OnShareListener {
    final BaseFragment fragment;
    final ShareHelper shareHelper;

    SharePlatformListener(BaseFragment fragment, ShareHelper shareHelper) {
        this.fragment = fragment;
        this.shareHelper = shareHelper;
    }

    @Override
    public void onShare(ShareHelper.Platform platform) {
        // Here the title is the friends text and the description the "other" text.
        if (platform == ShareHelper.Platform.WEIXIN_CIRCLE) {
            String title = fragment.getString(R.string.share_content_friends);
            String description = fragment.getString(R.string.share_content_other);
            shareHelper.share(platform, title, description,
                    R.drawable.share_image, "http://download.example/english/index.html");
        } else if (platform == ShareHelper.Platform.WEIXIN) {
            String title = fragment.getString(R.string.app_internal_name);
            String description = fragment.getString(R.string.share_content_friends);
            shareHelper.share(platform, title, description,
                    R.drawable.share_image, "http://download.example/english/index.html");
        } else if (platform == ShareHelper.Platform.SINA) {
            String content = fragment.getString(R.string.share_content_other)
                    + "http://download.example/english/index.html";
            shareHelper.share(platform, "", content,
                    R.drawable.share_image, "");
        } else if (platform == ShareHelper.Platform.QZONE) {
            String title = fragment.getString(R.string.app_internal_name);
            String description = fragment.getString(R.string.share_content_other);
            shareHelper.share(platform, title, description,
                    R.drawable.share_image, "http://download.example/english/index.html");
        } else if (platform == ShareHelper.Platform.QQ) {
            String title = fragment.getString(R.string.app_internal_name);
            String description = fragment.getString(R.string.share_content_friends);
            shareHelper.share(platform, title, description,
                    R.drawable.share_image_qq, "http://download.example/english/index.html");
        }
        // Logged for every platform, including any that none of the branches above shares to.
        AnalyticsHelper.onEventWithParam(fragment.activity, "setting_share_click",
                "setting_share_click_key", platform.toString());
    }
}
