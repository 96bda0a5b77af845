/*
 * Holds one widget entry; its order defaults to -1, which sorts before non-negative orders and is
 * clamped to index 0 by addThirdThemeWidget.
 */
package launcher.widget.replace;

public class WidgetInfo {
    public int order = -1;
    public String packageName;
    public String className;
    public int spanX = 0;
    public int spanY = 0;

    @Override
    public String toString() {
        String string = "WidgetInfo [mOrder=" + order +
                ", mPackageName=" + packageName +
                ", mClassName=" + className +
                ", mSpanX=" + spanX +
                ", mSpanY=" + spanY +
                "]";
        return string;
    }
}
