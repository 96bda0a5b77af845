/*
 * An image view shown as a merge hint over a shortcut icon, which fades itself out and then
 * restores that icon. fadeOut runs a 150 ms linear alpha animation from 1 to 0. When the animation
 * ends or is cancelled, the view becomes GONE and the icon and its related icon leave the
 * dragging-for-component state. The icon's title is restored unless the launcher is in
 * multi-window mode, and the icon reference is dropped. setShortcutIcon must be called before
 * fadeOut for these resets to reach an icon.
 */
package com.evmerel.fenvatec.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.ui.icon.VSShortcutIcon;

public class VSMergeTipsView extends AppCompatImageView {
    /**
     * Kept so that a fadeOut call while a fade is running does not start a second animator.
     */
    ObjectAnimator alphaAnimator = null;
    VSShortcutIcon shortcutIcon;

    public VSMergeTipsView(Context context) {
        super(context);
    }

    public VSMergeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fadeOut() {
        // 8 is View.GONE; an already hidden view neither animates nor resets its icon.
        if (getVisibility() == 8) {
            return;
        }
        ObjectAnimator objectAnimator = this.alphaAnimator;
        if (objectAnimator == null || !objectAnimator.isRunning()) {
            this.alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f});
            this.alphaAnimator.setDuration(150);
            this.alphaAnimator.setInterpolator(new LinearInterpolator());
            this.alphaAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator arg0) {
                }

                public void onAnimationStart(Animator arg0) {
                }

                // The cleanup matches onAnimationEnd, so an interrupted fade still hides the view
                // and restores the icon. The animator calls onAnimationEnd after a cancel, but
                // shortcutIcon is null by then, so the second pass only sets GONE again.
                public void onAnimationCancel(Animator arg0) {
                    VSMergeTipsView.this.setVisibility(8);
                    VSMergeTipsView.this.setIconIsDraggingForComponent(false);
                    VSMergeTipsView.this.resetIconAfterMerge();
                    VSMergeTipsView.this.clearShortcutIcon();
                }

                public void onAnimationEnd(Animator arg0) {
                    VSMergeTipsView.this.setVisibility(8);
                    VSMergeTipsView.this.setIconIsDraggingForComponent(false);
                    VSMergeTipsView.this.resetIconAfterMerge();
                    VSMergeTipsView.this.clearShortcutIcon();
                }
            });
            this.alphaAnimator.start();
        }
    }

    private void resetIconAfterMerge() {
        VSShortcutIcon vSShortcutIcon = this.shortcutIcon;
        // Skipped when there is no launcher instance or it is in multi-window mode, so the title
        // keeps its merge-hidden state there.
        if (vSShortcutIcon != null && FenvaTecLauncher.getInstance() != null && !FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            vSShortcutIcon.setHideTitleByMergeRemindAnim(false);
            this.shortcutIcon.updateTitleVisibility();
        }
    }

    public void clearShortcutIcon() {
        this.shortcutIcon = null;
    }

    public void setIconIsDraggingForComponent(boolean isDragging) {
        VSShortcutIcon vSShortcutIcon = this.shortcutIcon;
        if (vSShortcutIcon != null) {
            vSShortcutIcon.setIsDraggingForComponent(isDragging);
            // The related icon, when present, gets the same flag so both icons stay in step.
            if (this.shortcutIcon.getAnotherReleatedIcon() != null) {
                this.shortcutIcon.getAnotherReleatedIcon().setIsDraggingForComponent(isDragging);
            }
        }
    }

    public void setShortcutIcon(VSShortcutIcon vsShortcutIcon) {
        this.shortcutIcon = vsShortcutIcon;
    }
}
