/*
 * Probes once per process whether the SQLCipher and WCDB database engines can be used. Each probe
 * needs two things: the engine's native library file in the app's native library directory, and
 * the engine's SQLiteOpenHelper class on the class path. The outcome is kept in static atomic
 * flags shared by every subclass. The checked flag is set before the probe runs, so each probe
 * runs at most once and later calls return the stored result.
 */
package com.vivo.vcodeimpl.db.interf;

import android.content.pm.ApplicationInfo;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DbEngineProbe {
    private static final String TAG = RuleUtil.genTag(DbEngineProbe.class);
    /**
     * 是否检验过sqlcipher 是否存在
     */
    private static final AtomicBoolean sqlcipherChecked = new AtomicBoolean(false);
    /**
     * 是否检验过wcdb 是否存在
     */
    private final static AtomicBoolean wcdbChecked = new AtomicBoolean(false);
    /**
     * sqlcipher 是否可用
     */
    private static final AtomicBoolean sqlcipherAvailable = new AtomicBoolean(false);

    /**
     * wcdb 是否可用
     */
    private static final AtomicBoolean wcdbAvailable = new AtomicBoolean(false);

    /**
     * Checks if SQLCipher is available
     *
     * @return true if SQLCipher could be loaded, false otherwise
     */
    public static boolean isSqlcipherAvailable() {
        // getAndSet lets only the first caller run the probe; a failed probe still leaves the flag
        // set, so false is kept for the life of the process.
        if (!sqlcipherChecked.getAndSet(true)) {
            try {
                ApplicationInfo applicationInfo = TrackerConfigImpl.getInstance().getContext().getApplicationInfo();
                if (null == applicationInfo) {
                    sqlcipherAvailable.set(false);
                    return sqlcipherAvailable.get();
                }
                String soLibPath = applicationInfo.nativeLibraryDir;
                // Both the library file and the class below must be present; a missing file
                // returns false without touching the class loader.
                boolean sqlcipherSoExsit =
                        soLibPath != null && (new File(soLibPath + "/libsqlcipher.so")).exists() ? true : false;
                if (!sqlcipherSoExsit) {
                    sqlcipherAvailable.set(false);
                    return sqlcipherAvailable.get();
                }
                // The class is loaded only to prove it exists; a ClassNotFoundException lands in
                // the catch and leaves the flag false.
                Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
                sqlcipherAvailable.set(true);
            } catch (Exception e) {
                LogUtil.e(TAG, "sqlcipher class not found");
            }
        }
        return sqlcipherAvailable.get();
    }

    /**
     * 判断wcdb 是否可用
     */
    public static boolean isWcdbAvailable() {
        // 是否是aie
        if (!wcdbChecked.getAndSet(true) && SystemUtil.isAIEPackage(TrackerConfigImpl.getInstance().getContext())) {
            // The checked flag is set by the first call even when the package check fails, so
            // outside such packages WCDB stays reported as unavailable.
            try {
                if (null == TrackerConfigImpl.getInstance().getContext().getApplicationInfo()) {
                    wcdbAvailable.set(false);
                    return wcdbAvailable.get();
                }
                String soLibPath = TrackerConfigImpl.getInstance().getContext().getApplicationInfo().nativeLibraryDir;
                boolean wcdbSoExsit =
                        soLibPath != null && (new File(soLibPath + "/libwcdb.so")).exists() ? true : false;
                if (!wcdbSoExsit) {
                    wcdbAvailable.set(false);
                    return wcdbAvailable.get();
                }
                Class.forName("com.tencent.wcdb.database.SQLiteOpenHelper");
                wcdbAvailable.set(true);
            } catch (Exception e) {
                LogUtil.e(TAG, "wcdb class not found");
            }
        }
        return wcdbAvailable.get();
    }
}
