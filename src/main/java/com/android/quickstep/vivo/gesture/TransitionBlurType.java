/*
 * Three transition blur modes; each is* method compares by identity with one constant, so for any
 * value exactly one of them returns true.
 */
package com.android.quickstep.vivo.gesture;

public enum TransitionBlurType {
    /**
     * 所有界面动态模糊
     */
    ALL_SCENE_DYNAMIC_BLUR,

    /**
     * 只有最近任务界面静态模糊
     */
    ONLY_RECENTS_STATIC_BLUR,

    /**
     * 只有最近任务界面动态模糊
     */
    ONLY_RECENTS_DYNAMIC_BLUR;

    public boolean isAllScreenDynamicBlur() {
        return this == ALL_SCENE_DYNAMIC_BLUR;
    }

    /**
     * 最近任务界面动态模糊
     */
    public boolean isOnlyRecentsDynamicBlur() {
        return this == ONLY_RECENTS_DYNAMIC_BLUR;
    }

    public boolean isOnlyRecentsStaticBlur() {
        return this == ONLY_RECENTS_STATIC_BLUR;
    }
}
