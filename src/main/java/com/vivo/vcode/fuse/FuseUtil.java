/*
 * Answers whether tracking is fused by reading the tracker config on the shared background
 * executor while the calling thread blocks for up to two seconds. Every failure path answers true:
 * a missing config, interruption, timeout, cancellation, or an exception thrown inside the task.
 * Callers therefore treat any uncertainty as fused.
 */
package com.vivo.vcode.fuse;

import androidx.annotation.Keep;

import tracker2.BackgroundExecutor;

import tracker.TrackerServices;

import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public class FuseUtil {
    private static final String TAG = RuleUtil.genTag(FuseUtil.class);

    /**
     * 是否熔断
     * return true if fused or other exceptions.
     * */
    public static boolean isFused() {
        Future<Boolean> future = BackgroundExecutor.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ITrackerConfig config = TrackerServices.getTrackerConfig();
                if (config != null) {
                    return config.isFused();
                }

                LogUtil.e(TAG, "TrackerConfig: fused by fatal");
                return Boolean.valueOf(true);
            }
        });

        try {
            // Blocks the caller for at most 2 seconds; if the task is still running, this throws
            // TimeoutException.
            return future.get(2, TimeUnit.SECONDS).booleanValue();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever call() threw, so the wrapped cause is logged
            // rather than the wrapper.
            Throwable cause = e.getCause(); //真实异常
            LogUtil.e(TAG, "isFused error", cause);
        } catch (TimeoutException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (CancellationException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (Throwable e) {
            LogUtil.e(TAG, "isFused error", e);
        }
        // Every catch branch falls through to here and returns true.
        LogUtil.e(TAG, "TrackerConfig: fused by timeout");
        return true;
    }
}
