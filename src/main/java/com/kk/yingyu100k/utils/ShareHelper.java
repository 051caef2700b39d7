/*
 * Each share call builds one share action on the helper's activity. It sends either text plus an
 * image, or a web link card carrying the title, the text and the image as its thumbnail. A fresh
 * ResultListener remembers the chosen platform, so each outcome callback can build its event name
 * from eventPrefix and a fixed suffix.
 */
package com.kk.yingyu100k.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares the app's texts, an image and a link to one platform through the share SDK, and reports
 * the outcome with a toast and the platform's success/failure/cancel event.
 */
public class ShareHelper {
    /**
     * Constant names must match SHARE_MEDIA names exactly, because share maps them with valueOf on
     * the name.
     */
    public enum Platform {
        WEIXIN_CIRCLE, WEIXIN, SINA, QZONE, QQ
    }

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** An empty url shares the text and image alone. */
    public void share(Platform platform, String title, String text, int imageResId, String url) {
        UMImage image = new UMImage(activity, imageResId);
        // valueOf throws IllegalArgumentException for a name that has no SHARE_MEDIA counterpart.
        ShareAction action = new ShareAction(activity).setPlatform(SHARE_MEDIA.valueOf(platform.name()));
        // isEmpty treats both null and "" as no link.
        if (TextUtils.isEmpty(url)) {
            action.withText(text).withMedia(image);
        } else {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(text);
            web.setThumb(image);
            action.withMedia(web);
        }
        // The callback is set before share(), so every outcome reaches this platform's listener.
        action.setCallback(new ResultListener(platform)).share();
    }

    /** The event id prefix of each platform's share outcome. */
    private static String eventPrefix(Platform platform) {
        switch (platform) {
            case WEIXIN_CIRCLE:
                return "share_wxzone";
            case WEIXIN:
                return "share_wxfriend";
            case SINA:
                return "share_sinaweibo";
            case QZONE:
                return "share_qqzone";
            // QQ falls to this default, and so would any constant added later without its own
            // case.
            default:
                return "share_qq";
        }
    }

    private class ResultListener implements UMShareListener {
        private final Platform platform;

        ResultListener(Platform platform) {
            this.platform = platform;
        }

        /**
         * The start of a share is not reported; only its outcome is.
         */
        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
            // Example: a successful SINA share sends the event "share_sinaweibo_success".
            AnalyticsHelper.onEvent(activity, eventPrefix(platform) + "_success");
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            Toast.makeText(activity, R.string.share_faild, Toast.LENGTH_SHORT).show();
            AnalyticsHelper.onEvent(activity, eventPrefix(platform) + "_faild");
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            Toast.makeText(activity, R.string.share_cancel, Toast.LENGTH_SHORT).show();
            AnalyticsHelper.onEvent(activity, eventPrefix(platform) + "_cancel");
        }
    }
}
