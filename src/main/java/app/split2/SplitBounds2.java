/*
 * Copies a split-screen bounds object's two rectangles and two task ids into plain public fields,
 * reading each field by name through reflection, and formats them one per line for logging.
 */
package app.split2;

import android.graphics.Rect;

import com.android.quickstep.recents.utils.ReflectUtils;

public class SplitBounds2 {
    public Rect leftTopBounds;
    public Rect rightBottomBounds;
    public int leftTopTaskId;
    public int rightBottomTaskId;

    public static SplitBounds2 fromReflect(Object instance) {
        // A null source gives null, and SplitTaskPair stores that null as its splitBounds.
        if (instance == null) {
            return null;
        }
        SplitBounds2 splitBounds = new SplitBounds2();
        splitBounds.leftTopBounds = (Rect) ReflectUtils.reflectGetField(instance, "leftTopBounds");
        splitBounds.rightBottomBounds = (Rect) ReflectUtils.reflectGetField(instance, "rightBottomBounds");
        splitBounds.leftTopTaskId = (int) ReflectUtils.reflectGetField(instance, "leftTopTaskId");
        splitBounds.rightBottomTaskId = (int) ReflectUtils.reflectGetField(instance, "rightBottomTaskId");
        return splitBounds;
    }

    @Override
    public String toString() {
        return "" +
                "leftTopBounds=" + leftTopBounds + "\n" +
                "rightBottomBounds=" + rightBottomBounds + "\n" +
                "leftTopTaskId=" + leftTopTaskId + "\n" +
                "rightBottomTaskId=" + rightBottomTaskId;
    }
}
