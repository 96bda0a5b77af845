package com.qualcomm.snapdragon.sdk.gestures;

/** The hand pose a gesture listener reports; UNKNOWN until a hand is recognised. */
public enum Pose {
    UNKNOWN,
    LEFT_OPEN_PALM,
    RIGHT_OPEN_PALM
}
