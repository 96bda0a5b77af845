/*
 * Holds one frame of window transition state as the helpers fill it: screen bounds, insets in
 * window source pixels, realInsets in screen pixels, corner radius and alpha. reset clears every
 * field so the object can be reused. transformToDisplayRotation rewrites the bounds and insets in
 * place for the current display rotation and returns the same object.
 */
package com.android.quickstep.transition.windowtransition;

import android.content.Context;
import android.graphics.RectF;
import android.view.Surface;

import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.util.OrientationHandler;

public class WinTransitionInfo {

    /**
     * Uses Surface rotation constants, where 0 and 2 are ROTATION_0 and ROTATION_180, and 1 and 3
     * are the 90 and 270 rotations.
     */
    private int rotation = Surface.ROTATION_0;
    public RectF bounds = new RectF();
    public RectF insets = new RectF();
    public RectF realInsets = new RectF();
    public float radius;
    public float alpha;

    /**
     * Returns this, so the call can be chained.
     */
    public WinTransitionInfo reset() {
        this.rotation = Surface.ROTATION_0;
        this.bounds.setEmpty();
        this.insets.setEmpty();
        this.realInsets.setEmpty();
        this.radius = 0;
        this.alpha = 0;
        return this;
    }

    @Override
    public String toString() {
        return "WinTransitionInfo{" +
                "rotation=" + rotation +
                ", bounds=" + bounds +
                ", insets=" + insets +
                ", realInsets=" + realInsets +
                ", radius=" + radius +
                ", alpha=" + alpha +
                '}';
    }

    /**
     * 获取输入的WinTransitionInfo在displayRotation下的安全区
     */
    public WinTransitionInfo transformToDisplayRotation(Context context) {
        // The display rotation and the real display size both come from the display helper.
        int displayRotaion = VivoDisplayHelper.get(context).getDisplayRotaion();
        //安全区边界信息以ROTATION_0为基准，而此处是ROTATION_0下的anchor（x,y）
        int anchorX = VivoDisplayHelper.get(context).getRealSize().x;
        int anchorY = VivoDisplayHelper.get(context).getRealSize().y;
        //1、找到bounds，insets  理解bounds 变化就是不追随系统旋转 在当前图标在整体view里的位置，角度是根据当前图标真实样式，以及图标所在的组件的角度来
        if((rotation == 0 || rotation == 2) && (displayRotaion == 1 || displayRotaion == 3)){
            // Bounds are converted only when the stored rotation and the display rotation differ
            // in orientation. This branch passes displayRotaion to the transform, while the other
            // branch passes the stored rotation.
            bounds.set(OrientationHandler.transformBoundsFromP2L(displayRotaion, bounds, anchorX, anchorY));
        }else if((rotation != 0 && rotation != 2) && (displayRotaion == 0 || displayRotaion == 2)){
            bounds.set(OrientationHandler.transformBoundsFromL2P(rotation, bounds, anchorX, anchorY));
        }
        // Copies are needed because the side swaps below write into the same rects they read from.
        RectF originalInsets = new RectF(insets);
        RectF originalRealInsets = new RectF(realInsets);
        // Only display rotations 1 and 3 permute the sides. A bottom-only inset of 1476 becomes a
        // right inset of 1476 here, and a left inset of 1476 in the rotation-3 branch.
        if((rotation == 0 || rotation == 2) && displayRotaion == 1){
            //翻转bounds绕表面的左上角 本来左边高的，逆时针90旋转后，左边就低了
            insets.left = originalInsets.top;
            insets.top = originalInsets.right;
            insets.right = originalInsets.bottom;
            insets.bottom = originalInsets.left;
            realInsets.left = originalRealInsets.top;
            realInsets.top = originalRealInsets.right;
            realInsets.right = originalRealInsets.bottom;
            realInsets.bottom = originalRealInsets.left;
        }else if((rotation == 0 || rotation == 2) && displayRotaion == 3){
            //翻转bounds绕表面的左上角 本来左边低的，顺时针90旋转后，左边就高了 轴心不变
            insets.left = originalInsets.bottom;
            insets.top = originalInsets.left;
            insets.right = originalInsets.top;
            insets.bottom = originalInsets.right;
            realInsets.left = originalRealInsets.bottom;
            realInsets.top = originalRealInsets.left;
            realInsets.right = originalRealInsets.top;
            realInsets.bottom = originalRealInsets.right;
        }
        return this;
    }
}
