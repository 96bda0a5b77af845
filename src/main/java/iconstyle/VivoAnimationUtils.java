/*
 * Keeps the launcher-wide state for app launch and return transitions in a lazily created
 * singleton. A click records the tapped view, item, thumbnail and screen point. On resume, the
 * launcher asks the window manager, reached through reflection, to animate from that point. On the
 * finishing pass, updateReturnAppPosition first rescans the current page and hotseat for the app
 * on top of the recent tasks, and the animation then starts from the matched icon or from the
 * screen centre. The getReturnAppInfo lookups pick the desktop, hotseat, folder, widget or drawer
 * item a returning app animates back to, ranking candidates by a position key. Animation scales
 * are read on a background executor and kept current by a content observer, and a reset posted
 * from onLauncherResume clears the per-launch flags.
 */
package iconstyle;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.Parcel;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.anim.FakeAnimDrawer;
import app.copilot.ShortcutServiceInfo;
import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.config.NavBarManager;
import app.locate.NewAppTracker;
import app.perf.PerformanceManager;
import app.servicecard.ServiceItemInfo;
import app.style.IconStyleImageUtil;
import app.suggest.util.CopilotViews;
import app.uninstall2.AppExecutors;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.collection.VersionedSparseArray;
import app.workspace.CellPresenter;
import anim.UnLockAnimManager;
import compat.reflection.ActivityManagerReflection;
import icon.IconProcessUtil;
import launcher.message.LauncherMessage;
import log2.Logger;

import com.android.quickstep.Constants;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.oblalin.view.NewSuggestIcon;
import com.evmerel.launcher2.oblalin.view.OblaLinCellLayout;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsRecyclerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.DeviceUtils;
import sysutil.SystemServices;

/**
 * 动画工具类，集中处理应用启动、退出转场动画中的各种特殊情况
 */
public class VivoAnimationUtils {

    private static final String TAG = "Launcher.VivoAnimationUtils";

    /**
     * Activity class name that the package-based matches in the getReturnAppInfo lookups exclude,
     * so an icon launching it is skipped even when its package matches.
     */
    private static final String CAMERA_PACKET_ACTIVITY = "com.android.camera.packet.CameraPacketActivity";

    /**
     * Only the values 0, 1 and 4 are compared here. setClickedItemInfoWithEvent moves 1 to 4 on
     * event 2 and consumes 4 on event 3, setClickedItemInfo2(null) resets it to 0, and
     * setClickState writes any value.
     */
    private int clickState;

    /**
     * One-shot veto: when false, the next canOverrideTransition call returns false and sets it
     * back to true, so exactly one transition is skipped.
     */
    private boolean mShouldOverrideTransition = true;

    /**
     * Global transition and animator scales, 1.0 until updateAnimationScales or the observer reads
     * the settings on a background executor; onLauncherResume reads the transition scale
     * separately for its reset delay.
     */
    private float mTransitionAnimationScale = 1.0f;
    private float mAnimatorDurationScale = 1.0f;
    private boolean mHasOverrided = false;

    private boolean mShouldUseNewAppAnim = true;

    // 一些特殊情况，image需要回到中心点，不一定存在clickedAppView或clickedAppViewInfo
    private boolean mShouldBackToCenterOfScreen = false;
    /**
     * Set on each click and on a matched return, so overrideTransition adds mBitmapRect's left and
     * top to mClickedPosition once; it is cleared when that offset is applied.
     */
    private boolean mNeedAdjustStartPosition = false;
    /**
     * True when the last clicked intent's component is the child-home activity; it is rewritten on
     * every onAppClicked call.
     */
    private boolean isFromSpecialComponent = false;

    /**
     * View the launch transition starts from. Setting it through setClickedAppView clears
     * mClickWidgetView, and setClickWidgetView clears it, so at most one of the two is non-null
     * after either setter.
     */
    private View mClickedAppView = null;
    /**
     * 当前点击的app的ItemInfo
     */
    private ItemInfo2 mClickedItemInfo = null;
    /**
     * 当前点击的widget view
     */
    private View mClickWidgetView = null;
    /**
     * 判断是否需要跳过动画
     */
    private boolean mSkipAnimation = false;
    /**
     * 当前是否是快捷方式，快捷方式也添加统一图标和抽屉快捷方式，需特殊处理
     */
    private boolean mIsClickShortcut = false;

    // 代表点击的app在屏幕上的坐标
    private int[] mClickedPosition = new int[2];
    /**
     * Icon bitmap captured on click or on a matched return, used by overrideTransition when no
     * bitmap is passed, and cleared by resetTransitionState.
     */
    private Bitmap mThumbnail = null;
    /**
     * 点击的应用是否不在桌面或hotseat上
     */
    private boolean mHasEntryInfo = false;

    /**
     * Set by onAppClicked for an order index of 0 or more and by updateReturnAppPosition when the
     * top recent task's app is in the model. overrideTransition passes its negation as
     * animateLauncher and then clears it.
     */
    private boolean mIsAppOnDesktop = false;

    /**
     * Component searched for instead of the top recent task when that task is the settings
     * password activity. With the override flag also set, the search uses user id 1 in
     * updateReturnAppPosition and 999 in isInstalledRecentTask. resetTransitionState clears both.
     */
    private ComponentName mLaunchingBgAppComponent = null;
    private boolean mLaunchingBgAppOverride = false;

    public View getClickedAppView() {
        return mClickedAppView;
    }

    public ItemInfo2 getClickedItemInfo() {
        return mClickedItemInfo;
    }

    public View getClickWidgetView() {
        return mClickWidgetView;
    }

    /**
     * When true, canOverrideTransition declines while the top running or recent task is the
     * upslide recents activity.
     */
    private boolean mRecentsTopAllowed = false;

    /**
     * Settings.Global keys. The observer tests changed URIs with contains, so a change to either
     * key re-reads both scales.
     */
    private static final String ANIMATOR_DURATION_SCALE_SYSTEM_KEY = "animator_duration_scale";
    private static final String TRANSITION_ANIMATION_SCALE_SYSTEM_KEY = "transition_animation_scale";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static VivoAnimationUtils sInstance;

    /**
     * Stand-in views drawn over icons while a Tips icon changes; they are hidden when the new icon
     * is applied through hideViewsAndApplyTips.
     */
    public final ArrayList<ImageView> animViews = new ArrayList<>();

    /**
     * Cubic Bezier easing through control points (0.42, 0) and (0.12, 1), shared as a static by
     * callers.
     */
    public static final PathInterpolator sMessageTransitionInterpolator =
            new PathInterpolator(0.42f, 0, 0.12f, 1.0f);

    /**
     * 图标圆角半径
     */
    private float mIconRadius;

    /**
     * Origin of the render node bounds and the canvas scale used in initGraphicBuffer; a scale of
     * 1 on both axes records the content unscaled.
     */
    private static final int GRAPHIC_BUFFER_LEFT = 0;
    private static final int GRAPHIC_BUFFER_TOP = 0;
    private static final float GRAPHIC_BUFFER_SCALE_X = 1.0f;
    private static final float GRAPHIC_BUFFER_SCALE_Y = 1.0f;
    private static final String DISPLAY_LIST_NAME = "RecentsTransition";

    /**
     * Buffer handle built once in the constructor and passed to every
     * overridePendingAppTransitionThumb call; it stays null if initGraphicBuffer throws.
     */
    private Object graphicBuffer = null;

    /**
     * Views that updateTipsTranslation shifts and shows or hides as the workspace offset changes.
     */
    private ArrayList<ImageView> mAnimatedViews = new ArrayList<>();

    /**
     * Outline of the calendar icon, filled by initGraphicBuffer. Its size sets the buffer size,
     * and its left/top is added to the click point in overrideTransition. Example: a click at
     * (100, 300) with left 12 and top 12 starts the animation at (112, 312).
     */
    private Rect mBitmapRect = new Rect();

    /**
     * The no-argument Handler binds to the constructing thread's Looper and throws without one, so
     * the first getInstance call must come from a Looper thread. Each change is handed to
     * AppExecutors, so the settings reads run off that thread.
     */
    private ContentObserver mAnimationConfigObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // An empty URI string or a missing application ends the job without touching
                    // the scales.
                    String value = uri.toString();
                    if (TextUtils.isEmpty(value)
                            || LauncherApplication.getInstance() == null) {
                        return;
                    }
                    try {
                        ContentResolver resolver =
                                LauncherApplication.getInstance().getContentResolver();
                        // Both scales are re-read together whichever key changed, and each
                        // defaults to 1.0 when its setting is absent.
                        if (value.contains(TRANSITION_ANIMATION_SCALE_SYSTEM_KEY)
                                || value.contains(ANIMATOR_DURATION_SCALE_SYSTEM_KEY)) {
                            mAnimatorDurationScale = Settings.Global.getFloat(
                                    resolver, ANIMATOR_DURATION_SCALE_SYSTEM_KEY, 1.0f);
                            mTransitionAnimationScale = Settings.Global.getFloat(
                                    resolver, TRANSITION_ANIMATION_SCALE_SYSTEM_KEY, 1.0f);
                            Logger.debug(TAG, "onChange mTransitionAnimationScale is "
                                    + mTransitionAnimationScale
                                    + ", mAnimatorDurationScale:" + mAnimatorDurationScale);
                        }
                    } catch (Exception ex0) {
                        Logger.errorWithThrowable(TAG, "ex0: ", ex0);
                    }
                }
            });
        }
    };

    public float getTransitionScale() {
        return mTransitionAnimationScale;
    }

    /**
     * Asks SurfaceFlinger, on a background thread, to toggle back-pressure client composition
     * through a raw binder call. Only product modules containing one of the two listed strings go
     * ahead; a null or other module returns after logging.
     */
    public static void setBackpressureComposition(final boolean enable,
                                                  final String caller) {
        AppExecutors.execute(new Runnable() {

            @Override
            public void run() {
                final String module =
                        LauncherEnvironmentManager.getInstance().getEnvConfig().getProductModule();
                Logger.info2(TAG, "setPropagateBackpressureClientComposition enable:"
                        + enable + ", productModule:" + module + ", caller:" + caller);
                if (module == null || !(module.contains("PD2005")
                        || module.contains("PD2001"))) {
                    return;
                }
                IBinder flinger = null;
                Parcel data = null;
                Parcel reply = null;
                try {
                    // The service is looked up on every call; when it is missing, nothing is sent
                    // beyond the log line.
                    flinger = ServiceManager.getService("SurfaceFlinger");
                    Logger.info2(TAG, "realy setPropagateBackpressureClientComposition "
                            + "enable:" + enable + ", flinger:" + flinger);
                    if (flinger != null) {
                        data = Parcel.obtain();
                        reply = Parcel.obtain();

                        String interName = "android.ui.ISurfaceComposer";
                        // The request carries the composer interface token followed by 1 to enable
                        // or 0 to disable. It is sent with transaction code 9001 and flags 0,
                        // which makes it a synchronous call.
                        data.writeInterfaceToken(interName);
                        data.writeInt(enable ? 1 : 0);
                        flinger.transact(9001, data, reply, 0);
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Exception ex) {
                    Logger.warn(TAG, ex.toString());
                }

            }

        });
    }


    /**
     * Field initializers such as mBitmapRect and mCallback run before this body, so
     * initGraphicBuffer can fill mBitmapRect; the buffer is built once per instance.
     */
    public VivoAnimationUtils() {
        initGraphicBuffer();
    }

    /**
     * 获取VivoAnimationUtils实例
     */
    public static VivoAnimationUtils getInstance() {
        // The unlocked read serves the common case; the re-check under the class lock stops two
        // racing threads from each creating an instance.
        if (sInstance == null) {
            synchronized (VivoAnimationUtils.class) {
                if (sInstance == null) {
                    sInstance = new VivoAnimationUtils();
                }
            }
        }

        return sInstance;
    }

    /**
     * 桌面是否处于抽屉（所有应用）状态
     */
    public boolean isLauncherBusy() {
        // True only when a launcher exists and is in the all-apps state. While this holds,
        // getReturnAppInfoOfDrawerLayout searches the drawer and its shortcut scans reject
        // candidates.
        return (Launcher.getInstance() != null)
                && Launcher.getInstance().isAllAppsState();
    }

    /**
     * 判断最近任务对应的应用是否在桌面数据中，且位于文件夹内
     */
    private boolean isInstalledRecentTask(ActivityManager.RecentTaskInfo recentTasks,
                                          ComponentName checkingComp) {
        // Walks every cached model item and returns true at the first one that matches
        // checkingComp's package for the task's user and has an order index of 0 or more. A
        // missing model, or no such item, gives false. The user id is read per item and forced to
        // 999 while a background-app override is active.
        final LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        if (model == null) {
            return false;
        }
        VersionedSparseArray<ItemInfo2> itemsCache = model.getItemCache();
        for (int loop = 0; loop < itemsCache.size(); loop++) {
            ItemInfo2 itemInfo = itemsCache.valueAt(loop);
            int userId = getRecentTaskUserId(recentTasks);
            if (mLaunchingBgAppComponent != null && mLaunchingBgAppOverride) {
                userId = 999;
            }
            if (matchesComponentAndInit(userId, itemInfo, checkingComp)
                    && itemInfo.getOrderIndex() >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isSkipAnimation() {
        return mSkipAnimation;
    }


    public boolean isDynamicBlurApp(String mPackageName) {
        return false;
    }

    private boolean isInvisibleShortcut(ItemInfo2 itemInfo) {
        return (itemInfo != null)
                && (itemInfo.getType() == 21
                || itemInfo.getType() == 20)
                && !WidgetMenuModel.getInstance().isUiWidgetAllowed(itemInfo.getComponent2(), false);
    }

    /**
     * False when dynamic blur is unsupported or the varargs are null or empty; otherwise true at
     * the first non-null item with a package name that isDynamicBlurApp accepts.
     */
    public boolean needsDynamicBlur(ItemInfo2... app) {
        if (!Constants.SUPPORT_DYNAMIC_BLUR || app == null
                || app.length <= 0) {
            return false;
        }
        for (ItemInfo2 item:app) {
            if (item != null && item.getPackageName3() != null &&
                    isDynamicBlurApp(item.getPackageName3())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断第一个是不是最近任务轻呼界面
     *
     * @param task
     * @return
     */
    private boolean isNotUpslideTask(ActivityManager.RecentTaskInfo task) {
        // True for a null task or for any task whose base component differs from the fixed upslide
        // RecentTaskActivity; false only for that activity.
        if (task == null || !task.baseIntent.getComponent().equals(
                new ComponentName("com.vivo.upslide",
                        "com.vivo.upslide.recent.RecentTaskActivity"))) {
            return true;
        }
        return false;
    }

    /**
     * Called on resume when overriding is allowed. The first pass (fromResumeFinish false)
     * overrides toward the stored click point and returns early. The finishing pass, or any pass
     * with transitions disabled, recomputes the return point when transitions are enabled and then
     * posts a reset of the per-launch state.
     */
    public void onLauncherResume(Launcher launcher, boolean fromResumeFinish) {
        Launcher launcher162 = launcher;
        if (launcher162 == null) {
            return;
        }
        // Checks and overrides go through the singleton, while the delayed reset targets this
        // instance; the two are the same object when this was reached through getInstance().
        VivoAnimationUtils vivoAnimationUtils = VivoAnimationUtils.getInstance();
        if (vivoAnimationUtils == null) {
            Logger.debug(TAG, "onResume vivoAnimationUtils is null");
            return;
        }

        if (vivoAnimationUtils.canOverrideTransition()) {
            if(!LauncherEnvironmentManager.getInstance().getEnvConfig().isTransitionDisabled()){
                if (!fromResumeFinish) {
                    vivoAnimationUtils.overrideTransition(null, false, null);
                    return;
                }
                vivoAnimationUtils.updateReturnAppPosition();
            }
            final Launcher lancher = launcher162;
            float transitionScale;
            try {
                // Read without a default, so a missing setting throws and the delay falls back to
                // a scale of 1, that is 350 ms.
                transitionScale = Settings.Global.getFloat(
                        launcher162.getContentResolver(),
                        TRANSITION_ANIMATION_SCALE_SYSTEM_KEY);
            } catch (Exception e) {
                Logger.error(TAG, "can not get animation time");
                transitionScale = 1f;
            }
            if (lancher.getHandler() != null) {
                // The delay is 350 ms times the scale, truncated to int: a scale of 0.5 gives 175
                // ms, 1.5 gives 525 ms, and 0 runs the reset on the next loop pass.
                lancher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VivoAnimationUtils.this.resetTransitionState();
                    }
                }, (int) (350 * transitionScale));
            }
        }
    }

    /**
     * Resolves the window manager binder by reflection and calls its
     * overridePendingAppTransitionThumbFromLauncher. It passes graphicBuffer, the start point, the
     * leave flag, animateLauncher and mCallback. The buffer parameter type is HardwareBuffer when
     * isFeatureFlagK() holds and GraphicBuffer otherwise, and the lookup must match the platform's
     * signature. A missing class or method is logged and the call is dropped.
     */
    public void overridePendingAppTransitionThumb(Workspace workspace, Bitmap thumb, int centerX,
                                                  int centerY, boolean scaleUp, boolean animateLauncher) {
        Logger.debug(TAG, "overridePendingAppTransitionThumbFromLauncherReflact, "
                + "bitmap:" + (thumb != null)
                + ",mClickedAppView:" + (mClickedAppView != null)
                + ",width:" + centerX
                + ",height:" + centerY
                + ",leave:" + scaleUp
                + ",flag:" + animateLauncher);
        try {
            // getService and asInterface are static, so the class object given as the receiver to
            // invoke is ignored.
            Class<?> mServiceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = mServiceManagerClass.getMethod("getService", String.class);
            Object obj = getServiceMethod.invoke(mServiceManagerClass, new String("window"));
            final Class<?> windowManagerStubClass = Class.forName("android.view.IWindowManager$Stub");
            final Method asInterface = windowManagerStubClass.getMethod("asInterface",
                    IBinder.class);
            final Object windowManagerObj = asInterface.invoke(windowManagerStubClass, obj);
            final Class<?> iWindowManagerClass = Class.forName("android.view.IWindowManager");

            final Class<?> graphicBufferClass = LauncherUtilities.isFeatureFlagK()
                    ? Class.forName("android.hardware.HardwareBuffer")
                    : Class.forName("android.graphics.GraphicBuffer");
            final Class<?> callbackClass = Class.forName("android.os.IRemoteCallback");
            final Method overrideTransitionChangedAreaFromLauncher = iWindowManagerClass.getMethod(
                    "overridePendingAppTransitionThumbFromLauncher",
                    graphicBufferClass, int.class, int.class, boolean.class, boolean.class,
                    callbackClass);
            overrideTransitionChangedAreaFromLauncher.invoke(windowManagerObj,
                    graphicBuffer, centerX, centerY, scaleUp,
                    animateLauncher, mCallback);
        } catch (IllegalStateException e1) {
            Logger.error(TAG, "invoke IllegalStateException failed, " + e1.toString());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "invoke overridePendingAppTransitionThumb failed, ", e);
        }
    }

    /**
     * Passed with every thumbnail override; when the window manager reports back, it only logs.
     */
    private final IRemoteCallback mCallback = new IRemoteCallback.Stub() {

        @Override
        public void sendResult(Bundle data) {

            Logger.debug(TAG, "mCallback sendResult");
        }
    };

    /**
     * 覆盖转场动画
     *
     * @param view        动画起点的view，为空时使用点击的view
     * @param leave       是否是离开桌面
     * @param colorBitmap 缩略图，为空时使用点击时保存的缩略图
     */
    public void overrideTransition(View view, boolean leave, Bitmap colorBitmap) {
        // Runs once per launch or return and chooses between animating at the stored click point
        // and animating at the screen centre, consuming the one-shot flags it reads.
        Logger.debug(TAG, "overrideTransition when enter 3rd app or back to launcher, leave: "
                + leave + ", mShouldBackToCenterOfScreen: " + mShouldBackToCenterOfScreen
                + ", mNeedAdjustStartPosition :" + mNeedAdjustStartPosition);

        Launcher mLauncher = Launcher.getInstance();

        if (mLauncher == null) {
            return;
        }
        // On a return (leave false), the workspace is first snapped to the new-app page.
        if (!leave) {
            NewAppTracker.getInstance().snapToNewAppPage();
        }

        // The passed view and bitmap replace the stored ones only for this call. The view only
        // decides which branch runs; the start coordinates come from mClickedPosition or the
        // screen centre.
        View clickedAppView = view == null ? mClickedAppView : view;
        Bitmap thumbnail = colorBitmap == null ? mThumbnail : colorBitmap;
        Workspace workspace = mLauncher.getWorkspace();

        // A missing view, one with zero width or height, or a pending centre request takes this
        // branch. Without the centre flag, that branch overrides nothing.
        if (clickedAppView == null || clickedAppView.getWidth() <= 0
                || clickedAppView.getHeight() <= 0 || mShouldBackToCenterOfScreen) {
            if (mShouldBackToCenterOfScreen) {
                // Centre from the environment's screen size: 1080 x 2400 gives (540, 1200). The
                // flag is cleared before the call so the next transition does not reuse it, and a
                // performance boost is requested for the animation.
                int screenLeft =
                        LauncherEnvironmentManager.getInstance().getScreenWidth();
                int screenright =
                        LauncherEnvironmentManager.getInstance().getScreenHeight();


                int centerX = screenLeft / 2;
                int centerY = screenright / 2;

                mShouldBackToCenterOfScreen = false;
                PerformanceManager.getInstance().requirePerf(400, "VivoAmimUtil");

                // 动画回到屏幕中心点
                overridePendingAppTransitionThumb(workspace, null, centerX, centerY, leave,
                        !mIsAppOnDesktop);
                mIsAppOnDesktop = false;
            }
        } else {
            // 动画起点加上图标内容区域的偏移
            if (mNeedAdjustStartPosition) {
                // The content offset is applied once per click or matched return; clearing the
                // flag stops a second call from shifting the point again.
                if (mBitmapRect != null) {
                    mNeedAdjustStartPosition = false;
                    mClickedPosition[0] += mBitmapRect.left;
                    mClickedPosition[1] += mBitmapRect.top;
                }
            }
            // With transitions disabled, only the desktop flag is cleared. Otherwise
            // animateLauncher is true only when the app was not on the desktop and the workspace
            // is not translated.
            if (!LauncherEnvironmentManager.getInstance().getEnvConfig().isTransitionDisabled()) {
                overridePendingAppTransitionThumb(workspace, thumbnail, mClickedPosition[0],
                        mClickedPosition[1], leave, !mIsAppOnDesktop
                                && !mLauncher.isWorkspaceTranslated());
            }
            mIsAppOnDesktop = false;
        }
    }

    /**
     * 当应用被点击后把相关的信息保存下来，用于在覆盖动画中使用
     *
     * @param v       被点击的view
     * @param intent  被启动app的intent
     * @param info    被启动app的itemInfo
     * @param startXY 启动app的初始坐标
     */
    public void onAppClicked(ItemIcon v, Intent intent, Object info, int[] startXY) {
        // 保存启动app的初始坐标
        mClickedPosition[0] = startXY[0];
        // startXY must hold at least two entries, x then y. Storing the view clears any clicked
        // widget view.
        mClickedPosition[1] = startXY[1];
        setClickedAppView(v);

        // With transitions disabled, the click is marked to skip the animation, but the position
        // and item data are still stored.
        if (LauncherEnvironmentManager.getInstance().getEnvConfig().isTransitionDisabled()) {
            setSkipAnimation(true);
        }
        mNeedAdjustStartPosition = true;
        mShouldBackToCenterOfScreen = false;

        // A null intent or any other component sets the flag false, so each click replaces the
        // previous value.
        isFromSpecialComponent = intent != null
                && LauncherSpecialConstants.childHomeActivity.equals(intent.getComponent());

        // 保存被启动app的itemInfo
        if (info instanceof ItemInfo2) {
            ItemInfo2 itemInfo = (ItemInfo2) info;
            // Types 40 and 41 set mIsClickShortcut, which makes updateReturnAppPosition skip its
            // search. It is not cleared here, only by resetTransitionState.
            if (itemInfo.getType() == 40
                    || itemInfo.getType() == 41) {
                mIsClickShortcut = true;
            }
            mThumbnail = itemInfo.getIcon();

            // Order indexes -100 and -101 leave mHasEntryInfo unchanged; any other value sets it
            // to true until the next reset.
            if ((itemInfo.getOrderIndex() != -100L)
                    && (itemInfo.getOrderIndex() != -101L)) {
                mHasEntryInfo = true;
            }

            // An order index of 0 or more marks the app as on the desktop, which turns off
            // animateLauncher in the next overrideTransition.
            if (itemInfo.getOrderIndex() >= 0) {
                mIsAppOnDesktop = true;
            }
        }
    }

    /**
     * Registers the same observer for both scale URIs with descendant notification. A missing
     * application skips registration, and a failure is only logged.
     */
    private void registerAnimationConfigObserver() {
        if (LauncherApplication.getInstance() == null) {
            return;
        }

        try {
            ContentResolver contentResolver = LauncherApplication.
                    getInstance().getContentResolver();
            contentResolver.registerContentObserver(Settings.Global.getUriFor(
                    ANIMATOR_DURATION_SCALE_SYSTEM_KEY), true, mAnimationConfigObserver);
            contentResolver.registerContentObserver(Settings.Global.getUriFor(
                    TRANSITION_ANIMATION_SCALE_SYSTEM_KEY), true, mAnimationConfigObserver);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "registerAnimationConfigObserver e: ", e);
        }
    }

    /**
     * Clears per-launch data so it does not carry into the next launch. The click point, clicked
     * view, item info and the adjust and centre flags stay until the next click or return
     * overwrites them.
     */
    public void resetTransitionState() {
        mThumbnail = null;
        mHasEntryInfo = false;
        mIsClickShortcut = false;
        mIsAppOnDesktop = false;
        mLaunchingBgAppComponent = null;
        mLaunchingBgAppOverride = false;
    }

    /**
     * Sends message 54 through the responsibility chain, first to the workspace target and then to
     * the hotseat target.
     */
    public void postHomeRefreshEvents() {
        LauncherMessage messageForWorkspace =
                new LauncherMessage(54, LauncherMessage.Target.WORKSPACE);
        ResponsibilityChainManager.getInstance().sendRequest(messageForWorkspace);
        LauncherMessage messageForHotseat =
                new LauncherMessage(54, LauncherMessage.Target.HOTSEAT);
        ResponsibilityChainManager.getInstance().sendRequest(messageForHotseat);
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.mSkipAnimation = skipAnimation;
    }

    /**
     * A widget host view whose info is external-local is ignored, leaving the stored widget view,
     * app view and item info as they were. Any other non-null view clears the app view and the
     * item info, and clearing the item info also resets clickState to 0.
     */
    public void setClickWidgetView(View clickWidgetView) {
        if (clickWidgetView instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetInfo info = ((LauncherAppWidgetHostView) clickWidgetView).getInfo();
            Logger.info2(TAG, "setClickWidgetView: " + info + Debug.getCallers(3));
            if (info != null && info.isExternalLocal()) {
                Logger.debug(TAG, "setClickWidgetView invalid because isOblaLin ");
                return;
            }
        } else {
            Logger.info2(TAG, "setClickWidgetView:  null" + Debug.getCallers(3));
        }
        if(clickWidgetView!= null) {
            setClickedAppView(null);
            setClickedItemInfo2(null);
        }
        this.mClickWidgetView = clickWidgetView;
    }

    /**
     * A non-null view clears the stored widget view, so the return lookup does not take a widget
     * branch; a null view is only logged with its callers.
     */
    public void setClickedAppView(View mClickedAppView) {
        if(mClickedAppView == null) {
            Logger.debugWithCallers(TAG, "setClickedAppView null");
        } else {
            this.mClickWidgetView = null;
        }
        this.mClickedAppView = mClickedAppView;
    }

    /**
     * A non-null item clears the widget view and is forwarded to the recents manager. A null item
     * resets clickState to 0 and is not forwarded.
     */
    public void setClickedItemInfo2(ItemInfo2 info) {
        Logger.info2(TAG, "setClickedItemInfo: " + info + Debug.getCallers(3)
                + ", mTransitionAnimationScale=" + mTransitionAnimationScale
                + ", mAnimatorDurationScale=" + mAnimatorDurationScale);
        if(info != null) {
            this.mClickWidgetView = null;
        }
        mClickedItemInfo = info;
        if (info == null) {
            clickState = 0;
        }
        if (info != null) {
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).setClickedItemInfo(info);
        }
    }


    /**
     * State 1 with event 2 advances to 4 and still stores the item. A later event 3 in state 4
     * resets the state to 0 and drops that call's item, keeping the earlier one. Example: state 1,
     * event 2 stores A and leaves 4; the next call with event 3 stores nothing and leaves 0.
     */
    public void setClickedItemInfoWithEvent(ItemInfo2 info, int lastEventId) {
        if (clickState == 1 && lastEventId == 2) {
            clickState = 4;
        }
        Logger.warn(TAG, "setClickedItemInfo current:" + clickState + " eventId:" + lastEventId);
        if (lastEventId == 3 && clickState == 4) {
            clickState = 0;
            Logger.warn(TAG, "setClickedItemInfo EVENT_INTERCEPT_RETURNED_TO_HOME");
        } else {
            setClickedItemInfo2(info);
        }
    }

    /**
     * Records the item being opened with the given event, as the other launch paths do through
     * setClickedItemInfoWithEvent.
     */
    public void setOpenAppFlag(ItemInfo2 info, int lastEventId) {
        setClickedItemInfoWithEvent(info, lastEventId);
    }

    public void setIconRadius(float radius) {
        mIconRadius = radius;
    }


    public float getIconRadius() {
        return mIconRadius;
    }

    public float getAnimatorScale() {
        return mAnimatorDurationScale;
    }

    public void setRecentsTopAllowed(boolean topAllowed) {
        mRecentsTopAllowed = topAllowed;
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    /**
     * Checks in order: the one-shot veto, launcher presence, a shown overview panel, the
     * new-app-anim flag and the lock screen. It then inspects up to 5 running tasks and the recent
     * tasks. A failure while reading tasks is logged, and the method then returns true.
     */
    public boolean canOverrideTransition() {
        if (!mShouldOverrideTransition) {
            Logger.debug(TAG, " mShouldOverrideNewTranisition is false");
            mShouldOverrideTransition = true;
            return false;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, " launcher is null ,so return");
            return false;
        }

        if (launcher.getOverviewPanel() != null && launcher.getOverviewPanel().isShown()) {
            Logger.debug(TAG, "Recents is shown");
            return false;
        }

        if (!mShouldUseNewAppAnim) {
            Logger.debug(TAG, " mShouldUseNewAppAnim is false");
            return false;
        }

        if (UnLockAnimManager.getInstance().isSystemLocked()) {
            Logger.debug(TAG, "lock screen showing, should not override tranisition");
            return false;
        }

        try {
            ActivityManager am = SystemServices.getActivityManager();
            // When the top running task is the launcher itself and another task exists, the second
            // task decides instead.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(5);
            if (runningTasks != null && runningTasks.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
                if (taskInfo.baseActivity.equals(LauncherSpecialConstants.launcherActivity)) {
                    if (runningTasks.size() > 1) {
                        taskInfo = runningTasks.get(1);
                    }
                }

                if (taskInfo != null
                        && LauncherSpecialConstants.isInCallActivity(taskInfo.baseActivity)) {
                    Logger.debug(TAG, taskInfo.baseActivity.getClassName()
                            + " is in AnimBaseActivityWhiteList , so return");
                    return false;
                }

                // && binds tighter than ||, so this declines for a null task, or for the upslide
                // recents activity only while mRecentsTopAllowed is true.
                if (taskInfo == null
                        || taskInfo.baseActivity.equals(LauncherSpecialConstants.upslideRecentsActivity)
                        && mRecentsTopAllowed) {
                    Logger.debug(TAG, "the baseActivity is RECENT_COMP, so return");
                    return false;
                }
            }
            List<ActivityManager.RecentTaskInfo> recentTasks =
                    ActivityManagerReflection.getRecentTasks(am, 5, 9);
            if (recentTasks != null && recentTasks.size() > 0) {
                // Only the first recent task is inspected; a null first entry declines the
                // override.
                ActivityManager.RecentTaskInfo recentTaskInfo = recentTasks.get(0);
                if (recentTaskInfo == null) {
                    return false;
                }
                if (LauncherSpecialConstants.isInCallActivity(recentTaskInfo.baseIntent.getComponent())) {
                    Logger.debug(TAG, recentTaskInfo.baseIntent.getComponent() + " is in AnimBaseActivityWhiteList , so return");
                    return false;
                }

                if (recentTaskInfo.baseIntent.getComponent().equals(LauncherSpecialConstants.upslideRecentsActivity)
                        && mRecentsTopAllowed) {
                    Logger.debug(TAG, "the baseIntent is RECENT_COMP, so return");
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(TAG, "failed to get recent tasks, e: ", ex);
        }

        return true;
    }

    /**
     * Hides each given view by zeroing its alpha and making it invisible, then applies both frames
     * to the container's Tips icons. With no launcher instance, neither step happens.
     */
    public void hideViewsAndApplyTips(ShortcutAndWidgetContainer cellShortcutsAndWidget,
                                      Drawable tipsIconDrawableFrame0, Drawable tipsIconDrawableFrame1,
                                      ArrayList<ImageView> mAnimatedChildren) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (mAnimatedChildren != null
                && mAnimatedChildren.size() > 0) {
            for (int i = 0; i < mAnimatedChildren.size(); i++) {
                ImageView view = mAnimatedChildren.get(i);
                view.setAlpha(0);
                view.setVisibility(View.INVISIBLE);
            }
        }

        applyTipsIconDrawables(cellShortcutsAndWidget,
                tipsIconDrawableFrame0, tipsIconDrawableFrame1);
    }

    /**
     * Posts each pending package-to-value entry to FakeAnimDrawer with the screen flag, then
     * clears the manager's pending map. A null or empty map does nothing.
     */
    public void applyPendingIconStates(boolean isApplyForScreen) {
        HashMap<String, Integer> pendingIconChanges =
                LauncherEnvironmentManager.getInstance().getPendingIconChanges();
        if (pendingIconChanges != null) {
            if (pendingIconChanges.size() > 0) {
                for (Map.Entry<String, Integer> entry : pendingIconChanges.entrySet()) {
                    FakeAnimDrawer.postBehaviorIconChange(entry.getKey(),
                            entry.getValue().intValue(), isApplyForScreen);
                }
                LauncherEnvironmentManager.getInstance().getPendingIconChanges().clear();
            }
        }
    }

    /**
     * Gives both frame drawables to every ItemIcon in the container whose component is in the Tips
     * package and redraws it; other children are left as they are. computeIconSize is called first
     * with fixed arguments.
     */
    private void applyTipsIconDrawables(final ShortcutAndWidgetContainer cellShortcutsAndWidget,
                                         final Drawable tipsIconDrawableFrame0, final Drawable tipsIconDrawableFrame1) {
        int childCount = cellShortcutsAndWidget.getChildCount();
        View tipsIcon;
        ItemIcon tipsItemIcon;
        DeviceUtils.computeIconSize(300, 300, 300);
        for (int index = 0; index < childCount; index++) {
            tipsIcon = cellShortcutsAndWidget.getChildAt(index);
            if (tipsIcon instanceof ItemIcon) {
                tipsItemIcon = (ItemIcon) tipsIcon;
                ComponentName componentName = tipsItemIcon.getComponentName();
                if (componentName != null) {
                    boolean isTips = "com.vivo.Tips".equals(componentName.getPackageName());
                    if (isTips) {
                        tipsItemIcon.setDynamicDrawables(
                                tipsIconDrawableFrame0, tipsIconDrawableFrame1);
                        tipsItemIcon.clearAndRedraw();
                    }
                }
            }
        }
    }

    /**
     * Follows the chain launcher, workspace, current screen, presenter, stops quietly at the first
     * null, and asks the presenter to refresh its state.
     */
    public void refreshCurrentScreen() {
        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    CellPresenter currentCellPresenter =
                            (CellPresenter) currentScreen.getPresenter();
                    if (currentCellPresenter != null) {
                        currentCellPresenter.refreshState();
                    }
                }
            }
        }
    }

    /**
     * The view on which a touch asked for the Tips frame animation.
     */
    private View mTipsTarget = null;

    /**
     * Stores the view a touch targeted; setTipsPending(false) clears it once the animation is
     * stopped.
     */
    public void setTipsTarget(View target) {
        mTipsTarget = target;
    }

    /**
     * A pending Tips request plays the Tips frame animation on the screen that holds the target
     * view; clearing it stops that animation.
     */
    public void setTipsPending(boolean pending) {
        // Climbs the parents to the nearest CellLayout. No target, no CellLayout ancestor, or a
        // presenter that is not a CellPresenter makes the call a no-op and keeps the target.
        View target = mTipsTarget;
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        while (parent != null && !(parent instanceof CellLayout)) {
            parent = parent.getParent();
        }
        if (parent == null || !(((CellLayout) parent).getPresenter() instanceof CellPresenter)) {
            return;
        }
        CellPresenter presenter = (CellPresenter) ((CellLayout) parent).getPresenter();
        // A start is skipped while the presenter is already animating, so repeated pending calls
        // do not restart the frames.
        if (pending) {
            if (!presenter.isTipsAnimating()) {
                presenter.startTipsAnimation();
            }
        } else {
            presenter.stopTipsAnimation();
            mTipsTarget = null;
        }
    }

    /**
     * The Tips frame animation plays on the current workspace screen.
     */
    public boolean isTipsFrameAnimRunning() {
        // False when the launcher, its workspace or the current screen is missing, or when the
        // presenter is not a CellPresenter.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null) {
            return false;
        }
        CellLayout currentScreen = launcher.getWorkspace().getCurrentScreen();
        return currentScreen != null && currentScreen.getPresenter() instanceof CellPresenter
                && ((CellPresenter) currentScreen.getPresenter()).isTipsAnimating();
    }

    /**
     * Returns the current screen presenter's pending-layout flag, or false when any link from
     * launcher to presenter is missing.
     */
    public boolean isCurrentScreenAnimating() {
        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    CellPresenter currentCellPresenter =
                            (CellPresenter) currentScreen.getPresenter();
                    if (currentCellPresenter != null) {
                        return currentCellPresenter.isPendingLayout();
                    }
                }
            }
        }
        return false;
    }


    /**
     * 通过反射生成转场动画使用的GraphicBuffer
     */
    private void initGraphicBuffer(){
        // Records an empty display list sized to mBitmapRect through RenderNode and
        // DisplayListCanvas, renders it into a hardware bitmap with ThreadedRenderer, and keeps
        // that bitmap's buffer handle. The order is fixed: start returns the canvas that end
        // closes, and the node is ended before it is rendered. Any missing class or method leaves
        // graphicBuffer null.
        try {
            // mBitmapRect is filled with the calendar icon's outline first, because every width
            // and height below is read from it.
            IconProcessUtil.computeOutlineRect(IconProcessUtil.obtainCalendarIcon(LauncherApplication.getInstance()), mBitmapRect);
            Logger.debug(TAG, "mBitmapRect width:" + mBitmapRect.width()
                    + ",height:" + mBitmapRect.height());
            Class<?> renderNodeClazz = Class.forName("android.view.RenderNode");
            Class<?> displayListCanvasClazz = Class.forName("android.view.DisplayListCanvas");
            Class<?> threadedRendererClazz = Class.forName("android.view.ThreadedRenderer");
            Method createMethod =
                    renderNodeClazz.getMethod("create", String.class, View.class);
            Object renderNode = createMethod.invoke(renderNodeClazz, DISPLAY_LIST_NAME, null);
            Method setLeftTopRightBottomMethod = renderNodeClazz.getMethod(
                    "setLeftTopRightBottom", int.class, int.class, int.class, int.class);
            setLeftTopRightBottomMethod.invoke(renderNode, GRAPHIC_BUFFER_LEFT,
                    GRAPHIC_BUFFER_TOP, mBitmapRect.width(), mBitmapRect.height());
            Method setClipToBoundsMethod =
                    renderNodeClazz.getMethod("setClipToBounds", boolean.class);
            setClipToBoundsMethod.invoke(renderNode, false);
            Method startMethod =
                    renderNodeClazz.getMethod("start", int.class, int.class);
            Object displayListCanvas =
                    startMethod.invoke(renderNode, mBitmapRect.width(),
                            mBitmapRect.height());
            Method scaleMethod =
                    displayListCanvasClazz.getMethod("scale", float.class, float.class);
            scaleMethod.invoke(displayListCanvas, GRAPHIC_BUFFER_SCALE_X,
                    GRAPHIC_BUFFER_SCALE_Y);
            Method endMethod = renderNodeClazz.getMethod("end", displayListCanvasClazz);
            endMethod.invoke(renderNode, displayListCanvas);

            Method createHardwareBitmapMethod = threadedRendererClazz.getMethod(
                    "createHardwareBitmap", renderNodeClazz, int.class, int.class);
            Object objectBmpHardWare =
                    createHardwareBitmapMethod.invoke(threadedRendererClazz,
                            renderNode, mBitmapRect.width(), mBitmapRect.height());
            Bitmap bitmap = (Bitmap) objectBmpHardWare;

            Class<?> bitmapClazz = Class.forName("android.graphics.Bitmap");
            Method createGraphicBufferHandleMethod =
                    bitmapClazz.getMethod("createGraphicBufferHandle");
            graphicBuffer = createGraphicBufferHandleMethod.invoke(bitmap);
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "initGraphicBuffer Exception");
        }
    }

    public boolean isComponentAllowed(ComponentName componentName) {
        return true;
    }

    /**
     * Matches by package only. The item's intent needs a component in checkingComp's package, and
     * its type must not be 40 or 41. For user 999, the init-instance extra must be "1". For user
     * 0, the extra must be missing or "0". Any other user id, including -1 from a failed lookup,
     * gives false. Example: user 0 with extra "1" gives false.
     */
    public boolean matchesComponentAndInit(int userId, ItemInfo2 info,
                                           ComponentName checkingComp) {
        if (info.getIntent() == null || checkingComp == null) {
            return false;
        }

        if (info.getIntent() == null) {
            return false;
        }

        ComponentName intentComp = info.getIntent().getComponent();
        if (intentComp != null) {
            if (info.getType() == 40
                    || info.getType() == 41) {
                return false;
            }

            if (checkingComp.getPackageName().equals(intentComp.getPackageName())) {
                String initInstance = info.getIntent().getStringExtra("android.intent.extra.init_instance");
                if (userId == 999) {
                    // 分身应用
                    return initInstance != null && initInstance.equals("1");
                } else if (userId == 0 && (initInstance == null || initInstance.equals("0"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads RecentTaskInfo's public userId field by reflection and returns -1 when that fails.
     */
    private int getRecentTaskUserId(ActivityManager.RecentTaskInfo recentTaskInfo) {
        int userId = -1;

        try {
            Field userIdField = ActivityManager.RecentTaskInfo.class.getField("userId");
            userIdField.setAccessible(true);
            userId = (Integer) userIdField.get(recentTaskInfo);
        } catch (Exception e) {
        }

        return userId;
    }

    /**
     * Older return lookup that returns at the first match: current screen children before the
     * hotseat, shortcuts and folders in child order. An open custom layout container turns a match
     * into null. A folder match returns the folder, unless the folder is open; then the child is
     * returned only when its icon lies strictly inside the folder's left and right edges, and null
     * otherwise.
     */
    @Deprecated
    public ItemInfo2 getReturnAppInfo(String packageName, String activityName,
                                      boolean isCloneApp) {
        String returnAppPackageName = packageName;
        Logger.debug(TAG, "getReturnAppInfo packageName = " + packageName
                + ", activityName = " + activityName + " isCloneApp = " + isCloneApp);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }

        // Three remaps change only the package that is searched for: a feedback activity of one
        // package maps to a separate feedback package, and two launcher animation settings pages
        // map to the system settings package.
        if ("com.vivo.space".equals(packageName)
                && activityName != null && activityName.contains("feedback")) {
            returnAppPackageName = "com.evmerel.iqoo.feedback";
        }
        if ("com.evmerel.launcher2".equals(packageName) && (
                "settings.animation.LaunchExitappAnimSettings".equals(activityName)
                        || "settings.animation.UnlockAnimSettings".equals(activityName))) {
            returnAppPackageName = "com.android.settings";
        }
        // activityName must be non-null when the package is the camera package, because contains
        // is called on it. Mirror camera, settings password and app time-control activities get no
        // return target.
        if (returnAppPackageName != null && returnAppPackageName.equals("com.android.camera") && activityName.contains("MirrorCameraActivity")) {
            return null;
        }
        if (returnAppPackageName != null && returnAppPackageName.equals("com.android.settings") &&
                ("com.vivo.settings.secret.PasswordActivity".equals(activityName) || "com.vivo.settings.secret.PasswordActivityUD".equals(activityName))) {
            return null;
        }
        if ("com.iqoo.secure".equals(returnAppPackageName) &&
                "timemanager.view.AppTimeControlActivity".equals(activityName) ||
                "com.iqoo.secure".equals(returnAppPackageName) &&
                "com.iqoo.secure.timemanager.view.AppTimeControlActivity".equals(activityName)) {
            return null;
        }
        Hotseat hotseat = launcher.getHotseat();
        Workspace workspace = launcher.getWorkspace();
        if ((workspace != null) && (hotseat != null)) {
            CellLayout currentScreen = workspace.getCurrentScreen();
            if (currentScreen == null) {
                return null;
            }
            ViewGroup shortcutsAndWidgets = currentScreen.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null) {
                int childCount = shortcutsAndWidgets.getChildCount();
                Logger.debug(TAG, "getReturnAppInfo childCount = " + childCount);
                View shortcut;
                ItemInfo2 info;
                View shortcutsAndWidgetsChild;

                for (int i = 0; i < childCount; i++) {
                    shortcut = shortcutsAndWidgets.getChildAt(i);
                    if (shortcut instanceof ShortcutIcon) {
                        info = ((ItemIcon) shortcut).getPresenter().getInfo();

                        if ((info.getPackageName3() != null)
                                && (info.getPackageName3().equals(
                                returnAppPackageName))
                                && (info.getType() != 40)
                                && (info.getType() != 41)
                                && (info.getComponent2() != null)
                                && !info.getComponent2()
                                .getClassName()
                                .equals(CAMERA_PACKET_ACTIVITY)) {
                            // Type 31 items match only when isCloneApp is set, and other types
                            // only when it is not, so two icons of one package can be told apart.
                            if (isCloneApp && info.getType() != 31) {
                                continue;
                            }

                            if (!isCloneApp && info.getType() == 31) {
                                continue;
                            }

                            if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().isOpen()) {
                                return null;
                            }

                            return info;
                        }
                    }
                    if (shortcut instanceof FolderIcon) {
                        final FolderInfo folderInfo =
                                ((FolderIcon) shortcut).getFolder().getFolderInfo();
                        for (int index = 0; index < folderInfo.contents.size();
                             index++) {
                            ItemInfo2 folderItem = folderInfo.contents.get(index);
                            if ((folderItem != null
                                    && folderItem.getPackageName3() != null)
                                    && (folderItem.getPackageName3().equals(
                                    returnAppPackageName))
                                    && (folderItem.getType() != 40)
                                    && (folderItem.getType() != 41)
                                    && (folderItem.getComponent2() != null)
                                    && !folderItem.getComponent2()
                                    .getClassName()
                                    .equals(CAMERA_PACKET_ACTIVITY)) {
                                if (isCloneApp
                                        && folderItem.getType() != 31) {
                                    continue;
                                }

                                if (!isCloneApp
                                        && folderItem.getType() == 31) {
                                    continue;
                                }

                                if (folderInfo.getFolder().isOpen()
                                        && folderItem.getItemIcon() != null) {
                                    Rect openFolderRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            folderItem.getItemIcon(), openFolderRect);
                                    Rect launcherRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            folderInfo.getFolder().getFolder(), launcherRect);
                                    return (openFolderRect.left > launcherRect.left
                                            && openFolderRect.right < launcherRect.right) ? folderItem : null;
                                }

                                if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().isOpen()) {
                                    return null;
                                }

                                return folderInfo;
                            }
                        }
                    }
                }
                // The hotseat is searched only after every child of the current screen has failed
                // to match.
                ViewGroup shortcutAndWidgetsContainer = hotseat.getContent()
                        .getShortcutAndWidgetContainer();

                for (int index = 0; index < shortcutAndWidgetsContainer
                        .getChildCount(); index++) {
                    shortcutsAndWidgetsChild =
                            shortcutAndWidgetsContainer.getChildAt(index);
                    if (shortcutsAndWidgetsChild instanceof ShortcutIcon) {
                        info = ((ItemIcon) shortcutsAndWidgetsChild).getPresenter()
                                .getInfo();
                        if ((info.getPackageName3().equals(returnAppPackageName))
                                && (info.getType() != 40)
                                && (info.getType() != 41)
                                && (info.getComponent2() != null)
                                && !info.getComponent2()
                                .getClassName()
                                .equals(CAMERA_PACKET_ACTIVITY)) {
                            if (isCloneApp && info.getType() != 31) {
                                continue;
                            }

                            if (!isCloneApp && info.getType() == 31) {
                                continue;
                            }

                            if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().isOpen()) {
                                return null;
                            }

                            return info;
                        }

                    }
                    if (shortcutsAndWidgetsChild instanceof FolderIcon) {
                        FolderInfo folderInfo = ((FolderIcon) shortcutsAndWidgetsChild)
                                .getFolder().getFolderInfo();

                        // A hotseat folder without info ends the whole lookup with null.
                        if (folderInfo == null) {
                            Logger.warn(TAG, ((FolderIcon) shortcutsAndWidgetsChild)
                                    .getTitle() + " folder is null");
                            return null;
                        }

                        for (int fileIndex = 0; fileIndex < folderInfo.contents
                                .size(); fileIndex++) {
                            ItemInfo2 file = folderInfo.contents.get(fileIndex);
                            if (((file.getPackageName3() != null) && (file
                                    .getPackageName3()
                                    .equals(returnAppPackageName)))
                                    && (file.getType() != 40 && file
                                    .getType() != 41)
                                    && (file.getComponent2() != null)
                                    && !file.getComponent2()
                                    .getClassName()
                                    .equals(CAMERA_PACKET_ACTIVITY)) {
                                if (isCloneApp
                                        && file.getType() != 31) {
                                    continue;
                                }

                                if (!isCloneApp
                                        && file.getType() == 31) {
                                    continue;
                                }

                                if (folderInfo.getFolder().isOpen()) {
                                    Rect openFolderRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            file.getItemIcon(), openFolderRect);
                                    Rect launcherRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            folderInfo.getFolder().getFolder(), launcherRect);
                                    return (openFolderRect.left > launcherRect.left
                                            && openFolderRect.right < launcherRect.right) ? file : null;
                                }

                                if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().isOpen()) {
                                    return null;
                                }

                                return folderInfo;
                            }
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same lookup with isHomeReset false, so the workspace's own current screen is searched.
     */
    public ItemInfo2 getReturnAppInfoWithId(String returnAppPackageName, String returnAppActivityName, boolean isCloneApp, long clickedItemInfoId) {
        return getReturnAppInfoOfDrawerLayout(returnAppPackageName, returnAppActivityName, isCloneApp, clickedItemInfoId, false);
    }

    /**
     * Finds the item a returning app animates back to. It applies fixed package remaps and
     * exclusions first. Next it tries the clicked widget, an origin-folder child or the clicked
     * icon's info while these still fit the current state, then the drawer when all apps are
     * shown. Last it scans the current screen and hotseat and ranks candidates by key. Null comes
     * back when nothing fits or the launcher, workspace, hotseat or screen is missing.
     */
    public ItemInfo2 getReturnAppInfoOfDrawerLayout(String packageName, String activityName,
                                                     boolean isCloneApp, long id, boolean isHomeReset) {
        String returnAppPackageName = packageName;
        Logger.debug(TAG, "getReturnAppInfoOfDrawerLayout packageName = " + packageName
                + ", activityName = " + activityName + " isCloneApp = "
                + isCloneApp + " itemId = " + id + ", " + isHomeReset);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }

        // Launcher-owned activities other than the simple settings page get no target, except the
        // two animation settings pages, which are searched as the system settings package.
        if ("com.evmerel.launcher2".equals(packageName)
                && !"com.evmerel.launcher2.settings.SimpleSettingsPreference".equals(activityName)) {
            if ("com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings".equals(activityName) ||
                    "com.evmerel.launcher2.settings.animation.UnlockAnimSettings".equals(activityName)) {
                returnAppPackageName = "com.android.settings";
            } else {
                return null;
            }
        }
        if ("com.iqoo.secure"
                .equals(returnAppPackageName)
                && "timemanager.view.AppTimeControlActivity"
                .equals(activityName)
                || "com.iqoo.secure"
                .equals(returnAppPackageName)
                && "com.iqoo.secure.timemanager.view.AppTimeControlActivity"
                .equals(activityName)) {
            return null;
        }
        // activityName must be non-null when the package is the camera package, because contains
        // is called on it.
        if (returnAppPackageName != null
                && returnAppPackageName
                .equals("com.android.camera")
                && activityName
                .contains("MirrorCameraActivity")) {
            return null;
        }
        if ("com.vivo.space".equals(packageName)
                && activityName != null && activityName.contains("feedback")) {
            returnAppPackageName = "com.evmerel.iqoo.feedback";
        }
        if (returnAppPackageName != null &&
                returnAppPackageName.equals("com.android.settings") &&
                ("com.vivo.settings.secret.PasswordActivity".equals(activityName) ||
                        "com.vivo.settings.secret.PasswordActivityUD".equals(activityName))
        ) {
            return null;
        }

        Hotseat hotseat = launcher.getHotseat();
        Workspace workspace = launcher.getWorkspace();
        if ((workspace != null) && (hotseat != null)) {
            Logger.info2(TAG, "toHome: " + isHomeReset);
            CellLayout currentScreen = workspace.getCurrentScreen();
            // On a home reset with the navigation bar on, a non-null page returned by
            // snapToNewAppPage replaces the current screen for every later screen-id comparison.
            if (isHomeReset && NavBarManager.getInstance().isNavBarOn()) {
                CellLayout resetScreen = NewAppTracker.getInstance().snapToNewAppPage();
                if (resetScreen != null) {
                    currentScreen = resetScreen;
                }
            }
            if (currentScreen == null) {
                return null;
            }

            // A clicked activity-container view answers directly. It returns the custom layout
            // folder when the item's order index equals that folder's item id and no user folder
            // is open; otherwise it returns the item itself, which may be null.
            View clickWidgetView = mClickWidgetView;
            if (clickWidgetView instanceof LauncherActivityViewContainer) {
                ItemInfo2 activityInfo = ((LauncherActivityViewContainer) clickWidgetView).getInfo();
                return launcher.getCustomLayoutContainer2() != null && activityInfo != null
                        && activityInfo.getOrderIndex() == launcher.getCustomLayoutContainer2().getFolderInfo().getItemId()
                        && !launcher.isUserFolderOpen()
                        ? launcher.getCustomLayoutContainer2().getFolderInfo() : activityInfo;
            }
            // A clicked widget host returns the custom layout folder when it belongs to it and no
            // user folder is open, but only when that folder is on this screen or has order index
            // -101. Otherwise it returns the widget when its order index is -100 and it is on the
            // current screen, and null in every other case.
            if (clickWidgetView instanceof LauncherAppWidgetHostView) {
                ItemInfo2 widgetInfo = (LauncherAppWidgetInfo) ((LauncherAppWidgetHostView) clickWidgetView).getPresenter().getInfo();
                if (launcher.getCustomLayoutContainer2() != null && widgetInfo != null
                        && widgetInfo.getOrderIndex() == launcher.getCustomLayoutContainer2().getFolderInfo().getItemId()
                        && !launcher.isUserFolderOpen()) {
                    if (launcher.getCustomLayoutContainer2().getFolderInfo().getScreenId() != currentScreen.getScreenId()
                            && launcher.getCustomLayoutContainer2().getFolderInfo().getOrderIndex() != -101L) {
                        return null;
                    }
                    return launcher.getCustomLayoutContainer2().getFolderInfo();
                }
                if (widgetInfo != null && widgetInfo.getOrderIndex() == -100L && widgetInfo.getScreenId() == currentScreen.getScreenId()) {
                    return widgetInfo;
                }
                return null;
            }

            // An origin-folder child of the original package returns itself only when its folder
            // is on the current screen; otherwise the search goes on. A NewSuggestIcon instead
            // sets id to -2147483648 before the validity check below.
            if (mClickedAppView instanceof OriginFolderClickIcon) {
                final ItemInfo2 originFolderChildInfo = ((OriginFolderClickIcon) mClickedAppView).getPresenter().getInfo();

                if (originFolderChildInfo != null && originFolderChildInfo.getPackageName3().equals(packageName)) {
                    OriginFolderIcon originFolderIcon = ((OriginFolderClickIcon) mClickedAppView).getOriginFolderIcon();
                    if (originFolderIcon != null) {
                        OriginFolder originFolder = originFolderIcon.getOriginFolder();
                        if (originFolder != null) {
                            ItemInfo2 originFolderInfo = originFolder.getFolderInfo();
                            if (originFolderInfo != null) {
                                if (originFolderInfo.getScreenId() == currentScreen.getScreenId()) {
                                    return originFolderChildInfo;
                                }
                            }
                        }
                    }
                }
            } else if (mClickedAppView instanceof NewSuggestIcon) {
                id = -2147483648L;
            }

            // With a valid id, the scans match items by id; otherwise they match by package plus
            // the type-31 rule.
            final boolean shouldCheckId = IconControllerUtils.isItemIdValid(id);
            View shortcutsAndWidgetsChild;
            ItemInfo2 info;
            if (mClickedAppView instanceof ItemIcon
                    && ((ItemIcon) mClickedAppView).getPresenter().getInfo() != null) {
                info = ((ItemIcon) mClickedAppView).getPresenter().getInfo();
                Logger.debug(TAG, "clickedInfo:" + info
                        + ", returnAppPackageName:" + returnAppPackageName
                        + ", packageName:" + packageName
                        + ", screenId: " + currentScreen.getScreenId());
            } else if (mClickedAppView instanceof NewSuggestIcon && ((NewSuggestIcon) mClickedAppView).getItemInfo() != null) {
                info = ((NewSuggestIcon) mClickedAppView).getItemInfo();
                Logger.debug(TAG, "clickedInfo:" + info
                        + ", returnAppPackageName:" + returnAppPackageName
                        + ", packageName:" + packageName
                        + ", screenId: " + currentScreen.getScreenId());
            } else {
                info = null;
            }

            // Fast path on the clicked icon's own info. An item type of 41 outside a user folder
            // only logs. Otherwise, when the info matches by id or by package, its order index and
            // the launcher state decide whether it is returned directly.
            if ((info != null)
                    && (info.getAttribute().getItemType() == 41)
                    && !launcher.isUserFolderOpen()) {
                Logger.debug(TAG, "clicked icon is shortcut.");
            } else if ((info != null)
                    && ((shouldCheckId && (id == info
                    .getItemId()))
                    || (!shouldCheckId && (returnAppPackageName != null)
                    && returnAppPackageName.equals(info
                    .getPackageName3())
                    && ((isCloneApp && (info.getType() == 31))
                    || (!isCloneApp && (info.getType() != 31)))))) {
                // 点击的图标在桌面上
                if ((info.getOrderIndex() == -100L)
                        && (info.getScreenId() == currentScreen.getScreenId()) && !launcher.isUserFolderOpen()) {
                    return info;
                }
                // hotseat
                if ((info.getOrderIndex() == -101L) && !launcher.isUserFolderOpen()) {
                    return info;
                }
                // 文件夹
                if ((info.getOrderIndex() >= 0) && launcher.isUserFolderOpen()) {
                    return info;
                }
                // An order index equal to the custom layout folder's item id returns that folder,
                // provided the folder is on the current screen and no user folder is open.
                if (launcher.getCustomLayoutContainer2() != null && (info.getOrderIndex() == launcher.getCustomLayoutContainer2().getFolderInfo().getItemId()) && !launcher.isUserFolderOpen()) {
                    ItemInfo2 folderInfo = launcher.getCustomLayoutContainer2().getFolderInfo();
                    if (folderInfo.getScreenId() == currentScreen.getScreenId()) {
                        return folderInfo;
                    }
                }
                // 抽屉
                if (info.getOrderIndex() == -999L && launcher.isAllAppsState()) {
                    return info;
                }
                // For order index -120, the item's icon, or the suggest icon for a
                // ServiceItemInfo, is traced up to a LauncherAppWidgetView. The item counts only
                // when that widget is on the current screen.
                if (info.getOrderIndex() == -120L) {
                    View launcherAppWidgetHostView;
                    if (info instanceof ShortcutServiceInfo) {
                        launcherAppWidgetHostView = info.getItemIcon();
                    } else if (info instanceof ServiceItemInfo) {
                        launcherAppWidgetHostView = ((ServiceItemInfo) info).getSuggestIcon();
                    } else {
                        launcherAppWidgetHostView = info.getItemIcon();
                    }

                    if (launcherAppWidgetHostView != null) {
                        LauncherAppWidgetView launcherAppWidgetView = LauncherUtilities.findParentOfType(launcherAppWidgetHostView, LauncherAppWidgetView.class);
                        if (launcherAppWidgetView != null) {
                            ItemInfo2 appWidgetInfo = launcherAppWidgetView.getBindWidgetInfo();
                            if (appWidgetInfo != null) {
                                if (appWidgetInfo.getScreenId() == currentScreen.getScreenId()) {
                                    return info;
                                }
                            }
                        }
                    }
                }
                // Order index -121 additionally requires the widget's shown icon container to be
                // visible.
                if (info.getOrderIndex() == -121L) {
                    // 图标所在的widget是否在当前屏且可见
                    ItemIcon mCopilotIconView = info.getItemIcon();
                    if (mCopilotIconView != null) {
                        LauncherAppWidgetView launcherAppWidgetView = LauncherUtilities.findParentOfType(mCopilotIconView, LauncherAppWidgetView.class);
                        if (launcherAppWidgetView != null) {
                            ItemInfo2 appWidgetInfo = launcherAppWidgetView.getBindWidgetInfo();
                            if (appWidgetInfo != null) {
                                if (appWidgetInfo.getScreenId() == currentScreen.getScreenId()) {
                                    View iconContainer = CopilotViews.getCopilotShownIconContainer(launcherAppWidgetView);
                                    if (iconContainer != null && iconContainer.getVisibility() == View.VISIBLE) {
                                        return info;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // While the drawer is shown, only its completely visible icons are searched, matched
            // by package alone.
            if (isLauncherBusy()) {
                return findAppInfoInDrawer(returnAppPackageName);
            }

            ViewGroup shortcutsAndWidgets =
                    currentScreen.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null) {
                int childCount = shortcutsAndWidgets.getChildCount();
                Logger.debug(TAG, "getReturnAppInfo childCount = " + childCount);

                // LongSparseArray keeps keys sorted, so valueAt(0) returns the lowest key.
                // Shortcuts and closed folders use the key cellCountX * priority + attributeType;
                // with 4 columns, priority 2 and type 1 give 9, which beats 4 * 3 + 0 = 12.
                // Open-folder children are keyed by id. An equal key overwrites, so the later
                // candidate wins.
                LongSparseArray<ItemInfo2> desktopItem = new LongSparseArray<ItemInfo2>();
                LongSparseArray<ItemInfo2> desktopFolderItem = new LongSparseArray<ItemInfo2>();

                LongSparseArray<ItemInfo2> hotseatItem = new LongSparseArray<ItemInfo2>();
                LongSparseArray<ItemInfo2> hotseatFolderItem = new LongSparseArray<ItemInfo2>();

                for (int i = 0; i < childCount; i++) {
                    shortcutsAndWidgetsChild = shortcutsAndWidgets.getChildAt(i);
                    if (shortcutsAndWidgetsChild instanceof ShortcutIcon) {
                        info = ((ItemIcon) shortcutsAndWidgetsChild).getPresenter()
                                .getInfo();

                        // Desktop shortcuts are rejected while a user folder is open or the drawer
                        // is shown. Type 41, a missing component and the camera packet activity
                        // are excluded even on an id match.
                        if (info != null
                                && ((shouldCheckId && (id == info.getItemId()))
                                || (!shouldCheckId && info.getPackageName3() != null
                                && info.getPackageName3().equals(returnAppPackageName)))
                                && (info.getType() != 41)
                                && (info.getComponent2() != null)
                                && !info.getComponent2()
                                .getClassName()
                                .equals(CAMERA_PACKET_ACTIVITY)
                                && !launcher.isUserFolderOpen()
                                && !isLauncherBusy()) {
                            if ((isCloneApp && info.getType() != 31)
                                    || (!isCloneApp && info.getType() == 31)) {
                                continue;
                            }
                            int key = currentScreen.getCellCountX()
                                    * info.getPriority()
                                    + info.getAttributeType();
                            desktopItem.put(key, info);
                        }

                    }
                    if (shortcutsAndWidgetsChild instanceof FolderIcon) {
                        final FolderIcon folderIcon =
                                (FolderIcon) shortcutsAndWidgetsChild;
                        final FolderInfo folderInfo = folderIcon.getFolder()
                                .getFolderInfo();
                        // When the custom layout container has a folder, only that folder's
                        // children can become candidates.
                        FolderInfo mOpeningFolder = null;
                        if ((launcher.getCustomLayoutContainer2() != null) && (launcher.getCustomLayoutContainer2().getFolderInfo() != null)) {
                            mOpeningFolder = launcher.getCustomLayoutContainer2().getFolderInfo();
                        }
                        if (folderInfo == null || folderInfo.getFolder() == null) {
                            Logger.warn(TAG, folderIcon.getTitle() + " folder is null");
                            continue;
                        }
                        for (int fileIndex = 0; fileIndex < folderInfo.contents
                                .size(); fileIndex++) {
                            ItemInfo2 file =
                                    folderInfo.contents.get(fileIndex);

                            if (file == null) {
                                continue;
                            }
                            // With id matching on, only the child with that id passes, and the
                            // package filters are skipped. With id matching off, the child must be
                            // in the package and pass the same exclusions as shortcuts.
                            if (!shouldCheckId || id != file.getItemId()) {
                                if (shouldCheckId || file.getPackageName3() == null) {
                                    continue;
                                }
                                if (!file.getPackageName3().equals(returnAppPackageName)
                                        || file.getType() == 41
                                        || file.getComponent2() == null
                                        || file.getComponent2().getClassName()
                                        .equals(CAMERA_PACKET_ACTIVITY)) {
                                    continue;
                                }
                            }

                            if ((mOpeningFolder == null || folderInfo == mOpeningFolder)
                                    && ((isCloneApp && (file.getType() == 31))
                                    || (!isCloneApp && (file.getType() != 31)))) {
                                // A matched child that is an invisible shortcut ends the whole
                                // lookup with null.
                                if (isInvisibleShortcut(file)) {
                                    return null;
                                }
                                if (folderInfo.getFolder().isOpen() && file.getItemIcon() != null) {
                                    Rect openFolderRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            file.getItemIcon(), openFolderRect);
                                    Rect launcherRect = new Rect();
                                    launcher.getDragLayer().getDescendantRect(
                                            folderInfo.getFolder().getFolder(), launcherRect);

                                    // 只有位于打开文件夹范围内的图标才加入列表
                                    if (openFolderRect.left > launcherRect.left
                                            && openFolderRect.right < launcherRect.right) {
                                        desktopFolderItem.put(
                                                file.getId(), file);
                                    }

                                } else {
                                    // A closed folder stands in for its matched child, keyed by
                                    // the folder's own position.
                                    desktopItem
                                            .put(currentScreen.getCellCountX()
                                                            * folderInfo.getPriority()
                                                            + folderInfo.getAttributeType(),
                                                    folderInfo);
                                }
                            }
                        }
                    }
                    if (shortcutsAndWidgetsChild instanceof OriginFolderIcon) {
                        final OriginFolderIcon folderIcon =
                                (OriginFolderIcon) shortcutsAndWidgetsChild;
                        final FolderInfo folderInfo = folderIcon.getOriginFolder()
                                .getFolderInfo();
                        FolderInfo mOpeningFolder = null;
                        if ((launcher.getCustomLayoutContainer2() != null) && (launcher.getCustomLayoutContainer2().getFolderInfo() != null)) {
                            mOpeningFolder = launcher.getCustomLayoutContainer2().getFolderInfo();
                        }
                        if (folderInfo == null) {
                            Logger.warn(TAG, folderIcon.getTitle() + " folderInfo is null");
                            continue;
                        }
                        if (folderInfo.getOriginFolder() == null) {
                            Logger.warn(TAG, folderIcon.getTitle() + " OriginFolder is null");
                            continue;
                        }
                        // The origin folder's bounds are measured once per folder and then used to
                        // test each open child.
                        Rect openFolderRect = new Rect();
                        launcher.getDragLayer().getDescendantRect(
                                folderInfo.getOriginFolder().getFolder(), openFolderRect);

                        for (int fileIndex = 0; fileIndex < folderInfo.contents
                                .size(); fileIndex++) {
                            ItemInfo2 file =
                                    folderInfo.contents.get(fileIndex);
                            if (file == null) {
                                continue;
                            }
                            if (!shouldCheckId || id != file.getItemId()) {
                                if (shouldCheckId || file.getPackageName3() == null) {
                                    continue;
                                }
                                if (!file.getPackageName3().equals(returnAppPackageName)) {
                                    continue;
                                }
                                if (file.getType() == 41
                                        || file.getComponent2() == null
                                        || file.getComponent2().getClassName()
                                        .equals(CAMERA_PACKET_ACTIVITY)) {
                                    continue;
                                }
                            }
                            if ((isCloneApp && (file.getType() == 31))
                                    || (!isCloneApp && (file.getType() != 31))) {
                                int key = currentScreen.getCellCountX()
                                        * folderInfo.getPriority()
                                        + folderInfo.getAttributeType();
                                // Within the custom layout folder, an open folder adds a child
                                // lying strictly inside its bounds, and a closed one adds the
                                // folder. Separately, a child that the folder icon shows is stored
                                // under the same key while no overlay is showing, which replaces
                                // the folder entry.
                                if (mOpeningFolder != null && folderInfo == mOpeningFolder) {
                                    if (folderInfo.getOriginFolder().isOpen() && file.getItemIcon() != null) {
                                        Rect openChildRect = new Rect();
                                        launcher.getDragLayer().getDescendantRect(
                                                file.getItemIcon(), openChildRect);

                                        if (openChildRect.left > openFolderRect.left
                                                && openChildRect.right < openFolderRect.right) {
                                            desktopFolderItem.put(
                                                    file.getId(), file);
                                        }

                                    } else {
                                        desktopItem.put(key, folderInfo);
                                    }
                                }
                                if (Launcher.getInstance() != null && !Launcher.getInstance().isOverlayShowing()
                                        && folderIcon.isItemVisible(file)) {
                                    desktopItem.put(key, file);
                                }
                            }
                        }
                    }
                    // Only copilot widgets are searched, and only while no overlay is showing.
                    // Their icons come from the OblaLin cell layout or the visible copilot icon
                    // container, and a missing or hidden container skips the widget.
                    if (shortcutsAndWidgetsChild instanceof LauncherAppWidgetHostView
                            && !launcher.isOverlayShowing()) {
                        LauncherAppWidgetHostView launcherWidgetHostView =
                                (LauncherAppWidgetHostView) shortcutsAndWidgetsChild;
                        ItemInfo2 launcherAppWidgetInfo =
                                launcherWidgetHostView.getInfo();

                        if (launcherWidgetHostView.isCopilotWidget()) {
                            int key;

                            if (launcherAppWidgetInfo == null) {
                                Logger.warn(TAG, " launcherAppWidgetInfo is null");
                            } else {
                                key = currentScreen.getCellCountX()
                                        * launcherAppWidgetInfo.getPriority()
                                        + launcherAppWidgetInfo.getAttributeType();

                                LauncherAppWidgetView launcherAppWidgetView =
                                        launcherWidgetHostView
                                                .getLauncherAppWidgetView();
                                if (launcherAppWidgetView == null) {
                                    Logger.warn(TAG, " launcherAppWidgetView is null");
                                } else {
                                    ViewGroup iconContainer;
                                    if (launcherWidgetHostView.isOblaLin()) {
                                        iconContainer = LauncherUtilities.findChildView(launcherWidgetHostView, OblaLinCellLayout.class);
                                    } else if (launcherWidgetHostView.isCopilotWidget()) {
                                        iconContainer = CopilotViews.getCopilotShownIconContainer(launcherAppWidgetView);
                                        if (iconContainer == null || iconContainer.getVisibility() != View.VISIBLE) {
                                            Logger.warn(TAG, " iconContainer is null or not visible");
                                            continue;
                                        }
                                    } else {
                                        iconContainer = null;
                                    }
                                    if (iconContainer != null) {
                                        for (int j = 0; j < iconContainer.getChildCount(); j++) {
                                            if (iconContainer.getChildAt(j) instanceof ItemIcon) {
                                                ItemInfo2 itemInfo = ((ItemIcon) iconContainer.getChildAt(j)).getInfo();
                                                Logger.debugDisabled(TAG, "in oblaLin try : " + itemInfo);
                                                if (itemInfo != null && itemInfo.getPackageName3() != null && (itemInfo.getPackageName3().equals(returnAppPackageName)
                                                        && (itemInfo.getComponent2() != null) && !itemInfo.getComponent2().getClassName()
                                                        .equals(CAMERA_PACKET_ACTIVITY) && ((isCloneApp && itemInfo.getType() == 31) || (!isCloneApp && itemInfo.getType() != 31)))) {
                                                    // key grows with every match: a base of 9 with
                                                    // matches at j = 1 and j = 3 stores them under 10
                                                    // and then 13.
                                                    key += j;
                                                    Logger.debugDisabled(TAG, "in oblaLin find success : " + itemInfo);
                                                    desktopItem.put(key, itemInfo);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                /** Look for return app in hotseat */
                ViewGroup ShortcutAndWidgets =
                        hotseat.getContent().getShortcutAndWidgetContainer();

                // Hotseat candidates are keyed with the current screen's column count too, so
                // their keys compare on the same scale.
                for (int index = 0; index < ShortcutAndWidgets
                        .getChildCount(); index++) {
                    shortcutsAndWidgetsChild =
                            ShortcutAndWidgets.getChildAt(index);
                    if (shortcutsAndWidgetsChild instanceof ShortcutIcon) {
                        info = ((ItemIcon) shortcutsAndWidgetsChild).getPresenter()
                                .getInfo();
                        // In the hotseat, an id match skips the type-41, component, folder-open
                        // and drawer checks, which apply only to a package match.
                        if (info != null
                                && ((shouldCheckId && (id == info.getItemId()))
                                || (!shouldCheckId && info.getPackageName3() != null
                                && info.getPackageName3().equals(returnAppPackageName)
                                && (info.getType() != 41)
                                && (info.getComponent2() != null)
                                && !info.getComponent2()
                                .getClassName()
                                .equals(CAMERA_PACKET_ACTIVITY)
                                && !launcher.isUserFolderOpen()
                                && !isLauncherBusy()))) {

                            if ((isCloneApp && info.getType() != 31)
                                    || (!isCloneApp && info.getType() == 31)) {
                                continue;
                            }

                            int key = currentScreen.getCellCountX()
                                    * info.getPriority()
                                    + info.getAttributeType();
                            hotseatItem.put(key, info);
                        }
                    }
                    if (shortcutsAndWidgetsChild instanceof FolderIcon) {
                        final FolderIcon folderIcon =
                                (FolderIcon) shortcutsAndWidgetsChild;
                        final FolderInfo folderInfo = folderIcon.getFolder()
                                .getFolderInfo();
                        // A hotseat folder whose info or folder is missing ends the whole lookup
                        // with null, where the screen scan only skips it.
                        if (folderInfo == null || folderInfo.getFolder() == null) {
                            Logger.warn(TAG, folderIcon.getTitle() + " folder is null");

                            return null;
                        }
                        FolderInfo mOpeningFolder = null;
                        if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().getFolderInfo() != null) {
                            mOpeningFolder = launcher.getCustomLayoutContainer2().getFolderInfo();
                        }
                        for (int fileIndex = 0; fileIndex < folderInfo.contents
                                .size(); fileIndex++) {
                            ItemInfo2 file = folderInfo.contents.get(fileIndex);
                            if (file == null) {
                                continue;
                            }
                            if (!shouldCheckId || id != file.getItemId()) {
                                if (shouldCheckId || file.getPackageName3() == null) {
                                    continue;
                                }
                                if (!file.getPackageName3().equals(returnAppPackageName)) {
                                    continue;
                                }
                                if (file.getType() == 41
                                        || file.getComponent2() == null
                                        || file.getComponent2().getClassName()
                                        .equals(CAMERA_PACKET_ACTIVITY)) {
                                    continue;
                                }
                            }
                            if ((mOpeningFolder == null || folderInfo == mOpeningFolder)
                                    && ((isCloneApp && (file.getType() == 31))
                                    || (!isCloneApp && (file.getType() != 31)))) {
                                if (folderInfo.getFolder().isOpen()
                                        && file.getItemIcon() != null) {
                                    Rect openFolderRect = new Rect();
                                    launcher.getDragLayer()
                                            .getDescendantRect(
                                                    file.getItemIcon(),
                                                    openFolderRect);
                                    Rect launcherRect = new Rect();
                                    launcher.getDragLayer()
                                            .getDescendantRect(
                                                    folderInfo
                                                            .getFolder()
                                                            .getFolder(),
                                                    launcherRect);

                                    if (openFolderRect.left > launcherRect.left
                                            && openFolderRect.right < launcherRect.right) {
                                        hotseatFolderItem.put(
                                                file.getId(),
                                                file);
                                    }

                                } else {
                                    hotseatItem
                                            .put(currentScreen.getCellCountX()
                                                            * folderInfo.getPriority()
                                                            + folderInfo.getAttributeType(),
                                                    folderInfo);
                                }
                            }
                        }
                    }
                    // Origin-folder matches found in the hotseat are stored in the desktop maps,
                    // so they rank with desktop candidates.
                    if (shortcutsAndWidgetsChild instanceof OriginFolderIcon) {
                        final OriginFolderIcon folderIcon =
                                (OriginFolderIcon) shortcutsAndWidgetsChild;
                        final FolderInfo folderInfo = folderIcon.getOriginFolder()
                                .getFolderInfo();
                        FolderInfo mOpeningFolder = null;
                        if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().getFolderInfo() != null) {
                            mOpeningFolder = launcher.getCustomLayoutContainer2().getFolderInfo();
                        }
                        if (folderInfo == null) {
                            Logger.warn(TAG, folderIcon.getTitle() + " folder is null");
                            return null;
                        }
                        Rect openFolderRect = new Rect();
                        launcher.getDragLayer().getDescendantRect(
                                folderInfo.getOriginFolder().getFolder(), openFolderRect);

                        for (int fileIndex = 0; fileIndex < folderInfo.contents
                                .size(); fileIndex++) {
                            ItemInfo2 file = folderInfo.contents.get(fileIndex);
                            if (file != null
                                    && ((shouldCheckId && (id == file.getItemId()))
                                    || (!shouldCheckId && file.getPackageName3() != null
                                    && file.getPackageName3().equals(returnAppPackageName)
                                    && file.getType() != 41
                                    && file.getComponent2() != null
                                    && !file.getComponent2().getClassName()
                                    .equals(CAMERA_PACKET_ACTIVITY)))
                                    && (mOpeningFolder == null || folderInfo == mOpeningFolder)
                                    && ((isCloneApp && (file.getType() == 31))
                                    || (!isCloneApp && (file.getType() != 31)))) {
                                if (folderInfo.getOriginFolder().isOpen()
                                        && file.getItemIcon() != null) {
                                    Rect openChildRect = new Rect();
                                    launcher.getDragLayer()
                                            .getDescendantRect(
                                                    file.getItemIcon(),
                                                    openChildRect);

                                    if (openChildRect.left > openFolderRect.left
                                            && openChildRect.right < openFolderRect.right) {
                                        desktopFolderItem.put(
                                                file.getId(),
                                                file);
                                    }

                                } else {
                                    desktopItem
                                            .put(currentScreen.getCellCountX()
                                                            * folderInfo.getPriority()
                                                            + folderInfo.getAttributeType(),
                                                    folderInfo);
                                }
                            }
                        }
                    }
                }
                // 优先级别: 打开的桌面文件夹 > 桌面 > 打开的hotseat文件夹 > hotseat
                if (desktopFolderItem.size() > 0 && launcher.isUserFolderOpen()) {
                    return desktopFolderItem.valueAt(0);
                }
                // The folder maps count only while a user folder is open, and each map yields its
                // lowest key.
                if (desktopItem.size() > 0) {
                    return desktopItem.valueAt(0);
                }
                if (hotseatFolderItem.size() > 0 && launcher.isUserFolderOpen()) {
                    return hotseatFolderItem.valueAt(0);
                }
                if (hotseatItem.size() > 0) {
                    return hotseatItem.valueAt(0);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 在应用退出动画中根据返回应用信息更新起始坐标,如果获得的返回应用信息是空，则进行消失动画
     */
    public void updateReturnAppPosition() {

        // Runs on the finishing resume. It looks for the top recent task's app on the current
        // page, and in the hotseat in workspace state, and copies a single match's screen point
        // and bitmap into the click state. Otherwise it decides between the screen centre and
        // keeping the old start point.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "getReturnAppPosition mLauncher is null");
            return;
        }

        List<ActivityManager.RecentTaskInfo> recentTasks = null;
        try {
            ActivityManager am = SystemServices.getActivityManager();
            // A failed task query is logged, and with no tasks nothing changes.
            recentTasks = ActivityManagerReflection.getRecentTasks(am, 5, 11);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "failed to get recent tasks, e: ", e);
            recentTasks = null;
        }

        if (recentTasks != null && recentTasks.size() > 0) {
            Hotseat hotSeat = launcher.getHotseat();
            Workspace workspace = launcher.getWorkspace();
            ActivityManager.RecentTaskInfo topTaskInfo = recentTasks.get(0);
            if (workspace != null && hotSeat != null) {
                CellLayout layout = workspace.getCellLayoutAt(workspace.getCurrentPage());
                // A shortcut click skips the whole search, so the earlier click point stays.
                if (layout != null && !mIsClickShortcut) {
                    int numItems = 0;
                    int userId = 0;
                    ArrayList<AppInfo> targetList = new ArrayList<AppInfo>();
                    ComponentName targetComp = null;

                    ViewGroup shortcutAndWidgets = layout.getShortcutsAndWidgets();
                    if (shortcutAndWidgets != null) {
                        numItems = shortcutAndWidgets.getChildCount();
                    }
                    targetComp = topTaskInfo.baseIntent.getComponent();
                    userId = getRecentTaskUserId(topTaskInfo);

                    // When the settings password activity covers a background app launch, the
                    // search targets that app instead, as user 1 under the override.
                    if (targetComp.equals(LauncherSpecialConstants.settingsPasswordActivity) && mLaunchingBgAppComponent != null) {
                        Logger.debug(TAG, "update bgAppComp");
                        targetComp = mLaunchingBgAppComponent;
                        if (mLaunchingBgAppOverride) {
                            userId = 1;
                        }
                    }

                    // This flag is set in onAppClicked on every app click, so only a return from
                    // the last clicked child-home component targets that component.
                    if (isFromSpecialComponent) {
                        targetComp = LauncherSpecialConstants.childHomeActivity;
                    }

                    // 获得退回的应用AppInfo
                    Launcher.LauncherState currentState = launcher.getState();
                    // In workspace state the current page is searched and then the hotseat; in
                    // menu state only the page is searched. Each loop stops at its first match, so
                    // targetList ends with zero, one or two entries, and two is treated as
                    // ambiguous.
                    if (currentState == Launcher.LauncherState.WORKSPACE) {
                        for (int i = 0; i < numItems; i++) {

                            ViewGroup cellShortcutsAndWidget =
                                    layout.getShortcutsAndWidgets();
                            if (cellShortcutsAndWidget != null) {
                                View shortcutsAndWidgetsChild = cellShortcutsAndWidget.getChildAt(i);
                                if (shortcutsAndWidgetsChild instanceof ItemIcon) {
                                    if (shortcutsAndWidgetsChild.getTag() == null
                                            || !(shortcutsAndWidgetsChild.getTag() instanceof AppInfo)) {
                                        continue;
                                    }
                                    AppInfo clickAppInfo =
                                            (AppInfo) shortcutsAndWidgetsChild.getTag();
                                    if (matchesComponentAndInit(userId, clickAppInfo, targetComp)) {
                                        targetList.add(clickAppInfo);
                                        break;
                                    }
                                }
                            }
                        }
                        // This iterates the hotseat's shortcut container. A match happens only
                        // if its children are ItemIcons tagged with AppInfo.
                        ViewGroup hotSeatItems =
                                hotSeat.getContent().getShortcutAndWidgetContainer();
                        int hotSeatItemCount = hotSeatItems.getChildCount();
                        for (int loop = 0; loop < hotSeatItemCount; loop++) {
                            View child = hotSeatItems.getChildAt(loop);
                            if (child instanceof ItemIcon) {
                                if (child.getTag() == null
                                        || !(child.getTag() instanceof AppInfo)) {
                                    continue;
                                }
                                AppInfo clickAppInfo = (AppInfo) child.getTag();
                                if (matchesComponentAndInit(userId, clickAppInfo, targetComp)) {
                                    targetList.add(clickAppInfo);
                                    break;
                                }
                            }
                        }
                    } else if (currentState == Launcher.LauncherState.MENU) {
                        for (int i = 0; i < numItems; i++) {

                            ViewGroup cellShortcutsAndWidget =
                                    layout.getShortcutsAndWidgets();
                            if (cellShortcutsAndWidget != null) {
                                View shortcutsAndWidgetsChild = cellShortcutsAndWidget.getChildAt(i);
                                if (shortcutsAndWidgetsChild instanceof ItemIcon) {

                                    if (shortcutsAndWidgetsChild.getTag() == null
                                            || !(shortcutsAndWidgetsChild.getTag() instanceof AppInfo)) {
                                        continue;
                                    }
                                    AppInfo clickAppInfo =
                                            (AppInfo) shortcutsAndWidgetsChild.getTag();
                                    if (matchesComponentAndInit(userId, clickAppInfo, targetComp)) {
                                        targetList.add(clickAppInfo);

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (targetList.size() == 1) {
                        AppInfo targetAppInfo = targetList.get(0);
                        View targetView = targetAppInfo.getItemIcon();
                        if (targetView == null) {
                            return;
                        }
                        // The drag layer's scale is reset to 1 before getLocationOnScreen, because
                        // that location includes ancestor scaling and the start point must be the
                        // unscaled one.
                        launcher.getDragLayer().setScaleX(1.0f);
                        launcher.getDragLayer().setScaleY(1.0f);

                        targetView.getLocationOnScreen(mClickedPosition);
                        mThumbnail = targetAppInfo.getBitmap2();
                        setClickedAppView(targetView);
                        VivoAnimationUtils.getInstance().setClickedItemInfo2(targetAppInfo);
                        // The new point still needs the content offset added, and any centre
                        // request is cancelled.
                        mNeedAdjustStartPosition = true;
                        mShouldBackToCenterOfScreen = false;
                        return;
                    } else if (targetList.size() > 1) {
                        Logger.debug(TAG, "found more than one target");
                    }

                    // Without a single match, an app found in the model with an order index of 0
                    // or more sets the desktop flag. User-folder state then keeps the start point,
                    // and workspace state sends the animation to the centre.
                    if (isInstalledRecentTask(topTaskInfo, targetComp)) {
                        mIsAppOnDesktop = true;

                        if (currentState == Launcher.LauncherState.USER_FOLDER) {
                            mShouldBackToCenterOfScreen = false;
                            return;
                        }
                        if (currentState == Launcher.LauncherState.WORKSPACE) {
                            mShouldBackToCenterOfScreen = true;
                            return;
                        }
                    }

                    // In other states, or when the app is not in the model, the centre is used
                    // unless the top task is the upslide recents activity.
                    if (!mIsClickShortcut && isNotUpslideTask(topTaskInfo)) {
                        mShouldBackToCenterOfScreen = true;
                    }
                }

            }
        }
    }

    /**
     * 在抽屉当前完整可见的图标中查找对应包名的appInfo，找不到时返回空
     *
     * @param lastPkgName
     * @return
     */
    public ItemInfo2 findAppInfoInDrawer(String lastPkgName) {

        // The drawer's recycler view must exist and be shown; otherwise the result is null.
        AllAppsRecyclerView recyclerView = null;
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getDrawerContainer() != null &&
                Launcher.getInstance().getDrawerContainer().getAppContainerView() != null &&
                Launcher.getInstance().getDrawerContainer().getAppContainerView().getRecyclerView() != null) {
            recyclerView = Launcher.getInstance().getDrawerContainer().
                    getAppContainerView().getRecyclerView();
        }
        if (recyclerView == null || !recyclerView.isShown()) {
            return null;
        }

        int startPos, endPos;
        LinearLayoutManager layoutManager = null;
        View view;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        if (layoutManager == null) {
            return null;
        }

        int[] aryPos = new int[2];
        // Completely visible rows are searched in order, and the first package match is returned.
        // With no completely visible row, both positions are -1 (NO_POSITION);
        // findViewByPosition(-1) then finds no view and the result is null.
        aryPos[0] = layoutManager.findFirstCompletelyVisibleItemPosition();
        aryPos[1] = layoutManager.findLastCompletelyVisibleItemPosition();
        startPos = aryPos[0];
        endPos = aryPos[1];

        for (int pos = startPos; pos <= endPos; pos++) {
            view = layoutManager.findViewByPosition(pos);
            if (view instanceof ItemIcon) {
                ItemInfo2 appInfo = ((ItemIcon) view).getPresenter().getInfo();
                if (appInfo.getPackageName3() != null && appInfo.getPackageName3().equals(lastPkgName)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * translateX is the current screen's rank times 1081 when its presenter is animating Tips and
     * shows a Tips icon with order index -100; otherwise it is 0. Each view moves by translateX -
     * offset and is hidden while offset is at most 1081 and that difference is 0 or less. Example:
     * rank 2 gives 2162, so offset 500 moves the views by 1662 and keeps them visible, while rank
     * 0 with offset 300 hides them.
     */
    public void updateTipsTranslation(float offset) {
        float translateX = 0f;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                CellLayout currentScreen = workspace.getCurrentScreen();
                if (currentScreen != null) {
                    CellPresenter currentPresenter = (CellPresenter) currentScreen.getPresenter();
                    if (!currentPresenter.isTipsAnimating()) {
                        translateX = 0f;
                    } else {
                        ViewGroup shortcutAndWidgetContainer = currentPresenter.getContainer();
                        int childCount = shortcutAndWidgetContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = shortcutAndWidgetContainer.getChildAt(i);
                            if (child instanceof ItemIcon) {
                                ItemIcon tipsIcon = (ItemIcon) child;
                                // 桌面上的Tips图标决定动画view的偏移
                                if (tipsIcon.getComponentName() != null
                                        && "com.vivo.Tips".equals(tipsIcon.getComponentName().getPackageName())
                                        && tipsIcon.getPresenter() != null
                                        && tipsIcon.getPresenter().getInfo() != null
                                        && tipsIcon.getPresenter().getInfo().getOrderIndex() == -100L) {
                                    translateX = currentScreen.getScreenRank() * 1081;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (mAnimatedViews != null && mAnimatedViews.size() > 0) {
            for (int loop = 0; loop < mAnimatedViews.size(); loop++) {
                View view = mAnimatedViews.get(loop);
                if (offset <= 1081.0f && translateX - offset <= 0) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                view.setTranslationX(translateX - offset);
            }
        }
    }

    /**
     * More than 4 hotseat columns give the shrink scale, for example 5; 4 or fewer, or no
     * launcher, give 1.
     */
    public float getHotseatScale() {
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getHotseat().getContent().getCellCountX() > 4) {
            return HotseatCellLayout.SHRINK_SCALE;
        }
        return 1.0f;
    }

    /**
     * Start-up work of the icon animations, run once from the application's heavy-worker init:
     * the animation scales are read and watched, and the icon corner radius is computed.
     */
    public void initAnimation() {
        // The radius is computed on the calling thread right after the scale read is started, so
        // it does not wait for that background read.
        registerLauncherConfig();
        initCurrentIconRadius();
    }

    /**
     * Starts an asynchronous read of both scales and then registers the observer; until the read
     * completes, the getters return 1.0 or the earlier values.
     */
    public void registerLauncherConfig() {
        updateAnimationScales();
        registerAnimationConfigObserver();
    }

    /**
     * A missing key falls back to 1.0; only NullPointerException and NumberFormatException are
     * caught and logged.
     */
    public void updateAnimationScales() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (LauncherApplication.getInstance() == null) {
                    return;
                }
                try {
                    ContentResolver contentResolver =
                            LauncherApplication.getInstance().getContentResolver();
                    mAnimatorDurationScale = Settings.Global.getFloat(
                            contentResolver, ANIMATOR_DURATION_SCALE_SYSTEM_KEY, 1.0f);
                    mTransitionAnimationScale = Settings.Global.getFloat(
                            contentResolver, TRANSITION_ANIMATION_SCALE_SYSTEM_KEY, 1.0f);
                    Logger.debug(TAG, "registerLauncherConfig, mTransitionAnimationScale:"
                            + mTransitionAnimationScale
                            + ", mAnimatorDurationScale:" + mAnimatorDurationScale);
                } catch (NullPointerException ex1) {
                    Logger.errorWithThrowable(TAG, "ex1: ", ex1);
                } catch (NumberFormatException ex2) {
                    Logger.errorWithThrowable(TAG, "ex2: ", ex2);
                }
            }
        });
    }

    /**
     * Clamps the user's radius setting, which defaults to the style's default radius, into the
     * style's bounds after initMinAndMaxRadius has run. With a minimum of 10 and a maximum of 30,
     * a setting of 35 gives 30 and a setting of 5 gives 10. The get and set steps are traced as
     * separate sections.
     */
    public void initCurrentIconRadius() {
        TraceHelper.INSTANCE.beginSection("initCurrentIconRadius_get");
        IconStyleImageUtil iconStyle = IconStyleImageUtil.getInstance();
        iconStyle.initMinAndMaxRadius();
        int radius = iconStyle.getVariableIconRadiusSetting(iconStyle.getDefaultRadius());
        // 限制在最小和最大圆角之间
        if (radius > iconStyle.getVariableIconMaxRadius()) {
            radius = iconStyle.getVariableIconMaxRadius();
        }
        int iconRadius = radius < iconStyle.getVariableIconMinRadius() ? iconStyle.getVariableIconMinRadius() : radius;
        TraceHelper.INSTANCE.endSection();
        TraceHelper.INSTANCE.beginSection("initCurrentIconRadius_set");
        setIconRadius(iconRadius);
        TraceHelper.INSTANCE.endSection();
    }
}
