/*
 * Reacts to package, shortcut and suspension events from LauncherAppsCompat2 by filtering them and
 * posting tasks on RequestChangedExecutor that build LauncherAppRequest objects for
 * ChangedManager, with side updates to trackers, hidden apps and the drawer. It also receives
 * icon-switch events. While the launcher activity is in the foreground, package names wait in
 * mPendingPackageNames and are refreshed through updateIcon once onActivityStopped runs; otherwise
 * updateIcon runs at once. The lifecycle callbacks own the mLaunStoped flag that picks between
 * these two paths. reportIconLoad sends the names gathered in mUpdatedPackages and then clears
 * them, and the constructor registers the instance until unregisterCallback detaches it.
 */
package app.lormera;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ShortcutInfo;
import android.text.TextUtils;

import app.clone.CloneAppChangedManager;
import app.clone.CloneAppManager;
import app.childmode.ChildAppOpenManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.icon.download.IconServiceManager;
import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import app.launcher.changed.RequestChangedExecutor;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.style.PelsaLiaManager;
import app.layout2.ItemUpdateNotifier;
import app.locate.NewAppTracker;
import app.stats.SwitchStateSink;
import app.suggest.util.OblaLinUtils;
import app.theme.ThemeUtils;
import app.util.JsonUtil;
import app.fenvatec.XSpaceManager;
import allapps.controller.AllAppSuggestionsManager;
import compat.reflection.UserUtils;
import dispatch.ReportParam;
import app.util3.LauncherUtilities;
import app.util3.SystemPropertyUtils;
import launcher.easytransfer.EasyTransferManager;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppChangedManager implements LauncherAppsCompat2.AppsChangedCallback, SwitchStateSink, Launcher.ActivityLifecycleListener {
    /**
     * Context given at construction. The anonymous tasks reach it through getContext7 to look up
     * the per-context singletons, and it must resolve to the same LauncherAppsCompat2 instance in
     * the constructor and in unregisterCallback.
     */
    public Context mContext;
    /**
     * This field and the next three hold the key of the last accepted shortcut change. The empty
     * name makes the first call always pass, because onShortcutsChanged has already returned for
     * an empty package name.
     */
    public String mLastShortcutPackageName = "";
    public long mLastShortcutTime = 0;
    public int mLastShortcutsSize = 0;
    public UserHandleCompat mLastUser;

    /**
     * Package names waiting for an icon refresh while the launcher is in the foreground. Adds do
     * not check for duplicates, so a name queued twice is refreshed twice when onActivityStopped
     * drains the list.
     */
    public ArrayList<String> mPendingPackageNames = new ArrayList<>();
    /**
     * True from onActivityStopped until the next start or resume. It starts false, so every switch
     * event before the first stop is queued rather than applied.
     */
    public boolean mLaunStoped = false;
    /**
     * Packages gathered for the next icon-load report. Being a copy-on-write list, JsonUtil
     * iterates a snapshot even if setSwitch adds a name during serialization.
     */
    public CopyOnWriteArrayList<String> mUpdatedPackages = new CopyOnWriteArrayList<>();

    /**
     * Registers right away, so callbacks can reach this instance as soon as it is built, and keep
     * reaching it until unregisterCallback runs.
     */
    public AppChangedManager(Context context) {
        this.mContext = context;
        LauncherAppsCompat2.getInstance(context).addOnAppsChangedCallback(this);
    }

    /**
     * Looks up the compat singleton through the same stored context used at registration, so the
     * same callback object is removed.
     */
    public void unregisterCallback() {
        Logger.info2("Launcher.LauncherAppChangedManager", "onDestroy removeOnAppsChangedCallback");
        LauncherAppsCompat2.getInstance(mContext).removeOnAppsChangedCallback(this);
    }

    /**
     * Sends request type 8 holding the given activities for one user. A null user returns before
     * anything is posted, and the activity list is read only later on the executor thread.
     */
    public void addActivitiesForUser(final List<LauncherActivityInfo> activities, final UserHandleCompat user) {
        if (user == null) {
            Logger.debug("Launcher.LauncherAppChangedManager", "user == null return " + user);
            return;
        }
        // The list is iterated when the task runs, so changes the caller makes to it before then
        // are included.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LauncherAppRequest request = new LauncherAppRequest(8);
                request.setUser(user);
                for (LauncherActivityInfo info : activities) {
                    request.addActivity(info);
                }
                ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(request);
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    /**
     * Activity is paused.
     */
    @Override
    public void onActivityPaused() {
    }

    /**
     * Activity is resumed.
     */
    @Override
    public void onActivityResumed() {
        Logger.debugDisabled( "Launcher.LauncherAppChangedManager","onActivityResumed" );
        // Clearing the flag sends later setSwitch and updateSwitch calls to the pending queue
        // instead of refreshing icons at once.
        mLaunStoped = false;
    }

    /**
     * Activity is started.
     */
    @Override
    public void onActivityStarted() {
        Logger.debugDisabled( "Launcher.LauncherAppChangedManager", "onActivityStarted");
        // Same as resume: any visible phase defers icon refreshes.
        mLaunStoped = false;
    }

    /**
     * Activity is stopped
     */
    @Override
    public void onActivityStopped() {
        Logger.debug( "Launcher.LauncherAppChangedManager","onActivityStopped size:"+mPendingPackageNames.size());
        // The flag is set before the theme check, so in the skipped theme styles later switch
        // events still see the launcher as stopped.
        mLaunStoped = true;
        // In theme styles 5 and 6 nothing is drained, and queued names stay in the list until a
        // later stop in another style.
        if (ThemeUtils.getCurrentThemeStyle() ==5 || ThemeUtils.getCurrentThemeStyle()== 6) {
            return;
        }
        boolean hasData = false;
        // Each name is removed through the iterator before its refresh is scheduled, which avoids
        // a ConcurrentModificationException on the ArrayList and empties the queue one entry at a
        // time.
        Iterator<String> sListIterator = mPendingPackageNames.iterator();
        while (sListIterator.hasNext()) {
            String pkgName = sListIterator.next();
            sListIterator.remove();
            updateIcon(pkgName, false, "onActivityStopped");
            hasData = true;
        }
        // The radius notice and the report happen once per drain, and only when something was
        // queued. Example: three pending names give three updateIcon calls without dynamic effect,
        // then one notifyIconRadiusChanged and one reportIconLoad(0, 1).
        if (hasData && mPendingPackageNames.size()==0) {
            PelsaLiaManager.getInstance().notifyIconRadiusChanged(false, "onActivityStopped");
            reportIconLoad(0, 1);
        }
    }

    @Override
    public void onActivityDestroy() {
    }

    /**
     * With dynamicEffect the radius notice goes out at once, while the refresh work is posted 50
     * ms later on the executor. That work force-refreshes matching workspace icons, sends a type 2
     * force-refresh request for the current user, repeats for the clone user when dual instance is
     * on, and then tells the launcher.
     */
    public final void updateIcon(final String pkgName, boolean dynamicEffect, String tag) {
        Logger.debug( "Launcher.LauncherAppChangedManager", "updateIcon pkgName = " + pkgName+",caller:"+tag);
        if (dynamicEffect) {
            PelsaLiaManager.getInstance().notifyIconRadiusChanged(false, "updateIcon");
        }
            RequestChangedExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info2("Launcher.LauncherAppChangedManager", "updateIcon run");
                    // Goes over the whole workspace list, so every workspace item of the package
                    // is refreshed, not only the first.
                    VersionedList<ItemInfo2> workspaceItems = LauncherModel.getInstance(LauncherApplication.getInstance()).getWorkspaceItemList();
                    for (int i = 0; i < workspaceItems.size(); i++) {
                        ItemInfo2 itemInfo = workspaceItems.get(i);
                        // An empty pkgName matches no workspace item, yet the request below is
                        // still built for it.
                        if (TextUtils.isEmpty(pkgName) || !pkgName.equals(itemInfo.getPackageName3())) {
                            continue;
                        }
                        ItemIcon icon = itemInfo.getItemIcon();
                        // Only MorphItemIcon views that have a presenter are refreshed directly;
                        // other icons get their update from the ChangedManager request.
                        if (icon instanceof MorphItemIcon) {
                            MorphItemIcon morphItemIcon = (MorphItemIcon) icon;
                            if (morphItemIcon.getPresenter() != null) {
                                ((MorphItemIcon) icon).getPresenter().setForceUpdate(true);
                                ((MorphItemIcon) icon).getPresenter().refreshIcon();
                            }
                        }
                    }

                    LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
                    // Activities of the current user only; the clone user is handled in the block
                    // further down.
                    List<LauncherActivityInfo> activities = launcherAppsCompat.getActivityList(pkgName, UserHandleCompat.getMyUser());
                    LauncherAppRequest request = new LauncherAppRequest(2);
                    request.setPackageName(pkgName);
                    request.setForceRefresh(true);
                    request.setUser(UserHandleCompat.getMyUser());
                    // If the package has no launchable activities, the request is still sent, with
                    // no activities.
                    for (LauncherActivityInfo info : activities) {
                        request.addActivity(info);
                    }

                    ChangedManager.getInstance(LauncherApplication.getInstance()).handleChangedRequest(request);

                    // 如果是双开，同时更新分身应用的图标
                    if (CloneAppManager.getInstance().isDualInstanceEnabled(pkgName, getContext7(AppChangedManager.this))) {
                        // The clone request reuses the same package name but carries the clone
                        // user handle from CloneAppManager, with that user's own activity list.
                        UserHandleCompat cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
                        List<LauncherActivityInfo> cloneActivities = launcherAppsCompat.getActivityList(pkgName, cloneUser);

                        Logger.debug("Launcher.LauncherAppChangedManager", "update clone icon. pkgName = " + pkgName);
                        LauncherAppRequest cloneAppRequest = new LauncherAppRequest(2);
                        cloneAppRequest.setPackageName(pkgName);
                        cloneAppRequest.setUser(cloneUser);
                        request.setForceRefresh(true);
                        for (LauncherActivityInfo info : cloneActivities) {
                            cloneAppRequest.addActivity(info);
                        }

                        ChangedManager.getInstance(LauncherApplication.getInstance()).handleChangedRequest(cloneAppRequest);
                    }

                    // The launcher is notified with the current user's handle even when a clone
                    // request was also sent.
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().notifyAppIconUpdate(pkgName, UserHandleCompat.getMyUser().getUserHandle());
                    }

                }
            }, 50);
    }

    /**
     * Sends one event with the source, the result, the JSON list of collected packages, the theme
     * style and the current user id. It then empties mUpdatedPackages, so each report lists only
     * the packages gathered since the previous one.
     */
    public final void reportIconLoad(int source,int result){
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|10062",
                ReportParam.of("resource_id", source),
                ReportParam.of("result", result),
                ReportParam.ofString("pkglist", JsonUtil.toJson(mUpdatedPackages)),
                ReportParam.of("iconstyle", ThemeUtils.getCurrentThemeStyle()),
                ReportParam.of("userid_id", UserUtils.getCurrentUserId()));
        mUpdatedPackages.clear();
    }

    /**
     * When no Launcher instance exists, marks the workspace as not bound in LauncherLoadManager.
     * The added, removed and changed callbacks call this first, before any of their own checks.
     */
    public final void ensureLauncherLoaded() {
        if (Launcher.getInstance() == null) {
            Logger.info2("Launcher.LauncherAppChangedManager", "Launcher.getLauncher() == null");
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setWorkspaceBound(false);
        }
    }

    @Override
    public void onPackageAdded(String packageName, UserHandleCompat user) {
        ensureLauncherLoaded();
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackageAdded: " + packageName + ", user: " + user+":this:"+this);
        if (TextUtils.isEmpty(packageName) || user == null) {
            return;
        }
        // The add is reported before the easy-share and smart-show checks, so packages that are
        // later skipped are reported too.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPackageAdded(packageName, user);
        if (EasyTransferManager.getInstance().isAppDisabledByEasyShare(mContext, packageName)) {
            Logger.debug("Launcher.LauncherAppChangedManager", "onPackageAdded isAppDisabledByEasyShare is true ,so return pkg: " + packageName );
            return;
        }
        XSpaceManager.getInstance().removeMovingApp(packageName,user); //remove this package from the moving app list
        if (SmartShowIconManager.getInstance().shouldHideIcon(mContext, packageName, user)) {
            Logger.debug("Launcher.LauncherAppChangedManager", "onPackageAdded smart show icon return, packageName :" + packageName);
            // A hidden icon is recorded as a desktop switch with value "1" for this package and
            // user, and nothing is added.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAddDesktopSwitch(packageName, user.toString(), "1");
            return;
        }
        // For this one package a pending mode switch is set; onPackageRemoved clears it for the
        // same package.
        if("com.vivo.childrenmode".equals(packageName)){
            ChildAppOpenManager.getInstance().setModeSwitchPending(true);
        }
        if ("com.vivo.weather".equals(packageName)) {
            PelsaLiaManager.getInstance().onWeatherAppInstalled(user);
        }
        // A cached item of type 35 whose component is in this package turns the add into a change.
        // onPackageChanged then repeats its own checks and posts a type 2 request, and no
        // PackageAddedTask is created.
        VersionedSparseArray<ItemInfo2> ItemCache = LauncherModel.getInstance(mContext).getItemCache();
        if (ItemCache != null) {
            for (int i = 0; i < ItemCache.size(); i++) {
                // Each link of the chain is null-checked, so cache entries without a component or
                // package name are skipped. The first match ends the scan.
                if (null != ItemCache.valueAt(i) && ItemCache.valueAt(i).getType() == 35 && ItemCache.valueAt(i).getComponent2() != null && ItemCache.valueAt(i).getComponent2().getPackageName() != null && ItemCache.valueAt(i).getComponent2().getPackageName().equals(packageName)) {
                    Logger.debug( "Launcher.LauncherAppChangedManager","PAI packageName:"+packageName);
                    onPackageChanged(packageName, user);
                    return;
                }
            }
        }
        // The task gets this manager, the user and the package name, and runs on the executor
        // thread after the checks above.
        PackageAddedTask packageAddedTask = new PackageAddedTask(this,user, packageName);
        RequestChangedExecutor.getInstance().post(packageAddedTask);
    }

    /**
     * Sends request type 9 for the current user; a null name returns before any lookup.
     */
    public void addPaiPackage(String packageName) {
        Logger.debug( "Launcher.LauncherAppChangedManager", "addPaiPackage packageName:" + packageName);
        if (packageName == null) {
            return;
        }
        List<LauncherActivityInfo> activities = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList(packageName, UserHandleCompat.getMyUser());
        LauncherAppRequest request = new LauncherAppRequest(9);
        request.setPackageName(packageName);
        request.setUser(UserHandleCompat.getMyUser());
        ChangedManager.getInstance(mContext).handleChangedRequest(request);
        for (LauncherActivityInfo info : activities) {
            request.addActivity(info);
        }
    }

    @Override
    public void onPackageRemoved(final String packageName, final UserHandleCompat user) {

        // The removal is reported before the name and user are validated, so empty or null input
        // is still reported, with an empty user string for a null user.
        Map<String, String> map = new HashMap<String, String>();
        map.put("scene_type", "onPackageRemoved");
        map.put( "currenttime", LauncherUtilities.getCurrentTimestamp());
        map.put("packagename", packageName);
        map.put("classname", "");
        map.put("user", user != null ? user.toString() : "");
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("00024|097", map);

        ensureLauncherLoaded();
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackageRemoved: " + packageName + ", user: " + user+":this:"+this);
        if (!TextUtils.isEmpty(packageName) && user != null) {
            // Tracker cleanup happens on the calling thread, before the ChangedManager work that
            // is posted below.
            XSpaceManager.getInstance().removeMovingApp(packageName,user); //remove this package from the moving app list

            NewAppTracker.getInstance().removeNewAppForUser( packageName, user );
            if("com.vivo.childrenmode".equals(packageName)){
                ChildAppOpenManager.getInstance().setModeSwitchPending(false);
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Clone-user removals go to CloneAppChangedManager. Others become a type 3
                    // request, which shows its label only when a Launcher instance exists at the
                    // moment the task runs.
                    boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(getContext7(AppChangedManager.this), user);
                    Logger.debug("Launcher.LauncherAppChangedManager", "onPackageRemoved isCloneApp: " + isCloneApp);
                    if (isCloneApp) {
                        CloneAppChangedManager.getInstance().onPackageRemoved(packageName, user);
                    } else {
                        LauncherAppRequest removeRequest = new LauncherAppRequest(3);
                        removeRequest.setPackageName(packageName);
                        removeRequest.setUser(user);

                        boolean anim = Launcher.getInstance() != null;
                        Logger.debug("Launcher.LauncherAppChangedManager", "onPackageRemoved anim : " + anim);
                        removeRequest.setShowLabel(anim);
                        ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(removeRequest);
                    }
                    // Runs for both clone and regular removals, with visually set to false.
                    dispatchPackageState(packageName, user, false);
                    HideAppsManager.getInstance().loadHideAppsAndCreateFolder();
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        launcher.notifyDrawerUiUpdate(1);
                    }

                    if (!isCloneApp) {
                        // Resets the stored value for this package in IconServiceManager to 0, for
                        // non-clone users only.
                        IconServiceManager.getInstance(getContext7(AppChangedManager.this)).putInt(packageName, 0);
                    }
                    AllAppSuggestionsManager.getInstance().refreshContainActualSuggestion(packageName);
                }
            };
            RequestChangedExecutor.getInstance().post(task);
        }
    }

    @Override
    public void flush() {

    }

    /**
     * In theme styles 5 and 6 the event is dropped and not even recorded for the report. Otherwise
     * the name is recorded, then refreshed at once when stopped or queued when visible. Example:
     * while visible, setSwitch("a", true) queues "a"; on stop, updateIcon runs without dynamic
     * effect and the report lists ["a"].
     */
    @Override
    public void setSwitch(String pkgName,boolean animate) {
        if (ThemeUtils.getCurrentThemeStyle() ==5 || ThemeUtils.getCurrentThemeStyle() == 6) {
            return;
        }
        mUpdatedPackages.add(pkgName);
        if (mLaunStoped) {
            updateIcon(pkgName, animate, "onAllIconsReady");
            if (animate) {
                // Immediate refreshes are reported only when animated; non-animated ones stay in
                // mUpdatedPackages until a later report.
                reportIconLoad(0, 1);
            }
        } else {
            mPendingPackageNames.add(pkgName);
        }
    }

    /**
     * Unlike setSwitch, the name is not added to mUpdatedPackages, and an immediate refresh always
     * uses the dynamic effect.
     */
    @Override
    public void updateSwitch(String pkgName,boolean animate) {
        if (ThemeUtils.getCurrentThemeStyle() ==5 || ThemeUtils.getCurrentThemeStyle() ==6) {
            return;
        }
        Logger.debug("Launcher.LauncherAppChangedManager", "onSingleIconPulled pkgName = " + pkgName);
        if (mLaunStoped ) {
            // 桌面不在前台，直接更新
            updateIcon(pkgName, true, "onSingleIconPulled");
        } else {
            // 桌面在前台，等待桌面进入后台再更新
            mPendingPackageNames.add(pkgName);
        }
    }

    @Override
    public void onPackagesAvailable(final String[] packageNames, final UserHandleCompat user, final boolean replacing) {
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackagesAvailable: " + packageNames + ", user: " + user + ", replacing: " + replacing);
        if (packageNames == null || user == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int count = packageNames.length;
                LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(getContext7(AppChangedManager.this));
                for (int i = 0; i < count; i++) {
                    LauncherAppRequest addRequest = new LauncherAppRequest(4);
                    String packageName = packageNames[i];
                    List<LauncherActivityInfo> activities = launcherApps.getActivityList(packageName, user);
                    addRequest.setPackageName(packageName);
                    for (LauncherActivityInfo info : activities) {
                        addRequest.addActivity(info);
                    }
                    ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(addRequest);
                }
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onPackageChanged(final String packageName, final UserHandleCompat user) {
        ensureLauncherLoaded();
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackageChanged: " + packageName + ", user: " + user);
        if (!TextUtils.isEmpty(packageName) && user != null) {
            if (EasyTransferManager.getInstance().isAppDisabledByEasyShare(mContext, packageName)) {
                Logger.debug("Launcher.LauncherAppChangedManager", "onPackageChanged isAppDisabledByEasyShare is true ,so return pkg:" + packageName );
                return;
            }
            // This refresh runs before the smart-show check, so it happens even when the icon
            // itself is hidden.
            if("com.vivo.xspace".equals(packageName)){
                XSpaceManager.getInstance().refreshXSpaceSupported();
                XSpaceManager.getInstance().refreshXSpaceSlideEnabled();
            }
            if (SmartShowIconManager.getInstance().shouldHideIcon(mContext, packageName, user)) {
                Logger.debug("Launcher.LauncherAppChangedManager", "onPackageChanged smart show icon return, packageName :" + packageName);
                return;
            }
            if (LauncherUtilities.isGoogleServicesSupported()) {
                if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                    List<LauncherActivityInfo> quickSearchActivityList = LauncherAppsCompat2.getInstance(mContext).getActivityList(packageName, user);
                    if (quickSearchActivityList != null && !quickSearchActivityList.isEmpty()) {
                    }
                }
            }

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if ("com.vivo.mirafen".equals(packageName)) {
                        LauncherEnvironmentManager.getInstance().setMirafenVersions(LauncherUtilities.getMirafenWidgetVersion(), LauncherUtilities.getMirafenScrollVersion());
                    }
                    Context context = LauncherApplication.getInstance();
                    if (context != null) {
                        // Binds the clone query service only when cloning is disabled for this
                        // package and no binding exists yet, so repeated changes do not bind
                        // again.
                        if (CloneAppManager.getInstance().isCloneDisabled(packageName) && !CloneAppManager.getInstance().isServiceBound()) {
                            Logger.debug("Launcher.LauncherAppChangedManager", " bindQueryService");
                            CloneAppManager.getInstance().bindQueryService(context);
                        }
                    }
                    final boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(getContext7(AppChangedManager.this), user);
                    // Clone-user changes for these two packages end the task before any request,
                    // widget refresh or drawer update.
                    if (isCloneApp && ("com.android.chrome".equals(packageName) || "com.android.settings".equals(packageName))) {
                        Logger.debug("Launcher.LauncherAppChangedManager", "ignore clone app." + packageName);
                        return;
                    }

                    // Type 31 is passed for clone users and 30 otherwise, so the hidden-app lookup
                    // is made per user kind.
                    final int appType = isCloneApp ? 31 : 30;
                    boolean isHideApp = HideAppsManager.getInstance().isHideApp(packageName, appType, "onPackageChanged");
                    if (isHideApp) {
                        Logger.debug("Launcher.LauncherAppChangedManager", "This app is in hide app list, so return");
                        return;
                    }

                    if ("com.vivo.assistant".equals(packageName)) {
                        LauncherEnvironmentManager.getInstance().refreshAssistantSupport();
                    }
                    if ("com.vivo.aiengine".equals(packageName)) {
                        LauncherEnvironmentManager.getInstance().refreshAiEngineSupport();
                    }

                    if ("com.vivo.mirafen".equals(packageName)) {
                        LauncherEnvironmentManager.getInstance().refreshMirafenSupport();
                        LauncherEnvironmentManager.getInstance().refreshMirafenEnabled();
                    }

                    if ("com.vivo.launchercopilot".equals(packageName)) {
                        OblaLinUtils.loadCopilotCommunicateSolution();
                    }

                    // A package that still has launchable activities is refreshed with a type 2
                    // request. If none are left, the drawer list is scanned and each matching type
                    // 30 entry triggers onPackageRemoved.
                    List<LauncherActivityInfo> activities = LauncherAppsCompat2.getInstance(getContext7(AppChangedManager.this)).getActivityList(packageName, user);
                    if (activities != null && !activities.isEmpty()) {
                        LauncherAppRequest request = new LauncherAppRequest(2);
                        request.setPackageName(packageName);
                        request.setUser(user);
                        String activityName = "";
                        for (LauncherActivityInfo info : activities) {
                            request.addActivity(info);
                            if (info.getComponentName() != null) {
                                activityName += info.getComponentName().getClassName();
                            }
                        }
                        Logger.debug("Launcher.LauncherAppChangedManager", "onPackageChanged handle request .");
                        ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(request);
                    } else {
                        VersionedList<AppInfo> list;
                        // The list scanned depends on the all-apps mode: the full app list in that
                        // mode, the plain app items otherwise.
                        if (LauncherEnvironmentManager.getInstance().isAllAppsMode()) {
                            list = LauncherModel.getInstance(getContext7(AppChangedManager.this)).getAllAppItems();
                        } else {
                            list = LauncherModel.getInstance(getContext7(AppChangedManager.this)).getAppItems();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            AppInfo itemInfo = list.get(i);
                            // Entries of other users are skipped, so a change for one user never
                            // removes another user's copy.
                            if (!user.equals(itemInfo.getAttribute().getUser())) {
                                continue;
                            }
                            if (packageName.equals(itemInfo.getPackageName3())) {
                                if (itemInfo.getType() == 30) {
                                    Logger.debug("Launcher.LauncherAppChangedManager", "onPackageChanged, remove application " + itemInfo.getComponent2());
                                    // Called once per matching entry, so two matching entries post
                                    // two removal tasks from inside this executor task.
                                    AppChangedManager.this.onPackageRemoved(packageName, user);
                                }
                            }
                        }
                    }
                    // Widget refresh failures are logged and swallowed, so the drawer update below
                    // still runs.
                    if (Launcher.getInstance() != null && Launcher.getInstance().getLauncherAppWidgetManager() != null) {
                        try {
                            Launcher.getInstance().getLauncherAppWidgetManager().refreshWidgets(getContext7(AppChangedManager.this));
                        } catch (Exception e) {
                            Logger.warnWithThrowable("Launcher.LauncherAppChangedManager", "onPackageChanged: failed e= ", e);
                        }
                    }
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().notifyDrawerUiUpdate(2);
                    }
                }
            };
            RequestChangedExecutor.getInstance().post(task);

        }
    }

    @Override
    public void onPackagesSuspended(final String packageNames[], final UserHandleCompat user) {
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackagesSuspended: " + packageNames + ", user: " + user);

        if (packageNames == null || user == null) {
            return;
        }

        String powersave;
        try {
            // A missing property gives "" and a read failure falls back to "off"; both let the
            // request through.
            powersave = SystemPropertyUtils.get("sys.super_power_save", "");
        } catch (Exception ex) {
            Logger.error("Launcher.LauncherAppChangedManager", "get sys.super_power_save error");
            powersave = "off";
        }
        Logger.debug( "Launcher.LauncherAppChangedManager","super_power_save: " + powersave);
        if ("on".equals(powersave)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LauncherAppRequest request = new LauncherAppRequest(10);
                request.setPackageNames(packageNames);
                request.setUser(user);
                ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(request);
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onPackagesUnavailable(final String[] packageNames, final UserHandleCompat user, final boolean replacing) {

        StringBuffer sb = new StringBuffer();
        if (packageNames != null && packageNames.length > 0) {
            int len = packageNames.length;
            for (int i = 0; i < len; i++) {
                sb.append(packageNames[i]);
                if (i != len - 1) {
                    sb.append("/");
                }
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("scene_type", "onPackagesUnavailable");
        map.put( "currenttime", LauncherUtilities.getCurrentTimestamp());
        map.put("packagename", sb.toString());
        map.put("classname", "");
        map.put("user", user != null ? user.toString() : "");
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("00024|097", map);

        Logger.info2("Launcher.LauncherAppChangedManager", "onPackagesUnavailable: " + packageNames + ", user: " + user + ", replacing: " + replacing);

        // During a replacement the packages come back through onPackagesAvailable, so no removal
        // is posted here.
        if (replacing) {
            return;
        }

        if (packageNames == null || user == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                LauncherAppRequest removeRequest = new LauncherAppRequest(5);
                // The package names are handed over through setClassNames.
                removeRequest.setClassNames(packageNames);
                removeRequest.setUser(user);
                removeRequest.setShowLabel(Launcher.getInstance() != null);
                ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(removeRequest);
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onShortcutsChanged(final String packageName, final List<ShortcutInfo> shortcuts, final UserHandleCompat user) {
        if (TextUtils.isEmpty(packageName) || user == null || shortcuts == null || shortcuts.isEmpty()) {
            return;
        }
        Logger.debug("Launcher.LauncherAppChangedManager", "onShortcutsChanged: " + packageName + ", user: " + user + ", size: " + shortcuts.size());

        // skip an identical update received again within one second
        if (mLastShortcutPackageName.equals(packageName) && shortcuts.size() == mLastShortcutsSize
                && user.equals(mLastUser) && System.currentTimeMillis() - mLastShortcutTime < 1000) {
            Logger.info2("Launcher.LauncherAppChangedManager", "repeat update in 1s,return");
            return;
        }

        // The key is stored before the restore and loading checks, so a change skipped by those
        // checks still blocks an identical one for the next second.
        mLastShortcutPackageName = packageName;
        mLastShortcutsSize = shortcuts.size();
        mLastUser = user;
        mLastShortcutTime = System.currentTimeMillis();

        if (EasyTransferManager.getInstance().isRestoring()) {
            Logger.warn("Launcher.LauncherAppChangedManager", "isEasyShareRestoreInProgress, return");
            return;
        }

        // While the launcher is loading, only this one package gets through.
        if (LauncherEnvironmentManager.getInstance().isLoading() && !packageName.equals("com.vivo.smartmultiwindow")) {
            Logger.warn("Launcher.LauncherAppChangedManager", "onShortcutsChanged launcher is loading, return.");
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The request carries only the package and user; the received ShortcutInfo list
                // itself is not passed on.
                LauncherAppRequest request = new LauncherAppRequest(6);
                request.setUser(user);
                request.setPackageName(packageName);
                ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(request);
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    /**
     * Static accessor the anonymous tasks use to reach mContext; getContext below returns the same
     * field.
     */
    public static Context getContext7(AppChangedManager appsChangedManager) {
        return appsChangedManager.mContext;
    }

    @Override
    public void onPackagesUnsuspended(final String packageNames[], final UserHandleCompat user) {
        Logger.info2("Launcher.LauncherAppChangedManager", "onPackagesUnsuspended: " + packageNames + ", user: " + user);
        if (packageNames == null || user == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                LauncherAppRequest request = new LauncherAppRequest(11);
                request.setPackageNames(packageNames);
                request.setUser(user);
                ChangedManager.getInstance(getContext7(AppChangedManager.this)).handleChangedRequest(request);
            }
        };
        RequestChangedExecutor.getInstance().post(task);
    }

    /**
     * Forwards to ItemUpdateNotifier; the removal task passes false for visually.
     */
    public void dispatchPackageState(String packageName, UserHandleCompat user, boolean visually) {
        ItemUpdateNotifier.getInstance().notifyAppChanged(packageName, user, visually);
    }

    /** The context the manager was made with, for the tasks it runs. */
    public static Context getContext(AppChangedManager manager) {
        return manager.mContext;
    }
}
