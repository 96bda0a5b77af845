/*
 * Computes the width scale for an icon. It returns the input unchanged when there is no launcher,
 * 1.0 for layout type 6, and the input as is for two icon styles. For the other two styles it
 * multiplies by a width-over-height ratio of dimension resources, with pos 5 choosing a different
 * pair.
 */
package app.xspace;

import android.content.Context;

import com.evmerel.launcher2.Launcher;

import app.launcher.config.NavBarManager;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;

public class LayoutScaleUtil {
    public static float getWidthScale(int pos, float scale) {
        NavBarManager.getInstance().isNavBarOn();
        Context context = Launcher.getInstance();
        if (context == null) return scale;

        float cellWidth = context.getResources().getDimension(2131168770);

        float cellHeight = context.getResources().getDimension(2131168767);

        if (LayoutMetrics.currentLayoutType() == 6) {
            return 1.0f;
        } else {
            if(ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
                if (pos == 5) {
                    cellWidth = context.getResources().getDimension(2131168770);

                    cellHeight = context.getResources().getDimension(2131168767);
                } else {

                    cellWidth = context.getResources().getDimension(2131168788);

                    cellHeight = context.getResources().getDimension(2131168783);
                }

                // For example, dimensions of 60 and 80 with scale 1.0 give 0.75.
                return scale * (cellWidth / cellHeight);
            }else if(ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB|| ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantC) {
                return scale;
            }
        }
        // Icon styles outside the four compared ones fall through here and use the first pair of
        // dimensions.
        return scale * (cellWidth / cellHeight);
    }
}
