/*
 * Stand-in for android.hardware.gesturedev.GestureResult, a result of the gesture camera
 * framework on Qualcomm Snapdragon devices (served by no registry): one detected hand gesture.
 */
package android.hardware.gesturedev;

public class GestureResult {

    public static final int GESTURE_EVENT_RESULT_TYPE_DETECTION = 201;
    public static final int GESTURE_EVENT_RESULT_TYPE_ENGAGEMENT = 202;
    public static final int GESTURE_EVENT_RESULT_TYPE_SWIPE = 204;

    /** One point of the gesture, in the device's coordinate range. */
    public static class Location {
        public float x;
        public float y;
        public float z;
    }

    public int type;
    public int subtype;
    public int id;
    /** When the gesture was seen, in microseconds. */
    public long timestamp;
    public float confidence;
    public Location[] location;
}
