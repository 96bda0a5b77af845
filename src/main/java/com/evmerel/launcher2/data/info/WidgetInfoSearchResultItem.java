/*
 * Represents one row in a widget search result list. Each of its three constructors builds a
 * different kind of row, and each fixes a sort level. A single provider match gets level 4, a
 * matched group gets level 2, and a title row gets level 1 for TYPE_WIDGET_GROUP and level 3
 * otherwise. Sorting ascending by getSortLevel therefore orders rows as group title, groups, other
 * title, single matches. Every kind also carries a list of matched groups, initially empty, that
 * addMatchWidgetGroup grows and the two aggregate getters read.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;

import java.util.ArrayList;
import java.util.List;

public class WidgetInfoSearchResultItem {

    private static final String TAG = "WidgetInfoSearchResultItem";

    /**
     * Created empty by every constructor, so the aggregate getters never meet a null list. Only
     * addMatchWidgetGroup adds to it.
     */
    private List<WidgetInfoWithApplicationTitle> matchWidgetGroupList;

    private WidgetInfoWithApplicationTitle matchProviderWidgetGroup;
    private WidgetInfoWithApplicationTitle matchWidgetMainGroup;

    private boolean mIsWidgetSearchResultTitle;

    /**
     * Only meaningful when the title flag is set. Non-title rows leave it at 0, which equals
     * TYPE_WIDGET_GROUP.
     */
    private int mWidgetSearchResultTitleType;

    /**
     * 0为分组标题，用来显示分组名称；1为搜索后的结果
     */
    public static final int TYPE_WIDGET_GROUP = 0;
    public static final int TYPE_WIDGET_SINGLE = 1;

    private int mSortLevel;
    public static final int SORT_LEVEL_1 = 1;
    public static final int SORT_LEVEL_2 = 2;
    public static final int SORT_LEVEL_3 = 3;
    public static final int SORT_LEVEL_4 = 4;
    private boolean isWidgetGroup;

    /**
     * Set only by the provider constructor; group and title rows keep 0.
     */
    private int matchProviderInfoIndex;

    private AppWidgetProviderInfo matchProviderInfo;

    /**
     * Single-provider row; isWidgetGroup false and sort level 4, so it sorts after titles and
     * groups.
     */
    public WidgetInfoSearchResultItem(AppWidgetProviderInfo providerInfo, int index,
            WidgetInfoWithApplicationTitle providerWidgetGroup) {
        matchWidgetGroupList = new ArrayList<WidgetInfoWithApplicationTitle>();
        mSortLevel = SORT_LEVEL_4;
        isWidgetGroup = false;
        matchProviderInfo = providerInfo;
        matchProviderInfoIndex = index;
        matchProviderWidgetGroup = providerWidgetGroup;

    }

    public WidgetInfoSearchResultItem(WidgetInfoWithApplicationTitle widgetGroup) {
        matchWidgetGroupList = new ArrayList<WidgetInfoWithApplicationTitle>();
        mSortLevel = SORT_LEVEL_2;
        isWidgetGroup = true;
        matchWidgetMainGroup = widgetGroup;
    }

    /**
     * Title rows never set isWidgetGroup, so it stays false. A titleType of TYPE_WIDGET_GROUP
     * yields level 1, and any other value, TYPE_WIDGET_SINGLE included, yields level 3.
     */
    public WidgetInfoSearchResultItem(boolean isTitle, int titleType) {
        matchWidgetGroupList = new ArrayList<WidgetInfoWithApplicationTitle>();
        mIsWidgetSearchResultTitle = isTitle;
        mWidgetSearchResultTitleType = titleType;
        mSortLevel = titleType == TYPE_WIDGET_GROUP ? SORT_LEVEL_1 : SORT_LEVEL_3;

    }

    public void addMatchWidgetGroup(WidgetInfoWithApplicationTitle widgetGroup) {
        if (widgetGroup == null) {
            return;
        }
        matchWidgetGroupList.add(widgetGroup);
    }

    /**
     * Builds a new list by concatenating each group's provider list in insertion order, skipping
     * null groups and null lists. Duplicates across groups are kept.
     */
    public List<AppWidgetProviderInfo> getAllWidgetProviderInfos() {
        List<AppWidgetProviderInfo> providerInfoList = new ArrayList<AppWidgetProviderInfo>();
        for (WidgetInfoWithApplicationTitle group : matchWidgetGroupList) {
            if (group != null && group.getAppWidgetProviderInfoList() != null) {
                providerInfoList.addAll(group.getAppWidgetProviderInfoList());
            }
        }
        return providerInfoList;
    }

    public int getIndex() {
        return this.matchProviderInfoIndex;
    }

    public AppWidgetProviderInfo getMatchProviderInfo() {
        return matchProviderInfo;
    }

    public WidgetInfoWithApplicationTitle getMatchProviderWidgetGroup() {
        return matchProviderWidgetGroup;
    }

    /**
     * Sums the sizes of every group's provider list. With no groups added it returns 0.
     */
    public int getMatchWidgetGroupSize() {
        int ret = 0;
        for (WidgetInfoWithApplicationTitle group : matchWidgetGroupList) {
            ret += group.getAppWidgetProviderInfoList().size();
        }
        return ret;
    }

    public boolean getMatchWidgetMainGroup() {
        return isWidgetGroup;
    }

    public List<WidgetInfoWithApplicationTitle> getMatchedProviderWidgetGroupList() {
        return matchWidgetGroupList;
    }

    public int getSortLevel() {
        return mSortLevel;
    }

    public WidgetInfoWithApplicationTitle getWidgetGroup() {
        return matchWidgetMainGroup;
    }

    public boolean getWidgetGroupTitle() {
        return mIsWidgetSearchResultTitle;
    }

    public int getWidgetMainGroupTitleType() {
        return mWidgetSearchResultTitleType;
    }
}
