/*
 * Chooses the storage backend for trace entities. createDelegate, which overrides DbRouter's
 * factory method, returns the WCDB trace DAO when that engine is available, otherwise the
 * SQLCipher DAO, and otherwise TraceDao. The manager itself is a single shared instance reached
 * through getInstance.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEngineProbe;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.interf.DbRouter;

import ciphertrace.CipherTraceDao;
import app.trace.TraceDao;
import wcdbtrace.WcdbTraceDao;

public class TraceDbManager extends DbRouter<TraceDbEntity> {
    private static final String TAG3 = RuleUtil.genTag(TraceDbManager.class);

    private TraceDbManager() {
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on first access, which builds the manager
     * exactly once, even across threads.
     */
    public static class InstanceHolder {
        private static final TraceDbManager instance = new TraceDbManager();

        public static TraceDbManager get() {
            return instance;
        }
    }

    public static TraceDbManager getInstance() {
        return InstanceHolder.get();
    }

    @Override
    public DbRepository<TraceDbEntity> createDelegate() {
        DbRepository<TraceDbEntity> dbHelper;
        LogUtil.d(TAG3, "start init trace db");

        // Probe order sets the priority: the SQLCipher probe runs only when WCDB is unavailable,
        // and TraceDao is the fallback when both probes fail.
        if (DbEngineProbe.isWcdbAvailable()) {
            LogUtil.d(TAG3, "start init trace wcdb db!");
            dbHelper = WcdbTraceDao.getInstance();
        } else if (DbEngineProbe.isSqlcipherAvailable()) {
            LogUtil.d(TAG3, "start init trace sqlcipher db!");
            dbHelper = CipherTraceDao.getInstance();
        } else {
            LogUtil.d(TAG3, "start init trace sqlite db!");
            dbHelper = TraceDao.getInstance();
        }

        return dbHelper;
    }

}
