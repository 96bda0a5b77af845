/*
 * Tracks whether a pooled object has been released. ResettingPool clears the flag on acquire and
 * sets it on release, and checkNotReleased throws IllegalStateException while the flag is set.
 */
package app.pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
    public abstract void checkNotReleased();

    public abstract void setReleased(boolean z);

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * volatile so that a release on one thread is seen by a check on another.
         */
        public volatile boolean released;

        public DefaultStateVerifier() {
            super();
        }

        @Override // app.pool.StateVerifier
        public void setReleased(boolean z) {
            this.released = z;
        }

        @Override // app.pool.StateVerifier
        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }

    public StateVerifier() {
    }

    @NonNull
    public static StateVerifier create() {
        return new DefaultStateVerifier();
    }
}
