/*
 * Handles the start and end callbacks of the first, fade-out animator that ToggleAnimationRunnable
 * plays on the panel's current icon and text views. At start it rebinds those views from the
 * panel's icon list at full alpha and scale and hides the preview views. At end it stores the
 * runnable's bitmaps as the new icon list and hides the current views, so the next toggle fades
 * out from the bitmaps shown now. Indices run over the icon views, so the text list, the icon list
 * and the preview lists must be at least as long.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import anim2.AnimatorCallbackAdapter;

/**
 * 第一组淡出动画监听
 */
public class FadeOutListener extends AnimatorCallbackAdapter {

    public final ToggleAnimationRunnable toggle;
    /**
     * Sets the label alpha at start to 1 or 0; ToggleAnimationRunnable passes whether the
     * requested title state differs from the current setting.
     */
    public final boolean textVisible;

    public FadeOutListener(ToggleAnimationRunnable toggle, boolean textVisible) {
        this.toggle = toggle;
        this.textVisible = textVisible;
    }

    @Override
    public void onAnimEnd(Animator animation) {
        super.onAnimEnd(animation);
        // 第一组动画结束：记录新的图标并隐藏第一组图标和文字
        IconStylePanelPreference.accessGetIconList(toggle.panel).clear();
        // The list is replaced only after the fade-out, so onAnimStart below still reads the old
        // bitmaps during this run.
        IconStylePanelPreference.accessGetIconList(toggle.panel).addAll(toggle.bitmaps);
        for (int i = 0; i < IconStylePanelPreference.accessGetIconViews(toggle.panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetIconViews(toggle.panel).get(i)).setAlpha(0f);
            ((TextView) IconStylePanelPreference.accessGetIconTexts(toggle.panel).get(i)).setAlpha(0f);
        }
    }

    @Override
    public void onAnimStart(Animator animation) {
        super.onAnimStart(animation);
        // 第一组动画开始：恢复第一组图标，隐藏第二组
        for (int i = 0; i < IconStylePanelPreference.accessGetIconViews(toggle.panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetIconViews(toggle.panel).get(i))
                    .setImageBitmap((Bitmap) IconStylePanelPreference.accessGetIconList(toggle.panel).get(i));
            ((ImageView) IconStylePanelPreference.accessGetIconViews(toggle.panel).get(i)).setAlpha(1f);
            ((ImageView) IconStylePanelPreference.accessGetIconViews(toggle.panel).get(i)).setScaleX(1f);
            ((ImageView) IconStylePanelPreference.accessGetIconViews(toggle.panel).get(i)).setScaleY(1f);

            ((TextView) IconStylePanelPreference.accessGetIconTexts(toggle.panel).get(i)).setAlpha(textVisible ? 1f : 0f);

            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(toggle.panel).get(i)).setAlpha(0f);
            ((TextView) IconStylePanelPreference.accessGetPreviewLabelViews(toggle.panel).get(i)).setAlpha(0f);
        }
    }
}
