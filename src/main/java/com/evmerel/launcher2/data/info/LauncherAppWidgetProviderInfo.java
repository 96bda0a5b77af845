/*
 * Extends the platform AppWidgetProviderInfo with launcher-side metadata for a widget card:
 * category, cell span, content key, description, install time, and pinned, hidden and vivoTheme
 * flags, all public and mutable. The constructors fill the inherited provider, label and size
 * fields and copy the minimum size into the minimum resize size. getPreviewBitmap picks a preview
 * source from the provider and the vivoTheme flag, reading the launcher instance and
 * WidgetMenuModel singletons. It returns null when no source applies or loading fails.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Trace;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;

import app.util3.BitmapUtils;
import log2.Logger;
import widget2.WidgetsModel;

public final class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {

    private static final String TAG = "LauncherAppWidgetProviderInfo";

    /**
     * 卡片分类
     */
    public int category = 3;
    /**
     * 卡片所占格子数
     */
    public int cellSpan = 0;

    /**
     * 卡片内容key
     */
    public String key = "";
    /**
     * 描述
     */
    public String description = "";
    /**
     * 安装时间
     */
    public long installTime = -1;
    /**
     * 是否已固定
     */
    public boolean pinned = false;
    /**
     * 是否隐藏
     */
    public boolean hidden = false;
    /**
     * 是否为vivo主题
     */
    public boolean vivoTheme = false;

    /**
     * Every field keeps its default here, including a null provider, so getPreviewBitmap takes its
     * provider-null branch.
     */
    public LauncherAppWidgetProviderInfo() {
    }

    /**
     * 根据卡片信息创建,最小缩放尺寸与最小尺寸相同
     */
    public LauncherAppWidgetProviderInfo(ComponentName pcp, String label, int cellSpan, int category, String key, int minWidthDp, int minHeightDp, String description) {
        this.provider = pcp;
        this.minWidth = minWidthDp;
        this.minHeight = minHeightDp;
        this.label = label;
        this.cellSpan = cellSpan;
        this.key = key;
        this.category = category;
        this.description = description;
        // The resize lower bound is set to the starting size, so a card built here starts at its
        // smallest resizable size.
        this.minResizeWidth = minWidthDp;
        this.minResizeHeight = minHeightDp;
    }

    /**
     * Same as the constructor above but also sets installTime. The shorter and no-argument
     * constructors leave it at -1.
     */
    public LauncherAppWidgetProviderInfo(ComponentName pcp, String label, int cellSpan, int category, long installTime, String key, int minWidthDp, int minHeightDp, String description) {
        this(pcp, label, cellSpan, category, key, minWidthDp, minHeightDp, description);
        this.installTime = installTime;
    }

    public String getKey() {
        return key;
    }

    public boolean isVivoTheme() {
        return vivoTheme;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 加载卡片预览图：有provider时优先从缓存中取，其次从预览文件路径取；
     * provider为空时加载发现更多或vivo主题的预览图。
     *
     * @return 该卡片对应的预览图, 可能为null
     */
    public Bitmap getPreviewBitmap() {
        Bitmap previewBitmap = null;
        // Logs the isRestoring value, or null when no launcher instance exists.
        Logger.d(TAG, "getPreviewBitmap Launcher.isRefreshWidgetBitmap= " + (Launcher.getInstance() != null ? Launcher.getInstance().isRestoring() : null));
        try {
            // Nothing is loaded unless a launcher instance exists and isRestoring() is true;
            // otherwise previewBitmap stays null.
            if (Launcher.getInstance() != null && Launcher.getInstance().isRestoring() && provider != null) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, " className= " + provider.getClassName());
                //优先从记录缓存中找，其次从文件找
                Bitmap uiBitmap = WidgetsModel.getBitmap(provider);
                // The stored preview file for this provider is used only when the cache has no
                // bitmap. The decode is sampled and labeled with the package name.
                if (null == uiBitmap && WidgetMenuModel.getInstance().getPreviewPaths().containsKey(provider)) {
                    uiBitmap = BitmapUtils.decodeSampledFile((String) WidgetMenuModel.getInstance().getPreviewPaths().get(provider), "loadProviderInfo_" + provider.getPackageName());
                }
                previewBitmap = uiBitmap;
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } else if (Launcher.getInstance() != null && Launcher.getInstance().isRestoring() && provider == null) {
                // With no provider, the explore-more preview file is used when its path is set and
                // vivoTheme is false. With vivoTheme true, the bundled drawable is used even if a
                // path is set. With no path and vivoTheme false, the result is null.
                if (WidgetMenuModel.getInstance().getPreviewPath() != null && !vivoTheme) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ExploreMoreInfo");
                    previewBitmap = BitmapUtils.decodeFileScaled(WidgetMenuModel.getInstance().getPreviewPath(), "ExploreMoreInfo");
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } else if (vivoTheme) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VivoThemeInfo");
                    previewBitmap = BitmapUtils.decodeResourceTraced(LauncherApplication.getInstance().getResources(),
                            R.drawable.vivo_widget_preview, "VivoThemeInfo");
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }

        } catch (Exception e) {
            // Errors are logged and not thrown, so callers only ever see a bitmap or null.
            Logger.e(TAG, "getPreviewBitmap error", e);
        }
        return previewBitmap;
    }

    public ComponentName getProvider() {
        return provider;
    }

    public int getCategory() {
        return category;
    }

    public long getInstallTime() {
        return installTime;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVivoTheme(boolean vivoTheme) {
        this.vivoTheme = vivoTheme;
    }

    public String toString() {
        // Only the provider is shown, so two entries for the same provider print the same.
        return "AppWidgetProviderInfo(" + this.provider + ")";
    }
}
