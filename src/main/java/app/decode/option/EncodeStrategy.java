package app.decode.option;

/**
 * ResourceEncoder.getEncodeStrategy returns one of these to choose what is written to cache.
 */
public enum EncodeStrategy {
    SOURCE,
    TRANSFORMED,
    /**
     * Nothing is written to cache.
     */
    NONE
}
