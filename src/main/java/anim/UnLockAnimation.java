/*
 * Operations the manager calls on one unlock animation: play, cancel, reset, locked pose and
 * status.
 */
package anim;

public interface UnLockAnimation {
    void cancel();

    void setFinishing(boolean finishing);

    int getState();

    long getDuration();

    /**
     * Apply unlock animation.
     */
    void play();

    void resetAnim();

    void lockAnim();

    void startAnim();

}
