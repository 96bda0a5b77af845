package app.render;

import android.graphics.Path;

import com.airbnb.lottie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the trims that act on all shapes at once to a finished path, one after another.
 */
public class PathMerger {

    private final List<TrimPathContent> contents = new ArrayList<>();

    void addTrimPath(TrimPathContent trimPath) {
        contents.add(trimPath);
    }

    public void applyTo(Path path) {
        // Trims apply from the last added to the first, each on the result of the one before.
        for (int i = contents.size() - 1; i >= 0; i--) {
            TrimPathContent trim = contents.get(i);
            if (trim.isHidden()) {
                continue;
            }
            // Percent becomes a fraction and degrees a turn, so an offset of 180 is 0.5.
            float start = trim.getStart().getValue() / 100f;
            float end = trim.getEnd().getValue() / 100f;
            float offset = trim.getOffset().getValue() / 360f;
            Utils.applyTrimPathIfNeeded(path, start, end, offset);
        }
    }
}
