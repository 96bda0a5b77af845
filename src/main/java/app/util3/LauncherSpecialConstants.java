/*
 * Holds the launcher's fixed lookup tables of component names, package names, class names and
 * small string-to-integer maps, and offers static predicates that test a value against them. Most
 * tables are created empty at their declaration and filled by one static initializer when the
 * class is first loaded. Fields declared after that block then expose the filled tables under
 * other names. The predicates are plain membership or equality tests, many with a null or empty
 * guard first; a few consult runtime state, such as the foreground package or the environment
 * configuration. getSearchActivities and initFolderTitles write into shared tables, and their
 * effects last for the process.
 */
package app.util3;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.quickstep.doubleswipe.VivoProcessObserverHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the class is used only through its name. Its tables are mutable
 * collections shared by every caller. Class initialization runs the field initializers and the
 * static block in text order, and it calls into LauncherEnvironmentManager, LauncherApplication
 * and AppWidgetUtils along the way.
 */
public class LauncherSpecialConstants {
    /**
     * An ordered list of package names. Because it is an ArrayList, contains is a linear scan
     * using String.equals. The static block fills it, and widgetPackageNames at the end of the
     * class is the same object.
     */
    public static final ArrayList<String> WIDGET_PROVIDER_PACKAGES = new ArrayList<>();
    /**
     * A hash set of two map widget providers. Lookups use ComponentName.equals, which compares the
     * package and the class together, so a freshly built ComponentName with the same two strings
     * matches. Equal components also sit in SMART_WIDGET_PROVIDERS, MAP_ORIGIN_WIDGETS and
     * MAP_SUGGEST_WIDGETS as separate objects.
     */
    public static final HashSet<ComponentName> MAP_WIDGET_PROVIDERS = new HashSet<>();
    /**
     * Providers are stored as flattened package/class strings with the full class name, the form
     * ComponentName.flattenToString produces. For package a.b and class a.b.C, that form is
     * a.b/a.b.C. The short form from flattenToShortString, a.b/.C, would not match an entry here.
     */
    public static final ArrayList<String> FLATTENED_WIDGET_PROVIDERS = new ArrayList<>();
    /**
     * Its single entry is also the first entry of FLATTENED_WIDGET_PROVIDERS. The two lists are
     * separate objects, so adding to one leaves the other unchanged. Its alias
     * flattenedDailyWidgetsAlt is this same list.
     */
    public static final ArrayList<String> HEALTH_WIDGET_PROVIDERS = new ArrayList<>();
    /**
     * Equal by value to TWO_X_TWO, with the same package and class, though it is a distinct
     * object. Either constant therefore finds the other in any collection, and SPECIAL_COMPONENT
     * and doubleClockWidgetAlias behave the same under equals.
     */
    public static final ComponentName SIMPLE_CLOCK_WEATHER_WIDGET = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SimpleLauncherClockWeatherWidgetProvider");
    public static final ComponentName BAIDU_QUICK_SEARCH = new ComponentName("com.evmerel.searchbox", "com.evmerel.searchbox.BaiduQuickSearch");
    public static final ComponentName CALENDAR_ACTIVITY = new ComponentName("com.evmerel.calendar", "com.evmerel.calendar.MainActivity");
    public static final ComponentName CHILDREN_MODE_HOME = new ComponentName("com.vivo.childrenmode", "com.vivo.childrenmode.activity.ChildHomeActivity");
    public static final ComponentName CHILDREN_MODE_SET_PASSWORD = new ComponentName("com.vivo.childrenmode", "com.vivo.appcontrol.password.SetPwdDialogActivity");
    /**
     * Also exposed as launcherActivity and LAUNCHER_COMPONENT, which point to this same object.
     */
    public static final ComponentName LAUNCHER_ACTIVITY = new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.Launcher");
    public static final ComponentName UPSLIDE_RECENTS = new ComponentName("com.vivo.upslide", "com.vivo.upslide.recents.RecentsActivity");
    public static final ComponentName SETTINGS_PASSWORD = new ComponentName("com.android.settings", "com.vivo.settings.secret.PasswordActivity");
    public static final ComponentName NOTES_ACTIVITY = new ComponentName("com.android.notes", "com.android.notes.Notes");
    public static final ComponentName ALIPAY_SCHEME_LAUNCHER = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity");
    public static final ComponentName EASY_SHARE_SPLASH = new ComponentName("com.vivo.easyshare", "com.vivo.easyshare.activity.SplashScreenActivity");
    public static final ComponentName CLOUD_HOME_SCREEN = new ComponentName("com.evmerel.cloud", "com.evmerel.cloud.activities.BBKCloudHomeScreen");
    public static final ComponentName TIPS_ACTIVITY = new ComponentName("com.vivo.Tips", "com.vivo.Tips.MainActivity");
    public static final ComponentName WEATHER_ACTIVITY = new ComponentName("com.vivo.weather", "com.vivo.weather.WeatherMain");
    public static final ComponentName CLOCK_TIMER = new ComponentName("com.android.BBKClock", "com.android.BBKClock.Timer");
    public static final ComponentName VIVO_CONSOLE = new ComponentName("com.vivo.vivoconsole", "com.vivo.vivoconsole.MainActivity");
    /**
     * Equal by value to MOOD_CUBE_ACTIVITY, to the first entry of FULLSCREEN_ACTIVITIES and to the
     * third entry of DEFORMER_ACTIVITIES. If one of these strings is changed, all of them must
     * change together, or the lookups that compare them will disagree.
     */
    public static final ComponentName MOOD_CUBE_MAIN = new ComponentName("com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity");
    public static final ComponentName LAUNCH_APP_GROUP = new ComponentName("com.vivo.smartmultiwindow", "com.vivo.smartmultiwindow.appgroup.LaunchAppGroup");
    public static final ComponentName COPILOT_EMPTY_LAUNCHER = new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.transfer.EmptyLauncherActivity");
    /**
     * Built from the same two strings as SIMPLE_CLOCK_WEATHER_WIDGET, so equals and hashCode agree
     * between the two constants.
     */
    public static final ComponentName TWO_X_TWO = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SimpleLauncherClockWeatherWidgetProvider");
    /**
     * The static block adds four components. getDefaultAppActivities returns this very list and
     * isDefaultAppActivity scans it, so an element a caller adds through the getter changes later
     * answers.
     */
    public static final ArrayList<ComponentName> DEFAULT_APP_ACTIVITIES = new ArrayList<>();
    /**
     * Evaluated once, at class initialization, from LauncherEnvironmentManager's overseas flag. A
     * later change to that flag does not change this string. appStorePackage at the end of the
     * class copies this value.
     */
    public static final String APP_STORE_PKG = (LauncherEnvironmentManager.getInstance().isOverseas() ? "com.vivo.appstore" : "com.evmerel.appstore");
    /**
     * A hash set tested by isHiddenIcon together with HIDDEN_ACTIVITIES. It already contains a
     * value equal to BAIDU_QUICK_SEARCH. That component therefore counts as hidden whether or not
     * getSearchActivities has added it to HIDDEN_ACTIVITIES.
     */
    public static final HashSet<ComponentName> HIDDEN_APPS = new HashSet<>();
    /**
     * Holds fully qualified provider class names with no package part. isWidgetProviderClass
     * compares a caller's class name with them exactly, so a shortened .Name form does not match.
     */
    public static final ArrayList<String> WIDGET_PROVIDER_CLASSES = new ArrayList<>();
    /**
     * The list consulted by isWidgetHostPackage. The four aliases widgetHostAppPackages,
     * launcherHostPackages, newFlagHostPackages and topSortedHostPackages are this same object, so
     * a change through any of them changes all.
     */
    public static final ArrayList<String> WIDGET_HOST_PACKAGES = new ArrayList<>();
    /**
     * Because this is a hash set, contains runs in constant time and a package added twice in the
     * static block is stored once. widgetPackageSet and WIDGET_LIST are aliases of this set.
     */
    public static final HashSet<String> SDK_WIDGET_PACKAGES = new HashSet<>();
    /**
     * Every package the static block adds here is also added to SDK_WIDGET_PACKAGES, so with the
     * current tables this set is a subset of that one. restrictedPackages is the same object.
     */
    public static final HashSet<String> THIRD_PARTY_SDK_WIDGET_PACKAGES = new HashSet<>();
    /**
     * The list isSdkWidgetPackage consults. preinstalledWidgetPackages, preinstalledPackages and
     * SPECIAL_PACKAGE_NAMES share this object, so an addition through any of those names changes
     * what isSdkWidgetPackage returns.
     */
    public static final ArrayList<String> PRESET_WIDGET_PACKAGES = new ArrayList<>();
    /**
     * Absolute directory paths, each starting with a slash. It is aliased as SYSTEM_APP_PATHS and
     * mSystemAppPaths.
     */
    public static final ArrayList<String> PRESET_APP_DIRS = new ArrayList<>();
    /**
     * Bare APK file names with no directory part, all in lower case. It is aliased as
     * WIDGET_APK_NAMES and mWidgetApkNames.
     */
    public static final ArrayList<String> PRESET_WIDGET_APKS = new ArrayList<>();
    /**
     * Holds relative paths made of a package directory, File.separator and an APK file name. They
     * have no leading separator, so a directory must be put in front to form a full path.
     * widgetApkPaths is the same list.
     */
    public static final ArrayList<String> PRESET_WIDGET_APK_PATHS = new ArrayList<>();
    /**
     * These three strings are not final and can be reassigned. The final aliases near the end of
     * the class copy their references once, at class initialization: toolsFolderExistKey,
     * contactsEntryActivityName, MULTI_ENTRY_PACKAGE and MULTI_ENTRY_CLASS. After a reassignment,
     * those aliases still hold the old value.
     */
    public static String TOOLS_FOLDER_EXIST_KEY = "tools_folder_exist";
    public static String CONTACTS_PACKAGE = "com.android.contacts";
    public static String CONTACTS_ENTRY_CLASS = "com.android.contacts.DialtactsContactsEntryActivity";
    /**
     * Equal by value to the third entry of DEFAULT_APP_ACTIVITIES, so
     * isDefaultAppActivity(SETTINGS_ACTIVITY) returns true. settingsActivity is an alias.
     */
    public static final ComponentName SETTINGS_ACTIVITY = new ComponentName("com.android.settings", "com.android.settings.Settings");
    /**
     * Exposed under three aliases: simpleSettingsActivity, NO_BADGE_COMPONENT and
     * simpleLauncherShortcut. They all hold this object.
     */
    public static final ComponentName SIMPLE_SETTINGS_ACTIVITY = new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.settings.SimpleSettingsPreference");
    /**
     * An ordered list that isConfigureSkipped scans linearly. widgetProviders and
     * commonWidgetProviders are the same object. Two of its music providers are equal to entries
     * of MUSIC_WIDGET_PROVIDERS, but they are separate objects.
     */
    public static final ArrayList<ComponentName> SYSTEM_WIDGET_PROVIDERS = new ArrayList<>();
    /**
     * Smart widget providers matched by package and class together. smartWidgetProviders is an
     * alias; SMART_WIDGET_PACKAGES is a separate list matched by package alone.
     */
    public static final ArrayList<ComponentName> SMART_WIDGET_PROVIDERS = new ArrayList<>();
    public static final ArrayList<String> SMART_WIDGET_PACKAGES = new ArrayList<>();
    /**
     * The static block fills this list, and its third element comes from AppWidgetUtils.
     * defaultSelectedProviders and newFlagProviders both refer to this object.
     */
    public static final ArrayList<ComponentName> SUGGEST_WIDGET_PROVIDERS = new ArrayList<>();
    /**
     * Holds four providers from one package. musicWidgetProviders is the same list.
     */
    public static final ArrayList<ComponentName> MUSIC_WIDGET_PROVIDERS = new ArrayList<>();
    public static final ArrayList<ComponentName> WATCH_WIDGET_PROVIDERS = new ArrayList<>();
    public static final ArrayList<ComponentName> THEMED_WIDGET_PROVIDERS = new ArrayList<>();
    /**
     * The hash set that isConfigureSkipped checks before the linear scan of
     * SYSTEM_WIDGET_PROVIDERS. LIMITED_WIDGETS is an alias.
     */
    public static final HashSet<ComponentName> FIXED_WIDGET_PROVIDERS = new HashSet<>();
    public static final ArrayList<String> THIRD_PARTY_WIDGET_APPS = new ArrayList<>();
    /**
     * A hash set of provider receivers. thirdPartyWidgetReceivers and partnerWidgetProviders alias
     * it.
     */
    public static final HashSet<ComponentName> THIRD_PARTY_WIDGET_PROVIDERS = new HashSet<>();
    /**
     * Holds two providers whose packages are both in SDK_WIDGET_PACKAGES. A membership test here
     * needs the exact package and class, not the package alone.
     */
    public static final HashSet<ComponentName> SDK_WIDGET_EXCEPTIONS = new HashSet<>();
    /**
     * Holds nine packages. DREAM_WIDGET_PACKAGES_WITH_NOTES has the same nine in the same order,
     * with one more package at its head. SLIDE_WIDGET_PACKAGES aliases this list.
     */
    public static final ArrayList<String> DREAM_WIDGET_PACKAGES = new ArrayList<>();
    /**
     * This field and the other final fields below that are declared without a value must be
     * assigned exactly once inside the static block. The compiler enforces both the assignment and
     * its uniqueness.
     */
    public static final HashSet<String> STK_PACKAGES;
    /**
     * Holds four class names, and two of them make up the whole of STK_OTHER_ACTIVITIES.
     */
    public static final HashSet<String> STK_SPECIAL_ACTIVITIES;
    public static final HashSet<String> STK_OTHER_ACTIVITIES;
    /**
     * Typed as Long, so a lookup must pass a long or a Long. contains(1) with an int literal
     * autoboxes to Integer, and Integer never equals Long, so it returns false; contains(1L)
     * returns true.
     */
    public static final HashSet<Long> RESERVED_IDS;
    /**
     * Maps a package name to an icon name string. The initializer's anonymous subclass makes all
     * of its puts before the field is assigned.
     */
    public static final HashMap<String, String> ICON_NAME_MAP;
    /**
     * The list isCloneConcealPackage tests with exact package-name equality.
     */
    public static final ArrayList<String> EXCLUDED_PACKAGES;
    /**
     * Not final and typed as List, so the field itself can be replaced. isConcealIcon reads the
     * field on each call and sees a replacement. Its first entry equals one entry of
     * GOOGLE_ACTIVITIES.
     */
    public static List<ComponentName> IGNORED_ACTIVITIES = new ArrayList<>();
    /**
     * Also not final. deformerActivities copies the reference at class initialization. If this
     * field is later reassigned, isDeformerActivity, which reads this field, and that alias refer
     * to different lists.
     */
    public static List<ComponentName> DEFORMER_ACTIVITIES = new ArrayList<>();
    /**
     * The hash set that isInCallActivity queries, matched by package and class.
     */
    public static final HashSet<ComponentName> IN_CALL_ACTIVITIES = new HashSet<>();
    /**
     * Holds two activity components for isWidgetActivity.
     */
    public static final HashSet<ComponentName> WIDGET_ACTIVITIES;
    /**
     * Holds upper-case two-letter codes compared with String.equals, so IN matches and in does
     * not. HashSet.contains(null) returns false, which is why isCountryCode needs no guard.
     * REGION_CODES holds one of these same codes.
     */
    public static final HashSet<String> COUNTRY_CODES;
    /**
     * Filled through ComponentName.unflattenFromString from package/class strings.
     * isDialerActivity tests an exact component against it.
     */
    public static final HashSet<ComponentName> DIALER_ACTIVITIES;
    public static final HashSet<String> REGION_CODES;
    /**
     * A hash set that isGoogleActivity queries directly and hasGooglePackage scans for a package
     * match. Several packages appear with more than one class, so a package match does not
     * identify one activity.
     */
    public static final HashSet<ComponentName> GOOGLE_ACTIVITIES;
    /**
     * isNewFeatureDemoActivity checks this set before the prefix rule. The set mixes activities
     * and widget providers, compared as exact components.
     */
    public static final HashSet<ComponentName> NEW_FEATURE_DEMO_COMPONENTS;
    /**
     * Both package strings are used as prefixes with startsWith, not as exact names, so any
     * package beginning with either one passes the package half of the demo checks. Both fields
     * are non-final and are read on each call.
     */
    public static String NEW_FEATURE_DEMO_PACKAGE = "com.android.newfeaturedemo";
    public static String VIVO_NEW_FEATURE_DEMO_PACKAGE = "com.vivo.newfeaturedemo";
    /**
     * A bare simple class name. isNewFeatureDemo compares it with equals against
     * ComponentName.getClassName, so only a class stored exactly as this string matches, not one
     * with a package in front.
     */
    public static String DEMO_ACTIVITY_CLASS = "DemoAppActivity";
    /**
     * Both entries also have their class names in WIDGET_PROVIDER_CLASSES and their packages in
     * WIDGET_HOST_PACKAGES. The three tables must be edited together to stay consistent.
     */
    public static final HashSet<ComponentName> EXHIBITION_WIDGETS;
    /**
     * Holds six components and is scanned linearly by isAtomicWidget. It is declared as ArrayList,
     * unlike the List-typed tables nearby.
     */
    public static final ArrayList<ComponentName> ATOMIC_WIDGETS;
    /**
     * Holds one package, matched exactly by isPermissionManagerPackage and isSpecialPackage.
     */
    public static final HashSet<String> PERMISSION_MANAGER_PACKAGES;
    /**
     * Holds two packages for isGlobalSearchPackage.
     */
    public static final HashSet<String> GLOBAL_SEARCH_PACKAGES;
    /**
     * Starts with five entries and can gain BAIDU_QUICK_SEARCH from getSearchActivities. That
     * addition is made to this shared list and stays for the life of the process.
     */
    public static final ArrayList<ComponentName> HIDDEN_ACTIVITIES;
    /**
     * A non-final package list; the code shown does not read it.
     */
    public static List<String> GOOGLE_PACKAGES = new ArrayList<>();
    /**
     * The keys are in package:type/name resource-name form, and each maps to a negative integer. A
     * lookup must use exactly this string form.
     */
    public static HashMap<String, Integer> COMPONENT_TEST_PRIORITIES = new HashMap<>();
    /**
     * Keyed by full class name without the package. Two components with the same class name in
     * different packages would therefore share one value.
     */
    public static HashMap<String, Integer> ACTIVITY_PRIORITIES = new HashMap<>();
    /**
     * Not final. SPECIAL_LAUNCH_ACTIVITIES, cameraPacketActivity and FALLBACK_COMPONENT_MAIN all
     * capture this object at class initialization. Its value equals the second entry of
     * DEFORMER_ACTIVITIES.
     */
    public static ComponentName CAMERA_PACKET_ACTIVITY = new ComponentName("com.android.camera", "com.android.camera.packet.CameraPacketActivity");
    public static ComponentName CAMERA_PACKET_SHORTCUT = new ComponentName("com.android.camera", "com.android.camera.packet.CameraPacketShortcutActivity");
    /**
     * Its class name differs from the contacts-package entry of DIALER_ACTIVITIES. So
     * isDialerActivity(TWELVE_KEY_DIALER) is false, even though both share the package.
     */
    public static ComponentName TWELVE_KEY_DIALER = new ComponentName("com.android.contacts", "com.android.dialer.TwelveKeyDialer");
    /**
     * Equal to the third entry of DIALER_ACTIVITIES and to the first entry of
     * DEFAULT_APP_ACTIVITIES. Both isDialerActivity and isDefaultAppActivity return true for it.
     */
    public static ComponentName MMS_CONVERSATION_LIST = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
    /**
     * FALLBACK_SHORTCUT_ID copies this key at class initialization.
     */
    public static String CAMERA_PACKET_KEY = "camera_packet";
    /**
     * MOOD_CUBE_IDENTIFIER is derived from this component with flattenToShortString.
     * SPECIAL_LAUNCH_ACTIVITIES holds this object as its second element.
     */
    public static final ComponentName MOOD_CUBE_ACTIVITY = new ComponentName("com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity");
    public static final ComponentName MIN_SCREEN_INTERACTION = new ComponentName("com.vivo.upslide", "com.vivo.interaction.minscreen.activity.InteractionActivity");
    /**
     * Not final; cameraActivity captures it at class initialization. Its class name is also a key
     * of ACTIVITY_PRIORITIES, and its value equals the second entry of DEFAULT_APP_ACTIVITIES.
     */
    public static ComponentName CAMERA_ACTIVITY = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
    /**
     * Stays empty until initFolderTitles runs. It maps a resource id to a title key.
     */
    public static HashMap<Integer, String> FOLDER_TITLE_MAP = new HashMap<>();
    /**
     * The static block fills this list with the package of MIN_SCREEN_INTERACTION and one more
     * package.
     */
    public static final ArrayList<String> INTERACTION_PACKAGES = new ArrayList<>();
    /**
     * Not final, declared without a value and assigned in the static block. Until that point it is
     * null.
     */
    public static List<String> ASSISTANT_PACKAGES;
    /**
     * The keys are exact two-character strings, so a lookup of 01 gives 5 while a lookup of 1
     * gives null. getRegionPriorityMap and getIconRadiusMap both return this map.
     */
    public static HashMap<String, Integer> REGION_PRIORITY_MAP;
    public static HashMap<String, Integer> NUMBER_PRIORITY_MAP;
    /**
     * Has the same content as NUMBER_PRIORITY_MAP, but it is a separate map, so changing one
     * leaves the other unchanged.
     */
    public static HashMap<String, Integer> NUMBER_STYLE_MAP;
    public static String ICON_STYLE_BUSINESS = "iconstyle_business";
    public static String USER_BUSINESS = "user_business";
    public static String BADGE_NUM_BUSINESS = "badgeNum_business";
    public static String LAUNCHER_ACTIVITY_LIFE = "launcher_activity_life";
    public static String LAUNCHER_LOAD = "launcher_load";
    public static String DRAGGING = "Dragging";
    /**
     * Arrays.asList returns a fixed-size list backed by the array. add or remove on it, or on its
     * alias SPECIAL_APP_LIST, throws UnsupportedOperationException, while set replaces an element
     * in place.
     */
    public static final List<String> SHARED_SYSTEM_PACKAGES = Arrays.asList(new String[]{"com.android.BBKClock", "com.evmerel.calendar", "com.vivo.weather", "com.android.bbk.lockscreen3", "com.android.bbkcalculator", "com.android.bbkmusic", "com.android.bbksoundrecorder", "com.android.camera", "com.android.camera.packet.CameraPacketActivity", "com.android.contacts", "com.android.dialer", "com.android.filemanager", "com.android.mms", "com.android.notes", "com.android.settings", "com.android.VideoPlayer", "com.evmerel.appstore", "com.evmerel.cloud", "com.evmerel.iqoo.feedback", "com.evmerel.launcher2", "com.evmerel.theme", "com.iqoo.secure", "com.mobile.iroaming", "com.vivo.agent", "com.vivo.browser", "com.vivo.childrenmode", "com.vivo.compass", "com.vivo.easyshare", "com.vivo.email", "com.vivo.FMRadio", "com.vivo.gallery", "com.vivo.game", "com.vivo.health", "com.vivo.sharezone", "com.vivo.simplelauncher", "com.vivo.Tips", "com.vivo.wallet", "com.vivo.space"});
    /**
     * Not final, but the static block assigns it once. getFlagMap and getIconTitleMap return it.
     */
    public static HashMap<String, Integer> FLAG_MAP;
    /**
     * Holds one package. Its alias at the end of the class is the same list.
     */
    public static final ArrayList<String> SPECIAL_VIDEO_PACKAGES;
    /**
     * Holds one entry. getHealthCodeHost returns null for any other key, and getAppPackageOfWidget
     * then falls back to the key itself.
     */
    public static final Map<String, String> HEALTH_CODE_HOSTS;
    /**
     * Its first entry equals entries of FIXED_WIDGET_PROVIDERS and ATOMIC_WIDGETS.
     * musicSteepWidgets aliases the list.
     */
    public static final List<ComponentName> STICKER_WIDGETS;
    /**
     * Both entries are equal to entries of THEMED_WIDGET_PROVIDERS. clockWidgets aliases the list.
     */
    public static final List<ComponentName> CLOCK_WEATHER_WIDGETS;
    /**
     * Built from six named constants. The non-final ones among them, such as
     * CAMERA_PACKET_ACTIVITY, are captured as they stood when the static block ran.
     */
    public static final List<ComponentName> SPECIAL_LAUNCH_ACTIVITIES;
    /**
     * Holds three packages, including the launcher's own.
     */
    public static final List<String> SYSTEM_CALLER_PACKAGES;
    /**
     * Holds two providers. mapAlipayWidgets is an alias.
     */
    public static final List<ComponentName> LEGACY_WIDGET_PROVIDERS;
    public static final List<String> DREAM_WIDGET_PACKAGES_WITH_NOTES;
    public static final List<String> SMART_SUGGEST_PACKAGES;
    public static final List<String> COPILOT_WIDGET_PACKAGES;
    /**
     * Holds two providers from one package. doubleClockWidgets is an alias.
     */
    public static final List<ComponentName> DOUBLE_CLOCK_WIDGETS;
    public static final HashSet<ComponentName> FULLSCREEN_ACTIVITIES;
    /**
     * Has the same two components as MAP_SUGGEST_WIDGETS, but the two are separate lists.
     */
    public static final List<ComponentName> MAP_ORIGIN_WIDGETS;
    public static final List<ComponentName> MAP_SUGGEST_WIDGETS;
    public static final List<String> MAP_PACKAGES;
    /**
     * copilotActivities is an array copy of this list taken once, at class initialization.
     */
    public static final List<ComponentName> COPILOT_ACTIVITIES;
    /**
     * noDisplayActivities is an array copy of this list taken once, at class initialization.
     */
    public static final List<ComponentName> TRANSPARENT_ACTIVITIES;

    /**
     * A null or empty name gives false before the list is touched. Otherwise the method does a
     * linear equals scan of PRESET_WIDGET_PACKAGES, so its answer follows changes made through
     * that list's three aliases.
     */
    public static boolean isSdkWidgetPackage(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return PRESET_WIDGET_PACKAGES.contains(str);
    }

    /**
     * An exact, case-sensitive match: IN gives true and in gives false. A null argument gives
     * false through HashSet.contains.
     */
    public static boolean isCountryCode(String str) {
        return COUNTRY_CODES.contains(str);
    }

    /**
     * A null argument gives false at once. Otherwise the method matches package and class against
     * the two entries.
     */
    public static boolean isExhibitionWidget(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return EXHIBITION_WIDGETS.contains(componentName);
    }

    /**
     * An exact match. An empty string also gives false, because no entry is empty.
     */
    public static boolean isPermissionManagerPackage(String str) {
        if (str == null) {
            return false;
        }
        return PERMISSION_MANAGER_PACKAGES.contains(str);
    }

    /**
     * No guard is needed, because HashSet.contains(null) returns false.
     */
    public static boolean isFullscreenActivity(ComponentName componentName) {
        return FULLSCREEN_ACTIVITIES.contains(componentName);
    }

    /**
     * With the current tables this amounts to one equality test, because STK_PACKAGES holds a
     * single package. Null and empty strings are rejected by TextUtils.isEmpty.
     */
    public static boolean isStkPackage(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return STK_PACKAGES.contains(str);
    }

    /**
     * Both parts must pass. The package must be in STK_PACKAGES, and the class name must be
     * non-empty and in STK_OTHER_ACTIVITIES. The class is matched in full, so a shortened .Name
     * form fails, and so does a listed class paired with another package.
     */
    public static boolean isStkOtherActivity(String str, String str2) {
        if (!isStkPackage(str)) {
            return false;
        }
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        return STK_OTHER_ACTIVITIES.contains(str2);
    }

    /**
     * The null test on the list never fires, because the field is final and set at declaration.
     * Only a null package name takes the false branch here.
     */
    public static boolean isSharedSystemPackage(String str) {
        if (str != null && SHARED_SYSTEM_PACKAGES != null) {
            return SHARED_SYSTEM_PACKAGES.contains(str);
        }
        return false;
    }

    /**
     * Uses the same package gate as isStkOtherActivity but checks the four-entry
     * STK_SPECIAL_ACTIVITIES. Every class accepted by isStkOtherActivity under the current tables
     * is therefore accepted here too.
     */
    public static boolean isStkUnicomActivity(String str, String str2) {
        if (!isStkPackage(str)) {
            return false;
        }
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        return STK_SPECIAL_ACTIVITIES.contains(str2);
    }

    /**
     * Compares the argument with two exact package names. Calling equals on the literals makes a
     * null argument give false instead of throwing.
     */
    public static boolean isWechatOrQq(String str) {
        if ("com.tencent.mm".equals(str) || "com.tencent.mobileqq".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Fills FOLDER_TITLE_MAP on the first call that finds it empty; later calls return without
     * work. Each key is the id that Resources.getIdentifier finds in this app's package.
     * getIdentifier returns 0 for a missing name, so missing names collapse onto key 0 and the
     * last one put wins.
     */
    public static void initFolderTitles() {
        Context context = LauncherApplication.getInstance();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // Emptiness is the only guard. If a caller clears the map, the next call rebuilds it; if a
        // caller adds an entry first, nothing more is added.
        if (FOLDER_TITLE_MAP.isEmpty()) {
            // This first value is the bare resource name, while the values after it use the
            // package:string/name form. Code that parses the values must accept both shapes.
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_name", "string", packageName)), "folder_name");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_tools", "string", packageName)), "com.evmerel.launcher2:string/folder_tools");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_app_recommend", "string", packageName)), "com.evmerel.launcher2:string/folder_app_recommend");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_app_audio_read", "string", packageName)), "com.evmerel.launcher2:string/folder_app_audio_read");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_app_e_app", "string", packageName)), "com.evmerel.launcher2:string/folder_app_e_app");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_app_location_life", "string", packageName)), "com.evmerel.launcher2:string/folder_app_location_life");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_app_hall_app", "string", packageName)), "com.evmerel.launcher2:string/folder_app_hall_app");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_ebook", "string", packageName)), "com.evmerel.launcher2:string/folder_title_ebook");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_education", "string", packageName)), "com.evmerel.launcher2:string/folder_title_education");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_enjoy", "string", packageName)), "com.evmerel.launcher2:string/folder_title_enjoy");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_finance", "string", packageName)), "com.evmerel.launcher2:string/folder_title_finance");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_game", "string", packageName)), "com.evmerel.launcher2:string/folder_title_game");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_health", "string", packageName)), "com.evmerel.launcher2:string/folder_title_health");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_life", "string", packageName)), "com.evmerel.launcher2:string/folder_title_life");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_mom_baby", "string", packageName)), "com.evmerel.launcher2:string/folder_title_mom_baby");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_office", "string", packageName)), "com.evmerel.launcher2:string/folder_title_office");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_others", "string", packageName)), "com.evmerel.launcher2:string/folder_title_others");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_phone_decoration", "string", packageName)), "com.evmerel.launcher2:string/folder_title_phone_decoration");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_photo", "string", packageName)), "com.evmerel.launcher2:string/folder_title_photo");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_read", "string", packageName)), "com.evmerel.launcher2:string/folder_title_read");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_shopping", "string", packageName)), "com.evmerel.launcher2:string/folder_title_shopping");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_social", "string", packageName)), "com.evmerel.launcher2:string/folder_title_social");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_traffic", "string", packageName)), "com.evmerel.launcher2:string/folder_title_traffic");
            FOLDER_TITLE_MAP.put(Integer.valueOf(resources.getIdentifier("folder_title_video_music", "string", packageName)), "com.evmerel.launcher2:string/folder_title_video_music");
        }
    }

    /**
     * A null or empty name gives false. Otherwise the method does an exact, linear match against
     * full class names, without looking at the package.
     */
    public static boolean isWidgetProviderClass(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return WIDGET_PROVIDER_CLASSES.contains(str);
    }

    /**
     * A null component gives false. Otherwise the method does a linear equals scan of six entries.
     */
    public static boolean isAtomicWidget(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return ATOMIC_WIDGETS.contains(componentName);
    }

    /**
     * A null or empty name gives false. Otherwise the method does an exact package match against
     * WIDGET_HOST_PACKAGES, as modified through any of its aliases.
     */
    public static boolean isWidgetHostPackage(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return WIDGET_HOST_PACKAGES.contains(str);
    }

    /**
     * Asks VivoProcessObserverHelper for the current foreground package on every call, so the
     * answer reflects the moment of the call and is not cached.
     */
    public static boolean isSpecialForegroundApp() {
        String curPackage = VivoProcessObserverHelper.getInstance().getCurPackage();
        // Exact names are tried first, then three substring tests. The isEmpty guards keep
        // contains from running on null. String.contains is case-sensitive and matches anywhere in
        // the name, so any package whose name includes one of the fragments counts. A null current
        // package gives false.
        return "com.tencent.tmgp.sgame".equals(curPackage) || "com.tencent.tmgp.pubgmhd".equals(curPackage) || "com.tencent.jkchess".equals(curPackage) || "com.miHoYo.Yuanshen".equals(curPackage) || "com.tencent.lolm".equals(curPackage) || "com.miHoYo.Nap".equals(curPackage) || "com.netease.party.vivo".equals(curPackage) || "com.tencent.letsgo".equals(curPackage) || "com.autonavi.minimap".equals(curPackage) || "com.tencent.mm".equals(curPackage) || "com.ss.android.ugc.aweme".equals(curPackage) || "com.kurogame.mingchao".equals(curPackage) || "com.ximalaya.ting.android".equals(curPackage) || (!TextUtils.isEmpty(curPackage) && curPackage.contains("tencent")) || (!TextUtils.isEmpty(curPackage) && curPackage.contains("miHoYo")) || (!TextUtils.isEmpty(curPackage) && curPackage.contains("netease"));
    }

    /**
     * Returns the shared HIDDEN_ACTIVITIES list itself, not a copy. Once BAIDU_QUICK_SEARCH is
     * appended, it stays even if the config flag later turns false.
     */
    public static ArrayList<ComponentName> getSearchActivities() {
        // The Baidu quick search entry is only added when the environment config asks for it
        if (LauncherEnvironmentManager.getInstance().getSystemConfig().isBaiduQuickSearchHidden()) {
            ArrayList<ComponentName> activities = HIDDEN_ACTIVITIES;
            ComponentName quickSearch = BAIDU_QUICK_SEARCH;
            // Membership uses ComponentName.equals. A value-equal entry already present, or put
            // there by a caller, stops a second copy from being added on repeated calls.
            if (!activities.contains(quickSearch)) {
                activities.add(quickSearch);
            }
        }
        return HIDDEN_ACTIVITIES;
    }

    /**
     * Returns the live list, so changes a caller makes to it are seen by isDefaultAppActivity.
     */
    public static ArrayList<ComponentName> getDefaultAppActivities() {
        return DEFAULT_APP_ACTIVITIES;
    }

    /**
     * getIconStyleMap returns this same map object, so a change made through one getter shows
     * through the other.
     */
    public static HashMap<String, Integer> getNumberStyleMap() {
        return NUMBER_STYLE_MAP;
    }

    /**
     * getIconSizeMap returns this same map object.
     */
    public static HashMap<String, Integer> getNumberPriorityMap() {
        return NUMBER_PRIORITY_MAP;
    }

    /**
     * getIconRadiusMap returns this same map object.
     */
    public static HashMap<String, Integer> getRegionPriorityMap() {
        return REGION_PRIORITY_MAP;
    }

    /**
     * getIconTitleMap returns this same map object.
     */
    public static HashMap<String, Integer> getFlagMap() {
        return FLAG_MAP;
    }

    /**
     * Returns null for any key other than the one stored, including null, which HashMap accepts as
     * a key.
     */
    public static String getHealthCodeHost(String str) {
        return HEALTH_CODE_HOSTS.get(str);
    }

    /**
     * An exact, case-sensitive match against the one stored code. A null argument gives false.
     */
    public static boolean isRegionCode(String str) {
        return REGION_CODES.contains(str);
    }

    /**
     * The set lookup comes first, then the prefix-and-class rule of isNewFeatureDemo. The argument
     * must not be null: the set lookup tolerates null, but the second test calls methods on the
     * argument.
     */
    public static boolean isNewFeatureDemoActivity(ComponentName componentName) {
        return NEW_FEATURE_DEMO_COMPONENTS.contains(componentName) || isNewFeatureDemo(componentName);
    }

    /**
     * Two exact package comparisons made on the literals, so a null argument gives false.
     */
    public static boolean isChromeOrSettings(String str) {
        if ("com.android.chrome".equals(str) || "com.android.settings".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the DEFORMER_ACTIVITIES field at call time, so a replacement list assigned to that
     * field takes effect here. The deformerActivities alias does not follow it.
     */
    public static boolean isDeformerActivity(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return DEFORMER_ACTIVITIES.contains(componentName);
    }

    /**
     * A null argument returns before any state changes. Otherwise the method calls
     * getSearchActivities, which may append BAIDU_QUICK_SEARCH to HIDDEN_ACTIVITIES, so even a
     * query can add to that shared list.
     */
    public static boolean isSearchActivity(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return getSearchActivities().contains(componentName);
    }

    /**
     * Requires a non-null component. The package must start with either demo prefix, and the class
     * name must equal DEMO_ACTIVITY_CLASS exactly. For example, the package of
     * NEW_FEATURE_DEMO_PACKAGE with class DemoAppActivity gives true. The same package with that
     * name qualified by a package path gives false, because equals sees a different string.
     */
    public static boolean isNewFeatureDemo(ComponentName componentName) {
        String packageName = componentName.getPackageName();
        String className = componentName.getClassName();
        // Because startsWith is used, a package that extends either prefix with more characters
        // also passes this half of the test.
        if ((packageName.startsWith(NEW_FEATURE_DEMO_PACKAGE) || packageName.startsWith(VIVO_NEW_FEATURE_DEMO_PACKAGE)) && DEMO_ACTIVITY_CLASS.equals(className)) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the prefix, with no class check. A package equal to either prefix, or longer but
     * starting with one, passes. A package that contains a prefix only later in the string fails,
     * and so do null and empty.
     */
    public static boolean isNewFeatureDemoPackage(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (!str.startsWith(NEW_FEATURE_DEMO_PACKAGE) && !str.startsWith(VIVO_NEW_FEATURE_DEMO_PACKAGE)) {
            return false;
        }
        return true;
    }

    /**
     * Exact match against two packages. A null argument gives false before the set is consulted.
     */
    public static boolean isGlobalSearchPackage(String str) {
        if (str == null) {
            return false;
        }
        return GLOBAL_SEARCH_PACKAGES.contains(str);
    }

    /**
     * An exact component match against the four unflattened entries. A null argument gives false
     * through HashSet.contains.
     */
    public static boolean isDialerActivity(ComponentName componentName) {
        return DIALER_ACTIVITIES.contains(componentName);
    }

    /**
     * Calls equals on the two constants, so a null argument yields false. Every call, whatever the
     * result, writes a debug log line.
     */
    public static boolean isEasyShareOrCloudRestore(ComponentName componentName) {
        boolean result;
        if (EASY_SHARE_SPLASH.equals(componentName) || CLOUD_HOME_SCREEN.equals(componentName)) {
            result = true;
        } else {
            result = false;
        }
        Logger.d("LauncherSpecialConstants", "isEasyShareOrCloudRestore: " + result);
        return result;
    }

    /**
     * An exact package-and-class match. To match by package alone, use hasGooglePackage.
     */
    public static boolean isGoogleActivity(ComponentName componentName) {
        return GOOGLE_ACTIVITIES.contains(componentName);
    }

    /**
     * Walks the whole set and sets the flag whenever a package matches. It does not stop at the
     * first match, so the cost is one full pass, and the result is the same either way. A null
     * argument matches nothing, because String.equals(null) is false.
     */
    public static boolean hasGooglePackage(String str) {
        Iterator<ComponentName> it = GOOGLE_ACTIVITIES.iterator();
        boolean found = false;
        while (it.hasNext()) {
            if (it.next().getPackageName().equals(str)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * An exact match against two components. A null argument gives false.
     */
    public static boolean isWidgetActivity(ComponentName componentName) {
        return WIDGET_ACTIVITIES.contains(componentName);
    }

    /**
     * Scans the list that getDefaultAppActivities hands out, so changes made through that getter
     * count here.
     */
    public static boolean isDefaultAppActivity(ComponentName componentName) {
        return DEFAULT_APP_ACTIVITIES.contains(componentName);
    }

    /**
     * An exact match against three components in a hash set. A null argument gives false.
     */
    public static boolean isInCallActivity(ComponentName componentName) {
        return IN_CALL_ACTIVITIES.contains(componentName);
    }

    static {
        // Runs once, at class initialization, after every field initializer above it and before
        // every one below it. The aliases declared after this block therefore see the filled
        // tables. Moving an array snapshot such as copilotActivities above this block would make
        // it copy an empty list, or fail to compile if it named a blank final.
        DREAM_WIDGET_PACKAGES.add("com.vivo.doubletimezoneclock");
        DREAM_WIDGET_PACKAGES.add("com.android.bbkmusic");
        DREAM_WIDGET_PACKAGES.add("com.vivo.dream.music");
        DREAM_WIDGET_PACKAGES.add("com.vivo.hybrid");
        DREAM_WIDGET_PACKAGES.add("com.vivo.browser");
        DREAM_WIDGET_PACKAGES.add("com.vivo.dream.clock");
        DREAM_WIDGET_PACKAGES.add("com.vivo.dream.weather");
        DREAM_WIDGET_PACKAGES.add("com.evmerel.photoframewidget");
        DREAM_WIDGET_PACKAGES.add("com.vivo.puresearch");
        // MUSIC_WIDGET_PROVIDERS gets four providers from one package. The first and third are
        // equal to entries later added to SYSTEM_WIDGET_PROVIDERS.
        MUSIC_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicDoubleWidgetWidgetProvider"));
        MUSIC_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.DarkMusicDoubleWidgetWidgetProvider"));
        MUSIC_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicTripleWidgetWidgetProvider"));
        MUSIC_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.DarkMusicTripleWidgetWidgetProvider"));
        // The order of these adds is the order of the list, which matters to callers that iterate
        // it. Membership tests are unaffected by order.
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.newmonthwidget.EventAppWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.newagendawidget.SimpleAgendaWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.agenda.AgendaWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.CalendarAppWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.CalendarOldAppWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.schedule.ScheduleProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.cleanspeed", "com.vivo.cleanwidget.receiver.CleanWidgetLightProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicTripleWidgetWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicDoubleWidgetWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.iot", "com.vivo.widget.iot.remoteControl.IotControlWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.sosappwidget", "com.vivo.sosappwidget.widget.SosAppWidget"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.countdownwidget", "com.vivo.countdownwidget.countdownwidget.CountdownWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.digitalanalogtimewidget.DigitalAnalogWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timeshadowwidget.TimeShadowWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timeperspectivewidget.TimePerspectiveWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.analogworldclockwidget.AnalogWorldClockWidgetProvider"));
        SYSTEM_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.digitalworldclockwidget.DigitalWorldClockWidgetProvider"));
        // Each provider is matched by package and class. Two of these packages also appear in
        // SMART_SUGGEST_PACKAGES.
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.vhome", "com.vivo.vhome.smartWidget.CameraWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.vhome", "com.vivo.vhome.smartWidget.AirConditionerWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.vhome", "com.vivo.vhome.smartWidget.WashingMachineWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.vhome", "com.vivo.vhome.smartWidget.LightingWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.oblalin.OblaLinProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.assistant", "com.vivo.assistant.park.widget.ParkingWidget"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.desktopwidget.originsmart.OriginSmartWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.healthcare", "com.vivo.widget.healthcare.HealthCareWidget"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timeweatherwidget.TimeWeatherWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.autonavi.minimap", "com.autonavi.bundle.amaphome.desktopwidget.vivo.VivoWidgetProvider"));
        SMART_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.launchercopilot", "com.vivo.launchercopilot.CopilotWidgetProvider"));
        // Kept separately from SMART_WIDGET_PROVIDERS and matched by package name alone. A package
        // listed here need not have a provider in that list.
        SMART_WIDGET_PACKAGES.add("com.vivo.vhome");
        SMART_WIDGET_PACKAGES.add("com.vivo.assistant");
        SMART_WIDGET_PACKAGES.add("com.evmerel.launcher2");
        SMART_WIDGET_PACKAGES.add("com.vivo.launchercopilot");
        SMART_WIDGET_PACKAGES.add("com.vivo.health");
        SMART_WIDGET_PACKAGES.add("com.vivo.widget.healthcare");
        SMART_WIDGET_PACKAGES.add("com.android.BBKClock");
        SMART_WIDGET_PACKAGES.add("com.vivo.timerwidget");
        SMART_WIDGET_PACKAGES.add("com.baidu.BaiduMap");
        SMART_WIDGET_PACKAGES.add("com.autonavi.minimap");
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.oblalin.OblaLinProvider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.assistant", "com.vivo.assistant.park.widget.ParkingWidget"));
        // Read once, during this class's initialization, which may in turn initialize
        // AppWidgetUtils. The list keeps whatever that field holds at this moment.
        SUGGEST_WIDGET_PROVIDERS.add(AppWidgetUtils.copilotWidgetProvider);
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget2x2Provider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget4x2Provider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget4x4Provider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget2x1Provider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget3x1Provider"));
        SUGGEST_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.effectengine", "com.vivo.effectengine.widget.Widget4x1Provider"));
        // These are exact activity components. A class listed under a different package does not
        // count as hidden.
        HIDDEN_APPS.add(new ComponentName("cn.com.vivo.wlan", "cn.com.vivo.wlan.Wlan"));
        // The class names of nested classes use the binary form with a dollar sign, which is the
        // form ComponentName carries. A dotted form would not match.
        HIDDEN_APPS.add(new ComponentName("com.android.wcnsettings", "com.android.wcnsettings.Settings$WifiSettingsActivity"));
        HIDDEN_APPS.add(new ComponentName("com.evmerel.PCTools", "com.evmerel.PCTools.MainActivity.AndroidDaemon"));
        HIDDEN_APPS.add(new ComponentName("com.mediatek.backuprestore", "com.mediatek.backuprestore.BootActivity"));
        HIDDEN_APPS.add(new ComponentName("com.android.cellbroadcastreceiver", "com.android.cellbroadcastreceiver.CellBroadcastListActivity"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivityForSingleCard"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivityII"));
        HIDDEN_APPS.add(new ComponentName("com.mediatek.StkSelection", "com.mediatek.StkSelection.StkSelection"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity2"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity1"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivityUnicom1"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivityUnicom2"));
        HIDDEN_APPS.add(new ComponentName("com.android.stk", "com.android.stk.StkSelectLauncherActivity"));
        HIDDEN_APPS.add(new ComponentName("com.evmerel.iqoo.logsystem", "com.evmerel.iqoo.logsystem.activities.UserFeedBackActivity"));
        HIDDEN_APPS.add(new ComponentName("com.xunlei.kankan.vivo", "com.kankan.phone.StartupActivity"));
        HIDDEN_APPS.add(new ComponentName("com.vivo.hising", "com.vivo.hising.ui.MainActivity"));
        HIDDEN_APPS.add(new ComponentName("com.evmerel.pano360.demo", "com.evmerel.pano360.demo.MainActivity"));
        HIDDEN_APPS.add(new ComponentName("com.evmerel.searchbox", "com.evmerel.searchbox.BaiduQuickSearch"));
        HIDDEN_APPS.add(new ComponentName("com.android.applicationmanager", "com.android.applicationmanager.ApplicationManager"));
        // Some packages are added twice here; the set keeps one copy, so membership is unchanged.
        SDK_WIDGET_PACKAGES.add("com.example.tjktest.widgetdemoapp");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.widgetsdk_inner_demo");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.healthcare");
        SDK_WIDGET_PACKAGES.add("com.vivo.doubletimezoneclock");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.gallery");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.calendar");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.cleanspeed");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.timemanager");
        SDK_WIDGET_PACKAGES.add("com.vivo.musicwidgetmix");
        SDK_WIDGET_PACKAGES.add("com.vivo.timerwidget");
        SDK_WIDGET_PACKAGES.add("com.vivo.desktopstickers");
        SDK_WIDGET_PACKAGES.add("com.vivo.widgetweather");
        SDK_WIDGET_PACKAGES.add("com.vivo.devicepower");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.vhome");
        SDK_WIDGET_PACKAGES.add("com.vivo.widget.iot");
        SDK_WIDGET_PACKAGES.add("com.kaixinkan.ugc.video.atom");
        SDK_WIDGET_PACKAGES.add("com.vivo.puresearch");
        SDK_WIDGET_PACKAGES.add("com.vivo.browser.novel.widget");
        SDK_WIDGET_PACKAGES.add("com.vivo.wallet.appwidget");
        SDK_WIDGET_PACKAGES.add("com.vivo.ese.widget");
        SDK_WIDGET_PACKAGES.add("com.vivo.healthwidget");
        SDK_WIDGET_PACKAGES.add("com.vivo.familycare.widget");
        SDK_WIDGET_PACKAGES.add("com.xtc.originwidget");
        SDK_WIDGET_PACKAGES.add("cn.com.omronhealthcare.omronplus.vivo");
        SDK_WIDGET_PACKAGES.add("com.vivo.sosappwidget");
        SDK_WIDGET_PACKAGES.add("com.android.bbksoundrecorder");
        SDK_WIDGET_PACKAGES.add("com.vivo.countdownwidget");
        SDK_WIDGET_PACKAGES.add("com.vivo.healthcode");
        SDK_WIDGET_PACKAGES.add("com.vivo.video.widget");
        SDK_WIDGET_PACKAGES.add("com.sina.news.vivo.widget");
        SDK_WIDGET_PACKAGES.add("com.tongcheng.vivo");
        SDK_WIDGET_PACKAGES.add("com.bilibili.atomicwidget");
        SDK_WIDGET_PACKAGES.add("com.sina.weibo.vivocard");
        SDK_WIDGET_PACKAGES.add("com.chaozh.iReader.widget");
        SDK_WIDGET_PACKAGES.add("com.gtgj.widget");
        SDK_WIDGET_PACKAGES.add("cn.com.omronhealthcare.omronplus.vivo");
        SDK_WIDGET_PACKAGES.add("com.alipay.android.phone.vendor");
        SDK_WIDGET_PACKAGES.add("com.taobao.widgetvivo");
        SDK_WIDGET_PACKAGES.add("com.youku.widget.vivo");
        SDK_WIDGET_PACKAGES.add("com.tencent.qqlive.widget");
        SDK_WIDGET_PACKAGES.add("com.youdao.dict.widget.vivo");
        SDK_WIDGET_PACKAGES.add("com.tme.vivowidget");
        SDK_WIDGET_PACKAGES.add("cn.wps.widget_vivo");
        SDK_WIDGET_PACKAGES.add("com.baidu.BaiduMap.widget.commute");
        SDK_WIDGET_PACKAGES.add("com.baidu.BaiduMap.widget.yongche");
        SDK_WIDGET_PACKAGES.add("com.baidu.BaiduMap.widget.bus");
        SDK_WIDGET_PACKAGES.add("com.vivo.game.wzry");
        SDK_WIDGET_PACKAGES.add("com.vivo.game.card");
        SDK_WIDGET_PACKAGES.add("com.vivo.game.tgp");
        SDK_WIDGET_PACKAGES.add("com.evmerel.widget.common.sdk_widget_demo");
        SDK_WIDGET_PACKAGES.add("com.vivo.hybrid");
        SDK_WIDGET_PACKAGES.add("com.android.notes");
        SDK_WIDGET_PACKAGES.add("com.vivo.newsreader.originwidget");
        SDK_WIDGET_PACKAGES.add("com.vivo.aiengine");
        SDK_WIDGET_PACKAGES.add("com.vivo.launchercopilot");
        SDK_WIDGET_PACKAGES.add("com.evmerel.widget.common.test");
        SDK_WIDGET_PACKAGES.add("com.vivo.xspace");
        SDK_WIDGET_PACKAGES.add("com.vivo.effectengine");
        // Every package added here is also added to SDK_WIDGET_PACKAGES above.
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.android.bbksoundrecorder");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.kaixinkan.ugc.video.atom");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.tme.vivowidget");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("cn.wps.widget_vivo");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.baidu.BaiduMap.widget.commute");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.baidu.BaiduMap.widget.yongche");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.xtc.originwidget");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.vivo.video.widget");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.alipay.android.phone.vendor");
        THIRD_PARTY_SDK_WIDGET_PACKAGES.add("com.taobao.widgetvivo");
        // Holds a single provider.
        WATCH_WIDGET_PROVIDERS.add(new ComponentName("com.xtc.originwidget", "com.xtc.originwidget.ui.WatchOriginWidget"));
        // Several of these components are also in SYSTEM_WIDGET_PROVIDERS or
        // CLOCK_WEATHER_WIDGETS, as separate but equal objects, so each table answers on its own.
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widgetweather", "com.vivo.widgetweather.WeatherAppWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.devicepower", "com.vivo.devicepower.widget.DarkDevicePowerWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.devicepower", "com.vivo.devicepower.widget.WhiteDevicePowerWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.bilibili.atomicwidget", "com.bilibili.atomicwidget.function.FunctionBiliWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.bilibili.atomicwidget", "com.bilibili.atomicwidget.hot.HotVideoWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.countdownwidget", "com.vivo.countdownwidget.countdownwidget.CountdownWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.countdownwidget", "com.vivo.countdownwidget.countdownwidget.CountdownWidgetProviderNight"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SimpleClockWeatherWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderNOBackplaneSuperXWidget"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderFor1924"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SingleClockWidgetProviderFor1924SimpleClock"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SingleWeatherWidgetProviderFor1924SimpleWeather"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.dream.clock", "com.vivo.dream.clock.VivoDreamClockMoodActivity"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.dream.weather", "com.vivo.dream.weather.VivoDreamWeatherApp"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.iot", "com.vivo.widget.iot.remoteControl.IotControlWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.iot", "com.vivo.widget.iot.remoteControl.IotControlDarkWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.iot", "com.vivo.widget.iot.remoteControl.IotControlWidgetProvider4x2"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.iot", "com.vivo.widget.iot.remoteControl.IotControlDarkWidgetProvider4x2"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.timemanager", "com.vivo.widget.timemanager.widget.TimeManagerWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.timemanager", "com.vivo.widget.timemanager.widget.TimeManagerWidgetProviderLight"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.cleanspeed", "com.vivo.cleanwidget.receiver.CleanWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.cleanspeed", "com.vivo.cleanwidget.receiver.CleanWidgetLightProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.agenda.AgendaWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.agenda.AgendaWidgetProviderNight"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.newmonthwidget.EventAppWidgetProvider"));
        THEMED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.calendar", "com.vivo.widget.calendar.newmonthwidget.EventAppWidgetProviderNight"));
        // Plain package names in insertion order.
        THIRD_PARTY_WIDGET_APPS.add("com.vivo.game.card");
        THIRD_PARTY_WIDGET_APPS.add("com.vivo.game.tgp");
        THIRD_PARTY_WIDGET_APPS.add("com.vivo.game");
        THIRD_PARTY_WIDGET_APPS.add("com.vivo.minigamecenter");
        THIRD_PARTY_WIDGET_APPS.add("com.xingin.xhs");
        THIRD_PARTY_WIDGET_APPS.add("com.zhihu.android");
        THIRD_PARTY_WIDGET_APPS.add("io.iftech.android.box");
        THIRD_PARTY_WIDGET_APPS.add("com.dragon.read");
        THIRD_PARTY_WIDGET_APPS.add("com.ss.android.auto");
        THIRD_PARTY_WIDGET_APPS.add("com.tencent.karaoke");
        THIRD_PARTY_WIDGET_APPS.add("cn.wps.moffice_eng");
        THIRD_PARTY_WIDGET_APPS.add("com.baidu.BaiduMap");
        THIRD_PARTY_WIDGET_APPS.add("com.eg.android.AlipayGphone");
        THIRD_PARTY_WIDGET_APPS.add("com.tongcheng.android");
        THIRD_PARTY_WIDGET_APPS.add("com.Qunar");
        THIRD_PARTY_WIDGET_APPS.add("com.chaozh.iReaderFree");
        THIRD_PARTY_WIDGET_APPS.add("tv.danmaku.bili");
        THIRD_PARTY_WIDGET_APPS.add("com.sina.weibo");
        THIRD_PARTY_WIDGET_APPS.add("com.gtgj.view");
        THIRD_PARTY_WIDGET_APPS.add("com.flightmanager.view");
        THIRD_PARTY_WIDGET_APPS.add("com.sina.news");
        THIRD_PARTY_WIDGET_APPS.add("com.youku.phone");
        THIRD_PARTY_WIDGET_APPS.add("com.tencent.qqlive");
        THIRD_PARTY_WIDGET_APPS.add("com.youdao.dict");
        THIRD_PARTY_WIDGET_APPS.add("com.ximalaya.ting.android");
        THIRD_PARTY_WIDGET_APPS.add("com.vivo.aiengine");
        // A hash set of receiver components grouped by package. Nested stub classes further down
        // use the dollar-sign binary form.
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.tjb.TjbWidgetReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.farm.WidgetFarmReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.live.WidgetLiveReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.order.WidgetOrderReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.dynamic.WidgetDynamicReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.wireless.link.widget.combine.WidgetCombineReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.taolife.WidgetTaoLifeReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetStandardReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetTaoSignReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetTaoGameReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetTaoGuessReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetMainInteractionReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetTaoVideoSmallReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.standard.WidgetTaoShakeReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.combine.WidgetTaoVideoReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.combine.WidgetTaoCaiReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.combine.WidgetTaoMsgReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.taobao.taobao", "com.taobao.desktop.widget.template.combine.WidgetTaoMsgNewReceiver"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.xunmeng.pinduoduo", "com.xunmeng.pinduoduo.app_widget.stub.WidgetStubs$StubWidgetTwoXTwoSpecial"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.xunmeng.pinduoduo", "com.xunmeng.pinduoduo.app_widget.stub.WidgetStubs$StubWidgetTwoXTwoSpecial2"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.xunmeng.pinduoduo", "com.xunmeng.pinduoduo.app_widget.stub.WidgetStubs$StubWidgetTwoXTwoSpecial3"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.dianping.v1", "com.dianping.desktopwidgets.strategy.StrategyProviderSmall"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.dianping.v1", "com.dianping.desktopwidgets.strategy.StrategyProviderBig"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.dianping.v1", "com.dianping.desktopwidgets.calendar.CalendarProviderSmall"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.dianping.v1", "com.dianping.desktopwidgets.signreward.SignRewardProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.marketing.impl.appwidget.provider.ShoppingAppWidgetProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.ss.android.ugc.aweme.lite", "com.bytedance.android.ug.expore.widget.TaskPageAppWidgetProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme.marketing.impl.appwidget.provider.ShoppingAppWidgetProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.ss.android.ugc.aweme", "com.bytedance.android.ug.expore.widget.live.LiveSmallWidgetProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.ss.android.ugc.aweme", "com.bytedance.ies.ugc.aweme.hangout.desktopguide.enhance.HangoutWidgetEnhanceProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.autonavi.minimap", "com.autonavi.bundle.amaphome.desktopwidget.vivo.VivoWidgetProvider"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.cloudpower.netsale.activity", "com.picc.aasipods.module.widgets.AppWidget"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.cloudpower.netsale.activity", "com.picc.aasipods.module.widgets.AppClsWidget"));
        THIRD_PARTY_WIDGET_PROVIDERS.add(new ComponentName("com.sankuai.meituan", "com.meituan.android.hades.impl.widget.VideoFeature22Widget"));
        // Holds two exact components.
        SDK_WIDGET_EXCEPTIONS.add(new ComponentName("com.baidu.BaiduMap.widget.yongche", "com.baidu.baidumap.widget.yongche.YongcheWidget"));
        SDK_WIDGET_EXCEPTIONS.add(new ComponentName("com.youdao.dict.widget.vivo", "com.youdao.dict.widget.vivo.book.BookWidgetProvider"));
        // FIXED_WIDGET_PROVIDERS holds five components. Its first entry is also in ATOMIC_WIDGETS
        // and STICKER_WIDGETS.
        FIXED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicSteepTripleDoubleWidgetProvider"));
        FIXED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.timemanager", "com.vivo.widget.timemanager.widget.TimeManagerWidgetProviderLight"));
        FIXED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.widget.timemanager", "com.vivo.widget.timemanager.widget.TimeManagerWidgetProvider"));
        FIXED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timewidget.TimeWidgetProvider"));
        FIXED_WIDGET_PROVIDERS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.datewidget.DateWidgetProvider"));
        // The strings are written in full package/class form to match flattenToString output.
        FLATTENED_WIDGET_PROVIDERS.add("com.vivo.healthwidget/com.vivo.healthwidget.dailyActivity.DailyActivityWidget");
        FLATTENED_WIDGET_PROVIDERS.add("com.android.filemanager/com.android.filemanager.appwidget.recentdocumentwidget.RecentDocsWidget");
        HEALTH_WIDGET_PROVIDERS.add("com.vivo.healthwidget/com.vivo.healthwidget.dailyActivity.DailyActivityWidget");
        // The order of insertion is kept. Several packages here also appear in SDK_WIDGET_PACKAGES
        // and PRESET_WIDGET_PACKAGES, each as its own table.
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.vhome");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.assistant");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.launchercopilot");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.minigamecenter");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.email");
        WIDGET_PROVIDER_PACKAGES.add("com.android.filemanager");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.doubletimezoneclock");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.gallery");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.calendar");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.cleanspeed");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.timemanager");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.musicwidgetmix");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.timerwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.desktopstickers");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widgetweather");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.devicepower");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.vhome");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.widget.iot");
        WIDGET_PROVIDER_PACKAGES.add("com.kaixinkan.ugc.video.atom");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.puresearch");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.browser.novel.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.wallet.appwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.ese.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.healthwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.familycare.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.sosappwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.android.bbksoundrecorder");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.countdownwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.healthcode");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.video.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.hybrid");
        WIDGET_PROVIDER_PACKAGES.add("com.android.notes");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.game");
        WIDGET_PROVIDER_PACKAGES.add("com.xtc.originwidget");
        WIDGET_PROVIDER_PACKAGES.add("cn.com.omronhealthcare.omronplus.vivo");
        WIDGET_PROVIDER_PACKAGES.add("com.sina.news.vivo.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.tongcheng.vivo");
        WIDGET_PROVIDER_PACKAGES.add("com.bilibili.atomicwidget");
        WIDGET_PROVIDER_PACKAGES.add("com.sina.weibo.vivocard");
        WIDGET_PROVIDER_PACKAGES.add("com.chaozh.iReader.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.gtgj.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.alipay.android.phone.vendor");
        WIDGET_PROVIDER_PACKAGES.add("com.taobao.widgetvivo");
        WIDGET_PROVIDER_PACKAGES.add("com.youku.widget.vivo");
        WIDGET_PROVIDER_PACKAGES.add("com.tencent.qqlive.widget");
        WIDGET_PROVIDER_PACKAGES.add("com.youdao.dict.widget.vivo");
        WIDGET_PROVIDER_PACKAGES.add("com.tme.vivowidget");
        WIDGET_PROVIDER_PACKAGES.add("cn.wps.widget_vivo");
        WIDGET_PROVIDER_PACKAGES.add("com.baidu.BaiduMap.widget.commute");
        WIDGET_PROVIDER_PACKAGES.add("com.baidu.BaiduMap.widget.yongche");
        WIDGET_PROVIDER_PACKAGES.add("com.baidu.BaiduMap.widget.bus");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.game.card");
        WIDGET_PROVIDER_PACKAGES.add("com.vivo.game.tgp");
        // The same two components as SMART_WIDGET_PROVIDERS contains, stored here as separate
        // objects.
        MAP_WIDGET_PROVIDERS.add(new ComponentName("com.autonavi.minimap", "com.autonavi.bundle.amaphome.desktopwidget.vivo.VivoWidgetProvider"));
        MAP_WIDGET_PROVIDERS.add(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.desktopwidget.originsmart.OriginSmartWidgetProvider"));
        // The blank finals get their only assignment here, and each set is created immediately
        // before it is first filled.
        STK_PACKAGES = new HashSet<>();
        STK_SPECIAL_ACTIVITIES = new HashSet<>();
        STK_PACKAGES.add("com.android.stk");
        STK_SPECIAL_ACTIVITIES.add("com.android.stk.StkLauncherActivityUnicom1");
        STK_SPECIAL_ACTIVITIES.add("com.android.stk.StkLauncherActivityUnicom2");
        STK_SPECIAL_ACTIVITIES.add("com.android.stk.StkLauncherActivityOther1");
        STK_SPECIAL_ACTIVITIES.add("com.android.stk.StkLauncherActivityOther2");
        // STK_OTHER_ACTIVITIES is created after STK_SPECIAL_ACTIVITIES has been filled, and its
        // two entries repeat the last two of that set.
        STK_OTHER_ACTIVITIES = new HashSet<>();
        STK_OTHER_ACTIVITIES.add("com.android.stk.StkLauncherActivityOther1");
        STK_OTHER_ACTIVITIES.add("com.android.stk.StkLauncherActivityOther2");
        // The L suffix makes these Long values. add(1) without the suffix would not compile
        // against HashSet<Long>, and lookups must match the Long type.
        RESERVED_IDS = new HashSet<>();
        RESERVED_IDS.add(1L);
        RESERVED_IDS.add(2L);
        // The double-brace form creates an anonymous HashMap subclass whose instance initializer
        // runs the puts below. The map is therefore complete when the field is assigned.
        ICON_NAME_MAP = new HashMap<String, String>() {
            {
                put("com.android.dialer", "icon_app_dialer");
                put("com.android.mms", "icon_app_mms");
                put("com.android.contacts", "icon_app_contacts");
                put("com.tencent.mm", "icon_app_wechat");
                put("com.vivo.gallery", "icon_app_gallery");
                put("com.android.camera", "icon_app_camera");
                put("com.iqoo.secure", "icon_app_secure");
                put("com.android.bbkmusic", "icon_app_music");
                put("com.android.bbkcalculator", "icon_app_calculator");
                put("com.evmerel.calendar", "icon_app_calendar");
                put("com.evmerel.VoiceAssistant", "icon_app_vivoice");
            }
        };
        // Holds four packages, compared exactly by isCloneConcealPackage.
        EXCLUDED_PACKAGES = new ArrayList<>();
        EXCLUDED_PACKAGES.add("com.vivo.easyshare");
        EXCLUDED_PACKAGES.add("com.android.bbk.lockscreen3");
        EXCLUDED_PACKAGES.add("com.vivo.childrenmode");
        EXCLUDED_PACKAGES.add("com.evmerel.iqoo.feedback");
        // Adds to the list object the field held at declaration. A later reassignment of
        // IGNORED_ACTIVITIES would drop these entries.
        IGNORED_ACTIVITIES.add(new ComponentName("com.google.android.play.games", "com.google.android.gms.games.ui.destination.main.MainActivity"));
        IGNORED_ACTIVITIES.add(new ComponentName("com.viettel.bss.viettelpos.vtc", "com.viettel.bss.viettelpos.vtc.activity.LoginActivity"));
        // Three entries, equal by value to the launcher's own component, CAMERA_PACKET_ACTIVITY
        // and MOOD_CUBE_ACTIVITY, though built as new objects here.
        DEFORMER_ACTIVITIES.add(new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.DeformerActivity"));
        DEFORMER_ACTIVITIES.add(new ComponentName("com.android.camera", "com.android.camera.packet.CameraPacketActivity"));
        DEFORMER_ACTIVITIES.add(new ComponentName("com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity"));
        // The first two share one package, and the third comes from another package.
        IN_CALL_ACTIVITIES.add(new ComponentName("com.android.incallui", "com.android.incallui.InCallActivity"));
        IN_CALL_ACTIVITIES.add(new ComponentName("com.android.incallui", "com.android.incallui.ToCallScreenActivity"));
        IN_CALL_ACTIVITIES.add(new ComponentName("com.vivo.numbermark", "com.vivo.numbermark.NumberTagOnlineActivity"));
        // The set is created and filled here.
        WIDGET_ACTIVITIES = new HashSet<>();
        WIDGET_ACTIVITIES.add(new ComponentName("bbk.album.widget", "bbk.album.widget.AlbumWidgetActivity"));
        WIDGET_ACTIVITIES.add(new ComponentName("bbk.weather.widget", "bbk.weather.widget.PopWeatherWidget"));
        // Four codes. isCountryCode compares them case-sensitively.
        COUNTRY_CODES = new HashSet<>();
        COUNTRY_CODES.add("EG");
        COUNTRY_CODES.add("NP");
        COUNTRY_CODES.add("IN");
        COUNTRY_CODES.add("BD");
        DIALER_ACTIVITIES = new HashSet<>();
        // unflattenFromString splits at the first slash. Every string here contains one, so no
        // null is stored.
        DIALER_ACTIVITIES.add(ComponentName.unflattenFromString("com.android.contacts/com.android.contacts.TwelveKeyDialer"));
        DIALER_ACTIVITIES.add(ComponentName.unflattenFromString("com.android.dialer/com.android.dialer.TwelveKeyDialer"));
        DIALER_ACTIVITIES.add(ComponentName.unflattenFromString("com.android.mms/com.android.mms.ui.ConversationList"));
        DIALER_ACTIVITIES.add(ComponentName.unflattenFromString("com.evmerel.sns/com.evmerel.sns.ui.SplashActivity"));
        // Holds one code, which is also in COUNTRY_CODES.
        REGION_CODES = new HashSet<>();
        REGION_CODES.add("EG");
        // Several packages get more than one class. hasGooglePackage counts any of them as a
        // package match.
        GOOGLE_ACTIVITIES = new HashSet<>();
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.tachyon", "com.google.android.apps.tachyon.MainActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.DestinationActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.HomeActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.play.games", "com.google.android.gms.games.ui.destination.main.MainActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.videos", "com.google.android.youtube.videos.EntryPoint"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.books", "com.google.android.apps.books.app.BooksActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.magazines", "com.google.apps.dots.android.app.activity.CurrentsStartActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.app.NewMainProxyActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.ConversationListActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.genie.geniewidget", "com.google.android.apps.genie.geniewidget.activities.NewsActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.gms", "com.google.android.gms.app.settings.GoogleSettingsActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.contacts", "com.android.contacts.activities.PeopleActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.googleassistant", "com.google.android.apps.googleassistant.AssistantActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.walletnfcrel", "com.google.commerce.tapandpay.android.cardlist.CardListActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.youtube.music", "com.google.android.apps.youtube.music.activities.MusicActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.ConversationListActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.subscriptions.red", "com.google.android.apps.subscriptions.red.LauncherActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.podcasts", "com.google.android.apps.podcasts.PodcastsActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.apps.nbu.files", "com.google.android.apps.nbu.files.home.HomeActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.android.calendar", "com.android.calendar.AllInOneActivity"));
        GOOGLE_ACTIVITIES.add(new ComponentName("com.google.ar.lens", "com.google.vr.apps.ornament.app.lens.LensLauncherActivity"));
        // The order of the four adds is the list order returned by getDefaultAppActivities.
        DEFAULT_APP_ACTIVITIES.add(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
        DEFAULT_APP_ACTIVITIES.add(new ComponentName("com.android.camera", "com.android.camera.CameraActivity"));
        DEFAULT_APP_ACTIVITIES.add(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        DEFAULT_APP_ACTIVITIES.add(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"));
        // The set is created and filled here.
        NEW_FEATURE_DEMO_COMPONENTS = new HashSet<>();
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.browser", "com.vivo.browser.BrowserActivity"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.nightpearl", "com.vivo.nightpearl.utils.ClockProvider"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.android.notes", "com.android.notes.EditNote"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget22"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget42"));
        NEW_FEATURE_DEMO_COMPONENTS.add(new ComponentName("com.vivo.magazine", "com.vivo.preview_module.pager.view.PreviewActivity"));
        // Two providers whose class names are repeated in WIDGET_PROVIDER_CLASSES.
        EXHIBITION_WIDGETS = new HashSet<>();
        EXHIBITION_WIDGETS.add(new ComponentName("com.android.notes", "com.android.notes.appwidget.ExhibitionAppWidgetProvider"));
        EXHIBITION_WIDGETS.add(new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.security.widget.provider.AlipayMainWidgetProvider"));
        // Six entries in a list. The last two are also in NEW_FEATURE_DEMO_COMPONENTS.
        ATOMIC_WIDGETS = new ArrayList<>();
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.countdownwidget.CountdownWidgetProvider"));
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicSteepTripleDoubleWidgetProvider"));
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.familycare.widget", "com.vivo.familycare.widget.atomwidget.FamilyCareWidget22"));
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.ese.widget", "com.vivo.ese.widget.view.CustomWidget"));
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget22"));
        ATOMIC_WIDGETS.add(new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.appwidget.AtomicAppWidget42"));
        // Holds a single permission manager package.
        PERMISSION_MANAGER_PACKAGES = new HashSet<>();
        PERMISSION_MANAGER_PACKAGES.add("com.vivo.permissionmanager");
        // Holds two packages.
        GLOBAL_SEARCH_PACKAGES = new HashSet<>();
        GLOBAL_SEARCH_PACKAGES.add("com.vivo.globalsearch");
        GLOBAL_SEARCH_PACKAGES.add("com.evmerel.SuperPowerSave");
        // These five are the starting contents of the list that getSearchActivities may extend.
        HIDDEN_ACTIVITIES = new ArrayList<>();
        HIDDEN_ACTIVITIES.add(new ComponentName("com.qualcomm.qct.dlt", "com.qualcomm.qct.dlt.MainActivity"));
        HIDDEN_ACTIVITIES.add(new ComponentName("com.android.smartmultiwindowdemo", "com.android.smartmultiwindowdemo.WeChatDemoActivity"));
        HIDDEN_ACTIVITIES.add(new ComponentName("com.vivo.smartmultiwindowdemo", "com.vivo.smartmultiwindowdemo.MainActivity"));
        HIDDEN_ACTIVITIES.add(new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.SettingsManager"));
        HIDDEN_ACTIVITIES.add(new ComponentName("com.google.android.gms", "DownloadPackage"));
        // Adds to the list the non-final field holds at this point.
        GOOGLE_PACKAGES.add("com.google.android.googlequicksearchbox");
        GOOGLE_PACKAGES.add("com.android.chrome");
        GOOGLE_PACKAGES.add("com.google.android.gm");
        GOOGLE_PACKAGES.add("com.whatsapp");
        GOOGLE_PACKAGES.add("com.whatsapp.w4b");
        // The keys must be in the full package:string/name form to be found.
        COMPONENT_TEST_PRIORITIES.put("com.evmerel.launcher2:string/component_test_name", -2000);
        COMPONENT_TEST_PRIORITIES.put("com.evmerel.launcher2:string/component_test_name1", -2002);
        // The keys are class names only, with no package part.
        ACTIVITY_PRIORITIES.put("com.android.camera.CameraActivity", -2000);
        ACTIVITY_PRIORITIES.put("com.android.camera.packet.CameraPacketActivity", -2000);
        ACTIVITY_PRIORITIES.put("com.ss.android.article.lite.activity.SplashActivity", -2002);
        ACTIVITY_PRIORITIES.put("com.skyplatanus.crucio.ui.home.SplashActivity", -2002);
        // Takes the package from MIN_SCREEN_INTERACTION instead of repeating the string. The list
        // follows that constant as it stood at this point.
        INTERACTION_PACKAGES.add(MIN_SCREEN_INTERACTION.getPackageName());
        INTERACTION_PACKAGES.add("com.evmerel.cloud");
        // Assigns the non-final field its list here. Before this line it is null.
        ASSISTANT_PACKAGES = new ArrayList<>();
        ASSISTANT_PACKAGES.add("com.vivo.hybrid");
        ASSISTANT_PACKAGES.add("com.vivo.magazine");
        ASSISTANT_PACKAGES.add("com.vivo.favorite");
        ASSISTANT_PACKAGES.add("com.vivo.vtouch");
        ASSISTANT_PACKAGES.add("com.vivo.assistant");
        ASSISTANT_PACKAGES.add("com.vivo.browser");
        ASSISTANT_PACKAGES.add("com.vivo.globalsearch");
        ASSISTANT_PACKAGES.add("com.vivo.aiengine");
        ASSISTANT_PACKAGES.add("com.android.camera");
        // The keys are exact strings. Each maps to a small integer, and some values are shared by
        // more than one key.
        REGION_PRIORITY_MAP = new HashMap<>();
        REGION_PRIORITY_MAP.put("10", 4);
        REGION_PRIORITY_MAP.put("11", 2);
        REGION_PRIORITY_MAP.put("12", 2);
        REGION_PRIORITY_MAP.put("20", 3);
        REGION_PRIORITY_MAP.put("21", 1);
        REGION_PRIORITY_MAP.put("22", 1);
        REGION_PRIORITY_MAP.put("00", 6);
        REGION_PRIORITY_MAP.put("01", 5);
        REGION_PRIORITY_MAP.put("02", 5);
        // Each key maps to the integer written by its string, for example 2 maps to 2. An absent
        // key such as 3 returns null.
        NUMBER_PRIORITY_MAP = new HashMap<>();
        NUMBER_PRIORITY_MAP.put("1", 1);
        NUMBER_PRIORITY_MAP.put("2", 2);
        NUMBER_PRIORITY_MAP.put("0", 0);
        // Same content as NUMBER_PRIORITY_MAP, but held in a separate object.
        NUMBER_STYLE_MAP = new HashMap<>();
        NUMBER_STYLE_MAP.put("1", 1);
        NUMBER_STYLE_MAP.put("2", 2);
        NUMBER_STYLE_MAP.put("0", 0);
        // A lookup of an absent key such as 2 returns null. If that result is unboxed to int, it
        // throws NullPointerException.
        FLAG_MAP = new HashMap<>();
        FLAG_MAP.put("0", 0);
        FLAG_MAP.put("1", 1);
        // Full class names, matched exactly by isWidgetProviderClass. Insertion order has no
        // effect on contains.
        WIDGET_PROVIDER_CLASSES.add("com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderFor1924");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderFor1821");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderClockWeatherForVos");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.browser.pendant.PendantWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.puresearch.AppWidgetProviderPureSearch");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.browser.pendant.PendantWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.browser.pendant.FeedsWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.browser.ui.widget.BookmarkThumbnailWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqoo5.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqoo7.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqooneo5.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqooneo5s.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.s7.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.s9.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.s9e.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.x50.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.x60.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.x60plus.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqoo8.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.iqoo8pro.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.s10.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.x70.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.newfeaturedemo.x70plus.provider.DemoAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.vivo.hybrid.main.appwidget.QuickappWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.notes.appwidget.ExhibitionAppWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.android.bbkmusic.widget.MusicWidgetProvider");
        WIDGET_PROVIDER_CLASSES.add("com.alipay.mobile.security.widget.provider.AlipayMainWidgetProvider");
        // Holds seven packages, also reachable through four aliases.
        WIDGET_HOST_PACKAGES.add("com.vivo.doubletimezoneclock");
        WIDGET_HOST_PACKAGES.add("com.vivo.browser");
        WIDGET_HOST_PACKAGES.add("com.vivo.puresearch");
        WIDGET_HOST_PACKAGES.add("com.vivo.hybrid");
        WIDGET_HOST_PACKAGES.add("com.android.notes");
        WIDGET_HOST_PACKAGES.add("com.android.bbkmusic");
        WIDGET_HOST_PACKAGES.add("com.eg.android.AlipayGphone");
        // This is the list isSdkWidgetPackage consults.
        PRESET_WIDGET_PACKAGES.add("com.vivo.doubletimezoneclock");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.gallery");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.calendar");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.cleanspeed");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.timemanager");
        PRESET_WIDGET_PACKAGES.add("com.vivo.timerwidget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.desktopstickers");
        PRESET_WIDGET_PACKAGES.add("com.vivo.devicepower");
        PRESET_WIDGET_PACKAGES.add("com.vivo.musicwidgetmix");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.vhome");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widget.iot");
        PRESET_WIDGET_PACKAGES.add("com.kaixinkan.ugc.video.atom");
        PRESET_WIDGET_PACKAGES.add("com.vivo.puresearch");
        PRESET_WIDGET_PACKAGES.add("com.vivo.browser.novel.widget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.wallet.appwidget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.ese.widget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.healthwidget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.sosappwidget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.widgetweather");
        PRESET_WIDGET_PACKAGES.add("com.vivo.familycare.widget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.countdownwidget");
        PRESET_WIDGET_PACKAGES.add("com.vivo.healthcode");
        PRESET_WIDGET_PACKAGES.add("com.vivo.video.widget");
        PRESET_WIDGET_PACKAGES.add("cn.com.omronhealthcare.omronplus.vivo");
        PRESET_WIDGET_PACKAGES.add("com.xtc.originwidget");
        PRESET_WIDGET_PACKAGES.add("com.sina.news.vivo.widget");
        // Absolute directory paths.
        PRESET_APP_DIRS.add("/system/app");
        PRESET_APP_DIRS.add("/system/custom");
        PRESET_APP_DIRS.add("/data/vivo-apps");
        PRESET_APP_DIRS.add("/data/preload");
        // Lower-case file names with no directory part.
        PRESET_WIDGET_APKS.add("doubletimezoneclock.apk");
        PRESET_WIDGET_APKS.add("gallerywidget.apk");
        PRESET_WIDGET_APKS.add("widgetcalendar.apk");
        PRESET_WIDGET_APKS.add("cleanspeed.apk");
        PRESET_WIDGET_APKS.add("timemanagerwidget.apk");
        PRESET_WIDGET_APKS.add("timerwidget.apk");
        PRESET_WIDGET_APKS.add("desktopstickers.apk");
        PRESET_WIDGET_APKS.add("devicepower.apk");
        PRESET_WIDGET_APKS.add("vivomusicwidgetmix.apk");
        PRESET_WIDGET_APKS.add("vhomewidget.apk");
        PRESET_WIDGET_APKS.add("vhomeiotwidget.apk");
        PRESET_WIDGET_APKS.add("ugcvideowidget.apk");
        PRESET_WIDGET_APKS.add("puresearch.apk");
        PRESET_WIDGET_APKS.add("browsernovelwidget.apk");
        PRESET_WIDGET_APKS.add("walletbookkeepwidget.apk");
        PRESET_WIDGET_APKS.add("nfcwidget.apk");
        PRESET_WIDGET_APKS.add("healthwidget.apk");
        PRESET_WIDGET_APKS.add("sosappwidget.apk");
        PRESET_WIDGET_APKS.add("bbkwidgetweather.apk");
        PRESET_WIDGET_APKS.add("familycarewidget.apk");
        PRESET_WIDGET_APKS.add("countdownwidget.apk");
        PRESET_WIDGET_APKS.add("healthcode.apk");
        PRESET_WIDGET_APKS.add("videowidget.apk");
        PRESET_WIDGET_APKS.add("omron.apk");
        PRESET_WIDGET_APKS.add("xtc.apk");
        PRESET_WIDGET_APKS.add("sinanewswidget.apk");
        // On Android, File.separator is a slash, so each path reads directory/file.apk.
        String separator = File.separator;
        PRESET_WIDGET_APK_PATHS.add("com.vivo.widget.vhome" + separator + "VhomeWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.widget.iot" + separator + "VhomeIotWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.kaixinkan.ugc.video.atom" + separator + "UgcVideoWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.browser.novel.widget" + separator + "BrowserNovelWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.wallet.appwidget" + separator + "WalletBookKeepWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.ese.widget" + separator + "NfcWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.sosappwidget" + separator + "SosAppWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.familycare.widget" + separator + "FamilyCareWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.healthcode" + separator + "HealthCode.apk");
        PRESET_WIDGET_APK_PATHS.add("com.vivo.video.widget" + separator + "VideoWidget.apk");
        PRESET_WIDGET_APK_PATHS.add("cn.com.omronhealthcare.omronplus.vivo" + separator + "omron.apk");
        PRESET_WIDGET_APK_PATHS.add("com.xtc.originwidget" + separator + "xtc.apk");
        // Holds one package.
        SPECIAL_VIDEO_PACKAGES = new ArrayList<>();
        SPECIAL_VIDEO_PACKAGES.add("com.qiyi.video");
        // The single mapping that getAppPackageOfWidget applies; its value is the launcher's own
        // package.
        HEALTH_CODE_HOSTS = new HashMap<>();
        HEALTH_CODE_HOSTS.put("com.vivo.healthcode", "com.evmerel.launcher2");
        // The first two entries share one package, and the last three share another.
        STICKER_WIDGETS = new ArrayList<>();
        STICKER_WIDGETS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicSteepTripleDoubleWidgetProvider"));
        STICKER_WIDGETS.add(new ComponentName("com.vivo.musicwidgetmix", "com.vivo.musicwidgetmix.widget.MusicSteepTripleSingleWidgetProvider"));
        STICKER_WIDGETS.add(new ComponentName("com.vivo.desktopstickers", "com.vivo.desktopstickers.widgetprovider.TextPictureWidgetProvider_1X2"));
        STICKER_WIDGETS.add(new ComponentName("com.vivo.desktopstickers", "com.vivo.desktopstickers.widgetprovider.TextPictureWidgetProvider_2X1"));
        STICKER_WIDGETS.add(new ComponentName("com.vivo.desktopstickers", "com.vivo.desktopstickers.widgetprovider.TextPictureWidgetProvider_2X2"));
        // Holds two providers from one package.
        CLOCK_WEATHER_WIDGETS = new ArrayList<>();
        CLOCK_WEATHER_WIDGETS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.SimpleClockWeatherWidgetProvider"));
        CLOCK_WEATHER_WIDGETS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget"));
        // The six elements are the constants themselves, as they stood when this block ran.
        SPECIAL_LAUNCH_ACTIVITIES = new ArrayList<>();
        SPECIAL_LAUNCH_ACTIVITIES.add(CAMERA_PACKET_ACTIVITY);
        SPECIAL_LAUNCH_ACTIVITIES.add(MOOD_CUBE_ACTIVITY);
        SPECIAL_LAUNCH_ACTIVITIES.add(MIN_SCREEN_INTERACTION);
        SPECIAL_LAUNCH_ACTIVITIES.add(VIVO_CONSOLE);
        SPECIAL_LAUNCH_ACTIVITIES.add(CAMERA_PACKET_SHORTCUT);
        SPECIAL_LAUNCH_ACTIVITIES.add(COPILOT_EMPTY_LAUNCHER);
        // Holds three caller packages.
        SYSTEM_CALLER_PACKAGES = new ArrayList<>();
        SYSTEM_CALLER_PACKAGES.add("com.evmerel.launcher2");
        SYSTEM_CALLER_PACKAGES.add("com.vivo.sos");
        SYSTEM_CALLER_PACKAGES.add("com.vivo.familycare.local");
        // Holds two providers.
        LEGACY_WIDGET_PROVIDERS = new ArrayList<>();
        LEGACY_WIDGET_PROVIDERS.add(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.desktopwidget.MapWidgetProvider"));
        LEGACY_WIDGET_PROVIDERS.add(new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.security.widget.provider.AlipayMainWidgetProvider"));
        // Repeats the nine entries of DREAM_WIDGET_PACKAGES after one more package at the head. It
        // is a separate list, so it does not follow later changes to the other.
        DREAM_WIDGET_PACKAGES_WITH_NOTES = new ArrayList<>();
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.android.notes");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.doubletimezoneclock");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.android.bbkmusic");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.dream.music");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.hybrid");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.browser");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.dream.clock");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.dream.weather");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.evmerel.photoframewidget");
        DREAM_WIDGET_PACKAGES_WITH_NOTES.add("com.vivo.puresearch");
        // Holds three packages, matched by name.
        SMART_SUGGEST_PACKAGES = new ArrayList<>();
        SMART_SUGGEST_PACKAGES.add("com.vivo.vhome");
        SMART_SUGGEST_PACKAGES.add("com.baidu.BaiduMap");
        SMART_SUGGEST_PACKAGES.add("com.autonavi.minimap");
        // Holds two packages. Two aliases at the end of the class point to this list.
        COPILOT_WIDGET_PACKAGES = new ArrayList<>();
        COPILOT_WIDGET_PACKAGES.add("com.vivo.wallet.appwidget");
        COPILOT_WIDGET_PACKAGES.add("com.vivo.launchercopilot");
        // Both entries are also in THEMED_WIDGET_PROVIDERS, and the first is also in
        // CLOCK_WEATHER_WIDGETS.
        DOUBLE_CLOCK_WIDGETS = new ArrayList<>();
        DOUBLE_CLOCK_WIDGETS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget"));
        DOUBLE_CLOCK_WIDGETS.add(new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderFor1924"));
        // The set is created and filled here. Its two entries are equal by value to
        // MOOD_CUBE_ACTIVITY and MIN_SCREEN_INTERACTION.
        FULLSCREEN_ACTIVITIES = new HashSet<>();
        FULLSCREEN_ACTIVITIES.add(new ComponentName("com.vivo.pelsalia", "com.vivo.pelsalia.MainEmptyActivity"));
        FULLSCREEN_ACTIVITIES.add(new ComponentName("com.vivo.upslide", "com.vivo.interaction.minscreen.activity.InteractionActivity"));
        // The same two providers as MAP_SUGGEST_WIDGETS, added in the same order.
        MAP_ORIGIN_WIDGETS = new ArrayList<>();
        MAP_ORIGIN_WIDGETS.add(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.desktopwidget.originsmart.OriginSmartWidgetProvider"));
        MAP_ORIGIN_WIDGETS.add(new ComponentName("com.autonavi.minimap", "com.autonavi.bundle.amaphome.desktopwidget.vivo.VivoWidgetProvider"));
        MAP_SUGGEST_WIDGETS = new ArrayList<>();
        MAP_SUGGEST_WIDGETS.add(new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.desktopwidget.originsmart.OriginSmartWidgetProvider"));
        MAP_SUGGEST_WIDGETS.add(new ComponentName("com.autonavi.minimap", "com.autonavi.bundle.amaphome.desktopwidget.vivo.VivoWidgetProvider"));
        // Holds the two map packages, matched by name.
        MAP_PACKAGES = new ArrayList<>();
        MAP_PACKAGES.add("com.baidu.BaiduMap");
        MAP_PACKAGES.add("com.autonavi.minimap");
        // Starts with the COPILOT_EMPTY_LAUNCHER object, followed by ten more components from the
        // same package.
        COPILOT_ACTIVITIES = new ArrayList<>();
        COPILOT_ACTIVITIES.add(COPILOT_EMPTY_LAUNCHER);
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.settings.activity.SettingsActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.transfer.DataTransferActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.newchat.activity.card.CopilotMsgListActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.transfer.ShareActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.transfer.DeepLinkActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.settings.activity.PrivacyPolicyActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.settings.activity.UserPolicyActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.newchat.activity.card.AnswerCardEditActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.newchat.activity.card.AnswerCardDisplayActivity"));
        COPILOT_ACTIVITIES.add(new ComponentName("com.vivo.ai.copilot", "com.vivo.ai.copilot.newchat.activity.card.UnlikeReasonActivity"));
        // The second entry is the ALIPAY_SCHEME_LAUNCHER object itself, not a copy.
        TRANSPARENT_ACTIVITIES = new ArrayList<>();
        TRANSPARENT_ACTIVITIES.add(new ComponentName("com.evmerel.launcher2", "com.android.quickstep.recents.RecentsNoDisplayActivity"));
        TRANSPARENT_ACTIVITIES.add(ALIPAY_SCHEME_LAUNCHER);
        TRANSPARENT_ACTIVITIES.add(new ComponentName("com.vivo.vhome", "com.vivo.vhome.ui.InnerJumpActivity"));
        TRANSPARENT_ACTIVITIES.add(new ComponentName("com.vivo.familycare.widget", "com.vivo.familycare.widget.activity.StoragePermissionActivity"));
        TRANSPARENT_ACTIVITIES.add(new ComponentName("com.zjupress.aM5hpv3", "com.startiasoft.vvportal.splash.WelcomeActivity"));
    }

    // ------------------------------------------------------------------ names the callers use
    // The callers name many of the tables above under shorter or older names; these are the same
    // objects, so a change through either name is seen through both.

    public static final String LOG_TAG = "Launcher.SpecialConstants";
    /**
     * Each final String alias copies the value of a non-final field at class initialization. For
     * example, LOG_PREFIX keeps Dragging even if DRAGGING is later reassigned.
     */
    public static final String LOG_PREFIX = DRAGGING;
    public static final String LOG_MODULE = LAUNCHER_LOAD;
    public static final String LOAD_TAG = LAUNCHER_LOAD;
    public static final String ERROR_TAG = "launcher_error";
    public static final String FOLDER_LOG_TAG = "folder_business";
    public static final String FOLDER_LOG_MODULE = FOLDER_LOG_TAG;
    public static final String FOLDER_ICON_LOG = "folder_icon";
    public static final String ICON_LOG_MODULE = ICON_STYLE_BUSINESS;
    /**
     * Evaluates to .launcher_activity_life at class initialization, and TAG_SUFFIX holds the same
     * string.
     */
    public static final String SPECIAL_BUSINESS_ACTIVITY = "." + LAUNCHER_ACTIVITY_LIFE;
    public static final String TAG_SUFFIX = SPECIAL_BUSINESS_ACTIVITY;
    public static final String badgeNumBusiness = BADGE_NUM_BUSINESS;
    public static final String draggingBusiness = DRAGGING;
    public static final String iconStyleBusiness = ICON_STYLE_BUSINESS;
    public static final String launchLoadBusiness = LAUNCHER_LOAD;
    public static final String userBusiness = USER_BUSINESS;
    public static final String logTag = LAUNCHER_LOAD;
    public static final String notificationDebug = BADGE_NUM_BUSINESS;
    /** Badge logs are written on debuggable builds only. */
    public static final boolean DEBUG_BADGE = Logger.isLoggable;

    /**
     * Obtained once, during class initialization, and kept. initFolderTitles, by contrast, asks
     * LauncherApplication again on each call.
     */
    public static final Context appContext = LauncherApplication.getInstance();
    /**
     * Fixed when the class initializes, because APP_STORE_PKG is.
     */
    public static final String appStorePackage = APP_STORE_PKG;
    public static final String contactsEntryActivityName = CONTACTS_ENTRY_CLASS;
    public static final String toolsFolderExistKey = TOOLS_FOLDER_EXIST_KEY;
    /**
     * The class of MOOD_CUBE_ACTIVITY begins with its package name, so flattenToShortString
     * abbreviates it with a leading dot. The result is package/.ClassTail rather than the full
     * flattened form.
     */
    public static final String MOOD_CUBE_IDENTIFIER = MOOD_CUBE_ACTIVITY.flattenToShortString();
    public static final String MULTI_ENTRY_PACKAGE = CONTACTS_PACKAGE;
    public static final String MULTI_ENTRY_CLASS = CONTACTS_ENTRY_CLASS;
    /** The camera packet shortcut is located by this shortcut id when its activity is missing. */
    public static final String FALLBACK_SHORTCUT_ID = CAMERA_PACKET_KEY;

    /**
     * Both aliases hold the LAUNCHER_ACTIVITY object itself.
     */
    public static final ComponentName launcherActivity = LAUNCHER_ACTIVITY;
    public static final ComponentName LAUNCHER_COMPONENT = LAUNCHER_ACTIVITY;
    public static final ComponentName cameraActivity = CAMERA_ACTIVITY;
    public static final ComponentName cameraPacketActivity = CAMERA_PACKET_ACTIVITY;
    public static final ComponentName cameraPacketShortcutActivity = CAMERA_PACKET_SHORTCUT;
    /**
     * FALLBACK_COMPONENT_MAIN and FALLBACK_COMPONENT_ALIAS capture CAMERA_PACKET_ACTIVITY and
     * CAMERA_PACKET_SHORTCUT at initialization. Both of those fields are non-final.
     */
    public static final ComponentName FALLBACK_COMPONENT_MAIN = CAMERA_PACKET_ACTIVITY;
    public static final ComponentName FALLBACK_COMPONENT_ALIAS = CAMERA_PACKET_SHORTCUT;
    public static final ComponentName calendarMainActivity = CALENDAR_ACTIVITY;
    /** Calendar icons are drawn per class; the weather app is the alternative class-named icon. */
    public static final ComponentName CLASS_ICON_COMPONENT = CALENDAR_ACTIVITY;
    /**
     * Holds the WEATHER_ACTIVITY object.
     */
    public static final ComponentName ALT_CLASS_ICON_COMPONENT = WEATHER_ACTIVITY;
    public static final ComponentName childHomeActivity = CHILDREN_MODE_HOME;
    public static final ComponentName childSetPwdDialogActivity = CHILDREN_MODE_SET_PASSWORD;
    public static final ComponentName clockTimerActivity = CLOCK_TIMER;
    public static final ComponentName cloudHomeActivity = CLOUD_HOME_SCREEN;
    public static final ComponentName easyShareSplashActivity = EASY_SHARE_SPLASH;
    public static final ComponentName copilotEmptyLauncherActivity = COPILOT_EMPTY_LAUNCHER;
    public static final ComponentName appGroupLaunchActivity = LAUNCH_APP_GROUP;
    public static final ComponentName interactionActivity = MIN_SCREEN_INTERACTION;
    public static final ComponentName INTERACTION_COMPONENT = MIN_SCREEN_INTERACTION;
    public static final ComponentName INTERACT_COMPONENT = MIN_SCREEN_INTERACTION;
    /**
     * pelsaLiaActivity and pelsaLiaEmptyActivity hold two different objects that are equal by
     * value.
     */
    public static final ComponentName pelsaLiaActivity = MOOD_CUBE_MAIN;
    public static final ComponentName pelsaLiaEmptyActivity = MOOD_CUBE_ACTIVITY;
    public static final ComponentName MOOD_CUBE_COMPONENT = MOOD_CUBE_ACTIVITY;
    /**
     * DEFORM_COMPONENT and MOOD_CUBE_COMPONENT are the same object, equal by value to the third
     * entry of DEFORMER_ACTIVITIES.
     */
    public static final ComponentName DEFORM_COMPONENT = MOOD_CUBE_ACTIVITY;
    public static final ComponentName mmsConversationActivity = MMS_CONVERSATION_LIST;
    public static final ComponentName notesActivity = NOTES_ACTIVITY;
    public static final ComponentName settingsActivity = SETTINGS_ACTIVITY;
    public static final ComponentName settingsPasswordActivity = SETTINGS_PASSWORD;
    public static final ComponentName simpleSettingsActivity = SIMPLE_SETTINGS_ACTIVITY;
    /**
     * The three aliases from here on point to one SIMPLE_SETTINGS_ACTIVITY object.
     */
    public static final ComponentName NO_BADGE_COMPONENT = SIMPLE_SETTINGS_ACTIVITY;
    public static final ComponentName simpleLauncherShortcut = SIMPLE_SETTINGS_ACTIVITY;
    public static final ComponentName tipsMainActivity = TIPS_ACTIVITY;
    public static final ComponentName twelveKeyDialerActivity = TWELVE_KEY_DIALER;
    public static final ComponentName upslideRecentsActivity = UPSLIDE_RECENTS;
    public static final ComponentName UP_SLIDE_COMPONENT = UPSLIDE_RECENTS;
    public static final ComponentName drawerDismissActivity = VIVO_CONSOLE;
    public static final ComponentName SHORTCUT_HOST_COMPONENT = ALIPAY_SCHEME_LAUNCHER;
    /**
     * SPECIAL_COMPONENT and doubleClockWidgetAlias come from two constants that are equal by
     * value.
     */
    public static final ComponentName SPECIAL_COMPONENT = SIMPLE_CLOCK_WEATHER_WIDGET;
    public static final ComponentName doubleClockWidgetAlias = TWO_X_TWO;

    /**
     * These two are array copies made once, after the static block has filled the lists. Unlike
     * the list aliases, they do not follow later changes to COPILOT_ACTIVITIES or
     * TRANSPARENT_ACTIVITIES, and writing to them does not change the lists.
     */
    public static final ComponentName[] copilotActivities = COPILOT_ACTIVITIES.toArray(new ComponentName[0]);
    public static final ComponentName[] noDisplayActivities = TRANSPARENT_ACTIVITIES.toArray(new ComponentName[0]);
    /**
     * Binds the list DEFORMER_ACTIVITIES held at initialization. If that field is reassigned, this
     * alias still points to the old list.
     */
    public static final List<ComponentName> deformerActivities = DEFORMER_ACTIVITIES;
    public static final HashSet<ComponentName> fullscreenActivities = FULLSCREEN_ACTIVITIES;
    public static final List<ComponentName> specialActivities = SPECIAL_LAUNCH_ACTIVITIES;
    public static final List<ComponentName> doubleClockWidgets = DOUBLE_CLOCK_WIDGETS;
    public static final List<ComponentName> clockWidgets = CLOCK_WEATHER_WIDGETS;
    /**
     * Holds the STICKER_WIDGETS list object.
     */
    public static final List<ComponentName> musicSteepWidgets = STICKER_WIDGETS;
    public static final ArrayList<ComponentName> musicWidgetProviders = MUSIC_WIDGET_PROVIDERS;
    public static final HashSet<ComponentName> mapWidgetProviders = MAP_WIDGET_PROVIDERS;
    public static final List<ComponentName> mapAlipayWidgets = LEGACY_WIDGET_PROVIDERS;
    public static final ArrayList<ComponentName> smartWidgetProviders = SMART_WIDGET_PROVIDERS;
    public static final ArrayList<String> smartWidgetPackages = SMART_WIDGET_PACKAGES;
    /**
     * widgetProviders and commonWidgetProviders both point to SYSTEM_WIDGET_PROVIDERS.
     */
    public static final ArrayList<ComponentName> widgetProviders = SYSTEM_WIDGET_PROVIDERS;
    public static final ArrayList<ComponentName> commonWidgetProviders = SYSTEM_WIDGET_PROVIDERS;
    public static final ArrayList<ComponentName> defaultSelectedProviders = SUGGEST_WIDGET_PROVIDERS;
    public static final ArrayList<ComponentName> newFlagProviders = SUGGEST_WIDGET_PROVIDERS;
    public static final HashSet<ComponentName> thirdPartyWidgetReceivers = THIRD_PARTY_WIDGET_PROVIDERS;
    public static final HashSet<ComponentName> partnerWidgetProviders = THIRD_PARTY_WIDGET_PROVIDERS;
    /**
     * Holds the set that isConfigureSkipped checks first.
     */
    public static final HashSet<ComponentName> LIMITED_WIDGETS = FIXED_WIDGET_PROVIDERS;
    /**
     * These two aliases point to two different lists that currently share one entry.
     */
    public static final ArrayList<String> flattenedDailyWidgets = FLATTENED_WIDGET_PROVIDERS;
    public static final ArrayList<String> flattenedDailyWidgetsAlt = HEALTH_WIDGET_PROVIDERS;
    public static final ArrayList<String> widgetHostAppPackages = WIDGET_HOST_PACKAGES;
    public static final ArrayList<String> launcherHostPackages = WIDGET_HOST_PACKAGES;
    public static final ArrayList<String> newFlagHostPackages = WIDGET_HOST_PACKAGES;
    public static final ArrayList<String> topSortedHostPackages = WIDGET_HOST_PACKAGES;
    public static final ArrayList<String> widgetPackageNames = WIDGET_PROVIDER_PACKAGES;
    /**
     * Two names for SDK_WIDGET_PACKAGES.
     */
    public static final HashSet<String> widgetPackageSet = SDK_WIDGET_PACKAGES;
    public static final HashSet<String> WIDGET_LIST = SDK_WIDGET_PACKAGES;
    /**
     * Holds the subset table THIRD_PARTY_SDK_WIDGET_PACKAGES.
     */
    public static final HashSet<String> restrictedPackages = THIRD_PARTY_SDK_WIDGET_PACKAGES;
    public static final ArrayList<String> preinstalledWidgetPackages = PRESET_WIDGET_PACKAGES;
    public static final ArrayList<String> preinstalledPackages = PRESET_WIDGET_PACKAGES;
    public static final ArrayList<String> SPECIAL_PACKAGE_NAMES = PRESET_WIDGET_PACKAGES;
    /**
     * Two names for PRESET_APP_DIRS.
     */
    public static final ArrayList<String> SYSTEM_APP_PATHS = PRESET_APP_DIRS;
    public static final ArrayList<String> mSystemAppPaths = PRESET_APP_DIRS;
    public static final ArrayList<String> WIDGET_APK_NAMES = PRESET_WIDGET_APKS;
    public static final ArrayList<String> mWidgetApkNames = PRESET_WIDGET_APKS;
    public static final ArrayList<String> widgetApkPaths = PRESET_WIDGET_APK_PATHS;
    public static final ArrayList<String> qiyiPackages = SPECIAL_VIDEO_PACKAGES;
    public static final List<String> WALLET_COPILOT_PACKAGES = COPILOT_WIDGET_PACKAGES;
    public static final List<String> walletCopilotPackages = COPILOT_WIDGET_PACKAGES;
    /**
     * SLIDE_WIDGET_PACKAGES and WIDGET_MENU_PACKAGES are two different lists. The second has one
     * extra package at its head.
     */
    public static final ArrayList<String> SLIDE_WIDGET_PACKAGES = DREAM_WIDGET_PACKAGES;
    public static final List<String> WIDGET_MENU_PACKAGES = DREAM_WIDGET_PACKAGES_WITH_NOTES;
    /**
     * This alias keeps the fixed-size behaviour of SHARED_SYSTEM_PACKAGES, so add through it
     * throws.
     */
    public static final List<String> SPECIAL_APP_LIST = SHARED_SYSTEM_PACKAGES;
    /**
     * Holds the set of Long ids, where lookups must use long values.
     */
    public static final HashSet<Long> specialIds = RESERVED_IDS;

    /** The host app of a widget package: the health code widget is hosted by the launcher. */
    public static String getAppPackageOfWidget(String widgetPackage) {
        // Uses getHealthCodeHost to map the one listed package to the launcher's package. Any
        // other name, for example x.y, comes back unchanged as x.y. A null argument returns null,
        // because the map has no null key.
        String host = getHealthCodeHost(widgetPackage);
        return host != null ? host : widgetPackage;
    }

    /**
     * Returns NUMBER_STYLE_MAP, the same object getNumberStyleMap returns.
     */
    public static HashMap<String, Integer> getIconStyleMap() {
        return NUMBER_STYLE_MAP;
    }

    /**
     * Returns NUMBER_PRIORITY_MAP, the same object getNumberPriorityMap returns.
     */
    public static HashMap<String, Integer> getIconSizeMap() {
        return NUMBER_PRIORITY_MAP;
    }

    /**
     * Returns REGION_PRIORITY_MAP, the same object getRegionPriorityMap returns.
     */
    public static HashMap<String, Integer> getIconRadiusMap() {
        return REGION_PRIORITY_MAP;
    }

    /**
     * Returns FLAG_MAP, the same object getFlagMap returns.
     */
    public static HashMap<String, Integer> getIconTitleMap() {
        return FLAG_MAP;
    }

    /**
     * True when either check accepts the name. A null or empty name gives false, because each
     * check guards its input.
     */
    public static boolean isSpecialPackage(String packageName) {
        return isStkPackage(packageName) || isPermissionManagerPackage(packageName);
    }

    /**
     * Two exact package comparisons on the literals, so a null argument gives false.
     */
    public static boolean isUpdaterPackage(String packageName) {
        return "com.bbk.updater".equals(packageName) || "com.vivo.updater".equals(packageName);
    }

    /**
     * Both checks apply the same STK package gate. Under the current tables, every class in
     * STK_OTHER_ACTIVITIES is also in STK_SPECIAL_ACTIVITIES, so the result equals
     * isStkUnicomActivity.
     */
    public static boolean isSpecialActivity(String packageName, String className) {
        return isStkOtherActivity(packageName, className) || isStkUnicomActivity(packageName, className);
    }

    /**
     * Checks HIDDEN_APPS first, then HIDDEN_ACTIVITIES. Since getSearchActivities can extend the
     * latter, the answer for BAIDU_QUICK_SEARCH-like entries depends on earlier calls; that
     * component is already in HIDDEN_APPS, though.
     */
    public static boolean isHiddenIcon(ComponentName componentName) {
        return HIDDEN_APPS.contains(componentName) || (HIDDEN_ACTIVITIES != null && HIDDEN_ACTIVITIES.contains(componentName));
    }

    /**
     * Reads the non-final IGNORED_ACTIVITIES field at call time and scans it linearly.
     */
    public static boolean isConcealIcon(ComponentName componentName) {
        return IGNORED_ACTIVITIES.contains(componentName);
    }

    /**
     * An exact, linear match over four packages. A null argument gives false.
     */
    public static boolean isCloneConcealPackage(String packageName) {
        return EXCLUDED_PACKAGES != null && EXCLUDED_PACKAGES.contains(packageName);
    }

    /** Widgets that need no configuration activity when added: the fixed and system ones. */
    public static boolean isConfigureSkipped(ComponentName provider) {
        // Tries the hash set first, then the linear SYSTEM_WIDGET_PROVIDERS scan. A component
        // found in either table returns true, and a null provider returns false.
        return FIXED_WIDGET_PROVIDERS.contains(provider) || SYSTEM_WIDGET_PROVIDERS.contains(provider);
    }

    /**
     * Delegates to isStkPackage, so with the current tables only the single STK package is
     * accepted.
     */
    public static boolean isCustomTitlePackage(String packageName) {
        return isStkPackage(packageName);
    }
}
