/*
 * An image view that shows a merge hint over a shortcut icon, fades out and then restores that
 * icon. The icon is attached with setShortcutIcon. When the tip is hidden, either by the end or
 * cancellation of the 150 ms alpha fade from startHideAnimation or directly by hideTips, the view
 * goes GONE, the icon and its related icon are told dragging has stopped, the title fades back in
 * and the icon reference is cleared. clearShortcutIcon must come last, since the steps before it
 * read mShortcutIcon.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;

import log2.Logger;

public class MergeTipsView extends AppCompatImageView {
    /**
     * Kept so that hideTips can cancel a running fade and startHideAnimation can avoid starting a
     * second one.
     */
    public ObjectAnimator mHideAnimator = null;
    public ShortcutIcon mShortcutIcon;

    public MergeTipsView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void clearShortcutIcon() {
        mShortcutIcon = null;
    }

    @SuppressLint("ObjectAnimatorBinding")
    public void startHideAnimation() {
        // An already hidden tip, or a fade still in progress, returns early without restarting the
        // animation.
        if (getVisibility() == View.GONE) {
            return;
        }
        if ((mHideAnimator != null) && (mHideAnimator.isRunning())) {
            return;
        }
        // The fade always starts from alpha 1, whatever alpha the view currently has.
        mHideAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0F, 0.0F});
        mHideAnimator.setDuration(150L);
        mHideAnimator.setInterpolator(new LinearInterpolator());
        mHideAnimator.addListener(new Animator.AnimatorListener() {
            // On cancel the animator also reports an end, so the same cleanup runs again in
            // onAnimationEnd; by then the icon is cleared and only setVisibility repeats.
            public void onAnimationCancel(Animator paramAnonymousAnimator) {
                setVisibility(View.GONE);
                MergeTipsView.this.setIconIsDragingForComponent(false);
                MergeTipsView.this.updateShortcutIcon();
                MergeTipsView.this.clearShortcutIcon();
            }

            public void onAnimationEnd(Animator paramAnonymousAnimator) {
                setVisibility(View.GONE);
                MergeTipsView.this.setIconIsDragingForComponent(false);
                MergeTipsView.this.updateShortcutIcon();
                MergeTipsView.this.clearShortcutIcon();
            }

            public void onAnimationRepeat(Animator paramAnonymousAnimator) {
            }

            public void onAnimationStart(Animator paramAnonymousAnimator) {
                Logger.d("MergeTipsView", " mHideAnimator start");
            }
        });
        mHideAnimator.start();
    }

    // brings the icon's title back unless the launcher is in multi-window mode
    public final void updateShortcutIcon() {
        ShortcutIcon localShortcutIcon = this.mShortcutIcon;
        if (localShortcutIcon != null) {
            // With no launcher instance, or in multi-window mode, the title stays hidden, even
            // though the callers still clear the icon reference afterwards.
            if ((Launcher.getInstance() == null) || (Launcher.getInstance().isInMultiWindowMode())) {
                return;
            }
            localShortcutIcon.setHideTitleByMergeRemindAnim(false);
            localShortcutIcon.showTitleFadeIn();
        }
    }

    public void setIconIsDragingForComponent(boolean isDraging) {
        ItemIcon itemIcon = this.mShortcutIcon;
        if (null == itemIcon) {
            return;
        }
        itemIcon.setIsDragingForComponent(isDraging);
        // The related icon, when there is one, gets the same dragging flag, so the two icons stay
        // consistent.
        if (null != this.mShortcutIcon.getAnotherReleatedIcon()) {
            this.mShortcutIcon.getAnotherReleatedIcon().setIsDragingForComponent(isDraging);
        }
    }

    /**
     * Hides the tips at once: a running fade is cancelled (its listener does the cleanup),
     * otherwise the icon gets the same cleanup directly.
     */
    public void hideTips() {
        if ((mHideAnimator != null) && (mHideAnimator.isRunning())) {
            mHideAnimator.cancel();
            return;
        }
        setVisibility(View.GONE);
        setIconIsDragingForComponent(false);
        updateShortcutIcon();
        clearShortcutIcon();
    }

    public void setShortcutIcon(ShortcutIcon shortcutIcon) {
        this.mShortcutIcon = shortcutIcon;
    }
}
