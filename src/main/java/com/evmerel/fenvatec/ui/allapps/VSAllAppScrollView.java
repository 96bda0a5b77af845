/*
 * A ScrollView that can scroll to a given all-apps icon by adding up the y positions of the icon
 * and up to two of its ancestor views. The public snapping flag is raised when a snap starts, and
 * the supplied callback reads and clears it.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;

public class VSAllAppScrollView extends ScrollView {
    /**
     * Public so the callback owner can check and reset it; snapToIcon sets it to true and never
     * clears it itself.
     */
    public boolean snapping = false;

    public VSAllAppScrollView(Context context) {
        super(context);
    }

    public VSAllAppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSAllAppScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void snapToIcon(VSAllAppIcon allAppIcon, Runnable animationCompleteCallback) {
        if (allAppIcon == null) {
            return;
        }

        // Offset of the icon relative to this scroll view, summed over its two parents
        float yPos = allAppIcon.getY();

        View itemParent = (View) allAppIcon.getParent();
        if (itemParent != null) {
            View groupParent = (View) itemParent.getParent();
            yPos += itemParent.getY();
            if (groupParent != null) {
                yPos += groupParent.getY();
            }
        }

        // Example: an icon at y=40 in a row at y=200 in a group at y=1000 gives a scroll target of
        // 1240.
        smoothScrollTo(0, (int) yPos);

        // Set before the callback runs, so the callback always sees true. The callback runs right
        // after the smooth scroll starts, not when it finishes.
        snapping = true;
        if (animationCompleteCallback != null) {
            animationCompleteCallback.run();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
