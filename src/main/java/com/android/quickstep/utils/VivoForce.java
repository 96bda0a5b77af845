package com.android.quickstep.utils;

/**
 * A force model queried every frame. Displacement is measured from the equilibrium position.
 */
interface VivoForce {
    /**
     * Get the acceleration from the current position and velocity.
     *
     * @param lastDisplacement last displacement from the equilibrium position.
     * @param lastVelocity     last velocity.
     * @return acceleration.
     */
     float getAcceleration(float lastDisplacement, float lastVelocity);
    /**
     * Check whether the animation reaches equilibrium based on the last displacement from the
     * equilibrium position and velocity.
     *
     * @param lastDisplacement last displacement that was calculated in the last frame or start.
     * @param lastVelocity     last velocity that was calculated in the last frame or start.
     * @return {@code true} if reaching equilibrium, otherwise {@code false}.
     */
     boolean isAtEquilibrium(float lastDisplacement, float lastVelocity);
}
