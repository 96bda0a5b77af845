/*
 * Stand-in for android.hardware.gesturedev.GestureParameters, the settings of a gesture device
 * of the Qualcomm Snapdragon gesture camera framework (served by no registry), kept as key-value
 * pairs and flattened the way the framework's camera-style parameters are ("key=value;...").
 */
package android.hardware.gesturedev;

import java.util.LinkedHashMap;
import java.util.Map;

public class GestureParameters {

    /**
     * The coordinate range that gesture locations are reported in.
     */
    public static class CoordinateRange {
        public final float xMin;
        public final float xMax;
        public final float yMin;
        public final float yMax;
        public final float zMin;
        public final float zMax;

        public CoordinateRange(float xMin, float xMax, float yMin, float yMax, float zMin,
                float zMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.zMin = zMin;
            this.zMax = zMax;
        }

        @Override
        public String toString() {
            return xMin + "," + xMax + "," + yMin + "," + yMax + "," + zMin + "," + zMax;
        }
    }

    private final LinkedHashMap<String, String> mMap = new LinkedHashMap<>();

    private void set(String key, Object value) {
        mMap.put(key, String.valueOf(value));
    }

    public void setCameraInput(int input) {
        set("camera-input", input);
    }

    public void setGestureMode(int mode) {
        set("gesture-mode", mode);
    }

    /**
     * The gesture mode set last, 0 when none was set.
     */
    public int getGestureMode() {
        String mode = mMap.get("gesture-mode");
        return mode == null ? 0 : Integer.parseInt(mode);
    }

    public void setGestureSubMode(int subMode) {
        set("gesture-sub-mode", subMode);
    }

    public void setCursorType(int type) {
        set("cursor-type", type);
    }

    public void setClickMode(int mode) {
        set("click-mode", mode);
    }

    public void setCoordinateMode(int mode) {
        set("coordinate-mode", mode);
    }

    public void setTouchEnabled(boolean enabled) {
        set("touch-enabled", enabled);
    }

    public void setOrientation(int orientation) {
        set("orientation", orientation);
    }

    public void setCoordinateRange(CoordinateRange range) {
        set("coordinate-range", range);
    }

    /**
     * The parameters as one string, "key=value" pairs joined by ';'.
     */
    public String flatten() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
