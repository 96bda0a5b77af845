/*
 * Tracks device-management restrictions for the recents screen: which packages stay pinned as
 * persistent tasks, and whether the recent, menu, home and back keys are forbidden. A single
 * shared instance reads these from the custom device policy manager when it is built. It then
 * listens for policy-change broadcasts and re-reads only the restriction named in each broadcast,
 * or everything when the id is 0. Both the full refresh and single updates end in
 * handleVivoCustomPolicyChange, which sets one flag and recomputes the combined recents flag.
 * Reads and updates are skipped when the policy manager is missing or the device is not a custom
 * version.
 */
package com.android.quickstep.custom;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserManager;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.vivo.vgc.VivoVgcFactory;
import com.vivo.vgc.dpm.VivoDevicePolicyManager;

import java.util.ArrayList;
import java.util.List;

public class CustomManager {
    public static final String TAG_QUICKSTEP_CUSTOM = "quickstep_custom";

    public static final int KEY_VIVO_POLICY_RECENT_OR_MENU = 1000;

    public static final String KEY_POLICY = "policy";
    public static final String KEY_POID = "poid";
    public static final String KEY_VIVO_POLICY_RECENT = "recent";
    public static final String KEY_VIVO_POLICY_MENU = "menu";
    public static final String KEY_VIVO_POLICY_BACK = "back";
    public static final String KEY_VIVO_POLICY_HOME = "home";

    public static final String ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED = "vivo.app.action.POLICY_MANAGER_STATE_CHANGED";
    public static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED;

    public static final int VIVO_RESTRICTION_POLICY_PERIPHERAL_ALL = 0;

    /**
     * Lazily created singleton; volatile so the double-checked read in getInstance sees a fully
     * built object.
     */
    private static volatile CustomManager sInstance;
    private static final Object sLock = new Object();

    private Context mContext;
    private VivoDevicePolicyManager mVivoDpm;
    private DevicePolicyManager mDpm;
    /**
     * Package names of persistent tasks for the current user; getPersistApps replaces it with
     * whatever the policy manager returns, so readers check it for null.
     */
    private List<String> mPersistAppsList = new ArrayList<>();

    /**
     * True when either the recent or the menu restriction is set; kept in step by
     * updateRecentForbidState after every single-policy update.
     */
    private boolean mRecentForbidForCustom = false;
    private boolean mRecentForbid = false;
    private boolean mMenuForbid = false;
    private boolean mHomeForbid = false;
    private boolean mBackForbid = false;

    private UserManager mUserManager;

    /**
     * initVgc must run before init, because init ends in initData, and every read there returns
     * early while mVivoDpm is null.
     */
    private CustomManager(Context context) {
        mContext = context;
        initVgc();
        init();
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static CustomManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new CustomManager(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Refreshes the persistent list for the current user; on a non-custom version it returns early
     * and leaves the previous list in place.
     */
    private void getPersistApps() {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "getPersistApps, not custom version, return.");
            return;
        }
        if (mPersistAppsList == null) {
            mPersistAppsList = new ArrayList<>();
        }
        mPersistAppsList.clear();
        // 1503: restriction id of the persistent task list
        mPersistAppsList = mVivoDpm.getRestrictionInfoList(
                null, 1503,
                ActivityManagerWrapper.getInstance().getCurrentUserId());
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "getPersistApps, mPersistAppsList = " + mPersistAppsList);
    }

    /**
     * Full refresh: reloads the persistent list and then all four key restrictions; run at
     * construction, on a broadcast with poId 0 and from reInitIfNeeded.
     */
    public void initData() {
        getPersistApps();
        updateAllVivoPolicy();
    }

    /**
     * Reads the four restrictions for the current user and hands them over as one bundle, so they
     * pass through the same handler as single-policy broadcasts.
     */
    private void updateAllVivoPolicy() {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy, not custom version, return.");
            return;
        }
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy");
        int recent, menu, back, home;
        recent = mVivoDpm.getRestrictionPolicy(null,
                304, ActivityManagerWrapper.getInstance().getCurrentUserId());
        menu = mVivoDpm.getRestrictionPolicy(null,
                303, ActivityManagerWrapper.getInstance().getCurrentUserId());
        back = mVivoDpm.getRestrictionPolicy(null,
                302, ActivityManagerWrapper.getInstance().getCurrentUserId());
        home = mVivoDpm.getRestrictionPolicy(null,
                301, ActivityManagerWrapper.getInstance().getCurrentUserId());
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy, recent = " + recent +
                " menu = " + menu + " back = " + back + " home = " + home);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VIVO_POLICY_RECENT, recent);
        bundle.putInt(KEY_VIVO_POLICY_MENU, menu);
        bundle.putInt(KEY_VIVO_POLICY_BACK, back);
        bundle.putInt(KEY_VIVO_POLICY_HOME, home);
        onVivoCustomPolicyChange(TYPE_ALL_POLICY, bundle);
    }

    /**
     * Every policy method tests mVivoDpm for null before use, and reInitIfNeeded repeats this
     * lookup while it is still null.
     */
    private void initVgc() {
        mVivoDpm = VivoVgcFactory.getDevicePolicyManager();
        mDpm = (DevicePolicyManager) mContext.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
    }

    private void init() {
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED);
        intentFilter.addAction(ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        // Registered before initData, so a change that lands during the initial reads still
        // arrives as a broadcast.
        mContext.registerReceiver(mBroadcastReceiver,
                intentFilter, Context.RECEIVER_EXPORTED);
        initData();
    }

    /**
     * Only the custom policy action is acted on; the device-policy action is registered too but is
     * only logged here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onReceive, action = " + action);
            if (ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which onVivoPolicyChanged treats as a request for
                // a full refresh.
                int poId = intent.getIntExtra("poId", 0);
                onVivoPolicyChanged(poId);
            }
        }
    };

    public boolean isHomeForbid() {
        return mHomeForbid;
    }

    /**
     * A custom type above 0 marks a custom version; with no policy manager the answer is false.
     */
    public boolean isCustomVersion(){
        if (mVivoDpm == null) {
            return false;
        }
        return mVivoDpm.getCustomType() > 0;
    }

    /**
     * Matches the task's package against the persistent list; the Task and String overloads below
     * apply the same lookup.
     */
    public boolean isPersistApps(TaskView taskView) {
        Task task = taskView.getTask();
        String pkgName = "";
        if (task != null) {
            pkgName = task.key.getPackageName();
        }
        return ((mPersistAppsList != null && mPersistAppsList.contains(pkgName)));
    }

    public boolean isPersistApps(Task task) {
        String pkgName = "";
        if (task != null) {
            pkgName = task.key.getPackageName();
        }
        return ((mPersistAppsList != null && mPersistAppsList.contains(pkgName)));
    }

    public boolean isPersistApps(String packageName) {
        if (mPersistAppsList != null) {
            return mPersistAppsList.contains(packageName);
        } else {
            return false;
        }
    }

    public boolean isRecentForbidForCustom() {
        return mRecentForbidForCustom;
    }

    /**
     * onVivoCustomPolicyChange handles only the ALL and VIVO types; any other type is logged and
     * ignored.
     */
    public static final int TYPE_ALL_POLICY = 0;
    public static final int TYPE_VIVO_POLICY = 1;
    public static final int TYPE_DEVICE_POLICY = 2;

    /**
     * For the ALL type the four values are applied in the order recent, menu, back, home; each
     * step recomputes the combined flag, so it is final only after the last step.
     */
    private void onVivoCustomPolicyChange(int type, Bundle dataBundle) {
        if (dataBundle == null) {
            return;
        }
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoCustomPolicyChange, type = " + type);
        if (type == TYPE_VIVO_POLICY) {
            int poId = dataBundle.getInt(KEY_POID);
            int policy = dataBundle.getInt(KEY_POLICY);
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoCustomPolicyChange, poid = " + poId
                    + " policy = " + policy);
            handleVivoCustomPolicyChange(poId, policy);
        } else if (type == TYPE_ALL_POLICY) {
            int recent = dataBundle.getInt(KEY_VIVO_POLICY_RECENT);
            int menu = dataBundle.getInt(KEY_VIVO_POLICY_MENU);
            int back = dataBundle.getInt(KEY_VIVO_POLICY_BACK);
            int home = dataBundle.getInt(KEY_VIVO_POLICY_HOME);
            handleVivoCustomPolicyChange(304, recent);
            handleVivoCustomPolicyChange(303, menu);
            handleVivoCustomPolicyChange(302, back);
            handleVivoCustomPolicyChange(301, home);
        }
    }

    // Restriction ids: 301 home, 302 back, 303 menu, 304 recent
    private void handleVivoCustomPolicyChange(int poId, int policy) {
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "handleVivoCustomPolicyChange, poid = " + poId
                + " policy = " + policy);
        // A policy value of exactly 1 forbids the key, and any other value clears it. Ids outside
        // 301 to 304 change no flag but still recompute the combined flag.
        if (poId == 304) {
            mRecentForbid = (policy == 1);
        } else if (poId == 303) {
            mMenuForbid = (policy == 1);
        } else if (poId == 301) {
            mHomeForbid = (policy == 1);
        } else if (poId == 302) {
            mBackForbid = (policy == 1);
        }
        updateRecentForbidState();
    }

    private void updateRecentForbidState() {
        // Example: a recent policy of 0 and a menu policy of 1 give true, so recents is blocked
        // even though its own restriction is off.
        mRecentForbidForCustom = (mRecentForbid || mMenuForbid);
    }

    /**
     * Handles one broadcast id. For 301 to 304 it re-reads that restriction; for 0 and 1503 it
     * refreshes the data itself and then passes policy 0 on, which sets no flag. Example: poId 303
     * read as 1 sets mMenuForbid and thereby mRecentForbidForCustom.
     */
    private void onVivoPolicyChanged(int poId) {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoPolicyChanged, not custom version, return.");
            return;
        }

        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoPolicyChanged, poId = " + poId);
        int policy = 0;
        switch (poId) {
            case 0:
                initData();
                break;
            case 304:
                policy = mVivoDpm.getRestrictionPolicy(
                        null, 304, ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 303:
                policy = mVivoDpm.getRestrictionPolicy(
                        null, 303, ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 301:
                policy = mVivoDpm.getRestrictionPolicy(
                        null, 301, ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 302:
                policy = mVivoDpm.getRestrictionPolicy(
                        null, 302, ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 1503:
                getPersistApps();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POID, poId);
        bundle.putInt(KEY_POLICY, policy);
        onVivoCustomPolicyChange(TYPE_VIVO_POLICY, bundle);
    }

    /**
     * Runs the whole setup again, including receiver registration and data reads, only while
     * mVivoDpm is still null.
     */
    public void reInitIfNeeded() {
        if (mVivoDpm == null) {
            initVgc();
            init();
            initData();
        }
    }

    public boolean isBackForbid() {
        return mBackForbid;
    }
}
