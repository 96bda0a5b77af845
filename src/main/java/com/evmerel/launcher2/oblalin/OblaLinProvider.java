/*
 * App widget provider that hands the enable broadcast for the first instance and the disable
 * broadcast for the last instance to the OblaLinActionManager singleton; onUpdate is empty, so
 * periodic update broadcasts change nothing here.
 */
package com.evmerel.launcher2.oblalin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.suggest.OblaLinActionManager;

/**
 * @Description: 推荐卡片小窗口
 */
public class OblaLinProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        OblaLinActionManager.getInstance().onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        OblaLinActionManager.getInstance().onWidgetDisabled(context);
    }
}
