/*
 * Hosts the minimize animation view and the content container, and plays expand and collapse
 * animations on the minimize view. ObjectAnimators drive its alpha, radius, firstPartScaleValue
 * and secondAnimValue properties. Both child references are looked up only in onFinishInflate, so
 * the setters and play methods work only after inflation. Callers are expected to set the end
 * radius, target size, position and bitmap first and then start one of the animations. Either
 * animation reports its end through the registered AnimationEndListener.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.util.DisplayUtils;

public class VSAnimContainer extends FrameLayout {
    /**
     * Resolved from R.id.ui_container once inflation finishes.
     */
    View contentContainer;

    /**
     * Null until onFinishInflate. Every setter and play method dereferences it.
     */
    VSMinimizeAnimView minimizeView;
    /**
     * Start radius of the first radius animator in playExpandAnimation. It stays 0 until
     * setEndRadius is called.
     */
    private float endRadius;

    /**
     * Called when either animation set ends. It is dereferenced without a null check, so it must
     * be registered before an animation is played.
     */
    private AnimationEndListener animListener;
    private Bitmap contentBitmap;

    public VSAnimContainer(Context context) {
        super(context);
        setup(context);
    }

    public VSAnimContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VSAnimContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
    }

    /**
     * Expand timeline: alpha goes 0→1 over 0–350 ms. From 150–650 ms, secondAnimValue goes 1→0 and
     * radius goes endRadius→50 dp. From 650 ms, radius goes 50 dp→0 until 1150 ms and
     * firstPartScaleValue goes 0.72→1 until 1200 ms.
     */
    public void playExpandAnimation() {

        ObjectAnimator alpha = ObjectAnimator.ofFloat(minimizeView, "alpha", 0f, 1f);
        PathInterpolator bezierInterpolator = new PathInterpolator(0.6f, 0, 0.28f, 1f);
        alpha.setInterpolator(bezierInterpolator);
        alpha.setDuration(350);

        ObjectAnimator secondScaleValue = ObjectAnimator.ofFloat(minimizeView, "secondAnimValue", 1f, 0f);
        bezierInterpolator = new PathInterpolator(0.6f, 0, 0.28f, 1f);
        alpha.setInterpolator(bezierInterpolator);
        secondScaleValue.setDuration(500);
        secondScaleValue.setStartDelay(150);

        // Each property name maps by reflection to a setter on VSMinimizeAnimView, for example
        // "radius" to setRadius.
        ObjectAnimator firstScaleValue = ObjectAnimator.ofFloat(minimizeView, "radius", endRadius, DisplayUtils.dip2px(getContext(), 50));
        bezierInterpolator = new PathInterpolator(0.6f, 0, 0.28f, 1f);
        firstScaleValue.setInterpolator(bezierInterpolator);
        firstScaleValue.setDuration(500);
        firstScaleValue.setStartDelay(150);

        ObjectAnimator lastScaleValue = ObjectAnimator.ofFloat(minimizeView, "firstPartScaleValue", 0.72f, 1f);
        lastScaleValue.setInterpolator(new PathInterpolator(0.52f, 0f, 0.23f, 1f));
        lastScaleValue.setStartDelay(650);
        lastScaleValue.setDuration(550);

        // This animator starts at 650 ms, exactly when the 150 + 500 ms radius animator ends, so
        // the radius hands off at 50 dp with no overlap.
        ObjectAnimator lastRadiusValue = ObjectAnimator.ofFloat(minimizeView, "radius", DisplayUtils.dip2px(getContext(), 50), 0);
        lastRadiusValue.setInterpolator(new PathInterpolator(0.52f, 0f, 0.23f, 1f));
        lastRadiusValue.setStartDelay(650);
        lastRadiusValue.setDuration(500);

        // playTogether starts every animator at once, and the start delays produce the staggered
        // sequence. The end callback fires after the longest one finishes, at 650 + 550 = 1200 ms.
        AnimatorSet firstPartAnim = new AnimatorSet();
        firstPartAnim.playTogether(alpha, secondScaleValue, firstScaleValue, lastScaleValue, lastRadiusValue);
        firstPartAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animListener.onAnimationEnd2();
            }
        });
        firstPartAnim.start();
    }

    /**
     * Forwards to the minimize view, so it must run after inflation.
     */
    public void setMinimizeSize(int targetWidth, int targetHeight) {
        minimizeView.setTargetSize(targetWidth, targetHeight);
    }

    /**
     * The radius is set to 50 dp right away so the view is rounded from the first frame. Then
     * alpha goes 0→1 over 350 ms, and firstPartScaleValue goes 0→0.72 over 150–650 ms and 0.72→1
     * over 650–1200 ms, while radius goes 50 dp→0 over 650–1150 ms.
     */
    public void playCollapseAnimation() {
        minimizeView.setRadius(DisplayUtils.dip2px(getContext(), 50));

        ObjectAnimator alpha = ObjectAnimator.ofFloat(minimizeView, "alpha", 0f, 1f);
        PathInterpolator bezierInterpolator = new PathInterpolator(0.6f, 0, 0.28f, 1f);
        alpha.setInterpolator(bezierInterpolator);
        alpha.setDuration(350);

        ObjectAnimator firstScaleValue = ObjectAnimator.ofFloat(minimizeView, "firstPartScaleValue", 0f, 0.72f);
        bezierInterpolator = new PathInterpolator(0.6f, 0, 0.28f, 1f);
        alpha.setInterpolator(bezierInterpolator);
        firstScaleValue.setDuration(500);
        firstScaleValue.setStartDelay(150);

        ObjectAnimator lastScaleValue = ObjectAnimator.ofFloat(minimizeView, "firstPartScaleValue", 0.72f, 1f);
        lastScaleValue.setInterpolator(new PathInterpolator(0.52f, 0f, 0.23f, 1f));
        lastScaleValue.setStartDelay(650);
        lastScaleValue.setDuration(550);

        ObjectAnimator lastRadiusValue = ObjectAnimator.ofFloat(minimizeView, "radius", DisplayUtils.dip2px(getContext(), 50), 0);
        lastRadiusValue.setInterpolator(new PathInterpolator(0.52f, 0f, 0.23f, 1f));
        lastRadiusValue.setStartDelay(650);
        lastRadiusValue.setDuration(500);

        AnimatorSet firstPartAnim = new AnimatorSet();
        firstPartAnim.playTogether(alpha, firstScaleValue, lastScaleValue, lastRadiusValue);
        firstPartAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animListener.onAnimationEnd2();
            }
        });
        firstPartAnim.start();
    }

    /**
     * Forwards the offsets to the minimize view, which must already have been inflated.
     */
    public void setMinimizePosition(int dX, int dY) {
        minimizeView.setTargetPosition(dX, dY);
    }

    public void reset() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids. minimize_anim must be a VSMinimizeAnimView,
        // or the cast throws.
        minimizeView = (VSMinimizeAnimView) findViewById(R.id.minimize_anim);
        contentContainer = findViewById(R.id.ui_container);
    }

    public void setAnimListener(AnimationEndListener listener) {
        this.animListener = listener;
    }

    public interface AnimationEndListener {
        void onAnimationEnd2();
    }

    /**
     * The bitmap is kept here and also handed to the minimize view. This needs the minimize view
     * to be inflated.
     */
    public void setContentBitmap(Bitmap bitmap) {
        this.contentBitmap = bitmap;
        minimizeView.setImageBitmap(bitmap);
    }

    public void setEndRadius(float endRadius) {
        this.endRadius = endRadius;
    }
}
