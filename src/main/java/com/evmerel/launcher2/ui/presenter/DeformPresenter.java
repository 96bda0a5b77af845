package com.evmerel.launcher2.ui.presenter;

import java.util.List;

/**
 * Presenter of the deformer's wallpaper panel: the wallpaper styles to pick from, and the
 * behaviour wallpaper's targets (steps, energy, virtual steps) shown on its seek bars.
 */
public abstract class DeformPresenter {

    /** Told the target the wallpaper has now, so the seek bar can start there. */
    public interface PresenterListener {
        /**
         * Gets the value read from the wallpaper. The wallpaper presenter passes -1 when nothing
         * could be read.
         */
        void onInitialProgressChanged(int indexToFront);
    }

    protected PresenterListener presenterListener;
    private boolean restoring;
    /**
     * Stays -1 until a style is selected or read back.
     */
    private int currentState = -1;

    public void setPresenterListener(PresenterListener listener) {
        this.presenterListener = listener;
    }

    /** While restoring, a selected style is only shown, not written back to the wallpaper. */
    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    public boolean isRestoring() {
        return restoring;
    }

    /** The index of the selected style, -1 for none. */
    public void setCurrentState(int state) {
        this.currentState = state;
    }

    public int getCurrentState() {
        return currentState;
    }

    protected void notifyInitialProgress(int progress) {
        // Without a listener the value is dropped. This is the case before one is set and after
        // the wallpaper presenter's release.
        if (presenterListener != null) {
            presenterListener.onInitialProgressChanged(progress);
        }
    }

    public abstract void loadData();

    public abstract List<String> getStyles();

    public abstract void selectStyle(int position);

    public abstract void loadCurrentStyle();

    public abstract void loadStepProgress();

    public abstract void loadEnergyProgress();

    public abstract void loadVirtualProgress();

    public abstract void updateStepProgress(int progress);

    public abstract void updateEnergyProgress(int progress);

    public abstract void updateVirtualProgress(int progress);

    public abstract void release();
}
