/*
 * Gives a view a rounded-rectangle outline, inset from its edges by fixed amounts, with the same
 * inset on the left and right. For a LauncherAppWidgetView the outer bounds come from the width
 * and height given at construction; any other view uses its current size.
 */
package app.widget;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

public class WidgetOutlineProvider extends ViewOutlineProvider {
    public float mOutlineAlpha = 1.0f;
    public int mOutlineRight;
    public int mOutlineBottom;
    public float mCornerRadius = 0.0f;
    public int mOutlineRightInset = 0;
    public int mOutlineLeftInset = 0;
    public int mOutlineTopInset = 0;
    public int mOutlineBottomInset = 0;

    /**
     * Example: right 300, bottom 200, horizontal inset 10, top inset 4 and bottom inset 6 give a
     * LauncherAppWidgetView the outline rect (10, 4, 290, 194).
     */
    public WidgetOutlineProvider(int outlineRight, int outlineBottom, int horizontalInset, int topInset, int bottomInset, float cornerRadius) {
        this.mOutlineRight = outlineRight;
        this.mOutlineBottom = outlineBottom;
        this.mCornerRadius = cornerRadius;
        this.mOutlineRightInset = horizontalInset;
        this.mOutlineLeftInset = horizontalInset;
        this.mOutlineTopInset = topInset;
        this.mOutlineBottomInset = bottomInset;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        Rect rect2 = new Rect(0, 0, (rect.right - rect.left) - 0, (rect.bottom - rect.top) - 0);
        if (Launcher.getInstance() != null) {
            Launcher.getInstance();
        } else {
            LauncherApplication.getInstance();
        }
        Rect rect3 = view instanceof LauncherAppWidgetView ? new Rect(0 + this.mOutlineLeftInset, 0 + this.mOutlineTopInset, (this.mOutlineRight - 0) - this.mOutlineRightInset, (this.mOutlineBottom - 0) - this.mOutlineBottomInset) : new Rect(this.mOutlineLeftInset, this.mOutlineTopInset, view.getWidth() - this.mOutlineRightInset, view.getHeight() - this.mOutlineBottomInset);
        // A mCornerRadius of 0 produces square corners.
        outline.setRoundRect(rect3, this.mCornerRadius);
    }
}
