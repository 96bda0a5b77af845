/*
 * Produces a bitmap of the current wallpaper for the launcher to blur, choosing the source by
 * wallpaper kind. A static wallpaper is read through a reflection helper. For a live wallpaper,
 * the code tries a fixed file path and the wallpaper package's thumbnail or bundled background
 * asset, in an order set by whether the behavior state names a behavior package. The singleton
 * holds the WallpaperManager and that state. getBlurBitmapAfterScale scales the result to the
 * screen size and then tells the manager to drop its cached wallpaper.
 */
package app.launcher.style;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import app.wallpaper.behavior.BehaviorState;
import app.wallpaper.behavior.WallpaperStateProvider;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import compat.reflection.WallpaperManagerReflection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import log2.Logger;

import org.xmlpull.v1.XmlPullParserException;

public class PelsaLiaWallpaperManager {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    public static volatile PelsaLiaWallpaperManager instance = null;
    public WallpaperManager wallpaperManager;
    public Context context;
    /**
     * Set once in the constructor from getCurrentState(null), and no method here reassigns it. The
     * behavior checks therefore reflect the state as it was when the singleton was built.
     */
    public BehaviorState wallpaperConfig = null;

    public PelsaLiaWallpaperManager() {
        this.context = LauncherApplication.getInstance();
        WallpaperStateProvider stateProvider = WallpaperStateProvider.getInstance();
        stateProvider.init(LauncherApplication.getInstance());
        this.wallpaperConfig = stateProvider.getCurrentState(null);
        this.ensureWallpaperManager();
    }

    public static PelsaLiaWallpaperManager getInstance() {
        // The unlocked read skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PelsaLiaWallpaperManager.class) {
                if (instance == null) {
                    instance = new PelsaLiaWallpaperManager();
                }
            }
        }
        return instance;
    }

    public final Bitmap getBlurBitmapAfterScale() {
        Bitmap wallpaperBitmap = this.getWallpaperBitmap();
        String TAG = "PelsaLiaWallpaperManager";
        if (wallpaperBitmap != null) {
            Logger.debug(TAG, "getToBlurBitmapAfterScale width: " + wallpaperBitmap.getWidth() + ", height: " + wallpaperBitmap.getHeight());
        } else {
            Logger.debug(TAG, "getToBlurBitmapAfterScale wallpaperBitmap is null ");
        }
        this.ensureWallpaperManager();
        int screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        // Scales to exactly the screen width and height, ignoring aspect ratio and with filtering
        // off. For example, 1440x1280 on a 1080x2340 screen becomes 1080x2340, squeezed
        // horizontally and stretched vertically. A null source gives a null result.
        Bitmap scaledBitmap = wallpaperBitmap != null ? Bitmap.createScaledBitmap(wallpaperBitmap, screenWidth, screenHeight, false) : null;
        Bitmap resultBitmap = scaledBitmap;
        if (scaledBitmap != null) {
            StringBuilder message = new StringBuilder();
            message.append("getToBlurBitmapAfterScale resultBitmap width: ");
            message.append(resultBitmap.getWidth());
            message.append(", height: ");
            message.append(resultBitmap.getHeight());
            Logger.debug(TAG, message.toString());
        }
        // Runs after scaling, so the manager's cached wallpaper is released only once the scaled
        // result exists.
        this.forgetWallpaperBitmap();
        return resultBitmap;
    }

    public Bitmap getBlurBitmap() {
        return this.getBlurBitmapAfterScale();
    }

    public Bitmap getWallpaperBitmap() {
        String TAG = "PelsaLiaWallpaperManager";
        this.ensureWallpaperManager();
        StringBuilder threadMessage = new StringBuilder();
        threadMessage.append("getWallpaperBitmap thread:");
        threadMessage.append(Thread.currentThread().getName());
        Logger.verbose(TAG, threadMessage.toString());
        // A non-null WallpaperInfo marks a live wallpaper. It is passed to the resource loader
        // below to find that wallpaper's package and service.
        WallpaperInfo wallpaperInfo = this.wallpaperManager.getWallpaperInfo();
        StringBuilder infoMessage = new StringBuilder();
        infoMessage.append("getWallpaperGreyValue getWallpaperInfo() = ");
        infoMessage.append(wallpaperInfo);
        Logger.verbose(TAG, infoMessage.toString());
        boolean isLiveWallpaper = this.hasLiveWallpaper();
        Bitmap wallpaperBitmap;
        if (!isLiveWallpaper) {
            Logger.debug(TAG, "isWallpaperWhiteStyle==static wallpaper");
            wallpaperBitmap = WallpaperManagerReflection.getWallpaperBitmap(wallpaperManager);
        } else {
            Logger.debug(TAG, "isWallpaperWhiteStyle==live wallpaper");
            // Behavior wallpapers try the fixed file first and then fall back to the package
            // thumbnail or asset. Other live wallpapers try the same sources in the reverse order.
            if (this.isBehaviorWallpaper()) {
                Logger.debug(TAG, "getWallpaperBitmap: isSettingBehaviorWallpaper");
                wallpaperBitmap = this.loadLiveWallpaperBitmapFromPath(null);
                if (wallpaperBitmap == null) {
                    Logger.info2(TAG, "loadLiveWallpaperBitmapFromPath wallpaperBitmap is null");
                    // wallpaperBitmap is null here, so passing it only sets the result for the
                    // case where wallpaperInfo is null.
                    wallpaperBitmap = this.loadLiveWallpaperBitmapFromResource(wallpaperInfo, wallpaperBitmap);
                }
            } else {
                wallpaperBitmap = this.loadLiveWallpaperBitmapFromResource(wallpaperInfo, null);
                if (wallpaperBitmap == null) {
                    Logger.info2(TAG, "loadLiveWallpaperBitmapFromResource wallpaperBitmap is null");
                    wallpaperBitmap = this.loadLiveWallpaperBitmapFromPath(wallpaperBitmap);
                }
            }
        }
        // Final fallback for every path when the earlier sources gave nothing. For a static
        // wallpaper this repeats the same reflection call.
        if (wallpaperBitmap == null) {
            Logger.debug(TAG, "getWallpaperBitmap: wallpaperBitmap == null");
            wallpaperBitmap = WallpaperManagerReflection.getWallpaperBitmap(wallpaperManager);
        }
        return wallpaperBitmap;
    }

    /**
     * Lazily fetches the system manager from the application context. The methods that use the
     * field either call this first or check it for null.
     */
    public final void ensureWallpaperManager() {
        if (this.wallpaperManager == null) {
            this.wallpaperManager = WallpaperManager.getInstance(LauncherApplication.getInstance());
        }
    }


    public boolean isBehaviorWallpaper() {
        // True when the cached behavior state matches any of the package checks below. With no
        // state, every check is false.
        return this.isBehaviorBaseWallpaper() || this.isTypeTwoWallpaper() || this.isTypeFourWallpaper() || this.isTypeThreeWallpaper() || this.isTypeOneWallpaper() || this.isNexWallpaper() || this.isCityWallpaper() || this.isMountainWallpaper() || this.isSkylightWallpaper();
    }
    public boolean isVivoDeformerWallpaper() {
        // Unlike the other checks, this one skips the cached behavior state. It asks the system
        // manager directly and tests whether the live service name contains a fixed substring.
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        if (wpm != null) {
            WallpaperInfo wpi = wpm.getWallpaperInfo();
            if (wpi != null) {
                String wallpaperSerivceName = wpi.getServiceName();
                return wallpaperSerivceName != null && wallpaperSerivceName.contains("com.vivo.deformer");
            }
        }
        return false;
    }
    public boolean isTypeTwoWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            // Both the package name and the numeric type must match. The four type checks share
            // one package and differ only in the type constant.
            return "com.vivo.livewallpaper.behavioriqoo".equals(pkgName) && LiveWallpaperType.typeTwo == this.wallpaperConfig.info.type;
        }
    }

    public boolean isTypeFourWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behavioriqoo".equals(pkgName) && LiveWallpaperType.typeFour == this.wallpaperConfig.info.type;
        }
    }

    public boolean isTypeThreeWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behavioriqoo".equals(pkgName) && LiveWallpaperType.typeThree == this.wallpaperConfig.info.type;
        }
    }

    public boolean isTypeOneWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behavioriqoo".equals(pkgName) && LiveWallpaperType.typeOne == this.wallpaperConfig.info.type;
        }
    }

    public boolean isSkylightWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            // The package name alone decides here; the type field is ignored.
            return "com.vivo.livewallpaper.behaviorskylight".equals(pkgName);
        }
    }

    public boolean hasLiveWallpaper() {
        this.ensureWallpaperManager();
        boolean isLive;
        // The platform returns null WallpaperInfo for a static image, so a non-null value means a
        // live wallpaper service is set.
        if (this.wallpaperManager.getWallpaperInfo() != null) {
            isLive = true;
        } else {
            isLive = false;
        }

        String TAG = "PelsaLiaWallpaperManager";
        StringBuilder message = new StringBuilder();
        message.append("isLivePaper = ");
        message.append(isLive);
        Logger.debug(TAG, message.toString());
        return isLive;
    }

    public boolean isMountainWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behaviormountain".equals(pkgName);
        }
    }

    public boolean isBehaviorBaseWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behavior".equals(pkgName);
        }
    }

    public boolean isNexWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behaviornex".equals(pkgName);
        }
    }

    public boolean isCityWallpaper() {
        BehaviorState config = this.wallpaperConfig;
        if (config == null) {
            return false;
        } else {
            String pkgName = config.info.packageName;
            return "com.vivo.livewallpaper.behaviorcity".equals(pkgName);
        }
    }

    public final void forgetWallpaperBitmap() {
        if (this.wallpaperManager != null) {
            // Releases the manager's cached wallpaper so its memory can be reclaimed. Later reads
            // load it again.
            this.wallpaperManager.forgetLoadedWallpaper();
        }
    }

    public Bitmap loadBackgroundFromPackage(Context context, String packageName) {
        Exception e;
        String tTAG = "PelsaLiaWallpaperManager";
        InputStream inputStream = null;
        Bitmap retbm = null;
        Context wallpaperContext = null;

        try {
            // CONTEXT_IGNORE_SECURITY gives a context for another installed package so its assets
            // can be read. An unknown package is logged and leads to a null return below.
            wallpaperContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.error(tTAG, "loadBackgroundThumb e:" + nnfe);
        }

        if (wallpaperContext == null) {
            Logger.debug(tTAG, "Fail to get wallpaper context");
            return null;
        }

        AssetManager assetManager = wallpaperContext.getAssets();
        if (assetManager == null) {
            Logger.debug(tTAG, "Failed to open asset manager");
            return null;
        }
        try {
            try {
                // background.jpg is tried first; background.png is tried only when the jpg could
                // not be opened.
                inputStream = assetManager.open("background.jpg");
            } catch (IOException ioe) {
                Logger.debug(tTAG, "loadBackgroundThumb, no  assets/background.jpg");
            }
            if (inputStream == null) {
                try {
                    inputStream = assetManager.open("background.png");
                } catch (IOException ioe2) {
                    Logger.debug(tTAG, "loadBackgroundThumb, no  assets/background.png");
                }
            }
            if (inputStream != null) {
                // If decoding fails, decodeStream returns null and the next getWidth throws. The
                // Exception handler below then closes the stream and the method returns null.
                retbm = BitmapFactory.decodeStream(inputStream, null, null);
                int maxWidth = this.context.getResources().getDimensionPixelSize(R.dimen.live_wallpaper_scale_bitmap_max_width);
                int maxHeight = this.context.getResources().getDimensionPixelSize(R.dimen.live_wallpaper_scale_bitmap_max_height);
                // Downscales only when both sides exceed the limits. Dividing by the smaller ratio
                // keeps the aspect ratio and brings one side down to its limit. Example with a
                // 1000x800 limit: 3000x2000 gives ratios 3 and 2.5, so scale is 2.5 and the result
                // is 1200x800.
                if (retbm.getWidth() > maxWidth && retbm.getHeight() > maxHeight) {
                    float scale = Math.min(((float) retbm.getWidth()) / maxWidth, ((float) retbm.getHeight()) / maxHeight);
                    retbm = Bitmap.createScaledBitmap(retbm, (int) (((float) retbm.getWidth()) / scale), (int) (((float) retbm.getHeight()) / scale), false);
                }
            }
            // The normal path closes the stream here; the handlers below close it on the failing
            // paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe3) {
                    Logger.error(tTAG, "loadBackgroundThumb io e:" + ioe3);
                }
            }
        } catch (Exception e2) {
            e = e2;
            Logger.debug(tTAG, e.toString());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe5) {
                    Logger.error(tTAG, "loadBackgroundThumb io e:" + ioe5);
                }
            }
        } catch (Throwable th) {
            // Only non-Exception throwables such as OutOfMemoryError reach this handler. It closes
            // the stream and rethrows them unchanged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe4) {
                    Logger.error(tTAG, "loadBackgroundThumb io e:" + ioe4);
                }
            }
            throw th;
        }
        return retbm;
    }

    public Bitmap loadDefaultThumbBitmap(Context context, String targetPackage, String targetService) {
        String Tag = "PelsaLiaWallpaperManager";
        Bitmap retBm = null;

        PackageManager pkgman = context.getPackageManager();
        // Enumerates every installed wallpaper service and builds a WallpaperInfo for each, so
        // package and service names can be compared.
        Intent qryIntent = new Intent(WallpaperService.SERVICE_INTERFACE);
        for (ResolveInfo rinfo : pkgman.queryIntentServices(qryIntent, PackageManager.GET_META_DATA)) {
            try {
                WallpaperInfo wpinfo = new WallpaperInfo(context, rinfo);
                // An empty targetPackage never matches. An empty targetService matches any service
                // in the package, so the first one with a bitmap thumbnail wins.
                if (!TextUtils.isEmpty(targetPackage) && targetPackage.equals(wpinfo.getPackageName()) && (TextUtils.isEmpty(targetService) || targetService.equals(wpinfo.getServiceName()))) {
                    Drawable thumbnail = wpinfo.loadThumbnail(pkgman);
                    // Non-bitmap thumbnails are skipped and the search moves on to the next
                    // service.
                    if (thumbnail == null || !(thumbnail instanceof BitmapDrawable)) {
                        continue;
                    }
                    Bitmap dbm = ((BitmapDrawable) thumbnail).getBitmap();
                    if (dbm == null) {
                        continue;
                    }

                    Logger.debug(Tag, "loadDefaultThumbBitmap done");
                    // Returns a mutable copy rather than the drawable's own bitmap.
                    retBm = dbm.copy(dbm.getConfig(), true);
                    break;
                }
            } catch (XmlPullParserException xppE) {
                Logger.debug(Tag, "Skipping wallpaper " + rinfo.serviceInfo);
            } catch (IOException ioE) {
                Logger.debug(Tag, "Skipping wallpaper " + rinfo.serviceInfo);
            }

        }
        return retBm;
    }

    /**
     * Returns the argument when the file is missing or decoding runs out of memory. A file that
     * exists but cannot be decoded gives null, because decodeFile returns null.
     */
    public final Bitmap loadLiveWallpaperBitmapFromPath(Bitmap wallpaperBitmap) {
        Bitmap retBitmap = wallpaperBitmap;
        File file = new File("/data/bbkcore/background/livewallpaper.png");
        if (file.exists()) {
            try {
                retBitmap = BitmapFactory.decodeFile("/data/bbkcore/background/livewallpaper.png");
            } catch (OutOfMemoryError error) {
                Logger.warnWithThrowable("PelsaLiaWallpaperManager", "Can't decode file", error);
            }
        }
        return retBitmap;
    }

    public final Bitmap loadLiveWallpaperBitmapFromResource(WallpaperInfo wallpaperInfo, Bitmap wallpaperBitmap) {
        // With no WallpaperInfo the argument comes back unchanged. Otherwise the thumbnail is
        // tried, then the package background, and the result replaces the argument even when both
        // give null.
        if (wallpaperInfo != null) {
            String packageName = wallpaperInfo.getPackageName();
            String serviceName = wallpaperInfo.getServiceName();
            Bitmap defaultThumbBitmapObj = this.loadDefaultThumbBitmap(this.context, packageName, serviceName);
            if (defaultThumbBitmapObj == null) {
                defaultThumbBitmapObj = this.loadBackgroundFromPackage(this.context, packageName);
            }
            wallpaperBitmap = defaultThumbBitmapObj;
        }
        return wallpaperBitmap;
    }
    /**
     * Numeric codes compared with the behavior state's info.type in the type checks above.
     */
    public static final class LiveWallpaperType {
        public static int typeOne = 1;
        public static int typeTwo = 2;
        public static int typeThree = 3;
        public static int typeFour = 4;
    }
}
