package app.sqlcipher;

import com.vivo.vcodeimpl.db.sqlcipher.interf.SqlcipherEventDao;
import app.filedb.FileRows;
import app.filedb.FileDbEntity;

/**
 * The file event store on SQLCipher: the same rows, upload triggers and clean-up as the SQLite
 * file store (app.filedb2.FileDataManager), on an encrypted database.
 */
public class FileSqlcipherDao extends SqlcipherEventDao<FileDbEntity, FileSqlcipherDbHelper> {

    /**
     * The holder class is loaded only on the first getInstance() call, and class initialisation
     * creates the one shared instance once, even when threads race.
     */
    private static class InstanceHolder {
        private static final FileSqlcipherDao INSTANCE = new FileSqlcipherDao();
    }

    public static FileSqlcipherDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Public, so other instances can exist besides the shared one.
     */
    public FileSqlcipherDao() {
        super(FileRows.INSTANCE);
    }

    @Override
    public FileSqlcipherDbHelper createHelper() {
        return new FileSqlcipherDbHelper();
    }
}
