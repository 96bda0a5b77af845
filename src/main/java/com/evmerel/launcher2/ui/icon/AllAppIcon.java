/*
 * Shows one app icon in the app drawer and keeps its title, icon bitmap, activate flag and badges
 * in step with its bound item. updateIcon and updateIconAsync set the title, then take a bitmap
 * from BitmapCache (getCachedBitmap) or build a drawable through IconManager
 * (updateIconWithoutCache, setIconDrawable, setIconBitmap). Both routes end in
 * updateIcon(Drawable, ...), which runs the view changes at once on the main thread or posts them
 * to the Launcher handler. The mUseBitmapCache field records which route was last taken and is
 * read again later by resetIconColorFilter and getUseBitmapCache. onTouchEvent turns a short press
 * into onIconClicked, which sends usage reports through reportIconStats.
 */
package com.evmerel.launcher2.ui.icon;

import app.util3.BitmapUtils;
import app.util3.ComponentUserKey;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.util3.TypefaceHelper;
import app.iconcache.BitmapCache;
import app.iconcache.DialerBitmapHolder;
import app.nightmode.NightModeHelper;
import app.clone.CloneAppManager;
import app.workspace.AppIconPresenter;
import app.uninstall2.AppExecutors;
import calendar.icon.DynamicIconBase;
import dispatch.ReportParam;
import launcher.appflag.AppActivateFlagManager;
import log2.Logger;
import outoftime.OutOfTimeAppManager;
import allapps.controller.AllAppSuggestionsManager;
import allapps.controller.AppLibraryViewController;
import allapps.controller.BaseDrawerController;
import icon.IconProcessUtil;
import sysutil.SystemServices;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.allapps.AllAppGroupRelLayout;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.FlowLayout;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

/**
 * All app icon
 */
public class AllAppIcon  extends AppIcon {
    private static final String TAG = "AllAppIcon";
    /**
     * Written by getCachedBitmap (true only when a cached bitmap was found) and read by
     * updateIcon, updateIconAsync, resetIconColorFilter and getUseBitmapCache; from
     * updateIconAsync it is written on an AppExecutors thread.
     */
    public boolean mUseBitmapCache = false;
    public boolean isDragFromSearch = false;
    /**
     * Set from AppActivateFlagManager.isActivatable in updateIcon and updateIconAsync, and read by
     * showOrHideActivateFlag so the flag can be redrawn without asking the manager again.
     */
    public boolean mShowActiveFlag;

    public AllAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A drop check that also rebinds the item and refreshes its title and icon, because it calls
     * updateIcon with noBind false; that call always returns true.
     */
    @Override
    public boolean canAcceptDrop(ItemInfo2 info, ItemAttribute attribute) {
        return updateIcon(info, attribute, false);
    }

    public void refreshStyle() {
        // The shadow layer with radius 0 removes the text shadow before the color is chosen.
        setTitleBgStyle(0x1);
        setShadowLayer(0.0f, 0.0f, 0.0f, 0xff000000);
        // While clickLocked is set, the text color and applyTitleColorAndShadow are both skipped
        // and only the title style and cleared shadow remain.
        if (clickLocked) {
            return;
        } else {
            // Night mode or a dark background picks the first color resource; otherwise the second
            // is used.
            if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                setTextColor(getContext().getResources().getColor(2131099951, null));
            } else {
                setTextColor(getContext().getResources().getColor(2131099950, null));
            }
        }
        applyTitleColorAndShadow(-1);
    }

    /** Title margin computed from the icon bitmap for the type-E component icon. */
    public int titleMarginE;

    /**
     * Draws the corner badge (when one is set) into the top-right corner of the icon bitmap. A
     * bitmap that cannot be drawn into is left as it is.
     */
    public void drawCornerBadge(Bitmap bitmap) {
        if (cornerBadge == null || bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        Drawable badge = cornerBadge.getBadgeDrawable();
        if (badge == null) {
            return;
        }
        int w = badge.getIntrinsicWidth();
        int h = badge.getIntrinsicHeight();
        Canvas canvas = new Canvas(bitmap);
        // The bounds pin the badge to the top-right at its own size: for a 192 px wide bitmap and
        // a 48x48 badge they are (144, 0, 192, 48).
        badge.setBounds(bitmap.getWidth() - w, 0, bitmap.getWidth(), h);
        badge.draw(canvas);
    }

    @Override
    public void setIconBitmap(Bitmap b, ItemInfo2 information) {
        final Resources res =getResources();
        // Every incoming bitmap is scaled to this square size, whatever its own width and height.
        final int allAppsIconSize = res.getDimensionPixelSize(2131168800);
        TraceHelper.instance.beginTraceWithResult("setIcon_" + getTitle());
        // A recycled bitmap is neither given a config nor scaled, and is passed on as it is.
        if (!b.isRecycled()) {
            // The config is filled in before scaling when the bitmap reports none.
            if (b.getConfig() == null) {
                b.setConfig(Bitmap.Config.ARGB_8888);
            }
            b = Bitmap.createScaledBitmap(b, allAppsIconSize, allAppsIconSize, true);
        }
        TraceHelper.instance.endTraceInstance();
        // An invisible icon gets no drawable at all; for an item whose isDefaultSettings is true
        // it is instead marked newly added.
        if (!iconVisible) {
            Logger.debug(TAG, "setIcon icon drawable is inVisible " + getTitle());
            if (getInfo() != null && getInfo().isDefaultSettings()) {
                getInfo().setNewlyAdded(true);
            }
        } else {
            // The title margin is measured on the scaled bitmap before the corner badge is drawn
            // onto it.
            if (isTypeE()) {
                titleMarginE = LauncherConfig.calculateTitleMargin(b, true);
            }
            if (information != null && information.isSettingsEnabled()) {
                drawCornerBadge(b);
            }
            // useBitmapCache false here selects the full layout runnable in updateIcon(Drawable,
            // ...), not the cached-bitmap one.
            updateIcon(new CopyableBitmapDrawable(getResources(), b), false, information);
        }
    }

    /**
     * Runs the base click handling first, then reports the click, including the drawer open event.
     */
    @Override
    public void onIconClicked() {
        super.onIconClicked();
        reportIconStats(false);
    }

    /**
     * report icon click stats
     *
     * @param isReportSuggestionIcon if true, the drawer open event is not posted
     */
    public void reportIconStats(boolean isReportSuggestionIcon) {
        // Nothing is reported when there is no presenter or bound item, so all three names stay
        // empty only if the later lookups fail.
        if (presenter != null && presenter.getInfo() != null) {
            String appName = "";
            String packageName = "";
            String className = "";
            int choice = LauncherEnvironmentManager.getInstance().getDrawerStyleChoice();
            if (presenter != null) {
                appName = presenter.getTitle();
            }
            // report usage stats of drawer apps
            if (presenter != null && presenter.getInfo() != null) {
                packageName = presenter.getInfo().getPackageName3();
            }
            if (presenter != null && presenter.getInfo() != null) {
                className = presenter.getInfo().getClassName();
            }
            // The group report only applies to drawer style choice 2.
            if (choice == 2) {
                // report the fold state and title of the group and the position of this icon in it
                int pos = -1;
                int isFold = -1;
                String name = null;
                // The group data is read only when the icon sits in a FlowLayout directly inside
                // an AllAppGroupRelLayout; any other parent leaves pos, isFold and name unset, so
                // the event is skipped.
                if(getParent() != null && getParent() instanceof FlowLayout){
                    FlowLayout flowLayout = (FlowLayout) getParent();
                    if(flowLayout.getParent() != null && flowLayout.getParent() instanceof AllAppGroupRelLayout){
                        AllAppGroupRelLayout allAppGroupRelLayout = (AllAppGroupRelLayout) flowLayout.getParent();
                        isFold = allAppGroupRelLayout.isOpen()?1:0;
                        View titleView = allAppGroupRelLayout.findViewById(R.id.all_app_group_title);
                        if(titleView instanceof TextView){
                            TextView mTitleTextView = (TextView)titleView;
                            if(mTitleTextView.getText() != null){
                                name = mTitleTextView.getText().toString();
                            }
                        }
                        // indexOfChild is zero-based, so the reported position is one-based: the
                        // third child in the group gives 3.
                        pos = flowLayout.indexOfChild(this)+1;
                    }
                }

                // The event needs all three values; a group with no readable title text skips it.
                if(isFold !=-1 && name != null && pos !=-1){
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|1|3346",ReportParam.of(
                            "is_fold",isFold),ReportParam.of("name",name),ReportParam.of("app_name",appName)
                    ,ReportParam.of("pkg_name",packageName),ReportParam.of("con_pos",pos));
                }
            }

            // Computed once and used both for the drawer open event and for the search report
            // below.
            boolean isInSearchingMode = isSearchMode();
            if (!isReportSuggestionIcon) {
                AllAppSuggestionsManager mgr = AllAppSuggestionsManager.getInstance();

                // Flags passed along: whether the item type is 31, whether a search is showing,
                // and whether the icon sits inside an AllAppSuggestionsView.
                mgr.postDrawerOpenAppEvent(packageName, className, getItemType() == 31,
                        System.currentTimeMillis(), isInSearchingMode,
                        LauncherUtilities.findParentOfType(this, AllAppSuggestionsView.class) != null);
            }
            // In search mode the current text of the drawer's search box is reported with the app
            // name and package.
            if (isInSearchingMode) {
                Launcher launcher = Launcher.getInstance();
                if (null == launcher) {
                    return;
                }
                String searchBoxContent = null;
                if(launcher.getDrawerContainer() !=null){
                    if(launcher.getDrawerContainer().getAppContainerView() !=null){
                        View mSearchView = launcher.getDrawerContainer().getAppContainerView().findViewById(R.id.id_search_result_edit_text);
                        if (mSearchView instanceof EditText) {
                            EditText editText = (EditText) mSearchView;
                            if(editText.getEditableText() != null){
                                searchBoxContent =  editText.getEditableText().toString();
                            }
                        }
                    }
                }

                // If the search view is missing or not an EditText, the term stays null and no
                // search event is sent.
                if(searchBoxContent != null){
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|4|10",ReportParam.of("search_term"
                    ,searchBoxContent),ReportParam.of("app_name",appName),
                            ReportParam.of("pkg_name",packageName));
                }
            }
        }

    }

    /**
     * A BitmapDrawable hands over its bitmap directly; any other drawable is first drawn into a
     * new bitmap by BitmapUtils.
     */
    @Override
    public void setIconDrawable(Drawable icon, boolean animateIcon, ItemInfo2 iteminfo) {
        Bitmap bitmap = null;
        if(icon instanceof BitmapDrawable){
        	BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            bitmap = bitmapDrawable.getBitmap();
        }else{
       	  bitmap = BitmapUtils.drawableToBitmap(icon);
        }

        // If the conversion gives no bitmap, the icon keeps whatever it showed before and only a
        // warning is logged.
        if(bitmap == null){
            Logger.warn(TAG," setItemIcon failed!"+getTitle());
            return;
        }
        Logger.debug(TAG,"setItemIcon traceIconSize:"+getTitle()+",fwkIconSize:"+bitmap.getWidth()+","+bitmap.getHeight());
        // Scaling, the corner badge and display all happen in setIconBitmap.
        setIconBitmap(bitmap,iteminfo);
    }

    /**
     * get cached bitmap
     */
    public final Bitmap getCachedBitmap(ItemInfo2 iteminfo, ItemAttribute itemAttribute) {
        Bitmap cacheB = null;
        // Reset first so that every early return below leaves the flag false and callers fall back
        // to building the icon.
        mUseBitmapCache = false;
        // In the QuadeTix process the bitmap cache is never consulted.
        if (LauncherApplication.isQuadeTixProcess()) {//is drawer process,return
            return cacheB;
        }
        if (BitmapCache.getInstance().isEmpty()) {//bitmap cache is empty return.
            return cacheB;
        }
        if (itemAttribute == null || itemAttribute.getComponentName() == null) {
            return cacheB;
        }
        if (!BitmapCache.getInstance().isCacheEnabled()) {
            return cacheB;
        }
        // The cache key pairs the component name with a user handle: for item type 31 the handle
        // comes from CloneAppManager, for all other types from the item's own attribute.
        UserHandleCompat userHandle = iteminfo.getType()== 31?CloneAppManager.getInstance().getCloneUserHandle() : iteminfo.getAttribute().getUser();
        ComponentUserKey componentUserKey = new ComponentUserKey(itemAttribute.getComponentName(),userHandle);
        cacheB = BitmapCache.getInstance().get(componentUserKey);
        // The flag mirrors the lookup result; callers read it right after this call to choose
        // between the cached bitmap and updateIconWithoutCache.
        if (cacheB != null) {//have bitmap cache.
            mUseBitmapCache = true;
        } else {
            mUseBitmapCache = false;
        }
        return cacheB;
    }

    /**
     * set bitmap icon
     *
     * @param b     Bitmap
     * @param info  ItemInfo2
     */
    public void setBitmapIcon(final Bitmap b, final ItemInfo2 info, boolean async) {
        // Passing true selects the cached-bitmap runnable in updateIcon(Drawable, ...), which sets
        // a fixed text size, padding and text alpha.
        updateIcon(new CopyableBitmapDrawable(getResources(), b), true, info);
    }

    /**
     * draws the badge bitmap into the bottom-right corner of the given bitmap
     */
    public final void updateIcon_ext_y(Bitmap b) {
        // The bitmap is drawn into in place, so it must be mutable.
        int length = b.getWidth();

        Bitmap src = DialerBitmapHolder.getInstance().getBitmap();
        int iconSize = getResources().getDimensionPixelSize(2131165312);
        // The DialerBitmapHolder bitmap is resized to a fixed dimension before drawing.
        Bitmap ext_b = BitmapUtils.resizeBitmap(src, iconSize, iconSize);

        int folderSize = ext_b.getWidth();

        Canvas content = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Both offsets come from the bitmap width: a 144 px bitmap and a 48 px badge place the
        // badge at (96, 96).
        int left = length - folderSize;
        int top = length - folderSize;
        content.drawBitmap(ext_b, left, top, paint);
    }

    /**
     * whether search mode is return
     *
     * @return if return true, is search mode
     */
    public boolean isSearchMode() {
        Launcher launcher = Launcher.getInstance();
        if (null == launcher) {
            return false;
        }
        // Search mode is read from AllAppsPresenter.getSearchResult; without a launcher, drawer
        // container, app container view or a presenter of that type, the answer is false.
        if(launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getAppContainerView() !=null
                && launcher.getDrawerContainer().getAppContainerView().getPresenter() instanceof AllAppsPresenter){
            return ((AllAppsPresenter)launcher.getDrawerContainer().getAppContainerView().getPresenter()).getSearchResult();
        }
        return false;
    }

    /**
     * reset icon color filter
     */
    public void resetIconColorFilter() {
        // Index 1 of getCompoundDrawables is the drawable above the text, where the icon is
        // placed.
        Drawable icon = getCompoundDrawables()[1];
        int mIconSize;
        // Icons not taken from the bitmap cache get their bounds reset to the app icon size;
        // cached ones keep their current bounds.
        if(!mUseBitmapCache){
            mIconSize = (int) LauncherEnvironmentManager.getInstance().getAppIconSize();
            icon.setBounds(0, 0, mIconSize, mIconSize);
        }
        // A fully transparent color in SRC_ATOP mode leaves the pixels as drawn, so this replaces
        // any earlier tint with a no-op filter.
        icon.setColorFilter(new PorterDuffColorFilter(0x0, PorterDuff.Mode.SRC_ATOP));
        icon.invalidateSelf();
    }

    /**
     * Unlike showOrHideActivateFlag, this asks AppActivateFlagManager afresh for the given info
     * rather than using mShowActiveFlag, and it does not update that field.
     */
    public void updateActivateFlag(ItemInfo2 info, boolean isDeletedMode) {
        if (info == null) {
            Logger.debug(TAG, "info is null !");
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // In deleted mode the flag is left exactly as it is.
        if (isDeletedMode) {
            return;
        }
        boolean shouldShowAppFlag = AppActivateFlagManager.getInstance().isActivatable(info);

        Logger.debug(TAG, "should show App Flag: " + shouldShowAppFlag);
        if (shouldShowAppFlag) {
            // In menu state an activatable icon is hidden with hideTempActivateFlag instead of
            // being shown.
            if (!launcher.isMenuState()) {
                showActivateFlag();
            } else {
                hideTempActivateFlag(false);
            }
        } else {
            hideActivateFlag();
        }
    }

    /**
     * Uses the mShowActiveFlag value stored by the last updateIcon or updateIconAsync call; it is
     * called with false from both icon runnables in updateIcon(Drawable, ...).
     */
    public void showOrHideActivateFlag(boolean isDeletedMode) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (isDeletedMode) {
            return;
        }
        Logger.debug(TAG, "showOrHideActivateFlag mShowActiveFlag: " +  mShowActiveFlag);
        if (mShowActiveFlag) {
            if (!launcher.isMenuState()) {
                showActivateFlag();
            } else {
                hideTempActivateFlag(false);
            }
        } else {
            hideActivateFlag();
        }
    }

    /**
     * updateTextColor
     */
    public final void updateTextColor(int choice){
        Launcher launcher = null;
        if (LauncherApplication.isQuadeTixProcess()) {
            if(NightModeHelper.isNightMode()) {
                setTextColor(getTextColors().withAlpha(255));
            } else {
                setTextColor(getTextColors().withAlpha(0x99));
            }
            Logger.debug(TAG,"isQuadeTixProcess : true -- "+NightModeHelper.isNightMode());
        } else {
            launcher = Launcher.getInstance();
            // Without a Launcher instance the text color is left unchanged.
            if (launcher == null) {
                return;
            }
            if(launcher.isMenuState()){
                if(NightModeHelper.isNightMode()) {
                    setTextColor(getTextColors().withAlpha(255));
                } else {
                    setTextColor(getTextColors().withAlpha(0x99));
                }
            }else{
                if(LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                    setTextColor(getTextColors().withAlpha(255));
                }else{
                    if(NightModeHelper.isNightMode()) {
                        setTextColor(getTextColors().withAlpha(255));
                    } else {
                        setTextColor(getTextColors().withAlpha(0x99));
                    }
                }
            }
        }
    }

    /**
     * Binding and the title change happen on the calling thread, then either the cached bitmap or
     * a freshly built drawable is applied; the result is always true.
     */
    public boolean updateIcon(ItemInfo2 iteminfo, ItemAttribute itemAttribute, boolean noBind) {
        Logger.debug(TAG, "updateIcon: " + iteminfo);
        iteminfo.updateFromAllApp(getContext(), itemAttribute);
        if (!noBind) {
            bindInfo(itemAttribute);
        }
        // For item type 32 the title comes from the AppInfo extra info; other types take the
        // attribute title, but only when it is not empty and an attribute was passed.
        if (iteminfo.getType() == 32) {
            if (iteminfo instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) iteminfo;
                String title = appInfo.extraInfo.getTitle();
                Logger.debug(TAG, "updateIcon title : " + title);
                this.setTitle(title);
            }
        } else {
            if (itemAttribute != null && !TextUtils.isEmpty(iteminfo.getAttribute().getTitle())) {
                this.setTitle(iteminfo.getAttribute().getTitle().toString());
            }
        }
        // Stored before the icon is set because both icon runnables call showOrHideActivateFlag,
        // which reads this field.
        mShowActiveFlag = AppActivateFlagManager.getInstance().isActivatable(iteminfo);
        Bitmap bitmap = getCachedBitmap(iteminfo, itemAttribute);
        Logger.debug(TAG,"updateIcon info:"+iteminfo.getTitle()+",mUseBitmapCache:"+mUseBitmapCache+",mShowActiveFlag:"+mShowActiveFlag+",bitmap:"+bitmap);
        if (mUseBitmapCache) {
            setBitmapIcon(bitmap, iteminfo, noBind);
        } else {
            updateIconWithoutCache(iteminfo, itemAttribute, noBind);
        }
        return true;
    }

    /**
     * Same steps as updateIcon, except that the cache lookup and icon building run on an
     * AppExecutors thread; their view changes reach the main thread through the Handler post in
     * updateIcon(Drawable, ...).
     */
    public void updateIconAsync(final ItemInfo2 iteminfo, final ItemAttribute itemAttribute, final boolean noBind) {
        Logger.debug(TAG, "updateIconAsync: " + iteminfo);
        iteminfo.updateFromAllApp(getContext(), itemAttribute);
        if (!noBind) {
            bindInfo(itemAttribute);
        }
        if (iteminfo.getType() == 32) {
            if (iteminfo instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) iteminfo;
                String title = appInfo.extraInfo.getTitle();
                Logger.debug(TAG, "updateIconAsync title : " + title);
                this.setTitle(title);
            }
        } else {
            if (itemAttribute != null && !TextUtils.isEmpty(iteminfo.getAttribute().getTitle())) {
                this.setTitle(iteminfo.getAttribute().getTitle().toString());
            }
        }
        mShowActiveFlag = AppActivateFlagManager.getInstance().isActivatable(iteminfo);
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // getCachedBitmap writes mUseBitmapCache on this worker thread and it is read on
                // the next line.
                Bitmap bitmap = getCachedBitmap(iteminfo, itemAttribute);
                Logger.debug(TAG,"updateIconAsync info:"+iteminfo.getTitle()+",mUseBitmapCache:"+mUseBitmapCache+",mShowActiveFlag:"+mShowActiveFlag+",bitmap:"+bitmap);
                if (mUseBitmapCache) {
                    setBitmapIcon(bitmap, iteminfo, noBind);
                } else {
                    updateIconWithoutCache(iteminfo, itemAttribute, noBind);
                }
            }
        });
    }

    public void updateIconWithoutCache(ItemInfo2 iteminfo, ItemAttribute itemAttribute, boolean noBind) {
        // The drawable from IconManager is badged for its user, then grayed when the item has a
        // non-zero order index.
        Drawable drawable = IconManager.getInstance().getDrawableAllappsUpdate(iteminfo, itemAttribute);
        UserHandleCompat item = iteminfo.getAttribute().getUser();
        // App groups are never user-badged; other items only when their user handle has a non-zero
        // hash code.
        if (!iteminfo.isAppGroup()) {
            if (item != null && item.getUserHandle() != null && item.getUserHandle().hashCode() != 0) {
                try {
                    drawable = SystemServices.getPackageManager().getUserBadgedIcon(drawable, item
                            .getUserHandle());
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "updateCtsIcon e : ", e);
                }
            }
        }

        if (itemAttribute != null) {
            Logger.debug(TAG, "updateIconWithoutIconCache available:" + iteminfo.getAttribute().getOrderIndex());
        }
        // A missing attribute or an order index of 0 keeps the drawable in color; any other index
        // turns it gray through BitmapUtils.toGrayCustomDrawable.
        if (itemAttribute == null || itemAttribute.getOrderIndex() == 0L) {
            setIconDrawable(drawable, iteminfo);
        } else {
            setIconDrawable(BitmapUtils.toGrayCustomDrawable(drawable), iteminfo);
        }
    }

    /**
     * Badges are suppressed while the drawer controller is an AppLibraryViewController whose app
     * container is scrolled; in every other case the base class decides.
     */
    @Override
    public void showFolderBadge(boolean show) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            BaseDrawerController drawerController = launcher.getDrawerContainer().getViewController();
            if (drawerController instanceof AppLibraryViewController  && ((AppLibraryViewController)drawerController).isAppContainerScrolled()) {
                Logger.debug(TAG, "showUnpickedBadge isAppLibraryViewControllerSearchBoxHasContent true return !!");
                return;
            }
        }
        super.showFolderBadge(show);
    }

    /** The icon is shown as a search result in the drawer (see isSearchMode). */
    public boolean isSearchResult() {
        return isSearchMode();
    }

    public boolean getIsDragFromSearch() {
        return isDragFromSearch;
    }

    /**
     * Lifts the base text position by half of a dimension resource: a 12 px dimension moves the
     * point up by 6 px.
     */
    @Override
    public Point getTextPoint() {
        Point point = super.getTextPoint();
        if(point == null)
            return null;
        Resources resource = LauncherApplication.getInstance().getResources();
        point.y = point.y - resource.getDimensionPixelSize(2131169202)/2;
        return point;
    }

    public boolean getUseBitmapCache() {
        // In the QuadeTix process this reports false whatever the field holds, matching
        // getCachedBitmap, which skips the cache there.
        if (LauncherApplication.isQuadeTixProcess()) {
            return false;
        }
        return mUseBitmapCache;
    }

    /**
     * Same suppression rule as showFolderBadge: no badge animation while an
     * AppLibraryViewController's app container is scrolled.
     */
    @Override
    public void showBadgeAnim(boolean isAnimation) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getDrawerContainer() != null) {
            BaseDrawerController drawerController = Launcher.getInstance().getDrawerContainer().getViewController();
            if (drawerController instanceof AppLibraryViewController  && ((AppLibraryViewController)drawerController).isAppContainerScrolled()) {
                Logger.debug(TAG, "showUnpickedBadge isAppLibraryViewControllerSearchBoxHasContent true return !!");
                return;
            }
        }
        super.showBadgeAnim(isAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "AllAppIcon onTouchEvent");
        // In the QuadeTix process only the base handling runs, with no press state or click
        // timing.
        if (LauncherApplication.isQuadeTixProcess()) {
            return super.onTouchEvent(event);
        }
        boolean handled = super.onTouchEvent(event);
        final int action = event.getActionMasked();
        final Launcher mLauncher = Launcher.getInstance();
        if (mLauncher == null) {
            return handled;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down time is later used to tell a tap from a long press.
                touchDownTime = System.currentTimeMillis();
                boolean isHandAdd = handleTouch(event);
                // The icon is drawn pressed only if handleTouch accepts the point and no transient
                // launcher state had to be dismissed.
                if (isHandAdd && !mLauncher.dismissTransientState()) {
                    setIconPressed(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // -1 marks "no valid press", which keeps the following UP from counting as a
                // click.
                touchDownTime = -1;
                setIconPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                ItemInfo2 info = presenter.getInfo();
                // The click report is sent on every UP, including ones that do not end in
                // onIconClicked.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppClick(info);
                long timeNow = System.currentTimeMillis();
                // A click needs a valid down time, no menu hand state, a press shorter than
                // max(850, long press timeout) - 10 ms, a touch point accepted by handleTouch and
                // isRemovable true. With a 500 ms long press timeout the window is 840 ms.
                if (touchDownTime != -1
                        && !mLauncher.isMenuHandState()
                        && (timeNow - touchDownTime) <= (Math.max(850,
                        ViewConfiguration.getLongPressTimeout()) - 10)
                        && handleTouch(event)
                        && isRemovable()) {
                    if (!mLauncher.dismissTransientState()) {
                        onIconClicked();
                    }
                } else {
                    // A rejected UP in menu hand state returns the launcher to the workspace;
                    // otherwise it dismisses any transient state.
                    if (mLauncher.isMenuHandState()) {
                        mLauncher.changeState(Launcher.LauncherState.WORKSPACE, null);
                    } else {
                        mLauncher.dismissTransientState();
                    }
                }
                // Press state and timing are cleared after every UP.
                setIconPressed(false);
                touchDownTime = -1;
                break;
            default:
                break;
        }
        return handled;
    }

    public void setIsDragFromSearch(boolean dragFromSearch) {
        isDragFromSearch = dragFromSearch;
    }

    @Override
    public void setTitle(String title) {
        // Text size and typeface are set before the text so the new label is laid out with them.
        setExploreTitlePaintSize(IconTitleManager.getInstance().getTitleTextSize());
        setTypeface(TypefaceHelper.getTypeface(60, 0));
        int choice = LauncherEnvironmentManager.getInstance().getDrawerStyleChoice();
        // For a package listed by OutOfTimeAppManager the item's own title, ellipsized by that
        // manager, is shown and the passed title is ignored.
        if (presenter != null && getPresenter().getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())) {
            CharSequence text = OutOfTimeAppManager.getInstance().getEllipsizedLabel(getPresenter().getInfo().getTitle().toString());
            updateTextColor(choice);
            setText(text);
            return;
        }
        // Activatable items go through setActivateText; others get plain text.
        if (null != presenter && presenter.getInfo() != null && AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
            setActivateText(title);
        } else {
            setText(title);
        }
        updateTextColor(choice);
    }

    @Override
    public boolean isStaticIcon() {
        // True only when the component name equals DynamicIconBase.COMPONENT_NAME.
        return DynamicIconBase.COMPONENT_NAME.equals(getComponentName());
    }

    @Override
    public void updateIcon(Drawable icon, boolean useBitmapCache, ItemInfo2 info) {
        final LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        Logger.debug(TAG, "updateIcon traceIconSize title:"+getTitle()+",width:"+icon.getIntrinsicWidth()+",height:"+icon.getIntrinsicHeight()+",appIconSize:"+env.getAppIconSize());
        // A drawable that reports a zero width or height is bounded to the environment's app icon
        // size instead.
        if(icon.getIntrinsicWidth() != 0 && icon.getIntrinsicHeight() != 0) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        } else {
            icon.setBounds(0, 0, (int) env.getAppIconSize(), (int) env.getAppIconSize());
        }
        if (getPresenter() != null && getPresenter().getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())) {
            // Items with order index -120 keep their normal look; other out-of-time apps get a
            // dimmed copy, used only when that copy is a BitmapDrawable.
            if (getPresenter().getInfo().getOrderIndex() == -120L) {
                Logger.debug(TAG, "updateIcon sug widget icon and outOfTime icon, packageName:" + getPresenter().getInfo().getPackageName3());
            } else {
                Drawable outOfTimeIcon = IconProcessUtil.createDimmedDrawable(getContext(), icon);
                if (outOfTimeIcon instanceof BitmapDrawable) {
                    outOfTimeIcon.setBounds(0, 0, outOfTimeIcon.getIntrinsicWidth(), outOfTimeIcon.getIntrinsicHeight());
                    icon = outOfTimeIcon;
                }
            }
        }
        // iconDrawable is set on the calling thread, before the runnable runs or is posted.
        iconDrawable = icon;
        final Drawable finalIcon = icon;
        Runnable iconUiRunnable;
        if (useBitmapCache) {
            // Used for bitmaps from the cache: the text size is the title size times 0.9036 and
            // the text alpha is fixed at 0x99.
            iconUiRunnable = new Runnable() {
                @Override
                public void run() {
                    // skip if this view has meanwhile been bound to another component
                    Object tag = getTag(R.id.tag_launcher_model_info_icon_component_name);
                    // The component tag is compared with the item's component, so a view rebound
                    // to another item while this runnable waited in the queue keeps its newer
                    // icon.
                    if (tag != null) {
                        if (info != null && info.getAttribute() != null
                                && !tag.equals(info.getAttribute().getComponentName())) {
                            Logger.debug(TAG, "updateIcon useBitmapCache tag not equal skip");
                            return;
                        }
                    }
                    setCompoundDrawables(finalIcon);
                    setCompoundDrawablePadding(
                            getResources().getDimensionPixelSize(2131167100));
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().getTitleTextSize()
                            * 0.9036f);
                    setTextColor(getTextColors().withAlpha(0x99));
                    showOrHideActivateFlag(false);
                }
            };
        } else {
            iconUiRunnable = new Runnable() {
                @Override
                public void run() {
                    // skip if this view has meanwhile been bound to another component
                    Object tag = getTag(R.id.tag_launcher_model_info_icon_component_name);
                    if (tag != null) {
                        if (info != null && info.getAttribute() != null
                                && !tag.equals(info.getAttribute().getComponentName())) {
                            Logger.debug(TAG, "updateIcon tag not equal skip");
                            return;
                        }
                    }
                    Launcher launcher = Launcher.getInstance();
                    int choice = LauncherEnvironmentManager.getInstance().getDrawerStyleChoice();
                    final boolean isMenuState = (launcher != null && launcher.isMenuState());
                    Logger.debug(TAG, "updateIcon traceIconSize:"+getTitle()+",choice:"+choice+",isMenuState:"+isMenuState+",finalDrawableSize:"+finalIcon.getIntrinsicWidth()+","+finalIcon.getIntrinsicHeight());
                    TraceHelper.instance.beginTraceWithResult("iconUiRunnable_" + getTitle());
                    // The whole view is scaled by 0.9036 outside the QuadeTix process, except in
                    // drawer style 2 when the launcher is not in menu state.
                    if (!LauncherApplication.isQuadeTixProcess() && (choice != 2 || isMenuState)) {
                        setScaleX(0.9036f);
                        setScaleY(0.9036f);
                    }
                    showOrHideActivateFlag(false);
                    setCompoundDrawables(finalIcon);
                    refreshTextSize();
                    // The padding is the dimension minus half the bottom distance, reduced further
                    // by 0.7951 for AppIconPresenter: with a bottom distance of 40 px that
                    // subtracts 15 px, and 20 px otherwise.
                    if (getPresenter() instanceof AppIconPresenter) {
                        setCompoundDrawablePadding(getResources().getDimensionPixelSize(2131167056) - (int)(LauncherUtilities.getBottomDistance(true) * 0.5f * 0.7951f));
                    } else {
                        setCompoundDrawablePadding(getResources().getDimensionPixelSize(2131167056) - (int)(LauncherUtilities.getBottomDistance(true) * 0.5f));
                    }
                    TraceHelper.instance.endTraceInstance();
                }
            };
        }
        // View changes must run on the main thread: they run at once there, or are posted to the
        // Launcher handler; with no launcher or handler nothing is applied.
        if (LauncherUtilities.isMainThread()) {
            iconUiRunnable.run();
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(iconUiRunnable);
                }
            }
        }
    }
    /** A long click on this icon has started a drag or its pre-drag. */
    public boolean longClicked = false;

    /**
     * Cleared again by restoreState.
     */
    public void setLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }

    /**
     * A pre-drag ended without a drag: the icon is shown at rest again, no longer pressed or long
     * clicked.
     */
    public void restoreState() {
        // Clears the long click, pressed and icon state before the view is made visible again.
        setLongClicked(false);
        setIconPressed(false);
        resetIconState();
        setVisibility(VISIBLE);
    }
}
