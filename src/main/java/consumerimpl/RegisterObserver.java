package consumerimpl;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.vivo.vipc.common.database.tables.RegisterTable;

import util2.RecycledArgs;
import util2.VipcLog;

/**
 * Watches the register table (the module metadata) of one producer. Each change asks the
 * consumer's work thread to refresh the cached modules of the producer (message 5103, arg1 the
 * producer package).
 */
public class RegisterObserver extends ContentObserver {
    private static final String TAG = "RegisterObserver";

    private Context mContext;
    private Handler mWorkHandler;
    private final String mProducerPkgName;
    private boolean mRegistered;

    private RegisterObserver(Context context, Handler workHandler, String producerPkgName) {
        super(workHandler);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWorkHandler = workHandler;
        mProducerPkgName = producerPkgName;
    }

    public static RegisterObserver create(Context context, Handler workHandler, String producerPkgName) {
        return new RegisterObserver(context, workHandler, producerPkgName);
    }

    public synchronized void register() {
        if (mContext == null || mRegistered) {
            return;
        }
        Uri uri = RegisterTable.buildTabUri(mProducerPkgName);
        try {
            mContext.getContentResolver().registerContentObserver(uri, true, this);
            mRegistered = true;
            VipcLog.debug(TAG, "register: " + uri);
        } catch (SecurityException e) {
            VipcLog.error(TAG, "register: no access to " + uri, e);
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(this);
        }
        mRegistered = false;
    }

    /** Stops watching for good; later changes are not forwarded. */
    public synchronized void release() {
        unregister();
        mContext = null;
        mWorkHandler = null;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Handler handler = mWorkHandler;
        if (handler == null) {
            return;
        }
        VipcLog.debug(TAG, "onChange: uri=" + uri);
        RecycledArgs args = RecycledArgs.obtain();
        args.arg1 = mProducerPkgName;
        handler.obtainMessage(5103, args).sendToTarget();
    }
}
