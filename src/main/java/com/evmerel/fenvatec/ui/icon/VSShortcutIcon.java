/*
 * Shortcut icon on the launcher grid that does two jobs: it launches its app when tapped, and it
 * can merge with one neighbouring icon into a single component icon. onTouchEvent decides whether
 * a touch counts as a tap; onFallbackClick then runs a chain of guards and starts the activity
 * through the presenter, either at once or after the launcher is resumed and ready. For merging,
 * the two icons of a pair point at each other through anotherReleatedIcon and hold mirrored
 * mergePosition values. mergeWithNeighbor or startMergeRemindAnim must bind a partner before
 * createMergedComponent or the translation helpers run, and isCompactTitleMode clears that
 * binding.
 */
package com.evmerel.fenvatec.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.views.FloatingIconView;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.vivo.doublegesture.bean.StartAppSource;
import com.android.quickstep.vivo.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.vivo.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.accessibility.SpeechAnnouncer;
import com.evmerel.fenvatec.anim.AnimationState;
import com.evmerel.fenvatec.anim.AppAnimController;
import com.evmerel.fenvatec.data.ShortcutDataManager;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.VSMergeTipsView;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.contract.IconContract;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.helper.ComponentIconFactory;
import com.evmerel.fenvatec.ui.helper.DragLayerUtils;
import com.evmerel.fenvatec.ui.helper.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.ItemPresenter;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.path.BezierPathFactory;
import com.evmerel.fenvatec.util.toast.ToastUtils;

/**
 * 桌面快捷方式图标
 */
public class VSShortcutIcon extends VSItemIcon {

    private static final String TAG = "Launcher.FenvaTecShortcutIcon";
    /**
     * Set to true on every onFallbackClick and cleared by a runnable posted 300 ms later; this
     * class writes the flag but never reads it.
     */
    protected boolean clickSuppressed;
    /**
     * Becomes true when startMergeRemindAnim runs, or when initRelatedIcon is called with true;
     * isCompactTitleMode sets it back to false.
     */
    private boolean doneMergeAnim = false;
    /**
     * Set to true when the title fade in startMergeRemindAnim ends or is cancelled, and set
     * directly on the partner for a BOTTOM merge.
     */
    private boolean hideTitleByMergeRemindAnim = false;
    /**
     * Allocated once and handed out by getMergeIconRect; no method in this class writes to it.
     */
    protected Rect mergeIconRect = new Rect();
    /**
     * Filled from dimension resources in startMergeRemindAnim; half of the horizontal or vertical
     * value is the nudge distance for each icon.
     */
    private int mergeTranslationX;
    private int mergeTranslationY;
    /**
     * The side of the merged pair that this icon takes. When the partner sits at cellX+1, this is
     * LEFT and the partner holds RIGHT. TOP means this icon has the smaller cellY of the two.
     */
    private VSShortcutIcon.MergePosition mergePosition;

    public enum MergePosition {
        LEFT, RIGHT, TOP, BOTTOM, NONE
    }

    // 与当前图标合并的另一个图标
    private VSShortcutIcon anotherReleatedIcon = null;

    /**
     * Time of the last ACTION_DOWN in milliseconds, or -1 when no press is in progress; ACTION_UP
     * compares against it to accept a tap.
     */
    protected long lastTouchTime = -1L;

    /**
     * Delegates to the two-argument constructor with null attributes, so mergePosition still
     * starts as NONE.
     */
    public VSShortcutIcon(Context context) {
        this(context, null);
    }

    public VSShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mergePosition = MergePosition.NONE;
    }

    /**
     * 未指定合并方向时使用的默认方向
     */
    private MergePosition isSpecialItemType() {
        // Returns NONE in every case. createMergedComponent uses it as the fallback when no
        // direction has been set, which leads into the NONE branch with a 1x1 span.
        MergePosition mergePos = MergePosition.NONE;
        return mergePos;
    }

    /**
     * Maps each side to the opposite one (LEFT↔RIGHT, TOP↔BOTTOM); NONE and any other value give
     * NONE. The pair relies on this to keep mirrored positions.
     */
    private MergePosition getOppositeMergePosition(MergePosition mergePos) {
        MergePosition retPos = MergePosition.NONE;
        if (mergePos == MergePosition.LEFT) {
            retPos = MergePosition.RIGHT;
        } else if (mergePos == MergePosition.RIGHT) {
            retPos = MergePosition.LEFT;
        } else if (mergePos == MergePosition.TOP) {
            retPos = MergePosition.BOTTOM;
        } else if (mergePos == MergePosition.BOTTOM) {
            retPos = MergePosition.TOP;
        }
        return retPos;
    }

    /**
     * Two control points are passed to BezierPathFactory; the resulting path drives the
     * PathInterpolator used by the 500 ms return animation.
     */
    private static final Path reversePath = BezierPathFactory.createPath(
            new PointF((float) 0.2, (float) 0),
            new PointF((float) 0.1, (float) 1));
    private static final PathInterpolator reverseInterpolator = new PathInterpolator(reversePath);

    // 还原一个方向的距离
    private void onReverseAnimTranslate(final int moveDistance, ValueAnimator animation) {
        // The reverse animator runs from 1 to 0, so the offset shrinks back to zero. With
        // moveDistance 20 and v 0.25 the result is 5 px, and the int cast truncates the fraction.
        float v = (float)animation.getAnimatedValue();
        int translate = (int)(moveDistance * v);
        setTwoIconTranslation(translate);
    }

    private void onTitleAlphaUpdate(ValueAnimator valueAnimator) {
        // Reads the 255→0 integer from the title animator and applies it as the alpha of the
        // current text colours.
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        setTextColor(getTextColors().withAlpha(value));
    }

    private void onMergeTipsClick(View v) {
        // Tapping the tips view builds the component from the partner that startMergeRemindAnim
        // stored.
        createMergedComponent();
    }

    /**
     * @param otherView
     *
     * @return 是否找到可合并的图标
     */
    private boolean tryMergeWith(View otherView, MergePosition position) {
        // A neighbour counts only if it is a VSShortcutIcon; empty cells and other view types
        // return false.
        if (null == otherView || !(otherView instanceof VSShortcutIcon)) {
            return false;
        }

        //
        // 判断另一个位置是否可以合并，
        //
        VSShortcutIcon otherIcon = (VSShortcutIcon) otherView;
        ItemInfo otherInfo = otherIcon.getPresenter().getInfo();
        // Only 1x1 items can merge. The caller checks the current icon's own span, and this line
        // checks the neighbour's.
        if (otherInfo.getSpanX() > 1 || otherInfo.getSpanY() > 1) {
            LogUtils2.Logger.debug(TAG, "find icon's span is bigger than 1");
            return false;
        }
        ItemInfo currentInfo = getPresenter().getInfo();
        // A missing component name is passed to ShortcutDataManager.canMerge as an empty string,
        // not as null.
        String currentComponent = currentInfo.getComponentName() != null
                ? currentInfo.getComponentName().flattenToString() : "";
        String otherComponent = otherInfo.getComponentName() != null
                ? otherInfo.getComponentName().flattenToString() : "";

        if (!ShortcutDataManager.getInstance().canMerge(currentComponent, otherComponent)) {
            return false;
        }

        // 两个icon进行绑定此时不会进行其他的动画show
        initRelatedIcon(otherIcon, position, true);
        // The neighbour receives the flipped side, so after this line it stores the side passed
        // in; the two icons hold opposite values.
        otherIcon.initRelatedIcon(this, getOppositeMergePosition(position), true);
        LogUtils2.Logger.debug(TAG,
                "find top has another pos x = " + otherInfo.getCellX() + " y = " + otherInfo.getCellY());

        return true;
    }

    private void onMergeAnimTranslate(final int moveDistance, ValueAnimator animation) {
        float v = (float)animation.getAnimatedValue();
        int translate = (int)(moveDistance * v);
        setTwoIconTranslation(translate);
    }

    /**
     * 设置组件合并的提示入口View的位置
     *
     * @param mergeTipsView mergeTipsView对应ImageView
     */
    private void setMergeTipsPos(ImageView mergeTipsView) {
        // cornerXY receives the top-left of this icon's cell, either from the cell layout or from
        // the drag layer when the grandparent is not a VSCellLayout.
        int[] cornerXY = new int[2];
        int borderX = getCellX();
        int borderY = getCellY();
        ViewParent hierarchy = getParent().getParent();
        if (hierarchy instanceof VSCellLayout) {
            DragLayerUtils.getCellLocation((VSCellLayout) hierarchy, borderX, borderY, cornerXY);
        } else {
            FenvaTecLauncher.getInstance().getDragLayer().getLocationInDragLayer(this,
                    cornerXY);
        }
        // In menu state the icon is drawn scaled by the workspace presenter's menu scale, or 0.8
        // if that presenter cannot be reached. The width and height below are scaled to match, for
        // example 200 px becomes 160 px.
        boolean inMenu = FenvaTecLauncher.getInstance().getState()
                == FenvaTecLauncher.LauncherState2.MENU;
        float mainWorkspaceMenuScaleH = 0.8f;
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().getWorkspace() != null
                && FenvaTecLauncher.getInstance().getWorkspace().getPresenter() != null) {
            mainWorkspaceMenuScaleH = FenvaTecLauncher.getInstance()
                    .getWorkspace().getPresenter().getMenuScale();
        }
        float scaleW = inMenu ? mainWorkspaceMenuScaleH : 1.0f;
        float containerWidth = getWidth() * scaleW;
        float scaleH = inMenu ? mainWorkspaceMenuScaleH : 1.0f;
        float containerHeight = getHeight() * scaleH;
        float mergeTipsViewHeight = getResources().getDimensionPixelSize(R
                .dimen.component_merge_tips_height);
        float mergeTipsViewWidth = getResources().getDimensionPixelSize(R.dimen
                .component_merge_tips_width);
        float offsetY = 0.0F;
        float offsetX = 0.0F;
        int topOffset = 0;

        DeformerManager deformer;
        int position;
        // A non-negative container id uses the fixed position value 5 for the top offset lookup;
        // otherwise the current layout type is used.
        if (getInfo().getContainerId() >= 0) {
            deformer = DeformerManager.getInstance();
            position = 5;
        } else {
            deformer = DeformerManager.getInstance();
            position = LayoutSwitchHelper.getCurrentLayoutType();
        }
        topOffset = deformer.getTopOffset(position, DisplayUtils.getScreenType());

        // Each branch centres the tips view on the edge shared with the partner. For LEFT with a
        // width of 200 and a tips width of 60, offsetX = 200 − 30 = 170, which puts it over the
        // right edge. Vertically it is centred in the icon, and topOffset is added.
        if (mergePosition == MergePosition.LEFT) {
            offsetX = containerWidth - mergeTipsViewWidth / 2.0f;
            offsetY = containerHeight / 2.0f - mergeTipsViewHeight / 2.0f + topOffset;
        } else if (mergePosition == MergePosition.RIGHT) {
            offsetX = -mergeTipsViewWidth / 2.0f;
            offsetY = containerHeight / 2.0f - mergeTipsViewHeight / 2.0f + topOffset;
        } else if (mergePosition == MergePosition.BOTTOM) {
            offsetX = containerWidth / 2 - mergeTipsViewWidth / 2.0f;
            offsetY = -mergeTipsViewHeight / 2.0f + topOffset;
        } else if (mergePosition == MergePosition.TOP) {
            offsetX = containerWidth / 2 - mergeTipsViewWidth / 2.0f;
            offsetY = containerHeight - mergeTipsViewHeight / 2.0f + topOffset;
        }
        float finalX = cornerXY[0] + offsetX;
        float finalY = cornerXY[1] + offsetY;

        LogUtils2.Logger.debug(TAG, "setMergeTipsPos offsetX=" + offsetX + " offsetY="
                + offsetY + " finalX=" + finalX + " finalY=" + finalY);
        mergeTipsView.setX(finalX);
        mergeTipsView.setY(finalY);
    }

    /**
     * Control points for the 350 ms inward nudge of the remind animation.
     */
    private static final Path mergePath = BezierPathFactory.createPath(
            new PointF((float) 0.22, (float) 0.125),
            new PointF((float) 0.22, (float) 1));
    private static final PathInterpolator mergeInterpolator = new PathInterpolator(mergePath);

    /**
     * Control points for the 300 ms scale-up of the merge tips view.
     */
    private static final Path scalePath = BezierPathFactory.createPath(
            new PointF((float) 0.3, (float) 0.977),
            new PointF((float) 0.32, (float) 1));
    private static final PathInterpolator scaleInterpolator = new PathInterpolator(scalePath);

    /**
     * 移动两个组件的位置
     *
     * @param distance distance > 0向左 上， <0 下 右
     */
    private void setTwoIconTranslation(final int distance) {
        // A positive distance moves the two icons toward each other along the merge axis, and zero
        // restores them. Any value other than LEFT, RIGHT or TOP, NONE included, takes the
        // vertical BOTTOM branch. anotherReleatedIcon must already be set.
        if (mergePosition == MergePosition.LEFT) {
            setTranslationX(distance);
            anotherReleatedIcon.setTranslationX(-distance);
        } else if (mergePosition == MergePosition.RIGHT) {
            setTranslationX(-distance);
            anotherReleatedIcon.setTranslationX(distance);
        } else if (mergePosition == MergePosition.TOP) {
            setTranslationY(distance);
            anotherReleatedIcon.setTranslationY(-distance);
        } else {
            setTranslationY(-distance);
            anotherReleatedIcon.setTranslationY(distance);
        }
    }


    /**
     * 是否为横向合并
     */
    public boolean isOverflowContainer() {
        // True only for LEFT and RIGHT, the horizontal pairs. It picks the X or Y translation and
        // the horizontal or vertical tips drawable.
        return (mergePosition == MergePosition.RIGHT
                || mergePosition == MergePosition.LEFT);
    }

    /**
     * 重置动画执行标记位
     */
    public void isCompactTitleMode() {
        // Clears the pair binding on this icon only; the partner keeps its own reference until it
        // is reset as well.
        LogUtils2.Logger.debug(TAG, "resetReleatedIcon");
        doneMergeAnim = false;
        anotherReleatedIcon = null;
        mergePosition = MergePosition.NONE;
    }

    /**
     * 在上下左右相邻的位置中查找可以合并的图标
     */
    public boolean mergeWithNeighbor() {
        // The icon's grandparent must be a VSCellLayout for neighbour cells to be looked up;
        // otherwise the loop breaks out and returns false.
        ViewParent parent = getParent();
        if (parent == null) {
            return false;
        }

        parent = parent.getParent();
        String logMsg;
        // The do/while(false) block lets each failure case break out to the single debug log at
        // the end.
        do {
            if (!(parent instanceof VSCellLayout)) {
                logMsg = "find nothing";
                break;
            }
            VSCellLayout cellLayout = (VSCellLayout) parent;

            //如果span大于1，那么不可以合并
            if (getPresenter().getInfo().getSpanX() > 1 || getPresenter().getInfo().getSpanY() > 1) {
                logMsg = "current icon's span is bigger than 1";
                break;
            }
            // Neighbours are tried in a fixed order and the first match wins: cellX+1 (RIGHT),
            // cellX−1 (LEFT), cellY+1 (BOTTOM), then cellY−1 (TOP). For an icon at (2,3) that
            // means (3,3), (1,3), (2,4), (2,2).
            int curX = getCellX();
            int curY = getCellY();
            //右边的一个icon
            int rightX = curX + 1;
            int rightY = curY;
            if (tryMergeWith(cellLayout.getViewAtCell(rightX, rightY),
                    MergePosition.RIGHT)) {
                return true;
            }

            int leftX = curX - 1;
            int leftY = curY;
            if (tryMergeWith(cellLayout.getViewAtCell(leftX, leftY),
                    MergePosition.LEFT)) {
                return true;
            }

            int topX = curX;
            int topY = curY + 1;
            if (tryMergeWith(cellLayout.getViewAtCell(topX, topY),
                    MergePosition.BOTTOM)) {
                return true;
            }

            int bottomX = curX;
            int bottomY = curY - 1;
            if (tryMergeWith(cellLayout.getViewAtCell(bottomX, bottomY),
                    MergePosition.TOP)) {
                return true;
            }

            logMsg = "find nothing";
        } while (false);

        LogUtils2.Logger.debug(TAG, logMsg);
        return false;
    }

    public boolean isHideTitleByMergeRemindAnim() {
        return hideTitleByMergeRemindAnim;
    }

    public void setHideTitleByMergeRemindAnim(boolean hidden) {
        hideTitleByMergeRemindAnim = hidden;
    }

    /**
     * 创建合并组件
     */
    public boolean createMergedComponent() {
        // Needs a partner bound by mergeWithNeighbor, tryMergeWith or startMergeRemindAnim;
        // without one, nothing is created.
        if (anotherReleatedIcon == null || !(anotherReleatedIcon instanceof VSShortcutIcon)) {
            String logMsg = "willCreateComponent targetcell or dragIcon view's type is not correct ";
            LogUtils2.Logger.debug(TAG, logMsg);
            return false;
        }

        ItemInfo dragInfo = getPresenter().getInfo();
        ItemInfo otherCompInfo = anotherReleatedIcon.getPresenter().getInfo();

        //设置组件名
        String mPkgName = dragInfo.getPackageName();
        ComponentInfo componentInfo = new ComponentInfo();
        // The component title comes from ShortcutDataManager based on both package names, with
        // this icon's package first.
        componentInfo.setComponentTitle(ShortcutDataManager.getInstance().getComponentTitle(mPkgName,
                otherCompInfo.getPackageName()));

        // The component is anchored at this icon's cell by default. BOTTOM moves it to the
        // partner's cellY and RIGHT to the partner's cellX, so the anchor is always the upper or
        // left cell of the pair. For example, this icon at (3,2) with RIGHT and the partner at
        // (2,2) gives cell (2,2), span 2x1, items {partner, this}.
        int compCellX = dragInfo.getCellX();
        int compCellY = dragInfo.getCellY();
        int compSpanX, compSpanY;

        if (mergePosition == MergePosition.NONE) {
            mergePosition = isSpecialItemType();
        }

        // The order of the items array follows the layout: upper or left item first, then the
        // lower or right one.
        switch (mergePosition) {
            case TOP: {
                componentInfo.setItems(new ItemInfo[]{dragInfo, otherCompInfo});
                compSpanX = 1;
                compSpanY = 2;
                break;
            }
            case BOTTOM: {
                componentInfo.setItems(new ItemInfo[]{otherCompInfo, dragInfo});
                compSpanX = 1;
                compSpanY = 2;
                compCellY = otherCompInfo.getCellY();
                break;
            }
            case LEFT: {
                componentInfo.setItems(new ItemInfo[]{dragInfo, otherCompInfo});
                compSpanX = 2;
                compSpanY = 1;
                break;
            }
            case RIGHT: {
                componentInfo.setItems(new ItemInfo[]{otherCompInfo, dragInfo});
                compSpanX = 2;
                compSpanY = 1;
                compCellX = otherCompInfo.getCellX();
                break;
            }
            // With no direction the component still falls through with a 1x1 span at this icon's
            // cell; only a log marks the case.
            case NONE:
            default: {
                LogUtils2.Logger.debug(TAG, "wrong direction， so return");
                compSpanX = 1;
                compSpanY = 1;
                break;
            }
        }

        LogUtils2.Logger.debug(TAG, "willCreateComponent component loc compCellX=" + compCellX
                + " compCellY=" + compCellY + " compSpanX=" + compSpanX + " compSpanY="
                + compSpanY);

        // The new id is generated before any database write, so both member cells and the
        // component record share the same value.
        int newComponentId = ShortcutDataManager.getInstance().generateComponentId();

        componentInfo.setCellX(compCellX);
        componentInfo.setCellY(compCellY);
        componentInfo.setSpan(compSpanX, compSpanY);
        componentInfo.setSpanX(compSpanX);
        componentInfo.setSpanY(compSpanY);
        componentInfo.setComponentId(newComponentId);

        VSItemIcon dragItem = this;
        // The component view is built and initialised before the workspace check below, so a
        // failed check leaves it unused.
        VSComponentIcon view = (VSComponentIcon) ComponentIconFactory.createIcon(componentInfo,
                false, true,
                false);

        view.initView();

        // Three levels up must be the workspace; if not, the method returns false before any view
        // is removed or any record is written.
        ViewParent parent = getParent();
        if (parent != null) {
            parent = parent.getParent();
        }
        if (parent != null) {
            parent = parent.getParent();
        }

        if (!(parent instanceof FenvaTecWorkspace)) {
            LogUtils2.Logger.debug(TAG, "creating icon, but parent is not workspace");
            return false;
        }

        FenvaTecWorkspace workspace = (FenvaTecWorkspace) parent;
        long screenId = getPresenter().getInfo().getScreenId();
        VSCellLayout mCurrentPage = workspace
                .getScreenWithId(screenId);
        // Looks up the page by this item's screenId; if no page matches, nothing changes.
        if (mCurrentPage == null) {
            LogUtils2.Logger.warn(TAG,
                    "startCreateComponentIcon cellLayout is null, screenId : "
                            + screenId);
            return false;
        }
        long containerId = workspace.getIdAsContainerId();

        componentInfo.setScreenId(mCurrentPage.getScreenId());
        componentInfo.setContainerId(containerId);
        // This icon is removed, the component is added at the anchor cell with the combined span,
        // and then the partner is removed, in that order.
        mCurrentPage.removeView(dragItem);
        workspace.addItemToScreen(view, containerId, mCurrentPage.getScreenId(),
                compCellX, compCellY, compSpanX, compSpanY, false);

        mCurrentPage.removeView(anotherReleatedIcon);

        // parent has already been checked as FenvaTecWorkspace above, so this branch only
        // runs if that type is also a VSFolderPagedView.
        if (parent instanceof VSFolderPagedView) {
            FolderInfo folderInfo = ((VSFolderPagedView) parent).getFolderInfo();
            if (folderInfo != null) {
                folderInfo.remove(otherCompInfo);
            }
        }
        LogUtils2.Logger.debug(TAG, " generateComponentId newComponentId = " + newComponentId);

        // Each member keeps its own cell data in a copy that carries the new component id, and
        // that copy is persisted; the component record is added after both.
        CellInfo dragInfoCell = dragInfo.getCellData().copy();
        dragInfoCell.setComponentId(newComponentId);
        dragInfo.updateInDatabase(getContext(), dragInfoCell);

        CellInfo otherInfoCell = otherCompInfo.getCellData().copy();
        otherInfoCell.setComponentId(newComponentId);
        otherCompInfo.updateInDatabase(getContext(), otherInfoCell);

        componentInfo.addToDatabase(getContext());

        LogUtils2.Logger.debug(TAG, "update info dragInfo = " + dragInfo.toString());
        LogUtils2.Logger.debug(TAG, "update info otherCompInfo = " + otherCompInfo.toString());
        LogUtils2.Logger.debug(TAG, "update info componentInfo = " + componentInfo.toString());

        return true;
    }

    public void startMergeRemindAnim(MergePosition pos, VSShortcutIcon mergeIconWithTitle) {
        LogUtils2.Logger.debug(TAG, "startMergeRemindAnim position=" + pos);

        // pos is stored as given, unlike initRelatedIcon, which flips it; the partner gets the
        // mirrored side through the call below.
        anotherReleatedIcon = mergeIconWithTitle;
        mergePosition = pos;

        doneMergeAnim = true; //只做一次动画
        // 两个icon进行绑定此时不会进行其他的动画show
        mergeIconWithTitle.initRelatedIcon(this, pos, true);

        mergeTranslationX = getResources().getDimensionPixelSize(R.dimen
                .merge_icon_translation_x);
        mergeTranslationY = getResources().getDimensionPixelSize(R.dimen
                .merge_icon_translation_y);
        final int translation;
        // Each icon moves half of the configured distance, so the gap between them closes by the
        // full dimension value.
        final boolean isHorizontal = isOverflowContainer();
        if (isHorizontal) {
            translation = mergeTranslationX / 2;
        } else {
            translation = mergeTranslationY / 2;
        }
        // Runs 0→1 over 350 ms, pulling both icons inward through setTwoIconTranslation.
        ValueAnimator toMergeAnimator = ValueAnimator.ofFloat(0, 1);
        toMergeAnimator.setDuration(350);
        toMergeAnimator.setInterpolator(mergeInterpolator);
        toMergeAnimator.addUpdateListener(animation -> onMergeAnimTranslate(translation,
                animation));

        // Runs 1→0 over 500 ms to push the icons back out. Both end paths set the axis translation
        // to exactly 0 on both icons, so no rounding remainder stays behind.
        ValueAnimator reverseAnimator = ValueAnimator.ofFloat(1, 0);
        reverseAnimator.setDuration(500);
        reverseAnimator.setInterpolator(reverseInterpolator);
        reverseAnimator.addUpdateListener(animation -> onReverseAnimTranslate(translation,
                animation));
        reverseAnimator.addListener(new AnimationCallback() {
            @Override
            public void onAnimationFinished(Animator animation) {
                doneMergeAnim = true;
                if (isHorizontal) {
                    setTranslationX(0);
                    anotherReleatedIcon.setTranslationX(0);
                } else {
                    setTranslationY(0);
                    anotherReleatedIcon.setTranslationY(0);
                }
            }

            @Override
            public void onAnimationCanceled(Animator animation) {
                doneMergeAnim = true;
                if (isHorizontal) {
                    setTranslationX(0);
                    anotherReleatedIcon.setTranslationX(0);
                } else {
                    setTranslationY(0);
                    anotherReleatedIcon.setTranslationY(0);
                }
            }
        });

        //
        // 组建合并提示的动画
        //
        // 中心缩放
        AnimatorSet as = new AnimatorSet();
        // The tips view is prepared only when the launcher instance exists. It starts invisible at
        // alpha 0, then scales from 0.3 to 1 over 300 ms while fading in over 150 ms.
        if (FenvaTecLauncher.getInstance() != null) {
            final VSMergeTipsView mergeTipsView = FenvaTecLauncher.getInstance()
                    .getMergeTipsView();
            mergeTipsView.setImageDrawable(getResources().getDrawable(isHorizontal
                    ? R.drawable.merge_tips_horizontal : R.drawable.merge_tips_vertical, null));
            mergeTipsView.setAlpha(0.0f);
            mergeTipsView.setOnClickListener(v -> onMergeTipsClick(v));
            mergeTipsView.setVisibility(VISIBLE);
            setMergeTipsPos(mergeTipsView);

            ObjectAnimator animScaleX = ObjectAnimator.ofFloat(mergeTipsView, "scaleX",
                    0.3f, 1);  //由0.3f -> 1.0f
            animScaleX.setDuration(300);
            animScaleX.setInterpolator(scaleInterpolator);
            ObjectAnimator animScaleY = ObjectAnimator.ofFloat(mergeTipsView, "scaleY",
                    0.3f, 1);
            animScaleY.setDuration(300);
            animScaleY.setInterpolator(scaleInterpolator);

            ObjectAnimator alphaScaleY = ObjectAnimator.ofFloat(mergeTipsView, "alpha",
                    0.0f, 1.0f);
            alphaScaleY.setDuration(150);
            alphaScaleY.setInterpolator(new LinearInterpolator());

            as.play(animScaleX).with(animScaleY).with(alphaScaleY);
            // In a vertical merge the upper icon is handed to the tips view: this icon for TOP,
            // the partner for BOTTOM. Horizontal merges set nothing here.
            if (mergePosition == MergePosition.TOP) {
                mergeTipsView.setShortcutIcon(this);
            } else if (mergePosition == MergePosition.BOTTOM) {
                mergeTipsView.setShortcutIcon(anotherReleatedIcon);
            }
        }

        // Fades this icon's title alpha from 255 to 0 over 100 ms. Both end paths force alpha 0
        // and record the hidden state.
        ValueAnimator titleAlphaAnim = ValueAnimator.ofInt(255, 0);
        titleAlphaAnim.setDuration(100);
        titleAlphaAnim.setInterpolator(new LinearInterpolator());
        titleAlphaAnim.addUpdateListener(animation -> onTitleAlphaUpdate(animation));
        titleAlphaAnim.addListener(new AnimationCallback() {
            @Override
            public void onAnimationFinished(Animator animator) {
                super.onAnimationFinished(animator);
                setHideTitleByMergeRemindAnim(true);
                setTextColor(getTextColors().withAlpha(0));
            }

            @Override
            public void onAnimationCanceled(Animator animation) {
                super.onAnimationCanceled(animation);
                setHideTitleByMergeRemindAnim(true);
                setTextColor(getTextColors().withAlpha(0));
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Sequence: inward nudge, then return. For TOP, the title fade runs alongside the nudge.
        // For BOTTOM, the partner (the upper icon) hides its title at once, using this icon's text
        // colours at alpha 0. The tips animation starts 650 ms after the set starts.
        set.play(toMergeAnimator).before(reverseAnimator);
        if (mergePosition == MergePosition.TOP) {
            set.play(toMergeAnimator).with(titleAlphaAnim);
        } else if (mergePosition == MergePosition.BOTTOM) {
            anotherReleatedIcon.setHideTitleByMergeRemindAnim(true);
            anotherReleatedIcon.setTextColor(getTextColors().withAlpha(0));
        }
        set.play(as).after(650);
        set.start();
    }

    /**
     * pos is the partner's side as seen from this icon; the stored mergePosition is the opposite,
     * which is this icon's own side.
     */
    public void initRelatedIcon(VSShortcutIcon otherComponentIcon,
                                MergePosition pos, boolean hasDoneAnim) {

        anotherReleatedIcon = otherComponentIcon;

        mergePosition = getOppositeMergePosition(pos);
        doneMergeAnim = hasDoneAnim;
        LogUtils2.Logger.debug(TAG, "initReleatedIcon position=" + mergePosition
                + " hasDoneMergeAnim=" + hasDoneAnim + " mMergePos=" + mergePosition);
    }

    /**
     * A null runnable does nothing. In landscape, while the launcher has not acknowledged a
     * configuration change, the runnable is queued as a launcher callback; in every other case it
     * runs immediately on the calling thread.
     */
    public void runAfterLauncherReady(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        int rotationType = DefaultDisplay.INSTANCE.get(LauncherApplication.getInstance()).getDisplayRotaion();
        boolean isPortrait = DefaultDisplay.INSTANCE.get(LauncherApplication.getInstance()).isPortarit();

        SysUINavigationMode navigationMode = SysUINavigationMode.INSTANCE.get(
                LauncherApplication.getInstance());
        LogUtils2.Logger.info(TAG, "device rotation:" + rotationType + ", isPortarit:" + isPortrait
                + ", isConfigchangeTimeout:" + FenvaTecLauncher.getInstance()
                .isConfigChangeAcked() + navigationMode.getMode());

        // 横屏且配置变更尚未完成时，交给Launcher在回调中执行
        if (FenvaTecLauncher.getInstance() != null && !isPortrait
                && !FenvaTecLauncher.getInstance().isConfigChangeAcked()) {
            FenvaTecLauncher.getInstance().addConfigChangeCallback(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 判断触摸点是否在点击区域内
     *
     * @param event motionEvent
     */
    @Override
    public boolean dispatchPresenterTouch(MotionEvent event) {
        // Its result is used in onTouchEvent as "the touch is inside the clickable area".
        return super.dispatchPresenterTouch(event);
    }

    @Override
    public boolean isAcceptingInfo(ItemInfo info, BindOptions options) {
        // Sets the icon from the bitmap and the title from the options, and accepts every item;
        // the info argument is not examined.
        Bitmap iconBitmap = options.getIconBitmap();
        BitmapIconDrawable bitmapIconDrawable = new BitmapIconDrawable(FenvaTecLauncher
                .getInstance().getResources(), iconBitmap);
        setIcon(bitmapIconDrawable);
        setTitle(options.getTitle().toString());
        return true;
    }

    public VSShortcutIcon getAnotherReleatedIcon() {
        return anotherReleatedIcon;
    }

    /**
     * Reports no children, whatever the superclass holds.
     */
    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }


    public boolean getDoneMergeAnim() {
        return doneMergeAnim;
    }

    public Rect getMergeIconRect() {
        return mergeIconRect;
    }

    /** 点击图标启动应用 */
    @Override
    public void onFallbackClick() {

        // Each call starts a 300 ms window with clickSuppressed set, even if one of the guards
        // below returns early.
        clickSuppressed = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clickSuppressed = false;
            }
        }, 300);

        IconProcessManager processManager = IconProcessManager.getInstance();
        // Guards run in order and any one ends the click: float animation drawing, no launcher,
        // one specific package while the launcher has not been resumed, a disabled view, or the
        // menu setting state.
        boolean drawFloatAnim = processManager.isDrawingFloatAnim();
        if (drawFloatAnim) {
            return;
        }

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            LogUtils2.Logger.warn(TAG, "onClick launcher is null ,return.");
            return;
        }

        launcher.getWorkspace();
        if (getPresenter().getInfo() != null
                && "com.android.bbk.lockscreen3".equals(getPresenter().getInfo().getPackageName())
                && !launcher.hasBeenResumed()) {
            return;
        }

        boolean isEnabled = isEnabled();
        LogUtils2.Logger.debug(TAG, "isEnabled(): " + isEnabled);
        if (!isEnabled) {
            return;
        }

        if (FenvaTecLauncher.getInstance().isMenuSettingState()) {
            LogUtils2.Logger.debug(TAG,
                    "onClick: FenvaTecLauncher.getLauncher().isMenuSettingState()");
            return;
        }
        if (null != presenter) {
            LogUtils2.Logger.info(TAG, "startActivitySafely");
            LogUtils2.Logger.debug("quickstep", "onClick");
            VivoLauncherHelper vivoLauncherHelper = VivoLauncherHelper.INSTANCE.get(getContext());
            ItemInfo itemInfo = getPresenter().getInfo();
            AppTransitionAnimInfo appTransitionAnimInfo = vivoLauncherHelper.getAppCloseInfo();

            // 收起动画需要正在进行中
            final boolean canBreakCloseAnim = appTransitionAnimInfo != null
                    && appTransitionAnimInfo.canBreak()
                    && VivoDisplayHelper.get(getContext()).isPortarit()
                    && itemInfo != null;

            LogUtils2.Logger.info(TAG, "onClick: canBreakCloseAnim = " + canBreakCloseAnim);

            if (canBreakCloseAnim) {
                if (appTransitionAnimInfo.onRecentsAnimTakeOverAction != null) {
                    appTransitionAnimInfo.onRecentsAnimTakeOverAction.run();
                }
                //打断手势动画，走startFromIcon
                AnimationState.getInstance().startFromIcon(this, itemInfo, 0,
                        appTransitionAnimInfo.apps, appTransitionAnimInfo.wallpapers,
                        null, appTransitionAnimInfo.controller,
                        appTransitionAnimInfo.homeContentInsets,
                        appTransitionAnimInfo.minimizedHomeBounds, true);
            } else {
                if (DoubleGestureFeatureOption.ENABLED) {
                    DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.START_APP,
                            StartAppSource.LAUNCHER_SHORTCUT_CLICK);
                }
                VivoOtherActivityGestureProcessor.get(getContext())
                        .endAppToHomeAnim(false);

                // The icon's screen position is captured now, before the deferred steps below, and
                // passed to startActivitySafely. It stays (0,0) if the info or its icon view is
                // missing.
                int[] loc = new int[2];
                if (itemInfo != null && itemInfo.getIconView() != null) {
                    itemInfo.getIconView().getLocationOnScreen(loc);
                }

                // The launch is deferred three times: until the launcher is resumed, then until
                // runAfterLauncherReady allows it, then onto the background executor.
                vivoLauncherHelper.runTaskAfterLauncherResumed(new Runnable() {
                    @Override
                    public void run() {
                        runAfterLauncherReady(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils2.Logger.info(TAG, "really startActivitySafely");
                                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (FenvaTecLauncher.getInstance() != null
                                                && FenvaTecLauncher.getInstance()
                                                .getWorkspace() != null) {
                                            LogUtils2.Logger.info(TAG,
                                                    "really startActivitySafely isPageMoving:"
                                                            + FenvaTecLauncher.getInstance()
                                                            .getWorkspace().isPageMoving());
                                        }
                                        boolean isOnMirafen = false;
                                        if (FenvaTecLauncher.getInstance() != null) {
                                            isOnMirafen = FenvaTecLauncher.getInstance()
                                                    .isWorkspaceTranslated();
                                        }
                                        LogUtils2.Logger.info(TAG,
                                                "really startActivitySafely isOnMirafen:"
                                                        + isOnMirafen);
                                        // If the workspace is translated when the background task
                                        // runs, the launch is dropped.
                                        if (isOnMirafen) {
                                            return;
                                        }

                                        // 标记正在等待最近任务动画
                                        VivoLauncherHelper.INSTANCE.get(getContext())
                                                .setOpenAppWaitingRecentsAnim(true);
                                        presenter.startActivitySafely(loc);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        } else {
            LogUtils2.Logger.warn(TAG, "mPresenter is null");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps normally arrive through onTouchEvent; this path launches only when SpeechAnnouncer
        // reports it is enabled.
        if (SpeechAnnouncer.getInstance().isEnabled()) {
            onFallbackClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // 文件夹图标交给父类处理
        if (this instanceof VSFolderIcon) {
            return super.onTouchEvent(evt);
        }

        boolean ret = super.onTouchEvent(evt);
        int action = evt.getActionMasked();
        final FenvaTecLauncher launcher = FenvaTecLauncher
                .getInstance();
        if (launcher == null) {
            return ret;
        }
        // The drag layer's presenter holds the lock-tips state that is read and cleared on
        // ACTION_UP.
        ItemPresenter itemPresenter = (ItemPresenter) launcher.getDragLayer().getPresenter();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchTime = System.currentTimeMillis();

                // The pressed state is shown only for a down inside the click area while no drag
                // is in progress.
                if (dispatchPresenterTouch(evt)) {
                    if (!launcher.isAnyDragState()) {
                        setIconPressed(true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL: {
                // Cancel clears the down time, so a later UP cannot count as a tap, and sets the
                // up state unless a drag is in progress.
                lastTouchTime = -1;

                if (FenvaTecLauncher.getInstance() != null) {
                    // 此状态代表一次拖拽操作
                    if (!FenvaTecLauncher.getInstance().isAnyDragState()) {
                        setIsUpState(true);
                    }
                }

                setIconPressed(false);
                break;
            }
            case MotionEvent.ACTION_UP: {

                long currentTime = System.currentTimeMillis();
                boolean inClickArea = dispatchPresenterTouch(evt);
                boolean allowClick = isClickAllowed();
                // A tap needs a recorded down, at most 840 ms of press, an UP inside the click
                // area, and isClickAllowed. Pressing at t=1000 and releasing at t=1900 gives 900
                // ms, which is not a tap.
                if (lastTouchTime != -1 && currentTime - lastTouchTime <= 840
                        && inClickArea && allowClick) {
                    // In menu states a tap goes to the presenter's menu click, or shows the lock
                    // toast when keys are locked.
                    if ((launcher.isMenuState() || launcher.isMenuAllAppsState()) && presenter != null) {
                        if (!FenvaTecLauncherEnvironmentManager.getInstance().isKeyLocked()) {
                            presenter.onMenuClick();
                        } else {
                            ToastUtils.show(launcher,
                                    launcher
                                            .getResources()
                                            .getString(
                                                    R.string.lock_drag_tips));
                        }
                    } else {
                        boolean isInDragState = launcher
                                .isAnyDragState();
                        boolean isOnMirafen = launcher
                                .isWorkspaceTranslated();
                        boolean isMiraFenMoving = false;
                        LogUtils2.Logger.debug(TAG, "onTouchEvent isInDragState:"
                                + isInDragState + ",isOnMirafen:" + isOnMirafen
                                + ",isMiraFenMoving =" + isMiraFenMoving);
                        // 负一屏拉出时不放行点击图标事件
                        if (!isInDragState && !isOnMirafen) {
                            // When keys are locked and the lock tips are showing, the first tap
                            // only dismisses them.
                            if (FenvaTecLauncherEnvironmentManager.getInstance().isKeyLocked()
                                    && itemPresenter.isLockTipsShown()) {
                                itemPresenter.setLockTipsShown(false);
                            } else {
                                // Any unfinished open or close animation is finished first, so the
                                // new launch does not overlap it.
                                AnimationState animationState = AnimationState.getInstance();
                                AppAnimController appOpenAnimController = animationState.getOpenAnimController();
                                if (appOpenAnimController != null && !appOpenAnimController.isFinished()) {
                                    if (animationState.isOpenAnimRunning()) {
                                        LogUtils2.Logger.debug(TAG, "app open anim running");
                                        if (!appOpenAnimController.isCanceled()) {
                                            FloatingIconView floatingIcon = appOpenAnimController
                                                    .floatingView;
                                        }
                                        appOpenAnimController.finish();
                                    }
                                }

                                AppAnimController appCloseAnimController =
                                        animationState.getCloseAnimController();

                                if (appCloseAnimController != null && !appCloseAnimController.isFinished()) {
                                    LogUtils2.Logger.debug(TAG, "app close anim running");
                                    appCloseAnimController.finish();
                                }

                                LogUtils2.Logger.info(TAG, "onTouchEvent needReverseAnim:"
                                        + false);
                                onFallbackClick();
                            }
                        }
                    }
                } else if (!launcher.isMenuState() && !launcher.isMenuAllAppsState() || presenter == null) {
                    LogUtils2.Logger.debug(TAG, "onTouchEvent isInClickArea=" + inClickArea
                            + ", allowClick=" + allowClick);
                } else if (!FenvaTecLauncherEnvironmentManager.getInstance().isKeyLocked()) {
                    presenter.onMenuClick();
                } else if (itemPresenter.isLockTipsShown()) {
                    itemPresenter.setLockTipsShown(false);
                }

                // Every UP, tap or not, clears the pressed state and the down time and dismisses
                // any lock tips still shown.
                setIsUpState(true);
                setIconPressed(false);
                lastTouchTime = -1;
                if (itemPresenter.isLockTipsShown()) {
                    itemPresenter.setLockTipsShown(false);
                }
                break;
            }
            default: {
                break;
            }
        }

        return ret;
    }

    @Override
    public void setPresenter(IconContract.Presenter presenter) {
        // Delegates unchanged to VSItemIcon.
        super.setPresenter(presenter);
    }

}
