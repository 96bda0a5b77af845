/*
 * Trampoline activity that brings this launcher to the front and opens the widget detail page
 * named by the incoming jump intent. onCreate parses the intent. If the request is refused, it
 * returns RESULT_CANCELED with error extras and finishes. If it is allowed, it starts the home
 * intent, sets the drawer type, and then, half a second later, sets where the drawer was opened
 * from, snaps to the widget detail view, returns RESULT_OK and finishes. One branch also refreshes
 * the widget adapter and marks a pending restore first. onResume refreshes the widget container
 * whenever a launcher with a drawer exists.
 */
package com.evmerel.launcher2.bubblet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;

import log2.Logger;
import overlay.LauncherOverlayManager;
import compat.reflection.ActivityReflection;
import app.util3.LauncherUtilities;

/**
 * 小部件跳转原桌面并打开小部件对应的全部小部件详情页面的类。
 */
public class JumpOriginWidgetActivity extends Activity {
    private final String tag = "JumpOriginWidgetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("JumpOriginWidgetActivity", "JumpOriginWidgetActivity onCreate");

        Launcher launcher = Launcher.getInstance();
        // When the workspace is shifted onto the custom layout, it snaps back to the launcher page
        // and resets that container before jumping.
        if (launcher != null && launcher.isWorkspaceTranslated()) {
            if (LauncherUtilities.isNewLayoutAvailable() && launcher.getCustomLayoutContainer() !=  null) {
                launcher.getCustomLayoutContainer().snapToLauncherPage();
                launcher.getCustomLayoutContainer().resetState();
            }
        }

        WidgetLocationManager.WidgetPosition widgetPosition = WidgetLocationManager.getInstance().parseJumpIntent(getIntent(), 0);
        if (widgetPosition != null && widgetPosition.isAllowed) {
            final Intent intent = new Intent();
            // The home intent is limited to this app's package, so it resolves to this launcher
            // and no other home app.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setPackage(getPackageName());

            startActivity(intent);

            if (launcher != null && launcher.isWorkspaceTranslated()) {
                LauncherOverlayManager.getInstance().hideMirafenOverlay();
            }
            String pkgName = ActivityReflection.getLaunchedFromPackage(this);
            Logger.d(tag, "onCreate openDetail: " + widgetPosition.openDetail + ", hostPkg: " + widgetPosition.hostPkg + ", launch pkgName = " + pkgName);
            if (launcher != null && launcher.getDrawerContainer() != null) {
                // The drawer type is 1 for the default drawer and 2 for any other type, set before
                // the detail page opens.
                int type = 1;
                if (!LauncherEnvironmentManager.getInstance().isDefaultDrawerType()) {
                    type = 2;
                }
                launcher.getDrawerContainer().setDrawerType(type);
            }
            // A moreWidgetPop of exactly "1" skips the adapter refresh and the pending-restore
            // flag. Any other value, including null, takes the refreshing path.
            if ("1".equals(widgetPosition.moreWidgetPop)) {
                openDetailWithoutRefresh(widgetPosition, pkgName);
            } else {

                openDetailWithRefresh(widgetPosition, pkgName);
            }

        } else {
            Intent intent = new Intent();
            // A null position reports -1 and "unknown"; otherwise the position's own error code
            // and message are returned.
            intent.putExtra("error_code", widgetPosition == null ? -1 : widgetPosition.errorCode);
            intent.putExtra("error_msg", widgetPosition == null ? "unknown" : widgetPosition.errorMessage);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return;
        }
    }

    private void openDetailWithRefresh(final WidgetLocationManager.WidgetPosition widgetPosition, final String pkgName) {
        // The Handler is bound to the main looper that runs onCreate. The work runs 500 ms later,
        // and the activity finishes only there, so it stays alive until the detail view is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null) {
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainerView != null) {
                        if (Launcher.getInstance() != null) {
                            // The pending-restore flag is set before the widget list is refreshed
                            // and before the drawer origin is set.
                            Launcher.getInstance().setPendingRestore(true);
                        }
                        if (drawerContainerView.getWidgetContainerView() != null && drawerContainerView.getWidgetContainerView().getAdapterOs2() != null) {
                            drawerContainerView.getWidgetContainerView().getAdapterOs2().notifyDataSetChanged();
                        }
                        setDrawerFrom(widgetPosition, drawerContainerView, pkgName);
                    }
                }
                WidgetLocationManager.getInstance().snapToAllWidgetDetailView(widgetPosition);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, 500);
    }

    private void openDetailWithoutRefresh(final WidgetLocationManager.WidgetPosition widgetPosition, final String pkgName) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null) {
                    DrawerContainerView drawerContainerView = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainerView != null) {
                        setDrawerFrom(widgetPosition, drawerContainerView, pkgName);
                    }
                }
                WidgetLocationManager.getInstance().snapToAllWidgetDetailView(widgetPosition);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, 500);
    }

    private void setDrawerFrom(WidgetLocationManager.WidgetPosition widgetPosition, DrawerContainerView drawerContainerView, String pkgName) {
        // An empty launching package picks the origin from the intent. Example: openDetail true
        // with any other host package gives 2, while openDetail false gives 3. A known launching
        // package maps to 3 or 8, and all others give 2.
        if (TextUtils.isEmpty(pkgName)) {
            if (widgetPosition.openDetail) {
                if (!TextUtils.isEmpty(widgetPosition.hostPkg)
                        && widgetPosition.hostPkg.equals("com.vivo.musicwidgetmix")) {
                    drawerContainerView.setFrom(3);
                } else {
                    drawerContainerView.setFrom(2);
                }
            } else {
                drawerContainerView.setFrom(3);
            }
        } else {
            if ("com.vivo.Tips".equals(pkgName)) {
                drawerContainerView.setFrom(3);
            } else if ("com.vivo.globalsearch".equals(pkgName)) {
                drawerContainerView.setFrom(8);
            } else {
                drawerContainerView.setFrom(2);
            }
        }
        // The page switch is reported after every origin choice, on both delayed paths.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns quietly when no launcher or drawer exists; otherwise the widget container is
        // refreshed on every resume.
        if (Launcher.getInstance() == null || Launcher.getInstance().getDrawerContainer() == null) {
            return;
        }
        AllWidgetContainerView mWidgetView =
                Launcher.getInstance().getDrawerContainer().getWidgetContainerView();
        if (mWidgetView != null) {
            mWidgetView.updateOnResume();
        }
    }
}
