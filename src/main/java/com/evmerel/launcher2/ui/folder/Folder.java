/*
 * Implements the launcher's open-folder panel: a paged grid of the folder's items, a title bar
 * with an inline rename editor, two page indicators and left and right drag-out tip views.
 * bindInfo attaches a FolderInfo, registers this view as its listener and fills the paged view.
 * Most model, drag and open-state calls are passed on to the presenter in mPresenter, and fall
 * back to fixed defaults when there is none. openFolder moves the view onto the launcher's drag
 * layer and starts FolderAnimController; close starts the close animation, and openFolderAnimEnd
 * and onCloseAnimEnd finish the visual reset. Touch code tracks up to two pointers through
 * TouchTracker, and the replace methods swap a folder holding one item for that item's own icon.
 */
package com.evmerel.launcher2.ui.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import accessibility.AccessibilityHelper;

import anim2.AnimatorCallbackAdapter;

import bar.BarUtil;

import app.collection.VersionedList;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.ActivePointer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.AnimIndicator;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewConfiguration;

import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.grid.CellLayout2;
import app.grid.IconFactory;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.launcher.settings.ScreenScaler;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import launcher.touch.TouchTracker;
import solnovex.SolnoVexManager;

import device.DeviceUtils;


import app.drag.DragController;
import app.drag.DragController.DragListener;
import drag.DragMode;
import app.drag.DragObject;
import app.drag.DropTarget;
import app.drag.InfoItemView;

import folderanim.FolderAnimController;

import folderbase.FolderAnimListener;
import app.launcher.contract.FinishListener;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.ScreenDrawer;
import app.launcher.contract.WorkspaceScreenView;


import input.InputMethodHelper;

import java.util.ArrayList;


import com.android.launcher3.util.LogUtils;

import presenter.CellLayoutPresenter;
import app.workspace.FolderPagedViewPresenter;
import app.workspace.FolderPresenter;
import app.workspace.IconPresenter;
import presenter.ItemSpanUtils;
import app.workspace.SliderIndicatorPresenter;
import app.workspace.AppWidgetPresenter;
import app.workspace.WorkspacePreviewPresenter;



import dispatch.ReportParam;

import app.launcher.base.ResponsibilityChainManager;

import app.toast.ToastUtil;

import launcher.transition.LauncherTransitionController;

import app.grid.CellAndSpan;
import app.grid.CheckLongPressHelper;
import app.grid.GridOccupancy;

/**
 * The view fields are looked up in onFinishInflate and stay null until inflation finishes, so
 * every method that touches them assumes the layout has been inflated. Data and drag callbacks
 * from the LauncherPanel contract are mostly forwarded to mPresenter, so behaviour depends on
 * which presenter was set through setPresenter.
 */
public class Folder extends FrameLayout implements LauncherPanel {

    /**
     * Cubic-bezier curve with control points (0.25, 0.1) and (0.25, 1.0): a quick start that
     * settles slowly. Only the favourite-panel transition in startSolnoVexTransition uses it.
     */
    public static final PathInterpolator EASE_OUT_INTERPOLATOR = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    /**
     * Symmetric cubic-bezier curve with control points (0.33, 0) and (0.67, 1). The drag-out,
     * menu-state, highlight and tip-visibility fades use it, each over 167 ms.
     */
    public static final PathInterpolator EASE_IN_INTERPOLATOR = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    /** The favourite panel slides in over the same time the folder takes to open. */
    private static final long SOLNOVEX_TRANSITION_DURATION = 300L;

    /**
     * Kept so that toggleDragOutAreaVisibilityOnMenuState can cancel a fade that is still running
     * before it starts a new one, which stops two fades from writing the favourite alpha at once.
     */
    public ValueAnimator mMenuStateAnimator;
    /**
     * Created in onFinishInflate with this view. It runs the open and close animations, and the
     * touch handlers ask whether the open animation is running before they act on a gesture.
     */
    public FolderAnimController mOpenAnimController;
    /** Set while the presenter is out of the responsibility chain but the folder stays. */
    public boolean mPresenterDetached;
    /**
     * the view created for the final item when the folder is replaced by it
     */
    public View mNewIcon;
    /**
     * Long-press detector used by onTouchEvent for touches that begin outside the folder cells;
     * its callback is onLongClick. consumeLongClick cancels its pending check.
     */
    public CheckLongPressHelper mTouchHelper;
    /**
     * Left drag-out tip, shown while an item is dragged inside the folder. In right-to-left
     * layouts it takes the other side's background, see onFinishInflate.
     */
    public View mLeftDragOutView;
    public View mRightDragOutView;
    /**
     * Kept so that toggleDragOutAreaVisibility can cancel the previous fade before starting a new
     * one.
     */
    public ValueAnimator mDragOutAnimator;
    /**
     * Highlight fade of a single tip view. While it runs, further toggleShowHighLightAnimation
     * requests with animation are dropped.
     */
    public ValueAnimator mHighLightAnimator;
    /**
     * Alpha of the tip view captured when the highlight fade starts, so the fade continues from
     * whatever alpha the view had rather than jumping to a fixed start.
     */
    public float mHighLightStartAlpha;
    /**
     * Container of the page-preview indicator. It is registered as a drop target and drag scroller
     * so that hovering a dragged item over it can switch folder pages.
     */
    public WorkspaceIndicatorContainer mIndicatorContainer;
    public WorkspacePreviewPresenter mIndicatorPresenter;
    /**
     * Set by bindInfo. Many UI methods return early or do nothing while it is null, so calls made
     * before binding are mostly ignored.
     */
    public FolderInfo mInfo;
    /**
     * Gate for processTouchAction. It is true after the view is attached and false after
     * detaching, and it is also cleared when a tap starts closing the folder, so repeated taps
     * cannot stack further back presses.
     */
    public boolean mProcessTouchAction;
    public ImageView mFolderBg;
    public TextView mTitleTextView;
    public EditText mTitleEditText;
    public View mEditDoneView;
    /**
     * Receiver of most forwarded calls. isOpen, the drop-target methods and the folder-listener
     * methods all answer defaults while it is null, for example after destroyFolder.
     */
    public ScreenDrawer mPresenter;
    /**
     * Icon on the workspace or hotseat that this folder belongs to. destroyFolder clears it, and
     * onCloseAnimEnd restores its visibility, transform and alpha.
     */
    public FolderIcon mFolderIcon;
    public RelativeLayout mFolderContainer;
    public RelativeLayout mFolderTitleView;
    /**
     * Paged grid that shows the folder's items. It is a drop target and drag listener only while
     * registerDragListeners(true) is in effect.
     */
    public FolderPagedView mFolderPagedView;
    public SliderIndicator mFolderIndicator;
    /**
     * Indicator whose on-screen rect, widened by computeTipRect, is the touch area that
     * isInFolderIndicatorRect tests.
     */
    public AnimIndicator mAnimIndicator;
    public View mEditCancelView;
    /**
     * Set to true by both replace methods right after they post their replacement work.
     */
    public boolean mIsUserFolderAdded;
    /**
     * Its onOpenAnimEnd is called from openFolderAnimEnd. setFolderAnimListener sets it and
     * clearFolderAnimListener clears it.
     */
    public FolderAnimListener mCloseAnimEndListener;
    /**
     * Rect of Folder Title
     */
    public Rect mFolderTopRect = new Rect();
    /**
     * 文件夹Indicator的Rect
     */
    public Rect mFolderIndicatorRect = new Rect();
    //Rect to temporarily hold view positions
    public int[] mTempLocation = new int[2];
    /**
     * Shared scratch rect. handlePointerUp fills it with the container's rect just before
     * closeFolderOnSecondPointUp reads it, so that pair must run in that order. onTouchEvent also
     * reuses it for hit tests.
     */
    public Rect mTempRect = new Rect();
    /**
     * Array handed out by getOpenFolderLocation.
     */
    public int[] mTempLocation2 = new int[2];
    /**
     * 文件夹是不是可见的
     */
    public boolean mIsShown = false;
    /**
     * Cleared by close and resetState.
     */
    public boolean mOpenFolderFromHover = false;
    /**
     * Set by onWindowSizeChanged and onConfigApplied, and read through isConfigurationChanged.
     */
    public boolean mConfigurationChanged = false;
    /**
     * True once a second finger lands while the folder is open. On the last ACTION_UP this sends
     * the event to handlePointerUp instead of the tap-outside-to-close path.
     */
    public boolean mMultiPointerDown = false;
    /**
     * True between the first finger down and the last finger up or a cancel, as seen by
     * onInterceptTouchEvent. isTouchingFolder reports it.
     */
    public boolean mIsPointerDown = false;
    /**
     * While this animator runs, dispatchTouchEvent drops every touch event.
     */
    @Deprecated
    public ValueAnimator mLegacyAnimator = null;
    /**
     * Run once by onCloseAnimEnd and then cleared, so each runnable set here fires at most once
     * per close.
     */
    public Runnable mCloseAnimEndRunnable = null;
    /**
     * told once when the open animation has finished
     */
    public FinishListener mAnimationFinishListener = null;
    public boolean mLastModeAndLandscape = false;
    /**
     * Set by onLongClick and consumed by consumeLongClick, so the ACTION_UP that follows a long
     * press is swallowed and not treated as a tap outside the folder.
     */
    public boolean mHasLongClick = false;
    /**
     * Resting alpha of a visible drag-out tip. The tip methods use the same 0.16 as a literal
     * value.
     */
    public final float mTipViewAlpha = 0.16F;
    /**
     * Alpha of a highlighted drag-out tip. toggleShowHighLightAnimation uses the same 0.3 as a
     * literal value.
     */
    public final float mHighLightAlpha = 0.3F;
    /**
     * Whether the left tip is currently highlighted. updateDragOutHighlight reads it to avoid
     * restarting the same fade; any un-highlight clears both flags.
     */
    public boolean mLeftTipShown = false;
    public boolean mRightTipShown = false;
    /**
     * Drag-layer rects of the two tips, filled by updateTipRects only while they are empty and the
     * tip is visible. After that the first measured rect stays in use.
     */
    public Rect mLeftTipRect = new Rect();
    public Rect mRightTipRect = new Rect();
    /**
     * Folder bounds from the title's top edge to the indicator's bottom edge, rebuilt by
     * updateFolderContainerRect.
     */
    public Rect mFolderRect = new Rect();
    /**
     * Hit rects of the title bar and the cancel button, refreshed on hover enter and reused by the
     * hover moves that follow.
     */
    public Rect mTitleHitRect = new Rect();
    public Rect mEditHitRect = new Rect();
    /**
     * 用最后一个item替换文件夹时的替换方向
     */
    public int mTargetPage = -1;
    /**
     * Keeps the title within 24 weighted units, where each CJK character counts 2, and keeps the
     * display view's text and size in step with the editor.
     */
    public TextWatcher mTitleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // Truncation here only limits the cursor position. Writing the shortened text back is
            // left to afterTextChanged.
            if (computeTitleLength(text) > 24) {
                text = truncateTitle(text, 24);
                ToastUtil.showToast(mContext, 2131886489);
            }
            // Keeps the cursor at the end of the edited range but never past the shortened text.
            // For example, pasting 26 Latin letters at start 0 gives 24 characters and a selection
            // of min(24, 26) = 24.
            mTitleEditText.setSelection(Math.min(text.length(), start + count));
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // An emptied editor does not clear the shown title: the display view falls back to the
            // saved folder title, and the model is not touched.
            if (TextUtils.isEmpty(text)) {
                if (mInfo != null && !TextUtils.isEmpty(mInfo.getTitle())) {
                    setTitleTextInternal(mTitleTextView, mInfo.getTitle());
                }
                return;
            }
            if (computeTitleLength(text) > 24) {
                // 如果文本太长,重新赋值
                text = truncateTitle(text, 24);
            }
            // Writing the text back calls setText, which runs this watcher again. On that second
            // pass the text already matches, so the write-back does not repeat.
            if (!text.equals(mTitleEditText.getText().toString())) {
                setTitleTextInternal(mTitleEditText, text);
            }
            // The size comes from the weighted length and is applied to both views, so the shown
            // title and the editor always use the same font size.
            float fontSize = computeTitleTextSize(computeTitleLength(text));
            mTitleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            setTitleTextInternal(mTitleTextView, text);
            setupTitleAccessibility();
            // The cancel button is shown only while the editor is visible and holds non-blank
            // text; blank or whitespace-only text hides it.
            if (mTitleEditText.getVisibility() == View.VISIBLE) {
                if (!editable.toString().trim().isEmpty()) {
                    mEditCancelView.setVisibility(View.VISIBLE);
                } else {
                    mEditCancelView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    public Context mContext;
    /**
     * Tracks the first and second pointer and the views they pressed. The touch methods reset it
     * at ACTION_DOWN and at the end of each gesture.
     */
    public TouchTracker mGestureHelper;

    /**
     * Used to inflate the Folder from XML.
     *
     * @param context The application's context.
     * @param attrs   The attributes set containing the Folder's customization values.
     */
    public Folder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used to inflate the Folder from XML.
     *
     * @param context  The application's context.
     * @param attrs    The attributes set containing the Folder's customization values.
     * @param defStyle default style attribute.
     */
    public Folder(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public Folder(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // All constructors end here, so the context field and the gesture tracker exist before
        // onFinishInflate runs.
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
        mGestureHelper = new TouchTracker(getContext());
    }

    public static Folder inflateFolder() {
        // Inflated from the launcher context with no parent. Callers such as bindInfo and
        // openFolder attach it to the drag layer later.
        return (Folder) LayoutInflater.from(LauncherApplication.getLauncherContext()).inflate(2131558549, null);
    }

    /**
     * 公用方法 当前是否有文件夹已经打开
     *
     * @param launcher 对应的launcher
     * @return 打开的folder, 没有则为null
     */
    public static Folder findOpenFolder(Launcher launcher) {
        // A null launcher or drag layer means no folder can be open.
        if (launcher == null) {
            return null;
        }
        ViewGroup dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        // Scans the drag-layer children from the top of the z-order down, so the topmost open
        // folder wins. Closed folders still on the layer are logged and skipped.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View view = dragLayer.getChildAt(i);
            if (view instanceof Folder) {
                Folder folder = (Folder) view;
                if (folder.isOpen()) {
                    return folder;
                }
                LogUtils.w("Launcher.FolderMain", "folder is on drayLayer, but closed");
            }
        }
        return null;
    }

    public static boolean isSpecialDeviceAndAndroid9() {
        // True only on one fixed device model running release "9"; isSolnoVexInfo then applies a
        // shorter rule.
        return "PD1813C".equals(DeviceUtils.getModel()) && "9".equals(Build.VERSION.RELEASE);
    }

    private void setHideCellLayoutDragOutline(boolean hide) {
        // Applies only to the folder page shown now. Hiding also invalidates the outline, so a
        // drawn outline disappears immediately.
        CellLayout currentFolderCellLayout = mFolderPagedView.getCurrentFolderCellLayout();
        if (currentFolderCellLayout != null) {
            LogUtils.d("Launcher.FolderMain",
                    "setHideCellLayoutDragOutline screenId:" + currentFolderCellLayout.getScreenId() + ",hide:" + hide);
            currentFolderCellLayout.setHideCellLayoutDragOutline(hide);
            if (hide) {
                currentFolderCellLayout.invalidateDragOutline(true);
            }
        }
    }

    /**
     * Releases the folder view and its presenter while the FolderInfo keeps its items, so the
     * folder is built again on next use.
     */
    public void release() {
        // Passes false, so the FolderInfo keeps its contents while the view, the presenter
        // reference and the animation controller are dropped.
        destroyFolder(false);
    }

    /**
     * The launcher leaves the folder state: title editing and the pointer state end.
     */
    public void onFolderStateExit() {
        // Leaves the typed title uncommitted. exitTitleEditMode only swaps which views are
        // visible.
        exitTitleEditMode();
        resetPointerState();
    }

    public void destroyFolder(boolean destroyFolder) {
        // Icon references go first. With true the info's content list is also cleared, so the data
        // is gone as well as the view.
        mNewIcon = null;
        mFolderIcon = null;
        if (destroyFolder) {
            FolderInfo info = mInfo;
            if (info != null) {
                info.getContents().clear();
            }
        }
        LogUtils.d("Launcher.FolderMain", "onDestroy:" + getFolderDebugInfo());
        // The presenter is cleared before the view is removed, so the forwarding methods fall back
        // to defaults from now on.
        mPresenter = null;
        FolderAnimController animController = mOpenAnimController;
        if (animController != null) {
            animController.destroy();
        }
        // runOnUiThread runs the removal immediately on the UI thread and posts it from any other
        // thread. The launcher and drag layer are checked again inside because they may be gone by
        // then.
        if (Launcher.getLauncher() != null) {
            Launcher.getLauncher().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
                        Launcher.getLauncher().getDragLayer().removeView(Folder.this);
                    }
                }
            });
        }
    }

    @Override
    public ScreenDrawer getPresenter() {
        return mPresenter;
    }

    @Override
    public void setPresenter(ScreenDrawer presenter) {
        mPresenter = presenter;
    }

    /* ==文件夹Header== */

    /**
     * 更新文件夹header上Title相关UI
     */
    public final void refreshEditTitleUi() {
        // Builds accessibility text for the current launcher state in three cases: the two
        // folder-drag states, the menu folder state, and every other state.
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (mInfo == null) {
            LogUtils.d("Launcher.FolderMain", "mInfo is null");
            return;
        }
        Launcher.LauncherState state = Launcher.getLauncher().getState();
        String beEdittedTitle = getResources().getString(2131887453);
        String accessibilityStateChange = getResources().getString(2131887448, beEdittedTitle);
        String accessibilityFolderTextWithCount_4_0_solnovex;
        // In the drag states the text is only announced. In the other states it becomes the
        // container's content description and focus moves to the container.
        if (Launcher.LauncherState.USER_FOLDER_DRAG != state && Launcher.LauncherState.MENU_FOLDER_DRAG != state) {
            if (Launcher.LauncherState.MENU_FOLDER == state) {
                // In the menu folder state the description counts one extra page, and only the
                // first of the two action labels is set.
                accessibilityFolderTextWithCount_4_0_solnovex = String.format(getContext().getString(2131887324),
                        mInfo.getTitle(), 1, mFolderPagedView.getPageCount() + 1);
                AccessibilityHelper.setContainerActionLabels(mFolderContainer,
                        getResources().getString(2131887453), null, false);
                mFolderContainer.setContentDescription(accessibilityFolderTextWithCount_4_0_solnovex);
                AccessibilityHelper.requestAccessibilityFocus(mFolderContainer, AccessibilityHelper.FOCUS_CONTAINER, null);
            } else {
                accessibilityFolderTextWithCount_4_0_solnovex = String.format(getContext().getString(2131887324),
                        mInfo.getTitle(), 1, mFolderPagedView.getPageCount());
                accessibilityStateChange = getResources().getString(2131887450, getResources().getString(2131887454));
                AccessibilityHelper.setContainerActionLabels(mFolderContainer,
                        getResources().getString(2131887453), getResources().getString(2131887454), false);
                mFolderContainer.setContentDescription(accessibilityFolderTextWithCount_4_0_solnovex);
                AccessibilityHelper.requestAccessibilityFocus(mFolderContainer, AccessibilityHelper.FOCUS_CONTAINER, null);
            }
        } else {
            // A drag started with noFolderHint gets a short announcement; otherwise a page count
            // is appended to the hint text.
            DragObject dragObject = DragController.getInstance().getDragObject();
            if (dragObject != null && dragObject.getDragOptions() != null
                    && dragObject.getDragOptions().noFolderHint) {
                accessibilityFolderTextWithCount_4_0_solnovex = getContext().getString(2131887353);
            } else {
                accessibilityFolderTextWithCount_4_0_solnovex = getContext().getString(2131887352)
                        + String.format(getContext().getString(2131887498), mInfo.getTitle(), 1,
                        mFolderPagedView.getPageCount());
            }
            AccessibilityHelper.getInstance().announce(accessibilityFolderTextWithCount_4_0_solnovex);
        }
        // Every case ends by hiding the launcher outside the folder from accessibility and
        // refreshing the title's labels.
        setOpenOrCloseFolderImportant(true);
        setupTitleAccessibility();
    }

    /**
     * 根据文件夹title长度设置文本字号大小
     *
     * @param titleLength 文件夹title长度
     * @return 字号大小
     */
    public final float computeTitleTextSize(int titleLength) {
        // Shrinks the font linearly from the base size at length 0 to 5/9 of it at length 24. With
        // a base of 54 px and a length of 12: 54 - 12 × (54 - 30) / 24 = 42 px; a length of 24
        // gives 30 px.
        final float bigFont = getContext().getResources().getDimensionPixelSize(2131166810);
        return bigFont - titleLength * (bigFont - 5.0F * bigFont / 9.0F) / 24.0F;
    }

    /**
     * 根据文件夹title长度计算文本长度, 中文字符按2计算
     *
     * @param title 文件夹title
     * @return 本文长度
     */
    public final int computeTitleLength(CharSequence title) {
        // Weighted length: each character in the CJK range adds 2 and every other character adds
        // 1, so "ab中" gives 4. Characters outside the Basic Multilingual Plane count once per
        // UTF-16 unit.
        int length = 0;
        for (int i = 0; i < title.length(); i++) {
            if (isCjkChar(title.charAt(i))) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    public final boolean isCjkChar(char c) {
        // Half-open range from U+4E00 up to but excluding U+9FA5. Characters in it count double in
        // the title budget.
        return '\u4e00' <= c && c < '\u9fa5';
    }

    /**
     * set title container text and size
     *
     * @param view 显示文件夹标题的view
     * @param text 文件夹标题文本
     */
    public final void setTitleTextInternal(TextView view, String text) {
        view.setText(text);
        // Null or empty text gets a fixed size from a dimension resource instead of the length
        // formula, which makes an empty editor show the hint at a steady size.
        if (text != null && text.length() != 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeTitleTextSize(computeTitleLength(text)));
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131166819));
    }

    /**
     * 截取标题
     *
     * @param text    原标题
     * @param baseLen 截取长度
     * @return 截取之后的文本
     */
    public final String truncateTitle(String text, int baseLen) {
        // The budget is checked before each character, so a two-unit character is still kept when
        // one unit remains. With "ab中文字" and a budget of 5: a→4, b→3, 中→1, 文→-1, giving "ab中文".
        StringBuilder sb = new StringBuilder();
        int titleLen = baseLen;
        for (int i = 0; i < text.length() && titleLen > 0; i++) {
            char ch = text.charAt(i);
            if (isCjkChar(ch)) {
                titleLen -= 2;
            } else {
                titleLen--;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the title, the done and cancel buttons, the folder container and the
        // indicator.
        LogUtils.d("Launcher.FolderMain", "onClick..." + v);

        // A locked folder ignores every click here, including taps that would close it.
        if (mInfo == null || mInfo.isLocked()) {
            return;
        }

        if (v == mTitleTextView || v == mEditDoneView) {
            // A title or done tap starts, or restarts, editing in the menu folder state or while
            // the editor has focus; otherwise it sends the launcher to the workspace, which closes
            // the folder.
            if (Launcher.getLauncher().getState() == Launcher.LauncherState.MENU_FOLDER ||
                    mTitleEditText.isFocused()) {
                startEditTitle();
            } else {
                // Exit the folder
                Launcher.getLauncher().setState(Launcher.LauncherState.WORKSPACE, this);
            }
        } else if (v == mEditCancelView) {
            // The text being cleared is announced before it is cleared, so a screen reader hears
            // what was removed.
            if (!TextUtils.isEmpty(mTitleEditText.getText())) {
                String message = getContext().getString(2131887428, mTitleEditText.getText().toString());
                AccessibilityHelper.getInstance().announce(message);
            }
            // Passing null empties the editor and resets its size to the default for empty text.
            setTitleTextInternal(mTitleEditText, null);
            mTitleEditText.requestFocus();
            InputMethodHelper.getInputMethodManager().showSoftInput(mTitleEditText, 0);
        } else if (v == mFolderContainer) {
            // Taps on the blank area of the container go to processTouchAction, which either
            // commits the title or closes the folder.
            processTouchAction();
        }
    }

    public void processTouchAction() {
        // Does nothing while mProcessTouchAction is false, for example after detaching or after a
        // previous tap already started closing.
        LogUtils.d("Launcher.FolderMain", "processTouchAction ." + mProcessTouchAction);
        if (!mProcessTouchAction) {
            return;
        }
        // While the title editor is visible and focused, a tap only commits the edit and does not
        // close the folder.
        if (mTitleEditText != null && mTitleEditText.getVisibility() == View.VISIBLE
                && mTitleEditText.hasFocus()) {
            doneEditFolderTitle();
        } else {
            if (Launcher.getLauncher() == null) {
                return;
            }
            boolean isAppAnimationRunning = LauncherTransitionController.getInstance().isAppAnimationRunning();
            LogUtils.d("Launcher.FolderMain", "processTouchAction state "
                    + Launcher.getLauncher().getState() + ";isAppAnimationRunning " + isAppAnimationRunning);
            // Outside the menu folder state, and when no app launch animation is running, further
            // taps are disabled until something sets the flag again. This stops repeated taps from
            // sending more back presses.
            if (Launcher.getLauncher().getState() != Launcher.LauncherState.MENU_FOLDER
                    && !isAppAnimationRunning) {
                setProcessTouchAction(false, "processTouchAction");
            }
            // The back press closes the folder; accessibility focus then returns to the folder's
            // icon if there is one.
            Launcher.getLauncher().onBackPressed();
            if (mFolderIcon != null) {
                AccessibilityHelper.requestAccessibilityFocus(mFolderIcon, AccessibilityHelper.FOCUS_ICON, null);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Locked folders never consume a long press.
        LogUtils.d("Launcher.FolderMain", "onLongClick..." + v);
        if (mInfo == null || mInfo.isLocked()) {
            return false;
        }
        // 长按标题且不在菜单文件夹状态时进入标题编辑
        if ((v == mTitleTextView || v == mEditDoneView)
                && Launcher.getLauncher().getState() != Launcher.LauncherState.MENU_FOLDER) {
            startEditTitle();
            return true;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            LogUtils.d("Launcher.FolderMain", "onLongClick is launcher null return");
            return false;
        }
        // Marks the long press so that the ACTION_UP that ends it is consumed by consumeLongClick
        // in onTouchEvent and does not close the folder.
        mHasLongClick = true;
        LogUtils.d("Launcher.FolderMain",
                "onLongClick state:" + launcher.getState());
        // Outside the menu folder state a long press enters menu mode and reports the entry; in
        // that state it is only consumed.
        if (launcher.getState() != Launcher.LauncherState.MENU_FOLDER) {
            launcher.enterMenuMode();
            VCodeDataReport.getInstance(LauncherApplication.getLauncherContext()).
                    reportParam("00007|097", "enter_type", 2);
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void doneEditFolderTitle() {
        // Without bound info there is no title to compare or save.
        if (mInfo == null) {
            LogUtils.d("Launcher.FolderMain", "doneEditFolderTitle: mInfo is null");
            return;
        }
        // Returns early when the editor is already hidden and still holds the saved title, so
        // calling this twice in a row, as onCloseAnimEnd may, does nothing the second time.
        if (mTitleEditText.getVisibility() != View.VISIBLE &&
                mTitleEditText.getText().length() > 0 &&
                mTitleEditText.getText().toString().equals(mInfo.getTitle())) {
            if (LogUtils.sDebug) {
                LogUtils.d("Launcher.FolderMain", "mTitleEditText is not visible, return");
            }
            return;
        }

        // The old title is captured before any model update so the report can send the before and
        // after names.
        String oldFolderTitle = mInfo.getTitle();

        LogUtils.d("Launcher.FolderMain", "doneEditFolderTitle show title and hide editTitle");
        InputMethodManager imm = InputMethodHelper.getInputMethodManager();
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        // In the menu all-apps state the edit views stay visible and only lose focus; in every
        // other state the plain title view takes their place.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isMenuAllAppState()) {
            LogUtils.d("Launcher.FolderMain", "mTitleEditText show because of MenuAllAppState");
            mTitleEditText.setVisibility(View.VISIBLE);
            mTitleEditText.clearFocus();
            mEditDoneView.setVisibility(View.VISIBLE);
            mEditCancelView.setVisibility(View.VISIBLE);
        } else {
            mTitleEditText.setVisibility(View.INVISIBLE);
            mEditDoneView.setVisibility(View.INVISIBLE);
            mEditCancelView.setVisibility(View.INVISIBLE);
            mTitleTextView.setVisibility(View.VISIBLE);
        }

        if (mTitleEditText.getEditableText() != null && mTitleEditText.getEditableText().toString() != null) {
            // The text is trimmed. A blank result keeps the old name, and an unchanged name skips
            // the model write entirely.
            String newTitle = mTitleEditText.getEditableText().toString().trim();
            // don't change the name of the folder if newTitle is empty
            if (newTitle != null && newTitle.length() != 0) {
                FolderInfo info = mInfo;
                if (info != null && !newTitle.equals(info.getTitle())) {
                    setTitleTextInternal(mTitleTextView, newTitle);
                    if (mFolderIcon != null) {
                        // A folder in the hotseat container shows no label under its icon, so its
                        // icon gets an empty title even after a rename.
                        if (mInfo.getContainer() == -101L) {
                            mFolderIcon.setTitle("");
                        } else {
                            mFolderIcon.setTitle(newTitle);
                        }
                    }
                    // 向数据库同步
                    ItemAttribute clone = mInfo.getAttributes().clone();
                    clone.setTitle(newTitle);
                    mInfo.updateAttributeInModel(LauncherApplication.getLauncherContext(), clone);
                }
            }
        }
        // Accessibility labels are refreshed and a report is sent even when the name did not
        // change. The report source is 2 in the menu folder state and 1 otherwise.
        setupTitleAccessibility();
        if (Launcher.getLauncher() != null) {
            if (Launcher.getLauncher().getState() == Launcher.LauncherState.MENU_FOLDER) {
                reportFolderTitleChange(2, oldFolderTitle);
            } else {
                reportFolderTitleChange(1, oldFolderTitle);
            }
        }
    }

    /**
     * 编辑文件夹title
     */
    public void startEditTitle() {
        // Shows the edit views, falls back to the saved title when the editor is empty, then
        // focuses the editor and opens the keyboard with the cursor at the end.
        mTitleTextView.setVisibility(View.INVISIBLE);
        mTitleEditText.setVisibility(View.VISIBLE);
        mEditDoneView.setVisibility(View.VISIBLE);
        mEditCancelView.setVisibility(View.VISIBLE);
        String text = mTitleEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = mInfo.getTitle();
        }
        setTitleTextInternal(mTitleEditText, text);

        // Focus comes before showSoftInput, because the input method only attaches to a focused
        // view.
        mTitleEditText.requestFocus();
        mTitleEditText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);

        InputMethodManager imm = InputMethodHelper.getInputMethodManager();
        imm.showSoftInput(mTitleEditText, 0);
        mTitleEditText.setSelection(text.length());
    }

    /**
     * 显示标题编辑框并把光标移到文本末尾
     */
    public void showEditTitleViews() {
        // Unlike startEditTitle, this always reloads the saved title and neither focuses nor opens
        // the keyboard. The cursor is clamped to an integer resource, so with a length of 30 and a
        // limit of 24 it sits at 24.
        FolderInfo info = mInfo;
        if (info != null && !info.isLocked()) {
            mTitleTextView.setVisibility(View.INVISIBLE);
            mTitleEditText.setVisibility(View.VISIBLE);
            mEditDoneView.setVisibility(View.VISIBLE);
            mEditCancelView.setVisibility(View.VISIBLE);
            setTitleTextInternal(mTitleEditText, mInfo.getTitle());
            int maxLength = LauncherApplication.getLauncherContext().getResources().getInteger(2131427371);
            int selection = Math.min(mTitleEditText.getText().toString().length(), maxLength);
            mTitleEditText.setSelection(selection);
        }
    }

    @Override
    public void exitTitleEditMode() {
        // Only swaps visibility back; typed text is neither saved nor discarded. A locked folder
        // is left as it is.
        FolderInfo info = mInfo;
        if (info != null && !info.isLocked()) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.INVISIBLE);
            mEditDoneView.setVisibility(View.INVISIBLE);
            mEditCancelView.setVisibility(View.INVISIBLE);
        }
    }

    public final void reportFolderTitleChange(int from, String stringBf) {
        // The screen number is the workspace page index of the folder's screen, not its screen id.
        int screenNum = Launcher.getLauncher().getWorkspace().getPageIndexForScreen(mInfo.getScreenId());
        VCodeDataReport.getInstance(LauncherApplication.getLauncherContext()).
                reportParams("097|21|2|109",
                        ReportParam.ofInt("screen_no", screenNum),
                        ReportParam.ofString("folder_name", mInfo.getTitle()),
                        ReportParam.ofInt("from", from),
                        ReportParam.ofString("name_af", mInfo.getTitle()),
                        ReportParam.ofString("name_bf", stringBf));
    }

    /**
     * 是否在第一页
     *
     * @return true在第一页
     */
    public final boolean isFirstPage() {
        // With one page the folder is on both its first and its last page.
        return mFolderPagedView.getCurrentPage() == 0;
    }

    /**
     * 是否在最后一页
     *
     * @return true在最后一页
     */
    public final boolean isLastPage() {
        // With three pages, current page 2 is the last page.
        return mFolderPagedView.getCurrentPage() == mFolderPagedView.getPageCount() - 1;
    }

    @Override
    public void onFinishInflate() {
        // The screen scale is refreshed before any view is sized from it later.
        super.onFinishInflate();
        ScreenScaler.getInstance().getScreenScale(true);

        // Long presses outside the item cells reach onLongClick through this helper rather than
        // through the view's own long-click handling.
        mTouchHelper = new CheckLongPressHelper(this, this::onLongClick);
        // Clears the skip-draw flag so this frame layout's own drawing runs.
        setWillNotDraw(false);

        // Folder 布局
        mFolderContainer = (RelativeLayout) this.findViewById(R.id.folder);
        // 文件夹内 PagedView 布局
        mFolderPagedView = (FolderPagedView) this.findViewById(R.id.folder_paged_view);
        // The paged view gets a back reference so its callbacks can reach the folder.
        mFolderPagedView.setFolder(this);
        // 文件夹Title部分布局
        mFolderTitleView = (RelativeLayout) this.findViewById(R.id.folder_title);

        // 点击Folder空白处退出文件夹
        mFolderContainer.setOnClickListener(this);

        mFolderIndicator = (SliderIndicator) this.findViewById(R.id.folder_indicator);
        // The slider indicator is linked both ways with the paged view: the pages report scroll to
        // it, and it switches pages on taps.
        mFolderIndicator.setOnClickListener(this);
        mFolderIndicator.setIndicatorType(1);
        SliderIndicatorPresenter folderSliderIndicatorPresenter = new SliderIndicatorPresenter(mFolderIndicator);
        mAnimIndicator = (AnimIndicator) this.findViewById(R.id.anim_indicator);
        mFolderIndicator.setPresenter(folderSliderIndicatorPresenter);
        mFolderIndicator.init();
        mFolderPagedView.setIndicator(mFolderIndicator);
        mFolderIndicator.setWorkspace(mFolderPagedView);

        // 页码indicator部分容器
        mIndicatorContainer = (WorkspaceIndicatorContainer) this
                .findViewById(R.id.workspace_indicator_container);
        mIndicatorContainer.setIndicatorType(1);
        // The no-argument Handler binds to the looper of the inflating thread, normally the UI
        // thread.
        mIndicatorPresenter = new WorkspacePreviewPresenter(getContext(), mIndicatorContainer, new Handler());
        mIndicatorContainer.setPresenter(mIndicatorPresenter);
        // Page switches in the paged view are reported to the page-preview container.
        mFolderPagedView.setPageSwitchListener(mIndicatorContainer);
        mFolderPagedView.setWorkspaceIndicatorContainer(mIndicatorContainer);
        mIndicatorContainer.setWorkspace(mFolderPagedView);
        TextView indicatorText = (TextView) findViewById(R.id.workspace_indicator_text);
        // White text with a black shadow keeps the page label readable over any wallpaper.
        indicatorText.setTextColor(0xFFFFFFFF);
        indicatorText.setShadowLayer(1.5f, 0, 1.5f, 0xFF000000);
        indicatorText.setGravity(Gravity.CENTER);
        mIndicatorContainer.setIndicatorText(indicatorText);

        // Folder标题
        mTitleTextView = (TextView) findViewById(R.id.folder_edittext);
        mTitleTextView.setOnLongClickListener(this);
        mTitleTextView.setOnClickListener(this);
        // Folder标题编辑框
        mTitleEditText = (EditText) findViewById(R.id.folder_edittext_new);
        mTitleEditText.setHintTextColor(getResources().getColor(2131101102, null));
        // Folder标题编辑完毕
        mEditDoneView = findViewById(R.id.folder_edit_done);
        mEditDoneView.setOnClickListener(this);
        mEditDoneView.setOnLongClickListener(this);
        // The IME done action reaches onEditorAction, which commits the title.
        mTitleEditText.setOnEditorActionListener(this);
        // The watcher enforces the length limit on every edit, including pasted text.
        mTitleEditText.addTextChangedListener(mTitleTextWatcher);
        // Folder标题编辑取消
        mEditCancelView = findViewById(R.id.folder_edit_cancel);
        mEditCancelView.setContentDescription(mContext.getString(2131887419));
        AccessibilityHelper.setButtonActionLabels(mEditCancelView,
                mContext.getString(2131887458),
                mContext.getString(2131887422), false);
        mEditCancelView.setOnClickListener(this);
        // Created only after the views it animates have been found.
        mOpenAnimController = new FolderAnimController(this);
        // Folder拖拽 左右hover tip view
        mLeftDragOutView = this.findViewById(R.id.drag_out_left_view);
        mRightDragOutView = this.findViewById(R.id.drag_out_right_ll);

        // In right-to-left layouts the two tips swap backgrounds, so each background stays on the
        // same leading or trailing side.
        if (LauncherUtilities.isRtl()) {
            mRightDragOutView.setBackgroundResource(2131231790);
            mLeftDragOutView.setBackgroundResource(2131231791);
        } else {
            mLeftDragOutView.setBackgroundResource(2131231790);
            mRightDragOutView.setBackgroundResource(2131231791);
        }
        //文件夹Indicator区域的Rect
        Rect rect = new Rect();
        // Taken before any layout pass; updateFolderContainerRect recomputes this rect once the
        // folder is laid out.
        mAnimIndicator.getGlobalVisibleRect(rect);
        mFolderIndicatorRect = computeTipRect(rect);

        // 适配TalkBack
        mFolderContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        mEditDoneView.setContentDescription(null);
        mEditDoneView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching enables tap handling again, including after a previous close turned it off.
        setProcessTouchAction(true, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching turns off tap handling, removes the drag targets and gives accessibility back
        // to the rest of the launcher.
        setProcessTouchAction(false, "onDetachedFromWindow");

        registerDragListeners(false);
        setOpenOrCloseFolderImportant(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getFolderDebugInfo() {
        // Returns an empty string when no info is bound.
        StringBuilder stringBuilder = new StringBuilder();
        if (mInfo != null) {
            stringBuilder.append("title:");
            stringBuilder.append(mInfo.getTitle());
            stringBuilder.append(",folderId:");
            stringBuilder.append(mInfo.getId());
        }
        return stringBuilder.toString();
    }

    public final String getItemDebugInfo(ItemInfo2 info) {
        StringBuilder builder = new StringBuilder();
        if (info != null) {
            builder.append("title:");
            builder.append(info.getTitle());
            builder.append(",screenId:");
            builder.append(info.getScreenId());
            builder.append(",cellX:");
            builder.append(info.getCellX());
            builder.append(",cellY:");
            builder.append(info.getCellY());
            builder.append(",spanX:");
            builder.append(info.getSpanX());
            builder.append(",spanY:");
            builder.append(info.getSpanY());
            builder.append(",itemType:");
            builder.append(info.getItemType());
        }
        return builder.toString();
    }

    /**
     * 设置处理触摸事件的状态
     *
     * @param s        true 处理Action event false 不处理Action event
     * @param callName 方法调用的来源
     */
    public void setProcessTouchAction(boolean s, String callName) {
        // The caller name is only logged, to trace which path turned tap handling on or off.
        mProcessTouchAction = s;
        LogUtils.i("Launcher.FolderMain",
                "setProcessTouchAction processTouchAction =" + s + ", call =" + callName);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME done action commits the title; other actions are left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneEditFolderTitle();
            return true;
        }
        return false;
    }

    /**
     * 是否处于当前活动状态文件夹
     */
    public boolean isCurrentFolder() {
        // Compares identity with the launcher's open folder, so another Folder instance for the
        // same data does not count.
        return Launcher.getLauncher() != null && this == Launcher.getLauncher().getOpenFolder();
    }

    @Deprecated
    public boolean isLegacyAnimRunning() {
        ValueAnimator animator = mLegacyAnimator;
        if (animator != null) {
            return animator.isRunning();
        }
        return false;
    }

    public boolean isConfigurationChanged() {
        return mConfigurationChanged;
    }

    public void setConfigurationChanged(boolean isChange) {
        this.mConfigurationChanged = isChange;
    }

    /**
     * 点是否落在文件夹Indicator区域内
     */
    public boolean isInFolderIndicatorRect(int x, int y) {
        // Coordinates must be in the same space as mFolderIndicatorRect, which comes from the
        // indicator's global visible rect.
        LogUtils.d("Launcher.FolderMain", "mFolderIndicatorPosition= "
                + mFolderIndicatorRect + "; mDownX= " + x + "; mDownY=" + y);
        if (mFolderIndicatorRect.contains(x, y)) {
            return true;
        }
        return false;
    }

    public void refreshAccessibilityImportance() {
        // The 200 ms delay lets the views the folder hides from accessibility settle before their
        // importance is set.
        if (AccessibilityHelper.getInstance().isEnabled() && isOpen()) {
            postDelayed(() -> setOpenOrCloseFolderImportant(true), 200L);
        }
    }

    public FolderPagedView getFolderPagedView() {
        return mFolderPagedView;
    }

    @Override
    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    @Override
    public WorkspaceScreenView getIcon() {
        return mFolderIcon;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public SliderIndicator getIndicator() {
        return mFolderIndicator;
    }

    public Rect getFolderTopRect() {
        return mFolderTopRect;
    }

    public Rect getFolderRect() {
        return mFolderRect;
    }

    public EditText getTitleEditText() {
        return mTitleEditText;
    }

    public ImageView getFolderBg() {
        return mFolderBg;
    }

    public RelativeLayout getFolder() {
        return mFolderContainer;
    }

    public RelativeLayout getFolderTitleView() {
        return mFolderTitleView;
    }

    public void setFolderIcon(FolderIcon folderIcon) {
        mFolderIcon = folderIcon;
    }

    public void setIcon(WorkspaceScreenView icon) {
        mFolderIcon = (FolderIcon) icon;
    }

    public boolean getNeedCloseFolderIcon() {
        // Passed through to the animation controller, which keeps the flag.
        return mOpenAnimController.getNeedCloseFolderIcon();
    }

    public void setNeedCloseFolderIcon(boolean needCloseFolderIcon) {
        mOpenAnimController.setNeedCloseFolderIcon(needCloseFolderIcon);
    }

    @Override
    public boolean getProcessTouchAction() {
        return mProcessTouchAction;
    }

    public void setIsShown(boolean isShown) {
        mIsShown = isShown;
    }

    @Override
    public boolean isShown() {
        return mIsShown;
    }

    public void setOpenFolderFromHover(boolean openFromHover) {
        mOpenFolderFromHover = openFromHover;
    }

    @Override
    public void setCloseAnimEndRunnable(Runnable runnable) {
        mCloseAnimEndRunnable = runnable;
    }

    public void open(boolean animated) {
        // Same as openFolder, kept as the LauncherPanel entry point.
        openFolder(animated);
    }

    /**
     * Whether the folder holds a single item that fits its place, so the folder can be replaced by
     * that item.
     */
    public boolean isFolderSingleItemFit() {
        // Calling this also resets mTargetPage and may set it, because it delegates to
        // canReplaceWithFinalItem.
        return canReplaceWithFinalItem();
    }

    public void showEditTitle() {
        showEditTitleViews();
    }

    @Override
    public void setAnimationListener(FinishListener animationFinishListener) {
        mAnimationFinishListener = animationFinishListener;
    }

    @Override
    public void setTitleAndState(boolean visible, String title) {
        // The visible flag becomes the tap-handling gate; the title string is used only as the
        // caller name in the log.
        setProcessTouchAction(visible, title);
    }

    @Override
    public void onBackPressed3() {
        // Back handling follows the same path as tapping the blank area of the folder.
        processTouchAction();
    }

    @Override
    public void onFolderOpened() {
        // The open folder's data is brought up to date: item count and title.
        if (isOpen()) {
            // Checks the view count against the data and refreshes the accessibility text, only
            // while the folder is open.
            updateFolderItemsNum();
            refreshEditTitleUi();
        }
    }

    @Override
    public void hideFolder() {
        if (isOpen()) {
            // Closes without animation, and only when the presenter reports the folder as open.
            close(false);
        }
    }

    @Override
    public boolean isDragging() {
        ScreenDrawer presenter = mPresenter;
        // Only a FolderPresenter can report a drag in progress; any other presenter, or none,
        // answers false.
        if (presenter instanceof FolderPresenter) {
            return ((FolderPresenter) presenter).dragInProgress;
        }
        return false;
    }

    @Override
    public void onResumeLayout() {
        // Re-runs the layout steps that depend on window size, and refreshes the container and tip
        // rects, only while the folder is open.
        if (isOpen()) {
            adjustFolderPagesIfNeeded();
            updateFolderContainerRect();
            updateTipRects();
        }
    }

    @Override
    public void onWorkspaceReady() {
        // Runs for a bound folder whether it is open or closed.
        if (mInfo != null) {
            updateFolderItemsNum();
            refreshEditTitleUi();
        }
    }

    @Override
    public boolean isOverviewShowing() {
        Launcher launcher = Launcher.getLauncher();
        // True only when the folder is open and the launcher reports recents as visible.
        return isOpen() && launcher != null && launcher.isRecentsVisible();
    }

    @Override
    public boolean isLoading() {
        // Counts as loading while no info is bound as well as while the environment is loading.
        return mInfo == null || LauncherEnvironmentManager.getInstance().isLoading();
    }

    @Override
    public void refreshContent() {
        // Rebinds the pages from the current info, then checks the view count and refreshes the
        // labels; does nothing before bindInfo.
        if (mInfo != null) {
            mFolderPagedView.bindFolderInfo(mInfo);
            updateFolderItemsNum();
            setupTitleAccessibility();
        }
    }

    @Override
    public void resetState() {
        // Back to the closed, unscrolled state: first page, no title editing, no pointer.
        mIsShown = false;
        // Returns to the closed, unscrolled state: first page, no title editing and no pointer
        // tracking.
        mOpenFolderFromHover = false;
        exitTitleEditMode();
        resetPointerState();
        if (mFolderPagedView != null && mFolderPagedView.getCurrentPage() != 0) {
            mFolderPagedView.snapToPageImmediately(0);
        }
    }

    @Override
    public void onConfigApplied() {
        // Only records the change; isConfigurationChanged reports it.
        setConfigurationChanged(true);
    }

    public WorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return mIndicatorContainer;
    }

    public int[] getOpenFolderLocation() {
        return mTempLocation2;
    }

    public int getContentAreaHeight() {
        // Desired height minus the title and indicator heights, never below 5. For example 1500 -
        // 180 - 60 = 1260, while a result below 5 becomes 5.
        return Math.max(mFolderPagedView.getPresenter().getDesiredHeight() - mFolderTitleView.getHeight()
                - mFolderIndicator.getHeight(), 5);
    }

    public int getContentAreaWidth() {
        // Desired width, with the same floor of 5 pixels.
        return Math.max(mFolderPagedView.getPresenter().getDesiredWidth(), 5);
    }

    /**
     * Split getLocationInDragLayer and getLocationForDescendant
     *
     * @param view              transform position view
     * @param positionInDescent relative to descent view
     */
    public final void mapViewToFolderLocation(View view, int[] positionInDescent) {
        // Maps a point from the view's coordinates into this folder's coordinates: the view's own
        // transform and offset are applied first, then each ancestor's scroll, transform and
        // offset.
        float[] points = {positionInDescent[0], positionInDescent[1]};
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(points);
        points[0] += view.getLeft();
        points[1] += view.getTop();

        ViewParent parent = view.getParent();
        // The walk stops at this folder or at the first parent that is not a View, so for a view
        // outside the folder the result is relative to the root.
        while (parent instanceof View && parent != this) {
            View pp = (View) parent;
            points[0] -= pp.getScrollX();
            points[1] -= pp.getScrollY();
            matrix = pp.getMatrix();
            matrix.mapPoints(points);
            points[0] += pp.getLeft();
            points[1] += pp.getTop();
            parent = pp.getParent();
        }
        // Rounded to whole pixels and written back into the same array.
        positionInDescent[0] = Math.round(points[0]);
        positionInDescent[1] = Math.round(points[1]);
    }

    /**
     * 获取View 在Folder空间坐标位置
     *
     * @param view View
     * @param rect View在Folder空间位置
     */
    public final void getViewRectInFolder(View view, Rect rect) {
        // Uses the shared mTempLocation, so this is meant for the UI thread only. Only the
        // top-left corner goes through the transforms; width and height are the unscaled sizes.
        mTempLocation[0] = 0;
        mTempLocation[1] = 0;
        mapViewToFolderLocation(view, mTempLocation);
        int viewLocationX = mTempLocation[0];
        rect.set(viewLocationX, mTempLocation[1], viewLocationX + view.getWidth(),
                mTempLocation[1] + view.getHeight());
    }

    /**
     * 检查item以文件夹位置为基准的四种摆放方式中哪一种有空位
     *
     * @return 可用的摆放方式, -1 不存在
     */
    public final int findCellForItem(GridOccupancy occupancy, int cellX, int cellY,
                                     int itemSpanX, int itemSpanY,
                                     int countX, int countY) {
        // The occupancy grid comes from the cell layout's presenter; a missing grid means no
        // placement.
        if (occupancy == null) {
            return -1;
        }
        // Tries four anchorings in order and returns the first vacant one. For a folder at cell
        // (3,2) and a 2×2 item the candidates are (3,2), (2,2), (2,1) and (3,1).
        for (int i = 0; i < 4; i++) {
            int tempX;
            int tempY;
            switch (i) {
                case 1:
                    // item右边缘对齐文件夹
                    tempX = cellX - (itemSpanX - 1);
                    tempY = cellY;
                    break;
                case 2:
                    // item右下角对齐文件夹
                    tempX = cellX - (itemSpanX - 1);
                    tempY = cellY - (itemSpanY - 1);
                    break;
                case 3:
                    // item下边缘对齐文件夹
                    tempX = cellX;
                    tempY = cellY - (itemSpanY - 1);
                    break;
                default:
                    tempX = cellX;
                    tempY = cellY;
                    break;
            }

            LogUtils.d("Launcher.FolderMain", "cellX:" + tempX + " cellY:" + tempY
                    + " itemSpanX:" + itemSpanX + " itemSpanY:" + itemSpanY + " tempX:" + cellX + " tempY:" + cellY);
            // The folder's own region, spanning countX by countY cells from (cellX, cellY), counts
            // as free, because the item will take the folder's place.
            if (occupancy.isRegionVacantExcept(tempX, tempY, itemSpanX, itemSpanY,
                    cellX, cellY, countX, countY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds the presenter of the item that replaced the folder to its new container: a hotseat
     * item has preloading switched off, the icon is shown again and its badge count is re-read.
     */
    private void bindFinalItemPresenter(ItemInfo2 finalItem, IconPresenter presenter) {
        // In the hotseat container the presenter first updates its hotseat state, then it is
        // rebound without animation, its icon is shown and its badge count is re-read from the
        // attributes.
        if (finalItem.getContainer() == -101L) {
            presenter.updateHotseatState();
        }
        presenter.bindInfo(finalItem, false);
        ItemIcon icon = presenter.getItemIcon();
        if (icon != null) {
            icon.setVisible(true);
        }
        presenter.updateNotificationNum(finalItem.getAttributes());
    }

    /**
     * check space for the final item when the folder is replaced
     *
     * @return true 可以用最后一个item替换文件夹 false 不可以
     */
    public boolean canReplaceWithFinalItem() {
        // Reset on every call so an old anchoring cannot leak into the next replacement.
        mTargetPage = -1;
        FolderPagedView pagedView = mFolderPagedView;
        boolean result = false;
        if (pagedView != null) {
            // The spans come from the paged view's info while the item count comes from mInfo;
            // both normally refer to the same folder.
            FolderInfo info = pagedView.getFolderInfo();

            // 文件夹空间
            int folderSpanX = info.getSpanX();
            int folderSpanY = info.getSpanY();

            LogUtils.d("Launcher.FolderMain", "folderSpanX: " + folderSpanX + ", folderSpanY: " + folderSpanY);

            // Only a folder with exactly one item can be replaced by that item; an empty folder
            // answers true further down, and more than one item answers false.
            int count = mInfo.contents.size();
            if (count == 1) {
                // 如果文件夹只有一个Item
                ItemInfo2 finalItem = mInfo.contents.get(0);
                if (finalItem != null) {
                    // item空间
                    int itemSpanX = finalItem.getSpanX();
                    int itemSpanY = finalItem.getSpanY();
                    // When the span calculation gives a valid result, its spans replace the item's
                    // stored spans.
                    ItemSpanUtils.SpanInfo itemSpanInfo = new ItemSpanUtils.SpanInfo(finalItem);
                    if (itemSpanInfo.calculate(false, true).isValid()) {
                        itemSpanX = itemSpanInfo.getSpanX();
                        itemSpanY = itemSpanInfo.getSpanY();
                    }

                    LogUtils.d("Launcher.FolderMain", "itemSpanX: " + itemSpanX + ", itemSpanY: " + itemSpanY);

                    // An item that fits inside the folder's span takes the folder's cell directly,
                    // and mTargetPage stays -1.
                    if (itemSpanX <= folderSpanX && itemSpanY <= folderSpanY) {
                        return true;
                    }
                    // 重新查找空位置(item替换)
                    if (Launcher.getLauncher() != null
                            && Launcher.getLauncher().getWorkspace() != null) {
                        // A larger item needs free cells around the folder on its own workspace
                        // screen or in the hotseat.
                        CellLayout cellLayout = getCellLayoutForInfo(info);
                        if (cellLayout != null && cellLayout.getPresenter() instanceof CellLayoutPresenter) {
                            int index = findCellForItem(((CellLayoutPresenter) cellLayout.getPresenter()).occupied,
                                    info.getCellX(), info.getCellY(),
                                    itemSpanX, itemSpanY,
                                    folderSpanX, folderSpanY);
                            // The found anchoring is kept in mTargetPage for the replace methods
                            // and the scale animation.
                            if (index != -1) {
                                mTargetPage = index;
                                return true;
                            }
                        }
                    }
                }
            }
            // An empty folder can always be removed; a null single item falls through to here and
            // answers false.
            if (count < 1) {
                // 如果文件夹没有Item
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据配置更新左右拖出提示区域的位置和高度
     */
    public void updateDragOutViewLayout() {
        // Sizes both tips to the height of the folder preview's rows. With cell height 200, gap
        // 20, a preview count of 2, bottom padding 10 and top padding 16: 400 + 20 - 10 - 16 =
        // 394.
        ViewGroup.MarginLayoutParams leftDragOutViewLayoutparams = (ViewGroup.MarginLayoutParams) mLeftDragOutView.getLayoutParams();
        ViewGroup.MarginLayoutParams rightDragOutViewLayoutparams = (ViewGroup.MarginLayoutParams) mRightDragOutView.getLayoutParams();
        int dragoutRectTopMargin = mContext.getResources().getDimensionPixelSize(2131166777)
                + LauncherConfig.getInstance().getCellPaddingTop(true, false);

        int numRows = LauncherEnvironmentManager.getInstance().getCellHeight();
        int numCols = LauncherEnvironmentManager.getInstance().getCellGap();
        int dragoutRectHeight = numRows * FolderIcon.PREVIEW_COUNT_Y + numCols * (FolderIcon.PREVIEW_COUNT_Y - 1)
                - LauncherConfig.getInstance().getIconBottomPadding() - LauncherConfig.getInstance().getCellPaddingTop(true, false);

        // Layout params are set only when a value changed, which avoids an extra layout pass on
        // every resume.
        if (rightDragOutViewLayoutparams.topMargin != dragoutRectTopMargin || rightDragOutViewLayoutparams.height != dragoutRectHeight) {
            rightDragOutViewLayoutparams.topMargin = dragoutRectTopMargin;
            rightDragOutViewLayoutparams.height = dragoutRectHeight;
            mRightDragOutView.setLayoutParams(rightDragOutViewLayoutparams);
        }
        if (leftDragOutViewLayoutparams.topMargin != dragoutRectTopMargin || leftDragOutViewLayoutparams.height != dragoutRectHeight) {
            leftDragOutViewLayoutparams.topMargin = dragoutRectTopMargin;
            leftDragOutViewLayoutparams.height = dragoutRectHeight;
            mLeftDragOutView.setLayoutParams(leftDragOutViewLayoutparams);
        }
    }

    /**
     * Empty pages are removed only when the launcher has just moved from the menu folder state to
     * menu, or from menu folder drag to menu drag.
     */
    public final void removeEmptyScreenOnClosed() {
        if (Launcher.getLauncher() != null && mFolderPagedView != null) {
            Launcher.LauncherState state = Launcher.getLauncher().getState();
            Launcher.LauncherState oldState = Launcher.getLauncher().getLastState();
            LogUtils.d("Launcher.FolderMain",
                    "removeEmptyScreenOnClosed folderTitle: " + mInfo.getTitle() + ",state:" + state + ",oldState:"
                            + oldState + ",pageCount:" + mFolderPagedView.getPageCount());
            if ((state == Launcher.LauncherState.MENU && oldState == Launcher.LauncherState.MENU_FOLDER
                    || state == Launcher.LauncherState.MENU_DRAG && oldState == Launcher.LauncherState.MENU_FOLDER_DRAG)
                    && mFolderPagedView.getPresenter() != null) {
                mFolderPagedView.getPresenter().removeEmptyScreens();
            }
        }
    }

    public final void removeEmptyScreenOnOpened() {
        if (Launcher.getLauncher() != null && mFolderPagedView != null) {
            Launcher.LauncherState state = Launcher.getLauncher().getState();
            LogUtils.d("Launcher.FolderMain",
                    "removeEmptyScreenOnOpened folderTitle: " + mInfo.getTitle() + ",state:" + state + ",pageCount:"
                            + mFolderPagedView.getPageCount());
            // On open, empty pages are removed only in the plain user-folder state.
            if (state == Launcher.LauncherState.USER_FOLDER && mFolderPagedView.getPresenter() != null) {
                mFolderPagedView.getPresenter().removeEmptyScreens();
            }
        }
    }

    public final void registerDragListeners(boolean isRegister) {
        // The paged view accepts drops and drag events, and the page-preview container accepts
        // drops and scrolls pages while a drag hovers over it. Removal undoes exactly the same
        // set.
        DragController dragController = DragController.getInstance();
        if (isRegister) {
            dragController.addDropTarget(mFolderPagedView);
            dragController.addDragListener(mFolderPagedView);
            // used for auto adjust page in folder
            dragController.addDropTarget(mIndicatorContainer);
            dragController.addDragScroller(mIndicatorContainer);
            if (mIndicatorContainer != null) {
                // The page-preview presenter joins the responsibility chain only while the folder
                // is registered.
                ResponsibilityChainManager.getInstance().addItem((WorkspacePreviewPresenter)
                        mIndicatorContainer.getPresenter());
            }
            addResponsibilityItemForIndicator();
        } else {
            dragController.removeDropTarget(mFolderPagedView);
            dragController.removeDragListener(mFolderPagedView);

            dragController.removeDropTarget(mIndicatorContainer);
            dragController.removeDragScroller(mIndicatorContainer);
            if (mIndicatorContainer != null) {
                ResponsibilityChainManager.getInstance().removeItem((WorkspacePreviewPresenter)
                        mIndicatorContainer.getPresenter());
            }
            removeResponsibilityItemForIndicator();
        }
    }

    public final void registerOptionListeners(boolean isRegister) {
        // Drag registration always happens; the indicator adjustments below apply only in the two
        // folder states.
        registerDragListeners(isRegister);

        Launcher.LauncherState state = Launcher.getLauncher().getState();
        LogUtils.d("Launcher.FolderMain",
                "registerOptionListeners isRegister:" + isRegister + ",state:" + state);
        switch (state) {
            case USER_FOLDER:
            case MENU_FOLDER:
                if (mFolderIndicator != null) {
                    // The folder's page indicator is shown (not faded out), without animation.
                    mFolderIndicator.getPresenter().setZoomed(false);
                }
                if (mIndicatorContainer != null) {
                    // Both page-preview indicators are hidden in the folder states.
                    mIndicatorContainer.setVisibleIndicators(false, false);
                }
                break;
            default:
                break;
        }
    }

    public void addResponsibilityItemForIndicator() {
        if (mFolderIndicator == null) {
            LogUtils.e("Launcher.FolderMain", "addResponsibilityItemForIndicator: mFolderIndicator is null return");
            return;
        }
        // The slider indicator's presenter joins the chain together with the drag targets, and the
        // remove method mirrors it.
        ResponsibilityChainManager.getInstance().addItem((SliderIndicatorPresenter) mFolderIndicator.getPresenter());
    }

    public void removeResponsibilityItemForIndicator() {
        if (mFolderIndicator == null) {
            LogUtils.e("Launcher.FolderMain", "removeResponsibilityItemForIndicator: mFolderIndicator is null return");
            return;
        }
        ResponsibilityChainManager.getInstance().removeItem((SliderIndicatorPresenter) mFolderIndicator.getPresenter());
    }

    /**
     * The model took the presenter out of the responsibility chain. With true the folder stays
     * and its presenter rejoins the chain on the next bindInfo; with false the folder is dropped
     * together with its presenter.
     */
    public void setPresenterDetached(boolean detached) {
        mPresenterDetached = detached;
    }

    public void bindInfo(FolderInfo info) {
        // Binding order: store the info, give it a back reference, rejoin the chain, listen to the
        // info, set the titles, then build a fresh paged-view presenter and fill the pages.
        LogUtils.d("Launcher.FolderMain", "bindInfo this is " + this);
        mInfo = info;
        info.setFolder(this);
        // A presenter taken out of the chain while the folder stayed rejoins it on a new bind, also after the
        // folder-mode switch, which takes every folder presenter out (removeFirstKindItems) without marking it
        // detached; a presenter still in the chain is not added again.
        if (mPresenter instanceof FolderPresenter) {
            ResponsibilityChainManager.getInstance().addItem((FolderPresenter) mPresenter);
        }
        // Cleared on every bind, because a bind always brings the presenter back into the chain.
        mPresenterDetached = false;
        // From here on the info's item changes reach this view's onItem callbacks, which forward
        // them to the presenter.
        mInfo.addFolderListener(this);
        setTitleTextInternal(mTitleTextView, mInfo.getTitle());
        setTitleTextColorForWallpaper(!LauncherWallpaperManager.getInstance().isStatusBarWhiteStyle());
        setTitleTextInternal(mTitleEditText, mInfo.getTitle());
        // Each bind creates a new paged-view presenter, so no state from the previous binding is
        // kept.
        FolderPagedViewPresenter pagedViewPresenter =
                new FolderPagedViewPresenter(LauncherApplication.getLauncherContext(), mFolderPagedView);
        mFolderPagedView.setPresenter(pagedViewPresenter);
        LogUtils.d("Launcher.FolderMain", "bindInfo this folder title is 1 " + mInfo.getTitle());
        // 绑定数据前临时加入DragLayer, 绑定完成后移除
        boolean addedToDragLayer;
        // A detached folder is added to the drag layer just for the bind and removed right after
        // it, so it is not left there and openFolder can still add it later.
        if (getParent() == null && Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
            Launcher.getLauncher().getDragLayer().addView(this);
            addedToDragLayer = true;
        } else {
            addedToDragLayer = false;
        }
        mFolderPagedView.bindFolderInfo(mInfo);
        if (addedToDragLayer && getParent() != null && Launcher.getLauncher() != null
                && Launcher.getLauncher().getDragLayer() != null) {
            // Widgets are told the folder is closed before the temporary attachment ends.
            resetWidgetFolderState(false);
            ((ViewGroup) getParent()).removeView(this);
        }
        setupTitleAccessibility();
    }

    /**
     * 加载图标
     *
     * @param itemInfos 需要加载
     */
    public void loadItems(ArrayList<ItemInfo2> itemInfos) {
        // Only a FolderPresenter loads items; any other presenter ignores the call.
        if (mPresenter instanceof FolderPresenter) {
            ((FolderPresenter) mPresenter).loadItems(itemInfos);
        }
    }

    @Override
    public void onDrop(DragObject dragObject) {
        // From here on the drag-and-drop calls go to the presenter. With none set, drops and
        // drag-over are ignored, canAccept answers false and acceptsDrop answers true.
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.onDrop(dragObject);
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragOver(dragObject);
        }
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            return presenter.canAccept(dragObject);
        }
        return false;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            return presenter.acceptsDrop(dragObject);
        }
        return true;
    }

    public void onItemDropped(ItemInfo dragInfo, ShortcutInfo dragViewInfo, int screenId, boolean fromFolder, boolean needFixPosition) {
    }

    public void onDragModeChanged(DragMode dragMode) {
        // Only a FolderPresenter handles drag-mode changes, and without one no drag mode is
        // supported.
        if (mPresenter instanceof FolderPresenter) {
            ((FolderPresenter) mPresenter).onDragModeChanged(dragMode);
        }
    }

    public boolean isDragModeSupported(DragMode dragMode) {
        if (mPresenter instanceof FolderPresenter) {
            return ((FolderPresenter) mPresenter).isDragModeSupported(dragMode);
        }
        return false;
    }

    @Override
    public void onItemAdded(ItemInfo2 info, AppInfo ide, boolean owned, boolean fly) {
        // Item add and remove events from the folder's info go to the presenter; without one they
        // are dropped.
        FolderInfo.FolderListener presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemAdded(info, ide, owned, fly);
        }
    }

    public void onItemsUpdated(ItemInfo info, boolean animation, boolean owned, boolean completeInfo) {
    }

    @Override
    public void onItemRemoved(ItemInfo2 info, boolean animation, boolean owned) {
        FolderInfo.FolderListener presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemRemoved(info, animation, owned);
        }
    }

    @Override
    public void onItemAddedToOrigin(ItemInfo2 item, AppInfo appInfo, int index, boolean animate, boolean fromUser) {
        FolderInfo.FolderListener presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemAddedToOrigin(item, appInfo, index, animate, fromUser);
        }
    }

    @Override
    public void onItemRemovedWithAnim(ItemInfo2 item, boolean animate, boolean newItemsScreen,
            boolean updateIconPositions) {
        FolderInfo.FolderListener presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemRemovedWithAnim(item, animate, newItemsScreen, updateIconPositions);
        }
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean isInteractive) {
        // Drag begin and finish are passed on with their flags unchanged.
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragBegin(dragObject, isInteractive);
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean flung) {
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragFinished(dragObject, flung);
        }
    }

    @Override
    public boolean accept(InfoItemView itemInfo) {
        // Without a presenter nothing is accepted, and added or changed items are dropped.
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            return presenter.accept(itemInfo);
        }
        return false;
    }

    @Override
    public void onItemAdded(InfoItemView itemInfo) {
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemAdded(itemInfo);
        }
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.onItemsChanged(items);
        }
    }

    public void setFolderAnimListener(FolderAnimListener closeAnimEndListener) {
        mCloseAnimEndListener = closeAnimEndListener;
    }

    public void clearFolderAnimListener() {
        mCloseAnimEndListener = null;
    }

    public void onDragStart(DragObject dragObject, boolean forceClose) {
        ScreenDrawer presenter = mPresenter;
        // forceClose is not passed on; the presenter only gets the drag object.
        if (presenter != null) {
            presenter.onDragStart(dragObject);
        }
    }

    public void onDragEnd(DragObject dragObject, boolean forceClose) {
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragEnd(dragObject);
        }
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean dropToSmartFolder) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragExit(dragObject);
        }
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.onDragStart2(dragObject);
        }
    }

    public void onFolderContentChanged() {
    }

    @Override
    public void getHitRect2(Rect deleteRegion) {
        // Without a presenter the region and location are left untouched.
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.getHitRect2(deleteRegion);
        }
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] dragTranslate) {
        DropTarget presenter = mPresenter;
        if (presenter != null) {
            presenter.getLocationInParent(parent, dragTranslate);
        }
    }

    /**
     * 窗口尺寸变化时重新布局
     */
    public void onWindowSizeChanged() {
        // Re-sizes the pages and marks the configuration as changed.
        adjustFolderPagesIfNeeded();
        setConfigurationChanged(true);
    }

    /**
     * 用最后一个item替换文件夹
     */
    public void replaceFolderWithFinalItem(boolean operationFromFolderEditWindow) {
        // Replaces a folder that holds at most one item with that item's own icon. The work is
        // posted to the launcher's handler, while the state change below runs at once, before the
        // posted work.
        LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem operationFromFolderEditWindow :" + operationFromFolderEditWindow);
        Runnable mMoveRunnable = new Runnable() {
            @Override
            public void run() {
                final Launcher launcher = Launcher.getLauncher();
                // The count is read when the posted work runs, so items added in between stop the
                // replacement.
                int count = mInfo.contents.size();
                LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem mInfo = " + mInfo);

                if (count <= 1) {
                    mNewIcon = null;
                    // Folder 所在位置
                    ItemLocation folderLocation = mInfo.getLocation();

                    if (count == 1) {
                        VersionedList<ItemInfo2> itemInfoList = mInfo.contents;
                        ItemInfo2 finalItem = itemInfoList.getOrNull(0);

                        LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem finalItem = " + finalItem);
                        if (finalItem == null) {
                            return;
                        }
                        // A copy of the item's location is moved into the folder's container and
                        // screen before the cell is chosen.
                        ItemLocation finalDragInfo = finalItem.getLocation().clone();
                        finalDragInfo.setContainer(folderLocation.getContainer(), 0L);
                        finalDragInfo.setScreenId(folderLocation.getScreenId(), 0L);

                        int destinationX = folderLocation.getCellX();
                        int destinationY = folderLocation.getCellY();

                        int itemCellX = finalDragInfo.getCellX();
                        int itemCellY = finalDragInfo.getCellY();
                        // Shifts the destination by the chosen anchoring. A folder at (3,2), a 2×2
                        // item and anchoring 2 give (2,1); -1 or 0 keeps (3,2).
                        switch (mTargetPage) {
                            case 1:
                                destinationX -= finalDragInfo.getSpanX() - 1;
                                break;
                            case 2:
                                destinationX -= finalDragInfo.getSpanX() - 1;
                                destinationY -= finalDragInfo.getSpanY() - 1;
                                break;
                            case 3:
                                destinationY -= finalDragInfo.getSpanY() - 1;
                                break;
                            default:
                                break;
                        }
                        finalDragInfo.setCell(destinationX, destinationY, 0L);
                        // Writes the new location and attributes to the model before any view is
                        // created.
                        finalItem.updateLocationAndAttribute(launcher, finalDragInfo, null);


                        // The explore icon switch status is set to the workspace or the hotseat
                        // case, matching the item's new container.
                        if (finalItem.getContainer() == -100L) {
                            IconManager.getInstance().setExploreIconSwitchStatus(true, false, false);
                        } else if (finalItem.getContainer() == -101L) {
                            IconManager.getInstance().setExploreIconSwitchStatus(false, true, false);
                        }
                        // The icon is created from the item's already updated location.
                        mNewIcon = IconFactory.createItemIcon(finalItem, true);
                        // The folder and each of its items are moved to base data with their
                        // current update hashes.
                        mInfo.upgradeToBaseData(0L, mInfo.getUpdateHashCode());
                        VersionedList<ItemInfo2> folderItems = mInfo.getContents();
                        if (folderItems != null) {
                            for (int i = 0; i < folderItems.size(); i++) {
                                folderItems.get(i).upgradeToBaseData(0L, folderItems.get(i).getUpdateHashCode());
                            }
                        }
                        // The old folder icon stops accepting drops.
                        if (mFolderIcon instanceof DropTarget) {
                            DragController.getInstance().removeDropTarget((DropTarget) mFolderIcon);
                        }

                        boolean replaced;
                        if (mNewIcon != null) {
                            // The new view is passed to the paged view's removeItemView before it
                            // is placed outside the folder.
                            getFolderPagedView().removeItemView(mNewIcon);
                            if (finalItem.getContainer() == -100L) {
                                LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem will add to workspace");
                                // On the workspace, whatever view sits at the folder's cell is
                                // removed first, then the new icon is added at the destination
                                // with a fixed span of 1 by 1.
                                CellLayout cellLayout = Launcher.getLauncher().getWorkspace().getScreenWithId(folderLocation.getScreenId());
                                if (cellLayout != null) {
                                    cellLayout.removeView(cellLayout.getViewAt(folderLocation.getCellX(), folderLocation.getCellY()));
                                } else {
                                    LogUtils.e("Launcher.FolderMain", "replaceFolderWithFinalItem cellLayout is null.");
                                }
                                LogUtils.i("Launcher.FolderMain", "replaceFolderWithFinalItem add workspace new icon to positon x: "
                                        + folderLocation.getCellX() + ",y: " + folderLocation.getCellY());
                                // The scale animation starts before the view is added, so the
                                // first frame already uses the small scale.
                                applyFolderOpenAnim(mNewIcon, mTargetPage, 1, 1, itemCellX, itemCellY);
                                Launcher.getLauncher().getWorkspace().addInScreen(mNewIcon, folderLocation.getContainer(),
                                        folderLocation.getScreenId(), destinationX, destinationY, 1, 1, true);

                                // The announcement uses one-based row and column numbers: cellY 2
                                // and cellX 0 are read as row 3, column 1.
                                String message = String.format(mContext.getString(2131887280),
                                        mInfo.getTitle(), finalItem.getTitle(),
                                        finalItem.getCellY() + 1, finalItem.getCellX() + 1);
                                AccessibilityHelper.getInstance().announce(message);
                                replaced = true;
                            } else if (finalItem.getContainer() != -101L) {
                                replaced = false;
                            } else {
                                LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem will add to Hotseat");
                                Hotseat hotSeat = Launcher.getLauncher().getHotseat();
                                // In the hotseat, the folder's item icon is swapped for the new
                                // icon in place.
                                ItemIcon cellItem = mInfo.getItemIcon();
                                LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem add Hotseat new icon : " + mInfo.getTitle());
                                if (mNewIcon instanceof ItemIcon) {
                                    hotSeat.replaceFolderToItem((ItemIcon) mNewIcon, cellItem);
                                }
                                applyFolderOpenAnim(mNewIcon, mTargetPage, 1, 1, itemCellX, itemCellY);

                                String message = String.format(mContext.getString(2131887281),
                                        mInfo.getTitle(), finalItem.getTitle(), finalItem.getCellX() + 1);
                                AccessibilityHelper.getInstance().announce(message);
                                replaced = true;
                            }

                            // The new view takes focus even when it could not be placed.
                            mNewIcon.requestFocus();
                            if (mNewIcon instanceof ItemIcon) {
                                ((ItemIcon) mNewIcon).refreshIconState();
                                // In the menu and drag states the new icon leaves delete mode.
                                if (launcher.isMenuState()
                                        || launcher.isMenuDragState()
                                        || launcher.isMenuFolderDragState()) {
                                    ItemIcon.setDeleteMode((ItemIcon) mNewIcon, false);
                                }
                            }

                            if (finalItem.getPresenter() instanceof IconPresenter) {
                                bindFinalItemPresenter(finalItem, (IconPresenter) finalItem.getPresenter());
                            }
                        } else {
                            replaced = false;
                        }
                        if (!replaced) {
                            LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem failed, mNewIcon == null "
                                    + (mNewIcon == null) + ";finalItem " + finalItem);
                        }
                        // Closes with animation unless the replacement came from the folder edit
                        // window.
                        close(!operationFromFolderEditWindow);

                        View blurView = Launcher.getLauncher().getBlurView();
                        if (blurView != null) {
                            blurView.setVisibility(View.GONE);
                        }

                        // The folder's presenter leaves the responsibility chain.
                        if (Folder.this.getPresenter() instanceof FolderPresenter) {
                            ResponsibilityChainManager.getInstance().removeItem((FolderPresenter) Folder.this.getPresenter());
                        }
                    }
                    // The listener is removed for an emptied folder too, so later info changes no
                    // longer reach this view.
                    if (mInfo != null) {
                        mInfo.removeFolderListener(Folder.this);
                    }
                }
            }
        };
        // The replacement runs on a later pass of the launcher's handler.
        Launcher.getLauncher().getHandler().post(mMoveRunnable);

        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            // Leaves the folder states: USER_FOLDER_DRAG becomes DRAG, USER_FOLDER becomes
            // WORKSPACE, and any other state is set again unchanged.
            Launcher.LauncherState state = launcher.getState();
            if (state == Launcher.LauncherState.USER_FOLDER_DRAG) {
                state = Launcher.LauncherState.DRAG;
            } else if (state == Launcher.LauncherState.USER_FOLDER) {
                state = Launcher.LauncherState.WORKSPACE;
            }
            launcher.setState(state, this);
        }
        mIsUserFolderAdded = true;
    }

    public void removeFolderWhenFinalItemChanged(boolean animate) {
        // Like replaceFolderWithFinalItem, but it keeps the item's computed spans and also handles
        // an emptied folder.
        LogUtils.d("Launcher.FolderMain", "removeFolderWhenFinalItemChanged animate :" + animate);
        Runnable mMoveRunnable = new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getLauncher();
                int count = mInfo.contents.size();
                // With more than one item the folder stays.
                if (count > 1) {
                    return;
                }
                // An emptied folder is closed and announced. This path returns before the listener
                // removal, so the folder keeps listening to its info.
                if (mInfo.contents.size() == 0) {
                    if (isOpen()) {
                        close(true);
                    }
                    AccessibilityHelper.getInstance().announce(mContext.getString(2131887282, mInfo.getTitle()));
                    LogUtils.d("Launcher.FolderMain", "mInfo.mContents.size == 0 , close folder and return");
                    return;
                }
                ItemInfo2 finalItem = mInfo.contents.getOrNull(0);
                //单个图标更改，替换掉文件夹
                if (count == 1 && finalItem != null) {
                    LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem finalItem = " + finalItem);
                    ItemLocation finalDragInfo = finalItem.getLocation().clone();
                    ItemLocation dragInfo = mInfo.getLocation();
                    finalDragInfo.setContainer(dragInfo.getContainer(), 0L);
                    finalDragInfo.setScreenId(dragInfo.getScreenId(), 0L);

                    // Spans start from the item's stored values and are replaced by the span
                    // calculation when it is valid. The chosen spans are also written into the
                    // location copy.
                    int spanX = finalItem.getSpanX();
                    int spanY = finalItem.getSpanY();
                    int itemCellX = finalDragInfo.getCellX();
                    int itemCellY = finalDragInfo.getCellY();

                    ItemSpanUtils.SpanInfo finalItemSpanInfo = new ItemSpanUtils.SpanInfo(finalItem);
                    if (finalItemSpanInfo.calculate(false, true).isValid()) {
                        spanX = finalItemSpanInfo.getSpanX();
                        spanY = finalItemSpanInfo.getSpanY();
                    }
                    finalDragInfo.setSpanX(spanX);
                    finalDragInfo.setSpanY(spanY);

                    int dragInfoX = dragInfo.getCellX();
                    int dragInfoY = dragInfo.getCellY();
                    // Same anchoring shifts as in the other replace method, applied to the
                    // folder's location.
                    switch (mTargetPage) {
                        case 1:
                            dragInfoX -= finalDragInfo.getSpanX() - 1;
                            break;
                        case 2:
                            dragInfoX -= finalDragInfo.getSpanX() - 1;
                            dragInfoY -= finalDragInfo.getSpanY() - 1;
                            break;
                        case 3:
                            dragInfoY -= finalDragInfo.getSpanY() - 1;
                            break;
                        default:
                            break;
                    }
                    finalDragInfo.setCell(dragInfoX, dragInfoY, 0L);
                    finalItem.updateLocationAndAttribute(launcher, finalDragInfo, null);

                    // The new view is created from the updated item; a null view skips placement
                    // but the folder is still removed below.
                    mNewIcon = IconFactory.createItemIcon(finalItem, true);
                    if (mNewIcon != null) {
                        getFolderPagedView().removeItemView(mNewIcon);
                    }
                    // On the workspace the icon keeps its real spans, whereas
                    // replaceFolderWithFinalItem always adds it as 1 by 1.
                    if (finalItem.getContainer() == -100L) {
                        applyFolderOpenAnim(mNewIcon, mTargetPage, spanX, spanY, itemCellX, itemCellY);
                        Launcher.getLauncher().getWorkspace().addInScreen(mNewIcon, dragInfo.getContainer(),
                                dragInfo.getScreenId(), dragInfoX, dragInfoY, spanX, spanY, true);
                        LogUtils.d("Launcher.FolderMain", "getSpanX: " + spanX + ", getSpanY: " + spanY);
                    } else if (finalItem.getContainer() == -101L) {
                        LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem will add to Hotseat");
                        Hotseat hotSeat = Launcher.getLauncher().getHotseat();
                        ItemIcon cellItem = mInfo.getItemIcon();
                        LogUtils.d("Launcher.FolderMain", "replaceFolderWithFinalItem add Hotseat new icon : " + mInfo.getTitle());
                        if (mNewIcon instanceof ItemIcon) {
                            hotSeat.replaceFolderToItem((ItemIcon) mNewIcon, cellItem);
                        }
                        applyFolderOpenAnim(mNewIcon, mTargetPage, 1, 1, itemCellX, itemCellY);
                    }
                    if (mNewIcon != null) {
                        mNewIcon.requestFocus();
                    }
                    if (mNewIcon instanceof ItemIcon) {
                        ((ItemIcon) mNewIcon).refreshIconState();
                        if (launcher.isMenuState() || launcher.isMenuDragState() || launcher.isMenuFolderDragState()) {
                            ItemIcon.setDeleteMode((ItemIcon) mNewIcon, false);
                        }
                    }
                    if (finalItem.getPresenter() instanceof IconPresenter) {
                        bindFinalItemPresenter(finalItem, (IconPresenter) finalItem.getPresenter());
                    }
                }
                // The second phase depends on the folder's container, whether or not a new icon
                // was created above.
                ItemLocation folderLocation = mInfo.getLocation();
                if (folderLocation.getContainer() == -100L) {
                    IconManager.getInstance().setExploreIconSwitchStatus(true, false, false);
                } else if (folderLocation.getContainer() == -101L) {
                    IconManager.getInstance().setExploreIconSwitchStatus(false, true, false);
                }
                mInfo.upgradeToBaseData(0L, mInfo.getUpdateHashCode());
                VersionedList<ItemInfo2> folderItems = mInfo.getContents();
                if (folderItems != null) {
                    for (int i = 0; i < folderItems.size(); i++) {
                        folderItems.get(i).upgradeToBaseData(0L, folderItems.get(i).getUpdateHashCode());
                    }
                }
                if (mFolderIcon instanceof DropTarget) {
                    DragController.getInstance().removeDropTarget((DropTarget) mFolderIcon);
                }
                // On the workspace the folder icon is removed separately from the new icon added
                // above.
                if (mInfo.getContainer() == -100L) {
                    LogUtils.d("Launcher.FolderMain", "removeFolderWhenFinalItemChanged will add to workspace");
                    CellLayout cellLayout = Launcher.getLauncher().getWorkspace().getScreenWithId(folderLocation.getScreenId());
                    if (cellLayout != null) {
                        LogUtils.i("Launcher.FolderMain",
                                "removeFolderWhenFinalItemChanged remove folder icon at positon x: " + folderLocation.getCellX()
                                        + ",y: " + folderLocation.getCellY());
                        // The folder icon itself is removed, so the new item added above stays.
                        // Removing it clears its cells, which the new item may share, so the new
                        // item's cells are marked again.
                        cellLayout.removeView(mFolderIcon);
                        cellLayout.setOccupiedCell(mNewIcon);
                    } else {
                        LogUtils.e("Launcher.FolderMain", "removeFolderWhenFinalItemChanged cellLayout is null.");
                    }
                    String friendlyMessage = String.format(mContext.getString(2131887280),
                            mInfo.getTitle(), finalItem.getTitle(),
                            finalItem.getCellY() + 1, finalItem.getCellX() + 1);
                    AccessibilityHelper.getInstance().announce(friendlyMessage);
                } else if (mInfo.getContainer() == -101L) {
                    LogUtils.d("Launcher.FolderMain", "removeFolderWhenFinalItemChanged will add to Hotseat");
                    Hotseat hotSeat = Launcher.getLauncher().getHotseat();
                    ItemIcon cellItem = mInfo.getItemIcon();
                    LogUtils.d("Launcher.FolderMain", "removeFolderWhenFinalItemChanged add Hotseat new icon : " + mInfo.getTitle());
                    // In the hotseat the folder's item icon is handed back to the hotseat together
                    // with the folder info.
                    hotSeat.addHotseatView(cellItem, mInfo);

                    String friendlyMessage = String.format(mContext.getString(2131887281),
                            mInfo.getTitle(), finalItem.getTitle(), finalItem.getCellX() + 1);
                    AccessibilityHelper.getInstance().announce(friendlyMessage);
                }

                // Closes with animation in every case that gets this far.
                close(true);

                View blurView = Launcher.getLauncher().getBlurView();
                if (blurView != null) {
                    blurView.setVisibility(View.GONE);
                }

                if (Folder.this.getPresenter() instanceof FolderPresenter) {
                    ResponsibilityChainManager.getInstance().removeItem((FolderPresenter) Folder.this.getPresenter());
                }
                if (mInfo != null) {
                    mInfo.removeFolderListener(Folder.this);
                }
            }
        };
        Launcher.getLauncher().getHandler().post(mMoveRunnable);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            Launcher.LauncherState state = launcher.getState();
            if (state == Launcher.LauncherState.USER_FOLDER_DRAG) {
                state = Launcher.LauncherState.DRAG;
            } else if (state == Launcher.LauncherState.USER_FOLDER) {
                state = Launcher.LauncherState.WORKSPACE;
            }
            launcher.setState(state, this);
        }
        mIsUserFolderAdded = true;
    }

    public final CellLayout getCellLayoutForInfo(FolderInfo info) {
        // Folders in the hotseat container use the hotseat's cell layout; others use the workspace
        // screen with the folder's screen id.
        long screenId = info.getScreenId();
        if (Launcher.getLauncher() != null
                && Launcher.getLauncher().getWorkspace() != null) {
            if (info.getContainer() == -101L) {
                if (Launcher.getLauncher() != null
                        && Launcher.getLauncher().getHotseat() != null) {
                    return Launcher.getLauncher().getHotseat().getContent();
                }
                return null;
            }
            return Launcher.getLauncher().getWorkspace().getCellLayoutById(screenId);
        }
        return null;
    }

    @Override
    public View getPagedView() {
        return mFolderPagedView;
    }

    @Override
    public boolean isFolderAnimRunning() {
        // True while either the open or the close animation runs.
        return mOpenAnimController.isAnimRunning();
    }

    public boolean isOpenFolderAnimRunning() {
        return mOpenAnimController.isOpenAnimRunning();
    }

    public void cancelFolderOpenAnim() {
        // Cancels only the open animation; a running close animation is left alone.
        if (isOpenFolderAnimRunning()) {
            LogUtils.d("Launcher.FolderMain", "go to cancelFolderOpenAnim");
            mOpenAnimController.cancelAnim();
        }
    }

    @Override
    public void cancelFolderAnim() {
        // Cancels whichever folder animation is running.
        if (isFolderAnimRunning()) {
            mOpenAnimController.cancelAnim();
        }
    }

    /**
     * Whether the point, in the folder's own coordinates (the drag layer's, as the folder fills
     * it), falls inside the folder's content container.
     */
    public boolean isTouchInside(int x, int y) {
        // Returns false before inflation.
        if (mFolderContainer == null) {
            return false;
        }
        Rect rect = new Rect();
        // The rect is built in folder space with getViewRectInFolder, so scroll and transforms of
        // the parents are included.
        getViewRectInFolder(mFolderContainer, rect);
        return rect.contains(x, y);
    }

    /** Whether the folder's pages hold no item view. */
    public boolean isPagedViewEmpty() {
        // A missing paged view or presenter also counts as empty.
        FolderPagedView pagedView = mFolderPagedView;
        return pagedView == null || pagedView.getPresenter() == null || pagedView.getPresenter().isPageEmpty();
    }

    public boolean isIdle() {
        FolderPagedView pagedView = mFolderPagedView;
        if (pagedView != null) {
            // Idle means the pages are not scrolling.
            return !pagedView.isPageMoving();
        }
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Gives TalkBack hover feedback for the title bar. Hover events over the title are
        // consumed; everything else goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                // The title and cancel hit rects are refreshed on hover enter and reused by the
                // moves that follow.
                mFolderTitleView.getHitRect(mTitleHitRect);
                if (mTitleTextView.getVisibility() == View.INVISIBLE && mTitleEditText.getVisibility() == View.VISIBLE) {
                    mEditCancelView.getHitRect(mEditHitRect);
                }
            }
            // 判断是否移进Folder title区域
            if (mTitleHitRect.contains((int) event.getX(), (int) event.getY())) {
                // While the plain title is shown it is announced; while editing, the cancel button
                // is chosen by the x range of its hit rect and the editor gets every other point
                // of the bar.
                if (mTitleTextView.getVisibility() == View.VISIBLE
                        && mTitleEditText.getVisibility() == View.INVISIBLE) {
                    mTitleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                } else if (mTitleTextView.getVisibility() == View.INVISIBLE
                        && mTitleEditText.getVisibility() == View.VISIBLE) {
                    if (event.getX() > mEditHitRect.left && event.getX() < mEditHitRect.right) {
                        mEditCancelView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    } else {
                        mTitleEditText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }
                return true;
            }
        }
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
            // The title rect in drag-layer coordinates is refreshed on every event, so other code
            // reading mFolderTopRect sees the current position.
            Launcher.getLauncher().getDragLayer().getDescendantRectRelativeToSelf(mFolderTitleView, mFolderTopRect);
            LogUtils.d("Launcher.FolderMain", "mFolderTopRect: " + mFolderTopRect);
        }
        // During the legacy animation all touch input is dropped.
        if (isLegacyAnimRunning()) {
            return false;
        }
        // A second finger is refused while the first one holds the slider indicator outside its
        // normal state; every other event goes to the default dispatch.
        if (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN || !disablePointEventOnSliderIndicator()) {
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * 第一个手指按在SliderIndicator上且其不处于常规状态时, 不响应第二个手指
     */
    public final boolean disablePointEventOnSliderIndicator() {
        // Without a gesture tracker, or when the first pressed view is not the slider indicator,
        // nothing is blocked.
        TouchTracker gestureHelper = mGestureHelper;
        if (gestureHelper != null) {
            View view = gestureHelper.getFirstPressedView();
            LogUtils.d("Launcher.FolderMain", "disablePointEventOnSliderIndicator firstView:" + view);
            if (view instanceof SliderIndicator) {
                SliderIndicator indicator = (SliderIndicator) view;
                LogUtils.d("Launcher.FolderMain", "disablePointEventOnSliderIndicator state:" + indicator.getState());
                return !indicator.isStateNormal();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Tracks pointers for the folder and intercepts only ACTION_MOVE while the open animation
        // runs; otherwise the children decide.
        int actionIndex = event.getActionIndex();
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            // A new gesture clears the two-finger flag and restarts pointer tracking from this
            // down event.
            case MotionEvent.ACTION_DOWN:
                mMultiPointerDown = false;
                mIsPointerDown = true;
                if (mGestureHelper != null) {
                    mGestureHelper.reset();
                    mGestureHelper.onFirstPointerDown(this, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsPointerDown = false;
                // The last finger lifting is handled like a pointer up, then the second pointer's
                // pressed view is released and both pointers are reset.
                handlePointerUp(event, actionIndex);
                if (mGestureHelper != null) {
                    mGestureHelper.setViewPressed(mGestureHelper.getSecondPointer(), mGestureHelper.getSecondPressedView(), false);
                    mGestureHelper.resetFirstPointer();
                    mGestureHelper.resetSecondPointer();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during the open animation are taken from the children, so the half-opened
                // grid cannot start scrolling or dragging.
                if (mOpenAnimController.isOpenAnimRunning()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPointerState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the first finger's pressed state and starts tracking its
                // own; 50 ms later its own pressed state is cancelled too.
                if (isOpen()) {
                    mMultiPointerDown = true;
                    if (mGestureHelper != null) {
                        mGestureHelper.getFirstPointer().cancelPressedView();
                        mGestureHelper.onSecondPointerDown(this, event);
                        mGestureHelper.getSecondPointer().resetLastDownViewState(event, mGestureHelper.getFirstPressedView());
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mGestureHelper.getSecondPointer().cancelPressedView();
                            }
                        }, 50L);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isOpen()) {
                    handlePointerUp(event, actionIndex);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int actionMasked = event.getActionMasked();
        // While the folder is opening, every touch is consumed, and lifting or cancelling the
        // gesture sends a back press that closes the folder.
        if (mOpenAnimController.isOpenAnimRunning()) {
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                if (Launcher.getLauncher() != null) {
                    setProcessTouchAction(false, "onTouchEvent");
                    Launcher.getLauncher().onBackPressed();
                }
                resetPointerState();
            }
            LogUtils.d("Launcher.FolderMain", "Folder onTouchEvent: isOpenFolderAnimRunning return");
            return true;
        }
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                mMultiPointerDown = false;
                if (mGestureHelper != null) {
                    mGestureHelper.reset();
                    mGestureHelper.onFirstPointerDown(this, event);
                }
                // Long-press detection starts only for touches outside the item cells; the view's
                // own long click is turned off so only the helper fires.
                if (mGestureHelper != null && mGestureHelper.getFirstPointer() != null
                        && !mGestureHelper.getFirstPointer().isPointInFolderCells(this, event)) {
                    setLongClickable(false);
                    mTouchHelper.postCheckForLongPress();
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (mOpenAnimController.isOpenAnimRunning()) {
                    LogUtils.d("Launcher.FolderMain", "Folder onTouchEvent: isOpenFolderAnimRunning 1 return back");
                    return true;
                }
                if (mGestureHelper != null && mGestureHelper.getFirstPointer() != null) {
                    boolean isInFolderCellLayout = mGestureHelper.getFirstPointer().isPointInFolderCells(this, event);
                    // The condition reduces to "outside the cells, or a long click fired".
                    // consumeLongClick always cancels the pending check and returns true only when
                    // a long click fired, so only that up event is swallowed.
                    if ((!isInFolderCellLayout || isInFolderCellLayout && mHasLongClick) && consumeLongClick()) {
                        LogUtils.d("Launcher.FolderMain",
                                "Folder onTouchEvent: return::isInFolderCellLayout:" + isInFolderCellLayout
                                        + ":hasLongClick:" + mHasLongClick);
                        return true;
                    }
                }
                // A single-finger tap outside the container closes the folder, unless the folder
                // is locked or the title editor has focus.
                if (!mMultiPointerDown) {
                    getViewRectInFolder(mFolderContainer, mTempRect);
                    if (!mTempRect.contains((int) event.getX(), (int) event.getY()) && !mInfo.isLocked()
                            && !mTitleEditText.hasFocus()) {
                        Launcher launcher = Launcher.getLauncher();
                        if (launcher != null) {
                            // USER_FOLDER_DRAG maps to DRAG, USER_FOLDER to WORKSPACE and
                            // MENU_FOLDER to MENU; other states are set again unchanged.
                            Launcher.LauncherState state = launcher.getState();
                            if (state == Launcher.LauncherState.USER_FOLDER_DRAG) {
                                state = Launcher.LauncherState.DRAG;
                            } else if (state == Launcher.LauncherState.USER_FOLDER) {
                                state = Launcher.LauncherState.WORKSPACE;
                            } else if (state == Launcher.LauncherState.MENU_FOLDER) {
                                state = Launcher.LauncherState.MENU;
                            }
                            LogUtils.d("Launcher.FolderMain",
                                    "ACTION_UP state:" + state + ":launcher.getState():" + launcher.getState());
                            launcher.setState(state, this);
                            // On large screens, landing in MENU goes straight on to WORKSPACE.
                            if (LauncherEnvironmentManager.getInstance().isLargeScreen() && launcher.getState() == Launcher.LauncherState.MENU) {
                                launcher.setState(Launcher.LauncherState.WORKSPACE, this);
                            }
                        }
                    } else {
                        LogUtils.d("Launcher.FolderMain",
                                "Folder onTouchEvent: return::mTitleEditText:" + mTitleEditText.hasFocus());
                    }
                } else {
                    // After a two-finger gesture the up event goes to pointer handling instead of
                    // the outside-tap close.
                    handlePointerUp(event, actionIndex);
                }
                mIsPointerDown = false;
                if (mGestureHelper != null) {
                    mGestureHelper.resetFirstPointer();
                    mGestureHelper.resetSecondPointer();
                }
                // Lifting a finger outside the focused title editor commits the edit.
                EditText titleEditText = mTitleEditText;
                if (titleEditText != null) {
                    getViewRectInFolder(titleEditText, mTempRect);
                    if (!mTempRect.contains((int) event.getX(), (int) event.getY()) && mTitleEditText.hasFocus()) {
                        doneEditFolderTitle();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // 移动超过阈值时取消长按
                ActivePointer firstPointer = mGestureHelper.getFirstPointer();
                if (firstPointer != null
                        && (Math.abs(firstPointer.getCurrentMotionX(event) - firstPointer.mDownMotionX) > 50.0F
                        || Math.abs(firstPointer.getCurrentMotionY(event) - firstPointer.mDownMotionY) > 50.0F)) {
                    mTouchHelper.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture consumes a pending or fired long click under the same rule
                // as ACTION_UP, then clears pointer tracking.
                if (mGestureHelper != null && mGestureHelper.getFirstPointer() != null) {
                    boolean isInFolderCellLayout = mGestureHelper.getFirstPointer().isPointInFolderCells(this, event);
                    if (!isInFolderCellLayout || isInFolderCellLayout && mHasLongClick) {
                        consumeLongClick();
                    }
                }
                resetPointerState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Unlike the intercept path, the first finger's pressed view is not cancelled
                // here.
                if (isOpen()) {
                    mMultiPointerDown = true;
                    if (mGestureHelper != null) {
                        mGestureHelper.onSecondPointerDown(this, event);
                        mGestureHelper.getSecondPointer().resetLastDownViewState(event, mGestureHelper.getFirstPressedView());
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isOpen()) {
                    handlePointerUp(event, actionIndex);
                }
                break;
            default:
                break;
        }
        // Every event reaching here is consumed, so touches never fall through to views below the
        // folder.
        return true;
    }

    public final void handlePointerUp(MotionEvent ev, int index) {
        if (mGestureHelper == null) {
            return;
        }
        // Pointer id 0 is treated as the first finger and id 1 as the second; any other id is
        // ignored.
        if (ev.getPointerId(index) == 0 && mGestureHelper.getFirstPointer() != null) {
            mGestureHelper.resetFirstPointer();
        } else if (ev.getPointerId(index) == 1 && mGestureHelper.getSecondPointer() != null) {
            // The second finger opens the view it pressed only when the pages are not scrolling;
            // otherwise its pressed state is only cleared.
            if (!mFolderPagedView.isPageMoving()) {
                mGestureHelper.getSecondPointer().openViewOnUp(this, ev, mGestureHelper.getSecondPressedView());
            } else {
                mGestureHelper.setViewPressed(mGestureHelper.getSecondPointer(), mGestureHelper.getSecondPressedView(), false);
            }
            // Fills mTempRect with the container rect that closeFolderOnSecondPointUp reads next.
            getViewRectInFolder(mFolderContainer, mTempRect);
            closeFolderOnSecondPointUp(ev, mGestureHelper.getSecondPointer());
            mGestureHelper.resetSecondPointer();
        }
    }

    public final void resetPointerState() {
        // Clears pointer tracking but leaves the long-press state alone.
        mIsPointerDown = false;
        if (mGestureHelper != null) {
            mGestureHelper.reset();
        }
    }

    /**
     * 取消长按检测, 若已触发过长按则消费掉
     */
    public final boolean consumeLongClick() {
        mTouchHelper.cancelLongPress();
        // Returns true once per fired long click, then clears the flag.
        if (mHasLongClick) {
            mHasLongClick = false;
            return true;
        }
        return false;
    }

    public boolean isTouchingFolder() {
        if (mIsPointerDown && LogUtils.sDebug) {
            LogUtils.d("Launcher.FolderMain", "point at FolderLayer, don't response DragLayer .");
        }
        // The drag layer reads this to stay out of gestures that began on the folder.
        return mIsPointerDown;
    }

    @Override
    public boolean getRunDropItemAnimation() {
        // Without a presenter the drop animation is reported as enabled, and setting it does
        // nothing.
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            return presenter.getRunDropItemAnimation();
        }
        return true;
    }

    @Override
    public void setRunDropItemAnimation(boolean runAnim) {
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.setRunDropItemAnimation(runAnim);
        }
    }

    /**
     * 是否显示Live Folder
     *
     * @return boolean
     */
    public boolean isMenuSolnoVexShowable() {
        // Requires bound info, one of the special folders, an active store service and the
        // favourite setting enabled for this folder's id.
        return mInfo != null && isSolnoVexInfo() && isSolnoVexActive()
                && LauncherSettingsObserver.getInstance().isFavoriteEnable(mInfo.getId());
    }

    /**
     * Activity-view items show their content image again, as a still picture in place of the live
     * view used while the folder is open.
     */
    public void resetUserAppItems() {
        FolderInfo folderInfo = getFolderInfo();

        if (folderInfo != null && folderInfo.getContents() != null) {
            VersionedList<ItemInfo2> infos = folderInfo.getContents();
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                ItemInfo2 itemInfo = infos.get(i);
                if (itemInfo instanceof LauncherActivityViewInfo
                        && itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
                    // The activity view shows its content image again instead of the live
                    // background it had while the folder was open.
                    LauncherActivityViewContainer container =
                            ((ActivityViewContainerPresenter) itemInfo.getItemView()).getContainer();
                    if (container != null) {
                        container.showContentImage();
                    }
                }
            }
        }
    }

    public void openSolnoVex() {
        // Returns when favourites are disabled or on products excluded by isSolnoVexSupported.
        if (!isSolnoVexSupported()) {
            return;
        }

        boolean isSolnoVex = isSolnoVexInfo();
        LogUtils.d("Launcher.FolderMain", "openSolnoVex is live folder : " + isSolnoVex);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && isSolnoVex) {
            // An inactive service hides the favourite panel; an active one shows it for this
            // folder.
            if (isSolnoVexActive()) {
                if (mInfo != null) {
                    // With animations on and lite mode off the panel slides in; otherwise it is
                    // shown at once without a transition.
                    if (!LauncherEnvironmentManager.getInstance().isAnimationDisabled()
                            && !LauncherEnvironmentManager.getInstance().isLiteMode()) {
                        // Runs when the transition ends. The panel is shown, raised and refreshed,
                        // but only if the folder is still open by the time the posted work runs.
                        Runnable taskEnd = new Runnable() {
                            @Override
                            public void run() {
                                final Launcher current = Launcher.getLauncher();
                                if (current != null && current.getHandler() != null) {
                                    current.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isOpen()) {
                                                current.getFavoriteLayout(true).setLastFolderId(mInfo.getId());
                                                current.getFavoriteLayout(true).show();
                                                current.getFavoriteLayout(false).bringToFront();
                                                refreshFavouriteOnAnimDone(current.getFavoriteLayout(false));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Runs right after taskEnd and repeats the show and raise steps without
                        // the refresh, again only while the folder is open.
                        Runnable animEnd = new Runnable() {
                            @Override
                            public void run() {
                                final Launcher current = Launcher.getLauncher();
                                if (current != null && current.getHandler() != null) {
                                    current.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isOpen()) {
                                                current.getFavoriteLayout(true).setLastFolderId(mInfo.getId());
                                                current.getFavoriteLayout(true).show();
                                                current.getFavoriteLayout(false).bringToFront();
                                            }
                                        }
                                    });
                                }
                            }
                        };

                        // The environment prepares the panel before its progress starts moving.
                        LauncherEnvironmentManager.getInstance().prepareSolnoVex();
                        startSolnoVexTransition(launcher, true, taskEnd, animEnd);
                    } else {
                        // Without animation the panel is shown directly for this folder's id.
                        launcher.getFavoriteLayout(true).setLastFolderId(mInfo.getId());
                        launcher.getFavoriteLayout(true).show();
                    }
                }
            } else {
                launcher.getFavoriteLayout(true).setVisibility(GONE);
            }
        }
    }

    /**
     * Slides the favourite panel in (show) or out over the folder's open time. taskEnd runs when
     * the panel's own progress is done, animEnd right after it.
     */
    private void startSolnoVexTransition(Launcher launcher, final boolean show, final Runnable taskEnd,
                                         final Runnable animEnd) {
        // Without a panel both callbacks run at once, so callers still get their end steps.
        final FavoriteTotalLayout layout = launcher.getFavoriteLayout(true);
        if (layout == null) {
            if (taskEnd != null) {
                taskEnd.run();
            }
            if (animEnd != null) {
                animEnd.run();
            }
            return;
        }
        // Progress runs from 0 to 1 when showing and from 1 to 0 when hiding, over the folder's
        // open time.
        ValueAnimator animator = show ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(SOLNOVEX_TRANSITION_DURATION);
        animator.setInterpolator(EASE_OUT_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.updateProgress((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both callbacks run from onAnimationEnd, which Android also calls after a cancel,
                // so they run however the transition stops.
                if (taskEnd != null) {
                    taskEnd.run();
                }
                if (animEnd != null) {
                    animEnd.run();
                }
            }
        });
        animator.start();
    }

    public void closeSolnoVex(boolean animate) {
        LogUtils.d("Launcher.FolderMain", "closeSolnoVex ");
        // Nothing to close when favourites are disabled.
        if (LauncherEnvironmentManager.getInstance().isFavouriteDisabled()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getFavoriteLayout(false) != null) {
            // The panel is closed only for a special folder whose panel is open, while the
            // controller is dismissed in every case.
            if (isSolnoVexInfo() && launcher.getFavoriteLayout(false).isOpen()) {
                launcher.getFavoriteLayout(false).close(animate);
            }
            if (launcher.getSolnoVexController() != null) {
                launcher.getSolnoVexController().dismiss();
            }
        }
    }

    public void refreshFavouriteOnAnimDone(FavoriteTotalLayout layout) {
        // Refreshes the panel only for an active special folder on a supported product.
        if (!isSolnoVexSupported()) {
            return;
        }
        boolean isSolnoVex = isSolnoVexInfo();
        boolean isActive = isSolnoVexActive();
        LogUtils.d("Launcher.FolderMain", "refreshFavouriteOnAnimDone isSolnoVex:" + isSolnoVex);
        if (isSolnoVex && isActive) {
            layout.refresh();
        }
    }

    public final boolean isSolnoVexSupported() {
        // Unsupported when favourites are disabled, or when the product name contains a fixed
        // marker substring; a null product name counts as supported.
        if (LauncherEnvironmentManager.getInstance().isFavouriteDisabled()) {
            return false;
        }
        String productName = DeviceUtils.getProductName();
        boolean isNex = productName != null && productName.contains("NEX");
        LogUtils.d("Launcher.FolderMain", "supportFavourite is NEX:" + isNex);
        return !isNex;
    }

    public final boolean isSolnoVexInfo() {
        // Without bound info no folder counts as special.
        FolderInfo info = mInfo;
        if (info == null) {
            return false;
        }
        // On the one device checked by isSpecialDeviceAndAndroid9, only id 1 counts.
        if (isSpecialDeviceAndAndroid9()) {
            LogUtils.d("Launcher.FolderMain", "isOnlyHaveRecommendFolder is true");
            return mInfo.getId() == 1L;
        }
        // Id 1 with one specific title string from resources is excluded; otherwise membership in
        // the special id set decides.
        if (mInfo.getId() == 1L && LauncherApplication.getLauncherContext().getResources().getString(2131886608)
                .equals(mInfo.getTitle())) {
            LogUtils.d("Launcher.FolderMain", "not real live folder, return false");
            return false;
        }
        return LauncherSpecialConstants.specialIds.contains(mInfo.getId());
    }

    public final boolean isSolnoVexActive() {
        // Active only when the server switch is on, the store app's version code is at least 3400
        // and the store is active; all three must hold.
        int appVersionCode = LauncherUtilities.getAppVersionCode(LauncherApplication.getLauncherContext(),
                LauncherSpecialConstants.appStorePackage);
        boolean isActive = LauncherSettingsObserver.getInstance().isAppstoreActive();
        boolean serverSwitch = SolnoVexManager.getInstance().isEnabled();
        LogUtils.d("Launcher.FolderMain",
                "isSolnoVexActive appVersionCode:" + appVersionCode + ",isActive:" + isActive + ",serverSwitch:"
                        + serverSwitch);
        return serverSwitch && appVersionCode >= 3400 && isActive;
    }

    /**
     * 用最后一个item替换文件夹时的缩放动画
     *
     * @param view             替换创建的View
     * @param replaceDirection 替换方向
     * @param spanX            item的spanX
     * @param spanY            item的spanY
     * @param cellX            item原来在文件夹中的cellX
     * @param cellY            item原来在文件夹中的cellY
     */
    public final void applyFolderOpenAnim(final View view, int replaceDirection, int spanX, int spanY,
                                          int cellX, int cellY) {
        // Scales the new icon up from 0.175 to its final scale over 250 ms. The pivot starts at
        // the corner given by the anchoring, shifted to where the item sat in the folder preview.
        if (view == null) {
            return;
        }
        // Hotseat icons end at the hotseat's item scale, all others at 1.
        float folderItemScale = computeViewScale(view);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", 0.175f, folderItemScale);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "scaleY", 0.175f, folderItemScale);
        int iconSize = LauncherEnvironmentManager.getInstance().getIconSize();
        int[] position = computePreviewItemPosition(iconSize, cellX, cellY);

        int pivotX;
        int pivotY;
        // Anchoring 1 pivots from the top-right, 2 from the bottom-right, 3 from the bottom-left,
        // and 0 or -1 from the top-left. With anchoring 2, a 1×1 item and a 144 px icon, the base
        // pivot is (144, 144).
        switch (replaceDirection) {
            case 1:
                pivotX = spanX * iconSize;
                pivotY = 0;
                break;
            case 2:
                pivotX = spanX * iconSize;
                pivotY = iconSize * spanY;
                break;
            case 3:
                pivotX = 0;
                pivotY = iconSize * spanY;
                break;
            default:
                pivotX = 0;
                pivotY = 0;
                break;
        }
        // The custom pivot is set only when the final scale is at least 1, so a smaller hotseat
        // scale keeps the view's current pivot.
        if (folderItemScale >= 1f) {
            view.setPivotX(pivotX + position[0]);
            view.setPivotY(pivotY + position[1]);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator2);
        animatorSet.setDuration(250L);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d("Launcher.FolderMain", "anim start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The pivot goes back to the centre when the animation ends or is cancelled, so
                // later scale changes grow from the middle.
                view.setPivotX(view.getWidth() / 2.0F);
                view.setPivotY(view.getHeight() / 2.0F);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setPivotX(view.getWidth() / 2.0F);
                view.setPivotY(view.getHeight() / 2.0F);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * 计算item在文件夹预览图上的位置
     *
     * @param iconSize  图标大小
     * @param itemCellX item的cellX
     * @param itemCellY item的cellY
     * @return x和y的位置
     */
    public final int[] computePreviewItemPosition(int iconSize, int itemCellX, int itemCellY) {
        // Estimates where an item at (itemCellX, itemCellY) appears inside the folder icon's
        // preview: the cell offset within the preview, plus the icon's margins inside its cell,
        // plus the preview's own offset.
        final int statusBarHeight = BarUtil.getStatusBarHeight();
        final boolean isRtl = LauncherEnvironmentManager.getInstance().isRtl();
        CellLayout2 cellAndSpan = mFolderIcon.getCellAndSpan();
        int additionalTopMargin = LauncherConfig.getInstance().getFolderTopMargin();
        // The part of the folder icon's height above the icon itself, used as the vertical step
        // between preview rows.
        int distanceScreenTopToOutBorder = mFolderIcon.getHeight() - iconSize;
        int folderCellX = cellAndSpan.getCellX();
        //计算选中的图层，在preview上的缩放比
        float folderItemCellLayoutScale = FolderIconUtilities.getPreviewScale(cellAndSpan.getMorphState(),
                iconSize, LayoutMetrics.getLayoutStyle(), false);
        //选中的图标，在preview上的绝对坐标
        float absoluteInnerX = itemCellX * ((additionalTopMargin * itemCellX + iconSize) * folderItemCellLayoutScale);
        float absoluteInnerY = (iconSize + distanceScreenTopToOutBorder * itemCellY) * folderItemCellLayoutScale * itemCellY;

        // The folder bitmap is built only to read its intrinsic width for the margin below.
        Drawable originIcon = new BitmapDrawable(LauncherApplication.getLauncherContext().getResources(),
                IconFactory.createFolderBitmap(mFolderIcon.getInfo(), iconSize));
        float scale = FolderIconUtilities.getFolderIconScale(mFolderIcon);
        //图标距离左侧的相对移动距离
        float marginLeft = ((mFolderIcon.getItemContainer() == -101L
                ? LauncherEnvironmentManager.getInstance().getHotseatCellWidth()
                : LauncherEnvironmentManager.getInstance().getCellWidth())
                - originIcon.getIntrinsicWidth()) / 2.0F * scale;
        float previewSize = FolderIconUtilities.getPreviewSizeActual(cellAndSpan, iconSize, false);
        //图标距离上侧的相对移动距离
        float marginTop = mFolderIcon.getItemContainer() != -101L
                ? LauncherConfig.getInstance().getWorkspaceCellPaddingTop() * scale : marginLeft;

        Point point = FolderIconUtilities.getPreviewOffset(
                getFolderIcon().getFolderPreviewIcon().getPreviewX().getIntrinsicWidth(),
                getFolderIcon().getFolderPreviewIcon().getPreviewX().getIntrinsicHeight(),
                Math.round(previewSize),
                Math.round(previewSize),
                mFolderIcon.getCellAndSpan(),
                ThemeUtils.getColorStyle(), false);
        // The preview offset is scaled by the same folder-icon scale as the margins.
        float horizontalMargin = point.x * scale;
        float verticalMargin = point.y * scale;

        return new int[]{
                Math.round(marginLeft + horizontalMargin + absoluteInnerX),
                Math.round(marginTop + verticalMargin + absoluteInnerY)
        };
    }

    public float getEndScale() {
        // Only a folder in the hotseat container ends at the hotseat's item scale; every other
        // folder ends at 1.
        return getFolderInfo().getContainer() == -101L && Launcher.getLauncher() != null
                && Launcher.getLauncher().getHotseat() != null
                ? Launcher.getLauncher().getHotseat().getItemScale() : 1.0F;
    }

    /**
     * 文件夹打开动画结束
     */
    public void openFolderAnimEnd() {
        // Called when the open animation ends: listeners are told first, then the view's transform
        // is reset and drag hints and rects are updated on the UI thread, then the icon and the
        // finish listener are told.
        FolderAnimListener listener = mCloseAnimEndListener;
        if (listener != null) {
            listener.onOpenAnimEnd();
        }
        // Marks the folder as shown before the posted UI work runs, because updateDragHintIfNeeded
        // checks this flag.
        mIsShown = true;

        Activity tempLauncher = Launcher.getLauncher();
        if (tempLauncher != null) {
            // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so on
            // another thread it runs after the icon and finish listener below.
            tempLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //文件夹启动动画结束的时候，把缩放和transform都置为默认值
                    setVisibility(VISIBLE);
                    setAlpha(1.0F);
                    setTranslationX(0.0F);
                    setTranslationY(0.0F);
                    setScaleX(1.0F);
                    setScaleY(1.0F);
                    Launcher launcher = Launcher.getLauncher();
                    // The favourite panel is raised above the folder and refreshed only when
                    // isMenuSolnoVexShowable allows it.
                    if (isMenuSolnoVexShowable() && launcher != null && launcher.getFavoriteLayout(false) != null) {
                        launcher.getFavoriteLayout(false).bringToFront();
                        refreshFavouriteOnAnimDone(launcher.getFavoriteLayout(false));
                    }
                    // Drag hints come first because they depend on the current state; the outline
                    // and container rect are then restored, and empty pages are trimmed for the
                    // user-folder state.
                    updateDragHintIfNeeded();
                    setHideCellLayoutDragOutline(false);
                    updateFolderContainerRect();
                    removeEmptyScreenOnOpened();
                }
            });
        }

        FolderIcon folderIcon = mFolderIcon;
        if (folderIcon != null) {
            folderIcon.onFolderOpenAnimEnd();
        }
        // The listener field is cleared before the call, so each finish listener fires once even
        // if it sets a new one.
        FinishListener finishListener = mAnimationFinishListener;
        if (finishListener != null) {
            mAnimationFinishListener = null;
            finishListener.onFinish();
        }
    }

    /**
     * 文件夹中是否有多于一个Item
     *
     * @return boolean
     */
    public boolean hasMultipleItems() {
        // An unbound folder counts as having fewer than two items.
        if (getFolderInfo() != null) {
            return getFolderInfo().getContentCount() > 1;
        }
        return false;
    }

    public void openFolder(boolean animated) {
        // The slider indicator is reset before any early return.
        mFolderIndicator.reset();
        // A folder already on the drag layer is treated as already open: the presenter's open is
        // cancelled and nothing else runs.
        if (isFolderExistInLauncher()) {
            LogUtils.d("Launcher.FolderMain", "the folder exist, so return");
            if (mPresenter instanceof FolderPresenter) {
                ((FolderPresenter) mPresenter).cancelOpen();
            }
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        // Without a launcher the open is also cancelled through the presenter.
        if (launcher == null) {
            if (mPresenter instanceof FolderPresenter) {
                ((FolderPresenter) mPresenter).cancelOpen();
            }
            return;
        }
        // Trace sections are opened and closed in matching pairs, with the system UI section
        // nested inside the third phase.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderOpen_" + (animated ? "Anim" : ""));

        if (getFolderIcon() != null) {
            getFolderIcon().onFolderOpening();
        }
        // In multi-window mode the navigation bar color is set directly: a clipped-bitmap screen
        // that is not large uses the wallpaper's background color, and all other cases use -2.
        if (launcher.isInMultiWindowMode()) {
            boolean isClipBitmapScreen = LauncherEnvironmentManager.getInstance().getScreenConfig().isClipBitmapScreen();
            if (!LauncherEnvironmentManager.getInstance().isLargeScreen()) {
                if (isClipBitmapScreen) {
                    // A clipped-bitmap screen takes the wallpaper's background color for the bar.
                    int color = LauncherWallpaperManager.getInstance().getBgColor();
                    LauncherWallpaperManager.getInstance().changeNavigationBarColorInMultiWindowMode(launcher, color,
                            LauncherWallpaperManager.getInstance().isNavBarWhiteStyle(), false, "openFolder");
                } else {
                    LauncherWallpaperManager.getInstance().changeNavigationBarColorInMultiWindowMode(launcher, -2,
                            LauncherWallpaperManager.getInstance().isNavBarWhiteStyle(), false, "openFolder");
                }
            } else {
                LauncherWallpaperManager.getInstance().changeNavigationBarColorInMultiWindowMode(launcher, -2,
                        LauncherWallpaperManager.getInstance().isNavBarWhiteStyle(), false, "openFolder");
            }
        } else {
            // set current navigation color
            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(launcher, "openFolder");
            // set the current status bar color
            LauncherWallpaperManager.getInstance().updateStatusBarColor(launcher, "openFolder");
        }
        // The favourite panel opens with the folder only on screens that are not large.
        if (!LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            openSolnoVex();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderOpen_p2");
        // The folder is shown on the drag layer, above the workspace, while it is open; the
        // close animation takes it off again.
        DragLayer openLayer = launcher.getDragLayer();
        if (openLayer != null && getParent() != openLayer) {
            // A view can have only one parent, so it is removed from any other group before
            // joining the drag layer.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            openLayer.addView(this);
        }
        bringToFront();
        // Layout sizes are refreshed before the item-count check and before the animation, so both
        // work on the current window size.
        adjustFolderPagesIfNeeded();
        updateFolderItemsNum();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderOpen_p3");
        // Widgets and activity views in the folder are told it is opening before the animation
        // starts.
        updateSolnoVexWidgets(true);

        mOpenAnimController.animateOpen(animated);

        // 如果不是第一页 则移动到第一页
        int currentPage = mFolderPagedView.getCurrentPage();
        LogUtils.d("Launcher.FolderMain", "folder -open- currentPage:" + currentPage
                + " animated: " + animated + ", mLastModeAndLandscape =" + mLastModeAndLandscape);
        // Each open starts on the first page, without a scroll animation.
        if (currentPage != 0) {
            mFolderPagedView.snapToPageImmediately(0);
        }

        registerOptionListeners(true);

        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            // The presenter is marked visible and the accessibility text is built after the
            // listeners are registered.
            presenter.setDrawerVisible(true);
        }
        refreshEditTitleUi();

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "SystemUi open fold");
        launcher.notifySystemUiFolderState(true);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        // Closes the outer third-phase section opened above.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void close(boolean animated) {
        // Returns early without a launcher, or when the folder is not on the drag layer. The mask
        // view is hidden even in the second case.
        LogUtils.d("Launcher.FolderMain", "folder -close- animated:" + animated);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.getFolderMaskView() != null) {
            launcher.getFolderMaskView().setVisibility(View.GONE);
        }
        if (!isFolderExistInLauncher()) {
            LogUtils.d("Launcher.FolderMain", "the folder not exist, so return");
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderClose_" + (animated ? "Anim" : ""));
        // In multi-window mode the bars are updated before the close starts, and again further
        // down.
        if (launcher.isInMultiWindowMode()) {
            LogUtils.d("Launcher.FolderMain",
                    "changeNavBarColorInBlurForCloseFolder is multiWindowMode : " + launcher.isInMultiWindowMode());
            LauncherWallpaperManager.getInstance().updateStatusAndNavigationBar(launcher, "Folder closeFolder");
        }
        // Widgets are told the folder is closing, widget state is reset and the favourite panel
        // closes, all before the close animation begins.
        updateSolnoVexWidgets(false);
        resetWidgetFolderState(false);
        closeSolnoVex(animated);
        mIsShown = false;
        mOpenFolderFromHover = false;
        // Clearing mIsShown and the hover flag before animating keeps drag hints from reappearing
        // during the close.
        mOpenAnimController.animateClose(animated);
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            presenter.setDrawerVisible(false);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderClose_p2");
        FolderInfo info = mInfo;
        // A hotseat folder's item icon gets an empty title again.
        if (info != null && info.getContainer() == -101L && mInfo.getItemIcon() != null) {
            mInfo.getItemIcon().setTitle("");
        }
        // The bars go back to the launcher's own colors once the folder no longer covers it.
        LauncherWallpaperManager.getInstance().updateStatusAndNavigationBar(launcher, "folderClosed");
        // Drag targets and the indicator presenters leave the controller and the chain as the
        // folder closes.
        registerOptionListeners(false);
        // The close is announced only while a screen reader listens.
        if (AccessibilityHelper.getInstance().isEnabled()) {
            AccessibilityHelper.getInstance().announce(String.format(mContext.getString(2131887480),
                    mTitleTextView.getText()));
        }
        LogUtils.d("Launcher.FolderMain", "folder close done");
        // The presenter leaves the chain here only when the folder is empty; a folder with items
        // keeps it for the next open.
        if (mPresenter instanceof FolderPresenter) {
            FolderInfo folderInfo = mInfo;
            if (folderInfo != null && folderInfo.getContentCount() == 0) {
                ResponsibilityChainManager.getInstance().removeItem((FolderPresenter) mPresenter);
            }
        }
        // Drag-out tips fade out over the short closing duration, and the favourite panel, if
        // open, fades back in.
        toggleDragOutAreaVisibility(false, true, true, true, "folderClose");
        // The current page's drag outline is hidden while the folder closes; onCloseAnimEnd shows
        // it again.
        setHideCellLayoutDragOutline(true);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "SystemUi close fold");
        launcher.notifySystemUiFolderState(false);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void onCloseAnimEnd() {
        // Any title edit still open is committed first, so a rename typed before closing is kept.
        doneEditFolderTitle();
        mIsShown = false;
        // The folder ends invisible with every transform reset, ready for the next open animation.
        setVisibility(View.INVISIBLE);
        setTranslationX(0.0F);
        setTranslationY(0.0F);
        setScaleX(1.0F);
        setScaleY(1.0F);
        Launcher launcher = Launcher.getLauncher();
        MorphItemIcon folderIcon = mFolderIcon;
        // The folder icon is made visible with no translation, full alpha and no pressed state,
        // since the open animation may have changed any of these.
        if (folderIcon != null) {
            folderIcon.setVisibility(View.VISIBLE);
            mFolderIcon.setTranslationX(0.0F);
            mFolderIcon.setTranslationY(0.0F);
            // Hotseat icons keep their scale. Other icons get 0.7 on large screens and otherwise
            // the end scale, which is 1 in this branch because it excludes the hotseat.
            if (getFolderInfo().getContainer() != -101L) {
                if (launcher != null && LauncherEnvironmentManager.getInstance().isLargeScreen()) {
                    mFolderIcon.setScaleX(0.7F);
                    mFolderIcon.setScaleY(0.7F);
                } else {
                    float endScale = getEndScale();
                    mFolderIcon.setScaleX(endScale);
                    mFolderIcon.setScaleY(endScale);
                }
            }
            mFolderIcon.setAlpha(1.0F);
            mFolderIcon.setItemIconDrawableAlpha(255);
            mFolderIcon.setIconPressed(false);
            mFolderIcon.setClickable(true);
            LogUtils.d("Launcher.FolderMain", "close folder notification num : "
                    + mInfo.getAttributes().getNotificationCount());
            mFolderIcon.onFolderCloseAnimEnd(true);
        }
        // The blur is removed only when this is the launcher's current folder, so closing a folder
        // that is no longer current leaves the blur alone.
        boolean isCurrentFolder = isCurrentFolder();
        LogUtils.d("Launcher.FolderMain",
                "onCloseAnimEnd launcher.getBlurView() hide folderTitle: " + mInfo.getTitle() + ",isCurrentFolder:"
                        + isCurrentFolder);
        if (launcher != null && launcher.getBlurView() != null && isCurrentFolder) {
            launcher.getBlurView().setAlpha(0.0F);
            launcher.getBlurView().setVisibility(View.GONE);
            DynamicIconUpdateManager.getInstance().setBlurShowing(false);
        }
        // The close runnable runs before the page refresh and is cleared, so it fires once.
        Runnable runnable = mCloseAnimEndRunnable;
        if (runnable != null) {
            runnable.run();
            mCloseAnimEndRunnable = null;
        }
        // In explore desktop mode every workspace page's icons are refreshed after a folder
        // closes.
        if (LauncherEnvironmentManager.getInstance().isExploreDesktopMode() && launcher != null
                && launcher.getWorkspace() != null) {
            int pageCount = launcher.getWorkspace().getPageCount();
            for (int i = 0; i < pageCount; i++) {
                CellLayout cellLayout = (CellLayout) launcher.getWorkspace().getChildAt(i);
                if (cellLayout.getPresenter() instanceof CellLayoutPresenter) {
                    ((CellLayoutPresenter) cellLayout.getPresenter()).refreshIcons();
                }
            }
        }
        // Activity views go back to their still image, the page outline returns and empty pages
        // are trimmed after the menu-state changes.
        resetUserAppItems();
        setHideCellLayoutDragOutline(false);
        removeEmptyScreenOnClosed();
    }

    public final void adjustFolderPagesIfNeeded() {
        if (Launcher.getLauncher() == null) {
            return;
        }
        // On large screens a layout change closes the favourite panel.
        if (LauncherEnvironmentManager.getInstance().isLargeScreen()) {
            closeSolnoVex(true);
        }
        // The window size changed: the cached dimensions are read again for the new size.
        LauncherConfig layoutConfig = LauncherConfig.getInstance();
        // Clearing the cache makes the following getters measure again for the new window size.
        layoutConfig.dimensionCache.clear();
        if (mFolderContainer != null) {
            // The title margin and height are the resource values multiplied by the current screen
            // scale.
            float scale = ScreenScaler.getInstance().getScreenScale(true);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFolderTitleView.getLayoutParams();
            layoutParams.topMargin = (int) (getResources().getDimension(2131166797) * scale);
            layoutParams.height = (int) (getResources().getDimension(2131166812) * scale);
            mFolderTitleView.setLayoutParams(layoutParams);
            // Both sides of the title get the folder's left margin plus the cell's horizontal
            // padding: 40 + 12 gives 52 px on each side.
            int sidePadding = layoutConfig.getCellPaddingHorizontal(true);
            int padding = layoutConfig.getFolderLeftMargin() + sidePadding;
            mFolderTitleView.setPaddingRelative(padding, 0, padding, 0);
            // The indicator and pages adapt their own layouts after the title, and the tips follow
            // last.
            mFolderIndicator.adaptLayout();
            mFolderPagedView.updateLayout();
        }
        updateDragOutViewLayout();
    }

    public void setTitleTextColorForWallpaper(boolean isDarkUI) {
        int textColor = LauncherApplication.getAppContext().getResources().getColor(2131100060);
        mTitleTextView.setTextColor(textColor);
    }

    public void resetFolderIconAlpha() {
        ItemIcon folderIcon = mFolderIcon;
        // Restores the folder icon's drawable to full opacity (255).
        if (folderIcon != null) {
            folderIcon.setItemIconDrawableAlpha(255);
        }
    }

    /**
     * 适配Talkback
     */
    public final void setupTitleAccessibility() {
        // Indicator适配
        if (mFolderIndicator != null) {
            // The indicator's description is built at hover time, so it names the current page:
            // page index 0 of 3 is read as page 1 of 3.
            mFolderIndicator.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER && mFolderPagedView != null) {
                        mFolderIndicator.setContentDescription(String.format(Folder.this.getContext().
                                        getString(2131887334),
                                mFolderPagedView.getCurrentPage() + 1,
                                mFolderPagedView.getPageCount()));
                    }
                    // Returning false leaves the hover to the normal handling after the
                    // description is set.
                    return false;
                }
            });
            AccessibilityHelper.setActionLabels(mFolderIndicator, null, getContext().getString(2131887373), false);
        }
        // 文件夹名称适配
        if (mTitleTextView != null) {
            // The title's description is a fixed prefix plus the folder title.
            mTitleTextView.setContentDescription(getResources().getString(2131887331) + mInfo.getTitle());
            AccessibilityHelper.setActionLabels(mTitleTextView,
                    getResources().getString(2131887472), getContext().getString(2131887436), false);
        }
    }

    /**
     * 核对文件夹中item view的个数和数据的个数, 不一致则重新绑定
     */
    public final void updateFolderItemsNum() {
        // Compares the number of item views across all pages with the number of items in the info,
        // and rebinds the folder icon when they differ.
        FolderInfo info = mInfo;
        int infoListSize;
        if (info != null) {
            // Locked folders are never checked.
            if (info.isLocked()) {
                return;
            }
            infoListSize = mInfo.getContentCount();
        } else {
            infoListSize = 0;
        }
        int viewSize = 0;
        if (mFolderPagedView != null) {
            // Every page's container children are counted, so the count covers all pages, not only
            // the visible one.
            for (int i = 0; i < mFolderPagedView.getChildCount(); i++) {
                CellLayout cellLayout = (CellLayout) mFolderPagedView.getChildAt(i);
                if (cellLayout != null) {
                    ShortcutAndWidgetContainer container = cellLayout.getShortcutAndWidgetContainer();
                    if (container != null) {
                        viewSize += container.getChildCount();

                        //调试模式
                        if (i == 0 && LogUtils.sDebug) {
                            StringBuilder for_log = new StringBuilder();
                            LogUtils.appendLog("Launcher.FolderMain", for_log,
                                    "viewNum: containerType:"
                                            + container.getCellLayoutType()
                                            + ",getContainer" + container, false);
                            for (int viewIndex = 0; viewIndex < container.getChildCount(); viewIndex++) {
                                View view = container.getChildAt(viewIndex);
                                ItemInfo2 itemInfo;
                                if (view instanceof ItemIcon) {
                                    itemInfo = ((ItemIcon) view).getInfo();
                                } else if (view instanceof LauncherActivityViewContainer) {
                                    itemInfo = ((LauncherActivityViewContainer) view).getInfo();
                                } else if (view instanceof LauncherAppWidgetHostView) {
                                    itemInfo = ((LauncherAppWidgetHostView) view).getInfo();
                                    if (view.getVisibility() == View.VISIBLE
                                            && view.getAlpha() == 0f) {
                                        LogUtils.d("Launcher.FolderMain", "setAlpha:");
                                        view.setAlpha(1f);
                                    }
                                } else {
                                    itemInfo = null;
                                }
                                LogUtils.appendLog("Launcher.FolderMain", for_log, "viewNum: "
                                                + "getVisibility:" + view.getVisibility()
                                                + ":getAlpha:" + view.getAlpha()
                                                + ":getScaleX:" + view.getScaleX()
                                                + ":itemInfo:" + getItemDebugInfo(itemInfo)
                                        , false);
                            }
                            LogUtils.appendLog("Launcher.FolderMain", for_log, "## end", true);
                        }
                    }
                }
            }
        }
        LogUtils.d("Launcher.FolderMain", "viewNum:" + viewSize + ",infoNum:" + infoListSize);
        // A mismatch rebinds through the folder icon, which requires both an icon and info.
        if (infoListSize != viewSize && mFolderIcon != null && mInfo != null) {
            LogUtils.d("Launcher.FolderMain", "rebind Data start");
            mFolderIcon.rebind(mInfo, false);
        }
    }

    /**
     * 获取itemView对应的缩放比, Hotseat中的图标使用Hotseat的缩放比
     *
     * @param itemView 当前的item view
     * @return float 缩放比
     */
    public final float computeViewScale(View itemView) {
        // Only ItemIcon views in the hotseat container take the hotseat's item scale; every other
        // view stays at 1.
        if (itemView instanceof ItemIcon) {
            ItemInfo2 itemInfo = ((ItemIcon) itemView).getPresenter().getInfo();
            if (itemInfo != null && itemInfo.getContainer() == -101L && Launcher.getLauncher() != null
                    && Launcher.getLauncher() != null && Launcher.getLauncher().getHotseat() != null) {
                return Launcher.getLauncher().getHotseat().getItemScale();
            }
        }
        return 1.0F;
    }

    /**
     * 打开文件夹时隐藏文件夹以外的无障碍节点, 关闭时恢复
     */
    public void setOpenOrCloseFolderImportant(boolean isOpen) {
        // While the folder is open, the launcher views behind it hide their descendants from
        // accessibility so TalkBack stays in the folder; on close the same views go back to
        // automatic importance.
        final Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            if (isOpen) {
                // In menu state the workspace, indicator, menu container, preview and drop-target
                // bar are hidden; in other states the workspace, hotseat and indicator are hidden.
                if (launcher.isMenuState()) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        ViewCompat.setImportantForAccessibility(workspace, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                    SliderIndicator indicator = launcher.getSliderIndicator();
                    if (indicator != null) {
                        ViewCompat.setImportantForAccessibility(indicator, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    MenuRootContainer menuRootContainer = launcher.getMenuRootContainer();
                    if (menuRootContainer != null) {
                        ViewCompat.setImportantForAccessibility(menuRootContainer, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    WorkspacePreview preview = launcher.getWorkspacePreview();
                    if (preview != null) {
                        ViewCompat.setImportantForAccessibility(preview, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    ShakeDropTargetBar shakeDropTargetBar = launcher.getShakeDropTargetBar();
                    if (shakeDropTargetBar != null) {
                        ViewCompat.setImportantForAccessibility(shakeDropTargetBar, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        ViewCompat.setImportantForAccessibility(workspace, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    Hotseat hotseat = launcher.getHotseat();
                    if (hotseat != null) {
                        ViewCompat.setImportantForAccessibility(hotseat, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }

                    SliderIndicator indicator = launcher.getSliderIndicator();
                    if (indicator != null) {
                        ViewCompat.setImportantForAccessibility(indicator, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            } else {
                if (launcher.isMenuState()) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        ViewCompat.setImportantForAccessibility(workspace, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }

                    SliderIndicator indicator = launcher.getSliderIndicator();
                    if (indicator != null) {
                        // The slider indicator goes back to YES rather than AUTO, so it stays
                        // focusable on its own.
                        ViewCompat.setImportantForAccessibility(indicator, IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }

                    MenuRootContainer menuRootContainer = launcher.getMenuRootContainer();
                    if (menuRootContainer != null) {
                        ViewCompat.setImportantForAccessibility(menuRootContainer, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }

                    WorkspacePreview preview = launcher.getWorkspacePreview();
                    if (preview != null) {
                        ViewCompat.setImportantForAccessibility(preview, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }

                    ShakeDropTargetBar shakeDropTargetBar = launcher.getShakeDropTargetBar();
                    if (shakeDropTargetBar != null) {
                        ViewCompat.setImportantForAccessibility(shakeDropTargetBar, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }
                } else {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        ViewCompat.setImportantForAccessibility(workspace, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }

                    Hotseat hotseat = launcher.getHotseat();
                    if (hotseat != null) {
                        ViewCompat.setImportantForAccessibility(hotseat, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }

                    SliderIndicator indicator = launcher.getSliderIndicator();
                    if (indicator != null) {
                        ViewCompat.setImportantForAccessibility(indicator, IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
            }
        }
    }

    /**
     * Folder是否已经加入DragLayer
     */
    public boolean isFolderExistInLauncher() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        ViewGroup container = launcher.getDragLayer();
        // Membership in the drag layer is the open test used by openFolder and close.
        return container != null && container.indexOfChild(this) != -1;
    }

    @Override
    public boolean isOpen() {
        // Openness is decided by the presenter; without one the folder is never open.
        ScreenDrawer presenter = mPresenter;
        if (presenter != null) {
            return presenter.isOpen();
        }
        return false;
    }

    /**
     * 两个手指都在文件夹区域外抬起时关闭文件夹
     */
    public final void closeFolderOnSecondPointUp(MotionEvent event, ActivePointer pointer) {
        // Closes the folder when the given pointer both went down and came up outside the
        // container rect that the caller put in mTempRect.
        if (pointer == null) {
            return;
        }
        // A scroll in progress is never treated as a tap outside.
        if (mFolderPagedView.isPageMoving()) {
            if (LogUtils.sDebug) {
                LogUtils.w("Launcher.FolderMain", "Folder is scrolling , so don't close folder .");
            }
            return;
        }
        // The pointer must still be in the event; an index of -1 means it is not, and nothing
        // happens.
        int pointerIndex = event.findPointerIndex(pointer.getPointerId());
        if (pointerIndex == -1) {
            if (LogUtils.sDebug) {
                LogUtils.w("Launcher.FolderMain", "closeFolderOnSecondPointUp pointerIndex == -1.");
            }
            return;
        }
        int firstX = (int) pointer.getDownMotionX();
        int firstY = (int) pointer.getDownMotionY();
        int secondX = (int) event.getX(pointerIndex);
        int secondY = (int) event.getY(pointerIndex);
        // With a container from x 100 to 900, a down at x 50 and an up at x 60 close the folder;
        // if either point is inside, it stays open.
        if (!mTempRect.contains(firstX, firstY) && !mTempRect.contains(secondX, secondY)) {
            FolderInfo info = mInfo;
            // Locked folders stay open. The state mapping matches the other close paths.
            if (info != null && !info.isLocked()) {
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    Launcher.LauncherState state = launcher.getState();
                    if (state == Launcher.LauncherState.USER_FOLDER_DRAG) {
                        state = Launcher.LauncherState.DRAG;
                    } else if (state == Launcher.LauncherState.USER_FOLDER) {
                        state = Launcher.LauncherState.WORKSPACE;
                    }
                    launcher.setState(state, this);
                    LogUtils.d("Launcher.FolderMain", "closeFolderOnSecondPointUp setState == " + state);
                }
                return;
            }
        }
        LogUtils.d("Launcher.FolderMain", "Folder closeFolderOnSecondPointUp: return:");
    }

    /**
     * 拖拽时判断是否进入左右拖出区域并切换高亮
     */
    public void updateDragOutHighlight(float x, float y, DragObject dragObject) {
        // Chooses which drag-out tip to highlight from the drag position, checking the left tip
        // first.
        View view = dragObject.getDragView().getItemView();
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        view.getWidth();
        view.getHeight();
        // Tip rects are filled on first use while the tips are visible.
        updateTipRects();
        int left = mLeftTipRect.left;
        int touchX = (int) x;
        // Each side is probed one touch slop toward its tip: with a slop of 24, a left tip ending
        // at x 80 and a drag at x 100, the probe at 76 lies inside the left tip.
        int leftX = Math.max(left, touchX - slop);
        int rightX = Math.min(mRightTipRect.right - 1, touchX + slop);
        int touchY = (int) y;
        boolean inLeft = mLeftTipRect.contains(leftX, touchY);
        boolean inRight = mRightTipRect.contains(rightX, touchY);
        // Only one tip is highlighted at a time. Leaving both areas fades the left highlight if it
        // is on, and otherwise the right one.
        if (inLeft) {
            if (!mLeftTipShown) {
                toggleShowHighLightAnimation(mLeftDragOutView, true, true);
            }
        } else if (inRight) {
            if (!mRightTipShown) {
                toggleShowHighLightAnimation(mRightDragOutView, true, true);
            }
        } else if (mLeftTipShown) {
            toggleShowHighLightAnimation(mLeftDragOutView, false, true);
        } else if (mRightTipShown) {
            toggleShowHighLightAnimation(mRightDragOutView, false, true);
        }
    }

    public void onMenuStateChanged(boolean enterMenu, boolean anim) {
        // Menu-state fades are skipped when favourites are disabled.
        if (LauncherEnvironmentManager.getInstance().isFavouriteDisabled()) {
            return;
        }
        toggleDragOutAreaVisibilityOnMenuState(enterMenu, anim, "menuChanged");
    }

    /**
     * 在Indicator可见区域基础上向上下扩展, 作为Indicator的点击区域
     */
    public Rect computeTipRect(Rect rect) {
        // Widens the rect by 2 dp above and below, clamped to the folder's height. At density 3
        // the offset is 6 px, so a rect from 100 to 140 becomes 94 to 146.
        Rect result = new Rect();
        float density = LauncherApplication.getLauncherContext().getResources().getDisplayMetrics().density;
        result.left = rect.left;
        int top = rect.top;
        int offset = (int) (density * 2.0F);
        result.top = Math.max(top - offset, 0);
        result.right = rect.right;
        result.bottom = Math.min(rect.bottom + offset, getHeight());
        return result;
    }

    public final void updateFavouriteForMenuState(boolean enterMenu, boolean isFavouriteOpen, FavoriteTotalLayout layout) {
        // Entering menu hides an open favourite panel, leaving menu shows it again, and a closed
        // panel is never changed.
        if (enterMenu) {
            if (isFavouriteOpen) {
                setFavouriteAlpha(layout, 0.0F);
                setFavouriteVisibility(layout, View.GONE);
            }
        } else if (isFavouriteOpen) {
            setFavouriteAlpha(layout, 1.0F);
            setFavouriteVisibility(layout, View.VISIBLE);
        }
    }

    public void toggleDragOutAreaVisibility(final boolean showDrag, final boolean needRefreshFavourite, boolean anim,
                                            boolean isFolderClosing, String caller) {
        // Fades the drag-out tips in or out and fades the favourite panel the opposite way. In the
        // menu folder state only the tips change.
        final FavoriteTotalLayout favouriteLayout = Launcher.getLauncher() != null
                ? Launcher.getLauncher().getFavoriteLayout(false) : null;
        final boolean isFavouriteOpen = favouriteLayout != null && favouriteLayout.isOpen();
        final boolean isMenuFolderState = Launcher.getLauncher() != null && Launcher.getLauncher().isMenuFolderState();
        LogUtils.d("Launcher.FolderMain",
                "toggleDragOutAreaVisibility showDrag:" + showDrag + ",needRefreshFavourite:" + needRefreshFavourite
                        + ",anim:" + anim + ",isMenuFolderState:" + isMenuFolderState + ",isFavouriteOpen:"
                        + isFavouriteOpen + ",isFolderClosing:" + isFolderClosing + ",caller:" + caller);
        // A running fade is cancelled first so only one animation writes the tip and panel alphas.
        ValueAnimator animator = mDragOutAnimator;
        if (animator != null && animator.isRunning()) {
            LogUtils.d("Launcher.FolderMain", "toggleDragOutAreaVisibility cancel last animation");
            mDragOutAnimator.cancel();
        }
        // When hiding the tips while the panel is already fully visible there is nothing to fade,
        // and the accessibility setting at the end is left as it was.
        if (isFavouriteOpen && !showDrag && favouriteLayout.getVisibility() == View.VISIBLE
                && favouriteLayout.getAlpha() == 1.0F) {
            LogUtils.d("Launcher.FolderMain", "toggleDragOutAreaVisibility favorite already show, no need anim");
            return;
        }
        if (anim) {
            ValueAnimator dragOutAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            mDragOutAnimator = dragOutAnimator;
            // Fades last 50 ms when the folder is closing and 167 ms otherwise.
            if (isFolderClosing) {
                dragOutAnimator.setDuration(50L);
            } else {
                dragOutAnimator.setDuration(167L);
            }
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter("folder-dragOut") {
                @Override
                public void onUpdate(ValueAnimator valueAnimator) {
                    // The menu folder state animates only the tips; other states also cross-fade
                    // the favourite panel.
                    if (isMenuFolderState) {
                        onMenuDragOutAnimUpdate(valueAnimator, showDrag);
                    } else {
                        onDragOutAnimUpdate(valueAnimator, showDrag, isFavouriteOpen, needRefreshFavourite, favouriteLayout);
                    }
                }

                @Override
                public void onEnd(Animator animation) {
                    // When the fade ends, hidden tips are set to GONE with alpha 0, and showing
                    // tips in the normal state hides the open favourite panel.
                    if (isMenuFolderState) {
                        if (!showDrag) {
                            updateTipViews(false, 0.0F, View.GONE, false);
                        }
                    } else if (showDrag) {
                        if (isFavouriteOpen) {
                            setFavouriteAlpha(favouriteLayout, 0.0F);
                            setFavouriteVisibility(favouriteLayout, View.GONE);
                        }
                    } else {
                        updateTipViews(false, 0.0F, View.GONE, false);
                    }
                }

                @Override
                public void onStart(Animator animation) {
                    // Showing tips makes them visible at alpha 0 before the first frame; hiding
                    // them outside menu makes the open panel visible at alpha 0 so it can fade in.
                    if (isMenuFolderState) {
                        if (showDrag) {
                            updateTipViews(true, 0.0F, View.VISIBLE, false);
                        }
                    } else if (showDrag) {
                        updateTipViews(true, 0.0F, View.VISIBLE, false);
                    } else if (isFavouriteOpen) {
                        setFavouriteAlpha(favouriteLayout, 0.0F);
                        setFavouriteVisibility(favouriteLayout, View.VISIBLE);
                    }
                }
            };
            mDragOutAnimator.setInterpolator(EASE_IN_INTERPOLATOR);
            mDragOutAnimator.addUpdateListener(listener);
            mDragOutAnimator.addListener(listener);
            mDragOutAnimator.start();
        } else if (showDrag) {
            if (isFavouriteOpen) {
                setFavouriteAlpha(favouriteLayout, 0.0F);
                setFavouriteVisibility(favouriteLayout, View.GONE);
            }
            updateTipViews(true, 0.16F, View.VISIBLE, false);
        } else {
            if (isMenuFolderState) {
                if (isFavouriteOpen) {
                    setFavouriteAlpha(favouriteLayout, 0.0F);
                    setFavouriteVisibility(favouriteLayout, View.GONE);
                }
            } else if (isFavouriteOpen) {
                setFavouriteAlpha(favouriteLayout, 1.0F);
                setFavouriteVisibility(favouriteLayout, View.VISIBLE);
            }
            updateTipViews(false, 0.0F, View.INVISIBLE, false);
        }
        // While tips are shown the folder hides its descendants from accessibility; hiding them
        // restores automatic importance.
        if (!showDrag) {
            ViewCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            ViewCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public void toggleDragOutAreaVisibilityOnMenuState(final boolean enterMenu, boolean anim, String caller) {
        Launcher launcher = Launcher.getLauncher();
        boolean isFavouriteOpen = false;
        FavoriteTotalLayout layout;
        if (launcher != null) {
            layout = Launcher.getLauncher().getFavoriteLayout(false);
        } else {
            layout = null;
        }
        if (layout != null && layout.isOpen()) {
            isFavouriteOpen = true;
        }
        LogUtils.d("Launcher.FolderMain",
                "toggleDragOutAreaVisibilityOnMenuState enterMenu:" + enterMenu + ",anim:" + anim
                        + ",isFavouriteOpen:" + isFavouriteOpen + ",caller:" + caller);
        if (anim) {
            // A running fade is cancelled first, so its end step no longer runs.
            ValueAnimator animator = mMenuStateAnimator;
            if (animator != null && animator.isRunning()) {
                LogUtils.d("Launcher.FolderMain", "toggleDragOutAreaVisibilityOnMenuState cancel last running animation");
                mMenuStateAnimator.cancel();
            }
            mMenuStateAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            mMenuStateAnimator.setDuration(167L);
            mMenuStateAnimator.setInterpolator(EASE_IN_INTERPOLATOR);
            final boolean favouriteOpen = isFavouriteOpen;
            final FavoriteTotalLayout favouriteLayout = layout;
            mMenuStateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    if (favouriteOpen) {
                        // Entering menu fades the open panel from 1 to 0, leaving fades it from 0
                        // to 1; at a fraction of 0.25 that is 0.75 or 0.25.
                        float alpha = enterMenu ? 1.0F - animatedFraction : animatedFraction;
                        setFavouriteAlpha(favouriteLayout, alpha);
                    }
                }
            });
            mMenuStateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end step sets the final alpha and visibility even if a frame was
                    // skipped.
                    updateFavouriteForMenuState(enterMenu, favouriteOpen, favouriteLayout);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Leaving menu makes the panel visible at alpha 0 before it fades in.
                    if (!enterMenu && favouriteOpen) {
                        setFavouriteAlpha(favouriteLayout, 0.0F);
                        setFavouriteVisibility(favouriteLayout, View.VISIBLE);
                    }
                }
            });
            mMenuStateAnimator.start();
        } else {
            // Without animation the final alpha and visibility are applied at once.
            updateFavouriteForMenuState(enterMenu, isFavouriteOpen, layout);
        }
    }

    public void toggleShowHighLightAnimation(final View view, final boolean highLight, boolean anim) {
        float highLightAlpha = 0.3F;
        if (anim) {
            ValueAnimator animator = mHighLightAnimator;
            // While a highlight fade runs, new requests are dropped, and the shown flags below are
            // not updated either.
            if (animator != null && animator.isRunning()) {
                LogUtils.d("Launcher.FolderMain", "toggleShowHighLightAnimation anim is running return");
                return;
            }
            // Nothing changes when the view is not visible and its alpha is already the target.
            if ((highLight && view.getAlpha() == 0.3F || !highLight && view.getAlpha() == 0.16F)
                    && view.getVisibility() != View.VISIBLE) {
                LogUtils.d("Launcher.FolderMain",
                        "toggleShowHighLightAnimation alpha already highlight or invisible:" + view.getVisibility());
                return;
            }
            mHighLightAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            mHighLightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    if (highLight) {
                        // Fades from the alpha captured at start toward 0.3 when highlighting, or
                        // toward 0.16 when not. From 0.16 at fraction 0.5 the highlight gives
                        // 0.23; from 0.3 at 0.5 the un-highlight gives 0.23.
                        view.setAlpha(mHighLightStartAlpha + (0.3F - mHighLightStartAlpha) * animatedFraction);
                    } else {
                        view.setAlpha((mHighLightStartAlpha - 0.16F) * (1.0F - animatedFraction) + 0.16F);
                    }
                }
            });
            mHighLightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.d("Launcher.FolderMain",
                            "toggleShowHighLightAnimation onAnimationStart view: " + String.valueOf(view)
                                    + ",highLight: " + highLight);
                    // The start alpha is read when the animation starts, so the fade continues
                    // from the view's current value.
                    mHighLightStartAlpha = view.getAlpha();
                }
            });
            mHighLightAnimator.setInterpolator(EASE_IN_INTERPOLATOR);
            mHighLightAnimator.setDuration(167L);
            mHighLightAnimator.start();
        } else {
            // Without animation the alpha jumps to 0.3 or 0.16.
            view.setAlpha(!highLight ? 0.16F : highLightAlpha);
        }
        // Highlighting marks only the view's own side; un-highlighting clears both sides' flags.
        if (highLight) {
            if (view == mLeftDragOutView) {
                mLeftTipShown = true;
            } else if (view == mRightDragOutView) {
                mRightTipShown = true;
            }
        } else {
            mLeftTipShown = false;
            mRightTipShown = false;
        }
    }

    public void toggleTipViewVisibility(boolean anim, final boolean firstPage, final boolean lastPage) {
        if (anim) {
            // Only tips whose visibility must change are animated. The left tip hides on the first
            // page and the right tip hides on the last page.
            final boolean leftNeedAnim = needToggle(firstPage, mLeftDragOutView);
            final boolean rightNeedAnim = needToggle(lastPage, mRightDragOutView);
            LogUtils.d("Launcher.FolderMain",
                    "toggleTipViewVisibility leftNeedAnim:" + leftNeedAnim + ",rightNeedAnim:" + rightNeedAnim);
            if (leftNeedAnim || rightNeedAnim) {
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setDuration(167L);
                animator.setInterpolator(EASE_IN_INTERPOLATOR);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedFraction = valueAnimator.getAnimatedFraction();
                        // A hiding tip fades from 0.16 to 0 and a showing tip from 0 to 0.16; at a
                        // fraction of 0.5 both are at 0.08.
                        float leftAlpha = firstPage ? (1.0F - animatedFraction) * 0.16F : animatedFraction * 0.16F;
                        float rightAlpha = lastPage ? (1.0F - animatedFraction) * 0.16F : animatedFraction * 0.16F;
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
                        // Hidden tips become GONE at the end, and shown tips become VISIBLE at the
                        // start, so they fade in visibly.
                        if (leftNeedAnim && firstPage) {
                            setLeftTipVisibility(View.GONE);
                        }
                        if (rightNeedAnim && lastPage) {
                            setRightTipVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (leftNeedAnim && !firstPage) {
                            setLeftTipVisibility(View.VISIBLE);
                        }
                        if (rightNeedAnim && !lastPage) {
                            setRightTipVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        } else {
            // Without animation the first page hides the left tip and the last page hides the
            // right one; a single page hides both.
            setLeftTipAlpha(firstPage ? 0.0F : 0.16F);
            setLeftTipVisibility(firstPage ? View.GONE : View.VISIBLE);
            setRightTipAlpha(!lastPage ? 0.16F : 0.0F);
            setRightTipVisibility(!lastPage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 提示view是否需要切换可见性: 需要隐藏时当前可见, 或需要显示时当前不可见
     */
    public final boolean needToggle(boolean hide, View view) {
        // A tip needs changing when it should hide but is visible, or should show but is not.
        if (hide) {
            return view.getVisibility() == View.VISIBLE;
        }
        return view.getVisibility() != View.VISIBLE;
    }

    public void updateDragHintIfNeeded() {
        // Shows the drag tips when the folder is shown during a folder drag, and runs the menu
        // fade in the menu folder state.
        if (Launcher.getLauncher() != null) {
            Launcher.LauncherState state = Launcher.getLauncher().getState();
            LogUtils.d("Launcher.FolderMain", "updateDragHintIfNeeded mIsShown:" + mIsShown + ",state:" + state);
            boolean isShown = mIsShown;
            if (isShown && (state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.MENU_FOLDER_DRAG)) {
                toggleDragOutAreaVisibility(true, false, true, false, "folderOpen");
            } else if (isShown && state == Launcher.LauncherState.MENU_FOLDER) {
                toggleDragOutAreaVisibilityOnMenuState(true, true, "folderOpen");
            }
        }
    }

    public void updateTipViewOnPageScroll() {
        // During a folder drag, page changes re-fade the tips for the new first or last page.
        if (Launcher.getLauncher() != null) {
            Launcher.LauncherState state = Launcher.getLauncher().getState();
            boolean firstPage = isFirstPage();
            boolean lastPage = isLastPage();
            LogUtils.d("Launcher.FolderMain",
                    "updateTipViewOnPageScroll state:" + state + ",firstPage:" + firstPage + ",lastPage:" + lastPage
                            + ",mIsShown:" + mIsShown);
            if (mIsShown && (state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.MENU_FOLDER_DRAG)) {
                toggleTipViewVisibility(true, firstPage, lastPage);
            }
        }
    }

    /**
     * 更新左右提示view, 显示拖拽时第一页不显示左侧, 最后一页不显示右侧
     */
    public void updateTipViews(boolean showDrag, float alpha, int visibility, boolean onlyAlpha) {
        // When showing drag tips, the left tip is skipped on the first page and the right tip on
        // the last; when hiding, both are set. With onlyAlpha the visibility argument is ignored.
        if (showDrag) {
            if (!isFirstPage()) {
                setLeftTipAlpha(alpha);
                if (!onlyAlpha) {
                    setLeftTipVisibility(visibility);
                }
            }
            if (!isLastPage()) {
                setRightTipAlpha(alpha);
                if (!onlyAlpha) {
                    setRightTipVisibility(visibility);
                }
            }
        } else {
            setLeftTipAlpha(alpha);
            if (!onlyAlpha) {
                setLeftTipVisibility(visibility);
            }
            setRightTipAlpha(alpha);
            if (!onlyAlpha) {
                setRightTipVisibility(visibility);
            }
        }
    }

    public final void onDragOutAnimUpdate(ValueAnimator animator, boolean showDrag, boolean isFavouriteOpen,
                                          boolean needRefreshFavourite, FavoriteTotalLayout layout) {
        // The tips fade in to 0.16 or out to 0. The open panel fades the opposite way, or stays at
        // 0 when needRefreshFavourite is false.
        float animatedFraction = animator.getAnimatedFraction();
        updateTipViews(showDrag, showDrag ? 0.16F * animatedFraction : 0.16F * (1.0F - animatedFraction),
                View.VISIBLE, true);
        if (isFavouriteOpen) {
            setFavouriteAlpha(layout, !needRefreshFavourite ? 0.0F : showDrag ? 1.0F - animatedFraction : animatedFraction);
        }
    }

    public final void onMenuDragOutAnimUpdate(ValueAnimator animator, boolean showDrag) {
        // The menu variant fades only the tips, with the same 0.16 peak.
        float animatedFraction = animator.getAnimatedFraction();
        updateTipViews(showDrag, showDrag ? animatedFraction * 0.16F : (1.0F - animatedFraction) * 0.16F,
                View.VISIBLE, true);
    }

    public final void setFavouriteAlpha(FavoriteTotalLayout layout, float alpha) {
        // A null panel is ignored, so callers need not check it.
        if (layout != null) {
            layout.setContentAlpha(alpha);
        }
    }

    public final void setFavouriteVisibility(FavoriteTotalLayout layout, int visibility) {
        if (layout != null) {
            layout.setContentVisibility(visibility);
        }
    }

    public final void setLeftTipAlpha(float alpha) {
        // Setters skip the call when the value would not change.
        if (mLeftDragOutView.getAlpha() != alpha) {
            mLeftDragOutView.setAlpha(alpha);
        }
    }

    public final void setLeftTipVisibility(int visibility) {
        if (mLeftDragOutView.getVisibility() != visibility) {
            mLeftDragOutView.setVisibility(visibility);
        }
    }

    public final void setRightTipAlpha(float alpha) {
        if (mRightDragOutView.getAlpha() != alpha) {
            mRightDragOutView.setAlpha(alpha);
        }
    }

    public final void setRightTipVisibility(int visibility) {
        if (mRightDragOutView.getVisibility() != visibility) {
            mRightDragOutView.setVisibility(visibility);
        }
    }

    /**
     * 计算左右提示view在DragLayer中的区域
     */
    public final void updateTipRects() {
        // Tip rects are measured once, while they are empty and the tip is visible, and then kept.
        DragLayer layer = Launcher.getLauncher().getDragLayer();
        if (layer != null) {
            if (mLeftTipRect.isEmpty() && mLeftDragOutView.getVisibility() == View.VISIBLE) {
                layer.getDescendantRectRelativeToSelf(mLeftDragOutView, mLeftTipRect);
            }
            if (mRightTipRect.isEmpty() && mRightDragOutView.getVisibility() == View.VISIBLE) {
                layer.getDescendantRectRelativeToSelf(mRightDragOutView, mRightTipRect);
            }
        }
    }

    public void updateFolderContainerRect() {
        // The folder rect uses the title's left, top and right edges and the indicator's bottom
        // edge; both hit rects are in their parents' coordinates.
        if (mFolderTitleView != null && mFolderContainer != null) {
            Rect topRect = new Rect();
            mFolderTitleView.getHitRect(topRect);
            Rect containerRect = new Rect();
            mFolderIndicator.getHitRect(containerRect);
            Rect folderRect = mFolderRect;
            folderRect.left = topRect.left;
            folderRect.top = topRect.top;
            folderRect.right = topRect.right;
            folderRect.bottom = containerRect.bottom;
            Rect indicatorRect = new Rect();
            mAnimIndicator.getGlobalVisibleRect(indicatorRect);
            mFolderIndicatorRect = computeTipRect(indicatorRect);
            // Before layout the bottom edge is 0, so a dimension resource times the display
            // density is used instead.
            if (mFolderRect.bottom == 0) {
                float density = LauncherApplication.getLauncherContext().getResources().getDisplayMetrics().density;
                float dimension = LauncherApplication.getLauncherContext().getResources().getDimension(2131168945);
                mFolderRect.bottom = (int) (density * dimension);
            }
            LogUtils.d("Launcher.FolderMain",
                    "updateFolderContainerRect topRect:" + topRect + ",containerRect:" + containerRect
                            + ",mFolderRect:" + mFolderRect);
        }
    }

    /**
     * 通知文件夹中的widget和activity view文件夹打开或关闭
     */
    public void updateSolnoVexWidgets(boolean open) {
        // Tells each widget and activity view in the folder that the folder is opening or closing.
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo != null && folderInfo.getContents() != null) {
            VersionedList<ItemInfo2> infos = folderInfo.getContents();
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                ItemInfo2 itemInfo = infos.get(i);
                if (itemInfo instanceof LauncherAppWidgetInfo && itemInfo.getPresenter() instanceof AppWidgetPresenter) {
                    LauncherAppWidgetHostView hostView = ((AppWidgetPresenter) itemInfo.getPresenter()).getHostView();
                    if (hostView != null) {
                        LauncherAppWidgetView launcherAppWidgetView = hostView.getLauncherAppWidgetView();
                        // The bundle carries the workspace page, the widget's page and whether the
                        // launcher is in front, when a workspace exists; isDrag is always true.
                        Bundle bundle = new Bundle();
                        Launcher launcher = Launcher.getLauncher();
                        if (launcher != null && launcher.getWorkspace() != null) {
                            bundle.putInt("nowPage", launcher.getWorkspace().getCurrentPage());
                            bundle.putInt("widgetPage", hostView.getWidgetPageIndex());
                            bundle.putBoolean("isFront", !launcher.isInBackground());
                        }
                        bundle.putBoolean("isDrag", true);
                        if (launcherAppWidgetView != null) {
                            // Opening and closing send different event codes to the widget view
                            // and to its host view.
                            if (open) {
                                launcherAppWidgetView.sendFolderEvent(80, bundle);
                                hostView.notifyFolderStateChanged(true, 21, -1);
                            } else {
                                launcherAppWidgetView.sendFolderEvent(81, bundle);
                                hostView.notifyFolderStateChanged(false, 20, -1);
                            }
                        }
                    }
                }
                // Activity views get the folder id on open; on close they also turn their animated
                // widget off.
                if (itemInfo instanceof LauncherActivityViewInfo
                        && itemInfo.getItemView() instanceof ActivityViewContainerPresenter) {
                    LauncherActivityViewContainer container =
                            ((ActivityViewContainerPresenter) itemInfo.getItemView()).getContainer();
                    if (container != null) {
                        if (open) {
                            container.setFolderOpening(folderInfo.getId());
                        } else {
                            container.setFolderClosing(folderInfo.getId());
                            container.setAnimWidgetActive(false, 20, -1);
                        }
                    }
                }
            }
        }
    }

    public void resetWidgetFolderState(boolean open) {
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo != null && folderInfo.getContents() != null) {
            VersionedList<ItemInfo2> infos = folderInfo.getContents();
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                ItemInfo2 itemInfo = infos.get(i);
                // Only widget items with a host view are told; every other item is skipped.
                if (itemInfo instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) itemInfo;
                    if (widgetInfo.getHostView() != null) {
                        // The widget is told the folder is closed (event 20, as on close).
                        widgetInfo.getHostView().notifyFolderStateChanged(false, 20, -1);
                    }
                }
            }
        }
    }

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
        // A widget refresh is scheduled while the folder is open. The delay is the larger of 500
        // ms and the recents launch duration, plus 100 ms, so a duration of 336 ms gives 600 ms.
        if (getPresenter() != null && isOpen()) {
            long delay = Math.max(500L, QuickstepAppTransitionManagerImpl.RECENTS_LAUNCH_DURATION) + 100L;
            ((FolderPresenter) getPresenter()).refreshWidgetsDelayed(delay, false);
        }
    }

    @Override
    public void onActivityStopped() {
    }
}
