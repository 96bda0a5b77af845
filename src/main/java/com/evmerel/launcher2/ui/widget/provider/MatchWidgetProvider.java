/*
 * Widget provider whose onUpdate sets every given widget id to a fresh RemoteViews built from one
 * fixed layout resource in this app's package, so the home screen draws each widget from that
 * layout.
 */
package com.evmerel.launcher2.ui.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.evmerel.launcher2.R;
import log2.Logger;

/**
 * 微件provider类
 */
public class MatchWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.log("MatchWidgetProvider", "onUpdate");
        // An empty id array pushes nothing. Each id gets its own RemoteViews object rather than
        // sharing one.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_sina_news);
            appWidgetManager.updateAppWidget(appWidgetId,
                    rv);
        }
    }

}
