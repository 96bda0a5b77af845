/*
 * Reacts to this launcher being installed or replaced by asking the user to make it the default
 * home app again. onReceive accepts package-added or package-replaced broadcasts that name the
 * launcher's own package, plus two custom self-replaced and self-added actions, and passes each to
 * showDialog. showDialog goes on only if another app is the default home, the last self-upgrade
 * was by the user, and the prompt has not yet run in this process. It then either opens the
 * overlay-permission settings screen or shows an overlay dialog whose positive button sets the
 * default home and launches the home screen.
 */
package com.evmerel.launcher2.upgradeopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evmerel.launcher2.R;

import dialog.VDialog;
import dialog.DialogBuilder;

import launcher.upgrade.CommonUtils;
import launcher.upgrade.LauncherConstants;

import app.util3.SpProxy;

import log2.Logger;

public class UpgradeReceiver extends BroadcastReceiver {
    private static final String TAG = "UpgradeReceiver";
    /**
     * Static, so it is kept only for the life of the process and resets when the process restarts.
     */
    public static boolean isLauncherChangeDialogShown;

    public final void showDialog(final Context context) {
        boolean isHomeLauncher = LauncherConstants.launcherComponent.getPackageName().equals(
                CommonUtils.getDefaultHomePackageName());
        boolean isUpgradeByUser = SpProxy.isSelfUpgradeLastIsByUser(false);
        Logger.d(TAG, "showDialog..." + "isHomeLauncher = " + isHomeLauncher + ";isUpgradeByUser = " + isUpgradeByUser
                + ";isShowedLauncherChangeDialog = " + isLauncherChangeDialogShown);
        if (isHomeLauncher
                || !isUpgradeByUser
                || isLauncherChangeDialogShown) {
            return;
        }
        // Set before either branch, so being sent to the overlay-permission screen also counts as
        // the one prompt. A later broadcast in the same process will not show the dialog.
        isLauncherChangeDialogShown = true;

        final String title = context.getString(R.string.cancel_upgrade_tip);
        final String long1 = context.getString(R.string.long1);
        final String short1 = context.getString(R.string.short1);

        // Without overlay permission the overlay dialog below cannot be shown. The user is sent to
        // grant the permission instead, and this call shows nothing else.
        if (!Settings.canDrawOverlays(context)) {
            Intent newIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // A receiver's context is not an activity, so the settings screen needs a task of its own.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtils.startActivitySafely(context, newIntent);
        } else {
            // The message is empty; the title and button labels come from the strings loaded
            // above.
            VDialog dialog = new DialogBuilder(context, -2)
                    .setMessage("").setTitle(title)
                    .setPositiveButton(long1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Makes this launcher the default home, then starts the home
                                    // intent so the user lands on it. NEW_TASK is needed because a
                                    // receiver's context is not an activity.
                                    CommonUtils.setDefaultHome(
                                            context, LauncherConstants.launcherComponent);
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    context.startActivity(intent);
                                }
                            })
                    .setNegativeButton(short1, new DialogInterface.OnClickListener() {
                        // The negative button and the cancel and key listeners do nothing extra.
                        // onKey returns false, so keys such as back keep the dialog's default
                        // handling.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                            return false;
                        }
                    }).create();
            // The overlay window type lets the dialog show without an activity; it depends on the
            // permission checked above.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is only logged; the broadcast is otherwise ignored.
        if (intent == null) {
            Logger.w(TAG, "onReceive,intent==null!");
        } else {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Logger.debugIfLoggable(TAG, "action = " + action);
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED)
                    || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (intent.getData() == null) {
                    return;
                }
                // Package broadcasts carry a package: URI whose scheme-specific part is the
                // package name. Comparing it with the launcher's own package ignores installs of
                // other apps.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName == null) {
                    return;
                }
                if (packageName.equals(LauncherConstants.launcherComponent.getPackageName())) {
                    showDialog(context);
                }
            } else if (action.equals("com.evmerel.launcher2.launcher.self.replaced")) {
                showDialog(context);
            } else if (action.equals("com.evmerel.launcher2.launcher.self.added")) {
                showDialog(context);
            }
        }
    }
}
