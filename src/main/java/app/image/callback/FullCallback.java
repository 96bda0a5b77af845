package app.image.callback;

/**
 * Glide call back
 */
@Deprecated
public interface FullCallback extends HandleCallback, LoadCallback {
}
