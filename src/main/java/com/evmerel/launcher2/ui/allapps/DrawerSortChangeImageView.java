/*
 * Cross-fades the view from a snapshot of its current look to a new sort-mode icon.
 * setSortChangeClick draws the view into a bitmap, sets that bitmap as the background and swaps in
 * the icon for the given mode. It then starts a 150 ms animator running from 1 to 0 that fades the
 * background out while the image fades in. When the animator ends, both alphas return to full, the
 * background is removed and the snapshot bitmap is recycled.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.nightmode.NightModeHelper;

import app.util3.CopyableBitmapDrawable;

import log2.Logger;

import anim2.AnimatorCallbackAdapter;

public class DrawerSortChangeImageView extends ImageView {
    private static final String TAG = "Launcher.DrawerSortChangeImageView";
    /**
     * Cubic Bezier easing with control points (0.33, 0) and (0.67, 1), applied to the fade.
     */
    public static final PathInterpolator sortInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public boolean sortChanging = false;
    /**
     * Snapshot drawn as the background during a fade; the end listener recycles it and sets it
     * back to null.
     */
    public Bitmap preBitmap;
    public ValueAnimator sortChangeAnim;

    public boolean startPending;
    public float animProgress;
    public float reverseProgress;

    public DrawerSortChangeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerSortChangeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DrawerSortChangeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initSortAnim();
    }

    /**
     * The view must already have a non-zero width and height, because Bitmap.createBitmap throws
     * on zero sizes.
     */
    public final Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @SuppressLint("NewApi")
    public final void initSortAnim() {
        sortChangeAnim = ValueAnimator.ofFloat(1f, 0f);
        sortChangeAnim.addUpdateListener(new AnimatorCallbackAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                // Progress runs from 1 to 0, so the snapshot background fades out as the image
                // fades in. At 0.5 both alphas are (int)(0.5 * 255) = 127.
                animProgress = (float) animation.getAnimatedValue();
                reverseProgress = 1 - animProgress;
                if (getBackground() != null) {
                    getBackground().setAlpha((int) (animProgress * 255));
                }
                if (getDrawable() != null) {
                    setImageAlpha((int) (reverseProgress * 255));
                }
            }
        });
        sortChangeAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                // Restoring full alpha leaves the final icon fully visible even if the last update
                // stopped short of 0.
                setImageAlpha(0xff);
                if (getBackground() != null) {
                    getBackground().setAlpha(0xff);
                    // The background is dropped before the bitmap it draws is recycled, since
                    // drawing a recycled bitmap throws.
                    setBackground(null);
                }
                if (preBitmap != null) {
                    preBitmap.recycle();
                    preBitmap = null;
                    Logger.d(TAG, "onLauncherAnimationEnd -> mPreBitmap recycled add set null");
                }
            }
        });
        sortChangeAnim.setDuration(150);
        sortChangeAnim.setInterpolator(sortInterpolator);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        // While LauncherEnvironmentManager.isRamLess4G() is true, the view stays INVISIBLE
        // whatever visibility is requested.
        if (LauncherEnvironmentManager.isRamLess4G()) {
            super.setVisibility(INVISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }

    public void setSortChangeClick(int lastSortMode) {
        // Must run while the view still shows the old icon, since this snapshot is what fades out.
        preBitmap = captureView(this);
        sortChanging = true;
        startPending = true;
        setBackground(new CopyableBitmapDrawable(preBitmap));
        boolean isNight = LauncherEnvironmentManager.getInstance().isNightStyle();
        // Modes 0, 1 and 2 each pick a day or a night icon. The night icon is used when either the
        // system night mode or the launcher's night style is on. Any other mode keeps the current
        // image.
        if (lastSortMode == 0) {
            setImageResource(NightModeHelper.isNightMode() ||
                    isNight ? 2131231597 : 2131231596);

        } else if (lastSortMode == 1) {
            setImageResource(NightModeHelper.isNightMode() ||
                    isNight ? 2131231608 : 2131231607);
        } else if (lastSortMode == 2) {
            setImageResource(NightModeHelper.isNightMode() ||
                    isNight ? 2131231595 : 2131231594);
        }
        // Sets the starting frame to match the animator's start value of 1: snapshot fully opaque,
        // new icon transparent.
        getBackground().setAlpha(0xff);
        setImageAlpha(0);

        // Both flags were set above, so when a snapshot was captured the fade starts on each call.
        // A running fade is ended first so the new one begins from 1.
        if (sortChanging && preBitmap != null) {
            if (startPending) {
                startPending = false;
                if (sortChangeAnim != null && sortChangeAnim.isRunning()) {
                    sortChangeAnim.end();
                }
                if (sortChangeAnim != null) {
                    sortChangeAnim.start();
                    Logger.d(TAG, "mSortChangeAnim start");
                }
            }
        }
        invalidate();
    }
}
