/*
 * Animates a widget swap using the view fields inherited from DeformOldWidgetStyle. The new widget
 * view fades in and grows from 0.6 to 1 times its host scale. The old widget is represented by a
 * fake ImageView taken from the parent host view; it fades out, shrinks from 1 to 0.6, and is
 * moved according to the hostViewMode and newProject flags. drawFrame lets the superclass advance
 * the animation first, then shows the fake view on every frame except the last.
 */
package app.deform;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import app.launcher.layout.LayoutMetrics;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

public class WidgetDeformStyle extends DeformOldWidgetStyle {

    public WidgetDeformStyle(boolean hostViewMode, boolean newProject, boolean reverseFlag,
                             boolean startDeform, IconStyleInfo itemInfo, boolean isDynamic, boolean useAnim, long animDuration) {
        super(hostViewMode, newProject, reverseFlag, startDeform, itemInfo, isDynamic, useAnim, animDuration);
    }

    @Override
    public void drawNewIcon(Canvas canvas, float progress, float alpha) {
        // alpha is expected in 0 to 1 and maps to 0 to 255 for the title; for example, 0.5 gives
        // 127.
        int titleAlpha = (int) (alpha * 255);
        if (widgetView != null) {
            float launcherAppWidgetHostViewScale = widgetView.getLauncherAppWidgetHostViewScale();
            widgetView.setAlpha(alpha);
            // The result multiplies the host view's own scale, so that scale is preserved.
            // Progress 0 gives 0.6 times the host scale, and progress 1 gives the full host scale.
            widgetView.setScaleX((progress * 0.4f + 0.6f) * launcherAppWidgetHostViewScale);
            widgetView.setScaleY((progress * 0.4f + 0.6f) * launcherAppWidgetHostViewScale);
        }
        updateTitleAlpha(true, titleAlpha, alpha);
    }

    @Override
    public void drawOldIcon(Canvas canvas, float progress, float alpha) {
        // The old title's alpha is inverted so it fades out while the new one fades in.
        int titleAlpha = (int) ((1 - alpha) * 255);
        // The fake old image belongs to the parent host view. Any other kind of parent leaves the
        // old image untouched.
        if (widgetView != null && widgetView.getParent() != null && widgetView.getParent() instanceof LauncherAppWidgetHostView) {

            ImageView fakeView = ((LauncherAppWidgetHostView) widgetView.getParent()).getAnimView();
            if (fakeView != null) {
                fakeView.setAlpha(1 - alpha);
                fakeView.setScaleX(1.0f - progress * 0.4f);
                fakeView.setScaleY(1.0f - progress * 0.4f);
                // Only three flag combinations move the fake view. When hostViewMode and
                // newProject are both false, its translation keeps whatever value it already had.
                if (hostViewMode && !newProject) {
                    fakeView.setTranslationX(oldIconRect.left);
                    fakeView.setTranslationY(oldIconRect.top);
                } else if (!hostViewMode && newProject) {
                    // Both newProject branches reset X to 0 and shift only vertically by the
                    // offset from getTranslateOffset.
                    int translateValue = getTranslateOffset(false, reverseFlag, true);
                    fakeView.setTranslationX(0);
                    fakeView.setTranslationY(translateValue);
                } else if (hostViewMode && newProject) {
                    int translateValue = getTranslateOffset(false, reverseFlag, false);
                    fakeView.setTranslationX(0);
                    fakeView.setTranslationY(translateValue);
                }
            }
        }

        updateTitleAlpha(false, titleAlpha, alpha);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        if (widgetView != null && widgetView.getParent() != null && widgetView.getParent() instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) widgetView.getParent();
            ImageView fakeView = launcherAppWidgetHostView.getAnimView();
            // On the frame where animState equals frameCountA, the fake old image is hidden. On
            // any other frame it is made visible again.
            if (animState == frameCountA) {
                fakeView.setVisibility(View.GONE);
            } else {
                fakeView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns getDeformTranslateX for the current layout type and the item's last icon size, but
     * only for DIY widget types 1, 2, 3, 5 and 7 when itemInfo is set. Every other case returns 0.
     */
    public int getTranslateOffset(boolean landScape, boolean reverseFlag, boolean isFullScreen) {
        int translateOffset = 0;
        int widgetDiyType = hostView.getLauncherAppWidgetView().getWidgetDiyType();
        // only these DIY widget types are shifted by the deform translate offset
        if ((widgetDiyType == 5) || widgetDiyType == 3 || widgetDiyType == 2 || widgetDiyType == 1 || widgetDiyType == 7) {
            if (itemInfo != null) {
                int duration = DeformIconStyleManager.getInstance().getDeformTranslateX(LayoutMetrics.currentLayoutType(), itemInfo.getLastIconSize());
                translateOffset = duration;
            }
        }
        return translateOffset;
    }
}
