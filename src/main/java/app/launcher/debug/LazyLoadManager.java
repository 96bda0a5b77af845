package app.launcher.debug;

import android.content.pm.PackageManager;
import android.util.FtFeature;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import app.util3.TraceHelper;

import sysutil.SystemPropertiesUtils;
import sysutil.SystemServices;

import log2.Logger;

/**
 * <p>
 * Lazy load
 * </p>
 */
public final class LazyLoadManager {
    /**
     * Process-wide singleton that creates it lazily with double-checked locking; volatile makes
     * the publication safe.
     */
    public static volatile LazyLoadManager sInstance;
    public final Object mLock = new Object();
    /**
     * Guards the one-time init. The check is not locked, so two threads at once could both run
     * initEnvironment.
     */
    public volatile boolean mIsInited;
    // Cached settings, -1 means not loaded yet
    public int mGuideShown = -1;
    public int mMorphGuideShown = -1;
    public int mItemTitleGuideShown = -1;
    public int mFolderSettingsGuideShown = -1;
    /**
     * The boolean flags have no not-loaded state and read false until loadSettingsAsync finishes.
     */
    public boolean mDrawerNewAppGuideShown = false;
    public boolean mDrawerRemoveAppGuideShown = false;
    /**
     * Second lazy-load stage done: loadSettingsAsync has read the cached settings. The first
     * stage is initEnvironment (mIsInited).
     */
    public volatile boolean mSettingsLoaded = false;

    public static LazyLoadManager getInstance() {
        if (sInstance == null) {
            synchronized (LazyLoadManager.class) {
                if (sInstance == null) {
                    sInstance = new LazyLoadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Init environment
     */
    public void initEnvironment() {
        // Runs once per instance; later calls do nothing.
        if (!mIsInited) {
            TraceHelper.INSTANCE.beginTraceWithResult("initEnvironmentParams");
            final boolean isSupportCurvedScreen = FtFeature.isFeatureSupport("vivo.hardware.curvedscreen");
            final boolean isBlurWallpaper = readBlurWallpaperFlag();

            // The default "false" never equals "V2.0", so a missing property counts as not V2.
            boolean isRomVersionIsV2 = "V2.0".equals(
                    SystemPropertiesUtils.get("ro.build.version.group", "false"));
            LauncherEnvironmentManager.getInstance().initEnvironmentParams(
                    isSupportCurvedScreen,
                    isBlurWallpaper,
                    isRomVersionIsV2);
            mIsInited = true;
            TraceHelper.INSTANCE.endTraceInstance();
        }
    }

    /**
     * <P>load settings on thread</P>
     */
    public void loadSettingsAsync() {
        // Runs off the caller's thread. A getter called before this finishes either reads
        // preferences itself or, for the booleans, sees false.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                setMorphGuideShown(SpProxy.getMorphGuideShown());
                setItemTitleGuideShown(SpProxy.getItemTitleGuideShown());
                setGuideShown(SpProxy.getGuideShown());
                setFolderSettingsGuideShown(SpProxy.getFolderSettingsGuideShown());
                // Dialog flag
                setDrawerNewAppGuideShown(SpProxy.isDrawerNewAppGuideShown());
                setDrawerRemoveAppGuideShown(SpProxy.isDrawerRemoveAppGuideShown());
                mSettingsLoaded = true;
            }
        });
    }

    /**
     * Whether the second lazy-load stage (the async settings read) has finished.
     */
    public boolean isFlagS2() {
        return mSettingsLoaded;
    }

    /**
     * <p>read Blur Wallpaper flag from mirafen package</p>
     *
     * @return isBlurWallpaper
     */
    public boolean readBlurWallpaperFlag() {
        // Any failure, including a missing package or absent metadata, returns false.
        try {
            boolean isBlurWallpaper = SystemServices.getPackageManager()
                    .getApplicationInfo("com.vivo.mirafen", PackageManager.GET_META_DATA).metaData
                    .getBoolean("vivo.mirafen.support.wallpaper");
            Logger.debug("Launcher.LazyLoadManager",
                    "isNotSupportBlurWallpaper " + isBlurWallpaper);
            return isBlurWallpaper;
        } catch (Exception e) {
            if (Logger.isLoggable) {
                Logger.info2("Launcher.LazyLoadManager",
                        "get info from package, catch NameNotFoundException");
            }
            return false;
        }
    }

    /**
     * get drawer new app guide flag
     *
     * @return the cached flag
     */
    public boolean isDrawerNewAppGuideShown() {
        return mDrawerNewAppGuideShown;
    }

    /**
     * get drawer remove app guide flag
     *
     * @return the cached flag
     */
    public boolean isDrawerRemoveAppGuideShown() {
        return mDrawerRemoveAppGuideShown;
    }


    /**
     * get cached folder settings guide flag
     *
     * @return true if flag is 0
     */
    public boolean isFolderSettingsGuideNotShown() {
        // Reads preferences lazily if the async load has not set a value yet; a stored 0 means not
        // shown.
        if (mFolderSettingsGuideShown == -1) {
            mFolderSettingsGuideShown = SpProxy.getFolderSettingsGuideShown();
        }
        return mFolderSettingsGuideShown == 0;
    }

    /**
     * get cached guide flag
     *
     * @return true if flag is 0
     */
    public boolean isGuideNotShown() {
        if (mGuideShown == -1) {
            mGuideShown = SpProxy.getGuideShown();
        }
        return mGuideShown == 0;
    }

    /**
     * get cached item title guide flag
     *
     * @return true if flag is 0
     */
    public boolean isItemTitleGuideNotShown() {
        if (mItemTitleGuideShown == -1) {
            mItemTitleGuideShown = SpProxy.getItemTitleGuideShown();
        }
        return mItemTitleGuideShown == 0;
    }

    /**
     * get cached morph guide flag
     *
     * @return true if flag is 0
     */
    public boolean isMorphGuideNotShown() {
        if (mMorphGuideShown == -1) {
            mMorphGuideShown = SpProxy.getMorphGuideShown();
        }
        return mMorphGuideShown == 0;
    }

    /**
     * <P>set drawer new app guide flag</P>
     *
     * @param flag the flag value to set
     */
    public void setDrawerNewAppGuideShown(boolean flag) {
        mDrawerNewAppGuideShown = flag;
    }

    /**
     * <P>set drawer remove app guide flag</P>
     *
     * @param flag the flag value to set
     */
    public void setDrawerRemoveAppGuideShown(boolean flag) {
        mDrawerRemoveAppGuideShown = flag;
    }

    /**
     * <P>set mFolderSettingsGuideShown</P>
     *
     * @param flag the flag value to set
     */
    public void setFolderSettingsGuideShown(int flag) {
        mFolderSettingsGuideShown = flag;
    }

    /**
     * <P>set mGuideShown</P>
     *
     * @param flag the flag value to set
     */
    public void setGuideShown(int flag) {
        mGuideShown = flag;
    }

    /**
     * <P>set mItemTitleGuideShown</P>
     *
     * @param flag the flag value to set
     */
    public void setItemTitleGuideShown(int flag) {
        mItemTitleGuideShown = flag;
    }

    /**
     * <P>set mMorphGuideShown</P>
     *
     * @param flag the flag value to set
     */
    public void setMorphGuideShown(int flag) {
        mMorphGuideShown = flag;
    }

    public boolean isGuideEnabled() {
        return isGuideNotShown();
    }

    public boolean needShowItemTitleGuide() {
        return isItemTitleGuideNotShown();
    }

    public void setItemTitleGuideState(int state) {
        setItemTitleGuideShown(state);
    }
}
