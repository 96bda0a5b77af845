package app.outoftime;

import java.util.Objects;

/**
 * An app and the widget package that belongs to it, as the family-care widget list names them;
 * two pairs with the same packages are equal.
 */
public class AppWidgetPair {
    public final String appPkgName;
    public final String widgetPkgName;

    public AppWidgetPair(String appPkgName, String widgetPkgName) {
        this.appPkgName = appPkgName;
        this.widgetPkgName = widgetPkgName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppWidgetPair)) {
            return false;
        }
        AppWidgetPair other = (AppWidgetPair) o;
        // Either package may be null; two nulls in the same place count as equal.
        return Objects.equals(appPkgName, other.appPkgName) && Objects.equals(widgetPkgName, other.widgetPkgName);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal pairs hash alike and work as set or
        // map keys.
        return Objects.hash(appPkgName, widgetPkgName);
    }

    @Override
    public String toString() {
        return "AppWidgetPair[" + appPkgName + ", " + widgetPkgName + "]";
    }
}
