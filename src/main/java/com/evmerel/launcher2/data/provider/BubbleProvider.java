/*
 * Content provider that lets other apps talk to the launcher about bubble (activity view) windows.
 * Requests come in through call(), which accepts only setCameraPacketVisibility, and through
 * update(), which passes its values to applyBubbleSize. Both hand their UI work to the Launcher's
 * handler, and that work is dropped when no Launcher instance exists. Outgoing notices go through
 * notifyClientOperator, which builds a URI under activityViewUri and fires notifyChange on a
 * background executor. onCreate must run first: it stores the static resolver that
 * notifyClientOperator depends on and registers the receiver that reports data clears of the
 * camera packet activity's package.
 */
package com.evmerel.launcher2.data.provider;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.lang.reflect.Field;

import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.launcher.LauncherModel;
import app.uninstall2.AppExecutors;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import log2.Logger;

/**
 * notes:
 *      本类有使用反射，需要业务修改时，请留心查看相应的java类是否需根据新业务逻辑做相应修改
 */
public class BubbleProvider extends ContentProvider {
    private static final String TAG = "BubbleProvider";

    /**
     * Base of every change URI sent to clients; the flattened component and an op query are
     * appended to it.
     */
    public static final Uri activityViewUri = Uri.parse("content://com.evmerel.launcher2.activityview");

    /**
     * Static so that the static notifyClientOperator, reached from the receiver, can use it. It
     * stays null until onCreate runs, and while it is null every notice is skipped.
     */
    public static ContentResolver contentResolver = null;
    /**
     * Created on the first registration and reused afterwards; each call to
     * registerClearDataReceiver registers this same instance again.
     */
    public static AppClearDataReceiver clearDataReceiver;

    public static ContentResolver getResolver() {
        return contentResolver;
    }

    @Override
    public boolean onCreate() {
        if (Logger.DEBUG) {
            Logger.log(TAG, "Launcher process started");
        }

        contentResolver = getContext().getContentResolver();

        registerClearDataReceiver(getContext());

        return true;
    }

    /**
     * Returns a bundle whose result is 1 for an accepted request and 0 otherwise, with a reason
     * string on failure. Accepted work is only posted, so a result of 1 does not mean
     * BubbleManager has already acted, or that it will act if no Launcher exists.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.d(TAG, "call method " + method + ";arg " + arg + ";extras " + extras);

        Bundle bundle = new Bundle();

        if (TextUtils.isEmpty(method)) {
            bundle.putInt("result", 0);
            bundle.putString("reason", "method in invalid, method is empty");
            Logger.d(TAG, "call method in invalid, method is empty");
            return bundle;
        }

        switch(method) {
            case "setCameraPacketVisibility":
                if (null == extras) {
                    bundle.putInt("result", 0);
                    bundle.putString("reason", "method need params, method " + method);
                    Logger.d(TAG, "call method " + method + " in invalid, method need params");
                    return bundle;
                }
                // Missing keys give false and null, and these are passed to BubbleManager
                // unchecked.
                boolean paramVisibility = extras.getBoolean("visibility");
                ComponentName componentName = extras.getParcelable("component");
                postToLauncherHandler(new Runnable() {
                    @Override
                    public void run() {
                        BubbleManager.getInstance().notifyOpenActivityView(componentName, paramVisibility);
                    }
                });

                bundle.putInt("result", 1);
                break;
            default:
                bundle.putInt("result", 0);
                bundle.putString("reason", "method in invalid, method " + method);
                Logger.d(TAG, "call method in invalid, method " + method);
                break;
        }
        return bundle;
    }

    /**
     * When no Launcher instance exists, the runnable is discarded and only a log line records it.
     */
    public final void postToLauncherHandler(Runnable runnable) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            launcher.getHandler().post(runnable);
        } else {
            Logger.d(TAG, "launcher is null");
        }
    }

    /**
     * Query, getType, insert and delete are unsupported and return null or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1,
                        String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    /**
     * The selection arguments are ignored and only contentValues is used. The method returns 1
     * even when applyBubbleSize rejects the values.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s,
                      String[] strings) {
        applyBubbleSize(contentValues);

        return 1;
    }

    /**
     * An operator of -1 is rejected outright. Values 1 to 3 pass through unchanged, and any other
     * value is still sent, but as op=-1.
     */
    public static void notifyClientOperator(final ComponentName componentName,
                                            final int operator) {
        if (null == componentName || null == contentResolver || operator == -1) {
            Logger.d(TAG, "notifyClientOperator error, componentName  " + componentName
                    + ";operator " + operator + ";mContextResolver " + contentResolver);
            return;
        }

        // unknown operators are sent as -1
        int op = -1;
        switch (operator) {
            case 1:
                op = 1;
                break;
            case 2:
                op = 2;
                break;
            case 3:
                op = 3;
                break;
            default:
                break;
        }

        String op_str = "?op=" + op;
        final Uri closeUri = Uri.withAppendedPath(activityViewUri, componentName.flattenToString()
                        + op_str);

        // The notice is sent off the calling thread. The resolver is read through getResolver() at
        // run time, so it comes from the static field at that moment.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // Starts from no flags and adds the no-delay flag only when the resolver's class
                // exposes one.
                int notifyFlags = addNotifyNoDelayFlag(getResolver(), 0);
                getResolver().notifyChange(closeUri, null, notifyFlags);
                Logger.d(TAG, "notifyClientClose componentName " + componentName + ";closeUri "
                        + closeUri);
            }
        });
    }

    /**
     * The package data scheme is required because data-cleared broadcasts carry a package: URI,
     * and an intent with data does not match a filter that declares no scheme. The receiver is
     * exported so that system broadcasts can reach it.
     */
    public static void registerClearDataReceiver(Context context) {
        if (clearDataReceiver == null) {
            clearDataReceiver = new AppClearDataReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        intentFilter.addDataScheme("package");

        context.registerReceiver(clearDataReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public static class AppClearDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d(TAG, "action " + action);
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                // For a package:<name> URI, the scheme-specific part is the bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();

                Logger.d(TAG, "packageName " + packageName);
                // Only a data clear of the camera packet activity's package triggers a notice, and
                // it is sent with operator 2.
                if (LauncherSpecialConstants.cameraPacketActivity
                        .getPackageName().equals(packageName)) {
                    notifyClientOperator(LauncherSpecialConstants
                                    .cameraPacketActivity,
                            2);
                }
            }
        }
    }

    /**
     * Uses reflection to look up a public field named NOTIFY_NO_DELAY on the resolver's runtime
     * class and ORs its value into notifyFlags when that value is non-zero. If the field is
     * missing or unreadable, the error is logged and the flags come back unchanged. A null
     * resolver also returns the flags unchanged.
     */
    public static int addNotifyNoDelayFlag(ContentResolver resolver, int notifyFlags) {
        if (null != resolver) {
            try {
                Field notifyNoDelayFlagField = resolver.getClass().getField("NOTIFY_NO_DELAY");
                int noDelayFlag = (Integer) notifyNoDelayFlagField.get(resolver);
                Logger.d(TAG, "NOTIFY_NO_DELAY " + noDelayFlag);
                if (0 != noDelayFlag) {
                    notifyFlags |= noDelayFlag;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        return notifyFlags;
    }

    /**
     * Validates the requested size, stores it for the package when it differs from the saved one,
     * and pushes it into matching cached items. It then reopens or closes the bubble on the
     * launcher thread.
     */
    public final void applyBubbleSize(ContentValues contentValues) {
        final String packageName = contentValues.getAsString("packageName");
        final String className = contentValues.getAsString("className");
        final Integer containerWidth = contentValues.getAsInteger("width");
        final Integer containerHeight = contentValues.getAsInteger("height");
        final Boolean isOpen = contentValues.getAsBoolean("isOpen");

        Logger.d(TAG, "packageName " + packageName + ";className " + className + ";width "
                + containerWidth + ";height " + containerHeight + ";isOpen " + isOpen);

        // Empty names, or a missing or non-positive width or height, end the update before any
        // store or bubble action.
        if (TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(className)
                || null == containerWidth
                || null == containerHeight
                || containerWidth <= 0
                || containerHeight <= 0) {
            return;
        }

        // If loadActivityViewSize leaves the array as it is, -1 can never equal a positive size,
        // so a package with no saved size counts as changed.
        final int[] preSize = new int[] {-1, -1};
        LauncherUtilities.loadActivityViewSize(packageName, preSize);

        // Each Integer is unboxed for the comparison. For example, a saved size of 800x600 and a
        // requested size of 800x640 count as changed, while an equal size skips both the store and
        // the cache update but still refreshes the bubble.
        final boolean changed = preSize[0] != containerWidth || preSize[1] != containerHeight;
        if (changed) {
            Logger.d(TAG, "src width " + preSize[0] + "; height " + preSize[1]);
            LauncherUtilities.updateActivityViewPrefs(packageName, containerHeight, containerWidth, false);
        }

        if (changed) {
            LauncherModel launcherModel = LauncherModel.getInstance(getContext());
            if (null != launcherModel) {
                VersionedSparseArray<ItemInfo2> itemInfo = launcherModel.getItemCache();
                // Items must match on both package and class, so other activities of the same
                // package keep their previous maximum size.
                for (int i = 0; i < itemInfo.size(); i++) {
                    ItemInfo2 item = itemInfo.valueAt(i);
                    if (null == item) {
                        continue;
                    }

                    ComponentName cp = item.getComponent2();
                    if (null == cp) {
                        continue;
                    }
                    if (packageName.equals(cp.getPackageName())
                            && className.equals(cp.getClassName())) {
                        ItemAttribute attr = item.getAttribute();
                        attr.setMaxWidth(containerWidth);
                        attr.setMaxHeight(containerHeight);
                    }
                }

                // The all-apps list is searched with the same rule, but only while all-apps is
                // enabled.
                if (LauncherEnvironmentManager.getInstance().isAllAppsEnabled()) {
                    VersionedList<AppInfo> allAppsList = launcherModel.getAllAppViewItemList();
                    for (int i = 0; i < allAppsList.size(); i++) {
                        ItemInfo2 item = allAppsList.get(i);
                        if (null == item) {
                            continue;
                        }
                        ComponentName cp = item.getComponent2();
                        if (null == cp) {
                            continue;
                        }
                        if (packageName.equals(cp.getPackageName())
                                && className.equals(cp.getClassName())) {
                            ItemAttribute attr = item.getAttribute();
                            attr.setMaxWidth(containerWidth);
                            attr.setMaxHeight(containerHeight);
                        }
                    }
                }
            }
        }

        // Without a Launcher, the new size is still stored and cached; only the bubble refresh is
        // skipped.
        if (null == Launcher.getInstance()) {
            return;
        }
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ComponentName componentName = new ComponentName(packageName, className);
                // A null isOpen is treated as closed. reOpen receives changed so that it can tell
                // whether the size moved.
                if (null != isOpen && isOpen) {
                    BubbleManager.getInstance().reOpen(componentName, changed, true);
                } else {
                    BubbleManager.getInstance().closeBubble(componentName, false);
                }
            }
        });
    }
}
