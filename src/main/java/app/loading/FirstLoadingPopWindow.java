/*
 * Shows a full-window loading view on top of the launcher's decor view and removes it either at
 * once or after a fade. show must run first, because it fills rootView, surfaceView and container,
 * and every other method checks those for null. The fade path also triggers the launcher's
 * post-init step when it ends.
 */
package app.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.firstdialog.SurfaceAnimatorView;

import anim2.AnimatorCallbackAdapter;
import log2.Logger;

public class FirstLoadingPopWindow {
    public View rootView;
    public SurfaceAnimatorView surfaceView;
    public ViewGroup container;

    @SuppressLint("NewApi")
    public void animateDismiss() {
        // Runs from 1 to 0 over 533 ms, and each frame goes through popValueAnimator.
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FirstLoadingPopWindow.this.popValueAnimator(valueAnimator);
            }
        });
        anim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinish(Animator animator) {
                super.onAnimationFinish(animator);
                // Post-init runs even when the view was already removed, because it is outside the
                // null check below.
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().runPostInit();
                }
                // Unlike dismiss, this path keeps the fields set, so isShowing then relies on the
                // parent check.
                if (container != null && rootView != null) {
                    Logger.debug("FirstLoadingPopWindow", "animationDismiss  removeView");
                    container.removeView(rootView);
                }
            }

        });
        anim.setDuration(533);
        anim.start();
    }

    private void popValueAnimator(ValueAnimator animation) {
        float fl = ((Float) animation.getAnimatedValue()).floatValue();
        if (!(this.rootView == null || this.surfaceView == null)) {
            this.rootView.setAlpha(fl);
            // Maps the fraction to a 0-255 level: at 0.5 the view gets alpha 0.5 and state 127.
            this.surfaceView.setState((int) (255.0f * fl), true);
        }
    }

    public void dismiss() {
        if (!(this.container == null || this.rootView == null)) {
            try {
                this.container.removeView(this.rootView);
                Logger.debug("FirstLoadingPopWindow", "dismissLater");
            } catch (IllegalArgumentException e) {
                Logger.errorWithThrowable("FirstLoadingPopWindow", "", e);
            }
            // Fields are cleared even when removal threw, so a second dismiss does nothing.
            this.container = null;
            this.rootView = null;
            this.surfaceView = null;
        }
    }



    public boolean isShowing() {
        // A view that was inflated but never added, or that the fade has removed, reports false.
        if (this.rootView == null || this.rootView.getParent() == null) {
            return false;
        }
        return true;
    }

    public void show(Launcher launcher, ViewGroup anim) {
        this.rootView = View.inflate(launcher, R.layout.view_loading_pop, null);
        this.surfaceView = (SurfaceAnimatorView) this.rootView.findViewById(R.id.first_loading);
        // The decor view becomes the container, so the overlay covers the whole window.
        this.container = (ViewGroup) launcher.getWindow().getDecorView();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.type = 2;
        wmlp.gravity = 17;

        this.container.addView(this.rootView, wmlp);
    }
}
