/*
 * Embeds an activity inside this view by running it on a private virtual display whose content is
 * reparented under a container surface attached to a child SurfaceView. The SurfaceCallback drives
 * setup: the first surfaceCreated builds the virtual display once through initVirtualDisplay,
 * later creations reparent the existing container, and each one reports onViewReady and turns the
 * display on. startActivity2 and open() return early until that display exists, so the host must
 * wait for onViewReady before launching an intent or updating placement. The field virtualDisplay
 * serves as the readiness flag, and opened makes teardown through release() or finalize() run at
 * most once.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.ITaskStackListener;
import android.app.TaskStackListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.IWindowManager;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceSession;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RequiresApi;

import com.evmerel.launcher2.R;

import app.launcher.util.LightThread;

import dalvik.system.CloseGuard;

import log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * V11 悬浮球
 */
public class ActivityViewV11 extends ViewGroup implements ActivityViewWrapper.ActivityViewDelegate {

    private static final String TAG = "ActivityView";
    /**
     * Null until the first surfaceCreated builds it and null again after teardown; most methods
     * treat null as not ready and return early.
     */
    private VirtualDisplay virtualDisplay;
    /**
     * Container layer parented to the SurfaceView's surface control; the display content is
     * reparented under it, and it is moved under each new SurfaceView surface when one is created.
     */
    private SurfaceControl surfaceControl;
    public final SurfaceView surfaceView;
    private final SurfaceCallback surfaceCallback;
    private ActivityViewWrapper.ActivityViewCallback activityViewCallback;
    private IActivityTaskManager activityTaskManager;
    private ActivityManager activityManager;

    /**
     * Last known position of this view in its window; open() compares against it to detect a move,
     * and startActivity2 also uses it as scratch space.
     */
    private final int[] screenLocation = new int[2];
    /**
     * Local copy of the region last sent to the window session; cleanTapExcludeRegion uses its
     * emptiness to skip redundant clears.
     */
    private final Region tapExcludeRegion = new Region();
    private ITaskStackListener taskStackListener;

    /**
     * Kept so that insets set before the display exists can be applied in initVirtualDisplay.
     */
    private Insets forwardedInsets;

    /**
     * True from construction until the first completed release; both release paths return
     * immediately once it is false.
     */
    private boolean opened;
    /**
     * Decides whether initVirtualDisplay puts the new display into single-task mode.
     */
    private final boolean trustedDisplay;
    /**
     * Opened in the constructor and closed by either release path; finalize warns if it is still
     * open.
     */
    private final CloseGuard closeGuard = CloseGuard.get();

    private final SurfaceControl.Transaction surfaceTransaction = new SurfaceControl.Transaction();
    // 圆角
    private float cornerRadius = 36F;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * Window-relative bounds of this view passed to launched activities; created lazily, filled by
     * startActivity2 only when still null, refreshed on every open().
     */
    private Rect activityRect;

    /**
     * Reset to false at each launch; onVisibilityChanged forwards to the callback only while it is
     * true.
     */
    private boolean taskCreated = false;

    /**
     * Delegates with default style 0 and untrusted input.
     */
    public ActivityViewV11(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityViewV11(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    /**
     * Builds the child SurfaceView, puts its surface above the window with a transparent pixel
     * format and zero alpha, and listens for its surface events.
     */
    public ActivityViewV11(Context context, AttributeSet attrs, int defStyle,
                           boolean trustInputEvents) {
        super(context, attrs, defStyle);
        activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        trustedDisplay = trustInputEvents;
        activityTaskManager = ActivityTaskManager.getService();

        surfaceView = new SurfaceView(context);
        surfaceCallback = new SurfaceCallback();
        surfaceView.getHolder().addCallback(surfaceCallback);
        addView(surfaceView);
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceView.setAlpha(0);
        // The resource value replaces the field's default of 36 before it is applied to the
        // SurfaceView.
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.bubbleet_corner_radius);
        setCornerRadius(cornerRadius);
        // Marking the view open here pairs with closeGuard.open so the first release does real
        // work.
        opened = true;
        closeGuard.open("release");
    }

    /**
     * Launches an activity in the virtual display.
     */
    @Override
    public void startActivity2(final Intent intent) {
        // makeActivityOptions reads the display id from virtualDisplay, so this check must come
        // before it.
        if (virtualDisplay == null) {
            Logger.debug(TAG, "start activity error: ActivityView is not ready, virtualDisplay= " + virtualDisplay);
            return;
        }
        final ActivityOptions options = makeActivityOptions();
        // Computed only if open() has not filled it yet; for a view at (100,200) sized 300x400 the
        // rect is (100,200,400,600).
        if (activityRect == null) {
            activityRect = new Rect();
            getLocationInWindow(screenLocation);
            activityRect.left = screenLocation[0];
            activityRect.top = screenLocation[1];
            activityRect.right = activityRect.left + getWidth();
            activityRect.bottom = screenLocation[1] + getHeight();
        }
        // The bounds and two boolean flags travel to the launched activity as string-keyed extras.
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_RECT", activityRect);
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_BLUR", false);
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_FROM", true);
        // Keeps the embedded task out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Logger.debug(TAG, "startActivity " + options);

        // Cleared before each launch so visibility changes are not reported as task removal for
        // the new launch.
        taskCreated = false;
        // Launch runs on the LightThread; any exception is only logged, so the caller never sees a
        // failure.
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    getContext().startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "startActivity error, ", e);
                }
            }
        });
    }

    /**
     * Updates the location of this view in the window and its tap exclude region.
     */
    @Override
    public void open() {
        // Needs both the display id and a window; without either there is nothing to update.
        if (virtualDisplay == null) {
            Logger.debug(TAG, "updateLocationAndTapExcludeRegion, virtualDisplay == null, so return");
            return;
        }
        if (!isAttachedToWindow()) {
            Logger.debug(TAG, "updateLocationAndTapExcludeRegion,"
                    + "ActivityView is not AttachedToWindow, so return");
            return;
        }
        try {
            // Saved before getLocationInWindow overwrites the array, so a move can be detected.
            int oldLocationX = screenLocation[0];
            int oldLocationY = screenLocation[1];
            getLocationInWindow(screenLocation);
            if (activityRect == null) {
                activityRect = new Rect();
            }
            activityRect.left = screenLocation[0];
            activityRect.top = screenLocation[1];
            activityRect.right = screenLocation[0] + getWidth();
            activityRect.bottom = screenLocation[1] + getHeight();

            Logger.debug(TAG, "old location in Window: x= " + oldLocationX + "; y= " + oldLocationY
                    + ";new location in window: x= " + screenLocation[0] + "; y= " + screenLocation[1]);
            // 悬浮球跟随位置更新
            if ((oldLocationX != screenLocation[0])
                    || (oldLocationY != screenLocation[1])) {
                // Only on a move: the window session gets the new offset for this display id, and
                // the IME gets the view's transform translated by that offset, e.g. an identity
                // transform at (50,80) becomes translate(50,80).
                int displayId = this.virtualDisplay.getDisplay().getDisplayId();
                ActivityViewReflection.updateDisplayContentLocation(WindowManagerGlobal.getWindowSession(),
                        getWindow(), screenLocation[0], screenLocation[1], displayId);
                Matrix matrix = new Matrix();
                matrix.set(getMatrix());
                matrix.postTranslate(screenLocation[0], screenLocation[1]);
                ActivityViewReflection.reportActivityView(mContext.getSystemService(InputMethodManager.class), displayId,
                        matrix);
                // After a move the old values are set to the current location, so
                // updateTapExcludeRegionAt always receives the current position either way.
                oldLocationX = screenLocation[0];
                oldLocationY = screenLocation[1];
            }
            updateTapExcludeRegionAt(oldLocationX, oldLocationY);
        } catch (RemoteException e) {
            Logger.debugWithThrowable(TAG, "updateLocationAndTapExcludeRegion error ", e);
        }
    }

    /**
     * Resolved by reflection on the first applyTapExcludeRegion call and reused afterwards.
     */
    private Method updateTapExcludeRegionMethod;

    /**
     * Runs the release path from the garbage collector if release() was never called, after
     * warning through the close guard.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (closeGuard != null) {
                closeGuard.warnIfOpen();
                performReleaseByFinalize();
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public boolean gatherTransparentRegion(Region region) {
        Logger.debug(TAG, "gatherTransparentRegion region " + region);
        return super.gatherTransparentRegion(region);
    }

    /**
     * Returns -1 whenever no virtual display exists.
     */
    public int getVirtualDisplayId() {
        int virtualDisplayId = virtualDisplay == null ? -1 : virtualDisplay.getDisplay().getDisplayId();
        Logger.debug(TAG, "current virtualDisplayId "
                + virtualDisplayId);
        return virtualDisplayId;
    }

    /**
     * Sends a null region only when the view is attached and a region was set, then empties the
     * local copy so repeated calls do nothing.
     */
    private void cleanTapExcludeRegion() {
        boolean isAttachedToWindow = isAttachedToWindow();
        boolean tapExcludeRegionIsEmpty = tapExcludeRegion.isEmpty();
        if (!isAttachedToWindow || tapExcludeRegionIsEmpty) {
            Logger.debug(TAG, "cleanTapExcludeRegion"
                    + " isAttachedToWindow " + isAttachedToWindow + ";tapExcludeRegionIsEmpty "
                    + tapExcludeRegionIsEmpty);
            return;
        }
        applyTapExcludeRegion(hashCode(), null);
        tapExcludeRegion.setEmpty();
    }

    /**
     * A null matrix tells the IME that this display no longer has a placement on screen.
     */
    private void clearActivityViewGeometryForIme() {
        Logger.debug(TAG, "clearActivityViewGeometryForIme");
        if (virtualDisplay == null) {
            return;
        }
        final int displayId = virtualDisplay.getDisplay().getDisplayId();
        ActivityViewReflection.reportActivityView(mContext.getSystemService(InputMethodManager.class), displayId, null);
    }

    private void setCornerRadius(float radius) {
        surfaceView.setCornerRadius(radius);
    }

    /**
     * Initializes the virtual display and surface control that going to be used to render things
     * onto the {@link SurfaceView}. Initializes only once.
     */
    private void initVirtualDisplay(SurfaceSession surfaceSession) {
        if (virtualDisplay != null) {
            Logger.debug(TAG,
                    "initVirtualDisplay: initialize only one time.");
            return;
        }

        // The display starts at the SurfaceView's current size; surfaceChanged resizes it later.
        final int width = surfaceView.getWidth();
        final int height = surfaceView.getHeight();

        final DisplayManager displayManager = mContext.getSystemService(DisplayManager.class);
        // Public, limited to its own content, and its content is destroyed when the display is
        // removed.
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_DESTROY_CONTENT_ON_REMOVAL;
        // Adds the trusted flag only where the platform exposes it.
        flags = addTrustedFlag(displayManager, flags);

        // Created without a surface; its content becomes visible by being reparented under
        // surfaceControl.
        virtualDisplay = displayManager.createVirtualDisplay(
                "ActivityViewVirtualDisplay@" + System.identityHashCode(this), width, height,
                getBaseDisplayDensity(), null/* surface */, flags);

        // On failure virtualDisplay stays null, so the next surfaceCreated tries again.
        if (virtualDisplay == null) {
            Logger.error(TAG, "Failed to initialize ActivityView");
            return;
        }
        Logger.debug(TAG, "surface " + virtualDisplay.getSurface());

        final int displayId = virtualDisplay.getDisplay().getDisplayId();

        final IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        // A container for the surface control that was created for this SurfaceView.
        surfaceControl = new SurfaceControl.Builder(surfaceSession)
                .setContainerLayer()
                .setParent(surfaceView.getSurfaceControl())
                .setName("ActivityViewVirtualDisplay")
                .build();
        // Any exception here logs and returns before the container is shown or the listener
        // registered, while virtualDisplay stays set, so the guard at the top skips later
        // attempts.
        try {
            // Reparent the display content to the container surface control.
            ActivityViewReflection.reparentDisplayContent(WindowManagerGlobal.getWindowSession(),
                    getWindow(), surfaceControl, displayId);
            // We do not want DisplayContent to override the Display configuration.
            ActivityViewReflection.dontOverrideDisplayInfo(wm, displayId);
            // Only a trusted view asks for single-task mode on its display.
            if (trustedDisplay) {
                ActivityViewReflection.setDisplayToSingleTaskInstance(activityTaskManager, displayId);
            }
            // Applies insets that setForwardedInsets stored before the display existed.
            ActivityViewReflection.setForwardedInsets(wm, displayId, forwardedInsets);
        } catch (Exception ex) {
            Logger.debugWithThrowable(TAG, "initVirtualDisplay error : ", ex);
            return;
        }

        // Makes the container layer visible so the reparented display content can appear.
        surfaceTransaction.show(surfaceControl).apply();

        // A registration failure is only logged; performRelease still unregisters whatever
        // listener is stored.
        taskStackListener = new StackListener();

        try {
            activityTaskManager.registerTaskStackListener(taskStackListener);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "Failed to register task stack listener", e);
        }
    }

    /**
     * On the first call it looks up IWindowSession.updateTapExcludeRegion(IWindow, Region) by
     * reflection and caches it, then invokes it with this view's window; a null region clears it,
     * and any failure is logged.
     */
    public void applyTapExcludeRegion(int hashCode, Region region) {
        try {
            if (updateTapExcludeRegionMethod != null) {
                // sdk 30以后
                updateTapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), region);
            } else {
                Class iwindowSessionClz = Class.forName("android.view.IWindowSession");
                Class iwindowClz = Class.forName("android.view.IWindow");
                updateTapExcludeRegionMethod = iwindowSessionClz.getMethod("updateTapExcludeRegion",
                        iwindowClz, Region.class);
                updateTapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), region);
                Logger.debug(TAG, "sdk init greater than 30");
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /**
     * Places the SurfaceView inside the padding; with all paddings 0 a 300x500 view gives
     * layout(0,0,300,500).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debug(TAG, "onLayout: left "
                + left + "; top " + top + "; right " + right + "; bottom "
                + bottom);
        final int l = Math.max(0, paddingLeft);
        final int t = Math.max(0, paddingTop);
        final int r = Math.max(0, right - left - paddingLeft - paddingRight);
        final int b = Math.max(0, bottom - top - paddingTop - paddingBottom);
        surfaceView.layout(l, t, r, b);
    }

    /**
     * Forwards the new visibility as onTaskRemoved only when a callback is set and taskCreated is
     * true.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug(TAG, "onVisibilityChanged visibility "
                + visibility + ";changedView " + changedView + ";task created " + taskCreated);
        if (activityViewCallback != null && taskCreated) {
            activityViewCallback.onTaskRemoved(visibility);
        }
    }

    /**
     * Removes the surface callback first so no surface event rebuilds or reparents during
     * teardown, then clears the tap region, unregisters the listener and releases the display.
     * onViewDestroyed fires only if a display was actually released here.
     */
    private void performRelease() {
        Logger.debug(TAG, "performRelease: is opened " + opened);

        if (!opened) {
            return;
        }

        surfaceView.getHolder().removeCallback(surfaceCallback);

        cleanTapExcludeRegion();

        if (taskStackListener != null) {
            try {
                activityTaskManager.unregisterTaskStackListener(taskStackListener);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "Failed to unregister task stack listener", e);
            }
            taskStackListener = null;
        }
        boolean displayReleased = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            displayReleased = true;
        }
        if (displayReleased && activityViewCallback != null) {
            activityViewCallback.onViewDestroyed(this);
        }
        closeGuard.close();
        opened = false;
    }

    /**
     * Same teardown as performRelease, except the tap region is cleared whenever the view is
     * attached, even if it is already empty.
     */
    private void performReleaseByFinalize() {
        Logger.debug(TAG, "performReleaseByFinalize: is opened " + opened);

        if (!opened) {
            return;
        }

        surfaceView.getHolder().removeCallback(surfaceCallback);

        // clean applyTapExcludeRegion
        boolean isAttachedToWindow = isAttachedToWindow();
        if (isAttachedToWindow) {
            applyTapExcludeRegion(hashCode(), null);
            if (tapExcludeRegion != null) {
                tapExcludeRegion.setEmpty();
            }
        } else {
            Logger.debug(TAG, "performReleaseByFinalize cleanTapExcludeRegion"
                    + " isAttachedToWindow " + isAttachedToWindow);
        }

        if (taskStackListener != null) {
            try {
                activityTaskManager.unregisterTaskStackListener(taskStackListener);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "Failed to unregister task stack listener", e);
            }
            taskStackListener = null;
        }
        boolean displayReleased = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            displayReleased = true;
        }
        if (displayReleased && activityViewCallback != null) {
            activityViewCallback.onViewDestroyed(this);
        }
        closeGuard.close();
        opened = false;
    }

    /**
     * Zero enter and exit animations, with the launch display set to the virtual display; this
     * needs virtualDisplay to be non-null.
     */
    private ActivityOptions makeActivityOptions() {
        final ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        final int displayId = virtualDisplay.getDisplay().getDisplayId();
        Logger.debug(TAG, "current displayId " + displayId);
        options.setLaunchDisplayId(displayId);
        return options;
    }

    /**
     * Releases the virtual display and related resources.
     */
    @Override
    public void release() {
        // If no surface was ever created, this returns without closing the guard, and opened stays
        // true.
        if (virtualDisplay == null) {
            Logger.debug(TAG, "trying to release container that is not initialized.");
            return;
        }
        performRelease();
    }

    /**
     * @param left The left position of this view in the window.
     * @param top  The top position of this view in the window.
     */
    private void updateTapExcludeRegionAt(int left, int top) throws RemoteException {
        // A view that cannot receive pointer events clears its region instead of setting one.
        if (!canReceivePointerEvents()) {
            Logger.debug(TAG,
                    "updateTapExcludeRegion, canReceivePointerEvents = false");
            cleanTapExcludeRegion();
            return;
        }
        // Window coordinates: left 50, top 80, size 300x400 give (50,80,350,480).
        tapExcludeRegion.set(left, top, getWidth() + left, getHeight() + top);
        Logger.debug(TAG,
                "updateTapExcludeRegion,mTapExcludeRegion " + tapExcludeRegion);

        final ViewParent parent = getParent();
        if (parent != null) {
            Logger.debug(TAG,
                    "updateTapExcludeRegion, subtractObscuredTouchableRegion");
            // The parent removes the parts of the region that other views cover, so taps there
            // still reach those views.
            parent.subtractObscuredTouchableRegion(tapExcludeRegion, this);
        }
        applyTapExcludeRegion(hashCode(), tapExcludeRegion);
    }

    /**
     * Sets the callback that will receive information about this view.
     *
     * @param callback The callback to send updates to.
     */
    @Override
    public void setCallback(ActivityViewWrapper.ActivityViewCallback callback) {
        // If the display already exists, the callback gets onViewReady at once; otherwise
        // surfaceCreated sends it later.
        activityViewCallback = callback;
        if (virtualDisplay != null && activityViewCallback != null) {
            activityViewCallback.onViewReady(this);
        }
    }

    @Override
    public void setForwardedInsets(Insets insets) {
        Logger.debug(TAG, "setForwardedInsets " + insets);
        // Stored even without a display so initVirtualDisplay can apply it later.
        forwardedInsets = insets;
        if (virtualDisplay == null) {
            return;
        }
        try {
            final IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            ActivityViewReflection.setForwardedInsets(wm, virtualDisplay.getDisplay().getDisplayId(),
                    forwardedInsets);
        } catch (Exception ex) {
            Logger.debugWithThrowable(TAG, "setForwardedInsets error: ", ex);
        }
    }


    /**
     * Reads the public static VIRTUAL_DISPLAY_FLAG_TRUSTED by reflection and ORs it in; if the
     * field is missing or inaccessible, the flags are returned unchanged.
     */
    protected int addTrustedFlag(DisplayManager displayManager, int flags) {
        if (displayManager != null) {
            Field flagTrustedField = null;
            try {
                Class clz = displayManager.getClass();
                flagTrustedField = clz.getField("VIRTUAL_DISPLAY_FLAG_TRUSTED");
                int flagTrusted = (int) flagTrustedField.get(displayManager);
                Logger.debug(TAG, "flagTrusted " + flagTrusted);
                flags = flags | flagTrusted;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.debugWithThrowable(TAG, e.getMessage(), e);
            }
        }
        return flags;
    }

    /**
     * Scales the host density by the larger of the width and height ratios; host 1080x2400 at 440
     * dpi and view 540x1600 give 0.5 and 0.667, so 293 dpi. A 0x0 view yields 0.
     */
    private int getBaseDisplayDensity() {
        final WindowManager wm = mContext.getSystemService(WindowManager.class);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;

        int w = getWidth();
        int h = getHeight();
        float scaleW = w * 1.0f / metrics.widthPixels;
        float scaleH = h * 1.0f / metrics.heightPixels;
        // 选取两个值中较大者
        float scale = Math.max(scaleW, scaleH);

        int virtualDisplayDensityDpi = (int) (densityDpi * scale);

        Logger.debug(TAG, "host display screen width "
                + metrics.widthPixels + "; height " + metrics.heightPixels
                + "; virtualDisplay screen width " + w + ";height " + h + ";"
                + "scaleW " + scaleW + "; scaleH " + scaleH + "; scale " + scale
                + ";virtualDisplayDensityDpi " + virtualDisplayDensityDpi
                + ";hostDisplayDensityDpi " + densityDpi);

        return virtualDisplayDensityDpi;
    }

    /**
     * A simple callback that receives updates about the various states of the {@link SurfaceView}
     * surface.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        /**
         * Keeps the display size and density in step with the surface; it is ignored before the
         * display exists.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.debug(TAG, "surfaceChanged: width "
                    + width + ";height " + height + ";format " + format
                    + ";virtualDisplay " + virtualDisplay);
            if (virtualDisplay != null) {
                virtualDisplay.resize(width, height, getBaseDisplayDensity());
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The first creation builds the display; later creations move the existing container
            // under the SurfaceView's new surface control.
            Logger.debug(TAG, "surfaceCreated, mVirtualDisplay "
                    + virtualDisplay);
            if (virtualDisplay == null) {
                initVirtualDisplay(new SurfaceSession());
            } else {
                surfaceTransaction.reparent(
                        ActivityViewV11.this.surfaceControl,
                        surfaceView.getSurfaceControl()).apply();
            }
            // onViewReady is sent on every surface creation, not just the first.
            if (virtualDisplay != null && activityViewCallback != null) {
                activityViewCallback.onViewReady(ActivityViewV11.this);
            }
            if (virtualDisplay != null) {
                virtualDisplay.setDisplayState(true);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.debug(TAG, "surfaceDestroyed");
            // Turns the display off, removes its IME placement and tap region, then dismisses the
            // bubble through BubbleManager.
            if (virtualDisplay != null) {
                virtualDisplay.setDisplayState(false);
            }
            clearActivityViewGeometryForIme();
            cleanTapExcludeRegion();
            BubbleManager.getInstance().dismiss(true);
        }
    }

    private class StackListener extends TaskStackListener {
      
    }

}
