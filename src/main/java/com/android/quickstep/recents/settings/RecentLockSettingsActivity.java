/*
 * Shows a settings screen that lists apps in two sections, apps in the speed-up white list
 * (locked) and the rest (unlocked), each row with a switch. onCreate reads the white list, shows a
 * spinner and starts a background task; its result is split into locked and unlocked lists by
 * RecentOptsListHelper and handed to the adapter. Flipping a switch moves the entry between the
 * adapter's two lists, re-sorts them and adds it to or removes it from the white list through
 * WhiteListHelper. An alphabet index bar follows, and scrolls, only the unlocked section.
 * Per-cycle flags reset in onPause make onResume refresh the list and recheck the lock count once
 * each time.
 */
package com.android.quickstep.recents.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.CancellableTask;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.views.IconImageView;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.components.indexbar.VThumbSelector;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialog.VDialog;
import dialog.DialogBuilder;

import app.util3.AlphabetUtils;
import com.android.quickstep.vivo.recents.settings.RecentOptsListHelper;

/**
 * 灵敏后台应用锁行列表的主界面
 */
public class RecentLockSettingsActivity extends Activity {
    private static final String TAG = "RecentsLockSettingsActivity";

    private Context mContext;
    /**
     * Built lazily on the first limit check that needs it, then reused for every later one.
     */
    private VDialog mDialog = null;
    private PackageManager mPackageManager;
    private WhiteListHelper mWhiteListHelper;
    private RecentOptsListHelper mRecentOptsListHelper;
    /**
     * Set once the helper is registered after the first load, so onDestroy unregisters only what
     * was registered.
     */
    private boolean mIsRegistered = false;
    /**
     * Set in onDestroy so that a load result arriving afterwards does not register the helper
     * again.
     */
    private boolean mIsDestroy = false;
    private RecentLockRecyclerAdapter mRecentLockRecyclerAdapter;

    private AppIconLruCache mAppIconLruCache;

    private List<String> mLockAppList = new ArrayList<>();// 进行了加锁操作的App列表
    private List<String> mDoubleLockAppList = new ArrayList<>();
    /**
     * Placeholder icon shown in a row until its real icon is found in the cache.
     */
    private Bitmap mDefaultApp;
    private int mDefaultCacheCount = 16;//默认图标缓存个数
    /**
     * Kept so that onDestroy can cancel the background load.
     */
    private CancellableTask<List<RecentOptsContentInfo>> mCancellableTask = null;

    /**
     * Always a LinearLayoutManager, installed in initVRecyclerView, which updateIndexStatus relies
     * on when it casts.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    private LinearLayout mLoading;
    private VRecyclerView mVRecyclerView;
    private NestedScrollLayout mNestedScrollLayout;
    private VToastThumb mIndicator;
    private VToolbar mVToolbar;

    /**
     * Entries turned off in bulk by the dialog; they keep their rows in the locked section but are
     * drawn with the switch off, until onResume clears this list.
     */
    private List<RecentOptsContentInfo> mAllUnlockAppList = new ArrayList<>();
    private boolean mIsAllUnlockState;
    private boolean mIsLoaded = false;
    /**
     * Limits updateAdapterData to one run between a pause and the next resume; onPause clears it.
     */
    private boolean mIsRefreshList = false;
    /**
     * Limits the automatic lock-count check to once per resume cycle; a tap on a switch bypasses
     * it.
     */
    private boolean mIsCheckedLockLimit = false;
    /**
     * The index bar appears once the unlocked header is at most this many rows below the first
     * visible row, or anywhere above it.
     */
    private final static int UNLOCK_TIP_DISTANCE = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_lock_settings_activity);

        // The application context is used for the helpers, the package manager and toasts, so none
        // of them hold on to this activity.
        mContext = getApplicationContext();
        mRecentOptsListHelper = new RecentOptsListHelper(mContext);
        mPackageManager = mContext.getPackageManager();
        Drawable defaultIcon = mPackageManager.getDefaultActivityIcon();
        boolean forRecents = !FeatureUtils.shouldReplaceMonsterModeSwitcher();
        // The default activity icon is rendered into a bitmap once here and reused as the
        // placeholder for every row.
        mDefaultApp = RecentsUtils.createIconBitmap(mContext, defaultIcon, null, null, forRecents, false);

        mWhiteListHelper = WhiteListHelper.getInstance(mContext);
        // The white list is read before the load starts, because handleResult splits the loaded
        // apps against this list.
        mLockAppList = mWhiteListHelper.getSpeedUpWhiteList();

        initTitleView();
        mLoading = findViewById(R.id.loading);
        VProgressBar progressBar = mLoading.findViewById(R.id.progress);
        progressBar.v(true);
        // The spinner stays up until handleResult hides it.
        mLoading.setVisibility(View.VISIBLE);
        mAppIconLruCache = AppIconLruCache.getInstance();
        initVRecyclerView();
        mIsLoaded = false;
        mIsRefreshList = false;
        mIsCheckedLockLimit = false;

        // This has to run after initVRecyclerView, because handleResult writes into the adapter
        // and reads the layout manager.
        makeContentViewVisible();
        initListIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a load that is still pending so that its result is not handled on a destroyed
        // screen.
        if (mCancellableTask != null) {
            mCancellableTask.cancel();
        }

        if (mAppIconLruCache != null) {
            // The icon cache is emptied, its thread pool is closed, and the field is nulled after
            // both.
            mAppIconLruCache.clearCache();
            mAppIconLruCache.closeThreadPool();
            mAppIconLruCache = null;
        }

        AppLabelCache.getInstance().removeAllAppLabels();

        if (mIsRegistered) {
            mRecentOptsListHelper.unRegister();
            mIsRegistered = false;
        }
        mIsDestroy = true;
        // The helper is released last, after it has been unregistered, and then nulled.
        mRecentOptsListHelper.release();
        mRecentOptsListHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags lets the next onResume refresh the adapter and run the automatic
        // limit check again.
        mIsRefreshList = false;
        mIsCheckedLockLimit = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The white list can change while the screen is stopped, so it is read again and the
        // helper's loaded apps are re-split without a new background load; onResume then shows the
        // result.
        mLockAppList = mWhiteListHelper.getSpeedUpWhiteList();
        mRecentOptsListHelper.fillLockAndUnlockList(mRecentOptsListHelper.mContentInfos, mLockAppList, mDoubleLockAppList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first load finishes the lists are empty, and handleResult does this same work
        // when the load completes.
        if (mIsLoaded) {
            updateAdapterData();
            checkLockOutOfLimitCount(false);
            updateIndexStatus();
        }
        mIsAllUnlockState = false;
        // The bulk-unlock marking lasts only until the next resume; from then on rows are drawn
        // from the lists alone.
        mAllUnlockAppList.clear();
    }

    //锁定应用数量超过限制
    private void checkLockOutOfLimitCount(boolean isClick) {
        // Automatic calls (isClick false) pass only once per resume cycle; calls from a switch tap
        // always go on.
        if (!isClick) {
            if (mIsCheckedLockLimit) {
                return;
            }
            mIsCheckedLockLimit = true;
        }

        // 锁定应用数量超过 Integer.MAX_VALUE 时弹出对话框，确认后将所有锁定应用移出白名单
        if (mRecentLockRecyclerAdapter.mLockItems.size() - mAllUnlockAppList.size() > Integer.MAX_VALUE) {
            // The dialog is created once; its listeners read the adapter's current locked list
            // when a button is pressed, not when it was built.
            if (mDialog == null) {
                mDialog = new DialogBuilder(this, -2).setTitle(getResources().getString(R.string.lock_recent_max_num_dialog_title)).setMessage(getResources().getString(R.string.greater_then_twelve_msg)).setPositiveButton(getResources().getString(R.string.set_all_unlocked), (dialog, which) -> {
                    // Every entry in the locked section is removed from the white list, but the
                    // rows stay where they are.
                    for (RecentOptsContentInfo recentLockAppInfo : mRecentLockRecyclerAdapter.mLockItems) {
                        int appOwnerId = recentLockAppInfo.isDual() ? 999 : 0;
                        mWhiteListHelper.removeAppFromSpeedUpWhiteList(recentLockAppInfo.getActivityInfo().packageName, appOwnerId);
                    }
                    // 标识变更全解锁状态，修改当前页面的开关显示
                    mIsAllUnlockState = true;
                    // Recording the entries here makes onBindViewHolder draw their switches off
                    // while they remain in the locked section.
                    mAllUnlockAppList.addAll(mRecentLockRecyclerAdapter.mLockItems);
                    mRecentLockRecyclerAdapter.notifyDataSetChanged();
                    updateIndexStatus();
                }).setNegativeButton(getResources().getString(R.string.set_lock_cancel), (dialog, which) -> {
                }).create();
            }
            mDialog.show();
            // Without these two calls the user could close the dialog without choosing a button.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
        }
    }

    /**
     * Maps a pinyin to the index of its first letter in AlphabetUtils.alphabet, e.g. "weixin"
     * gives "W" and then the index of "W". It returns -1 for an empty pinyin or a letter not in
     * the alphabet. Locale.ROOT keeps the upper-casing independent of the device language.
     */
    private int findActivePosition(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return -1;
        }

        String title = String.valueOf(pinyin.charAt(0)).toUpperCase(Locale.ROOT);
        return AlphabetUtils.alphabet.indexOf(title);
    }

    private void initCacheBitmap(List<RecentOptsContentInfo> contentInfos) {
        if (contentInfos == null) {
            return;
        }

        int dataSize = contentInfos.size();
        LogUtils.d(TAG, "initCatchBitmap" + dataSize);
        if (dataSize < mDefaultCacheCount) {
            mDefaultCacheCount = dataSize;
        }

        for (int loop = 0; loop < mDefaultCacheCount; loop++) {
            RecentOptsContentInfo recentLockAppInfo = contentInfos.get(loop);
            Bitmap bitmap = AppIconLruCache.getInstance().getBitmapFromMemCache(recentLockAppInfo.getAppPkg());
            RecentPrivacySettingsActivity.LoadAppIcon loadAppIcon = new RecentPrivacySettingsActivity.LoadAppIcon(2, recentLockAppInfo.getAppPkg(), recentLockAppInfo.getUid(), recentLockAppInfo.isDual(), recentLockAppInfo.getActivityInfo(), null, mContext, mPackageManager, mAppIconLruCache);
            if (bitmap == null) {
                loadAppIcon.initCacheBitmap();
            }
        }
    }

    // 字母索引快速滑动条
    private void initListIndicator() {
        mIndicator = findViewById(R.id.indicator);
        LogUtils.i(TAG, "mIndicator == null " + (mIndicator == null));
        if (mIndicator == null) {
            return;
        }
        // The bar uses the same alphabet list as findActivePosition and updatePosition, so their
        // indices agree.
        mIndicator.setFollowColor(true);
        mIndicator.setToastDelayedTime(500);
        mIndicator.setAlphabet(AlphabetUtils.alphabet);
        mIndicator.setEnableAutoSwitchMode(true);
        mIndicator.setSlideListener(new VThumbSelector.OnSlideListener() {
            @Override
            public void onSlideStart(View sender, int index) {
                // The list jumps both when a slide starts and on each move, so a single tap on a
                // letter also scrolls.
                updatePosition(index);
            }

            @Override
            public void onSlide(View sender, int index) {
                updatePosition(index);
            }

            @Override
            public void onSlideEnd(View sender) {

            }
        });
    }

    private void initTitleView() {
        mVToolbar = findViewById(R.id.toolbar);
        mVToolbar.setTitle(getResources().getString(R.string.lock_recent_setting));
        mVToolbar.D(false);
        mVToolbar.setHighlightVisibility(false);
        mVToolbar.setNavigationIcon(3859);
        // The navigation button closes the screen.
        mVToolbar.setNavigationOnClickListener(v -> finish());
        mVToolbar.setLeftButtonEnable(true);
        mVToolbar.setOnTitleClickListener(v -> {
            if (mVRecyclerView != null) {
                // A title tap scrolls the list back to its start.
                mVRecyclerView.restoreScrollOffset(true);
            }
        });
    }

    private void initVRecyclerView() {
        mNestedScrollLayout = findViewById(R.id.sv);
        mVRecyclerView = findViewById(R.id.recycler);
        // The list must be a vertical LinearLayoutManager because updateIndexStatus casts the
        // layout manager to that class.
        mVRecyclerView.setLayoutManager(new LinearLayoutManager(mVRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        mLayoutManager = mVRecyclerView.getLayoutManager();
        mRecentLockRecyclerAdapter = new RecentLockRecyclerAdapter();
        mVRecyclerView.setAdapter(mRecentLockRecyclerAdapter);
        mVRecyclerView.addOnScrollListener(mScrollListener);
        mVRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The index bar's visibility and highlighted letter are recomputed on every scroll
            // step.
            updateIndexStatus();
        }
    };

    /**
     * The app list is read and sorted in the background; handleResult fills the helper with it on
     * the main thread.
     */
    private void makeContentViewVisible() {
        mCancellableTask = new CancellableTask<List<RecentOptsContentInfo>>() {
            @Override
            public List<RecentOptsContentInfo> getResultOnBg() {
                // The app list is built off the main thread.
                return mRecentOptsListHelper.init(true);
            }

            @Override
            public void handleResult(List<RecentOptsContentInfo> results) {
                mRecentOptsListHelper.fillList(results);
                // The loaded apps are split into the helper's locked and unlocked lists against
                // the white list read earlier.
                mRecentOptsListHelper.fillLockAndUnlockList(mRecentOptsListHelper.mContentInfos, mLockAppList, mDoubleLockAppList);

                updateAdapterData();

                // From now on onResume may refresh the adapter.
                mIsLoaded = true;
                mLoading.setVisibility(View.GONE);
                updateIndexStatus();

                // Registration happens only once, and not at all if the screen was destroyed
                // before the result arrived.
                if (!mIsRegistered && !mIsDestroy) {
                    mRecentOptsListHelper.register();
                    mIsRegistered = true;
                }

                // This automatic check uses up the once-per-cycle flag, so the onResume that
                // follows does not check again.
                checkLockOutOfLimitCount(false);
            }
        };

        Executors.THREAD_POOL_EXECUTOR.submit(mCancellableTask);
    }

    private void updateAdapterData() {
        // On a first launch onResume runs before the load completes, so handleResult's call is the
        // one that fills the adapter and sets this flag.
        if (mIsRefreshList) {
            return;
        }
        mIsRefreshList = true;
        // The adapter receives the helper's list objects themselves, not copies, so the helper's
        // re-sorting and the adapter's moves act on the same lists.
        mRecentLockRecyclerAdapter.setLockItems(mRecentOptsListHelper.mLockContentInfos);
        LogUtils.i(TAG, "updateAdapterData: lock app " + mRecentOptsListHelper.mLockContentInfos);
        mRecentLockRecyclerAdapter.setUnlockItems(mRecentOptsListHelper.mUnlockContentInfos);
        LogUtils.i(TAG, "updateAdapterData: unlock app " + mRecentOptsListHelper.mUnlockContentInfos);
        mRecentLockRecyclerAdapter.notifyDataSetChanged();
    }

    private void updateIndexStatus() {
        // findFirstVisibleItemPosition gives -1 when no row is shown, which falls into the first
        // case below.
        int scrollTo = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        int unlockTipPosition = mRecentLockRecyclerAdapter.getUnlockTipPosition();
        LogUtils.d(TAG, "updateIndexStatus: scroll to " + scrollTo);
        // Example: with 3 locked apps the unlocked header is at row 5. If the first visible row is
        // 2, 5 - 2 = 3 and the bar is shown; if it is 1, 4 > 3 and the bar is hidden; at row 6 the
        // result is -1 and the bar is shown.
        if (unlockTipPosition - scrollTo <= UNLOCK_TIP_DISTANCE) {
            if (mIndicator.getVisibility() == View.GONE) {
                mIndicator.setVisibility(View.VISIBLE);
            }
            // 灵敏后台应用的滑动索引
        } else {
            if (mIndicator.getVisibility() == View.VISIBLE) {
                mIndicator.setVisibility(View.GONE);
            }
        }

        if (scrollTo <= unlockTipPosition) {
            // While the unlocked header has not yet scrolled past the top, the first letter is
            // highlighted.
            mIndicator.setActivePostion(0);
        } else {
            // The row just below the header is unlocked item 0. For example, with the header at 5
            // and first visible row 8, item 2's initial is highlighted.
            int position = scrollTo - unlockTipPosition - 1;
            List<RecentOptsContentInfo> unlockItems = mRecentLockRecyclerAdapter.getUnlockItems();
            if (position >= 0 && position < unlockItems.size()) {
                RecentOptsContentInfo item = unlockItems.get(position);
                if (item != null) {
                    int active = findActivePosition(item.getPinYin());
                    if (active >= 0) {
                        mIndicator.setActivePostion(active);
                    }
                }
            }
        }
    }

    private void updatePosition(int index) {
        // Nothing happens while the unlocked section is empty.
        if (mVRecyclerView != null && !mRecentLockRecyclerAdapter.isUnlockItemEmpty()) {
            String a = AlphabetUtils.alphabet.get(index);
            int unlockTipPosition = mRecentLockRecyclerAdapter.getUnlockTipPosition();
            if (a.equals("#")) {
                // "#" jumps to the unlocked header itself.
                mVRecyclerView.scrollToPosition(unlockTipPosition);
            } else {
                // The counter starts at the header and rises by one for each item that does not
                // match, so the first item whose initial matches is at the counter plus one.
                // Example: header at 5 and the third item matches, so the counter reaches 7 and
                // the list scrolls to 8. If no item matches, the list does not scroll.
                for (RecentOptsContentInfo item : mRecentLockRecyclerAdapter.mUnlockItems) {
                    String pinyin = item.getPinYin();
                    if (!TextUtils.isEmpty(pinyin) && a.equalsIgnoreCase(String.valueOf(pinyin.charAt(0)))) {
                        mVRecyclerView.scrollToPosition(unlockTipPosition + 1);
                        break;
                    }
                    unlockTipPosition++;
                }
            }
        }
    }

    /**
     * 灵敏后台应用锁行列表的Adapter
     */
    public class RecentLockRecyclerAdapter extends RecyclerView.Adapter<RecentLockRecyclerAdapter.BaseViewHolder> {
        /**
         * Row layout: row 0 is the description. With n locked apps, row 1 is the locked header,
         * rows 2 to n+1 are locked apps, row n+2 is the unlocked header and the unlocked apps
         * follow. With no locked apps, the locked header is left out and row 1 is the unlocked
         * header.
         */
        private final static int DESCRIPTION = 0;
        private final static int LOCK_TIP = 1;
        private final static int LOCK_ITEM = 2;
        private final static int UNLOCK_TIP = 3;
        private final static int UNLOCK_ITEM = 4;

        /**
         * Replaced by the helper's own lists through the setters, so changes in either place are
         * seen by both.
         */
        private List<RecentOptsContentInfo> mLockItems = new ArrayList<>();
        private List<RecentOptsContentInfo> mUnlockItems = new ArrayList<>();

        /**
         * Scratch value for the row being bound; it is copied into a final local so the switch
         * listener keeps this row's entry.
         */
        private RecentOptsContentInfo mContentInfo;

        @Override
        public int getItemCount() {
            if (mLockItems.size() == 0) {
                return mUnlockItems.size() + 2;
            } else {
                return mLockItems.size() + mUnlockItems.size() + 3;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return DESCRIPTION;
            }

            if (isLockLocation(position)) {
                // isLockLocation already covers row 1 whenever locked apps exist, so that row is
                // the locked header.
                if (position == 1) {
                    return LOCK_TIP;
                }
                return LOCK_ITEM;
            }

            if (position == getUnlockTipPosition()) {
                return UNLOCK_TIP;
            }

            return UNLOCK_ITEM;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == DESCRIPTION) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_lock_recycler_description, parent, false);
                return new BaseViewHolder(view);
            } else if (viewType == LOCK_TIP) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_lock_recycler_tip, parent, false);
                return new BaseViewHolder(view);
            } else if (viewType == UNLOCK_TIP) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_unlock_recycler_tip, parent, false);
                return new UnlockTipViewHolder(view);
            } else {
                // Locked and unlocked apps use the same row layout; only the switch state differs
                // at bind time.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_open_switch_app_item, parent, false);
                return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (holder instanceof UnlockTipViewHolder) {
                LogUtils.i(TAG, "onBindViewHolder: UnlockTipViewHolder, " + position);
                // The divider is shown only when a locked section sits above the header.
                if (mLockItems.size() == 0) {
                    ((UnlockTipViewHolder) holder).mVDivider.setVisibility(View.GONE);
                } else {
                    // 存在已锁定应用时显示分割线
                    ((UnlockTipViewHolder) holder).mVDivider.setVisibility(View.VISIBLE);
                }
                return;
            }

            // The description row and the locked header have nothing to bind.
            if (!(holder instanceof ItemViewHolder)) {
                LogUtils.i(TAG, "onBindViewHolder: base ViewHolder, " + position);
                return;
            }

            int index;
            boolean lockState = true;
            boolean isLockItem = true;
            if (isLockLocation(position)) {
                LogUtils.i(TAG, "onBindViewHolder: lockItemViewHolder, " + position);
                // Subtracting 2 skips the description and the locked header, so row 2 is locked
                // item 0.
                index = position - 2;
                mContentInfo = mLockItems.get(index);
                // A bulk-unlocked entry keeps its row in the locked section with the switch off.
                // isLockItem stays true, so turning it back on only removes it from
                // mAllUnlockAppList.
                if (mIsAllUnlockState && mAllUnlockAppList.contains(mContentInfo)) {
                    lockState = false;
                    isLockItem = true;
                }
            } else {
                LogUtils.i(TAG, "onBindViewHolder: unlockItemViewHolder, " + position);
                if (mLockItems.size() == 0) {
                    index = position - 2;
                } else {
                    // Subtracting n + 3 skips the description, both headers and the n locked rows.
                    // For example, with n = 3, row 6 is unlocked item 0.
                    index = position - mLockItems.size() - 3;
                }
                mContentInfo = mUnlockItems.get(index);
                lockState = false;
                isLockItem = false;
            }

            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            RecentPrivacySettingsActivity.LoadAppIcon task = new RecentPrivacySettingsActivity.LoadAppIcon(2, mContentInfo.getAppPkg(), mContentInfo.getUid(), mContentInfo.isDual(), mContentInfo.getActivityInfo(), viewHolder.mIconView, mContext, mPackageManager, mAppIconLruCache);
            // Icons are cached under package name plus uid, so entries of one package with
            // different uids do not share an icon.
            Bitmap bitmap = mAppIconLruCache.getBitmapFromMemCache(mContentInfo.getAppPkg() + mContentInfo.getUid());
            viewHolder.mIconView.setTag(mContentInfo.getAppPkg() + mContentInfo.getUid());
            if (bitmap == null) {
                // The placeholder is shown at once while the icon loads on the cache's own thread
                // pool.
                viewHolder.mIconView.setImageBitmap(mDefaultApp);
                mAppIconLruCache.getThreadPoolExecutor().execute(task);
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    viewHolder.mIconView.setImageBitmap(bitmap);
                }
            }
            viewHolder.mLabelView.setText(mContentInfo.getAppLabel());
            viewHolder.mControlButton.setCheckedDirectly(lockState);
            viewHolder.mControlButton.T(true);
            viewHolder.mControlButton.setCallbackType(1);
            // These final copies hold the values from bind time for the anonymous listener below.
            RecentOptsContentInfo finalContentInfo = mContentInfo;
            String packageName = finalContentInfo.getActivityInfo().packageName;
            int ownerId = mContentInfo.isDual() ? 999 : 0;
            int finalOwnerId = ownerId;
            boolean finalLockState = lockState;
            int finalIndex = index;
            boolean finalIsLockItem = isLockItem;
            viewHolder.mControlButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                @Override
                public void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked) {
                    // Turning a locked row off moves its entry to the unlocked list, re-sorts both
                    // lists and removes the package from the white list.
                    if (finalLockState && !isChecked) {
                        RecentOptsContentInfo recentLockAppInfo = mLockItems.remove(finalIndex);
                        mUnlockItems.add(recentLockAppInfo);
                        // 对换到解锁列表之后的数据进行排序
                        mRecentOptsListHelper.sortLockAndUnlockListByLabel();
                        LogUtils.i(TAG, String.format("lock app %s to unlock.", recentLockAppInfo.getAppLabel()));
                        String newPkgName = packageName;
                        // com.vivo.hybrid 以 com.quickapp.center 的包名移出白名单
                        if (TextUtils.equals(newPkgName, "com.vivo.hybrid")) {
                            newPkgName = "com.quickapp.center";
                        }
                        mWhiteListHelper.removeAppFromSpeedUpWhiteList(newPkgName, finalOwnerId);
                        // The full refresh is posted so that it runs after the switch's callback
                        // has returned.
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        updateIndexStatus();
                    } else if (!finalLockState && isChecked) {
                        // Bulk-unlocked entries still sit in mLockItems, so they are subtracted to
                        // count the apps that are really locked.
                        int lockedCount = mLockItems.size() - mAllUnlockAppList.size();

                        if (lockedCount > Integer.MAX_VALUE) {
                            // 根据全解锁状态判断当前锁定的真实数量，弹窗锁定应用的数量超过限制
                            checkLockOutOfLimitCount(true);
                            buttonView.setCheckedDirectly(false);
                        } else if (lockedCount == Integer.MAX_VALUE) {
                            Toast.makeText(mContext, getResources().getString(R.string.lock_recent_left_90_message), Toast.LENGTH_SHORT).show();
                            buttonView.setCheckedDirectly(false);
                        } else {
                            // 全解锁状态下的锁定项只从全解锁列表移除；解锁项则移入锁定列表
                            RecentOptsContentInfo recentLockAppInfo;
                            if (finalIsLockItem) {
                                recentLockAppInfo = finalContentInfo;
                                mAllUnlockAppList.remove(finalContentInfo);
                            } else {
                                recentLockAppInfo = mUnlockItems.remove(finalIndex);
                                mLockItems.add(recentLockAppInfo);
                                // 对换到锁定列表之后的数据进行排序
                                mRecentOptsListHelper.sortLockAndUnlockListByLabel();
                            }
                            LogUtils.i(TAG, String.format("unlock app %s to lock.", recentLockAppInfo.getAppLabel()));
                            String newPkgName = packageName;
                            // com.vivo.hybrid joins the white list under the package name com.quickapp.center
                            if (TextUtils.equals(newPkgName, "com.vivo.hybrid")) {
                                newPkgName = "com.quickapp.center";
                            }
                            mWhiteListHelper.addAppToSpeedUpWhiteList(newPkgName, finalOwnerId, 1);
                            buttonView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                            updateIndexStatus();
                        }
                    } else {
                        // A callback that reports the switch's current state changes nothing and
                        // is only logged.
                        LogUtils.i(TAG, String.format("onCheckedChanged: error click state, islockItem : %s, isChecked : %s", finalIsLockItem, isChecked));
                    }
                }
            });
        }

        public List<RecentOptsContentInfo> getUnlockItems() {
            return mUnlockItems;
        }

        /**
         * Must agree with getItemViewType and getItemCount: row 1 when there are no locked apps,
         * otherwise the row after the n locked apps, n + 2.
         */
        public int getUnlockTipPosition() {
            int unlockTipPosition;
            if (mLockItems.size() == 0) {
                unlockTipPosition = 1;
            } else {
                unlockTipPosition = mLockItems.size() + 2;
            }
            return unlockTipPosition;
        }

        public boolean isLockItemEmpty() {
            return mLockItems.size() == 0;
        }

        public boolean isUnlockItemEmpty() {
            return mUnlockItems.size() == 0;
        }

        public void setLockItems(List<RecentOptsContentInfo> items) {
            mLockItems = items;
        }

        public void setUnlockItems(List<RecentOptsContentInfo> items) {
            mUnlockItems = items;
            LogUtils.i(TAG, "setUnlockItems: " + mUnlockItems.size());
        }

        private boolean isLockLocation(int position) {
            // With n locked apps this covers rows 1 to n+1, the locked header and the locked apps;
            // for example, rows 1 to 4 when n = 3. With no locked apps it never matches.
            if (mLockItems.size() != 0 && position >= 1 && position <= mLockItems.size() + 1) {
                return true;
            }
            return false;
        }

        public class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class ItemViewHolder extends BaseViewHolder {
            private IconImageView mIconView;
            private TextView mLabelView;
            private VMoveBoolButton mControlButton;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mIconView = itemView.findViewById(androidx.loader.R.id.icon);
                mLabelView = itemView.findViewById(R.id.title);
                mControlButton = itemView.findViewById(R.id.cb);
            }
        }

        public class UnlockTipViewHolder extends BaseViewHolder {
            private VDivider mVDivider;
            public UnlockTipViewHolder(@NonNull View itemView) {
                super(itemView);
                mVDivider = itemView.findViewById(R.id.v_divider);
            }
        }
    }
}
