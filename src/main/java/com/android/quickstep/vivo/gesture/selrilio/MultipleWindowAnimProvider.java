/*
 * Fills the inherited animation setters for a multi-window transition, choosing between an open
 * set and a close set by the constructor flag. Every value is fetched through the inherited
 * getFloat or getLong by a string key, with a literal passed beside it. The two sets differ only
 * in the key prefix and in one literal.
 */
package com.android.quickstep.vivo.gesture.selrilio;

/**
 * Provider animation parameters
 */
public class MultipleWindowAnimProvider extends SelriLioProvider {

    /**
     * Each branch calls the same thirteen setters in the same order. The object ends up with alpha
     * delay, alpha, center X, center Y, width, height clip and corner radius values set for
     * exactly one direction.
     */
    public MultipleWindowAnimProvider(boolean open) {
        if (open) {
            setRectAlphaStartDelayTime(getLong("multiple.open.persist.rect.ALPHA.start.time", 0));
            setRectAlphaDampingRatio(getFloat("multiple.open.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("multiple.open.persist.rect.ALPHA.stiffness", 300));
            // Center X and center Y get identical literals (0.95 and 224), so unless their keys
            // supply different values, both axes of the rect centre move with the same parameters.
            setRectCenterXDampingRatio(getFloat("multiple.open.persist.rect.CENTER.X.damping.ratio", 0.95f));
            setRectCenterXStiffness(getFloat("multiple.open.persist.rect.CENTER.X.stiffness", 224));
            setRectCenterYDampingRatio(getFloat("multiple.open.persist.rect.CENTER.Y.damping.ratio", 0.95f));
            setRectCenterYStiffness(getFloat("multiple.open.persist.rect.CENTER.Y.stiffness", 224));
            setRectWidthDampingRatio(getFloat("multiple.open.persist.rect.WIDTH.damping.ratio", 1.0f));
            setRectWidthStiffness(getFloat("multiple.open.persist.rect.WIDTH.stiffness", 195));
            setRectHeightClipProgressDampingRatio(getFloat("multiple.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1.0f));
            setRectHeightClipProgressStiffness(getFloat("multiple.open.persist.rect.HEIGHT.CLIP.stiffness", 987));
            setRectCornerRadiusDampingRatio(getFloat("multiple.open.persist.rect.CORNER.RADIUS.damping.ratio", 0.95f));
            setRectCornerRadiusStiffness(getFloat("multiple.open.persist.rect.CORNER.RADIUS.stiffness", 224));
        } else {
            // The close keys swap the open. prefix for close.; every literal here matches the open
            // branch except corner radius stiffness.
            setRectAlphaStartDelayTime(getLong("multiple.close.persist.rect.ALPHA.start.time", 0));
            setRectAlphaDampingRatio(getFloat("multiple.close.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("multiple.close.persist.rect.ALPHA.stiffness", 300));
            setRectCenterXDampingRatio(getFloat("multiple.close.persist.rect.CENTER.X.damping.ratio", 0.95f));
            setRectCenterXStiffness(getFloat("multiple.close.persist.rect.CENTER.X.stiffness", 224));
            setRectCenterYDampingRatio(getFloat("multiple.close.persist.rect.CENTER.Y.damping.ratio", 0.95f));
            setRectCenterYStiffness(getFloat("multiple.close.persist.rect.CENTER.Y.stiffness", 224));
            setRectWidthDampingRatio(getFloat("multiple.close.persist.rect.WIDTH.damping.ratio", 1.0f));
            setRectWidthStiffness(getFloat("multiple.close.persist.rect.WIDTH.stiffness", 195));
            setRectHeightClipProgressDampingRatio(getFloat("multiple.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1.0f));
            setRectHeightClipProgressStiffness(getFloat("multiple.close.persist.rect.HEIGHT.CLIP.stiffness", 987));
            setRectCornerRadiusDampingRatio(getFloat("multiple.close.persist.rect.CORNER.RADIUS.damping.ratio", 0.95f));
            // 244 here, against 224 in the open branch, is the one literal that differs between
            // the two directions.
            setRectCornerRadiusStiffness(getFloat("multiple.close.persist.rect.CORNER.RADIUS.stiffness", 244));
        }
    }
}
