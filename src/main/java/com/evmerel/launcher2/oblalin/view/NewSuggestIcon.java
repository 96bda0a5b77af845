/*
 * Custom ConstraintLayout that shows a service card built from a ServiceItemInfo. It paints a
 * rounded background bitmap into the view found in onFinishInflate and hosts an upper child cell
 * with an inner icon, plus a lower child cell for 2x2 items. Sizes for both cells and the inner
 * icon come from the hosting OblaLinCellLayout's icon size, gaps and paddings. onTouchEvent turns
 * an accepted up event into handleClick. handleClick uses the pending close and launch animation
 * info to pick one of three paths: reverse the close animation, quick-open now, or wait for the
 * launcher to resume and for the last transition to finish. onFinishInflate must run before any
 * drawing or child adding, because those use the views it looks up.
 */
package com.evmerel.launcher2.oblalin.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.launcher3.util.Executors;
import com.android.quickstep.Constants;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.doublegesture.bean.DoubleGestureEvent;
import com.android.quickstep.doublegesture.bean.StartAppSource;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.TipsManager;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import dispatch.SugWidgetReporter;
import app.grid.IconFactory;
import iconstyle.VivoAnimationUtils;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.servicecard.ServiceItemInfo;
import app.suggest.widget.SugWidgetRefreshControl;
import launcher.transition.FreeformStateManager;
import launcher.transition.BlurAnimController;
import launcher.transition.LauncherTransitionController;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpecialAiIconUtils;
import app.util3.DraverioHelper;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.suggest.util.OblaLinUtils;
import app.workspace.IconItemPresenter;

import java.util.function.Predicate;

public class NewSuggestIcon extends ConstraintLayout {
    private static final String TAG = "NewSuggestIcon";

    /**
     * Card data. updateCardBitmap replaces it when given a ServiceItemInfo. The touch, click and
     * layout code all read it, and they assume it has been set.
     */
    public ServiceItemInfo itemInfo;
    public ConstraintLayout container;
    public ImageView imageView;
    public NewChildCellLayout upChild;
    public NewChildCellLayout downChild;
    /**
     * Corner radius for the background clip, also passed to each child cell; updateCardBitmap
     * overwrites it on every redraw.
     */
    public float radius = 0;
    public Context context;
    /**
     * Wall-clock time of the last ACTION_DOWN. -1 means no press is pending, so an up event
     * without a recorded down is ignored.
     */
    public long downEventTime = -1;
    /**
     * SystemClock.elapsedRealtime of the previous handleClick call, used to drop a second click
     * that comes within 200 ms.
     */
    public long lastClickTime = 0;
    /**
     * Fade-in animator kept so that a restart can continue from the current alpha instead of
     * jumping back to 0.
     */
    public ValueAnimator alphaAnimator;

    public NewSuggestIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSuggestIcon(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NewSuggestIcon(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        // ConstraintLayout 1.1 takes no style resource, so defStyleRes is not passed on.
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Returns false for a null launcher. It also returns false while the custom layout container
     * has a nonzero next page and an alpha scroll rate above 0.95. Otherwise it returns whether
     * the workspace is translated. For example, next page 1 with rate 0.97 gives false however the
     * workspace sits; next page 0 gives the translation state.
     */
    public static boolean isSafeToStartActivity(Launcher context) {
        if (context == null) {
            return false;
        }
        if (context.getWorkspace() != null) {
            Logger.i(TAG, "really startActivitySafely isPageMoving:" + context.getWorkspace().isPageMoving());
        }
        if (context.getCustomLayoutContainer() != null
                && context.getCustomLayoutContainer().getNextPage() != 0
                && context.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95) {
            return false;
        }
        Logger.i(TAG, "really startActivitySafely isOnMiraFen:" + context.isWorkspaceTranslated());
        return context.isWorkspaceTranslated();
    }

    /**
     * The predicate is tested against the launcher instance current at run time, not at click
     * time. Only when it returns false does this mark the open as waiting for the recents
     * animation, start the shortcut service for itemInfo and report the click. A null launcher
     * instance makes isSafeToStartActivity return false, so the start goes ahead.
     */
    private void startActivityWhenSafe(Predicate safeToStartActivity) {
        if (!safeToStartActivity.test(Launcher.getInstance())) {
            VivoLauncherHelper.INSTANCE.get(getContext()).setOpenAppWaitingRecentsAnim(true);
            OblaLinUtils.startShortcutService(this.itemInfo);
            SugWidgetReporter.getInstance().reportWidgetClick(this.itemInfo, false, null);
        }
    }

    private void startAppWithAnim(boolean canQuickOpen, ItemInfo2 animItemInfo,
                                  ItemInfo2 clickItemInfo) {
        Logger.i(TAG, "really startActivitySafely");
        // Leash state is reset to 0 before any controller work, so the coming launch starts from a
        // known transition state.
        LauncherTransitionController.getInstance().setLeashState(0);
        Predicate safeToStartActivity = (Predicate<Launcher>) launcher -> isSafeToStartActivity(launcher);
        VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance())
                .printNotFinishedControllers("onClick");
        // A normal (non-quick) open resets the upslide and navigation controllers. A quick open
        // keeps them and instead marks them as not able to finish, so the running animation can
        // carry on alongside the new launch.
        if (!canQuickOpen) {
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance())
                    .resetUpsildeAndNavigationControllers(true);
        }
        if (canQuickOpen) {
            // When needsDynamicBlur returns true for the animating item and the clicked item, the
            // wallpaper part of the app-to-home animation is ended first.
            if (VivoAnimationUtils.getInstance()
                    .needsDynamicBlur(animItemInfo, clickItemInfo)) {
                Logger.i(TAG,
                        "items not support dynamic blur, endAppToHomeWallpaperAnim");
                VivoOtherActivityGestureProcessor.get(getContext())
                        .endAppToHomeWallpaperAnim();
            }
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance())
                    .addNotAbleFinishControllers();
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            CustomLayoutContainer customLayoutContainer = launcher.getCustomLayoutContainer();
            if (customLayoutContainer != null) {
                // Flags the container as opening an app with reason "open", then posts its reset
                // so the flag clears after this frame instead of staying set.
                customLayoutContainer.setOpeningApp(true, "open");
                customLayoutContainer.postResetOpeningApp();
            }
        }
        // The start runs on the UI boost executor under the trace label "UiBoostClick", so the
        // safety predicate is evaluated there, after every step above has completed.
        Executors.UI_BOOST_EXECUTOR.executeWithTrace(
                () -> startActivityWhenSafe(safeToStartActivity),
                "UiBoostClick");
    }

    /**
     * The order of checks matters. An unfinished last animation always wins and queues the task as
     * a start runnable. Only when animations are idle does a valid leash queue it behind the
     * landing animation. Otherwise the app starts at once.
     */
    private void runShortcutTask(VivoLauncherHelper.ShortcutIconTask startActivity) {
        if (!LauncherTransitionController.getInstance().isLastAnimationFinished()) {
            runWhenAnimIdle(startActivity);
        } else if (AppTransitionAnimInfo.sLeashIsValid) {
            //泄露图合法，才需要落地动画完成后去启动app；否则直接启动app
            runWhenLeashValid(startActivity);
        } else {
            startActivity.run();
        }
    }

    private void reportClickedPackage() {
        // Package lookups fall back to an empty string when the item has no component, and the id
        // is always -1.
        int defaultId = -1;
        String packageName = itemInfo.getComponent2() != null ? itemInfo.getComponent2()
                .getPackageName() : "";
        DraverioHelper.notifyTouchApp(defaultId, packageName,
                DraverioHelper.lastState);
    }

    /**
     * A null runnable is ignored. With no valid leash it runs at once. Otherwise it is handed to
     * the transition controller as the finish runnable, to run when the landing animation ends.
     */
    public void runWhenLeashValid(Runnable r) {
        if (r == null) {
            return;
        }
        if (!AppTransitionAnimInfo.sLeashIsValid) {
            Logger.d(TAG, "remote anim do start Activity");
            r.run();
            return;
        } else {
            LauncherTransitionController.getInstance().setFinishRunnable(r);
        }
    }

    /**
     * Runs r at once when the last animation has finished. Otherwise it is stored as the
     * transition controller's start runnable. A null runnable is ignored.
     */
    public void runWhenAnimIdle(Runnable r) {
        if (r == null) {
            return;
        }
        if (LauncherTransitionController.getInstance().isLastAnimationFinished()) {
            Logger.d(TAG, "remote anim do start Activity");
            r.run();
            return;
        } else {
            LauncherTransitionController.getInstance().setStartRunnable(r);
        }
    }

    /**
     * Redraws the background at the new size with the current itemInfo and radius, then lets each
     * existing child restyle itself. A child that was never added is skipped.
     */
    public void updateSizeAndChildren(int w, int h) {
        updateCardBitmap(itemInfo, radius, w, h);
        if (upChild != null) {
            upChild.updateStyle();
        }
        if (downChild != null) {
            downChild.updateStyle();
        }
    }

    /**
     * 更新子 view 大小
     *
     * @param parentLayout 服务卡片区域
     */
    public void updateChildrenLayout(OblaLinCellLayout parentLayout) {
        // The upper child gets fresh size params. If its icon is a SquareIcon, it also gets
        // recomputed inner-icon params and an asynchronous reload. Text sizes are updated last so
        // they follow the new width and height.
        if (getUpChild() != null) {
            ViewGroup.LayoutParams upParams = getUpChild().getLayoutParams();
            adaptUpChildParams(upParams, this.itemInfo, parentLayout);
            getUpChild().setLayoutParams(upParams);
            if (getUpChild().getIcon() instanceof SquareIcon) {
                ConstraintLayout.LayoutParams iconParams = createInnerIconParams(parentLayout);
                ((SquareIcon) getUpChild().getIcon()).setLayoutParams(iconParams);
                ((SquareIcon) getUpChild().getIcon()).reloadIconAsync();
            }
            getUpChild().updateTextSizes(upParams.width, upParams.height);
        }
        if (getDownChild() != null) {
            // The cast requires ConstraintLayout params on the lower child; addDownCell creates
            // exactly that type.
            ConstraintLayout.LayoutParams downParams = (ConstraintLayout.LayoutParams) getDownChild()
                    .getLayoutParams();
            adaptDownChildParams(downParams, this.itemInfo, parentLayout);
            getDownChild().setLayoutParams(downParams);
            getDownChild().updateTextSizes(downParams.width, downParams.height);
        }
    }

    /**
     * @param layoutParams 存储的 LayoutParams
     * @param item         数据
     */
    public final void adaptDownChildParams(ConstraintLayout.LayoutParams layoutParams,
                                      ServiceItemInfo item, OblaLinCellLayout parentLayout) {
        // A null param set is logged and left untouched.
        if (layoutParams == null) {
            Logger.w("copilotUpdateIcon", "adapterIconParamsByCell error");
            return;
        }
        int count = item.getSpanX();
        // Width covers spanX cells plus the gaps between them, minus the horizontal padding on
        // both sides. Example: icon size 100, gapX 20, width padding 10, spanX 2 gives 200 + 20 -
        // 20 = 200.
        int width = parentLayout.getIconSize() * count
                + parentLayout.getGapX() * (count - 1)
                - parentLayout.getIconWidthPadding() * 2;
        // The lower cell is one icon size plus one vertical gap tall (100 + 20 = 120 in the same
        // example). It is pinned to the parent bottom with bias 1 so it sits under the upper cell.
        layoutParams.height = parentLayout.getIconSize() + parentLayout.getGapY();
        layoutParams.width = width;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        layoutParams.verticalBias = 1f;
    }

    public NewChildCellLayout getDownChild() {
        return downChild;
    }

    public ServiceItemInfo getItemInfo() {
        return itemInfo;
    }

    public float getRadius() {
        return radius;
    }

    public NewChildCellLayout getUpChild() {
        return upChild;
    }

    /**
     * Positions the inner icon inside the upper cell; the box grows by the text height when the
     * item has an icon bitmap. Example: icon size 100, content size 80, gapX 20, width padding 10,
     * height padding 10, text height 8. That gives image 48, box 60, start margin 6, box with text
     * 68, parent 200x80. Vertical bias is 20/24 ≈ 0.83, the left margin rounds 16.6 - 6 to 11, the
     * right margin is 121, horizontal bias is 11/132 ≈ 0.083, and the percent sizes are 0.34 and
     * 0.85.
     */
    public final ConstraintLayout.LayoutParams createInnerIconParams(OblaLinCellLayout parent) {
        int iconImageSize = Math.round(parent.getIconContentSize() * 0.6f);
        int iconHBoxSize = Math.round(parent.getIconSize() * 0.6f);
        int marginLeft = (iconHBoxSize - iconImageSize) / 2;
        int textHeight = LauncherApplication.getInstance()
                .getResources().getDimensionPixelSize(R.dimen.suggest_view_new_icon_inner_text_size);
        int iconBoxSize = iconHBoxSize;
        if (itemInfo.getIcon() != null) {
            iconBoxSize = iconHBoxSize + textHeight;
        }

        // Parent width is always computed for two columns, whatever the item's spanX.
        int parentWidth = parent.getIconSize() * 2 + parent.getGapX() - parent.getIconWidthPadding() * 2;
        int parentHeight = parent.getIconSize() - parent.getIconHeightPadding() * 2;

        ConstraintLayout.LayoutParams iconLayoutParams = new ConstraintLayout.LayoutParams(
                iconBoxSize, iconBoxSize);
        iconLayoutParams.width = iconBoxSize;
        iconLayoutParams.height = iconBoxSize;

        iconLayoutParams.topToTop = ConstraintSet.PARENT_ID;
        // With an icon, the bias centres the icon box (without its text strip) in the free height.
        // Without one, the box is simply centred at 0.5.
        float verticalBiasRatio = itemInfo.getIcon() != null
                ? (float) (parentHeight - iconHBoxSize) / ((parentHeight - iconHBoxSize - textHeight) * 2) : 0.5f;
        iconLayoutParams.verticalBias = verticalBiasRatio;
        iconLayoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        // The margin first held half the gap between the box and the image. It is turned into the
        // left offset: 8.3 % of the parent width minus that half gap, so the visible image, not
        // its box, lands at that offset.
        marginLeft = Math.round(parentWidth * 0.083f - marginLeft);
        int marginRight = parentWidth - marginLeft - iconBoxSize;
        // Horizontal bias is the left share of the free width, which reproduces that left margin
        // within the two-sided constraint.
        iconLayoutParams.horizontalBias = (float) marginLeft / (marginLeft + marginRight);
        iconLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        iconLayoutParams.rightToRight = ConstraintSet.PARENT_ID;
        iconLayoutParams.matchConstraintPercentWidth = iconBoxSize / (float) parentWidth;
        iconLayoutParams.matchConstraintPercentHeight = iconBoxSize / (float) parentHeight;
        Logger.v(TAG, "addNewSuggestInnerIcon: icon size = " + iconBoxSize + "; marginLeft= " + marginLeft + "; marginRight = "
                + marginRight + "; parent width= " + parentWidth + "; parent height= " + parentHeight);
        return iconLayoutParams;
    }

    public final void adaptUpChildParams(ViewGroup.LayoutParams param, ServiceItemInfo item,
                                    OblaLinCellLayout parentLayout) {
        // A null param set is logged and left unchanged.
        if (param == null) {
            Logger.w("copilotUpdateIcon", "adapterIconParamsByCell error");
            return;
        }

        int count = item.getSpanX();
        int width = parentLayout.getIconSize() * count
                + parentLayout.getGapX() * (count - 1)
                - parentLayout.getIconWidthPadding() * 2;
        // Height is one icon size minus the vertical padding on both sides; width follows the same
        // span formula as the lower cell. Example: icon size 100, height padding 10 gives 80.
        int mHeight = parentLayout.getIconSize() - parentLayout.getIconHeightPadding() * 2;
        param.height = mHeight;
        param.width = width;
        Logger.d(TAG, "adapterUpChildParam width= " + width + "; height = " + mHeight + "; mItemInfo= " + this.itemInfo);
    }

    public void addDownChild(View child, ViewGroup.LayoutParams layoutParams) {
        // container is only set in onFinishInflate, so this must come after inflation. A child
        // that is not a NewChildCellLayout is still added but is not tracked as downChild.
        container.addView(child, layoutParams);
        if (child instanceof NewChildCellLayout) {
            this.downChild = (NewChildCellLayout) child;
        }
    }

    /**
     * 内部图标
     */
    public ItemIcon createInnerIcon(NewChildCellLayout parent, OblaLinCellLayout layout) {
        // Builds the inner icon from a copy of itemInfo. The copy is linked back to the card item,
        // placed at cell (1,1), marked as loaded and given the card's icon bitmap.
        ConstraintLayout.LayoutParams iconLayoutParams = createInnerIconParams(layout);
        ServiceItemInfo icon = new ServiceItemInfo(itemInfo);
        itemInfo.setLinkedInfo(icon);
        icon.setCellPosition(1, 1);
        icon.setLoaded(true);
        icon.onBitmapLoaded(itemInfo.getIcon());
        ItemIcon iconView = IconFactory.createSuggestIcon(icon, layout);
        // The icon is kept out of focus and accessibility because updateAccessibility gives the
        // whole description to the container.
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        parent.addView(iconView, iconLayoutParams);
        // Registering the view as the parent's icon lets updateChildrenLayout find it again
        // through getIcon.
        parent.setIcon(iconView);
        return iconView;
    }

    /**
     * @param child        左上依附的子视图
     * @param param        加入 parent 的布局参数
     */
    public void addUpChild(View child, ViewGroup.LayoutParams param) {
        container.addView(child, param);
        if (child instanceof NewChildCellLayout) {
            this.upChild = (NewChildCellLayout) child;
        }
    }

    /**
     * 所点击的应用是否在真正进行动画的应用中
     *
     * @param info            被点击的应用
     */
    public final boolean isItemInAnimApps(AppTransitionAnimInfo wholeAnimResult, ItemInfo2 info) {
        // Returns false for missing info, a null app list, a null item or an OS below Android 14.
        // Otherwise it returns true when the item's package equals the package of any target
        // task's real, base or original activity, checked in that order.
        if (wholeAnimResult == null) {
            return false;
        }
        RemoteAnimationTargetCompat[] apps = wholeAnimResult.getAppsCompat();
        if (apps == null || info == null || !LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            return false;
        }
        for (RemoteAnimationTargetCompat app : apps) {
            if (app != null && app.taskInfo != null) {
                if (app.taskInfo.realActivity != null
                        && info.getPackageName3() != null
                        && info.getPackageName3().equals(app.taskInfo.realActivity.getPackageName())) {
                    return true;
                } else if (app.taskInfo.baseActivity != null
                        && info.getPackageName3() != null
                        && info.getPackageName3().equals(app.taskInfo.baseActivity.getPackageName())) {
                    return true;
                } else if (app.taskInfo.origActivity != null
                        && info.getPackageName3() != null
                        && info.getPackageName3().equals(app.taskInfo.origActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void addUpCell(ServiceItemInfo item, OblaLinCellLayout parentLayout) {
        // Params start at 0x0 and are sized by adaptUpChildParams before the child is built, so
        // initContent receives the final width and height.
        ViewGroup.MarginLayoutParams layoutParams = new OblaLinCellLayout.LayoutParams(0, 0);
        adaptUpChildParams(layoutParams, item, parentLayout);
        NewChildCellLayout childView = new NewChildCellLayout(LauncherApplication.getInstance());
        childView.initContent(item, radius, true, layoutParams.width, layoutParams.height);
        // The inner icon is added to the child before the child is attached to the container.
        createInnerIcon(childView, parentLayout);
        addUpChild(childView, layoutParams);
    }

    public final void addDownCell(ServiceItemInfo item, OblaLinCellLayout parentLayout) {
        // The inherited ConstraintLayout params are used here, which the cast in
        // updateChildrenLayout depends on. The lower cell gets no inner icon and passes false
        // where the upper cell passes true.
        LayoutParams layoutParams = new LayoutParams(0, 0);
        adaptDownChildParams(layoutParams, item, parentLayout);
        NewChildCellLayout childView = new NewChildCellLayout(LauncherApplication.getInstance());
        childView.initContent(item, radius, false, layoutParams.width, layoutParams.height);
        addDownChild(childView, layoutParams);
    }

    @Override
    public void onFinishInflate() {
        Logger.d(TAG, "onFinishInflate");
        super.onFinishInflate();
        // These two lookups feed updateCardBitmap (the background) and addUpChild/addDownChild
        // (the container).
        imageView = findViewById(R.id.suggest_icon_background);
        container = findViewById(R.id.content_container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On every down, itemInfo is handed to the refresh control before the framework sees the
        // event.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            SugWidgetRefreshControl.getInstance().setNotSuggestionItemInfo(itemInfo);
        }

        // The framework's result is returned only when there is no launcher or for actions other
        // than down, up and cancel. Those three always return true here, so the view keeps getting
        // the rest of the gesture.
        boolean result = super.onTouchEvent(event);
        final int action = event.getActionMasked();
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return result;
        }
        boolean isOnMirafen = launcher.isWorkspaceTranslated();
        CustomLayoutContainer layoutContainer = launcher.getCustomLayoutContainer();
        boolean isMirafenMoving = layoutContainer != null && launcher.getCustomLayoutContainer().isMoving();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.d(TAG, "Shortcut ACTION_DOWN, touchEvent: " + result + ":getAction:" + event.getAction() + ",isOnHib:"
                        + isOnMirafen + ",isHibMoving:" + isMirafenMoving);
                // A press while on Mirafen, or while it is moving, posts a restore of the icon
                // click on the container.
                if (isOnMirafen || isMirafenMoving) {
                    if (launcher.getCustomLayoutContainer() != null) {
                        launcher.getCustomLayoutContainer().postRestoreIconClick();
                    }
                }
                downEventTime = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_UP:
                long eventTime = System.currentTimeMillis();
                Logger.d(TAG, "Shortcut ACTION_UP:" + eventTime + ",mDownEventTime:" + downEventTime);
                // 忽略长按之后的抬起事件
                if (downEventTime == -1 || eventTime - downEventTime > Math.max(850, ViewConfiguration.getLongPressTimeout()) - 10) {
                    downEventTime = -1;
                    return true;
                }

                if (launcher.getCustomLayoutContainer() != null) {
                    boolean isMiraFenMoving = launcher.getCustomLayoutContainer().isMoving();
                    Logger.d(TAG, "onTouchEvent WorkspaceAlphaScrollRate:" + launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() + ",isMiraFenMoving =" + isMiraFenMoving
                            + ",mNextPage =" + launcher.getCustomLayoutContainer().getNextPage());
                }
                // Decides whether the tap happened during a Mirafen page move, in which case no
                // click is handled. When translated, it counts as a move if the next page is 0 or
                // the alpha scroll rate is below 0.95. Otherwise it needs the container to be
                // moving and either next page 0 or a rate not above 0.95.
                boolean mMiraFenMovingClick = false;
                if (isOnMirafen) {
                    if (launcher.getCustomLayoutContainer() != null) {
                        mMiraFenMovingClick = launcher.getCustomLayoutContainer().getNextPage() == 0 || launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() < 0.95;
                    }
                } else {
                    if (launcher.getCustomLayoutContainer() != null) {
                        mMiraFenMovingClick = launcher.getCustomLayoutContainer().isMoving() && (launcher.getCustomLayoutContainer().getNextPage() == 0
                                || !(launcher.getCustomLayoutContainer().getWorkspaceAlphaScrollRate() > 0.95));
                    }
                }
                Logger.d(TAG, "onTouchEvent isOnMirafen:" + isOnMirafen + ",isMiraFenMovingClick =" + mMiraFenMovingClick);
                if (!mMiraFenMovingClick) {
                    boolean needReverseAnim = false;
                    LauncherTransitionController lc = LauncherTransitionController.getInstance();
                    BlurAnimController info = lc.getActiveTarget();
                    // While an open animation is unfinished and a reverse open is running, tapping
                    // the same item that is opening (and not as a window open) asks for a reverse
                    // instead of a new click.
                    if (info != null && !info.isAllAnimFinished() && lc.isReverseOpenRunning()) {
                        Logger.d(TAG, "app open anim running");
                        if (!info.isOpenWindow()) {
                            ItemInfo2 animItemInfo = lc.getWorkspaceItemInfo();
                            ItemInfo2 clickItemInfo = itemInfo;
                            Logger.i(TAG, "onTouchEvent animItemInfo:" + animItemInfo);
                            Logger.i(TAG, "onTouchEvent clickItemInfo:" + clickItemInfo);
                            if (animItemInfo != null && animItemInfo.equals(clickItemInfo)) {
                                Logger.d(TAG, "onTouchEvent click item is opening, reverse animation");
                                needReverseAnim = true;
                            }
                        }

                        // If no reverse is needed, the running open animation is ended, but only
                        // when quick open is not supported.
                        if (!needReverseAnim) {
                            // 触发对象正在开启动画，且现在开启的不是打开的对象，就把上个动画结束掉
                            if (!Constants.SUPPORT_QUICK_OPEN_APP) {
                                info.endAllAnimDefault();
                            }
                        }
                    }

                    // Any unfinished close animation is always ended before the click goes on.
                    BlurAnimController info2 = lc.getCurrentTarget();
                    if (info2 != null && !info2.isAllAnimFinished()) {
                        Logger.d(TAG, "app close anim running");
                        info2.endAllAnimDefault();
                    }
                    // Package reporting runs on the UI boost executor, off the touch path.
                    Executors.UI_BOOST_EXECUTOR.execute(() -> reportClickedPackage());
                    Logger.i(TAG, "onTouchEvent needReverseAnim:" + needReverseAnim);
                    if (!needReverseAnim) {
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "NewSuggestIcon-Clicked");
                        handleClick();
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        // The clicked item is the one opening, so its open animation is restored
                        // instead of starting the app again.
                        lc.restoreOpenAnim();
                    }
                }
                // Clearing the down time means a stray second up without a new down is ignored.
                downEventTime = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downEventTime = -1;
                return true;
            default:
                return result;
        }
    }


    public void updateCardBitmap(ItemInfo2 info, float radius, int width, int height) {
        if (info instanceof ServiceItemInfo) {
            this.itemInfo = (ServiceItemInfo) info;
            int iconColorMode = WallpaperColorAbsorbManager.getIconColorMode();
            boolean isNightMode = NightModeHelper.isNightMode();
            // Icon color modes 1 and 2 take the card color from the wallpaper; any other mode uses
            // a fixed color resource picked by night mode.
            boolean isWallPaper = iconColorMode == 2 || iconColorMode == 1;
            // 新建一个画笔
            Paint mPaint = new Paint();
            if (isWallPaper) {
                int foreColor = WallpaperColorAbsorbManager.getIconForeColor();
                int backColor = WallpaperColorAbsorbManager.getIconBackColor();
                float ratio = 0.06f;
                // Each channel is 94 % background color plus 6 % foreground color, truncated.
                // Example: background alpha 200 and foreground alpha 255 give 188 + 15.3, so 203.
                int alpha = (int) ((1 - ratio) * Color.alpha(backColor) + ratio * Color.alpha(foreColor));
                int red = (int) ((1 - ratio) * Color.red(backColor) + ratio * Color.red(foreColor));
                int green = (int) ((1 - ratio) * Color.green(backColor) + ratio * Color.green(foreColor));
                int blue = (int) ((1 - ratio) * Color.blue(backColor) + ratio * Color.blue(foreColor));
                mPaint.setColor(Color.argb(alpha, red, green, blue));
            } else {
                mPaint.setColor(context.getColor(isNightMode ? R.color.icon_suggest_news_title_bg_color_night : R.color.icon_suggest_news_title_bg_color));
            }

            this.radius = radius;
            // Bitmap.createBitmap throws for a width or height of 0 or less, so callers must pass
            // a measured size.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Night mode is disabled on this canvas so the chosen colors and image are drawn as
            // they are.
            NightModeHelper.disableNightMode(canvas);
            Path path = new Path();
            RectF rectF = new RectF(0, 0, width, height);
            path.addRoundRect(rectF, this.radius, this.radius, Path.Direction.CW);
            // Clipping to the rounded rectangle makes both the image and the plain fill take the
            // card's corners.
            canvas.clipPath(path);
            Logger.d(TAG, "card Type= " + this.itemInfo.getCardType() + "; width= " + width + "; height = "
                    + height + "; mItemInfo= " + this.itemInfo + "; isNightMode= " + isNightMode
                    + "; iconColorMode= " + iconColorMode + "; mBackground= " + imageView);

            // 如果BgImage不为空且Bitmap不为空
            if (this.itemInfo.getBgImage() != null && this.itemInfo.getBgImage().getBitmap() != null) {

                // 获取资源
                Bitmap originalBitmap = this.itemInfo.getBgImage().getBitmap();
                // 获取原始资源的宽高
                int originalWidth = originalBitmap.getWidth();
                int originalHeight = originalBitmap.getHeight();
                // 计算目标宽度和目标高度的缩放比例
                float widthScale = (float) width / originalWidth;
                float heightScale = (float) height / originalHeight;
                // 取较大的比例进行等比缩放
                float scale = Math.max(widthScale, heightScale);
                // 创建一个矩阵对象
                Matrix matrix = new Matrix();
                // 使用矩阵对象对图片进行缩放
                matrix.postScale(scale, scale);
                // 按缩放矩阵生成新的位图
                Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);

                // 使用缩放后的位图绘制卡片背景
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                // 回收位图资源
                if (scaledBitmap != originalBitmap) {
                    // createBitmap may return the source itself when no change is needed, so only
                    // a distinct copy is recycled, keeping the item's own bitmap usable.
                    scaledBitmap.recycle();
                }
            } else {
                // 如果BgImage为空或Bitmap为空，就绘制矩形
                canvas.drawRect(0, 0, width, height, mPaint);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            // A non-service item leaves itemInfo, radius and the background as they were.
            Logger.e(TAG, "newsInfo is not NewServiceItemInfo ! newsInfo= " + info);
        }
    }

    /**
     * Besides the description, this method builds the cells: it calls addUpCell and, for a 2x2
     * item only, addDownCell. It then joins each cell's accessibility text with a trailing space.
     * The container becomes the single focusable node, with a selection delegate using the
     * fast-operation strings.
     */
    public void updateAccessibility(ServiceItemInfo item, OblaLinCellLayout parentLayout) {
        // 获取item的列数和行数
        int columnCount = item.getSpanX();
        int rowCount = item.getSpanY();
        StringBuilder childContentDescription = new StringBuilder();
        // 获取上面的Child的内容描述，并添加到childContentDescription中
        addUpCell(item, parentLayout);
        NewChildCellLayout upChild = getUpChild();
        if (upChild != null) {
            childContentDescription.append(upChild.getAccessibilityContent());
            childContentDescription.append(" ");
        }
        // 如果item占2x2，获取下面的Child的内容描述，并添加到childContentDescription中
        if (columnCount == 2 && rowCount == 2) {
            addDownCell(item, parentLayout);
            NewChildCellLayout downChild = getDownChild();
            if (downChild != null) {
                childContentDescription.append(downChild.getAccessibilityContent());
                childContentDescription.append(" ");
            }
        }
        // 将childContentDescription设置为container的内容描述
        container.setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_YES);
        container.setFocusable(true);
        TalkBackManager.setSelectedDelegate(container
                , this.getResources().getString(R.string.widget_fast_operation)
                , this.getResources().getString(R.string.widget_fast_operation_content), false);
        container.setContentDescription(childContentDescription.toString());
    }

    /**
     * Returns true for items where quick open must be blocked, so callers negate it. That covers
     * the multi-window package constant and a component listed in the special activities. A null
     * item returns false.
     */
    public final boolean canQuickOpen(ItemInfo2 info) {
        boolean flag = false;
        if (info != null) {
            Logger.i(TAG,
                    "onClick: canQuickOpen itemInfo "
                            + (info.getItemIcon() == null ? -1 : info.getItemIcon().hashCode())
                            + ",componentName:" + (info.getComponent2() == null ? info
                            .getPackageName3() : info.getComponent2().toShortString()));
            // Quick open is blocked for the multi-window package and for the special activities;
            // a null package name does not match the multi-window package.
            flag = "com.vivo.smartmultiwindow".equals(info.getPackageName3())
                    || LauncherSpecialConstants.specialActivities.contains(
                    info.getComponent2());
        }
        return flag;
    }

    public void handleClick() {
        //读取点击耗时起始时间
        VCodeDataReport.getInstance(this.getContext()).startLaunchTiming(itemInfo);

        //判断快速点击 提高点击效率
        long currentClickTime = SystemClock.elapsedRealtime();
        // lastClickTime is updated before any check, so a dropped click still resets the 200 ms
        // window. Example: clicks at 1000 and 1150 ms give 150 and the second is dropped, unless
        // an animation is pending.
        long mClickTimeInterval = Math.abs(currentClickTime - lastClickTime);
        lastClickTime = currentClickTime;
        if (Launcher.getInstance() == null) {
            Logger.e(TAG, "onClick launcher is null ,return.");
            return;
        }
        Launcher.getInstance().getWorkspace();
        Logger.d(TAG, "mClickTimeInterval: " + mClickTimeInterval);
        if (mClickTimeInterval < 200 && !LauncherTransitionController.getInstance().hasPendingAnimation()) {
            Logger.d(TAG, "mClickTimeInterval is too short and AppCloseAnimation is not running");
            return;
        }

        //二次拦截
        Logger.d(TAG, "isEnabled(): " + this.isEnabled());
        if (!this.isEnabled()) {
            return;
        }

        Logger.i(TAG, "startActivitySafely");
        Logger.d("quickstep", "onClick");
        VivoLauncherHelper vivoLauncherHelper = VivoLauncherHelper.INSTANCE.get(getContext());
        final ItemInfo2 clickItemInfo = this.itemInfo;
        //点击隐藏图标提示信息
        SpecialAiIconUtils.dismissTipPopup();
        TipsManager.getInstance().hideIconAndTitleTips(true, "onClickApp");
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().dismissPopup();
        }

        //判断关闭动画信息
        AppTransitionAnimInfo closeAnimInfo = vivoLauncherHelper.getAppCloseInfo();
        //判断开启动画信息
        AppTransitionAnimInfo openAnimInfo = vivoLauncherHelper.getAppLaunchInfo();

        boolean canBreakCloseAnim = false;
        boolean canQuickOpen = false;
        // The close animation can be reversed only when it is breakable and the clicked item is
        // the very same object (a reference check) as the closing one.
        if (closeAnimInfo != null && closeAnimInfo.canBreak()) {
            Logger.i(TAG, "onClick: canBreakCloseAnim  closeAnimInfo= " + closeAnimInfo
                    + ",  itemInfo=" + clickItemInfo);
            if ((clickItemInfo == null) || (clickItemInfo != closeAnimInfo.itemInfo)) {
                canBreakCloseAnim = false;
            } else {
                canBreakCloseAnim = true;
            }
        }

        // Quick open needs a different item from the one animating. Close info is checked first,
        // and launch info only when close info does not allow quick open.
        if (closeAnimInfo != null && closeAnimInfo.canQuickOpen()) {
            Logger.i(TAG, "onClick: canQuickOpen  closeAnimInfo= " + closeAnimInfo
                    + ",  itemInfo=" + clickItemInfo);
            if ((clickItemInfo == null) || (clickItemInfo == closeAnimInfo.itemInfo)) {
                canQuickOpen = false;
            } else {
                canQuickOpen = true;
            }
        } else if (openAnimInfo != null && openAnimInfo.canQuickOpen()) { //判断是否允许打开
            if ((clickItemInfo == null) || (clickItemInfo == openAnimInfo.itemInfo)) {
                canQuickOpen = false;
            } else {
                canQuickOpen = true;
            }
        }

        // 判断被替换icon的应用 是否在真正进行动画的应用中
        boolean quickOpenAllowed = false;
        ItemInfo2 replacedMockView = VivoAnimationUtils.getInstance().getClickedItemInfo();
        // The global quick-open flag must be on, and neither the clicked item nor the item from
        // the animation utilities may be in the blocked set.
        if (canQuickOpen && Constants.SUPPORT_QUICK_OPEN_APP && !canQuickOpen(clickItemInfo)
                && !canQuickOpen(replacedMockView)) {
            quickOpenAllowed = true;
        }
        // Then the clicked package must not be a target of the running close or launch animation,
        // or quick open is turned off.
        if (quickOpenAllowed) {
            // 被替换icon的应用 是否在真正参与动画中
            quickOpenAllowed = !isItemInAnimApps(closeAnimInfo, clickItemInfo);
        }
        if (quickOpenAllowed) {
            // app launch 动画中，点击的是否是播放动画的其中一个应用
            quickOpenAllowed = !isItemInAnimApps(openAnimInfo, clickItemInfo);
        }
        canQuickOpen = quickOpenAllowed;

        // With both items known, quick open also needs a different item icon, a different package
        // (a null mock package counts as different) and a clicked package that is not in freeform
        // state.
        if (replacedMockView != null && clickItemInfo != null) {
            final boolean isSameLeash = replacedMockView != null
                    && clickItemInfo != null
                    && replacedMockView.getPackageName3() != null
                    ? replacedMockView.getPackageName3().equals(clickItemInfo.getPackageName3())
                    : false;
            final boolean isFreeformState = replacedMockView != null && clickItemInfo != null
                    && replacedMockView.getPackageName3() != null
                    ? FreeformStateManager.getInstance()
                    .containsPackage(clickItemInfo.getPackageName3()) : false;
            canQuickOpen = canQuickOpen && replacedMockView.getItemIcon() != clickItemInfo.getItemIcon() && !isSameLeash && !isFreeformState;
            Logger.d(TAG, "isSameLeash = " + isSameLeash + "; isFreeformState = " + isFreeformState);
        }
        //上一个应用启动后，如果关闭的应用动画被移除，则需屏蔽之后的应用快开
        if (closeAnimInfo == null && LauncherTransitionController.getInstance().hasPendingAnimation()) {
            canQuickOpen = false;
        }
        Logger.i(TAG, "onClick: canBreakCloseAnim = " + canBreakCloseAnim + ",  canQuickOpen=" + canQuickOpen);

        TouchInteractionService.onShortcutIconClick();

        IconController iconController = IconController.getInstance(LauncherApplication.getInstance());
        if (iconController.getIsDynamicClockIcon()) {
            VivoLauncherHelper.INSTANCE.get(this.getContext()).setDynamicClockNeedRefresh(true);
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isInMultiWindowMode()) {
            Logger.i(TAG, "onClick: is in MultiWindowMode.");
            // Multi-window mode turns off both shortcuts, so the click always takes the normal
            // start path.
            canQuickOpen = canBreakCloseAnim = false;
        }
        if (canBreakCloseAnim) {
            // The recents takeover action runs first. The open then stops waiting for recents, and
            // the close animation is reversed into this view using the close info's targets and
            // insets.
            if (closeAnimInfo.onRecentsAnimTakeOverAction != null) {
                closeAnimInfo.onRecentsAnimTakeOverAction.run();
            }
            vivoLauncherHelper.setOpenAppWaitingRecentsAnim(false);
            LauncherTransitionController.getInstance().startReverseCloseAnim(this, clickItemInfo,
                    0.0f, closeAnimInfo.apps, closeAnimInfo.wallpapers, null,
                    closeAnimInfo.controller, closeAnimInfo.homeContentInsets,
                    closeAnimInfo.minimizedHomeBounds, true, false);
        } else {
            if (DoubleGestureFeatureOption.ENABLED) {
                DoubleGestureManager.getInstance().onEvent(DoubleGestureEvent.START_APP,
                        StartAppSource.LAUNCHER_SHORTCUT_CLICK);
            }
            int[] location = new int[2];
            if (clickItemInfo != null && clickItemInfo.getItemIcon() != null) {
                clickItemInfo.getItemIcon().getLocationOnScreen(location);
            }
            Launcher lh = Launcher.getInstance();
            if (lh != null && !lh.isInteractionLocked() && clickItemInfo != null
                    && (clickItemInfo.getPreviewView() instanceof IconItemPresenter)) {
                ((IconItemPresenter) clickItemInfo.getPreviewView()).getIcon2()
                        .getLocationOnScreen(location);
            }
            // A final copy is needed for the lambda because canQuickOpen is reassigned above.
            final boolean canQuickOpenCapture = canQuickOpen;
            VivoLauncherHelper.ShortcutIconTask startActivity = () -> startAppWithAnim(
                    canQuickOpenCapture, replacedMockView, clickItemInfo);
            Logger.d(TAG, "startActivity isAppCloseAnimRunning" + LauncherTransitionController.getInstance().hasPendingAnimation());

            // A quick open starts the app at once, without waiting for the running animations.
            if (canQuickOpenCapture) {
                startActivity.run();
            } else {
                // Otherwise the app-to-home animation and any unfinished open animation are ended.
                // The start then waits for the launcher to resume and goes through
                // runShortcutTask, which may queue it further behind the transition.
                VivoOtherActivityGestureProcessor.get(
                                getContext())
                        .endAppToHomeAnim(false);
                BlurAnimController controller = LauncherTransitionController
                        .getInstance().getActiveTarget();
                if (controller != null && !controller.isAllAnimFinished()) {
                    Logger.d(TAG, "click icon so end last open anim!");
                    controller.endAllAnimDefault();
                }
                Logger.d(TAG, "startActivity  isAnimResultFinish:"
                        + LauncherTransitionController.getInstance().isLastAnimationFinished() + " ,sLeashIsValid:" + AppTransitionAnimInfo.sLeashIsValid);
                vivoLauncherHelper.runTaskAfterLauncherResumed(
                        (VivoLauncherHelper.ShortcutIconTask) () -> runShortcutTask(startActivity));
            }
        }
    }

    /**
     * Same redraw as updateSizeAndChildren, except the children are refreshed rather than
     * restyled.
     */
    public void refreshSize(int width, int height) {
        updateCardBitmap(itemInfo, radius, width, height);
        if (upChild != null) {
            upChild.refresh();
        }
        if (downChild != null) {
            downChild.refresh();
        }
    }

    public void startAlphaAnimation() {
        // A running fade is cancelled and the new one starts from its current value, so a restart
        // does not flash back to 0.
        float value = 0f;
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            value = (float) alphaAnimator.getAnimatedValue();
            alphaAnimator.cancel();
        }
        alphaAnimator = ValueAnimator.ofFloat(value, 1f);
        alphaAnimator.setDuration(250);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnded(Animator animation) {
                super.onAnimationEnded(animation);
                // On end the alpha is forced to exactly 1.
                setAlpha(1f);
            }

            @Override
            public void onAnimationUpdated(ValueAnimator animation) {
                // Each frame copies the animated value into the view alpha, skipping null values.
                if (animation != null && animation.getAnimatedValue() != null) {
                    Float value = (Float) animation.getAnimatedValue();
                    setAlpha(value);
                }
            }
        });
        alphaAnimator.start();
    }
}
