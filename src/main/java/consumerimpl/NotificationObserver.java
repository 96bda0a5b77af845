package consumerimpl;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.ArrayList;
import java.util.List;

import util2.RecycledArgs;
import util2.VipcLog;

/**
 * Watches the notification table of one producer and turns each change the producer's provider
 * announces into a message for the consumer's work thread.
 *
 * The provider notifies content://&lt;producer&gt;.vipc/notification[/&lt;module path&gt;][/&lt;row id&gt;] with
 * the query parameters arg_trigger_action (insert, update or delete), dbver, and for live data
 * arg_livedata_action. Messages (all carry RecycledArgs):
 * 8103 live data (arg1 uri, arg2 producer); with a row id 6105 insert, 6107 update, 6109 delete
 * (arg1 id, arg2 producer, arg3 module path, arg4 database version); without a row id 6106, 6108,
 * 6110 for the same actions (arg2 producer, arg3 module path), which re-query the module.
 */
public class NotificationObserver extends ContentObserver {
    private static final String TAG = "NotificationObserver";

    /** The database version a notify uri without a dbver parameter is read with. */
    private static final int DEFAULT_DB_VERSION = 3;

    private Context mContext;
    private Handler mWorkHandler;
    private final String mProducerPkgName;
    /** The module paths watched, each with its notify uri; empty module means the whole table. */
    private final List<String> mModulePaths = new ArrayList<>();
    /**
     * Parallel to mModulePaths: index i of one belongs to index i of the other, so both must
     * change together.
     */
    private final List<Uri> mModuleUris = new ArrayList<>();
    private boolean mRegistered;

    private NotificationObserver(Context context, Handler workHandler, String producerPkgName) {
        // Passing the work handler makes onChange run on that handler's thread.
        super(workHandler);
        // Keeps the application context so the observer does not hold a shorter-lived one.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWorkHandler = workHandler;
        mProducerPkgName = producerPkgName;
    }

    public static NotificationObserver create(Context context, Handler workHandler, String producerPkgName) {
        return new NotificationObserver(context, workHandler, producerPkgName);
    }

    /**
     * Starts watching the given module paths of the producer (with their descendants); an empty
     * path watches the whole notification table. Watching again first needs unregister().
     */
    public synchronized void register(String... modulePaths) {
        // A second register without unregister is ignored. After release the context is null, so
        // nothing registers again.
        if (mContext == null || mRegistered) {
            return;
        }
        mModulePaths.clear();
        mModuleUris.clear();
        for (String modulePath : modulePaths) {
            // An empty path watches the whole table uri; a path such as "news" watches that
            // module's notify uri.
            Uri uri = TextUtils.isEmpty(modulePath)
                    ? NotificationTable.buildTabUri(mProducerPkgName)
                    : NotificationTable.buildNotifyUriWithModulePathSegments(mProducerPkgName, modulePath).build();
            // Stored as null for an empty path so that findModulePath skips whole-table entries.
            mModulePaths.add(TextUtils.isEmpty(modulePath) ? null : modulePath);
            mModuleUris.add(uri);
            try {
                // notifyForDescendants is true, so uris below this one, such as one with a row id
                // appended, also arrive.
                mContext.getContentResolver().registerContentObserver(uri, true, this);
            } catch (SecurityException e) {
                // A denied uri is logged and skipped. The other uris still register, and
                // mRegistered is still set.
                VipcLog.error(TAG, "register: no access to " + uri, e);
            }
        }
        mRegistered = true;
        VipcLog.debug(TAG, "register: producer=" + mProducerPkgName + ", uris=" + mModuleUris);
    }

    public synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        if (mContext != null) {
            // Removes every registration of this observer at once, whichever uris it covered.
            mContext.getContentResolver().unregisterContentObserver(this);
        }
        mRegistered = false;
        VipcLog.debug(TAG, "unregister: producer=" + mProducerPkgName);
    }

    /** Stops watching for good; later changes are not forwarded. */
    public synchronized void release() {
        // Must run before the context is nulled, or unregister could not reach the resolver.
        unregister();
        mModulePaths.clear();
        mModuleUris.clear();
        mContext = null;
        // With the handler null, any later onChange returns at once.
        mWorkHandler = null;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Read once into a local, because release may null the field on another thread meanwhile.
        Handler handler = mWorkHandler;
        if (handler == null || uri == null) {
            return;
        }
        VipcLog.debug(TAG, "onChange: uri=" + uri);
        // Obtained only after the null checks, and every path below sends it exactly once.
        RecycledArgs args = RecycledArgs.obtain();
        // Live data takes precedence over the trigger action: its uri is forwarded whole and never
        // parsed for an id or a module.
        if (!TextUtils.isEmpty(uri.getQueryParameter(NotificationTable.ARG_LIVE_DATA_TAG))) {
            args.arg1 = uri;
            args.arg2 = mProducerPkgName;
            handler.obtainMessage(8103, args).sendToTarget();
            return;
        }
        String action = uri.getQueryParameter(NotificationTable.ARG_TRIGGER_ACTION);
        long id = parseId(uri);
        args.arg2 = mProducerPkgName;
        args.arg3 = findModulePath(uri);
        int what;
        // A missing or unknown action counts as an insert.
        if (NotificationTable.ARG_TRIGGER_ACTION_DELETE.equals(action)) {
            // A delete of .../notification/news/42 gives 6109 with arg1 42, while a delete of
            // .../notification/news gives 6110. Row id 0 counts as a row id.
            what = id >= 0 ? 6109 : 6110;
        } else if (NotificationTable.ARG_TRIGGER_ACTION_UPDATE.equals(action)) {
            what = id >= 0 ? 6107 : 6108;
        } else {
            what = id >= 0 ? 6105 : 6106;
        }
        // Only messages that carry a row id set arg1 and arg4.
        if (id >= 0) {
            args.arg1 = id;
            args.arg4 = parseDbVersion(uri);
        }
        handler.obtainMessage(what, args).sendToTarget();
    }

    /** The row id at the end of the uri, or -1 when the last segment is no number. */
    private static long parseId(Uri uri) {
        // getLastPathSegment is null for a uri with no path.
        String last = uri.getLastPathSegment();
        if (last == null) {
            return -1;
        }
        try {
            // Negative numbers parse as well, and any value below 0 counts as no row id.
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int parseDbVersion(Uri uri) {
        String version = uri.getQueryParameter("dbver");
        if (TextUtils.isEmpty(version)) {
            // No dbver gives 3, and so does dbver=abc.
            return DEFAULT_DB_VERSION;
        }
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return DEFAULT_DB_VERSION;
        }
    }

    /** The watched module path whose notify uri the changed uri lies under, or null. */
    private synchronized String findModulePath(Uri uri) {
        // Synchronized because register and release change the lists on other threads.
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < mModuleUris.size(); i++) {
            String modulePath = mModulePaths.get(i);
            // Whole-table entries are skipped, since every changed uri would match them.
            if (modulePath == null) {
                continue;
            }
            List<String> moduleSegments = mModuleUris.get(i).getPathSegments();
            // Matches whole segments as a prefix. [notification, news] matches [notification,
            // news, 42] but not [notification, newsfeed]. When paths nest, the first one
            // registered wins.
            if (segments.size() >= moduleSegments.size()
                    && segments.subList(0, moduleSegments.size()).equals(moduleSegments)) {
                return modulePath;
            }
        }
        // Also null for a change seen only through a whole-table registration.
        return null;
    }
}
