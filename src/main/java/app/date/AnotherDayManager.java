/*
 * Tracks the current calendar day as a yyyyMMdd string and notifies registered listeners when a
 * system date, time or time-zone broadcast moves the device to another day. init registers a
 * receiver for those three actions, records today's date and sets up the handler named
 * "AnotherDayManager". The receiver formats today's date and asks for a dispatch. Registering,
 * unregistering and dispatching all post tasks to that same named handler, and the stored day is
 * replaced only after the listeners have been called.
 */
package app.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.date.AnotherDayListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnotherDayManager {
    private static final String TAG = RuleUtil.genTag(AnotherDayManager.class);

    /**
     * Not synchronized; it is read and changed only inside tasks posted to the "AnotherDayManager"
     * handler.
     */
    private final ArrayList<AnotherDayListener> listeners = new ArrayList<>();

    /**
     * Volatile because the receiver reads it, while posted dispatch tasks and init write it,
     * possibly on different threads.
     */
    private volatile String currentDay;

    public void registerListener(AnotherDayListener listener) {
        if (listener == null) {
            LogUtil.i(TAG, "registerAnotherDayListener invalid params");
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The contains check keeps duplicates out, so a listener registered twice is still
                // called once per dispatch.
                if (!getListeners().contains(listener)) {
                    getListeners().add(listener);
                }
            }
        };
        HandlerScheduler.getInstance().postCommon("AnotherDayManager", task);
    }

    public void unregisterListener(AnotherDayListener listener) {
        if (listener == null) {
            LogUtil.i(TAG, "unregisterAnotherDayListener invalid params");
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                getListeners().remove(listener);
            }
        };
        HandlerScheduler.getInstance().postCommon("AnotherDayManager", task);
    }

    public static AnotherDayManager getSharedInstance(){
        return AnotherDayManager.InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the instance is built when getSharedInstance first loads this class, and JVM
     * class initialization ensures only one is created.
     */
    private static class InstanceHolder{
        private static final AnotherDayManager INSTANCE = new AnotherDayManager();

        public static AnotherDayManager getInstance(){
            return INSTANCE;
        }
    }

    private void dispatchAnotherDay(final String day){

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                for (AnotherDayListener listener : getListeners()) {
                    if (listener != null) {
                        listener.onAnotherDay(day);
                    }
                }
                // The day is stored after every listener returns. Two broadcasts that arrive
                // before this task runs both compare against the old day, so both can dispatch.
                storeCurrentDay(day);
            }
        };
        HandlerScheduler.getInstance().postCommon("AnotherDayManager", task);
    }


    private ArrayList<AnotherDayListener> getListeners() {
        return listeners;
    }

    private void storeCurrentDay(String day) {
        setCurrentDay(day);
    }

    private void setCurrentDay(String day) {
        currentDay = day;
    }


    public String formatToday() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the default time zone, which is why a time-zone change can change the
        // result.
        final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return dayFormat.format(new Date());
    }


    public void init() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Above API level 33 the overload that takes a flag is used and passes RECEIVER_EXPORTED
        // explicitly. Older levels use the two-argument form.
        if (Build.VERSION.SDK_INT > 33) {
            context.registerReceiver(new DateChangeReceiver(), intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new DateChangeReceiver(), intentFilter);
        }
        // Seeds the stored day so that the first time or time-zone broadcast has a value to
        // compare against.
        setCurrentDay(formatToday());
        HandlerScheduler.getInstance().ensureHandler("AnotherDayManager", 2, null);
        LogUtil.d(TAG, "AnotherDayManager init");
    }

    private class DateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null ) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                LogUtil.e(TAG, "AnotherDayManager onReceive action is null");
                return;
            }
            LogUtil.d(TAG, "AnotherDayManager onReceive " + action);
            switch (action) {
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                    // 系统时区变化或者自动同步时间变化，检查时间是否是另一天
                    String day = formatToday();
                    String curDay = AnotherDayManager.this.getCurrentDay();
                    // Dispatches only when the newly formatted day differs from the stored one. A
                    // clock adjustment that stays within the same day triggers nothing.
                    if (day != null && !day.equals(curDay)) {
                        AnotherDayManager.this.notifyAnotherDay(day);
                    }
                    break;
                // Unlike the time and time-zone cases, this one dispatches without comparing, even
                // if the formatted day equals the stored one.
                case Intent.ACTION_DATE_CHANGED: {
                    // 这里作特殊处理，默认修改时间后就是另一日的time
                    String nextDay = formatToday();
                    AnotherDayManager.this.notifyAnotherDay(nextDay);
                }
                break;
                // The filter registers only three actions, so this branch runs only for an action
                // outside that set.
                default:
                    LogUtil.e(TAG, "Don't reach forever");
                    break;
            }
        }
    }


    private static String getTag() {
        return TAG;
    }


    private String getCurrentDay() {
        return currentDay;
    }
    private void notifyAnotherDay(String day) {
        dispatchAnotherDay(day);
    }
}
