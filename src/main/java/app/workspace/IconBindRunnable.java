/*
 * Makes a hidden preview icon visible, rebinds it from its item info and plays a grow-in
 * animation. IconDataBindRunnable and IconScaleAnimatorListener read this runnable's view and info
 * fields to finish that work.
 */
package app.workspace;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

public class IconBindRunnable implements Runnable {

    public final WorkspacePreviewPresenter presenter;
    public final View view;
    public final ItemInfo2 info;

    public IconBindRunnable(WorkspacePreviewPresenter presenter, View view, ItemInfo2 itemInfo2) {
        this.presenter = presenter;
        this.view = view;
        this.info = itemInfo2;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        if (view instanceof ItemIcon) {
            ((ItemIcon) view).resetIcon();
            ((ItemIcon) view).bindInfo(info.getAttribute());
            ((ItemIcon) view).setTitle(info.getTitle().toString());
            // Hidden-group items get a second, posted pass that replaces the info and title set by
            // this first bind.
            if (info.isHiddenGroup()) {
                ((ItemIcon) view).post(new IconDataBindRunnable(this));
            }
        }
        // Scale runs from 0 to 1 over 250 ms, and the listener applies each value to both axes.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new PathInterpolator(0.25f,0.1f,0.25f,1.0f));
        animator.setDuration(250);
        animator.addUpdateListener(new IconScaleAnimatorListener(this));
        animator.start();
    }
}
