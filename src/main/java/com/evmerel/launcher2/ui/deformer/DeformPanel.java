package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Panel that takes every touch event so input does not reach views behind it. Its background
 * follows the blur setting.
 */
public abstract class DeformPanel extends RelativeLayout {
    protected Context context;

    public DeformPanel(Context context) {
        this(context, null);
    }

    public DeformPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        updateBackground();
    }

    protected abstract View getContentView();

    /**
     * Shows the content view that fits the current state: it becomes this panel's only child.
     * Subclasses fill their views after calling this.
     */
    public void refreshPanel() {
        showContent(getContentView());
    }

    /** Refreshes the panel when its data may have changed. */
    public void refresh() {
        refreshPanel();
    }

    /**
     * Gives the panel its default look again: content views that draw their own background clear
     * the panel's, and other content shows the panel background.
     */
    public void showDefaultContent() {
        updateBackground();
    }

    /** Lays the panel out again after its content changed, with the current background. */
    public void updatePanel() {
        updateBackground();
        requestLayout();
    }

    /** Redraws the panel with the current background. */
    public void updateView() {
        updateBackground();
        invalidate();
    }

    private void showContent(View content) {
        if (content == null || content.getParent() == this) {
            return;
        }
        removeAllViews();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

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
