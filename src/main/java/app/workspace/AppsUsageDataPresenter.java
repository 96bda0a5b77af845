/*
 * Loads app usage statistics through the AI SDK scene system and caches them in a lazily created
 * singleton. init2 stores the context and initializes the SDK; on a 200 result the SDK callback
 * posts refreshUsage after 100 ms. Loads run on AllAppLoadingThread. A 200 response replaces the
 * cached list and saves it to SpProxy; any other code reloads the list last saved there.
 * updateAppUsage passes the result to a callback, while refreshUsage only refreshes the cache.
 */
package app.workspace;

import android.content.Context;
import android.os.Trace;

import com.evmerel.launcher2.LauncherApplication;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.scenesys.SceneFrame;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;
import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;

import app.launcher.AllAppLoadingThread;
import app.util3.SpProxy;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用数据接口对接
 */
public final class AppsUsageDataPresenter {

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static AppsUsageDataPresenter getInstance() {

        if (instance == null) {
            synchronized (AppsUsageDataPresenter.class) {
                if (instance == null) {
                    instance = new AppsUsageDataPresenter();
                }
            }
        }
        return instance;
    }

    public volatile static AppsUsageDataPresenter instance = null;
    public Context appContext = null;
    public ArrayList<AppUsageBean> usageBeans = null;
    public int resultCode;
    /**
     * Must run before any load, because the SDK callback only schedules a refresh once appContext
     * is set.
     */
    public void init2(Context context) {
        this.appContext = context;
        initAISdk();
    }

    public final void initAISdk() {
        new AISdkManager.Builder()
                .context(appContext)
                .userId("com.evmerel.launcher2")
                .callback(aiCallback)
                .application(LauncherApplication.getInstance())
                .appId("YOUR_APP_ID")
                .init();
    }

    public ArrayList<AppUsageBean> getUsageBeans() {
        return usageBeans;
    }

    /**
     * The callback runs on the loading thread, not on the caller's thread.
     */
    public void updateAppUsage(UsageCallback callback) {
        AllAppLoadingThread.getInstance().post(() -> loadAppUsage(callback));
    }

    public final void loadAppUsage(UsageCallback callback) {
        Logger.info2("Launcher.AppsUsageDataPresenter", "updatePredictList");
        SceneFrame sceneFrame = (SceneFrame) AISdkManager.useSceneSys();
        // Without a scene system the method returns before tracing and never calls the callback.
        if (sceneFrame == null) {
            return;
        }
        Trace.traceBegin(8L, "updateAppUsage");
        // When the info is null, the callback still receives the previous resultCode and list,
        // which stays null if nothing was loaded before.
        AppUsageInfo appUsageInfo = sceneFrame.getAppUsageInfo(30);
        if (appUsageInfo != null) {
            // The same list object is cleared and refilled, so a list returned by getUsageBeans
            // changes with each load.
            if (usageBeans == null) {
                usageBeans = new ArrayList<>();
            } else {
                usageBeans.clear();
            }
            resultCode = appUsageInfo.getResultCode();
            //获取结果正常
            if (appUsageInfo.getResultCode() == 200) {
                List<AppUsageBean> appUsageList = appUsageInfo.getAppUsageList();
                //存储到本地sp中
                if (appUsageList != null && appUsageList.size() > 0) {
                    // An empty or null success list leaves the cache empty and the stored copy
                    // untouched.
                    usageBeans.addAll(appUsageList);
                    SpProxy.setAppsUsageData(usageBeans);
                }
            } else {
                //如果获取结果异常，从本地sp中获取
                List<AppUsageBean> sharedUsageList = SpProxy.getAppsUsageData();
                Logger.infoWithCallers("Launcher.AppsUsageDataPresenter",
                        "updateAppUsage SPProxy getAppUsageData size = "
                                + sharedUsageList.size()
                                + ", appUsageInfo.getResultCode = "
                                + appUsageInfo.getResultCode());
                if (!sharedUsageList.isEmpty()) {
                    usageBeans.addAll(sharedUsageList);
                }
            }
            Logger.info2("Launcher.AppsUsageDataPresenter",
                    "updateAppUsage mAppUsageBeans size = "
                            + usageBeans.size()
                            + "  appUsageInfo.getResultCode = "
                            + appUsageInfo.getResultCode());
        }
        if (callback != null) {
            callback.onResult(resultCode, usageBeans);
        }
        // Matches traceBegin; it is not reached on the early return, which happens before tracing
        // starts.
        Trace.traceEnd(8L);
    }


    public void refreshUsage() {
        AllAppLoadingThread.getInstance().post(() -> loadAppUsage(null));
    }

    public interface UsageCallback {
        void onResult(int resultCode, ArrayList<AppUsageBean> beans);
    }

    public AISdkApiCallback aiCallback = new AISdkApiCallback() {
        @Override
        public void onAiResult(int resultCode, String parameter, int aidlCode, ApiStat stat, Object... args) {
            // Only result code 200 schedules the first usage refresh, 100 ms later on the loading
            // thread.
            if (resultCode == 200) {
                Logger.debug("Launcher.AppsUsageDataPresenter", "AISDK init success!!!");
                if (appContext != null) {
                    AllAppLoadingThread.getInstance().postDelayed(AppsUsageDataPresenter.this::refreshUsage, 100);
                }
            } else {
                Logger.debug("Launcher.AppsUsageDataPresenter", "AISDK init failed, resultCode:" + resultCode);
            }
        }
    };
}
