package app.render;

import android.graphics.Path;

import com.airbnb.lottie.animation.content.Content;

/**
 * Content that supplies a path for its shape.
 */
public interface PathContent extends Content {
    /**
     * Added through the parent matrix into the stroke's own path; this path is left unchanged.
     */
    Path getPath();
}
