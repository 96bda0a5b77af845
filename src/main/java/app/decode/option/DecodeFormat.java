package app.decode.option;

/**
 * Preferred format for image decoding.
 *
 * <p> The default value is {@link #PREFER_ARGB_8888}.
 */
public enum DecodeFormat {
    PREFER_ARGB_8888,

    PREFER_RGB_565;

    /**
     * Alias for PREFER_ARGB_8888; callers reading DEFAULT follow any change made here.
     */
    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;
}
