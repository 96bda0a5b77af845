package app.render;

import model.ShapeData;

/**
 * Content that rewrites shape data before it becomes a path. It receives the current data and
 * returns the data to use.
 */
public interface ContentModifier extends Content {
    ShapeData modifyPath(ShapeData data);
}
