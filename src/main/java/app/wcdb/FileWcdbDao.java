package app.wcdb;

import com.vivo.vcodeimpl.db.wcdb.interf.WcdbEventDao;
import app.filedb.FileRows;
import app.filedb.FileDbEntity;

/**
 * The file event store on WCDB: the same rows, upload triggers and clean-up as the SQLite
 * file store (app.filedb2.FileDataManager), on a WCDB database.
 */
public class FileWcdbDao extends WcdbEventDao<FileDbEntity, FileWcdbDbHelper> {

    /**
     * The holder class is loaded on the first getInstance call, so creation is lazy and
     * thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final FileWcdbDao INSTANCE = new FileWcdbDao();
    }

    public static FileWcdbDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FileWcdbDao() {
        super(FileRows.INSTANCE);
    }

    @Override
    public FileWcdbDbHelper createHelper() {
        return new FileWcdbDbHelper();
    }
}
