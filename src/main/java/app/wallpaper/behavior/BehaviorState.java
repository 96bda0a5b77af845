/*
 * Holds the behavior live wallpaper state that WallpaperStateProvider builds with Gson from JSON;
 * the nested classes mirror nested JSON objects and carry no logic.
 */
package app.wallpaper.behavior;

/**
 * Gson builds this through its default constructor, so any field missing from the JSON keeps its
 * initializer value. An absent enabled therefore stays true, which sends getCurrentState on to the
 * provider.
 */
public class BehaviorState {
    // Core state fields
    public boolean enabled = true;
    public StateInfo info = new StateInfo();
    public SubConfig sub = new SubConfig();
    public PreviewConfig preview = new PreviewConfig();
    public PageConfig pages = new PageConfig();
    public EmptyState placeholder = new EmptyState();
    public WallpaperFlags flags = new WallpaperFlags();

    // State metadata
    public static class StateInfo {
        /**
         * Compared against the active live wallpaper's package in getCurrentState. A mismatch, or
         * null when the JSON omits it, makes the provider be queried instead.
         */
        public String packageName; // Owner package
        public int version = -1;
        public boolean valid = false;
        public String tag = "pstep";
        public int type = 2;
    }

    // Sub-state configuration
    public static class SubConfig {
        public boolean enabled = false;
    }

    // Preview wallpaper settings
    public static class PreviewConfig {
        public boolean visible = true;
        public ImageConfig image = new ImageConfig();
    }

    // Page wallpaper settings
    public static class PageConfig {
        public boolean visible = true;
        public ImageConfig first = new ImageConfig();
        public ImageConfig second = new ImageConfig();
    }

    // Empty placeholder
    public static class EmptyState {
    }

    // Wallpaper activation flags
    public static class WallpaperFlags {
        public boolean active = false;
        public ImageConfig imageConfig = new ImageConfig();
    }

    // Image resource configuration
    public static class ImageConfig {
        /**
         * Defaults for every ImageConfig the JSON does not override, so the preview image, both
         * page images and the flags image all start with the same folder, path, quality and
         * format.
         */
        public String folder = "assets";
        public String path = "preview_image/image";
        public int quality = 90;
        public String format = "webp";
    }

}
