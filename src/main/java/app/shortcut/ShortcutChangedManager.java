/*
 * Validates and installs shortcuts that other apps ask the launcher to pin. installShortcut checks
 * its arguments and hands off to installShortcutAsync. That method runs on the request executor
 * and builds a ShortcutChangedRequest from the intent's extras. It then resolves the target
 * activity, vets the caller with isIntentAllowed and classifies the request with
 * checkShortcutPermission. A shortcut is accepted and passed to ChangedManager only when
 * permission is granted. Each rejection path reports a distinct code to VCodeDataReport, and most
 * also show a toast. The singleton is shared process-wide through InstanceHolder.
 */
package app.shortcut;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.shortcutchanged.PinItemRequestCompat;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.launcher.changed.ChangedManager;
import app.launcher.changed.RequestChangedExecutor;
import app.clone.CloneAppManager;
import app.collection.VersionedSparseArray;
import log2.Logger;
import app.launcher.LauncherModel;
import launcher.shortcut.ShortcutPermissionManager;
import compat.reflection.UserUtils;
import sysutil.SystemServices;
import launcher.upgrade.LauncherConstants;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import java.util.HashMap;

public final class ShortcutChangedManager {
    // Results of checkShortcutPermission
    public final int resultError = -1;
    /**
     * The shortcut duplicates an app item already in the item cache, so the install is dropped and
     * reported without a toast.
     */
    public final int resultExists = 0;
    /**
     * Only this code lets installShortcutAsync accept the pin request.
     */
    public final int resultGranted = 1;
    public HashMap<ComponentName, Bitmap> iconCache = new HashMap<>();

    /**
     * The holder class defers building the singleton until getInstance first loads it, so JVM
     * class initialization runs the constructor once.
     */
    public static class InstanceHolder {
        public static ShortcutChangedManager INSTANCE = new ShortcutChangedManager();
    }

    public static ShortcutChangedManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clearCache() {
        this.iconCache.clear();
    }

    /**
     * Returns null when the extras have the wrong types or when the shortcut intent or label is
     * missing, so callers treat null as rejection.
     */
    public final ShortcutChangedRequest buildRequest(Context context, Intent data) {
        if (isInvalidInstallIntent(data)) {
            return null;
        }
        UserHandle userHandle = UserHandleCompat.getMyUser().getUserHandle();
        // The user defaults to the launcher's own user and switches only when the profile extra
        // equals the clone user id. For example, profile 10 with a clone id of 10 builds the
        // request for user 10, while any other value keeps the default.
        int profile = data.getIntExtra("profile", -1);
        if (profile == CloneAppManager.getInstance().getCloneUserId(context)) {
            userHandle = UserUtils.toUserHandle(profile);
        }
        ShortcutChangedRequest request = new ShortcutChangedRequest(data, userHandle, 1);
        // isInvalidInstallIntent accepts missing extras, so this second check is what rejects an
        // intent that has no shortcut intent or name.
        if (request.getShortcutIntent() == null || request.getLabel() == null) {
            if (Logger.isLoggable) {
                Logger.error("Launcher.ShortcutChangedManager", "Invalid install shortcut intent");
            }
            return null;
        }
        return request;
    }

    /**
     * Runs the whole validation on RequestChangedExecutor rather than the caller's thread. The
     * caller gets no result back, and any outcome is shown by a toast, a report or an installed
     * item.
     */
    public void installShortcutAsync(final Context context, final Intent data, final PinItemRequestCompat pinItemRequestCompat) {
        RequestChangedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ShortcutChangedRequest request = buildRequest(context, data);
                // A null pin request is rejected here because every later path calls
                // getShortcutInfo or accept on it.
                if (request == null || pinItemRequestCompat == null) {
                    Toast.makeText(LauncherApplication.getInstance(), LauncherApplication.getInstance().getResources().getString(2131886148), Toast.LENGTH_SHORT).show();
                    ShortcutInfo shortcutInfo = pinItemRequestCompat != null ? pinItemRequestCompat.getShortcutInfo() : null;
                    // Each failure path reports -2 together with its own reason code, using an
                    // empty package and user when no ShortcutInfo is available.
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportShortcutPermission(shortcutInfo != null ? shortcutInfo.getPackage() : "", -2, shortcutInfo != null ? shortcutInfo.getUserHandle().toString() : "", "6");
                    return;
                }
                Intent intentSearch = request.getShortcutIntent();
                // cloneFilter keeps only the filter-matching parts (action, data, type, component,
                // categories) and drops extras. Removing the deep-shortcut category then lets
                // resolveActivity match the target activity as plain intent filters see it.
                if (LauncherUtilities.isDeepShortcutFilterEnabled()) {
                    intentSearch = request.getShortcutIntent().cloneFilter();
                    intentSearch.removeCategory("com.evmerel.launcher2.DEEP_SHORTCUT");
                }
                Logger.debug("Launcher.ShortcutChangedManager", "intentSearch:" + intentSearch);
                // The caller check is skipped when the request already carries a
                // LauncherActivityInfo.
                if (!request.hasLauncherActivityInfo()) {
                    if (!isIntentAllowed(intentSearch, data == null ? null : data.getPackage())) {
                        Logger.error("Launcher.ShortcutChangedManager", "Ignoring malicious intent " + request.getShortcutIntent().toUri(0));
                        ShortcutInfo shortcutInfo2 = pinItemRequestCompat.getShortcutInfo();
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportShortcutPermission(shortcutInfo2 != null ? shortcutInfo2.getPackage() : "", -2, shortcutInfo2 != null ? shortcutInfo2.getUserHandle().toString() : "", "7");
                        Toast.makeText(LauncherApplication.getInstance(), LauncherApplication.getInstance().getResources().getString(2131886148), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // intentSearch rather than the raw shortcut intent is resolved, so the category
                // removal above also affects the duplicate and permission checks.
                int result = checkShortcutPermission(intentSearch, request, data);
                if (result == resultError) {
                    ShortcutInfo shortcutInfo3 = pinItemRequestCompat.getShortcutInfo();
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportShortcutPermission(shortcutInfo3 != null ? shortcutInfo3.getPackage() : "", -2, shortcutInfo3 != null ? shortcutInfo3.getUserHandle().toString() : "", "8");
                    Toast.makeText(LauncherApplication.getInstance(), LauncherApplication.getInstance().getResources().getString(2131886148), Toast.LENGTH_SHORT).show();
                    Logger.error("Launcher.ShortcutChangedManager", "the shortcut permission is not allow !");
                } else if (result == resultExists) {
                    ShortcutInfo shortcutInfo4 = pinItemRequestCompat.getShortcutInfo();
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportShortcutPermission(shortcutInfo4 != null ? shortcutInfo4.getPackage() : "", -2, shortcutInfo4 != null ? shortcutInfo4.getUserHandle().toString() : "", "8");
                    Logger.error("Launcher.ShortcutChangedManager", "Shortcut name with the same name as the main application");
                } else {

                    if (Logger.isLoggable) {
                        Logger.debug("Launcher.ShortcutChangedManager", "Install shortcut label:" + request.getLabel() + " intent:" + request.getShortcutIntent().toUri(0));
                    }
                    // The bundle maps the label to a status string. The request is queued on
                    // ChangedManager only if the pin request accepts, so a refused accept adds
                    // nothing.
                    Bundle options = new Bundle();
                    options.putString(request.getLabel(), "create success!");
                    if (pinItemRequestCompat.accept(options)) {
                        ChangedManager.getInstance(context).handleChangedRequest(request);
                    }
                }
            }
        });
    }

    /**
     * Decides whether callingPackage may launch the activity the intent resolves to. Rejection
     * happens for a null intent, a chooser action or an intent that resolves to nothing.
     */
    public final boolean isIntentAllowed(Intent intent, String callingPackage) {
        if (intent == null) {
            return false;
        }
        if ("android.intent.action.CHOOSER".equals(intent.getAction())) {
            return false;
        }
        PackageManager pm = SystemServices.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return false;
        }
        // An activity that needs no permission can be launched by anyone, so no caller check is
        // needed.
        if (TextUtils.isEmpty(resolveInfo.activityInfo.permission)) {
            return true;
        }
        // Targets inside this app's own package or the launcher component's package are allowed
        // without checking the caller.
        if (LauncherSpecialConstants.appContext.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
            return true;
        }
        if (LauncherConstants.launcherComponent.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
            return true;
        }
        // From here on the target is guarded by a permission, so an unknown caller cannot be
        // checked and is refused.
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }
        // 0 is PackageManager.PERMISSION_GRANTED; any other result means the caller lacks the
        // permission.
        if (pm.checkPermission(resolveInfo.activityInfo.permission, callingPackage) != 0) {
            return false;
        }
        if (!LauncherUtilities.FeatureSupport.isAppOpsCheckSupported()) {
            return true;
        }
        // A permission with no matching app op has nothing further to check, so the earlier grant
        // is enough.
        if (TextUtils.isEmpty(AppOpsManager.permissionToOp(resolveInfo.activityInfo.permission))) {
            return true;
        }
        // For an app-op-backed permission the caller must target SDK 23 or higher. A package that
        // cannot be found leaves allowed false.
        boolean allowed = false;
        try {
            if (pm.getApplicationInfo(callingPackage, 0).targetSdkVersion >= 23) {
                allowed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return allowed;
    }

    /**
     * Resolves the intent to an activity and classifies the request as resultError, resultExists
     * or resultGranted. Any null along the resolve chain, a missing data intent or a missing
     * shortcut name gives resultError.
     */
    public final int checkShortcutPermission(Intent intent, final ShortcutChangedRequest request, Intent data) {
        if (intent != null) {
            ResolveInfo resolveInfo = SystemServices.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null) {
                    String packageName = activityInfo.packageName;
                    if (TextUtils.isEmpty(packageName)) {
                        return resultError;
                    }
                    if (data == null) {
                        Logger.warn("Launcher.ShortcutChangedManager", "data is null , so return.");
                        return resultError;
                    }
                    // The clone flag is set only when this extra is exactly "1". The name is then
                    // turned into its clone form, so "Mail" is compared as getCloneTitle("Mail").
                    String strExtraIsDouble = data.getStringExtra("android.intent.extra.init_instance");
                    boolean isDouble = !TextUtils.isEmpty(strExtraIsDouble) && "1".equals(strExtraIsDouble);
                    CharSequence title = data.getStringExtra("android.intent.extra.shortcut.NAME");
                    if (title == null) {
                        Logger.warn("Launcher.ShortcutChangedManager", "shortcut name is null , so return.");
                        return resultError;
                    }
                    if (isDouble) {
                        title = CloneAppManager.getInstance().getCloneTitle(title);
                    }

                    if ("".equals(packageName)) {
                        Logger.warn("Launcher.ShortcutChangedManager", "error can not found packageName");
                        return resultError;
                    }
                    int itemType;
                    boolean isFind = false;
                    // Look for an app item with the same component and title as the requested shortcut
                    VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                    int listSize = itemCache.size();
                    for (int i = 0; i < listSize; i++) {
                        ItemInfo2 tempInfo = itemCache.valueAt(i);
                        if (tempInfo instanceof AppInfo) {
                            AppInfo appInfo = (AppInfo) tempInfo;
                            if (packageName.equals(appInfo.getPackageName3())) {
                                String itemTitle = appInfo.getTitle() == null ? "" : appInfo.getTitle().toString();
                                if (isDouble) {
                                    // Clone requests compare against items of type 31, and others
                                    // against type 30, so a clone shortcut never matches the main
                                    // app's item and vice versa.
                                    itemType = 31;
                                } else {
                                    itemType = 30;
                                }
                                // A null cached title counts as "", which never equals the
                                // non-null title, so untitled items never match.
                                if (appInfo.getType() == itemType && appInfo.getComponent2() != null && activityInfo.name.equals(appInfo.getComponent2().getClassName()) && itemTitle.equals(title)) {
                                    // This package never counts as a duplicate
                                    if (!packageName.equals("com.tencent.tgclub")) {
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (isFind) {
                        Logger.debug("Launcher.ShortcutChangedManager", "hasPermissionForShortcutFragment exists!!! so return");
                        return resultExists;
                    } else if (PolicyStateChangeReceiver.hasCustomType() && PolicyStateChangeReceiver.getInstance().isInPermissionWhiteList(packageName)) {
                        Logger.debug("Launcher.ShortcutChangedManager", "hasPermissionForShortcutFragment custom type. app in permission white list! " + packageName);
                        return resultGranted;
                    } else {
                        // In the remaining case ShortcutPermissionManager decides, and a refusal
                        // maps to resultError.
                        if (ShortcutPermissionManager.getInstance().hasShortcutPermission(packageName, request)) {
                            return resultGranted;
                        }
                        return resultError;
                    }
                }
            }
        }
        return resultError;
    }

    /**
     * Null context or data is rejected on the caller's thread with a toast and reason code 5.
     * Everything else goes to the asynchronous path.
     */
    public void installShortcut(Context context, Intent data, PinItemRequestCompat request) {
        if (context == null || data == null) {
            Toast.makeText(LauncherApplication.getInstance(), LauncherApplication.getInstance().getResources().getString(2131886148), Toast.LENGTH_SHORT).show();
            ShortcutInfo shortcutInfo = request.getShortcutInfo();
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportShortcutPermission(shortcutInfo != null ? shortcutInfo.getPackage() : "", -2, shortcutInfo != null ? shortcutInfo.getUserHandle().toString() : "", "5");
            return;
        }
        if (Logger.isLoggable) {
            Logger.debug("Launcher.ShortcutChangedManager", "installShortcut shortcut." + data);
        }
        installShortcutAsync(context, data, request);
    }

    /**
     * Returns true when a present extra has the wrong type. When icon extras are supported, the
     * shortcut intent must be an Intent and the icon an Icon. Otherwise the intent, icon resource
     * and icon must be an Intent, a ShortcutIconResource and a Bitmap.
     */
    public final boolean isInvalidInstallIntent(Intent data) {
        boolean extrasValid;
        boolean isInvalid = true;
        if (LauncherUtilities.FeatureSupport.isIconExtraSupported()) {
            if (hasValidExtra(data, "android.intent.extra.shortcut.INTENT", Intent.class)) {
                extrasValid = hasValidExtra(data, "android.intent.extra.shortcut.ICON", Icon.class);
            } else {
                extrasValid = false;
            }
            if (extrasValid) {
                isInvalid = false;
            }
        } else {
            if (hasValidExtra(data, "android.intent.extra.shortcut.INTENT", Intent.class)
                    && hasValidExtra(data, "android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.class)
                    && hasValidExtra(data, "android.intent.extra.shortcut.ICON", Bitmap.class)) {
                isInvalid = false;
            }
        }
        if (!isInvalid) {
            return false;
        }
        if (Logger.isLoggable) {
            Logger.error("Launcher.ShortcutChangedManager", "Invalid install shortcut intent");
        }
        return true;
    }

    // A missing extra counts as valid; a present one must be of the given type
    public final boolean hasValidExtra(Intent data, String extra, Class<?> type) {
        // Any non-null value of another class, such as a Bitmap stored under a key expected to
        // hold an Icon, makes the result false.
        Parcelable bmp = data.getParcelableExtra(extra);
        return bmp == null || type.isInstance(bmp);
    }
}
