/*
 * Extends the Lottie animation view with a setter that loads an animation asset by path, and a
 * flag that the g() override resets to false before handing off to the superclass's g().
 */
package com.evmerel.fenvatec.ui.deformer;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class VSDeformLottieAnimationView extends LottieAnimationView {
    private boolean settingLoopAnim;

    public VSDeformLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void g() {
        setSettingLoopAnim(false);
        super.g();
    }

    public void setLoopAnim(final String anim_path) {
        super.setAnimation(anim_path);
    }

    public void setSettingLoopAnim(boolean settingLoopAnim) {
        this.settingLoopAnim = settingLoopAnim;
    }
}
