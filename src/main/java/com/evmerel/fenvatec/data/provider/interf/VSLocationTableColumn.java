/*
 * Column names for placed items: container, screen, cell position and span, plus icon, widget,
 * folder colour, component and version fields. TITLE redeclares the inherited constant with the
 * same value.
 */
package com.evmerel.fenvatec.data.provider.interf;

public interface VSLocationTableColumn extends VSFavoriteKeyTableColumn {
    String CONTAINER = "container";
    String SCREEN = "screen";
    String CELLX = "cellX";
    String CELLY = "cellY";
    String SPANX = "spanX";
    String SPANY = "spanY";
    String RANK = "rank";
    String ICON_PACKAGE = "iconPackage";
    String ICON_RESOURCE = "iconResource";
    String APPWIDGET_ID = "appWidgetId";
    String APPWIDGET_PROVIDER = "appWidgetProvider";
    String ICON = "icon";
    String TITLE = "title";
    String FOLDER_COLOR = "folderColor";
    String COMPONENT_ID = "componentId";
    String VERSION = "ver";
}
