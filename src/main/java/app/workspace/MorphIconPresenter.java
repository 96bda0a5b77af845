/*
 * Loads, caches and applies the resized "morph" icons that let a workspace item occupy spans other
 * than its normal one, and plays the animated change between them. Bitmaps come from theme
 * folders, or from dynamic-icon folders keyed by an icon status. They are cached in three drawable
 * fields, and getMorphDrawable picks among them by span kind, reloading through loadMorphDrawables
 * when one is missing. The presenter also listens to drag events: it resets its flags at drag
 * start, shows the morph button at drag end, and unregisters itself after each drag end. An
 * animated morph marks cell occupancy in the parent layout presenter, adds a temporary
 * MorphAnimView over the cells, and updates the item's model and icon only when the animation
 * ends.
 */
package app.workspace;

import launcher.transition.LauncherTransitionController;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.ExploreCellLayout;
import com.evmerel.launcher2.exploredesktop.ui.icon.FolderIconMorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.HashMap;

import app.drag.DragController;
import app.drag.DragObject;
import app.deform.DeformIconStyleManager;
import app.clone.CloneAppManager;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.launcher.layout.LayoutMetrics;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.debug.LazyLoadManager;
import app.launcher.SingleAppMultiActivityManager;
import app.grid.CellLayout2;
import app.grid.IconFactory;
import app.grid.Region2;
import app.morph.MorphController;
import app.collection.VersionedList;
import app.uninstall2.AppExecutors;
import calendar.icon.DynamicIconBase;
import dispatch.ReportParam;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import log2.Logger;
import app.util3.CopyableBitmapDrawable;
import app.util3.BitmapUtils;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import presenter.CellLayoutPresenter;
import sysutil.SystemServices;

/**
 * 变形控制类，负责图标变形的逻辑与动画控制，是IconPresenter的子类
 */
public class MorphIconPresenter extends IconPresenter implements DragController.DragListener {
    private static final String TAG = "MorphIconPresenter";

    /**
     * 是否支持变形, 多Activity则看各Comp的默认图标
     */
    public boolean mSupportMorph;
    /**
     * 拖动结束后是否需要显示变形按钮
     */
    public boolean mShouldShowMorphBtn = true;

    /**
     * 不同规格的变形图标
     */
    public BitmapDrawable mHorizontalRectDrawable = null;
    /**
     * mHorizontalRectDrawable, mVerticalRectDrawable and mSquareDrawable cache the 2x1, 1x2 and
     * 2x2 bitmaps that setMorphDrawable builds. getMorphDrawable reads them for kinds 4, 5 and 6
     * respectively. cleanMorphDrawables recycles and nulls every one except the one matching the
     * current kind, and a later getMorphDrawable call then reloads a null field on demand.
     */
    public BitmapDrawable mVerticalRectDrawable = null;
    public BitmapDrawable mSquareDrawable = null;

    /**
     * 是否正在变形动画中
     */
    public boolean mIsPlayingMorphAnim = false;

    /**
     * 需要重新加载图标
     */
    public boolean mNeedReloadDrawable = true;

    public static int sDefaultIconStatus = -1;
    /**
     * Holds the icon status used by the last dynamic-icon load, and is written only when
     * loadMorphDrawables takes the dynamic path. loadMorphDrawables compares the current status
     * against it so that a changed status forces a reload even while mNeedReloadDrawable is false.
     */
    public int mLastIconStatus = -1;

    /**
     * 变形为1x1后等待布局处理的标识
     */
    public boolean mPendingDragMorph = false;

    /**
     * 变形原始格子的坐标和跨度
     */
    public CellLayout2 mSrcMorphCell = new CellLayout2();

    /**
     * 待变形的格子坐标和跨度
     */
    public CellLayout2 mPendingMorphCell;

    public MorphIconPresenter(Context context, ItemIcon icon) {
        super(context, icon);
    }

    /**
     * 加载默认图标的Bitmap
     *
     * @Param thirdPkgName : 应用的包名；
     * @Param activityName : 应用的类名；
     */
    public final Bitmap loadIconBitmap(String thirdPkgName, String activityName, int cellX, int cellY,
                                  int iconStyle) {
        // Static morph bitmaps are looked up in the "icons/" folder of the current theme path. The
        // file name is the icon name plus a "_<cellX>x<cellY>.png" suffix.
        String iconPath = ThemeUtils.getCurrentThemePath() + "icons/";

        // The package name is the base of the file name unless one of these holds: the activity is
        // the camera packet activity; multi-activity grouping is on and the activity is the
        // twelve-key dialer; or theme icons are off and the component is an STK "other" activity.
        // In those cases the activity class name is used instead. For example, a 2x1 load for
        // package "com.example.app" looks for "com.example.app_2x1.png".
        String iconName = (!LauncherSpecialConstants.cameraPacketActivity.getClassName()
                .equals(activityName)
                && (!SingleAppMultiActivityManager.getInstance().isTogether()
                || !LauncherSpecialConstants.twelveKeyDialerActivity.getClassName()
                .equals(activityName))
                && (ThemeUtils.shouldUseThemeIcons()
                || !LauncherSpecialConstants.isStkOtherActivity(thirdPkgName, activityName)))
                ? thirdPkgName + "_" + cellX + "x" + cellY + ".png"
                : activityName + "_" + cellX + "x" + cellY + ".png";
        // Path, name, style and span all go to BitmapUtils.loadThemeIcon. The item info and a tag
        // string go with them, and the tag only labels the call. A null result is passed back
        // unchanged to createMorphBitmap's caller.
        return BitmapUtils.loadThemeIcon(iconPath, iconName, iconStyle, thirdPkgName,
                activityName, cellX, cellY, itemInfo, "MorphCreateBitmap");
    }

    /**
     * 加载默认图标或者动态图标
     */
    public final Bitmap createMorphBitmap(boolean isDynamicApp, String packageName, String compName,
                                     int cellX, int cellY, int status, int iconStyle) {
        // Dispatches on the caller's isDynamicApp decision. The dynamic path needs the icon status
        // to build its "<w>x<h>_<status>.png" name, while the static path needs the component
        // class name for its file-name rule.
        return isDynamicApp
                ? loadDynamicIconBitmap(packageName, cellX, cellY, status, iconStyle)
                : loadIconBitmap(packageName, compName, cellX, cellY, iconStyle);
    }

    /**
     * 设置不同规格的图标到相应的Drawable里
     *
     * @param iconBitmap : 图标bitmap
     * @param cellX      : 宽度占比
     * @param cellY      : 高度占比
     */
    public final void setMorphDrawable(Bitmap iconBitmap, int cellX, int cellY) {
        // Only the three sizes 2x1, 1x2 and 2x2 are stored. Any other size, such as 1x1 or 3x2,
        // leaves all three fields untouched. Each matching call wraps the bitmap in a new
        // CopyableBitmapDrawable and replaces whatever drawable the field held before.
        if (cellX == 2 && cellY == 1) {
            mHorizontalRectDrawable = new CopyableBitmapDrawable(
                    mContext.getResources(), iconBitmap);
        }
        if (cellX == 1 && cellY == 2) {
            mVerticalRectDrawable = new CopyableBitmapDrawable(
                    mContext.getResources(), iconBitmap);
        }
        if (cellX == 2 && cellY == 2) {
            mSquareDrawable = new CopyableBitmapDrawable(mContext.getResources(), iconBitmap);
        }
    }

    /**
     * 在线程池中加载变形需要的drawable
     */
    public final void createIconDrawablesAsync() {
        // Folder icons return at once: their morph drawables are rendered by FolderIconUtilities
        // inside getMorphDrawable and never read these three cached fields.
        if (getMorphItemIcon2() instanceof FolderIcon) {
            return;
        }
        Logger.d(TAG, "createIconDrawablesForNotCurrentMorphState, useThreadPool:" + getTitle());
        // The loads run on the AppExecutors pool, so the fields fill in some time after this
        // method returns. Until then getMorphDrawable may still find a field null and load that
        // one size synchronously through initMorphWithCell.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                int iconStyle = ThemeUtils.getCurrentThemeStyle();
                // Theme styles 3 and 4 are loaded as styles 1 and 2; every other style passes
                // through unchanged. loadMorphDrawables applies the same mapping to its
                // morphStatus argument.
                if (iconStyle == 3) {
                    iconStyle = 1;
                } else if (iconStyle == 4) {
                    iconStyle = 2;
                }

                String packageName = getComponentName().getPackageName();
                String compName = getComponentName().getClassName();
                String key = packageName + ".icon.status";
                // getIconStatus yields -1 when no status is known, and can also fall back to the
                // dialer package's status. The lookup just below overrides that result with this
                // package's own map entry whenever one exists and is non-null.
                int iconStatus = getIconStatus(packageName);
                HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager
                        .getInstance().getIconStatusMap();
                if (iconStatusMap != null && iconStatusMap.containsKey(key)) {
                    Integer result = iconStatusMap.get(key);
                    if (result != null) {
                        iconStatus = result;
                    }
                }
                Bitmap bitmap;
                Logger.d(TAG, "createDrawablesRunnable start");
                boolean isDynamicApp = true;
                // The dynamic-icon path is used only when the status map holds a
                // "<package>.icon.status" entry and the mapped style is neither 5 nor 6. For
                // example, an entry present with style 1 is dynamic, while an entry present with
                // style 5, or no entry at all, uses the static theme icon.
                if (!(iconStatusMap != null && iconStatusMap.containsKey(key))
                        || !(iconStyle != 5 && iconStyle != 6)) {
                    isDynamicApp = false;
                }
                // Only sizes whose drawable is still null are loaded. A field filled earlier is
                // kept, so repeated calls after every drag end do not decode the same file again;
                // a null bitmap leaves the field null.
                if (mHorizontalRectDrawable == null) {
                    bitmap = createMorphBitmap(isDynamicApp, packageName, compName, 2, 1, iconStatus, iconStyle);
                    if (bitmap != null) {
                        setMorphDrawable(bitmap, 2, 1);
                    }
                }
                if (mVerticalRectDrawable == null) {
                    bitmap = createMorphBitmap(isDynamicApp, packageName, compName, 1, 2, iconStatus, iconStyle);
                    if (bitmap != null) {
                        setMorphDrawable(bitmap, 1, 2);
                    }
                }
                if (mSquareDrawable == null) {
                    bitmap = createMorphBitmap(isDynamicApp, packageName, compName, 2, 2, iconStatus, iconStyle);
                    if (bitmap != null) {
                        setMorphDrawable(bitmap, 2, 2);
                    }
                }
                Logger.d(TAG, "createDrawablesRunnable end");
            }
        });
    }

    /**
     * 拖动开始，事件通知
     *
     * @param draged 拖动的对象
     */
    @Override
    public void onDragStart(final DragObject draged) {
        // The event is marked on the current drag view of the DragObject singleton, not on the
        // draged argument, and happens for every drag, not just drags of this item.
        DragObject.getInstance().getCurrentDragView().markEvent("onDragStart");
        // The flags are reset only when the dragged item's getItemView() is this presenter.
        // Clearing mShouldShowMorphBtn makes the following onDragEnd skip showing the morph button
        // and guide. It also stops showMorphBtnIfNeeded until onDragEnd or onEndMorph sets the
        // flag back to true.
        if (draged.getCurrentDragItem().getInfo().getItemView() == this) {
            mShouldShowMorphBtn = false;
            mPendingDragMorph = false;
            setDragPending(false);
        }
    }

    /**
     * 变形动画
     */
    public void startMorphAnimation() {
        // Plays the user-triggered morph for the icon's current span object. It checks support and
        // free neighbouring space, builds the source drawable, asks the layout presenter to
        // relocate the span, then builds the target drawable and starts the animation 250 ms
        // later. The model and the icon view are updated only in onMorphEnd.
        if (!isSupportMorph()) {
            Logger.d(TAG, "doMorph failed, not support.");
            return;
        }

        final ItemLocation location = getMorphItemInfo2().getLocation();
        final MorphItemIcon morphItemIcon = getMorphItemIcon2();
        final CellLayout2 cellSpan = morphItemIcon.getCellAndSpan();
        // This is the one morph entry point that shows a toast when there is no room, because it
        // is the one started directly by the user; startMorphWithSpread returns false silently in
        // the same case.
        if (!canRoundSpaceMorph(cellSpan)) {
            Logger.d(TAG, "doMorph failed, is not RoundSpace");
            ToastUtil.showToastWithDuration(mContext, mContext.getString(R.string.widget_morph_not_support), Toast.LENGTH_SHORT);
            return;
        }
        // The flag is raised before any step that can still fail. The early return at the drawable
        // check and the negative-result branch both clear it again; otherwise it stays true until
        // onMorphEnd.
        mIsPlayingMorphAnim = true;
        mSrcMorphCell.copyFrom(cellSpan); //保存原始位置和跨度

        // A non-null parent folder changes the layout type handed to the deform style manager. It
        // also switches the animation view to layout config 5 further down.
        final FolderPagedView parentFolder = LauncherUtilities.findParentOfType(morphItemIcon, FolderPagedView.class);

        final boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();

        //计算原始变形图标Drawable
        Drawable srcDrawable;
        // The source drawable renders the icon at its current span before relocation. Folders use
        // the coloured folder bitmap rescaled for the span kind, and apps go through
        // DeformIconStyleManager.
        if (getMorphItemInfo2().getItemIcon() instanceof FolderIcon) {
            Drawable d = getFolderMorphDrawable(cellSpan);
            int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
            // In the compact folder layout, style 2 is used for scaling whatever the current theme
            // style is.
            if (FolderIconUtilities.isCompactLayout(cellSpan.getKind(), currentThemeStyle)) {
                currentThemeStyle = 2;
            }

            // getFolderMorphDrawable returns null when the item info is missing or the icon is not
            // a FolderIcon. In that case srcDrawable stays null instead of being rescaled.
            if (d != null) {
                d = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(),
                        FolderIconUtilities.createScaleBitmapDefault(
                                ((BitmapDrawable) d).getBitmap(),
                                cellSpan.getKind(),
                                ThemeUtils.getIconRadiusSetting(),
                                currentThemeStyle,
                                ThemeUtils.getIconSizeSetting(),
                                getMorphItemInfo2().getOrderIndex(),
                                isAnimDisabled));
            }

            srcDrawable = d;
        } else {
            Drawable morphDrawable = getMorphDrawable(cellSpan);
            // With theme icons on and a known component, the package and class names are passed so
            // the deform manager can apply component-specific styling; otherwise both are passed
            // as null.
            if (ThemeUtils.shouldUseThemeIcons() && getComponentName() != null) {
                srcDrawable = DeformIconStyleManager.getInstance()
                        .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                getComponentName().getPackageName(), getComponentName().getClassName(), itemInfo);
            } else {
                srcDrawable = DeformIconStyleManager.getInstance()
                        .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                null, null, itemInfo);
            }
        }

        //拖动过程中变形时要保存正确的cellX和cellY
        if (mPendingDragMorph) {
            Region2 region = MorphController.getInstance().getCellAndSpan();
            region.startX = cellSpan.startX;
            region.startY = cellSpan.startY;
        }

        // The source kind is captured before queryMorphResult, which hands cellSpan to
        // relocateCell. targetMorphState is read again afterwards, so any change relocateCell
        // makes to the span shows up as the target kind.
        int srcMorphState = cellSpan.getKind();

        // 查询变形结果
        int result = queryMorphResult(cellSpan);

        // 计算变形象限
        int quadrant = getMorphQuadrant(cellSpan, mSrcMorphCell);

        // This second read of cellSpan's kind gives the state the animation morphs to;
        // computeMorphRects takes both states.
        int targetMorphState = cellSpan.getKind();
        Logger.d(TAG, "doMorph " + getTitle() + ",srcMorphState:" + srcMorphState
                + ",targetMorphState:" + targetMorphState + ",result:" + result
                + ",quadrant:" + quadrant);
        // A negative result means relocateCell found no placement. Only the playing flag is
        // cleared then, and no view, model or occupancy change is made.
        if (result >= 0) {
            //创建动画View
            final MorphAnimView morphView;
            if (morphItemIcon instanceof FolderIcon) {
                morphView = FolderIconUtilities.inflateFolderIconMorphView();
                final FolderIcon folderIcon = (FolderIcon) morphItemIcon;
                ((FolderIconMorphAnimView) morphView).setupPreview(folderIcon.getPreviewActualIcon(), ((FolderIcon) morphItemIcon).getFolderColorIndex(), folderIcon.getTitle());
            } else {
                morphView = IconFactory.createMorphAnimIcon();
            }

            // Inside a folder, and when the workspace is not already using layout type 5, the
            // animation view is configured for type 5 so its geometry matches the folder grid.
            if (LayoutMetrics.currentLayoutType() != 5 && parentFolder != null) {
                morphView.initFromConfig(mContext, 5);
            }

            //设置动画对象
            morphView.setSrcDrawable(srcDrawable);
            morphView.setSrcMorphCellAndSpan(mSrcMorphCell);
            morphView.setTargetMorphCellAndSpan(cellSpan);

            Drawable drawable;
            // The target drawable is built the same way as the source, but from cellSpan after
            // relocation, so it renders the new kind.
            if (getMorphItemInfo2().getItemIcon() instanceof FolderIcon) {
                Drawable d = getFolderMorphDrawable(cellSpan);
                int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
                if (FolderIconUtilities.isCompactLayout(cellSpan.getKind(), currentThemeStyle)) {
                    currentThemeStyle = 2;
                }

                d = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(),
                        FolderIconUtilities.createScaleBitmapDefault(
                                ((BitmapDrawable) d).getBitmap(),
                                cellSpan.getKind(),
                                ThemeUtils.getIconRadiusSetting(),
                                currentThemeStyle,
                                ThemeUtils.getIconSizeSetting(),
                                getMorphItemInfo2().getOrderIndex(),
                                isAnimDisabled));

                drawable = d;
            } else {
                Drawable morphDrawable = getMorphDrawable(cellSpan);
                if (ThemeUtils.shouldUseThemeIcons() && getComponentName() != null) {
                    drawable = DeformIconStyleManager.getInstance()
                            .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                    parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                    getComponentName().getPackageName(), getComponentName().getClassName(), itemInfo);
                } else {
                    drawable = DeformIconStyleManager.getInstance()
                            .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                    parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                    null, null, itemInfo);
                }
            }
            // A missing or zero-sized target drawable aborts the morph. The playing flag is
            // cleared and nothing has been added to the layout yet.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                Logger.d(TAG, "doMorph failed, morphDrawable is null or width height <= 0");
                mIsPlayingMorphAnim = false;
                return;
            }
            morphView.setTargetDrawable(drawable); //设置变形目标的Drawable
            // The square 2x2 drawable is used as the background. It may still be null if the async
            // loads have not finished.
            morphView.setBackGroundDrawable(mSquareDrawable); //设置背景Drawable
            morphView.setMorphQuadrant(quadrant); //设置变形象限
            morphView.computeMorphRects(srcMorphState, targetMorphState);

            // The morph button is hidden before the animation is posted with a 250 ms delay.
            // onMorphEnd shows it again.
            morphItemIcon.hideMorphBtn(true, "doMorph");

            morphItemIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    morphView.startAnimation(); // 开始变形动画
                }
            }, 250L);

            // The location was read before relocation. onMorphEnd hands it to updateFromSpan
            // together with the new span.
            final ItemLocation capturedLocation = location;
            morphView.setAnimListener(new MorphAnimView.MorphAnimListener() {
                @Override
                public void onMorphStart() {
                    // The temporary animation view is laid out on a fixed 2x2 block whose corner
                    // is the smaller of the source and target start cells. For example, moving
                    // from start (3,1) to (2,1) places it at (2,1). The real icon is hidden only
                    // when the layout is found.
                    ExploreCellLayout exploreCellLayout = getExploreCellLayout();
                    if (exploreCellLayout != null) {
                        // 设置变形View位置，并加入父视图
                        exploreCellLayout.addViewToCell(morphView, -1,
                                new CellLayout.LayoutParams(Math.min(cellSpan.startX, mSrcMorphCell.startX),
                                        Math.min(cellSpan.startY, mSrcMorphCell.startY),
                                        2,
                                        2),
                                false);
                        morphItemIcon.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onMorphEnd() {
                    // 变形结束后更新当前图标信息
                    getMorphItemInfo2().updateFromSpan(mContext, cellSpan, capturedLocation);
                    // 更新图标和位置关系
                    Drawable updatedDrawable = getMorphDrawable(cellSpan);
                    morphItemIcon.updateLayoutAndIcon(updatedDrawable, cellSpan);
                    // Only a BitmapDrawable result is cached into the item's attributes as its
                    // icon bitmap; any other drawable leaves the cached bitmap unchanged.
                    if (updatedDrawable instanceof BitmapDrawable) {
                        Bitmap bitmap = (((BitmapDrawable) updatedDrawable).getBitmap());
                        getMorphItemInfo2().getAttribute().setIconBitmap(bitmap);
                    }
                    if (morphItemIcon instanceof FolderIcon) {
                        ((FolderIcon) morphItemIcon).refreshPreviewForMorphAnim();
                    }
                    morphItemIcon.showNotificationBadge2(
                            getMorphItemInfo2().getAttribute().getNotificationNum(), true);
                    morphItemIcon.setVisibility(View.VISIBLE);
                    morphItemIcon.showMorphBtn(true, "doMorph");
                    mIsPlayingMorphAnim = false;
                    mPendingDragMorph = false;
                    // 变形为1x1时交给布局presenter处理
                    if (LauncherEnvironmentManager.getInstance().isAutoSwitchEnabled()
                            && (cellSpan.endX == 1 && cellSpan.endY == 1)) {
                        ExploreCellLayout exploreCellLayout = getExploreCellLayout();
                        if (exploreCellLayout != null && exploreCellLayout.getPresenter() instanceof CellPresenter) {
                            // 标识开启编辑模式待完成
                            mPendingDragMorph = true;
                            exploreCellLayout.getPresenter().enterEditMode();
                        }
                    }
                    // 重置图标状态
                    morphItemIcon.resetActiveFlag();
                    // Sizes are reported as "<endX>*<endY>", for example "2*1" after the morph and
                    // "1*1" before it, along with the container type and title.
                    String size = String.valueOf(cellSpan.endX) + "*" + String.valueOf(cellSpan.endY);
                    String size_bf = String.valueOf(mSrcMorphCell.endX) + "*" + String.valueOf(mSrcMorphCell.endY);
                    ReportParam param1 = ReportParam.of("size", size);
                    ReportParam param2 = ReportParam.of("size_bf", size_bf);
                    ReportParam param3 = ReportParam.of("con_type", VCodeDataReport.getConType(getMorphItemInfo2()));
                    ReportParam param4 = ReportParam.of("con_name", getMorphItemInfo2().getTitle().toString());

                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|21|2|3278",
                            param1, param2, param3, param4);
                }
            });
            // The icon is re-enabled as soon as the animation is scheduled, not at its end.
            morphItemIcon.setEnabled2(true);
        } else {
            mIsPlayingMorphAnim = false;
        }
    }

    @Override
    public void onAttachView(View iconView) {
        super.onAttachView(iconView);
        if (LauncherEnvironmentManager.getInstance().shouldSkipDragRegister()) {
            return ;
        }
        DragController.getInstance().addDragListener(this);
    }

    /**
     * 执行自动变形, 动画350ms
     */
    public boolean morphTo(final CellLayout2 targetCell) {
        // Animated morph with the default 350 ms duration and no edge spread.
        return morphToWithDuration(targetCell, 350);
    }

    /**
     * 执行自动变形，并设置动画时长
     */
    public boolean morphToWithDuration(final CellLayout2 targetCell, int pendingDuration) {
        return startMorphWithSpread(targetCell, pendingDuration, 0f);
    }
    /**
     * Starts an animated morph to targetCell at once and returns true if the animation was
     * started. It releases the source cells and claims the target cells in the layout presenter's
     * occupancy grid before animating. On a drawable failure it reverts both and returns false. f
     * is the edge spread size; any value above 0 also turns on the title alpha.
     */
    public boolean startMorphWithSpread(final CellLayout2 targetCell, int pendingDuration, float f) {
        // 检查是否可以变形
        if (!isSupportMorph()) {
            Logger.d(TAG, "doMorph failed, not support.");
            return false;
        }

        final ItemLocation location = getMorphItemInfo2().getLocation();
        final MorphItemIcon morphItemIcon = getMorphItemIcon2();
        final CellLayout2 cellSpan = morphItemIcon.getCellAndSpan();
        if (!canRoundSpaceMorph(cellSpan)) {
            Logger.d(TAG, "doMorph failed, is not RoundSpace");
            return false;
        }
        // The presenter comes from the nearest CellLayout ancestor of the icon view, not from
        // getExploreCellLayout.
        final CellPresenter exploreCellLayoutPresenter = (CellLayoutPresenter) LauncherUtilities
                .findParentOfType(mItemIcon, CellLayout.class).getPresenter();
        if (exploreCellLayoutPresenter == null) {
            Logger.d(TAG, "doMorph failed, exploreCellLayoutPresenter == null :");
            return false;
        }


        // 当前跨度大于2时，绘制一份背景作为原始Drawable
        Drawable drawable2x2 = null;
        // For a current span wider or taller than 2 cells, no cached drawable exists, so a plain
        // folder-style background of the full span is drawn as the source. For example, with a 100
        // px cell, endX 3 and padding 8, the bitmap is 300 px wide and the background fills 8 to
        // 292.
        boolean isMorphToBigCell = cellSpan.endX > 2 || cellSpan.endY > 2;
        if (isMorphToBigCell) {
            int cellW = LauncherEnvironmentManager.getInstance().getCellWidth();
            int cellH = LauncherEnvironmentManager.getInstance().getCellHeight();
            int offSet = LauncherConfig.getInstance().getCellPadding();
            cellW *= cellSpan.endX;
            cellH *= cellSpan.endY;
            Drawable bgNormal = new CopyableBitmapDrawable(
                    FolderIconUtilities.createFolderBgBitmap(0, cellW - 2 * offSet, cellH - 2 * offSet));
            Bitmap normalBitmap = Bitmap.createBitmap(cellW, cellH, Bitmap.Config.RGB_565);
            Canvas bgCanvas = new Canvas(normalBitmap);
            bgNormal.setBounds(offSet, offSet, cellW - offSet, cellH - offSet);
            // The value from getDeformTranslateX is applied as a vertical offset to the background
            // bounds before drawing.
            int layoutY = DeformIconStyleManager.getInstance().getDeformTranslateX
                    (LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting());
            bgNormal.getBounds().offset(0, layoutY);
            bgNormal.draw(bgCanvas);
            drawable2x2 = new CopyableBitmapDrawable(mContext.getResources(), normalBitmap);
        }
        // Occupancy is updated before the animation so other placement logic sees the target as
        // taken during the morph. The source span is cleared first, so overlapping source and
        // target cells end up marked occupied.
        exploreCellLayoutPresenter.occupied.markSpan(cellSpan, false); //开始变形，需要把变形图标原来占格标记为false
        exploreCellLayoutPresenter.occupied.markSpan(targetCell, true); //开始变形，标记变形图标的位置为占用

        final FolderPagedView parentFolder = LauncherUtilities.findParentOfType(morphItemIcon, FolderPagedView.class);
        //开始执行变形动画
        mIsPlayingMorphAnim = true;
        // mSrcMorphCell is reused for every morph. It keeps the pre-morph span until the next
        // morph overwrites it, and the failure path and onMorphEnd both read it.
        mSrcMorphCell.copyFrom(cellSpan); //保存原始位置和跨度

        int srcMorphState;
        Drawable morphDrawable;
        // The large-span background, when built, replaces the normal source drawable; otherwise
        // the source is derived from the cached morph drawable as in startMorphAnimation.
        if (drawable2x2 != null) {
            morphDrawable = drawable2x2;
        } else {
            morphDrawable = getMorphDrawable(cellSpan);
            if (ThemeUtils.shouldUseThemeIcons() && getComponentName() != null) {
                morphDrawable = DeformIconStyleManager.getInstance()
                        .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                getComponentName().getPackageName(),
                                getComponentName().getClassName(), itemInfo);
            } else {
                morphDrawable = DeformIconStyleManager.getInstance()
                        .createIconDrawable((BitmapDrawable) morphDrawable, cellSpan.getKind(),
                                parentFolder != null ?
                                        LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                null, null, itemInfo);
            }
        }
        //原始变形图标
        srcMorphState = cellSpan.getKind();

        // 计算变形象限
        int quadrant = getMorphQuadrant(targetCell, mSrcMorphCell);
        // The quadrant uses targetCell and the saved source, computed before the shared cellSpan
        // object is overwritten with the target.
        Logger.d(TAG, "quadrant:" + quadrant);
        // 更新为目标格子
        cellSpan.copyFrom(targetCell);
        // From here cellSpan, the object returned by getCellAndSpan, holds the target span.
        // moveMorphTo relies on this when it checks kind and position again after morphTo returns.
        int targetMorphState = cellSpan.getKind();

        //创建一个动画View
        final MorphAnimView morphView;
        if (morphItemIcon instanceof FolderIcon) {
            morphView = FolderIconUtilities.inflateFolderIconMorphView();
            Logger.d(TAG, "getMorphItemIcon() instanceof FolderIcon");
            final FolderIcon folderIcon = (FolderIcon) morphItemIcon;
            ((FolderIconMorphAnimView) morphView).setupPreview(folderIcon.getPreviewActualIcon(), ((FolderIcon) morphItemIcon).getFolderColorIndex(), folderIcon.getTitle());
        } else {
            Logger.d(TAG, "getMorphItemIcon() instanceof FolderIcon else");
            morphView = IconFactory.createMorphAnimIcon();
        }

        // Inside a folder, the animation view uses layout config 5 unless the workspace already
        // uses layout type 5.
        if (LayoutMetrics.currentLayoutType() != 5 && parentFolder != null) {
            morphView.initFromConfig(mContext, 5);
        }

        // 增加边缘渐变保留效果
        morphView.setEdgeSpreadSize(f);
        // morphToWithDuration passes 0f, so ordinary morphs have no edge spread and no title
        // alpha.
        morphView.setAlphaTitle(f > 0);

        //设置动画对象
        morphView.setSrcDrawable(morphDrawable);
        morphView.setSrcMorphCellAndSpan(mSrcMorphCell);
        morphView.setTargetMorphCellAndSpan(cellSpan);

        //设置目标Drawable
        Drawable drawable;
        // The target drawable is read for the new span. Folders only scale it to the target kind,
        // while apps pass it through the deform style manager.
        Drawable morphDrawable2 = getMorphDrawable(cellSpan);
        if (getMorphItemInfo2().getItemIcon() instanceof FolderIcon) {
            drawable = FolderIconUtilities.scaleDrawable(morphDrawable2, cellSpan.getKind());
        } else if (ThemeUtils.shouldUseThemeIcons() && getComponentName() != null) {
            drawable = DeformIconStyleManager.getInstance()
                    .createIconDrawable((BitmapDrawable) morphDrawable2, cellSpan.getKind(),
                            parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                            getComponentName().getPackageName(), getComponentName().getClassName(), itemInfo);
        } else {
            drawable = DeformIconStyleManager.getInstance()
                    .createIconDrawable((BitmapDrawable) morphDrawable2, cellSpan.getKind(),
                            parentFolder != null ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                            null, null, itemInfo);
        }

        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            Logger.d(TAG, "doMorph failed, morphDrawable is null or width height <= 0");
            mIsPlayingMorphAnim = false;
            // On failure the target cells are released, the icon's span is restored and the
            // source footprint is marked occupied again.
            exploreCellLayoutPresenter.occupied.markSpan(targetCell, false);
            cellSpan.copyFrom(mSrcMorphCell);
            exploreCellLayoutPresenter.occupied.markSpan(mSrcMorphCell, true);
            return false;
        }

        morphView.setTargetDrawable(drawable);
        morphView.setBackGroundDrawable(mSquareDrawable);
        morphView.setMorphQuadrant(quadrant);
        morphView.computeMorphRects(srcMorphState, targetMorphState);
        // mPendingMorphCell exposes the target through getPendingMorphCell while the animation
        // runs. onMorphEnd and onEndMorph clear it.
        morphView.setAnimDuration(pendingDuration);
        mPendingMorphCell = targetCell;

        //设置变形动画监听
        morphView.setAnimListener(new MorphAnimView.MorphAnimListener() {

            // Gives the animation view the item icon's current scale, pivoting on the icon's
            // measured centre, so the morph lines up with an icon that is currently scaled.
            private void alignToContainer(MorphAnimView view) {
                view.setPivotX(mItemIcon.getMeasuredWidth() / 2.0F);
                view.setPivotY(mItemIcon.getMeasuredHeight() / 2.0F);
                view.setScaleX(mItemIcon.getScaleX());
                view.setScaleY(mItemIcon.getScaleY());
            }

            @Override
            public void onMorphStart() {
                // The host block is at least 2x2, or the full source span when that is larger. It
                // is anchored at the smaller start coordinates of source and target.
                ExploreCellLayout exploreCellLayout = getExploreCellLayout();
                if (exploreCellLayout != null) {
                    exploreCellLayout.addViewToCell(morphView, -1,
                            new CellLayout.LayoutParams(Math.min(cellSpan.startX, mSrcMorphCell.startX),
                                    Math.min(cellSpan.startY, mSrcMorphCell.startY),
                                    Math.max(mSrcMorphCell.endX, 2),
                                    Math.max(mSrcMorphCell.endY, 2)),
                            false);
                    morphItemIcon.setVisibility(View.INVISIBLE);
                    MorphAnimView morphView1 = morphView;
                    // The alignment is posted to the morph view so it runs on a later pass after
                    // the view has been added to the layout.
                    morphView1.post(() -> alignToContainer(morphView1));
                }
                Logger.d(TAG, "doMorph started, onAnimStart");
            }

            @Override
            public void onMorphEnd() {
                //更新状态
                mPendingMorphCell = null;
                // location was captured before the span was overwritten; updateFromSpan combines
                // it with the new span.
                getMorphItemInfo2().updateFromSpan(mContext, cellSpan, location);

                Drawable finalDarwable = getMorphDrawable(cellSpan);
                morphItemIcon.updateLayoutAndIcon(finalDarwable, cellSpan);
                if (finalDarwable instanceof BitmapDrawable) {
                    Bitmap bitmap = (((BitmapDrawable) finalDarwable).getBitmap());
                    getMorphItemInfo2().getAttribute().setIconBitmap(bitmap);
                }
                if (morphItemIcon instanceof FolderIcon) {
                    ((FolderIcon) morphItemIcon).refreshPreviewForMorphAnim();
                }
                morphItemIcon.showNotificationBadge2(
                        getMorphItemInfo2().getAttribute().getNotificationNum(), true);
                morphItemIcon.setVisibility(View.VISIBLE);
                // Unlike startMorphAnimation, this end handler does not show the morph button or
                // trigger the 1x1 edit-mode switch.
                mIsPlayingMorphAnim = false;
                morphItemIcon.resetActiveFlag();
                Logger.d(TAG, "doMorph started, onAnimEnd :" + cellSpan);

                // 记录变形成功的点位
                String size = String.valueOf(targetCell.endX) + "*" + String.valueOf(targetCell.endY);
                String size_bf = String.valueOf(mSrcMorphCell.endX) + "*" + String.valueOf(mSrcMorphCell.endY);
                ReportParam param1 = ReportParam.of("size", size);
                ReportParam param2 = ReportParam.of("size_bf", size_bf);
                ReportParam param3 = ReportParam.of("con_type", VCodeDataReport.getConType(getMorphItemInfo2()));
                ReportParam param4 = ReportParam.of("con_name", getMorphItemInfo2().getTitle().toString());
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|21|2|3278",
                        param1, param2, param3, param4);
            }
        });
        // The animation starts at once, without the 250 ms delay of startMorphAnimation.
        morphView.startAnimation(); // 开始变形动画
        morphItemIcon.setEnabled2(true);
        Logger.d(TAG, "doMorph start:");
        // 变形动画已启动，返回true
        return true;
    }

    /**
     * 直接执行变形，无动画过程
     */
    public void applyMorphImmediately(final CellLayout2 targetCell) {
        // Applies a span change with no animation and no occupancy marking. moveMorphTo marks the
        // target cells itself after calling this.
        if (!isSupportMorph()) {
            Logger.d(TAG, "doMorph failed, not support.");
            return;
        }
        final ItemLocation location = getMorphItemInfo2().getLocation();
        final MorphItemIcon morphItemIcon = getMorphItemIcon2();
        CellLayout2 cellSpan = morphItemIcon.getCellAndSpan();
        if (!canRoundSpaceMorph(cellSpan)) {
            Logger.d(TAG, "doMorph failed, is not RoundSpace");
            return;
        }
        // The target is copied into the icon's own span object before the model update, so
        // updateFromSpan and getMorphDrawable both see the new span.
        cellSpan.copyFrom(targetCell);

        //更新状态
        getMorphItemInfo2().updateFromSpan(mContext, cellSpan, location);
        Drawable drawable = getMorphDrawable(cellSpan);
        morphItemIcon.updateLayoutAndIcon(drawable, cellSpan);

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = (((BitmapDrawable) drawable).getBitmap());
            getMorphItemInfo2().getAttribute().setIconBitmap(bitmap);
        }
        morphItemIcon.showNotificationBadge2(getMorphItemInfo2().getAttribute().getNotificationNum(), true);
        morphItemIcon.setVisibility(View.VISIBLE);

        // The morph button is shown only when no launcher transition is running.
        if (!LauncherTransitionController.getInstance().isTransitionRunning()) {
            morphItemIcon.showMorphBtn(true, "doMorphNoAnim");
        }
        morphItemIcon.setEnabled2(true);
    }

    /**
     * 直接执行变形，无动画过程，只用于原始文件夹变形
     */
    public void applyMorphImmediatelyToIcon(final CellLayout2 targetCell, OriginFolderIcon morphItemIcon) {
        // Same steps as applyMorphImmediately, but aimed at a given OriginFolderIcon instead of
        // this presenter's own icon. The badge is refreshed with showNotificationBadgeAnim and the
        // layout with updateLayoutParams.
        if (!isSupportMorph()) {
            Logger.d(TAG, "doMorph failed, not support.");
            return;
        }
        final ItemLocation location = getMorphItemInfo2().getLocation();
        CellLayout2 cellSpan = morphItemIcon.getCellAndSpan();
        if (!canRoundSpaceMorph(cellSpan)) {
            Logger.d(TAG, "doMorph failed, is not RoundSpace");
            return;
        }
        cellSpan.copyFrom(targetCell);

        //更新状态
        getMorphItemInfo2().updateFromSpan(mContext, cellSpan, location);
        Drawable drawable = getMorphDrawable(cellSpan);
        // updateLayoutParams is the OriginFolderIcon counterpart of updateLayoutAndIcon.
        morphItemIcon.updateLayoutParams(drawable, cellSpan);

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = (((BitmapDrawable) drawable).getBitmap());
            getMorphItemInfo2().getAttribute().setIconBitmap(bitmap);
        }
        morphItemIcon.showNotificationBadgeAnim(getMorphItemInfo2().getAttribute().getNotificationNum(), true);
        morphItemIcon.setVisibility(View.VISIBLE);

        if (!LauncherTransitionController.getInstance().isTransitionRunning()) {
            morphItemIcon.showMorphBtn(true, "doMorphNoAnim");
        }
        morphItemIcon.setEnabled2(true);
    }

    @Override
    public void dismiss() {
        // After the base dismiss, app items reload their sort order asynchronously when the
        // environment asks for an icon refresh.
        super.dismiss();
        if (LauncherEnvironmentManager.getInstance().shouldRefreshIcons() && (itemInfo instanceof AppInfo)) {
            ((AppInfo) itemInfo).loadSortOrderAsync();
        }
    }

    /**
     * 查询变形结果, 小于0表示不能执行变形动画
     */
    public int queryMorphResult(CellLayout2 targetCell) {
        // Returns -1 whenever the launcher, workspace, cell layout or presenter is missing.
        // Otherwise it returns relocateCell's result, which startMorphAnimation treats as a
        // failure when negative.
        int result = -1;
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            ExploreCellLayout exploreCellLayout = getExploreCellLayout();
            if (exploreCellLayout != null) {
                CellLayoutPresenter exploreCellLayoutPresenter = exploreCellLayout.getPresenter();
                if (exploreCellLayoutPresenter != null) {
                    result = exploreCellLayoutPresenter.relocateCell(targetCell);
                }
            }
        }
        return result;
    }

    /*
    *  获取图标所在的ExploreCellLayout
    * */
    public ExploreCellLayout getExploreCellLayout() {
        // Items with order index -101 are found by walking up the view tree. An
        // OriginFolderIconPresenter starts from its folder icon, and any other presenter from
        // mItemIcon.
        if (itemInfo != null && itemInfo.getOrderIndex() == -101L) {
            if (this instanceof OriginFolderIconPresenter) {
                return LauncherUtilities.findParentOfType(((OriginFolderIconPresenter) this).getFolderIcon(), ExploreCellLayout.class);
            } else {
                return LauncherUtilities.findParentOfType(mItemIcon, ExploreCellLayout.class);
            }
        }
        // Other items look up the workspace cell layout by the info's screen id. If that layout is
        // not an ExploreCellLayout, the view-tree walk is used instead, and the result is null
        // when there is no launcher or workspace.
        long containerId = getMorphItemInfo2().getScreenId();
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            CellLayout cellLayout = Launcher.getInstance().getWorkspace().getCellLayoutById(containerId);
            if (cellLayout instanceof ExploreCellLayout) {
                return (ExploreCellLayout) cellLayout;
            } else {
                if (this instanceof OriginFolderIconPresenter) {
                    return LauncherUtilities.findParentOfType(((OriginFolderIconPresenter) this).getFolderIcon(), ExploreCellLayout.class);
                } else {
                    return LauncherUtilities.findParentOfType(mItemIcon, ExploreCellLayout.class);
                }
            }
        }
        return null;
    }

    /**
     * 获取动态图标
     */
    public Drawable getDynamicMorphDrawable(CellLayout2 cellSpan, int iconStyle) {
        // A dynamic icon object is built only for components DynamicIconBase recognises. For each
        // kind 4 to 6 it is asked for a sized drawable in the given style, falling back to the
        // matching cached field; this method never triggers a reload.
        DynamicIconBase dynamicIcon = null;
        boolean isDynamicComp = DynamicIconBase.isDynamicComponent(getComponentName());
        if (isDynamicComp) {
            Logger.d(TAG, "getMorphDrawable, component " + getComponentName());
            dynamicIcon = DynamicIconBase.createFor(getComponentName(), LauncherApplication.getInstance());
        }

        Drawable drawable = null;
        switch (cellSpan.getKind()) {
            case 3:
                // For kind 3 a non-null dynamic drawable is returned at once, skipping the logging
                // and the final null fallback.
                if (dynamicIcon != null) {
                    Drawable dynamicD = dynamicIcon.getDynamicDrawableSized(3
                            , LauncherApplication.getInstance(), iconStyle, itemInfo);
                    if (dynamicD != null) {
                        return dynamicD;
                    }
                }
                drawable = IconManager.getInstance().getDrawable(getInfo(), true, "getDynamicMorphDrawable");
                break;
            case 4:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawableSized(4
                            , LauncherApplication.getInstance(), iconStyle, itemInfo);
                    if (drawable == null) {
                        // A dynamic icon with no drawable for this size falls back to the cached
                        // static drawable, which may itself be null.
                        drawable = mHorizontalRectDrawable;
                    }
                } else {
                    drawable = mHorizontalRectDrawable;
                }
                break;
            case 5:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawableSized(5
                            , LauncherApplication.getInstance(), iconStyle, itemInfo);
                    if (drawable == null) {
                        drawable = mVerticalRectDrawable;
                    }
                } else {
                    drawable = mVerticalRectDrawable;
                }
                break;
            case 6:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawableSized(6
                            , LauncherApplication.getInstance(), iconStyle, itemInfo);
                    if (drawable == null) {
                        drawable = mSquareDrawable;
                    }
                } else {
                    drawable = mSquareDrawable;
                }
                break;
            default:
                break;
        }

        Logger.d(TAG, "getDynamicMorphDrawable. drawable is null " + (drawable == null)
                + "; component " + getComponentName()
                + ";morph status " + cellSpan.getKind());
        // Any remaining null, including an unrecognised kind, falls back to the icon view's
        // current drawable.
        if (drawable == null) {
            drawable = getMorphItemIcon2().getIcon();
        }
        return drawable;
    }

    /**
     * 获取文件夹变形的drawable
     */
    public Drawable getFolderMorphDrawable(CellLayout2 cellSpan) {
        // Renders the folder bitmap with its colour index, theme settings, title, order index and
        // animation flag. The result is wrapped in a new drawable on each call, and null is
        // returned for non-folder icons.
        if (getMorphItemInfo2() != null && getMorphItemIcon2() instanceof FolderIcon) {
            Bitmap icon = FolderIconUtilities.getExploreFolderIconWithColor(cellSpan,
                    ((FolderIcon) getMorphItemInfo2().getItemIcon()).getFolderColorIndex(),
                    ThemeUtils.getIconRadiusSetting(),
                    ThemeUtils.getCurrentThemeStyle(),
                    LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(),
                    ((FolderIcon) getMorphItemIcon2()).getTitle(),
                    getMorphItemInfo2().getOrderIndex(),
                    LauncherEnvironmentManager.getInstance().isAnimDisabled());
            return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), icon);
        }
        return null;
    }

    /**
     * Returns the status stored under "<package>.icon.status", or -1 when the map is null, the key
     * is missing or its value is null.
     */
    public final int getIconStatus(String packageName) {
        String key = packageName + ".icon.status";
        int iconStatus = -1;
        HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        if (iconStatusMap == null) {
            return iconStatus;
        }

        if (iconStatusMap.containsKey(key)) {
            Integer result = iconStatusMap.get(key);
            if (result != null) {
                iconStatus = result;
            } else {
                Logger.d(TAG, "getFrameSize: integer is null");
            }
        }
        // 未找到时尝试使用拨号应用包名对应的状态
        if (iconStatus == -1
                && SingleAppMultiActivityManager.getInstance().isTogether()
                && "com.android.dialer.TwelveKeyDialer".equals(getComponentName().getClassName())
                        && !"com.android.dialer".equals(packageName)) {
            // When no status was found and grouping is on, a twelve-key dialer activity from
            // another package borrows the status of the dialer package. For example,
            // "other.pkg.icon.status" becomes "com.android.dialer.icon.status".
            String tempKey = key.replace(packageName, "com.android.dialer");
            if (iconStatusMap.containsKey(tempKey)) {
                Integer result = iconStatusMap.get(tempKey);
                if (result != null) {
                    iconStatus = result;
                } else {
                    Logger.d(TAG, "getFrameSize1: integer is null");
                }
            }
        }
        return iconStatus;
    }

    /**
     * 加载变形需要的drawable
     *
     * @param morphStatus     : 主题图标风格
     * @param morphCellAndSpan : 如果为null，则使用当前ItemInfo的cellAndSpan 如果非空， 则使用变形的cellAndSpan
     */
    public final void loadMorphDrawables(int morphStatus, CellLayout2 morphCellAndSpan) {
        // Loads the one morph bitmap for the given or current span, and on the way decides
        // mSupportMorph. Nothing happens unless a reload was requested or the icon status changed,
        // and the request flag is cleared before loading, so a failed load is not retried until
        // something sets it again.
        int iconStyle = morphStatus == 3 ? 1 :
                (morphStatus == 4 ? 2 : morphStatus);
        String packageName = getComponentName().getPackageName();
        String key = packageName + ".icon.status";
        int iconStatus = getIconStatus(packageName);
        HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        if (iconStatusMap != null && iconStatusMap.containsKey(key)) {
            Integer result = iconStatusMap.get(key);
            if (result != null) {
                iconStatus = result;
            }
        }

        // mLastIconStatus starts at -1 and changes only on dynamic loads. For example, a first
        // dynamic load with status 2 reloads because -1 differs from 2, then stores 2.
        boolean iconStatusChanged = mLastIconStatus != iconStatus;
        Logger.d(TAG, "packageName:" + packageName + ",iconStatusChanged:" + iconStatusChanged
                + ",iconStyle:" + iconStyle + ",neddReloadDrawable:"
                + mNeedReloadDrawable + ",morphCellAndSpan:" + morphCellAndSpan);
        if (mNeedReloadDrawable || iconStatusChanged) {
            mNeedReloadDrawable = false;

            String activityName = getComponentName().getClassName();

            // For STK "other" activities, support depends on a default icon PNG for the activity
            // name, falling back to the package name only when theme icons are on. All other
            // components check the package name.
            if (LauncherSpecialConstants.isStkOtherActivity(packageName, activityName)) {
                mSupportMorph =
                        ThemeUtils.hasDefaultIconPng(activityName);
                if (!mSupportMorph && ThemeUtils.shouldUseThemeIcons()) {
                    mSupportMorph = ThemeUtils.hasDefaultIconPng(packageName);
                }
            } else {
                mSupportMorph =
                         ThemeUtils.hasDefaultIconPng(getComponentName().getPackageName());
            }

            // 相机特殊处理：使用类名加载图标
            if (LauncherSpecialConstants.cameraPacketActivity.getClassName().equals(activityName)) {
                // For the camera packet activity, the class name replaces the package name in the
                // bitmap file lookup that follows.
                packageName = activityName;
            }

            // Without an explicit span, the item's stored location supplies cell and span. endX
            // and endY then hold the span sizes used in the file name.
            if (morphCellAndSpan == null) {
                ItemLocation location = getMorphItemInfo2().getLocation();
                morphCellAndSpan = new CellLayout2(location.getCellX(), location.getCellY(), location.getSpanX(), location.getSpanY());
            }

            // 获取变形图标
            int cellX = morphCellAndSpan.endX;
            int cellY = morphCellAndSpan.endY;
            int state = morphCellAndSpan.getKind();

            // Same dynamic test as in createIconDrawablesAsync: a status-map entry must exist and
            // the mapped style must be neither 5 nor 6.
            boolean isDynamicApp = true;
            if (!(iconStatusMap != null && iconStatusMap.containsKey(key))
                    || !(iconStyle != 5 && iconStyle != 6)) {
                isDynamicApp = false;
            }

            if (isDynamicApp) {
                mLastIconStatus = iconStatus;
            }

            // setMorphDrawable keeps the bitmap only for 2x1, 1x2 or 2x2 spans. A null bitmap for
            // any kind other than 3 turns morph support off, which makes getMorphDrawable fall
            // back to updateSupportMorphItemIcon.
            Bitmap bitmap = createMorphBitmap(isDynamicApp, packageName, activityName, cellX, cellY, iconStatus, iconStyle);
            if (bitmap != null) {
                setMorphDrawable(bitmap, cellX, cellY);
            } else if (state != 3) {
                // 非1x1状态加载失败则不支持变形
                mSupportMorph = false;
            }
        }
    }

    /**
     * 获取'变形'的drawable
     */
    public Drawable getMorphDrawable(CellLayout2 cellSpan) {
        // Folders get a freshly rendered default folder bitmap for the span, using the item's
        // container; the cached drawable fields are not used here.
        if (getMorphItemInfo2() != null && getMorphItemIcon2() instanceof FolderIcon) {
            Bitmap icon = FolderIconUtilities.getExploreFolderIconDefault(cellSpan,
                    ((FolderIcon) getMorphItemInfo2().getItemIcon()).getFolderColorIndex(),
                    ThemeUtils.getIconRadiusSetting(),
                    ThemeUtils.getCurrentThemeStyle(),
                    LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(),
                    ((FolderIcon) getMorphItemIcon2()).getTitle(),
                    getItemContainer());
            return new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), icon);
        }

        DynamicIconBase dynamicIcon = null;
        boolean isDynamicComp = DynamicIconBase.isDynamicComponent(getComponentName());
        // Dynamic icon objects are built only after the first screen has been drawn; before that,
        // dynamic components use the static cached drawables.
        if (isDynamicComp && LauncherLoadManager.getInstance(LauncherApplication.getInstance()).isFirstScreenDrawn()) {
            TraceHelper.instance.beginTraceWithResult("createDynamicIcon_" + getTitle());
            dynamicIcon = DynamicIconBase.createFor(getComponentName(), LauncherApplication.getInstance());
            TraceHelper.instance.endTraceInstance();
        }

        Drawable drawable = null;
        switch (cellSpan.getKind()) {
            case 3:
                if (dynamicIcon != null) {
                    Drawable dynamicD = dynamicIcon.getDynamicDrawable(3
                            , LauncherApplication.getInstance(), itemInfo);
                    if (dynamicD != null) {
                        return dynamicD;
                    }
                }

                // For kind 3, clone-type items (type 31) get their plain drawable from
                // IconManager. Other items do the same, then add the platform user badge when the
                // item belongs to the CTS user.
                if (getMorphItemInfo2() != null && getMorphItemInfo2().getType() == 31) {
                    drawable = IconManager.getInstance().getDrawable(getInfo(), true, "getMorphDrawableClone");
                } else {
                    drawable = IconManager.getInstance().getDrawable(getInfo(), true, "getMorphDrawable");
                    // CTS用户的图标加上用户角标
                    if (getInfo() != null && getInfo().getAttribute().getUserHandle().equals(CtsUserManager.getInstance().getCtsUser())) {
                        // If badging throws, the exception is logged and the unbadged drawable is
                        // kept.
                        try {
                            drawable = SystemServices.getPackageManager().getUserBadgedIcon(drawable, getInfo().getAttribute().getUserHandle().getUser());
                        } catch (Exception e) {
                            Logger.e(TAG, "updateCtsIcon e : ", e);
                            // 出现异常使用普通drawable
                        }
                    }
                }
                break;
            case 4:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawable(4
                            , LauncherApplication.getInstance(), itemInfo);
                    if (drawable == null) {
                        drawable = mHorizontalRectDrawable;
                    }
                } else {
                    drawable = mHorizontalRectDrawable;
                }
                // A missing cached drawable forces a synchronous reload for this span, then the
                // field is read again. If the load fails, loadMorphDrawables turns mSupportMorph
                // off, and the fallback at the end of this method reverts the item to 1x1.
                if (drawable == null) {
                    Logger.d(TAG, "getMorphDrawable " + getTitle() + " HorizontalRectangle is null need reload");
                    mNeedReloadDrawable = true;
                    initMorphWithCell(cellSpan);
                    drawable = mHorizontalRectDrawable;
                }
                // Types 31 and 41 get a clone badge drawn for the span kind, applied after the
                // reload.
                if (getMorphItemInfo2() != null && (getMorphItemInfo2().getType() == 31 || getMorphItemInfo2().getType() == 41)) {
                    drawable = CloneAppManager.getInstance().badgeCloneDrawable(drawable, 4);
                }
                break;
            case 5:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawable(5
                            , LauncherApplication.getInstance(), itemInfo);
                    if (drawable == null) {
                        drawable = mVerticalRectDrawable;
                    }
                } else {
                    drawable = mVerticalRectDrawable;
                }
                if (drawable == null) {
                    Logger.d(TAG, "getMorphDrawable " + getTitle() + " VerticalRectangle is null need reload");
                    mNeedReloadDrawable = true;
                    initMorphWithCell(cellSpan);
                    drawable = mVerticalRectDrawable;
                }
                if (getMorphItemInfo2() != null && (getMorphItemInfo2().getType() == 31 || getMorphItemInfo2().getType() == 41)) {
                    drawable = CloneAppManager.getInstance().badgeCloneDrawable(drawable, 5);
                }
                break;
            case 6:
                if (dynamicIcon != null) {
                    drawable = dynamicIcon.getDynamicDrawable(6
                            , LauncherApplication.getInstance(), itemInfo);
                    if (drawable == null) {
                        drawable = mSquareDrawable;
                    }
                } else {
                    drawable = mSquareDrawable;
                }
                if (drawable == null) {
                    Logger.d(TAG, "getMorphDrawable " + getTitle() + " BiggerSquare is null need reload");
                    mNeedReloadDrawable = true;
                    initMorphWithCell(cellSpan);
                    drawable = mSquareDrawable;
                }
                if (getMorphItemInfo2() != null && (getMorphItemInfo2().getType() == 31 || getMorphItemInfo2().getType() == 41)) {
                    drawable = CloneAppManager.getInstance().badgeCloneDrawable(drawable, 6);
                }
                break;
            default:
                break;
        }

        Logger.d(TAG, "drawable is null " + (drawable == null)
                + "; component " + getComponentName()
                + ";morph status " + cellSpan.getKind()
                + ";mSupportMorph " + mSupportMorph);
        // Kind 3, or an item still marked as morph-capable, falls back to the current icon
        // drawable. Otherwise the item is reverted to 1x1 by updateSupportMorphItemIcon, which can
        // also return null.
        if (drawable == null) {
            if (cellSpan.getKind() == 3 || mSupportMorph) {
                drawable = getMorphItemIcon2().getIcon();
            } else {
                drawable = updateSupportMorphItemIcon(cellSpan);
            }

            // A missing drawable for any kind except 3 is reported with the package, kind, theme
            // details and whether a system or local icon file exists for that kind.
            if (cellSpan.getKind() != 3 && getComponentName() != null) {
                String packageName = getComponentName().getPackageName();
                ReportParam param1 = ReportParam.of("con_package", packageName);
                ReportParam param2 = ReportParam.of("morph_state", cellSpan.getKind());
                ReportParam param3 = ReportParam.of("icon_path", ThemeUtils.getDefaultThemePath());
                ReportParam param4 = ReportParam.of("theme_id", String.valueOf(ThemeUtils.getThemeId()));
                ReportParam param5 = ReportParam.of("icon_style", ThemeUtils.getCurrentThemeStyle());
                ReportParam param6 = ReportParam.of("theme_title", ThemeUtils.getCurrentThemeTitle());
                ReportParam param7 = ReportParam.of("theme_type", ThemeUtils.getInnerType());
                ReportParam param8 = ReportParam.of("theme_edition", ThemeUtils.getThemeEdition());
                ReportParam param9 = ReportParam.of("morph_icon_exist_sys",
                        ThemeUtils.hasSystemIconFile(packageName, cellSpan.getKind(), true) ? 1 : 0);
                ReportParam param10 = ReportParam.of("morph_icon_exist_loc",
                        ThemeUtils.hasSystemIconFile(packageName, cellSpan.getKind(), false) ? 1 : 0);

                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|35|2|7",
                        param1, param2, param3, param4, param5, param6, param7, param8, param9, param10);
            }
        }
        return drawable;
    }

    /**
     * 获取变形时的MorphItemIcon
     */
    public MorphItemIcon getMorphItemIcon2() {
        // The cast assumes every icon attached to this presenter implements MorphItemIcon.
        return (MorphItemIcon) mItemIcon;
    }

    /**
     * 获取变形对象的ItemInfo
     */
    public ItemInfo2 getMorphItemInfo2() {
        return itemInfo;
    }

    /**
     * 拖动结束，事件通知
     *
     * @param draged 拖动的对象
     */
    @Override
    public void onDragEnd(final DragObject draged) {
        // Runs for every drag end while registered. The morph button, drawable preload and guides
        // follow only when onDragStart did not clear mShouldShowMorphBtn.
        final int itemType = getInfo().getType();
        if (mShouldShowMorphBtn) {
            if (getMorphItemIcon2() != null) {
                final MorphItemIcon morphItemIcon = getMorphItemIcon2();
                // MorphController is started on this icon and the button shown only if it is not
                // already visible and morphing is supported. The three morph drawables are
                // preloaded in the background at the same time.
                if (!morphItemIcon.isMorphBtnShow() && isSupportMorph()) {
                    MorphController.getInstance().startIconMorph(morphItemIcon);
                    morphItemIcon.showMorphBtn(false, "showMorphBtnIfNeeded");
                    createIconDrawablesAsync();
                }
                morphItemIcon.setShouldHideBeforeDragEnd(false);
                Logger.d(TAG, "onDragEnd Show Morph Btn onDragEnd title:" + getTitle()
                        + " isMorphBtnShow\uff1a" + morphItemIcon.isMorphBtnShow()
                        + ",isSupportMorph: " + isSupportMorph());
            }
            // Items of type 10 dismiss the drag guide. Other items show the morph guide once,
            // while it is reported as not yet shown, and only if they support morphing.
            if (itemType == 10) {
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragController() != null) {
                    Launcher.getInstance().getDragController().dismissGuide();
                }
            } else {
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragController() != null) {
                   if (isSupportMorph() && LazyLoadManager.getInstance().isMorphGuideNotShown()) {
                       Launcher.getInstance().getDragController().showMorphGuide();
                   }
                }
            }
        }
        // The flags reset for the next drag, and the listener removes itself. A further drag is
        // seen only after onAttachView registers it again.
        mPendingDragMorph = false;
        mShouldShowMorphBtn = true;
        setDragPending(false);
        DragController.getInstance().removeDragListener(this);
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspacePreview() != null) {
            Launcher.getInstance().getWorkspacePreview().updateMenuPreviews("onDragEnd");
        }
    }

    /**
     * 计算变形图标的象限
     */
    public int getMorphQuadrant(CellLayout2 targetCellSpan, CellLayout2 srcMorphCell) {
        // Compares both start cells with MorphController's region start. With region start (2,2):
        // source (1,1) gives 1; source (2,2) and target (2,1) give 2; source (2,2) and target
        // (1,2) give 3; source and target both (2,2) give 4.
        Region2 cellAndSpan = MorphController.getInstance().getCellAndSpan();
        if ((srcMorphCell.startX < cellAndSpan.startX || targetCellSpan.startX < cellAndSpan.startX)
                && (srcMorphCell.startY < cellAndSpan.startY || targetCellSpan.startY < cellAndSpan.startY)) {
            return 1;  //左上
        }
        if (targetCellSpan.startX == cellAndSpan.startX && targetCellSpan.startY < cellAndSpan.startY) {
            return 2;  //右上
        }
        if (srcMorphCell.startX == cellAndSpan.startX && srcMorphCell.startY < cellAndSpan.startY) {
            return 2;
        }
        if (targetCellSpan.startX < cellAndSpan.startX && targetCellSpan.startY == cellAndSpan.startY) {
            return 3;  //左下
        }
        if (srcMorphCell.startX < cellAndSpan.startX && srcMorphCell.startY == cellAndSpan.startY) {
            return 3;
        }
        return 4;  //右下
    }

    public CellLayout2 getPendingMorphCell() {
        return mPendingMorphCell;
    }

    /**
     * 默认状态初始化
     */
    public void initMorph() {
        // loadMorphDrawables reads the component name without a null check, so each init variant
        // checks it first and only logs when it is null.
        if (getComponentName() == null) {
            Logger.e(TAG, "init failed, comp is null.");
            return;
        }
        loadMorphDrawables(ThemeUtils.getCurrentThemeStyle(), null);
    }

    /**
     * Loads for the item's stored span with an explicit style, which loadMorphDrawables maps 3 to
     * 1 and 4 to 2.
     */
    public void initMorphWithStyle(int style) {
        if (getComponentName() == null) {
            Logger.e(TAG, "init failed, comp is null.");
            return;
        }
        loadMorphDrawables(style, null);
    }


    /**
     * 初始化变形
     */
    public void initMorphWithCell(CellLayout2 cellSpan) {
        // getMorphDrawable calls this with the span it needs, after setting mNeedReloadDrawable so
        // the load is not skipped.
        if (getComponentName() == null) {
            Logger.e(TAG, "initWithMorph failed, comp is null.");
            return;
        }
        loadMorphDrawables(ThemeUtils.getCurrentThemeStyle(), cellSpan);
    }

    public boolean isPlayingMorphAnim() {
        return mIsPlayingMorphAnim;
    }

    /**
     * 判断当前格子跨度是否可以按照此跨度执行变形动画
     */
    public boolean canRoundSpaceMorph(CellLayout2 targetCell) {
        // Morphing needs the layout presenter to report a free neighbour for the span; it answers
        // false when there is no ExploreCellLayout or presenter.
        ExploreCellLayout exploreCellLayout = getExploreCellLayout();
        if (exploreCellLayout == null) {
            Logger.e(TAG, "isRoundSpaceCanMorph celllayout is null.");
            return false;
        }
        CellLayoutPresenter cellLayoutPresenter = exploreCellLayout.getPresenter();
        if (cellLayoutPresenter != null) {
            return cellLayoutPresenter.hasFreeNeighbor(targetCell);
        }
        return false;
    }

    /**
     * 是否支持变形
     */
    public boolean isSupportMorph() {
        // The checks run in this order: simple style, missing info and an enabled TalkBack manager
        // all refuse. Order index -101 or item type 32 refuse next. Folders and origin folders are
        // accepted unless their order index is -107, before the app-only checks further down.
        if (LauncherEnvironmentManager.getInstance().isSimpleStyle()) {
            Logger.d(TAG, "isSupportMorph isInSimpleStyle so return");
            return false;
        }
        if (getMorphItemInfo2() == null) {
            Logger.e(TAG, "isSupportMorph getMorphItemInfo() == null");
            return false;
        }

        if (TalkBackManager.getInstance().isEnabled()) {
            return false;
        }

        long orderId = getMorphItemInfo2().getOrderIndex();

        // These two cases are refused even for folders, because this check comes before the folder
        // acceptance.
        if (orderId == -101L || getMorphItemInfo2().getType() == 32) {
            return false;
        }

        // 文件夹支持变形
        if (getMorphItemIcon2() instanceof FolderIcon && orderId != -107L) {
            return true;
        }

        // 原始文件夹支持变形
        if (this instanceof OriginFolderIconPresenter && orderId != -107L) {
            Logger.d(TAG, "isSupportMorph this instanceof OriginFolderIconPresenter");
            return true;
        }

        // In restricted mode, items with a non-negative order index cannot morph.
        if (LauncherEnvironmentManager.getInstance().isRestrictedMode()
                && orderId >= 0) {
            return false;
        }
        // 其他负数容器不支持变形
        if (orderId != -100L && orderId < 0) {
            // Of the negative order indexes, only -100 reaches the final checks; every other
            // negative value is refused here.
            return false;
        }

        // Hidden items never morph, whatever mSupportMorph says.
        if (getInfo().isHidden()) {
            Logger.d(TAG, "no need to doMorph on safemode");
            return false;
        }
        // The final answer for apps is the flag that loadMorphDrawables set; it stays false until
        // that has run.
        return mSupportMorph;
    }

    /**
     * 移动icon到目标格子并变形
     */
    public void moveMorphTo(CellLayout2 targetCell) {
        // Moves or resizes the icon to targetCell, doing nothing while an animation runs or when
        // the layout presenter refuses the placement. The target cells are marked occupied
        // whenever placement succeeds.
        if (mIsPlayingMorphAnim) {
            return;
        }

        CellLayout cellLayout = LauncherUtilities.findParentOfType(mItemIcon, CellLayout.class);
        if (cellLayout == null) {
            return;
        }
        CellLayoutPresenter exploreCellLayoutPresenter = (CellLayoutPresenter) cellLayout.getPresenter();
        if (exploreCellLayoutPresenter == null) {
            return;
        }

        if (!exploreCellLayoutPresenter.tryPlaceMorphItemIcon(getMorphItemIcon2(), targetCell)) {
            return;
        }

        // A change of kind runs the animated morph. startMorphWithSpread copies the target into
        // the icon's span object before returning, so the position check below sees equal
        // coordinates and does not apply the move a second time.
        if (getMorphItemIcon2().getCellAndSpan().getKind() != targetCell.getKind()) {
            morphTo(targetCell);
        }

        // Same kind at a different start cell is applied at once without animation. Same kind at
        // the same cell changes nothing beyond the occupancy mark below.
        if (getMorphItemIcon2().getCellAndSpan().getKind() == targetCell.getKind()
                && (getMorphItemIcon2().getCellAndSpan().startX != targetCell.startX
                || getMorphItemIcon2().getCellAndSpan().startY != targetCell.startY)) {
            applyMorphImmediately(targetCell);
        }
        exploreCellLayoutPresenter.occupied.markSpan(targetCell, true);
    }

    public void moveMorphToIcon(CellLayout2 targetCell, OriginFolderIcon morphItemIcon) {
        // Same flow as moveMorphTo, but placement and the immediate apply target the given
        // OriginFolderIcon. A kind change still goes through morphTo, which acts on this
        // presenter's own icon.
        if (mIsPlayingMorphAnim) {
            return;
        }

        CellLayout cellLayout = LauncherUtilities.findParentOfType(morphItemIcon, CellLayout.class);
        if (cellLayout == null) {
            return;
        }
        CellLayoutPresenter exploreCellLayoutPresenter = (CellLayoutPresenter) cellLayout.getPresenter();
        if (exploreCellLayoutPresenter == null) {
            return;
        }

        if (!exploreCellLayoutPresenter.tryPlaceOriginFolderIcon(morphItemIcon, targetCell)) {
            return;
        }

        if (morphItemIcon.getCellAndSpan().getKind() != targetCell.getKind()) {
            morphTo(targetCell);
        }

        if (morphItemIcon.getCellAndSpan().getKind() == targetCell.getKind()
                && (morphItemIcon.getCellAndSpan().startX != targetCell.startX
                || morphItemIcon.getCellAndSpan().startY != targetCell.startY)) {
            applyMorphImmediatelyToIcon(targetCell, morphItemIcon);
        }
        exploreCellLayoutPresenter.occupied.markSpan(targetCell, true);
    }

    /**
     * 置为需要更新图标drawables的标识
     *
     * @param needReloadDrawable 是否需要重新加载图标标识
     */
    public void setNeedReloadDrawable(boolean needReloadDrawable) {
        // getMorphDrawable sets this flag before forcing a reload, and setForceUpdate forwards
        // here.
        mNeedReloadDrawable = needReloadDrawable;
    }

    /**
     * 拖动过程中onDragStart的时候不要显示气泡，抬起的时候需要显示
     */
    public void showMorphBtnIfNeeded() {
        // Unlike onDragEnd, this path marks the icon to hide before the drag ends. It also skips
        // the not-already-shown and support checks before starting the morph and preloading
        // drawables.
        if (mShouldShowMorphBtn) {
            MorphController.getInstance().startIconMorph(getMorphItemIcon2());
            getMorphItemIcon2().showMorphBtn(false, "showMorphBtnIfNeeded");
            getMorphItemIcon2().setShouldHideBeforeDragEnd(true);
            createIconDrawablesAsync();
        }
        Logger.d(TAG, "showMorphBtnIfNeeded shouldShowMorphBtn:" + mShouldShowMorphBtn);
    }

    /**
    不支持变形时恢复为1x1并返回默认图标
     */
    public final Drawable updateSupportMorphItemIcon(CellLayout2 cellLayout2) {
        // Returns the current icon unchanged when info or context is missing. It also does so
        // during a running animation once the widget list is loaded, after resetting the given
        // span to the info's stored span.
        Logger.d(TAG, "updateSupportMorphItemIcon isPlayingMorphAnim:"
                + isPlayingMorphAnim() + ", info: " + getMorphItemInfo2());
        if (getMorphItemInfo2() == null || mContext == null) {
            return getMorphItemIcon2() == null ? null : getMorphItemIcon2().getIcon();
        }
        if (isPlayingMorphAnim() && LauncherLoadManager.getInstance(mContext).isWidgetListLoaded()) {
            cellLayout2.endX = getMorphItemInfo2().getSpanX();
            cellLayout2.endY = getMorphItemInfo2().getSpanY();
            return getMorphItemIcon2() == null ? null : getMorphItemIcon2().getIcon();
        }
        // Otherwise the item's icon view is removed with no animation and the model location is
        // cloned and set to a 1x1 span. A failed model update returns null.
        if (getMorphItemInfo2().getItemIcon() != null) {
            getMorphItemInfo2().getItemIcon().removeWithAnimation(false, null);
        }
        // 位置跨度恢复为1x1
        ItemLocation location = getMorphItemInfo2().getLocation().clone();
        // Only the span changes; the cloned location keeps its cell coordinates.
        location.setSpan(1, 1);
        if (!getMorphItemInfo2().updateLocationInModel(mContext, location)) {
            Logger.e(TAG, "info: " + getMorphItemInfo2() + ", update location failed, so return.");
            return null;
        }
        // 获取图标
        Drawable morphIcon = IconManager.getInstance().getDrawable(getMorphItemInfo2(), true, "updateSupportMorphItemIcon");
        // Items with order index -100 are re-added by sending a workspace WidgetMessage through
        // the responsibility chain. The returned drawable is the plain IconManager icon either
        // way.
        if (getMorphItemInfo2().getOrderIndex() == -100L) {
            VersionedList<ItemInfo2> infos = new VersionedList<ItemInfo2>();
            infos.addIfVersion(getMorphItemInfo2(), 0L);
            WidgetMessage workspaceMessage = new WidgetMessage(0, LauncherMessage.Target.WORKSPACE);
            workspaceMessage.setData(null, infos);
            workspaceMessage.setCaller("updateSupportMorphItemIconAdd");
            ResponsibilityChainManager.getInstance().sendRequest(workspaceMessage);
        }
        return morphIcon;
    }

    /**
     *  回收当前变形状态以外的变形图标资源
     */
    public void cleanMorphDrawables() {
        // Frees the cached morph bitmaps not used by the icon's current kind. The field for the
        // current kind, 4, 5 or 6, is kept; any other kind frees all three. The freed fields are
        // set to null, so a later getMorphDrawable call reloads them.
        Bitmap horizonBitmap = null;
        if (mHorizontalRectDrawable != null) {
            horizonBitmap = mHorizontalRectDrawable.getBitmap();
        }
        Bitmap verticalBitmap = null;
        if (mVerticalRectDrawable != null) {
            verticalBitmap = mVerticalRectDrawable.getBitmap();
        }
        Bitmap scaleBitmap = null;
        if (mSquareDrawable != null) {
            scaleBitmap = mSquareDrawable.getBitmap();
        }
        // The kind comes from the icon view's span, so this assumes getMorphItemIcon2 is non-null.
        int state = getMorphItemIcon2().getCellAndSpan().getKind();
        Logger.d(TAG, "cleanMorphDrawables morphState:" + state);
        // 横向图标处于正在使用的状态，不回收
        if (state != 4) {
            if (horizonBitmap != null) {
                horizonBitmap.recycle();
            }
            mHorizontalRectDrawable = null;
        }
        // 纵向图标处于正在使用的状态，不回收
        if (state != 5) {
            if (verticalBitmap != null) {
                verticalBitmap.recycle();
            }
            mVerticalRectDrawable = null;
        }
        // 方形图标处于正在使用的状态，不回收
        if (state != 6) {
            if (scaleBitmap != null) {
                scaleBitmap.recycle();
            }
            mSquareDrawable = null;
        }
    }

    /**
     * 加载动态图标
     */
    public final Bitmap loadDynamicIconBitmap(String packageName, int cellX, int cellY, int iconStatus, int iconStyle) {
        // Tries sources in order and stops at the first decoded bitmap. The order is the theme's
        // dynamic_icon folder, then the theme's static icon, then, outside OriginOS themes, the
        // local style folder and finally the system theme folder for this style.
        String dynamicIconPathPrename;
        String dynamicIconName;
        String iconName;
        Bitmap bitmap = null;
        dynamicIconPathPrename = ThemeUtils.getCurrentThemePath() + "icons/dynamic_icon/";
        dynamicIconPathPrename = dynamicIconPathPrename + packageName + "/";
        // The dynamic name combines size and status. For example, a 2x1 load with status 0 for
        // package "com.example.app" reads "icons/dynamic_icon/com.example.app/2x1_0.png" under the
        // theme path.
        dynamicIconName = cellX + "x" + cellY + "_" + iconStatus + ".png";
        bitmap = BitmapUtils.decodeFileScaled(dynamicIconPathPrename + dynamicIconName, "MorphPreBehavior_1_" + packageName);
        if (bitmap == null) {
            // then try the static icon name
            iconName = packageName + "_" + cellX + "x" + cellY + ".png";
            String iconPathPrename = ThemeUtils.getCurrentThemePath() + "icons/";
            if (ThemeUtils.shouldUseThemeIcons()) {
                // With theme icons on, the static file goes through decodeIconFile. It is told to
                // use the A-plus variant when the item's order index is non-negative.
                boolean isUseAplus = getInfo() != null
                        && getInfo().getOrderIndex() >= 0;
                bitmap = BitmapUtils.decodeIconFile(iconPathPrename + iconName, cellX, cellY, LayoutMetrics.currentLayoutType(), isUseAplus, "getAplusIconBitmap_2");
            } else {
                bitmap = BitmapUtils.decodeFileScaled(iconPathPrename + iconName, "MorphPreBehavior_2_" + packageName);
            }
            // The local and system fallbacks look in each folder's dynamic_icon/<package>/
            // directory, then in its icons directory, both using the "<package>_<w>x<h>.png" name.
            if (bitmap == null && !ThemeUtils.isOriginOsTheme()) {
                String otOSIconName = packageName + "_" + cellX + "x" + cellY + ".png";
                // first try local theme
                String themePathPrename = "/system/etc/custom/localtheme/style/" + iconStyle + "/icons/";
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeFileScaled(themePathPrename + "dynamic_icon/" + packageName + "/" + iconName, "MorphPreBehavior_3_" + packageName);
                    if (bitmap == null) {
                        bitmap = BitmapUtils.decodeFileScaled(themePathPrename + otOSIconName, "MorphPreBehavior_4_" + packageName);
                    }
                }
                // then try official theme
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeFileScaled("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + iconStyle + "/icons/dynamic_icon/" + packageName + "/" + iconName, "MorphPreBehavior_5_" + packageName);
                    if (bitmap == null) {
                        bitmap = BitmapUtils.decodeFileScaled("/system/etc/theme/" + ThemeUtils.getStyleNamePath() + iconStyle + "/icons/" + otOSIconName, "MorphPreBehavior_6_" + packageName);
                    }
                }
            }
        }
        return bitmap;
    }
    /** The next drawable load redraws the morph icon even when nothing seems to have changed. */
    public void setForceUpdate(boolean force) {
        // The flag only takes effect when loadMorphDrawables next runs, through one of the init
        // methods or a getMorphDrawable reload.
        setNeedReloadDrawable(force);
    }

    /** Redraws the morph icon for its current cell from a freshly built drawable. */
    public void refreshIcon() {
        // getMorphDrawable may itself reload a missing drawable or revert the item to 1x1. The
        // icon is left untouched when the result is null.
        MorphItemIcon icon = getMorphItemIcon2();
        if (icon == null || icon.getCellAndSpan() == null) {
            return;
        }
        CellLayout2 cell = icon.getCellAndSpan();
        Drawable drawable = getMorphDrawable(cell);
        if (drawable != null) {
            icon.updateLayoutAndIcon(drawable, cell);
        }
    }

    /** The morph session ended (MorphController.endMorph): no morph stays pending. */
    public void onEndMorph() {
        // Resets the flags the drag and morph paths leave behind, so the next drag starts with the
        // morph button allowed.
        mPendingDragMorph = false;
        mPendingMorphCell = null;
        mShouldShowMorphBtn = true;
    }
}
