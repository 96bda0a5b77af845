/*
 * Supplies the launcher's settings search index through one static provider that implements every
 * SearchIndexProvider method and keeps no state, so each call builds fresh lists and maps from the
 * environment at that moment. getXmlResourcesToIndex lists seven preference XML screens. The first
 * carries a ResultPayload built from three maps that share one key format: the owning screen's
 * class name directly followed by a preference key. buildActionIntents feeds one of those maps.
 * getRawDataToIndex adds standalone items that only exist outside simple mode. getNonIndexableKeys
 * hides keys according to feature config, layout mode, ROM checks and theme state.
 * getSearchEntries gives the top-level entry screens.
 */
package app.settingsindex;

import android.content.Context;
import android.content.Intent;
import android.provider.SearchIndexableResource;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.search.settingssearch.ResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import allapps.controller.AllAppSuggestionsManager;
import app.theme.ThemeUtils;
import app.util3.LauncherUtilities;

/**
 * Settings 索引
 */
public class SettingsSearchIndex {

    /**
     * Declared as SearchIndexProvider, so outside code can reach only the interface methods;
     * buildActionIntents is usable only from inside this anonymous class.
     */
    public static final SearchIndexProvider PROVIDER = new BaseSearchIndexProvider2() {

        // Returns three entries in fixed order, all with the same activity class but different
        // preference classes. Titles are resolved from string resources through the given context,
        // so they follow its locale and need a non-null context.
        @Override
        public List<SearchEntry> getSearchEntries(Context context) {
            ArrayList<SearchEntry> searchEntries = new ArrayList<>();
            SearchEntry searchEntry = new SearchEntry();
            searchEntry.activityClassName = "com.evmerel.theme.entrance.SettingEntranceActivity";
            searchEntry.preferenceClassName =
                    "com.evmerel.launcher2.settings.LauncherSettingsPreference";
            searchEntry.titleText = context.getString(R.string.search_entry_default_desktop_settings);
            searchEntries.add(searchEntry);
            SearchEntry condition = new SearchEntry();
            condition.activityClassName =
                    "com.evmerel.theme.entrance.SettingEntranceActivity";
            condition.preferenceClassName =
                    "com.evmerel.launcher2.settings.commonelements.CommonElementsSetting";
            condition.titleText = context.getString(R.string.common_elements_settings);
            searchEntries.add(condition);
            SearchEntry iconStyleDeform = new SearchEntry();
            iconStyleDeform.activityClassName =
                    "com.evmerel.theme.entrance.SettingEntranceActivity";
            iconStyleDeform.preferenceClassName =
                    "com.evmerel.launcher2.settings.iconstyle.IconStyleDeformSetting";
            iconStyleDeform.titleText = context.getString(
                    R.string.launcher_icon_style_settings_title);
            searchEntries.add(iconStyleDeform);
            return searchEntries;
        }

        // Builds six intents keyed as owner class name plus preference key with no separator, e.g.
        // "com.evmerel.launcher2.settings.LauncherSettingsPreference" + "pref_desktop_style". Each
        // intent has an action and CATEGORY_DEFAULT but no component or package, so the handling
        // activity is chosen by normal intent resolution.
        public final HashMap<String, Intent> buildActionIntents() {
            HashMap<String, Intent> actionIntents = new HashMap<>();
            Intent pelsaliaIntent = new Intent();
            // Unlike the other five, this intent uses the generic ACTION_MAIN and is told apart
            // only by the boolean extra below.
            pelsaliaIntent.setAction(Intent.ACTION_MAIN);
            pelsaliaIntent.putExtra("extra_open_pelsalia_guide", true);
            pelsaliaIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Only the key that has an intent but no entry in the class and index maps built in
            // getXmlResourcesToIndex.
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_pelsalia_tips",
                    pelsaliaIntent);
            Intent desktopIntent = new Intent();
            // Same action as the raw items that target LauncherStylePreference in
            // getRawDataToIndex.
            desktopIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY");
            desktopIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_desktop_style",
                    desktopIntent);
            Intent folderIntent = new Intent();
            // Same action as the folder raw items and the folder screen's XML resource uses.
            folderIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY");
            folderIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_folder_settings",
                    folderIntent);
            Intent hotseatIntent = new Intent();
            hotseatIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_HOTSEAT_SETTINGS_ACTIVITY");
            hotseatIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_hotseat_settings",
                    hotseatIntent);
            Intent widgetIntent = new Intent();
            widgetIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_WIDGET_SETTINGS_ACTIVITY");
            widgetIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_launcher_widget_settings",
                    widgetIntent);
            Intent otherIntent = new Intent();
            otherIntent.setAction("com.evmerel.launcher2.action.LAUNCHER_OTHER_SETTINGS_ACTIVITY");
            otherIntent.addCategory(Intent.CATEGORY_DEFAULT);
            actionIntents.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_other_settings",
                    otherIntent);
            return actionIntents;
        }

        // Starts with five keys that are always hidden, then appends more per condition. Results
        // go into a List, not a Set, so a key can appear more than once. For example, with
        // pref_iconstyle_setting always added and isOriginOsTheme false, that key appears twice.
        // The result is never null.
        @Override
        public List<String> getNonIndexableKeys(Context context) {
            List<String> keys = new ArrayList<>();
            keys.add("prefCat_mirafen_description");
            keys.add("prefCat_dynamic_icon_description");
            keys.add("pref_wlan_upgrade");
            keys.add("pref_wlan_widget_upgrade");
            keys.add("pref_iconstyle_setting");
            LauncherEnvironmentManager launcherEnvironmentManager =
                    LauncherEnvironmentManager.getInstance();
            // The same manager instance is read for several feature-config checks below.
            if (!launcherEnvironmentManager.getFeatureConfig().isReplaceIconSupported()) {
                keys.add("pref_replace_icon");
            }
            if (!launcherEnvironmentManager.isDrawerMode()) {
                keys.add("pref_exhale_global_drawer");
            }
            // Drawer suggestion stays indexable only when suggestions are supported and drawer
            // mode is on; failing either test hides it.
            if (!AllAppSuggestionsManager.getInstance().isSupportDrawerSuggestion()
            || !launcherEnvironmentManager.isDrawerMode()) {
                keys.add("launcher_drawer_suggestion_value");
            }
            if (!launcherEnvironmentManager.getFeatureConfig().isLayoutSwitchSupported()) {
                keys.add("pref_layout_switch");
            }
            if (!launcherEnvironmentManager.getFeatureConfig().isIconTypeSupported()) {
                keys.add("pref_icon_type");
            }
            if (LauncherUtilities.isFirstRom12Project()) {
                keys.add("pref_dynamic_icon");
            }
            // Hidden only when all three hold. On an older ROM or in landscape layout the key
            // stays indexable even if infinite scrolling is unsupported.
            if (LauncherUtilities.isRom11OrLater()
                    && !LauncherEnvironmentManager.getInstance().isLandscapeLayout()
                    && !LauncherEnvironmentManager.getInstance().isInfiniteScrollingSupported()) {
                keys.add("pref_infinite_scrolling");
            }
            // Simple mode below adds this key again, so in drawer plus simple mode it appears
            // twice.
            if (LauncherEnvironmentManager.getInstance().isDrawerMode()) {
                keys.add("pref_slide_widget_component_switch");
            }
            // Simple mode hides most style, folder, hotseat and widget keys. These include the
            // three keys used by getRawDataToIndex, which itself returns nothing in this mode.
            if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                keys.add("pref_desktop_style");
                keys.add("pref_slide_widget_component_switch");
                keys.add("launcher_drawer_suggestion_value");
                keys.add("pref_layout_switch");
                keys.add("pref_folder_settings");
                keys.add("pref_folder_mode");
                keys.add("pref_hotseat_settings");
                keys.add("pref_hotseat_background_show");
                keys.add("pref_hotseat_icon_style");
                keys.add("pref_launcher_widget_settings");
                keys.add("pref_wlan_widget_upgrade");
                keys.add("pref_widget_associate_startup_host");
                keys.add("pref_widget_auto_align_icon");
                keys.add("pref_internal_widget_list_entry_point");
                keys.add("pref_launcher_widget_update_list_entry_point");
                keys.add("pre_pelsalia_personalise_setting");
                keys.add("pref_iconstyle_icon_title_show");
                // Inside simple mode, an unknown theme version hides icon settings and redraw.
                // Title-show was already added just above.
                if (!ThemeUtils.isKnownThemeVersion()) {
                    keys.add("pref_icon_settings");
                    keys.add("pref_redraw_third_app");
                }
            } else if (!ThemeUtils.isKnownThemeVersion()) {
                keys.add("pref_iconstyle_icon_title_show");
                keys.add("pref_redraw_third_app");
            }
            // Applies in every mode. When combined with the branches above, it adds title-show and
            // redraw a second time. With simple mode, an unknown theme version and a false
            // isOriginOsTheme, each appears twice.
            if (!ThemeUtils.isOriginOsTheme()) {
                keys.add("pref_iconstyle_setting");
                keys.add("pre_key_iconstyle_panel");
                keys.add("pref_iconstyle_icon_title_show");
                keys.add("pref_redraw_third_app");
            }
            if (!launcherEnvironmentManager.getFeatureConfig().isMirafenSupported()) {
                keys.add("pref_mirafen");
            }
            return keys;
        }

        // The enabled flag is not read. In simple mode this returns an empty list. Otherwise it
        // returns four items, all with rank -2505, the same as most XML resources below.
        @Override
        public List<SearchRawData> getRawDataToIndex(Context context, boolean enabled) {
            List<SearchRawData> rawSearchData = new ArrayList<>();
            if (!LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                SearchRawData searchRawData = new SearchRawData(context);
                // Key and title come from different settings. The title is the launcher style
                // screen title while the key is the slide widget switch, and both the class and
                // the action target the style screen.
                searchRawData.key = "pref_slide_widget_component_switch";
                searchRawData.title = context.getResources().getString(
                        R.string.launcher_style_setting_title);
                // Path is a breadcrumb string resolved from resources, not a file path.
                searchRawData.path = context.getResources().getString(R.string.search_result_desktop_settings);
                searchRawData.className = "com.evmerel.launcher2.settings.LauncherStylePreference";
                searchRawData.intentAction = "com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY";
                searchRawData.intentTargetPackage = "com.evmerel.launcher2";
                searchRawData.rank = -2505;
                rawSearchData.add(searchRawData);

                // This item and the next share key "pref_folder_mode", class and action, differing
                // only in title, so the same folder setting is found under two titles.
                SearchRawData foldRawData = new SearchRawData(context);
                foldRawData.title = context.getString(R.string.open_folder_name);
                foldRawData.path = context.getString(R.string.folder_style_subtitle);
                foldRawData.className = "com.evmerel.launcher2.settings.LauncherFolderPreference";
                foldRawData.intentTargetPackage = "com.evmerel.launcher2";
                foldRawData.intentAction = "com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY";
                foldRawData.key = "pref_folder_mode";
                foldRawData.rank = -2505;
                rawSearchData.add(foldRawData);
                SearchRawData searchTitle = new SearchRawData(context);
                searchTitle.title = context.getString(R.string.fold_title);
                searchTitle.path = context.getString(R.string.folder_style_subtitle);
                searchTitle.className = "com.evmerel.launcher2.settings.LauncherFolderPreference";
                searchTitle.intentTargetPackage = "com.evmerel.launcher2";
                searchTitle.intentAction = "com.evmerel.launcher2.action.LAUNCHER_FOLDER_SETTINGS_ACTIVITY";
                searchTitle.key = "pref_folder_mode";
                searchTitle.rank = -2505;
                rawSearchData.add(searchTitle);

                // Targets the style screen, like the first item, but under the drawer suggestion
                // key that getNonIndexableKeys may hide.
                SearchRawData searchDraw = new SearchRawData(context);
                searchDraw.title = context.getString(R.string.launcher_setting_drawer_suggestion);
                searchDraw.path = context.getString(R.string.search_result_desktop_settings);
                searchDraw.className = "com.evmerel.launcher2.settings.LauncherStylePreference";
                searchDraw.intentTargetPackage = "com.evmerel.launcher2";
                searchDraw.intentAction = "com.evmerel.launcher2.action.LAUNCHER_STYLE_ACTIVITY";
                searchDraw.key = "launcher_drawer_suggestion_value";
                searchDraw.rank = -2505;
                rawSearchData.add(searchDraw);
            }
            return rawSearchData;
        }

        // The enabled flag is not read. Returns seven XML resources in fixed order. Only the first
        // gets a payload; the rest leave payload at its default.
        @Override
        public List<SearchXmlResource> getXmlResourcesToIndex(Context context, boolean enabled) {
            // Maps each concatenated owner-plus-key string to the class name of the sub-screen
            // that preference opens.
            HashMap<String, String> rawDataClassMap = new HashMap<>();
            rawDataClassMap.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_desktop_style",
                    "com.evmerel.launcher2.settings.LauncherStylePreference");
            rawDataClassMap.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_folder_settings",
                    "com.evmerel.launcher2.settings.LauncherFolderPreference");
            rawDataClassMap.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_launcher_widget_settings",
                    "com.evmerel.launcher2.settings.LauncherWidgetPreference");
            rawDataClassMap.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_hotseat_settings",
                    "com.evmerel.launcher2.settings.LauncherHotseatPreference");
            rawDataClassMap.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_other_settings",
                    "com.evmerel.launcher2.settings.othersettings.LauncherOtherSettingsPreference");
            // Has six entries, while this map and the next have five each; the pelsalia key has an
            // intent but no class or index entry.
            HashMap<String, Intent> actionIntents = buildActionIntents();
            // Integers passed to the payload: 3 for desktop style and folder settings, 1 for the
            // other three keys.
            HashMap<String, Integer> resubIndex = new HashMap<>();
            resubIndex.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_desktop_style", 3);
            resubIndex.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_folder_settings", 3);
            resubIndex.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_launcher_widget_settings", 1);
            resubIndex.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_hotseat_settings", 1);
            resubIndex.put("com.evmerel.launcher2.settings.LauncherSettingsPreferencepref_other_settings", 1);

            List<SearchXmlResource> xmls = new ArrayList<>();
            SearchXmlResource searchXmlResource = new SearchXmlResource(context);
            searchXmlResource.xmlResId = R.xml.launcher_settings_preference;
            searchXmlResource.className = "com.evmerel.launcher2.settings.LauncherSettingsPreference";
            searchXmlResource.intentAction = "com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY";
            searchXmlResource.intentTargetPackage = "com.evmerel.launcher2";
            searchXmlResource.rank = -2505;
            // First argument is null; the three maps follow in the order class names, intents,
            // integers.
            searchXmlResource.payload = new ResultPayload(null, rawDataClassMap, actionIntents,
                    resubIndex);
            xmls.add(searchXmlResource);
            SearchXmlResource commonElementsSetting = new SearchXmlResource(context);
            commonElementsSetting.xmlResId = R.xml.common_elements_settings;
            commonElementsSetting.className =
                    "com.evmerel.launcher2.settings.commonelements.CommonElementsSetting";
            commonElementsSetting.intentAction =
                    "com.evmerel.launcher2.action.COMMON_ELEMENTS_SETTINGS_ACTIVITY";
            commonElementsSetting.intentTargetPackage = "com.evmerel.launcher2";
            commonElementsSetting.rank = -2505;
            xmls.add(commonElementsSetting);
            SearchXmlResource iconStyleSetting = new SearchXmlResource(context);
            iconStyleSetting.xmlResId = R.xml.icon_style_deform_settings;
            iconStyleSetting.className =
                    "com.evmerel.launcher2.settings.iconstyle.IconStyleDeformSetting";
            iconStyleSetting.intentAction =
                    "com.evmerel.launcher2.action.ICON_STYLE_SETTINGS_ACTIVITY";
            iconStyleSetting.intentTargetPackage = "com.evmerel.launcher2";
            iconStyleSetting.rank = -2505;
            xmls.add(iconStyleSetting);
            SearchXmlResource hotseatSetting = new SearchXmlResource(context);
            hotseatSetting.xmlResId = R.xml.launcher_hotseat_preference;
            // Class and action match the hotseat key's sub-screen class and intent in the maps
            // above.
            hotseatSetting.className = "com.evmerel.launcher2.settings.LauncherHotseatPreference";
            hotseatSetting.intentAction =
                    "com.evmerel.launcher2.action.LAUNCHER_HOTSEAT_SETTINGS_ACTIVITY";
            hotseatSetting.intentTargetPackage = "com.evmerel.launcher2";
            hotseatSetting.rank = -2505;
            xmls.add(hotseatSetting);
            SearchXmlResource widgetSetting = new SearchXmlResource(context);
            widgetSetting.xmlResId = R.xml.launcher_widget_preference;
            widgetSetting.className = "com.evmerel.launcher2.settings.LauncherWidgetPreference";
            widgetSetting.intentAction =
                    "com.evmerel.launcher2.action.LAUNCHER_WIDGET_SETTINGS_ACTIVITY";
            widgetSetting.intentTargetPackage = "com.evmerel.launcher2";
            widgetSetting.rank = -2505;
            xmls.add(widgetSetting);
            // Declared with the base type but created as SearchXmlResource, so the cast when
            // adding always succeeds.
            SearchIndexableResource otherSetting = new SearchXmlResource(context);
            // Landscape layout indexes a separate XML for the same screen class and action.
            if (LauncherEnvironmentManager.getInstance().isLandscapeLayout()) {
                otherSetting.xmlResId = R.xml.launcher_other_landscape_settings_preference;
            } else {
                otherSetting.xmlResId = R.xml.launcher_other_settings_preference;
            }
            otherSetting.className =
                    "com.evmerel.launcher2.settings.othersettings.LauncherOtherSettingsPreference";
            otherSetting.intentAction =
                    "com.evmerel.launcher2.action.LAUNCHER_OTHER_SETTINGS_ACTIVITY";
            otherSetting.intentTargetPackage = "com.evmerel.launcher2";
            otherSetting.rank = -2505;
            xmls.add((SearchXmlResource) otherSetting);
            SearchIndexableResource simpleSetting = new SearchXmlResource(context);
            simpleSetting.xmlResId = R.xml.launcher_simple_fragment;
            simpleSetting.className =
                    "com.evmerel.launcher2.settings.SimpleSettingsPreference";
            simpleSetting.intentAction =
                    "com.evmerel.launcher2.action.SIMPLE_SETTINGS_ACTIVITY";
            simpleSetting.intentTargetPackage = "com.evmerel.launcher2";
            // The only resource ranked -3601 instead of -2505.
            simpleSetting.rank = -3601;
            xmls.add((SearchXmlResource) simpleSetting);
            // All seven are returned in every mode. Only the XML for the other-settings screen
            // changes, by layout.
            return xmls;
        }
    };
}
