/*
 * Finds tagged FrameLayouts inside a launcher widget view and computes a four-element icon offset
 * array. The two container getters pass fixed tag strings to findTaggedFrameLayout, so they return
 * null in the same cases it does. getCopilotIconOffsets keeps no state. On each call it reads the
 * icon radius setting, the current layout type, the environment's animation-disabled flag and the
 * ScreenScaler screen checks, then walks a fixed decision tree to fill the array.
 */
package app.suggest.util;

import android.view.View;
import android.widget.FrameLayout;

import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

public class CopilotViews {
    /**
     * Returns null rather than throwing in three cases: findView is null, no descendant carries
     * the tag, or the tagged view is not a FrameLayout. Callers must null-check the result.
     */
    public static FrameLayout findTaggedFrameLayout(LauncherAppWidgetView findView, Object tag) {
        if (findView != null) {
            View findViewWithTag = findView.findViewWithTag(tag);
            if (findViewWithTag instanceof FrameLayout) {
                return (FrameLayout) findViewWithTag;
            }
        }
        return null;
    }

    public static FrameLayout getCopilotNewIconContainer(LauncherAppWidgetView view) {
        return findTaggedFrameLayout(view, "copilot_new_icon_container");
    }

    public static FrameLayout getCopilotShownIconContainer(LauncherAppWidgetView view) {
        return findTaggedFrameLayout(view, "copilot_shown_icon_container");
    }

    // Offsets depend on screen size, layout type, icon radius setting and the environment flag.
    public static float[] getCopilotIconOffsets() {
        // Java zero-fills the array, so any combination not matched below returns all zeros. No
        // branch ever writes index 2, so it is always 0.
        float[] fArr = new float[4];
        int iconRadiusSetting = ThemeUtils.getIconRadiusSetting();
        int currentLayoutType = LayoutMetrics.currentLayoutType();
        boolean disableAnim = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        // The 1080 check runs first, so the 1260 branch is reached only when isScreen1080 is
        // false.
        if (ScreenScaler.getInstance().isScreen1080()) {
            if (currentLayoutType == 1) {
                // Example: layout 1 with radius setting 0 gives {0, 0.5, 0, 0} when animation is
                // disabled and {0, 1.0, 0, 0} when it is enabled.
                if (iconRadiusSetting == 0) {
                    if (disableAnim) {
                        fArr[1] = 0.5f;
                    } else {
                        fArr[1] = 1.0f;
                    }
                } else if (iconRadiusSetting == 1) {
                    if (disableAnim) {
                        fArr[0] = 1.0f;
                    }
                } else if (iconRadiusSetting == 2 && !disableAnim) {
                    fArr[1] = 1.0f;
                }
            } else if (currentLayoutType == 5) {
                // In layout 5, radius settings 0 and 1 set index 0 to 1.0 whichever way the flag
                // is set. Setting 2 changes the array only when animation is disabled, giving
                // {1.0, 0.2, 0, 0.4}.
                if (iconRadiusSetting == 0) {
                    if (disableAnim) {
                        fArr[0] = 1.0f;
                    } else {
                        fArr[0] = 1.0f;
                    }
                } else if (iconRadiusSetting == 1) {
                    if (disableAnim) {
                        fArr[0] = 1.0f;
                    } else {
                        fArr[0] = 1.0f;
                    }
                } else if (iconRadiusSetting == 2 && disableAnim) {
                    fArr[0] = 1.0f;
                    fArr[1] = 0.2f;
                    fArr[3] = 0.4f;
                }
            } else if (currentLayoutType == 4) {
                if (iconRadiusSetting == 0) {
                    if (disableAnim) {
                        fArr[0] = 1.0f;
                    }
                } else if (iconRadiusSetting == 1) {
                    if (!disableAnim) {
                        fArr[0] = 1.0f;
                    }
                } else if (iconRadiusSetting == 2) {
                    if (disableAnim) {
                        fArr[1] = 0.4f;
                    } else {
                        fArr[0] = 0.2f;
                        fArr[1] = 0.2f;
                    }
                }
            }
        } else if (ScreenScaler.getInstance().isScreen1260()
                && currentLayoutType != 1 && currentLayoutType != 5
                && currentLayoutType == 4) {
            // The layout-type tests in the condition reduce to layout type 4, so every other
            // layout on a 1260 screen returns zeros. Example: radius setting 0 with animation
            // disabled gives {2.0, -1.0, 0, 0}.
            if (iconRadiusSetting == 0) {
                if (disableAnim) {
                    fArr[0] = 2.0f;
                    fArr[1] = -1.0f;
                }
            } else if (iconRadiusSetting == 1) {
                if (!disableAnim) {
                    fArr[0] = 1.0f;
                    fArr[1] = -1.0f;
                }
            } else if (iconRadiusSetting == 2 && disableAnim) {
                fArr[0] = 1.0f;
                fArr[1] = -1.0f;
                fArr[3] = 1.0f;
            }
        }
        // A new array is built on each call, so callers may modify it freely.
        return fArr;
    }
}
