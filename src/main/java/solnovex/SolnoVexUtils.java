/*
 * Static helpers for the SolnoVex feature: building and caching its icon bitmaps, scaling icons
 * into a square slot, building app store intents, and starting activities with a centred
 * transition. Icons are cached in static fields, so loadRawIcon feeds loadIconBitmap, which feeds
 * loadIconDrawable, and loadDefaultIconBitmap must run before loadDefaultIconDrawable. Loaders
 * that need a Launcher do nothing when Launcher.getInstance() is null and return the last cached
 * value instead.
 */
package solnovex;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import icon.IconProcessUtil;

import iconstyle.VivoAnimationUtils;

import app.theme.ThemeUtils;

import app.style.IconStyleImageUtil;

import app.perf.PerformanceManager;

import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;

import app.remote.SolnoVexAppInfo;

import log2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SolnoVexUtils {
    private static final String TAG = "SolnoVex.SolnoVexUtils";
    /**
     * Upper limit, in pixels, for each side of the intermediate bitmap built in scaleIcon.
     */
    private static final float MAX_BITMAP_SIZE = 250.0F;

    /**
     * Read by isEnabled; it starts true and nothing in this class changes it.
     */
    public static boolean enabled = true;
    /**
     * Static icon caches: iconBitmap and defaultIconBitmap hold scaled results, rawIconBitmap
     * holds the unscaled store icon, and the two drawables wrap those bitmaps.
     */
    public static Drawable iconDrawable;
    public static Bitmap iconBitmap;
    public static String packageName;
    public static Bitmap rawIconBitmap;
    public static Bitmap defaultIconBitmap;
    public static Drawable defaultIconDrawable;

    /**
     * Always closes the stream, even when decoding fails. On OutOfMemoryError, null is returned.
     */
    public static Bitmap decodeStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bm = null;
        try {
            bm = BitmapUtils.decodeStreamTraced(inputStream, "SolnoVexUtils");
            return bm;
        } catch (OutOfMemoryError oom) {
            Logger.e(TAG, "decodeStream OutOfMemoryError=", oom);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ie) {
                Logger.e(TAG, "", ie);
            }
        }
    }

    public static Intent createAppDetailIntent(SolnoVexAppInfo appInfo, String privateThemeVersion,
                                               String isAutoDownload) {
        Intent intent = new Intent();
        final Uri.Builder builder = new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", appInfo.getDescription());

        intent.setPackage(LauncherSpecialConstants.appStorePackage);
        intent.setData(builder.build());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(appInfo.getTimeMillis()));
        params.put("is_auto_down", isAutoDownload);
        params.put("th_name", privateThemeVersion);
        params.put("th_version", Integer.toString(141000240));
        params.put("third_param", appInfo.getAdxStParam());

        // Statistics go into a JSON object whose text becomes the third_st_param entry; if a put
        // throws, the entries added before it are still sent.
        JSONObject jsonArgs = new JSONObject();
        try {
            jsonArgs.put("module_id", privateThemeVersion);
            jsonArgs.put("th_name", privateThemeVersion);
            jsonArgs.put("cp", String.valueOf(appInfo.getVersion()));
            jsonArgs.put("cpdps", appInfo.getExtra());
            jsonArgs.put("listpos", String.valueOf(appInfo.getListPosition()));
            jsonArgs.put("adx_st_param", appInfo.getAdxStParam());
        } catch (JSONException e) {
            Logger.e(TAG, "onClick JSONException=" + e.toString());
        }
        params.put("third_st_param", jsonArgs.toString());

        // HashMap is Serializable, so the map travels as a Serializable extra and the receiver has
        // to read it back that way.
        intent.putExtra("param", params);
        return intent;
    }

    public static boolean isEnabled() {
        return enabled;
    }


    /**
     * Builds iconBitmap first if needed and wraps it in a new drawable on each call. Without a
     * Launcher it returns the previous drawable, which is null before the first successful call.
     */
    public static Drawable loadIconDrawable() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            if (iconBitmap == null) {
                loadIconBitmap();
            }
            iconDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), iconBitmap);
        }
        return iconDrawable;
    }

    /**
     * Loads the raw store icon once, but redraws and rescales it on every call, replacing
     * iconBitmap with a square of click_view_icon_size.
     */
    public static Bitmap loadIconBitmap() {
        Launcher launcher = Launcher.getInstance();
        Bitmap solnoVexBitmap = null;
        if (launcher != null) {
            if (rawIconBitmap == null) {
                loadRawIcon(launcher);
            }
            solnoVexBitmap = IconProcessUtil.redrawDefaultIcon(launcher, new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), rawIconBitmap));
            Resources res = launcher.getResources();
            int size = res.getDimensionPixelSize(R.dimen.click_view_icon_size);
            iconBitmap = scaleIcon(solnoVexBitmap, size, size);
        }
        return iconBitmap;
    }

    /**
     * Wraps whatever defaultIconBitmap holds at that moment without loading it, so
     * loadDefaultIconBitmap has to run first for the drawable to show the default icon.
     */
    public static Drawable loadDefaultIconDrawable() {
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            defaultIconDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(),
                    defaultIconBitmap);
        }
        return defaultIconDrawable;
    }

    public static Bitmap loadDefaultIconBitmap() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Drawable defaultIcon = launcher.getResources().getDrawable(R.drawable.live_folder_default, null);
            // This local shadows the static field of the same name, so the result is stored
            // through SolnoVexUtils.defaultIconBitmap below.
            Bitmap defaultIconBitmap = IconProcessUtil.drawableToBitmap(defaultIcon);
            // Corners are redrawn with the current radius only when the theme version is known and
            // variable radius is turned on.
            if (ThemeUtils.isKnownThemeVersion()
                    && LauncherEnvironmentManager.getInstance().getIconStyleConfig().isVariableRadiusEnabled()) {
                defaultIconBitmap = IconStyleImageUtil.getInstance()
                        .createCurrentRadiusBitmap(defaultIconBitmap);
            }
            Resources res = launcher.getResources();
            int size = res.getDimensionPixelSize(R.dimen.click_view_icon_size);
            SolnoVexUtils.defaultIconBitmap = scaleIcon(defaultIconBitmap, size, size);
        }
        return SolnoVexUtils.defaultIconBitmap;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Takes any Context, so unlike the other loaders it does not depend on Launcher.getInstance();
     * it replaces rawIconBitmap on every call.
     */
    public static void loadRawIcon(Context launcher) {
        Resources res = launcher.getResources();
        Drawable rawIconDrawable = res.getDrawable(R.drawable.app_store, null);
        rawIconBitmap = IconProcessUtil.drawableToBitmap(rawIconDrawable);
    }


    /**
     * Returns true unless the package manager throws NameNotFoundException.
     * GET_UNINSTALLED_PACKAGES also lets packages that were uninstalled with their data kept count
     * as installed.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = LauncherApplication.getInstance().getPackageManager();
        boolean fHasBeenInstalled = true;
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            fHasBeenInstalled = false;
            Logger.d(TAG, "isAppInstalled, NameNotFoundException. " + packageName
                    + " not exist");
        }
        return fHasBeenInstalled;
    }

    /**
     * Requests a performance boost tagged with this class, then overrides the pending app
     * transition with no thumbnail, anchored at the screen centre; a 1080 by 2400 screen gives the
     * point 540, 1200.
     */
    public static void refreshSolnoVex(boolean isLeaveLauncher) {
        VivoAnimationUtils animationHelper = VivoAnimationUtils.getInstance();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        PerformanceManager.getInstance().requirePerf(400, "SolnoVexUtils");
        animationHelper.overridePendingAppTransitionThumb(null, null, screenWidth / 2,
                screenHeight / 2, isLeaveLauncher, false);
    }

    /**
     * Fits an icon into a square whose side is sHeight, raised to sWidth when smaller or negative.
     * It works from the icon's visible outline rather than its full size, scaling the outline so
     * its width and height each become sWidth. Input whose outline and size already fit is
     * returned as is, so the result can be smaller than the square.
     */
    public static Bitmap scaleIcon(Bitmap drawable, int sWidth, int sHeight) {
        Bitmap icon = drawable;
        CopyableBitmapDrawable drawable1 = new CopyableBitmapDrawable(drawable);
        if (sHeight < sWidth || sHeight < 0) {
            sHeight = sWidth;
        }

        Rect iconOutlineRect = new Rect();
        Rect drawableBounds = new Rect();
        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The outline comes from LauncherConfig bounds for unknown theme versions and from the
        // system outline otherwise.
        if (!ThemeUtils.isKnownThemeVersion()) {
            int left = LauncherConfig.getLeftBound(drawable);
            int right = LauncherConfig.getRightBound(drawable);
            int top = LauncherConfig.getTopBound(drawable);
            int bottom = LauncherConfig.getBottomBound(drawable);
            iconOutlineRect.set(left,top,right,bottom);
        } else {
            IconProcessUtil.computeSystemIconOutlineRect(drawable, iconOutlineRect);
        }

        // A rough outline is replaced by computeOutlineRect when the left and right margins differ
        // by more than 10 px or the outline is more than 10 px wider than tall; for example, a
        // left margin of 20 with a right margin of 40 triggers it.
        if (Math.abs(iconOutlineRect.left - (drawable.getWidth() - iconOutlineRect.right)) > 10
                || iconOutlineRect.width() - iconOutlineRect.height() > 10) {
            IconProcessUtil.computeOutlineRect(drawable, iconOutlineRect);
        }
        Bitmap bitmap = Bitmap.createBitmap(sHeight, sHeight, Bitmap.Config.ARGB_8888);
        if (iconOutlineRect.width() <= sWidth && iconOutlineRect.height() <= sWidth) {
            // When both the outline and the whole icon fit, the original bitmap is returned and
            // the new square is dropped.
            if (icon.getWidth() <= sHeight && icon.getHeight() <= sHeight) {
                return icon;
            }
            // The outline fits but the bitmap is larger than the square, so it is drawn centred
            // and unscaled: a 140 px icon in a 120 px square gets offset -10 and its edges are
            // cut.
            int dx1 = (sHeight - icon.getWidth()) / 2;
            int dy1 = (sHeight - icon.getHeight()) / 2;
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(icon, dx1, dy1, paint);
        } else {
            // Each axis scales separately so the outline fills sWidth; for example, a 192 px icon
            // with a 160 px outline and sWidth 120 gives factor 0.75 and a 144 px target.
            float xScaleFactor = sWidth * 1.0f / iconOutlineRect.width();
            float yScaleFactor = sWidth * 1.0f / iconOutlineRect.height();
            float scaledWidth = drawable.getWidth() * xScaleFactor;
            float scaledHeight = drawable.getHeight() * yScaleFactor;
            // Each side is capped at MAX_BITMAP_SIZE on its own, so capping can change the aspect
            // ratio; a 400 px icon scaled by 1.2 becomes 250, not 480.
            if (scaledHeight >= MAX_BITMAP_SIZE || scaledWidth >= MAX_BITMAP_SIZE) {
                scaledHeight = Math.min(MAX_BITMAP_SIZE, scaledHeight);
                scaledWidth = Math.min(MAX_BITMAP_SIZE, scaledWidth);
                Logger.i(SolnoVexUtils.TAG, "scaleIcon: scaleHeight= "
                        + scaledHeight + "; scaleWidth= " + scaledWidth);
            }
            int targetWidth = (int) scaledWidth;
            int targetHeight = (int) scaledHeight;
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            // Bounds are copied before being stretched to the target size, then put back after
            // drawing.
            drawableBounds.set(drawable1.getBounds());
            canvas.setBitmap(targetBitmap);
            drawable1.setBounds(0, 0, targetWidth, targetHeight);
            drawable1.draw(canvas);
            drawable1.setBounds(drawableBounds);
            // The default placement centres the scaled bitmap: (120 - 144) / 2 = -12 in the
            // example above. For unknown theme versions the offset instead moves the scaled
            // outline's top-left corner to the origin, giving -(16 * 0.75) = -12 for an outline
            // starting at 16.
            int dx = (sHeight - targetBitmap.getWidth()) / 2;
            int dy = (sHeight - targetBitmap.getHeight()) / 2;
            if (!ThemeUtils.isKnownThemeVersion()) {
                dx = -(int) (iconOutlineRect.left * xScaleFactor);
                dy = -(int) (iconOutlineRect.top * yScaleFactor);
            }
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(targetBitmap, dx, dy, paint);
        }
        return bitmap;
    }

    /**
     * Stretches the bitmap to icon_width_1 by icon_height_1 without keeping its aspect ratio;
     * without a Launcher the input is returned unchanged.
     */
    public static Bitmap fitIconBitmap(Bitmap bitmap) {
        Launcher launcher = Launcher.getInstance();
        Bitmap newBitmap = null;
        if (launcher == null) {
            return bitmap;
        }
        int desWidth = launcher.getResources().getDimensionPixelSize(R.dimen.icon_width_1);
        int desHeight = launcher.getResources().getDimensionPixelSize(R.dimen.icon_height_1);
        Canvas canvas = new Canvas();
        newBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(newBitmap);
        CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(
                LauncherApplication.getInstance().getResources(), bitmap);
        Rect oldBound = drawable.getBounds();
        drawable.setBounds(0, 0, desWidth, desHeight);
        drawable.draw(canvas);
        drawable.setBounds(oldBound);
        return newBitmap;
    }

    //启动应用商店
    public static void startAppstore(Context context, ComponentName componentName) {
        if (context == null || componentName == null) {
            Logger.d(TAG, "startApp context is null");
            return;
        } else {
            Intent startInent = new Intent(Intent.ACTION_MAIN);
            startInent.setClassName("com.evmerel.appstore", "com.evmerel.appstore.ui.AppStore");
            // setComponent replaces the component set by setClassName, so componentName decides
            // which activity opens.
            startInent.setComponent(componentName);
            // NEW_TASK is needed because context may not be an Activity.
            startInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startInent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                context.startActivity(startInent);
                // Reached only when startActivity did not throw, so the transition is set up only
                // for an activity that was launched.
                refreshSolnoVex(true);
                Launcher.getInstance();
            } catch (ActivityNotFoundException ane) {
                Logger.d(TAG, "startAppstore, ane=" + ane.toString());
            }
        }
    }

    /**
     * Only ActivityNotFoundException is caught; on success the transition is applied and the
     * Launcher, when present, is marked as leaving.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            refreshSolnoVex(true);
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().setIsLeavingLauncher(true);
            }
        } catch (ActivityNotFoundException ane) {
            Logger.d(TAG, "mBtnClickListener, ane=" + ane.toString());
        }
    }

}
