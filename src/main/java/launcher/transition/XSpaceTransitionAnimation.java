/*
 * Builds three spring-driven window animations for remote animation targets. The enter animation
 * shrinks a rect 2.5 times the window's size onto the window bounds while alpha goes from 0 to 1.
 * The maximize animation grows the window from a start rect, or from the running close animation's
 * current frame, to its full bounds. The minimize animation shrinks it toward the hotseat XSpace
 * icon rect and fades it out. Each method tunes six springs of a RectFSpringAnim, with every
 * stiffness divided by the display scale, and registers an applier bound to the launcher's drag
 * layer with the target set. Each update listener turns the current rect, radius and alpha into
 * per-target SurfaceParams; the maximize and minimize listeners also keep the shared state field
 * current.
 */
package launcher.transition;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.util.Pair;
import android.view.IRecentsAnimationController;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.RotateUtil;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.DragLayer;

import log2.Logger;

import app.util3.LauncherUtilities;

public class XSpaceTransitionAnimation {
    /**
     * Spring tuning for getXSpaceMaximizeAnimation: the start and end alpha, plus a damping and
     * stiffness pair per animated property. Each stiffness is divided by the display scale when
     * applied, so a scale of 2 turns the alpha stiffness of 700 into 350.
     */
    public float maxStartAlpha = 0f;
    public float maxEndAlpha = 1f;
    public float maxAlphaDamping = 1f;
    public float maxAlphaStiffness = 700f;
    public float maxCenterXDamping = 1f;
    public float maxCenterXStiffness = 550f;
    public float maxCenterYDamping = 1f;
    public float maxCenterYStiffness = 550f;
    public float maxWidthDamping = 1f;
    public float maxWidthStiffness = 450f;
    public float maxClipDamping = 1f;
    public float maxClipStiffness = 450f;
    public float maxCornerDamping = 1f;
    public float maxCornerStiffness = 550f;

    /**
     * Spring tuning for createWindowAnimationToHome. minEndAlphaBase becomes the final alpha, so
     * at 0 the window ends fully transparent.
     */
    public float minEndAlphaBase = 0f;
    public float minAlphaDamping = 1f;
    public float minAlphaStiffness = 500f;
    public float minCenterXDamping = 1f;
    public float minCenterXStiffness = 450f;
    public float minCenterYDamping = 1f;
    public float minCenterYStiffness = 450f;
    public float minWidthDamping = 1f;
    public float minWidthStiffness = 450f;
    public float minClipDamping = 1f;
    public float minClipStiffness = 450f;
    public float minCornerDamping = 1f;
    public float minCornerStiffness = 220f;

    /**
     * Thresholds handed to setSpringMinimumVisibleChange by the maximize and minimize animations.
     * They are static, so a change here affects every instance.
     */
    public static float minCenterXChange = 1f;
    public static float minCenterYChange = 1f;
    public static float minWidthChange = 1f;
    public static float minClipProgressChange = 0.001f;
    public static float minAlphaChange = 1f;
    public static float minCornerRadiusChange = 0.05f;

    /**
     * Returned by getAppRotation. Inside the builder methods, a local appRotation read from the
     * Pair shadows this field.
     */
    public int appRotation = ROTATION_UNSET;
    /**
     * The builders compare the rotation from the Pair with the literal 0, not with these
     * constants, to choose between the rotated and unrotated paths.
     */
    public static int ROTATION_UNSET = -1;
    public static int ROTATION_DEFAULT = 0;
    public static int ROTATION_LANDSCAPE = 1;

    /**
     * End rect, corner radius and alpha of the minimize animation, rewritten by each
     * createWindowAnimationToHome call. The radius is only reassigned when hotseat content exists;
     * otherwise it keeps the previous value, or 0 before any assignment.
     */
    public RectF minStep1TargetRect;
    public float minStep1TargetRadius;
    public float minStep1TargetAlpha;
    
    /**
     * End rect, corner radius and alpha of the maximize animation, rewritten by each
     * getXSpaceMaximizeAnimation call.
     */
    public RectF maxStep1TargetRect;
    public float maxStep1TargetRadius;
    public float maxStep1TargetAlpha;

    /**
     * Which of the two window animations built here is still moving: maximizing from the icon,
     * minimizing to home, or neither. Each update listener sets it until the progress reaches 1.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_MAXIMIZING = 1;
    public static final int STATE_MINIMIZING = 2;
    /**
     * Written from the update listeners and read through getState. Being volatile, a read on
     * another thread sees the latest write.
     */
    public volatile int state = STATE_IDLE;

    public int getState() {
        return state;
    }

    public int getAppRotation() {
        return appRotation;
    }

    /**
     * Builds the enter animation. The window starts as a rect centered on its target bounds at 2.5
     * times their width and height, then springs down to the bounds with zero corner radius while
     * alpha rises from 0 to 1. Unlike the other two builders, it never writes the state field.
     */
    public RectFSpringAnim getXSpaceEnterAnimation(final RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetSet targetSet,
                                                   Pair<Rect, Integer> appWindowAndRotation,
                                                   LauncherAnimationRunner.AnimationResult result,
                                                   IRecentsAnimationController controller) {
        Rect windowTargetBounds = appWindowAndRotation.first;
        Logger.debug("XSpaceTransitionAnimation", "getXSpaceEnterAnimation windowTargetBounds:" + windowTargetBounds);
        final float targetCenterX = 0.5f * (windowTargetBounds.right + windowTargetBounds.left);
        final float targetCenterY = 0.5f * (windowTargetBounds.bottom + windowTargetBounds.top);
        RectF rectF = new RectF(windowTargetBounds.left, windowTargetBounds.top,
                windowTargetBounds.right, windowTargetBounds.bottom);
        // Example: bounds (0,0,1080,2400) give center (540,1200) and a 2700x6000 start rect, so
        // startRect is (-810,-1800,1890,4200).
        float startWidth = rectF.width() * 2.5f;
        float startHeight = rectF.height() * 2.5f;
        RectF startRect = new RectF(targetCenterX - 0.5f * startWidth, targetCenterY - 0.5f * startHeight,
                targetCenterX + 0.5f * startWidth,
                targetCenterY + 0.5f * startHeight);
        // All six stiffnesses are divided by this scale. At a scale of 1.25 the center springs get
        // 128 instead of 160, so the motion is slower.
        final float durationScale = LauncherTransitionController.getDisplayScale();
        Logger.debug("XSpaceTransitionAnimation", "getXSpaceEnterAnimation durationScale:" + durationScale);
        // Arguments are start rect, end rect, start and end radius (both 0), then start and end
        // alpha (0 to 1).
        RectFSpringAnim anim = new RectFSpringAnim(startRect, rectF, 0, 0, 0, 1f);
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1f, 160f / durationScale);
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1f, 160f /durationScale);
        anim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1f, 220f / durationScale);
        anim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1f, 220f / durationScale);
        anim.setSpringParams(RectFSpringAnim.RECT_ALPHA, 1f, 400f / durationScale);
        anim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, 1f, 150f / durationScale);
        final long alphaStartDelayTime = 0;
        anim.setAlphaStartDelayTime(alphaStartDelayTime);
        final Matrix matrix = new Matrix();
        final Launcher launcher = Launcher.getInstance();
        // The drag layer is null when there is no launcher instance or it has no drag layer; the
        // applier is built with that value either way.
        final DragLayer dragLayer = (launcher == null || Launcher.getInstance().getDragLayer() == null)
                ? null : Launcher.getInstance().getDragLayer();
        final SyncRtSurfaceTransactionApplierCompat applier = new SyncRtSurfaceTransactionApplierCompat(dragLayer);
        // The applier is registered with the target set once, before the listener starts
        // scheduling SurfaceParams through it.
        targetSet.addDependentTransactionApplier(applier);
        anim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(float progress, RectF currentRect, float radius, float alpha) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "XSpace enter app alpha:" + alpha);
                // Logs only the first tenth of the progress and the final frame, to keep per-frame
                // logging down.
                if (progress < 0.1f || progress == 1f) {
                    Logger.info2("XSpaceTransitionAnimation", "XSpace enter app progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha);
                }
                // Computed once per frame from the targets and passed to getLayer for each
                // target's layer.
                final int targetMode = LauncherTransitionController.getNonLauncherTargetMode(targets);
                final SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams
                        = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
                // Each iteration fills its own slot i, so the array ends up in target order
                // whichever way the loop runs. The one matrix object is reset on every iteration.
                for (int i = targets.length - 1; i >= 0; i--) {
                    RemoteAnimationTargetCompat app = targets[i];
                    Rect contentInsets;
                    float curAlpha = alpha;
                    float curCornerRadius = radius;
                    if (LauncherTransitionController.isLauncherTarget(app)) {
                        // Launcher targets stay in place, fully opaque and without corners
                        matrix.setTranslate(app.position.x, app.position.y);
                        contentInsets = new Rect(app.sourceContainerBounds);
                        curAlpha = 1f;
                        curCornerRadius = 0f;
                    } else {
                        // Starts from a copy of the source bounds, so trimming the bottom below
                        // leaves app.sourceContainerBounds unchanged.
                        contentInsets = new Rect(app.sourceContainerBounds);
                        RectF currentWindowBounds = new RectF(currentRect);
                        // Crops the source to the current rect's aspect ratio: bottom = top +
                        // (height/width) * source width. Example: source (0,0,1080,2400) and a
                        // current rect of 540x600 give bottom = 0 + 1.111 * 1080 = 1200, and FILL
                        // then scales that 1080x1200 crop by 0.5 into the rect.
                        int bottom = (int) (contentInsets.top + currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.width());
                        contentInsets.bottom = bottom;
                        RectF targetBounds = new RectF(contentInsets);
                        matrix.setRectToRect(targetBounds, currentWindowBounds, Matrix.ScaleToFit.FILL);
                    }
                    surfaceParams[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash,
                            curAlpha, matrix, contentInsets,
                            RemoteAnimationProvider.getLayer(app, targetMode), curCornerRadius);
                }
                // The maximize and minimize listeners use scheduleApply; this one uses
                // scheduleApplyNotSyncWithLauncher.
                applier.scheduleApplyNotSyncWithLauncher(surfaceParams);
                Trace.traceEnd(8);
            }
        });
        // The maximize animation sets the same flag; the minimize animation instead calls
        // setSupportSFAnim(false).
        anim.setIsOnlyWindowAnim(true);

        return anim;
    }

    /**
     * Builds the maximize animation, from curStartRect to the window bounds. When
     * takeOverCloseAnim is set, the start rect, radius and alpha come from the running close
     * animation so the motion picks up where it is. For a rotated app the end rect is first moved
     * into the coordinate space the spring runs in.
     */
    public RectFSpringAnim getXSpaceMaximizeAnimation(float scroll, RectF startRect, final RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetSet targetSet,
                                                      Pair<Rect, Integer> appWindowAndRotation,
                                                      LauncherAnimationRunner.AnimationResult result,
                                                      IRecentsAnimationController controller, Rect homeContentInsets, Rect minimizedHomeBounds,
                                                      boolean takeOverCloseAnim) {

        LauncherTransitionController controller1 = LauncherTransitionController.getInstance();
        Rect windowTargetBounds = appWindowAndRotation.first;
        int appRotation = appWindowAndRotation.second;

        maxStep1TargetRect = new RectF(windowTargetBounds.left, windowTargetBounds.top,
                windowTargetBounds.right, windowTargetBounds.bottom);
        Launcher launcher = Launcher.getInstance();
        // Falls back to 1 when the launcher, hotseat or hotseat content is missing, and the next
        // line also replaces a scale of exactly 0 with 1.
        float itemScale = launcher != null && Launcher.getInstance().getHotseat() != null
                && Launcher.getInstance().getHotseat().getContent() != null
                ? Launcher.getInstance().getHotseat().getContent().getItemScale() : 1f ;
        itemScale = itemScale == 0f ? 1f : itemScale;

        // sx is the ratio of window width to start-rect width, or 1 when that ratio is not finite,
        // as with a zero-width start rect. Example: a 1080-wide window and a 135-wide start rect
        // give sx = 8, so with itemScale 1 and density 3 the start radius is 24.
        float sx = LauncherUtilities.isFiniteFloat(windowTargetBounds.width() / startRect.width())
                ? windowTargetBounds.width() / startRect.width() : 1f;
        float startRadius = itemScale * LauncherEnvironmentManager.getInstance().getScreenDensity() * sx;
        // The end corner radius is whatever getScrollProgress returns at build time.
        maxStep1TargetRadius = LauncherTransitionController.getInstance().getScrollProgress();
        float startAlpha = maxStartAlpha;
        maxStep1TargetAlpha = maxEndAlpha;
        Logger.info2("XSpaceTransitionAnimation", "getXSpaceMaximizeAnimation: takeOverCloseAnim=" + takeOverCloseAnim);
        final RectF curStartRect;
        // Takes over the close animation: the rect and alpha come from its current frame, and the
        // radius from its next frame, one display frame interval ahead. On this path, startRect
        // only feeds sx, and the radius that sx produced is then overwritten.
        if (takeOverCloseAnim) {
            // Continue from the state of the running close animation
            AppTransitionAnimInfo animInfo = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).getAppCloseInfo();
            long frameIntervalMs = VivoDisplayHelper.get(LauncherApplication.getInstance()).getFrameInterval();
            curStartRect = animInfo.appWindowAnim.getCurrentRect();
            startRadius = animInfo.appWindowAnim.getNextFrameCornerRadius(frameIntervalMs);
            startAlpha = animInfo.appWindowAnim.getCurrentAlpha();
        } else {
            curStartRect = startRect;
        }

        // home2LauncherMatrix rotates from 0 to appRotation, and launcher2HomeMatrix is its
        // inverse. The end rect is mapped by the inverse here, and each frame the listener maps
        // the current rect back through home2LauncherMatrix. So the last frame lands back on the
        // window bounds.
        Matrix home2LauncherMatrix = new Matrix();
        RotateUtil.applyWindowToHomeRotation(home2LauncherMatrix, 0, appRotation);
        Matrix launcher2HomeMatrix = new Matrix();
        home2LauncherMatrix.invert(launcher2HomeMatrix);
        // Only rotated apps have their end rect remapped; with rotation 0 the spring runs directly
        // in window coordinates.
        if (appRotation != 0) {
            Logger.info2("XSpaceTransitionAnimation", "getXSpaceMaximizeAnimation horizontal app: startRect=" + curStartRect + " mMaxStep1TargetRect:" + maxStep1TargetRect + ":startAlpha:" + startAlpha);
            Matrix op2Home = new Matrix();
            // Translating by 0 leaves the rect unchanged. Only the launcher2HomeMatrix mapping
            // moves it.
            int left2Top = 0;
            op2Home.postTranslate(left2Top, 0);
            op2Home.mapRect(maxStep1TargetRect);
            launcher2HomeMatrix.mapRect(maxStep1TargetRect);
            Matrix launcher2Op1Matrix = new Matrix();
            launcher2Op1Matrix.postTranslate(-1 * left2Top, 0);
            launcher2Op1Matrix.mapRect(maxStep1TargetRect);
            Logger.debug("XSpaceTransitionAnimation", "getXSpaceMaximizeAnimation launcher coordinate space mMaxStep1TargetRect:" + maxStep1TargetRect);
        }
        Logger.info2("XSpaceTransitionAnimation", "getXSpaceMaximizeAnimation: startRect=" + curStartRect + " startRadius=" + startRadius
                    + " startAlpha=" + startAlpha);
        RectFSpringAnim anim = new RectFSpringAnim(curStartRect, maxStep1TargetRect,
                startRadius, maxStep1TargetRadius, startAlpha, maxStep1TargetAlpha);
        // getDisplayScale is read again for each property, so all six stiffnesses use the scale
        // current at build time.
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, maxCenterXDamping,  maxCenterXStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, maxCenterYDamping, maxCenterYStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_WIDTH, maxWidthDamping, maxWidthStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, maxClipDamping, maxClipStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_ALPHA, maxAlphaDamping, maxAlphaStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, maxCornerDamping, maxCornerStiffness/LauncherTransitionController.getDisplayScale());

        final long alphaStartDelayTime = 0;
        anim.setAlphaStartDelayTime(alphaStartDelayTime);
        // These thresholds come from the shared static fields, the same values the minimize
        // animation uses.
        anim.setSpringMinimumVisibleChange(minCenterXChange, minCenterYChange, minWidthChange, minClipProgressChange, minAlphaChange, minCornerRadiusChange);
        final Matrix matrix = new Matrix();
        final Launcher launcher1 = Launcher.getInstance();
        // Same null handling as the enter animation: without a launcher or drag layer, the applier
        // receives null.
        final DragLayer dragLayer = (launcher1 == null || Launcher.getInstance().getDragLayer() == null)
                ? null : Launcher.getInstance().getDragLayer();
        final SyncRtSurfaceTransactionApplierCompat applier = new SyncRtSurfaceTransactionApplierCompat(dragLayer);
        targetSet.addDependentTransactionApplier(applier);
        anim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(float progress, RectF currentRect, float radius, float alpha) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "xspace maximize app progress:" + progress + ", alpha:" + alpha);
                // Every frame below full progress reports maximizing, and the frame at progress 1
                // resets the state to idle.
                state = progress < 1f ? STATE_MAXIMIZING : STATE_IDLE;
                if (progress < 0.1f || progress == 1f) {
                    Logger.info2("XSpaceTransitionAnimation", "xspace maximize app progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha);
                }
                // Layer mode for this frame, computed once and used for every target below.
                final int targetMode = LauncherTransitionController.getNonLauncherTargetMode(targets);
                final SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams
                        = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
                for (int i = targets.length - 1; i >= 0; i--) {
                    RemoteAnimationTargetCompat app = targets[i];
                    float curAlpha = alpha;
                    float curCornerRadius = radius;
                    Rect contentInsets;
                    if (LauncherTransitionController.isLauncherTarget(app)) {
                        matrix.setTranslate(app.position.x, app.position.y);
                        contentInsets = new Rect(app.sourceContainerBounds);
                        curAlpha = 1f;
                        curCornerRadius = 0f;
                    } else {
                        // Works on a copy, so the crops below never change the target's own source
                        // bounds.
                        contentInsets = new Rect(app.sourceContainerBounds);
                        RectF currentWindowBounds = new RectF(currentRect);
                        // While a reverse open runs, a rotated app maps its source into the
                        // rotated current rect, like the branch below.
                        if (!controller1.isReverseOpenRunning()) {
                            if (appRotation != 0) {
                                // Rotated app: crop the source horizontally to the current aspect ratio
                                float width = currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.height();
                                contentInsets.left = (int) (contentInsets.left + (app.sourceContainerBounds.width() - width) * 0.5f);
                                contentInsets.right = (int) (contentInsets.right - (app.sourceContainerBounds.width() - width) * 0.5f);
                                RectF homeFixWindowBounds = new RectF();
                                // The current rect is in the spring's coordinate space, so it is
                                // mapped back through home2LauncherMatrix before the source is
                                // fitted into it.
                                home2LauncherMatrix.mapRect(homeFixWindowBounds, currentWindowBounds);
                                RectF targetBounds = new RectF(contentInsets);
                                matrix.setRectToRect(targetBounds, homeFixWindowBounds, Matrix.ScaleToFit.FILL);
                            } else {
                                // Unrotated app: the same bottom crop as the enter animation, so
                                // the source keeps the current rect's aspect ratio.
                                int bottom = (int) (contentInsets.top + currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.width());
                                contentInsets.bottom = bottom;
                                RectF targetBounds = new RectF(contentInsets);
                                matrix.setRectToRect(targetBounds, currentWindowBounds, Matrix.ScaleToFit.FILL);
                            }

                        } else {
                            if (appRotation != 0) {
                                // Same width crop as the rotated branch above, centered by
                                // trimming half the excess from each side.
                                float startRectWidth = currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.height();
                                contentInsets.left = (int) (contentInsets.left + (app.sourceContainerBounds.width() - startRectWidth) * 0.5f);
                                contentInsets.right = (int) (contentInsets.right - (app.sourceContainerBounds.width() - startRectWidth) * 0.5f);
                                RectF curLauncherWindownBounds = new RectF();
                                home2LauncherMatrix.mapRect(curLauncherWindownBounds, currentWindowBounds);
                                RectF targetBounds = new RectF(contentInsets);
                                matrix.setRectToRect(targetBounds, curLauncherWindownBounds, Matrix.ScaleToFit.FILL);
                            } else {
                                // Same bottom crop to the current aspect ratio as in the unrotated
                                // branch above.
                                int bottom = (int) (contentInsets.top + currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.width());
                                contentInsets.bottom = bottom;
                                RectF targetBounds = new RectF(contentInsets);
                                matrix.setRectToRect(targetBounds, currentWindowBounds, Matrix.ScaleToFit.FILL);
                            }
                        }
                    }
                    // Launcher targets get alpha 1 and radius 0 here; all other targets get the
                    // spring's alpha and radius for this frame.
                    surfaceParams[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash,
                            curAlpha, matrix, contentInsets,
                            RemoteAnimationProvider.getLayer(app, targetMode), curCornerRadius);
                }
                // Unlike the enter listener, this one uses scheduleApply.
                applier.scheduleApply(surfaceParams);
                Trace.traceEnd(8);
            }
        });
        anim.setIsOnlyWindowAnim(true);

        return anim;
    }

    /**
     * Builds the minimize animation: the window goes from its full bounds to the hotseat XSpace
     * icon rect, corner radius from 0 to a scaled icon size, and alpha from 1 to minEndAlphaBase.
     * For a rotated app, the start rect is moved into the spring's coordinate space instead of the
     * end rect.
     */
    public RectFSpringAnim createWindowAnimationToHome(float scroll, final RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetSet targetSet,
                                                             Pair<Rect, Integer> appWindowAndRotation,
                                                             LauncherAnimationRunner.AnimationResult result) {
        LauncherTransitionController.getInstance();
        Rect windowTargetBounds = appWindowAndRotation.first;
        int appRotation = appWindowAndRotation.second;
        RectF homeRect = new RectF();
        // The fallback end rect is a 2x2 square with halfWidth used for both x and y. A 1080-wide
        // window gives (539,539,541,541).
        float halfWidth = 0.5f * windowTargetBounds.width();
        RectF rectF = new RectF(windowTargetBounds.left, windowTargetBounds.top,
                windowTargetBounds.right, windowTargetBounds.bottom);
        minStep1TargetRect = new RectF(halfWidth - 1f, halfWidth-1f, halfWidth + 1f, halfWidth + 1f);

        // Shrink towards the XSpace icon in the hotseat when it is available
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null && Launcher.getInstance().getHotseat().getXSpaceIconRect() != null) {
            homeRect.set(Launcher.getInstance().getHotseat().getXSpaceIconRect());
            // Rebuilding from center and half sizes reproduces the icon rect's own bounds.
            float width = 0.5f * homeRect.width();
            float height = 0.5f * homeRect.height();
            minStep1TargetRect.set(homeRect.centerX() - width, homeRect.centerY() - height, homeRect.centerX() + width, homeRect.centerY() + height);
        }
        Logger.debug("XSpaceTransitionAnimation", "createWindowAnimationToHome startRect:" + rectF + ", mMinStep1TargetRect:"
                + minStep1TargetRect + ", appRotation:" + appRotation);

        // Same rotation pair as the maximize animation; here the start rect is mapped by the
        // inverse, and the listener maps each frame back.
        Matrix home2LauncherMatrix = new Matrix();
        RotateUtil.applyWindowToHomeRotation(home2LauncherMatrix, 0, appRotation);
        Matrix launcher2HomeMatrix = new Matrix();
        home2LauncherMatrix.invert(launcher2HomeMatrix);
        // Ratio of window width to end-rect width, or 1 when not finite. A 1080-wide window gives
        // 540 for the 2-wide fallback rect and 7.2 for a 150-wide icon.
        float windowEndScale = LauncherUtilities.isFiniteFloat(windowTargetBounds.width() / minStep1TargetRect.width())
                ? windowTargetBounds.width() / minStep1TargetRect.width() : 1f;
        // The translations by 0 leave the rect as is; only the launcher2HomeMatrix mapping moves
        // it.
        if (appRotation != 0) {
            Matrix op2Home = new Matrix();

            int left2Top = 0;
            op2Home.postTranslate(left2Top, 0);
            op2Home.mapRect(rectF);

            launcher2HomeMatrix.mapRect(rectF);
            Logger.debug("XSpaceTransitionAnimation", "createWindowAnimationToHome launcher coordinate space startRect:" + rectF);
        }
        float itemScale;
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null && Launcher.getInstance().getHotseat().getContent() != null) {
            itemScale = Launcher.getInstance().getHotseat().getContent().getItemScale();
            // Replaces zero or negative scales with 1; the maximize animation only replaces
            // exactly 0.
            itemScale = itemScale <= 0f ? 1f : itemScale;

            // End radius = itemScale * icon size in pixels * windowEndScale. Example: scale 1, a
            // 60 px icon size and windowEndScale 7.2 give 432.
            minStep1TargetRadius = itemScale * Launcher.getInstance().getHotseat().getResources().getDimensionPixelOffset(R.dimen.x_space_icon_size) * windowEndScale;
        } else {
            itemScale = 1f;
        }
        // The window starts square and fully opaque, and ends at the alpha in minEndAlphaBase.
        minStep1TargetAlpha = minEndAlphaBase;
        float startRadius = 0f;
        float startAlpha = 1f;

        Logger.info2("XSpaceTransitionAnimation", "createWindowAnimationToHome: startRect=" + rectF + " startRadius=" + startRadius
                + ", mMinStep1TargetRadius:" + minStep1TargetRadius + " startAlpha=" + startAlpha + ", mMinStep1TargetAlpha:" + minStep1TargetAlpha
                + ":itemScale:" + itemScale + ":windowEndScale:" + windowEndScale);
        RectFSpringAnim anim = new RectFSpringAnim(rectF, minStep1TargetRect, startRadius, minStep1TargetRadius, startAlpha, minStep1TargetAlpha);
        float centerXDamping = minCenterXDamping;
        float centerYDamping = minCenterYDamping;
        float widthDamping = minWidthDamping;
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, centerXDamping, minCenterXStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, centerYDamping, minCenterYStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_WIDTH, widthDamping, minWidthStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, minClipDamping, minClipStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_ALPHA, minAlphaDamping, minAlphaStiffness/LauncherTransitionController.getDisplayScale());
        anim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, minCornerDamping, minCornerStiffness/LauncherTransitionController.getDisplayScale());
        // The alpha spring starts after a delay of 180, where the enter and maximize animations
        // use 0, so the shrink begins before the fade.
        final long alphaStartDelayTime = 180;
        anim.setAlphaStartDelayTime(alphaStartDelayTime);
        // All six springs start from rest here; the maximize animation sets no start velocity.
        anim.setSpringStartVelocity(0, 0, 0, 0, 0, 0);
        anim.setSpringMinimumVisibleChange(minCenterXChange, minCenterYChange, minWidthChange, minClipProgressChange, minAlphaChange, minCornerRadiusChange);
        // Final copy of the rotation, captured by the listener to choose between the rotated and
        // unrotated paths.
        final int rotation = appRotation;
        final Matrix windowMatrix = new Matrix();
        final Launcher launcher = Launcher.getInstance();
        final DragLayer dragLayer = (launcher == null || Launcher.getInstance().getDragLayer() == null)
                ? null : Launcher.getInstance().getDragLayer();
        final SyncRtSurfaceTransactionApplierCompat applier = new SyncRtSurfaceTransactionApplierCompat(dragLayer);
        targetSet.addDependentTransactionApplier(applier);
        anim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(float progress, RectF currentRect, float radius, float alpha) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "comfort close app progress:" + progress + ", alpha:" + alpha);
                // Every frame below full progress reports minimizing, and the frame at progress 1
                // resets the state to idle.
                state = progress < 1f ? STATE_MINIMIZING : STATE_IDLE;
                if (progress < 0.1f || progress == 1f) {
                    Logger.info2("XSpaceTransitionAnimation", "comfort close app progress:" + progress + ", currentRect:" + currentRect + ", alpha:" + alpha);
                }
                final int targetMode = LauncherTransitionController.getNonLauncherTargetMode(targets);
                final SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams
                        = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
                for (int i = targets.length - 1; i >= 0; i--) {
                    RemoteAnimationTargetCompat app = targets[i];
                    float curAlpha = alpha;
                    float curCornerRadius = radius;
                    Rect contentInsets;
                    if (LauncherTransitionController.isLauncherTarget(app)) {
                        // Launcher targets are placed at their own position with alpha 1 and no
                        // corners, as in the other listeners.
                        windowMatrix.setTranslate(app.position.x, app.position.y);
                        contentInsets = new Rect(app.sourceContainerBounds);
                        curAlpha = 1f;
                        curCornerRadius = 0f;
                    } else {
                        contentInsets = new Rect(app.sourceContainerBounds);
                        RectF currentWindowBounds = new RectF(currentRect);
                        // Rotated app: the same centered width crop and mapping back through
                        // home2LauncherMatrix as in the maximize animation.
                        if (rotation != 0) {
                            // Rotated app: crop the source horizontally to the current aspect ratio
                            float width = currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.height();
                            contentInsets.left = (int) (contentInsets.left + (app.sourceContainerBounds.width() - width) * 0.5f);
                            contentInsets.right = (int) (contentInsets.right - (app.sourceContainerBounds.width() - width) * 0.5f);
                            RectF homeFixWindowBounds = new RectF();
                            home2LauncherMatrix.mapRect(homeFixWindowBounds, currentWindowBounds);
                            RectF targetBounds = new RectF(contentInsets);
                            windowMatrix.setRectToRect(targetBounds, homeFixWindowBounds, Matrix.ScaleToFit.FILL);
                        } else {
                            // Unrotated app: crops the source bottom to the current rect's aspect
                            // ratio before FILL maps it into the rect.
                            int bottom = (int) (contentInsets.top + currentWindowBounds.height() / currentWindowBounds.width() * contentInsets.width());
                            contentInsets.bottom = bottom;
                            RectF targetBounds = new RectF(contentInsets);
                            windowMatrix.setRectToRect(targetBounds, currentWindowBounds, Matrix.ScaleToFit.FILL);
                        }
                    }

                    surfaceParams[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(app.leash,
                            curAlpha, windowMatrix, contentInsets,
                            RemoteAnimationProvider.getLayer(app, targetMode), curCornerRadius);
                }
                // Schedules this frame's SurfaceParams for every target through the applier
                // registered with the target set.
                applier.scheduleApply(surfaceParams);
                Trace.traceEnd(8);
            }
        });
        // This builder calls setSupportSFAnim(false) in place of the setIsOnlyWindowAnim(true)
        // used by the other two.
        anim.setSupportSFAnim(false);
        return anim;
    }

}
