package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class DeformLottieAnimationView extends LottieAnimationView {
    public boolean settingLoopAnim;

    public DeformLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the settingLoopAnim flag before handing off to the superclass cancelAnimation(), so
     * the flag is false whenever that call runs.
     */
    @Override
    public void cancelAnimation() {
        setSettingLoopAnim(false);
        super.cancelAnimation();
    }

    /**
     * Loads the named animation asset through the standard setAnimation path and leaves
     * settingLoopAnim unchanged.
     */
    public void setLoopAnim(String animName) {
        super.setAnimation(animName);
    }

    public void setSettingLoopAnim(boolean b) {
        settingLoopAnim = b;
    }
}
