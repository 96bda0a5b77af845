/*
 * Keeps the launcher's activity-backed widget views, the virtual display containers registered for
 * them, and per-widget pause statistics. It turns launcher-side requests (freeze, animation state,
 * activation, picture-in-picture, colour, touch) into WidgetServerManager commands. Three maps are
 * shared state: activityViews keyed by each view's hashCode, containerMap keyed by widget info,
 * and pauseRecords keyed by widget id. Callbacks that identify a widget by id, provider and
 * sometimes activity component find it by scanning containerMap's keys, so only widgets with a
 * registered container can be reached. Several callbacks post work to the Launcher's handler and
 * do nothing when no Launcher or handler exists. init must run before restart broadcasts arrive,
 * and destroy releases everything and unregisters the receiver.
 */
package com.evmerel.launcher2.bubblet;

import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.theme.ThemeUtils;
import app.util3.LauncherSpecialConstants;
import app.uninstall2.AppExecutors;
import app.widget.WidgetInteractionStrategyManager;

import com.android.quickstep.SystemUiProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.event.WidgetColorParams;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;

import sysutil.SystemServices;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements WidgetRestartListener so its own RestartReceiver can forward restart broadcasts into
 * onRestartWidget.
 */
public final class ActivityViewManager implements WidgetRestartListener {
    private static final String TAG = "LauncherVirtualDisplayManager";

    /**
     * Keyed by LauncherActivityView.hashCode(): createLauncherActivityView adds under that key,
     * removeVirtualDisplay removes by it, and requestBindAppWidgetIdIfAllowed treats its
     * containerId argument as the same key.
     */
    public SparseArray<LauncherActivityView> activityViews;
    /**
     * Its keys are the only source for widget lookups by id, provider and activity. get and remove
     * rely on LauncherActivityViewInfo's equals and hashCode.
     */
    public HashMap<LauncherActivityViewInfo, VirtualDisplayContainer> containerMap;
    public DisplayManager displayManager;
    /**
     * A single container kept outside containerMap, so setVirtualDisplay, releaseSharedContainer
     * and destroy handle it separately.
     */
    public VirtualDisplayContainer sharedContainer;
    /**
     * Extra virtual display flag read once by reflection in the constructor. It stays 0 when the
     * platform field is absent.
     */
    public int trustedFlag;
    /**
     * This class never assigns it a non-null value. closeWindow, requestCloseWindowIfAllowed and
     * destroy only close or clear it.
     */
    public WindowActivityView windowView;


    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    public static volatile ActivityViewManager sInstance = null;


    /**
     * Created in the constructor, registered by init and unregistered by destroy.
     */
    public RestartReceiver restartReceiver;
    /**
     * One record per widget id holding the current pause burst. Filled only by the delayed PAUSED
     * runnable, dropped per widget in removeVirtualDisplay and cleared in destroy.
     */
    public HashMap<Integer, PauseRecord> pauseRecords;


    /**
     * Needs LauncherApplication.getInstance() to be ready, because the DisplayManager and the
     * trusted flag are read from the application context at construction time.
     */
    public ActivityViewManager() {
        this.trustedFlag = 0;
        this.activityViews = new SparseArray();
        this.containerMap = new HashMap<>();
        this.pauseRecords = new HashMap<>();
        this.displayManager = (DisplayManager) LauncherApplication.getInstance().getSystemService(DisplayManager.class);
        this.trustedFlag = getTrustedDisplayFlag(this.displayManager);
        this.restartReceiver = new RestartReceiver(this);
    }


    /**
     * Double-checked locking: the synchronized block is entered only while the instance is still
     * null, and the second check stops two racing threads from each building one.
     */
    public static ActivityViewManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityViewManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityViewManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * The context argument is unused. The only setup is registering the restart receiver on the
     * application context.
     */
    public void init(Context context) {
        registerRestartReceiver();
    }

    /**
     * Releases views, then per-widget containers, the window and the shared container, and then
     * tells WidgetServerManager. Each collection is emptied after its release. The singleton
     * itself is kept, so later calls reuse these now-empty fields.
     */
    public void destroy(Context context) {
        for (int i = 0; i < this.activityViews.size(); i++) {
            LauncherActivityView view = this.activityViews.valueAt(i);
            if (view != null) {
                view.release();
            }
        }
        this.activityViews.clear();
        for (Map.Entry<LauncherActivityViewInfo, VirtualDisplayContainer> entry : this.containerMap.entrySet()) {
            VirtualDisplayContainer container = entry.getValue();
            if (container != null) {
                container.release();
            }
        }
        this.containerMap.clear();
        if (this.windowView != null) {
            this.windowView.releaseContainer();
        }
        this.windowView = null;
        if (this.sharedContainer != null) {
            this.sharedContainer.release();
        }
        this.sharedContainer = null;
        WidgetServerManager.getInstance().onDestroy();
        if (this.restartReceiver != null) {
            // unregisterReceiver throws if the receiver was never registered (for example when
            // init was not called), so the failure is only logged and the pause records are still
            // cleared.
            try {
                LauncherApplication.getInstance().unregisterReceiver(this.restartReceiver);
            } catch (Exception e) {
                log2.Logger.errorWithCallers(TAG, e.getMessage());
            }
        }
        this.pauseRecords.clear();
    }

    /**
     * Every event is first forwarded to the container whose info matches widget id, activity and
     * provider. Only PAUSED and SHOW_WIDGET then change the pause statistics, and both of those
     * run later on the Launcher handler.
     */
    public void onWidgetActivityLifeCycleChanged(
            final WidgetLifecycleEvent widgetLifecycleEvent, final ComponentName activity,
            final int widgetId, final ComponentName provider) {
        log2.Logger.debug(TAG, "onWidgetActivityLifeCycleChanged " + widgetLifecycleEvent + "; " + provider + "; " + widgetId);
        // This lookup runs on the caller's thread, unlike the posted runnables below. A widget
        // without a registered container is silently skipped.
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            LauncherActivityViewInfo finalInfo = null;
            Iterator<LauncherActivityViewInfo> it = this.containerMap.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LauncherActivityViewInfo tem = it.next();
                if (tem.getAppWidgetId() == widgetId && tem.getActivityComponent() != null && tem.getActivityComponent().equals(activity) && tem.getProvider() != null && tem.getProvider().equals(provider)) {
                    finalInfo = tem;
                    break;
                }
            }
            if (finalInfo != null && (finalInfo.getInfoViewPresenter() instanceof ActivityViewContainerPresenter)) {
                LauncherActivityViewContainer container = ((ActivityViewContainerPresenter) finalInfo.getInfoViewPresenter()).getContainer();
                if (container != null) {
                    container.setWidgetLifeState(widgetLifecycleEvent);
                }
            }
        }
        switch (widgetLifecycleEvent) {
            case PAUSED:

                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    // The record is updated 100 ms later, and all timings use the clock at run
                    // time, not at the moment the event was reported.
                    Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                        public void run() {
                            PauseRecord record = ActivityViewManager.this.pauseRecords.get(widgetId);
                            // The first pause ever seen for this widget id starts a burst with
                            // count 1, not throttled.
                            if (record == null) {
                                record = new PauseRecord();
                                record.widgetId = widgetId;
                                record.activityComponent = activity;
                                record.providerComponent = provider;
                                record.lastPauseTime = System.currentTimeMillis();
                                record.pauseCount = 1;
                                record.throttled = false;
                                record.throttledUntil = 0L;
                                ActivityViewManager.this.pauseRecords.put(widgetId, record);
                            } else if (record.matches(widgetId, activity, provider)) {
                                long currentTimeMillis = System.currentTimeMillis();
                                // While throttled, pauses within 10 s of the throttle moment are
                                // dropped without being counted. After that throttledUntil becomes
                                // 0 but throttled stays true, so the 10 s check passes on every
                                // later pause.
                                if (record.throttled) {
                                    if (currentTimeMillis - record.throttledUntil < 10000L) {
                                        return;
                                    }
                                    record.throttledUntil = 0L;
                                }
                                // Five pauses in quick succession put the widget into the throttled state
                                if (currentTimeMillis - record.lastPauseTime < 1000L) {
                                    // lastPauseTime is not moved when counting, so the 1 s window
                                    // runs from the burst's first pause. Trace: pauses at 0, 200,
                                    // 400, 600 and 800 ms give count 5; one at 900 ms finds count
                                    // >= 5 and throttles.
                                    if (record.pauseCount >= 5) {
                                        // Zeroing lastPauseTime makes the first pause after the
                                        // cool-down fall into the else branch below and start a
                                        // fresh burst of 1.
                                        record.lastPauseTime = 0L;
                                        record.pauseCount = 0;
                                        record.throttled = true;
                                        record.throttledUntil = currentTimeMillis;
                                        LauncherActivityViewInfo infoToThrottle = null;
                                        // The info is searched again because containerMap may have
                                        // changed since the event arrived.
                                        for (LauncherActivityViewInfo tem : ActivityViewManager.this.containerMap.keySet()) {
                                            if (tem.getAppWidgetId() == widgetId && tem.getActivityComponent() != null && tem.getActivityComponent().equals(activity) && tem.getProvider() != null && tem.getProvider().equals(provider)) {
                                                infoToThrottle = tem;
                                                break;
                                            }
                                        }
                                        if (infoToThrottle != null && (infoToThrottle.getInfoViewPresenter() instanceof ActivityViewContainerPresenter)) {
                                            LauncherActivityViewContainer container2 = ((ActivityViewContainerPresenter) infoToThrottle.getInfoViewPresenter()).getContainer();
                                            if (container2 != null) {
                                                container2.onWidgetPauseThrottled();
                                            }
                                        }
                                    } else {
                                        record.pauseCount++;
                                    }
                                } else {
                                    // A pause 1 s or more after the burst began starts a new burst
                                    // instead of counting toward the throttle.
                                    record.lastPauseTime = System.currentTimeMillis();
                                    record.pauseCount = 1;
                                }
                            } else {
                                // The record exists for this id but belongs to another activity or
                                // provider. It is taken over for the new pairing and marked
                                // unthrottled, while throttledUntil keeps its old value.
                                record.widgetId = widgetId;
                                record.activityComponent = activity;
                                record.providerComponent = provider;
                                record.lastPauseTime = System.currentTimeMillis();
                                record.pauseCount = 1;
                                record.throttled = false;
                            }
                        }
                    }, 100L);
                    break;
                }
                break;
            // Showing the widget empties the current burst so earlier pauses do not count toward
            // throttling. It leaves an active throttle in place.
            case SHOW_WIDGET:
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        public void run() {
                            PauseRecord record = ActivityViewManager.this.pauseRecords.get(widgetId);
                            if (record != null && record.matches(widgetId, activity, provider)) {
                                record.lastPauseTime = 0L;
                                record.pauseCount = 0;
                            }
                        }
                    });
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listens only for the custom action restart_activity_action, registered on the application
     * context with flags value 2.
     */
    public void registerRestartReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("restart_activity_action");
        LauncherApplication.getInstance().registerReceiver(this.restartReceiver, intentFilter, 2);
    }

    /**
     * Reads the int array extra appWidgetIds and calls the listener once per id. The
     * widget_provider extra is read only for the log line.
     */
    public static class RestartReceiver extends BroadcastReceiver {
        public final WidgetRestartListener listener;

        public RestartReceiver(WidgetRestartListener listener) {
            this.listener = listener;
        }

        /**
         * Intents with another action, no extras or no id array are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            if ("restart_activity_action".equals(intent.getAction()) && this.listener != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int[] appWidgetIds = bundle.getIntArray("appWidgetIds");
                    ComponentName requestProvider = (ComponentName) bundle.getParcelable("widget_provider");

                    log2.Logger.debug(TAG, "onReceive: appWidgetIds length:" + (appWidgetIds != null ? Integer.valueOf(appWidgetIds.length) : "length 0") + ",requestProvider:" + requestProvider);

                    if (appWidgetIds != null) {
                        for (int widgetId : appWidgetIds) {
                            this.listener.onRestartWidget(widgetId);

                            log2.Logger.debug(TAG, "RestartBroadcastReceiver:onReceive: widgetId:" + widgetId);
                        }
                    }
                }
            }
        }
    }


    /**
     * Burst state for one widget id. matches is used to tell whether a stored record still belongs
     * to the same activity and provider pairing.
     */
    public static class PauseRecord {
        public int widgetId;
        public ComponentName activityComponent;
        public ComponentName providerComponent;
        public long lastPauseTime;
        public int pauseCount;
        public boolean throttled;
        public long throttledUntil;

        public PauseRecord() {
            this.lastPauseTime = 0L;
            this.pauseCount = 0;
            this.throttled = false;
            this.throttledUntil = 0L;
        }

        /**
         * A record whose stored components are null never matches, even when the arguments are
         * null too.
         */
        public boolean matches(int widgetId, ComponentName activity, ComponentName provider) {
            return this.widgetId == widgetId && this.providerComponent != null && this.providerComponent.equals(provider) && this.activityComponent != null && this.activityComponent.equals(activity);
        }
    }

    /**
     * Lifecycle of a widget's hosted activity as reported to the launcher. Each value is passed to
     * the container, but only PAUSED and SHOW_WIDGET change pause records.
     */
    public enum WidgetLifecycleEvent {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED,
        NEW_INTENT,
        SHOW_WIDGET
    }

    @Override
    public void onRestartWidget(int widgetId) {
        if (this.activityViews == null) {
            return;
        }
        int size = this.activityViews.size();
        for (int i = 0; i < size; i++) {
            int key = this.activityViews.keyAt(i);
            LauncherActivityView view = this.activityViews.get(key);
            if (view != null && !view.isTaskRunning()) {
                view.restartOpen();
                log2.Logger.debug(TAG, "onRestartWidget:restartOpen");
                return;
            }
        }
    }

    /**
     * Binds the info and then registers the given view under its hashCode, the key that
     * containerId refers to in requestBindAppWidgetIdIfAllowed. The same view object is returned.
     */
    public LauncherActivityView createLauncherActivityView(LauncherActivityView view, LauncherActivityViewInfo info) {
        log2.Logger.debug(TAG, "createLauncherActivityView: " + view.hashCode());
        view.bindInfo(info);
        if (log2.Logger.isLoggable) {
            log2.Logger.debug(TAG, "createLauncherActivityView success:" + info);
        }
        this.activityViews.append(view.hashCode(), view);
        return view;
    }

    /**
     * Applies the same display state to every registered container and to the shared container.
     */
    public void setVirtualDisplay(boolean z) {
        log2.Logger.debug(TAG, "setVirtualDisplay " + z);
        for (Map.Entry<LauncherActivityViewInfo, VirtualDisplayContainer> entry : this.containerMap.entrySet()) {
            VirtualDisplayContainer containerView = entry.getValue();
            if (containerView != null) {
                containerView.setDisplayState(z);
            }
        }
        if (this.sharedContainer != null) {
            this.sharedContainer.setDisplayState(z);
        }
    }

    /**
     * The argument is unused, and windowView is not cleared here. requestCloseWindowIfAllowed
     * clears it after calling this.
     */
    public final void closeWindow(boolean z) {
        if (this.windowView != null) {
            this.windowView.close();
        }
    }

    /**
     * Undoes registration in three places: the container from containerMap, the view found through
     * the info's presenter from activityViews, and the pause record. That way a later widget with
     * the same id starts with fresh pause counts. A null info only tries the map removal.
     */
    public void removeVirtualDisplay(LauncherActivityViewInfo info) {
        VirtualDisplayContainer container = this.containerMap.remove(info);
        if (container != null) {
            container.release();
        }
        LauncherActivityView activityView = null;
        if (info != null && (info.getInfoViewPresenter() instanceof ActivityViewContainerPresenter)) {
            LauncherActivityViewContainer temContainer = ((ActivityViewContainerPresenter) info.getInfoViewPresenter()).getContainer();
            if (temContainer != null) {
                activityView = temContainer.getLauncherActivityView();
            }
        }
        if (activityView != null) {
            this.activityViews.remove(activityView.hashCode());
        }
        if (info != null) {
            this.pauseRecords.remove(info.getAppWidgetId());
        }
        log2.Logger.debug(TAG, "removeVirtualDisplay success " + (container != null));
    }

    public VirtualDisplayContainer getContainer(LauncherActivityViewInfo info) {
        return this.containerMap.get(info);
    }

    public int getTrustedFlag() {
        return this.trustedFlag;
    }

    /**
     * Sends command type 31 with the frozen flag to the widget's activity component. Infos without
     * an activity component are skipped.
     */
    public void setWidgetFrozen(LauncherActivityViewInfo info, boolean z) {
        if (info == null || info.getActivityComponent() == null) {
            return;
        }
        WidgetServerManager.WidgetCommand command = new WidgetServerManager.WidgetCommand();
        command.componentWidgets = new HashMap<>();
        command.commandType = 31;
        command.extras = new Bundle();
        command.extras.putBoolean("frozen", z);
        int widgetId = info.getAppWidgetId();
        ComponentName component = info.getActivityComponent();
        // componentWidgets was just created, so this lookup is always null and the list ends up
        // holding only this widget's id. The same pattern recurs in the other command builders.
        ArrayList<Integer> widgetList = command.componentWidgets.get(component);
        if (widgetList == null) {
            widgetList = new ArrayList<>();
        }
        widgetList.add(Integer.valueOf(widgetId));
        command.componentWidgets.put(component, widgetList);
        WidgetServerManager.getInstance().pushWidgetCommand(command);
    }

    public void registerContainer(LauncherActivityViewInfo info, VirtualDisplayContainer container) {
        this.containerMap.put(info, container);
    }

    public DisplayManager getDisplayManager() {
        return this.displayManager;
    }

    public VirtualDisplayContainer getSharedContainer() {
        return this.sharedContainer;
    }

    /**
     * Same single-widget command shape as setWidgetFrozen, with type 33 and the animation status
     * under keyLauncherAnimStatus.
     */
    public void setLauncherAnimStatus(LauncherActivityViewInfo info, int animStatus) {
        if (info == null || info.getActivityComponent() == null) {
            return;
        }
        WidgetServerManager.WidgetCommand command = new WidgetServerManager.WidgetCommand();
        command.commandType = 33;
        command.componentWidgets = new HashMap<>();
        command.extras = new Bundle();
        command.extras.putInt("keyLauncherAnimStatus", animStatus);
        int widgetId = info.getAppWidgetId();
        ComponentName component = info.getActivityComponent();
        ArrayList<Integer> widgetList = command.componentWidgets.get(component);
        if (widgetList == null) {
            widgetList = new ArrayList<>();
        }
        widgetList.add(Integer.valueOf(widgetId));
        command.componentWidgets.put(component, widgetList);
        WidgetServerManager.getInstance().pushWidgetCommand(command);
    }

    /**
     * Releases and forgets the shared container so a later setSharedContainer can install a new
     * one.
     */
    public void releaseSharedContainer() {
        if (this.sharedContainer != null) {
            this.sharedContainer.release();
        }
        this.sharedContainer = null;
    }

    public void setSharedContainer(VirtualDisplayContainer sharedContainer) {
        this.sharedContainer = sharedContainer;
    }

    /**
     * Releases and unregisters every view but leaves containerMap and its containers untouched.
     */
    public void releaseActivityViews() {
        for (int i = 0; i < this.activityViews.size(); i++) {
            LauncherActivityView view = this.activityViews.valueAt(i);
            if (view != null) {
                view.release();
            }
        }
        this.activityViews.clear();
    }

    /**
     * Delegates to WidgetServerManager. The middle argument is passed through unchanged.
     */
    public List<String> getDeepShortcutData(ComponentName componentName, int i, ComponentName componentName2) {
        log2.Logger.debug(TAG, "getDeepShortcutData activity " + componentName + "; " + i + ";provider " + componentName2);
        return WidgetServerManager.getInstance().getDeepShortcutData(componentName, i, componentName2);
    }

    /**
     * Only the widget_update_title entry of the bundle is used. A missing key passes a null title
     * to the container.
     */
    public final void updateWidgetExtraData(LauncherActivityViewInfo info, Bundle bundle) {
        if (info != null && bundle != null && (info.getInfoViewPresenter() instanceof ActivityViewContainerPresenter)) {
            LauncherActivityViewContainer container = ((ActivityViewContainerPresenter) info.getInfoViewPresenter()).getContainer();
            if (container != null) {
                String title = bundle.getString("widget_update_title");
                log2.Logger.debug(TAG, "updateWidgetExtraData update tile " + title);
                container.setTitle(title);
            }
        }
    }

    /**
     * Unlike the window requests, the match here uses widget id and provider only, ignoring the
     * activity component. The first matching key wins.
     */
    public void setWidgetExtraData(final int widgetId, final ComponentName provider, final Bundle extras) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            public void run() {
                log2.Logger.debug(ActivityViewManager.TAG, "setWidgetExtraData");
                LauncherActivityViewInfo finalInfo = null;
                Iterator<LauncherActivityViewInfo> iterator = ActivityViewManager.this.containerMap.keySet().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    LauncherActivityViewInfo info = iterator.next();
                    if (info.getAppWidgetId() == widgetId && info.getProvider() != null && info.getProvider().equals(provider)) {
                        finalInfo = info;
                        break;
                    }
                }
                if (finalInfo != null) {
                    ActivityViewManager.this.updateWidgetExtraData(finalInfo, extras);
                } else {
                    log2.Logger.debug(ActivityViewManager.TAG, "setWidgetExtraData error, finalInfo " + finalInfo);
                }
            }
        });
    }

    /**
     * Returns true only when a WindowExpander was built and opened. That needs a container
     * presenter whose container has both a parent and a view. The options start from the parent's
     * view attributes and gain the widget rectangle, the icon radius setting and the caller's
     * extras under customerExtra.
     */
    public final boolean startWidgetActivity(LauncherActivityViewInfo info, Bundle extraBundle) {
        if (Launcher.getInstance() == null || info == null) {
            return false;
        }
        Launcher launcher = Launcher.getInstance();
        boolean result = false;
        if (info.getInfoViewPresenter() instanceof ActivityViewContainerPresenter) {
            LauncherActivityViewContainer container = ((ActivityViewContainerPresenter) info.getInfoViewPresenter()).getContainer();
            if (container != null && container.getLauncherActivityViewParent() != null && container.getLauncherActivityView() != null) {
                LauncherActivityViewParent activityViewParent = container.getLauncherActivityViewParent();
                Rect rect = container.getWidgetLocation();
                int iconStyle = ThemeUtils.getIconRadiusSetting();
                Bundle bundle = activityViewParent.getViewAttribute();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                if (rect != null) {
                    bundle.putParcelable("locationArea", rect);
                }
                bundle.putInt("icon_size_style", iconStyle);
                if (extraBundle != null) {
                    bundle.putBundle("customerExtra", extraBundle);
                }

                WindowExpander windowExpander = new WindowExpander.Builder(launcher, info).setOptions(bundle).build();
                windowExpander.open();
                result = true;
            }
        } else {

            log2.Logger.debug(TAG, "info.getInfoVewPresenter is null, so return");
        }
        return result;
    }

    /**
     * Runs on AppExecutors, off the caller's thread. It opens the provider's configure activity
     * only when one is declared, the provider is not an exhibition widget, the id is not -1 and
     * the environment is not loading.
     */
    public void configureWidgetAsync(final LauncherActivityViewInfo info) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    int widgetId = info.getAppWidgetId();
                    AppWidgetProviderInfo providerInfo = info.getProviderInfo();
                    if (providerInfo != null) {
                        ComponentName provider = providerInfo.provider;
                        if (providerInfo.configure != null && !LauncherSpecialConstants.isExhibitionWidget(provider) && widgetId != -1
                                && !LauncherEnvironmentManager.getInstance().isLoading()) {

                            LauncherAppWidgetManager.startConfigureActivitySafely(providerInfo, widgetId);
                        }
                    }
                }
            }
        });
    }

    /**
     * False with no Launcher, with a null provider, or when a special item already uses this
     * provider. For example, if a special item has provider P, adding another P is refused while
     * any other provider is allowed.
     */
    public boolean isAllowedAddWidget(ComponentName provider) {
        Launcher launcher = Launcher.getInstance();
        boolean allowed = false;
        if (launcher != null && provider != null) {
            allowed = true;
            VersionedList<LauncherActivityViewInfo> specialList = LauncherModel.getInstance(Launcher.getInstance()).getSpecialItems();
            if (specialList != null && specialList.size() > 0) {
                for (int i = 0; i < specialList.size(); i++) {
                    LauncherActivityViewInfo info = specialList.get(i);
                    if (info != null && info.getProvider() != null && info.getProvider().equals(provider)) {
                        allowed = false;
                        break;
                    }
                }
            }
        }
        if (!allowed) {
            log2.Logger.debug(TAG, "isAllowedAddWidgetToWorkspaceOrFolder " + allowed + " for " + provider);
        }
        return allowed;
    }

    /**
     * When bubbles are supported, deactivating first sends an unfreeze command (type 31) and
     * activating registers the item with BubbleConfig. Command type 1 then goes through
     * sendWidgetCommand rather than pushWidgetCommand.
     */
    public void setAnimWidgetActive(LauncherActivityViewInfo info, boolean active, int motion, int direction) {
        if (info == null || info.getActivityComponent() == null) {
            return;
        }
        if (BubbleConfig.getInstance().isSupported()) {
            if (!active) {
                setWidgetFrozen(info, false);
            } else {
                BubbleConfig.getInstance().onItemAdded(info);
            }
        }
        WidgetServerManager.WidgetCommand command = new WidgetServerManager.WidgetCommand();
        command.componentWidgets = new HashMap<>();
        command.commandType = 1;
        command.extras = new Bundle();
        if (active) {
            // Sync data is written into extras before active, motion and direction, so those three
            // keys overwrite any entries with the same names.
            WidgetInteractionStrategyManager.getInstance(LauncherApplication.getInstance()).markSyncData(info.getActivityComponent().getPackageName(), "caller2", command.extras);
        }
        command.extras.putBoolean("active", active);
        command.extras.putInt("motion", motion);
        command.extras.putInt("direction", direction);
        int widgetId = info.getAppWidgetId();
        ComponentName component = info.getActivityComponent();
        ArrayList<Integer> widgetList = command.componentWidgets.get(component);
        if (widgetList == null) {
            widgetList = new ArrayList<>();
        }
        widgetList.add(Integer.valueOf(widgetId));
        command.componentWidgets.put(component, widgetList);
        WidgetServerManager.getInstance().sendWidgetCommand(command);
        log2.Logger.debug(TAG, "setAnimWidgetActive " + component + "; " + widgetId);
    }

    /**
     * Handles two command types on the Launcher handler: 32 enters picture-in-picture and 34
     * expands it. Any other type is only logged. Both find the widget by id and provider, tell
     * SystemUiProxy, then push the same command type to the widget's activity component.
     */
    public void onCommandToLauncher(final int commandType, final int widgetId, final ComponentName provider, final Bundle bundle) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {

            Launcher.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    LauncherActivityViewInfo finalInfo = null;
                    log2.Logger.debug(TAG, "onCommandToLauncher " + commandType + "; " + widgetId + "; " + provider + "; " + bundle);
                    int i = commandType;
                    if (i == 32) {
                        Iterator<LauncherActivityViewInfo> it = ActivityViewManager.this.containerMap.keySet().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            LauncherActivityViewInfo tem = it.next();
                            if (tem.getAppWidgetId() == widgetId && tem.getProvider() != null && tem.getProvider().equals(provider)) {
                                finalInfo = tem;
                                break;
                            }
                        }
                        if (finalInfo != null) {
                            SystemUiProxy.INSTANCE.get(Launcher.getInstance()).notifySwipeToHomeFinished();
                            WidgetServerManager.WidgetCommand command = new WidgetServerManager.WidgetCommand();
                            command.componentWidgets = new HashMap<>();
                            command.commandType = 32;
                            command.extras = new Bundle();
                            command.extras.putBoolean("pip", true);
                            Bundle bundle2 = bundle;
                            if (bundle2 != null) {
                                // The caller's bundle is copied after the pip flag, so a pip entry
                                // in it overrides the true set above.
                                command.extras.putAll(bundle2);
                            }
                            ComponentName component = finalInfo.getActivityComponent();
                            ArrayList<Integer> widgetList = command.componentWidgets.get(component);
                            if (widgetList == null) {
                                widgetList = new ArrayList<>();
                            }
                            widgetList.add(Integer.valueOf(widgetId));
                            command.componentWidgets.put(finalInfo.getActivityComponent(), widgetList);
                            WidgetServerManager.getInstance().pushWidgetCommand(command);
                            log2.Logger.debug(ActivityViewManager.TAG, "enter pip  " + command);
                            return;
                        }
                        log2.Logger.debug(ActivityViewManager.TAG, "onCommand pip error, finalInfo " + provider + "; " + widgetId);
                        return;
                    }
                    if (commandType == 34) {
                        Iterator<LauncherActivityViewInfo> it2 = ActivityViewManager.this.containerMap.keySet().iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            LauncherActivityViewInfo tem2 = it2.next();
                            if (tem2.getAppWidgetId() == widgetId && tem2.getProvider() != null && tem2.getProvider().equals(provider)) {
                                finalInfo = tem2;
                                break;
                            }
                        }
                        if (finalInfo != null) {
                            // The caller's bundle goes to SystemUiProxy unchanged, before its
                            // entries are copied into the widget command.
                            SystemUiProxy.INSTANCE.get(Launcher.getInstance()).handlePipCommand(1, bundle);
                            WidgetServerManager.WidgetCommand command2 = new WidgetServerManager.WidgetCommand();
                            command2.componentWidgets = new HashMap<>();
                            command2.commandType = 34;
                            command2.extras = new Bundle();
                            command2.extras.putBoolean("expand_pip", true);
                            Bundle bundle22 = bundle;
                            if (bundle22 != null) {
                                command2.extras.putAll(bundle22);
                            }
                            ComponentName component2 = finalInfo.getActivityComponent();
                            ArrayList<Integer> widgetList2 = command2.componentWidgets.get(component2);
                            if (widgetList2 == null) {
                                widgetList2 = new ArrayList<>();
                            }
                            widgetList2.add(Integer.valueOf(widgetId));
                            command2.componentWidgets.put(finalInfo.getActivityComponent(), widgetList2);
                            WidgetServerManager.getInstance().pushWidgetCommand(command2);
                            log2.Logger.debug(ActivityViewManager.TAG, "enter expand pip  " + command2);
                            return;
                        }
                        log2.Logger.debug(ActivityViewManager.TAG, "onCommand  expand pip error, finalInfo " + provider + "; " + widgetId);
                    }
                }
            });
        }
    }

    /**
     * Reads the public constant VIRTUAL_DISPLAY_FLAG_TRUSTED by reflection. It returns 0, meaning
     * no extra flag bit, when the field is absent or not accessible.
     */
    public final int getTrustedDisplayFlag(DisplayManager displayManager) {
        int flagTrusted = 0;
        if (displayManager != null) {
            try {
                Field virtualDisplayFlagTrusted = displayManager.getClass().getField("VIRTUAL_DISPLAY_FLAG_TRUSTED");
                flagTrusted = (Integer) virtualDisplayFlagTrusted.get(displayManager);

                log2.Logger.debug(TAG, "flagTrusted " + flagTrusted);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                log2.Logger.debugWithThrowable(TAG, e.getMessage(), e);
            }
        }
        return flagTrusted;
    }

    /**
     * Requires widget id, activity and provider all to match a registered info before
     * startWidgetActivity runs on the Launcher handler. The outcome is only logged.
     */
    public void requestShowWindowIfAllowed(final ComponentName activity, final int widgetId, final ComponentName provider, final Bundle extras) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            public void run() {
                log2.Logger.debug(ActivityViewManager.TAG, "requestShowWindowIfAllowed " + widgetId + "; " + String.valueOf(provider) + "; " + String.valueOf(activity));
                LauncherActivityViewInfo finalInfo = null;
                Set<LauncherActivityViewInfo> infos = ActivityViewManager.this.containerMap.keySet();
                Iterator<LauncherActivityViewInfo> iterator = infos.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    LauncherActivityViewInfo info = iterator.next();
                    if (info.getAppWidgetId() == widgetId && info.getActivityComponent() != null && info.getActivityComponent().equals(activity) && info.getProvider() != null && info.getProvider().equals(provider)) {
                        finalInfo = info;
                        break;
                    }
                }
                if (finalInfo != null) {
                    boolean result = ActivityViewManager.this.startWidgetActivity(finalInfo, extras);
                    log2.Logger.debug(ActivityViewManager.TAG, "requestShowWindowIfAllowed result " + result);
                } else {
                    log2.Logger.debug(ActivityViewManager.TAG, "requestShowWindowIfAllowed error, finalInfo " + finalInfo);
                }
            }
        });
    }

    /**
     * The arguments are not used. The posted runnable closes whatever window is held and then
     * drops the reference.
     */
    public void requestCloseWindowIfAllowed(ComponentName activity, int widgetId, ComponentName provider, Bundle extras) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            public void run() {
                log2.Logger.debug(ActivityViewManager.TAG, "requestCloseWindowIfAllowed");
                ActivityViewManager.this.closeWindow(false);
                ActivityViewManager.this.windowView = null;
            }
        });
    }

    /**
     * containerId is the activityViews key, the view's hashCode. The id is applied to the view
     * only when the platform bind succeeds. The configure and colour steps below run whenever the
     * view has an info, even after a failed bind.
     */
    public boolean requestBindAppWidgetIdIfAllowed(int containerId, ComponentName component, int appWidgetId, ComponentName provider) {
        boolean result = false;
        if (provider != null) {
            result = SystemServices.getAppWidgetManager().bindAppWidgetIdIfAllowed(appWidgetId, provider);
        }
        LauncherActivityView bindView = this.activityViews.get(containerId);
        if (bindView != null && result) {
            bindView.updateWidgetId(appWidgetId);
        }

        if (bindView != null && bindView.getInfo() != null) {
            LauncherActivityViewInfo phoneCameraInfo = (LauncherActivityViewInfo) bindView.getInfo();
            configureWidgetAsync((LauncherActivityViewInfo) bindView.getInfo());
            // The colour is sent only when the info's attribute holds a non-empty colour string.
            // It is sent as a one-entry map from the info's widget id to that colour.
            if (TextUtils.isEmpty(phoneCameraInfo.getAttribute().getAppWidgetColor())) {

                log2.Logger.error(TAG, "requestBindAppWidgetIdIfAllowed getAppWidgetColor == null");
            } else {
                HashMap<Integer, String> widgetColorMap = new HashMap<>();
                widgetColorMap.put(Integer.valueOf(phoneCameraInfo.getAppWidgetId()), phoneCameraInfo.getAttribute().getAppWidgetColor());
                updateWidgetColor(phoneCameraInfo, widgetColorMap, null);
            }
        }
        log2.Logger.debug(TAG, "requestBindAppWidgetIdIfAllowed " + containerId + "; " + component + "; " + appWidgetId + "; " + provider + "; " + result);
        return result;
    }

    /**
     * Wraps the id-to-colour map and the optional bundle into WidgetColorParams and sends them
     * keyed by the info's provider. A null info or map sends nothing.
     */
    public void updateWidgetColor(LauncherActivityViewInfo info, HashMap<Integer, String> widgetColor, Bundle bundle) {
        if (info == null || widgetColor == null) {
            return;
        }
        log2.Logger.debug(TAG, "onWidgetColorChange info =" + info + "widgetColor =" + widgetColor);
        WidgetColorParams colorParams = new WidgetColorParams(widgetColor, bundle);
        WidgetServerManager.getInstance().onWidgetColorChange(info.getProvider(), colorParams);
    }

    /**
     * Hands the event to WidgetServerManager's touch queue for the given provider and widget id.
     */
    public void pushMotionEvent(ComponentName provider, MotionEvent e, int widgetId) {
        log2.Logger.debug(TAG, "pushMotionEvent " + e);
        WidgetServerManager.getInstance().enqueueTouchEvent(provider, widgetId, e);
    }
}
