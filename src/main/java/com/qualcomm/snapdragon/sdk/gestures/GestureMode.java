package com.qualcomm.snapdragon.sdk.gestures;

/**
 * Gesture identifier.
 *
 */
public enum GestureMode {

  /**
   * Off. Gesture interaction is disabled.
   */
  OFF,

  /**
   * Near gesture detection only.
   */
  NEAR_GESTURE,

  /**
   * Engagement detection only.
   */
  ENGAGEMENT_DETECTION,

  /**
   * Engagement detection and near gestures.
   */
  ENGAGEMENT_GESTURE,

  /**
   * Pointer gesture detection only.
   */
  POINTER,

  /**
   * Near and pointer gesture detection.
   */
  NEAR_AND_POINTER,

  /**
   * Near gestures and engagement gestures.
   */
  NEAR_AND_ENGAGEMENT_GESTURE

}
