package app.wcdb;

import com.vivo.vcodeimpl.db.wcdb.interf.WcdbEventDbHelper;
import app.filedb.FileRows;

/**
 * The file event database on WCDB: one table per module (file_event_&lt;module&gt;), with the
 * columns and upgrade steps of the SQLite file database (app.filedb2.FileDbHelper).
 */
public class FileWcdbDbHelper extends WcdbEventDbHelper {

    public FileWcdbDbHelper() {
        // The schema and the DAO's rows both come from FileRows, so change them together.
        super(FileRows.SCHEMA);
    }
}
