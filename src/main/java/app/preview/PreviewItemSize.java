package app.preview;

/**
 * Width and height of one preview item inside a folder icon, in pixels.
 */
public class PreviewItemSize {
    public final float width;
    public final float height;

    /**
     * The sizes are stored as given; zero or negative values are not checked.
     */
    public PreviewItemSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PreviewItemSize[" + width + "x" + height + "]";
    }
}
