/*
 * Lottie content that takes ShapeData and returns modified shape data.
 */
package app.render;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.content.ShapeData;

public interface ContentModifier extends Content {
    ShapeData modifyPath(ShapeData data);
}
