package helper;

/**
 * Tells the 2800 x 1260 panels, whose simple-mode icons use their own sizes, from the others.
 */
public class ScreenSizeChecker {
    /** Width in pixels of the large panel the "_2800_1260" dimensions are made for. */
    public static final int LARGE_SCREEN_WIDTH = 1260;

    public static boolean isLargeScreen(int screenWidthPx) {
        // Any width of 1260 or more counts as large, so 1440 does too.
        return screenWidthPx >= LARGE_SCREEN_WIDTH;
    }
}
