/*
 * Stand-in for com.android.systemui.shared.recents.utilities.RectFEvaluator from the platform's
 * recents library (served by no registry): a type evaluator between two RectF values.
 */
package com.android.systemui.shared.recents.utilities;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

public class RectFEvaluator implements TypeEvaluator<RectF> {

    private final RectF mRect = new RectF();

    /**
     * The rect between the two at the fraction; the same object is returned on every call.
     */
    @Override
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        float left = startValue.left + ((endValue.left - startValue.left) * fraction);
        float top = startValue.top + ((endValue.top - startValue.top) * fraction);
        float right = startValue.right + ((endValue.right - startValue.right) * fraction);
        float bottom = startValue.bottom + ((endValue.bottom - startValue.bottom) * fraction);
        mRect.set(left, top, right, bottom);
        return mRect;
    }
}
