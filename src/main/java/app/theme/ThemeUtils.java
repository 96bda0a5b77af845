/*
 * Resolves where the launcher's theme resources live on disk and loads theme settings into static
 * fields that the rest of the launcher reads. getRootThemeDir finds a root directory and caches it
 * in sThemeRootPath. It tries a reflective theme-path call first, then a chain of fixed system,
 * oem and per-user directories, each tested for a launcher/icon_mask.png. getStyleNamePath caches
 * a style subfolder, and the path helpers append the current icon style number to both. initTheme
 * runs once until setHasInitialized(false): it reads iconsize.xml into scale and radius fields,
 * parses config.xml and colour files into default ids and colour lists, and scans a theme zip for
 * a title-colour key. The theme id and title are parsed lazily from theme.xml or description.xml,
 * resetThemeCache clears the root, id and origin flag so later calls resolve them again, and many
 * other methods read icon style, size and shape from PelsaLiaManager and map them onto style
 * groups or paths.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.vgc.VgcSdkManager;

import app.color.CommonElementsColorModel;
import app.grid.FailureReporter;
import app.launcher.config.NavBarManager;
import app.launcher.settings.ScreenScaler;
import app.launcher.style.PelsaLiaManager;
import app.style.WallpaperStyleItem;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import sysutil.SystemPropertiesUtils;
import calendar.icon.DynamicIconBase;
import compat.reflection.UserUtils;
import icon.IconUtilities;
import launcher.ffpm.FFPMCollectManager;
import log2.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, and the fields act as process-wide caches: the loading methods fill them
 * and the getters read them, so callers see whatever the last load left behind.
 */
public class ThemeUtils {

    /**
     * Integer.MIN_VALUE marks the id as not yet loaded. getThemeId reparses the config file while
     * the id holds this value, and loadCurrentThemeId puts it back when the parsed text is not a
     * number.
     */
    public static long sThemeId = Integer.MIN_VALUE;
    /**
     * Edition text from the last theme-config parse; it is "1" when the file has no edition tag or
     * could not be read.
     */
    public static String sThemeEdition = "";

    /**
     * Set from an open tag only when the environment enables the PelsaLia open feature; otherwise
     * it stays false.
     */
    public static boolean sThemeOpen = false;
    /**
     * Filled as a side effect of loadCurrentThemeId; getCurrentThemeTitle triggers that parse
     * while the title is empty.
     */
    public static String sThemeTitle = "";
    /**
     * Parsed from the innertype tag and -1 until then. isSupportTheme accepts ids in its range
     * only for 0 or 1, and isCompatibleThemeId only for 0.
     */
    public static int sInnerType = -1;
    /**
     * Cleared by setThemeEnabled; isThemeUsed needs this flag to be true as well as a theme that
     * is not an origin theme.
     */
    public static boolean sThemeEnabled = true;
    /**
     * Cached theme root directory. While it is empty, getRootThemeDir runs its full resolution
     * again; getVgcThemePath and getOsThemePath also write this field directly.
     */
    public static String sThemeRootPath = "";
    /**
     * Holds the reflected getThemePath method so the lookup by name is not repeated on every
     * resolution.
     */
    public static Method sVivoGetThemePathMethod = null;
    public static String sStyleXxxhdpiDir = "style_xxxhdpi/";
    public static String sStyleDir = "style/";
    /**
     * True when the style_xxxhdpi folder was absent at the moment sStyleName was chosen.
     */
    public static boolean sUseFallbackStyle = false;
    /**
     * Null until getStyleNamePath first runs. Nothing here resets it afterwards, so the chosen
     * style folder stays fixed for the process, even across resetThemeCache.
     */
    public static String sStyleName = null;
    /**
     * Computed during class initialisation, so every static that getRootThemeDir and
     * getStyleNamePath reach must be declared above this line. Fields declared below still hold
     * their default values at that moment.
     */
    public static String sRootXmlPath = getRootThemeDir() + getStyleNamePath();
    /**
     * 1 when iconsize.xml sets iconsneedredraw to 1. loadIconSizeConfig resets it to 0 when the
     * key is absent, and the value selects which icon scale is applied.
     */
    public static int sIconStyleNeedRedraw = 0;
    /**
     * These fields keep the text "NULL" until iconsize.xml supplies the matching key. A later load
     * without that key leaves the earlier value in place.
     */
    public static String sIconStylePreviewNeedRedraw = "NULL";
    public static String sVariableIconRadiusThemeNum = "NULL";
    public static String sDefaultVariableIconRadius = "NULL";
    public static String sMaxVariableIconRadius = "NULL";
    public static String sMinVariableIconRadius = "NULL";
    /**
     * -1 unless iconsize.xml has a bxqversion key; a later load without the key keeps the old
     * value.
     */
    public static int sVariableBxqVersion = -1;
    public static int sMonsterUiVersion = -1;

    /**
     * True only when the theme package holds the black-title key. It is read through
     * isTitleColorBlack and, inverted, through isDarkWallpaper.
     */
    public static boolean sThemeTitleColor;
    /**
     * Raw colour strings from iconsize.xml. The getThreeThemeFolder colour methods parse them and
     * fall back to resource colours when parsing fails.
     */
    public static String sThreeThemeFolderColor = "";
    public static String sThreeThemeFolderTitleColor = "";
    public static String sThreeThemeFolderSmallColor = "";
    public static int sIconStyleSupportByTheme = 0; // 0 : not support, 1 : support

    /**
     * -1 means not loaded, and isOriginOsTheme runs initTheme while the flag holds -1.
     * loadIconSizeConfig sets the parsed number, or 0 when the key is missing.
     */
    public static int sOriginOsTheme = -1;
    /**
     * The googlescale percentage divided by 100. It is multiplied into the icon scale only when
     * icons need redraw, and stays 1.0 while no valid key has been read.
     */
    public static float sGoogleScale = 1.0f;
    public static boolean sRestoredWhenFirstCheckCustomIconFile = false;
    public static int iconStyleDefault = 0;// Default icon style
    public static int iconStyleVariantA = 1;// Icon style A
    public static int iconStyleVariantB = 2;// Icon style B
    public static int iconStyleVariantC = 3;// Icon style C


    // 共性元素信息
    public static List<CommonElementsColorModel> colorModelList = new LinkedList<CommonElementsColorModel>();

    //纯色列表
    public static List<WallpaperStyleItem> simpleColorList = new ArrayList<WallpaperStyleItem>();

    /**
     * Corner level taken from the default config. applyThemeConfig accepts only 0 to 3, so any
     * other value leaves the current level, initially 1.
     */
    public static int defaultCornerLevel = 1;

    /**
     * These defaults come from the defaultConfig items through applyThemeConfig. The two colour id
     * strings can become null when no config stream was found.
     */
    public static String defaultSystemColorId = "";
    public static int defaultIconSize = 0;
    public static int defaultIconStyle = 1;
    public static int defaultIconRadius = 1;
    /**
     * Guards initTheme against repeated loads; setHasInitialized(false) lets the next initTheme
     * call load everything again.
     */
    public static boolean hasInit = false;
    public static String defaultIconColorId = "";
    /**
     * Parser states shared by parseDefaultConfig and parseSimpleColorConfig: the most recent
     * section tag decides how the item tags that follow are read.
     */
    public static int parseStateDefault = 0;
    public static int parseStateSystem = 1;
    public static int parseStateIcon = 2;

    /**
     * 受支持的ThemeId
     */
    public static final ArrayList<Long> knownThemeIds = new ArrayList<Long>();

    static {
        // Ids here use the form that loadCurrentThemeId builds, the id text followed by the
        // edition text, so id 2 with edition 1 is stored as 21.
        knownThemeIds.add(21L);
        knownThemeIds.add(201L);
        knownThemeIds.add(211L);
        knownThemeIds.add(221L);
        knownThemeIds.add(231L);
        knownThemeIds.add(241L);
        knownThemeIds.add(31L);
        knownThemeIds.add(61L);
        knownThemeIds.add(71L);
    }

    /**
     * Returns the live list. applyThemeConfig clears it and then replaces the field, so a
     * reference kept from before a reload is emptied, and the field is null when no colour config
     * was read.
     */
    public static List<WallpaperStyleItem> getSimpleColorList() {
        return simpleColorList;
    }

    /**
     * Searches directory file for a child named after str with underscores removed plus .png, so
     * color_01 becomes color01.png. On the first name match it decodes that name under
     * /data/bbkcore/theme/content/color/, falls back to the matched child only if that decode
     * fails, and then stops. Returns null when file is null or cannot be listed, no child matches,
     * or both decodes fail.
     */
    public static Drawable loadColorDrawable(File file, String str) {
        Drawable result = null;
        String colorName = str.replace("_", "") + ".png";
        if (file != null) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File childFile : listFiles) {
                    String absolutePath = childFile.getAbsolutePath();
                    if (colorName.equals(childFile.getName())) {
                        Bitmap decodeFile = BitmapFactory.decodeFile("/data/bbkcore/theme/content/color/" + colorName);
                        if (decodeFile == null) {
                            decodeFile = BitmapFactory.decodeFile(absolutePath);
                        }

                        if (decodeFile != null) {
                            result = new BitmapDrawable(LauncherApplication.getInstance().getResources(), decodeFile);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Chooses the style folder once and caches it. If <root>style_xxxhdpi/ exists, 1440 screens
     * get style_xxxhdpi/ and other screens get style/; if it is missing, style/ is used and the
     * fallback flag is set. Later calls return the cached name without touching the disk.
     */
    public static String getStyleNamePath() {
        TraceHelper.instance.beginTraceWithResult("getStyleNamePath_" + sStyleName);
        if (sStyleName == null) {
            String themeRootPath = getRootThemeDir();
            File bigScaleStylePath = new File(themeRootPath + sStyleXxxhdpiDir);
            if (bigScaleStylePath.exists()) {
                if (ScreenScaler.getInstance().isScreen1440()) {
                    sStyleName = sStyleXxxhdpiDir;
                } else {
                    sStyleName = sStyleDir;
                }
                sUseFallbackStyle = false;
            } else {
                sStyleName = sStyleDir;
                sUseFallbackStyle = true;
            }
        }
        TraceHelper.instance.endTraceInstance();
        return sStyleName;
    }

    public static List<CommonElementsColorModel> getColorModelList() {
        return ThemeUtils.colorModelList;
    }

    /**
     * Get the icon anim path for current theme.
     *
     * @return path
     */
    public static String getIconsAnimPath() {
        // getDefaultThemePath already includes the style folder when that folder has an icon mask,
        // so the first candidate is <that path>icons/anim/.
        String themePath = getDefaultThemePath();
        int style = PelsaLiaManager.getInstance().getIconStyle();
        String path = themePath + "icons/anim/";
        // When that folder is missing, the path is rebuilt from root, style folder and icon style
        // number, and it is returned whether or not it exists. For example, root
        // /data/bbkcore/theme/, style/ and style 2 give /data/bbkcore/theme/style/2/icons/anim/.
        if (!new File(path).exists()) {
            themePath = getRootThemeDir() + getStyleNamePath();
            path = themePath + style + "/icons/anim/";
        }
        return path;
    }

    /**
     * For the two flat roots the config file sits directly under the root; every other root keeps
     * it inside the folder of the current icon style. theme.xml is preferred and description.xml
     * is returned when it is missing. Neither is checked for existence, so callers must test
     * exists().
     */
    public static File getThemeConfigFile() {
        File configFile;
        String path;
        if ("/data/bbkcore/theme/".equals(getRootThemeDir()) || "/oem/etc/theme/".equals(getRootThemeDir())) {
            path = getRootThemeDir() + "theme.xml";
            configFile = new File(path);
            if (!configFile.exists()) {
                path = getRootThemeDir() + "description.xml";
                configFile = new File(path);
            }
        } else {
            int style = getCurrentThemeStyle();
            path = getRootThemeDir() + getStyleNamePath() + style + "/theme.xml";
            configFile = new File(path);
            if (!configFile.exists()) {
                path = getRootThemeDir() + getStyleNamePath() + style + "/description.xml";
                configFile = new File(path);
            }
        }
        Logger.d("Launcher.ThemeUtils", "theme path is :" + path);
        return configFile;
    }

    /**
     * get Theme path for current theme id .
     *
     * @return theme path
     */
    public static String getCurrentThemePath() {
        return themePathForIconStyle(getCurrentThemeStyle());
    }

    /**
     * Folds styles 3 and 4 onto their base styles 1 and 2 before building the path; any other
     * value, such as 5 or 6, is used unchanged.
     */
    public static String themePathForIconStyle(int iconStyle) {
        int style;
        if (iconStyle == 3) {
            style = 1;
        } else {
            style = iconStyle == 4 ? 2 : iconStyle;
        }
        return getThemePathByIconStyle(style);
    }

    /**
     * default icon path.
     *
     * @return icon path.
     */
    public static String getDefaultThemePath() {
        // getThemePathForId treats -100 like any id other than -101, so this is the path for the
        // current icon style without environment remapping.
        return getThemePathForId(-100);
    }

    /**
     * Returns <root><style><n>/ only when that folder holds launcher/icon_mask.png, otherwise the
     * bare root. For example, root /data/bbkcore/theme/, style/ and n 1 give
     * /data/bbkcore/theme/style/1/ when the mask is there.
     */
    public static String getThemePathByIconStyle(int iconStyle) {
        String themePath = getRootThemeDir();
        String path = themePath + getStyleNamePath() + iconStyle + "/";
        // Use the style folder only if it contains the icon mask
        File file = new File(path + "launcher/icon_mask.png");
        if (file.exists()) {
            themePath = path;
        }
        Logger.v("Launcher.ThemeUtils", "getThemePath:" + themePath + ",iconStyle:" + iconStyle);
        return themePath;
    }

    public static String getThemePathForId(long themeId) {
        int iconStyle;

        // Only -101 applies remapIconStyleForEnv; every other id uses the raw current style.
        if (themeId == -101) {
            iconStyle = getRemappedIconStyle();
        } else {
            iconStyle = getCurrentThemeStyle();
        }
        return getThemePathByIconStyle(iconStyle);
    }

    public static String getCurrentThemeTitle() {
        // getThemeId parses the config file only while the id is unloaded. If the id is already
        // cached and the title is empty, the title stays empty.
        if ("".equals(sThemeTitle)) {
            getThemeId();
        }
        return sThemeTitle;
    }

    /**
     * Color.parseColor throws on the initial empty string, on a null from a missing key and on a
     * malformed value, and each of these cases gives the resource colour instead.
     */
    public static int getThreeThemeFolderColor() {
        int folderColor;
        try {
            folderColor = Color.parseColor(sThreeThemeFolderColor);
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "getThreeThemeFolderColor e");
            folderColor = LauncherApplication.getInstance().getColor(R.color.folder_bg_color2);
        }
        return folderColor;
    }

    /**
     * Same fallback rule as the folder colour, using the small-folder resource colour.
     */
    public static int getThreeThemeFolderSmallColor() {
        int folderSmallColor;
        try {
            folderSmallColor = Color.parseColor(sThreeThemeFolderSmallColor);
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "getThreeThemeFolderSmallColor e");
            folderSmallColor = LauncherApplication.getInstance().getColor(R.color.main_folder_small_bg_color);
        }
        return folderSmallColor;
    }

    /**
     * Same fallback rule, using the folder title resource colour.
     */
    public static int getThreeThemeFolderTitleColor() {
        int folderTitleColor;
        try {
            folderTitleColor = Color.parseColor(sThreeThemeFolderTitleColor);
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "getThreeThemeFolderTitleColor e");
            folderTitleColor = LauncherApplication.getInstance().getColor(R.color.folder_title_color);
        }
        return folderTitleColor;
    }

    public static String getAnimXmlPath() {
        String path = getAnimXmlPathForTheme();
        // Fall back to the oem anim.xml when the theme has none
        File file = new File(path);
        if (!file.exists()) {
            path = "/oem/etc/theme/icons/anim/anim.xml";
        }
        return path;
    }

    public static String getVariableIconRadiusThemeNum() {
        Logger.d("Launcher.ThemeUtils", "sVariableIconRadiusThemeNum:" + sVariableIconRadiusThemeNum);
        return sVariableIconRadiusThemeNum;
    }

    /**
     * When VgcSdkManager reports activation, this overwrites the shared root with its
     * theme_dir_path and returns the icon mask beneath it, so the caller's exists() check decides
     * whether that root is kept. When it is inactive, the given file comes back unchanged and the
     * root is not touched.
     */
    public static synchronized File getVgcThemePath(File iconMaskFile) {
        File iconMask = iconMaskFile;
        if (VgcSdkManager.isVgcActivated()) {
            sThemeRootPath = VgcSdkManager.getInstance().getFile("theme_dir_path", "");
            Logger.d("Launcher.ThemeUtils", "getVgcThemePath. VgcSdkManager" + "  mThemeRootPath:" + sThemeRootPath);
            iconMask = new File(sThemeRootPath + "/launcher/icon_mask.png");
        }
        return iconMask;
    }

    /**
     * 初始化
     *
     * @param from 调用来源
     */
    public static synchronized void initTheme(String from) {
        Logger.d("Launcher.ThemeUtils", "init caller:" + from + ",sHasInit:" + hasInit);
        // The steps run in this order: loadIconSizeConfig first sets the origin flag and icon
        // scale, loadThemeConfig fills the default ids and colour lists, and then the custom-file
        // parser and the zip title scan run. hasInit is set only after all of them return, so an
        // exception escaping one step leaves it false and the next call retries.
        if (!hasInit) {
            TraceHelper.instance.beginTraceWithResult("ThemeUtils_init_" + from);
            loadIconSizeConfig();
            loadThemeConfig();
            CustomThemeFilesUtil.parseThemeConfig();
            ThemeUtils.sThemeTitleColor = getThemeTitleColor();
            TraceHelper.instance.endTraceInstance();
            hasInit = true;
        }
    }

    /**
     * 更新图标尺寸scale值到IconUtilities
     */
    public static synchronized void loadIconSizeConfig() {
        // The file is read from the current style folder when that folder has an icon mask,
        // otherwise from the root. A missing file raises FileNotFoundException, which is caught as
        // an IOException; every field keeps its value, but the icon scale below is still set.
        File iconSizeConfig = new File(ThemeUtils.getDefaultThemePath() + "launcher/iconsize.xml");
        InputStream is = null;
        SAXParserFactory factory = null;
        SAXParser parser = null;
        XmlFileReadHandler xmlFileReadHandler = null;
        try {
            is = new FileInputStream(iconSizeConfig);
            factory = SAXParserFactory.newInstance();
            parser = factory.newSAXParser();
            xmlFileReadHandler = new XmlFileReadHandler();
            parser.parse(is, xmlFileReadHandler);
            final HashMap<String, String> mConfigValues = xmlFileReadHandler.getConfigValues();

            if (mConfigValues != null) {
                // These three are stored even when null, which the folder colour getters treat as
                // unparseable.
                sThreeThemeFolderColor = mConfigValues.get("folder_color");
                sThreeThemeFolderTitleColor = mConfigValues.get("folder_title_color");
                sThreeThemeFolderSmallColor = mConfigValues.get("folder_small_color");
                Logger.d("Launcher.ThemeUtils", "sThreeThemeFolderColor :" + sThreeThemeFolderColor + "，"
                        + "sThreeThemeFolderTitleColor :" + sThreeThemeFolderTitleColor + ", sThreeThemeFolderSmallColor =" + sThreeThemeFolderSmallColor);

                String iconStylePreviewNeedRedraw = mConfigValues.get("iconstylepreview");
                if (iconStylePreviewNeedRedraw != null) {
                    sIconStylePreviewNeedRedraw = iconStylePreviewNeedRedraw;
                    Logger.d("Launcher.ThemeUtils", "sIconStylePreviewNeedRedraw :" + sIconStylePreviewNeedRedraw);
                }

                // iconsneedredraw, supporticonraduischange and originostheme reset to 0 when
                // absent. The preview, radius and version keys further down keep their previous
                // value when absent.
                String scale = mConfigValues.get("iconsneedredraw");
                if (scale != null) {
                    // A non-numeric value throws to the outer catch, which skips every key after
                    // it in this block.
                    sIconStyleNeedRedraw = Integer.parseInt(scale);
                    Logger.d("Launcher.ThemeUtils", "isIconStyleNeedRedraw ** sIconStyleNeedRedraw :" + sIconStyleNeedRedraw);
                } else {
                    sIconStyleNeedRedraw = 0;
                }

                String iconStyleSupportByTheme = mConfigValues.get("supporticonraduischange");
                if (iconStyleSupportByTheme != null) {
                    sIconStyleSupportByTheme = Integer.parseInt(iconStyleSupportByTheme);
                    Logger.d("Launcher.ThemeUtils", "isIconStyleSupportByTheme ** sIconStyleSupportByTheme :" + sIconStyleSupportByTheme);
                } else {
                    sIconStyleSupportByTheme = 0;
                }
                String originOsTheme = mConfigValues.get("originostheme");
                if (originOsTheme != null) {
                    sOriginOsTheme = Integer.parseInt(originOsTheme);
                    Logger.d("Launcher.ThemeUtils", "originOsTheme ** originOsTheme :" + sOriginOsTheme);
                } else {
                    sOriginOsTheme = 0;
                    Logger.d("Launcher.ThemeUtils", "originOsTheme is 0");
                }
                // dynamic-icon
                DynamicIconBase.setDynamicIconEnabled(sOriginOsTheme == 1);

                String variableIconRadiusThemeNum = mConfigValues.get("variableiconradiusthemenum");
                if (variableIconRadiusThemeNum != null) {
                    sVariableIconRadiusThemeNum = variableIconRadiusThemeNum;
                }

                String defaultVariableIconRadius = mConfigValues.get("defaultvariableiconradius");
                if (defaultVariableIconRadius != null) {
                    sDefaultVariableIconRadius = defaultVariableIconRadius;
                    Logger.d("Launcher.ThemeUtils", "sDefaultVariableIconRadius :" + sDefaultVariableIconRadius);
                }

                String maxVariableIconRadius = mConfigValues.get("variableiconmaxradius");
                if (maxVariableIconRadius != null) {
                    sMaxVariableIconRadius = maxVariableIconRadius;
                    Logger.d("Launcher.ThemeUtils", "sMaxVariableIconRadius :" + sMaxVariableIconRadius);
                }

                String minVariableIconRadius = mConfigValues.get("variableiconminradius");
                if (minVariableIconRadius != null) {
                    sMinVariableIconRadius = minVariableIconRadius;
                    Logger.d("Launcher.ThemeUtils", "sMinVariableIconRadius :" + sMinVariableIconRadius);
                }

                String varisbleBxqVersion = mConfigValues.get("bxqversion");
                if (varisbleBxqVersion != null) {
                    sVariableBxqVersion = Integer.valueOf(varisbleBxqVersion);
                    Logger.d("Launcher.ThemeUtils", "sVariableBxqVersion :" + sVariableBxqVersion);
                }
                try {
                    // This has its own try so that a bad googlescale skips only itself; for
                    // example, 90 gives 0.9.
                    String googleScale = mConfigValues.get("googlescale");
                    if (googleScale != null) {
                        sGoogleScale = (1.0f * Integer.parseInt(googleScale)) / 100;
                        Logger.d("Launcher.ThemeUtils", "sGoogleScale :" + sGoogleScale);
                    }
                } catch (Exception e) {
                    Logger.e("Launcher.ThemeUtils", "sGoogleScale error", e);
                }
                String monsterUiVersion = mConfigValues.get("monsteruiversion");
                // isEmpty also skips an empty value, which Integer.valueOf would reject.
                if (!TextUtils.isEmpty(monsterUiVersion)) {
                    sMonsterUiVersion = Integer.valueOf(monsterUiVersion);
                    Logger.d("Launcher.ThemeUtils", "sMonsterUiVersion :" + sMonsterUiVersion);
                }
            }
        } catch (SAXException e) {
            Logger.e("Launcher.ThemeUtils", "sax exception");
        } catch (IOException e) {
            Logger.e("Launcher.ThemeUtils", "io exception");
        } catch (ParserConfigurationException e) {
            Logger.e("Launcher.ThemeUtils", "parser exception");
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "exception");
        } finally {
            LauncherUtilities.closeQuietly(is);
        }

        // This runs after the finally, so a scale is set even when the file could not be read.
        // With redraw on and googlescale 90, the scale is 0.704225352 times 0.9, about 0.634.
        if (!ThemeUtils.isIconStyleNeedRedraw()) {
            IconUtilities.setIconScale(0.676056338f);
        } else {
            IconUtilities.setIconScale(0.704225352f * ThemeUtils.sGoogleScale);
        }
    }

    /**
     * Locates two directories and hands their files to applyThemeConfig. The theme content
     * directory supplies config.xml for the defaults, and the colour directory supplies its own
     * config.xml for the colour lists plus its color-suffixed entry as the icon source.
     */
    public static void loadThemeConfig() {
        Logger.d("Launcher.ThemeUtils", "initThemeConfig ");
        File[] pelsaLiaThemePathFile = null;
        File allConfigPathFile = null;
        File pelsaLiaSystemColorConfigPathFile = null;
        File[] pelsaLiaUserColorConfigPathFile = null;
        File themePathFile = new File("/data/bbkcore/theme/style_big");
        File userThemePath = new File("/data/bbkcore/theme/content");
        // The per-user content directory is used only when it exists and style_big does not.
        // Otherwise system content is used, then the local theme content, and nothing is chosen
        // when neither exists.
        if (themePathFile.exists() || !userThemePath.exists()) {
            File themeContentPath = new File("/system/etc/theme/content");
            if (themeContentPath.exists()) {
                pelsaLiaThemePathFile = getPelsaLiaThemeFiles(themeContentPath);
            } else {
                File localTheme = new File("/system/etc/custom/localtheme/content");
                if (localTheme.exists()) {
                    pelsaLiaThemePathFile = getPelsaLiaThemeFiles(localTheme);
                }
            }
        } else {
            pelsaLiaThemePathFile = getPelsaLiaThemeFiles(userThemePath);
        }

        // The colour source is the systemcolor directory when present, else system content; when
        // neither exists the colour array stays null.
        pelsaLiaSystemColorConfigPathFile = new File("/data/bbkcore/systemcolor/");
        if (pelsaLiaSystemColorConfigPathFile.exists()) {
            pelsaLiaUserColorConfigPathFile = getPelsaLiaThemeFiles(pelsaLiaSystemColorConfigPathFile);
        } else {
            allConfigPathFile = new File("/system/etc/theme/content");
            if (allConfigPathFile.exists()) {
                pelsaLiaUserColorConfigPathFile = getPelsaLiaThemeFiles(allConfigPathFile);
            }
        }
        InputStream themePathFis = null;
        DataInputStream allConfigPathFis = null;
        try {
            // Slot 0 holds config.xml and slot 1 the color file, as filled by
            // getPelsaLiaThemeFiles; either may be null.
            if (pelsaLiaThemePathFile != null && pelsaLiaThemePathFile[0] != null) {
                themePathFis = new DataInputStream(new FileInputStream(pelsaLiaThemePathFile[0]));
            }
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "themePathFis new DataInputStream error ", e);
        }
        try {
            if (pelsaLiaUserColorConfigPathFile != null && pelsaLiaUserColorConfigPathFile[0] != null) {
                // This stream comes from slot 0 of the colour directory, its config.xml. Slot 1 is
                // passed separately as iconFile, which loadColorDrawable lists as a directory, so
                // only a directory there yields icons.
                allConfigPathFis = new DataInputStream(new FileInputStream(pelsaLiaUserColorConfigPathFile[0]));
            }
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "allConfigPathFis new DataInputStream error ", e);
        }
        try {
            // Either stream may be null, in which case applyThemeConfig parses only the other.
            // applyThemeConfig does not close the streams; the finally below does.
            applyThemeConfig(themePathFis, allConfigPathFis, pelsaLiaUserColorConfigPathFile == null ? null : pelsaLiaUserColorConfigPathFile[1]);
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "parseXml error ", e);
        } finally {
            if (themePathFis != null) {
                try {
                    themePathFis.close();
                } catch (IOException io) {
                    Logger.e("Launcher.ThemeUtils", "themePathFis close error ", io);
                }
            }
            if (allConfigPathFis != null) {
                try {
                    allConfigPathFis.close();
                } catch (IOException io) {
                    Logger.e("Launcher.ThemeUtils", "allConfigPathFis close error ", io);
                }
            }
        }
    }

    public static boolean isThemeUsed() {
        // An origin theme counts as not used even when enabled, and isOriginOsTheme may run
        // initTheme first.
        return !isOriginOsTheme() && sThemeEnabled;
    }

    /**
     * Check theme version
     *
     * @return whether the current theme is supported
     */
    public static boolean isSupportTheme() {
        // Ids from 10 to 509 pass when innertype is 0 or 1, since integer division by 10 must give
        // 1 to 50; for example, 231 gives 23 and passes with innertype 1. Other ids, or other
        // inner types, pass only if listed in knownThemeIds, and the unparsed default -11 fails
        // both tests.
        long themeId = getThemeId();
        if (themeId / 10 > 0 && themeId / 10 <= 50) {
            if (sInnerType == 1 || sInnerType == 0) {
                return true;
            }
        }
        return isKnownThemeId(themeId);
    }

    public static boolean isKnownThemeId(long themeId) {
        return knownThemeIds.contains(themeId);
    }

    public static boolean isCompatibleThemeId(long themeId) {
        // Uses the same id range as isSupportTheme, but only innertype 0 qualifies; otherwise only
        // the listed ids pass.
        if (themeId / 10 > 0 && themeId / 10 <= 50 && sInnerType == 0) {
            return true;
        }
        return themeId == 21 || themeId == 31 || themeId == 31 || themeId == 61;
    }

    /**
     * 检测主题包中是否包含默认包的资源文件
     *
     * @param filename filename
     * @return True or False
     */
    public static boolean hasDefaultIconPng(String filename) {
        // Checks only the 1x2 variant of the name under style 1, first in the system theme and
        // then in the local theme; for example, clock looks for clock_1x2.png.
        String fileName = filename + "_1x2" + ".png";
        File file = new File("/system/etc/theme/style/1/icons/" + fileName);
        if (file.exists()) {
            return true;
        } else {
            file = new File("/system/etc/custom/localtheme/style/1/icons/" + fileName);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns root itself, not a subfolder, when either root/style/<n>/ or root/custom/<colorId>/
     * holds launcher/icon_mask.png. Null means neither folder has the mask, which getRootThemeDir
     * treats as not found.
     */
    public static String resolveUpdatedProjectThemePath(String root, int iconStyle, String colorId) {
        String path = root + "style/" + iconStyle + "/";
        File file = new File(path + "launcher/icon_mask.png");
        if (file.exists()) {
            Logger.d("Launcher.ThemeUtils", "calcUpdateProjThemePath updateProjectThemePath:" + root);
            return root;
        }
        if (colorId != null) {
            path = root + "custom/" + colorId + "/";
            file = new File(path + "launcher/icon_mask.png");
            if (file.exists()) {
                Logger.d("Launcher.ThemeUtils", "calcUpdateProjThemePath path:" + path);
                return root;
            }
        }
        return null;
    }

    /**
     * 检测判断ROM中 是否包含原生主题的某一资源文件
     *
     * @param filename    filename
     * @param iconStyle   iconStyle
     * @param supportBxqv supportBxqv
     * @return True or False
     */
    public static boolean hasSystemIconFile(String filename, int iconStyle, boolean supportBxqv) {
        // supportBxqv selects the system theme root over the local theme root, and the search
        // always stays under style/1/icons/ whatever the style.
        String prefixPath = "/system/etc/theme/";
        if (!supportBxqv) {
            prefixPath = "/system/etc/custom/localtheme/";
        }
        String wholePath = prefixPath + "style/1/icons/";
        String fileName = filename + "";
        // Styles 3 to 6 add a size suffix and .png, so clock with style 5 becomes clock_2x1.png.
        // Any other style looks for the bare name without an extension.
        switch (iconStyle) {
            case 3:
                fileName = filename + "_1x1" + ".png";
                break;
            case 4:
                fileName = filename + "_1x2" + ".png";
                break;
            case 5:
                fileName = filename + "_2x1" + ".png";
                break;
            case 6:
                fileName = filename + "_2x2" + ".png";
                break;

        }
        File file = new File(wholePath + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Remaps only in hotseat style mode, which fixed-style mode switches off. When mirrored it
     * maps 1 to 3, 2 to 4 and 5 to 6; when not mirrored it maps back 3 to 1, 4 to 2 and 6 to 5;
     * all other values pass through. For example, style 2 mirrored becomes 4.
     */
    public static int remapIconStyleForEnv(int iconStyle) {
        boolean pcsHotSeat = LauncherEnvironmentManager.getInstance().getHotseatIconStyleMode();
        boolean reverse = LauncherEnvironmentManager.getInstance().isIconStyleMirrored();
        int style = iconStyle;
        if (LauncherEnvironmentManager.getInstance().isFixedStyleMode()) {
            pcsHotSeat = false;
            reverse = false;
        }
        if (pcsHotSeat) {
            if (reverse) {
                if (style == 1) {
                    style = 3;
                } else if (style == 2) {
                    style = 4;
                } else if (style == 5) {
                    style = 6;
                }
            } else {
                if (style == 3) {
                    style = 1;
                } else if (style == 4) {
                    style = 2;
                } else if (style == 6) {
                    style = 5;
                }
            }
        }
        return style;
    }

    /**
     * 根据当图标样式，判断该样式图标是否和默认样式图标一致
     *
     * @return True or False
     */
    public static boolean isIconStyleNeedRedraw() {
        return sIconStyleNeedRedraw == 1;
    }

    public static Long getThemeId() {
        // The id is reparsed from disk on every call while it holds the sentinel, so a theme whose
        // id never parses is reread each time.
        if (sThemeId == Integer.MIN_VALUE) {
            return loadCurrentThemeId();
        }
        return sThemeId;
    }

    public static boolean isIconStyleSupportByTheme() {
        return sIconStyleSupportByTheme == 1;
    }

    /**
     * Walks the theme config file and takes the text after the id, edition, innertype and title
     * start tags. A missing or empty file leaves id -1 and edition 1. The stored id is the id text
     * followed by the edition text, so id 23 with edition 1 becomes 231.
     */
    public static Long loadCurrentThemeId() {
        File themeXMLFile = getThemeConfigFile();
        String key = "id";
        String theme_value = "-1";
        String edition_value = "1";
        if (themeXMLFile.exists() && themeXMLFile.length() > 0) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(themeXMLFile);
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(fis, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            key = parser.getName();
                            if (key != null && key.equals("id")) {
                                // Advancing here reads the tag's text, and the loop's own next()
                                // then moves past it. A tag with no text makes getText return
                                // null, which causes the id parse below to fail.
                                eventType = parser.next();
                                theme_value = parser.getText();
                            } else if (key != null && key.equals("edition")) {
                                eventType = parser.next();
                                edition_value = parser.getText();
                            } else if (key != null && key.equals("innertype")) {
                                eventType = parser.next();
                                // A non-numeric innertype throws to the catch, which ends the
                                // parse with whatever was read so far.
                                sInnerType = Integer.parseInt(parser.getText());
                            } else if (key != null && key.equals("title")) {
                                eventType = parser.next();
                                sThemeTitle = parser.getText();

                            }

                            if (LauncherEnvironmentManager.getInstance().isPelsaLiaOpenEnabled()) {
                                if (key != null && key.equals("open")) {
                                    eventType = parser.next();
                                    sThemeOpen = Boolean.parseBoolean(parser.getText());
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (Exception e) {
                Logger.i("Launcher.IconCache", "can not open file");
            } finally {
                LauncherUtilities.closeQuietly(fis);
            }
        }
        Logger.d("Launcher.ThemeUtils", "getCurrentThemeId edition:" + edition_value + ", id:" + theme_value);
        sThemeEdition = edition_value;
        try {
            // Long.valueOf fails on non-digit text, such as the null1 produced by a text-less id
            // tag. The sentinel is then restored so the next getThemeId tries again.
            sThemeId = Long.valueOf(theme_value + edition_value);
        } catch (Exception e) {
            Logger.w("Launcher.ThemeUtils", "sInnerType : " + sInnerType + ", " + "sThemeTitle : " + sThemeTitle, e);
            sThemeId = Integer.MIN_VALUE;
        }
        return sThemeId;
    }

    /**
     * Monster - dynamic-icon
     *
     * @return True or False
     */
    public static boolean hasMonsterDynamicIcons() {
        // Checks only the style-aware default path, so a theme that has this folder only under
        // another style is not detected.
        File file = new File(getDefaultThemePath() + "icons/monster/dynamic_icon/");
        return file.exists();
    }

    public static String getDefaultVariableIconRadius() {
        Logger.d("Launcher.ThemeUtils", "sDefaultVariableIconRadius:" + sDefaultVariableIconRadius);
        return sDefaultVariableIconRadius;
    }

    public static boolean isOriginOsStyleOne() {
        int currentEditStyle = getCurrentThemeStyle();
        // Styles 1, 2 and 5 form group one. The result is true only if the theme is also an origin
        // theme, and that check may run initTheme.
        boolean isStyleOne = (currentEditStyle == 1 || currentEditStyle == 2 || currentEditStyle == 5);
        return (isStyleOne && isOriginOsTheme());
    }

    public static String getThemeEdition() {
        return sThemeEdition;
    }

    public static boolean isOriginOsStyleTwo() {
        int currentEditStyle = getCurrentThemeStyle();
        // Group two is styles 3, 4 and 6, again combined with the origin check.
        boolean isStyleTwo = (currentEditStyle == 3 || currentEditStyle == 4 || currentEditStyle == 6);
        return (isStyleTwo && isOriginOsTheme());
    }

    public static String getDownloadPath() {
        // Gives the same result as getDownloadCachePath: the download prefix plus the cached style
        // folder name, for example /data/bbkcore/download/style/.
        String prefixPath = "/data/bbkcore/download/";
        return prefixPath + getStyleNamePath();
    }

    public static synchronized boolean isOriginOsTheme() {
        // isOriginOsTheme and initTheme both lock the class, so calling initTheme here re-enters
        // the same monitor. If iconsize.xml could not be read, the flag stays -1, initTheme does
        // not rerun while hasInit is true, and this method returns false.
        if (sOriginOsTheme == -1) {
            initTheme("isOriginOsTheme");
        }
        return sOriginOsTheme == 1;
    }

    public static String getDownloadCachePath() {
        String prefixPath = "/data/bbkcore/download/";
        return prefixPath + getStyleNamePath();
    }

    public static boolean isOriginStyleThree() {
        int currentEditStyle = getCurrentThemeStyle();
        // Uses the same grouping as isOriginOsStyleTwo, without the origin theme check.
        return (currentEditStyle == 3 || currentEditStyle == 4 || currentEditStyle == 6);
    }

    public static int getIconSizeForStyle() {
        int tempStyle = getCurrentThemeStyle();
        return toIconStyleBase(tempStyle);
    }

    public static boolean isTitleColorBlack() {
        return sThemeTitleColor;
    }

    /**
     * Uses the same mapping as themePathForIconStyle: 3 becomes 1 and 4 becomes 2, while a value
     * such as 6 stays 6.
     */
    public static int toIconStyleBase(int iconStyle) {
        int style;
        if (iconStyle == 3) {
            style = 1;
        } else {
            style = iconStyle == 4 ? 2 : iconStyle;
        }
        return style;
    }

    public static boolean hasMonsterOrOsTheme() {
        return hasMonsterDynamicIcons() || isOriginOsTheme();
    }

    /**
     * Picks one of the four option constants from the current style group and the environment. The
     * checks run in priority order: fixed-style mode, then navigation bar off, then mirrored, then
     * the plain case. Styles outside both groups end with the default option in every branch.
     */
    public static int computeIconStyleOption() {
        LauncherEnvironmentManager envManager = LauncherEnvironmentManager.getInstance();
        boolean pcsHotSeat = envManager.getHotseatIconStyleMode();
        boolean reverse = envManager.isIconStyleMirrored();
        int iconStyleOption = ThemeUtils.iconStyleDefault;
        int currentEditStyle = getCurrentThemeStyle();
        boolean isStyleOne = (currentEditStyle == 1 || currentEditStyle == 2 || currentEditStyle == 5);
        boolean isStyleTwo = (currentEditStyle == 3 || currentEditStyle == 4 || currentEditStyle == 6);

        if (LauncherEnvironmentManager.getInstance().isFixedStyleMode()) {
            iconStyleOption = isStyleTwo ? iconStyleVariantC : iconStyleDefault;
        } else if (!NavBarManager.getInstance().isNavBarOn()) {
            // With the bar off, mirroring is ignored, and only hotseat style mode keeps group two
            // at the default.
            if (isStyleTwo) {
                iconStyleOption = pcsHotSeat ? iconStyleDefault : iconStyleVariantC;
            } else if (isStyleOne) {
                iconStyleOption = iconStyleDefault;
            }
        } else if (reverse) {
            if (isStyleTwo) {
                iconStyleOption = iconStyleVariantB;
            } else if (isStyleOne) {
                iconStyleOption = pcsHotSeat ? iconStyleVariantB : iconStyleVariantA;
            }
        } else {
            if (isStyleTwo) {
                iconStyleOption = pcsHotSeat ? iconStyleDefault : iconStyleVariantC;
            } else if (isStyleOne) {
                iconStyleOption = iconStyleDefault;
            }
        }
        return iconStyleOption;
    }

    /**
     * systemConfig items need a color attribute of exactly two comma-separated colours and are
     * pushed to the front. iconConfig items need both id and color; they are appended and then
     * reversed, so both lists come out in reverse document order. Items outside those sections are
     * ignored.
     */
    public static HashMap<String, Object> parseSimpleColorConfig(InputStream in, File iconFile) {
        HashMap<String, Object> themeConfig = new HashMap<String, Object>();
        // These local lists hide the static fields of the same names; applyThemeConfig copies the
        // returned lists into the statics.
        List<CommonElementsColorModel> colorModelList = new LinkedList<CommonElementsColorModel>();
        List<WallpaperStyleItem> simpleColorList = new ArrayList<WallpaperStyleItem>();
        try {
            /** Handling the configuration files */
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(in, "UTF-8");

            int currentStep = -1;

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();

                        switch (name) {
                            case "defaultConfig":
                                currentStep = parseStateDefault;
                                break;
                            case "systemConfig":
                                currentStep = parseStateSystem;
                                break;
                            case "iconConfig":
                                currentStep = parseStateIcon;
                                break;
                            case "item":
                                if (currentStep == parseStateSystem) {
                                    String id = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "id");
                                    String c = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "color");
                                    if (c != null) {
                                        // A value with one or three colours is skipped; for
                                        // example, #FFFFFF,#000000 gives a model holding both
                                        // colours.
                                        String[] colors = c.split(",");
                                        if (colors.length == 2) {
                                            // A malformed colour throws to the outer catch, which
                                            // discards every item parsed so far.
                                            int color1 = Color.parseColor(colors[0]);
                                            int color2 = Color.parseColor(colors[1]);
                                            // A missing id becomes an empty string so the model
                                            // always has one.
                                            id = id == null ? "" : id;
                                            CommonElementsColorModel model = new CommonElementsColorModel(id, color1, color2);
                                            colorModelList.add(0, model);
                                        }
                                    }
                                } else if (currentStep == parseStateIcon) {
                                    WallpaperStyleItem model = new WallpaperStyleItem();
                                    String id = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "id");
                                    String color = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "color");
                                    String attr = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "attr");

                                    // This break leaves the tag switch, so the item is skipped
                                    // without touching the list.
                                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(color)) {
                                        break;
                                    }
                                    // The id also names the icon file that is looked up inside
                                    // iconFile.
                                    Drawable icon = loadColorDrawable(iconFile, id);
                                    model.setIcon(icon);
                                    model.setTitle(color);
                                    model.setSummary(attr);
                                    model.setDescription(id);
                                    simpleColorList.add(model);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        break;
                }

                event = pullParser.next();
            }
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "XML parse error ", e);
            // Returns an empty map, not null, so applyThemeConfig's lookups give null for both
            // lists.
            return new HashMap<>();
        }
        themeConfig.put("colorModelList", colorModelList);
        themeConfig.put("simpleColorList", reverseColorList(simpleColorList));

        return themeConfig;
    }

    public static int getRemappedIconStyle() {
        int iconStyle = getCurrentThemeStyle();
        return remapIconStyleForEnv(iconStyle);
    }

    /**
     * Reads only items inside defaultConfig, keyed by their id attribute. Each value starts as an
     * empty string and becomes null when its attribute is missing, and iconRadius is read from the
     * style attribute, as iconStyle is.
     */
    public static HashMap<String, Object> parseDefaultConfig(InputStream in) {
        HashMap<String, Object> themeConfig = new HashMap<String, Object>();
        String defaultSystemColorId = "";
        String defaultCornerLevel = "";
        String defaultIconColorId = "";
        String defaultIconSize = "";
        String defaultIconStyle = "";
        String defaultIconRadius = "";
        try {
            /** Handling the configuration files */
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(in, "UTF-8");

            int currentStep = -1;

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();

                        switch (name) {
                            case "defaultConfig":
                                currentStep = parseStateDefault;
                                break;
                            case "systemConfig":
                                currentStep = parseStateSystem;
                                break;
                            case "iconConfig":
                                currentStep = parseStateIcon;
                                break;
                            case "item":
                                if (currentStep == parseStateDefault) {
                                    String id = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "id");
                                    // A switch on a String throws NullPointerException when the id
                                    // attribute is missing, and the outer catch turns that into an
                                    // empty map for the whole file.
                                    switch (id) {
                                        case "systemStyle":
                                            String themeColorId = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "colorId");
                                            String cornerLevel = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia", "cornerLevel");
                                            defaultSystemColorId = themeColorId;
                                            defaultCornerLevel = cornerLevel;
                                            break;
                                        case "iconColor":
                                            defaultIconColorId = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia",
                                                    "colorId");
                                            break;
                                        case "iconSize":
                                            defaultIconSize = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia",
                                                    "size");
                                            break;
                                        case "iconStyle":
                                            defaultIconStyle = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia",
                                                    "style");
                                            break;
                                        case "iconRadius":
                                            defaultIconRadius = pullParser.getAttributeValue("http://schemas.android.com/apk/res/com.vivo.pelsalia",
                                                    "style");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        break;
                }

                event = pullParser.next();
            }
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "XML parse error ", e);
            return new HashMap<>();
        }
        themeConfig.put("defaultSystemColorId", defaultSystemColorId);
        themeConfig.put("defaultCornerLevel", defaultCornerLevel);
        themeConfig.put("defaultIconColorId", defaultIconColorId);
        themeConfig.put("defaultIconSize", defaultIconSize);
        themeConfig.put("defaultIconStyle", defaultIconStyle);
        themeConfig.put("defaultIconRadius", defaultIconRadius);
        return themeConfig;
    }

    /**
     * Get the icon anim xml path for current theme.
     *
     * @return anim.xml path
     */
    public static String getAnimXmlPathForTheme() {
        // The path is built whether or not the file exists; getAnimXmlPath performs the existence
        // check.
        int iconStyle = getCurrentThemeStyle();
        String path = getRootThemeDir() + getStyleNamePath() + iconStyle + "/icons/anim/anim.xml";
        return path;
    }

    /**
     * Opens the launcher's theme package, at the top level for the owner user and under a per-user
     * folder for others. Returns true only when an entry whose name contains theme_values.xml has
     * a start tag whose name attribute equals the black-title key. A missing package, no match or
     * any error returns false.
     */
    public static boolean getThemeTitleColor() {
        TraceHelper.instance.beginTraceWithResult("ThemeUtils_parseThemeTitleColor");
        final String key = "icon_title_color_black_style_with_alpha";
        final String theme_value;

        if (UserUtils.isOwnerUser()) {
            theme_value = "/data/bbkcore/theme/com.evmerel.launcher2";
        } else {
            // Locale.ENGLISH keeps the user id in ASCII digits whatever the device locale.
            theme_value = String.format(Locale.ENGLISH, "/data/bbkcore/theme/%d/com.evmerel.launcher2", UserUtils.myUserId());
        }

        ZipFile file;
        final boolean[] themeTitleColorTemp = new boolean[1];
        final InputStream[] inputStream = new InputStream[1];
        ZipInputStream zipInputStream = null;

        try {
            File zipFile = new File(theme_value);
            if (!zipFile.exists()) {
                Logger.d("Launcher.ThemeUtils", "theme_value is not exist");
                // Returns inside the try still pass through the finally, so the trace started
                // above is always ended.
                return false;
            }
            file = new ZipFile(theme_value);
            // Entries are enumerated through the stream, but their content is read through the
            // ZipFile, which opens each entry directly.
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(theme_value)));
            inputStream[0] = null;
            while (true) {
                java.util.zip.ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String name = zipEntry.getName();
                long size = zipEntry.getSize();
                // Names containing ../ are skipped, and so are entries whose size the stream does
                // not yet know (-1), which includes entries written with a data descriptor.
                if (name.contains("../") || size == -1) {
                    continue;
                }

                // The check uses contains, so a theme_values.xml in any folder of the package
                // matches, and the first one holding the key wins.
                if (zipEntry.getName().contains("theme_values.xml")) {
                    inputStream[0] = file.getInputStream(zipEntry);
                    if (inputStream[0] == null) {
                        Logger.d("Launcher.ThemeUtils", "parseThemeTitleColor inputStream is null ");
                        zipInputStream.closeEntry();
                        return false;
                    }
                    XmlPullParser xmlParser = Xml.newPullParser();
                    xmlParser.setInput(inputStream[0], "UTF-8");
                    int eventType = xmlParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String theme_color = xmlParser.getAttributeValue(null, "name");
                                if (key.equals(theme_color)) {
                                    Logger.d("Launcher.ThemeUtils", "parseThemeTitleColor return: true");
                                    zipInputStream.closeEntry();
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = xmlParser.next();
                    }
                }

                zipInputStream.closeEntry();

            }
        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "parseThemeTitleColor error ", e);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException io) {
                    Logger.e("Launcher.ThemeUtils", "zipInputStream close error ", io);
                }
            }

            if (inputStream[0] != null) {
                try {
                    inputStream[0].close();
                } catch (IOException io) {
                    Logger.e("Launcher.ThemeUtils", "InputStream close error ", io);
                }
            }
            TraceHelper.instance.endTraceInstance();
        }

        Logger.d("Launcher.ThemeUtils", "parseThemeTitleColor return: " + themeTitleColorTemp[0]);
        return themeTitleColorTemp[0];
    }

    public static int getIconSizeSetting() {
        return PelsaLiaManager.getInstance().getIconSize();
    }

    /**
     * Clears the current lists in place before replacing the fields with fresh ones, so any list a
     * caller obtained earlier is emptied. When in1 is null or the colour file fails to parse, the
     * map is empty and both list fields become null.
     */
    public static void applyThemeConfig(InputStream in0, DataInputStream in1, File iconFile) {
        if (ThemeUtils.colorModelList != null) {
            ThemeUtils.colorModelList.clear();
        }

        if (ThemeUtils.simpleColorList != null) {
            ThemeUtils.simpleColorList.clear();
        }
        HashMap<String, Object> themeConfig = new HashMap<String, Object>();
        HashMap<String, Object> simpleColorConfig = new HashMap<String, Object>();

        // When in0 is null, the default fields keep their values, except the two colour ids, which
        // become null.
        if (in0 != null) {
            themeConfig = parseDefaultConfig(in0);
        }
        if (in1 != null) {
            simpleColorConfig = parseSimpleColorConfig(in1, iconFile);
        }


        try {
            String defaultCornerLevel = (String) themeConfig.get("defaultCornerLevel");
            if (!TextUtils.isEmpty(defaultCornerLevel)) {
                int cornerLevel = Integer.parseInt(defaultCornerLevel);
                // Levels outside 0 to 3 are ignored; for example, 5 keeps the previous level.
                if (cornerLevel <= 3 && cornerLevel >= 0) {
                    ThemeUtils.defaultCornerLevel = Integer.parseInt(defaultCornerLevel);
                }
            }

            ThemeUtils.colorModelList = (List<CommonElementsColorModel>) simpleColorConfig.get("colorModelList");
            ThemeUtils.simpleColorList = (List<WallpaperStyleItem>) simpleColorConfig.get("simpleColorList");
            ThemeUtils.defaultSystemColorId = (String) themeConfig.get("defaultSystemColorId");
            ThemeUtils.defaultIconColorId = (String) themeConfig.get("defaultIconColorId");

            // A missing item leaves an empty string here, not null, and parseInt throws on it,
            // which skips the remaining defaults. The lists and ids were assigned above, so they
            // are kept.
            String iconStyle = (String) themeConfig.get("defaultIconStyle");
            if (iconStyle != null) {
                ThemeUtils.defaultIconStyle = Integer.parseInt(iconStyle);
            }

            String iconSize = (String) themeConfig.get("defaultIconSize");
            if (iconSize != null) {
                ThemeUtils.defaultIconSize = Integer.parseInt(iconSize);
            }
            String iconRadius = (String) themeConfig.get("defaultIconRadius");
            if (iconRadius != null) {
                ThemeUtils.defaultIconRadius = Integer.parseInt(iconRadius);
            }

        } catch (Exception e) {
            Logger.e("Launcher.ThemeUtils", "parseXml error ", e);
        }
        Logger.d("Launcher.ThemeUtils", "sDefaultCornerLevel: " + ThemeUtils.defaultCornerLevel + " sDefaultSystemColorId: " + ThemeUtils.defaultSystemColorId + " sDefaultIconColorId: " + ThemeUtils.defaultIconColorId);
        Logger.d("Launcher.ThemeUtils", "system color count from theme: " + (ThemeUtils.colorModelList == null ? null : ThemeUtils.colorModelList.size()) + " simple color count from theme: " + (ThemeUtils.simpleColorList == null ? null : ThemeUtils.simpleColorList.size()));
    }

    public static int getIconRadiusSetting() {
        return PelsaLiaManager.getInstance().getIconShape();
    }

    /**
     * Reverses the given list in place and then copies it into a new ArrayList of the same size,
     * so both the argument and the result end up in reverse order.
     */
    public static List<WallpaperStyleItem> reverseColorList(List<WallpaperStyleItem> simpleColorList) {
        int size = simpleColorList.size();
        Collections.reverse(simpleColorList);
        List<WallpaperStyleItem> data = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            data.add(simpleColorList.get(i));
        }
        return data;
    }

    public static int getCurrentThemeStyle() {
        return PelsaLiaManager.getInstance().getIconStyle();
    }

    /**
     * Clearing the root makes getRootThemeDir resolve it again, which happens right here for
     * sRootXmlPath. The -1 flag and the id sentinel make isOriginOsTheme and getThemeId reload
     * lazily. sStyleName and hasInit are left alone, so initTheme does nothing until
     * setHasInitialized(false) is called.
     */
    public static synchronized void resetThemeCache() {
        sThemeRootPath = "";
        sOriginOsTheme = -1;
        sThemeId = Integer.MIN_VALUE;
        sRootXmlPath = getRootThemeDir() + getStyleNamePath();
    }

    public static boolean isUsingFallbackStyle() {
        return sUseFallbackStyle;
    }

    public static void setThemeEnabled(boolean enabled) {
        sThemeEnabled = enabled;
    }

    public static int getInnerType() {
        return sInnerType;
    }

    public static void setHasInitialized(boolean init) {
        hasInit = init;
    }

    public static int getIconSizeValue() {
        return PelsaLiaManager.getInstance().getIconSizeValue();
    }

    public static int getIconRadiusValue() {
        return PelsaLiaManager.getInstance().getIconRadiusValue();
    }

    public static String getMaxVariableIconRadius() {
        Logger.d("Launcher.ThemeUtils", "sMaxVariableIconRadius:" + sMaxVariableIconRadius);
        return sMaxVariableIconRadius;
    }

    public static String getMinVariableIconRadius() {
        Logger.d("Launcher.ThemeUtils", "sMinVariableIconRadius:" + sMinVariableIconRadius);
        return sMinVariableIconRadius;
    }

    /**
     * Always returns a two-slot array: slot 1 holds the first entry whose name ends in color, and
     * slot 0 the first ending in config.xml. Either slot is null when nothing matches or the
     * directory cannot be listed. listFiles returns entries in no defined order, so when several
     * match, which one is taken is not fixed.
     */
    public static File[] getPelsaLiaThemeFiles(File themePathFile) {
        File[] resFiles = new File[2];


        // get system colors definition file
        File[] files = themePathFile.listFiles(new SuffixFilter("color"));

        if (files == null || files.length == 0) {
            Logger.d("Launcher.ThemeUtils", " getPelsaLiaThemeFile() " + themePathFile.getPath() + " no color recourse file");
        } else {
            resFiles[1] = files[0];
        }

        // get config.xml file
        files = themePathFile.listFiles(new SuffixFilter("config.xml"));

        if (files == null || files.length == 0) {
            Logger.d("Launcher.ThemeUtils", " getPelsaLiaThemeFile() " + themePathFile.getPath() + " no config.xml file");
        } else {
            resFiles[0] = files[0];
        }

        Logger.d("Launcher.ThemeUtils", "getPelsaLiaThemeFile() resFiles: " + (resFiles[0] == null ? "null" : resFiles[0].getName()) + " " + (resFiles[1] == null ? "null" : resFiles[1].getName()));
        return resFiles;
    }

    /**
     * Accepts any name ending with the suffix, case-sensitively, whether it names a file or a
     * directory; the dir argument is ignored.
     */
    public static class SuffixFilter implements FilenameFilter {

        public String suffix;

        public SuffixFilter(String inSuffix) {
            suffix = inSuffix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(suffix);
        }
    }

    /**
     * Writes its result into sThemeRootPath rather than returning it. Unless VgcSdkManager
     * supplies a root with an icon mask, it tries /oem/etc/theme/ with the mask directly under
     * launcher/, then the local theme with the mask under style/<iconStyle>/, and finally settles
     * on /system/etc/theme/ without checking it.
     */
    public static synchronized void getOsThemePath(File iconMaskFile, int iconStyle) {
        File iconMask = iconMaskFile;
        File localeFile;
        if (!getVgcThemePath(iconMask).exists()) {
            sThemeRootPath = "/oem/etc/theme/";
            Logger.d("Launcher.ThemeUtils", "getOsThemePath." + "  mThemeRootPath:" + sThemeRootPath);
            localeFile = new File(sThemeRootPath + "launcher/icon_mask.png");
            if (!localeFile.exists()) {
                sThemeRootPath = "/system/etc/custom/localtheme/";
                localeFile = new File(sThemeRootPath + "style/" + iconStyle + "/launcher/icon_mask.png");
                Logger.d("Launcher.ThemeUtils", "getOsThemePath. oem is not exists." + " mThemeRootPath:" + sThemeRootPath);
                if (!localeFile.exists()) {
                    sThemeRootPath = "/system/etc/theme/";
                }
            }
        }
    }

    /**
     * Returns the cached root when one is set. Otherwise it asks the system theme class by
     * reflection, first through the per-user two-argument getThemePath(0, userId) and then through
     * the no-argument form, and trims the answer at the first style folder name.
     */
    public static String getRootPathByVivoTheme() {
        if (!TextUtils.isEmpty(sThemeRootPath)) {
            return sThemeRootPath;
        }
        try {
            int myUserId = UserUtils.myUserId();
            boolean newGetThemePathMethodInvoked = false;
            Class cl = Class.forName("com.vivo.content.VivoTheme");
            Object vivoTheme = cl.newInstance();
            String[] paths = null;
            try {
                if (sVivoGetThemePathMethod == null) {
                    sVivoGetThemePathMethod = cl.getDeclaredMethod("getThemePath", new Class[]{int.class, int.class});
                }
                sVivoGetThemePathMethod.setAccessible(true);
                sThemeRootPath = (String) sVivoGetThemePathMethod.invoke(vivoTheme, 0, myUserId);
                newGetThemePathMethodInvoked = true;
            } catch (Exception e) {
            }

            if (!newGetThemePathMethodInvoked) {
                sVivoGetThemePathMethod = cl.getDeclaredMethod("getThemePath");
                sVivoGetThemePathMethod.setAccessible(true);
                sThemeRootPath = (String) sVivoGetThemePathMethod.invoke(vivoTheme);
            }
            if (!TextUtils.isEmpty(sThemeRootPath)) {
                // style_xxxhdpi/ is tested before style/. For example,
                // /data/bbkcore/theme/style/1/ split on style/ gives /data/bbkcore/theme/ as the
                // root.
                if (sThemeRootPath.contains(sStyleXxxhdpiDir)) {
                    paths = sThemeRootPath.split(sStyleXxxhdpiDir);
                } else if (sThemeRootPath.contains(sStyleDir)) {
                    paths = sThemeRootPath.split(sStyleDir);
                }
                if (paths != null && paths.length > 0) {
                    sThemeRootPath = paths[0];
                }

                // A path that begins with the style folder name trims to empty. This case and the
                // two failures below are reported to FFPMCollectManager under codes 1, 2 and 3.
                if (TextUtils.isEmpty(sThemeRootPath)) {
                    HashMap<Integer, String> map = new HashMap();
                    map.put(1, "getRootPathByVivoTheme paths is null");
                    FFPMCollectManager.getInstance().collectBySubType("10015_32", 1, map);
                    Logger.d("Launcher.ThemeUtils", "getRootPathByVivoTheme paths " + paths);
                }
            } else {
                HashMap<Integer, String> map = new HashMap<>();
                map.put(1, "getRootPathByVivoTheme is nul");
                FFPMCollectManager.getInstance().collectBySubType("10015_32", 2, map);
                Logger.d("Launcher.ThemeUtils", "getRootPathByVivoTheme is null");
            }
            Logger.d("Launcher.ThemeUtils", "getRootPathByVivoTheme sThemeRootPath:" + sThemeRootPath + ", myUserId:" + myUserId + ", isNewMethod:" + newGetThemePathMethodInvoked
                    + ", sVivoGetThemePathMethod:" + sVivoGetThemePathMethod);
        } catch (Exception e) {
            // Any reflection failure leaves sThemeRootPath as it stood, and getRootThemeDir treats
            // an empty value as unresolved.
            HashMap<Integer, String> map = new HashMap();
            map.put(1, FailureReporter.stackTraceToString(e));
            FFPMCollectManager.getInstance().collectBySubType("10015_32", 3, map);
            Logger.e("Launcher.ThemeUtils", "getRootPathByVivoTheme:", e);
        }
        return sThemeRootPath;
    }

    /**
     * 返回主题路径dir
     *
     * @return String
     */
    public static synchronized String getRootThemeDir() {
        TraceHelper.instance.beginTraceWithResult("getRootThemePath_" + sThemeRootPath);
        // Once a root is cached, the reflective lookup returns it at once and the fallback chain
        // below is skipped. The chain therefore runs only after resetThemeCache or while no root
        // has been found.
        sThemeRootPath = getRootPathByVivoTheme();
        if (TextUtils.isEmpty(sThemeRootPath)) {
            int isBootPerformed;
            String iconMaskColorPath = null;
            // "unknown" is the default when the property is unset, and it is treated like an empty
            // colour id.
            String colorId = SystemPropertiesUtils.getProperty("persist.sys.theme.color", "unknown");
            final int iconStyle = getCurrentThemeStyle();
            // When checkFirstOsVersion20 holds and the data theme directory has a style folder,
            // the local theme is tried first and returned directly when it has a mask.
            if (LauncherUtilities.checkFirstOsVersion20() && new File("/data/bbkcore/theme/style").exists()) {
                sThemeRootPath = resolveUpdatedProjectThemePath("/system/etc/custom/localtheme/",
                        iconStyle, colorId);
                Logger.d("Launcher.ThemeUtils", "getRootThemePath mThemeRootPath:" + sThemeRootPath);
                if (sThemeRootPath != null) {
                    return sThemeRootPath;
                }
            }
            // Secondary users get a per-user data root and a per-user colour folder; for example,
            // user 10 gets /data/bbkcore/theme/10/.
            if (!UserUtils.isOwnerUser()) {
                if ("unknown".equals(colorId) || TextUtils.isEmpty(colorId)) {
                    iconMaskColorPath = null;
                } else {
                    iconMaskColorPath = "oem/etc/theme/custom/" + colorId + "/" + UserUtils.myUserId() + '/';
                }

                sThemeRootPath = "/data/bbkcore/theme/" + UserUtils.myUserId() + '/';
            } else {
                if ("unknown".equals(colorId) || TextUtils.isEmpty(colorId)) {
                    iconMaskColorPath = null;
                } else {
                    iconMaskColorPath = "oem/etc/theme/custom/" + colorId + "/";
                }
                sThemeRootPath = "/data/bbkcore/theme/";
            }
            File iconMask = new File(sThemeRootPath + "launcher/icon_mask.png");
            if (!iconMask.exists()) {
                // A colour folder that holds the mask wins over the fallback chain below.
                if (iconMaskColorPath == null || !new File(iconMaskColorPath + "/launcher/icon_mask.png").exists()) {
                    // First to check whether the current system version is first boot of os2.0 version.
                    if (LauncherUtilities.checkFirstOsVersion20()) {
                        // Without content/config.xml, the setup_wizard_has_run setting (-1 when
                        // absent) splits the case. Unless it is 1, the local theme and then the
                        // system theme are tried; when it is 1, getOsThemePath decides.
                        if (!new File(sThemeRootPath + "content/config.xml").exists()) {
                            isBootPerformed = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                                    "setup_wizard_has_run", -1);
                            Logger.d("Launcher.ThemeUtils", "getRootThemePath. " + "config.xml is not exist." + " mThemeRootPath:" + sThemeRootPath + " isBootPerformed " + isBootPerformed);
                            if (isBootPerformed != 1) {
                                // getVgcThemePath may set the root itself, and the fixed paths are
                                // tried only when its mask is absent.
                                if (!getVgcThemePath(iconMask).exists()) {
                                    sThemeRootPath = "/system/etc/custom/localtheme/";
                                    File localFile = new File(sThemeRootPath + "style/" + iconStyle + "/launcher/icon_mask.png");
                                    if (!localFile.exists()) {
                                        sThemeRootPath = "/system/etc/theme/";
                                        Logger.d("Launcher.ThemeUtils", "getRootThemePath. " + "localtheme is not exist." + " mThemeRootPath:" + sThemeRootPath);
                                    }
                                }
                            } else {
                                Logger.d("Launcher.ThemeUtils", "getRootThemePath. " + "isBootPerformed:" + isBootPerformed);
                                getOsThemePath(iconMask, iconStyle);
                            }
                        } else if (!getVgcThemePath(iconMask).exists()) {
                            sThemeRootPath = resolveUpdatedProjectThemePath("/system/etc/custom/localtheme/", iconStyle, colorId);
                            Logger.d("Launcher.ThemeUtils", "getRootThemePath. " + "config.xml is exist." + " mThemeRootPath:" + sThemeRootPath);
                            if (sThemeRootPath == null) {
                                sThemeRootPath = "/oem/etc/theme/";
                            }
                        }
                    } else {
                        Logger.d("Launcher.ThemeUtils", "getRootThemePath. " + "firstOsVersion20 is false." + " mThemeRootPath:" + sThemeRootPath);
                        getOsThemePath(iconMask, iconStyle);
                    }
                } else {
                    sThemeRootPath = iconMaskColorPath;
                }
            }
        }
        TraceHelper.instance.endTraceInstance();

        return sThemeRootPath;
    }

    // ------------------------------------------------------------------ names the callers use
    // The icon settings live in PelsaLiaManager; the launcher reads them through these names.

    public static int getIconSize() {
        return getIconSizeSetting();
    }

    public static int getIconShape() {
        return getIconRadiusSetting();
    }

    public static int getIconShapeSetting() {
        return getIconRadiusSetting();
    }

    public static int getIconShapeType() {
        return getIconRadiusSetting();
    }

    public static int getIconRadius() {
        return getIconRadiusSetting();
    }

    public static int getIconRadiusforBadge() {
        return getIconRadiusSetting();
    }

    public static int getIconStyle() {
        return getCurrentThemeStyle();
    }

    public static int getIconStyleId() {
        return getCurrentThemeStyle();
    }

    public static int getBadgeStyle() {
        // Folds styles 3 and 4 onto 1 and 2, as toIconStyleBase does.
        return toIconStyleBase(getCurrentThemeStyle());
    }

    /** 1 for the plain icon backgrounds, 0 for the coloured styles. */
    public static int getIconBackgroundStyle() {
        return PelsaLiaManager.getInstance().getIconStyleType();
    }

    /** The title setting: 1 shows item titles, 0 hides them. */
    public static int getTitleStyle() {
        return PelsaLiaManager.getInstance().getIconTitleValue();
    }

    /** The colour mode of the icons (0 none, 3 wallpaper colours, ...). */
    public static int getColorStyle() {
        return PelsaLiaManager.getInstance().getLayoutMode();
    }

    public static int getColorIndex() {
        return PelsaLiaManager.getInstance().getColorIndex();
    }

    /** Hotseat folders use the colour after the desktop's, wrapping at the preset count. */
    public static int getHotseatColorIndex(int colorIndex) {
        int count = FolderIconUtilities.FOLDER_COLORS.length;
        // Adds one and wraps; for example, with five presets, index 4 gives 0. With no presets the
        // index comes back unchanged, which avoids a modulo by zero.
        return count == 0 ? colorIndex : (colorIndex + 1) % count;
    }

    public static int getFolderIconColor() {
        return FolderIconUtilities.colorOf(getColorIndex());
    }

    /** Hotseat items use the round variant of every shape: the highest radius level. */
    public static int getRoundedShape(int shape) {
        // For example, shape 1 becomes 3, and any shape above 3 is kept.
        return Math.max(shape, 3);
    }

    /** 1 while the system dark theme is on, 0 otherwise. */
    public static int getDarkMode() {
        return isDarkTheme() ? 1 : 0;
    }

    public static boolean isDarkTheme() {
        // Masking uiMode to its night bits keeps the other mode flags from affecting the result.
        int night = LauncherApplication.getInstance().getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return night == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** A dark wallpaper is one under which the titles are drawn in white. */
    public static boolean isDarkWallpaper() {
        // Before initTheme has read the title colour the flag is false, so this reports a dark
        // wallpaper.
        return !isTitleColorBlack();
    }

    public static boolean isKnownThemeVersion() {
        return isSupportTheme();
    }

    public static boolean shouldUseThemeIcons() {
        return isThemeUsed();
    }

    public static boolean isThemeActive() {
        return isThemeUsed();
    }

    public static boolean isThemeApplied() {
        return isThemeUsed();
    }

    /** The simple-colour mode of the common elements is the wallpaper colour mode. */
    public static boolean isSimpleColorChange() {
        // 3 is the wallpaper colour mode named in getColorStyle's comment.
        return getColorStyle() == 3;
    }

    public static String getAnimIconPath() {
        return getIconsAnimPath();
    }

    public static String resolveThemePath(int iconStyle) {
        return themePathForIconStyle(iconStyle);
    }

    public static List<CommonElementsColorModel> getPresetColorModels() {
        return getColorModelList();
    }
}
