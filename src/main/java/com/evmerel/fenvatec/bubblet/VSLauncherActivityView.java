/*
 * Hosts another app's activity inside a TextureView by backing a virtual display with the view's
 * surface. When the surface texture becomes available, it either reuses a display that
 * VirtualDisplayManager already holds for the item, or creates a VirtualDisplayWrapper on a new
 * Surface, stores it and launches the item's component onto it. Task callbacks from the wrapper
 * set taskCreated and are forwarded to ActivityViewListener, and a removed task schedules a
 * delayed relaunch. Touches are copied to the display's id and routed through
 * VirtualDisplayManager. The surface callbacks read itemInfo, so setItemInfo must come first;
 * release() frees the kept texture and the display.
 */
package com.evmerel.fenvatec.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.TouchEventUtils;
import com.evmerel.fenvatec.util.executor.TaskExecutor;

import java.lang.reflect.Field;

public class VSLauncherActivityView extends TextureView implements TextureView.SurfaceTextureListener,
        VirtualDisplayWrapper.VirtualDisplayListener {

    /**
     * Kept for system-service lookups and for rebinding the item in setWidgetId.
     */
    private Context context;

    private Surface surface;

    /**
     * Reused buffer for getLocationInWindow, filled each time the view's window rectangle is
     * rebuilt.
     */
    private final int[] location = new int[2];

    /**
     * Null until a surface callback obtains or creates a display, and null again after release(),
     * so most methods check it first.
     */
    private VirtualDisplayWrapper virtualDisplay;

    private boolean ready = false;
    /**
     * Cleared by each launch in startActivity2 and set by onTaskCreated or onTaskMovedToFront;
     * visibility changes are only reported while it is true.
     */
    private boolean taskCreated = false;

    /**
     * Holds the texture handed over in onSurfaceTextureDestroyed so onAttachedToWindow can
     * reattach it; release() frees it.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Only stored and returned here; nothing in this class applies it to drawing or touches.
     */
    private float scale = 1f;

    /**
     * Shared by openItem and getActivityViewRect, which both overwrite it, so a caller holding the
     * returned Rect sees later updates.
     */
    private Rect viewRect;

    private ActivityViewListener listener;

    private LauncherAppWidgetInfo itemInfo;

    /**
     * Widget id passed along with every touch event for routing.
     */
    private int widgetId;

    /**
     * Reflective handle for the TextureView layer, looked up once; if it is null, getBitmap always
     * returns null.
     */
    private Field layerField = null;

    /**
     * onTaskCreated can fire from three paths: a real task creation, a move-to-front seen before
     * any creation callback, or a surface attaching to an already existing display.
     */
    public interface ActivityViewListener {
        void onTaskCreated();

        void onTaskRemoved();

        void onTaskRunning();
    }

    public VSLauncherActivityView(Context context) {
        this(context, null);
    }

    public VSLauncherActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnLauncherActivityViewListener(ActivityViewListener listener1) {
        listener = listener1;
    }

    public VSLauncherActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Non-opaque so transparent parts of the hosted content show what lies behind the view.
        setOpaque(false);
        setSurfaceTextureListener(VSLauncherActivityView.this);

        layerField = DeviceUtils2.getField("mLayer");
    }

    /**
     * 记录 appWidgetId，并写回到条目的绑定参数中。
     */
    public void setWidgetId(int appWidgetId) {
        // Stored even when the item is incomplete, so touch routing still uses the new id.
        widgetId = appWidgetId;
        if (itemInfo == null || itemInfo.getComponentName() == null || itemInfo.getProvider() == null) {
            return;
        }
        // For a complete item the id is also written into its bind options, and the item is
        // rebound with its current cell data.
        BindOptions bindOptions = itemInfo.getOptions().getBindOptions();
        CellInfo info = itemInfo.getCellInfo().getCellInfoData();
        bindOptions.setWidgetId(appWidgetId);
        LogUtils2.Logger.log("LauncherActivityView", "updateWidgetId= " + appWidgetId);

        itemInfo.bind(context, info, bindOptions);
    }

    public void setItemInfo(LauncherAppWidgetInfo itemInfo1) {
        if (itemInfo1 == null || itemInfo1.getComponentName() == null) {
            return;
        }
        itemInfo = itemInfo1;
        // Overwrites any earlier setWidgetId value with the item's own id, so setWidgetId must
        // follow setItemInfo to take effect.
        widgetId = itemInfo.getAppWidgetId();
    }

    private void startActivity2(final Intent intent) {
        if (virtualDisplay == null) {
            LogUtils2.Logger.log("LauncherActivityView", "start activity error: ActivityView is not ready, virtualDisplay= " + virtualDisplay);
            return;
        }
        // Built on the calling thread because it reads virtualDisplay, which release() may later
        // set to null.
        final ActivityOptions options = makeActivityOptions();
        LogUtils2.Logger.log("LauncherActivityView",
                "startActivity " + intent.hashCode() + ":" + options.hashCode());
        // Reset before launching, so onTaskMovedToFront can tell whether a creation callback has
        // arrived for this launch.
        taskCreated = false;
        // The launch runs on TaskExecutor instead of the calling thread; failures are only logged,
        // so callers never learn whether it succeeded.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getContext().startActivity(intent, options.toBundle());
                } catch (Exception e) {
                    LogUtils2.Logger.log("LauncherActivityView", "startActivity error, ", e);
                }
            }

        });
    }

    public boolean isSupportSlide() {
        // False when no item is set, otherwise the inverse of the item's slide-disabled flag.
        boolean isSupport = (itemInfo != null && !itemInfo.isSlideDisabled());
        LogUtils2.Logger.log("LauncherActivityView", "isSupportSlide " + isSupport + "; " + itemInfo);
        return isSupport;
    }

    /**
     * 释放 SurfaceTexture 和 VD.
     */
    public void release() {
        // 布局切换过程中不释放
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLayoutSwitchState()) {
            return;
        }

        // VD 丢弃前，释放掉 隐藏的SurfaceTexture
        if (surfaceTexture != null) {
            // Set to null after release so onAttachedToWindow never reattaches a freed texture.
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // With no display, only the texture is freed.
        if (virtualDisplay == null) {
            LogUtils2.Logger.log("LauncherActivityView", "trying to release container that is not initialized.");
            return;
        }

        LogUtils2.Logger.log("LauncherActivityView", "release " + itemInfo.getStatus());
        virtualDisplay.release();
        // 从VD 存储器中移除
        VirtualDisplayManager.getInstance().releaseDisplay(itemInfo);
        // Once cleared, touches fall through to the parent and hasActiveVirtualDisplay is false;
        // the next available surface has to obtain or create a display again.
        virtualDisplay = null;

    }

    private void onActivityViewVisibleChanged(int visibility) {
        LogUtils2.Logger.log("LauncherActivityView", "onActivityViewVisibleChanged " + visibility);
    }

    private void initVirtualDisplay(Surface surface, int width, int height) {
        // A display that already exists is never replaced here; resizing goes through
        // onSurfaceTextureSizeChanged.
        if (virtualDisplay != null) {
            LogUtils2.Logger.log("LauncherActivityView",
                    "initVirtualDisplay: initialize only one time.");
            return;
        }
        String name = System.identityHashCode(VSLauncherActivityView.this) + "";
        // Uses the default display's density, so content on the virtual display is laid out at the
        // main screen's density.
        int psDensityDpi = getBaseDisplayDensity();

        // Any invalid input leaves virtualDisplay null; callers then return without using it,
        // and a later size change retries.
        if (surface == null || width <= 0 || height <= 0 || TextUtils.isEmpty(name)
                || psDensityDpi <= 0) {
            LogUtils2.Logger.log("LauncherActivityView",
                    "createVirtualDisplay error, suface " + surface + "; width "
                            + width + "; height " + height + ";density " + psDensityDpi + ";name " + name);
            virtualDisplay = null;
        } else {
            virtualDisplay = new VirtualDisplayWrapper(name, psDensityDpi, surface, width, height);
        }
    }

    /**
     * ready is only ever set to true, never reset, and openItem runs on every call.
     */
    private void onLauncherActivityViewReady(VSLauncherActivityView activityView) {
        LogUtils2.Logger.log("LauncherActivityView", "onLauncherActivityViewReady " + activityView
                + "; currentThread " + Thread.currentThread().getName());
        if (!ready) {
            ready = true;
        }
        openItem();
    }


    /**
     * 组装 Intent，并在 VD 上启动目标 Activity。
     */
    private void openItem() {
        LogUtils2.Logger.log("LauncherActivityView", "open " + getVirtualDisplayId() + ";" + itemInfo
                + "; " + (itemInfo != null ? itemInfo.getProvider() : "mItemInfo is null"));
        // An item without a component or provider is never launched, and no task callbacks follow.
        if (itemInfo == null || itemInfo.getComponentName() == null
                || itemInfo.getProvider() == null) {
            return;
        }
        // Derived from this view's hashCode and sent as an extra together with the widget id and
        // provider.
        final int requestCode = hashCode();
        int appWidgetId = itemInfo.getAppWidgetId();
        LogUtils2.Logger.log("LauncherActivityView", "startActivity:" + appWidgetId);
        // 拼装 结果
        Intent startIntent = itemInfo.getIntent();
        startIntent.setComponent(itemInfo.getComponentName());
        startIntent.putExtra("widgetId", appWidgetId);
        startIntent.putExtra("requestCode", requestCode);
        startIntent.putExtra("provider", itemInfo.getProvider());
        if (viewRect == null) {
            viewRect = new Rect();
        }
        // Window coordinates: a 300x150 view at (100, 200) gives Rect(100, 200, 400, 350), sent as
        // the locationArea extra.
        getLocationInWindow(location);
        viewRect.left = location[0];
        viewRect.top = location[1];
        viewRect.right = location[0] + getWidth();
        viewRect.bottom = location[1] + getHeight();
        startIntent.putExtra("fromLauncher", true);
        startIntent.putExtra("locationArea", viewRect);
        // Without single-top, an existing top instance is not handed this intent through
        // onNewIntent.
        startIntent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity2(startIntent);

        LogUtils2.Logger.log("LauncherActivityView",
                "startActivity:" + startIntent + ";" + itemInfo);
    }

    private ActivityOptions makeActivityOptions() {
        // Zero animation resources, so the launch plays no custom enter or exit animation.
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);

        // Requires a non-null virtualDisplay; its only caller, startActivity2, checks that first.
        int displayId = virtualDisplay.getDisplayId();
        LogUtils2.Logger.log("LauncherActivityView", "current displayId " + displayId);

        // Puts the activity on the virtual display instead of the main screen.
        options.setLaunchDisplayId(displayId);
        return options;
    }

    private int getBaseDisplayDensity() {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int baseDensityDpi = displayMetrics.densityDpi;
        return baseDensityDpi;
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        LogUtils2.Logger.log("LauncherActivityView", "onTaskCreated " + "taskId " + taskId
                + ";componentName " + componentName);
        // Marks this launch as seen, so a later onTaskMovedToFront does not report creation a
        // second time.
        taskCreated = true;

        if (listener != null) {
            listener.onTaskCreated();
        }
    }

    @Override
    public void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        // Treats move-to-front as a missed creation callback: the listener hears onTaskCreated
        // once, and later calls do nothing until the next launch clears the flag.
        if (!taskCreated) {
            LogUtils2.Logger.log("LauncherActivityView", "onTaskMovedToFront onTaskCreated not called");
            if (listener != null) {
                listener.onTaskCreated();
            }
            taskCreated = true;
        }
    }

    @Override
    public void onTaskRemoved(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        LogUtils2.Logger.d("LauncherActivityView", "onLauncherActivityViewTaskRemoved " + taskId);
        if (listener != null) {
            listener.onTaskRemoved();
        }
        // 任务移除后延时 100ms 再刷新
        if (virtualDisplay != null) {
            // Despite its name, tryOpen is true when the launcher is stopped, and in that case no
            // reopen is scheduled.
            boolean tryOpen = FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isStopped();

            LogUtils2.Logger.log("LauncherActivityView", "TaskStackListenerImpl:----onTaskRemoved taskInfo tryOpen" + this + "::" + tryOpen);
            if (!tryOpen && FenvaTecLauncher.getInstance() != null) {
                if (FenvaTecLauncher.getInstance().getHandler() != null) {
                    // After 100 ms, refresh relaunches the item on the same display; nothing
                    // happens if the handler is null.
                    FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo topTaskInfo) {
        LogUtils2.Logger.log("LauncherActivityView", "onTaskRunning " + taskId);
        if (listener != null) {
            listener.onTaskRunning();
        }
    }

    public void refresh() {
        // Rebuilds the launch intent and starts the item again; it does nothing without a complete
        // item or a display.
        openItem();
    }

    public boolean hasActiveVirtualDisplay() {
        // False after release() or before any display exists, as well as while the wrapper reports
        // itself inactive.
        return virtualDisplay != null && virtualDisplay.isActive();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.Logger.log("LauncherActivityView", "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    public Rect getActivityViewRect() {
        if (viewRect == null) {
            viewRect = new Rect();
        }
        // Same computation as in openItem, in window coordinates.
        getLocationInWindow(location);
        viewRect.left = location[0];
        viewRect.top = location[1];
        viewRect.right = location[0] + getWidth();
        viewRect.bottom = location[1] + getHeight();

        return viewRect;
    }

    /**
     * 仅当 TextureView 的 mLayer 已存在时才截图，否则返回 null。
     */
    @Override
    public Bitmap getBitmap(Bitmap bitmap) {
        // Reflection failures are logged and also give null, like a missing layer.
        if (layerField != null) {
            try {
                Object result = layerField.get(this);
                if (result != null) {
                    return super.getBitmap(bitmap);
                }
            } catch (Exception e) {
                LogUtils2.Logger.log("LauncherActivityView", "getBitmap error ", e);
            }
        }
        return null;
    }

    public ItemInfo getInfo() {
        return itemInfo;
    }

    public float getLauncherActivityViewScale() {
        return scale;
    }

    public ComponentName getTargetComponentName() {
        return itemInfo != null ? itemInfo.getComponentName() : null;
    }

    public VirtualDisplayWrapper getVirtualDisplay() {
        return virtualDisplay;
    }

    public int getVirtualDisplayId() {
        // -1 stands for no display, for example before the surface is available or after
        // release().
        int virtualDisplayId = virtualDisplay == null ? -1 : virtualDisplay.getDisplayId();
        LogUtils2.Logger.log("LauncherActivityView", "current virtualDisplayId " + virtualDisplayId);
        return virtualDisplayId;
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils2.Logger.log("LauncherActivityView", "onAttachedToWindow: " + (surfaceTexture == null));
        super.onAttachedToWindow();
        // Restores the texture kept from the last detach, so the content survives detach and
        // reattach without a new surface.
        if (surfaceTexture != null) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is always the raw spec size, whatever the mode: an AT_MOST 500 spec
        // gives 500 even for wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        // A display held by the manager for this item is reused, for example when a new view
        // instance shows the same item.
        virtualDisplay = VirtualDisplayManager.getInstance().obtainDisplay(itemInfo);
        LogUtils2.Logger.log("LauncherActivityView",
                "onSurfaceTextureAvailable, mVirtualDisplay " + virtualDisplay + "; " + width + "; height " + height);
        if (null == virtualDisplay) {
            // New-display path: create, listen, store in the manager, then launch the item.
            initVirtualDisplay(surface, width, height);
            if (virtualDisplay == null) {
                // Creation failed, so nothing is launched or registered;
                // onSurfaceTextureSizeChanged retries with the next size.
                return;
            }
            virtualDisplay.addListener(VSLauncherActivityView.this);
            ComponentName componentName = itemInfo.getComponentName();
            virtualDisplay.setTargetComponent(componentName);
            // memo 避免多次new VD
            VirtualDisplayManager.getInstance().putDisplay(itemInfo, virtualDisplay);
            onLauncherActivityViewReady(VSLauncherActivityView.this);
        } else {
            // Reuse path: output moves to this view's surface and is resized to it; no activity is
            // started, and the listener is told onTaskCreated directly.
            virtualDisplay.setSurface(surface);
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
            virtualDisplay.addListener(VSLauncherActivityView.this);

            ComponentName componentName = itemInfo.getComponentName();
            virtualDisplay.setTargetComponent(componentName);
            if (listener != null) {
                listener.onTaskCreated();
            }
        }
        if (virtualDisplay != null) {
            virtualDisplay.setVisible(true);
        }
    }

    /**
     * 保存 SurfaceTexture，重新附加到窗口时复用；返回 false，由 release() 负责释放。
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils2.Logger.log("LauncherActivityView", "onSurfaceTextureDestroyed: surface = " + surface);
        // Returning false on both branches keeps TextureView from freeing the texture, whatever
        // the drag state.
        surfaceTexture = surface;
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isAnyDragState()) {
            return false;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtils2.Logger.log("LauncherActivityView", "onSurfaceTextureSizeChanged, mVirtualDisplay " + virtualDisplay
                + "; " + width + "; height " + height + ";mSurface " + this.surface);
        if (virtualDisplay != null) {
            // The existing display follows the view's new size at the base density.
            virtualDisplay.resize(width, height, getBaseDisplayDensity());
        } else {
            // Retry path when no display could be created earlier; it reuses the surface made in
            // onSurfaceTextureAvailable if there is one.
            if (this.surface == null) {
                this.surface = new Surface(surface);
            }
            initVirtualDisplay(this.surface, width, height);
            if (virtualDisplay == null) {
                return;
            }
            virtualDisplay.addListener(VSLauncherActivityView.this);
            virtualDisplay.setTargetComponent(itemInfo.getComponentName());
            VirtualDisplayManager.getInstance().putDisplay(itemInfo, virtualDisplay);
            onLauncherActivityViewReady(VSLauncherActivityView.this);
        }
        if (virtualDisplay != null) {
            virtualDisplay.setVisible(true);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils2.Logger.log("LauncherActivityView", "onTouchEvent " + event);
        // Touches are left to the parent while no virtual display exists; otherwise each event is
        // copied onto the virtual display's id and routed by component and widget id.
        if (virtualDisplay == null) {
            return false;
        }
        MotionEvent ev = TouchEventUtils.obtainForDisplay(event, virtualDisplay.getDisplayId());
        // Routing uses the target component and widgetId; consuming the event keeps the parent
        // from handling it.
        VirtualDisplayManager.getInstance().dispatchTouchEvent(getTargetComponentName(), ev, widgetId);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes are only reported once a task exists for the current launch.
        if (taskCreated) {
            onActivityViewVisibleChanged(visibility);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Logs only zero or negative alpha; -0.0f compares below 0.0f, so it is logged too.
        if (Float.compare(alpha, 0.0f) <= 0) {
            LogUtils2.Logger.d("LauncherActivityView", "activityView setAlpha " + alpha);
        }
    }

    public void setLauncherActivityViewScale(float scale) {
        this.scale = scale;
    }

}
