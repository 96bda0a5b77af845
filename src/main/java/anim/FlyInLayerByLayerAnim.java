/*
 * Plays an unlock animation for the workspace page in view. lockAnim (or rePrepareAnim) cancels
 * any run, then prepareHiddenPage records that page and hides its items, the hotseat, the slider
 * indicator and the all-apps guide view. play clears the six level lists, and startFlyIn sorts the
 * page's items into levels by grid cell. It then plays one delayed scale animator per non-empty
 * level, together with a fade-in and a bottom-bar slide-up. When that first set ends, a rebound
 * set scales every item from its level's resting scale to 1 and returns the bottom bar to
 * translation 0, then clears flags, runs the stored callback and releases the performance request.
 * The level lists, hiddenPage and cellCountY are shared by both sets, so the lists must stay
 * filled until the rebound's end listeners have run.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Trace;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import app.launcher.changed.ChangedManager;
import app.perf.PerformanceManager;
import app.util3.AnimConfigProvider;
import app.util3.SpecialAiIconUtils;
import log2.Logger;
import anim2.AnimatorCallbackAdapter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 图标/文件夹/widget 以桌面中心点为基准分层的飞入动画：
 * 按照与中心点的距离将当前页的 view 划分为最多 6 层，第 n 层的缩放动画比第 n-1 层晚一个固定间隔开始，
 * 同时透明度由 0 变为 1；第一段结束后，所有 view 从各层的缩放值回弹到 1，底部栏同时回到原位。
 */

public class FlyInLayerByLayerAnim extends AbstractAnim {

    private static final String TAG = "Launcher.FlyInLayerByLayerAnimV2";

    /**
     * 按照层级进行上浮的 view 列表
     */
    public ArrayList<View> level1Views = new ArrayList<>();
    /**
     * Together with level1Views, these hold each animated view at most once per run and are filled
     * by distributeViewsToLevels. A list's number is the level passed to makeScaleAnimatorByLevel,
     * so it fixes that view's start delay and resting scale.
     */
    public ArrayList<View> level2Views = new ArrayList<>();
    public ArrayList<View> level3Views = new ArrayList<>();
    public ArrayList<View> level4Views = new ArrayList<>();
    public ArrayList<View> level5Views = new ArrayList<>();
    /**
     * Filled only when the page has at least seven rows: edge-column items below row index 5 land
     * here.
     */
    public ArrayList<View> level6Views = new ArrayList<>();

    // 第一段动画
    public AnimatorSet flyInAnimatorSet = null;
    // 第二段动画
    public AnimatorSet reboundAnimatorSet = null;

    /**
     * Clip flags saved by setClipChildrenForAnim(true) and written back by its false call. They
     * start false, so a restore with no prior save turns clipping off.
     */
    public boolean clipChildrenWorkspace;
    public boolean clipChildrenHotseat;
    /**
     * Page index recorded by prepareHiddenPage. If the user is on a different page when the
     * animation starts or ends, UnLockAnimManager resets icons for that case.
     */
    public int hiddenPage;

    /**
     * Row count of the animated page, refreshed in startFlyIn before views are sorted.
     * getScaleForLevel divides by it and the sixth-level rule tests it; the default of 1 keeps
     * that division nonzero before the first run.
     */
    public int cellCountY = 1;
    /**
     * Symmetric ease-in-out cubic curve with control points (0.33, 0) and (0.67, 1). Here it
     * drives only the 300 ms fade-in.
     */
    @SuppressLint("NewApi")
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Filled once by initConfig from the constructor; every duration, delay, scale and
     * interpolator used below is read from it.
     */
    public final LayerConfig config = new LayerConfig();

    public FlyInLayerByLayerAnim() {
        initConfig();
    }
    /**
     * 配置类，管理所有动画参数
     */
    public static class LayerConfig {
        // 缩放配置
        public float startScale;
        /**
         * Each level's resting scale lies between minScale and endScale, spread linearly by
         * getScaleForLevel.
         */
        public float endScale;
        public float minScale;
        /**
         * Value every level animator starts from, so items begin six times larger and shrink
         * toward their resting scale around the shared centre point.
         */
        public float scaleStartValue;
        public float baseScale;

        // 时间配置
        public final TimingConfig flyConfig = new TimingConfig();
        /**
         * Times the rebound set. Its duration is the second phase's length, and getDuration adds
         * it to flyConfig's duration.
         */
        public final TimingConfig timingConfig = new TimingConfig();

        // 底部栏位移配置
        public final ScaleConfig scaleConfig = new ScaleConfig();
        /**
         * scaleConfig times the bottom bar's slide-up in the first phase, and its scale is used as
         * the starting translationY in pixels. alphaConfig's scale is the overshoot above the
         * bar's original translation, and its interpolator eases the rebound back to 0.
         */
        public final ScaleConfig alphaConfig = new ScaleConfig();

        // 时间配置子类
        public static final class TimingConfig {
            public long duration;
            public long delay;
            @SuppressLint("NewApi")
            public Interpolator interpolator;
        }

        // 底部栏位移配置子类
        public static final class ScaleConfig {
            public long duration;
            public float scale;
            @SuppressLint("NewApi")
            public Interpolator interpolator;
            public long delay;
        }
    }

    public final void initConfig(){
        // 缩放配置
        LayerConfig config = this.config;
        // With these values, level 1 starts at 0 ms and runs 550 ms, while level 6 starts at 280
        // ms and runs 270 ms, so every level ends at 550 ms. The rebound then runs 400 ms, for 950
        // ms in total.
        config.startScale = 0.1f;
        config.endScale = 0.99f;
        config.minScale = 0.975f;
        config.scaleStartValue = 6.0f;
        config.baseScale = 6.0f;

        // 时间配置
        config.flyConfig.duration = 550;
        config.flyConfig.delay = 56;
        // Interpolators are fetched from the provider once, at construction; this instance keeps
        // those objects for every later run.
        config.flyConfig.interpolator = AnimConfigProvider.getInstance().getPrimaryInterpolator();
        config.timingConfig.duration = 400;
        config.timingConfig.interpolator = AnimConfigProvider.getInstance().getSecondaryInterpolator();

        // 底部栏位移配置
        config.scaleConfig.duration = 400;
        // The bottom bar starts 900 px below its place, waits 200 ms, then rises for 400 ms.
        config.scaleConfig.scale = 900;
        config.scaleConfig.interpolator = AnimConfigProvider.getInstance().getPrimaryInterpolator();
        config.scaleConfig.delay = 200;
        config.alphaConfig.duration = 450;
        // The slide-up ends 15 px above the bar's original translation. makeHotseatBottomAnimator
        // then brings it to 0 during the rebound.
        config.alphaConfig.scale = 15;
        config.alphaConfig.interpolator = AnimConfigProvider.getInstance().getSecondaryInterpolator();
    }

    @Override
    public int getState() {
        return 3;
    }

    public void rePrepareAnim() {
        // Re-hides the page without the loading and enabled checks that lockAnim applies. Does
        // nothing when the launcher or its drag layer is missing.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            cancel();
            prepareHiddenPage();
        }
    }

    @Override
    public void play() {
        SpecialAiIconUtils.refreshState();
        // distributeViewsToLevels only appends, so entries left from a previous run would
        // otherwise be scaled and faded again.
        clearAllAnimViewList();
        // 开始上浮
        startFlyIn();
    }

    @Override
    public void lockAnim() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        // While loading, the manager is switched off, not merely skipped. The isEnabled check
        // below, and any later one, then refuses.
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            UnLockAnimManager.getInstance().setEnabled(false);
            Logger.warn(TAG, "setFlyLayerByLayer, but launcher is loading, return");
            return;
        }
        if (!UnLockAnimManager.getInstance().isEnabled()) {
            Logger.warn(TAG, "setFlyLayerByLayer, canDoAnim false, return");
            return;
        }
        setKeyguardLockedState();
        // Cancelling before hiding matters: a running set would keep writing scale and alpha onto
        // the views that prepareHiddenPage is about to reset.
        cancel();
        // 上浮缩放隐藏逻辑
        prepareHiddenPage();
        // 通知 DragLayer 状态变更
        UnLockAnimManager.getInstance().setTransparentDragLayer(true);
    }

    @Override
    public void cancel() {
        // Unlike cancel(), end() jumps each animator to its final value and delivers end callbacks
        // to the listeners still attached. The listeners are removed only afterwards.
        if (flyInAnimatorSet != null && flyInAnimatorSet.isRunning()) {
            flyInAnimatorSet.end();
            flyInAnimatorSet.removeAllListeners();
            flyInAnimatorSet = null;
        }

        if (reboundAnimatorSet != null && reboundAnimatorSet.isRunning()) {
            reboundAnimatorSet.end();
            reboundAnimatorSet.removeAllListeners();
            reboundAnimatorSet = null;
        }
        // Runs even when neither set was running.
        UnLockAnimManager.getInstance().setUnlockEnabled(false);
    }

    @Override
    public void resetAnim() {
        // Only a running first phase is cancelled here; a rebound already in progress is left to
        // finish.
        if (flyInAnimatorSet != null && flyInAnimatorSet.isRunning()) {

            flyInAnimatorSet.cancel();
            Logger.debug(TAG, "resetAnim FlyInLayerByLayerAnim.cancel()");
        }
        UnlockAnimFactory.resetAnimState();
    }

    /**
     * 上浮特效执行逻辑
     */
    public final void startFlyIn() {
        // Returns before building any animator when the launcher, drag layer, workspace, page,
        // container or grid size is missing.
        Logger.debug(TAG, "doFlyInLayerByLayerAnim");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }

        // Only the containers are made opaque here. The page items hidden by prepareHiddenPage
        // stay transparent until the fade-in.
        dragLayer.setAlpha(1.0f);
        if (launcher.getHotseat() != null) {
            launcher.getHotseat().setAlpha(1.0f);
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        // The user moved off the page that prepareHiddenPage hid, so that page's icons are reset
        // while a different page is animated.
        int nextPage = workspace.getNextPage();
        if (nextPage != hiddenPage) {
            UnLockAnimManager.getInstance().resetIconForIndex(hiddenPage);
        }

        CellLayout cellLayout = (CellLayout) workspace.getChildAt(nextPage);
        if (cellLayout == null) {
            return;
        }

        // With the default config this is 550 + 400 = 950 ms, the length of the performance
        // request below.
        int perfDuration = (int) (config.flyConfig.duration
                + config.timingConfig.duration);
        cellCountY = cellLayout.getCellCountY();

        Logger.debug(TAG, "doFlyInLayerByLayerAnim: mCurrentY = " + cellCountY +
                ", cellLayout: " + cellLayout.getVisibility() + ", alpha= " + cellLayout.getAlpha() +
                ", workspace: " + workspace.getVisibility() + ", alpha= " + workspace.getAlpha() +
                ", perfDuration:" + perfDuration + ", currentPage:" + cellLayout.getScreenRank() + ",nextPage: " + nextPage);

        ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            return;
        }

        // Pivot target for all items. Both coordinates are half the drag layer's measured width,
        // so a 1080 px wide layer gives (540, 540).
        int[] center = new int[2];
        center[0] = dragLayer.getMeasuredWidth() / 2;
        center[1] = center[0];

        int columns = cellLayout.getCellCountX();
        int rows = cellLayout.getCellCountY();
        // Stops before any level animator exists, so getScaleForLevel never divides by a zero row
        // count from this run.
        if (columns <= 0 || rows <= 0) {
            return;
        }

        Trace.traceBegin(8L, "flyerIn_lockAcquire");
        PerformanceManager.getInstance().requireAppStartPerf(perfDuration, false);
        Trace.traceEnd(8L);

        SliderIndicator sliderIndicator = Launcher.getInstance().getSliderIndicator();
        if (sliderIndicator != null) {
            sliderIndicator.clearAnimation();
            sliderIndicator.setAlpha(0f);
        }

        // Old listeners are dropped before the set is replaced, so the previous first-phase end
        // handler cannot later start a rebound against this run's lists.
        if (flyInAnimatorSet != null) {
            flyInAnimatorSet.removeAllListeners();
        }
        flyInAnimatorSet = new AnimatorSet();

        // 按照与桌面中心点在 x 轴和 y 轴上的距离，将图标分组
        distributeViewsToLevels(shortcutAndWidgetContainer, columns, rows);

        // Level animators for empty lists come back null, as does the bottom animator when the
        // hotseat or indicator is missing; playAnimators skips them.
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(makeScaleAnimatorByLevel(center, 1, "icon_1", level1Views));
        animators.add(makeScaleAnimatorByLevel(center, 2, "icon_2", level2Views));
        animators.add(makeScaleAnimatorByLevel(center, 3, "icon_3", level3Views));
        animators.add(makeScaleAnimatorByLevel(center, 4, "icon_4", level4Views));
        animators.add(makeScaleAnimatorByLevel(center, 5, "icon_5", level5Views));
        animators.add(makeScaleAnimatorByLevel(center, 6, "icon_6", level6Views));
        animators.add(makeWidgetAndIconAlphaAnimator());
        animators.add(makeBottomEnterAnimator());

        // All entries are played together. The stagger between levels comes only from each
        // animator's start delay.
        playAnimators(animators);


        // Added to the rebound set after that set's own end listener, so the flag reset, callback
        // and performance release run first. Layer types are restored before the lists are
        // cleared, because updateLayerType reads the lists.
        AnimatorCallbackAdapter p2ListenerAdapter = new AnimatorCallbackAdapter("FlyInLayerByLayer-p2") {
            @Override
            public void onStart(Animator animation ) {
                Logger.debug(TAG, "doFlyInLayerByLayerAnim p2 animStart");
            }

            @Override
            public void onEnd(Animator animation ) {
                Logger.debug(TAG, "doFlyInLayerByLayerAnim p2 animEnd");
                setLayerStateAndControls(false);
                // Closes the trace section opened in the first phase's onStart.
                Trace.traceEnd(8L);
                clearAllAnimViewList();
                FlyInLayerByLayerAnim.this.onUnlockAnimFinish();
            }
        };

        AnimatorCallbackAdapter p1ListenerAdapter = new AnimatorCallbackAdapter("FlyInLayerByLayer-p1") {
            @Override
            public long getDuration() {
                return config.flyConfig.duration;
            }

            @Override
            public void onStart(Animator animation ) {
                // Example: round(0.1 × 550) = 55, so the changed handler below is disabled for 550
                // + 400 − 55 = 895 ms.
                int startTime = Math.round(config.startScale * config.flyConfig.duration);
                Logger
                        .debug(
                                TAG, "doFlyInLayerByLayerAnim p1 animStart" + " startTime = " + startTime + ",animDuration:" + animation.getTotalDuration());
                FlyInLayerByLayerAnim.this.onUnlockAnimStart();
                FlyInLayerByLayerAnim.this.resetUnlockAnim();
                Trace.traceBegin(8L, "FlyInLayer-part1");

                // Saves and turns off child clipping on the workspace and hotseat for the first
                // phase; onEnd restores the saved values.
                setClipChildrenForAnim(true);
                ChangedManager changedManager = ChangedManager.getInstance(Launcher.getInstance());
                long duration = config.flyConfig.duration + config.timingConfig.duration - startTime;
                changedManager.disableChangedHandler(duration, "doFlyInLayerByLayerAnim");
                // Switches on hardware layers for every sorted view, the hotseat icons and the
                // indicator while they animate.
                setLayerStateAndControls(true);
            }

            @Override
            public void onEnd(Animator animation ) {
                Logger.debug(TAG, "doFlyInLayerByLayerAnim p1 animEnd");
                if (dragLayer != null) {
                    dragLayer.setAlpha(1f);
                    dragLayer.setScaleX(1F);
                    dragLayer.setScaleY(1F);
                }

                if (Launcher.getInstance() != null
                        && Launcher.getInstance().getHotseat() != null
                        && Launcher.getInstance().isWorkspaceState2()) {
                    Launcher.getInstance().getHotseat().setAlpha(1F);
                }

                // The rebound walks the same container and grid size captured when this run
                // started, rather than the level lists.
                reboundAnimatorSet = createReboundSet(columns, rows, shortcutAndWidgetContainer);
                reboundAnimatorSet.addListener(p2ListenerAdapter);
                reboundAnimatorSet.start();
                // Clipping is restored right after the rebound starts, so the second phase runs
                // with the saved clip settings.
                setClipChildrenForAnim(false);
                animators.clear();
            }

            @Override
            public void onCancel(Animator animation ) {
                // Cancellation only re-enables the changed handler; this method does not build the
                // rebound.
                ChangedManager.getInstance(Launcher.getInstance()).enableChangedHandler("FlyInLayerByLayer-cancel");
            }
        };

        flyInAnimatorSet.addListener(p1ListenerAdapter);

        flyInAnimatorSet.start();
    }

    public final void setClipChildrenForAnim(boolean disable) {
        // A true call must come before each false call: true saves the current flags that false
        // writes back. A second true before false would save the already-disabled state.
        if (Launcher.getInstance() == null) {
            return;
        }
        if (disable) {
            if (Launcher.getInstance().getWorkspace() != null) {
                clipChildrenWorkspace = Launcher.getInstance().getWorkspace().getClipChildren();
                Launcher.getInstance().getWorkspace().setClipChildren(false);
            }
            if (Launcher.getInstance().getHotseat() != null) {
                clipChildrenHotseat = Launcher.getInstance().getHotseat().getClipChildren();
                Launcher.getInstance().getHotseat().setClipChildren(false);
            }
        } else {
            if (Launcher.getInstance().getWorkspace() != null) {
                Launcher.getInstance().getWorkspace().setClipChildren(clipChildrenWorkspace);
            }
            if (Launcher.getInstance().getHotseat() != null) {
                Launcher.getInstance().getHotseat().setClipChildren(clipChildrenHotseat);
            }
        }
    }

    @SuppressLint("NewApi")
    public final void prepareHiddenPage() {
        // Records the page about to be shown and hides it item by item for startFlyIn to reveal.
        // It must run before play so that hiddenPage names the page play will animate.
        if (Launcher.getInstance() == null) {
            Logger.debug(TAG, "launcher is null");
            return;
        }
        Workspace workspace = Launcher.getInstance().getWorkspace();
        if (workspace == null) {
            Logger.debug(TAG, "workspace is null");
            return;
        }
        hiddenPage = workspace.getNextPage();
        Logger.debug(TAG, "HiddenPage " + hiddenPage);
        CellLayout cellLayout = (CellLayout) workspace.getChildAt(hiddenPage);
        if (cellLayout == null) {
            Logger.debug(TAG, "cellLayout is null");
            return;
        }
        Logger.debug(TAG, "setFlyLayerByLayer currentPag:" + cellLayout.getScreenRank());
        ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            Logger.debug(TAG, "shortcutAndWidgetContainer is null");
            return;
        }
        // The container itself gets no offscreen layer; updateLayerType sets layers per item
        // during the animation.
        shortcutAndWidgetContainer.setLayerType(View.LAYER_TYPE_NONE, null);

        int countX = cellLayout.getCellCountX();
        int countY = cellLayout.getCellCountY();
        if (countX <= 0 || countY <= 0) {
            Logger.debug(TAG, "cellCountX or cellCountY is 0");
            return;
        }
        // The set makes sure each view is reset once, even if several cells return the same view.
        Set<View> processedViews = new HashSet<>();
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                View v = shortcutAndWidgetContainer.getChildAtCell(x, y);
                if (v == null || processedViews.contains(v)) {
                    continue;
                }
                processedViews.add(v);
                v.setAlpha(0f);
                v.clearAnimation();
                v.setScaleX(1F);
                v.setScaleY(1F);
                // Scale returns to 1 with a centred pivot. prepareViewsForScale later moves the
                // pivot to the shared centre point.
                v.setPivotX(v.getMeasuredWidth() / 2);
                v.setPivotY(v.getMeasuredHeight() / 2);
            }
        }
        processedViews.clear();
        Hotseat hotseat = Launcher.getInstance().getHotseat();
        if ( hotseat != null) {
            hotseat.clearAnimation();
            // The hotseat is hidden as one view. Its icons are made opaque only by the bottom
            // animator's onStart, and startFlyIn restores the hotseat's own alpha.
            hotseat.setAlpha(0f);
            CellLayout hotSeatCellLayout = hotseat.getContent();
            if (hotSeatCellLayout != null) {
                for (int x = 0; x < hotSeatCellLayout.getCellCountX(); x++) {
                    View v = hotSeatCellLayout.getViewAt(x, 0);
                    if (v != null) {
                        v.clearAnimation();
                        // Pivots are set only for measured views, so an icon not yet laid out
                        // keeps its current pivot instead of getting 0.
                        if (v.getMeasuredWidth() > 0) {
                            v.setPivotX(v.getMeasuredWidth() * 1.0f / 2);
                        }
                        if (v.getMeasuredHeight() > 0) {
                            v.setPivotY(v.getMeasuredHeight() * 1.0f / 2);
                        }
                    }
                }
            }
        }

        View sliderIndicator = Launcher.getInstance().getSliderIndicator();
        // Hidden here, and again in startFlyIn; the bottom animator's onStart makes it visible.
        if (sliderIndicator != null) {
            sliderIndicator.clearAnimation();
            sliderIndicator.setAlpha(0f);
            sliderIndicator.setScaleX(1F);
            sliderIndicator.setScaleY(1F);
            sliderIndicator.setPivotX(sliderIndicator.getMeasuredWidth() * 1.0f / 2);
            sliderIndicator.setPivotY(sliderIndicator.getMeasuredHeight() * 1.0f / 2);
        }

        AllAppGuideLottieAnimationView allAppGuideLottieAnimationView = Launcher.getInstance().getAllAppGuideView();
        if (allAppGuideLottieAnimationView != null) {
            allAppGuideLottieAnimationView.resetGuideAnim();
            allAppGuideLottieAnimationView.setAlpha(0f);
            allAppGuideLottieAnimationView.setScaleX(1F);
            allAppGuideLottieAnimationView.setScaleY(1F);
            allAppGuideLottieAnimationView.setPivotX(allAppGuideLottieAnimationView.getMeasuredWidth() * 1.0f / 2);
            allAppGuideLottieAnimationView.setPivotY(allAppGuideLottieAnimationView.getMeasuredHeight() * 1.0f / 2);
        }
    }

    public final void playAnimators(final ArrayList<Animator> animators) {
        // Each non-null animator gets its own play() call with no before/after link, so all start
        // when the set starts. flyInAnimatorSet must already exist.
        if (animators != null && animators.size() > 0) {
            for (Animator anim : animators) {
                if (anim != null) {
                    flyInAnimatorSet.play(anim);
                }
            }
        }
    }

    public final void setLayerStateAndControls(boolean layered) {
        // Called with true when the first phase starts and false after the rebound ends. Only
        // views still in the level lists are affected, so the false call must come before the
        // lists are cleared.
        updateLayerType(layered);

        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().setIconsHardwareLayer(layered);
        }

        if (Launcher.getInstance() != null && Launcher.getInstance().getSliderIndicator() != null) {
            Launcher.getInstance().getSliderIndicator().setHardwareLayer(layered);
        }
    }

    public final void updateLayerType(boolean hardwareAccelerated) {
        // Views that fell into no level, or that belong to no list yet, keep their current layer
        // type.
        ArrayList<View> allAnimViews = new ArrayList<>();
        allAnimViews.addAll(level1Views);
        allAnimViews.addAll(level2Views);
        allAnimViews.addAll(level3Views);
        allAnimViews.addAll(level4Views);
        allAnimViews.addAll(level5Views);
        allAnimViews.addAll(level6Views);
        // 更改相关联 view 的 layerType，动画期间为硬件加速
        int layerType = hardwareAccelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        Logger.debug(TAG, "updateWidgetAndIconsLayers" + " size:" + allAnimViews.size() + ",layerType:" + layerType);

        for (View view : allAnimViews) {
            view.setLayerType(layerType, null);
        }
    }


    @SuppressLint("NewApi")
    public final Animator makeBottomEnterAnimator() {
        // Returns null, which playAnimators skips, when the hotseat or indicator is missing. The
        // guide view may be null and is checked in each frame.
        if (Launcher.getInstance() == null || Launcher.getInstance().getHotseat() == null
                || Launcher.getInstance().getSliderIndicator() == null) {
            return null;
        }
        ValueAnimator valueAnimator;
        Hotseat hotseat = Launcher.getInstance().getHotseat();
        final SliderIndicator sliderIndicator = Launcher.getInstance().getSliderIndicator();
        final AllAppGuideLottieAnimationView allAppGuideLottieAnimationView = Launcher.getInstance().getAllAppGuideView();
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);

        // Example: with the hotseat at translationY 0, it jumps to 900 now and moves to 0 − 15 =
        // −15, ending 15 px above its rest. The end value is read before the jump, so it reflects
        // the translation at build time.
        final float beginTranslationY = config.scaleConfig.scale;
        final float endTranslationY = hotseat.getTranslationY() - config.alphaConfig.scale;
        hotseat.setTranslationY(beginTranslationY);
        valueAnimator.setInterpolator(config.scaleConfig.interpolator);
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter("flyInLayer-bottomAnim") {

            @Override
            public void onStart(Animator animation ) {
                // Makes each hotseat icon opaque, then restores the search bar and the indicator.
                if (hotseat.getContent() != null) {
                    CellLayout hotSeatCellLayout = hotseat.getContent();
                    int countX = hotSeatCellLayout.getCellCountX();
                    for (int i = 0; i < countX; i++) {
                        View v = hotSeatCellLayout.getViewAt(i, 0);
                        if (v != null) {
                            v.setAlpha(1);
                        }
                    }
                }
                UnLockAnimManager.getInstance().resetSearchBarAlpha();
                if (sliderIndicator != null) {
                    sliderIndicator.setAlpha(1f);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Linear mapping of the eased progress. With the example values, progress 0.5
                // gives (−15 − 900) × 0.5 + 900 = 442.5 px.
                float tempTransY = (endTranslationY - beginTranslationY) * progress + beginTranslationY;
                // The guide view follows the bar only while it is visible and the indicator is not
                // showing; otherwise it keeps its own translation.
                if (allAppGuideLottieAnimationView != null
                        && allAppGuideLottieAnimationView.getVisibility() == View.VISIBLE
                        && sliderIndicator != null
                        && !sliderIndicator.isShowEnabled()) {
                    allAppGuideLottieAnimationView.setTranslationY(tempTransY);
                }
                hotseat.setTranslationY(tempTransY);
                if (sliderIndicator != null) {
                    sliderIndicator.setTranslationY(tempTransY);
                }
            }
        };
        valueAnimator.addUpdateListener(adapter);
        valueAnimator.addListener(adapter);
        valueAnimator.setDuration(config.scaleConfig.duration);
        valueAnimator.setStartDelay(config.scaleConfig.delay);
        return valueAnimator;
    }

    /**
     * 回弹的动画集合
     *
     * @param columns 列
     * @param rows    行
     * @return 回弹动画集合
     */
    @SuppressLint("NewApi")
    public final AnimatorSet createReboundSet(int columns, int rows, ShortcutAndWidgetContainer shortcutAndWidgetContainer) {
        // Collects each distinct view of the grid in row-major order. A view returned for several
        // cells is added once.
        AnimatorSet set = new AnimatorSet();
        ArrayList<View> views = new ArrayList<>();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                View v = shortcutAndWidgetContainer.getChildAtCell(x, y);
                if (v != null && !views.contains(v)) {
                    views.add(v);
                    if (v.getTag(R.id.fly_in_layer) instanceof Integer) {
                        int level = (int) v.getTag(R.id.fly_in_layer);
                    }
                }
            }
        }

        // One animator drives every view. Each view's level tag picks its own starting scale in
        // setScaleUpForViews, so all levels rebound at the same time, with no stagger.
        ValueAnimator iconScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        iconScaleAnimator.setInterpolator(config.timingConfig.interpolator);
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter("FlyInLayer-p2") {
            @Override
            public void onEnd(Animator animation ) {
                // After the rebound, scale is exactly 1 and the pivot is back at the view centre,
                // undoing the shared-centre pivot from the first phase.
                FlyInLayerByLayerAnim.this.resetScaleAndPivot(views);
                views.clear();
            }

            @SuppressLint("NewApi")
            @Override
            public void onUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                FlyInLayerByLayerAnim.this.setScaleUpForViews(views, progress);
            }
        };
        iconScaleAnimator.addUpdateListener(adapter);
        iconScaleAnimator.addListener(adapter);

        set.play(iconScaleAnimator);
        set.play(makeHotseatBottomAnimator());
        // Runs once both children finish. It re-enables the changed handler, clears the running
        // flags, notifies the manager, runs the stored callback and releases the performance
        // request.
        set.addListener(new AnimatorCallbackAdapter("flyInLayer-p2-hotseat") {
            @Override
            public void onEnd(Animator animation ) {
                Logger.debug(TAG, "doReboundAnimV2 hotseat animEnd");
                ChangedManager.getInstance(Launcher.getInstance()).enableChangedHandler("FlyInLayerByLayer-End");

                // 解锁动画执行完成的逻辑
                UnLockAnimManager.getInstance().setUnlockAnimRunning(false);

                UnLockAnimManager.getInstance().setIconAnimRunning(false);

                if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
                    int workspaceIndex = Launcher.getInstance().getWorkspace().getNextPage();
                    // The visible page changed during the animation, so all icons are reset, not
                    // only the animated page.
                    if (workspaceIndex != hiddenPage) {
                        Logger.debug(TAG, "doFlyInLayerByLayerAnim resetAllIcon");
                        UnLockAnimManager.getInstance().resetAllIcons();
                    }
                }

                UnLockAnimManager.getInstance().flyInLayerByLayerAnimEnd();
                FlyInLayerByLayerAnim.this.onUnlockAnimEnd();
                if (FlyInLayerByLayerAnim.this.callback != null) {
                    FlyInLayerByLayerAnim.this.callback.execute();
                    // Cleared after running, so a later end cannot run the same callback twice.
                    FlyInLayerByLayerAnim.this.callback = null;
                }

                PerformanceManager.getInstance().release();

            }
        });
        // A duration set on an AnimatorSet applies to every child, so both the scale rebound and
        // the hotseat return run 400 ms.
        set.setDuration(config.timingConfig.duration);
        return set;
    }

    /**
     * 图标及桌面上 widget 的透明度动画
     */
    public final Animator makeWidgetAndIconAlphaAnimator() {
        // Runs 300 ms with no delay. Every level fades in during that window, and delayed levels
        // already sit at scale 6 from prepareViewsForScale while they fade.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setInterpolator(INTERPOLATOR);
        valueAnimator.setDuration(300L);
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter("flyInLayer-iconAlpha") {
            @Override
            public void onEnd(Animator animation) {
                Logger.debug(TAG, "makeWidgetAndIconAlphaAnimator AnimationEnd duration:" + animation.getTotalDuration());
                if (animation.isRunning()) {
                    Logger.warn(TAG, "makeWidgetAndIconAlphaAnimator AnimationEnd animation is running so end!");
                    animation.end();
                }
                // Sets alpha 1 on every listed view, whatever value the last frame wrote.
                resetAlphaForAllViews();
            }

            @SuppressLint("NewApi")
            @Override
            public void onUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setAlphaForAllViews(progress);
            }
        };
        valueAnimator.addUpdateListener(adapter);
        valueAnimator.addListener(adapter);
        return valueAnimator;
    }

    /**
     * 设置图标和桌面上 widget 的透明度变化
     */
    public final void setAlphaForAllViews(float value) {
        setAlphaForViews(level1Views, value);
        setAlphaForViews(level2Views, value);
        setAlphaForViews(level3Views, value);
        setAlphaForViews(level4Views, value);
        setAlphaForViews(level5Views, value);
        setAlphaForViews(level6Views, value);

    }

    public final void setAlphaForViews(ArrayList<View> animViews, float alpha) {
        // Only the four animated view types change. Anything else is logged, and the equality
        // check skips redundant setAlpha calls.
        for (View view : animViews) {
            if (view != null && (view instanceof LauncherActivityViewContainer || view instanceof LauncherAppWidgetHostView
                    || view instanceof ItemIcon || view instanceof OriginFolderIcon)) {
                if (view.getAlpha() != alpha) {
                    view.setAlpha(alpha);
                }
            } else {
                Logger.debug(TAG, "animViews is null");
            }
        }
    }

    /**
     * 完成透明度动画，重置图标及桌面上 widget 的透明度
     */
    public final void resetAlphaForAllViews() {
        onIconAlphaEnd(level1Views);
        onIconAlphaEnd(level2Views);
        onIconAlphaEnd(level3Views);
        onIconAlphaEnd(level4Views);
        onIconAlphaEnd(level5Views);
        onIconAlphaEnd(level6Views);
    }

    public final void onIconAlphaEnd(ArrayList<View> animViews) {
        for (View view : animViews) {
            if (view != null && (view instanceof LauncherActivityViewContainer || view instanceof LauncherAppWidgetHostView
                    || view instanceof ItemIcon || view instanceof OriginFolderIcon)) {
                view.setAlpha(1f);
            } else {
                Logger.debug(TAG, "widgetAndIconAlphaAnimEnd animViews is null");
            }
        }
    }

    @Override
    public long getDuration() {
        // 550 + 400 = 950 ms with the default config: the first phase plus the rebound.
        return config.flyConfig.duration
                + config.timingConfig.duration;
    }
    /**
     * 重置视图的缩放和中心点
     */
    public final void resetScaleAndPivot(ArrayList<View> animViews) {
        // Applies only to the four animated view types; other views in the list are left as they
        // are.
        for (View view : animViews) {
            if (view != null && (view instanceof LauncherActivityViewContainer || view instanceof LauncherAppWidgetHostView
                    || view instanceof ItemIcon || view instanceof OriginFolderIcon)) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setPivotX(view.getMeasuredWidth() * 1.0f / 2);
                view.setPivotY(view.getMeasuredHeight() * 1.0f / 2);
            }
        }
    }

    /**
     * 按照当前 y 坐标执行缩放动画
     *
     * @param levelName 第几层
     * @param animViews 执行缩放动画的 view 集合
     */
    public final Animator makeScaleAnimatorByLevel(final int[] center, final int level, String levelName,
                                                final ArrayList<View> animViews) {
        // Empty levels yield null, so their views get no tag, pivot or delay.
        if (animViews == null || animViews.size() == 0) {
            return null;
        }
        long duration = getDurationForLevel(level);
        long delay = getDelayForLevel(level);
        Logger
                .debug(
                        TAG, "makeWidgetAndIconScaleAnimatorByLevel level:" + level +
                                ",caller:" +
                                levelName +
                                ",duration:" +
                                duration +
                                ",delay:" +
                                delay +
                                ",animViews size:" +
                                animViews.size());

        // Views are tagged, pivoted and hidden before the animator exists, so a delayed level
        // already shows at its start scale while it waits.
        prepareViewsForScale(center, animViews, level, delay);

        // Example with six rows: level 1 animates 6.0 → 0.9875 over 550 ms with no delay; level 6
        // animates 6.0 → 0.975 over 270 ms after 280 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(config.scaleStartValue,
                getScaleForLevel(level));
        valueAnimator.setInterpolator(config.flyConfig.interpolator);
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter("flyInLayer-Scale-" + level) {
            @SuppressLint("NewApi")
            @Override
            public void onUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setScaleForViews(animViews, progress);
            }
        };
        valueAnimator.addUpdateListener(adapter);
        valueAnimator.addListener(adapter);
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(delay);
        return valueAnimator;
    }

    public final void prepareViewsForScale(final int[] center, final ArrayList<View> animViews,
                                        int level, long delay) {
        for (View view : animViews) {
            if (view == null || (!(view instanceof LauncherActivityViewContainer) && !(view instanceof LauncherAppWidgetHostView)
                    && !(view instanceof ItemIcon) && !(view instanceof OriginFolderIcon))) {
                continue;
            }
            // setScaleUpForViews reads this tag to pick the view's starting rebound scale.
            view.setTag(R.id.fly_in_layer, level);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The pivot is the centre point relative to the view's on-screen position, so scaling
            // shrinks the view toward that point. A view at screen x 100 with centre x 540 gets
            // pivot x 440.
            view.setPivotX(center[0] - location[0]); // 以桌面中心为中心
            view.setPivotY(center[1] - location[1]);
            if (view.getAlpha() != 0) {
                view.setAlpha(0f);
            }

            // Level 1 has zero delay, so its views keep their current scale until the animator's
            // first frame applies 6.0.
            if (delay > 0) {
                view.setScaleX(config.scaleStartValue);
                view.setScaleY(config.scaleStartValue);
            }
        }
    }

    public final void setScaleForViews(ArrayList<View> animViews, float scale) {
        for (View view : animViews) {
            if (view != null && (view instanceof LauncherActivityViewContainer || view instanceof LauncherAppWidgetHostView
                    || view instanceof ItemIcon || view instanceof OriginFolderIcon)) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }

    public final void setScaleUpForViews(ArrayList<View> animViews, float progress) {
        for (View view : animViews) {
            if (view != null && (view instanceof LauncherActivityViewContainer || view instanceof LauncherAppWidgetHostView
                    || view instanceof ItemIcon || view instanceof OriginFolderIcon)) {
                // Views with no level tag fall back to level 2.
                int level = 2;
                if (view.getTag(R.id.fly_in_layer) instanceof Integer) {
                    level = (int) view.getTag(R.id.fly_in_layer);
                }
                // Example with six rows, level 3: start 0.975 + 0.0025 × 3 = 0.9825; at progress
                // 0.5 the scale is 0.9825 + 0.0175 × 0.5 = 0.99125.
                float minScale = getScaleForLevel(level);
                float currentScale = minScale + (1.0f - minScale) * progress;
                view.setScaleX(currentScale);
                view.setScaleY(currentScale);
            }
        }
    }

    public final void clearAllAnimViewList() {
        Logger.debug(TAG, "clearAllAnimViewList ");
        level1Views.clear();
        level2Views.clear();
        level3Views.clear();
        level4Views.clear();
        level5Views.clear();
        level6Views.clear();
    }

    public final float getScaleForLevel(int level) {
        // Linear in level: each higher level rests slightly smaller. With cellCountY = 6, level 1
        // gives 0.975 + 0.0025 × 5 = 0.9875 and level 6 gives 0.975. When a level exceeds
        // cellCountY, the result drops below minScale.
        return config.minScale + (config.endScale - config.minScale)
                / cellCountY * (cellCountY - level);
    }

    public final long getDelayForLevel(int level) {
        // 56 ms per level above the first, so level 4 waits 168 ms.
        return config.flyConfig.delay * (level - 1L);
    }

    public final long getDurationForLevel(int level) {
        // Subtracting the delay makes every level end at the same 550 ms mark; level 4 runs 382
        // ms.
        return config.flyConfig.duration - getDelayForLevel(level);
    }

    @SuppressLint("NewApi")
    public final AnimatorSet makeHotseatBottomAnimator() {
        // Starts from wherever the hotseat sits when the rebound is built, normally the overshoot
        // left by the bottom enter animator, and returns it to 0.
        if (Launcher.getInstance() == null || Launcher.getInstance().getHotseat() == null
                || Launcher.getInstance().getSliderIndicator() == null) {
            return null;
        }
        AnimatorSet set = new AnimatorSet();
        ValueAnimator valueAnimator;
        Hotseat hotseat = Launcher.getInstance().getHotseat();
        final SliderIndicator sliderIndicator = Launcher.getInstance().getSliderIndicator();
        final AllAppGuideLottieAnimationView allAppGuideLottieAnimationView = Launcher.getInstance().getAllAppGuideView();
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        final float beginTranslationY = hotseat != null ? hotseat.getTranslationY() : 0F;

        final float endTranslationY = 0f;
        valueAnimator.setInterpolator(config.alphaConfig.interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float tempTransY = (endTranslationY - beginTranslationY) * progress + beginTranslationY;
                if (allAppGuideLottieAnimationView != null
                        && allAppGuideLottieAnimationView.getVisibility() == View.VISIBLE
                        && sliderIndicator != null
                        && !sliderIndicator.isShowEnabled()) {
                    allAppGuideLottieAnimationView.setTranslationY(tempTransY);
                }
                if (hotseat != null) {
                    hotseat.setTranslationY(tempTransY);
                }
                if (sliderIndicator != null) {
                    sliderIndicator.setTranslationY(tempTransY);
                }
            }
        });
        valueAnimator.addListener(new AnimatorCallbackAdapter("flyInLayer-animBottom") {

            // Cancellation goes through the same reset, so a cancelled run also leaves the bar,
            // indicator and visible guide view at translation 0.
            @Override
            public void onCancel(Animator animation ) {
                super.onCancel(animation);
                onEnd(animation);
            }

            @Override
            public void onEnd(Animator animation ) {
                super.onEnd(animation);
                if (hotseat != null) {
                    hotseat.setTranslationY(0F);
                }
                if (sliderIndicator != null) {
                    sliderIndicator.setTranslationY(0F);
                }
                if (allAppGuideLottieAnimationView != null
                        && allAppGuideLottieAnimationView.getVisibility() == View.VISIBLE
                        && sliderIndicator != null
                        && !sliderIndicator.isShowEnabled()) {
                    allAppGuideLottieAnimationView.setTranslationY(0F);
                }
            }

        });
        set.play(valueAnimator);
        return set;
    }

    /**
     * 按照与桌面中心的距离，将当前页的 view 分配到各层
     *
     */
    public final void distributeViewsToLevels(ShortcutAndWidgetContainer shortcutAndWidgetContainer, int columns, int rows) {
        // Rows are i and columns are x. The inner columns of rows 1–2 form level 1, and each later
        // level adds the next ring outward, with lower rows counted as further away. Once a view
        // matches a rule, the set keeps any other cell of that view from sorting it again.
        Set<View> processedViews = new HashSet<>();

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                View view = shortcutAndWidgetContainer.getChildAtCell(j, i);
                if (view == null
                        || (!(view instanceof LauncherAppWidgetHostView) && !(view instanceof LauncherActivityViewContainer)
                        && !(view instanceof ItemIcon) && !(view instanceof OriginFolderIcon))) {
                    continue;
                }
                ItemInfo2 itemInfo = null;
                if (view instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView widgetHostView = (LauncherAppWidgetHostView) view;
                    itemInfo = widgetHostView.getPresenter().getInfo();
                } else if (view instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer container = (LauncherActivityViewContainer) view;
                    itemInfo = container.getPresenter().getInfo();
                } else if (view instanceof ItemIcon) {
                    ItemIcon icon = (ItemIcon) view;
                    itemInfo = icon.getPresenter().getInfo();
                } else {
                    OriginFolderIcon icon = (OriginFolderIcon) view;
                    itemInfo = icon.getInfo();
                }
                if (itemInfo == null) {
                    Logger.debug(TAG, "handleWidgetAndIconAnimator skipped item " + " info is null");
                    continue;
                }

                if (processedViews.contains(view)) {
                    continue;
                }
                int x = j;
                // Example with four columns: a two-wide widget starting at column 2 (2 > 1) is
                // judged by column 3, an edge column. In row 1 it therefore lands in level 2
                // rather than level 1, while one starting at column 1 keeps x = 1.
                if (x > columns / 2 - 1 && itemInfo.getSpanX() > 1) {//位于右半边且跨多列时，取最右一格的 x 坐标
                    x = j + itemInfo.getSpanX() - 1;
                }

                // Example with four columns and six rows: (2,1) → level 1; (0,2) → level 2; (1,0)
                // → level 2; (0,0) → level 3; (3,4) → level 4; (1,5) → level 4; (0,5) → level 5.
                boolean isFinish = false;
                if (!isFinish && x >= 1 && x <= columns - 2 && i >= 1 && i <= 2) {
                    level1Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断2：x=[0,columns-1]且y=[1,2]
                if (!isFinish && i <= 3
                        && ((x == 0 || x == columns - 1) && (i >= 1 && i < 3))) {
                    level2Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断2-2：y=[0,3],x=[1,columns-2]
                if (!isFinish && i <= 3
                        && ((i == 0 || i == 3) && (x >= 1 && x < columns - 1))) {
                    level2Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断3：x=[0,columns-1]且y=[0,3]
                if (!isFinish && i <= 4
                        && (((x == 0 || x == columns - 1) && (i == 0 || i == 3)))) {
                    level3Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断3-2：y=[4],x=[1,columns-2]
                if (!isFinish && i <= 4
                        && ((i == 4) && (x > 0 && x < columns - 1))) {
                    level3Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断4：x=[0,columns-1]且y=[4]
                if (!isFinish && i <= 5
                        && ((i == 4) && (x == 0 || x == columns - 1))) {
                    level4Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断 4-2：y=[5],x=[1,columns-2]
                if (!isFinish && i <= 5
                        && ((i == 5) && (x >= 1 && x <= columns - 2))) {
                    level4Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断 5：y=[5] 上其余的 view
                if (!isFinish && i <= 5 && i > 4) {
                    level5Views.add(view);
                    processedViews.add(view);
                    isFinish = true;
                }

                // 判断 6：行数 >= 7 时，y > 5 的边缘 view 放入第 6 层，其余放入第 5 层
                if (!isFinish && i > 5 && cellCountY >= 7) {
                    if (x == 0 || x == columns - 1) {
                        level6Views.add(view);
                        processedViews.add(view);
                    } else {
                        level5Views.add(view);
                        processedViews.add(view);
                    }
                    isFinish = true;
                }

                if (view instanceof LauncherAppWidgetHostView
                        || view instanceof LauncherActivityViewContainer) {
                    Logger.debug(TAG, "handleWidgetAndIconAnimator widget isFinish " + isFinish + "; x " + x + ";y " + i + ";info " + itemInfo.getTitle());
                } else {
                    Logger.debug(TAG, "handleWidgetAndIconAnimator app isFinish " + isFinish + "; x " + x + ";y " + i + ";info " + itemInfo.getTitle());
                }
            }
        }
    }
}
