/*
 * Maps an integer type to one of five unlock animations and offers a static reset that makes
 * workspace items, the hotseat and the slider indicator fully visible again.
 */
package anim;

import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.hotseat.Hotseat;

import app.layout.metrics.ViewDescriptionManager;

import java.util.HashSet;
import java.util.Set;

import log2.Logger;

public class UnlockAnimFactory {
    private static final String TAG = "Launcher.UnLockAnimFactory";
    /**
     * Types 0 to 4 map to DefaultAnim, SlideAnim, ScaleAnim, FlyInLayerByLayerAnim and
     * FlyOutLayerByLayerAnim; any other value, negatives included, gives DefaultAnim.
     */
    public static UnLockAnimation createAnim(int type) {
        if (type == 0) {
            return new DefaultAnim();
        } else if (type == 1) {
            return new SlideAnim();
        } else if (type == 2) {
            return new ScaleAnim();
        } else if (type == 3) {
            return new FlyInLayerByLayerAnim();
        } else if (type == 4) {
            return new FlyOutLayerByLayerAnim();
        }

        return new DefaultAnim();
    }

    /**
     * Unlike FlyOutLayerByLayerAnim.resetAnim(), this restores only the alpha of workspace items,
     * leaves their scale and translation alone and stops no animator.
     */
    public static void resetAnimState() {
        Logger.debug(TAG, "resetAnim------------------------");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "resetAnim Launcher.getLauncher() == null");
            return;
        }

        final ViewGroup workspace = Launcher.getInstance().getWorkspace();
        if (workspace == null) {
            Logger.debug(TAG, "resetAnim workspace == null");
            return;
        }

        if (Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().setAlpha(1.0f);
        }

        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            if (cellLayout == null) {
                continue;
            }
            ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
            if (shortcutAndWidgetContainer == null) {
                continue;
            }

            int cellCountX = cellLayout.getCellCountX();
            int cellCountY = cellLayout.getCellCountY();
            if ((cellCountX <= 0) || (cellCountY <= 0)) {
                continue;
            }
            // A view that comes back for several cells is reset once.
            Set<View> drawnChildren = new HashSet<>();
            for (int cellY = 0; cellY < cellCountY; cellY++) {
                for (int cellX = 0; cellX < cellCountX; cellX++) {
                    View child = shortcutAndWidgetContainer.getChildAtCell(cellX, cellY);
                    if ((child == null) || (drawnChildren.contains(child))) {
                        continue;
                    }
                    drawnChildren.add(child);

                    child.setAlpha(1.0f);
                }
            }
            drawnChildren.clear();
        }
        // In the all-apps state the hotseat and indicator are left as they are.
        if (launcher.isAllAppsState()) {
            return;
        }
        final Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            hotseat.setAlpha(1.0f);
            // In the menu-hand state the hotseat keeps its vertical offset, while the indicator
            // below is raised by the all-apps height.
            if (!launcher.isMenuHandState()) {
                hotseat.setTranslationY(0);
            }
        }
        final View sliderIndicator = launcher.getSliderIndicator();
        if (sliderIndicator != null) {
            sliderIndicator.setAlpha(1.0f);
            if (launcher.isMenuHandState()) {
                sliderIndicator.setTranslationY(-ViewDescriptionManager.getInstance().getWorkspace().getAllAppHeight());
            } else {
                sliderIndicator.setTranslationY(0);
            }
        }
    }
}
