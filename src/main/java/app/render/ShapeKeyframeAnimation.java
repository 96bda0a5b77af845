package app.render;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Shape animation whose interpolated shape data passes through the content modifiers set on it
 * before it becomes a path.
 */
public class ShapeKeyframeAnimation extends com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation {

    /**
     * The same ShapeData and Path serve every frame, so the next getValue call overwrites the path
     * returned before.
     */
    private final ShapeData tempShapeData = new ShapeData();
    private final Path tempPath = new Path();
    private List<ContentModifier> modifiers;

    public ShapeKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    /** Sets the modifiers applied in order to each frame's shape; null applies none. */
    public void setContents(List<ContentModifier> modifiers) {
        this.modifiers = modifiers;
    }

    @Override
    public Path getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        if (modifiers == null || modifiers.isEmpty()) {
            // Without modifiers the parent class builds the path unchanged.
            return super.getValue(keyframe, keyframeProgress);
        }
        ShapeData startShapeData = keyframe.startValue;
        ShapeData endShapeData = keyframe.endValue;
        // A keyframe with no end value interpolates its start with itself and keeps that shape.
        tempShapeData.interpolateBetween(startShapeData,
                endShapeData == null ? startShapeData : endShapeData, keyframeProgress);
        ShapeData modified = tempShapeData;
        for (int i = 0; i < modifiers.size(); i++) {
            // Each modifier receives the previous one's output, so their order changes the result.
            modified = modifiers.get(i).modifyPath(modified);
        }
        MiscUtils.getPathFromData(modified, tempPath);
        return tempPath;
    }
}
