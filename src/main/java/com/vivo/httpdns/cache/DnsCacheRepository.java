/*
 * Keeps host records in an in-memory map keyed by cache key and mirrors changes to a database
 * helper. The constructor names the database from the app package and a dashed form of preHostdns.
 * It then queues a load that deletes expired rows, fills the map and drops records that fail the
 * configured error IP or regex filter. saveEntry and removeEntry change the map at once and queue
 * the matching database write. Reads touch only the map.
 */
package com.vivo.httpdns.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.httpdns.config.Config;
import log2.Logger;
import com.vivo.httpdns.privacy.NamedRunnable;
import com.vivo.httpdns.privacy.ServiceComponents;
import com.vivo.httpdns.util.AppInfo;
import com.vivo.httpdns.util.CommonUtil;
import com.vivo.httpdns.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsCacheRepository {
    private final boolean initialized = true;
    private ThreadPoolExecutor executor;
    /**
     * Concurrent because the load thread fills this map while callers read and write it from other
     * threads; until the load finishes, getEntry returns null for hosts held only in the database.
     */
    private final ConcurrentHashMap<String, HostRecord> entries = new ConcurrentHashMap<>();
    private static final String TAG = "DnsCacheRepo";
    private final HostDbHelper database;

    public DnsCacheRepository(Context context, String preHostdns, ServiceComponents serviceComponents) {
        AppInfo appInfo = serviceComponents.getAppInfo();
        String regionDns = VersionUtil.toDashedPackageName(context, preHostdns);
        String uniqueId = CommonUtil.joinWithUnderscore(appInfo.getPackageName(), regionDns);
        database = new HostDbHelper(context, uniqueId);
        initExecutor(serviceComponents.getConfig().getCurrentConfig());
    }

    private void initExecutor(final Config config) {
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // One core thread, one maximum thread and an unbounded queue: extra tasks wait in the
        // queue instead of starting threads, so they run one at a time in submission order.
        executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, workQueue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "v-db-work");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The single thread may exit after 60 idle seconds and is recreated for the next task;
        // being a daemon, it never keeps the process alive.
        executor.allowCoreThreadTimeOut(true);
        // Queued first, so every later save or delete runs after the initial load.
        executor.execute(new NamedRunnable("v-load-database") {
            @Override
            public void execute() {
                cleanAndLoad(DnsCacheRepository.this, config);
            }
        });
    }

    private void loadEntries(Config config) {
        int count = database.deleteExpired(config);
        if (Logger.enabled) {
            Logger.debug(TAG, "delete expired data size:" + count);
        }
        List<HostRecord> cachedHosts = database.loadRecords();
        for (HostRecord cachedHost : cachedHosts) {
            if (cachedHost.getCacheKey() != null) {
                entries.put(cachedHost.getCacheKey(), cachedHost);
            }
        }
        List<HostRecord> needDeleteList = new ArrayList<>();
        for (HostRecord cachedHost : cachedHosts) {
            // A false result marks the record for removal from both the map and the database.
            boolean isValidHost = CommonUtil.filterHostList(cachedHost, config.getErrorIpsOrRegexs());
            if (!isValidHost) {
                needDeleteList.add(cachedHost);
            }
        }

        if (needDeleteList.size() > 0) {
            for (HostRecord hostRecord : needDeleteList) {
                if (hostRecord.getCacheKey() != null) {
                    entries.remove(hostRecord.getCacheKey());
                }
            }
            database.deleteRecords(needDeleteList);
        }

        if (Logger.enabled) {
            Logger.debug(TAG, "number of remaining data size:" + entries.size());
        }
    }

    private static void cleanAndLoad(DnsCacheRepository repository, Config config) {
        repository.loadEntries(config);
    }

    /**
     * Hostname is used directly as the cache key.
     */
    public HostRecord getEntry(String hostname) {
        if (TextUtils.isEmpty(hostname)) {
            return null;
        }
        return entries.get(hostname);
    }

    public void saveEntry(final String key, final HostRecord record) {
        if (key == null || record == null) {
            return;
        }

        //记录用于持久化
        HostRecord previous = entries.put(key, record);
        // Copies the replaced record's id onto the new one, so the database save sees the earlier
        // record's id.
        if (previous != null) {
            record.setId(previous.getId());
        }

        //持久化
        executor.execute(new NamedRunnable("v-save-database") {
            @Override
            public void execute() {
                // The map already holds the record, so readers see it before this write runs.
                database.saveRecord(record);
            }
        });
    }

    public void removeEntry(final String key, final HostRecord record) {
        if (key == null || record == null) {
            return;
        }

        //内存数据
        if (record.getCacheKey() != null) {
            // The key argument only passes the null check; removal uses the record's own cache
            // key, and with a null cache key the map is left as is while the database delete still
            // runs.
            entries.remove(record.getCacheKey());
        }

        //持久化
        executor.execute(new NamedRunnable("v-save-database") {
            @Override
            public void execute() {
                List<HostRecord> removeList = new ArrayList<>();
                removeList.add(record);
                database.deleteRecords(removeList);
            }
        });
    }
}
