/*
 * Reads the display's pixel size from the context's resources and tests whether its aspect ratio
 * is below 1.8.
 */
package device;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int[] getScreenSize(Context context) {
        int[] screenSize = new int[2];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        return screenSize;
    }

    public static boolean isNearSquareScreen(Context context) {
        int[] screenSize = getScreenSize(context);
        float width = (float) screenSize[0];
        float height = (float) screenSize[1];
        // Dividing the long side by the short side ignores orientation, so 1080x2400 gives about
        // 2.22, which is not near-square.
        float aspectRatio = height > width ? height / width : width / height;
        float f = aspectRatio;
        return f < 1.8f;
    }
}
