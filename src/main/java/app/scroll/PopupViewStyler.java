/*
 * Styles the fast-scroll popup TextView: its size, its placement at the right edge, a background
 * tinted with a theme-derived colour, and single-line centred text. STYLER is the entry point, and
 * its colour callbacks write the static primaryColor. The background is then wrapped, tinted with
 * that colour and kept in the static backgroundDrawable, so both statics are shared by every popup
 * and overwritten on each styling. isDarkColor is a standalone helper that tests a colour against
 * a brightness threshold.
 */
package app.scroll;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Consumer;

import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.scrollbar.R;

public class PopupViewStyler {

    public static Consumer<TextView> STYLER = new Consumer<TextView>() {
        @Override
        public void accept(TextView popupView) {
            Resources resources = popupView.getResources();
            int minWidth = resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_minwidth_size);
            int minHeight = resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_minheight_size);
            popupView.setMinimumWidth(minWidth);
            popupView.setMinimumHeight(minHeight);
            // The view must already have FrameLayout.LayoutParams set, since they are cast and
            // edited in place before being reapplied.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupView.getLayoutParams();
            params.gravity = Gravity.CENTER | Gravity.RIGHT;
            params.setMarginEnd(resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_margin_end));
            popupView.setLayoutParams(params);

            // Each callback chooses a colour and stores it through setPrimaryColor;
            // VThemeIconUtils decides which callback runs.
            VThemeIconUtils.setSystemColorOS4(popupView.getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setSystemColorByDayModeRom14(int[] tempArray) {
                    setPrimaryColor(tempArray[2]);
                }

                @Override
                public void setSystemColorNightModeRom14(int[] tempArray) {
                    setPrimaryColor(tempArray[1]);
                }


                @Override
                public void setSystemColorRom13AndLess(float vThemeIconVersion) {
                    // Starts from the themed background colour, with the resource colour as its
                    // default. It then switches to the system primary colour when the theme
                    // version is 13 or higher, system colour mode is on and that colour is not -1.
                    int fastThumbDrawableDefaultColor = VThemeIconUtils.getThemeColor(popupView.getContext(), "torviria.scrollbar.popupview.background_color",
                            resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                    setPrimaryColor(fastThumbDrawableDefaultColor);
                    if (vThemeIconVersion >= 13) {
                        boolean isSysColorDayAndNightEnable = VThemeIconUtils.isSystemColorModeEnable();
                        int systemCurrentPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                        if (isSysColorDayAndNightEnable && systemCurrentPrimaryColor != -1) {
                            setPrimaryColor(systemCurrentPrimaryColor);
                        }
                    }
                }

                @Override
                public void setViewDefaultColor() {
                    int fastThumbDrawableDefaultColor = VThemeIconUtils.getThemeColor(popupView.getContext(), "torviria.scrollbar.popupview.background_color",
                            resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                    setPrimaryColor(fastThumbDrawableDefaultColor);
                }
            });


            // The tinted wrapped drawable is stored in the static field and set as the view
            // background.
            setBackgroundDrawable(DrawableCompat.wrap(resources.getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0)));
            // The tint uses primaryColor as it stands at this point, so it reflects whichever
            // colour callback has already run.
            DrawableCompat.setTintList(getBackgroundDrawable(), ColorStateList.valueOf(getPrimaryColor()));
            popupView.setBackground(getBackgroundDrawable());

            // Long section names are cut in the middle on a single line, keeping both ends
            // visible.
            popupView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            popupView.setGravity(Gravity.CENTER);
            popupView.setIncludeFontPadding(false);
            popupView.setSingleLine(true);
            popupView.setTextColor(resources.getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5));
            popupView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size));

            VTextWeightUtils.setTextWeight70(popupView);
        }
    };

    /**
     * Shared by every styled popup; each STYLER run may overwrite it, and it starts at 0.
     */
    public static int primaryColor = 0;

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int setPrimaryColor(int primaryColor) {
        PopupViewStyler.primaryColor = primaryColor;
        return primaryColor;
    }

    public static Drawable backgroundDrawable = null;

    public static Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public static Drawable setBackgroundDrawable(Drawable backgroundDrawable) {
        PopupViewStyler.backgroundDrawable = backgroundDrawable;
        return backgroundDrawable;
    }

    /**
     * True only when red, green and blue are each at or below the threshold, with alpha ignored.
     * For 0xFF303030 with threshold 64 each channel is 48, so it counts as dark; 0xFF3050A0 does
     * not, because green is 80 and blue 160.
     */
    public static boolean isDarkColor(int color, int darkThreshold) {

        int red = Color.red(color),
                green = Color.green(color),
                blue = Color.blue(color);

        return (blue <= darkThreshold & green <= darkThreshold) && red <= darkThreshold;
    }

}
