/*
 * Shows and edits recents privacy settings as one list: a hidden spacer row, a switch for the
 * privacy blur, a switch for the dynamic privacy option and, while the first switch is on, one row
 * per app whose switch adds or removes its package name from a privacy set. onCreate reads both
 * switches from shared preferences, attaches placeholder rows, and starts an AsyncTask that loads
 * apps and pre-caches icons before appending their rows. Per-app choices live in a hash set and
 * are saved through WhiteListHelper on pause or through the hook set on TouchInteractionService in
 * onStart. Missing icons load through LoadAppIcon tasks prioritized by scroll state.
 */
package com.android.quickstep.vivo.recents.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.vivo.vivowidget.BbkMoveBoolButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.quickstep.vivo.recents.search.BaseSearchIndexProvider;
import com.android.quickstep.vivo.recents.search.Indexable;
import com.android.quickstep.recents.search.SearchIndexableRaw;
import com.android.quickstep.vivo.recents.utils.RecentUtils;
import com.android.quickstep.views.IconImageView;
import com.evmerel.launcher2.R;
import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, so scrolling both toggles the title bar divider and sets the
 * icon loading priority used by the adapter.
 */
public class RecentSettingsActivity extends ListActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "RecentSettingsActivity";

    private Context mContext;
    private BbkTitleView mBbkTitleView;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    private AppIconLruCache mAppIconLruCache;
    private PackageManager mPackageManager;
    private WhiteListHelper mWhiteListHelper;
    /**
     * Working copy of the per-app privacy choices; row switches read and edit this set, and
     * hashToList copies it back into mSelfPrivacyList before each save.
     */
    private HashSet<String> mSelfPrivacyHash;
    /**
     * Names of the header rows; their order in mHeaderItemsPosition gives their adapter positions,
     * so TOP_DIVIDER is 0, PRIVACY_SETTING 1 and DYNAMIC_SETTING 2.
     */
    private static final String TOP_DIVIDER = "topDivider";
    private static final String PRIVACY_SETTING = "privacySetting";
    private static final String DYNAMIC_SETTING = "dynamicSetting";
    /**
     * Package names whose rows trigger a full list refresh when toggled, because a second instance
     * of the same package has its own row while its switch state is keyed by the same package
     * name.
     */
    private static final List<String> mDoubleInstanceAppsList = new ArrayList<>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao"));

    private List<String> mSelfPrivacyList;
    private ArrayList<String> mHeaderItemsPosition = new ArrayList<>();
    /**
     * Rows shown while the privacy switch is on: header placeholders followed by one row per
     * loaded app.
     */
    private ArrayList<RecentOptsListData> mDataItems;
    /**
     * Rows shown while the privacy switch is off: header placeholders only, one fewer than
     * mDataItems starts with, so the last header row (the dynamic switch) is left out.
     */
    private ArrayList<RecentOptsListData> mTitleDataItems;
    /**
     * Header row count; the initial 10 is replaced by the size of mHeaderItemsPosition (3) in
     * initHeaderPositions, which onCreate calls before initAdapter builds the placeholder rows.
     */
    private int mDefaultItemCount = 10;
    private ArrayList<RecentOptsListData> mListDataItems;
    private RecentContentChangeObserver mObserver;
    private LinearLayout mLoading = null;
    private RecentOptsListHelper mRecentOptsListHelper;
    private Bitmap mDefaultApp = null;
    private AsyncTask<Void, Void, List<RecentOptsContentInfo>> mAsyncTask;
    private boolean isPrivacySettingOn = true;
    private boolean isDynamicSettingOn = true;
    private boolean mIsRegistered = false;
    /**
     * Set in onDestroy so an onPostExecute arriving afterwards does not register the content
     * observer.
     */
    private boolean mIsDestroy = false;
    /**
     * Upper bound on icons preloaded in the background; initCacheBitmap lowers it to the list size
     * when fewer apps are returned.
     */
    private int mDefaultCacheCount = 35;
    /**
     * Height and top offset of the first visible child, keyed by its adapter position, recorded in
     * onScroll to estimate how far the list has scrolled.
     */
    private SparseIntArray mHeightRecord = new SparseIntArray(0);
    private SparseIntArray mTopRecord = new SparseIntArray(0);
    private int mFirstVisibleItem = 0;

    /**
     * Feeds settings search with three entries, the page title and the two switches, each opening
     * this activity with its class name as the intent action and all sharing the page title as
     * screen title.
     */
    public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new BaseSearchIndexProvider() {
        @Override
        public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
            List<SearchIndexableRaw> raws = new ArrayList<>();

            final Resources res = context.getResources();

            // Add fragment title
            SearchIndexableRaw data = new SearchIndexableRaw(context);
            data.title = res.getString(R.string.vivo_recent_setting_title);
            data.screenTitle = res.getString(R.string.vivo_recent_setting_title);
            data.className = RecentSettingsActivity.class.getName();
            data.intentAction = RecentSettingsActivity.class.getName();
            data.intentTargetPackage = "com.evmerel.launcher2";
            raws.add(data);
            data = new SearchIndexableRaw(context);
            data.title = res.getString(R.string.vivo_recent_privacy_setting);
            data.screenTitle = res.getString(R.string.vivo_recent_setting_title);
            data.className = RecentSettingsActivity.class.getName();
            data.intentAction = RecentSettingsActivity.class.getName();
            data.intentTargetPackage = "com.evmerel.launcher2";
            raws.add(data);

            data = new SearchIndexableRaw(context);
            data.title = res.getString(R.string.vivo_recent_privacy_dynamic_setting);
            data.screenTitle = res.getString(R.string.vivo_recent_setting_title);
            data.className = RecentSettingsActivity.class
                    .getName();
            data.intentAction = RecentSettingsActivity.class.getName();
            data.intentTargetPackage = "com.evmerel.launcher2";
            raws.add(data);

            return raws;
        }
    };

    /**
     * Calls a public no-argument scrollTopBack method on the view through reflection; if the view
     * class has none or the call throws, the exception is only logged and nothing scrolls.
     */
    private static void listOrScrollViewScrollTopBack(View lv) {
        try {
            Class c = lv.getClass();
            Method m = c.getMethod("scrollTopBack");
            m.invoke(lv);
        } catch (Exception e) {
            LogUtils.e("ListView", " " + e);
        }
    }

    /**
     * Estimates scroll distance as the summed recorded heights of the rows above the first visible
     * one, minus that row's top offset. For example, with heights 0 and 120 recorded for rows 0
     * and 1, and row 2 first visible at top -30, the result is 0 + 120 - (-30) = 150. Rows never
     * recorded count as 0, because SparseIntArray.get returns 0 for missing keys.
     */
    private int getDistanceY() {
        int distanceY = 0;
        for (int i = 0; i < mFirstVisibleItem; i++) {
            distanceY += mHeightRecord.get(i);
        }
        distanceY = distanceY - mTopRecord.get(mFirstVisibleItem);
        return distanceY;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_recent_settings);
        mContext = getApplicationContext();
        mRecentOptsListHelper = new RecentOptsListHelper(mContext);
        mObserver = new RecentContentChangeObserver();
        mPackageManager = mContext.getPackageManager();

        // Fallback bitmap shown in an app row until its real icon is in the cache.
        Drawable defaultDrawable = mPackageManager.getDefaultActivityIcon();
        mDefaultApp = RecentUtils.createIconBitmap(mContext, defaultDrawable, null, null,
                !RecentUtils.shouldReplaceMonsterModeSwitcher(), false);

        mSelfPrivacyList = new ArrayList<>();
        mSelfPrivacyHash = new HashSet<>();
        mWhiteListHelper = WhiteListHelper.getInstance(mContext);
        // The stored privacy packages are loaded into the list and mirrored into the hash set that
        // the row switches consult.
        mSelfPrivacyList = mWhiteListHelper.getAllPrivacyPkgs();
        listToHash();

        // The title bar is taken from the holding layout's header views; if any step yields null,
        // title text, back button and title-click scrolling are all skipped.
        HoldingLayout holding = (HoldingLayout) findViewById(R.id.holding);
        Map<String, Object> subViews = holding != null ? holding.getHeaderSubViews() : null;
        mBbkTitleView = subViews != null ? (BbkTitleView) subViews.get("BbkTitleView") : null;
        if (mBbkTitleView != null) {
            mBbkTitleView.setCenterText(getResources().getString(
                    R.string.vivo_recent_setting_title));
            mBbkTitleView.initLeftButton("", BbkTitleView.TITLE_BTN_BACK,
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
            mBbkTitleView.showLeftButton();
            mBbkTitleView.setLeftButtonEnable(true);
            mBbkTitleView.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On ROM version 12 and later the list scrolls to top through its own
                    // scrollTopBack; older versions probe the list's holding mode through hidden
                    // AbsListView methods.
                    if (VersionUtils.getRomVersion() >= 12.0f) {
                        listOrScrollViewScrollTopBack(mListView);
                    } else {
                        // 针对有弹性的ListView，需要处理标题栏单击事件
                        try {
                            // 如果ListView仍处于可以弹性拉伸状态
                            Method m = AbsListView.class.getDeclaredMethod("getIsHoldingMode");
                            m.setAccessible(true);

                            Object isHoldingMode = (Boolean) m.invoke(mListView);
                            // When not in holding mode the list scrolls and jumps to the first
                            // row; otherwise springBack releases the stretched list instead.
                            if ("false".equals(isHoldingMode.toString())) {
                                mListView.smoothScrollToPosition(0, 0);
                                mListView.setSelection(0);
                            } else {
                                Method m1 = AbsListView.class.getDeclaredMethod("springBack");
                                m1.setAccessible(true);
                                m1.invoke(mListView);
                            }
                        } catch (Exception e) {
                            // 保险处理
                            mListView.smoothScrollToPosition(0, 0);
                            mListView.setSelection(0);
                        }
                    }
                }
            });
        }
        // Position 0 of this list is a zero-height view, so row 1 is the first visible setting.
        mListView = getListView();
        mListView.setDividerHeight(0);
        mLoading = (LinearLayout) findViewById(R.id.loading);
        mAppIconLruCache = AppIconLruCache.getInstance();
        // Must run before the loading view and adapter are set up, since both depend on
        // isPrivacySettingOn.
        initCheckData();
        if (isPrivacySettingOn) {
            mLoading.setVisibility(View.VISIBLE);
        }
        // Header positions must be set first: they set mDefaultItemCount, which sizes the
        // placeholder lists built in initAdapter and bounds the header range in getItemViewType.
        initHeaderPositions();
        initAdapter();
        // The adapter is attached before loading starts, so the header rows appear while the app
        // list is still being fetched.
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnScrollListener(this);

        // 使用AsyncTask在后台线程抓取并加载图标
        makeContentViewVisible();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field after clearing the cache makes LoadAppIcon tasks still in flight skip
        // caching and view updates, since both steps check mAppIconLruCache for null.
        if (mAppIconLruCache != null) {
            mAppIconLruCache.clearCache();
            mAppIconLruCache.closeThreadPool();
            mAppIconLruCache = null;
        }

        // Only a running loader task is cancelled; the observer is unregistered only if
        // onPostExecute registered it.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        if (mIsRegistered) {
            mRecentOptsListHelper.unregisterObserver(mObserver);
            mRecentOptsListHelper.unRegister();
            mIsRegistered = false;
        }
        // Marks teardown so that an onPostExecute arriving afterwards does not register the
        // observer.
        mIsDestroy = true;
        mRecentOptsListHelper.release();
        mRecentOptsListHelper = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Choices made in the row switches exist only in the hash set until this copy and save.
        hashToList();
        mWhiteListHelper.saveSelfPrivacyPkgnames(mSelfPrivacyList);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the stored privacy packages into the set and redraws the row switches from them.
        mSelfPrivacyList = mWhiteListHelper.getAllPrivacyPkgs();
        listToHash();
        mListViewAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Picks the row list matching the current privacy switch: app rows when on, header rows
        // only when off.
        mListViewAdapter.mItems = isPrivacySettingOn ? mDataItems : mTitleDataItems;
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Nothing to record without a laid-out child or a title bar whose divider could be
        // toggled.
        if (view.getChildCount() <= 0 || mBbkTitleView == null) {
            return;
        }
        mFirstVisibleItem = firstVisibleItem;
        final View topChild = view.getChildAt(0);
        // SparseIntArray.append stores the measurement for this position, replacing an earlier
        // value for the same key.
        mHeightRecord.append(mFirstVisibleItem, topChild.getHeight());
        mTopRecord.append(mFirstVisibleItem, topChild.getTop());
        int distance = getDistanceY();
        // The title divider shows whenever the list is scrolled away from its very top.
        mBbkTitleView.showDivider(distance != 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Priority handed to LoadAppIcon tasks created afterwards: 0 while flinging, 1 while
        // dragging, 2 when idle; compareTo orders higher values first.
        if (SCROLL_STATE_FLING == scrollState) { // 飞速滑动时，图标加载优先级降低
            mListViewAdapter.setLoaderPriority(0);
        } else if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            mListViewAdapter.setLoaderPriority(1);
        } else {
            mListViewAdapter.setLoaderPriority(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Installs a static hook on TouchInteractionService that saves the current privacy choices
        // while the activity is started; onStop sets it back to null so the service no longer
        // holds this activity through it.
        TouchInteractionService.sPrivacyRunnable = new Runnable() {
            @Override
            public void run() {
                hashToList();
                mWhiteListHelper.saveSelfPrivacyPkgnames(mSelfPrivacyList);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        TouchInteractionService.sPrivacyRunnable = null;
    }

    /**
     * Only swaps the adapter's row list; the caller must call notifyDataSetChanged afterwards.
     */
    private void handleRecentSettingChanged(boolean isChecked) {
        mListViewAdapter.mItems = isChecked ? mDataItems : mTitleDataItems;
    }

    /**
     * Rebuilds the set from the list; duplicate names in the list collapse to one entry.
     */
    private void listToHash() {
        mSelfPrivacyHash.clear();
        for (int i = 0; i < mSelfPrivacyList.size(); i++) {
            mSelfPrivacyHash.add(mSelfPrivacyList.get(i));
        }
    }

    /**
     * Copies the set back into the list in place, so the saved order follows the hash set's
     * iteration order rather than the order loaded.
     */
    private void hashToList() {
        mSelfPrivacyList.clear();
        mSelfPrivacyList.addAll(mSelfPrivacyHash);
    }

    /**
     * Builds placeholder rows with no content info: mDefaultItemCount of them for the privacy-on
     * list and one fewer for the privacy-off list. They are never read as app rows, because
     * getView returns a spacer for position 0 and getItemViewType maps the remaining placeholder
     * positions to header rows.
     */
    private void initAdapter() {
        mDataItems = new ArrayList<>();
        for (int j = 0; j < mDefaultItemCount; j++) {
            RecentOptsListData mData = new RecentOptsListData((RecentOptsContentInfo) null);
            mDataItems.add(mData);
        }
        LogUtils.d(TAG, "items=" + mDataItems.size());
        mTitleDataItems = new ArrayList<>();
        for (int j = 0; j < mDefaultItemCount - 1; j++) {
            RecentOptsListData mData = new RecentOptsListData((RecentOptsContentInfo) null);
            mTitleDataItems.add(mData);
        }
        mListViewAdapter = isPrivacySettingOn ? new ListViewAdapter(mDataItems)
                : new ListViewAdapter(mTitleDataItems);
    }

    /**
     * Header order fixes positions (TOP_DIVIDER 0, PRIVACY_SETTING 1, DYNAMIC_SETTING 2) and sets
     * mDefaultItemCount to 3.
     */
    private void initHeaderPositions() {
        mHeaderItemsPosition.clear();
        mHeaderItemsPosition.add(TOP_DIVIDER);
        mHeaderItemsPosition.add(PRIVACY_SETTING);
        mHeaderItemsPosition.add(DYNAMIC_SETTING);
        mDefaultItemCount = mHeaderItemsPosition.size();
    }

    /**
     * Returns the adapter position of a header name, or -1 if it is not in the list.
     */
    private int positionOf(String PositionName) {
        return mHeaderItemsPosition.indexOf(PositionName);
    }

    /**
     * Both switches default to on when no value has been stored under their keys.
     */
    private void initCheckData() {
        SharedPreferences sPreferences = mContext.getSharedPreferences("privacy_settings",
                Context.MODE_PRIVATE);
        isPrivacySettingOn = sPreferences.getBoolean("recent_privacy_setting",
                true);
        isDynamicSettingOn = sPreferences.getBoolean(
                "recent_dynamic_privacy_setting", true);
    }


    /**
     * Loads the app list on the thread pool executor: doInBackground fetches entries and
     * pre-caches icons, then onPostExecute on the UI thread hands the list to the helper, appends
     * app rows, hides the loading view and registers the observer once.
     */
    private void makeContentViewVisible() {
        mAsyncTask = new AsyncTask<Void, Void, List<RecentOptsContentInfo>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected List<RecentOptsContentInfo> doInBackground(Void... params) {
                // 获取应用列表
                List<RecentOptsContentInfo> list = mRecentOptsListHelper.init(true);
                // Icons for the first entries are built here in the background, so the first
                // screen of rows can hit the cache instead of queuing loads.
                initCacheBitmap(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<RecentOptsContentInfo> list) {
                // loadAdapterData reads mRecentOptsListHelper.mContentInfos after fillList has
                // been given the loaded list.
                mRecentOptsListHelper.fillList(list);
                loadAdapterData();
                mLoading.setVisibility(View.GONE);
                // Registration happens once, and not after onDestroy has run.
                if (!mIsRegistered && !mIsDestroy) {
                    mRecentOptsListHelper.register();
                    mRecentOptsListHelper.registerObserver(mObserver);
                    mIsRegistered = true;
                }
            }
        };
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list leaves the cache untouched. Otherwise the default icon is rebuilt and up to
     * mDefaultCacheCount entries, for example all 20 of a 20-app list or the first 35 of a 50-app
     * list, have their icons built synchronously on this background thread when the cache holds no
     * bitmap under package name plus uid.
     */
    private void initCacheBitmap(List<RecentOptsContentInfo> list) {
        if (list == null) {
            return;
        }
        Drawable defaultDrawable = mPackageManager.getDefaultActivityIcon();
        mDefaultApp = RecentUtils.createIconBitmap(mContext,
                defaultDrawable, null, null,
                !RecentUtils.shouldReplaceMonsterModeSwitcher(), false);
        int size = list.size();
        LogUtils.d(TAG, "initCatchBitmap" + size);
        if (size < mDefaultCacheCount) {
            mDefaultCacheCount = size;
        }
        for (int i = 0; i < mDefaultCacheCount; i++) {
            RecentOptsContentInfo temp = list.get(i);
            // This loader gets no image view; only its initCacheBitmap is called, which caches
            // without touching any view.
            LoadAppIcon mLoader = new LoadAppIcon(2, temp.getAppPkg(),
                    temp.getUid(), temp.isDual(), temp.getActivityInfo(), null);
            Bitmap bitmap = AppIconLruCache.getInstance()
                    .getBitmapFromMemCache(temp.getAppPkg() + temp.getUid());
            if (bitmap == null) {
                mLoader.initCacheBitmap();
            }
        }
    }

    /**
     * Appends one row per content info after the header placeholders in mDataItems; the
     * privacy-off list is not changed, so app rows stay hidden while that switch is off.
     */
    private void loadAdapterData() {
        for (int i = 0; i < mRecentOptsListHelper.mContentInfos.size(); i++) {
            RecentOptsContentInfo mCheckContentInfo = mRecentOptsListHelper.mContentInfos.get(i);
            RecentOptsListData mData1 = new RecentOptsListData(mCheckContentInfo);
            mDataItems.add(mData1);
        }

        // When privacy is off the adapter shows mTitleDataItems, so no refresh is needed; the
        // appended rows appear once the switch or onResume selects mDataItems.
        if (isPrivacySettingOn) {
            mListViewAdapter.mItems = mDataItems;
            mListViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Cached views of an app row, stored as the row view's tag.
     */
    private static class ItemViewHolder {
        IconImageView icon;
        TextView appLabel;
    }

    public class ListViewAdapter extends BaseAdapter {
        private List<RecentOptsListData> mItems = null;
        private LayoutInflater mInflater;
        private RecentOptsContentInfo mContentInfo;
        private RecentOptsListData mListData;
        private TextView mAppLabel;
        private TextView mSummary;
        /**
         * Priority given to icon loads started from getView, updated from the scroll state.
         */
        private int mPrioprity = 2;

        final int TYPE_TITLE = 0x00;
        final int TYPE_DATA = 0x01;

        public ListViewAdapter(List<RecentOptsListData> items) {
            this.mItems = items;
            mInflater = (LayoutInflater) RecentSettingsActivity.this.getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions 1 to mDefaultItemCount - 1 are header switch rows; position 0 and every
         * position after the headers count as data rows, though getView handles position 0 before
         * checking the type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < mDefaultItemCount && position >= 1) {
                return TYPE_TITLE;
            } else {
                return TYPE_DATA;
            }

        }

        public void setLoaderPriority(int prioprity) {
            mPrioprity = prioprity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ItemViewHolder holder;
            int type = TYPE_DATA;
            final String pkgname;
            mContext.getContentResolver();

            // Position 0 is the top divider slot, rendered as a fresh zero-height TextView.
            if (position == 0) {
                TextView nullItem = new TextView(mContext);
                nullItem.setHeight(0);
                return nullItem;
            }

            mListData = (RecentOptsListData) getItem(position);

            type = getItemViewType(position);
            switch (type) {
                case TYPE_TITLE:
                    // Header rows are inflated anew on every call and reuse nothing from
                    // convertView.
                    view = mInflater.inflate(R.layout.vivo_recent_opts_list_check_item, parent,
                            false);
                    mAppLabel = view.findViewById(R.id.appLabel);
                    mSummary = view.findViewById(R.id.summary_ex);
                    mSummary.setTextColor(0xff8a8a8a);
                    // The privacy switch persists its state, swaps the row list between app rows
                    // and header rows, refreshes the list and reports the new state.
                    if (position == positionOf(PRIVACY_SETTING)) {
                        BbkMoveBoolButton cb = view.findViewById(R.id.cb);
                        cb.setChecked(isPrivacySettingOn);
                        cb.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(BbkMoveBoolButton buttonView,
                                                         boolean isChecked) {
                                RecentSettingsActivity.this.isPrivacySettingOn = isChecked;
                                SharedPreferences sPref = mContext.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sPref.edit();
                                editor.putBoolean("recent_privacy_setting",
                                        RecentSettingsActivity.this.isPrivacySettingOn);
                                editor.apply();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("option", "privacySetting");
                                params.put("status", isChecked ? "1" : "0");
                                handleRecentSettingChanged(isChecked);
                                mListViewAdapter.notifyDataSetChanged();
                                RecentsReportHelper.getInstance(RecentSettingsActivity.this)
                                        .reportClickBlurSwitcher(isPrivacySettingOn);
                            }
                        });
                        mAppLabel.setText(R.string.vivo_recent_privacy_setting);
                        mSummary.setText(R.string.vivo_recent_privacy_setting_tip);
                    } else if (position == positionOf(DYNAMIC_SETTING)) {
                        // The dynamic switch only persists and reports its state; it does not
                        // change which rows are shown.
                        BbkMoveBoolButton cb = view.findViewById(R.id.cb);
                        cb.setChecked(isDynamicSettingOn);
                        cb.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(BbkMoveBoolButton buttonView,
                                                         boolean isChecked) {
                                RecentSettingsActivity.this.isDynamicSettingOn = isChecked;
                                SharedPreferences sPref = mContext.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sPref.edit();
                                editor.putBoolean("recent_dynamic_privacy_setting",
                                        RecentSettingsActivity.this.isDynamicSettingOn);
                                editor.apply();
                                RecentsReportHelper.getInstance(RecentSettingsActivity.this)
                                        .reportClickPrivacySwitcher(isDynamicSettingOn);
                            }
                        });
                        mAppLabel.setText(R.string.vivo_recent_privacy_dynamic_setting);
                        // The summary text depends on whether the package checked here is
                        // installed.
                        boolean isFileManagerInstalled = RecentUtils.isPackageExist(mContext,
                                "com.android.filemanager");
                        mSummary.setText(isFileManagerInstalled ?
                                R.string.vivo_recent_privacy_dynamic_setting_tip
                                : R.string.vivo_recent_privacy_dynamic_setting_tip_ex);
                    }
                    break;
                case TYPE_DATA:
                    // A convertView without a tag, such as a header row or the position-0 spacer,
                    // cannot serve as an app row, so a new one is inflated.
                    if (view == null || (view != null && view.getTag() == null)) {
                        view = mInflater.inflate(R.layout.vivo_recent_opts_list_item, parent,
                                false);
                        holder = new ItemViewHolder();
                        holder.icon = view.findViewById(R.id.icon);
                        holder.appLabel = view.findViewById(R.id.item_label);
                        view.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) view.getTag();
                    }
                    View content = view.findViewById(R.id.content);
                    // Clears any click listener left on a reused row's content area.
                    content.setOnClickListener(null);
                    mContentInfo = mListData.getContentInfo();

                    LoadAppIcon mLoader = new LoadAppIcon(mPrioprity, mContentInfo.getAppPkg(), mContentInfo.getUid(),
                            mContentInfo.isDual(), mContentInfo.getActivityInfo(),
                            holder.icon);
                    // The image view is tagged with package name plus uid, so a package with uid
                    // 10 gives its name followed by 10; a load finishing after the view was
                    // rebound to another app sees a different tag and leaves the view alone.
                    holder.icon.setTag(mContentInfo.getAppPkg() + mContentInfo.getUid());
                    Bitmap bitmap = mAppIconLruCache
                            .getBitmapFromMemCache(mContentInfo.getAppPkg() +
                                    mContentInfo.getUid());
                    // On a cache miss the default icon is shown at once and a loader is queued; a
                    // cached bitmap that has been recycled leaves the view's current image in
                    // place.
                    if (bitmap == null) {
                        holder.icon.setImageBitmap(mDefaultApp);
                        mAppIconLruCache.getThreadPoolExecutor().execute(mLoader);
                    } else if (bitmap != null && !bitmap.isRecycled()) {
                        holder.icon.setImageBitmap(bitmap);
                    }
                    holder.appLabel.setText(mContentInfo.getAppLabel());
                    pkgname = mContentInfo.getAppPkg();
                    BbkMoveBoolButton cb1 = view.findViewById(R.id.cb);
                    // The listener is removed before setChecked so restoring the state of a reused
                    // row does not fire the previous row's listener and edit the set for another
                    // package.
                    cb1.setOnBBKCheckedChangeListener(null);
                    cb1.setChecked(mSelfPrivacyHash.contains(pkgname));
                    cb1.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(BbkMoveBoolButton buttonView,
                                                     boolean isChecked) {

                            if (mSelfPrivacyHash != null && pkgname != null) {
                                if (isChecked) {
                                    if (!mSelfPrivacyHash.contains(pkgname)) {
                                        mSelfPrivacyHash.add(pkgname);
                                        LogUtils.i(TAG, "blur >>> add to mSelfPrivacyHash, pkgname = " + pkgname);
                                    }
                                } else {
                                    if (mSelfPrivacyHash.contains(pkgname)) {
                                        mSelfPrivacyHash.remove(pkgname);
                                        // Unchecking also reports to WhiteListHelper that the user
                                        // turned privacy off for this package, besides removing it
                                        // from the set.
                                        mWhiteListHelper.closePrivacyForPackageByUser(pkgname);
                                    }
                                }
                                // Apps that may have a dual instance refresh the whole list
                                if (mDoubleInstanceAppsList.contains(pkgname)) {
                                    mListViewAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    break;
                default:
                    LogUtils.e(TAG, "Can't get list item! position = " + position
                            + "; type = " + type);
                    return null;
            }

            if (view != null) {
                // Applies to both header and app rows; the spacer at position 0 has already
                // returned.
                BbkMoveBoolButton cb = view.findViewById(R.id.cb);
                if (cb != null) {
                    cb.setFocusableInTouchMode(true);
                }
            }
            return view;
        }
    }

    /**
     * Loads one app icon into the shared cache: run also shows it in a row, while initCacheBitmap
     * only caches. Tasks compare by priority so higher values sort first.
     */
    public class LoadAppIcon implements Comparable<LoadAppIcon>, Runnable {

        private String mPkgName;
        private int mUid;
        private boolean mIsDual;
        private int mPriority;
        private IconImageView mImageView;
        private ActivityInfo mActivityInfo;

        public LoadAppIcon(int priority, String pkgname, int uid, boolean isDual,
                           ActivityInfo activityInfo,
                           IconImageView imageView) {
            mPriority = priority;
            mPkgName = pkgname;
            mUid = uid;
            mIsDual = isDual;
            mActivityInfo = activityInfo;
            mImageView = imageView;
        }

        @Override
        public int compareTo(LoadAppIcon another) {
            // Higher priority sorts first: comparing priority 2 against 0 gives -1.
            return mPriority < another.mPriority ? 1 : (mPriority > another.mPriority ? -1 : 0);
        }

        @Override
        public void run() {
            Bitmap iconBitmap = getIconBitmap(mContext, mPackageManager, mActivityInfo, mIsDual);
            final String key = mPkgName + mUid;
            // run needs a non-null image view; the background preload goes through initCacheBitmap
            // instead.
            Object viewTag = mImageView.getTag();

            // The bitmap is cached only if the view is still bound to this app and the cache still
            // exists; the UI-thread step checks both again, since the view can be rebound or the
            // activity destroyed in between.
            if (iconBitmap != null && key.equals(viewTag) && mAppIconLruCache != null) {
                mAppIconLruCache.addBitmapToCache(key, iconBitmap);
                RecentSettingsActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mAppIconLruCache != null && mImageView != null) {
                            Bitmap bitmap = mAppIconLruCache.getBitmapFromMemCache(key);

                            if (key.equals(mImageView.getTag()) && bitmap != null
                                    && !bitmap.isRecycled()) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });

            }
        }

        /**
         * Returns null when there is no activity info or its icon loads as null. For one specific
         * package the raw icon bitmap is returned if its application resources cannot be found or
         * it has no icon resource; otherwise the icon goes through RecentUtils.createIconBitmap
         * with isCloned forced to false for that package.
         */
        private Bitmap getIconBitmap(Context context, PackageManager pm, ActivityInfo activityInfo,
                                     boolean isCloned) {
            if (activityInfo == null) {
                return null;
            }

            Drawable d1 = activityInfo.loadIcon(pm);
            if (d1 != null) {
                Drawable icon = null;
                if ("com.evmerel.calendar".equals(activityInfo.packageName)) {
                    try {
                        pm.getResourcesForApplication(activityInfo.applicationInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        return ((BitmapDrawable) d1).getBitmap();
                    }
                    if (activityInfo.applicationInfo.icon != 0) {
                        icon = d1;
                        isCloned = false;
                    } else {
                        return ((BitmapDrawable) d1).getBitmap();
                    }
                } else {
                    icon = d1;
                }
                return RecentUtils.createIconBitmap(mContext, icon, activityInfo.packageName, null,
                        !RecentUtils.shouldReplaceMonsterModeSwitcher(), isCloned);
            } else {
                return null;
            }
        }

        /**
         * Synchronous, for the background preload; caches under the same package plus uid key that
         * getView looks up.
         */
        public void initCacheBitmap() {
            Bitmap iconBitmap = getIconBitmap(mContext, mPackageManager, mActivityInfo, mIsDual);
            if (iconBitmap != null && mAppIconLruCache != null) {
                mAppIconLruCache.addBitmapToCache(mPkgName + mUid, iconBitmap);
            }
        }
    }

    /**
     * Only logs content changes; the list is not reloaded in response.
     */
    private class RecentContentChangeObserver implements RecentOptsListHelper.Observer {
        @Override
        public void onRecentContentChange() {
            if (mListViewAdapter != null) {
                LogUtils.i(TAG, "onRecentContentChange");
            }
        }
    }
}
