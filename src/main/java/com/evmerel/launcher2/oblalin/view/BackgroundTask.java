/*
 * Renders a background bitmap away from the caller's thread from a cell block, colour and mask
 * parameters, then posts a BackgroundApplyTask carrying that bitmap to the launcher's handler,
 * where the view is actually changed.
 */
package com.evmerel.launcher2.oblalin.view;

import android.graphics.Bitmap;
import android.view.View;

import com.evmerel.launcher2.Launcher;

import app.iconmask.IconMaskParams;

import app.grid.CellLayout2;

import app.suggest.util.IconBitmapFactory;

/**
 * 异步绘制背景
 */
public class BackgroundTask implements Runnable {
    public final OblaLinVacancy vacancy;
    public final CellLayout2 cellLayout;
    public final int color;
    public final IconMaskParams params;
    public final boolean showVacancy;
    public final View hideView;

    public BackgroundTask(OblaLinVacancy vacancy, CellLayout2 cellLayout, int color, IconMaskParams params, boolean showVacancy, View hideView) {
        this.vacancy = vacancy;
        this.cellLayout = cellLayout;
        this.color = color;
        this.params = params;
        this.showVacancy = showVacancy;
        this.hideView = hideView;
    }

    @Override
    public void run() {
        Bitmap bitmap = IconBitmapFactory.createIconBitmapFromSpec(cellLayout, color, params, false);
        Launcher launcher = Launcher.getInstance();
        // With no launcher instance or no handler, the rendered bitmap is dropped, so the vacancy
        // keeps its previous background and visibility.
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().post(new BackgroundApplyTask(this, bitmap));
        }
    }
}
