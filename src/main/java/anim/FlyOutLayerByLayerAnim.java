/*
 * Builds and runs the launcher's fly-out unlock animation, in which the current workspace page's
 * items, the hotseat and the slider indicator grow, fade in and drop into place. play() leads to
 * playFlyOut(), which first hides the views through prepareFlyOutLayer() and measures a drop
 * distance with getIconOffset(). It then joins one createViewAnim() set per view into the shared
 * mFlyOutLayerByLayerAnimatorSet, and each grid row starts a little later than the row above it.
 * Each view's drop ends by handing the view to slideViewBack(), which eases it from its overshoot
 * back to zero translation. cancel(), lockAnim() and resetAnim() stop the shared set, and
 * resetAnim() also puts every page, the hotseat and the indicator back at their resting values.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Trace;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.collection.VersionedList;
import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import app.layout.metrics.ViewDescriptionManager;
import app.perf.PerformanceManager;
import app.util3.SpecialAiIconUtils;

import java.util.HashSet;
import java.util.Set;

import log2.Logger;

public class FlyOutLayerByLayerAnim extends AbstractAnim {
    /**
     * Fly layer by layer animator set
     */
    public AnimatorSet mFlyOutLayerByLayerAnimatorSet = null;
    /**
     * Set true when slideViewBack() finishes on the slider indicator or when the runnable posted
     * by resetAnim() runs, and set false after each playFlyOut() start; that runnable slides the
     * indicator back only while the flag is still false.
     */
    public boolean mSliderIndicatorAnimaEnd = false;
    private static final String TAG = "Launcher.FlyOutLayerByLayerAnim";
    /**
     * Curves for createViewAnim(): this one eases the 553 ms scale, the next the 250 ms fade and
     * the third the 233 ms drop; the last eases the 320 ms return in slideViewBack().
     */
    public PathInterpolator mScaleInterpolator = new PathInterpolator(0.16f, 0.12f, 0.12f, 1.0f);
    public PathInterpolator mAlphaInterpolator = new PathInterpolator(0.17f, 0.17f, 0.65f, 1.0f);
    public PathInterpolator mDownInterpolator = new PathInterpolator(0.17f, 0.17f, 0.36f, 1.0f);
    public PathInterpolator mSlideBackInterpolator = new PathInterpolator(0.33f, 0.f, 0.37f, 1.0f);

    @Override
    public int getState() {
        // Matches type 4, the value UnlockAnimFactory.createAnim() maps to this class.
        return 4;
    }

    @Override
    public long getDuration() {
        // Total length reported for this animation; playFlyOut() also disables the changed handler
        // for this long when the set starts.
        return 978L;
    }

    @Override
    public void play() {
        // The tip popup is dismissed before any view starts to move.
        SpecialAiIconUtils.dismissTipPopup();
        playFlyOut();
    }

    /**
     * Stops the fly-out early: it does nothing without a launcher and a drag layer, otherwise it
     * runs the finish hook, ends any running set through cancel() and marks the stats as finished.
     */
    public void finishAnim(){
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        onUnlockAnimFinish();
        cancel();
        AnimStatsManager.getInstance().setFinishState(true);
    }

    @Override
    public void cancel() {
        // Only a running set is touched. end() jumps every animator to its final value and runs
        // the end listeners, so the cleanup in playFlyOut()'s onAnimationEnd still happens; the
        // listeners are then dropped and the field cleared, so a later call finds nothing to stop.
        if ((mFlyOutLayerByLayerAnimatorSet != null) && (mFlyOutLayerByLayerAnimatorSet.isRunning())) {
            mFlyOutLayerByLayerAnimatorSet.end();
            mFlyOutLayerByLayerAnimatorSet.removeAllListeners();
            mFlyOutLayerByLayerAnimatorSet = null;
        }
    }

    /**
     * A lock during the fly-out ends the running set at once and puts tips and popups into the
     * locked state.
     */
    @Override
    public void lockAnim() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        setKeyguardLockedState();
        cancel();
    }

    @Override
    public void resetAnim() {
        // Unlike cancel(), this uses Animator.cancel(), which leaves views at their current values
        // and runs the cancel listener (re-enabling the changed handler) before the end listener;
        // the loops below then set the resting values directly.
        if ((mFlyOutLayerByLayerAnimatorSet != null) && (mFlyOutLayerByLayerAnimatorSet.isRunning())) {
            mFlyOutLayerByLayerAnimatorSet.cancel();
            Logger.debug(TAG, "resetAnim mFlyOutLayerByLayerAnimatorSet.cancel()");
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "resetAnim launcher == null");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.debug(TAG, "resetAnim workspace == null");
            return;
        }

        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().setAlpha(1.0f);
        }

        // Every workspace page is walked, not just the page playFlyOut() animated.
        for (int i = 0; i < workspace.getChildCount(); i++) {
            final CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                continue;
            }
            final ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
            if (shortcutAndWidgetContainer == null) {
                continue;
            }

            int cellCountX = cellLayout.getCellCountX();
            int cellCountY = cellLayout.getCellCountY();
            if ((cellCountX <= 0) || (cellCountY <= 0)) {
                continue;
            }
            // The same view can come back for more than one cell, so the set makes sure each view
            // is reset once.
            Set<View> drawnChildren = new HashSet<>();
            for (int cellY = 0; cellY < cellCountY; cellY++) {
                for (int cellX = 0; cellX < cellCountX; cellX++) {
                    View child = shortcutAndWidgetContainer.getChildAtCell(cellX, cellY);
                    if ((child == null) || (drawnChildren.contains(child))) {
                        continue;
                    }
                    drawnChildren.add(child);

                    child.setAlpha(1.0f);
                    child.setScaleX(1.0f);
                    child.setTranslationY(0);
                    // In a scaled layout the resting scale is below 1: 0.6 for activity containers
                    // and widget host views and 0.7 for other items, replacing the 1.0 set just
                    // above.
                    if (launcher.isScaledLayout()) {
                        if (child instanceof LauncherActivityViewContainer ||
                            child instanceof LauncherAppWidgetHostView) {
                            child.setScaleX(0.6f);
                            child.setScaleY(0.6f);
                            
                        } else {
                            child.setScaleX(0.7f);
                            child.setScaleY(0.7f);
                        } 
                    } else {
                        child.setScaleX(1.0f);
                        child.setScaleY(1.0f);
                    }
                }
            }
            drawnChildren.clear();
        }

        final Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            Logger.debug(TAG, "resetAnim hotseat == null");
            return;
        }

        // Hotseat items get only their alpha and translation reset; their scale is left as it is.
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = hotseat.getContent().getShortcutAndWidgetContainer();
        int countX = hotseat.getContent().getCellCountX();
        int countY = hotseat.getContent().getCellCountY();
        for (int cellY = 0; cellY < countY; cellY++) {
            for (int cellX = 0; cellX < countX; cellX++) {
                View child = shortcutAndWidgetContainer.getChildAtCell(cellX, cellY);
                if (child == null) {
                    continue;
                }
                child.setAlpha(1.0f);
                child.setTranslationY(0);
            }
        }
        // In the all-apps state the hotseat and indicator are left untouched.
        if (launcher.isAllAppsState()) {
            return;
        }
        hotseat.setScaleX(1.0f);
        hotseat.setScaleY(1.0f);
        // In the menu-hand state the hotseat keeps its vertical offset.
        if (!launcher.isMenuHandState()) {
            hotseat.setTranslationY(0);
        }
        final SliderIndicator sliderIndicator = launcher.getSliderIndicator();
        sliderIndicator.setAlpha(1.0f);
        sliderIndicator.setScaleX(1.0f);
        sliderIndicator.setScaleY(1.0f);
        // In the menu-hand state the indicator rests above its place by the all-apps height, e.g.
        // a height of 600 gives translationY -600.
        if (launcher.isMenuHandState()) {
            sliderIndicator.setTranslationY(-ViewDescriptionManager.getInstance().getWorkspace().getAllAppHeight());
        } else {
            sliderIndicator.setTranslationY(0);
            // After 300 ms the indicator is eased back with slideViewBack() unless a slide-back
            // already finished; the flag is set here as well, so a second posted runnable does
            // nothing.
            launcher.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mSliderIndicatorAnimaEnd) {
                        Logger.debug(TAG, "mSliderIndicatorAnimaEnd:" + mSliderIndicatorAnimaEnd);
                        slideViewBack(sliderIndicator);
                       mSliderIndicatorAnimaEnd= true;
                    }
                }
            }, 300L);
        }
    }

    /**
     * Starts the fly-out on the page that workspace.getNextPage() points at; it returns without
     * animating when the launcher, the drag layer, that page, its item container or a positive
     * grid size is missing.
     */
    public final void playFlyOut(){
        Logger.debug(TAG, "doFlyOutLayerByLayerAnim");
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        final DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }

        // The drag layer is forced to full opacity so that only the per-view alphas decide what
        // shows.
        dragLayer.setAlpha(1.0f);

        final Workspace workspace = launcher.getWorkspace();
        final CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getNextPage());
        if (cellLayout == null) {
            return;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            return;
        }

        int cellCountX = cellLayout.getCellCountX();
        int cellCountY = cellLayout.getCellCountY();
        if ((cellCountX <= 0) || (cellCountY <= 0)) {
            return;
        }
        // Views are hidden and given centred pivots before the sets are built, and
        // createViewAnim() moves each view to its drop position as it is built, so nothing shows
        // at its final place during the row delays.
        prepareFlyOutLayer();
        float distDown = getIconOffset();
        // The old set's listeners are removed so that its end callback cannot run the finish steps
        // a second time for this new run.
        if(mFlyOutLayerByLayerAnimatorSet != null) {
            mFlyOutLayerByLayerAnimatorSet.removeAllListeners();
        }
        mFlyOutLayerByLayerAnimatorSet = new AnimatorSet();

        Set<View> drawnChildren = new HashSet<>();
        for (int cellY = 0; cellY < cellCountY; cellY++) {
            for (int cellX = 0; cellX < cellCountX; cellX++) {
                View child = shortcutAndWidgetContainer.getChildAtCell(cellX, cellY);
                if ((child == null) || (drawnChildren.contains(child))) {
                    continue;
                }
                drawnChildren.add(child);
                AnimatorSet animatorSet = createViewAnim(child, distDown);
                // Rows start 15 ms apart: a view in row 0 starts at once and a view in row 3 waits
                // 45 ms.
                animatorSet.setStartDelay(cellY * 15);
                mFlyOutLayerByLayerAnimatorSet.play(animatorSet);
            }
        }
		drawnChildren.clear();

        // hotseat
        final Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            AnimatorSet animatorSet = createViewAnim(hotseat, distDown);
            // The hotseat starts one step after the last grid row, e.g. 75 ms on a 5-row grid; the
            // indicator below uses the same delay.
            animatorSet.setStartDelay(cellCountY * 15);
            mFlyOutLayerByLayerAnimatorSet.play(animatorSet);
        }

        // slider indicator should play with scale
        AnimatorSet animatorSet = createViewAnim(launcher.getSliderIndicator(), distDown);
        animatorSet.setStartDelay(cellCountY * 15);

        // A visible all-apps guide view is tied to the indicator's set with with(), so the two
        // play together.
        if ((launcher.getAllAppGuideView() != null) && (launcher.getAllAppGuideView().getVisibility() == View.VISIBLE)) {
            AnimatorSet animatorSet3 = createViewAnim(launcher.getAllAppGuideView(), distDown);
            mFlyOutLayerByLayerAnimatorSet.play(animatorSet).with(animatorSet3);
        } else {
            mFlyOutLayerByLayerAnimatorSet.play(animatorSet);
        }
        // The 658 ms fly-out length goes to the performance request, while the changed handler
        // below is disabled for the longer getDuration().
        int animDuration = (int)getFlyOutDuration();
        Logger.debug(TAG, "doFlyOutLayerByLayerAnim animDuration:" +animDuration);
        Trace.traceBegin(8, "flyerOut_lockAcquire");
        PerformanceManager.getInstance().requireAppStartPerf(animDuration, false);
        Trace.traceEnd(8);

        mFlyOutLayerByLayerAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.debug(TAG, "doFlyOutLayerByLayerAnim animStart");
                onUnlockAnimStart();
                resetUnlockAnim();

                // The trace section opened here is closed in onAnimationEnd.
                Trace.traceBegin(8, "FlyoutLayer-part1");
                ChangedManager.getInstance(launcher).disableChangedHandler(getDuration(),
                        "doFlyOutLayerByLayerAnim");
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.debug(TAG, "doFlyOutLayerByLayerAnim animationEnd");
                // Once all views are done, the drag layer is put back at full alpha and unit
                // scale.
                if (dragLayer != null) {
                    dragLayer.setAlpha(1.0f);
                    dragLayer.setScaleX(1.0f);
                    dragLayer.setScaleY(1.0f);
                }
                // The hotseat is forced to full alpha only in the workspace state.
                if (launcher.getHotseat() != null && launcher.isWorkspaceState2()) {
                    launcher.getHotseat().setAlpha(1.0f);
                }
                ChangedManager.getInstance(launcher).enableChangedHandler("FlyOutLayer-End");
                AnimStatsManager.getInstance().recordAnimEnd();
                AnimStatsManager.getInstance().setAnimRunning(false);

                onUnlockAnimFinish();
                // The callback runs once; clearing it keeps a later end from running it again.
                if (callback != null) {
                    callback.execute();
                    callback = null;
                }
                PerformanceManager.getInstance().release();
                Trace.traceEnd(8);

                onUnlockAnimEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancel re-enables the changed handler that onAnimationStart disabled.
                ChangedManager.getInstance(launcher).enableChangedHandler("FlyOutLayer-cancel");
            }
        });
        mFlyOutLayerByLayerAnimatorSet.start();
        // The flag is cleared after start() so that each run begins with the indicator's
        // slide-back marked as not done.
        mSliderIndicatorAnimaEnd = false;
    }

    public long getFlyOutDuration() {
        return 658L;
    }

    /**
     * Eases the view's translationY from its current value to zero over 320 ms, then sets a
     * resting value; e.g. starting at -15, progress 0.5 gives -7.5.
     */
    public final void slideViewBack(final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Captured once so that every frame interpolates from the same start.
        final float initialTranslationY = view.getTranslationY();
        valueAnimator.setInterpolator(mSlideBackInterpolator);
        valueAnimator.setDuration(320L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (Float) animation.getAnimatedValue();
                view.setTranslationY(
                        initialTranslationY + (0.0f - initialTranslationY) * progress);
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final Launcher launcher = Launcher.getInstance();
                if (launcher == null){
                   return;
                }
                // In the menu-hand state the indicator's rest position is raised by the all-apps
                // height instead of being zero.
                if ((view instanceof SliderIndicator) && (launcher.isMenuHandState())) {
                    int allAppHeight = ViewDescriptionManager.getInstance().getWorkspace().getAllAppHeight();
                    view.setTranslationY(-allAppHeight);
                } else {
                    view.setTranslationY(0);
                }
                if (view instanceof SliderIndicator) {
                    mSliderIndicatorAnimaEnd = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Builds three animators that play together on one view: scale from startScale to 1 over 553
     * ms, alpha from 0.1 to 1 over 250 ms and a 233 ms drop; the drop's end starts
     * slideViewBack(), so a view settles 233 + 320 = 553 ms after its set starts.
     */
    public final AnimatorSet createViewAnim(final View view, final float distDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Start scale is 0.3 by default, 0.85 for the hotseat and 0.6 for activity containers,
        // widget host views and the two icon types; the later check wins.
        float startScale = 0.3f;
        if (view instanceof Hotseat) {
            startScale = 0.85f;
        }
        if ((view instanceof  LauncherActivityViewContainer) || (view instanceof  LauncherAppWidgetHostView) || view instanceof ComponentIcon || view instanceof MorphItemIcon) {
            startScale = 0.6f;
        }
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(startScale, 1.0f);
        scaleAnim.setInterpolator(mScaleInterpolator);
        scaleAnim.setDuration(553L);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (Float) animation.getAnimatedValue();
                view.setScaleX(progress);
                view.setScaleY(progress);
            }
        });
        // Scale, and alpha below, are pinned to 1 on end so that an ended or cancelled run leaves
        // no partial values.
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        });

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.1f,
                1.0f);
        alphaAnim.setInterpolator(mAlphaInterpolator);
        alphaAnim.setDuration(250L);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (Float) animation.getAnimatedValue();
                view.setAlpha(progress);
            }
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1.0f);
            }
        });

        ValueAnimator downAnim = ValueAnimator.ofFloat(0.0f,
                1.0f);
        float startY = distDown;
        // Set now rather than on start, so the view sits distDown below its place during any start
        // delay.
        view.setTranslationY(startY);
        downAnim.setDuration(233L);
        downAnim.setInterpolator(mDownInterpolator);
        downAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (Float) animation.getAnimatedValue();
                // Moves from startY to -15, past the rest position; e.g. a distDown of 195 gives
                // 195 at progress 0, 90 at 0.5 and -15 at 1, and slideViewBack() then brings the
                // view to 0.
                view.setTranslationY(startY + (-15.0f - startY) * progress);
            }
        });
        downAnim.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
               // A cancel also reaches this callback, because Android calls onAnimationEnd after
               // onAnimationCancel, so the slide-back starts either way.
               slideViewBack(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(scaleAnim).with(alphaAnim).with(downAnim);
        return animatorSet;
    }

    /**
     * Derives the drop distance from the first shortcut item, or from the first workspace item
     * when there are no shortcuts: icon width minus half the drawable's intrinsic height, e.g. a
     * width of 144 and a height of 120 give 84.
     */
    public final float getIconOffset(){
        VersionedList<AppInfo> shortcutItems = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getShortcutItems();
        float offset = 0f;
        if (shortcutItems.size() > 0) {
            ItemInfo2 itemInfo = shortcutItems.get(0);
            if (itemInfo != null && itemInfo.getItemIcon() != null && itemInfo.getItemIcon().getIconDrawable() != null) {
                offset = itemInfo.getItemIcon().getWidth() - itemInfo.getItemIcon().getIconDrawable().getIntrinsicHeight() / 2;
            }
        } else {
            VersionedList<ItemInfo2> iconItems = LauncherModel.getInstance(LauncherApplication.getInstance()).getWorkspaceItems();
            if (iconItems.size() > 0) {
                ItemInfo2 itemInfo = iconItems.get(0);
                if (itemInfo != null && itemInfo.getItemIcon() != null && itemInfo.getItemIcon().getIconDrawable() != null) {
                    offset = itemInfo.getItemIcon().getWidth() - itemInfo.getItemIcon().getIconDrawable().getIntrinsicHeight() / 2;
                }
            }
        }
        // A result of exactly zero (no usable item or icon, or a width equal to half the height)
        // falls back to 195; other values, negative ones included, are returned as they are.
        if (offset == 0f){
            return 195.0f;
        } else {
            return offset;
        }
    }

    /**
     * Hides the target page's items, the hotseat and the indicator before the fly-out, so they
     * appear only as their animations fade them in; it uses the same early returns as playFlyOut()
     * plus a null-workspace check.
     */
    public final void prepareFlyOutLayer() {
        Launcher launcher = Launcher.getInstance();

        Logger.debug(TAG, "setFlyLayerByLayer");
        if (launcher == null) {
            Logger.debug(TAG, "launcher is null");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.debug(TAG, "workspace is null");
            return;
        }
        final CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getNextPage());
        if (cellLayout == null) {
            Logger.debug(TAG, "cellLayout is null");
            return;
        }
        final ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            Logger.debug(TAG, "shortcutAndWidgetContainer is null");
            return;
        }
        // The item container is drawn without a hardware layer while its children animate.
        shortcutAndWidgetContainer.setLayerType(View.LAYER_TYPE_NONE, null);
        int cellCountX = cellLayout.getCellCountX();
        int cellCountY = cellLayout.getCellCountY();
        if ((cellCountX <= 0) || (cellCountY <= 0)) {
            Logger.debug(TAG, "cellCountX or cellCountY is 0");
            return;
        }
        Set<View> drawnChildren = new HashSet<>();
        for (int cellY = 0; cellY < cellCountY; cellY++) {
            for (int cellX = 0; cellX < cellCountX; cellX++) {
                View child = shortcutAndWidgetContainer.getChildAtCell(cellX, cellY);
                if ((child == null) || (drawnChildren.contains(child))) {
                    continue;
                }
                drawnChildren.add(child);
                child.setAlpha(0.0f);
                child.clearAnimation();
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
                // Pivots at the view's centre make the scale grow outward from the middle; e.g. a
                // 200 by 120 view pivots at (100, 60).
                child.setPivotX(child.getMeasuredWidth() / 2);
                child.setPivotY(child.getMeasuredHeight() / 2);
            }
        }
        drawnChildren.clear();
        final Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            hotseat.clearAnimation();
            hotseat.setAlpha(0.0f);
            hotseat.setTranslationY(0);
        }
        final SliderIndicator sliderIndicator = launcher.getSliderIndicator();
        sliderIndicator.clearAnimation();
        sliderIndicator.setAlpha(0.0f);
        sliderIndicator.setTranslationY(0);
    }
}
