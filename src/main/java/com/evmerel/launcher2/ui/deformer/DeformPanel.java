package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Panel that takes every touch event so input does not reach views behind it. Its background
 * follows the blur setting.
 */
public abstract class DeformPanel extends RelativeLayout {
    protected Context context;

    public DeformPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        updateBackground();
    }

    protected abstract View getContentView();

    protected abstract View getDefaultContentView();

    private boolean isBlurDisabled() {
        return !LauncherEnvironmentManager.getInstance().getConfig().isBlurEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches, even those that no child handles.
        return true;
    }

    /**
     * Called from the constructor. Call it again when the blur setting changes, because the
     * background is not refreshed otherwise.
     */
    public void updateBackground() {
        if (isBlurDisabled()) {
            setBackground(getResources().getDrawable(R.drawable.defom_wallpaper_background));
        } else {
            setBackground(getResources().getDrawable(R.drawable.defom_wallpaper_background_blur));
        }
    }
}
