/*
 * Holds two flags for a widget load: disabled and visible by default.
 */
package app.widget2;

public class WidgetLoadRequest {
    public boolean enabled = false;
    public boolean visible = true;
}
