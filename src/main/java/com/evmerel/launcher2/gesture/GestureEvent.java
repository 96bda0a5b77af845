package com.evmerel.launcher2.gesture;

/**
 * The end of a vertical drag on the home screen as the search overlay reads it: how fast the
 * finger moved when it left the screen (pixels per second, positive downwards).
 */
public class GestureEvent {
    private final float velocityY;

    /**
     * A negative value means the finger was moving upwards when it lifted.
     */
    public GestureEvent(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityY() {
        return velocityY;
    }
}
