package com.android.quickstep.utils;

/**
 * An animation whose frames can be handed to SurfaceFlinger to play (the device's SF animation)
 * instead of being applied by the launcher frame by frame.
 */
public interface SFAnimMapping {

    /**
     * @return whether SurfaceFlinger plays this animation.
     */
    boolean isSFAnimMapping();

    void setSFAnimMapping(boolean sfAnimMapping);

    /**
     * @return the handle SurfaceFlinger gave the animation it plays.
     */
    int getHandle();

    void setHandle(int handle);

    /**
     * @return whether the animation can be handed to SurfaceFlinger at all.
     */
    boolean isSupportSFAnim();

    void setSupportSFAnim(boolean supportSFAnim);
}
