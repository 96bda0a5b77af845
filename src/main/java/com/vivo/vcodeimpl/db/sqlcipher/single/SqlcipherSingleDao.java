package com.vivo.vcodeimpl.db.sqlcipher.single;

import com.vivo.vcodeimpl.db.sqlcipher.interf.SqlcipherEventDao;
import com.vivo.vcodeimpl.db.single.SingleRows;
import singledb.SingleRecord;

/**
 * The single event store on SQLCipher: the same rows, upload triggers and clean-up as the SQLite
 * single event store (app.singledb.SingleEventDao), on an encrypted database.
 */
public class SqlcipherSingleDao extends SqlcipherEventDao<SingleRecord, SqlcipherSingleDbHelper> {

    /**
     * The holder class is initialized on the first getInstance call, so the shared store and its
     * helper are built lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final SqlcipherSingleDao INSTANCE = new SqlcipherSingleDao();
    }

    public static SqlcipherSingleDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * All row handling comes from SingleRows; this class only supplies the SQLCipher helper.
     */
    public SqlcipherSingleDao() {
        super(SingleRows.INSTANCE);
    }

    @Override
    public SqlcipherSingleDbHelper createHelper() {
        return new SqlcipherSingleDbHelper();
    }
}
