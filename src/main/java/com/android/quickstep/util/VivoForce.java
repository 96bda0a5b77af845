/*
 * Contract for a force model giving acceleration and equilibrium from value and velocity.
 */
package com.android.quickstep.util;

interface VivoForce {
    boolean isAtEquilibrium(float value, float velocity);

    float getAcceleration(float value, float velocity);
}
