/*
 * Chooses a display title for a folder from the apps placed in it, using lookup tables read once
 * from an XML asset. init parses the asset into five maps, each swapped in whole by config name.
 * The static generators then ask the singleton for a title by item type, by package for system or
 * special apps, or by classification for others, falling back to "folder_name".
 * queryItemClassification queues apps that lack a classification for a network lookup bounded by a
 * timeout.
 */
package foldername;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.foldernamerecommend.AccessNetworkUtils;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;

import log2.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.launcher.LauncherModel;
import app.collection.VersionedSparseArray;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public final class FolderNameManager {
    public static volatile FolderNameManager instance;
    /**
     * Set by init once parsing has been attempted, even if it failed, so later calls skip parsing.
     */
    public boolean initialized;
    /**
     * Package name to classification id; filled from the appClassficationCache config and read by
     * both package-based lookups.
     */
    public HashMap<String, String> appClassificationMap = new HashMap<>();
    /**
     * Classification id to folder title, from the classfication_folderTitle config.
     */
    public HashMap<String, String> classificationTitles = new HashMap<>();
    /**
     * Package name to folder title for system and special apps, from the vivoApps_folderTitle
     * config.
     */
    public HashMap<String, String> vivoAppsTitles = new HashMap<>();
    /**
     * Classification id to all-app group title, from classfication_allAppGroupTitle;
     * sysAppAllAppTitles below holds the vivoApps_allAppGroupTitle config.
     */
    public HashMap<String, String> classificationAllAppTitles = new HashMap<>();
    public HashMap<String, String> sysAppAllAppTitles = new HashMap<>();
    public Context context = LauncherApplication.getInstance();

    /**
     * Tries the dragged item first and asks the target item only if that yields nothing; for
     * example, a non-system drag item whose attribute name and package both miss the tables falls
     * through to the target's package. Types 20, 21 and 50 are checked only for the dragged item
     * and give the default title.
     */
    public static String generateFolderTitle(ItemInfo2 dragItemInfo, ItemInfo2 targetItemInfo) {
        Logger.debug("Launcher.FolderNameManager", "generateFolderTitle, drag info : " + dragItemInfo.toString());
        Logger.debug("Launcher.FolderNameManager", "generateFolderTitle, target info : " + targetItemInfo.toString());
        String resName = null;
        String dragPkg = dragItemInfo.getAttribute().getPackageName();
        Logger.debug("Launcher.FolderNameManager", "dragPkg = " + dragPkg);
        boolean dragIsSystem = LauncherUtilities.isSystemApp(dragPkg);
        if(dragItemInfo.getType() == 20
                || dragItemInfo.getType() == 21
                || dragItemInfo.getType() == 50) {
            resName = FolderNameManager.getInstance().getDefaultTitle();
        }

        if (resName == null) {
            // 系统A应用和特殊应用在上
            if (dragIsSystem || LauncherSpecialConstants.SPECIAL_APP_LIST.contains(dragPkg)) {
                resName = FolderNameManager.getInstance().getVivoAppsTitle(dragPkg);
            } else {
                // An attribute name of "NONE" skips the direct classification lookup; otherwise a
                // miss there still falls back to the package's classification.
                if (!"NONE".equals(dragItemInfo.getAttributeName())) {
                    resName = FolderNameManager.getInstance().getClassificationTitle(dragItemInfo.getAttributeName());
                    if (resName == null) {
                        resName = FolderNameManager.getInstance().getTitleByClassification(dragPkg);
                    }
                } else {
                    resName = FolderNameManager.getInstance().getTitleByClassification(dragPkg);
                }
            }
        }
        Logger.debug("Launcher.FolderNameManager", "generateFolderTitle resName = " + resName);
        // The target item gets the same system, special and classification lookups, but not the
        // item-type default check.
        if (resName == null) {
            String targetPkg = targetItemInfo.getAttribute().getPackageName();
            boolean targetIsSystem = LauncherUtilities.isSystemApp(targetPkg);
            if (targetIsSystem || LauncherSpecialConstants.SPECIAL_APP_LIST.contains(targetPkg)) {
                resName = FolderNameManager.getInstance().getVivoAppsTitle(targetPkg);
            } else {
                if (!"NONE".equals(targetItemInfo.getAttributeName())) {
                    resName = FolderNameManager.getInstance().getClassificationTitle(targetItemInfo.getAttributeName());
                    if (resName == null) {
                        resName = FolderNameManager.getInstance().getTitleByClassification(targetPkg);
                    }
                } else {
                    resName = FolderNameManager.getInstance().getTitleByClassification(targetPkg);
                }
            }
        }

        // "folder_name" is the fallback when neither item matched any table.
        if (resName == null) {
            resName = "folder_name";
        }
        Logger.debug("Launcher.FolderNameManager", "autoGenerateFolderTitle - >resName = " + resName);
        return resName;
    }

    /**
     * Walks the list in order and returns the first title any item produces, so earlier items win;
     * an empty list or no match returns "folder_name". Unlike generateFolderTitle, every item gets
     * the type 20, 21 and 50 default-title check.
     */
    public static String generateFolderTitleFromList(List<ItemInfo2> lists) {
        String resName = null;
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            ItemInfo2 curItemInfo = lists.get(i);
            String pkgName = curItemInfo.getAttribute().getPackageName();
            boolean isSystem = LauncherUtilities.isSystemApp(pkgName);
            Logger.debug("Launcher.FolderNameManager", "generateFolderTitle, itemInfo info : "
                    + curItemInfo.getTitle() + ":" + curItemInfo.getType());
            if(curItemInfo.getType() == 20
                    || curItemInfo.getType() == 21
                    || curItemInfo.getType() == 50) {
                resName = FolderNameManager.getInstance().getDefaultTitle();
            }

            if (resName == null) {
                // 系统A应用和特殊应用在上
                if (isSystem || LauncherSpecialConstants.SPECIAL_APP_LIST.contains(pkgName)) {
                    resName = FolderNameManager.getInstance().getVivoAppsTitle(pkgName);
                } else {
                    if (!"NONE".equals(curItemInfo.getAttributeName())) {
                        resName = FolderNameManager.getInstance().getClassificationTitle(curItemInfo.getAttributeName());
                        if (resName == null) {
                            resName = FolderNameManager.getInstance().getTitleByClassification(pkgName);
                        }
                    } else {
                        resName = FolderNameManager.getInstance().getTitleByClassification(pkgName);
                    }
                }
            }
            // resName is null on entry to each pass, because a non-null value breaks out here.
            if (resName != null) {
                break;
            }
        }
        if (resName == null) {
            resName = "folder_name";
        }
        return resName;
    }

    public static FolderNameManager getInstance() {
        if (null == instance) {
            synchronized (FolderNameManager.class) {
                if (null == instance) {
                    instance = new FolderNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each lookup below returns null when the key is absent; a null key finds only a value stored
     * from an item that had no key attribute.
     */
    public String getClassificationAllAppTitle(String id) {
        if (classificationAllAppTitles != null) {
            return classificationAllAppTitles.get(id);
        }
        return null;
    }

    public String getSysAppAllAppTitle(String id) {
        if (sysAppAllAppTitles != null) {
            return sysAppAllAppTitles.get(id);
        }
        return null;
    }

    /**
     * Two-step lookup: package to classification, then classification to the all-app group title;
     * an unknown package gives a null classification and so usually a null title.
     */
    public String getTitleByPackageName(String packageName) {
        if (appClassificationMap != null) {
            String classfication = appClassificationMap.get(packageName);
            Logger.debug("Launcher.FolderNameManager", "getFdTitleValueByPackageName pacakgename = " + packageName + "; classfication= "
                    + classfication);
            return getClassificationAllAppTitle(classfication);
        }
        return null;
    }

    public String getClassification(String packageName) {
        if (appClassificationMap != null) {
            return appClassificationMap.get(packageName);
        }
        return null;
    }

    public final String getClassificationTitle(String classfication) {
        if (classificationTitles != null) {
            return classificationTitles.get(classfication);
        }
        return null;
    }

    public String getVivoAppsTitle(String packageName) {
        if (vivoAppsTitles != null) {
            return vivoAppsTitles.get(packageName);
        }
        return null;
    }

    /**
     * Same two steps as getTitleByPackageName, but it ends in the folder titles instead of the
     * all-app group titles.
     */
    public final String getTitleByClassification(String packageName) {
        if (appClassificationMap != null) {
            String classfication = appClassificationMap.get(packageName);
            Logger.debug("Launcher.FolderNameManager", "getFdTitleValueByPackageName pacakgename = " + packageName);
            return getClassificationTitle(classfication);
        }
        return null;
    }

    /**
     * Returns null only when context is null; otherwise it returns the localized string resource.
     */
    public final String getDefaultTitle() {
        if (context == null) {
            return null;
        }
        return context.getResources().getString(R.string.auto_created_folder_title_appstore_name);
    }

    /**
     * Returns null when the asset cannot be opened; parseConfigFile treats that as nothing to
     * load.
     */
    public final InputStream openConfigStream() {
        InputStream is = null;
        try {
            is = context.getAssets().open("com.evmerel.launcher2_recommendFolderTitle.xml");
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.FolderNameManager", "get config file input stream failed. ", e);
            LauncherUtilities.closeQuietly(is);
        }
        return is;
    }

    /**
     * Parsing happens once per instance, but the network receiver is registered on every call,
     * including repeat calls.
     */
    public void init() {
        if (!initialized) {
            initRecommendStore();
            parseConfigFile();
            initialized = true;
        } else {
            Logger.debug("Launcher.FolderNameManager", "init already initialized");
        }

        NetworkStateListener.getInstance().registerReceiver();
    }

    public final void initRecommendStore() {
        AccessNetworkUtils.init(context);
    }

    /**
     * Expects config elements named by a name attribute, each holding item elements with key and
     * value attributes.
     */
    public final void parseConfigFile() {
        Logger.debug("Launcher.FolderNameManager", "parseConfigFile");
        InputStream is = openConfigStream();
        if (is == null) {
            Logger.debug("Launcher.FolderNameManager", "parseConfigFile, input is null");
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            HashMap<String, String> hashMap = null;
            String curTag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("config".equals(name)) {
                            curTag = parser.getAttributeValue(null, "name");
                            Logger.debug("Launcher.FolderNameManager", "start config : " + curTag);
                            // A fresh map per config, so a config's entries replace the field as a
                            // whole rather than merging; if two configs share a name, the later
                            // one wins.
                            hashMap = new HashMap<>();
                        } else if ("item".equals(name)) {
                            String key = parser.getAttributeValue(null, "key");
                            String value = parser.getAttributeValue(null, "value");
                            // An item seen before any config aborts the whole parse; maps already
                            // assigned stay, and the rest keep their previous contents.
                            if (hashMap == null) {
                                Logger.debug("Launcher.FolderNameManager", "parse config filed occur exception!!");
                                return;
                            }
                            // A duplicate key within one config keeps the last value.
                            hashMap.put(key, value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Unrecognized config names are parsed and then dropped.
                        if ("config".equals(name) && curTag != null) {
                            if ("classfication_folderTitle".equals(curTag)) {
                                classificationTitles = hashMap;
                            } else if ("vivoApps_folderTitle".equals(curTag)) {
                                vivoAppsTitles = hashMap;
                            } else if ("appClassficationCache".equals(curTag)) {
                                appClassificationMap = hashMap;
                            } else if ("classfication_allAppGroupTitle".equals(curTag)) {
                                classificationAllAppTitles = hashMap;
                                Logger.debug("Launcher.FolderNameManager", "mClassficationAllAppTitle : " + classificationAllAppTitles.toString());
                            } else if ("vivoApps_allAppGroupTitle".equals(curTag)) {
                                sysAppAllAppTitles = hashMap;
                                Logger.debug("Launcher.FolderNameManager", "mSysAppAllAppTitle : " + sysAppAllAppTitles.toString());
                            }
                            Logger.debug("Launcher.FolderNameManager", "end config : " + curTag);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            // A malformed document stops parsing here, keeping whatever maps were assigned before
            // the error; the stream is closed either way.
            Logger.errorWithThrowable("Launcher.FolderNameManager", "parseConfigFile, Exception : ", ex);
        } finally {
            LauncherUtilities.closeQuietly(is);
        }
    }

    /**
     * Cancels any queued tasks first, then queues the package of every app or shortcut whose
     * attribute name is empty or "EX", and finally posts one query bounded by timeout.
     */
    public void queryItemClassification(int timeout) {
        Logger.debug("Launcher.FolderNameManager", "queryItemClassfication");
        NetworkStateListener.getInstance().cancelTasks();

        VersionedSparseArray<ItemInfo2> allItem = LauncherModel.getInstance(context).getItemCache();

        for (int i = 0; i < allItem.size(); i++) {
            ItemInfo2 item = allItem.valueAt(i);
            if (item instanceof AppInfo || item instanceof ShortcutItemInfo) {
                String category = item.getAttributeName();
                // Items already carrying a classification other than "EX" are skipped.
                if (!"EX".equals(category)
                        && !TextUtils.isEmpty(category)) {
                    continue;
                }

                if (item.getPackageName() != null) {
                    NetworkStateListener.getInstance().enqueueApp(item.getPackageName());
                }
            }
        }

        NetworkStateListener.getInstance().postQueryTask(timeout);
    }

    /**
     * Unregisters the receiver that init registers.
     */
    public void stopListening() {
        NetworkStateListener.getInstance().unregister();
    }
}
