/*
 * Process-wide singleton holding data for the suggestion widgets: screen infos, per-widget
 * AieResponseState, service infos, shortcuts, an icon list, and icons waiting for a badge refresh.
 * Widget views and presenters are looked up through LauncherModel caches, not stored here. The
 * lazy getters create their collection under the instance lock; clear() empties the collections
 * and nulls the fields so the next getter builds new ones. startListening starts the widget host
 * listening and then refreshes the pending icons.
 */
package app.copilot;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.vivo.assistant.vcorewdsdk.entity.ScreenInfo;
import com.vivo.assistant.vcorewdsdk.entity.ServiceInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.workspace.AppWidgetPresenter;
import log2.Logger;

public class SuggestWidgetsModel {
    /**
     * volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    public static volatile SuggestWidgetsModel instance;

    public volatile ConcurrentHashMap<Integer, ScreenInfo> screenInfos = null;

    public volatile ConcurrentHashMap<Integer, AieResponseState> widgetStates = null;

    public volatile ConcurrentHashMap<String, ServiceInfo> serviceInfos = null;

    public volatile VersionedList<ItemInfo2> shortcuts = null;
    public volatile CopyOnWriteArrayList<ItemInfo2> iconList = null;
    public volatile ArrayList<ItemInfo2> pendingIcons = new ArrayList<>();

    public static SuggestWidgetsModel getInstance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // keeps two threads from each creating one.
        if (instance == null) {
            synchronized (SuggestWidgetsModel.class) {
                if (instance == null) {
                    instance = new SuggestWidgetsModel();
                }
            }
        }
        return instance;
    }

    public void addPendingIcon(ItemInfo2 icon) {
        pendingIcons.add(icon);
    }

    public LauncherAppWidgetView getPrimaryWidgetView() {
        VersionedList<LauncherAppWidgetInfo> workspaceCache = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getWidgetItemCache();
        // Null when the workspace widget cache is missing or empty.
        if (workspaceCache == null || workspaceCache.size() <= 0) {
            return null;
        }

        // Only the first cached widget is consulted; null if it or its host view is missing.
        LauncherAppWidgetInfo widgetInfo = workspaceCache.get(0);
        if (widgetInfo == null) {
            return null;
        }

        LauncherAppWidgetHostView hostView = widgetInfo.getHostView();
        if (hostView != null) {
            return hostView.getLauncherAppWidgetView();
        }

        return null;
    }

    /**
     * Same lookup as getPrimaryWidgetView, but over the hotseat widgets.
     */
    public LauncherAppWidgetView getSecondaryWidgetView() {
        VersionedList<LauncherAppWidgetInfo> cache = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getHotseatWidgets();
        if (cache == null || cache.size() <= 0) {
            return null;
        }
        LauncherAppWidgetInfo widgetInfo = cache.get(0);
        if (widgetInfo == null) {
            return null;
        }
        LauncherAppWidgetHostView hostView = widgetInfo.getHostView();
        if (hostView != null) {
            return hostView.getLauncherAppWidgetView();
        }
        return null;
    }

    public LauncherAppWidgetInfo findWidgetById(int wId) {
        VersionedList<LauncherAppWidgetInfo> queuedWidgets = LauncherModel
                .getInstance(LauncherApplication.getInstance())
                .getQueuedWidgets();
        // Linear scan of the queued widgets; null entries are skipped, the first id match wins,
        // and null means no match.
        for (int i = 0; i < queuedWidgets.size(); i++) {
            LauncherAppWidgetInfo widgetInfo = queuedWidgets.get(i);
            if (widgetInfo == null) {
                continue;
            }
            if (wId == widgetInfo.getWidgetId()) {
                return widgetInfo;
            }
        }
        return null;
    }

    /**
     * Created on first use; after clear() nulls the field the next call returns a new empty list.
     */
    public synchronized VersionedList<ItemInfo2> getShortcuts() {
        if (shortcuts == null) {
            shortcuts = new VersionedList<>();
        }
        return shortcuts;
    }

    /**
     * Same lazy creation as getShortcuts, under the same lock.
     */
    public synchronized CopyOnWriteArrayList<ItemInfo2> getIconList() {
        if (iconList == null) {
            iconList = new CopyOnWriteArrayList<>();
        }
        return iconList;
    }

    /**
     * Null when the widget is not queued or has no presenter.
     */
    public LauncherAppWidgetHostView getWidgetHostViewById(int wId) {
        AppWidgetPresenter widgetController = getWidgetController(wId);
        if (widgetController != null) {
            return widgetController.getHostView();
        }
        return null;
    }

    /**
     * Lazily created like getShortcuts; screenInfos and serviceInfos have no such getter and stay
     * null until their setters run.
     */
    public synchronized ConcurrentHashMap<Integer, AieResponseState> getWidgetStates() {
        if (widgetStates == null) {
            widgetStates = new ConcurrentHashMap<>();
        }

        return widgetStates;
    }

    public AppWidgetPresenter getWidgetController(int wId) {
        LauncherAppWidgetInfo widgetInfo = findWidgetById(wId);
        if (widgetInfo != null) {
            // The cast expects an AppWidgetPresenter; any other presenter type throws
            // ClassCastException.
            return (AppWidgetPresenter) widgetInfo.getPresenter();
        }
        return null;
    }

    /**
     * For each pending suggestion icon, finds the app item with the same component and user, gives
     * the icon that item's attributes and notification count, then empties the pending list.
     */
    public void refreshPendingIcons() {
        ArrayList<ItemInfo2> itemInfoList = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getAllAppItemList();
        // Iterates a snapshot, so the live list can change during the loop without
        // ConcurrentModificationException.
        for (ItemInfo2 icon : new ArrayList<>(pendingIcons)) {
            // Null icons and icons whose view is not a SuggestIcon are skipped.
            if (icon == null || !(icon.getItemIcon() instanceof SuggestIcon)) {
                continue;
            }
            ItemInfo2 info = null;
            for (ItemInfo2 itemInfo : itemInfoList) {
                // A match needs a non-null component equal to the icon's and an equal user handle;
                // the first match in the list wins.
                if (itemInfo.getComponentName() != null
                        && itemInfo.getComponentName().equals(icon.getComponentName())
                        && itemInfo.getUserHandle().equals(icon.getUserHandle())) {
                    info = itemInfo;
                    break;
                }
            }
            if (info == null) {
                continue;
            }
            int notificationNum = info.getAttribute().getNotificationNum();
            ItemIcon itemIcon = icon.getItemIcon();
            Logger.debug("SugWidgetsModel", "refreshNotificationBadge: title= " + icon.getTitle());
            // The icon's attributes are replaced with a clone of the matched item's, then its
            // inset is set from the badge count read above.
            icon.updateAttributeInModel(LauncherApplication.getInstance(), info.getAttribute().clone());
            ((SuggestIcon) itemIcon).setIconInset(notificationNum, true);
        }
        // Every pending icon is removed, including those skipped or unmatched, so each is tried
        // only once.
        pendingIcons.clear();
    }

    /**
     * The suggest widgets get their updates once the launcher's widget host listens; the icons
     * that waited for the model get their badges.
     */
    public void startListening() {
        // Before the launcher or its widget manager exists, listening is skipped but pending icons
        // are still refreshed.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getLauncherAppWidgetManager() != null) {
            launcher.getLauncherAppWidgetManager().startWidgetListening("SuggestWidgetsModel");
        }
        refreshPendingIcons();
    }

    /**
     * Each collection is emptied and its field set to null; lazy getters rebuild theirs on the
     * next call.
     */
    public void clear() {
        if (screenInfos != null) {
            screenInfos.clear();
            screenInfos = null;
        }
        if (widgetStates != null) {
            widgetStates.clear();
            widgetStates = null;
        }
        if (serviceInfos != null) {
            serviceInfos.clear();
            serviceInfos = null;
        }
        if (shortcuts != null) {
            shortcuts.clear();
            shortcuts = null;
        }
        if (iconList != null) {
            iconList.clear();
            iconList = null;
        }
        // pendingIcons is only emptied, not nulled, so addPendingIcon keeps working after clear().
        if (pendingIcons != null) {
            pendingIcons.clear();
        }
    }

    /**
     * The setters share the instance lock with the lazy getters, so a getter cannot create a list
     * while a setter replaces it.
     */
    public synchronized void setShortcuts(VersionedList<ItemInfo2> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public synchronized void setIconList(CopyOnWriteArrayList<ItemInfo2> iconList) {
        this.iconList = iconList;
    }

    public synchronized void setScreenInfos(ConcurrentHashMap<Integer, ScreenInfo> screenInfos) {
        this.screenInfos = screenInfos;
    }

    public synchronized void setServiceInfos(ConcurrentHashMap<String, ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    public synchronized void setWidgetStates(ConcurrentHashMap<Integer, AieResponseState> widgetStates) {
        this.widgetStates = widgetStates;
    }

    /** The copilot widget's view: the workspace one, else the hotseat one. */
    public LauncherAppWidgetView getCopilotWidgetView() {
        // Null only when neither the workspace nor the hotseat cache yields a view.
        LauncherAppWidgetView primary = getPrimaryWidgetView();
        return primary != null ? primary : getSecondaryWidgetView();
    }
}
