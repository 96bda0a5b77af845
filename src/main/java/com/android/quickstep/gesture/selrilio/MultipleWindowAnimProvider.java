/*
 * Picks one of two sets of rectangle animation parameters for multi-window opening or closing,
 * chosen once by the constructor flag, and writes them straight into fields inherited from
 * SelriLioProvider. Each value is read through getFloat or getLong using a key that starts with
 * either multiple.open or multiple.close, so the two directions can be tuned independently. Only
 * the alpha, center X, center Y, width, height clip and corner radius fields are assigned. All
 * other inherited parameters are left untouched by this class.
 */
package com.android.quickstep.gesture.selrilio;

/**
 * 多窗口打开关闭动画参数
 */
public class MultipleWindowAnimProvider extends SelriLioProvider {
    /**
     * The flag is consulted only here and no record of the chosen branch is kept, so a caller that
     * needs both directions must build two instances.
     */
    public MultipleWindowAnimProvider(boolean isOpen) {
        if (isOpen) {
            //透明度相关
            rectAlphaStartDelayTime = SelriLioProvider.getLong("multiple.open.persist.rect.ALPHA.start.time", 0L);
            // In this branch the alpha start delay defaults to 0 and the alpha damping ratio to 1.
            // The alpha stiffness default of 300 is the second highest here, after height clip
            // stiffness.
            rectAlphaDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.ALPHA.stiffness", 300f);

            //中心点X坐标相关
            rectCenterXDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.CENTER.X.damping.ratio", 0.95f);
            rectCenterXStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.CENTER.X.stiffness", 224f);

            //中心点Y坐标相关
            rectCenterYDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.CENTER.Y.damping.ratio", 0.95f);
            rectCenterYStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.CENTER.Y.stiffness", 224f);

            //宽度相关
            rectWidthDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.WIDTH.stiffness", 195f);

            //高度裁切相关
            rectHeightClipProgressDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            // The height clip stiffness default of 987 is roughly four to five times the 195 to
            // 224 used for center, width and corner radius, while its damping ratio stays at 1.
            rectHeightClipProgressStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.HEIGHT.CLIP.stiffness", 987f);

            //圆角相关
            rectCornerRadiusDampingRatio = SelriLioProvider.getFloat("multiple.open.persist.rect.CORNER.RADIUS.damping.ratio", 0.95f);
            rectCornerRadiusStiffness = SelriLioProvider.getFloat("multiple.open.persist.rect.CORNER.RADIUS.stiffness", 224f);
        } else {
            //透明度相关
            rectAlphaStartDelayTime = SelriLioProvider.getLong("multiple.close.persist.rect.ALPHA.start.time", 0L);
            // The close branch mirrors the open branch field for field and uses close-prefixed
            // keys. Adding a parameter to one branch therefore needs the same change in the other,
            // or one direction is left without it.
            rectAlphaDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.ALPHA.stiffness", 300f);

            //中心点X坐标相关
            rectCenterXDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.CENTER.X.damping.ratio", 0.95f);
            rectCenterXStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.CENTER.X.stiffness", 224f);

            //中心点Y坐标相关
            rectCenterYDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.CENTER.Y.damping.ratio", 0.95f);
            rectCenterYStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.CENTER.Y.stiffness", 224f);

            //宽度相关
            rectWidthDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.WIDTH.stiffness", 195f);

            //高度裁切相关
            rectHeightClipProgressDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.HEIGHT.CLIP.stiffness", 987f);

            //圆角相关
            rectCornerRadiusDampingRatio = SelriLioProvider.getFloat("multiple.close.persist.rect.CORNER.RADIUS.damping.ratio", 0.95f);
            rectCornerRadiusStiffness = SelriLioProvider.getFloat("multiple.close.persist.rect.CORNER.RADIUS.stiffness", 244f);
        }
    }
}
