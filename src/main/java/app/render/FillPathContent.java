/*
 * Builds the Android Path for one Lottie shape. A ShapeKeyframeAnimation registered on the layer
 * supplies the animated path. Trim paths in simultaneous merge mode go to a PathMerger, and other
 * ContentModifier contents go to the animation. A change from the animation or from a trim path
 * calls onValueChanged, which clears the cache flag and asks the drawable to redraw, and getPath
 * rebuilds the path on its next call.
 */
package app.render;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class FillPathContent
        implements PathContent,
        BaseKeyframeAnimation.AnimationListener {

    public final Path path = new Path();
    public final String name;
    public final LottieDrawable callback;
    public final ShapeKeyframeAnimation animatablePath;

    // True while the cached path is up to date.
    public boolean dirty;

    public final PathMerger pathMerger = new PathMerger();

    public final boolean hidden;

    public FillPathContent(LottieDrawable callback,
                           BaseLayer layer,
                           ShapePath fill) {
        name = fill.getName();
        hidden = fill.isHidden();
        this.callback = callback;

        // Adding the animation to the layer lets the layer drive its progress, and the listener
        // turns each new frame into an invalidation of the cached path.
        animatablePath = new ShapeKeyframeAnimation(fill.getShapePath().getKeyframes());
        layer.addAnimation(animatablePath);
        animatablePath.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        invalidate();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        List<ContentModifier> newContents = null;
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            // Simultaneous trim paths are applied later through pathMerger. Trim paths in other
            // merge modes are not collected at all, since TrimPathContent is not a
            // ContentModifier.
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.getMergeMode() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                    pathMerger.addTrimPath(trimPath);
                    trimPath.addListener(this);
                    continue;
                }
            }
            if (content instanceof ContentModifier) {
                if (newContents == null) {
                    newContents = new ArrayList<>();
                }
                newContents.add((ContentModifier) content);
            }
        }
        // newContents stays null when no modifier is found, and the animation then receives null.
        animatablePath.setContents(newContents);
    }

    public final void invalidate() {
        dirty = false;
        callback.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Path getPath() {
        if (dirty) {
            return path;
        }
        // A hidden shape is still reset, so it yields an empty path that stays cached until the
        // next invalidate.
        path.reset();
        if (hidden) {
            dirty = true;
            return path;
        }

        Path value = animatablePath.getValue();
        // A null animation value returns the reset, empty path without setting the flag, so the
        // next call tries to build it again.
        if (value == null) {
            return path;
        }

        path.set(value);
        // The fill type is forced to even-odd on every rebuild, before the trim paths are applied.
        path.setFillType(Path.FillType.EVEN_ODD);
        pathMerger.applyTo(path);
        dirty = true;
        return path;
    }
}
