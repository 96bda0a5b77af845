/*
 * Runs after a successful color change to refresh the owning task's preference: first the circle
 * and divider for the applied mode and model, then the color tip for its current tip type.
 */
package com.evmerel.launcher2.settings.commonelements;

/**
 * 配色成功后更新界面。
 *
 */
public class ColorApplyCallback implements Runnable{

    public final ColorSetRunnable owner;

    /**
     * 构造回调
     * @param owner 调用回调的任务.
     */
    public ColorApplyCallback(ColorSetRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        CommonElementsPreference.updateCircleAndDividerFor(owner.preference,owner.mode,owner.model);
        // 刷新提示
        CommonElementsPreference.updateColorTipFor(owner.preference,CommonElementsPreference.getCurrentTipType(owner.preference),owner.mode,false,true);

    }
}
