/*
 * Builds an alphabetically sorted list of launchable apps for the main user and the double-app
 * user, and keeps it current as packages and wallpaper settings change. The broadcast receivers
 * only post messages to the handler H, and H's cases change mContentInfos, re-sort it and then
 * notify the registered observers. init builds the list from launcher-activity queries, while
 * fillLockAndUnlockList splits a given list into locked and unlocked lists. unRegister only acts
 * after register has run, because mIsRegistered guards it.
 */
package com.android.quickstep.vivo.recents.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import com.android.quickstep.recents.settings.RecentOptsContentInfo;
import com.android.quickstep.recents.settings.AppLabelCache;

public class RecentOptsListHelper {

	public static final String SETTINGS_PACKAGE = "com.android.settings";
	/**
	 * Both packages are skipped only in initContentInfo's double-app pass; addContentInfo does not
	 * check them.
	 */
	public static final String ABNORMAL_DOUBLE_APP_EX = "com.android.chrome";
    private static final String TAG = "RecentOptsListHelper";

    private Context mContext;
	private PackageManager mPackageManager;
	private static int COLOR_TONE_UNKNOW = -1; // 判定属于TONE为Warm还是Cold
	private static int COLOR_TONE_WARM = 1; // 判定属于TONE为Warm还是Cold
	/**
	 * With no initializer this is 0; of these tones only COLOR_TONE_UNKNOW is read here, as the
	 * starting tone and as the default for a missing extra.
	 */
	private static int COLOR_TONE_COLD;// 判定属于TONE为Warm还是Cold
	private static int COLOR_TONE_NEUTER = 2; // 判定属于TONE为Neuter
	/**
	 * Last tone seen; a broadcast repeating it is dropped, so an unchanged wallpaper causes no
	 * rebuild. One without a "tone" extra reads -1, which equals the start value, so it is ignored
	 * until a real tone arrives.
	 */
	private int mWallpaperColorTone = COLOR_TONE_UNKNOW;

	private boolean mIsRegistered = false;

	// the icon needs to refresh in these conditions.
	private static final int MSG_REFRESH_WHEN_PKG_ADDED = 10002;
	private static final int MSG_REFRESH_WHEN_PKG_REMOVED = 10003;
	private static final int MSG_REFRESH_WHEN_DUAL_PKG_ADDED = 10004;
	/**
	 * Also posted for icon radius changes; both are handled by a full rebuild of the list.
	 */
	private static final int MSG_REFRESH_WHEN_WALLPAPER_CHANGED = 10005;

	private H mHandler;
	/**
	 * A HashSet, so an observer registered twice is kept and notified once.
	 */
	private HashSet<Observer> mObservers = new HashSet<Observer>();
	public interface Observer{
		public void onRecentContentChange();
	}

	/**
	 * The wrapper locks single calls only; for-each over it needs a synchronized block on the list
	 * itself.
	 */
	public List<RecentOptsContentInfo> mContentInfos =
			Collections.synchronizedList(new ArrayList<RecentOptsContentInfo>());

	/** The apps kept from being cleared (locked), and the others, for the app-lock screen. */
	public List<RecentOptsContentInfo> mLockContentInfos =
			Collections.synchronizedList(new ArrayList<RecentOptsContentInfo>());
	public List<RecentOptsContentInfo> mUnlockContentInfos =
			Collections.synchronizedList(new ArrayList<RecentOptsContentInfo>());

	static class ComparatorApps implements Comparator{

		/**
		 * A new ComparatorApps is made per sort, so each sort uses a Collator for the default
		 * locale at that moment. Labels then order by that locale's rules, not by raw char codes.
		 */
		private final Collator sCollator = Collator.getInstance();
		@Override
		public int compare(Object lhs, Object rhs) {
				String label = ((RecentOptsContentInfo)lhs).getAppLabel();
				String label1 = ((RecentOptsContentInfo)rhs).getAppLabel();
				return sCollator.compare(label, label1);
		}
	}

	/**
	 * H is created here with no Looper argument, so it binds to the calling thread's looper, and
	 * all list changes from broadcasts run on that thread.
	 */
	public RecentOptsListHelper(Context ctx){
		mContext = ctx;
		mPackageManager = ctx.getPackageManager();
		mHandler = new H();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String pkgName = null;
            LogUtils.i(TAG, "receive action: " + action);
			if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
				// Package broadcasts carry a "package:" URI whose scheme-specific part is the
				// package name.
				pkgName = intent.getData().getSchemeSpecificPart();
	           LogUtils.i(TAG, "packageName: " + pkgName);
	           // Each message carries a single package name, so pending messages are kept and
	           // every install in a burst is handled.
	           Message msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_PKG_ADDED,
	                   pkgName);
	           mHandler.sendMessage(msg);
			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
				pkgName = intent.getData().getSchemeSpecificPart();
				// EXTRA_REPLACING is true when the removal is part of an update; the ADDED
				// broadcast that follows re-adds the entry.
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                LogUtils.i(TAG, "packageName: " + pkgName + "  replacing: " + replacing);
				Message msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_PKG_REMOVED);
				Bundle bundle = new Bundle();
				bundle.putString("pkg", pkgName);
				bundle.putBoolean("replacing", replacing);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} else if ("vivo.intent.action.WALLPAPER_COLORTONE".equals(action)) {

	               int tone = intent.getIntExtra("tone", COLOR_TONE_UNKNOW);
	               LogUtils.i(TAG, "color tone = " + tone);
	               if (mWallpaperColorTone == tone) {
	                   return;
	               } else {
	                   mWallpaperColorTone = tone;
	                   // Any pending rebuild is dropped first, so a burst of tone changes
	                   // collapses into one rebuild, unlike package messages.
	                   mHandler.removeMessages(MSG_REFRESH_WHEN_WALLPAPER_CHANGED);
	                   Message msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_WALLPAPER_CHANGED);
	                   mHandler.sendMessage(msg);
	               }
	        } else if ("vivo.intent.action.ICON_RADUIS_CHANGE".equals(action)) {
                  mHandler.removeMessages(MSG_REFRESH_WHEN_WALLPAPER_CHANGED);
                  Message msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_WALLPAPER_CHANGED);
                  mHandler.sendMessage(msg);
           }
		}
	};


    /**
     * Handles the double-app user's package events. Removals carry "dual" true, so only the dual
     * entry of that package is removed. REPLACED and CHANGED match the filter but reach neither
     * branch, so they are logged and dropped.
     */
    BroadcastReceiver mDuplicateAppBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pkgName = null;
            Message msg = null;
            LogUtils.i(TAG, "mDuplicateAppBroadcastReceiver receive broadcast, action = " + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                pkgName = intent.getData().getSchemeSpecificPart();
                LogUtils.i(TAG, "packageName: " + pkgName);
                msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_DUAL_PKG_ADDED, pkgName);
                mHandler.sendMessage(msg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                pkgName = intent.getData().getSchemeSpecificPart();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                LogUtils.i(TAG, "packageName: " + pkgName + "  replacing: " + replacing);
                msg = mHandler.obtainMessage(MSG_REFRESH_WHEN_PKG_REMOVED);
                Bundle bundle = new Bundle();
                bundle.putString("pkg", pkgName);
                bundle.putBoolean("replacing", replacing);
                bundle.putBoolean("dual", true);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    };

    // Listens for package changes of the double app user.
    public void registerDoubleAppReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    	intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    	intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    	intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
    	
        intentFilter.addDataScheme("package");
        
        intentFilter.setPriority(1000);
        
        // With a null scheduler, delivery runs on the main thread; only broadcasts for the
        // double-app user's id reach this receiver.
        mContext.registerReceiverAsUser(mDuplicateAppBroadcastReceiver,
            new UserHandle(DoubleAppUtils.getDoubleAppUserId()), intentFilter, null, null);
    }

    public void unRegister(){
		if(mIsRegistered){
			// One unregisterReceiver call removes both filters that registerBroadcast gave
			// mReceiver.
			mContext.unregisterReceiver(mReceiver);
			mContext.unregisterReceiver(mDuplicateAppBroadcastReceiver); // 双应用监听
			mIsRegistered = false;
		}
	}


	public class H extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_WHEN_PKG_ADDED:
				addContentInfo((String) msg.obj, false);
				sortByLabel(mContentInfos);
				onRecentContentChange();
				break;
			case MSG_REFRESH_WHEN_DUAL_PKG_ADDED:
				addContentInfo((String) msg.obj, true);
				sortByLabel(mContentInfos);
	            onRecentContentChange();
	            break;
			// The replacing and non-replacing paths call the same removal, so an update removes
			// the entry until its ADDED message re-adds it.
			case MSG_REFRESH_WHEN_PKG_REMOVED:
				Bundle bundle = msg.getData();
				boolean replacing = bundle.getBoolean("replacing");
				// Bundle.getBoolean returns false for a missing key, so main-user removals, which
				// set no "dual", match only non-dual entries.
				boolean dual = bundle.getBoolean("dual");
				if (replacing) {
					removeContentInfoReplacing(bundle.getString("pkg"), dual);
					sortByLabel(mContentInfos);
					onRecentContentChange();
				} else {
					removeContentInfo(bundle.getString("pkg"), dual);
					sortByLabel(mContentInfos);
					onRecentContentChange();
				}
				break;
			case MSG_REFRESH_WHEN_WALLPAPER_CHANGED:
			    // Rebuilds the whole list with new entries and refills mContentInfos; the old
			    // entries are not released here.
			    init(false);
			    onRecentContentChange();
				break;
			default:
				break;
			}

		}
	}

	public void register(){
		registerBroadcast();
		registerDoubleAppReceiver();
		// The flag is set only after both registrations return, so if either throws, unRegister
		// stays a no-op.
		mIsRegistered = true;
	}


	/**
	 * Null until initContentInfo's reflective lookup succeeds, so on the first init the main-user
	 * entries are built with a null handle.
	 */
	public UserHandle mDualUserHandle;
	/**
	 * Two passes: main-user launcher activities, then the double-app user's. Entries equal under
	 * RecentOptsContentInfo's equality are added once, so the result has no duplicates.
	 */
	private List<RecentOptsContentInfo> initContentInfo(){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(intent, 0);
		List<RecentOptsContentInfo> contents = new ArrayList<RecentOptsContentInfo>();
		for(ResolveInfo resolveInfo:mApps){
			if (resolveInfo.activityInfo == null) {
				// ignore a invalid app
				continue;
			}
			if (isShowPkgToList(resolveInfo.activityInfo.applicationInfo)) {
				RecentOptsContentInfo info = new RecentOptsContentInfo();
				info.setAppInfo(resolveInfo.activityInfo, false, mPackageManager,mDualUserHandle);
				if (resolveInfo.activityInfo.packageName != null
						&& !contents.contains(info)) {
					contents.add(info);
				}
			} else {
                String settingApp = resolveInfo.activityInfo.packageName;
                try {
                    int uid = mPackageManager.getPackageInfo(settingApp, 0).applicationInfo.uid;
                } catch (Exception e) {
                    LogUtils.e(TAG, "RecentOptsListHelper.initContentInfo e = " + e);
                }
            }
		}

		try {
			final UserManager userManager = (UserManager) mContext
					.getSystemService(Context.USER_SERVICE);
			// UserManager's getDoubleAppUserId is looked up by reflection; if it is missing or
			// fails, the catch below leaves only main-user apps and mDualUserHandle unchanged.
			Method method = UserManager.class.getMethod("getDoubleAppUserId" ,new Class[]{});
			int duplicateAppUserId = (Integer)method.invoke(userManager);
			mDualUserHandle = UserHandle.of(duplicateAppUserId);
			for (ResolveInfo info3 : mPackageManager.queryIntentActivitiesAsUser(intent, 0,
					duplicateAppUserId)) {
				if (ABNORMAL_DOUBLE_APP_EX.equals(info3.activityInfo.packageName)
						|| SETTINGS_PACKAGE.equals(info3.activityInfo.packageName)) {
					// packages excluded from the double app list
					continue;
				}
				// A dual entry is marked true in setAppInfo, which sets it apart from the
				// main-user copy of the same package.
				if (isShowPkgToList(info3.activityInfo.applicationInfo)) {
					RecentOptsContentInfo info = new RecentOptsContentInfo();
					info.setAppInfo(info3.activityInfo, true, mPackageManager, mDualUserHandle);
					if (!contents.contains(info)) {
						contents.add(info);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.i(TAG, " Exception: " + e);
		}

		return contents;
	}

	private void sortByLabel(List<RecentOptsContentInfo> filterInfos){
		// Holding the list's lock makes other synchronized-list calls wait until the sort ends;
		// sort errors are logged and dropped.
		synchronized(filterInfos){
			Comparator cp = new ComparatorApps();
			try {
				Collections.sort(filterInfos, cp);
			} catch (Exception e) {
				LogUtils.i(TAG, "RecentOptsListHelper.sortByLabel, e = " + e);
			}
		}
	}

	/**
	 * Splits the apps into the locked ones (in the lock list, or for a dual app in the dual lock
	 * list) and the others, each sorted by label.
	 */
	public void fillLockAndUnlockList(List<RecentOptsContentInfo> contentInfos,
			List<String> lockAppList, List<String> doubleLockAppList) {
		// Each clear locks its own list; the lock on contentInfos is held only while reading it.
		mLockContentInfos.clear();
		mUnlockContentInfos.clear();
		synchronized (contentInfos) {
			for (RecentOptsContentInfo info : contentInfos) {
				// Dual entries are checked against the dual lock list, others against the normal
				// one. A null list sends every matching entry to the unlocked list.
				List<String> lockList = info.isDual() ? doubleLockAppList : lockAppList;
				if (lockList != null && lockList.contains(info.getAppPkg())) {
					mLockContentInfos.add(info);
				} else {
					mUnlockContentInfos.add(info);
				}
			}
		}
		sortLockAndUnlockListByLabel();
	}

	public void sortLockAndUnlockListByLabel() {
		sortByLabel(mLockContentInfos);
		sortByLabel(mUnlockContentInfos);
	}

    public void release(){
		// Each entry's resources are released, but the entries stay in mContentInfos.
		for (RecentOptsContentInfo recentOptsContentInfo : mContentInfos) {
		    recentOptsContentInfo.releaseResouce();
		}
	}

	public void fillList(List<RecentOptsContentInfo> list){
		if(list != null){
			// Clear and addAll are two separate locked calls, so another thread can see an empty
			// list between them; a null list leaves the contents as they were.
			mContentInfos.clear();
			mContentInfos.addAll(list);
		}
	}

	/**
	 * With skipFillList true the sorted list is only returned and mContentInfos is untouched; H's
	 * rebuild passes false.
	 */
	public List<RecentOptsContentInfo> init(boolean skipFillList){
		List<RecentOptsContentInfo> contInfos = initContentInfo();
		sortByLabel(contInfos);
		if(!skipFillList){
			fillList(contInfos);
		}
		return contInfos;
	}

	private void removeContentInfo(String pkg, boolean dual){
		removeContentInfoReplacing(pkg, dual);
	}

	/**
	 * The loop breaks right after removing, because continuing a for-each over a list changed
	 * inside it throws ConcurrentModificationException. Only the first entry with a matching
	 * package and user is removed. A null pkg throws here.
	 */
	private void removeContentInfoReplacing(String pkg, boolean dual){

		for (RecentOptsContentInfo info: mContentInfos) {
			if (pkg.equals(info.getAppPkg()) && info.isDual() == dual) {
				mContentInfos.remove(info);
				info.releaseResouce();
				// The cached label is dropped by package name alone, whichever user's entry was
				// removed.
				AppLabelCache.getInstance().removeAppLabel(pkg);
				LogUtils.i(TAG, "remove pkg name = " + info.getAppPkg());
				break;
			}
		}
	}

	/**
	 * Adds one entry per enabled launcher activity of pkg not already present, so a package with
	 * two launcher activities can add two entries. Callers re-sort afterwards, since entries are
	 * appended at the end.
	 */
	private void addContentInfo(String pkg, boolean isDoubleApp){
        LogUtils.i(TAG, "addContentInfo, dual = " + isDoubleApp);
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mPackageManager;
		List<ResolveInfo> apps = null;


		if(isDoubleApp){
			// The dual user id comes from DoubleAppUtils here, not from the reflective UserManager
			// call used in initContentInfo.
			apps = pm.queryIntentActivitiesAsUser(intent, 0, DoubleAppUtils.getDoubleAppUserId());
		} else {
			apps = pm.queryIntentActivities(intent, 0);
		}

		for(ResolveInfo info:apps){

			if(isShowPkgToList(info.activityInfo.applicationInfo)){
				if(pkg.equals(info.activityInfo.packageName)){
					RecentOptsContentInfo item = new RecentOptsContentInfo();
					item.setAppInfo(info.activityInfo, isDoubleApp, mPackageManager, mDualUserHandle);
					if (!mContentInfos.contains(item)) {
						mContentInfos.add(item);
						LogUtils.i(TAG, "add pkg name = " + item.getAppPkg());
					}
				}
			}
		}
	}

	/**
	 * True for that one package or when the FLAG_SYSTEM bit is set in flags, e.g. flags 0x1 gives
	 * true and 0x0 gives false for any other package.
	 */
	private boolean systemAppToContrl(ApplicationInfo info){
		if(info.packageName.equals("com.vivo.easyshare")) return true;

		return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}





	//Register a receiver to receive the broadcast with of action can add item or remove item.
	private void registerBroadcast(){

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry "package:" data, so this filter must name the scheme to match
		// them.
		intentFilter.addDataScheme("package");
		mContext.registerReceiver(mReceiver, intentFilter);

		// The tone and radius actions carry no data, and a filter with a data scheme rejects
		// intents without data, so they need a second filter with no scheme.
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("vivo.intent.action.WALLPAPER_COLORTONE");
		intentFilter2.addAction("vivo.intent.action.ICON_RADUIS_CHANGE");
		mContext.registerReceiver(mReceiver, intentFilter2);
	}


	private boolean isShowPkgToList(ApplicationInfo info){
		// Only an explicit DISABLED state hides an app; DEFAULT, ENABLED and the user-disabled
		// states all pass.
		return (info.enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	public void registerObserver(Observer observer) {
		// HashSet.add returns false for an observer already present; the set is left unchanged and
		// only a warning is logged.
		if (!mObservers.add(observer)) {
			LogUtils.w(TAG, "Warning: double register by " + observer);
		}
	}

	public void unregisterObserver(Observer observer) {
		mObservers.remove(observer);
	}

	private void onRecentContentChange() {
		if (mObservers.size() == 0) {
			return;
		}

		// Called from H after each list change, once per registered observer, in HashSet order.
		for (Observer ob : mObservers) {
			ob.onRecentContentChange();
		}
	}
}
