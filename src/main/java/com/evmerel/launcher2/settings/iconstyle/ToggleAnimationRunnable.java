/*
 * Runs one icon switch on the panel as an AnimatorSet of two value animators. The first goes from
 * 1 to 0 over 400 ms and shrinks and fades the current icon views. The second goes from 0 to 1
 * over 450 ms, starting 150 ms into the set, and grows and fades in the preview views. The two
 * overlap from 150 to 400 ms, and the set ends at 600 ms. FadeOutListener and FadeInListener swap
 * bitmaps at each animator's start and end, reading the bitmaps list and the panel lists through
 * this runnable.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import app.deform.AbstractDeformIonStyle;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.List;

/**
 * 图标切换动画，2组属性动画：
 * 1.第一组图标淡出
 * 2.第二组图标延迟后淡入
 */
public class ToggleAnimationRunnable implements Runnable {

    /**
     * New icon bitmaps, copied into the panel's app icon infos when run starts and into its icon
     * list when the fade-out ends.
     */
    public final List bitmaps;
    /**
     * Requested title visibility, compared with the current setting to decide whether the current
     * labels fade.
     */
    public final boolean newState;
    public final IconStylePanelPreference panel;

    public ToggleAnimationRunnable(IconStylePanelPreference panel, List bitmaps, boolean newState) {
        this.panel = panel;
        this.bitmaps = bitmaps;
        this.newState = newState;
    }

    @Override
    public void run() {
        IconStylePanelPreference.resetState(panel);

        // An empty list keeps the previous app icon infos, so the preview shows the old bitmaps
        // again.
        if (bitmaps.size() > 0) {
            IconStylePanelPreference.accessGetAppIconInfos(panel).clear();
            IconStylePanelPreference.accessGetAppIconInfos(panel).addAll(bitmaps);
        }


        // Cancelling a set that is still running keeps two runs from writing to the same views;
        // its listeners are dropped before a fresh set replaces it.
        if (IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel) != null) {
            // 终止并移除监听
            IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel).cancel();
            IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel).removeAllListeners();
            IconStylePanelPreference.accessSetIconPreviewAnimatorSet(panel, null);
        }

        IconStylePanelPreference.accessSetIconPreviewAnimatorSet(panel, new AnimatorSet());

        boolean originTextVisible = LauncherEnvironmentManager.getInstance().isIconTitleShow();
        // When newState equals the current setting, textTransForm is false, and the current labels
        // keep their alpha while the icons fade.
        boolean newTextVisible = newState;

        // 是否显示文字有变更
        boolean textTransForm = newTextVisible != originTextVisible;
        // 创建第一组动画并监听事件
        ValueAnimator first = ValueAnimator.ofFloat(1f, 0f);
        first.setInterpolator(AbstractDeformIonStyle.interpolator);
        first.addUpdateListener(update -> animateFirstSet(textTransForm, update));
        first.addListener(new FadeOutListener(this, textTransForm));
        first.setDuration(400L);

        // 创建第二组动画并监听事件
        ValueAnimator second = ValueAnimator.ofFloat(0f, 1f);
        second.setInterpolator(AbstractDeformIonStyle.interpolator);
        second.addUpdateListener(update -> animateSecondSet(originTextVisible, update));
        // Preview labels fade in only when titles were shown before the switch, using the setting
        // read above.
        second.addListener(new FadeInListener(this, originTextVisible));
        second.setDuration(450L);

        IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel).play(first);
        IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel).play(second).after(150L);
        IconStylePanelPreference.accessGetIconPreviewAnimatorSet(panel).start();
    }

    /**
     * 第一组图标淡出
     */
    private void animateFirstSet(boolean textTransForm, ValueAnimator animation) {
        float factor = (float) animation.getAnimatedValue();
        for (int i = 0; i < IconStylePanelPreference.accessGetIconViews(panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetIconViews(panel).get(i)).setScaleX(factor);
            ((ImageView) IconStylePanelPreference.accessGetIconViews(panel).get(i)).setScaleY(factor);
            ((ImageView) IconStylePanelPreference.accessGetIconViews(panel).get(i)).setAlpha(factor);


            if (textTransForm) {
                // 文字状态有变更时文字随图标一起淡出
                ((TextView) IconStylePanelPreference.accessGetIconTexts(panel).get(i)).setAlpha(factor);
            }
        }
    }

    /**
     * 第二组图标淡入
     */
    private void animateSecondSet(boolean textVisible, ValueAnimator animation) {
        float factor = (float) animation.getAnimatedValue();
        for (int i = 0; i < IconStylePanelPreference.accessGetPreviewIconViews(panel).size(); i++) {
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(panel).get(i)).setScaleX(factor);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(panel).get(i)).setScaleY(factor);
            ((ImageView) IconStylePanelPreference.accessGetPreviewIconViews(panel).get(i)).setAlpha(factor);

            if (textVisible) {
                // 显示文字时改变文字透明度
                ((TextView) IconStylePanelPreference.accessGetPreviewLabelViews(panel).get(i)).setAlpha(factor);
            }
        }
    }
}
