/*
 * Wraps a title-less dialog placed at the bottom of the screen, full width and as tall as its
 * content, that closes on a tap outside. This object is the click listener of all six buttons, and
 * onClick maps the tapped view's id to a share platform.
 */
package com.kk.yingyu100k.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.utils.ShareHelper;

/**
 * The share sheet: five platforms and cancel. A platform tap closes the sheet and reports the
 * platform to the listener; cancel only closes it.
 */
public class ShareDialog implements View.OnClickListener {
    public interface OnShareListener {
        void onShare(ShareHelper.Platform platform);
    }

    private final Dialog dialog;
    private OnShareListener listener;

    public ShareDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Every id here gets this object as click listener; the switch in onClick has a case for
        // each platform id, and cancel falls to its default.
        int[] ids = {R.id.relative_weixin_circle, R.id.relative_weixin, R.id.relative_sina_weibo,
                R.id.relative_qzone, R.id.relative_qq, R.id.cancel};
        for (int id : ids) {
            dialog.findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the id is checked, so every tap, cancel included, closes the sheet.
        dialog.dismiss();
        ShareHelper.Platform platform;
        switch (v.getId()) {
            case R.id.relative_weixin_circle:
                platform = ShareHelper.Platform.WEIXIN_CIRCLE;
                break;
            case R.id.relative_weixin:
                platform = ShareHelper.Platform.WEIXIN;
                break;
            case R.id.relative_sina_weibo:
                platform = ShareHelper.Platform.SINA;
                break;
            case R.id.relative_qzone:
                platform = ShareHelper.Platform.QZONE;
                break;
            case R.id.relative_qq:
                platform = ShareHelper.Platform.QQ;
                break;
            default:
                // Cancel lands here and returns without reporting anything.
                return;
        }
        listener.onShare(platform);
    }
}
