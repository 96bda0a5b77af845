package app.jovi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import log3.Logger;

/**
 * The device side of the legacy client: tells the listener when the device becomes usable
 * (screen on or user present, onStart) and when it goes to sleep (screen off, onStop), so the
 * assistant features pause while nobody looks at the screen.
 */
public class ScreenStateMonitor {
    private static final String TAG = "JoviDeviceUtils";

    public static LegacyListener listener;

    public static volatile boolean interactive;

    public static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Logger.debug(TAG, "onReceive action=" + action);
            boolean current = !Intent.ACTION_SCREEN_OFF.equals(action);
            // Screen on and user present both arrive after waking; only the first one is passed on.
            if (current == interactive) {
                return;
            }
            interactive = current;
            if (listener == null) {
                return;
            }
            if (current) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }
    };

    public static boolean isInteractive() {
        return interactive;
    }

    public static void init(Context context, LegacyListener listener) {
        ScreenStateMonitor.listener = listener;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Read before registering, so the receiver reports only later changes.
        interactive = powerManager == null || powerManager.isInteractive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }
}
