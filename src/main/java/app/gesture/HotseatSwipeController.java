/*
 * Process-wide singleton that drives the hotseat hand-slide: it turns vertical finger travel into
 * a logarithmic progress value and forwards start, slide-up and release calls to the launcher's
 * hotseat. The state field moves between 1 (slideHotseatUp), 2 (beginHandSwipe) and 3 (onHandUp,
 * also the initial value). Each entry point does nothing when the launcher, its hotseat or the
 * XSpace is unavailable. Dimensions come from launcher resources and are reloaded by getInstance
 * while maxSwipeDistance is still zero.
 */
package app.gesture;

import android.content.res.Resources;
import android.os.SystemClock;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;
import app.fenvatec.XSpaceManager;

public class HotseatSwipeController {
    public static final String TAG = "i";
    public static volatile HotseatSwipeController mInstance = null;
    public float[][] floatGrid;
    public float hotseatOffset;
    public boolean isFastSwipe = false;
    /**
     * Cell gap plus hotseat cell height; it stays zero until updateDimensions finds the hotseat
     * content, and getInstance uses that zero as its retry signal.
     */
    public double maxSwipeDistance;
    public long mDeltaSwipeTime = 0;
    public int[][] intGrid;
    public float swipeProgress;
    public int state = 3;

    public HotseatSwipeController() {
        updateDimensions();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the dimension retry
     * runs outside the lock on every call.
     */
    public static HotseatSwipeController getInstance() {
        if (mInstance == null) {
            synchronized (HotseatSwipeController.class) {
                if (mInstance == null) {
                    mInstance = new HotseatSwipeController();
                }
            }
        }
        if (mInstance.maxSwipeDistance == 0.0d) {
            mInstance.updateDimensions();
        }
        return mInstance;
    }

    public int getState() {
        return state;
    }

    public float[][] getFloatGrid() {
        return floatGrid;
    }

    public int[][] getIntGrid() {
        return intGrid;
    }

    public float getProgress() {
        return swipeProgress;
    }

    public float getOffset() {
        return hotseatOffset;
    }

    /**
     * Leaves both values unchanged when the launcher, the hotseat or its content is missing.
     */
    public final void updateDimensions() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null && Launcher.getInstance().getHotseat().getContent() != null) {
            Resources resources = Launcher.getInstance().getResources();
            hotseatOffset = resources.getDimension(R.dimen.hotseat_offset_overshoot);
            maxSwipeDistance = LauncherEnvironmentManager.getInstance().getCellGapHeight() + resources.getDimension(R.dimen.hotseat_cell_height);
        }
    }

    public final boolean isLauncherUnavailable() {
        return !XSpaceManager.getInstance().isXSpaceOpened() || Launcher.getInstance() == null || Launcher.getInstance().getHotseat() == null;
    }

    // Logarithmic progress of the swipe, zero when there is no movement.
    public void updateProgress(double deltaY) {
        // Negative travel is clamped to zero, so progress never drops below its starting value.
        if (deltaY < 0.0d) {
            deltaY = 0.0d;
        }
        double offset = Math.log10(1.1f);
        // One unit is a ninth of half the screen width. With width 1080 the unit is 60, so deltaY
        // 60 gives log10(2.1) - log10(1.1) ≈ 0.28, and deltaY 600 gives about 1.0.
        swipeProgress = (float) (Math.log10(deltaY / (LauncherEnvironmentManager.getInstance().getScreenWidth() * 0.5f / 9.0f) + 1.0d + 0.1f) - offset);
    }

    public void setFloatGrid(float[][] floatGrid) {
        this.floatGrid = floatGrid;
    }

    public void setIntGrid(int[][] intGrid) {
        this.intGrid = intGrid;
    }

    public void beginHandSwipe() {
        if (!isLauncherUnavailable() && Launcher.getInstance().getHotseat().getXSpaceState() == 1) {
            this.state = 2;
            Launcher.getInstance().getHotseat().startHandSlide(getProgress());
        }
    }

    public void slideHotseatUp() {
        // Ignored while a slide-up or a hand swipe is already in progress.
        if (this.state != 1 && this.state != 2 && !isLauncherUnavailable()) {
            this.state = 1;
            Launcher.getInstance().getHotseat().slideUp();
        }
    }

    public void onHandUp() {
        boolean isInvalid = isLauncherUnavailable();
        Logger.debug(TAG, "slideHotseatWithHandUp : mHandState: " + isInvalid + ": invilidate: " + this.state);
        // State becomes 3 before the xSpace check, so even the early return ends the swipe.
        if (this.state != 3 && !isInvalid) {
            this.state = 3;
            int xSpaceState = Launcher.getInstance().getHotseat().getXSpaceState();
            Logger.debug(TAG, "slideHotseatWithHandUp : xSpaceState: " + xSpaceState);
            if (xSpaceState != 1) {
                return;
            }
            // deltaTime is the gap since the previous release that reached this point; the
            // timestamp is stored before the fast-swipe test.
            long startTime = SystemClock.elapsedRealtime();
            long deltaTime = Math.abs(startTime - this.mDeltaSwipeTime);
            this.mDeltaSwipeTime = startTime;
            this.isFastSwipe = false;
            if (getProgress() > 0.85f) {
                this.isFastSwipe = true;
            }
            // Progress above 0.85 within 500 ms of the previous release skips the hotseat slide.
            if (this.isFastSwipe && deltaTime < 500) {
                Logger.debug(TAG, "Swipe too fast");
                return;
            }
            Launcher.getInstance().getHotseat().slideWithHandUp(getProgress());
        }
    }
}
