/*
 * Posted by BackgroundTask once its bitmap is rendered; it wraps the bitmap in a drawable as the
 * vacancy's background and, only when showVacancy was requested, shows the vacancy and hides the
 * optional companion view.
 */
package com.evmerel.launcher2.oblalin.view;

import android.graphics.Bitmap;
import android.view.View;

import app.util3.CopyableBitmapDrawable;

public class BackgroundApplyTask implements Runnable {

    public final BackgroundTask task;
    public final Bitmap bitmap;

    public BackgroundApplyTask(BackgroundTask backgroundTask, Bitmap result) {
        this.task = backgroundTask;
        this.bitmap = result;
    }

    @Override
    public void run() {
        // 异步回调后才设置到View上
        task.vacancy.setBackground(new CopyableBitmapDrawable(bitmap));
        if (task.showVacancy) {
            task.vacancy.setVisibility(View.VISIBLE);
            View hideView = task.hideView;
            if (hideView != null) {
                hideView.setVisibility(View.GONE);
            }
        }
    }
}
