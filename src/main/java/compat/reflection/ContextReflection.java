/*
 * Wraps three Context operations done by reflection: reading a static field of Context by name,
 * registering a receiver for a given user, and starting an activity as a user. The first two log
 * any failure and return null. startActivityAsUser returns nothing. When it fails, it may show a
 * toast if the target activity was not found, and if an intent was given it reports the failure
 * with the intent's package and whether the target user is the clone user.
 */
package compat.reflection;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.widget.Toast;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.clone.CloneAppManager;
import app.util3.SpProxy;
import launcher.ffpm.FFPMCollectManager;
import app.grid.FailureReporter;
import log2.Logger;

public class ContextReflection {
    /**
     * getDeclaredFieldValue
     * @param str String
     * @return Object
     */
    public static Object getDeclaredFieldValue(String str) {
        // field.get(null) works only for static fields; an instance field, an unknown name or a
        // null str all end in the catch and return null.
        Object value = null;

        try {
            Class<?> context = Class.forName("android.content.Context");
            Field field = context.getDeclaredField(str);
            field.setAccessible(true);
            value = field.get(null);
        } catch (Exception e) {
            Logger.errorWithThrowable("ContextReflection", "getDeclaredField", e);
        }
        return value;
    }

    /**
     * registerReceiverAsUser
     */
    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
                                                IntentFilter filter, String broadCastPermission, Handler scheduler,
                                                int flag) {
        Intent intent = null;
        try {
            Class context_class = Class.forName("android.content.Context");
            Method method = context_class.getMethod("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class,
                    IntentFilter.class, String.class, Handler.class, int.class);
            // Returns whatever Intent the framework gives back for the filter. null is returned
            // both for no Intent and for a reflection failure, so the two cases can't be told
            // apart here.
            intent = (Intent) method.invoke(context, receiver, user, filter, broadCastPermission, scheduler, flag);
        } catch (Exception e) {
            Logger.errorWithThrowable("ContextReflection", "registerReceiverAsUser", e);
        }
        return intent;
    }

    /**
     * startActivityAsUser
     * @param context Context
     * @param intent Intent
     * @param options Bundle
     * @param userHandle UserHandle
     */
    public static void startActivityAsUser(Context context, Intent intent,
                                            Bundle options, UserHandle userHandle) {
        try {
            Class context_class = Class.forName("android.content.Context");
            Method startActivityAsUser = context_class.getMethod("startActivityAsUser", Intent.class, Bundle.class,
                    UserHandle.class);
            startActivityAsUser.invoke(context, intent, options, userHandle);
        } catch (Exception e) {
            // The toast needs a live Launcher instance as its context; the logging and reporting
            // below run whether or not one exists.
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                // Only an ActivityNotFoundException thrown inside startActivityAsUser shows a
                // toast; lookup errors such as NoSuchMethodException get no message the user can
                // see.
                if (e instanceof InvocationTargetException) {
                    Throwable exception = ((InvocationTargetException) e).getTargetException();
                    if (exception instanceof ActivityNotFoundException) {
                        // Message choice: transferring and new phone gives the new-phone text,
                        // transferring and not new phone gives the old-phone text, and not
                        // transferring always gives the generic text, whatever newPhone says.
                        boolean easyShareTransferFlag = SpProxy.isEasyShareTransferring(false);
                        boolean newPhone = SpProxy.isNewPhone(false);
                        if (easyShareTransferFlag && newPhone) {
                            Toast.makeText(launcher, R.string.newphone_activity_not_found, Toast.LENGTH_SHORT).show();
                        } else if (easyShareTransferFlag && !newPhone) {
                            Toast.makeText(launcher, R.string.oldphone_activity_not_found, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            Logger.errorWithThrowable("ContextReflection", "startActivityAsUser", e);
            // True only when a clone user exists and the target handle's id equals the clone user
            // id; the value is passed as a flag to both reports.
            boolean isCloneUserApp = CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance())
                    && (UserUtils.getIdentifier(userHandle)
                    == CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance()));

            // The reports need the intent's package, so a null intent skips both; the same
            // stack-trace string goes to FailureReporter and to FFPMCollectManager.
            if (intent != null) {
                String stackTrace = FailureReporter.stackTraceToString(e);
                FailureReporter.reportIconClickFailureWithFlag(stackTrace,
                        "clone_app_start_activity_error", intent.getPackage(), "", isCloneUserApp);

                FFPMCollectManager
                        .getInstance()
                        .reportIconClickFailureClone(stackTrace, "clone_app_start_activity_error",
                                intent.getPackage(), "", isCloneUserApp);
            }
        }
    }
}
