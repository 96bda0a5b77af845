/*
 * Hosts one embedded activity-backed widget on the launcher as a RelativeLayout: a placeholder
 * progress image, an activity view inside a parent view, a title and a delete button, plus check
 * badges and a preview icon that it draws on top of or beneath its children. Item data and user
 * actions go through an AppWidgetContract.Presenter, which must be set before touch handling,
 * removal or title animation run, because those paths use getPresenter() or the presenter field
 * directly. Touches are split between interception (long-press detection, edit-mode and drag-state
 * capture) and onTouchEvent (clicks in menu states, long press while dragging). Removal runs in
 * three variants that all notify the item, detach the view, release the activity view, free the
 * host widget id on a background thread and announce the deletion. The remaining methods build
 * bitmaps for previews and drag shadows, and run the fade and scale animations that reveal the
 * activity and title.
 */
package com.evmerel.fenvatec.bubblet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.data.DataExecutor;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.data.info.WidgetViewInfo;
import com.evmerel.fenvatec.edit.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.allapps.VSAllWidgetContainerView;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.DeviceProfile2;
import com.evmerel.fenvatec.ui.contract.AppWidgetContract;
import com.evmerel.fenvatec.ui.contract.BaseView;
import com.evmerel.fenvatec.ui.contract.IconPresenter;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragSource;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.icon.BadgeDrawer;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.presenter.ImageAnimPresenter;
import com.evmerel.fenvatec.ui.presenter.ItemPresenter;
import com.evmerel.fenvatec.ui.presenter.WorkspaceContract;
import com.evmerel.fenvatec.ui.touch.Alarm;
import com.evmerel.fenvatec.ui.touch.LongPressHelper;
import com.evmerel.fenvatec.ui.touch.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.widget.WidgetBitmapUtils;
import com.evmerel.fenvatec.ui.widget.WidgetStateStore;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.SystemPropertyUtils;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.graphics.VSProgressImageView;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;
import com.evmerel.fenvatec.util.toast.ToastUtils;
import com.evmerel.fenvatec.widgethost.WidgetHostManager;

public class VSLauncherActivityViewContainer extends RelativeLayout implements View.OnTouchListener,
        FenvaTecLauncher.LifecycleListener, VSLauncherActivityView.ActivityViewListener,
        BaseView, IconPresenter.TitleListener {

    /**
     * The four public static interpolators are cubic Bézier curves given by two control points.
     * easeInterpolator and standardInterpolator use the same points, and so do
     * easeInOutInterpolator and smoothInterpolator. animateRemoval uses easeInterpolator for
     * scaling and easeInOutInterpolator for fading. Because these fields are static and not final,
     * reassigning one changes every container.
     */
    public static PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public static PathInterpolator standardInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static PathInterpolator  smoothInterpolator = new PathInterpolator(0.33f, 0.00f, 0.67f, 1f);

    /**
     * Length in milliseconds of the removal set that animateRemoval runs, applied to its scale and
     * fade animators together.
     */
    public static long animDuration = 250;
    public static long animShortDuration = 250;

    /**
     * Drives both fade steps of showActivityViewAnim.
     */
    private PathInterpolator titleInterpolator = new PathInterpolator(0.33f, 0.00f, 0.67f, 1f);

    /**
     * Fallback used only when the system property read in showActivityViewAnim is absent. With
     * this default each of the two fade steps lasts 1500 ms, so the whole reveal takes about 3000
     * ms.
     */
    private long showDuration = 1500;

    /**
     * Measured size of parentView, captured by updateWidgetBounds. applyWidgetScale multiplies
     * widgetHeight by the target scale, so until the bounds have been updated it is 0 and the
     * computed offset uses the bounds height alone.
     */
    private float widgetWidth;
    private float widgetHeight;
    private ImageView backgroundImage;

    /**
     * parentView's scaleX saved by showTitleAlphaAnim; hideTitleAlphaAnim scales back to this
     * value, so before any show call it stays at 1.0.
     */
    private float titleScale = 1.0f;

    /**
     * Current reveal animation; showActivityViewAnim cancels and replaces it, so at most one
     * reveal drives the fades at a time.
     */
    private AnimatorSet activityAnimSet;

    /**
     * The child views below are looked up in onFinishInflate. Many methods use activityView,
     * parentView, defaultImageView and titleView without a null check, so they work only after
     * inflation.
     */
    private VSLauncherActivityView activityView = null;
    private VSLauncherActivityViewParent parentView;
    private VSProgressImageView defaultImageView;
    private TextView titleView = null;
    private int titleBgStyle = 0;
    private final Canvas drawCanvas = new Canvas();
    private Runnable removeTask;
    private Runnable pendingTask;
    private int[] tmpLocationX = new int[2];
    private int[] tmpLocationY = new int[2];
    /**
     * previewIcon is drawn beneath the children in dispatchDraw and is created lazily by
     * createWidgetBitmapVisible. previewPresenter comes from showWidgetLocalPreview and follows
     * window attach and detach.
     */
    private BadgeDrawer previewIcon;
    private ImageAnimPresenter previewPresenter;

    private int displayDensity;

    /**
     * Edit-mode check badges, created on first show and drawn above the children. Type 0 maps to
     * normalCheckIcon and type 1 to selectedCheckIcon in setIconState, showBadgeAnim, hideIcon and
     * onBadgeFlagChanged.
     */
    private BadgeDrawer normalCheckIcon = null;
    private BadgeDrawer selectedCheckIcon = null;
    private ImageView deleteButton = null;

    /**
     * Shared by every drawRoundDropTarget call; each call sets style, color and alpha again before
     * drawing.
     */
    private Paint paint = new Paint();

    private Context appContext;
    private AppWidgetContract.Presenter presenter;

    /**
     * Pixel offsets from two dimension resources, read once in the constructor and left at 0 when
     * resources are unavailable.
     */
    private int gapSmall = 0;
    private int gapLarge = 0;


    public VSLauncherActivityViewContainer(Context context) {
        this(context, null);

    }

    public VSLauncherActivityViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run after super() and before the rest of this body, so mLongPressTimer
     * and mOnAlarmListener already exist when they are joined here. The scaled touch slop is the
     * distance a move must exceed in onInterceptTouchEvent before a pending long press is
     * cancelled.
     */
    public VSLauncherActivityViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLongPressTimer.setAlarmListener(mOnAlarmListener);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        appContext = context;
        Resources resources = getResources();
        if (resources != null) {
            gapSmall = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_4X7);
            gapLarge = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_5X9);
        }

    }

    /**
     * 设置中心点缩放动画
     *
     * @param k
     */
    private void applyWidgetScale(float k) {
        // Scales parentView by k and lifts it by half the height it loses, measured against
        // widgetBounds. Example: bounds height 400, widgetHeight 400, k 0.9 gives a target of 360,
        // overSize (400 - 360) * 0.5 = 20, and translationY -20.
        float scaleTargetHeight = widgetHeight * k;

        widgetBounds.width();
        int overSize = (int) ((widgetBounds.height() - scaleTargetHeight) * 0.5f);

        parentView.setTranslationY(-overSize);
        parentView.setScaleX(k);
        parentView.setScaleY(k);
    }

    /**
     * Type 1 shows the selected badge only while this item is in the data manager's selected set;
     * type 0 shows the normal badge; any other type does nothing.
     */
    private void showBadgeAnim(int type, boolean show) {
        switch (type) {
            case 1:
                if (!AppDataManager2.getInstance().getSelectedItems().contains(getPresenter().getInfo())) {
                    //don't show the icon if not selected
                    return;
                }
                showSelectedIcon(show);

                break;
            case 0:
                showNormalIcon(show);
                break;
            default:
                break;
        }
    }

    /**
     * The result depends only on viewWidth and the status bar height: (viewWidth - statusBar) /
     * viewWidth. Example: 1000 px with a 50 px status bar gives 0.95.
     */
    public double calcScale(float viewWidth, int expectWidth) {
        return (viewWidth - DeviceUtils2.getStatusBarHeight()) / viewWidth;
    }

    /**
     * Returns a bitmap showing a screenshot of the view passed in.
     */
    public Bitmap getViewBitmap(View v, int width, int height) {

        // Draws v into a full-size ARGB_8888 bitmap (4 bytes per pixel, so 1000 x 500 takes
        // 2,000,000 bytes), then shrinks it by calcPreviewScale and recycles the full-size copy.
        // Bitmap.createBitmap throws IllegalArgumentException when width or height is 0, so v must
        // already be laid out.
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "getViewBitmap width " + width + ";height " + height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // A RuntimeException while drawing, logged as a recycled bitmap, makes the method return
        // null instead of a partial picture.
        try {
            v.draw(canvas);
        } catch (RuntimeException e) {
            LogUtils2.Logger.error("LauncherActivityViewContainer", "the bitmap has been recycled:", e);
            return null;
        }

        if (bitmap != null) {
            double scale = calcPreviewScale(width, height);
            // Example: width 500, height 1000 and a preview scale of 0.9 give a 450 x 900 copy;
            // filter false means nearest-neighbour sampling.
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), false);
            bitmap.recycle();
            return scaleBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Returns the smaller of the vertical and horizontal preview scales.
     */
    public double calcPreviewScale(int width, int height) {
        // Each axis uses this container's size times its scale, and the factor is multiplied by
        // that scale again. Example at scale 1 with a 50 px status bar: height 1000 gives 0.95,
        // width 500 gives 0.9, and the smaller value, 0.9, is returned.
        double scaleY = calcScale(getHeight() * getScaleY(), height) * getScaleY();
        double scaleX = calcScale(getWidth() * getScaleX(), width) * getScaleX();
        return scaleY > scaleX ? scaleX : scaleY;
    }

    /**
     * Delegates to the embedded activity view; it fails if called before onFinishInflate has set
     * activityView.
     */
    public Bitmap getBitmap() {
        return activityView.getBitmap();
    }

    /**
     * 获取default imageview用于做加载转圈
     *
     * @return
     */
    public VSProgressImageView getDefaultIv() {
        return defaultImageView;
    }

    public ItemInfo getInfo() {
        return getAppWidgetInfo();
    }

    public VSLauncherActivityView getLauncherActivityView() {
        return activityView;
    }

    public VSLauncherActivityViewParent getLauncherActivityViewParent() {
        return parentView;
    }

    @Override
    public AppWidgetContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Returns the empty string when there is no title view or it holds no text, so callers never
     * receive null.
     */
    @Override
    public String getTitle() {
        String title = "";
        if (titleView != null && titleView.getText() != null) {
            title = titleView.getText().toString();
        }
        return title;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Removes this widget at once through removeAppWidget with reporting and page refresh turned
     * on; onTouch calls it when a finger lifts from an ImageView that uses this container as its
     * touch listener.
     */
    public void setTitleAnimated(boolean isAnim) {
        removeAppWidget(isAnim, true);
    }

    @Override
    public void showBadgeIconForFolder(int badgeFlag) {
        // Sets the badge of the given type to state 400 and then shows it with animation; for type
        // 1 nothing is shown unless the item is selected.
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "showBadgeIconForFolderAnim: title = " + getTitle() + ",badgeFlag = "+badgeFlag);
        setIconState(badgeFlag, 400);
        showBadgeAnim(badgeFlag, true);
    }

    /**
     * For a launcher widget, records the active flag under its package name in WidgetStateStore
     * and passes the flag and touch point to WidgetAnimManager; any other item is only logged.
     */
    public void setAnimWidgetActive(boolean active, int x, int y) {
        if (getAppWidgetInfo() instanceof LauncherAppWidgetInfo) {
            if (getAppWidgetInfo() != null) {
                String packageName = getAppWidgetInfo().getPackageName();
                WidgetStateStore.getInstance(getContext()).setActive(packageName, active);
            }
            WidgetAnimManager.getInstance().setActive(getAppWidgetInfo(), active, x, y);
        } else {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "setAnimWidgetActive error, " + getAppWidgetInfo());
        }
    }

    /**
     * When the widget is flagged as not installed, returns a scaled screenshot of parentView.
     * Otherwise it searches parentView's view-info list for the entry whose widget id matches the
     * presenter's item and styles the activity view's bitmap with that entry's scale, shadow,
     * border, corner radius and opacity. It returns null when nothing matches, the list is empty
     * or the activity view is missing.
     */
    public Bitmap getLauncherWidgetBitmap(boolean isNeedAnim) {
        if (isWidgetNotInstalled()) {
            if (parentView != null) {
                return getViewBitmap(parentView, parentView.getWidth(), parentView.getHeight());
            } else {
                return null;
            }
        }

        if (parentView != null && parentView.getLauncherAppWidgetViewInfoList().size() > 0) {

            for (int index = 0; index < parentView.getLauncherAppWidgetViewInfoList().size(); index++) {
                WidgetViewInfo launcherAppWidgetViewInfo = (WidgetViewInfo) parentView.getLauncherAppWidgetViewInfoList().get(index);

                // Only the first matching entry is used; the loop returns as soon as the widget
                // ids are equal.
                if (FenvaTecLauncher.getInstance() != null && getPresenter() != null && (getPresenter().getInfo() != null) && (getPresenter().getInfo().getWidgetId() == launcherAppWidgetViewInfo.getWidgetId())) {
                    boolean isOverLay = launcherAppWidgetViewInfo.isOverlay();
                    float scale = launcherAppWidgetViewInfo.getScale();

                    launcherAppWidgetViewInfo.getTop();
                    launcherAppWidgetViewInfo.getLeft();

                    int borderWidth = launcherAppWidgetViewInfo.getBorderWidth();
                    launcherAppWidgetViewInfo.getShadowRadius();

                    int shadowWidth = launcherAppWidgetViewInfo.getShadowWidth();

                    float cornerRadiusX = launcherAppWidgetViewInfo.getCornerRadius();//图片X边角半径
                    float cornerRadiusY = cornerRadiusX;//图片Y边角半径
                    int opaque = launcherAppWidgetViewInfo.getOpacity();//图片的透明度

                    VSLauncherActivityView launcherActivityView = parentView.getActivityView();
                    if (launcherActivityView == null) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "activityView is null,so return. ");
                        return null;
                    }
                    Bitmap bitmap = launcherActivityView.getBitmap();
                    // The overlay flag decides which of the two shadow arguments receives
                    // shadowWidth: overlay entries pass it first and 0 second, others the reverse.
                    // The same corner radius is used for both axes.
                    bitmap = WidgetBitmapUtils.createBitmap(getContext(), bitmap, scale,
                            scale, isOverLay ? shadowWidth : 0, isOverLay ? 0 : shadowWidth,
                            0, borderWidth, cornerRadiusX, cornerRadiusY, opaque, false);

                    return bitmap;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public Bitmap getWidgetBitmap() {
        // Delegates to parentView with false; parentView must be inflated.
        Bitmap widgetBitmap = parentView.createWidgetBitmap(false);
        return widgetBitmap;
    }


    /**
     * 获取本身的位置
     *
     * @return
     */
    private Rect locationRect = new Rect();

    /**
     * Fills and returns the shared locationRect each time, so a rectangle from an earlier call is
     * overwritten by the next one. Coordinates are in window space and the size is the unscaled
     * view size.
     */
    public Rect getWidgetLocation() {
        int[] position = new int[2];
        this.getLocationInWindow(position);
        locationRect.left = position[0];
        locationRect.top = position[1];
        locationRect.right = this.getWidth() + position[0];
        locationRect.bottom = this.getHeight() + position[1];

        LogUtils2.Logger.debug("LauncherActivityViewContainer", "getWidgetLocation " + locationRect + "; " + getTitle());
        return locationRect;
    }

    /**
     * Removes this widget from the cell layout of its stored screen. endRunnable runs after
     * removal, at once when not animated or after the animation ends, and
     * isReportDragLayerKeepScreenOn controls whether workspace pages are refreshed. It does
     * nothing without a launcher or item info.
     */
    public void removeWidgetView(boolean isAnim, Runnable endRunnable, boolean isReportDragLayerKeepScreenOn) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        final LauncherAppWidgetInfo info = getAppWidgetInfo();
        if (info == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "LauncherActivityViewInfo is null ");
            return;
        }

        //add lock dragLayer show
        FenvaTecDragLayer vsDragLayer = launcher.getDragLayer();
        if (vsDragLayer != null) {
            // Locks the drag layer with a 500 argument before the item is notified; the matching
            // lockScreen(false, -1) call is inside the background task below, so it runs only for
            // host ids above -1.
            vsDragLayer.lockScreen(true, 500, "removeAppWidget");
        }

        // The item is told it was removed before the layout lookup, so if no layout is found the
        // item has already been notified while the view stays attached.
        info.onRemoved(launcher);

        VSCellLayout layout = launcher.getWorkspace().getCellLayoutForScreen(info.getLocation().getScreenId());

        if (layout == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "remove App Widget , but layout is null !");
            return;
        }

        LogUtils2.Logger.debug("LauncherActivityViewContainer", "remove App Widget , isAnim " + isAnim);
        if (isAnim) {
            // On the animated path the view removal, activity release, page refresh, widget-info
            // removal and endRunnable all wait for the animation to end.
            animateRemoval(this, layout, endRunnable, isReportDragLayerKeepScreenOn);
        } else {
            layout.removeView(this);
            if (activityView != null) {
                activityView.release();
            }
            // Pages are refreshed only when asked, outside the menu workspace state and when no
            // drag is in progress, so a running drag or menu is not re-laid out under the user.
            if (isReportDragLayerKeepScreenOn && launcher.getWorkspace() != null && launcher.getWorkspace().getState() != WorkspaceContract.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
                launcher.getWorkspace().getPresenter().refreshPages(false);
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
        // Only ids above -1 are deleted from the system widget host, on a background thread; the
        // launcher is fetched again inside the task because it may be gone by the time the task
        // runs.
        final int id = info.getProviderInfo().getAppWidgetId();
        if (id > -1) {//系统小部件
            //移除app widget
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "Delete app widget id in host : " + id);
                    }
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();

                    if (launcher == null) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null, so return !");
                        return;
                    }

                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(id);
                    }
                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
                }
            });
        }

        // After scheduling the host cleanup, tells the widget host manager and announces the
        // deleted title through the speech announcer, using the deleted-widget format string.
        WidgetHostManager.getInstance().onWidgetRemoved(appContext);
        
        String remoteWidget = String.format(this.getResources().getString(R.string.speech_deleted_appwidget), info.getTitle().toString());
        SpeechAnnouncer.getInstance().announce(remoteWidget);
    }

    /**
     * Same cleanup as removeWidgetView, but the item comes from activityView.getInfo(), the layout
     * is the nearest VSCellLayout ancestor rather than a lookup by screen, no drag-layer lock is
     * taken, and the animated path always refreshes pages on completion.
     */
    public void removeViewFromCellLayout(final boolean isAnim) {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "removeViewFromCellLayout " + isAnim);

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        final ItemInfo info = activityView.getInfo();
        if (info == null) {
            return;
        }

        // Walking up the view tree finds the layout even when the item's stored screen id does not
        // match where the view currently sits.
        VSCellLayout layout = DeviceUtils2.findParentOfType(this, VSCellLayout.class);

        if (layout == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "removeActivityViewContainer , but layout is null !");
            return;
        }

        info.onRemoved(launcher);
        if (isAnim) {
            animateRemoval(this, layout, null, true);
        } else {
            layout.removeView(this);

            if (activityView != null) {
                activityView.release();
            }

            // -100 is the desktop container
            if (info.getLocation().getContainerId() == -100L && launcher.getWorkspace() != null
                    && launcher.getWorkspace().getState() != WorkspaceContract.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
                launcher.getWorkspace().getPresenter().refreshPages(false);
            }
            // The cast assumes the item from activityView is a LauncherAppWidgetInfo; any other
            // ItemInfo type throws ClassCastException here.
            WidgetInfoManager.getInstance().removeWidgetInfo((LauncherAppWidgetInfo) info);
        }

        final int id = info.getProviderInfo().getAppWidgetId();
        if (id > -1) {//系统小部件
            //移除app widget
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "Delete app widget id in host : " + id);
                    }
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();

                    if (launcher == null) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null, so return !");
                        return;
                    }

                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(id);
                    }
                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");

                }
            });
        }

        WidgetHostManager.getInstance().onWidgetRemoved(appContext);

        String remoteWidget = String.format(this.getResources().getString(R.string.speech_deleted_appwidget), info.getTitle().toString());
        SpeechAnnouncer.getInstance().announce(remoteWidget);
    }

    public LauncherAppWidgetInfo getAppWidgetInfo() {
        // Casts the presenter's item without a type check, so a presenter holding another ItemInfo
        // type causes ClassCastException; without a presenter it returns null.
        return getPresenter() != null ? (LauncherAppWidgetInfo) getPresenter().getInfo() : null;
    }

    /**
     * 移除app widget
     */
    private void removeAppWidget(boolean isAnim, boolean isReportDragLayerKeepScreenOn) {
        // Removes this widget at once regardless of isAnim. The report flag sends a data-report
        // event with the title and also decides nothing else, because the page refresh here runs
        // whenever the workspace is outside the menu state and no drag is active.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        final LauncherAppWidgetInfo info = getAppWidgetInfo();
        if (info == null) {
            return;
        }
        // create event data to report
        if(isReportDragLayerKeepScreenOn) {
            // The event code string is passed to the reporter as it stands together with the
            // widget title and the value 4.
            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).report("010|002|01|097", info.getTitle(), 4);
        }

        FenvaTecDragLayer vsDragLayer = launcher.getDragLayer();
        if (vsDragLayer != null) {
            vsDragLayer.lockScreen(true, 500, "removeAppWidget");
        }

        info.onRemoved(launcher);

        VSCellLayout layout = launcher.getWorkspace().getCellLayoutForScreen(info.getLocation().getScreenId());
        if (layout == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "remove App Widget , but layout is null !");
            return;
        }

        // Unlike the other removal methods, this one does not remove the entry from
        // WidgetInfoManager.
        layout.removeView(this);
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "removeAppWidget " + activityView);
        if (activityView != null) {
            activityView.release();
        }

        if (launcher.getWorkspace() != null && launcher.getWorkspace().getState() != WorkspaceContract.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
            launcher.getWorkspace().getPresenter().refreshPages(false);
        }

        //移除app widget
        final int id = info.getProviderInfo().getAppWidgetId();
        if (id > -1) {//系统小部件
            BackgroundExecutor2.execute(new Runnable() {
                @Override
                public void run() {
                    if (LogUtils2.Logger.DEBUG) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "Delete app widget id in host : " + id);
                    }
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();

                    if (launcher == null) {
                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null, so return !");
                        return;
                    }

                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(id);
                    }

                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
                }
            });
        }

        WidgetHostManager.getInstance().onWidgetRemoved(LauncherApplication.getInstance());

        String remoteWidget = String.format(this.getResources().getString(R.string.speech_deleted_appwidget), info.getTitle().toString());
        SpeechAnnouncer.getInstance().announce(remoteWidget);
    }

    /**
     * Shrinks the view to zero scale on both axes while fading it to 0 over animDuration. All
     * detaching happens in the end listener, so the view stays in the layout and keeps its
     * activity until the animation finishes.
     */
    private void animateRemoval(final VSLauncherActivityViewContainer view, final VSCellLayout cellLayout, final Runnable endRunnable, final boolean isReportDragLayerKeepScreenOn) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0f, 0.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.0f, 0.0f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "Alpha", new float[]{1.0f, 0.0f});

        scaleX.setInterpolator(easeInterpolator);
        scaleY.setInterpolator(easeInterpolator);
        alpha.setInterpolator(easeInOutInterpolator);
        animatorSet.setDuration(animDuration);
        animatorSet.setTarget(view);
        animatorSet.play(scaleX).with(scaleY).with(alpha);


        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If cellLayout is null the view is not removed, but widget info is still dropped
                // and endRunnable still runs.
                if (cellLayout != null) {
                    cellLayout.removeView(view);
                    // 删除ActivityView对图片时引用
                    if (activityView != null) {
                        activityView.release();
                    }

                    // 在VSCellLayout中删除时，刷新动画效果
                    if (FenvaTecLauncherEnvironmentManager.getInstance().isCellAnimEnabled()) {
                        if (cellLayout.getPresenter() instanceof CellPresenter) {
                            ((CellPresenter) cellLayout.getPresenter()).updateCellAnimation(true);
                        }
                    }

                    if (view != null) {
                        // Clears this container's children and drawing cache after it has left the
                        // layout, so the removed view no longer holds its children.
                        view.removeAllViews();
                        view.destroyDrawingCache();
                    }
                }

                if (isReportDragLayerKeepScreenOn) {
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    if (launcher != null && launcher.getWorkspace() != null &&
                            launcher.getWorkspace().getState() != WorkspaceContract.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
                        launcher.getWorkspace().getPresenter().refreshPages(false);
                    }
                }
                // Looks up the item again through view.getAppWidgetInfo(), so the presenter must
                // still be set when the animation ends.
                WidgetInfoManager.getInstance().removeWidgetInfo(view.getAppWidgetInfo());

                if (endRunnable != null) {
                    endRunnable.run();
                }

            }
        });
        animatorSet.start();
    }

    /**
     * Shows the normal badge only in edit mode with the layout unlocked and a launcher present;
     * the badge is created on demand.
     */
    public void showNormalIcon(boolean anim) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }
        if (FenvaTecLauncher.getInstance() == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null");
            return;
        }
        if (!FenvaTecLauncher.getInstance().isEditMode()) {
            return;
        }
        ensureNormalIcon();
        // Resetting before showing drops any state left from an earlier badge change, such as the
        // 400 state set by setIconState.
        normalCheckIcon.resetState();
        normalCheckIcon.setShown(true, anim);
    }

    @Override
    public void hideNormalIcon(boolean anim) {
        if (this.normalCheckIcon == null) {
            return;
        }

        this.normalCheckIcon.setShown(false, anim);
    }

    @Override
    public void hideSelectedIcon(boolean anim) {
        if (this.selectedCheckIcon == null) {
            return;
        }

        this.selectedCheckIcon.setShown(false, anim);
    }

    /**
     * Builds the normal badge once. Its drawable is chosen by context: outside a folder page in
     * layout type 4 it uses the _5x9 checkbox, otherwise the standard one. mutate() keeps alpha
     * changes from touching other users of the same drawable.
     */
    private void ensureNormalIcon() {
        if (this.normalCheckIcon == null) {
            normalCheckIcon = new VSItemIcon.OffsetBadge(this, false) {
                @Override
                public void draw(Canvas canvas) {
                    // While in MENU_HAND state with a progress other than -1, draws the badge at
                    // that progress instead of the default drawing.
                    if (getProgress() != -1 && isMenuHandMode()) {
                        drawBadge(canvas, getProgress());
                    } else {
                        super.draw(canvas);
                    }
                }
            };

            Drawable drawable;
            Object object = DeviceUtils2.findParentOfType(this, VSFolderPagedView.class);
            if (object == null && LayoutSwitchHelper.getLayoutType() == 4) {
                drawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.ic_checkbox_deskedit_normal_5x9, null).mutate();
            } else {
                drawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.ic_checkbox_deskedit_normal, null).mutate();
            }
            this.normalCheckIcon.setDrawable(drawable, null);
            // The normal badge animates over 350 with the enter interpolator; the selected badge
            // uses STATE_NORMAL as its duration.
            normalCheckIcon.setDuration(350, BadgeDrawer.INTERPOLATOR_ENTER);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw the preview icon below the children.
        if (previewIcon != null) {
            previewIcon.draw(canvas);
        }

        super.dispatchDraw(canvas);

        final BadgeDrawer iconCheck = this.normalCheckIcon;
        if (iconCheck != null) {
            iconCheck.draw(canvas);
        }
        final BadgeDrawer selectedCheck = this.selectedCheckIcon;
        if (selectedCheck != null) {
            selectedCheck.draw(canvas);
        }

        // Every draw pass makes the delete button visible again; its alpha, set to 0 at inflation,
        // still decides whether it can be seen.
        if (deleteButton != null) {
            deleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Same gates as showNormalIcon; the selected badge is created on first use and has no offset,
     * unlike the normal badge.
     */
    public void showSelectedIcon(boolean anim) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }
        if (FenvaTecLauncher.getInstance() == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null");
            return;
        }
        if (!FenvaTecLauncher.getInstance().isEditMode()) {
            return;
        }
        if (this.selectedCheckIcon == null) {
            selectedCheckIcon = new VSItemIcon.OffsetBadge(this, false) {
                @Override
                public boolean needsOffset() {
                    return false;
                }
            };

            Drawable drawable;
            Object object = DeviceUtils2.findParentOfType(this, VSFolderPagedView.class);
            // The same drawable choice as the normal badge: the _5x9 selected checkbox outside
            // folders in layout type 4, the standard one otherwise.
            if (object == null && LayoutSwitchHelper.getLayoutType() == 4) {
                drawable = getResources().getDrawable(R.drawable.ic_checkbox_deskedit_selected_5x9, null).mutate();
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_checkbox_deskedit_selected, null).mutate();
            }
            this.selectedCheckIcon.setDrawable(drawable, null);
            selectedCheckIcon.setDuration(BadgeDrawer.STATE_NORMAL, BadgeDrawer.INTERPOLATOR_DEFAULT);
        }
        this.selectedCheckIcon.setShown(true, anim);
    }

    /**
     * Does nothing while the activity view reports it is not touchable, so ancestors keep
     * scrolling and dragging through this widget; activityView must be inflated or this throws.
     */
    public void requestParentDisallowIntercept(boolean disallowIntercept) {
        if (!activityView.isTouchable()) {
            return;
        }
        View viewGroup = (View) getParent();
        if (viewGroup instanceof ViewGroup) {
            ((ViewGroup) viewGroup).requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Registers as a lifecycle listener for as long as the view is attached, and forwards attach
     * and detach to the preview presenter if one exists.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.getInstance().addLifecycleListener(this);
        }
        if (previewPresenter != null) {
            previewPresenter.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.getInstance().removeLifecycleListener(this);
        }

        if (previewPresenter != null) {
            previewPresenter.onDetach();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Initial visibility: the placeholder image is opaque and parentView is transparent until
        // showActivityViewAnim or showParentView reveals it; the delete button and background
        // start at alpha 0.
        super.onFinishInflate();
        backgroundImage = (ImageView) findViewById(R.id.launcher_activity_bg);
        parentView = (VSLauncherActivityViewParent) findViewById(R.id.launcher_activity_view_parent);
        activityView = (VSLauncherActivityView) findViewById(R.id.launcher_activity_view);
        activityView.setOnLauncherActivityViewListener(this);
        defaultImageView = (VSProgressImageView) findViewById(R.id.launcher_activity_default_iv);
        defaultImageView.setAlpha(1.0f);
        parentView.setAlpha(0f);


        titleView = (TextView) findViewById(R.id.launcher_activity_view_title);
        // Title text size comes from the edit-mode manager in pixel units, with bold type on one
        // ellipsized line.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, EditModeManager.getInstance().getTitleTextSize(false, titleView));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Title starts opaque only when the density value reads 0, otherwise transparent;
        // setTitleAlpha follows the same rule.
        if(DisplayUtils.getDensityDpi() == 0) {
            titleView.setAlpha(1);
        }else {
            titleView.setAlpha(0);
        }
        deleteButton = (ImageView) findViewById(R.id.launcher_activity_delete);
        deleteButton.setContentDescription(appContext.getString(R.string.speech_remove) + appContext.getString(R.string.speech_widget));
        deleteButton.setAlpha(0);
        backgroundImage.setAlpha(0);
    }


    /**
     * Set on any move after the last down and read on ACTION_UP, so a dragged finger in the menu
     * does not count as a click.
     */
    private boolean touchMoved = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each down asks the parent to stop intercepting (if the activity view is touchable) and
        // clears touchMoved; up and cancel hand interception back; a move marks touchMoved. The
        // event then goes through normal dispatch.
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "dispatchTouchEvent " + ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchMoved = false;
            requestParentDisallowIntercept(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            requestParentDisallowIntercept(false);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touchMoved = true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        // Fires from LongPressHelper; a long press reaches the presenter only when touch is
        // unlocked, long press is enabled and no state transition is running. It always reports
        // the event handled.
        @Override
        public boolean onLongClick(View v) {
            if (FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isTouchLocked()
                    && !FenvaTecLauncher.getInstance().isLongPressDisabled()
                    && !FenvaTecLauncher.getInstance().isStateTransitioning()) {
                LogUtils2.Logger.debug("LauncherActivityViewContainer", "mOnLongClickListener-onLongClick");
                presenter.onLongPress();
            }
            return true;
        }
    };

    private Alarm.AlarmListener mOnAlarmListener = new Alarm.AlarmListener() {

        @Override
        public void onAlarm(Alarm alarm) {

            LogUtils2.Logger.debug("LauncherActivityViewContainer", "mOnAlarmListener-onAlarm LongClick...");

            presenter.onLongPress();
        }
    };

    private int mTouchSlop;
    private Alarm mLongPressTimer = new Alarm();
    private float mLastMotionX, mLastMotionY;
    private long mTouchDownTime;
    /**
     * Declared after longClickListener so that, with initializers running in textual order, the
     * helper receives a non-null listener.
     */
    private LongPressHelper mPressChecker = new LongPressHelper(this, longClickListener);

    @Override
    public void cancelLongPress() {
        // Cancels all three long-press sources: the platform's, the press checker and the
        // drag-state alarm.
        super.cancelLongPress();
        mPressChecker.cancel();
        mLongPressTimer.cancelAlarm();
    }

    /**
     * Returns true, taking the gesture from the children, while an icon process runs, during any
     * drag, when touch is locked, in edit mode away from the top-left corner, or inside the
     * all-widgets container. Otherwise children receive the events and a long press is still
     * tracked here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            LogUtils2.Logger.warn("LauncherActivityViewContainer", "onInterceptTouchEvent launcher is null , return false ");
            return false;
        }

        //if remove/delete widget is processing, intercept the touch event
        if (IconProcessManager.getInstance().isProcessing()) {
            return true;
        }

        LogUtils2.Logger.debug("LauncherActivityViewContainer", "onInterceptTouchEvent isInDragState = " + launcher.isAnyDragState());
        if (!launcher.isAnyDragState()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A new down first clears any long press left from the previous gesture.
                mPressChecker.cancel();
            }
            // Once a long press has fired, the checker is reset and the rest of the gesture is
            // intercepted so children do not also handle it.
            if (mPressChecker.hasPerformedLongPress()) {
                mPressChecker.cancel();
                return true;
            }
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    mTouchDownTime = System.currentTimeMillis();

                    LogUtils2.Logger.debug("LauncherActivityViewContainer", "onInterceptTouchEvent postCheckForLongPress");
                    mPressChecker.postCheckForLongPress();

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    // Example: touch slop 24 px, down at (100, 100), move to (130, 110): xDiff 30
                    // exceeds the slop, so the long press is cancelled and the parent is asked
                    // again not to intercept.
                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);

                    final int touchSlop = mTouchSlop;
                    boolean xPaged = xDiff > touchSlop;
                    boolean yPaged = yDiff > touchSlop;

                    if (xPaged || yPaged) {
                        cancelLongPress();
                        requestParentDisallowIntercept(true);
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                    mPressChecker.cancel();
                    break;
                case MotionEvent.ACTION_UP:
                    mPressChecker.cancel();
                    break;
            }
        }

        LogUtils2.Logger.debug("LauncherActivityViewContainer", "mLastMotionX= " + mLastMotionX + "; mLastMotionY=" + mLastMotionY);
        if (launcher.isAnyDragState() || launcher.isTouchLocked()) {
            return true;
        } else {
            // In edit mode the gesture is taken when the last down x or y is at least 50 px; only
            // downs with both coordinates under 50 reach the children. Example: a down at (40,
            // 120) is intercepted, one at (20, 30) is not.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isEditMode()
                    && (mLastMotionX >= 50.0f || mLastMotionY >= 50.0f)) {
                return true;
            }
            // widgets shown inside the all-widgets container keep the touch
            ViewParent viewParent = this.getParent();

            // Walks up to a fixed ancestor: with a DragSource parent it checks the third ancestor,
            // otherwise the fifth (the parent's grandparent plus two more steps). Widgets under
            // VSAllWidgetContainerView keep the touch.
            if (viewParent != null && !(viewParent instanceof DragSource)) {
                viewParent = viewParent.getParent().getParent();
            }
            if (viewParent != null) {
                viewParent = viewParent.getParent();
            }
            if (viewParent != null) {
                viewParent = viewParent.getParent();
            }
            if (viewParent instanceof VSAllWidgetContainerView) {
                return true;
            }

            // A lifted finger marks this view as the icon-process target and starts processing,
            // which makes later interceptions return true until processing ends.
            if (ev.getAction() == MotionEvent.ACTION_UP && FenvaTecLauncherEnvironmentManager.getInstance().isIconProcessEnabled()) {
                IconProcessManager.getInstance().setTargetView(this);
                IconProcessManager.getInstance().setProcessing(true);
            }

            return false;
        }
    }

    /**
     * Always consumes the event so this view receives the rest of the gesture. During a drag a
     * still press turns into a long press; in menu states a tap without movement becomes a click,
     * or a toast while the layout is locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        LogUtils2.Logger.debug("LauncherActivityViewContainer", "onTouchEvent " + event);

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            LogUtils2.Logger.warn("LauncherActivityViewContainer", "onTouchEvent launcher is null , return false ");
            return false;
        }

        final boolean isDragState = FenvaTecLauncher.getInstance().isAnyDragState();
        // Casts the drag layer's presenter to ItemPresenter; it is used only to hide a showing
        // item while the layout is locked.
        ItemPresenter itemPresenter = (ItemPresenter) FenvaTecLauncher.getInstance().getDragLayer().getPresenter();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mTouchDownTime = System.currentTimeMillis();

                // During a drag the press checker is not used; the alarm fires after 100 and both
                // paths end in presenter.onLongPress.
                if (isDragState) {
                    //在drag过程中，我们不能使用mPressChecker，而改为alarm
                    mLongPressTimer.cancelAlarm();
                    mLongPressTimer.setAlarm(100);
                } else {
                    mPressChecker.postCheckForLongPress();
                }


                // Turns off the platform long click so only the manual detection here triggers a
                // long press.
                this.setLongClickable(false);//手动长按事件中设置不触发系统长按

                break;
            }
            case MotionEvent.ACTION_UP: {

                mLongPressTimer.cancelAlarm();
                mPressChecker.cancel();

                if (FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
                    if (itemPresenter.isShowing()) {
                        itemPresenter.setShowing(false);
                    }
                }

                if (launcher.isInMenu() || launcher.isInSplitMenu()) {
                    if (presenter != null) {
                        // A moved gesture ends handling here without a click or toast, using
                        // touchMoved from dispatchTouchEvent.
                        if (touchMoved) break;
                        if (FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
                            ToastUtils.showToast(launcher,
                                    launcher.getResources().getString(R.string.lock_drag_tips));
                        } else {
                            presenter.onClick();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Only while dragging and more than 100 ms after the down. Example: down at (100,
                // 100), then at 150 ms a move to (130, 150) has xDiff 30 and yDiff 50, both within
                // 60, so it fires a long press; a move to (100, 170) has yDiff 70 and does
                // nothing.
                if (System.currentTimeMillis() - mTouchDownTime > 100 && isDragState) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);

                    boolean Moved = yDiff > 60;

                    // a press that stays still while dragging counts as a long click
                    if (!(xDiff > 60) && !Moved) {
                        {
                            LogUtils2.Logger.debug("LauncherActivityViewContainer", "onTouchEvent LongClick...");
                            mLongPressTimer.cancelAlarm();

                            // Returns interception to the parent before the long press, but only
                            // when the activity view is touchable, matching
                            // requestParentDisallowIntercept.
                            if (this.activityView.isTouchable()) {
                                View viewGroup = (View) getParent();
                                if (viewGroup instanceof ViewGroup) {
                                    ((ViewGroup) viewGroup).requestDisallowInterceptTouchEvent(false);
                                }
                            }

                            this.presenter.onLongPress();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL: {
                mLongPressTimer.cancelAlarm();
                mPressChecker.cancel();
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof ImageView) {
            // Lifting a finger from any ImageView with this listener removes the widget.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                setTitleAnimated(true);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isPreviewIconShown() {
        // False when no preview icon has been created.
        return previewIcon == null ? false : previewIcon.isShowing();
    }

    public boolean isMenuHandMode() {
        // True only in the MENU_HAND launcher state; false without a launcher. The normal badge
        // uses it to choose progress drawing.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }

        FenvaTecLauncher.LauncherState2 state = launcher.getState();

        switch (state) {
            case MENU_HAND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Type 1 targets the selected badge and 0 the normal badge; other types, or a badge not yet
     * created, leave everything unchanged.
     */
    public void setIconState(int type, int state) {
        final BadgeDrawer iconCheck;
        switch (type) {
            case 1:
                iconCheck = this.selectedCheckIcon;
                break;
            case 0:
                iconCheck = this.normalCheckIcon;
                break;
            default:
                return;
        }
        if (iconCheck == null) return;

        iconCheck.setState(state);
    }

    /**
     * Uses the same gates as the badge show methods: layout unlocked, launcher present, edit mode.
     * It changes visibility only, so alpha still controls whether the button can be seen.
     */
    public void showDeleteButton() {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }

        if (FenvaTecLauncher.getInstance() == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "launcher is null");
            return;
        }

        if (!FenvaTecLauncher.getInstance().isEditMode()) {
            return;
        }

        if (deleteButton == null) {
            return;
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a filled rounded rectangle the size of the widget's span. Example: spanX 2, cell width
     * 200 and width gap 20 give 200 + 1 * 20 = 220 px. The sides are divided by progress, so at
     * 0.5 the rectangle is 440 px wide with corner radius 12. It reads the item and the device
     * profile without null checks.
     */
    public void drawRoundDropTarget(Canvas c, float progress) {
        LauncherAppWidgetInfo info = getAppWidgetInfo();
        int spanX = info.getSpanX();
        int spanY = info.getSpanY();
        DeviceProfile2 grid = ConfigManager.getInstance().deviceProfile;

        float spaceX = grid.getWidthGap();
        float spaceY = grid.getHeightGap();
        float bL = grid.getCellWidth() + (spanX - 1) * spaceX;
        float bT = grid.getCellHeight() + (spanY - 1) * spaceY;
        int width = (int) bL;
        int height = (int) bT;

        paint.setStyle(Paint.Style.FILL);
        float sx = progress;
        float sy = progress;

        DragManager dragManager = DragManager.getInstance();
        DragObject dragObject = dragManager.getDragObject();
        // found is cleared only when this view is one of several drag items but not the primary
        // one while a drag is running; then nothing is drawn.
        boolean found = true;
        if (dragObject != null) {
            DragItem[] shadowInfos = dragObject.getDragItems();
            int dragItemCount = dragObject.getDragItemCount();
            for (int ap = 0; ap < dragItemCount; ap++) {
                if (shadowInfos[ap].getItemView() == this) {
                    if (shadowInfos[ap].getItemView() != dragObject.getPrimaryItem().getItemView()) {
                        found = (dragManager.isDragging() ? false : true);
                    }
                }
            }
        }
        // The highlight color at alpha 0xE5 is used while this is the primary item of an active
        // drag or the item is checked; otherwise the handle text color at alpha 0x7F.
        if ((dragObject != null && dragObject.getPrimaryItem() != null && dragManager.isDragging() &&
                dragObject.getPrimaryItem().getItemView() == this) || info.isChecked()) {
            paint.setColor(getResources().getColor(R.color.drop_target_button_text_color_pressed, null));
            paint.setAlpha(0xE5);
        } else {
            paint.setColor(getResources().getColor(R.color.tab_menu_handle_text_color, null));
            paint.setAlpha(0x7F);
        }

        if (found) {
            // The radius is divided by progress in the same way as the sides.
            float radius = 6.0f / sx;
            c.drawRoundRect(0, 0, (int) (width / sx), (int) (height / sy), radius, radius, this.paint);
        }
    }

    /**
     * Sets the top margin of the title view by the widget's span and layout.
     *
     * @param info
     */
    public void setTitleLayoutMargin(ItemInfo info) {
        if (info == null) {
            return;
        }
        if (!(info instanceof LauncherAppWidgetInfo)) {
            return;
        }
        boolean isFolder = DeviceUtils2.findParentOfType(this, VSFolderPagedView.class) != null;
        int spanY = info.getSpanY();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (FenvaTecLauncher.getInstance() != null) {
            if (LayoutSwitchHelper.getLayoutType() == 4) {
                if (isFolder) {
                    if (spanY == 1) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_1_launcher_activity_small_view_title_bottom_in_folder_5_9);
                    } else if (spanY == 2) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_2_launcher_activity_small_view_title_bottom_in_folder_5_9);
                    } else if (spanY == 3) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_3_launcher_activity_small_view_title_bottom_in_folder_5_9);
                    }
                } else {
                    if (spanY == 1) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_1_launcher_activity_small_view_title_bottom_5_9);
                    } else if (spanY == 2) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_2_launcher_activity_small_view_title_bottom_5_9);
                    } else if (spanY == 3) {
                        params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_3_launcher_activity_small_view_title_bottom_5_9);
                    }
                }
            } else {
                params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.launcher_activity_view_title_bottom);
            }
        } else {
            params.topMargin = 0;
        }

        titleView.setLayoutParams(params);
    }

    /**
     * Hides the preview icon.
     *
     * @param anim
     */
    public void hidePreviewIcon(boolean anim) {
        if (this.previewIcon == null) {
            return;
        }

        // The first argument hides the icon and the second chooses animation; the third is passed
        // as true in both cases.
        if (anim)
            this.previewIcon.updateShown(false, true, true);
        else
            this.previewIcon.updateShown(false, false, true);
    }

    /**
     * widgetBounds is the parentView rectangle in drag-layer coordinates, filled by
     * updateWidgetBounds and read by applyWidgetScale. titleAlpha and exploreTitleShow are shared
     * by the title show and hide animations.
     */
    protected Rect widgetBounds = new Rect();
    private int titleAlpha = 0;
    private boolean exploreTitleShow = false;

    /**
     * updating this widget window bounds
     */
    public void updateWidgetBounds() {
        View view = parentView;
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null && view != null) {
            float scale = FenvaTecLauncher.getInstance().getDragLayer().getDescendantRectRelativeToSelf(view, widgetBounds);
            widgetBounds.left += (view.getPaddingLeft());
            widgetBounds.top += (view.getPaddingTop());
            widgetBounds.right = (int) (widgetBounds.left + view.getMeasuredWidth() * scale);
            widgetBounds.bottom = (int) (widgetBounds.top + view.getMeasuredHeight() * scale);

            widgetWidth = (float) view.getMeasuredWidth();
            widgetHeight = view.getMeasuredHeight();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Reveals the activity in two steps: the placeholder fades from 1 to 0.4, then parentView
     * fades from 0.4 to 1. Without animation both views become opaque at once. The end listener
     * leaves the placeholder invisible and parentView opaque whether or not the activity became
     * ready during the fade.
     */
    public void showActivityViewAnim(boolean isAnim) {
        if (activityAnimSet != null) {
            if (activityAnimSet.isRunning()) {
                activityAnimSet.cancel();
            }
            activityAnimSet = null;
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "showActivityViewAnim showAnim reset null");
        }
        // The new set is created before the null check, so an early return leaves an empty set
        // that the next call cancels and replaces.
        activityAnimSet = new AnimatorSet();
        if (defaultImageView == null) {
            LogUtils2.Logger.debug("LauncherActivityViewContainer", "showActivityViewAnim defaultIv is null, so return");
            return;
        }
        if (!isAnim) {
            defaultImageView.setAlpha(1.0f);
            defaultImageView.setVisibility(View.VISIBLE);
            parentView.setAlpha(1.0f);
            return;
        }
        PathInterpolator pathInterpolator = titleInterpolator;
        // The duration comes from a system property with showDuration as the default and is used
        // for both steps and the set.
        long duration = SystemPropertyUtils.getInt("persist.vivo.support.widget", (int) showDuration);
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "showActivityViewAnim duration "+duration);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.4f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentAlpha = (Float) animation.getAnimatedValue();

                defaultImageView.setAlpha(currentAlpha);

            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(pathInterpolator);

        ValueAnimator valueAnimatorSecond = ValueAnimator.ofFloat(0.4f, 1.0f);
        valueAnimatorSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentAlpha = (Float) animation.getAnimatedValue();

                // parentView's alpha follows the second step only while the activity reports
                // ready; otherwise it stays at 0 until the end listener sets it to 1.
                if (activityView != null && activityView.isActivityReady()) {
                    parentView.setAlpha(currentAlpha);
                }

            }
        });
        valueAnimatorSecond.setDuration(duration);
        valueAnimatorSecond.setInterpolator(pathInterpolator);

        activityAnimSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                defaultImageView.setAlpha(1.0f);
                defaultImageView.setVisibility(View.VISIBLE);
                parentView.setAlpha(0.0f);
                LogUtils2.Logger.debug("LauncherActivityViewContainer", "showActivityViewAnim start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                defaultImageView.setAlpha(0.4f);
                defaultImageView.setVisibility(View.INVISIBLE);
                parentView.setAlpha(1.0f);
                LogUtils2.Logger.debug("LauncherActivityViewContainer", "showActivityViewAnim end");

            }
        });
        activityAnimSet.setDuration(duration);
        // The second animator starts after the first, so the total time is twice the duration;
        // setDuration on the set applies that duration to both children.
        activityAnimSet.play(valueAnimatorSecond).after(valueAnimator);
        activityAnimSet.start();
    }

    /**
     * When the task goes away, pending remove callbacks are dropped and the placeholder replaces
     * the activity view.
     */
    @Override
    public void onTaskRemoved() {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "defaultImageView:onLauncherActivityViewTaskRemoved::" + this);
        removeCallbacks(removeTask);
        activityView.setVisibility(View.INVISIBLE);
        defaultImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskRunning() {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "defaultImageView:onLauncherActivityViewTaskRunning::" + this);
    }

    /**
     * If the activity is ready, the pending task is removed from DataExecutor and the activity is
     * shown over the placeholder; otherwise the activity is reloaded and the placeholder stays.
     */
    @Override
    public void onActivityResumed() {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "defaultImageView:onActivityResumed::" + activityView.isActivityReady() + ":" + this);
        if (activityView.isActivityReady()) {
            DataExecutor.getInstance().removeTask(pendingTask);
            activityView.setVisibility(View.VISIBLE);
            defaultImageView.setVisibility(View.INVISIBLE);
        } else {
            activityView.reloadActivity();
        }
    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onTaskCreated() {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "defaultImageView:onLauncherActivityViewTaskCreated::" + this);
        activityView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVisibleCenterChanged(boolean isVisibleChanged) {
        // The presenter must be set, since this forwards without a null check.
        presenter.onVisibleCenterChanged(isVisibleChanged);
    }

    @Override
    public void onLauncherCreate() {
    }

    @Override
    public void onLauncherStart() {
    }

    @Override
    public void onLauncherResume() {
    }

    @Override
    public void onLauncherPause() {
    }

    @Override
    public void onLauncherStop() {
    }

    @Override
    public void applyWidgetScaleIcons() {
        // Runs hideIcon for both badges with their type numbers, 0 for normal and 1 for selected.
        hideIcon(normalCheckIcon, 0);
        hideIcon(selectedCheckIcon, 1);
    }

    /**
     * Resets the icon state and shows it again if it was hidden for a badge change.
     */
    private void hideIcon(BadgeDrawer icon, int iconType) {
        if (icon == null) {
            return;
        }
        icon.setState(BadgeDrawer.STATE_NORMAL);
        if (icon.isHidden()) {
            showBadgeAnim(iconType, false);
            icon.setHidden(false);
        }
    }

    @Override
    public void onBadgeFlagChanged(int newBadgeFlag) {
        // Sets state 400 first, then hides the matching badge with animation and marks it hidden
        // so hideIcon can bring it back later; other flags only get the state change.
        setIconState(newBadgeFlag, 400);
        switch (newBadgeFlag) {
            case 0:
                if (normalCheckIcon == null) {
                    return;
                }
                hideNormalIcon(true);
                normalCheckIcon.setHidden(true);
                break;
            case 1:
                if (this.selectedCheckIcon == null) {
                    return;
                }
                hideSelectedIcon(true);
                this.selectedCheckIcon.setHidden(true);
                break;
        }
    }

    @Override
    public void onMenuStateChanged(boolean visible) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Builds a blank preview bitmap only for items in container -100; for any other container, or
     * without a presenter or item, nothing changes. The size is the view size minus twice the
     * deform scale, so a 200 px view with a deform scale of 6 gives a 188 px bitmap.
     */
    public void createWidgetBitmapVisible(boolean isNeedAnim) {
        displayDensity = DisplayUtils.getDensityDpi();
        final int iconWidth = getWidth();
        final int iconHeight = getHeight();
        Bitmap bitmap = null;
        if (this.getPresenter() != null && this.getPresenter().getInfo() != null && this.getPresenter().getInfo().getContainer() == -100) {
            int deformSize = (int) (LayoutUtils2.getDeformScale(DisplayUtils.getDensityDpi(), LayoutSwitchHelper.getLayoutType()) * 2.0f);
            bitmap = LayoutUtils2.getBlankBitmap(0, iconWidth - deformSize, iconHeight - deformSize);
        }
        if (bitmap != null) {
            final BitmapIconDrawable previewDrawable = new BitmapIconDrawable(getResources(), bitmap);
            if (previewIcon == null) {
                // The badge subclass is created once and reused; later calls only swap its
                // drawable.
                previewIcon = new BadgeDrawer(this, false) {
                    @Override
                    public void drawBadge(Canvas canvas, float alpha) {
                        final Drawable d = getDrawable();
                        if (d == null)
                            return;

                        int drawWidth = d.getIntrinsicWidth();
                        int drawHeight = d.getIntrinsicHeight();
                        float addSize = LayoutUtils2.getIconPadding(displayDensity) * 2 * alpha;
                        drawWidth = (int) (drawWidth + addSize + 0.5f);
                        drawHeight = (int) (drawHeight + addSize + 0.5f);

                        final int deltaY;
                        //图标一直和应用图片对中，是为了适配异形图标
                        deltaY = DeformerManager.getInstance().getIconOffsetY(LayoutSwitchHelper.getLayoutType(), displayDensity);

                        final float x = (iconWidth - drawWidth) / 2.0f;
                        final float y = (iconHeight - drawHeight) / 2.0f + deltaY;
                        canvas.save();
                        // Any non-zero alpha draws the drawable fully opaque; only 0 hides it, so
                        // the fade shows as growth rather than transparency.
                        d.setAlpha(alpha == 0.0f ? 0 : 255);
                        canvas.translate(x, y);

                        final Rect descRect = new Rect(0, 0, drawWidth, drawHeight);

                        // Clipping to the drawable rectangle keeps its drawing from spilling past
                        // the grown bounds.
                        canvas.clipRect(descRect);
                        d.setBounds(0, 0, drawWidth, drawHeight);
                        d.draw(canvas);
                        canvas.restore();
                    }
                };
            }

            previewIcon.setDrawable(previewDrawable, null);
            if (isNeedAnim) {
                previewIcon.setShown(true, true);
            } else {
                previewIcon.setShown(true, false);
            }
        }
    }

    public void setExploreTitleShow(boolean show) {
        exploreTitleShow = show;
    }

    /**
     * Saves the current parentView scale as titleScale, then animates the title in and parentView
     * to endScale over 250 ms, but only when animate is true and exploreTitleShow is set;
     * otherwise the change is immediate. Both paths refresh widgetBounds first, which
     * applyWidgetScale needs.
     */
    public void showTitleAlphaAnim(boolean animate) {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "showTitleAlphaAnim animated:" + animate + ",title:" + getTitle() + ",packageName:" + presenter.getInfo().getPackageName());

        updateWidgetBounds();
        final float startScale = titleScale = parentView.getScaleX();
        // endScale is the device widget width in pixels times parentView's current widget scale.
        final float endScale = DeviceUtils2.getWidgetWidthPx() * parentView.getCurrentWidgetScale();
        if (animate && exploreTitleShow) {
            titleAlpha = 0;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    titleAlpha = (int) (currentAlpha * 255);
                    titleView.setAlpha(titleAlpha);
                    // Linear interpolation on the animated fraction: with startScale 1.0, endScale
                    // 0.8 and fraction 0.5, k is 0.9.
                    float k = startScale + (endScale - startScale) * currentAlpha;
                    applyWidgetScale(k);
                }
            });

            valueAnimator.addListener(new AnimationCallback() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    titleAlpha = 255;
                    // The finished callback clears exploreTitleShow, so a later hide animates only
                    // if the flag is set again.
                    exploreTitleShow = false;
                    titleView.setAlpha(titleAlpha);
                    applyWidgetScale(endScale);
                }
            });

            valueAnimator.setInterpolator(DeviceUtils2.SCALE_INTERPOLATOR);
            valueAnimator.setDuration(250);
            valueAnimator.start();
        } else {
            titleView.setAlpha(1.0f);
            applyWidgetScale(endScale);
        }
    }

    /**
     * Reverses showTitleAlphaAnim, scaling parentView from the widget scale back to the saved
     * titleScale. It relies on widgetBounds from the last show call, since it does not update them
     * itself.
     */
    public void hideTitleAlphaAnim(boolean animate) {
        LogUtils2.Logger.debug("LauncherActivityViewContainer", "hideTitleAlphaAnim animated:" + animate + ",title:" + getTitle() + ",packageName:" + presenter.getInfo().getPackageName());

        final float startScale = DeviceUtils2.getWidgetWidthPx() * parentView.getCurrentWidgetScale();
        final float endScale = titleScale;
        if (animate && exploreTitleShow) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentAlpha = (Float) animation.getAnimatedValue();
                    titleAlpha = (int) (titleAlpha * currentAlpha);
                    titleView.setAlpha(titleAlpha);
                    // The scale moves by 1 - fraction, so it goes from startScale at fraction 1 to
                    // titleScale at fraction 0.
                    float k = startScale + (endScale - startScale) * (1 - currentAlpha);
                    applyWidgetScale(k);
                }
            });

            valueAnimator.addListener(new AnimationCallback() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    titleAlpha = 0;
                    exploreTitleShow = false;
                    titleView.setAlpha(titleAlpha);
                    applyWidgetScale(endScale);
                }
            });

            valueAnimator.setInterpolator(DeviceUtils2.SCALE_INTERPOLATOR);
            valueAnimator.setDuration(250);
            valueAnimator.start();
        } else {
            titleView.setAlpha(0f);
            applyWidgetScale(endScale);
        }
    }

    /**
     * True only when the item exists and its install status equals -1001; the status is logged
     * every call.
     */
    public boolean isWidgetNotInstalled() {
        LauncherAppWidgetInfo info = getAppWidgetInfo();
        if (info != null) {
            LogUtils2.Logger.info("LauncherActivityViewContainer", "isWidgetNotInstalled " + info.getInstallStatus());
            if (info.getInstallStatus() == -1001) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示小部件预览视图
     */
    public void showWidgetPreview() {
        LauncherAppWidgetInfo info = getAppWidgetInfo();
        if (defaultImageView != null && info != null) {
            defaultImageView.setImageBitmap(info.getPreviewBitmap());
            defaultImageView.setVisibility(View.VISIBLE);
            defaultImageView.setAlpha(1.0f);
            if (parentView != null) {
                parentView.setAlpha(0f);
            }
        }
    }

    /**
     * Like showWidgetPreview, but it also attaches an ImageAnimPresenter to the placeholder, hides
     * the activity view and, when the grandparent is a VSCellLayout, sizes the placeholder to the
     * span and shows the not-installed title.
     */
    public void showWidgetLocalPreview() {
        LogUtils2.Logger.debug("LauncherActivityViewContainer","showWidgetLocalPreview");
        //显示小部件的预览图
        LauncherAppWidgetInfo info = getAppWidgetInfo();
        if (defaultImageView != null && info != null) {
            defaultImageView.setImageBitmap(info.getPreviewBitmap());
            defaultImageView.setVisibility(View.VISIBLE);
            defaultImageView.setAlpha(1.0f);
            previewPresenter = new ImageAnimPresenter(info.getPackageName(), defaultImageView);
            defaultImageView.setPresenter(previewPresenter);
            if (parentView != null) {
                parentView.setAlpha(0f);
            }
            if (activityView != null) {
                activityView.setVisibility(INVISIBLE);
            }

            if (getParent() != null && getParent().getParent() instanceof VSCellLayout) {
                ViewGroup.LayoutParams layoutParams;
                VSCellLayout layout = (VSCellLayout) getParent().getParent();
                // Example: spanX 2 and cell width 180 give a width of 360. Before measuring, the
                // cell size is 0, so the layout's pre-measure width and height are used instead.
                if (layout.getCellWidth() != 0 && layout.getCellHeight() !=0) {
                    layoutParams = defaultImageView.getLayoutParams();
                    layoutParams.width = info.getSpanX() * layout.getCellWidth();
                    layoutParams.height = info.getSpanY() * layout.getCellHeight();
                } else {
                    int[] wh = layout.getCellWidthHeightBeforeMeasure();
                    layoutParams = defaultImageView.getLayoutParams();
                    layoutParams.width = info.getSpanX() * wh[0];
                    layoutParams.height = info.getSpanY() * wh[1];
                }


                titleView.setText(appContext.getString(R.string.not_installed));
                titleView.setAlpha(1.0f);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the size style to parentView and then styles the item's own preview bitmap, not the
     * activity bitmap, with the first matching entry's parameters, the same way
     * getLauncherWidgetBitmap does. It returns null when nothing matches.
     */
    public Bitmap createWidgetAnimBySizeStyle(int sizeStyle) {
        if (parentView != null) {

            parentView.setWidgetParameterBySizeStyle(sizeStyle);

            if (parentView.getWidgetViewInfoBySizeStyleList().size() > 0) {

                for (int index = 0; index < parentView.getWidgetViewInfoBySizeStyleList().size(); index++) {
                    WidgetViewInfo launcherAppWidgetViewInfo = (WidgetViewInfo) parentView.getWidgetViewInfoBySizeStyleList().get(index);

                    if (FenvaTecLauncher.getInstance() != null && getPresenter() != null && (getPresenter().getInfo() != null) && (getPresenter().getInfo().getWidgetId() == launcherAppWidgetViewInfo.getWidgetId())) {
                        boolean isOverLay = launcherAppWidgetViewInfo.isOverlay();
                        float scale = launcherAppWidgetViewInfo.getScale();

                        launcherAppWidgetViewInfo.getTop();
                        launcherAppWidgetViewInfo.getLeft();

                        int borderWidth = launcherAppWidgetViewInfo.getBorderWidth();
                        launcherAppWidgetViewInfo.getShadowRadius();

                        int shadowWidth = launcherAppWidgetViewInfo.getShadowWidth();

                        float cornerRadiusX = launcherAppWidgetViewInfo.getCornerRadius();//图片X边角半径
                        float cornerRadiusY = cornerRadiusX;//图片Y边角半径
                        int opaque = launcherAppWidgetViewInfo.getOpacity();//图片的透明度


                        LogUtils2.Logger.debug("LauncherActivityViewContainer", "createWidgetAnimBySizeStyle launcherAppWidgetViewInfo.isIsLoading() =" + launcherAppWidgetViewInfo.isLoading());


                        Bitmap bitmap = getPresenter().getInfo().getPreviewBitmap();

                        bitmap = WidgetBitmapUtils.createBitmap(getContext(), bitmap, scale,
                                scale, isOverLay ? shadowWidth : 0, isOverLay ? 0 : shadowWidth,
                                0, borderWidth, cornerRadiusX, cornerRadiusY, opaque, false);

                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    public void setBindWidgetInfo(ItemInfo info) {
        parentView.setBindWidgetInfo(info);
    }

    /**
     * The text color follows titleBgStyle: 0 uses the normal title color and any other value the
     * black-style color.
     */
    public void updateTitleColor(int windowBg) {
        if (titleView == null) {
            return;
        }

        if (titleBgStyle == 0) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.icon_title_color));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.icon_title_color_black_style));
        }

        // A shadow with a 1 px downward offset is used only when the wallpaper color is not yet
        // known (-1) and the style is 0; every other case uses a zero-offset shadow.
        if (windowBg == -1 && titleBgStyle == 0) {
            titleView.setShadowLayer(1.0f, 0, 1.0f, getContext().getResources().getColor(R.color.icon_title_shadow_color_new));
        } else {
            titleView.setShadowLayer(1.0f, 0, 0, getContext().getResources().getColor(R.color.icon_title_shadow_color));
        }
    }

    public void updateTitleBgStyle() {
        // The style is 1 for a black-style wallpaper, else 0. windowBg stays -1 until the
        // wallpaper color is ready, which selects the offset shadow in updateTitleColor.
        setTitleBgStyle(VSLauncherWallpaperManager.getInstance().isBlackStyle() ? 1 : 0);
        int windowBg = -1;
        if (VSLauncherWallpaperManager.getInstance().isWallpaperColorReady()) {
            windowBg = VSLauncherWallpaperManager.getInstance().isBlackStyle() ? 1 : 0;
        }
        updateTitleColor(windowBg);
    }

    /**
     * The same margin rule as setTitleLayoutMargin, without the folder-specific dimensions.
     */
    public void updateTitleMargin(){
        if (getAppWidgetInfo() == null) {
            return;
        }
        int spanY = getAppWidgetInfo().getSpanY();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (FenvaTecLauncher.getInstance() != null) {
            if (LayoutSwitchHelper.getLayoutType() == 4) {
                if (spanY == 1) {
                    params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_1_launcher_activity_small_view_title_bottom_5_9);
                } else if (spanY == 2) {
                    params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_2_launcher_activity_small_view_title_bottom_5_9);
                } else if (spanY == 3) {
                    params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.spany_3_launcher_activity_small_view_title_bottom_5_9);
                }
            } else {
                params.topMargin = FenvaTecLauncher.getInstance().getResources().getDimensionPixelSize(R.dimen.launcher_activity_view_title_bottom);
            }
        } else {
            params.topMargin = 0;
        }

        titleView.setLayoutParams(params);
    }

    public void setTitleBgStyle(int styleFlag) {
        this.titleBgStyle = styleFlag;
    }

    public void setTitle(String title) {
        // A null title leaves the existing text unchanged.
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public void setPresenter(AppWidgetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 设置标题透明度
     */
    public void setTitleAlpha(boolean isExplore) {
        // The title is shown only when the density value reads 0 and isExplore is true; in every
        // other case it is gone and transparent.
        if (DisplayUtils.getDensityDpi() == 0) {
            if (isExplore) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setAlpha(1);
            } else {
                titleView.setVisibility(View.GONE);
                titleView.setAlpha(0);
            }
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setAlpha(0);
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts to AppWidgetContract.Presenter, so any other object throws ClassCastException.
        setPresenter((AppWidgetContract.Presenter) presenter);
    }


    public void showParentView(){
        // Makes parentView visible and opaque at once and marks its activity view visible, with no
        // fade.
        if (parentView != null) {
            parentView.setVisibility(VISIBLE);
            parentView.setAlpha(1.0f);
            parentView.setActivityViewVisible(true);
        }
    }
}
