/*
 * Hosts the Mirafen page as a horizontally scrolled FrameLayout beside the launcher, and slides
 * the workspace, hotseat and page indicator as that page moves in or out. The view's scrollX holds
 * the position: 0 shows Mirafen fully, and one page width times the layout direction sign shows
 * the launcher. In normal mode, drags caught here or passed in through handleTouchByMode move
 * scrollX with moveScroll. On release, snapToDestination picks a page, and computeScroll steps the
 * SplineScroller toward it until onMovingEnd closes the move that onMovingBegin opened. In
 * all-stop mode this view does not scroll itself: drag offsets and the release go to the remote
 * overlay client, and the offsets the overlay reports come back through onOverlayScrollChanged to
 * set scrollX. Every draw recomputes workspace translation and alpha from scrollX, and flags such
 * as mTouchState, mIsMoving, mHandleFromLauncher and mNextPage are shared by all these paths.
 */
package com.evmerel.launcher2.launcheroverlay;

import app.launcher.contract.BaseListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.EaseOutQuintInterpolator;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;

import app.widget.SearchWidgetHelper;
import app.uninstall2.PresenterView;
import app.grid.SplineScroller;
import app.launcher.style.PelsaLiaManager;
import app.util3.LauncherUtilities;
import app.toast.ToastUtil;
import app.workspace.AllAppsContainerPresenter;
import bezier.BezierUtils;
import mirafen.MiraFenPopupManager;
import iconstyle.VivoAnimationUtils;
import log2.Logger;
import overlay.MirafenOverlay;
import overlay.LauncherOverlayManager;
import overlay.OverlayCallback;
import app.launcher.bind.MirafenManager;

// 管理 Mirafen 的可滚动容器，处理各种滚动事件和动画
public class CustomLayoutContainer extends FrameLayout implements PresenterView {
    /**
     * Set through either setPresenter overload and returned by getPresenter; this class never
     * calls it itself.
     */
    public BaseListener mPresenter; // 基础监听器

    /**
     * Changed through setIntercept. It is cleared on an intercepted DOWN while no move is running,
     * on a DOWN dropped by dispatchTouchEvent, in onMovingEnd and in resetState. shouldIntercept
     * reports it only while mIsMoving is also true.
     */
    public boolean mIntercept = false; // 是否拦截滚动事件
    /**
     * Gates the drag handling in handleTouchEvent and handleStillnessTouchEvent. It is set on a
     * DOWN while Mirafen is showing, and cleared on UP or CANCEL, when the drag turns back, in
     * onMovingEnd when the move ends on the launcher, and in resetState.
     */
    public boolean mMovingOutEnable = false;
    public int mDownMotionX = 0; // 按下时的X坐标
    public int mDownMotionY = 0; // 按下时的Y坐标
    /**
     * 0 means no horizontal drag has been recognised; 1 means determineScrollingStart has accepted
     * one, or a DOWN caught the scroller still far from its target. The touch paths,
     * resetTouchState and resetState set it back to 0.
     */
    public int mTouchState = 0; // 当前触摸状态
    /**
     * Starts from the configured Mirafen width and is replaced by setMirafenContentWidth when a
     * positive width is reported. It is the divisor in several modulo and rate calculations;
     * computeScroll skips its end check when it is 0.
     */
    public int mPageWidth; // 每页的宽度
    public int mTouchSlop; // 触发滚动的最小距离
    public int mLastMotionX; // 上一个X坐标
    public int mLastMotionY; // 上一个Y坐标
    public int mMaximumVelocity; // 最大速度
    /**
     * -1 means no snap is pending. 0 targets Mirafen and 1 targets the launcher. Only
     * snapToDestination assigns it; snapToPage does not. onMovingEnd sets it back to -1, and while
     * it is 1, dispatchTouchEvent drops new DOWN events.
     */
    public int mNextPage = -1; // 下一页
    /**
     * True from onMovingBegin until onMovingEnd or resetState. Only the onMovingBegin call that
     * finds it false notifies the overlay that scrolling has begun.
     */
    public boolean mIsMoving = false; // 是否正在滚动
    /**
     * Set when an intercepted DOWN finds the scroller finished or within touch slop of its target.
     * The next UP or CANCEL then snaps through handleSpecialUp if scrollX was left between pages.
     */
    public boolean mNeedCheckSpecialUp = false;
    /**
     * Set by onMirafenPrepared and cleared when the service disconnects. showPrepareTipsIfNeeded
     * and checkMirafenViewPrepared branch on it.
     */
    public boolean mViewPrepared = false; // 视图是否已准备好
    public boolean mMovingStarted = false; // 标记移动是否开始
    /**
     * Set by onMovingBegin and cleared when a move ends on Mirafen or the service disconnects off
     * Mirafen. While true, scrollTo reports progress to the overlay callback, snapToDestination
     * animates, and overlay offsets no longer drive scrollX.
     */
    public boolean mHandleFromLauncher = false; // 当前滚动是否由launcher处理
    /**
     * While true, onOverlayScrollChangedInternal stores incoming offsets without moving the UI.
     * onMovingEnd, resetState and a service disconnect clear it.
     */
    public boolean mAutoOpenMirafen = false; // 是否自动打开Hiboard
    public OverlayCallback mMirafenOverlay = null; // Hiboard的回调
    /**
     * Obtained lazily by addVelocityMovement on the first event and recycled at the end of a
     * gesture. snapToDestination and handleStillnessUp read velocity from it.
     */
    public VelocityTracker mVelocityTracker; // 速度追踪器
    /**
     * Drives snap animations toward page 0 or 1; computeScroll applies its positions through
     * scrollTo.
     */
    public SplineScroller mScroller; // 样条滚动器

    public Path mPath =
            BezierUtils.createCubicPath(new PointF(0.45f, 0.0f), new PointF(0.75f, 0.5f)); // 贝塞尔曲线路径
    public PathInterpolator mInterpolator = null; // 路径插值器
    /**
     * Last alpha that startAnimation gave the workspace: 0 with Mirafen fully shown, 1 with the
     * launcher fully shown, and the interpolated rate in between.
     */
    public float mWorkspaceAlphaScrollRate; // Workspace 透明度变化比例
    /**
     * Last offset reported by the overlay. By the conversion in overlayScrollUI, 0 means the
     * launcher is fully shown and the full page width means Mirafen is. In non-local scroll mode,
     * onMovingEnd and endScrollFromLauncher treat 0 as having moved out.
     */
    public float mScrollXFromMirafen = 0;
    public float mDownScrollXFromMirafen = 0;  // 滚动进入hiboard，开始手势的x值
    /**
     * Holds the workspace offset only when the scroll mode is not 0, because in that mode the
     * views are not moved here.
     */
    public float mMirafenTranslationX = 0;
    public SlideListener mSlideListener; // 滑动事件监听器
    /**
     * Rate that sets the icon view's alpha in updateBlurBackground: 1 hides the icon view, and any
     * other value shows it with alpha 1 minus the rate.
     */
    public float mBlurAlphaScrollRate; // Mirafen 背景透明度滚动比例
    /**
     * Set when a stillness-mode drag turns back and stops intercepting, so that
     * notifyMirafenWhenActionUp forwards the later UP to the overlay exactly once.
     */
    public boolean mNotifyMirafenOnUp;
    /**
     * Created on the first postRestoreIconClick and reused after that; removeRestoreIconClick
     * cancels it and drops it.
     */
    public Runnable mRestoreIconClickRunnable;
    /**
     * Posted 150 ms after the overlay reports offset 0. Before ending the move, it checks again
     * that the launcher page is in place and that no drag is active, in case a new gesture began
     * during the delay.
     */
    public final Runnable mEndMovingRunFromMirafen = new Runnable() {
        @Override
        public void run() {
            Logger.debug("Launcher.CustomLayoutContainer", "mEndMovingRunFromMirafen- mIsMoving = " + mIsMoving +
                    ", getScrollX() = " + getScrollX() + ", mTouchState = " + mTouchState);
            LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(),
                    "mEndMovingRunFromMirafen");
            // For a width of 1000 in LTR, the move ends only if scrollX is exactly 1000 and
            // mTouchState is 0. In RTL the target is -1000.
            if (getScrollX() == mPageWidth * LauncherUtilities.getLayoutDirectionSign() && mTouchState == 0) {
                onMovingEnd("runnable");
            }
        }
    };
    /**
     * Scales the fling threshold in snapToDestination from 500 to pixels per second.
     */
    public float mDensity;
    /**
     * Built fresh by each openMirafen. animateProgress does nothing while it is null.
     */
    public AnimatorPlaybackController mPlaybackController;
    /**
     * Set by setOpeningApp and cleared 500 ms after postResetOpeningApp. This class only stores
     * and returns it.
     */
    public boolean mOpeningApp = false;
    /**
     * Holds the pending reset so that a later postResetOpeningApp can cancel it before posting a
     * new one.
     */
    public Runnable mResetOpeningAppRunnable = null;

    public CustomLayoutContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads touch slop and maximum fling velocity in pixels from the view configuration. The
     * package metadata flag is read once here into mNewDuration, so a later change to the flag is
     * not seen.
     */
    public CustomLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // The view stays hidden until onMovingBegin makes it visible, and onMovingEnd hides it
        // again when a move ends on the launcher.
        setVisibility(View.GONE);
        mScroller = new SplineScroller(context, new EaseOutQuintInterpolator());
        // The configured width can be replaced later by a reported content width.
        mPageWidth = LauncherEnvironmentManager.getInstance().getMirafenWidth();
        mInterpolator = new PathInterpolator(mPath);
        mNewDuration = isNewDuration();
        mDensity = getResources().getDisplayMetrics().density;

        Logger.debug("Launcher.CustomLayoutContainer", "CustomLayoutContainer this : " + this);
        Logger.debug("Launcher.CustomLayoutContainer", "CustomLayoutContainer isViewPrepared : " + mViewPrepared
                + ",mNewDuration:" + mNewDuration);
    }

    public static void enableMirafenApk() {
        LauncherOverlayManager.getInstance().initMirafenHandle();
    }

    /**
     * moveScroll drags only while this is true, so a showing PelsaLia or a disabled overlay
     * freezes touch dragging.
     */
    public static boolean canOpenMirafen() {
        return LauncherOverlayManager.getInstance().isMirafenEnabled() &&
                !PelsaLiaManager.getInstance().isPelsaLiaShowing();
    }

    public static boolean isMirafenApkEnabled() {
        return LauncherOverlayManager.getInstance().isMirafenInstalledAndSupported();
    }

    public static void setMirafenEnabled(boolean enabled) {
        LauncherOverlayManager.getInstance().setOverlayEnabled(enabled);
    }

    /**
     * Returns true only when the overlay package is installed, has metadata, and sets the key to
     * true. A missing package, missing metadata or an absent key gives false.
     */
    public static boolean isNewDuration() {
        final String key = "vivo.launcher.new.duration";
        Context context = LauncherApplication.getInstance();
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(
                            "com.vivo.mirafen",
                            PackageManager.GET_META_DATA);
            // These null checks return false instead of reading metadata from a missing object.
            if (applicationInfo == null) {
                Logger.warn("Launcher.CustomLayoutContainer", "applicationInfo == null");
                return false;
            }
            if (applicationInfo.metaData == null) {
                Logger.warn("Launcher.CustomLayoutContainer", "applicationInfo.metaData == null");
                return false;
            }
            boolean value = applicationInfo.metaData.getBoolean(key, false);
            Logger.debug("Launcher.CustomLayoutContainer", "value:" + value);
            if (value == true) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warnWithThrowable("Launcher.CustomLayoutContainer", "NameNotFoundException,e.getmessage = ", e);
            return false;
        }
    }

    public boolean mNewDuration;

    /**
     * Puts the workspace back in place with alpha 1 and jumps scrollX to the launcher page without
     * animating. It then builds a new blur controller and animates it toward fully open.
     */
    public void openMirafen() {
        updateTranslationX(0, 1);
        if (!LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            // super.scrollTo skips this class's override, so the overlay callback gets no
            // onProgress for this jump.
            super.scrollTo(mPageWidth * LauncherUtilities.getLayoutDirectionSign(), getScrollY());
        }

        this.invalidate();
        // The remote client can be absent, so it is checked on each call.
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().hideOverlayView(false);
        }
        // A new controller is built on every open, so any earlier one is replaced before
        // animateProgress reads its progress.
        mPlaybackController = createPlaybackController();
        animateProgress(true);
    }

    /**
     * Asks the overlay manager to hide Mirafen, then clears the gesture flags through resetState.
     * scrollX, mHandleFromLauncher and mNextPage are not changed.
     */
    public void hideMirafen() {
        Logger.debug("Launcher.CustomLayoutContainer", "hide hiborad.");
        LauncherOverlayManager.getInstance().hideMirafenOverlay();
        resetState();
    }

    /**
     * When the view is prepared, it re-initialises the overlay handle only if the setting is on
     * but the package is not enabled. When it is not prepared, it asks the manager to check the
     * service binding instead.
     */
    public void checkMirafenViewPrepared() {
        Logger.debug("Launcher.CustomLayoutContainer", "checkMirafenViewPrepared hioard view prepared: " + mViewPrepared);
        if (mViewPrepared) {
            boolean boardApkEnable = isMirafenApkEnabled();
            boolean isSettingsEnable = LauncherOverlayManager.getInstance().isOverlayEnabled();
            Logger.debug("Launcher.CustomLayoutContainer",
                    "checkMirafenViewPrepared apkEnable:" + boardApkEnable + ",settingsEnable:" + isSettingsEnable);
            if (isSettingsEnable && !boardApkEnable) {
                enableMirafenApk();
            }
        } else {
            LauncherOverlayManager.getInstance().checkOverlayBindService();
        }
    }

    /**
     * Holds a single listener, which a later call replaces. onMovingEnd calls it when the
     * workspace is not translated.
     */
    public void registerListener(SlideListener slideListener) {
        Logger.debug("Launcher.CustomLayoutContainer", "registerListener:" + slideListener);
        mSlideListener = slideListener;
    }

    public void unRegisterListener() {
        Logger.debugWithCallers("Launcher.CustomLayoutContainer", "unRegisterListener");
        mSlideListener = null;
    }

    public interface SlideListener {
        void onSlideFinished();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return false;
        }
        // Velocity is collected before any early return, so snapToDestination has samples from the
        // whole gesture.
        addVelocityMovement(event);
        final int action = event.getActionMasked();
        // This check comes before the legacy-overlay check, so a drag already recognised keeps its
        // MOVE events.
        if (action == MotionEvent.ACTION_MOVE && mTouchState == 1) {
            Logger.debug("Launcher.CustomLayoutContainer", "customLayoutContainer intercept event.");
            return true;
        }

        // With the legacy overlay active, this view never starts a drag of its own.
        if (LauncherOverlayManager.getInstance().isLegacyOverlay()) {
            Logger.debug("Launcher.CustomLayoutContainer", "onInterceptTouchEvent return false, scrollX "
                    + getScrollX() + ";isOnGoogleOverlay " + LauncherOverlayManager.getInstance().isLegacyOverlay());
            return false;
        }
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                determineScrollingStart(event);
                if (mTouchState == 1) {
                    onMovingBegin();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mTouchState = 0;
                // A DOWN while the scroller still has at least touch slop to travel catches the
                // animation and starts a drag at once. With slop 24 and current 300 against final
                // 1000, the distance is 700, so mTouchState becomes 1. With 10 left, the scroller
                // is aborted and the UP is checked later instead.
                final int xDist = Math.abs(mScroller.getCurrX() - mScroller.getFinalX());
                boolean finishedScrolling = (mScroller.isFinished() || xDist < mTouchSlop);
                if (!finishedScrolling) {
                    mTouchState = 1;
                } else {
                    mScroller.abortAnimation();
                    mNeedCheckSpecialUp = true;
                }
                // A stale intercept flag left from a finished move is dropped so that it cannot
                // affect the new gesture.
                if (mIntercept && !mIsMoving) {
                    mIntercept = false;
                    Logger.warn("Launcher.CustomLayoutContainer", "set mIntercept false");
                }
                mLastMotionX = x;
                mDownMotionX = x;
                mLastMotionY = y;
                mDownMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The touch state is reset before handleSpecialUp, which does not depend on it.
                // The tracker still has samples for a snap because it is recycled only afterward.
                resetTouchState();
                handleSpecialUp(x);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return mTouchState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return false;
        }
        addVelocityMovement(event);
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                mDownMotionX = x;
                mLastMotionY = y;
                mDownMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == 1) {
                    // The delta is last minus current x, so a finger moving right lowers scrollX
                    // toward Mirafen. Going from 200 to 230 gives -30, and scrollX goes from 1000
                    // to 970.
                    moveScroll(mLastMotionX - x);
                } else if (getScrollX() < mPageWidth){
                    determineScrollingStart(event);
                    if (mTouchState == 1) {
                        onMovingBegin();
                    }
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("Launcher.CustomLayoutContainer", "Touch event action up  touch state is "
                        + mTouchState);
                if (mTouchState == 1) {
                    // Only a recognised drag snaps. A tap only resets state and runs the
                    // special-up check.
                    snapToDestination(mLastMotionX, true);
                }
                resetTouchState();
                handleSpecialUp(mLastMotionX);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("Launcher.CustomLayoutContainer", " Touch event action cancel touch state is "
                        + mTouchState);
                resetTouchState();
                // snapToDestination reads mVelocityTracker; it is non-null here because
                // addVelocityMovement ran at the top of this call and it is recycled only
                // afterward.
                settleScroll(mLastMotionX);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs only once after a DOWN that marked it. With a width of 1000, scrollX 400 leaves a
     * remainder of 400, so it snaps; scrollX 0 or 1000 leaves 0, so it does nothing.
     */
    public final void handleSpecialUp(int x) {
        Logger.debug("Launcher.CustomLayoutContainer", "handleSpecialUp need check value is " + mNeedCheckSpecialUp);
        if (mNeedCheckSpecialUp) {
            if (getScrollX() % mPageWidth != 0) {
                snapToDestination(x, true);
            }
            mNeedCheckSpecialUp = false;
        }
    }

    /**
     * Obtains a tracker after each recycle, so every gesture starts with a fresh one.
     */
    public final void addVelocityMovement(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * Nulling the field after recycle lets addVelocityMovement obtain a new tracker and keeps a
     * recycled one from being used again.
     */
    public final void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public final void resetTouchState() {
        Logger.debug("Launcher.CustomLayoutContainer", "resetTouchState");
        mTouchState = 0;
    }

    public final void resetTouchAndVelocity() {
        resetTouchState();
        recycleVelocityTracker();
    }

    /**
     * updateAnimation skips all workspace and blur updates while this is true.
     */
    public final boolean isFolderOpen() {
        return Launcher.getInstance() != null && Launcher.getInstance().isUserFolderOpen();
    }

    /**
     * Picks mNextPage from a fling or from position. A fling needs more than 25 px of travel from
     * the DOWN and more than 500 dp/s in the same direction. Otherwise, the launcher page is
     * chosen when scrollX is more than 60% of the signed width: 700 of 1000 gives page 1, and 500
     * gives page 0. It animates only for a move that the launcher is driving.
     */
    public final void snapToDestination(int x, boolean needSettle) {
        final VelocityTracker velocityTracker = mVelocityTracker;
        // Velocity is in pixels per second and is capped at the maximum fling velocity.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int deltaX = x - mDownMotionX;
        float velocityX = velocityTracker.getXVelocity();
        Logger.debug("Launcher.CustomLayoutContainer", "snapToDestination deltaX=" + deltaX + ", velocityX=" + velocityX + ", mDensity=" + mDensity);
        final boolean fling = Math.abs(deltaX) > 25
                && Math.abs(velocityX) > (int)(500.0f * mDensity);
        // True when the finger's final velocity points against its overall travel, for example
        // dragging right and then flicking back left. The page is then chosen by position rather
        // than by the fling.
        boolean mAllowOverScroll = Math.signum(deltaX) != Math.signum(velocityX);
        Logger.debug("Launcher.CustomLayoutContainer", "snapToDestination fling=" + fling + ", returnToOriginal=" + mAllowOverScroll);
        if (fling && !mAllowOverScroll) {
            // A fling to the right opens Mirafen (page 0) in LTR and returns to the launcher (page
            // 1) in RTL.
            if (deltaX > 0) {
                mNextPage = LauncherUtilities.isRtl() ? 1 : 0;
            } else {
                mNextPage = LauncherUtilities.isRtl() ? 0 : 1;
            }
        } else {
            boolean moveLeft = (getScrollX() * 1.0f / (mPageWidth * LauncherUtilities.getLayoutDirectionSign()) > 0.6f);
            Logger.debug("Launcher.CustomLayoutContainer", "snapToDestination scrollx=" + getScrollX());
            mNextPage = moveLeft ? 1 : 0;
        }
        Logger.debug("Launcher.CustomLayoutContainer", "snapToDestination mHandleFromLauncher = " + mHandleFromLauncher);
        // Without a launcher-driven move, only mNextPage is recorded and nothing animates.
        if (mHandleFromLauncher) {
            snapToPage(mNextPage, needSettle);
        }
    }

    public final void snapToPage(int nextPage, boolean needSettle) {
        // The 550 ms option exists only for page 1 without settling, and only when the Mirafen
        // package sets the metadata flag. animateToPage takes the value but the scroller always
        // runs 500 ms.
        int duration = nextPage == 1 && mNewDuration && !needSettle ?
                550 :
                400;

        animateToPage(nextPage, duration, needSettle);
    }

    /**
     * Always starts a fresh 500 ms scroll from the current scrollX, whatever duration is passed. A
     * nextPage other than 0 or 1 gives a delta of 0, so the scroll runs in place.
     */
    public void animateToPage(int nextPage, int duration, boolean needSettle) {
        if (Logger.DEBUG) {
            Logger.debug("Launcher.CustomLayoutContainer", "snapToPage， page: " + nextPage);
        }
        int delta = 0;
        // Page 0 scrolls to 0, showing Mirafen fully; page 1 scrolls to one signed page width,
        // showing the launcher.
        if (nextPage == 0) {
            // From scrollX 700, page 0 gives a delta of -700. In the other branch, page 1 gives
            // 1000 - 700 = 300.
            delta = -getScrollX();
            if (mMovingStarted) {
                mMovingStarted = false;
            }
        } else if (nextPage == 1){
            delta = mPageWidth * LauncherUtilities.getLayoutDirectionSign() - getScrollX();
        }
        // Aborting first lets a snap that arrives mid-animation restart from the current position.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
        // Invalidating schedules computeScroll, which steps the scroller on each frame.
        invalidate();
    }

    /**
     * True only while a move is running and interception is on; the passed-in touch paths use it
     * to decide whether to drop interception.
     */
    public boolean shouldIntercept() {
        return mIntercept && mIsMoving;
    }

    /**
     * Uses the same page decision as snapToDestination but passes needSettle as false, which lets
     * snapToPage choose the 550 ms value for page 1 when the flag is set.
     */
    public final void settleScroll(int x) {
        snapToDestination(x, false);
    }

    /**
     * Goes through scrollTo, so the overlay gets progress on each step. For a width of 1000 in
     * LTR, scrollX 980 with xDist 50 stops at 1000, and scrollX 20 with xDist -50 stops at 0.
     */
    public final void moveScroll(int xDist) {
        int value = (int)(xDist * 1.0f);
        if (canOpenMirafen()) {
            // Clamps scrollX to [0, width] in LTR and [-width, 0] in RTL, so a drag can never pass
            // either page. Nothing moves if Mirafen cannot open.
            scrollTo(LauncherUtilities.isRtl() ? Math.min(Math.max(getScrollX() + value, mPageWidth * LauncherUtilities.getLayoutDirectionSign()), 0) : Math.max(Math.min(getScrollX() + value, mPageWidth), 0), 0);
        }

    }

    /**
     * Only ever raises mTouchState to 1 and never lowers it; the callers start the move. Both
     * distances are measured from the DOWN point, not from the last event.
     */
    public final void determineScrollingStart(MotionEvent ev) {
        Logger.debug("Launcher.CustomLayoutContainer", "determineScrollingStart, mTouchState = " + mTouchState);
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        int xDiff = Math.abs(x - mDownMotionX);
        int yDiff = Math.abs(y - mDownMotionY);
        // Travel within touch slop leaves the state unchanged, so a later MOVE can still start the
        // drag.
        if (xDiff <= mTouchSlop) {
            return;
        }

        // Rejects drags steeper than 60 degrees from horizontal. With xDiff 30 and yDiff 60 the
        // angle is about 63 degrees, so nothing starts; with yDiff 40 it is about 53 degrees, so
        // the drag starts.
        if ((float) Math.atan(yDiff * 1.0f / xDiff) > (float) (Math.PI / 3)) {
            return;
        }

        mTouchState = 1;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateAnimation(getScrollX(), false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mNextPage == 1) {
            Logger.debug("Launcher.CustomLayoutContainer",
                    "customLayoutContainer is moving to launcher and got DOWN action");
            mIntercept = false;
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Workspace translation is always updated unless a folder is open. The icon view blur is
     * updated only when blur is enabled and the workspace is translated.
     */
    public final void updateAnimation(int x, boolean override) {
        if (isFolderOpen()) {
            Logger.debug("Launcher.CustomLayoutContainer", "start animation folder is open, return.");
            return;
        }

        startAnimation(x, override);
        if (!LauncherEnvironmentManager.getInstance().isBlurBackgroundDisabled()) {
            if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()) {
                updateBlurBackground(x, override);
            }
        }
    }

    /**
     * moveIn true names the tags for entering Mirafen and false names the tags for leaving it;
     * start picks the begin or end tag.
     */
    public final String getTraceTag(boolean moveIn, boolean start) {
        if (moveIn) {
            return start ? "miraFenEn_started" : "miraFenEn_end";
        } else {
            return start ? "miraFenEx_started" : "miraFenEx_end";
        }
    }

    /**
     * Set on the first non-zero overlay offset of a scroll from Mirafen so its trace is recorded
     * once. It is cleared when the offset reaches 0 and in onMovingEnd.
     */
    public boolean mScrollFromMirafenStarted;

    /**
     * Launcher.getInstance() is used without a null check here; updateAnimation checks it before
     * calling.
     */
    public final void updateBlurBackground(int x, boolean override) {
        Logger.debug("Launcher.CustomLayoutContainer", "updateBlurBackground scrollX = " + x
                + ", change = " + override);
        // For a width of 1000 in LTR, x = 300 gives a rate of 0.3, so the icon view gets alpha
        // 0.7. Both x = 0 and x = 1000 give 0, which the branch below tells apart.
        float scrollRate =  LauncherUtilities.getLayoutDirectionSign() * (x % mPageWidth) * 1.0f / mPageWidth;
        Logger.debug("Launcher.CustomLayoutContainer", "mBlurAlphaScrollRate = " + mBlurAlphaScrollRate
                + ",  scrollRate = " + scrollRate + ";SLIDE_CHANGE_BACKGROUND_ALPHA true");

        // A rate of 0 always passes, because the two end positions share it and have to be mapped
        // again on each call.
        if (Float.compare(mBlurAlphaScrollRate, scrollRate) != 0 || scrollRate == 0 || override) {
            mBlurAlphaScrollRate = scrollRate;
            if (scrollRate == 0) {
                // At the launcher position the rate becomes 1 and the icon view is hidden. At
                // scrollX 0 it stays 0, and the icon view is fully opaque.
                if (x == mPageWidth * LauncherUtilities.getLayoutDirectionSign()) {
                    mBlurAlphaScrollRate = 1;
                } else {
                    mBlurAlphaScrollRate = 0;
                }
            }
            if (mBlurAlphaScrollRate == 1) {
                Launcher.getInstance().getIconView().setVisibility(GONE);
            } else {
                Launcher.getInstance().getIconView().setVisibility(VISIBLE);
                Launcher.getInstance().getIconView().setAlpha(1 - mBlurAlphaScrollRate);
            }
        }
    }

    /**
     * Maps scrollX to a workspace offset and alpha. For a width of 1000 in LTR, x = 1000 gives
     * translation 0 and alpha 1, x = 0 gives translation 1000 and alpha 0, and x = 500 gives
     * translation 500 with the interpolated alpha.
     */
    public final void startAnimation(int x, boolean override) {
        float scrollRate = LauncherUtilities.getLayoutDirectionSign() * (x % mPageWidth) * 1.0f / mPageWidth;
        // The rate goes through the cubic path, so workspace alpha changes slowly near Mirafen and
        // faster later.
        float scrollTo = mInterpolator.getInterpolation(scrollRate);
        // Logs only near the two ends, to limit output while dragging.
        if (x < mPageWidth * 0.1f || x > mPageWidth * 0.95f) {
            Logger.debug("Launcher.CustomLayoutContainer", "startAnimation scrollRate = " + scrollRate
                    + ", change = " + override);
        }

        // Unchanged rates skip the view updates unless override forces them.
        if (Float.compare(mWorkspaceAlphaScrollRate, scrollTo) != 0 || override) {
            mWorkspaceAlphaScrollRate = scrollTo;
            // The interpolator returns 0 at both ends because the rate comes from a modulo, so the
            // exact launcher position is checked to restore full alpha.
            if (scrollTo == 0) {
                if (x == mPageWidth * LauncherUtilities.getLayoutDirectionSign()) {
                    mWorkspaceAlphaScrollRate = 1;
                } else {
                    mWorkspaceAlphaScrollRate = 0;
                }
            }
            updateTranslationX(mPageWidth * LauncherUtilities.getLayoutDirectionSign() - x, mWorkspaceAlphaScrollRate);
        }
    }

    /**
     * Does nothing while the launcher is missing or showing all apps. In scroll mode 0 it moves
     * the workspace, hotseat and indicator; in every mode it reports the offset to the scroll
     * effect manager and, outside all-stop mode, to the launcher helper.
     */
    public void updateTranslationX(float translationX, float alpha) {
        Logger.debug("Launcher.CustomLayoutContainer", "updateTranslationX translationX = " + translationX
                + " , rate = " + alpha);
        if (Launcher.getInstance() != null && Launcher.getInstance().getState() != Launcher.LauncherState.ALL_APPS) {
            // Runs on every update, before any view is touched.
            LauncherEnvironmentManager.getInstance().getScrollEffectManager().onTranslationUpdate();
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                // In mode 0 the workspace, hotseat and indicator move themselves; any other mode
                // only stores the offset for getMirafenTranslationX.
                if (LauncherEnvironmentManager.getInstance().getMirafenScrollMode() == 0) {
                    workspace.setTranslationX(translationX);
                    workspace.setAlpha(alpha);
                } else {
                    mMirafenTranslationX = translationX;
                }
                if (!LauncherEnvironmentManager.getInstance().isAllStopMode()) {
                    // Runs only when a workspace exists, and is skipped in all-stop mode.
                    VivoLauncherHelper.INSTANCE.get(getContext()).onScrollChanged(translationX);
                }
            }
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat != null && LauncherEnvironmentManager.getInstance().getMirafenScrollMode() == 0) {
                hotseat.setTranslationX(translationX);
                hotseat.setAlpha(alpha);
            }

            View indicator = Launcher.getInstance().getSliderIndicator();
            if (indicator != null && LauncherEnvironmentManager.getInstance().getMirafenScrollMode() == 0) {
                indicator.setTranslationX(translationX);
                indicator.setAlpha(alpha);
            }

            DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            // When the launcher should be fully visible but the drag layer was left at alpha 0,
            // the drag layer is restored to 1.
            if (dragLayer != null && alpha >= 1.0f && dragLayer.getAlpha() == 0.0f) {
                Logger.error("Launcher.CustomLayoutContainer", "updateTranslationX draglayer alpha is error!");
                dragLayer.setAlpha(1.0f);
            }

            // Once the workspace is fully visible, the icon view is made fully transparent.
            if (alpha == 1.0f) {
                View iconView = Launcher.getInstance().getIconView();
                if (iconView != null) {
                    iconView.setAlpha(0);
                }
            }

        }
    }

    /**
     * Wraps a 0 to 1 animator that feeds updateBlurAlpha on each frame. When it ends, the window
     * scale goes back to 1, and the window alpha goes back to 1 if the workspace is still
     * translated. animateProgress later replaces its range, duration and interpolator.
     */
    public final AnimatorPlaybackController createPlaybackController() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(Interpolators.DEACCEL);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateBlurAlpha((float) animation.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The client is read again when the animation ends, because it may have
                // disconnected since the animation started.
                MirafenOverlayClient client = MirafenOverlay.getInstance().getRemoteClient();
                if (client != null) {
                    client.onWindowScaleChange(1.0f);
                }
                if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()) {
                    if (client != null) {
                        client.onWindowAlphaChange(1.0f);
                    }
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(300L);
        return AnimatorPlaybackController.wrap(set, 300L);
    }

    /**
     * Runs from the controller's current fraction toward 1 when opening or 0 otherwise, so a
     * change of direction mid-way does not jump. For example, progress 0.4 with open false
     * animates 0.4 to 0 over 300 ms.
     */
    public final void animateProgress(boolean open) {
        if (mPlaybackController == null) {
            return;
        }

        float endProgress = open ? 1f : 0f;
        float bgProgress = mPlaybackController.getProgressFraction();
        ValueAnimator animator = mPlaybackController.getAnimationPlayer();
        animator.setFloatValues(bgProgress, endProgress);
        animator.setDuration(300L);
        animator.setInterpolator(Interpolators.ACCEL);
        animator.start();
    }


    /**
     * At progress 0.3 the overlay window gets alpha 0.7 and scale 0.97, and the launcher blur view
     * gets 0.7. Progress 1 gives alpha 0 and scale 0.9.
     */
    public void updateBlurAlpha(float alpha) {
        float blurRadius = 1 - alpha;
        MirafenOverlayClient client = MirafenOverlay.getInstance().getRemoteClient();
        if (client != null) {
            client.onWindowAlphaChange(blurRadius);
            client.onWindowScaleChange(1.0f - alpha * 0.1f);
        }
        if (Launcher.getInstance() != null &&
                VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()) != null) {
            VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()).alphaLauncherBlurView(blurRadius);
        }
    }

    public void setMirafenOverlay(OverlayCallback callback) {
        mMirafenOverlay = callback;
    }

    /**
     * Marks the view ready; showPrepareTipsIfNeeded then stops showing its tip.
     */
    public void onMirafenPrepared() {
        Logger.info2("Launcher.CustomLayoutContainer", "hiborad is already prepared.");
        setViewPrepared(true, "mirafenDataPrepared");
    }

    /**
     * Whether the Mirafen page is showing, fully or in part. The container is made visible when a
     * move begins and hidden again only when the move ends back on the launcher.
     */
    public boolean isOverlayVisible() {
        return getVisibility() == VISIBLE;
    }

    public int mHorizontalContentWidth = 0; // Mirafen 竖屏内容宽度
    public int mVerticalContentWidth = 0; // Mirafen 横屏内容宽度

    /**
     * Takes the content widths Mirafen reports for portrait and landscape. The page width follows
     * the one of the current orientation; a width of 0 or less keeps the configured width.
     */
    public void setMirafenContentWidth(int horizontalContentWidth, int verticalContentWidth) {
        Logger.debug("Launcher.CustomLayoutContainer", "setMirafenContentWidth horizontal = "
                + horizontalContentWidth + ", vertical = " + verticalContentWidth);
        mHorizontalContentWidth = horizontalContentWidth;
        mVerticalContentWidth = verticalContentWidth;
        boolean landscape = getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        int width = landscape ? verticalContentWidth : horizontalContentWidth;
        if (width > 0) {
            mPageWidth = width;
        }
    }

    /**
     * Other code reads this through isAutoOpenMirafen; here, it blocks overlay offsets from moving
     * the UI until the move ends.
     */
    public void setAutoOpenMirafen(boolean move, String reason) {
        Logger.debug("Launcher.CustomLayoutContainer", "set auto open mirafen : " + move + ",  caller = " + reason);
        mAutoOpenMirafen = move;
    }

    // 视图未准备好时提示用户，返回是否拦截
    @SuppressLint("ShowToast")
    public boolean showPrepareTipsIfNeeded() {
        if (!mViewPrepared) {
            String tips = getResources().getString(R.string.mirafen_prepare_data_tips);
            // A single Toast is reused, so repeated calls replace its text instead of queueing new
            // toasts.
            if (mToast == null) {
                mToast = Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(tips);
            }
            mToast.show();
        }
        // Returns the intercept flag whether or not the tip was shown.
        return mIntercept;
    }

    public Toast mToast;

    public float getWorkspaceAlphaScrollRate() {
        return mWorkspaceAlphaScrollRate;
    }

    public float getMirafenTranslationX() {
        return mMirafenTranslationX;
    }

    /**
     * Passing isShowHierarchy as true hides the overflow icon, as onMovingBegin does; false shows
     * it again.
     */
    public final void notifyLauncherMoving(boolean isShowHierarchy, boolean animated) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        launcher.getOverflowIcon().updateVisibility(!isShowHierarchy, animated);
    }

    /**
     * Tells the overlay callback that scrolling stopped; nothing happens in all-stop mode or when
     * no callback is set.
     */
    public final void notifyMirafenStop() {
        if(LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return;
        }
        if (mMirafenOverlay != null) {
            mMirafenOverlay.onScrollEnd();
        }
    }

    /**
     * In all-stop mode it reports an event and does not notify the overlay. Otherwise it sends the
     * same scroll-end notice as notifyMirafenStop.
     */
    public final void notifyMirafenClosed() {
        if(LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithTwoKeys("018|005|02|097",
                    false, "origin", 1, "type", 2);
            return;
        }
        if (mMirafenOverlay != null) {
            mMirafenOverlay.onScrollEnd();
        }
    }

    /**
     * On disconnect it marks the view not prepared. If Mirafen is showing, it hides it, starts a
     * snap to the launcher and forces the workspace values for the launcher position at once. The
     * manager is told the new state in both cases.
     */
    public  void updateMirafenService(boolean connected) {
        if(!connected) {
            setViewPrepared(false, "updateMirafenService");
            Logger.debug("Launcher.CustomLayoutContainer", "update on mirafen is = "
                    + (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()));
            if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()) {
                hideMirafen();
                snapToLauncherPage();
                updateAnimation(mPageWidth * LauncherUtilities.getLayoutDirectionSign(), true);
            }
        }
        LauncherOverlayManager.getInstance().updateOverlayService(connected);
    }

    /**
     * Hides the icon view and clears the prepared and auto-open flags. If the workspace is
     * translated, it returns the UI to the launcher as if the overlay had reported offset 0;
     * otherwise it only clears the move flags.
     */
    public void onServiceStateDisconnected() {
        Logger.debug("Launcher.CustomLayoutContainer", "onServiceState is disconnected");
        if (Launcher.getInstance() != null && Launcher.getInstance().getIconView() != null) {
            Launcher.getInstance().getIconView().setVisibility(GONE);
        }
        setViewPrepared(false, "onServiceStateDisconnected");
        // Clearing auto-open before the call below matters, because onOverlayScrollChangedInternal
        // ignores offsets while it is set.
        mAutoOpenMirafen = false;
        if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()) {
            // The offset is ignored if the stored offset is already 0 or while mHandleFromLauncher
            // is still true.
            onOverlayScrollChanged(0, true);
        } else {
            mHandleFromLauncher = false;
            mIsMoving = false;
            mMovingStarted = false;
        }
        // In local scroll mode the remaining flags are kept.
        if (!LauncherEnvironmentManager.getInstance().isLocalScrollMode()) {
            resetState();
        }
    }

    public boolean getIntercept() {
        return mIntercept;
    }

    public void setIntercept(boolean intercept) {
        Logger.debug("Launcher.CustomLayoutContainer", "setIntercept intercept : " + intercept);
        mIntercept = intercept;
    }

    public boolean isMoving() {
        return mIsMoving;
    }

    public void setMovingOutEnable(boolean enable) {
        Logger.debug("Launcher.CustomLayoutContainer", "setMovingOutEnable movingOutEnable: " + enable);
        mMovingOutEnable = enable;
    }

    public boolean isViewPrepared() {
        return mViewPrepared;
    }

    public final void setViewPrepared(boolean isPrepared, String reason) {
        mViewPrepared = isPrepared;
        Logger.info2("Launcher.CustomLayoutContainer",
                "setViewPrepared prepared = " + isPrepared + ", caller = " + reason);
    }

    @Override
    public void computeScroll() {
        if (LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return;
        }

        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                int x = getScrollX();
                int y = getScrollY();
                // scrollTo is skipped when the position did not change, which avoids a repeated
                // progress report to the overlay.
                if (x != mScroller.getCurrX() || y != mScroller.getCurrY()) {
                    scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                }
                invalidate();
            }
        } else if (mPageWidth != 0 && getScrollX() % mPageWidth == 0 && mTouchState == 0){
            Logger.debug("Launcher.CustomLayoutContainer", "computeScroll onMovingEnd mIsMoving = " + mIsMoving);
            if (mIsMoving) {
                onMovingEnd("computeScroll");
            }
        }
    }

    /**
     * Stores the offset directly without moving the UI, unlike onOverlayScrollChanged.
     */
    public void setScrollXFromMirafen(float scrollX) {
        if (scrollX == 0) {
            Logger.debugWithCallers("Launcher.CustomLayoutContainer", "scrollXFromMirafen:" + scrollX);
        }
        mScrollXFromMirafen = scrollX;
    }

    public float getScrollXFromMirafen() {
        return mScrollXFromMirafen;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            return;
        }
        super.scrollTo(x, y);
        Logger.debug("Launcher.CustomLayoutContainer", "scrollTo  mHandleFromLauncher = " + mHandleFromLauncher + ", x = " + x);
        if (mHandleFromLauncher && mMirafenOverlay != null) {
            Logger.debug("Launcher.CustomLayoutContainer", "scrollTo progress : " +
                    (mPageWidth * LauncherUtilities.getLayoutDirectionSign() - x));
            // Reports progress as signed width minus scrollX. For a width of 1000 in LTR, scrollX
            // 1000 reports 0 and scrollX 0 reports 1000; in RTL, -1000 reports 0 and 0 reports
            // -1000.
            mMirafenOverlay.onProgress(mPageWidth * LauncherUtilities.getLayoutDirectionSign() - x, LauncherUtilities.isRtl());
        }
    }

    public void onMirafenScroll(int x, int y) {
    }

    public boolean isHandleFromLauncher() {
        return mHandleFromLauncher;
    }

    /**
     * Closes a move. It cancels the delayed end, restores workspace paging, and clears the move
     * flags. It then finishes on one of two sides: leaving Mirafen, where the view is hidden and
     * the workspace restored, or staying on Mirafen, where the workspace is moved off and hidden.
     * Finally it resets mNextPage and may tell the slide listener.
     */
    public void onMovingEnd(String caller) {
        Logger.info2("Launcher.CustomLayoutContainer", "onMovingEnd mNextPage: " + mNextPage
                + ", mIsMoving = " + mIsMoving + ",caller:" + caller);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // Removing the posted runnable keeps it from ending the move a second time.
        launcher.getHandler().removeCallbacks(mEndMovingRunFromMirafen);
        TipsManager.getInstance().showIconAndTitleTips(true, launcher.getState(), "CustomLayoutContainer");
        Workspace workspace = launcher.getWorkspace();
        mIsMoving = false;
        mMovingStarted = false;
        // Drops the hardware layer that onMovingBegin added for the move.
        setLayerType(View.LAYER_TYPE_NONE, null);
        if (workspace != null) {
            workspace.endPageMoving(0, 0);
            workspace.endScrollOnce();
        }

        if (workspace != null && workspace.isOnDefaultPage()) {
            workspace.resetPageShift();
        }
        setIntercept(false);

        // In local scroll mode any positive scrollX in LTR, or negative in RTL, counts as leaving
        // Mirafen. Otherwise an overlay offset of 0 does.
        boolean moveOut = false;
        if (LauncherEnvironmentManager.getInstance().isLocalScrollMode()) {
            if (LauncherUtilities.isRtl()) {
                moveOut = getScrollX() < 0;
            } else {
                moveOut = getScrollX() > 0;
            }
        } else {
            moveOut = mScrollXFromMirafen == 0;
        }
        Logger.debug("Launcher.CustomLayoutContainer", "onMovingEnd moveOut: "
                + moveOut + ",getScrollX:" + getScrollX() + ",mHandleFromLauncher:" + mHandleFromLauncher + ",mScrollXFromMirafen:" + mScrollXFromMirafen);
        Trace.traceBegin(
                Trace.TRACE_TAG_VIEW,
                getTraceTag(!moveOut, false) + "_" + caller);
        // On leaving, the service is reconnected, the overlay is told it closed only if the
        // launcher drove the move, and the overflow icon is shown again.
        if (moveOut) {
            updateTranslationX(0, 1);
            setVisibility(GONE);
            if(mMovingOutEnable) {
                mMovingOutEnable = false;
            }
            MirafenManager.getInstance().connectService(Launcher.getInstance().getApplicationContext());
            if(mHandleFromLauncher){
                notifyMirafenClosed();
            }
            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "onMovingEnd");
            notifyLauncherMoving(false, true);
        } else if (LauncherEnvironmentManager.getInstance().isLocalScrollMode() && getScrollX() == 0 || !LauncherEnvironmentManager.getInstance().isLocalScrollMode()) {
            // The workspace is pushed one unsigned page width away and made transparent while
            // Mirafen covers the screen.
            updateTranslationX(mPageWidth, 0);
            Drawable drawable = getBackground();
            if (drawable != null) {
                final int alpha = drawable.getAlpha();
                // The background is forced back to fully opaque if it was left partly transparent.
                if (alpha != 255) {
                    Logger.debug("Launcher.CustomLayoutContainer", "onMovingEnd, background alpha error! " + alpha);
                    drawable.setAlpha(255);
                }
            }
            // A move the launcher drove that ends on Mirafen notifies the overlay once and reports
            // an event.
            if (mHandleFromLauncher) {
                mHandleFromLauncher = false;
                Logger.debug("Launcher.CustomLayoutContainer", "onMovingEnd 1 set handlelauncher is false");
                notifyMirafenStop();
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).
                        reportEventWithUser("001|002|50|097", false);
            }
            Logger.debug("Launcher.CustomLayoutContainer", "onMovingEnd 2 set handlelauncher is false");
            mHandleFromLauncher = false;
        }

        mScrollFromMirafenStarted = false;
        if (!moveOut) {
            // Ending on Mirafen closes a PelsaLia still showing.
            if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                PelsaLiaManager.getInstance().closePelsaLiaIfNeeded("onMovingEnd");
            }
        }

        // The status bar colour is updated only when the last snap targeted the launcher.
        if (mNextPage == 1) {
            LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(), "onMovingEnd");
        }


        mAutoOpenMirafen = false;
        Logger.debug("Launcher.CustomLayoutContainer", "onMovingEnd set auto open mirafen is false,mSlideListener != null =" + (mSlideListener != null) + ", mWorkspace.getTranslationX() =" + (Launcher.getInstance().getWorkspace() == null ? "null" : Launcher.getInstance().getWorkspace().getTranslationX()));
        // Resetting to -1 lets dispatchTouchEvent accept DOWN events again.
        mNextPage = -1;
        // The listener hears only about moves after which the workspace is no longer translated.
        if (mSlideListener != null && !launcher.isWorkspaceTranslated()) {
            mSlideListener.onSlideFinished();
        }
        // Ends the trace section begun above; no return sits between the two.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Clears the move and gesture flags and the stored overlay offset. scrollX,
     * mHandleFromLauncher and mNextPage are left as they are.
     */
    public final void resetState() {
        mIsMoving = false;
        mIntercept = false;
        mMovingOutEnable = false;
        mAutoOpenMirafen = false;
        mTouchState = 0;
        mScrollXFromMirafen = 0;
    }

    /**
     * Uses page 1 without settling, so the 550 ms value is chosen when the package flag is set.
     */
    public void snapToLauncherPage() {
        snapToPage(1, false);
    }

    /**
     * The manager is told first. onMovingBegin then opens the move so that computeScroll can end
     * it after the snap to page 0.
     */
    public void snapToMiraFen() {
        Logger.debug("Launcher.CustomLayoutContainer", "snapToMiraFen.....");
        LauncherOverlayManager.getInstance().snapToMirafen();
        onMovingBegin();
        snapToPage(0, false);
    }

    /**
     * Does nothing when the launcher or its workspace is missing.
     */
    public void moveWorkspaceToPage(int page) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            Launcher.getInstance().getWorkspace().moveToPage(page);
        }
    }

    /**
     * Debounces hiding Mirafen: each call pushes the hide 500 ms later, and only the last one
     * runs. Nothing is posted when the launcher or its handler is missing.
     */
    public void postRestoreIconClick() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }

        if (mRestoreIconClickRunnable == null) {
            mRestoreIconClickRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.warn("Launcher.CustomLayoutContainer", "Restore icon click runnable..");
                    // If the overlay offset equals the full Mirafen width when this runs, Mirafen
                    // stays open.
                    if (getScrollXFromMirafen() == LauncherEnvironmentManager.getInstance().getMirafenWidth()) {
                        Logger.debug("Launcher.CustomLayoutContainer", "current is in Mirafen so return: mScrollXFromMirafen: " + getScrollXFromMirafen());
                        return;
                    }

                    hideMirafen();
                }
            };
        } else {
            // Removing the pending post first keeps at most one instance queued.
            Launcher.getInstance().getHandler().removeCallbacks(mRestoreIconClickRunnable);
        }
        Launcher.getInstance().getHandler().postDelayed(mRestoreIconClickRunnable, 500);
    }

    /**
     * Cancels and drops the runnable, so the next post builds a new one. handleStillnessTouchEvent
     * calls it when a drag starts so that Mirafen is not hidden mid-drag.
     */
    public void removeRestoreIconClick() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }

        if (mRestoreIconClickRunnable != null) {
            Launcher.getInstance().getHandler().removeCallbacks(mRestoreIconClickRunnable);
            mRestoreIconClickRunnable = null;
        }

    }

    /**
     * Opens a move unless the legacy overlay is active. It marks the move as launcher-driven and
     * tells the overlay on the first call of a move. It shows this view at the launcher position
     * if it was hidden, adds a hardware layer, leaves edit mode when configured to, and hides the
     * overflow icon.
     */
    public final void onMovingBegin() {
        if (Logger.DEBUG) {
            Logger.debug("Launcher.CustomLayoutContainer", "onMovingBegin start moving mIsMoving = " + mIsMoving);
        }
        // Returning here leaves every flag unchanged, so no move is opened.
        if (LauncherOverlayManager.getInstance().isLegacyOverlay()) {
            Logger.debugWithCallers("Launcher.CustomLayoutContainer", "onMovingBegin error scrollX "
                    + getScrollX() + ",isOnGoogleOverlay " + LauncherOverlayManager.getInstance().isLegacyOverlay());
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, getTraceTag(true, true));
        SearchWidgetHelper.getInstance().notifyHotWordsBlocked(6);
        // From here, scrollTo reports progress and overlay offsets stop driving the UI until the
        // move ends.
        mHandleFromLauncher = true;
        if (MiraFenPopupManager.getInstance().getPopupView() != null) {
            MiraFenPopupManager.getInstance().getPopupView().hidePopView(3);
        }
        //单次滚动开始通知
        if (!mIsMoving) {
            // Only the first call of a move connects the client and sends onScrollBegin; repeated
            // calls within the move skip it.
            MirafenManager mirafenManager = MirafenManager.getInstance();
            mirafenManager.connectAboveClient(LauncherApplication.getInstance());
            if (mMirafenOverlay != null) {
                mMirafenOverlay.onScrollBegin();
            }
        }
        mIsMoving = true;
        mMovingStarted = true;
        // When first shown, scrollX is placed on the launcher page so the drag starts with Mirafen
        // fully off-screen.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if(!LauncherEnvironmentManager.getInstance().isAllStopMode()) {
                setScrollX(mPageWidth * LauncherUtilities.getLayoutDirectionSign());
            }
        }
        // A hardware layer is used while the view moves, and onMovingEnd removes it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            AllAppsContainerPresenter alp = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
            // Edit mode is the launcher's menu state; leaving it means going back to the workspace.
            if (Launcher.getInstance().isInEditMode() && LauncherEnvironmentManager.getInstance().isExitEditOnScrollEnabled()) {
                if (PopupContainerWithArrow.getOpenPopup(Launcher.getInstance()) != null) {
                    AbstractFloatingView popup = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance());
                    if (popup != null && popup.isOpen()) {
                        // An open popup is closed before the state switches.
                        popup.close(true);
                    }
                }
                ToastUtil.showToastIfAllowed(getContext(),
                        getContext().getResources().getString(R.string.bubble_exit_after_edit_tips),
                        false);
                Launcher.getInstance().switchState(Launcher.LauncherState.WORKSPACE, null);
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        notifyLauncherMoving(true, true);
        // Ends any app-to-home gesture animation still running when the move starts.
        VivoOtherActivityGestureProcessor.get(getContext()).endAppToHomeAnim(true);
    }

    public int getNextPage() {
        return mNextPage;
    }

    public boolean isAutoOpenMirafen() {
        return mAutoOpenMirafen;
    }

    /**
     * Ends the move the overlay drove, without touching the touch state.
     */
    public void endScrollFromMirafen() {
        onMovingEnd("endScrollFromMirafen");
    }

    /**
     * After ending the move and resetting touch tracking, it repeats onMovingEnd's test for having
     * left Mirafen. If the move stayed on Mirafen, the clicked widget view is cleared.
     */
    public void endScrollFromLauncher() {
        onMovingEnd("endScrollFromLauncher");
        resetTouchAndVelocity();
        boolean moved = false;
        if (LauncherEnvironmentManager.getInstance().isLocalScrollMode()) {
            moved = LauncherUtilities.isRtl() ? getScrollX() < 0 : getScrollX() > 0;
        } else {
            moved = mScrollXFromMirafen == 0;
        }
        if (!moved && VivoAnimationUtils.getInstance().getClickWidgetView() != null) {
            VivoAnimationUtils.getInstance().setClickWidgetView(null);
        }
    }

    /**
     * Entry point for touches passed in from other views; all-stop mode forwards them to the
     * overlay, and other modes drag this view.
     */
    public void handleTouchByMode(MotionEvent event) {
        if(LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            handleStillnessTouchEvent(event);
        } else {
            handleTouchEvent(event);
        }

    }

    /**
     * Handles passed-in events: a DOWN may catch a running snap while Mirafen is showing, a MOVE
     * drags only while moving out is enabled, and UP or CANCEL settle. Nothing happens while the
     * launcher is missing, but velocity is still recorded.
     */
    public final void handleTouchEvent(MotionEvent event) {
        addVelocityMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int action = event.getActionMasked();
        if (Launcher.getInstance() == null) {
            return;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = x;
                mDownMotionY = y;
                mLastMotionX = x;
                Logger.debug("Launcher.CustomLayoutContainer", "handleTouchEvent ACTION_DOWN, mDownMotionX = " + mDownMotionX);
                if (LauncherEnvironmentManager.getInstance().isDragFromMirafenEnabled()) {
                    // Catching a running scroller while on Mirafen turns the gesture into a drag
                    // back out.
                    if (!mScroller.isFinished() && Launcher.getInstance().isWorkspaceTranslated()) {
                        mScroller.abortAnimation();
                        setMovingOutEnable(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // In LTR, a leftward drag while not on Mirafen drops interception and settles any
                // move out.
                if (x < mDownMotionX && !LauncherUtilities.isRtl() && !Launcher.getInstance().isWorkspaceTranslated()) {
                    if (shouldIntercept()) {
                        Logger.debug("Launcher.CustomLayoutContainer",
                                "not in customLayoutContainer screen, reset the intercept setting mMovingOutEnable = " + mMovingOutEnable);
                        setIntercept(false);
                        if (mMovingOutEnable) {
                            mMovingOutEnable = false;
                            resetTouchState();
                            settleScroll(mLastMotionX);
                            recycleVelocityTracker();
                        }
                        return;
                    }
                }

                // This branch only logs; it changes no state.
                if (x < mDownMotionX && workspace != null) {
                    Logger.debug("Launcher.CustomLayoutContainer", "handleTouchEvent ACTION_MOVE, workspace translationX = " +
                            workspace.getTranslationX());
                } else if (workspace == null) {
                    Logger.debug("Launcher.CustomLayoutContainer", "handleTouchEvent ACTION_MOVE, workspace is null");
                }
                // Uses the same start-then-drag steps as onTouchEvent, but only after a DOWN
                // allowed moving out.
                if (mMovingOutEnable) {
                    if (mTouchState == 1) {
                        Logger.debug("Launcher.CustomLayoutContainer", "handleTouchEvent xDistance:" + (mLastMotionX - x));
                        moveScroll(mLastMotionX - x);
                    } else {
                        determineScrollingStart(event);
                        if (mTouchState == 1) {
                            onMovingBegin();
                        }
                    }
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("Launcher.CustomLayoutContainer", "handleTouchEvent ACTION_UP or ACTION_CANCEL, mMovingOutEnable = " + mMovingOutEnable);
                // Only a gesture that enabled moving out settles; other releases leave the scroll
                // as it is.
                if (mMovingOutEnable) {
                    mMovingOutEnable = false;
                    resetTouchState();
                    settleScroll(mLastMotionX);
                    recycleVelocityTracker();
                }
                break;
            default:
                break;
        }

    }

    /**
     * In all-stop mode scrollTo is blocked, so instead of scrolling, this sends the overlay an
     * offset measured from where it was at the DOWN, and hands the release to the overlay client.
     */
    public final void handleStillnessTouchEvent(MotionEvent event) {
        addVelocityMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int action = event.getActionMasked();
        if (Launcher.getInstance() == null) {
            return;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessTouchEvent, onTouchEvent ev : " + event.getAction()
                    +",scrollX:"+mScrollXFromMirafen);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mNotifyMirafenOnUp = false;
                // The overlay offset at the DOWN is the base that later MOVE offsets are added to.
                mDownScrollXFromMirafen = mScrollXFromMirafen;
                mDownMotionX = x;
                mDownMotionY = y;
                mLastMotionX = x;
                resetTouchState();
                Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessTouchEvent ACTION_DOWN," +
                        "mDownMotionX = " + mDownMotionX + ",action_down scrollX:" + mDownScrollXFromMirafen
                        + ",isAllStopMode:" + LauncherEnvironmentManager.getInstance().isAllStopMode()
                        + ",isOnMirafen:" + Launcher.getInstance().isWorkspaceTranslated());
                // Moving out is enabled only when the gesture starts with Mirafen showing.
                if (LauncherEnvironmentManager.getInstance().isAllStopMode() && Launcher.getInstance().isWorkspaceTranslated()) {
                    setMovingOutEnable(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Unlike the normal path this uses <=, so a MOVE with no horizontal travel also
                // releases interception; the overlay then gets the UP through
                // notifyMirafenWhenActionUp.
                if (x <= mDownMotionX && !LauncherUtilities.isRtl() && !Launcher.getInstance().isWorkspaceTranslated()) {
                    if (shouldIntercept()) {
                        Logger.debug("Launcher.CustomLayoutContainer",
                                "handleStillnessTouchEvent not in customLayoutContainer screen, reset the intercept setting mMovingOutEnable = " + mMovingOutEnable);
                        mNotifyMirafenOnUp = true;
                        setIntercept(false);
                        if (mMovingOutEnable) {
                            mMovingOutEnable = false;
                            resetTouchState();
                            recycleVelocityTracker();
                        }
                        return;
                    }
                }

                if (x < mDownMotionX && workspace != null) {
                    Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessTouchEvent ACTION_MOVE, workspace translationX = " +
                            workspace.getTranslationX());
                } else if (workspace == null) {
                    Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessTouchEvent ACTION_MOVE, workspace is null");
                }
                Logger.debug("Launcher.CustomLayoutContainer","handleStillnessTouchEvent ACTION_MOVE, workspace is mMovingOutEnable:"
                        +mMovingOutEnable
                        +",mTouchState:"+mTouchState
                        + ",x:" + x);

                if (mMovingOutEnable) {
                    if (mTouchState == 1) {
                        // Offset is the base plus finger travel. With base 1000, DOWN at 800 and x
                        // at 600, it is 800. In LTR it is kept at 0 or more, and in RTL at 0 or
                        // less.
                        float offset = mDownScrollXFromMirafen + x - mDownMotionX;
                        float target = LauncherUtilities.isRtl() ? Math.min(offset, 0) : Math.max(offset, 0);
                        MirafenOverlay.getInstance().setScrollProgress(target, LauncherUtilities.isRtl());
                    } else {
                        // The first MOVE with moving out enabled starts the drag without a slop
                        // check. It cancels a pending hide, opens the move, and sends the remote
                        // client a DOWN at the original x.
                        mTouchState = 1;
                        removeRestoreIconClick();
                        onMovingBegin();
                        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
                            MirafenOverlay.getInstance().getRemoteClient().onScrollEvent(MotionEvent.ACTION_DOWN, mDownMotionX, 0);
                        }
                    }
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessTouchEvent ACTION_UP or ACTION_CANCEL, mMovingOutEnable = " + mMovingOutEnable
                        + ",x: "
                        + x);
                // The release always goes to the overlay, whether or not a drag started.
                mNotifyMirafenOnUp = false;
                handleStillnessUp(x);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the remote client an UP with the x velocity in pixels per second, uncapped. Without a
     * tracker it sends 10. Touch and velocity state are then cleared.
     */
    public final void handleStillnessUp(int x) {
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessUpEvent XVelocity:"
                    + mVelocityTracker.getXVelocity()
                    + ",x:"
                    + x);
        }
        float velocityX = mVelocityTracker == null? 10 : mVelocityTracker.getXVelocity();
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().onScrollEvent(MotionEvent.ACTION_UP, x, velocityX);
        } else {
            Logger.debug("Launcher.CustomLayoutContainer", "handleStillnessUpEvent MirafenOverlay.getInstance().getClient() is null");
        }
        resetTouchAndVelocity();
    }

    /**
     * Applies an overlay offset to this view and the workspace. Without override, offset 0
     * schedules the delayed end of the move, and the first non-zero offset records the exit trace.
     */
    public final void overlayScrollUI(float scrollX, boolean override) {
        String traceTag = "overlayScrollUI" + "_" + scrollX + "_" + override;

        // Logs only near the two ends, to limit output while scrolling.
        if (scrollX < mPageWidth * 0.1f || scrollX > mPageWidth * 0.95f) {
            Logger.debug("Launcher.CustomLayoutContainer", "scrollChangedFromExternal traceTag:"
                    + traceTag + ",mScrollFromMirafenStarted:" + mScrollFromMirafenStarted);
        }

        if (Logger.DEBUG) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceTag);
        }
        // Converts the Mirafen offset into this view's scrollX; for a width of 1000 in LTR, an
        // offset of 0 gives scrollX 1000 (launcher fully shown) and 1000 gives 0.
        scrollTo(mPageWidth * LauncherUtilities.getLayoutDirectionSign() - (int) scrollX, getScrollY());
        updateAnimation(mPageWidth * LauncherUtilities.getLayoutDirectionSign() - (int) scrollX, override);
        // An override only moves the UI, without scheduling the end of the move or tracing.
        if (!override) {
            if (scrollX == 0) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "miraFenEx_ending");
                if (Launcher.getInstance() != null) {
                    // Any earlier post is removed first, so the 150 ms delay counts from the
                    // latest zero offset.
                    Launcher.getInstance().getHandler().removeCallbacks(mEndMovingRunFromMirafen);
                    Launcher.getInstance().getHandler().postDelayed(mEndMovingRunFromMirafen, 150);
                }
                mScrollFromMirafenStarted = false;
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } else {
                // Records the exit trace start only once per scroll from Mirafen; the flag resets
                // when the offset reaches 0 or moving ends.
                if (!mScrollFromMirafenStarted) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, getTraceTag(false, true));
                    mScrollFromMirafenStarted = true;
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        }
        if (Logger.DEBUG) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Public entry for offsets reported by the overlay.
     */
    public void onOverlayScrollChanged(float scrollX, boolean override) {
        onOverlayScrollChangedInternal(scrollX, override);
    }

    public final void onOverlayScrollChangedInternal(float scrollX, boolean override) {
        // Repeated offsets are dropped before anything else, even with override, so a forced 0
        // does nothing when the stored offset is already 0.
        if (mScrollXFromMirafen == scrollX) {
            Logger.debug("Launcher.CustomLayoutContainer", "onOverlayScrollChangedInternal the same scroll return");
            return;
        }
        mScrollXFromMirafen = scrollX;
        // These bands only limit logging; they do not affect behaviour.
        if (scrollX < mPageWidth * 0.2f || scrollX > mPageWidth * 0.9f
                || scrollX > mPageWidth * 0.35f && scrollX < mPageWidth * 0.4f
                || scrollX > mPageWidth * 0.65f && scrollX < mPageWidth * 0.7f) {
            Logger.debug("Launcher.CustomLayoutContainer", "onOverlayScrollChangedInternal scroll:" + scrollX);
        }
        // Hiboard自动打开中需要屏蔽updateUI
        if (mAutoOpenMirafen) {
            Logger.debug("Launcher.CustomLayoutContainer", "onOverlayScrollChangedInternal mIsOpenMirafenMoving return");
            return;
        }
        // While the launcher drives the drag, its own scroll is the source of truth, so overlay
        // offsets only update mScrollXFromMirafen.
        if (!mHandleFromLauncher) {
            overlayScrollUI(scrollX, override);
        }
    }

    /**
     * Only records the flag; postResetOpeningApp clears it later.
     */
    public void setOpeningApp(boolean openingApp, String caller) {
        Logger.debug("Launcher.CustomLayoutContainer", "setOpeningApp,mOpeningApp：" + openingApp + ",caller: " + caller);
        mOpeningApp = openingApp;
    }

    public boolean isOpeningApp() {
        return mOpeningApp;
    }

    /**
     * Each call cancels the previous pending reset and posts a new one, so the flag clears 500 ms
     * after the last call. Nothing is posted without the launcher or its handler.
     */
    public void postResetOpeningApp() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Handler handler = launcher.getHandler();
        if (handler == null) {
            return;
        }

        if (mResetOpeningAppRunnable != null) {
            handler.removeCallbacks(mResetOpeningAppRunnable);
        }

        mResetOpeningAppRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("Launcher.CustomLayoutContainer", "delayedResetOpeningApp");
                mOpeningApp = false;
            }
        };
        handler.postDelayed(mResetOpeningAppRunnable, 500);
    }

    /**
     * Forwards an UP to the overlay only after a stillness drag turned back and released
     * interception, and only in all-stop mode. The flag is cleared first, so this happens once per
     * gesture.
     */
    public void notifyMirafenWhenActionUp(MotionEvent event) {
        if (mNotifyMirafenOnUp && LauncherEnvironmentManager.getInstance().isAllStopMode()) {
            Logger.warn("Launcher.CustomLayoutContainer", "notifyMirafenWhenActionUp----------");
            mNotifyMirafenOnUp = false;
            int x = (int) event.getX();
            handleStillnessUp(x);
        }
    }

    @Override
    public BaseListener getPresenter() {
        return mPresenter;
    }

    public void setPresenter(BaseListener presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        setPresenter((BaseListener)presenter);
    }
}
