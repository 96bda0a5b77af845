package app.decode.option;

/**
 * The preferred color space for the decoded image.
 */
public enum ColorSpace {
    SRGB,

    DISPLAY_P3;
}
