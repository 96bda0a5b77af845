package app.sqlcipher;

import com.vivo.vcodeimpl.db.sqlcipher.interf.SqlcipherEventDbHelper;
import app.filedb.FileRows;

/**
 * The file event database on SQLCipher: one table per module (file_event_&lt;module&gt;), with
 * the columns and upgrade steps of the SQLite file database (app.filedb2.FileDbHelper).
 */
public class FileSqlcipherDbHelper extends SqlcipherEventDbHelper {

    public FileSqlcipherDbHelper() {
        // Tables and columns come from FileRows, the same source as FileSqlcipherDao's rows, so
        // database and rows stay in step.
        super(FileRows.SCHEMA);
    }
}
