package com.qualcomm.snapdragon.sdk.gestures;

/**
 * Contains common methods to setup and interact with device Camera
 * gesture/engagement detection.
 * 
 *
 */
public interface IGestureDeviceManager {

  /**
   * Returns whether the device can support camera gestures or not.
   * 
   * @return true if camera gestures are available, otherwise false.
   */
  public boolean isCameraGestureSupported();

  /**
   * Returns whether the device overlay service is available or not.
   * 
   * @return true if overlay service is available, otherwise false.
   */
  public boolean isOverlayServiceAvailable();

  /**
   * Sets the engagement detection and gesture detection modes.
   * 
   * @param mode
   *          Gesture detection mode.
   */
  public void setMode(GestureMode mode);

  /**
   * Sets the mode preferences for the overlay service.
   * 
   * @param prefs
   *          OverlayPreferences object.
   */
  public void setOverlayPreferences(OverlayPreferences prefs);

  /**
   * Adds an engagement detection consumer interface.
   * 
   * @param listener
   *          Engagement consumer interface to be added.
   */
  public void setEngagementListener(EngagementListener listener);

  /**
   * Adds a gesture movement consumer interface.
   * 
   * @param listener
   *          Gesture consumer interface to be added.
   */
  public void setSwipeListener(SwipeListener listener);

  /**
   * Adds a hand detection consumer.
   * 
   * @param listener
   *          implementation to be added.
   */
  public void setHandDetectionListener(HandDetectionListener listener);

}
