package com.android.quickstep.recents.model;

import java.util.ArrayList;

/**
 * The thumbnail side of the recents model. It keeps whether high resolution thumbnails should be
 * loaded now: only while the recents list is visible.
 */
public class TaskThumbnailCache {

    /**
     * One state per cache, so every reader and every callback sees the same flag.
     */
    private final HighResLoadingState mHighResLoadingState = new HighResLoadingState();

    public HighResLoadingState getHighResLoadingState() {
        return mHighResLoadingState;
    }

    /**
     * Whether thumbnails are loaded at full resolution, and who wants to know when that changes.
     */
    public static class HighResLoadingState {
        private boolean mVisible;
        private boolean mHighResLoadingEnabled;
        private final ArrayList<HighResLoadingStateChangedCallback> mCallbacks = new ArrayList<>();

        public interface HighResLoadingStateChangedCallback {
            void onHighResLoadingStateChanged(boolean enabled);
        }

        /**
         * Only the cache creates the state, so there is exactly one per cache.
         */
        private HighResLoadingState() {
        }

        public void addCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.add(callback);
        }

        public void removeCallback(HighResLoadingStateChangedCallback callback) {
            mCallbacks.remove(callback);
        }

        public void setVisible(boolean visible) {
            mVisible = visible;
            updateState();
        }

        public boolean isEnabled() {
            return mHighResLoadingEnabled;
        }

        private void updateState() {
            boolean prevState = mHighResLoadingEnabled;
            // Enabled follows visibility; it is kept apart so callbacks fire only on a real
            // change, e.g. setVisible(false) twice tells them once.
            mHighResLoadingEnabled = mVisible;
            if (prevState != mHighResLoadingEnabled) {
                // Walks backwards so a callback may remove itself while being told.
                for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                    mCallbacks.get(i).onHighResLoadingStateChanged(mHighResLoadingEnabled);
                }
            }
        }
    }
}
