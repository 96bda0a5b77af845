/*
 * Feeds a RecyclerView of widget entries grouped by layout type. Rows of layout type 1 come first,
 * then type 2, then either oldWidgetCount rows that show the "more widgets" list (displayMode 0)
 * or a single footer tip row. initWidgetLists copies the caller's list and counts each layout
 * type, and those counts alone drive getItemCount, getItemViewType and isSnapAllowed, so the list
 * must already be grouped in that order, which WidgetInfoComparator gives through sortWidgets.
 * findWidgetIndex turns a package, class and provider id into a row and provider slot, and item
 * views clear tip badges by calling back through activeTipListener into updateActiveTip.
 */
package com.evmerel.launcher2.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.allapps.globalwidgets.GlobalBottomTips;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.grid.RegionPointUtil;
import app.grid.WidgetCountUtils;

import app.nightmode.NightModeHelper;

import app.util3.AlphabetUtils;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;

import log2.Logger;

import widget2.WidgetsModel;

public class AllWidgetRecyclerAdapterOS2 extends RecyclerView.Adapter<AllWidgetRecyclerAdapterOS2.WidgetViewHolder> {

    /**
     * Rows are bound by index from this list, so its order must match the position ranges that
     * getItemViewType derives from the layout-type counts.
     */
    public List<WidgetInfo2> allWidgets = new ArrayList<>(); // 存储显示的widget 及应用的信息
    public List<WidgetInfo2> secondaryWidgets = new ArrayList<>();  //次要的widget
    public List<AppWidgetProviderInfo> providerInfos = new ArrayList<>();

    /**
     * Orders provider infos by widget type ascending, then puts providers in musicSteepWidgets
     * ahead of the others, then compares the collated sort keys of the labels, and finally
     * compares the two span values from RegionPointUtil, which are computed with the title
     * registered for each provider in componentTitles.
     */
    public static class WidgetProviderComparator implements Comparator<AppWidgetProviderInfo> {
        /**
         * Collator for the Chinese locale; it compares the AlphabetUtils sort keys, not the raw
         * labels.
         */
        public final Collator collator = Collator.getInstance(Locale.CHINA);
        /**
         * Replaced by the constructor argument and read only when labels tie; a provider missing
         * from the map passes a null title to RegionPointUtil.
         */
        public Map<ComponentName, String> componentTitles = new HashMap<>();

        public WidgetProviderComparator(Map<ComponentName, String> titles) {
            componentTitles = titles;
        }

        @Override
        public int compare(AppWidgetProviderInfo self, AppWidgetProviderInfo another) {
            // A null left side sorts first and a null right side sorts last.
            if (self == null) {
                return -1;
            }
            if (another == null) {
                return 1;
            }

            // Widget type is the primary key; the lower value from AppWidgetUtils.getWidgetTypeOf
            // sorts earlier.
            int selfType = AppWidgetUtils.getWidgetTypeOf(self);
            int anotherType = AppWidgetUtils.getWidgetTypeOf(another);

            if (selfType < anotherType) {
                return -1;
            }

            if (selfType > anotherType) {
                return 1;
            }

            // Among providers of the same type, one listed in musicSteepWidgets comes before one
            // that is not; if both or neither are listed, the label decides.
            List<ComponentName> musicSteepWidgets = LauncherSpecialConstants.musicSteepWidgets;
            if (musicSteepWidgets.contains(self.provider) && !musicSteepWidgets.contains(another.provider)) {
                return -1;
            }

            if (!musicSteepWidgets.contains(self.provider) && musicSteepWidgets.contains(another.provider)) {
                return 1;
            }

            // Labels go through AlphabetUtils.getSortKey before collation, so two labels with
            // equal sort keys count as a tie here.
            String selfLabel = AlphabetUtils.getSortKey(getWidgetLabel(self));
            String anotherLabel = AlphabetUtils.getSortKey(getWidgetLabel(another));
            int labelResult = collator.compare(selfLabel, anotherLabel);

            if (labelResult != 0) {
                return labelResult;
            } else {
                // Labels tie, so the span arrays decide: element 0 first, then element 1. For
                // example, {2, 2} against {4, 2} returns -1 because 2 < 4, and {4, 2} against {4,
                // 2} falls through to 0.
                String selfTitle = componentTitles.get(self.provider);
                String anotherTitle = componentTitles.get(another.provider);
                int[] selfSize = RegionPointUtil.getSpanForSizeOverride(self, selfTitle);
                int[] anotherSize = RegionPointUtil.getSpanForSizeOverride(another, anotherTitle);

                if (selfSize[0] < anotherSize[0]) {
                    return -1;
                }
                if (selfSize[0] > anotherSize[0]) {
                    return 1;
                }

                if (selfSize[1] < anotherSize[1]) {
                    return -1;
                }
                if (selfSize[1] > anotherSize[1]) {
                    return 1;
                }
            }

            return 0;
        }
    }

    /**
     * Sorts entries by layout type ascending. Within layout type 1 it orders visible before
     * hidden, not loaded before loaded, expanded before collapsed, fewer providers first, then the
     * most recent update time first. Every remaining tie falls to a collated comparison of the
     * subtitle, or of the title when the subtitle is empty.
     */
    public static class WidgetInfoComparator implements Comparator<WidgetInfo2> {
        public final Collator collator2 = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(WidgetInfo2 self, WidgetInfo2 another) {
            if (self == null && another == null) {
                return 0;
            }
            if (self == null) {
                return -1;
            }
            if (another == null) {
                return 1;
            }
            // Layout type is the primary key, ascending, so type 1 entries precede type 2 entries
            // and the rest, matching the adapter's row ranges.
            if (self.getLayoutType() < another.getLayoutType()) {
                return -1;
            }

            if (self.getLayoutType() > another.getLayoutType()) {
                return 1;
            }
            // The status keys apply only when both entries are type 1; equal types other than 1 go
            // straight to the label comparison.
            if (self.getLayoutType() == 1 && another.getLayoutType() == 1) {
                if (self.isHidden() && !(another.isHidden())) {
                    return 1;
                }
                if (!self.isHidden() && another.isHidden()) {
                    return -1;
                }
                // Not-loaded entries sort ahead of loaded ones, the opposite direction from the
                // expanded check that follows.
                if (self.isLoaded() && !(another.isLoaded())) {
                    return 1;
                }
                if (!self.isLoaded() && another.isLoaded()) {
                    return -1;
                }
                if (self.isExpanded() && !(another.isExpanded())) {
                    return -1;
                }
                if (!self.isExpanded() && another.isExpanded()) {
                    return 1;
                }
                if (self.getProviderCount() < another.getProviderCount()) {
                    return -1;
                }
                if (self.getProviderCount() > another.getProviderCount()) {
                    return 1;
                }
                // Update time sorts descending: the larger value returns -1, so the more recent
                // entry comes first.
                if (self.getUpdateTime() > another.getUpdateTime()) {
                    return -1;
                }
                if (self.getUpdateTime() < another.getUpdateTime()) {
                    return 1;
                }
            }

            // The subtitle is preferred; an empty or null one is replaced by the title, so an
            // entry without a subtitle and titled "Clock" is compared as "Clock".
            String selfLabel = self.getSubtitle();
            String anotherLabel = another.getSubtitle();
            String selfText = self.getTitle().toString();
            String anotherText = another.getTitle().toString();
            if (TextUtils.isEmpty(selfLabel)) {
                selfLabel = selfText;
            }
            if (TextUtils.isEmpty(anotherLabel)) {
                anotherLabel = anotherText;
            }
            return collator2.compare(selfLabel, anotherLabel);
        }
    }


    /**
     * Copied in initWidgetLists and handed whole to every row of view type 3 when displayMode is
     * 0.
     */
    public List<WidgetInfo2> moreWidgets = new ArrayList<>();
    /**
     * The next three counts hold the entries of layout type 1, type 2 and any other type, filled
     * by initWidgetLists; they set the row ranges used by getItemCount, getItemViewType and
     * isSnapAllowed.
     */
    public int originWidgetCount = 0;
    public int torviRiaWidgetCount = 0;
    public int oldWidgetCount = 0;
    public Context context;
    public LayoutInflater inflater;
    public int cellWidthPx = 0;
    public int cellHeightPx = 0;
    public int paddingLeftPx = 0;
    public int paddingTopPx = 0;

    public boolean isPreviewing = false;
    private static final String TAG = "Launcher.AllWidgetRecyclerAdapterOS2";
    /**
     * 0 shows oldWidgetCount rows of view type 3 after the widget rows; any other value, including
     * the initial -1, shows one footer row of view type 4.
     */
    public int displayMode = -1;

    /**
     * Cell size and padding are read once at construction, so later changes in
     * LauncherEnvironmentManager do not reach this adapter.
     */
    public AllWidgetRecyclerAdapterOS2(Context context) {
        LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cellWidthPx = lem.getCellWidthPx();
        this.cellHeightPx = lem.getCellHeightPx();
        this.paddingLeftPx = lem.getPaddingLeftPx();
        this.paddingTopPx = lem.getPaddingTopPx();
    }

    /**
     * Launcher-defined providers return their key. Any other provider has its receiver meta-data
     * read through PackageManager, and the description string resource is resolved from the
     * provider app's resources. A receiver without that meta-data entry yields an empty string.
     */
    public static String getWidgetDescription(AppWidgetProviderInfo widgetInfo) {
        if (widgetInfo instanceof LauncherAppWidgetProviderInfo) {
            return ((LauncherAppWidgetProviderInfo) widgetInfo).getKey();
        } else {
            String description = "";
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();
            try {
                // Any exception here or below, such as a missing receiver or resource, is caught,
                // logged, and leaves description empty.
                ActivityInfo info = (pm.getReceiverInfo(widgetInfo.provider, 917632));
                Resources resources = pm.getResourcesForApplication(info.packageName);
                if (info.metaData != null && info.metaData.containsKey("vivo.widget.description")) {
                    description = resources.getString(info.metaData.getInt("vivo.widget.description"));
                } else {
                    description = "";
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "get " + widgetInfo.label + "description failed:", e);
            }
            return description;
        }
    }

    public static String getWidgetLabel(AppWidgetProviderInfo info) {
        return info.label;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getOriginWidgetCount() {
        return originWidgetCount;
    }

    /**
     * 获取widget在小部件抽屉中的位置
     *
     * @param pkg        包名
     * @param clsName    类名
     * @param providerId 应用市场widget服务对应的id
     */
    public int[] findWidgetIndex(@NonNull String pkg, String clsName, String providerId) {
        // The result is {row, provider slot}; {-1, -1} means not found. A row is returned only
        // when isSnapAllowed accepts it, which means it lies in the type 1 or type 2 range.
        String hostPkg = pkg;
        int[] position = new int[]{-1, -1};
        if (allWidgets == null || allWidgets.size() == 0) {
            Logger.debug(TAG, "getWidgetMatchProvider false, mAllWidgets is empty");
            return position;
        }
        //没有类名时只按包名查找
        if (TextUtils.isEmpty(clsName)) {
            // Package-only search. For each row, the entry's own package is tried first; when it
            // differs, each provider of that row is checked by package. The first accepted row
            // wins and its provider slot is 0.
            for (int i = 0; i < allWidgets.size(); i++) {
                WidgetInfo2 widgetInfo = allWidgets.get(i);
                if (widgetInfo == null || widgetInfo.getProviders() == null) {
                    continue;
                }
                Logger.debug(TAG, "widgetInfo " + widgetInfo.getPackageName2() + "; " + widgetInfo.getComponentName());
                if (widgetInfo.getPackageName2() != null && hostPkg.equals(widgetInfo.getPackageName2())) {
                    Logger.debug(TAG, "getWidgetMatchHostPkg, found hostPkg " + hostPkg + ", index " + i);
                    // A package match in a row outside the snap ranges is logged and skipped, and
                    // the search moves to later rows without checking that row's providers.
                    if (isSnapAllowed(i, getItemViewType(i))) {
                        Logger.debug(TAG, "getWidgetMatchHostPkg, found hostPkg: " + hostPkg + ", level: " + getItemViewType(i) + ", index: " + i);
                        position[0] = i;
                        position[1] = 0;
                        return position;
                    } else {
                        Logger.debug(TAG, "getWidgetMatchHostPkg, found hostPkg " + hostPkg + ", index " + i + "; but level not equal");
                    }
                } else if ((widgetInfo.getPackageName2() == null || widgetInfo.getPackageName2() == null) || !hostPkg.equals(widgetInfo.getPackageName2())) {
                    //根据包名没有找到，那就根据provider来找
                    List<AppWidgetProviderInfo> providers = widgetInfo.getProviders();
                    for (int j = 0; j < providers.size(); j++) {
                        if (providers.get(j).provider != null && hostPkg.equals(providers.get(j).provider.getPackageName())) {
                            if (isSnapAllowed(i, getItemViewType(i))) {
                                Logger.debug(TAG, "getWidgetMatchHostPkg 2, found hostPkg: " + hostPkg + ", level: " + getItemViewType(i) + ", index: " + i);
                                position[0] = i;
                                position[1] = 0;
                                return position;
                            }
                        }
                    }
                }
            }

            Logger.debug(TAG, "getWidgetMatchHostPkg, not found hostPkg " + hostPkg);
            return position;
        }

        // With a class name, rows of layout type 1 are skipped, so a match can only come from rows
        // in the type 2 range, the other range isSnapAllowed accepts.
        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetInfo2 widgetInfo = allWidgets.get(i);
            if (widgetInfo != null && widgetInfo.getLayoutType() == 1)
                continue;
            if (widgetInfo == null || widgetInfo.getProviders() == null) {
                continue;
            }
            Logger.debug(TAG, "widgetInfo " + widgetInfo.getPackageName2() + "; " + widgetInfo.getComponentName());
            //providerId为0时直接按照类名校验
            if (widgetInfo.getPackageName2() != null && !TextUtils.isEmpty(providerId) && "0".equals(providerId)&& hostPkg.equals(widgetInfo.getPackageName2()) && clsName.equals(widgetInfo.getBinding().getProvider().getClassName())) {
                Logger.debug(TAG, "getWidgetMatchHostPkg, found hostPkg " + hostPkg + ", index " + i);
                if (isSnapAllowed(i, getItemViewType(i))) {
                    Logger.debug(TAG, "getWidgetMatchHostPkg, found hostPkg: " + hostPkg + ", level: " + getItemViewType(i) + ", index: " + i);
                    position[0] = i;
                    position[1] = 0;
                    return position;
                }

            } else {
                // Provider search. Providers that are not night variants are collected while
                // scanning, so the slot counts only those variants up to and including the
                // matching position.
                List<AppWidgetProviderInfo> visibleAWProvider = new ArrayList<>();
                List<AppWidgetProviderInfo> providers = widgetInfo.getProviders();
                for (int j = 0; j < providers.size(); j++) {
                    AppWidgetProviderInfo providerInfo = providers.get(j);
                    if (!WidgetCountUtils.isNightVariant(providerInfo)) {
                        visibleAWProvider.add(providerInfo);
                    }
                    // Only a provider from the same package whose class equals clsName, in a row
                    // that passes isSnapAllowed, ends the search; otherwise scanning goes on.
                    if (providerInfo.provider != null && hostPkg.equals(providerInfo.provider.getPackageName())) {
                        if (clsName.equals(providerInfo.provider.getClassName()) && isSnapAllowed(i, getItemViewType(i))) {
                            Logger.debug(TAG, "getWidgetMatchHostPkg 2, found hostPkg: " + hostPkg + ", level: " + getItemViewType(i) + ", index: " + i);
                            position[0] = i;
                            // Uses the providers counted so far, including the matching one
                            // if countable. With j = 3 and four countable providers so far, the
                            // index is 4 - 1 = 3; with none counted it is 0.
                            int providerIndex = Math.max(visibleAWProvider.size() - 1, 0);
                            position[1] = providerIndex;
                            return position;
                        }
                    }
                }
            }
        }
        Logger.debug(TAG, "getWidgetMatchHostPkg, not found hostPkg " + hostPkg);
        return position;
    }

    /**
     * Writes the counts of layout type 1, type 2 and every other type into widgetSize[0], [1] and
     * [2], so the array needs at least three slots. Null entries are not counted, and a null list
     * leaves the array untouched. For example, types [1, 1, 2, 5] give {2, 1, 1}.
     */
    public final void countWidgetSizes(List<WidgetInfo2> widgets, int[] widgetSize) {
        if (widgets != null) {
            widgetSize[0] = 0;
            widgetSize[1] = 0;
            widgetSize[2] = 0;
            for (WidgetInfo2 widgetInfo : widgets) {
                if (widgetInfo == null) {
                    continue;
                }
                if (widgetInfo.getLayoutType() == 1) {
                    widgetSize[0] = widgetSize[0] + 1;
                } else if (widgetInfo.getLayoutType() == 2) {
                    widgetSize[1] = widgetSize[1] + 1;
                } else {
                    widgetSize[2] = widgetSize[2] + 1;
                }
            }
            Logger.debug(TAG, "getWidgetSize origin widgetSize = " + widgetSize[0] + ", getWidgetSize torviria widgetSize = " + widgetSize[1] + ", getWidgetSize old widgetSize = " + widgetSize[2]);
        }
    }


    /**
     * Replaces the adapter's lists with copies of the given ones and recomputes the three row
     * counts. allWidgets must already be grouped by layout type (1, then 2, then the rest), and a
     * null moreWidgets just leaves that list empty. No change notification is sent here.
     */
    public void initWidgetLists(List<WidgetInfo2> allWidgets, List<WidgetInfo2> moreWidgets) {

        this.allWidgets.clear();
        this.allWidgets.addAll(allWidgets);

        // 获取 allWidgets 的长度,区分 新 旧 widget
        int[] widgetSizes = new int[3];
        countWidgetSizes(allWidgets, widgetSizes);
        originWidgetCount = widgetSizes[0];
        torviRiaWidgetCount = widgetSizes[1];
        oldWidgetCount = widgetSizes[2];

        this.moreWidgets.clear();
        if (moreWidgets != null) {
            this.moreWidgets.addAll(moreWidgets);
        }

        Logger.debug(TAG, "initWidgetListRowList widget list size. new = " + originWidgetCount
                + ", old = " + torviRiaWidgetCount + "; " + oldWidgetCount
                + ",mMoreWidgets:" + (this.moreWidgets == null ? "null" : this.moreWidgets.size()));
    }


    /**
     * Widget rows plus either oldWidgetCount type-3 rows (displayMode 0) or one footer row. With
     * counts 3, 2 and 4, this gives 9 in mode 0 and 6 otherwise.
     */
    @Override
    public int getItemCount() {
        int size = displayMode == 0 ? oldWidgetCount : 1;
        return originWidgetCount + torviRiaWidgetCount + size;
    }

    /**
     * Derived only from position against the counts. With counts 3 and 2, positions 0 to 2 are
     * type 1, 3 to 4 are type 2, and 5 onward are type 3 in mode 0 or type 4 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        if(position < originWidgetCount){
            return 1;
        }
        if(position < originWidgetCount + torviRiaWidgetCount){
            return 2;
        }
        return  displayMode == 0 ?  3 : 4;
    }

    /**
     * True only when position lies inside the range of viewType 1 or 2. Types 3 and 4, or a type
     * whose range does not contain the position, return false.
     */
    public boolean isSnapAllowed(int position, int viewType) {
        Logger.debug(TAG, "isAllowedSnap "+position + "; " + originWidgetCount + "; " + torviRiaWidgetCount + "; " + oldWidgetCount);
        boolean isTip = false;
        switch (viewType) {
            case 1:
                isTip = position >= 0 && position < originWidgetCount;
                break;
            case 2:
               isTip = position >= originWidgetCount && position < originWidgetCount + torviRiaWidgetCount;
                break;
            default:
                break;
        }
        Logger.debug(TAG, "isAllowedSnap " + isTip);
        return isTip;
    }

    /**
     * Each view type inflates its own layout and fills just one view field of the holder; each
     * cast requires that layout's root to be the matching view class. An unknown type returns
     * null.
     */
    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        Logger.debug(TAG, "onCreateViewHolder viewType:" + viewType);
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_new_widget_view, parent, false);
                return new WidgetViewHolder((NewWidgetItemView) view);
            case 2:
                view = inflater.inflate(R.layout.item_all_widget_view, parent, false);
                return new WidgetViewHolder((AllWidgetItemView) view);
            case 3:
                view = inflater.inflate(R.layout.item_more_widget_view, parent, false);
                return new WidgetViewHolder((MoreWidgetItemView) view);
            case 4:
                view = inflater.inflate(R.layout.item_global_bottomtip_view, parent, false);
                return new WidgetViewHolder((GlobalBottomTips) view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {


        // Widget rows bind the entry at the same index in allWidgets. Footer rows can lie past its
        // end, so entry is null there and is not used by the default branch.
        WidgetInfo2 entry = position < allWidgets.size() ? allWidgets.get(position) : null;
        int viewType = getItemViewType(position);
        Logger.debug(TAG, "onBindViewHolder-widget position:" + position + ", entry.getApplicationTitle():" + (entry == null ? "null" : entry.getTitle()) + ", entry.isActivateTip() =" + (entry == null ? "null" : entry.isActivateTip()) + ",viewType:" + viewType);
        switch (viewType) {
            case 1:
                NewWidgetItemView widgetItemView = holder.newWidgetView;
                LauncherAppWidgetInfo info = entry.getBinding();
                widgetItemView.bind(entry, paddingTopPx, activeTipListener, position);
                // Tags are set only when the entry has a binding: the binding as the view's main
                // tag, and the row position under a separate fixed key.
                if (info != null) {
                    widgetItemView.setTag(info);
                    widgetItemView.setTag(83886080, position);
                }
                break;
            case 2:
                AllWidgetItemView itemView = holder.allWidgetView;
                itemView.bindWidget(entry, 2, activeTipListener);
                break;
            default:
                if (holder.moreWidgetView != null) {
                    holder.moreWidgetView.updateTextColor();
                }
                // In mode 0 the row shows the whole moreWidgets list; otherwise it is the footer
                // tip, whose text color is picked from night mode on each bind.
                if (displayMode == 0) {
                    holder.moreWidgetView.setMoreWidget(moreWidgets);
                    holder.moreWidgetView.updateTheme();
                }else {
                    TextView tv = holder.bottomTipsView.getTextCantFind();
                    if(NightModeHelper.isNightMode()){
                        tv.setTextColor(context.getResources().getColor(R.color.dark_black_text_color));
                    }else{
                        tv.setTextColor(context.getResources().getColor(R.color.container_text_color));
                    }
                }
                break;
        }
        // Runs for every row, but only holders created for view type 2 have allWidgetView set.
        if (holder.allWidgetView != null) {
            holder.allWidgetView.updateTheme();
        }


    }

    /**
     * Given to type 1 and type 2 item views at bind time; when a view reports an entry, its tip
     * badge is cleared through updateActiveTip.
     */
    public ActiveTipListener activeTipListener = new ActiveTipListener() {
        @Override
        public void onActiveTip(WidgetInfo2 entry) {
            updateActiveTip(entry);
        }
    };

    public interface ActiveTipListener {
        void onActiveTip(WidgetInfo2 info);
    }

    /**
     * Each constructor sets exactly one of the four view fields and leaves the others null, so
     * code tells holder kinds apart by which field is non-null.
     */
    public static class WidgetViewHolder extends RecyclerView.ViewHolder {
        public NewWidgetItemView newWidgetView;

        public AllWidgetItemView allWidgetView;
        public MoreWidgetItemView moreWidgetView;
        public GlobalBottomTips bottomTipsView;

        public WidgetViewHolder(NewWidgetItemView itemView) {
            super(itemView);
            newWidgetView = itemView;
        }

        public WidgetViewHolder(AllWidgetItemView itemView) {
            super(itemView);
            allWidgetView = itemView;
        }

        public WidgetViewHolder(MoreWidgetItemView itemView) {
            super(itemView);
            moreWidgetView = itemView;
        }

        public WidgetViewHolder(GlobalBottomTips itemView) {
            super(itemView);
            bottomTipsView = itemView;
        }
    }

    /**
     * 排序
     */
    public void sortWidgets(List<WidgetInfo2> widgets) {
        // Sorts in place with WidgetInfoComparator, which groups entries by layout type as the row
        // ranges expect; a null list is ignored.
        if (widgets == null) {
            return;
        }
        Collections.sort(widgets, new WidgetInfoComparator());
    }

    /**
     * Every row with the same package that still shows its tip has it cleared and redrawn, and
     * each id from its getIds is marked off in WidgetsModel. For packages in smartWidgetPackages,
     * the matching rows are also unhidden and the host flag in SpProxy is cleared.
     */
    public void updateActiveTip(WidgetInfo2 item) {
        Logger.debug(TAG, "updateActiveTip appPkg =" + item.getPackageName2());
        String appPkg = item.getPackageName2();
        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetInfo2 widgetInfoWithApplicationTitle = allWidgets.get(i);
            if (!TextUtils.isEmpty(appPkg) && appPkg.equals(widgetInfoWithApplicationTitle.getPackageName2())
                    && widgetInfoWithApplicationTitle.isActivateTip()) {
                widgetInfoWithApplicationTitle.setActivateTip(false, "updateActiveTip");
                Logger.debug(TAG, "updateActiveTip i =" + i + "widgetInfoWithApplicationTitle.getApplicationTitle() =" + widgetInfoWithApplicationTitle.getTitle());
                notifyItemChanged(i);
                Iterator<String> iterator = widgetInfoWithApplicationTitle.getIds().iterator();
                while (iterator.hasNext()) {
                    String tmpPkg = iterator.next();
                    WidgetsModel.getInstance().updatePkgState(tmpPkg, false);
                }
            }
            // Unhiding redraws the row but does not re-sort the list, even though hidden state is
            // a sort key in WidgetInfoComparator.
            if (appPkg != null && appPkg.equals(widgetInfoWithApplicationTitle.getPackageName2()) && LauncherSpecialConstants.smartWidgetPackages.contains(appPkg)) {
                widgetInfoWithApplicationTitle.setHidden(false);
                notifyItemChanged(i);
            }
        }
        if (LauncherSpecialConstants.smartWidgetPackages.contains(appPkg)) {
            SpProxy.setHostPackageNameFlag(appPkg, false);
        }
    }


    //强制刷新角标
    public void refreshActiveTips() {
        // Clears tips for which isOverWeekTime holds, once per package; refreshPackageList skips
        // packages already handled. Smart-widget entries flagged as newly added are also cleared,
        // but without that per-package check.
        List<String> refreshPackageList = new ArrayList<>();
        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetInfo2 widgetInfoWithApplicationTitle = allWidgets.get(i);
            if (widgetInfoWithApplicationTitle.isActivateTip() && widgetInfoWithApplicationTitle.isOverWeekTime() && !refreshPackageList.contains(widgetInfoWithApplicationTitle.getPackageName2())) {
                refreshPackageList.add(widgetInfoWithApplicationTitle.getPackageName2());
                updateActiveTip(widgetInfoWithApplicationTitle);
            }
            if (LauncherSpecialConstants.smartWidgetPackages.contains(widgetInfoWithApplicationTitle.getPackageName2()) && widgetInfoWithApplicationTitle.isNewlyAdded2()) {
                updateActiveTip(widgetInfoWithApplicationTitle);
            }
        }
    }


    /**
     * Changes both the row count and the footer type, yet sends no change notification, so
     * RecyclerView sees the new count only after the caller refreshes the adapter.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
