/*
 * Keeps launcher icons that depend on the date, the time or weather data in step with system
 * broadcasts. A single receiver instance listens for date, time, time-zone, minute-tick and two
 * weather actions, and queues work on ChangeQueue. That work reloads icon data through
 * IconAnimConfig. updateDynamicIcons then finds the matching entries in the all-apps list on a
 * background executor, rebuilds their bind options with a fresh bitmap, and either posts a rebind
 * to the launcher's handler or flags the item so resume() redraws it later. refreshAllIcons and
 * refreshWorkspaceAndHotseat separately ask the workspace, hotseat and all-apps presenters to
 * redraw.
 */
package com.evmerel.fenvatec.changed.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.anim.AnimationState;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.ChangeQueue;
import com.evmerel.fenvatec.changed.event.AppChangeEvent;
import com.evmerel.fenvatec.config.AnimationConfig;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.collection.DataList;
import com.evmerel.fenvatec.data.icon.IconAnimConfig;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.compat.launcherapps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.allapps.VSAllAppsContainerView;
import com.evmerel.fenvatec.ui.hotseat.VSHotseatCellLayout;
import com.evmerel.fenvatec.ui.hotseat.FenvaTecHotseat;
import com.evmerel.fenvatec.ui.icon.VSAppIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.util.graphics.GraphicsUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the broadcast receiver and as a launcher lifecycle listener, so icons that change
 * while the launcher is paused can be redrawn on resume.
 */
public class VSDynamicIconUpdateManager extends BroadcastReceiver implements FenvaTecLauncher.LifecycleListener {
    private static final String TAG = "Launcher.DynamicIconUpdateManager";
    /**
     * Day of month seen at the last time broadcast. Because it is static and starts at 0, which
     * Calendar.DATE never returns, the first time broadcast after process start always triggers
     * the date dispatch in onReceive.
     */
    private static int currentDate;
    /**
     * Private constructor, so InstanceHolder holds the only instance.
     */
    private VSDynamicIconUpdateManager() {
    }

    public static VSDynamicIconUpdateManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Nothing reaches onReceive until this has been called with a context. The filter covers five
     * time-related actions plus two weather actions.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.evmerel.launcher.MIDNIGHT");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);

        filter.addAction("com.vivo.weather.data.change");
        filter.addAction("com.vivo.weather.ACTION_LBSCHANGE");
        // Registers the shared singleton rather than this, so broadcasts always land on the same
        // object, whose static date field and queued work are shared.
        context.registerReceiver(getInstance(), filter);
    }

    /**
     * Does nothing for packages that DynamicIconType does not treat as dynamic. Otherwise the
     * lookup and redraw run later on ChangeQueue, not on the caller's thread.
     */
    public void updateDynamicIcon(final Context context, final String packageName) {
        Logger.debug(TAG, "updateDynamicIcon: " + packageName);
        if (DynamicIconType.isDynamicIconPackage(packageName)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<LauncherActivityInfo> activityInfos =
                            LauncherAppsCompat2.getInstance(context).getActivityList(packageName, VSUserHandleCompat.createCurrent());
                    // A package with no launchable activities for the current user leaves every
                    // icon as it is.
                    if (activityInfos == null || activityInfos.isEmpty()) {
                        return;
                    }
                    for (LauncherActivityInfo info : activityInfos) {
                        // Icon data must be refreshed before updateDynamicIcons, because that
                        // method reads the new drawable back through IconAnimConfig.getIcon.
                        IconAnimConfig.getInstance().updateIcon(info);
                    }
                    updateDynamicIcons(activityInfos);
                }
            };
            ChangeQueue.getInstance().post(runnable);
        }
    }
    /**
     * Matches each given activity against every all-apps entry by ComponentName, so one activity
     * can refresh several entries that share its component.
     */
    private void updateDynamicIcons(final List<LauncherActivityInfo> activityInfos) {

        // Without a launcher or its handler there is nowhere to post the rebind, so the update is
        // dropped, not deferred.
        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }

        long delay = 0;
        // When the launcher has not yet resumed, or an app transition is running, the work waits
        // for the animation duration plus 500 ms. For example, a 300 ms duration gives an 800 ms
        // delay, so the rebind does not land mid-animation.
        if (!FenvaTecLauncher.getInstance().hasBeenResumed() || AnimationState.getInstance().isAppTransitionAnimating()) {
            delay = AnimationConfig.getInstance().getAnimationDuration() + 500;
        }
        Logger.debug(TAG, "updateDynamicIcon delay " + delay + ", appTranAnim: " + AnimationState.getInstance().isAppTransitionAnimating());
        BackgroundExecutor2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launcher may have gone away during the delay, so it is checked again here.
                if (FenvaTecLauncher.getInstance() == null) {
                    return;
                }
                try {
                    // Copies the live DataList into a local list first, so the nested loop below
                    // walks a fixed snapshot of all apps.
                    List<DownloadInfo> appList = new ArrayList<DownloadInfo>();
                    DataList<DownloadInfo> allapps = AppDataManager.getInstance(FenvaTecLauncher.getInstance()
                            .getApplicationContext()).getAllApps();
                    int count = allapps.size();
                    for (int i = 0; i < count; i++) {
                        appList.add(allapps.get(i));
                    }
                    int size = appList.size();
                    Logger.debug(TAG, "app count " + appList.size());

                    for (LauncherActivityInfo activityInfo : activityInfos) {
                        for (int i = 0; i < size; i++) {
                            final DownloadInfo info = appList.get(i);
                            // Entries with no component, or a different component, are skipped. A
                            // ComponentName that is null on either side therefore never matches.
                            if (info == null || info.getComponentName() == null ||
                                    !info.getComponentName().equals(activityInfo.getComponentName())) {
                                continue;
                            }


                            // Only entries that already have an icon view and bind options are
                            // updated. Their options are copied, so the shared object is not
                            // changed until updateBindOptions stores the new copy.
                            if (info.getItemIcon() != null && info.getBindOptions() != null) {
                                BindOptions opts = info.getBindOptions().copy();
                                Drawable drawable = IconAnimConfig.getInstance().getIcon(info);
                                // A BitmapDrawable's bitmap is used directly; any other drawable
                                // is rasterised through GraphicsUtils.
                                opts.setIcon((drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() :
                                        GraphicsUtils.drawableToBitmap(drawable));
                                info.updateBindOptions(FenvaTecLauncher.getInstance(), opts);
                                // Outside simple mode, a paused launcher only gets a flag, which
                                // onResumeUpdate consumes later. In simple mode the rebind is
                                // always posted, because resume() skips onResumeUpdate there.
                                if (!FenvaTecLauncherEnvironmentManager.getInstance().getSettings().isSimpleMode()) {
                                    if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isPaused()) {
                                        info.setIconChanged(true);
                                    } else if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHandler() != null) {
                                        // Binding touches views, so it is posted to the launcher's
                                        // handler rather than run on the background executor.
                                        FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateItemIcon(info);
                                            }
                                        });
                                    }
                                } else {
                                    if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHandler() != null) {
                                        FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateItemIcon(info);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the scan is logged and the remaining entries are abandoned.
                    // Already posted rebinds still run.
                    Logger.error(TAG, e.toString());
                }
            }
        }, delay);
    }

    /**
     * Launcher恢复时，刷新暂停期间被标记为有变化的动态图标
     */
    private void onResumeUpdate() {
        // Called only from resume(), and only outside simple mode. It consumes the flags that
        // updateDynamicIcons set while the launcher was paused.
        Logger.debug(TAG, "onResumeUpdateAppsDynamicIcon");
        final DataList<DownloadInfo> allapps =
                AppDataManager.getInstance(LauncherApplication.getInstance()).getAllApps();
        for (int i = 0; i < allapps.size(); i++) {
            DownloadInfo item = allapps.get(i);
            // All three conditions must hold. An entry flagged for a package that is no longer
            // dynamic is left flagged.
            if (item != null && DynamicIconType.isDynamicIconPackage(item.getPackageName()) && item.isIconChanged()) {
                VSItemIcon itemIcon = item.getItemIcon();
                if (itemIcon instanceof VSAppIcon) {
                    Logger.debug(TAG, "onResumeUpdateAppsDynamicIcon update icon change, item : " + item.getTitle());
                    ((VSAppIcon) itemIcon).applyIcon(item, item.getBindOptions());
                    // The flag is cleared only after applyIcon, and only for VSAppIcon views.
                    // Other icon types keep the flag and are rechecked on every resume.
                    item.setIconChanged(false);
                }
            }
        }
        FenvaTecLauncherEnvironmentManager.getInstance().isLauncherReady();
    }

    /**
     * 比较itemInfo的componentName与其图标当前绑定信息的componentName，相同则刷新图标。
     */
    public void updateItemIcon(ItemInfo itemInfo) {
        // The component stays null when the icon has no presenter or no bound info. The equals
        // check below is then false and nothing is rebound.
        ComponentName componentName = null;
        if (itemInfo.getItemIcon().getPresenter() != null && itemInfo.getItemIcon().getPresenter().getInfo() != null) {
            componentName = itemInfo.getItemIcon().getPresenter().getInfo().getComponentName();
        }
        // This guards against an icon view that has since been bound to a different item, so the
        // new options are applied only to the view still showing this component.
        if (itemInfo.getComponentName().equals(componentName)) {
            Logger.debug(TAG, "updateItemIcon componentName equals");
            itemInfo.getItemIcon().bind(itemInfo, itemInfo.getBindOptions());
        }
    }

    /**
     * Shorthand for refreshAllIcons with undelete set to false.
     */
    public void refreshIcons(boolean apply) {
        refreshAllIcons(apply, false);
    }

    public void refreshAllIcons(boolean apply, boolean undelete) {
        // The apply flag picks presenter update type 6 when true and 7 when false. The same type
        // goes to the workspace, hotseat and all-apps presenters.
        int updateType = apply ? 6 : 7;
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            FenvaTecWorkspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                final int childCount = workspace.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View c = workspace.getChildAt(i);
                    // Only VSCellLayout pages are refreshed, and each cast presenter is used
                    // without a null check. The undelete flag reaches only these workspace pages,
                    // not the hotseat or all-apps.
                    if (c instanceof VSCellLayout) {
                        VSCellLayout layout = (VSCellLayout) c;
                        CellPresenter p = (CellPresenter) layout.getPresenter();
                        p.updateIcons(updateType, undelete);
                    }
                }
            }

            FenvaTecHotseat hotseat = launcher.getHotseat();
            if (hotseat != null) {
                VSHotseatCellLayout layout = hotseat.getContent();
                if (layout != null) {
                    CellPresenter p = layout.getPresenter();
                    if (p != null) {
                        p.updateIcons(updateType);
                    }
                }
            }

            // refresh apps icons if launcher is ready.
            if (FenvaTecLauncherEnvironmentManager.getInstance().isLauncherReady() && launcher.isAllAppsState()) {
                if (launcher.getDrawerContainer() != null) {
                    VSAllAppsContainerView allAppsContainerView = launcher.getDrawerContainer().getAppContainerView();
                    if (allAppsContainerView != null) {
                        AllAppsPresenter presenter = (AllAppsPresenter) allAppsContainerView.getPresenter();
                        if (presenter != null) {
                            presenter.updateIcons(updateType);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        Logger.debug(TAG, "action: " + action);
        Runnable runnable = null;
        // Every time-related action goes through this branch, including the per-minute tick, and
        // the return below keeps it from also reaching the final post.
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || "com.evmerel.launcher.MIDNIGHT".equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {

            runnable = new Runnable() {
                @Override
                public void run() {
                    LauncherAppsCompat2 appsCompat = LauncherAppsCompat2.getInstance(context);
                    // Builds an AppChangeEvent of type 2 covering every activity of the appContext
                    // package for the current user, and hands it to AppChangeDispatcher. The list
                    // is iterated without a null check.
                    String packageName = DynamicIconType.appContext.getPackageName();
                    final List<LauncherActivityInfo> activityInfos = appsCompat
                            .getActivityList(packageName, VSUserHandleCompat.createCurrent());
                    AppChangeEvent event = new AppChangeEvent(2);
                    event.setPackageName(packageName);
                    event.setUser(VSUserHandleCompat.createCurrent());
                    for (LauncherActivityInfo info : activityInfos) {
                        event.addActivityInfo(info);
                    }

                    AppChangeDispatcher.getInstance(context).dispatch(event);
                }
            };
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int day = calendar.get(Calendar.DATE);
            Logger.debug(TAG, "CURRENT_DATE = " + currentDate + ", currentDateTemp = " + day);
            // This comparison limits the dispatch to once per day of month. For example, with
            // currentDate at 14, ticks on the 14th skip it, and the first broadcast on the 15th
            // posts it and stores 15.
            if (day != currentDate) {
                currentDate = day;
                ChangeQueue.getInstance().post(runnable);
            }

            // The second runnable reuses the variable and refreshes the clockContext package, the
            // same way updateDynamicIcon does.
            runnable = new Runnable() {
                @Override
                public void run() {
                    final List<LauncherActivityInfo> activityInfos = LauncherAppsCompat2.getInstance(context)
                            .getActivityList(DynamicIconType.clockContext.getPackageName(), VSUserHandleCompat.createCurrent());
                    if (activityInfos == null || activityInfos.isEmpty()) {
                        return;
                    }
                    for (LauncherActivityInfo info : activityInfos) {
                        IconAnimConfig.getInstance().updateIcon(info);
                    }
                    updateDynamicIcons(activityInfos);
                }
            };
            DynamicIconRenderer renderer = DynamicIconRenderer.getInstance(DynamicIconType.clockContext);
            // The clock refresh is queued unless the renderer is enabled and simple mode is on at
            // the same time. Every other combination posts it on each time broadcast, including
            // every minute tick.
            if (!renderer.isEnabled() || !FenvaTecLauncherEnvironmentManager.getInstance().getSettings().isSimpleMode()) {
                ChangeQueue.getInstance().post(runnable);
            }
            return;
        }

        // The weather actions only set the runnable here. It is posted by the shared check at the
        // end of the method.
        if ("com.vivo.weather.data.change".equals(action)
                || "com.vivo.weather.ACTION_LBSCHANGE".equals(action)) {

            runnable = new Runnable() {
                @Override
                public void run() {
                    // Weather data is reloaded before the activity lookup, so updateIcon below
                    // builds the icon from the new data.
                    DynamicIconDataLoader.getInstance(DynamicIconType.weatherContext, LauncherApplication.getInstance()).reload();

                    final List<LauncherActivityInfo> activityInfos = LauncherAppsCompat2.getInstance(context)
                            .getActivityList(DynamicIconType.weatherContext.getPackageName(), VSUserHandleCompat.createCurrent());
                    if (activityInfos == null || activityInfos.isEmpty()) {
                        Logger.debug(TAG, "activityInfos is null");
                        return;
                    }
                    for (LauncherActivityInfo info : activityInfos) {
                        IconAnimConfig.getInstance().updateIcon(info);
                    }
                    updateDynamicIcons(activityInfos);
                }
            };
        }

        // Stays null for any action not matched above, so nothing is queued.
        if (runnable != null) {
            ChangeQueue.getInstance().post(runnable);
        }
    }

    @Override
    public void start() {
        Logger.debug(TAG, "onActivityStarted");
    }

    @Override
    public void resume() {
        // Only outside simple mode, which matches the only case where updateDynamicIcons defers
        // work by flagging items.
        if (!FenvaTecLauncherEnvironmentManager.getInstance().getSettings().isSimpleMode()) {
            onResumeUpdate();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        Logger.debug(TAG, "onActivityStopped");
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachWindow() {

    }

    @Override
    public void detachWindow() {

    }

    /**
     * Lighter than refreshAllIcons: it refreshes only the visible icons of the current workspace
     * screen and the hotseat, and never touches all-apps.
     */
    public void refreshWorkspaceAndHotseat() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        FenvaTecWorkspace workspace = launcher.getWorkspace();
        if (workspace != null) {
            VSCellLayout current = workspace.getCurrentScreen();
            if (current != null) {
                CellPresenter p = (CellPresenter) current.getPresenter();
                if (p != null) {
                    p.refreshVisibleIcons();
                }
            }
        }

        FenvaTecHotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            VSHotseatCellLayout layout = hotseat.getContent();
            if (layout != null) {
                CellPresenter p = layout.getPresenter();
                if (p != null) {
                    p.refreshVisibleIcons();
                }
            }
        }
    }

    /**
     * Holder-class singleton. The JVM creates the instance when getInstance first touches this
     * class, and class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        static VSDynamicIconUpdateManager instance = new VSDynamicIconUpdateManager();

    }
}
