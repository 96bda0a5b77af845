/*
 * A transparent TextureView that shows an activity running on a virtual display and passes touches
 * back to it. When the texture first gets a surface (or, failing that, a usable size), the view
 * either reuses the VirtualDisplayWrapper kept by VirtualDisplayManager, rebinding and resizing
 * it, or creates one at the default display's density, stores it in the manager and launches the
 * configured component onto it. The public component, widgetProvider, extras and widgetId fields
 * are read only at that launch, so they must be set before the view gets its surface. close()
 * detaches the view from the launcher's drag layer and releases the shared display, so the next
 * view starts fresh.
 */
package com.evmerel.fenvatec.bubblet;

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
import android.view.WindowManager;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.util.TouchEventUtils;
import com.evmerel.fenvatec.util.executor.TaskExecutor;
import com.evmerel.fenvatec.util.log.Logger;

public class VSWindowActivityView extends TextureView implements TextureView.SurfaceTextureListener, VirtualDisplayWrapper.VirtualDisplayListener {

    /**
     * Null until fetched from VirtualDisplayManager or created here; set back to null by
     * releaseVirtualDisplay, and every user checks for null first.
     */
    private VirtualDisplayWrapper virtualDisplay;
    /**
     * Wraps the TextureView's SurfaceTexture and is the surface the virtual display renders into.
     */
    private Surface surface;
    private boolean launcherReady = false;
    private Context context;
    public Bundle extras;
    public ComponentName component;
    public ComponentName widgetProvider;
    public int widgetId;

    /**
     * Cleared before each launch and set by onTaskCreated or onTaskMovedToFront; here it is only
     * logged.
     */
    private boolean taskCreated = false;

    public VSWindowActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSWindowActivityView(Context context, AttributeSet attrs,
                                int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSWindowActivityView(Context context, AttributeSet attrs,
                                int defStyle, int bubbletIcon) {
        // The fourth argument reaches TextureView as its default style resource.
        super(context, attrs, defStyle, bubbletIcon);
        this.context = context;
        // Non-opaque so transparent parts of the hosted activity show what lies beneath; the
        // listener registered next drives all display setup.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    /**
     * 启动 Activity
     *
     * @param intent intent
     */
    private void startActivity4(final Intent intent) {
        // Without a display there is no launch target, so the intent is dropped after a log line.
        if (virtualDisplay == null) {
            Logger.debug("WindowActivityView", "start activity error: ActivityView is not ready, virtualDisplay= null");
            return;
        }

        // Built on the calling thread because makeActivityOptions reads virtualDisplay, which a
        // later close() may null.
        final ActivityOptions options = makeActivityOptions();
        Logger.debug("WindowActivityView", "startActivity " + intent.hashCode() + ":" + options.hashCode());
        // Reset so that the next task callback marks this launch rather than an earlier one.
        taskCreated = false;
        // The start runs on the TaskExecutor; any exception is only logged and the launch is not
        // retried.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContext().startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    Logger.debug("WindowActivityView", "startActivity error, ", e);
                }
            }
        });
    }

    /**
     * 初始化 VirtualDisplay
     *
     * @param surface s
     * @param width   w
     * @param height  h
     */
    private void initVirtualDisplay(Surface surface, int width, int height) {
        // Only one display per view; a second call keeps the existing one.
        if (virtualDisplay != null) {
            Logger.debug("WindowActivityView", "initVirtualDisplay: initialize only one time.");
            return;
        }
        // Trying to initialize for the first time.
        String name = System.identityHashCode(this) + "";
        final int density = getBaseDisplayDensity();

        // Any unusable input leaves virtualDisplay null, and both surface callbacks return early
        // on that.
        if (surface == null || width <= 0 || height <= 0
                || TextUtils.isEmpty(name) || density <= 0) {
            Logger.debug("WindowActivityView", "createVirtualDisplay error, suface " + surface + "; width " + width + "; height " + height + ";density " + density + ";name " + name);
            virtualDisplay = null;
        } else {
            virtualDisplay = new VirtualDisplayWrapper(name, density, surface, width, height);
        }

    }

    private void onLauncherActivityViewReady(VSWindowActivityView activityView) {
        Logger.debug("WindowActivityView", "onLauncherActivityViewReady " + activityView + "; currentThread " + Thread.currentThread().getName());
        // launcherReady marks only the first call; every call still goes on to launch.
        if (!launcherReady) {
            //表示第一次进行此回调，需要做相应的标记
            launcherReady = true;
        }
        launchWidgetActivity();

    }

    private void launchWidgetActivity() {
        Logger.debug("WindowActivityView", "open " + getVirtualDisplayId() + ";" + component + "; " + widgetProvider);
        // Both the activity component and the widget provider are needed, otherwise nothing
        // starts.
        if (component == null || widgetProvider == null) {
            return;
        }
        Logger.debug("WindowActivityView", "startActivity:" + widgetId);
        Intent intent = new Intent();
        intent.setPackage(component.getPackageName());
        intent.setComponent(component);
        intent.putExtras(extras);
        // These puts come after putExtras, so they override any same-named keys in extras;
        // requestCode carries this view's hashCode.
        intent.putExtra("widgetId", widgetId);
        intent.putExtra("requestCode", hashCode());
        intent.putExtra("provider", widgetProvider);
        intent.putExtra("fromLauncher", true);
        startActivity4(intent);
        Logger.debug("WindowActivityView", "startActivity:" + intent);

    }

    private ActivityOptions makeActivityOptions() {
        // Zero enter and exit animation resources give a launch with no transition.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        int displayId = virtualDisplay.getDisplayId();
        // Sends the activity to the virtual display instead of the default one.
        options.setLaunchDisplayId(displayId);
        Logger.debug("WindowActivityView", "current displayId " + displayId);
        return options;
    }

    /**
     * 释放 VirtualDisplay
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay == null) {
            Logger.debug("WindowActivityView", "trying to release container that is not initialized.");
        } else {
            virtualDisplay.release();
            // Clears the manager's shared reference so the next view creates a new display instead
            // of reusing a released one.
            VirtualDisplayManager.getInstance().clearVirtualDisplay();
            virtualDisplay = null;
        }
    }

    private int getBaseDisplayDensity() {

        WindowManager windowManager = context.getSystemService(WindowManager.class);
        DisplayMetrics metrics = new DisplayMetrics();
        // densityDpi of the default display, e.g. 480 on an xxhdpi screen, so the virtual display
        // matches real screen scaling.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * Removes the view from the drag layer if the launcher and drag layer exist, then releases the
     * display and hides the view, in that order.
     */
    public void close() {
        Logger.debug("WindowActivityView", "close");
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            FenvaTecDragLayer dragLayer = launcher.getDragLayer();
            if (dragLayer != null) {
                dragLayer.removeView(this);
            }
        }
        releaseVirtualDisplay();
        setVisibility(GONE);
    }

    @Override
    public void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        // A task reaching the front without onTaskCreated is treated as created.
        if (!taskCreated) {
            Logger.debug("WindowActivityView", "onTaskMovedToFront onTaskCreated not called");
            taskCreated = true;
        }

    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        Logger.debug("WindowActivityView", "onTaskCreated taskId " + taskId + ";componentName " + componentName);
        taskCreated = true;
    }

    @Override
    public void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        Logger.debug("WindowActivityView", "onTaskRunning " + taskId);
    }

    @Override
    public void onTaskRemoved(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        Logger.verbose("WindowActivityView", "onLauncherActivityViewTaskRemoved " + taskId);
        if (virtualDisplay != null) {
            // tryOpen is only computed for the log line.
            boolean tryOpen = FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isStopped();
            Logger.debug("WindowActivityView", "TaskStackListenerImpl:----onTaskRemoved taskInfo tryOpen " + this + "::" + tryOpen);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("WindowActivityView", "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    public int getVirtualDisplayId() {
        // Returns -1 when no display exists.
        int id = -1;
        id = virtualDisplay == null ? -1 : virtualDisplay.getDisplayId();
        Logger.debug("WindowActivityView", "current virtualDisplayId " + id);
        return id;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("WindowActivityView", "onKeyDown " + event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Logger.debug("WindowActivityView", "onKeyLongPress " + event);
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Logger.debug("WindowActivityView", "onKeyMultiple " + event);
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Logger.debug("WindowActivityView", "onKeyShortcut " + event);
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.debug("WindowActivityView", "onKeyUp " + event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        // Reusing the manager's display keeps the running activity: the display is rebound to the
        // new surface and resized, and no new launch happens.
        virtualDisplay = VirtualDisplayManager.getInstance().getVirtualDisplay();
        Logger.debug("WindowActivityView", "onSurfaceTextureAvailable, mVirtualDisplay " + virtualDisplay + "; " + width + "; height " + height);
        if (virtualDisplay == null) {
            initVirtualDisplay(this.surface, width, height);
            if (virtualDisplay == null) {
                return;
            }
            virtualDisplay.setListener(this);
            VirtualDisplayManager.getInstance().setVirtualDisplay(virtualDisplay);
            // Only a newly created display triggers launchWidgetActivity.
            onLauncherActivityViewReady(this);
        } else {
            virtualDisplay.setSurface(this.surface);
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
            virtualDisplay.setListener(this);
        }
        if (virtualDisplay != null) {
            virtualDisplay.setActive(true);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.verbose("WindowActivityView", "onSurfaceTextureDestroyed");
        // Returning false stops TextureView from releasing the SurfaceTexture itself; the virtual
        // display is not released here.
        return false;

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.debug("WindowActivityView", "onSurfaceTextureSizeChanged, mVirtualDisplay " + virtualDisplay + "; " + width + "; height " + height + ";mSurface " + this.surface);
        // Also covers a display that could not be created when the surface became available, e.g.
        // at width 0; it is created here, reusing the surface made earlier if there is one.
        if (virtualDisplay != null) {
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
        } else {
            if (this.surface == null)
                this.surface = new Surface(surface);
            initVirtualDisplay(this.surface, width, height);
            if (virtualDisplay == null) {
                return;
            }
            virtualDisplay.setListener(this);
            VirtualDisplayManager.getInstance().setVirtualDisplay(virtualDisplay);
            onLauncherActivityViewReady(this);
        }
        if (virtualDisplay != null) {
            virtualDisplay.setActive(true);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("WindowActivityView", "onTouchEvent " + event);
        if (virtualDisplay == null) {
            // All touches are consumed, even before a display exists.
            return true;
        }
        // The event is copied with the virtual display's id and dispatched with the component and
        // widgetId.
        MotionEvent innerEvent = TouchEventUtils.obtainForDisplay(event, virtualDisplay.getDisplayId());
        VirtualDisplayManager.getInstance().dispatchTouchEvent(component, innerEvent, widgetId);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug("WindowActivityView", "onVisibilityChanged visibility " + visibility + ";changedView " + changedView + ";task created " + taskCreated);
    }
}
