/*
 * Provides a lazily created singleton that, when blur-related data changes, maps an int change
 * code to a content URI under BlurAppContentProvider's prefix. It then issues an empty update on
 * that URI from WhiteListHelper's handler. The provider answers the update with an immediate
 * change notification on the same URI, so observers of one list or switch are told without any
 * data being written.
 */
package com.android.quickstep.vivo.recents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;

public class BlurAppChangedUtils {
    private static final String TAG = "BlurAppChangedUtils";
    /**
     * Change codes 101 to 106. getUri maps each one to the matching path constant of
     * BlurAppContentProvider, and the provider's query rows reuse the same codes in their type
     * column.
     */
    public static final int RECENTS_BLUR_APP = 101;
    public static final int PRIVACY_SETTING_SWITCH = 102;
    public static final int DYNAMIC_SETTING_SWITCH = 103;
    public static final int CLOSED_RECENTS_BLUR_APP = 104;
    public static final int DYNAMIC_PRIVACY_APP = 105;
    public static final int LOCK_APP = 106;

    private static final Object S_LOCK = new Object();
    /**
     * 单例
     */
    private static BlurAppChangedUtils sInstance;

    private Context mContext;

    /**
     * Creation is double-checked under S_LOCK: the outer null test skips locking once the instance
     * exists, and the inner test stops two threads that both saw null from each building one.
     */
    public static BlurAppChangedUtils getInstance() {
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new BlurAppChangedUtils();
                }
            }
        }
        return sInstance;
    }

    public BlurAppChangedUtils() {
        mContext = LauncherApplication.a().getApplicationContext();
    }

    /**
     * Example: PRIVACY_SETTING_SWITCH (102) becomes the prefix followed by
     * /privacy_setting_switch.
     */
    private Uri getUri(int changedType) {
        LogUtils.d(TAG, "getUri " + changedType);
        String typeList = null;
        switch (changedType) {
            case RECENTS_BLUR_APP:
                typeList = BlurAppContentProvider.RECENTS_BLUR_APP;
                break;
            case PRIVACY_SETTING_SWITCH:
                typeList = BlurAppContentProvider.PRIVACY_SETTING_SWITCH;
                break;
            case DYNAMIC_SETTING_SWITCH:
                typeList = BlurAppContentProvider.DYNAMIC_SETTING_SWITCH;
                break;
            case CLOSED_RECENTS_BLUR_APP:
                typeList = BlurAppContentProvider.CLOSED_RECENTS_BLUR_APP;
                break;
            case DYNAMIC_PRIVACY_APP:
                typeList = BlurAppContentProvider.DYNAMIC_PRIVACY_APP;
                break;
            case LOCK_APP:
                typeList = BlurAppContentProvider.SOFTWARE_LOCK_APP;
                break;
            default:
                break;
        }
        return Uri.parse(BlurAppContentProvider.BLUR_APP_URI_PREFIX + typeList);
    }

    /**
     * 数据变化时通知ContentProvider
     * @param changedType 变化的数据类型
     */
    public void notifyBlurAppChanged(int changedType) {
        LogUtils.d(TAG, "notifyBlurAppChanged changedType： " + changedType);
        // The resolver call runs on WhiteListHelper's handler, not the caller's thread. The empty
        // ContentValues and null selection carry nothing, because the provider's update only fires
        // notifyChange.
        WhiteListHelper.getInstance(mContext).getWhiteListHandler().post(() -> {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = getUri(changedType);
            LogUtils.d(TAG, "notifyBlurAppChanged uri " + uri);
            resolver.update(uri, new ContentValues(), null);
        });
    }
}
