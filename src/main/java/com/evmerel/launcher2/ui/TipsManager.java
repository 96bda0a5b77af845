package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.locateapp.AppLocatePopupWindow;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anim2.AnimatorCallbackAdapter;
import app.capture.LocateAppUtilities;
import app.launcher.config.NavBarManager;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.launcher.LauncherModel;
import log2.Logger;
import app.layout.metrics.BaseViewDescription;
import app.layout.metrics.CellLayoutDescription;
import app.layout.metrics.FolderPreviewDescription;
import app.layout.metrics.ViewDescriptionManager;
import app.launcher.style.PelsaLiaManager;
import app.launcher.util.HeavyWorker;

/**
 * 首页Tips管理类
 */
public class TipsManager {
    // 模块标识
    public static final String TAG = "t";
    // tips所在位置（arrow位置）
    public enum TipLocation {
        /**
         * START, CENTER and END set where the arrow sits along the bubble's width;
         * calculateTipPosition puts TOP locations below the icon and BOTTOM locations above it, so
         * the arrow points at the icon either way.
         */
        BG_BOTTOM_START,
        BG_BOTTOM_CENTER,
        BG_BOTTOM_END,
        BG_TOP_START,
        BG_TOP_CENTER,
        BG_TOP_END
    }
    // 全局单例实例
    public static volatile TipsManager instance;
    // 不同位置的Tips背景Drawable映射
    public Map<TipLocation, Drawable> backgroundDrawables = new HashMap<>();
    // 当前tip箭头位置
    public TipLocation tipLocation;
    // 显示动画
    public AnimatorSet showAnimator = null;
    // 隐藏动画
    public AnimatorSet hideAnimator = null;
    // 是否启用额外水平偏移
    public boolean extraOffsetEnabled = false;
    // 是否允许显示tips
    public boolean showTipsEnabled = true;
    // 动画差值
    public static PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    // 显示动画是否在run
    public volatile boolean showAnimRunning = false;
    // 当前launcher状态
    public volatile Launcher.LauncherState currentState = Launcher.LauncherState.WORKSPACE;
    // 上一次显示的tip位置
    public volatile Point lastPoint = null;
    // 上一次是否启用额外偏移
    public boolean lastExtraOffsetEnabled = false;
    // 上一次的桌面cellLayout
    public CellLayout lastScreen;
    // 当前桌面cellLayout
    public CellLayout currentScreen;
    // 上一次tip箭头位置
    public TipLocation lastArrowLocation;
    // 功能是否启用
    public boolean featureEnabled = true;
    // 是否暂停
    public boolean paused = false;
    // 特殊场景
    public volatile int specialScene = -1;

    // 定位Item缩放动画浮层
    public AppLocatePopupWindow locatePopup = null;

    /**
     * 构造函数
     * 初始化Tips背景Drawable资源
     */
    public boolean appClicked;

    /**
     * The feature switch is read from SpProxy only here; when it is off the constructor returns
     * before filling the drawable map, so getBackgroundDrawable yields null for every location,
     * and a later setFeatureEnabled(true) does not load the drawables.
     */
    public TipsManager() {
        featureEnabled = SpProxy.isLauncherPelsaliaTip();
        // 若功能未启用，直接返回
        if (!featureEnabled) {
            return;
        }
        // Each of the six locations gets its own drawable from the application context: BOTTOM
        // entries use the editable_folder_tag set and TOP entries the pelsalia_icon_tag set, with
        // START, CENTER and END mapped to differing suffixes within each set.
        backgroundDrawables.put(
                TipLocation.BG_BOTTOM_START,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.editable_folder_tag_second)
        );
        backgroundDrawables.put(
                TipLocation.BG_BOTTOM_CENTER,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.editable_folder_tag_first)
        );
        backgroundDrawables.put(
                TipLocation.BG_BOTTOM_END,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.editable_folder_tag_third)
        );
        backgroundDrawables.put(
                TipLocation.BG_TOP_START,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.pelsalia_icon_tag_third)
        );
        backgroundDrawables.put(
                TipLocation.BG_TOP_CENTER,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.pelsalia_icon_tag_first)
        );
        backgroundDrawables.put(
                TipLocation.BG_TOP_END,
                ContextCompat.getDrawable(LauncherApplication.getInstance(), R.drawable.pelsalia_icon_tag_second)
        );
    }

    /**
     * 获取TipsManager单例（双重检查锁定保证线程安全）
     */
    public static TipsManager getInstance() {
        // Double-checked locking: once the instance exists, the outer null test skips the lock.
        // The inner test stops two threads that both saw null from building two managers, and the
        // volatile field makes the finished object visible to threads that read it without the
        // lock.
        if (instance == null) {
            synchronized (TipsManager.class) {
                if (instance == null) {
                    instance = new TipsManager();
                }
            }
        }
        return instance;
    }

    // 供外部任务类访问内部状态的静态方法
    public static Launcher.LauncherState access$setCurrentState(TipsManager manager, Launcher.LauncherState state) {
        // Each access$ wrapper forwards to exactly one field or method of the given manager; the
        // setters return the value they store, so a caller can use an assignment as an expression.
        manager.currentState = state;
        return state;
    }

    public static void access$cancelShowAndHideTip(TipsManager manager, String caller) {
        manager.cancelShowAndHideTip(caller);
    }

    public static String access$getTag() {
        return TAG;
    }

    public static TipLocation access$setLastArrowLocation(TipsManager manager, TipLocation location) {
        manager.lastArrowLocation = location;
        return location;
    }

    public static boolean access$setLastExtraOffsetEnabled(TipsManager manager, boolean enabled) {
        manager.lastExtraOffsetEnabled = enabled;
        return enabled;
    }

    public static CellLayout access$setLastScreen(TipsManager manager, CellLayout screen) {
        manager.lastScreen = screen;
        return screen;
    }

    public static CellLayout access$getCurrentScreen(TipsManager manager) {
        return manager.currentScreen;
    }

    public static void access$showTipView(TipsManager manager, TextView textView, int tipWidth, int tipHeight,
                                          Launcher.LauncherState state, Point point, boolean runAnim, String caller) {
        manager.showTipView(textView, tipWidth, tipHeight, state, point, runAnim, caller);
    }

    /**
     * Returns true only when the snapshot differed and showTipView ran; false means nothing about
     * the view was changed.
     */
    public static boolean access$updateTipsIfChanged(TipsManager manager, Launcher.LauncherState state, Point point,
                                                     TipLocation location, TextView textView, int tipWidth,
                                                     int tipHeight, String caller) {
        return manager.updateTipsIfChanged(state, point, location, textView, tipWidth, tipHeight, caller);
    }

    public static AnimatorSet access$getShowAnimator(TipsManager manager) {
        return manager.showAnimator;
    }

    public static AnimatorSet access$setShowAnimator(TipsManager manager, AnimatorSet animator) {
        manager.showAnimator = animator;
        return animator;
    }

    public static boolean access$setShowAnimRunning(TipsManager manager, boolean running) {
        manager.showAnimRunning = running;
        return running;
    }

    public static boolean access$isPaused(TipsManager manager) {
        return manager.paused;
    }

    public static Point access$getTipAnchorPoint(TipsManager manager, TipLocation location) {
        return manager.getTipAnchorPoint(location);
    }

    public static boolean access$isExtraOffsetEnabled(TipsManager manager) {
        return manager.extraOffsetEnabled;
    }

    public static PathInterpolator access$getInterpolator() {
        return interpolator;
    }

    public static boolean access$setExtraOffsetEnabled(TipsManager manager, boolean enabled) {
        manager.extraOffsetEnabled = enabled;
        return enabled;
    }

    public static TipLocation access$getTipLocation(TipsManager manager) {
        return manager.tipLocation;
    }

    public static TipLocation access$setTipLocation(TipsManager manager, TipLocation location) {
        manager.tipLocation = location;
        return location;
    }

    public static TipLocation access$getArrowLocation(TipsManager manager, int cellX, int cellY, long cellContainer) {
        return manager.getArrowLocation(cellX, cellY, cellContainer);
    }

    public static Point access$calculateTipPosition(TipsManager manager, TipLocation arrowLocation, ItemInfo2 itemInfo,
                                                    int tipWidth, int tipHeight, long itemContainer) {
        return manager.calculateTipPosition(arrowLocation, itemInfo, tipWidth, tipHeight, itemContainer);
    }

    public static boolean access$isFeatureEnabled(TipsManager manager) {
        return manager.featureEnabled;
    }

    public static boolean access$setFeatureEnabled(TipsManager manager, boolean enabled) {
        manager.featureEnabled = enabled;
        return enabled;
    }

    public static AnimatorSet access$getHideAnimator(TipsManager manager) {
        return manager.hideAnimator;
    }

    public static AnimatorSet access$setHideAnimator(TipsManager manager, AnimatorSet animator) {
        manager.hideAnimator = animator;
        return animator;
    }

    public static Point access$getLastPoint(TipsManager manager) {
        return manager.lastPoint;
    }

    public static Point access$setLastPoint(TipsManager manager, Point point) {
        manager.lastPoint = point;
        return point;
    }

    /**
     * 清除背景Drawable缓存
     */
    public void clearBackgroundDrawables() {
        // Emptying the map makes getBackgroundDrawable return null for every location, because the
        // constructor is the only place in this class that fills it.
        if (backgroundDrawables != null) {
            backgroundDrawables.clear();
        }
    }

    /**
     * 查找第一个MoodCube图标（组件信息或MorphItem）
     * @return 找到的ItemInfo，未找到返回NULL
     */
    public ItemInfo2 findFirstPelsaLiaIcon() {
        // The flag is cleared at the start of every search, so a caller that wants the extra
        // horizontal offset must set it again after this call; calculateTipPosition reads it when
        // computing leftOffset.
        extraOffsetEnabled = false;
        // 获取LauncherModel
        LauncherModel.getInstance(LauncherApplication.getInstance());
        // 存储匹配的ItemInfo列表
        List<ItemInfo2> itemInfoList = new ArrayList<>();
        // Without a launcher there is nothing to search, so the method returns null before
        // touching the workspace or the hotseat.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }
        // 遍历当前Workspace页面查找匹配项
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null
                && Launcher.getInstance().getWorkspace().getCurrentScreen() != null) {
            CellLayout currentScreen = Launcher.getInstance().getWorkspace().getCurrentScreen();
            // Records the page being searched, which updateTipsIfChanged compares with lastScreen
            // to detect a page switch; the first search also seeds lastScreen with this page, so
            // the first comparison does not count as a switch.
            this.currentScreen = currentScreen;
            // 初始化lastScreen
            if (lastScreen == null) {
                lastScreen = currentScreen;
            }
            ViewGroup shortcutAndWidgetContainer = currentScreen == null
                    ? null
                    : currentScreen.getShortcutAndWidgetContainer();
            if (shortcutAndWidgetContainer != null) {
                int childCount = shortcutAndWidgetContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = shortcutAndWidgetContainer.getChildAt(i);
                    ComponentGroupInfo componentInfo = null;
                    // Workspace children match in two ways: a ComponentIcon whose group info holds
                    // a child with the MOOD_CUBE_COMPONENT name, or a MorphItemIcon with that
                    // component name and item type 30.
                    if (child instanceof ComponentIcon) {
                        ComponentIcon componentIcon = (ComponentIcon) child;
                        if (componentIcon.getPresenter() != null && componentIcon.getPresenter().getInfo() != null) {
                            componentInfo = (ComponentGroupInfo) componentIcon.getPresenter().getInfo();
                        }
                    }
                    if (componentInfo != null
                            && componentInfo.findChildByComponent(LauncherSpecialConstants.MOOD_CUBE_COMPONENT.toString()) != null) {
                        // The whole group info is added rather than the matching child;
                        // calculateTipPosition later recognises a ComponentGroupInfo and reads the
                        // child's left and top instead of the group's own cell values.
                        itemInfoList.add(componentInfo);
                        Logger.debug(TAG, "findFistPelsaLiaIcon getWorkspace find ComponentInfo componentInfo ="
                                + componentInfo.toString() + ", componentInfo.getContainer() =" + componentInfo.getOrderIndex());
                    } else if (child instanceof MorphItemIcon) {
                        MorphItemIcon morphItemIcon = (MorphItemIcon) child;
                        if (LauncherSpecialConstants.MOOD_CUBE_COMPONENT.equals(morphItemIcon.getComponentName())
                                && morphItemIcon.getItemType() == 30) {
                            ItemInfo2 itemInfo = morphItemIcon.getInfo();
                            // An icon without info is skipped, so neither search path adds a null
                            // entry to the list.
                            if (itemInfo == null) {
                                continue;
                            }
                            itemInfoList.add(itemInfo);
                            Logger.debug(TAG, "findFistPelsaLiaIcon getWorkspace find morphItemIcon =" + morphItemIcon.toString());
                        }
                    }
                }
            }
        }
        // 遍历Hotseat查找匹配项
        if (launcher.getHotseat() != null && launcher.getHotseat().getContent() != null
                && launcher.getHotseat().getContent().getShortcutAndWidgetContainer() != null) {
            // Only MorphItemIcon children are checked in the hotseat; ComponentIcon groups there
            // are not considered.
            int childCount = launcher.getHotseat().getContent().getShortcutAndWidgetContainer().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = launcher.getHotseat().getContent().getShortcutAndWidgetContainer().getChildAt(i);
                if (child instanceof MorphItemIcon) {
                    MorphItemIcon morphItemIcon = (MorphItemIcon) child;
                    if (LauncherSpecialConstants.MOOD_CUBE_COMPONENT.equals(morphItemIcon.getComponentName())
                            && morphItemIcon.getItemType() == 30) {
                        ItemInfo2 itemInfo = morphItemIcon.getInfo();
                        if (itemInfo == null) {
                            continue;
                        }
                        itemInfoList.add(itemInfo);
                        Logger.debug(TAG, "findFistPelsaLiaIcon getHotseat find morphItemIcon =" + morphItemIcon.toString());
                    }
                }
            }
        }
        // 处理查找结果
        // 无匹配项，直接返回NULL
        if (itemInfoList.size() == 0) {
            Logger.debug(TAG, "findFistPelsaLiaIcon not find");
            return null;
        } else if (itemInfoList.size() == 1) {
            // 只有一项，直接返回该项
            Logger.debug(TAG, "findFistPelsaLiaIcon find one");
            return itemInfoList.get(0);
        } else {
            // The sort puts the chosen item first: larger getOrderIndex first, then smaller
            // getPriority, then smaller getAttributeType. For example, with equal order indices, a
            // at priority 2 and b at priority 0, compare(a, b) reaches the priority test, finds 2
            // ≥ 0 and not equal, and returns 1, so b wins. An item with order index 0 sorts before
            // one with −101.
            Collections.sort(itemInfoList, new Comparator<ItemInfo2>() {
                @Override
                public int compare(ItemInfo2 itemInfo, ItemInfo2 t1) {
                    if (itemInfo == null || t1 == null || itemInfo.getOrderIndex() <= t1.getOrderIndex()) {
                        if (itemInfo == null || t1 == null || itemInfo.getOrderIndex() != t1.getOrderIndex()) {
                            return 1;
                        }
                        if (itemInfo.getPriority() >= t1.getPriority()) {
                            if (itemInfo.getPriority() == t1.getPriority() && itemInfo.getAttributeType() < t1.getAttributeType()) {
                                return -1;
                            }
                            return 1;
                        }
                    }
                    return -1;
                }
            });
            return itemInfoList.get(0);
        }
    }

    public final void cancelShowAndHideTip(String type) {
        Logger.debug(TAG, "cancelShowAndHideTip caller =" + type);
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            if (launcher.getHandler() != null) {
                // This runnable is posted before hideIconAndTitleTips posts its TitleTipHideTask,
                // so on the same handler the show animation is stopped first. showAnimRunning is
                // cleared even when no animator was running.
                launcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 取消显示动画
                        if (showAnimator != null && showAnimator.isRunning()) {
                            // Listeners are removed before end() so the show end callback cannot
                            // restore full alpha and scale after the hide has begun.
                            showAnimator.removeAllListeners();
                            showAnimator.end();
                            showAnimator = null;
                        }
                        // 重置显示动画状态
                        showAnimRunning = false;
                    }
                });
            }
        }
        // 隐藏Icon和标题Tips
        hideIconAndTitleTips(true, type);
    }

    /**
     * 计算Tips显示位置
     * @param arrowLocation arrow位置
     * @param itemInfo 目标图标ItemInfo
     * @param tipWidth Tip 宽度
     * @param tipHeight Tip 高度
     * @param itemContainer item容器
     */
    public final Point calculateTipPosition(TipLocation arrowLocation, ItemInfo2 itemInfo, int tipWidth, int tipHeight, long itemContainer) {
        Point posPoint = new Point();
        // getAttributeType serves as the column and getPriority as the row here, the same fields
        // the sort in findFirstPelsaLiaIcon uses as tie-breakers.
        int cellX = itemInfo.getAttributeType();
        int cellY = itemInfo.getPriority();
        // 组件组需使用子项位置
        if (itemInfo instanceof ComponentGroupInfo) {
            // For a component group the tip aims at the MOOD_CUBE_COMPONENT child's own left and
            // top inside the group rather than at the group's cell.
            ComponentGroupInfo componentGroupInfo = (ComponentGroupInfo) itemInfo;
            cellX = componentGroupInfo.getChildLeft(LauncherSpecialConstants.MOOD_CUBE_COMPONENT.toString());
            cellY = componentGroupInfo.getChildTop(LauncherSpecialConstants.MOOD_CUBE_COMPONENT.toString());
        }
        // 单元格宽高
        int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
        int cellHeight = LauncherEnvironmentManager.getInstance().getCellHeight();
        // 默认跨度与偏移
        int spanX = 1;
        int spanY = 1;
        int extraOffset = 0;
        // Morph图标需使用实际跨度
        if (itemInfo.getItemIcon() != null && itemInfo.getItemIcon() instanceof MorphItemIcon) {
            // Only items whose icon is a MorphItemIcon use their real span; every other item,
            // component groups included, is centred as if it filled a single cell.
            spanX = itemInfo.getSpanX();
            spanY = itemInfo.getSpanY();
        }
        // 计算额外偏移
        if (extraOffsetEnabled) {
            // When enabled, the configured extra offset is added to leftOffset for every container
            // type further down.
            extraOffset = LauncherConfig.getInstance().getExtraOffset();
        }
        int topOffset = 0;
        int leftOffset = 0;
        // There are three coordinate bases. A non-negative container uses the workspace grid, −101
        // uses hotseat metrics, and any other negative value takes the grid offsets from the
        // CellLayoutDescription as given.
        if (itemContainer >= 0) {
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            topOffset = LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.celllayout_padding_top_m);
            // The grid's left edge is half of the width left over after all columns, plus the left
            // padding; for example, with a screen 1080 wide and 4 columns of 240 this gives (1080
            // − 960) / 2 = 60 plus the padding.
            leftOffset = (environmentManager.getScreenWidth()
                    - environmentManager.getCellWidth() * environmentManager.getCellCountX()) / 2
                    + LauncherApplication.getInstance().getResources().
                    getDimensionPixelSize(R.dimen.celllayout_padding_left_m);
        } else if (itemContainer == -101L) {
            // Hotseat容器处理
            ViewDescriptionManager viewDescriptionManager = ViewDescriptionManager.getInstance();
            BaseViewDescription viewDescription = viewDescriptionManager.getHotseat();
            int widthGap = 0;
            int hotseatCount = 0;
            int marginLeft = 0;
            // widthGap, hotseatCount and marginLeft stay 0 when the hotseat content is
            // unavailable; hotseatCount is only used in the log line.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                    && Launcher.getInstance().getHotseat().getContent() != null) {
                widthGap = Launcher.getInstance().getHotseat().getContent().getWidthGap();
                hotseatCount = Launcher.getInstance().getHotseat().getContent()
                        .getShortcutAndWidgetContainer().getChildCount();
                // 获取Hotseat的leftMargin值
                ViewGroup.MarginLayoutParams lp =
                        (ViewGroup.MarginLayoutParams) Launcher.getInstance()
                                .getHotseat().getContent().getLayoutParams();
                marginLeft = lp.getMarginStart();
            }
            FolderPreviewDescription hotseatItem = viewDescriptionManager.getBubble();
            // Hotseat tips are sized by the bubble preview, which also replaces cellWidth and
            // cellHeight for the switch below. The x base is then marginLeft plus (column + 1)
            // gaps plus the widths of the earlier columns; for example, margin 20, gap 30, width
            // 200 and column 2 give 20 + 90 + 400 = 510.
            cellWidth = hotseatItem.getPreviewWidth();
            cellHeight = hotseatItem.getPreviewSize();
            // 计算Hotseat图标X坐标
            leftOffset = marginLeft + (itemInfo.getAttributeType() + 1) * widthGap + (itemInfo.getAttributeType()) * cellWidth;
            int gridHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            // The y base centres a preview-height icon inside the hotseat height, measured up from
            // the screen bottom; for example, screen 2400, preview 150 and hotseat 300 give 2400 −
            // 150 − 75 = 2175.
            topOffset = gridHeight - cellHeight - (viewDescription.getHeight() - cellHeight) / 2;
            // 底部导航按键处理
            if (NavBarManager.getInstance().isNavKeyOn() && !LauncherUtilities.isNavKeyHeightExcluded()) {
                // When a navigation key bar is on and its height is not excluded, the tip moves
                // down by that bar's height.
                topOffset = topOffset + NavBarManager.getInstance().getNavKeyHeight();
            }
            Logger.debug(TAG, "cellHeight"+cellHeight+", widthGap =" + widthGap + ", marginLeft =" + marginLeft
                    + ", cellWidth =" + cellWidth + ", itemInfo.getCellX() =" + itemInfo.getAttributeType() + ", hotseatCount =" + hotseatCount
                    + ", cellWidth =" + cellWidth + ", NavBarManager.getInstance().getNavKeyHeight() =" + NavBarManager.getInstance().getNavKeyHeight());
        } else {
            CellLayoutDescription layout = ViewDescriptionManager.getInstance().getCellLayout();
            topOffset = layout.getGridHeight();
            leftOffset = layout.getGridOffsetX();
        }
        // The extra offset is added after the base is chosen, so it applies to all three container
        // types.
        leftOffset += extraOffset;
        // The arrow sits this many pixels in from the bubble's start or end edge, and START and
        // END positions subtract or add it so the arrow lands on the icon centre.
        int arrowOffsetDp = LauncherApplication.getInstance().getResources().
                getDimensionPixelSize(R.dimen.editable_folder_arrow_good_ly_offset);
        // x starts from the icon's horizontal centre: leftOffset plus cellX cells plus half the
        // span width, plus one page margin per column. START then subtracts arrowOffsetDp, CENTER
        // subtracts half the tip, and END adds arrowOffsetDp and subtracts tipWidth. For example,
        // leftOffset 60, cellWidth 240, cellX 1, spanX 1, margin 0 and tipWidth 300 at CENTER give
        // 60 + 240 + 120 − 150 = 270.
        switch (arrowLocation) {
            case BG_TOP_START:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 - arrowOffsetDp
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                // TOP locations put the bubble's top at the icon's bottom edge: the rows above,
                // plus the span height, plus one height gap per row above.
                posPoint.y = topOffset + cellHeight * cellY + cellHeight * spanY + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                break;
            case BG_TOP_CENTER:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 - tipWidth / 2
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                posPoint.y = topOffset + cellHeight * cellY + cellHeight * spanY + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                break;
            case BG_TOP_END:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 + arrowOffsetDp - tipWidth
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                posPoint.y = topOffset + cellHeight * cellY + cellHeight * spanY + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                break;
            case BG_BOTTOM_START:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 - arrowOffsetDp
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                // BOTTOM locations put the bubble's bottom at the icon's top edge by subtracting
                // tipHeight from the row's y.
                posPoint.y = topOffset + cellHeight * cellY - tipHeight
                        + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                if (itemContainer == -101L) {
                    // In the hotseat, leftOffset already points at the column, so x ignores cellX
                    // and uses the preview centre; for example, leftOffset 510, preview width 200
                    // and arrowOffsetDp 40 give 510 + 100 − 40 = 570.
                    posPoint.x = leftOffset + 0 + cellWidth / 2 - arrowOffsetDp;
                }
                break;
            case BG_BOTTOM_CENTER:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 - tipWidth / 2
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                posPoint.y = topOffset + cellHeight * cellY - tipHeight
                        + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                if (itemContainer == -101L) {
                    posPoint.x = leftOffset + 0 + cellWidth / 2 - tipWidth / 2;
                }
                break;
            case BG_BOTTOM_END:
                posPoint.x = leftOffset + cellWidth * cellX + (cellWidth * spanX) / 2 + arrowOffsetDp - tipWidth
                        + LauncherEnvironmentManager.getInstance().getPageMarginStart() * cellX;
                posPoint.y = topOffset + cellHeight * cellY - tipHeight
                        + LauncherEnvironmentManager.getInstance().getHeightGap() * cellY;
                if (itemContainer == -101L) {
                    posPoint.x = leftOffset + 0 + cellWidth / 2 + arrowOffsetDp - tipWidth;
                }
                break;
        }
        Logger.debug(TAG, "getPointByArrowLocationWithItemIconPoint leftOffset =" + leftOffset + "," +
                "topOffset =" + topOffset + ",cellX =" + cellX + ",cellY =" + cellY + ",spanX= " + spanX +
                ",cellWidth =" + cellWidth + ",cellHeight" +cellHeight + ",point =" + posPoint.toString() +
                ", arrowLocation =" + arrowLocation + ", textWidth =" + tipWidth + ", textHeight =" + tipHeight
                + ", container =" + itemContainer + ", LauncherEnvironmentManager.getInstance().getScreenHeight() ="
                + LauncherEnvironmentManager.getInstance().getScreenHeight());
        return posPoint;
    }

    /**
     * 获取指定位置的背景Drawable
     */
    public Drawable getBackgroundDrawable(TipLocation location) {
        return backgroundDrawables.get(location);
    }

    /**
     * 获取Tips锚点坐标
     */
    public final Point getTipAnchorPoint(TipLocation location) {
        Point point = new Point();
        if (Launcher.getInstance() == null || Launcher.getInstance().getTextView() == null) {
            // Without a launcher or text view, the returned point is (0, 0).
            return point;
        }
        TextView textView = Launcher.getInstance().getTextView();
        int viewWidth = textView.getWidth();
        int viewHeight = textView.getHeight();
        // Before layout the view can still measure 0, so the dimension resources stand in for both
        // width and height whenever either is 0.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = (int) Launcher.getInstance().getResources().getDimension(
                    R.dimen.editable_folder_text_width);
            viewHeight = (int) Launcher.getInstance().getResources().getDimension(
                    R.dimen.editable_folder_text_height);
        }
        // The pivot sits where the arrow is, one tenth in from the start or end edge or at the
        // middle. TOP locations use three quarters of the height and BOTTOM locations one quarter;
        // for example, a 300×120 view at BG_TOP_END gives (270, 90).
        switch (location) {
            case BG_TOP_START:
                point.x = viewWidth / 10;
                point.y = viewHeight - viewHeight/4;
                break;
            case BG_TOP_CENTER:
                point.x = viewWidth / 2;
                point.y = viewHeight - viewHeight/4;
                break;
            case BG_TOP_END:
                point.x = viewWidth - viewWidth / 10;
                point.y = viewHeight - viewHeight/4;
                break;
            case BG_BOTTOM_START:
                point.x = viewWidth / 10;
                point.y = viewHeight / 4;
                break;
            case BG_BOTTOM_CENTER:
                point.x = viewWidth / 2;
                point.y = viewHeight / 4;
                break;
            case BG_BOTTOM_END:
                point.x = viewWidth - viewWidth / 10;
                point.y = viewHeight / 4;
                break;
        }
        return point;
    }

    /**
     * 获取Tips Arrow位置
     */
    public final TipLocation getArrowLocation(int cellX, int cellY, long cellContainer) {
        // Hotseat容器处理
        if (-101L == cellContainer) {
            // In the hotseat every result is a BOTTOM location, so the tip sits above the icon,
            // and the arrow follows the column. A single child or any middle column gets CENTER,
            // column 0 START and the last column END; with 4 children, cellX 0 gives START, 1 or 2
            // CENTER, 3 END. If the hotseat is unavailable, the grid rules below apply instead.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                    && Launcher.getInstance().getHotseat().getContent() != null
                    && Launcher.getInstance().getHotseat().getContent().
                    getShortcutAndWidgetContainer() != null) {
                int cellCount = Launcher.getInstance().getHotseat().getContent().
                        getShortcutAndWidgetContainer().getChildCount();
                if (cellCount == 1 || (cellX != 0 && cellX != cellCount - 1)) {
                    return TipLocation.BG_BOTTOM_CENTER;
                } else if (cellX == 0) {
                    return TipLocation.BG_BOTTOM_START;
                } else {
                    return TipLocation.BG_BOTTOM_END;
                }
            }
        }
        // Row 0 takes TOP locations, placing the tip below the icon, and any other row takes
        // BOTTOM locations, placing it above. The first column picks START and the column at
        // getCellCountX − 1 picks END, so the bubble extends inward from the icon centre.
        if (cellY == 0) {
            if (cellX == 0) {
                return TipLocation.BG_TOP_START;
            } else if (cellX == LauncherEnvironmentManager.getInstance().getCellCountX() - 1) {
                return TipLocation.BG_TOP_END;
            } else {
                return TipLocation.BG_TOP_CENTER;
            }
        } else {
            if (cellX == 0) {
                return TipLocation.BG_BOTTOM_START;
            } else if (cellX == LauncherEnvironmentManager.getInstance().getCellCountX() - 1) {
                return TipLocation.BG_BOTTOM_END;
            } else {
                return TipLocation.BG_BOTTOM_CENTER;
            }
        }
    }

    /**
     * 隐藏Icon和标题Tips
     * @param runAnim 是否运行隐藏动画
     * @param type 隐藏触发来源
     */
    public void hideIconAndTitleTips(final boolean runAnim, final String type) {
        Logger.debug(TAG, "hideIconAndTitleTips caller =" + type + ", isAnim =" + runAnim);
        Launcher launcher = Launcher.getInstance();
        // 基础有效性校验
        if (launcher == null || launcher.getHandler() == null || tipLocation == null
                || Launcher.getInstance().getTextView() == null
                || Launcher.getInstance().getTextView().getVisibility() != View.VISIBLE) {
            return;
        }
        // 隐藏动画已在运行，直接返回
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        // The hide itself is done by TitleTipHideTask on the launcher handler, which receives
        // runAnim and the caller tag.
        launcher.getHandler().post(new TitleTipHideTask(this, runAnim, type));
    }

    /**
     * An app was launched from an icon: the tips over the icons go away.
     */
    public void setAppClicked(boolean clicked, String caller) {
        this.appClicked = clicked;
        // Only true triggers an animated hide; false just records the flag.
        if (clicked) {
            hideIconAndTitleTips(true, caller);
        }
    }

    /**
     * 设置暂停状态
     */
    public void setPaused(boolean paused) {
        // The flag is only stored here; task classes read it through access$isPaused.
        this.paused = paused;
    }

    /**
     * 重置TipsManager状态
     */
    public void reset() {
        // Clearing both pages makes the next findFirstPelsaLiaIcon seed lastScreen again. cancel()
        // runs while listeners are still attached, so they see the cancellation before being
        // removed. lastPoint, lastArrowLocation and currentState are kept, and dropping
        // locatePopup makes showItemScaleAnim build a new popup.
        lastScreen = null;
        currentScreen = null;
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
            hideAnimator = null;
        }
        locatePopup = null;
    }

    /**
     * 更新显示Tips
     */
    public final boolean updateTipsIfChanged(Launcher.LauncherState state, Point point, TipLocation newArrowLocation,
                                             TextView textView, int tipWidth, int tipHeight, String caller) {
        // Points are compared by x and y, so a new Point with equal coordinates counts as
        // unchanged. lastPoint must be non-null on entry because its fields are read directly.
        if (lastScreen == currentScreen && currentState == state && lastPoint.x == point.x && lastPoint.y == point.y
                && newArrowLocation == lastArrowLocation && extraOffsetEnabled == lastExtraOffsetEnabled) {
            return false;
        }
        // The snapshot is stored before drawing, so an immediate repeat with the same values
        // returns false; the caller tag gets "showMoreOper" appended for the log.
        lastScreen = currentScreen;
        currentState = state;
        lastPoint = point;
        lastArrowLocation = newArrowLocation;
        lastExtraOffsetEnabled = extraOffsetEnabled;
        showTipView(textView, tipWidth, tipHeight, state, point, true,  caller  + "showMoreOper");
        return true;
    }

    /**
     * 状态改变
     *
     * @param mPrevLauncherState 上一个状态
     * @param mTargetLauncherState 下一个状态
     */
    public void onLauncherStateChanged(Launcher.LauncherState mPrevLauncherState, Launcher.LauncherState mTargetLauncherState) {
        // A transition to the same state neither shows nor hides anything.
        if (mPrevLauncherState == mTargetLauncherState) {
            return;
        }
        // The choice is made on the target state: entering WORKSPACE or MENU shows the tip again,
        // once the launcher has been resumed; entering any other state hides it.
        switch (mTargetLauncherState) {
            case WORKSPACE:
            case MENU:
                if (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed()) {
                    getInstance().showIconAndTitleTips(true, mTargetLauncherState, "onLauncherStateChanged");
                }
                break;
            default:
                getInstance().hideIconAndTitleTips(true, "onLauncherStateChanged");
                break;
        }
    }

    /**
     * 设置是否允许显示tips
     */
    public void setShowTipsEnabled(boolean showTipsEnabled) {
        this.showTipsEnabled = showTipsEnabled;
    }

    /**
     * 显示Tips
     *
     */
    public final void showTipView(TextView textView, int tipWidth, int tipHeight, Launcher.LauncherState state,
                                  Point point, boolean runAnim, String callerName) {
        // If the launcher's state no longer equals the requested state, a fresh show is requested
        // for the present state instead of drawing. When tips are disabled, showIconAndTitleTips
        // returns at its own check, so that case ends here with showAnimRunning cleared.
        Launcher launcher = Launcher.getInstance();
        // 校验Launcher状态是否匹配
        if (launcher == null || state != launcher.getState() || LauncherEnvironmentManager.getInstance().isTipsDisabled()) {
            showAnimRunning = false;
            if (Launcher.getInstance() != null) {
                showIconAndTitleTips(true, Launcher.getInstance().getState(), "showIconAndTitleTips else status change");
            }
            Logger.debug(TAG, "showIconAndTitleTips status change caller =" + callerName);
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        Logger.error(TAG, "showIconAndTitleTips layoutParams =" + lp + " isRTL:" + LauncherUtilities.isRtl());
        // Without existing params, a new FrameLayout set of tipWidth by tipHeight is used. In RTL,
        // x is measured from the right as screenWidth − point.x − tipWidth; for example, 1080 −
        // 270 − 300 = 510.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(tipWidth, tipHeight);
        }
        // 适配RTL布局
        int x = LauncherUtilities.isRtl() ? LauncherEnvironmentManager.getInstance().getScreenWidth()
                - point.x - tipWidth : point.x;
        // 避免重复设置布局
        if (lp.topMargin != point.y || lp.bottomMargin != 0 || lp.getMarginEnd() != 0 || x != lp.getMarginStart()) {
            // Only top and start margins carry the position; bottom and end are zeroed so no
            // leftover margin shifts the view, and params are reassigned only when a value
            // differs.
            lp.topMargin = point.y;
            lp.bottomMargin = 0;
            lp.setMarginStart(x);
            lp.setMarginEnd(0);
            textView.setLayoutParams(lp);
        }
        // 设置背景与内边距
        textView.setBackground(getBackgroundDrawable(tipLocation));
        // Background, padding and pivot all follow the tipLocation field, not the point argument,
        // so it must be non-null here: a switch on a null enum throws.
        applyPaddingForLocation(tipLocation);
        // 执行显示动画
        if (runAnim) {
            // A previous show animation is ended with its listeners removed, so its end callback
            // does not run against the new animation.
            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.removeAllListeners();
                showAnimator.end();
                showAnimator = null;
            }
            showAnimator = new AnimatorSet();
            Point anchorPoint = getTipAnchorPoint(tipLocation);
            // Pivoting at the arrow makes the bubble grow out of the point aimed at the icon.
            textView.setPivotX(anchorPoint.x);
            textView.setPivotY(anchorPoint.y);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textView, "scaleX", 0f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textView, "scaleY", 0f, 1f);
            showAnimator.setInterpolator(interpolator);
            // Alpha and both scales run together from 0 to 1 over 250 ms with the shared
            // interpolator.
            showAnimator.setDuration(250);
            showAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    // The view is made visible only when the animation starts, so it does not
                    // flash at full size before scaling.
                    textView.setVisibility(View.VISIBLE);
                    Logger.debug(TAG, "showTipAnim onLauncherAnimationStart caller =" + callerName);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.debug(TAG, "showTipAnim onLauncherAnimationEnd caller =" + callerName);
                    // The final values are forced at the end so the view is fully shown even if
                    // the animation stopped early, and this is where showAnimRunning is cleared
                    // after an animated show.
                    textView.setVisibility(View.VISIBLE);
                    textView.setAlpha(1f);
                    textView.setScaleX(1f);
                    textView.setScaleY(1f);
                    showAnimRunning = false;
                }

            });
            showAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            showAnimator.start();
        } else {
            // Without animation the view is shown at its final alpha and scale at once, and the
            // running flag is cleared at the same time.
            textView.setVisibility(View.VISIBLE);
            textView.setAlpha(1f);
            textView.setScaleX(1f);
            textView.setScaleY(1f);
            showAnimRunning = false;
            Logger.debug(TAG, "showTipAnim no anim caller =" + callerName);
        }
    }

    /**
     * 根据位置应用Tips内边距
     */
    public final void applyPaddingForLocation(TipLocation location) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getTextView() == null) {
            return;
        }
        TextView textView = Launcher.getInstance().getTextView();
        // Left and right padding are the same in both groups and bottom padding is 0; only the top
        // padding differs, using padding_top_new for TOP locations and padding_top for BOTTOM
        // ones.
        switch (location) {
            case BG_TOP_START:
            case BG_TOP_CENTER:
            case BG_TOP_END:
                textView.setPadding(
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_left),
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_top_new),
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_left),
                        0
                );
                break;
            case BG_BOTTOM_START:
            case BG_BOTTOM_CENTER:
            case BG_BOTTOM_END:
                textView.setPadding(
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_left),
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_top),
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.editable_folder_text_padding_left),
                        0
                );
                break;
        }
    }

    /**
     * 设置功能启用状态
     */
    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabled = enabled;
    }

    /**
     * 设置特殊场景
     */
    public void setSpecialScene(int scene, String type) {
        Logger.debug(TAG, "setSpecailScene specailScene =" + scene + ", caller =" + type);
        // Any value other than −1 blocks showIconAndTitleTips until −1 is set again.
        specialScene = scene;
    }

    /**
     * 展示Icon和标题Tips
     * @param runAnim 是否运行显示动画
     * @param state Launcher状态
     * @param callerName 调用方名称
     */
    public void showIconAndTitleTips(boolean runAnim, Launcher.LauncherState state, String callerName) {
        Logger.debug(TAG, "showIconAndTitleTips state =" + state + ", mSpecailScene =" + specialScene
                + ", isAnim =" + runAnim + ", mIsShowAnimRunning =" + showAnimRunning + ", caller =" + callerName + ", mIsShowTips = " + showTipsEnabled);
        Launcher launcher = Launcher.getInstance();
        // Each gate blocks the show: feature off, no launcher, multi-window, a special scene set,
        // workspace translated, tips disabled, no text view or handler, or tips switched off
        // through setShowTipsEnabled.
        if (!featureEnabled || launcher == null || Launcher.getInstance().isInMultiWindow() || specialScene != -1
                || launcher.isWorkspaceTranslated() || LauncherEnvironmentManager.getInstance().isTipsDisabled()
                || launcher.getTextView() == null || launcher.getHandler() == null || !showTipsEnabled) {
            return;
        }
        // The flag is set before the task is posted. showTipView clears it when it finishes or
        // when the state no longer matches, and cancelShowAndHideTip clears it too.
        showAnimRunning = true;
        // 投递显示任务
        HeavyWorker.post2(new TitleTipShowTask(this, callerName, launcher, runAnim));
    }

    // 定位高亮：把 item 缩放成浮层展示
    public void showItemScaleAnim(ItemInfo2 itemInfo) {
        // Nothing is shown when the item has no icon or the icon has no layout params, because the
        // popup's size and position come from those params.
        final ItemIcon itemIcon = itemInfo.getItemIcon();
        // 图标不存在或无 LayoutParams，无需执行后续流程
        if (itemIcon == null || itemIcon.getLayoutParams() == null) {
            Logger.debug(TAG, "mItemIcon null");
            return;
        }
        // 初始化PopupWindow对象
        AppLocatePopupWindow popupWindow = locatePopup;
        // One popup is created lazily, set non-touchable and kept in locatePopup for reuse;
        // reset() clears it before each use.
        if (popupWindow == null) {
            popupWindow = new AppLocatePopupWindow();
            // 设置PopupWindow不可点击
            popupWindow.setTouchable(false);
            locatePopup = popupWindow;
        }
        final AppLocatePopupWindow popupWindowExt = popupWindow;
        popupWindowExt.reset();
        Bitmap itemIconBitmap = LocateAppUtilities.createLocateBitmap(itemIcon);
        int width = itemIcon.getWidth();
        int height = itemIcon.getHeight();
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                && Launcher.getInstance().getHotseat().getContent() != null) {
            // Hotseat中的缩放
            if (itemInfo.getOrderIndex() == -101L) {
                // Items whose getOrderIndex is −101 are drawn at the hotseat's item scale, so the
                // popup copies that scaled size; for example, a width of 200 at scale 0.8 gives
                // 160.
                width = (int) (itemIcon.getWidth() * Launcher.getInstance().getHotseat().getContent().getItemScale());
                height = (int) (itemIcon.getHeight() * Launcher.getInstance().getHotseat().getContent().getItemScale());
            }
        }
        // 获取图标位置
        int[] location = new int[2];
        // Window coordinates are used so the popup lines up with the icon wherever it sits inside
        // the launcher's view tree.
        itemIcon.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // 设置浮层图的位置、宽高
        ViewGroup.MarginLayoutParams imgLayoutParams = new ViewGroup.MarginLayoutParams(itemIcon.getLayoutParams());
        imgLayoutParams.width = width;
        imgLayoutParams.height = height;
        imgLayoutParams.setMargins(x, y, width + y, height + y);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgLayoutParams);
        // show() is called between begin() and commit() on the popup.
        popupWindowExt.begin();
        // 显示浮层，并执行缩放动画
        popupWindowExt.show(itemIcon, itemIconBitmap, layoutParams,
                false, new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "initScaleIconAnim");
                        if (itemIcon != null) {
                            // When the popup's callback runs, the icon is made fully visible, the
                            // popup is hidden, and PelsaLiaManager.openPelsaLia is called with 3
                            // and true.
                            itemIcon.setVisibility(View.VISIBLE);
                            itemIcon.setAlpha(1.0f);
                        }
                        popupWindowExt.hide();
                        PelsaLiaManager.getInstance().openPelsaLia(3, true);
                    }
                }, false);
        popupWindowExt.commit();
    }
    }
