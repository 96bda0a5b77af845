/*
 * Draws one Lottie stroke. The base stroke class takes the cap, join, miter limit, opacity, width
 * and dash settings from the ShapeStroke, and this class adds an animated colour and an optional
 * colour filter. Both animations are registered on the layer with this object as their listener.
 * Draw copies their current values onto the paint and then hands off to the base draw.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

public class StrokeContent extends BaseStrokeContent {
    public final String name;
    public final BaseLayer layer;
    public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    public final boolean hidden;
    @Nullable public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public StrokeContent(LottieDrawable lottieDrawable,
                         BaseLayer layer,
                         ShapeStroke stroke) {
        // Stroke geometry and dashes go to the base constructor, which runs first, and this class
        // keeps only the name, the hidden flag and the colour animation.
        super(lottieDrawable, layer, stroke.getCapType().toPaintCap(), stroke.getJoinType().toPaintJoin(),
                stroke.getMiterLimit(), stroke.getOpacity(), stroke.getWidth(), stroke.getLineDashPattern(),
                stroke.getDashOffset());
        this.layer = layer;
        name = stroke.getName();
        hidden = stroke.isHidden();

        colorAnimation = stroke.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public <T> void addValueCallback(T property,
                                      @Nullable LottieValueCallback<T> callback) {
        // The base class sees every callback first, so the properties it handles still apply. This
        // class only adds handling for the stroke colour and the colour filter.
        super.addValueCallback(property, callback);

        if (property == LottieProperty.STROKE_COLOR) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // Any earlier filter animation is detached from the layer before it is replaced or
            // cleared, so at most one filter animation is registered at a time.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }

            // A null callback removes the colour filter animation instead of installing a new one.
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackKeyframeAnimation<>(
                        (LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public void draw(Canvas canvas,
                      Matrix parentMatrix,
                      int parentAlpha) {
        // A hidden stroke skips both the paint setup and the base draw.
        if (hidden) {
            return;
        }

        // The cast requires colorAnimation to be a ColorKeyframeAnimation. Any other type throws
        // ClassCastException here.
        paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());

        // When there is no filter animation, the paint's colour filter is left untouched.
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }
}
