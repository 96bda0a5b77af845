/*
 * Shows an opened launcher folder as a full-screen panel. createFolder inflates it,
 * onFinishInflate wires the title bar, paged grid, indicators and the two edge tip views, and
 * bindInfo attaches a FolderInfo and gives the paged grid a fresh presenter. open and close hand
 * the motion to OriginFolderOpenCloseAnimHelper, register or remove this view and its indicators
 * as drag targets and responsibility-chain items, and flip the presenter's opened flag, which is
 * what isOpen reports. Nearly every drag, drop and model callback is forwarded to the bound
 * presenter field, and does nothing or returns a fixed default while that field is null. Title
 * edits pass through an EditText whose watcher caps length (CJK characters count double) and
 * rescales the font, and when the folder drops to one item or none, replaceFolderWithFinalItem
 * puts that item, or nothing, in its place.
 */
package com.evmerel.launcher2.ui.originfolder;

import folder.BaseFolderPresenter;
import folder.FolderOpenListener;
import folder.FolderPresenter;
import folder.FolderStateProvider;
import app.launcher.contract.FinishListener;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.ScreenDrawer;
import app.launcher.contract.WorkspaceScreenView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.drag.InfoItemView;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;

import launcher.transition.LauncherTransitionController;

import com.android.launcher3.util.LogUtils;

import java.util.ArrayList;

import app.folder2.OriginFolderOpenCloseAnimHelper;

import app.workspace.OriginFolderPagedViewPresenter;
import app.workspace.OriginFolderPresenter;
import app.workspace.SliderIndicatorPresenter;
import app.workspace.WorkspacePreviewPresenter;



import device.DeviceUtils;



import app.util3.LauncherConfig;

/**
 * The launcher drives the folder through the LauncherPanel contract. Shared state that several
 * paths depend on is kept in public fields: presenter decides isOpen and the drag answers, shown
 * decides isShown and the drag hints, and processTouchAction decides whether a back press is
 * handled at all.
 */
public class OriginFolder extends FrameLayout implements LauncherPanel {
    /**
     * One easing curve shared by the tip highlight, tip visibility, drag-out, menu-state and
     * favourite-panel animators. Its control points (0.33, 0) and (0.67, 1) are symmetric, so
     * motion eases in and out evenly.
     */
    public static final PathInterpolator DRAG_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public RelativeLayout folderLayout; // 容器
    public OriginFolderPagedView folderPagedView; // FolderPagedView
    public RelativeLayout titleLayout; // 文件夹标题编辑栏
    public SliderIndicator sliderIndicator; // 文件夹指示器
    /**
     * Its on-screen bounds, padded by buildIndicatorRect, are stored in animIndicatorRect each
     * time updateFolderContainerRect runs.
     */
    public AnimIndicator animIndicator;
    public TextView titleView; // 文件夹标题
    public EditText titleEditText; // 文件夹标题编辑文本框
    public View editButton, clearButton;// 编辑、清空按钮

    /**
     * The constructor's context, used for resources, toasts and spoken announcements.
     */
    public Context context;

    /**
     * Set by bindInfo. announceFolderOpened, onCloseAnimEnd, updateTalkBackDescription and
     * reportFolderRename read it without a null check, so they expect a bound folder.
     */
    public FolderInfo folderInfo;
    /**
     * Created in onFinishInflate. open, close, isAnimating and the ACTION_MOVE interception all
     * ask it whether an open or close animation is running.
     */
    public OriginFolderOpenCloseAnimHelper folderHelper;
    /**
     * Tracks the first and second pointer for onInterceptTouchEvent, so a second finger can open
     * or cancel a pressed view independently of the first.
     */
    public launcher.touch.TouchTracker touchHandler;
    /**
     * The folder's icon in its container. onDestroy clears it, and later calls then skip the icon
     * work that checks for null.
     */
    public OriginFolderIcon folderIcon;
    /**
     * Told first in showFolder, before any visibility or transform is reset.
     */
    public FolderOpenListener folderOpenListener;
    /**
     * Set to true by onLongClick on the path that enters or stays in menu mode.
     */
    public boolean longClicked = false;
    public WorkspaceIndicatorContainer workspaceIndicatorContainer; // 工作区指示器
    /**
     * Created in onFinishInflate; registerDropTargets adds it to and removes it from the
     * responsibility chain.
     */
    public WorkspacePreviewPresenter workspaceIndicatorPresenter;

    public int lastTouchX = 0;
    public int lastTouchY = 0;
    public boolean configurationChanged = false;// 是否正在进行configurationChange
    /**
     * Scratch buffer reused by getViewRectInFolder, so that call allocates no array.
     */
    public int[] tempLocation = new int[2];
    /**
     * Filled with the folder layout's bounds in folder coordinates just before
     * closeFolderOnSecondPointUp tests the second pointer against it.
     */
    public Rect folderLayoutRect = new Rect();
    /**
     * Cleared on every ACTION_DOWN and set on ACTION_POINTER_DOWN while the folder is open.
     */
    public boolean multiTouchDown = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or cancel, which lets other layers skip a touch that
     * began inside the folder.
     */
    public boolean touchInFolderLayer = false;
    /**
     * Gates processTouchAction. It is set when the view attaches and cleared when it detaches, and
     * processTouchAction may clear it itself before forwarding a back press.
     */
    public boolean processTouchAction; // 处理onBackPressed

    /**
     * One-shot callback: onCloseAnimEnd runs it once and then sets it back to null.
     */
    public Runnable closeAnimEndRunnable = null;
    public FinishListener animationFinishListener; // 动画完成监听
    public boolean presenterDetached = false; // presenter已移出责任链

    public FolderPresenter presenter; // 文件夹控制层类

    /**
     * The only drag-out animator. Each call to toggleDragOutAreaVisibility cancels a running one
     * before starting a new one.
     */
    public ValueAnimator dragOutAnimator;
    public boolean shown = false; // 文件夹是展开还是关闭

    /**
     * The icon built for the last remaining item in replaceFolderWithFinalItem; reset to null at
     * the start of each replacement.
     */
    public View newIcon;
    /**
     * Edge hint views shown while dragging. onFinishInflate swaps their backgrounds in
     * right-to-left layouts.
     */
    public View leftTipView, rightTipView;

    /**
     * Resting alpha of a visible tip. toggleTipViewVisibility uses the same 0.16 as a literal.
     */
    public final float normalTipAlpha = 0.16f;
    public final float highLightTipAlpha = 0.3f; // 高亮时的透明度
    /**
     * At most one highlight animation runs. While it runs, toggleShowHighLightAnimation drops new
     * requests entirely, flag updates included.
     */
    public ValueAnimator highLightAnimator;
    /**
     * Read from the view when the highlight animation starts, so the animation blends from
     * whatever alpha the tip had at that moment.
     */
    public float highLightStartAlpha;
    /**
     * Animates the favourite panel when the menu state changes. A new request cancels a running
     * one.
     */
    public ValueAnimator menuStateAnimator;
    public Rect folderTopRect = new Rect(); // 文件夹标题栏所在区域
    public Rect titleRect = new Rect(); // 文件夹名称所在区域
    public Rect clearButtonRect = new Rect(); // clear按钮所在区域
    public Rect folderRect = new Rect(); // 实际折叠栏所在区域
    public Rect animIndicatorRect = new Rect(); // 实际动态indicator所在区域
    /**
     * Tip bounds in drag-layer coordinates. updateTipRects fills each one only while it is empty
     * and its view is visible, so once filled the rect is not recomputed there.
     */
    public Rect leftTipRect = new Rect(), rightTipRect = new Rect();
    /**
     * Which tip is currently highlighted. checkDragOverEdge reads these to avoid restarting a
     * highlight that is already shown.
     */
    public boolean leftHighLight = false, rightHighLight = false;
    public boolean openFolderFromHover = false; // 是否通过悬停打开文件夹

    /**
     * Inflation constructor. It chains to the four-argument form with no default style.
     */
    public OriginFolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginFolder(Context context, AttributeSet attrs,
                        int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public OriginFolder(Context context, AttributeSet attrs,
                        int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        this.context = context;
        // Each folder instance gets its own pointer tracker.
        touchHandler = new launcher.touch.TouchTracker(getContext());
    }

    /**
     * Inflates the folder layout from the application context with no parent. onFinishInflate runs
     * during this inflate, so the child-view fields are set when this returns; the caller still
     * has to attach the view and call bindInfo.
     */
    public static OriginFolder createFolder() {
        return (OriginFolder) LayoutInflater.from(LauncherApplication.getInstance()).inflate(2131558686, null);
    }

    // 计算view在文件夹中的区域
    public final void getViewRectInFolder(View view, Rect rect) {
        // The location starts at (0, 0) so the mapped point is the view's own top-left corner. The
        // rect then keeps the view's unscaled width and height from that corner; for example, a
        // view at (10, 20) inside a parent at (100, 50) with no transforms gives left 110, top 70.
        tempLocation[0] = 0;
        tempLocation[1] = 0;
        getLocationInFolder(view, tempLocation);
        rect.set(tempLocation[0], tempLocation[1], tempLocation[0] + view.getWidth(), tempLocation[1] + view.getHeight());
    }

    // 将view内的坐标映射到文件夹坐标系
    public final void getLocationInFolder(View view, int[] location) {
        // Maps a point from the view's local space into folder space: apply the view's matrix
        // (translation, scale, rotation), add its left and top, then repeat for each ancestor
        // after subtracting that ancestor's scroll.
        float[] points = {location[0], location[1]};
        view.getMatrix().mapPoints(points);
        points[0] += (float) view.getLeft();
        points[1] += (float) view.getTop();
        View parentView;
        // The walk stops at this folder, so the result is relative to it. For example, point (0,
        // 0) in a view at left 10 under a parent scrolled by 30 and placed at left 100 gives x = 0
        // + 10 − 30 + 100 = 80.
        for (ViewParent parent = view.getParent(); parent instanceof View && parent != this; parent = parentView.getParent()) {
            parentView = (View) parent;
            points[0] -= (float) parentView.getScrollX();
            points[1] -= (float) parentView.getScrollY();
            parentView.getMatrix().mapPoints(points);
            points[0] += (float) parentView.getLeft();
            points[1] += (float) parentView.getTop();
        }
        // Rounded to the nearest pixel; fractional positions come from scale or translation in the
        // matrices.
        location[0] = Math.round(points[0]);
        location[1] = Math.round(points[1]);
    }

    /**
     * Before the event goes to the children, the title layout's rect in drag-layer coordinates is
     * refreshed into folderTopRect, so readers see the current title position. Without a launcher
     * or drag layer the previous rect stays.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
            Launcher.getLauncher().getDragLayer().getDescendantRectRelativeToSelf(titleLayout, folderTopRect);
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    public void doneEditFolderTitle() {
        // Returns without doing anything when the edit box is hidden and holds the stored title,
        // because there is nothing to commit. A visible edit box always continues, even if its
        // text did not change.
        if (titleEditText.getVisibility() != View.VISIBLE
                && titleEditText.getText().length() > 0
                && titleEditText.getText().toString().equals(
                folderInfo.getTitle())) {
            if (LogUtils.sDebug) {
                LogUtils.d("Launcher.OriginFolder", "mTitleEditText is not visible, return");
            }
            return;
        }

        // Captured before any model update, so the rename report gets the previous name.
        String oldTitle = folderInfo.getTitle(); // 保存旧的标题

        LogUtils.d("Launcher.OriginFolder", "doneEditFolderTitle show title and hide editTitle");
        // The soft keyboard is hidden for this window whether or not the title changed.
        input.InputMethodHelper.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(),
                0);
        // In the menu all-app state the edit box and its buttons stay visible, but focus is
        // cleared. In any other state the read-only title returns.
        if (Launcher.getLauncher() != null
                && Launcher.getLauncher().isMenuAllAppState()) {
            LogUtils.d("Launcher.OriginFolder", "mTitleEditText show because of MenuAllAppState");
            titleEditText.setVisibility(View.VISIBLE);
            titleEditText.clearFocus();
            editButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            titleEditText.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleEditText.getEditableText() != null &&
                titleEditText.getEditableText().toString() != null) {
            // Surrounding spaces are trimmed: "  Games " is saved as "Games". A title that is
            // empty after trimming leaves the stored title unchanged.
            String newTitle = titleEditText.getEditableText().toString()
                    .trim();
            // 保存标题到数据库
            if (newTitle != null && newTitle.length() != 0) {
                if (folderInfo != null
                        && !newTitle.equals(folderInfo.getTitle())) {
                    // 设置标题
                    setTitleText(titleView, newTitle);
                    if (folderIcon != null) {
                        // For container −101 the icon gets an empty label. Other containers show
                        // the new title on the icon.
                        if (folderInfo.getContainer() == -101L) {
                            folderIcon.setTitle("");
                        } else {
                            folderIcon.setTitle(newTitle);
                        }
                    }

                    // A cloned attribute object carries the new title to updateAttributeInModel.
                    // The model update is handed a copy rather than the folder's own attributes
                    // being changed here.
                    ItemAttribute newInfo = folderInfo.getAttributes()
                            .clone();
                    newInfo.setTitle(newTitle);
                    folderInfo.updateAttributeInModel(LauncherApplication
                            .getInstance(), newInfo);
                }

            }
        }
        // The spoken descriptions are refreshed even when no rename happened.
        updateTalkBackDescription();
        if (Launcher.getLauncher() != null) {
            // The report source is 2 in the MENU_FOLDER state and 1 otherwise. A report is sent on
            // every call that gets this far, renamed or not.
            if (Launcher.getLauncher().getState() == Launcher.LauncherState.MENU_FOLDER) {
                reportFolderRename(2, oldTitle);
            } else {
                reportFolderRename(1, oldTitle);
            }
        }
    }

    /**
     * 上报文件夹编辑信息
     *  @param position 来源.
     *
     */
    public final void reportFolderRename(int position, String oldTitle) {
        // The screen index comes from the folder's screen id. folder_name and name_af both read
        // the title after the update, and name_bf carries the title captured before it. This needs
        // the launcher and its workspace.
        int screen = Launcher.getLauncher().getWorkspace().getPageIndexForScreenId(
                folderInfo.getScreenId());

        VCodeDataReport.getInstance(LauncherApplication
                .getInstance()).reportTraceEvent("097|21|2|109",
                dispatch.ReportParam.ofInt("screen_no", screen),
                dispatch.ReportParam.ofString("folder_name", folderInfo.getTitle()),
                dispatch.ReportParam.ofInt("from", position),
                dispatch.ReportParam.ofString("name_af", folderInfo.getTitle()),
                dispatch.ReportParam.ofString("name_bf", oldTitle));
    }

    /**
     * The four model callbacks that follow are forwarded unchanged to the presenter through
     * getScreenDrawer. When no presenter is bound they do nothing, so model updates arriving
     * before binding or after onDestroy are dropped.
     */
    @Override
    public void onItemAdded(ItemInfo2 originInfo, AppInfo destInfo,
                            boolean animate, boolean isStartMerging) {
        FolderInfo.FolderListener folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemAdded(originInfo, destInfo, animate,
                    isStartMerging);
        }
    }

    @Override
    public void onItemAddedToOrigin(ItemInfo2 originInfo, AppInfo destInfo, int rank,
                      boolean animate, boolean isStartMerging) {
        FolderInfo.FolderListener folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemAddedToOrigin(originInfo, destInfo, rank, animate, isStartMerging);
        }
    }

    @Override
    public void onItemRemoved(ItemInfo2 info, boolean animate, boolean isStartMerging) {
        FolderInfo.FolderListener folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemRemoved(info, animate, isStartMerging);
        }
    }

    @Override
    public void onItemRemovedWithAnim(ItemInfo2 info, boolean animate, boolean isStartMerging, boolean refresh) {
        FolderInfo.FolderListener folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemRemovedWithAnim(info, animate, isStartMerging, refresh);
        }
    }

    /**
     * The presenter as the drawer contract of LauncherPanel; null while no presenter is bound,
     * so the forwarding methods below then do nothing.
     */
    public final ScreenDrawer getScreenDrawer() {
        return presenter;
    }

    /**
     * Drag and drop calls from the drag controller are forwarded to the presenter as a DropTarget.
     * With no presenter, a drop does nothing.
     */
    @Override
    public void onDrop(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.onDrop(dragSource);
        }
    }


    /**
     * With no presenter this answers true, unlike canAccept and accept, which answer false in that
     * case.
     */
    @Override
    public boolean acceptsDrop(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            return folderPresenter.acceptsDrop(dragSource);
        }
        return true;
    }

    /**
     * Drag begin and finish go to the presenter's drawer side. Without a presenter they are
     * ignored.
     */
    @Override
    public void onDragBegin(DragObject dragSource,
                           boolean confirm) {
        ScreenDrawer folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onDragBegin(dragSource, confirm);
        }
    }

    @Override
    public void onDragFinished(DragObject dragSource,
                                 boolean init) {
        ScreenDrawer folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onDragFinished(dragSource, init);
        }
    }

    /**
     * Empty hook.
     */
    public void onFolderLayoutChanged() {

    }

    /**
     * Without a presenter no item view is accepted.
     */
    @Override
    public boolean accept(InfoItemView heightCalculator) {
        ScreenDrawer folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            return folderPresenter.accept(heightCalculator);
        }
        return false;
    }

    @Override
    public void onItemAdded(InfoItemView heightCalculator) {
        ScreenDrawer folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemAdded(heightCalculator);
        }
    }

    /**
     * The location and hit rect are whatever the presenter writes. Without one, the caller's array
     * and rect are left as they were.
     */
    @Override
    public void getLocationInParent(ViewParent parent, int[] location) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.getLocationInParent(parent, location);
        }
    }

    @Override
    public void getHitRect2(Rect rect) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.getHitRect2(rect);
        }
    }

    /**
     * Answers false, so onBackStarted does not cancel the open or close animation.
     */
    public boolean supportBackAnimation() {
        return false;
    }

    /**
     * Without a presenter no drag object can be accepted here.
     */
    @Override
    public boolean canAccept(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            return folderPresenter.canAccept(dragSource);
        }
        return false;
    }

    public void onTalkBackStateChanged() {
        // Only while accessibility is on and the folder is open. The background views are hidden
        // from accessibility 200 ms later; the posted task does not check the open state again
        // when it runs.
        if (accessibility.AccessibilityHelper.getInstance().isEnabled() && isOpen()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOpenOrCloseFolderImportant(true);
                }
            }, 200L);
        }
    }

    /**
     * Folder执行onDestroy
     */
    public void onDestroy(boolean closeFolder) {
        // The icon reference is dropped first, so icon work done later in this teardown or by
        // callbacks that check for null skips it.
        folderIcon = null;
        // Pending preview loads are cancelled only when the caller is also closing the folder.
        if (closeFolder) {
            FolderInfo info = this.folderInfo;
            if (info != null) {
                info.cancelPreviewLoads();
            }
        }
        LogUtils.d("Launcher.OriginFolder", "onDestroy:" + getFolderDesc());
        // Once the presenter is gone, isOpen answers false and every forwarding method becomes a
        // no-op.
        presenter = null;


        final Launcher launcher = Launcher.getLauncher();
        // Releasing the animation helper and removing this view from the drag layer must happen on
        // the main thread. On the main thread this runs now; otherwise it is posted through
        // runOnUiThread. With no launcher on a background thread nothing is released.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (folderHelper != null) {
                folderHelper.release();
            }
            if (launcher != null && launcher.getDragLayer() != null) {
                launcher.getDragLayer().removeView(this);
            }
        } else if (launcher != null) {
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (folderHelper != null) {
                        folderHelper.release();
                    }
                    if (launcher.getDragLayer() != null) {
                        launcher.getDragLayer().removeView(OriginFolder.this);
                    }
                }
            });
        }
    }

    /**
     * Cancels the running open or close animation only when supportBackAnimation allows it.
     */
    public void onBackStarted() {
        if (supportBackAnimation()) {
            folderHelper.cancelAnimation();
        }
    }

    // 在横竖屏切换后
    public final void updateLayout() {
        // Without a launcher no layout is touched, and the tip views are not updated either.
        if (Launcher.getLauncher() == null) {
            return;
        }
        // On large screens the favourite panel is closed on every relayout.
        if (LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            closeSolnoVex(true);
        }
        if (folderLayout != null) {
            // The title bar's top margin and height are both multiplied by the title scale: a 40
            // px margin at scale 1.2 becomes 48 px. Display type 6 uses a separate margin
            // resource.
            float scale = LauncherConfig.getInstance().getFolderTitleScale();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleLayout
                    .getLayoutParams();
            float topMargin = getResources().getDimension(
                    R.dimen.origin_folder_layout_title_layout_top_margin);
            lp.topMargin = (int) ((dialog.DialogUtils.getDisplayType() == 6 ? getResources().getDimension(
                    R.dimen.origin_folder_layout_title_layout_top_margin_6) : topMargin) * scale);
            lp
                    .height = (int) (getResources()
                    .getDimension(
                            R.dimen.origin_folder_layout_title_layout_height)
                    * scale);
            titleLayout.setLayoutParams(lp);

            // The same horizontal padding, base padding plus move distance, is applied at the
            // start and end so the title stays centred.
            int titlePadding = LauncherConfig.getInstance()
                    .getTitlePadding(true);
            int moveDistance = LauncherConfig.getInstance().getTitleMoveDistance(
                    LauncherEnvironmentManager.getInstance().isLargeScreen());
            titlePadding += moveDistance;
            titleLayout.setPaddingRelative(titlePadding, 0,
                    titlePadding, 0);

            // The indicator and the paged grid adapt after the title bar's new size is set.
            sliderIndicator.adaptLayout();
            folderPagedView.updateLayout();
        }
        // Runs even when folderLayout is null, so the tip views follow the current cell grid in
        // every case.
        updateTipViewLayout();

    }

    // 根据屏幕密度设置左右提示区域的布局
    public void updateTipViewLayout() {

        // Both tips share one vertical span that lines up with the cell grid below the title.
        ViewGroup.MarginLayoutParams leftTipLp = (ViewGroup.MarginLayoutParams) leftTipView
                .getLayoutParams();
        ViewGroup.MarginLayoutParams rightTipLp = (ViewGroup.MarginLayoutParams) rightTipView
                .getLayoutParams();


        // Top of the tips = the folder's real top margin plus the drag tip padding.
        int topMargin = getFolderRealTopMargin()
                + LauncherConfig.getInstance().getDragTipPadding();

        int cellHeight = LauncherEnvironmentManager.getInstance().getFolderCellHeight();
        int cellGap = LauncherEnvironmentManager.getInstance().getFolderCellGap();
        // Height = rows × cell height + (rows − 1) gaps − indicator height − tip padding. With 4
        // rows of 200 px, 20 px gaps, a 30 px indicator and 10 px padding: 800 + 60 − 30 − 10 =
        // 820 px.
        int height = cellHeight * LauncherEnvironmentManager.getInstance().getFolderCellCountY()
                + (cellGap * (LauncherEnvironmentManager.getInstance().getFolderCellCountY() - 1))
                - LauncherConfig.getInstance().getIndicatorHeight()
                - LauncherConfig.getInstance().getDragTipPadding();

        // New layout params are set only when a value differs, which avoids a layout pass when
        // nothing changed.
        if (rightTipLp.topMargin != topMargin
                || rightTipLp.height != height) {
            rightTipLp.topMargin = topMargin;
            rightTipLp.height = height;
            rightTipView.setLayoutParams(rightTipLp);
        }
        if (leftTipLp.topMargin != topMargin
                || leftTipLp.height != height) {
            leftTipLp.topMargin = topMargin;
            leftTipLp.height = height;
            leftTipView.setLayoutParams(leftTipLp);
        }


    }

    /**
     * Foldable screens pick one of two dimensions by display type; every other device uses the
     * normal dimension.
     */
    public int getFolderRealTopMargin() {
        if (LauncherEnvironmentManager.getInstance().isFoldableScreen()) {
            if (dialog.DialogUtils.getDisplayType() == 6) {
                return context.getResources().getDimensionPixelSize(
                        R.dimen.origin_folder_layout_y_ff6);
            }
            return context.getResources().getDimensionPixelSize(
                    R.dimen.origin_folder_layout_y_ff);
        }
        return context.getResources().getDimensionPixelSize(
                R.dimen.origin_folder_layout_y_normal);
    }

    // 打开了文件夹，点击返回
    public void processTouchAction() {
        // Nothing happens while the flag is cleared; the flag is set again on attach or through
        // setTitleAndState.
        LogUtils.d("Launcher.OriginFolder", "origin processTouchAction ." + processTouchAction);
        if (!processTouchAction) {
            return;
        }

        // A back press while the title is being edited only commits the edit and leaves the folder
        // open.
        if (titleEditText != null
                && titleEditText.getVisibility() == View.VISIBLE
                && titleEditText.hasFocus()) {
            doneEditFolderTitle();
        } else if (Launcher.getLauncher() != null) {
            boolean isAppAnimationRunning = LauncherTransitionController
                    .getInstance().isAppAnimationRunning();
            LogUtils
                    .d("Launcher.OriginFolder", "processTouchAction state " + Launcher.getLauncher().getState() + ";isAppAnimationRunning " + isAppAnimationRunning);
            // Outside MENU_FOLDER, and only when no app transition is running, the flag is cleared
            // before the back press is forwarded, so repeated presses are ignored until it is set
            // again.
            if (Launcher.getLauncher().getState() != Launcher.LauncherState.MENU_FOLDER) {
                if (!isAppAnimationRunning) {
                    setProcessTouchAction(false, "processTouchAction");
                }
            }
            // The launcher's back handling runs on this branch whatever the state was, and focus
            // then returns to the folder icon for screen readers.
            Launcher.getLauncher().onBackPressed();
            if (folderIcon != null) {
                accessibility.AccessibilityHelper.requestAccessibilityFocus(folderIcon,
                        accessibility.AccessibilityHelper.FOCUS_ICON, null);
            }
        }
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setFolderOpenListener(FolderOpenListener listener) {
        this.folderOpenListener = listener;
    }

    public void clearFolderOpenListener() {
        folderOpenListener = null;
    }

    /**
     * Drag start, over and exit reach the presenter as a DropTarget and are ignored while no
     * presenter is bound.
     */
    @Override
    public void onDragStart2(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.onDragStart2(dragSource);
        }
    }

    @Override
    public void onDragOver(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.onDragOver(dragSource);
        }
    }

    @Override
    public void onDragExit(DragObject dragSource) {
        DropTarget folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.onDragExit(dragSource);
        }
    }

    /**
     * The changed list is passed through as is; without a presenter the change is not applied.
     */
    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> itemInfos) {
        ScreenDrawer folderPresenter = getScreenDrawer();
        if (folderPresenter != null) {
            folderPresenter.onItemsChanged(itemInfos);
        }

    }

    @Override
    public boolean getProcessTouchAction() {
        return processTouchAction;
    }

    /**
     * The call argument is only written to the log, to tell which path changed the flag.
     */
    public void setProcessTouchAction(boolean processTouchAction, String call) {
        this.processTouchAction = processTouchAction;

        LogUtils.d("Launcher.OriginFolder", "setProcessTouchAction processTouchAction =" + processTouchAction + ", call =" + call);
    }


    /**
     * Empty: finishing a drop needs nothing from the folder view itself.
     */
    @Override
    public void onDropCompleted(DragObject dragSource, boolean success) {

    }

    @Override
    public WorkspaceScreenView getIcon() {
        return folderIcon;
    }

    /**
     * Without a presenter this answers true, and setting the value is then ignored.
     */
    @Override
    public boolean getRunDropItemAnimation() {
        FolderStateProvider folderPresenter = presenter;
        if (folderPresenter != null) {
            return folderPresenter.getRunDropItemAnimation();
        }
        return true;
    }

    @Override
    public void setRunDropItemAnimation(
            boolean runDropItemAnimation) {
        FolderStateProvider folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.setRunDropItemAnimation(runDropItemAnimation);
        }
    }

    /**
     * Needs folderHelper, which onFinishInflate creates; isFolderAnimRunning adds the null check
     * for callers that may run earlier.
     */
    public boolean isAnimating() {
        return folderHelper.isOpening() || folderHelper.isClosing();
    }

    @Override
    public void onFolderOpened() {
        // The open folder's data is brought up to date: icon count and the spoken description.
        if (isOpen()) {
            rebindIfNeeded();
            updateTalkBackDescription();
        }
    }

    @Override
    public void hideFolder() {
        // A launcher request to hide closes the folder at once, without animation, and only if it
        // is open.
        if (isOpen()) {
            close(false);
        }
    }

    @Override
    public boolean isDragging() {
        // True only while the folder is open and the shared drag controller reports a drag.
        return isOpen() && DragController.getInstance().isDragging();
    }

    @Override
    public void onResumeLayout() {
        // The hit rects are recomputed when layout resumes. updateTipRects only fills rects that
        // are still empty.
        if (isOpen()) {
            updateFolderContainerRect();
            updateTipRects();
        }
    }

    @Override
    public void onWorkspaceReady() {
        // Once the workspace is ready, a bound folder checks that its icon count matches the model
        // and refreshes its descriptions.
        if (folderInfo != null) {
            rebindIfNeeded();
            updateTalkBackDescription();
        }
    }

    @Override
    public void setAnimationListener(FinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    /**
     * True when the folder is open and the launcher reports the recents view as visible.
     */
    @Override
    public boolean isOverviewShowing() {
        Launcher launcher = Launcher.getLauncher();
        return isOpen() && launcher != null && launcher.isRecentsVisible();
    }

    /**
     * Only sets the back-handling flag; the string argument is used as the log label.
     */
    @Override
    public void setTitleAndState(boolean visible, String title) {
        setProcessTouchAction(visible, title);
    }

    /**
     * Routed to the same back handling the folder uses for taps on its layout.
     */
    @Override
    public void onBackPressed3() {
        processTouchAction();
    }

    @Override
    public boolean isLoading() {
        // The folder counts as loading until it is bound, and then for as long as the environment
        // reports loading.
        return folderInfo == null || LauncherEnvironmentManager.getInstance().isLoading();
    }

    /**
     * Rebinds the grid from the current model and refreshes the descriptions; an unbound folder
     * ignores the call.
     */
    @Override
    public void refreshContent() {
        if (folderInfo != null) {
            folderPagedView.bindItems(folderInfo);
            updateTalkBackDescription();
        }
    }

    @Override
    public void resetState() {
        // Back to the closed, unscrolled state: first page, title shown, no pending touch.
        shown = false;
        openFolderFromHover = false;
        showTitleView();
        cancelTouch();
        // Snaps straight to page 0 only when another page is showing, so no scroll animation is
        // left running.
        if (folderPagedView != null && folderPagedView.getCurrentPage() != 0) {
            folderPagedView.snapToPageImmediately(0);
        }
    }

    @Override
    public void exitTitleEditMode() {
        doneEditFolderTitle();
    }

    @Override
    public boolean isFolderAnimRunning() {
        // False before onFinishInflate has created the helper, where isAnimating would fail.
        return folderHelper != null && isAnimating();
    }

    @Override
    public void cancelFolderAnim() {
        if (folderHelper != null) {
            folderHelper.cancelAnimation();
        }
    }

    /**
     * A config change applied by the launcher is handled like onConfigChanged: relayout, then mark
     * as changed.
     */
    @Override
    public void onConfigApplied() {
        onConfigChanged();
    }

    /**
     * Whether the open animation is running.
     */
    public boolean isOpening() {
        return folderHelper != null && folderHelper.isOpening();
    }

    /**
     * The model took the presenter out of the responsibility chain. With true the folder stays
     * and its presenter rejoins the chain on the next bindInfo; with false the folder is being
     * dropped together with its presenter.
     */
    public void setPresenterDetached(boolean detached) {
        presenterDetached = detached;
    }

    public OriginFolderIcon getOriginFolderIcon() {
        return folderIcon;
    }

    public OriginFolderPagedView getOriginFolderPagedView() {
        return folderPagedView;
    }

    @Override
    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public Rect getOriginFolderTopRect() {
        return folderTopRect;
    }

    // 设置onCloseComplete回调
    @Override
    public void setCloseAnimEndRunnable(Runnable closeAnimEndRunnable) {
        this.closeAnimEndRunnable = closeAnimEndRunnable;
    }

    public OriginFolderPagedView getFolderPagedView() {
        return folderPagedView;
    }

    @Override
    public View getPagedView() {
        return folderPagedView;
    }

    public RelativeLayout getFolderTitleView() {
        return titleLayout;
    }

    public RelativeLayout getFolder() {
        return folderLayout;
    }

    /**
     * There is no separate background image view, so callers always get null.
     */
    public ImageView getFolderBg() {
        return null;
    }

    public AnimIndicator getIndicator() {
        return animIndicator;
    }


    public boolean isConfigurationChanged() {
        return configurationChanged;
    }

    public void setConfigurationChanged(boolean isChanged) {
        this.configurationChanged = isChanged;
    }

    public void setOpenFolderFromHover(boolean fromHover) {
        openFolderFromHover = fromHover;
    }

    public WorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return workspaceIndicatorContainer;
    }

    public EditText getOriginTitleEditText() {
        return titleEditText;
    }

    public SliderIndicator getOriginFolderIndicator() {
        return sliderIndicator;
    }

    public void updateFolderContainerRect() {
        // Both the title layout and the folder layout must exist; otherwise folderRect keeps its
        // old value.
        if (titleLayout != null) {
            if (folderLayout != null) {
                Rect topRect = new Rect();
                titleLayout.getHitRect(topRect);
                Rect containerRect = new Rect();
                sliderIndicator.getHitRect(containerRect);
                // folderRect spans the title bar horizontally and runs from the title's top to the
                // slider indicator's bottom, using parent-relative hit rects.
                folderRect.left = topRect.left;
                folderRect.top = topRect.top;

                folderRect.right = topRect.right;
                folderRect.bottom = containerRect.bottom;

                //兼容AnimIndicator
                Rect finalRect = new Rect();
                // The animated indicator's area is measured on screen and padded vertically by
                // buildIndicatorRect.
                animIndicator.getGlobalVisibleRect(finalRect);
                animIndicatorRect = buildIndicatorRect(finalRect);
                // 如果折叠栏所在区域为空，则强行给默认高度
                if (folderRect.bottom == 0) {
                    float density = LauncherApplication.getInstance()
                            .getResources().getDisplayMetrics().density;
                    float defaultHeight = LauncherApplication.getInstance()
                            .getResources().getDimension(
                                    R.dimen.workspace_indicator_container_min_height);
                    folderRect.bottom = (int) (density * defaultHeight);
                }
                LogUtils
                        .d("Launcher.OriginFolder", "updateFolderContainerRect topRect:"
                                + topRect + ",containerRect:" + containerRect
                                + ",mFolderRect:" + folderRect);
            }
        }
    }

    /**
     * 构建折叠栏所在区域，添加两个dp的冗余范围
     *
     * @param rect
     * @return
     */
    public Rect buildIndicatorRect(Rect rect) {
        // Returns a new rect; the argument is not changed.
        Rect newRect = new Rect();
        float density = LauncherApplication.getInstance()
                .getResources().getDisplayMetrics().density;
        newRect.left = rect.left;
        // Grows the rect by 2 dp above and below, clamped to 0 at the top and to this view's
        // height at the bottom. At density 3 that is 6 px, so top 100 and bottom 140 become 94 and
        // 146.
        newRect.top = Math.max(rect.top - (int) (density * 2.0f), 0);
        newRect.right = rect.right;
        newRect.bottom = Math.min(rect.bottom + (int) (density * 2.0f),
                getHeight());
        return newRect;
    }

    public Rect getFolderRect() {
        return folderRect;
    }

    /**
     * 同一级下先设置透明度，再设置可见性
     *
     * @param leftAlpha
     */
    public final void setLeftTipAlpha(float leftAlpha) {
        // Alpha and visibility are written only when they differ, so repeated animation frames
        // with the same value cause no extra invalidation.
        if (leftTipView.getAlpha() != leftAlpha) {
            leftTipView.setAlpha(leftAlpha);
        }
    }

    /**
     * Same change check for visibility. toggleTipViewVisibility calls the alpha setter before this
     * one.
     */
    public final void setLeftTipVisibility(int visibility) {
        if (leftTipView.getVisibility() != visibility) {
            leftTipView.setVisibility(visibility);
        }
    }

    public final void setRightTipAlpha(float rightAlpha) {
        if (rightTipView.getAlpha() != rightAlpha) {
            rightTipView.setAlpha(rightAlpha);
        }
    }

    public final void setRightTipVisibility(int visibility) {
        if (rightTipView.getVisibility() != visibility) {
            rightTipView.setVisibility(visibility);
        }
    }

    /**
     * setTextSize with unit 0 means raw pixels (TypedValue.COMPLEX_UNIT_PX). A null text is sized
     * as length 0, which is the full default size.
     */
    public final void setTitleText(TextView textView, String text) {
        textView.setText(text);
        textView.setTextSize(0
                , getTitleTextSize(text == null ? 0 : getTextLength(text)));
    }

    // 根据标题长度计算字体大小
    public final float getTitleTextSize(int textLength) {
        // The size shrinks linearly from the default at length 0 toward a minimum at the maximum
        // title length. Large screens start from the tablet dimension.
        float defaultSize = LauncherEnvironmentManager.getInstance().isLargeScreen()
                ? getContext().getResources().getDimensionPixelSize(R.dimen.origin_folder_title_text_size_tablet)
                : getContext().getResources().getDimensionPixelSize(R.dimen.origin_folder_title_text_size);
        // The minimum is default × 5/10 at font level 5 or more, otherwise default × 5/9. With a
        // 54 px default that is 27 px or 30 px.
        float minSize = defaultSize * 5.0f;
        if (FontSizeLimitUtils.getCurFontLevel(context) >= 5) {
            minSize = minSize / 10.0f;
        } else {
            minSize = minSize / 9.0f;
        }
        // Example at font level 3 with a 54 px default and max length 20: minimum 30 px, so a
        // weighted length of 10 gives 54 − 10 × 24 / 20 = 42 px.
        return defaultSize - textLength * (defaultSize - minSize) /
                getMaxTitleLength();
    }

    // 中文字符按两个长度计算
    public final int getTextLength(CharSequence charSequence) {
        // Weighted length: each character for which isChineseChar is true counts 2, every other
        // char counts 1. "ab中" gives 4.
        int length = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            if (isChineseChar(charSequence.charAt(i))){
                length += 2;
            }else{
                length += 1;
            }
        }
        return length;
    }

    public final boolean isChineseChar(char ch) {
        // Half-open range from U+4E00 up to, but not including, U+9FA5. Characters outside it,
        // U+9FA5 itself included, count as single width.
        return ch >= 0x4E00 && ch < 0x9FA5;
    }

    public final void updateTipRects() {
        // Needs a launcher. Each rect is filled only while it is empty and its view is visible, so
        // the first measurement made during a drag is kept.
        DragLayer launcherRoot = Launcher.getLauncher().getDragLayer();
        if (launcherRoot != null) {
            if (leftTipRect.isEmpty() && leftTipView.getVisibility() == View.VISIBLE) {
                launcherRoot.getRectInDragLayer(leftTipView, leftTipRect);
            }
            if (rightTipRect.isEmpty() && rightTipView.getVisibility() == View.VISIBLE) {
                launcherRoot.getRectInDragLayer(rightTipView, rightTipRect);
            }
        }
    }

    //判断触点在不在文件夹左右边界
    public void checkDragOverEdge(float x, float y, DragObject dragObject) {
        // Called during a drag with the touch point in drag-layer coordinates, the same space as
        // the tip rects.
        View dragView = dragObject.getCurrentDragView();
        OriginFolderIcon.isVisibleInFolder(dragObject.getDragItem().getInfo());
        // The margin stretches the touch point toward each edge, so the finger triggers a tip
        // before it reaches it.
        int margin = LauncherConfig.getInstance().getDragEdgeMargin();
        LauncherConfig.getInstance().getDragTipPadding();
        dragView.getWidth();
        dragView.getHeight();
        updateTipRects();
        // The left test point is max(leftTip.left, x − margin). With margin 30, x = 40 and a left
        // tip from 0 to 60, the point is 10, which lies inside the tip.
        int left = Math.max(leftTipRect.left, (int) x - margin);
        // The right test point is min(rightTip.right − 1, x + margin). The −1 keeps it inside,
        // because Rect.contains excludes the right edge.
        int right = Math.min(rightTipRect.right - 1, (int) x + margin);

        boolean inLeftContainer = leftTipRect.contains(left, (int) y);
        boolean inRightContainer = rightTipRect.contains(right, (int) y);
        // The left tip wins if both match. Outside both tips, whichever side is highlighted is
        // turned off, one side per call.
        if (inLeftContainer) {
            if (!leftHighLight) {
                toggleShowHighLightAnimation(leftTipView, true, true);
            }
        } else if (inRightContainer) {
            if (!rightHighLight) {
                toggleShowHighLightAnimation(rightTipView, true, true);
            }
        } else if (leftHighLight) {
            toggleShowHighLightAnimation(leftTipView, false, true);
        } else if (rightHighLight) {
            toggleShowHighLightAnimation(rightTipView, false, true);
        }
    }

    /*移动时 透明变化的效果动画;当点击进入时 动画的效果展示*/
    public void toggleShowHighLightAnimation(final View view, final boolean highLight, boolean needAnim) {

        // The target is 0.3 for a highlight and 0.16 for the normal state.
        final float tmpAlpha = highLight ? highLightTipAlpha : normalTipAlpha;
        if (needAnim) {
            // While an animation runs, the whole request is dropped, so the highlight flags below
            // are not updated either and a later call must try again.
            if (highLightAnimator != null && highLightAnimator.isRunning()) {
                LogUtils.d("Launcher.OriginFolder", "toggleShowHighLightAnimation anim is running return");
                return;
            }
            // Skipped when the view already has its target alpha and is not visible.
            if (((highLight && view.getAlpha() == highLightTipAlpha)
                    || (!highLight && view.getAlpha() == normalTipAlpha))
                    && view.getVisibility() != View.VISIBLE) {
                LogUtils
                        .d("Launcher.OriginFolder", "toggleShowHighLightAnimation alpha already highlight or invisible:"
                                + view.getVisibility());
                return;
            }


            // The animator runs a fraction from 0 to 1, and each frame blends from the alpha
            // captured at start. Highlighting goes start + (0.3 − start) × f; from 0.16 at f = 0.5
            // that is 0.23.
            highLightAnimator = ValueAnimator.ofFloat(0f, 1f);
            highLightAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = animation
                                    .getAnimatedFraction();
                            if (highLight) {
                                view.setAlpha(highLightStartAlpha
                                        + (highLightTipAlpha - highLightStartAlpha) * fraction);
                            } else {
                                // Un-highlighting goes (start − 0.16) × (1 − f) + 0.16, which
                                // reaches exactly 0.16 at the end.
                                view.setAlpha((highLightStartAlpha - normalTipAlpha)
                                        * (1 - fraction) + normalTipAlpha);
                            }
                        }
                    });
            highLightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils
                            .d("Launcher.OriginFolder", "toggleShowHighLightAnimation onAnimationStart view: "
                                    + String.valueOf(view) + ",highLight: " + highLight);
                    highLightStartAlpha = view.getAlpha();
                }

            });
            highLightAnimator.setInterpolator(DRAG_OUT_INTERPOLATOR);
            // 167 ms, the duration used by every tip fade in this class.
            highLightAnimator.setDuration(167);
            highLightAnimator.start();
        } else {
            // Without animation the alpha jumps straight to the target.
            view.setAlpha(tmpAlpha);
        }


        // The flags change as soon as the request is accepted, not when the animation ends.
        // Turning a highlight off clears both sides.
        if (highLight) {
            if (view == leftTipView) {
                leftHighLight = true;
            } else if (view == rightTipView) {
                rightHighLight = true;
            }

        } else {
            leftHighLight = false;
            rightHighLight = false;
        }
    }

    /**
     * hideLeft and hideRight give the wanted state per side. The first page hides the left tip and
     * the last page hides the right.
     */
    public void toggleTipViewVisibility(boolean anim, final boolean hideLeft, final boolean hideRight) {
        if (anim) {
            // A side animates only if its visibility really has to change, so a tip that is
            // already right is left alone.
            final boolean leftNeedAnim = needVisibilityAnim(hideLeft, leftTipView);
            final boolean rightNeedAnim = needVisibilityAnim(hideRight, rightTipView);
            LogUtils.d("Launcher.OriginFolder", "toggleTipViewVisibility leftNeedAnim:" + leftNeedAnim + ",rightNeedAnim:" + rightNeedAnim);
            if (leftNeedAnim || rightNeedAnim) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(167);
                animator.setInterpolator(DRAG_OUT_INTERPOLATOR);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // Each animating side fades between 0 and 0.16: hiding goes (1 − f) ×
                        // 0.16, showing goes f × 0.16.
                        float leftAlpha = hideLeft ? (1 - fraction) * 0.16f : fraction * 0.16f;
                        float rightAlpha = hideRight ? (1 - fraction) * 0.16f : fraction * 0.16f;
                        if (leftNeedAnim) {
                            setLeftTipAlpha(leftAlpha);
                        }
                        if (rightNeedAnim) {
                            setRightTipAlpha(rightAlpha);
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is applied only at the end, so a hidden tip stays visible while it
                        // fades out.
                        if (leftNeedAnim && hideLeft) {
                            setLeftTipVisibility(View.GONE);
                        }
                        if (rightNeedAnim && hideRight) {
                            setRightTipVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // VISIBLE is applied at the start, so a shown tip is on screen while it
                        // fades in.
                        if (leftNeedAnim && !hideLeft) {
                            setLeftTipVisibility(View.VISIBLE);
                        }
                        if (rightNeedAnim && !hideRight) {
                            setRightTipVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        } else {
            // Without animation a hidden side gets alpha 0 and GONE, and a shown side gets 0.16
            // and VISIBLE.
            setLeftTipAlpha(hideLeft ? 0f : 0.16f);
            setLeftTipVisibility(hideLeft ? View.GONE : View.VISIBLE);
            setRightTipAlpha(!hideRight ? 0.16f : 0f);
            setRightTipVisibility(!hideRight ? View.VISIBLE : View.GONE);
        }
    }

    // 判断提示view的可见性是否需要改变
    public final boolean needVisibilityAnim(boolean hide, View view) {
        // A change is needed when hiding a visible view, or when showing a view that is INVISIBLE
        // or GONE.
        if (hide) {
            return view.getVisibility() == View.VISIBLE;
        }
        return view.getVisibility() != View.VISIBLE;
    }

    // 更新无障碍描述
    public final void updateTalkBackDescription() {
        // Without the indicator nothing is updated here, including the title's description.
        if (sliderIndicator != null) {
            if (folderPagedView != null) {
                // The indicator description is formatted with the current page + 1 and the page
                // count, with the count raised to at least 1, so an empty grid gives 1 and 1.
                sliderIndicator
                        .setContentDescription(String
                                .format(
                                        getContext()
                                                .getString(
                                                        R.string.indicator_folder_talkback_format),
                                        (folderPagedView
                                                .getCurrentPage() + 1),
                                        (folderPagedView
                                                .getPageCount() > 0 ? folderPagedView
                                                .getPageCount() : 1)));
            }


            // Each call installs a new hover listener, replacing the previous one. On hover enter
            // it re-formats the description with the raw page count, not clamped, and returns
            // false so normal hover handling continues.
            sliderIndicator
                    .setOnHoverListener(new OnHoverListener() {
                        @Override
                        public boolean onHover(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                                if (folderPagedView != null) {
                                    sliderIndicator
                                            .setContentDescription(String
                                                    .format(
                                                            getContext()
                                                                    .getString(
                                                                            R.string.indicator_folder_talkback_format),
                                                            (folderPagedView
                                                                    .getCurrentPage() + 1),
                                                            (folderPagedView
                                                                    .getPageCount())));
                                }
                            }
                            return false;
                        }
                    });

            accessibility.AccessibilityHelper
                    .setActionLabels(sliderIndicator, null,
                            getContext().getString(
                                    R.string.vivo_folder_previous),
                            false);

        }
        // The title's description is a resource prefix followed by the folder title, so it needs a
        // bound folder.
        if (titleView != null) {
            titleView
                    .setContentDescription(getResources()
                            .getString(
                                    R.string.origin_folder_talkback_title)
                            + folderInfo.getTitle());
            accessibility.AccessibilityHelper
                    .setActionLabels(titleView,
                            getResources()
                                    .getString(
                                            R.string.screenreader_tip_hint_editor),
                            getContext().getString(
                                    R.string.vivo_origin_folder_talkback_desc),
                            false);
        }

    }

    /**
     * 文件夹打开后的无障碍播报
     */
    public final void announceFolderOpened() {
        // Without a launcher nothing is announced and the background is not hidden from
        // accessibility.
        if (Launcher.getLauncher() == null) {
            return;
        }
        Launcher.LauncherState state = Launcher.getLauncher()
                .getState();

        String baseResult = getResources().getString(
                R.string.origin_folder_layout_talkback_title);
        getResources().getString(2131887448, baseResult);

        // Page number 1 is passed to every format string below.
        int screen = 1;
        // Outside the two folder-drag states, the description goes on folderLayout and focus moves
        // there, so the screen reader reads the folder. In MENU_FOLDER no second action label is
        // given.
        if (Launcher.LauncherState.USER_FOLDER_DRAG != state
                && Launcher.LauncherState.MENU_FOLDER_DRAG != state) {
            if (Launcher.LauncherState.MENU_FOLDER == state) {
                String tmp = String.format(
                        getContext().getString(
                                R.string.origin_folder_talkback_format_title),
                        folderInfo.getTitle(), screen,
                        folderPagedView.getPageCount());
                accessibility.AccessibilityHelper.setContainerActionLabels(folderLayout, baseResult,
                        null, false);
                folderLayout.setContentDescription(tmp);

                accessibility.AccessibilityHelper
                        .requestAccessibilityFocus(folderLayout,
                                accessibility.AccessibilityHelper.FOCUS_CONTAINER,
                                null);
            } else {
                String tmp = String.format(
                        getContext().getString(
                                R.string.origin_folder_talkback_format_title),
                        folderInfo.getTitle(), screen,
                        folderPagedView.getPageCount());
                getResources().getString(R.string.origin_folder_talkback_end,
                        getResources().getString(R.string.origin_folder_open_talkback_title));
                accessibility.AccessibilityHelper.setContainerActionLabels(folderLayout, baseResult,
                        getResources().getString(R.string.origin_folder_open_talkback_title), false);
                folderLayout.setContentDescription(tmp);

                accessibility.AccessibilityHelper
                        .requestAccessibilityFocus(folderLayout,
                                accessibility.AccessibilityHelper.FOCUS_CONTAINER,
                                null);

            }
        } else {
            // During a drag the text is spoken directly. A multi-item drag uses only the first
            // hint; otherwise the move hint is followed by the formatted title and page values.
            String tmp = DragController.getInstance().getDragObject().isMultiDrag ?
                    getContext().getString(
                            R.string.origin_folder_tip_hint_title) :
                    getContext().getString(
                            R.string.origin_folder_move_tip_hint_title)
                            + String.format(
                            getContext().getString(2131887498),
                            folderInfo.getTitle(), screen,
                            folderPagedView.getPageCount());
            accessibility.AccessibilityHelper.getInstance().announce(tmp);
        }
        // The launcher views behind the folder are then hidden from accessibility.
        setOpenOrCloseFolderImportant(true);
        // With accessibility on, an open popup is closed so it does not compete for focus with the
        // folder.
        if (accessibility.AccessibilityHelper.getInstance().isEnabled()) {
            AbstractFloatingView popup = PopupContainerWithArrow
                    .getOpenPopup(Launcher.getLauncher());
            if (popup != null && popup.isOpen()) {
                popup.close(true);
            }
        }

    }


    public int getContentAreaHeight() {
        // Desired grid height minus the title bar and indicator heights, never below 5 px. For
        // example 1200 − 150 − 60 = 990; a negative result becomes 5.
        return Math
                .max(folderPagedView.getPresenter()
                                .getDesiredHeight()
                                - titleLayout.getHeight()
                                - sliderIndicator.getHeight(),
                        5);
    }

    public int getContentAreaWidth() {
        // The grid's desired width, never below 5 px.
        return Math.max(folderPagedView.getPresenter()
                .getDesiredWidth(), 5);
    }

    /**
     * Without a paged view the folder counts as idle.
     */
    public boolean isPagedViewIdle() {
        if (folderPagedView != null) {
            return folderPagedView.isIdle();
        }
        return true;
    }

    // 填充UI
    public void bindInfo(FolderInfo info) {
        // May be called again on an existing folder; each call replaces the bound info and the
        // grid presenter.
        LogUtils.d("Launcher.OriginFolder", "bindInfo this is "+this);
        // Links both ways: the info points back to this folder view.
        folderInfo = info;
        info.setOriginFolder(this);
        // A presenter taken out of the responsibility chain while the folder stayed (see
        // setPresenterDetached) rejoins it when the folder is bound again.
        if (presenterDetached && presenter instanceof BaseFolderPresenter) {
            app.launcher.base.ResponsibilityChainManager.getInstance().addItem((BaseFolderPresenter) presenter);
        }
        // Cleared on every bind, whether or not the presenter rejoined the chain.
        presenterDetached = false;
        // Registers this view as the info's listener, which is how onItemAdded and the other model
        // callbacks reach the presenter.
        folderInfo.addOriginListener(this);
        LogUtils
                .d("Launcher.OriginFolder", "bindInfo this folder title is " + folderInfo.getTitle());
        // Each bind creates a new grid presenter, so nothing from a previous binding stays in it.
        OriginFolderPagedViewPresenter folderPagedViewPresenter = new OriginFolderPagedViewPresenter(
                LauncherApplication.getInstance(),
                folderPagedView);
        folderPagedView.setPresenter(folderPagedViewPresenter);
        // The title is set before the items are bound, and the descriptions are built last from
        // the final page count.
        setTitleText(titleView, folderInfo.getTitle());
        folderPagedView.bindItems(folderInfo);
        updateTalkBackDescription();

    }


    // 判断是否是launcher当前的文件夹
    public boolean isCurrentFolder() {
        // Compares by identity with the launcher's current custom container.
        return Launcher.getLauncher() != null
                && this == Launcher.getLauncher().getCustomLayoutContainer2();
    }

    // 图标数量与数据不一致时重新绑定
    public final void rebindIfNeeded() {
        // viewNum is first the page index and is then reused to hold the total count of icon
        // views.
        int viewNum = 0;
        int infoNum;
        if (folderInfo != null) {
            infoNum = folderInfo.getContentCount();
        } else {
            infoNum = 0;
        }
        if (folderPagedView != null) {
            int count = 0;
            // Every child of the paged view is cast to OriginFolderCellLayout. Each page's icons
            // are counted from its shortcut container.
            for (; viewNum < folderPagedView.getChildCount(); viewNum++) {
                CellLayout cellLayout = (OriginFolderCellLayout) folderPagedView.getChildAt(viewNum);
                if (cellLayout != null) {
                    ViewGroup container = cellLayout.getShortcutAndWidgetContainer();
                    if (container != null) {
                        count += container.getChildCount();
                    }
                }
            }
            viewNum = count;
        }
        LogUtils.d("Launcher.OriginFolder", "origin viewNum:" + viewNum + ",infoNum:" + infoNum);
        // Example: two pages holding 9 and 3 icons give 12. If the model holds 13, folderIcon.bind
        // rebuilds from the model, which needs a non-null folder icon.
        if (infoNum != viewNum && folderLayout != null && folderInfo != null) {
            LogUtils.d("Launcher.OriginFolder", "rebind Origin Data start");
            folderIcon.bind(folderInfo);
        }
    }


    public void showFolder() {
        // The listener runs before anything becomes visible.
        if (folderOpenListener != null) {
            folderOpenListener.onFolderOpen();
        }

        // 设置文件夹可见
        shown = true;
        // Transforms left over from the open and close animations are reset, so the folder shows
        // in place at full size.
        setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
        Launcher launcher = Launcher.getLauncher();
        // When the favourite feature is enabled for this folder, its panel is brought in front and
        // refreshed.
        if (isSolnoVexEnabled()
                && launcher != null
                && launcher.getFavoriteLayout(false) != null) {
            launcher.getFavoriteLayout(false).bringToFront();//放在最上层展示
            refreshFavouriteOnAnimDone(launcher.getFavoriteLayout(
                    false));
        }

        // Called before and after the hit rects are refreshed. Each call that reaches
        // toggleDragOutAreaVisibility cancels a running drag-out animation and starts its own.
        updateDragHintIfNeeded();
        // Drag outlines become drawable again, on the current page only.
        setHideCellLayoutDragOutline(false);
        updateFolderContainerRect();
        updateDragHintIfNeeded();
        // The icon hears about this last, after the panel is fully visible.
        if (folderIcon != null) {
            folderIcon.onFolderShown();
        }
    }

    public void open(boolean animate) {

        LogUtils.d("Launcher.OriginFolder", "folder -open- animated: " + animate);
        // The page indicator is reset before any check, so it is reset even if the open is
        // aborted.
        sliderIndicator.reset();

        Launcher launcher = Launcher.getLauncher();

        // Returns without opening when this view is already a child of the drag layer or there is
        // no launcher. The presenter is told through onOpenAborted so it can undo its own state.
        if (isAddedToDragLayer() || launcher == null) {
            LogUtils
                    .d("Launcher.OriginFolder", "open launcher =" + launcher);
            if (presenter instanceof OriginFolderPresenter) {
                ((OriginFolderPresenter) presenter).onOpenAborted();
            }
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OFolderOpen_" + (animate ? "Anim" : ""));
        if (folderIcon != null) {
            folderIcon.onFolderOpen();
        }

        //设置悬浮球处于展开状态
        if (com.evmerel.launcher2.bubblet.BubbleManager.getInstance().isOpen()) {
            com.evmerel.launcher2.bubblet.BubbleManager.getInstance().setExpanded(
                    true);
        }
        // 设置壁纸
        if (launcher.isInMultiWindowMode()) {
            boolean isNeedBlurWallpaper = LauncherEnvironmentManager
                    .getInstance().getWallpaperConfig()
                    .isNeedBlurWallpaper();
            if (!LauncherEnvironmentManager.getInstance().isLargeScreen()) {
                if (isNeedBlurWallpaper) {
                    // A blurred wallpaper gives the navigation bar the wallpaper's background color.
                    int color = LauncherWallpaperManager
                            .getInstance().getBgColor();
                    LauncherWallpaperManager
                            .getInstance()
                            .changeNavigationBarColorInMultiWindowMode(
                                    launcher,
                                    color,
                                    LauncherWallpaperManager
                                            .getInstance()
                                            .isNavBarWhiteStyle(),
                                    false, "openFolder");
                } else {
                    LauncherWallpaperManager
                            .getInstance()
                            .changeNavigationBarColorInMultiWindowMode(
                                    launcher,
                                    -2,
                                    LauncherWallpaperManager
                                            .getInstance()
                                            .isNavBarWhiteStyle(),
                                    false, "openFolder");
                }
            } else {
                LauncherWallpaperManager
                        .getInstance()
                        .changeNavigationBarColorInMultiWindowMode(
                                launcher,
                                -2,
                                LauncherWallpaperManager
                                        .getInstance()
                                        .isNavBarWhiteStyle(),
                                false, "openFolder");
            }
        } else {
            // Outside multi-window mode, the navigation bar style and status bar color are
            // refreshed.
            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(
                    launcher, "openFolder");
            LauncherWallpaperManager.getInstance().updateStatusBarColor(launcher,
                    "openFolder");
        }
        // The favourite panel opens with the folder only on screens that are not large.
        if (!LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            openSolnoVex();
        }


        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OFolderOpen_p2");
        // While open, the folder hears the activity's lifecycle (see onActivityStarted).
        launcher.addActivityLifecycleListener(this);
        // Layout and the icon-count check run before the animation starts, so the animation uses
        // the final layout.
        updateLayout();
        rebindIfNeeded();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OFolderOpen_p3");

        // The helper runs the open, animated or not. The grid then jumps to page 0 if another page
        // was left showing.
        folderHelper.openFolder(animate);
        int currentPage = folderPagedView.getCurrentPage();
        LogUtils
                .d("Launcher.OriginFolder", "folder -open- currentPage:" + currentPage);
        if (currentPage != 0) {
            folderPagedView.snapToPageImmediately(0);
        }

        // Registration follows the start of the animation. Afterwards the presenter is marked
        // opened, which is what isOpen reports from then on.
        registerOptionListeners(true);
        if (presenter != null) {
            presenter
                    .setFolderOpened(true);
        }
        // Drag outlines are hidden on every page while the folder opens.
        setHideCellLayoutDragOutline(true);
        announceFolderOpened();
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OFolderOpen_SystemUi");
        // The status bar is updated last, inside its own trace section.
        launcher
                .updateStatusBar(launcher.getWindow(), true);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void close(boolean animate) {
        LogUtils.d("Launcher.OriginFolder", "origin folder -close- animated:" + animate);
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher, or when this view is not in the drag layer, there is nothing to
        // close.
        if (launcher == null) {
            return;
        }
        if (!isFolderAttached()) {
            LogUtils.w("Launcher.OriginFolder", "the folder not exist, so return");
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OFolderClose_" + (animate ? "Anim" : ""));
        // The helper starts the close. The presenter is marked closed at once, so isOpen is false
        // while the close animation is still running.
        folderHelper.closeFolder(animate);
        FolderPresenter folderPresenter = presenter;
        if (folderPresenter != null) {
            folderPresenter.setFolderOpened(false);
        }
        // Pairs with open: the lifecycle listener and the drop targets are removed, then the
        // favourite panel is closed with the same animate flag.
        launcher.removeActivityListener(this);
        registerOptionListeners(false);
        closeSolnoVex(animate);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        // The closing announcement is formatted with the title text as currently displayed.
        accessibility.AccessibilityHelper.getInstance().announce(String.format(context.getString(2131887480), titleView.getText()));
        setHideCellLayoutDragOutline(true);
        // Tips are hidden with the short 50 ms closing fade, and the folder becomes important for
        // accessibility again.
        toggleDragOutAreaVisibility(false, true, true, true, "originFolderClose");
    }

    // 还原 translucentView样式
    public void closeSolnoVex(boolean animate) {
        LogUtils.d("Launcher.OriginFolder", "closeSolnoVex ");
        // Simple mode has no favourite panel, so nothing is closed there.
        if (LauncherEnvironmentManager.getInstance()
                .isSimpleMode()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();

        if (launcher != null && launcher.getFavoriteLayout(false) != null) {
            // The panel is closed only if it is open. The controller is dismissed whenever the
            // favourite layout exists.
            if (launcher.getFavoriteLayout(false).isFavouriteOpen()) {
                launcher.getFavoriteLayout(false).close(
                        animate);
            }
            if (launcher.getSolnoVexController() != null) {
                launcher.getSolnoVexController().dismiss();
            }
        }
    }

    /**
     * showDrag shows the drag tips and pushes the favourite panel away; false does the reverse.
     * isFolderClosing only picks the 50 ms duration.
     */
    public void toggleDragOutAreaVisibility(final boolean showDrag,
                            final boolean needRefreshFavourite, boolean anim,
                            boolean isFolderClosing, String caller) {
        // The favourite layout is looked up without creating it and may be null; the favourite
        // helpers below accept null.
        final FavoriteTotalLayout recommoned = Launcher.getLauncher() != null
                ? Launcher.getLauncher().getFavoriteLayout(false) : null;
        boolean isFavouriteOpen = recommoned != null
                && recommoned.isFavouriteOpen();
        boolean isMenuFolderState = Launcher.getLauncher() != null
                && Launcher.getLauncher().isMenuFolderState();
        LogUtils
                .d("Launcher.OriginFolder", "toggleDragOutAreaVisibility showDrag:"
                        + showDrag + ",needRefreshFavourite:"
                        + needRefreshFavourite + ",anim:" + anim
                        + ",isMenuFolderState:" + isMenuFolderState
                        + ",isFavouriteOpen:" + isFavouriteOpen
                        + ",isFolderClosing:" + isFolderClosing
                        + ",caller:" + caller);
        // A running animation is cancelled first, so two drag-out animations never write alpha at
        // the same time.
        if (dragOutAnimator != null) {
            if (dragOutAnimator.isRunning()) {
                LogUtils.d("Launcher.OriginFolder", "toggleDragOutAreaVisibility cancel last animation");
                dragOutAnimator.cancel();
            }
        }

        // When hiding while the favourite panel is open, visible and fully opaque, the call
        // returns here, before any alpha or accessibility change.
        if (isFavouriteOpen && !showDrag&& recommoned.getVisibility() == View.VISIBLE
                &&recommoned.getAlpha() == 1.0f) {
            LogUtils.d("Launcher.OriginFolder", "toggleDragOutAreaVisibility favorite already show, no need anim");
            return;
        }

        // 50 ms when the folder is closing, 167 ms otherwise.
        if (anim) {
            dragOutAnimator = ValueAnimator.ofFloat(0f, 1f);
            if (isFolderClosing) {
                dragOutAnimator.setDuration(50);
            } else {
                dragOutAnimator.setDuration(167);
            }

            // The menu and favourite states are captured at call time, so a state change during
            // the animation does not switch branches half-way.
            final boolean is3dState = isMenuFolderState;
            final boolean is2dState = isFavouriteOpen;

            anim2.AnimatorCallbackAdapter listener = new anim2.AnimatorCallbackAdapter(
                    "folder-dragOut") {

                @Override
                public void onUpdate(ValueAnimator animation) {
                    // In the menu-folder state only the tips fade. Otherwise the tips fade and the
                    // favourite panel moves the opposite way.
                    if (is3dState) {
                        updateDragOutAnimationInMenu(animation, showDrag);
                    } else {
                        updateDragOutAnimation(animation, showDrag, is2dState
                                ,needRefreshFavourite, recommoned);
                    }
                }

                @Override
                public void onEnd(Animator animation) {
                    // At the end, hidden tips become GONE. Showing with the favourite panel open
                    // parks the panel at progress 0 and GONE.
                    if (is3dState) {
                        if (!showDrag) {
                            updateTipViews(false, 0f, View.GONE,
                                    false);
                        }
                    } else {
                        if (showDrag) {
                            if (is2dState) {
                                setFavouriteProgress(recommoned, 0f);
                                setFavouriteVisibility(recommoned, View.GONE);
                            }
                        } else {
                            updateTipViews(false, 0f, View.GONE,
                                    false);
                        }
                    }
                }

                @Override
                public void onStart(Animator animation) {
                    // At the start, shown tips become VISIBLE at alpha 0 so they can fade in.
                    // Hiding with the favourite panel open shows the panel at progress 0 so it can
                    // grow.
                    if (is3dState) {
                        if (showDrag) {
                            updateTipViews(true, 0f, View.VISIBLE,
                                    false);
                        }
                    } else {
                        if (showDrag) {
                            updateTipViews(true, 0f, View.VISIBLE,
                                    false);
                        } else {
                            if (is2dState) {
                                setFavouriteProgress(recommoned, 0f);
                                setFavouriteVisibility(recommoned,
                                        View.VISIBLE);
                            }
                        }
                    }

                }
            };
            dragOutAnimator.setInterpolator(DRAG_OUT_INTERPOLATOR);
            dragOutAnimator.addUpdateListener(listener);
            dragOutAnimator.addListener(listener);
            dragOutAnimator.start();
        } else {
            // Without animation, showing jumps the tips to 0.16 and hides the favourite panel.
            if (showDrag) {
                if (isFavouriteOpen) {
                    setFavouriteProgress(recommoned, 0f);
                    setFavouriteVisibility(recommoned,
                            View.GONE);
                }
                updateTipViews(true, normalTipAlpha, View.VISIBLE,
                        false);
            } else {
                // Hiding in the menu-folder state keeps the panel hidden; elsewhere it is restored
                // to full progress. Tips end INVISIBLE in both cases.
                if (isMenuFolderState) {
                    if (isFavouriteOpen) {
                        setFavouriteProgress(recommoned, 0f);
                        setFavouriteVisibility(recommoned,
                                View.GONE);
                    }
                } else {
                    if (isFavouriteOpen) {
                        setFavouriteProgress(recommoned, 1f);
                        setFavouriteVisibility(recommoned,
                                View.VISIBLE);
                    }
                }
                updateTipViews(false, 0f, View.INVISIBLE,
                        false);
            }
        }
        // 拖动过程中禁用无障碍
        if (!showDrag) {
            // While drag tips are shown the folder and its children are removed from
            // accessibility; hiding them returns it to AUTO.
            ViewCompat
                    .setImportantForAccessibility(
                            this,
                            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            ViewCompat
                    .setImportantForAccessibility(
                            this,
                            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public final void updateDragOutAnimation(ValueAnimator animation,
                           boolean showDrag, boolean isFavouriteOpen,
                           boolean needRefreshFavourite,
                           FavoriteTotalLayout recommoned) {
        // Tip alpha follows the fraction up to 0.16, and favourite progress moves inversely: at f
        // = 0.25 while showing, the tips are 0.04 and the panel is at 0.75. Without a refresh
        // request the panel is held at 0.
        float animValue = animation.getAnimatedFraction();
        // The last argument true makes updateTipViews change alpha only, never visibility, on each
        // frame.
        updateTipViews(showDrag, showDrag
                        ? animValue * normalTipAlpha
                        : (1 - animValue)
                        * normalTipAlpha,
                View.VISIBLE, true);
        if (isFavouriteOpen) {
            setFavouriteProgress(recommoned,
                    !needRefreshFavourite ? 0f
                            : (showDrag ? 1 - animValue
                            : animValue));
        }
    }

    public final void updateDragOutAnimationInMenu(ValueAnimator animation, boolean showDrag) {
        // Menu variant: tips only, with the same 0 to 0.16 alpha ramp.
        float animValue = animation.getAnimatedFraction();
        float newAlpha = showDrag ? animValue * normalTipAlpha : (1 - animValue)
                * normalTipAlpha;
        updateTipViews(showDrag, newAlpha, View.VISIBLE, true);
    }

    public void onMenuStateChanged(boolean enterMenu, boolean anim) {
        // Simple mode has no favourite panel, so menu changes are ignored.
        if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return;
        }
        toggleDragOutAreaVisibilityOnMenuState(enterMenu, anim, "menuChanged");
    }

    public void toggleDragOutAreaVisibilityOnMenuState(final boolean enterMenu,
                                       boolean anim, String caller) {
        Launcher launcher = Launcher.getLauncher();
        // The favourite layout is not created here; with none, only logging happens.
        FavoriteTotalLayout recommoned = null;
        if (launcher != null) {
            recommoned = Launcher.getLauncher().getFavoriteLayout(false);
        }
        boolean isFavouriteOpen = recommoned != null
                && recommoned.isFavouriteOpen();
        LogUtils
                .d("Launcher.OriginFolder", ("toggleDragOutAreaVisibilityOnMenuState "
                        + ("enterMenu:" + enterMenu + ",anim:" + anim +
                        ",isFavouriteOpen:" + isFavouriteOpen+",caller:"+caller)));


        if (anim) {
            // 若干动画正在执行，则强制更新到正确的状态
            if (menuStateAnimator != null&& menuStateAnimator.isRunning()) {
                LogUtils
                        .d("Launcher.OriginFolder", "toggleDragOutAreaVisibilityOnMenuState cancel last running animation");
                // cancel() on an Android Animator also calls onAnimationEnd, so the cancelled
                // animation still settles the favourite panel to its own final state before the
                // new one starts.
                menuStateAnimator.cancel();
            }

            menuStateAnimator = ValueAnimator.ofFloat(0f, 1f);
            menuStateAnimator.setDuration(167);
            menuStateAnimator.setInterpolator(DRAG_OUT_INTERPOLATOR);
            final boolean favouriteOpen = isFavouriteOpen;
            final FavoriteTotalLayout favouriteLayout = recommoned;
            menuStateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation
                            .getAnimatedFraction();
                    // The panel's progress runs from 1 to 0 when entering the menu and from 0 to 1
                    // when leaving.
                    if (favouriteOpen) {
                        if (enterMenu) {
                            fraction = 1 - fraction;
                        }
                        setFavouriteProgress(favouriteLayout, fraction);
                    }
                }
            });
            menuStateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When leaving the menu, the panel is shown at progress 0 before its first
                    // frame.
                    if(!enterMenu){
                        if(favouriteOpen){
                            setFavouriteProgress(favouriteLayout, 0f);
                            setFavouriteVisibility(favouriteLayout, View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The final state is applied when the animation ends, including when it is
                    // cancelled.
                    updateFavouriteOnMenuState(enterMenu, favouriteOpen, favouriteLayout);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            menuStateAnimator.start();
        } else {
            updateFavouriteOnMenuState(enterMenu, isFavouriteOpen, recommoned);
        }
    }

    public final void updateFavouriteOnMenuState(boolean enterMenu, boolean isFavouriteOpen,
                             FavoriteTotalLayout recommoned) {
        // Entering the menu hides the open panel at progress 0; leaving shows it at full progress.
        // A closed panel is left alone.
        if (enterMenu) {
            if (isFavouriteOpen) {
                setFavouriteProgress(recommoned, 0f);
                setFavouriteVisibility(recommoned, View.GONE);
            }
        } else {
            if (isFavouriteOpen) {
                setFavouriteProgress(recommoned,1f);
                setFavouriteVisibility(recommoned,View.VISIBLE);
            }
        }
    }

    /**
     * A null layout is ignored, which lets callers pass the result of a lookup without checking
     * it.
     */
    public final void setFavouriteProgress(FavoriteTotalLayout recommoned, float fraction) {
        if (recommoned != null) {
            recommoned.updateProgress(fraction);
        }
    }

    public final void setFavouriteVisibility(FavoriteTotalLayout recommoned, int visibility) {
        if (recommoned != null) {
            recommoned.updateVisibility(visibility);
        }
    }

    public void updateDragHintIfNeeded() {
        if (Launcher.getLauncher() != null) {
            Launcher.LauncherState state = Launcher.getLauncher()
                    .getState();
            LogUtils
                    .d("Launcher.OriginFolder", "updateDragHintIfNeeded mIsShown:" + shown + ",state:" + state);
            // Only while the folder is shown. A folder-drag state animates the tips in;
            // MENU_FOLDER animates the favourite panel out.
            if (shown
                    && (state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.MENU_FOLDER_DRAG)) {
                toggleDragOutAreaVisibility(true, false, true, false, "originFolderOpen");
            } else if (shown
                    && state == Launcher.LauncherState.MENU_FOLDER) {
                toggleDragOutAreaVisibilityOnMenuState(true, true, "folderOpen");
            }
        }
    }

    /**
     * Called when the page changes during a drag, so the tips follow the page the user has
     * reached.
     */
    public void updateTipViewOnPageScroll() {
        if (Launcher.getLauncher() != null) {
            Launcher.LauncherState state = Launcher.getLauncher().getState();
            boolean firstPage = isFirstPage();
            boolean lastPage = isLastPage();
            LogUtils.d("Launcher.OriginFolder",
                    "updateTipViewOnPageScroll state:" + state + ",firstPage:" + firstPage + ",lastPage:" + lastPage + ",mIsShown:" + shown);
            // The first page hides the left tip and the last page hides the right; a single-page
            // folder hides both.
            if (shown && (state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.MENU_FOLDER_DRAG)) {
                toggleTipViewVisibility(true, firstPage, lastPage);
            }
        }
    }

    public void updateTipViews(boolean showDrag, float newAlpha, int visibility,
                           boolean onlyCheckDraging) {
        // When showing, a tip is skipped on the page edge where it has nothing to point at. When
        // hiding, both tips change. With onlyCheckDraging true, only alpha is written.
        if (showDrag) {
            if (!isFirstPage()) {
                setLeftTipAlpha(newAlpha);
                if (!onlyCheckDraging) {
                    setLeftTipVisibility(visibility);
                }
            }
            if (!isLastPage()) {
                setRightTipAlpha(newAlpha);
                if (!onlyCheckDraging) {
                    setRightTipVisibility(visibility);
                }
            }
        } else {
            setLeftTipAlpha(newAlpha);
            if (!onlyCheckDraging) {
                setLeftTipVisibility(visibility);
            }
            setRightTipAlpha(newAlpha);
            if (!onlyCheckDraging) {
                setRightTipVisibility(visibility);
            }
        }
    }

    public void setOpenOrCloseFolderImportant(boolean isImportantForAccessibility) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null)
        {
            return;
        }
        // True hides the launcher views behind the folder from accessibility, false sets them back
        // to AUTO. Which views are touched depends on the menu state at the time of the call.
        if (isImportantForAccessibility)
        {
            // In the menu state this covers the workspace, indicator, menu root, workspace preview
            // and shake drop bar; otherwise the workspace, hotseat and indicator.
            if (launcher.isMenuState())
            {
                Workspace w = launcher.getWorkspace();
                if (w != null)
                {
                    ViewCompat.setImportantForAccessibility(w,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if(sliderIndicator != null){
                    ViewCompat.setImportantForAccessibility(sliderIndicator,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                MenuRootContainer menuRootContainer = launcher.getMenuRootContainer();
                if (menuRootContainer != null)
                {
                    ViewCompat.setImportantForAccessibility(menuRootContainer,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                WorkspacePreview workspacePreview = launcher.getWorkspacePreview();
                if (workspacePreview != null)
                {
                    ViewCompat.setImportantForAccessibility(workspacePreview,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                ShakeDropTargetBar shakeDropTargetBar = launcher.getShakeDropTargetBar();
                if (shakeDropTargetBar != null)
                {
                    ViewCompat.setImportantForAccessibility(shakeDropTargetBar,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }

            }
            else
            {
                Workspace w = launcher.getWorkspace();
                if (w != null)
                {
                    ViewCompat.setImportantForAccessibility(w,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                Hotseat hotseat = launcher.getHotseat();
                if (hotseat != null)
                {
                    ViewCompat.setImportantForAccessibility(hotseat,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if(sliderIndicator != null){
                    ViewCompat.setImportantForAccessibility(sliderIndicator,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }

        }
        else
        {
            if(launcher.isMenuState()){
                Workspace w = launcher.getWorkspace();
                if (w != null)
                {
                    ViewCompat
                            .setImportantForAccessibility(w,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if(sliderIndicator != null){
                    ViewCompat
                            .setImportantForAccessibility(sliderIndicator,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                MenuRootContainer menuRootContainer = launcher.getMenuRootContainer();
                if (menuRootContainer != null)
                {
                    ViewCompat
                            .setImportantForAccessibility(menuRootContainer,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                WorkspacePreview workspacePreview = launcher.getWorkspacePreview();
                if (workspacePreview != null)
                {
                    ViewCompat.setImportantForAccessibility(workspacePreview,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                ShakeDropTargetBar shakeDropTargetBar = launcher.getShakeDropTargetBar();
                if (shakeDropTargetBar != null)
                {
                    ViewCompat.setImportantForAccessibility(shakeDropTargetBar,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }

            }else{
                Workspace w = launcher.getWorkspace();
                if (w != null)
                {
                    ViewCompat
                            .setImportantForAccessibility(w,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                Hotseat hotseat = launcher.getHotseat();
                if (hotseat != null)
                {
                    ViewCompat
                            .setImportantForAccessibility(hotseat,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
                SliderIndicator sliderIndicator = launcher.getSliderIndicator();
                if(sliderIndicator != null){
                    ViewCompat
                            .setImportantForAccessibility(sliderIndicator,
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }

        }

    }

    public final boolean isFirstPage() {
        return folderPagedView.getCurrentPage() == 0;
    }

    public final boolean isLastPage() {
        // With one page, the same page is both first and last.
        return folderPagedView.getCurrentPage() == folderPagedView
                .getPageCount() - 1;
    }

    // 关闭文件夹时刷新文件夹图标上的角标
    public final void updateNotificationBadges() {

        // Needs a folder icon; when it has no cell-and-span data there is nothing to refresh.
        if (folderIcon.getCellAndSpan() == null)
        {
            return;
        }

        // Skipped when the cell-and-span type is 3. Otherwise each preview icon with a positive
        // notification count, icon type 0 and a badge has the badge hidden and then shown again
        // with the current count.
        if (folderIcon.getCellAndSpan().getType() != 3) {
            ViewGroup view = folderIcon.getContainerForIconInFolder();
            if(view != null){
                for (int i = 0; i < view.getChildCount(); i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof OriginFolderClickIcon) {
                        OriginFolderClickIcon icon = (OriginFolderClickIcon) v;
                        if (icon.getInfo().getAttribute().getNotificationNum() > 0 && icon
                                .getIconType() == 0
                                && icon.getNotificationBadgeIcon() != null) {
                            icon.getNotificationBadgeIcon()
                                    .setShow(false);
                            icon.showNotificationBadge(
                                    icon.getInfo()
                                            .getAttribute()
                                            .getNotificationNum(),
                                    true);
                        }
                    }
                }
            }
        }
    }

    public boolean isItemInFolder(ItemInfo2 info) {
        // True only when the icon and its presenter exist and the presenter finds the item.
        return getOriginFolderIcon() != null
                && getOriginFolderIcon().getPresenter() != null
                && getOriginFolderIcon().getPresenter()
                .indexOfItem(info) >= 0;
    }


    public void openSolnoVex(){
        // Does nothing unless favourites are supported and the bound folder qualifies.
        if (!favourite.FavouriteHelper.isSupportFavourite()) {
            return;
        }
        boolean isSolnoVex = favourite.FavouriteHelper.isSolnoVex(folderInfo);
        LogUtils.d("Launcher.OriginFolder", "openSolnoVex is live folder : "+isSolnoVex);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (isSolnoVex) {
            // When the feature is disabled, the panel is created if needed and set to GONE.
            if (solnovex.SolnoVexUtils.isEnabled()) {
                if(folderInfo != null){
                    // On low-performance devices or in power save the panel is shown at once,
                    // without the slide.
                    if(LauncherEnvironmentManager.getInstance().isLowPerformanceDevice()
                            || LauncherEnvironmentManager.getInstance().isInPowerSaveMode()){
                        launcher.getFavoriteLayout(true).setLastFolderId(folderInfo.getId());
                        launcher.getFavoriteLayout(true).show();
                    }else{
                        // Both runnables post to the launcher's handler and check isOpen again, so
                        // a folder closed during the 300 ms slide does not bring the panel back.
                        // Only the first one also refreshes the panel's content.
                        Runnable beforeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                final Launcher currentLauncher = Launcher.getLauncher();
                                if(currentLauncher!= null&&currentLauncher.getHandler()!= null){
                                    currentLauncher.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isOpen()){
                                                currentLauncher.getFavoriteLayout(true).setLastFolderId(folderInfo.getId());
                                                currentLauncher.getFavoriteLayout(true).show();
                                                currentLauncher.getFavoriteLayout(false).bringToFront();
                                                refreshFavouriteOnAnimDone(currentLauncher.getFavoriteLayout(false));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        Runnable afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                final Launcher currentLauncher = Launcher.getLauncher();
                                if(currentLauncher!= null&&currentLauncher.getHandler()!= null){
                                    currentLauncher.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(isOpen()){
                                                currentLauncher.getFavoriteLayout(true).setLastFolderId(folderInfo.getId());
                                                currentLauncher.getFavoriteLayout(true).show();
                                                currentLauncher.getFavoriteLayout(false).bringToFront();
                                            }
                                        }
                                    });
                                }
                            }
                        };


                        // Marks the panel as shown before the slide starts.
                        LauncherEnvironmentManager.getInstance()
                                .markSolnoVexShown();

                        showSolnoVex(launcher,
                                true, beforeRunnable, afterRunnable);
                    }
                }
            } else {
                launcher.getFavoriteLayout(true).setVisibility(View.GONE);
            }
        }



    }

    /**
     * Slides the favourite panel in (show) or out over 300 ms. beforeRunnable runs when the
     * panel's progress is done, afterRunnable right after it; without a panel both run at once.
     */
    public final void showSolnoVex(Launcher launcher, final boolean show, final Runnable beforeRunnable,
                                   final Runnable afterRunnable) {
        final FavoriteTotalLayout layout = launcher.getFavoriteLayout(true);
        if (layout == null) {
            if (beforeRunnable != null) {
                beforeRunnable.run();
            }
            if (afterRunnable != null) {
                afterRunnable.run();
            }
            return;
        }
        // The progress runs from 0 to 1 to show and from 1 to 0 to hide, and is fed straight to
        // the panel each frame.
        ValueAnimator animator = show ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300L);
        animator.setInterpolator(DRAG_OUT_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.updateProgress((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (beforeRunnable != null) {
                    beforeRunnable.run();
                }
                if (afterRunnable != null) {
                    afterRunnable.run();
                }
            }
        });
        animator.start();
    }

    // 文件夹是否放在了根部
    public boolean isAddedToDragLayer() {
        // True only when this view is a direct child of the drag layer; indexOfChild returns −1
        // otherwise.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        ViewGroup dragLayer = launcher.getDragLayer();
        return dragLayer != null && dragLayer.indexOfChild(this) != -1;
    }

    // 文件夹是否存在于根部
    public boolean isFolderAttached(){
        // Same test as isAddedToDragLayer; close uses it to tell whether there is anything to
        // close.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        ViewGroup dragLayer = launcher.getDragLayer();
        return dragLayer != null && dragLayer.indexOfChild(this) != -1;
    }

    public void onCloseAnimEnd() {
        // Any pending title edit is committed before the folder is hidden.
        doneEditFolderTitle();
        shown = false;
        // INVISIBLE rather than GONE. The transforms left by the close animation are reset so the
        // next open starts clean.
        setVisibility(View.INVISIBLE);
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);



        Launcher launcher = Launcher.getLauncher();

        // The icon is restored to its resting look: visible, untranslated, opaque and clickable.
        if (folderIcon != null) {
            folderIcon.setVisibility(View.VISIBLE);
            folderIcon.setTranslationX(0f);
            folderIcon.setTranslationY(0f);
            // Containers other than −101 get scale 0.7 on large screens and getEndScale otherwise,
            // which is 1.0 here because getEndScale returns the hotseat scale only for container
            // −101.
            if (getFolderInfo().getContainer() != -101L) {
                if (launcher != null && LauncherEnvironmentManager.getInstance().isLargeScreen()) {
                    folderIcon.setScaleX(0.7f);
                    folderIcon.setScaleY(0.7f);
                } else {
                    float endScale = getEndScale();
                    folderIcon.setScaleX(endScale);
                    folderIcon.setScaleY(endScale);
                }
            }
            folderIcon.setAlpha(1f);
            folderIcon.setItemIconDrawableAlpha(255);
            folderIcon.setIconPressed(false);
            folderIcon.setClickable(true);
            LogUtils
                    .d("Launcher.OriginFolder", "close folder notification num : "
                            + folderInfo.getAttribute().getNotificationNum());
            // Preview badges are redrawn before the icon's own badge is refreshed.
            updateNotificationBadges();
            folderIcon.refreshNotificationBadge();

        }

        boolean isCurrentFolder = isCurrentFolder();
        LogUtils
                .d("Launcher.OriginFolder", "onCloseAnimEnd launcher.getBlurView() hide folderTitle: "
                        + folderInfo.getTitle() + ",isCurrentFolder:" + isCurrentFolder);
        // The blur is removed only when this view is the launcher's current folder, so closing a
        // folder that is no longer current leaves another folder's blur alone.
        if (launcher != null && launcher.getBlurView() != null && isCurrentFolder) {
            launcher.getBlurView().setAlpha(0.0f);
            launcher.getBlurView().setVisibility(View.GONE);
            com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager.getInstance().setBlurShowing(false);
        }
        // Read into a local and cleared after running, so it runs once even if closing is reached
        // again.
        Runnable endRunnable = this.closeAnimEndRunnable;
        if (endRunnable != null) {
            endRunnable.run();
            this.closeAnimEndRunnable = null;
        }
        // In explore-desktop mode, every workspace page whose presenter is a CellLayoutPresenter
        // refreshes its icons. Every child of the workspace is cast to CellLayout.
        if (LauncherEnvironmentManager.getInstance()
                .isExploreDesktop() && launcher != null && launcher.getWorkspace() != null) {
            int pageCount = launcher.getWorkspace()
                    .getPageCount();
            for (int i = 0; i < pageCount; ++i) {
                CellLayout layout = (CellLayout) launcher
                        .getWorkspace()
                        .getChildAt(i);
                if (layout.getPresenter() instanceof presenter.CellLayoutPresenter) {
                    ((presenter.CellLayoutPresenter) layout
                            .getPresenter())
                            .refreshIcons();
                }
            }
        }
        // Outlines are re-enabled on the current page after the close.
        setHideCellLayoutDragOutline(false);
    }

    // 设置文件夹隐藏时，去掉dragOutline绘制
    private void setHideCellLayoutDragOutline(boolean hide) {
        OriginFolderPagedView pagedView = folderPagedView;
        if (pagedView != null) {
            // Hiding applies to every page and refreshes each outline. Showing applies only to the
            // current page.
            if (hide) {
                for (int i = 0; i < folderPagedView.getPageCount(); i++) {
                    CellLayout cellLayout = folderPagedView
                            .getCellLayoutAt(i);
                    if (cellLayout != null) {
                        LogUtils
                                .d("Launcher.OriginFolder", "setHideCellLayoutDragOutline screenId:"
                                        + cellLayout.getScreenId() + ",hide:"
                                        + hide);
                        cellLayout
                                .setHideCellLayoutDragOutline(hide);
                        cellLayout.refreshDragOutline(true);
                    }
                }
            } else {
                CellLayout cellLayout = pagedView
                        .getCurrentFolderCellLayout();
                if (cellLayout != null) {
                    LogUtils
                            .d("Launcher.OriginFolder", "setHideCellLayoutDragOutline screenId:"
                                    + cellLayout.getScreenId() + ",hide:"
                                    + hide);
                    cellLayout
                            .setHideCellLayoutDragOutline(hide);
                }
            }
        }
    }

    // 标题变为可编辑状态
    public void showTitleEditText() {
        FolderInfo info = folderInfo;
        // A locked folder cannot be renamed, so nothing changes for it.
        if (info != null && !info.isLocked()) {
            titleView.setVisibility(View.INVISIBLE);
            titleEditText.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            setTitleText(titleEditText, folderInfo.getTitle());
            // The caret goes to the end of the text, clamped to the title length limit that
            // getMaxTitleLength also reads.
            int maxLength = LauncherApplication.getInstance().getResources().getInteger(2131427371);
            int selection = Math.min(titleEditText.getText().toString().length(), maxLength);
            titleEditText.setSelection(selection);
        }
    }

    // 标题变为可编辑操作，并弹出输入法
    public void startEditTitle() {
        // Unlike showTitleEditText, this does not check whether the folder is locked.
        this.titleView.setVisibility(View.INVISIBLE);
        this.titleEditText.setVisibility(View.VISIBLE);
        this.editButton.setVisibility(View.VISIBLE);
        this.clearButton.setVisibility(View.VISIBLE);
        String textTitle = this.titleEditText.getText().toString();
        // An empty edit box starts from the stored folder title.
        if (TextUtils.isEmpty(textTitle)) {
            textTitle = this.folderInfo.getTitle();
        }
        setTitleText(titleEditText, textTitle);
        // After focus, event type 128 (AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) is sent so the
        // screen reader reads the box. Then the keyboard is requested and the caret moves to the
        // end.
        this.titleEditText.requestFocus();
        this.titleEditText.sendAccessibilityEvent(128);
        input.InputMethodHelper.getInputMethodManager().showSoftInput(this.titleEditText, 0);
        this.titleEditText.setSelection(textTitle.length());
    }

    public float getEndScale() {
        // Gives the hotseat item scale for container −101 when the hotseat exists, and 1.0 in
        // every other case.
        return getFolderInfo().getContainer() == -101L && Launcher.getLauncher() != null
                && Launcher.getLauncher().getHotseat() != null
                ? Launcher.getLauncher().getHotseat().getItemScale() : 1.0f;
    }

    /**
     * Empty hook.
     */
    public void onFolderContentChanged() {
    }

    public final float getIconScale(View view) {
        if (view instanceof ItemIcon) {
            ItemInfo2 info = ((ItemIcon) view).getPresenter().getInfo();
            // Only item icons whose info is in container −101 use the hotseat scale; any other
            // view gets 1.0.
            if (info != null && info.getContainer() == -101L && Launcher.getLauncher() != null && Launcher.getLauncher() != null
                    && Launcher.getLauncher().getHotseat() != null) {
                return Launcher.getLauncher().getHotseat().getItemScale();
            }
        }
        return 1.0f;
    }

    public void onConfigChanged() {
        // The flag is set after the relayout and is not cleared here.
        updateLayout();
        setConfigurationChanged(true);
    }

    public void setOriginFolderIcon(OriginFolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }

    public void setIcon(WorkspaceScreenView folderIcon) {
        // Any icon that is not an OriginFolderIcon is ignored, and the current icon stays.
        if (folderIcon instanceof OriginFolderIcon) {
            this.folderIcon = (OriginFolderIcon) folderIcon;
        }
    }

    // 文件夹只剩一个或没有图标时，用剩余的图标替换文件夹
    public void replaceFolderWithFinalItem(final boolean isMenuFolderState) {
        // Handles a folder that has dropped to one item or none. The model work is posted, but the
        // launcher state change at the end happens at once, before it runs.
        LogUtils.d("Launcher.OriginFolder", "replaceFolderWithFinalItem operationCreateFolderDropTarget :" + isMenuFolderState);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getLauncher();
                // With two or more items the posted work does nothing.
                int itemCount = folderInfo.contents.size();
                LogUtils
                        .d("Launcher.OriginFolder", "replaceFolderWithFinalItem mOriginFolderInfo = " + folderInfo);
                if (itemCount <= 1) {
                    newIcon = null;
                    ItemLocation folderInfoCellInfo =
                            folderInfo.getLocation();
                    // With exactly one item, that item takes the folder's container, screen and
                    // cell, and is then shown as an ordinary icon there.
                    if (itemCount == 1) {
                        app.collection.VersionedList<ItemInfo2> contents = folderInfo.contents;
                        ItemInfo2 finalItem = contents
                                .get(0);
                        // Any preview view the item had inside the folder icon is cleared before
                        // the item moves.
                        if (finalItem.getPreviewView() != null) {
                            finalItem
                                    .clearPreview();
                        }

                        LogUtils
                                .d("Launcher.OriginFolder", "replaceFolderWithFinalItem finalItem = " + finalItem);
                        // A clone of the item's location is changed and saved through
                        // updateLocationAndAttribute, so the item's stored location is replaced as
                        // a whole.
                        ItemLocation newCellInfo = finalItem.getLocation()
                                .clone();
                        newCellInfo.setContainer(
                                folderInfoCellInfo.getContainer(),
                                0L);
                        newCellInfo.setScreenId(folderInfoCellInfo.getScreenId(),
                                0L);
                        newCellInfo.setCell(
                                folderInfoCellInfo.getCellX(),
                                folderInfoCellInfo.getCellY(), 0L);
                        finalItem.updateLocationAndAttribute(launcher,
                                newCellInfo, null);
                        // The item no longer records a source folder.
                        if (finalItem instanceof com.evmerel.launcher2.data.info.AppItemInfo) {
                            ((com.evmerel.launcher2.data.info.AppItemInfo)finalItem)
                                    .setSourceFolder(null);
                        }
                        // The explore-icon switch status is set according to the container the
                        // item now has.
                        if (finalItem.getContainer() == -100L) {
                            IconManager
                                    .getInstance()
                                    .setExploreIconSwitchStatus(true,
                                            false, false);
                        } else if (finalItem.getContainer() == -101L) {
                            IconManager
                                    .getInstance()
                                    .setExploreIconSwitchStatus(false,
                                            true, false);
                        }
                        LogUtils
                                .d("Launcher.OriginFolder", "replaceFolderWithFinalItem mInfo is null. ");
                        // The new icon is built before the folder is deleted from the model. The
                        // folder icon then stops being a drop target.
                        newIcon = app.grid.IconFactory.createItemIcon(finalItem,
                                true);
                        folderInfo
                                .deleteItem(launcher);
                        if (folderIcon instanceof DropTarget) {
                            DragController.getInstance().removeDropTarget(
                                    (DropTarget) folderIcon);
                        }
                        boolean isReplaceIconSuccess;
                        if (newIcon != null) {
                            // Removes this icon view from the folder grid, so it is not kept in
                            // both places.
                            getOriginFolderPagedView()
                                    .removeItemView(newIcon);
                            // For container −100, the folder icon at that cell is removed, the new
                            // icon scales in and is added at the same cell with a 1×1 span, and
                            // the move is announced.
                            if (finalItem.getContainer() == -100L) {
                                LogUtils
                                        .d("Launcher.OriginFolder", "replaceFolderWithFinalItem will add to workspace");
                                CellLayout cellLayout = Launcher
                                        .getLauncher()
                                        .getWorkspace()
                                        .getCellLayoutByScreenId(folderInfoCellInfo
                                                .getScreenId());
                                if (cellLayout != null) {
                                    cellLayout
                                            .removeView(cellLayout
                                                    .getViewAt(
                                                            folderInfoCellInfo
                                                                    .getCellX(),
                                                            folderInfoCellInfo
                                                                    .getCellY()));
                                } else {
                                    LogUtils
                                            .w("Launcher.OriginFolder", "replaceFolderWithFinalItem cellLayout is null.");
                                }

                                LogUtils
                                        .i("Launcher.OriginFolder", "replaceFolderWithFinalItem add workspace new icon to positon x: "
                                                + folderInfoCellInfo.getCellX()
                                                + ",y: " + folderInfoCellInfo
                                                .getCellY());
                                playReplaceFolderAnim(newIcon);
                                Launcher.getLauncher()
                                        .getWorkspace()
                                        .addInScreen(
                                                newIcon,
                                                folderInfoCellInfo
                                                        .getContainer(),
                                                folderInfoCellInfo
                                                        .getScreenId(),
                                                folderInfoCellInfo
                                                        .getCellX(),
                                                folderInfoCellInfo
                                                        .getCellY(),
                                                1, 1, true);
                                // Row and column are spoken 1-based: an item at cell (2, 3) is
                                // announced as row 4, column 3.
                                String talkBackString = String
                                        .format(context
                                                        .getString(
                                                                R.string.create_folder_error_remove_tips_hint_origin),
                                                folderInfo.getTitle(),
                                                finalItem.getTitle(),
                                                (finalItem.getCellY() + 1),
                                                (finalItem.getCellX() + 1));
                                accessibility.AccessibilityHelper
                                        .getInstance()
                                        .announce(talkBackString);
                                isReplaceIconSuccess = true;
                            } else if (finalItem.getContainer() != -101L) {
                                // An item in any container other than −100 or −101 is counted as a
                                // failed replacement.
                                isReplaceIconSuccess = false;
                            } else {
                                // For container −101 the hotseat swaps the folder icon for the new
                                // item icon in place and plays the same scale-in.
                                LogUtils
                                        .d("Launcher.OriginFolder", "replaceFolderWithFinalItem will add to Hotseat");
                                Hotseat hotseat = Launcher.getLauncher().getHotseat();
                                OriginFolderIcon newOriginFolderIcon = folderInfo
                                        .getOriginFolderIcon2();
                                LogUtils
                                        .d("Launcher.OriginFolder", "replaceFolderWithFinalItem add Hotseat new icon : "
                                                + folderInfo.getTitle());
                                hotseat.replaceFolderToItem(
                                        (ItemIcon) newIcon,
                                        newOriginFolderIcon);
                                playReplaceFolderAnim(newIcon);
                                String talkBackString = String
                                        .format(context
                                                        .getString(
                                                                R.string.create_folder_error_remove_tips_hint_hotseat_origin),
                                                folderInfo.getTitle(),
                                                finalItem.getTitle(),
                                                (finalItem.getCellX() + 1));
                                accessibility.AccessibilityHelper
                                        .getInstance()
                                        .announce(talkBackString);
                                isReplaceIconSuccess = true;
                            }
                            // Focus moves to the new icon. Its new-install label is removed, and
                            // in menu or drag states it is marked as not multi-selectable.
                            newIcon
                                    .requestFocus();
                            if (newIcon instanceof ItemIcon) { // 移走新装应用标签
                                ((ItemIcon) newIcon)
                                        .removeActivateFlag();
                                if (launcher.isMenuState()
                                        || launcher.isMenuDragState()
                                        || launcher.isMenuFolderDragState()) {
                                    ((ItemIcon) newIcon)
                                            .setMultiSelectable(false);
                                }
                            }
                            // An item with an IconPresenter is bound again at its new location;
                            // the hotseat state is updated first for container −101.
                            if (finalItem
                                    .getPresenter() instanceof app.workspace.IconPresenter) {
                                app.workspace.IconPresenter finalPresenter =
                                        (app.workspace.IconPresenter) finalItem.getPresenter();
                                if (finalItem
                                        .getContainer() == -101L) {
                                    finalPresenter.updateHotseatState();
                                }
                                finalPresenter.bindInfo(finalItem, false);
                                if (finalPresenter.getItemIcon() != null) {
                                    finalPresenter.getItemIcon().setIconVisible(true);
                                }
                                finalPresenter.updateNotificationNum(finalItem.getAttribute());
                            }
                        } else {
                            isReplaceIconSuccess = false;
                        }
                        // A failure is only logged. The folder is still closed and its presenter
                        // still leaves the responsibility chain.
                        if (!isReplaceIconSuccess) {
                            LogUtils
                                    .d("Launcher.OriginFolder", ("replaceFolderWithFinalItem failed, mNewIcon == null "
                                            + ((newIcon == null) ? true
                                            : false) + ";"
                                            + ("finalItem " + finalItem)));
                        }
                        // Closes with animation unless called from the menu-folder state. The blur
                        // is hidden, and the presenter leaves the responsibility chain.
                        close(!isMenuFolderState
                        );
                        View blurView = Launcher.getLauncher()
                                .getBlurView();
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }
                        if (getPresenter() instanceof OriginFolderPresenter) {
                            app.launcher.base.ResponsibilityChainManager
                                    .getInstance()
                                    .removeItem((OriginFolderPresenter) getPresenter());
                        }
                    } else {
                        // With no items the folder is deleted. For container −100 its empty icon
                        // is removed from the workspace cell; for −101 the hotseat refreshes its
                        // folder icon.
                        folderInfo.deleteItem(launcher);
                        if (folderInfo.getContainer() == -100L) {
                            removeEmptyFolderIconIfNeeded(folderInfoCellInfo);
                        } else if (folderInfo.getContainer() == -101L) {
                            Hotseat hotseat = Launcher
                                    .getLauncher()
                                    .getHotseat();
                            OriginFolderIcon newOriginFolderIcon = folderInfo
                                    .getOriginFolderIcon2();
                            LogUtils
                                    .d("Launcher.OriginFolder", "replaceFolderWithFinalItem : "
                                            + folderInfo.getTitle());
                            hotseat.updateFolderIcon(newOriginFolderIcon,
                                    true, null);
                        }
                        if(getPresenter() instanceof OriginFolderPresenter){
                            app.launcher.base.ResponsibilityChainManager.getInstance().removeItem(
                                    ((OriginFolderPresenter)getPresenter()));
                        }
                        // With no items the folder is closed only if it is still open.
                        if(isOpen()){
                            close(! isMenuFolderState
                            );
                        }
                    }
                    // In both cases this view stops listening to the folder info.
                    if(folderInfo != null){
                        folderInfo.removeOriginListener(OriginFolder.this);
                    }
                }
            }
        };
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher nothing is posted and no state changes.
        if (launcher != null) {
            Handler handler = launcher.getHandler();
            if (handler != null) {
                handler.post(runnable);
            }
            Launcher.LauncherState stateLauncher = launcher
                    .getState();
            // USER_FOLDER_DRAG becomes DRAG and USER_FOLDER becomes WORKSPACE; other states are
            // passed on unchanged, with this view as the source of the change.
            if (stateLauncher == Launcher.LauncherState.USER_FOLDER_DRAG) {
                stateLauncher = Launcher.LauncherState.DRAG;
            } else if (stateLauncher == Launcher.LauncherState.USER_FOLDER) {
                stateLauncher = Launcher.LauncherState.WORKSPACE;
            }
            launcher
                    .setState(stateLauncher, this);
        }
    }

    // 替换文件夹时新图标的缩放动画
    public final void playReplaceFolderAnim(final View icon) {
        if (icon == null) {
            return;
        }
        // Scales the icon from 0.175 to its container's resting scale over 250 ms.
        float endScale = getIconScale(icon);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 0.175f, endScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 0.175f, endScale);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(250L);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // The pivot is set to the centre on cancel and on end, so later transforms scale
                // around the middle.
                icon.setPivotX(icon.getWidth() / 2.0f);
                icon.setPivotY(icon.getHeight() / 2.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                icon.setPivotX(icon.getWidth() / 2.0f);
                icon.setPivotY(icon.getHeight() / 2.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d("Launcher.OriginFolder", "playReplaceFolderAnim ");
            }
        });
        set.start();
    }

    // 移除空的文件夹图标
    public final void removeEmptyFolderIconIfNeeded(ItemLocation cellInfo) {
        // Removes the view at that cell only if it is a folder icon whose folder has no items.
        CellLayout layout = Launcher.getLauncher().getWorkspace().getCellLayoutByScreenId(cellInfo.getScreenId());
        if (layout != null) {
            View view = layout.getViewAt(cellInfo.getCellX(), cellInfo.getCellY());
            if (view instanceof OriginFolderIcon) {
                OriginFolderIcon icon = (OriginFolderIcon) view;
                if (icon.getInfo() instanceof FolderInfo && ((FolderInfo) icon.getInfo()).contents.size() == 0) {
                    layout.removeView(view);
                }
            }
        } else {
            LogUtils.w("Launcher.OriginFolder", "removeEmptyFolderIconIfNeeded cellLayout is null.");
        }
    }

    public String getFolderDesc() {
        // Returns an empty string when no folder is bound.
        StringBuilder originFolderFragmentDesc = new StringBuilder();
        if (folderInfo != null) {
            originFolderFragmentDesc.append("title:");
            originFolderFragmentDesc
                    .append(folderInfo.getTitle());
            originFolderFragmentDesc.append(",originfolderId:");
            originFolderFragmentDesc.append(folderInfo.getId());
        }
        return originFolderFragmentDesc.toString();
    }

    public void showTitleView() { // 隐藏编辑框，展示标题
        if (folderInfo != null) {
            // A locked folder keeps its current title controls.
            if (!folderInfo.isLocked()) {
                titleView.setVisibility(View.VISIBLE);
                titleEditText.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public boolean isOpen() {
        // Without a presenter the folder is reported closed, for example after onDestroy.
        FolderStateProvider folderPresenter = presenter;
        if (folderPresenter != null) {
            return folderPresenter.isOpen();
        }
        return false;
    }
    public boolean isSolnoVexEnabled(){
        // All four must hold: bound folder, special folder, active feature, and the setting
        // enabled for this folder id.
        return  folderInfo != null
                && isSolnoVex()
                && isSolnoVexActive()
                && com.evmerel.launcher2.settings.LauncherSettingsObserver
                .getInstance().isFavoriteEnable(
                        folderInfo.getId());
    }
    public void refreshFavouriteOnAnimDone(FavoriteTotalLayout recommoned) {
        // Nothing happens where favourites are not supported. The panel is refreshed only for a
        // special folder while the feature is active.
        if (!supportFavourite()) {
            return;
        }
        boolean isSolnoVex = isSolnoVex();
        boolean solnoVexActive = isSolnoVexActive();
        LogUtils
                .d("Launcher.OriginFolder", "refreshFavouriteOnAnimDone isSolnoVex:" + isSolnoVex);

        if (isSolnoVex  && solnoVexActive) {
            recommoned.refresh();
        }
    }
    public final boolean isSolnoVex() {
        // An unbound folder never qualifies.
        if (folderInfo == null) {
            return false;
        }
        // On one specific product name and release, only folder id 1 qualifies.
        if ("PD1813C".equals(DeviceUtils.getProductName())
                && "9".equals(Build.VERSION.RELEASE)) {
            return folderInfo.getId() == 1L;
        } else {
            // Elsewhere, id 1 with the title from one string resource is excluded; otherwise the
            // id must be in the special id set.
            if (folderInfo.getId() == 1L
                    && LauncherApplication.getInstance()
                    .getResources().getString(R.string.jovi_space_title)
                    .equals(folderInfo.getTitle())) {
                LogUtils
                        .d("Launcher.OriginFolder", "not real live folder, return false");
                return false;
            }
            return app.util3.LauncherSpecialConstants.specialIds
                    .contains(folderInfo.getId());
        }
    }

    public final boolean isSolnoVexActive() {
        // All three conditions must hold: the server switch is on, the app store version code is
        // at least 3400, and the app store is active.
        int appVersion = app.util3.LauncherUtilities
                .getAppVersionCode(LauncherApplication.getInstance(),
                        app.util3.LauncherSpecialConstants.appStorePackage);
        boolean isActive = com.evmerel.launcher2.settings.LauncherSettingsObserver.getInstance()
                .isAppstoreActive();
        boolean serverSwitch = solnovex.SolnoVexManager.getInstance().isEnabled();
        LogUtils
                .d("Launcher.OriginFolder", "isSolnoVexActive appVersionCode:" + appVersion
                        + ",isActive:" + isActive
                        + ",serverSwitch:" + serverSwitch);
        return serverSwitch && appVersion >= 3400 && isActive;
    }

    /**
     * Overrides View.isShown with the folder's shown flag, so the visibility of parent views does
     * not count.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public final boolean supportFavourite() {
        // Not supported in simple mode, on large screens, or on devices whose model name contains
        // a particular marker.
        if (LauncherEnvironmentManager.getInstance()
                .isSimpleMode()) {
            return false;
        }
        if (LauncherEnvironmentManager.getInstance()
                .isLargeScreen()) {
            return false;
        }
        String deviceModel = DeviceUtils.getModel();
        boolean isNex = false;
        if (deviceModel != null && deviceModel.contains("NEX")) {
            isNex = true;
        }
        LogUtils
                .d("Launcher.OriginFolder", "supportFavourite is NEX:" + isNex);
        return !isNex;
    }

    /**
     * 生命周期-其它
     */
    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityStarted() {
        if (getPresenter() != null && isOpen()) {
            Math.max(500L, com.android.launcher3.QuickstepAppTransitionManagerImpl.RECENTS_LAUNCH_DURATION);
        }
    }

    @Override
    public void onActivityStopped() {
    }

    /**
     * Attaching turns on back handling; detaching turns it off.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setProcessTouchAction(true, "origin onAttachedToWindow");
        }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the folder also leaves the drag targets and the responsibility chain, and the
        // background views become visible to accessibility again.
        setProcessTouchAction(false, "origin onDetachedFromWindow");
        // 移除挂载的根部
        registerDropTargets(false);
        setOpenOrCloseFolderImportant(false);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent ev) {
        // Handles hover enter (9) and hover move (7), the MotionEvent hover actions.
        if (ev.getAction() == 9
                || ev.getAction() == 7) {
            // On hover enter the title rect is measured again, and while editing, the clear
            // button's rect too.
            if (ev.getAction() == 9) {
                titleLayout
                        .getHitRect(titleRect);
                if (titleView
                        .getVisibility() == View.INVISIBLE
                        && titleEditText
                        .getVisibility() == View.VISIBLE) {
                    clearButton
                            .getHitRect(clearButtonRect);
                }
            }
            // Hovering over the title area sends a hover-enter accessibility event to the title,
            // the clear button or the edit box, whichever applies. The event is consumed so the
            // children do not get it.
            if (titleRect.contains((int) ev.getX(),
                    (int) ev.getY())) {
                if (titleView
                        .getVisibility() == View.VISIBLE
                        && titleEditText
                        .getVisibility() == View.INVISIBLE) {
                    titleView
                            .sendAccessibilityEvent(128);
                } else if (titleView
                        .getVisibility() == View.INVISIBLE
                        && titleEditText
                        .getVisibility() == View.VISIBLE) {
                    // Only the x coordinate is compared to pick the clear button over the edit
                    // box.
                    if (ev.getX() > (float) clearButtonRect.left
                            && ev.getX() < (float) clearButtonRect.right) {
                        clearButton
                                .sendAccessibilityEvent(128);
                    } else {
                        titleEditText
                                .sendAccessibilityEvent(128);
                    }
                }
                return true;
            }
        }
        return super.onInterceptHoverEvent(ev);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return super.onHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int actionIndex = ev.getActionIndex();
        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            // A new gesture resets multi-touch, marks the touch as inside the folder, and starts
            // tracking the first pointer.
            case MotionEvent.ACTION_DOWN: {
                multiTouchDown = false;
                touchInFolderLayer = true;
                launcher.touch.TouchTracker helper = this.touchHandler;
                if (helper != null) {
                    helper.reset();
                    this.touchHandler.onFirstPointerDown(this, ev);
                }
                break;
            }
            // On lift, pointer-up handling runs first, then the second pointer's press is
            // cancelled and the tracker is cleared.
            case MotionEvent.ACTION_UP: {
                touchInFolderLayer = false;
                onPointerUp(ev, actionIndex);
                launcher.touch.TouchTracker helper = this.touchHandler;
                if (helper != null) {
                    helper.cancelPressed(helper.getSecondPointer());
                    this.touchHandler.resetAll();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Moves during the open or close animation are intercepted, so the children get a
                // cancel and cannot scroll or drag mid-animation.
                if (folderHelper.isOpening() || folderHelper.isClosing()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only while open. The second finger cancels the first finger's pending long
                // press, and 50 ms later also its own, so a two-finger tap never becomes a long
                // press.
                if (isOpen()) {
                    multiTouchDown = true;
                    launcher.touch.TouchTracker helper = this.touchHandler;
                    if (helper != null) {
                        View firstPressed = helper.getFirstPressedView();
                        if (firstPressed != null) {
                            firstPressed.cancelLongPress();
                        }
                        this.touchHandler.onSecondPointerDown(this, ev);
                        this.touchHandler.getSecondPointer().setViewStateOnPointerDown(this, ev, this.touchHandler.getFirstPressedView());
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View secondPressed = touchHandler.getSecondPressedView();
                                if (secondPressed != null) {
                                    secondPressed.cancelLongPress();
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a non-primary pointer is handled only while the folder is open.
                if (isOpen()) {
                    onPointerUp(ev, actionIndex);
                }
                break;
            default:
                break;
        }
        // Apart from the animation case, interception is left to FrameLayout.
        return super.onInterceptTouchEvent(ev);
    }

    public final void cancelTouch() {
        // Clears the in-folder flag and the tracker together, so a cancelled gesture leaves no
        // pressed state behind.
        touchInFolderLayer = false;
        launcher.touch.TouchTracker helper = this.touchHandler;
        if (helper != null) {
            helper.reset();
        }
    }

    /**
     * Pointer id 0 resets the first pointer. Id 1 opens its pressed view, unless a page is moving,
     * in which case the press is cancelled. Other ids are ignored.
     */
    public final void onPointerUp(MotionEvent ev, int actionIndex) {
        if (touchHandler == null) {
            return;
        }
        if (ev.getPointerId(actionIndex) == 0
                && touchHandler.getFirstPointer() != null) {
            touchHandler.resetFirstPointer();
        } else if (ev.getPointerId(actionIndex) == 1
                && touchHandler.getSecondPointer() != null) {
            if (!folderPagedView.isPageMoving()) {
                touchHandler.getSecondPointer()
                        .openViewOnUp(this, ev,
                                touchHandler.getSecondPressedView());
            } else {
                touchHandler.cancelPressed(
                        touchHandler.getSecondPointer());
            }

            // The folder layout's rect is computed in folder coordinates just before the close
            // test, so it reflects the current position.
            getViewRectInFolder(folderLayout, folderLayoutRect);
            closeFolderOnSecondPointUp(ev, touchHandler.getSecondPointer());
            touchHandler.resetSecondPointer();
        }
    }

    /**
     * 第二指按下和抬起都在文件夹以外时，关闭文件夹
     * @param ev
     * @param secondInfo
     */
    public final void closeFolderOnSecondPointUp(MotionEvent ev, com.evmerel.launcher2.ui.ActivePointer secondInfo) {
        // Without a tracked second pointer there is nothing to test.
        if (secondInfo == null) {
            return;
        }

        // No close while the grid is scrolling.
        if (folderPagedView.isPageMoving()) { // 文件夹在滚动不进行任何关闭操作
            if (LogUtils.sDebug) {
                LogUtils
                        .d("Launcher.OriginFolder",("Folder is scrolling , so don't close folder ."));
            }
            return;
        }
        // −1 means the second pointer is not part of this event.
        int pointerIndex  = ev.findPointerIndex(secondInfo.getPointerId());
        if (pointerIndex == -1) {
            if (LogUtils.sDebug) {
                LogUtils
                        .d("Launcher.OriginFolder",("closeFolderOnSecondPointUp pointerIndex == -1."));
            }
            return;
        }
        // The folder closes only when both where the second finger went down and where it lifted
        // are outside the folder layout. A locked folder stays open.
        int downX = (int)secondInfo.getDownMotionX();
        int downY = (int)secondInfo.getDownMotionY();
        int upX = (int) ev.getX(pointerIndex);
        int upY = (int) ev.getY(pointerIndex);
        // 按下和抬起都不在文件夹内部才关闭
        if (!folderLayoutRect.contains(downX, downY) && !folderLayoutRect
                .contains(upX, upY)) {
            FolderInfo info = folderInfo;
            if (info != null && !info.isLocked()) {
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    // The state change carries the close: USER_FOLDER_DRAG becomes DRAG and
                    // USER_FOLDER becomes WORKSPACE, and other states are set again unchanged.
                    Launcher.LauncherState stateLauncher = launcher.getState();
                    // 保存之前的状态到launcher
                    if (stateLauncher == Launcher.LauncherState.USER_FOLDER_DRAG) {
                        stateLauncher = Launcher.LauncherState.DRAG;
                    } else if (stateLauncher == Launcher.LauncherState.USER_FOLDER) {
                        stateLauncher = Launcher.LauncherState.WORKSPACE;
                    }
                    launcher.setState(stateLauncher, this);
                    LogUtils
                            .d("Launcher.OriginFolder", "closeFolderOnSecondPointUp setState == " + stateLauncher);
                }
                return;
            }
        }
        LogUtils.d("Launcher.OriginFolder","Folder closeFolderOnSecondPointUp: return:");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getActionIndex();
        int actionMasked = event.getActionMasked();
        // Without a launcher the touch is refused so it can pass to the views below.
        if (Launcher.getLauncher() == null) {
            LogUtils.w("Launcher.OriginFolder", "onTouchEvent launcher is null, so return false");
            return false;
        }
        if (actionMasked == MotionEvent.ACTION_UP) {
            touchInFolderLayer = false;
        }
        // Every touch that reaches the folder is consumed, so taps on empty parts of the panel
        // never reach the workspace underneath.
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The flag is only logged here when debug logging is on; it is always returned.
     */
    public boolean isTouchInFolderLayer() {
        if (touchInFolderLayer && LogUtils.sDebug) {
            LogUtils.d("Launcher.OriginFolder", "point at FolderLayer, don't response DragLayer .");
        }
        return touchInFolderLayer;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a folder is bound and a launcher exists.
        if (folderInfo == null
                || Launcher.getLauncher() == null) {
            return;
        }

        // Outside MENU_FOLDER, and while the edit box is not focused, a tap on the title or edit
        // button sets the WORKSPACE state. Otherwise it starts editing.
        if (v == titleView || v == editButton) {
            Launcher.LauncherState launcherState = Launcher.getLauncher()
                    .getState();
            if (launcherState != Launcher.LauncherState.MENU_FOLDER
                    && !titleEditText.isFocused()) {
                Launcher.getLauncher()
                        .setState(Launcher.LauncherState.WORKSPACE,
                                this);
            } else {
                startEditTitle();
            }
        } else if (v == clearButton) {
            // The old text is announced before it is cleared. The box is emptied at full font
            // size, then focused with the keyboard shown.
            if (!TextUtils.isEmpty(titleEditText.getText())) {
                String showMessage = getContext().getString(R.string.clear_folder_edit_box_hint_message,titleEditText.getText().toString());
                accessibility.AccessibilityHelper.getInstance().announce(showMessage);
            }
            setTitleText(titleEditText, null);
            titleEditText.requestFocus();
            input.InputMethodHelper.getInputMethodManager().showSoftInput(titleEditText, 0);
        } else if (v == folderLayout) {
            // 点击折叠条时关闭文件夹,清空编辑框焦点状态;
            processTouchAction();
        }

    }

    @Override
    public boolean onLongClick(View v) {
        LogUtils.d("Launcher.OriginFolder", "onLongClick..." + v);
        // Long clicks are not consumed before a folder is bound.
        if (folderInfo == null) {
            return false;
        }
        // Any other view, or any view in MENU_FOLDER, enters menu mode if the launcher is not
        // already in MENU_FOLDER and reports the entry. The title and edit button outside the menu
        // start editing instead.
        if (v != titleView && v != editButton
                || Launcher.getLauncher().getState() == Launcher.LauncherState.MENU_FOLDER) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                LogUtils
                        .d("Launcher.OriginFolder", "onLongClick is launcher null return");
                return false;
            }
            longClicked = true;
            LogUtils
                    .d("Launcher.OriginFolder", "onLongClick state:" + launcher.getState());
            if (launcher.getState() != Launcher.LauncherState.MENU_FOLDER) {
                launcher.enterMenuMode();
                VCodeDataReport.getInstance(LauncherApplication
                        .getInstance()).reportSingleEvent(
                        "00007|097",
                        "enter_type", 2);
            }
            return true;
        }
        startEditTitle();
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returns false, so the editor action gets the platform's default handling.
        return false;
    }

    public void updateTitleColor(boolean isDark) {
        // The same color resource is used whatever isDark is.
        titleView.setTextColor(getResources().getColor(2131100060));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up by id, and the grid is linked back to this folder first.
        folderLayout = (RelativeLayout) findViewById(R.id.origin_folder_layout);
        folderPagedView = (OriginFolderPagedView) findViewById(R.id.origin_folder_paged_view);
        folderPagedView.setOriginFolder(this);
        // 文件夹名称及编辑按钮
        titleLayout = (RelativeLayout) findViewById(R.id.origin_folder_title_layout);
        sliderIndicator = (SliderIndicator) findViewById(R.id.slider_indicator);
        sliderIndicator.setOnClickListener(this);
        sliderIndicator.setIndicatorType(2);
        SliderIndicatorPresenter indicatorPresenter = new SliderIndicatorPresenter(
                sliderIndicator);
        animIndicator = (AnimIndicator) findViewById(R.id.anim_indicator);
        // The indicator gets its presenter before init, and only then are the indicator and the
        // grid linked to each other.
        sliderIndicator.setPresenter(indicatorPresenter);

        sliderIndicator.init();
        folderPagedView.setIndicator(sliderIndicator);
        sliderIndicator.setPagedView(folderPagedView);

        workspaceIndicatorContainer = (WorkspaceIndicatorContainer) findViewById(R.id.workspace_indicater_container);
        // 设置成下指示器样式
        workspaceIndicatorContainer.setIndicatorType(1);
        // new Handler() binds to the looper of the thread that inflated the view.
        workspaceIndicatorPresenter = new WorkspacePreviewPresenter(
                getContext(), workspaceIndicatorContainer, new Handler());
        workspaceIndicatorContainer.setPresenter(workspaceIndicatorPresenter);
        workspaceIndicatorContainer.setOriginFolderPagedView(folderPagedView);

        TextView indicatorTextView = (TextView) findViewById(R.id.workspace_indicater_text);
        indicatorTextView.setTextColor(Color.WHITE);
       // White centred text with a black shadow offset 1.5 px downward.
       indicatorTextView.setShadowLayer(
                1.5f, 0.0f, 1.5f, 0xff000000);
        indicatorTextView.setGravity(Gravity.CENTER);
        // 设置文本视图
        workspaceIndicatorContainer.setIndicatorText(indicatorTextView);

        folderLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.origin_folder_title_view);
        titleView.setOnLongClickListener(this);
        titleView.setOnClickListener(this);
        titleEditText = (EditText) findViewById(R.id.origin_folder_title_edit_text);
        titleEditText.setHintTextColor(getResources().getColor(R.color.dragdest_highlight, null));
        // Large screens use a separate edit button view.
        if (LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            editButton = findViewById(R.id.origin_folder_edit_btn_land_big);
        } else {
            editButton = findViewById(R.id.origin_folder_edit_btn);
        }
        editButton.setOnClickListener(this);
        editButton.setOnLongClickListener(this);
        titleEditText.setOnEditorActionListener(this);
        // The watcher applies the length limit and font scaling to every edit.
        titleEditText.addTextChangedListener(titleTextWatcher);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleEditText.getLayoutParams();
        int marginLR = LauncherApplication
                .getInstance().getResources().getDimensionPixelSize(R.dimen.origin_folder_edit_text_margin);
        // The edit box gets equal start and end margins from a dimension resource.
        params.setMargins(marginLR, 0, marginLR, 0);
        titleEditText.setLayoutParams(params);
        clearButton = findViewById(R.id.origin_translationfloder_clear_desc);
        clearButton.setContentDescription(context.getString(R.string.folder_cleanup));
        accessibility.AccessibilityHelper
                .setButtonActionLabels(clearButton, context.getString(R.string.editor_title_open_talkback_desc),
                        context.getString(R.string.vivo_clear_desc), false);
        clearButton.setOnClickListener(this);
        // The animation helper is created after the views it animates are found.
        folderHelper = new OriginFolderOpenCloseAnimHelper(this);
        leftTipView = findViewById(R.id.origin_drag_desc);
        rightTipView = findViewById(R.id.origin_drag_dest_desc);
        // In right-to-left layouts the backgrounds are swapped, so each edge graphic matches the
        // side of the screen it sits on.
        if (app.util3.LauncherUtilities.isRtl()) {
            rightTipView.setBackgroundResource(R.drawable.drag_to_cancel_bg_left);
            leftTipView.setBackgroundResource(R.drawable.drag_to_cancel_bg_right);
        } else {
            leftTipView.setBackgroundResource(R.drawable.drag_to_cancel_bg_left);
            rightTipView.setBackgroundResource(R.drawable.drag_to_cancel_bg_right);
        }

        // The folder layout is focusable and readable by accessibility services, while the edit
        // button is hidden from them.
        folderLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        folderLayout.requestFocus();
        folderLayout.setFocusableInTouchMode(true);
        editButton.setContentDescription(null);
        editButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

    }

    /**
     * 根据打开状态注册监听
     */
    public final void registerOptionListeners(boolean isRegister) {
        // Registration always runs. The indicator reset then runs for USER_FOLDER and MENU_FOLDER
        // in both directions. This needs a launcher.
        registerDropTargets(isRegister);
        Launcher.LauncherState state = Launcher.getLauncher().getState();
        LogUtils.d("Launcher.OriginFolder", "registerOptionListeners isRegister:" + isRegister + ",state:" + state);
        switch (state) {
            case USER_FOLDER:
            case MENU_FOLDER: {
                SliderIndicator indicator = sliderIndicator;
                if (indicator != null) {
                    // The folder's page indicator is set back to its normal size, and the
                    // workspace indicators are hidden.
                    indicator.getPresenter().setZoomed(false);
                }
                WorkspaceIndicatorContainer container = workspaceIndicatorContainer;
                if (container != null) {
                    container.setVisibleIndicators(false, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 注册或移除拖拽目标
     */
    public final void registerDropTargets(boolean inflated) {
        DragController dragController = DragController.getInstance();
        // Registering and unregistering touch the same five items, so each open must be matched by
        // one close or one detach.
        if (inflated) {
            dragController.addDropTarget(this);
            dragController.addDragListener(folderPagedView);
            dragController.addDropTarget(workspaceIndicatorContainer);
            dragController.addDragScrollListener(workspaceIndicatorContainer);
            if (workspaceIndicatorContainer != null) {
                app.launcher.base.ResponsibilityChainManager.getInstance().addItem(
                        ((WorkspacePreviewPresenter) workspaceIndicatorContainer.getPresenter()));
            }
            addResponsibilityItemForIndicator();
        } else {
            dragController.removeDropTarget(this);
            dragController.removeDragListener(folderPagedView);
            dragController.removeDropTarget(workspaceIndicatorContainer);
            dragController.removeDragScrollListener(workspaceIndicatorContainer);
            if (workspaceIndicatorContainer != null) {
                app.launcher.base.ResponsibilityChainManager.getInstance().removeItem(
                        (WorkspacePreviewPresenter) workspaceIndicatorContainer.getPresenter());
            }
            removeResponsibilityItemForIndicator();
        }
    }

    /**
     * 移除指示器责任链
     */
    public void removeResponsibilityItemForIndicator() {
        // Removes the page indicator's presenter from the chain; a missing indicator is only
        // logged.
        if (sliderIndicator == null) {
            LogUtils
                    .w("Launcher.OriginFolder", "removeResponsibilityItemForIndicator: mFolderIndicator is null return");
            return;
        }
        app.launcher.base.ResponsibilityChainManager.getInstance().removeItem((SliderIndicatorPresenter) sliderIndicator.getPresenter());
    }

    /**
     * 添加责任链
     */
    public void addResponsibilityItemForIndicator() {
        // Adds the page indicator's presenter to the chain; a missing indicator is only logged.
        if (sliderIndicator == null) {
            LogUtils
                    .w("Launcher.OriginFolder", "addResponsibilityItemForIndicator: mFolderIndicator is null return");
            return;
        }
        app.launcher.base.ResponsibilityChainManager.getInstance().addItem((SliderIndicatorPresenter) sliderIndicator.getPresenter());
    }

    // 按最大长度截取字符串，中文字符按两个长度计算
    /**
     * The longest folder title allowed, counted as getTextLength counts; the same integer
     * resource the other folder reads.
     */
    public final int getMaxTitleLength() {
        return getResources().getInteger(2131427371);
    }

    /**
     * Keeps characters while weighted budget remains, counting CJK characters as 2. With budget 4,
     * "ab中文" keeps "ab中" (4, 3, 2, then 0 left).
     */
    public final String truncateText(String content, int inputLength) {
        char textChar;
        int currentCharLength;
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < content.length() && inputLength > 0; index++) {
            textChar = content.charAt(index);
            if (isChineseChar(textChar)) {
                currentCharLength = 2;
            } else {
                currentCharLength = 1;
            }
            inputLength -= currentCharLength;
            sb.append(textChar);
        }
        return sb.toString();
    }

    @Override
    public FolderPresenter getPresenter() {
        return presenter;
    }

    /**
     * Overrides the contract setter that accepts any ScreenDrawer.
     */
    @Override
    public void setPresenter(ScreenDrawer screenDrawer) {
        // A null drawer unbinds the presenter; any other drawer must be a folder presenter.
        if (screenDrawer == null) {
            presenter = null;
        } else if (screenDrawer instanceof FolderPresenter) {
            setPresenter((FolderPresenter) screenDrawer);
        }
    }

    public void setPresenter(FolderPresenter folderPresenter) {
        // The presenter is stored as a BaseFolderPresenter, so any FolderPresenter passed here has
        // to be one.
        presenter = (BaseFolderPresenter) folderPresenter;
    }

    /**
     * Runs on every change to the title edit box, including changes made by setTitleText.
     */
    public TextWatcher titleTextWatcher = new TextWatcher() {
        //当文字发生改变前调用
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * 当文字发生改变的时候被调用，超出长度时提示
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is not rewritten here. The weighted limit is checked and a toast is shown,
            // and the caret moves to min(length, start + count): typing one character at the end
            // of "abc" puts it at 4.
            String textString = s.toString();
            int inputLength = getTextLength(textString);
            int maxLength = getMaxTitleLength();
            if (inputLength > maxLength) {
                textString = truncateText(textString, maxLength);
                app.toast.ToastUtil.showToast(context, R.string.input_length_limit);
            }
            titleEditText.setSelection(Math.min(textString.length(), (start + count)));
        }

        /**
         * 文字发生改变后被调用
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            // The limit is enforced here, after the change.
            String textString = s.toString();
            // An emptied edit box makes the read-only title show the stored folder title again.
            if (TextUtils.isEmpty(textString)) {
                if (folderInfo != null && !TextUtils.isEmpty(folderInfo.getTitle())) {
                    setTitleText(titleView,folderInfo.getTitle());
                }
            } else {
                int inputLength = getTextLength(textString);
                int maxLength = getMaxTitleLength();
                // Text over the weighted limit is cut with truncateText.
                if (inputLength > maxLength) {
                    textString = truncateText(textString, maxLength);
                }
                // The box is rewritten only when truncation changed the text. Writing it triggers
                // this watcher again, and that second pass finds equal text and stops.
                if (!textString.equals(titleEditText.getText().toString())) {
                    setTitleText(titleEditText, textString);
                }
                // Both the edit box and the title get the size for this weighted length, so they
                // match once editing ends.
                float curSize = getTitleTextSize(getTextLength(textString));
                titleEditText.setTextSize(0, curSize);
                titleView.setTextSize(0, curSize);
                setTitleText(titleView, textString);
                updateTalkBackDescription();
                // While editing, the clear button is shown only when the text is not blank.
                if (titleEditText.getVisibility() == View.VISIBLE) {
                    if (!textString.trim().isEmpty()) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };
}
