/*
 * Receives the application lifecycle from the Tinker loader and sets up the process.
 * onBaseContextAttached installs MultiDex and Tinker support. onCreate publishes global
 * references, adds a crash handler in debuggable builds, starts analytics and the phone-state
 * manager, and sets up the request queue in the main process. The push SDKs, Bugly and the
 * background service are deferred: initHandler posts a delayed message to the main looper, and
 * HeavyWorkCallback then calls startHeavyWork. The listener registration methods depend on
 * onCreate having run first.
 */
package com.kk.yingyu100k;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.analytics.CrashHandler;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.push.PushClickHandler;
import com.kk.yingyu100k.push.UMengCustomMessageHandler;
import com.kk.yingyu100k.service.WorkService;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.PhoneStateManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class DictApplication extends DefaultApplicationLike{
    private static final long DELAY_WORK = 1000;

    /**
     * Package-private so PushRegisterCallback can read the stored push settings through it.
     */
    Application mApplication;
    private boolean mIsMainProcess = false;
    private Handler mUIHandler = null;
    /**
     * Assigned in onCreate; the two phone-state listener methods below dereference it without a
     * null check.
     */
    private PhoneStateManager mPhoneStateListenerManager;

    public DictApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                              long applicationStartElapsedTime, long applicationStartMillisTime,
                              Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        this.mApplication = application;
    }

    @Override
    public void onCreate() {
        //进程过滤，只在主进程里初始化一些服务
        mIsMainProcess = AppInfoUtils.isMainProcess(mApplication);

        // mIsMainProcess is already set here and is read later only by startHeavyWork, after the
        // delay.
        super.onCreate();
        
        // Publishes this object and the Application through AppContext before the rest of the
        // setup runs.
        initGlobalConfig();

        DebugUtils.initDebugFlag(mApplication);

        if (DebugUtils.isDebuggable()) {
            // The previous default handler is passed to CrashHandler, and the replacement is
            // installed only when DebugUtils reports a debuggable build.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            CrashHandler crashHandler = new CrashHandler(mApplication, handler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        
        //初始化分析服务
        AnalyticsHelper.initAnalytics(mApplication);

        mPhoneStateListenerManager = PhoneStateManager.getInstance(mApplication);

        initHandler();

        // Asks AppInfoUtils again rather than reading mIsMainProcess; both come from the same call
        // on mApplication.
        if (AppInfoUtils.isMainProcess(mApplication)) {
            RequestQueueHolder.init(mApplication);
        }
    }

    @Override
    public void onBaseContextAttached(final Context base) {
        super.onBaseContextAttached(base);

        //Multidex support
        MultiDex.install(base);

        //安装Tinker热修复支持
        Beta.installTinker(this);
    }
    
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
            getApplication().registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Throws NullPointerException if called before onCreate has created the manager.
     */
    public void registerPhoneStateListener(PhoneStateManager.PhoneStateCallback callback) {
        mPhoneStateListenerManager.addListener(callback);
    }

    public void unRegisterPhoneStateListener(PhoneStateManager.PhoneStateCallback callback) {
        mPhoneStateListenerManager.removeListener(callback);
    }

    private void initGlobalConfig() {
        //初始化全局变量
        AppContext.application = mApplication;
        AppContext.dictApplication = this;
    }

    private void initHandler() {
        // HeavyWorkCallback ignores the message's what value, so any message works. startHeavyWork
        // runs on the main thread about DELAY_WORK (1000 ms) after onCreate.
        mUIHandler = new Handler(Looper.getMainLooper(), new HeavyWorkCallback(this));
        mUIHandler.sendEmptyMessageDelayed(100, DELAY_WORK);
    }

    /**
     * Called by HeavyWorkCallback. Only the service start is limited to the main process here:
     * Umeng push and Bugly start in every process, and initXiaomiPush makes its own main-process
     * check.
     */
    final void startHeavyWork() {
        if (mIsMainProcess) {
            //启动后台服务
            initService();
        }
        
        //初始化推送sdk
        initUmengPush();
        
        //初始化小米推送
        initXiaomiPush();
        
        //初始化Bugly
        initBugly();
    }

    private void initService() {
        // Any exception from startService is discarded, so the push and Bugly setup that follow
        // still run.
        try{
            Intent service = new Intent(mApplication, WorkService.class);
            mApplication.startService(service);
            }catch(Exception e){
        }
    }
    
    /**
     * Push setup happens only when PushAgent.getInstance returns non-null. The message and click
     * handlers are attached after register is called.
     */
    private void initUmengPush() {
        IUmengRegisterCallback callback = null;
        UMengCustomMessageHandler messageHandler = new UMengCustomMessageHandler();
        PushClickHandler pushClickHandler = new PushClickHandler();
        PushAgent pushAgent = PushAgent.getInstance(mApplication);
        if (pushAgent != null) {
            pushAgent.setAppkeyAndSecret("YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");

            // 设置渠道名到友盟消息
            pushAgent.setMessageChannel(AppInfoUtils.getChannel(mApplication));
            
            // On success this callback applies the stored sound and vibrate preferences to this
            // same agent.
            callback = new PushRegisterCallback(this, pushAgent);
            
            pushAgent.register(callback);

            //添加自定义的行为处理类
            pushAgent.setMessageHandler(messageHandler);
            pushAgent.setNotificationClickHandler(pushClickHandler);
        }
    }

    private void initXiaomiPush() {
        // Processes other than the main one neither register nor unregister.
        if (AppInfoUtils.isMainProcess(mApplication)) {
            // Registers only on MIUI when push is enabled in SettingsStore. Every other case
            // unregisters, so the stored setting is applied again each time this runs.
            if (AppInfoUtils.isMiui() && SettingsStore.isPushEnabled(mApplication)) {
                MiPushClient.registerPush(mApplication, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.unregisterPush(mApplication);
            }
        }
    }

    private void initBugly() {
        String channel = AppInfoUtils.getChannel(mApplication);
        BuglyStrategy buglyStrategy = new BuglyStrategy();
        buglyStrategy.setAppChannel(channel);
        // The third argument is Bugly's debug-mode flag. The channel from AppInfoUtils reaches
        // Bugly through the strategy.
        Bugly.init(mApplication, "YOUR_BUGLY_APP_ID", false, buglyStrategy);
    }
}
