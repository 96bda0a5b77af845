/*
 * Sorts recent tasks into two groups, normal and virtual, by checking package names against two
 * lists, and controls how the task whose component is VIRTUAL_CLASSNAME is opened, removed and
 * drawn. One list is for user 999 and one for other users; both are loaded on a background thread
 * through a reflective PackageManager call and then updated by two package broadcast receivers. An
 * external content provider is queried for the hide flag, the verify requirement, task deletion
 * and the wallpaper, and content observers refresh the hide flag and, while the default home is
 * VIRTUAL_CLASSNAME, the blurred wallpaper. Opening that task takes two steps: needStartFenvaTec
 * opens a verify screen and stores the task id, and startVirtualInRecentsView later either
 * launches that task or drops it.
 */
package com.android.quickstep.vivo.recents;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BaseRecentsActivity;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.RecentsActivityTracker;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.appclone.AppCloneManager;
import com.evmerel.launcher2.util.FileBitmapLoader;
import log2.Logger;
import com.evmerel.launcher2.util.compat.ContextHelper;
import com.evmerel.launcher2.util.compat.UserHandleHelper;
import com.evmerel.launcher2.util.system.ActivityManagerProxy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FenvaTecHelper extends BroadcastReceiver {

    private static final int ARG_ALL = 1;

    /**
     * Request code passed to startActivityForResult when the verify screen is opened, so the
     * caller can tell that result apart from others.
     */
    public static final int RECENTS_START_VIRTUAL_CODE = 888;

    private static final int STARTING_VHIDDEN_PACKAGES = 4;

    private static final int STARTING_VHIDDEN_PACKAGES_BY_DOUBLEAPP = 8;

    private static final String TAG = "FenvaTecHelper";

    private static final int VHIDDEN_PACKAGES = 2;

    public static final String VIRTUAL_CLASSNAME = "com.evmerel.fenvatec.FenvaTecLauncher";

    /**
     * Lazily created singleton that holds the application context and the registered receivers and
     * observers for the life of the process.
     */
    private static FenvaTecHelper sInstance;

    private static final Object sLock = new Object();

    private boolean mAnimateOpen;

    /**
     * One-shot callback: the remote animation runner calls it once and then sets this field back
     * to null.
     */
    private AppLaunchCallback mAnimationCallback;

    private LauncherAnimationRunner mAnimationRunner;

    /**
     * Latest blurred wallpaper. It is written on the background executor and is null until the
     * first blur finishes, after any failure, or after home moves away from VIRTUAL_CLASSNAME.
     */
    private Bitmap mBlurView;

    private Context mContext;

    private boolean mFromLauncher;

    private boolean mIsRegisterContentObservers = false;

    /**
     * Registered for user 999 with the same filter as this receiver, so its package events update
     * the clone list and this receiver's events update the normal list.
     */
    private final BroadcastReceiver mCloneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FenvaTecHelper.this.receiveVirtualPackage(intent, true);
        }
    };

    /**
     * Package names whose tasks count as virtual for user 999. The whole list is replaced by
     * updateVirtualList and edited in place by the receivers, so a copy-on-write list lets readers
     * iterate while this happens.
     */
    private volatile List<String> mVirtualCloneAppList = new CopyOnWriteArrayList<>();

    private volatile List<String> mVirtualNormalAppList = new CopyOnWriteArrayList<>();

    private boolean mVirtualNeedHide;

    /**
     * Id of the task waiting for verification; -999 means none is pending. Set only by
     * needStartFenvaTec after the verify screen opens, and cleared by the next needStartFenvaTec
     * call or by startVirtualInRecentsView(false).
     */
    private int mVirtualTaskId = -999;

    private XSpaceContentObserver mXSpaceContentObserver;

    private XSpaceHideContentObserver mXSpaceHideContentObserver;

    /**
     * The application context is kept so the singleton does not hold an Activity. Receivers are
     * registered before the first asynchronous list load is queued.
     */
    private FenvaTecHelper(Context context) {
        mContext = context.getApplicationContext();
        registerBroadcastReceiver();
        initData();
    }

    /**
     * Opens the verify screen through the current Launcher. Returns false when there is no
     * Launcher or when starting it throws, and the caller then leaves no task pending.
     */
    private boolean enterVirtualVerify() {
        if (Launcher.getLauncher() == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            intent.setPackage("com.vivo.xspace");
            intent.putExtra("from_source", "9");
            intent.putExtra("privacy_verify_customize_need_blur", false);
            intent.putExtra("launch_verify", true);
            Launcher.getLauncher().startActivityForResult(intent, RECENTS_START_VIRTUAL_CODE);
            LogUtils.d(TAG, "enterVirtualVerify success");
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "enterVirtualVerify,Exception:" + e.toString());
            return false;
        }
    }

    /**
     * Double-checked creation on sLock; only the first caller's context is used, because later
     * contexts are ignored once the instance exists.
     */
    public static FenvaTecHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new FenvaTecHelper(context);
                }
            }
        }
        return sInstance;
    }

    private void initData() {
        updateVirtualList();
        initVirtualNeedHide();
    }

    /**
     * The flag is set back to false at once and only becomes true when the asynchronous provider
     * query says so, so readers see false while the query runs and after it fails.
     */
    private void initVirtualNeedHide() {
        mVirtualNeedHide = false;
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            try {
                Bundle bundle = mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_need_hide_xspace_entrance", null, null);
                if (bundle != null) {
                    mVirtualNeedHide = bundle.getBoolean("xspace_need_hide_entrance_for_recent_task", false);
                }
                LogUtils.d(TAG, "initVirtualNeedHide:" + mVirtualNeedHide);
            } catch (Exception e) {
                LogUtils.e(TAG, "initVirtualNeedHide error:" + e);
            }
        });
    }

    /**
     * User 999 tasks are checked against the clone list and all other users against the normal
     * list. A paired task counts as virtual if any of its members matches; for example, a pair
     * whose second app is in the list returns true even when the first is not.
     */
    private boolean isVirtualTask(Task task) {
        if (task.key.userId == 999) {
            if (TaskUtils.isPairTask(task)) {
                for (Task task1 : task.key.pairTasks) {
                    if (mVirtualCloneAppList.contains(task1.key.getPackageName())) {
                        return true;
                    }
                }
                return false;
            } else if (mVirtualCloneAppList.contains(task.key.getPackageName())) {
                return true;
            } else {
                return false;
            }
        } else if (TaskUtils.isPairTask(task)) {
            for (Task task1 : task.key.pairTasks) {
                if (mVirtualNormalAppList.contains(task1.key.getPackageName())) {
                    return true;
                }
            }
            return false;
        } else if (mVirtualNormalAppList.contains(task.key.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the PackageManager for the hidden applications of the clone user id through the two-int
     * overload, passing 14 as the first argument. Any reflection or invocation error is logged and
     * gives an empty list, so the clone list ends up empty.
     */
    private List<ApplicationInfo> loadCloneApps() {
        Method declaredMethod;
        List<ApplicationInfo> arrayList = new ArrayList<>();
        PackageManager packageManager = ActivityManagerProxy.getPackageManager();
        try {
            declaredMethod = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE);
            declaredMethod.setAccessible(true);
            arrayList = (List) packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE, Integer.TYPE)
                    .invoke(packageManager, new Object[]{14, AppCloneManager.getInstance().getCloneUserId(LauncherApplication.getInstance())});
        } catch (Exception ex) {
            Logger.warn("FenvaTecHelper", "loadHideApps exception:" + ex);
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Same reflective call through the one-int overload with 14. On failure it returns an empty
     * list, which clears the normal list on the next refresh.
     */
    private List<ApplicationInfo> loadNormalApps() {
        Method declaredMethod;
        List<ApplicationInfo> arrayList = new ArrayList<>();
        PackageManager packageManager = ActivityManagerProxy.getPackageManager();
        try {
            declaredMethod = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE);
            declaredMethod.setAccessible(true);
            arrayList = (List) declaredMethod.invoke(packageManager, new Object[]{14});
        } catch (Exception ex) {
            Logger.warn("FenvaTecHelper", "loadNormalApps exception:" + ex);
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Asks the provider whether opening the recent card needs verification. A null bundle or any
     * exception counts as no, so needStartFenvaTec then lets the task open directly.
     */
    private static boolean needVirtualVerify(Context context) {
        try {
            Bundle bundle = context.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_check_need_verify_for_recent_card", null, null);
            if (bundle != null) {
                return bundle.getBoolean("need_verify_for_recent_card", false);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles package broadcasts for one of the two lists. isClone is true only for the user-999
     * receiver, which selects the clone list.
     */
    private void receiveVirtualPackage(Intent intent, boolean isClone) {
        List<String> list;
        String action = intent.getAction();
        LogUtils.i(TAG, "receiveVirtualPackage >>> action = " + action);
        // 0: package removed, 1: package added, -1: other actions
        int actionIndex;
        // The switch on hashCode is guarded by equals in each case, so a different action with the
        // same hash falls to -1 and is ignored.
        switch (action.hashCode()) {
            case 525384130:
                if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    actionIndex = 0;
                    break;
                }
                actionIndex = -1;
                break;
            case 1544582882:
                if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                    actionIndex = 1;
                    break;
                }
                actionIndex = -1;
                break;
            default:
                actionIndex = -1;
                break;
        }
        switch (actionIndex) {
            case 0:
                Uri data = intent.getData();
                if (data != null) {
                    String schemeSpecificPart = data.getSchemeSpecificPart();
                    // DATA_REMOVED defaults to true, so a removal adds the package only when the
                    // intent says data was kept and it is not a replacement. Example: REMOVED with
                    // DATA_REMOVED=false and REPLACING absent adds the name; REMOVED with
                    // REPLACING=true removes it.
                    if (!intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", true) && !intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                        LogUtils.d(TAG, "addVirtualPackage-----packageName:" + schemeSpecificPart);
                        if (isClone) {
                            list = mVirtualCloneAppList;
                            // The contains check keeps the list free of duplicates, so a repeated
                            // broadcast does not add the name twice.
                            if (list.contains(schemeSpecificPart)) {
                                return;
                            }
                        } else {
                            list = mVirtualNormalAppList;
                            if (list.contains(schemeSpecificPart)) {
                                return;
                            }
                        }
                        list.add(schemeSpecificPart);
                        return;
                    } else if (schemeSpecificPart != null) {
                        LogUtils.d(TAG, "uninstall-----VirtualPackage-----packageName:" + schemeSpecificPart);
                        (isClone ? mVirtualCloneAppList : mVirtualNormalAppList).remove(schemeSpecificPart);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                Uri packageUri = intent.getData();
                if (packageUri != null) {
                    // An added broadcast changes the list only when the vhAction extra is exactly
                    // "true", and then it removes the name; any other added broadcast leaves both
                    // lists as they are.
                    String stringExtra = intent.getStringExtra("vhAction");
                    if (stringExtra != null && stringExtra.equals("true")) {
                        String packageName = packageUri.getSchemeSpecificPart();
                        LogUtils.d(TAG, "removeVirtualPackage-----packageName:" + packageName);
                        if (packageName != null) {
                            (isClone ? mVirtualCloneAppList : mVirtualNormalAppList).remove(packageName);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // Priority 1000 asks to receive these ordered broadcasts before lower-priority receivers.
        // The same filter is reused for user 999 so both lists react to the same actions.
        intentFilter.setPriority(1000);
        mContext.registerReceiver(this, intentFilter);
        ContextHelper.registerReceiverAsUser(mContext, mCloneBroadcastReceiver, UserHandleHelper.of(999), intentFilter, null, null);
        try {
            Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_need_hide_xspace_entrance");
            // The hide observer is bound to the main looper and watches descendants of the key
            // URI. A registration failure is only logged, and the flag then changes only through
            // initData.
            mXSpaceHideContentObserver = new XSpaceHideContentObserver(new Handler(Looper.getMainLooper()));
            mContext.getContentResolver().registerContentObserver(uri, true, mXSpaceHideContentObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerVirtualNeedHide error:" + e);
        }
    }

    private void registerContentObservers() {
        Uri uri = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_change_wallpaper");
        // new Handler() binds to the calling thread's looper and throws when that thread has none.
        // onDefaultHomeChanged catches that and still requests the wallpaper blur.
        mXSpaceContentObserver = new XSpaceContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(uri, true, mXSpaceContentObserver);
    }

    /**
     * Failures while unregistering, for example when the observer was never registered, are logged
     * and otherwise ignored.
     */
    private void unRegisterContentObservers() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mXSpaceContentObserver);
        } catch (Exception e) {
            LogUtils.i(TAG, "unregisterReceiver occurs an internal error.");
        }
    }

    private void updateVirtualList() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            // New lists are filled on the background thread and assigned only once complete, so
            // readers on other threads keep seeing the previous lists until then.
            List<String> normalAppList = new ArrayList<>();
            List<String> cloneAppList = new ArrayList<>();
            List<ApplicationInfo> loadNormalApps = loadNormalApps();
            List<ApplicationInfo> loadCloneApps = loadCloneApps();
            // Several ApplicationInfo entries can share a package name, so only the first of each
            // is kept.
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
     * Only a RecentsActivity is finished; other overview activities returned by the tracker are
     * left open.
     */
    public void closeRecentsActivity() {
        BaseRecentsActivity currentActivity = RecentsActivityTracker.getCurrentActivity();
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
     * Created once and reused. Each remote animation start passes the targets to the pending
     * callback and then clears it, so a second animation with no new setAnimationCallback does
     * nothing.
     */
    public RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mAnimationRunner == null) {
            mAnimationRunner = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()), false) {
                @Override
                public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets, RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets, AnimationResult result) {
                    LogUtils.d(TAG, "onRemoteAnimStarted!!");
                    if (mAnimationCallback != null) {
                        mAnimationCallback.onAppLaunch(appTargets, wallpaperTargets, result);
                        mAnimationCallback = null;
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
     * Reads the wallpaper file descriptor from the provider in 1024-byte chunks, decodes it, blurs
     * it with BlurManager and frees the source bitmap.
     */
    public void getWallpaperBlurBitmap() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                Bundle bundle = mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_change_wallpaper", null, null);
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) bundle.getParcelable("wallpaper");
                FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                byteArrayOutputStream.close();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // An empty stream gives no bitmap, so mBlurView becomes null. Any exception,
                // including a missing bundle or descriptor, also leaves bitmap null before the
                // assignment below.
                if (byteArray.length != 0) {
                    Bitmap wallpaperBitmap = FileBitmapLoader.decodeByteArray(byteArray, 0, byteArray.length, "VSWallpaperBlur");
                    bitmap = BlurManager.getInstance(mContext).doBlur(wallpaperBitmap, 0.25f, 18);
                    wallpaperBitmap.recycle();
                }
            } catch (Exception e) {
                Logger.error(TAG, "getWallpaperBlurBitmap exception e : " + e);
            }
            mBlurView = bitmap;
        });
    }

    public boolean isFromLauncherStart() {
        return mFromLauncher;
    }

    /**
     * Always false while the update monitor reports the feature disabled. Otherwise user 999 is
     * checked against the clone list and every other user against the normal list.
     */
    public boolean isPkgInVirtualMode(String packageName, int userId) {
        if (!VivoUpdateMonitor.getInstance(mContext).isXSpaceEnable()) {
            return false;
        }
        if (userId == 999) {
            return mVirtualCloneAppList.contains(packageName);
        }
        return mVirtualNormalAppList.contains(packageName);
    }

    /**
     * True only for a task whose component is VIRTUAL_CLASSNAME and then either the provider's
     * hide flag is set or home and overview are different components; every other task gives
     * false.
     */
    public boolean isVirtualNotInLauncher(Task.TaskKey taskKey) {
        if (taskKey == null || taskKey.getComponent() == null || !isFenvaTec(taskKey.getComponent().getClassName())) {
            return false;
        }
        if (getVirtualNeedHide()) {
            LogUtils.d(TAG, "virtual system need hide");
            return true;
        }
        return !OverviewComponentObserver.get(mContext).isHomeAndOverviewSame();
    }

    public boolean isFenvaTec() {
        return isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName());
    }

    public boolean isFenvaTec(String className) {
        return VIRTUAL_CLASSNAME.equals(className);
    }

    /**
     * Works as a toggle around verification. The first call for a VIRTUAL_CLASSNAME task that
     * needs verification opens the verify screen, stores the task id (for example 42) and returns
     * true. The next call sees 42 pending, resets it to -999 and returns false without running the
     * checks, so that launch goes ahead.
     */
    public boolean needStartFenvaTec(boolean animate, Task.TaskKey taskKey) {
        // The animate flag is stored on every call because startVirtualInRecentsView later reads
        // it to launch the stored task or to decide whether to go home.
        mAnimateOpen = animate;
        if (mVirtualTaskId != -999) {
            mVirtualTaskId = -999;
            return false;
        } else if (taskKey == null || taskKey.getComponent() == null) {
            mVirtualTaskId = -999;
            return false;
        } else if (!isFenvaTec(taskKey.getComponent().getClassName())) {
            mVirtualTaskId = -999;
            return false;
        } else if (!needVirtualVerify(mContext)) {
            mVirtualTaskId = -999;
            return false;
        } else {
            LogUtils.d(TAG, "needStartVerifyFenvaTec,taskId:" + taskKey.id);
            boolean enterVirtualVerify = enterVirtualVerify();
            if (enterVirtualVerify) {
                mVirtualTaskId = taskKey.id;
            } else {
                mVirtualTaskId = -999;
            }
            return enterVirtualVerify;
        }
    }

    /**
     * Registers the wallpaper observer and fetches the blur only when switching to
     * VIRTUAL_CLASSNAME, and undoes this only when switching away, so repeated calls with the same
     * home do nothing. The registered flag is set before the attempt, so a failed registration is
     * not retried.
     */
    public void onDefaultHomeChanged(ComponentName componentName) {
        if (isFenvaTec(componentName.getClassName())) {
            if (!mIsRegisterContentObservers) {
                mIsRegisterContentObservers = true;
                try {
                    registerContentObservers();
                } catch (Exception e) {
                    LogUtils.i(TAG, "Initialization occurs an internal error.");
                }
                getWallpaperBlurBitmap();
            }
        } else if (mIsRegisterContentObservers) {
            mIsRegisterContentObservers = false;
            mBlurView = null;
            unRegisterContentObservers();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiveVirtualPackage(intent, false);
    }

    /**
     * For a VIRTUAL_CLASSNAME task it returns true even when the provider call fails or returns
     * null, so the caller treats the task as handled and the failure is only logged.
     */
    public boolean removeVirtualTask(Task.TaskKey taskKey) {
        if (taskKey == null || taskKey.getComponent() == null || !isFenvaTec(taskKey.getComponent().getClassName())) {
            return false;
        }
        try {
            Bundle bundle = mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_recent_card_delete", null, null);
            if (bundle != null) {
                LogUtils.d(TAG, "removeVirtualTask Success");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "removeVirtualTask Failed:" + e.toString());
        }
        return true;
    }

    /**
     * The callback is consumed by the next remote animation started through getRemoteRunner.
     */
    public void setAnimationCallback(AppLaunchCallback appLaunchCallback) {
        mAnimationCallback = appLaunchCallback;
    }

    public void setFromLauncherStart(boolean fromLauncher) {
        mFromLauncher = fromLauncher;
    }

    /**
     * Returns a new list of the tasks that isVirtualTask rejects, in their original order. With
     * splitTaskWithVirtual it divides the input in two as long as the lists are not replaced
     * between the calls.
     */
    public ArrayList<Task> splitTaskWithNormal(ArrayList<Task> arrayList) {
        ArrayList<Task> arrayList1 = new ArrayList<>();
        for (Task task : arrayList) {
            if (!isVirtualTask(task)) {
                arrayList1.add(task);
            }
        }
        return arrayList1;
    }

    /**
     * Returns the tasks that isVirtualTask accepts, in their original order; the input list is not
     * changed.
     */
    public ArrayList<Task> splitTaskWithVirtual(ArrayList<Task> arrayList) {
        ArrayList<Task> arrayList1 = new ArrayList<>();
        for (Task task : arrayList) {
            if (isVirtualTask(task)) {
                arrayList1.add(task);
            }
        }
        return arrayList1;
    }

    /**
     * Called with the verification outcome. When start is true it relaunches the stored task
     * through the overview service, or does nothing when no service is available. When start is
     * false it clears the pending id and, if the open was not animated, sends the Launcher home.
     */
    public void startVirtualInRecentsView(boolean start) {
        LogUtils.d(TAG, "startVirtualInRecentsView:" + start);
        if (start) {
            IOverviewInterface overviewService = ServiceHolder.provideOverviewService();
            if (overviewService != null) {
                // Launches the task remembered by needStartFenvaTec; mVirtualTaskId is left
                // unchanged here, and the next needStartFenvaTec call resets it to -999.
                overviewService.launchTask(mVirtualTaskId, mAnimateOpen, false, null);
                return;
            }
            return;
        }
        mVirtualTaskId = -999;
        if (!mAnimateOpen) {
            Launcher.getLauncher().startHome(true);
        }
    }

    /**
     * Receives app and wallpaper targets with the animation result when the remote launch
     * animation starts.
     */
    public interface AppLaunchCallback {
        void onAppLaunch(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr2, LauncherAnimationRunner.AnimationResult animationResult);
    }

    /**
     * Runs on the main looper and queries the provider again for the hide flag whenever the
     * watched key changes.
     */
    class XSpaceHideContentObserver extends ContentObserver {

        public XSpaceHideContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initVirtualNeedHide();
        }
    }

    /**
     * Fetches and blurs the wallpaper again each time the wallpaper key changes; it is registered
     * only while home is VIRTUAL_CLASSNAME.
     */
    class XSpaceContentObserver extends ContentObserver {
        public XSpaceContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getWallpaperBlurBitmap();
        }
    }
}
