/*
 * Routes file-record storage to one backend, chosen in createDelegate: a WCDB DAO if that engine
 * is available, otherwise a SQLCipher DAO, otherwise a plain SQLite data manager. A single shared
 * router instance is exposed through getInstance and the nested holder.
 */
package app.filedb;

import app.sqlcipher.FileSqlcipherDao;
import app.wcdb.FileWcdbDao;
import app.filedb2.FileDataManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEngineProbe;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.interf.DbRouter;

public class FileDbProvider extends DbRouter<FileDbEntity> {

    public static final String TAG = RuleUtil.genTag(FileDbProvider.class);

    public static FileDbProvider getInstance() {
        return FileDbProvider.InstanceHolder.getInstance();
    }

    @Override
    public DbRepository<FileDbEntity> createDelegate() {
        LogUtil.d(TAG, "start init file db");
        // The probe order sets the priority. WCDB wins even when SQLCipher is also available, and
        // the plain SQLite store is the fallback that needs no probe.
        if (DbEngineProbe.isWcdbAvailable()) {
            LogUtil.d(TAG, "start init file wcdb db!");
            return FileWcdbDao.getInstance();
        } else if (DbEngineProbe.isSqlcipherAvailable()) {
            LogUtil.d(TAG, "start init file sqlcipher db!");
            return FileSqlcipherDao.getInstance();
        } else {
            LogUtil.d(TAG, "start init file sqlite db!");
            return FileDataManager.getInstance();
        }
    }

    public FileDbProvider() {}

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, normally by the first getInstance
         * call. The public constructor can still make other instances.
         */
        public static final FileDbProvider INSTANCE = new FileDbProvider();

        public static FileDbProvider getInstance() {
            return INSTANCE;
        }
    }
}
