/*
 * Handles the start and end callbacks of the second, fade-in animator that ToggleAnimationRunnable
 * builds to drive the panel's preview icon and label views. At start, each preview icon gets the
 * bitmap at the same index of the panel's app icon infos and is hidden at full scale; at end, each
 * icon is fully shown. The loops run over the preview icon views, so the label list and the app
 * icon info list must hold at least as many entries.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import anim2.AnimatorCallbackAdapter;

/**
 * 第二组淡入动画监听
 */
public class FadeInListener extends AnimatorCallbackAdapter {
    public final ToggleAnimationRunnable toggle;
    /**
     * Final label alpha is 1 when this is true and 0 otherwise; ToggleAnimationRunnable passes the
     * title setting as it was read before the switch.
     */
    public final boolean textVisible;

    public FadeInListener(ToggleAnimationRunnable toggle, boolean textVisible) {
        this.toggle = toggle;
        this.textVisible = textVisible;
    }

    @Override
    public void onAnimEnd(Animator animation) {
        super.onAnimEnd(animation);
        // 第二组动画结束：完整显示第二组图标
        for (int i = 0; i < IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setAlpha(1f);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setScaleX(1f);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setScaleY(1f);

            ((TextView) IconStylePanelPreference.accessGetPreviewLabelViews(toggle.panel).get(i)).setAlpha(textVisible ? 1f : 0f);
        }
    }

    /**
     * This animator begins 150 ms into the set, so the new bitmaps appear only while the first
     * group is already fading; alpha 0 here matches the animator's starting value of 0.
     */
    @Override
    public void onAnimStart(Animator animation) {
        super.onAnimStart(animation);
        // 第二组动画开始：绑定新的图标并重置状态
        for (int i = 0; i < IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i))
                    .setImageBitmap((Bitmap) IconStylePanelPreference.accessGetAppIconInfos(toggle.panel).get(i));
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setAlpha(0f);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setScaleX(1f);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setScaleY(1f);
            ((TextView) IconStylePanelPreference.accessGetPreviewLabelViews(toggle.panel).get(i)).setAlpha(0f);
        }
    }

}
