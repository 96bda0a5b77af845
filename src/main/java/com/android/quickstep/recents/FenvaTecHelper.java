/*
 * Sorts recent tasks into those that belong to a private "virtual system" and the rest, and puts a
 * verification page in front of launching that system's own launcher task. A singleton, created
 * lazily, keeps two package-name lists: it loads them by reflection on a background executor and
 * then updates them from package add/remove broadcasts for the current user and user 999. It also
 * watches provider URIs for a hide flag and, while the virtual launcher is the default home, for
 * wallpaper changes that it turns into a blurred bitmap. needStartFenvaTec records a pending task
 * id when verification starts, and startVirtualInRecentsView later launches or drops that task.
 */
package com.android.quickstep.recents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.RecentsActivityTracker;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import app.clone.CloneAppManager;
import app.util3.BitmapUtils;
import app.util3.SpProxy;

import compat.reflection.ContextReflection;
import compat.reflection.UserUtils;

import sysutil.SystemServices;

import log2.Logger;

import io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the package receiver for the current user; the clone user gets the separate
 * mCloneBroadcastReceiver, and both feed receiveVirtualPackage with a different isClone flag.
 */
public final class FenvaTecHelper extends BroadcastReceiver {
    private static final String TAG = "FenvaTecHelper";
    /**
     * These three flags are ORed into 14 (2 | 4 | 8) and passed to both reflective
     * getAllHiddenApplications calls.
     */
    private static final int VHIDDEN_PACKAGES = 2;
    private static final int STARTING_VHIDDEN_PACKAGES = 4;
    private static final int STARTING_VHIDDEN_PACKAGES_BY_DOUBLEAPP = 8;
    private static final int ARG_ALL = 1;
    private static final Object S_LOCK = new Object();
    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile FenvaTecHelper sInstance;
    public static final int RECENTS_START_VIRTUAL_CODE = 888;
    /**
     * updateVirtualList swaps in whole new lists, while receiveVirtualPackage edits them in place;
     * copy-on-write lets contains() run from other threads during those edits.
     */
    private volatile List<String> mVirtualNormalAppList = new CopyOnWriteArrayList<>();
    private volatile List<String> mVirtualCloneAppList = new CopyOnWriteArrayList<>();
    public static final String VIRTUAL_CLASSNAME = "com.vivo.privacylauncher.FenvaTecLauncher";
    /**
     * Set by every needStartFenvaTec call and read by startVirtualInRecentsView, for both the
     * launch animation flag and the decision whether to go home.
     */
    private boolean mAnimateOpen;
    private boolean mFromLauncher;
    // -999 means no virtual system task is waiting for verification
    private int mVirtualTaskId = -999;
    /**
     * Filled either from the SpProxy cache or from the provider; getVirtualNeedHideFromXSpace
     * resets it to false before its background query finishes.
     */
    private boolean mVirtualNeedHide;
    /**
     * Stays -1 when the reflective read fails; it is assigned after initData in the constructor.
     */
    private int mXSpaceUserId;
    private Context mContext;
    /**
     * Makes onDefaultHomeChanged register the wallpaper observer only when the virtual launcher
     * becomes home, and unregister it only when home moves away.
     */
    private boolean mIsRegisterContentObservers = false;
    private Bitmap mBlurView;
    private LauncherAnimationRunner mAnimationRunner;
    /**
     * Used only once: the remote runner clears it after passing it the first set of animation
     * targets.
     */
    private AppLaunchCallback mAnimationCallback;
    private XSpaceContentObserver mXSpaceContentObserver;
    private XSpaceHideContentObserver mXSpaceHideContentObserver;

    /**
     * Receives the app and wallpaper targets of the next remote launch animation; the implementer
     * owns the AnimationResult and must finish it.
     */
    public interface AppLaunchCallback {
        void onAppLaunch(RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, LauncherAnimationRunner.AnimationResult result);
    }

    /**
     * Watches the wallpaper key; each change rebuilds the blurred bitmap on the background
     * executor.
     */
    public class XSpaceContentObserver extends ContentObserver {
        public XSpaceContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            FenvaTecHelper.this.getWallpaperBlurBitmap();
        }
    }

    /**
     * Watches the hide key; each change queries the provider again for the hide flag and caches
     * it.
     */
    public class XSpaceHideContentObserver extends ContentObserver {
        public XSpaceHideContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            FenvaTecHelper.this.getVirtualNeedHideFromXSpace();
        }
    }

    /**
     * Opens the verification page through the launcher activity with request code 888. It returns
     * false when there is no launcher instance or starting the activity throws, and
     * needStartFenvaTec then keeps no pending task id.
     */
    private boolean enterVirtualVerify() {
        if (Launcher.getInstance() == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            intent.setPackage("com.vivo.xspace");
            intent.putExtra("from_source", "9");
            intent.putExtra("privacy_verify_customize_need_blur", false);
            intent.putExtra("launch_verify", true);
            Launcher.getInstance().startActivityForResult(intent, RECENTS_START_VIRTUAL_CODE);
        } catch (Exception e) {
            LogUtils.d(TAG, "enterVirtualVerify,Exception:" + e.toString());
            return false;
        }
        LogUtils.d(TAG, "enterVirtualVerify success");
        return true;
    }

    /**
     * Only the first call uses its context (as the application context); later calls ignore the
     * argument.
     */
    public static FenvaTecHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new FenvaTecHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Callers see false until the background query returns. A null bundle leaves the flag false
     * and writes nothing to SpProxy, so initVirtualNeedHide will query again on the next start.
     */
    private void getVirtualNeedHideFromXSpace() {
        mVirtualNeedHide = false;
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            try {
                Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider");
                BaseBundle call = mContext.getContentResolver().call(parse, "method_xspace_need_hide_xspace_entrance", null, null);
                if (call != null) {
                    mVirtualNeedHide = call.getBoolean("xspace_need_hide_entrance_for_recent_task", false);
                    SpProxy.setXspaceHiddenRecentTask(mVirtualNeedHide);
                }
                LogUtils.d(TAG, "initVirtualNeedHide:" + mVirtualNeedHide);
            } catch (Exception e) {
                LogUtils.e(TAG, "initVirtualNeedHide error:" + e);
            }
        });
    }

    /**
     * Falls back to -1 when the hidden UserHandle field is absent or unreadable.
     */
    private int getXSpaceUserId() {
        int xSpaceUserId = -1;
        try {
            // hidden framework constant, read by reflection
            Field declaredField = UserHandle.class.getDeclaredField("XSPACE_USER_ID");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(null);
            if (obj != null) {
                xSpaceUserId = (Integer) obj;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getXSpaceUserId,e=" + e);
        }
        LogUtils.d(TAG, "getXSpaceUserId() called,xSpaceUserId=" + xSpaceUserId);
        return xSpaceUserId;
    }

    private void initData() {
        updateVirtualList();
        initVirtualNeedHide();
    }

    /**
     * Uses the SpProxy value when one was cached before, so the provider is queried only when
     * nothing has been stored yet.
     */
    private void initVirtualNeedHide() {
        if (!SpProxy.hasXspaceHiddenRecentTask()) {
            getVirtualNeedHideFromXSpace();
        } else {
            mVirtualNeedHide = SpProxy.isXspaceHiddenRecentTask();
        }
    }

    /**
     * A task counts as virtual if it, or any member of a paired task, runs as the XSpace user.
     * Otherwise its package names are checked: against the clone list for user 999, against the
     * normal list for every other user. For example, a user-0 task of package "p" is virtual only
     * if "p" is in mVirtualNormalAppList.
     */
    private boolean isVirtualTask(Task task) {
        boolean inXSpace = task.key.userId == mXSpaceUserId;
        if (inXSpace) {
            return true;
        }
        if (TaskUtils.isPairTask(task)) {
            for (Task pairTask : task.key.pairTasks) {
                if (pairTask.key.userId == mXSpaceUserId) {
                    return true;
                }
            }
        }
        // user 999 holds the cloned apps
        if (task.key.userId == 999) {
            if (TaskUtils.isPairTask(task)) {
                for (Task pairTask : task.key.pairTasks) {
                    if (mVirtualCloneAppList.contains(pairTask.key.getPackageName())) {
                        return true;
                    }
                }
            } else if (mVirtualCloneAppList.contains(task.key.getPackageName())) {
                return true;
            }
        } else if (TaskUtils.isPairTask(task)) {
            for (Task pairTask : task.key.pairTasks) {
                if (mVirtualNormalAppList.contains(pairTask.key.getPackageName())) {
                    return true;
                }
            }
        } else if (mVirtualNormalAppList.contains(task.key.getPackageName())) {
            return true;
        }
        return false;
    }

    private void updateVirtualList() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            // New lists are filled on the background thread and assigned only once complete, so
            // readers on other threads keep seeing the previous lists until then.
            List<String> normalAppList = new ArrayList<>();
            List<String> cloneAppList = new ArrayList<>();
            List<ApplicationInfo> loadNormalApps = loadNormalApps();
            List<ApplicationInfo> loadCloneApps = loadCloneApps();
            // Drops duplicate package names, so an app reported twice gives one entry; if either
            // reflective load failed, the matching list becomes empty.
            for (ApplicationInfo applicationInfo : loadNormalApps) {
                if (!normalAppList.contains(applicationInfo.packageName)) {
                    normalAppList.add(applicationInfo.packageName);
                }
            }
            for (ApplicationInfo applicationInfo : loadCloneApps) {
                if (!cloneAppList.contains(applicationInfo.packageName)) {
                    cloneAppList.add(applicationInfo.packageName);
                }
            }
            mVirtualNormalAppList = new CopyOnWriteArrayList<>(normalAppList);
            mVirtualCloneAppList = new CopyOnWriteArrayList<>(cloneAppList);
        });
    }

    /**
     * Asks for the same flagged packages, but for the clone user id, through the two-argument
     * overload. Any reflection failure yields an empty list.
     */
    private List<ApplicationInfo> loadCloneApps() {
        PackageManager packageManager = SystemServices.getPackageManager();
        List arrayList = new ArrayList();
        try {
            packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", int.class).setAccessible(true);
            arrayList = (List) packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", int.class, int.class).invoke(packageManager, VHIDDEN_PACKAGES | STARTING_VHIDDEN_PACKAGES | STARTING_VHIDDEN_PACKAGES_BY_DOUBLEAPP, CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance()));
        } catch (Exception e) {
            Logger.debug(TAG, "loadHideApps exception:" + e);
        }
        return arrayList;
    }

    /**
     * Uses the one-argument overload for the current user; on any failure it returns an empty
     * list, which empties the normal list on the next update.
     */
    private List<ApplicationInfo> loadNormalApps() {
        PackageManager packageManager = SystemServices.getPackageManager();
        List arrayList = new ArrayList();
        try {
            Method declaredMethod = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", int.class);
            declaredMethod.setAccessible(true);
            return (List) declaredMethod.invoke(packageManager, VHIDDEN_PACKAGES | STARTING_VHIDDEN_PACKAGES | STARTING_VHIDDEN_PACKAGES_BY_DOUBLEAPP);
        } catch (Exception e) {
            Logger.debug(TAG, "loadNormalApps exception:" + e);
            return arrayList;
        }
    }

    /**
     * Returns false on a null bundle, a missing key or any exception, so needStartFenvaTec then
     * lets the task launch without verification.
     */
    private static boolean needVirtualVerify(Context context) {
        try {
            Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider");
            BaseBundle call = context.getContentResolver().call(parse, "method_xspace_check_need_verify_for_recent_card", null, null);
            if (call != null) {
                return call.getBoolean("need_verify_for_recent_card", false);
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * For PACKAGE_REMOVED, a real uninstall or a replacement removes the name from the list, while
     * a removal that keeps data adds it. For PACKAGE_ADDED, only an extra "vhAction" of "true"
     * removes the name. For example, a removal broadcast with DATA_REMOVED=false and no REPLACING
     * adds the package once.
     */
    private void receiveVirtualPackage(Intent intent, boolean isClone) {
        String action = intent.getAction();
        LogUtils.i(TAG, "receiveVirtualPackage >>> action = " + action);
        if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            Uri data = intent.getData();
            if (data != null) {
                String schemeSpecificPart = data.getSchemeSpecificPart();
                // A missing DATA_REMOVED extra defaults to true, so a broadcast without it counts
                // as an uninstall.
                if (intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", true) || intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    if (schemeSpecificPart != null) {
                        LogUtils.d(TAG, "uninstall-----VirtualPackage-----packageName:" + schemeSpecificPart);
                        if (isClone) {
                            mVirtualCloneAppList.remove(schemeSpecificPart);
                            return;
                        } else {
                            mVirtualNormalAppList.remove(schemeSpecificPart);
                            return;
                        }
                    }
                    return;
                }
                // removed while keeping its data: the package moved into the virtual system
                LogUtils.d(TAG, "addVirtualPackage-----packageName:" + schemeSpecificPart);
                if (isClone) {
                    if (mVirtualCloneAppList.contains(schemeSpecificPart)) {
                        return;
                    }
                    mVirtualCloneAppList.add(schemeSpecificPart);
                } else if (!mVirtualNormalAppList.contains(schemeSpecificPart)) {
                    mVirtualNormalAppList.add(schemeSpecificPart);
                }
            }
        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            Uri data2 = intent.getData();
            if (data2 != null) {
                String stringExtra = intent.getStringExtra("vhAction");
                // PACKAGE_ADDED broadcasts without this marker leave both lists unchanged.
                if (stringExtra != null && stringExtra.equals("true")) {
                    String schemeSpecificPart2 = data2.getSchemeSpecificPart();
                    LogUtils.d(TAG, "removeVirtualPackage-----packageName:" + schemeSpecificPart2);
                    if (schemeSpecificPart2 != null) {
                        if (isClone) {
                            mVirtualCloneAppList.remove(schemeSpecificPart2);
                        } else {
                            mVirtualNormalAppList.remove(schemeSpecificPart2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both receivers share one filter, so clone-user broadcasts reach mCloneBroadcastReceiver with
     * isClone true. A failure to register the hide observer is only logged.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        intentFilter.setPriority(1000);
        mContext.registerReceiver(this, intentFilter, 2);
        // mCloneBroadcastReceiver is already set here, because field initializers run before the
        // constructor body.
        ContextReflection.registerReceiverAsUser(mContext, mCloneBroadcastReceiver, UserUtils.getUserHandle(999), intentFilter, null, null, 2);
        try {
            Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_need_hide_xspace_entrance");
            mXSpaceHideContentObserver = new XSpaceHideContentObserver(new Handler(Looper.getMainLooper()));
            mContext.getContentResolver().registerContentObserver(parse, true, mXSpaceHideContentObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerVirtualNeedHide error:" + e);
        }
    }

    /**
     * Receivers are registered before the background loads start, and the XSpace user id is read
     * last. The list and flag loads themselves finish later on the executor.
     */
    private FenvaTecHelper(Context context) {
        mContext = context.getApplicationContext();
        registerBroadcastReceiver();
        initData();
        mXSpaceUserId = getXSpaceUserId();
    }

    private final BroadcastReceiver mCloneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiveVirtualPackage(intent, true);
        }
    };

    /**
     * Finishes the tracked activity only when it is a RecentsActivity; any other activity is left
     * alone.
     */
    public void closeRecentsActivity() {
        Activity currentActivity = RecentsActivityTracker.getCurrentActivity();
        if (currentActivity instanceof RecentsActivity) {
            currentActivity.finish();
        }
    }

    public AppLaunchCallback getAnimationCallback() {
        return mAnimationCallback;
    }

    public Bitmap getBlur() {
        return mBlurView;
    }

    /**
     * Created once and reused. When no callback is set, the animation result is finished at once,
     * so the system transition is not left waiting.
     */
    public RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mAnimationRunner == null) {
            mAnimationRunner = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()), false) {
                @Override
                public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets, LauncherAnimationRunner.AnimationResult animationResult) {
                    LogUtils.d(TAG, "onRemoteAnimStarted!!");
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAppLaunch(appTargets, wallpaperTargets, animationResult);
                        mAnimationCallback = null;
                    } else if (animationResult != null) {
                        animationResult.finish();
                    }
                }
            };
        }
        return mAnimationRunner;
    }

    public boolean getVirtualNeedHide() {
        return mVirtualNeedHide;
    }

    /**
     * Reads the wallpaper through a file descriptor from the provider, copies it in 1024-byte
     * chunks, decodes it, blurs it and recycles the decoded source. A null bundle raises an
     * exception, which is caught and logged.
     */
    public void getWallpaperBlurBitmap() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            ByteArrayOutputStream byteArrayOutputStream = null;
            FileInputStream fileInputStream = null;
            Bitmap bitmap = null;
            try {
                fileInputStream = new FileInputStream(((ParcelFileDescriptor) mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_change_wallpaper", null, null).getParcelable("wallpaper")).getFileDescriptor());
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // An empty stream leaves bitmap null.
                if (byteArray.length != 0) {
                    Bitmap decodeByteArrayTraced = BitmapUtils.decodeByteArrayTraced(byteArray, 0, byteArray.length, "VSWallpaperBlur");
                    bitmap = BlurManager.getInstance(mContext).doBlur(decodeByteArrayTraced, 0.25f, 18);
                    decodeByteArrayTraced.recycle();
                }
            } catch (Exception e) {
                Logger.error(TAG, "getWallpaperBlurBitmap exception e : " + e);
            } catch (Throwable throwable) {
                IoUtils.closeQuietly(fileInputStream);
                IoUtils.closeQuietly(byteArrayOutputStream);
                throw throwable;
            }
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(byteArrayOutputStream);
            // Assigned after every normal run, so a failed or empty read replaces the old blur
            // with null.
            mBlurView = bitmap;
        });
    }

    public boolean isFromLauncherStart() {
        return mFromLauncher;
    }

    /**
     * Returns false for every package while XSpace is disabled. Otherwise the XSpace user counts
     * as virtual on its own, user 999 uses the clone list and other users use the normal list.
     */
    public boolean isPkgInVirtualMode(String packageName, int userId) {
        if (!VivoUpdateMonitor.getInstance(mContext).isXSpaceEnable()) {
            return false;
        }
        if (userId == mXSpaceUserId) {
            return true;
        }
        if (userId == 999) {
            return mVirtualCloneAppList.contains(packageName);
        }
        return mVirtualNormalAppList.contains(packageName);
    }

    /**
     * True only for the virtual launcher's task, when the hide flag is set or the home and
     * overview components differ.
     */
    public boolean isVirtualNotInLauncher(Task.TaskKey taskKey) {
        if (taskKey != null && taskKey.getComponent() != null && isFenvaTec(taskKey.getComponent().getClassName())) {
            if (getVirtualNeedHide()) {
                LogUtils.d(TAG, "virtual system need hide");
                return true;
            }
            return !OverviewComponentObserver.get(mContext).isHomeAndOverviewSame();
        }
        return false;
    }

    public boolean isFenvaTec(String str) {
        return "com.vivo.privacylauncher.FenvaTecLauncher".equals(str);
    }

    /**
     * A pending id is used up by the next call: the first call that starts verification stores the
     * task id and returns true; the following call resets it to -999 and returns false for any
     * task, so the caller launches normally. Every path that does not start verification leaves
     * the id at -999.
     */
    public boolean needStartFenvaTec(boolean animateOpen, Task.TaskKey taskKey) {
        mAnimateOpen = animateOpen;
        if (mVirtualTaskId != -999) {
            mVirtualTaskId = -999;
            return false;
        } else if (taskKey == null || taskKey.getComponent() == null) {
            mVirtualTaskId = -999;
            return false;
        } else if (!isFenvaTec(taskKey.getComponent().getClassName())) {
            mVirtualTaskId = -999;
            return false;
        } else if (needVirtualVerify(mContext)) {
            LogUtils.d(TAG, "needStartVerifyFenvaTec,taskId:" + taskKey.id);
            boolean enterVirtualVerify = enterVirtualVerify();
            if (enterVirtualVerify) {
                mVirtualTaskId = taskKey.id;
            } else {
                mVirtualTaskId = -999;
            }
            return enterVirtualVerify;
        } else {
            mVirtualTaskId = -999;
            return false;
        }
    }

    /**
     * Returns early when the registration state is already right, so updateVirtualList runs only
     * when the virtual launcher becomes home or stops being home.
     */
    public void onDefaultHomeChanged(ComponentName componentName) {
        if (componentName == null || !isFenvaTec(componentName.getClassName())) {
            if (!mIsRegisterContentObservers) {
                return;
            }
            mIsRegisterContentObservers = false;
            mBlurView = null;
            unRegisterContentObservers();
        } else if (mIsRegisterContentObservers) {
            return;
        } else {
            mIsRegisterContentObservers = true;
            try {
                registerContentObservers();
            } catch (Exception e) {
                LogUtils.i(TAG, "Initialization occurs an internal error.");
            }
            getWallpaperBlurBitmap();
        }
        updateVirtualList();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiveVirtualPackage(intent, false);
    }

    /**
     * new Handler() needs a Looper on the calling thread; if there is none, the exception is
     * caught by onDefaultHomeChanged.
     */
    private void registerContentObservers() {
        Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_change_wallpaper");
        mXSpaceContentObserver = new XSpaceContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(parse, true, mXSpaceContentObserver);
    }

    /**
     * Returns true for any virtual launcher task, even when the provider call fails or returns
     * null; other tasks return false.
     */
    public boolean removeVirtualTask(Task.TaskKey taskKey) {
        if (taskKey == null || taskKey.getComponent() == null) {
            return false;
        }
        if (!isFenvaTec(taskKey.getComponent().getClassName())) {
            return false;
        }
        try {
            if (mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_recent_card_delete", null, null) != null) {
                LogUtils.d(TAG, "removeVirtualTask Success");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "removeVirtualTask Failed:" + e.toString());
        }
        return true;
    }

    public void setAnimationCallback(AppLaunchCallback appLaunchCallback) {
        mAnimationCallback = appLaunchCallback;
    }

    public void setFromLauncherStart(boolean fromLauncher) {
        mFromLauncher = fromLauncher;
    }

    /**
     * Keeps the tasks that isVirtualTask rejects, in their original order, so this method and
     * splitTaskWithVirtual split the input with no overlap.
     */
    public ArrayList<Task> splitTaskWithNormal(ArrayList<Task> arrayList) {
        ArrayList<Task> arrayList2 = new ArrayList<>();
        for (Task task : arrayList) {
            if (!isVirtualTask(task)) {
                arrayList2.add(task);
            }
        }
        return arrayList2;
    }

    /**
     * Keeps the tasks that isVirtualTask accepts, in their original order.
     */
    public ArrayList<Task> splitTaskWithVirtual(ArrayList<Task> arrayList) {
        ArrayList<Task> arrayList2 = new ArrayList<>();
        for (Task task : arrayList) {
            if (isVirtualTask(task)) {
                arrayList2.add(task);
            }
        }
        return arrayList2;
    }

    /**
     * A true argument launches the pending task with the animation flag saved by
     * needStartFenvaTec. A false argument clears the pending id and goes home, unless that launch
     * was meant to animate open.
     */
    public void startVirtualInRecentsView(boolean launch) {
        LogUtils.d(TAG, "startVirtualInRecentsView:" + launch);
        if (launch) {
            IOverviewInterface provideOverviewService = ServiceHolder.provideOverviewService();
            if (provideOverviewService != null) {
                // This uses the id stored by needStartFenvaTec. If it is still -999 because
                // nothing is pending, that value is passed through as it stands.
                provideOverviewService.launchTask(mVirtualTaskId, mAnimateOpen, false, null);
            }
        } else {
            mVirtualTaskId = -999;
            if (mAnimateOpen) {
                return;
            }
            Launcher.getInstance().startHome(true);
        }
    }

    /**
     * Only the wallpaper observer is unregistered; the hide observer from
     * registerBroadcastReceiver stays registered.
     */
    private void unRegisterContentObservers() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mXSpaceContentObserver);
        } catch (Exception e) {
            LogUtils.i(TAG, "unregisterReceiver occurs an internal error.");
        }
    }

    /**
     * Checks whether the current home intent resolves to the virtual launcher class.
     */
    public boolean isFenvaTec() {
        return isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName());
    }
}
