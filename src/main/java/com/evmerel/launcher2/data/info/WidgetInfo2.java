/*
 * Holds one entry of the widget list: the packages it covers, their AppWidgetProviderInfo list,
 * title, preview and bound LauncherAppWidgetInfo, plus flags for pinning, expansion, hiding and an
 * activation tip. setDownloadTime ties the activation tip to isOverWeekTime, clearing it and
 * updating WidgetsModel once a week has passed since download. copy gives a new entry with fresh
 * ids and providers collections, and getPreview builds an icon through a chain of fallbacks that
 * ends at a default widget drawable.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import calendar.icon.DynamicIconBase;
import icon.IconProcessUtil;
import log2.Logger;
import sysutil.SystemServices;
import app.util3.AppWidgetUtils;
import widget2.WidgetsModel;

/**
 * One widget entry that groups the providers of the packages in ids. Equality looks only at
 * activateTip, title, packageName, updateTime, providers and binding. hashCode uses activateTip,
 * title text, packageName and updateTime, so two equal entries hash the same.
 */
public class WidgetInfo2 {

    /**
     * 组件名称。
     */
    public ComponentName componentName;

    /**
     * 包名集合。
     */
    public HashSet<String> ids = new HashSet<>();
    /**
     * Set to null by the five-argument constructor and carried over by copy.
     */
    public String uniqueId;

    /**
     * 应用包名。
     */
    public String packageName;

    /**
     * 小部件providers。
     */
    public List<AppWidgetProviderInfo> providers = new ArrayList<>();

    /**
     * 小部件标题。
     */
    public CharSequence title = "";

    /**
     * 小部件副标题。
     */
    public String subtitle = "";

    /**
     * 预览图标
     */
    public Bitmap preview;

    /**
     * 小部件状态信息。
     */
    public LauncherAppWidgetInfo binding = null;

    /**
     * False from both constructors until setLoaded is called.
     */
    public boolean loaded = false;

    public String key = null;

    //桌面挂件是否隐藏
    public boolean hidden = false;

    /**
     * Defaults to -1 and is compared by both equals and hashCode.
     */
    public long updateTime = -1;

    //下载时间
    public long downloadTime = -1;

    //标题显示模式
    public int displayMode = 0x03;

    //是否显示激活提示
    public boolean activateTip = false;

    //是否新增
    public boolean newlyAdded2 = false;

    //是否在金刚位
    public boolean pinned = false;

    //是否展开显示
    public boolean expanded = false;

    public String className = null;

    /**
     * Stays -1 until setWidgetId is called.
     */
    public int widgetId = -1;

    /**
     * Carried over by copy; nothing else in this class reads it.
     */
    public String sourceTag = "";

    public WidgetInfo2() {

    }

    /**
     * 创建一个小部件对象。
     *
     * @param ids        包名集合。
     * @param providers  小部件providers。
     * @param preview    小部件预览图。
     * @param title      小部件标题。
     * @param subtitle   小部件副标题。
     */
    public WidgetInfo2(HashSet<String> ids, List<AppWidgetProviderInfo> providers, Bitmap preview,
                       CharSequence title, String subtitle) {
        // Keeps the given ids and providers collections as they are, so the entry shares them with
        // the caller.
        this.ids = ids;
        uniqueId = null;
        this.providers = providers;
        this.title = title;
        this.subtitle = subtitle;
        loaded = false;
    }


    /**
     * 获取下载时间
     *
     * @return 下载时间
     */
    public long getDownloadTime() {
        return downloadTime;
    }

    /**
     * 设置下载时间
     *
     * @param downloadTime 下载时间
     */
    public void setDownloadTime(long downloadTime) {
        // Stores the time first; then, only if the activation tip is on and at least a week has
        // passed, turns the tip off and marks each package in ids as false in WidgetsModel.
        this.downloadTime = downloadTime;
        if (isActivateTip()) {
            //tips激活缓存逻辑
            if (isOverWeekTime()) {
                setActivateTip(false, "setDownloadTime");
                Iterator<String> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    WidgetsModel.getInstance().updatePkgState(packageName, false);
                }
            }
        }
    }

    /**
     * ids and providers get new collections holding the same elements, while componentName, title,
     * preview and binding are shared references.
     */
    public static WidgetInfo2 copy(WidgetInfo2 info) {
        WidgetInfo2 widget = new WidgetInfo2();

        widget.componentName = info.componentName;
        widget.ids.addAll(info.ids);
        widget.uniqueId = info.uniqueId;
        widget.packageName = info.packageName;
        widget.title = info.title;
        widget.subtitle = info.subtitle;
        widget.providers.addAll(info.providers);
        widget.preview = info.preview;
        widget.binding = info.binding;
        widget.loaded = info.loaded;
        widget.key = info.key;
        widget.updateTime = info.updateTime;
        widget.downloadTime = info.downloadTime;
        widget.displayMode = info.displayMode;
        widget.activateTip = info.activateTip;
        widget.newlyAdded2 = info.newlyAdded2;
        widget.pinned = info.pinned;
        widget.expanded = info.expanded;
        widget.className = info.className;
        widget.widgetId = info.widgetId;
        widget.sourceTag = info.sourceTag;

        return widget;

    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setNewlyAdded2(boolean newlyAdded2) {
        this.newlyAdded2 = newlyAdded2;
    }

    public void setWidgetId(int id) {
        this.widgetId = id;
    }

    public void setBinding(LauncherAppWidgetInfo binding) {
        this.binding = binding;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Gets package name.
     *
     * @return the package name
     */
    public String getPackageName2() {
        return packageName;
    }

    /**
     * Sets package name.
     *
     * @param packageName the package name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * Gets providers.
     *
     * @return the providers
     */
    public List<AppWidgetProviderInfo> getProviders() {
        return providers;
    }


    /**
     * Gets title.
     *
     * @return the title
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Gets subtitle.
     *
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Sets subtitle.
     *
     * @param subtitle the subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    /**
     * Checks, in order, activateTip, title text, packageName, updateTime, provider lists and
     * binding, returning false at the first difference. Provider lists match when their sizes
     * agree and each contains all of the other, so order is ignored. Bindings compare by toString,
     * and an entry with a binding never equals one without.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        boolean isSame = true;
        if (obj == this) {
            return true;
        } else if (obj instanceof WidgetInfo2) {

            WidgetInfo2 packageItem = (WidgetInfo2) obj;
            if (this.activateTip != packageItem.isActivateTip()) {
                return false;
            }
            if (!TextUtils.equals(this.title, packageItem.getTitle())) {
                return false;
            }
            if (this.packageName != null && packageItem.getPackageName2() != null) {
                if (!this.packageName.equals(packageItem.getPackageName2())) {
                    return false;
                }
            } else if (this.packageName != null || packageItem.getPackageName2() != null) {
                return false;
            }

            if (this.updateTime != packageItem.getUpdateTime()) {
                return false;
            }

            if (this.providers != null && packageItem.getProviders() != null) {
                if (this.providers.size() != packageItem.getProviders().size()) {
                    return false;
                }
                isSame = this.providers.containsAll(packageItem.getProviders())
                        && packageItem.getProviders().containsAll(this.providers);
                if (!isSame) {
                    return false;
                }
            } else if (this.providers != null || packageItem.getProviders() != null) {
                return false;
            }

            if (this.binding != null && packageItem.getBinding() != null) {
                return this.binding.toString().equals(packageItem.getBinding().toString());
            } else if (this.binding == null && packageItem.getBinding() == null) {
                return true;
            }

        }

        return false;
    }


    /**
     * Gets component name.
     *
     * @return the component name
     */
    public ComponentName getComponentName() {
        return componentName;
    }

    /**
     * Gets provider count.
     *
     * @return the provider count
     */
    public int getProviderCount() {
        // A null provider list counts as 0.
        return providers == null ? 0 : providers.size();
    }

    @Override
    public int hashCode() {
        return Objects.hash(activateTip, title == null ? null : title.toString(), packageName, updateTime);
    }


    public int getWidgetId() {
        return widgetId;
    }

    public LauncherAppWidgetInfo getBinding() {
        return binding;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * The entry's layout in the widget list: the display mode set by WidgetMenuModel (1 for the
     * origin widget groups and synthetic entries, 2 for the UI widget groups, 3 for classic ones).
     */
    public int getLayoutType() {
        return displayMode;
    }

    public boolean isHidden() {
        return hidden;
    }

    public List<String> getIds() {
        // Returns a new list, so changes to it do not reach ids; the order follows HashSet
        // iteration.
        ArrayList<String> names = new ArrayList<>(ids);
        return names;
    }

    public String getClassName() {
        return className;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Tries in turn the first provider's icon resource when that provider is one of the three
     * AppWidgetUtils providers, the app icon of packageName (redrawn as a dynamic icon when
     * DynamicIconBase says so), the icon of the binding's provider package, and finally the
     * default widget drawable. Each failing step, including an empty providers list or a null
     * binding, is caught and logged so the next step runs.
     */
    public Bitmap getPreview() {
        Bitmap iconBitmap = null;
        Drawable iconDrawable = null;
        PackageManager pm = null;
        try {
            pm = SystemServices.getPackageManager();
            if ((providers.get(0) != null && AppWidgetUtils.atomicAppWidget22.equals(providers.get(0).provider))
                    || AppWidgetUtils.atomicAppWidget42.equals(providers.get(0).provider)
                    || AppWidgetUtils.oblaLinProvider.equals(providers.get(0).provider)) {
                int id = providers.get(0).icon;
                // A resource id of 0 means no icon, so the app icon below is used instead.
                if (id != 0) {
                    iconDrawable = pm.getDrawable(providers.get(0).provider.getPackageName(),
                                    id, null);
                }
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName2(), PackageManager.GET_META_DATA);
            if (iconDrawable == null) {
                iconDrawable = appInfo.loadIcon(pm);
            }
            if (DynamicIconBase.isDynamicIcon(this.getPackageName2())) {
                Logger.d("WidgetInfoWithApplicationTitle", "dynamicIcon ");
                iconBitmap = IconProcessUtil.redrawIconBySystem(LauncherApplication.getInstance(), this.getPackageName2(), appInfo.className, iconDrawable, false);
            } else {
                iconBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), iconDrawable);
            }
        } catch (Exception e) {
            Logger.e("WidgetInfoWithApplicationTitle", "exception:", e);
        }
        if (iconBitmap == null) {
            try {
                ApplicationInfo appInfo1 = pm.getApplicationInfo(this.getBinding().getProviderInfo().provider.getPackageName(), PackageManager.GET_META_DATA);
                iconDrawable = appInfo1.loadIcon(pm);
                iconBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), iconDrawable);
            } catch (Exception e) {
                Logger.e("WidgetInfoWithApplicationTitle", "exception1:", e);
            }
        }

        if (iconBitmap == null) {
            iconBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(),
                    LauncherApplication.getInstance().getResources().getDrawable(R.drawable.icon_default_widget, null));
        }
        return iconBitmap;
    }

    // 距下载时间是否已满一周
    public final boolean isOverWeekTime() {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. With downloadTime still at its default
        // -1 the difference is the current time plus one, so the result is true.
        if (currentTime - this.downloadTime >= 604800000L) {
            result = true;
        }
        Logger.d("WidgetInfoWithApplicationTitle", "hasOverWeekTime result" + result);
        return result;
    }
    public boolean isActivateTip() {
        return this.activateTip;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isNewlyAdded2() {
        return newlyAdded2;
    }
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * from names the caller and is used only in the log line.
     */
    public void setActivateTip(boolean activateTip,String from) {
        Logger.d("WidgetInfoWithApplicationTitle", "setActivateTip mActivateTip =" + activateTip + ", caller =" + from);
        //设置是否显示激活提示
        this.activateTip = activateTip;
    }
}
