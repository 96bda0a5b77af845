package fetch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.databus.BusConfig;

import executor.TaskExecutor;
import util2.VipcLog;

/**
 * Answers a fetch: when a producer registers modules for a fetch id (the id a consumer sent with
 * its fetch request), the producer's register table is announced with that fetch id on the
 * database lane, so the consumers watching the producer refresh its modules and the one that
 * asked can match the answer to its request.
 */
public final class FetchTask implements Runnable {
    private static final String TAG = "FetchTask";
    private static final String ARG_FETCH_ID = "fetchId";

    private final Context mContext;
    private final String mFetchId;

    private FetchTask(Context context, String fetchId) {
        mContext = context;
        mFetchId = fetchId;
    }

    public static FetchTask create(Context context, String fetchId) {
        return new FetchTask(context, fetchId);
    }

    /** Runs the task on the database lane, after the database work queued before it. */
    public void execute() {
        // The database lane is one thread, so this runs only after the database work queued before
        // it has finished.
        TaskExecutor.getInstance().executeDb(this);
    }

    @Override
    public void run() {
        String pkgName = BuildInfo.getPackageName(mContext);
        // Without a producer package or a fetch id nothing is announced, and the consumer that
        // asked gets no answer.
        if (mContext == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(mFetchId)) {
            VipcLog.warn(TAG, "no producer or fetch id, fetchId=" + mFetchId);
            return;
        }
        // The fetch id is added as a query parameter on the producer's register table uri, so the
        // consumer that asked can match the change to its request.
        Uri uri = RegisterTable.buildTabUri(pkgName).buildUpon()
                .appendQueryParameter(ARG_FETCH_ID, mFetchId).build();
        VipcLog.debug(TAG, "answer fetch " + mFetchId + ": " + uri);
        BusConfig.notifyChange(mContext, uri);
    }
}
