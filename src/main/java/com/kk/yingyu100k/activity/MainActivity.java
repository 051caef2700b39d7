/*
 * Hosts the app's two main tabs, study and mine, as fragments swapped inside one content layout,
 * plus a camera button that opens CameraActivity. onCreate reads an online config flag and picks
 * one of two layouts by display mode. It then shows the page named by the "page" intent extra and
 * registers an application-wide lifecycle tracker that starts and stops tracking as the app moves
 * between foreground and background. A one-time end prompt dialog may appear at start. Its shown
 * state is kept in shared preferences, while the in-memory endPromptShown field makes onKeyDown
 * swallow the back key until the dialog is dismissed.
 */
package com.kk.yingyu100k.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.fragment.MineFragment;
import com.kk.yingyu100k.fragment.StudyMainFragment;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.FeedbackUtils;
import com.kk.yingyu100k.view.GuideHintView;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * Receives display mode changes through MineFragment.DisplayModeListener and tab or camera taps
 * through OnClickListener.
 */
public class MainActivity extends BaseFragmentActivity implements OnClickListener, MineFragment.DisplayModeListener {

	/**
	 * Intent extra holding PAGE_STUDY or PAGE_MINE. Any other value matches no case in showPage's
	 * switch, so both fragments end up hidden.
	 */
	public static final String PAGE_KEY = "page";
	//学习页面
	public static final int PAGE_STUDY = 1;
	//我的页面
	public static final int PAGE_MINE = 2;
	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;

	/**
	 * 控制点读页面的Fragment
	 */
	private StudyMainFragment studyFragment;

	/**
	 * 控制我的页面的Fragment
	 */
	private MineFragment mineFragment;

	/**
	 * 点读页面的按钮
	 */
	private TextView studyButton;

	/**
	 * 我的页面的按钮
	 */
	private TextView mineButton;

	/**
	 * 扫描点读的按钮
	 */
	private ImageView cameraButton;

	/**
	 * 当前选中的页面
	 */
	private int currentPage;

	/**
	 * Non-null only while the first-use camera hint is attached to rootLayout. onClick checks it
	 * to decide whether a camera tap closes the hint or opens the camera.
	 */
	private GuideHintView cameraHintView;

	/**
	 * Fragment tags let hideFragments find fragments the FragmentManager already holds, so they
	 * are reused instead of added a second time.
	 */
	private static final String TAG_CONTENT_HOME = "tag_content_home";

	private static final String TAG_CONTENT_MINE = "tag_content_mine";

	private RelativeLayout rootLayout;

	/**
	 * Registered on the Application in onCreate and unregistered in onDestroy.
	 */
	private LifecycleTracker lifecycleTracker;

	/** Whether an activity was paused and has not been resumed since **/
	private static boolean wasPaused;

	/** Whether an activity has been resumed since the app last went to the background **/
	private static boolean hasResumed;
	
	/**
	 * Set by showEndPromptIfNeeded, cleared by EndPromptDialog.dismiss, and read by onKeyDown.
	 */
	boolean endPromptShown;
	
	/**
	 * Set only by loadOnlineConfig when the remote parameter equals "on". It defaults to false, so
	 * without that parameter the prompt never shows.
	 */
	private boolean showEndPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before showEndPromptIfNeeded at the end of onCreate, because that method reads
		// showEndPrompt.
		loadOnlineConfig();
		// If inflating either layout throws, the activity finishes before any view or fragment
		// field is set, and the rest of onCreate is skipped.
		try {
			if (DeviceUtils.isBoyMode(this)) {
				setContentView(R.layout.activity_main);
			} else {
				setContentView(R.layout.activity_main_gril);
			}
		} catch (Exception e) {
			finish();
			return;
		}
		fragmentManager = getSupportFragmentManager();
		// With no extra, the study page is shown.
		currentPage = getIntent().getIntExtra(PAGE_KEY, PAGE_STUDY);
		// Needs fragmentManager set first, because initViews calls showPage. setClickListeners
		// must come after initViews, since the buttons are looked up there.
		initViews();
		setClickListeners();
		registerLifecycleTracker();
		FeedbackUtils.init(this);
        showEndPromptIfNeeded();
	}

	/**
	 * 设置监听器
	 */
	private void setClickListeners() {
		studyButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		mineButton.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		studyButton = (TextView) findViewById(R.id.main_study_button);
		mineButton = (TextView) findViewById(R.id.main_mine_button);
		cameraButton = (ImageView) findViewById(R.id.main_camera_button);
		rootLayout = (RelativeLayout) findViewById(R.id.root_main);
		// 根据传入的页面参数显示指定的页面
		showPage(currentPage);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "main_resume");
    }
    
    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate. Each instance registers its own tracker, so a
        // leftover one would keep receiving callbacks.
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleTracker);
        super.onDestroy();
    }

	/**
	 * 判断第二次点击返回键时，是否在2秒钟以内，如果是，则退出程序
	 **/
	private long lastBackPressTime;

	/**
	 * The first press only shows a hint and records the time; a second press within 2000 ms
	 * performs the normal back action. For example, presses at 10000 and 11500 ms give a span of
	 * 1500, so the activity exits. Presses at 10000 and 13000 ms give 3000, which shows the hint
	 * again and resets the time. lastBackPressTime starts at 0, so the very first press always
	 * gives a large span.
	 */
	@Override
	public void onBackPressed() {
		long currentBackPressTime = System.currentTimeMillis();
		long spanTime = currentBackPressTime - lastBackPressTime;
		if (spanTime > 2000) {
			lastBackPressTime = currentBackPressTime;
			Toast.makeText(MainActivity.this, R.string.main_back_key_up_hint_text, Toast.LENGTH_SHORT).show();
		} else {
			try {
				super.onBackPressed();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 根据传入的page参数来显示相应页面
	 */
	private void showPage(int page) {
		// Clears all tab highlights, hides whichever fragments exist, then shows or adds the
		// chosen one, all in one transaction. commitAllowingStateLoss lets this run even after
		// state has been saved, at the risk of the change being lost on restore.
		resetTabSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有的Fragment
		hideFragments(transaction);
		switch (page) {
		case PAGE_STUDY:
			showStudyTab(transaction);
			break;
		case PAGE_MINE:
			showMineTab(transaction);
			break;
		default:
			break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 更新"我的"选项卡中的内容
	 */
	private void showMineTab(FragmentTransaction transaction) {
		// Each tab sets its own root background: white here, main_color_boy for the study tab.
		rootLayout.setBackgroundResource(R.color.white);
		mineButton.setSelected(true);
		// The first display adds the fragment under its tag; later displays only show the existing
		// instance.
		if (mineFragment == null) {
			mineFragment = new MineFragment();
			transaction.add(R.id.conent_layout, mineFragment, TAG_CONTENT_MINE);
		} else {
			transaction.show(mineFragment);
		}
	}

	/**
	 * 更新“文章点读”选项卡中的内容
	 */
	private void showStudyTab(FragmentTransaction transaction) {
		rootLayout.setBackgroundResource(R.color.main_color_boy);
		studyButton.setSelected(true);
		if (studyFragment == null) {
			studyFragment = new StudyMainFragment();
			transaction.add(R.id.conent_layout, studyFragment, TAG_CONTENT_HOME);
		} else {
			transaction.show(studyFragment);
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Re-reads both fragments by tag so the fields match what the FragmentManager actually
		// holds, for example after the activity is recreated. Otherwise a show method would add a
		// second copy.
		studyFragment = (StudyMainFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_HOME);
		mineFragment = (MineFragment) fragmentManager.findFragmentByTag(TAG_CONTENT_MINE);
		if (studyFragment != null) {
			transaction.hide(studyFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * 清除掉所有的选中状态
	 */
	private void resetTabSelection() {
		studyButton.setSelected(false);
		mineButton.setSelected(false);
		cameraButton.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(studyButton)) {
			currentPage = PAGE_STUDY;
			showPage(currentPage);
		} else if (v.equals(mineButton)) {
			currentPage = PAGE_MINE;
			showPage(currentPage);
		} else if (v.equals(cameraButton)) {
            // On the first ever camera tap, the flag is cleared before the hint is shown, so the
            // hint appears only once. The hint view gets this same listener, so tapping it removes
            // it.
            if (SettingsStore.isFirstCameraClick(this)) {
                // 首次点击相机按钮，显示操作说明提示文本
                SettingsStore.setFirstCameraClick(this, false);
                String hintContent = getResources().getString(R.string.main_camera_first_prompt);
                cameraHintView = new GuideHintView(this, v, true, hintContent, 40);
                cameraHintView.setOnClickListener(this);
                rootLayout.addView(cameraHintView);
            } else {
                // While the hint is still visible, a camera tap only removes it; the camera opens
                // on the next tap.
                if (cameraHintView == null) {
                    openCamera();
                } else {
                    rootLayout.removeView(cameraHintView);
                    cameraHintView = null;
                }
            }
		} else if (v.equals(cameraHintView)) {
			rootLayout.removeView(cameraHintView);
			cameraHintView = null;
		}
	}

	/**
	 * 进入扫描点读
	 */
	private void openCamera() {
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("input", "input_page");
		startActivity(intent);
		AnalyticsHelper.onEvent(this, "main_camera_click");
	}

    @Override
    public void onDisplayModeChanged(boolean boyMode) {
        // Restarts the UI through the animation activity. overridePendingTransition(0, 0) after
        // finish suppresses the exit animation.
        startActivity(new Intent(this, DisplayModeAnimationActivity.class));
		finish();
		overridePendingTransition(0, 0);
    }
    
	private void registerLifecycleTracker() {
		// Reuses an existing tracker object if there is one, then registers it.
		if (lifecycleTracker == null) {
			lifecycleTracker = new LifecycleTracker();
		}
		getApplication().registerActivityLifecycleCallbacks(lifecycleTracker);
	}
	
    private void showEndPromptIfNeeded() {
	    // Shows only when the online flag is on and the persisted flag is still unset. The
	    // persisted flag is written only by the confirm and close handlers, so if the app closes
	    // with the dialog open, it appears again next time.
	    if(!isEndPromptShown() && showEndPrompt) {
	        final EndPromptDialog endPromptDialog = new EndPromptDialog(this);
	        endPromptDialog.setConfirmListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                sendDownloadBroadcast(MainActivity.this);
	                markEndPromptShown();
	                endPromptDialog.dismiss();
	            }
	        });
	        endPromptDialog.setCloseListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                markEndPromptShown();
	                endPromptDialog.dismiss();
	            }
	        });
	        // The button label depends on whether the package checked by isPoemAppInstalled is
	        // present.
	        if(isPoemAppInstalled(this)) {
	            endPromptDialog.setButtonText(R.string.end_prompt_button_know);
	        } else {
	            endPromptDialog.setButtonText(R.string.end_prompt_button);
	        }
	        endPromptDialog.show();
	        // Set even when showing failed, because EndPromptDialog.show swallows the exception.
	        // Until the dialog is dismissed the back key is consumed; see onKeyDown.
	        endPromptShown = true;
	    }
	    
	}
    
    /**
     * Wraps an untitled Dialog that cannot be cancelled by back or by touching outside, so only
     * its two buttons close it. show routes both buttons to onClick, which calls the matching
     * listener or, if none was set, just dismisses.
     */
    class EndPromptDialog implements DialogInterface.OnCancelListener, OnClickListener {

        private final Dialog dialog;
        
        private Button confirmButton;
        
        private ImageView closeButton;
        
        private View.OnClickListener confirmListener;
        
        private View.OnClickListener closeListener;

        public EndPromptDialog(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert_end_prompt);
            confirmButton = (Button) dialog.findViewById(R.id.button);
            closeButton = (ImageView) dialog.findViewById(R.id.close_button);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        public void setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
        }
        
        public void setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
        }
        
        /**
         * Takes a string resource id; confirmButton is looked up in the constructor, so this works
         * at any point after construction.
         */
        public void setButtonText(int text) {
            confirmButton.setText(text);
        }

        public void show() {
            confirmButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            dialog.setOnCancelListener(this);
            try {
                dialog.show();
            } catch (Exception e) {
                
            }
        }

        public void dismiss() {
            dialog.dismiss();
            // Clears the outer flag so onKeyDown lets the back key through again.
            endPromptShown = false;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onClick(View v) {
            if (v.equals(confirmButton)) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }

            } else if (v.equals(closeButton)) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        }

    }
    
    /**
     * Broadcasts a download request carrying the URL in param_download_url. setPackage limits
     * delivery to receivers in this app's own package.
     */
    public static void sendDownloadBroadcast(Context context) {
        Intent downloadIntent = new Intent("com.kk.yingyu100k.action_broadcast_download_file");
        String url = "https://resupgrade.vendor.example/client/dispatch.do?app=kkcpub&resource=kkpoem&channel=official&versionCode=1";
        downloadIntent.putExtra("param_download_url", url);
        downloadIntent.setPackage(context.getPackageName());
        context.sendBroadcast(downloadIntent);
    }
    
    /**
     * Returns true only if the named package is installed with versionCode of at least 1. When the
     * package is absent, getPackageInfo throws NameNotFoundException, which is caught, so the
     * method returns false.
     */
    public static boolean isPoemAppInstalled(Context context) {
        boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.kk.poem", 0);
            installed = info.versionCode >= 1;
        } catch (Exception e) {
            e.printStackTrace();
            return installed;
        }
        return installed;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back before onBackPressed runs, so while endPromptShown is true the two-press
        // exit does not happen. EndPromptDialog.dismiss clears the field when the dialog closes.
        if (endPromptShown && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void markEndPromptShown() {
        // apply updates the in-memory value at once, so isEndPromptShown
        // sees it immediately, while the disk write happens later.
        SharedPreferences settings = getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        Editor edit = settings.edit();
        edit.putBoolean("is_prompt", true);
        edit.apply();
    }
    
    private boolean isEndPromptShown() {
        // Reads the same preferences file and key that markEndPromptShown writes, defaulting to
        // false.
        SharedPreferences settings = getSharedPreferences("end_prompt", Context.MODE_PRIVATE);
        return settings.getBoolean("is_prompt", false);
    }
    
    private void loadOnlineConfig() {
        OnlineConfigAgent config = OnlineConfigAgent.getInstance();
        // "on".equals is null-safe, so a missing parameter or any other value leaves showEndPrompt
        // false.
        String hasShowEnd = config.getConfigParams(this, "has_show_end");
        if("on".equals(hasShowEnd)) {
            showEndPrompt = true;
        }
    }
    
	/**
	 * Follows foreground and background for every activity in the app through the static flags.
	 * The first resume after going to the background starts tracking when the tracking mode is
	 * above 0. A stop that follows a pause with no resume in between counts as leaving the app:
	 * for A to B, A pauses, B resumes and clears wasPaused, then A stops with nothing done. For
	 * Home, A pauses then stops, so tracking stops and hasResumed resets.
	 */
	private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the first resume since the last background stop starts tracking; later resumes
            // just clear wasPaused.
            if (!hasResumed) {
                hasResumed = true;
                if (SettingsStore.getTrackingMode(MainActivity.this) > 0) {
                    AppInfoUtils.startTracking(MainActivity.this, SettingsStore
                            .getTrackingMode(MainActivity.this));
                }
            }
            wasPaused = false;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The tracking mode is read again on every stop; when it is 0, the flags are not reset
            // here.
            if (SettingsStore.getTrackingMode(MainActivity.this) > 0) {
                if (wasPaused) {
                    wasPaused = false;
                    hasResumed = false;
                    AppInfoUtils.stopTracking(MainActivity.this);
                    return;
                }

            }
            
        }

        @Override
        public void onActivityPaused(Activity activity) {
            wasPaused = true;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
        
    }
}
