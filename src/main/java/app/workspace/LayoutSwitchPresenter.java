/*
 * Runs the launcher's bottom layout-switch panel, swapping it with the hotseat. Launcher messages
 * reach handleItem, which passes state changes to onLauncherStateChanged; a move from WORKSPACE to
 * LAYOUT_SWITCH calls enterLayoutSwitchMode and the reverse calls exitLayoutSwitchMode. Both go
 * through getShowHideAnimator, which compares the request with the shared showing flag, so a
 * request that matches the current state changes nothing. Showing first reloads the layout option
 * list and pushes the current layout name to the bottom view through notifyCurrentScreenChange.
 * canHandle accepts only messages aimed at every receiver.
 */
package app.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import anim2.AnimatorCallbackAdapter;

import app.launcher.base.ResponsibilityItem;
import app.launcher.layout.LayoutSwitchManager;
import app.launcher.LauncherModel;
import app.layout.metrics.SpacingDescription;
import app.layout.metrics.ViewDescriptionManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.layoutswitch.LayoutSwitchBottomView;

import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;

import log2.Logger;

import app.util3.LauncherUtilities;
import app.util3.TraceHelper;

/**
 * 布局切换底部界面的控制器。
 */
public class LayoutSwitchPresenter extends ResponsibilityItem implements LauncherListener {
    private static final String TAG = "Launcher.LayoutSwitchBottomUiPresenter";
    /**
     * 布局选项列表
     */
    public static String[] layoutSizes = {"4X6", "5X7"};
    /**
     * 布局选项预设列表
     */
    public static String[] presetLayoutSizes = {"4X7", "5X9", "4X6"};
    /**
     * 切换底部操作界面的显示状态
     */
    public boolean showing = false;

    /**
     * 当前布局名字
     */
    public String currentLayout;
    /**
     * 底部视图
     */
    public LayoutSwitchBottomView bottomView;
    /**
     * Used in the constructor to obtain the model, and reLoadPreviews does nothing while it is
     * null.
     */
    public Context context;
    /**
     * 数据管理
     */
    public LauncherModel dataManager;

    /**
     * The model comes from the LauncherModel singleton for this context; reLoadPreviews returns
     * early if it is null.
     */
    public LayoutSwitchPresenter(Context context, LayoutSwitchBottomView bottomView) {
        this.context = context;
        this.bottomView = bottomView;
        this.dataManager = LauncherModel.getInstance(context);
    }

    /**
     * Returns false in every case, including after a state-change message has been acted on.
     */
    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {
            // 状态变化消息
            case 40:
                // Plain cast: a type 40 message that is not a StateChangeMessage would throw
                // ClassCastException here.
                StateChangeMessage stateChangeMessage = (StateChangeMessage) message;
                onLauncherStateChanged(stateChangeMessage.getState(), stateChangeMessage.getOldState());
                return false;
            default:
                return false;
        }
    }

    /**
     * 显示布局切换
     *
     * @param fadeIn 是否带有动画，如果为true，则带有alpha变化动画
     */
    public void enterLayoutSwitchMode(boolean fadeIn) {
        // When the custom layout container can open and the workspace is translated, the container
        // is snapped back to the launcher page, but only if the new layout is available.
        boolean showCustomBar = CustomLayoutContainer.canOpenMirafen() && Launcher.getInstance().isWorkspaceTranslated();
        if (showCustomBar) {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "enterLayoutSwitchMode CustomLayoutContainer show");
            }
            if (LauncherUtilities.isNewLayoutAvailable()) {
                Launcher.getInstance().getCustomLayoutContainer().snapToLauncherPage();
            }
        }
        // An animator comes back only when fadeIn is true and the state really changes; otherwise
        // the views are already set or nothing was needed, null is returned and duration and start
        // are skipped.
        Animator anim = getShowHideAnimator(true, fadeIn);
        if (anim != null) {
            anim.setDuration(300);
            // Each override only calls super, so the listener adds no behaviour of its own.
            anim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onStart(Animator animation) {
                    super.onStart(animation);
                }

                @Override
                public void onEnd(Animator animation) {
                    super.onEnd(animation);
                }

                @Override
                public void onCancel(Animator animation) {
                    super.onCancel(animation);
                }
            });
            anim.start();
        }
    }

    /**
     * 消除布局切换
     *
     * @param fadeIn 是否带有动画，如果为true，则带有alpha变化动画
     */
    public void exitLayoutSwitchMode(boolean fadeIn) {
        // The trace spans the hide request and the draw latch step below, and is ended at the end
        // of the method.
        TraceHelper.instance.beginTraceWithResult("exitLayoutSwitchMode");
        Animator anim = getShowHideAnimator(false, fadeIn);
        if (anim != null) {
            anim.setDuration(300);
            anim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onStart(Animator animation) {
                    super.onStart(animation);
                }

                @Override
                public void onEnd(Animator animation) {
                    super.onEnd(animation);
                }

                @Override
                public void onCancel(Animator animation) {
                    super.onCancel(animation);
                }
            });
            anim.start();
        }
        // Whether or not a hide happened, the secondary loader's draw latch, if there is one, is
        // forced to end its countdown, labelled with this method's name.
        LauncherLoadManager.DrawLatch drawLatch = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getSecondaryLoader();
        if (drawLatch != null) {
            drawLatch.forceEndCountDown("exitLayoutSwitchMode");
        }

        TraceHelper.instance.endTraceInstance();
    }

    /**
     * Builds or applies the swap between bottom panel and hotseat. With fadeIn it returns an
     * unstarted 0..1 ValueAnimator that moves both views; without it, it sets the final values at
     * once and returns null. The showing flag is updated in both paths.
     */
    @SuppressLint("NewApi")
    public Animator getShowHideAnimator(final boolean show, boolean fadeIn) {
        Launcher launcher = Launcher.getInstance();
        Logger.debug(TAG, "getShowHideAnim mShow:" + showing + ", show:" + show + ", launcher:" + (launcher != null));
        // Nothing happens and null is returned when the request equals showing or there is no
        // launcher instance; for example showing false with show true goes on, showing true with
        // show true stops here.
        if (showing != show && launcher != null) {
            final Hotseat hotseat = launcher.getHotseat();
            final View iconView = launcher.getIconView();
            final View bottom = bottomView;
            // Showing fades the bottom panel from 0 to 1 and the hotseat from 1 to 0; hiding
            // reverses both.
            final float startAlphaBottom = show ? 0f : 1f;
            final float endAlphaBottom = show ? 1f : 0f;
            final float startAlphaHotseat = show ? 1f : 0f;
            final float endAlphaHotseat = show ? 0f : 1f;
            final ViewDescriptionManager manager = ViewDescriptionManager.getInstance();
            // The icon spacing is read after refreshAll, so it comes from the refreshed
            // descriptions.
            manager.refreshAll();
            final SpacingDescription spacing = manager.getAppIcon();
            if (show) {
                // The option list and layout name are reloaded before any view moves, so the panel
                // shows current data once visible.
                reLoadPreviews();
            }
            final float startTranslationBottom = bottom.getTranslationY();
            // With spacing 24 and a bottom height of 200, showing moves the panel to -24 and
            // hiding to 176; the hotseat moves down by its own height when showing and back to 0
            // when hiding.
            final float endTranslationBottom = show ? -spacing.getSpacing() : bottom.getMeasuredHeight() - spacing.getSpacing();
            final float startTranslationHotseat = hotseat.getTranslationY();
            final float endTranslationHotseat = show ? hotseat.getMeasuredHeight() : 0;
            if (fadeIn) {
                // Each frame interpolates linearly from the captured start values, which are the
                // current translations, so a swap begun midway continues from where the views are;
                // at ratio 0.5 while showing, both alphas are 0.5.
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float ratio = (float) valueAnimator.getAnimatedValue();
                        bottom.setAlpha(startAlphaBottom + (endAlphaBottom - startAlphaBottom) * ratio);
                        bottom.setTranslationY(startTranslationBottom + (endTranslationBottom - startTranslationBottom) * ratio);
                        hotseat.setAlpha(startAlphaHotseat + (endAlphaHotseat - startAlphaHotseat) * ratio);
                        hotseat.setTranslationY(startTranslationHotseat + (endTranslationHotseat - startTranslationHotseat) * ratio);
                        // While hiding, the drag layer alpha follows the ratio from 0 up to fully
                        // opaque; the launcher is fetched again on every frame and skipped if
                        // gone.
                        if (!show) {
                            Launcher launcher_alpha = Launcher.getInstance();
                            if (launcher_alpha != null) {
                                launcher_alpha.getDragLayer().setAlpha(ratio);
                            }
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Android calls onAnimationEnd after a cancel too, so a cancelled swap
                        // still snaps to its end values.
                        super.onAnimationCancel(animation);
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The final values are written explicitly so they hold exactly whatever
                        // the last frame reached; hardware layers are then dropped.
                        bottom.setAlpha(endAlphaBottom);
                        bottom.setTranslationY(endTranslationBottom);
                        hotseat.setAlpha(endAlphaHotseat);
                        hotseat.setTranslationY(endTranslationHotseat);
                        bottom.setLayerType(View.LAYER_TYPE_NONE, null);
                        hotseat.setLayerType(View.LAYER_TYPE_NONE, null);
                        bottom.setVisibility(show ? View.VISIBLE : View.GONE);
                        // The hotseat becomes INVISIBLE rather than GONE while showing, so it
                        // keeps its layout space.
                        hotseat.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Hardware layers are used only for the length of the animation, and both
                        // views are made visible so both can be seen while they cross-fade.
                        bottom.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        hotseat.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        bottom.setVisibility(View.VISIBLE);
                        hotseat.setVisibility(View.VISIBLE);
                        if (iconView != null) {
                            iconView.setAlpha(1f);
                            iconView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                        Launcher launcher1 = Launcher.getInstance();
                        // Only when showing, the layout switch manager gets the default row and
                        // column counts and the launcher enters LAYOUT_SWITCH as the animation
                        // starts.
                        if (launcher1 != null && show) {
                            final int[] defaultLayoutCount = LauncherUtilities.getDefaultLayoutCount();
                            LayoutSwitchManager.getInstance().setCurrentCount(defaultLayoutCount[0], defaultLayoutCount[1]);
                            launcher1.setLauncherState(Launcher.LauncherState.LAYOUT_SWITCH, null);
                        }
                    }
                });
                if (!show) {
                    // Clearing the name makes the next notifyCurrentScreenChange rebuild it from
                    // the default counts.
                    currentLayout = null;
                }
                // The flag is set before the animator is returned and started, so any further
                // request for the same state made while it runs gets null.
                showing = show;
                return animator;
            } else {
                // Immediate path: end values are applied directly, with no hardware layers and no
                // drag layer fade.
                bottom.setAlpha(endAlphaBottom);
                bottom.setTranslationY(endTranslationBottom);
                hotseat.setAlpha(endAlphaHotseat);
                hotseat.setTranslationY(endTranslationHotseat);
                bottom.setVisibility(show ? View.VISIBLE : View.GONE);
                hotseat.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                if (!show) {
                    currentLayout = null;
                }
                if (iconView != null) {
                    iconView.setAlpha(1f);
                    iconView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                // The drag layer is made visible through the shared helper, using a fresh
                // Launcher.getInstance() call rather than the local launcher.
                LauncherUtilities.setViewsVisible("getShowHideAnim", Launcher.getInstance().getDragLayer());
                if (show) {
                    // Same count and state update as at the animation start, done at once here.
                    final int[] defaultLayoutCount = LauncherUtilities.getDefaultLayoutCount();
                    LayoutSwitchManager.getInstance().setCurrentCount(defaultLayoutCount[0], defaultLayoutCount[1]);
                    launcher.setLauncherState(Launcher.LauncherState.LAYOUT_SWITCH, null);
                }
            }
            // Null is returned even though the change was applied, which is why callers skip
            // duration and start.
            showing = show;
            return null;
        }
        return null;
    }

    /**
     * 通知当前屏幕发生了变化
     *
     * @param animation  是否有动画
     * @param isReLayout 是否重新排版
     * @param changePage 变化到的目标屏
     */
    public void notifyCurrentScreenChange(boolean animation, boolean isReLayout, int changePage) {
        // A relayout request only forwards the target page to the bottom view and returns, leaving
        // currentLayout untouched.
        if (Logger.isLoggable) {
            Logger.debug(TAG, "notifyCurrentScreenChange");
        }
        if (isReLayout) {
            bottomView.notifyCurrentScreenChange(false, changePage);
            return;
        }
        // A null or empty name is built from the default counts, for example {4, 6} gives "4X6",
        // and then passed to the bottom view.
        if (currentLayout == null || TextUtils.isEmpty(currentLayout)) {
            int[] currentLayoutCount = LauncherUtilities.getDefaultLayoutCount();
            this.currentLayout = currentLayoutCount[0] + "X" + currentLayoutCount[1];
        }
        bottomView.updateView(currentLayout);
    }

    /**
     * 布局状态改变了
     *
     * @param state    目标状态
     * @param oldState 之前状态
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        // Only two transitions act: LAYOUT_SWITCH to WORKSPACE restores accessibility and hides
        // the panel without animation, WORKSPACE to LAYOUT_SWITCH hides the workspace from
        // accessibility and shows the panel with a fade; every other pair does nothing.
        Logger.debug(TAG, "onLauncherStateChanged state:" + state + ",oldState:" + oldState);
        switch (state) {
            case WORKSPACE:
                if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
                    if (Launcher.getInstance() != null) {
                        if (Launcher.getInstance().getWorkspace() != null) {
                            ViewCompat.setImportantForAccessibility(Launcher.getInstance().getWorkspace(),
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        }
                    }
                    exitLayoutSwitchMode(false);
                }

                break;

            case LAYOUT_SWITCH:
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    if (Launcher.getInstance() != null) {
                        if (Launcher.getInstance().getWorkspace() != null) {
                            // NO_HIDE_DESCENDANTS makes accessibility services skip the workspace
                            // and all its children while the panel is up.
                            ViewCompat.setImportantForAccessibility(Launcher.getInstance().getWorkspace(),
                                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                    enterLayoutSwitchMode(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新加载预览图
     */
    public void reLoadPreviews() {
        // Returns early when context, launcher or model is null; otherwise it resets the option
        // list and refreshes the layout name.
        if (Logger.isLoggable) {
            Logger.debug(TAG, "reLoadPreviews");
        }
        if (context == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || dataManager == null) {
            return;
        }
        // These counts come from getDefaultLayoutCounts with the launcher, and the resulting name
        // is only logged.
        final int[] defaultLayoutCount = LauncherUtilities.getDefaultLayoutCounts(launcher);
        final String backupLayout = defaultLayoutCount[0] + "X" + defaultLayoutCount[1];
        Logger.debug(TAG, "backupLayout :" + backupLayout);
        // The static list is replaced by a copy of the presets, so after the first reload it holds
        // "4X7", "5X9" and "4X6" rather than its first two entries, for every instance.
        layoutSizes = new String[presetLayoutSizes.length];
        for (int i = 0; i < presetLayoutSizes.length; ++i) {
            layoutSizes[i] = presetLayoutSizes[i];
        }

        // isReLayout is false, so page -1 is not used; only the layout name is rebuilt if empty
        // and pushed to the view.
        notifyCurrentScreenChange(false, false, -1);

    }

    /**
     * Logs each call and accepts a message only when its target is ALL.
     */
    @Override
    public boolean canHandle(LauncherMessage message) {
        Logger.debug(TAG, "shouldHandleRequest");
        return message.target == LauncherMessage.Target.ALL;
    }
}
