package decor;

import android.view.View;

/**
 * Prepares the activity's decor view once the window is attached: the home screen draws behind
 * the status and navigation bars.
 */
public class DecorViewHelper {

    public static void setup(View decorView) {
        if (decorView == null) {
            return;
        }
        int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(flags);
    }
}
