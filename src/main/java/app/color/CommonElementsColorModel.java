/*
 * Plain data holder for one color choice: an id, two integer colors, and flags for enabled,
 * selected, wallpaper-derived and default-config state, plus a shared array of preset keys.
 * Callers build it through one of the constructors and then toggle enable and selected through the
 * setters.
 */
package app.color;

public class CommonElementsColorModel {
    /**
     * The getter hands back this same array, so a caller that writes into it changes the keys seen
     * by every other user.
     */
    public static String[] presetColorKeys = new String[]{"wallpaper_color", "colorful_color", "preset_color_1", "preset_color_2", "preset_color_3", "preset_color_4"};
    public String colorId;
    public String configType = "os_color_basic";
    public boolean defaultConfig;
    public int firstColor;
    public boolean enable;
    public boolean selected;
    public int secondColor;
    public  boolean wallpaperColor;

    public CommonElementsColorModel() {
    }

    public CommonElementsColorModel(String id, int firstColorCode, int secondColorCode, boolean enable, boolean isWallpaperColor) {
        this.colorId = id;
        this.firstColor = firstColorCode;
        this.secondColor = secondColorCode;
        this.enable = enable;
        this.wallpaperColor = isWallpaperColor;
    }

    /**
     * Leaves wallpaperColor and defaultConfig false and forces enable to true.
     */
    public CommonElementsColorModel(String id, int firstColorCode, int secondColorCode) {
        this.colorId = id;
        this.firstColor = firstColorCode;
        this.secondColor = secondColorCode;
        this.enable = true;
    }


    public static String[] getPresetColorKeys() {
        return presetColorKeys;
    }

    public int getFirstColor() {
        return firstColor;
    }




    public int getSecondColor() {
        return secondColor;
    }









    public boolean isEnable() {
        return this.enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }





    /**
     * Labels colorId as id and wallpaperColor as isWallpaperColor, and leaves configType out.
     */
    public String toString() {
        return "CommonElementsColorModel{id='" + this.colorId + '\'' + ", firstColor=" + this.firstColor + ", secondColor=" + this.secondColor + ", enable=" + this.enable + ", isWallpaperColor=" + this.wallpaperColor + ", defaultConfig=" + this.defaultConfig + ", isSelected=" + this.selected + '}';
    }
}
