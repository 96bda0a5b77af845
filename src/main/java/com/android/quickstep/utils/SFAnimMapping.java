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

    /**
     * Stores the handle SurfaceFlinger returned, for getHandle to give back.
     */
    void setHandle(int handle);

    /**
     * @return whether the animation can be handed to SurfaceFlinger at all.
     */
    boolean isSupportSFAnim();

    /**
     * Records whether the animation can be handed over; isSFAnimMapping says whether it actually
     * is.
     */
    void setSupportSFAnim(boolean supportSFAnim);

    /**
     * @return whether only the app window animates, without the launcher's icon.
     */
    boolean isOnlyWindowAnim();

    void setIsOnlyWindowAnim(boolean isOnlyWindowAnim);

    /**
     * Sets whether the icon the app opens from is hidden while the open animation plays.
     */
    void needHideOriginIconOnOpenAnim(boolean needHideOriginIcon);

    /**
     * Reads back the value given to needHideOriginIconOnOpenAnim.
     */
    boolean isNeedHideOriginIconOnOpenAnim();

    /**
     * Sets whether the open animation is reversed by the newer reverse animation.
     */
    void setOpenAnimNewReverseAnim(boolean isNewReverse);

    /**
     * Reads back the value given to setOpenAnimNewReverseAnim.
     */
    boolean isOpenAnimNewReverseAnim();

    /** SurfaceFlinger started playing the animation. */
    void setSFAnimStartState();

    /** SurfaceFlinger finished the animation. */
    void setSFAnimEndState();

    /** SurfaceFlinger's animation was cancelled. */
    void setSFAnimCancelState();
}
