/*
 * Shows an activity running on a virtual display inside a TextureView, so it can be drawn and
 * touched as part of the launcher. When the texture's surface becomes available or changes size,
 * the view either reuses a VirtualDisplayContainer from VirtualDisplayManager or creates and
 * registers a new one. Only a newly created container triggers open(). open() builds an intent
 * from activityComponent, providerComponent, widgetId and extras, and startActivity3 launches it
 * on the virtual display from LightThread. Touches are retargeted to the virtual display's id and
 * passed to VirtualDisplayManager, task callbacks update taskCreated, and close() removes the view
 * and releases the display.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.evmerel.launcher2.Launcher;

import app.util3.InputInjector;
import log2.Logger;
import app.launcher.util.LightThread;

public class WindowActivityView extends TextureView implements TextureView.SurfaceTextureListener, VirtualDisplayContainer.VirtualDisplayCallback {
    private static final String TAG = "WindowActivityView";
    /**
     * Wraps the current SurfaceTexture. A size change creates it only if the available callback
     * has not already done so.
     */
    public Surface mSurface;
    /**
     * Null until a surface with a valid size exists, and again after releaseContainer.
     * makeActivityOptions reads it without a check, but it is only reached through startActivity3,
     * which checks it.
     */
    public VirtualDisplayContainer mVirtualDisplay;
    /**
     * Set when a new virtual display is created and opened; nothing here clears it.
     */
    public boolean launcherReady = false;
    /**
     * Cleared before each launch and set by onTaskCreated, or by onTaskMovedToFront when
     * onTaskCreated did not arrive.
     */
    public boolean taskCreated = false;
    public Context mContext;

    /**
     * open() launches only when both this and providerComponent are non-null; widgetId and extras
     * go into the same intent.
     */
    public ComponentName activityComponent;
    public ComponentName providerComponent;
    public int widgetId;
    public Bundle extras;

    public WindowActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyle */);
    }

    public WindowActivityView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0 /* extra */);
    }

    public WindowActivityView(Context context, AttributeSet attrs, int defStyle, int extra) {
        super(context, attrs, defStyle, extra);
        mContext = context;
        // Not opaque, so transparent parts of the hosted activity let the launcher show through.
        // Registering itself as the listener lets the surface callbacks drive all display setup.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    /**
     * Density of the default display, used both for a new virtual display and for each resize.
     */
    private int getBaseDisplayDensity() {
        int densityDpi;
        WindowManager windowManager = mContext.getSystemService(WindowManager.class);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        return densityDpi;
    }

    public void close() {
        // Removes itself from the launcher's drag layer if both exist, then releases the display
        // container and hides itself.
        Logger.debug(TAG, "close");
        Launcher launcher = Launcher.getInstance();
        if(launcher != null) {
            ViewGroup parent = launcher.getDragLayer();
            if(parent != null) {
                parent.removeView(this);
            }
        }
        releaseContainer();
        setVisibility(GONE);
    }

    public final void initVirtualDisplay(Surface surface, int width, int height) {
        // Creates the virtual display at most once per view; a second call only logs.
        if (mVirtualDisplay != null) {
            Logger.debug(TAG, "initVirtualDisplay: initialize only one time.");
            return;
        }
        // The name is the view's identity hash code as a string, so it is never empty.
        final String displayName = "" + System.identityHashCode(this);
        final int density = getBaseDisplayDensity();
        // Any invalid input leaves mVirtualDisplay null. The surface callbacks then return
        // without registering or opening, and a later size change retries.
        if (surface == null || width <= 0 || height <= 0 || TextUtils.isEmpty(displayName)
                || density <= 0) {
            Logger.debug(TAG, "createVirtualDisplay error, suface " + surface + "; width "
                    + width + "; height " + height + ";density " + density + ";name " + displayName);
            mVirtualDisplay = null;
            return;
        }
        mVirtualDisplay = new VirtualDisplayContainer(displayName, density, surface, width,
                height);
    }

    public final void onLauncherActivityViewReady(WindowActivityView container) {
        Logger.debug(TAG, "onLauncherActivityViewReady " + container + "; currentThread "
                + Thread.currentThread().getName());
        if (!launcherReady) {
            launcherReady = true;
        }
        open();
    }


    public final void open() {
        Logger.debug(TAG, "open " + getVirtualDisplayId() + ";" + activityComponent + "; " + providerComponent);
        // Does nothing unless both components are set. requestCode is this view's hashCode, and
        // fromLauncher is always true.
        if (activityComponent != null && providerComponent != null) {
            Logger.debug(TAG, "startActivity:" + widgetId);
            Intent intent = new Intent();
            intent.setPackage(activityComponent.getPackageName());
            intent.setComponent(activityComponent);
            intent.putExtras(extras);
            intent.putExtra("widgetId", widgetId);
            intent.putExtra("requestCode", hashCode());
            intent.putExtra("provider", providerComponent);
            intent.putExtra("fromLauncher", true);
            // Excluded from recents, so the hosted task does not show in the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity3(intent);
            Logger.debug(TAG, "startActivity:" + intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug(TAG, "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    public final ActivityOptions makeActivityOptions() {
        // Zero animation resources for both enter and exit, plus the virtual display's id as the
        // launch display, so the activity opens there.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        int displayId = mVirtualDisplay.getDisplayId2();
        Logger.debug(TAG, "current displayId " + displayId);
        options.setLaunchDisplayId(displayId);
        return options;
    }


    public void releaseContainer() {
        // Releases the container and calls VirtualDisplayManager.release(). Clearing the field
        // lets a later surface callback acquire or create a new display; a second call only logs.
        if (mVirtualDisplay == null) {
            Logger.debug(TAG, "trying to release container that is not initialized.");
            return;
        }
        mVirtualDisplay.release();
        VirtualDisplayManager.getInstance().release();
        mVirtualDisplay = null;
    }

    // Launches the intent on the virtual display through setLaunchDisplayId.
    public final void startActivity3(@NonNull Intent intent) {
        if (mVirtualDisplay == null) {
            Logger.debug(TAG, "start activity error: ActivityView is not ready, virtualDisplay= null");
            return;
        }
        final ActivityOptions options = makeActivityOptions();
        Logger.debug(TAG, "startActivity " + intent.hashCode() + ":" + options.hashCode());
        // Reset before the asynchronous start so this launch's task callbacks set it again.
        taskCreated = false;
        // The start runs on LightThread, and failures are only logged, so the caller gets no
        // error.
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

    public int getVirtualDisplayId() {
        // -1 means no virtual display exists.
        int virtualDisplayId = mVirtualDisplay == null ? -1 : mVirtualDisplay.getDisplayId2();
        Logger.debug(TAG, "current virtualDisplayId " + virtualDisplayId);
        return virtualDisplayId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyDown " + event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyLongPress " + event);
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Logger.debug(TAG, "onKeyMultiple " + event);
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyShortcut " + event);
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyUp " + event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // A container returned by the manager is reused. Only when none is returned is a new one
        // created, registered and opened.
        mVirtualDisplay = VirtualDisplayManager.getInstance().acquireContainer();
        Logger.debug(TAG, "onSurfaceTextureAvailable, mVirtualDisplay " + mVirtualDisplay + "; " + width + "; height " + height);
        if (mVirtualDisplay == null) {
            initVirtualDisplay(mSurface, width, height);
            if (mVirtualDisplay == null) {
                return;
            }
            mVirtualDisplay.setCallback(this);
            // 设置显示容器
            VirtualDisplayManager.getInstance().registerContainer(mVirtualDisplay);
            onLauncherActivityViewReady(this);
        } else {
            // A reused container is pointed at the new surface and resized, but open() is not
            // called again.
            mVirtualDisplay.setSurface(mSurface);
            mVirtualDisplay.resize(width, height, getBaseDisplayDensity());
            mVirtualDisplay.setCallback(this);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setActive(true);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.debugWithCallers(TAG, "onSurfaceTextureDestroyed");
        // Returning false tells TextureView not to release the SurfaceTexture itself; the virtual
        // display stays until releaseContainer.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.debug(TAG, "onSurfaceTextureSizeChanged, mVirtualDisplay " + mVirtualDisplay + "; " + width + "; height " + height + ";mSurface " + mSurface);
        // An existing display is only resized. Otherwise creation is retried, for example after an
        // earlier callback came with a width or height of 0.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.resize(width, height, getBaseDisplayDensity());
        } else {
            if (mSurface == null) {
                mSurface = new Surface(surface);
            }
            initVirtualDisplay(mSurface, width, height);
            if (mVirtualDisplay == null) {
                return;
            }
            mVirtualDisplay.setCallback(this);
            // 设置显示容器
            VirtualDisplayManager.getInstance().registerContainer(mVirtualDisplay);
            onLauncherActivityViewReady(this);
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.setActive(true);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        Logger.debug(TAG, "onTaskCreated taskId " + taskId + ";componentName " + componentName);
        taskCreated = true;
    }

    @Override
    public void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo task) {
        // Covers launches where onTaskMovedToFront arrives without a preceding onTaskCreated.
        if (!taskCreated) {
            Logger.debug(TAG, "onTaskMovedToFront onTaskCreated not called");
            taskCreated = true;
        }
    }

    @Override
    public void onTaskRemoved(int taskId, ActivityManager.RunningTaskInfo task) {
        Logger.debugWithCallers(TAG, "onLauncherActivityViewTaskRemoved " + taskId);
        if (mVirtualDisplay != null) {
            boolean isLoading = Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceLoading();

            Logger.debug(TAG, "TaskStackListenerImpl:----onTaskRemoved taskInfo tryOpen "
                    + this + "::" + isLoading);
        }
    }

    @Override
    public void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo task) {
        Logger.debug(TAG, "onTaskRunning " + taskId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug(TAG, "onTouchEvent " + ev);
        // The event is retargeted to the virtual display's id before dispatch. Without a virtual
        // display nothing is dispatched. The event is always consumed.
        if (mVirtualDisplay == null) {
            return true;
        }
        MotionEvent event = InputInjector.withDisplayId(ev, mVirtualDisplay.getDisplayId2());
        VirtualDisplayManager.getInstance().dispatchTouch(activityComponent, event, widgetId);
        return true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug(TAG, "onVisibilityChanged visibility " + visibility + ";changedView " + changedView + ";task created " + taskCreated);
    }

}
