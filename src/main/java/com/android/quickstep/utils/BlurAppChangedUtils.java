/*
 * Signals changes to recents blur, privacy, dynamic and lock-app data by issuing an empty
 * content-provider update to a URI chosen per change type. A lazily created singleton holds the
 * application context. Callers pass one of the change-type constants to notifyBlurAppChanged,
 * which posts the work to the white-list helper's handler. When that handler runs it, getUri maps
 * the type to a path and the resolver update is issued there.
 */
package com.android.quickstep.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.evmerel.launcher2.LauncherApplication;

public class BlurAppChangedUtils {

    private static final String TAG = "BlurAppChangedUtils";
    // recents blur app 数据变更（添加或者删除）
    public static final int RECENTS_BLUR_APP = 101;
    // 隐私模式开关变更
    public static final int PRIVACY_SETTING_SWITCH = 102;
    // 后台浮现开关变更
    public static final int DYNAMIC_SETTING_SWITCH = 103;
    // 最近任务中关闭 recents blur app 数据变更（添加或者删除）
    public static final int CLOSED_RECENTS_BLUR_APP = 104;
    // recents dynamic privacy_app 数据变更（添加或者删除）
    public static final int DYNAMIC_PRIVACY_APP = 105;
    // recents 软件锁数据变更（添加或者删除）
    public static final int LOCK_APP = 106;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static BlurAppChangedUtils sInstance = null;
    private static final Object S_LOCK = new Object();
    private Context mContext;

    private BlurAppChangedUtils() {
        mContext = LauncherApplication.getInstance().getApplicationContext();
    }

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

    private Uri getUri(int type) {
        LogUtils.d(TAG, "getUri " + type);
        String content = null;
        switch (type) {
            case RECENTS_BLUR_APP:
                content = "/recents_blur_app";
                break;
            case PRIVACY_SETTING_SWITCH:
                content = "/privacy_setting_switch";
                break;
            case DYNAMIC_SETTING_SWITCH:
                content = "/dynamic_setting_switch";
                break;
            case CLOSED_RECENTS_BLUR_APP:
                content = "/closed_recents_blur_app";
                break;
            case DYNAMIC_PRIVACY_APP:
                content = "/dynamic_privacy_app";
                break;
            case LOCK_APP:
                content = "/software_lock_app";
                break;
            default:
                break;
        }
        // An unrecognized type leaves content null, and string concatenation then appends the text
        // "null" to the authority.
        return Uri.parse("content://com.evmerel.launcher2.recents.blurapp" + content);
    }

    public void notifyBlurAppChanged(int changedType) {
        LogUtils.d(TAG, "notifyBlurAppChanged changedType： " + changedType);
        Handler handler = WhiteListHelper.getInstance(mContext).getWhiteListHandler();
        // The lambda captures changedType, so the URI is built and the update issued only when the
        // handler runs it, not at call time.
        handler.post(() -> {
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri uri = getUri(changedType);
            LogUtils.d(TAG, "notifyBlurAppChanged uri " + uri);
            // The ContentValues are empty and the selection is null, so the change type reaches
            // the provider solely through the URI path.
            contentResolver.update(uri, new ContentValues(), null);
        });
    }
}
