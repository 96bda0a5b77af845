/*
 * Searches widget lists for a query and returns a flat list of WidgetGroupInfo entries in two
 * sections: groups keyed by widget title, then a divider entry, then one entry per matching
 * provider, closed by a second marker entry. When search templates supply titles, main-list
 * widgets match by exact title instead of the fuzzy isMatch. isMatch tries substring, a localized
 * alias, AppSearchMatcher, pinyin initials and full pinyin in turn. getInstance hands out one
 * lazily created shared instance.
 */
package app.drawer;

import android.appwidget.AppWidgetProviderInfo;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetGroupInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.ui.allapps.AppSearchMatcher;

import app.grid.Chinese2Pinyin;
import app.grid.PinyinInitials;
import app.grid.WidgetCountUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import log2.Logger;

import searchdata.SearchData;
import searchdata.SearchTemplate;

public final class WidgetSearcher {
    /**
     * Matches runs of whitespace or Java space characters; the '|' inside the brackets is a
     * literal, so pipes count as separators too.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s|\\p{javaSpaceChar}]+");
    public static volatile WidgetSearcher instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * constructed instance, and the lock ensures only one is created.
     */
    public static WidgetSearcher getInstance() {
        if (instance == null) {
            synchronized (WidgetSearcher.class) {
                if (instance == null) {
                    instance = new WidgetSearcher();
                }
            }
        }
        return instance;
    }

    /**
     * Both strings are lowercased in the default locale and stripped of plain spaces before
     * matching, so case and spacing are ignored. For example, "Music Player" against "c pl"
     * compares "musicplayer" with "cpl" and matches by substring. Null arguments throw
     * IllegalArgumentException.
     */
    public static boolean isMatch(String src, String queryText, boolean isIncludePyi, boolean isIncludePy) {
        if (src == null || queryText == null) {
            throw new IllegalArgumentException("null string");
        }
        String searchedKey = src.toLowerCase(Locale.getDefault());
        String lowerQuery = queryText.toLowerCase(Locale.getDefault());
        String trimmedKey = searchedKey.replaceAll(" ", "");
        String trimmedQuery = lowerQuery.replaceAll(" ", "");
        boolean isSearchMatch = trimmedKey.contains(trimmedQuery);
        if (isSearchMatch) {
            return true;
        }
        if (matchesLocalizedAlias(trimmedKey, trimmedQuery)) {
            return true;
        }
        boolean isWordMatch = AppSearchMatcher.matches(trimmedKey, trimmedQuery, true, true);
        if (isWordMatch) {
            return true;
        }
        boolean flagEnglish = false;
        boolean flagChinese = false;
        // Pinyin initials accept the query anywhere in the string, while the full pinyin form
        // below needs it as a prefix.
        if (isIncludePyi) {
            flagEnglish = PinyinInitials.toPinyinInitials(trimmedKey).contains(trimmedQuery);
            if (flagEnglish) {
                return true;
            }
        }
        if (isIncludePy) {
            flagChinese = Chinese2Pinyin.toPinyin(trimmedKey).startsWith(trimmedQuery);
        }
        return flagChinese;
    }

    /**
     * Matches in one direction only: the query must equal the global_scene_engine_name string and
     * the searched text must equal the ai_service string exactly.
     */
    public static boolean matchesLocalizedAlias(String str, String query) {
        String aiStr = LauncherApplication.getInstance().getString(R.string.global_scene_engine_name);
        String aiAlias = LauncherApplication.getInstance().getString(R.string.ai_service);
        return query.equals(aiStr) && str.equals(aiAlias);
    }

    public List<WidgetGroupInfo> search(String keyWordIn, SearchData searchData, List<WidgetInfo2> widgetList, List<WidgetInfo2> extraWidgetList) {
        ArrayList<WidgetInfo2> widgets = new ArrayList<>();
        if (widgetList != null) {
            widgets.addAll(widgetList);
        }
        ArrayList<WidgetInfo2> extraWidgets = new ArrayList<>();
        if (extraWidgetList != null) {
            extraWidgets.addAll(extraWidgetList);
        }
        // A null keyWordIn fails here with NullPointerException; either input list may be null and
        // is then treated as empty.
        String lowerKeyWord = keyWordIn.toLowerCase(Locale.getDefault());
        String[] split = WHITESPACE_PATTERN.split(lowerKeyWord);
        HashMap<String, WidgetGroupInfo> groupMap = new HashMap<>();
        List<WidgetGroupInfo> widgetGroupInfoArrayList = new ArrayList<>();
        HashSet<String> widgetTitleList = new HashSet<>();
        // Collects the first title of the first item of each non-empty template; the HashSet drops
        // repeats, so each distinct title is checked once below.
        if (searchData != null && searchData.getTemplates() != null && searchData.getTemplates().size() > 0) {
            List<SearchTemplate> searchTemplate = searchData.getTemplates();
            for (SearchTemplate item : searchTemplate) {
                if (item != null && item.getItems() != null){
                    if (item.getItems().size() > 0) {
                        widgetTitleList.add(item.getItems().get(0).getTitles().get(0));
                    }
                }
            }
        }
        Logger.d("DefaultWidgetSearchAlgorithm", "widgetTitleList.size " + widgetTitleList.size());
        for (WidgetInfo2 widgetInfo : widgets) {
            if (widgetInfo.getTitle() == null) {
                continue;
            }
            // With no template titles, the fuzzy isMatch decides; otherwise only a title equal to
            // a template title qualifies. Either way, only main-list widgets with layout type 2
            // count.
            if (widgetTitleList.size() == 0) {
                if (isMatch(widgetInfo.getTitle().toString(), keyWordIn, true, true) && widgetInfo.getLayoutType() == 2) {
                    // Widgets sharing a title go into one group, which is created on first sight
                    // and keeps its insertion order in the result list.
                    if (!groupMap.containsKey(widgetInfo.getTitle().toString())) {
                        WidgetGroupInfo groupInfo = new WidgetGroupInfo(widgetInfo);
                        groupMap.put(widgetInfo.getTitle().toString(), groupInfo);
                        groupInfo.addItem(widgetInfo);
                        widgetGroupInfoArrayList.add(groupInfo);
                    } else {
                        WidgetGroupInfo existingGroup = groupMap.get(widgetInfo.getTitle().toString());
                        if (existingGroup != null) {
                            existingGroup.addItem(widgetInfo);
                        }
                    }
                }
            } else {
                Iterator<String> it = widgetTitleList.iterator();
                while (it.hasNext()) {
                    if (widgetInfo.getTitle() != null && widgetInfo.getTitle().toString().equals(it.next()) && widgetInfo.getLayoutType() == 2) {
                        if (!groupMap.containsKey(widgetInfo.getTitle().toString())) {
                            WidgetGroupInfo groupInfo = new WidgetGroupInfo(widgetInfo);
                            groupMap.put(widgetInfo.getTitle().toString(), groupInfo);
                            groupInfo.addItem(widgetInfo);
                            widgetGroupInfoArrayList.add(groupInfo);
                        } else {
                            WidgetGroupInfo existingGroup = groupMap.get(widgetInfo.getTitle().toString());
                            if (existingGroup != null) {
                                existingGroup.addItem(widgetInfo);
                            }
                        }
                    }
                }
            }
        }
        // Extra widgets always use isMatch, ignore template titles and are not filtered by layout
        // type, but they join the same title groups as main-list widgets.
        for (WidgetInfo2 widgetInfo : extraWidgets) {
            if (widgetInfo.getTitle() != null && isMatch(widgetInfo.getTitle().toString(), keyWordIn, true, true)) {
                if (!groupMap.containsKey(widgetInfo.getTitle().toString())) {
                    WidgetGroupInfo groupInfo = new WidgetGroupInfo(widgetInfo);
                    groupMap.put(widgetInfo.getTitle().toString(), groupInfo);
                    groupInfo.addItem(widgetInfo);
                    widgetGroupInfoArrayList.add(groupInfo);
                } else {
                    WidgetGroupInfo existingGroup = groupMap.get(widgetInfo.getTitle().toString());
                    if (existingGroup != null) {
                        existingGroup.addItem(widgetInfo);
                    }
                }
            }
        }
        // Worked example: two title groups give a divider at index 2 and mSearchPreviewNum 3, and
        // four matching providers then raise the size to 7, so the closing marker is appended.
        // With no groups but one provider match, no divider is added, mSearchPreviewNum stays 0
        // and the marker still follows.
        int mSearchPreviewNum = 0;
        if (widgetGroupInfoArrayList.size() != 0) {
            WidgetGroupInfo dividerInfo = new WidgetGroupInfo(true, 0);
            widgetGroupInfoArrayList.add(dividerInfo);
            mSearchPreviewNum = widgetGroupInfoArrayList.size();
        }
        for (WidgetInfo2 widgetInfo : widgets) {
            List<AppWidgetProviderInfo> providers = widgetInfo.getProviders();
            if (providers != null && !providers.isEmpty()) {
                // Each provider entry records its index within the widget's provider list; night
                // variants are skipped for main-list widgets.
                for (int i = 0; i < providers.size(); i++) {
                    AppWidgetProviderInfo appWidgetProviderInfo = providers.get(i);
                    if (widgetTitleList.size() == 0) {
                        if (isMatch(appWidgetProviderInfo.label, keyWordIn, true, true) && widgetInfo.getLayoutType() == 2 && !WidgetCountUtils.isNightVariant(appWidgetProviderInfo)) {
                            widgetGroupInfoArrayList.add(new WidgetGroupInfo(appWidgetProviderInfo, i, widgetInfo));
                        }
                    } else {
                        Iterator<String> titleIterator = widgetTitleList.iterator();
                        while (titleIterator.hasNext()) {
                            if (titleIterator.next().equals(appWidgetProviderInfo.label) && widgetInfo.getLayoutType() == 2 && !WidgetCountUtils.isNightVariant(appWidgetProviderInfo)) {
                                widgetGroupInfoArrayList.add(new WidgetGroupInfo(appWidgetProviderInfo, i, widgetInfo));
                            }
                        }
                    }
                }
            }
        }
        // Extra widgets' providers are matched by label with isMatch alone, without the
        // night-variant or layout-type filters.
        for (WidgetInfo2 widgetInfo : extraWidgets) {
            List<AppWidgetProviderInfo> providers = widgetInfo.getProviders();
            if (providers != null && !providers.isEmpty()) {
                Iterator<AppWidgetProviderInfo> providerIterator = providers.iterator();
                int idx = 0;
                while (providerIterator.hasNext()) {
                    AppWidgetProviderInfo appWidgetProviderInfo = providerIterator.next();
                    if (isMatch(appWidgetProviderInfo.label, keyWordIn, true, true)) {
                        widgetGroupInfoArrayList.add(new WidgetGroupInfo(appWidgetProviderInfo, idx, widgetInfo));
                    }
                    idx++;
                }
            }
        }
        // The closing marker appears only when provider entries were added after the divider; if
        // nothing matches at all, the list is empty.
        if (mSearchPreviewNum != widgetGroupInfoArrayList.size()) {
            widgetGroupInfoArrayList.add(new WidgetGroupInfo(true, 1));
        }
        return widgetGroupInfoArrayList;
    }
}
