/*
 * Column names describing where and how an item sits: its container, screen, grid cell and span,
 * rank, icon source, widget binding, colors and versions.
 */
package com.evmerel.launcher2.data.provider.interf;

public interface LocationTableColumn extends FavoriteKeyTableColumn {
    String CONTAINER = "container";

    String SCREEN = "screen";

    String CELLX = "cellX";

    String CELLY = "cellY";

    String SPANX = "spanX";

    String SPANY = "spanY";

    String RANK = "rank";

    /**
     * Redeclares the inherited TITLE with the same value, so either reference yields title.
     */
    String TITLE = "title";

    String ICON = "icon";

    String ICON_PACKAGE = "iconPackage";

    String ICON_RESOURCE = "iconResource";

    String COMPONENT_ID = "componentId";

    String APPWIDGET_ID = "appWidgetId";

    String APPWIDGET_PROVIDER = "appWidgetProvider";

    String VERSION = "ver";

    String APPWIDGET_COLOR = "appWidgetColor";

    String FOLDER_COLOR_INDEX = "folderColorIndex";

    String APP_VERSION = "app_version";
}
