/*
 * Holds the process-wide data bus configuration: a map from storage keys to Storage instances, the
 * default storage key and a Scheduler, plus the application Context and a permission-check flag.
 * init must run first, because each accessor that reads the instance goes through getInstance,
 * which throws IllegalStateException until a BusConfig exists. getApplicationContext returns null
 * before then. init builds the instance from a Builder, which fills in built-in storages and a
 * default scheduler for whatever the caller left unset. The content observer helpers and
 * notifyChange wrap the ContentResolver, and the cache calls pass straight to VipcCache.
 */
package com.vivo.vipc.databus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.vivo.vipc.databus.interfaces.Scheduler;
import com.vivo.vipc.databus.storage.MemoryStorage;
import com.vivo.vipc.databus.storage.MmkvStorage;
import com.vivo.vipc.databus.storage.SQLiteSdCardStorage;
import com.vivo.vipc.databus.storage.SQLiteStorage;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.storage.VipcCache;
import com.vivo.vipc.databus.utils.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util2.VipcLog;

/**
 * 配置类<br>
 * 可用来配置存储类型、调度器等
 */

public class BusConfig {
    private static final String TAG = "BusConfig";
    /**
     * 1 << 15 = 32768, passed as the flags argument of ContentResolver.notifyChange.
     */
    public static final int NOTIFY_NO_DELAY = 1 << 15;

    private Map<String, Storage> storageMap;
    private String defaultStorage;
    private Scheduler scheduler;

    /**
     * Set by init from context.getApplicationContext(), so an Activity passed to init is not the
     * one stored.
     */
    private static Context applicationContext;

    // 是否开启请求权限校验
    private static volatile boolean openPermissionCheck;

    /**
     * Replaced on every init call; the field is volatile and its accessors are synchronized on the
     * class.
     */
    private static volatile BusConfig mInstance;

    /**
     * Both cache calls are synchronized on the BusConfig class, so they run one at a time with
     * each other and with init.
     */
    public static synchronized void changeDefSize(int defRaw, int defArr) {
        VipcCache.getInstance().changeDefSize(defRaw, defArr);
    }

    public static synchronized void clearCache() {
        VipcCache.getInstance().clearCache();
    }

    private BusConfig(Builder builder) {
        storageMap = builder.storageMap;

        defaultStorage = builder.defaultStorage;
        scheduler = builder.scheduler;
    }

    public static Context getApplicationContext(){
        return applicationContext;
    }

    public static String getDefaultStorageKey(){
        return getInstance().defaultStorage;
    }

    /**
     * Throws instead of returning null, so the static getters fail before init rather than
     * returning empty values.
     */
    private synchronized static BusConfig getInstance() {
        if (mInstance == null) throw new IllegalStateException("BusConfig not initialized");
        return mInstance;
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }

    @Nullable
    public static Storage getStorage(String key) {
        // Returns null for an unregistered key. For example, after supportStorage("mmkv") no
        // "SQLite" entry exists.
        return getInstance().storageMap.get(key);
    }

    /**
     * @param context application context
     */
    public static synchronized void init(Context context) {
        init(context, null);
    }

    public synchronized static boolean isPermissionCheckOpen() {
        return openPermissionCheck;
    }

    /**
     * Lint's WrongConstant check is suppressed because NOTIFY_NO_DELAY is not one of the flag
     * constants it expects for this parameter.
     */
    @SuppressLint("WrongConstant")
    public static void notifyChange(Context context, Uri uri) {
        try {
            context.getContentResolver().notifyChange(uri, null, NOTIFY_NO_DELAY);
        } catch (Throwable e) {
            // Any Throwable is logged by its message and swallowed, so a notify never throws to
            // the caller.
            VipcLog.error(TAG, "notifyChange exception: " + e.getMessage());
        }
    }

    public synchronized static void openPermissionCheck(boolean open) {
        openPermissionCheck = open;
    }

    public static void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer){
        // Uses the stored application Context, so init must have run before this call.
        getApplicationContext().getContentResolver().registerContentObserver(uri,notifyForDescendants, observer);
    }

    public static void unregisterContentObserver(ContentObserver observer){
        getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * @param context application context
     * @param builder builder for custom config
     */
    public static synchronized void init(Context context, Builder builder) {
        if (context == null) {
            throw new IllegalStateException("applicationContext is null");
        }

        // The stored application Context is set before the instance is built, so it is already set
        // when build() runs.
        applicationContext = context.getApplicationContext();

        // A null builder gives the defaults: key "memory", all four built-in storages and
        // Schedulers.getInstance().
        if (builder == null) builder = new Builder();
        mInstance = builder.build();
        VipcLog.debug(BusConfig.TAG, "init");
    }

    public static class Builder {
        private Map<String, Storage> storageMap;
        private String defaultStorage;
        private Scheduler scheduler;
        /**
         * Stays null unless supportStorage is called; build() then substitutes the four built-in
         * keys.
         */
        private List<String> supportStorageList;

        public Builder() {
            storageMap = new HashMap<>(4);
        }

        /**
         * 添加存储实例，是一个自定义存储实现过程
         *
         * @param key     要添加的存储的key值
         * @param storage 存储实例
         * @return {@link Builder}
         */
        public Builder addStorage(String key, Storage storage) {
            // A storage added under a built-in key wins, because build() fills only keys that are
            // still absent. Adding the same key twice keeps the later instance.
            storageMap.put(key, storage);
            return this;
        }

        private BusConfig build() {
            if (defaultStorage == null) {
                defaultStorage = "memory";
            }

            if (supportStorageList == null) {
                supportStorageList = new ArrayList<>(Arrays.asList(
                    "mmkv",
                    "SQLite",
                    "SQLiteSdCard",
                    "memory"));
            }

            // The default key is always added to the supported list. Only the four built-in keys
            // get automatic instances, though, so a custom default such as "disk" without
            // addStorage leaves getStorage("disk") returning null.
            if (!supportStorageList.contains(defaultStorage)) supportStorageList.add(defaultStorage);

            // Each built-in key is registered with its singleton only when it is supported and not
            // already in the map. For example, supportStorage("mmkv") alone yields the list [mmkv,
            // memory] and the map {mmkv, memory}, with no SQLite entries.
            if (supportStorageList.contains("SQLite") && !storageMap.containsKey("SQLite")) {
                SQLiteStorage sqLiteStorage = SQLiteStorage.getInstance();
                storageMap.put("SQLite", sqLiteStorage);
            }

            if (supportStorageList.contains("SQLiteSdCard") && !storageMap.containsKey("SQLiteSdCard")) {
                SQLiteSdCardStorage sqLiteStorage = SQLiteSdCardStorage.getInstance();
                storageMap.put("SQLiteSdCard", sqLiteStorage);
            }

            if (supportStorageList.contains("memory") && !storageMap.containsKey("memory")) {
                MemoryStorage memoryStorage = MemoryStorage.getInstance();
                storageMap.put("memory", memoryStorage);
            }

            if (supportStorageList.contains("mmkv") && !storageMap.containsKey("mmkv")) {
                MmkvStorage memoryStorage = MmkvStorage.getInstance();
                storageMap.put("mmkv", memoryStorage);
            }

            if (scheduler == null) scheduler = Schedulers.getInstance();


            // The new BusConfig takes this builder's map object rather than a copy, so later
            // addStorage calls on the same Builder change the live map.
            return new BusConfig(this);
        }

        /**
         * 配置默认存储方式
         *
         * @param defaultStorage 默认存储的key值
         * @return {@link Builder}
         */
        public Builder defaultStorage(String defaultStorage) {
            // A null value here becomes "memory" at build time.
            this.defaultStorage = defaultStorage;
            return this;
        }

        /**
         * 设置自定义调度器
         *
         * @param scheduler 如果需要在逻辑中使用runOn方法，就需要该调度器，如果不需要可以不调用
         * @return {@link Builder}
         */
        public Builder scheduler(Scheduler scheduler) {
            // A null value here becomes Schedulers.getInstance() at build time.
            this.scheduler = scheduler;
            return this;
        }

        /**
         * 内置的存储方式为 "memory" "mmkv" "SQLite" "SQLiteSdCard" <br></br>
         * 用户自定义的存储方式可以传自定义的key
         *
         * @param storages 支持的存储方式的key值
         * @return {@link Builder}
         */
        public Builder supportStorage(String ... storages){
            // Copied into a growable list, so build() can add the default key when it is not
            // among these storages.
            supportStorageList = new ArrayList<>(Arrays.asList(storages));
            return this;
        }

    }
}
