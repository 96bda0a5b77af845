/*
 * Polls with exponential backoff for the producer's content provider, whose authority is the
 * package name plus ".vipc", and reports the outcome to the given handler. The constructor makes
 * this runnable the backoff's retry task. startCheck() therefore schedules run() on the handler,
 * and each failed run() asks the backoff for a longer delay. One message carrying a RecycledArgs
 * goes out when the provider is found or the retries run out, and recycle() stops polling and
 * drops every reference.
 */
package util2;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

public class CheckProducerRunnable implements Runnable {
    private static final String TAG = "CheckProducerRunnable";

    public Context mContext;

    public String mProducerPkgName;

    public String mAuthority;

    public Handler mHandler;

    public ExponentialBackoff mExponentialBackOff;

    public CheckProducerRunnable(Context context, String producerPkgName, Handler handler, long maximumBackoffMs,
            int maximumBackoffs) {
        mContext = context;
        mProducerPkgName = producerPkgName;
        mAuthority = mProducerPkgName + ".vipc";
        mHandler = handler;
        // Passing this as the retry task means every scheduled retry calls run() again on the
        // handler's thread.
        mExponentialBackOff = ExponentialBackoff.create(mHandler, this, maximumBackoffMs, maximumBackoffs);
    }

    public static CheckProducerRunnable create(@NonNull Context context, @NonNull String producerPkgName,
            @NonNull Handler handler,
            long maximumBackoffMs, int maximumBackoffs) {
        return new CheckProducerRunnable(context, producerPkgName, handler, maximumBackoffMs, maximumBackoffs);
    }

    public void recycle() {
        VipcLog.debug(TAG, "recycle");
        if (mExponentialBackOff != null) {
            // stop() has to come before the backoff's recycle(), because stop() uses the handler
            // that recycle() clears.
            mExponentialBackOff.stop();
            mExponentialBackOff.recycle();
            mExponentialBackOff = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        if (mProducerPkgName != null) {
            mProducerPkgName = null;
        }
        if (mAuthority != null) {
            mAuthority = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }

    public void startCheck() {
        VipcLog.debug(TAG, "startCheck: for " + mProducerPkgName);
        if (mExponentialBackOff != null) {
            mExponentialBackOff.start();
        }
    }

    public void stopCheck() {
        VipcLog.debug(TAG, "stopCheck: for " + mProducerPkgName);
        if (mExponentialBackOff != null) {
            mExponentialBackOff.stop();
        }
    }

    @Override
    public void run() {
        // When the provider is found, message what 10002 goes out with intArg1 1002 and the
        // package name in arg1, and no further retry is scheduled.
        if (VipcDbConstants.checkProviderExist(mContext, mAuthority)) {
            VipcLog.debug(TAG, "run: producer exist for " + mProducerPkgName);
            RecycledArgs args = RecycledArgs.obtain();
            args.intArg1 = 1002;
            args.arg1 = mProducerPkgName;
            mHandler.obtainMessage(10002, args).sendToTarget();
        } else {
            // After recycle() the backoff is null, so control falls through to the handler check
            // below and returns without sending.
            if (mExponentialBackOff != null && mExponentialBackOff.isInRange()) {
                VipcLog.debug(TAG, "run: producer not exist and retry for " + mProducerPkgName);
                mExponentialBackOff.notifyFailed();
            } else {
                if (mHandler == null) {
                    VipcLog.error(TAG, "unexpected state, maybe we're already recycled");
                    return;
                }
                VipcLog.debug(TAG, "run: producer not exist and retry max failed " + mProducerPkgName);
                RecycledArgs args = RecycledArgs.obtain();
                args.intArg1 = 1002;
                // When the retries are used up, message what 10001 carries intArg2 -2 and intArg3
                // -1 alongside intArg1 1002 and the package name.
                args.intArg2 = -2;
                args.intArg3 = -1;
                args.arg1 = mProducerPkgName;
                mHandler.obtainMessage(10001, args).sendToTarget();
            }
        }
    }

    @Override
    public String toString() {
        return "CheckProducerRunnable{"
                + "mContext=" + mContext
                + ", mProducerPkgName='" + mProducerPkgName + '\''
                + ", mAuthority='" + mAuthority + '\''
                + '}';
    }
}
