/*
 * Serves as the download hub. It shows where downloads are stored, opens the offline-package,
 * video, picture and dictionary screens, and moves the download folder to another storage volume.
 * A move flows from SdcardSelectDialog to SdcardSelectListener, which checks the paths and
 * PictureBookDownloader's busy lists and asks for confirmation. It then goes to MoveSdcardTask,
 * which copies on a pool thread. Only a successful move changes state: the new path is saved in
 * SettingsStore and AppContext, the usage text is refreshed, and a self-restart broadcast is sent
 * on LocalBroadcastManager.
 */
package com.kk.yingyu100k.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.download.SelfRestartReceiver;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.StorageUtils;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.LoadingDialog;
import com.kk.yingyu100k.view.SdcardSelectDialog;

import java.io.File;
import java.util.List;

/**
 * 下载管理页面
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to SdcardSelectListener and on to MoveSdcardTask so a finished move can redraw the
     * path.
     */
    private TextView sdcardUsageText;
    private Button backButton;
    private View offlinePackageView;
    private View pathView;
    private View videoManagerView;
    private View pictureManagerView;
    private View dictManagerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        offlinePackageView = findViewById(R.id.relative_offline_package);
        backButton = (Button) findViewById(R.id.button_title);
        sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);
        pathView = findViewById(R.id.relative_download_path);
        View root = findViewById(R.id.download_root);
        videoManagerView = findViewById(R.id.relative_vedio_manager);
        pictureManagerView = findViewById(R.id.relative_picture_manager);
        dictManagerView = findViewById(R.id.relative_download_dict);

        // The background colour follows the stored display mode, as on the mode splash screen.
        if (DeviceUtils.isBoyMode(this)) {
            root.setBackgroundResource(R.color.main_color_boy);
        } else {
            root.setBackgroundResource(R.color.main_color_gril);
        }

        updateSdcardUsage(sdcardUsageText);
        // Registered with the application context rather than the activity, before any move that
        // ends with the self-restart broadcast.
        SelfRestartReceiver.register(getApplicationContext());

        backButton.setOnClickListener(this);
        pathView.setOnClickListener(this);
        offlinePackageView.setOnClickListener(this);
        videoManagerView.setOnClickListener(this);
        pictureManagerView.setOnClickListener(this);
        dictManagerView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The flag is set before the base onResume runs.
        super.setResumeFlag(false);
        super.onResume();
        AnalyticsHelper.onEvent(this, "download_page_resume");
    }

    /**
     * 更新当前存储路径的显示
     */
    private void updateSdcardUsage(TextView usageText) {
        String packagePath = SettingsStore.getStoragePath(this);
        String format = getResources().getString(R.string.sdcard_current_path);
        // Shows the download folder, not the volume root: a stored path of /storage/sdcard1
        // appears as /storage/sdcard1/kkyingyu100k/ inside the format string.
        String path = packagePath + "/kkyingyu100k/";
        usageText.setText(String.format(format, path));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(pathView)) {
            // Path switching is refused below API level 14, before any storage lookup.
            if (Build.VERSION.SDK_INT < 14) {
                Toast.makeText(this, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT).show();
            } else {
                List<StorageUtils.StorageInfo> infoList = StorageUtils.getStorageList(this);
                // A list of zero or one volume leaves nothing to choose, so no dialog is shown.
                if (infoList.size() <= 1) { // 只有一个存储路径
                    Toast.makeText(this, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    SdcardSelectDialog dialog = new SdcardSelectDialog(this, infoList);
                    dialog.setPathSelectListener(new SdcardSelectListener(sdcardUsageText));
                    dialog.show();
                }
            }
            // Counted on every tap of the path row, whatever the outcome.
            AnalyticsHelper.onEvent(this, "download_storage_path_update_count");
        } else if (v.equals(offlinePackageView)) {
            // A book id of zero or less sends the user to choose a book first. Otherwise
            // AppInfoUtils.isPressLevelReached decides between opening the package screen and
            // showing a toast plus an analytics event.
            if (SettingsStore.getBookId(this) <= 0) {
                showOfflinePackageDialog();
            } else {
                if (AppInfoUtils.isPressLevelReached()) {
                    startActivity(new Intent(this, OfflinePackageActivity.class));
                } else {
                    showToast(R.string.press_level_toast_download_activity);
                    AnalyticsHelper.onEventWithParam(this, "PRESS_LEVEL", "level_key", "level_download_page");
                }
            }
        } else if (v.equals(videoManagerView)) {
            startActivity(new Intent(this, VedioManagerActivity.class));
        } else if (v.equals(pictureManagerView)) {
            startActivity(new Intent(this, PictureManagerActivity.class));
        } else if (v.equals(dictManagerView)) {
            startActivity(new Intent(this, DictManagerActivity.class));
        }
    }

    /**
     * Both buttons close the dialog; the positive one first opens ChooseBookActivity with
     * FROM_DOWNLOAD as its EXTRA_FROM.
     */
    private void showOfflinePackageDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.dialog_choose_book_text);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DownloadActivity.this, ChooseBookActivity.class)
                        .putExtra(ChooseBookActivity.EXTRA_FROM, ChooseBookActivity.FROM_DOWNLOAD));
                dialog.cancel();
            }
        });
        dialog.show();
    }


    class SdcardSelectListener implements SdcardSelectDialog.PathSelectListener {
        TextView usageView;

        public SdcardSelectListener(TextView usageView) {
            this.usageView = usageView;
        }

        @Override
        public void onPathSelected(String srcPath, final String targetPath) {
            // Empty paths, or picking the current path, end the call with no feedback.
            if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(targetPath) && !srcPath.equals(targetPath)) {
                List<String> downloadList = PictureBookDownloader.getDownloadingList();
                List<String> deleteList = PictureBookDownloader.getDeletingList();

                // A move is refused while PictureBookDownloader reports any active download or
                // delete. The check happens once, when the path is picked, and is not repeated
                // when the user confirms.
                if (downloadList.size() > 0 || deleteList.size() > 0) {
                    Toast.makeText(DownloadActivity.this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(DownloadActivity.this);
                    dialog.setMessage(R.string.move_package_prompt);
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    // This final copy of srcPath lets the anonymous listener capture it, as Java
                    // requires for captured locals before Java 8.
                    final String sourcePath = srcPath;
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // THREAD_POOL_EXECUTOR runs the move on the shared pool instead of the
                            // default serial executor, so it does not wait behind other AsyncTasks
                            // queued serially.
                            new MoveSdcardTask(DownloadActivity.this, sourcePath, targetPath, usageView).executeOnExecutor(AsyncTask
                                    .THREAD_POOL_EXECUTOR);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Runs one folder move: a non-cancelable loading dialog on the UI thread, the copy off it, and
     * the result code handled back on the UI thread.
     */
    class MoveSdcardTask extends AsyncTask<Object, Object, Object> {

        private final Context context;
        private LoadingDialog progressDialog;

        /**
         * Result codes return as boxed Integers from doInBackground and are unboxed in
         * onPostExecute.
         */
        private final static int RESULT_NOT_ENOUGH = 1;
        private final static int RESULT_FAILED = 2;
        private final static int RESULT_SUCCESS = 3;
        private final String sourcePath;
        private final String targetPath;
        private final TextView usageView;

        public MoveSdcardTask(Context context, String sourcePath, String targetPath, TextView usageView) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.usageView = usageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(context);
            progressDialog.setTitleRes(R.string.package_move_prompt);
            progressDialog.setMessageRes(R.string.package_moving);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // the target needs the package size plus 64 MB free
            String src = sourcePath + "/kkyingyu100k/";
            String target = targetPath + "/kkyingyu100k/";
            long srcSize = AppInfoUtils.getDirectorySize(new File(src));
            long availableSize = AppInfoUtils.getAvailableSize(targetPath);
            // Free space must be strictly greater than the margin: with a 100 MB package and 164
            // MB free, 164 <= 164 holds and the move is refused. The 64 MB constant is computed in
            // int as 67108864, well inside range, before it is added to the long size.
            if (availableSize <= srcSize + 64 * 1024 * 1024) {
                return RESULT_NOT_ENOUGH;
            }
            // The target folder is deleted first so the copy does not merge with earlier contents.
            AppInfoUtils.deleteFile(new File(target));
            boolean result = AppInfoUtils.copyDirectory(src, target);
            if (result) {
                // The source is deleted only after the copy reports success; a failed copy leaves
                // the source in place.
                AppInfoUtils.deleteFile(new File(src));
                return RESULT_SUCCESS;
            } else {
                return RESULT_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissed before the result is handled, on every path.
            progressDialog.dismiss();
            int resultCode = (Integer) result;
            switch (resultCode) {
                case RESULT_FAILED:
                    Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_SUCCESS:
                    // show success and restart app.
                    Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT).show();
                    // The new path is saved and set in AppContext before the text is refreshed,
                    // because updateSdcardUsage reads the path back from SettingsStore.
                    SettingsStore.setStoragePath(context, targetPath);
                    AppContext.setStoragePath(targetPath);
                    updateSdcardUsage(usageView);
                    Intent intent = new Intent("com.kk.yingyu100k.action.broadcast_self_restart");
                    // The restart is requested only after the new path is stored.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case RESULT_NOT_ENOUGH:
                    Toast.makeText(context, R.string.move_target_storage_not_enough, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any other code is unexpected and goes to DebugUtils.assertNotDebuggable.
                    DebugUtils.assertNotDebuggable();
                    break;
            }
        }
    }
}
