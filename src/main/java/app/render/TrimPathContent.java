/*
 * Holds the animated start, end and offset of one Lottie trim path, together with its merge mode
 * and hidden flag. The three animations are registered on the layer with this object as their
 * listener. Each change is forwarded to every listener added through addListener, such as a
 * FillPathContent that applies the trim.
 */
package app.render;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation.AnimationListener;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

public class TrimPathContent implements
        Content,
        BaseKeyframeAnimation.AnimationListener {
    public final String name;
    public final boolean hidden;
    public final List<AnimationListener> listeners = new ArrayList<>();
    public final ShapeTrimPath.Type mergeMode;
    public final BaseKeyframeAnimation<?, Float> startAnimation;
    public final BaseKeyframeAnimation<?, Float> endAnimation;
    public final BaseKeyframeAnimation<?, Float> offsetAnimation;

    public TrimPathContent(BaseLayer layer, ShapeTrimPath trimPath) {
        name = trimPath.getName();
        hidden = trimPath.isHidden();
        mergeMode = trimPath.getType();
        endAnimation = trimPath.getEnd().createAnimation();
        startAnimation = trimPath.getStart().createAnimation();
        offsetAnimation = trimPath.getOffset().createAnimation();

        // Registering with the layer lets the layer advance these animations, and the update
        // listeners below turn each step into an onValueChanged call.
        layer.addAnimation(endAnimation);
        layer.addAnimation(startAnimation);
        layer.addAnimation(offsetAnimation);
        endAnimation.addUpdateListener(this);
        startAnimation.addUpdateListener(this);
        offsetAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // Listeners are notified in the order they were added, and one added twice is notified
        // twice.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    /**
     * Content wiring is a no-op here, because consumers find this trim path through their own
     * setContents.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Do nothing.
    }

    @Override
    public String getName() {
        return name;
    }

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return startAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return endAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return offsetAnimation;
    }

    public ShapeTrimPath.Type getMergeMode() {
        return mergeMode;
    }

    public boolean isHidden() {
        return hidden;
    }
}
