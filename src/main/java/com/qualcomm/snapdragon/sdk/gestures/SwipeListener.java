package com.qualcomm.snapdragon.sdk.gestures;

/**
 * Gesture detection consumer that receives pose movement updates via the
 * callback.
 * 
 * 
 */
public interface SwipeListener {

  /**
   * Class the encapsulates gesture movements as distinct events.
   * 
   * 
   */
  public static class SwipeEvent {

    /**
     * Types of swipe events detected by the engine.
     * 
     * 
     */
    public enum SwipeType {
      /**
       * Swipe is performed in front of the device (close to it)
       */
      NEAR,
      /**
       * Swipe is performed in front of the device (far from it)
       */
      FAR
    }

    /**
     * Identifier for this event.
     */
    public int id = 0;

    /**
     * Timestamp for this motion event. Number of milliseconds since January 1,
     * 1970.
     */
    public long timestamp = 0;

    /**
     * Velocity factor for this motion.
     */
    public float velocity = 0;

    /**
     * Swipe type, "Near" or "Far" gesture relative to the device display.
     */
    public SwipeType swipe_type;

    /**
     * Instantiates a gesture with the desired Unix timestamp and identification
     * number. The velocity is set to 0.
     * 
     * @param timestamp
     *          Unix timestamp: Number of milliseconds since January 1, 1970.
     *          Given as long.
     * @param id
     *          This gesture event's identification number. Given as int.
     */
    public SwipeEvent(long timestamp, int id) {
      // swipe_type stays null with this constructor, so listeners must handle a missing type.
      super();
      this.timestamp = timestamp;
      this.id = id;
      // Redundant with the field default but makes the zero velocity explicit.
      velocity = 0;
    }

    /**
     * Instantiates a gesture with the desired Unix timestamp, identification
     * number, velocity and swipe type.
     * 
     * @param timestamp
     *          Unix timestamp: Number of milliseconds since January 1, 1970.
     *          Given as long.
     * @param id
     *          This gesture event's identification number. Given as int.
     * @param velocity
     *          Velocity of the gesture event motion event.
     * @param swipe_type
     *          Can be either "Near" or "Far" gesture relative to the device
     *          display.
     */
    public SwipeEvent(long timestamp, int id, float velocity, SwipeType swipe_type) {
      super();
      this.timestamp = timestamp;
      this.id = id;
      this.velocity = velocity;
      // swipe_type may still be null if the caller passes null.
      this.swipe_type = swipe_type;
    }
  }

  /**
   * Called when down swipe gesture is detected.
   * 
   * @param event
   *            Information about this gesture movement.
   */
  public void onDownSwipe(SwipeEvent event);

  /**
   * Called when left swipe gesture is detected.
   * 
   * @param event
   *            Information about this gesture movement.
   */
  public void onLeftSwipe(SwipeEvent event);

  /**
   * Called when right swipe gesture is detected.
   * 
   * @param event
   *            Information about this gesture movement.
   */
  public void onRightSwipe(SwipeEvent event);

  /**
   * Called when up swipe gesture is detected.
   * 
   * @param event
   *            Information about this gesture movement.
   */
  public void onUpSwipe(SwipeEvent event);
}
