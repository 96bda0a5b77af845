/*
 * Radio button that draws a top and a bottom drawable at sizes set in XML, and animates its own
 * selection. The constructor reads the sizes as dip numbers and the two drawables from the
 * DoubleDeskRadioButton styleable. The overridden setCompoundDrawablesWithIntrinsicBounds then
 * bounds each drawable to that size in pixels. When setChecked moves to checked, the bottom
 * drawable grows from its centre and fades in, the top drawable fades in and the text color shifts
 * to 0xFF6285FF. Moving to unchecked only resets the text color; DoubleDeskBottomPanel plays the
 * reverse animation, reading the drawables and sizes through the getters.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Launcher;

import app.util3.DensityUtils;

public class DoubleDeskRadioButton extends AppCompatRadioButton {
    /**
     * Drawable sizes are stored in dip, not pixels; they go through dipToPx whenever bounds are
     * set.
     */
    private int topDrawableWidth;
    private int topDrawableHeight;
    private int bottomDrawableWidth;
    private int bottomDrawableHeight;
    private Drawable drawableTop;
    private Drawable drawableBottom;

    private static PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f,
            0.25f, 1);
    private static PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f,
            0.00f, 0.67f, 1.0f);

    public DoubleDeskRadioButton(Context context) {
        this(context, null, 0);
    }

    public DoubleDeskRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleDeskRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoubleDeskRadioButton);
        // Sizes are kept as numbers that are passed through dipToPx before use.
        topDrawableWidth = readDip(context, typedArray, R.styleable.DoubleDeskRadioButton_deskTopDrawableWidth, 102);
        topDrawableHeight = readDip(context, typedArray, R.styleable.DoubleDeskRadioButton_deskTopDrawableHeight, 70);
        bottomDrawableHeight = readDip(context, typedArray, R.styleable.DoubleDeskRadioButton_deskBottomDrawableHeight, 38);
        bottomDrawableWidth = readDip(context, typedArray, R.styleable.DoubleDeskRadioButton_deskBottomDrawableWidth, 42);
        // Either drawable is null when its attribute is absent, and
        // setCompoundDrawablesWithIntrinsicBounds then skips it.
        drawableTop = typedArray.getDrawable(R.styleable.DoubleDeskRadioButton_deskDrawableTop);
        drawableBottom = typedArray.getDrawable(R.styleable.DoubleDeskRadioButton_deskDrawableBottom);
        // Recycled only after every attribute has been read, since the array must not be used
        // afterwards.
        typedArray.recycle();
        setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, drawableBottom);
    }

    /**
     * Returns the attribute in dip: getDimension yields pixels, which DensityUtils.pxToDp turns
     * back into dip. An absent attribute gives the default, such as 42 for the bottom width.
     */
    private static int readDip(Context context, TypedArray typedArray, int index, int defDip) {
        return typedArray.hasValue(index) ? DensityUtils.pxToDp(context, typedArray.getDimension(index, 0)) : defDip;
    }

    /**
     * Same rounding as in DoubleDeskBottomPanel: 38 dip at density 2 gives 76 + 0.5 = 76.5, cast
     * to 76 px.
     */
    public static int dipToPx(float dip) {
        DisplayMetrics dm = Launcher.getLauncher().getResources().getDisplayMetrics();
        int px = (int) (dip * dm.density + 0.5f);
        return px;
    }

    /**
     * Builds the bottom drawable's select effect: over 300 ms its bounds grow from a point at its
     * centre to full size while its alpha goes from 0 to 255.
     */
    private AnimatorSet createSelectAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator mainAnimator = ValueAnimator.ofFloat(0, 1f);
        mainAnimator.setDuration(300);
        mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = animation.getAnimatedFraction();
                float vaule = easeInterpolator.getInterpolation(ratio);
                // With a width of 42 and an eased value of 0.5, left = 42 * 0.5 / 2 = 10.5 and
                // right / 2 = 42 * 1.5 / 2 = 31.5. At 0 both edges sit at 21; at 1 they are 0 and
                // 42.
                float left = bottomDrawableWidth * (1 - vaule) / 2;
                float right = bottomDrawableWidth * (1 + vaule);
                float top = bottomDrawableHeight * (1 - vaule) / 2;
                float bottom = bottomDrawableHeight * (1 + vaule);
                drawableBottom.setBounds(dipToPx(left), dipToPx(top), dipToPx
                        (right / 2), dipToPx(bottom / 2));
            }
        });
        ObjectAnimator button = ObjectAnimator.ofInt(drawableBottom, "alpha", 0, 255);
        button.setInterpolator(easeInOutInterpolator);
        button.setDuration(300);
        animatorSet.play(mainAnimator).with(button);
        return animatorSet;
    }

    private ObjectAnimator createTopFadeAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofInt(drawableTop, "alpha", 0, 255);
        animator.setInterpolator(easeInOutInterpolator);
        animator.setDuration(300);
        return animator;
    }

    private ValueAnimator createTextColorAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "textColor",
                0x66000000, 0xFF6285FF);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setInterpolator(easeInOutInterpolator);
        animator.setDuration(300);
        return animator;
    }

    @Override
    public void setChecked(boolean checked) {
        // The change must be measured before super.setChecked, which makes isChecked equal to
        // checked.
        boolean isChanging = (checked != isChecked());
        super.setChecked(checked);
        // All three animators are built on every call, though they start only when the state turns
        // to checked.
        AnimatorSet animatorSetB = createSelectAnimatorSet();
        ValueAnimator animatorTop = createTopFadeAnimator();
        ValueAnimator animatorText = createTextColorAnimator();
        if (isChanging) {
            if (checked) {
                animatorSetB.start();
                animatorTop.start();
                animatorText.start();
            } else {
                // An uncheck sets the unchecked color at once; the drawables' shrink and fade come
                // from DoubleDeskBottomPanel when it drives the uncheck.
                setTextColor(0x66000000);
            }
        }
    }

    /**
     * Ignores the drawables' intrinsic sizes and uses the configured dip sizes converted to
     * pixels; left and right keep whatever bounds they already have.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        if (top != null) {
            // The top bounds take width as the right edge and height as the bottom edge, the
            // same as the bottom drawable.
            top.setBounds(0, 0, dipToPx(topDrawableWidth),
                    dipToPx(topDrawableHeight));
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, dipToPx(bottomDrawableWidth),
                    dipToPx(bottomDrawableHeight));
        }
        setCompoundDrawables(left, top, right, bottom);
    }

    public Drawable getDrawableBottom() {
        return drawableBottom;
    }

    public Drawable getDrawableTop() {
        return drawableTop;
    }

    /**
     * Returns dip, not pixels; DoubleDeskBottomPanel scales it and then calls dipToPx itself.
     */
    public int getBottomDrawableWidth() {
        return bottomDrawableWidth;
    }

    public int getBottomDrawableHeight() {
        return bottomDrawableHeight;
    }
}
