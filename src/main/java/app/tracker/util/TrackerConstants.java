/*
 * Holds a random offset from 17 to 27, fixed per class load, and tag "1".
 */
package app.tracker.util;

import java.util.Random;

public class TrackerConstants {
    public static final int randomOffset = new Random().nextInt(11) + 17;
    public static final String defaultTag = String.valueOf(1);
}
