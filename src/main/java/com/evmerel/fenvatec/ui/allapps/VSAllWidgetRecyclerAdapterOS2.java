/*
 * Feeds a RecyclerView of widgets laid out as three consecutive position bands: new-style preview
 * items, then regular items, then "more" items. The band for a position comes from comparing it
 * with newWidgetCount and oldWidgetCount. onCreateViewHolder and onBindViewHolder delegate to
 * createWidgetViewHolder and bindWidgetViewHolder, which inflate and fill the view for that band
 * from allWidgets or moreWidgets. Static comparators and label/description helpers order and
 * describe entries and provider infos. Activation tips are cleared per package through
 * updateActiveTip, reached from bound item views via tipListener and from updateAllActiveTips,
 * while findWidgetIndexByHostPkg finds a snappable position for a package.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.data.info.VSLauncherAppWidgetProviderInfo;
import com.evmerel.fenvatec.data.info.AppWidgetInfo;
import com.evmerel.fenvatec.data.info.WidgetEntry;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.widgetutil.WidgetSizeCalculator;
import com.evmerel.fenvatec.util.LogHelper;
import com.evmerel.fenvatec.util.PackageManagerProvider;
import com.evmerel.fenvatec.util.TextKeyUtil;
import com.evmerel.fenvatec.util.WidgetRankUtil;
import com.evmerel.fenvatec.widgetdownload.manager.WidgetDownloadManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VSAllWidgetRecyclerAdapterOS2 extends RecyclerView.Adapter {
    private static final String TAG = "Launcher.AllWidgetRecyclerAdapterOS2";
    private Context context;
    /**
     * Indexed directly by adapter position in binding, tip updates and package lookup, so its
     * order must line up with the position bands.
     */
    private List<WidgetEntry> allWidgets = new ArrayList<>();
    /**
     * Handed whole to the view of the "more" band rather than indexed per position.
     */
    private List<WidgetEntry> moreWidgets = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The three counts define the bands: [0,new) is type 1, [new,new+old) is type 2, and the rest
     * up to the total is type 3. For example new=2, old=3, more=1 gives positions 0-1 type 1, 2-4
     * type 2, 5 type 3, and a count of 6.
     */
    private int newWidgetCount = 0;
    private int oldWidgetCount = 0;
    private int moreWidgetCount = 0;
    /**
     * Size of one grid cell, multiplied by span counts to size a new-style item's preview backing;
     * itemExtraHeight is added on top for the item's full height.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
    private int itemExtraHeight = 0;
    private int previewType = 0;

    /**
     * Cell metrics and preview type are read once from the environment manager singleton, so later
     * changes there only apply to a newly built adapter.
     */
    public VSAllWidgetRecyclerAdapterOS2(Context context) {
        FenvaTecLauncherEnvironmentManager launcherEnvironmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
        this.context = context;
        inflater = LayoutInflater.from(context);
        cellWidth = launcherEnvironmentManager.getWidgetCellWidth();
        cellHeight = launcherEnvironmentManager.getWidgetCellHeight();
        itemExtraHeight = launcherEnvironmentManager.getWidgetItemExtraHeight();
        previewType = launcherEnvironmentManager.getWidgetPreviewType();
    }

    /**
     * Orders by sortLevel ascending, then, only between two level-1 entries, by higher priority
     * first, then by label through a Chinese-locale Collator. Raw Comparator: non-WidgetEntry
     * arguments fail the cast.
     */
    public static class EntryComparator implements Comparator {
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntries((WidgetEntry) lhs, (WidgetEntry) rhs);
        }

        public int compareEntries(WidgetEntry left, WidgetEntry right) {
            // A null left is checked first and sorts before anything, including another null.
            if (left == null) {
                return -1;
            }
            if (right == null) {
                return 1;
            }

            if (left.getSortLevel() < right.getSortLevel()) {
                return -1;
            } else if (left.getSortLevel() > right.getSortLevel()) {
                return 1;
            } else {
                // Priority matters only when both entries are level 1; other equal levels go
                // straight to labels. Example: two level-1 entries with priorities 5 and 3 put the
                // 5 first.
                if (left.getSortLevel() == 1 && right.getSortLevel() == 1) {
                    if (left.getPriority() > right.getPriority()) {
                        return -1;
                    }
                    if (left.getPriority() < right.getPriority()) {
                        return 1;
                    }
                }
            }

            String leftLabel = left.getLabel();
            String rightLabel = right.getLabel();
            String leftApplicationTitle = left.getApplicationTitle().toString();
            String rightApplicationTitle = right.getApplicationTitle().toString();
            // An empty label falls back to the application title, so unlabeled entries sort by app
            // name.
            if (TextUtils.isEmpty(leftLabel)) {
                leftLabel = leftApplicationTitle;
            }
            if (TextUtils.isEmpty(rightLabel)) {
                rightLabel = rightApplicationTitle;
            }

            return collator.compare(leftLabel, rightLabel);
        }
    }

    /**
     * Orders provider infos by WidgetRankUtil rank ascending, then by collated label sort keys,
     * then, for equal labels, by span X and then span Y ascending.
     */
    public static class WidgetComparator implements Comparator {
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWidgets((AppWidgetProviderInfo) lhs, (AppWidgetProviderInfo) rhs);
        }

        public int compareWidgets(AppWidgetProviderInfo left, AppWidgetProviderInfo right) {
            if (left == null) {
                return -1;
            }
            if (right == null) {
                return 1;
            }

            int leftRank = WidgetRankUtil.getRank(left);
            int rightRank = WidgetRankUtil.getRank(right);
            if (leftRank < rightRank) {
                return -1;
            } else if (leftRank > rightRank) {
                return 1;
            }

            String leftLabel = getWidgetLabel(left);
            String rightLabel = getWidgetLabel(right);
            leftLabel = TextKeyUtil.getSortKey(leftLabel);
            rightLabel = TextKeyUtil.getSortKey(rightLabel);
            int result = collator.compare(leftLabel, rightLabel);
            // Spans only break label ties. Example: same label with spans 2x2 and 4x2 puts 2x2
            // first; if spans also match, 0 is returned.
            if (result == 0) {
                int[] leftSpans = WidgetSizeCalculator.getSpans(left);
                int[] rightSpans = WidgetSizeCalculator.getSpans(right);
                if (leftSpans[0] < rightSpans[0]) {
                    return -1;
                } else if (leftSpans[0] > rightSpans[0]) {
                    return 1;
                }

                if (leftSpans[1] < rightSpans[1]) {
                    return -1;
                } else if (leftSpans[1] > rightSpans[1]) {
                    return 1;
                }
            }

            return result;
        }
    }

    /**
     * The launcher's own info subclass supplies its stored label; any other info loads its label
     * through the package manager.
     */
    public static String getWidgetLabel(AppWidgetProviderInfo info) {
        String name = null;
        if (info instanceof VSLauncherAppWidgetProviderInfo) {
            name = ((VSLauncherAppWidgetProviderInfo) info).getLabel();
        } else {
            name = info.loadLabel(PackageManagerProvider.Helper.getPackageManager());
        }
        return name;
    }

    /**
     * Returns the subclass's stored description, or resolves a string resource id from the
     * provider receiver's metadata in that app's resources. Any failure there, such as a missing
     * receiver, null metaData or missing resource, is caught and logged, leaving the empty string.
     */
    public static String getWidgetDescription(AppWidgetProviderInfo info) {
        String description = "";
        if (info instanceof VSLauncherAppWidgetProviderInfo) {
            description = ((VSLauncherAppWidgetProviderInfo) info).getDescription();


        } else {
            PackageManager pkgManager = LauncherApplication.getInstance().getPackageManager();
            try {
                ActivityInfo activityInfo = pkgManager.getReceiverInfo(info.provider, 917632);
                Resources resources = pkgManager.getResourcesForApplication(activityInfo.packageName);
                description = resources.getString(activityInfo.metaData.getInt("vivo.widget.description"));
            } catch (Exception e) {
                LogHelper.AppLog.error(TAG, "get " + info.label + "description failed:", e);
            }
        }
        return description;
    }

    /**
     * viewType values match getItemViewType: 1 new-style, 2 regular, 3 more. Each view is inflated
     * without attaching, since RecyclerView attaches it; an unknown type yields null.
     */
    public WidgetViewHolder createWidgetViewHolder(ViewGroup parent, int viewType) {
        WidgetViewHolder holder = null;
        LogHelper.AppLog.debug(TAG, "onCreateViewHolder: viewType");
        switch (viewType) {
            case 1:
                VSNewWidgetItemView previewItem = (VSNewWidgetItemView) inflater.inflate(R.layout.all_widget_item_view_new,
                        parent, false);
                holder = new WidgetViewHolder(previewItem);
                break;
            case 2:
                VSAllWidgetItemView itemView = (VSAllWidgetItemView) inflater.inflate(R.layout.all_widget_item,
                        parent, false);
                holder = new WidgetViewHolder(itemView);
                break;
            case 3:
                VSMoreWidgetItemView moreWidgetItem = (VSMoreWidgetItemView) inflater.inflate(R.layout.more_widget_item,
                        parent, false);
                holder = new WidgetViewHolder(moreWidgetItem);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * update all WidgetInfo that has applicationTitle active tip
     */
    public void updateAllActiveTips() {
        // Collects each distinct package whose entry has an active, enabled tip, then clears it
        // once per package; contains() keeps duplicates out.
        List<String> appPkgs = new ArrayList<>();
        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetEntry entry = allWidgets.get(i);
            if (entry.isActivateTip() && entry.isTipEnabled() && !appPkgs.contains(entry.getAppPackageName())) {
                appPkgs.add(entry.getAppPackageName());
            }
        }
        for (String appPkg : appPkgs) {
            updateActiveTip(appPkg);
        }
    }

    public void bindWidgetViewHolder(WidgetViewHolder holder, int position) {
        // The entry is fetched before the type branch, so every position, including the "more"
        // band, must exist in allWidgets.
        WidgetEntry entry = allWidgets.get(position);
        LogHelper.AppLog.debug(TAG, "onBindViewHolder position:" + position + ", entry.getApplicationTitle()" + entry.getApplicationTitle() +
                ", entry.isActivateTip() =" + entry.isActivateTip());
        if (getItemViewType(position) == 1) {
            final VSNewWidgetItemView previewWidgetItem = holder.newItemView;
            AppWidgetInfo pendingInfo = entry.getAppWidgetInfo();
            List<AppWidgetProviderInfo> providerInfos = entry.getProviderInfos();
            // Spans come from the first provider info; without one the 2x2 fallback fields apply.
            // Example: cell 100x120, spans 2x2, extra 40 gives a 200x240 backing and an item
            // height of 280.
            int[] spans = (providerInfos != null && !providerInfos.isEmpty())
                    ? WidgetSizeCalculator.getSpans(providerInfos.get(0)) : null;
            int spanX = spans != null ? spans[0] : this.spanX;
            int spanY = spans != null ? spans[1] : this.spanY;
            previewWidgetItem.bindWidget(entry, previewType, tipListener);
            // The tag is only set when pending info exists, so a recycled view otherwise keeps
            // whatever tag it already had.
            if (pendingInfo != null) {
                previewWidgetItem.setTag(pendingInfo);
            }
            final ViewGroup.LayoutParams textContainerParams = previewWidgetItem.getPreviewBg().getLayoutParams();
            textContainerParams.width = cellWidth * spanX;
            textContainerParams.height = cellHeight * spanY;
            previewWidgetItem.getLayoutParams().height = textContainerParams.height + itemExtraHeight;
            // Layout params were changed in place, so a layout pass is needed for the new sizes to
            // take effect.
            previewWidgetItem.requestLayout();
        } else if (getItemViewType(position) == 2) {
            final VSAllWidgetItemView previewWidgetItem = holder.allItemView;
            // Regular items are bound with a fixed preview type of 2 instead of previewType.
            previewWidgetItem.bindWidget(entry, 2, tipListener);
        } else {
            holder.moreItemView.setMoreWidget(moreWidgets);
        }
    }

    /**
     * Sorts the passed list in place with EntryComparator; allWidgets changes only if it is that
     * same list.
     */
    public void sortWidgets(List<WidgetEntry> allWidgetsList) {
        Collections.sort(allWidgetsList, new EntryComparator());
    }

    public void onWidgetListsChanged(List<WidgetEntry> allWidgets, List<WidgetEntry> moreWidgets) {
        LogHelper.AppLog.debug(TAG, "mMoreWidgets: " + this.moreWidgets.size());
    }

    /**
     * Type 1 is allowed only inside the new band and type 2 only inside the regular band; type 3
     * or a type outside its band is refused. Example: new=2, old=3 gives (3,2) true and (1,2)
     * false.
     */
    public boolean isSnapAllowed(int position, int viewType) {
        boolean allowed = false;
        LogHelper.AppLog.debug(TAG, "isAllowedSnap " + position + "; " + newWidgetCount + "; " + oldWidgetCount + "; " + moreWidgetCount);
        int oldStart = newWidgetCount;
        int oldEnd = newWidgetCount + oldWidgetCount;
        if (viewType == 1) {
            if (position >= 0 && position < oldStart) {
                allowed = true;
            }
        } else if (viewType == 2) {
            if (position >= oldStart && position < oldEnd) {
                allowed = true;
            }
        }
        LogHelper.AppLog.debug(TAG, "isAllowedSnap " + allowed);
        return allowed;
    }

    /**
     * Fallback spans for new-style items whose entry has no provider info.
     */
    int spanX = 2;
    int spanY = 2;

    /**
     * Returns the first snappable index whose entry package equals hostPkg, or whose package is
     * null and one of its providers belongs to hostPkg; -1 if none. Entries without provider lists
     * are skipped, and hostPkg must be non-null because equals is called on it.
     */
    public int findWidgetIndexByHostPkg(String hostPkg) {
        if (allWidgets == null || allWidgets.size() == 0) {
            LogHelper.AppLog.debug(TAG, "getWidgetMatchProvider false, mAllWidgets is empty");
            return -1;
        }

        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetEntry widgetInfo = allWidgets.get(i);
            if (widgetInfo != null && widgetInfo.getProviderInfos() != null) {
                LogHelper.AppLog.debug(TAG, "widgetInfo " + widgetInfo.getAppPackageName() + "; " + widgetInfo.getSummary());
                if (widgetInfo.getAppPackageName() != null && hostPkg.equals(widgetInfo.getAppPackageName())) {
                    LogHelper.AppLog.debug(TAG, "getWidgetMatchHostPkg, found hostPkg " + hostPkg + ", index " + i);
                    if (this.isSnapAllowed(i, this.getItemViewType(i))) {
                        LogHelper.AppLog.debug(TAG, "getWidgetMatchHostPkg, found hostPkg: " + hostPkg + ", level: " + this.getItemViewType(i) + ", index: " + i);
                        return i;
                    } else {
                        // A package match refused by snapping does not stop the scan; later
                        // positions are still tried.
                        LogHelper.AppLog.debug(TAG, "getWidgetMatchHostPkg, found hostPkg " + hostPkg + ", index " + i + "; but level not equal");
                    }
                } else if (widgetInfo.getAppPackageName() == null) {
                    List<AppWidgetProviderInfo> list = widgetInfo.getProviderInfos();
                    for (AppWidgetProviderInfo item : list) {
                        if (item.provider != null && hostPkg.equals(item.provider.getPackageName())) {
                            if (this.isSnapAllowed(i, this.getItemViewType(i))) {
                                LogHelper.AppLog.debug(TAG, "getWidgetMatchHostPkg 2, found hostPkg: " + hostPkg + ", level: " + this.getItemViewType(i) + ", index: " + i);
                                return i;
                            }
                        }
                    }
                }
            }
        }

        LogHelper.AppLog.debug(TAG, "getWidgetMatchHostPkg, not found hostPkg " + hostPkg);
        return -1;
    }

    /**
     * For every entry of appPkg whose tip is active: clear it, redraw that position, and clear the
     * download manager's tip flag for each package in its package list. An empty or null appPkg
     * matches nothing, and entries already inactive are neither changed nor redrawn.
     */
    public void updateActiveTip(String appPkg) {
        LogHelper.AppLog.debug(TAG, "updateActiveTip appPkg =" + appPkg);
        for (int i = 0; i < allWidgets.size(); i++) {
            WidgetEntry widgetInfoWithApplicationTitle = allWidgets.get(i);
            if (!TextUtils.isEmpty(appPkg) && appPkg.equals(widgetInfoWithApplicationTitle.getAppPackageName())) {
                if (widgetInfoWithApplicationTitle.isActivateTip()) {
                    widgetInfoWithApplicationTitle.setActivateTip(false, "updateActiveTip");
                    LogHelper.AppLog.debug(TAG, "updateActiveTip i =" + i + "widgetInfoWithApplicationTitle.getApplicationTitle() =" + widgetInfoWithApplicationTitle.getApplicationTitle());
                    notifyItemChanged(i);
                    List<String> appPkgList = widgetInfoWithApplicationTitle.getPackageList();
                    for (String pkg : appPkgList) {
                        WidgetDownloadManager.getInstance().setActivateTip(pkg, false);
                    }
                }
            }
        }
    }

    /**
     * Passed to new-style and regular item views so a tip request from an item clears tips for
     * that item's whole package.
     */
    private TipListener tipListener = new TipListener() {
        @Override
        public void onActiveTipRequested(WidgetEntry entry) {
            updateActiveTip(entry.getAppPackageName());
        }
    };

    public interface TipListener {
        void onActiveTipRequested(WidgetEntry widgetInfo);
    }

    @Override
    public int getItemCount() {
        LogHelper.AppLog.debug(TAG, "widget list size. new = " + newWidgetCount + ", old = " + oldWidgetCount + "; " + moreWidgetCount);
        // The total is the sum of the three bands, so the counts must not exceed what allWidgets
        // holds.
        return newWidgetCount + oldWidgetCount + moreWidgetCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < newWidgetCount) {
            return 1;
        } else if (position < newWidgetCount + oldWidgetCount) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindWidgetViewHolder((WidgetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWidgetViewHolder(parent, viewType);
    }

    /**
     * Only the field matching the constructor used is set; binding reads the field for the
     * position's band, so holder and view type must agree.
     */
    public static class WidgetViewHolder extends RecyclerView.ViewHolder {
        VSNewWidgetItemView newItemView;
        VSAllWidgetItemView allItemView;
        VSMoreWidgetItemView moreItemView;

        public WidgetViewHolder(VSNewWidgetItemView view) {
            super(view);
            newItemView = view;
        }

        public WidgetViewHolder(VSAllWidgetItemView view) {
            super(view);
            allItemView = view;
        }

        public WidgetViewHolder(VSMoreWidgetItemView view) {
            super(view);
            moreItemView = view;
        }
    }
}
