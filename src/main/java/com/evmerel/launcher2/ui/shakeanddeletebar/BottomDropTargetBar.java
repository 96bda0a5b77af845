/*
 * Runs the bottom bar that appears while launcher items are picked or dragged, with an uninstall
 * target and a create-folder target as children. Drag start and end from the DragController and
 * pick changes from MultiPickManager feed in; updateStatus then decides which child is enabled and
 * which uninstall title to show, and showBar, hideBar or hide slide and fade the bar. The bar
 * handles touches itself: it intercepts touches over either child, recolours the pressed text and
 * calls onClick on release. onFinishInflate must run before setup or initViews, because those
 * register the two children it looks up.
 */
package com.evmerel.launcher2.ui.shakeanddeletebar;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;
import app.grid.RegionPointUtil;
import app.launcher.MultiPickManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.contract.ScreenChangeListener;
import app.launcher.screen.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.layout.metrics.ViewDescriptionManager;
import app.suggest.util.OblaLinUtils;
import app.toast.ToastUtil;
import app.uninstall2.PresenterView;
import app.workspace.IconPresenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.IconTitleManager;

import icon.ColorUtils;

import launcher.message.LauncherMessage;

import log2.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class BottomDropTargetBar extends FrameLayout implements DragController.DragListener, PresenterView, MultiPickManager.PickedItemsListener, View.OnClickListener {
    /**
     * Curve for the vertical slide in every show and hide animation.
     */
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Curve for the alpha fade. Its control points are mirror-symmetric, so a linear fraction of
     * 0.5 maps to 0.5 and the bar is half transparent halfway through.
     */
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public ObjectAnimator currentAnimator;
    public ValueAnimator hideAnimator;
    public String mAlternateTitle;
    /**
     * Used only by hideBar. It is replaced on each call, so the listener added per call does not
     * pile up on one set.
     */
    public AnimatorSet mAnimatorSet;
    public CreateFolderDropTarget mCreateFolderBar;
    public String mDefaultTitle;
    /**
     * Scratch rectangle that isTouchInside overwrites on every call, so it holds only the last
     * child measured.
     */
    public Rect mHitRect;
    public Runnable mHideRunnable;
    public UninstallDropTarget mUninstallBar;
    public final int mUninstallTextColor;
    public ScreenChangeListener presenter;
    /**
     * Pixel offset below the rest position where the bar sits when fully hidden. It is read from
     * resources in onFinishInflate and stays 0 until then.
     */
    public float translationDistance;
    public ValueAnimator showAnimator;

    /**
     * Both titles stay empty until onFinishInflate loads them. mHideRunnable hides without
     * animation, and the drag and pick callbacks remove any pending post of it.
     */
    public BottomDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mDefaultTitle = "";
        this.mAlternateTitle = "";
        this.mAnimatorSet = new AnimatorSet();
        this.mHitRect = new Rect();
        this.mUninstallTextColor = getResources().getColor(R.color.uninstall_bar_text_color, null);
        this.mHideRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BottomDropTargetBar.this.hideBar(false);
            }
        };
    }

    public BottomDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override // app.drag.DragController.DragListener
    public void onDragStart(DragObject dragObject) {
        // Dropping a queued hide keeps the bar from vanishing in the middle of a drag.
        removeCallbacks(this.mHideRunnable);
        this.presenter.onDragStart(dragObject);
    }

    /**
     * Animated hide that builds a fresh AnimatorSet per call. hide is the variant that reuses a
     * cached animator instead.
     */
    public final void hideBar(boolean isAnim) {
        this.mAnimatorSet.cancel();
        this.mAnimatorSet = new AnimatorSet();
        // With no animation requested, or the bar already not VISIBLE (0), it is set GONE (8) at
        // once, because fading a bar that is not on screen would only flash it.
        if (!isAnim || getVisibility() != 0) {
            setVisibility(8);
            return;
        }
        ValueAnimator hideAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        hideAnim.setDuration(350L);
        hideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float baseFraction = BottomDropTargetBar.getEaseInterpolator().getInterpolation(fraction);
                float alphaFraction = BottomDropTargetBar.getEaseInOutInterpolator().getInterpolation(fraction);
                // Alpha falls from 1 to 0 while translation grows from 0 to translationDistance.
                // With a distance of 120 px, the eased fraction of 0.5 at the midpoint gives alpha
                // 0.5.
                setAlpha(1.0f - (alphaFraction * 1.0f));
                setTranslationY(BottomDropTargetBar.getTranslationDistance(BottomDropTargetBar.this) * baseFraction);
            }
        });
        this.mAnimatorSet.play(hideAnim);
        this.mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation returns to 0 once the bar is GONE, so a later non-animated showBar,
                // which only changes visibility, puts it back at its rest position.
                setAlpha(0.0f);
                setVisibility(8);
                setTranslationY(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d("ShakeDropTargetBar", "mUninstallAnimtorSet start");
                setAlpha(1.0f);
                setVisibility(0);
                setTranslationY(0.0f);
            }
        });
        this.mAnimatorSet.start();
    }

    public final void showBar(boolean isAnim, String string) {
        Logger.d("ShakeDropTargetBar", "showBottomBar string=" + string + ", isAnim=" + isAnim);
        // Stops any running show or hide first. Android's cancel also fires the end listener, so a
        // hide cut short leaves the bar GONE, and the animated branch below then replays the show
        // from the start.
        cancelAnimations();
        this.mAnimatorSet.cancel();
        // The same string serves as the uninstall button's text and as its accessibility
        // description.
        if (this.mUninstallBar != null) {
            this.mUninstallBar.setText(string);
            this.mUninstallBar.setContentDescription(string);
        }
        // Animates only when the bar is not yet visible. Otherwise the text changes in place and
        // visibility is simply forced on.
        if (isAnim && getVisibility() != 0) {
            // Created once and reused, so its listeners are attached exactly once.
            if (this.showAnimator == null) {
                this.showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.showAnimator.setDuration(350L);
                this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        float baseFraction = BottomDropTargetBar.getEaseInterpolator().getInterpolation(fraction);
                        float alphaFraction = BottomDropTargetBar.getEaseInOutInterpolator().getInterpolation(fraction);
                        setAlpha(alphaFraction * 1.0f);
                        // Translation runs from translationDistance down to 0. With a distance of
                        // 120 px it starts at 120, and at an eased fraction of 0.25 it is 120 − 30
                        // = 90.
                        setTranslationY(BottomDropTargetBar.getTranslationDistance(BottomDropTargetBar.this) - (BottomDropTargetBar.getTranslationDistance(BottomDropTargetBar.this) * baseFraction));
                    }
                });
                this.showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAlpha(1.0f);
                        setVisibility(0);
                        setTranslationY(0.0f);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        setAlpha(0.0f);
                        setVisibility(0);
                        setTranslationY(BottomDropTargetBar.getTranslationDistance(BottomDropTargetBar.this));
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
            // In menu folder state the animator is not started and visibility is left untouched,
            // so a hidden bar stays hidden.
            if (!Launcher.getInstance().isMenuFolderState()) {
                this.showAnimator.start();
                return;
            }
            return;
        }
        setVisibility(0);
    }

    /**
     * The bar listens only for drag start and end, while both children listen and also serve as
     * drop targets. Both child fields must already be set by onFinishInflate.
     */
    public void setup(DragController dragController) {
        if (dragController == null) {
            return;
        }
        dragController.addDragListener(this);
        dragController.addDragListener(this.mUninstallBar);
        dragController.addDragListener(this.mCreateFolderBar);
        dragController.addDropTarget(this.mUninstallBar);
        dragController.addDropTarget(this.mCreateFolderBar);
    }

    /**
     * Once the presenter is attached: the bar and its two targets join the drag controller and the
     * bar sits above the navigation bar.
     */
    public void initViews() {
        setup(DragController.getInstance());
        updateBottomMargin();
    }

    /**
     * Registers both children as drop targets at drag start; the controller keeps each target once.
     */
    public void addDropTargets(DragController dragController) {
        if (dragController == null) {
            return;
        }
        dragController.addDropTarget(this.mUninstallBar);
        dragController.addDropTarget(this.mCreateFolderBar);
    }

    /**
     * Covers view animations and the three ValueAnimators but not mAnimatorSet, so callers such as
     * showBar cancel that set separately.
     */
    public final void cancelAnimations() {
        clearAnimation();
        if (this.currentAnimator != null && this.currentAnimator.isRunning()) {
            this.currentAnimator.cancel();
        }
        if (this.hideAnimator != null && this.hideAnimator.isRunning()) {
            this.hideAnimator.cancel();
        }
        if (this.showAnimator != null && this.showAnimator.isRunning()) {
            this.showAnimator.cancel();
        }
    }

    @Override // app.drag.DragController.DragListener
    public void onDragEnd(DragObject dragObject) {
        this.presenter.onDragEnd(dragObject);
    }

    @Override // app.launcher.MultiPickManager.PickedItemsListener
    public void onPickedItemsChanged(List<ItemInfo2> pickedItems) {
        // A null list hides the bar with animation. Any other list, even an empty one, goes
        // through updateStatus, which hides the bar itself when the pick count is 0 or less.
        removeCallbacks(this.mHideRunnable);
        if (pickedItems == null) {
            hideBar(true);
        } else {
            updateStatus(false);
        }
    }

    /**
     * Runs only when both children exist, so before inflation it does nothing.
     */
    public void refreshBackgrounds() {
        if (this.mUninstallBar != null && this.mCreateFolderBar != null) {
            this.mUninstallBar.getBgColorAndDrawable();
            this.mUninstallBar.getBgDrawable();
            this.mCreateFolderBar.getBgColorAndDrawable();
            this.mCreateFolderBar.getBgDrawable();
        }
    }

    @Override // app.uninstall2.PresenterView
    public ScreenChangeListener getPresenter() {
        return this.presenter;
    }

    public void setPresenter(ScreenChangeListener presenter) {
        this.presenter = presenter;
    }

    @Override // app.uninstall2.PresenterView
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a ScreenChangeListener.
        setPresenter((ScreenChangeListener) presenter);
    }

    public void updateBottomMargin() {
        // Descriptions are refreshed even when the margin cannot be set. The margin applies only
        // when the parent uses FrameLayout parameters, with the side-margin factor scaled by
        // column count in multi-window mode and by screen height otherwise.
        ViewDescriptionManager.getInstance().refreshAll();
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            lp.bottomMargin = (int) (LayoutMetrics.getSideMargin() * Launcher.getInstance().getColumnCount());
        } else {
            lp.bottomMargin = (int) (LayoutMetrics.getSideMargin() * LauncherEnvironmentManager.getInstance().getScreenHeight());
        }
        setLayoutParams(lp);
    }

    public UninstallDropTarget getUninstallBar() {
        return this.mUninstallBar;
    }

    public static PathInterpolator getEaseInterpolator() {
        return easeInterpolator;
    }

    public static PathInterpolator getEaseInOutInterpolator() {
        return easeInOutInterpolator;
    }

    /**
     * Static accessor that the animator listeners use to read the current distance on each frame.
     */
    public static float getTranslationDistance(BottomDropTargetBar bottomDropTargetBar) {
        return bottomDropTargetBar.translationDistance;
    }

    /**
     * Unlike hideBar, this returns without effect when the bar is not visible, and it leaves
     * mAnimatorSet running.
     */
    public void hide(boolean isAnim) {
        Logger.d("ShakeDropTargetBar", "hide isAnim=" + isAnim);
        cancelAnimations();
        if (getVisibility() != 0) {
            return;
        }
        // Built lazily on the first visible hide. Later calls restart the same animator.
        if (this.hideAnimator == null) {
            this.hideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            this.hideAnimator.setDuration(350L);
            this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    float baseFraction = BottomDropTargetBar.getEaseInterpolator().getInterpolation(fraction);
                    float alphaFraction = BottomDropTargetBar.getEaseInOutInterpolator().getInterpolation(fraction);
                    setAlpha(1.0f - (alphaFraction * 1.0f));
                    setTranslationY(BottomDropTargetBar.getTranslationDistance(BottomDropTargetBar.this) * baseFraction);
                }
            });
            this.hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setAlpha(1.0f);
                    setVisibility(0);
                    setTranslationY(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(8);
                    setAlpha(0.0f);
                    setTranslationY(0.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        this.hideAnimator.start();
    }

    /**
     * Recomputes both children's enabled state and the bar title from either the active drag
     * (isFromArrangeOperate true) or the current multi-pick. It does nothing when a launcher
     * instance exists outside menu state. Each branch that shows the bar passes isAnim=true to
     * showBar.
     */
    public void updateStatus(boolean isFromArrangeOperate) {
        boolean isAnim;
        boolean createFolderEnable;
        boolean mHasFilter;
        List<ItemInfo2> itemInfos;
        boolean hasSpecial;
        Logger.d("ShakeDropTargetBar", "updateStatus: " + isFromArrangeOperate);
        if (Launcher.getInstance() != null && !Launcher.getInstance().isMenuState()) {
            return;
        }
        // Enable changes on the children animate only if the bar is already on screen, so a hidden
        // bar switches state silently before it slides in.
        if (getVisibility() == 0) {
            isAnim = true;
        } else {
            isAnim = false;
        }
        int pickedCount = MultiPickManager.getInstance().getCount();
        // Folder creation needs at least two picks that are not all in one folder. Otherwise the
        // create-folder target is disabled.
        if (pickedCount > 1 && !MultiPickManager.getInstance().isAllInSameFolder()) {
            if (LauncherEnvironmentManager.getInstance().isPickFilterEnabled()) {
                // With the pick filter on, only movable items count toward the two-item minimum.
                itemInfos = MultiPickManager.getInstance().copyItems().stream().filter(ItemInfo2::isMovable).collect(Collectors.toList());
            } else {
                itemInfos = MultiPickManager.getInstance().copyItems();
            }
            if (itemInfos.size() < 2) {
                mHasFilter = true;
            } else {
                mHasFilter = false;
            }
            // Despite its name, this counts items for which isSuggestOrCopilot is false, the ones
            // that can actually go into a folder.
            int suggestCount = 0;
            for (ItemInfo2 item2 : itemInfos) {
                if (!OblaLinUtils.isSuggestOrCopilot(item2)) {
                    suggestCount++;
                }
            }
            // With 3 picks of which 2 are suggest or copilot items, the count is 1, so folder
            // creation is disabled. With the filter on and only one movable item, it is disabled
            // as well.
            if ((LauncherEnvironmentManager.getInstance().isPickFilterEnabled() && mHasFilter) || suggestCount < 2) {
                createFolderEnable = false;
            } else {
                createFolderEnable = true;
            }
            this.mCreateFolderBar.setEnabledWithAnimation(createFolderEnable, isAnim);
        } else {
            this.mCreateFolderBar.setEnabledWithAnimation(false, isAnim);
        }
        // The drag branch reads the live DragObject. If no drag is active, only the create-folder
        // state set above changes.
        if (isFromArrangeOperate) {
            DragObject dragObject = DragController.getInstance().getDragObject();
            if (dragObject != null) {
                if (dragObject.multiDrag) {
                    InfoItemView[] dragItems = dragObject.getDragItems();
                    boolean mHasPlaic = false;
                    boolean mHasFolder = false;
                    boolean mHasBigWidget = false;
                    // Scans the dragged items. mHasPlaic marks any non-system special item that
                    // can be uninstalled. The scan stops at the first label-showing IconPresenter
                    // item that is special and uninstallable, and for that item the mHasPlaic
                    // check has already run.
                    for (InfoItemView itemView : dragItems) {
                        ItemInfo2 item3 = itemView.getInfo();
                        if (item3 != null) {
                            if (!item3.getAttribute().isSystemApp() && item3.isSpecialType() && item3.isUninstallable()) {
                                mHasPlaic = true;
                            }
                            if ((item3.getItemView() instanceof IconPresenter) && ((IconPresenter) item3.getItemView()).shouldShowLabel()) {
                                if (item3.isSpecialType() && item3.isUninstallable()) {
                                    mHasBigWidget = true;
                                    break;
                                } else if (item3.isShortcutFolder()) {
                                    mHasFolder = true;
                                }
                            }
                            // A system display item counts as a folder when choosing the title,
                            // whether or not it shows a label.
                            if (item3.isSystemDisplayType()) {
                                mHasFolder = true;
                            }
                        }
                    }
                    // This path can only enable uninstall. If no item qualifies, the uninstall
                    // target keeps its earlier state.
                    if (mHasPlaic) {
                        this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                    }
                    // Compact layout always uses the default title. Otherwise a special item picks
                    // the alternate title, then a folder picks the default, and anything else
                    // picks the alternate.
                    if (LauncherEnvironmentManager.getInstance().isCompactLayout()) {
                        showBar(true, this.mDefaultTitle);
                        return;
                    } else if (mHasBigWidget) {
                        showBar(true, this.mAlternateTitle);
                        return;
                    } else if (mHasFolder) {
                        showBar(true, this.mDefaultTitle);
                        return;
                    } else {
                        showBar(true, this.mAlternateTitle);
                        return;
                    }
                } else {
                    ItemInfo2 itemInfo = dragObject.getCurrentDragItem().getInfo();
                    // If the dragged item has no info, uninstall is disabled and the bar is not
                    // shown.
                    if (itemInfo == null) {
                        this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                        return;
                    }
                    // Compact layout, hidden groups, shortcut folders and system display items get
                    // the default title. Uninstall is enabled for all of them except items of type
                    // 10.
                    if (LauncherEnvironmentManager.getInstance().isCompactLayout() || itemInfo.isHiddenGroup() || itemInfo.isShortcutFolder() || itemInfo.isSystemDisplayType()) {
                        if (itemInfo.getType() == 10) {
                            this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                        } else {
                            this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                        }
                        showBar(true, this.mDefaultTitle);
                        return;
                    } else if ((itemInfo.getAttribute().isSystemApp() && (!(itemInfo.getItemView() instanceof IconPresenter) || !((IconPresenter) itemInfo.getItemView()).shouldShowLabel())) || !itemInfo.isUninstallable() || itemInfo.getType() == 36 || itemInfo.getType() == 10) {
                        this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                        showBar(true, this.mAlternateTitle);
                        return;
                    } else {
                        this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                        showBar(true, this.mAlternateTitle);
                        return;
                    }
                }
            }
        } else if (pickedCount <= 0) {
            hideBar(true);
        } else if (LauncherEnvironmentManager.getInstance().isCompactLayout()) {
            this.mUninstallBar.setEnabledWithAnim(true, isAnim);
            showBar(true, this.mDefaultTitle);
        } else {
            // These branches assume copyItems holds at least as many items as getCount reported.
            List<ItemInfo2> items = MultiPickManager.getInstance().copyItems();
            if (pickedCount > 1) {
                Iterator<ItemInfo2> it = items.iterator();
                boolean mHasFolder2 = false;
                // Same scan as the drag branch without the mHasPlaic check. The first special,
                // uninstallable, label-showing item ends the loop.
                while (true) {
                    if (!it.hasNext()) {
                        hasSpecial = false;
                        break;
                    }
                    ItemInfo2 item4 = it.next();
                    if ((item4.getItemView() instanceof IconPresenter) && ((IconPresenter) item4.getItemView()).shouldShowLabel()) {
                        if (item4.isSpecialType() && item4.isUninstallable()) {
                            hasSpecial = true;
                            break;
                        } else if (item4.isShortcutFolder()) {
                            mHasFolder2 = true;
                        }
                    }
                    if (item4.isSystemDisplayType()) {
                        mHasFolder2 = true;
                    }
                }
                // Uninstall is enabled when a special item or a folder is among the picks and
                // disabled otherwise. The title follows the same order as in the drag branch.
                if (hasSpecial) {
                    this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                    showBar(true, this.mAlternateTitle);
                    return;
                } else if (mHasFolder2) {
                    this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                    showBar(true, this.mDefaultTitle);
                    return;
                } else {
                    this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                    showBar(true, this.mAlternateTitle);
                    return;
                }
            } else if (pickedCount == 1) {
                ItemInfo2 itemInfo2 = items.get(0);
                // A null single pick disables uninstall without showing the bar.
                if (itemInfo2 == null) {
                    this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                } else if (itemInfo2.isHiddenGroup() || itemInfo2.isShortcutFolder() || itemInfo2.isSystemDisplayType()) {
                    this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                    showBar(true, this.mDefaultTitle);
                } else if ((itemInfo2.getAttribute().isSystemApp() && (!(itemInfo2.getItemView() instanceof IconPresenter) || !((IconPresenter) itemInfo2.getItemView()).shouldShowLabel())) || !itemInfo2.isUninstallable() || itemInfo2.getType() == 36) {
                    this.mUninstallBar.setEnabledWithAnim(false, isAnim);
                    showBar(true, this.mAlternateTitle);
                } else {
                    this.mUninstallBar.setEnabledWithAnim(true, isAnim);
                    showBar(true, this.mAlternateTitle);
                }
            }
        }
    }

    @Override // android.view.View
    public void onFinishInflate() {
        // The uninstall child is looked up before super.onFinishInflate and the create-folder
        // child after it. Both casts below assume MarginLayoutParams.
        this.mUninstallBar = findViewById(R.id.uninstall_target_bar);
        super.onFinishInflate();
        Resources r = getResources();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.mUninstallBar.getLayoutParams();
        int uninstallMargin = r.getDimensionPixelSize(R.dimen.shake_drop_target_uninstall_margin_end);
        // The resource margin is used only when the screen is unscaled. Otherwise the margin is
        // the fixed-offset factor times screen width, and both children get the same value on
        // opposite sides.
        if (!ScreenScaler.getInstance().isUnscaled()) {
            uninstallMargin = (int) (LayoutMetrics.getFixedOffset() * LauncherEnvironmentManager.getInstance().getScreenWidth());
        }
        lp.setMarginEnd(uninstallMargin);
        this.mUninstallBar.setLayoutParams(lp);
        this.mCreateFolderBar = (CreateFolderDropTarget) findViewById(R.id.create_folder_target_bar);
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) this.mCreateFolderBar.getLayoutParams();
        int createFolderMargin = r.getDimensionPixelSize(R.dimen.shake_drop_target_create_folder_margin_start);
        if (!ScreenScaler.getInstance().isUnscaled()) {
            createFolderMargin = (int) (LayoutMetrics.getFixedOffset() * LauncherEnvironmentManager.getInstance().getScreenWidth());
        }
        lp2.setMarginStart(createFolderMargin);
        this.mCreateFolderBar.setLayoutParams(lp2);
        this.mCreateFolderBar.setContentDescription(this.mCreateFolderBar.getText());
        TalkBackManager.setClickDescription(this.mCreateFolderBar, getResources().getString(R.string.category_of_talkback), getResources().getString(R.string.btn_of_talkback));
        this.mDefaultTitle = r.getString(R.string.uninstall_bar_default_title);
        this.mAlternateTitle = r.getString(R.string.uninstall_bar_alternate_title);
        this.translationDistance = (float) r.getDimensionPixelSize(R.dimen.uninstall_option_out_height);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled resource size is applied as raw
        // pixels to both children.
        int uninstall_text_size = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.uninstall_option_textsize);
        if (this.mUninstallBar != null) {
            this.mUninstallBar.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(uninstall_text_size));
        }
        if (this.mCreateFolderBar != null) {
            this.mCreateFolderBar.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(uninstall_text_size));
        }
        // Backgrounds are loaded only after both children have been found, because
        // refreshBackgrounds skips when either child is missing.
        refreshBackgrounds();
        TalkBackManager.setClickDescription(this.mUninstallBar, getResources().getString(R.string.category_of_talkback), getResources().getString(R.string.btn_of_talkback));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // onTouchEvent is the caller, on ACTION_UP over an enabled child. Uninstall reports the
        // click, sends a config-change callback when in menu state, and then uninstalls all picked
        // items.
        if (v.getId() == this.mUninstallBar.getId()) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportBottomButtonClick(1, 2);
            if (!(Launcher.getInstance() == null || Launcher.getInstance().getConfigListener() == null || !Launcher.getInstance().isMenuState())) {
                Launcher.getInstance().getConfigListener().sendConfigChangeCallback(true);
            }
            this.mUninstallBar.uninstallAllItems();
        } else if (v.getId() == this.mCreateFolderBar.getId()) {
            // Suggest and copilot items are split off. The folder is built only from the remaining
            // items, and a toast says the others were left out.
            ArrayList<ItemInfo2> items = MultiPickManager.getInstance().copyItems();
            ArrayList<ItemInfo2> pickedList = new ArrayList<>();
            boolean hasSuggest = false;
            Iterator<ItemInfo2> it = items.iterator();
            while (it.hasNext()) {
                ItemInfo2 item2 = it.next();
                if (OblaLinUtils.isSuggestOrCopilot(item2)) {
                    hasSuggest = true;
                } else {
                    pickedList.add(item2);
                }
            }
            // If every pick is a suggest or copilot item, the method only logs and returns without
            // any toast.
            if (pickedList.size() <= 0) {
                Logger.d("ShakeDropTargetBar", "pickedList.size()= " + items.size());
                return;
            }
            boolean filterWidgetUnSupport = false;
            String widgetTitle = null;
            Iterator<ItemInfo2> it2 = pickedList.iterator();
            // Stops at the first widget whose span exceeds the supported maximum
            while (it2.hasNext()) {
                ItemInfo2 item = it2.next();
                // Only items of type 50 or 20 are span-checked. With a maximum span of 4, a 4×5
                // item fails because 5 > 4, and no folder is created.
                if (item.getType() == 50 || item.getType() == 20) {
                    int widgetMaxSpan = LauncherEnvironmentManager.getInstance().getMaxWidgetSpan();
                    if (item.getSpanX() > widgetMaxSpan || item.getSpanY() > widgetMaxSpan) {
                        widgetTitle = String.valueOf(item.getTitle());
                        Logger.d("ShakeDropTargetBar", "onDrop :filterWidgetUnSupport: true ：title :" + widgetTitle);
                        filterWidgetUnSupport = true;
                        break;
                    }
                }
            }
            if (!filterWidgetUnSupport) {
                if (hasSuggest) {
                    ToastUtil.showFormattedToast(getContext(), R.string.cannot_move_suggest_picked_for_filter, "");
                }
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportBottomButtonClick(1, 1);
                // With the pick filter on, the origin-folder variant is used. Both calls receive
                // the filtered list.
                if (LauncherEnvironmentManager.getInstance().isPickFilterEnabled()) {
                    this.mCreateFolderBar.createOriginFolder(pickedList, true);
                } else {
                    this.mCreateFolderBar.createFolder(pickedList, true);
                }
                if (Launcher.getInstance() != null) {
                    if (!(Launcher.getInstance().getConfigListener() == null || !Launcher.getInstance().isMenuState())) {
                        Launcher.getInstance().getConfigListener().sendConfigChangeCallback(true);
                    }
                    // If creating the folder emptied the pick, message 32 goes to both the
                    // thumbnail and menu targets through the responsibility chain.
                    if (MultiPickManager.getInstance().getCount() == 0) {
                        LauncherMessage message = new LauncherMessage(32, LauncherMessage.Target.THUMBNAIL);
                        ResponsibilityChainManager.getInstance().sendRequest(message);
                        LauncherMessage message2 = new LauncherMessage(32, LauncherMessage.Target.MENU);
                        ResponsibilityChainManager.getInstance().sendRequest(message2);
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when the span check failed. The first oversized widget's title fills
            // the toast.
            ToastUtil.showFormattedToast(getContext(), R.string.create_folder_limit_toast_for_filter, widgetTitle);
        }
    }

    /**
     * A child that is not VISIBLE never counts as hit. Otherwise its bounds are mapped into this
     * bar's coordinates and tested against the event's local x and y.
     */
    public final boolean isTouchInside(View view, MotionEvent event) {
        if (view.getVisibility() != 0) {
            return false;
        }
        setupLocation(view);
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        return this.mHitRect.contains(eventX, eventY);
    }

    @Override // android.view.View, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches over either visible child are taken from the children, so this bar's
        // onTouchEvent handles press colouring and clicks for them.
        if (isTouchInside(this.mUninstallBar, ev) || isTouchInside(this.mCreateFolderBar, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // On ACTION_DOWN (0), the first visible, enabled child under the finger turns the
            // press colour. Returning true keeps the rest of the gesture coming to this view.
            // Every child is cast to TextView, so any other child type would throw.
            case 0:
                for (int i = 0; i < getChildCount(); i++) {
                    TextView text = (TextView) getChildAt(i);
                    if (text.getVisibility() == 0 && isTouchInside(text, event) && text.isEnabled()) {
                        text.setTextColor(getResources().getColor(R.color.uninstall_bar_press_text_color, null));
                        return true;
                    }
                }
                break;
            // On ACTION_UP (1), each visible, enabled child under the finger is clicked, and then
            // every child's colour is reset.
            case 1:
                for (int i2 = 0; i2 < getChildCount(); i2++) {
                    TextView text2 = (TextView) getChildAt(i2);
                    if (text2.getVisibility() == 0 && isTouchInside(text2, event) && text2.isEnabled()) {
                        onClick(text2);
                    }
                }
                // Enabled children return to full-alpha text and disabled ones to 0.2 alpha of the
                // same base colour.
                for (int i3 = 0; i3 < getChildCount(); i3++) {
                    TextView text3 = (TextView) getChildAt(i3);
                    if (text3.isEnabled()) {
                        text3.setTextColor(ColorUtils.withAlpha(1.0f, this.mUninstallTextColor));
                    } else {
                        text3.setTextColor(ColorUtils.withAlpha(0.2f, this.mUninstallTextColor));
                    }
                }
                break;
            // On ACTION_CANCEL (3), the colours reset without any click.
            case 3:
                for (int i4 = 0; i4 < getChildCount(); i4++) {
                    TextView text4 = (TextView) getChildAt(i4);
                    if (text4.isEnabled()) {
                        text4.setTextColor(ColorUtils.withAlpha(1.0f, this.mUninstallTextColor));
                    } else {
                        text4.setTextColor(ColorUtils.withAlpha(0.2f, this.mUninstallTextColor));
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Writes into the shared mHitRect, so a result is valid only until the next call.
     */
    public void setupLocation(View view) {
        RegionPointUtil.getViewRectInParent(view, this, this.mHitRect);
    }
}
