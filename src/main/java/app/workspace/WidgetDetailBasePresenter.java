/*
 * Turns a click on a widget detail item into an add request, checking limits and duplicates first.
 * handleAddItemClick reads the PendingAddWidgetInfo stored as the view's tag. It then either sends
 * the widget to the MirafenOverlay remote client, or closes the drawer and adds the widget 320 ms
 * later through the launcher's widget manager. The duplicate and maximum checks show their own
 * toasts, so callers such as AllWidgetDetailPresenter only need to return when a check reports
 * true.
 */
package app.workspace;

import app.toast.ToastUtil;
import com.evmerel.launcher2.R;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.grid.PanelStateHolder;
import app.launcher.LauncherModel;
import app.widget.PendingAddWidgetInfo;
import app.util3.LauncherUtilities;
import log2.Logger;
import overlay.MirafenOverlay;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.allapps.WidgetDetailItemView;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

public class WidgetDetailBasePresenter {

    private static final String TAG = "WidgetDetailBasePresenter";

    /**
     * Context given at construction; the overlay branch uses it to look up LauncherModel.
     */
    public Context context;

    public WidgetDetailBasePresenter(Context context) {
        this.context = context;
    }

    /**
     * Runs the delayed add; any Throwable is logged instead of thrown, because this runs from a
     * posted callback outside the click handler.
     */
    private void addWidgetSafely(PendingAddWidgetInfo pendingInfo, AppWidgetProviderInfo providerInfo) {
        try {
            addWidgetToWorkspace(pendingInfo, providerInfo);
        } catch (Throwable e) {
            Logger.debugWithThrowable(TAG, "onAddCompClick handleAddItemClick exception", e);
        }

    }

    /**
     * Expects v to be a WidgetDetailItemView whose tag is a PendingAddWidgetInfo; any other view
     * yields a null provider, and the method returns after logging.
     */
    public void handleAddItemClick(final View v) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.error(TAG, "handleAddItemClick launcher is null!");
            return;
        }
        Logger.debug(TAG, "handleAddItemClick v: " + v.getClass().getSimpleName()
                + " providerInfo: " + getAppWidgetProviderInfo(v)
                + " max page count: " + LauncherEnvironmentManager.getInstance().getMaxPageCount(false)
                + " workspace.count: " + launcher.getWorkspace().getChildCount());

        AppWidgetProviderInfo providerInfo = getAppWidgetProviderInfo(v);
        PendingAddWidgetInfo pendingInfo = getPendingAddWidgetInfo(v);
        if (providerInfo == null) {
            Logger.error(TAG, "handleAddItemClick AppWidgetProviderInfo is null!");
            return;
        }

        AllWidgetContainerView container = launcher.getAllWidgetContainer();
        // The overlay path is taken only when a custom layout container exists, simple mode is off
        // and the widget container type is 1.
        boolean isOKOS = (launcher.getCustomLayoutContainer() != null && !LauncherEnvironmentManager.getInstance().isSimpleMode());
        if (isOKOS && container != null
                && container.getContainerType() == 1) {
            // Without a remote client nothing is added and no toast appears, and the return below
            // still ends the click.
            if (MirafenOverlay.getInstance().getRemoteClient() != null) {
                // Duplicates are rejected in order: first a widget already held in the menu widget
                // set, then any launcher widget from the same package, each with its own toast.
                if (WidgetPackageManager.getInstance().containsMenuWidget(providerInfo.provider)) {
                    if (launcher.getResources() != null) {
                        Toast.makeText(launcher, launcher.getResources().getText(2131886656),
                            Toast.LENGTH_SHORT).show();
                    }
                    Logger.warn(TAG, providerInfo.provider + " is exist!");
                    return;
                }
                if (LauncherModel.getInstance(context).hasWidgetForPackage(
                        providerInfo.provider.getPackageName())) {
                    Logger.warn(TAG, "handleAddItemClick is exist in launcher!");
                    if (launcher.getResources() != null) {
                        Toast.makeText(launcher, launcher.getResources().getText(2131886463),
                            Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The provider's minimum size goes along with the request, under the keys
                // minHeight and minWidth.
                Bundle options = new Bundle();
                options.putInt("minHeight", providerInfo.minHeight);
                options.putInt("minWidth", providerInfo.minWidth);
                Logger.debug(TAG, "minHeight :" + providerInfo.minHeight + " ,minWidth :" + providerInfo.minWidth);
                MirafenOverlay.getInstance().getRemoteClient()
                    .addWidget(providerInfo.provider, options);

                if (GlobalWidgets.getInstance() != null) {
                    GlobalWidgets.getInstance().startShowOrHide(false, true);
                }
                Logger.debug(TAG, "handleAddItemClick mContainerType: " + container.getContainerType()
                        + " providerInfo.provider: " + providerInfo.provider);
            }
            return;
        }
        // The workspace path needs the pending info, while the overlay path above only needed the
        // provider.
        if (pendingInfo == null) {
            Logger.error(TAG, "handleAddItemClick PendingAddWidgetInfo is null!");
            return;
        }
        // Each check below shows its own toast and ends the click when it fires.
        if (isWidgetReachMaximum(providerInfo)) {
            Logger.warn(TAG, "handleAddItemClick checkWidgetReachMaximum!");
            return;
        }
        if (isWidgetInstalling(providerInfo)) {
            Logger.warn(TAG, "handleAddItemClick checkInstallingWidget!");
            return;
        }

        // A provider whose package is still listed among WidgetPackageManager's menu packages is
        // refused with a toast.
        if (WidgetPackageManager.getInstance().containsMenuPackage(providerInfo.provider)) {
            Logger.warn(TAG, "handleAddItemClick checkInstallingWidget!");
            Toast.makeText(launcher, launcher.getResources().getText(2131886462), Toast.LENGTH_SHORT).show();
            return;
        }

        DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
        PanelStateHolder.DrawerState miraFenPanelState = PanelStateHolder.getDrawerState();
        // Drawer type 4 and a fully open panel close the drawer, a half-max-open panel closes only
        // the half panel, and any other state leaves the drawer as it is.
        if (drawerContainerView.getDrawerType() == 4) {
            drawerContainerView.closeDrawer(true, true, true);
        } else if (miraFenPanelState == PanelStateHolder.DrawerState.FullOpen) {
            drawerContainerView.closeDrawer(true, true, true);
        } else if (miraFenPanelState == PanelStateHolder.DrawerState.HalfMaxOpen) {
            drawerContainerView.closeHalfOpenPanel();
        }
        // The add is posted to the view 320 ms later, after the drawer close has started.
        // pendingInfo and providerInfo are captured here, so the tag is not read again.
        v.postDelayed(
            () -> addWidgetSafely(pendingInfo, providerInfo), 320L);
    }

    /**
     * Reports the add through VCodeDataReport, then passes the pending info and provider to the
     * launcher's widget manager with an empty string as the last argument.
     */
    public final void addWidgetToWorkspace(PendingAddWidgetInfo pendingInfo, AppWidgetProviderInfo providerInfo) {
        Launcher launcher = Launcher.getInstance();
        VCodeDataReport.getInstance(launcher).reportWidgetAdd(providerInfo);
        if (launcher != null) {
            launcher.getLauncherAppWidgetManager().handleAddItemClick(pendingInfo, providerInfo, "");
        }
    }

    /**
     * Returns true when LauncherModel reports a widget of this exact provider already on the
     * desktop, after showing a toast; otherwise returns false.
     */
    public boolean isWidgetInstalling(AppWidgetProviderInfo appWidgetInfo) {
        LauncherModel launcherModel = LauncherModel.getInstance(LauncherApplication.getInstance());
        if (launcherModel.hasWidgetOnDesktop(appWidgetInfo.provider)) {
            if (Launcher.getInstance() != null && Launcher.getInstance().getResources() != null) {
                Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getText(2131886768), Toast.LENGTH_SHORT).show();
            }
            Logger.warn(TAG, "checkWidgetInstalling: " + appWidgetInfo.provider + " is exist!");
            return true;
        }
        return false;
    }

    /**
     * The limit applies only to providers that LauncherUtilities treats as origin widget
     * receivers. For those, a false canAddWidget gives true plus a maximum toast; every other
     * provider returns false.
     */
    public boolean isWidgetReachMaximum(AppWidgetProviderInfo providerInfo) {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        boolean isMaximum = false;
        ComponentName componentName = providerInfo.provider;
        if (LauncherUtilities.isOriginWidgetReceiver(componentName)
            && !model.canAddWidget(componentName)) {
            isMaximum = true;
            if (Launcher.getInstance() != null) {
                ToastUtil.showToast(Launcher.getInstance(), R.string.add_widget_toast_max);
            }
        }
        return isMaximum;
    }

    /**
     * Returns the provider info from the PendingAddWidgetInfo tag of a WidgetDetailItemView, or
     * null after logging for any other view.
     */
    public AppWidgetProviderInfo getAppWidgetProviderInfo(View v) {
        if (!(v instanceof WidgetDetailItemView)) {
            Logger.error(TAG, "getAppWidgetProviderInfo invalid view! v: " + (v == null ? "null" : v.getClass().getSimpleName()));
            return null;
        }
        return ((PendingAddWidgetInfo) v.getTag()).getProviderInfo();
    }

    /**
     * Uses the same view check as getAppWidgetProviderInfo but returns the tag itself.
     */
    public PendingAddWidgetInfo getPendingAddWidgetInfo(View v) {
        if (!(v instanceof WidgetDetailItemView)) {
            Logger.error(TAG, "getPendingAddWidgetInfo invalid view! v: " + (v == null ? "null" : v.getClass().getSimpleName()));
            return null;
        }
        return (PendingAddWidgetInfo) v.getTag();
    }


}
