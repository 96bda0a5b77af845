/*
 * Keeps launcher icons in memory per component and user, in two concurrent maps: mHotseatCache for
 * items whose container or order index is -101, and mMemoryCache for everything else. A lookup
 * builds a fresh IconCacheKey from the package's version code, the screen density and the theme
 * id, and uses a stored entry only when that entry equals the fresh one. On a miss,
 * addOrUpdateIconCacheEntry builds the icon from a dynamic icon, a given drawable or the
 * activity's own icon. It redraws and clone-badges it as needed, flattens it to bytes and stores
 * it. Each entry holds those bytes plus a decoded Bitmap that is kept only while loading or after
 * a theme change; other methods drop, decode or re-flatten these. updateIconCache starts warm-up,
 * either on an executor (first-screen apps before the rest) or, during loading, as worker-thread
 * tasks, guarded by the volatile mIsUpdatingIconCache flag.
 */
package app.iconcache;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;

import androidx.annotation.Nullable;

import app.clone.CloneAppManager;
import app.launcher.AllAppLoadingThread;
import app.launcher.DataWorkerThread;
import app.launcher.LauncherModel;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.collection.VersionedList;
import app.split.ItemPartitioner;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.uninstall2.AppExecutors;
import profile.UserProfileRepository;
import app.util3.BitmapUtils;
import app.util3.CommonUtils2;
import app.util3.ComponentUserKey;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.workspace.MorphIconPresenter;
import app.workspace.table.TableManager;

import calendar.icon.DynamicIconBase;
import calendar.icon.WeatherManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.data.provider.LauncherProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.smartshowicon.SmartShowIconManager;

import compat.reflection.UserUtils;

import icon.IconProcessUtil;

import launcher.monster.MonsterModeManager;

import log2.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IconCache Utility
 *
 */
public final class IconCache {
    private static final String TAG = "Launcher.IconCache";

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance hands other
     * threads a fully constructed instance.
     */
    public static volatile IconCache sInstance;
    /**
     * Application context taken from LauncherApplication; used for resources, the content
     * resolver, package lookups and clone handling throughout the class.
     */
    public Context mContext;
    /**
     * Source of the user profiles that doPreloadVersionCode and prepareAndLoadIcons walk when
     * warming the cache.
     */
    public UserProfileRepository mUserManager;
    /**
     * Set by updateIconCache when a warm-up starts and cleared at the end of doPreloadVersionCode
     * and prepareAndLoadIcons; while it is true, a non-loading updateIconCache call does nothing.
     * It is volatile because executor threads write it while callers on other threads read it.
     */
    public volatile boolean mIsUpdatingIconCache;

    // all the icons' cache data
    public final ConcurrentHashMap<ComponentUserKey, IconCacheKey> mMemoryCache =
            new ConcurrentHashMap<ComponentUserKey, IconCacheKey>();
    /**
     * Separate map for items whose container or order index is -101; every store and lookup in
     * this class picks it instead of mMemoryCache by that value, so one component and user may
     * have an entry in each map at once.
     */
    public final ConcurrentHashMap<ComponentUserKey, IconCacheKey> mHotseatCache =
            new ConcurrentHashMap<ComponentUserKey, IconCacheKey>();

    /**
     * Both fields come from the application singleton rather than a caller's context, so the
     * instance can outlive any screen that first asked for it.
     */
    public IconCache() {
        mContext = LauncherApplication.getInstance();
        mUserManager = UserProfileRepository.getInstance(LauncherApplication.getInstance());
    }

    /**
     * Get the system default icon
     */
    public static Drawable getDefaultIcon() {
        // Loads the platform's generic app icon from system resources; getSafeDrawable swaps in a
        // launcher resource if that lookup fails.
        final Drawable icon = getSafeDrawable(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
        return icon;
    }

    /**
     * Never throws for a missing or out-of-range resource: NotFoundException and
     * IndexOutOfBoundsException are swallowed, and if the result is still null a drawable from the
     * launcher application's own resources is returned instead.
     */
    public static Drawable getSafeDrawable(Resources resources, int resId) {
        Drawable drawable = null;
        try {
            drawable = resources.getDrawable(resId, null);
        } catch (Resources.NotFoundException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        if (drawable == null) {
            drawable = LauncherApplication.getInstance().getResources().getDrawable(2131231903, null);
        }
        return drawable;
    }

    /**
     * Get IconCacheUtil Single instance
     *
     * @return return
     */
    public static IconCache getInstance() {
        // The unlocked check skips synchronisation once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (IconCache.class) {
                if (sInstance == null) {
                    sInstance = new IconCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Build ComponentName
     *
     * @param pkgName Pkg name.
     *
     * @return return The ComponentName.
     */
    public static ComponentName buildComponentName(String pkgName) {
        // Builds a package-level key whose class name is the literal ".", the same form
        // putIconToMemoryCache stores under, so getIconBitmapForPackage finds those entries; it
        // does not match keys built from real activity class names.
        return new ComponentName(pkgName,
                ".");
    }

    /**
     * getFirstScreenIdFromDb
     */
    public final long getFirstScreenIdFromDb() {
        // Reads the current hotseat table for the row with screen_container -100 and screen_order
        // 0 and returns its _id; the result stays -1 when no row matches, the cursor is null or
        // the query throws (the catch only logs).
        final Uri uri = TableManager.getCurrentHotseatTable().getUri();
        final ContentResolver mContentResolver = mContext.getContentResolver();
        String[] selectionArg = {String.valueOf(-100),
                String.valueOf(0)};
        final String[] mProjection = {"_id"};
        final String mPostion = "screen_container=? AND screen_order=?";
        Cursor cursor = null;
        long firstScreenId = -1;
        TraceHelper.INSTANCE.beginTraceWithResult("getFirstScreenIdFromDb");
        try {
            cursor = mContentResolver.query(uri, mProjection, mPostion, selectionArg, null);
            Logger.d(TAG, "getFirstScreenIdFromDb cursorSize: " + (cursor != null ? cursor.getCount() : -1));
            // Only the first matching row is read; any further rows with the same container and
            // order are ignored.
            if (cursor != null && cursor.moveToNext()) {
                ContentValues map = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, map);
                firstScreenId = map.getAsLong("_id");
            }
        } catch (Exception e) {
            Logger.e(TAG, " getFirstScreenIdFromDb,there has an Exception:", e);
        } finally {
            // Closing in finally releases the cursor even when reading the row throws.
            CommonUtils2.closeQuietly(cursor);
        }
        Logger.d(TAG, "getFirstScreenIdFromDb screenId:" + firstScreenId);
        TraceHelper.INSTANCE.endTraceInstance();
        return firstScreenId;
    }


    /**
     * get Cache icon from hotseat by key
     * @param info ItemInfo
     * @return bitmap
     */
    public Bitmap getHotseatIconFromCache(ItemInfo2 info) {
        // Looks only in mHotseatCache and does no version, density or theme check. Type 31 items
        // are keyed by the clone user handle and all others by the item's own user, the same users
        // getItemDrawable passes when it builds these icons.
        if (info != null) {
            ComponentName component = info.getComponent2();
            if (component != null) {
                ComponentUserKey componentKey;
                if (info.getType() == 31) {
                    UserHandleCompat cloneUserHandle = CloneAppManager
                            .getInstance().getCloneUserHandle();
                    componentKey = new ComponentUserKey(component, cloneUserHandle);
                } else {
                    UserHandleCompat user = info.getAttribute().getUser();
                    componentKey = new ComponentUserKey(component, user);
                }

                if (mHotseatCache.containsKey(componentKey)) {
                    IconCacheKey iconCacheKey = mHotseatCache.get(componentKey);
                    Bitmap originBitmap = iconCacheKey.bitmap;
                    Logger.d(TAG, "getHotseatIconFromCache componentKey:" + componentKey + ",originBitmap:" + originBitmap);
                    if (originBitmap != null) {
                        // A copy with the same config and mutability is returned, so a caller that
                        // draws on or recycles the result does not change the bitmap shared
                        // through the cache.
                        return originBitmap.copy(originBitmap.getConfig(), originBitmap.isMutable());
                    } else {
                        // Without a decoded bitmap the stored bytes are decoded; this happens on
                        // every call and the result is not written back to the entry.
                        return BitmapUtils.bytesToBitmap(iconCacheKey.icon, "getHotseatIconFromCache");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the icon bitmap for origin folder mode
     *
     * @param itemInfo ItemInfo
     * @return bitmap
     */
    public Bitmap getOriginFolderIcon(ItemInfo2 itemInfo) {
        // A null item yields null at once; nothing below is attempted.
        if (itemInfo == null) {
            Logger.d(TAG, "itemInfo is null , getIconBitmapForOriginFolderMode failed.");
            return null;
        }

        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        Intent intent = itemInfo.getIntent();
        UserHandleCompat user = null;
        Bitmap icon = null;
        // For types 42, 40, 41, 32 and folder items the item's stored bitmap is the answer: user
        // stays null, so the check below returns that bitmap before any cache lookup.
        if (itemInfo.getType() == 42 ||
                itemInfo.getType() == 40 ||
                itemInfo.getType() == 41 ||
                itemInfo.getType() == 32 ||
                itemInfo.isFolderTypeInfo()) {
            icon = itemInfo.getAttribute().getIconBitmap();
        } else if (itemInfo.getType() == 31) {
            user = CloneAppManager.getInstance().getCloneUserHandle();
        } else {
            user = itemInfo.getAttribute().getUser();
        }

        // For ordinary items icon is still null here, so a missing user or intent makes the method
        // return null.
        if (null == user || null == intent) {
            Logger.d(TAG, "user is null or intent is null , getIconBitmapForOriginFolderMode failed.");
            return icon;
        }

        ComponentName componentName = itemInfo.getComponent2();
        // The item's component is preferred; the intent is resolved against the user only when the
        // item carries none, and a failed resolve ends the lookup.
        if (null == componentName) {
            LauncherActivityWrapper info = launcherApps.resolveActivity(intent, user);
            if (null == info) {
                return icon;
            }
            componentName = info.getComponentName();
        }

        if (null == componentName) {
            return icon;
        }

        ComponentUserKey compKey = new ComponentUserKey(componentName, user);

        // A positive getAppPosition value is used as the expected app version, and
        // createCacheEntryWithVersion also saves it to the loader's version map; zero or below
        // uses the version code looked up for the package instead.
        int version = itemInfo.getAppPosition();
        IconCacheKey newCacheEntry = (version > 0) ? createCacheEntryWithVersion(componentName.getPackageName(), version) : createCacheEntry(componentName.getPackageName());
        // getBitmapFromCache picks mHotseatCache when the item's order index is -101 and returns
        // null unless the stored entry equals newCacheEntry.
        Bitmap bitmap = getBitmapFromCache(itemInfo, compKey, newCacheEntry);
        if (bitmap != null) {
            return bitmap;
        }
        // Unlike getIconDrawable, a cache miss here builds and stores nothing; for ordinary items
        // the result is null.
        return icon;
    }

    /**
     * resolve iconDrawable
     *
     * @param intent         intent
     * @param user           user
     * @param itemInfo       ItemInfo.
     * @param itemAttr       ItemAttribute
     * @param forceUpdate     forceUpdate
     *
     * @return The Drawable.
     */
    public Drawable getIconDrawable(Intent intent, UserHandleCompat user, ItemInfo2 itemInfo,
                                    com.evmerel.launcher2.data.info.ItemAttribute itemAttr, boolean forceUpdate) {
        // Resolution order: the component comes from the item or, failing that, from resolving the
        // intent. The cache is checked next, and on a miss the icon is built from the resolved
        // activity. If that yields nothing, the attribute's intent is resolved and built from, and
        // a fixed launcher drawable is the last resort. A null intent goes straight to that
        // drawable; a missing component or user returns the platform default icon without touching
        // the cache.
        LauncherActivityWrapper info = null;
        Drawable resultIcon = null;
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        if (null != intent) {
            ComponentName component = null;
            if(itemInfo != null){
                component = itemInfo.getComponent2();
            }
            // The resolved activity is kept in info so the miss path below does not resolve the
            // same intent twice.
            if (null == component) {
                info = launcherApps.resolveActivity(intent, user);
                if (null != info) {
                    component = info.getComponentName();
                }
            }

            if (null == component || null == user) {
                Logger.d(TAG, "getIconDrawable comp or user is null, comp = " + component
                        + ", user = " + user);
                return getDefaultIcon();
            }

            ComponentUserKey compKey = new ComponentUserKey(component, user);
            // Without an item the version is -1, so createCacheEntry looks up the package's
            // current version code.
            int version = itemInfo != null ? itemInfo.getAppPosition() : -1;
            IconCacheKey newCacheEntry = (version > 0) ? createCacheEntryWithVersion(component.getPackageName(), version) : createCacheEntry(component.getPackageName());
            resultIcon = getDrawableFromCache(itemInfo, forceUpdate, compKey, newCacheEntry);
            if (resultIcon == null) {
                // When the component came from the item, info is still null, so the activity is
                // resolved only now, on a cache miss.
                if (info == null) {
                    info = launcherApps.resolveActivity(intent, user);
                }
                if (null != info) {
                    // Passing itemInfo lets addOrUpdateIconCacheEntry treat an item with order
                    // index -101 as a hotseat icon; the "2" tag marks this caller in trace labels.
                    resultIcon = addOrUpdateIconCache(compKey, newCacheEntry, info, itemInfo, "2");
                }
            }
            if (resultIcon == null) {
                Logger.d(TAG, "getIconDrawable: resultIcon == null");
                // Second attempt through the attribute's own intent. Because appInfo is null and
                // the container is -1, the rebuilt entry is stored in mMemoryCache under compKey
                // even when the item sits in the hotseat.
                LauncherActivityWrapper noFilterInfo = launcherApps.resolveActivity(
                        itemAttr.getIntent(),
                        user);
                if (noFilterInfo != null) {
                    resultIcon = addOrUpdateIconCache(compKey, newCacheEntry, noFilterInfo, null, "3");
                }

                if (resultIcon == null) {
                    resultIcon = mContext.getDrawable(2131231736);
                }
            }
        } else {
            Logger.d(TAG, "intent is null , getIconDrawable failed.");
            resultIcon = mContext.getDrawable(2131231736);
        }
        return resultIcon;
    }

    /**
     * resolve iconDrawable
     *
     * @param intent         intent
     * @param user           user
     * @param itemInfo       ItemInfo.
     * @param forceUpdate     forceUpdate
     * @param from String
     *
     * @return The Drawable.
     */
    public Drawable getIconDrawable(Intent intent, UserHandleCompat user, ItemInfo2 itemInfo, boolean forceUpdate,
                                    String from) {
        // Same resolution order as the overload that takes an ItemAttribute, minus the retry
        // through the attribute's intent; the from value is appended to the trace label so traces
        // tell the callers apart.
        LauncherActivityWrapper info = null;
        Drawable resultIcon = null;
        TraceHelper.INSTANCE.beginTraceWithResult("getIconDrawable: " + from);
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        if (null != intent) {
            ComponentName component = null;
            if(itemInfo != null){
                component = itemInfo.getComponent2();
            }
            if (null == component) {
                info = launcherApps.resolveActivity(intent, user);
                if (null != info) {
                    component = info.getComponentName();
                }
            }

            if (null == component || null == user) {
                Logger.d(TAG, "getIconDrawable comp or user is null, comp = " + component
                        + ", user = " + user);
                return getDefaultIcon();
            }

            ComponentUserKey compKey = new ComponentUserKey(component, user);
            int version = itemInfo != null ? itemInfo.getAppPosition() : -1;
            IconCacheKey newCacheEntry = (version > 0) ? createCacheEntryWithVersion(component.getPackageName(), version) : createCacheEntry(component.getPackageName());
            resultIcon = getDrawableFromCache(itemInfo, forceUpdate, compKey, newCacheEntry);

            if (itemInfo != null) {
                // Extra logging only for items whose order index is -101.
                if (itemInfo.getOrderIndex() == -101L) {
                    Logger.d(TAG, "getIconDrawable resultIcon = " + resultIcon + ",title:" + itemInfo.getTitle());
                }
            }
            if (resultIcon == null) {
                if (info == null) {
                    info = launcherApps.resolveActivity(intent, user);
                }
                if (null != info) {
                    // Builds and stores the icon from the resolved activity; the "1" tag
                    // identifies this path in trace labels.
                    resultIcon = addOrUpdateIconCache(compKey, newCacheEntry, info, itemInfo, "1");
                }
            }

            if (resultIcon == null) {
                Logger.d(TAG, "getIconDrawable: resultIcon == null");
                // Reached when the activity cannot be resolved or its icon could not be built; a
                // fixed launcher drawable is returned instead of null.
                resultIcon = mContext.getDrawable(2131231736);
            }
        } else {
            Logger.d(TAG, "intent is null , getIconDrawable failed.");
            resultIcon = mContext.getDrawable(2131231736);
        }

        TraceHelper.INSTANCE.endTraceInstance();
        return resultIcon;
    }

    /**
     * resolve iconDrawable
     *
     * @param itemInfo       ItemInfo.
     * @param itemAttr       ItemAttribute
     * @param forceUpdate     forceUpdate
     * @return The Drawable.
     */
    public Drawable getItemDrawable(ItemInfo2 itemInfo,
                                    com.evmerel.launcher2.data.info.ItemAttribute itemAttr , boolean forceUpdate) {

        // Chooses the icon source by item type. Types 42, 40, 41 and 32, and folder items, wrap
        // the bitmap already stored on the item's attribute. Type 35 grays and redraws the cached
        // package icon. Every other item goes through getIconDrawable, with type 31 looked up
        // under the clone user.
        Drawable theIcon = null;
        if (itemInfo.getType() == 42
                || itemInfo.getType() == 40
                || itemInfo.getType() == 41) {
            theIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
        } else if (itemInfo.getType() == 32) {
            theIcon = new CopyableBitmapDrawable(mContext.getResources(),
                    itemInfo.getAttribute().getIconBitmap());
        } else if (itemInfo.getType() == 35) {
            // getIconBitmapForPackage reads the package-level key (class ".") in mMemoryCache for
            // the current user only; when nothing is cached the attribute's bitmap is used
            // unchanged.
            Bitmap srcIcon = getInstance().getIconBitmapForPackage(itemInfo.getPackageName3());
            if (srcIcon != null) {
                Bitmap grayBitmap = BitmapUtils.toGrayBitmap(srcIcon);
                Drawable additionDrawable = new CopyableBitmapDrawable(mContext.getResources(), grayBitmap);
                // The grayed bitmap is wrapped and passed through redrawDefaultIcon, so the final
                // icon gets the default-icon treatment on top of the gray conversion.
                grayBitmap = IconProcessUtil.redrawDefaultIcon(mContext, additionDrawable);
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), grayBitmap);
            } else {
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
            }
        } else if (itemInfo.isFolderTypeInfo()) {
            theIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
        } else {
            if (itemInfo.getType() == 31) {// clone icon
                // Clone items use the overload without an ItemAttribute; other items use the one
                // that can retry through itemAttr's intent.
                theIcon = getIconDrawable(itemInfo.getIntent(),
                        CloneAppManager.getInstance().getCloneUserHandle(), itemInfo, forceUpdate , "3");
            } else {
                theIcon = getIconDrawable(itemInfo.getIntent(),
                        itemInfo.getAttribute().getUser(), itemInfo, itemAttr , forceUpdate);
            }
        }
        // Fallback when no icon was produced: for the current user the attribute's drawable is
        // redrawn as a default icon; for any other user it is converted to a bitmap and
        // clone-badged.
        if (theIcon == null) {
            Logger.d(TAG, "getIconDrawable: drawable == null");
            Bitmap bitmap;
            if (UserHandleCompat.getMyUser().equals(itemInfo.
                    getAttribute().getUser())) {
                bitmap = IconProcessUtil.redrawDefaultIcon(mContext, itemInfo.getAttribute().getIconDrawable());
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), bitmap);
            } else {
                bitmap = CloneAppManager.getInstance().badgeCloneIcon(mContext
                        , IconProcessUtil.drawableToBitmap(itemInfo.getAttribute().getIconDrawable()), MorphIconPresenter.sDefaultIconStatus);
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), bitmap);
            }
        }
        return theIcon;
    }

    /**
     * resolve iconDrawable
     *
     * @param itemInfo       ItemInfo.
     * @param forceUpdate     forceUpdate
     * @return The Drawable.
     */
    public Drawable getItemDrawableWithTheme(ItemInfo2 itemInfo ,  boolean forceUpdate) {

        // Same type dispatch as getItemDrawable, with two theme-related differences: the bitmap of
        // types 42, 40 and 41 is validated, and type 32 is rebuilt after a theme change.
        Drawable theIcon = null;
        if (itemInfo.getType() == 42
                || itemInfo.getType() == 40
                || itemInfo.getType() == 41) {
            CopyableBitmapDrawable folderIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
            // fall back to the default icon when the folder bitmap is not usable
            if (!IconProcessUtil.isBitmapValid(BitmapUtils.drawableToBitmap(folderIcon))) {
                // An unusable folder bitmap is replaced by the launcher resource redrawn as a
                // default icon, wrapped with null Resources unlike the other branches.
                Bitmap defaultBitmap = IconProcessUtil.redrawDefaultIcon(mContext, mContext.getResources().getDrawable(2131231903));
                theIcon = new CopyableBitmapDrawable(null, defaultBitmap);
            } else {
                theIcon = folderIcon;
            }
        } else if (itemInfo.getType() == 32) {
            // After a theme change type 32 leaves theIcon null, which sends it to the fallback
            // below; there the redrawn bitmap is also written back to the attribute so later reads
            // get the re-themed icon.
            if (!LauncherEnvironmentManager.getInstance().isThemeChanged()) {
                theIcon = new CopyableBitmapDrawable(mContext.getResources(),
                        itemInfo.getAttribute().getIconBitmap());
            }
        } else if (itemInfo.getType() == 35) {
            Bitmap srcIcon = getInstance().getIconBitmapForPackage(itemInfo.getPackageName3());
            if (srcIcon != null) {
                Bitmap grayBitmap = BitmapUtils.toGrayBitmap(srcIcon);
                Drawable additionDrawable = new CopyableBitmapDrawable(mContext.getResources(), grayBitmap);
                grayBitmap = IconProcessUtil.redrawDefaultIcon(mContext, additionDrawable);
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), grayBitmap);
            } else {
                theIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
            }
        } else if (itemInfo.isFolderTypeInfo()) {
            theIcon = new CopyableBitmapDrawable(mContext.getResources(), itemInfo.getAttribute().getIconBitmap());
        } else {
            if (itemInfo.getType() == 31) {
                // Both calls use the overload without an ItemAttribute; the "1" and "2" tags tell
                // clone and ordinary items apart in traces.
                theIcon = getIconDrawable(itemInfo.getIntent(),
                        CloneAppManager.getInstance().getCloneUserHandle(), itemInfo, forceUpdate,"1");
            } else {
                theIcon = getIconDrawable(itemInfo.getIntent(),
                        itemInfo.getAttribute().getUser(), itemInfo, forceUpdate,"2");
            }
        }
        if (theIcon == null) {
            Logger.d(TAG, "getIconDrawable: drawable == null");
            Bitmap bitmap;
            if (UserHandleCompat.getMyUser().equals(itemInfo.
                    getAttribute().getUser())) {
                bitmap = IconProcessUtil.redrawDefaultIcon(mContext, itemInfo.getAttribute().getIconDrawable());
            } else {
                bitmap = CloneAppManager.getInstance().badgeCloneIcon(mContext
                        , IconProcessUtil.drawableToBitmap(itemInfo.getAttribute().getIconDrawable()), MorphIconPresenter.sDefaultIconStatus);
            }
            // Unlike getItemDrawable, the wrap happens once after choosing the bitmap, so the
            // write-back check below sees the same bitmap that was wrapped.
            theIcon = new CopyableBitmapDrawable(mContext.getResources(), bitmap);
            // The write-back happens only for type 32, only after a theme change, and only when a
            // bitmap was produced; other types keep their stored attribute bitmap.
            if (itemInfo.getType() == 32 && LauncherEnvironmentManager.getInstance().isThemeChanged()
                    && bitmap != null) {
                Logger.d(TAG, "download icon theme change");
                itemInfo.getAttribute().setIconBitmap(bitmap);
            }

        }
        return theIcon;
    }


    /**
     * Get IconBitmap For Package
     *
     * @param packageName Package name.
     *
     * @return return The bitmap.
     */
    public Bitmap getIconBitmapForPackage(String packageName) {
        // Returns null for a null package; otherwise reads the package-level key for the current
        // user from mMemoryCache, decoding its stored bytes.
        if (null == packageName) {
            return null;
        }
        ComponentName componentName = buildComponentName(packageName);
        return getCachedIcon(componentName);
    }

    /**
     * @param loader loader
     * @param systemActivities  the system activities
     * @param caller caller
     */
    public final void preloadAppIcons(LauncherModel loader, List<LauncherActivityWrapper> systemActivities, String caller) {
        // Builds icons only for components with no entry in mMemoryCache yet. After each build it
        // rebinds the workspace item found for the package or, when there is none, each folder
        // shortcut with that component, through loader.bindItemForFlag.
        for (int i = 0; i < systemActivities.size(); i++) {
            LauncherActivityWrapper info = systemActivities.get(i);
            ComponentName componentName = info.getComponentName();
            ComponentUserKey compKey = new ComponentUserKey(componentName, info.getUserHandle());
            Logger.dRateLimited(TAG, "preloadAppIconFromSystem compKey:" + compKey + ",caller:" + caller);
            // The key is built before the null check, so a null component is only logged and then
            // skipped.
            if (mMemoryCache.get(compKey) == null && componentName != null) {
                TraceHelper.INSTANCE.beginTraceWithResult("preloadAppIconFromSystem_" + componentName);
                // updateIconEntry passes no item and container -1, so the new entry always lands
                // in mMemoryCache and the check above will skip this component next time.
                updateIconEntry(info);
                ItemInfo2 item = loader.findSystemPackageItem(compKey.componentName.getPackageName());
                if (item != null) {
                    loader.bindItemForFlag(item, true);
                } else {
                    ArrayList<ItemInfo2> itemsAll = loader.findFolderShortcuts(compKey.componentName);
                    if (itemsAll != null) {
                        for (ItemInfo2 shortcutItem : itemsAll) {
                            if (shortcutItem != null) {
                                loader.bindItemForFlag(shortcutItem, true);
                            }
                        }
                    }
                }
                TraceHelper.INSTANCE.endTraceInstance();
            }
        }
    }

    /**
     * @param loader loader
     */
    public final void preloadAppInfo(final LauncherModel loader) {
        // Work runs on AppExecutors so the caller does not wait. The pooled thread is raised to
        // foreground priority for the duration and set back to its old priority at the end.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                int oldThreadPriority = Process.getThreadPriority(Process.myTid());
                Logger.d(TAG, "preloadAppInfo currentPriority: " + oldThreadPriority + ",tid:" + Process.myTid());
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

                //初始化最新的（多分辨率，桌面分辨率、加载方式等）资源目录信息。
                TraceHelper.INSTANCE.beginTraceWithResult("preloadAppInfo_getRealtimeResOnInit");
                LauncherEnvironmentManager instance = LauncherEnvironmentManager.getInstance();
                // Resource initialisation runs first; isAppIconResChanged is read only after it.
                instance.initRealtimeResOnInit();
                TraceHelper.INSTANCE.endTraceInstance();
                boolean isChanged = instance.isAppIconResChanged();
                Logger.d(TAG, "preloadAppInfo isAppIconResChanged:" + isChanged);
                // When icon resources changed, icons are rebuilt with first-screen apps first;
                // otherwise only the version-code map is warmed and stored icons are left alone.
                // Either branch clears mIsUpdatingIconCache when it finishes.
                if (isChanged) {
                    long firstScreenId = getFirstScreenIdFromDb();
                    Set<ComponentName> firstScreenActivities = queryFirstScreenAppComponents(firstScreenId);
                    //预加载应用图标
                    prepareAndLoadIcons(loader, firstScreenActivities);
                } else {
                    //预加载应用版本号
                    doPreloadVersionCode();
                }
                Process.setThreadPriority(oldThreadPriority);
            }
        });
    }


    /**
     * Walks every launcher activity of every profile and calls getAppVersionCode for its package.
     * That call fills the loader's version map for packages missing from it, and later repeats of
     * a package with a positive version are answered from the map. Clears mIsUpdatingIconCache at
     * the end.
     */
    public final void doPreloadVersionCode() {
        TraceHelper.INSTANCE.beginTraceWithResult("preloadAppVersionCode");
        List<UserHandleCompat> profiles = mUserManager.getProfiles();
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(mContext);
        for (UserHandleCompat user : profiles) {
            List<LauncherActivityInfo> infos = launcherApps.getActivityList(null, user);
            if (infos != null) {
                Logger.d(TAG, "preloadAppVersionCode apps size: " + infos.size());
                for (int i = 0; i < infos.size(); i++) {
                    String packageName = infos.get(i).getComponentName().getPackageName();
                    getAppVersionCode(packageName);
                }
            }
        }
        Logger.d(TAG, "preloadAppVersionCode end");
        mIsUpdatingIconCache = false;
        TraceHelper.INSTANCE.endTraceInstance();
    }


    /**
     * preload Icon In First Screen
     *
     * @param loader loader
     * @param firstScreenApps firstScreenApps
     */
    public final void prepareAndLoadIcons(final LauncherModel loader, Set<ComponentName> firstScreenApps) {
        // Collects launcher activities across all profiles and splits them by whether their
        // component is in firstScreenApps. Membership is tested on the component alone, so the
        // same app in another profile also counts as first-screen. First-screen icons are then
        // built before all the others.
        TraceHelper.INSTANCE.beginTraceWithResult("prepareAndLoadIconFromSystem");
        List<UserHandleCompat> profiles = mUserManager.getProfiles();
        Logger.d(TAG, "prepareAndLoadIconFromSystem profilesSize: " + profiles.size());
        List<LauncherActivityWrapper> firstScreenItems = new ArrayList<>();
        List<LauncherActivityWrapper> otherScreenItems = new ArrayList<>();

        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(mContext);
        for (UserHandleCompat user : profiles) {
            List<LauncherActivityInfo> infos = launcherApps.getActivityList(null, user);
            if (infos != null) {
                Logger.d(TAG, "prepareAndLoadIconFromSystem apps size: " + infos.size());

                for (int i = 0; i < infos.size(); i++) {
                    LauncherActivityWrapper info = new LauncherActivityWrapper(infos.get(i));
                    // An empty firstScreenApps, for example when the workspace query found
                    // nothing, sends every activity to the other-screen list; all icons are still
                    // built, just without priority.
                    if (firstScreenApps.contains(info.getComponentName())) {
                        firstScreenItems.add(info);
                    } else {
                        otherScreenItems.add(info);
                    }
                }
            }
        }

        int firstScreenItemsSize = firstScreenItems.size();
        int otherScreenItemsSize = otherScreenItems.size();
        Logger.d(TAG, "prepareAndLoadIconFromSystem firstScreenItemsSize:" + firstScreenItemsSize + ",otherScreenItemsSize:" + otherScreenItemsSize);
        //加载第一屏应用图标
        TraceHelper.INSTANCE.beginTraceWithResult("loadFirstScreenIcons_" + firstScreenItemsSize);
        preloadAppIcons(loader, firstScreenItems, "firstScreen");
        TraceHelper.INSTANCE.endTraceInstance();
        //加载非第一屏应用图标
        TraceHelper.INSTANCE.beginTraceWithResult("loadOtherScreenIcons_" + otherScreenItemsSize);
        preloadAppIcons(loader, otherScreenItems, "otherScreen");
        TraceHelper.INSTANCE.endTraceInstance();
        // The flag is cleared only after both batches finish, so a non-loading updateIconCache
        // issued meanwhile is ignored.
        mIsUpdatingIconCache = false;
        Logger.d(TAG, "updateIconCache versionCodeSize:" + loader.getIdMapSize());
        // Closes the trace opened at the start of the method; the two batch traces are nested
        // inside it.
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * 加载天气和怪兽模式的数据
     */
    public final void loadWeatherAndMonsterData() {
        // Refreshes weather data and then the mode state, in that order, inside one executor task
        // off the caller's thread.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                TraceHelper.INSTANCE.beginTraceWithResult("getWeatherInfoData");
                WeatherManager.getInstance(LauncherApplication.getInstance()).refreshWeatherData();
                TraceHelper.INSTANCE.endTraceInstance();

                TraceHelper.INSTANCE.beginTraceWithResult("updateMonsterMode");
                MonsterModeManager.getInstance().refreshMode(mContext);
                TraceHelper.INSTANCE.endTraceInstance();

            }
        });
    }


    /**
     * Put Byte Data To Cache
     *
     * @param container container::Screen
     * @param component Component Name
     * @param data      icon data
     * @param userHandle User
     * @param title the title.
     * @param curVersion  curVersion
     */
    public void putByteDataToCache(long container, ComponentName component, byte[] data,
                                   UserHandleCompat userHandle, String title, int curVersion) {
        // Accepts stored icon bytes for one component and user, or rebuilds the icon when the
        // bytes cannot be used. The target map is mHotseatCache for container -101 and
        // mMemoryCache otherwise.
        TraceHelper.INSTANCE.beginTraceWithResult("putByteDataToCache_" + (data != null) + "_title_" + title);
        if (container == -101L) {
            Logger.d(TAG, "putByteDataToCache hotseat,title:" + title + "; comp= " +
                    component + "; user= " + userHandle + "; data= " + data + "; appversion= " + curVersion);
        } else {
            Logger.d(TAG, "putByteDataToCache: container= " + container + ",title:" + title + "; comp= " +
                    component + "; user= " + userHandle + "; data= " + data + "; appversion= " + curVersion);
        }

        // A null component is ignored; nothing is stored or rebuilt.
        if (component == null) {
            return;
        }

        // The fresh entry carries the version from getAppVersionCode plus the current density and
        // theme id; its appVersion is compared with curVersion below.
        IconCacheKey cacheEntry = createCacheEntry(component.getPackageName());
        ConcurrentHashMap<ComponentUserKey, IconCacheKey> referenceCache = mMemoryCache;
        if (container == -101L) {
            referenceCache = mHotseatCache;
        }

        // Null bytes, or a curVersion that differs from the package's current version, trigger a
        // rebuild from the activity through updateIconForActivity, which forwards container.
        // Example: bytes saved for version 5 while getAppVersionCode now returns 6 are discarded
        // and rebuilt. updateIconCache passes null bytes, so its items always take this path.
        if (data == null || cacheEntry.appVersion != curVersion) {
            LauncherActivityWrapper info = LauncherAppsCompat2.getInstance(mContext).
                    getLauncherActivityInfo(component, userHandle);
            updateIconForActivity(info, container);
        } else {
            // Both forms are kept: the raw bytes and the bitmap decoded from them, so
            // getDrawableFromCache can skip decoding.
            cacheEntry.icon = data;
            Bitmap origBitmap = BitmapUtils.bytesToBitmap(data, "putByteDataToCache");
            cacheEntry.bitmap = origBitmap;
            // The decoded bitmap must be at least the minimum icon size in both dimensions.
            // Example: if getMinIconSize returns 96, a 72x72 bitmap fails the check and the icon
            // is rebuilt from the activity instead of stored.
            if ((origBitmap != null)
                    && (origBitmap.getWidth() >= LauncherEnvironmentManager.getInstance().getMinIconSize())
                    && (origBitmap.getHeight() >= LauncherEnvironmentManager.getInstance().getMinIconSize())) {
                ComponentUserKey compKey = new ComponentUserKey(component, userHandle);
                // An existing entry for the key is left untouched, so these bytes never replace an
                // icon already in the map.
                if (!referenceCache.containsKey(compKey)) {
                    TraceHelper.INSTANCE.beginTraceWithResult("memoryCache.put: " + compKey);
                    referenceCache.put(compKey, cacheEntry);
                    TraceHelper.INSTANCE.endTraceInstance();
                }
            } else {
                Logger.w(TAG, "iconBitmap has illegal width or height!, get it again!");
                LauncherActivityWrapper info = LauncherAppsCompat2.getInstance(mContext).
                        getLauncherActivityInfo(component, userHandle);
                updateIconForActivity(info, container);
            }
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * Affects mMemoryCache only; an entry for the same key in mHotseatCache stays.
     */
    public void removeFromMemoryCache(ComponentUserKey key) {
        if (mMemoryCache.containsKey(key)) {
            mMemoryCache.remove(key);
        }
    }

    /**
     * save version code for packageName
     *
     * @param loader loader
     * @param packageName packageName
     * @param newVersionCode newVersionCode
     */
    public void saveAppVersionCode(LauncherModel loader, String packageName, int newVersionCode) {
        // Writes straight into the loader's id map; getAppVersionCode and
        // createCacheEntryWithVersion both store through here.
        loader.putIdForKey(packageName, newVersionCode);
    }

    /**
     * @param isLoading isLoading
     * @param caller caller
     */
    public void updateIconCache(final boolean isLoading, String caller) {
        // A loading call always proceeds; a non-loading call proceeds only when no warm-up has set
        // mIsUpdatingIconCache.
        Logger.d(TAG, "updateIconCache inDataWorker:" + isLoading + ",caller:" + caller + ",mIsUpdatingIconCache:" + mIsUpdatingIconCache);
        if (isLoading || !mIsUpdatingIconCache) {
            mIsUpdatingIconCache = true;
            LauncherModel loader = LauncherModel.getInstance(LauncherApplication.getInstance());
            // The clone user id is loaded before any icon is built below, whichever branch runs.
            CloneAppManager.getInstance().loadCloneUserId(mContext);

            if (!isLoading) {
                // Outside loading, the icon preload and the weather and mode refresh are each
                // queued on the executor and this call returns at once.
                preloadAppInfo(loader);
                loadWeatherAndMonsterData();
            } else {
                //获取工作空间数据列表和小部件数据列表
                final VersionedList<ItemInfo2> workspaceItemList = loader.getWorkspaceItemList();
                final VersionedList firstScreenItems = new VersionedList<ItemInfo2>();
                final VersionedList otherScreenItems = new VersionedList<ItemInfo2>();
                long firstScreenId = loader.getDefaultScreenId();
                //根据第一屏标识，查看第一屏和第一屏之外的应用
                ItemPartitioner.partitionItems(firstScreenId, workspaceItemList, firstScreenItems, otherScreenItems);

                final VersionedList<ItemInfo2> hotseatItems = loader.getHotseatItems();

                final int firstScreenItemsCount = firstScreenItems.size();
                final int otherScreenItemsCount = otherScreenItems.size();
                final int hotseatItemsCount = hotseatItems.size();

                final VersionedList widgetCells = loader.getWidgetCells();
                Logger.d(TAG, "updateIconCache--->workspaceItemsCount:" + workspaceItemList.size()
                        + ",firstScreenId:" + firstScreenId + ",firstScreenItemsCount:" + firstScreenItemsCount
                        + ",otherScreenItemsCount:" + otherScreenItemsCount + ",hotseatItemsCount:" + hotseatItemsCount);

                // Runs last, on AllAppLoadingThread. Only type 30 items are processed. Null bytes
                // and version 0 make putByteDataToCache rebuild each icon, and the item's order
                // index is passed as the container, so -101 items go to the hotseat map.
                final Runnable loadOtherScreenTaskForDataWorker = new Runnable() {
                    public void run() {
                        TraceHelper.INSTANCE.beginTraceWithResult("otherScreen updateIconCache");
                        for (int i = 0; i < otherScreenItems.size(); i++) {
                            final ItemInfo2 info = (ItemInfo2) otherScreenItems.get(i);
                            if (info.getType() == 30) {
                                putByteDataToCache(info.getOrderIndex(), info.getComponent2(),
                                        null, info.getUserHandle(), "" + info.getTitle(), 0);
                            }
                        }
                        TraceHelper.INSTANCE.endTraceInstance();
                    }
                };
                // Runs first, on DataWorkerThread. Widget cells are processed first: each icon
                // drawable is turned into an icon-sized bitmap, redrawn as a default icon when the
                // cell has a component, and stored back on its attribute. Then first-screen type
                // 30 items and hotseat type 30 items are rebuilt.
                final Runnable loadFirstScreenTaskForDataWorker = new Runnable() {
                    public void run() {

                        for (int j = 0; j < widgetCells.size(); ++j) {
                            ShortcutItemInfo info = (ShortcutItemInfo) widgetCells.get(j);
                            if (info != null) {
                                Drawable shortcutDrawable = info.getAttribute().getIconDrawable();
                                Bitmap bitmap = IconProcessUtil.toIconSizeBitmap(mContext, shortcutDrawable);
                                if (info.getComponent2() != null) {
                                    bitmap = IconProcessUtil.redrawDefaultIcon(mContext, new CopyableBitmapDrawable(mContext.getResources(), bitmap));
                                }
                                info.getAttribute().setIconBitmap(bitmap);
                            }
                        }
                        //加载第一屏上
                        TraceHelper.INSTANCE.beginTraceWithResult("firstScreen updateIconCache");
                        for (int j = 0; j < firstScreenItems.size(); j++) {
                            final ItemInfo2 info = (ItemInfo2) firstScreenItems.get(j);
                            if (info.getType() == 30) {
                                putByteDataToCache(info.getOrderIndex(), info.getComponent2(),
                                        null, info.getUserHandle(), "" + info.getTitle(), 0);
                            }
                        }
                        TraceHelper.INSTANCE.endTraceInstance();
                        //加载hotseat应用
                        TraceHelper.INSTANCE.beginTraceWithResult("hotseat updateIconCache");
                        for (int i = 0; i < hotseatItems.size(); i++) {
                            final ItemInfo2 info = (ItemInfo2) hotseatItems.get(i);
                            if (info.getType() == 30) {
                                putByteDataToCache(info.getOrderIndex(), info.getComponent2(),
                                        null, info.getUserHandle(), "" + info.getTitle(), 0);
                            }
                        }
                        TraceHelper.INSTANCE.endTraceInstance();
                        // The other-screen task is posted only after the first screen and the
                        // hotseat are done, so those icons are ready first.
                        AllAppLoadingThread.getInstance().post(loadOtherScreenTaskForDataWorker);
                    }
                };

                DataWorkerThread.getInstance().post(loadFirstScreenTaskForDataWorker);
            }
        }
    }

    /**
     * @param activityInfo activityInfo
     */
    public IconCacheKey updateIconEntry(LauncherActivityWrapper activityInfo) {
        // Builds and stores the icon for one activity under its own component and user and returns
        // the filled entry, or null when either is missing. No item and container -1 are passed,
        // so the entry always goes to mMemoryCache.
        if (activityInfo.getComponentName() != null && activityInfo.getUserHandle() != null) {
            ComponentUserKey compKey =
                    new ComponentUserKey(activityInfo.getComponentName(), activityInfo.getUserHandle());
            IconCacheKey newCacheEntry = createCacheEntry(activityInfo.getComponentName().getPackageName());
            addOrUpdateIconCache(compKey, newCacheEntry, activityInfo, null, "5");
            return newCacheEntry;
        } else {
            Logger.d(TAG, "update iconDrawable comp or user is null, comp = "
                    + activityInfo.getComponentName()
                    + ", user = " + activityInfo.getUserHandle());
        }
        return null;
    }


    /**
     * @param cn cn
     */
    public void refreshAppIcon(ComponentName cn) {
        // Resolves the component's launch intent in the current user only, then rebuilds the icon
        // with the activity's current icon passed as the source drawable.
        UserHandleCompat myUserHandle = UserHandleCompat.getMyUser();
        LauncherAppsCompat2 launcherApps = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        if (launcherApps != null) {
            LauncherActivityWrapper info = launcherApps.resolveActivity(AppInfo.createLaunchIntent(cn), myUserHandle);
            if (info != null) {
                Drawable drawable = info.getIcon(0);
                IconCache.getInstance().updateIconWithDrawable(info, drawable);
            }
        }
    }

    /**
     * Update Activity Icon
     *
     * @param activityInfo ActivityInfo
     */
    public void updateActivityIcon(LauncherActivityInfo activityInfo) {
        // A null activity is logged and ignored; otherwise it is wrapped and rebuilt through
        // updateIconEntry, landing in mMemoryCache.
        if (activityInfo == null) {
            Logger.e(TAG, "activityInfo is null!!!");
            return;
        }
        LauncherActivityWrapper info = new LauncherActivityWrapper(activityInfo);
        updateIconEntry(info);
    }

    /**
     * update Icon For Activity
     *
     * @param activityInfo activityInfo
     * @param container container
     */
    public void updateIconForActivity(LauncherActivityWrapper activityInfo, long container) {
        // Unlike updateIconEntry, the container is forwarded, so putByteDataToCache rebuilds for
        // container -101 can reach mHotseatCache (subject to the loading rules in
        // addOrUpdateIconCacheEntry).
        if (activityInfo == null) {
            Logger.d(TAG, "activityInfo == null");
            return;
        }
        if (activityInfo.getComponentName() != null && activityInfo.getUserHandle() != null) {
            ComponentUserKey compKey =
                    new ComponentUserKey(activityInfo.getComponentName(), activityInfo.getUserHandle());
            IconCacheKey newCacheEntry = createCacheEntry(activityInfo.getComponentName().getPackageName());
            addOrUpdateIconCacheEntry(compKey, newCacheEntry, activityInfo, null, "7", container, null);
        } else {
            Logger.d(TAG, "update iconDrwable comp or user is null, comp = "
                    + activityInfo.getComponentName()
                    + ", user = " + activityInfo.getUserHandle());
        }
    }

    /**
     * update IconWith Drawable
     *
     * @param activityInfo activityInfo
     * @param drawable  drawable
     */
    public void updateIconWithDrawable(LauncherActivityWrapper activityInfo , Drawable drawable) {
        // Goes through updateStyledIcon, so the given drawable replaces the activity's icon as the
        // source; a dynamic icon component still uses its generated bitmap, because that is tried
        // first.
        if (activityInfo.getComponentName() != null && activityInfo.getUserHandle() != null) {
            ComponentUserKey compKey =
                    new ComponentUserKey(activityInfo.getComponentName(), activityInfo.getUserHandle());
            IconCacheKey newCacheEntry = createCacheEntry(activityInfo.getComponentName().getPackageName());
            updateStyledIcon(compKey, newCacheEntry, activityInfo, null, drawable);
        } else {
            Logger.d(TAG, "update iconDrwable comp or user is null, comp = "
                    + activityInfo.getComponentName()
                    + ", user = " + activityInfo.getUserHandle());
        }
    }

    /**
     * update Icon For User,
     *
     * @param activityInfo activityInfo
     * @param user  for user
     */
    public void updateIconForUser(LauncherActivityWrapper activityInfo , UserHandleCompat user) {
        // The key uses the supplied user rather than the activity's own, so the activity's icon is
        // stored under another profile's key; all three of component, activity user and user must
        // be non-null.
        if (activityInfo.getComponentName() != null && activityInfo.getUserHandle() != null
                && user != null) {
            ComponentUserKey compKey =
                    new ComponentUserKey(activityInfo.getComponentName(), user);
            IconCacheKey newCacheEntry = createCacheEntry(activityInfo.getComponentName().getPackageName());
            addOrUpdateIconCache(compKey, newCacheEntry, activityInfo, null, "6");
        } else {
            Logger.d(TAG, "update iconDrwable comp or user is null, comp = "
                    + activityInfo.getComponentName() + ", user = "
                    + activityInfo.getUserHandle() + ", userHandleCompat: " + user);
        }
    }

    @Nullable
    public Drawable updateStyledIcon(ComponentUserKey compKey , IconCacheKey newCacheEntry, LauncherActivityWrapper activityInfo ,
                                     @Nullable ItemInfo2 appInfo , @Nullable Drawable originDrawable) {
        // Container -1 plus the given drawable: hotseat handling then depends only on appInfo's
        // order index, and a non-null originDrawable is used as the icon source.
        return addOrUpdateIconCacheEntry(compKey, newCacheEntry, activityInfo, appInfo, "IconStyleChd" , -1, originDrawable);
    }

    /**
     * add or update icon cache
     *
     * @param compKey      compKey
     * @param newCacheEntry newCacheEntry
     * @param activityInfo activityInfo
     * @param appInfo   appInfo
     * @param traceTag  traceTag
     *
     * @return return
     */
    @Nullable
    public final Drawable addOrUpdateIconCache(ComponentUserKey compKey , IconCacheKey newCacheEntry, LauncherActivityWrapper activityInfo
            , @Nullable ItemInfo2 appInfo, String traceTag) {
        // Container -1 and no source drawable: the icon comes from a dynamic icon or the activity
        // itself, and hotseat handling depends only on appInfo.
        return addOrUpdateIconCacheEntry(compKey, newCacheEntry, activityInfo, appInfo, traceTag, -1, null);
    }

    /**
     * create or update icon in cache
     *
     * @param compKey      compKey
     * @param newCacheEntry newCacheEntry
     * @param activityInfo activityInfo
     * @param appInfo   appInfo
     * @param traceTag  traceTag
     * @param container container
     * @param originDrawable icon to use instead of the activity icon, may be null
     *
     * @return Drawable
     */
    @Nullable
    public final Drawable addOrUpdateIconCacheEntry(ComponentUserKey compKey, IconCacheKey newCacheEntry, LauncherActivityWrapper activityInfo
            , @Nullable ItemInfo2 appInfo, String traceTag, long container, Drawable originDrawable) {
        // Loading, workspace and theme state are read once here, so the flattening and map choice
        // below all work from the same snapshot.
        boolean isLoading = LauncherEnvironmentManager.getInstance().isLoading();
        boolean isWhenCollectionInit = LauncherLoadManager.getInstance(LauncherApplication.getInstance()).isWorkspaceLoaded();
        boolean isThemeChanged = LauncherEnvironmentManager.getInstance().isThemeChanged();
        // An icon counts as hotseat when the container is -101 or, with any container, when the
        // item's order index is -101.
        boolean isHotseatIcon = (container == -101L) || (appInfo != null && appInfo.getOrderIndex() == -101L);
        StringBuilder fullTag = new StringBuilder();
        fullTag.append("addOrUpdateIconCache_");
        if (appInfo != null) {
            fullTag.append(appInfo.getTitle());
        } else {
            fullTag.append("nu-ll");
        }
        fullTag.append("container_");
        fullTag.append(container);
        fullTag.append("_");
        fullTag.append(traceTag);
        // The caller-stack log is written only when Logger's rate-limit flag is set; the trace
        // label is always opened.
        if (Logger.isRateLimited) {
            Logger.dWithCallers(TAG, "addOrUpdateIconCache------>traceTag:" + fullTag + ",compKey:" + compKey);
        }
        TraceHelper.INSTANCE.beginTraceWithResult(fullTag.toString());
        Bitmap iconBitmap = null;
        // Dynamic icon components get their generated bitmap and skip source selection entirely;
        // the clone step and the map store below still run for them.
        Drawable drawable = loadIconFromPackage(compKey.componentName, newCacheEntry, isLoading, isThemeChanged);
        if (drawable == null) {
            Drawable srcIconDrawable;
            // A caller-supplied drawable, as from refreshAppIcon or updateIconWithDrawable, is
            // used instead of fetching the activity's icon.
            if (originDrawable != null) {
                srcIconDrawable = originDrawable;
            } else {
                StringBuilder traceTagBuilder = new StringBuilder();
                traceTagBuilder.append("loadfwkIcon");
                if (compKey.componentName != null) {
                    traceTagBuilder.append("_");
                    traceTagBuilder.append(compKey.componentName.getPackageName());
                }
                TraceHelper.INSTANCE.beginTraceWithResult(traceTagBuilder.toString());
                srcIconDrawable = activityInfo.getIcon(0);
                TraceHelper.INSTANCE.endTraceInstance();
            }
            if (srcIconDrawable == null) {
                Logger.d(TAG, "addOrUpdateIconCache: srcIconDrawable == null");
                // The outer trace is closed before this early return so its begin and end stay
                // paired; nothing is stored and null is returned.
                TraceHelper.INSTANCE.endTraceInstance();
                return null;
            }

            // The two app store activities take their badged icon at the current dpi bucket and
            // pass it through redrawDefaultIcon instead of redrawIcon.
            if (SmartShowIconManager.appStoreAppActivity.equals(activityInfo.getComponentName()) ||
                    SmartShowIconManager.appStoreGameActivity.equals(activityInfo.getComponentName())) {
                Drawable appStoreIcon = activityInfo.getBadgedIcon(LauncherEnvironmentManager.getDpiBucket());
                Bitmap appStoreBitmap = IconProcessUtil.redrawDefaultIcon(LauncherApplication.getInstance(), appStoreIcon);
                drawable = new CopyableBitmapDrawable(mContext.getResources(), appStoreBitmap);
                flattenBitmapToEntry(newCacheEntry, appStoreBitmap, isLoading, isThemeChanged);
            } else {
                iconBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                        compKey.componentName.getPackageName(),
                        compKey.componentName.getClassName(),
                        srcIconDrawable);
                // An invalid redrawn bitmap is replaced only when the activity's label is non-null
                // and empty; then the launcher's default drawable is redrawn in its place. With
                // any other label the invalid bitmap is wrapped and stored as is.
                if (!IconProcessUtil.isBitmapValid(iconBitmap)) {
                    Logger.e(TAG, "addOrUpdateIconCache: icon is invalid !");
                    CharSequence labels = activityInfo.getLabel();
                    if (labels != null && labels.toString().isEmpty()) {
                        Logger.e(TAG, "addOrUpdateIconCache: label is invalid !");
                        Drawable defaultIcon = mContext.getResources().getDrawable(2131231903, null);
                        iconBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                                compKey.componentName.getPackageName(),
                                compKey.componentName.getClassName(),
                                defaultIcon);
                    }
                }
                drawable = new CopyableBitmapDrawable(mContext.getResources(), iconBitmap);
                flattenBitmapToEntry(newCacheEntry, iconBitmap, isLoading, isThemeChanged);
            }
        }

        /*clone app deal with icon*/
        if (CloneAppManager.getInstance().getCloneUserId(mContext) == UserUtils.getUserId(compKey.user.getUserHandle())) {
            PackageManager clonePM = SystemServices.getPackageManager();
            if (activityInfo.getUserHandle() != null) {
                iconBitmap = CloneAppManager.getCloneAppIconFromPackageManager(mContext, clonePM,
                        activityInfo.getComponentName().getPackageName(),
                        activityInfo.getComponentName().getClassName(),
                        activityInfo.getIcon(0),
                        activityInfo.getUserHandle().getUserHandle());
            }
            if (iconBitmap == null) {
                Logger.d(TAG, "get clone app icon by self.");
                iconBitmap = CloneAppManager.getInstance().badgeCloneIcon(LauncherApplication.getInstance(),
                        IconProcessUtil.drawableToBitmap(drawable),
                        MorphIconPresenter.sDefaultIconStatus);
            }
            drawable = new CopyableBitmapDrawable(mContext.getResources(), iconBitmap);
            flattenBitmapToEntry(newCacheEntry, iconBitmap, isLoading, isThemeChanged);
        }

        ConcurrentHashMap<ComponentUserKey, IconCacheKey> referenceCache = mMemoryCache;
        Logger.dRateLimited(TAG, "addOrUpdateIconCache isLauncherLoading:" + isLoading + ",isWhenCollectionInit:"
                + isWhenCollectionInit + ",isThemeChanged:" + isThemeChanged + ",isHotseatIcon:" + isHotseatIcon);
        // Hotseat entries are stored only while loading, while isWorkspaceLoaded reports true, or
        // after a theme change; otherwise referenceCache becomes null and the drawable is returned
        // without caching. Example: a hotseat icon rebuilt with all three flags false is returned
        // but not stored.
        if (isHotseatIcon) {
            if (isLoading || isWhenCollectionInit || isThemeChanged) {
                referenceCache = mHotseatCache;
            } else {
                referenceCache = null;
            }

            Logger.d(TAG, "addOrUpdateIconCache hotseat compKey:" + compKey + ",entry:" + newCacheEntry);
        }
        if (referenceCache != null) {
            // put replaces any existing entry for the key, unlike putByteDataToCache, which keeps
            // what is already there.
            referenceCache.put(compKey, newCacheEntry);
        }
        TraceHelper.INSTANCE.endTraceInstance();
        return drawable;

    }

    /**
     * put package name and bitmap
     *
     * @param packageName packageName
     * @param bitmap bitmap
     */
    public void putIconToMemoryCache(String packageName, Bitmap bitmap) {

        // Stores a supplied bitmap under the package-level key (class ".", current user), the key
        // getIconBitmapForPackage and getCachedIcon read. The bitmap is redrawn first, and any
        // existing entry is replaced. A null package or bitmap does nothing.
        if (packageName != null) {
            if (bitmap != null) {
                ComponentName componentName = new ComponentName(packageName, ".");
                ComponentUserKey compKey = new ComponentUserKey(componentName, UserHandleCompat.getMyUser());
                IconCacheKey cacheKey = createCacheEntry(packageName);
                Drawable drawable = new CopyableBitmapDrawable(mContext.getResources(), bitmap);
                Bitmap iconBitmap = IconProcessUtil.redrawIcon(LauncherApplication.getInstance().getApplicationContext(),
                        compKey.componentName.getPackageName(),
                        compKey.componentName.getClassName(),
                        drawable);
                flattenBitmapToEntry(cacheKey, iconBitmap, LauncherEnvironmentManager.getInstance().isLoading(), LauncherEnvironmentManager.getInstance().isThemeChanged());
                Logger.d(TAG, "put mMemoryCache compKey:" + compKey + ", entry:" + cacheKey + ", package:" + packageName);
                mMemoryCache.put(compKey, cacheKey);
            }
        }
    }

    /**
     * Empties both maps; the next lookups miss and rebuild through addOrUpdateIconCacheEntry.
     */
    public void clearCache() {
        Logger.d(TAG, "clear");
        mMemoryCache.clear();
        mHotseatCache.clear();
    }


    /**
     * Drops decoded bitmaps from entries in both maps but keeps their bytes, so later reads decode
     * from bytes.
     */
    public void clearIconCacheBitmap() {
        TraceHelper.INSTANCE.beginTraceWithResult("clearIconCacheBitmap");
        Collection<IconCacheKey> textMapValues = mMemoryCache.values();
        for (IconCacheKey iconCacheKey : textMapValues) {
            if (iconCacheKey.bitmap != null) {
                iconCacheKey.bitmap = null;
            }
        }
        textMapValues = mHotseatCache.values();
        for (IconCacheKey iconCacheKey : textMapValues) {
            if (iconCacheKey.bitmap != null) {
                iconCacheKey.bitmap = null;
            }
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * Decode the bitmap of every memory cache entry that only has icon data.
     */
    public void createIconBitmapEntries() {
        // Only mMemoryCache is visited; hotseat entries keep a null bitmap until they are decoded
        // on lookup.
        TraceHelper.INSTANCE.beginTraceWithResult("createIconBitmapEntry");
        Set<ComponentUserKey> componentNames = mMemoryCache.keySet();
        for (ComponentUserKey componentName : componentNames) {
            IconCacheKey iconCacheKey = mMemoryCache.get(componentName);
            byte[] icon = iconCacheKey.icon;
            if (icon != null && iconCacheKey.bitmap == null) {
                iconCacheKey.bitmap = BitmapUtils.bytesToBitmap(icon, "createIconBitmapEntry");
            }
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * flatten the Bitmap to the icon
     * @param entry IconCacheKey
     * @param iconBitmap bitmap
     * @param isLoading isLoading
     * @param isThemeChanged isThemeChanged
     */
    public final void flattenBitmapToEntry(IconCacheKey entry, Bitmap iconBitmap, boolean isLoading, boolean isThemeChanged) {
        // Bytes are skipped only when icon caching is disallowed and the launcher is loading or
        // the theme changed; in every other case they are written. The bitmap is kept only while
        // loading or after a theme change. Example: caching allowed, not loading, theme unchanged
        // stores bytes and no bitmap. Caching disallowed while loading stores the bitmap but no
        // bytes.
        if (!LauncherEnvironmentManager.getInstance().isIconCacheAllowed() && (isLoading || isThemeChanged)) {
            Logger.d(TAG, "flattenBitmapToEntry do nothing");
        } else {
            entry.icon = BitmapUtils.flattenBitmap(iconBitmap);
        }

        if (isLoading || isThemeChanged) {
            entry.bitmap = iconBitmap;
        }
    }

    /**
     * Re-encodes bytes from every decoded bitmap in both maps, overwriting existing bytes; entries
     * without a bitmap keep whatever bytes they had.
     */
    public void flattenIconCacheBitmaps() {
        Set<Map.Entry<ComponentUserKey, IconCacheKey>> cacheSet = mMemoryCache.entrySet();

        Set<Map.Entry<ComponentUserKey, IconCacheKey>> cacheHotseatSet = mHotseatCache.entrySet();

        StringBuilder traceLabel = new StringBuilder();
        traceLabel.append("flattenIconCacheBmpSize_").append(cacheSet.size()).append("_H_").append(cacheHotseatSet.size());
        TraceHelper.INSTANCE.beginTraceWithResult(traceLabel.toString());
        Logger.d(TAG, "flattenIconCacheBitmap cacheSize:" + traceLabel.toString());

        for (Map.Entry<ComponentUserKey, IconCacheKey> componentNameEntry : cacheSet) {
            ComponentUserKey user = componentNameEntry.getKey();
            IconCacheKey iconCacheKey = componentNameEntry.getValue();
            Bitmap bitmap = iconCacheKey.bitmap;
            if (bitmap != null) {
                iconCacheKey.icon = BitmapUtils.flattenBitmap(bitmap);
            } else {
                Logger.d(TAG, "flattenIconCacheBitmap :" + user);
            }
        }
        for (Map.Entry<ComponentUserKey, IconCacheKey> componentNameEntry : cacheHotseatSet) {
            ComponentUserKey user = componentNameEntry.getKey();
            IconCacheKey iconCacheKey = componentNameEntry.getValue();
            Bitmap bitmap = iconCacheKey.bitmap;
            if (bitmap != null) {
                iconCacheKey.icon = BitmapUtils.flattenBitmap(bitmap);
            }
        }
        Logger.d(TAG, "flattenIconCacheBitmap end");
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * get app Version Code for package name, save idMap if not exist.
     *
     * @param packageName packageName
     *
     * @return the version code.
     */
    public int getAppVersionCode(String packageName) {
        // Reads the loader's version map first; a value of zero or less, missing or stored,
        // triggers a lookup through LauncherUtilities that is saved back. Example: first call for
        // a package gives 0, say version 12 is looked up and saved, and the next call returns 12
        // from the map. A package whose real version is zero or less is looked up on every call.
        int id;
        LauncherModel loader = LauncherModel.getInstance(LauncherApplication.getInstance());
        id = loader.getIdForKey(packageName);
        if (id <= 0) {
            id = LauncherUtilities.getPackageVersionCode(packageName);
            saveAppVersionCode(loader, packageName, id);
        }

        return id;
    }


    /**
     * get Bitmap From memory Cache
     *
     * @param itemInfo itemInfo
     * @param compKey  compKey
     * @param entry    entry
     *
     * @return bitmap
     */
    public final Bitmap getBitmapFromCache(ItemInfo2 itemInfo, ComponentUserKey compKey,
                                           IconCacheKey entry) {
        // The map is chosen by the item's order index (-101 picks mHotseatCache); a null compKey
        // or a missing key returns null.
        ConcurrentHashMap<ComponentUserKey, IconCacheKey> referenceCache = mMemoryCache;
        Bitmap iconBitmap;
        if (itemInfo != null && itemInfo.getOrderIndex() == -101L) {
            referenceCache = mHotseatCache;
        }

        if (compKey != null && referenceCache.containsKey(compKey)) {
            IconCacheKey cacheKey = referenceCache.get(compKey);
            // Only an entry equal to the freshly built one is used. The stored bitmap is ignored
            // and the bytes are decoded on every call.
            if (entry.equals(cacheKey)) {
                String strTag = "DrawableFromCacheO_";
                if (compKey.componentName != null) {
                    strTag = "DrawableFromCacheO_" + compKey.componentName.getPackageName();
                }
                iconBitmap = BitmapUtils.bytesToBitmap(cacheKey.icon, strTag);
                return iconBitmap;
            }
        }
        return null;
    }

    /**
     * @param container  container
     * @param component  component
     */
    public byte[] getByteDataFromCache(long container, ComponentUserKey component) {
        // Returns the stored bytes for the key from the map chosen by container. Otherwise it
        // rebuilds the icon through updateIconEntry and returns the new bytes; that rebuild is
        // stored in mMemoryCache, not mHotseatCache, even for container -101.
        TraceHelper.INSTANCE.beginTraceWithResult("getByteDataFromCache= " + component);
        Logger.d(TAG, "getByteDataFromCache: container= " + container + "; comp= " + component);
        byte[] data = null;
        try {
            ConcurrentHashMap<ComponentUserKey, IconCacheKey> referenceCache = mMemoryCache;
            if (container == -101L) {
                referenceCache = mHotseatCache;
            }

            if (referenceCache.containsKey(component)) {

                IconCacheKey cacheEntry = referenceCache.get(component);
                if (cacheEntry != null) {
                    data = cacheEntry.icon;

                    // An empty byte array counts as missing and triggers the rebuild below.
                    if (data != null && data.length == 0) {
                        data = null;
                    }
                }
            }

            Logger.d(TAG, "getByteDataFromCache: data= " + data + "; comp.componentName= " + component.componentName);
            if (data == null && component.componentName != null) {
                LauncherActivityWrapper activityInfo =
                        LauncherAppsCompat2.getInstance(mContext).getLauncherActivityInfo(
                                component.componentName, component.user);

                IconCacheKey cacheKey = updateIconEntry(activityInfo);
                if (cacheKey != null) {
                    data = cacheKey.icon;
                }
                Logger.d(TAG, "getByteDataFromCache: data= " + data + ",cacheEntry:" + cacheKey);
            }
        } catch (Exception e) {
            Logger.eWithCallers(TAG, "getByteDataFromCache error");
        }
        TraceHelper.INSTANCE.endTraceInstance();
        return data;
    }


    /**
     * create cache entry
     *
     * @param packageName packageName
     *
     * @return IconCacheKey
     */
    public IconCacheKey createCacheEntry(String packageName) {
        // Fills only the fields used for comparison: the version from getAppVersionCode (which may
        // query the package), the density as a string and the theme id. The icon and bitmap stay
        // unset for callers to fill.
        IconCacheKey iconEntry = new IconCacheKey();
        iconEntry.appVersion = getAppVersionCode(packageName);
        iconEntry.density = String.valueOf(LauncherEnvironmentManager.getInstance().getCurrentDensity());
        iconEntry.themeId = ThemeUtils.getThemeId();
        return iconEntry;
    }

    /**
     * create cache entry
     *
     * @param packageName packageName
     * @param version version
     *
     * @return IconCacheKey
     */
    public IconCacheKey createCacheEntryWithVersion(String packageName, int version) {
        // Unlike createCacheEntry, the given version is trusted and also saved to the loader's
        // version map, replacing whatever value was there.
        IconCacheKey iconEntry = new IconCacheKey();
        iconEntry.appVersion = version;
        saveAppVersionCode(LauncherModel.getInstance(LauncherApplication.getInstance()), packageName, version);
        iconEntry.density = String.valueOf(LauncherEnvironmentManager.getInstance().getCurrentDensity());
        iconEntry.themeId = ThemeUtils.getThemeId();
        return iconEntry;
    }

    /**
     * get Cached Icon
     *
     * @param cn cn packageName.
     *
     * @return return The bitmap .
     */
    public Bitmap getCachedIcon(ComponentName cn) {
        // Reads the current user's entry in mMemoryCache only and decodes its bytes; no version,
        // density or theme check is made.
        if (null == cn) {
            return null;
        }
        ComponentUserKey key = new ComponentUserKey(cn, UserHandleCompat.getMyUser());
        if (mMemoryCache.get(key) != null) {
            Logger.d(TAG, "find icon from cache:" + key);
            return BitmapUtils.bytesToBitmap(mMemoryCache.get(key).icon, "getCacheIcon_" + cn.getPackageName());
        }
        Logger.d(TAG, "not find icon from cache:" + key);
        return null;
    }

    /**
     * resolve Icon Drawable
     *
     * @param packageName packageName
     *
     * @return return The bitmap
     */
    public Bitmap getDefaultIconForPackage(String packageName) {
        // Builds a fresh icon without the base option and without touching either map.
        return loadLauncherIcon(packageName, false);
    }

    /**
     * load launcher icon
     * @param packageName pkg name
     * @param isBase add base icon color
     * @return bitmap
     */

    public Bitmap loadLauncherIcon(String packageName, boolean isBase) {
        // Uses the first launcher activity the package manager returns for the package. An empty
        // result or any exception falls back to the platform default icon redrawn with empty
        // package and class names, and nothing is cached.
        Bitmap newBitmap;
        PackageManager pm = SystemServices.getPackageManager();
        ResolveInfo resolveInfo = null;
        Drawable loadIcon = null;
        String className = "";
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        try {
            List list = pm.queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                resolveInfo = (ResolveInfo) list.get(0);
                loadIcon = resolveInfo.loadIcon(pm);

                if (loadIcon == null) {
                    loadIcon = getDefaultIcon();
                }

                if (resolveInfo.activityInfo != null) {
                    // targetActivity is set only when the resolved activity is an alias, so
                    // className can be null here.
                    className = resolveInfo.activityInfo.targetActivity;
                    newBitmap = IconProcessUtil.redrawIconBySystem(mContext, packageName, className, loadIcon, isBase);
                } else {
                    newBitmap = IconProcessUtil.redrawIconBySystem(mContext, "", "", loadIcon, isBase);
                }
            } else {
                Logger.d(TAG, "list is empty");
                loadIcon = getDefaultIcon();
                newBitmap = IconProcessUtil.redrawIconBySystem(mContext, "", "", loadIcon, isBase);
            }
        } catch (Exception e1) {
            Logger.dWithThrowable(TAG, "getDefalutIcon:", e1);
            loadIcon = getDefaultIcon();
            newBitmap = IconProcessUtil.redrawIconBySystem(mContext, "", "", loadIcon, isBase);
        }

        return newBitmap;
    }

    /**
     * resolve iconDrawable
     *
     * @param itemInfo       ItemInfo.
     * @param forceUpdate     forceUpdate
     * @param compKey Component
     * @param newCacheEntry    IconCacheKey
     *
     * @return Drawable
     */
    public final Drawable getDrawableFromCache(ItemInfo2 itemInfo , boolean forceUpdate ,
                                               ComponentUserKey compKey,
                                               IconCacheKey newCacheEntry) {
        // The map is picked by the item's order index (-101 selects mHotseatCache). A hit requires
        // the stored entry to equal newCacheEntry; its decoded bitmap is preferred, and the stored
        // bytes are decoded when there is none. A missing key, a mismatch or undecodable bytes all
        // give null.
        TraceHelper.INSTANCE.beginTraceWithResult("getDrawableFromCache= " + compKey +
                "; container= " + (itemInfo != null ? Long.valueOf(itemInfo.getOrderIndex()) : null));
        Bitmap iconBitmap;
        Drawable resultIconDrawable = null;
        ConcurrentHashMap<ComponentUserKey, IconCacheKey> referenceCache = mMemoryCache;
        if (itemInfo != null && itemInfo.getOrderIndex() == -101L) {
            referenceCache = mHotseatCache;
            Logger.dWithCallers(TAG, "getDrawableFromCache: comp= " + compKey + ",comeIn entry:" + newCacheEntry + ",memoryCache:" + referenceCache.size());
        }
        // This trace only records whether the key is present and what is stored; it is opened and
        // closed at once.
        TraceHelper.INSTANCE.beginTraceWithResult("memoryCache.containsKey(comp)= "
                        + referenceCache.containsKey(compKey)
                        + "; memoryCache.get(comp)= "
                        + referenceCache.get(compKey)
        );
        TraceHelper.INSTANCE.endTraceInstance();
        if (referenceCache.containsKey(compKey)) {

            IconCacheKey cacheEntry = referenceCache.get(compKey);
            if (newCacheEntry.equals(cacheEntry)) {
                String strTag = "DrawableFromCache_";
                if (compKey != null && compKey.componentName != null) {
                    strTag = "DrawableFromCache_" + compKey.componentName.getPackageName();
                }
                iconBitmap = cacheEntry.bitmap;

                if (itemInfo != null && itemInfo.getOrderIndex() == -101L) {
                    Logger.d(TAG, "getDrawableFromCache: comp= " + compKey + ";bitmap= " + iconBitmap);
                }
                if (iconBitmap == null) {
                    iconBitmap = BitmapUtils.bytesToBitmap(cacheEntry.icon, strTag);
                }
                if (iconBitmap == null) {
                    // The outer trace is closed before this early return, keeping the begin and
                    // end calls paired.
                    TraceHelper.INSTANCE.endTraceInstance();
                    return null;
                }
                resultIconDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), iconBitmap);
            }
        }
        TraceHelper.INSTANCE.endTraceInstance();
        return resultIconDrawable;
    }

    public final Drawable loadIconFromPackage(ComponentName component, IconCacheKey newCacheEntry, boolean isLoading, boolean isThemeChanged) {
        // Handles only components DynamicIconBase recognises: their generated bitmap is flattened
        // into the entry and wrapped. Anything else, a null entry or a null bitmap yields null,
        // and the caller then uses the activity icon.
        if (DynamicIconBase.isDynamicIconComponent(component)) {
            DynamicIconBase dynamicIcon = DynamicIconBase.forComponent(component, LauncherApplication.getInstance());
            if (dynamicIcon != null) {
                final Bitmap bitmap = dynamicIcon.createBitmap(LauncherApplication.getInstance());
                if (newCacheEntry != null && bitmap != null) {
                    Drawable drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                    flattenBitmapToEntry(newCacheEntry, bitmap, isLoading, isThemeChanged);
                    return drawable;
                }
            }
        }
        return null;
    }

    /**
     * get existing cache icon
     * @param itemInfo itemInfo
     * @return bitmap from the memory cache, or null
     */
    public Bitmap getExistingCacheIcon(ItemInfo2 itemInfo) {
        // Reads mMemoryCache with the item's component and its attribute's user and decodes the
        // stored bytes, with no version check; hotseat entries are not consulted.
        if (itemInfo == null) {
            return null;
        }
        ComponentName cn = itemInfo.getComponent2();
        if (null == cn) {
            return null;
        }
        ComponentUserKey key = new ComponentUserKey(cn, itemInfo.getAttribute().getUser());
        if (mMemoryCache.get(key) != null) {
            Logger.d(TAG, "find icon from cache:" + key);
            return BitmapUtils.bytesToBitmap(mMemoryCache.get(key).icon, "ExistCacheIcon_" + cn.getPackageName());
        }
        Logger.d(TAG, "not find icon from cache:" + key);
        return null;
    }


    /**
     *
     * @param firstScreenId firstScreenId
     *
     * @return component names of the apps on the first screen and in the hotseat
     */
    public final Set<ComponentName> queryFirstScreenAppComponents(long firstScreenId) {
        // Builds one raw query over the current workspace table. It selects type 30 or 31 rows
        // that are on screen firstScreenId in any container, in container -101, or inside a type
        // 10 row that itself sits in container -100 on that screen or in container -101. Example:
        // firstScreenId 3 takes screen-3 apps plus those in folders on screen 3.
        Set<ComponentName> firstScreenApps = new HashSet<>();
        LauncherProvider provider = LauncherProvider.getInstance();
        // Without a provider an empty set is returned, so prepareAndLoadIcons treats every app as
        // other-screen.
        if (provider != null) {
            String contentURI = TableManager.getCurrentWorkspaceTable().getTableName();
            StringBuilder selectionSb = new StringBuilder();
            selectionSb.append("select ")
                    .append("title")
                    .append(",")
                    .append("intent")
                    .append(",")
                    .append("screen")
                    .append(" from ")
                    .append(contentURI)
                    .append(" where (").append("itemType").append(" == ")
                    .append(30)
                    .append(" or ").append("itemType").append(" == ")
                    .append(31)
                    .append(")")
                    .append(" and ")
                    .append("(").append("screen").append(" == ").append(firstScreenId)
                    .append(" or ").append("container").append(" == ").append(-101)
                    .append(" or ").append("container").append(" in (")
                    .append("select ").append("_id").append(" from ").append(contentURI)
                    .append(" where ").append("itemType").append(" == ")
                    .append(10)
                    .append(" and (").append("(").append("container")
                    .append(" == ").append(-100)
                    .append(" and ").append("screen").append(" == ").append(firstScreenId).append(")")
                    .append(" or ").append("container").append(" == ").append(-101).append("))) order by ")
                    .append("screen");
            Logger.d(TAG, "getFirstScreenAppInfos tableName:" + contentURI + ",firstScreenId:" + firstScreenId + ",querySql:" + selectionSb.toString());
            TraceHelper.INSTANCE.beginTraceWithResult("getFirstScreenAppInfos");
            Cursor locationCursor = provider.rawQuery(selectionSb.toString());
            try {
                while (locationCursor != null && locationCursor.moveToNext()) {
                    ContentValues value = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(locationCursor, value);
                    String intentDescription = value.getAsString("intent");
                    long screenId = value.getAsLong("screen");
                    String title = value.getAsString("title");
                    // The intent column is parsed as a flattened component name; values not in
                    // package/class form give null and are skipped.
                    ComponentName componentName = ComponentName.unflattenFromString(intentDescription);
                    if (componentName != null) {
                        firstScreenApps.add(componentName);
                    }
                    Logger.dRateLimited(TAG, "getFirstScreenAppInfos title:" + title + ",screenId:" + screenId + ",intentDescription:" + intentDescription + ",componentName:" + componentName);
                }
            } catch (Exception e) {
                Logger.e(TAG, " getFirstScreenAppInfos,there has an Exception:" , e);
            } finally {
                CommonUtils2.closeQuietly(locationCursor);
            }
            Logger.d(TAG,"getFirstScreenAppInfos locationCursorSize:" + (locationCursor != null ? locationCursor.getCount() : -1) + ",firstScreenApps:" + firstScreenApps.size());
            TraceHelper.INSTANCE.endTraceInstance();
        }
        return firstScreenApps;
    }

}
