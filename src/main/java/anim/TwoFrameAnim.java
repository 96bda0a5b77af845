package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The two-frame dynamic drawing of an icon (the Tips icon's update): once started by reset, the
 * first frame fades into the second over the icon, and the icon draws it on top of itself until
 * the animation has ended.
 */
public class TwoFrameAnim {
    public static final long DURATION = 330;

    public View view;
    public Drawable frame0;
    public Drawable frame1;
    public ValueAnimator animator;
    public float progress = 0f;
    public boolean ended = true;

    public void attach(View view, Drawable frame0, Drawable frame1) {
        this.view = view;
        this.frame0 = frame0;
        this.frame1 = frame1;
    }

    /** Starts the frames again from the first one. */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        ended = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended = true;
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        animator.start();
    }

    public boolean isEnded() {
        return ended;
    }

    public void draw(Canvas canvas) {
        drawFrame(canvas, frame0, 1f - progress);
        drawFrame(canvas, frame1, progress);
    }

    private void drawFrame(Canvas canvas, Drawable frame, float alpha) {
        if (frame == null || alpha <= 0f) {
            return;
        }
        Rect bounds = frame.getBounds();
        if (bounds.isEmpty() && view != null) {
            // A frame without bounds is drawn at its own size, centred in the view.
            int w = frame.getIntrinsicWidth();
            int h = frame.getIntrinsicHeight();
            int left = (view.getWidth() - w) / 2;
            int top = (view.getHeight() - h) / 2;
            frame.setBounds(left, top, left + w, top + h);
        }
        frame.setAlpha((int) (alpha * 255));
        frame.draw(canvas);
    }
}
