/*
 * Carries what the launcher needs to place a widget picked from a menu: provider info, minimum and
 * resize sizes, preview resources and grid spans. The main constructor derives all of these from
 * an AppWidgetProviderInfo. That includes the item type and two span pairs computed by
 * RegionPointUtil, one that honors a provider tag override and one that does not. The copy
 * constructor and the setters let callers clone the item and attach a host view or extras later.
 */
package app.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import com.evmerel.launcher2.data.info.BaseItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;

import app.grid.RegionPointUtil;
import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * 待添加的卡片信息
 */
public class PendingAddWidgetInfo extends BaseItemInfo {

    public static final String TAG = PendingAddWidgetInfo.class.getSimpleName();
    public int minWidth;
    public int minHeight;
    public int minResizeWidth;
    public int minResizeHeight;
    public int previewImage;
    public int iconRes;
    /**
     * This is the source for getProvider. The no-argument constructor leaves it null, so
     * getProvider then returns null.
     */
    public AppWidgetProviderInfo providerInfo;
    public AppWidgetHostView hostView;
    /**
     * pendingKey and pendingData are set together or not at all. The main constructor assigns them
     * only when both arguments are non-null.
     */
    public String pendingKey;

    public Parcelable pendingData;
    /**
     * Data the widget item carried when it was picked up; copies hand it on unchanged.
     */
    public Object itemData;
    /**
     * No shown constructor derives this from provider info. It is 0 unless the copy constructor or
     * a caller assigns it.
     */
    public int cellSpan;

    public boolean isLoaded = false;
    public Bundle extras = null;
    /**
     * 是否是系统自带卡片
     */
    public boolean originWidget = false;
    /**
     * spanX and spanY come from the size override that takes the provider tag into account.
     * defaultWidth and defaultHeight come from RegionPointUtil.getSpan without it, so the two
     * pairs can differ.
     */
    public int spanX;
    public int spanY;
    public int defaultWidth;
    public int defaultHeight;
    /**
     * Filled only when the provider info is a LauncherAppWidgetProviderInfo. It is null otherwise,
     * and also in a copy.
     */
    public Bitmap previewBitmap;

    /**
     * The item type is 20 by default and 50 when the provider is allowed as a system widget or the
     * launcher provider info reports type 1.
     */
    public PendingAddWidgetInfo(final AppWidgetProviderInfo info, final String key, Parcelable data) {
        setItemType(20);
        // info must be non-null because info.provider is read here and below.
        originWidget = LauncherUtilities.isComponentAllowed(info.provider);
        if (originWidget) {
            setItemType(50);
        }

        // Neither check lowers the type again, so the order of the two checks does not change the
        // result.
        if(info instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo providerInfo3 = (LauncherAppWidgetProviderInfo) info;
            previewBitmap = providerInfo3.getPreviewBitmap();
            if (providerInfo3.getCategory() == 1) {
                setItemType(50);
            }
        }

        Logger.verbose(TAG, "PendingAddWidgetInfo isOriginWidget " + originWidget + "; " + info.provider);
        setProviderInfo(info);
        setComponentName(info.provider);
        setMinWidth(info.minWidth);
        setMinHeight(info.minHeight);
        setMinResizeWidth(info.minResizeWidth);
        setMinResizeHeight(info.minResizeHeight);
        previewImage = info.previewImage;
        iconRes = info.icon;
        // The tag lookup yields null when the provider has no entry, and getSpanForSizeOverride
        // receives that null as it is.
        String providerTag = (String) WidgetMenuModel.getInstance().getProviderTags().get(info.provider);
        final int[] cellXY = RegionPointUtil.getSpanForSizeOverride(info, providerTag);
        spanX = cellXY[0];
        spanY = cellXY[1];
        final int[] widgetSize = RegionPointUtil.getSpan(info);
        defaultWidth = widgetSize[0];
        defaultHeight = widgetSize[1];
        if (key != null && data != null) {
            pendingKey = key;
            pendingData = data;
        }
    }

    /**
     * Makes a shallow copy of this class's fields: providerInfo, hostView, pendingData, itemData
     * and extras are shared references. originWidget and previewBitmap are not copied and keep
     * their defaults. Values held through base class setters, such as item type and component
     * name, are left to super().
     */
    public PendingAddWidgetInfo(PendingAddWidgetInfo pendingWidgetInfo) {
        super();
        this.minWidth = pendingWidgetInfo.minWidth;
        this.minHeight = pendingWidgetInfo.minHeight;
        this.minResizeWidth = pendingWidgetInfo.minResizeWidth;
        this.minResizeHeight = pendingWidgetInfo.minResizeHeight;
        this.previewImage = pendingWidgetInfo.previewImage;
        this.iconRes = pendingWidgetInfo.iconRes;
        this.providerInfo = pendingWidgetInfo.providerInfo;
        this.hostView = pendingWidgetInfo.hostView;
        this.pendingKey = pendingWidgetInfo.pendingKey;
        this.pendingData = pendingWidgetInfo.pendingData;
        this.itemData = pendingWidgetInfo.itemData;
        this.cellSpan = pendingWidgetInfo.cellSpan;
        this.spanX = pendingWidgetInfo.spanX;
        this.spanY = pendingWidgetInfo.spanY;
        this.defaultWidth = pendingWidgetInfo.defaultWidth;
        this.defaultHeight = pendingWidgetInfo.defaultHeight;
        this.isLoaded = pendingWidgetInfo.isLoaded;
        this.extras = pendingWidgetInfo.extras;
    }

    /**
     * Leaves every field at its default. Spans and sizes read as 0, and getProvider returns null
     * until providerInfo is set.
     */
    public PendingAddWidgetInfo() {
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }

    public void setHostView(AppWidgetHostView launcherAppWidgetHostView) {
        hostView = launcherAppWidgetHostView;
    }

    public void setProviderInfo(AppWidgetProviderInfo info) {
        providerInfo = info;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(final int minHeight) {
        this.minHeight = minHeight;
    }

    public AppWidgetHostView getHostView() {
        return hostView;
    }

    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinResizeWidth(int minWidth) {
        this.minResizeWidth = minWidth;
    }

    public void setMinResizeHeight(final int minHeight) {
        this.minResizeHeight = minHeight;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public int getCellSpan() {
        return cellSpan;
    }

    @Override
    public int getSpanX() {
        return spanX;
    }

    @Override
    public int getSpanY() {
        return spanY;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public boolean isOriginWidget() {
        return originWidget;
    }

    public ComponentName getProvider() {
        if (getProviderInfo() != null) {
            return getProviderInfo().provider;
        }
        return null;
    }

}
