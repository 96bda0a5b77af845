package wcdbtrace;

import com.vivo.vcodeimpl.db.wcdb.interf.WcdbEventDbHelper;
import com.vivo.vcodeimpl.db.trace.TraceRows;

/**
 * The trace event database on WCDB: one table per module (trace_event_&lt;module&gt;), with the
 * columns and upgrade steps of the SQLite trace database, schema version 7.
 */
public class WcdbTraceDbHelper extends WcdbEventDbHelper {

    public WcdbTraceDbHelper() {
        super(TraceRows.SCHEMA);
    }
}
