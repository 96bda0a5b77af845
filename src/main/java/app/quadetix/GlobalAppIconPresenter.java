/*
 * Launches apps and starts drags for icons in the global all-apps drawer. A click goes from
 * launchApp to startActivitySafely, which posts QuadeTixManager's dismissal to the UI thread and
 * calls startItemActivity. That method picks one route by item kind: hidden apps through
 * HideAppsManager, the hidden group's folder, themed shortcut folders, the clone user, another
 * user via LauncherAppsCompat2, or the plain context. Launch failures are logged and reported to
 * both FailureReporter and FFPMCollectManager under a per-route tag rather than thrown. dismiss
 * turns a long press into a GlobalDragView registered with GlobalDragManager and shows a popup.
 */
package app.quadetix;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.clone.CloneAppManager;
import app.grid.FailureReporter;
import app.launcher.compat.LauncherAppsCompat2;
import app.ui.UiThreadHelper2;
import app.util3.DeviceUtils2;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;
import app.workspace.AllAppIconPresenter;

import com.android.launcher3.R;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import compat.reflection.ContextReflection;

import filter.AppFilterManager;

import sysutil.SystemServices;

import iconstyle.VivoAnimationUtils;

import launcher.appflag.AppActivateFlagManager;
import launcher.ffpm.FFPMCollectManager;

import log2.Logger;

import pai.PaiUtils;

public class GlobalAppIconPresenter extends AllAppIconPresenter {
    public GlobalAppIconPresenter(Context context, ItemIcon itemIcon) {
        super(context, itemIcon);

    }

    /**
     * Returns false only for a missing info or icon, a null intent, or a failed hidden-app send.
     * Every later route returns true, even when its catch block swallowed the launch failure.
     * location must hold at least the icon's x and y.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean startItemActivity(final ItemInfo2 info, int[] location) {
        if (null == info || null == info.getItemIcon()) {
            Logger.warn("GlobalAllAppIconPresenter", "startActivity info is null.");
            return false;
        }

        // The attribute's intent is the default. When getType() is 35 it is replaced by
        // PaiUtils.buildMarketIntent for the package, and a null from either source ends the call
        // with false.
        Intent intent = info.getAttribute().getIntent();
        if (info.getType() == 35) {
            intent = PaiUtils.buildMarketIntent(info.getPackageName3());
        }
        if (intent == null) {
            Logger.warn("GlobalAllAppIconPresenter", "try to start activity, but with a null intent or null Launcher, info: " + info);
            return false;
        }

        // Hides any soft keyboard tied to the icon's window before the app is launched.
        if (mItemIcon != null) {
            InputMethodManager inputManager = SystemServices.getInputMethodManager();
            inputManager.hideSoftInputFromWindow(mItemIcon.getWindowToken(), 0);
        }
        // Folder-type items are sent through HideAppsManager as the item's user and skip the
        // source bounds, flags and animation below. Any exception is logged, reported under
        // global_launch_app_hide_error and turned into false.
        if (info.isFolderTypeInfo()) {
            //用户隐藏的APP启动
            Logger.debug("GlobalAllAppIconPresenter", "startActivity hide app.");
            try{
                UserHandleCompat user;
                // A missing user is filled in once and written back to the attribute, so later
                // launches reuse it. Item types 41 and 31 take the clone user from
                // CloneAppManager; all others take the current user.
                if (info.getAttribute().getUser() == null) {
                    if (info.getAttribute().getItemType() == 41
                            || info.getAttribute().getItemType() == 31) {
                        user = CloneAppManager.getInstance().getCloneUserHandle();

                    } else {
                        user = UserHandleCompat.getMyUser();
                    }
                    info.getAttribute().setUser(user);
                }

                HideAppsManager.getInstance().sendIntentAsUser(intent, info.getAttribute().getUser().getUserHandle());
            } catch (Exception e) {
                Logger.debugWithThrowable("GlobalAllAppIconPresenter", "startActivity", e);
                String stack = FailureReporter.stackTraceToString(e);
                FailureReporter.reportIconClickFailureWithItem(stack, "global_launch_app_hide_error", info.getPackageName3(), "", info);
                FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_launch_app_hide_error", info.getPackageName3(), "", info);
                return false;
            }
            return true;
        }

        Logger.debug("GlobalAllAppIconPresenter", "startActivity item type : " + info.getAttribute().getItemType());
        // The hidden-apps group opens its folder (after the secret lock check), as on the
        // workspace, and skips every later step.
        if (info.isHiddenGroup()) {
            HideAppsManager.getInstance().handleFolderOpen();
            return true;
        }

        // Only the notes activity component gets the come_from extra.
        if (LauncherSpecialConstants.notesActivity.equals(intent.getComponent())) {
            intent.putExtra("come_from", "launcher");
        }

        Logger.debug("GlobalAllAppIconPresenter", "startActivity info = " + info);
        // NEW_TASK is set before any branch below, so the shortcut, clone and plain-context
        // launches all carry it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // For item type 40, a new Intent copy with no component replaces the one used so far, so
        // the system resolves it from its remaining fields. The extras and flags added above
        // travel with the copy.
        if (info.getAttribute().getItemType() == 40) {
            Intent instantAppItent = new Intent(intent);
            instantAppItent.setComponent(null);
            intent = instantAppItent;
        }

        // The source bounds span the icon's size from the given location. For example, location
        // {100, 200} with a 96 by 120 icon gives Rect(100, 200, 196, 320); fractional sizes are
        // truncated by the int casts.
        float width = info.getItemIcon().getWidth();
        float height = info.getItemIcon().getHeight();
        Rect sourceBounds = new Rect((int) location[0], location[1], (int) (location[0] + width), (int) (location[1] + height));

        intent.setSourceBounds(sourceBounds);

        // Records the clicked item with VivoAnimationUtils before the launch; onAppClicked follows
        // it once the chosen route returns.
        VivoAnimationUtils.getInstance().setClickedItemInfoWithEvent(info, 2);
        // Shortcut folders go through startShortcutSafely only while a theme is enabled; otherwise
        // they fall into the app path below.
        if (DeviceUtils2.ThemeConfig.isThemeEnabled() && info.isShortcutFolder()) {
            // check for shortcuts
            startShortcutSafely(mContext, intent, null, (ShortcutItemInfo)info);
        } else {
            // check for application item
            AppActivateFlagManager.getInstance().applyItemFlag(info);

            // Type 31 items launch as the clone user through ContextReflection, falling back to
            // the current user when CloneAppManager has no clone handle.
            if (info.getType() == 31) {
                UserHandleCompat cloneUser = CloneAppManager.getInstance().getCloneUserHandle();
                if (cloneUser == null) {
                    cloneUser = UserHandleCompat.getMyUser();
                }
                try {
                    ContextReflection.startActivityAsUser(mContext, intent, null, cloneUser.getUserHandle());

                } catch (ActivityNotFoundException e) {
                    // The toast depends on the two SpProxy flags: transfer in progress on a new
                    // phone, transfer in progress otherwise, or no transfer. The stack is logged
                    // only when Logger.isLoggable, and this case is not reported. Other exceptions
                    // are reported under global_app_start_activity_error and show no toast.
                    boolean isEasyShareTransing = SpProxy.isEasyShareTransferring(false);
                    boolean isNewPhone = SpProxy.isNewPhone(false);
                    if (isEasyShareTransing && isNewPhone) {
                        Toast.makeText(mContext, R.string.apprestore_app_unavailable_tip, Toast.LENGTH_SHORT).show();
                    } else if (isEasyShareTransing && !isNewPhone) {
                        Toast.makeText(mContext, R.string.apprestore_clone_app_unavailable_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                    if (Logger.isLoggable){
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "Unable to launch. intent=" + intent, e);
                    }
                } catch  (Exception e) {
                    Logger.debugWithThrowable("GlobalAllAppIconPresenter", "start clone activity exception! intent is " + intent, e);
                    String stack = FailureReporter.stackTraceToString(e);
                    FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity_error", info.getPackageName3(), "", info);
                    FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity_error", info.getPackageName3(), "", info);
                }
            } else {
                // Items whose user differs from the current one launch through LauncherAppsCompat2
                // with only the component, the user and the source bounds, so extras and flags set
                // on the intent above do not reach that call. A null user or handle falls through
                // to the plain context launch.
                final UserHandleCompat user = info.getAttribute().getUser();
                if (null != user && null != user.getUserHandle()
                        && !user.getUserHandle().equals(UserHandleCompat.getMyUser().getUserHandle())) {
                    try {
                        LauncherAppsCompat2.getInstance(mContext).startActivity(info.getComponent2(), user, intent.getSourceBounds(), null);
                    } catch (ActivityNotFoundException e) {
                        // Each failure is logged and reported under global_app_users_error.
                        // Not-found and security errors call showLaunchError with false, a
                        // NullPointerException calls it with true, and any other exception shows
                        // nothing.
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity is not found.", e);
                        showLaunchError(mContext, false);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_users_error", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_users_error", info.getPackageName3(), "", info);
                    } catch (SecurityException e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity SecurityException", e);
                        showLaunchError(mContext, false);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_users_error", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_users_error", info.getPackageName3(), "", info);
                    } catch (NullPointerException e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity NullPointerException", e);
                        showLaunchError(mContext, true);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_users_error", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_users_error", info.getPackageName3(), "", info);
                    } catch (Exception e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity excepiton : ", e);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_users_error", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_users_error", info.getPackageName3(), "", info);
                    }
                } else {
                    try {
                        // Current-user launch with the prepared intent; its catch blocks mirror
                        // the branch above but report under global_app_start_activity.
                        mContext.startActivity(intent, null);
                    } catch (ActivityNotFoundException e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity is not found.", e);
                        showLaunchError(mContext, false);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                    } catch (SecurityException e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity SecurityException", e);
                        showLaunchError(mContext, false);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                    } catch (NullPointerException e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity NullPointerException", e);
                        showLaunchError(mContext, true);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                    } catch (Exception e) {
                        Logger.errorWithThrowable("GlobalAllAppIconPresenter", "start activity excepiton : ", e);
                        String stack = FailureReporter.stackTraceToString(e);
                        FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                        FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity", info.getPackageName3(), "", info);
                    }
                }
            }
        }


        // Reached by every route except the early returns, including after a caught launch
        // failure.
        VivoAnimationUtils.getInstance().onAppClicked(info.getItemIcon(), info.getIntent(), info, location);
        return true;
    }

    /** A click on a global drawer icon takes the drawer's own launch path. */
    @Override
    public void launchApp(int[] pos) {
        startActivitySafely(pos);
    }

    /**
     * Handles a click on the bound itemInfo. A null item is reported under
     * global_app_item_info_null and stops the method. Any exception thrown on the way, including
     * from startItemActivity, is caught here and reported under
     * global_app_start_activity_safely_error.
     */
    public void startActivitySafely(final int[] location) {
        Logger.debug("GlobalAllAppIconPresenter", "startActivitySafely");
        try {
            if (null == itemInfo) {
                FailureReporter.reportIconClickFailure(" ", "global_app_item_info_null");
                FFPMCollectManager.getInstance().reportIconClickFailure(" ", "global_app_item_info_null");
                return;
            }
            // Packages on CloneAppManager's white list get first-launch flags set before the
            // launch.
            if (CloneAppManager.getInstance().isPkgInWhiteList(itemInfo.getPackageName3())) {
                CloneAppManager.getInstance().setFirstLaunchFlags(LauncherApplication.getInstance(), itemInfo);
            }

            // The dismissal is posted so it runs on the UI thread whichever thread calls this; the
            // launch below does not wait for it.
            UiThreadHelper2.getInstance().postToUi(new Runnable() {
                @Override
                public void run() {
                    QuadeTixManager.getInstance().dismissQuadeTix(false);
                }
            });

            // The result is only logged; callers of this method get no return value.
            boolean result = startItemActivity(itemInfo, location);
            Logger.debug("GlobalAllAppIconPresenter", "Launcher try to start application: "
                    + itemInfo.getAttribute().getTitle() + ", result: " + result);
        } catch (Exception e) {
            Logger.error("GlobalAllAppIconPresenter", "error try to start activity");
            String stack = FailureReporter.stackTraceToString(e);
            FailureReporter.reportIconClickFailureWithItem(stack, "global_app_start_activity_safely_error", itemInfo.getPackageName3(), "", itemInfo);
            FFPMCollectManager.getInstance().reportIconClickFailureDetail(stack, "global_app_start_activity_safely_error", itemInfo.getPackageName3(), "", itemInfo);
        }

    }

    /**
     * Clears focus and pressed state first. For non-folder-type items it then creates a
     * GlobalDragView at the pending icon, registers it as GlobalDragManager's drag item, sets
     * drawer status 1 and opens the popup with that view. Folder-type items stop after the reset
     * and are never dragged.
     */
    @Override
    public void dismiss() {
        Logger.debug("GlobalAllAppIconPresenter", "handleItemLongClick....");
        mItemIcon.clearFocus();
        mItemIcon.setIconPressed(false);

        if (itemInfo.isFolderTypeInfo()) {
            Logger.debug("GlobalAllAppIconPresenter", "hide app is not support drag.");
            return;
        }

        GlobalDragView draggingObj = new GlobalDragView(mItemIcon, false);
        draggingObj.showAtPendingIcon();
        GlobalDragManager.getInstance().setDragItem(draggingObj);
        QuadeTixManager.getInstance().setDrawerStatus(1);

        PopupContainerWithArrow.showForIcon(mItemIcon, itemInfo, draggingObj, true, null);
    }
}
