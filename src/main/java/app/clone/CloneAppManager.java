/*
 * Keeps launcher-side state for a cloned second instance of apps: a bound query service supplies
 * the package whitelist and an on/off switch, and the clone user's id comes from UserManager by
 * reflection and is then cached. bindQueryService starts the flow. onServiceConnected stores the
 * proxy, links a death recipient and, on HeavyWorker, registers the callback stub and loads the
 * whitelist and switch. The stub updates that state and, when it receives a valid user id, retries
 * addCloneApp for currentInfo, so callers set currentInfo before showing a progress dialog. The
 * remaining methods add packages to that user, check whether they are available there, and badge
 * icons and titles.
 */
package app.clone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.LauncherModel;
import app.launcher.util.HeavyWorker;
import app.quadetix.QuadeTixManager;
import app.quadetix.ToastManager;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.workspace.IconPresenter;
import compat.reflection.IconRedrawReflection;
import compat.reflection.PackageManagerReflection;
import compat.reflection.UserUtils;
import dialog.VDialog;
import dialog.DialogBuilder;
import sysutil.SystemServices;
import icon.IconProcessUtil;
import log2.Logger;

import com.android.launcher3.util.PackageManagerHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.appclone.CloneAppNotificationBadgeManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.vivo.doubleinstance.aidl.IDIWhitelistQueryCallback;
import com.vivo.doubleinstance.aidl.IDIWhitelistQueryFunc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * There is one instance, reached through getInstance. Its public fields are written by the
 * connection callbacks, the binder stub, HeavyWorker tasks and callers alike.
 */
public final class CloneAppManager {
    /**
     * True from onServiceConnected until onBindingDied, onServiceDisconnected, binderDied or
     * unbindQueryService clears it. reBindQueryService binds only while it is false.
     */
    public boolean bound;
    /**
     * Starts as UserUtils.getInvalidUserId() and is filled lazily by loadCloneUserId; onErrorCode
     * overwrites it with any valid id the service reports.
     */
    public int cloneUserId;
    /**
     * Linked to the service binder in onServiceConnected and removed again through
     * unlinkDeathRecipient.
     */
    public final IBinder.DeathRecipient deathRecipient;
    public ServiceConnection serviceConnection;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    public static volatile CloneAppManager instance;
    /**
     * Sentinel that isCloneUser and addCloneApp compare against; the other methods compare against
     * UserUtils.getInvalidUserId() instead.
     */
    public static int invalidUserId = -10000;
    /**
     * Mirrors the global setting double_app_first_trigger: read in initDualGuidance, set once by
     * setFirstLaunchFlags.
     */
    public boolean firstTriggered;
    /**
     * Defaults to true until initCanCloneSwitch or onEnabledChanged reports the service's value.
     */
    public boolean cloneSwitchEnabled;
    /**
     * Package names that may be cloned. onWhitelistReceived replaces the list object,
     * initWhiteList refills it in place, and disconnect or unbind empties it.
     */
    public ArrayList<String> whiteList;
    /**
     * Mirrors the global setting double_app_first_launched and follows the same lifecycle as
     * firstTriggered.
     */
    public boolean firstLaunched;
    /**
     * Static, so both show methods, the timeout runnables, onErrorCode and dismissProgressDialog
     * all act on whichever dialog was created last.
     */
    public static VDialog progressDialog;
    /**
     * The application instance, taken in the constructor and used where no caller context is
     * passed in.
     */
    public Context context;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every remote method
     * checks it and returns early while it is null.
     */
    public IDIWhitelistQueryFunc service;
    /**
     * The item that onErrorCode re-adds through addCloneApp once the clone user exists.
     */
    public ItemInfo2 currentInfo = null;
    public IDIWhitelistQueryCallback.CallbackStub callback;


    /**
     * The connection, callback stub and death recipient are only read when a binder event arrives,
     * which needs a bind first. They are therefore all set before any of them can run, even though
     * deathRecipient is assigned last.
     */
    public CloneAppManager() {
        this.service = null;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName arg0) {
                Logger.debug("Launcher.CloneAppManager", "onBindingDied");
                bound = false;
                // Only the link is dropped here; service is left as it is.
                unlinkDeathRecipient();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "onServiceConnected");
                }
                bound = true;
                // The parameter shadows the field, so the qualified name is needed to store the
                // proxy wrapper in the field.
                CloneAppManager.this.service = IDIWhitelistQueryFunc.Stub.asInterface(service);
                try {
                    // Linking lets binderDied clear bound if the service process dies without a
                    // disconnect callback; a failure to link is only logged.
                    service.linkToDeath(CloneAppManager.this.deathRecipient, 0);
                } catch (Exception e) {
                    Logger.debug("Launcher.CloneAppManager", "service connected linkToDeath exception:" + e);
                }
                // ServiceConnection callbacks arrive on the main thread. The binder calls in
                // initAfterConnect are therefore moved to HeavyWorker.
                HeavyWorker.post2(this::initAfterConnect);
            }

            // The callback is registered first, so whitelist or switch changes that happen while
            // the initial values are being fetched are still delivered.
            private void initAfterConnect() {
                CloneAppManager.this.registerCallback(CloneAppManager.this.callback);
                CloneAppManager.this.initWhiteList();
                CloneAppManager.this.initCanCloneSwitch();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "service disconnected");
                }
                bound = false;
                // Unlinking runs before service is nulled, because unlinkDeathRecipient reaches
                // the binder through that field.
                unlinkDeathRecipient();
                service = null;
                // With the list empty and service null, isPkgInWhiteList answers false until a new
                // connection loads the list again.
                CloneAppManager.this.clearWhiteList();
            }

        };
        this.bound = false;
        this.cloneUserId = UserUtils.getInvalidUserId();
        this.whiteList = new ArrayList<String>();
        this.firstLaunched = false;
        this.firstTriggered = false;
        this.cloneSwitchEnabled = true;
        this.callback = new IDIWhitelistQueryCallback.CallbackStub() {
            @Override
            public void onWhitelistReceived(List<String> paramList) throws RemoteException {
                // The list is stored by reference, not copied, so only ArrayList instances are
                // taken. Any other List type is ignored and the previous whitelist stays.
                if (paramList instanceof ArrayList) {
                    if (Logger.isLoggable) {
                        Logger.debug("Launcher.CloneAppManager", "onWhitelistChanged size is " + paramList.size() + " , new Whitelist is " + paramList);
                    }
                    CloneAppManager.this.whiteList = (ArrayList<String>) paramList;
                    // When this flag holds, initWhiteList clears the list just stored, which is
                    // the same object, and refills it from a fresh service query.
                    if (LauncherUtilities.isFeatureFlagK()) {
                        CloneAppManager.this.initWhiteList();
                    }
                }
            }

            @Override
            public void onEnabledChanged(boolean paramBoolean) throws RemoteException {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "onCloneSwitchUpdated CloneSwitch Updated , new value is " + paramBoolean);
                }
                CloneAppManager.this.cloneSwitchEnabled = paramBoolean;
            }

            @Override
            public void onErrorCode(int paramInt) throws RemoteException {
                // The dialog is closed before the id is checked, so an invalid id still ends the
                // progress display.
                if (CloneAppManager.progressDialog != null) {
                    CloneAppManager.progressDialog.dismiss();
                }
                Logger.debug("Launcher.CloneAppManager", "onDoubleInstanceUserCreated...userId:" + paramInt);
                // An invalid id returns here and leaves cloneUserId unchanged.
                if (paramInt == UserUtils.getInvalidUserId()) {
                    Logger.debug("Launcher.CloneAppManager", " userId is invalid !");
                    return;
                }
                CloneAppManager.this.cloneUserId = paramInt;
                CloneAppNotificationBadgeManager.register(CloneAppManager.this.context);
                // The presenter's reset-click runnable is handed to addCloneApp, which runs it
                // only after a successful install.
                if (CloneAppManager.this.currentInfo != null && CloneAppManager.this.currentInfo.getItemIcon() != null
                        && CloneAppManager.this.currentInfo.getItemIcon().getPresenter() != null) {
                    CloneAppManager cloneAppManager = CloneAppManager.this;
                    cloneAppManager.addCloneApp(cloneAppManager.context, CloneAppManager.this.currentInfo, ((IconPresenter) CloneAppManager.this.currentInfo.getItemIcon().getPresenter()).getResetClickRunnable());
                }
            }

            @Override
            public void onFinished() throws RemoteException {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "onDataMigrateFinished");
                }
            }
        };
        this.deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Logger.debug("Launcher.CloneAppManager", "mDeathHandler binderDied");
                CloneAppManager.this.bound = false;
                CloneAppManager.this.unlinkDeathRecipient();
            }
        };
        this.context = LauncherApplication.getInstance();
        initDualGuidance(context);
    }

    /**
     * Does nothing while service or its binder is null; an exception from unlinkToDeath, such as
     * when no link exists, is only logged.
     */
    public final void unlinkDeathRecipient() {
        if (service != null && service.asBinder() != null) {
            try {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                Logger.debug("Launcher.CloneAppManager", "unlinkToDeath unlinkToDeath exception:" + e);
            }
        }
    }

    /**
     * With TalkBack on, the message is announced with the item title; otherwise a toast is shown.
     * For example, needTip true and cloneTip false give double_off_alertdialog_message2, and every
     * other combination gives double_on_alertdialog_message2.
     */
    private void showCloneAddedHint(ItemInfo2 info, Context context, boolean needTip, boolean cloneTip) {
        if (TalkBackManager.getInstance().isEnabled()) {
            TalkBackManager.getInstance().sendAnnouncement(String.format(Locale.getDefault(), this.context.getString(R.string.double_on_alertdialog_message4), info.getTitle()));
        } else {
            Toast.makeText(context, needTip && !cloneTip ? R.string.double_off_alertdialog_message2 : R.string.double_on_alertdialog_message2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the redrawn icon first, capped by limitIconSize, and returns it if it is non-null.
     * Otherwise it falls back to the platform's user-badged icon, and it returns null when both
     * attempts fail.
     */
    public static Bitmap getCloneAppIconFromPackageManager(Context context, PackageManager pm, String packageName, String className, Drawable icon, UserHandle user) {
        Bitmap bitmap = IconProcessUtil.limitIconSize(IconRedrawReflection.createIconBitmap(context, packageName, className, icon, false));
        if (bitmap != null) {
            Logger.debug("Launcher.CloneAppManager", "getCloneAppIconFromPackageManager icon: " + bitmap);
            return bitmap;
        }

        // Fall back to the system-badged icon for the clone user
        try {
            // If drawableToBitmap throws, bitmap stays null. If limitIconSize throws, the uncapped
            // bitmap from the previous line is returned.
            bitmap = IconProcessUtil.drawableToBitmap(pm.getUserBadgedIcon(icon, user));
            bitmap = IconProcessUtil.limitIconSize(bitmap);
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.warnWithThrowable("Launcher.CloneAppManager", "getCloneAppIconFromPackageManager Exception:", e);
            }
        }

        return bitmap;
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner one stops two threads from both constructing it.
     */
    public static CloneAppManager getInstance() {
        if (instance == null) {
            synchronized (CloneAppManager.class) {
                if (instance == null) {
                    instance = new CloneAppManager();
                }
            }
        }

        return instance;
    }

    /**
     * An invalid id maps to the current user. Any other id is narrowed to int and wrapped; for
     * example, 999 becomes UserUtils.toUserHandle(999).
     */
    public UserHandleCompat toUserHandleCompat(long userId) {
        UserHandleCompat compat = UserHandleCompat.getMyUser();
        if (userId != UserUtils.getInvalidUserId()) {
            compat = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle((int) userId));
        }

        return compat;
    }

    /**
     * On a RemoteException the previous cloneSwitchEnabled value, true by default, is kept.
     */
    public void initCanCloneSwitch() {
        if (this.service == null) {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "waiting for bind service p5");
            }
            return;
        }

        try {
            this.cloneSwitchEnabled = this.service.isFunctionEnabled();
        } catch (RemoteException e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "initCanCloneSwitch", e);
        }
    }

    /**
     * Both settings default to 0 when absent, and only the exact value 1 counts as true; a stored
     * 2 reads as false.
     */
    public void initDualGuidance(Context context) {
        this.firstLaunched = Settings.Global.getInt(context.getContentResolver(), "double_app_first_launched", 0) == 1;
        int value = Settings.Global.getInt(context.getContentResolver(), "double_app_first_trigger", 0);
        this.firstTriggered = value == 1;
        Logger.debug("Launcher.CloneAppManager", "initDualGuidance - >mHasLunchedDualApp:" + this.firstLaunched + ",hasLunchedDualApp:" + value);
    }

    /**
     * The list is cleared before any query. A failing query or a null result therefore leaves it
     * empty, and isPkgInWhiteList then asks the service for each package.
     */
    public void initWhiteList() {
        if (this.service == null) {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "waiting for bind service p3");
            }
            return;
        }

        try {
            if (this.whiteList == null) {
                this.whiteList = new ArrayList<String>();
            }

            this.whiteList.clear();
            List<String> pkgs = null;
            if (LauncherUtilities.isFeatureFlagK()) {
                // Under the flag, the list of type 0 is tried first. A null or empty answer falls
                // back to the untyped getWhitelist on the next step.
                pkgs = this.service.getWhitelistByType(0);
            }

            if (pkgs == null || pkgs.size() == 0) {
                pkgs = this.service.getWhitelist();
            }

            if (pkgs == null) {
                return;
            }

            this.whiteList.addAll(pkgs);
            Logger.debug("Launcher.CloneAppManager", "initWhiteList mWhiteList:" + this.whiteList.size());
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "initWhiteList", e);
        }
    }

    /**
     * The local disbaled holds the result: true when LauncherApps reports at least one activity of
     * pkg in the clone profile. A missing clone user or any exception gives false.
     */
    public boolean isCloneAppEnabled(Context context, String pkg) {
        boolean disbaled = false;
        try {
            int invalidId = UserUtils.getInvalidUserId();
            if (this.cloneUserId == invalidId) {
                // The id is resolved lazily, so the first call may query UserManager and later
                // calls reuse the cached id.
                this.cloneUserId = getCloneUserId(context);
            }

            if (this.cloneUserId == invalidId) {
                Logger.debug("Launcher.CloneAppManager", "isCloneAppEnabled clone user is null, return false.");
                return disbaled;
            }

            UserHandleCompat handle = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle(this.cloneUserId));
            List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(pkg, handle);
            disbaled = list != null && !list.isEmpty();
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "isCloneAppEnabled pkg: " + pkg + ",isPackageCloned flag is " + disbaled);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "isCloneAppEnabled exception:", e);
            return false;
        }

        return disbaled;
    }


    /**
     * Runs the same activity lookup as isCloneAppEnabled. A cloned package returns true without
     * checking the shortcut. A package that is not cloned defers to
     * pmHelper.isValidNonSystemAppShortcut on the shortcut's intent. No clone user, or any
     * exception such as a null shortcutInfo, gives false.
     */
    public boolean isShortcutAllowedInSafeMode(Context context, String pkg, PackageManagerHelper pmHelper, ShortcutItemInfo shortcutInfo) {
        boolean cloneEnabled = false;
        try {
            int invalidId = UserUtils.getInvalidUserId();
            if (this.cloneUserId == invalidId) {
                this.cloneUserId = getCloneUserId(context);
            }

            if (this.cloneUserId == invalidId) {
                Logger.debug("Launcher.CloneAppManager", "OnSafeMode clone user is null, return false.");
                return cloneEnabled;
            }

            UserHandleCompat handle = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle(this.cloneUserId));
            List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(context).getActivityList(pkg, handle);
            cloneEnabled = list != null && !list.isEmpty();
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "OnSafeMode pkg : " + pkg + " , isPackageCloned flag is " + cloneEnabled);
            }

            return !cloneEnabled ? pmHelper.isValidNonSystemAppShortcut(shortcutInfo.getIntent()) : cloneEnabled;
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.debugWithThrowable("Launcher.CloneAppManager", "isCloneAppEnabled", e);
            }
            return false;
        }
    }

    /**
     * Any name other than the package that hosts the query service returns false at once. For that
     * package, the result is true only when getPackageInfo succeeds and
     * getApplicationEnabledSetting returns 1. NameNotFoundException gives false.
     */
    public boolean isCloneDisabled(String pkg) {
        boolean required = false;
        if (!"com.vivo.doubleinstance".equals(pkg)) {
            return required;
        }

        PackageManager pm = SystemServices.getPackageManager();

        try {
            boolean flag = false;
            Object info = pm.getPackageInfo("com.vivo.doubleinstance", 0);
            if (info != null) {
                flag = true;
            }

            boolean disabled = false;
            int settingVal = pm.getApplicationEnabledSetting("com.vivo.doubleinstance");
            if (settingVal == 1) {
                disabled = true;
            }
            Logger.debug("Launcher.CloneAppManager", "cloneDisabled is " + disabled + " cloneInstalled is " + flag);
            if (disabled && flag) {
                required = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("Launcher.CloneAppManager", "isCloneDisabled exception:" + e);
        }

        return required;
    }

    public boolean isServiceBound() {
        return this.bound;
    }

    /**
     * Goes through loadCloneUserId, so it can query the system. The result is true only when the
     * clone user's handle equals the handle inside user; a null user or handle gives false.
     */
    public boolean isCloneUser(Context context, UserHandleCompat user) {
        boolean flag = false;
        int userId = loadCloneUserId(context);
        if (userId == invalidUserId) {
            return flag;
        }

        UserHandle handle = UserUtils.toUserHandle(userId);
        if (user == null || handle == null) {
            return flag;
        }

        return handle.equals(user.getUserHandle());
    }

    /**
     * The result is whether pkg is available for the cached clone user. With no clone user, or on
     * any reflection or remote failure, it returns false.
     */
    public boolean isDualInstanceEnabled(String pkg, Context context) {
        boolean required = false;
        try {
            int invalidId = UserUtils.getInvalidUserId();
            if (this.cloneUserId == invalidId) {
                this.cloneUserId = getCloneUserId(context);
            }

            if (this.cloneUserId == invalidId) {
                return required;
            }

            // Ask IPackageManager.isPackageAvailable for the clone user through reflection
            Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
            // getService is static, so the class object passed as receiver is ignored; "package"
            // is the name the package manager binder is registered under.
            Method getService = serviceManagerClz.getMethod("getService", String.class);
            Object serviceObj = getService.invoke(serviceManagerClz, "package");
            Class<?> stubClz = Class.forName("android.content.pm.IPackageManager$Stub");
            Method asInterface = stubClz.getDeclaredMethod("asInterface", IBinder.class);
            Object packageManagerObj = asInterface.invoke(null, serviceObj);
            Class<?> packageManagerClz = Class.forName("android.content.pm.IPackageManager");
            // Integer.TYPE matches the primitive int parameter; Integer.class would not find the
            // method.
            Method isPackageAvailable = packageManagerClz.getMethod("isPackageAvailable", String.class, Integer.TYPE);
            Object required2 = isPackageAvailable.invoke(packageManagerObj, pkg, this.cloneUserId);
            required = ((Boolean) required2).booleanValue();
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "isDualInstanceEnabled pkg : " + pkg + ",isPackageCloned flag is " + required);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "isDualInstanceEnabled", e);
            return false;
        }
        return required;
    }

    /**
     * May trigger the lazy lookup. The answer is false only when the system also reports no clone
     * user.
     */
    public boolean hasCloneUser(Context context) {
        int invalidId = UserUtils.getInvalidUserId();
        if (this.cloneUserId == invalidId) {
            this.cloneUserId = getCloneUserId(context);
        }
        return this.cloneUserId != invalidId;
    }

    /**
     * The clone user's handle from the cached clone user id; while no clone user is known this is
     * the current user, as toUserHandleCompat gives for an invalid id.
     */
    public UserHandleCompat getCloneUser() {
        return toUserHandleCompat(this.cloneUserId);
    }

    /**
     * A non-empty local list decides alone. For example, with the list [a, b], the name c gives
     * false with no remote call. Only when the list is null or empty is the service asked, per
     * package. With no service the answer is false, and so is any exception.
     */
    public boolean isPkgInWhiteList(String pkgName) {
        try {
            if (this.whiteList != null && this.whiteList.size() > 0) {
                boolean flag = this.whiteList.contains(pkgName);
                Logger.debug("Launcher.CloneAppManager", "isPkgInWhiteList pkgName:" + pkgName + ",inWhiteList:" + flag);
                return this.whiteList.contains(pkgName);
            }

            if (this.service == null) {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "waiting for bind service p4");
                }
                return false;
            }

            boolean security = this.service.isWhitelisted(pkgName);
            Logger.debug("Launcher.CloneAppManager", "isPkgInWhiteList remote pkgName:" + pkgName + ",inWhitelist:" + security);
            return security;
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "isPkgInWhiteList", e);
            return false;
        }
    }

    /**
     * bound is the only test, so a connection that is still pending but not yet established can be
     * bound again.
     */
    public void reBindQueryService(Context pContext) {
        Logger.debug("Launcher.CloneAppManager", "reBindQueryService mBindLock:" + this.bound);
        if (!isServiceBound()) {
            bindQueryService(pContext);
        }
    }

    /**
     * One object is registered for both the whitelist and state callbacks; unregisterCallback
     * removes them in the reverse order.
     */
    public void registerCallback(IDIWhitelistQueryCallback callback) {
        if (this.service == null) {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "waiting for bind service p1");
            }
            return;
        }

        try {
            this.service.registerCallback(callback);
            this.service.registerStateCallback(callback);
        } catch (RemoteException e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "registerCallback", e);
        }
    }

    /**
     * Unlike the timeout runnables and onErrorCode, this also nulls the static field, so a later
     * timeout finds nothing to close.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Calls deletePackageAsUser for pkgName on the cached cloneUserId, with no observer and flags
     * 0. true means only that the call returned; only IllegalArgumentException is turned into
     * false, and other exceptions reach the caller.
     */
    public boolean startCloneApp(ItemInfo2 info) {
        if (info == null || TextUtils.isEmpty(info.getPackageName3())) {
            return false;
        }

        String pkgName = info.getPackageName3();
        PackageManager pm = SystemServices.getPackageManager();

        try {
            PackageManagerReflection.deletePackageAsUser(pm, pkgName, null, 0, this.cloneUserId);
        } catch (IllegalArgumentException e) {
            return false;
        }

        return true;
    }

    public void setCurrentInfo(ItemInfo2 info) {
        this.currentInfo = info;
    }

    /**
     * Each in-memory flag is set at once, so repeat calls do not post again, while the slow
     * settings write runs on HeavyWorker. Type 30 marks the first launch. Type 31, combined with
     * the package check, marks the first trigger.
     */
    public void setFirstLaunchFlags(Context context, ItemInfo2 info) {
        final Context context2 = context;

        if (!this.firstLaunched && info != null && info.getType() == 30) {
            this.firstLaunched = true;
            HeavyWorker.post2(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Launcher.CloneAppManager", "setDualAppFirstLunch - >value=1");
                    Settings.Global.putInt(context2.getContentResolver(), "double_app_first_launched", 1);
                }
            });
        }

        if (!this.firstTriggered && info != null && LauncherSpecialConstants.isWechatOrQq(info.getPackageName3()) && info.getType() == 31) {
            this.firstTriggered = true;
            HeavyWorker.post2(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Launcher.CloneAppManager", "setDualAppFirstTrigger - >value=1");
                    Settings.Global.putInt(context2.getContentResolver(), "double_app_first_trigger", 1);
                }
            });
        }
    }

    /**
     * The dialog uses the context from QuadeTixManager and cannot be cancelled by the user.
     * createDoubleInstanceUser then runs synchronously on this thread, and a 10-second runnable
     * closes the dialog if nothing else has. new Handler() binds to the calling thread's Looper,
     * so that thread needs one.
     */
    public void showGlobalProgressDialog() {
        Logger.debug("Launcher.CloneAppManager", "showGlobalProgressDlg");
        Context context = QuadeTixManager.getInstance().getContext();
        DialogBuilder builder = new DialogBuilder(context, -1);
        builder.setMessage(context.getResources().getString(R.string.double_on_progress_message));
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setType(2038);
        progressDialog.show();
        createDoubleInstanceUser();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks the static field when it fires, so it may close a newer dialog created in
                // the meantime.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 10000L);
    }


    /**
     * A null activity returns before the dialog is built and before createDoubleInstanceUser runs.
     * Otherwise the sequence matches showGlobalProgressDialog, with the activity as dialog
     * context.
     */
    public void showProgressDialog(Activity activityProxy) {
        if (activityProxy == null) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(activityProxy, -1);
        builder.setMessage(activityProxy.getResources().getString(R.string.double_on_progress_message));
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
        createDoubleInstanceUser();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 10000L);
    }

    /**
     * unregisterCallback needs the service proxy, so it runs before unbindService. An exception
     * from unbindService, such as when the connection was never bound, is only logged.
     */
    public void unbindQueryService(Context pContext) {
        if (this.serviceConnection != null) {
            try {
                this.bound = false;
                unregisterCallback(callback);
                clearWhiteList();
                pContext.unbindService(this.serviceConnection);
            } catch (Exception e) {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "unbindQueryService exception:" + e);
                }
            }

        }
    }

    /**
     * Unregisters in the reverse order of registerCallback; a RemoteException is only logged.
     */
    public void unregisterCallback(IDIWhitelistQueryCallback callback) {
        if (this.service == null) {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "waiting for bind service p2");
            }
            return;
        }

        try {
            this.service.unregisterStateCallback(callback);
            this.service.unregisterCallback(callback);
        } catch (RemoteException e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "unregisterCallback", e);
        }
    }

    /**
     * Proceeds only for a whitelisted package when a clone user id can be resolved. It skips the
     * install when the package is already available to the clone user but the launcher model has
     * no app for it. In every other case it calls installExistingPackageAsUser. Only a result of 1
     * runs the runnable, shows the hint and returns true. Any other value, or an exception,
     * returns false.
     */
    public boolean addCloneApp(Context context, ItemInfo2 info, Runnable run) {
        boolean counted = false;

        if (info == null || TextUtils.isEmpty(info.getPackageName3())) {
            Logger.debug("Launcher.CloneAppManager", "info is null ");
            return counted;
        }

        String pkgName = info.getPackageName3();
        if (!isPkgInWhiteList(pkgName)) {
            return counted;
        }

        if (this.cloneUserId == invalidUserId) {
            // Uses the application context instead of the argument, and compares against the
            // static sentinel instead of UserUtils.getInvalidUserId().
            this.cloneUserId = loadCloneUserId(this.context);
        }

        Logger.debug("Launcher.CloneAppManager", "addCloneApp UserId: " + this.cloneUserId);
        if (this.cloneUserId == invalidUserId) {
            return counted;
        }

        int badgeId = 0;
        if (isDualInstanceEnabled(pkgName, context) && !LauncherModel.getInstance(context).hasAppByPackage(pkgName)) {
            Logger.debug("Launcher.CloneAppManager", "add clone shortcut " + pkgName + ",clone app has exist but launcher has no icon.");
        } else {
            try {
                badgeId = PackageManagerReflection.installExistingPackageAsUser(SystemServices.getPackageManager(), pkgName, this.cloneUserId);
            } catch (Exception e) {
                if (Logger.isLoggable) {
                    Logger.warnWithThrowable("Launcher.CloneAppManager", "addCloneApp", e);
                }
            }
        }

        if (Logger.isLoggable) {
            Logger.debug("Launcher.CloneAppManager", "add clone app: " + pkgName + "， installFlag: " + badgeId);
        }

        if (badgeId == 1) {
            if (run != null) {
                run.run();
            }

            // In the QuadeTix process a ToastManager message is used. Otherwise the hint is posted
            // to the Launcher handler and runs after the current message; it is skipped when no
            // Launcher or handler exists.
            if (LauncherApplication.isQuadeTixProcess()) {
                ToastManager.getInstance().showMessageRes(R.string.double_off_alertdialog_message2);
            } else {
                // Both tip settings are read here on the calling thread, and the lambda captures
                // the values.
                boolean tipNeeded = LauncherEnvironmentManager.getInstance().isCloneTipNeeded();
                boolean cloneTip = LauncherEnvironmentManager.getInstance().getCloneTipMode() == 1;
                if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().postDelayed(() -> showCloneAddedHint(info, context, tipNeeded, cloneTip), 0L);
                }
            }

            counted = true;
        }

        return counted;
    }

    /**
     * The intent is explicit, naming both package and class, so only that service can receive the
     * binding. The bind result is ignored, and state changes come only through serviceConnection's
     * callbacks.
     */
    public void bindQueryService(Context pContext) {
        try {
            Intent intent = new Intent("com.vivo.doubleinstance.WhitelistQureyService");
            intent.setClassName("com.vivo.doubleinstance", "com.vivo.doubleinstance.WhitelistQureyService");
            pContext.bindService(intent, this.serviceConnection, 1);
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "bindQueryService", e);
        }
    }

    /**
     * The profile extra carries the clone user id, which is the invalid id when no clone user is
     * found.
     */
    public Intent putCloneExtras(Intent intent) {
        if (intent != null) {
            intent.putExtra("android.intent.extra.init_instance", "1");
            // getCloneUserId may query UserManager. If no clone user exists, the invalid id is put
            // in the extra.
            intent.putExtra("profile", getCloneUserId(this.context));
        }

        return intent;
    }

    public void clearWhiteList() {
        if (this.whiteList != null) {
            this.whiteList.clear();
        }
    }

    /**
     * Sends refreshWhitelist to the service and logs when the call is slow. The progress dialogs
     * close through onErrorCode or their 10-second timeout.
     */
    public void createDoubleInstanceUser() {
        try {
            if (this.service == null) {
                if (Logger.isLoggable) {
                    Logger.debug("Launcher.CloneAppManager", "waiting for bind service p6");
                }
                return;
            }

            long validTime = System.currentTimeMillis();
            this.service.refreshWhitelist();
            if (Logger.isLoggable) {
                Logger.debug("Launcher.CloneAppManager", "aidl createDoubleInstanceUser");
            }
            Logger.checkSlowOperation(validTime, "createDoubleInstanceUser in CloneUtilities.");
        } catch (RemoteException e) {
            Logger.debugWithThrowable("Launcher.CloneAppManager", "createDoubleInstanceUser", e);
        }
    }

    /**
     * Location -1 selects a packaged flag by the theme_id setting and scales it over the icon. Any
     * non-null value other than "2" or "3" picks clone_flag_normal, while null, "2" or "3" picks
     * clone_flag. Other locations start from clone_flag_normal and try a theme flag with the outer
     * suffix, then one without it. A flag found either way replaces the default before being
     * overlaid at that location.
     */
    @Deprecated
    public Bitmap badgeCloneIcon(Context context, Bitmap icon, int location) {
        if (icon == null || context == null) {
            Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is null");
            return null;
        }

        Bitmap cloneFlag = null;
        String path = null;

        if (location == -1) {
            String themeId = Settings.System.getString(context.getContentResolver(), "theme_id");
            if (themeId != null && !"2".equals(themeId) && !"3".equals(themeId)) {
                Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is clone_flag_normal");
                cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag_normal, "getCloneAppIcon_2");
            } else {
                Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is clone_flag");
                cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag, "getCloneAppIcon_1");
            }

            return IconProcessUtil.overlayScaledBitmap(icon, cloneFlag);
        } else {
            cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag_normal, "getCloneAppIcon_3");
            int style = ThemeUtils.getCurrentThemeStyle();
            Bitmap userFlag = null;

            if (ThemeUtils.isOriginOsTheme()) {
                path = LauncherUtilities.getCloneFlagPath(location, style, LauncherUtilities.getOuterSuffix());
                userFlag = BitmapUtils.decodeFileScaled(path, "getCloneAppIcon_4");
                if (userFlag == null) {
                    path = LauncherUtilities.getCloneFlagPath(location, style, "");
                    userFlag = BitmapUtils.decodeFileScaled(path, "getCloneAppIcon_5");
                }
            } else {
                // In this branch path stays null, so the log line below prints null for it.
                userFlag = LauncherUtilities.loadCloneFlagBitmap(location, style, LauncherUtilities.getOuterSuffix());
                if (userFlag == null) {
                    userFlag = LauncherUtilities.loadCloneFlagBitmap(location, style, "");
                }
            }

            if (userFlag != null) {
                cloneFlag = userFlag;
            }

            Logger.debug("Launcher.CloneAppManager", "getCloneAppIcon, path: " + path + ",  value: " + style + ", bitmap: " + userFlag);
            return IconProcessUtil.overlayCloneFlag(icon, cloneFlag, location);
        }
    }


    /**
     * Follows badgeCloneIcon, but the caller supplies style and the file-path lookup is used
     * regardless of theme. cacheKey is appended to every decode tag, so each decode can be traced
     * to its caller's key.
     */
    public Bitmap badgeCloneIconWithKey(Context context, Bitmap icon, int location, int style, String cacheKey) {
        if (icon == null || context == null) {
            Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is null");
            return null;
        }

        Bitmap cloneFlag = null;
        String path = null;

        if (location == -1) {
            String themeId = Settings.System.getString(context.getContentResolver(), "theme_id");
            if (themeId != null && !"2".equals(themeId) && !"3".equals(themeId)) {
                Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is clone_flag_normal");
                cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag_normal, "getCloneAppIcon_7_" + cacheKey);
            } else {
                Logger.debug("Launcher.CloneAppManager", "drawCloneBitmap, source bitmap is clone_flag");
                cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag, "getCloneAppIcon_6_" + cacheKey);
            }

            return IconProcessUtil.overlayScaledBitmap(icon, cloneFlag);
        } else {
            cloneFlag = BitmapUtils.decodeResourceTraced(context.getResources(), R.drawable.clone_flag_normal, "getCloneAppIcon_8_" + cacheKey);
            path = LauncherUtilities.getCloneFlagPath(location, style, LauncherUtilities.getOuterSuffix());
            Bitmap userFlag = BitmapUtils.decodeFileScaled(path, "getCloneAppIcon_9_" + cacheKey);
            if (userFlag == null) {
                path = LauncherUtilities.getCloneFlagPath(location, style, "");
                userFlag = BitmapUtils.decodeFileScaled(path, "getCloneAppIcon_10_" + cacheKey);
            }

            if (userFlag != null) {
                cloneFlag = userFlag;
            }
            Logger.debug("Launcher.CloneAppManager", "getCloneAppIcon, path: " + path + ",  value: " + style + ", bitmap: " + userFlag);
            return IconProcessUtil.overlayCloneFlag(icon, cloneFlag, location);
        }
    }


    /**
     * Returns the cached id; while none is cached, loadCloneUserId looks it up from the system.
     */
    public int getCloneUserId(Context context) {
        return loadCloneUserId(context);
    }

    /**
     * Queries only while the cached id is invalid and context is non-null. A valid answer is kept
     * for later calls, while an answer equal to the invalid id leaves later calls to query again.
     * Exceptions are caught, including an NPE from unboxing a null result, and the cached field is
     * returned.
     */
    public int loadCloneUserId(Context context) {
        int invalidId = UserUtils.getInvalidUserId();
        try {
            if (this.cloneUserId == invalidId && context != null) {
                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                Method method = um.getClass().getMethod("getDoubleAppUserId");
                this.cloneUserId = (int) method.invoke(um);
            }
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.warnWithThrowable("Launcher.CloneAppManager", "getCloneAppUserIdFromUserManager exception:", e);
                this.cloneUserId = invalidId;
            }
        }
        Logger.debug("Launcher.CloneAppManager", "getCloneAppUserIdFromUserManager mUserId: " + this.cloneUserId + ",isServiceBind:" + isServiceBound());

        return this.cloneUserId;
    }

    /**
     * Badges through the deprecated badgeCloneIcon, using the Launcher instance as context. If
     * that instance or the converted bitmap is null, badgeCloneIcon returns null and the drawable
     * wraps null. Resources come from the application context.
     */
    public Drawable badgeCloneDrawable(Drawable icon, int location) {
        Bitmap srcBitmap = BitmapUtils.drawableToBitmap(icon);
        Bitmap destBitmap = CloneAppManager.getInstance().badgeCloneIcon(Launcher.getInstance(), srcBitmap, location);
        Drawable cloneDrawable = new CopyableBitmapDrawable(context.getResources(), destBitmap);
        return cloneDrawable;
    }

    /**
     * A null or empty title gives null, not the title back. For example, "" returns null, and
     * "Mail" with no clone user returns "Mail" unchanged. Otherwise the platform adds the clone
     * user's label. On an exception the title is returned as last assigned.
     */
    public CharSequence getCloneTitle(CharSequence title) {
        if (title == null || title.length() <= 0) {
            Logger.warn("Launcher.CloneAppManager", "getCloneTitle title is null");
            return null;
        }

        try {
            PackageManager pm = SystemServices.getPackageManager();
            int invalidId = UserUtils.getInvalidUserId();
            if (this.cloneUserId == invalidId) {
                this.cloneUserId = getCloneUserId(this.context);
            }

            if (this.cloneUserId == invalidId) {
                return title;
            }

            // toUserHandle's result is held as Object and cast back to UserHandle, because
            // getUserBadgedLabel needs that type.
            Object userHandle = UserUtils.toUserHandle(this.cloneUserId);
            title = pm.getUserBadgedLabel(title, (UserHandle) userHandle);
            Logger.warn("Launcher.CloneAppManager", "getCloneTitle title is " + title);
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.warnWithThrowable("Launcher.CloneAppManager", "Exception", e);
            }
        }

        return title;
    }

    /**
     * Returns null when no clone user is found, unlike toUserHandleCompat, which falls back to the
     * current user.
     */
    public UserHandleCompat getCloneUserHandle() {
        UserHandleCompat compat = null;
        // getCloneUserId resolves lazily, so this may query UserManager on the first call.
        int userId = getCloneUserId(this.context);
        if (userId != UserUtils.getInvalidUserId()) {
            compat = UserHandleCompat.fromUserHandle(UserUtils.toUserHandle(userId));
        }
        return compat;
    }
}
