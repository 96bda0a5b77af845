/*
 * Acts as a two-way channel between the launcher and a bubble client. On the incoming side,
 * update() carries a bubble's package, class, size and open state: a changed size is saved and
 * copied onto matching desktop items, and the bubble is then shown or hidden on the launcher's
 * handler. call() handles one named method that toggles a camera packet's visibility. On the
 * outgoing side, notifyClientOperator sends a change notification on a URI under activityViewUri
 * that carries a component and an op code. onCreate stores the resolver statically and registers a
 * receiver that sends op 2 when the bubble component's package has its data cleared.
 */
package com.evmerel.fenvatec.data.provider;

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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.BubbleController;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.collection.ItemList;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2.Logger;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;

public class VSBubbleProvider extends ContentProvider {

    /**
     * Base of the outgoing notification URIs; notifyClientOperator appends the flattened component
     * and an op code to it.
     */
    private static final Uri activityViewUri = Uri.parse("content://com.evmerel.launcher2.activityview");

    /**
     * Set only in onCreate; until then notifyClientOperator logs and returns without notifying.
     */
    private static ContentResolver resolver = null;
    /**
     * Created once and reused on later registrations.
     */
    private static AppClearDataReceiver clearDataReceiver;

    private final int opOpen = 1;
    private final int opNone = 0;

    /**
     * These are compile-time constants, which lets cameraVisibilityMethod serve as a switch case
     * label in call().
     */
    private final String cameraVisibilityMethod = "setCameraPacketVisibility";
    private final String keyVisibility = "visibility";
    private final String keyComponent = "component";
    private final String keyResult = "result";
    private final String keyReason = "reason";


    /**
     * On SDK levels above Q, reads ContentResolver.NOTIFY_NO_DELAY by reflection and ORs it into
     * notifyFlag, so an input of 0 returns just that flag's value. A null resolver, an older SDK,
     * or a missing or inaccessible field returns notifyFlag unchanged.
     */
    public static int addNoDelayFlag(ContentResolver resolver, int notifyFlag) {
        if (resolver != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                Object obj = resolver.getClass().getField("NOTIFY_NO_DELAY").get(resolver);
                int noDelayFlag = (Integer) obj;
                Logger.log("BubbleProvider", "NOTIFY_NO_DELAY " + noDelayFlag);
                notifyFlag = notifyFlag | noDelayFlag;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.log("BubbleProvider", e.getMessage(), e);
            }
        }
        return notifyFlag;
    }


    /**
     * Rejects a null component, a null resolver or operator -1. Codes 1 to 3 pass through and any
     * other code is sent as -1, so operator 5 yields op=-1. The notification itself runs on
     * BackgroundExecutor2, off the calling thread.
     */
    public static void notifyClientOperator(final ComponentName componentName, final int operator) {
        if (componentName == null || resolver == null || operator == -1) {
            Logger.log("BubbleProvider", "notifyClientOperator error, componentName  "
                    + componentName + ";operator " + operator + ";mContextResolver " + resolver);
            return;
        }

        String opStr = componentName.flattenToString() + "?op=";
        switch (operator) {
            case 1:
                opStr += 1;
                break;
            case 2:
                opStr += 2;
                break;
            case 3:
                opStr += 3;
                break;
            default:
                opStr += -1;
                break;
        }

        final Uri closeUri = Uri.withAppendedPath(activityViewUri, opStr);
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                int flag = addNoDelayFlag(resolver, 0);
                resolver.notifyChange(closeUri, null, flag);
                Logger.log("BubbleProvider", "notifyClientClose componentName "
                        + componentName + ";closeUri " + closeUri);
            }
        });
    }

    /**
     * Acts only when package and class are non-empty and width and height are both present and
     * positive; otherwise the values are logged and dropped.
     */
    private void handleUpdateValues(ContentValues values){
        final String packageName = values.getAsString("packageName");
        final String className = values.getAsString("className");
        final Integer width = values.getAsInteger("width");
        final Integer height = values.getAsInteger("height");
        final Boolean isOpen = values.getAsBoolean("isOpen");
        Logger.log("BubbleProvider", "packageName " + packageName + ";className " + className
                + ";width " + width + ";height " + height + ";isOpen " + isOpen);

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)
                && width != null && height != null && width > 0 && height > 0) {
            // Starts at -1 so that, if getBubbleSize leaves the array unfilled, any positive new
            // size counts as a change.
            final int[] ints = {-1, -1};
            DeviceUtils2.getBubbleSize(packageName, ints);
            boolean isSizeChange = ints[0] != width || ints[1] != height;
            if (isSizeChange) {
                Logger.log("BubbleProvider", "src width " + ints[0] + "; height " + ints[1]);

                // The saved size is passed height first, then width.
                DeviceUtils2.saveBubbleSize(packageName, height, width, false);
            }

            // Copied into a final local so the posted Runnable can capture it; it is true only
            // when the size changed.
            final boolean visible = isSizeChange;

            //同步对应桌面项的宽高
            if (isSizeChange) {
                AppDataManager appManager = AppDataManager.getInstance(getContext());
                if (appManager != null) {
                    ItemList<ItemInfo> items = appManager.getItems();
                    // Every item whose component matches both package and class gets the new size,
                    // so several matching items are all updated.
                    for (int i = 0; i < items.size(); i++) {
                        ItemInfo itemInfo = items.get(i);
                        if (itemInfo != null) {
                            ComponentName componentName = itemInfo.getComponentName();
                            if (componentName != null && packageName.equals(componentName.getPackageName())
                                    && className.equals(componentName.getClassName())) {
                                BindOptions bindOptions = itemInfo.getBindOptions();
                                bindOptions.setWidth(width);
                                bindOptions.setHeight(height);
                            }
                        }
                    }
                }
            }

            //更新气泡
            if (FenvaTecLauncher.getInstance() != null) {
                // The bubble update runs on the launcher's handler. With no launcher instance it
                // is skipped, even though a size change has already been saved. A null isOpen is
                // treated as closed.
                FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ComponentName componentName = new ComponentName(packageName, className);
                        if (isOpen != null && isOpen) {
                            BubbleController.getInstance().showBubble(componentName, visible, true);
                        } else {
                            BubbleController.getInstance().hideBubble(componentName, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops the runnable, leaving only a log line, when no launcher instance exists.
     */
    private void postToLauncher(Runnable runnable) {
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.getInstance().getHandler().post(runnable);
        } else {
            Logger.log("BubbleProvider", "launcher is null");
        }
    }

    /**
     * @param method the method to be called
     * @param arg the argument, only logged
     * @param extras the extras of the call
     * @return result: 1 success
     *                 0 fail
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.log("BubbleProvider", "call method " + method
                + ";arg " + arg + ";extras " + extras);
        Bundle bundle = new Bundle();

        if (TextUtils.isEmpty(method)) {
            bundle.putInt(keyResult, 0);
            bundle.putString(keyReason, "method in invalid, method is empty");
            Logger.log("BubbleProvider", "call method in invalid, method is empty");
            return bundle;
        }

        switch (method) {
            //拍照卡片显示隐藏
            case cameraVisibilityMethod:
                // Result 1 is set as soon as extras are present, before the posted work runs and
                // even if postToLauncher drops it.
                if (extras != null) {
                    // A missing visibility key reads as false, and a missing component reads as
                    // null.
                    final boolean visibility = extras.getBoolean(keyVisibility);
                    final ComponentName component = extras.getParcelable(keyComponent);
                    postToLauncher(new Runnable() {
                        @Override
                        public void run() {
                            BubbleController.getInstance().setCameraPacketVisibility(component, visibility);
                        }
                    });
                    bundle.putInt(keyResult, 1);
                } else {
                    bundle.putInt(keyResult, 0);
                    bundle.putString(keyReason, "method need params, method " + method);
                    Logger.log("BubbleProvider", "call method " + method
                            + " in invalid, method need params");

                }
                break;
            default:
                bundle.putInt(keyResult, 0);
                bundle.putString(keyReason, "method in invalid, method " + method);
                Logger.log("BubbleProvider", "call method in invalid, method " + method);
                break;
        }
        return bundle;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        if (Logger.isDebug) {
            Logger.logDebug("BubbleProvider", "Launcher process started");
        }
        // Stores the resolver for the static notify path and registers the clear-data receiver
        // each time the provider is created.
        resolver = getContext().getContentResolver();
        registerClearDataReceiver(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues key, String selection, String[] value) {
        // Uri, selection and selection args are ignored, and 1 is returned whether or not the
        // values were applied.
        handleUpdateValues(key);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    //监听包被清除数据
    public static void registerClearDataReceiver(Context context) {
        if (clearDataReceiver == null) {
            clearDataReceiver = new AppClearDataReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package: data URI, so a filter without this scheme would not
        // match them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(clearDataReceiver, intentFilter);
    }

    /**
     * Sends op 2 to the bubble client when the bubble component's package has its data cleared;
     * other packages and actions are only logged.
     */
    public static class AppClearDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("BubbleProvider", "action " + action);
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                // For a data URI such as package:com.example.app, the scheme-specific part is the
                // bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                Logger.log("BubbleProvider", "packageName " + packageName);
                if (AppConstants.BUBBLE_COMPONENT.getPackageName().equals(packageName)) {
                    notifyClientOperator(AppConstants.BUBBLE_COMPONENT, 2);
                }
            }
        }
    }
}
