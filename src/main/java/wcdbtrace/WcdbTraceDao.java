package wcdbtrace;

import com.vivo.vcodeimpl.db.wcdb.interf.WcdbEventDao;
import com.vivo.vcodeimpl.db.trace.TraceRows;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

/**
 * The trace event store on WCDB: the same rows, upload triggers and clean-up as the SQLite
 * trace store (app.trace.TraceDao), on a WCDB database.
 */
public class WcdbTraceDao extends WcdbEventDao<TraceDbEntity, WcdbTraceDbHelper> {

    private static class InstanceHolder {
        private static final WcdbTraceDao INSTANCE = new WcdbTraceDao();
    }

    public static WcdbTraceDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public WcdbTraceDao() {
        super(TraceRows.INSTANCE);
    }

    @Override
    public WcdbTraceDbHelper createHelper() {
        return new WcdbTraceDbHelper();
    }
}
