/*
 * Models a desktop item of item type 50 that shows an app activity in a widget-sized view and is
 * tied to an AppWidgetProviderInfo. The constructors and applyConfig resolve the provider and fill
 * the inherited attribute and location with title, component, launch intent, icon and spans, then
 * call parseProviderMetadata to derive mProviderType from the provider component. Bitmaps come
 * from a live snapshot of the activity view when one is showing, otherwise from the stored icon or
 * the provider's preview, always scaled to the size of the item's cells. Shortcuts are read from
 * VirtualDisplayManager into maps keyed by id, and the cached external map decides isTransient.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.debug.DataItem;
import app.launcher.layout.LayoutMetrics;
import app.launcher.LauncherModel;
import app.grid.RegionPointUtil;
import sysutil.SystemServices;
import app.uninstall2.AppExecutors;
import app.util3.AppWidgetUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import widget2.WidgetsModel;
import log2.Logger;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityView;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherActivityViewInfo extends ItemInfo2 {
    private static final String TAG = "LauncherActivityViewInfo";

    public AppWidgetProviderInfo mProviderInfo;
    /**
     * Set by parseProviderMetadata from the provider component and copied by the copy constructor;
     * 0 means none, and 3 satisfies both isTypeOne and isTypeTwo.
     */
    public int mProviderType = 0;
    public boolean mIconDirty = false;
    // cached result of isResizable()
    public Boolean mResizableCache = null;

    // external widget shortcut
    public Map<String, WidgetShortcutInfo> mExternalWidgetShortcuts;

    /**
     * Leaves attribute, location and mProviderInfo at their defaults until a later call such as
     * applyConfig fills them; mProviderType stays 0 until then.
     */
    public LauncherActivityViewInfo() {

    }

    public LauncherActivityViewInfo(@NonNull LauncherAppWidgetProviderInfo providerInfo) {
        mProviderInfo = providerInfo;
        // The sequence is read once and passed to every attribute and location setter below, so
        // all of them receive the same value.
        long sequence = getSequence();
        ItemAttribute attribute = getAttribute();
        // -1001 is the same value applyConfig tests for; items carrying it have their provider
        // resolved from a stored package/class string instead of from AppWidgetManager.
        attribute.setAppWidgetId(-1001);
        attribute.setItemType(50, sequence);
        attribute.setProviderComponent(providerInfo.provider);
        // The component points at a fixed activity class inside the provider's package, not at the
        // provider class, so the launch intent opens that activity.
        ComponentName componentName = new ComponentName(providerInfo.provider.getPackageName(),
                "com.evmerel.widget.common.VivoComponentActivity");
        attribute.setComponentName(componentName, sequence);
        attribute.setIntent(createLaunchIntent(componentName), sequence);
        attribute.setIconBitmap(providerInfo.getPreviewBitmap(), sequence);

        // add init cell shape
        int[] cellSpans = RegionPointUtil.getSpan(mProviderInfo);
        // Launcher provider infos carry their own label, while plain ones are labelled through the
        // package manager; this same choice recurs in every constructor, in applyConfig and in
        // updateTitle.
        if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
            attribute.setTitle(((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel(),
                    sequence);
        } else {
            attribute.setTitle(mProviderInfo.loadLabel(SystemServices.getPackageManager()), sequence);
        }
        ItemLocation location = getLocation();
        // Span and minimum span both come from the provider, so a fresh item starts at its
        // smallest size.
        location.setSpanIfSequence(cellSpans[0], cellSpans[1], sequence);
        location.setMinSpanXIfSequence(cellSpans[0], sequence);
        location.setMinSpanYIfSequence(cellSpans[1], sequence);
        // Must run after setProviderComponent, because it reads the provider component to set
        // mProviderType.
        parseProviderMetadata();
    }

    public LauncherActivityViewInfo(@NonNull AppWidgetProviderInfo providerInfo
            , @NonNull LauncherActivityWrapper wrapper, Bitmap icon) {
        mProviderInfo = providerInfo;
        long sequence = getSequence();

        ItemAttribute attribute = getAttribute();
        attribute.setItemType(50, sequence);
        attribute.setProviderComponent(providerInfo.provider);
        ComponentName componentName = wrapper.getComponentName();
        attribute.setComponentName(componentName, sequence);
        attribute.setIntent(createLaunchIntent(componentName), sequence);
        // The icon is set on another thread, so it may still be missing when the constructor
        // returns. A null icon falls back to the preview looked up by provider name, and if that
        // is null as well, no icon is set.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap srcIcon = icon;
                if (srcIcon == null) {
                    srcIcon = AppWidgetUtils.getPreviewBitmapByName(LauncherApplication.getInstance()
                            , providerInfo.provider);
                }
                if (srcIcon != null) {
                    attribute.setIconBitmap(srcIcon, sequence);
                }
            }
        });

        // add init cell shape
        int[] cellSpans = RegionPointUtil.getSpan(mProviderInfo);

        if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
            attribute.setTitle(((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel()
                    , sequence);
        } else {
            attribute.setTitle(mProviderInfo.loadLabel(SystemServices.getPackageManager())
                    , sequence);
        }
        ItemLocation location = getLocation();
        location.setSpanIfSequence(cellSpans[0], cellSpans[1], sequence);
        location.setMinSpanXIfSequence(cellSpans[0], sequence);
        location.setMinSpanYIfSequence(cellSpans[1], sequence);
        parseProviderMetadata();
    }

    public LauncherActivityViewInfo(
            @NonNull ComponentName componentName
            , @NonNull AppWidgetProviderInfo providerInfo, ItemLocation pos) {
        mProviderInfo = providerInfo;
        long sequence = getSequence();
        ItemLocation location = getLocation();
        // Placement is copied field by field from pos, so the spans given there win over the
        // provider's own spans.
        location.setCellPositionIfSequence(pos.getCellX(), pos.getCellY(), sequence);
        location.setContainerIfSequence(pos.getContainer(), sequence);
        location.setScreenIfSequence(pos.getScreen(), sequence);
        location.setSpanIfSequence(pos.getSpanX(), pos.getSpanY(), sequence);
        location.setMinSpanIfSequence(pos.getMinSpanX(), pos.getMinSpanY(), sequence);
        ItemAttribute attribute = getAttribute();
        attribute.setComponentName(componentName, sequence);
        attribute.setIntent(createLaunchIntent(componentName), sequence);
        // With null provider info, no title or provider component is set here, and
        // parseProviderMetadata then keeps mProviderType unless a provider component was already
        // present.
        if (mProviderInfo != null) {
            if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
                attribute.setTitle(((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel(),
                        sequence);
            } else {
                attribute.setTitle(mProviderInfo.loadLabel(SystemServices.getPackageManager()), sequence);
            }
            attribute.setProviderComponent(mProviderInfo.provider);
        }

        attribute.setItemType(50, sequence);
        parseProviderMetadata();
    }

    /**
     * Copy constructor. Without provider info on the source the copied title is kept.
     */
    public LauncherActivityViewInfo(LauncherActivityViewInfo info) {
        super(info);
        mProviderInfo = info.getAppWidgetProviderInfo();
        if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
            getAttribute().setTitle(((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel(), getSequence());
        } else if (mProviderInfo != null) {
            getAttribute().setTitle(mProviderInfo.loadLabel(SystemServices.getPackageManager()), getSequence());
        }
        // Only flags and the provider type are copied by hand; mResizableCache and
        // mExternalWidgetShortcuts start null in the copy and are rebuilt on first use.
        flags = info.flags;
        mProviderType = info.mProviderType;
    }

    /**
     * get AppWidgetProviderInfo
     *
     * @return AppWidgetProviderInfo
     */
    public AppWidgetProviderInfo getAppWidgetProviderInfo() {
        return mProviderInfo;
    }

    /**
     * get PreviewBitmap
     *
     * @return Bitmap
     */
    public Bitmap getPreviewBitmap() {
        // Uses the layout active now, so the result is null unless the item is currently shown
        // live.
        return getPreviewBitmapForLayout(LayoutMetrics.currentLayoutType());
    }

    /**
     * get preview bitmap for specify layout type
     * @param layoutType layoutType
     * @return Bitmap
     */
    public Bitmap getPreviewBitmapForLayout(int layoutType) {
        Bitmap bitmap = null;
        // A bitmap is taken only from a live activity view that is visible and reports itself
        // available; in every other case this returns null, and getBitmapForCell then falls back
        // to the stored icon.
        if (getItemView() instanceof ActivityViewContainerPresenter) {
            LauncherActivityView activityView = ((ActivityViewContainerPresenter) getItemView())
                    .getContainer().getLauncherActivityView();
            if (activityView.getVisibility() == View.VISIBLE && activityView.isAvailable()) {
                bitmap = activityView.getBitmap();
                if (bitmap != null) {
                    int spanX = getSpanX();
                    int spanY = getSpanY();
                    int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(layoutType);
                    int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(layoutType);
                    // The target covers the spanned cells and the gaps between them, minus the
                    // widget padding on both sides. For example, spanX 2, cell width 100, gap 10
                    // and padding 8 give 2*100 - 16 + 10 = 194 pixels.
                    int outWidth = spanX * cellWidth
                            - 2 * LauncherAppWidgetView.sWidgetPadding
                            + (spanX - 1) * LauncherEnvironmentManager.getInstance().getCellGapX(layoutType);
                    int outHeight = spanY * cellHeight
                            - 2 * LauncherAppWidgetView.sWidgetPadding
                            + (spanY - 1) * LauncherEnvironmentManager.getInstance().getCellGapY(layoutType);
                    bitmap = AppWidgetUtils.createAdapterPreview(bitmap, outWidth, outHeight, 0);
                }
            }
        }
        return bitmap;
    }

    /**
     * The provider of the widget shown in the activity view, or null while it is not resolved.
     */
    public AppWidgetProviderInfo getProviderInfo() {
        return mProviderInfo;
    }

    /**
     * The cell bitmap resized for the item drawn spanY rows high, keeping its column span; used
     * to preview a size style before the item takes it.
     */
    public Bitmap getSizeStylePreview(int spanY) {
        int layoutType = LayoutMetrics.currentLayoutType();
        // Starts from the same live-or-stored bitmap as getBitmapForCell. Only the height uses the
        // requested spanY, so a 2x2 item asked for spanY 3 yields a 2-column, 3-row preview.
        Bitmap bitmap = getBitmapForCell(layoutType);
        if (bitmap == null) {
            return null;
        }
        int spanX = getSpanX();
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        int outWidth = spanX * env.getCellWidth(layoutType)
                - 2 * LauncherAppWidgetView.sWidgetPadding
                + (spanX - 1) * env.getCellGapX(layoutType);
        int outHeight = spanY * env.getCellHeight(layoutType)
                - 2 * LauncherAppWidgetView.sWidgetPadding
                + (spanY - 1) * env.getCellGapY(layoutType);
        return AppWidgetUtils.createAdapterPreview(bitmap, outWidth, outHeight, 0);
    }

    @Override
    public Bitmap getBitmap2() {
        return getScaledIcon(LayoutMetrics.currentLayoutType());
    }

    public Bitmap getScaledIcon(int layoutType) {
        // The stored icon from ItemInfo2 is used unless it is null or already recycled, in which
        // case the provider's preview is loaded; with no provider preview either, the result is
        // null.
        Bitmap bitmap = super.getBitmap2();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = AppWidgetUtils.getPreviewBitmap(LauncherApplication.getInstance()
                    , mProviderInfo);
        }
        if (bitmap != null) {
            int spanX = getSpanX();
            int spanY = getSpanY();
            int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth(layoutType);
            int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight(layoutType);
            int outWidth = spanX * cellWidth
                    - 2 * LauncherAppWidgetView.sWidgetPadding
                    + (spanX - 1) * LauncherEnvironmentManager.getInstance().getCellGapX(layoutType);
            int outHeight = spanY * cellHeight
                    - 2 * LauncherAppWidgetView.sWidgetPadding
                    + (spanY - 1) * LauncherEnvironmentManager.getInstance().getCellGapY(layoutType);
            // Scaled to the same span-based size as the live snapshot, so both sources fill the
            // item's cells alike.
            bitmap = AppWidgetUtils.createAdapterPreview(bitmap, outWidth, outHeight, 0);
        }
        return bitmap;
    }

    @UiThread
    public Bitmap getBitmapForCell(int layoutType) {
        // Prefers the live snapshot of what the activity shows now over the stored or provider
        // icon.
        Bitmap bitmap = getPreviewBitmapForLayout(layoutType);
        if (bitmap == null) {
            bitmap = getScaledIcon(layoutType);
        }
        return bitmap;
    }

    @Override
    public CharSequence getTitle() {
        // An empty title with a known component falls back to the component's short string form;
        // with no component, the empty title is returned as is.
        if (TextUtils.isEmpty(getAttribute().getTitle())
                && getAttribute().getComponentName() != null) {
            return getAttribute().getComponentName().toShortString();
        } else {
            return getAttribute().getTitle();
        }
    }

    public boolean isTransient() {
        // True exactly when external shortcuts exist; the first call may load them from
        // VirtualDisplayManager.
        return hasExternalWidgetShortcuts();
    }

    @Override
    public void fillValuesBase(ContentValues values) {
        // getBitmap2 scales to the current layout, so the stored icon depends on the layout active
        // when the values are written.
        Bitmap icon = getBitmap2();
        if (values != null && icon != null) {
            // Small bitmaps are flattened as they are. Larger ones are first scaled by the factor
            // computeMemoryScale returns, and the bitmap scaleBitmap returns is recycled once its
            // bytes are in values.
            if (BitmapUtils.isBitmapSmall(icon)) {
                values.put("icon"
                        , BitmapUtils.flattenBitmap(icon));
            } else {
                Bitmap bitmap = BitmapUtils.scaleBitmap(icon, BitmapUtils.computeMemoryScale(icon));
                values.put("icon", BitmapUtils.flattenBitmap(bitmap));
                if (bitmap != null) {
                    bitmap.recycle();
                }
                Logger.debug(TAG, "writeIconToValues bitmap large than 1M " + getTitle());
            }
        } else {
            // With null values or no icon, nothing is put under the icon key.
            Logger.debug(TAG, "writeIconToValues icon = null, " + toString());
        }
    }

    public ComponentName getProviderComponent() {
        ItemAttribute attribute = getAttribute();
        // A null attribute yields null, which parseProviderMetadata treats as having no provider.
        return attribute != null ? attribute.getProviderComponent() : null;
    }

    /** The widget provider, as the activity-view code names it. */
    public ComponentName getProvider() {
        return getProviderComponent();
    }

    /** The activity shown in the view: the component of the item's intent. */
    public ComponentName getActivityComponent() {
        // The intent's component wins; getComponentName is used only when the intent or its
        // component is null.
        return getIntent() != null && getIntent().getComponent() != null
                ? getIntent().getComponent() : getComponentName();
    }

    public int getAppWidgetId() {
        ItemAttribute attribute = getAttribute();
        // Returns -1 when there is no attribute; items built by the first constructor report
        // -1001.
        return attribute != null ? attribute.getAppWidgetId() : -1;
    }

    @Override
    public void applyConfig(DataItem dataItem) {
        // The base config is applied first; the else branch below reads the widget id from the
        // attribute, not from dataItem.
        super.applyConfig(dataItem);
        AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        if (dataItem.getAppWidgetId() == -1001) {
            String providerInfo = dataItem.getAppWidgetProvider();
            if (providerInfo != null) {
                // The provider is stored as package/class; a null string, or one that does not
                // split into exactly two parts, leaves mProviderInfo unchanged.
                String[] components = providerInfo.split("/");
                if (components.length == 2) {
                    String packageName = components[0];
                    String className = components[1];
                    mProviderInfo = WidgetsModel.getInstance()
                            .getWidgetProviderInfo(new ComponentName(packageName, className));
                }
            }
        } else {
            // Without the app-widget service, the provider info stays as it was.
            if (SystemServices.isAppWidgetAvailable()) {
                mProviderInfo = appWidgetManager.getAppWidgetInfo(getAttribute().getAppWidgetId());
            }
        }
        // Only the minimum spans and the title are refreshed from the provider; the current span
        // is left as the base config set it.
        if (mProviderInfo != null) {
            int[] cellSpans = RegionPointUtil.getSpan(mProviderInfo);
            long sequence = getSequence();
            ItemLocation location = getLocation();
            location.setMinSpanXIfSequence(cellSpans[0], sequence);
            location.setMinSpanYIfSequence(cellSpans[1], sequence);

            ItemAttribute attribute = getAttribute();
            if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
                attribute.setTitle(((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel(),
                        sequence);
            } else {
                attribute.setTitle(mProviderInfo.loadLabel(SystemServices.getPackageManager()), sequence);
            }
        }
        // Runs even when no provider was resolved, using whatever provider component the attribute
        // already holds.
        parseProviderMetadata();
    }

    public void removeFromDesktop() {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        // Only an item the model holds in its collection is rebound with a false flag; mIconDirty
        // is cleared in either case.
        if (model.isInCollection(this)) {
            model.bindItemForFlag(this, false);
        }
        mIconDirty = false;
    }

    public void updateIcon() {
        // Only a live snapshot is stored; when the view is not showing, the existing icon is left
        // untouched.
        Bitmap icon = getPreviewBitmap();
        if (icon != null) {
            getAttribute().setIconBitmap(icon, getSequence());
            Logger.debug(TAG, "updateIcon");
        } else {
            Logger.debug(TAG, "updateIcon, bitmap null");
        }
    }

    @Override
    public void updateTitle() {
        ItemAttribute attribute = getAttribute();
        long sequence = getSequence();
        // The title is also written as the key; with null provider info, neither title nor key
        // changes.
        if (mProviderInfo instanceof LauncherAppWidgetProviderInfo) {
            String title = ((LauncherAppWidgetProviderInfo) mProviderInfo).getLabel();
            attribute.setTitle(title, sequence);
            attribute.setKey(title);
        } else if (mProviderInfo != null) {
            String title = mProviderInfo.loadLabel(SystemServices.getPackageManager());
            attribute.setTitle(title, sequence);
            attribute.setKey(title);
        }
    }

    /**
     * Acts on the given item, not on this one: it binds that item to the container behind its
     * presenter view, and any other view type is ignored.
     */
    public void addToContainer(ItemInfo2 itemInfo) {
        if (itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
            ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) itemInfo.getItemView();
            if (presenter != null) {
                LauncherActivityViewContainer bubbletContainer = presenter.getContainer();
                if (bubbletContainer != null) {
                    bubbletContainer.setBindWidgetInfo(itemInfo);
                }
            }
        }
    }

    /**
     * The reverse of addToContainer: it clears the container's bound item.
     */
    public void removeFromContainer(ItemInfo2 itemInfo, boolean animate) {
        if (itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
            ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) itemInfo.getItemView();
            if (presenter != null) {
                LauncherActivityViewContainer bubbletContainer = presenter.getContainer();
                if (bubbletContainer != null) {
                    bubbletContainer.setBindWidgetInfo(null);
                }
            }
        }
    }

    public void parseProviderMetadata() {
        ComponentName componentName = getProviderComponent();
        if (componentName != null) {
            // Without a provider component, the previous mProviderType is kept; for a new item
            // that is 0.
            mProviderType = LauncherUtilities.parseWidgetSlideMode(componentName);
        }
        Logger.debug(TAG, "parseProviderMetadata type " + mProviderType + "; " + componentName);
    }

    public boolean isTypeNone() {
        return mProviderType == 0;
    }

    public boolean isTypeOne() {
        // 3 counts as both type one and type two, so isTypeOne and isTypeTwo are not exclusive.
        return mProviderType == 1 || mProviderType == 3;
    }

    public boolean isTypeTwo() {
        return mProviderType == 2 || mProviderType == 3;
    }

    /**
     * The shortcuts the activity view's app publishes for its popup, keyed by shortcut id, in the
     * order the virtual display reports them. Entries that do not parse are left out.
     */
    public Map<String, LocalShortcutInfo> getShortcutMap() {
        // A new LinkedHashMap on every call keeps the report order. A repeated id replaces the
        // value but keeps its first position.
        Map<String, LocalShortcutInfo> shortcutMap = new java.util.LinkedHashMap<>();
        List<String> shortcutData = VirtualDisplayManager.getInstance()
                .getWidgetShortcuts(getComponent2(), getAppWidgetId(), getProviderComponent());
        if (shortcutData != null) {
            for (String data : shortcutData) {
                for (LocalShortcutInfo shortcut : LocalShortcutInfo.parseWidgetShortcut(data)) {
                    shortcutMap.put(shortcut.getWidgetShortcutId(), shortcut);
                }
            }
        }
        return shortcutMap;
    }

    // external widget shortcut

    public Map<String, WidgetShortcutInfo> loadExternalWidgetShortcuts() {
        // The same map instance is reused and cleared on every load, so a map returned earlier
        // changes with each reload. When ids repeat, the last entry wins.
        if (mExternalWidgetShortcuts == null) {
            mExternalWidgetShortcuts = new HashMap<>();
        }
        ComponentName componentName = getProviderComponent();
        mExternalWidgetShortcuts.clear();
        List<String> localShortcuts = VirtualDisplayManager.getInstance()
                .getWidgetShortcuts(getComponent2(), getAppWidgetId(), componentName);
        if (localShortcuts != null) {
            for (String s : localShortcuts) {
                List<WidgetShortcutInfo> localWidgetList = WidgetShortcutInfo.parseWidgetShortcuts(s);
                if (localWidgetList.size() > 0) {
                    for (WidgetShortcutInfo local : localWidgetList) {
                        mExternalWidgetShortcuts.put(local.getId(), local);
                    }
                }
            }
        }
        Logger.debug(TAG, "getExternalWidgetLocalShortcut size " + mExternalWidgetShortcuts.size());
        return mExternalWidgetShortcuts;
    }

    public boolean hasExternalWidgetShortcuts() {
        boolean hasShortcut;
        // After the first load the cached map is used as is; new shortcuts are seen only after
        // loadExternalWidgetShortcuts runs again.
        if (mExternalWidgetShortcuts != null) {
            hasShortcut = mExternalWidgetShortcuts.size() > 0;
        } else {
            Map<String, WidgetShortcutInfo> shortcuts = loadExternalWidgetShortcuts();
            hasShortcut = shortcuts != null && shortcuts.size() > 0;
        }
        return hasShortcut;
    }

    public static Intent createLaunchIntent(ComponentName componentName) {
        Intent intent = new Intent("vivo.intent.component.LAUNCHER")
                .setComponent(componentName);
        // NEW_TASK allows starting from a non-activity context, RESET_TASK_IF_NEEDED resets an
        // existing task when it is brought forward, and LAUNCH_ADJACENT asks the system to open
        // the activity beside the current one in split-screen mode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        return intent;
    }

    public static LauncherActivityViewInfo create(Context context, LauncherAppWidgetInfo widgetInfo) {
        ComponentName componentName = widgetInfo.getComponentName();
        HashMap<ComponentName, LauncherActivityWrapper> itemInfos = LauncherLoadManager.getInstance(context)
                .getComponentItemInfos();
        LauncherActivityWrapper launcherActivityInfoCompat = null;
        // Picks the wrapper whose package matches the widget's package; when several match, the
        // last one in the map's iteration order is kept.
        for (ComponentName item : itemInfos.keySet()) {
            if (item.getPackageName().equals(componentName.getPackageName())) {
                launcherActivityInfoCompat = itemInfos.get(item);
            }

        }
        Logger.debug(TAG, "drop create LauncherActivityView:" + componentName + ";launcherActivityInfoCompat " + launcherActivityInfoCompat);
        AppWidgetProviderInfo info = widgetInfo.getProviderInfo();
        LauncherActivityViewInfo data = null;
        Logger.debug(TAG, "widgetProviderInfo= " + info);
        // Launcher provider infos need no wrapper. Plain ones need both provider info and a
        // matching wrapper, otherwise null is returned. In both cases the widget's icon is then
        // set on the new item.
        if (info instanceof LauncherAppWidgetProviderInfo) {
            data = new LauncherActivityViewInfo((LauncherAppWidgetProviderInfo) info);
            data.getAttribute().setIconBitmap(widgetInfo.getIcon());
        } else if (info != null && launcherActivityInfoCompat != null) {
            data = new LauncherActivityViewInfo(info, launcherActivityInfoCompat, widgetInfo.getPreviewBitmap());
            data.getAttribute().setItemType(50);
            data.getAttribute().setIconBitmap(widgetInfo.getIcon());
        }
        return data;
    }

    public boolean isResizable() {
        // Computed on the first call and cached for the object's lifetime; with no provider info,
        // the check goes by the provider component alone.
        if (mResizableCache == null) {
            if (getAppWidgetProviderInfo() == null) {
                mResizableCache = LauncherUtilities.checkWidgetShowTitle(getProviderComponent());
            } else {
                mResizableCache =
                        LauncherUtilities.shouldShowWidgetTitle(getAppWidgetProviderInfo());
            }
        }
        return mResizableCache;
    }
}
