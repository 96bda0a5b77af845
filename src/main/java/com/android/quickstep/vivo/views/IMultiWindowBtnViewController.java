/*
 * Declares the contract for a controller of the multi-window button: setup through initialize and
 * add into a parent, status, rotation and layout-parameter updates, and translation and scale
 * updates. It also declares queries for whether a translation animation is needed and whether the
 * button is checked, and the show, hide, checked and unchecked animations. Nothing here fixes an
 * order of calls.
 */
package com.android.quickstep.vivo.views;

import android.content.Context;
import android.view.ViewGroup;

public interface IMultiWindowBtnViewController {
    /**
     * 初始化相关数据，例如context等.
     */
    void initialize(Context context);

    /**
     * 添加多窗模式的按钮至其父视图.
     * @param parent 父视图
     */
    void add(ViewGroup parent);

    /**
     * 设置多窗按钮的显示状态.
     * @param viewStatus 按钮的显示状态
     */
    void setStatus(int viewStatus);

    /**
     * 更新多窗按钮的参数.
     */
    void updateMultiWindowBtnViewLayoutParam();

    /**
     * 设置多窗按钮依附的父视图是否需要旋转.
     * @param rotation 0或180代表不用旋转，90和270代表需要旋转
     */
    void setRotation(int rotation);

    /**
     * 是否需要上下平移动画.
     */
    boolean needTranslateAnim();

    /**
     * 设置上下平移的距离.
     */
    void updateViewScale(float scaleStart, float mDismissTranslationY, float maxThumbViewRadius);

    /**
     * 是否选中多窗按钮.
     */
    boolean isMultiWindowChecked();

    /**
     * 隐藏完成手势动画结束后显示的按钮等内容.
     */
    void hideButtonFinishGesture(boolean isGone);

    /**
     * 不选中多窗按钮后，退出动画.
     */
    void notCheckedExitAnim();

    /**
     * 不显示多窗按钮.
     */
    void noShowButton();

    /**
     * 展示多窗按钮.
     */
    void showBtnContent();

    /**
     * 选中多窗按钮后，开始入场动画.
     */
    void checkedAnimation();

    /**
     * 通过动画显示多窗按钮背景.
     */
    void animShowBtnBackground();
}
