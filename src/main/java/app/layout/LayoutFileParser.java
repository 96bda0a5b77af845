/*
 * Reads launcher layout XML files into a LayoutInfo, and can also snapshot the launcher's current
 * items and screens into one. createParser turns a file into an in-memory pull parser that each
 * parse method starts from. detectLayoutType scans the file first to decide whether item types go
 * through CodeConverter; parseLayout or parseLayoutWithData then walk the tags, and
 * parseLayoutWithData passes favorites to parseFavorite for filtering. A layoutcount tag, or the
 * first unmatched tag before one, saves grid counts and then re-initialises
 * LauncherEnvironmentManager in a fixed order. loadLayout and loadFromDeskStyle fill a LayoutInfo
 * from the live model, desk-style data and hotseat table rows instead of a file.
 */
package app.layout;

import android.content.ComponentName;

import codes.CodeConverter;
import codes.LayoutInfo;

import app.collection.VersionedSparseArray;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.debug.DataItem;

import log2.Logger;

import app.launcher.LauncherModel;

import app.crypto.SettingsProviderCall;
import app.crypto.XmlUtilities;

import app.workspace.table.TableManager;

import launcher.easytransfer.EasyTransferManager;

import app.util3.LauncherUtilities;

import app.workspace2.ItemInfo2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Analysis xml file
 */
public class LayoutFileParser {

    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "Launcher.LayoutFileParser";
    /**
     * Element names are compared with equals, so matching is case-sensitive and each value must
     * match the file's element name exactly as spelled; screen tags are only read while inside the
     * TAG_SERIORDER element.
     */
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG_SERIORDER = "sereenorder";
    private static final String TAG_SCREEN = "screen";
    private static final String TAG_LAYOUTCOUNT = "layoutcount";
    private static final String TAG_CONFIG = "config";

    /**
     * Loads the current launcher items and screens into the layout info.
     * @param layoutInfo layout info to fill
     */
    public final void loadLayout(LayoutInfo layoutInfo) {
        // The three lists are cleared first so a repeated call replaces earlier results rather
        // than appending to them; screens added through addScreen are not cleared here.
        layoutInfo.getWorkspaceFavorites().clear();
        layoutInfo.getFolderFavorites().clear();
        layoutInfo.getFavorites().clear();
        // Desk style 1 takes its items from loadFromDeskStyle and its screens from the hotseat
        // table, both with mode 0 instead of the style value; other styles pass the style value
        // itself.
        if (LauncherEnvironmentManager.getInstance().getDesktopStyle() == 1) {
            int desktopMode = 0;
            loadFromDeskStyle(layoutInfo, desktopMode);
            // Each table row becomes a ScreenInfo built from _id and screen_order, with
            // screen_container applied only when that column is present.
            JSONArray jti = TableManager.findHotseatTable(0, desktopMode).queryToJsonArray(
                    LauncherApplication.getInstance().getContentResolver(), false);
            try {
                for (int i = 0; i < jti.length(); i++) {
                    JSONObject tempItem = (JSONObject) jti.get(i);
                    // The id and order casts assume the JSON columns come back as Integer; any
                    // other type throws and the catch below stops the whole screen loop, keeping
                    // only screens added before the failure. The container is stored as a long,
                    // so it is read through getInt.
                    int id = (Integer) tempItem.get("_id");
                    int screen = (Integer) tempItem.get("screen_order");
                    ScreenInfo screenInfo = new ScreenInfo(id, screen);
                    if (tempItem.has("screen_container")) {
                        int container = tempItem.getInt("screen_container");
                        screenInfo.setContainer(container);
                    }
                    layoutInfo.addScreen(screenInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG, e.toString());
            }
        } else {
            // When no file layout has been loaded, favorites come from the model's live item list;
            // otherwise the desk-style data for the current style is used.
            if (!LauncherEnvironmentManager.getInstance().isFileLayoutLoaded()) {
                ArrayList<com.evmerel.launcher2.data.info.ItemInfo2> items = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList();
                Logger.d(TAG, "items.size(): " + items.size());
                // An empty list is refilled from the item cache in the cache's index order; a
                // value that fails is logged and skipped without stopping the rest.
                if (items.size() == 0) {
                    VersionedSparseArray<com.evmerel.launcher2.data.info.ItemInfo2> newItems = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                    LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();
                    for (int i = 0; i < newItems.size(); i++) {
                        try {
                            com.evmerel.launcher2.data.info.ItemInfo2 newItem = newItems.valueAt(i);
                            Logger.d(TAG, "newItem: " + newItem.toString());
                            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().add(newItem);
                        } catch (Exception e) {
                            Logger.w(TAG, "getNewAppData exception: ", e);
                        }
                    }
                }
                // Each model item becomes a favorite whose raw folder id is the item id. A failure
                // on one item, such as a null title, is caught inside the loop, so only that item
                // is lost.
                for (int i = 0; i < items.size(); i++) {
                    try {
                        com.evmerel.launcher2.data.info.ItemInfo2 item = items.get(i);
                        ItemInfo2 favorite = new ItemInfo2();
                        favorite.setFolderIdRaw(item.getItemId());
                        favorite.setTitle(item.getTitle().toString());
                        favorite.setItemType(item.getType());
                        // Intent and class name are set only when the intent carries a component;
                        // a component name in the item's attribute then overrides the class name.
                        if (item.getIntent() != null && item.getIntent().getComponent() != null) {
                            favorite.setIntent(item.getIntent().getComponent().flattenToString());
                            favorite.setClassName(item.getComponent2().getClassName());
                        }
                        favorite.setPackageName(item.getPackageName3());
                        if (item.getAttribute() != null && item.getAttribute().getComponentName() != null) {
                            favorite.setClassName(item.getAttribute().getComponentName().getClassName());
                        }
                        // Screen, container, position and span are copied field by field: the
                        // container comes from getOrderIndex, x from getAttributeType and y from
                        // getPriority.
                        favorite.setScreen(item.getScreenId());
                        favorite.setContainer(item.getOrderIndex());
                        favorite.setX(item.getAttributeType());
                        favorite.setY(item.getPriority());
                        favorite.setSpanX(item.getSpanX());
                        favorite.setSpanY(item.getSpanY());
                        Logger.d(TAG, "favorite: " + favorite.toString());
                        layoutInfo.addFavorite(favorite);
                    } catch (Exception e) {
                        Logger.w(TAG, "getNewAppData data exception: ", e);
                    }
                }
            } else {
                loadFromDeskStyle(layoutInfo, LauncherEnvironmentManager.getInstance().getDesktopStyle());
            }
            // Screens on this path come from the hotseat table for the current desktop style; a
            // failing row ends the loop just as in the style-1 branch.
            JSONArray jaItems = TableManager.findHotseatTable(0, LauncherEnvironmentManager.getInstance().getDesktopStyle())
                    .queryToJsonArray(LauncherApplication.getInstance().getContentResolver(), false);
            try {
                for (int i = 0; i < jaItems.length(); i++) {
                    JSONObject tempItem = (JSONObject) jaItems.get(i);
                    int id = (Integer) tempItem.get("_id");
                    int screen = (Integer) tempItem.get("screen_order");
                    ScreenInfo screenInfo = new ScreenInfo(id, screen);
                    if (tempItem.has("screen_container")) {
                        int container = tempItem.getInt("screen_container");
                        screenInfo.setContainer(container);
                    }
                    layoutInfo.addScreen(screenInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG, e.toString());
            }
        }
    }

    /**
     * Reads the useNewPhoneLayout attribute of the config tag.
     * @param xmlPath file path
     * @return the attribute's value, false if it is missing or the file can't be parsed
     */
    public boolean readUseNewPhoneLayout(String xmlPath) {
        // A null parser (empty path, empty or unreadable file, or parser setup error) yields
        // false.
        XmlPullParser parser = createParser(xmlPath);
        if (null == parser) {
            return false;
        }
        boolean useNewPhoneStyle = false;
        try {
            int type;
            // The whole document is scanned, so if several config tags exist the last one decides.
            // Boolean.valueOf is true only for "true" in any letter case, and false when the
            // attribute is missing.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_CONFIG.equals(tag)) {
                        useNewPhoneStyle = Boolean.valueOf(parser.getAttributeValue(null, "useNewPhoneLayout"));
                        Logger.d(TAG, " useNewPhoneLayout: " + useNewPhoneStyle);
                    }
                }
            }
        } catch (NumberFormatException | XmlPullParserException | IOException nfe) {
            Logger.e(TAG, "parser xml Exception!", nfe);
            return false;
        }
        return useNewPhoneStyle;
    }

    /**
     * Reads the whole file into memory through XmlUtilities and returns a parser positioned before
     * the first event, or null for a null or empty path, an empty file or a parser setup error.
     * Each call builds a new parser, which is why detectLayoutType and the parse methods each read
     * the file again.
     */
    public final XmlPullParser createParser(String xmlPath) {
        if (xmlPath == null || xmlPath.isEmpty()) {
            Logger.d(TAG, "illegal file path!");
            return null;
        }

        StringBuilder xml = XmlUtilities.readXmlFile(xmlPath, TAG);
        XmlPullParser parser;
        if (xml == null || xml.length() <= 0) {
            return null;
        } else {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();

                parser.setInput(new StringReader(xml.toString()));
            } catch (XmlPullParserException nfe) {
                Logger.e(TAG, "create xml parser exception!", nfe);
                return null;
            }
        }
        return parser;
    }

    /**
     * Turns one favorite tag into a new ItemInfo2 and adds it to the workspace or folder list of
     * layoutInfo unless it duplicates an entry of items. The parser must sit on a favorite
     * START_TAG; only attributes are read, and the parser is not advanced. An unparsable itemType
     * throws NumberFormatException to the caller, while any later failure is logged and the
     * favorite is dropped.
     */
    public void parseFavorite(XmlPullParser parser, ArrayList<ItemInfo2> items, int layoutVersion, LayoutInfo layoutInfo) {
        int type = 0;
        Integer itemTypeTmp = Integer.valueOf(parser.getAttributeValue(null, "itemType"));
        Integer itemType = itemTypeTmp;
        // Layout versions 0 and 2 have their item type passed through CodeConverter.toPublicCode;
        // version 1 keeps the file's value, and every later check here uses the resulting type.
        if (0 == layoutVersion || 2 == layoutVersion) {
            itemType = CodeConverter.toPublicCode(itemTypeTmp);
        }
        ItemInfo2 favorite = new ItemInfo2();
        try {
            // The new item gets a freshly generated id from the settings provider call as its raw
            // folder id, while the file's _id is kept as id; the folder pass in
            // parseLayoutWithData matches folder children against that file id and re-points them
            // to the fresh one.
            Long newId = Long.valueOf(SettingsProviderCall.callSettings(LauncherApplication.getInstance().getContentResolver(), "generate_new_item_id").getLong("value"));
            favorite.setFolderIdRaw(newId);
            Long id = Long.valueOf(Integer.valueOf(parser.getAttributeValue(null, "_id")));
            favorite.setTitle(parser.getAttributeValue(null, "title"));
            favorite.setItemType(itemType);
            favorite.setIntent(parser.getAttributeValue(null, "intent"));
            favorite.setScreen(Integer.valueOf(parser.getAttributeValue(null, "screen")));
            // The screen value is read back as an int so it can feed the mode computation below.
            type = Integer.parseInt(String.valueOf(favorite.getScreen()));
            favorite.setContainer(Integer.valueOf(parser.getAttributeValue(null, "container")));
            favorite.setX(Integer.valueOf(parser.getAttributeValue(null, "x")));
            favorite.setY(Integer.valueOf(parser.getAttributeValue(null, "y")));
            favorite.setSpanX(Integer.valueOf(parser.getAttributeValue(null, "spanX")));
            favorite.setSpanY(Integer.valueOf(parser.getAttributeValue(null, "spanY")));
            // Container -100 and -101 items go to the workspace list and keep the file id,
            // containers of 0 or above are folder contents, and any other container value is
            // skipped without adding anything.
            if (favorite.getContainer() == -100L) {
                favorite.setId(id);
                // Mode packs screen, row and column as screen*100 + y*10 + x, so screen 2, y 3 and
                // x 1 give 231.
                favorite.setMode(type * 100 + favorite.getY() * 10 + favorite.getX() * 1);
                Boolean hasSamePackage = false;
                // Check whether the repetition
                for (int k = 0; k < items.size(); k++) {
                    String packName = items.get(k).getPackageName();
                    String className = items.get(k).getClassName();
                    String oldTitle = items.get(k).getTitle().toString();
                    String newTitle = LauncherUtilities.getLocalizedTitle(oldTitle);
                    // A favorite counts as a duplicate on a matching localized title, a matching
                    // package name, the launcher's own package, or any existing item at all when
                    // itemType is 20. With an empty items list the loop does not run, so nothing
                    // is a duplicate, even for type 20.
                    if (itemType == 20 || newTitle.equals(favorite.getTitle()) || (packName != null && packName.equals(favorite.getPackageName())) || "com.evmerel.launcher2".equals(favorite.getPackageName())) {
                        Logger.d(TAG, "workspace have app. favorite: " + favorite.toString());
                        hasSamePackage = true;
                        break;
                    }
                }
                // only type 10 items or items passing hasVisiblePackage are added, and only once
                boolean canAdd = itemType == 10 || layoutInfo.hasVisiblePackage(favorite.getPackageName(), 0);
                if (canAdd && !hasSamePackage) {
                    Logger.d(TAG, "workspace favorite: " + favorite.toString());
                    layoutInfo.addWorkspaceFavorite(favorite);
                }
            } else if (favorite.getContainer() == -101L) {
                // Here mode is y*10 + 2828 + x, so y 0 and x 3 give 2831; unlike the -100 branch,
                // this duplicate check ignores item type 20 and the launcher package.
                favorite.setMode(favorite.getY() * 10 + 2828 + favorite.getX() * 1);
                favorite.setId(id);
                Boolean hasSamePackage = false;
                for (int k = 0; k < items.size(); k++) {
                    String packName = items.get(k).getPackageName();
                    String className = items.get(k).getClassName();
                    String oldTitle = items.get(k).getTitle().toString();
                    String newTitle = LauncherUtilities.getLocalizedTitle(oldTitle);
                    if (newTitle.equals(favorite.getTitle()) || (packName != null && packName.equals(favorite.getPackageName()))) {
                        Logger.d(TAG, "hotseat have app. favorite: " + favorite.toString());
                        hasSamePackage = true;
                        break;
                    }
                }
                // only type 10 items or items passing hasVisiblePackage are added, and only once
                boolean canAdd = itemType == 10 || layoutInfo.hasVisiblePackage(favorite.getPackageName(), 0);
                if (canAdd && !hasSamePackage) {
                    Logger.d(TAG, "hotseat favorite: " + favorite.toString());
                    layoutInfo.addWorkspaceFavorite(favorite);
                }
            } else if (favorite.getContainer() >= 0) {
                // Folder contents use x as their rank, get no id, and are judged duplicates by
                // package name only, not by title.
                favorite.setRank(favorite.getX());
                Boolean hasSamePackage = false;
                for (int k = 0; k < items.size(); k++) { // Check whether the repetition
                    String packName = items.get(k).getPackageName();
                    String className = items.get(k).getClassName();
                    if (packName != null && packName.equals(favorite.getPackageName())) {
                        Logger.d(TAG, "folder have app. favorite==" + favorite.toString());
                        hasSamePackage = true;
                        break;
                    }
                }

                // only type 10 items or items passing hasVisiblePackage are added, and only once
                boolean canAdd = itemType == 10 || layoutInfo.hasVisiblePackage(favorite.getPackageName(), 0);
                if (canAdd && !hasSamePackage) {
                    Logger.d(TAG, "folder favorite: " + favorite.toString());
                    layoutInfo.addFolderFavorite(favorite);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "parsing data exception: ", e);
        }
    }

    /**
     * Parse xml files
     * @param xmlPath  file path
     * @param isCheckVersion Whether version detection is required.
     * @return  layout information, null if the file can't be parsed
     */
    public LayoutInfo parseLayout(String xmlPath, boolean isCheckVersion) {
        int layoutVersion = 0;
        if (isCheckVersion) {
            // Without version checking the version stays 0, which still routes item types through
            // CodeConverter.
            layoutVersion = detectLayoutType(xmlPath);
        }
        XmlPullParser parser = createParser(xmlPath);
        if (null == parser) {
            return null;
        }
        int type;
        // Maps package name to a sequence number; it is filled by the load manager, read only for
        // item type 30 favorites, and cleared before a successful return.
        HashMap<String, Integer> shortcutPermission = new HashMap<>();
        LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getShortcutPermissionList(shortcutPermission);

        try {
            LayoutInfo layoutInfo = new LayoutInfo();
            // Records whether grid counts were applied; the first start tag matching no other
            // branch, which can be the root element, applies a 4x7 default once, and a later
            // layoutcount tag still overrides it because that branch ignores this flag.
            boolean layoutCountSet = false;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    try {
                        String tag = parser.getName();
                        final LauncherEnvironmentManager lea = LauncherEnvironmentManager.getInstance();
                        if (TAG_LAYOUTCOUNT.equals(tag)) {
                            layoutCountSet = true;
                            Integer countX = Integer.valueOf(parser.getAttributeValue(null, "countX"));
                            Integer countY = Integer.valueOf(parser.getAttributeValue(null, "countY"));
                            // map 4x5/4x6 to 4x7 and 5x6/5x7 to 5x9
                            if ((countX == 4 && countY == 5) || (countX == 4 && countY == 6)) {
                                countX = 4;
                                countY = 7;
                            } else if ((countX == 5 && countY == 6) || (countX == 5 && countY == 7)) {
                                countX = 5;
                                countY = 9;
                            }
                            // Sizes outside the mapped pairs pass through unchanged, so 5x5 stays
                            // 5x5.
                            Logger.d(TAG, "TAG_LAYOUTCOUNT countX:" + countX + ",countY:" + countY);
                            int[] launcherLayout = new int[]{countX, countY};
                            // The counts are saved before the environment is refreshed, and
                            // refreshLayoutCounts runs before the cell and icon initialisers.
                            LauncherUtilities.saveLayoutCountForDrawer(LauncherApplication.getInstance(), launcherLayout, false);
                            // LauncherEnvironmentManager reset various parameters
                            lea.refreshLayoutCounts();
                            lea.initLauncherCellXY();
                            lea.initIconCellParams();
                        } else if (TAG_FAVORITE.equals(tag)) {
                            Integer itemTypeTmp = Integer.valueOf(parser.getAttributeValue(null, "itemType"));
                            Integer itemType = itemTypeTmp;
                            if (0 == layoutVersion || 2 == layoutVersion) {
                                itemType = CodeConverter.toPublicCode(itemTypeTmp);
                            }
                            ItemInfo2 favorite = new ItemInfo2();
                            // The raw folder id here is the file's _id itself, unlike
                            // parseFavorite, which generates a new one.
                            favorite.setFolderIdRaw(Integer.valueOf(parser.getAttributeValue(null, "_id")));
                            favorite.setTitle(parser.getAttributeValue(null, "title"));
                            favorite.setItemType(itemType);
                            favorite.setIntent(parser.getAttributeValue(null, "intent"));
                            favorite.setScreen(Integer.valueOf(parser.getAttributeValue(null, "screen")));
                            favorite.setContainer(Integer.valueOf(parser.getAttributeValue(null, "container")));
                            favorite.setX(Integer.valueOf(parser.getAttributeValue(null, "x")));
                            favorite.setY(Integer.valueOf(parser.getAttributeValue(null, "y")));
                            favorite.setSpanX(Integer.valueOf(parser.getAttributeValue(null, "spanX")));
                            favorite.setSpanY(Integer.valueOf(parser.getAttributeValue(null, "spanY")));

                            favorite.setItemType(itemType);
                            // Folder contents, with container 0 or above, use x as their rank.
                            if (favorite.getContainer() >= 0) {
                                favorite.setRank(favorite.getX());
                            }

                            // Only type 30 favorites whose package appears in the permission map
                            // get a sequence; all others keep the default.
                            if (favorite.getPackageName() != null && favorite.getItemType() == 30) {
                                if (shortcutPermission.get(favorite.getPackageName()) != null) {
                                    favorite.setSequence(shortcutPermission.get(favorite.getPackageName()));
                                }
                            }
                            layoutInfo.addFavorite(favorite);
                        } else if (TAG_SERIORDER.equals(tag)) {
                            // Events are read until the end tag at the order element's own depth,
                            // so nested tags are consumed here and never reach the outer loop. If
                            // a screen attribute fails to parse, the exception leaves this inner
                            // loop, and the remaining screen tags are then seen by the outer loop,
                            // which has no screen branch.
                            final int seriORderDepth = parser.getDepth();
                            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() != seriORderDepth) {
                                final String orderTag = parser.getName();
                                if (type == XmlPullParser.START_TAG && TAG_SCREEN.equals(orderTag)) {
                                    Integer id = Integer.valueOf(parser.getAttributeValue(null, "_id"));
                                    Integer screen_order = Integer.valueOf(parser.getAttributeValue(null, "screen_order"));
                                    ScreenInfo screenInfo = new ScreenInfo(id.intValue(), screen_order.intValue());
                                    String container = parser.getAttributeValue(null, "screen_container");
                                    // screen_container is optional; without it the ScreenInfo
                                    // keeps its constructed container.
                                    if (container != null) {
                                        screenInfo.setContainer(Integer.parseInt(container));
                                    }
                                    layoutInfo.addScreen(screenInfo);
                                }
                            }
                        } else if (!layoutCountSet) {
                            layoutCountSet = true;
                            Integer countX = 4;
                            Integer countY = 7;
                            Logger.d(TAG, "countX:" + countX + ",countY:" + countY);
                            int[] launcherLayout = new int[]{countX, countY};
                            LauncherUtilities.saveLayoutCountForDrawer(LauncherApplication.getInstance(), launcherLayout, false);
                            // LauncherEnvironmentManager reset various parameters
                            lea.refreshLayoutCounts();
                            lea.initLauncherCellXY();
                            lea.initIconCellParams();
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.e(TAG, "parser xml exception!", nfe);
                    }
                }
            }
            shortcutPermission.clear();
            return layoutInfo;
        } catch (NumberFormatException nfe) {
            Logger.e(TAG, "parser xml NumberFormatException!", nfe);
        } catch (XmlPullParserException | IOException nfe) {
            Logger.e(TAG, "parser xml NumberFormatException!", nfe);
        }
        return null;
    }

    /**
     * update workspace or reset workspace
     * @param xmlpath file path
     * @param isCheckVersion Whether version detection is required.
     * @param items  old data info
     * @param outInfo  layout info to fill
     * @param reset Whether reset
     * @return outInfo, null if the file can't be parsed
     */
    public LayoutInfo parseLayoutWithData(String xmlpath, boolean isCheckVersion, ArrayList<ItemInfo2> items, LayoutInfo outInfo, boolean reset) {
        int layoutVersion = 0;
        if (isCheckVersion) {
            layoutVersion = detectLayoutType(xmlpath);
        }
        XmlPullParser parser = createParser(xmlpath);
        if (null == parser) {
            return null;
        }
        int type;
        int desktopMode = LauncherEnvironmentManager.getInstance().getDesktopStyle();
        boolean layoutCountSet = false;
        try {
            ArrayList<ItemInfo2> outItems;
            if (reset) {
                // loadLayout clears outInfo's workspace, folder and favorite lists first, so on
                // reset the comparison list holds only the current launcher items before any file
                // favorite is parsed.
                loadLayout(outInfo);
                outItems = outInfo.getFavorites();
            } else {
                outItems = items;
            }
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    try {
                        String tag = parser.getName();
                        final LauncherEnvironmentManager lea = LauncherEnvironmentManager.getInstance();
                        if (TAG_LAYOUTCOUNT.equals(tag)) {
                            layoutCountSet = true;
                            Integer countX = 0;
                            Integer countY = 0;
                            if (reset) {
                                // On reset the file's countX and countY are ignored, and the pair
                                // returned by loadCountsOrDefault for the current desktop mode is
                                // used instead.
                                int[] launcherLayout = EasyTransferManager.getInstance().loadCountsOrDefault(0, desktopMode);
                                countX = launcherLayout[0];
                                countY = launcherLayout[1];
                            } else {
                                countX = Integer.valueOf(parser.getAttributeValue(null, "countX"));
                                countY = Integer.valueOf(parser.getAttributeValue(null, "countY"));
                            }
                            Logger.d(TAG, "TAG_LAYOUTCOUNT countX:" + countX + ",countY:" + countY);
                            int[] launcherLayout = new int[]{countX, countY};
                            LauncherUtilities.saveDefaultLayout(LauncherApplication.getInstance(), launcherLayout);
                            // LauncherEnvironmentManager reset various parameters
                            lea.refreshLayoutCounts();
                            lea.initLauncherCellXY();
                            lea.initIconCellParams();

                        } else if (TAG_FAVORITE.equals(tag)) {
                            ArrayList<ItemInfo2> arrayList = outItems;
                            parseFavorite(parser, arrayList, layoutVersion, outInfo);
                        } else if (TAG_SERIORDER.equals(tag)) {
                            final int seriORderDepth = parser.getDepth();
                            // The order element and everything nested in it are skipped so its
                            // screen tags reach no other branch; this method reads no screens.
                            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != seriORderDepth) {
                                parser.getName();
                            }
                        } else if (!layoutCountSet) {
                            // As in parseLayout, the first unmatched tag before any layoutcount
                            // applies 4x7, or on reset the stored counts.
                            layoutCountSet = true;
                            Integer countX = 4;
                            Integer countY = 7;
                            if (reset) {
                                int[] launcherLayout = EasyTransferManager.getInstance().loadCountsOrDefault(0, desktopMode);
                                countX = launcherLayout[0];
                                countY = launcherLayout[1];
                            }
                            Logger.d(TAG, "countX:" + countX + ",countY:" + countY);
                            int[] launcherLayout = new int[]{countX, countY};
                            LauncherUtilities.saveDefaultLayout(LauncherApplication.getInstance(), launcherLayout);
                            // LauncherEnvironmentManager reset various parameters
                            lea.refreshLayoutCounts();
                            lea.initLauncherCellXY();
                            lea.initIconCellParams();
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.e(TAG, "parser xml exception!", nfe);
                    }
                }
            }

            // attach folder contents to their folders and drop folders that got no contents
            for (int i = 0; i < outInfo.getWorkspaceFavorites().size(); i++) {
                // Each workspace favorite of item type 10 has every folder favorite whose
                // container equals its file id re-pointed to its new raw id and added to the
                // favorites list; a type 10 item with file id 7 and new id 120 turns children with
                // container 7 into children of 120.
                ItemInfo2 oldFavorite = (ItemInfo2) outInfo.getWorkspaceFavorites().get(i);
                if (oldFavorite.getItemType() == 10) {
                    Boolean hasThis = false;
                    for (int j = 0; j < outInfo.getFolderFavorites().size(); j++) {
                        ItemInfo2 favorite = (ItemInfo2) outInfo.getFolderFavorites().get(j);
                        if (favorite.getContainer() == oldFavorite.getId()) {
                            Logger.d(TAG, "getFavoriteFolder favorite: " + favorite.toString() + " oldFavorite: " + oldFavorite.toString());
                            favorite.setContainer(oldFavorite.getFolderIdRaw());
                            outInfo.addFavorite(favorite);
                            hasThis = true;
                        }
                        // The removal check runs on the last folder entry, so a type 10 item with
                        // no children is removed and i steps back to revisit the shifted slot;
                        // when the folder list is empty the inner loop never runs and such items
                        // stay.
                        if (j == outInfo.getFolderFavorites().size() - 1 && !hasThis) {
                            outInfo.getWorkspaceFavorites().remove(i);
                            Logger.d(TAG, "getFavoriteFolder remove favorite: " + oldFavorite.toString());
                            i--;
                        }
                    }
                }
            }
            return outInfo;
        } catch (NumberFormatException nfe) {
            Logger.e(TAG, "parser xml Exception!", nfe);
        } catch (XmlPullParserException | IOException nfe) {
            Logger.e(TAG, "parser xml Exception!", nfe);
        }
        return null;
    }

    /**
     * judge xml type
     * @param xmlpath file path
     * @return 2 if a favorite has item type 33 or 34, 1 if one has item type 20, otherwise 0
     */
    public final int detectLayoutType(String xmlpath) {
        XmlPullParser parser = createParser(xmlpath);
        if (null == parser) {
            return 0;
        }
        int type;
        try {
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    try {
                        String tag = parser.getName();
                        if (TAG_FAVORITE.equals(tag)) {
                            Integer itemType = Integer.valueOf(parser.getAttributeValue(null, "itemType"));
                            if (itemType == 33 || itemType == 34) {
                                return 2;
                            } else if (itemType == 20) {
                                return 1;
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.e(TAG, "parser xml exception!", nfe);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            Logger.e(TAG, "parser xml NumberFormatException!", nfe);
        } catch (XmlPullParserException | IOException nfe) {
            Logger.e(TAG, "parser xml NumberFormatException!", nfe);
        }
        return 0;
    }

    /**
     * load default layout
     * @param layoutInfo  layout info to fill
     * @param layout  layout style
     */
    public void loadFromDeskStyle(LayoutInfo layoutInfo, int layout) {
        // readDeskStyle fills layoutInfo.deskItems for the given style; each non-null entry then
        // becomes a favorite appended to the favorites list, which is not cleared here.
        LauncherApplication launcher = LauncherApplication.getInstance();
        layoutInfo.readDeskStyle(launcher, 0, layout);
        if (layoutInfo.deskItems != null) {
            if (layoutInfo.deskItems.size() > 0) {
                for (int i = 0; i < layoutInfo.deskItems.size(); i++) {
                    // Entries are visited by index and fetched by their key, and a failure on one
                    // entry skips only that entry.
                    long key = layoutInfo.deskItems.keyAt(i);
                    try {
                        DataItem item = layoutInfo.deskItems.get(key);
                        if (item != null) {
                            ItemInfo2 favorite = new ItemInfo2();
                            favorite.setFolderIdRaw(item.getId());
                            favorite.setTitle(item.getTitle());
                            // The item type is taken from getRestored, and the modified time below
                            // becomes the timestamp.
                            favorite.setItemType(item.getRestored());
                            String itemIntent = layoutInfo.deskItems.get(key).getIntent();
                            if (null != itemIntent) {
                                // unflattenFromString returns null for a string without a '/', so
                                // the next call throws and the catch skips the whole item; items
                                // with no intent are kept without package or class name.
                                ComponentName component = ComponentName.unflattenFromString(itemIntent);
                                favorite.setIntent(component.flattenToString());
                                favorite.setClassName(component.getClassName());
                                favorite.setPackageName(component.getPackageName());
                            }
                            favorite.setScreen(item.getScreen());
                            favorite.setContainer(item.getContainer());
                            favorite.setX(item.getCellX());
                            favorite.setY(item.getCellY());
                            favorite.setSpanX(item.getSpanX());
                            favorite.setSpanY(item.getSpanY());
                            favorite.setTimestamp(item.getModified());

                            Logger.d(TAG, "readFromDeskStyle. favorite: " + favorite.toString());
                            layoutInfo.addFavorite(favorite);
                        }
                    } catch (Exception e) {
                        Logger.w(TAG, "favorite data exception: ", e);
                    }
                }
            }
        }
    }
}
