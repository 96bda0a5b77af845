/*
 * Keeps two kinds of launcher configuration. The first is named WhiteListMap items, merged from a
 * decrypted asset XML, LauncherConfig entries and a decrypted XML from a config provider. The
 * second is the set of packages that the smart multi-window provider marks as supporting freeform
 * windows. init builds both once while needInit holds. After that, a broadcast receiver and, when
 * supportNewWhiteList is set, a content observer rebuild them on DataWorkerThread. Named listeners
 * are told when their item changes after a config update, and the listener map is guarded by this
 * object's lock.
 */
package com.evmerel.launcher2.environment.whitelist;

import launcher.appflag.AppActivateFlagManager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.android.quickstep.recents.utils.ScreenMirroringUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.crypto.CryUtils;

import app.icon.download.IconServiceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import solnovex.SolnoVexManager;

import log2.Logger;

import org.xmlpull.v1.XmlPullParser;

import sysutil.SystemServices;

import app.util3.LauncherUtilities;
import app.util3.TraceHelper;

import whitelist.WhiteListMap;

import app.launcher.DataWorkerThread;

public class WhiteListManager {
    /**
     * Provider URI that loadSmartWindowAppListNew queries and the content observer watches, so a
     * change to the rows it reads triggers a reload.
     */
    public static final Uri freeformAppInfoUri = Uri.parse("content://com.vivo.smartmultiwindow/freeform_appinfo");
    /**
     * Packages allowed to open as freeform windows. It is a copy-on-write list, so
     * supportSmartWindow can read it on any thread while a reload swaps its contents.
     */
    public CopyOnWriteArrayList<String> supportedPackages;
    public Context context;
    /**
     * Listeners keyed by the name of the item they watch, at most one per name; read and written
     * under this object's lock.
     */
    public HashMap<String, WhiteListListener> listeners;
    /**
     * True until init has run its full load, and set again just before a config-update rebuild.
     */
    public volatile boolean needInit;
    /**
     * Set when a provider change arrives while the launcher is missing or still loading its
     * workspace; reloadIfPending consumes it.
     */
    public volatile boolean pendingReload;
    /**
     * Chooses which freeform provider is read and whether the content observer is used. It is read
     * from the smart multi-window app's metadata in the constructor.
     */
    public boolean supportNewWhiteList;
    public WhiteListChangeBroadcast changeBroadcast = null;
    public ContentObserver contentObserver = null;
    /**
     * Merged config items. mergeWhiteLists replaces the whole list with a new one instead of
     * editing it, and volatile makes the new reference visible to other threads.
     */
    public volatile ArrayList<WhiteListMap> whiteListItems;

    /**
     * Observer of freeformAppInfoUri. It is called on the main looper and posts the reload to
     * DataWorkerThread, so the provider query does not run on the main thread.
     */
    class SmartWindowObserver extends ContentObserver {
        SmartWindowObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.d("Launcher.WhiteListManager", "mSmartMultiWindowWhiteListChangeObserver onChange: selfChange = " + selfChange);
            DataWorkerThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // While no Launcher exists or its workspace is loading, the reload is only
                    // flagged, and reloadIfPending later does it once. Several changes in that
                    // window collapse into one reload.
                    if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading()) {
                        WhiteListManager.this.pendingReload = true;
                        return;
                    }
                    WhiteListManager.this.loadSmartWindowAppListNew(WhiteListManager.this.context);
                }
            });
        }
    }

    public class WhiteListChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A config update rebuilds everything, then tells each listener whose named item
            // differs from its value before the rebuild.
            if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_BBKLauncher2".equals(action)) {
                DataWorkerThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("Launcher.WhiteListManager", "the launcher list updated");
                        // Snapshot taken before init replaces whiteListItems, so old and new
                        // values can be compared afterwards.
                        ArrayList<WhiteListMap> oldWhiteListItems = new ArrayList(WhiteListManager.this.whiteListItems);
                        // needInit is set first so init() rebuilds the items even after the first
                        // load.
                        WhiteListManager.this.needInit = true;
                        WhiteListManager.this.init();
                        synchronized (WhiteListManager.this) {
                            // Held while iterating, so registerListener and release cannot change
                            // the map in the middle of the loop.
                            for (String oldItem : WhiteListManager.this.listeners.keySet()) {
                                Logger.d("Launcher.WhiteListManager", "listenerName : " + oldItem);
                                // findItem returns a clone or an empty WhiteListMap, never null,
                                // so both sides can be logged and compared even when the name is
                                // absent from one of the lists.
                                WhiteListMap oldWhiteListMap = WhiteListManager.this.findItem(oldItem, oldWhiteListItems);
                                WhiteListMap newWhiteListMap = WhiteListManager.this.findItem(oldItem, WhiteListManager.this.whiteListItems);
                                WhiteListListener listener = (WhiteListListener) WhiteListManager.this.listeners.get(oldItem);
                                Logger.d("Launcher.WhiteListManager", "WhiteListManager onReceive :" + oldWhiteListMap.getName() + ", " + oldWhiteListMap.getValues());
                                Logger.d("Launcher.WhiteListManager", "WhiteListManager onReceive :" + newWhiteListMap.getName() + ", " + newWhiteListMap.getValues());
                                // A listener is called only when WhiteListMap.equals finds the old
                                // and new items different. It receives the clone from findItem,
                                // not the stored item.
                                if (!oldWhiteListMap.equals(newWhiteListMap) && listener != null) {
                                    listener.onItemChanged(newWhiteListMap);
                                }
                            }
                        }
                    }
                });
            }
            // Reloads only the freeform package list, from the source that supportNewWhiteList
            // selects. Unlike the observer path, it does not wait for the workspace to finish
            // loading.
            if ("com.android.action.loadwhitelisttodatabase".equals(action)) {
                DataWorkerThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (WhiteListManager.this.supportNewWhiteList) {
                            WhiteListManager.this.loadSmartWindowAppListNew(WhiteListManager.this.context);
                        } else {
                            WhiteListManager.this.loadSmartWindowAppListLegacy(WhiteListManager.this.context, -1);
                        }
                    }
                });
            }
        }
    }

    public interface WhiteListListener {
        void onItemChanged(WhiteListMap whiteListMap);
    }

    /**
     * Registers only once: a non-null changeBroadcast means a receiver was already created.
     */
    public final void registerBroadcastReceiver() {
        Logger.d("Launcher.WhiteListManager", "registerBroadcastReceiver: is null = " + (this.changeBroadcast == null));
        if (this.changeBroadcast == null) {
            this.changeBroadcast = new WhiteListChangeBroadcast();
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_BBKLauncher2");
                filter.addAction("com.android.action.loadwhitelisttodatabase");
                this.context.registerReceiver(this.changeBroadcast, filter, 2);
            } catch (Exception e) {
                Logger.e("Launcher.WhiteListManager", "WhiteListManager register receiver error e: ", e);
            }
        }
    }

    /**
     * Clears the field even when unregistering throws, so a later register call creates a fresh
     * receiver.
     */
    public final void unregisterBroadcastReceiver() {
        Logger.d("Launcher.WhiteListManager", "unregisterBroadcastReceiver: is null = " + (this.changeBroadcast == null));
        if (this.changeBroadcast != null) {
            try {
                this.context.unregisterReceiver(this.changeBroadcast);
            } catch (Exception e) {
                Logger.e("Launcher.WhiteListManager", "WhiteListManager unRegister receiver error e: ", e);
            }
            this.changeBroadcast = null;
        }
    }

    /**
     * Registers only once. Passing true also reports changes to URIs below freeformAppInfoUri.
     */
    public final void registerContentObserver2() {
        Logger.d("Launcher.WhiteListManager", "registerContentResolverObserver: is null = " + (this.contentObserver == null));
        if (this.contentObserver == null) {
            this.contentObserver = new SmartWindowObserver(new Handler(Looper.getMainLooper()));
            LauncherApplication.getInstance().getContentResolver().registerContentObserver(freeformAppInfoUri, true, this.contentObserver);
        }
    }

    public final void unregisterContentObserver2() {
        Logger.d("Launcher.WhiteListManager", "unregisterContentObserver: is null = " + (this.contentObserver == null));
        if (this.contentObserver != null) {
            LauncherApplication.getInstance().getContentResolver().unregisterContentObserver(this.contentObserver);
            this.contentObserver = null;
        }
    }

    /**
     * The observer depends on supportNewWhiteList because it watches the new-style provider.
     * unregisterAll checks the same flag, so registration and removal stay paired.
     */
    public void registerAll() {
        registerBroadcastReceiver();
        if (this.supportNewWhiteList) {
            registerContentObserver2();
        }
    }

    public void unregisterAll() {
        unregisterBroadcastReceiver();
        if (this.supportNewWhiteList) {
            unregisterContentObserver2();
        }
    }

    /**
     * Empty names and null listeners are ignored, and a second registration under the same name
     * replaces the first.
     */
    public void registerListener(String name, WhiteListListener listener) {
        if (!TextUtils.isEmpty(name) && listener != null) {
            synchronized (this) {
                if (this.listeners.containsKey(name)) {
                    this.listeners.remove(name);
                }
                this.listeners.put(name, listener);
            }
        }
    }

    public void setNeedInit(boolean need) {
        this.needInit = need;
    }

    /**
     * Stores the application context instead of the one passed in, so an Activity given here is
     * not kept. The support flag is read here, before any init, because init, registerAll and
     * every reload branch on it.
     */
    public WhiteListManager(Context context) {
        boolean z = false;
        this.supportedPackages = new CopyOnWriteArrayList();
        this.listeners = null;
        this.supportNewWhiteList = false;
        this.pendingReload = false;
        this.needInit = true;
        this.whiteListItems = null;
        this.context = context.getApplicationContext();
        this.listeners = new HashMap();
        this.whiteListItems = new ArrayList();
        loadSupportFlag();
        StringBuilder append = new StringBuilder().append("isSupportNewWhiteList = ");
        if (this.supportNewWhiteList) {
            z = true;
        }
        Logger.d("Launcher.WhiteListManager", append.append(z).toString());
    }

    public final void loadSupportFlag() {
        try {
            // Flag 128 asks the package manager to include the metaData bundle. If the smart
            // multi-window app is not installed, the flag keeps its false default.
            this.supportNewWhiteList = SystemServices.getPackageManager().getApplicationInfo("com.vivo.smartmultiwindow", 128).metaData.getBoolean("freeform_support_blacklist", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Launcher.WhiteListManager", "getHealthAppInstallSupport", e);
        }
    }

    /**
     * Returns the decrypted bundled asset stream, or null if opening or decrypting fails;
     * parseWhiteLists closes it.
     */
    public final InputStream openLocalWhiteListStream() {
        InputStream launcherList = null;
        try {
            launcherList = CryUtils.decryptStream(this.context.getAssets().open("com.evmerel.launcher2_whiteList.xml"));
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.e("Launcher.WhiteListManager", "Read local file occur exception :", e);
            }
            launcherList = null;
            LauncherUtilities.closeQuietly(null);
        }
        return launcherList;
    }

    /**
     * Finds the provider row whose identifier equals the launcher config id and decrypts its
     * filecontent blob, read as a string, into a stream. Returns null when the context is null, no
     * row matches or any step throws. The cursor is closed in every case.
     */
    public final InputStream openServiceWhiteListStream() {
        if (this.context == null) {
            if (Logger.isLoggable) {
                Logger.d("Launcher.WhiteListManager", "getServerInput--> context is null, return.");
            }
            return null;
        }
        ContentResolver resolver = this.context.getApplicationContext().getContentResolver();
        String[] selectionArguments = new String[]{"BBKLauncher2", "1", "1.0"};
        InputStream launcherList = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://com.vivo.abe.unifiedconfig.provider/configs"), null, null, selectionArguments, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    String id = null;
                    byte[] fileContent = null;
                    // Rows are scanned in order, and the first matching row ends the scan.
                    while (!cursor.isAfterLast()) {
                        int columnIndex = cursor.getColumnIndex("identifier");
                        if (columnIndex > -1) {
                            id = cursor.getString(columnIndex);
                        }
                        columnIndex = cursor.getColumnIndex("filecontent");
                        if (columnIndex > -1) {
                            fileContent = cursor.getBlob(columnIndex);
                        }
                        if (id != null && "com.evmerel.launcher2_configs".equals(id)) {
                            launcherList = CryUtils.decryptToStream(new String(fileContent));
                            break;
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.e("Launcher.WhiteListManager", "Read service file occur exception : ", e);
            }
            LauncherUtilities.closeQuietly(null);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return launcherList;
    }

    /**
     * Returns a copy, so callers can keep or change it without touching the live list.
     */
    public ArrayList<String> getSupportedPackages() {
        return new ArrayList(this.supportedPackages);
    }

    public WhiteListMap findWhiteListItem(String name) {
        return findItem(name, this.whiteListItems);
    }

    /**
     * Returns a clone of the first item whose name matches. For an empty name, a null list or no
     * match, it returns a new empty WhiteListMap instead of null.
     */
    public final WhiteListMap findItem(String name, ArrayList<WhiteListMap> list) {
        WhiteListMap itemCopy = null;
        if (!(TextUtils.isEmpty(name) || list == null)) {
            for (int i = 0; i < list.size(); i++) {
                WhiteListMap item = (WhiteListMap) list.get(i);
                if (name.equals(item.getName())) {
                    itemCopy = item.clone();
                    break;
                }
            }
        }
        if (itemCopy == null) {
            return new WhiteListMap();
        }
        return itemCopy;
    }

    /**
     * Load order: merge the config items, refresh the dependent managers' switches, then load the
     * freeform package list. needInit is cleared only after all three steps. The mirroring check
     * after the block runs on every call, including when needInit is false.
     */
    public void init() {
        if (this.needInit) {
            TraceHelper.instance.beginTraceWithResult("WhiteListManage init");
            mergeWhiteLists();
            initLauncherConfigs();
            if (this.supportNewWhiteList) {
                loadSmartWindowAppListNew(this.context);
            } else {
                loadSmartWindowAppListLegacy(this.context, -1);
            }
            TraceHelper.instance.endTraceInstance();
            this.needInit = false;
        }
        ScreenMirroringUtils.initIsSupportRecentMirroring(this.context);
    }

    /**
     * Keeps packages whose freeform_enable is 1 and whose soft_type is at least softType. Every
     * caller shown passes -1, so a row with soft_type 0 and freeform_enable 1 is kept, while
     * freeform_enable 0 drops a row whatever its type.
     */
    public final void loadSmartWindowAppListLegacy(Context context, int softType) {
        if (context == null) {
            Logger.d("Launcher.WhiteListManager", "initSmartWindowAppListV2 context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.smartmultiwindow/freeformappsconfig");
        Cursor cursor = null;
        try {
            ArrayList<String> supportPkgList = new ArrayList();
            cursor = contentResolver.query(uri, null, null, null, null);
            StringBuilder logBuilder = new StringBuilder();
            Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, "initSmartWindowAppList packageName:", false);
            while (cursor != null && cursor.moveToNext()) {
                // A missing column throws, and the exception is caught below. supportedPackages
                // then stays as it was, because it is replaced only after the whole cursor has
                // been read.
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
                int enable = cursor.getInt(cursor.getColumnIndexOrThrow("freeform_enable"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("soft_type"));
                if (1 == enable && type >= softType) {
                    supportPkgList.add(packageName);
                    Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, packageName, false);
                }
            }
            // clear and addAll are two separate steps, so a reader between them briefly sees an
            // empty list.
            this.supportedPackages.clear();
            this.supportedPackages.addAll(supportPkgList);
            Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, "", true);
            Logger.d("Launcher.WhiteListManager", "initSmartWindowAppList: size = " + this.supportedPackages.size());
        } catch (Exception e) {
            Logger.w("Launcher.WhiteListManager", "Exception e  = ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as the legacy loader, but against freeformAppInfoUri: it keeps rows whose
     * is_support_freeform is 1 and has no soft type filter.
     */
    public final void loadSmartWindowAppListNew(Context context) {
        if (context == null) {
            Logger.d("Launcher.WhiteListManager", "initSmartWindowAppListV2 context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Logger.d("Launcher.WhiteListManager", "initSmartWindowAppListV2 contentResolver is null");
            return;
        }
        Cursor cursor = null;
        try {
            ArrayList<String> supportPkgList = new ArrayList();
            cursor = contentResolver.query(freeformAppInfoUri, null, null, null, null);
            StringBuilder logBuilder = new StringBuilder();
            Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, "initSmartWindowAppListV2 packageName:", false);
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package"));
                if (1 == cursor.getInt(cursor.getColumnIndexOrThrow("is_support_freeform"))) {
                    supportPkgList.add(packageName);
                    Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, packageName, false);
                }
            }
            this.supportedPackages.clear();
            this.supportedPackages.addAll(supportPkgList);
            Logger.appendToBuffer("Launcher.WhiteListManager", logBuilder, "", true);
            Logger.d("Launcher.WhiteListManager", "initSmartWindowAppListV2: size = " + this.supportedPackages.size());
        } catch (Exception e) {
            Logger.w("Launcher.WhiteListManager", "Exception e  = ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs in init right after the items are merged, so it runs again on every config-update
     * rebuild.
     */
    public final void initLauncherConfigs() {
        SolnoVexManager.getInstance().refreshSwitch();
        AppActivateFlagManager.getInstance().refreshSwitch();
        IconServiceManager.getInstance(LauncherApplication.getInstance()).initPush();
    }

    /**
     * Checks for an exact match in the current package list. A null name is logged as an empty
     * string.
     */
    public boolean supportSmartWindow(String pkgName) {
        boolean ret = false;
        if (!(this.supportedPackages == null || !this.supportedPackages.contains(pkgName))) {
            ret = true;
        }
        Logger.d("Launcher.WhiteListManager", "supportSmartWindow: pkgName = " + (pkgName == null ? "" : pkgName) + ", result = " + ret);
        return ret;
    }

    public boolean isPendingReload() {
        return this.pendingReload;
    }

    /**
     * Bundled asset items come first, then LauncherConfig's entries. The result is never null,
     * only empty when both sources give nothing.
     */
    public final ArrayList<WhiteListMap> loadMergedWhiteLists() {
        InputStream localFile = openLocalWhiteListStream();
        ArrayList<WhiteListMap> genMap = new ArrayList();
        ArrayList<WhiteListMap> localWhiteIist = parseWhiteLists(localFile);
        ArrayList<WhiteListMap> sourcelist = launcher.config.LauncherConfig.getInstance().getLauncherWhiteConfigs();
        if (localWhiteIist != null && localWhiteIist.size() > 0) {
            genMap.addAll(localWhiteIist);
        }
        if (sourcelist != null && sourcelist.size() > 0) {
            genMap.addAll(sourcelist);
        }
        return genMap;
    }

    public final ArrayList<WhiteListMap> loadServiceWhiteLists() {
        return parseWhiteLists(openServiceWhiteListStream());
    }

    /**
     * Combines service items with local ones. Example: service [A type 0 {x=1}, B type 1] and
     * local [A {x=2, y=3}, C] give [A {x=1, y=3}, B, C]. A keeps its own x and gains y, the local
     * A is dropped, and the local-only C is appended after the service items.
     */
    public final void mergeWhiteLists() {
        ArrayList<WhiteListMap> localList = loadMergedWhiteLists();
        ArrayList<WhiteListMap> wholeList = loadServiceWhiteLists();
        // If neither source yields a list, whiteListItems keeps its previous contents.
        if (wholeList == null && localList == null) {
            Logger.i("Launcher.WhiteListManager", "Load launcher list but all is null.");
        } else if (wholeList == null && localList != null) {
            this.whiteListItems = new ArrayList(localList);
            Logger.d("Launcher.WhiteListManager", "Load launcher list serviceWhiteLists is null.");
        } else if (wholeList == null || localList != null) {
            Iterator it = wholeList.iterator();
            while (it.hasNext()) {
                WhiteListMap wItem = (WhiteListMap) it.next();
                Iterator it1 = localList.iterator();
                while (it1.hasNext()) {
                    WhiteListMap lItem = (WhiteListMap) it1.next();
                    if (wItem.getName().equals(lItem.getName())) {
                        // Only type 0 service items take extra keys from the matching local item.
                        // Service items of other types replace the local item as they are.
                        if (wItem.getType() == 0) {
                            mergeMissingValues(wItem, lItem);
                        }
                        // The matched local item is removed before the break, so the loop stops
                        // without using the iterator after the change. Only local-only items
                        // remain for the append below.
                        localList.remove(lItem);
                        break;
                    }
                }
            }
            wholeList.addAll(localList);
            this.whiteListItems = new ArrayList(wholeList);
        } else {
            this.whiteListItems = new ArrayList(wholeList);
            Logger.d("Launcher.WhiteListManager", "Load launcher list localWhiteLists is null.");
        }
    }

    /**
     * Adds each local key that the service item lacks. Keys present in both keep the service
     * value.
     */
    public final void mergeMissingValues(WhiteListMap sItem, WhiteListMap lItem) {
        if (sItem != null && lItem != null && sItem.getName().equals(lItem.getName())) {
            HashMap<String, String> sValues = sItem.getValues();
            HashMap<String, String> lValues = lItem.getValues();
            for (String key : lValues.keySet()) {
                if (!sValues.containsKey(key)) {
                    sItem.setValue(key, (String) lValues.get(key), hashCode());
                }
            }
        }
    }

    /**
     * Unregisters the receiver and observer and clears the listeners. The merged items and the
     * package list stay in memory.
     */
    public void release() {
        unregisterAll();
        synchronized (this) {
            this.listeners.clear();
        }
        ScreenMirroringUtils.release();
    }

    /**
     * Reads launcherConfig elements into items and their item children into key/value pairs. A
     * missing default or value attribute becomes "N", and a missing or non-numeric type becomes 0.
     * An item child before any launcherConfig is skipped. Any parse error makes the whole result
     * null, and the stream is always closed.
     */
    public final ArrayList<WhiteListMap> parseWhiteLists(InputStream is) {
        if (is == null) {
            Logger.d("Launcher.WhiteListManager", "inputStream is null, return.");
            return null;
        }
        ArrayList<WhiteListMap> itemList = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int event = parser.getEventType();
            WhiteListMap item = null;
            // 1, 2 and 3 are XmlPullParser's END_DOCUMENT, START_TAG and END_TAG event codes.
            while (event != 1) {
                String tag = parser.getName();
                switch (event) {
                    case 2:
                        String defaultValue;
                        if ("launcherConfig".equals(tag)) {
                            item = new WhiteListMap();
                            item.changeKey(hashCode(), 0L);
                            String name = parser.getAttributeValue(null, "name");
                            String typeStr = parser.getAttributeValue(null, "default");
                            String typeValue = parser.getAttributeValue(null, "type");
                            if (typeStr == null) {
                                typeStr = "N";
                            }
                            item.setName(name, hashCode());
                            item.setDefaultValue(typeStr, hashCode());
                            int type = 0;
                            if (typeValue != null) {
                                try {
                                    type = Integer.valueOf(typeValue).intValue();
                                } catch (Exception e) {
                                }
                            }
                            item.setType(type, hashCode());
                            break;
                        } else if ("item".equals(tag)) {
                            String key = parser.getAttributeValue(null, "key");
                            defaultValue = parser.getAttributeValue(null, "value");
                            if (defaultValue == null) {
                                defaultValue = "N";
                            }
                            if (item == null) {
                                break;
                            }
                            item.setValue(key, defaultValue, hashCode());
                            break;
                        }
                        break;
                    // An item joins the list only when its launcherConfig tag closes.
                    case 3:
                        if ("launcherConfig".equals(tag) && item != null) {
                            itemList.add(item);
                            break;
                        }
                }
                event = parser.next();
            }
        } catch (Exception e2) {
            if (Logger.isLoggable) {
                Logger.e("Launcher.WhiteListManager", "parser launcher list error : ", e2);
            }
            itemList = null;
        } finally {
            LauncherUtilities.closeQuietly(is);
        }
        return itemList;
    }

    /** The smart multi-window app list comes from the new (metadata-declared) whitelist. */
    public boolean isSupported() {
        return this.supportNewWhiteList;
    }

    /** Reloads the smart multi-window app list from the new whitelist. */
    public void refresh() {
        loadSmartWindowAppListNew(this.context);
    }

    /**
     * Runs the reload that the observer deferred, then clears the flag. Only the observer sets the
     * flag, and the observer is registered only when supportNewWhiteList is set.
     */
    public void reloadIfPending() {
        if (this.supportNewWhiteList && this.pendingReload) {
            loadSmartWindowAppListNew(this.context);
            this.pendingReload = false;
        }
    }
}
