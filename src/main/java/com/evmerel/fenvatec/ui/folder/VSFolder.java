/*
 * Implements the open-folder panel that sits on the launcher's drag layer. It binds a FolderInfo
 * into a paged grid with a slider indicator and a workspace page indicator, edits and saves the
 * folder title, and passes drag-and-drop and item-change callbacks to its
 * FolderContract.Presenter. Touches are tracked through a TouchTracker for up to two pointers, so
 * a tap or a second-finger release outside the content rectangle moves the launcher out of its
 * folder state. open() and close() register and unregister the paged view and indicator container
 * with DragManager and DataManager, and hand the transition to a FolderAnimController. During
 * drags, a bottom drag-out area and left and right edge tips fade in and out, and a tip is
 * highlighted while the dragged item nears it.
 */
package com.evmerel.fenvatec.ui.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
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

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.collection.DataList;
import com.evmerel.fenvatec.data.config.IconAnimConfig;
import com.evmerel.fenvatec.data.manager.DataManager;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.FolderMoveInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.touch.TouchTracker;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.PointerTracker;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.VSWorkspaceIndicatorContainer;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.ShortcutAndWidgetContainer;
import com.evmerel.fenvatec.ui.contract.DropTargetView;
import com.evmerel.fenvatec.ui.contract.FolderContract;
import com.evmerel.fenvatec.ui.presenter.AppItemData;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.presenter.FolderPresenter;
import com.evmerel.fenvatec.ui.presenter.FolderPresenterImpl;
import com.evmerel.fenvatec.ui.presenter.SliderIndicatorPresenter;
import com.evmerel.fenvatec.ui.presenter.WorkspaceIndicatorPresenter;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragListener;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.dragndrop.DropTarget2;
import com.evmerel.fenvatec.ui.helper.ComponentIconFactory;
import com.evmerel.fenvatec.ui.helper.DragLayerUtils;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.DesktopConfig;
import com.evmerel.fenvatec.ui.hotseat.VSHotseatCellLayout;
import com.evmerel.fenvatec.ui.hotseat.FenvaTecHotseat;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.indicator.FenvaTecSliderIndicator;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.input.InputMethodUtils;

import java.util.ArrayList;

/**
 * Built from the folder layout by inflate2(). onFinishInflate looks up every child view and
 * creates the animation controller, so bindInfo, open, close and the touch handlers all depend on
 * inflation having finished first. Most drop-target callbacks do nothing themselves and simply
 * forward to the presenter when one is set.
 */
public class VSFolder extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, FenvaTecLauncher.ConfigChangeListener, DropTargetView {
    private static ColorFilter dimFilter = new PorterDuffColorFilter(2013265920, PorterDuff.Mode.SRC_ATOP);
    private int contentHeight;
    private int contentWidth;
    /**
     * One animator is shared by both edge tips. toggleHighlight refuses to start a new highlight
     * while this one is still running, so fast drags cannot stack fades on top of each other.
     */
    private ValueAnimator highlightAnimator;
    /**
     * Alpha of the tip when the current highlight animation started. The update listener
     * interpolates from this value, so a fade that begins part-way continues from the tip's
     * present alpha instead of jumping to 0.16 or 0.3.
     */
    private float highlightBaseAlpha;
    private boolean replacing;
    private FolderContract.Presenter presenter;
    private VSFolderPagedView folderPagedView;
    private FenvaTecSliderIndicator indicator;
    private RelativeLayout folderTitleView;
    private RelativeLayout folder;
    /**
     * Set to true by onConfigChanged and read through isConfigurationChanged. This class never
     * resets it; callers clear it with setConfigurationChanged(false).
     */
    private boolean configurationChanged;
    private FolderInfo folderInfo;
    private TouchTracker touchController;
    /**
     * Scratch rectangle in this folder's coordinates. It is refilled by getViewRect right before
     * each read. The ACTION_UP path in onTouchEvent reuses it for the title editor's bounds after
     * the content check, so no caller may expect it to still hold the content rectangle later.
     */
    private Rect folderRect;
    /**
     * True once a second pointer has gone down during a drag in the current gesture, and reset on
     * each ACTION_DOWN. On ACTION_UP it decides whether the release counts as a tap outside the
     * folder or as the end of a second-pointer gesture.
     */
    private boolean multiTouch;
    /**
     * True from ACTION_DOWN until ACTION_UP in onInterceptTouchEvent. Other code reads it through
     * isTouchingFolder.
     */
    private boolean touchingFolder;
    private TextView titleTextView;
    private EditText titleEditText;
    private View titleEditBg;
    private View clearTitleView;
    /**
     * Two-element buffer reused by getViewRect so that mapping a view's origin does not allocate
     * an array each time.
     */
    private int[] tmpLocation;
    private VSFolderIcon folderIcon;
    private Context context;
    private VSWorkspaceIndicatorContainer workspaceIndicatorContainer;
    private WorkspaceIndicatorPresenter workspaceIndicatorPresenter;
    private ImageView folderBg;
    /**
     * Created in onFinishInflate. Many methods call it without a null check, including
     * onTouchEvent, isOpenAnimRunning and getNeedCloseFolderIcon, so none of them may run before
     * inflation.
     */
    private FolderAnimController animHelper;
    private LongPressHelper longClickHandler;
    private View newIcon;
    private FolderLayoutListener layoutListener;
    /**
     * Whether the folder counts as open. onOpened sets it to true; close and onClosed set it to
     * false. It gates the drag hints and the tip updates, and isShown() returns it in place of
     * View's own visibility test.
     */
    private boolean isShown;
    private boolean openFolderFromHover;
    @Deprecated
    ValueAnimator openAnimator;
    /**
     * One-shot action. onClosed runs it and then clears it, so each registration fires at most
     * once.
     */
    private Runnable closeAnimEndRunnable;
    private boolean lastModeAndLandscape;
    /**
     * Set by onLongClick when a long press enters or stays in menu mode. consumeLongClick clears
     * it and reports whether it had been set, which lets ACTION_UP swallow the release that ends a
     * long press.
     */
    private boolean longClickPending;
    private int[] openFolderLocation;
    private Rect tmpRect;
    private FrameLayout bottomDragOutArea;
    private View bottomDragOutAreaBg;
    private ImageView bottomDragOutImg;
    private View leftTip;
    private View rightTip;
    /**
     * Resting alpha of a visible edge tip. Highlighted tips rise to 0.3, and the drag-out
     * background at full strength is 0.15. Method bodies repeat these values as literals, so
     * changing one means changing both the field and those literals.
     */
    private final float lowAlpha = 0.16f;
    private final float highlightAlpha = 0.3f;
    private final float dragOutAlpha = 0.15f;
    /**
     * Kept so that a new menu-state fade can cancel the one still running before it starts.
     */
    private ValueAnimator menuDragOutAnimator;
    /**
     * Which tip currently counts as highlighted. updateDragHighlight reads these flags to avoid
     * restarting a highlight on every drag move; toggleHighlight sets and clears them.
     */
    private boolean leftTipHighlighted = false;
    private boolean rightTipHighlighted = false;
    /**
     * Tip bounds in drag-layer coordinates, filled by updateTipRects. Each rectangle is measured
     * only while it is still empty.
     */
    private Rect leftTipRect = new Rect();
    private Rect rightTipRect = new Rect();
    private final static PathInterpolator openInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Easing used by every 167 ms fade in this class: the drag-out area, the edge tips and the tip
     * highlight.
     */
    private final static PathInterpolator closeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    public VSFolder(Context context) {
        this(context, null);
    }

    public VSFolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFolder(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * All constructors end here. The constructor only allocates scratch buffers and the touch
     * tracker and reads the content dimensions. Child views do not exist yet and are looked up
     * later in onFinishInflate.
     */
    public VSFolder(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        touchController = new TouchTracker(getContext());
        tmpLocation = new int[2];
        folderRect = new Rect();
        contentWidth = 0;
        contentHeight = 0;
        contentWidth = getResources().getDimensionPixelSize(com.evmerel.launcher2.R.dimen.folder_content_width);
        contentHeight = getResources().getDimensionPixelSize(com.evmerel.launcher2.R.dimen.folder_content_height);
        openFolderLocation = new int[2];
        tmpRect = new Rect();
        isShown = false;
        openFolderFromHover = false;
        openAnimator = null;
        closeAnimEndRunnable = null;
        lastModeAndLandscape = false;
        longClickPending = false;
    }

    /**
     * Reapplies the title bar's top margin and height, the content's height and top margin, and
     * the indicator's bottom margin. Then it asks the paged view to lay itself out again. It is
     * called from open and from onConfigChanged, so resource or config changes take effect on the
     * next open. Before onFinishInflate has set folder it does nothing.
     */
    private void relayoutTitleAndContent() {
        ConfigManager configManager = ConfigManager.getInstance();
        // reload() comes before getDesktopConfig() so that the indicator margin read below
        // reflects the current configuration rather than a cached one.
        configManager.reload();
        DesktopConfig desktopConfig = configManager.getDesktopConfig();
        if (folder != null) {
            FrameLayout.LayoutParams newParam = (FrameLayout.LayoutParams) folderTitleView.getLayoutParams();
            newParam.topMargin = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_title_content_top_margin) * 1.0f);
            newParam.height = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_title_top_height) * 1.0f);
            folderTitleView.setLayoutParams(newParam);
            newParam = (FrameLayout.LayoutParams) folder.getLayoutParams();
            newParam.height = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_content_height) * 1.0f);
            newParam.topMargin = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_content_top_margin) * 1.0f);//Content的顶部margin
            folder.setLayoutParams(newParam);
            ViewGroup.MarginLayoutParams newMarginLp = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
            int newBottomMr = (int) (desktopConfig.getIndicatorBottomMargin() * 1.0f);
            newMarginLp.bottomMargin = newBottomMr;//indicator距离文件夹底部
            indicator.setLayoutParams(newMarginLp);
            // Clears any vertical offset on the indicator, so that the new bottom margin alone
            // decides where it sits.
            indicator.setTranslationY(0.0f);
            folderPagedView.updateLayout();
        }
    }

    /**
     * Maps the animation fraction to alpha values. Showing at fraction 0.5 gives a background of
     * 0.075, an image of 0.5 and tips of 0.08. Hiding runs the same values in reverse.
     */
    private void updateDragOutAreaAlpha(ValueAnimator animator, boolean isShow) {
        float fraction = animator.getAnimatedFraction();
        float bgAlpha = isShow ? 0.15f * fraction : 0.15f * (1.0f - fraction);
        bottomDragOutAreaBg.setAlpha(bgAlpha);
        float imgAlpha = isShow ? fraction : 1.0f - fraction;
        bottomDragOutImg.setAlpha(imgAlpha);
        // The last argument puts updateTipsAlpha in window-state mode, so only the tips' alpha
        // changes. The visibility argument of 0 is ignored there.
        updateTipsAlpha(isShow, isShow ? fraction * 0.16f : (1.0f - fraction) * 0.16f, 0, true);
    }

    /**
     * Same mapping as the two-argument form, but the drag-out area itself is faded only when
     * isGeneral is true. The menu-folder path passes false unless its own start callback had to
     * make the area visible, so an area that was already showing is left alone while the tips
     * still fade.
     */
    private void updateDragOutAreaAlpha(ValueAnimator animator, boolean isShow, boolean isGeneral) {
        float fraction = animator.getAnimatedFraction();
        if (isGeneral) {
            float bgAlpha = isShow ? 0.15f * fraction : 0.15f * (1.0f - fraction);
            bottomDragOutAreaBg.setAlpha(bgAlpha);
            float imgAlpha = isShow ? fraction : 1.0f - fraction;
            bottomDragOutImg.setAlpha(imgAlpha);
        }

        updateTipsAlpha(isShow, isShow ? fraction * 0.16f : (1.0f - fraction) * 0.16f, 0, true);
    }

    /**
     * Only pointer ids 0 and 1 are handled; releases of any further pointers are ignored.
     */
    private void handlePointerUp(MotionEvent event, int pointerIndex) {
        if (touchController == null) {
            return;
        }

        int id = event.getPointerId(pointerIndex);
        if (id == 0) {
            if (touchController.getFirstPointer() != null) {
                touchController.onFirstPointerUp();
            }

        } else if (id == 1 && touchController.getSecondPointer() != null) {
            // If scrollToNextPage() is false, the release is passed to the second pointer's
            // tracker with its view. Otherwise the pointer is released without that handling.
            if (!folderPagedView.scrollToNextPage()) {
                touchController.getSecondPointer().onPointerUp(this, event, touchController.getSecondView());
            } else {
                touchController.releasePointer(touchController.getSecondPointer(), touchController.getSecondView(), false);

            }

            // closeFolderOnSecondPointUp reads folderRect, so the rectangle must be refreshed
            // right before the call. onSecondPointerUp comes last because the close check still
            // needs the second pointer's down position.
            getViewRect(folder, folderRect);
            closeFolderOnSecondPointUp(event, touchController.getSecondPointer());
            touchController.onSecondPointerUp();
        }
    }

    /**
     * Leaves the folder state when a second finger both went down and came up outside the content
     * rectangle. It returns early while scrollToNextPage() is true, or when the pointer no longer
     * appears in this event (findPointerIndex returns -1).
     */
    private void closeFolderOnSecondPointUp(MotionEvent event, PointerTracker second) {
        if (second == null) {
            return;
        }

        if (folderPagedView.scrollToNextPage()) {
            if (LogUtils2.Logger.DEBUG) {
                LogUtils2.Logger.warn("Launcher.FolderMain", "Folder is scrolling , so don't close folder .");
            }
            return;
        }

        String msg = "Folder closeFolderOnSecondPointUp: return:";
        int secondIndex = event.findPointerIndex(second.getPointerId());
        if (secondIndex == -1) {
            if (LogUtils2.Logger.DEBUG) {
                LogUtils2.Logger.warn("Launcher.FolderMain", "closeFolderOnSecondPointUp pointerIndex == -1.");
            }
        } else {
            int x1 = (int) second.getDownX();
            int y1 = (int) second.getDownY();
            int x2 = (int) event.getX(secondIndex);
            int y2 = (int) event.getY(secondIndex);
            // Example: with a content rectangle of (100,200)-(980,1400), a second finger that goes
            // down at (50,150) and lifts at (60,160) is outside at both ends, so USER_FOLDER
            // becomes WORKSPACE. If the finger went down inside the rectangle, nothing changes. A
            // removed folder is never closed this way.
            if (!folderRect.contains(x1, y1) && !folderRect.contains(x2, y2) && folderInfo != null && !folderInfo.isRemoved()) {
                FenvaTecLauncher verLauncher = FenvaTecLauncher.getInstance();
                if (verLauncher == null) {
                    return;
                }

                // USER_FOLDER_DRAG becomes DRAG and USER_FOLDER becomes WORKSPACE. Any other state
                // is passed to setState unchanged, including MENU_FOLDER, which the single-finger
                // path in onTouchEvent instead maps to MENU.
                FenvaTecLauncher.LauncherState2 state = verLauncher.getState();
                if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG) {
                    state = FenvaTecLauncher.LauncherState2.DRAG;
                } else if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
                    state = FenvaTecLauncher.LauncherState2.WORKSPACE;
                }

                verLauncher.setState(state, this);
                msg = "closeFolderOnSecondPointUp setState == " + state;
            }

            LogUtils2.Logger.debug("Launcher.FolderMain", msg);
        }
    }

    /**
     * Pops a freshly placed icon in by scaling it from 0 to its drag scale over 250 ms. Does
     * nothing for a null view.
     */
    private void animateIconIn(final View view) {
        if (view == null) {
            return;
        }

        float dragScale = getDragScale(view);
        ObjectAnimator scaleXanimator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, dragScale});
        ObjectAnimator scaleYanimator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f, dragScale});
        // With a scale of 1.0 the icon grows out of its top-left corner. A smaller scale from
        // getDragScale keeps the existing pivot.
        if (dragScale >= 1.0f) {
            view.setPivotX(0.0f);
            view.setPivotY(0.0f);
        }

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(scaleXanimator, scaleYanimator);
        anim.setDuration(250L);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // The pivot is put back to the centre on both cancel and end, so later scale
                // effects on this icon start from the middle again.
                view.setPivotX((float) view.getWidth() / 2.0f);
                view.setPivotY((float) view.getHeight() / 2.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setPivotX((float) view.getWidth() / 2.0f);
                view.setPivotY((float) view.getHeight() / 2.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Fills rect with the view's bounds in this folder's coordinates. Only the origin goes through
     * the transforms; the size is the view's unscaled width and height.
     */
    private void getViewRect(View view, Rect rect) {
        tmpLocation[0] = 0;
        tmpLocation[1] = 0;
        mapToFolderCoords(view, tmpLocation);
        rect.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + view.getWidth(), tmpLocation[1] + view.getHeight());
    }

    /**
     * Maps a point inside v to this folder's coordinates. It applies v's matrix and adds its left
     * and top offsets. Then, for each ancestor, it subtracts that ancestor's scroll, applies its
     * matrix and adds its offsets. Example: a view at left 10, top 20 with no transform, inside a
     * parent at left 5, top 100 with no scroll, maps (0,0) to (15,120).
     */
    private void mapToFolderCoords(View v, int[] pos) {
        float[] point = new float[]{(float) pos[0], (float) pos[1]};
        v.getMatrix().mapPoints(point);
        point[0] = point[0] + (float) v.getLeft();
        point[1] = point[1] + (float) v.getTop();

        // The walk stops at this folder or at the first parent that is not a View. For a view
        // outside this folder, the result is therefore relative to the top of its hierarchy.
        for (ViewParent vp = v.getParent(); vp instanceof View && vp != this; vp = vp.getParent()) {
            v = (View) vp;
            point[0] = point[0] - (float) v.getScrollX();
            point[1] = point[1] - (float) v.getScrollY();
            v.getMatrix().mapPoints(point);
            point[0] = point[0] + (float) v.getLeft();
            point[1] = point[1] + (float) v.getTop();
        }

        // Each coordinate is rounded to the nearest whole pixel, so 15.5 becomes 16.
        pos[0] = Math.round(point[0]);
        pos[1] = Math.round(point[1]);
    }

    /**
     * Sets the text and then sizes it in pixels (unit 0 is COMPLEX_UNIT_PX). Non-empty text is
     * sized from its display length. Null or empty text gets the hint size, so a cleared editor
     * shows its hint at that size.
     */
    private void setTitleText(TextView view, String content) {
        view.setText(content);
        float size = -1.0f;
        if (content != null && content.length() != 0) {
            size = computeTitleSize(getDisplayLength(content));
        } else {
            size = (float) getResources().getDimensionPixelSize(com.evmerel.launcher2.R.dimen.folder_top_title_hint_size);
        }

        view.setTextSize(0, size);
    }

    /**
     * Shrinks the title linearly from max at length 0 to five ninths of max at length 24. With max
     * = 54 px, min is 30, so length 12 gives 54 - 24 * 12 / 24 = 42 px and length 24 gives 30 px.
     * Lengths above 24 fall below min; the editor's watcher caps typed titles at 24.
     */
    private float computeTitleSize(int length) {
        float max = getContext().getResources().getDimensionPixelSize(com.evmerel.launcher2.R.dimen.folder_title_size);
        float min = max * 5.0f / 9.0f;
        float size = max - ((max - min) * (float) length) / 24.0f;
        return size;
    }

    /**
     * Counts characters in the range tested by isChineseChar as two units and every other char as
     * one. For example, "ab" followed by one such character gives 1 + 1 + 2 = 4.
     */
    private int getDisplayLength(CharSequence content) {
        int len = 0;

        for (int i = 0; i < content.length(); ++i) {
            if (isChineseChar(content.charAt(i))) {
                len += 2;
            } else {
                ++len;
            }
        }

        return len;
    }

    /**
     * Scans the drag layer's children from the top (last child) downwards and returns the first
     * VSFolder whose presenter reports a drag in progress. A folder on the layer without a
     * presenter or without a drag is only logged. Null is returned when there is no launcher, no
     * drag layer or no match.
     */
    public static VSFolder findOpenFolder(FenvaTecLauncher launcher) {
        if (launcher == null) {
            return null;
        }

        FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return null;
        }

        int count = dragLayer.getChildCount();

        for (int i = count - 1; i >= 0; --i) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof VSFolder) {
                VSFolder folder = (VSFolder) child;
                if (folder.isDragInProgress()) {
                    return folder;
                }

                LogUtils2.Logger.warn("Launcher.FolderMain", "folder is on drayLayer, but closed");
            }
        }

        return null;
    }

    /**
     * Copies characters while budget remains, taking two units for characters in the isChineseChar
     * range and one otherwise. The check happens before each character is taken, so a two-unit
     * character taken with one unit left is still kept. For example, 23 Latin letters followed by
     * one such character keeps all 24 chars, a width of 25.
     */
    private String truncateToWidth(String str, int linebreakWidth) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < str.length(); ++i) {
            if (linebreakWidth <= 0) {
                break;
            }

            char c = str.charAt(i);
            if (isChineseChar(c)) {
                linebreakWidth -= 2;
            } else {
                --linebreakWidth;
            }

            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }

    /**
     * These four setters only touch the view when the value actually changes. Per-frame animation
     * updates therefore skip redundant setAlpha and setVisibility calls.
     */
    private void setLeftTipAlpha(float alpha) {
        if (leftTip.getAlpha() != alpha) {
            leftTip.setAlpha(alpha);
        }
    }

    private void setRightTipAlpha(float alpha) {
        if (rightTip.getAlpha() != alpha) {
            rightTip.setAlpha(alpha);
        }
    }

    private void setLeftTipVisibility(int visibility) {
        if (leftTip.getVisibility() != visibility) {
            leftTip.setVisibility(visibility);
        }
    }

    private void setRightTipVisibility(int visibility) {
        if (rightTip.getVisibility() != visibility) {
            rightTip.setVisibility(visibility);
        }
    }

    /**
     * Hooks the paged view and the workspace indicator container into DragManager, and their
     * presenters into DataManager, or unhooks them when isOpen is false. The removal branch
     * mirrors the add branch item for item. Anything added here without a matching removal would
     * stay registered after the folder closes.
     */
    private void registerDragTargets(boolean isOpen) {
        DragManager dragManager = DragManager.getInstance();
        if (isOpen) {
            dragManager.addDropTarget((DropTarget2) folderPagedView);
            dragManager.addDragListener((DragListener) folderPagedView);
            dragManager.addDropTarget((DropTarget2) workspaceIndicatorContainer);
            dragManager.addDragStateListener((DragManager.DragStateListener) workspaceIndicatorContainer);
            if (workspaceIndicatorContainer != null) {
                DataManager.getInstance().addResponsibilityItem((WorkspaceIndicatorPresenter) workspaceIndicatorContainer.getPresenter());
            }
            addIndicatorResponsibility();
        } else {
            dragManager.removeDropTarget((DropTarget2) folderPagedView);
            dragManager.removeDragListener((DragListener) folderPagedView);
            dragManager.removeDropTarget((DropTarget2) workspaceIndicatorContainer);
            dragManager.removeDragStateListener((DragManager.DragStateListener) workspaceIndicatorContainer);
            if (workspaceIndicatorContainer != null) {
                DataManager.getInstance().removeResponsibilityItem((WorkspaceIndicatorPresenter) workspaceIndicatorContainer.getPresenter());
            }
            removeIndicatorResponsibility();
        }

        // After either branch, the slider indicator and the workspace indicator are both hidden
        // while the launcher is in USER_FOLDER or MENU_FOLDER. The launcher instance is used
        // without a null check here.
        FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
        switch (state) {
            case USER_FOLDER:
            case MENU_FOLDER:
                if (indicator != null) {
                    indicator.getPresenter().setIndicatorShown(false);
                }

                if (workspaceIndicatorContainer != null) {
                    workspaceIndicatorContainer.setIndicatorShown(false, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Final resting state of the drag-out area: a background alpha of 0.15, a fully opaque image
     * and VISIBLE, or everything at 0 and INVISIBLE.
     */
    private void setDragOutAreaState(boolean isShow) {
        if (isShow) {
            bottomDragOutAreaBg.setAlpha(0.15f);
            bottomDragOutImg.setAlpha(1.0f);
            bottomDragOutArea.setVisibility(View.VISIBLE);
        } else {
            bottomDragOutAreaBg.setAlpha(0.0f);
            bottomDragOutImg.setAlpha(0.0f);
            bottomDragOutArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates with the application context and no parent. The returned folder is detached, and
     * its root layout attributes are not turned into LayoutParams until a parent adds it.
     */
    public static VSFolder inflate2() {
        return (VSFolder) LayoutInflater.from(LauncherApplication.getAppContext()).inflate(com.evmerel.launcher2.R.layout.virtual_system_folder, (ViewGroup) null);
    }

    /**
     * Releases the folder's item list and drops the icon and presenter references. Afterwards,
     * every forwarding method that checks the presenter does nothing or returns its default.
     */
    public void destroy() {
        folderIcon = null;
        if (folderInfo != null) {
            folderInfo.getItems().release();
        }

        LogUtils2.Logger.debug("Launcher.FolderMain", "onDestory");
        presenter = null;
        if (animHelper != null) {
            animHelper.destroy();
        }

    }

    public boolean isConfigurationChanged() {
        return configurationChanged;
    }

    /**
     * Re-evaluates the edge tips with animation after a page change. This only happens while the
     * folder is shown and a folder drag (user or menu) is under way.
     */
    public void updateTipsOnPageScroll() {
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
            boolean isOnFirstPage = isOnFirstPage();
            boolean isOnLastPage = isOnLastPage();
            LogUtils2.Logger.debug("Launcher.FolderMain", "updateTipViewOnPageScroll state:" + state + ",firstPage:" + isOnFirstPage + ",lastPage:" + isOnLastPage + ",mIsShown:" + isShown);
            if (isShown && (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG)) {
                toggleTipViewVisibility(true, isOnFirstPage, isOnLastPage);
            }
        }
    }

    /**
     * Called from onOpened. During a folder drag the drag-out area appears at once without
     * animation. In MENU_FOLDER it fades in through the menu-state path instead.
     */
    public void updateDragHintIfNeeded() {
        if (FenvaTecLauncher.getInstance() != null) {
            FenvaTecLauncher.LauncherState2 state = FenvaTecLauncher.getInstance().getState();
            LogUtils2.Logger.debug("Launcher.FolderMain", "updateDragHintIfNeeded mIsShown:" + isShown + ",state:" + state);
            if (isShown && (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG || state == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG)) {
                toggleDragOutAreaVisibility(true, false, "folderOpen");
            } else if (isShown && state == FenvaTecLauncher.LauncherState2.MENU_FOLDER) {
                toggleDragOutAreaOnMenuState(true, true, "folderOpen");
            }
        }
    }

    /**
     * Asks each widget item in the folder to refresh itself; other item types are skipped.
     * onClosed calls this as its last step.
     */
    public void refreshFolderItems() {
        FolderInfo folderInfo = getFolderInfo();
        if (folderInfo != null && folderInfo.getItems() != null) {
            DataList<ItemInfo> users = folderInfo.getItems();
            int size = users.size();

            for (int i = 0; i < size; ++i) {
                ItemInfo obj = users.get(i);
                if (obj instanceof LauncherAppWidgetInfo) {
                    ((LauncherAppWidgetInfo) obj).refreshWidget();
                }
            }
        }

    }

    /**
     * Registers the slider indicator's presenter with DataManager. A missing indicator is logged
     * rather than treated as an error; the remove method below behaves the same way.
     */
    public void addIndicatorResponsibility() {
        if (indicator == null) {
            LogUtils2.Logger.error("Launcher.FolderMain", "addResponsibilityItemForIndicator: mFolderIndicator is null return");
        } else {
            DataManager.getInstance().addResponsibilityItem((SliderIndicatorPresenter) indicator.getPresenter());
        }
    }

    public void removeIndicatorResponsibility() {
        if (indicator == null) {
            LogUtils2.Logger.error("Launcher.FolderMain", "addResponsibilityItemForIndicator: mFolderIndicator is null return");
        } else {
            DataManager.getInstance().removeResponsibilityItem((SliderIndicatorPresenter) indicator.getPresenter());
        }
    }

    /**
     * open() registers this folder as the launcher's config listener, so a config change lays the
     * title and content out again and marks the folder as changed.
     */
    @Override
    public void onConfigChanged() {
        relayoutTitleAndContent();
        setConfigurationChanged(true);
    }

    /**
     * Highlights the edge tip that the dragged item is approaching. The drag x is widened by the
     * deformer's zoom width for the item's span and clamped into the tip rectangles. Example: a
     * left tip spanning x 0..40 with dragX 100 and a zoom width of 70 gives leftDragX = max(0, 30)
     * = 30, which is inside the tip, so the left tip is highlighted.
     */
    public void updateDragHighlight(float dragX, float dragY, DragObject dragObject) {
        DragView dragView = dragObject.getDragView();
        int[] dragViewCenters = DeviceUtils2.getItemSpan(dragObject.getDraggingView().getInfo());
        int folderBgZoomWidth = DeformerManager.getInstance().getZoomWidth(dragViewCenters[0], dragViewCenters[1]);
        DisplayConfig.getInstance().refresh();
        int dragViewWidth = dragView.getWidth();
        int dragViewHeight = dragView.getHeight();
        updateTipRects();
        int leftDragX = Math.max(leftTipRect.left, (int) dragX - folderBgZoomWidth);
        // Rect.contains excludes the right edge, so the clamp stops at right - 1 to keep a point
        // dragged past the tip counted as inside it.
        int rightDragX = Math.min(rightTipRect.right - 1, (int) dragX + folderBgZoomWidth);
        boolean isDragOnLeftFrame = leftTipRect.contains(leftDragX, (int) dragY);
        boolean isDragOnFrameRight = rightTipRect.contains(rightDragX, (int) dragY);
        // At most one toggle happens per call, and the left tip takes priority. Turning a
        // highlight off clears both flags in toggleHighlight, so a single un-highlight call resets
        // the state.
        if (isDragOnLeftFrame) {
            if (!leftTipHighlighted) {
                toggleHighlight(leftTip, true, true);
            }
        } else if (isDragOnFrameRight) {
            if (!rightTipHighlighted) {
                toggleHighlight(rightTip, true, true);
            }
        } else if (leftTipHighlighted) {
            toggleHighlight(leftTip, false, true);
        } else if (rightTipHighlighted) {
            toggleHighlight(rightTip, false, true);
        }

    }

    /**
     * true selects folder_edit_item_title_color and false selects icon_title_color. bindInfo
     * passes the wallpaper manager's dark-title flag here.
     */
    public void setTitleColor(boolean isMenuState) {
        final int titleTextColor;
        if (isMenuState) {
            titleTextColor = getResources().getColor(com.evmerel.launcher2.R.color.folder_edit_item_title_color);
        } else {
            titleTextColor = getResources().getColor(com.evmerel.launcher2.R.color.icon_title_color);
        }
        titleTextView.setTextColor(titleTextColor);
    }

    public View getBottomDragOutArea() {
        return bottomDragOutArea;
    }

    /**
     * Desired page height minus the title bar and indicator heights, never below 5. For example,
     * 900 - 120 - 40 gives 740, while any result under 5 gives 5.
     */
    public int getContentAreaHeight() {
        return Math.max(folderPagedView.getPresenter().getDesiredHeight() - folderTitleView.getHeight() - indicator.getHeight(), 5);
    }

    public int getContentAreaWidth() {
        return Math.max(folderPagedView.getPresenter().getDesiredWidth(), 5);
    }

    /**
     * Folders in container -101 use the icon processor's hotseat scale; all other folders use 1.0.
     */
    public float getEndScale() {
        return getFolderInfo().getContainer() == -101L ? IconProcessManager.getInstance().getHotseatIconScale() : 1.0f;
    }

    public RelativeLayout getFolder() {
        return folder;
    }

    public ImageView getFolderBg() {
        return folderBg;
    }

    public VSFolderIcon getFolderIcon() {
        return folderIcon;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public VSFolderPagedView getFolderPagedView() {
        return folderPagedView;
    }

    public RelativeLayout getFolderTitleView() {
        return folderTitleView;
    }

    public FenvaTecSliderIndicator getIndicator() {
        return indicator;
    }

    public boolean getNeedCloseFolderIcon() {
        return animHelper.getNeedCloseFolderIcon();
    }

    public int[] getOpenFolderLocation() {
        return openFolderLocation;
    }

    @Override
    public FolderContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Without a presenter, drop-item animations default to running.
     */
    @Override
    public boolean getRunDropItemAnimation() {
        return presenter != null ? presenter.getRunDropItemAnimation() : true;
    }

    public EditText getTitleEditText() {
        return titleEditText;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public VSWorkspaceIndicatorContainer getWorkspaceIndicatorContainer() {
        return workspaceIndicatorContainer;
    }

    @Override
    public void onNightModeChanged() {
    }

    /**
     * Without a presenter, no drag is ever treated as being over this target.
     */
    @Override
    public boolean isOnDropTarget(DragObject dragObject) {
        return presenter != null ? presenter.isOnDropTarget(dragObject) : false;
    }

    @Override
    public boolean isDragInProgress() {
        return presenter != null ? presenter.isDragInProgress() : false;
    }

    /**
     * Overrides View.isShown, which tests the visibility of the view and its parents, to return
     * the folder's own open flag instead.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Without a paged view, the call reports true.
     */
    public boolean refreshAllAppsController() {
        return folderPagedView != null ? folderPagedView.refreshAllAppsController() : true;
    }

    /**
     * cancelOpenAnim and cancelCloseAnim both end up in the same cancelAnim call. The guard makes
     * each one cancel only the animation that matches its name.
     */
    public void cancelOpenAnim() {
        if (isOpenAnimRunning()) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "go to cancelFolderOpenAnim");
            animHelper.cancelAnim();
        }
    }

    public void cancelCloseAnim() {
        if (isCloseAnimRunning()) {
            animHelper.cancelAnim();
        }
    }

    public boolean isOpenAnimRunning() {
        return animHelper.isOpenAnimRunning();
    }

    public boolean isCloseAnimRunning() {
        return animHelper.isCloseAnimRunning();
    }

    public boolean isTouchingFolder() {
        if (touchingFolder && LogUtils2.Logger.DEBUG) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "point at FolderLayer, don't response DragLayer .");
        }

        return touchingFolder;
    }

    /**
     * Handles taps on the title, the editor background and the clear button. All of them are
     * ignored once the folder has no info or has been removed.
     */
    @Override
    public void onClick(View v) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "onClick..." + v);
        if (folderInfo != null && !folderInfo.isRemoved()) {
            if (v == titleTextView || v == titleEditBg) {
                // Outside MENU_FOLDER, and while the editor is not focused, a title tap moves the
                // launcher to WORKSPACE. In MENU_FOLDER, or while editing, it opens the editor
                // instead.
                if (FenvaTecLauncher.getInstance().getState() != FenvaTecLauncher.LauncherState2.MENU_FOLDER && !titleEditText.isFocused()) {
                    FenvaTecLauncher.getInstance().setState(FenvaTecLauncher.LauncherState2.WORKSPACE, this);
                } else {
                    showTitleEditor();
                }
            } else if (v == clearTitleView) {
                // The deleted text is announced before the field is cleared, because clearing
                // loses it.
                if (!TextUtils.isEmpty(titleEditText.getText())) {
                    String description = getContext().getString(com.evmerel.launcher2.R.string.speech_text_deleted, new Object[]{titleEditText.getText().toString()});
                    SpeechAnnouncer.getInstance().speak(description);
                }

                // A null title resets the editor to the hint text size; the text watcher then also
                // runs on the empty text.
                setTitleText((TextView) titleEditText, (String) null);
                titleEditText.requestFocus();
                InputMethodUtils.getInputMethodManager().showSoftInput(titleEditText, 0);
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's done key saves the title.
        if (actionId == 6) {
            commitTitleEdit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up and wires every child view. This includes the title and content layout, the slider
     * and workspace indicators bound to the paged view, the title editor and clear button, the
     * drag-out area and the edge tips. The layout-param setup at the start repeats part of
     * relayoutTitleAndContent.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This helper drives long presses on the folder background. onTouchEvent posts its check
        // only for touches that start outside the grid cells.
        longClickHandler = new LongPressHelper(this, this::onLongClick);
        // FrameLayout skips drawing itself by default; clearing the flag makes this view's draw
        // pass run.
        setWillNotDraw(false);
        folder = (RelativeLayout) findViewById(com.evmerel.launcher2.R.id.folder);
        folderPagedView = (VSFolderPagedView) findViewById(com.evmerel.launcher2.R.id.paged_folder);
        folderPagedView.setFolder(this);

        folderTitleView = (RelativeLayout) findViewById(com.evmerel.launcher2.R.id.folder_top);
        FrameLayout.LayoutParams newParam = (FrameLayout.LayoutParams) folderTitleView.getLayoutParams();
        newParam.topMargin = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_title_content_top_margin) * 1.0f);
        newParam.height = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_title_top_height) * 1.0f);
        folderTitleView.setLayoutParams(newParam);

        newParam = (FrameLayout.LayoutParams) folder.getLayoutParams();
        newParam.height = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_content_height) * 1.0f);
        newParam.topMargin = (int) (getResources().getDimension(com.evmerel.launcher2.R.dimen.folder_content_top_margin) * 1.0f);//Content的顶部margin
        folder.setLayoutParams(newParam);

        indicator = (FenvaTecSliderIndicator) findViewById(com.evmerel.launcher2.R.id.folder_indicator);
        indicator.setIndicatorType(1);
        SliderIndicatorPresenter indicatorPresenter = new SliderIndicatorPresenter(indicator);
        indicator.setPresenter(indicatorPresenter);
        indicator.adaptLayout();
        folderPagedView.setIndicator(indicator);
        indicator.setWorkspace(folderPagedView);
        workspaceIndicatorContainer = (VSWorkspaceIndicatorContainer) findViewById(com.evmerel.launcher2.R.id.workspace_preview_folder);
        workspaceIndicatorContainer.setIndicatorType(1);
        // Handler() binds to the looper of the thread that inflates the view.
        workspaceIndicatorPresenter = new WorkspaceIndicatorPresenter(getContext(), workspaceIndicatorContainer, new Handler());
        workspaceIndicatorContainer.setPresenter(workspaceIndicatorPresenter);
        folderPagedView.setPageSwitchListener(workspaceIndicatorContainer);
        folderPagedView.setWorkspaceIndicatorContainer(workspaceIndicatorContainer);
        workspaceIndicatorContainer.setWorkspace(folderPagedView);
        TextView folderPageNumView = (TextView) findViewById(com.evmerel.launcher2.R.id.indicator_text_folder);
        // White page-number text with a black shadow offset 1.5 px downward, centred (17 is
        // Gravity.CENTER).
        folderPageNumView.setTextColor(-1);
        folderPageNumView.setShadowLayer(1.5F, 0.0F, 1.5F, -16777216);
        folderPageNumView.setGravity(17);
        workspaceIndicatorContainer.setIndicatorText(folderPageNumView);
        titleTextView = (TextView) findViewById(com.evmerel.launcher2.R.id.folder_title);
        titleTextView.setOnLongClickListener(this);
        titleTextView.setOnClickListener(this);
        titleEditText = (EditText) findViewById(com.evmerel.launcher2.R.id.folder_title_edit);
        titleEditText.setHintTextColor(getResources().getColor(com.evmerel.launcher2.R.color.white_color_percent_35, null));
        titleEditBg = (View) findViewById(com.evmerel.launcher2.R.id.folder_title_edit_bg_v);
        titleEditBg.setOnClickListener(this);
        titleEditBg.setOnLongClickListener(this);
        titleEditText.setOnEditorActionListener(this);
        // The watcher is a field initialiser, which runs before any constructor body, so it is
        // already set when inflation calls this method.
        titleEditText.addTextChangedListener(titleTextWatcher);
        clearTitleView = findViewById(com.evmerel.launcher2.R.id.folder_title_input_clear);
        clearTitleView.setContentDescription(context.getString(com.evmerel.launcher2.R.string.speech_clear_context));
        clearTitleView.setOnClickListener(this);
        animHelper = new FolderAnimController(this);
        bottomDragOutArea = (FrameLayout) findViewById(com.evmerel.launcher2.R.id.bottom_drag_out_area);
        bottomDragOutArea.setVisibility(View.INVISIBLE);
        bottomDragOutAreaBg = findViewById(com.evmerel.launcher2.R.id.bottom_drag_out_area_bg);
        bottomDragOutImg = (ImageView) findViewById(com.evmerel.launcher2.R.id.bottom_drag_out_img);
        leftTip = findViewById(com.evmerel.launcher2.R.id.folder_left_tip);
        rightTip = findViewById(com.evmerel.launcher2.R.id.folder_right_tip);
        View folderTipView;
        // In right-to-left layouts the two tip drawables swap sides. The right tip gets the
        // left-edge image and the left tip gets the right-edge image.
        if (DeviceUtils2.isLayoutRtl()) {
            rightTip.setBackgroundResource(com.evmerel.launcher2.R.drawable.folder_drag_edge_tip_left);
            folderTipView = leftTip;
        } else {
            leftTip.setBackgroundResource(com.evmerel.launcher2.R.drawable.folder_drag_edge_tip_left);
            folderTipView = rightTip;
        }

        folderTipView.setBackgroundResource(com.evmerel.launcher2.R.drawable.folder_drag_edge_tip_right);
    }

    /**
     * Tracks pointers as they pass through toward child views. Apart from moves during the open
     * animation, it returns the default result, so children still receive the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        switch (action) {
            // Action 0 is ACTION_DOWN. It starts a fresh gesture with the tracker reset and the
            // first pointer recorded.
            case 0:
                multiTouch = false;
                touchingFolder = true;
                if (touchController != null) {
                    touchController.reset();
                    touchController.onFirstPointerDown(this, event);
                }
                break;
            // Action 1 is ACTION_UP. After the pointer-up handling, any second pointer is released
            // and both tracked views are cleared so the next gesture starts empty.
            case 1:
                touchingFolder = false;
                handlePointerUp(event, pointerIndex);
                if (touchController != null) {
                    touchController.releasePointer(touchController.getSecondPointer(), touchController.getSecondView(), false);
                    touchController.setFirstView((View) null);
                    touchController.setSecondView(null);
                }
                break;
            // Action 2 is ACTION_MOVE. Moves are intercepted while the open animation runs, so
            // children never see them and onTouchEvent discards them.
            case 2:
                if (animHelper.isOpenAnimRunning()) {
                    return true;
                }
                break;
            // Action 3 is ACTION_CANCEL.
            case 3:
                cancelTouchTracking();
                break;
            // Action 5 is ACTION_POINTER_DOWN. Only during a drag does a second finger become a
            // tracked pointer. The first finger's pending long press is cancelled at once, and the
            // second finger's own long press is cancelled 50 ms later.
            case 5:
                if (isDragInProgress()) {
                    multiTouch = true;
                    if (touchController != null) {
                        touchController.getFirstPointer().cancelLongPress();
                        touchController.onSecondPointerDown(this, event);
                        touchController.getSecondPointer().onPointerDown(this, event, touchController.getFirstView());
                        Runnable mUp2InRunnable = new Runnable() {
                            @Override
                            public void run() {
                                touchController.getSecondPointer().cancelLongPress();
                            }
                        };
                        postDelayed(mUp2InRunnable, 50L);
                    }
                }
                break;
            // Action 6 is ACTION_POINTER_UP, which is handled only while a drag is in progress.
            case 6:
                if (isDragInProgress()) {
                    handlePointerUp(event, pointerIndex);
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * A long press on the title or editor background outside MENU_FOLDER opens the editor. Any
     * other long press marks itself pending and enters menu mode if the launcher is not already in
     * MENU_FOLDER. It returns false only when the folder is missing or removed, or there is no
     * launcher.
     */
    @Override
    public boolean onLongClick(View v) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "onLongClick..." + v);
        if (folderInfo != null && !folderInfo.isRemoved()) {
            if ((v == titleTextView || v == titleEditBg) && FenvaTecLauncher.getInstance().getState() != FenvaTecLauncher.LauncherState2.MENU_FOLDER) {
                showTitleEditor();
                return true;
            } else {
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher == null) {
                    LogUtils2.Logger.debug("Launcher.FolderMain", "onLongClick is launcher null return");
                    return false;
                } else {
                    // The pending flag is consumed on ACTION_UP, so the finger release after this
                    // long press is not also taken as a tap outside the folder.
                    longClickPending = true;
                    LogUtils2.Logger.debug("Launcher.FolderMain", "onLongClick state:" + launcher.getState());
                    if (launcher.getState() != FenvaTecLauncher.LauncherState2.MENU_FOLDER) {
                        launcher.enterMenuMode();
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Measures each tip's bounds in drag-layer coordinates, but only while its rectangle is still
     * empty and the tip is VISIBLE. A hidden tip keeps an empty rectangle, which contains no
     * point.
     */
    private void updateTipRects() {
        FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        if (dragLayer != null) {
            if (leftTipRect.isEmpty() && leftTip.getVisibility() == View.VISIBLE) {
                DragLayerUtils.getDescendantRect(leftTip, dragLayer, leftTipRect);
            }

            if (rightTipRect.isEmpty() && rightTip.getVisibility() == View.VISIBLE) {
                DragLayerUtils.getDescendantRect(rightTip, dragLayer, rightTipRect);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void clearLayoutListener() {
        layoutListener = null;
    }

    /**
     * Handles touches that reach the folder itself rather than a child. A single tap outside the
     * content leaves the folder state. Long presses on the background are detected here, and a
     * second finger during a drag is tracked. The method reports every event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int tmpPointerIndex = event.getActionIndex();
        int action = event.getActionMasked();
        // While the open animation runs, every event is swallowed. Tracking is reset on up or
        // cancel so that no stale pointer survives into the next gesture.
        if (animHelper.isOpenAnimRunning()) {
            if (action == 1 || action == 3) {
                cancelTouchTracking();
            }

            LogUtils2.Logger.debug("Launcher.FolderMain", "Folder onTouchEvent: isOpenFolderAnimRunning return");
            return true;
        } else {
            switch (action) {
                case 0:
                    multiTouch = false;
                    if (touchController != null) {
                        touchController.reset();
                        touchController.onFirstPointerDown(this, event);
                    }

                    if (touchController != null && touchController.getFirstPointer() != null) {
                        // A press outside the grid cells starts the folder's own long-press check.
                        // Turning off setLongClickable stops View's built-in long press from
                        // firing as well.
                        boolean hasDrawView = touchController.getFirstPointer().isInCellLayout(this, event);
                        if (!hasDrawView) {
                            setLongClickable(false);
                            longClickHandler.postCheckForLongPress();
                        }
                    }
                    break;
                case 1:
                    if (animHelper.isOpenAnimRunning()) {
                        result = true;
                        LogUtils2.Logger.debug("Launcher.FolderMain", "Folder onTouchEvent: isOpenFolderAnimRunning 1 return");
                        return result;
                    }

                    String msg;
                    if (touchController != null && touchController.getFirstPointer() != null) {
                        boolean isInFolderCellLayout = touchController.getFirstPointer().isInCellLayout(this, event);
                        // The release is swallowed when a long press has fired, whether outside
                        // the cells or inside them with the pending flag set. For example, a long
                        // press on the background that entered menu mode returns here and does not
                        // close the folder.
                        if (!isInFolderCellLayout || isInFolderCellLayout && longClickPending) {
                            boolean hasLongClick = consumeLongClick();
                            if (hasLongClick) {
                                msg = "Folder onTouchEvent: return::isInFolderCellLayout:" + isInFolderCellLayout + ":hasLongClick:" + longClickPending;
                                LogUtils2.Logger.debug("Launcher.FolderMain", msg);
                                return result;
                            }
                        }
                    }

                    // With a single pointer, the release is tested against the content rectangle.
                    // After a multi-touch gesture it is handled as a pointer-up instead.
                    if (!multiTouch) {
                        getViewRect(folder, folderRect);
                        boolean point_in_folder = folderRect.contains((int) event.getX(), (int) event.getY());
                        // The folder stays open when the tap lands inside the content, when the
                        // folder has been removed, or while the title editor has focus.
                        if (point_in_folder || folderInfo.isRemoved() || titleEditText.hasFocus()) {
                            LogUtils2.Logger.debug("Launcher.FolderMain", "Folder onTouchEvent: return::mTitleEditText:" + titleEditText.hasFocus());
                        } else {
                            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                            if (launcher != null) {
                                FenvaTecLauncher.LauncherState2 state = launcher.getState();
                                if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG) {
                                    state = FenvaTecLauncher.LauncherState2.DRAG;
                                } else if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
                                    state = FenvaTecLauncher.LauncherState2.WORKSPACE;
                                } else if (state == FenvaTecLauncher.LauncherState2.MENU_FOLDER) {
                                    state = FenvaTecLauncher.LauncherState2.MENU;
                                }

                                msg = "ACTION_UP state:" + state + ":launcher.getState():" + launcher.getState();
                                LogUtils2.Logger.debug("Launcher.FolderMain", msg);
                                launcher.setState(state, this);
                                // In landscape multi-window, leaving MENU_FOLDER goes one step
                                // further, straight to WORKSPACE.
                                if (launcher.isLandscapeMultiWindow() && launcher.getState() == FenvaTecLauncher.LauncherState2.MENU) {
                                    launcher.setState(FenvaTecLauncher.LauncherState2.WORKSPACE, this);
                                }
                            }
                        }
                    } else {
                        handlePointerUp(event, tmpPointerIndex);
                    }

                    touchingFolder = false;
                    if (touchController != null) {
                        touchController.setFirstView((View) null);
                        touchController.setSecondView(null);
                    }

                    // A tap outside the editor's bounds saves the title. folderRect is overwritten
                    // here with the editor rectangle.
                    if (titleEditText != null) {
                        getViewRect(titleEditText, folderRect);
                        boolean pointInFolder = folderRect.contains((int) event.getX(), (int) event.getY());
                        if (!pointInFolder && titleEditText.hasFocus()) {
                            commitTitleEdit();
                        }
                    }
                    break;
                case 2:
                    // Moving more than 50 along either axis from the down position cancels the
                    // pending long press.
                    if (touchController.getFirstPointer().getDistanceX(event) > 50.0F || touchController.getFirstPointer().getDistanceY(event) > 50.0F) {
                        longClickHandler.cancelLongPress();
                    }
                    break;
                case 3:
                    if (touchController != null && touchController.getFirstPointer() != null) {
                        boolean inFolderCellLayout = touchController.getFirstPointer().isInCellLayout(this, event);
                        if (!inFolderCellLayout || inFolderCellLayout && longClickPending) {
                            consumeLongClick();
                        }
                    }

                    cancelTouchTracking();
                    break;
                case 5:
                    if (isDragInProgress()) {
                        multiTouch = true;
                        if (touchController != null) {
                            touchController.onSecondPointerDown(this, event);
                            touchController.getSecondPointer().onPointerDown(this, event, touchController.getFirstView());
                        }
                    }
                    break;
                case 6:
                    if (isDragInProgress()) {
                        handlePointerUp(event, tmpPointerIndex);
                    }
            }

            return result;
        }
    }

    /**
     * Opens the folder unless it is already attached to the drag layer or there is no launcher; in
     * both of those cases a FolderPresenter is told the open was skipped. The steps run in order:
     * bar styling, config listener, relayout, a rebind if the views disagree with the data, the
     * open animation, page 0, drag registration, presenter state, then accessibility focus and a
     * spoken announcement.
     */
    public void open(boolean animate) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "folder -open- animated: " + animate + ", mLastModeAndLandscape =" + lastModeAndLandscape);
        indicator.refreshAnimIndicator();
        if (isAttachedToDragLayer()) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "the folder exist, so return");
            if (presenter instanceof FolderPresenter) {
                ((FolderPresenter) presenter).onOpenSkipped();
            }
        } else {
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher == null) {
                if (presenter instanceof FolderPresenter) {
                    ((FolderPresenter) presenter).onOpenSkipped();
                }
            } else {
                if (getFolderIcon() != null) {
                    getFolderIcon().isNeedRefreshDynamicClock();
                }

                // Chooses navigation and status bar styling by window mode before the folder
                // appears. Multi-window styling depends on orientation and on whether the window
                // configuration is coordinated.
                if (launcher.isInMultiWindowMode()) {
                    boolean coordinated = FenvaTecLauncherEnvironmentManager.getInstance().getWindowConfig().isCoordinated();
                    if (!launcher.isLandscapeMultiWindow()) {
                        if (coordinated) {
                            int backgroundColor = VSLauncherWallpaperManager.getInstance().getNavigationBarColor();
                            VSLauncherWallpaperManager.changeNavigationBarColorInMultiWindowMode(launcher, backgroundColor, VSLauncherWallpaperManager.getInstance().getNavigationBarStyle(), true, "openFolder");
                        } else {
                            VSLauncherWallpaperManager.changeNavigationBarColorInMultiWindowMode(launcher, -2, VSLauncherWallpaperManager.getInstance().getNavigationBarStyle(), false, "openFolder");
                        }
                    } else {
                        VSLauncherWallpaperManager.changeNavigationBarColorInMultiWindowMode(launcher, -2, VSLauncherWallpaperManager.getInstance().getNavigationBarStyle(), coordinated, "openFolder");
                    }
                } else {
                    VSLauncherWallpaperManager.setNavigationBarStyle(launcher, false, "openFolder");
                    VSLauncherWallpaperManager.changeStatusBarWhiteStyle(launcher, false, "openFolder");
                }

                // The listener is set before the relayout, so configuration changes that arrive
                // while the folder is open reach onConfigChanged.
                launcher.setConfigListener((FenvaTecLauncher.ConfigChangeListener) this);
                relayoutTitleAndContent();
                // The rebind runs before the animation starts, so the animation works on views
                // that match the folder's data.
                rebindIfCountMismatch();
                animHelper.animateOpen(animate);
                // The folder always opens on its first page.
                folderPagedView.snapToPage(0);
                registerDragTargets(true);
                if (presenter != null) {
                    presenter.setFolderOpened(true);
                }

                String speechContent = String.format(getContext().getString(com.evmerel.launcher2.R.string.speech_folder_open_text), new Object[]{folderInfo.getTitle()});
                // 64 is ACTION_ACCESSIBILITY_FOCUS. Accessibility focus moves to the title before
                // the open announcement is spoken.
                titleTextView.performAccessibilityAction(64, null);
                SpeechAnnouncer.getInstance().speak(speechContent);
            }
        }
    }

    /**
     * In simple mode, menu changes leave the drag-out area as it is.
     */
    public void onMenuStateChanged(boolean enterMenu, boolean anim) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isSimpleMode()) {
            return;
        }
        toggleDragOutAreaOnMenuState(enterMenu, anim, "menuChanged");
    }

    /**
     * Shows or hides the drag-out area and the edge tips. close() calls it with animation to fade
     * out. updateDragHintIfNeeded calls it without animation to show the hint at once. In the menu
     * folder state the area is normally already visible, so that path only fades what it had to
     * show itself.
     */
    public void toggleDragOutAreaVisibility(final boolean showDrag, boolean anim, String caller) {
        boolean isMenuFolderState;
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMenuFolderState()) {
            isMenuFolderState = true;
        } else {
            isMenuFolderState = false;
        }
        LogUtils2.Logger.debug("Launcher.FolderMain", "toggleDragOutAreaVisibility showDrag:" + showDrag + ",anim:" + anim + ",isMenuFolderState:" + isMenuFolderState + ",caller:" + caller);
        // set when the drag out area is made visible by the animation start in the menu folder state
        final boolean[] shownOnStart = new boolean[1];
        // The animated path fades over 167 ms. The boolean array lets the start listener tell the
        // update listener whether it made the area visible, because inner classes can only capture
        // effectively final locals.
        if (anim) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(167L);
            animator.setInterpolator(closeInterpolator);
            final boolean menuFolderState = isMenuFolderState;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // In the menu folder state, the area's own alpha animates only if the start
                    // callback found it hidden and showed it; otherwise only the tips fade.
                    if (menuFolderState) {
                        updateDragOutAreaAlpha(animation, showDrag, shownOnStart[0]);
                    } else {
                        updateDragOutAreaAlpha(animation, showDrag);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // In the menu folder state, a finished show leaves the tips as they are. In
                    // the other cases the tips end at alpha 0 and GONE.
                    if (menuFolderState) {
                        if (showDrag) {
                            return;
                        }
                    } else {
                        bottomDragOutArea.setVisibility(View.INVISIBLE);
                    }
                    updateTipsAlpha(false, 0.0f, View.GONE, false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Showing in the menu folder state makes the area visible at alpha 0 only when
                    // it was hidden. Outside that state, showing always restarts the area from
                    // alpha 0. Tips become VISIBLE at alpha 0 before the fade in.
                    if (menuFolderState) {
                        LogUtils2.Logger.debug("Launcher.FolderMain", "toggleDragOutAreaVisibility mBottomDragOutArea INVISIBLE:" + (bottomDragOutArea.getVisibility() != View.VISIBLE));
                        if (!showDrag) {
                            return;
                        }
                        if (bottomDragOutArea.getVisibility() != View.VISIBLE) {
                            shownOnStart[0] = true;
                            bottomDragOutAreaBg.setAlpha(0.0f);
                            bottomDragOutImg.setAlpha(0.0f);
                            bottomDragOutArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!showDrag) {
                            return;
                        }
                        bottomDragOutAreaBg.setAlpha(0.0f);
                        bottomDragOutImg.setAlpha(0.0f);
                        bottomDragOutArea.setVisibility(View.VISIBLE);
                    }
                    updateTipsAlpha(true, 0.0f, View.VISIBLE, false);
                }
            });
            animator.start();
        } else if (showDrag) {
            bottomDragOutAreaBg.setAlpha(0.15f);
            bottomDragOutImg.setAlpha(1.0f);
            bottomDragOutArea.setVisibility(View.VISIBLE);
            updateTipsAlpha(true, 0.16f, View.VISIBLE, false);
        } else {
            // Hiding without animation in the menu folder state keeps the area at its full shown
            // values, while the tips still drop to 0 and INVISIBLE.
            if (isMenuFolderState) {
                bottomDragOutAreaBg.setAlpha(0.15f);
                bottomDragOutImg.setAlpha(1.0f);
                bottomDragOutArea.setVisibility(View.VISIBLE);
            } else {
                bottomDragOutAreaBg.setAlpha(0.0f);
                bottomDragOutImg.setAlpha(0.0f);
                bottomDragOutArea.setVisibility(View.INVISIBLE);
            }
            updateTipsAlpha(false, 0.0f, View.INVISIBLE, false);
        }
    }

    /**
     * The left tip is hidden on the first page and the right tip on the last page. Only tips whose
     * visibility must change are animated. Example: moving from page 0 to page 1 of 3 fades the
     * left tip from 0 to 0.16 and leaves the already visible right tip alone.
     */
    public void toggleTipViewVisibility(boolean anim, final boolean isFirstPage, final boolean isLastPage) {
        if (anim) {
            final boolean leftNeedAnim = needsTipAnim(isFirstPage, leftTip);
            final boolean rightNeedAnim = needsTipAnim(isLastPage, rightTip);
            LogUtils2.Logger.debug("Launcher.FolderMain", "toggleTipViewVisibility leftNeedAnim:" + leftNeedAnim + ",rightNeedAnim:" + rightNeedAnim);
            if (leftNeedAnim || rightNeedAnim) {
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(167L);
                animator.setInterpolator(closeInterpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        float leftAlpha = isFirstPage ? (1.0f - fraction) * 0.16f : fraction * 0.16f;
                        float rightAlpha = isLastPage ? (1.0f - fraction) * 0.16f : fraction * 0.16f;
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
                        // Tips that are fading out become GONE only at the end. Tips that are
                        // fading in become VISIBLE at the start, so the fade can be seen.
                        if (leftNeedAnim && isFirstPage) {
                            setLeftTipVisibility(View.GONE);
                        }
                        if (rightNeedAnim && isLastPage) {
                            setRightTipVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (leftNeedAnim && !isFirstPage) {
                            setLeftTipVisibility(View.VISIBLE);
                        }
                        if (rightNeedAnim && !isLastPage) {
                            setRightTipVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        } else {
            // Without animation, each tip jumps to 0.16 and VISIBLE, or to 0 and GONE.
            setLeftTipAlpha(isFirstPage ? 0.0f : 0.16f);
            setLeftTipVisibility(isFirstPage ? View.GONE : View.VISIBLE);
            setRightTipAlpha(!isLastPage ? 0.16f : 0.0f);
            setRightTipVisibility(!isLastPage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes an attached folder. It clears the shown flags, runs the close animation, marks the
     * presenter closed, notifies the launcher, unregisters the drag targets, saves any title edit,
     * announces the close and fades out the drag-out area. An empty folder's presenter is also
     * removed from DataManager.
     */
    public void close(boolean animate) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "folder -close- animated : " + animate);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        // This runs before the attach check, so the launcher's folder background is hidden even
        // when the folder is not on the drag layer.
        launcher.getFolderBackgroundView().setVisibility(View.GONE);
        if (!isAttachedToDragLayer()) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "the folder not exist, so return");
            return;
        }
        if (launcher.isInMultiWindowMode()) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "changeNavBarColorInBlurForCloseFolder is multiWindowMode : " + launcher.isInMultiWindowMode());
            VSLauncherWallpaperManager.getInstance().changeNavBarColorInBlurForCloseFolder(launcher, "Folder closeFolder");
        }
        // isShown drops before the animation starts, so drag-hint updates stop applying during the
        // close.
        isShown = false;
        openFolderFromHover = false;
        animHelper.animateClose(animate);
        if (presenter != null) {
            presenter.setFolderOpened(false);
        }
        // Folders in container -101 show no title on their icon; commitTitleEdit follows the same
        // rule.
        if (folderInfo != null && folderInfo.getContainer() == -101L && folderInfo.getIconView() != null) {
            folderInfo.getIconView().setTitle("");
        }
        LogUtils2.Logger.debug("Launcher.FolderMain", "folder -close- mInfo.sort and mFolderIcon.refreshPreview start");
        if (launcher != null) {
            launcher.onFolderClosed();
        }
        registerDragTargets(false);
        // Saving here means a title typed and then left by closing the folder is kept rather than
        // lost.
        commitTitleEdit();
        SpeechAnnouncer.getInstance().speak(getContext().getString(com.evmerel.launcher2.R.string.speech_folder_close_text));
        LogUtils2.Logger.debug("Launcher.FolderMain", "folder close done");
        if (presenter instanceof FolderPresenter) {
            if (folderInfo != null && folderInfo.getItemCount() == 0) {
                DataManager.getInstance().removeResponsibilityItem((FolderPresenter) presenter);
            }
        }
        toggleDragOutAreaVisibility(false, true, "folderClose");
    }

    /**
     * Fades the drag-out area in or out for menu mode over 167 ms, or applies the final state at
     * once. Unlike toggleDragOutAreaVisibility, it leaves the edge tips untouched.
     */
    public void toggleDragOutAreaOnMenuState(final boolean enterMenu, boolean anim, String caller) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "toggleDragOutAreaVisibilityOnMenuState enterMenu:" + enterMenu + ",anim:" + anim + ",caller:" + caller);
        if (anim) {
            // A running fade is cancelled first. Cancelling an animator also delivers its end
            // callback, so the old target state is applied before the new fade begins.
            if (menuDragOutAnimator != null && menuDragOutAnimator.isRunning()) {
                LogUtils2.Logger.debug("Launcher.FolderMain", "toggleDragOutAreaVisibilityOnMenuState cancel last running animation");
                menuDragOutAnimator.cancel();
            }
            menuDragOutAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            menuDragOutAnimator.setDuration(167L);
            menuDragOutAnimator.setInterpolator(closeInterpolator);
            menuDragOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    float bgAlpha = enterMenu ? 0.15f * fraction : 0.15f * (1.0f - fraction);
                    bottomDragOutAreaBg.setAlpha(bgAlpha);
                    float imgAlpha = !enterMenu ? 1.0f - fraction : fraction;
                    bottomDragOutImg.setAlpha(imgAlpha);
                }
            });
            menuDragOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end callback snaps to the exact final values even after a cancel, so the
                    // area never stays at an in-between alpha.
                    setDragOutAreaState(enterMenu);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Entering menu mode makes the area visible at alpha 0 first. Leaving keeps it
                    // visible until the end callback sets INVISIBLE.
                    if (enterMenu) {
                        bottomDragOutAreaBg.setAlpha(0.0f);
                        bottomDragOutImg.setAlpha(0.0f);
                        bottomDragOutArea.setVisibility(View.VISIBLE);
                    }
                }
            });
            menuDragOutAnimator.start();
        } else {
            setDragOutAreaState(enterMenu);
        }
    }

    /**
     * Marks the folder open and shows it with identity alpha, translation and scale. Then it
     * refreshes the drag hint for the current launcher state.
     */
    public void onOpened() {
        if (layoutListener != null) {
            layoutListener.onLayoutRefresh();
        }
        isShown = true;
        setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        FenvaTecLauncher.getInstance();
        updateDragHintIfNeeded();
    }

    /**
     * Marks the folder closed and resets its transforms. It restores the folder icon's visibility,
     * position, scale, alpha and badge, hides the launcher's blur view, runs the one-shot close
     * action, optionally refreshes every workspace cell, and refreshes widget items.
     */
    public void onClosed() {
        isShown = false;
        setVisibility(View.INVISIBLE);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (folderIcon != null) {
            folderIcon.setVisibility(View.VISIBLE);
            folderIcon.setTranslationX(0.0f);
            folderIcon.setTranslationY(0.0f);
            // Icons outside container -101 get scale 0.7 in landscape multi-window and otherwise
            // getEndScale(), which is 1.0 for them. Icons in container -101 keep their current
            // scale.
            if (getFolderInfo().getContainer() != -101L) {
                if (launcher != null && launcher.isLandscapeMultiWindow()) {
                    folderIcon.setScaleX(0.7f);
                    folderIcon.setScaleY(0.7f);
                } else {
                    float itemIconEndScale = getEndScale();
                    folderIcon.setScaleX(itemIconEndScale);
                    folderIcon.setScaleY(itemIconEndScale);
                }
            }

            folderIcon.setAlpha(1.0f);
            folderIcon.setItemIconDrawableAlpha(255);
            folderIcon.setIconPressed(false);
            folderIcon.setClickable(true);
            LogUtils2.Logger.debug("Launcher.FolderMain", "close folder notification num : " + folderInfo.getProperties().getNotificationCount());
            folderIcon.showNotificationBadge(true);
        }

        if (launcher != null && launcher.getBlurImageView() != null) {
            launcher.getBlurImageView().setAlpha(0.0f);
            launcher.getBlurImageView().setVisibility(View.GONE);
            launcher.setSmallWindowShown(false);
        }

        Runnable ar = closeAnimEndRunnable;
        if (ar != null) {
            ar.run();
            closeAnimEndRunnable = null;
        }

        // The cast assumes every workspace page is a VSCellLayout. Only cells whose presenter is a
        // CellPresenter are refreshed.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isCellRefreshEnabled() && launcher != null && launcher.getWorkspace() != null) {
            int workspaceCount = launcher.getWorkspace().getPageCount();

            for (int i = 0; i < workspaceCount; ++i) {
                VSCellLayout cellLayout = (VSCellLayout) launcher.getWorkspace().getChildAt(i);
                if (cellLayout.getPresenter() instanceof CellPresenter) {
                    ((CellPresenter) cellLayout.getPresenter()).refreshCells();
                }
            }
        }

        refreshFolderItems();
    }

    public void resetFolderIconAlpha() {
        if (folderIcon != null) {
            folderIcon.setItemIconDrawableAlpha(255);
        }

    }

    /**
     * The action runs once, in the next onClosed.
     */
    public void setCloseAnimEndRunnable(Runnable closeAnimEndRunnable) {
        this.closeAnimEndRunnable = closeAnimEndRunnable;
    }

    public void setConfigurationChanged(boolean b) {
        configurationChanged = b;
    }

    public void setFolderIcon(VSFolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }

    protected void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public void setNeedCloseFolderIcon(boolean needCloseFolderIcon) {
        animHelper.setNeedCloseFolderIcon(needCloseFolderIcon);
    }

    public void setOpenFolderFromHover(boolean fromHover) {
        openFolderFromHover = fromHover;
    }

    public void setPresenter(FolderContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        setPresenter((FolderContract.Presenter) presenter);
    }

    @Override
    public void setRunDropItemAnimation(boolean runDropItemAnimation) {
        if (presenter != null) {
            presenter.setRunDropItemAnimation(runDropItemAnimation);
        }

    }

    /**
     * When showing, only tips that belong on the current page change: the left tip unless on the
     * first page, and the right tip unless on the last page. When hiding, both change. With
     * isWindowState true, only alpha is set and visibility stays as it was.
     */
    public void updateTipsAlpha(boolean show, float alpha, int visibility, boolean isWindowState) {
        if (show) {
            if (!isOnFirstPage()) {
                setLeftTipAlpha(alpha);
                if (!isWindowState) {
                    setLeftTipVisibility(visibility);
                }
            }

            if (isOnLastPage()) {
                return;
            }

            setRightTipAlpha(alpha);
            if (isWindowState) {
                return;
            }
        } else {
            setLeftTipAlpha(alpha);
            if (!isWindowState) {
                setLeftTipVisibility(visibility);
            }

            setRightTipAlpha(alpha);
            if (isWindowState) {
                return;
            }
        }

        setRightTipVisibility(visibility);
    }

    @Override
    public void onOrientationChanged() {
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean success) {
        if (presenter != null) {
            presenter.onDropCompleted(dragObject, success);
        }

    }

    @Override
    public boolean acceptDragItem(DragItem item) {
        return presenter != null ? presenter.acceptDragItem(item) : false;
    }

    @Override
    public void onScreenSizeChanged() {
    }

    /**
     * Posts work to the launcher's handler that dissolves a folder with at most one item. A single
     * item is moved into the folder's cell with a new icon placed on the workspace or hotseat, the
     * folder data is removed, and the folder closes. The state change and the replacing flag take
     * effect at once, before the posted work runs.
     */
    public void replaceFolderWithFinalItem(final boolean actionAnim) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem operationFromFolderEditWindowOrFromCreateFolderDropTarget :" + actionAnim);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ItemInfo finalItem = null;
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                int count = folderInfo.items.size();
                LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem mInfo = " + folderInfo);
                // With two or more items the posted work does nothing. With none, it only drops
                // this folder's listener.
                if (count <= 1) {
                    newIcon = null;
                    CellInfo folderCellInfo = folderInfo.getCellInfo();
                    if (count == 1) {
                        finalItem = folderInfo.items.getItemAt(0);
                        LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem finalItem = " + finalItem);
                        if (finalItem == null) {
                            return;
                        }

                        // The remaining item is moved into the folder's container, screen and
                        // cell.
                        CellInfo pos = finalItem.getCellInfo().copy();
                        pos.setContainer(folderCellInfo.getContainer(), 0L);
                        pos.setScreenId(folderCellInfo.getScreenId(), 0L);
                        pos.setCell(folderCellInfo.getCellX(), folderCellInfo.getCellY(), 0L);
                        finalItem.moveTo(launcher, pos, null);
                        if (finalItem instanceof DownloadInfo) {
                            ((DownloadInfo) finalItem).setDownloadListener((DownloadStateListener) null);
                        }

                        if (finalItem.getContainer() == -100L) {
                            IconAnimConfig.getInstance().setAnimFlags(true, false, false);
                        } else if (finalItem.getContainer() == -101L) {
                            IconAnimConfig.getInstance().setAnimFlags(false, true, false);
                        }

                        newIcon = ComponentIconFactory.createIcon(finalItem, true);
                        // The folder is removed from the data before its pending move records are
                        // applied.
                        folderInfo.remove(launcher);
                        DataList<FolderMoveInfo> infoList = folderInfo.getMoveInfos();
                        int folderMoveNum;
                        if (infoList != null) {
                            for (folderMoveNum = 0; folderMoveNum < infoList.size(); ++folderMoveNum) {
                                infoList.get(folderMoveNum).apply(launcher);
                            }
                        }

                        // The folder icon stops being a drop target, so later drags cannot drop
                        // into a folder that no longer exists.
                        if (folderIcon instanceof DropTarget2) {
                            DragManager.getInstance().removeDropTarget((DropTarget2) folderIcon);
                        }

                        boolean added = false;
                        if (newIcon != null) {
                            // The new icon is taken out of every folder page before being placed
                            // outside.
                            folderPagedView.removeFromAllScreens(newIcon);
                            String openFolderDetail;
                            if (finalItem.getContainer() == -100L) {
                                added = true;
                                LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem will add to workspace");
                                int screenId = folderCellInfo.getScreenId();
                                // The view sitting in the folder's cell is removed first, and the
                                // new icon then takes that cell with a 1x1 span.
                                VSCellLayout targetLayout = FenvaTecLauncher.getInstance().getWorkspace().getScreenLayout(screenId);
                                if (targetLayout != null) {
                                    View itemIcon = targetLayout.getViewAtCell(folderCellInfo.getCellX(), folderCellInfo.getCellY());
                                    targetLayout.removeView(itemIcon);
                                } else {
                                    LogUtils2.Logger.error("Launcher.FolderMain", "replaceFolderWithFinalItem cellLayout is null.");
                                }

                                openFolderDetail = "replaceFolderWithFinalItem add workspace new icon to positon x: " + folderCellInfo.getCellX() + ",y: " + folderCellInfo.getCellY();
                                LogUtils2.Logger.info("Launcher.FolderMain", openFolderDetail);
                                animateIconIn(newIcon);
                                FenvaTecLauncher.getInstance().getWorkspace().addItemToScreen(newIcon, folderCellInfo.getContainer(), folderCellInfo.getScreenId(), folderCellInfo.getCellX(), folderCellInfo.getCellY(), 1, 1, true);
                                // The spoken position is 1-based, row (cellY + 1) then column
                                // (cellX + 1). For example, an item at cellX 2, cellY 0 is read as
                                // row 1, column 3.
                                openFolderDetail = String.format(context.getString(com.evmerel.launcher2.R.string.speech_bind_item_when_delete_folder), new Object[]{folderInfo.getTitle(), finalItem.getLabel(), finalItem.getCellY() + 1, finalItem.getCellX() + 1});
                                SpeechAnnouncer.getInstance().speak(openFolderDetail);
                            } else if (finalItem.getContainer() == -101L) {
                                added = true;
                                LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem will add to Hotseat");
                                FenvaTecHotseat hot = FenvaTecLauncher.getInstance().getHotseat();
                                VSItemIcon preApp = folderInfo.getIconView();
                                openFolderDetail = "replaceFolderWithFinalItem add Hotseat new icon : " + folderInfo.getTitle();
                                LogUtils2.Logger.debug("Launcher.FolderMain", openFolderDetail);
                                hot.replaceFolderWithItem((VSItemIcon) newIcon, preApp);
                                animateIconIn(newIcon);
                                openFolderDetail = String.format(context.getString(com.evmerel.launcher2.R.string.speech_bind_item_when_delete_folder_hotseat), new Object[]{folderInfo.getTitle(), finalItem.getLabel(), finalItem.getCellX() + 1});
                                SpeechAnnouncer.getInstance().speak(openFolderDetail);
                            }

                            newIcon.requestFocus();
                            if (newIcon instanceof VSItemIcon) {
                                ((VSItemIcon) newIcon).updateTitleBgFromWallpaper();
                                // In any menu state the new icon hides its unpicked badge.
                                if (launcher.isMenuState() || launcher.isMenuDragState() || launcher.isMenuFolderDragState()) {
                                    ((VSItemIcon) newIcon).showUnPickedBadge(false);
                                }
                            }

                            // The item's presenter is updated for its new container and marked for
                            // refresh with its current properties.
                            if (finalItem.getItemPresenter() instanceof AppItemData) {
                                if (finalItem.getContainer() == -101L) {
                                    ((AppItemData) finalItem.getItemPresenter()).updateForHotseat();
                                } else {
                                    ((AppItemData) finalItem.getItemPresenter()).updateForWorkspace();
                                }

                                ((AppItemData) finalItem.getItemPresenter()).setNeedRefresh(true);
                                ((AppItemData) finalItem.getItemPresenter()).bindProperties(finalItem.getProperties());
                            }
                        }

                        if (!added) {
                            LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem failed, mNewIcon == null " + (newIcon == null) + ";finalItem " + finalItem);
                        }

                        // The flag is inverted here: actionAnim true closes without animation.
                        close(!actionAnim);
                        View blurImageView = FenvaTecLauncher.getInstance().getBlurImageView();
                        if (blurImageView != null) {
                            blurImageView.setVisibility(View.GONE);
                        }

                        if (getPresenter() instanceof FolderPresenter) {
                            DataManager.getInstance().removeResponsibilityItem((FolderPresenter) getPresenter());
                        }
                    }

                    // When the single item is null, the early return above skips this listener
                    // removal.
                    if (folderInfo != null) {
                        folderInfo.removeListener((FolderInfo.FolderListener) VSFolder.this);
                    }
                }

            }
        };
        // Both replace methods change the launcher state right away: USER_FOLDER_DRAG becomes DRAG
        // and USER_FOLDER becomes WORKSPACE. The folder itself is closed later by the posted work.
        FenvaTecLauncher.getInstance().getHandler().post(r);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            FenvaTecLauncher.LauncherState2 state = launcher.getState();
            if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG) {
                state = FenvaTecLauncher.LauncherState2.DRAG;
            } else if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
                state = FenvaTecLauncher.LauncherState2.WORKSPACE;
            }

            launcher.setState(state, this);
        }

        replacing = true;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return presenter != null ? presenter.acceptDrop(dragObject) : true;
    }

    @Override
    public void onFontScaleChanged() {
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragEnter(dragObject);
        }

    }

    /**
     * Posts work that dissolves an empty folder. It removes the folder data, applies move records,
     * drops the folder icon as a drop target, and clears the folder's spot on the workspace or
     * hotseat. Then it announces the removal and closes with animation. The animate argument is
     * only logged.
     */
    public void replaceFolderWithFinalItemAnimated(final boolean animate) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem animate :" + animate);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                int num = folderInfo.items.size();
                // Any remaining item cancels the whole removal.
                if (num > 0) {
                    return;
                }

                LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem mInfo = " + folderInfo);
                CellInfo folderCellInfo = folderInfo.getCellInfo();
                if (folderCellInfo.getContainer() == -100L) {
                    IconAnimConfig.getInstance().setAnimFlags(true, false, false);
                } else if (folderCellInfo.getContainer() == -101L) {
                    IconAnimConfig.getInstance().setAnimFlags(false, true, false);
                }

                folderInfo.remove(launcher);
                DataList<FolderMoveInfo> infoList = folderInfo.getMoveInfos();
                int folderMoveNum;
                if (infoList != null) {
                    for (folderMoveNum = 0; folderMoveNum < infoList.size(); ++folderMoveNum) {
                        infoList.get(folderMoveNum).apply(launcher);
                    }
                }

                if (folderIcon instanceof DropTarget2) {
                    DragManager.getInstance().removeDropTarget((DropTarget2) folderIcon);
                }

                String speechContent;
                // For a workspace folder, the view in the folder's cell is removed. For a hotseat
                // folder, the hotseat handles the old icon view through acceptDropView.
                if (folderInfo.getContainer() == -100L) {
                    LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem will add to workspace");
                    int ycell = folderCellInfo.getScreenId();
                    VSCellLayout targetLayout = FenvaTecLauncher.getInstance().getWorkspace().getScreenLayout(ycell);
                    if (targetLayout != null) {
                        View itemIcon = targetLayout.getViewAtCell(folderCellInfo.getCellX(), folderCellInfo.getCellY());
                        targetLayout.removeView(itemIcon);
                    } else {
                        LogUtils2.Logger.error("Launcher.FolderMain", "replaceFolderWithFinalItem cellLayout is null.");
                    }

                    speechContent = "replaceFolderWithFinalItem add workspace new icon to positon x: " + folderCellInfo.getCellX() + ",y: " + folderCellInfo.getCellY();
                    LogUtils2.Logger.info("Launcher.FolderMain", speechContent);
                    speechContent = String.format(context.getString(com.evmerel.launcher2.R.string.folder_has_been_removed), new Object[]{folderInfo.getTitle()});
                    SpeechAnnouncer.getInstance().speak(speechContent);
                } else if (folderInfo.getContainer() == -101L) {
                    LogUtils2.Logger.debug("Launcher.FolderMain", "replaceFolderWithFinalItem will add to Hotseat");
                    FenvaTecHotseat hot = FenvaTecLauncher.getInstance().getHotseat();
                    VSItemIcon preApp = folderInfo.getIconView();
                    speechContent = "replaceFolderWithFinalItem add Hotseat new icon : " + folderInfo.getTitle();
                    LogUtils2.Logger.debug("Launcher.FolderMain", speechContent);
                    hot.acceptDropView(preApp, true);
                    speechContent = String.format(context.getString(com.evmerel.launcher2.R.string.folder_has_been_removed), new Object[]{folderInfo.getTitle()});
                    SpeechAnnouncer.getInstance().speak(speechContent);
                }

                close(true);
                View blurImageView = FenvaTecLauncher.getInstance().getBlurImageView();
                if (blurImageView != null) {
                    blurImageView.setVisibility(View.GONE);
                }

                if (getPresenter() instanceof FolderPresenter) {
                    DataManager.getInstance().removeResponsibilityItem((FolderPresenter) getPresenter());
                }

                if (folderInfo != null) {
                    folderInfo.removeListener((FolderInfo.FolderListener) VSFolder.this);
                }

            }
        };
        FenvaTecLauncher.getInstance().getHandler().post(r);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            FenvaTecLauncher.LauncherState2 state = launcher.getState();
            if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG) {
                state = FenvaTecLauncher.LauncherState2.DRAG;
            } else if (state == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
                state = FenvaTecLauncher.LauncherState2.WORKSPACE;
            }

            launcher.setState(state, this);
        }

        replacing = true;
    }

    /**
     * Every event is dropped while isAnimating() reports a running animator. A second finger's
     * down event is also dropped while the slider indicator, touched first, is busy.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isAnimating()) {
            return false;
        } else if (event.getActionMasked() == 5 && isIndicatorInterceptingTouch()) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onLocaleChanged() {
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragOver(dragObject);
        }

    }

    @Override
    public void onDensityChanged() {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragExit(dragObject);
        }

    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onDrop(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDrop(dragObject);
        }

    }

    /**
     * Hotseat items (container -101) use the shrunk hotseat scale once the hotseat holds more than
     * 4 draggable items; everything else uses 1.0.
     */
    private float getDragScale(View icon) {
        if (icon instanceof VSItemIcon) {
            ItemInfo info = ((VSItemIcon) icon).getPresenter().getInfo();
            if (info != null && info.getContainer() == -101L && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHotseat().getContent().getDragItemsCount() > 4) {
                return VSHotseatCellLayout.SHRUNK_SCALE;
            }
        }

        return 1.0f;
    }

    /**
     * The flag means the tip should end hidden. Animation is needed only when the tip must change:
     * hidden but currently VISIBLE, or shown but currently not VISIBLE.
     */
    private boolean needsTipAnim(boolean isLastPage, View tipView) {
        boolean needAnim = true;
        if (isLastPage) {
            if (tipView.getVisibility() != 0) {
                needAnim = false;
            }
        } else if (tipView.getVisibility() == 0) {
            needAnim = false;
        }

        return needAnim;
    }

    /**
     * Compares the folder's item count with the number of child views on all pages, and rebinds
     * the icon's data when the two differ. Example: 9 items but 8 views triggers bindData. A
     * removed folder is skipped.
     */
    private void rebindIfCountMismatch() {
        int infoNum = 0;
        if (folderInfo != null) {
            if (folderInfo.isRemoved()) {
                return;
            }

            infoNum = folderInfo.getItemCount();
        }

        int viewNum = 0;
        if (folderPagedView != null) {
            for (int i = 0; i < folderPagedView.getChildCount(); ++i) {
                VSCellLayout cl = (VSCellLayout) folderPagedView.getChildAt(i);
                if (cl != null) {
                    ShortcutAndWidgetContainer container = cl.getShortcutAndWidgetContainer();
                    if (container != null) {
                        viewNum += container.getChildCount();
                        // Per-child details are logged only for the first page, and only in debug
                        // builds.
                        if (i == 0 && LogUtils2.Logger.DEBUG) {
                            for (int j = 0; j < container.getChildCount(); ++j) {
                                View obj = container.getChildAt(j);
                                ItemInfo itemInfo = null;
                                if (obj instanceof VSItemIcon) {
                                    itemInfo = ((VSItemIcon) obj).getInfo();
                                } else if (obj instanceof VSLauncherActivityViewContainer) {
                                    itemInfo = ((VSLauncherActivityViewContainer) obj).getItemInfo();
                                } else if (obj instanceof VSLauncherAppWidgetHostView) {
                                    itemInfo = ((VSLauncherAppWidgetHostView) obj).getInfo();
                                }

                                LogUtils2.Logger.debug("Launcher.FolderMain", "viewNum: getContainer:" + container + ":child:" + obj + ":getVisibility:" + obj.getVisibility() + ":getAlpha:" + obj.getAlpha() + ":getScaleX:" + obj.getScaleX() + ":itemInfo:" + itemInfo);
                            }
                        }
                    }
                }
            }
        }

        LogUtils2.Logger.debug("Launcher.FolderMain", "viewNum:" + viewNum + ",infoNum:" + infoNum);
        if (infoNum != viewNum && folderIcon != null && folderInfo != null) {
            LogUtils2.Logger.debug("Launcher.FolderMain", "rebind Data start");
            folderIcon.bindData(folderInfo, false);
        }

    }

    /**
     * Always cancels any queued long-press check, then reports whether a long press had already
     * fired and clears that mark.
     */
    private boolean consumeLongClick() {
        longClickHandler.cancelLongPress();
        if (longClickPending) {
            longClickPending = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forgets the pending long press and resets pointer tracking, so a cancelled gesture leaves no
     * state behind.
     */
    private void cancelTouchTracking() {
        longClickPending = false;
        if (touchController != null) {
            touchController.reset();
        }

    }

    /**
     * Keeps the clear button in step with the editor content, caps titles at 24 display units, and
     * resizes the text on each edit.
     */
    private TextWatcher titleTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean realEmpty;
            // The clear button shows only when the text has something besides whitespace, and only
            // while the editor is visible.
            if (titleEditText.getVisibility() == View.VISIBLE) {
                realEmpty = s.toString().trim().isEmpty();
                clearTitleView.setVisibility(!realEmpty ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newString = s.toString();
            // Titles wider than 24 units are cut, where characters in the isChineseChar range
            // count as two units. For example, 13 such characters (26 units) are cut to 12.
            if (getDisplayLength(newString) > 24) {
                newString = truncateToWidth(newString, 24);
            }

            // The watcher is detached while the text is reset, because setText would otherwise
            // call onTextChanged again and loop.
            titleEditText.removeTextChangedListener(titleTextWatcher);
            setTitleText((TextView) titleEditText, newString);
            // The caret goes just past the inserted text, capped at the new length. Typing one
            // character at index 3 puts it at 4. If truncation left only 10 chars, it goes no
            // further than 10.
            titleEditText.setSelection(Math.min(newString.length(), start + count));
            titleEditText.addTextChangedListener(titleTextWatcher);
        }
    };

    /**
     * A single-page folder counts as both the first and the last page, so both edge tips stay
     * hidden.
     */
    private boolean isOnLastPage() {
        return this.folderPagedView.getCurrentPage() == this.folderPagedView.getPageCount() - 1;
    }

    private boolean isOnFirstPage() {
        return this.folderPagedView.getCurrentPage() == 0;
    }

    /**
     * True when the first pointer of the gesture landed on a slider indicator that is not idle.
     * dispatchTouchEvent uses this to ignore a second finger.
     */
    private boolean isIndicatorInterceptingTouch() {
        if (this.touchController != null) {
            View firstView = this.touchController.getFirstView();
            LogUtils2.Logger.debug("Launcher.FolderMain", "disablePointEventOnSliderIndicator firstView:" + firstView);
            if (firstView instanceof FenvaTecSliderIndicator) {
                FenvaTecSliderIndicator indicator = (FenvaTecSliderIndicator) firstView;
                LogUtils2.Logger.debug("Launcher.FolderMain", "disablePointEventOnSliderIndicator state:" + indicator.getState());
                return !indicator.isIdle();
            }
        }

        return false;
    }

    /**
     * Tests for U+4E00 up to but excluding U+9FA5; these characters count as two width units.
     */
    private boolean isChineseChar(char c) {
        return '\u4e00' <= c && c < '\u9fa5';
    }

    /**
     * Animates a tip to alpha 0.3 when highlighting, or back to 0.16, over 167 ms. With isGeneral
     * false it sets the alpha at once. The method returns early, leaving the flags untouched,
     * while a highlight is already running, or when the tip is not VISIBLE and already sits at the
     * target alpha.
     */
    public void toggleHighlight(final View view, final boolean highlight, boolean isGeneral) {
        if (isGeneral) {
            if (this.highlightAnimator != null && this.highlightAnimator.isRunning()) {
                LogUtils2.Logger.debug("Launcher.FolderMain", "toggleShowHighLightAnimation anim is running return");
                return;
            }

            if ((highlight && view.getAlpha() == 0.3F || !highlight && view.getAlpha() == 0.16F) && view.getVisibility() != View.VISIBLE) {
                LogUtils2.Logger.debug("Launcher.FolderMain", "toggleShowHighLightAnimation alpha already highlight or invisible:" + view.getVisibility());
                return;
            }

            this.highlightAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    float alpha;
                    if (highlight) {
                        // Example: highlighting from a base of 0.16 gives 0.16 + 0.14 * 0.5 = 0.23
                        // halfway. Un-highlighting from 0.3 gives 0.14 * 0.5 + 0.16 = 0.23
                        // halfway.
                        alpha = highlightBaseAlpha + (0.3F - highlightBaseAlpha) * percent;
                        view.setAlpha(alpha);
                    } else {
                        alpha = (highlightBaseAlpha - lowAlpha) * (1.0F - percent) + lowAlpha;
                        view.setAlpha(alpha);
                    }

                }
            });
            this.highlightAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils2.Logger.debug("Launcher.FolderMain", "toggleShowHighLightAnimation onAnimationStart view: " + view + ",highLight: " + highlight);
                    // The base alpha is captured when the animation starts, not when it is
                    // created.
                    highlightBaseAlpha = view.getAlpha();
                }
            });
            this.highlightAnimator.setInterpolator(closeInterpolator);
            this.highlightAnimator.setDuration(167L);
            this.highlightAnimator.start();
        } else {
            view.setAlpha(highlight ? 0.3F : 0.16F);
        }

        if (highlight) {
            if (view == leftTip) {
                leftTipHighlighted = true;
            } else if (view == rightTip) {
                rightTipHighlighted = true;
            }
        } else {
            // Turning off a highlight clears both flags, whichever tip was passed in.
            rightTipHighlighted = leftTipHighlighted = false;
        }

    }

    /**
     * onOpened calls this callback; clearLayoutListener removes it.
     */
    public interface FolderLayoutListener {
        void onLayoutRefresh();
    }

    @Override
    public void onDragRectChanged(Rect var1) {
        if (this.presenter != null) {
            this.presenter.onDragRectChanged(var1);
        }

    }

    @Override
    public void onDragLocation(ViewParent var1, int[] var2) {
        if (this.presenter != null) {
            this.presenter.onDragLocation(var1, var2);
        }

    }

    /**
     * Binds the folder's data to this view. It registers as the info's listener, sets the title
     * and editor text and the title colour, and gives the paged view a new presenter. While the
     * paged view binds its items, the folder briefly sits on the drag layer.
     */
    void bindInfo(FolderInfo info) {
        LogUtils2.Logger.debug("Launcher.FolderMain", "bindInfo this is " + this);
        this.folderInfo = info;
        info.addListener((FolderInfo.FolderListener) this);
        this.folderInfo.setFolder(this);
        this.setTitleText(this.titleTextView, this.folderInfo.getTitle());
        this.setTitleColor(VSLauncherWallpaperManager.getInstance().isTitleColorDark());
        this.setTitleText(this.titleEditText, this.folderInfo.getTitle());
        FolderPresenterImpl presenterImpl = new FolderPresenterImpl(LauncherApplication.getAppContext(), this.folderPagedView);
        this.folderPagedView.setPresenter(presenterImpl);
        LogUtils2.Logger.debug("Launcher.FolderMain", "bindInfo this folder title is 1 " + this.folderInfo.getTitle());
        boolean addedToDragLayer = false;
        // A detached folder is added to the drag layer only for the duration of the paged view's
        // bind. It is removed again afterwards only if this method was the one that added it.
        if (this.getParent() == null && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null) {
            FenvaTecLauncher.getInstance().getDragLayer().addView(this);
            addedToDragLayer = true;
        }

        this.folderPagedView.bindFolderInfo(this.folderInfo);
        if (addedToDragLayer && this.getParent() != null && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

    }

    @Override
    public void onItemRemoved(ItemInfo var1, boolean var2, boolean var3) {
        if (this.presenter != null) {
            this.presenter.onItemRemoved(var1, var2, var3);
        }

    }

    @Override
    public void onItemAdded(ItemInfo var1, DownloadInfo var2, boolean var3, boolean var4) {
        if (this.presenter != null) {
            this.presenter.onItemAdded(var1, var2, var3, var4);
        }

    }

    @Override
    public void prepareDragItem(DragItem var1) {
        if (this.presenter != null) {
            this.presenter.prepareDragItem(var1);
        }

    }

    @Override
    public void onDragEnd(DragObject var1, boolean var2) {
        if (this.presenter != null) {
            this.presenter.onDragEnd(var1, var2);
        }

    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo> var1) {
        if (this.presenter != null) {
            this.presenter.onItemsChanged(var1);
        }

    }

    /**
     * True only when this folder is a direct child of the launcher's drag layer. open and close
     * use this to skip work they have already done.
     */
    public boolean isAttachedToDragLayer() {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        } else {
            FenvaTecDragLayer dragLayer = launcher.getDragLayer();
            return dragLayer != null && dragLayer.indexOfChild(this) != -1;
        }
    }

    /**
     * Reports whether the deprecated openAnimator is running. dispatchTouchEvent drops all touches
     * while this is true.
     */
    @Deprecated
    public boolean isAnimating() {
        return this.openAnimator != null ? this.openAnimator.isRunning() : false;
    }

    /**
     * Swaps the title label for the editor, filled with the saved title and the caret at its end.
     * Unlike showTitleEditor, it neither focuses the field nor opens the keyboard.
     */
    public void enterTitleEdit() {
        if (this.folderInfo != null && !this.folderInfo.isRemoved()) {
            this.titleTextView.setVisibility(4);
            this.titleEditText.setVisibility(0);
            this.titleEditBg.setVisibility(0);
            this.clearTitleView.setVisibility(0);
            this.setTitleText(this.titleEditText, this.folderInfo.getTitle());
            this.titleEditText.setSelection(this.folderInfo.getTitle().length());
        }
    }

    /**
     * Swaps the editor back for the title label without saving anything; commitTitleEdit is the
     * path that saves.
     */
    public void exitTitleEdit() {
        if (this.folderInfo != null && !this.folderInfo.isRemoved()) {
            this.titleTextView.setVisibility(0);
            this.titleEditText.setVisibility(4);
            this.titleEditBg.setVisibility(4);
            this.clearTitleView.setVisibility(4);
        }
    }

    /**
     * Shows the editor, focuses it and opens the keyboard. Text already in the editor is kept; an
     * empty editor falls back to the saved title. There is no removed-folder check here, so
     * folderInfo must be set whenever the editor is empty.
     */
    public void showTitleEditor() {
        this.titleTextView.setVisibility(4);
        this.titleEditText.setVisibility(0);
        this.titleEditBg.setVisibility(0);
        this.clearTitleView.setVisibility(0);
        String title = this.titleEditText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            title = this.folderInfo.getTitle();
        }

        this.setTitleText(this.titleEditText, title);
        this.titleEditText.requestFocus();
        InputMethodUtils.getInputMethodManager().showSoftInput(this.titleEditText, 0);
        this.titleEditText.setSelection(title.length());
    }

    /**
     * Saves the edited title, but only while the editor is visible. The views are swapped back and
     * the keyboard hidden first. A title that trims to empty, or equals the current one, changes
     * nothing, so the label keeps showing the old title.
     */
    public void commitTitleEdit() {
        if (this.titleEditText.getVisibility() != 0) {
            if (LogUtils2.Logger.DEBUG) {
                LogUtils2.Logger.debug("Launcher.FolderMain", "mTitleEditText is not visible, return");
            }

        } else {
            InputMethodUtils.getInputMethodManager().hideSoftInputFromWindow(this.getWindowToken(), 0);
            this.titleTextView.setVisibility(0);
            this.titleEditText.setVisibility(4);
            this.titleEditBg.setVisibility(4);
            this.clearTitleView.setVisibility(4);
            if (this.titleEditText.getEditableText() == null) {
                return;
            }

            if (this.titleEditText.getEditableText().toString() == null) {
                return;
            }

            String newTitle = this.titleEditText.getEditableText().toString().trim();
            if (newTitle != null && newTitle.length() != 0) {
                if (this.folderInfo != null) {
                    if (!newTitle.equals(this.folderInfo.getTitle())) {
                        this.setTitleText(this.titleTextView, newTitle);
                        if (this.folderIcon != null) {
                            // Folders in container -101 keep an empty icon title; other folders
                            // show the new title on their icon.
                            if (this.folderInfo.getContainer() == -101L) {
                                this.folderIcon.setTitle("");
                            } else {
                                this.folderIcon.setTitle(newTitle);
                            }
                        }

                        // The new title is stored through the info's update call, using bind
                        // options built from its current properties.
                        BindOptions bindOptions = this.folderInfo.getProperties().newBindOptions();
                        bindOptions.setTitle((CharSequence) newTitle);
                        this.folderInfo.update(LauncherApplication.getAppContext(), null, bindOptions);
                    }
                }
            }
        }

    }
}
