/*
 * Shows a short toast warning for small-window or split-screen use through a process-wide
 * singleton that keeps the application context. create() must run before showTemperatureTip,
 * because it fetches the NotificationManager that the tip passes to ToastUtil. The tip switches
 * toast rate limiting off and back on around the show. A flag set from the toast's shown and
 * hidden callbacks drops new requests while a tip is on screen.
 */
package com.android.quickstep.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.IntDef;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;

import app.toast.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FlipTemperatureHelper {

    private static final String TAG = "XFlipTempHelper";

    public static final int TIP_SMALL_WINDOW = 0;
    public static final int TIP_SPLIT_SCREEN = 1;

    @IntDef({TIP_SMALL_WINDOW, TIP_SPLIT_SCREEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipType {
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FlipTemperatureHelper sInstance;
    private Context mContext;
    private NotificationManager mNotificationManager;
    private boolean mTemperatureTipShowing = false;

    private FlipTemperatureHelper(Context context) {
        // Keeps the application context, so the singleton holds no Activity. Contexts passed to
        // later getInstance calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static FlipTemperatureHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FlipTemperatureHelper.class) {
                if (sInstance == null) {
                    sInstance = new FlipTemperatureHelper(context);
                }
            }
        }

        return sInstance;
    }

    public void create() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showTemperatureTip(@TipType int tipType) {
        LogUtils.d(TAG, "showTemperatureTip() called with: tipType = [" + tipType + "], mTemperatureTipShowing= " + mTemperatureTipShowing + "]");
        // The flag turns true only in onToastShown, so a second call made between show() and that
        // callback is not dropped.
        if (mTemperatureTipShowing) {
            return;
        }

        ToastUtil.setRateLimitingEnabled(mNotificationManager, false);
        int textRes;
        // Any tipType other than TIP_SMALL_WINDOW selects the split-screen text.
        if (tipType == TIP_SMALL_WINDOW) {
            textRes = R.string.flip_ambient_tip_small_window;
        } else {
            textRes = R.string.flip_ambient_tip_split_screen;
        }
        Toast toast = Toast.makeText(mContext, textRes, Toast.LENGTH_SHORT);

        toast.addCallback(new Toast.Callback() {
            @Override
            public void onToastHidden() {
                super.onToastHidden();
                mTemperatureTipShowing = false;
            }

            @Override
            public void onToastShown() {
                super.onToastShown();
                mTemperatureTipShowing = true;
            }
        });
        toast.show();

        // Rate limiting is restored right after show() queues the toast, not when the toast hides.
        ToastUtil.setRateLimitingEnabled(mNotificationManager, true);
    }
}
