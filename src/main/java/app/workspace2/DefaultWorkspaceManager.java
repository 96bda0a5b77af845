/*
 * Builds the launcher's default workspace (home-screen layout) from an XML configuration file, and
 * falls back to the built-in default_workspace resource when the file content is null or empty.
 * The results are kept in public mutable fields that callers read. First initWorkspacePath
 * resolves the classic and drawer file paths, through either the decouple route or the table
 * route. Then loadWorkspace parses one side through parseWorkspace, which fills that side's
 * favorites, screen layouts and grid size, plus the pai list. initTables and both reload methods
 * run path resolution, the classic load and the drawer load, in that order, and then set mLoaded.
 * updateLayoutInfo later rebuilds one side from a LayoutInfo and lays out folder contents through
 * addFolderScreen, while initWidgetDownload merges downloaded widget JSON configs with installed
 * widget hosts.
 */
package app.workspace2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.workspace.table.TableManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.google.gson.JsonSyntaxException;
import com.vivo.common.utils.FileUtils;
import com.vivo.vgc.VgcSdkManager;

import app.deform.DoubleDesktopManager;
import app.launcher.SingleAppMultiActivityManager;
import app.update.model.PluginConfig;
import app.util.JsonUtil;
import app.util3.AppWidgetUtils;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.crypto.XmlUtilities;
import app.collection.VersionedList;
import sysutil.SystemPropertiesUtils;
import codes.LayoutInfo;
import launcher.shortcut.ShortcutAuthority;
import log2.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps two parallel data sets, classic and drawer: a favorites list, a ScreenInfo set and a grid
 * size for each. Parsing and updateLayoutInfo clear and refill these in place, so references
 * handed out by the getters see every later reload.
 */
public class DefaultWorkspaceManager {

    private static final String TAG = "LauncherDefaultWorkspaceManager";
    /**
     * Namespace passed to every XmlUtilities.readAttribute call in this class; file content is
     * parsed with a namespace-aware parser so attribute lookups under it can match.
     */
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/com.evmerel.launcher2";
    private static final String ATTR_NAME_TITLE = "title";
    /**
     * Logged by all three loaders when they fall back to the built-in default_workspace resource.
     */
    private static final String WARNING_MESSAGE = "Launcher OEM Xml not exist, use default_workspace";
    /**
     * Grid-size attributes on the celllayout element; the drawer side tries the drawer pair first
     * and falls back to this plain pair.
     */
    private static final String CELL_LAYOUT_CELL_X = "cellLayoutCellX";
    private static final String CELL_LAYOUT_CELL_Y = "cellLayoutCellY";
    private static final String DRAWER_CELL_LAYOUT_CELL_X = "drawerCellLayoutCellX";
    private static final String DRAWER_CELL_LAYOUT_CELL_Y = "drawerCellLayoutCellY";

    /**
     * Element names that parseWorkspace recognises; any other element produces an item that keeps
     * the undefine label and is dropped.
     */
    private static final String TAG_FAVORITE = "favorite";
    /**
     * "folder" and "userfolder" are handled differently: parseWorkspace sends folder entries only
     * to mPaiFavorites, while userfolder entries become workspace items.
     */
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_USER_FOLDER = "userfolder";
    private static final String TAG_COMPONENT = "component";
    private static final String TAG_APPWIDGET = "appwidget";
    private static final String TAG_EXTRA = "extra";
    private static final String TAG_SHORTCUT = "shortcut";
    /**
     * autoinstall entries are kept only in mPaiFavorites and never take part in the screen layout.
     */
    private static final String TAG_PAI_AUTO_INSTALL = "autoinstall";
    private static final String TAG_FUNCTION = "function";
    private static final String ATTR_NAME_PACKAGE_NAME = "packageName";
    private static final String ATTR_NAME_CLASS_NAME = "className";
    private static final String ATTR_NAME_FOLDER_ID = "folderid";
    /**
     * Title attribute used instead of "title" when the built-in resource is parsed, which is when
     * isDefaultPath is true.
     */
    private static final String ATTR_NAME_FAVORITE_TITLE = "favoriteTitle";
    private static final String ATTR_NAME_SCREEN = "screen";
    private static final String ATTR_NAME_CONTAINER = "container";
    private static final String ATTR_NAME_X = "x";
    private static final String ATTR_NAME_Y = "y";
    private static final String ATTR_NAME_ICON = "icon";
    private static final String ATTR_NAME_URL = "url";
    private static final String ATTR_NAME_KEY = "key";
    private static final String ATTR_NAME_VALUE = "value";
    private static final String ATTR_NAME_SPAN_X = "spanX";
    private static final String ATTR_NAME_SPAN_Y = "spanY";
    /**
     * Label every new item starts with; an item still carrying it after the element switch is
     * skipped, so unmatched or incomplete elements add nothing.
     */
    private static final String TAG_FUNCTION_UNDEFINE = "undefine";

    /**
     * An empty path counts as unresolved: loadDefaultFolder and loadPaiItemsFromVgc call
     * initWorkspacePath(0) when either path is empty.
     */
    public String mClassicWorkspacePath;
    public String mDrawerWorkspacePath;
    /**
     * Set to true only by initTables, reloadFromTableIndex and reloadWithDefaultTable after both
     * loads, whether or not parsing succeeded.
     */
    public boolean mLoaded = false;
    /**
     * Grid columns and rows start at 4 by 7 and are overwritten only when a parsed file contains a
     * celllayout element.
     */
    public int mCellLayoutCellX = 4;
    public int mCellLayoutCellY = 7;
    public int mDrawerCellLayoutCellX = 4;
    public int mDrawerCellLayoutCellY = 7;
    /**
     * In this class these maps are read only by dumpInfo, which prints their size as the screen
     * count.
     */
    public HashMap<Integer, Integer> mClassicScreenMap = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> mDrawerScreenMap = new HashMap<Integer, Integer>();
    // 基本数据
    public HashSet<ScreenInfo> mClassicLayouts = new HashSet<>();
    /**
     * Screen layouts for the drawer side, filled by addScreenInfo during parsing and rebuilt by
     * updateLayoutInfo and addFolderScreen.
     */
    public HashSet<ScreenInfo> mDrawerLayouts = new HashSet<>();
    /**
     * Workspace items per side, in document order after parsing; addFolderScreen re-sorts the list
     * by rank.
     */
    public ArrayList<ItemInfo2> mClassicFavorites = new ArrayList<>();
    public ArrayList<ItemInfo2> mDrawerFavorites = new ArrayList<>();
    /**
     * Non-system package names of favorite entries. It is cleared only by a classic parse, so a
     * later drawer parse appends its packages to the classic ones.
     */
    public ArrayList<String> mFavoritePackages = new ArrayList<>();

    /**
     * loadPaiItemsFromVgc and parseWorkspace both clear and refill this list, so it holds the
     * entries of whichever of them ran last.
     */
    public ArrayList<ItemInfo2> mPaiFavorites = new ArrayList<>();
    /**
     * Filled only by parseDefaultFolder, from userfolder elements.
     */
    public ArrayList<ItemInfo2> mFolderFavorites = new ArrayList<>();
    /**
     * Rebuilt from scratch by each initWidgetDownload call.
     */
    public ArrayList<PluginConfig> mWidgets = new ArrayList<>();
    public Context mContext;
    /**
     * Held by loadWorkspace for the whole parseWorkspace call, so two loads cannot interleave
     * their clearing and refilling of the shared collections.
     */
    public final Object mLock = new Object();

    /**
     * Orders favorites by ascending rank through subtraction; for example, ranks 2 and 5 give -3,
     * so the rank-2 item sorts first. addFolderScreen uses it to fill folder cells in rank order.
     */
    public static int compareFavorites(ItemInfo2 a, ItemInfo2 b) {
        return a.getRank() - b.getRank();
    }

    /**
     * Keeps the application context, which later supplies the built-in resource and the app_name
     * string for component titles.
     */
    public DefaultWorkspaceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean getLoaded() {
        return this.mLoaded;
    }

    /**
     * 从桌面配置文件中读取默认的文件夹数据，配置文件不存在时使用内置的default_workspace。
     */
    public void loadDefaultFolder() {
        // If either path is still unset, it is resolved with table index 0, so this works even
        // when called before initTables.
        if (TextUtils.isEmpty(mClassicWorkspacePath) || TextUtils.isEmpty(mDrawerWorkspacePath)) {
            initWorkspacePath(0);
        }
        XmlPullParser parser = null;
        StringReader stringReader = null;
        String xmlPath;
        boolean isDefaultPath = false;
        try {
            // The classic file is read first, and when the drawer path setting is on its content
            // is replaced by the drawer file's. Only one of the two files is ever parsed here.
            StringBuilder xmlContent = XmlUtilities.readXmlFile(mClassicWorkspacePath, TAG);
            xmlPath = mClassicWorkspacePath;
            if (Logger.sIsLoggable) {
                Logger.d(TAG, "loadDefaultFolder step1:read the defaultWorkspace file.");
            }
            if (LauncherEnvironmentManager.getInstance().isDrawerPathEnabled()) {
                xmlContent = XmlUtilities.readXmlFile(mDrawerWorkspacePath, TAG);
                xmlPath = mDrawerWorkspacePath;
            }

            // Null or empty content switches to the built-in default_workspace resource and sets
            // isDefaultPath, so folder titles are then read from favoriteTitle.
            if (xmlContent == null || xmlContent.length() <= 0) {
                // Resources.getXml returns an XmlResourceParser, which implements XmlPullParser,
                // so both sources go through the same parsing code.
                parser = (XmlPullParser) LauncherApplication.getInstance().getResources().
                        getXml(R.xml.default_workspace);
                xmlPath = "/xml/default_workspace.xml";
                isDefaultPath = true;
                if(Logger.sIsLoggable){
                    Logger.w(TAG, "loadDefaultFolder " + WARNING_MESSAGE);
                }
                if (parser == null) {
                    Logger.w(TAG, "loadDefaultFolder load default launcher workspace exception.");
                    return;
                }
            } else {
                // File content is parsed from memory with a namespace-aware parser, which is what
                // lets NAMESPACE-qualified attribute reads match.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                stringReader = new StringReader(xmlContent.toString());
                parser.setInput(stringReader);
            }
            if (Logger.sIsLoggable) {
                Logger.d(TAG, "loadDefaultFolder step2:parsing the defaultWorkspace file.");
            }
            // The boolean result only chooses which line is logged; this method returns nothing to
            // its caller either way.
            if (parseDefaultFolder(parser, isDefaultPath)) {
                if (Logger.sIsLoggable) {
                    Logger.d(TAG, "loadDefaultFolder Successfully parse the xml file:" + xmlPath);
                }
            } else {
                Logger.d(TAG, "loadDefaultFolder Failed parse the xml file:" + xmlPath);
            }
        } catch (XmlPullParserException e) {
            if (Logger.sIsLoggable) {
                Logger.w(TAG, "loadDefaultFolder Parse xml file failed. Because:XmlPullParserException");
            }
        } finally {
            // Runs on every exit path, including the early return when the resource parser is
            // null.
            LauncherUtilities.closeQuietly(stringReader);
        }
    }

    /**
     * 从桌面配置文件中读取pai应用和文件夹。
     */
    public void loadPaiItemsFromVgc() {
        // Same lazy path resolution as loadDefaultFolder, with table index 0.
        if (TextUtils.isEmpty(mClassicWorkspacePath) || TextUtils.isEmpty(mDrawerWorkspacePath)) {
            initWorkspacePath(0);
        }
        // The drawer path setting decides which file is read and which side dumpInfo logs at the
        // end.
        boolean isClassic = !LauncherEnvironmentManager.getInstance().isDrawerPathEnabled();
        XmlPullParser parser = null;
        StringReader stringReader = null;
        String xmlPath;
        boolean isDefaultPath = false;
        try {
            StringBuilder xmlContent = null;
            Logger.d(TAG, "loadPaiItemsFromVgc step1:read the defaultWorkspace file.");
            if (isClassic) {
                xmlContent = XmlUtilities.readXmlFile(mClassicWorkspacePath, TAG);
            } else {
                xmlContent = XmlUtilities.readXmlFile(mDrawerWorkspacePath, TAG);
            }

            // Falls back to the built-in resource through mContext, and marks isDefaultPath so
            // folder titles come from favoriteTitle.
            if (xmlContent == null || xmlContent.length() <= 0) {
                parser = (XmlPullParser) mContext.getResources().
                        getXml(R.xml.default_workspace);
                xmlPath = "/xml/default_workspace.xml";
                isDefaultPath = true;
                if(Logger.sIsLoggable){
                    Logger.w(TAG, "loadPaiItemsFromVgc " + WARNING_MESSAGE);
                }
                if (parser == null) {
                    Logger.w(TAG, "loadPaiItemsFromVgc load default launcher workspace exception.");
                    return;
                }
            } else {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                stringReader = new StringReader(xmlContent.toString());
                parser.setInput(stringReader);
                // Used only for the log line below.
                xmlPath = isClassic ? mClassicWorkspacePath : mDrawerWorkspacePath;
            }
            if (Logger.sIsLoggable) {
                Logger.d(TAG, "loadPaiItemsFromVgc step2:parsing the file:" + xmlPath);
            }
            // Cleared before the walk, so a parse that fails partway leaves only the items added
            // before the error.
            mPaiFavorites.clear();
            try {
                // The depth is taken before the first next() call, at document level (0), and
                // every END_TAG is deeper than that. The loop therefore runs to END_DOCUMENT and
                // visits every element in the file, however deeply nested.
                final int depth = parser.getDepth();
                int type;
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // A fresh item is made for every start tag, but only autoinstall and folder
                    // elements ever add it to the list.
                    ItemInfo2 item = new ItemInfo2();
                    item.setTypeLabel("undefine");

                    String name = parser.getName();
                    if (TAG_PAI_AUTO_INSTALL.equals(name)) {
                        String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_CLASS_NAME, null);
                        String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_PACKAGE_NAME, null);

                        // An autoinstall entry missing either className or packageName is skipped
                        // without any log.
                        if (className != null && packageName != null) {
                            item.setClassName(className);
                            item.setPackageName(packageName);
                            // Screen, x and y default to 0 and container to -999 when their
                            // attributes are absent; the span is fixed at 1 by 1.
                            item.setScreen(XmlUtilities.readAttribute(parser, NAMESPACE,
                                    ATTR_NAME_SCREEN, 0));
                            item.setContainer(XmlUtilities.readAttribute(parser, NAMESPACE,
                                    ATTR_NAME_CONTAINER, -999));
                            item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                            item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                            item.setSpanX(1);
                            item.setSpanY(1);
                            item.setItemType(35);
                            item.setTypeLabel("favorite");
                            Logger.d(TAG, "loadPaiItemsFromVgc mPaiFavoriteProvider add app:" + item.toString());
                            mPaiFavorites.add(item);
                        }
                    } else if (TAG_FOLDER.equals(name)) {
                        // The folder title is read from favoriteTitle for the built-in resource
                        // and from title for a configuration file.
                        item.setFolderId(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_FOLDER_ID, 0));
                        item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE, isDefaultPath ? ATTR_NAME_FAVORITE_TITLE : ATTR_NAME_TITLE, ""));

                        item.setScreen(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0));
                        item.setContainer(XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_CONTAINER, -999));
                        item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                        item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));

                        item.setSpanX(1);
                        item.setSpanY(1);
                        item.setItemType(10);
                        item.setTypeLabel("userfolder");
                        Logger.d(TAG, "loadPaiItemsFromVgc mPaiFavoriteProvider add folder:" + item.toString());
                        mPaiFavorites.add(item);
                    }
                }
                // Logs the classic or drawer favorites chosen by isClassic, not the pai items just
                // collected.
                dumpInfo(isClassic);
            } catch (NumberFormatException nfe) {
                Logger.d(TAG, "loadPaiItemsFromVgc parser xml exception!", nfe);
            } catch (XmlPullParserException e) {
                Logger.d(TAG, "loadPaiItemsFromVgc parser xml exception!", e);
            } catch (IOException e) {
                Logger.d(TAG, "loadPaiItemsFromVgc parser xml exception!", e);
            } finally {
                // The inner finally closes the reader after the walk; the outer catch below
                // handles only parser creation and setInput.
                LauncherUtilities.closeQuietly(stringReader);
            }
        } catch (XmlPullParserException e) {
            Logger.w(TAG, "loadPaiItemsFromVgc Parse xml file failed. Because:XmlPullParserException");
        }
    }

    /**
     * step1:读取配置xml文件，不存在时使用内置的default_workspace。
     * step2:解析。
     */
    public final void loadWorkspace(Context context, boolean isClassicWorkspace) {
        // The caller picks the side through isClassicWorkspace, unlike the two folder and pai
        // loaders, which follow the drawer path setting.
        XmlPullParser parser = null;
        StringReader stringReader = null;
        String xmlPath;
        boolean isDefaultPath = false;
        try {
            if (Logger.sIsLoggable) {
                Logger.d(TAG, "loadWorkspace-step1:read the default Preconfig file."
                        + "mClassicWorkspacePath:" + mClassicWorkspacePath
                        + ":mLauncherPreconfig::isClassic:" + isClassicWorkspace
                        + ":mDrawerWorkspacePath:" + mDrawerWorkspacePath);
            }
            StringBuilder xmlContent;

            // Each side reads only its own path, which initWorkspacePath or initTables must have
            // set; an empty or missing file sends this load to the built-in resource.
            if (isClassicWorkspace) {
                xmlContent = XmlUtilities.readXmlFile(mClassicWorkspacePath, TAG);
            } else {
                LauncherEnvironmentManager.getInstance();

                xmlContent = XmlUtilities.readXmlFile(mDrawerWorkspacePath, TAG);
                // A null result is read once more from the same drawer path before the fallback
                // below is considered.
                if (null == xmlContent) {
                    xmlContent = XmlUtilities.readXmlFile(mDrawerWorkspacePath, TAG);
                }
            }
            // Uses the caller's context for the built-in resource, and flags isDefaultPath so
            // titles come from favoriteTitle.
            if (xmlContent == null || xmlContent.length() <= 0) {
                parser = (XmlPullParser) context.getResources().
                        getXml(R.xml.default_workspace);
                xmlPath = "/xml/default_workspace.xml";
                isDefaultPath = true;
                if(Logger.sIsLoggable){
                    Logger.w(TAG, " " + WARNING_MESSAGE);
                }
                if (parser == null) {
                    Logger.w(TAG, "load default launcher workspace exception.");
                    return;
                }
            } else {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                stringReader = new StringReader(xmlContent.toString());
                parser.setInput(stringReader);
                // Used only for the log lines after parsing.
                xmlPath = isClassicWorkspace ? mClassicWorkspacePath : mDrawerWorkspacePath;
            }
            if (Logger.sIsLoggable) {
                Logger.d(TAG, "loadWorkspace-step2:parsing the defaultWorkspace file.");
            }
            // Clearing and refilling the shared collections happens entirely under mLock.
            synchronized (mLock) {
                boolean parsed = parseWorkspace(parser, isDefaultPath, isClassicWorkspace);
                if (parsed) {
                    if (Logger.sIsLoggable) {
                        Logger.d(TAG, "loadWorkspace-Successfully parse the xml file:" + xmlPath);
                    }
                } else {
                    Logger.d(TAG, "Failed parse the xml file:" + xmlPath);
                }
            }
        } catch (XmlPullParserException e) {
            if (Logger.sIsLoggable) {
                Logger.w(TAG, "Parse xml file failed. Because:XmlPullParserException");
            }
        } finally {
            LauncherUtilities.closeQuietly(stringReader);
        }
    }

    /**
     * 对Folder对象进行解析，生成数据。
     *
     * @param parser        : XML文件解析器。
     * @param isDefaultPath 该XML是否是预制路径下的文件。
     * @return 是否解析成功。
     */
    public final boolean parseDefaultFolder(XmlPullParser parser, boolean isDefaultPath) {
        // A null parser returns false before mFolderFavorites is cleared, so the previous folder
        // list is kept.
        if (parser == null) {
            Logger.w(TAG, "parserDefaultFolder parser is null.");
            return false;
        }

        // Cleared before the walk; when an exception later returns false, the folders added so far
        // remain.
        mFolderFavorites.clear();
        try {
            // The attribute name is chosen once, and the same choice applies to every folder in
            // the document.
            String attrTitle = isDefaultPath ? ATTR_NAME_FAVORITE_TITLE : ATTR_NAME_TITLE;
            // The depth is taken at document level, so the loop walks every element until
            // END_DOCUMENT, whatever their nesting.
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                ItemInfo2 item = new ItemInfo2();
                item.setTypeLabel("undefine");
                String name = parser.getName();
                // 添加预安装Folder类型
                if (TAG_USER_FOLDER.equals(name)) {
                    item.setFolderId(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_FOLDER_ID, 0));
                    item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE, attrTitle, ""));
                    item.setScreen(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0));
                    item.setContainer(XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999));
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    // The span is always 1 by 1 here, whatever the XML says; parseWorkspace
                    // instead reads spanX and spanY for userfolder and defaults them to 1.
                    item.setSpanX(1);
                    item.setSpanY(1);
                    item.setItemType(10);
                    item.setTypeLabel("userfolder");
                    mFolderFavorites.add(item);
                    Logger.d(TAG, "folder favorite:" + item.toString());
                }
            }
            // Always logs the classic side, whichever file was parsed.
            dumpInfo(true);
        } catch (NumberFormatException nfe) {
            Logger.d(TAG, "parserDefaultFolder xml exception!", nfe);
            return false;
        } catch (XmlPullParserException e) {
            Logger.d(TAG, "parserDefaultFolder xml exception!", e);
            return false;
        } catch (IOException e) {
            Logger.d(TAG, "parserDefaultFolder xml exception!", e);
            return false;
        }
        return true;
    }

    /**
     * 对XML文件进行解析，生成数据。
     *
     * @param parser        : XML文件解析器。
     * @param isDefaultPath : 是否在查预置的XML文件。
     * @param isClassic     : 是传统桌面数据。（不是这个决定Item数据的类型）
     * @return 是否解析成功。
     */
    public final boolean parseWorkspace(XmlPullParser parser, boolean isDefaultPath, boolean isClassic) {
        // A null parser returns false before anything is cleared, so all previous data stays.
        if (parser == null) {
            Logger.w(TAG, "parser is null.");
            return false;
        }
        // Both sides clear the pai list. After initTables, which loads classic and then drawer, it
        // holds the drawer file's autoinstall and folder entries.
        mPaiFavorites.clear();
        // Only the side being parsed is cleared; mFavoritePackages is cleared only on the classic
        // side.
        if (isClassic) {
            mClassicLayouts.clear();
            mClassicFavorites.clear();
            mFavoritePackages.clear();
        } else {
            mDrawerLayouts.clear();
            mDrawerFavorites.clear();
        }
        // The listener's favorites are emptied so that they mirror exactly the items this parse
        // adds below.
        LayoutInfo changeListener = this.layoutListener;
        if (changeListener != null) {
            changeListener.getFavorites().clear();
        }
        try {
            // favoriteTitle is used for the built-in resource, title for configuration files;
            // component titles always use title.
            String attrTitle = isDefaultPath ? ATTR_NAME_FAVORITE_TITLE : ATTR_NAME_TITLE;
            // The starting depth is the document level, so the walk continues until END_DOCUMENT.
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                ItemInfo2 item = new ItemInfo2();
                item.setTypeLabel("undefine");
                String name = parser.getName();
                // Each branch that keeps an item overwrites both values, and items still labelled
                // undefine are skipped before these are used, so the -999 start values never reach
                // addScreenInfo.
                int screenId = -999;
                int container = -999;
                // A celllayout element only sets the grid size; its item keeps the undefine label
                // and is dropped.
                if ("celllayout".equals(name)) {
                    if (isClassic) {
                        // On the classic side the column and row counts are read here, each keeping
                        // its current value when the attribute is missing.
                        mCellLayoutCellX = XmlUtilities.readAttribute(parser, NAMESPACE, CELL_LAYOUT_CELL_X, mCellLayoutCellX);
                        mCellLayoutCellY = XmlUtilities.readAttribute(parser, NAMESPACE, CELL_LAYOUT_CELL_Y, mCellLayoutCellY);
                    } else {
                        // The drawer attributes default to -1 as an absent marker. If either one
                        // is missing, both are read again from the plain pair, with the classic
                        // values as default. For example, drawerCellLayoutCellX="5" alone gives -1
                        // for Y, so both are replaced and the 5 is lost.
                        mDrawerCellLayoutCellX = XmlUtilities.readAttribute(parser, NAMESPACE,
                                DRAWER_CELL_LAYOUT_CELL_X, -1);
                        mDrawerCellLayoutCellY = XmlUtilities.readAttribute(parser, NAMESPACE,
                                DRAWER_CELL_LAYOUT_CELL_Y, -1);

                        if (mDrawerCellLayoutCellX == -1 || mDrawerCellLayoutCellY == -1) {
                            mDrawerCellLayoutCellX = XmlUtilities.readAttribute(parser, NAMESPACE,
                                    CELL_LAYOUT_CELL_X, mCellLayoutCellX);
                            mDrawerCellLayoutCellY = XmlUtilities.readAttribute(parser, NAMESPACE,
                                    CELL_LAYOUT_CELL_Y, mCellLayoutCellY);

                        }
                    }
                } else if (TAG_FAVORITE.equals(name)) {
                    String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CLASS_NAME, null);
                    String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_PACKAGE_NAME, null);

                    // A favorite without both className and packageName keeps the undefine label
                    // and is skipped.
                    if (className != null && packageName != null) {
                        // When SingleAppMultiActivityManager reports isTogether, the
                        // com.android.dialer.TwelveKeyDialer entry is filed under the
                        // com.android.contacts package instead.
                        if (SingleAppMultiActivityManager.getInstance().isTogether()) {
                            if ("com.android.dialer.TwelveKeyDialer".equals(className)) {
                                packageName = "com.android.contacts";
                            }
                        }
                        item.setClassName(className);
                        item.setPackageName(packageName);
                        screenId = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_SCREEN, 0);
                        item.setScreen(screenId);
                        container = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_CONTAINER, -999);
                        item.setContainer(container);
                        item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                        item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                        // Spans default to 0 when absent, unlike folders, shortcuts and
                        // autoinstall entries, which are fixed or default to 1.
                        item.setSpanX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_X,
                                0));
                        item.setSpanY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_Y,
                                0));
                        // For an item in a container of 0 or more, the rank is taken from its x
                        // attribute; addFolderScreen later sorts by this rank and recomputes x and
                        // y from it. Other items keep whatever default rank ItemInfo2 has.
                        if (container >= 0) {
                            item.setRank(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));

                        }
                        item.setItemType(30);
                        item.setTypeLabel("favorite");
                        // The sequence value is whatever ShortcutAuthority reports for this
                        // package.
                        item.setSequence(ShortcutAuthority.getInstance().getPermission(packageName));
                        // Added on both sides, but the list is cleared only by a classic parse, so
                        // a drawer parse appends to it.
                        if (!LauncherUtilities.isSystemApp(packageName)) {
                            mFavoritePackages.add(packageName);
                        }
                    }

                } else if (TAG_USER_FOLDER.equals(name)) {
                    // Unlike the folder element, userfolder reads spanX and spanY from the XML,
                    // defaulting each to 1, and is stored as a workspace item.
                    item.setFolderId(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_FOLDER_ID, 0));
                    item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE, attrTitle, ""));
                    screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                    item.setScreen(screenId);
                    container = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999);
                    item.setContainer(container);
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    item.setSpanX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_X, 1));
                    item.setSpanY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_Y, 1));
                    item.setItemType(10);
                    item.setTypeLabel("userfolder");
                } else if (TAG_APPWIDGET.equals(name)) {
                    String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CLASS_NAME, null);
                    String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_PACKAGE_NAME, null);
                    // A widget without both names is skipped here. Its extra children are then met
                    // by the outer loop as unrecognised elements and dropped.
                    if (className == null || packageName == null) {
                        continue;
                    }
                    item.setClassName(className);
                    item.setPackageName(packageName);
                    screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                    item.setScreen(screenId);
                    container = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999);
                    item.setContainer(container);
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    item.setSpanX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_X, 0));
                    item.setSpanY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_Y, 0));

                    item.setItemType(20);
                    item.setTypeLabel("appwidget");

                    // 读取小部件的extra子节点
                    final int widgetDepth = parser.getDepth();
                    int widgetType;
                    while (((widgetType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > widgetDepth)) {
                        if (widgetType != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String tag = parser.getName();
                        if (!TAG_EXTRA.equals(tag)) {
                            throw new RuntimeException("Widgets can contain only extras");
                        }
                        String key = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_KEY, null);
                        String value = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_VALUE, null);
                        if (key != null && value != null) {
                            item.putExtra(key, value);
                        } else {
                            throw new RuntimeException("Widget extras must have a key and value");
                        }
                    }
                } else if (TAG_SHORTCUT.equals(name)) {
                    // Shortcut names are not checked for null, so a shortcut is stored even
                    // without className or packageName.
                    String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CLASS_NAME, null);
                    String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_PACKAGE_NAME, null);
                    item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE,
                            attrTitle, ""));
                    screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                    item.setScreen(screenId);
                    container = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999);
                    item.setContainer(container);
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    item.setUrl(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_URL, ""));
                    item.setSpanX(1);
                    item.setSpanY(1);
                    // As with favorites, a shortcut inside a container takes its rank from the x
                    // attribute.
                    if (container >= 0) {
                        item.setRank(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    }
                    item.setItemType(40);
                    item.setTypeLabel("shortcut");
                    // The label is taken from the icon attribute, defaulting to an empty string.
                    item.setLabel(XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_ICON, ""));

                } else if (TAG_COMPONENT.equals(name)) {
                    // The component id defaults to 0. The title falls back to the app_name string
                    // and is always read from title, even for the built-in resource.
                    item.setComponentId(XmlUtilities.readAttribute(parser, NAMESPACE,
                            "componentid", 0));
                    item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_TITLE,
                            mContext.getString(R.string.app_name)));
                    screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                    item.setScreen(screenId);
                    container = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999);
                    item.setContainer(container);
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    item.setSpanX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_X, 0));
                    item.setSpanY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SPAN_Y, 0));
                    item.setItemType(36);
                    item.setTypeLabel("component");
                } else if (TAG_PAI_AUTO_INSTALL.equals(name)) {
                    String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CLASS_NAME, null);
                    String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_PACKAGE_NAME, null);

                    if (null != className && null != packageName) {
                        item.setClassName(className);
                        item.setPackageName(packageName);
                        screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                        item.setScreen(screenId);
                        container = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_CONTAINER, -999);
                        item.setContainer(container);
                        item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                        item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                        item.setSpanX(1);
                        item.setSpanY(1);
                        if (container >= 0) {
                            item.setRank(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));

                        }
                        item.setItemType(35);
                        item.setTypeLabel("favorite");
                        Logger.d(TAG, "mPaiFavoriteProvider add app:" + item.toString());
                        mPaiFavorites.add(item);
                    }
                    // pai数据不加入桌面布局
                    continue;
                } else if (TAG_FOLDER.equals(name)) {
                    item.setFolderId(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_FOLDER_ID, 0));
                    item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE, attrTitle, ""));
                    screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                    item.setScreen(screenId);
                    container = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CONTAINER, -999);
                    item.setContainer(container);
                    item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                    item.setSpanX(1);
                    item.setSpanY(1);
                    if (container >= 0) {
                        item.setRank(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                    }
                    item.setItemType(10);
                    item.setTypeLabel("userfolder");
                    Logger.d(TAG, "mPaiFavoriteProvider add folder:" + item.toString());
                    mPaiFavorites.add(item);
                    // pai数据不加入桌面布局
                    continue;
                } else if (TAG_FUNCTION.equals(name)) {
                    //功能型快捷方式
                    String className = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_CLASS_NAME, null);
                    String packageName = XmlUtilities.readAttribute(parser, NAMESPACE,
                            ATTR_NAME_PACKAGE_NAME, null);
                    // A function element without both names keeps the undefine label and is
                    // skipped.
                    if (null != className && null != packageName) {
                        item.setClassName(className);
                        item.setPackageName(packageName);
                        screenId = XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_SCREEN, 0);
                        item.setScreen(screenId);
                        item.setTitle(XmlUtilities.readAttribute(parser, NAMESPACE,
                                attrTitle, ""));
                        container = XmlUtilities.readAttribute(parser, NAMESPACE,
                                ATTR_NAME_CONTAINER, -999);
                        item.setContainer(container);
                        item.setX(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_X, 0));
                        item.setY(XmlUtilities.readAttribute(parser, NAMESPACE, ATTR_NAME_Y, 0));
                        item.setSpanX(1);
                        item.setSpanY(1);
                        item.setItemType(43);
                        item.setTypeLabel("function");
                    }

                }

                // Drops celllayout items, unmatched elements and incomplete favorite, widget or
                // function entries.
                if (TAG_FUNCTION_UNDEFINE.equals(item.getTypeLabel())) {
                    continue;
                }
                // addScreenInfo may move the item to the next screen id on a container conflict
                // before the item is stored. Its boolean result is ignored, and the item is kept
                // either way.
                addScreenInfo(container, screenId, isClassic, item);
                if (isClassic) {
                    mClassicFavorites.add(item);
                } else {
                    mDrawerFavorites.add(item);
                }
                // The listener receives each kept item in the same order as the side's list.
                LayoutInfo listener = this.layoutListener;
                if (listener != null) {
                    listener.addFavorite(item);
                }
            }
            // Runs only when the walk ends without an exception.
            dumpInfo(isClassic);
        } catch (NumberFormatException nfe) {
            Logger.d(TAG, "parser xml exception!", nfe);
            return false;
        } catch (XmlPullParserException e) {
            Logger.d(TAG, "parser xml exception!", e);
            return false;
        } catch (IOException e) {
            Logger.d(TAG, "parser xml exception!", e);
            return false;
        }
        return true;
    }

    /**
     * Both paths are blanked first so that path resolution starts over with table index 1. In
     * decouple mode initDecouplePath returns at once for index 1, so the paths stay empty for both
     * loads.
     */
    public void initTables() {
        mClassicWorkspacePath = "";
        mDrawerWorkspacePath = "";
        initWorkspacePath(1);
        loadWorkspace(mContext, true);
        loadWorkspace(mContext, false);
        mLoaded = true;
    }

    /**
     * 动态更新数据
     *
     * @param info       布局数据
     * @param drawerData 是否为抽屉桌面数据
     */
    public void updateLayoutInfo(LayoutInfo info, boolean drawerData) {
        // A null info leaves both sides unchanged.
        if (info == null) {
            return;
        }
        HashSet<ScreenInfo> infos;
        // The side's favorites field is reassigned to what info.getFavorites() returns, and
        // addFolderScreen below then sorts and edits those items.
        if (drawerData) {
            infos = mDrawerLayouts;
            mDrawerFavorites = info.getFavorites();
        } else {
            infos = mClassicLayouts;
            mClassicFavorites=info.getFavorites();
        }
        // The layout set is emptied and rebuilt. Top-level screens come from the id-to-order map
        // with container -100, then each of the info's screens is copied with its own container;
        // style is 1 for drawer and 0 for classic.
        infos.clear();
        for(Map.Entry<Integer, Integer> entry: info.getScreenIdOrderMap().entrySet()){
            ScreenInfo screenInfo = new ScreenInfo();
            screenInfo.setRank(entry.getValue());
            screenInfo.setId(entry.getKey());
            screenInfo.setContainer(-100L);
            screenInfo.setStyle(drawerData ? 1 : 0);
            infos.add(screenInfo);
        }

        for (ScreenInfo screenInfo : info.getScreens()) {
            ScreenInfo screenInfo2 = new ScreenInfo();
            screenInfo2.setRank(screenInfo.getRank());
            screenInfo2.setId(screenInfo.getScreen());
            screenInfo2.setContainer(screenInfo.getContainer());
            screenInfo2.setStyle(drawerData ? 1 : 0);
            infos.add(screenInfo2);
        }
        Logger.d(TAG, "addFolderScreen after updateLayoutInfo 0.");
        // Folder pages are added before ScreenDataChecker runs, so fixScreens receives the
        // completed layout set and favorites.
        addFolderScreen(drawerData);

        if (drawerData) {
            // The checker gets the side's current favorites and layouts plus a flag that is true
            // for drawer data.
            ScreenDataChecker.create(mDrawerFavorites, mDrawerLayouts, true).fixScreens();
        } else {
            ScreenDataChecker.create(mClassicFavorites, mClassicLayouts, false).fixScreens();
        }
    }

    /**
     * Produces output only when Logger.sIsLoggable is set; it prints the side's screen-map size,
     * grid size, favorite count and each item.
     */
    public void dumpInfo(boolean isClassic) {
        if (Logger.sIsLoggable) {
            if (isClassic) {
                Logger.d(TAG, "dumpInfo-default mClassicWorkspaceFavorite is："
                        + "\n screenCount = " + mClassicScreenMap.size() + "\n (cellLayoutCellX, cellLayoutCellY) = ("
                        + mCellLayoutCellX + ", " + mCellLayoutCellY + ").,mClassicWorkspaceFavorite:" + mClassicFavorites.size());
                Logger.d(TAG, "Classic Favorites are：");
                // The favorites are wrapped in a VersionedList and read back through getItems(),
                // and a null result is logged as an empty list.
                VersionedList<ItemInfo2> list = new VersionedList<>(mClassicFavorites);
                if (list.getItems() != null) {
                    for (ItemInfo2 item : list.getItems()) {
                        Logger.d(TAG, "\n" + item);
                    }
                } else {
                    Logger.d(TAG, "mClassicWorkspaceFavorite is empty");
                }

            } else {
                Logger.d(TAG, "dumpInfo-default mDrawerWorkspaceFavorite is："
                        + "\n screenCount = " + mDrawerScreenMap.size() + "\n (cellLayoutCellX, cellLayoutCellY) = ("
                        + mDrawerCellLayoutCellX + ", " + mDrawerCellLayoutCellY + ").,mDrawerWorkspaceFavorite:" + mDrawerFavorites.size());
                Logger.d(TAG, "Drawer Favorites are：");
                VersionedList<ItemInfo2> list = new VersionedList<>(mDrawerFavorites);
                if (list.getItems() != null) {
                    for (ItemInfo2 item : list.getItems()) {
                        Logger.d(TAG, "\n" + item);
                    }
                } else {
                    Logger.d(TAG, "mDrawerWorkspaceFavorite is empty");
                }
            }
        }
    }

    /**
     * 查询Folder所在的布局，有多个时取rank最大的
     */
    public final ScreenInfo findFolderLayout(@NonNull HashSet<ScreenInfo> layoutSet, long container) {
        // Among the layouts with the given container, the one with the highest rank is returned,
        // or null when there are none. For ranks 0, 1 and 1, the first rank-1 layout met in
        // HashSet order wins.
        ScreenInfo folder = null;
        for (ScreenInfo layout : layoutSet) {
            if (layout.getContainer() == container) {
                if (folder == null || folder.getRank() < layout.getRank()) {
                    folder = layout;
                }
            }
        }
        return folder;
    }

    /**
     * 确保Folder所在的屏幕不与其他屏幕冲突
     *
     * @param screen    screen-id
     * @param folderId  folder-id
     * @return 不存在则返回null
     */
    public final ScreenInfo findConflictLayout(HashSet<ScreenInfo> layoutSet, int screen, int folderId) {
        // Returns the first layout, in HashSet order, on the same screen id but with a different
        // container. addScreenInfo passes the item's container as folderId.
        for (ScreenInfo layout : layoutSet) {
            if (layout.getScreen() == screen && layout.getContainer() != folderId) {
                return layout;
            }
        }
        return null;
    }

    public final int maxCellIndexOfFolder(@NonNull HashSet<ScreenInfo> layoutSet, long container) {
        // Starts at -1, so a container with no layouts gives -1 and the next page rank computed by
        // addFolderScreen is 0.
        int ret = -1;
        for (ScreenInfo layout : layoutSet) {
            if (layout.getContainer() == container) {
                if (layout.getRank() > ret) {
                    ret = layout.getRank();
                }
            }
        }
        return ret;
    }

    /**
     * 新增screen layout信息。
     * 如果该layout已经存在，则不添加
     * 如果该layout容器Id冲突，则修正为另外一个
     *
     * @return true:添加成功，false:添加失败
     */
    public final boolean addScreenInfo(int container, int screen, boolean isClassic,ItemInfo2 item) {
        // Picks the layout set for the side; style 1 marks drawer layouts and 0 marks classic.
        HashSet<ScreenInfo> infos;
        if (isClassic) {
            infos = mClassicLayouts;
        } else {
            infos = mDrawerLayouts;
        }
        // On a conflict the screen id moves up by exactly one, and the item is updated to match,
        // with no second conflict check. For example, a layout on screen 2 with container -100,
        // followed by an item on screen 2 in container 5, moves that item to screen 3.
        ScreenInfo conflict = findConflictLayout(infos, screen, container);
        if (conflict != null) {
            screen++;
            item.setScreen(screen);
        }

        // If any layout already sits on the final screen id, no layout is added and false is
        // returned; this is the usual outcome for the second and later items on one screen.
        for (ScreenInfo layout : infos) {
            if (layout.getScreen() == screen) {
                return false;
            }
        }
        Logger.d(TAG, "addScreenInfo：container:" + container + ":id:" + screen + ":style:" + isClassic + ":success");
        ScreenInfo layout;
        layout = new ScreenInfo();
        // The rank is the number of layouts already in that container, so the first page of a
        // container gets rank 0 and the second gets rank 1.
        layout.setRank(countLayoutsInContainer(infos, container));
        layout.setId(screen);
        layout.setContainer(container);
        layout.setStyle(!isClassic ? 1 : 0);
        infos.add(layout);
        return true;
    }

    public final int countLayoutsInContainer(HashSet<ScreenInfo> layoutSet, int container) {
        // Counts by exact container match over the whole set.
        int count = 0;
        for (ScreenInfo layout : layoutSet) {
            if (layout.getContainer() == container) {
                count++;
            }
        }
        return count;
    }

    /**
     * Created lazily and cleared by each addFolderScreen call; it counts the items placed per
     * folder page, keyed by screen id.
     */
    public HashMap<Long, Integer> mFolderCellCounts;

    /**
     * 为没有布局的Folder对象创建布局，并生成所有的 ItemInfo2 的位置坐标以及存在的Folder内的数据
     *
     * @param drawerData
     */
    public final void addFolderScreen(boolean drawerData) {
        // Works on the side chosen by drawerData, the same pairing of favorites and layouts that
        // updateLayoutInfo rebuilt.
        HashSet<ScreenInfo> infos;
        ArrayList<ItemInfo2> favorites;
        if (drawerData) {
            infos = mDrawerLayouts;
            favorites = mDrawerFavorites;
        } else {
            infos = mClassicLayouts;
            favorites = mClassicFavorites;
        }
        // The favorites field can become null only through updateLayoutInfo's assignment; in that
        // case nothing is placed.
        if (favorites == null || infos == null) {
            Logger.d(TAG, "addFolderScreen after updateLayoutInfo 1 . favorites == null ? " + (favorites == null));
            return;
        }
        // Finds the highest screen id so that new folder pages get fresh ids. If any layout
        // already has a container of 0 or more, the method returns without placing items.
        long maxScreenId = -1;
        for (ScreenInfo layout : infos) {
            if (layout.getContainer() >= 0) {
                Logger.d(TAG, "addFolderScreen after updateLayoutInfo 1. has folder return");
                return;
            }
            if (layout.getScreen() > maxScreenId) {
                maxScreenId = layout.getScreen();
            }
        }
        if (mFolderCellCounts == null) {
            mFolderCellCounts = new HashMap<>();
        }
        mFolderCellCounts.clear();

        // Sorts the side's favorites list in place by ascending rank, so contained items fill
        // folder cells in rank order.
        favorites.sort((a,b)-> compareFavorites(a,b));
        for (ItemInfo2 info : favorites) {
            // Only items in a container of 0 or more are positioned; top-level items are left as
            // they are.
            if (info.getContainer() >= 0) {
                //Folder exist
                ScreenInfo folder = findFolderLayout(infos, info.getContainer());
                // A page is created when findFolderLayout finds none for the container. The second
                // test compares the count stored under the page's screen with a multiple of 16.
                if (folder == null || (mFolderCellCounts.get(folder.getScreen()) != null && (mFolderCellCounts.get(folder.getScreen()) % 16) == 0)) {
                    //OK,add a new fold layout。
                    folder = new ScreenInfo();
                    // A new page gets rank one above the container's highest and id one above the
                    // highest screen id seen. With a highest id of 7, the first new page is 8 and
                    // the next is 9.
                    folder.setRank(maxCellIndexOfFolder(infos, info.getContainer()) + 1);
                    maxScreenId += 1;
                    folder.setId(maxScreenId);
                    folder.setContainer(info.getContainer());
                    folder.setStyle(drawerData ? 1 : 0);
                    infos.add(folder);
                    Logger.d(TAG, "addFolderScreen after updateLayoutInfo 2." + folder);
                }
                long screen = folder.getScreen();
                // The per-page count increases by one per item. Cell positions come from it, four
                // to a row: count 6 gives x = 5 % 4 = 1 and y = (5 / 4) % 4 = 1.
                Integer cellCount = mFolderCellCounts.get(screen);
                if (cellCount == null) {
                    cellCount = 0;
                }
                cellCount = cellCount + 1;
                mFolderCellCounts.put(screen, cellCount);
                // The item moves onto the folder page's screen id, replacing any screen it was
                // parsed with.
                info.setScreen(screen);//设置x,y的值
                info.setX((cellCount - 1) % 4);
                info.setY(((cellCount - 1) / 4) % 4);
            }
        }
    }

    /**
     * The getters return the live fields rather than copies, so a caller that changes a returned
     * collection changes this manager's state.
     */
    public int getCellLayoutCellX() {
        return mCellLayoutCellX;
    }

    public int getCellLayoutCellY() {
        return mCellLayoutCellY;
    }

    public HashSet<ScreenInfo> getClassicLayouts() {
        return mClassicLayouts;
    }

    public ArrayList<ItemInfo2> getClassicFavorites() {
        return mClassicFavorites;
    }

    public ArrayList<PluginConfig> getWidgets() {
        return mWidgets;
    }

    public int getDrawerCellLayoutCellX() {
        return mDrawerCellLayoutCellX;
    }

    public int getDrawerCellLayoutCellY() {
        return mDrawerCellLayoutCellY;
    }

    public HashSet<ScreenInfo> getDrawerLayouts() {
        return mDrawerLayouts;
    }

    public ArrayList<ItemInfo2> getDrawerFavorites() {
        return mDrawerFavorites;
    }

    public ArrayList<ItemInfo2> getFolderFavorites() {
        return mFolderFavorites;
    }

    public ArrayList<ItemInfo2> getPaiFavorites() {
        return mPaiFavorites;
    }

    public ArrayList<String> getFavoritePackages() {
        return mFavoritePackages;
    }

    /**
     * 初始化路径
     */
    public void initDecouplePath(int tableIndex) {
        // Index 1 returns with both paths unchanged, which after initTables means empty.
        if (tableIndex == 1) {
            return;
        }
        // A classic file from VgcSdkManager that exists is used for both sides and sets
        // vgcFileExists; when it does not exist, vgcFileExists is cleared.
        VgcSdkManager vgcSdkManager = VgcSdkManager.getInstance();
        String classicWorkspacePath = vgcSdkManager.getFile("launcher_file_path", "");
        if ((new File(classicWorkspacePath)).exists()) {
            mClassicWorkspacePath = classicWorkspacePath;
            mDrawerWorkspacePath = classicWorkspacePath;
            vgcFileExists = true;
        } else {
            vgcFileExists = false;
        }
        // An existing drawer file replaces only the drawer path, and the last line of this method
        // overwrites that again with the classic path.
        String drawerWorkspacePath = vgcSdkManager.getFile("drawer_launcher_file_path", "");
        if ((new File(drawerWorkspacePath)).exists()) {
            mDrawerWorkspacePath = drawerWorkspacePath;
        }
        // The system property value is used as a directory name under mPreloadDir when the preload
        // file path is built below.
        final String typePath = SystemPropertiesUtils.get("ro.vivo.oem.name", "");
        Logger.d(TAG, "initDecouplePath tableIndex:" + tableIndex + ",mClassicWorkspacePath:" + mClassicWorkspacePath + ",typePath:" + typePath);
        // The chain runs only while the classic path is still empty: demo config in demo mode,
        // then mPreloadDir + property + "/preconfig.xml", then the table's preconfig path, then
        // its default path, and finally empty if none exists.
        if (TextUtils.isEmpty(mClassicWorkspacePath)) {
            mClassicWorkspacePath = "";
            if (LauncherEnvironmentManager.getInstance().isDemoMode()) {
                mClassicWorkspacePath = SpProxy.getDemoLauncherConfig();
                Logger.d(TAG, "demo_pre_launcher_config:" + mClassicWorkspacePath);
            }
            if (!(new File(mClassicWorkspacePath)).exists()) {
                Logger.d(TAG, "file not found:" + mClassicWorkspacePath);
                // With the default mPreloadDir and a property value of "abc", this gives
                // /data/preload/abc/preconfig.xml.
                mClassicWorkspacePath = mPreloadDir + typePath + "/preconfig.xml";
                File file = new File(mClassicWorkspacePath);
                if (!file.exists()) {
                    mClassicWorkspacePath = TableManager.findWorkspaceTable(0, tableIndex)
                            .getPreconfigPath();
                    file = new File(mClassicWorkspacePath);
                    if (!file.exists()) {
                        mClassicWorkspacePath = TableManager.findWorkspaceTable(0, tableIndex)
                                .getDefaultPath();
                    }
                    file = new File(mClassicWorkspacePath);
                    if (!file.exists()) {
                        mClassicWorkspacePath = "";
                    }

                }
            }
        }
        // In the multiuser custom model the table's preconfig path replaces any path found above,
        // without an existence check.
        if (PolicyStateChangeReceiver.isMultiuserCustomModel()) {
            mClassicWorkspacePath = TableManager
                    .findWorkspaceTable(0, tableIndex)
                    .getPreconfigPath();
        }
        Logger.d(TAG, "initDecouplePath classic workspace path is : " + mClassicWorkspacePath);
        // After this method the drawer side always shares the classic path.
        mDrawerWorkspacePath = mClassicWorkspacePath;
    }

    /**
     * 初始化工作空间本地保存路径
     */
    public void initPath(int tableIndex) {
        // The VGC paths are applied first, so the table fallbacks below run only for a path that
        // VGC left empty.
        deliveryVgc(tableIndex);
        Logger.d(TAG, "initPath tableIndex : " + tableIndex);
        // Classic fallback order: preconfig path of the given table, then that table's default
        // path, then table 0's default path; the last step is used without an existence check.
        if (TextUtils.isEmpty(mClassicWorkspacePath)) {
            mClassicWorkspacePath = TableManager
                    .findWorkspaceTable(0, tableIndex)
                    .getPreconfigPath();
            File file = new File(mClassicWorkspacePath);
            if (!file.exists()) {
                mClassicWorkspacePath = TableManager.findWorkspaceTable(0, tableIndex)
                        .getDefaultPath();
            }
            file = new File(mClassicWorkspacePath);
            if (!file.exists()) {
                mClassicWorkspacePath = TableManager.findWorkspaceTable(0, 0).getDefaultPath();
            }
        }
        // As in initDecouplePath, the multiuser custom model forces the table's preconfig path for
        // the classic side.
        if (PolicyStateChangeReceiver.isMultiuserCustomModel()) {
            mClassicWorkspacePath = TableManager
                    .findWorkspaceTable(0, tableIndex)
                    .getPreconfigPath();
        }
        Logger.d(TAG, "initPath classic workspace path is : " + mClassicWorkspacePath);
        // The drawer side uses findWorkspaceTable(1, …), where the classic side uses (0, …): its
        // preconfig path, then its default path, then the classic path when neither exists.
        if (TextUtils.isEmpty(mDrawerWorkspacePath)) {
            mDrawerWorkspacePath = TableManager
                    .findWorkspaceTable(1, tableIndex)
                    .getPreconfigPath();
            File file = new File(mDrawerWorkspacePath);
            if (!file.exists()) {
                mDrawerWorkspacePath = TableManager
                        .findWorkspaceTable(1, tableIndex)
                        .getDefaultPath();
                file = new File(mDrawerWorkspacePath);
                if (!file.exists()) {
                    mDrawerWorkspacePath = mClassicWorkspacePath;
                }
            }

        }
        Logger.d(TAG, "initPath drawer workspace path is : " + mDrawerWorkspacePath);

    }

    /**
     * 读取下载目录中的插件配置。
     * 已有同包名的插件时，以下载配置中相同className的尺寸信息更新该插件。
     */
    public void initWidgetDownload() {
        Logger.d(TAG, "initWidgetDownload start!");
        // The widget list is rebuilt on each call, starting empty.
        mWidgets.clear();
        // Installed hosts, keyed by package name, are the base. Each package matched by a download
        // is removed from the map after being added, and the rest are appended at the end, so each
        // installed package appears in mWidgets at most once.
        Map<String, PluginConfig> installedPlugins = AppWidgetUtils.getInstalledWidgetHostPackages();
        String unzipPath = "/data/bbkcore/download/widget/";
        // Each entry's name is taken as a package name; listFiles returns null when the directory
        // is missing, and then only installed hosts are added.
        File[] widgetFiles = new File(unzipPath).listFiles();
        if (widgetFiles != null) {
            for (File widgetFile : widgetFiles) {
                String pkgName = widgetFile.getName();
                // A negative version code skips the entry; the configuration is looked up only for
                // the version currently installed.
                int versionCode = LauncherUtilities.getPackageVersionCode(pkgName);
                if (versionCode < 0) {
                    Logger.w(TAG, "pkgName is not exist!");
                    continue;
                }
                // For example, package directory com.example.w with version code 12 gives
                // unzipPath + "com.example.w/12", which must be a directory.
                File unzipFileForVersion = new File(unzipPath + pkgName + "/" + versionCode);
                if (!unzipFileForVersion.isDirectory()) {
                    Logger.w(TAG, "unzipFileForVersion is not directory!");
                    continue;
                }
                // Matches the .json extension in any letter case, lower-casing with the default
                // locale.
                File[] widgetJsonFiles = unzipFileForVersion.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.toLowerCase(Locale.getDefault()).endsWith(".json");
                    }
                });
                if (widgetJsonFiles == null || widgetJsonFiles.length == 0) {
                    Logger.w(TAG, "widgetJsonFiles = null!");
                    continue;
                }

                // Only the first JSON file listed is used, and File.listFiles gives no ordering
                // guarantee.
                String json = FileUtils.readFile(widgetJsonFiles[0]);
                // Removes all whitespace, including any inside string values, and then removes a
                // comma right before a closing brace. For example, "{ \"a\": 1,\n}" becomes
                // "{\"a\":1}" before Gson-based parsing.
                json = json.replaceAll("\\s", "");
                json = json.replaceAll("\\n", "");
                json = json.replaceAll("\\r", "");
                json = json.replaceAll(",\\}", "\\}");
                try {
                    PluginConfig pluginInSdcard = JsonUtil.fromJson(json, PluginConfig.class);
                    if (pluginInSdcard != null) {
                        PluginConfig installedPlugin = installedPlugins.get(pkgName);
                        if (installedPlugin != null) {
                            // 更新插件的尺寸信息，按className比对
                            for (PluginConfig.ProviderInfo providerInSdcard : pluginInSdcard.mProvider) {
                                for (PluginConfig.ProviderInfo providerInstalled : installedPlugin.mProvider) {
                                    if (providerInSdcard.mClassName.equals(
                                            providerInstalled.mClassName)) {
                                        providerInstalled.mMinWidth =
                                                providerInSdcard.mMinWidth;
                                        providerInstalled.mMinHeight =
                                                providerInSdcard.mMinHeight;
                                    }
                                }
                            }
                            mWidgets.add(installedPlugin);
                            // 经过以上逻辑的，从installedPlugins中移除。
                            installedPlugins.remove(pkgName);
                            continue;
                        }
                        // A downloaded config whose package has no installed host is added as
                        // parsed.
                        mWidgets.add(pluginInSdcard);
                    }
                } catch (JsonSyntaxException jse) {
                    Logger.e(TAG, "JsonSyntaxException:", jse);
                }
            }
        } else {
            Logger.w(TAG, "widgetFiles = null!");
        }
        mWidgets.addAll(installedPlugins.values());
        Logger.d(TAG, "initWidgetDownload end : size = " + mWidgets.size());
    }

    /**
     * The decouple setting chooses between the VGC-and-preload chain of initDecouplePath and the
     * table chain of initPath.
     */
    public void initWorkspacePath(int tableIndex) {
        boolean isDecouple = LauncherEnvironmentManager.getInstance().isDecoupleEnabled();
        Logger.dc(TAG, "initWorkspacePath is decouple:" + isDecouple + ",tableIndex:" + tableIndex);
        if(isDecouple) {
            initDecouplePath(tableIndex);
        } else {
            initPath(tableIndex);
        }
    }

    /**
     * Set by both initDecouplePath and deliveryVgc. deliveryVgc changes it only while VGC is
     * activated, so otherwise the previous value remains.
     */
    public boolean vgcFileExists = false;

    public boolean getVgcFileExists() {
        return vgcFileExists;
    }

    /**
     * Base directory for the preload configuration that initDecouplePath tries.
     */
    public String mPreloadDir = "/data/preload/";

    /**
     * VGC生效时，先取VGC中配置的桌面文件路径
     */
    private void deliveryVgc(int tableIndex) {
        // Does nothing unless VGC is activated, which leaves both paths for the table fallbacks in
        // initPath.
        if (VgcSdkManager.isVgcActivated()) {
            VgcSdkManager vgcSdkManager = VgcSdkManager.getInstance();

            // An existing classic file sets both paths; an existing drawer file then overrides
            // only the drawer path, and here that override is kept.
            String classicWorkspacePath = vgcSdkManager.getFile("launcher_file_path", "");
            if ((new File(classicWorkspacePath)).exists()) {
                mClassicWorkspacePath = classicWorkspacePath;
                mDrawerWorkspacePath = classicWorkspacePath;
                vgcFileExists = true;
            } else {
                vgcFileExists = false;
            }

            String drawerWorkspacePath = vgcSdkManager.getFile("drawer_launcher_file_path", "");
            if ((new File(drawerWorkspacePath)).exists()) {
                mDrawerWorkspacePath = drawerWorkspacePath;
            }
            Logger.d(TAG, "initPath vgc mClassicWorkspacePath:" + mClassicWorkspacePath + ",mDrawerWorkspacePath:" + mDrawerWorkspacePath);
        }
    }

    /**
     * When set, parseWorkspace clears its favorites and adds each kept item, so it mirrors the
     * side parsed most recently.
     */
    public LayoutInfo layoutListener = null;

    /**
     * Resolves paths for the desktop index that DoubleDesktopManager reports, then reloads classic
     * and then drawer.
     */
    public void reloadFromTableIndex() {
        initWorkspacePath(DoubleDesktopManager.getInstance().getCurrentDesktopIndex());
        loadWorkspace(mContext, true);
        loadWorkspace(mContext, false);
        mLoaded = true;
    }

    /**
     * Unlike initTables, the paths are not blanked first. Where a path is already non-empty, path
     * resolution keeps it unless VGC or the multiuser override replaces it.
     */
    public void reloadWithDefaultTable() {
        initWorkspacePath(0);
        loadWorkspace(mContext, true);
        loadWorkspace(mContext, false);
        mLoaded = true;
    }

}
