/*
 * Keeps the launcher's record of one placed app widget: its provider info, capability flags read
 * from metadata, status, title, preview bitmaps and the shortcut entries it offers. The
 * constructors and applyConfig resolve providerInfo from one of several sources: a passed value,
 * the AppWidgetManager, the widget menu or widgets model, or a hidden placeholder. They then call
 * parseProviderMetadata, which fills the flags that isLargeLayout, the slide checks and
 * notifyStatusChange read later. Previews come from getBitmapFromView (a snapshot of the bound
 * host view) or getIcon (stored or decoded images), and both are resized to the widget's cell
 * span. Position, title and ids live in the inherited attribute and location objects, whose
 * setters are passed the item's current sequence value. refreshProviderInfo and the label load in
 * updateTitle run on a background executor.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.UiThread;

import app.copilot.AieResponseState;
import app.copilot.ShortcutServiceInfo;
import app.launcher.debug.DataItem;
import app.grid.RegionPointUtil;
import app.iconcache.IconCache;
import app.launcher.LauncherModel;
import app.launcher.layout.LayoutMetrics;
import app.servicecard.ServiceItemInfo;
import app.suggest.util.OblaLinUtils;
import app.suggest.widget.SugWidgetRefreshControl;
import app.uninstall2.AppExecutors;
import app.util3.AppWidgetUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;
import app.util3.TraceHelper;
import app.widget.LauncherWidgetHost;
import app.widget.PendingAddWidgetInfo;
import app.widget.WidgetBaseReflector;
import app.widget.WidgetScaleManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.vivo.common.widget.BBKAnimWidgetBase;
import sysutil.SystemServices;
import log2.Logger;
import widget2.WidgetsModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fields are read and written from both the calling thread and executor runnables; only
 * providerInfo and providerLoaded are declared volatile.
 */
public class LauncherAppWidgetInfo extends ItemInfo2 {


    public static final String TAG = LauncherAppWidgetInfo.class.getSimpleName();
    /**
     * Last image given to setPreviewBitmap; getIcon falls back to it when the inherited bitmap is
     * missing or already recycled.
     */
    public Bitmap previewBitmap;
    /**
     * Becomes true only inside parseProviderMetadata, once a provider component was found;
     * volatile so a write on one thread is seen by readers on another.
     */
    public volatile boolean providerLoaded;
    public int updatePeriod = -1;
    /**
     * Written by the constructors, applyConfig, applyFrom, setProviderInfo and the background task
     * in refreshProviderInfo; volatile so a reference stored on the executor thread is visible to
     * other threads. It may be null when no provider could be resolved.
     */
    public volatile AppWidgetProviderInfo providerInfo;

    /**
     * Bound view, set through setHostView and cleared by unbind; preview snapshots, draggability
     * checks and shortcut extraction skip their view work while it is null.
     */
    public LauncherAppWidgetHostView hostView = null;

    public int defaultSpanX = 4;
    public int defaultSpanY = 2;

    /**
     * Only written through setLayoutNotAdapted in this class.
     */
    public boolean layoutNotAdapted;
    /**
     * Stays true until parseProviderMetadata or refreshWidgetConfig sets it from the UI version
     * (2.0 or above); read by isLargeLayout and isAdaptable.
     */
    public boolean adaptable = true;

    /**
     * These boxed fields stay null until metadata is read; refreshWidgetConfig fetches metadata
     * again while any of widgetUIVersion, widgetAdapterFeature, notAdapterLayout or showTitle is
     * still null.
     */
    public Float widgetUIVersion = null;
    public Integer widgetAdapterFeature = null;
    public boolean hasAdapterFeature = false;
    public Boolean showTitle = null;
    public Boolean notAdapterLayout = null;
    /**
     * Slide mode read from metadata: isSingleSlide needs 0, isMultiSlide accepts 1 or 3,
     * isSlideEnabled accepts 2 or 3.
     */
    public int slideType = 0;
    public boolean supportsSlide = false;
    public boolean supportVivoNightMode = false;
    public boolean supportNightMode = false;
    public boolean notifyWallpaperChange = false;
    public boolean notifyWallpaperColorStyle = false;
    public boolean isVivoWidget = false;
    /**
     * Created on first use and cleared at the start of every getShortcuts call; the non-external
     * branches return this same object, so a map a caller kept changes on the next call.
     */
    public Map<String,LocalShortcutInfo> externalShortcuts;
    /**
     * Holds up to four non-empty shortcutinfoN metadata strings; getShortcuts only uses those that
     * split into exactly four slash-separated parts.
     */
    public ArrayList<String> shortcutInfoList = new ArrayList<>();
    /**
     * Component shortcut data from metadata, expected as three slash-separated parts and paired
     * with shortcutUriInfo; getShortcuts uses it only when both strings are non-empty.
     */
    public String shortcutComponentInfo = "";
    public String shortcutUriInfo = "";
    /**
     * Minimum gap between status notifications in milliseconds, where -1 turns notifyStatusChange
     * off; parseProviderMetadata raises values under 10000 to 10000 unless the provider is in the
     * daily-widget list.
     */
    public int updatePeriodMs = -1;
    /**
     * Set when the object is created, so the first notifyStatusChange can only send after one full
     * period has passed since construction.
     */
    public long lastUpdateNanos = System.nanoTime();
    /**
     * Set together with hasStatusFlag by setStatus; while the flag is set, isTitleShown,
     * isAdaptable and isLargeLayout all return true.
     */
    public String statusText ="";
    public boolean hasStatusFlag = false;
    /**
     * Size tag in W*H form such as 4*2; it stays empty when neither the metadata nor the provider
     * tags gave a valid value.
     */
    public String widgetSize = "";

    public AieResponseState listener = null;
    /**
     * Set by applyConfig when a changed app version caused a different, non-empty title to be
     * loaded; read through hasTitleError.
     */
    public boolean titleError = false;

    public LauncherAppWidgetInfo() {
    }

    /**
     * Copies the base item state, then takes the source's custom title and provider info, fills an
     * empty title from the provider's label, reparses metadata, and copies the source's flags
     * last.
     */
    public LauncherAppWidgetInfo(LauncherAppWidgetInfo widgetInfo) {
        super(widgetInfo);
        this.customTitle = widgetInfo.getCustomTitle();
        providerInfo = widgetInfo.getProviderInfo();

        final ItemAttribute attribute = getAttribute();
        // A LauncherAppWidgetProviderInfo supplies its label directly; any other provider info
        // loads its label through the package manager. The later constructors, updateTitle and
        // applyFrom follow the same pattern.
        if (TextUtils.isEmpty(attribute.getTitle())) {
            if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
                attribute.setTitle(((LauncherAppWidgetProviderInfo) providerInfo).getLabel(), getSequence());
            } else if (providerInfo != null) {
                attribute.setTitle(providerInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
            }
        }

        parseProviderMetadata();
        this.flags = widgetInfo.flags;
    }

    /**
     * @param appWidgetId
     * @param componentName
     * @param noParse true to skip loading the label and parsing the provider metadata
     */
    public LauncherAppWidgetInfo(int appWidgetId, ComponentName componentName, boolean noParse,
            AppWidgetProviderInfo appWidgetProviderInfo) {
        this(appWidgetId, componentName, noParse, appWidgetProviderInfo, false);
    }

    /**
     * Main constructor: the item type is 21 when appWidgetId is -100 and 20 otherwise. When
     * unParseMetaData is true, both the label load and metadata parsing are skipped, so the
     * capability fields keep their defaults.
     */
    public LauncherAppWidgetInfo(int appWidgetId, ComponentName componentName, boolean unParseMetaData,
            AppWidgetProviderInfo appWidgetProviderInfo, boolean hidden) {

        final ItemAttribute attribute = getAttribute();
        if (appWidgetId == -100) {
            attribute.setItemType(21, getSequence());
        } else {
            attribute.setItemType(20, getSequence());
        }
        attribute.setAppWidgetId(appWidgetId, getSequence());
        attribute.setComponentName(componentName, getSequence());

        // Hidden widgets, and any widget created before the widget service is ready, get a
        // placeholder LauncherAppWidgetProviderInfo built from the component and current cell. The
        // item is also registered, with its id, in the load manager's widget-id map.
        if (hidden || !SystemServices.isWidgetServiceReady()) {
            this.providerInfo = new LauncherAppWidgetProviderInfo(componentName, "",
                    0, 3, "", getCellX(), getCellY(), "");
            ((LauncherAppWidgetProviderInfo) this.providerInfo).setHidden(hidden);
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getWidgetIdMap().put(this, getWidgetId());
        } else if (appWidgetId == -1001) {
            this.providerInfo = WidgetMenuModel.getInstance().loadDownloadedWidgetInfo(
                    componentName.flattenToString());
        } else if (SystemServices.isWidgetServiceReady()) {
            // A caller-supplied provider info is used as is; otherwise the id is looked up in the
            // AppWidgetManager, which can return null and so leave the title unset.
            if (appWidgetProviderInfo != null) {
                this.providerInfo = appWidgetProviderInfo;
            } else {
                final AppWidgetManager mAppWidgetManager = SystemServices.getAppWidgetManager();
                this.providerInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            }
            if (this.providerInfo != null && !unParseMetaData) {
                TraceHelper.instance.beginTraceWithResult("loadLabel");
                attribute.setTitle(this.providerInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
                TraceHelper.instance.endTraceInstance();
            }
        }
        // Every path ends with spans of -1 by -1 and restored set to 0, stamped with the current
        // sequence.
        getLocation().setSpanIfSequence(-1, -1, getSequence());
        attribute.setRestored(0, getSequence());

        // The trace section is opened and closed even when parsing is skipped, so begin and end
        // calls stay paired.
        TraceHelper.instance.beginTraceWithResult("parseProviderMetadata");
        if (!unParseMetaData) {
            parseProviderMetadata();
        }
        TraceHelper.instance.endTraceInstance();
    }


    /**
     * Builds a widget item from an activity-view item. It reuses the item id and copies cell,
     * container, screen and span, all stamped with the one sequence value read at the start.
     */
    public LauncherAppWidgetInfo(LauncherActivityViewInfo item,int appWidgetId) {
        long t=getSequence();
        initIdInternal(item.getItemId(),t);
        this.providerInfo = item.getAppWidgetProviderInfo();
        ItemLocation location = item.getLocation();
        if (location != null) {
            ItemLocation myLocation = getLocation();
            myLocation.setCellPositionIfSequence(location.getCellX(), location.getCellY(), t);
            myLocation.setContainerIfSequence(location.getContainer(), t);
            myLocation.setScreenIfSequence(location.getScreen(), t);
            myLocation.setSpanIfSequence(location.getSpanX(), location.getSpanY(), t);
        }
        ItemAttribute  attribute = getAttribute();
        final ComponentName componentName = item.getProviderComponent();
        attribute.setAppWidgetId(appWidgetId, t);
        attribute.setComponentName(componentName, t);
        // With provider info present, the title comes from the provider, and the component name
        // becomes the provider's component, replacing the one just taken from the item.
        if (this.providerInfo!= null) {
            if (this.providerInfo instanceof LauncherAppWidgetProviderInfo) {
                attribute.setTitle(((LauncherAppWidgetProviderInfo) this.providerInfo).getLabel(), getSequence());
            } else {
                attribute.setTitle(this.providerInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
            }
            attribute.setComponentName(providerInfo.provider, getSequence());
        }

        attribute.setItemType(20, getSequence());
        parseProviderMetadata();
        this.flags = item.flags;
    }

    /**
     * Builds an item for a provider placed at a location, also copying the min spans. Without
     * provider info, only the location and item type 20 are set, and metadata parsing finds no
     * component.
     */
    public LauncherAppWidgetInfo(AppWidgetProviderInfo appWidgetProviderInfo, ItemLocation location) {
        providerInfo = appWidgetProviderInfo;
        if (location != null) {
            ItemLocation target = getLocation();
            long timestamp = getSequence();
            target.setCellPositionIfSequence(location.getCellX(), location.getCellY(), timestamp);
            target.setContainerIfSequence(location.getContainer(), timestamp);
            target.setScreenIfSequence(location.getScreen(), timestamp);
            target.setSpanIfSequence(location.getSpanX(), location.getSpanY(), timestamp);
            target.setMinSpanIfSequence(location.getMinSpanX(), location.getMinSpanY(), timestamp);
        }
        final ItemAttribute attribute = getAttribute();
        if (providerInfo != null) {
            if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
                attribute.setTitle(((LauncherAppWidgetProviderInfo) providerInfo).getLabel(), getSequence());
            } else {
                attribute.setTitle(providerInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
            }
            attribute.setComponentName(providerInfo.provider, getSequence());
        }
        attribute.setItemType(20, getSequence());
        parseProviderMetadata();
    }

    /**
     * These static accessors let the anonymous runnables in updateTitle and refreshProviderInfo
     * read and write providerInfo on the outer instance.
     */
    public static AppWidgetProviderInfo getProviderInfoOf(LauncherAppWidgetInfo info) {
        return info.providerInfo;
    }

    public static AppWidgetProviderInfo setProviderInfoOf(LauncherAppWidgetInfo info, AppWidgetProviderInfo providerInfo) {
        info.providerInfo = providerInfo;
        return providerInfo;
    }

    /**
     * Stores the bitmap as the item icon only when it is non-null and LauncherUtilities reports
     * the item as draggable; the check uses the host view's inner widget view when one is bound.
     */
    public void applyIconBitmap(Bitmap iconBitmap) {
        if (iconBitmap != null && LauncherUtilities.isDraggableItem(this,getHostView() != null ? getHostView().getLauncherAppWidgetView() : null)) {
            getAttribute().setIconBitmap(iconBitmap, getSequence());
        }
    }

    /**
     * Renders at the current layout type; it returns null in the same cases as getBitmapFromView.
     */
    public Bitmap getDefaultBitmap() {
        int layer = LayoutMetrics.currentLayoutType();
        return getBitmapFromView(layer);
    }

    /**
     * Returns false without changing anything for a blocked package or a null context. Otherwise
     * it updates the icon from a view snapshot when the item is draggable. The result only says
     * whether the model has this item bound in its collection, not whether an icon was stored.
     */
    public boolean updateIconCache(Context context) {
        if (isBlocked()) {
            return false;
        }

        if (context == null) {
            Logger.warn("LauncherAppWidgetInfo",
                    "updateIconCache info: " + getAttribute() + " add item but context  is null,so return.");
            return false;
        }

        final ItemAttribute itemAttribute = getAttribute();
        long timestamp = getSequence();
        Bitmap defaultBitmap = getDefaultBitmap();
        if (defaultBitmap != null && LauncherUtilities.isDraggableItem(this,getHostView() != null ? getHostView().getLauncherAppWidgetView() : null)) {
            itemAttribute.setIconBitmap(defaultBitmap, timestamp);
        }

        LauncherModel launcherModel = LauncherModel.getInstance(context);

        boolean result = launcherModel.isBoundInCollection(this);

        return result;
    }

    /**
     * Snapshots the bound widget view and fits it to the layout. A large layout keeps the
     * snapshot's own size. Otherwise the target is the span's cells, minus the widget padding on
     * both sides, plus the gaps between cells. Example: cell width 200, span 4, padding 10 and gap
     * 16 give 200*4 - 20 + 3*16 = 828 pixels. It returns null when blocked, with no application
     * instance, with no bound view, or when the view gives no bitmap.
     */
    public Bitmap getBitmapFromView(int layer) {
        if (isBlocked()) {
            return null;
        }
        LauncherApplication mApp = LauncherApplication.getInstance();
        if (mApp == null) {
            return null;
        }

        Bitmap preViewBitmap = null;
        if (getHostView()!= null && getHostView().getLauncherAppWidgetView()!= null) {
            Bitmap preViewBitmaptemp=getHostView().getLauncherAppWidgetView().createPreviewBitmap(false);
            preViewBitmap=preViewBitmaptemp;
            Logger.debug(TAG,"getBitmapFromView bitmap ="+preViewBitmap);
            if (preViewBitmap != null) {
                if(isLargeLayout()){
                    preViewBitmap = AppWidgetUtils.createAdapterPreview(preViewBitmap,
                            preViewBitmap.getWidth(),preViewBitmap.getHeight(), 0);
                }else {
                    int spawnX = getSpanX();
                    int spawnY = getSpanY();
                    int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(layer);
                    int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(layer);
                    int width = cellWidth * spawnX - LauncherAppWidgetView.widgetPadding * 2
                            + (spawnX - 1) * LauncherEnvironmentManager.getInstance().getWidthGap(layer);
                    int height = cellHeight * spawnY - LauncherAppWidgetView.widgetPadding * 2
                            + (spawnY - 1) * LauncherEnvironmentManager.getInstance().getHeightGap(layer);
                    preViewBitmap = AppWidgetUtils.createAdapterPreview(preViewBitmap,
                            width, height, 0);
                }
            }
        }
        return preViewBitmap;
    }

    /**
     * Refreshes the title and its key from the provider. A LauncherAppWidgetProviderInfo is
     * applied at once on the calling thread, while any other provider info loads its label on a
     * background executor. Nothing happens when providerInfo is null.
     */
    public void updateTitle(LauncherAppWidgetHostView hostView) {
        if (this.providerInfo == null) {
            Logger.debug(TAG, "updateTitle mAppWidgetProvierInfo is null title:" + getTitle() + ", hostView:" + hostView);
            return;
        }

        long timestamp = getSequence();
        ItemAttribute itemAttribute = getAttribute();
        if (this.providerInfo instanceof LauncherAppWidgetProviderInfo) {
            String label = ((LauncherAppWidgetProviderInfo) this.providerInfo).getLabel();
            itemAttribute.setTitle(label, timestamp);
            itemAttribute.setKey(label);
            Logger.debug(TAG, "LauncherAppWidgetInfo updateTitle = " + label + ", hostView:" + hostView);
        } else if (this.providerInfo != null) {
            // The trace section opened here is closed inside the runnable, on the executor thread.
            TraceHelper.instance.beginTraceWithResult("loadLabel");
            AppExecutors.execute(new Runnable(){
                @Override
                public void run() {
                    // The error check runs before the new title is written, so it judges the old
                    // title; the host view is only updated when that old title was in error.
                    boolean isTitleError = isTitleError();
                    String title = getProviderInfoOf(LauncherAppWidgetInfo.this).loadLabel(SystemServices.getPackageManager());
                    itemAttribute.setTitle(title, timestamp);
                    itemAttribute.setKey(title);
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && hostView!= null && isTitleError) {
                        Handler mHandler = launcher.getHandler();
                        if(mHandler!=null) {
                            // The view update is posted to the launcher's handler instead of being
                            // applied on the executor thread.
                            mHandler.post(() -> applyHostTitle(hostView, title));
                        }
                    }
                    TraceHelper.instance.endTraceInstance();
                    Logger.debug(TAG, "LauncherAppWidgetInfo updateTitle = " + title
                            + ", isTitleError:" + isTitleError + ", hostView:" + String.valueOf(hostView));
                }

                private void applyHostTitle(LauncherAppWidgetHostView hostView,String title){
                    if(hostView!=null) {
                        hostView.setTitleText(title, false);
                    }
                }
            });
        } else {
            Logger.debug(TAG, "updateTitle appWidgetProvierInfo is null ");
        }
    }
    
    @Override
    public void updateTitle() {
        // Delegates with no host view, so the background path never posts a view update.
        this.updateTitle(null);
    }

    public ComponentName getProvider() {
        return getAttribute().getComponentName();
    }

    /**
     * Builds the shortcut map by one of three routes. An external-local widget gets a new map of
     * fixed entries kept in insertion order. A non-copilot notify widget, or the double-clock
     * alias, gets entries parsed from metadata strings. Any other widget asks its host view's
     * child widgets for their shortcut data. Entries are keyed by shortcut id, so a later entry
     * with the same id replaces an earlier one.
     */
    public Map<String, LocalShortcutInfo> getShortcuts() {
        if (externalShortcuts == null) {
            externalShortcuts = new HashMap<>();
        }
        // The clear runs before every branch, so entries from an earlier call never survive; the
        // external-local branch leaves this map empty and returns its own.
        externalShortcuts.clear();

        if (isExternalLocal()) {
            AbstractMap<String, LocalShortcutInfo> widgetShortcuts = new LinkedHashMap<>();
            // A setting-shortcut state of 0 puts the setting entry first, and the LinkedHashMap
            // keeps that insertion order for callers.
            boolean isShowSetting = LauncherEnvironmentManager.getInstance().getSettingShortcutState() == 0;
            if (isShowSetting) {
                LocalShortcutInfo shortcuts = new LocalShortcutInfo(24);
                widgetShortcuts.put("setting", shortcuts);
            }
            // The entry depends on what the refresh control holds. Service items get the
            // not-suggest-service entry, app items get the not-suggest-app entry plus badge
            // entries, and anything else, including null, adds nothing.
            if (!(SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof ShortcutServiceInfo)
                    && !(SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof ServiceItemInfo)) {
                if (SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof AppInfo) {
                    LocalShortcutInfo shortcuts = new LocalShortcutInfo(22);
                    widgetShortcuts.put("not_suggest_app", shortcuts);
                    //判断应用是否支持角标
                    ItemInfo2 info = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                    final ItemAttribute itemAttribute = info.getAttribute();
                    HashMap<String, Boolean>result= LauncherEnvironmentManager.getInstance().getBadgeState(info);
                    boolean isShowAllBadge=Boolean.TRUE.equals(result.get("isShowAllBadge"));
                    boolean isShowBadge=Boolean.TRUE.equals(result.get("isShowBadge"));
                    boolean isSupportBadeSwitch=Boolean.TRUE.equals(result.get("isSupportBadeSwitch"));
                    Logger.debug(TAG, "isShowAllBadge= " + isShowAllBadge + "; isShowBadge= "
                            + isShowBadge + "; isSupportBadeSwitch= " + isSupportBadeSwitch);
                    // When badges can be switched, a non-folder app gets a show entry if its badge
                    // is hidden and a hide entry if it is shown. Without the switch, only a
                    // non-folder app with pending notifications and both badge flags set gets the
                    // clear entry.
                    if(isSupportBadeSwitch) {
                        if(!(info.getItemIcon() instanceof FolderIcon)&& !(isShowBadge)) {
                            LocalShortcutInfo showAppBadeShortcuts = new LocalShortcutInfo(16);
                            widgetShortcuts.put("showNotification", showAppBadeShortcuts);
                        }else if(!(info.getItemIcon() instanceof FolderIcon)&& isShowBadge) {
                            LocalShortcutInfo hideAppBadeShortcuts = new LocalShortcutInfo(15);
                            widgetShortcuts.put("hideNotification", hideAppBadeShortcuts);
                        }
                        if(info instanceof AppInfo){
                            ((AppInfo) info).setSortOrder(-10);//是AppInfo类才能设置此值
                        }
                    }else if (!(info.getItemIcon() instanceof FolderIcon)
                            && itemAttribute.getNotificationNum()>0
                            &&isShowBadge && isShowAllBadge) {
                        LocalShortcutInfo clearNotificationShortcuts = new LocalShortcutInfo(6);
                        widgetShortcuts.put("clearNotification", clearNotificationShortcuts);
                    }
                }
            } else {
                LocalShortcutInfo shortcuts = new LocalShortcutInfo(23);
                widgetShortcuts.put("not_suggest_service", shortcuts);
            }
            return widgetShortcuts;
        } else if (!OblaLinUtils.isCopilotProvider(this)
                && (isVivoNotifyWidget(getProvider())
                || LauncherSpecialConstants.doubleClockWidgetAlias.equals(getProvider()))) {
            // The index i is passed on as the shortcut's position. Entries that are empty or do
            // not split into exactly four slash-separated parts are skipped, and a null parse
            // result is dropped.
            for (int i = 0; i < shortcutInfoList.size(); i++) {
                if(!TextUtils.isEmpty(shortcutInfoList.get(i))){
                    String[] shortcutInfoArray = shortcutInfoList.get(i).split("/");
                    if (shortcutInfoArray != null && shortcutInfoArray.length == 4) {
                        LocalShortcutInfo shortcut = LocalShortcutInfo.fromShortcutInfo(i, shortcutInfoArray, getWidgetId());
                        if (shortcut != null) {
                            externalShortcuts.put(shortcut.getWidgetShortcutId(), shortcut);
                        }
                    }
                }
            }
            // The component shortcut takes the index after the listed ones, for example 3 when
            // three shortcutinfo strings were read. It needs exactly three parts and a non-empty
            // URI.
            if (!TextUtils.isEmpty(shortcutComponentInfo) && !TextUtils.isEmpty(shortcutUriInfo)) {
                String[] shortcutInfoArray = shortcutComponentInfo.split("/");
                if (shortcutInfoArray != null && shortcutInfoArray.length == 3) {
                    LocalShortcutInfo shortcut = LocalShortcutInfo
                            .fromComponentInfo(shortcutInfoList.size(), shortcutInfoArray[0], shortcutInfoArray[1], shortcutUriInfo, shortcutInfoArray[2], getWidgetId());
                    if (shortcut != null) {
                        externalShortcuts.put(shortcut.getWidgetShortcutId(), shortcut);
                    }
                }
            }
        } else {
            LauncherAppWidgetHostView hostView = getHostView();
            if (hostView != null) {
                List<BBKAnimWidgetBase> mAnimWidgetBases = hostView.getAnimWidgetBases();
                if (mAnimWidgetBases != null && mAnimWidgetBases.size() > 0) {
                    // The data getter is looked up by reflection on BBKAnimWidgetBase. If the
                    // lookup fails, no animated-widget entries are added; a failing invoke on one
                    // widget is logged and the loop moves on to the next.
                    Method widgetDeepShortcutsMethod = LauncherUtilities.reflectBBKAnimWidgetBaseMethod("getWidgetDeepShortcutsData");
                    Logger.debug("LauncherAppWidgetInfo", "widgetDeepShortcutsMethod " + widgetDeepShortcutsMethod);
                    if (widgetDeepShortcutsMethod != null) {
                        for (BBKAnimWidgetBase animWidgetBase : mAnimWidgetBases) {
                            try {
                                String shortcutsDatas = (String) widgetDeepShortcutsMethod.invoke(animWidgetBase);
                                List<LocalShortcutInfo> shortcuts = LocalShortcutInfo.parseWidgetShortcut(shortcutsDatas);
                                if (shortcuts.size() > 0) {
                                    for (LocalShortcutInfo shortcut :
                                            shortcuts) {
                                        externalShortcuts.put(shortcut.getWidgetShortcutId(), shortcut);
                                    }
                                }
                            }
                            catch (IllegalAccessException | InvocationTargetException e) {
                                Logger.debugWithThrowable("LauncherAppWidgetInfo",e.getMessage(), e);
                            }
                        }
                    }
                }
                // For the copilot provider, these two flags record which not-suggest entries the
                // view data below may keep; for other providers both stay false.
                boolean enableServiceNo=false;
                boolean enableSuggetionApp=false;
                if(OblaLinUtils.isCopilotProvider(this)) {
                    if (SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof ShortcutServiceInfo
                            || SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof ServiceItemInfo) {
                        enableServiceNo = true;
                    } else if (SugWidgetRefreshControl.getInstance().getNotSuggestionItem() instanceof AppInfo) {
                        ItemInfo2 info = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                        info.getAttribute();
                        HashMap<String, Boolean> result = LauncherEnvironmentManager.getInstance().getBadgeState(info);
                        boolean isShowAllBadge = Boolean.TRUE.equals(result.get("isShowAllBadge"));
                        boolean isShowBadge = Boolean.TRUE.equals(result.get("isShowBadge"));
                        boolean isSupportBadeSwitch = Boolean.TRUE.equals(result.get("isSupportBadeSwitch"));
                        Logger.debug(TAG, "isShowAllBadge= " + isShowAllBadge + "; isShowBadge= "
                                + isShowBadge + "; isSupportBadeSwitch= " + isSupportBadeSwitch);
                        if (isSupportBadeSwitch) {
                            if (!(info.getItemIcon() instanceof FolderIcon) && !(isShowBadge)) {
                                LocalShortcutInfo showAppBadeShortcuts = new LocalShortcutInfo(16);
                                // Both badge entries use the key z, so at most one of them is
                                // present.
                                externalShortcuts.put("z", showAppBadeShortcuts);
                            } else if (!(info.getItemIcon() instanceof FolderIcon) && isShowBadge) {
                                LocalShortcutInfo hideAppBadeShortcuts = new LocalShortcutInfo(15);
                                externalShortcuts.put("z", hideAppBadeShortcuts);
                            }
                            if (info instanceof AppInfo) {
                                ((AppInfo) info).setSortOrder(-10);//是AppInfo类才能设置此值
                            }
                        }
                        enableSuggetionApp = true;
                    }
                }
                // Each child view's shortcut data is fetched through WidgetBaseReflector with this
                // item's package. For the copilot provider, no_suggest_app and no_suggest_service
                // entries from the view are replaced by new ones only when the matching flag is
                // set, and dropped otherwise; all other entries are kept.
                List<View> iVivoWidgetBases = hostView.getIVivoWidgetBase();
                if (iVivoWidgetBases != null && iVivoWidgetBases.size() > 0) {
                        for (View v:iVivoWidgetBases
                             ) {
                            List<LocalShortcutInfo> shortcuts = LocalShortcutInfo.parseWidgetShortcut(WidgetBaseReflector
                                    .getInstance().getWidgetDeepShortcutsData(getPackageName3(),v));
                            if (shortcuts.size() > 0) {
                                for (LocalShortcutInfo shortcut :
                                        shortcuts) {
                                    if (OblaLinUtils.isCopilotProvider(this)){
                                        if("no_suggest_app".equals(shortcut.getWidgetShortcutId())){
                                            if(enableSuggetionApp){
                                                LocalShortcutInfo hideNotSuggetionShortcuts = new LocalShortcutInfo(22);
                                                hideNotSuggetionShortcuts.setWidgetShortcutId("no_suggest_app");
                                                externalShortcuts.put("no_suggest_app",hideNotSuggetionShortcuts);
                                            }
                                        }else if("no_suggest_service".equals(shortcut.getWidgetShortcutId())){
                                            if(enableServiceNo){
                                                LocalShortcutInfo notSuggetionShortcuts = new LocalShortcutInfo(23);
                                                notSuggetionShortcuts.setWidgetShortcutId("no_suggest_service");
                                                externalShortcuts.put("no_suggest_service",notSuggetionShortcuts);
                                            }
                                        }else{
                                            externalShortcuts.put(shortcut.getWidgetShortcutId(), shortcut);
                                        }
                                    }else {
                                        externalShortcuts.put(shortcut.getWidgetShortcutId(), shortcut);
                                    }
                                }
                            }
                        }
                }
            }
        }
        Logger.debug("LauncherAppWidgetInfo", "getExternalWidgetLocalShortcut size " + externalShortcuts.size());
        return externalShortcuts;
    }

    public LauncherAppWidgetHostView getHostView() {
        return hostView;
    }


    /**
     * Picks a source image in this order: the inherited bitmap unless it is missing or recycled,
     * previewBitmap, the provider preview from AppWidgetUtils, then a preview file listed in the
     * widget menu model. The chosen image is then resized. Large layouts use the size
     * WidgetScaleManager gives for the span, and other layouts use the same cell arithmetic as
     * getBitmapFromView.
     */
    public Bitmap getIcon(int layer) {
        Bitmap icon = super.getBitmap2();
        if (icon == null || icon.isRecycled()) {
            Logger.debug(TAG, "getIcon preview =" + previewBitmap);
            icon = previewBitmap;
        }
        // This check comes after the first two sources, so an icon already found is discarded when
        // there is no application instance.
        LauncherApplication mApp = LauncherApplication.getInstance();
        if (mApp == null) {
            return null;
        }
        if (icon == null) {
            Bitmap preViewBitmap = AppWidgetUtils.getPreviewBitmap(mApp,providerInfo);
            icon = preViewBitmap;
        }
        // A failure while decoding the preview file is logged and leaves the icon null instead of
        // propagating.
        try {
            if (icon == null && getProvider() != null && WidgetMenuModel.getInstance().getPreviewPaths().containsKey(getProvider())) {
                Trace.traceBegin(8L, " LauncherAppWidgetInfo className= " + getProvider().getClassName());
                Bitmap result= BitmapUtils.decodeFileScaled((String) WidgetMenuModel.getInstance().getPreviewPaths().get(getProvider()),"loadProviderInfo_" + getProvider().getPackageName());
                Trace.traceEnd(8L);
                icon=result;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG,"load preview error",e);
        }
        Logger.debug(TAG, "getIcon getPreViewBitmap =" + icon);
        if (icon != null) {
            int spawnX = getSpanX();
            int spawnY = getSpanY();
            if (isLargeLayout()) {
                int[] widgetSize = WidgetScaleManager.getInstance().getWidgetSize(
                        spawnX, spawnY,
                        LauncherUtilities.isDraggableItem(this, getHostView() != null ? getHostView().getLauncherAppWidgetView() : null));
                icon = AppWidgetUtils.createAdapterPreview(icon,
                        widgetSize[0], widgetSize[1], 0);
            } else {
                int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(layer);
                int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(layer);
                int width = cellWidth * spawnX - LauncherAppWidgetView.widgetPadding * 2
                        + (spawnX - 1) * LauncherEnvironmentManager.getInstance().getWidthGap(layer);
                int height = cellHeight * spawnY - LauncherAppWidgetView.widgetPadding * 2
                        + (spawnY - 1) * LauncherEnvironmentManager.getInstance().getHeightGap(layer);
                icon = AppWidgetUtils.createAdapterPreview(icon,
                        width, height, 0);
            }
        }
        return icon;
    }
    
    /**
     * A null showTitle defers to the status flag, and an error status always shows the title.
     */
    public boolean isTitleShown() {
        if (this.showTitle == null) {
            return hasStatusFlag;
        } else {
            return this.showTitle || hasStatusFlag;
        }
    }

    /**
     * An error status makes the widget count as adaptable whatever its UI version.
     */
    public boolean isAdaptable() {
        return adaptable || hasStatusFlag;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * MUST be invoked in the UI thread.
     *
     * @param layer
     *            Current screen grid type;
     * @return
     */
    @UiThread
    public Bitmap getBitmapForLayout(int layer) {
        // A live snapshot is preferred; getIcon is the fallback when no view is bound or the
        // package is blocked.
        Bitmap bitmap = getBitmapFromView(layer);
        if (bitmap == null) {
            bitmap = getIcon(layer);
        }
        return bitmap;
    }


    /**
     * Unlike isTitleShown, this ignores the status flag and treats an unset showTitle as false.
     */
    public boolean isTitleEnabled() {
        if (showTitle != null) {
            return showTitle;
        }
        return false;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getWidgetSize() {
        return widgetSize;
    }

    @Override
    public CharSequence getTitle() {
        // An empty title falls back to the component's short string; with no component, the empty
        // title is returned as is.
        if (TextUtils.isEmpty(getAttribute().getTitle()) && getAttribute().getComponentName() != null) {
            return getAttribute().getComponentName().toShortString();
        }
        return getAttribute().getTitle();
    }

    /**
     * get provider info;
     * @Nullable
     * @return provider info;
     */
    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    /**
     * whether widget provider has loaded.
     * @return true loaded, false not loaded yet;
     */
    public boolean isProviderLoaded() {
        return providerLoaded;
    }

    /**
     * For widgets that are not external-local, the cached map is counted once getShortcuts has run
     * at least once; otherwise the map is rebuilt through getShortcuts, which also clears and
     * refills the cache.
     */
    public boolean hasShortcuts() {
        // shortcuts of the suggestion widget are always rebuilt
        if (!isExternalLocal() && externalShortcuts != null) {
            return externalShortcuts.size() > 0;
        }
        Map<String, LocalShortcutInfo> shortCuts = getShortcuts();
        return shortCuts != null && shortCuts.size() > 0;
    }

    public boolean canShowShortcuts() {
        return hasShortcuts();
    }

    @Override
    public void unbind() {
        super.unbind();
        // Drops the view reference, so later preview and shortcut calls see no bound view.
        hostView = null;
    }

    public boolean isSpecialWidget(ComponentName provider) {
        return LauncherSpecialConstants.commonWidgetProviders.contains(provider);
    }

    public boolean isInSpecialList() {
        return getComponent2() != null ? WidgetScaleManager.PURE_SEARCH_COMPONENTS.contains(getComponent2()) : false;
    }

    public boolean isExcludedProvider() {
        return OblaLinUtils.isCopilotProvider(getComponent2());
    }

    public boolean isInSpecialPackageList(String pkgName) {
        return LauncherSpecialConstants.widgetPackageSet.contains(pkgName);
    }

    /**
     * Requires the metadata flag isVivoWidget as well as a listed package name or provider; a null
     * provider gives false.
     */
    public boolean isVivoNotifyWidget(ComponentName provider) {
        if (provider == null) {
            return false;
        }
        return isVivoWidget && (LauncherSpecialConstants.widgetPackageNames.contains(provider.getPackageName())
                || LauncherSpecialConstants.widgetProviders.contains(provider));
    }

    public boolean isNotAdapter() {
        if(notAdapterLayout != null) {
            return notAdapterLayout.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Slide type 0 only counts as single for non-atomic components; atomic components always
     * report multi-slide through isMultiSlide.
     */
    public boolean isSingleSlide() {
        return slideType == 0 && !isSpecialPackage();
    }

    public boolean isSupportSlideFlag() {
        return supportsSlide;
    }

    public boolean isExternalLocal() {
        return OblaLinUtils.isOblaLinProvider(getComponent2());
    }

    public boolean isMultiSlide() {
        final boolean slideScreen = (slideType == 1 || slideType == 3 || isSpecialPackage());
        return slideScreen;
    }

    public boolean isNightModeSupported() {
        return supportNightMode;
    }

    public boolean isSlideEnabled() {
        // Types 2 and 3 enable sliding, so type 3 counts as both multi-slide and slide-enabled.
        return slideType == 2 || slideType == 3;
    }

    public boolean isVivoNightModeSupported() {
        return supportVivoNightMode;
    }

    public boolean isWallpaperColorStyleNotified() {
        return notifyWallpaperColorStyle;
    }

    public boolean isWallpaperChangeNotified() {
        return notifyWallpaperChange;
    }

    /**
     * An error status forces true. Otherwise at least one trigger must hold: layout type 1, the
     * adapter feature, draggable, a pure-search component, or a listed package. In addition,
     * scaling must be enabled, the layout must not be marked not-adapter, the widget must be
     * adaptable or pure-search, and it must not be external-local. Example: a draggable widget
     * with UI version 1.5 that is not pure-search fails the adaptable test and returns false.
     */
    public boolean isLargeLayout() {
        boolean isLarge = LayoutMetrics.currentLayoutType() == 1;
        boolean hasAdapter = hasAdapterFeature;
        boolean draggedItem = LauncherUtilities.isDraggableItem(this, getHostView() != null ? getHostView().getLauncherAppWidgetView() : null);
        boolean specialComponent = WidgetScaleManager.PURE_SEARCH_COMPONENTS.contains(getComponent2());
        boolean vivoWidget = WidgetScaleManager.VIVO_WIDGET_PKG.contains(getPackageName3());
        final boolean isEnabled = WidgetScaleManager.getInstance().isEnabled();
        final boolean hasError = hasStatusFlag;

        return hasError ? true
                : ( isLarge || hasAdapter || draggedItem|| specialComponent || vivoWidget) && isEnabled && !isNotAdapter()
                        && (adaptable || isInSpecialList()) && !isExternalLocal();
    }
    
    /**
     * Flags a title that is empty, that is part of the component string on a non-English locale,
     * or that contains the full component string or the package name. For example, a title equal
     * to the package name counts as an error. An empty or null title short-circuits before the
     * contains checks run.
     */
    public boolean isTitleError () {
        final ItemAttribute info = getAttribute();
        CharSequence title = info.getTitle();
        ComponentName provider = info.getComponentName();
        String componentNameStr = provider == null ? "" : provider.toString();
        String packageName = info.getPackageName4();
        final boolean isTitleEmpty = TextUtils.isEmpty(title)
                || (componentNameStr.contains(title)
                && !TextUtils.equals(LocaleIndexer.getInstance().getLanguage2(), "en"))
                || (!TextUtils.isEmpty(componentNameStr) && title.toString().contains(componentNameStr))
                || (!TextUtils.isEmpty(packageName) && title.toString().contains(packageName));
        return isTitleEmpty;
    }

    /**
     * The stickers package is blocked when its icon updates are not supported. The music package
     * is blocked in that case too, and also when provider info or its component is missing, or
     * when the provider is in the music provider list.
     */
    public boolean isBlocked() {
        if ("com.vivo.desktopstickers".equals(getPackageName3())
                && !LauncherUtilities.isWidgetUpdateIconSupported("com.vivo.desktopstickers")) {
            return true;
        }
        if ("com.vivo.musicwidgetmix".equals(getPackageName3())) {
            boolean update = LauncherUtilities.isWidgetUpdateIconSupported("com.vivo.musicwidgetmix");
            return !update || providerInfo == null || providerInfo.provider == null
                    || LauncherSpecialConstants.musicWidgetProviders.contains(providerInfo.provider);
        }

        return false;
    }

    /**
     * @return true if the title was reloaded from the provider because the cached app version changed; else false;
     */
    public boolean hasTitleError() {
        return titleError;
    }

    /**
     * Sends action 60 with no data to the inner widget view; nothing happens when no view is
     * bound.
     */
    public void resetTouchState() {
        LauncherAppWidgetHostView hostView = getHostView();
        if (hostView != null) {
            LauncherAppWidgetView itemView = hostView.getLauncherAppWidgetView();
            if (itemView != null) {
                itemView.dispatchAction(60, null);
            }
        }
    }

    /**
     * Reloads the provider info in the background and refreshes the min span.
     */
    public void refreshProviderInfo() {

        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
                // Id -1001 skips the AppWidgetManager lookup and keeps its current provider info;
                // any other id replaces it with the lookup result, which may be null.
                if (getAttribute().getAppWidgetId() != -1001) {
                    setProviderInfoOf(LauncherAppWidgetInfo.this,appWidgetManager.getAppWidgetInfo(getAttribute().getAppWidgetId()));
                }
                if (getProviderInfoOf(LauncherAppWidgetInfo.this) != null) {
                    // The min span is computed from the provider and the current widgetSize tag.
                    int[] spanArray = RegionPointUtil.getSpanWithSize(getProviderInfoOf(LauncherAppWidgetInfo.this), getWidgetSizeOf(LauncherAppWidgetInfo.this));

                    long timestamp = getSequence();
                    // A zero sequence stores the spans through the plain min-span setters instead
                    // of the sequenced ones.
                    if (timestamp == 0) {
                        setMinSpanX(spanArray[0]);
                        setMinSpanY(spanArray[1]);
                    } else {
                        ItemLocation myLocation = getLocation();
                        myLocation.setMinSpanXIfSequence(spanArray[0], timestamp);
                        myLocation.setMinSpanYIfSequence(spanArray[1], timestamp);
                    }
                }
            }
        });
    }

    @Override
    public void fillValuesBase(ContentValues values) {
        Bitmap mIcon = getBitmap2();
        if (values != null&&mIcon!=null) {
            if (!BitmapUtils.isBitmapSmall(mIcon)) {
                float scale = BitmapUtils.computeMemoryScale(mIcon);
                Bitmap smallBitmap = BitmapUtils.scaleBitmap(mIcon, scale);
                values.put("icon", BitmapUtils.flattenBitmap(smallBitmap));
                if (smallBitmap != null) {
                    smallBitmap.recycle();
                }
                Logger.debug("LauncherAppWidgetInfo","writeIconToValues bitmap large than 1M "+getTitle());
            } else {
                values.put("icon", BitmapUtils.flattenBitmap(mIcon));
            }
        }
    }

    /**
     * Sends the status to the widget host as an active-update bundle, throttled by updatePeriodMs.
     * Example: with a 10000 ms period, a call 8000 ms after the last send returns early, while a
     * call after 12000 ms sends and restarts the timer. It only acts when a launcher exists, its
     * host is a LauncherWidgetHost, and isVivoNotifyWidget is true.
     */
    public void notifyStatusChange(int status) {
        if(Launcher.getInstance() != null) {
            if(Launcher.getInstance().getAppWidgetHost() instanceof LauncherWidgetHost
                    && isVivoNotifyWidget(getProvider())) {
                long newTime = System.nanoTime();
                // only notify when an update period is set and it has elapsed
                if(updatePeriodMs == -1 || TimeUnit.NANOSECONDS.toMillis(newTime - lastUpdateNanos) <= updatePeriodMs) {
                    return;
                }
                lastUpdateNanos = newTime;
                LauncherWidgetHost launcherWidgetHost = (LauncherWidgetHost) Launcher.getInstance().getAppWidgetHost();
                ComponentName provider = getProvider();
                int appWidgetId = getWidgetId();
                Bundle status1 = new Bundle();
                status1.putInt("WIDGET_STATUS_CHANGE", status);
                launcherWidgetHost.updateAppWidgetActive(provider, new int[]{appWidgetId}, status1);
                Logger.debug(TAG, "onUpdateAppWidgetActiveUpdate " + appWidgetId + "; " + provider);
            }
        }
    }

   
    
    /**
     * Reads the provider's metadata bundle and sets every capability field from it. When
     * providerInfo or its component is null it only logs, and the fields keep their earlier
     * values.
     */
    public void parseProviderMetadata() {

        ComponentName componentName = providerInfo != null ? providerInfo.provider : null;
        if (componentName != null) {
        
            final Bundle metadata = LauncherUtilities.getWidgetMetaData(componentName);
            
            this.isVivoWidget =metadata.getBoolean("vivo_widget",false);
            this.slideType =LauncherUtilities.parseWidgetSlideModeBundle(metadata);
            this.supportsSlide =LauncherUtilities.isOriginWidgetBundle(metadata);
            this.notAdapterLayout = !LauncherUtilities.isWidgetLayoutAdapter(componentName, metadata);
            this.widgetUIVersion = LauncherUtilities.getWidgetUiVersionByBundle(getProvider(), metadata);
            // widgetUIVersion is unboxed here; a version of 2.0 or above makes the widget
            // adaptable, so 1.5 gives false.
            this.adaptable = Float.compare(widgetUIVersion, 2.0f) >= 0;
            this.widgetAdapterFeature = LauncherUtilities.getWidgetAdapterFeature(getProvider(), metadata);
            this.hasAdapterFeature = widgetAdapterFeature >= 1;
            this.supportVivoNightMode =metadata.getBoolean("com.vivo.launcher.widget.support_vivo_night_mode",false);
            this.supportNightMode =metadata.getBoolean("com.vivo.launcher.widget.support_night_mode",false);
            this.notifyWallpaperChange =metadata.getBoolean("com.vivo.widget.notify.wallpaper_change",false);
            this.notifyWallpaperColorStyle =metadata.getBoolean("com.vivo.widget.notify.wallpaper_color_style",false);
            this.showTitle =LauncherUtilities.checkWidgetShowTitleBundle(componentName, metadata);
            this.providerLoaded = true;
            this.updatePeriodMs = metadata.getInt("vivo_update_period", -1);
            String provider = componentName.getPackageName() + "/" + componentName.getClassName();
            // Periods under 10000 ms are raised to 10000 unless the package/class name is in the
            // daily-widget list, and -1 is left as it is. Example: 5000 becomes 10000, while 30000
            // is kept.
            if (updatePeriodMs < 10000 && updatePeriodMs != -1 && !LauncherSpecialConstants.flattenedDailyWidgets.contains(provider)) {
                updatePeriodMs = 10000;
            }
            // The list is rebuilt from the keys shortcutinfo0 to shortcutinfo3, skipping empty
            // values, so it ends with zero to four strings.
            shortcutInfoList.clear();
            for (int i=0; i < 4;i++) {
                String info = metadata.getString("shortcutinfo" + String.valueOf(i));
                if (!TextUtils.isEmpty(info)) {
                    shortcutInfoList.add(info);
                }
            }
            shortcutComponentInfo = metadata.getString("shortcutcmpinfo", "");
            shortcutUriInfo = metadata.getString("shortcuturiinfo", "");
            // A size is accepted only as two integers joined by *, as in 4*2; the pattern escapes
            // * because split takes a regular expression. A value such as 4*x fails parsing and is
            // logged, and a value without * is ignored; in both cases the earlier widgetSize
            // stays.
            String widgetSize = metadata.getString("com.vivo.widget_size");
            if (!TextUtils.isEmpty(widgetSize)) {
                String[] sizeArr = widgetSize.split("\\*");
                if (sizeArr.length == 2) {
                    try {
                        Integer.parseInt(sizeArr[0]);
                        Integer.parseInt(sizeArr[1]);
                        this.widgetSize = widgetSize;
                    } catch (Exception e) {
                        Logger.error(TAG, widgetSize + e);
                    }
                }
                Logger.debugDisabled(TAG, componentName + " ,parseProviderMetadata = " + widgetSize);

            }
        }

        Logger.debug(TAG, "parseProviderMetadata" + " title:" + getTitle() + ",mWidgetUIVersion:" + widgetUIVersion
                + ",mWidgetAdapterFeature:" + widgetAdapterFeature + ",isNotAdapterLayout:" + notAdapterLayout
                + ",mSupportSlideType:" + slideType + ",mIsVivoWidget:" + isVivoWidget + ",mIsSupportVivoNightMode:"
                + supportVivoNightMode + ",mIsShowTitle:" + showTitle + "; " + componentName);
    
    }

    public boolean isSpecialPackage() {
        if (getComponent2() == null) {
            return false;
        }
        boolean isAtomic = LauncherSpecialConstants.isAtomicWidget(getComponent2());
        return isAtomic;

    }

    public void setListener(AieResponseState listener) {
        this.listener = listener;
    }

    /**
     * Stores the given id as the attribute's app widget id, without passing a sequence value.
     */
    public void setCellSpan(int id) {
        this.getAttribute().setAppWidgetId(id);
    }

    /**
     * An empty widgetSize is filled from the widget menu model's provider tags, which can leave it
     * null when the provider has no tag; a size that is already set is kept.
     */
    public void setProviderInfo(AppWidgetProviderInfo widgetInfo) {
        providerInfo = widgetInfo;
        if (TextUtils.isEmpty(this.widgetSize) && widgetInfo != null && widgetInfo.provider != null) {
            this.widgetSize = (String) WidgetMenuModel.getInstance().getProviderTags().get(widgetInfo.provider);
            Logger.debug(TAG, widgetInfo.provider + " setAppWidgetProvierInfo mWidgetSize: "
                    + this.widgetSize + ", sizeMap: " + WidgetMenuModel.getInstance().getProviderTags());
        }
    }

    @Override
    public Bitmap getBitmap2() {
        int layer = LayoutMetrics.currentLayoutType();
        return getIcon(layer);
    }

    public void setStatus(boolean hasError,String statusText) {
        this.hasStatusFlag = hasError;
        this.statusText = statusText;
    }

    @Override
    public void applyConfig(DataItem dataItem) {
        super.applyConfig(dataItem);
        final AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        boolean isHiddenWidget = providerInfo instanceof LauncherAppWidgetProviderInfo
                && ((LauncherAppWidgetProviderInfo)providerInfo).isHidden();
        TraceHelper.instance.beginTraceWithResult("get_mAppWidgetProviderInfo");
        if (dataItem.getAppWidgetId() == -1001) {
            String provider = dataItem.getAppWidgetProvider();
            if(provider != null) {
                String[] names = provider.split("/");
                if (names.length == 2) {
                    String packageName = names[0];
                    String className = names[1];
                    providerInfo = WidgetsModel.getInstance().getWidgetProviderInfo(new ComponentName(packageName, className));
                }
            }
        } else if (!isHiddenWidget && SystemServices.isWidgetServiceReady()) {
            providerInfo = appWidgetManager.getAppWidgetInfo(getAttribute().getAppWidgetId());
        }
        TraceHelper.instance.endTraceInstance();

        if (providerInfo != null) {
            long timestamp = getSequence();
            TraceHelper.instance.beginTraceWithResult("getMinSpanForWidget");
            // Min spans come from the provider and widgetSize; none of the following steps run
            // when no provider was resolved.
            int[] spanArray = RegionPointUtil.getSpanWithSize(providerInfo, widgetSize);
            TraceHelper.instance.endTraceInstance();

            ItemLocation myLocation = getLocation();
            myLocation.setMinSpanXIfSequence(spanArray[0], timestamp);
            myLocation.setMinSpanYIfSequence(spanArray[1], timestamp);

            final ItemAttribute attribute = getAttribute();
            CharSequence title = attribute.getTitle();
            ComponentName provider = attribute.getComponentName();
            String componentNameStr = provider == null ? "" : provider.toString();
            String packageName = attribute.getPackageName4();
            // For packages in walletCopilotPackages, a changed app version reloads the label, and
            // a failed load falls back to the stored title. titleError becomes true only when a
            // non-empty, different label replaced the title; an unchanged version leaves
            // titleError as it was. All other packages reset it to false.
            if (LauncherSpecialConstants.walletCopilotPackages.contains(getPackageName3())) {
                int version = IconCache.getInstance().getAppVersionCode(getPackageName3());
                if (version != dataItem.getAppVersion()) {
                    String label;
                    try {
                        TraceHelper.instance.beginTraceWithResult("loadLabel-v");
                        label = providerInfo.loadLabel(SystemServices.getPackageManager());
                        TraceHelper.instance.endTraceInstance();
                    } catch (Exception e) {
                        label = (String) title;
                        Logger.errorWithThrowable(TAG, "readFromValues error title :" + title, e);
                    }
                    Logger.debug(TAG, "readFromValues title :" + title + ", label:" + label
                            + ", cache version:" + version + ", values version:" + dataItem.getAppVersion());
                    if (!TextUtils.isEmpty(label) && !TextUtils.equals(label, title)) {
                        attribute.setTitle(label, timestamp);
                        this.titleError = true;
                    } else {
                        this.titleError = false;
                    }
                }
            } else {
                this.titleError = false;
            }

            // Uses the title and component strings read before the version check. A locale change,
            // an empty title, a title inside the component string, or a title containing the
            // component string or package name all trigger a reload from the provider. Unlike in
            // isTitleError, the component-contains test here is not limited to non-English
            // locales.
            final boolean isTitleEmpty = LocaleIndexer.getInstance().isLocaleChanged() 
                    || TextUtils.isEmpty(title)
                    || componentNameStr.contains(title) 
                    || (!TextUtils.isEmpty(componentNameStr) && title.toString().contains(componentNameStr))
                    || (!TextUtils.isEmpty(packageName) && title.toString().contains(packageName));
            if (isTitleEmpty) {
                String label;
                if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
                    label = ((LauncherAppWidgetProviderInfo) providerInfo).getLabel();
                } else {
                    TraceHelper.instance.beginTraceWithResult("loadLabel");
                    label = providerInfo.loadLabel(SystemServices.getPackageManager());
                    TraceHelper.instance.endTraceInstance();
                }
                // Only the replacement of a non-empty title is logged.
                if (!TextUtils.isEmpty(attribute.getTitle())) {
                    Logger.info2(TAG, "title error :" + attribute.getTitle() + " amend title:"+label);
                }
                attribute.setTitle(label, timestamp);
            }
        }
    }

    public void setHostView(LauncherAppWidgetHostView hostView) {
        this.hostView = hostView;
    }

    @Override
    public String toString() {
        return "AppWidgetInfo: " + super.toString();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setSupportsSlide(boolean supportsSlide) {
        this.supportsSlide = supportsSlide;
    }

    /**
     * Fetches metadata again only when one of the four boxed fields is unset. It always recomputes
     * adaptable (UI version 2.0 or above) and hasAdapterFeature (feature 1 or more) from the
     * current values.
     */
    public void refreshWidgetConfig() {
        if (this.widgetUIVersion == null || this.widgetAdapterFeature == null || this.notAdapterLayout == null || this.showTitle == null) {
            Bundle metadata = LauncherUtilities.getWidgetMetaData(getProvider());
            this.widgetUIVersion = LauncherUtilities.getWidgetUiVersionByBundle(getProvider(), metadata);
            this.widgetAdapterFeature = LauncherUtilities.getWidgetAdapterFeature(getProvider(), metadata);
            this.notAdapterLayout = !LauncherUtilities.isWidgetLayoutAdapter(getProvider(), metadata);
            this.showTitle = LauncherUtilities.checkWidgetShowTitleBundle(getProvider(), metadata);
        }
        this.adaptable = Float.compare(this.widgetUIVersion, 2.0f) >= 0;
        this.hasAdapterFeature = this.widgetAdapterFeature >= 1;
    }

    public int getWidgetId() {
        return getAttribute().getAppWidgetId();
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    /**
     * Copies a pending add onto fromInfo's attribute and location: the item type, the component,
     * the icon when draggable, the span from the size override and the min span from the provider.
     * providerInfo and customTitle are stored on this instance, and the title goes into fromInfo's
     * attribute, stamped with this instance's sequence.
     */
    public void applyFrom(LauncherAppWidgetInfo fromInfo,PendingAddWidgetInfo widgetInfo) {
        long timestamp = fromInfo.getSequence();
        final ItemAttribute itemAttribute = fromInfo.getAttribute();
        final ItemLocation itemLocation = fromInfo.getLocation();
        itemAttribute.setItemType(widgetInfo.getItemType(), timestamp);
        itemAttribute.setComponentName(widgetInfo.getComponentName(), timestamp);
        if (LauncherUtilities.isDraggableItem(this,getHostView() != null ? getHostView().getLauncherAppWidgetView() : null)) {
            itemAttribute.setIconBitmap(widgetInfo.getPreviewBitmap(), timestamp);
        }
        // widgetSize is filled from the provider tags only while it is empty, and a null provider
        // info skips the lookup.
        if (TextUtils.isEmpty(widgetSize) && widgetInfo.getProviderInfo() != null) {
            this.widgetSize = (String) WidgetMenuModel.getInstance().getProviderTags().get(widgetInfo.getProviderInfo().provider);
        }

        // The span uses fromInfo's size tag, so a tag stored on that item changes the span
        // computed from the provider.
        int[] spanArray = RegionPointUtil.getSpanForSizeOverride(widgetInfo.getProviderInfo(), fromInfo.getWidgetSize());
        itemLocation.setSpanXIfSequence(spanArray[0], timestamp);
        itemLocation.setSpanYIfSequence(spanArray[1], timestamp);

        spanArray = RegionPointUtil.getSpan(widgetInfo.getProviderInfo());
        itemLocation.setMinSpanXIfSequence(spanArray[0], timestamp);
        itemLocation.setMinSpanYIfSequence(spanArray[1], timestamp);
        if (widgetInfo.isOriginWidget()) {
            // Replaces the item type written from widgetInfo above.
            fromInfo.setItemType(50);
        }
        this.providerInfo = widgetInfo.getProviderInfo();
        this.customTitle = widgetInfo.getCustomTitle();
        if (providerInfo != null) {
            if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
                itemAttribute.setTitle(((LauncherAppWidgetProviderInfo) providerInfo).getLabel(), getSequence());
            } else {
                itemAttribute.setTitle(providerInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
            }
        }
    }

    public void setLayoutNotAdapted(boolean layoutNotAdapted) {
        this.layoutNotAdapted = layoutNotAdapted;
    }

    /**
     * This method use for get tag of this class
     * @return TAG;
     */
    public static String getTag() {
        return TAG;
    }

    public void setTitleError(boolean titleError) {
        this.titleError = titleError;
    }

    public AieResponseState getListener() {
        return listener;
    }

    public void setWidgetSize(String widgetSize) {
        this.widgetSize = widgetSize;
    }

    /**
     * Static accessor that refreshProviderInfo's runnable uses to read the outer instance's size
     * tag.
     */
    public static String getWidgetSizeOf(LauncherAppWidgetInfo info) {
        return info.widgetSize;
    }

    /**
     * Same check as in parseProviderMetadata, but it returns the valid size, or an empty string
     * for a missing or bad value, instead of setting a field.
     */
    public static String getWidgetSizeFromProvider(ComponentName provider) {
        final Bundle metaData = LauncherUtilities.getWidgetMetaData(provider);
        String widgetSize = metaData.getString("com.vivo.widget_size");
        if (!TextUtils.isEmpty(widgetSize)) {
            String[] sizeArr = widgetSize.split("\\*");
            if (sizeArr.length == 2) {
                try {
                    Integer.parseInt(sizeArr[0]);
                    Integer.parseInt(sizeArr[1]);
                    return widgetSize;
                } catch (Exception e) {
                    Logger.error(TAG, widgetSize + e);
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Bundle-based variant of the same check; a null bundle also returns an empty string.
     */
    public static String parseWidgetSize(Bundle metaData) {
        if (metaData != null) {
            String widgetSize = metaData.getString("com.vivo.widget_size");
            if (!TextUtils.isEmpty(widgetSize)) {
                String[] sizeArr = widgetSize.split("\\*");
                if (sizeArr.length == 2) {
                    try {
                        Integer.parseInt(sizeArr[0]);
                        Integer.parseInt(sizeArr[1]);
                        return widgetSize;
                    } catch (Exception e) {
                        Logger.error(TAG, widgetSize + e);
                        return "";
                    }
                }
            }
        }
        return "";
    }
}
