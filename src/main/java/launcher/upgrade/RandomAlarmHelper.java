/*
 * Schedules a one-shot wall-clock alarm that broadcasts a fixed action about three to three and a
 * half hours from now. Any earlier pending alarm for the same intent is cancelled first, so at
 * most one is ever pending.
 */
package launcher.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import log2.Logger;

public class RandomAlarmHelper {

    public static void scheduleRandomAlarm(Context context) {
        PendingIntent pi = createRandomCheckIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getBroadcast with the same action and request code 100 yields a matching PendingIntent,
        // so this cancels the previously scheduled check.
        am.cancel(pi);

        long timeGapMillis = randomIntervalMillis();
        am.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + timeGapMillis,
                pi);
        Logger.debug("Launcher.RandomAlarmHelper", "updateRandomAlarm...time gap = "
                + timeGapMillis);
    }

    public static long randomIntervalMillis() {
        // between 3 and 3.5 hours
        final long threeHours = 3 * 60 * 60 * 1000L; // 3 hours
        final long halfHour = 30 * 60 * 1000L;

        long result = CommonUtils.randomIntFast((int) threeHours, (int) (threeHours + halfHour));
        // If randomIntFast returns a value outside 10,800,000 to 12,600,000 ms, the result falls
        // back to exactly three hours; both bounds fit in an int.
        if (result < threeHours || result > threeHours + halfHour) {
            result = threeHours;
        }
        return result;
    }

    public static PendingIntent createRandomCheckIntent(Context context) {
        final Intent intent = new Intent();
        intent.setAction("com.evmerel.launcher2.random.check");
        return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
