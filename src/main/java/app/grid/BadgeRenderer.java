/*
 * Draws a notification-count badge as a Bitmap. formatBadgeCount turns the count into text, and
 * createBadgeBitmap picks a pill width and height from dimension tables keyed by style, layout
 * type and text length. It then scales that size, paints a rounded rectangle and renders a centred
 * white TextView over it. The three Drawable factories call createBadgeBitmap with fixed flags and
 * wrap the result in a CopyableBitmapDrawable. Both methods read resources from the
 * LauncherApplication singleton, so it must exist before any badge is made.
 */
package app.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.view.View;
import android.widget.TextView;

import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.text.NumberFormat;

public class BadgeRenderer {
    /**
     * The size is chosen first and then adjusted in a fixed order: the item-scale division, the
     * 0.85 shrink, the simple-style text reset, then the tablet scale. Each int cast truncates. A
     * 45 px width becomes 56 after dividing by an item scale of 0.8 (56.25), then 47 after the
     * shrink (47.6).
     */
    public static Bitmap createBadgeBitmap(long count, Context context, boolean simpleStyle, boolean inFolder, int layoutType, boolean scaleWithItems, boolean isSpecialLayout, int layoutOffset, boolean shrink) {
        int width;
        int height;
        Resources resources = LauncherApplication.getInstance().getResources();
        String formatBadgeCount = formatBadgeCount(count);
        // length counts every character of the formatted text, including grouping separators and
        // the plus sign. "9,999+" has length 6, "9999+" has length 5, and a zero count gives the
        // empty string with length 0.
        int length = formatBadgeCount.length();
        float defaultTextSize = simpleStyle ? 12.0f : 9.0f;
        float textSize = 9.0f;
        if (simpleStyle) {
            // Simple style starts from a square picked by layout type, with 1 and 5 sharing a
            // size. It widens only for three or more characters, so one or two characters keep the
            // square.
            if( layoutType == 5 || layoutType == 1 ){
                width = resources.getDimensionPixelSize(2131165467);
                height = resources.getDimensionPixelSize(2131165467);
            } else if( layoutType == 4 ){
                width = resources.getDimensionPixelSize(2131165468);
                height = resources.getDimensionPixelSize(2131165468);
            } else if( layoutType == 6 ){
                width = resources.getDimensionPixelSize(2131165466);
                height = resources.getDimensionPixelSize(2131165466);
            } else {
                width = resources.getDimensionPixelSize(2131165482);
                height = resources.getDimensionPixelSize(2131165482);
            }

            if( length == 3 ){
                width = resources.getDimensionPixelSize(2131165483);
            } else if( length == 4 ){
                width = resources.getDimensionPixelSize(2131165481);
            } else if( length == 5 || length == 6 ){
                width = resources.getDimensionPixelSize(2131165480);
            }

            textSize = defaultTextSize;
        } else if( isSpecialLayout && layoutOffset != -1 && layoutOffset != 3 ){
            if( layoutType == 1 || layoutType == 5 ){
                height = resources.getDimensionPixelSize(2131165675);
                if( length == 1 ){
                    width = resources.getDimensionPixelSize(2131165677);
                    textSize = 10.0f;
                } else if( length == 2 ){
                    width = resources.getDimensionPixelSize(2131165679);
                    textSize = 10.0f;
                } else if( length == 3 ){
                    width = resources.getDimensionPixelSize(2131165681);
                    textSize = 10.0f;
                } else if( length == 4 ){
                    width = resources.getDimensionPixelSize(2131165683);
                    textSize = 10.0f;
                } else if( length == 5 || length == 6 ){
                    // textSize stays at its initial 9 for lengths 5 and 6, while the other lengths
                    // in this layout use 10.
                    width = resources.getDimensionPixelSize(2131165685);
                } else {
                    // Any other length leaves width at 0, and Bitmap.createBitmap throws for a
                    // zero width. The same happens below for lengths over 6.
                    width = 0;
                    textSize = 10.0f;
                }
            } else if( layoutType == 4 ){
                height = resources.getDimensionPixelSize(2131165676);
                textSize = 8.0f;
                width = 0;
                if( length == 1 ){
                    width = resources.getDimensionPixelSize(2131165678);
                } else if( length == 2 ){
                    width = resources.getDimensionPixelSize(2131165680);
                } else if( length == 3 ){
                    width = resources.getDimensionPixelSize(2131165682);
                } else if( length == 4 ){
                    width = resources.getDimensionPixelSize(2131165684);
                } else if( length == 5 || length == 6 ){
                    width = resources.getDimensionPixelSize(2131165686);
                }
            } else {
                width = resources.getDimensionPixelSize(2131165691);
                height = resources.getDimensionPixelSize(2131165691);
                textSize = defaultTextSize;
            }
        } else if( layoutType == 1 || layoutType == 5 ){
            height = resources.getDimensionPixelSize(2131165693);
            textSize = 11.0f;
            if( length == 1 ){
                width = resources.getDimensionPixelSize(2131165693);
            } else if( length == 2 ){
                width = resources.getDimensionPixelSize(2131165696);
            } else if( length == 3 ){
                width = resources.getDimensionPixelSize(2131165700);
            } else if( length == 4 ){
                width = resources.getDimensionPixelSize(2131165704);
            } else {
                width = resources.getDimensionPixelSize(2131165708);
            }
        } else if( layoutType == 4 ){
            height = resources.getDimensionPixelSize(2131165694);
            if( length == 1 ){
                width = resources.getDimensionPixelSize(2131165694);
            } else if( length == 2 ){
                width = resources.getDimensionPixelSize(2131165698);
            } else if( length == 3 ){
                width = resources.getDimensionPixelSize(2131165702);
            } else if( length == 4 ){
                width = resources.getDimensionPixelSize(2131165706);
            } else {
                width = resources.getDimensionPixelSize(2131165710);
            }
        } else if( layoutType == 6 ){
            height = resources.getDimensionPixelSize(2131165692);
            textSize = 15.0f;
            if( length == 1 ){
                width = resources.getDimensionPixelSize(2131165692);
            } else if( length == 2 ){
                width = resources.getDimensionPixelSize(2131165695);
            } else if( length == 3 ){
                width = resources.getDimensionPixelSize(2131165699);
            } else if( length == 4 ){
                width = resources.getDimensionPixelSize(2131165703);
            } else {
                width = resources.getDimensionPixelSize(2131165707);
            }
        } else {
            width = resources.getDimensionPixelSize(2131165691);
            height = resources.getDimensionPixelSize(2131165691);
            textSize = defaultTextSize;
        }
        // Dividing by the hotseat's item scale, or its folder scale for badges in folders, scales
        // the badge by the inverse factor. Without a Launcher or hotseat the scale stays 1 and
        // nothing changes.
        if (scaleWithItems) {
            float itemScale = 1.0f;
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                itemScale = inFolder ? Launcher.getInstance().getHotseat().getItemFolderScale() : Launcher.getInstance().getHotseat().getItemScale();
            }
            width = (int) (width / itemScale);
            height = (int) (height / itemScale);
            textSize /= itemScale;
        }
        if (shrink) {
            width = (int) (width * 0.85f);
            height = (int) (height * 0.85f);
            textSize *= 0.85f;
        }
        // Simple style always ends with 12-unit text, overriding item scaling and shrinking; only
        // the tablet scale below still changes it.
        if (simpleStyle) {
            textSize = 12.0f;
        }
        if (ScreenScaler.getInstance().isTablet()) {
            float fixedScale = ScreenScaler.getInstance().getFixedScale(true);
            width = (int) (width * fixedScale);
            height = (int) (height * fixedScale);
            textSize *= fixedScale;
        }
        TextView textView = new TextView(context);
        // 17 is Gravity.CENTER, and -1 is opaque white (0xFFFFFFFF). Text size unit 1 is
        // density-independent pixels.
        textView.setGravity(17);
        textView.setText(formatBadgeCount);
        textView.setTextColor(-1);
        textView.setTextSize(1, textSize);
        textView.setIncludeFontPadding(false);
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int color = simpleStyle ? resources.getColor(2131099801) : resources.getColor(2131099735, null);
        if (inFolder) {
            color = resources.getColor(2131099801);
        }
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.setBitmap(createBitmap);
        // Radii larger than half a side are reduced when drawn, so a radius of 180 gives fully
        // rounded ends, or a circle when width equals height.
        canvas.drawRoundRect(0.0f, 0.0f, width, height, 180.0f, 180.0f, paint);
        textView.setBackground(new CopyableBitmapDrawable(resources, createBitmap));
        textView.setDrawingCacheEnabled(true);
        // Both specs are UNSPECIFIED with size 0, so the TextView picks its own size from its text
        // and background. layout then places it at the origin with that size.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        // The drawing cache is copied before destroyDrawingCache releases it, so the returned
        // bitmap outlives the temporary view.
        Bitmap createBitmap2 = Bitmap.createBitmap(textView.getDrawingCache());
        textView.destroyDrawingCache();
        return createBitmap2;
    }

    public static Drawable createBadgeDrawable(long count, Context context, int layoutType, boolean scaleWithItems, boolean isSpecialLayout, int layoutOffset, boolean shrink) {
        // Always uses the non-simple style outside a folder, with the caller's layout, scaling and
        // shrink choices.
        Bitmap createBadgeBitmap = createBadgeBitmap(count, context, false, false, layoutType, scaleWithItems, isSpecialLayout, layoutOffset, shrink);
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), createBadgeBitmap);
    }

    @Deprecated
    public static Drawable createLegacyBadgeDrawable(long count, Context context, boolean simpleStyle, int layoutType) {
        // Turns every later option off: no item scaling, no special layout, offset -1 and no
        // shrink.
        Bitmap createBadgeBitmap = createBadgeBitmap(count, context, simpleStyle, false, layoutType, false, false, -1, false);
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), createBadgeBitmap);
    }

    public static Drawable createDefaultBadgeDrawable(long count, Context context, boolean simpleStyle, boolean inFolder, boolean scaleWithItems) {
        // Takes the layout type from LayoutMetrics at call time, so a badge made before a layout
        // change keeps the old size.
        Bitmap createBadgeBitmap = createBadgeBitmap(count, context, simpleStyle, inFolder, LayoutMetrics.currentLayoutType(), scaleWithItems, false, -1, false);
        return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), createBadgeBitmap);
    }

    public static String formatBadgeCount(long count) {
        // Zero and negative counts return the empty string, giving a badge with no text.
        String str = "";
        if (count == 0L) {
            return "";
        }
        // Only the first locale's country is checked, and an empty locale list gives an empty
        // country code.
        LocaleList locales = LauncherApplication.getInstance().getResources().getConfiguration().getLocales();
        String country;
        if (locales.size() > 0) {
            country = locales.get(0).getCountry();
        } else {
            country = "";
        }
        // NumberFormat.getInstance uses the default locale, which can differ from the resources'
        // first locale that chose the country.
        NumberFormat numberInstance = NumberFormat.getInstance();
        // With ellipsis enabled, counts at or above Integer.MAX_VALUE show a single "…" instead of
        // the capped number.
        if (LauncherEnvironmentManager.getInstance().isBadgeEllipsisEnabled() && count >= 2147483647L) {
            str = "…";
        } else if (count > 9999L) {
            if (LauncherSpecialConstants.isCountryCode(country)) {
                str = LauncherSpecialConstants.isRegionCode(country) ? "+" + numberInstance.format(9999L) : numberInstance.format(9999L) + "+";
            } else {
                str = "9999+";
            }
        } else if (count > 0L) {
            // Matching countries get locale grouping, so 1234 may show as "1,234" with length 5;
            // other countries get plain digits.
            str = LauncherSpecialConstants.isCountryCode(country) ? numberInstance.format(count) : String.valueOf(count);
        }
        return str;
    }
}
