/*
 * Starts, steers and cancels launcher app-open and app-close window animations through
 * AnimationServerClient, using an icon surface supplied by IconWindowManager.
 * startRemoteTransition wraps the start in a Runnable and either runs it at once or delays it to
 * the end of the current frame. startAppTransition then packs rects, values, windows and a Binder
 * callback into a LauncherAppTransition and stores the returned int handle on the spring
 * animation. The other public methods pass that handle to the client to cancel, reverse, offset,
 * query progress or replace window leashes. Results come back through
 * RemoteAnimationCallback.onTransact, which runs the caller's finished, first-frame and cleared
 * runnables.
 */
package com.evmerel.launcher2.quickstepAppTransition.remote;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

import com.android.launcher3.util.Executors;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoSfAnimaHelper;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.android.quickstep.utils.QuickstepFrameDetector;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;

import anim.strategy.AnimStrategyFactory;
import log2.Logger;
import launcher.transition.FrameDetector;
import app.util3.DraverioHelper;

import java.util.ArrayList;

/**
 * Reached through getInstance, so one handler serves every transition started here, and each icon
 * start overwrites its surface tag, icon and transaction.
 */
public class RemoteTransitionManager {
    public IconWindowManager handler;

    public RemoteTransitionManager() {
        this.handler = new IconWindowManager();
    }

    public static RemoteTransitionManager getInstance() {
        return RemoteTransitionManager.InstanceHolder.getInstance();
    }

    /**
     * transactions and handles are one-element holders shared with the caller. transactions[0] is
     * the transaction handed over, and on the icon path it is first replaced with the handler's
     * own. handles[0] receives the client's handle, which is also set on rectFSpringAnim.
     */
    private void startAppTransition(final IconInfo iconInfo, final boolean isSupported, final boolean isOpen, final int animationType, final Runnable onFinishedRunnable, final Runnable onFirstFrameRunnable, final Runnable onClearedRunnable, final RemoteAnimationTargetCompat[] targets, final RectF startRect, final RectF targetRect, final float startValue, final float targetValue, final float startAlpha, final float targetAlpha, final float extraStartValue, final float extraTargetValue, final boolean useValues, final float[] values, final long[] times, final float factor, final IconType iconType, final int flags, final int mode, final int extra, final SurfaceControl.Transaction[] transactions, final boolean extraFlag, final int[] handles, final RectFSpringAnim rectFSpringAnim, final boolean notificationBadgeEnable, final IconSpace iconSpace) {
        // Takes the window-only path when the icon, its bounds or its content is missing, or when
        // isSupported is false. This path leaves the handler's tag and icon alone and keeps the
        // caller's fresh transaction.
        if (iconInfo == null || iconInfo.bounds == null || iconInfo.content == null || !isSupported) {
            // No usable icon: the start rect also serves as the origin rect
            final RemoteTransitionManager.RemoteAnimationCallback remoteAnimationCallback = new RemoteTransitionManager.RemoteAnimationCallback(onFinishedRunnable, onFirstFrameRunnable, onClearedRunnable);
            final SurfaceControl iconWindow = this.handler.getIconWindow();
            final SurfaceControl badgeWindow = this.handler.getBadgeWindow();
            final int ordinal = iconType.ordinal();
            final SurfaceControl.Transaction transaction = transactions[0];
            // Passes -1 for every badge measurement, the padding values and the space ordinal, and
            // false for both badge flags. The support flag here is the incoming isSupported, not
            // true.
            final LauncherAppTransition launcherAppTransition = new LauncherAppTransition(isOpen, 0, animationType, remoteAnimationCallback, targets, iconWindow, isSupported, badgeWindow, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, false, false, -1, -1.0f, -1.0f, startRect, targetRect, startRect, startValue, targetValue, startAlpha, targetAlpha, extraStartValue, extraTargetValue, useValues, values, times, factor, ordinal, flags, mode, extra, transaction, extraFlag);
            // Stores the handle into handles[0] and onto rectFSpringAnim in one expression.
            rectFSpringAnim.setHandle(handles[0] = AnimationServerClient.startLauncherApp(launcherAppTransition));
        }
        else {
            // With a usable icon but a null targets array, nothing starts: handles[0] stays 0 and
            // rectFSpringAnim gets no handle.
            if (targets != null) {
                // Integer division drops the last three digits of the hash, so a hashCode of
                // 123456789 on an open yields the tag "123456true".
                this.handler.setSurfaceTag(this.handler.hashCode() / 1000 + "" + isOpen);
                this.handler.update(iconInfo);
                // The transaction passed on from here on is the handler's, not the one created in
                // startRemoteTransition.
                transactions[0] = this.handler.transaction;
                // Centers the content's size on the bounds' center. Bounds centered at (100, 200)
                // with 80x60 content give halfWidth 40 and halfHeight 30, and so the rect (60,
                // 170, 140, 230).
                final float centerX = iconInfo.bounds.centerX();
                final float centerY = iconInfo.bounds.centerY();
                final float halfWidth = iconInfo.content.getWidth() * 0.5f;
                final float halfHeight = iconInfo.content.getHeight() * 0.5f;
                final float left = centerX - halfWidth;
                final float top = centerY - halfHeight;
                final RectF originStartRect = new RectF(left, top, halfWidth * 2.0f + left, halfHeight * 2.0f + top);
                Logger.d("RemoteTransitionManager", "startOrCloseApp： startRect：" + startRect.toString() + ", width = " + startRect.width() + ", height = " + startRect.height() + ", targetRect：" + targetRect + ", width = " + targetRect.width() + ", height = " + targetRect.height() + ", originStartRect：" + originStartRect + ", width = " + originStartRect.width() + ", height = " + originStartRect.height() + ", startAlpha = " + startAlpha + ", targetAlpha = " + targetAlpha + ", hashCode = " + this.handler.hashCode());
                // Badge data is sent only when the handler reports support and the icon carries
                // badge info. Otherwise the icon still animates, with -1 badge values.
                if (this.handler.isSupported && iconInfo.notificationBadgeInfo != null) {
                    Logger.d("RemoteTransitionManager", "badgeRightMarginItemIconRight = " + iconInfo.notificationBadgeInfo.badgeRightMarginItemIconRight + ", badgeTopMarginItemIconTop = " + iconInfo.notificationBadgeInfo.badgeTopMarginItemIconTop + ", badgeWidth = " + iconInfo.notificationBadgeInfo.badgeWidth + ", badgeHeight = " + iconInfo.notificationBadgeInfo.badgeHeight + ", isNeedRefreshBadgeAlpha = true, originIconDrawableScale = " + iconInfo.originIconDrawableScale + ", notificationBadgeEnable = " + notificationBadgeEnable + ", iconSpace = " + iconSpace.ordinal() + ", IconControllerUtils.getIconTopPadding() = " + IconControllerUtils.getIconTopPadding() + ", IconControllerUtils.getIconLeftPadding() = " + IconControllerUtils.getIconLeftPadding());
                    final RemoteAnimationCallback remoteAnimationCallback = new RemoteAnimationCallback(onFinishedRunnable, onFirstFrameRunnable, onClearedRunnable);
                    final SurfaceControl iconWindow = this.handler.getIconWindow();
                    final SurfaceControl badgeWindow = this.handler.getBadgeWindow();
                    final IconInfo.NotificationBadgeInfo notificationBadgeInfo = iconInfo.notificationBadgeInfo;
                    final float badgeRightMarginItemIconRight = notificationBadgeInfo.badgeRightMarginItemIconRight;
                    final float badgeTopMarginItemIconTop = notificationBadgeInfo.badgeTopMarginItemIconTop;
                    final float badgeWidth = notificationBadgeInfo.badgeWidth;
                    final float badgeHeight = notificationBadgeInfo.badgeHeight;
                    final float originIconDrawableScale = iconInfo.originIconDrawableScale;
                    final int spaceOrdinal = iconSpace.ordinal();
                    final float iconTopPadding = IconControllerUtils.getIconTopPadding();
                    final float iconLeftPadding = IconControllerUtils.getIconLeftPadding();
                    final int typeOrdinal = iconType.ordinal();
                    final SurfaceControl.Transaction transaction = transactions[0];
                    // Argument order matters: badge offsets, size and scale come first, then the
                    // two badge flags, the space ordinal, and the top and left padding, followed
                    // by the three rects with originStartRect last.
                    final LauncherAppTransition launcherAppTransition = new LauncherAppTransition(isOpen, 0, animationType, remoteAnimationCallback, targets, iconWindow, true, badgeWindow, badgeRightMarginItemIconRight, badgeTopMarginItemIconTop, badgeWidth, badgeHeight, originIconDrawableScale, true, notificationBadgeEnable, spaceOrdinal, iconTopPadding, iconLeftPadding, startRect, targetRect, originStartRect, startValue, targetValue, startAlpha, targetAlpha, extraStartValue, extraTargetValue, useValues, values, times, factor, typeOrdinal, flags, mode, extra, transaction, extraFlag);
                    handles[0] = AnimationServerClient.startLauncherApp(launcherAppTransition);
                    rectFSpringAnim.setHandle(handles[0]);
                }
                else {
                    final RemoteAnimationCallback remoteAnimationCallback = new RemoteAnimationCallback(onFinishedRunnable, onFirstFrameRunnable, onClearedRunnable);
                    final SurfaceControl iconWindow = this.handler.getIconWindow();
                    final SurfaceControl badgeWindow = this.handler.getBadgeWindow();
                    final int typeOrdinal = iconType.ordinal();
                    final SurfaceControl.Transaction transaction = transactions[0];
                    final LauncherAppTransition launcherAppTransition = new LauncherAppTransition(isOpen, 0, animationType, remoteAnimationCallback, targets, iconWindow, true, badgeWindow, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, false, false, -1, -1.0f, -1.0f, startRect, targetRect, originStartRect, startValue, targetValue, startAlpha, targetAlpha, extraStartValue, extraTargetValue, useValues, values, times, factor, typeOrdinal, flags, mode, extra, transaction, extraFlag);
                    handles[0] = AnimationServerClient.startLauncherApp(launcherAppTransition);
                    rectFSpringAnim.setHandle(handles[0]);
                }
            }
        }
    }

    /**
     * Takes a handle produced by startAppTransition and passes it straight to the client.
     */
    public void cancelAnimation(final int handle) {
        Logger.d("RemoteTransitionManager", "cancelAnimation");
        AnimationServerClient.cancel(handle);
    }

    public IconWindowManager getHandler() {
        return this.handler;
    }

    /**
     * Returns the client's progress for the handle as is, with nothing cached locally.
     */
    public float getAnimationValue(final int handle) {
        return AnimationServerClient.getProgress(handle);
    }

    /**
     * The client's boolean is returned unchanged, and values and times are passed straight
     * through.
     */
    public boolean reverseAppWindow(final int appWindowAnimHandler, final boolean isOpenWindow, final float[] values, final long[] times) {
        Logger.d("RemoteTransitionManager", "reverseAppWindow appWindowAnimHandler:" + appWindowAnimHandler + ",isOpenWindow:" + isOpenWindow);
        return AnimationServerClient.reverse(appWindowAnimHandler, isOpenWindow, values, times);
    }

    public void updateAppWindowAnim(final int handle, final float offsetX, final float offsetY) {
        AnimationServerClient.sendOffset(handle, offsetX, offsetY);
    }

    /**
     * quickswitchEnable is forwarded as startAppTransition's isSupported and targetTaskId as its
     * animationType. Every argument is captured in one Runnable, so a delayed start uses exactly
     * the same inputs.
     */
    @SuppressLint({ "DefaultLocale" })
    @RequiresApi(api = 33)
    public void startRemoteTransition(final com.android.quickstep.utils.RectFSpringAnim rectFSpringAnim, final IconInfo iconInfo, final boolean quickswitchEnable, final int targetTaskId, final RemoteAnimationTargetCompat[] targets, final RectF startRect, final RectF targetRect, final float startValue, final float targetValue, final float startAlpha, final float targetAlpha, final float extraStartValue, final float extraTargetValue, final boolean useValues, final float[] values, final long[] times, final float factor, final Runnable onFinishedRunnable, final Runnable onFirstFrameRunnable, final Runnable onClearedRunnable, final boolean isOpen, final boolean notificationBadgeEnable, final boolean isQuickOpenAnimateOpenApp, final IconSpace iconSpace, final IconType iconType, final int flags, final int mode, final int extra, final boolean extraFlag) {
        // Captured locals must be effectively final, so one-element arrays let the lambda write
        // results. handles[0] starts at 0 and transactions[0] at a new Transaction.
        final int[] handles = { 0 };
        final SurfaceControl.Transaction[] transactions = { new SurfaceControl.Transaction() };
        final Runnable runnable = () -> this.startAppTransition(iconInfo, quickswitchEnable, isOpen, targetTaskId, onFinishedRunnable, onFirstFrameRunnable, onClearedRunnable, targets, startRect, targetRect, startValue, targetValue, startAlpha, targetAlpha, extraStartValue, extraTargetValue, useValues, values, times, factor, iconType, flags, mode, extra, transactions, extraFlag, handles, rectFSpringAnim, notificationBadgeEnable, iconSpace);
        // Elapsed uptime since the quick-open tasks appeared. A value of zero or less, or one of
        // at least a frame interval, makes the start run inline.
        final long takeTime = SystemClock.uptimeMillis() - VivoSfAnimaHelper.quickOpenOnTasksAppearedTime;
        final long frameInterval = VivoDisplayHelper.get(LauncherApplication.getInstance()).getFrameInterval();
        Logger.d("RemoteTransitionManager", "isQuickOpenAnimateOpenApp takeTime:" + takeTime + ", isQuickOpenAnimateOpenApp:" + isQuickOpenAnimateOpenApp + ", frameInterval:" + frameInterval);
        // Example: with a frameInterval of 16 and a takeTime of 5, the start is posted with a
        // delay of 11. A takeTime of 20 or 0 runs it at once on the calling thread.
        if (isQuickOpenAnimateOpenApp && takeTime > 0L && takeTime < frameInterval) {
            // Quick open: start only after the rest of the current frame has passed
            Logger.d("RemoteTransitionManager", "isQuickOpenAnimateOpenApp takeTime2:" + takeTime);
            AnimStrategyFactory.currentStrategy().postDelayed3(runnable, frameInterval - takeTime);
        }
        else {
            runnable.run();
        }
    }

    /**
     * Returns whatever list the client provides for an upward-slide interruption of this handle.
     */
    public ArrayList<Float> getUpSlideInterruptValues(final int handle) {
        Logger.d("RemoteTransitionManager", "upSlideInterruptAnimation");
        return AnimationServerClient.upSlideInterrupt(handle);
    }

    /**
     * Passes a new set of window surfaces to the client for an existing handle.
     */
    public void setSurfaceControls(final int handle, final ArrayList<SurfaceControl> list) {
        AnimationServerClient.updateWindowLeashs(handle, list);
    }

    /**
     * Holder idiom: the JVM initializes this class once, thread-safely, on the first getInstance
     * call, so INSTANCE is built lazily without locking.
     */
    public static class InstanceHolder
    {
        public static final RemoteTransitionManager INSTANCE;

        static {
            INSTANCE = new RemoteTransitionManager();
        }

        public static RemoteTransitionManager getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    /**
     * Handed to the client inside each LauncherAppTransition. The incoming transaction code
     * selects which runnables run, and any of the three may be null.
     */
    public static class RemoteAnimationCallback extends Binder
    {
        public Runnable onClearedRunnable;
        public Runnable onFinishedRunnable;
        public Runnable onFirstFrameRunnable;

        public RemoteAnimationCallback(final Runnable onFinishedRunnable, final Runnable onFirstFrameRunnable, final Runnable onClearedRunnable) {
            this.onFinishedRunnable = onFinishedRunnable;
            this.onFirstFrameRunnable = onFirstFrameRunnable;
            this.onClearedRunnable = onClearedRunnable;
        }

        /**
         * Sends -1, an empty string and spareFlag to DraverioHelper.notifyTouchApp.
         */
        public static void resetAnimationState() {
            DraverioHelper.notifyTouchApp(-1, "", DraverioHelper.spareFlag);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Code 1 means finished. The parcel must hold, in this order, the handle, canceled,
            // interrupted, the real frame ratio and the vsync rate; reading them in another order
            // would misread every later field.
            if (code == 1) {
                final int handle = data.readInt();
                final boolean canceled = data.readBoolean();
                final boolean interrupted = data.readBoolean();
                final float realFrameRatio = data.readFloat();
                Logger.d("RemoteTransitionManager", "onAnimationFinished-handle:" + handle + ",canceled:" + canceled + ",interrupted:" + interrupted + ",realFrameRatio:" + realFrameRatio + ",sfVsyncRate:" + data.readFloat());
                // Both frame detectors get the ratio before the finished runnable runs. Only this
                // code returns true directly without reaching the base class.
                FrameDetector.getInstance().setRealFrameRatio(realFrameRatio);
                QuickstepFrameDetector.setFrameRatio(realFrameRatio);
                if (this.onFinishedRunnable != null) {
                    this.onFinishedRunnable.run();
                }
                return true;
            }
            // Code 10001 means first frame. The reset is queued on UI_BOOST_EXECUTOR, while the
            // runnable runs here on the thread that delivered the transaction.
            if (code == 10001) {
                Executors.UI_BOOST_EXECUTOR.execute(() -> resetAnimationState());
                Logger.d("RemoteTransitionManager", "on first frame callback");
                if (this.onFirstFrameRunnable != null) {
                    this.onFirstFrameRunnable.run();
                }
            }
            // Code 10002 means cleared. It runs the cleared runnable and then the finished one, so
            // the finished work happens even when code 1 never arrives.
            if (code == 10002) {
                Logger.d("RemoteTransitionManager", "transition is cleared with unFinished");
                if (this.onClearedRunnable != null) {
                    this.onClearedRunnable.run();
                }
                if (this.onFinishedRunnable != null) {
                    this.onFinishedRunnable.run();
                }
            }
            // Codes 10001 and 10002 also end here after their own work, so the Binder base class
            // still handles them.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
