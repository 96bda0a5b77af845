/*
 * Hosts another app's activity inside a transparent TextureView by rendering a virtual display
 * onto it. When the surface texture arrives, the view wraps it in a Surface and creates a
 * VirtualDisplayContainer, or reattaches an existing one. Activities are launched onto that
 * display's id, and every touch is injected into the display instead of being handled here. Task
 * events from the container are relayed to the registered ActivityViewCallback. The container is
 * released when the texture is destroyed or release is called, so startActivity2 only launches
 * between onSurfaceTextureAvailable and that release.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.launcher.util.LightThread;
import app.util3.InputInjector;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;

import java.lang.reflect.Field;

import log2.Logger;

public class ActivityViewV12 extends TextureView implements ActivityViewWrapper.ActivityViewDelegate,
        TextureView.SurfaceTextureListener, VirtualDisplayContainer.VirtualDisplayCallback
{
    private static final String TAG = "ActivityViewV12";

    public Context context;
    /**
     * Stays null until a surface with positive size and density arrives, and is cleared again on
     * destroy or release; most callbacks check it before forwarding.
     */
    public VirtualDisplayContainer virtualDisplay;
    public Surface surface;
    public ActivityViewWrapper.ActivityViewCallback callback;
    public ComponentName component;
    /**
     * Reused buffer filled by getLocationInWindow when the launch rectangle is first built.
     */
    public final int[] location = new int[2];
    /**
     * Built on the first launch and then reused; nothing in this class recomputes it after the
     * view moves or resizes.
     */
    public Rect viewRect;
    public boolean ready = false;
    /**
     * Reset to false before each launch and set by onTaskCreated or by the first
     * onTaskMovedToFront, so onTaskMovedToFront can tell whether creation was ever reported.
     */
    public boolean taskCreated = false;

    public ActivityViewV12(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ActivityViewV12(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        this.context = context;
        // Non-opaque, so areas the hosted activity leaves transparent show what lies behind the
        // view.
        setOpaque(false);
        setSurfaceTextureListener(this);
        // Read by getBitmap, which returns a frame only while this reflected field is non-null.
        layerField = LauncherUtilities.reflectTextureViewField("mLayer");

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read on every outline request, so it follows the current
                // resources.
                int radius = context.getResources().getDimensionPixelSize(
                        R.dimen.dp_8);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        radius);
            }
        });
        // Clips the hosted content to the rounded rectangle.
        setClipToOutline(true);

    }

    /**
     * Density of the default display, used so the virtual display matches the main screen's dpi at
     * creation and on every resize.
     */
    private int getBaseDisplayDensity()
    {
        final WindowManager wm = context.getSystemService(WindowManager.class);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    @Override
    public void startActivity2(@NonNull final Intent intent)
    {
        // Without a container there is no valid display id for the launch options, so nothing is
        // started.
        if (virtualDisplay == null){
            Logger.debug(TAG, "start activity error: ActivityView is not ready, virtualDisplay= " + virtualDisplay);
            return;
        }

        final ActivityOptions options = makeLaunchOptions();
        if (viewRect == null) {
            viewRect = new Rect();
            // Window coordinates: a view at (100, 200) sized 300x400 gives the rectangle (100,
            // 200, 400, 600).
            this.getLocationInWindow(location);
            viewRect.left = location[0];
            viewRect.top = location[1];
            viewRect.right = viewRect.left + getWidth();
            viewRect.bottom = location[1] + getHeight();
        }
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_RECT", viewRect);
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_BLUR", false);
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_FROM", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // If any widget cell holds the camera shortcut component, the intent is redirected to it;
        // the loop stops at the first match and skips null entries.
        VersionedList<ShortcutItemInfo> widgetCells = LauncherModel.getInstance(context).getWidgetCells();

        int count = widgetCells.size();
        for (int i = 0; i < count; i++) {
            ShortcutItemInfo shortcutItemInfo =widgetCells.get(i);
            if ((shortcutItemInfo) != null) {
                Logger.debug(TAG, "startActivity. componentName: " + shortcutItemInfo.getComponentName());

                if (LauncherSpecialConstants.cameraPacketShortcutActivity.equals(shortcutItemInfo.getComponentName())) {

                    intent.setComponent(LauncherSpecialConstants.cameraPacketShortcutActivity);
                    break;
                }
            }
        }

        Logger.debug(TAG, "startActivity " + options);
        // Cleared before the launch so onTaskMovedToFront can detect a task that appears without
        // onTaskCreated.
        taskCreated = false;
        // The launch runs on the LightThread, not the caller's thread, reusing the options built
        // above. If starting fails, it retries once with the plain camera activity.
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    getContext().startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    Logger.error(TAG, "startActivity error, ", e);

                    // fall back to the plain activity if the shortcut activity cannot be started
                    try {
                        intent.setComponent(LauncherSpecialConstants.cameraPacketActivity);
                        getContext().startActivity(intent, options.toBundle());
                    }catch (Exception e1){
                        Logger.error(TAG, "bubblet startActivity error, ", e1);
                    }
                }
            }
        });
    }

    @Override
    public void open() {
    }

    public final void initVirtualDisplay(final Surface surface, final int width,
            final int height) {
        // Only one container per view; later surfaces go through setSurface and resize in
        // onSurfaceTextureAvailable instead.
        if (virtualDisplay != null) {
            Logger.debug(TAG, "initVirtualDisplay: initialize only one time.");
            return;
        }

        // The identity hash gives each view instance its own display name.
        final String virDisplayName = String.valueOf(System
                .identityHashCode(this));
        final int displayDensity = getBaseDisplayDensity();

        if (surface != null && width > 0 && height > 0
                && !TextUtils.isEmpty(virDisplayName) && displayDensity > 0) {
            virtualDisplay = new VirtualDisplayContainer(virDisplayName,
                    displayDensity, surface, width, height);
        } else {
            Logger.debug(TAG, "createVirtualDisplay error, suface " + surface
                    + "; width " + width + "; height " + height + ";density "
                    + displayDensity + ";name " + virDisplayName);
            // Invalid input leaves no container, so startActivity2 declines and the display id
            // reads as -1.
            virtualDisplay = null;
        }

    }

    public final ActivityOptions makeLaunchOptions() {
        // Zero enter and exit resource ids are passed to makeCustomAnimation, and the launch is
        // aimed at the virtual display, or at -1 when none exists.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);

        int displayId = getVirtualDisplayId();
        Logger.debug(TAG, "current displayId " + displayId);
        options.setLaunchDisplayId(displayId);
        return options;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Logger.debug(TAG, "dispatchKeyEvent " + keyEvent);
        return super.dispatchKeyEvent(keyEvent);
    }

    public Field layerField = null;

    /**
     * Delegates to TextureView only while the reflected layer is present. It returns null when the
     * layer is absent, when reflection found no field, or when reading it throws.
     */
    @Override
    public Bitmap getBitmap(Bitmap bitmap) {
        if (layerField != null) {
            try {
                Object layerObj = layerField.get(this);
                if (layerObj != null) {
                    return super.getBitmap(bitmap);
                }
            } catch (Exception e) {
                Logger.error(TAG, "getBitmap error ", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns -1 whenever no container exists, which is also what touch injection and launch
     * options then receive.
     */
    public int getVirtualDisplayId() {
        int displayId = virtualDisplay == null ? -1 : virtualDisplay
                .getDisplayId2();
        Logger.debug(TAG, "current virtualDisplayId " + displayId);
        return displayId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture,
            final int width, final int height) {
        surface = new Surface(surfaceTexture);
        Logger.debug(TAG, "onSurfaceTextureAvailable, mVirtualDisplay "
                + virtualDisplay + "; " + width + "; height " + height);
        // A container survives only if it was never released, in which case it takes the new
        // surface and resizes to the new size.
        if (virtualDisplay == null) {
            initVirtualDisplay(surface, width, height);
        } else {
            virtualDisplay.setSurface(surface);
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
        }
        // The callback and target component are set and onViewReady fires before the display is
        // marked active.
        if (virtualDisplay != null) {
            virtualDisplay.setCallback(this);
            virtualDisplay.setTargetComponent(component);
            if (callback != null) {
                callback.onViewReady(this);
            }
            virtualDisplay.setActive(true);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.debug(TAG, "onSurfaceTextureDestroyed: surface = "
                + surfaceTexture);
        // The container is released and the field cleared, so a later
        // onSurfaceTextureAvailable creates a new one.
        if (virtualDisplay != null) {
            virtualDisplay.setActive(false);
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
            int width, int height) {
        Logger.debug(TAG, "onSurfaceTextureSizeChanged, mVirtualDisplay "
                + virtualDisplay + "; " + width + "; height " + height
                + ";mSurface " + surface);
        if (virtualDisplay != null) {
            // Resizing keeps the current default-display density alongside the new size.
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        Logger.debug(TAG, "onTaskCreated taskId " + taskId + ";componentName "
                + componentName);
        // Set even when no callback is registered, so onTaskMovedToFront and onVisibilityChanged
        // still see that a task exists.
        taskCreated = true;
        if (callback != null && virtualDisplay != null) {
            callback.onTaskCreated(taskId, componentName);
        }
    }

    @Override
    public void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo info) {
        // A task reaching the front without onTaskCreated since the last launch is reported as
        // destroyed. The flag is then set, so this happens at most once per launch.
        if (!taskCreated) {
            Logger.debug(TAG, "onTaskMovedToFront onTaskCreated not called");
            if (callback != null && virtualDisplay != null) {
                callback.onTaskDestroyed(taskId);
            }
            taskCreated = true;
        }
    }

    @Override
    public void onTaskRemoved(int taskId, ActivityManager.RunningTaskInfo info) {
        Logger.debugWithCallers(TAG, "onLauncherActivityViewTaskRemoved " + taskId);
        if (callback != null && virtualDisplay != null) {
            // Removal is reported to the callback as a task info change, and only while a
            // container exists.
            callback.onTaskInfoChanged(info);
        }
    }

    @Override
    public void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo info) {
        Logger.debug(TAG, "onTaskRunning " + taskId);
        // Unlike the other task events, this one is forwarded even without a container.
        if (callback != null){
            callback.onTaskRunning(taskId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        int displayId = getVirtualDisplayId();
        Logger.debug(TAG, "inject  " + motionevent + ";displayId" + displayId);
        // Every event is consumed. Without a container it is injected with display id -1.
        InputInjector.getInstance().injectEvent(motionevent, displayId);
        return true;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Once a task was created, each visibility change passes the raw visibility value to
        // callback.onTaskRemoved.
        if (callback != null && taskCreated) {
            callback.onTaskRemoved(visibility);
        }
    }

    @Override
    public void release() {
        // Unlike onSurfaceTextureDestroyed, this path releases the container without first calling
        // setActive(false).
        if (virtualDisplay == null) {
            Logger.debug(TAG, "trying to release container that is not initialized.");
            return;
        }
        virtualDisplay.release();
        virtualDisplay = null;
        Logger.debug(TAG, "release");
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Only alpha values at or below zero are logged, together with their callers.
        if (Float.compare(alpha, 0f) <= 0) {
            Logger.debugWithCallers(TAG, "activityView setAlpha " + alpha);
        }
    }

    @Override
    public void setCallback(ActivityViewWrapper.ActivityViewCallback callback) {
        this.callback = callback;
        // A callback registered after the container exists gets onViewReady immediately; otherwise
        // onSurfaceTextureAvailable delivers it.
        if (virtualDisplay != null && callback != null) {
            callback.onViewReady(this);
        }
    }

    @Override
    public void setComponent(ComponentName componentName) {
        // Kept so that a container created later receives it in onSurfaceTextureAvailable.
        this.component = componentName;
        if (virtualDisplay != null) virtualDisplay.setTargetComponent(componentName);
    }

    @Override
    public void setForwardedInsets(Insets insets) {
    }
}
