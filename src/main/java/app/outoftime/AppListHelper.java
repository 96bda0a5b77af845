/*
 * Supplies the data and visuals for marking apps whose time has run out: it reads an on/off switch
 * from secure settings, queries one of two content providers for out-of-time package names or
 * app/widget pairs, and builds dimmed icons and hourglass-prefixed labels. Both query methods
 * return an empty list unless isFunctionEnabled is true. They pick their provider URI by whether a
 * fixed companion package is installed. The label style depends on getRomVersion, which caches its
 * reading in the static cachedRomVersion shared by every caller.
 */
package app.outoftime;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.FtBuild;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import com.iqoo.secure.outoftimeapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListHelper {
    public static final Uri APP_LIST_URI = Uri.parse("content://com.iqoo.secure.TimeManagerAppProvider/out_of_time_app_list");
    public static final Uri FAMILYCARE_APP_LIST_URI = Uri.parse("content://com.vivo.familycare.local.TimeManagerAppProvider/out_of_time_app_list");
    public static final Uri FAMILYCARE_WIDGET_LIST_URI = Uri.parse("content://com.vivo.familycare.local.TimeManagerAppProvider/out_of_time_widget_list");
    /**
     * 0.0f means "not read yet"; getRomVersion fills it on first success and reuses it afterwards.
     */
    public static float cachedRomVersion = 0.0f;
    public static boolean sAvailable = true;

    /**
     * Renders the drawable at its natural size into a new ARGB_8888 bitmap through a colour
     * filter. The filter scales red, green and blue by 0.45 and leaves alpha unchanged, so the
     * copy is darkened rather than converted to true luminance. Returns null for a null drawable,
     * or for one with no positive size, such as a drawable that reports -1 for its intrinsic size.
     */
    public static Bitmap toGrayscale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        // Example: a pixel (200, 100, 40, alpha 255) is drawn as (90, 45, 18, alpha 255).
        colorMatrix.setScale(0.45f, 0.45f, 0.45f, 1.0f);
        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // For a BitmapDrawable the bitmap's own pixel size is used instead of the density-scaled
        // intrinsic size, so the bitmap is copied one to one.
        int intrinsicWidth = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getHeight() : drawable.getIntrinsicHeight();
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return null;
        }
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // This sets the caller's drawable bounds and leaves them set; only the colour filter is
        // undone afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Removing the filter keeps the caller's drawable from staying dimmed once the copy is
        // made.
        drawable.clearColorFilter();
        return createBitmap;
    }

    /**
     * Wraps the darkened bitmap with the context's resources so that screen density is applied;
     * returns null when either argument is null or the bitmap can't be made.
     */
    public static Drawable toGrayscaleDrawable(Context context, Drawable drawable) {
        if (drawable == null || context == null) {
            return null;
        }
        Bitmap grayscale = toGrayscale(drawable);
        if (grayscale == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), grayscale);
    }

    /**
     * If FtBuild throws, for example because the class is absent, the error is printed and the
     * cache stays 0.0f. The next call then retries, and until a read succeeds isNewRom reports
     * false.
     */
    public static float getRomVersion() {
        if (cachedRomVersion == 0.0f) {
            try {
                cachedRomVersion = FtBuild.getRomVersion();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return cachedRomVersion;
    }

    /**
     * Prefixes the app name with an hourglass marker. On a new ROM the marker is a plain text
     * character. Otherwise a one-character placeholder is covered by an image span of the black or
     * white sand-clock drawable, chosen by z and scaled to height i with its aspect ratio kept.
     * Returns null when context or str is null.
     */
    public static CharSequence buildLabel(Context context, String str, int i, boolean z) {
        Resources resources;
        int i2;
        if (context == null || str == null) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (isNewRom()) {
            spannableStringBuilder.append("⌛");
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(str);
        } else {
            spannableStringBuilder.append("i");
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(str);
            if (z) {
                resources = context.getResources();
                i2 = R.drawable.sand_clock_black;
            } else {
                resources = context.getResources();
                i2 = R.drawable.sand_clock_white;
            }
            Drawable drawable = resources.getDrawable(i2, null);
            // Example: i = 48 with a 24x32 drawable gives width 48 * 24 / 32 = 36, so the bounds
            // are (0, 0, 36, 48).
            drawable.setBounds(0, 0, (int) (((float) i) * (((float) drawable.getIntrinsicWidth()) / ((float) drawable.getIntrinsicHeight()))), i);
            // The placeholder "i" is replaced by the clock icon and the following space is made transparent
            spannableStringBuilder.setSpan(new VerticalCenteredImageSpan(drawable), 0, 1, 1);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0), 1, 2, 33);
        }
        return spannableStringBuilder;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that case is reported
     * as false.
     */
    public static boolean isPackageInstalled(Context context, String str) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(str, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static boolean isNewRom() {
        // The threshold is 14.0; when the version can't be read the cached 0.0f falls below it and
        // the older label style is used.
        return getRomVersion() >= 14.0f;
    }

    public static boolean isFunctionEnabled(Context context) {
        // An absent setting reads as 0, and only the exact value 1 enables the function; a value
        // such as 2 counts as disabled.
        return Settings.Secure.getInt(context.getContentResolver(), "key_time_manager_function_switch", 0) == 1;
    }

    /**
     * Returns the distinct out-of-time package names in the provider's row order. It returns an
     * empty list when context is null or the switch is off, and it also returns an empty list when
     * no provider client or cursor is available.
     */
    public static List<String> queryOutOfTimePackages(Context context) {
        List<String> arrayList = new ArrayList<>();
        if (context == null || !isFunctionEnabled(context)) {
            return arrayList;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        try {
            // This is the same URI choice that ContentChangeObserver.registerAppObserver watches,
            // so change notifications and queries stay on the same provider.
            Uri uri = isPackageInstalled(context, "com.vivo.familycare.local") ? FAMILYCARE_APP_LIST_URI : APP_LIST_URI;
            // An unstable client lets a crash in the provider's process surface as an exception,
            // which the catch below handles.
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(uri, new String[]{"package"}, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("package");
                    if (cursor.getCount() > 0) {
                        arrayList.clear();
                    }
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(columnIndex);
                        // Rows a, b, a yield [a, b]: first occurrences are kept in order and
                        // repeats are dropped.
                        if (!arrayList.contains(string)) {
                            arrayList.add(string);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, and the list keeps whatever rows were read before it.
            e.printStackTrace();
        } finally {
            try {
                // The cursor is closed before the client it came from, and a failure while closing
                // is only printed.
                if (cursor != null) {
                    cursor.close();
                }
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Returns the app/widget pairs from the companion provider, the only source for widgets. It
     * returns an empty list when context is null, the switch is off or the companion package is
     * absent. Because the pairs are collected in a HashSet, the order is unspecified and
     * duplicates are removed as far as AppWidgetPair's equality allows.
     */
    public static List<AppWidgetPair> queryOutOfTimeWidgets(Context context) {
        ContentResolver contentResolver;
        ContentProviderClient contentProviderClient;
        Cursor cursor;
        Set<AppWidgetPair> hashSet = new HashSet<>();
        if (context == null) {
            return new ArrayList<>(hashSet);
        }
        if (!isFunctionEnabled(context)) {
            return new ArrayList<>(hashSet);
        }
        if (!isPackageInstalled(context, "com.vivo.familycare.local")) {
            return new ArrayList<>(hashSet);
        }
        contentResolver = context.getContentResolver();
        cursor = null;
        contentProviderClient = null;
        try {
            // The client is held open while the rows are read through contentResolver.query.
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(FAMILYCARE_WIDGET_LIST_URI);
            if (contentProviderClient != null) {
                cursor = contentResolver.query(FAMILYCARE_WIDGET_LIST_URI, new String[]{"appPkgName", "widgetPkgName"}, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex("appPkgName");
                    int columnIndex2 = cursor.getColumnIndex("widgetPkgName");
                    if (cursor.getCount() > 0) {
                        hashSet.clear();
                    }
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(columnIndex);
                        String string2 = cursor.getString(columnIndex2);
                        hashSet.add(new AppWidgetPair(string, string2));
                        hashSet.add(new AppWidgetPair(string, string2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (contentProviderClient != null) {
                    contentProviderClient.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The copy into a list follows the set's iteration order, not the cursor's row order.
        return new ArrayList<>(hashSet);
    }

    /**
     * Draws its drawable centred on the midpoint between the font's ascent and descent lines
     * instead of on the baseline.
     */
    public static class VerticalCenteredImageSpan extends ImageSpan {
        public VerticalCenteredImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // y is the baseline, so (y + ascent) + (y + descent) is twice the midpoint between the
            // top and bottom of the glyphs.
            int i6 = ((fontMetricsInt.descent + i4) + i4) + fontMetricsInt.ascent;
            Rect bounds = drawable.getBounds();
            int i7 = (i6 / 2) - (bounds.bottom / 2);
            // Saving and restoring the canvas keeps the translation from shifting any text drawn
            // after the span.
            canvas.save();
            canvas.translate(f, (float) i7);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
