/*
 * Loads named launcher configuration items from two sources, merges them into one active list and
 * tells registered listeners when an item changes. reloadWhiteLists reads a decoded asset file
 * plus stored items from the data manager, then reads the server copy from a unified-config
 * content provider. It merges them with server entries taking precedence, reloads the icon theme
 * and service icons, and refreshes the freeform package list. A receiver on the application
 * context reruns that chain on DataExecutor when the update broadcast arrives, and it compares
 * each listener's item before and after. A second broadcast refreshes only the freeform packages.
 */
package com.evmerel.fenvatec.environment.whitelist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.data.DataExecutor;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.config.ConfigDecoder;
import com.evmerel.fenvatec.serviceicon.ServiceIconManager;
import com.evmerel.fenvatec.ui.icon.HomeIconTheme;
import com.evmerel.fenvatec.util.DeviceUtils;
import com.evmerel.fenvatec.util.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class VSWhiteListManager {
    private final String logTag = "Launcher.WhiteListManager";
    /**
     * Asset files read by openLocalInputStream. The overseas one is used when the environment
     * manager reports overseas.
     */
    public final String whiteListFileName = "com.evmerel.launcher2_whiteList.xml";
    public final String overseaWhiteListFileName = "com.evmerel.launcher2_whiteList_oversea.xml";
    private Context appContext;
    private final int unsetValue = -1;
    /**
     * Filled by loadFreeformApps. It is cleared and refilled in place on each load and handed out
     * by reference from getFreeformPackages.
     */
    private ArrayList<String> freeformPackages = new ArrayList<String>();
    /**
     * Broadcast action that only refreshes the freeform package list, without reloading any
     * configuration.
     */
    public final String loadAction = "com.android.action.loadwhitelisttodatabase";
    /**
     * Xml解析标签
     */
    private final String tagLauncherConfig = "launcherConfig";
    /**
     * Attributes read from each launcherConfig element. A missing default becomes N, and a missing
     * or non-numeric type becomes 0.
     */
    private final String attrName = "name";
    private final String attrDefault = "default";
    private final String attrType = "type";

    /**
     * Child elements of a launcherConfig, each contributing one key/value pair to the open item. A
     * missing value is stored as N.
     */
    private final String tagItem = "item";
    private final String attrKey = "key";
    private final String attrValue = "value";

    /**
     * 核心服务下载更新广播
     */
    public final String updateAction = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_BBKLauncher2";
    /**
     * Uri获取参数
     */

    public final String configUri = "content://com.vivo.abe.unifiedconfig.provider/configs";
    /**
     * Passed as selectionArgs with a null selection, together with the version code and name
     * below.
     */
    public final String configName = "BBKLauncher2";
    public final String configVersionCode = "1";

    public final String configVersionName = "1.0";
    /**
     * Only the cursor row whose identifier column equals this string is decoded as the server
     * configuration.
     */
    public final String configIdentifier = "com.evmerel.launcher2_configs";

    /**
     * 当前生效的配置列表
     */
    private volatile ArrayList<WhiteListItem> activeWhiteLists = new ArrayList<>();

    /**
     * 配置列表改变监听器
     */
    private HashMap<String, WhiteListListener> listeners = new HashMap<>();

    /**
     * 配置列表改变广播
     */
    private WhiteListChangeBroadcast changeReceiver = null;

    /**
     * Callback run on the DataExecutor thread with the new item when an update broadcast changes
     * the item registered under the listener's name.
     */
    public interface WhiteListListener {
        void onWhiteListChanged(WhiteListItem item);
    }

    /**
     * Keeps only the application context, which is also the context receivers are registered and
     * unregistered on.
     */
    public VSWhiteListManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Scans lists in order and returns copy() of the first item whose name equals name. An empty
     * name, a null list or no match yields a new empty WhiteListItem, so callers never receive
     * null.
     */
    private WhiteListItem findItem(String name, ArrayList<WhiteListItem> lists) {
        WhiteListItem result = null;
        if (!TextUtils.isEmpty(name) && lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                WhiteListItem item = lists.get(i);
                if (name.equals(item.getName())) {
                    result = item.copy();
                    break;
                }
            }
        }
        if (result == null) {
            result = new WhiteListItem();
        }
        return result;
    }

    /**
     * Turns launcherConfig elements into items: a start tag opens a new item, item children add
     * pairs to it, and the end tag appends it. Returns null for a null stream or any parse error,
     * dropping partial results. Returns an empty list when no launcherConfig appears. The stream
     * is closed in every case.
     */
    private ArrayList<WhiteListItem> parseWhiteList(InputStream inputStream) {
        if (inputStream == null) {
            Logger.logDebug(logTag, "inputStream is null, return.");
            return null;
        }

        ArrayList<WhiteListItem> result = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            WhiteListItem tempWhiteListItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (tagLauncherConfig.equals(nodeName)) {
                            tempWhiteListItem = new WhiteListItem();
                            // Every mutator on the new item is passed this manager's hashCode(),
                            // the same value given to setOwnerKey.
                            tempWhiteListItem.setOwnerKey((long) hashCode(), 0L);
                            String name = parser.getAttributeValue(null, attrName);
                            String def = parser.getAttributeValue(null, attrDefault);
                            String type = parser.getAttributeValue(null, attrType);
                            if (def == null) def = "N";
                            tempWhiteListItem.setName(name, hashCode());
                            tempWhiteListItem.setDefaultValue(def, hashCode());
                            // For example, type="1" gives 1, while type="x" or a missing attribute
                            // gives 0.
                            int typeInt = 0;
                            if (type != null) {
                                try {
                                    typeInt = Integer.valueOf(type);
                                } catch (Exception e) {
                                    typeInt = 0;
                                }
                            }
                            tempWhiteListItem.setType(typeInt, hashCode());
                        } else if (tagItem.equals(nodeName)) {
                            String key = parser.getAttributeValue(null, attrKey);
                            String value = parser.getAttributeValue(null, attrValue);
                            if (value == null) value = "N";
                            // An item element before the first launcherConfig is dropped because
                            // no item is open yet.
                            if (tempWhiteListItem != null) {
                                tempWhiteListItem.putItem(key, value, hashCode());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagLauncherConfig.equals(nodeName) && tempWhiteListItem != null) {
                            result.add(tempWhiteListItem);
                        }
                        break;
                    default:
                        break;
                }
                // getName() at the top of the loop is null for non-tag events; the equals checks
                // against the tag constants tolerate that.
                eventType = parser.next();
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.logError(logTag, "parser launcher list error : ", e);
            return null;
        } finally {
            // Runs on success and on error, so the caller never has to close the stream itself.
            DeviceUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Rebuilds freeformPackages from the smart multi-window provider, keeping packages whose
     * freeform_enable is 1 and whose soft_type is at least freeformEnable. Every caller here
     * passes -1, so any soft_type of -1 or more qualifies. For example, rows (a, enable 1, type 0)
     * and (b, enable 0, type 3) keep only a. Errors are logged and keep whatever was added before
     * the failure.
     */
    private void loadFreeformApps(Context context, int freeformEnable) {
        final ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.smartmultiwindow/freeformappsconfig");
        Cursor cursor = null;
        try {
            // Cleared before the query, so a null cursor leaves the list empty rather than holding
            // the previous result.
            freeformPackages.clear();
            cursor = cr.query(uri, null, null, null, null);
            while (null != cursor && cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing column throw, which ends the scan through
                // the catch block.
                String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                int enable = cursor.getInt(cursor.getColumnIndexOrThrow("freeform_enable"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("soft_type"));
                if (1 == enable && type >= freeformEnable) {
                    freeformPackages.add(pkg);
                }
            }
        } catch (Exception e) {
            Logger.logWarn(logTag, "Exception e  = " + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Copies into the first item each key of the second item that the first lacks, leaving
     * existing values untouched; nothing happens unless the names match. In loadWhiteLists the
     * first argument is the server item. For example, server {a=Y} and local {a=N, b=Y} become
     * {a=Y, b=Y}.
     */
    private void mergeItem(WhiteListItem localItem, WhiteListItem assetItem) {
        if (localItem == null || assetItem == null) return;
        if (localItem.getName().equals(assetItem.getName())) {
            HashMap<String, String> localContent = localItem.getItems();
            HashMap<String, String> assetContent = assetItem.getItems();
            for (String assetKey : assetContent.keySet()) {
                if (!localContent.containsKey(assetKey)) {
                    localItem.putItem(assetKey, assetContent.get(assetKey), hashCode());
                }
            }
        }
    }

    /**
     * Called by reloadWhiteLists after loadWhiteLists, so both singletons reload once the new
     * active list is in place.
     */
    private void refreshDependents() {
        HomeIconTheme.getInstance().reload();
        ServiceIconManager.getInstance(LauncherApplication.a()).reload();
    }

    /**
     * Builds activeWhiteLists from the local and server lists. If both are null, the current list
     * is kept; if only one exists, it is copied. Otherwise each server item replaces the
     * same-named local item, and type 0 server items first take missing keys from that local item.
     * Unmatched local items follow the server items, and the volatile field is replaced in one
     * assignment. For example, server [A(type 0,{x=1}), B] and local [A{x=2,y=3}, C] give
     * [A{x=1,y=3}, B, C].
     */
    private void loadWhiteLists() {
        // 加载本地政策
        ArrayList<WhiteListItem> localWhiteLists = loadLocalWhiteLists();
        // 加载服务端政策
        ArrayList<WhiteListItem> serviceWhiteLists = loadServerWhiteLists();
        if (serviceWhiteLists == null && localWhiteLists == null) {
            Logger.logWarn(logTag, "Load launcher list but all is null.");
        } else if (serviceWhiteLists == null && localWhiteLists != null) {
            Logger.logDebug(logTag, "Load launcher list serviceWhiteLists is null.");
            activeWhiteLists = new ArrayList<>(localWhiteLists);
        } else if (serviceWhiteLists != null && localWhiteLists == null) {
            Logger.logDebug(logTag, "Load launcher list localWhiteLists is null.");
            activeWhiteLists = new ArrayList<>(serviceWhiteLists);
        } else {
            // 正式开始合并
            for (WhiteListItem serviceItem : serviceWhiteLists) {
                for (WhiteListItem localItem : localWhiteLists) {
                    if (serviceItem.getName().equals(localItem.getName())) {
                        if (serviceItem.getType() == 0) {
                            mergeItem(serviceItem, localItem);
                        }
                        // Breaking right after the removal stops the for-each iterator from being
                        // used on the changed list. It also means each local item matches at most
                        // one server item.
                        localWhiteLists.remove(localItem);
                        break;
                    }
                }
            }
            // The local items left here had no server counterpart and keep their own values.
            serviceWhiteLists.addAll(localWhiteLists);
            activeWhiteLists = new ArrayList<>(serviceWhiteLists);
        }
    }

    /**
     * Concatenates the parsed asset items and the data manager's stored items, assets first, and
     * never returns null. A failed asset read therefore yields just the stored items. If both
     * sources hold the same name, a server item replaces only the first of them, and later
     * duplicates are appended unchanged.
     */
    private ArrayList<WhiteListItem> loadLocalWhiteLists() {
        InputStream assetInput = openLocalInputStream();
        ArrayList<WhiteListItem> result = new ArrayList<>();
        ArrayList<WhiteListItem> assetWhiteLists = parseWhiteList(assetInput);
        ArrayList<WhiteListItem> dbWhiteLists = FenvaTecLauncherEnvironmentManager.getInstance()
                .getDataManager().getWhiteListItems();
        if (assetWhiteLists != null && assetWhiteLists.size() > 0) {
            result.addAll(assetWhiteLists);
        }
        if (dbWhiteLists != null && dbWhiteLists.size() > 0) {
            result.addAll(dbWhiteLists);
        }
        return result;
    }

    private ArrayList<WhiteListItem> loadServerWhiteLists() {
        InputStream serviceInput = openServerInputStream();
        return parseWhiteList(serviceInput);
    }

    /**
     * Chooses the overseas or domestic asset file from the environment flag and passes it through
     * ConfigDecoder.decodeStream. Any failure returns null, which parseWhiteList treats as no
     * asset list.
     */
    private InputStream openLocalInputStream() {
        String fileName = "";
        if (FenvaTecLauncherEnvironmentManager.getInstance().isOverseas()) {
            fileName = overseaWhiteListFileName;
        } else {
            fileName = whiteListFileName;
        }
        InputStream assetsInput = null;
        try {
            assetsInput = ConfigDecoder.decodeStream(appContext.getAssets().open(fileName));
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.logError(logTag, "Read local file occur exception :", e);
            DeviceUtils.closeQuietly(assetsInput);
        }
        return assetsInput;
    }

    /**
     * Queries the unified config provider and decodes the filecontent blob of the first row whose
     * identifier equals configIdentifier. Returns null when the context or cursor is null, the
     * cursor is empty, no row matches or an exception is caught. The cursor is closed in the
     * finally block.
     */
    private InputStream openServerInputStream() {
        if (appContext == null) {
            if (Logger.DEBUG) Logger.logDebug(logTag, "getServerInput--> context is null, return.");
            return null;
        }
        final ContentResolver cr = appContext.getApplicationContext().getContentResolver();
        Cursor cursor = null;
        InputStream serverInput = null;
        String[] selectionArgs = {configName, configVersionCode, configVersionName};
        try {
            cursor = cr.query(Uri.parse(configUri), null, null, selectionArgs, null);
            if (cursor == null) {
                return serverInput;
            }
            // moveToFirst puts the cursor on row 0 so the isAfterLast loop starts there. A count
            // of zero or less returns before any column is read.
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count <= 0) {
                return serverInput;
            }
            while (!cursor.isAfterLast()) {
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                byte[] filecontent = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                if (identifier != null && configIdentifier.equals(identifier)) {
                    // new String(filecontent) uses the platform default charset before the text is
                    // decoded.
                    serverInput = ConfigDecoder.decodeString(new String(filecontent));
                    break;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logError(logTag, "Read service file occur exception : ", e);
            }
            DeviceUtils.closeQuietly(serverInput);
        } finally {
            DeviceUtils.closeQuietly(cursor);
        }
        return serverInput;
    }

    /**
     * Never returns null: an unknown or empty name gives a new empty item, and a match gives
     * copy() of the active entry.
     */
    public WhiteListItem getWhiteListItem(String name) {
        return findItem(name, activeWhiteLists);
    }

    /**
     * Registers at most once, since a second call while changeReceiver is set does nothing. If
     * registration throws, changeReceiver stays set, so later calls do not retry until
     * unregisterChangeReceiver clears it.
     */
    public void registerChangeReceiver() {
        Logger.logDebug(logTag, "registerReceiver broadcast : " + changeReceiver);
        if (changeReceiver == null) {
            changeReceiver = new WhiteListChangeBroadcast();
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(updateAction);
                intentFilter.addAction(loadAction);
                appContext.registerReceiver(changeReceiver, intentFilter);
            } catch (Exception e) {
                Logger.logError(logTag, "WhiteListManager register receiver error e: ", e);
            }
        }
    }

    /**
     * Allows one listener per name, so registering an existing name replaces the old listener.
     * Empty names and null listeners are ignored. The map is guarded by this manager's monitor,
     * the same lock the update task holds while notifying.
     */
    public void addListener(String listenerName, WhiteListListener listener) {
        if (TextUtils.isEmpty(listenerName) || listener == null) {
            return;
        }
        synchronized (this) {
            if (listeners.containsKey(listenerName)) {
                listeners.remove(listenerName);
            }
            listeners.put(listenerName, listener);
        }
    }

    /**
     * Clears changeReceiver even when unregistering throws, so registerChangeReceiver can register
     * a new receiver afterwards.
     */
    public void unregisterChangeReceiver() {
        Logger.logDebug(logTag, "unRegisterReceiver broadcast = " + changeReceiver);
        if (changeReceiver != null) {
            try {
                appContext.unregisterReceiver(changeReceiver);
            } catch (Exception e) {
                Logger.logError(logTag, "WhiteListManager unRegister receiver error e: ", e);
            }
            changeReceiver = null;
        }
    }

    /**
     * Hands both actions to DataExecutor. The update action reloads everything and notifies
     * listeners; the load action only refreshes the freeform packages.
     */
    public class WhiteListChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (updateAction.equals(action)) {
                DataExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logDebug(logTag, "the launcher list updated");
                        // Snapshot of the items before the reload. reloadWhiteLists assigns a new
                        // list to activeWhiteLists, so this copy still holds the old entries for
                        // comparison.
                        ArrayList<WhiteListItem> oldWhiteLists = new ArrayList<WhiteListItem>(activeWhiteLists);
                        reloadWhiteLists();
                        synchronized (VSWhiteListManager.this) {
                            for (String name : listeners.keySet()) {
                                Logger.logDebug(logTag, "listenerName : " + name);
                                // findItem never returns null, so a name absent both before and
                                // after compares two empty items. WhiteListItem.equals decides
                                // whether that counts as a change.
                                WhiteListItem oldItem = findItem(name, oldWhiteLists);
                                WhiteListItem newItem = findItem(name, activeWhiteLists);
                                WhiteListListener listener = listeners.get(name);
                                Logger.logDebug(logTag, "WhiteListManager onReceive :" + oldItem.getName() + ", " + oldItem.getItems());
                                Logger.logDebug(logTag, "WhiteListManager onReceive :" + newItem.getName() + ", " + newItem.getItems());
                                // Listeners run on the DataExecutor thread while this manager's
                                // lock is held. Each is told only when its old and new items
                                // differ.
                                if (!oldItem.equals(newItem)) {
                                    if (listener != null) {
                                        listener.onWhiteListChanged(newItem);
                                    }
                                }
                            }
                        }
                        return;
                    }
                });
            }
            // This is a separate if rather than an else-if, but the two action strings differ, so
            // at most one branch runs per broadcast.
            if (loadAction.equals(action)) {
                DataExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadFreeformApps(appContext, -1);
                    }
                });
            }
        }
    }

    /**
     * Runs the whole chain on the caller's thread, including asset reads and provider queries.
     * Dependents reload only after activeWhiteLists has been replaced.
     */
    public void reloadWhiteLists() {
        loadWhiteLists();
        refreshDependents();
        loadFreeformApps(appContext, -1);
    }

    /**
     * Returns the live list rather than a copy, and each freeform load clears and refills it in
     * place.
     */
    public ArrayList<String> getFreeformPackages() {
        return freeformPackages;
    }


    /**
     * Unregisters the broadcast receiver and drops every listener. registerChangeReceiver and
     * addListener can be called again afterwards.
     */
    public void release() {
        unregisterChangeReceiver();
        synchronized (this) {
            listeners.clear();
        }
    }
}
