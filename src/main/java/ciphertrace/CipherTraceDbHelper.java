package ciphertrace;

import com.vivo.vcodeimpl.db.sqlcipher.interf.SqlcipherEventDbHelper;
import com.vivo.vcodeimpl.db.trace.TraceRows;

/**
 * The trace event database on SQLCipher: one table per module (trace_event_&lt;module&gt;), with
 * the columns and upgrade steps of the SQLite trace database, schema version 7.
 */
public class CipherTraceDbHelper extends SqlcipherEventDbHelper {

    public CipherTraceDbHelper() {
        // Shares TraceRows.SCHEMA with the SQLite store, so a schema change applies to both.
        super(TraceRows.SCHEMA);
    }
}
