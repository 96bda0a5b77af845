/*
 * Keeps the system wallpaper's horizontal offset in step with the workspace scroll position.
 * syncWithScroll turns the workspace scrollX into a target in [0,1] via offsetForScroll, then
 * updateWallpaperOffset moves currentOffset toward it and pushes it to the wallpaper manager with
 * the stored window token. When the number of scrolling pages changes, the move is eased over 250
 * ms instead of jumping, and each unfinished step posts a Choreographer frame callback so doFrame
 * continues it on the next frame. Separately, sendRotateDirection sends a rotate command bundle to
 * the wallpaper on a background executor.
 */
package app.grid;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Trace;
import android.view.Choreographer;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.ui.Workspace;

import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import log2.Logger;

public class WallpaperOffsetInterpolator implements Choreographer.FrameCallback{
    private static final String TAG = "WPOffsetInterpolator";
    private static final long WALLPAPER_FLOAT_OFFSETTING_ANIM_DURATION = 250;

    /**
     * When true, offsetForScroll ignores the scroll position and returns the fixed edge value, 1
     * in RTL and 0 otherwise.
     */
    public boolean offsetDisabled = false;

    // Set while a frame callback is pending, so that only one is posted at a time.
    public boolean waitingForUpdate;

    /**
     * Set by offsetForScroll to the scrolling page count; it is the base of both the offset
     * mapping and the wallpaper step.
     */
    public int totalPages;

    /**
     * Last step sent to the wallpaper manager, kept so updateWallpaperStep only calls it when the
     * step changes.
     */
    public float lastWallpaperStep;
    /**
     * Starts centred at 0.5 until the first update replaces it.
     */
    public float currentOffset = 0.5f;
    public float targetOffset = 0.f;
    /**
     * Scrolling page count seen at the previous setTargetOffset; a change triggers the eased
     * animation. It starts at 0, so the first target is applied without animating.
     */
    public int lastScreenCount;

    // Offset animation is used when the number of scrolling pages changes
    public boolean animating;
    // Offset animation
    public float startOffset = 0.f;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, not the Choreographer frame time.
     */
    public long animStartTime;
    public Interpolator interpolator;

    public Choreographer choreographer;
    public Workspace workspace;

    /**
     * While null, updateWallpaperOffset still advances currentOffset but sends nothing to the
     * wallpaper manager.
     */
    public IBinder windowToken;

    /**
     * Choreographer.getInstance is per thread and requires a Looper, so this must be built on such
     * a thread; frame callbacks then run there.
     */
    public WallpaperOffsetInterpolator(Workspace workspace) {
        choreographer = Choreographer.getInstance();
        this.workspace = workspace;
        interpolator = new DecelerateInterpolator(1.5f);
    }

    public static IBinder getWindowToken(WallpaperOffsetInterpolator wallpaperOffsetHelper) {
        return wallpaperOffsetHelper.windowToken;
    }

    @Override
    public void doFrame(long l) {
        // Passing false means the update proceeds only because requestFrame left waitingForUpdate
        // set.
        updateWallpaperOffset(false);
    }

    /**
     * Animation helpers
     */
    public final void startAnimation() {
        animating = true;
        // Starting from the current offset lets an in-progress move be picked up without a jump.
        startOffset = currentOffset;
        animStartTime = System.currentTimeMillis();
    }

    /**
     * Moves the current offset towards the target offset.
     *
     * @return True if offset has been changed
     */
    public final boolean updateCurrentOffset() {
        float lastOffset = currentOffset;
        if (animating) {
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - animStartTime;
            // Example: 125 ms into the 250 ms run gives input 0.5; the decelerate curve yields
            // 1-(1-0.5)^3 = 0.875, so currentOffset sits 87.5% of the way from startOffset to
            // targetOffset.
            float t = interpolator.getInterpolation(elapsed
                    / (float) WALLPAPER_FLOAT_OFFSETTING_ANIM_DURATION);
            currentOffset = startOffset + (targetOffset - startOffset) * t;
            // If the last animated step lands off the target, the tolerance check below requests
            // another frame, and that call takes the else branch and snaps exactly to
            // targetOffset.
            animating = elapsed < WALLPAPER_FLOAT_OFFSETTING_ANIM_DURATION;
        } else {
            currentOffset = targetOffset;
        }
        // Keeps frames coming until the offset is within 1e-7 of the target.
        if (Math.abs(currentOffset - targetOffset) > 0.0000001f) {
            // Request next update
            requestFrame();
        }

        // Same tolerance for reporting change, so an unchanged offset skips the wallpaper call.
        return Math.abs(lastOffset - currentOffset) > 0.0000001f;
    }

    /**
     * Returns the number of pages we should consider in the calulations.
     * This number excludes the extra page and the leading page.
     */
    public final int getScrollingPageCount() {
        // Example: 6 children with a leading page and the extra page enabled: 6-1=5 is at least 4,
        // so one extra page, leaving 6-1-1 = 4 scrolling pages.
        return workspace.getChildCount()
                - getExtraPageCount()
                - (workspace.hasLeadingPage() ? 1 : 0);
    }

    public final int getExtraPageCount() {
        // An extra page counts only when at least 4 pages remain after the leading page and the
        // workspace enables it.
        if (workspace.getChildCount() - (workspace.hasLeadingPage() ? 1 : 0)
                >= 4 && workspace.isExtraPageEnabled()) {
            return 1;
        }
        return 0;
    }

    public final void requestFrame() {
        // The flag both prevents duplicate posts and tells updateWallpaperOffset that a frame is
        // due; it is cleared there.
        if (!waitingForUpdate) {
            choreographer.postFrameCallback(this);
            waitingForUpdate = true;
        }
    }

    /**
     * Asks the wallpaper to rotate in the given direction.
     */
    public void sendRotateDirection(int direction) {
        // The -1 defaults are sent when no Launcher or workspace is available.
        int defaultScreenNumber = -1;
        int totalScreenNumber = -1;
        if (Launcher.getInstance() != null){
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                defaultScreenNumber = workspace.getNextPage();
                totalScreenNumber = workspace.getPageCount();
            }
        }
        sendWallpaperCommand2(direction, totalScreenNumber, defaultScreenNumber);
    }

    public void sendWallpaperCommand2(final int direction, final int totalScreenNumber, final int defaultScreenNumber) {
        if (Launcher.getInstance() != null && Launcher.getInstance().isUserFolderOpen()) {
            return;
        }
        // The command runs on AppExecutors, not the calling thread; the window token is read when
        // the task runs, not when it is queued.
        AppExecutors.execute(new Runnable() {

            @Override
            public void run() {
                Logger.d(TAG, "sendWallpaperCommandGalaxy, , direction: " + direction
                        + ", totalScreen: " + ", currentScreen: " + defaultScreenNumber);
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "PagedView-wallpaper");
                Bundle bundle = new Bundle();
                bundle.putInt("rotate_type", 3);
                bundle.putInt("total_screen_num", totalScreenNumber);
                bundle.putInt("current_screen_index", defaultScreenNumber);
                // Only directions 0 and 1 produce a command; any other value is logged and nothing
                // is sent.
                switch (direction) {
                    case 0:
                        bundle.putInt("rotate_direction", 0);
                        break;

                    case 1:
                        bundle.putInt("rotate_direction", 1);
                        break;

                    default:
                        Logger.d(TAG, "startWallpaperAni, unknown code.");
                        return;
                }
                try {
                    WallpaperManager wallpaperManager = WallpaperManager
                            .getInstance(LauncherApplication.getInstance());
                    wallpaperManager.sendWallpaperCommand(getWindowToken(WallpaperOffsetInterpolator.this),
                            "galaxy_action_ACTION_GALAXY_START_ANIMATION",
                            0, 0, 0, bundle);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "sendCommand error", e);
                } finally {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    Logger.d(TAG, "sendWallpaperCommandGalaxy end");
                }
            }
        });
    }

    public final void setTargetOffset(float targetOffset) {
        requestFrame();
        // A frame is requested before the clamp so the new target is applied on the next frame
        // even without a forced update.
        this.targetOffset = Math.max(0, (float) Math.min(targetOffset, 1));
        if (getScrollingPageCount() != lastScreenCount) {
            // Eases only when a previous count exists and the offset would actually move;
            // recording the count afterwards means one animation per page-count change.
            if (lastScreenCount > 0 && currentOffset != this.targetOffset) {
                startAnimation();
            }
            lastScreenCount = getScrollingPageCount();
        }
    }

    /**
     * Disabled/enables the offset
     */
    public void setOffsetDisabled(boolean offsetDisabled) {
        this.offsetDisabled = offsetDisabled;
    }

    public final void updateWallpaperStep() {
        // Example: 5 pages give a step of 1/4 = 0.25, one wallpaper step per page; the vertical
        // step is fixed at 1.
        float wallpaperStep = 1.0f / (totalPages - 1);
        if (wallpaperStep != lastWallpaperStep) {
            LauncherWallpaperManager.getInstance().setWallpaperOffsetSteps(1.0f / (totalPages - 1), 1.0f);
            lastWallpaperStep = wallpaperStep;
        }
    }

    /**
     * Real wallpaper offsetting methods.
     */
    public void setWindowToken(IBinder windowToken) {
        Logger.d(TAG, "windowToken: " + windowToken);
        this.windowToken = windowToken;
    }

    public void syncWithScroll() {
        float offset = getScrollOffset();
        if (Logger.isLoggable) {
            Logger.collectd(TAG, "syncWithScroll, offset: " + offset);
        }
        setTargetOffset(offset);
        // Forcing applies the new target in this call; the frame posted by setTargetOffset then
        // finds waitingForUpdate cleared and does nothing unless updateCurrentOffset requested
        // another.
        updateWallpaperOffset(true);
    }

    public final void updateWallpaperOffset(boolean force) {
        if (Logger.isLoggable) {
            Logger.collectd(TAG, "updateOffset, mWaitingforUpdate: " + waitingForUpdate + ", " +
                    "force: " + force + ", mCurrentOffset=" + currentOffset);
        }
        // Offsets are left untouched unless the wallpaper manager reports that the wallpaper
        // covers the screen.
        if (LauncherWallpaperManager.getInstance().isWallpaperCoversScreen()) {
            if (waitingForUpdate || force) {
                // Cleared before updateCurrentOffset so that its requestFrame call can post the
                // next frame.
                waitingForUpdate = false;
                if (updateCurrentOffset() && windowToken != null) {
                    try {
                        LauncherWallpaperManager.getInstance().setWallpaperOffsets(windowToken, currentOffset, 0.5f);
                        updateWallpaperStep();
                    } catch (IllegalArgumentException e) {
                        Logger.error(TAG, "error update wallpaper", e);
                    }
                }
            }
        }
    }

    /**
     * @return the current scroll offset, adjusted and bounded to the min and max scroll offsets
     * of the workspace
     */
    public final float getScrollOffset() {
        int scrollX = workspace.getScrollX();
        if (Logger.isLoggable) {
            Logger.collectd(TAG, "mWorkspace.getScrollX: " + scrollX);
        }
        return offsetForScroll(scrollX);
    }

    public float offsetForScroll(int scrollX) {
        int numScrollingPages = getScrollingPageCount();
        if (Logger.isLoggable) {
            Logger.collectd(TAG, "wallpaperOffsetForScroll  " +
                    "numScrollingPages: " + numScrollingPages);
        }
        // With the offset disabled or a single page the wallpaper is pinned to its starting edge.
        if (offsetDisabled || numScrollingPages <= 1) {
            if (LauncherUtilities.isRtl()) {
                return 1.0f;
            }else {
                return 0.f;
            }
        }

        totalPages = numScrollingPages;
        if (numScrollingPages < 2) {
            totalPages = 2;
        }

        int startPageIndex;
        int endPageIndex;
        // In RTL the first scrolling page is the highest index, so start and end swap and diff
        // below is negative, which still yields a 0..1 fraction as scrollX moves from startX to
        // endX.
        if (LauncherUtilities.isRtl()) {
            startPageIndex = numScrollingPages + (workspace.hasLeadingPage() ? 1 : 0) - 1;
            endPageIndex = (workspace.hasLeadingPage() ? 1 : 0);
        } else {
            startPageIndex = (workspace.hasLeadingPage() ? 1 : 0);
            endPageIndex = numScrollingPages + (workspace.hasLeadingPage() ? 1 : 0) - 1;
        }

        int startX = workspace.getScrollForPage(startPageIndex);
        int endX = workspace.getScrollForPage(endPageIndex);
        int diff = endX - startX;
        if (diff == 0) {
            return 0;
        }
        // Example LTR, no leading page, 5 pages 1000 px apart: startX 0, endX 4000, so scrollX
        // 1500 gives 0.375.
        float rawOffset = Math.max(0, Math.min((float) (scrollX - startX) / diff, 1));

        float unitOffset;
        if (LauncherUtilities.isRtl()) {
            // Since totalPages equals the page count here, unitOffset is 0 in both directions and
            // mappedOffset is 1, so the result equals rawOffset.
            unitOffset = (totalPages - 1 - (numScrollingPages - 1)) / (float) (totalPages-1);
        } else {
            unitOffset = 0.f;
        }
        float mappedOffset = (numScrollingPages - 1) / (float) (totalPages - 1);
        return unitOffset + rawOffset * mappedOffset;
    }
}
