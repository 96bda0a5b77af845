package ciphertrace;

import com.vivo.vcodeimpl.db.sqlcipher.interf.SqlcipherEventDao;
import com.vivo.vcodeimpl.db.trace.TraceRows;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

/**
 * The trace event store on SQLCipher: the same rows, upload triggers and clean-up as the SQLite
 * trace store (app.trace.TraceDao), on an encrypted database.
 */
public class CipherTraceDao extends SqlcipherEventDao<TraceDbEntity, CipherTraceDbHelper> {

    /**
     * The holder class builds the instance on the first getInstance, and class initialization
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final CipherTraceDao INSTANCE = new CipherTraceDao();
    }

    public static CipherTraceDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The constructor is public, so instances besides the shared one can exist.
     */
    public CipherTraceDao() {
        super(TraceRows.INSTANCE);
    }

    @Override
    public CipherTraceDbHelper createHelper() {
        return new CipherTraceDbHelper();
    }
}
