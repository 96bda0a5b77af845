/*
 * Embeds activities in this view by sending them to a virtual display whose output is the surface
 * of a child SurfaceView. Once that surface exists, SurfaceCallback creates the display and a
 * container layer and registers VirtualDisplayTaskListener, and later surface changes resize it or
 * turn it off. startActivity3 launches intents onto the display. The listener narrows system task
 * events to the last task id reported for this display and passes them to ActivityViewCallback.
 * mVirtualDisplay being non-null is the shared readiness test; taskCreated, locationInWindow and
 * locationRect carry state between launches, layout updates and task events until release or
 * finalize tears everything down.
 */
package com.evmerel.fenvatec.bubblet;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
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

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ReflectionsForCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A ViewGroup whose only child is the SurfaceView; callers attach an ActivityViewCallback and then
 * drive it with startActivity3, updateLocationAndTapExcludeRegion and release.
 */
public class VSActivityView extends ViewGroup {
    private static final String TAG="ActivityView";
    /**
     * The virtual display renders into this view's surface, so the embedded content appears
     * exactly where this child is laid out.
     */
    private final SurfaceView surfaceView;
    /**
     * Null until surfaceCreated builds it, if the build fails, and again after a release; almost
     * every public entry point returns early while it is null.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * Reused buffer for the window position; the previous value is compared with the fresh one to
     * detect a move, and it starts at (0,0).
     */
    private final int[] locationInWindow =new int[2];
    /**
     * Kept in window coordinates; emptiness tells cleanTapExcludeRegion whether the window session
     * still holds a region to clear.
     */
    private final Region tapExcludeRegion = new Region();
    /**
     * Opened in the constructor and closed by both release paths, so finalize can warn when
     * release was never reached.
     */
    private final CloseGuard closeGuard = CloseGuard.get();
    /**
     * One transaction object reused to show and later reparent the container surface.
     */
    private final SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
    private float cornerRadius = 36;
    /**
     * True from construction until a release path completes; both release paths return at once
     * when it is false, so teardown runs at most once.
     */
    private boolean opened;
    private final boolean flagOption;
    private VSActivityView.ActivityViewCallback mCallback;
    private final SurfaceCallback surfaceCallback;
    private TaskStackChangeListener mTaskStackListener;
    /**
     * Container layer parented to the SurfaceView's SurfaceControl; when the surface is recreated
     * it is reparented, not rebuilt.
     */
    private SurfaceControl mContainerSurface;
    private android.graphics.Insets forwardedInsets;
    /**
     * Cached reflective method, resolved on the first applyTapExcludeRegion call and reused
     * afterwards.
     */
    private Method tapExcludeRegionMethod;
    /**
     * These four paddings offset the SurfaceView inside this view in onLayout; they are all zero,
     * so the child fills the view.
     */
    private int paddingLeft=0;
    private int paddingTop=0;
    private int paddingRight=0;
    private int paddingBottom=0;
    /**
     * Window-space bounds of this view, created lazily and attached to each launch intent;
     * updateLocationAndTapExcludeRegion refreshes it.
     */
    private Rect locationRect;
    /**
     * Reset to false on every launch and set when the listener first sees this display's task
     * created or moved to front; it gates visibility forwarding.
     */
    private boolean taskCreated=false;
    private ActivityManager activityManager;
    private IActivityTaskManager activityTaskManager;

    public VSActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSActivityView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs,defStyle, false);
    }

    /**
     * All constructors end here; singleTaskInstance is only stored.
     */
    public VSActivityView(Context context, AttributeSet attrs, int defStyleAttr, boolean singleTaskInstance) {
        super(context, attrs, defStyleAttr);
        activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        flagOption=singleTaskInstance;
        activityTaskManager=ActivityTaskManager.getService();
        //  用surfaceview显示
        surfaceView = new SurfaceView(context);
        surfaceCallback=new SurfaceCallback();
        surfaceView.getHolder().addCallback(surfaceCallback);
        addView(surfaceView);
        // Places the surface above the host window's own surface so the embedded content is not
        // hidden by it.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The child starts with view alpha zero.
        surfaceView.setAlpha(0f);

        // The dimension resource replaces the field's default of 36 before the radius is applied
        // to the SurfaceView.
        cornerRadius=context.getResources().getDimensionPixelSize(R.dimen.activityview_rectangle_radius);
        setCornerRadius(cornerRadius);

        // Marks the view live and arms the close guard with "release", the call expected to end
        // its life.
        opened = true;
        closeGuard.open("release");
    }
    @Override
    public boolean gatherTransparentRegion(Region region) {
        LogUtils2.Logger.debug(TAG,"gatherTransparentRegion region "+region);
        return super.gatherTransparentRegion(region);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils2.Logger.debug(TAG,"onVisibilityChanged visibility "+visibility+";changedView "+changedView+";task created "+taskCreated);
        if (mCallback!=null&&taskCreated) {
            mCallback.onVisibilityChanged2(visibility);
        }
    }
    /**
     * @return the virtual display identifier associated with the container, or -1 if it has not
     * been configured yet (e.g. waiting for the SurfaceView to be created).
     */
    public int getVirtualDisplayId() {
        if (mVirtualDisplay == null) {
            LogUtils2.Logger.debug(TAG,"current virtualDisplayId "+(-1));
            return -1;
        }
        LogUtils2.Logger.debug(TAG,"current virtualDisplayId "+(mVirtualDisplay.getDisplay().getDisplayId()));
        return mVirtualDisplay.getDisplay().getDisplayId();
    }

    /**
     * Takes the view's window position; e.g. x=100, y=200 on a 300x400 view gives the rect
     * (100,200,400,600). The parent then removes parts covered by other views, and the result is
     * sent under this view's hash code. When the view cannot receive pointer events, any previous
     * region is cleared instead.
     */
    private void updateTapExcludeRegion(int x, int y) {
        if (!canReceivePointerEvents()){
            LogUtils2.Logger.debug(TAG,"updateTapExcludeRegion, canReceivePointerEvents = false");
            cleanTapExcludeRegion();
            return;
        }
        tapExcludeRegion.set(x,y, x+getWidth(), y+getHeight());
        LogUtils2.Logger.debug(TAG,"updateTapExcludeRegion,mTapExcludeRegion "+tapExcludeRegion);
        ViewParent parent = getParent();
        if (parent != null) {
            LogUtils2.Logger.debug(TAG,"updateTapExcludeRegion, subtractObscuredTouchableRegion");
            parent.subtractObscuredTouchableRegion(tapExcludeRegion, this);
        }
        applyTapExcludeRegion(this.hashCode(), tapExcludeRegion);
    }

    /**
     * Sends a null region only when attached and something was sent before, then empties the local
     * copy; in every other case it just logs, so repeated calls do nothing.
     */
    private void cleanTapExcludeRegion() {
        boolean isAttachedToWindow=isAttachedToWindow();
        boolean regionEmpty=tapExcludeRegion.isEmpty();
        if (isAttachedToWindow&&!regionEmpty) {
            applyTapExcludeRegion(this.hashCode(), null);
            tapExcludeRegion.setEmpty();
            return;
        }
        LogUtils2.Logger.debug(TAG,"cleanTapExcludeRegion isAttachedToWindow "+isAttachedToWindow+";tapExcludeRegionIsEmpty "+regionEmpty);
    }

    /**
     * Passes the tap exclude region to the window session through reflection, since the
     * signature of updateTapExcludeRegion differs between SDK versions.
     */
    public void applyTapExcludeRegion(int regionId, Region region) {
        try {
            // After the first successful lookup the cached method is invoked with the argument
            // list matching the SDK.
            if (tapExcludeRegionMethod != null) {
                if (Build.VERSION.SDK_INT > 29) {
                    tapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), region);
                } else {
                    tapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), regionId, region);
                }
            } else {
                // On API levels above 29 the session method takes the window and region; at 29 and
                // below it also takes the integer region id.
                Class<?> sessionClass = Class.forName("android.view.IWindowSession");
                Class<?> windowClass = Class.forName("android.view.IWindow");
                String message;
                if (Build.VERSION.SDK_INT > 29) {
                    tapExcludeRegionMethod = sessionClass.getMethod("updateTapExcludeRegion", windowClass, Region.class);
                    tapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), region);
                    message = "sdk init greater than 30";
                } else {
                    tapExcludeRegionMethod = sessionClass.getMethod("updateTapExcludeRegion", windowClass, int.class, Region.class);
                    tapExcludeRegionMethod.invoke(WindowManagerGlobal.getWindowSession(), getWindow(), regionId, region);
                    message = "sdk init less than 29";
                }
                LogUtils2.Logger.debug(TAG, message);
            }
        } catch (Exception e) {
            LogUtils2.Logger.debug(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns flags with the trusted flag ORed in; the flag's value is read from DisplayManager by
     * reflection on API 30 and above. For a null manager, an older SDK, or a missing or
     * inaccessible field, the input comes back unchanged.
     */
    public int addTrustedFlag(DisplayManager displayManager, int flags){
        if (displayManager==null||Build.VERSION.SDK_INT<30){
            return flags;
        }
        try {
            Field field=displayManager.getClass().getField("VIRTUAL_DISPLAY_FLAG_TRUSTED");
            int flagTrusted=(Integer) field.get(displayManager);
            LogUtils2.Logger.debug(TAG,"flagTrusted "+flagTrusted);
            flags|=flagTrusted;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils2.Logger.debug(TAG,e.getMessage(),e);
        }
        return flags;
    }
    /**
     * 初始化虚拟屏
     */
    private void initVirtualDisplay(SurfaceSession surfaceSession) {
        // Runs once per view; a second call while a display exists returns at once.
        if (mVirtualDisplay != null) {
            LogUtils2.Logger.debug(TAG,"initVirtualDisplay: initialize only one time.");
            return;
        }
        // The display starts at the SurfaceView's current pixel size; surfaceChanged resizes it
        // later.
        final int width = surfaceView.getWidth();
        final int height = surfaceView.getHeight();
        DisplayManager displayManager = mContext.getSystemService(DisplayManager.class);
        // Identity hash makes the display name unique per view instance.
        String name = "ActivityViewVirtualDisplay" + "@" + System.identityHashCode(this);
        // The base flag value is passed through addTrustedFlag before creating the display.
        int flags=addTrustedFlag(displayManager,265);
        mVirtualDisplay = displayManager.createVirtualDisplay(name, width, height,getBaseDisplayDensity(), surfaceView.getHolder().getSurface(),flags);
        // On failure mVirtualDisplay stays null, so the view keeps reporting itself as not ready.
        if (mVirtualDisplay == null) {
            LogUtils2.Logger.warn(TAG,"Failed to initialize ActivityView");
            return;
        }
        final int displayId = mVirtualDisplay.getDisplay().getDisplayId();
        WindowManagerGlobal.getWindowManagerService();
        //创建 Surface 容器
        mContainerSurface = new SurfaceControl.Builder(surfaceSession).setContainerLayer().setParent(surfaceView.getSurfaceControl()).setName("ActivityViewVirtualDisplay").build();
        try {
            // Reparenting display content is skipped on devices using the root task API; a failure
            // returns before the container is shown and before the listener is registered, while
            // mVirtualDisplay stays set.
            if (!DeviceUtils2.usesRootTaskApi()){
                WindowCompat.reparentDisplayContent(WindowManagerGlobal.getWindowSession(), getWindow(), mContainerSurface, displayId);
            }
        } catch (Exception e) {
            LogUtils2.Logger.debug(TAG,"initVirtualDisplay error : ",e);
            return;
        }

        transaction.show(mContainerSurface).apply();
        mTaskStackListener = new VirtualDisplayTaskListener();
        try {
            // A registration failure is logged and leaves the view with no task events.
            ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackListener);
        } catch (Exception e) {
            LogUtils2.Logger.error(TAG,"Failed to register task stack listener", e);
        }
    }

    /**
     * Teardown order: drop the surface callback so no new display is built, clear the tap region,
     * unregister the listener, release the display, notify onReleased only when a display was
     * actually released, then close the guard.
     */
    private void performRelease() {
        LogUtils2.Logger.debug(TAG,"performRelease: is opened "+opened);
        if (!opened) {
            return;
        }

        surfaceView.getHolder().removeCallback(surfaceCallback);

        cleanTapExcludeRegion();

        if (mTaskStackListener != null) {
            try {
                ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackListener);
            } catch (Exception e) {
                LogUtils2.Logger.error(TAG,"Failed to unregister task stack listener", e);
            }
            mTaskStackListener = null;
        }

        boolean displayReleased = false;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            displayReleased = true;
        }
        if (displayReleased && mCallback != null) {
            mCallback.onReleased(this);
        }
        closeGuard.close();
        opened = false;
    }

    /**
     * Same steps as performRelease, except the tap region is cleared inline: a null region is sent
     * whenever the view is attached, without checking whether one was set.
     */
    private void performReleaseByFinalize() {
        LogUtils2.Logger.debug(TAG,"performReleaseByFinalize: is opened "+opened);
        if (!opened) {
            return;
        }

        surfaceView.getHolder().removeCallback(surfaceCallback);

        boolean isAttachedToWindow=isAttachedToWindow();
        if (!isAttachedToWindow) {
            LogUtils2.Logger.debug(TAG,"performReleaseByFinalize cleanTapExcludeRegion isAttachedToWindow "+isAttachedToWindow);
        }else {
            applyTapExcludeRegion(this.hashCode(), null);
            if (tapExcludeRegion != null) {
                tapExcludeRegion.setEmpty();
            }
        }

        if (mTaskStackListener != null) {
            try {
                ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackListener);
            } catch (Exception e) {
                LogUtils2.Logger.error(TAG,"Failed to unregister task stack listener", e);
            }
            mTaskStackListener = null;
        }

        boolean displayReleased = false;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            displayReleased = true;
        }
        if (displayReleased && mCallback != null) {
            mCallback.onReleased(this);
        }
        closeGuard.close();
        opened = false;
    }

    /**
     * Releases the virtual display and its listeners; does nothing if the container is not initialized.
     */
    public void release() {
        // With no display, opened stays true and the close guard stays open, so finalize still
        // runs its release path later.
        if (mVirtualDisplay == null) {
            LogUtils2.Logger.debug(TAG,"trying to release container that is not initialized.");
            return;
        }
        performRelease();
    }

    /**
     * Used to configure the callback for updates about state of the embedded display.
     */
    public void setCallback(VSActivityView.ActivityViewCallback  callback) {
        mCallback = callback;
        if (mVirtualDisplay != null && mCallback != null) {
            mCallback.onReady(this);
        }
    }
    /**
     * Zero animation resources for enter and exit, and the launch display set to the virtual
     * display; mVirtualDisplay must be non-null here.
     */
    private ActivityOptions makeLaunchOptions() {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        final int displayId = mVirtualDisplay.getDisplay().getDisplayId();
        LogUtils2.Logger.debug(TAG,"current displayId "+displayId);
        options.setLaunchDisplayId(displayId);
        return options;
    }
    /**
     * Launch a new activity that will be displayed in this container.
     */
    public void startActivity3(Intent intent) {
        // Calls made before the surface exists are dropped with only a log line.
        if (mVirtualDisplay == null) {
            LogUtils2.Logger.debug(TAG,"start activity error: ActivityView is not ready, virtualDisplay= null");
            return;
        }
        ActivityOptions options = makeLaunchOptions();
        // The rect is computed here only when none exists; later moves reach it through
        // updateLocationAndTapExcludeRegion.
        if (locationRect == null) {
            locationRect = new Rect();
            getLocationInWindow(locationInWindow);
            locationRect.left = locationInWindow[0];
            locationRect.top = locationInWindow[1];
            locationRect.right = locationInWindow[0] + getWidth();
            locationRect.bottom = locationInWindow[1] + getHeight();
        }
        // The intent carries this view's window rect, the launcher's blur state and a true marker.
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_RECT",locationRect);
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_BLUR",FenvaTecLauncherEnvironmentManager.getInstance().getLauncherState().getBlurState());
        intent.putExtra("BBK_LAUNCHER_ACTIVITY_VIEW_FROM",true);
        LogUtils2.Logger.debug(TAG,"startActivity "+options);
        // Cleared before launching so visibility forwarding waits for the new task to be seen.
        taskCreated=false;
        getContext().startActivity(intent, options.toBundle());
    }

    /**
     * Events arrive from the task listener, from surface creation, from setCallback and from the
     * release paths.
     */
    public interface ActivityViewCallback {
        /**
         * Called when taskId has been created
         * @param taskId The newly created task.
         * @param componentName The newly created activity.
         */
        void onTaskCreated2(int taskId, ComponentName componentName);

        /**
         * Called with the task id when the task last reported for this display changes its
         * description.
         */
        void onTaskDescriptionChanged2(int taskId);
        /**
         * Called when a task is moved to the front of the stack.
         * @param taskId The task moved to the front.
         */
        void onTaskMovedToFront2(int taskId);

        /**
         * Called when a task is about to be removed from its stack.
         * @param taskInfo The task.
         */
        void onTaskRemovalStarted2(ActivityManager.RunningTaskInfo taskInfo);

        /**
         * Called when the container is ready
         */
        void onReady(VSActivityView avObject);

        /**
         * Called when the container is released.
         */
        void onReleased(VSActivityView avObject);

        /**
         * Receives the View visibility constant, only after taskCreated has been set.
         */
        void onVisibilityChanged2(int visibility);
    }
    /**
     * Each event is matched against the last element of the task id array for this display; other
     * tasks are ignored.
     */
    private class VirtualDisplayTaskListener extends TaskStackChangeListener{
        /**
         * Picks the root task or the stack query according to the device; it reads
         * mVirtualDisplay, so callers check it first.
         */
        private int[] getDisplayTaskIds(){
            final int displayId = mVirtualDisplay.getDisplay().getDisplayId();
            return DeviceUtils2.usesRootTaskApi() ?getRootTaskIds(displayId) : getStackTaskIds(displayId);
        }

        /**
         * Returns the task ids of the first stack on the given display; null when the list is
         * null, no stack matches, or reflection throws.
         */
        public int[] getStackTaskIds(int displayId) {
            try {
                List<Object> stackInfos= ReflectionsForCompat.getAllStackInfos(activityTaskManager);
                if (stackInfos==null){
                    return null;
                }
                int size=stackInfos.size();
                for (int i=0;i<size;i++){
                    if (ReflectionsForCompat.getStackInfoDisplayId(stackInfos.get(i))==displayId){
                        return ReflectionsForCompat.getStackInfoTaskId(stackInfos.get(i));
                    }
                }
            }catch (Exception e){
                LogUtils2.Logger.error(TAG,"getStackInfoTaskIds error: ",e);
            }
            return null;
        }
        /**
         * Same search over root task infos: the first match's task ids, otherwise null, including
         * after any reflection error.
         */
        public int[] getRootTaskIds(int displayId) {
            try {
                List<Object> stackInfos=ReflectionsForCompat.getAllRootTaskInfos(activityTaskManager);
                if (stackInfos==null){
                    return null;
                }
                int size=stackInfos.size();
                for (int i=0;i<size;i++){
                    if (ReflectionsForCompat.getRootTaskInfoDisplayId(stackInfos.get(i))==displayId){
                        return ReflectionsForCompat.getRootTaskInfoTaskId(stackInfos.get(i));
                    }
                }
            }catch (Exception e){
                LogUtils2.Logger.error(TAG,"getRootTaskInfoTaskIds error: ",e);
            }
            return null;
        }
        @Override
        public void onTaskCreated(int taskId, ComponentName componentName) {
            LogUtils2.Logger.debug(TAG,"onTaskCreated taskId "+taskId+";componentName "+componentName);
            if (mCallback==null||mVirtualDisplay==null){
                return;
            }
            int[] mTaskId = getDisplayTaskIds();
            if (mTaskId == null ||mTaskId.length<=0) {
                return;
            }
            if (taskId == mTaskId[mTaskId.length-1]) {
                taskCreated=true;
                mCallback.onTaskCreated2(taskId, componentName);
            }
        }

        @Override
        public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
            LogUtils2.Logger.debug(TAG,"onTaskDescriptionChanged taskInfo "+taskInfo);
            if (mCallback==null||mVirtualDisplay==null){
                return;
            }
            // The display check runs before the task id query, so events from other displays cost
            // no system lookup.
            if (taskInfo.displayId != mVirtualDisplay.getDisplay().getDisplayId()) {
                return;
            }
            int[] mTaskId = getDisplayTaskIds();
            if (mTaskId == null ||mTaskId.length<=0) {
                return;
            }
            if (taskInfo.taskId == mTaskId[mTaskId.length-1]) {
                mCallback.onTaskDescriptionChanged2(taskInfo.taskId);
            }
        }

        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            LogUtils2.Logger.debug(TAG,"onTaskMovedToFront taskInfo "+taskInfo);
            if (mCallback==null||mVirtualDisplay==null){
                return;
            }
            if (taskInfo.displayId != mVirtualDisplay.getDisplay().getDisplayId()) {
                return;
            }
            int[] mTaskId =getDisplayTaskIds();
            if (mTaskId == null ||mTaskId.length<=0) {
                return;
            }
            if (taskInfo.taskId == mTaskId[mTaskId.length-1]) {
                if (!taskCreated) {
                    LogUtils2.Logger.debug(TAG,"onTaskMovedToFront onTaskCreated not called");
                    mCallback.onTaskCreated2(taskInfo.taskId,taskInfo.realActivity);
                    taskCreated=true;
                }
                mCallback.onTaskMovedToFront2(taskInfo.taskId);
            }
        }

        @Override
        public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {
            LogUtils2.Logger.debug(TAG,"onTaskRemovalStarted taskInfo "+taskInfo);
            if (mCallback==null||mVirtualDisplay==null||taskInfo==null){
                return;
            }
            if ((taskInfo.displayId == mVirtualDisplay.getDisplay().getDisplayId())||AppConstants.TARGET_COMPONENT.getPackageName().equals(taskInfo.realActivity.getPackageName())){
                mCallback.onTaskRemovalStarted2(taskInfo);
                return;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtils2.Logger.debug(TAG,"onLayout: left "+left+"; top "+top+"; right "+right+"; bottom "+bottom);
        //  Let the SurfaceView take up all the space in ActivityView。
        int l = Math.max(0, paddingLeft);
        int t = Math.max(0, paddingTop);
        int r = Math.max(0, right - left - paddingLeft - paddingRight);
        int b = Math.max(0, bottom - top - paddingTop - paddingBottom);
        surfaceView.layout(l, t, r, b);
    }

    private class SurfaceCallback implements  SurfaceHolder.Callback{
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils2.Logger.debug(TAG,"surfaceCreated, mVirtualDisplay "+mVirtualDisplay);
            if (mVirtualDisplay==null) {
                initVirtualDisplay(new SurfaceSession());
            }else {
                transaction.reparent(mContainerSurface, surfaceView.getSurfaceControl()).apply();
            }
            if (mVirtualDisplay !=null&&mCallback!=null) {
                mCallback.onReady(VSActivityView.this);
            }
            if (mVirtualDisplay!=null) {
                mVirtualDisplay.setDisplayState(true);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils2.Logger.debug(TAG,"surfaceChanged: width "+width+";height "+height+";format "+format+";virtualDisplay "+mVirtualDisplay);
            if (mVirtualDisplay != null) {
                mVirtualDisplay.resize(width, height,getBaseDisplayDensity());
            }
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils2.Logger.debug(TAG,"surfaceDestroyed");
            if (mVirtualDisplay!=null) {
                mVirtualDisplay.setDisplayState(false);
            }
            clearActivityViewGeometryForIme();
            cleanTapExcludeRegion();
            BubbleController.getInstance().onActivityViewSurfaceDestroyed(true);

        }
    }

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

    /**
     * Needs a display and a window attachment. locationRect and the tap region are refreshed on
     * every call, but IME geometry only when the window position changed since the previous call.
     */
    public void updateLocationAndTapExcludeRegion() {
        if (mVirtualDisplay==null){
            LogUtils2.Logger.debug(TAG,"updateLocationAndTapExcludeRegion, virtualDisplay == null, so return");
            return;
        }
        if (!isAttachedToWindow()){
            LogUtils2.Logger.debug(TAG,"updateLocationAndTapExcludeRegion,ActivityView is not AttachedToWindow, so return");
            return;
        }
        try {
            if (false) {
                throw (RemoteException) null;
            }
            int oldX = locationInWindow[0];
            int oldY = locationInWindow[1];
            getLocationInWindow(locationInWindow);
            if (locationRect==null){
                locationRect=new Rect();
            }
            locationRect.left=locationInWindow[0];
            locationRect.top=locationInWindow[1];
            locationRect.right=locationInWindow[0]+getWidth();
            locationRect.bottom=locationInWindow[1]+getHeight();
            LogUtils2.Logger.debug(TAG,"old location in Window: x= "+oldX+"; y= "+oldY+";new location in window: x= "+locationInWindow[0]+"; y= "+locationInWindow[1]);
            if (oldX!=locationInWindow[0]||oldY!=locationInWindow[1]){//  Location in window has changed
                int touchableRegionTopOffsetPx=locationInWindow[0];
                int touchableRegionLeftOffsetPx=locationInWindow[1];
                final int displayId=mVirtualDisplay.getDisplay().getDisplayId();
                // The matrix is the view's own transform shifted by its window x and y; e.g.
                // identity at (40,120) maps local (0,0) to (40,120).
                Matrix currentMatrix=new Matrix();
                currentMatrix.set(getMatrix());
                currentMatrix.postTranslate(touchableRegionTopOffsetPx,touchableRegionLeftOffsetPx);
                // IME geometry is only pushed on devices not using the root task API, matching
                // where display content was reparented.
                if (!DeviceUtils2.usesRootTaskApi()){
                    WindowCompat.setActivityViewGeometry(mContext.getSystemService(InputMethodManager.class),displayId,currentMatrix);
                }

            }
            updateTapExcludeRegion(locationInWindow[0],locationInWindow[1]);

        }catch (RemoteException e){
            LogUtils2.Logger.debug(TAG,"updateLocationAndTapExcludeRegion error ",e);
        }
    }
    /**
     * Sends a null matrix for this display, on the same device condition used when setting it.
     */
    private void clearActivityViewGeometryForIme(){
        LogUtils2.Logger.debug(TAG,"clearActivityViewGeometryForIme");
        if (mVirtualDisplay==null){
            return;
        }
        final int displayId=mVirtualDisplay.getDisplay().getDisplayId();
        if (!DeviceUtils2.usesRootTaskApi()){
            WindowCompat.setActivityViewGeometry(mContext.getSystemService(InputMethodManager.class),displayId,null);
        }
    }
    /**
     * Stores the insets forwarded to the virtual display content.
     *
     * @param insets the set of values describing how much each edge of the view's frame should inset
     *               the display's frame.
     */
    public void setForwardedInsets(Insets insets) {
        LogUtils2.Logger.debug(TAG,"setForwardedInsets "+insets);
        // The insets are stored even when the display is not ready yet.
        forwardedInsets = insets;
        if (mVirtualDisplay == null) {
            return;
        }
        try {
            WindowManagerGlobal.getWindowManagerService();
        } catch (Exception e) {
            LogUtils2.Logger.debug(TAG,"setForwardedInsets error: ",e);
        }
    }
    /**
     * Scales the host density by the larger of the width and height ratios; e.g. a 540x1000 view
     * on a 1080x2400 host at 480 dpi gives scaleW 0.5, scaleH about 0.417, so 240 dpi. The cast
     * truncates, and a view of size zero yields 0.
     */
    private int getBaseDisplayDensity(){
        WindowManager windowManager=mContext.getSystemService(WindowManager.class);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int hostDisplayDensityDpi = displayMetrics.densityDpi;
        int virtualDisplayWidthPx=getWidth();
        int virtualDisplayHeightPx=getHeight();
        float scaleW=virtualDisplayWidthPx*1.0f/displayMetrics.widthPixels;
        float scaleH=virtualDisplayHeightPx*1.0f/displayMetrics.heightPixels;
        float scale=Math.max(scaleW,scaleH);
        int virtualDisplayDensityDpi=(int)(hostDisplayDensityDpi*scale);
        LogUtils2.Logger.debug(TAG,"host display screen width "+displayMetrics.widthPixels+"; height "+displayMetrics.heightPixels+"; virtualDisplay screen width " +virtualDisplayWidthPx+";height "+virtualDisplayHeightPx +";scaleW "+scaleW+"; scaleH "+scaleH+"; scale "+ scale+";virtualDisplayDensityDpi "+virtualDisplayDensityDpi+";hostDisplayDensityDpi "+hostDisplayDensityDpi);
        return virtualDisplayDensityDpi;
    }

    /**
     * Applies the radius to the SurfaceView, where the embedded content is drawn.
     */
    private void setCornerRadius(float cornerRadius) {
        surfaceView.setCornerRadius(cornerRadius);
    }
}
