package com.qualcomm.snapdragon.sdk.gestures;

import android.graphics.RectF;

/**
 * Gesture detection consumer that receives hand detection pose updates via the
 * callback.
 * 
 * 
 */
public interface HandDetectionListener {

	/**
	 * Class that carries information about a hand detection event.
	 * 
	 */
	public static class HandDetectionEvent {

		/**
		 * Bounding box for the detected pose.
		 */
		public RectF boundingBox = null;
		
		/**
		 * Detection confidence for the given pose.
		 */
		public float confidence = 0.0f;

		/**
		 * Identifier for this event.
		 */
		public int id = 0;

		/**
		 * Detected pose.
		 */
		public Pose pose = Pose.UNKNOWN;

		/**
		 * Unix timestamp for this motion event. Number of milliseconds since
		 * January 1, 1970.
		 */
		public long timestamp = 0;

		/**
		 * Sets this event with the desired Unix timestamp and identification
		 * number.
		 * 
		 * @param timestamp
		 *            Unix timestamp: number of milliseconds since January 1,
		 *            1970. Given as long.
		 * @param id
		 *            This event's identification number. Given as int.
		 */
		public HandDetectionEvent(long timestamp, int id) {
			// boundingBox stays null and pose stays UNKNOWN until the caller assigns them, so
			// listeners must handle both defaults.
			super();
			this.timestamp = timestamp;
			this.id = id;
		}
	}

	/**
	 * Called when pose detection event occurs.
	 * 
	 * @param event
	 *            Information about this hand detection.
	 */
	public void onHandDetected(HandDetectionEvent event);

}
