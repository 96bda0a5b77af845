package anim;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps the source of the open animation that is running: the view it starts from, that view's
 * bounds and a snapshot of it. Popups clear it when they close; the launcher drops the whole
 * helper on destroy.
 */
public class AnimationHelper {
    /**
     * volatile, so the double-checked locking never hands out a half-built instance.
     */
    private static volatile AnimationHelper sInstance;

    private View openSourceView;
    private Rect openSourceRect;
    private Bitmap openSourceBitmap;

    public static AnimationHelper getInstance() {
        if (sInstance == null) {
            synchronized (AnimationHelper.class) {
                if (sInstance == null) {
                    sInstance = new AnimationHelper();
                }
            }
        }
        return sInstance;
    }

    public void setOpenSourceView(View view) {
        openSourceView = view;
    }

    public void setOpenSourceRect(Rect rect) {
        // Copied, so later changes to the caller's Rect do not move the stored bounds.
        openSourceRect = rect == null ? null : new Rect(rect);
    }

    public void setOpenSourceBitmap(Bitmap bitmap) {
        // The bitmap is kept as given, not copied.
        openSourceBitmap = bitmap;
    }

    /**
     * Drops the held source, so no view or bitmap outlives the activity.
     */
    public static void release() {
        synchronized (AnimationHelper.class) {
            if (sInstance != null) {
                sInstance.openSourceView = null;
                sInstance.openSourceRect = null;
                sInstance.openSourceBitmap = null;
                // The next getInstance builds a new, empty helper; a reference taken earlier still
                // points to the old one, now emptied.
                sInstance = null;
            }
        }
    }
}
