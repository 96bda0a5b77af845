package app.util3;

/**
 * Margins around an icon in the icon-style panels, from the cell paddings of LauncherConfig for
 * the icon style and layout type.
 */
public final class IconLayoutCalculator {
    public static volatile IconLayoutCalculator instance;

    public static IconLayoutCalculator getInstance() {
        if (instance == null) {
            synchronized (IconLayoutCalculator.class) {
                if (instance == null) {
                    instance = new IconLayoutCalculator();
                }
            }
        }
        return instance;
    }

    public int getTopMargin(int iconStyle, int layoutType, boolean inFolder, boolean showTitle) {
        return LauncherConfig.getInstance().getIconPaddingTop(iconStyle, layoutType, inFolder, showTitle);
    }

    public int getBottomMargin(int iconStyle, int layoutType, boolean inFolder, boolean showTitle) {
        return LauncherConfig.getInstance().getIconPaddingBottom(iconStyle, layoutType, inFolder, showTitle);
    }

    public int getLeftPadding(int iconSize, int layoutType, boolean inFolder, boolean showTitle) {
        return LauncherConfig.getInstance().getIconPaddingHorizontal(iconSize, layoutType, inFolder, showTitle);
    }
}
