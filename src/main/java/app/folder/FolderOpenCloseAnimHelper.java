package app.folder;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The interpolators of the folder open and close animations: the page indicator and the
 * hotseat fade with the folder, the blur with a quicker start.
 */
public final class FolderOpenCloseAnimHelper {
    /** The fade that runs with the background blur. */
    public static final Interpolator blurInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /** The fade of the other views. */
    public static final Interpolator defaultInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * There are no instances. Both interpolators are shared by every animation that uses them.
     */
    private FolderOpenCloseAnimHelper() {
    }
}
