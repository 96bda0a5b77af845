/*
 * Creates two notification channels on API 26 and later and returns Notification.Builder objects
 * bound to them. The channel class, createNotificationChannel and the two-argument builder
 * constructor are all reached by reflection at run time. Each builder method first ensures its
 * channel exists. Below API 26 it returns a plain context-only builder; otherwise it builds one
 * with the same ID string its channel was created with ("10001" for high, "10002" for low). The
 * two static flags make each channel creation run at most once per process.
 */
package launcher.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evmerel.launcher2.LauncherApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import log2.Logger;

public class NotificationChannels {

    /**
     * Set to true when creation of the low channel is first attempted, even if that attempt fails;
     * nothing in this class resets it.
     */
    public static boolean lowChannelCreated;
    /**
     * Same rule as lowChannelCreated, for the high-importance channel.
     */
    public static boolean highChannelCreated;

    public static void createHighImportanceChannel() {
        NotificationManager notificationManager;
        // Channels exist only from API 26, so below that, or once the flag is set, the method does
        // nothing; the SDK string is parsed into an int for the comparison.
        if (26 > Integer.valueOf(Build.VERSION.SDK).intValue() || highChannelCreated) {
            return;
        }
        // The flag is raised before the attempt, so a failure below is only logged and is not
        // retried on later calls.
        highChannelCreated = true;
        notificationManager = (NotificationManager) LauncherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> cls = null;
        try {
            cls = Class.forName("android.app.NotificationChannel");
        } catch (ClassNotFoundException e) {
            Logger.errorWithThrowable("SL.NotificationChannels", "", e);
        }

        if (cls != null) {
            // If the reflective construction fails this is null; the null is still passed on, and
            // any exception it causes is logged by invokeSafely rather than thrown.
            Object channel = newNotificationChannel(NotificationManager.IMPORTANCE_HIGH, "10001");
            // Looking the method up by the NotificationChannel class found above matches the
            // public createNotificationChannel(NotificationChannel) overload.
            Method channelMethod = findMethod(NotificationManager.class, "createNotificationChannel", cls);
            if (channelMethod != null) {
                try {
                    invokeSafely(channelMethod, notificationManager, channel);
                } catch (Exception e) {
                    Logger.errorWithThrowable("SL.NotificationChannels", "createNotificationChannel e: ", e);
                }
            }
        }
    }

    public static void createLowImportanceChannel() {
        NotificationManager notificationManager;
        if (26 > Integer.valueOf(Build.VERSION.SDK).intValue() || lowChannelCreated) {
            return;
        }
        lowChannelCreated = true;
        notificationManager = (NotificationManager) LauncherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> cls = null;
        try {
            cls = Class.forName("android.app.NotificationChannel");
        } catch (ClassNotFoundException e) {
            Logger.errorWithThrowable("SL.NotificationChannels", "", e);
        }

        if (cls != null) {
            // Uses the same steps as the high channel but with IMPORTANCE_LOW and the ID "10002",
            // which createLowBuilder must repeat.
            Object channel = newNotificationChannel(NotificationManager.IMPORTANCE_LOW, "10002");
            Method channelMethod = findMethod(NotificationManager.class, "createNotificationChannel", cls);
            if (channelMethod != null) {
                invokeSafely(channelMethod, notificationManager, channel);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Notification.Builder createHighBuilder(Context context) {
        // The channel is created first so that on API 26 and later the builder's channel ID refers
        // to a channel that already exists.
        createHighImportanceChannel();
        Notification.Builder builder;
        if (26 > Integer.valueOf(Build.VERSION.SDK).intValue()) {
            // Below API 26 only the single-argument constructor is available, and the channel ID
            // is not used.
            builder = new Notification.Builder(context);
            Logger.debug("SL.NotificationChannels", "the builder is " + builder);
            return builder;
        }
        try {
            // Notification.Builder(Context, String channelId) is looked up reflectively
            Class<?> clazz = Class.forName("android.app.Notification$Builder");
            Constructor<?> c = clazz.getDeclaredConstructor(Context.class, String.class);
            Logger.debug("SL.NotificationChannels", "the Notification.Builder constructor is " + c);
            // "10001" has to equal the ID given to the high channel in
            // createHighImportanceChannel, or the notification would target a channel that was
            // never created.
            Object obj = c.newInstance(context, "10001");
            Logger.debug("SL.NotificationChannels", "the obj is " + obj);
            builder = (Notification.Builder) obj;
        } catch (Exception e) {
            Logger.errorWithThrowable("SL.NotificationChannels", "", e);
            // Any reflection failure leaves the caller with null, so callers must check the result
            // before using it.
            builder = null;
        }
        return builder;
    }

    @SuppressWarnings("deprecation")
    public static Notification.Builder createLowBuilder(Context context) {
        createLowImportanceChannel();
        Notification.Builder builder;
        if (26 > Integer.valueOf(Build.VERSION.SDK).intValue()) {
            builder = new Notification.Builder(context);
            Logger.debug("SL.NotificationChannels", "the builder is " + builder);
            return builder;
        }
        try {
            Class<?> clazz = Class.forName("android.app.Notification$Builder");
            Constructor<?> c = clazz.getDeclaredConstructor(Context.class, String.class);
            Logger.debug("SL.NotificationChannels", "the Notification.Builder constructor is " + c);
            // "10002" pairs this builder with the low channel created in
            // createLowImportanceChannel.
            Object obj = c.newInstance(context, "10002");
            Logger.debug("SL.NotificationChannels", "the obj is " + obj);
            builder = (Notification.Builder) obj;
        } catch (Exception e) {
            Logger.errorWithThrowable("SL.NotificationChannels", "", e);
            builder = null;
        }
        return builder;
    }

    /**
     * Builds a NotificationChannel with ID str, the fixed display name "launcherNotification" and
     * importance i, using the (String, CharSequence, int) constructor; returns null if any step
     * fails.
     */
    public static Object newNotificationChannel(int i, String str) {
        try {
            Class<?> clazz = Class.forName("android.app.NotificationChannel");
            Constructor<?> c = clazz.getDeclaredConstructor(String.class, CharSequence.class, int.class);
            Logger.debug("SL.NotificationChannels", "the cnc constructor is " + c);
            Object obj = c.newInstance(str, "launcherNotification", i);
            Logger.debug("SL.NotificationChannels", "the obj is " + obj);
            return obj;
        } catch (Exception e) {
            Logger.errorWithThrowable("SL.NotificationChannels", "", e);
            return null;
        }
    }

    /**
     * Every exception, including one thrown inside the invoked method, is logged as a warning and
     * swallowed, so the caller cannot tell whether the call succeeded.
     */
    public static void invokeSafely(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (Exception e) {
            Logger.warnWithThrowable("SL.NotificationChannels", "Unexpected error while invoking " + method, e);
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included; if there is no match the
     * result is null instead of an exception.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameters) {
        try {
            return clazz.getMethod(name, parameters);
        } catch (Exception e) {
            Logger.warnWithThrowable("SL.NotificationChannels", "Unexpected error while finding method " + name, e);
            return null;
        }
    }
}
