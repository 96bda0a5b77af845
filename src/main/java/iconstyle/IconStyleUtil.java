package iconstyle;

import app.iconcache.IconCache;
import com.evmerel.launcher2.data.info.ItemInfo2;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import app.launcher.style.PelsaLiaManager;
import app.uninstall2.AppExecutors;
import app.iconmask.IconMaskManager;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.IconLayoutCalculator;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;
import app.launcher.layout.LayoutMetrics;

public class IconStyleUtil {
    /**
     * Uses 0 as the default, so it returns 0 when neither size key has been set.
     */
    public static int readIconSize(){
        return readIconSizeFromSettingDB(0);
    }

    /**
     * Reads the Secure key first, then the System key. For example, if Secure is unset and System
     * holds 3, the result is 3; if both are unset, defaultValue is returned.
     */
    public static int readIconSizeFromSettingDB(int defaultValue){
        int iconSize;
        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        try{
            iconSize = Settings.Secure.getInt(contentResolver, "deform_icons_size", -1);
            // -1 is the default passed to the Secure read and marks it as absent, so a stored -1
            // also falls through to the System key.
            if (iconSize == -1) {
                iconSize = Settings.System.getInt(contentResolver, "deform_icons_size_explore", defaultValue);
            }
        }catch(Exception e){
            // An exception from the Secure read falls back to the System key. This retry sits
            // outside the try, so an exception here reaches the caller.
            iconSize = Settings.System.getInt(contentResolver, "deform_icons_size_explore", defaultValue);
            Logger.errorWithThrowable("Launcher.IconStyleUtil", "readIconSizeFromSettingDB e: ",e);
        }
        Logger.debug("Launcher.IconStyleUtil","readIconSizeFromSettingDB iconSize:" + iconSize);
        return  iconSize;
    }

    /**
     * The icon shown when the icon cache has none: the item's own bitmap, else the launcher icon
     * of its package.
     */
    public static Bitmap getFallbackIcon(ItemInfo2 itemInfo) {
        // Returns null for a null item instead of failing.
        if (itemInfo == null) {
            return null;
        }
        Bitmap icon = itemInfo.getIcon();
        // A recycled bitmap can no longer be drawn, so it is treated like a missing icon and the
        // package icon is used instead.
        if (icon != null && !icon.isRecycled()) {
            return icon;
        }
        String packageName = itemInfo.getPackageName3();
        // Without a package name there is nothing to look up, so null is returned.
        return packageName != null ? IconCache.getInstance().getDefaultIconForPackage(packageName) : null;
    }

    /**
     * Stores the current icon size, as a float, as the widget radius, so widgets follow the icon
     * size. A failed write is only logged, and the closing log line still runs.
     */
    public static void writeWidgetRadius(){
        final ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        float launcherWidgetRadius =  LauncherUtilities.getIconSize();
        try {
            Settings.System.putFloat(contentResolver,  "launcher_widget_radius", launcherWidgetRadius);
        } catch (Exception e) {
            Logger.debug("Launcher.IconStyleUtil", "IconStyleUtil writeWidgetRadius e:" + e);
        }
        Logger.debugTagged("Launcher.IconStyleUtil", LauncherSpecialConstants.iconStyleBusiness, "writeWidgetRadius:" +  launcherWidgetRadius);
    }


    /**
     * Does nothing when no Launcher instance exists. Otherwise the work is posted to the
     * launcher's handler, so it runs later and reads the icon and the maps at that time, not at
     * the call.
     */
    public static void refreshOriginFolderIcon(final OriginFolderIcon originFolderIcon,
                                                      final ConcurrentHashMap<OriginFolderIcon,
                                                              Drawable> drawableSaveMap,
                                                      final ConcurrentHashMap<OriginFolderIcon, Drawable>
                                                              drawCacheMap,
                                                      final IconStyleInfo iconStyleInfo,
                                                      final HashMap<ComponentName,
                                                              LauncherActivityInfo> activityInfoMap,
                                                      final ConcurrentHashMap<OriginFolderIcon, Drawable> beCleanedMap,
                                                      final boolean isReset) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A null icon or a missing container leaves all three maps and all views
                    // unchanged.
                    if(originFolderIcon == null || originFolderIcon.getContainerForIconInFolder() == null){
                        return;
                    }
                    int iconLayoutType = LayoutMetrics.currentLayoutType();
                    int iconStyle = PelsaLiaManager.getInstance().getIconStyle();
                    int layoutMode = PelsaLiaManager.getInstance().getLayoutMode();
                    PelsaLiaManager.getInstance().getIconSize();
                    PelsaLiaManager.getInstance().getIconShape();
                    PelsaLiaManager.getInstance().getIconColor();
                    LauncherEnvironmentManager.getInstance().isAnimDisabled();
                    // Values from the given style info take precedence over the current ones
                    if (iconStyleInfo != null) {
                        // The style from iconStyleInfo replaces the current style for the margin
                        // calculation below.
                        iconStyle = iconStyleInfo.getIconStyle();
                        // The style info carries no layout mode, so the current one stays.
                        iconStyleInfo.getIconSize();
                        iconStyleInfo.getIconShape();
                        iconStyleInfo.getTitleShow();
                    }
                    // Snapshot of the container before the preview is rebuilt, sized to the
                    // container's current width and height.
                    Bitmap bitmap = LauncherUtilities.createBitmapFromView(originFolderIcon.getContainerForIconInFolder(),
                            originFolderIcon.getContainerForIconInFolder().getWidth(),
                            originFolderIcon.getContainerForIconInFolder().getHeight());
                    CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                    // The same drawable instance goes into both maps, keyed by the folder icon,
                    // and replaces any earlier entry.
                    drawableSaveMap.put(originFolderIcon, drawable);
                    drawCacheMap.put(originFolderIcon, drawable);
                    ImageView fakeView = originFolderIcon.getFakeView();
                    if (fakeView != null) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fakeView.getLayoutParams();
                        // -100 is the desktop container
                        if (originFolderIcon.getItemContainer() == -100L) {
                            if (iconStyleInfo != null) {
                                // Margins come from IconLayoutCalculator for the chosen style and
                                // the current layout type. The last argument is true only when
                                // layoutMode is 1.
                                layoutParams.topMargin = IconLayoutCalculator.getInstance().getTopMargin(iconStyle, iconLayoutType, false, layoutMode == 1);
                                layoutParams.bottomMargin = IconLayoutCalculator.getInstance().getBottomMargin(iconStyle, iconLayoutType, false, layoutMode == 1);
                            } else {
                                layoutParams.topMargin = IconLayoutCalculator.getInstance().getTopMargin(iconStyle, iconLayoutType, false, layoutMode == 1);
                                layoutParams.bottomMargin = IconLayoutCalculator.getInstance().getBottomMargin(iconStyle, iconLayoutType, false, layoutMode == 1);
                            }
                        } else {
                            if (bitmap != null) {
                                layoutParams.width = bitmap.getWidth();
                                layoutParams.height = bitmap.getHeight();
                            }
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        }
                        fakeView.setLayoutParams(layoutParams);
                        fakeView.setImageBitmap(bitmap);
                        fakeView.setVisibility(View.VISIBLE);
                    }
                    // The real container is hidden, so only the frozen snapshot shows while the
                    // preview is rebuilt. INVISIBLE keeps the container in the layout, so its
                    // width and height stay valid for the second snapshot.
                    originFolderIcon.getContainerForIconInFolder().setVisibility(View.INVISIBLE);
                    if (originFolderIcon.getItemContainer() == -100L) {
                        // Desktop folders are flagged as changed on the current screen before
                        // their preview is rebuilt. Other containers use the special preview
                        // refresh instead.
                        originFolderIcon.setFolderChangedInCurrentScreen(true);
                        originFolderIcon.refreshFolderPreview();
                    } else {
                        originFolderIcon.refreshSpecialFolderPreview();
                    }
                    Bitmap refreshedBitmap = LauncherUtilities.createBitmapFromView(originFolderIcon.getContainerForIconInFolder(),
                            originFolderIcon.getContainerForIconInFolder().getWidth(),
                            originFolderIcon.getContainerForIconInFolder().getHeight());
                    CopyableBitmapDrawable refreshedDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), refreshedBitmap);
                    // The post-refresh snapshot goes into beCleanedMap, keeping it separate from
                    // the pre-refresh drawable stored in the other two maps.
                    beCleanedMap.put(originFolderIcon, refreshedDrawable);
                }
            });
        }
    }

    /**
     * originFolderIcon must be non-null. A style info decides the title: titleShow 1 shows it and
     * any other value hides it. Without one, the title shows only when animations are disabled.
     * Visibility and alpha always change together.
     */
    public static void updateFolderIconTextVisibility(final IconStyleInfo iconStyleInfo, final OriginFolderIcon originFolderIcon) {
        if (iconStyleInfo != null) {
            if (iconStyleInfo.getTitleShow() == 1) {
                originFolderIcon.getTextView().setVisibility(View.VISIBLE);
                originFolderIcon.getTextView().setAlpha(1f);
            } else {
                originFolderIcon.getTextView().setVisibility(View.INVISIBLE);
                originFolderIcon.getTextView().setAlpha(0f);
            }
        } else if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
            originFolderIcon.getTextView().setVisibility(View.VISIBLE);
            originFolderIcon.getTextView().setAlpha(1f);
        } else {
            originFolderIcon.getTextView().setVisibility(View.INVISIBLE);
            originFolderIcon.getTextView().setAlpha(0f);
        }
    }

    /**
     * The style is written under the same key in both Global and System. The radius style goes to
     * System, then the size is written to both size keys, then the widget radius. None of the
     * writes is wrapped in a try, so a failure stops the later steps.
     */
    public static void saveIconStyleSettings(final int iconStyle, final int iconRadiusStyle, final int iconSize) {
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        Settings.Global.putInt(cr, "theme_icons_style_explore", iconStyle);
        Settings.System.putInt(cr, "theme_icons_style_explore", iconStyle);
        Settings.System.putInt(cr, "explore_theme_icons_radius_style", iconRadiusStyle);
        writeDeformIconSize(iconSize);
        writeWidgetRadiusOnMainThread();
        Logger.debugTagged("Launcher.IconStyleUtil", LauncherSpecialConstants.iconStyleBusiness, "Settings put theme_icons_style_explore:" + iconStyle + ", explore_theme_icons_radius_style:" + iconRadiusStyle + ", deform_icons_size_explore:" + iconSize);
    }

    /**
     * After a theme change the themed icon sources are read afresh: the theme cache and the icon
     * mask caches are dropped, so the next icon redraw takes the new theme's resources.
     */
    public static void updateThemeIcons() {
        // Both caches are cleared so the next redraw reloads theme resources and icon masks
        // instead of reusing entries from the old theme.
        ThemeUtils.resetThemeCache();
        IconMaskManager.getInstance().clearCaches();
        Logger.debug("Launcher.IconStyleUtil", "updateThemeIcons: theme and mask caches cleared");
    }

    public static void writeDeformIconSize(final int iconSize) {
        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        // The System key is written before the Secure key. If the Secure write throws, the System
        // value is already stored and the exception reaches the caller.
        Settings.System.putInt(contentResolver, "deform_icons_size_explore", iconSize);
        Settings.Secure.putInt(contentResolver, "deform_icons_size", iconSize);
    }

    /**
     * When called on the main looper, the write is handed to AppExecutors.execute. On any other
     * thread it runs at once on the calling thread.
     */
    public static void writeWidgetRadiusOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppExecutors.execute(() -> writeWidgetRadius());
        } else {
            writeWidgetRadius();
        }
    }
}
