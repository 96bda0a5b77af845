package widget;

/**
 * Widget helper that the launcher keeps a field for.
 */
public class WidgetHelper {
}
