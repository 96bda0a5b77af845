package com.vivo.vcodeimpl.db.wcdb.single;

import com.vivo.vcodeimpl.db.wcdb.interf.WcdbEventDao;
import com.vivo.vcodeimpl.db.single.SingleRows;
import singledb.SingleRecord;

/**
 * The single event store on WCDB: the same rows, upload triggers and clean-up as the SQLite
 * single event store (app.singledb.SingleEventDao), on a WCDB database.
 */
public class WcdbSingleDao extends WcdbEventDao<SingleRecord, WCDBSingleDbHelper> {

    /**
     * The holder defers creating the shared store until the first getInstance call, and creates it
     * once.
     */
    private static class InstanceHolder {
        private static final WcdbSingleDao INSTANCE = new WcdbSingleDao();
    }

    public static WcdbSingleDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * All row handling comes from SingleRows; this class only supplies the WCDB helper.
     */
    public WcdbSingleDao() {
        super(SingleRows.INSTANCE);
    }

    @Override
    public WCDBSingleDbHelper createHelper() {
        return new WCDBSingleDbHelper();
    }
}
