/*
 * Routes storage of single event records to one DAO, picked by which database engine is available.
 */
package singledb;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEngineProbe;
import com.vivo.vcodeimpl.db.interf.DbRepository;
import com.vivo.vcodeimpl.db.interf.DbRouter;

public class SingleDb extends DbRouter<SingleRecord> {

	public static final String TAG2 = RuleUtil.genTag(SingleDb.class);

	public static SingleDb getInstance() {
		return Holder.getInstance();
	}

	/**
	 * Lazy holder: INSTANCE is created when getInstance first touches Holder.
	 */
	public static class Holder {
		public static final SingleDb INSTANCE = new SingleDb();

		public static SingleDb getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * Prefers WCDB, then SQLCipher, and falls back to the plain SQLite SingleEventDao; each branch
	 * returns that DAO's getInstance result.
	 */
	@Override
	public DbRepository<SingleRecord> createDelegate() {
		DbRepository delegate = null;
		LogUtil.d(TAG2, "start init single db");
		if (DbEngineProbe.isWcdbAvailable()) {
			LogUtil.d(TAG2, "start init single wcdb db!");
			delegate = com.vivo.vcodeimpl.db.wcdb.single.WcdbSingleDao.getInstance();
		}
		else if (DbEngineProbe.isSqlcipherAvailable()) {
			LogUtil.d(TAG2, "start init single sqlcipher db!");
			delegate = com.vivo.vcodeimpl.db.sqlcipher.single.SqlcipherSingleDao.getInstance();
		} else {
			LogUtil.d(TAG2, "start init single db sqlite db!");
			delegate = app.singledb.SingleEventDao.getInstance();
		}

		return delegate;

	}
}
