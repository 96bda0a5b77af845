/*
 * Decides whether an installed app's title answers a search query, and maps search-service results
 * back onto the launcher's app items. filterByQuery runs matches over every item locally. matches
 * tries, in order, a plain substring test, then the matchesExact and matchesAlias lookups against
 * resource strings, then the initials and full-pinyin forms of the title. matchPackages instead
 * picks the items whose package and class names appear in a SearchData result. The keyword
 * constants are read from LauncherApplication when the class is initialized, so that instance must
 * exist before any member of this class is touched.
 */
package com.evmerel.launcher2.ui.allapps;

import com.evmerel.launcher2.LauncherApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.grid.Chinese2Pinyin;
import app.grid.PinyinInitials;

import searchdata.SearchData;
import searchdata.SearchField;
import searchdata.SearchResultItem;

import org.apache.http.util.TextUtils;

/**
 * 搜索本地app 获取名称/拼音/拼音首字母
 */
public final class AppSearchMatcher {

    public static final Pattern spacePattern = Pattern.compile("[\\s|\\p{javaSpaceChar}]+");
    /**
     * Resource-backed keywords. keywordFirst is the only title matchesAlias accepts, and
     * keywordSecond, keywordThird and keywordFourth share its branches with the fixed Latin-letter
     * spellings below.
     */
    public static final String keywordFirst = LauncherApplication.getInstance().getString(2131886180);
    public static final String keywordSecond = LauncherApplication.getInstance().getString(2131886177);
    public static final String keywordHonwai = "honwai";
    public static final String keywordThird = LauncherApplication.getInstance().getString(2131886178);
    public static final String keywordHonwaiYaokong = "honwaiyaokong";
    public static final String keywordFourth = LauncherApplication.getInstance().getString(2131886179);
    public static final String keywordYaokongqi = "yaokongqi";
    public static final String keywordPrefix = LauncherApplication.getInstance().getString(2131887882);
    public static final String keywordExact = LauncherApplication.getInstance().getString(2131886254);

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile AppSearchMatcher instance = null;

    /**
     * Adds each item whose title passes matches with both the initials and pinyin checks on. The
     * query is passed unaltered because matches does its own lowercasing and space removal. The
     * result is a HashSet, so the order of appList is not kept.
     */
    public HashSet<RegularAllAppsList.AdapterItem> filterByQuery(final String query, List<RegularAllAppsList.AdapterItem> appList) {
        String lowSearch = query.toLowerCase(Locale.getDefault());
        String[] tok = spacePattern.split(lowSearch);
        HashSet<RegularAllAppsList.AdapterItem> result = new HashSet<>();

        for (RegularAllAppsList.AdapterItem item : appList) {
            if (matches(item.appInfo.getTitle(), query, true, true)) {
                result.add(item);
            }
        }
        return result ;
    }

    /**
     * Checks run in a fixed order and stop at the first hit. Both strings are lowercased in the
     * default locale and stripped of ASCII spaces only. For example, the title "My App" and the
     * keyword "y a" become "myapp" and "ya", which the substring test accepts. An empty keyword is
     * a substring of any title, so it matches everything. The initials form must contain the
     * keyword anywhere, while full pinyin must start with it.
     */
    public static boolean matches(String appName, String keyword, boolean letter, boolean pinyin) {
        if (appName == null || keyword == null) {
            throw new IllegalArgumentException("null string");
        }
        appName = appName.toLowerCase(Locale.getDefault());
        keyword = keyword.toLowerCase(Locale.getDefault());
        String appNameN = appName.replaceAll(" ","");
        keyword = keyword.replaceAll(" ","");
        if (appNameN.contains(keyword)) {
            return true;
        }
        if (matchesExact(appNameN, keyword)) {
            return true;
        }
        if (matchesAlias(appNameN, keyword)) {
            return true;
        }
        if (letter && PinyinInitials.toPinyinInitials(appNameN).contains(keyword)) {
            return true;
        }
        if (pinyin && Chinese2Pinyin.toPinyin(appNameN).startsWith(keyword)) {
            return true;
        }
        return false;
    }

    public static AppSearchMatcher getInstance() {
        if (instance == null) {
            synchronized(AppSearchMatcher.class) {
                if (instance == null) {
                    instance = new AppSearchMatcher();
                }
            }
        }
        return instance;
    }


    /**
     * For each result item, takes the first value of its "packageName" field and of its
     * "className" field; a later field with the same name overrides an earlier one. Every app with
     * that package is then added when no class name was given, or only the app with that class
     * name otherwise. Returns an empty set when searchData, its results or appList are null or
     * empty, and skips items with no fields.
     */
    public HashSet<RegularAllAppsList.AdapterItem> matchPackages(SearchData searchData, List<RegularAllAppsList.AdapterItem> appList) {
        List<String> listPackageNames = null;
        List<String> listClassNames = null;
        HashSet<RegularAllAppsList.AdapterItem> result = new HashSet<>();
        if (null == searchData ||null == searchData.getResults() || searchData.getResults().size() <= 0 || null == appList || appList.size() <= 0) {
            return result;
        }
        for (SearchResultItem resultItem : searchData.getResults()) {
            if (null == resultItem || null == resultItem.getFields() || resultItem.getFields().size() <= 0) {
                continue;
            }
            String packageName = "";
            String className = "";
            for (SearchField field : resultItem.getFields()) {
                if ("packageName".equals(field.getName())) {
                    listPackageNames = field.getValues();
                    if (listPackageNames.size() > 0) {
                        packageName = listPackageNames.get(0);
                    }
                }
                if ("className".equals(field.getName())) {
                    listClassNames = field.getValues();
                    if (listClassNames.size() > 0) {
                        className = listClassNames.get(0);
                    }
                }
            }
            for (RegularAllAppsList.AdapterItem app:appList) {
                if (packageName.equals(app.getAppInfo().getPackageName())) {
                    if (TextUtils.isEmpty(className)) {
                        result.add(app);
                    } else {
                        String key = app.getAppInfo().getClassName();
                        if (className.equals(key)) {
                            result.add(app);
                        }
                    }
                }
            }

        }
        return result;
    }

    public static boolean matchesExact(String appName, String keyword) {
        if (keyword.equals(keywordPrefix) && appName.equals(keywordExact)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All three branches require the title to equal keywordFirst, so the six keywords act as
     * alternate names for that one app. The whole keyword must be equal, so a partly typed alias
     * succeeds only through the substring, initials or pinyin tests in matches.
     */
    public static boolean matchesAlias(String appName, String keyword) {
        if ((keyword.equals(keywordSecond) || keyword.equals(keywordHonwai)) && appName.equals(keywordFirst)) {
            return true;
        } else if ((keyword.equals(keywordThird) || keyword.equals(keywordHonwaiYaokong)) && appName.equals(keywordFirst)) {
            return true;
        } else if ((keyword.equals(keywordFourth) || keyword.equals(keywordYaokongqi)) && appName.equals(keywordFirst)) {
            return true;
        } else {
            return false;
        }
    }

}
