package surface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.view.SurfaceControl;

import com.android.quickstep.utils.RectFSpringAnim;

import java.util.ArrayList;
import java.util.WeakHashMap;

import log2.Logger;

/**
 * Lets window surfaces follow a running window spring (RectFSpringAnim): every frame of the spring
 * moves the attached surfaces to the spring's rect, crops them to its size and gives them its
 * alpha. The surfaces are let go when the spring ends.
 */
public class SurfaceSpringHelper {
    private static final String TAG = "Launcher.SurfaceSpringHelper";

    private static final SurfaceSpringHelper INSTANCE = new SurfaceSpringHelper();

    public final WeakHashMap<RectFSpringAnim, ArrayList<SurfaceControl>> attachedSurfaces = new WeakHashMap<>();

    public static SurfaceSpringHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The surfaces join those already following the spring.
     */
    public void attachSurfaces(final RectFSpringAnim anim, ArrayList<SurfaceControl> surfaces) {
        if (anim == null || surfaces == null || surfaces.isEmpty()) {
            return;
        }
        ArrayList<SurfaceControl> attached;
        synchronized (attachedSurfaces) {
            attached = attachedSurfaces.get(anim);
            if (attached == null) {
                attached = new ArrayList<>();
                attachedSurfaces.put(anim, attached);
                anim.addOnUpdateListener((progress, rect, cornerRadius, alpha) -> applyFrame(anim, rect, alpha));
                anim.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        detachSurfaces(anim);
                    }
                });
            }
            for (SurfaceControl surface : surfaces) {
                if (surface != null && !attached.contains(surface)) {
                    attached.add(surface);
                }
            }
        }
        Logger.d(TAG, "attachSurfaces: " + attached.size() + " surfaces follow " + anim);
    }

    public void detachSurfaces(RectFSpringAnim anim) {
        synchronized (attachedSurfaces) {
            attachedSurfaces.remove(anim);
        }
    }

    /**
     * Moves the spring, and with it the attached surfaces, by dx and dy.
     */
    public void offset(RectFSpringAnim anim, float dx, float dy) {
        if (anim != null) {
            anim.offset(dx, dy);
        }
    }

    public void applyFrame(RectFSpringAnim anim, RectF rect, float alpha) {
        ArrayList<SurfaceControl> surfaces;
        synchronized (attachedSurfaces) {
            ArrayList<SurfaceControl> attached = attachedSurfaces.get(anim);
            if (attached == null || attached.isEmpty() || rect == null) {
                return;
            }
            surfaces = new ArrayList<>(attached);
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        for (SurfaceControl surface : surfaces) {
            if (!surface.isValid()) {
                continue;
            }
            transaction.setPosition(surface, rect.left, rect.top);
            transaction.setWindowCrop(surface, Math.round(rect.width()), Math.round(rect.height()));
            transaction.setAlpha(surface, alpha);
        }
        transaction.apply();
    }
}
