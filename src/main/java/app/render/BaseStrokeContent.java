package app.render;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Strokes the paths of the contents before it: width, opacity, cap, join and dash pattern are
 * animated here, the colour is left to subclasses. Paths after an individually applied trim are
 * drawn as a group with that trim.
 */
public abstract class BaseStrokeContent implements BaseKeyframeAnimation.AnimationListener, Content {

    /** Paths drawn together, trimmed by one individually applied trim or not at all. */
    private static final class PathGroup {
        final List<PathContent> paths = new ArrayList<>();
        @Nullable final TrimPathContent trimPath;

        PathGroup(@Nullable TrimPathContent trimPath) {
            this.trimPath = trimPath;
        }
    }

    protected final BaseLayer layer;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final LottieDrawable lottieDrawable;
    private final Path path = new Path();
    private final List<PathGroup> pathGroups = new ArrayList<>();
    /**
     * Reused on every draw, with one entry per dash pattern animation, so an even pattern needs no
     * new array.
     */
    private final float[] dashPatternValues;
    private final BaseKeyframeAnimation<?, Float> widthAnimation;
    private final List<BaseKeyframeAnimation<?, Float>> dashPatternAnimations;
    @Nullable private final BaseKeyframeAnimation<?, Float> dashPatternOffsetAnimation;
    private BaseKeyframeAnimation<?, Integer> opacityAnimation;
    @Nullable private BaseKeyframeAnimation<Float, Float> widthCallbackAnimation;

    public BaseStrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, Paint.Cap cap, Paint.Join join,
                             float miterLimit, AnimatableIntegerValue opacity, AnimatableFloatValue width,
                             List<AnimatableFloatValue> dashPattern, @Nullable AnimatableFloatValue offset) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(miterLimit);

        opacityAnimation = opacity.createAnimation();
        widthAnimation = width.createAnimation();
        dashPatternOffsetAnimation = offset == null ? null : offset.createAnimation();
        dashPatternAnimations = new ArrayList<>(dashPattern.size());
        dashPatternValues = new float[dashPattern.size()];
        for (int i = 0; i < dashPattern.size(); i++) {
            dashPatternAnimations.add(dashPattern.get(i).createAnimation());
        }

        // Every animation advances with the layer and redraws this stroke when it changes.
        layer.addAnimation(opacityAnimation);
        layer.addAnimation(widthAnimation);
        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            layer.addAnimation(dashPatternAnimations.get(i));
        }
        if (dashPatternOffsetAnimation != null) {
            layer.addAnimation(dashPatternOffsetAnimation);
        }
        opacityAnimation.addUpdateListener(this);
        widthAnimation.addUpdateListener(this);
        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            dashPatternAnimations.get(i).addUpdateListener(this);
        }
        if (dashPatternOffsetAnimation != null) {
            dashPatternOffsetAnimation.addUpdateListener(this);
        }
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // The last individually applied trim before this stroke trims every path that follows it.
        TrimPathContent trimPathContentBefore = null;
        // The loop runs down to index 0 without stopping, so of several matches the lowest-index
        // one is kept.
        for (int i = contentsBefore.size() - 1; i >= 0; i--) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent
                    && ((TrimPathContent) content).getMergeMode() == ShapeTrimPath.Type.INDIVIDUALLY) {
                trimPathContentBefore = (TrimPathContent) content;
            }
        }
        if (trimPathContentBefore != null) {
            // Listening here lets a change of that trim redraw this stroke.
            trimPathContentBefore.addListener(this);
        }

        pathGroups.clear();
        PathGroup currentPathGroup = null;
        // Walking backward, each path joins the group of the nearest individually applied trim at
        // a higher index, or the trim before this stroke if none follows. For [P1, T, P2], P1 is
        // trimmed by T and P2 by the earlier trim.
        for (int i = contentsAfter.size() - 1; i >= 0; i--) {
            Content content = contentsAfter.get(i);
            if (content instanceof TrimPathContent
                    && ((TrimPathContent) content).getMergeMode() == ShapeTrimPath.Type.INDIVIDUALLY) {
                if (currentPathGroup != null) {
                    pathGroups.add(currentPathGroup);
                }
                currentPathGroup = new PathGroup((TrimPathContent) content);
                ((TrimPathContent) content).addListener(this);
            } else if (content instanceof PathContent) {
                if (currentPathGroup == null) {
                    currentPathGroup = new PathGroup(trimPathContentBefore);
                }
                currentPathGroup.paths.add((PathContent) content);
            }
        }
        // With no paths and no trims, pathGroups stays empty and draw strokes nothing.
        if (currentPathGroup != null) {
            pathGroups.add(currentPathGroup);
        }
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A missing opacity value counts as 100, fully opaque.
        int opacity = opacityAnimation.getValue() == null ? 100 : opacityAnimation.getValue();
        // Opacity is a percentage of the parent alpha: parent 255 at 50 gives 127. The clamp keeps
        // values outside 0 to 100 in range.
        int alpha = (int) ((parentAlpha / 255f * opacity / 100f) * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));

        // A stroke width callback, when set, replaces the keyframed width.
        float width = widthCallbackAnimation != null ? widthCallbackAnimation.getValue() : widthAnimation.getValue();
        // The width follows the scale of the parent matrix, so a stroke of 2 drawn at scale 3 is 6
        // pixels wide.
        paint.setStrokeWidth(width * Utils.getScale(parentMatrix));
        if (paint.getStrokeWidth() <= 0) {
            // A zero width would draw a hairline, so nothing is drawn.
            return;
        }
        applyDashPatternIfNeeded(parentMatrix);

        for (int i = 0; i < pathGroups.size(); i++) {
            PathGroup pathGroup = pathGroups.get(i);
            path.reset();
            // The group's paths were collected from the end of the list, so adding them backward
            // restores their content order.
            for (int j = pathGroup.paths.size() - 1; j >= 0; j--) {
                path.addPath(pathGroup.paths.get(j).getPath(), parentMatrix);
            }
            if (pathGroup.trimPath != null && !pathGroup.trimPath.isHidden()) {
                // Start and end are percentages and offset is in degrees: 50 becomes 0.5, and an
                // offset of 90 becomes a quarter turn.
                float start = pathGroup.trimPath.getStart().getValue() / 100f;
                float end = pathGroup.trimPath.getEnd().getValue() / 100f;
                float offset = pathGroup.trimPath.getOffset().getValue() / 360f;
                Utils.applyTrimPathIfNeeded(path, start, end, offset);
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Handles the opacity and stroke width properties; a null callback restores the animated
     * value.
     */
    @SuppressWarnings("unchecked")
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        if (property == LottieProperty.OPACITY) {
            opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.STROKE_WIDTH) {
            if (widthCallbackAnimation != null) {
                // The previous callback animation is taken off the layer so it no longer advances.
                layer.removeAnimation(widthCallbackAnimation);
            }
            if (callback == null) {
                widthCallbackAnimation = null;
            } else {
                widthCallbackAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<Float>) callback);
                widthCallbackAnimation.addUpdateListener(this);
                layer.addAnimation(widthCallbackAnimation);
            }
        }
    }

    private void applyDashPatternIfNeeded(Matrix parentMatrix) {
        if (dashPatternAnimations.isEmpty()) {
            // Without a dash pattern, any effect left on the shared paint is cleared.
            paint.setPathEffect(null);
            return;
        }
        float scale = Utils.getScale(parentMatrix);
        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            // Even entries are dashes, held to at least 1, and odd entries are gaps, held to at
            // least 0.1, both before scaling. A pattern [0, 0] at scale 2 becomes [2, 0.2].
            float value = dashPatternAnimations.get(i).getValue();
            // DashPathEffect needs positive lengths; a zero dash or gap becomes a tiny one.
            if (i % 2 == 0) {
                value = Math.max(value, 1f);
            } else {
                value = Math.max(value, 0.1f);
            }
            dashPatternValues[i] = value * scale;
        }
        float[] intervals = dashPatternValues;
        // For [4, 2, 1] the intervals become [4, 2, 1, 4, 2, 1]; this array is new, and
        // dashPatternValues keeps its length.
        if (intervals.length % 2 == 1) {
            // An odd pattern is repeated once so that dashes and gaps alternate.
            intervals = new float[dashPatternValues.length * 2];
            System.arraycopy(dashPatternValues, 0, intervals, 0, dashPatternValues.length);
            System.arraycopy(dashPatternValues, 0, intervals, dashPatternValues.length, dashPatternValues.length);
        }
        float offset = dashPatternOffsetAnimation == null ? 0f : dashPatternOffsetAnimation.getValue() * scale;
        // A new effect every draw, because lengths and offset can change each frame.
        paint.setPathEffect(new DashPathEffect(intervals, offset));
    }
}
