/*
 * A LauncherMessage that carries four independent boolean style flags for the wallpaper, the
 * status bar and the navigation bar, with plain getters and setters. The type and recipient go
 * straight to the parent constructor, and getType only defers to it.
 */
package launcher.message;

public class ThemeStyle extends LauncherMessage {
    /**
     * This field has no initializer, but like the other three it still starts false.
     */
    public boolean wallpaperDarkStyle; // 壁纸是否是深色
    public boolean wallpaperWhiteStyle = false; // 壁纸是否是浅色
    public boolean statusBarWhiteStyle = false; // 状态栏是否是白色
    public boolean navigationWhiteStyle = false; // 导航栏是否是白色

    public ThemeStyle(int type, Target recipient) {
        super(type, recipient);
    }

    @Override
    public int getType() {
        return super.getType();
    }

    public boolean isNavigationWhiteStyle() {
        return this.navigationWhiteStyle;
    }

    public boolean isStatusBarWhiteStyle() {
        return this.statusBarWhiteStyle;
    }

    public boolean isWallpaperDarkStyle() {
        return this.wallpaperDarkStyle;
    }

    public boolean isWallpaperWhiteStyle() {
        return this.wallpaperWhiteStyle;
    }

    public void setNavigationWhiteStyle(boolean navigationWhiteStyle) {
        this.navigationWhiteStyle = navigationWhiteStyle;
    }

    public void setStatusBarWhiteStyle(boolean statusBarWhiteStyle) {
        this.statusBarWhiteStyle = statusBarWhiteStyle;
    }

    public void setWallpaperWhiteStyle(boolean wallpaperWhiteStyle) {
        this.wallpaperWhiteStyle = wallpaperWhiteStyle;
    }

    public void setWallpaperDarkStyle(boolean wallpaperDarkStyle) {
        this.wallpaperDarkStyle = wallpaperDarkStyle;
    }

    @Override
    public String toString() {
        // The text shows the wallpaper-white, status bar and navigation flags; the dark-wallpaper
        // flag is not part of it.
        return "wallpaperWhiteStyle: " + isWallpaperWhiteStyle() + ", isIsStatusBarWhiteStyle: " + isStatusBarWhiteStyle() + ", isIsNavigationWhiteStyle: " + isNavigationWhiteStyle();
    }

    /**
     * Reads the same field as isWallpaperDarkStyle, so the two always agree.
     */
    public boolean isDark() {
        return wallpaperDarkStyle;
    }
}
