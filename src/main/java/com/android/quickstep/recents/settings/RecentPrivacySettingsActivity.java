/*
 * Shows a list where the user turns screen-content privacy on or off for recent apps. The list has
 * a zero-height first row, then two switch rows for the global settings, then one row per recent
 * app whose switch adds or removes its package from a shared set. onCreate reads the stored
 * preferences and the saved package set and builds an adapter from header placeholders. It then
 * starts an AsyncTask that loads the app infos and warms the icon cache in the background, and
 * appends the app rows on the main thread. The package set is copied to a list and saved on pause,
 * and also through a static runnable that is published only between onStart and onStop. Row icons
 * are loaded by LoadAppIcon tasks into a shared LRU cache and posted back to the main thread only
 * if the row still shows the same app.
 */
package com.android.quickstep.recents.settings;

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
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.recents.search.BaseSearchIndexProvider;
import com.android.quickstep.recents.search.Indexable;
import com.android.quickstep.recents.search.SearchIndexableRaw;
import com.android.quickstep.recents.search.VivoSearchIndexableResource;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.BlurAppChangedUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.views.IconImageView;
import com.torviria.widget.components.indexbar.VThumbSelector;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.toolbar.VToolbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;

import app.util3.AlphabetUtils;
import com.android.quickstep.vivo.recents.settings.RecentOptsListHelper;

public class RecentPrivacySettingsActivity extends ListActivity implements AbsListView.OnScrollListener {
  /**
   * Same text as a key that initHeaderPositions stores; positionOf turns such a key into the list
   * row that holds that switch.
   */
  private static final String DYNAMIC_SETTING = "dynamicSetting";
  
  private static final String PRIVACY_SETTING = "privacySetting";
  
  /**
   * Supplies settings-search entries: three raw entries whose intent action is this class name,
   * plus one XML preference resource.
   */
  public static final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new BaseSearchIndexProvider() {
      // Builds three entries that all reuse the first entry's string as their screen title; only
      // the first entry gets a search key, and the other two carry the titles of the two switch
      // rows.
      public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        List<SearchIndexableRaw> result = new ArrayList<>();
        Resources res = context.getResources();
        SearchIndexableRaw data = new SearchIndexableRaw(context);
        data.title = res.getString(2131887792);
        data.screenTitle = res.getString(2131887792);
        data.className = RecentPrivacySettingsActivity.class.getName();
        data.intentAction = RecentPrivacySettingsActivity.class.getName();
        data.intentTargetPackage = "com.evmerel.launcher2";
        data.key = "vivo_recent_apps_title";
        result.add(data);
        data = new SearchIndexableRaw(context);
        data.title = res.getString(2131887799);
        data.screenTitle = res.getString(2131887792);
        data.className = RecentPrivacySettingsActivity.class.getName();
        data.intentAction = RecentPrivacySettingsActivity.class.getName();
        data.intentTargetPackage = "com.evmerel.launcher2";
        result.add(data);
        data = new SearchIndexableRaw(context);
        data.title = res.getString(2131887801);
        data.screenTitle = res.getString(2131887792);
        data.className = RecentPrivacySettingsActivity.class.getName();
        data.intentAction = RecentPrivacySettingsActivity.class.getName();
        data.intentTargetPackage = "com.evmerel.launcher2";
        result.add(data);
        return result;
      }

      // Returns a single resource entry that indexes a preference XML; its intent action is this
      // activity's class name, so a search hit opens this screen.
      public List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
        List<VivoSearchIndexableResource> result = new ArrayList<>();
        VivoSearchIndexableResource data = new VivoSearchIndexableResource(context);
        data.xmlResId = R.xml.vivo_recent_overview_settings_preference;
        data.className = "com.evmerel.launcher2.settings.VivoRecentsSettingsFragment";
        data.intentAction = RecentPrivacySettingsActivity.class.getName();
        data.intentTargetPackage = "com.evmerel.launcher2";
        result.add(data);
        return result;
      }
    };
  
  private static final String TAG = "RecentPrivacySettingsActivity";
  
  private static final String TOP_DIVIDER = "topDivider";
  
  /**
   * Packages whose switch change forces a full list rebind (see the checked listener in getView);
   * checked state is keyed by package only, so rows for the same package with another uid must be
   * redrawn to show the shared state.
   */
  private static final List<String> mDoubleInstanceAppsList = new ArrayList<>(Arrays.asList(new String[] { "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao" }));
  
  private AppIconLruCache mAppIconLruCache;
  
  private AsyncTask<Void, Void, List<RecentOptsContentInfo>> mAsyncTask;
  
  private Context mContext;
  
  /**
   * Upper bound on how many icons initCacheBitmap warms in the background; lowered to the list
   * size when fewer apps are returned.
   */
  private int mDefaultCacheCount = 16;
  
  /**
   * Header placeholders followed by one entry per app; the adapter shows this list while the
   * privacy setting is on.
   */
  private ArrayList<RecentOptsListData> mDataItems;
  
  private Bitmap mDefaultApp = null;
  
  /**
   * Number of header rows at the top of both item lists; initHeaderPositions sets it to 3, and
   * getItemViewType treats positions 1 to this value minus one as switch rows.
   */
  private int mDefaultItemCount = 10;
  
  /**
   * Working set of package names whose switch is checked; row switches edit it, and hashToList
   * copies it out before saving.
   */
  private HashSet<String> mSelfPrivacyHash;
  
  /**
   * List form of the package set, used only to load from and save to the whitelist helper.
   */
  private List<String> mSelfPrivacyList;
  
  /**
   * Row order of the header: index 0 is the spacer, 1 the dynamic switch and 2 the privacy switch;
   * positionOf depends on this order.
   */
  private ArrayList<String> mHeaderItemsPosition = new ArrayList<>();
  
  private LinearLayout mHoldingLayout;
  
  private VToastThumb mIndicator;
  
  private boolean mIsDestroy = false;
  
  private boolean mIsRegistered = false;
  
  /**
   * Height of the first visible child, keyed by its adapter position, recorded in onScroll for
   * getDistanceY.
   */
  private SparseIntArray mHeightRecord = new SparseIntArray(0);
  
  /**
   * Top offset of the first visible child, keyed by its position; it is zero or negative once the
   * row is partly scrolled off.
   */
  private SparseIntArray mTopRecord = new SparseIntArray(0);
  
  private int mFirstVisibleItem = 0;
  
  private ArrayList<RecentOptsListData> mListDataItems;
  
  private ListView mListView;
  
  private ListViewAdapter mListViewAdapter;
  
  private LinearLayout mLoading = null;
  
  private RecentContentChangeObserver mObserver;
  
  private PackageManager mPackageManager;
  
  private RecentOptsListHelper mRecentOptsListHelper;
  
  /**
   * Header placeholders only; the adapter shows this list when the privacy setting is off, which
   * hides every app row.
   */
  private ArrayList<RecentOptsListData> mTitleDataItems;
  
  private VToolbar mVToolbar;
  
  private WhiteListHelper mWhiteListHelper;
  
  private boolean mHasIndicator = false;
  
  private float mIndicatorAlpha = 1.0F;
  
  private boolean isPrivacySettingOn = true;
  
  private boolean isDynamicSettingOn = true;
  
  /**
   * Maps the first character of a pinyin string, uppercased with Locale.ROOT, to its index in the
   * alphabet list. Returns -1 for an empty string or a character not in that list; e.g. "abc"
   * gives the index of "A".
   */
  private int findActivePosition(String pinyin) {
    if (TextUtils.isEmpty(pinyin))
      return -1; 
    String firstWord = String.valueOf(pinyin.charAt(0)).toUpperCase(Locale.ROOT);
    int index = AlphabetUtils.alphabet.indexOf(firstWord);
    return index;
  }
  
  /**
   * Estimates the scroll offset: it adds the recorded heights of every row above the first visible
   * one, then subtracts that row's top. Rows never recorded count as 0. Example: first visible 0
   * at top 0 gives 0, so the toolbar divider stays hidden; first visible 2, heights 0 and 120, top
   * -30 gives 150.
   */
  private int getDistanceY() {
    int distance = 0;
    for (int i = 0; i < this.mFirstVisibleItem; i++)
      distance += this.mHeightRecord.get(i); 
    return distance - this.mTopRecord.get(this.mFirstVisibleItem);
  }
  
  /**
   * Only swaps the adapter's source list; callers must call notifyDataSetChanged afterwards for
   * the change to show.
   */
  private void handleRecentSettingChanged(boolean isChecked) {
    if (isChecked) {
      this.mListViewAdapter.mItems = this.mDataItems;
    } else {
      this.mListViewAdapter.mItems = this.mTitleDataItems;
    } 
  }
  
  /**
   * Rebuilds the list from the set; the resulting order follows HashSet iteration and is not
   * defined.
   */
  private void hashToList() {
    this.mSelfPrivacyList.clear();
    this.mSelfPrivacyList.addAll(this.mSelfPrivacyHash);
  }
  
  /**
   * Both lists start with mDefaultItemCount entries that hold null content, so the header
   * positions exist before any app is loaded. This must run after initHeaderPositions, which sets
   * the count, and after initCheckData, which decides which list the adapter starts with.
   */
  private void initAdapter() {
    this.mDataItems = new ArrayList<>();
    int j;
    for (j = 0; j < this.mDefaultItemCount; j++) {
      RecentOptsListData data = new RecentOptsListData(null);
      this.mDataItems.add(data);
    } 
    LogUtils.d("RecentPrivacySettingsActivity", "items=" + this.mDataItems.size());
    this.mTitleDataItems = new ArrayList<>();
    for (j = 0; j < this.mDefaultItemCount; j++) {
      RecentOptsListData data = new RecentOptsListData(null);
      this.mTitleDataItems.add(data);
    } 
    if (this.isPrivacySettingOn) {
      this.mListViewAdapter = new ListViewAdapter(this.mDataItems);
    } else {
      this.mListViewAdapter = new ListViewAdapter(this.mTitleDataItems);
    } 
  }
  
  /**
   * Runs on the AsyncTask background thread. It rebuilds the default icon, then synchronously
   * builds and caches icons for the first mDefaultCacheCount apps so that the first screen of rows
   * can hit the cache.
   */
  private void initCacheBitmap(List<RecentOptsContentInfo> contentInfos) {
    if (contentInfos == null)
      return; 
    Drawable defaultIcon = this.mPackageManager.getDefaultActivityIcon();
    this.mDefaultApp = RecentsUtils.createIconBitmap(this.mContext, defaultIcon, null, null, !FeatureUtils.shouldReplaceMonsterModeSwitcher(), false);
    int recentItemCount = contentInfos.size();
    LogUtils.d("RecentPrivacySettingsActivity", "initCatchBitmap" + recentItemCount);
    if (recentItemCount < this.mDefaultCacheCount)
      this.mDefaultCacheCount = recentItemCount; 
    for (int i = 0; i < this.mDefaultCacheCount; i++) {
      RecentOptsContentInfo contentInfo = contentInfos.get(i);
      // Built only for its initCacheBitmap call, with no target view; its run method is not used
      // here.
      LoadAppIcon loadAppIcon = new LoadAppIcon(2, contentInfo

          
          .getAppPkg(), contentInfo

          
          .getUid(), contentInfo
          .isDual(), contentInfo
          
          .getActivityInfo(), null, this.mContext, this.mPackageManager, this.mAppIconLruCache);
      Bitmap bitmap = AppIconLruCache.getInstance().getBitmapFromMemCache(contentInfo.getAppPkg());
      if (bitmap == null)
        loadAppIcon.initCacheBitmap(); 
    } 
  }
  
  /**
   * Mode 0 is Context.MODE_PRIVATE; both switches default to on when nothing has been stored yet.
   */
  private void initCheckData() {
    SharedPreferences pref = this.mContext.getSharedPreferences("privacy_settings", 0);
    this.isPrivacySettingOn = pref.getBoolean("recent_privacy_setting", true);
    this.isDynamicSettingOn = pref.getBoolean("recent_dynamic_privacy_setting", true);
  }
  
  /**
   * Resets and refills the header keys, so a repeated call gives the same three rows and not
   * duplicates.
   */
  private void initHeaderPositions() {
    this.mHeaderItemsPosition.clear();
    this.mHeaderItemsPosition.add("topDivider");
    this.mHeaderItemsPosition.add("dynamicSetting");
    this.mHeaderItemsPosition.add("privacySetting");
    this.mDefaultItemCount = this.mHeaderItemsPosition.size();
  }
  
  /**
   * Configures the alphabet index bar; it returns early when the layout lacks the view, which
   * leaves mIndicator null.
   */
  private void initListIndex() {
    this.mIndicator = (VToastThumb)findViewById(2131362761);
    LogUtils.i("RecentPrivacySettingsActivity", "mIndicator == null " + (this.mIndicator == null));
    if (this.mIndicator == null)
      return; 
    this.mIndicator.setFollowColor(true);
    this.mIndicator.setToastDelayedTime(500);
    this.mIndicator.setSimpledMode(true);
    this.mIndicator.setAlphabet(AlphabetUtils.alphabet);
    this.mIndicator.setEnableAutoSwitchMode(true);
    this.mIndicator.setSlideListener(new VThumbSelector.OnSlideListener() {
          public void onSlide(View thumbSelector, int pos) {
            RecentPrivacySettingsActivity.this.updatePosition(pos);
          }
          
          public void onSlideEnd(View v) {}
          
          // Jumps right away and marks the scroll as driven by the index bar, so the next onScroll
          // does not move the indicator back to the first visible row's letter.
          public void onSlideStart(View thumbSelector, int pos) {
            RecentPrivacySettingsActivity.this.updatePosition(pos);
            RecentPrivacySettingsActivity.this.mIsIndexbarEvent = true;
          }
        });
  }
  
  /**
   * Calls a no-argument scrollTopBack method on the view by reflection; any failure, including a
   * missing method, is only logged.
   */
  private static void listOrScrollViewScrollTopBack(View v) {
    try {
      Method toTop = v.getClass().getMethod("scrollTopBack", new Class[0]);
      toTop.invoke(v, new Object[0]);
    } catch (Exception e) {
      LogUtils.e("ListView", " " + e);
    } 
  }
  
  /**
   * Clears first, so entries already removed from the list do not stay in the set.
   */
  private void listToHash() {
    this.mSelfPrivacyHash.clear();
    for (int j = 0; j < this.mSelfPrivacyList.size(); j++)
      this.mSelfPrivacyHash.add(this.mSelfPrivacyList.get(j)); 
  }
  
  /**
   * Appends one row per loaded app after the header placeholders. The adapter is switched and
   * refreshed only when privacy is on; otherwise onResume or the privacy switch picks up
   * mDataItems later.
   */
  private void loadAdapterData() {
    for (int i = 0; i < this.mRecentOptsListHelper.mContentInfos.size(); i++) {
      RecentOptsContentInfo info = this.mRecentOptsListHelper.mContentInfos.get(i);
      RecentOptsListData posData = new RecentOptsListData(info);
      this.mDataItems.add(posData);
    } 
    if (this.isPrivacySettingOn) {
      this.mListViewAdapter.mItems = this.mDataItems;
      this.mListViewAdapter.notifyDataSetChanged();
    } 
  }
  
  /**
   * Loads the apps off the main thread, then updates the views on it. Registration happens once,
   * and it is skipped if the activity was destroyed before the load finished.
   */
  private void makeContentViewVisible() {
    this.mAsyncTask = new AsyncTask<Void, Void, List<RecentOptsContentInfo>>() {
        protected void onPreExecute() {}
        
        protected List<RecentOptsContentInfo> doInBackground(Void... voids) {
          List<RecentOptsContentInfo> infos = RecentPrivacySettingsActivity.this.mRecentOptsListHelper.init(true);
          RecentPrivacySettingsActivity.this.initCacheBitmap(infos);
          return infos;
        }
        
        protected void onPostExecute(List<RecentOptsContentInfo> list) {
          RecentPrivacySettingsActivity.this.mRecentOptsListHelper.fillList(list);
          RecentPrivacySettingsActivity.this.loadAdapterData();
          // 8 is View.GONE, which removes the loading view once the rows are in place.
          RecentPrivacySettingsActivity.this.mLoading.setVisibility(8); 
          RecentPrivacySettingsActivity.this.updateIndexStatus();
          if (!RecentPrivacySettingsActivity.this.mIsRegistered && !RecentPrivacySettingsActivity.this.mIsDestroy) {
            RecentPrivacySettingsActivity.this.mRecentOptsListHelper.register();
            RecentPrivacySettingsActivity.this.mRecentOptsListHelper.registerObserver(RecentPrivacySettingsActivity.this.mObserver);
            RecentPrivacySettingsActivity.this.mIsRegistered = true;
          } 
        }
      };
    // Uses the thread pool executor so this load does not wait behind other AsyncTasks on the
    // serial executor.
    this.mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])new Void[0]);
  }
  
  private int positionOf(String settingName) {
    return this.mHeaderItemsPosition.indexOf(settingName);
  }
  
  /**
   * Shows the index bar (0 is View.VISIBLE) only when privacy is on, the list holds more than 13
   * entries and the build is not an export build. The 13 includes the 3 header rows, so at least
   * 11 apps are needed.
   */
  private void updateIndexStatus() {
    if (this.mDataItems == null || this.mIndicator == null)
      return; 
    if (this.isPrivacySettingOn && this.mDataItems.size() > 13 && !FeatureUtils.isExport()) {
      this.mIndicator.setVisibility(0);
      this.mHasIndicator = true;
    } else {
      this.mIndicator.setVisibility(8);
      this.mHasIndicator = false;
    } 
    LogUtils.i("RecentPrivacySettingsActivity", "updateIndexStatus: " + this.mHasIndicator);
  }
  
  /**
   * An alpha below 0.01 hides the bar with View.INVISIBLE (4), which keeps its layout space;
   * visibility is set only when it would change.
   */
  private void updateIndicatorVisibleByAlpha(float alpha) {
    if (Math.abs(alpha) < 0.01F) {
      if (this.mIndicator.getVisibility() != 4)
        this.mIndicator.setVisibility(4); 
    } else if (this.mIndicator.getVisibility() != 0) {
      this.mIndicator.setVisibility(0);
    } 
  }
  
  /**
   * "#" jumps to the top. Any other letter selects the first row whose pinyin starts with it,
   * ignoring case; header placeholders are skipped because their content is null. With no match
   * the list does not move. Positions count over mDataItems.
   */
  private void updatePosition(int pos) {
    if (this.mListView == null || this.mDataItems == null)
      return; 
    List<String> alphabet = AlphabetUtils.alphabet;
    String letter = alphabet.get(pos);
    if (letter.equals("#")) {
      this.mListView.setSelection(0);
      this.mListView.smoothScrollBy(0, 0);
    } else {
      int position = 0;
      for (RecentOptsListData data : this.mDataItems) {
        if (data != null && data.getContentInfo() != null && 
          !TextUtils.isEmpty(data.getContentInfo().getPinYin()) && 
          letter.equalsIgnoreCase(String.valueOf(data.getContentInfo().getPinYin().charAt(0)))) {
          this.mListView.setSelection(position);
          return;
        } 
        position++;
      } 
    } 
  }
  
  /**
   * Views and helpers are set up first; then the stored settings are read, the header and adapter
   * are built, and the background load starts.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131558438);
    this.mContext = getApplicationContext();
    this.mRecentOptsListHelper = new RecentOptsListHelper(this.mContext);
    this.mObserver = new RecentContentChangeObserver();
    this.mPackageManager = this.mContext.getPackageManager();
    Drawable defaultIcon = this.mPackageManager.getDefaultActivityIcon();
    this.mDefaultApp = RecentsUtils.createIconBitmap(this.mContext, defaultIcon, null, null, !FeatureUtils.shouldReplaceMonsterModeSwitcher(), false);
    this.mSelfPrivacyList = new ArrayList<>();
    this.mSelfPrivacyHash = new HashSet<>();
    this.mWhiteListHelper = WhiteListHelper.getInstance(this.mContext);
    // Replaces the empty list created just above with the stored package list, which listToHash
    // then copies into the set.
    this.mSelfPrivacyList = this.mWhiteListHelper.getAllPrivacyPkgs();
    listToHash();
    this.mHoldingLayout = (LinearLayout)findViewById(2131362327);
    this.mVToolbar = (VToolbar)findViewById(2131362764);
    if (this.mVToolbar != null) {
      this.mVToolbar.setTitle(getResources().getString(2131887792));
      this.mVToolbar.D(false);
      this.mVToolbar.setHighlightVisibility(false);
      this.mVToolbar.setNavigationIcon(3859);
      this.mVToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              RecentPrivacySettingsActivity.this.finish();
            }
          });
      this.mVToolbar.setLeftButtonEnable(true);
      this.mVToolbar.setOnTitleClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // On ROM version 12 or later a title tap scrolls to the top through scrollTopBack.
              // Older versions read a hidden holding-mode flag by reflection: when it is false
              // they scroll to the top, otherwise they call springBack. Any reflection error falls
              // back to scrolling to the top.
              if (FeatureUtils.ROM_VERSION >= 12.0F) {
                RecentPrivacySettingsActivity.listOrScrollViewScrollTopBack(RecentPrivacySettingsActivity.this.mListView);
                return;
              } 
              try {
                Method getIsHoldingMode = AbsListView.class.getDeclaredMethod("getIsHoldingMode", new Class[0]);
                getIsHoldingMode.setAccessible(true);
                String state = Boolean.valueOf(((Boolean)getIsHoldingMode.invoke(RecentPrivacySettingsActivity.this.mListView, new Object[0])).booleanValue()).toString();
                if ("false".equals(state)) {
                  RecentPrivacySettingsActivity.this.mListView.smoothScrollToPosition(0, 0);
                  RecentPrivacySettingsActivity.this.mListView.setSelection(0);
                } else {
                  Method springBack = AbsListView.class.getDeclaredMethod("springBack", new Class[0]);
                  springBack.setAccessible(true);
                  springBack.invoke(RecentPrivacySettingsActivity.this.mListView, new Object[0]);
                } 
              } catch (Exception e) {
                RecentPrivacySettingsActivity.this.mListView.smoothScrollToPosition(0, 0);
                RecentPrivacySettingsActivity.this.mListView.setSelection(0);
              } 
            }
          });
    } 
    this.mListView = getListView();
    this.mListView.setDividerHeight(0);
    this.mLoading = (LinearLayout)findViewById(2131362762);
    VProgressBar vProgressBar = (VProgressBar)this.mLoading.findViewById(2131362763);
    vProgressBar.v(true);
    this.mAppIconLruCache = AppIconLruCache.getInstance();
    // The settings must be read before initAdapter, because the privacy flag picks the adapter's
    // starting list and decides whether the loading view is shown.
    initCheckData();
    if (this.isPrivacySettingOn)
      this.mLoading.setVisibility(0); 
    // Sets mDefaultItemCount, which initAdapter uses to size the placeholder lists.
    initHeaderPositions();
    initAdapter();
    this.mListView.setAdapter(this.mListViewAdapter);
    this.mListView.setOnScrollListener(this);
    makeContentViewVisible();
    initListIndex();
  }
  
  /**
   * Clears the icon cache, stops its pool and drops the labels, then cancels a running load. It
   * unregisters only if registration happened, and sets mIsDestroy so a later onPostExecute skips
   * registering.
   */
  protected void onDestroy() {
    super.onDestroy();
    if (this.mAppIconLruCache != null) {
      this.mAppIconLruCache.clearCache();
      this.mAppIconLruCache.closeThreadPool();
      this.mAppIconLruCache = null;
    } 
    AppLabelCache.getInstance().removeAllAppLabels();
    if (this.mAsyncTask != null && this.mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
      this.mAsyncTask.cancel(true); 
    if (this.mIsRegistered) {
      this.mRecentOptsListHelper.unregisterObserver(this.mObserver);
      this.mRecentOptsListHelper.unRegister();
      this.mIsRegistered = false;
    } 
    this.mIsDestroy = true;
    this.mRecentOptsListHelper.release();
    this.mRecentOptsListHelper = null;
  }
  
  /**
   * Saves the current package set whenever the screen leaves the foreground.
   */
  protected void onPause() {
    super.onPause();
    hashToList();
    this.mWhiteListHelper.saveSelfPrivacyPkgnames(this.mSelfPrivacyList);
  }
  
  /**
   * Reloads the stored package set, which may have changed while the activity was stopped, and
   * rebinds the rows with it.
   */
  protected void onRestart() {
    super.onRestart();
    this.mSelfPrivacyList = this.mWhiteListHelper.getAllPrivacyPkgs();
    listToHash();
    this.mListViewAdapter.notifyDataSetChanged();
  }
  
  /**
   * Re-reads both settings and picks the list to match, so a change stored while paused is shown.
   */
  protected void onResume() {
    super.onResume();
    initCheckData();
    if (this.isPrivacySettingOn) {
      this.mListViewAdapter.mItems = this.mDataItems;
    } else {
      this.mListViewAdapter.mItems = this.mTitleDataItems;
    } 
    this.mListViewAdapter.notifyDataSetChanged();
  }
  
  /**
   * First records the first visible child's height and top, then shows the toolbar divider
   * whenever the computed offset is non-zero. It then moves the index bar to the letter of the
   * first visible app row, unless this scroll came from the index bar, which is skipped once.
   */
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (view.getChildCount() > 0 && this.mVToolbar != null) {
      this.mFirstVisibleItem = firstVisibleItem;
      View firstVisiableChildView = view.getChildAt(0);
      this.mHeightRecord.append(this.mFirstVisibleItem, firstVisiableChildView
          .getHeight());
      this.mTopRecord.append(this.mFirstVisibleItem, firstVisiableChildView
          .getTop());
      boolean showDivider = (getDistanceY() != 0);
      this.mVToolbar.setTitleDividerVisibility(showDivider);
    } 
    // Type 1 is an app row or position 0; header placeholders at position 0 carry null content and
    // are filtered by the info null check.
    int type = this.mListViewAdapter.getItemViewType(firstVisibleItem);
    Objects.requireNonNull(this.mListViewAdapter);
    if (type == 1) {
      RecentOptsListData data = (RecentOptsListData)this.mListViewAdapter.getItem(firstVisibleItem);
      RecentOptsContentInfo info = data.getContentInfo();
      if (info != null) {
        int pos = findActivePosition(info.getPinYin());
        if (pos >= 0)
          if (!this.mIsIndexbarEvent) {
            this.mIndicator.setActivePostion(pos);
          } else {
            this.mIsIndexbarEvent = false;
          }  
      } 
    } 
  }
  
  /**
   * Fling (2) gives priority 0, touch scroll (1) gives 1, and idle gives 2; the value is passed to
   * icon tasks created after this call.
   */
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (2 == scrollState) {
      this.mListViewAdapter.setLoaderPriority(0);
    } else if (1 == scrollState) {
      this.mListViewAdapter.setLoaderPriority(1);
    } else {
      this.mListViewAdapter.setLoaderPriority(2);
    } 
  }
  
  /**
   * Publishes a static runnable that saves the current package set, so the service can trigger a
   * save while this screen is started; onStop clears it.
   */
  protected void onStart() {
    super.onStart();
    TouchInteractionService.sPrivacyRunnable = new Runnable() {
        public void run() {
          RecentPrivacySettingsActivity.this.hashToList();
          RecentPrivacySettingsActivity.this.mWhiteListHelper.saveSelfPrivacyPkgnames(RecentPrivacySettingsActivity.this.mSelfPrivacyList);
        }
      };
  }
  
  protected void onStop() {
    super.onStop();
    TouchInteractionService.sPrivacyRunnable = null;
  }
  
  boolean mIsIndexbarEvent = false;
  
  /**
   * Receives content-change callbacks from the helper; it only logs and does not reload the list.
   */
  public class RecentContentChangeObserver implements RecentOptsListHelper.Observer {
    private RecentContentChangeObserver() {}
    
    public void onRecentContentChange() {
      if (RecentPrivacySettingsActivity.this.mListViewAdapter != null)
        LogUtils.i("RecentPrivacySettingsActivity", "onRecentContentChange"); 
    }
  }
  
  /**
   * Cached row views for app rows, stored as the row view's tag.
   */
  public static class ItemViewHolder {
    TextView appLabel;
    
    IconImageView icon;
    
    private ItemViewHolder() {}
  }
  
  /**
   * Renders the three kinds of rows from mItems, which the activity swaps between the full list
   * and the header-only list.
   */
  public class ListViewAdapter extends BaseAdapter {
    private TextView mAppLabel;
    
    private RecentOptsContentInfo mContentInfo;
    
    private RecentOptsListData mListData;
    
    private int mPrioprity = 2;
    
    private TextView mSummary;
    
    /**
     * View type of the two switch rows.
     */
    final int TYPE_TITLE = 0;
    
    /**
     * View type of app rows and of position 0.
     */
    final int TYPE_DATA = 1;
    
    private List<RecentOptsListData> mItems;
    
    private LayoutInflater mInflater;
    
    public ListViewAdapter(List<RecentOptsListData> items) {
      this.mItems = items;
      this.mInflater = (LayoutInflater)RecentPrivacySettingsActivity.this.getBaseContext()
        .getSystemService("layout_inflater");
    }
    
    public int getCount() {
      return this.mItems.size();
    }
    
    public Object getItem(int position) {
      return this.mItems.get(position);
    }
    
    public long getItemId(int position) {
      return position;
    }
    
    /**
     * With mDefaultItemCount 3, positions 1 and 2 return type 0 and all others return 1; position
     * 0 is type 1 here but getView handles it first.
     */
    public int getItemViewType(int position) {
      if (position < RecentPrivacySettingsActivity.this.mDefaultItemCount && position >= 1)
        return 0; 
      return 1;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
      RecentPrivacySettingsActivity.this.mContext.getContentResolver();
      final String pkgname;
      // Position 0 becomes a zero-height spacer, created fresh on each call.
      if (position == 0) {
        TextView title7 = new TextView(RecentPrivacySettingsActivity.this.mContext);
        title7.setHeight(0);
        return (View)title7;
      } 
      this.mListData = (RecentOptsListData)getItem(position);
      int type = getItemViewType(position);
      switch (type) {
        case 0:
          // Switch rows are always inflated fresh and carry no tag, so the type 1 branch will not
          // reuse them as app rows.
          convertView = this.mInflater.inflate(R.layout.vivo_recent_opts_list_check_item, parent, false);
          this.mAppLabel = (TextView)convertView.findViewById(R.id.appLabel);
          this.mSummary = (TextView)convertView.findViewById(R.id.summary_ex);
          this.mSummary.setTextColor(-7697782);
          if (position == RecentPrivacySettingsActivity.this.positionOf("privacySetting")) {
            VMoveBoolButton vMoveBoolButton5 = (VMoveBoolButton)convertView.findViewById(R.id.cb);
            // Sets the index bar to match the privacy switch when the row is bound.
            if (RecentPrivacySettingsActivity.this.isPrivacySettingOn) {
              RecentPrivacySettingsActivity.this.mIndicator.setVisibility(0);
            } else {
              RecentPrivacySettingsActivity.this.mIndicator.setVisibility(8);
            } 
            vMoveBoolButton5.setCheckedDirectly(RecentPrivacySettingsActivity.this.isPrivacySettingOn);
            vMoveBoolButton5.T(true);
            // Stores the new value, swaps the list between apps and headers only, refreshes the
            // list and reports the click.
            vMoveBoolButton5.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                  public void onCheckedChanged(VMoveBoolButton switchButton, boolean checked) {
                    RecentPrivacySettingsActivity.this.isPrivacySettingOn = checked;
                    if (RecentPrivacySettingsActivity.this.isPrivacySettingOn) {
                      RecentPrivacySettingsActivity.this.mIndicator.setVisibility(0);
                    } else {
                      RecentPrivacySettingsActivity.this.mIndicator.setVisibility(8);
                    } 
                    SharedPreferences prefs = RecentPrivacySettingsActivity.this.mContext
                      .getSharedPreferences("privacy_settings", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("recent_privacy_setting", RecentPrivacySettingsActivity.this.isPrivacySettingOn);
                    editor.apply();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("option", "privacySetting");
                    params.put("status", checked ? "1" : "0");
                    if (FeatureUtils.IS_XFLIP_DEVICE) {
                      BlurAppChangedUtils.getInstance().notifyBlurAppChanged(102);
                    } 
                    RecentPrivacySettingsActivity.this.handleRecentSettingChanged(checked);
                    RecentPrivacySettingsActivity.this.mListViewAdapter.notifyDataSetChanged();
                    RecentsReportHelper.getInstance(RecentPrivacySettingsActivity.this).reportClickBlurSwitcher(RecentPrivacySettingsActivity.this.isPrivacySettingOn);
                  }
                });
            if (RecentPrivacySettingsActivity.this.isPrivacySettingOn) {
              vMoveBoolButton5.setContentDescription(RecentPrivacySettingsActivity.this.getString(R.string.speech_start));
            } else {
              vMoveBoolButton5.setContentDescription(RecentPrivacySettingsActivity.this.getString(R.string.speech_close));
            } 
            this.mAppLabel.setText(2131887799);
            this.mSummary.setText(2131887800);
            // Builds one spoken description for the whole row from its texts and the switch state.
            convertView.setContentDescription(
                (new StringJoiner(this.mSummary.getText()))
                .add(this.mAppLabel.getText())
                .add(vMoveBoolButton5.getContentDescription()).toString());
          } else if (position == RecentPrivacySettingsActivity.this.positionOf("dynamicSetting")) {
            VMoveBoolButton vMoveBoolButton5 = (VMoveBoolButton)convertView.findViewById(R.id.cb);
            vMoveBoolButton5.setCheckedDirectly(RecentPrivacySettingsActivity.this.isDynamicSettingOn);
            vMoveBoolButton5.T(true);
            // Only stores and reports the dynamic setting; the list contents do not depend on it.
            vMoveBoolButton5.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                  public void onCheckedChanged(VMoveBoolButton switchButton, boolean checked) {
                    RecentPrivacySettingsActivity.this.isDynamicSettingOn = checked;
                    SharedPreferences prefs = RecentPrivacySettingsActivity.this.mContext
                      .getSharedPreferences("privacy_settings", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("recent_dynamic_privacy_setting", RecentPrivacySettingsActivity.this.isDynamicSettingOn);
                    editor.apply();
                    if (FeatureUtils.IS_XFLIP_DEVICE) {
                      BlurAppChangedUtils.getInstance().notifyBlurAppChanged(103);
                    } 
                    RecentsReportHelper.getInstance(RecentPrivacySettingsActivity.this).reportClickPrivacySwitcher(RecentPrivacySettingsActivity.this.isDynamicSettingOn);
                  }
                });
            this.mAppLabel.setText(2131887801);
            this.mSummary.setText(2131887802);
          } 
          break;
        case 1:
          ItemViewHolder holder;
          // Reuses the recycled view only if it carries a holder tag; anything else is inflated as
          // a new app row.
          if (convertView == null || convertView.getTag() == null) {
            convertView = this.mInflater.inflate(2131558860, parent, false);
            holder = new ItemViewHolder();
            holder.icon = convertView.findViewById(androidx.loader.R.id.icon);
            holder.appLabel = convertView.findViewById(2131362431);
            convertView.setTag(holder);
          } else {
            holder = (ItemViewHolder)convertView.getTag();
          } 
          convertView.findViewById(com.vivo.imageprocess.R.id.content).setOnClickListener(null);
          this.mContentInfo = this.mListData.getContentInfo();
          final LoadAppIcon loadAppIcon = new LoadAppIcon(this.mPrioprity, this.mContentInfo

              
              .getAppPkg(), this.mContentInfo

              
              .getUid(), this.mContentInfo
              .isDual(), this.mContentInfo
              
              .getActivityInfo(), holder.icon, RecentPrivacySettingsActivity.this.mContext, RecentPrivacySettingsActivity.this.mPackageManager, RecentPrivacySettingsActivity.this.mAppIconLruCache);
          // Tags the icon with package plus uid, so a delayed icon load is applied only if the
          // view still shows the same app.
          holder.icon.setTag(this.mContentInfo.getAppPkg() + this.mContentInfo.getUid());
          Bitmap bitmap = RecentPrivacySettingsActivity.this.mAppIconLruCache.getBitmapFromMemCache(this.mContentInfo.getAppPkg() + this.mContentInfo.getUid());
          // On a cache miss the default icon is shown at once and a load is queued on the cache's
          // pool with the current scroll priority.
          if (bitmap == null) {
            holder.icon.setImageBitmap(RecentPrivacySettingsActivity.this.mDefaultApp);
            RecentPrivacySettingsActivity.this.mAppIconLruCache.getThreadPoolExecutor().execute(loadAppIcon);
          } else if (bitmap != null && !bitmap.isRecycled()) {
            holder.icon.setImageBitmap(bitmap);
          } 
          holder.appLabel.setText(this.mContentInfo.getAppLabel());
          pkgname = this.mContentInfo.getAppPkg();
          VMoveBoolButton switchButton3 = (VMoveBoolButton)convertView.findViewById(R.id.cb);
          // Checked state comes from the package set only, so two rows with the same package but
          // different uids show the same state.
          switchButton3.setCheckedDirectly(RecentPrivacySettingsActivity.this.mSelfPrivacyHash.contains(pkgname));
          switchButton3.T(true);
          switchButton3.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                public void onCheckedChanged(VMoveBoolButton switchButton, boolean checked) {
                  if (RecentPrivacySettingsActivity.this.mSelfPrivacyHash == null || pkgname == null)
                    return; 
                  // Checking adds the package if it is missing; unchecking removes it and also
                  // tells the whitelist helper. Repeated events with the same state change
                  // nothing.
                  if (checked) {
                    if (!RecentPrivacySettingsActivity.this.mSelfPrivacyHash.contains(pkgname)) {
                      RecentPrivacySettingsActivity.this.mSelfPrivacyHash.add(pkgname);
                      LogUtils.i("RecentPrivacySettingsActivity", "blur >>> add to mSelfPrivacyHash, pkgname = " + pkgname);
                    } 
                  } else if (RecentPrivacySettingsActivity.this.mSelfPrivacyHash.contains(pkgname)) {
                    RecentPrivacySettingsActivity.this.mSelfPrivacyHash.remove(pkgname);
                    RecentPrivacySettingsActivity.this.mWhiteListHelper.closePrivacyForPackageByUser(pkgname);
                  } 
                  if (RecentPrivacySettingsActivity.mDoubleInstanceAppsList.contains(pkgname))
                    RecentPrivacySettingsActivity.this.mListViewAdapter.notifyDataSetChanged(); 
                }
              }); 
          break;
        default:
          LogUtils.e("RecentPrivacySettingsActivity", "Can't get list item! position = " + position + "; type = " + type);
          return null;
      } 
      // Runs for both switch rows and app rows; views without a switch are left alone.
      VMoveBoolButton vMoveBoolButton3 = (VMoveBoolButton)convertView.findViewById(R.id.cb);
      if (vMoveBoolButton3 != null)
        vMoveBoolButton3.setFocusableInTouchMode(true); 
      return convertView;
    }
    
    public void setLoaderPriority(int priority) {
      this.mPrioprity = priority;
    }
  }
  
  /**
   * A task that builds one app icon and stores it in the cache under package plus uid; as a
   * Runnable it also updates its image view.
   */
  public static class LoadAppIcon implements Runnable, Comparable<LoadAppIcon> {
    private ActivityInfo mActivityInfo;
    
    private AppIconLruCache mAppIconLruCache;
    
    private Context mContext;
    
    private IconImageView mImageView;
    
    private boolean mIsDual;
    
    private int mPriority;
    
    private String mPkgName;
    
    private PackageManager mPackageManager;
    
    private int mUid;
    
    public LoadAppIcon(int priority, String pkgName, int uid, boolean isDual, ActivityInfo activityInfo, IconImageView imageView, Context context, PackageManager packageManager, AppIconLruCache appIconLruCache) {
      this.mPriority = priority;
      this.mPkgName = pkgName;
      this.mUid = uid;
      this.mIsDual = isDual;
      this.mActivityInfo = activityInfo;
      this.mImageView = imageView;
      this.mContext = context;
      this.mPackageManager = packageManager;
      this.mAppIconLruCache = appIconLruCache;
    }
    
    /**
     * Returns null when there is no activity info or the application icon cannot be found. One
     * specific package returns its raw bitmap when its resources cannot be read or its icon id is
     * 0, and otherwise gets a styled icon without the dual flag. Every other package gets a styled
     * icon that uses isDual.
     */
    private Bitmap getIconBitmap(Context context, PackageManager packageManager, ActivityInfo activityInfo, boolean isDual) {
      if (activityInfo == null)
        return null; 
      Drawable icon = null;
      try {
        icon = packageManager.getApplicationIcon(activityInfo.packageName);
      } catch (PackageManager.NameNotFoundException e) {
        LogUtils.e("RecentPrivacySettingsActivity", "application icon not found", e);
      } 
      if (icon == null)
        return null; 
      Bitmap clockBMP = null;
      if ("com.evmerel.calendar".equals(activityInfo.packageName)) {
        try {
          Resources calResources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
          return ((BitmapDrawable)icon).getBitmap();
        } 
        if (activityInfo.applicationInfo.icon == 0)
          return ((BitmapDrawable)icon).getBitmap(); 
        clockBMP = RecentsUtils.createIconBitmap(this.mContext, icon, activityInfo.packageName, null, !FeatureUtils.shouldReplaceMonsterModeSwitcher(), false);
      } else {
        clockBMP = RecentsUtils.createIconBitmap(this.mContext, icon, activityInfo.packageName, null, !FeatureUtils.shouldReplaceMonsterModeSwitcher(), isDual);
      } 
      return 
        clockBMP;
    }
    
    /**
     * Synchronous form used for warming the cache; it touches no view.
     */
    public void initCacheBitmap() {
      Bitmap bitmap = getIconBitmap(this.mContext, this.mPackageManager, this.mActivityInfo, this.mIsDual);
      if (bitmap != null && 
        this.mAppIconLruCache != null)
        this.mAppIconLruCache.addBitmapToCache(this.mPkgName + this.mUid, bitmap); 
    }
    
    /**
     * Runs on the pool thread. The bitmap is cached only if the view still has this key; the
     * main-thread post checks the tag again, because the row may be rebound while the post waits.
     */
    public void run() {
      Bitmap bitmap = getIconBitmap(this.mContext, this.mPackageManager, this.mActivityInfo, this.mIsDual);
      final String key = this.mPkgName + this.mUid;
      if (bitmap != null && key
        .equals(this.mImageView.getTag()) && this.mAppIconLruCache != null) {
        this.mAppIconLruCache.addBitmapToCache(key, bitmap);
        sMainHandler.post(new Runnable() {
              public void run() {
                if (RecentPrivacySettingsActivity.LoadAppIcon.this.mAppIconLruCache != null && RecentPrivacySettingsActivity.LoadAppIcon.this.mImageView != null) {
                  Bitmap second = RecentPrivacySettingsActivity.LoadAppIcon.this.mAppIconLruCache.getBitmapFromMemCache(key);
                  if (key.equals(RecentPrivacySettingsActivity.LoadAppIcon.this.mImageView.getTag()) && second != null && !second.isRecycled())
                    RecentPrivacySettingsActivity.LoadAppIcon.this.mImageView.setImageBitmap(second); 
                } 
              }
            });
      } 
    }
    
    /**
     * Reverse order on priority, so a higher value sorts first: priority 2 against 0 returns -1.
     */
    public int compareTo(LoadAppIcon y) {
      int x = this.mPriority;
      int y1 = y.mPriority;
      return (x < y1) ? 1 : ((x > y1) ? -1 : 0);
    }
    
    /**
     * Main-looper handler shared by all icon tasks for posting results to the UI thread.
     */
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());
  }
}
