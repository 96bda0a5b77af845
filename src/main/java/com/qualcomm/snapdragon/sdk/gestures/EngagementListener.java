package com.qualcomm.snapdragon.sdk.gestures;

/**
 * Listener for engagement detection only.
 *
 */
public interface EngagementListener {

  /**
   * Creates an instance of engagement detection event.
   * 
   *
   */
  public static class EngagementEvent {

    /**
     * Engagement percentage.
     */
    public float engagePercent = 0f;

    /**
     * Identifier for this event.
     */
    public int id = 0;

    /**
     * Pose associated with engagement detection
     */
    public Pose pose = Pose.UNKNOWN;

    /**
     * Unix timestamp for this event. Number of milliseconds since January 1,
     * 1970.
     */
    public long timestamp = 0;

    /**
     * Sets this event with the desired Unix timestamp and identification
     * number.
     * 
     * @param timestamp
     *          Unix timestamp: number of milliseconds since January 1, 1970.
     *          Given as long.
     * @param id
     *          This event's identification number. Given as int.
     */
    public EngagementEvent(long timestamp, int id) {
      // Leaves engagePercent at 0 and pose at UNKNOWN.
      super();
      this.timestamp = timestamp;
      this.id = id;
    }

    /**
     * Sets this event with the desired Unix timestamp, identification
     * number and engagement percentage.
     * 
     * @param timestamp
     *          Unix timestamp: number of milliseconds since January 1, 1970.
     *          Given as long.
     * @param id
     *          This event's identification number. Given as int.
     * @param enagePercent
     *          Engagement percentage.
     */
    public EngagementEvent(long timestamp, int id, float enagePercent) {
      // The percentage is stored as given; no range check is made.
      super();
      this.timestamp = timestamp;
      this.id = id;
      this.engagePercent = enagePercent;
    }

  }

  /**
   * When engagement changes to a new value, this callback will be called to
   * consume that information.
   * 
   * 
   * @param event
   *          Information about the event that modifies the engagement
   *          percentage.
   */
  public void onEngagementChanged(EngagementEvent event);
}
