package com.evmerel.launcher2.bubblet;

/**
 * Told by ActivityViewManager.RestartReceiver when the widget server asks for a widget's
 * activity view to be restarted.
 */
public interface WidgetRestartListener {
    void onRestartWidget(int widgetId);
}
