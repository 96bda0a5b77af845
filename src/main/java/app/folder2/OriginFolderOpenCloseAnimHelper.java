/*
 * Animates an expanded folder view into and out of the drag layer, morphing it between the preview
 * grid drawn in its folder icon and its full paged grid. openFolder and closeFolder add or remove
 * the view and post runOpenAnimation or runCloseAnimation, which pick an alpha fade when
 * enterExitAppAnim is 0 and a scale-and-translate morph otherwise. For the morph,
 * calculateOpenParams fills shared fields (pivot, pagedViewScale, end translation, per-icon
 * offsets) that initFolderItemAnim turns into ItemAnimState entries, driven by a pause listener
 * from the folder's current scale. Placeholder views, a blur animator, a title and indicator
 * animator and a workspace scroll listener run alongside.
 */
package app.folder2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderCustomItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import app.animation2.ListenerSet;
import app.animation2.PropertyValues;
import animation.PropertyAnimator;
import anim2.AnimatorCallbackAdapter;
import app.blur.LauncherDynamicBlurHelper;
import app.collection.VersionedList;
import app.deform.DeformIconStyleManager;
import app.drag.DragController;
import app.drag.DragObject;
import drawerview.DrawerViewUtils;
import app.grid.CellAndSpan;
import app.grid.FailureReporter;
import app.launcher.contract.TitledView;
import app.iconmask.IconMaskData;
import app.indicator.PageIndicatorAdapter;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.perf.PerformanceManager;
import app.workspace.IconItemPresenter;
import app.workspace.OriginFolderIconPresenter;
import app.workspace.OriginFolderPresenter;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.util3.TraceHelper;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import folder.OriginFolderParams;

/**
 * 管理origin文件夹打开和关闭动画
 */
public class OriginFolderOpenCloseAnimHelper implements Workspace.WorkspaceListener {

    /**
     * Most public fields below are scratch state shared between steps: the calculation methods
     * write pivot, scale, translation and offset values, initFolderItemAnim reads them into
     * itemAnimList, and the animator listeners read that list. The calculation therefore has to
     * run before the entries are built, and both before the animator starts.
     */
    private static final String TAG = "OriginFolderOpenCloseAnimHelper";

    /**
     * 拥有该动画的文件夹
     */
    public OriginFolder originFolder;

    /**
     * origin文件夹中的分页控件
     */
    public OriginFolderPagedView originFolderPagedView;

    /**
     * origin文件夹中的指示点
     */
    public SliderIndicator originFolderIndicator;

    /**
     * 相关动画
     */
    public PropertyAnimator animator;

    /**
     * 分页控件的位置
     */
    public int[] folderPageLocation = new int[2];

    /**
     * 文件夹图标的点击位置
     */
    public int[] iconClickLocation = new int[2];

    /**
     * 动画过程中的scroll信息
     */
    public int scrollStart, lastScrollX;

    /**
     * 动画开始的translationX
     */
    public float startTranslationX;

    /**
     * 动画开始的translationY
     */
    public float startTranslationY;

    /**
     * 动画结束的translationX
     */
    public float endTransX;

    /**
     * 动画结束的translationY
     */
    public float endTransY;

    /**
     * CellLayout 的宽度和高度
     */
    public int cellWidth;
    /**
     * Both are copied from the folder's first page in openFolder and from the current page in
     * openNormalAnim; openFolder treats zero or a negative value as a first open, which requests a
     * layout and delays the open runnable by 20 ms.
     */
    public int cellHeight;

    /**
     * 文件夹打开动画中的pivotX和pivotY
     */
    public float pivotX = 0f, pivotY = 0f;

    /**
     * 整个动画中的缩放尺寸
     */
    public float pagedViewScale = 1f;

    /**
     * 文件夹打开时第一个icon距离FolderCellLayout左边的距离
     */
    public float paddingStartX = 0f;

    /**
     * 文件夹打开时第一个icon距离FolderCellLayout顶部的距离
     */
    public float paddingStartY = 0f;

    /**
     * 图标的padding
     */
    public float iconPadding = 0f;

    /**
     * 是否是关闭动画
     */
    public boolean isClosing;

    /**
     * 是否是开启动画
     */
    public boolean isOpening;

    /**
     * 文件夹开关动画对象集合,统一管理属性变化，在相应回调函数中执行。
     */
    public ArrayList<ItemAnimState> itemAnimList = new ArrayList<>();

    /**
     * Fades the title and indicator in during animateOpenTransition; animateTitleOut and
     * animateIndicatorOut cancel it while it is still running before starting their own fade-out,
     * and animateOpenTransition cancels those in turn.
     */
    public ValueAnimator contentAnimator;
    /**
     * Indicator fade-out started by animateIndicatorOut; animateOpenTransition cancels it if an
     * open begins before it finishes.
     */
    public ValueAnimator fadeOutAnimator;
    /**
     * Title offset set by calculatePivotAndTranslation from the second folder item when the folder
     * kind is not 3, and zero otherwise; the title animates from this offset to zero on open and
     * back toward it on close.
     */
    public float closeStartX, closeStartY;
    /**
     * Indicator offset: closeEndX stays 0 and closeEndY is the negative of closeStartY, so the
     * title and indicator move in opposite vertical directions.
     */
    public float closeEndX, closeEndY;

    /**
     * 存储每个图标动画的平移数据
     */
    public HashMap<ItemIcon, PointF> translationMap = new HashMap<>();
    /**
     * 转场动画类型
     */
    public int enterExitAppAnim = 2;

    /**
     * 动画时长及插值器参数
     */
    public int openDuration = 320;
    /**
     * Control points of the cubic PathInterpolator for the morph open, which lasts openDuration
     * milliseconds; openDuration is also the length of the performance hint requested when that
     * open starts.
     */
    public float openNormalX1 = 0.2f;
    public float openNormalY1 = 0.2f;
    public float openNormalX2 = 0.2f;
    public float openNormalY2 = 1.0f;

    /**
     * Length and control points of the morph close; closeDuration also sets the performance hint
     * requested in resetDataWhenCloseStart, for both close variants.
     */
    public int closeDuration = 350;
    public float closeNormalX1 = 0.2f;
    public float closeNormalY1 = 0.2f;
    public float closeNormalX2 = 0.2f;
    public float closeNormalY2 = 1.0f;
    /**
     * 打开动画中背景虚化动画的时长和延时
     */
    public int openNormalDuration = 320;
    /**
     * Start delay of the open blur animator in openNormalAnim; with 0 the blur and the morph begin
     * together.
     */
    public int openNormalDelay = 0;

    /**
     * Control points of the open blur interpolator, used while the blur radius runs from 0 to 0.9.
     */
    public float openBlurX1 = 0.2f;
    public float openBlurY1 = 0.2f;
    public float openBlurX2 = 0.2f;
    public float openBlurY2 = 1.0f;
    /**
     * 关闭动画中背景虚化动画的时长
     */
    public int blurDuration = 320;
    public int blurStartDelay = 150;

    /**
     * Control points of the close blur interpolator, used with blurDuration while the radius runs
     * from 0.9 back to 0.
     */
    public float closeBlurX1 = 0.2f;
    public float closeBlurY1 = 0.2f;
    public float closeBlurX2 = 0.2f;
    public float closeBlurY2 = 1.0f;

    /**
     * Length and curve of contentAnimator, the title and indicator fade-in started by
     * animateOpenTransition.
     */
    public int openTransitionDuration = 320;
    public float openTransitionX1 = 0.2f;
    public float openTransitionY1 = 0.2f;
    public float openTransitionX2 = 0.2f;
    public float openTransitionY2 = 1.0f;

    /**
     * animateTitleOut uses these for the title fade-out, despite the show prefix.
     */
    public int titleShowDuration = 350;
    public float titleShowX1 = 0.2f;
    public float titleShowY1 = 0.2f;
    public float titleShowX2 = 0.2f;
    public float titleShowY2 = 1.0f;

    /**
     * animateIndicatorOut uses these for the indicator fade-out.
     */
    public int titleHideDuration = 350;
    public float titleHideX1 = 0.2f;
    public float titleHideY1 = 0.2f;
    public float titleHideX2 = 0.2f;
    public float titleHideY2 = 1.0f;

    public static PathInterpolator DEFAULT_INTERPOLATOR = null;

    static {
        // Shared by the fade-only open and close animations and by the 300 ms blur of the
        // fade-only open.
        DEFAULT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    }
    /**
     * Launcher state captured when the morph open starts; closeNormalAnim compares it with the
     * menu folder states to decide whether to rebuild iconClickLocation from workspace cell
     * coordinates.
     */
    public Launcher.LauncherState launcherStateWhenOpen;
    /**
     * 背景虚化动画
     */
    public ValueAnimator blurAnimator;

    /**
     * Kept so that removeAnimCallbacks can drop a posted open or close that has not run yet when a
     * newer request arrives.
     */
    public Runnable openRunnable;
    public Runnable closeRunnable;
    /**
     * Its indicators are hidden whenever this helper's title and indicator animations start.
     */
    public WorkspaceIndicatorContainer workspaceIndicatorContainer;
    public RelativeLayout folderTitleView;
    /**
     * 文件夹标题透明度渐变动画
     */
    public ValueAnimator iconAlphaAnimator;

    /**
     * 延迟执行的title刷新任务
     */
    public Runnable titleRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 50 ms after a close begins by scheduleTitleRefresh; onCloseAnimateStart
            // removes any still-queued copy of this runnable from the launcher handler and logs.
            Logger.debug(TAG, "mCloseAnimStartRunnable force refresh title");
            onCloseAnimateStart();
        }
    };

    /**
     * 动画时添加到第一页的占位视图
     */
    public View extraFolderItemView = null;
    /**
     * Copies of second-page icons ranked 9 to 11, added to the first page for folder kind 6 by
     * addAnimViews and removed by removeAddedViews.
     */
    public List<View> customItemViews = new ArrayList<>();
    /**
     * First page cell layout chosen by addAnimViews; every placeholder view is added to and
     * removed from its container, so it has to still point at that page when removeAddedViews
     * runs.
     */
    public CellLayout folderCellLayout = null;
    /**
     * Copies of the current page's icons added to the first page when a close starts on a later
     * page; initFolderItemAnim looks them up by item rank.
     */
    public List<View> otherPageViews = new ArrayList<>();
    /**
     * Start offset of extraFolderItemView, computed once per calculatePivotAndTranslation call
     * from the first small-style item.
     */
    public PointF extraPointF = new PointF();

    /**
     * 构造方法
     *
     * @param originFolder OriginFolder
     */
    public OriginFolderOpenCloseAnimHelper(@NonNull OriginFolder originFolder) {
        // The paged view, indicator, title view and indicator container are read once here and
        // used for the rest of the helper's lifetime.
        this.originFolder = originFolder;
        this.originFolderPagedView = originFolder.getOriginFolderPagedView();
        this.originFolderIndicator = this.originFolder.getOriginFolderIndicator();
        this.folderTitleView = this.originFolder.getFolderTitleView();
        this.workspaceIndicatorContainer = this.originFolder.getWorkspaceIndicatorContainer();
    }

    /**
     * 运行关闭动画
     */
    private void runCloseAnimation() {
        // Stops the folder's running property animation before building the close one;
        // enterExitAppAnim 0 picks the fade-only close and any other value the scale-and-translate
        // morph.
        DrawerViewUtils.animatorOf(originFolder).stop();
        if (enterExitAppAnim == 0) {
            closeNoneAnim();
        } else {
            closeNormalAnim();
        }
    }
    /**
     * 运行打开动画
     */
    private void runOpenAnimation() {
        //停止掉另一个相反的动画
        DrawerViewUtils.animatorOf(originFolder).stop();
        // Same choice as for closing: 0 selects the fade-only open, any other value, including the
        // default 2, selects the morph.
        if (enterExitAppAnim == 0) {
            openNoneAnim();
        } else {
            openNormalAnim();
        }
    }
    /**
     * origin文件夹展开和收起动画的时候的虚影
     * @param opening 是否是展开动画
     */
    public final void addAnimViews(boolean opening) {
        // Clears placeholders left by the previous run first, so repeated opens or closes do not
        // stack duplicate views on the first page.
        removeAddedViews();
        // Without a folder icon or its cell and span nothing is added, and folderCellLayout keeps
        // its previous value.
        if (originFolder.getOriginFolderIcon() == null || originFolder.getOriginFolderIcon().getCellAndSpan() == null) {
            return;
        }
        int folderType = originFolder.getOriginFolderIcon().getCellAndSpan().getKind();
        // A preview placeholder that is still attached is taken out of folderCellLayout, the
        // layout an earlier call added it to.
        if (extraFolderItemView != null && extraFolderItemView.getParent() != null) {
            folderCellLayout.removeView(extraFolderItemView);
            extraFolderItemView = null;
        }
        int count = originFolderPagedView.getPageCount();
        // Only the first two pages are visited: page 0 becomes folderCellLayout and page 1
        // supplies copies. With 5 pages realCount is 2; with 1 page only page 0 is read and no
        // copies are made.
        int realCount = Math.min(count, 2);
        Logger.debug(TAG, "addAnimNeedViewForAnim count =" + count);
        for (int k = 0; k < realCount; k++) {
            CellLayout folderCellLayoutNew = originFolderPagedView.getCellLayout(k);
            if (folderCellLayoutNew == null) {
                Logger.error(TAG, "addAnimNeedViewForAnim folderCellLayout == null");
                continue;
            }
            ViewGroup vg = folderCellLayoutNew.getShortcutAndWidgetContainer();
            if (k == 0) {
                folderCellLayout = folderCellLayoutNew;
            } else {
                int childCount = vg.getChildCount();
                // For folder kind 6, second-page icons with rank 9, 10 or 11 are copied into
                // placeholder icons carrying the same title and a mutated drawable, so the first
                // page can show them during the morph.
                if (folderType == 6) {
                    for (int i = 0; i < childCount; i++) {
                        View childView = vg.getChildAt(i);
                        if (childView instanceof ItemIcon
                                && folderCellLayout != null) {
                            ItemIcon itemIcon = (ItemIcon) childView;
                            if (itemIcon.getRank() < 12 && itemIcon.getRank() >= 9) {
                                View viewToAdd = new OriginFolderCustomItemIcon(
                                        itemIcon.getTitle(), Launcher.getInstance());
                                if (itemIcon.getIconDrawable() != null) {
                                    viewToAdd.setBackground(itemIcon.getIconDrawable().mutate());
                                }
                                // Every copy goes to cell (2, 2) with a 1×1 span, so all three sit
                                // in the same cell; index -1 appends them after the existing
                                // children.
                                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(2, 2,
                                        1, 1);
                                folderCellLayout.addViewToCell(viewToAdd, -1, lp, false);
                                customItemViews.add(viewToAdd);
                            }
                        }
                    }
                }
            }
        }
        //当文件夹内图标小于九个时，添加第一页上的额外的预览界面
        if (originFolder.getOriginFolderIcon().getContainerForIconInFolder().getOriginFolderPreview().getVisibility() == View.VISIBLE && folderCellLayout != null) {
            // The placeholder takes the cell of the last item, clamped to index 8, on a 3-column
            // grid: 5 items give index 4 and cell (1, 1); 12 items give index 8 and cell (2, 2).
            // With no items the index is -1, so x = -1 % 3 = -1 and y = 0.
            int itemCount = originFolder.getFolderInfo().getContents().size();
            int count2 = itemCount - 1;
            if (itemCount >= 9) {
                count2 = 8;
            }
            int x = count2 % 3;
            int y = count2 / 3;

            extraFolderItemView = new OriginFolderCustomItemIcon("", Launcher.getInstance());
            // The folder colour index selects a resource id from PageIndicatorAdapter.selectedIds;
            // that colour fills the small preview background bitmap built for the current icon
            // size, style, shape and title setting.
            int color = originFolder.getFolderInfo().getAttribute().getFolderColorIndex();
            int resId = PageIndicatorAdapter.selectedIds[color];
            int colorId = LauncherApplication.getInstance().getColor(resId);
            Bitmap backgroundBitmap = FolderIconUtilities.getSmallPreviewFolderBg(
                    ThemeUtils.getIconSize(), ThemeUtils.getIconStyle(),
                    ThemeUtils.getIconShape(), LauncherEnvironmentManager.getInstance().isShowTitle(), colorId);
            Drawable drawable = new BitmapDrawable(Launcher.getInstance().getResources(), backgroundBitmap);
            extraFolderItemView.setBackground(drawable);

            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y,
                    1, 1);
            folderCellLayout.addViewToCell(extraFolderItemView, -1, lp, false);
            Logger.debug(TAG, "addAnimNeedViewForAnim viewCellX =" + x + ", viewCellY =" + y);
        }
        // Only when closing from a page after the first: each icon on the current page is copied
        // onto the first page with custom alpha going from 1 to 0, so those icons fade while the
        // folder shrinks toward its preview.
        if (!opening && folderCellLayout != null) {
            //关闭的时候要另外加入当前页的卡片动画
            int currentPageIndex = originFolder.getOriginFolderPagedView().getCurrentPage();
            CellLayout folderCellLayoutNew1 = originFolderPagedView.getCellLayout(currentPageIndex);
            if (currentPageIndex > 0 && folderCellLayoutNew1 != null
                    && folderCellLayoutNew1.getShortcutAndWidgetContainer() != null) {
                ViewGroup vg = folderCellLayoutNew1.getShortcutAndWidgetContainer();
                int childCount = vg.getChildCount();
                Logger.debug(TAG, "addAnimNeedViewForAnim currentPageIndex =" + currentPageIndex +
                        ", childSize =" + childCount);
                for (int i = 0; i < childCount; i++) {
                    View childView = vg.getChildAt(i);
                    if (childView instanceof ItemIcon
                            && folderCellLayout != null) {
                        ItemIcon itemIcon = (ItemIcon) childView;
                        OriginFolderCustomItemIcon viewToAdd = new OriginFolderCustomItemIcon(itemIcon.getTitle(),
                                Launcher.getInstance());
                        viewToAdd.setCustomStartAlpha(1f);
                        viewToAdd.setCustomEndAlpha(0f);
                        if (itemIcon.getIconDrawable() != null) {
                            viewToAdd.setBackground(itemIcon.getIconDrawable().mutate());
                        }
                        // Each copy keeps the source icon's cell, and index 0 inserts it before
                        // the page's existing children, which puts it first in drawing order.
                        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(itemIcon.getCellX(), itemIcon.getCellY(),
                                1, 1);
                        folderCellLayout.addViewToCell(viewToAdd, 0, lp, false);
                        otherPageViews.add(viewToAdd);
                    }
                }
            }
        }
    }
    /**
     * 计算文件夹展开动画所需的参数
     * @param isPageChanged 当前页是否发生了改变
     * @param ignoreIconScale 是否忽略文件夹icon的缩放
     */
    public void calculateOpenParams(boolean isPageChanged, boolean ignoreIconScale) {
        // The stored click location is used unless its x is 0 or the page changed, in which case
        // the icon's current position on screen replaces it.
        iconClickLocation = originFolder.getOriginFolderIcon().getClickLocation();
        if (iconClickLocation[0] == 0 || isPageChanged) {
            //origin文件夹的位置
            originFolder.getOriginFolderIcon().getLocationOnScreen(iconClickLocation);
        }

        CellAndSpan cellAndSpan = originFolder.getOriginFolderIcon().getCellAndSpan();
        int morphState = cellAndSpan.getKind();
        int iconRadius = ThemeUtils.getIconSize();
        int currentThemeStyle = ThemeUtils.getIconStyle();

        // Folders whose container is -101 pass the style through ThemeUtils.remapIconStyleForEnv
        // before the icon scale lookup.
        if (originFolder.getFolderInfo() != null && originFolder.getFolderInfo().getContainer() == -101L) {
            currentThemeStyle = ThemeUtils.remapIconStyleForEnv(currentThemeStyle);
        }
        // Order matters below: pagedViewScale is computed first because
        // calculatePivotAndTranslation divides every per-icon offset by it.
        Logger.debug(TAG, "calculateOpenParams morphState:" + morphState +
                ",iconSize:" + iconRadius + ",iconStyle:" + currentThemeStyle + ", mIconClickLocation =" + iconClickLocation);

        //文件夹icon的缩放比例
        float folderIconFactor = FolderIconUtilities.getIconScale(morphState, iconRadius, currentThemeStyle);
        //最终mFolderPagedViewScale
        pagedViewScale = getFolderAnimScale(morphState, iconRadius, folderIconFactor, ignoreIconScale, true);
        //根据mFolderPagedViewScale计算所有的位置信息
        calculatePivotAndTranslation(cellAndSpan, morphState, iconRadius, folderIconFactor, ignoreIconScale);
    }
    /**
     * 根据文件夹icon的scale计算各种信息
     *
     * @param info CellAndSpan
     * @param morphState 文件夹样式的大类，（9宫格，田字形。。。）
     * @param iconRadius iconSize
     * @param folderIconFactor 文件夹icon的缩放比例
     * @param ignoreIconScale 是否忽略文件夹icon的缩放
     */
    public final void calculatePivotAndTranslation(CellAndSpan info, int morphState,
                                                   int iconRadius, float folderIconFactor, boolean ignoreIconScale) {
        // Computes the pivot, the end translation, the title and indicator offsets and one start
        // offset per item, from the preview geometry inside the folder icon and the grid metrics
        // of the open folder.
        boolean isShowTitle = LauncherEnvironmentManager.getInstance().isShowTitle();

        int layoutType = LayoutMetrics.currentLayoutType();
        int deformPosition = LauncherUtilities.getLauncherIndexLimit();
        int iconShape = ThemeUtils.getIconShape();
        // folderIconStyle gives the preview grid inside the folder icon (start offset, big and
        // small cell sizes, gaps, per-item positions and icon types) for the current layout, icon
        // size, title setting, folder kind and shape; every preview position below comes from it.
        OriginFolderParams folderIconStyle = DeformIconStyleManager.getInstance().getFolderIconStyle(layoutType, iconRadius,
                isShowTitle, morphState, iconShape);
        //最终folder的缩放系数
        float folderIconScale = ignoreIconScale ? 1f : getFolderIconScale();

        //文件夹icon的大小
        int folderIconWidth;
        int folderIconHeight;
        // Container -101 takes the icon size from the environment; otherwise the size of the
        // current mask bitmap is used, or 0×0 when no bitmap exists.
        if (originFolder.getFolderInfo().getContainer() == -101L) {
            folderIconWidth = LauncherEnvironmentManager.getInstance().getFolderIconWidth();
            folderIconHeight = LauncherEnvironmentManager.getInstance().getFolderIconHeight();
        } else {
            //获取当前的展示文件夹样式对应的mask
            Bitmap bitmap = FolderIconUtilities.getCurrentMaskBitmap(morphState, iconRadius, isShowTitle);
            if (bitmap != null) {
                folderIconWidth = bitmap.getWidth();
                folderIconHeight = bitmap.getHeight();
            } else {
                folderIconWidth = 0;
                folderIconHeight = 0;
            }
        }
        //最终folder的margin
        float folderScaledPaddingX = (folderIconWidth - folderIconStyle.mPreviewWidth) / 2f * folderIconScale;
        float folderScaledPaddingY;
        // Container -101 uses the same half-difference formula vertically; other containers use
        // the cell padding scaled by folderIconScale.
        if (originFolder.getFolderInfo().getContainer() == -101L) {
            folderScaledPaddingY = (folderIconHeight - folderIconStyle.mPreviewHeight) / 2f * folderIconScale;
        } else {
            int cellPaddingHotseat = LauncherConfig.getInstance().getCellPadding(iconRadius, layoutType, false, isShowTitle);
            folderScaledPaddingY = cellPaddingHotseat * folderIconScale;
        }
        //最终的图标的尺寸和文件夹icon尺寸的比例
        IconMaskData maskData = LauncherConfig.getInstance().getIconMaskData(iconRadius, LayoutMetrics.currentLayoutType(),
                ThemeUtils.getIconStyle(), ThemeUtils.getIconShape(), isShowTitle);
        // Converts the mask's left and top padding into big and small preview cell units: a 120 px
        // wide mask with 10 px left padding and a 60 px big cell gives 60 / 120 * 10 = 5 px.
        float previewBigOffsetX = (folderIconStyle.mBigIconWidth + 0f) / maskData.getWidth() * maskData.mPaddingLeft;
        float previewBigOffsetY = (folderIconStyle.mBigIconHeight + 0f) / maskData.getHeight() * maskData.mPaddingTop;
        float previewSmallOffsetX = (folderIconStyle.mSmallIconWidth + 0f) / maskData.getWidth() * maskData.mPaddingLeft;
        float previewSmallOffsetY = (folderIconStyle.mSmallIconHeight + 0f) / maskData.getHeight() * maskData.mPaddingTop;

        // Stored in a field because it is added to paddingStartX here and also enters the
        // horizontal grid pitch in the per-item loop.
        iconPadding = LauncherConfig.getInstance().getIconPadding(true);
        // 获取垂直间距
        int verticalGap = LauncherConfig.getInstance().getCellPadding(ThemeUtils.getIconSize(), layoutType,
                true, isShowTitle);
        // 获取标题高度
        int titleHeight = LauncherConfig.getInstance().getTitleHeight(ThemeUtils.getIconSize(), layoutType,
                true, isShowTitle);

        View firstChild = null;
        if (originFolderPagedView != null) {
            firstChild = originFolderPagedView.getCellLayout(0);
        }

        int deformTranslateX = DeformIconStyleManager.getInstance().getDeformTranslateX(deformPosition, iconRadius);
        // If the first page is missing, paddingStartX and paddingStartY keep their previous values
        // before the additions below.
        if (firstChild != null) {
            paddingStartX = firstChild.getPaddingStart();
            paddingStartY = firstChild.getPaddingTop();
            Logger.debug(TAG, "calculatePivotAndTranslation mFolderCellLayoutLeftPadding:" + paddingStartX
                    + ",mFolderCellLayoutTopPadding:" + paddingStartY + ",mIconPadding:" + iconPadding +
                    ",translationY:" + deformTranslateX + ",folderIconFactor:" + folderIconFactor +
                    ",folderIconScale:" + folderIconScale + ",folderScaledPaddingX:" + folderScaledPaddingX +
                    ",previewBigOffsetX:" + previewBigOffsetX + ",previewBigOffsetY:" + previewBigOffsetY
                    + ",previewSmallOffsetX:" + previewSmallOffsetX + ",previewSmallOffsetY:" + previewSmallOffsetY
                    + ",originFolderParams.mFolderIconWidthGap:" + folderIconStyle.mFolderIconWidthGap
                    + ",originFolderParams.mFolderIconHeightGap:" + folderIconStyle.mFolderIconHeightGap);
        }
        // Start of the first icon inside the open folder page: page padding plus icon padding
        // horizontally, page padding plus vertical gap vertically.
        paddingStartX += iconPadding;
        paddingStartY += verticalGap;
        Point pointEnd;
        // endX and endY place the first preview cell on screen: click location plus the scaled
        // margin plus the cell point shifted by the big-cell mask padding, multiplied by both the
        // icon factor and the icon scale.
        pointEnd = originFolder.getOriginFolderIcon().getContainerForIconInFolder().getCellPoint(0, false);
        //渐变起点
        float endX = iconClickLocation[0] + folderScaledPaddingX +
                (pointEnd.x + previewBigOffsetX) * folderIconFactor * folderIconScale;
        float endY = iconClickLocation[1] + folderScaledPaddingY +
                (pointEnd.y + previewBigOffsetY) * folderIconFactor * folderIconScale;

        // startX1 and startY1 are the first open icon's position, built from folderPageLocation as
        // measured by openNormalAnim.
        float startX1 = folderPageLocation[0] + paddingStartX;
        float startY1 = folderPageLocation[1] + paddingStartY;

        // endTransX and endTransY move the first open icon onto the first preview cell: a preview
        // cell at x = 300 and an open icon at x = 100 give endTransX = 200. The morph open starts
        // from this translation and the morph close ends at it.
        endTransX = endX - startX1;
        endTransY = endY - startY1;
        // With theme icons in use and an unknown theme version the target is moved 2 px lower.
        if (ThemeUtils.shouldUseThemeIcons() && !ThemeUtils.isKnownThemeVersion()) {
            endTransY += 2;
        }

        // The pivot equals the first open icon's position, so scaling around it leaves that icon
        // fixed while the translation carries it onto the preview cell.
        pivotX = folderPageLocation[0] + paddingStartX;
        pivotY = folderPageLocation[1] + paddingStartY;

        PointF pointF = new PointF(0f, 0f);
        // translationMap is rebuilt from scratch on every call, and the folder contents are reset
        // before they are read.
        translationMap.clear();
        originFolder.getFolderInfo().resetContents();
        VersionedList<ItemInfo2> folderItems = originFolder.getFolderInfo().getContents();
        int folderItemsCount = folderItems.size();
        // Title and indicator offsets stay 0 unless the loop below reaches the second item of a
        // folder whose kind is not 3.
        closeStartX = 0;
        closeStartY = 0;
        closeEndX = 0;
        closeEndY = 0;
        StringBuilder logTranslation = new StringBuilder();
        Logger.appendToBuffer(TAG, logTranslation, "calculatePivotAndTranslation:", false);
        boolean isSet = false;
        // Only the first 12 items get offsets; initFolderItemAnim logs an error and reuses the
        // previous offset for any child it cannot find in translationMap.
        for (int i = 0; i < 12; i++) {
            if (i < folderItemsCount) {
                ItemInfo2 folderItem = folderItems.get(i);
                int remainder = i % 3;
                int result = i / 3;
                PointF mPointF = new PointF();
                // Pitch of one preview cell: twice the big mask offset plus the preview gap,
                // scaled by the icon scale.
                float mapIconW = previewBigOffsetX * 2f + folderIconStyle.mFolderIconWidthGap;
                float mapIconH = previewBigOffsetY * 2f + folderIconStyle.mFolderIconHeightGap;
                float mapIconWidth = mapIconW * folderIconScale;
                float mapIconHeight = mapIconH * folderIconScale;

                // index clamps to 8 so items 9 to 11 map onto the last preview cell, while
                // remainder and result keep the real open grid column and row: item 10 has
                // remainder 1 and result 3 but index 8, cell (2, 2).
                int index = i;
                if (index >= 9) {
                    index = 8;
                }
                int remainderOpen = index % 3;
                int resultOpen = index / 3;
                Point pointEndTemp = new Point();

                // pointEndTemp is where a big cell at the clamped index would sit in the preview,
                // shifted by the big mask padding and scaled.
                int originFolderTitleW = folderIconStyle.mStartX
                        + (folderIconStyle.mBigIconWidth + folderIconStyle.mFolderIconWidthGap) * remainderOpen;
                originFolderTitleW += (int) previewBigOffsetX;
                int originFolderTitleH = folderIconStyle.mStartY
                        + (folderIconStyle.mBigIconHeight + folderIconStyle.mFolderIconHeightGap) * resultOpen;
                originFolderTitleH += (int) previewBigOffsetY;
                pointEndTemp.x = (int) (originFolderTitleW * folderIconScale);
                pointEndTemp.y = (int) (originFolderTitleH * folderIconScale);

                // Style 0 means the item is drawn as a big preview cell and any other value means
                // small; folderIconStyle decides from the item's rank and whether it is the last
                // item.
                int style = folderIconStyle.getIconType(folderItem.getAttribute().getRank(),
                        originFolder.getOriginFolderIcon().getPresenter().isLastItem(folderItem));

                // pointNormal is the item's actual preview position, shifted by the big or small
                // mask padding to match its style, then scaled.
                Point pointNormal = folderIconStyle.getIconPosition(i, originFolder.getOriginFolderIcon().getPresenter().isLastItem(folderItem));
                pointNormal.x += (int) (style == 0 ? previewBigOffsetX : previewSmallOffsetX);
                pointNormal.y += (int) (style == 0 ? previewBigOffsetY : previewSmallOffsetY);
                pointNormal.x = (int) (pointNormal.x * folderIconScale);
                pointNormal.y = (int) (pointNormal.y * folderIconScale);

                // Big-style offset: the preview displacement (cell pitch times the real column,
                // plus actual minus clamped big position) divided by pagedViewScale, minus the
                // open grid pitch times the column the open icon already occupies. Column 1 with
                // pitch 50, equal positions, scale 0.5 and open pitch 80 gives 50 / 0.5 - 80 = 20.
                if (style == 0) {
                    mPointF.x = ((float) mapIconWidth * remainder + (float) pointNormal.x - (float) pointEndTemp.x)
                            / pagedViewScale - (LauncherEnvironmentManager.getInstance().getHorizontalGap() + iconPadding * 2) * remainder;
                    // The open grid's vertical pitch is the environment vertical gap plus the
                    // title height plus the vertical cell gap, applied per real row.
                    mPointF.y = ((float) mapIconHeight * result + (float) pointNormal.y - (float) pointEndTemp.y)
                            / pagedViewScale - (LauncherEnvironmentManager.getInstance().getVerticalGap() + titleHeight + verticalGap) * result;

                    Logger.appendToBuffer(TAG, logTranslation,
                            "## remainderOpen =" + remainderOpen + ", resultOpen =" + resultOpen + ", remainder =" + remainder + ", result =" + result + ", i =" + i + ", pointF =" + mPointF.toString() +
                                    ", itemInfo =" + folderItem + "itemInfo.getItemIcon() =" + folderItem.getItemIcon(), false);
                } else {
                    // Small-style items use the clamped column and row for both the preview pitch
                    // and the open grid pitch, so items 9 to 11 are measured from cell (2, 2).
                    int index1 = i;
                    if (index1 >= 9) {
                        index1 = 8;
                    }
                    int x = index1 % 3;
                    int y = index1 / 3;

                    mPointF.x = ((float) mapIconWidth * remainderOpen / pagedViewScale) - (LauncherEnvironmentManager.getInstance().getHorizontalGap() + iconPadding * 2) * x
                            + ((float) pointNormal.x - (float) pointEndTemp.x) / pagedViewScale;
                    mPointF.y = ((float) mapIconHeight * resultOpen / pagedViewScale) - (LauncherEnvironmentManager.getInstance().getVerticalGap() + titleHeight + verticalGap) * y
                            + ((float) pointNormal.y - (float) pointEndTemp.y) / pagedViewScale;

                    pointF.x = mPointF.x;
                    pointF.y = mPointF.y;

                    //最后一个获取背景卡片
                    //只取一次就行
                    if (!isSet) {
                        // The background card offset is taken once, at the first small-style item,
                        // from the last item's clamped cell: 5 items give lastIndex 4, cell (1,
                        // 1); 10 items give lastIndex 8, cell (2, 2). The result goes to
                        // extraPointF for extraFolderItemView.
                        int lastIndex = folderItemsCount - 1;
                        if (folderItemsCount >= 9) {
                            lastIndex = 8;
                        }
                        int lastRemainderOpen = lastIndex % 3;
                        int lastResultOpen = lastIndex / 3;
                        Point pointEnd1 = new Point();

                        int originFolderTitleW1 = folderIconStyle.mStartX
                                + (folderIconStyle.mBigIconWidth + folderIconStyle.mFolderIconWidthGap) * lastRemainderOpen;
                        originFolderTitleW1 += (int) previewBigOffsetX;
                        int originFolderTitleH1 = folderIconStyle.mStartY
                                + (folderIconStyle.mBigIconHeight + folderIconStyle.mFolderIconHeightGap) * lastResultOpen;
                        originFolderTitleH1 += (int) previewBigOffsetY;
                        pointEnd1.x = (int) (originFolderTitleW1 * folderIconScale);
                        pointEnd1.y = (int) (originFolderTitleH1 * folderIconScale);

                        // The background position is shifted by the big mask padding and scaled
                        // like the icon positions before the same displacement formula is applied.
                        Point bgPointTemp = folderIconStyle.getBackgroundPosition();
                        int tempBgW1 = bgPointTemp.x + (int) previewBigOffsetX;
                        int tempBgH1 = bgPointTemp.y + (int) previewBigOffsetY;
                        bgPointTemp.x = (int) (tempBgW1 * folderIconScale);
                        bgPointTemp.y = (int) (tempBgH1 * folderIconScale);

                        extraPointF.x = ((float) mapIconWidth * lastRemainderOpen + (float) bgPointTemp.x -
                                (float) pointEnd1.x) / pagedViewScale
                                - (LauncherEnvironmentManager.getInstance().getHorizontalGap() + iconPadding * 2) * lastRemainderOpen;
                        extraPointF.y = ((float) mapIconHeight * lastResultOpen + (float) bgPointTemp.y
                                - (float) pointEnd1.y) / pagedViewScale - (LauncherEnvironmentManager.getInstance().getVerticalGap() + titleHeight + verticalGap) * lastResultOpen;

                        Logger.appendToBuffer(TAG, logTranslation, "## remainderOpen =" + remainderOpen + ", resultOpen =" + resultOpen + ", remainder =" + remainder + ", result =" + result
                                + ", i =" + i + ", index =" + index1 + ", mBgPointF =" + extraPointF.toString()
                                + ", pointEnd =" + pointEndTemp + ", bgPointNormal =" + bgPointTemp
                                + ", bgPointEnd =" + pointEnd1 + ", lastIndex =" + lastIndex
                                + ", viewCellX =" + lastRemainderOpen + ", viewCellY =" + lastResultOpen
                                + ", itemInfo =" + folderItem + "itemInfo.getItemIcon() =" + folderItem.getItemIcon(),
                                false);

                        isSet = true;
                    }
                }
                // The second item sets the title offset: closeStartX reuses its horizontal offset,
                // closeStartY is a dimension resource divided by pagedViewScale, and the indicator
                // takes the opposite vertical offset.
                if (i == 1 && morphState != 3) {
                    //标题和指示点的平移参数
                    closeStartX = mPointF.x;
                    closeStartY = Launcher.getInstance().getResources().getDimensionPixelOffset(2131168218) / pagedViewScale;
                    closeEndX = 0;
                    closeEndY = -closeStartY;

                }
                // Keyed by the item's icon view, so initFolderItemAnim finds an offset only for
                // children that are that same view object.
                translationMap.put(folderItem.getItemIcon(), mPointF);
            }
        }

        Logger.appendToBuffer(TAG, logTranslation, "##end", true);
    }

    /**
     * 结束动画
     */
    public void cancelAnimation() {
        // Calls the animator's own end handler directly; nothing happens if no animation has been
        // created yet.
        if (animator != null) {
            animator.onAnimationEnd();
        }
    }

    /**
     * 关闭文件夹
     * @param animated 开启动画
     */
    public void closeFolder(boolean animated) {
        // Closes either by posting the animated close to the launcher handler or by removing the
        // folder at once; a running app-close transition forces the animated path.
        Logger.debug(TAG, "folder -close- animated:" + animated + ",folderTitle:" + getFolderTitle());
        // 1. 获取必要的对象
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        // 2. 获取虚化View
        VivoDynamicBlurView blurView = getBlurView();
        if (blurView != null && blurView != launcher.getDynamicBlurView()) {
            blurView.dismiss(false, null);
            blurView = launcher.getDynamicBlurView();
        }

        // 3. 文件夹动画需要更新
        updateVAnimationIfNeeded();

        // 4. 是否有必要的数据
        if (originFolder == null) {
            // 上报异常
            FailureReporter.reportFailure(" ", "close_folder_is_null");
            return;
        }

        // 5. 关闭文件夹动画
        Trace.traceBegin(8L,
                "OFFolderCloseH_" + (animated ? "Anim" : ""));
        // A drag still in progress has its drag view animator cancelled before the folder closes.
        DragObject dragObject = DragController.getInstance().getDragObject();
        if (dragObject != null && dragObject.getCurrentDragView() != null) {
            Logger.debug(TAG, "close item is draging, should end dragView");
            DrawerViewUtils.cancelAnimator(dragObject.getCurrentDragView());
        }
        LauncherTransitionController transitionController = LauncherTransitionController.getInstance();
        // When the app-close transition is running with a target, its animations are ended at once
        // and the close is forced to animate even if the caller asked for none.
        if (transitionController.isCloseAnimRunning()
                && transitionController.getCurrentTarget() != null) {
            Logger.debug(TAG, "Folder is closing, and close app transition anim is running!");
            transitionController.traverseLauncherChildren("FolderOpenCloseAnimHelper");
            transitionController.getCurrentTarget().endAllAnimDefault();
            animated = true;
        }
        // Without a drag layer nothing is closed.
        ViewGroup dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.error(TAG, "dragLayer is null");
            return;
        }
        Trace.traceEnd(8L);
        // Pending open or close runnables are removed before posting, so only the latest request
        // reaches runCloseAnimation on a later handler turn.
        if (animated) {
            removeAnimCallbacks();
            closeRunnable = () -> runCloseAnimation();
            launcher.getHandler().post(closeRunnable);
        } else {
            // 6. 直接移除文件夹
            Trace.traceBegin(8L,
                    "OFFolderCloseH_p2");
            // Non-animated close: release the colour lock, finish the folder, remove it from the
            // drag layer, dismiss the blur and restore the preview children to alpha 255, with no
            // animator involved.
            if (LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur()) {
                LauncherDynamicBlurHelper.getInstance(launcher).releaseColorLock();
            }
            originFolder.onCloseAnimEnd();
            // A folder without a parent, or a missing drag layer, is reported as a failure and not
            // removed.
            if (launcher.getDragLayer() == null || originFolder.getParent() == null) {
                // 上报异常
                FailureReporter.reportFailure(
                        FailureReporter.originFolderReportJson(originFolder),
                        "close_remove_folder_failure");
            } else {
                launcher.getDragLayer().removeView(originFolder);
            }
            Trace.traceBegin(8L,
                    "OFHideBlurCloseNoAnim");
            if (blurView != null) {
                blurView.dismiss(false, null);
            }
            Trace.traceEnd(8L);
            //确保刷新
            onCloseAnimateStart();
            // Alpha 255 makes the folder icon's preview children visible again.
            updateFolderPreviewAndTitle(false,
                    originFolder.getOriginFolderIcon(),
                    255);
            Trace.traceEnd(8L);
        }
    }

    /**
     * none动画关闭动画
     */
    public final void closeNoneAnim() {
        // Fade-only close: folder alpha goes from 1 to 0 over 300 ms, with no scale, translation
        // or per-item entries.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon == null) {
            // 上报异常
            FailureReporter.reportFailure(FailureReporter.originFolderReportJson(originFolder),
                    "close_none_anim_folder_icon_null");
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        Trace.traceBegin(8L,
                "OFCloseNone_param");
        // 1. 设置状态
        isOpening = false;
        // isClosing is set before the animator exists because onScrollChanged2 and the listeners
        // read it; resetDataWhenCloseStart with true then sets the preview drawables to alpha 1
        // out of 255 and skips item start values and the title animation.
        isClosing = true;

        // 2. 获取相关配置
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();
        Logger.debug(TAG, "closeNoneAnim:close:supportDynamicBlur:" + supportDynamicBlur);

        //设置关闭数据
        resetDataWhenCloseStart(folderIcon, true);

        // 3. 初始化相关动画
        int IN_ANIM_DURATION = 300;
        // The pause listener mirrors the value onto the launcher's icon view when dynamic blur is
        // unsupported, and inversely onto the folder icon's preview drawables: value 0.25 gives (1
        // - 0.25) * 255 = 191.
        animator = DrawerViewUtils.animatorOf(originFolder)
                .withDuration(IN_ANIM_DURATION)
                .withInterpolator(DEFAULT_INTERPOLATOR)
                // 透明度渐变：文件夹消失
                .setPropertyInterpolated(View.ALPHA, 1f, 0f, null)
                .setOnPause(View.ALPHA, new ListenerSet.PauseListener() {
                    @Override
                    public void onResult(Object target, PropertyValues values) {
                        float valueData = (Float) values.getCurrentValue();
                        // isClosing is cleared as soon as the value reaches 0, before the end
                        // listener clears it again.
                        if (valueData <= 0 && animator != null) {
                            isClosing = false;
                            Logger.debug(TAG, "closeNoneAnim:close:stopSelf...");
                        }
                        if (launcher.getIconView() != null && !supportDynamicBlur && originFolder.isCurrentFolder()) {
                            launcher.getIconView().setAlpha(valueData);
                        }
                        folderIcon.setItemIconDrawableAlpha((int) ((1 - valueData) * 255));
                        originFolder.setAlpha(valueData);
                    }
                })
                .setOnEnd(View.ALPHA, new ListenerSet.EndListener() {
                    @Override
                    public void onUpdate(Object target) {
                        Logger.debug(TAG, "closeNoneAnim:close:onStop..." + getFolderTitle());
                        Trace.traceBegin(8L,
                                "OFCloseNone_End");
                        // End cleanup order: notify the workspace, remove the scroll listener,
                        // release the colour lock, finish the folder, drop the hardware layers,
                        // remove the folder, then reset the transforms of the folder, title,
                        // pages, indicator and every animated item.
                        notifyWorkspaceRefresh(launcher);
                        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();
                        unregisterWorkspaceListener();
                        if (supportDynamicBlur) {
                            LauncherDynamicBlurHelper.getInstance(Launcher.getInstance()).releaseColorLock();
                        }
                        originFolder.onCloseAnimEnd();
                        setFolderLayerType(false);
                        dragLayer.removeView(originFolder);
                        resetTransform(originFolder);
                        resetTransform(folderTitleView);
                        resetTransform(originFolderPagedView);
                        resetTransform(originFolderIndicator);
                        for (ItemAnimState itemAnimState : itemAnimList) {
                            View icon = itemAnimState.view;
                            if (icon != null) {
                                resetViewState(icon);
                                if (icon instanceof ItemIcon) {
                                    ((ItemIcon) icon).resetIconState();
                                }
                            }
                        }
                        PerformanceManager.getInstance().release();
                        // Notification badges come back only when the folder has notifications and
                        // the launcher is not in edit mode.
                        if (originFolder.getFolderInfo().getAttribute().getNotificationNum() > 0 && !launcher.isInEditMode()) {
                            folderIcon.hidePickedBadge(false);
                            folderIcon.showNotificationBadgeByInfoContent(true);
                        }
                        folderIcon.setItemIconDrawableAlpha(255);
                        updateFolderPreviewAndTitle(false, folderIcon, 255);
                        if (originFolder.getOriginFolderPagedView() != null) {
                            originFolder.getOriginFolderPagedView().onCloseAnimEnd();
                        }

                        VivoDynamicBlurView blurView = getBlurView();
                        // The blur is dismissed only for the current folder, and only when dynamic
                        // blur is supported or the blur view is not GONE.
                        if (supportDynamicBlur
                                || blurView != null && blurView.getVisibility() != View.GONE) {
                            Trace.traceBegin(8L,
                                    "OFHideBlurCloseNoneAnim");
                            boolean isCurrentFolder = originFolder.isCurrentFolder();
                            Logger.debug(TAG, "closeNoneAnim isCurrentFolder:" + isCurrentFolder);
                            if (blurView != null && isCurrentFolder) {
                                blurView.dismiss(false, null);
                            }
                            Trace.traceEnd(8L);
                        }
                        // Without dynamic blur the launcher's icon view is forced to alpha 0 if it
                        // is still visible for the current folder.
                        if (launcher.getIconView() != null && !supportDynamicBlur) {
                            if (originFolder.isCurrentFolder() && launcher.getIconView().getAlpha() > 0f
                                    && launcher.getIconView().getVisibility() == View.VISIBLE) {
                                launcher.getIconView().setAlpha(0);
                                Logger.error(TAG, "launcher BlurView is visible");
                            }
                        }
                        //模拟点击才出现引导气泡
                        if (launcher.getLaunchHelper() != null && launcher.getLaunchHelper().isFromTips()) {
                            if ((launcher.getPendingIntent().getStringExtra("locationClassNameFromTips") != null
                                    && launcher.getPendingIntent().getStringExtra("locationPackageNameFromTips") != null)
                                    || launcher.getPendingIntent().getIntExtra("locationTypeFromTips", -1)
                                    != -1) {
                                launcher.getLaunchHelper().handleTipsIntent(launcher.getPendingIntent(), originFolder);
                                launcher.setPendingIntent(null);
                                launcher.getLaunchHelper().setFromTips(false);
                            }
                        }
                        boolean isCurrentFolder = originFolder.isCurrentFolder();
                        Logger.debug(TAG, "closeNoneAnim end launcherState:" + launcher.getState() +
                                ",isCurrentFolder:" + isCurrentFolder + ",folderTitle:" + getFolderTitle());
                        isClosing = false;
                        // The launcher returns to WORKSPACE only if it is still in USER_FOLDER and
                        // this folder is the current one.
                        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && isCurrentFolder) {
                            launcher.setState(Launcher.LauncherState.WORKSPACE, null);
                        }
                        TraceHelper.getInstance().onEnd("close_origin_folder_no_anim_end");
                        Trace.traceEnd(8L);
                    }
                })
                .setOnInterrupt(View.ALPHA, new ListenerSet.InterruptListener() {
                    @Override
                    public void onInterrupted(Object target) {
                        // An interrupted close still clears the pending title refresh.
                        Logger.debug(TAG, "closeNoneAnim:close:onInterrupt...");
                        onCloseAnimateStart();
                    }
                })
                .setOnStart(View.ALPHA, new ListenerSet.StartListener() {
                    @Override
                    public void onEvent(Object target) {
                        Logger.debug(TAG, "closeNoneAnim:close:onStart...");
                        Trace.traceBegin(8L,
                                "OFCloseNone_Start");
                        notifyWorkspaceUpdate(launcher);
                        TraceHelper.getInstance().onStart("close_origin_folder_no_anim_start");
                        onCloseAnimateStart();
                        Trace.traceEnd(8L);
                    }
                });
        // 4. 动画开始的其他处理
        if (supportDynamicBlur) {
            DynamicIconUpdateManager.getInstance().setBlurShowing(false);
            if (blurAnimator != null && blurAnimator.isRunning()) {
                blurAnimator.cancel();
            }
            blurAnimator = createBlurAnimator(150L, 0.9f, 0f, Interpolators.BACK_BLUR);
            blurAnimator.start();
        }
        // The title refresh is queued to run in 50 ms before the animator starts; the start
        // listener's onCloseAnimateStart removes it if it has not run yet.
        scheduleTitleRefresh();
        animator.start2();
        Trace.traceEnd(8L);
    }

    /**
     * normal动画关闭动画
     */
    public final void closeNormalAnim() {
        // 1. 获取Launcher，及不应该运行时退出
        Launcher launcher = Launcher.getInstance();
        // Morph close: shrinks and translates the whole folder back onto the folder icon's preview
        // while each item entry interpolates from the open grid toward its preview cell.
        if (launcher == null) {
            return;
        }
        final OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon == null) {
            // 上报异常
            FailureReporter.reportFailure(FailureReporter.originFolderReportJson(originFolder),
                    "close_normal_folder_icon_is_null");
            return;
        }
        // 2. 在View变化之前确保FolderPagedView是第一个页面
        updateFolderPreviewAndTitle(false, originFolder.getOriginFolderIcon(), 0);
        // Preview children are already hidden with alpha 0 at this point; addAnimViews has to run
        // before setCurrentPage(0) below because it reads the current page to copy its icons.
        Trace.traceBegin(8L,
                "OFCloseNormal_addThree");
        addAnimViews(false);
        Trace.traceEnd(8L);
        Trace.traceBegin(8L,
                "OFCloseNormal_param");
        // The morph targets the first page, so the paged view jumps there before the parameters
        // are computed.
        originFolder.getOriginFolderPagedView().setCurrentPage(0);
        originFolder.getOriginFolderPagedView().setNextPage(0);

        View iconCellLayout = LauncherUtilities.findParentOfType(folderIcon,
                CellLayout.class);
        // Parameters are recomputed only when the icon sits inside a CellLayout, with the
        // page-changed flag forcing a fresh on-screen location; folderPageLocation is not re-read
        // here, so the value from the last morph open is used.
        if (iconCellLayout != null) {
            calculateOpenParams(true, false);
        }

        // The pivot and end translation come from the recomputation above, or from the last open
        // when it was skipped.
        originFolder.setPivotX(pivotX);
        originFolder.setPivotY(pivotY);

        // The end listener receives these captured values rather than reading the fields again.
        final float endTransXClose = endTransX;
        final float endTransYClose = endTransY;

        // 3. 获取相关配置
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();
        Logger.debug(TAG, "closeNormalAnim launcherState:" + launcher.getState()
                + ",launcherStateWhenOpen:" + launcherStateWhenOpen
                + ", supportDynamicBlur =" + supportDynamicBlur);
        View workspace = launcher.getWorkspace();
        // Without dynamic blur, a folder opened from a menu folder state and closed from WORKSPACE
        // or DRAG rebuilds iconClickLocation from its cell coordinates: cell (2, 1) with 200 by
        // 250 cells gives 400 and 250, plus the cell layout and workspace offsets, minus the
        // workspace scroll horizontally.
        if (!supportDynamicBlur
                && (launcherStateWhenOpen == Launcher.LauncherState.MENU_FOLDER
                || launcherStateWhenOpen == Launcher.LauncherState.MENU_FOLDER_DRAG)) {
            if (launcher.getState() == Launcher.LauncherState.WORKSPACE
                    || launcher.getState() == Launcher.LauncherState.DRAG) {
                if (iconCellLayout == null) {
                    Logger.error(TAG, "closeNormalAnim, the view is null");
                } else {
                    int xStart = LauncherEnvironmentManager.getInstance().getCellWidth() * originFolder.getFolderInfo().getCellX();
                    int yStart = LauncherEnvironmentManager.getInstance().getCellHeight() * originFolder.getFolderInfo().getCellY();
                    iconClickLocation[0] = xStart + iconCellLayout.getLeft() + iconCellLayout.getPaddingLeft() + workspace.getLeft() +
                            workspace.getPaddingLeft() - workspace.getScrollX();
                    iconClickLocation[1] = yStart + iconCellLayout.getTop() + iconCellLayout.getPaddingTop() + workspace.getTop() +
                            workspace.getPaddingTop();
                }
            }
        }
        Logger.debug(TAG, "closeNormalAnim mPivotX:" + pivotX + ",mPivotY:" + pivotY
                + ",endTransXClose:" + endTransXClose + ",endTransY:" + endTransYClose
                + ",mFolderPagedViewScale:" + pagedViewScale);
        // The workspace scroll at close start seeds onScrollChanged2, which turns later scroll
        // changes into translation updates.
        if (workspace != null) {
            scrollStart = workspace.getScrollX();
            lastScrollX = scrollStart;
        }

        final float scale = pagedViewScale;
        // Close entries are built from translationMap and the placeholders; they have to exist
        // before resetDataWhenCloseStart applies their start values.
        initFolderItemAnim(originFolder.getOriginFolderIcon().getCellAndSpan().getKind(), false);

        // 4. 设置state
        isOpening = false;
        isClosing = true;

        // resetDataWhenCloseStart with false next applies each entry's start values and starts the
        // title and indicator fade-out.
        Logger.debug(TAG, "closeNormalAnim:close:firstTarget..." + endTransXClose +
                ":state:" + launcher.getState() + ":supportDynamicBlur:" + supportDynamicBlur);

        //设置关闭数据
        resetDataWhenCloseStart(folderIcon, false);

        // 5. 设置各种Listen状态
        ListenerSet.EndListener finishListener = new ListenerSet.EndListener() {
            @Override
            public void onUpdate(Object target) {
                Trace.traceBegin(8L,
                        "OFCloseNormal_End");
                notifyWorkspaceRefresh(launcher);
                onNormalCloseAnimateEnd(endTransXClose, endTransYClose);
                TraceHelper.getInstance().onEnd("close_origin_folder_end");
                Trace.traceEnd(8L);
            }
        };
        ListenerSet.StartListener startListener = new ListenerSet.StartListener() {
            @Override
            public void onEvent(Object target) {
                Logger.debug(TAG, "closeNormalAnim animation onStart");
                Trace.traceBegin(8L,
                        "OFCloseNormal_Start");
                notifyWorkspaceUpdate(launcher);
                TraceHelper.getInstance().onStart("close_origin_folder_start");
                onCloseAnimateStart();
                Trace.traceEnd(8L);
            }
        };
        ListenerSet.PauseListener updateListener = new ListenerSet.PauseListener() {

            private void stopAnimator() {
                animator.stop();
            }

            @Override
            public void onResult(Object target, PropertyValues values) {
                // On a NaN fraction the start listener, a final update with null values and a stop
                // are posted to the folder's queue in that order.
                if (values != null && Float.isNaN(values.getFraction())) {
                    originFolder.post(() -> startListener.onEvent(target));
                    originFolder.post(() -> onResult(target, null));
                    originFolder.post(() -> stopAnimator());
                } else {

                    // Progress runs from 0 at full size to 1 at the target scale: target 0.4 and
                    // current scale 0.7 give |(0.7 - 1) / (0.4 - 1)| = 0.5.
                    final float progress = Math.abs(
                            (originFolder.getScaleX() - 1f) / (scale - 1f));

                    if (progress >= 1f && animator != null) {
                        isClosing = false;
                        Logger.debug(TAG, "closeNormalAnim animation stopSelf");
                    }
                    // The launcher's icon view fades out as progress grows, for the current folder
                    // only.
                    if (launcher.getIconView() != null && originFolder.isCurrentFolder()) {
                        launcher.getIconView().setAlpha(1 - progress);
                    }
                    //单个卡片的文件夹直接整体渐隐
                    if (originFolder != null
                            && originFolder.getFolderInfo() != null
                            && originFolder.getFolderInfo().isSingleCard()) {
                        // Single-card folders fade as a whole: progress 0.5 gives alpha 0.5, and
                        // anything above 0.8 gives alpha 0 at once.
                        if (progress <= 0.8f) {
                            originFolder.setAlpha(1 - progress);
                        } else {
                            originFolder.setAlpha(0f);
                        }
                    } else {
                        // Otherwise every item entry interpolates its translation, alpha and scale
                        // to the same progress.
                        for (ItemAnimState iconState : itemAnimList) {
                            iconState.applyProgress(progress, false);
                        }
                    }
                }
            }
        };
        // Scale and translation animate to the computed targets; all listeners hang off SCALE_X,
        // whose value the pause listener converts into progress.
        animator = DrawerViewUtils.animatorOf(originFolder)
                .withDuration(closeDuration)
                .withInterpolator(new PathInterpolator(closeNormalX1, closeNormalY1,
                        closeNormalX2, closeNormalY2))
                .animateTo(View.SCALE_X, scale)
                .animateTo(View.SCALE_Y, scale)
                .animateTo(View.TRANSLATION_X, endTransXClose)
                .animateTo(View.TRANSLATION_Y, endTransYClose)
                .setOnPause(View.SCALE_X, updateListener)
                .setOnEnd(View.SCALE_X, finishListener)
                .setOnStart(View.SCALE_X, startListener)
                .setOnInterrupt(View.SCALE_X, new ListenerSet.InterruptListener() {
                    @Override
                    public void onInterrupted(Object target) {
                        Logger.debug(TAG, "closeNormalAnim animation onInterrupt");
                        onCloseAnimateStart();
                    }
                });
        // 6. 动画开始的其他处理
        if (supportDynamicBlur) {
            DynamicIconUpdateManager.getInstance().setBlurShowing(false);
            if (blurAnimator != null && blurAnimator.isRunning()) {
                blurAnimator.cancel();
            }
            blurAnimator = createBlurAnimator(blurDuration,
                    0.9f, 0f,
                    new PathInterpolator(closeBlurX1, closeBlurY1, closeBlurX2, closeBlurY2));
            blurAnimator.start();
        }
        scheduleTitleRefresh();
        animator.start2();
        Trace.traceEnd(8L);
    }

    /**
     * 创建虚化动画
     * @param duration 时长
     * @param startValue 开始的时候模糊的大小
     * @param endValue 结束的时候模糊的大小
     * @param interpolator 插值器
     * @return 虚化动画
     */
    public ValueAnimator createBlurAnimator(long duration, float startValue, float endValue, Interpolator interpolator) {
        // Builds a float animator whose updates write the blur radius of the launcher's blur view
        // each frame; start and end write the exact start and end values, and a missing blur view
        // is only logged.
        ValueAnimator mBlurAnimator = ValueAnimator.ofFloat(startValue, endValue);
        mBlurAnimator.setDuration(duration);
        mBlurAnimator.setInterpolator(interpolator);
        mBlurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentValue = (Float) animation.getAnimatedValue();
                VivoDynamicBlurView blurView = getBlurView();
                if (blurView != null) {
                    blurView.setVivoBlurRadius(percentValue);
                } else {
                    Logger.error(TAG, "onAnimationUpdate, mBlurView is null.");
                }
            }
        });
        mBlurAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    DragLayer dragLayer = launcher.getDragLayer();
                    // A hardware layer on the drag layer is switched off before the blur starts.
                    if (dragLayer != null && dragLayer.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                        dragLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                        Logger.debug(TAG, "createBlurAnimator:onAnimationStart dragLayer layerType is hardware so set none");
                    }
                }
                VivoDynamicBlurView blurView = getBlurView();
                if (blurView != null) {
                    blurView.setVivoBlurRadius(startValue);
                } else {
                    Logger.error(TAG, "onAnimationStart,mBlurView is null.");
                }
                Logger.debug(TAG, "createBlurAnimator:onAnimationStart :" + startValue);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                VivoDynamicBlurView blurView = getBlurView();
                if (blurView != null) {
                    blurView.setVivoBlurRadius(endValue);
                } else {
                    Logger.error(TAG, "onAnimationEnd,mBlurView is null.");
                }
                Logger.debug(TAG, "createBlurAnimator:onAnimationEnd :" + endValue);
            }
        });
        return mBlurAnimator;
    }

    public final VivoDynamicBlurView getBlurView() {
        // Returns the launcher's dynamic blur view, or null when there is no launcher.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            return launcher.getDynamicBlurView();
        } else {
            return null;
        }
    }

    /**
     * 获取文件夹动画的scale，结合了文件夹icon的scale和FolderPagedView的scale
     *
     * @param mIconSize  iconSize
     * @param ignoreIconScale 是否忽略文件夹icon的缩放
     * @param isBigPreview 是否使用大图标预览尺寸
     * @return scale
     */
    public final float getFolderAnimScale(int currentProperty, int mIconSize, float currentFolderIconFactor,
                                          boolean ignoreIconScale, boolean isBigPreview) {
        // Returns 0 when there is no folder icon, otherwise the product of the preview scale and
        // the icon's on-screen scale: 0.3 and 0.9 give 0.27.
        if (originFolder.getOriginFolderIcon() == null) {
            return 0f;
        }
        boolean isShowTitle = LauncherEnvironmentManager.getInstance().isShowTitle();
        int layoutType = LayoutMetrics.currentLayoutType();
        float folderIconScale;
        if (ignoreIconScale) {
            folderIconScale = 1f;
        } else {
            folderIconScale = getFolderIconScale();
        }
        float previewScale = getPreviewScale(currentProperty, mIconSize, layoutType, isShowTitle, isBigPreview);
        Logger.debug(TAG, "getFolderAnimScale previewScale =" + previewScale
                + ", folderIconScale =" + folderIconScale + ", isBigPreview =" + isBigPreview);
        return previewScale * folderIconScale;
    }

    /**
     * 获取文件夹icon在屏幕上的实际scale
     *
     * @return scale
     */
    public final float getFolderIconScale() {
        // Multiplies the icon's scaleX by the scaleX of every ViewGroup ancestor: icon 1.0, cell
        // layout 0.9 and workspace 0.8 give 0.72. Returns 1 without a folder or icon.
        if (originFolder == null || originFolder.getOriginFolderIcon() == null) {
            return 1f;
        }
        View folderIcon = originFolder.getOriginFolderIcon();
        float scale = folderIcon.getScaleX();
        ViewParent parent = folderIcon.getParent();
        while (parent instanceof ViewGroup) {
            scale *= ((ViewGroup) parent).getScaleX();
            parent = parent.getParent();
        }
        return scale;
    }
    /**
     * Used in log messages; returns an empty string without a folder or icon.
     */
    public final String getFolderTitle() {
        if (originFolder == null || originFolder.getOriginFolderIcon() == null) {
            return "";
        }
        return originFolder.getOriginFolderIcon().getTitle();
    }
    /**
     * Gives the view's position in drag layer coordinates when the drag layer exists, falling back
     * to the position on screen.
     */
    public final void getLocationOnScreen2(View view, int[] location) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().getLocationInLayer(view, location);
        } else {
            view.getLocationOnScreen(location);
        }
    }

    /**
     * 初始化文件夹打开关闭动画的数据
     * @param morphState 文件夹样式
     * @param isOpening 是否是打开动画
     */
    public final void initFolderItemAnim(int morphState, boolean isOpening) {
        // Rebuilds itemAnimList from the item icons below the rank limit on every page, using
        // translationMap for start offsets. startTranslationX and startTranslationY carry over
        // between children, so a child missing from translationMap reuses the previous child's
        // offset.
        itemAnimList.clear();
        startTranslationX = 0.0f;
        startTranslationY = 0.0f;
        int iconShape = ThemeUtils.getIconShape();
        int count = originFolderPagedView.getPageCount();
        int layoutType = LayoutMetrics.currentLayoutType();
        OriginFolderParams folderStyle = DeformIconStyleManager.getInstance().getFolderIconStyle(
                LayoutMetrics.currentLayoutType(), ThemeUtils.getIconSize(), LauncherEnvironmentManager.getInstance().isShowTitle(), morphState, iconShape);
        // Small-style items scale to the small-to-big cell width ratio: 40 over 60 gives 0.667.
        float endScaleXY = (folderStyle.mSmallIconWidth + 0f) / folderStyle.mBigIconWidth;
        // Preview margin and cell padding become the scaling pivot of small-style items; big-style
        // items scale around 0, 0.
        final int previewMargins = LauncherConfig.getInstance().getPreviewMargin(
                ThemeUtils.getIconSize(), layoutType, true, LauncherEnvironmentManager.getInstance().isShowTitle());
        final int cellPadding = LauncherConfig.getInstance().getCellPadding(
                ThemeUtils.getIconSize(), layoutType, true, LauncherEnvironmentManager.getInstance().isShowTitle());
        boolean flag = false;
        for (int k = 0; k < count; k++) {
            final CellLayout folderCellLayout = originFolderPagedView.getCellLayout(k);
            if (folderCellLayout == null) {
                continue;
            }
            ViewGroup vg = folderCellLayout.getShortcutAndWidgetContainer();

            int childCount = vg.getChildCount();
            int maxCount;
            // Folder kind 6 animates ranks 0 to 11; other kinds ranks 0 to 8.
            if (morphState == 6) {
                maxCount = 12;
            } else {
                maxCount = 9;
            }

            for (int i = 0; i < childCount; i++) {
                View childView = vg.getChildAt(i);
                if (childView instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) childView;
                    int itemIconRank = itemIcon.getRank();
                    if (itemIcon.getRank() < maxCount) {
                        ItemAnimState animState = new ItemAnimState();
                        if (translationMap.size() > 0 && translationMap.containsKey(childView)) {
                            PointF pointF = translationMap.get(childView);
                            startTranslationX = pointF.x;
                            startTranslationY = pointF.y;
                        } else {
                            Logger.error(TAG, "initFolderItemAnim mTranslationMap.size() ="
                                    + translationMap.size() + ", i =" + i + ", k =" + k);
                        }

                        final boolean isLastWidgetInContainer;
                        OriginFolder folder = originFolder;
                        OriginFolderIcon originFolderIcon;
                        OriginFolderIconPresenter presenter;
                        if (folder != null
                                && (originFolderIcon = folder.getOriginFolderIcon()) != null
                                && (presenter = originFolderIcon.getPresenter()) != null) {
                            isLastWidgetInContainer = presenter.isLastItem(itemIcon.getInfo());
                        } else {
                            isLastWidgetInContainer = false;
                        }
                        int style = folderStyle.getIconType(itemIconRank, isLastWidgetInContainer);
                        // Any small-style item adds an entry for extraFolderItemView after the
                        // loop.
                        if (style == 1) {
                            flag = true;
                        }

                        // Ranks above 8 are treated as small; when customItemViews has an element
                        // at this child index, that placeholder is animated in place of the real
                        // icon.
                        if (itemIconRank > 8) {
                            if (customItemViews.size() > i) {
                                childView = customItemViews.get(i);
                            }
                            //超出第一屏预览的图标按小图处理
                            style = 1;
                        }
                        Logger.error(TAG, "initFolderItemAnim mTranslationMap.size()" +
                                " =" + translationMap.size() + ", i =" + i + ", k =" + k +
                                ", iconType =" + style + ", mOtherPageViewList =" + otherPageViews.size()
                                + ", isOpen =" + isOpening + ", itemIcon.getRank() =" + itemIcon.getRank());

                        // Big-style items keep scale 1 and pivot 0, 0; small-style items scale to
                        // endScaleXY around the preview margin and cell padding.
                        animState.setupAnimValues(childView, isOpening, startTranslationX, startTranslationY,
                                style == 0 ? 1f : endScaleXY,
                                style == 0 ? 0f : previewMargins,
                                style == 0 ? 0f : cellPadding);
                        itemAnimList.add(animState);
                        // 关闭动画,当前页的占位视图也需要动画
                        if (itemIcon.getRank() < otherPageViews.size() && !isOpening) {
                            // On close, the current page copy with the same rank, if addAnimViews
                            // added one, gets an entry with the same values.
                            ItemAnimState otherAnimState = new ItemAnimState();
                            View itemView = otherPageViews.get(itemIcon.getRank());
                            otherAnimState.setupAnimValues(itemView, isOpening, startTranslationX, startTranslationY,
                                    style == 0 ? 1f : endScaleXY,
                                    style == 0 ? 0f : previewMargins,
                                    style == 0 ? 0f : cellPadding);
                            itemAnimList.add(otherAnimState);
                        }
                    }
                }
            }
        }
        Logger.debug(TAG, "initFolderItemAnim------start------ hasSmallPreview =" + flag);
        // setupAnimValues ignores views that are not a TitledView with CellLayout params, and the
        // entry's view then stays null, which applyProgress skips.
        if (flag) {
            ItemAnimState itemAnim = new ItemAnimState();
            itemAnim.setupAnimValues(extraFolderItemView, isOpening, extraPointF.x, extraPointF.y,
                    1f, 0f, 0f);
            itemAnimList.add(itemAnim);

        }
    }

    /**
     * Read by onScrollChanged2 so that workspace scrolling is handled only during a close.
     */
    public boolean isClosing() {
        return isClosing;
    }

    public boolean isOpening() {
        return isOpening;
    }

    public final void onCloseAnimateStart() {
        // Only removes a still-queued title refresh; it is called from the close start and
        // interrupt listeners, closeFolder and the refresh runnable itself.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getDragLayer() == null || originFolder == null) {
            return;
        }

        removeTitleCallbacks(launcher);

        Logger.debug(TAG, "onCloseAnimateStart");
    }

    /**
     * 注销Workspace监听
     */
    public void release() {
        // Also cancels the folder's animator, because unregisterWorkspaceListener does so before
        // removing the listener.
        unregisterWorkspaceListener();
    }
    public final void onNormalCloseAnimateEnd(float endTx, float endTy) {
        // 1. 获取必须对象
        Launcher launcher = Launcher.getInstance();
        // Cleanup for the morph close, called from its end listener with the captured end
        // translation.
        final OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (launcher == null || launcher.getDragLayer() == null || originFolder == null
                || folderIcon == null) {
            return;
        }
        Logger.debug(TAG, "onNormalCloseAnimateEnd animation onEnd:endTransXClose:"
                + endTx + ":endTransY:" + endTy + ":getTranslationX:"
                + originFolder.getTranslationX() + ":getTranslationY:" + originFolder.getTranslationY());
        unregisterWorkspaceListener();
        // 2. 设置状态和恢复数据
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();
        if (supportDynamicBlur) {
            LauncherDynamicBlurHelper.getInstance(launcher).releaseColorLock();
        }
        // Placeholders are removed before the folder finishes and leaves the drag layer, and
        // itemAnimList is cleared after every entry's view is reset, so the next open starts from
        // an empty list.
        removeAddedViews();
        originFolder.onCloseAnimEnd();
        setFolderLayerType(false);
        launcher.getDragLayer().removeView(originFolder);
        resetTransform(originFolder);
        resetTransform(folderTitleView);
        resetTransform(originFolderPagedView);
        resetTransform(originFolderIndicator);
        for (ItemAnimState itemAnimState : itemAnimList) {
            View icon = itemAnimState.view;
            if (icon != null) {
                resetViewState(icon);
                if (icon instanceof ItemIcon) {
                    ((ItemIcon) icon).resetIconState();
                }
            }
        }
        itemAnimList.clear();
        PerformanceManager.getInstance().release();
        if (originFolder.getFolderInfo().getAttribute().getNotificationNum() > 0 && !launcher.isInEditMode()) {
            folderIcon.hidePickedBadge(false);
            folderIcon.showNotificationBadgeByInfoContent(true);
        }
        // Alpha 255 makes the folder icon's preview children visible again.
        updateFolderPreviewAndTitle(false, folderIcon, 255);
        if (originFolder.getOriginFolderPagedView() != null) {
            originFolder.getOriginFolderPagedView().onCloseAnimEnd();
        }

        // 3. 关闭统一处理
        boolean isCurrentFolder = originFolder.isCurrentFolder();
        Logger.debug(TAG, "onNormalCloseAnimateEnd launcherState:" + launcher.getState() + ",isCurrentFolder:" + isCurrentFolder);

        // 4. 处理是否需要结束虚化
        VivoDynamicBlurView blurView = getBlurView();
        // Blur dismissal, icon view alpha, tips intent and launcher state are handled as in the
        // fade-only close.
        if (supportDynamicBlur || blurView != null
                && blurView.getVisibility() != View.GONE) {
            Trace.traceBegin(8L,
                    "OFHideBlurCloseNormalAnim");
            if (blurView != null && isCurrentFolder) {
                blurView.dismiss(false, null);
            }
            Trace.traceEnd(8L);
        }
        if (launcher.getIconView() != null && !supportDynamicBlur) {
            if (originFolder.isCurrentFolder() && launcher.getIconView().getAlpha() > 0f
                    && launcher.getIconView().getVisibility() == View.VISIBLE) {
                launcher.getIconView().setAlpha(0);
                Logger.error(TAG, "Launcher BlurView is visible");
            }
        }
        if (launcher.getLaunchHelper() != null) {
            //模拟点击才出现引导气泡
            if (launcher.getLaunchHelper().isFromTips()) {
                if ((launcher.getPendingIntent().getStringExtra("locationClassNameFromTips") != null
                        && launcher.getPendingIntent().getStringExtra("locationPackageNameFromTips") != null)
                        || launcher.getPendingIntent().getIntExtra("locationTypeFromTips", -1)
                        != -1) {
                    launcher.getLaunchHelper().handleTipsIntent(launcher.getPendingIntent(), originFolder);
                    launcher.setPendingIntent(null);
                    launcher.getLaunchHelper().setFromTips(false);
                }
            }
        }
        isClosing = false;
        if (launcher.getState() == Launcher.LauncherState.USER_FOLDER && isCurrentFolder) {
            launcher.setState(Launcher.LauncherState.WORKSPACE, null);
        }
    }

    /**
     * 打开文件夹
     *
     * @param animated 是否使用动画
     */
    public void openFolder(boolean animated) {
        // Checks the launcher, folder and paged view, ends any app transition still running, then
        // adds the folder to the drag layer and either posts the animated open or shows it at
        // once.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null || originFolder == null || originFolderPagedView == null) {
            Logger.error(TAG, "opening Origin Folder error");
            return;
        }
        ViewGroup dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.error(TAG, "dragLayer is null");
            return;
        }
        // 1. 保证文件夹动画一致性
        updateVAnimationIfNeeded();

        // 2. 结束返回桌面动画
        if (SwipeSharedState.getInstance().goingToLauncher) {
            // A swipe going home has its app-to-home animation ended first.
            VivoOtherActivityGestureProcessor.get(launcher).endAppToHomeAnim(false);
        }

        // Running app-close and reverse-open transitions are ended at once, before the folder
        // animation starts.
        LauncherTransitionController transitionController = LauncherTransitionController.getInstance();
        if (transitionController.isCloseAnimRunning()) {
            BlurAnimController closeAnimInfoTemp
                    = transitionController.getCurrentTarget();
            if (closeAnimInfoTemp != null) {
                Logger.debug(TAG, "OriginFolderIcon is opening, and close app transition anim is running!");
                closeAnimInfoTemp.endAllAnimDefault();
            } else {
                Logger.debug(TAG, "closeAnimInfoTemp is null");
            }
        }
        if (transitionController.isReverseOpenRunning()) {
            BlurAnimController openAnimInfoTemp
                    = transitionController.getActiveTarget();
            if (openAnimInfoTemp != null) {
                Logger.debug(TAG, "FolderIcon is opening, and reverse open app transition anim is running!");
                openAnimInfoTemp.endAllAnimDefault();
            } else {
                Logger.debug(TAG, "openAnimInfoTemp is null");
            }
        }

        // Floating views are closed before the folder opens.
        launcher.closeFloatingViews();
        // 3. 是否第一次展开
        CellLayout folderLayoutOne = originFolderPagedView.getCellLayout(0);
        // Cell sizes come from the first page; a folder that has not been measured, has empty
        // cells or has a changed configuration counts as a first open.
        if (folderLayoutOne != null) {
            cellWidth = folderLayoutOne.getCellWidth();
            cellHeight = folderLayoutOne.getCellHeight();
        }
        boolean isFirstOpen = originFolder.getMeasuredHeight() <= 0 || cellWidth <= 0
                || cellHeight <= 0 || originFolder.isConfigurationChanged();
        // 4. 获取相关配置
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();
        Logger.debug(TAG, "--opne-- isFirstOpen:" + isFirstOpen + " isSupportDynamicBlur:" + supportDynamicBlur);

        if (animated) {
            VivoDynamicBlurView blurView = getBlurView();
            // With dynamic blur the blur view is moved into the drag layer before the folder is
            // added, so the folder comes after it among the drag layer's children.
            if (supportDynamicBlur && blurView != null) {
                ViewGroup parent = (ViewGroup) blurView.getParent();
                if (parent != null) {
                    parent.removeView(blurView);
                }
                if (dragLayer.indexOfChild(blurView) == -1) {
                    dragLayer.addView(blurView);
                }
            }
            Trace.traceBegin(8L, "OFolderOpenH_addView");
            dragLayer.addView(originFolder);
            Trace.traceEnd(8L);

            // The folder stays at alpha 0 until the animator's start listener runs.
            originFolder.setAlpha(0f);
            // The fade-only open shows title and indicator at once; the morph hides them for
            // animateOpenTransition to fade in.
            if (enterExitAppAnim == 0) {
                // 不播放动画时，直接显示标题和指示点
                originFolder.getFolderTitleView().setAlpha(1);
                originFolder.getOriginFolderIndicator().setAlpha(1);
            } else {
                originFolder.getFolderTitleView().setAlpha(0);
                originFolder.getOriginFolderIndicator().setAlpha(0);
            }
            removeAnimCallbacks();
            openRunnable = () -> runOpenAnimation();
            // A first open requests a layout and delays the runnable by 20 ms, then clears the
            // configuration-changed flag; later opens post without delay.
            if (isFirstOpen) {
                originFolder.requestLayout();
                launcher.getHandler().postDelayed(openRunnable, 20L);
                originFolder.setConfigurationChanged(false);
            } else {
                launcher.getHandler().post(openRunnable);
            }
        } else {
            Trace.traceBegin(8L, "OFolderOpenH_openNoAnim");
            // Non-animated open: the folder is added and the launcher's icon view made visible,
            // with no animator.
            dragLayer.addView(originFolder);
            if (launcher.getIconView() != null) {
                launcher.getIconView().setVisibility(View.VISIBLE);
            }
            Trace.traceEnd(8L);
        }
    }

    /**
     * none动画打开动画
     */
    public final void openNoneAnim() {
        // Fade-only open: folder alpha goes from 0 to 1 over 300 ms while every item keeps its
        // position and scale.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        final OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon == null) {
            // 上报异常
            FailureReporter.reportFailure(FailureReporter.originFolderReportJson(originFolder),
                    "open_none_anim_folder_icon_null");
            return;
        }
        Trace.traceBegin(8L,
                "OFOpenNone_param");
        // One entry per TitledView child on every page, with no offset and scale 1, so only alpha
        // and badge state change.
        itemAnimList.clear();
        int count = originFolderPagedView.getPageCount();
        Logger.debug(TAG, "openNoneAnim count:" + count);
        for (int k = 0; k < count; k++) {
            CellLayout folderCellLayout = originFolderPagedView.getCellLayout(k);
            if (folderCellLayout == null) {
                continue;
            }
            ViewGroup vg = folderCellLayout.getShortcutAndWidgetContainer();
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = vg.getChildAt(i);
                if (childView instanceof TitledView) {
                    ItemAnimState itemAnim = new ItemAnimState();
                    itemAnim.setupAnimValues((ItemIcon) childView, true, 0f, 0f,
                            1f, 0f, 0f);
                    itemAnimList.add(itemAnim);
                }
            }
        }

        // 1. 设置状态
        isOpening = true;
        // isOpening is cleared when the value reaches 1 or in the end listener.
        isClosing = false;

        // 2. 获取相关配置
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();

        // 3. 初始化相关动画
        int OUT_ANIM_DURATION = 300;
        animator = DrawerViewUtils.animatorOf(originFolder)
                .withDuration(OUT_ANIM_DURATION)
                .withInterpolator(DEFAULT_INTERPOLATOR)
                // 透明度渐变：文件夹出现
                .setPropertyInterpolated(View.ALPHA, 0f, 1f, null)
                .setOnPause(View.ALPHA, new ListenerSet.PauseListener() {
                    @Override
                    public void onResult(Object target, PropertyValues values) {
                        float valueData = (Float) values.getCurrentValue();
                        // Without dynamic blur the launcher's icon view fades in with the folder.
                        if (launcher.getIconView() != null && !supportDynamicBlur) {
                            launcher.getIconView().setAlpha(valueData);
                        }
                        originFolder.setAlpha(valueData);
                        if (valueData >= 1f && animator != null) {
                            isOpening = false;
                        }
                    }
                })
                .setOnStart(View.ALPHA, new ListenerSet.StartListener() {
                    @Override
                    public void onEvent(Object target) {
                        Logger.debug(TAG, "openNoneAnim:open:onStart..." + getFolderTitle());
                        Trace.traceBegin(8L,
                                "OFOpenNone_Start");
                        notifyWorkspaceUpdate(launcher);
                        TraceHelper.getInstance().onStart("open_origin_folder_no_anim_start");
                        // Start: register the scroll listener, take the colour lock, request a 300
                        // ms performance hint, show the folder at alpha 0 with hardware layers,
                        // hide the preview drawables and badge, make the icon unclickable and mark
                        // the preview as open.
                        registerWorkspaceListener();
                        if (supportDynamicBlur) {
                            LauncherDynamicBlurHelper.getInstance(Launcher.getInstance()).acquireColorLock();
                        }
                        PerformanceManager.getInstance().requirePerf(300, "OFolderOpenNone");
                        originFolder.setVisibility(View.VISIBLE);
                        originFolder.setAlpha(0f);
                        setFolderLayerType(true);
                        folderIcon.setItemIconDrawableAlpha(0);
                        folderIcon.setClickable(false);
                        folderIcon.hideNotificationBadge(false);
                        folderIcon.setEnabled2(true);
                        folderIcon.getContainerForIconInFolder().getOriginFolderPreview().setFolderOpen(true);
                        if (!supportDynamicBlur) {
                            launcher.getIconView().setVisibility(View.VISIBLE);
                        }
                        //保证收藏夹在文件夹之上
                        if (originFolder != null
                                && originFolder.isSolnoVexEnabled()
                                && launcher.getFavoriteLayout(false) != null) {
                            launcher.getFavoriteLayout(false).bringToFront();
                        }
                        StringBuilder logTranslation = new StringBuilder();
                        Logger.appendToBuffer(TAG, logTranslation, "openNoneAnim:", false);
                        // applyStartValues with true resets badge and click state on each item and
                        // disables it until applyEndValues runs.
                        for (ItemAnimState animState : itemAnimList) {
                            animState.applyStartValues(true, logTranslation);
                        }
                        Logger.appendToBuffer(TAG, logTranslation, "--end:", true);

                        if (supportDynamicBlur) {
                            Trace.traceBegin(8L,
                                    "OFShowBlurNoneAnim");
                            // The blur shows only while the folder is attached.
                            if (originFolder.isFolderAttached()) {
                                VivoDynamicBlurView blurView = getBlurView();
                                if (blurView != null) {
                                    blurView.show(false);
                                }
                            }
                            Trace.traceEnd(8L);
                        }
                        Trace.traceEnd(8L);
                    }
                })
                .setOnEnd(View.ALPHA, new ListenerSet.EndListener() {
                    @Override
                    public void onUpdate(Object target) {
                        Logger.debug(TAG, "openNoneAnim:open:onEnd...");
                        Trace.traceBegin(8L,
                                "OFOpenNone_End");
                        // End: remove the scroll listener, show the folder, drop hardware layers,
                        // keep the favourites layout in front and apply every entry's end values.
                        notifyWorkspaceRefresh(launcher);
                        unregisterWorkspaceListener();
                        originFolder.showFolder();
                        Launcher currentLauncher = Launcher.getInstance();
                        setFolderLayerType(false);
                        if (originFolder != null
                                && originFolder.isSolnoVexEnabled()
                                && currentLauncher != null
                                && currentLauncher.getFavoriteLayout(false) != null) {
                            currentLauncher.getFavoriteLayout(false).bringToFront();
                        }
                        for (ItemAnimState animState : itemAnimList) {
                            animState.applyEndValues(true);
                        }
                        PerformanceManager.getInstance().release();

                        // If the folder was detached during the open, the blur is dismissed and
                        // the preview drawables become opaque again.
                        if (!originFolder.isFolderAttached()) {
                            Trace.traceBegin(8L,
                                    "OFHideBlurNoneAnim");
                            VivoDynamicBlurView blurView = getBlurView();
                            if (blurView != null) {
                                blurView.dismiss(false, null);
                            }
                            Trace.traceEnd(8L);
                            folderIcon.setItemIconDrawableAlpha(255);
                        }
                        isOpening = false;
                        TraceHelper.getInstance().onEnd("open_origin_folder_no_anim_end");
                        Trace.traceEnd(8L);
                    }
                })
                .setOnInterrupt(View.ALPHA, new ListenerSet.InterruptListener() {
                    @Override
                    public void onInterrupted(Object target) {
                        Logger.debug(TAG, "openNoneAnim:open:onInterrupt...");
                    }
                });
        // 4. 动画开始的其他处理
        if (supportDynamicBlur) {
            // With dynamic blur the radius goes from 0 to 0.9 over the same 300 ms;
            // animateOpenTransition then fades the title and indicator in alongside.
            DynamicIconUpdateManager.getInstance().setBlurShowing(true);
            if (blurAnimator != null && blurAnimator.isRunning()) {
                blurAnimator.cancel();
            }
            blurAnimator = createBlurAnimator(OUT_ANIM_DURATION,
                    0f, 0.9f,
                    DEFAULT_INTERPOLATOR);
            blurAnimator.start();
        }
        animator.start2();
        Trace.traceEnd(8L);
        animateOpenTransition();
    }

    /**
     * normal动画打开文件夹
     */
    public final void openNormalAnim() {
        // Morph open: grows and translates the folder from the folder icon's preview into its full
        // grid while each item entry interpolates from its preview cell to its grid cell.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        final OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon == null) {
            // 上报异常
            FailureReporter.reportFailure(FailureReporter.originFolderReportJson(originFolder),
                    "open_normal_folder_icon_is_null");
            return;
        }
        // 1. 添加动画需要的占位视图
        Trace.traceBegin(8L,
                "OFOpenNormal_addThree");
        // Placeholders are added before the parameters are computed because initFolderItemAnim
        // below refers to them.
        addAnimViews(true);
        Trace.traceEnd(8L);
        Trace.traceBegin(8L,
                "OFOpenNormal_param");
        // folderPageLocation has to be measured before calculateOpenParams, which places the pivot
        // and the first open icon from it.
        getLocationOnScreen2(originFolderPagedView, folderPageLocation);

        // 2. 计算相关坐标等信息
        calculateOpenParams(false, false);

        originFolder.setPivotX(pivotX);
        originFolder.setPivotY(pivotY);

        // The open starts at the translation where the close ends, and animates to 0.
        final float startTransX = endTransX;
        final float startTransY = endTransY;
        Logger.debug(TAG, "openNormalAnim mPivotX:" + pivotX + ",mPivotY:" + pivotY +
                ",startTransX:" + startTransX + ",startTransY:" + startTransY +
                " mFolderPageViewLocation:" + folderPageLocation[0] + "," + folderPageLocation[1]);

        CellLayout folderCellLayout =
                originFolderPagedView != null ? originFolderPagedView.getCurrentFolderCellLayout() : null;
        if (folderCellLayout != null) {
            cellWidth = folderCellLayout.getCellWidth();
            cellHeight = folderCellLayout.getCellHeight();
        }
        // Item entries are built for the open direction after the parameters are computed;
        // launcherStateWhenOpen is recorded for the later close.
        final float scale = pagedViewScale;
        // 3. 卡片配置
        initFolderItemAnim(originFolder.getOriginFolderIcon().getCellAndSpan().getKind(), true);

        // 4. 设置状态
        isOpening = true;
        isClosing = false;
        launcherStateWhenOpen = launcher.getState();

        // 5. 获取相关配置
        boolean supportDynamicBlur = LauncherEnvironmentManager.getInstance().getBlurConfig().supportsDynamicBlur();

        // 6. 设置各种Listen状态
        ListenerSet.StartListener startListener = new ListenerSet.StartListener() {
            @Override
            public void onEvent(Object target) {
                Logger.debug(TAG, "openNormalAnim animation onStart..." + getFolderTitle());
                Trace.traceBegin(8L,
                        "OFOpenNormal_Start");
                notifyWorkspaceUpdate(launcher);
                TraceHelper.getInstance().onStart("open_origin_folder_start");
                registerWorkspaceListener();
                if (supportDynamicBlur) {
                    LauncherDynamicBlurHelper.getInstance(Launcher.getInstance()).acquireColorLock();
                }
                PerformanceManager.getInstance().requirePerf(openDuration, "OFolderOpenNormal");
                originFolder.setVisibility(View.VISIBLE);
                originFolder.setAlpha(1f);
                setFolderLayerType(true); //设置硬件加速
                // Start: same steps as the fade-only open, except the folder is fully opaque at
                // once, the performance hint lasts openDuration and the preview children are
                // hidden with alpha 0.
                updateFolderPreviewAndTitle(true, folderIcon, 0);
                folderIcon.setClickable(false);
                folderIcon.hideNotificationBadge(false);
                folderIcon.setEnabled2(true);
                folderIcon.getContainerForIconInFolder().getOriginFolderPreview().setFolderOpen(true);
                if (!supportDynamicBlur) {
                    launcher.getIconView().setVisibility(View.VISIBLE);
                }
                //保证收藏夹在文件夹之上
                if (originFolder != null
                        && originFolder.isSolnoVexEnabled()
                        && launcher.getFavoriteLayout(false) != null) {
                    launcher.getFavoriteLayout(false).bringToFront();
                }

                StringBuilder logTranslation = new StringBuilder();
                Logger.appendToBuffer(TAG, logTranslation, "openNormalAnim:", false);
                for (ItemAnimState animState : itemAnimList) {
                    animState.applyStartValues(true, logTranslation);
                }
                Logger.appendToBuffer(TAG, logTranslation, "--end:", true);

                if (supportDynamicBlur) {
                    Trace.traceBegin(8L,
                            "OFShowBlurNormalAnim");
                    VivoDynamicBlurView blurView = getBlurView();
                    if (blurView != null && originFolder.isFolderAttached()) {
                        blurView.show(false);
                    }
                    Trace.traceEnd(8L);
                }
                Trace.traceEnd(8L);
            }
        };
        ListenerSet.EndListener finishListener = new ListenerSet.EndListener() {
            @Override
            public void onUpdate(Object target) {
                Logger.debug(TAG, "openNormalAnim animation onEnd");
                Trace.traceBegin(8L,
                        "OFOpenNormal_End");
                // End: same as the fade-only open, plus the placeholders are removed and
                // itemAnimList is cleared; isOpening is cleared last.
                notifyWorkspaceRefresh(launcher);
                unregisterWorkspaceListener();
                originFolder.showFolder();
                Launcher currentLauncher = Launcher.getInstance();
                setFolderLayerType(false);
                if (originFolder != null
                        && originFolder.isSolnoVexEnabled()
                        && currentLauncher != null
                        && currentLauncher.getFavoriteLayout(false) != null) {
                    currentLauncher.getFavoriteLayout(false).bringToFront();
                }
                for (ItemAnimState iconState : itemAnimList) {
                    iconState.applyEndValues(true);
                }
                removeAddedViews();
                itemAnimList.clear();
                PerformanceManager.getInstance().release();

                // If the folder was detached during the open, the blur is dismissed and the
                // preview children are shown again.
                if (!originFolder.isFolderAttached()) {
                    Trace.traceBegin(8L,
                            "OFHideBlurNormalAnim");
                    VivoDynamicBlurView blurView = getBlurView();
                    if (blurView != null) {
                        blurView.dismiss(false, null);
                    }
                    Trace.traceEnd(8L);
                    updateFolderPreviewAndTitle(true, folderIcon, 255);
                }
                TraceHelper.getInstance().onEnd("open_origin_folder_end");
                Trace.traceEnd(8L);
                isOpening = false;
            }
        };
        ListenerSet.PauseListener updateListener = new ListenerSet.PauseListener() {

            private void stopAnimator() {
                animator.stop();
            }

            @Override
            public void onResult(Object target, PropertyValues values) {
                // On a NaN fraction the start listener, a final update and a stop are posted to
                // the folder's queue in that order.
                if (values != null && Float.isNaN(values.getFraction())) {
                    originFolder.post(() -> startListener.onEvent(target));
                    originFolder.post(() -> onResult(target, null));
                    originFolder.post(() -> stopAnimator());
                    return;
                }
                float scaleX = originFolder.getScaleX();
                // Progress runs from 0 at the start scale to 1 at full size: start scale 0.4 and
                // current 0.7 give (0.7 - 0.4) / (1 - 0.4) = 0.5.
                final float progress = (scaleX - scale) / (1 - scale);

                // The launcher's icon view alpha follows progress directly, reaching 1 as the
                // folder opens.
                if (launcher.getIconView() != null) {
                    launcher.getIconView().setAlpha(progress);
                }
                for (ItemAnimState itemAnimState : itemAnimList) {
                    itemAnimState.applyProgress(progress, true);
                }
                if (progress >= 1f && animator != null) {
                    isOpening = false;
                }
            }
        };
        // Each property runs from the morph start values to the identity transform; listeners are
        // attached to SCALE_X only.
        animator = DrawerViewUtils.animatorOf(originFolder)
                .withDuration(openDuration)
                .withInterpolator(new PathInterpolator(openNormalX1, openNormalY1,
                        openNormalX2, openNormalY2))
                .setPropertyInterpolated(View.SCALE_Y, scale, 1f, null)
                .setPropertyInterpolated(View.TRANSLATION_X, startTransX, 0f, null)
                .setPropertyInterpolated(View.TRANSLATION_Y, startTransY, 0f, null)
                .setPropertyInterpolated(View.SCALE_X, scale, 1f, null)
                .setOnPause(View.SCALE_X, updateListener)
                .setOnStart(View.SCALE_X, startListener)
                .setOnEnd(View.SCALE_X, finishListener)
                .setOnInterrupt(View.SCALE_X, new ListenerSet.InterruptListener() {
                    @Override
                    public void onInterrupted(Object target) {
                        Logger.debug(TAG, "openNormalAnim animation onInterrupt");
                    }
                });

        // 7. 动画开始的其他处理
        if (supportDynamicBlur) {
            DynamicIconUpdateManager.getInstance().setBlurShowing(true);
            if (blurAnimator != null && blurAnimator.isRunning()) {
                blurAnimator.cancel();
            }
            // The open blur uses its own duration, curve and start delay.
            blurAnimator = createBlurAnimator(openNormalDuration,
                    0f, 0.9f,
                    new PathInterpolator(openBlurX1, openBlurY1,
                            openBlurX2, openBlurY2));
            blurAnimator.setStartDelay(openNormalDelay);
            blurAnimator.start();
        }

        animator.start2();
        Trace.traceEnd(8L);

        // The title and indicator fade in alongside the morph.
        animateOpenTransition();
    }

    /**
     * Fades the indicator from its current alpha to 0 while moving it toward closeEndX, closeEndY
     * in step: at alpha 0.5 the translation is half the target, so an indicator already at 0.5
     * starts half way along.
     */
    public final void animateIndicatorOut() {
        // 0. 销毁原有的动画
        if (contentAnimator != null && contentAnimator.isRunning()) {
            contentAnimator.cancel();
        }
        final float targetTx = closeEndX;
        final float targetTy = closeEndY;
        // 1. 关闭Indicator的显示
        workspaceIndicatorContainer.setVisibleIndicators(false, false);
        // 2. 指示点的消失动画
        fadeOutAnimator = ValueAnimator.ofFloat(originFolderIndicator.getAlpha(), 0);
        AnimatorCallbackAdapter updateListener = new AnimatorCallbackAdapter() {
            @Override
            public void onValueUpdate(ValueAnimator animation) {
                float percentValue = (Float) animation.getAnimatedValue();
                originFolderIndicator.setAlpha(percentValue);
                originFolderIndicator.setTranslationX((targetTx - 0) * (1f - percentValue) + 0);
                originFolderIndicator.setTranslationY((targetTy - 0) * (1f - percentValue) + 0);
            }
        };
        fadeOutAnimator.addUpdateListener(updateListener);
        fadeOutAnimator.setInterpolator(new PathInterpolator(titleHideX1, titleHideY1,
                titleHideX2, titleHideY2));
        fadeOutAnimator.setDuration(titleHideDuration);
        fadeOutAnimator.start();
    }

    /**
     * Fades the title from its current alpha to 0 while moving it toward closeStartX, closeStartY
     * in step with the alpha, then starts the indicator fade-out.
     */
    public final void animateTitleOut() {
        // 0. 销毁原有的动画
        if (contentAnimator != null && contentAnimator.isRunning()) {
            contentAnimator.cancel();
        }
        // 1. 当前文件夹Title的消失动画
        iconAlphaAnimator = ValueAnimator.ofFloat(folderTitleView.getAlpha(), 0);
        final float targetTx = closeStartX;
        final float targetTy = closeStartY;
        AnimatorCallbackAdapter updateListener = new AnimatorCallbackAdapter() {
            @Override
            public void onValueUpdate(ValueAnimator animation) {
                float percentValue = (Float) animation.getAnimatedValue();
                folderTitleView.setAlpha(percentValue);
                folderTitleView.setTranslationX((targetTx - 0) * (1f - percentValue) + 0);
                folderTitleView.setTranslationY((targetTy - 0) * (1f - percentValue) + 0);
            }
        };
        iconAlphaAnimator.addUpdateListener(updateListener);
        iconAlphaAnimator.setInterpolator(new PathInterpolator(titleShowX1, titleShowY1,
                titleShowX2, titleShowY2));
        iconAlphaAnimator.setDuration(titleShowDuration);
        iconAlphaAnimator.start();
        // 2. Indicator的消失动画
        animateIndicatorOut();
    }

    /**
     * Cancels both fade-out animators, then drives title and indicator from alpha 0 and their
     * close offsets to alpha 1 and no offset; on end it restores focus and the soft keyboard if
     * the presenter was in rename mode.
     */
    public final void animateOpenTransition() {
        if (iconAlphaAnimator != null && iconAlphaAnimator.isRunning()) {
            iconAlphaAnimator.cancel();
        }
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }
        final float startTx = closeStartX, startTy = closeStartY;
        final float endTx = closeEndX, endTy = closeEndY;
        // 1. 关闭Indicator的显示
        workspaceIndicatorContainer.setVisibleIndicators(false, false);
        // 2. 当前文件夹Title和指示点的出现动画
        contentAnimator = ValueAnimator.ofFloat(0, 1);
        AnimatorCallbackAdapter updateListener = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Logger.debug(TAG, "onLauncherAnimationEnd");
                if (originFolder != null && originFolder.getPresenter() instanceof OriginFolderPresenter) {
                    //处于标题编辑模式时恢复编辑
                    OriginFolderPresenter presenter = (OriginFolderPresenter) originFolder.getPresenter();
                    if (presenter.isRenameMode()) {
                        originFolder.getOriginTitleEditText().requestFocus();
                        SystemServices.getInputMethodManager().showSoftInput(originFolder.getOriginTitleEditText(), 0);
                        presenter.clearRenameMode();
                    }
                }
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
            }

            @Override
            public void onValueUpdate(ValueAnimator animation) {
                float percentValue = (Float) animation.getAnimatedValue();
                folderTitleView.setAlpha(percentValue);
                // The title moves from its close offset to 0: closeStartY 40 and value 0.25 give
                // 40 * 0.75 = 30.
                folderTitleView.setTranslationX((0f - startTx) * percentValue + startTx);
                folderTitleView.setTranslationY((0f - startTy) * percentValue + startTy);
                originFolderIndicator.setTranslationX((0f - endTx) * percentValue + endTx);
                originFolderIndicator.setTranslationY((0f - endTy) * percentValue + endTy);
                originFolderIndicator.setAlpha(percentValue);
            }
        };
        contentAnimator.addUpdateListener(updateListener);
        contentAnimator.addListener(updateListener);
        contentAnimator.setDuration(openTransitionDuration);
        contentAnimator.setInterpolator(new PathInterpolator(openTransitionX1, openTransitionY1,
                openTransitionX2, openTransitionY2));
        contentAnimator.start();
    }

    /**
     * 获取周边预览大小
     * @param iconStyle 文件夹样式
     * @param mIconSize 图标大小
     * @param layoutType 布局类型
     * @param isShowTitle 是否显示标题
     * @param isBigPreview 是否使用大图标预览尺寸
     * @return 预览缩放比例
     */
    public final float getPreviewScale(int iconStyle, int mIconSize, int layoutType, boolean isShowTitle, boolean isBigPreview) {
        //获取图标的样式大小
        IconMaskData maskData = LauncherConfig.getInstance().getIconMaskData(
                mIconSize, LayoutMetrics.currentLayoutType(), ThemeUtils.getIconStyle(), ThemeUtils.getIconShape(), isShowTitle);
        // Returns 1 when no mask data or preview style exists for the current settings.
        if (null == maskData) {
            Logger.warn(TAG, "iconSize: " + mIconSize + ", getIconStyle: "
                    + ThemeUtils.getIconStyle() + ", getIconShape: "
                    + ThemeUtils.getIconShape() + ", isShowTitle： " + isShowTitle);
            return 1f;
        }
        int iconShape = ThemeUtils.getIconShape();
        OriginFolderParams deformIconStyle = DeformIconStyleManager.getInstance()
                .getFolderIconStyle(layoutType, mIconSize, isShowTitle, iconStyle, iconShape);
        if (null == deformIconStyle) {
            Logger.warn(TAG, "layoutType: " + layoutType + ", iconSize: " + mIconSize
                    + ", morphState: " + iconStyle + ", iconShape： " + iconShape);
            return 1f;
        }
        // Big cell width when isBigPreview, otherwise small cell width.
        float drawableWidth = (isBigPreview ? deformIconStyle.mBigIconWidth : 0f + deformIconStyle.mSmallIconWidth);

        // Ratio of the preview cell's content width to the open grid width: cell width times the
        // mask's content fraction, over usable width minus two preview margins. A 60 px cell, a
        // 120 px mask with 10 px padding each side, 1080 px usable width and 60 px margins give 60
        // / 120 * 100 / 960 ≈ 0.052.
        return drawableWidth / maskData.getWidth()
                * (maskData.getWidth() - maskData.mPaddingLeft
                - maskData.mPaddingRight)
                / (LauncherEnvironmentManager.getInstance().getUsableWidth()
                - LauncherConfig.getInstance().getPreviewMargin(mIconSize, layoutType, true,
                isShowTitle) * 2);
    }

    @Override
    public void onScrollChanged2(int l) {
        // Only during a close with an animator: the scroll change since the last call becomes a
        // translation delta, scrolling from 1000 to 1080 giving -80, which is handed to the
        // animator for TRANSLATION_X before restarting it.
        if (animator != null && isClosing()) {
            if (lastScrollX != l) {
                float delta = -(float) (l - lastScrollX); // 移动的距离
                lastScrollX = l;
                final float estimatedEndTransX = endTransX + (scrollStart - l);
                Property<View, Float> property = View.TRANSLATION_X;
                animator.setValue(property, delta).start2();
                Logger.debug(TAG, "openAnim:close:onUpdate..." +
                        ":restartEndX:" + estimatedEndTransX + ":offset:" + delta);

            }
        }
    }
    /**
     * Removes this helper before adding it, so two calls in a row do not register it twice.
     */
    public final void registerWorkspaceListener() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace launcherWorkspace = launcher.getWorkspace();
            if (launcherWorkspace != null) {
                launcherWorkspace.removeScrollListener(this);
                // 注册监听
                launcherWorkspace.addScrollListener(this);
            }
        }
    }

    /**
     * Deleting a workspace page needs no action here.
     */
    @Override
    public void onPageDelete(Workspace workspace) {
    }

    /**
     * 移除动画过程中添加的占位视图
     */
    public final void removeAddedViews() {
        // Does nothing, and keeps the lists, when folderCellLayout or its container is missing;
        // otherwise removes every placeholder from the first page and empties the lists.
        if (folderCellLayout != null
                && folderCellLayout.getShortcutAndWidgetContainer() != null) {
            for (int x = 0; x < customItemViews.size(); x++) {
                View childView = customItemViews.get(x);
                folderCellLayout.getShortcutAndWidgetContainer().removeItemView(childView);
            }
            customItemViews.clear();
            for (int x = 0; x < otherPageViews.size(); x++) {
                View childView = otherPageViews.get(x);
                folderCellLayout.getShortcutAndWidgetContainer().removeItemView(childView);
            }
            otherPageViews.clear();
            if (extraFolderItemView != null) {
                if (extraFolderItemView.getParent() != null) {
                    folderCellLayout.getShortcutAndWidgetContainer().removeItemView(extraFolderItemView);
                }
                extraFolderItemView = null;
            }

        }
    }

    /**
     * Handler.hasCallbacks exists only from API level 29, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public final void removeTitleCallbacks(Launcher launcher) {
        if (launcher.getHandler().hasCallbacks(titleRefreshRunnable)) {
            launcher.getHandler().removeCallbacks(titleRefreshRunnable);
        }
    }

    /**
     * 移除尚未执行的打开和关闭动画任务
     */
    public final void removeAnimCallbacks() {
        // Drops a posted but not yet run open or close, so an older request cannot run after a
        // newer one.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (openRunnable != null) {
            launcher.getHandler().removeCallbacks(openRunnable);
        }
        if (closeRunnable != null) {
            launcher.getHandler().removeCallbacks(closeRunnable);
        }
    }

    /**
     * 每次关闭开始，需重置数据
     * @param folderIcon folderIcon
     * @param isNoneAnim 动画方式
     */
    public final void resetDataWhenCloseStart(OriginFolderIcon folderIcon, boolean isNoneAnim) {
        // Shared start of both closes: registers the scroll listener, flags the launcher as
        // animating a folder, requests a closeDuration performance hint, shows the folder with
        // hardware layers and hides the badge when there are notifications outside edit mode. The
        // morph close also applies each item's start values and fades the title out; the fade-only
        // close sets the preview drawables to alpha 1.
        Logger.debug(TAG, "resetDataWhenCloseStart:close:onStart...isNoneAnim:" + isNoneAnim);

        registerWorkspaceListener();
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setFolderAnimating(true);

            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                workspace.addScrollListener(this);
            }
        }
        PerformanceManager.getInstance().requirePerf(closeDuration, "OFolderClose");
        originFolder.setVisibility(View.VISIBLE);
        setFolderLayerType(true);
        if (isNoneAnim) {
            folderIcon.setItemIconDrawableAlpha(1);
        }
        if (originFolder.getFolderInfo().getAttribute().getNotificationNum() > 0 && !Launcher.getInstance().isInEditMode()) {
            folderIcon.hideNotificationBadge(false);
        }
        if (!isNoneAnim) {
            StringBuilder logTranslation = new StringBuilder();
            Logger.appendToBuffer(TAG, logTranslation, "resetDataWhenCloseStart:", false);
            for (ItemAnimState animState : itemAnimList) {
                animState.applyStartValues(false, logTranslation);
            }
            Logger.appendToBuffer(TAG, logTranslation, "--end:", true);
        }
        if (!isNoneAnim) {
            animateTitleOut();
        }
        if (originFolder.getOriginFolderPagedView() != null) {
            originFolder.getOriginFolderPagedView().onCloseAnimStart();
        }
    }

    /**
     * none动画下重置卡片透明度
     */
    public final void resetFolderItemNoneAnim() {
        // Used when the transition setting switches to 0: clears itemAnimList and restores scale,
        // alpha and translation of every child on the current page.
        Logger.debug(TAG, "resetFolderItemNoneAnim page count:" + originFolder.getOriginFolderPagedView().getPageCount());
        itemAnimList.clear();
        CellLayout folderCellLayout =
                originFolder.getOriginFolderPagedView().getCurrentFolderCellLayout();
        if (folderCellLayout == null) {
            return;
        }
        ViewGroup vg = folderCellLayout.getShortcutAndWidgetContainer();
        int childCount = vg.getChildCount();

        Logger.debug(TAG, "resetFolderItemNoneAnim current page items size:" + childCount);
        for (int i = 0; i < childCount; i++) {
            resetViewAlpha(vg.getChildAt(i));
        }
    }

    /**
     * 文件夹关闭动画结束时，将动画过程中改动过的view重置为原始状态
     */
    public final void resetViewState(View view) {
        // Like resetTransform but also enables the view again, undoing the setEnabled(false) from
        // applyStartValues.
        if (view != null) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setEnabled(true);
        }
    }

    /**
     * 重置缩放和平移
     */
    public final void resetTransform(View view) {
        if (view != null) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }
    }

    /**
     * 重置缩放、透明度和平移
     */
    public final void resetViewAlpha(View view) {
        // Like resetTransform but also restores alpha to 1.
        if (view != null) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
        }
    }

    /** 动画结束时通知Workspace
     *
     * @param launcher Launcher
     */
    public final void notifyWorkspaceRefresh(Launcher launcher) {
        // Sends code 41 to the workspace presenter when an animation ends; notifyWorkspaceUpdate
        // sends 40 when one starts.
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getPresenter() == null) {
            return;
        }
        workspace.getPresenter().onExtras(41, null);
    }

    /** 动画开始时通知Workspace
     *
     * @param launcher Launcher
     */
    public final void notifyWorkspaceUpdate(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getPresenter() == null) {
            return;
        }
        workspace.getPresenter().onExtras(40, null);
    }

    /**
     * 延迟执行title刷新
     */
    public final void scheduleTitleRefresh() {
        // Replaces any queued title refresh with one that runs 50 ms later.
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            removeTitleCallbacks(launcher);
            launcher.getHandler().postDelayed(titleRefreshRunnable, 50L);
        }
    }

    public final void unregisterWorkspaceListener() {
        // Cancels the folder's animator before removing the scroll listener, so calling it also
        // stops the running folder animation.
        DrawerViewUtils.cancelAnimator(originFolder);
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace launcherWorkspace = launcher.getWorkspace();
            if (launcherWorkspace != null) {
                launcherWorkspace.removeScrollListener(this);
            }
        }
    }
    /**
     * Turned on at the start of each animation and off at its end: hardware layers on the title
     * and indicator, plus the current screen's hover state, the slider indicator layer and the
     * hotseat child layers.
     */
    public final void setFolderLayerType(boolean isHardware) {
        if (isHardware) {
            folderTitleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            originFolderIndicator.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            folderTitleView.setLayerType(View.LAYER_TYPE_NONE, null);
            originFolderIndicator.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            Launcher.getInstance().getWorkspace().setCurrentScreenHoverState(isHardware);
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().getSliderIndicator() != null) {
            Launcher.getInstance().getSliderIndicator().setHardwareLayer(isHardware);
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().updateChildLayers(isHardware);
        }
    }

    /** 更新文件夹icon预览图
     * @param fromNormal 是否开启文件夹
     * @param icon 文件夹icon
     * @param alpha 透明度
     */
    public final void updateFolderPreviewAndTitle(boolean fromNormal, OriginFolderIcon icon, final int alpha) {
        // Only the alpha of the icon's preview container children changes: 0 hides them while the
        // folder is open, 255 shows them.
        if (icon == null) {
            Logger.debug(TAG, "updateFolderPreviewAndTitle folderIcon == null");
            return;
        }

        // 1. 更新
        icon.getContainerForIconInFolder().setChildAlpha(alpha);

        Logger.debug(TAG, "updateFolderPreviewAndTitle refreshPreview done");
    }

    /** 转场动画设置改变后，更新当前使用的动画类型
     */
    public final void updateVAnimationIfNeeded() {
        // 1. 查询配置
        int optionValue = LauncherSettingsObserver.getInstance().getEnterExitAppAnimType();
        // A switch between 0 and any other value cancels the folder's animator, and a switch to 0
        // also resets the current page items; a switch between two non-zero values only records
        // the new value.
        Logger.debug(TAG, "updateVAnimationIfNeeded enterExitAppAnim: " + optionValue + ",mEnterExitAppAnim:" + enterExitAppAnim);

        // 2. 如果配置从none到normal或者normal到none
        if (enterExitAppAnim != optionValue) {
            if (enterExitAppAnim == 0
                    || optionValue == 0) {
                // 停止当前动画
                DrawerViewUtils.cancelAnimator(originFolder);

                // 切换为none动画时重置卡片状态
                if (optionValue == 0) {
                    resetFolderItemNoneAnim();
                }
            }
            enterExitAppAnim = optionValue;
        }
    }

    /**
     * Start and end translation, scale and alpha of one animated view, plus the pivot used for
     * scaling; alpha is stored as an int and applied as a float, so 1 is fully opaque.
     */
    public class ItemAnimState {
        public View view = null;
        public float startTranslationX = 0;
        public float startTranslationY = 0;
        public float endTranslationX = 0;
        public float endTranslationY = 0;
        public float startScaleX = 1;
        public float endScaleX = 1;
        public float startScaleY = 1;
        public float endScaleY = 1;
        public float pivotX = 0;
        public float pivotY = 0;
        public int startAlpha = 0;
        public int endAlpha = 0;

        public ItemAnimState() {
        }

        /**
         * Linear interpolation of translation and alpha: start 120, end 0 and progress 0.25 give
         * 90. Scale is written only when the start or end scale differs from 1, so items that
         * never scale keep their current scale.
         */
        public void applyProgress(float progress, boolean isFromNormal) {
            if (view == null) {
                return;
            }
            view.setTranslationX(startTranslationX + progress * (endTranslationX - startTranslationX));
            view.setTranslationY(startTranslationY + progress * (endTranslationY - startTranslationY));
            view.setAlpha(startAlpha + progress * (endAlpha - startAlpha));
            if ((startScaleX != 1f || endScaleX != 1f) || (startScaleY != 1f || endScaleY != 1f)) {
                view.setScaleX(startScaleX + progress * (endScaleX - startScaleX));
                view.setScaleY(startScaleY + progress * (endScaleY - startScaleY));
            }
        }

        /**
         * Enables the click icon shown by the item's preview view, when that view is an
         * IconItemPresenter holding an OriginFolderClickIcon.
         */
        public final void applyFolderClickIconState(TitledView itemIcon) {
            ItemInfo2 info = itemIcon.getInfo();
            if (info == null) {
                return;
            }
            LauncherListener iconView = info.getPreviewView();
            if (iconView instanceof IconItemPresenter) {
                IconItemPresenter original = (IconItemPresenter) iconView;
                if (original.getIcon2()
                        instanceof OriginFolderClickIcon) {
                    OriginFolderClickIcon folderIcon
                            = (OriginFolderClickIcon) original.getIcon2();
                    folderIcon.setEnabled2(true);
                }
            }
        }

        public void setupAnimValues(View view, boolean isOpen,
                                    float openX, float openY,
                                    float openSrc, float pivotX, float pivotY) {
            // Views that are not a TitledView, or have no CellLayout params, are left without
            // setup and the entry's view stays as it was.
            if (!(view instanceof TitledView)) {
                return;
            }
            if (!(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                return;
            }
            this.view = view;
            DragViewLayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            lp.getCellX();
            lp.getCellY();
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            // Open: start at the preview offset and scale openSrc, end at no offset and scale 1;
            // placeholders fade from 1 to 0 while real icons stay at 1.
            if (isOpen) {
                endTranslationX = 0;
                endTranslationY = 0;
                if (view instanceof OriginFolderCustomItemIcon) {
                    startAlpha = 1;
                    endAlpha = 0;
                } else {
                    startAlpha = 1;
                    endAlpha = 1;
                }
                startTranslationY = openY;
                startTranslationX = openX;
                startScaleX = openSrc;
                endScaleX = 1f;
                startScaleY = openSrc;
                endScaleY = 1f;
            } else {
                // Close: the reverse, ending at the preview offset and scale. Placeholders with
                // either custom alpha at -1 go from 0 to 1; otherwise the custom values are cast
                // to int, so 1 stays 1 and 0.5 becomes 0.
                startTranslationX = 0;
                startTranslationY = 0;
                if (view instanceof OriginFolderCustomItemIcon) {
                    OriginFolderCustomItemIcon customItem = (OriginFolderCustomItemIcon) view;
                    if (customItem.getCustomStartAlpha() == -1f
                            || customItem.getCustomEndAlpha() == -1f) {
                        startAlpha = 0;
                        endAlpha = 1;
                    } else {
                        startAlpha = (int) customItem.getCustomStartAlpha();
                        endAlpha = (int) customItem.getCustomEndAlpha();
                    }
                } else {
                    startAlpha = 1;
                    endAlpha = 1;
                }
                endTranslationY = openY;
                endTranslationX = openX;
                startScaleX = 1f;
                endScaleX = openSrc;
                startScaleY = 1f;
                endScaleY = openSrc;
            }
            Logger.debug(TAG, "initAnimValue isOpen =" + isOpen + ", startAlpha =" + startAlpha + ", endAlpha =" + endAlpha);
        }

        /**
         * Writes end translation and alpha, the end scale when scaling is involved, and enables
         * the view again.
         */
        public void applyEndValues(boolean isNormal) {
            if (!(view instanceof TitledView)) {
                return;
            }
            final TitledView itemIcon = (TitledView) view;
            view.setTranslationX(endTranslationX);
            view.setTranslationY(endTranslationY);
            view.setAlpha(endAlpha);
            Logger.debug(TAG, "initAnimValue icon end title-------------:" + itemIcon.getTitle()
                    + " startTranslationX:" + startTranslationX + " startTranslationY:" + startTranslationY
                    + ", pivotX =" + pivotX + ", pivotY =" + pivotY + ", endScaleX =" + endScaleX + ", endAlpha =" + endAlpha);
            if ((startScaleX != 1f || endScaleX != 1f) || (startScaleY != 1f || endScaleY != 1f)) {
                view.setScaleX(endScaleX);
                view.setScaleY(endScaleY);
            }
            view.setEnabled(true);
        }
        /**
         * Writes start translation and alpha, then pivot and start scale when scaling is involved,
         * and disables the view until applyEndValues or resetViewState enables it.
         */
        public void applyStartValues(boolean isNormal, StringBuilder logTranslation) {
            if (!(view instanceof TitledView)) {
                return;
            }
            final TitledView itemIcon = (TitledView) view;
            view.setTranslationX(startTranslationX);
            view.setTranslationY(startTranslationY);
            view.setAlpha(startAlpha);
            Logger.debug(TAG, "initAnimValue icon start title-------------:" + itemIcon.getTitle()
                    + " startTranslationX:" + startTranslationX + " startTranslationY:" + startTranslationY
                    + ", pivotX =" + pivotX + ", pivotY =" + pivotY + ", startScaleX =" + startScaleX
                    + ", getX() = " + view.getX() + ", getY() = " + view.getY() + ", icon.getParent() =" + view.getParent()
                    + ", startAlpha =" + startAlpha);
            if ((startScaleX != 1f || endScaleX != 1f) || (startScaleY != 1f || endScaleY != 1f)) {
                view.setPivotX(pivotX);
                view.setPivotY(pivotY);
                view.setScaleX(startScaleX);
                view.setScaleY(startScaleY);
            }
            // Close path calls setEnabled2(true), setTitleSelected(false) and setVisible(false).
            // Open path clears the same flags, sets colours 2, 0 and 1 in that order, resets any
            // notification badge progress and enables the preview click icon.
            if (!isNormal) {
                //隐藏角标
                itemIcon.setEnabled2(true);
                // badge 0 (unpicked) is hidden through setTitleSelected, badge 1 (picked) through
                // setVisible
                itemIcon.setTitleSelected(false);
                itemIcon.setVisible(false);
                Logger.appendToBuffer(TAG, logTranslation,
                        "hideBadgeIconForFolderAnim: title = " + itemIcon.getTitle()
                                + ",badgeFlag = 1 0 2", false);
            } else {
                itemIcon.setTitleSelected(false);
                itemIcon.setEnabled2(false);
                itemIcon.setVisible(false);
                //显示角标
                itemIcon.setColor(2);
                itemIcon.setColor(0);
                itemIcon.setColor(1);

                if (itemIcon instanceof ItemIcon) {
                    ItemIcon originItemIcon = (ItemIcon) itemIcon;
                    if (originItemIcon.getNotificationBadgeIcon() != null) {
                        originItemIcon.getNotificationBadgeIcon().setProgress2(-1f);
                        originItemIcon.getNotificationBadgeIcon().setAlwaysShow(false);
                    }
                }
                Logger.appendToBuffer(TAG, logTranslation,
                        "showBadgeIconForFolderAnim: title = " + itemIcon.getTitle()
                                + ",badgeFlag = 1 0 2", false);

                applyFolderClickIconState(itemIcon);
            }
            // For TextView items, the open keeps the current colour list, while the close replaces
            // it with the default colour at alpha 0, leaving the text transparent.
            if (itemIcon instanceof TextView) {
                TextView titleTextView = (TextView) itemIcon;
                ColorStateList textColor = titleTextView.getTextColors();
                if (isNormal) {
                    titleTextView.setTextColor(textColor);
                } else {
                    int defaultColor = textColor.withAlpha(0).getDefaultColor();
                    titleTextView.setTextColor(defaultColor);
                }
            }
            view.setEnabled(false);
        }
    }

}
