package layout;

import android.graphics.Rect;

/**
 * Insets the launcher's layouts were last measured with; reset when the launcher resumes or
 * leaves multi-window mode, so the next layout pass measures them again.
 */
public class LayoutUtils {
    private static Rect sInsets;

    public static synchronized void reset(Rect insets) {
        // Stores a copy so later changes to the caller's Rect do not alter the saved insets.
        sInsets = insets == null ? null : new Rect(insets);
    }

    public static synchronized Rect getInsets() {
        return sInsets;
    }
}
