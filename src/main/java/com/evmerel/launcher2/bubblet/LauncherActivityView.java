/*
 * Hosts an activity inside a TextureView by rendering it on a virtual display. When the texture
 * surface becomes available, the view first looks up a container cached in ActivityViewManager
 * under the bound info. If one exists it is moved onto the new surface and resized; otherwise a
 * container is built from the surface and view size, registered, and the bound component's intent
 * is launched onto that display. Touches are re-targeted to the virtual display and forwarded
 * through VirtualDisplayManager. Task callbacks from the container go to the listener, and a
 * removed task triggers a delayed relaunch. bindInfo must run before the surface appears, and
 * while the Launcher reports a layout switch, teardown is skipped so the container and texture
 * survive for reuse.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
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

import androidx.annotation.NonNull;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.util.graphics.ProgressImageView;
import launcher.easytransfer.EasyTransferManager;
import app.uninstall2.AppExecutors;
import log2.Logger;
import com.evmerel.launcher2.data.info.ItemInfo2;
import app.launcher.util.LightThread;
import app.util3.InputInjector;
import app.util3.LauncherUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as its own SurfaceTextureListener in the constructor and is also the
 * container's task callback, so both surface events and task events arrive here.
 */
public class LauncherActivityView extends TextureView implements TextureView.SurfaceTextureListener,
        VirtualDisplayContainer.VirtualDisplayCallback {
    private static final String TAG = "LauncherActivityView";
    // 映射ActivityView的位置信息
    private final int[] mLocationInWindow = new int[2];
    private boolean mActivityViewReady = false;
    /**
     * Cleared just before each launch and set by onTaskCreated or by the first onTaskMovedToFront;
     * it lets onTaskMovedToFront report onReady only when onTaskCreated has not, and gates
     * visibility handling.
     */
    private boolean mHasTaskCreatedCalled = false;
    /**
     * Only stored and returned; nothing in this class applies it to drawing or touch.
     */
    private float mScale = 1.0f;
    //ActivityView的位置区域
    private android.graphics.Rect mActivityViewRect;
    /**
     * Filled in onSurfaceTextureDestroyed; because that callback returns false the texture stays
     * alive until release() frees it or onAttachedToWindow sets it back on the view.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Wraps the texture and is kept after release(), so reCreateVirtual can build a new container
     * on the same surface.
     */
    private Surface mSurface;
    /**
     * Read by getBitmap on each call to decide whether a snapshot is attempted.
     */
    private Field mLayerField = null;
    /**
     * One-shot flag for the next onDetachedFromWindowInternal, which resets it to true after each
     * detach.
     */
    private boolean mReleaseSurface = true;
    //资源映射的虚拟屏和ActivityView信息.
    private LauncherActivityViewInfo mItemInfo;
    /**
     * Widget id sent with every forwarded touch; set from the info in bindInfo and replaced by
     * updateWidgetId.
     */
    private int mWidgetId;
    private LauncherActivityViewListener mOnLauncherActivityViewListener;
    //虚拟屏
    private VirtualDisplayContainer mVirtualDisplay;
    private Context mContext;

    public LauncherActivityView(Context context) {
        this(context, null);
    }

    public LauncherActivityView(Context context,
                                AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherActivityView(Context context,
                                AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Non-opaque, so the window behind shows through wherever the rendered frames are
        // transparent.
        setOpaque(false);
        setSurfaceTextureListener(this);
        // Looked up once; if the lookup yields null, getBitmap returns null on every call.
        mLayerField = LauncherUtilities.reflectTextureViewField("mLayer");
    }

    /**
     * @return 默认显示屏的显示密度
     */
    private int getBaseDisplayDensity() {
        int density;
        // The virtual display gets the default display's densityDpi, so embedded content is laid
        // out at the main screen's density; the same value is reused on every resize.
        final WindowManager windowManager = mContext.getSystemService(WindowManager.class);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi;
        return density;
    }

    /**
     * 创建虚拟屏
     *
     * @param surface  虚拟屏渲染的载体，给虚拟屏提供渲染场所
     * @param width    虚拟屏渲染的宽度
     * @param height   虚拟屏渲染的高度
     */
    private void initVirtualDisplay(Surface surface,
                                    int width, int height) {
        // A second call never replaces a live container, so reCreateVirtual releases and nulls the
        // field before calling this.
        if (mVirtualDisplay != null) {
            Logger.d("LauncherActivityView", "initVirtualDisplay: initialize only one time.");
            return;
        }
        // The identity hash gives each view instance its own display name, and String.valueOf of
        // an int is never empty.
        String name = String.valueOf(System.identityHashCode(this));
        int density = getBaseDisplayDensity();
        // On any invalid input mVirtualDisplay stays null; callers then return without using it,
        // and a later size change retries.
        if (null != surface &&
            width > 0 && height > 0 && !TextUtils.isEmpty(name) && density >  0) {
            mVirtualDisplay = new VirtualDisplayContainer(name, density,
                                                surface, width, height);
        } else {
            Logger.d(TAG, "createVirtualDisplay error, suface " + surface + "; width " + width +
                    "; height " + height + ";density " + density + ";name " + name);
            mVirtualDisplay = null;
        }
    }

    /**
     * Runs only right after a new container is created and registered, and launches at once with
     * no progress image; the cached-container path reports onReady to the listener instead of
     * launching.
     */
    private void onLauncherActivityViewReady(LauncherActivityView view) {
        Logger.d(TAG, "onLauncherActivityViewReady " + view + "; currentThread " + Thread.currentThread().getName());
        if (!mActivityViewReady) {
            mActivityViewReady = true;
        }
        open(null);
    }

    /**
     * Only logs the new visibility.
     */
    private void onLauncherActivityViewVisibleChanged(int visible) {
        Logger.d(TAG, "onActivityViewVisibleChanged " + visible);
    }

    /**
     * 打开ActivityView，使之显示于桌面
     */
    private void open(ProgressImageView imageView) {
        Logger.d(TAG, "open " + getVirtualDisplayId() + ";" + mItemInfo + "; " +
                (mItemInfo != null ? mItemInfo.getProviderComponent() : "mItemInfo is null"));
        // Launching needs a bound info with both a target component and a provider component;
        // otherwise open does nothing at all.
        if (mItemInfo != null && mItemInfo.getComponent2() != null && mItemInfo.getProviderComponent() != null) {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.setActive(true);
            }
            int appWidgetId = mItemInfo.getAppWidgetId();
            // This view's hash code is passed as the request code extra, tying the launch to this
            // view instance.
            int requestCode = hashCode();
            Logger.d(TAG, "startActivity:" + appWidgetId);
            Intent intent = mItemInfo.getIntent();
            intent.setComponent(mItemInfo.getComponent2());
            intent.putExtra("widgetId", appWidgetId);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("provider", mItemInfo.getProviderComponent());
            if (mActivityViewRect == null) {
                mActivityViewRect = new Rect();
            }
            // Window location plus size gives the area; e.g. a view at (40,120) sized 300x200
            // yields left 40, top 120, right 340, bottom 320.
            LauncherActivityView.this.getLocationInWindow(mLocationInWindow);
            mActivityViewRect.left = mLocationInWindow[0];
            mActivityViewRect.top = mLocationInWindow[1];
            mActivityViewRect.right = mActivityViewRect.left + LauncherActivityView.this.getWidth();
            mActivityViewRect.bottom = mLocationInWindow[1] + LauncherActivityView.this.getHeight();
            intent.putExtra("fromLauncher", true);
            intent.putExtra("locationArea", mActivityViewRect);
            // Excluding from recents keeps the embedded task out of the recents list, and dropping
            // SINGLE_TOP stops the launch from being delivered to an existing top instance
            // instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle options = null;
            List<app.workspace2.ItemInfo2> toAutoDeleteWidgetIdList = null;
            // The list of older widgets is only fetched while a new layout is flagged as pending
            // restore.
            if (EasyTransferManager.getInstance().hasNewLayout()) {
                toAutoDeleteWidgetIdList = EasyTransferManager.getInstance().getWidgetList();
            }
            // Each older entry that matches this item attaches its old-to-new widget id bundle as
            // an extra and is dropped; once the list is empty the pending-layout flag is cleared.
            if (toAutoDeleteWidgetIdList != null && toAutoDeleteWidgetIdList.size() > 0) {
                Iterator<app.workspace2.ItemInfo2> itr = toAutoDeleteWidgetIdList.iterator();
                while (itr.hasNext()) {
                    app.workspace2.ItemInfo2 oldWidgetId = itr.next();
                    if (EasyTransferManager.getInstance().isNeedRestore(oldWidgetId, mItemInfo)) {
                        Logger.d(TAG, "transfer function widget id " + (int) oldWidgetId.componentId + " new Widget id " + mItemInfo.getAppWidgetId());
                        options = EasyTransferManager.getInstance().buildWidgetBundle(oldWidgetId, mItemInfo);
                        if (options != null) {
                            intent.putExtra("widget_id_map", options);
                        }
                        itr.remove();
                        toAutoDeleteWidgetIdList.remove(oldWidgetId);
                        Logger.d(TAG, "widget id size " + toAutoDeleteWidgetIdList.size());
                        if (toAutoDeleteWidgetIdList.size() == 0) {
                            Logger.d(TAG, "widget id size == 0");
                            EasyTransferManager.getInstance().setHasNewLayout(false);
                        }
                    }
                }
                // The remaining entries are copied before the background save, so the saved list
                // is fixed at this point.
                final List<app.workspace2.ItemInfo2> deleteWidgetIdList = new ArrayList<>(toAutoDeleteWidgetIdList);
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        EasyTransferManager.getInstance().saveOldWidgetInfo(deleteWidgetIdList, "restore_widget_info");
                    }
                });
            }
            final Intent finalIntent = intent;
            startActivity(finalIntent, imageView);
        }
    }

    /**
     * Zero animation resources give a launch with no custom transition, and the launch display is
     * the virtual display; only called from startActivity after its null check, since the
     * container is dereferenced.
     */
    private ActivityOptions prepareActivityOptions() {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        int displayId = mVirtualDisplay.getDisplayId2();
        Logger.d(TAG, "current displayId " + displayId);
        options.setLaunchDisplayId(displayId);
        return options;
    }

    private void startActivity(@NonNull final Intent intent, final ProgressImageView imageView) {
        if (mVirtualDisplay == null) {
            Logger.w(TAG, "start activity error: ActivityView is not ready, virtualDisplay= null");
            return;
        }
        final ActivityOptions activityOptions = prepareActivityOptions();
        Logger.d(TAG, "startActivity " + intent.hashCode() + ":" + activityOptions.hashCode());
        // Reset before posting, so task callbacks that follow are matched to this launch.
        mHasTaskCreatedCalled = false;
        // The launch runs on LightThread; a failure is only logged, and the progress image is
        // hidden on its own UI thread only after startActivity returns without throwing.
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LauncherActivityView.this.getContext().startActivity(intent, activityOptions.toBundle());
                    View view = imageView;
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "startActivity error ", e);
                }
            }
        });
    }

    /**
     * 设置LauncherActivityViewInfo
     */
    public void bindInfo(LauncherActivityViewInfo info) {
        // A null info or one without a component is ignored and the previous binding, if any,
        // stays.
        if (info != null && info.getComponent2() != null) {
            mItemInfo = info;
            mWidgetId = info.getAppWidgetId();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d(TAG, "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * 返回LauncherActivityView的位置区域
     * @return rect
     */
    public Rect getActivityViewRect() {
        // Returns the same Rect instance on every call, refreshed in place, so a caller holding it
        // sees later updates.
        if (mActivityViewRect == null) {
            mActivityViewRect = new Rect();
        }
        LauncherActivityView.this.getLocationInWindow(mLocationInWindow);
        mActivityViewRect.left = mLocationInWindow[0];
        mActivityViewRect.top = mLocationInWindow[1];
        mActivityViewRect.right = mActivityViewRect.left + LauncherActivityView.this.getWidth();
        mActivityViewRect.bottom = mLocationInWindow[1] + LauncherActivityView.this.getHeight();
        return mActivityViewRect;
    }

    @Override
    public Bitmap getBitmap(Bitmap bitmap) {
        Object sObject;
        if (mLayerField != null) {
            try {
                sObject = mLayerField.get(this);
                if (sObject != null) {
                    return super.getBitmap(bitmap);
                }
            } catch (Exception e) {
                Logger.e(TAG, "getBitmap error ", e);
            }
        }
        return null;

    }

    public LauncherActivityViewInfo getInfo() {
        return mItemInfo;
    }

    public float getLauncherActivityViewScale() {
        return mScale;
    }

    public ComponentName getTargetComponentName() {
        if (mItemInfo != null) {
            return mItemInfo.getComponent2();
        } else {
            return null;
        }
    }

    public VirtualDisplayContainer getVirtualDisplay() {
        return mVirtualDisplay;
    }

    public int getVirtualDisplayId() {
        // -1 means no container exists yet or it has been released.
        int currentDisplayId = mVirtualDisplay == null ? -1 : mVirtualDisplay.getDisplayId2();
        Logger.d(TAG, "current virtualDisplayId " + currentDisplayId);
        return currentDisplayId;
    }

    public boolean isSupportSlide() {
        // Sliding needs a bound info whose type is not none.
        boolean isSlide = (mItemInfo != null && !mItemInfo.isTypeNone());
        Logger.d(TAG, "isSupportSlide " + isSlide + "; " + mItemInfo);
        return isSlide;
    }

    public boolean isTaskRunning() {
        return mVirtualDisplay != null && mVirtualDisplay.isRunning();
    }

    @Override
    public void onAttachedToWindow() {
        Logger.d(TAG, "onAttachedToWindow: " + (mSurfaceTexture == null));
        super.onAttachedToWindow();
        // Puts back the texture saved at destroy time so the previous content is reused rather
        // than a fresh texture; skipped when the view already holds it.
        if (mSurfaceTexture != null && getSurfaceTexture() != mSurfaceTexture) {
            setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onDetachedFromWindowInternal() {
        Logger.d(TAG, "onDetachedFromWindowInternal releaseSurface " + mReleaseSurface + ";title " + (mItemInfo != null ? mItemInfo.getTitle() : "mItemInfo null"));
        // Skipping the base detach keeps the texture when setNotReleaseSurface armed it; the flag
        // is re-armed afterwards, so only one detach is affected.
        if (mReleaseSurface) {
            super.onDetachedFromWindowInternal();
        }
        mReleaseSurface = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes each spec's size whatever its mode, so an AT_MOST 500 width measures exactly 500.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // 记录渲染的载体
        mSurface = new Surface(surface);
        //首次创建虚拟屏之前先获取ActivityViewManager中缓存的虚拟屏
        mVirtualDisplay = ActivityViewManager.getInstance().getContainer(mItemInfo);
        Logger.d(TAG, "onSurfaceTextureAvailable, mVirtualDisplay " + mVirtualDisplay + "; " + width + "; height " +
                height);
        // A cache miss builds a new container and launches; a hit reuses a container that outlived
        // an earlier view, moving it onto this surface without relaunching.
        if (mVirtualDisplay == null) {
            initVirtualDisplay(mSurface, width, height); //创建虚拟屏
            if (mVirtualDisplay == null) {
                return;
            }
            // mItemInfo must already be bound here.
            mVirtualDisplay.setCallback(this);
            mVirtualDisplay.setTargetComponent(mItemInfo.getComponent2());
            ActivityViewManager.getInstance().registerContainer(mItemInfo, mVirtualDisplay);
            onLauncherActivityViewReady(this);
        } else {
            // The reused container is pointed at the new surface and resized to this view before
            // its callback and target are rebound to this instance.
            mVirtualDisplay.setSurface(mSurface);
            mVirtualDisplay.resize(width, height, getBaseDisplayDensity());
            mVirtualDisplay.setCallback(this);
            mVirtualDisplay.setTargetComponent(mItemInfo.getComponent2());
            if (mOnLauncherActivityViewListener != null) {
                mOnLauncherActivityViewListener.onReady();
            }
        }
        // Both the new and the reused paths leave the container active.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setActive(true);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Logger.d(TAG, "onSurfaceTextureDestroyed: surface = " + surface);
        // Returning false tells TextureView not to release the texture itself; it is kept here for
        // release() or for reattaching.
        mSurfaceTexture = surface;
        // During a layout switch nothing is torn down, so the container and texture can be picked
        // up by the next view.
        if (null != Launcher.getInstance() && Launcher.getInstance().isLayoutSwitching()) {
            return false;
        }
        Logger.d(TAG, "onSurfaceTextureDestroyed release");
        release();
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        Logger.d(TAG, "onSurfaceTextureSizeChanged, mVirtualDisplay " + mVirtualDisplay + "; " + width + "; height " +
                height + ";mSurface " + mSurface);
        // An existing container is only resized; without one this is the retry path after creation
        // failed, e.g. because the first size was zero.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.resize(width, height, getBaseDisplayDensity());
        } else {
            // The surface is created here only if the available callback did not already make one.
            if (mSurface == null) {
                mSurface = new Surface(surface);
            }

            initVirtualDisplay(mSurface, width, height);
            if (mVirtualDisplay == null) {
                return;
            }
            mVirtualDisplay.setCallback(this);
            mVirtualDisplay.setTargetComponent(mItemInfo.getComponent2());
            ActivityViewManager.getInstance().registerContainer(mItemInfo, mVirtualDisplay);
            onLauncherActivityViewReady(this);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setActive(true);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * taskcreated callback
     */
    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        Logger.d(TAG, "onTaskCreated taskId " + taskId + ";componentName " + componentName);
        // Reports onReady on every task creation and marks it, so a later move-to-front does not
        // report it again.
        mHasTaskCreatedCalled = true;
        if (mOnLauncherActivityViewListener != null) {
            mOnLauncherActivityViewListener.onReady();
        }
    }

    /**
     * 监听ActivityView中的app是否被拉到前台
     *
     * @param taskId       taskId
     * @param taskInfo     taskInfo
     */
    @Override
    public void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        // Reports onReady at most once per launch, for tasks that reach the front before
        // onTaskCreated has been seen.
        if (!mHasTaskCreatedCalled) {
            Logger.d(TAG, "onTaskMovedToFront onTaskCreated not called");
            if (mOnLauncherActivityViewListener != null) {
                mOnLauncherActivityViewListener.onReady();
            }
            mHasTaskCreatedCalled = true;
        }
    }

    /**
     * 监听ActivityView中的app是否被移除
     *
     * @param taskId       taskId
     * @param taskInfo     taskInfo
     */
    @Override
    public void onTaskRemoved(int taskId,
                              ActivityManager.RunningTaskInfo taskInfo) {
        Logger.logAlways(TAG, "onLauncherActivityViewTaskRemoved " + taskId);
        if (mOnLauncherActivityViewListener != null) {
            // The listener hears of every removal, whether or not a relaunch follows.
            mOnLauncherActivityViewListener.onTaskRemoved2();
        }

        // tryOpen becomes true while the Launcher is switching layouts, and in that case no
        // relaunch is scheduled.
        boolean tryOpen = false;
        if (null != mVirtualDisplay) {
            if (null != Launcher.getInstance() && Launcher.getInstance().isLayoutSwitching()) {
                tryOpen = true;
            }
            Logger.d(TAG, "TaskStackListenerImpl:----onTaskRemoved taskInfo tryOpen" + this + "::" + tryOpen);
            // Otherwise the same info is reopened 100 ms later on the Launcher's handler; with no
            // container, Launcher or handler nothing is scheduled.
            if (!tryOpen && null != Launcher.getInstance() && Launcher.getInstance().getHandler() != null) {
                Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartOpen();
                    }
                }, 100);
            }
        }
    }

    /**
     * 监听ActivityView中的app是否正在运行
     *
     * @param taskId       taskId
     * @param taskInfo     taskInfo
     */
    @Override
    public void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo taskInfo) {
        Logger.d(TAG, "onTaskRunning " + taskId);
        if (mOnLauncherActivityViewListener != null) {
            mOnLauncherActivityViewListener.onTaskRunning2();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "onTouchEvent " + event);
        // Behind a feature flag, each ACTION_UP calls resumeAppSwitches on a background executor;
        // a failure there is logged and touch handling continues.
        if (LauncherUtilities.isFeatureFlagK()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ActivityManager.getService().resumeAppSwitches();
                        } catch (Exception e) {
                            Logger.e(TAG, "resumeAppSwitches error ", e);
                        }
                    }
                });
            }
        }
        // Read once into a local so the null check and the dispatch use the same container.
        final VirtualDisplayContainer virtualDisplay = mVirtualDisplay;
        if (virtualDisplay == null) {
            Logger.d(TAG, "mVirtualDisplay is null");
            return false;
        }
        // The event is re-targeted to the virtual display's id and forwarded with the target
        // component and widget id; every event is consumed once a container exists, and without
        // one false lets the parent handle it.
        MotionEvent motionEvent = InputInjector.withDisplayId(event, virtualDisplay.getDisplayId2());
        VirtualDisplayManager.getInstance().dispatchTouch(getTargetComponentName(), motionEvent, mWidgetId);
        return true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes are ignored until a task has been reported for the current launch.
        if (mHasTaskCreatedCalled) {
            onLauncherActivityViewVisibleChanged(visibility);
        }
    }

    /**
     * 重新创建虚拟屏并重新打开ActivityView
     */
    public void reCreateVirtual(ProgressImageView imageView) {
        // Discards the current container and builds one from the kept surface and current view
        // size; if creation fails, e.g. a null surface or zero size, the field stays null and
        // nothing launches.
        Logger.d(TAG, "reCreateVirtual " + mItemInfo + "; " + mVirtualDisplay);
        VirtualDisplayContainer container = mVirtualDisplay;
        if (container != null) {
            container.release();
            mVirtualDisplay = null;
        }
        initVirtualDisplay(mSurface, getWidth(), getHeight());
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setCallback(this);
            mVirtualDisplay.setTargetComponent(getTargetComponentName());
            ActivityViewManager.getInstance().registerContainer(mItemInfo, mVirtualDisplay);
            // Relaunches with the given progress image, which is hidden once the launch call
            // returns.
            restartOpen(imageView);
        }
    }

    public void release() {
        // During a layout switch release is a no-op, so the container and texture remain for
        // reuse.
        if (null != Launcher.getInstance() && Launcher.getInstance().isLayoutSwitching()) {
            return;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mVirtualDisplay != null) {
            // A live container implies a bound info here, since the title is read without a null
            // check.
            Logger.d(TAG, "release " + mItemInfo.getTitle());
            mVirtualDisplay.release();
            // Unregistering keeps the cache from handing this released container to a later view.
            ActivityViewManager.getInstance().removeVirtualDisplay(mItemInfo);
            mVirtualDisplay = null; //置空虚拟屏但保留surface
        } else {
            Logger.d(TAG, "trying to release container that is not initialized.");
        }
    }

    public void restartOpen() {
        // Relaunch without a progress image, as used by the delayed reopen after task removal.
        open(null);
    }

    public void restartOpen(ProgressImageView imageView) {
        open(imageView);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Float.compare puts -0.0 below 0.0, so both zero and negative alpha are logged.
        if (Float.compare(alpha, 0.f) <= 0) {
            Logger.logAlways(TAG, "activityView setAlpha " + alpha);
        }
    }

    public void setLauncherActivityViewScale(float scale) {
        mScale = scale;
    }

    /**
     * 设置是否释放Surface
     *
     * @param notRelease 是否释放
     */
    public void setNotReleaseSurface(boolean notRelease, long orderIndex) {
        // Keeps the surface across the next detach only when notRelease is true and the order
        // index matches the bound info; e.g. for index 3, (true,3) keeps it while (true,4) or
        // (false,3) re-arms release.
        if (mItemInfo != null && mItemInfo.getOrderIndex() == orderIndex && notRelease) {
            mReleaseSurface = false;
        } else {
            mReleaseSurface = true;
        }
    }

    /**
     * 设置LauncherActivityViewListener
     */
    public void setOnLauncherActivityViewListener(
            LauncherActivityViewListener onLauncherActivityViewListener) {
        mOnLauncherActivityViewListener = onLauncherActivityViewListener;
    }

    /**
     * 改变WidgetServer映射关系的widgetId
     *
     * @param widgetId appwidget
     */
    public void updateWidgetId(int widgetId) {
        // The touch-routing id always changes, but the stored info is only updated when it has
        // both components.
        mWidgetId = widgetId;
        if (mItemInfo != null && mItemInfo.getComponent2() != null && mItemInfo.getProviderComponent() != null) {
            // Attribute and location are cloned and the new id set on the cloned attribute before
            // both are handed to updateLocationAndAttribute.
            ItemAttribute attribute = mItemInfo.getAttribute().clone();
            ItemLocation loc = mItemInfo.getLocation().clone();
            attribute.setAppWidgetId(widgetId);
            Logger.d(TAG, "updateWidgetId= " + widgetId);
            mItemInfo.updateLocationAndAttribute(mContext, loc, attribute);
        }
    }

    /**
     * onReady comes from three paths (reused container, task created, first move to front);
     * onTaskRemoved2 comes before any relaunch is scheduled.
     */
    public interface LauncherActivityViewListener {
        void onReady();
        void onTaskRemoved2();
        void onTaskRunning2();
    }
}
