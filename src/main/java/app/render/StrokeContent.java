package app.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.d0_2;
import com.airbnb.lottie.i0_2;

import animation3.ValueCallback;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import keyframe.IntKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import model.ShapeStroke;
import layer.BaseLayer;

/**
 * Stroke with an animated solid color and an optional color filter set through a value callback.
 * Cap, join, width and dash settings go to the base class.
 */
public class StrokeContent extends BaseStrokeContent {
    public final String name;
    public final BaseLayer layer;
    public final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    public final boolean hidden;
    @Nullable public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public StrokeContent(d0_2 lottieDrawable,
                         BaseLayer layer,
                         ShapeStroke stroke) {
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
                                      @Nullable ValueCallback<T> callback) {
        // The base class sees every callback first, so the properties it handles still apply. This
        // class only adds handling for i0_2.b and i0_2.K.
        super.addValueCallback(property, callback);

        if (property == i0_2.b) {
            colorAnimation.setValueCallback((ValueCallback<Integer>) callback);
        } else if (property == i0_2.K) {
            // Any previous filter animation is taken off the layer before it is replaced or
            // cleared.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }

            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new ValueCallbackKeyframeAnimation<>(
                        (ValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorAnimation);
            }
        }
    }

    @Override
    public void draw(Canvas canvas,
                      Matrix parentMatrix,
                      int parentAlpha) {
        // A hidden stroke skips drawing entirely, including the base class draw.
        if (hidden) {
            return;
        }

        // The cast requires colorAnimation to be an IntKeyframeAnimation. Any other type throws
        // ClassCastException here.
        paint.setColor(((IntKeyframeAnimation) colorAnimation).getIntValue());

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
