/*
 * Extends the framework widget host so the launcher can supply its own host views and push extra
 * data to widget providers through host and manager methods looked up by reflection. The
 * constructor resolves those methods once and adds WIDGET_LIST to both white lists. Each later
 * call checks its method field for null and, when the lookup found nothing, only logs. Color
 * updates start in updateWidgetColors, which groups widget ids by provider and passes them to
 * notifyColorChange and notifyWallpaperColor. Those two build a Bundle on the caller's thread and
 * deliver it to each provider on AppExecutors. onCreateView returns the view last given to
 * setHostView, so that call must come before the framework asks for a view.
 */
package app.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.TransactionTooLargeException;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.imageprocess.ImageProcessEngine;

import app.collection.VersionedList;
import app.launcher.base.ResponsibilityChainManager;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import sysutil.SystemServices;
import app.uninstall2.AppExecutors;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import launcher.message.LauncherMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log2.Logger;

import org.json.JSONObject;

public class LauncherWidgetHost extends AppWidgetHost {

    /**
     * Supplies the view that onCreateView hands back. It is set through setHostView and cleared by
     * releaseHostView, so it is null until the first setHostView call.
     */
    public LauncherAppWidgetHostView hostView;
    /**
     * Each of these four fields stays null when its lookup finds nothing. Every use in this class
     * checks for null and then only logs, so a missing platform method turns the call into a no-op
     * instead of an error.
     */
    public Method customerWhiteListMethod = null;
    public Method customerUpgradeWhiteListMethod = null;
    public Method setCustomWidgetListMethod = null;
    public Method notifyAppWidgetUpdateMethod = null;

    public LauncherWidgetHost(int hostId) {
        // Always binds to the application context, whatever creates the host.
        super(LauncherApplication.getInstance().getApplicationContext(), hostId);
        customerWhiteListMethod = LauncherUtilities.reflectVivoAppWidgetHostMethod(
                "onUpdateVivoWidgetCustomerWhiteList", Set.class, boolean.class);
        customerUpgradeWhiteListMethod = LauncherUtilities.reflectVivoAppWidgetHostMethod(
                "onUpdateVivoWidgetCustomerUpgradeWhiteList", Set.class, boolean.class);
        // The same WIDGET_LIST set is added to both white lists here. An ArrayList copy of it is
        // also sent to the widget manager in startListening.
        HashSet<String> widgetWhiteList = LauncherSpecialConstants.WIDGET_LIST;
        // These calls run before setCustomWidgetListMethod and notifyAppWidgetUpdateMethod are
        // assigned. That order is harmless because each update method reads only its own reflected
        // field.
        updateCustomerWhiteList(widgetWhiteList, true);
        updateCustomerUpgradeWhiteList(widgetWhiteList, true);

        setCustomWidgetListMethod = LauncherUtilities.reflectAppWidgetManagerMethod(
                "setCustomWidgetList", List.class);
        notifyAppWidgetUpdateMethod = LauncherUtilities.reflectVivoAppWidgetHostMethod(
                "notifyAppWidgetUpdate", ComponentName.class, int[].class, Bundle.class);
    }

    /**
     * 清除缓存
     */
    public void clearHostViews() {
        clearViews();
    }

    /**
     * Reads the private mHostId field of the framework AppWidgetHost by reflection. It returns -1
     * when the field cannot be found, read or cast, so callers must treat -1 as an unknown id.
     */
    public int getCurrentHostId(){
        int hostId = -1;
        try {
            Class clazz = Class.forName("android.appwidget.AppWidgetHost");
            Field field = clazz.getDeclaredField("mHostId");
            field.setAccessible(true);
            hostId = (int) field.get(this);
        } catch (Exception e) {
            Logger.warnWithThrowable("LauncherAppWidgetHost", "getCurrentHostIdByReflection exception:", e);
            hostId = -1;
        }
        return hostId;
    }

    /**
     * 通知卡片系统主题结果
     */
    public void notifyColorChange(final HashMap<ComponentName, ArrayList<Integer>> widgetIdMap) {

        Logger.debug("LauncherAppWidgetHost", "notifySystemColorChange");
        // All six theme values are read on the calling thread before the task is queued, so every
        // provider in one call receives the same snapshot.
        final int mode = ThemeIconManager.getInstance().getIconColorMode();
        final int backColor = ThemeIconManager.getInstance().getIconBackColor();
        final int foreColor = ThemeIconManager.getInstance().getIconForeColor();
        final int mainColor = ThemeIconManager.getInstance().getIconMainColor();
        final boolean isBackColorBright = ThemeIconManager.getInstance().getIconIsBackColorBright();
        final boolean isMonoStyle = ThemeIconManager.getInstance().getIconIsMonoStyle();
        try {
            JSONObject json = new JSONObject();
            json.put("simpleMode", mode);
            json.put("backColor", backColor);
            json.put("foreColor", foreColor);
            json.put("mainColor", mainColor);
            json.put("isBackColorBright", isBackColorBright);
            json.put("isMonoStyle", isMonoStyle);
            String jsonS = json.toString();
            // One Bundle carrying the JSON string is shared by all providers in the loop below.
            final Bundle bundle = new Bundle();
            bundle.putString("ICON_COLOR_CHANGED", jsonS);
            // The map is read later on an executor thread, so the caller must not change it after
            // this call. updateWidgetColors builds a fresh map for each call.
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<ComponentName, ArrayList<Integer>> entry : widgetIdMap.entrySet()) {
                        ComponentName componentName = entry.getKey();
                        ArrayList<Integer> widgetIDList = entry.getValue();
                        // Unboxes the id list into the int[] that the reflected method expects.
                        // For example, {A=[3, 7], B=[9]} yields two calls: (A, [3, 7]) and (B,
                        // [9]).
                        final int widgetCount = widgetIDList.size();
                        int[] widgetIds = new int[widgetCount];
                        for (int i = 0; i < widgetCount; i++) {
                            widgetIds[i] = widgetIDList.get(i);
                        }
                        updateAppWidgetActive(componentName, widgetIds, bundle);
                    }
                }
            });
        } catch (Exception e) {
            Logger.debugWithThrowable("LauncherAppWidgetHost", "error " + e.getMessage(), e);
        }
    }

    /**
     * 通知壁纸取色结果
     */
    public void notifyWallpaperColor(final HashMap<ComponentName, ArrayList<Integer>> widgetIdMap) {
        Logger.debug("LauncherAppWidgetHost", "notifyWallPaperColor");
        // If getTitleParam returns null, the field reads below throw inside the try. The error is
        // logged and no Bundle is sent.
        final ImageProcessEngine.CalLauncherTitleOutParam param = LauncherWallpaperManager
                .getInstance().getTitleParam();
        try {
            JSONObject json = new JSONObject();
            json.put("text_style", param.titleStyle);
            json.put("gray_value", param.grayValue);
            String jsonS = json.toString();
            final Bundle bundle = new Bundle();
            // Only the title style and gray value are sent, under the wallpaper_color_style key,
            // using the same per-provider loop as notifyColorChange.
            bundle.putString("wallpaper_color_style", jsonS);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<ComponentName, ArrayList<Integer>> entry : widgetIdMap.entrySet()) {
                        ComponentName componentName = entry.getKey();
                        ArrayList<Integer> widgetIDList = entry.getValue();
                        final int widgetCount = widgetIDList.size();
                        int[] widgetIds = new int[widgetCount];
                        for (int i = 0; i < widgetCount; i++) {
                            widgetIds[i] = widgetIDList.get(i);
                        }
                        updateAppWidgetActive(componentName, widgetIds, bundle);
                    }
                }
            });
        } catch (Exception e) {
            Logger.debugWithThrowable("LauncherAppWidgetHost", "wallpaper color error " + e.getMessage(), e);
        }
    }

    /**
     * 通知卡片更新
     */
    public void updateAppWidgetActive(@Nullable  ComponentName name,
                                      int[] appWidgetIds,
                                      @Nullable Bundle bundle) {
        // name and bundle may be null and are passed to the reflected method unchanged.
        if (notifyAppWidgetUpdateMethod != null) {
            try {
                notifyAppWidgetUpdateMethod.invoke(this, name, appWidgetIds, bundle);
            } catch (Exception e) {
                Logger.debugWithThrowable("LauncherAppWidgetHost", "onUpdateAppWidgetActiveUpdate error " +
                        e.getMessage(), e);
            }
        }
        // The logged flag only says whether the method was resolved, not whether the invoke
        // succeeded.
        Logger.debug("LauncherAppWidgetHost", "onUpdateAppWidgetActiveUpdate success "
                + (notifyAppWidgetUpdateMethod != null));
    }

    /**
     * 更新客户升级白名单
     */
    public void updateCustomerUpgradeWhiteList(HashSet<String> list, boolean add) {
        // A null or empty set is skipped without any reflective call, and so is an unresolved
        // method. The add flag is forwarded as given.
        if (customerUpgradeWhiteListMethod != null && list != null && !list.isEmpty()) {
            try {
                customerUpgradeWhiteListMethod.invoke(this, list, add);
            } catch (Exception e) {
                Logger.debugWithThrowable("LauncherAppWidgetHost", "onUpdateCustomerUpgradeWhiteList error " +
                        e.getMessage(), e);
            }
        }
        Logger.debug("LauncherAppWidgetHost", "updateCustomerUpgradeWhiteList success "
                + (customerUpgradeWhiteListMethod != null));
    }

    /**
     * 更新客户白名单
     */
    public void updateCustomerWhiteList(HashSet<String> list, boolean add) {
        // Same guards as the upgrade list: nothing is sent for a null or empty set or an
        // unresolved method.
        if (customerWhiteListMethod != null && list != null && !list.isEmpty()) {
            try {
                customerWhiteListMethod.invoke(this, list, add);
            } catch (Exception e) {
                Logger.debugWithThrowable("LauncherAppWidgetHost", "onUpdateCustomerWhiteList error ", e);
            }
        }
        Logger.debug("LauncherAppWidgetHost", "updateCustomerWhiteList success "
                + (customerWhiteListMethod != null));
    }

    /**
     * 销毁
     */
    public void releaseHostView() {
        Logger.info("LauncherAppWidgetHost", "releaseLauncherAppWidgetHostView");
        // After this call, onCreateView has no view to return until setHostView is called again.
        hostView = null;
    }

    /**
     * 设置卡片布局
     */
    public void setHostView(LauncherAppWidgetHostView hostView) {
        this.hostView = hostView;
    }

    /**
     * 更新卡片颜色
     */
    public void updateWidgetColors(VersionedList<LauncherAppWidgetInfo> widgetList) {
        // Groups widget ids by provider, keeping duplicates and list order. For items (A,1),
        // (B,2), (A,5) the map becomes {A=[1, 5], B=[2]}.
        HashMap<ComponentName, ArrayList<Integer>> widgetIdMap = new HashMap<>();

        for (int i = 0; i < widgetList.size(); i++) {
            LauncherAppWidgetInfo widgetInfo = widgetList.get(i);
            if(widgetInfo.getProvider() != null ){
                ComponentName componentName = widgetInfo.getProvider();
                // Items without a provider, or whose own notify-widget check fails, are left out
                // and receive neither update.
                if(widgetInfo.isVivoNotifyWidget(componentName)){
                    ArrayList<Integer> widgetIDList = new ArrayList<>();
                    if(widgetIdMap.containsKey(componentName)){
                        widgetIDList = widgetIdMap.get(componentName);
                    }
                    widgetIDList.add(widgetInfo.getWidgetId());
                    widgetIdMap.put(componentName,widgetIDList);
                }
            }
        }
        // Both notifications share this one map, and each queues a task even when the map is
        // empty.
        notifyColorChange(widgetIdMap);
        notifyWallpaperColor(widgetIdMap);
    }

    @Override
    public AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // Ignores appWidgetId and appWidget and returns the view stored by setHostView. The caller
        // must therefore set the matching view before the framework creates it.
        return hostView.appWidgetHostView;
    }

    @Override
    public void onProviderChanged(int appWidgetId, AppWidgetProviderInfo appWidget) {
        Logger.debug("LauncherAppWidgetHost", "onProviderChanged: appWidgetId="
                + appWidgetId + ", appWidget=" + appWidget);
        // The framework update runs first. The suggestion refresh is requested only for providers
        // that OblaLinUtils accepts.
        super.onProviderChanged(appWidgetId, appWidget);
        if (OblaLinUtils.isCopilotProvider(appWidget)) {
            SugWidgetRefreshControl.getInstance().requestRefresh();
        }
    }

    @Override
    public void onProvidersChanged() {
        super.onProvidersChanged();
        Logger.debug("LauncherAppWidgetHost", "some app which contain widgets have changed, so reload widget list");
        // Message code 20 to the MENU target is sent only while a Launcher instance exists.
        // Otherwise the change is logged and nothing else happens.
        LauncherMessage msg = new LauncherMessage(20, LauncherMessage.Target.MENU);
        if (Launcher.getInstance() != null) {
            ResponsibilityChainManager.getInstance().sendRequest(msg);
        }
    }

    @Override
    public void startListening() {
        Logger.debug("LauncherAppWidgetHost", "LAWH_startListening");
        try {
            TraceHelper.instance.beginTraceWithResult("LAWH_startListening");
            // If super.startListening throws, endTraceInstance and the custom list push below are
            // both skipped.
            super.startListening();
            TraceHelper.instance.endTraceInstance();
            Logger.debug("LauncherAppWidgetHost", "startListening callback");
            if (setCustomWidgetListMethod != null) {
                try {
                    // Copies the set into an ArrayList because the reflected method was resolved
                    // with a List parameter. Errors here are caught locally and never reach the
                    // outer handler.
                    ArrayList<String> list = new ArrayList<>(
                            LauncherSpecialConstants.WIDGET_LIST);
                    setCustomWidgetListMethod.invoke(SystemServices.getAppWidgetManager(), list);
                } catch (Exception e) {
                    Logger.debugWithThrowable("LauncherAppWidgetHost", "setCustomWidgetList error " +e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Only exceptions whose direct cause is a TransactionTooLargeException or
            // DeadObjectException are swallowed. Any other failure is rethrown wrapped in a
            // RuntimeException.
            if (!(e.getCause() instanceof TransactionTooLargeException) &&
                    !(e.getCause() instanceof DeadObjectException)) {
                throw new RuntimeException(e);
            }
        }
    }

}
