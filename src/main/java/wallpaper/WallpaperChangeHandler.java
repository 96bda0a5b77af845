package wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

import app.launcher.changed.AppChangedHandleQueue;
import app.lormera.LauncherAppRequest;
import log2.Logger;

/**
 * Watches the app changes for the package of the live wallpaper in use: when that app is updated
 * (type 2) or removed (types 3 and 5), the wallpaper it drew may have changed or fallen back to
 * the static one, so the wallpaper state is loaded again. It takes the same requests as
 * LauncherAppChangedHandler (request type 0).
 */
public class WallpaperChangeHandler implements AppChangedHandleQueue.ChangedHandler {
    private static final String TAG = "WallpaperChangeHandler";
    /** The request type of LauncherAppRequest. */
    private static final int REQUEST_TYPE = 0;

    private final Context context;

    public WallpaperChangeHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getType() {
        return REQUEST_TYPE;
    }

    @Override
    public void handle(AppChangedHandleQueue.ChangedRequest request) {
        if (!(request instanceof LauncherAppRequest)) {
            return;
        }
        LauncherAppRequest appRequest = (LauncherAppRequest) request;
        int changedType = appRequest.getType();
        if (changedType != 2 && changedType != 3 && changedType != 5) {
            return;
        }
        LauncherWallpaperManager manager = LauncherWallpaperManager.getInstance();
        WallpaperInfo info = manager.liveWallpaperInfo;
        if (info == null) {
            return;
        }
        String wallpaperPackage = info.getPackageName();
        // Type 5 lists its packages in the class names.
        String[] packages = changedType == 5 ? appRequest.getClassNames() : appRequest.getPackageNames();
        boolean matched = TextUtils.equals(wallpaperPackage, appRequest.getPackageName());
        if (!matched && packages != null) {
            for (String packageName : packages) {
                if (TextUtils.equals(wallpaperPackage, packageName)) {
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            return;
        }
        Logger.debug(TAG, "live wallpaper app changed, type=" + changedType + ", package=" + wallpaperPackage);
        manager.loadWallpaperInfo(false, WallpaperManager.getInstance(context));
    }
}
