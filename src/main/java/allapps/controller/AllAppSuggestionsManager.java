/*
 * Runs the single AllAppSuggestionsManager that drives the drawer's suggestion row. It starts the
 * AI SDK, registers with its awareness service for suggestion pushes, and turns each pushed
 * payload into three lists of AppInfo entries, one per drawer sort mode, each capped at the
 * fallback count. Pushes arrive through mCommApiCallBack and are parsed and padded with fallback
 * components in handleRegisterResult. refreshSuggestionData matches them against the launcher's
 * all-apps list, and refreshView then hands the lists to the AllAppSuggestionsView. init3 has to
 * run first: mResult, set in the SDK callback, gates registration, event posting and category
 * lookups. Refreshes that arrive during a transition, a gesture exit or workspace loading wait in
 * the shared AllAppSuggestionsTask until actualRefreshSuggestionsView replays them.
 */
package allapps.controller;

import android.view.View;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AllAppSuggestionInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.awareness.AwarenessFrame;
import com.vivo.aisdk.awareness.api.ResponseResult;
import com.vivo.aisdk.awareness.internal.CommApiCallBack;
import com.vivo.aisdk.awareness.ipc.IPCConnListener;
import com.vivo.aisdk.model.ApiStat;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.launcher.util.LightThread;
import app.uninstall2.AppExecutors;
import app.util.JsonUtil;
import app.workspace.AllAppIconPresenter;
import app.workspace.IconPresenter;
import calendar.icon.DynamicIconBase;
import launcher.ffpm.FFPMCollectManager;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import app.util3.GsonUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AllAppSuggestionsView管理
 *
 */
public class AllAppSuggestionsManager {
    private static final String TAG = "AllAppSuggestionsManager";
    /**
     * Set by mAiSdkApiCallback to whether SDK initialization answered with code 200. While false,
     * init3 re-runs initialization, and registration, event posting and category lookups return
     * early.
     */
    private volatile boolean mResult = false;
    /**
     * Raised by the IPC listener when the service drops, and only while isAieEnable is true.
     * onServiceConnected consumes it, so a connect callback with no recorded disconnect does not
     * restart registration.
     */
    private volatile boolean mIsOnServiceDisconnected = false;
    // 请求注册回调
    private volatile boolean mIsregister = false;
    /**
     * Per-sort-mode suggestion lists, rebuilt together by refreshSuggestionData and capped at
     * getDefaultSize() entries each; getActualSuggestionList picks the one to display.
     */
    private VersionedList<AppInfo> mAlphabetSuggestionList;
    private VersionedList<AppInfo> mCategorySuggestionList;
    private VersionedList<AppInfo> mFreqSuggestionList;
    /**
     * Last parsed suggestion payload. After handleRegisterResult has run it is never null, and
     * until then refreshSuggestionData only logs.
     */
    private AllAppSuggestionInfo mAllAppSuggestionInfo;
    private AllAppSuggestionsView mAllAppSuggestionsView;
    /**
     * Registration request body, kept so unRegisterAsync can send the identical string;
     * unregistering is skipped while it is still empty.
     */
    private String mSuggestionJsonStr = "";
    /**
     * Cached support level read from package metadata: -1 means not read yet, 0 means unsupported
     * or the lookup failed, and only 1 enables suggestions.
     */
    private int mIsAieSupportSuggestion = -1;
    /**
     * Number of tryRestartRegister calls since onServiceConnected last reset it; scheduling stops
     * once it reaches 10.
     */
    private int mTimesTryStartService = 0;
    /**
     * uuid of the payload last turned into lists, echoed in every drawer event; it stays empty
     * until the first rebuild.
     */
    private String mUuid = "";
    /**
     * Cache from package name to group description key, filled by getAppCategory. Entries are
     * never overwritten and are cleared only by releaseData.
     */
    private HashMap<String, String> mAllPkgCategory = new HashMap<>();
    /**
     * Fallback components: mPkgs[j] pairs with mClassNames[j], so both arrays must keep the same
     * length and order. Their length is the per-mode suggestion count from getDefaultSize, and
     * correctSuggestionsInfo pads short payload lists from them.
     */
    private String[] mPkgs = new String[]{"com.android.camera", "com.vivo.gallery", "com.android.settings", "com.vivo.browser", "com.evmerel.calendar", "com.vivo.weather", "com.vivo.Tips", "com.android.bbkcalculator"};
    private String[] mClassNames = new String[]{"com.android.camera.CameraActivity", "com.android.gallery3d.vivo.GalleryTabActivity", "com.android.settings.Settings", "com.vivo.browser.BrowserActivity", "com.evmerel.calendar.MainActivity", "com.vivo.weather.WeatherMain", "com.vivo.Tips.MainActivity", "com.android.bbkcalculator.Calculator"};
    /* 此处处理类型：MODE_ALPHABET = 0; MODE_CATEGORY = 2; MODE_FREQ = 1;
    默认8个app兜底 */
    private static final HashMap<Integer, String> sGroupDescMap = new HashMap<>();
    /**
     * Receives the outcome of the SDK initialization started in init3. It records success in
     * mResult and builds the view. Under category sorting it also warms the category cache, and on
     * success it installs the IPC listener that drives re-registration.
     */
    private AISdkApiCallback mAiSdkApiCallback = new AISdkApiCallback() {
        @Override
        public void onAiResult(int resultCode, String msg, int alleges, ApiStat apiStat, Object... objects) {
            mResult = resultCode == 200;
            if (!mResult) {
                // Failed init codes are reported as text, so a code of 500 is sent as the pair
                // AISdkApiCallback_fail and "500".
                FFPMCollectManager.getInstance().reportPair("AISdkApiCallback_fail", resultCode + "");
            }
            // Sort type 2 is the category mode, matching the type checks used throughout this
            // class.
            int type = LauncherEnvironmentManager.getInstance().getDrawerSortType();
            Logger.d(TAG, "mAiSdkApiCallback SDK init resultCode =" + resultCode + ", type =" + type);
            // Runs even when init failed. The view object is still created, and refreshView then
            // returns early if suggestions are unsupported.
            initSuggestionsView();
            // Only an empty cache under category sorting triggers the lookup; a filled cache is
            // reused as it is.
            if (mAllPkgCategory.size() == 0 && type == 2) {
                Launcher launcher = Launcher.getInstance();
                // Each link of the chain is checked because the drawer, its container or its
                // presenter may not exist yet when init completes.
                if (launcher != null && launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getAppContainerView() != null
                && launcher.getDrawerContainer().getAppContainerView().getPresenter() instanceof AllAppsPresenter) {
                    AllAppsPresenter presenter = (AllAppsPresenter) launcher.getDrawerContainer().getAppContainerView().getPresenter();
                    // 后台更新分类后，回到主线程刷新
                    AppExecutors.execute(() -> {
                        List<String> pkgs = new ArrayList<>();
                        // Null infos and null package names are skipped, so the request holds only
                        // real package names.
                        for (AppInfo info : presenter.collectAppInfos()) {
                            if (info != null && info.getPackageName3() != null) {
                                pkgs.add(info.getPackageName3());
                            }
                        }
                        // getAppCategory makes a synchronous awareness request, which is why
                        // collection and lookup run on AppExecutors rather than inline in the
                        // callback.
                        getInstance().getAppCategory(pkgs, "onAiResult");
                        // The presenter is refreshed back on the launcher handler.
                        // refreshPresenter skips updateSortChoice when the cache is still empty,
                        // for example after a failed request.
                        launcher.getHandler().post(() -> refreshPresenter(presenter));
                    });
                }
            }

            // 监听服务断开与重连，重连后重新注册
            if (mResult) {
                AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
                // The listener only flips flags and schedules retries; it never registers
                // directly.
                awareness.addIpcConnListener(new IPCConnListener() {
                    @Override
                    public void onServiceConnected(String s) {
                        boolean isAieEnable = LauncherEnvironmentManager.getInstance().isAieEnable();
                        Logger.d(TAG, "mAiSdkApiCallback onServiceConnected s =" + s + ", mIsOnServiceDisconnected =" + mIsOnServiceDisconnected + ", isAieEnable =" + isAieEnable);
                        // Restart only after a recorded disconnect. Registration state and the
                        // retry counter are reset so that tryRestartRegister gets its full budget
                        // of attempts.
                        if (mIsOnServiceDisconnected && isAieEnable) {
                            mIsOnServiceDisconnected = false;
                            mIsregister = false;
                            mTimesTryStartService = 0;
                            tryRestartRegister("onServiceConnected");
                        }
                    }

                    @Override
                    public void onServiceDisconnected(String s) {
                        boolean isAieEnable = LauncherEnvironmentManager.getInstance().isAieEnable();
                        Logger.d(TAG, "mAiSdkApiCallback onServiceDisconnected s =" + s + ", isAieEnable =" + isAieEnable);
                        // When isAieEnable is false the disconnect is not recorded, so a later
                        // connect does not trigger re-registration.
                        if (isAieEnable) {
                            mIsOnServiceDisconnected = true;
                        }
                    }
                });
            }
        }

        // Calls updateSortChoice only when the category cache holds at least one entry.
        private void refreshPresenter(AllAppsPresenter presenter) {
            if (mAllPkgCategory.size() > 0) {
                presenter.updateSortChoice();
            }
        }
    };

    /**
     * Callback passed to both register and unRegister. A delivery on the main thread is re-posted
     * to LightThread, and any other thread handles it inline, so parsing and list rebuilding stay
     * off the main thread.
     */
    private CommApiCallBack<ResponseResult> mCommApiCallBack = new CommApiCallBack<ResponseResult>() {
        @Override
        public void onCallBack(ResponseResult responseResult) {
            Logger.d(TAG, "mCommApiCallBack onCallBack responseResult =" + responseResult);
            if (LauncherUtilities.isMainThread()) {
                LightThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        handleRegisterResult(responseResult);
                    }
                });
            } else {
                handleRegisterResult(responseResult);
            }
        }
    };

    /**
     * Deferred rebuild that handleRegisterResult posts to LightThread ten minutes after a
     * non-forced push. refreshContainActualSuggestion detects a pending instance with
     * hasCallbacks, and both it and cancelInactivityTimer remove it.
     */
    private Runnable mSuggestionRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAllAppData("mSuggestionRunnable");
        }
    };

    /**
     * Pending refresh shared across threads. refreshView creates or updates it through
     * scheduleSuggestionsRefresh while the view cannot be updated, and
     * actualRefreshSuggestionsView clears it after a successful refresh.
     */
    private static volatile AllAppSuggestionsTask mAllAppSuggestionsTask = null;

    public static AllAppSuggestionsManager getInstance() {
        return AllAppSuggestionsManager.SingletonInstance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * creates it once even with concurrent callers.
     */
    private static class SingletonInstance {
        private static final AllAppSuggestionsManager INSTANCE = new AllAppSuggestionsManager();
    }

    /**
     * Only the three suggestion lists are built here; SDK and registration state stay unset until
     * init3 runs.
     */
    private AllAppSuggestionsManager() {
        mAlphabetSuggestionList = new VersionedList<AppInfo>();
        mCategorySuggestionList = new VersionedList<AppInfo>();
        mFreqSuggestionList = new VersionedList<AppInfo>();
    }

    /**
     * Empty until refreshSuggestionData copies a payload uuid, so events posted before that carry
     * an empty uuid.
     */
    public String getUuid() {
        return this.mUuid;
    }

    /**
     * SDK 初始化
     */
    public void init3(boolean isLanguageChanged) {
        // Outside the drawer style, or before the application object exists, all suggestion state
        // is torn down through release instead of being initialized.
        if (!LauncherEnvironmentManager.getInstance().isDrawerStyle() || LauncherApplication.getInstance() == null) {
            release();
            return;
        }
        Logger.d(TAG, "init mResult =" + mResult);
        // 不支持抽屉智能推荐时直接返回
        if (!isSupportDrawerSuggestion()) {
            Logger.w(TAG, "init !!! isSystemUser return !!!");
            return;
        }

        // First-time path: the category code map is filled and the SDK is initialized. Repeated
        // calls before a successful init put the same entries again, which leaves the map
        // unchanged.
        if (!mResult) {
            // Keys are the integer category codes that come back in appTypes from getAppCategory.
            // Several codes share one description key, and codes not listed here are dropped from
            // the cache.
            sGroupDescMap.put(100, "all_app_group_video_music");
            sGroupDescMap.put(101, "all_app_group_social");
            sGroupDescMap.put(102, "all_app_group_tool");
            sGroupDescMap.put(103, "all_app_group_travel");
            sGroupDescMap.put(104, "all_app_group_shopping");
            sGroupDescMap.put(105, "all_app_news_read");
            sGroupDescMap.put(106, "all_app_group_travel");
            sGroupDescMap.put(108, "all_app_group_travel");
            sGroupDescMap.put(109, "all_app_group_camera_photo");
            sGroupDescMap.put(110, "all_app_group_education");
            sGroupDescMap.put(111, "all_app_group_tool");
            sGroupDescMap.put(112, "all_app_group_shopping");
            sGroupDescMap.put(116, "all_app_group_game");
            sGroupDescMap.put(118, "all_app_group_game");
            sGroupDescMap.put(120, "all_app_group_game");
            sGroupDescMap.put(121, "all_app_group_game");
            sGroupDescMap.put(123, "all_app_group_game");
            sGroupDescMap.put(126, "all_app_group_game");
            sGroupDescMap.put(128, "all_app_group_game");
            sGroupDescMap.put(130, "all_app_group_game");
            sGroupDescMap.put(136, "all_app_group_video_music");
            sGroupDescMap.put(137, "all_app_group_tool");
            sGroupDescMap.put(138, "all_app_group_travel");
            sGroupDescMap.put(139, "all_app_group_travel");
            sGroupDescMap.put(140, "all_app_group_video_music");
            sGroupDescMap.put(141, "all_app_group_game");
            sGroupDescMap.put(140225, "all_app_group_game");
            // initSdk
            AISdkManager.Builder builder = new AISdkManager.Builder()
                    .context(LauncherApplication.getInstance())
                    .userId("com.evmerel.launcher2")
                    .callback(mAiSdkApiCallback)
                    .application(LauncherApplication.getInstance())
                    .appId("YOUR_APP_ID")
                    .stat(false)
                    .apiStatEnable(false);
            // Initialization reports back through mAiSdkApiCallback, which sets mResult; until
            // then the rest of the class treats the SDK as unavailable.
            builder.init();
        } else {
            // SDK already up: a language change forces a data rebuild, except under category
            // sorting (type 2). Otherwise the view is only created or refreshed.
            int type = LauncherEnvironmentManager.getInstance().getDrawerSortType();
            if (isLanguageChanged && type != 2) {
                refreshSuggestionData(true, "init_isLanguageChanged");
            } else {
                initSuggestionsView();
            }
        }
    }

    /**
     * 初始化推荐 View
     */
    private void initSuggestionsView() {
        // Creates the view lazily, reuses an existing one, then asks for a non-forced refresh.
        // Nothing happens outside the drawer style or before Launcher exists.
        boolean isEnable = LauncherEnvironmentManager.getInstance().isDrawerStyle();
        Launcher launcher = Launcher.getInstance();
        Logger.d(TAG, "initSuggestionsView mResult =" + mResult + ", isDrawerStyle =" + isEnable +
                ", launcher" + launcher);
        if (isEnable && launcher != null) {
            if (mAllAppSuggestionsView == null) {
                mAllAppSuggestionsView = new AllAppSuggestionsView(launcher);
            }
            refreshView(false);
        }
    }

    /**
     * True only when the drawer container is visible, is driven by LauncherDrawerController, and
     * is not sorted by category (type 2).
     */
    public boolean isSuggestionViewShowing() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (drawerContainerView != null &&
                    drawerContainerView.getViewController() instanceof LauncherDrawerController &&
                    LauncherEnvironmentManager.getInstance().getDrawerSortType() != 2 &&
                    drawerContainerView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return SDK 是否初始化成功
     */
    public boolean isResultOk() {
        return mResult;
    }

    /**
     * 是否支持抽屉智能推荐
     */
    public boolean isSupportDrawerSuggestion() {
        // Small screens never get suggestions, and the metadata lookup is skipped for them.
        if (LauncherEnvironmentManager.isSmallScreen()) {
            return false;
        }
        // 判断aiengine版本是否支持智能推荐
        // aieSupportSuggestion=0表示不支持，=1表示支持
        if (mIsAieSupportSuggestion == -1) {
            Context context = LauncherApplication.getInstance();
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.aiengine", PackageManager.GET_META_DATA);
                // A missing ApplicationInfo or metadata bundle returns false without caching
                // anything, so the lookup repeats on the next call.
                if (info == null || info.metaData == null) {
                    Logger.e(TAG, "isSupportDrawerSuggestion info: " + info);
                    return false;
                }
                // A missing key reads as 0. Any value other than exactly 1 disables suggestions,
                // so a value of 2 also returns false.
                mIsAieSupportSuggestion = info.metaData.getInt("aie_drawer_suggest_ver", 0);
            } catch (Exception e) {
                // Lookup failures, such as the package not being installed, cache 0 so the check
                // is not retried.
                mIsAieSupportSuggestion = 0;
                Logger.e(TAG, "isSupportDrawerSuggestion error : " + e);
            }
        }
        // The system-user check runs on every call and is not cached.
        boolean isSystemUser = LauncherEnvironmentManager.getInstance().isSystemUser();
        Logger.d(TAG, "isSupportDrawerSuggestion mIsAieSupportSuggestion: " + mIsAieSupportSuggestion + ", isSystemUser: " + isSystemUser);
        return mIsAieSupportSuggestion == 1 && isSystemUser;
    }

    /**
     * 是否注册上智能推荐
     */
    public boolean isRegistered() {
        return mIsregister;
    }

    /**
     * 在抽屉推荐里面找到动态时钟图标进行刷新
     */

    public void notifyDynamicClockIconChanged(int displayState, Launcher.LauncherState fromState, Launcher.LauncherState toState) {
        // Logs and skips when the view has not been built yet or was dropped by
        // removeSuggestionsView.
        if (mAllAppSuggestionsView == null) {
            Logger.w(TAG, "notifyDynamicClockIconChangedInAllApp allAppSuggestionsView == null ！！");
        } else {
            mAllAppSuggestionsView.updateAllAppIcons(displayState, fromState, toState);
        }
    }

    /**
     * Non-forced entry point. A force flag already set on mAllAppSuggestionInfo still applies,
     * because the final refreshView reads it from the payload.
     */
    private void refreshAllAppData(String from) {
        refreshSuggestionData(false, from);
    }

    /**
     * Turns the current payload into the three lists. For each of the first getDefaultSize()
     * entries of every mode, it scans the launcher's all-apps list for an app with the same
     * package and class and a type that fits the clone flag. It stores a new AppInfo built from
     * that app, labelled from the payload. List order follows payload order, entries without an
     * installed match are skipped, and short lists are reported.
     */
    private void refreshSuggestionData(boolean isForceRefresh, String from) {
        if (mAllAppSuggestionInfo != null) {
            // This method only raises the flag; it never clears it.
            if (isForceRefresh) {
                mAllAppSuggestionInfo.setForceRefresh(true);
            }
            // Lists are emptied before matching, so a payload whose result is false refreshes the
            // view with empty lists.
            this.mAlphabetSuggestionList.clear();
            this.mCategorySuggestionList.clear();
            this.mFreqSuggestionList.clear();
            // The uuid is taken even when isResult is false.
            mUuid = mAllAppSuggestionInfo.getUuid();
            // size is the fallback count (8 with the current arrays). It caps both the payload
            // entries read and the entries kept per mode.
            int size = AllAppSuggestionsManager.getInstance().getDefaultSize();
            // Matching runs against the model's current all-apps list; an empty list leaves every
            // mode empty and suppresses the shortfall report.
            VersionedList<AppInfo> appInfoList = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
            int length = appInfoList.size();
            Logger.d(TAG, "mCommApiCallBack  result = " + mAllAppSuggestionInfo.isResult() + ", mUUid =" + mUuid + ", defaultSize =" + size + "， allApps.size() =" + length + ", caller =" + from);
            if (mAllAppSuggestionInfo.isResult()) {
                int alpahbetCount = 0;
                int categoryCount = 0;
                int freqCount = 0;

                // Indexing 0..size-1 relies on correctSuggestionsInfo having padded every mode to
                // at least size entries whenever isResult is true. A failed correction clears the
                // lists and sets isResult false, so this loop is not reached.
                for (int i = 0; i < size; i++) {
                    AllAppSuggestionInfo.AllAppSuggestionDetailInfo alphabetCache = mAllAppSuggestionInfo.getAlphabetMode().get(i);
                    AllAppSuggestionInfo.AllAppSuggestionDetailInfo categoryCache = mAllAppSuggestionInfo.getCategoryMode().get(i);
                    AllAppSuggestionInfo.AllAppSuggestionDetailInfo mFreqCache = mAllAppSuggestionInfo.getFreqMode().get(i);
                    // One full scan of installed apps per payload index, so each rebuild costs at
                    // most size × length comparisons.
                    int j = 0;
                    while (j < length) {
                        AppInfo appInfo = appInfoList.get(j);
                        if (appInfo == null) {
                            Logger.d(TAG, "opToRefreshData: appInfo is null.");
                        } else {
                            // Package and class must both match, and a mode whose count has
                            // already reached size ignores further matches.
                            if ((alpahbetCount < size) && (appInfo.getPackageName3() != null) && (appInfo.getPackageName3().equals(alphabetCache.getPkgName()))
                                    && appInfo.getClassName() != null && appInfo.getClassName().equals(alphabetCache.getClassName())) {
                                // Type 31 is taken for clone entries and type 30 for the others.
                                // An entry marked as a clone therefore does not match the
                                // non-clone item of the same component.
                                if ((alphabetCache.isClone() && appInfo.getType() == 31)
                                        || (!alphabetCache.isClone() && appInfo.getType() == 30)) {
                                    // The pinned flag and the payload label are set on a new
                                    // AppInfo built from the model item, not on the model item
                                    // itself.
                                    AppInfo mAlphabetAppInfo = new AppInfo(appInfo);
                                    mAlphabetAppInfo.setPinnedToHome(true);
                                    mAlphabetAppInfo.setLabel(alphabetCache.getAppInfo());
                                    mAlphabetSuggestionList.add(mAlphabetAppInfo);
                                    alpahbetCount++;
                                }
                                Logger.dd(TAG, "mCommApiCallBack opToRefreshData alphabet title:" + appInfo.getTitle() + ", itemType:" + appInfo.getType());
                            }

                            if ((categoryCount < size) && appInfo.getPackageName3() != null && (appInfo.getPackageName3().equals(categoryCache.getPkgName()))
                                    && appInfo.getClassName() != null && appInfo.getClassName().equals(categoryCache.getClassName())) {
                                if ((categoryCache.isClone() && appInfo.getType() == 31) ||
                                        (!categoryCache.isClone() && appInfo.getType() == 30)) {
                                    AppInfo mCategoryAppInfo = new AppInfo(appInfo);
                                    mCategoryAppInfo.setPinnedToHome(true);
                                    mCategoryAppInfo.setLabel(categoryCache.getAppInfo());
                                    mCategorySuggestionList.add(mCategoryAppInfo);
                                    categoryCount++;
                                }
                                Logger.dd(TAG, "mCommApiCallBack opToRefreshData category title:" + appInfo.getTitle() + ", itemType:" + appInfo.getType());
                            }
                            if ((freqCount < size) && appInfo.getPackageName3() != null && (appInfo.getPackageName3().equals(mFreqCache.getPkgName()))
                                    && appInfo.getClassName() != null && (appInfo.getClassName().equals(mFreqCache.getClassName()))) {
                                if ((mFreqCache.isClone() && appInfo.getType() == 31)
                                        || (!mFreqCache.isClone() && appInfo.getType() == 30)) {
                                    AppInfo freqAppInfo = new AppInfo(appInfo);
                                    freqAppInfo.setPinnedToHome(true);
                                    freqAppInfo.setLabel(mFreqCache.getAppInfo());
                                    mFreqSuggestionList.add(freqAppInfo);
                                    freqCount++;
                                }
                                Logger.dd(TAG, "mCommApiCallBack opToRefreshData freq title:" + appInfo.getTitle() + ", itemType:" + appInfo.getType());
                            }

                            // Once all three modes are full the inner scan stops early. The outer
                            // loop still runs its remaining indices, which add nothing because
                            // every count already equals size.
                            if ((alpahbetCount == size) && (categoryCount == size) && (freqCount == size)) {
                                Logger.w(TAG, "mCommApiCallBack count == defaultSize break !!");
                                break;
                            }
                        }
                        j++;
                    }
                }

                // Shortfalls are reported only when the all-apps list is non-empty and the SpProxy
                // transfer flag is off. Example: size 8, with one category entry naming an
                // uninstalled app, gives counts 8, 7 and 8, and reportAppSuggestion receives them.
                boolean isEasyShareTransferring = SpProxy.isEasyShareTransferring(false);
                Logger.d(TAG, "getDrawerAppSuggestions alphabetCount =" + alpahbetCount + ", categoryCount =" + categoryCount + ", freqCount =" + freqCount + ", isEasyShareTransferring = " + isEasyShareTransferring);
                if (length != 0 && !isEasyShareTransferring && (alpahbetCount != size || categoryCount != size || freqCount != size)) {
                    FFPMCollectManager.getInstance().reportAppSuggestion(mAllAppSuggestionInfo, alpahbetCount, categoryCount, freqCount);
                }
            }
            // refreshView may park this update in AllAppSuggestionsTask when a transition, a
            // gesture exit or workspace loading is in progress.
            refreshView(mAllAppSuggestionInfo.isForceRefresh());
        } else {
            Logger.w(TAG, "getDrawerAppSuggestions mAllAppSuggestionInfo == null !!! caller:" + from);
        }
    }

    /**
     * 上传抽屉曝光结果
     *
     * @param startTimeMillis
     * @param endTimeMillis
     */
    public void postDrawerExposeEvent(long startTimeMillis, long endTimeMillis) {
        // Events are dropped until SDK init has succeeded.
        if (!mResult) {
            Logger.w(TAG, "postDrawerExposeEvent mResult == false return !!");
            return;
        }

        // Request shape: abilityId plus params, where params holds pkg, intentType and a data
        // object. A JSONException is only logged, so whatever was put before it is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("abilityId", "1000-FF000401");
            JSONObject insideParams = new JSONObject();
            insideParams.put("pkg", "com.evmerel.launcher2");
            insideParams.put("intentType", "drawer_expose_event"); // 意图类型
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("exposeStart", startTimeMillis);
            dataJSON.put("exposeEnd", endTimeMillis);
            // The uuid ties the exposure window to the suggestion set last built; it is empty
            // before the first rebuild.
            dataJSON.put("uuid", getUuid());
            insideParams.put("data", dataJSON);
            jsonObject.put("params", insideParams);
        } catch (JSONException e) {
            Logger.w(TAG, "postDrawerExposeEvent", e);
        }
        final String s = jsonObject.toString();
        Logger.d(TAG, "postDrawerExposeEvent s = " + s);
        final AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
        // Fire-and-forget: the response is only logged.
        awareness.asyncRequest(s, 1000, new CommApiCallBack<ResponseResult>() {
            @Override
            public void onCallBack(ResponseResult responseResult) {
                Logger.d(TAG, "postDrawerExposeEvent responseResult=" + responseResult);
            }
        });
    }

    /**
     * Reports one app launch from the drawer in the same envelope as postDrawerExposeEvent;
     * searchFlag and sugFlag are passed through unchanged.
     */
    public void postDrawerOpenAppEvent(String openPkg, String openCls, boolean isClone,
                                       long eventTimeMillis, boolean searchFlag, boolean sugFlag) {
        if (!mResult) {
            Logger.w(TAG, "postDrawerOpenAppEvent mResult == false return !!");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("abilityId", "1000-FF000401");
            JSONObject insideParams = new JSONObject();
            insideParams.put("pkg", "com.evmerel.launcher2");
            insideParams.put("intentType", "drawer_open_app_event"); // 意图类型
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("pkgName", openPkg);
            dataJSON.put("className", openCls);
            // Clone launches are sent with userId "999", all others with "0".
            dataJSON.put("userId", isClone ? "999" : "0");
            dataJSON.put("eventTimeMillis", eventTimeMillis);
            dataJSON.put("searchFlag", searchFlag);
            dataJSON.put("sugFlag", sugFlag);
            dataJSON.put("uuid", getUuid());
            insideParams.put("data", dataJSON);
            jsonObject.put("params", insideParams);
        } catch (JSONException e) {
            Logger.w(TAG, "postDrawerOpenAppEvent", e);
        }
        final String s = jsonObject.toString();
        Logger.d(TAG, "postDrawerOpenAppEvent s = " + s);
        final AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
        awareness.asyncRequest(s, 1000, new CommApiCallBack<ResponseResult>() {
            @Override
            public void onCallBack(ResponseResult responseResult) {
                Logger.d(TAG, "postDrawerOpenAppEvent responseResult=" + responseResult);
            }
        });
    }

    /**
     * 重新连接Service，注册Suggestuion
     */
    private void reconnect() {
        // Run by the main-looper handler for message 0. startSuggestionRegister posts registration
        // to LightThread, and a false mIsregister schedules the next attempt through
        // tryRestartRegister.
        Logger.d(TAG, "reconnect");
        startSuggestionRegister();
        Logger.d(TAG, "reconnect mIsregister =" + mIsregister);
        if (!mIsregister) {
            tryRestartRegister("reconnect");
        }
    }

    /**
     * Reacts to a change in one package shown by the suggestion view; only the first view item of
     * that package is examined. If a ten-minute rebuild is queued, it is replaced by an immediate
     * forced one. Otherwise the view is force-refreshed when the package is absent from the list
     * getActualSuggestionList returns.
     */
    public void refreshContainActualSuggestion(String packageName) {
        if (mAllAppSuggestionsView != null) {
            List<RegularAllAppsList.AdapterItem> adapterItems = mAllAppSuggestionsView.getCurrentInfoList();
            for (int i = 0; i < adapterItems.size(); i++) {
                RegularAllAppsList.AdapterItem adapterItem = adapterItems.get(i);
                // An empty packageName never matches, so the method does nothing for it.
                if (!TextUtils.isEmpty(packageName) && adapterItem != null && adapterItem.getAppInfo() != null && TextUtils.equals(adapterItem.getAppInfo().getPackageName3(), packageName)) {
                    // A pending mSuggestionRunnable means a parsed payload is still waiting, so
                    // rebuilding from it now also covers this change.
                    if (LightThread.getInstance().hasCallbacks(mSuggestionRunnable)) {
                        Logger.d(TAG, "refreshContainActualSuggestion 3 packageName =" + packageName + ", mAllAppSuggestionInfo is null: " + (mAllAppSuggestionInfo == null) + ", adapterItem =" + adapterItem);
                        if (mAllAppSuggestionInfo != null) {
                            LightThread.getInstance().removeCallbacks(mSuggestionRunnable);
                            // On the main thread the force flag is set on the payload and the
                            // rebuild is posted to LightThread. Elsewhere the rebuild runs inline
                            // with force.
                            if (LauncherUtilities.isMainThread()) {
                                mAllAppSuggestionInfo.setForceRefresh(true);
                                LightThread.getInstance().post(mSuggestionRunnable);
                            } else {
                                refreshSuggestionData(true, "refreshContainActualSuggestion");
                            }
                        }
                        break;
                    }
                    VersionedList<AppInfo> actualList = getActualSuggestionList();
                    for (int j = 0; j < actualList.size(); j++) {
                        AppInfo appInfo = actualList.get(j);
                        if (appInfo != null && TextUtils.equals(appInfo.getPackageName3(), packageName)) {
                            Logger.d(TAG, "refreshContainActualSuggestion 1 packageName =" + packageName + ", adapterItem =" + adapterItem);
                            break;
                        }
                        // Reaching the last index without a match means the shown item is not in
                        // the current list. With 8 entries and no match, refreshView(true) runs at
                        // j = 7; an empty list runs no iteration and refreshes nothing.
                        if (j == actualList.size() - 1) {
                            Logger.d(TAG, "refreshContainActualSuggestion 4 packageName =" + packageName + ", adapterItem =" + adapterItem);
                            refreshView(true);
                        }
                    }
                    break;
                }
                Logger.dd(TAG, "refreshContainActualSuggestion 2 packageName =" + packageName + ", adapterItem =" + adapterItem);
            }
        }
    }

    /**
     * 刷新视图
     *
     * @param isForceRefresh 是否强制刷新
     */
    public boolean refreshView(boolean isForceRefresh) {
        Logger.d(TAG, "refreshView isForceRefresh =" + isForceRefresh);
        // Returns true only when the view itself was refreshed. False covers unsupported devices,
        // no Launcher, no view yet, and deferred updates.
        if (!isSupportDrawerSuggestion()) {
            Logger.w(TAG, "refreshView !!! isSystemUser return !!!");
            return false;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "refreshView launcher == null return !!!");
            return false;
        }
        // 抽屉，如果在过渡动画中,或者桌面手势退出app，不更新抽屉视图
        if (!LauncherTransitionController.getInstance().isTransitionRunning()
                && !VivoLauncherHelper.INSTANCE.get(launcher).isGestureExitAppRunning() && !launcher.isWorkspaceLoading()) {
            // With no view built, the call returns false and nothing is scheduled.
            if (mAllAppSuggestionsView != null) {
                mAllAppSuggestionsView.refreshView(isForceRefresh);
                return true;
            }

        } else {
            // Deferred: the request is parked with readyStatus and its force flag merged into any
            // pending one, for actualRefreshSuggestionsView to replay later.
            scheduleSuggestionsRefresh(isForceRefresh, AllAppSuggestionsTask.readyStatus);
        }
        return false;
    }

    /**
     * Registers for suggestion pushes once; later calls do nothing while mIsregister is true. The
     * request lists a single ability whose params name this launcher and the intent type.
     */
    private void registerSuggestions() {
        if (!mIsregister) {
            JSONObject o = new JSONObject();
            try {
                JSONArray allAbilities = new JSONArray();
                JSONObject allAbilitiesInfo = new JSONObject();
                allAbilitiesInfo.put("abilityId", "1000-FF000401");
                JSONObject insideParams = new JSONObject();
                insideParams.put("pkg", "com.evmerel.launcher2");
                insideParams.put("intentType", "drawer_app_suggestions"); // 意图类型
                allAbilitiesInfo.put("params", insideParams);
                allAbilities.put(allAbilitiesInfo);
                o.put("abilities", allAbilities);
            } catch (JSONException e) {
                Logger.w(TAG, "getDrawerAppSuggestions", e);
            }

            // Stored before registering, so unRegisterAsync sends the same body even when register
            // fails.
            mSuggestionJsonStr = o.toString();
            Logger.d(TAG, "getDrawerAppSuggestions mSuggestionJsonStr = " + mSuggestionJsonStr);
            final AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
            // register returns an immediate result; payloads arrive later through
            // mCommApiCallBack.
            ResponseResult responseResult = awareness.register(
                    mSuggestionJsonStr, mCommApiCallBack);
            // A null result or any code other than 200 leaves registration unset, which makes
            // reconnect schedule another try.
            mIsregister = !(responseResult == null || responseResult.getCode() != 200);
            Logger.d(TAG, "getDrawerAppSuggestions mIsregister =" + mIsregister + "responseResult = " + responseResult);
        }
    }

    /**
     * Parses a pushed payload and decides when to rebuild. Any parse failure leaves an empty
     * AllAppSuggestionInfo, and correctSuggestionsInfo pads its empty mode lists entirely with the
     * eight fallback components. A non-forced payload is applied ten minutes later and a forced
     * one immediately.
     */
    private void handleRegisterResult(ResponseResult responseResult) {
        // Cleared first, so a failed or empty response never keeps the previous payload.
        mAllAppSuggestionInfo = null;
        if (!(responseResult == null || responseResult.getCode() != 200) && responseResult.getData() != null) {
            // The whole ResponseResult is serialized and read back. Its data field holds JSON text
            // whose params field is itself JSON text, which GsonUtils.fromJson maps onto
            // AllAppSuggestionInfo.
            String json = JsonUtil.toJson(responseResult);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonData = new JSONObject(data);
                    String params = jsonData.getString("params");
                    if (!TextUtils.isEmpty(params)) {
                        mAllAppSuggestionInfo = GsonUtils.fromJson(params, AllAppSuggestionInfo.class);
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "mCommApiCallBack", e);
                mAllAppSuggestionInfo = null;
                // The raw response text is attached to the exception report.
                FFPMCollectManager.getInstance().reportException("drawer_app_suggestions_registerDataResolver", e, responseResult.toString());
            }
            Logger.d(TAG, "mCommApiCallBack allAppSuggestionInfo =" + (mAllAppSuggestionInfo == null ? "null" : mAllAppSuggestionInfo.toString()));
        }

        if (mAllAppSuggestionInfo == null) {
            mAllAppSuggestionInfo = new AllAppSuggestionInfo();
        }

        // All three modes must end with at least getDefaultSize() entries for the result to count.
        // Because && short-circuits, modes after a failing one are not padded, and
        // refreshSuggestionData then skips matching.
        boolean isNeedEffective = correctSuggestionsInfo(mAllAppSuggestionInfo.getAlphabetMode())
                && correctSuggestionsInfo(mAllAppSuggestionInfo.getCategoryMode())
                && correctSuggestionsInfo(mAllAppSuggestionInfo.getFreqMode());
        mAllAppSuggestionInfo.setResult(isNeedEffective);

        // A non-forced payload replaces any queued rebuild with one ten minutes out, so each new
        // push starts the delay again.
        if (!mAllAppSuggestionInfo.isForceRefresh()) {
            LightThread.getInstance().removeCallbacks(mSuggestionRunnable);
            LightThread.getInstance().postDelayed(mSuggestionRunnable, DateUtils.MINUTE_IN_MILLIS * 10);
        } else {
            // Forced payloads cancel the queued rebuild and rebuild right away on the current
            // thread.
            LightThread.getInstance().removeCallbacks(mSuggestionRunnable);
            refreshAllAppData("registerDataResolver");
        }
    }

    /**
     * Drops the deferred (10 minute) suggestion rebuild, if one is queued.
     */
    public void cancelInactivityTimer() {
        LightThread.getInstance().removeCallbacks(mSuggestionRunnable);
    }

    /**
     * Tears down the view and, when the SDK is up and registered, unregisters. The view is removed
     * on the main thread, directly or through the Launcher handler; without a Launcher or handler,
     * the removal from another thread is skipped. Unregistering runs on LightThread, or inline
     * when already off the main thread.
     */
    public void release() {
        Logger.d(TAG, "release mIsregister =" + mIsregister + ", mResult =" + mResult);
        if (LauncherUtilities.isMainThread()) {
            removeSuggestionsView();
        } else {
            final Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeSuggestionsView();
                        }
                    });
                }
            }
        }
        // Data is released later by unRegisterAsync, and only after a successful unregister.
        if (mResult && mIsregister) {
            if (LauncherUtilities.isMainThread()) {
                LightThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        unRegisterAsync();
                    }
                });
            } else {
                unRegisterAsync();
            }
        }
    }

    /**
     * Clears the lists and the category cache only when no registration is active.
     */
    private void releaseData() {
        Logger.d(TAG, "releaseData mIsregister =" + mIsregister);
        if (!mIsregister) {
            this.mAlphabetSuggestionList.clear();
            this.mCategorySuggestionList.clear();
            this.mFreqSuggestionList.clear();
            this.mAllPkgCategory.clear();
        }
    }

    /**
     * Detaches the view's children and drops the reference, so the next initSuggestionsView or
     * takeAllAppSuggestionsView builds a fresh view.
     */
    private void removeSuggestionsView() {
        if (mAllAppSuggestionsView != null) {
            mAllAppSuggestionsView.removeAllViews();
        }
        this.mAllAppSuggestionsView = null;
        mPosition = -1;
    }

    /**
     * Position of the suggestion row, set by callers through setSuggestionPosition. -1 means unset
     * and is restored whenever the view is removed.
     */
    private int mPosition = -1;

    public void setSuggestionPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Merges a deferred refresh into the shared task. Force is sticky: a pending true stays true
     * when a later call passes false. The status is always overwritten by the newest call.
     */
    public void scheduleSuggestionsRefresh(boolean isForceRefresh, int status) {
        Logger.w(TAG, "stopReFreshSuggestionsView isForceRefresh =" + isForceRefresh + ", status =" + status + ", mAllAppSuggestionsTask =" + mAllAppSuggestionsTask);
        if (mAllAppSuggestionsTask != null) {
            isForceRefresh = (isForceRefresh ? true : mAllAppSuggestionsTask.isForceRefresh());
        } else {
            mAllAppSuggestionsTask = new AllAppSuggestionsTask();
        }
        mAllAppSuggestionsTask.setStatus(status);
        mAllAppSuggestionsTask.setForceRefresh(isForceRefresh);
    }

    /**
     * Counts an attempt and schedules message 0 one second out. Starting from 0, calls 1 through 9
     * schedule, and the tenth reports to FFPMCollectManager without scheduling.
     */
    private void tryRestartRegister(String from) {
        Logger.d(TAG, "tryRestartRegister mTimesTryStartService =" + mTimesTryStartService + ", caller =" + from);
        mTimesTryStartService += 1;
        // 每隔1s尝试重新注册，最多尝试10次
        if (mTimesTryStartService < 10) {
            if (handler != null) {
                // Removing queued message 0 first keeps at most one retry pending, so two quick
                // calls still produce a single attempt.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        } else {
            FFPMCollectManager.getInstance().reportPair("drawer_app_suggestions", "tryRestartRegister");
        }
    }

    /**
     * Sends the stored registration body to unRegister; skipped when no registration body was ever
     * built.
     */
    private void unRegisterAsync() {
        if (TextUtils.isEmpty(mSuggestionJsonStr)) {
            Logger.w(TAG, "unRegiserAnsyc mSuggestionJsonStr =" + mSuggestionJsonStr + " retrun !!!");
            return;
        }

        AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
        Logger.w(TAG, "unRegiserAnsyc mSuggestionJsonStr =" + mSuggestionJsonStr);
        ResponseResult registerResult = awareness.unRegister(mSuggestionJsonStr, mCommApiCallBack);
        // 反注册失败时仍视为已注册
        mIsregister = registerResult == null || registerResult.getCode() != 200;
        Logger.d(TAG, "unRegiserAnsyc registerResult =" + (registerResult == null ? "null" : registerResult.toString()) + ", mIsregister =" + mIsregister);
        // Lists and the category cache are released only after a successful unregister.
        if (!mIsregister) {
            releaseData();
        }
    }

    /**
     * 匹配时更新 item 属性
     *
     * @param appInfo
     * @param matchingItemInfo
     * @param context
     */
    private void updateMatchingItemInfo(AppInfo appInfo, ItemInfo2 matchingItemInfo, Context context) {
        // Only package and item type are compared, so every entry of that package with the same
        // type receives the new attribute.
        if (TextUtils.equals(appInfo.getPackageName3(), matchingItemInfo.getPackageName3()) && matchingItemInfo.getType() == appInfo.getType()) {
            appInfo.updateAllAppAttribute(context, matchingItemInfo.getAttribute());
        }
    }

    /**
     * 刷新 item 图标
     *
     * @param appInfo
     */
    public void refreshIconsForItem(ItemInfo2 appInfo) {
        Launcher launcher = Launcher.getInstance();
        // Only AppInfo updates are applied; any other ItemInfo2 returns at once.
        if (!(appInfo instanceof AppInfo)) {
            return;
        }
        if (launcher != null) {
            //按字母-更新图标 展示图标要接收到Attribute变化
            Iterator<AppInfo> alphabetIterator = mAlphabetSuggestionList.iterator();
            while (alphabetIterator.hasNext()) {
                AppInfo info = alphabetIterator.next();
                if (info == null) {
                    continue;
                }
                updateMatchingItemInfo(info, appInfo, launcher);
                // Entries up to the first component match get the attribute update. The scan stops
                // at that match, so later entries in the same list are left as they were.
                if (info.getComponent2().equals(appInfo.getComponent2()) && appInfo.getType() == info.getType()) {
                    loadIcon(info, launcher);
                    break;
                }
            }

            Iterator<AppInfo> categoryIterator = mCategorySuggestionList.iterator();
            while (categoryIterator.hasNext()) {
                AppInfo info = categoryIterator.next();
                if (info == null) {
                    continue;
                }
                updateMatchingItemInfo(info, appInfo, launcher);
                if (info.getComponent2().equals(appInfo.getComponent2()) && appInfo.getType() == info.getType()) {
                    loadIcon(info, launcher);
                    break;
                }
            }

            Iterator<AppInfo> freqIterator = mFreqSuggestionList.iterator();
            while (freqIterator.hasNext()) {
                AppInfo info = freqIterator.next();
                if (info == null) {
                    continue;
                }
                updateMatchingItemInfo(info, appInfo, launcher);
                if (info.getComponent2().equals(appInfo.getComponent2()) && appInfo.getType() == info.getType()) {
                    loadIcon(info, launcher);
                    break;
                }
            }

            // Read once into a local, so the loop works on the same view even if
            // removeSuggestionsView clears the field meanwhile.
            AllAppSuggestionsView allAppsContainerView = mAllAppSuggestionsView;
            if (allAppsContainerView == null) {
                return;
            }

            for (RegularAllAppsList.AdapterItem item : allAppsContainerView.getCurrentInfoList()) {
                if (item != null) {
                    AppInfo info = item.getAppInfo();
                    if (info == null) {
                        continue;
                    }

                    updateMatchingItemInfo(info, appInfo, launcher);
                    // Items of another component or type get only the attribute update.
                    if (!info.getComponent2().equals(appInfo.getComponent2()) || appInfo.getType() != info.getType()) {
                        continue;
                    }
                    loadIcon(info, launcher);

                    // The icon view is redrawn only when its presenter is still bound to the same
                    // component, so a view now bound to another app is not touched. The first such
                    // redraw ends the method.
                    ComponentName componentName = appInfo.getComponent2();
                    ItemIcon itemIcon = info.getItemIcon();
                    if (itemIcon != null && (itemIcon instanceof AllAppIcon)) {
                        IconPresenter mIconPresenter = (AllAppIconPresenter) itemIcon.getPresenter();
                        ComponentName viewBindName = null;
                        if (mIconPresenter != null) {
                            ItemInfo2 bindIcon = mIconPresenter.getInfo();
                            if (bindIcon != null) {
                                viewBindName = bindIcon.getComponent2();
                            }
                        }
                        Logger.d(TAG, "updateIconForUpdateIcon: componentName " + componentName + "; bind componentName: " + viewBindName);
                        if (componentName != null && componentName.equals(viewBindName) && info.getAppIcon() != null) {
                            ((AllAppIcon) info.getItemIcon()).updateIcon(info, info.getAttribute(), false);
                            Logger.d(TAG, "updateIconForUpdateIcon: update icon in recycleView");
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads icons for every entry of the three lists, then rebuilds the view's adapter. Nothing
     * happens unless the drawer style is on and the drawer's app container exists.
     */
    public void updateIconFromIconManager(String caller) {
        Logger.d(TAG, "updateIconFromIconManager caller =" + caller);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || !LauncherEnvironmentManager.getInstance().isDrawerStyle() ||
                launcher.getDrawerContainer() == null ||
                launcher.getDrawerContainer().getAppContainerView() == null) {
            Logger.d(TAG, "updateIconFromIconManager, launcher or allAppsContainerView is null.");
            return;
        }
        for (int i = 0; i < mAlphabetSuggestionList.size(); i++) {
            AppInfo appInfo = mAlphabetSuggestionList.get(i);
            this.loadIcon(appInfo, launcher);
        }
        for (int i = 0; i < mCategorySuggestionList.size(); i++) {
            AppInfo appInfo = mCategorySuggestionList.get(i);
            this.loadIcon(appInfo, launcher);
        }
        for (int i = 0; i < mFreqSuggestionList.size(); i++) {
            AppInfo appInfo = mFreqSuggestionList.get(i);
            this.loadIcon(appInfo, launcher);
        }

        if (mAllAppSuggestionsView != null) {
            mAllAppSuggestionsView.refreshAdapter();
        }
    }

    /**
     * Replays a deferred refresh. The task is cleared only when refreshView returns true; a
     * refresh that is deferred again or blocked by a missing view stays pending for the next call.
     */
    public void actualRefreshSuggestionsView(String caller) {
        Logger.d(TAG, "actualRefreshSuggestionsView caller =" + caller + ", mAllAppSuggestionsTask =" + mAllAppSuggestionsTask);

        if (mAllAppSuggestionsTask != null) {
            boolean result = getInstance().refreshView(mAllAppSuggestionsTask.isForceRefresh());
            if (result) {
                mAllAppSuggestionsTask = null;
            }
        }
    }

    /**
     * 数据不足时用默认数据兜底补充
     *
     * @param infoList
     */
    private boolean correctSuggestionsInfo( List<AllAppSuggestionInfo.AllAppSuggestionDetailInfo> infoList) {
        // Pads one mode list in place, up to getDefaultSize() entries, with fallback components
        // whose package is not already present, appending them after the payload entries. Example:
        // 5 entries, one using the first fallback package, gain the next three absent fallbacks
        // and end at 8. A list still short afterwards is cleared and false is returned.
        int length = mPkgs.length;
        // Lists already at or above the target are left untouched, including any entries beyond
        // it.
        if (infoList.size() < length) {
            for (int j = 0; j < length; j++) {
                String pkg = mPkgs[j];
                if (!containsPkg(infoList, pkg)) {
                    AllAppSuggestionInfo.AllAppSuggestionDetailInfo info = new AllAppSuggestionInfo.AllAppSuggestionDetailInfo(pkg, mClassNames[j], "0", null);
                    infoList.add(info);
                    Logger.w(TAG, "correctSuggestionsInfo need default add");
                    // Stops as soon as the target is reached, so later fallbacks are not appended.
                    if (infoList.size() == length) {
                        break;
                    }
                }
            }
        }

        boolean isResult = true;
        if (infoList.size() < length) {
            Logger.w(TAG, "correctSuggestionsInfo freqMode.size() < length no data!!!");
            infoList.clear();
            isResult = false;
        }
        return isResult;
    }

    /**
     * Matches by package only, so any class of a fallback package that is already present blocks
     * that fallback.
     */
    private boolean containsPkg(List<AllAppSuggestionInfo.AllAppSuggestionDetailInfo> infoList, String pkg) {
        for (AllAppSuggestionInfo.AllAppSuggestionDetailInfo info : infoList) {
            if (info != null && TextUtils.equals(info.getPkgName(), pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the list for the current sort type: 2 is category, 0 is alphabet, and anything else is
     * frequency. A list with exactly getDefaultSize() entries wins. Otherwise the first full list
     * among category, alphabet and frequency is used, and if none is full the current mode's
     * partial list is returned. Example: type 0 with 5 alphabet and 8 category entries yields the
     * category list.
     */
    public VersionedList<AppInfo> getActualSuggestionList() {
        int type = LauncherEnvironmentManager.getInstance().getDrawerSortType();
        int categorySuggestionSize = mCategorySuggestionList.size();
        int alphabetSuggestionSize = mAlphabetSuggestionList.size();
        int freqSuggestionListSize = mFreqSuggestionList.size();
        Logger.d(TAG, "getActualSuggestionList currentType =" + type + ", categorySuggestionSize =" + categorySuggestionSize +
                ", alphabetSuggestionSize =" + alphabetSuggestionSize + ", freqSuggestionListSize =" + freqSuggestionListSize);
        VersionedList<AppInfo> suggestionsList;
        if (type == 2) {
            suggestionsList = mCategorySuggestionList;
        } else if (type == 0) {
            suggestionsList = mAlphabetSuggestionList;
        } else {
            suggestionsList = mFreqSuggestionList;
        }
        if (suggestionsList.size() == this.getDefaultSize()) {
            return suggestionsList;
        }

        // A full list for the current type has already been returned above, so these type checks
        // only exclude that case.
        if (categorySuggestionSize == this.getDefaultSize()) {
            if (type != 2) {
                return mCategorySuggestionList;
            }
        } else if (alphabetSuggestionSize == this.getDefaultSize()) {
            if (type != 0) {
                return mAlphabetSuggestionList;
            }
        } else if (freqSuggestionListSize == this.getDefaultSize()) {
            if (type != 1) {
                return mFreqSuggestionList;
            }
        }
        return suggestionsList;
    }

    public AllAppSuggestionsView getAllAppSuggestionsView() {
        return mAllAppSuggestionsView;
    }

    /**
     * 从父布局移除后返回推荐 View，不在其他模块#removeView。
     *
     * @param isForceRefresh true 需要强制刷新
     */
    public AllAppSuggestionsView takeAllAppSuggestionsView(boolean isForceRefresh, String caller) {
        Logger.w(TAG, "getAllAppSuggestionsViewByRemoveFromParent allAppSuggestionsView =" + this.mAllAppSuggestionsView + ", caller =" + caller);
        // Hands out the single view instance detached from any parent, so the caller can add it. A
        // null view is rebuilt, which may still leave it null outside the drawer style or without
        // a Launcher.
        if (mAllAppSuggestionsView == null) {
            // 重新初始化推荐 View
            initSuggestionsView();
        } else {
            if (mAllAppSuggestionsView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAllAppSuggestionsView.getParent()).removeView(mAllAppSuggestionsView);
            }

            // A true flag triggers only a non-forced refreshView, and only for an existing view; a
            // newly built view was already refreshed by initSuggestionsView.
            if (isForceRefresh) {
                refreshView(false);
            }
        }
        return this.mAllAppSuggestionsView;
    }

    public int getSuggestionPosition() {
        return mPosition;
    }

    /**
     * @param pkgs
     * @param caller
     * @return 获取当前App的分类
     */
    public Map<String, String> getAppCategory(List<String> pkgs, String caller) {
        Logger.d(TAG, "getAppCategory pkgs =" + pkgs + ", mResult =" + mResult + ", caller =" + caller);
        // Returns the live cache map, so callers see later additions. When the SDK is not up or
        // pkgs is null, the cache comes back without any request.
        if (mResult && pkgs != null) {
            // Only packages missing from the cache are requested, so cached packages are never
            // looked up again.
            List<String> pkgsNoResult = new ArrayList<String>();
            for (String pkg : pkgs) {
                if (!mAllPkgCategory.containsKey(pkg)) {
                    pkgsNoResult.add(pkg);
                }
            }

            JSONObject o = new JSONObject();
            try {
                o.put("abilityId", "0000-1_2_2");
                JSONObject insideParams = new JSONObject();
                JSONArray packagesArray = new JSONArray();
                for (String pkg : pkgsNoResult) {
                    packagesArray.put(pkg);
                }
                insideParams.put("packages", packagesArray);
                o.put("params", insideParams);
            } catch (JSONException e) {
                Logger.w(TAG, "getAppCategory", e);
            }
            String jsonStr = o.toString();
            Logger.d(TAG, "getAppCategory jsonStr =" + jsonStr);
            AwarenessFrame awareness = (AwarenessFrame) AISdkManager.useAwareness();
            // Blocking request; onAiResult calls this from AppExecutors rather than on its own
            // thread.
            ResponseResult responseResult = awareness.syncRequest(jsonStr);
            Logger.d(TAG, "getAppCategory responseResult = " + responseResult);
            // A failed or empty response leaves the cache unchanged.
            if (responseResult == null || responseResult.getCode() != 200 || responseResult.getData() == null) {
                return mAllPkgCategory;
            }
            try {
                JSONObject joData = new JSONObject(responseResult.getData());
                JSONObject joParams = joData.getJSONObject("params");
                JSONObject joAppTypes = joParams.getJSONObject("appTypes");
                // appTypes maps each package name to an integer category code. For a pair with
                // code 116, the key put for 116 in init3 is stored; a code with no entry, or a
                // package already cached, is skipped.
                Iterator iterator = joAppTypes.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // A non-integer value throws and ends the loop, keeping the entries added
                    // before it.
                    int value = joAppTypes.getInt(key);
                    String groudDesc = sGroupDescMap.get(value);
                    Logger.w(TAG, "getAppCategory value =" + value + ", key =" + key + ", groudDesc =" + groudDesc);
                    if (!mAllPkgCategory.containsKey(key) && !TextUtils.isEmpty(groudDesc)) {
                        mAllPkgCategory.put(key, groudDesc);
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "getAppCategory", e);
            }

        }
        return mAllPkgCategory;
    }

    /**
     * 默认符合条件的App
     *
     * @return int
     */
    public int getDefaultSize() {
        // Per-mode suggestion count, taken from the fallback array length (8 here); lists count as
        // complete only at exactly this size.
        return mPkgs.length;
    }

    /**
     * 启动智能推荐|推荐注册
     */
    public boolean startSuggestionRegister() {
        Logger.d(TAG, "getDrawerAppSuggestions mResult =" + mResult);
        // Returns false without registering until SDK init has succeeded. True only means
        // registration was started, not that it succeeded.
        if (!mResult) {
            return false;
        }

        // registerSuggestions makes a register call to the service, so callers on the main thread
        // hand it to LightThread.
        if (LauncherUtilities.isMainThread()) {
            LightThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    registerSuggestions();
                }
            });
        } else {
            registerSuggestions();
        }
        return true;
    }

    /**
     * Refreshes the bitmap held in an entry's attribute. A dynamic icon draws its current bitmap,
     * falling back to the package's default icon; other icons come from IconManager. With no
     * bitmap, the entry is left as is.
     */
    private void loadIcon(AppInfo iteminfo, Context context) {
        Bitmap icon = null;
        if (DynamicIconBase.isDynamicIcon(iteminfo.getComponent2())) {
            DynamicIconBase dynamicIconBase = DynamicIconBase.getDynamicIcon(iteminfo.getComponent2(), context);
            if (dynamicIconBase != null) {
                icon = dynamicIconBase.getIconBitmap(context);
            }
            if (icon == null) {
                icon = IconManager.getInstance().getAppDefaultIcon(iteminfo.getPackageName3());
            }
        } else {
            icon = IconManager.getInstance().getBitmap(iteminfo);
        }
        if (icon == null) {
            return;
        }

        // The bitmap is set on a clone of the attribute and applied through
        // updateAttributeInModel, instead of changing the object getAttribute returned.
        ItemAttribute attribute = iteminfo.getAttribute().clone();
        attribute.setIconBitmap2(icon);
        iteminfo.updateAttributeInModel(context, attribute);
    }

    /**
     * 不去重
     */
    public VersionedList<AppInfo> getAllSuggestionItems() {
        // Concatenates the three lists in alphabet, category, frequency order, skipping nulls and
        // keeping duplicates. An app suggested in every mode appears three times, and with full
        // lists the result holds 24 entries.
        VersionedList<AppInfo> appInfos = new VersionedList<>();
        Iterator<AppInfo> alphabetIterator = mAlphabetSuggestionList.iterator();
        while (alphabetIterator.hasNext()) {
            AppInfo alphabetSuggestion = alphabetIterator.next();
            if (alphabetSuggestion != null) {
                appInfos.add(alphabetSuggestion);
            }
        }

        Iterator<AppInfo> categoryIterator = mCategorySuggestionList.iterator();
        while (categoryIterator.hasNext()) {
            AppInfo categorySuggestion = categoryIterator.next();
            if (categorySuggestion != null) {
                appInfos.add(categorySuggestion);
            }
        }

        Iterator<AppInfo> freqIterator = mFreqSuggestionList.iterator();
        while (freqIterator.hasNext()) {
            AppInfo freqSuggestion = freqIterator.next();
            if (freqSuggestion != null) {
                appInfos.add(freqSuggestion);
            }
        }
        return appInfos;
    }

    /**
     * Main-looper handler whose only handled message, 0, runs reconnect; tryRestartRegister is the
     * only sender of that message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    reconnect();
                    break;
            }
        }
    };
}
