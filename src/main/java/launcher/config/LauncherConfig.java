/*
 * Collects the launcher's settings from system properties, an XML preconfiguration file and a
 * bundled built-in widget XML into one shared object, and hands them out through getters and
 * public fields. getInstance builds that object lazily. init must run first. It reads properties,
 * chooses the preconfig path, parses the file, loads the built-in widgets, queues background work
 * and then computes the dynamic blur flag. The order matters: parsing reads the platform property,
 * and the blur step reads the dynamic_blur flag that parsing sets. Until init has run, every
 * getter returns the field initializers. Some helpers also read or write static state: memoryGb,
 * the two app lists, LauncherLoadManager.loadCounter and Constants.SUPPORT_DYNAMIC_BLUR.
 */
package launcher.config;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.BaseBundle;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.deform.DoubleDesktopManager;

import com.android.quickstep.Constants;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfoBase;
import com.evmerel.launcher2.data.info.NewWidgetProviderWrapper;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.vgc.VgcSdkManager;

import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;
import sysutil.SystemPropertiesUtils;
import app.theme.ThemeUtils;
import app.crypto.XmlUtilities;
import app.uninstall2.AppExecutors;
import compat.reflection.UserUtils;
import launcher.search.SearchFileCreator;
import log2.Logger;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import whitelist.WhiteListMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * responsible for getting the factory default data/attributes & System properties
 */
public class LauncherConfig {

    private static final String TAG = "Launcher.LauncherConfig";
    /**
     * Product platform name
     */
    public String platform = null;
    /**
     * ro.build.product
     */
    public String buildProduct = null;
    /**
     * product model
     */
    public String productModel = null;
    /**
     * market name
     */
    public String marketName = null;
    /**
     * internet name
     */
    public String internetName = null;
    // judge whether ese supported or not
    public boolean eseSupported = false;
    /**
     * String default value
     */
    public String defaultString = null;
    /**
     * tel model default
     */
    public String telModelDefault = "tel_model_default";
    /**
     * operator entry, "NO" when not set
     */
    public String opEntry = "NO";
    /**
     * product version
     */
    public String productVersion = null;
    /**
     * ROM version
     */
    public String romVersion = "rom_3.1";
    /**
     * OS version
     */
    public float osVersion = -1.0F;
    /**
     * Whether icon data detection is required
     */
    public boolean iconDataCheckEnable = true;
    /**
     * Whether locale direction is enabled
     */
    public boolean localeDirectionEnable = true;
    /**
     * Xml default configuration file path
     */
    public String launcherPreconfigPath = null;
    /**
     * Replaced whenever the preconfig has a theme tag; the fallback given to readAttribute is
     * null, so a theme tag without a defaultTheme attribute may leave this null rather than the
     * initializer.
     */
    public String defaultTheme = "android:raw/themes6";

    /**
     * whether to use the new animation
     */
    public boolean useNewAnim = false;

    /**
     * Set from the scroll tag with fallback 0 and exposed both by getScrollEffect and by its alias
     * getDefaultScrollEffect.
     */
    public int scrollEffect = 0;

    /**
     * The initializer only applies when no scroll tag exists; a scroll tag without the
     * cycleScrollEnabled attribute passes a fallback of true, not false.
     */
    public boolean cycleScrollEnabled = false;

    /**
     * whether the scene menu is supported
     */
    public boolean sceneMenu = true;

    /**
     * default scene component
     */
    public String defaultScene = "com.evmerel.scene.tech/com.evmerel.scene.tech.MainActivity";

    /**
     * Static, unlike its neighbours, so parsing any instance's preconfig changes this value for
     * the whole process.
     */
    public static boolean globalSearchBgBlurStyleOfOs30Lite = true;

    /**
     * Here and in the flags below, the initializer is only the value when the tag is absent; a tag
     * present without its attribute applies the fallback passed in parsePreconfig, which for most
     * of these flags is false.
     */
    public boolean globalSearchEnable = true;

    public boolean globalSearchBgBlurStyle = true;

    public boolean mirafenIndependentSupport = true;
    public boolean globalSearchIndependentSupport = true;
    public boolean dynamicIconEnabled = true;
    public boolean supportMirafen = true;
    public int launcherStyle = 0;
    /**
     * Stays false until updateMirafenHomeClick stores the meta-data result; parsing never touches
     * it.
     */
    public boolean mirafenHomeClick;
    public boolean doubleClickToSleep = true;
    public boolean smartReplaceIcon = true;
    public boolean layoutSwitchSupport = true;
    public boolean iconStyleSupport = true;
    public boolean animIconEnable = false;
    public boolean showBlurView = true;
    // by default,  app animation callback won't registered.
    public boolean registerAnimation = false;
    /**
     * Besides the preconfig, changeWallpaperTargetAnimByPlatform can switch this on for a few
     * platform values, and it never switches it off.
     */
    public boolean wallpaperTargetAnim = false;
    /**
     * Parsing the animationGrade tag writes this and animationGradeLevel together, while
     * setAnimationGrade changes only this field.
     */
    public int animationGrade = 1;
    // show a dialog within a specified time while booting
    public int showDialogInBooting = -1;
    /**
     * Both booting-dialog fields use -1 for "not configured", which
     * isSupportReplaceWidgetForLoading checks before falling back to platform rules.
     */
    public int timeForDialogInBooting = -1;
    /**
     * Kept separately from animationGrade; only parsing and setAnimationGradeLevel write it.
     */
    public int animationGradeLevel = 1;

    // by default, need to check
    public boolean ifNeedCheck = true;
    /**
     * Set only from the roundradius tag, with fallback false.
     */
    public boolean roundRadius = false;
    // support unlock fly out one by one function
    public boolean unlockFlyoutOneByOne = true;
    // default support drawer style
    public boolean supportDrawerStyle = true;

    /**
     * Acts as a gate: setDynamicSecondEnabled can only turn dynamicSecondEnabled on while this is
     * true.
     */
    public boolean supportDynamicSecond = true;
    /**
     * Written through setDynamicSecondEnabled, which ANDs the request with supportDynamicSecond.
     */
    public boolean dynamicSecondEnabled = true;
    /**
     * -1 means the preconfig gave no defaultIconSize; getDefaultIconSize returns it unchanged.
     */
    public int defaultIconSize = -1;
    /**
     * set when the preconfig contains a dynamic_blur entry
     */
    public boolean dynamicBlurConfig = false;
    /**
     * whether dynamic blur is enabled
     */
    public boolean dynamicBlurEnable;
    /**
     * whether dx3v performance mode is enabled
     */
    public boolean dx3vPerfEnabled = false;
    /**
     * Read from the defaultDesktop tag's index attribute, fallback 0.
     */
    public int defaultDesktopIndex = 0;
    /**
     * The two pairs hold the grid for desktop index 0 and for any other desktop; getCellLayoutX
     * and getCellLayoutY pick between them.
     */
    public int cellLayoutCellX = 4;
    public int cellLayoutCellY = 9;
    public int cellLayoutExploreX = 4;
    public int cellLayoutExploreY = 13;

    /**
     * Filled by loadSystemProps, "unknown" when the property is missing.
     */
    public String hardwarePlatform;
    public String productSolution;
    /**
     * The order of the widget in the xml file
     */
    public HashMap<String, Integer> appWidgetOrderMap = new HashMap<String, Integer>();
    /**
     * The widget being be deal with adaptab color
     */
    public HashSet<String> recolorableWidgets = new HashSet<String>();

    /**
     * Corresponding to the smart display icon and setting the switch KEY
     */
    public HashMap<String, String> smartShowIconMap = new HashMap<>();
    /**
     * Grows with each launcherWhiteConfig tag; parsePreconfig does not clear it, so a second parse
     * appends to what is already here.
     */
    public ArrayList<WhiteListMap> launcherWhiteConfigs = new ArrayList<WhiteListMap>();

    /**
     * The three animation durations change only when the animduration tag supplies a positive
     * value, so 0 or a missing attribute keeps these initializers.
     */
    public int enterAnimDuration = 600;
    public int snapAnimDuration = 550;
    public int snapAnimDurationWithVelocity = 600;

    /**
     * Read from the googleoverlay tag with fallback true.
     */
    public boolean googleOverlay = true;

    /**
     * Cleared at the start of each parse, refilled from duplicatePackagename tags, then extended
     * with built-in package names after the loop.
     */
    public ArrayList<String> duplicatePackageNames = new ArrayList<String>();

    /**
     * widgets of the drawer, grouped by group id
     */
    public HashMap<Integer, List<NewWidgetProviderWrapper>> widgetsByGroup =
            new HashMap<Integer, List<NewWidgetProviderWrapper>>();

    /**
     * widget package name, widget info
     */
    public HashMap<String, ItemInfoBase> buildInWidgetConfigs = new HashMap<String, ItemInfoBase>();

    /**
     * Only the value 1 counts as enabled, as isRecentsAnimEnabled shows.
     */
    public int recentsAnim = 0;

    /**
     * Sorts widget providers by their configured order, unordered ones last
     */
    public Comparator<AppWidgetProviderInfo> widgetOrderComparator = new Comparator<AppWidgetProviderInfo>() {
        @Override
        public int compare(AppWidgetProviderInfo info, AppWidgetProviderInfo info1) {
            // Integer.compare is used instead of subtracting orders, so comparing
            // Integer.MAX_VALUE with a negative order cannot overflow.
            return Integer.compare(getOrder(info), getOrder(info1));
        }

        public final int getOrder(AppWidgetProviderInfo info) {
            // The key is "package/class", e.g. "com.example/com.example.ClockWidget", and it must
            // match the componentName text written in an orderwidget tag exactly, or the provider
            // counts as unordered.
            String key = info.provider.getPackageName() + "/" + info.provider.getClassName();
            Integer order = appWidgetOrderMap.get(key);
            // Unordered providers get Integer.MAX_VALUE and sort after every configured one;
            // Collections.sort is stable, so ties keep the system's order.
            return order == null ? Integer.MAX_VALUE : order;
        }
    };

    /**
     * Static and overwritten by every constructor call; it holds the application context rather
     * than the caller's context, so no activity is retained.
     */
    public static Context appContext;

    public LauncherConfig(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile LauncherConfig instance;

    /**
     * The one configuration of the application, built on first use.
     */
    public static LauncherConfig getInstance() {
        // The unsynchronized check lets later calls skip the lock; the second check inside the
        // lock stops two racing threads from both constructing.
        if (instance == null) {
            synchronized (LauncherConfig.class) {
                if (instance == null) {
                    // Uses the application singleton as context, so LauncherApplication must
                    // already exist when this is first called.
                    instance = new LauncherConfig(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isShowBlurView() {
        return showBlurView;
    }

    public static boolean isMemoryUnder6Gb() {
        // memoryGb of 0 means "not yet computed"; if readMemTotalKb fails and returns 0, the cache
        // stays 0, the next call reads the file again, and 0 counts as under every threshold.
        if (memoryGb == 0) {
            Long avaliableMem = (long) readMemTotalKb();
            // Converts kB to whole GiB rounding up: 5,800,000 kB / 1,048,576 ≈ 5.53, stored as 6,
            // so this returns false.
            memoryGb = (int)Math.ceil(avaliableMem / 1048576f);
        }
        return memoryGb < 6;
    }

    public static boolean isMemoryUnder4Gb() {
        if (memoryGb == 0) {
            Long avaliableMem = (long) readMemTotalKb();
            memoryGb = (int)Math.ceil(avaliableMem / 1048576f);
        }
        // This threshold is inclusive, unlike the strict test for 6: 3,300,000 kB rounds up to 4,
        // so isMemoryUnder4Gb is true.
        return memoryGb <= 4;
    }

    public static boolean isMemoryUnder3Gb() {
        if (memoryGb == 0) {
            Long avaliableMem = (long) readMemTotalKb();
            memoryGb = (int)Math.ceil(avaliableMem / 1048576f);
        }
        // Also inclusive; a device whose MemTotal rounds up to 3 counts as under 3 GB, and parsing
        // then forces showBlurView off.
        return memoryGb <= 3;
    }

    /**
     * Static cache shared by the three memory checks; 0 until a successful read.
     */
    public static int memoryGb;

    /**
     * @return total memory in kB, read from /proc/meminfo
     */
    public static int readMemTotalKb() {
        // Stays 0 when the file has no MemTotal line, cannot be opened, or the number fails to
        // parse.
        int memTotal = 0;
        FileReader fr = null;
        BufferedReader br = null;
        String line;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 4096);
            line = br.readLine();

            while (line != null) {
                // Stops at the first line containing MemTotal; if none exists, line ends as null
                // and the empty check below skips parsing.
                if (line.contains("MemTotal")) {
                    break;
                }
                line = br.readLine();
            }
            br.close();

            if (!TextUtils.isEmpty(line)){
                // Splits on runs of whitespace: "MemTotal:       5800000 kB" gives ["MemTotal:",
                // "5800000", "kB"], and index 1 is the kB value.
                String mem[] = line.split("\\s+");
                if (mem.length > 1) {
                    memTotal = Integer.valueOf(mem[1]);
                }
            }
        } catch (Exception e) {
            // Any failure, including a NumberFormatException from valueOf, is logged and leaves
            // the result at 0.
            Logger.errorWithThrowable(TAG, "", e);
        } finally {
            try {
                if (fr != null)
                    fr.close();
                if (br != null)
                    br.close();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getMemTotalSize fail!! ", e);
            }
        }
        return memTotal;
    }

    public static boolean isRealtimeBlurSwitchSupported(Context context) {
        boolean supported = false;
        try {
            // Reads the system settings package's manifest meta-data; a missing package throws
            // NameNotFoundException, which the generic catch turns into false.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA);
            if (info != null) {
                BaseBundle metaData = info.metaData;
                if (metaData != null) {
                    // A missing key yields false, so the realtime blur toggle is honoured only
                    // when the settings app declares it.
                    supported = metaData.getBoolean("realtime_blur_switch_support", false);
                    Logger.debug(TAG, "getMetaData realtime_blur_switch_support: " + supported);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isSupportRealtimeBlurSwitch", e);
        }
        Logger.debug(TAG, "isSupportRealtimeBlurSwitch: " + supported);
        return supported;
    }

    public static boolean isSysAppDisabled(String packageName) {
        // Both app lists stay null unless a preconfig path selector ran with VgcSdkManager active
        // for the owner user, and a null list makes every package count as not disabled.
        boolean disabled = !TextUtils.isEmpty(packageName)
                && sysAppDisableList != null && sysAppDisableList.contains(packageName);
        return disabled;
    }

    public static List<String> sysAppDisableList;

    public static boolean isShortcutEnabledDataApp(String packageName) {
        // Same rule as isSysAppDisabled: an empty name or a null list gives false.
        boolean enabled = !TextUtils.isEmpty(packageName) && dataAppShortcutEnableList != null
                && dataAppShortcutEnableList.contains(packageName);
        return enabled;
    }

    public static List<String> dataAppShortcutEnableList;


    public ArrayList<WhiteListMap> getLauncherWhiteConfigs() {
        // Returns the live list, so callers see later appends and can modify it.
        return launcherWhiteConfigs;
    }

    public final void loadPreconfigXml(Context context) {
        XmlPullParser xmlParser = null;
        Reader in = null;
        String tmpFileName = null;
        try {
            // Reads whatever path init selected; launcherPreconfigPath must be set first by
            // selectPreconfigPath or selectLegacyPreconfigPath.
            StringBuilder favoritesBuffer = XmlUtilities.readXmlFile(launcherPreconfigPath, TAG);
            if (Logger.isLoggable){
                Logger.debug(TAG, "step1:read the default Preconfig file."
                        + "favoritesBuffer length:"  + (favoritesBuffer == null? null : favoritesBuffer.length())
                        + ":mLauncherPreconfig:" + launcherPreconfigPath);
            }
            // No content means no device preconfig, so the bundled default_preconfig resource is
            // parsed instead.
            if (favoritesBuffer == null || favoritesBuffer.length() <= 0){
                Resources res = context.getResources();
                XmlResourceParser parser = res.getXml(R.xml.default_preconfig);
                if (Logger.isLoggable){
                    Logger.warn(TAG, " Launcher OEM Xml not exist, use default_preconfig");
                }
                if (parser != null) {
                    xmlParser = parser;
                    tmpFileName = "/xml/default_preconfig.xml";
                } else{
                    Logger.warn(TAG, "load launcher preconfig exception.");
                }
            }else {
                // The parser is namespace-aware, which is why parsePreconfig reads every attribute
                // with a null namespace: preconfig attributes are unprefixed.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xmlParser = factory.newPullParser();
                in = new StringReader(favoritesBuffer.toString());
                xmlParser.setInput(in);
                tmpFileName = launcherPreconfigPath;
            }

            if (xmlParser != null) {
                if (Logger.isLoggable){
                    Logger.debug(TAG, "step2:parsing the defaultPreconfig file.");
                }
                // The result is only logged; values set before a parse failure remain in the
                // fields.
                if (parsePreconfig(xmlParser)) {
                    if (Logger.isLoggable){
                        Logger.debug(TAG, "Successfully parse the xml file:" + tmpFileName);
                    }
                }else {
                    Logger.debug(TAG, "Failed parse the xml file:" + tmpFileName);
                }
            }
        } catch (XmlPullParserException e) {
            if (Logger.isLoggable){
                Logger.warn(TAG, "Parse xml file failed. Because:" + "XmlPullParserException");
            }
        } finally {
            // Closes the string reader when the file path was used; it is still null when the
            // bundled resource was parsed.
            LauncherUtilities.closeQuietly(in);
        }
    }

    public int getCellLayoutX() {
        // Desktop index 0 uses the standard grid; any other index uses the explore grid, e.g.
        // index 1 gives cellLayoutExploreX.
        int index = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        if (index == 0) {
            return cellLayoutCellX;
        } else {
            return cellLayoutExploreX;
        }
    }

    public final void loadBuiltInWidgets(Context context) {
        XmlPullParser xmlParser = null;
        try {
            Resources res = context.getResources();
            // The built-in widget list always comes from the bundled resource, never from the
            // device preconfig.
            xmlParser = res.getXml(R.xml.item_widget_built_in);
            parseBuiltInWidgets(xmlParser);
        } catch (Exception e) {
            if (Logger.isLoggable){
                Logger.warnWithThrowable(TAG,"loadLauncherWidgetConfig Exption : ",e);
            }
        } finally {
            LauncherUtilities.closeQuietly(null);
        }
    }

    public int getCellLayoutY() {
        // Same index rule as getCellLayoutX, for the row count.
        int index = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        if (index == 0) {
            return cellLayoutCellY;
        } else {
            return cellLayoutExploreY;
        }
    }

    public final boolean parseBuiltInWidgets(XmlPullParser parser) {
        if (parser == null)
            return false;
        try {
            // Walks events until the end of the document; only start tags named
            // drawerNewWidgetList are used, and all other content is skipped.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("drawerNewWidgetList".equals(name)) {
                        // Unlike the preconfig, these attributes are looked up in the app's own
                        // resource namespace, so unprefixed attributes would fall back to the
                        // defaults.
                        int groupId = XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "groupId", 0);
                        boolean baseShortcut= XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "homePage", false);
                        String packageName= XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "packageName", "");
                        String titleResName= XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "titleResIdName", "");
                        // Turns the resource name into the actual string text via the
                        // application's resources; the variable keeps the name titleResIdName but
                        // holds that text.
                        String titleResIdName=  LauncherUtilities.getStringResourceByName(LauncherApplication.getInstance(),titleResName);
                        String appPackgeName= XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "appPackage", "");
                        int level= XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "level", 1);
                        String classNames = XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2",
                                "classList", null);
                        // "a.B/c.D" gives ["a.B", "c.D"]; a present but empty attribute splits to
                        // [""], a list of size one, so the class-list branch runs whenever the
                        // attribute exists.
                        List<String> classList = classNames == null ? null : Arrays.asList(classNames.split("/"));

                        ItemInfoBase itemInfoBase=null;
                        if (classList != null && classList.size() >0) {
                            // Only home-page entries read componentName;
                            // ComponentName.unflattenFromString returns null for text without a
                            // "/", so an empty or missing attribute gives a null component.
                            if (baseShortcut) {
                                String componentName = XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2", "componentName", "");
                                itemInfoBase = new ItemInfoBase(groupId, packageName, baseShortcut, ComponentName.unflattenFromString(componentName), titleResIdName,
                                        appPackgeName, level,classList);
                            }else{
                                // When homePage is false the class list is not passed, so this
                                // constructor call matches the one in the branch without a class
                                // list.
                                itemInfoBase = new ItemInfoBase(groupId, packageName, titleResIdName,
                                        appPackgeName, level);
                            }
                        } else {
                            if (baseShortcut) {
                                String componentName = XmlUtilities.readAttribute(parser, "http://schemas.android.com/apk/res/com.evmerel.launcher2", "componentName", "");
                                itemInfoBase = new ItemInfoBase(groupId, packageName, baseShortcut, ComponentName.unflattenFromString(componentName), titleResIdName,
                                        appPackgeName, level);
                            }else{
                                itemInfoBase = new ItemInfoBase(groupId, packageName, titleResIdName,
                                        appPackgeName, level);
                            }
                        }
                        // Keyed by packageName, so a later entry with the same package replaces an
                        // earlier one; the map is never cleared, so reloadBuiltInWidgets only
                        // overwrites keys it sees again.
                        buildInWidgetConfigs.put(packageName, itemInfoBase);
                        Logger.debugRateLimited(TAG, "mBuildInWidgetConfigList.put: " + packageName);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Each failure returns false without rolling back entries already stored.
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            return false;
        } catch (XmlPullParserException e) {
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            return false;
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            return false;
        }

        // Reached only when the whole document was read.
        Logger.debug(TAG, "mBuildInWidgetConfigList:"+buildInWidgetConfigs.size());
        return true;
    }

    public void init() {
        // Properties load first because parsing needs platform for
        // changeWallpaperTargetAnimByPlatform, and this step also sets the memory-based
        // showBlurView default that a blurview tag may override.
        loadSystemProps();

        // The legacy file names are tried only when the attributes-file search ends on a path that
        // does not exist.
        if (!selectPreconfigPath()) {
            selectLegacyPreconfigPath();
        }

        // Both loaders use the static application context captured by the constructor.
        loadPreconfigXml(appContext);
        loadBuiltInWidgets(appContext);

        // Default folders are loaded here only when Logger.isDisabled() returns true.
        if (Logger.isDisabled()) {
            LauncherEnvironmentManager.getInstance().getFolderModel().loadDefaultFolder();
        }

        // Badge version, search file and settings sync run on an executor;
        // syncAnimationWindowSetting reads registerAnimation, which parsing has already set by the
        // time this task is queued.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                LauncherEnvironmentManager.getInstance().loadBadgeVersion();
                resetSystemCache();
                syncAnimationWindowSetting();
            }
        });

        // Must follow parsing, because dynamicBlurConfig is only set while the dynamic_blur tag is
        // parsed.
        updateDynamicBlur();
    }

    /**
     * parse the xml file
     *
     * @param xmlParser
     * @return success- true;fail-false
     */
    public final boolean parsePreconfig(XmlPullParser xmlParser) {
        if (xmlParser == null){
            return false;
        }
        // omit the previous data
        appWidgetOrderMap.clear();
        recolorableWidgets.clear();
        smartShowIconMap.clear();
        duplicatePackageNames.clear();
        // Seeded before the loop, and smartshowicon tags only add packages not yet present, so
        // this package's settings key cannot be replaced from the XML.
        smartShowIconMap.put("com.vivo.wallet", "wallet_icon_show_default");
        try {
            final long uninstall = 0;
            // A single WhiteListMap is created per parse; every launcherWhiteConfig tag records
            // its package into this same object.
            WhiteListMap n = new WhiteListMap();
            n.setName("isUninstallList", uninstall);

            String name = null;
            int eventType;
            // Tag names are matched case-sensitively against this chain; unknown tags and the ones
            // marked "not handled here" are skipped without error.
            while ((eventType = xmlParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG){
                    name = xmlParser.getName();
                    if ("theme".equals(name)) {
                        defaultTheme = XmlUtilities.readAttribute(xmlParser, null,
                                "defaultTheme", null);
                    } else if ("animation".equals(name)) {
                        useNewAnim = XmlUtilities.readAttribute(xmlParser, null,
                                "useNewAnim", false);
                    } else if ("scroll".equals(name)) {
                        scrollEffect = XmlUtilities.readAttribute(xmlParser, null,
                                "scrollEffect", 0);
                        // The fallback here is true, unlike the field initializer, so a scroll tag
                        // without this attribute turns cycling on.
                        cycleScrollEnabled = XmlUtilities.readAttribute(xmlParser, null,
                                "cycleScrollEnabled", true);
                    } else if ("scene".equals(name)) {
                        defaultScene = XmlUtilities.readAttribute(xmlParser, null,
                                "componentName", null);
                    } else if ("scenemenu".equals(name)) {
                        sceneMenu = XmlUtilities.readAttribute(xmlParser, null,
                                "sceneMenu", true);
                    } else if ("orderwidget".equals(name)) {
                        String component = XmlUtilities.readAttribute(xmlParser, null,
                                "componentName", null);
                        // An order of -1, the fallback, sorts before every order of 0 or more,
                        // e.g. compare(-1, 0) is negative; a repeated component keeps the last
                        // order read.
                        int order = XmlUtilities.readAttribute(xmlParser, null, "order", -1);

                        if (component != null) {
                            appWidgetOrderMap.put(component, order);
                        }
                    } else if ("excludewidget".equals(name)) {
                        // not handled here
                    } else if ("recolorablewidget".equals(name)) {
                        String component = XmlUtilities.readAttribute(xmlParser, null,
                                "componentName", null);

                        if (component != null) {
                            // HashSet ignores a component listed twice.
                            recolorableWidgets.add(component);
                        }
                    } else if ("duplicatePackagename".equals(name)) {
                        // The package name is read from the componentName attribute, not from a
                        // packageName attribute.
                        String packageName = XmlUtilities.readAttribute(xmlParser, null,
                                "componentName", null);
                        if (packageName != null) {
                            duplicatePackageNames.add(packageName);
                        }
                    } else if ("globalsearch".equals(name)) {
                        // With the globalsearch tag present, any missing attribute here becomes
                        // false, overriding the true initializers.
                        globalSearchEnable = XmlUtilities.readAttribute(xmlParser, null,
                                "globalSearchEnable", false);
                        globalSearchBgBlurStyle = XmlUtilities.readAttribute(xmlParser, null,
                                "globalSearchBgBlurStyle", false);
                        // Writes the static field, so this setting applies process-wide.
                        globalSearchBgBlurStyleOfOs30Lite = XmlUtilities.readAttribute(xmlParser,
                                null, "globalSearchBgBlurStyleOfOs30Lite", false);
                    } else if ("doubleclicktosleep".equals(name)) {
                        doubleClickToSleep = XmlUtilities.readAttribute(xmlParser, null,
                                "doubleClick", true);
                    } else if ("dynamicicon".equals(name)) {
                        dynamicIconEnabled = XmlUtilities.readAttribute(xmlParser, null,
                                "dynamicIconEnabled", false);
                    } else if ("mirafen".equals(name)) {
                        supportMirafen = XmlUtilities.readAttribute(xmlParser, null,
                                "supportMirafen", false);
                    } else if ("launcherStyle".equals(name)) {
                        launcherStyle = XmlUtilities.readAttribute(xmlParser, null,
                                "launcherStyle", 0);
                    }else if("mirafen_independent_support".equals(name)) {
                        String support = XmlUtilities.readAttribute(xmlParser, null,
                                "support", "");
                        // A missing or empty attribute forces false; otherwise Boolean.valueOf is
                        // true only for "true" in any letter case, so "TRUE" gives true and "yes"
                        // gives false.
                        if (support!=null && !"".equals(support) && support.length()!=0) {
                            mirafenIndependentSupport = Boolean.valueOf(support);
                        }else{
                            mirafenIndependentSupport = false;
                        }
                        Logger.debug(TAG,"support mirafen independent is "+mirafenIndependentSupport);
                    }else if("globalsearch_independent_support".equals(name)) {
                        String support = XmlUtilities.readAttribute(xmlParser, null,
                                "support", "");
                        // Same string rule as mirafen_independent_support: only text equal to
                        // "true", ignoring case, enables it.
                        if (support!=null && !"".equals(support) && support.length()!=0) {
                            globalSearchIndependentSupport = Boolean.valueOf(support);
                        }else{
                            globalSearchIndependentSupport = false;
                        }
                        Logger.debug(TAG,"support globalsearch independent is "+globalSearchIndependentSupport);
                    } else if ("animduration".equals(name)) {
                        // Missing attributes read as 0; the checks below only copy positive
                        // values, so enterAnimDuration="0" keeps 600.
                        int enterDuration = XmlUtilities.readAttribute(xmlParser, null, "enterAnimDuration", 0);
                        int snapDuration = XmlUtilities.readAttribute(xmlParser, null, "snapAnimDuration", 0);
                        int snapDurationWithVelocity = XmlUtilities.readAttribute(xmlParser, null, "snapAnimDurationWithVelocity", 0);
                        if (enterDuration > 0){
                            enterAnimDuration = enterDuration;
                        }
                        if (snapDuration > 0){
                            snapAnimDuration = snapDuration;
                        }
                        if (snapDurationWithVelocity > 0){
                            snapAnimDurationWithVelocity = snapDurationWithVelocity;
                        }
                    } else if ("smartreplaceicon".equals(name)) {
                        smartReplaceIcon = XmlUtilities.readAttribute(xmlParser, null,
                                "smartReplaceIconEnable", false);
                    } else if ("layoutswitchsupport".equals(name)) {
                        layoutSwitchSupport = XmlUtilities.readAttribute(xmlParser, null,
                                "layoutSwitchSupport", false);
                    } else if ("iconstylesupport".equals(name)) {
                        iconStyleSupport = XmlUtilities.readAttribute(xmlParser, null,
                                "iconstylesupport", false);
                    } else if ("layoutswitch".equals(name)) {
                        // not handled here
                    } else if ("animicon".equals(name)) {
                        animIconEnable = XmlUtilities.readAttribute(xmlParser, null,
                                "animIconEnable", false);
                    } else if ("smartshowicon".equals(name)) {
                        String packageName = XmlUtilities.readAttribute(xmlParser, null,
                                "packageName", null);
                        String settingsKey = XmlUtilities.readAttribute(xmlParser, null,
                                "settingsKey", null);
                        if (packageName != null) {
                            // The first entry for a package wins; later duplicates and the seeded
                            // package are left alone, and a missing settingsKey is stored as null.
                            if (!smartShowIconMap.containsKey(packageName)) {
                                smartShowIconMap.put(packageName, settingsKey);
                            }
                        }
                    } else if ("launcherWhiteConfig".equals(name)) {
                        String packageName = XmlUtilities.readAttribute(xmlParser, null,
                                "packageName", null);
                        String value = XmlUtilities.readAttribute(xmlParser, null,
                                "value", null);
                        // A missing value is stored as "N".
                        value = value == null ? "N" : value;
                        // The same uninstall value, 0, is passed for every entry.
                        n.setValue(packageName, value, uninstall);
                        launcherWhiteConfigs.add(n);
                    } else if ("icondatacheck".equals(name)) {
                        String iconDataCheck = XmlUtilities.readAttribute(xmlParser, null,
                                "iconDataCheckEnable", null);
                        if (iconDataCheck!=null && !"".equals(iconDataCheck) && iconDataCheck.length()!=0) {
                            iconDataCheckEnable = Boolean.valueOf(iconDataCheck);
                        }else{
                            iconDataCheckEnable = false;
                        }
                    } else if ("localedirection".equals(name)) {
                        String localedirection = XmlUtilities.readAttribute(xmlParser, null,
                                "localedirection", null);
                        if (localedirection!=null && !"".equals(localedirection) && localedirection.length()!=0) {
                            localeDirectionEnable = Boolean.valueOf(localedirection);
                        }else{
                            localeDirectionEnable = false;
                        }
                    } else if ("registeranimation".equals(name)) {
                        registerAnimation = XmlUtilities.readAttribute(xmlParser, null,
                                "registeranimation", false);
                    } else if ("wallpaperTargetAnimation".equals(name)) {
                        wallpaperTargetAnim = XmlUtilities.readAttribute(xmlParser, null,
                                "wallpaperTargetAnimation", false);
                    } else if ("animationGrade".equals(name)) {
                        animationGrade = XmlUtilities.readAttribute(xmlParser, null,
                                "animationGrade", 1);
                        // The grade is copied into animationGradeLevel at the same time.
                        setAnimationGradeLevel(animationGrade);
                        Logger.debug(TAG, "parserXml mAnimationGrade:" + animationGrade);
                    } else if ("ifNeedCheck".equals(name)) {
                        ifNeedCheck = XmlUtilities.readAttribute(xmlParser, null,
                                "ifNeedCheck", true);
                    } else if ("roundradius".equals(name)){
                        roundRadius = XmlUtilities.readAttribute(xmlParser, null,
                                "roundradius", false);
                    } else if("unlockFlyoutOnebyone".equals(name)) {
                        unlockFlyoutOneByOne = XmlUtilities.readAttribute(xmlParser, null,
                                "unlockFlyoutOnebyone",false);
                    } else if("supportDrawerStyle".equals(name)) {
                        supportDrawerStyle = XmlUtilities.readAttribute(xmlParser, null,
                                "supportDrawerStyle", true);
                    } else if("supportDynamicSecond".equals(name)) {
                        supportDynamicSecond = XmlUtilities.readAttribute(xmlParser, null,
                                "supportDynamicSecond",false);
                    } else if ("googleoverlay".equals(name)) {
                        googleOverlay = XmlUtilities.readAttribute(xmlParser, null,
                                "googleoverlay", true);

                    } else if ("blurview".equals(name)) {
                        // Memory is checked before the attribute is read, so a device whose memory
                        // rounds to 3 GB or less gets false whatever the XML says.
                        if (!isMemoryUnder3Gb()) {
                            String strblurview = XmlUtilities.readAttribute(xmlParser, null,
                                    "showBlurView", null);
                            // Missing or empty means true here, unlike the other string flags;
                            // "false" in any case turns the blur view off.
                            if (strblurview!=null && !"".equals(strblurview) && strblurview.length()!=0) {
                                showBlurView = Boolean.valueOf(strblurview);
                            }else{
                                showBlurView = true;
                            }
                        } else {
                            showBlurView = false;
                            Logger.debug(TAG, "is 3G phone mShowBlurView false.");
                        }
                        Logger.debug(TAG, "parse show blur is " + showBlurView);
                    } else if ("defaultIconSize".equals(name)) {
                        defaultIconSize = XmlUtilities.readAttribute(xmlParser, null, "defaultIconSize", -1);
                    } else if ("dynamic_blur".equals(name)) {
                        // the value is read but only the presence of the entry matters
                        XmlUtilities.readAttribute(xmlParser, null,
                                "dynamic_blur", false);
                        // Presence alone turns this on; a tag with dynamic_blur="false" still sets
                        // it to true.
                        dynamicBlurConfig = true;
                    } else if("defaultDesktop".equals(name)) {
                        defaultDesktopIndex = XmlUtilities.readAttribute(xmlParser, null, "index", 0);
                    } else if ("widgets".equals(name)) {
                        // not handled here
                    } else if ("widgetcelllayout".equals(name)) {
                        // The current values serve as fallbacks, so a missing attribute keeps the
                        // earlier value; the explore tag below reuses the same attribute names for
                        // its own pair.
                        cellLayoutCellX = XmlUtilities.readAttribute(xmlParser, null, "cellLayoutCellX", cellLayoutCellX);
                        cellLayoutCellY = XmlUtilities.readAttribute(xmlParser, null, "cellLayoutCellY", cellLayoutCellY);
                    } else if ("widgetcelllayoutexplore".equals(name)) {
                        cellLayoutExploreX = XmlUtilities.readAttribute(xmlParser, null, "cellLayoutCellX", cellLayoutExploreX);
                        cellLayoutExploreY = XmlUtilities.readAttribute(xmlParser, null, "cellLayoutCellY", cellLayoutExploreY);
                    } else if ("drawerTabWidgetList".equals(name)) {
                        // not handled here
                    } else if ("drawerNewWidgetList".equals(name)) {
                        // Fallbacks are group 0, position 0,0, span 0,0 and container -999 when
                        // the tag omits them.
                        int groupId = XmlUtilities.readAttribute(xmlParser, null, "groupId", 0);
                        String titleResIdName = XmlUtilities.readAttribute(xmlParser, null,
                                "titleResIdName", "");
                        String componentName = XmlUtilities.readAttribute(xmlParser, null, "componentName", null);
                        boolean base_shortcut = XmlUtilities.readAttribute(xmlParser, null,"homePage", false);
                        int container = XmlUtilities.readAttribute(xmlParser, null, "container", -999);
                        int x = XmlUtilities.readAttribute(xmlParser, null, "x", 0);
                        int y = XmlUtilities.readAttribute(xmlParser, null, "y", 0);
                        int spanX = XmlUtilities.readAttribute(xmlParser, null, "spanX", 0);
                        int spanY = XmlUtilities.readAttribute(xmlParser, null, "spanY", 0);

                        // Entries without a componentName, or with one that has no "/" and so
                        // cannot be unflattened, are skipped.
                        if (componentName != null) {
                            ComponentName componentName1 = ComponentName.unflattenFromString(componentName);
                            if (componentName1 != null) {
                                NewWidgetProviderWrapper itemInfo = new NewWidgetProviderWrapper();
                                itemInfo.setGroupId(groupId);
                                itemInfo.setTitleResIdName(titleResIdName);
                                itemInfo.setProvider(componentName1);
                                itemInfo.setInHomePage(base_shortcut);
                                itemInfo.setContainer(container);
                                itemInfo.setCellX(x);
                                itemInfo.setCellY(y);
                                itemInfo.setSpanX(spanX);
                                itemInfo.setSpanY(spanY);
                                itemInfo.setItemType(2);
                                itemInfo.setDisplayType(2);

                                // Creates the group's list on first use; items are appended in
                                // document order and are not cleared between parses.
                                List<NewWidgetProviderWrapper> appWidgetItems = widgetsByGroup.get(groupId);
                                if (appWidgetItems == null) {
                                    appWidgetItems = new ArrayList<NewWidgetProviderWrapper>();
                                    widgetsByGroup.put(groupId, appWidgetItems);
                                }
                                appWidgetItems.add(itemInfo);
                            }
                        }

                    } else if ("recentsAnimStrategy".equals(name)) {
                        // Fallback 0, which isRecentsAnimEnabled treats as off.
                        recentsAnim = XmlUtilities.readAttribute(xmlParser, null, "recentsAnim", 0);
                    } else if ("showDialogInBooting".equals(name)) {
                        // -1 leaves the boot-dialog decision to the platform rules in
                        // isSupportReplaceWidgetForLoading.
                        showDialogInBooting = XmlUtilities.readAttribute(xmlParser,
                                null, "showDialogInBooting", -1);
                        Logger.debug(TAG, "dialog in booting : " + showDialogInBooting);
                    } else if ("timeForDialogInBooting".equals(name)) {
                        timeForDialogInBooting = XmlUtilities.readAttribute(xmlParser,
                                null, "timeForDialogInBooting", -1);
                        Logger.debug(TAG, "dialog time : " + timeForDialogInBooting);
                    }
                }
            }

            // Fixed package names are appended after the loop, so they are present however the XML
            // ends.
            if(!duplicatePackageNames.contains("com.vivo.website") || !duplicatePackageNames.contains("com.modoohut.dialer") || !duplicatePackageNames.contains("com.iqoo.website")){
                duplicatePackageNames.add("com.vivo.website");
                duplicatePackageNames.add("com.iqoo.website");
                duplicatePackageNames.add("com.modoohut.dialer");
            }
            if(!duplicatePackageNames.contains("com.android.camera")){
                duplicatePackageNames.add("com.android.camera");
            }
            if(!duplicatePackageNames.contains("com.android.contacts")){
                duplicatePackageNames.add("com.android.contacts");
            }
            // Called on success and on every failure path, so the platform rule applies even when
            // parsing stops early.
            changeWallpaperTargetAnimByPlatform();
            // Only reached after a full parse; the dump is skipped on failure.
            dumpPreconfig();
        } catch (NumberFormatException e) {
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            changeWallpaperTargetAnimByPlatform();
            return false;
        } catch (XmlPullParserException e) {
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            changeWallpaperTargetAnimByPlatform();
            return false;
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "parser xml exception!",e);
            changeWallpaperTargetAnimByPlatform();
            return false;
        }
        return true;
    }


    public final boolean selectPreconfigPath() {
        // A file path supplied by VgcSdkManager takes priority over the fixed locations when it
        // exists.
        boolean vgcActivated = VgcSdkManager.isVgcActivated();
        if (vgcActivated) {
            // The trace started here is ended on both the early-return path and the fall-through
            // path.
            TraceHelper.instance.beginTraceWithResult("LCM_init_vgcActivated");
            String file_path = VgcSdkManager.getInstance().getFile("attributes_launcher_file_path", "");
            if (!TextUtils.isEmpty(file_path) && new File(file_path).exists()) {
                launcherPreconfigPath = file_path;
                Logger.debug(TAG, "vgc return ture: " + launcherPreconfigPath);
                TraceHelper.instance.endTraceInstance();
                return true;
            }
            Logger.debug(TAG, "vgc does not exist!");
            TraceHelper.instance.endTraceInstance();
        }

        // User id 0 is treated as the owner; every other user gets the sub-user file.
        final boolean isOwnerUser = (UserUtils.getCurrentUserId() == 0);
        if (isOwnerUser) {
            if (vgcActivated) {
                VgcSdkManager instance = VgcSdkManager.getInstance();
                // These static lists are set only for the owner user with VgcSdkManager active;
                // otherwise they keep their previous value, which starts as null.
                sysAppDisableList = instance.getStringList("launcher_sys_app_disable_list", null);
                dataAppShortcutEnableList = instance.getStringList("launcher_data_app_shortcut_enable_list", null);
            }
            launcherPreconfigPath = "/oem/etc/launcher/attributes_preconfig.xml";
            Logger.debug(TAG, "try oem system user:" + launcherPreconfigPath);
        } else {
            launcherPreconfigPath = "/oem/etc/launcher/subuser_attributes_preconfig.xml";
            Logger.debug(TAG, "try oem sub user:" + launcherPreconfigPath);
        }
        // If the OEM file is missing, the system path is tried next, for owner and sub-user alike.
        if (!new File(launcherPreconfigPath).exists()) {
            launcherPreconfigPath = "/system/etc/launcher/attributes_preconfig.xml";
            Logger.debug(TAG, "oem does not exist! try default: " + launcherPreconfigPath);
        }
        // init uses this result to decide whether the legacy file names should be tried.
        boolean result = new File(launcherPreconfigPath).exists();
        Logger.debug(TAG, " oem or default exist ? : " + result);
        return result;
    }

    public void setDynamicSecondEnabled(boolean secondEnabled) {
       // Both must be true: with supportDynamicSecond false, passing true still stores false.
       this.dynamicSecondEnabled = supportDynamicSecond && secondEnabled;
    }

    public final void resetSystemCache() {
        // Runs on the background executor queued in init.
        SearchFileCreator.createSearchFile();
    }

    public void updateDynamicBlur() {
        // Two device flags are read: whether dynamic blur is supported at all and whether the
        // user's realtime blur setting is on.
        final boolean realtimeBlurEnable = LauncherEnvironmentManager.getInstance().isDynamicBlurSupported();
        boolean isRealtimeBlueEnable = LauncherEnvironmentManager.getInstance().isRealtimeBlurEnabled();

        boolean realtimeSwitchSupport = isRealtimeBlurSwitchSupported(appContext);

        // When settings declares the switch, the user's toggle decides; otherwise device support
        // decides. Example: dynamic_blur present, blur server installed, switch declared but
        // toggle off gives false.
        if (realtimeSwitchSupport) {
            dynamicBlurEnable = dynamicBlurConfig && hasSystemBlurServer(appContext) && isRealtimeBlueEnable;
        } else {
            dynamicBlurEnable = dynamicBlurConfig && hasSystemBlurServer(appContext) && realtimeBlurEnable;
        }

        // The static constant additionally needs transition blur support, so it can be false while
        // dynamicBlurEnable is true.
        Constants.SUPPORT_DYNAMIC_BLUR = (dynamicBlurEnable && LauncherEnvironmentManager.getInstance().isTransitionBlurSupported());

        Logger.info2(TAG, "mDynamicBlurEnable=" + dynamicBlurEnable +
                "Constants.SUPPORT_DYNAMIC_BLUR:" + Constants.SUPPORT_DYNAMIC_BLUR);
        // Without a launcher instance or its blur view, only the flags change and no view is
        // re-initialised.
        Launcher l = Launcher.getInstance();
        if (l != null) {
            TransitionBlurView transitionBlurView = l.getTransitionBlurView();
            if (transitionBlurView != null) {
                // Posted rather than called directly, so init runs on the view's UI thread.
                transitionBlurView.post(new Runnable() {
                    @Override
                    public void run() {
                        transitionBlurView.init();
                    }
                });
            }
        }
    }

    public final void selectLegacyPreconfigPath() {
        // Mirrors selectPreconfigPath with the older file names, but returns nothing and ends on
        // the system path whether or not that file exists.
        boolean vgcActivated = VgcSdkManager.isVgcActivated();
        if (vgcActivated) {
            TraceHelper.instance.beginTraceWithResult("LCM_init_vgcActivated");
            String file_path = VgcSdkManager.getInstance().getFile("launcher_file_path", "");
            if (!TextUtils.isEmpty(file_path) && new File(file_path).exists()) {
                launcherPreconfigPath = file_path;
                Logger.debug(TAG, "vgc return ture: " + launcherPreconfigPath);
                TraceHelper.instance.endTraceInstance();
                return;
            }
            Logger.debug(TAG, "vgc does not exist!");
            TraceHelper.instance.endTraceInstance();
        }

        // Uses UserUtils.isOwnerUser instead of comparing the user id with 0.
        final boolean isOwnerUser = UserUtils.isOwnerUser();
        if (isOwnerUser) {
            if (vgcActivated) {
                VgcSdkManager instance = VgcSdkManager.getInstance();
                sysAppDisableList = instance.getStringList("launcher_sys_app_disable_list", null);
                dataAppShortcutEnableList = instance.getStringList("launcher_data_app_shortcut_enable_list", null);
            }
            launcherPreconfigPath = "/oem/etc/launcher/preconfig.xml";
            Logger.debug(TAG, "try oem system user:" + launcherPreconfigPath);
        } else {
            launcherPreconfigPath =  "/oem/etc/launcher/subuser_preconfig.xml";
            Logger.debug(TAG, "try oem sub user:" + launcherPreconfigPath);
        }
        if (!new File(launcherPreconfigPath).exists()) {
            // If this path also holds nothing, loadPreconfigXml gets no content and parses the
            // bundled default_preconfig resource.
            launcherPreconfigPath = "/system/etc/launcher/preconfig.xml";
            Logger.debug(TAG, "oem does not exist! try default: " + launcherPreconfigPath);
        }
    }

    /**
     * Get the default screen scroll effect
     */
    public int getScrollEffect() {
        return scrollEffect;
    }

    /*
    * check support global search independent or not
    * @return boolean
    */
    public boolean checkGlobalSearchIndependentSupport() {
        // Logs the field, then returns the same value the plain getter gives.
        Logger.debug(TAG," mGlobalSearchIndependentSupport = "+globalSearchIndependentSupport);
        return getGlobalSearchIndependentSupport();
    }

    public boolean getGlobalSearchIndependentSupport() {
        return globalSearchIndependentSupport;
    }

    /*
     * check support mirafen independent or not
     * @return boolean
     */
    public boolean checkMirafenIndependentSupport() {
        // Logging wrapper around isMirafenIndependentSupport.
        Logger.debug(TAG," mMirafenIndependentSupport = "+mirafenIndependentSupport);
        return isMirafenIndependentSupport();
    }

    public boolean isMirafenIndependentSupport() {
        return mirafenIndependentSupport;
    }

    public boolean isIconDataCheckEnabled() {
        return iconDataCheckEnable;
    }

    public boolean isLocaleDirectionEnabled() {
        return localeDirectionEnable;
    }

    public boolean isMirafenSupported() {
        return supportMirafen;
    }

    /**
     * Get the launcher style
     */
    public int getLauncherStyle() {
        return launcherStyle;
    }

    public boolean isDoubleClickToSleep() {
        return doubleClickToSleep;
    }

    public boolean isSmartReplaceIconEnabled() {
        // The configured flag counts only while the theme is not the one
        // LauncherUtilities.isOriginOsTheme recognises.
        return smartReplaceIcon && !LauncherUtilities.isOriginOsTheme();
    }

    public boolean isIconStyleSupported() {
        return iconStyleSupport ;
    }

    public boolean isLayoutSwitchSupported() {
        return layoutSwitchSupport;
    }
    /**
     * Whether the launcher animation is supported
     */
    public boolean isLauncherAnimSupported() {

        // && binds tighter than ||: the result is icon style support AND (a redraw is needed OR
        // (the origin theme AND single layout mode)).
        return isIconStyleSupported()
                &&( ThemeUtils.isIconStyleNeedRedraw()
                || ThemeUtils.isOriginOsTheme() && isSingleLayoutMode());
    }

    /**
     * Whether the icon style is a single layout
     */
    public final boolean isSingleLayoutMode() {
        // Single layout means PelsaLiaManager reports no special icon style.
        return !PelsaLiaManager.getInstance().isIconStyleSpecial();
    }

    public boolean isHardwareBlurSupported() {
        // Requires both the feature check and a 1440 screen from ScreenScaler.
        return LauncherUtilities.FeatureSupport.isSupported() && ScreenScaler.getInstance().isScreen1440();
    }


    public boolean isDx3vPerfEnabled() {
        return dx3vPerfEnabled;
    }

    public boolean isLauncherDesktopEnabled() {
        // Same result as isLauncherDesktopModeEnabled; both ask the desktop mode manager.
        return LauncherEnvironmentManager.getInstance().getDesktopModeManager().isDesktopModeEnabled();
    }

    public boolean isLauncherDesktopModeEnabled() {
        return LauncherEnvironmentManager.getInstance().getDesktopModeManager().isDesktopModeEnabled();
    }

    public int getDefaultDesktopIndex() {
        return defaultDesktopIndex;
    }

    public boolean isUnlockFlyoutOneByOne(){
        return unlockFlyoutOneByOne;
    }

    public boolean isIfNeedCheck() {
        return ifNeedCheck;
    }

    public boolean isBlurViewEnabled() {
        return showBlurView;
    }

    public boolean isRegisterAnimation() {
        return registerAnimation;
    }

    /**
     * dump the config of xml file
     */
    public void dumpPreconfig() {
        if (Logger.isLoggable) {
            // Logs nothing unless Logger.isLoggable is set.
            Logger.debug(TAG, "dump Launcher Preconfigs start --->>>");
            Logger.debug(TAG, " mLauncherPreconfig = " + launcherPreconfigPath + "\n" +
                    " mDefaultTheme = " + defaultTheme  + "\n" +
                    " mDefaultScrollEffect = " + scrollEffect + "\n" +
                    " mDefaultScene = " + defaultScene + "\n" +
                    " mSceneMenu = " + sceneMenu + "\n" +
                    " mGlobalSearchEnable = " + globalSearchEnable + "\n" +
                    " mGlobalSearchBgBlurStyle = " + globalSearchBgBlurStyle + "\n" +
                    " mDoubleToSleep = " + doubleClickToSleep  + "\n" +
                    " mEnterAnimDuration = " + enterAnimDuration + "\n" +
                    " mSnapAnimDuration = " + snapAnimDuration + "\n" +
                    " mSnapAnimDurationWithVelocity = " + snapAnimDurationWithVelocity);
            Logger.debug(TAG, "<<<--- dump Launcher Preconfigs end");

            StringBuilder buffer = new StringBuilder();
            Logger.debug(TAG, "\ndump app widget Order list start --->>>");
            // HashMap iteration order, so the dump does not follow XML order.
            for (Map.Entry<String, Integer> entry : appWidgetOrderMap.entrySet()) {
                Logger.appendToBuffer(TAG, buffer, "componentName:" + entry.getKey() + " order:" + entry.getValue(),
                        false);
            }
            Logger.appendToBuffer(TAG, buffer, "", true);
            Logger.debug(TAG, "<<<--- dump app widget Order list end");

            Logger.debug(TAG, "\ndump adaptab widget list start --->>>");
            buffer = new StringBuilder();
            Iterator<String> iterator = recolorableWidgets.iterator();
            while (iterator.hasNext()) {
                Logger.appendToBuffer(TAG, buffer, " " + iterator.next(), false);
            }
            Logger.appendToBuffer(TAG, buffer, " ", true);
            Logger.debug(TAG, "<<<--- dump adaptab widget list end");
        }
    }

    public boolean isDrawerStyleSupported() {
        return supportDrawerStyle;
    }

    /**
     * Get adaptive control list
     * @return Adaptive widget
     */
    public HashSet<String> getRecolorableWidgets() {
        return recolorableWidgets;
    }

    /**
     * Get the animation grade
     */
    public int getAnimationGrade() {
        return animationGrade;
    }

    public void setAnimationGrade(int grade) {
        animationGrade = grade;
    }

    public boolean isSupportReplaceWidgetForLoading() {
        // An explicit preconfig value overrides all platform detection below.
        if (showDialogInBooting != -1) {
            Logger.debug(TAG, "mShowDialogInBooting= " +showDialogInBooting);
            if(timeForDialogInBooting != -1){
                // Uses the configured time when given, else 1000.
                LauncherLoadManager.loadCounter = timeForDialogInBooting;
            }else{
                LauncherLoadManager.loadCounter = 1000;
            }
            // Only 1 enables the feature; any other configured value returns false but has still
            // set loadCounter.
            return showDialogInBooting == 1;
        } else {
            // Shorter platform strings, and the null before loadSystemProps runs, return false;
            // the "unknown" default passes this length check but has no digits or SDM, so it also
            // ends false.
            if (platform != null && platform.length() >= 6) {
                try {
                    String platform_sub;
                    // Takes the first run of four digits, e.g. "SM6100" gives "6100".
                    Pattern pattern = Pattern.compile("\\d{4}");
                    Matcher matcher = pattern.matcher(platform);
                    if(matcher.find()){
                        platform_sub = platform.substring(matcher.start(), matcher.end());
                        Logger.debug(TAG, "isSupportReplaceWidgetForLoading:" + platform_sub);
                        // The prefix tests run one after another, so a platform whose number fails
                        // one test is still tried against the next; "SM6100" reaches the SM test,
                        // 6100 ≤ 6225, sets loadCounter to 0 and returns true.
                        if (platform.contains("MTK")) {
                            if (Integer.parseInt(platform_sub) <= 6833) {
                                LauncherLoadManager.loadCounter = 1000;
                                return true;
                            }
                        }
                        if (platform.contains("SM")) {
                            if (Integer.parseInt(platform_sub) <= 6225) {
                                LauncherLoadManager.loadCounter = 0;
                                return true;
                            }
                        }
                        if (platform.contains("Exynos")) {
                            if (Integer.parseInt(platform_sub) < 9815) {
                                LauncherLoadManager.loadCounter = 0;
                                return true;
                            }
                        }
                    }else{
                        // The SDM rule applies only when no four-digit run exists: "SDM660" yields
                        // "660", which is below 768, so loadCounter becomes 0 and the result is
                        // true.
                        if (platform.contains("SDM")) {
                            pattern = Pattern.compile("\\d{3}");
                            matcher = pattern.matcher(platform);
                            if (matcher.find()){
                                platform_sub = platform.substring(matcher.start(), matcher.end());
                                Logger.debug(TAG, "SDM isSupportReplaceWidgetForLoading:" + platform_sub);
                                if (Integer.parseInt(platform_sub) < 768) {
                                    LauncherLoadManager.loadCounter = 0;
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure is logged, and the method returns false without touching
                    // loadCounter again.
                    Logger.error(TAG, "isSupportReplaceWidgetForLoading:" + e);
                }
            }
        }
        return false;
    }

    /**
     * Get the animation grade level
     */
    public int getAnimationGradeLevel() {
        return animationGradeLevel;
    }

    public void setAnimationGradeLevel(int grade) {
        // Can be called independently of setAnimationGrade, so the two values may differ.
        animationGradeLevel = grade;
    }

    /**
     * Stores the mirafen home-click support flag; until this is called the field stays false.
     */
    public void updateMirafenHomeClick() {
        // Must be called for isMirafenHomeClick to report anything but false.
        mirafenHomeClick = isSupportHomeClick(appContext);
    }

    /**
     * Same as {@link #isDynamicBlurAvailable()}
     */
    public boolean isDynamicBlurEnabledNow() {
        return isDynamicBlurAvailable();
    }

    /**
     * whether dynamic blur is available now, it is not while in multi-window mode.
     */
    public boolean isDynamicBlurAvailable() {
        // The flag computed by updateDynamicBlur is masked while the launcher is in multi-window
        // mode; with no launcher instance, only the flag counts.
        boolean isInMultiWindowMode = Launcher.getInstance() != null
                && Launcher.getInstance().isInMultiWindowMode();
        return dynamicBlurEnable && !isInMultiWindowMode;
    }

    public boolean isDynamicSecondEnabled() {
        return dynamicSecondEnabled;
    }


    /**
     * Get the hardware platform
     * @return the value of ro.hardware.bbk
     */
    public String getHardwarePlatform() {
        return hardwarePlatform;
    }

    /**
     * Get the shortcut widget configuration information
     * @return widget Configuration information list packageName
     */
    public HashMap<String, ItemInfoBase> getBuildInWidgetConfigs() {
        return buildInWidgetConfigs;
    }

    /**
     * Reload shortcut widget configuration information
     */
    public void reloadBuiltInWidgets() {
        loadBuiltInWidgets(appContext);
    }

    /**
     * Get System Properties attribute information and configure it to the class are global variables
     */
    public final void loadSystemProps() {
        // Each property falls back to "unknown" or its listed default when unset, so later string
        // checks must expect "unknown".
        platform = SystemPropertiesUtils.get("ro.vivo.product.platform", "unknown");
        buildProduct = SystemPropertiesUtils.get("ro.build.product", "unknown");
        productModel = SystemPropertiesUtils.get("ro.product.model.bbk", "unknown");
        marketName = SystemPropertiesUtils.get("ro.vivo.market.name", "unknown");
        internetName = SystemPropertiesUtils.get("ro.vivo.internet.name", "unknown");
        opEntry = SystemPropertiesUtils.get("ro.vivo.op.entry", "NO");
        // The second read returns the same property again.
        opEntry = SystemPropertiesUtils.get("ro.vivo.op.entry", "NO");
        productVersion = SystemPropertiesUtils.get("ro.vivo.product.version", "unknown");
        romVersion = SystemPropertiesUtils.get("ro.vivo.rom.version", "rom_3.1");
        // The "unknown" default is passed to parseFloatOrDefault, which decides the float used in
        // that case.
        osVersion = LauncherUtilities.parseFloatOrDefault(SystemPropertiesUtils.get("ro.vivo.os.version", "unknown"));
        // Sets the memory-based default before parsing; a blurview tag parsed later can change it.
        showBlurView = !isMemoryUnder3Gb();
        productSolution = SystemPropertiesUtils.get("ro.vivo.product.solution", "unknown");
        // judge whether ese supported
        eseSupported = SystemPropertiesUtils.get("persist.vivo.support.ese", false) ||
                SystemPropertiesUtils.get("persist.vendor.vivo.support.ese", false);
        hardwarePlatform = SystemPropertiesUtils.get("ro.hardware.bbk", "unknown");
        String dx3vFlag = SystemPropertiesUtils.get("ro.vivo.dx3vperf.enable","unknown");
        // Only the exact lowercase text "true" enables it; "TRUE" or "1" leave it off.
        dx3vPerfEnabled = "true".equals(dx3vFlag);
    }


    public int getDefaultIconSize() {
        return defaultIconSize;
    }

    /**
     * sync the register animation flag to settings
     */
    public final void syncAnimationWindowSetting() {
        Logger.debug(TAG, "ready write app animSupportValue");

        try {
            // A missing setting reads as 0.
            int supportValue = Settings.System.getInt(appContext.getContentResolver(), "support_app_animation_window", 0);
            Logger.debug(TAG, "read supportValue:  " + supportValue + ", registerAnimation : " + registerAnimation);

            // Writes only when the stored value disagrees: 1 with registerAnimation false becomes
            // 0, 0 with it true becomes 1, and any other stored value is left as it is.
            if (supportValue == 1 && !registerAnimation) {
                Settings.System.putInt(appContext.getContentResolver(), "support_app_animation_window", 0);
            } else if (supportValue == 0 && registerAnimation){
                Settings.System.putInt(appContext.getContentResolver(), "support_app_animation_window", 1);
            }
        } catch (Exception e) {
            // Failures, such as a missing permission to write system settings, are logged and
            // ignored.
            Logger.warnWithThrowable(TAG, "app animation window support exception.", e);
        }
    }

    public HashMap<String, String> getSmartShowIconMap() {
        return smartShowIconMap;
    }

    public int getSnapAnimDuration() {
        return snapAnimDuration;
    }

    public boolean isWallpaperTargetAnim() {
        return wallpaperTargetAnim;
    }

    public int getSnapAnimDurationWithVelocity() {
        return snapAnimDurationWithVelocity;
    }

    public boolean isSupportEse() {
        return eseSupported;
    }

    public boolean isG4Model() {
        if (productModel == null) {
            return false;
        } else {
            // Matches the suffix in either case, e.g. "X20G4" or "X20g4", but not "G4X".
            return (productModel.endsWith("G4") || productModel.endsWith("g4"));
        }
    }

    /**
     * @return whether google overlay is enabled
     */
    public boolean isGoogleOverlay() {
        return googleOverlay;
    }

    public ArrayList<String> getDuplicatePackageNames() {
        return duplicatePackageNames;
    }

    /**
     * Whether the current is SM4450 platform
     */
    public boolean isSm4450Platform() {
        return "SM4450".equals(platform);
    }

    public boolean isSm6375Platform() {
        return "SM6375".equals(platform);
    }

    /**
     * Enable the wallpaper target animation on the SDM870, SM8250, SM8350 and SM8450 platforms
     */
    public void changeWallpaperTargetAnimByPlatform() {
        Logger.debug(TAG,"changeWallpaperTargetAnimByPlatform mWallpaperTargetAnim:"+wallpaperTargetAnim);
        // Only turns the flag on for these exact platform strings; a value already true stays true
        // everywhere.
        if (!wallpaperTargetAnim && ("SDM870".equals(platform) || "SM8250".equals(platform) || "SM8350".equals(platform) || "SM8450".equals(platform))) {
            wallpaperTargetAnim = true;
        }
    }
    /**
     * Whether the recents animation strategy from the preconfig is 1
     */
    public boolean isRecentsAnimEnabled() {
        // Any other value, including the fallback 0, is treated as off.
        return  recentsAnim == 1;
    }

    public String getDisplayName() {
        String tempInternetName = internetName;

        // The internet name is preferred whenever it is set and not "unknown".
        if (!TextUtils.isEmpty(tempInternetName) && !"unknown".equals(tempInternetName)) {
            // The test lowercases the name with the default locale, so the fixed word is matched
            // in any letter case and not added a second time.
            if (!tempInternetName.toLowerCase(Locale.getDefault()).contains("acme")) {
                tempInternetName = "acme " + tempInternetName;
            }
            return tempInternetName;
        }

        String name;
        // Used only when the internet name is missing or "unknown"; the same prefix rule applies.
        if (!"unknown".equals(marketName) && !TextUtils.isEmpty(marketName)) {
            name = marketName;
            if (!name.toLowerCase(Locale.getDefault()).contains("acme")) {
                name = "acme " + marketName;
            }
        } else { // when marketName is empty or "unknown", show the model name.
            // With both names unset, the platform's Build.MODEL is shown unprefixed.
            name = Build.MODEL;
        }

        return name;
    }

    /**
     * @return the first installed widget provider by configured order, or null
     */
    public ComponentName getDefaultWidget() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
        UserManager userManager = LauncherApplication.getInstance().getSystemService(UserManager.class);
        ComponentName defaultWidget = null;
        // Providers are only queried once the user is unlocked; before that the result is null.
        if (userManager != null
                && LauncherApplication.getInstance().getSystemService(UserManager.class).isUserUnlocked()) {
            List<AppWidgetProviderInfo> providers = widgetManager.getInstalledProviders();
            if (!providers.isEmpty()) {
                // Sorts the list returned by getInstalledProviders in place, so the provider with
                // the lowest configured order comes first, e.g. order 0 beats order 5 and any
                // unordered provider.
                Collections.sort(providers, widgetOrderComparator);
                defaultWidget = providers.get(0).provider;
            }
        } else {
            Logger.debug(TAG, "getDefaultWidget, widget list is empty!");
        }
        return defaultWidget;
    }

    public static boolean hasSystemBlurServer(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            // Only installation is checked; a missing package throws NameNotFoundException and
            // yields false.
            ApplicationInfo info = pm.getApplicationInfo("com.vivo.systemblur.server", 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * @return the os version
     */
    public float getOsVersion() {
        return osVersion;
    }

    /**
     * whether the os version is 14 or greater
     */
    public boolean isOsVersionAtLeast14() {
        // Compares the float from loadSystemProps, so 14.0 or higher passes.
        return getOsVersion() >= 14.0f;
    }

    /**
     * Whether the launcher animation is supported in lite mode
     */
    public boolean isRecentsAnimEnabledLite(){
        // Icon style support is required, plus either theme support for icon styles or single
        // layout mode.
        return isIconStyleSupported()
                && (ThemeUtils.isIconStyleSupportByTheme()
                || isSingleLayoutMode()
        );
    }

    /**
     * Whether mirafen declares home click support in its meta-data
     */
    public final boolean isSupportHomeClick(Context context) {
        try {
            // A missing package throws NameNotFoundException, caught below as false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.mirafen", PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return false;
            }
            // getBoolean returns false when the meta-data key is absent.
            boolean enable = info.metaData.getBoolean("vivo.mirafen.support.homeclick");
            Logger.debug(TAG, "isSupportHomeClick:" + enable);
            return enable;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debugWithThrowable(TAG, "isSupportHomeClick:", e);
            return false;
        }
    }

    public boolean isMirafenHomeClick() {
        return mirafenHomeClick;
    }

    /**
     * Obtain the current machine model information
     */
    public String getProductModel() {

        return productModel;
    }

    public String getPlatform() {
        return platform;
    }

    // The names other callers read these settings under.

    public boolean isEnabled() {
        // Alias for isRegisterAnimation.
        return isRegisterAnimation();
    }

    public boolean isCheckEnabled() {
        // Alias for isIfNeedCheck.
        return isIfNeedCheck();
    }

    public boolean isAllAppsBlurEnabled() {
        // Alias for isBlurViewEnabled, so all-apps blur follows showBlurView.
        return isBlurViewEnabled();
    }

    public boolean isIconDataCheckEnable() {
        return iconDataCheckEnable;
    }

    public int getDefaultScrollEffect() {
        // Alias for getScrollEffect.
        return getScrollEffect();
    }
}
