/*
 * Lists the three blur modes for transitions, each with one predicate, so callers test the mode
 * with a boolean method instead of comparing constants.
 */
package com.android.quickstep.gesture;

/**
 * 模糊类型
 */
public enum TransitionBlurType {

    //全场景动态模糊（模糊壁纸跟随桌面的动画动态，模糊持续时间极短，一进入即会持续低帧率进入动态模糊）
    ALL_SCENE_DYNAMIC_BLUR,
    //仅最近任务静态模糊 （仅在进入最近任务时显示静态图层模糊，进入最近任务后渐入到悬浮窗并采集图像完成实时模糊）
    ONLY_RECENTS_STATIC_BLUR,
    //仅最近任务动态模糊 （不再使用静态图层的模糊图像，进入最近任务后渐入到悬浮窗后会持续采集图像完成实时模糊）
    ONLY_RECENTS_DYNAMIC_BLUR;


    public boolean isAllScreenDynamicBlur(){
        return this == ALL_SCENE_DYNAMIC_BLUR;
    }

    public boolean isOnlyRecentsDynamicBlur(){
        return this == ONLY_RECENTS_DYNAMIC_BLUR;
    }

    public boolean isOnlyRecentsStaticBlur(){
        return this == ONLY_RECENTS_STATIC_BLUR;
    }


}
