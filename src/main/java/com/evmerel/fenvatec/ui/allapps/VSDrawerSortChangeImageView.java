/*
 * Animates the drawer's sort button when the sort mode changes, cross-fading from a snapshot of
 * its old look to the new mode's icon. setSortChangeClick draws the view into a bitmap, sets it as
 * the background at full alpha, switches the icon and hides it, then starts one shared 150 ms
 * animator. Each frame lowers the background alpha as it raises the icon alpha. At the end the
 * icon is fully opaque, the background is removed and the bitmap is recycled.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.ui.anim.listener.AnimationCallback;

/**
 * VS 应用排序点击的图标
 */

public class VSDrawerSortChangeImageView extends ImageView {
    private String TAG = "DrawerSortChangeImageView";

    private ValueAnimator alphaAnimator;//渐隐动画
    private Bitmap snapshot;
    private float animatedValue;
    private float reverseProgress;
    private boolean needsAnimation;
    private boolean sortChangeActive = false;
    /**
     * Shared by all instances: an ease-in, ease-out curve with control points (0.33, 0) and (0.67,
     * 1).
     */
    protected static final PathInterpolator interpolator;

    static {
        interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    }

    public VSDrawerSortChangeImageView(Context context) {
        this(context, null);
    }

    public VSDrawerSortChangeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSDrawerSortChangeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VSDrawerSortChangeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Must be called after layout: captureView makes a bitmap from the view's width and height,
     * and Bitmap.createBitmap throws when either is 0. Mode values other than 0, 1 and 2 keep the
     * current icon but still fade.
     */
    public void setSortChangeClick(int sortMode) {
        snapshot = captureView(this);
        sortChangeActive = true;
        needsAnimation = true;
        setBackground(new BitmapIconDrawable(snapshot));
        if (sortMode == 0) {
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.all_app_azsort_normal, null));
        } else if (sortMode == 1) {
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.all_app_frequency_normal, null));
        } else if (sortMode == 2) {
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.all_app_app_normal, null));
        }
        // Start state of the fade: snapshot fully visible, new icon hidden.
        getBackground().setAlpha(255);
        setImageAlpha(0);
        if (sortChangeActive && (snapshot != null) && needsAnimation) {
            needsAnimation = false;
            // A fade still running is ended first, so start begins again from 1.0.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.end();
            }
            if (alphaAnimator != null) {
                alphaAnimator.start();
            }
        }
        invalidate();
    }


    private Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        return screenshot;
    }

    private void initAnimator() {
        // Runs from 1.0 to 0.0. The background alpha follows the value and the icon alpha follows
        // its complement. Example: at 0.4 the background gets (int)(0.4 * 255) = 102 and the icon
        // gets (int)(0.6 * 255) = 153.
        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.addUpdateListener(new AnimationCallback() {
            @Override
            public void onAnimationUpdated(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                reverseProgress = 1.0f - animatedValue;
                if (getBackground() != null) {
                    getBackground().setAlpha((int) (animatedValue * 255));
                }
                if (getDrawable() != null) {
                    setImageAlpha((int) (reverseProgress * 255));
                }
            }
        });
        alphaAnimator.addListener(new AnimationCallback() {
            @Override
            public void onAnimationEnded(Animator animation) {
                setImageAlpha(255);
                if (getBackground() != null) {
                    getBackground().setAlpha(255);
                    setBackground(null);
                }
                if (snapshot != null) {
                    snapshot.recycle();
                    snapshot = null;
                }
            }
        });
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(interpolator);
    }
}
