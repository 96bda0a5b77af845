/*
 * Shows a folder as one launcher cell and ties it to its Folder view and FolderInfo data. bindData
 * stores the info, builds the background drawable and creates both preview objects, which the
 * refresh methods later redraw from the same mInfo. Drops go through onDropItem or
 * animateCreateFolder: each item is added to the model by addItemToFolder, then
 * animateViewToFolder shrinks its view into the icon centre and refreshes the preview at the end.
 * onTouchEvent turns a short tap into handFolderIconClickEvent, which opens mFolder by changing
 * launcher state. setFolder and then bindData must run before most other calls.
 */
package com.evmerel.launcher2.ui.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import app.badge.NotificationBadgeSwitchManager;
import app.collection.VersionedList;
import app.deform.DoubleDesktopManager;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragView;
import app.drag.InfoItemView;
import allapps.controller.AppLibraryViewController;
import allapps.controller.BaseDrawerController;
import editor.ItemEditorHolder;
import app.folder.preview.ExploreFolderIcon;
import app.folder.FolderIconDrawable;
import app.folder.FolderPreviewIcon;
import app.folder.FolderPreviewItem;
import app.grid.BadgeRenderer;
import app.grid.CellLayout2;
import app.grid.DelayedTask;
import app.grid.GridOccupancy;
import app.grid.IconFactory;
import app.grid.Region2;
import app.launcher.contract.FolderEditor;
import iconstyle.VivoAnimationUtils;
import app.indicator.PageIndicatorAdapter;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherSpecialConstants;
import app.util3.TraceHelper;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.morph.MorphController;
import app.nightmode.NightModeHelper;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.CellPresenter;
import app.workspace.IconPresenter;
import app.workspace.FolderPresenter;
import workspace.WorkspacePresenter;
import app.launcher.settings.ScreenScaler;
import spring.AnimationTicker;
import app.launcher.style.PelsaLiaManager;
import app.suggest.util.OblaLinUtils;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.vivo.imageprocess.ImageProcessEngine;

import java.util.Iterator;

/**
 * FolderIcon shown in the workspace.
 */
public class FolderIcon extends MorphItemIcon {
    private static final String TAG = "Launcher.FolderIcon";
    /**
     * Pixel size of the standard FolderIconDrawable preview, read from dimension resources once in
     * the constructor; the Explore pair below sizes every FolderPreviewItem built here instead.
     */
    public int mPreviewIconWidth;
    public int mPreviewIconHeight;
    public int mExplorePreviewIconWidth;
    public int mExplorePreviewIconHeight;
    /**
     * Set only by bindData. Several methods (canAcceptDrop, onClickColor, showFolderBadge, the
     * updateIcon methods) read it without a null check, so they need a bound icon.
     */
    public FolderInfo mInfo;
    /**
     * Set through setFolder. bindData calls mFolder.setFolderIcon and mFolder.bindInfo without a
     * null check, so the folder must be attached before the first bind.
     */
    public Folder mFolder;
    /**
     * Passed as the two count arguments to every FolderIconDrawable and FolderPreviewItem this
     * class constructs.
     */
    public static final int PREVIEW_COUNT_X = 4;
    public static final int PREVIEW_COUNT_Y = 4;
    /**
     * Pending open while a drag hovers. setOpenAlarm arms it for 800 ms; cancelOpenAlarm, release
     * and onFolderOpening cancel it; resetDropStateAndClearHover resets it. When it fires,
     * mOpenAlarmCallback runs.
     */
    public DelayedTask mOpenAlarm = new DelayedTask();
    public Context mContext;


    /**
     * Time of the last ACTION_DOWN in milliseconds, or -1 when no press is being tracked.
     * ACTION_UP and ACTION_CANCEL put it back to -1, and a tap only counts while it is not -1.
     */
    public long mTouchDownTime3 = -1;

    /**
     * 按下时是否落在可点击区域内
     */
    public boolean pendingClick;

    /**
     * 文件夹预览
     */
    public FolderIconDrawable mPreviewIcon;

    /**
     * 桌面文件夹的宫格预览
     */
    public FolderPreviewIcon mFolderPreviewIcon;

    /**
     * When true, drawForeground skips the grid preview; the background drawable is still drawn by
     * the superclass.
     */
    public boolean mNoNeedDrawPreview;

    /**
     * Filled in place by updateClickLocation. getClickLocation hands out this same array, so a
     * caller holding it sees later updates.
     */
    public int[] mClickLocation = new int[2];
    /**
     * Alpha of the centre pixel of the last non-empty bitmap given to setIcon, scaled to the range
     * 0 to 1.
     */
    public float mFolderBgPixelAlpha = 0f;
    /**
     * Last drawable passed to setIconDrawable, setFolderDrawable or updateLayoutAndIcon.
     * getIconDrawable returns it ahead of the superclass drawable, so it must be kept in step by
     * every override that sets a new background.
     */
    public Drawable mOldBackgroundDrawable2 = null;
    /**
     * 标记文件夹Icon是否在执行morph动画
     */
    public boolean mDoMorphAnim = false;
    /**
     * Colour resource id last chosen by refreshFolderColorIndex. When a new choice differs, the
     * old id moves into PageIndicatorAdapter.sDefaultItemId, where animateFolderColor takes it as
     * the start colour for a reset.
     */
    public int mColorIndex = PageIndicatorAdapter.sDefaultItemId;
    /**
     * 标记文件夹是否处在拖拽元素的动画过程中
     */
    public boolean mDropItemAnimating;
    /**
     * 标记文件夹是否是拖拽到一屏出现的
     */
    public boolean mCreateFolder;

    /**
     * One shared instance, so postResetDropState can find and remove an earlier post before
     * posting again; that keeps at most one delayed reset queued.
     */
    public Runnable mResetDropAnimRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "mResetDropAnimRunnable resetState");
            resetDropState();
        }
    };
    /**
     * One-shot listener. notifyFolderOpenChanged calls it with a null DelayedTask and then drops
     * it, but only when the folder's presenter is a FolderPresenter.
     */
    public DelayedTask.TimeoutListener mOpenCallback;
    /**
     * Set at the end of a successful open request and run once by runPendingClick, which also
     * clears it. The click report is sent only then.
     */
    public Runnable mPendingClickRunnable = null;
    public boolean mWarmingNoFolderSpace;
    /**
     * Guard for showToastMessage: true from the moment a toast is shown until mToastTimer fires
     * 3000 ms later and onPreviewTimeout clears it. Requests in that window are dropped.
     */
    public boolean mToastShowing = false;
    public DelayedTask mToastTimer = new DelayedTask();
    /**
     * The running background colour animation, if any. animateFolderColor cancels it before it
     * starts a new one.
     */
    public ValueAnimator mColorAnimator = null;
    /**
     * Runs when the hover alarm fires. It tells the presenter the folder is not open and clears
     * the pressed and highlight look, with the redraw posted to the next frame.
     */
    public DelayedTask.TimeoutListener mOpenAlarmCallback = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask alarm) {
            notifyFolderOpenChanged(false);
            clearHover(true);
        }
    };

    /**
     * The badge showing how many items of the folder are picked.
     */
    public ItemIcon.ItemIconTranslator leftAnim;

    public FolderIcon(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // setWillNotDraw(false) clears the flag that lets the view skip its own draw pass, so the
        // folder background and preview are painted.
        setWillNotDraw(false);

        final Resources resources = context.getResources();
        mPreviewIconWidth = (int) resources.getDimension(R.dimen.folder_default_width);
        mPreviewIconHeight = (int) resources.getDimension(R.dimen.folder_default_height);
        mExplorePreviewIconWidth = (int) resources.getDimension(R.dimen.folder_explore_default_width);
        mExplorePreviewIconHeight = (int) resources.getDimension(R.dimen.folder_explore_default_height);
    }

    /**
     * Sends one click report for the folder's info, tagged with the entrance string given to
     * handFolderIconClickEvent. It is called only from mPendingClickRunnable.
     */
    private void reportFolderEvent(String entrance) {
        //folder点击上报
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppIcon(mFolder.getFolderInfo(), entrance);
    }

    /**
     * Listener of mToastTimer: it only reopens the toast guard, so showToastMessage can show the
     * next message.
     */
    private void onPreviewTimeout(DelayedTask delayedTask) {
        mToastShowing = false;
    }

    /**
     * Walks Launcher, workspace and current CellLayout, and returns -1 when any link is null. The
     * result is only logged in notifyPreviewChanged.
     */
    private long getCurrentScreenId() {
        if (Launcher.getInstance() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null) {
                CellLayout cellLayout = workspace.getCurrentScreen();
                if (cellLayout != null) {
                    return cellLayout.getScreenId();
                }
            }
        }
        return -1L;
    }

    public boolean isDropItemAnimating() {
        return mDropItemAnimating;
    }

    /**
     * The listener is set on every call, but the 800 ms timer starts only for the five listed info
     * types; any other item hovering over the icon never opens the folder.
     */
    private void setOpenAlarm(final ItemInfo2 itemInfo) {
        mOpenAlarm.setListener(mOpenAlarmCallback);
        if (itemInfo instanceof AppInfo || itemInfo instanceof ShortcutItemInfo
                || itemInfo instanceof LauncherAppWidgetInfo || itemInfo instanceof LauncherActivityViewInfo
                || itemInfo instanceof ComponentGroupInfo) {
            mOpenAlarm.schedule(800);
        }
    }

    @Override
    public boolean canAcceptDrop(ItemInfo2 item, ItemAttribute itemViewAttributeMessage) {
        Logger.debug(TAG, "updateIcon info : " + item);
        if (item instanceof FolderInfo) {
            //如果是同一个文件夹，直接返回
            if (item.equals(mInfo)) {
                Logger.debug(TAG, "updateIcon info.equals(mInfo) return false" );
                return false;
            } else {
                bindFolderInfo((FolderInfo)item, false);
            }
        } else if (mInfo.getContents().contains(item)) {
            setFolderDrawable(createFolderPreviewDrawable(itemViewAttributeMessage),null);
        }
        TraceHelper.instance.beginTraceWithResult("updateIcon-refreshPreview");
        // Uses mInfo after any rebind above, so a new FolderInfo is drawn here rather than the old
        // one.
        mFolderPreviewIcon.refreshPreview(false, mInfo);
        TraceHelper.instance.endTraceInstance();
        return true;
    }

    /**
     * 是否属于刚拖入一屏文件夹
     */
    public final boolean isCreateFolder() {
        return mCreateFolder;
    }

    /**
     * notify icon that drop animation for this item is complete
     */
    public void notifyDropAnimDone() {
        Logger.debug(TAG, "notifyDropAnimDone mDropItemAnimating:"
                + mDropItemAnimating + ",mCreateFolder:" + mCreateFolder);
        mDropItemAnimating = false;
        mCreateFolder = false;
    }

    /**
     * @param dragging 是否正在拖拽
     * @param oldState 原始的桌面状态
     * @param newState 当前的桌面状态
     * @param dragInfo 拖拽图标
     */
    public void notifyPreviewChanged(boolean dragging, Launcher.LauncherState oldState, Launcher.LauncherState newState, ItemInfo2 dragInfo) {
        long currentScreenId = getCurrentScreenId();

        if (mInfo == null) {
            Logger.error(TAG, "notifyPreviewChanged error, mInfo == null");
            return;
        }
        Logger.debug(TAG, "notifyPreviewChanged, oldState: " + oldState + ", newState = " + newState
                + ",mFolderTitle:" + mInfo.getTitle() + ",mFolderScreenId:" + mInfo.getScreenId() +
                ",currentScreenId:" + currentScreenId + ",dragItemTitle:" + (dragInfo == null ? "nu-ll" : dragInfo.getTitle())
                + ",dragItemContainer:" + (dragInfo == null ? "nu-ll" : dragInfo.getOrderIndex())
                + ",mFolder.isOpen:" + mFolder.isOpen() + ",mDropItemAnimating:" + mDropItemAnimating);

        // Runs before the null checks on the pages, so the accessibility text is refreshed on
        // every state change, even when no page work follows.
        updateContentDescription();
        mInfo.getScreenId();
        switch (newState) {
            case DRAG:
            case MENU_DRAG:
            case USER_FOLDER_DRAG:
            case MENU_FOLDER_DRAG:
                // Only a move from one of these five resting states counts; for example, a drag
                // state following another drag state leaves the pages alone.
                if (oldState == Launcher.LauncherState.WORKSPACE || oldState == Launcher.LauncherState.MENU
                        || oldState == Launcher.LauncherState.MENU_FOLDER || oldState == Launcher.LauncherState.USER_FOLDER
                        || oldState == Launcher.LauncherState.ALL_APPS) {
                    FolderPagedView folderPagedView = getFolder().getFolderPagedView();
                    CellLayout lastCellFolder = folderPagedView.getLastScreenExcludeEmpty();
                    CellLayout lastCellLayout = folderPagedView.getLastScreen();
                    if (lastCellFolder != null && lastCellLayout != null && dragInfo != null) {
                        boolean animTo;
                        int[] emptyCell = new int[2];
                        // Only the boolean result is used. emptyCell is a scratch buffer for
                        // isAreaFree.
                        animTo = lastCellFolder.isAreaFree(emptyCell, dragInfo.getSpanX(), dragInfo.getSpanY());
                        if (!animTo) {//没找到位置
                            // Dragging from inside the open user folder adds a page only when the
                            // folder has more than one item; other transitions need only the
                            // screen-id test and the page cap.
                            if (oldState == Launcher.LauncherState.USER_FOLDER && newState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                                if (getFolder().hasMultipleItems() && lastCellLayout.getScreenId()
                                        != -201L && folderPagedView.getChildCount()
                                        < LauncherEnvironmentManager.getInstance().getMaxFolderPageCount(true)) {
                                    folderPagedView.addEmptyScreen();
                                }
                            } else if (lastCellLayout.getScreenId() != -201L && folderPagedView.getChildCount()
                                    < LauncherEnvironmentManager.getInstance().getMaxFolderPageCount(true)) {
                                folderPagedView.addEmptyScreen();
                            }
                        } else {
                            if (lastCellLayout.getScreenId() == -201L) {
                                // The trailing page is kept in only one case, a drag started from
                                // inside the open menu folder; every other transition removes it
                                // when the last real page has room.
                                if (newState != Launcher.LauncherState.MENU_FOLDER_DRAG || oldState != Launcher.LauncherState.MENU_FOLDER) {
                                    folderPagedView.removeEmptyScreen();
                                } else {
                                    Logger.debug(TAG, "notifyPreviewChanged don't remove empty screen");
                                }
                            }
                        }
                        Logger.debug(TAG, "notifyPreviewChanged animTo : , findCell: " + animTo + ", title: "
                                + getTitle() + ", getScreenId: " + lastCellLayout.getScreenId() + ", getChildCount: " + folderPagedView.getChildCount());
                    }
                }
                break;
            case WORKSPACE:
                // On return to the workspace a spare trailing page is dropped if the last real
                // page can hold the item; pages are never added here.
                FolderPagedView folderPagedView = getFolder().getFolderPagedView();
                CellLayout lastCellFolder = folderPagedView.getLastScreenExcludeEmpty();
                CellLayout lastCellLayout = folderPagedView.getLastScreen();
                if (lastCellFolder != null && lastCellLayout != null && dragInfo != null) {
                    boolean animTo;
                    int[] emptyCell = new int[2];
                    //判断当前文件夹是否有正常的空位
                    animTo = lastCellFolder.isAreaFree(emptyCell, dragInfo.getSpanX(), dragInfo.getSpanY());
                    if (animTo && lastCellLayout.getScreenId() == -201L) {
                        folderPagedView.removeEmptyScreen();
                    }
                    Logger.debug(TAG, "notifyPreviewChanged WORKSPACE animTo : , findCell: " + animTo + ", title: "
                            + getTitle() + ", getScreenId: " + lastCellLayout.getScreenId() + ", getChildCount: " + folderPagedView.getChildCount());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the item's type is in isSupportedItemType and the folder has content. With
     * automatic set, the cell icon is still updated but the hover timer is not armed, so the
     * folder will not open on its own.
     */
    public boolean tryOpenFolder(ItemInfo2 item, boolean automatic) {
        boolean opened = false;
        if (isSupportedItemType(item) && !mFolder.isPagedViewEmpty()) {

            updateCellIcon(true);
            if (!automatic) {
                setOpenAlarm(item);
            }
            opened = true;
        }
        return opened;
    }

    @Override
    public void setIcon(Bitmap background, ItemInfo2 info) {
        // A null or zero-size bitmap is ignored entirely: the alpha and the superclass icon both
        // keep their previous values.
        if (background == null || background.getWidth() == 0 || background.getHeight() == 0) {
            Logger.debug(TAG, "setIcon return null.");
            return;
        }
        //透明度修正
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // The shift is arithmetic, so a pixel of 0x80FFFFFF gives -128 here. The mask below
        // restores 128, and 128 / 255 sets the field to about 0.502.
        int alpha = (pixel & 0xFF000000) >> 24;
        mFolderBgPixelAlpha = (alpha & 0xFF) / 255.0f;

        super.setIcon(background, info);
    }

    /**
     * Drops the hover look a drag over the icon gave it: the pressed state and the highlight.
     * With animate the icon is redrawn on the next frame instead of at once.
     */
    public void clearHover(boolean animate) {
        setIconPressed(false);
        hideHighlight();
        if (animate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shrinks view from scale from to scale to over duration ms while ticker moves it; when it ends the preview
     * runnable runs first, then onComplete.
     */
    private void animateViewScale(final View view, float from, float to, int duration,
                                  final AnimationTicker.TickListener ticker,
                                  final Runnable onComplete, final Runnable onPreviewComplete) {
        // The ticker runs from the start scale to the end scale with the folder's ease-out curve.
        // Each tick sets both scales to the value, then forwards it to the caller's listener,
        // which turns it into progress.
        AnimationTicker animationTicker = new AnimationTicker(from, to, duration,
                Folder.EASE_OUT_INTERPOLATOR);
        animationTicker.start(new AnimationTicker.TickListener() {
            @Override
            public void onTick(AnimationTicker t, float value, float fraction) {
                view.setScaleX(value);
                view.setScaleY(value);
                ticker.onTick(t, value, fraction);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (onPreviewComplete != null) {
                    onPreviewComplete.run();
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, 0L);
    }

    /**
     * Clears the pressed and highlight look with a posted redraw and resets the open timer. The
     * drop-animation flags are left as they are.
     */
    public void resetDropStateAndClearHover() {
        clearHover(true);
        mOpenAlarm.reset();
    }

    public void animateDropItem(final DragObject dragObject) {
        // The default drop: no interpolators, 350 ms, and success true.
        animateDropItemWithDefault(dragObject, true);
    }

    @Override
    public void setIconDrawable(Drawable background, int iconWidth, int iconHeight, int size, boolean isLayoutRefresh) {
        // Remembered so getIconDrawable returns this drawable.
        mOldBackgroundDrawable2 = background;
        super.setIconDrawable(background, iconWidth, iconHeight, size, isLayoutRefresh);
    }

    public void onDropItem(final DragObject dragObject, Interpolator positionInterpolator,
                           Interpolator alphaInterpolator, final int duration, boolean success) {
        ItemInfo2 item = dragObject.getDragInfo();
        if (mFolder != null && mFolder.getPresenter() instanceof FolderPresenter) {
            ((FolderPresenter) mFolder.getPresenter()).prepareForDrop();
        }
        // In a multi-drag only one item may trigger the preview refresh: the last item that is
        // neither a suggestion nor a copilot item. For items [A, B, S], with S a suggestion,
        // lastView is B; dropping A gives false and dropping B gives true. If every item is a
        // suggestion, lastView stays null.
        if (dragObject.multiDrag && success) {
            InfoItemView[] itemViews = dragObject.getDragItems();
            InfoItemView lastView = null;
            if (itemViews != null) {
                for (int i = itemViews.length - 1; i >= 0; i--) {
                    if (!OblaLinUtils.isSuggestOrCopilot(itemViews[i].getInfo())) {
                        lastView = itemViews[i];
                        break;
                    }
                }
            }
            success = dragObject.getCurrentDragItem() == lastView;
        }
        // Reads the folder view's FolderInfo, which can be a different object from mInfo, and lets
        // it check its listeners before the item is added.
        FolderInfo folderInfo = mFolder.getFolderInfo();
        if (folderInfo != null) {
            Logger.debug(TAG, "current folder info : " + folderInfo);
            folderInfo.checkListenersWhenDropOnFolderIcon(mFolder);
        }
        // A copy-on-drop of an app marks the app available and uses the simple animation, which
        // ignores the interpolators and duration passed in and always runs 350 ms.
        if (dragObject.getDragOptions() != null && dragObject.getDragOptions().copyOnDrop
                && item instanceof AppInfo) {
            ((AppInfo) item).setAvailable(true);
            animateItemToFolderSimple((AppInfo) item, dragObject.getCurrentDragView(), null, 1.0f, mInfo.contents.size(),
                    dragObject.getPostDropAction(), success, dragObject.multiDrag);
        } else if (item != null) {
            animateItemToFolder(item, dragObject.getCurrentDragView(), null, 1.0f, mInfo.contents.size(),
                    positionInterpolator, alphaInterpolator, duration, dragObject.getPostDropAction(), success, dragObject.multiDrag);
        }
        ItemAttribute itemViewAttributeMessage = mInfo.getAttribute();
        Logger.debug("Launcher.FolderInfo.NotificationNumChange", "onDrop itemViewAttributeMessage: " + itemViewAttributeMessage);
        if (item != null) {
            ItemIcon itemIcon = item.getItemIcon();
            if (itemIcon != null) {
                itemIcon.setTitle(item.getTitle().toString());
            }
            // For a hidden-group item the info update and the extra-key title are posted to the
            // icon's queue so they apply after the title set above. The group flag is checked
            // again when the post runs, since it may have changed by then.
            if (item.isHiddenGroup()) {
                if (itemIcon != null) {
                    itemIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!item.isHiddenGroup()) {
                                return;
                            }
                            if (itemIcon != null) {
                                Logger.debug(TAG, "onDrop setTitle" + ((AppInfo) item).getExtraKey());
                                itemIcon.onItemInfoChanged((AppInfo) item, item.getAttribute());
                                itemIcon.setTitle(((AppInfo) item).getExtraKey());
                            }
                        }
                    });
                }
            }
        }
        // The background is rebuilt after the item was added, so it reflects the new contents; the
        // badge count that follows reads the same updated list.
        Drawable drawable = createFolderPreviewDrawable(itemViewAttributeMessage);
        setFolderDrawable(drawable, null);
        Logger.debug(TAG, "onDrop notification num : " + itemViewAttributeMessage.getNotificationNum()
                + ", FolderIcon contents size : " + mInfo.contents.size());
        refreshBadge();
        // A dragged folder icon may have been hidden or faded; after a drop it is made visible and
        // fully opaque again.
        checkFolderIconVisible();
    }

    @Override
    public void setFolderDrawable(Drawable folderDrawable, ItemInfo2 info) {
        // Remembered so getIconDrawable returns this drawable rather than the superclass copy.
        mOldBackgroundDrawable2 = folderDrawable;
        super.setFolderDrawable(folderDrawable, info);
    }

    public void animateDropItemWithDefault(final DragObject dragObject, boolean success) {
        onDropItem(dragObject, null, null, 350, success);
    }

    @Override
    public void openFolderOnClick() {
        // Taps during a drag are ignored. Otherwise the folder opens with entrance "1" and without
        // hiding the page.
        if (DragController.getInstance().isDragging()) {
            return;
        }
        handFolderIconClickEvent(false, "1");
    }

    public void animateItemToFolder(ItemInfo2 item, View view,
                                    Rect finalRect, float scaleRelativeToDragLayer, int index,
                                    Interpolator positionInterpolator,
                                    Interpolator alphaInterpolator,
                                    int duration, final Runnable onCompleteRunnable, boolean success, boolean multiDrag) {
        // When addItemToFolder returns an item, that item is animated in place of the one dropped.
        // When it returns null and the folder is bound, the dropped item's location is cloned, its
        // container set to the folder's item id, and the change written to the model.
        ItemInfo2 owner = addItemToFolder(item, true, true, multiDrag);
        if (owner != null) {
            item = owner;
        } else {
            if (mInfo != null) {
                Logger.debug(TAG, "onDrop in origin :" + mInfo);
                ItemLocation location = item.getLocation().clone();
                location.setContainer(mInfo.getItemId());
                item.updateLocationInModel(Launcher.getInstance(), location);
            }
        }

        // The item's own icon presenter leaves its dragging state before the view is animated, so
        // it no longer draws as dragged once it is in the folder.
        if (item != null && item.getItemView() instanceof IconPresenter) {
            ((IconPresenter) item.getItemView()).setDragging(false);
        }
        // success is passed on as refreshPreview, so the preview is redrawn only after a
        // successful drop; createFolder is false on this path.
        animateViewToFolder(item, view, finalRect, scaleRelativeToDragLayer, positionInterpolator, alphaInterpolator,
                duration, onCompleteRunnable, success, false);
    }

    public void animateItemToFolderSimple(final ItemInfo2 item, View view,
                                          Rect finalRect, float scaleRelativeToDragLayer, int index,
                                          final Runnable onCompleteRunnable, boolean success, boolean multiDrag) {
        animateItemToFolder(item, view, finalRect, scaleRelativeToDragLayer,
                index, null, null, 350,
                onCompleteRunnable, success, multiDrag);
    }


    /**
     * Same as animateItemToFolder with two differences: no location update when addItemToFolder
     * returns null, and createFolder is true, so the preview refresh at the end also sets
     * mCreateFolder.
     */
    public void animateItemToFolderWithCreate(ItemInfo2 item, View view,
                                              Rect finalRect, float scaleRelativeToDragLayer, int index,
                                              Interpolator positionInterpolator,
                                              Interpolator alphaInterpolator,
                                              int duration, final Runnable onCompleteRunnable, boolean success, boolean multiDrag) {
        ItemInfo2 owner = addItemToFolder(item, true, true, multiDrag);
        if (owner != null) {
            item = owner;
        }

        if (item != null && item.getItemView() instanceof IconPresenter) {
            ((IconPresenter) item.getItemView()).setDragging(false);
        }
        animateViewToFolder(item, view, finalRect, scaleRelativeToDragLayer, positionInterpolator, alphaInterpolator,
                duration, onCompleteRunnable, success, true);
    }

    @Override
    public void drawForeground(Canvas canvas) {
        // The grid preview is skipped when mNoNeedDrawPreview is set, and while mCreateFolder is
        // set after a create-drop. In that window only the background shows, until
        // notifyDropAnimDone, resetDropState or the delayed reset clears the flag.
        if (mFolderPreviewIcon != null && !mNoNeedDrawPreview && !isCreateFolder()) {
            mFolderPreviewIcon.drawPreview(canvas);
        }
    }


    public void hideFolderBadge(boolean animate) {
        if (leftAnim != null) {
            leftAnim.showOrHideBadge(false, animate);
        }
    }

    /**
     * true shows the picked-count badge through showFolderBadge, which adds its own conditions;
     * false hides it.
     */
    public void updatePickedBadge(boolean show, boolean animate) {
        if (show) {
            showFolderBadge(animate);
        } else {
            hideFolderBadge(animate);
        }
    }

    /** Stops a pending open of the folder, as when a drag leaves the icon. */
    public void cancelOpenAlarm() {
        mOpenAlarm.cancel();
    }

    /**
     * The icon leaves its container for good: pending opens and toasts stop and the folder view
     * and its presenter are released; the FolderInfo keeps its items.
     */
    public void release() {
        // Both timers are cancelled first, so no open or toast callback fires on a released icon.
        mOpenAlarm.cancel();
        mToastTimer.cancel();
        if (mFolder != null) {
            mFolder.release();
        }
    }

    /** The icon was placed in the hotseat overflow: the preview is drawn again for that place. */
    public void onBoundToOverFlow() {
        // Nothing happens before the first bindData, because the preview object is created there.
        refreshPreview();
    }

    /** The icon is taken out of the hotseat overflow: a pending open and the hover look end. */
    public void onRemovedFromOverFlow() {
        // Hover is cleared without the posted redraw; the caller redraws the icon.
        cancelOpenAlarm();
        clearHover(false);
    }

    /** The folder starts opening: the pending open alarm is dropped and the icon is released. */
    public void onFolderOpening() {
        mOpenAlarm.cancel();
        // Ends the pressed look so the icon does not stay pressed behind the opening folder.
        setIconPressed(false);
    }

    /** The folder's open animation ended. */
    public void onFolderOpenAnimEnd() {
        notifyFolderOpenChanged(true);
    }

    /**
     * The folder's close animation ended.
     *
     * @param refreshBadge whether the badge is drawn again from the folder's contents
     */
    public void onFolderCloseAnimEnd(boolean refreshBadge) {
        notifyFolderOpenChanged(false);
        if (refreshBadge) {
            refreshBadge();
        }
    }

    /** Binds the folder's data again, with the preview rebuilt. */
    public void rebind(FolderInfo info, boolean needAnim) {
        bindFolderInfo(info, needAnim);
    }

    public void notifyFolderOpenChanged(boolean isFolderOpened) {
        // The presenter and the one-shot callback are touched only when the folder's presenter is
        // a FolderPresenter; otherwise the callback stays set.
        if (mFolder != null && mFolder.getPresenter() instanceof FolderPresenter) {
            ((FolderPresenter) mFolder.getPresenter()).notifyOpenChanged(isFolderOpened);
            if (mOpenCallback != null) {
                mOpenCallback.onTimeout(null);
                mOpenCallback = null;
            }
        }
    }

    //文件夹元素飞入动画
    public void animateCreateFolder(Bitmap originBitmap, View firstBubbleView, final ItemInfo2 firstItem,
                                    final DragObject dragObject, ItemInfo2[] accessItems,
                                    DragView[] otherBubbleView, Rect finalRect, float relativeScale,
                                    final Runnable onCompleteRunnable) {

        View startViews = firstBubbleView;
        if (firstItem != null&&originBitmap!=null) {
            DragView dragView = new DragView(Launcher.getInstance(), originBitmap, firstBubbleView.getScaleX(), 0f, 0f);
            dragView.setShowPosition(finalRect.left,finalRect.top);
            startViews = dragView;
        }
        // The first item always passes success false, so it never triggers the preview refresh on
        // its own.
        animateItemToFolderSimple(
                firstItem, startViews, finalRect, relativeScale, 0,
                onCompleteRunnable, false, dragObject.multiDrag);
        if (accessItems != null) {
            // start becomes the index of the last accepted item, or stays -1 if all are
            // suggestions. For [X, S, Y] start is 2, so only Y passes success true.
            int start = -1;
            int end = accessItems.length;
            for (int i = end - 1; i >= 0; i--) {
                if (!OblaLinUtils.isSuggestOrCopilot(accessItems[i])) {
                    start = i;
                    break;
                }
            }
            for (int i = 0; i < accessItems.length; i++) {
                if (dragObject.multiDrag) {
                    // In a multi-drag the offset moves on once per extra item, suggestions
                    // included, before that item's view is looked up.
                    dragObject.dragOffset++;
                }
                View view = dragObject.getDragItems()[i].getItemView();
                if (OblaLinUtils.isSuggestOrCopilot(accessItems[i])) {
                    Launcher.getInstance().getDragLayer().animateChildToDragLayer(otherBubbleView[i], view, -1, null, null);
                    showToastMessage(R.string.folder_not_accept_ai_suggestion, "");
                } else {
                    boolean isLast = i == start;
                    animateItemToFolderSimple(
                            accessItems[i], otherBubbleView[i], finalRect, relativeScale, 1,
                            onCompleteRunnable, isLast, dragObject.multiDrag);
                }
            }
        }
        // The background and badge are rebuilt once, after every item was added, so they reflect
        // the whole new folder.
        ItemAttribute attr = mInfo.getAttribute();
        Drawable drawable = createFolderPreviewDrawable(attr);
        setFolderDrawable(drawable, null);
        Logger.debug(TAG, "performCreateAnimation folder notification : " + attr.getNotificationNum());
        refreshBadge();
    }

    public void performCreateScaleAnimation(final boolean isAnim) {

        // The title starts fully transparent so it does not show while the icon is still small.
        int alpha = 0;
        setTextColor(getTextColors().withAlpha(alpha));

        AnimatorSet createAnimation = new AnimatorSet();
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // Scale runs 0 to 1 over 450 ms when isAnim is set and 250 ms otherwise; the title fade
        // follows as a second 250 ms step.
        valueAnimator.setDuration(isAnim ? 450 : 250);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        valueAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug(TAG, "performCreateScaleAnimation animationEnd isAnim:" + isAnim);
            }
        });

        ValueAnimator alphaAnime = ValueAnimator.ofFloat(0, 1);
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Full alpha is set outright so the title ends opaque, whatever the last update
                // frame wrote.
                setTextColor(getTextColors().withAlpha(255));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade leaves the title transparent.
                setTextColor(getTextColors().withAlpha(0));
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                setTextColor(getTextColors().withAlpha((int) (progress * 255)));
            }
        };
        alphaAnime.addUpdateListener(adapter);
        alphaAnime.addListener(adapter);
        alphaAnime.setDuration(250);
        alphaAnime.setInterpolator(interpolator);

        // before() makes the title fade start only when the scale animation ends.
        createAnimation.play(valueAnimator).before(alphaAnime);
        createAnimation.start();
    }

    //bind自定义title,刷新图标比如文件夹改名之后可直接更新预览Icon中的text
    public void refreshFolderIconTitle(boolean isTips) {
        // Redraws the background with a title. While the folder's title field is visible and holds
        // text, its trimmed text is used; if trimming leaves nothing, getTitle() is used instead.
        // For example "  Games " gives "Games", and "   " falls back to the stored title. The
        // title is drawn only when isTips is set; otherwise null is passed.
        if (mInfo == null) {
            return;
        }
        String title = getTitle();
        String mEditorTitle = "";
        boolean useEditText = false;
        if (mFolder != null) {
            EditText textView = mFolder.getTitleEditText();
            if (textView != null && textView.getVisibility() == VISIBLE) {
                CharSequence text = textView.getText();
                if (!TextUtils.isEmpty(text)) {
                    useEditText = true;
                    mEditorTitle = text.toString().trim();
                }
            }
        }

        Logger.debug(TAG, "refreshFolderIconTitle title:" + title + ",useEditTitle :" + useEditText + ",editTitle:" + mEditorTitle + ",drawTitle:" + isTips);
        String s = useEditText ? (!TextUtils.isEmpty(mEditorTitle) ? mEditorTitle : title) : title;
        Bitmap bitmap=FolderIconUtilities.createFolderBackground
                (getCellAndSpan(), getFolderColorIndex(), ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(),
                 LayoutMetrics.getLayoutStyle(), ThemeUtils.getTitleStyle(), isTips ? s : null,getItemContainer());
        Drawable drawable = new CopyableBitmapDrawable(getResources(), bitmap);
        setFolderDrawable(drawable, null);
    }

    /**
     * Redraws the grid preview from mInfo; it does nothing before the first bindData, as the
     * preview object is created there.
     */
    public void refreshPreview() {
        if (mFolderPreviewIcon != null) {
            Logger.debug(TAG, "refresh folderIcon refreshPreview 1");
            mFolderPreviewIcon.refreshPreview(false, mInfo);
        }
    }

    /**
     * Redraws only part of the preview: the given page, count and layout type are handed on with
     * mInfo.
     */
    public void refreshPreviewWithPage(boolean needBg, int whichPage, int count, int layoutType, boolean forceReload) {
        if (mFolderPreviewIcon != null) {
            Logger.debug(TAG, "refresh folderIcon refreshPreview 2");
            mFolderPreviewIcon.refreshPreviewPartial(false, mInfo, needBg, whichPage, count, layoutType, forceReload);
        }
    }

    @Override
    public void setEnabled2(boolean enabled) {
        // The accessibility text is refreshed after the enabled state changes.
        super.setEnabled2(enabled);
        updateContentDescription();
    }

    /**
     * The badge is always recounted; the preview is redrawn only when asked.
     */
    public void refreshPreviewAndBadge(boolean refreshPreview) {
        if (refreshPreview) {
            refreshPreview();
        }
        refreshBadge(); //重新设置角标
    }

    /**
     * Skipped while a morph animation runs, so the preview is not rebuilt in the middle of the
     * morph; otherwise refreshPreview is called with true as its first argument, where the plain
     * refreshPreview passes false.
     */
    public void refreshPreviewForMorphAnim() {
        //如果是为了做morph动画，不更新icon
        if (mDoMorphAnim) {
            Logger.error(TAG, "don't do refreshPreview when creating folder and doMorphAnim");
            return;
        }
        if (mFolderPreviewIcon != null) {
            Logger.debug(TAG, "refreshPreviewForMorphAnim");
            mFolderPreviewIcon.refreshPreview(true, mInfo);
        }
    }

    /**
     * 重新加载并刷新预览Icon
     */
    public void refreshReloadPreview() {
        // Like refreshPreview, but calls the preview object's reload variant; it does nothing
        // before the first bindData.
        if (mFolderPreviewIcon != null) {
            Logger.debug(TAG, "refresh folderIcon refreshReloadPreview 1");
            mFolderPreviewIcon.refreshReloadPreview(false, mInfo);
        }
    }

    /**
     * 刷新预览Icon比如文件夹改名之后可直接更新预览Icon中的text
     *
     * @param refreshPreview 是否更新预览Icon
     */
    public void refreshReloadPreviewAndBadge(boolean refreshPreview) {
        if (refreshPreview) {
            refreshReloadPreview();
        }
        refreshBadge(); //重新设置角标
    }

    /**
     * Always reports zero to callers of getChildCount, whatever views this icon holds.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    /**
     * 将本FolderIcon对应的Folder设置给FolderInfo
     */
    public void bindFolder() {
        // Gives the bound FolderInfo a reference back to this icon's Folder. It does nothing
        // before bindData has set mInfo.
        if (mInfo != null) mInfo.setFolder(mFolder);
    }

    /**
     * Always passes needCreatePreview true, so both preview objects are rebuilt.
     */
    public void bindFolderData(final FolderInfo folderInfo, boolean needAnim, boolean reloadPreview) {
        bindData(folderInfo, needAnim, reloadPreview, true);
    }

    public void bindFolderInfo(final FolderInfo folderInfo, boolean needAnim) {
        // Binds without reloading the preview bitmaps.
        bindFolderData(folderInfo, needAnim, false);
    }

    /**
     * bind本FolderIcon的数据；先将info设置给本FolderIcon，再初始化在FolderIcon上绘制的预览Icon
     */
    public void bindData(FolderInfo info, boolean needAnim, boolean reloadPreview, boolean needCreatePreview) {
        Logger.debug(TAG, "bindData info title: " + info.getTitle() + ",needCreatePreview:" + needCreatePreview + ",info:" + info);
        // mInfo is set before anything else because the title, colour, background and preview
        // steps below all read it.
        mInfo = info;
        setTitle(info.getTitle());
        setTag(info);
        // The folder is linked back to this icon before bindInfo, so the folder can reach its icon
        // while it binds.
        mFolder.setFolderIcon(this);
        TraceHelper.instance.beginTraceWithResult("folder-bindData-bindInfo:" + info.getTitle());
        mFolder.bindInfo(mInfo);
        // The boolean result is not used here; the call still updates mColorIndex and the shared
        // colour slot PageIndicatorAdapter.itemIds[0].
        refreshFolderColorIndex();
        TraceHelper.instance.endTraceInstance();
        CellLayout2 cellAndSpan = getCellAndSpan();
        // With no icon animation running, folders whose order index is -100, -101 or -107 get a
        // background with a drawn title, and others get the IconFactory folder bitmap. While any
        // of the three icon-animation flags is set, the titled background is used for all.
        if (!IconManager.getInstance().getIconAnim() && !IconManager.getInstance().getHotseatIconAnim()
                && !IconManager.getInstance().getOverFlowIconAnim()) {
            if (info.getOrderIndex() != -100L && info.getOrderIndex() != -101L && info.getOrderIndex() != -107L) {
                setFolderDrawable(createFolderPreviewDrawable(info.getAttribute()), null);
            } else {
                Bitmap bitmap = FolderIconUtilities.createFolderBackground(cellAndSpan, getFolderColorIndex(),
                        ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(), LayoutMetrics.getLayoutStyle(),
                        ThemeUtils.getTitleStyle(), getTitle(), info.getOrderIndex());
                CopyableBitmapDrawable drawable = new CopyableBitmapDrawable(getResources(), bitmap);
                Logger.debug(TAG, "bindData info.getContainer():. " + info.getOrderIndex() + ":width:"
                        + (bitmap != null ? bitmap.getWidth() : 0));
                setFolderDrawable(drawable, null);
            }
        } else {
            Logger.debug(TAG, "bindData mIconAnim is true. ");
            Bitmap bitmap = FolderIconUtilities.createFolderBackground(cellAndSpan, getFolderColorIndex(),
                    ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(), LayoutMetrics.getLayoutStyle(),
                    ThemeUtils.getTitleStyle(), getTitle(), info.getOrderIndex());
            setFolderDrawable(new CopyableBitmapDrawable(getResources(), bitmap), null);
        }
        // The Explore preview classes are chosen when any icon-animation flag is set, when the
        // order index is -107, or when the info reports it is animating its icon.
        boolean isExploreWorkspaceFolder;
        if (!IconManager.getInstance().getIconAnim() && !IconManager.getInstance().getHotseatIconAnim()
                && !IconManager.getInstance().getOverFlowIconAnim()) {
            isExploreWorkspaceFolder = mInfo != null && mInfo.isIconAnimating();
        } else {
            isExploreWorkspaceFolder = true;
        }
        if (info.getOrderIndex() == -107L) {
            isExploreWorkspaceFolder = true;
        }
        // A preview object is replaced on every needCreatePreview call and created once when
        // missing. A replacement is marked as a rebind, while a first-time object is not.
        if (needCreatePreview || mFolderPreviewIcon == null) {
            Logger.debug(TAG, "bindData mFolderPreviewIcon:" + mFolderPreviewIcon
                    + ",isExploreWorkspaceFolderInfo:" + isExploreWorkspaceFolder);
            TraceHelper.instance.beginTraceWithResult("folder-bindData-mFolderPreviewIcon");
            if (mFolderPreviewIcon == null) {
                if (isExploreWorkspaceFolder) {
                    mFolderPreviewIcon = new ExploreFolderIcon(mContext, this);
                } else {
                    mFolderPreviewIcon = new FolderPreviewIcon(mContext, this);
                }
            } else {
                if (isExploreWorkspaceFolder) {
                    mFolderPreviewIcon = new ExploreFolderIcon(mContext, this);
                } else {
                    mFolderPreviewIcon = new FolderPreviewIcon(mContext, this);
                }
                mFolderPreviewIcon.setRebind(true);
            }
            TraceHelper.instance.endTraceInstance();
        }
        // The drawable preview follows the same rule; only the replacement path calls
        // rebuildFolderIcon, so reloadPreview matters only there.
        if (needCreatePreview || mPreviewIcon == null) {
            Logger.debug(TAG, "bindData mPreviewIcon:" + mPreviewIcon);
            TraceHelper.instance.beginTraceWithResult("folder-bindData-mPreviewIcon");
            if (mPreviewIcon == null) {
                if (isExploreWorkspaceFolder) {
                    mPreviewIcon = new FolderPreviewItem(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X,
                            PREVIEW_COUNT_Y, mExplorePreviewIconWidth, mExplorePreviewIconHeight);
                } else {
                    mPreviewIcon = new FolderIconDrawable(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X,
                            PREVIEW_COUNT_Y, mPreviewIconWidth, mPreviewIconHeight);
                }
                mPreviewIcon.setLayoutType(0);
            } else {
                if (isExploreWorkspaceFolder) {
                    mPreviewIcon = new FolderPreviewItem(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X,
                            PREVIEW_COUNT_Y, mExplorePreviewIconWidth, mExplorePreviewIconHeight);
                } else {
                    mPreviewIcon = new FolderIconDrawable(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X,
                            PREVIEW_COUNT_Y, mPreviewIconWidth, mPreviewIconHeight);
                }
                mPreviewIcon.setLayoutType(0);
                mPreviewIcon.rebuildFolderIcon(false, true, reloadPreview, mInfo);
            }
            TraceHelper.instance.endTraceInstance();
        }
        Logger.debug(TAG, "bind data info num is : " + mInfo.getAttribute().getNotificationNum());
        refreshBadge();
        // mFolderPreviewIcon can't be null here, because the branch above creates it whenever it
        // was missing.
        mFolderPreviewIcon.initPreview();
    }

    public void runPendingClick() {
        // Runs the stored click work at most once; the field is cleared after running.
        if (mPendingClickRunnable != null) {
            mPendingClickRunnable.run();
            mPendingClickRunnable = null;
        }
    }

    /**
     * Post a task that resets the drop state after a delay.
     */
    @SuppressLint("NewApi")
    public final void postResetDropState() {
        // Nothing is posted when there is no Launcher, so the flags then stay set until they are
        // reset directly.
        if (Launcher.getInstance() == null) {
            return;
        }
        // An earlier post is removed first, so repeated drops keep only one reset queued, due 800
        // ms after the latest call.
        if (Launcher.getInstance().getHandler().hasCallbacks(mResetDropAnimRunnable)) {
            Launcher.getInstance().getHandler().removeCallbacks(mResetDropAnimRunnable);
        }
        Launcher.getInstance().getHandler().postDelayed(mResetDropAnimRunnable, 800);
    }

    /**
     * reset this folder's drop state
     */
    public final void resetDropState() {
        // Same effect as notifyDropAnimDone: the drop and create flags are both cleared, which
        // lets drawForeground draw the grid preview again.
        mDropItemAnimating = false;
        mCreateFolder = false;
    }

    @Override
    public void onClick(View v) {
        // A plain click opens the folder only while TalkBackManager reports the service on;
        // ordinary taps are handled in onTouchEvent.
        if (TalkBackManager.getInstance().isEnabled()) {
            openFolderOnClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first, and its result is returned unchanged except when
        // a release belongs to the morph button.
        final boolean result = super.onTouchEvent(event);
        int action = event.getActionMasked();
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return result;
        }
        // Cast without a check: the drag layer's presenter has to be an AllAppsContainerPresenter
        // here.
        AllAppsContainerPresenter presenter = (AllAppsContainerPresenter) launcher.getDragLayer().getPresenter();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press counts for the morph button only when it lands inside the button rect
                // while the button is shown.
                if (morphBtnClickRect.contains((int) event.getX(), (int) event.getY()) && morphBtnShown) {
                    pendingClick = true;
                }
                mTouchDownTime3 = System.currentTimeMillis();
                if (handleTouch(event)) {
                    setIconPressed(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release is tested against the button rect with the shrink offset. Releasing
                // inside it consumes the event, and the folder does not open.
                if (pendingClick && morphBtnShown) {
                    //已经释放了，需要再判断一次能否点击
                    // A release on the morph button is the button's, not a click on the cell.
                    boolean canTouchCell = !getMorphBtnClickRectWithShrinkOffset()
                            .contains((int) event.getX(), (int) event.getY());
                    if (!canTouchCell) {
                        pendingClick = false;
                        return true;
                    }
                }
                long duration = System.currentTimeMillis() - mTouchDownTime3;
                // A tap opens the folder only when the press was tracked, lasted at most max(850,
                // long-press timeout) minus 10 ms, lies inside the touch area, and the icon is
                // removable. With a 400 ms timeout the limit is 840 ms, and with 1000 ms it is 990
                // ms.
                if (mTouchDownTime3 != -1
                        && duration <= Math.max(850, ViewConfiguration.getLongPressTimeout()) - 10
                        && handleTouch(event) && isRemovable()) {
                    // In simplified mode a release after a drag started only clears the drag flag
                    // and does not open the folder.
                    if (LauncherEnvironmentManager.getInstance().isSimplifiedMode() && presenter.isDragStarted()) {
                        presenter.setDragStarted(false);
                    } else if (!TalkBackManager.getInstance().isEnabled()) {
                        //打开文件夹.
                        openFolderOnClick();
                    } else {
                        Logger.debug(TAG, "onTouchEvent, talkback is open, no onclick");
                    }
                }

                // Whether or not the folder opened, the release always ends the pressed look and
                // the tracked press.
                setIconPressed(false);
                mTouchDownTime3 = -1;
                if (presenter.isDragStarted()) {
                    presenter.setDragStarted(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDownTime3 = -1;
                setIconPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return super.handleTouch(event);
    }

    @Override
    public boolean performClick() {
        // With TalkBackManager on, an accessibility click opens the folder only when the Launcher
        // allows it; super.performClick still runs in every case.
        if (Launcher.getInstance() != null && TalkBackManager.getInstance().isEnabled()
                && Launcher.getInstance().isAccessibilityClickAllowed()) {
            openFolderOnClick();
        }
        return super.performClick();
    }

    public void updateContentDescription() {
        // Without bound data the description is left as it was.
        if (mInfo == null) {
            Logger.error(TAG, "setContentDescription error: mInfo==null");
            return;
        }
        //文件夹无障碍文案，有未读数时增加未读数朗读
        String itemNum = getResources().getQuantityString(R.plurals.folder_items,
                mInfo.contents.size(), mInfo.contents.size());
        String contentDescription = String.format(getContext().getString(R.string.folder_background_content_description),
                mInfo.getTitle() + itemNum);

        if (mInfo.getAttribute().getNotificationNum() > 0) {
            contentDescription = String.format(getContext().getString(R.string.folder_icon_folder_talkback_description),
                    mInfo.getTitle() + itemNum, mInfo.getAttribute().getNotificationNum());
        }
        // Launcher.getInstance() is read without a null check, so this needs a live Launcher.
        if (Launcher.getInstance().isMenuState()) {
            contentDescription = String.format(getContext().getString(R.string.folder_background_content_description),
                    mInfo.getTitle());
            TalkBackManager.setClickAndLongClickDelegate(this, null,
                    getContext().getString(R.string.talkback_action_click),
                    getContext().getString(R.string.talkback_action_open_folder), false);
        } else {
            TalkBackManager.setSelectedDelegate(this, getContext().getString(R.string.talkback_action_click),
                    getContext().getString(R.string.talkback_action_restore), false);
        }
        setContentDescription(contentDescription);
    }

    /**
     * @param canvas the canvas on which to draw the view
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void showNotificationBadge2(int count, boolean needAnim) {
        //更新角标以后，通知TalkBack属性刷新
        super.showNotificationBadge2(count, needAnim);
        // The description is rebuilt after every badge change, so the spoken notification count
        // matches the badge.
        updateContentDescription();
    }

    public void refreshBadge() {
        // Recounts the badge from the folder contents with no animation.
        showNotificationBadgeByInfoContent(false);
    }

    public void showNotificationBadgeByInfoContent(boolean needAnim) {
        // Sums notifications over the contents. Only app items with a visible icon, whose package
        // has badges switched on, count; type 31 is passed as the widget flag. Example: app A
        // visible with 2, app B visible with 5 but badges off, and app C hidden with 4 give a
        // badge of 2.
        if (null == mInfo) {
            Logger.debug(TAG, "showNotificationBadgeByInfoContent mInfo is null");
            return;
        }
        int num = 0;
        VersionedList<ItemInfo2> contents = mInfo.contents;
        for (int i = 0; i < contents.size(); i++) {
            ItemInfo2 itemInfo = contents.get(i);
            if (itemInfo instanceof AppInfo) {
                if (itemInfo.getItemIcon() != null && itemInfo.getItemIcon().getVisibility() == View.VISIBLE) {
                    boolean isWidget = itemInfo.getType() == 31;
                    boolean isShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(itemInfo.getPackageName3(),
                            isWidget);
                    if (isShowBadge) {
                        num += itemInfo.getAttribute().getNotificationNum();
                        Logger.debug(TAG, "showNotificationBadgeByInfoContent item num:" + num +
                                ",title:" + itemInfo.getTitle());
                    }
                }
            }
        }
        showNotificationBadge2(num, needAnim);
        Logger.debug(TAG, "showNotificationBadgeByInfoContent num : " + num + "\uff0c mInfo.getTitle() =" + mInfo.getTitle());
    }

    @Override
    public void showFolderBadge(boolean animate) {
        if (LauncherEnvironmentManager.getInstance().isSimplifiedMode()) {
            return;
        }

        if (!Launcher.getInstance().isMenuState()) {
            return;
        }

        LauncherEnvironmentManager envInstance = LauncherEnvironmentManager.getInstance();
        int w = envInstance.getCellCountX();
        int h = envInstance.getCellCountY();
        int pickedNum = mInfo.countFlaggedContents();

        Logger.debug(TAG, "showPickedBadge title:" + getTitle() + ",countX:" + w
                + ",countY:" + h + ",animated:" + animate + ",pickedCount:" + pickedNum);
        if (pickedNum <= 0) {
            Logger.debug(TAG, "FolderIcon pickedCount is zero");
            return;
        }

        if (leftAnim == null) {
            (leftAnim = new ItemIcon.ItemIconTranslator(this, false) {}).setAnimation(250, BadgeIcon.EASE);
        }
        // A folder with order index -101 asks the badge renderer for its alternative look.
        boolean isDefaultFolder = getInfo() != null && getInfo().getOrderIndex() == -101L;
        Drawable badge = BadgeRenderer.createDefaultBadgeDrawable(pickedNum, getContext(), false, true, isDefaultFolder);
        leftAnim.setBadgeDrawables(badge, null);
        leftAnim.showOrHideBadge(true, animate);
    }

    public int[] getClickLocation() {
        return mClickLocation;
    }

    public void setNoNeedDrawPreview(boolean noNeedDrawPreview) {
        mNoNeedDrawPreview = noNeedDrawPreview;
    }

    public void setDropItemAnimating(boolean dropItemAnimating) {
        mDropItemAnimating = dropItemAnimating;
    }

    public float getFolderBgPixelAlpha() {
        return mFolderBgPixelAlpha;
    }

    public int getExplorePreviewIconWidth() {
        return mExplorePreviewIconWidth;
    }

    public FolderIconDrawable getPreviewIcon() {
        return mPreviewIcon;
    }

    public int getPreviewIconHeight() {
        return mPreviewIconHeight;
    }

    public int getPreviewIconWidth() {
        return mPreviewIconWidth;
    }

    @Override
    public String getTitle() {
        FolderEditor presenter = this.presenter;
        if (presenter != null && presenter.getInfo() != null) {
            return ((FolderInfo) presenter.getInfo()).getTitle();
        }
        return " ";
    }

    public FolderIconDrawable getLeftFolderIconDrawable() {
        if (mFolderPreviewIcon != null) {
            // Cast without a check: the preview object's first drawable must be a
            // FolderIconDrawable.
            FolderIconDrawable drawable = (FolderIconDrawable) mFolderPreviewIcon.getPreviewX();
            return drawable;
        }
        return null;
    }

    public Drawable getPreviewDrawable() {
        if (mFolderPreviewIcon != null) {
            Drawable drawable = mFolderPreviewIcon.getPreviewY();
            return drawable;
        }
        return null;
    }

    public Bitmap getPreviewActualIcon() {
        // Null until the preview object exists and has its first drawable.
        if (mFolderPreviewIcon != null && mFolderPreviewIcon.getPreviewX() != null) {
            return ((FolderIconDrawable) mFolderPreviewIcon.getPreviewX()).getPreviewActualBitmap();
        }
        return null;
    }

    public float getPreviewCenterWidthBetweenTwoItem() {
        // mPreviewIcon is created in bindData, so this needs a bound icon.
        return mPreviewIcon.getPreviewWidth();
    }

    public float getPreviewCenterHeightBetweenTwoItem() {
        return mPreviewIcon.getPreviewHeight();
    }

    public void setOnOpenCallbackListener(DelayedTask.TimeoutListener openCallback) {
        mOpenCallback = openCallback;
    }

    public void setWarmingNoFolderSpace(boolean warmingNoFolderSpace) {
        // A false-to-true change shows the toast and puts the flag back to false at once, so every
        // call with true shows the warning and a call with false does nothing.
        boolean oldWarming = mWarmingNoFolderSpace;
        if (oldWarming != warmingNoFolderSpace) {
            mWarmingNoFolderSpace = warmingNoFolderSpace;
            if (mWarmingNoFolderSpace) {
                ToastUtil.showToastOnMainThread(mContext, R.string.no_folder_space_warming);
                mWarmingNoFolderSpace = false;
            }
        }
    }

    /**
     * Create a preview drawable for the given page of this folder.
     */
    public Drawable createFolderPreview(int whichPage, boolean needBg, boolean reloadPreview, int layoutType) {
        // The page slot is turned into a start rank first; see getInfoRankByIndex for the mapping.
        int index = getInfoRankByIndex(whichPage);
        Logger.debug(TAG, "refresh folderIcon createFolderPreview 1 whichPage:" + whichPage
                + ",needBg:" + needBg + ",forceReload:" + reloadPreview + ",index:" + index
                + ",getIconAnim:" + IconManager.getInstance().getIconAnim()
                + ",getHotseatIconAnim:" + IconManager.getInstance().getHotseatIconAnim()
                + ",getOverFlowIconAnim:" + IconManager.getInstance().getOverFlowIconAnim()
                + ",folder title:" + (mInfo != null ? mInfo.getTitle() : "nu-ll"));

        FolderIconDrawable drawable = null;
        // While any icon-animation flag is set, or the order index is -100 or -101, the
        // Explore-sized FolderPreviewItem is built; otherwise a standard FolderIconDrawable. Order
        // index -107 is not checked here.
        if (IconManager.getInstance().getIconAnim() || IconManager.getInstance().getHotseatIconAnim()
                || IconManager.getInstance().getOverFlowIconAnim()) {
            drawable = new FolderPreviewItem(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X, PREVIEW_COUNT_Y,
                    mExplorePreviewIconWidth, mExplorePreviewIconHeight);
        } else {
            if (mInfo != null && (mInfo.getOrderIndex() == -100L
                    || mInfo.getOrderIndex() == -101L)) {
                drawable = new FolderPreviewItem(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X, PREVIEW_COUNT_Y,
                        mExplorePreviewIconWidth, mExplorePreviewIconHeight);
            } else {
                drawable = new FolderIconDrawable(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X, PREVIEW_COUNT_Y,
                        mPreviewIconWidth, mPreviewIconHeight);

            }
        }
        // Layout type, info, start rank and page are all set before the refresh, which needs them.
        drawable.setLayoutType(layoutType);
        drawable.setFolderInfo(mInfo);
        drawable.setStartIndex(index, "createFolderPreview");
        drawable.setWhichPage(whichPage, "createFolderPreview");
        TraceHelper.instance.beginTraceWithResult("createFolderPreview_refresh_" + (layoutType == 0 ? "left" : "right"));
        // An unbound icon still gets a configured drawable, but nothing is drawn into it.
        if (mInfo != null) {
            drawable.refreshFolderIconPreview(needBg, reloadPreview, mInfo);
        }
        TraceHelper.instance.endTraceInstance();
        return drawable;
    }

    public final boolean isSupportedItemType(ItemInfo2 item) {
        // The accepted item types are exactly these ten codes; any other type is refused by
        // tryOpenFolder and canAddItems.
        int type = item.getType();
        return type == 30 || type == 31 || type == 32 || type == 20 || type == 50 || type == 36 || type == 41
                || type == 40 || type == 42 || type == 35;
    }

    /**
     * 创建弹框提示
     *
     * @param resId 文字资源id
     */
    public final void showToastMessage(int resId, Object... format) {
        // Drops the message while another toast window is open. Otherwise it shows the toast and
        // opens a 3000 ms window.
        if (mToastShowing) {
            return;
        }
        mToastShowing = true;
        ToastUtil.showFormattedToast(mContext, resId,format);
        mToastTimer.setListener(this::onPreviewTimeout);
        mToastTimer.schedule(3000);
    }

    /**
     * 判断文件夹是否能够添加多个元素,
     * 文件夹最后一页有足够的空位直接返回true,空位不足会新加一页,新加一页不超过设定最大页数　返回true,超过返回false
     *
     * @param items 要添加的元素
     * @return true 可以添加多个元素, false 不可以添加多个元素.
     */
    public boolean canAddItems(InfoItemView[] items) {
        // Any unsupported item type refuses the whole batch before pages are looked at.
        for (InfoItemView item : items) {
            if (!isSupportedItemType(item.getInfo())) {
                return false;
            }
        }
        Folder folder = getFolder();
        if (folder == null) {
            return false;
        }
        FolderPagedView pagedView = folder.getFolderPagedView();
        // Scans pages from the end and stops at the last page that holds anything. A folder with
        // only empty pages, or none, is refused.
        int pageIndex = pagedView.getChildCount() - 1;
        CellLayout layout = null;
        //寻找文件夹可用的CellLayout
        while (pageIndex >= 0) {
            layout = pagedView.getCellLayout(pageIndex);
            if (!layout.isEmpty2()) {
                break;
            }
            pageIndex--;
        }
        if (pageIndex < 0) {
            layout = null;
        }
        if (layout == null) {
            return false;
        }
        GridOccupancy occupy = null;
        int[] position = new int[2];
        boolean canAdd = true;
        // Each item is first resized to a span the folder grid accepts, then placed; a span that
        // can't be resized refuses the batch.
        for (InfoItemView item : items) {
            ItemInfo2 info = item.getInfo();
            WorkspacePresenter.CellSpanResolver resolver = new WorkspacePresenter.CellSpanResolver(info.getCellX(), info.getCellY(), info.getSpanX(), info.getSpanY());
            if (!resolver.resize(true, false).getResult()) {
                //宫格规格超过文件夹宫格规格,不能添加
                canAdd = false;
                break;
            }
            if (null == occupy) {
                // A 4x4 occupancy grid is built from the items already on the chosen page the first
                // time an item needs placing. All later items are placed into this same grid.
                occupy = new GridOccupancy(4, 4);
                // Only contents whose screen id matches the chosen page mark cells, so items on
                // earlier pages take no room here.
                for (int i = 0; mInfo != null && i < mInfo.contents.size(); i++) {
                    ItemInfo2 content = mInfo.contents.get(i);
                    if (content != null && content.getScreenId() == layout.getScreenId()) {
                        occupy.markCells(content.getCellX(), content.getCellY(), content.getSpanX(), content.getSpanY(), true);
                    }
                }
            }
            // When an item finds no cell, a new page is simulated: the grid is cleared and the
            // item placed at its top-left corner. With a page cap of 3 and pages 0 and 1 in use,
            // the first overflow moves to page 2 and a second overflow is refused with the
            // no-space warning.
            if (!occupy.findLastVacantCell(position, resolver.getExpectSpanX(), resolver.getExpectSpanY(), layout)) {
                if (pageIndex >= LauncherEnvironmentManager.getInstance().getMaxFolderPageCount(true) - 1) {
                    //不能添加到文件夹,最后一页已满,新加一页也不行
                    canAdd = false;
                    setWarmingNoFolderSpace(true);
                    break;
                } else {
                    //新加一页
                    pageIndex++;
                    occupy.clear();
                    occupy.markCells(0, 0, resolver.getExpectSpanX(), resolver.getExpectSpanY(), true);
                }
            } else {
                // Marked cells stay taken for the following items of the same batch.
                occupy.markCells(position[0], position[1], resolver.getExpectSpanX(), resolver.getExpectSpanY(), true);
            }
        }
        return canAdd;
    }

    public FolderPreviewIcon getFolderPreviewIcon() {
        return mFolderPreviewIcon;
    }

    public Drawable createFolderPreviewDrawable(ItemAttribute itemViewAttributeMessage) {
        // Builds the folder bitmap from mInfo and the current colour style, using the Launcher's
        // resources.
        Bitmap folder = IconFactory.createFolderBitmap(mInfo,ThemeUtils.getColorStyle());
        return new CopyableBitmapDrawable(Launcher.getInstance().getResources(), folder);
    }

    /**
     * 根据previewIcon对应的index获取文件夹对应的排序值
     *
     * @param index previewIcon的索引
     * @return 文件夹对应的排序值
     */
    public int getInfoRankByIndex(int index) {
        // Maps a preview slot to a page rank. Slot 0 gives 0, slot 1 the current page's rank, slot
        // 2 the next rank capped at the last page, slot 3 the last page's rank, and anything else
        // 0. With current rank 1 and last rank 1, slot 2 gives 2, capped to 1. Every slot gives 0
        // when there is no last page.
        FolderPagedView folderPagedView = getFolder().getFolderPagedView();
        CellLayout currentFolder = folderPagedView.getCurrentFolderCellLayout();
        CellLayout lastScreen = folderPagedView.getLastScreen();
        int finalRank = 0;
        if (lastScreen != null) {
            // Ranks are refreshed before they are read, so pages added or removed since the last
            // refresh are counted.
            folderPagedView.refreshScreenRanks();
            int lastRank = folderPagedView.getLastScreen().getScreenRank();
            switch (index) {
                case 0:
                    finalRank = 0;
                    break;
                case 1:
                    finalRank = currentFolder != null ? currentFolder.getScreenRank() : 0;
                    break;
                case 2:
                    finalRank = currentFolder != null ? currentFolder.getScreenRank() : 0;
                    finalRank++;
                    if (finalRank > lastRank) {
                        finalRank = lastRank;
                    }
                    break;
                case 3:
                    finalRank = lastRank;
                    break;
                default:
                    break;
            }
            Logger.debug(TAG, "getInfoRankByIndex current =" + (currentFolder != null ? currentFolder.getScreenRank() : -1) + ",last =" + lastRank
                    + ",whichPage:" + index + ",final rank:" + finalRank);
        }
        return finalRank;
    }

    public final Drawable drawFolderIconWithPreviewAndTitle(Drawable originDrawable, Bitmap previewBitmap, FolderInfo info, int colorStyle) {
        // Null unless the info's folder and that folder's icon exist.
        if (info == null || info.getFolder() == null || info.getFolder().getFolderIcon() == null) {
            Logger.error(TAG, "drawFolderIconWihtPreviewAndTitle FolderInfo is null");
            return null;
        }
        // The background drawable is painted into a new ARGB_8888 bitmap of its intrinsic size,
        // and the preview is drawn on top.
        Bitmap bgBitmap = Bitmap.createBitmap(originDrawable.getIntrinsicWidth(), originDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas bgCanvas = new Canvas(bgBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        originDrawable.setBounds(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        originDrawable.draw(bgCanvas);

        boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        Rect padding = FolderIconUtilities.getPreviewPadding
                (info.getFolder().getFolderIcon().getCellAndSpan(), colorStyle, LayoutMetrics.getLayoutStyle(), isAnimDisabled);
        // The padding's right and bottom are turned into clip edges. For a 200 by 200 background
        // with padding (20, 20, 20, 40), the clip becomes (20, 20, 180, 160), so the preview can't
        // spill into the title area.
        padding.right = originDrawable.getIntrinsicWidth() - padding.right;
        padding.bottom = originDrawable.getIntrinsicHeight() - padding.bottom;
        bgCanvas.clipRect(padding);
        Point left = FolderIconUtilities.getPreviewOffset
                (originDrawable.getIntrinsicWidth(), originDrawable.getIntrinsicHeight(),
                        previewBitmap.getWidth(), previewBitmap.getHeight(),
                        info.getFolder().getFolderIcon().getCellAndSpan(), colorStyle, isAnimDisabled);
        int iconX = left.x;
        int iconY = left.y;
        // 特定屏幕下预览向右偏移2px
        if (ScreenScaler.getInstance().isScreen1260()) {
            // The two-pixel shift applies only when ScreenScaler reports isScreen1260.
            iconX += 2;
        }
        bgCanvas.drawBitmap(previewBitmap, iconX, iconY, paint);
        return new CopyableBitmapDrawable(info.getItemIcon().getResources(), bgBitmap);
    }

    public final Drawable getOldFolderIconDrawable(ItemInfo2 info, Drawable folderDrawable) {
        // Only an info whose item icon is a FolderIcon is handled; any other info returns null.
        if (info != null && info.getItemIcon() instanceof FolderIcon) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "oldIconDrawable");
            boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
            FolderIcon oldFolderIcon = (FolderIcon) info.getItemIcon();
            FolderIconDrawable folderIconDrawable = oldFolderIcon.getLeftFolderIconDrawable();
            int kind = getCellAndSpan().getKind();
            float cellRatio = FolderIconUtilities.getCellRatio(kind, ThemeUtils.getColorStyle(), LayoutMetrics.getLayoutStyle(), isAnimDisabled);
            // The preview bitmap is scaled by cellRatio / 0.5, so a ratio of 0.6 scales it by 1.2;
            // a second scale by the adjusted ratio follows.
            Bitmap bitmap = FolderIconUtilities.scaleBitmap(folderIconDrawable.getPreviewActualBitmap(), cellRatio / 0.5f);
            Logger.debug(TAG, "getOldFolderIconDrawable factor " + cellRatio + ",bitmap:" + (bitmap != null ? bitmap.getWidth() + "," + bitmap.getHeight() : "null"));
            int colorIndex = ThemeUtils.getColorIndex();
            // Order index -101 swaps in the hotseat colour index before the adjustment ratio is
            // read.
            if (info.getOrderIndex() == -101L) {
                colorIndex = ThemeUtils.getHotseatColorIndex(colorIndex);
            }
            float adjustCellRatio = FolderIconUtilities.getAdjustCellRatio(kind, ThemeUtils.getColorStyle(), colorIndex);
            bitmap = FolderIconUtilities.scaleBitmap(bitmap, adjustCellRatio);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            // Composition needs a scaled bitmap and a background with positive intrinsic size;
            // otherwise a warning is logged and null returned.
            if (bitmap != null && folderDrawable != null && folderDrawable.getIntrinsicWidth() > 0
                    && folderDrawable.getIntrinsicHeight() > 0) {
                return drawFolderIconWithPreviewAndTitle(folderDrawable, bitmap, (FolderInfo) info, ThemeUtils.getColorStyle());
            }
            Logger.warnTagged(TAG, LauncherSpecialConstants.FOLDER_LOG_MODULE, "getOldFolderIconDrawable folder previw icon is null " + oldFolderIcon.getTitle());
        }
        return null;
    }

    /**
     * 重新生成当前页的文件夹预览并返回文件夹图标
     *
     * @return 可供使用的文件夹预览资源
     */
    public Drawable getFolderCurrentPreview() {
        Logger.debug(TAG, "getFolderCurrentPreview ---start---" + getTitle());

        TraceHelper.beginTrace("folderPreview");

        // The preview is refreshed first. The old drawable's bitmaps are released before the field
        // is replaced, since the new drawable does not reuse them.
        refreshPreview();
        mPreviewIcon.releasePreviewBitmaps();
        if (mInfo != null && mInfo.isIconAnimating()) {
            mPreviewIcon = new FolderPreviewItem(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X, PREVIEW_COUNT_Y,
                    mExplorePreviewIconWidth, mExplorePreviewIconHeight);
        } else {
            mPreviewIcon = new FolderIconDrawable(LauncherApplication.getInstance(), mInfo, PREVIEW_COUNT_X, PREVIEW_COUNT_Y, mPreviewIconWidth, mPreviewIconHeight);
        }
        mPreviewIcon.setLayoutType(0);
        mPreviewIcon.setFolderInfo(mInfo);
        // Slot 2 is used, so the preview shows the page after the current one, capped at the last
        // page.
        mPreviewIcon.setStartIndex(getInfoRankByIndex(2), "getFolderCurrentPreview");
        mPreviewIcon.setWhichPage(2, "getFolderCurrentPreview");

        if (mInfo != null) {
            mPreviewIcon.refreshFolderIconDrawable(true, mInfo);
        }
        TraceHelper.endTrace();
        // The result is built by getFolderIconDrawable from the refreshed preview state.
        return getFolderIconDrawable();
    }

    /**
     * 文件综合绘制方法,一个顶级的方法用于文件夹预览绘制,对外暴露
     *
     * @return 可供使用的文件夹预览资源
     */
    public Drawable getFolderIconDrawable() {
        // Returns null at the first missing step: no preview drawable, no background drawable of
        // positive size, or no composed drawable.
        Drawable folderIconDrawable = getLeftFolderIconDrawable();
        if (folderIconDrawable == null) {
            return null;
        } else {
            Drawable iconDrawable = getIconDrawable();
            if (iconDrawable == null || iconDrawable.getIntrinsicWidth() <= 0 || iconDrawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            Drawable oldFolderDrawable = getOldFolderIconDrawable(mInfo, iconDrawable);
            if (oldFolderDrawable == null) {
                return null;
            }
            Bitmap bitmap = null;
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "folderIconDrawable");
            // Container -101 goes through the hotseat bitmap builder; others use the icon size,
            // style and shape settings, the cell kind and the order index.
            if (getItemContainer() == -101L) {
                // The cast relies on the composed drawable being a BitmapDrawable.
                bitmap = FolderIconUtilities.createHotseatFolderBitmap(((BitmapDrawable) oldFolderDrawable).getBitmap());
            } else {
                bitmap = FolderIconUtilities.createFolderIconBitmap(((BitmapDrawable) oldFolderDrawable).getBitmap(), ((FolderIcon) mInfo.getItemIcon()).getCellAndSpan().getKind(),
                        PelsaLiaManager.getInstance().getIconSize(), PelsaLiaManager.getInstance().getIconStyle(), PelsaLiaManager.getInstance().getIconShape(),
                        (int) mInfo.getOrderIndex(),
                        LauncherEnvironmentManager.getInstance().isAnimDisabled());
            }

            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            CopyableBitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = new CopyableBitmapDrawable(getResources(), bitmap);
            }
            return drawable;
        }
    }

    public Drawable getExploreNoWorkspaceFolderBackground() {
        return new CopyableBitmapDrawable(Launcher.getInstance().getResources(), IconFactory.getDefaultFolderIconBitmap());
    }

    @Override
    public Drawable getIconDrawable() {
        // The remembered background wins over the superclass copy, so the preview methods compose
        // on the drawable set last.
        if (mOldBackgroundDrawable2 != null) {
            return mOldBackgroundDrawable2;
        }
        return super.getIconDrawable();
    }

    public void handFolderIconClickEvent(boolean isHidePage, String entrance) {
        // Opens the folder after a chain of guards. It returns early while the screen animates or
        // the presenter drags, while the Explore desktop shows titles, during a page move on or
        // near the custom layout, while a folder animation runs, during a layout switch, and in
        // menu settings. Drawer animations, stale items and an empty folder are handled before the
        // state change.
        Logger.debug(TAG, "handFolderIconClickEvent");
        if (VivoAnimationUtils.getInstance().isCurrentScreenAnimating() || getPresenter().isDragging()) {
            Logger.debug(TAG, "handFolderIconClickEvent: return" + getPresenter().isDragging());
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        // 探索工作台显示标题时不允许触发
        if (launcher.getWorkspace() != null && launcher.getWorkspace().isPresenterFlagSet()
                && DoubleDesktopManager.getInstance().getCurrentDesktopIndex() == 1) {
            Logger.debug(TAG, "handFolderIconClickEvent explore workspace is show title, return");
            return;
        }

        boolean isOnHib = launcher.isWorkspaceTranslated();
        CustomLayoutContainer container = launcher.getCustomLayoutContainer();
        boolean isHibMoving = container != null && launcher.getCustomLayoutContainer().isMoving();
        // A tap during a page move on or toward the custom layout is handed to the container,
        // which restores the icon click later.
        if (launcher.getWorkspace() != null && launcher.getWorkspace().isPageMoving() && (isOnHib || isHibMoving)) {

            Logger.debug(TAG, "isOnHib: " + isOnHib + "isHibMoving:" + isHibMoving);

            if (launcher.getCustomLayoutContainer() != null) {
                launcher.getCustomLayoutContainer().postRestoreIconClick();
            }
            Logger.debug(TAG, "handFolderIconClickEvent workspace is moving and inMirafen, return");
            return;
        }
        if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().isFolderAnimRunning()) {
            Logger.debug(TAG, "folder anim is running");
            return;
        }

        if (launcher.isLayoutSwitching()) {
            return;
        }

        if (launcher.isMenuSettingState()) {
            Logger.debug(TAG, "handFolderIconClickEvent launcher.isMenuSettingState");
            return;
        }

        final DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
        if (drawerContainerView != null) {
            final BaseDrawerController baseView = drawerContainerView.getViewController();
            if (baseView instanceof AppLibraryViewController) {
                // A drawer still opening is snapped to its open state and the tap is spent; a
                // drawer still closing is reset and the tap goes on.
                if (drawerContainerView.isOpenAnimating()) {
                    Logger.debug(TAG, "handFolderIconClickEvent drawerContainerView openRunning");
                    drawerContainerView.cancelDrawerSpring();
                    drawerContainerView.resetDrawer();
                    ((AppLibraryViewController) baseView).onDrawerOpen();

                    return;
                }
                if (drawerContainerView.isCloseRunning()) {
                    Logger.debug(TAG, "handFolderIconClickEvent drawerContainerView closeRunning");
                    drawerContainerView.cancelDrawerSpring();
                    drawerContainerView.resetDrawer();
                }
            }
        }

        VersionedList<ItemInfo2> items = null;
        if (mInfo != null) {
            // Items whose order index does not match the folder's item id are taken out of the
            // contents. If any are found, the folder is not opened.
            Iterator<ItemInfo2> iterator = mInfo.contents.iterator();
            while (iterator.hasNext()) {
                ItemInfo2 item = iterator.next();
                if (item != null && item.getOrderIndex() != mInfo.getItemId()) {
                    if (items == null) {
                        items = new VersionedList<ItemInfo2>();
                    }
                    mInfo.removeItemFromContents(item, true, true);
                    items.add(item);
                }
            }
        }
        if (items != null && items.size() > 0) {
            Logger.debug(TAG, "error item in folder, dismiss." + items.get(0));
            return;
        }

        // When the paged view's presenter reports no items, every remaining content item is
        // deleted, the list is cleared and the folder removed, without opening.
        if (mFolder != null && mFolder.getFolderPagedView() != null && mFolder.getFolderPagedView().getPresenter() != null
                && mFolder.getFolderPagedView().getPresenter().getItemCount() <= 0) {
            Logger.debug(TAG, "Only one item in folder, dismiss.");
            if (mInfo != null) {
                VersionedList<ItemInfo2> itemContents = mInfo.contents;
                for (int i = 0; i < itemContents.size(); i++) {
                    ItemInfo2 item = itemContents.get(i);
                    item.deleteItem(getContext());
                    Logger.debug(TAG, "Only one item in folder,  forceRemove = " + (item));
                }
                mInfo.contents.clear();
            }

            mFolder.removeFolderWhenFinalItemChanged(true);
            return;
        }
        // If the custom container is a different folder with a state change pending, its animation
        // is cancelled before this folder opens.
        if (launcher.getCustomLayoutContainer2() != null && mFolder != launcher.getCustomLayoutContainer2()) {
            if (launcher.hasPendingStateChange()) {
                Logger.debug(TAG, "handFolderIconClickEvent cancelFolderCloseAnim");
                launcher.getCustomLayoutContainer2().cancelFolderAnim();
            }
        }
        // Each resting or drag state maps to its folder state. MENU_ALL_APPS changes to MENU
        // first. Any other state requests WORKSPACE.
        Launcher.LauncherState switchState = Launcher.LauncherState.WORKSPACE;
        switch (launcher.getState()) {
            case WORKSPACE:
                switchState = Launcher.LauncherState.USER_FOLDER;
                break;
            case MENU:
                switchState = Launcher.LauncherState.MENU_FOLDER;
                break;
            case MENU_ALL_APPS:
                launcher.changeState(Launcher.LauncherState.MENU, null, false, isHidePage, 0, false);
                switchState = Launcher.LauncherState.MENU_FOLDER;
                break;
            case DRAG:
                switchState = Launcher.LauncherState.USER_FOLDER_DRAG;
                break;
            case MENU_DRAG:
                switchState = Launcher.LauncherState.MENU_FOLDER_DRAG;
                break;
            default:
                break;
        }
        launcher.changeState(switchState, mFolder, false, isHidePage, 0, false);
        // The click is reported later, when runPendingClick runs, not at the moment of the
        // request.
        mPendingClickRunnable = () -> {
            reportFolderEvent(entrance);
        };
    }

    public void updateClickLocation() {
        // The position is taken in drag-layer space when the drag layer exists, and on screen
        // otherwise.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().getLocationInLayer(this, mClickLocation);
        } else {
            getLocationOnScreen(mClickLocation);
        }

        // An expanded folder uses the screen centre instead: a 1080 by 2400 screen gives (540,
        // 1200).
        if (getFolder().getFolderInfo().isExpanded()) {
            mClickLocation[0] = LauncherEnvironmentManager.getInstance().getScreenWidth() / 2;
            mClickLocation[1] = LauncherEnvironmentManager.getInstance().getScreenHeight() / 2;
        }
    }

    public Folder getFolder() {
        return mFolder;
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    /**
     * 强制检查文件夹的可见性
     */
    public final void checkFolderIconVisible() {
        Logger.debug(TAG, "checkFolderIconVisible visible : " + getVisibility() + ", alpha: " + getAlpha());
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (getAlpha() != 1f) {
            setAlpha(1f);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public int getFolderColorIndex() {
        // Zero when no info is bound.
        return mInfo != null ? mInfo.getAttribute().getFolderColorIndex() : 0;
    }

    public boolean refreshFolderColorIndex() {
        // Picks the folder background colour resource. A live wallpaper uses the plain night or
        // day colour. Otherwise the wallpaper histogram decides between two colours, with a
        // threshold of 0.01 or 0.03 when dynamic colour is on, and 0.0075 when it is off. The
        // result is written to shared slot 0, and the return value tells whether mColorIndex
        // changed.
        boolean isNight = NightModeHelper.isNightMode();
        boolean enableFolderIconDarkBitmap = LauncherEnvironmentManager.getInstance().isDynamicColorEnabled();
        boolean enableWideWallpaper = LauncherWallpaperManager.getInstance().isWideWallpaperState();
        ImageProcessEngine.CalMultiBlock2HistOutParam histParam = LauncherWallpaperManager.getInstance().getFolderHistParam();
        float threshold_day = enableFolderIconDarkBitmap ?
                (enableWideWallpaper ? 0.01f : 0.03f)
                : 0.0075f;
        float threshold_night = enableFolderIconDarkBitmap ?
                (enableWideWallpaper ? 0.01f : 0.03f)
                : 0.0075f;

        boolean isLiveWallpaperMode = LauncherWallpaperManager.getInstance().isLiveWallpaperMode();

        int result = R.color.folder_dark_animation_bg_color;
        if (isLiveWallpaperMode) {
            result = isNight ? R.color.folder_dark_animation_bg_color : R.color.folder_light_animation_bg_color;
        } else {
            if (isNight) {
                // At night the two histogram shares are summed and compared with (threshold + 1) /
                // 2; with 0.03 the cut is 0.515, so a sum of 0.6 picks the literal resource id.
                result = (histParam.hist1Percent + histParam.hist2Percent) > (threshold_night + 1) / 2
                         ? 2131099985 : R.color.folder_dark_animation_bg_color;
            } else {
                // By day hist1 must exceed hist2 by more than the threshold: 0.5 against 0.45 with
                // 0.03 passes, since 0.5 > 0.48.
                result = (histParam.hist1Percent > histParam.hist2Percent + threshold_day)
                         ? 2131099984 : R.color.folder_light_animation_bg_color;
            }
        }
        PageIndicatorAdapter.itemIds[0] = result;

        boolean needRefresh = (mColorIndex != result);
        if (needRefresh) {
            // The outgoing id is kept as the start colour animateFolderColor uses when it resets
            // both indexes to 0.
            PageIndicatorAdapter.sDefaultItemId = mColorIndex;
            mColorIndex = result;
        }

        return needRefresh;
    }

    public void animateFolderColor(int oldFolderColorIndex, int newFolderColorIndex, String caller) {
        // Cancelling the previous run fires its cancel and end callbacks, so it draws its final
        // frame before the new run starts.
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
            mColorAnimator = null;
        }
        // Old and new index both 0 means a reset; the background then starts from sDefaultItemId
        // rather than from the slot-0 entry.
        boolean isResetSystemColor = oldFolderColorIndex == 0 && newFolderColorIndex == 0;
        //目前旧的深浅背景图的索引保存到了itemIds数组里
        int oldItemId = PageIndicatorAdapter.itemIds[oldFolderColorIndex];
        boolean isOldColdrFirstIndex = oldItemId == R.color.folder_light_animation_bg_color;
        boolean isNewColdrFirstIndex = PageIndicatorAdapter.itemIds[newFolderColorIndex] == R.color.folder_light_animation_bg_color;
        // The title colour follows the background: a light background gets the light title colour,
        // and any other gets the dark one.
        int oldTextColorId = isOldColdrFirstIndex ? R.color.folder_title_light_color : R.color.folder_title_dark_color;
        int newTextColorId = isNewColdrFirstIndex ? R.color.folder_title_light_color : R.color.folder_title_dark_color;
        int bgStartItemId = isResetSystemColor ? PageIndicatorAdapter.sDefaultItemId : oldItemId;
        Logger.debug(TAG, "updateFolderColor oldColorIndex:" + oldFolderColorIndex + ",newColorIndex:" + newFolderColorIndex + ",isOldColdrFirstIndex:"
                + isOldColdrFirstIndex + ",isNewColdrFirstIndex:" + isNewColdrFirstIndex + ",caller:" + caller);

        ArgbEvaluator cul = new ArgbEvaluator();
        ArgbEvaluator textArgbEvaluator = new ArgbEvaluator();
        mColorAnimator = ValueAnimator.ofFloat(0, 1);
        int finalBgStartItemId = bgStartItemId;
        boolean finalIsOldColdrFirstIndex = isOldColdrFirstIndex;
        int finalOldTextColorId = oldTextColorId;
        boolean finalIsNewColdrFirstIndex = isNewColdrFirstIndex;
        int finalNewTextColorId = newTextColorId;
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter("folderColorTitle") {
            Bitmap bitmap = null;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Each frame blends the start and target background colours by progress. A theme
                // that fails the version check uses its own folder colour instead.
                int bgColor = (int) cul.evaluate(progress, LauncherApplication.getInstance().getColor
                        (finalBgStartItemId), LauncherApplication.getInstance().getColor(PageIndicatorAdapter.itemIds[newFolderColorIndex]));
                if (!ThemeUtils.isKnownThemeVersion()) {
                    bgColor = ThemeUtils.getThreeThemeFolderColor();
                }

                //如果执行取反，文件夹标题以及编辑框直接取反
                int oldTextColor = (FolderIconUtilities.isInvertColorIndex(ThemeUtils.getColorIndex()) && finalIsOldColdrFirstIndex) ? FolderIconUtilities.getInvertTitleColor() : LauncherApplication.getInstance().getColor(finalOldTextColorId);
                int newTextColor = (FolderIconUtilities.isInvertColorIndex(ThemeUtils.getColorIndex()) && finalIsNewColdrFirstIndex) ? FolderIconUtilities.getInvertTitleColor() : LauncherApplication.getInstance().getColor(finalNewTextColorId);
                int titleColor = (int) textArgbEvaluator.evaluate(progress, oldTextColor, newTextColor);
                bitmap = FolderIconUtilities.createFolderBackgroundWithColors(getCellAndSpan(), bgColor, ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(),
                        titleColor, getTitle(), LayoutMetrics.getLayoutStyle(), ThemeUtils.getTitleStyle(), getItemContainer());
                setFolderDrawable(new CopyableBitmapDrawable(getResources(), bitmap), null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateFolderColorE_" + caller);
                // The end frame is drawn from the new index with the plain background builder, not
                // from the blended colours.
                bitmap = FolderIconUtilities.createFolderBackground(getCellAndSpan(), newFolderColorIndex, ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(),
                        LayoutMetrics.getLayoutStyle(), ThemeUtils.getTitleStyle(), getTitle(), getItemContainer());
                Logger.debug(TAG, "onLauncherAnimationEnd bitmap =" + bitmap.getWidth() + ", bitmap.getHeight()" + bitmap.getHeight());
                setFolderDrawable(new CopyableBitmapDrawable(getResources(), bitmap), null);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateFolderColorS_" + caller);
                // The platform follows onAnimationCancel with onAnimationEnd, so a cancelled run
                // first draws the old index and then still ends on the new index's background.
                bitmap = FolderIconUtilities.createFolderBackgroundWithState(getCellAndSpan(), oldFolderColorIndex, ThemeUtils.getColorStyle(), ThemeUtils.getColorIndex(),
                        LayoutMetrics.getLayoutStyle(), ThemeUtils.getTitleStyle(), getTitle(),
                        getItemContainer(),
                        LauncherEnvironmentManager.getInstance().isAnimDisabled(), true);
                setFolderDrawable(new CopyableBitmapDrawable(getResources(), bitmap), null);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        };
        mColorAnimator.addUpdateListener(adapter);
        mColorAnimator.addListener(adapter);
        // The whole colour change lasts 150 ms.
        mColorAnimator.setDuration(150);
        mColorAnimator.start();
    }

    public void onClickColor(int oldFolderColorIndex, int newFolderColorIndex) {
        Logger.debug(TAG, "updateFolderColor oldColorIndex =" + oldFolderColorIndex + ",newColorIndex =" + newFolderColorIndex);

        // A cloned attribute with the new index is written to the model before the animation
        // starts.
        ItemAttribute attribute = mInfo.getAttribute().clone();
        attribute.setFolderColorIndex(newFolderColorIndex);
        mInfo.updateLocationAndAttribute(mContext, null, attribute);

        animateFolderColor(oldFolderColorIndex, newFolderColorIndex, "onClickColor");
    }

    /**
     * @param info
     * @param attribute
     * @param needLoadPreview 是否需要刷新预览
     * @param needAnim        是否需要动画播放
     */
    public boolean updateItemIcon(ItemInfo2 info, ItemAttribute attribute, boolean needLoadPreview, boolean needAnim) {
        // Always returns true. mFolderPreviewIcon is used without a check, so the icon must
        // already be bound.
        boolean updated = false;
        if (info instanceof FolderInfo) {
            bindFolderData((FolderInfo) info, needLoadPreview, needAnim);
        } else if (mInfo.getContents().contains(info)) {
            setFolderDrawable(createFolderPreviewDrawable(attribute), null);
        }
        mFolderPreviewIcon.refreshPreview(needLoadPreview, mInfo);
        updated = true;
        return updated;
    }

    @Override
    public void updateLayoutAndIcon(Drawable iconDrawable, Region2 region2) {
        // Remembered so getIconDrawable returns the new drawable.
        mOldBackgroundDrawable2 = iconDrawable;
        super.updateLayoutAndIcon(iconDrawable, region2);
    }

    public ItemInfo2 addItemToFolder(ItemInfo2 item, boolean animateStart, boolean addFlag, boolean multiDrag) {
        // Returns null for a null item or an unbound icon. Otherwise it returns whatever
        // mInfo.addItem returns, and marks the desktop changed for the item's icon.
        if (item == null) {
            Logger.debug(TAG, "item is null return null");
            return null;
        }
        if (mInfo == null) {
            Logger.error(TAG, "addItem: mInfo is null.");
            return null;
        }
        ItemInfo2 existItemInfo = mInfo.addItem(item, addFlag, multiDrag);
        ItemEditorHolder.getInstance().setDesktopChanged(item.getItemIcon(), true, "FolderIcon-addItem");
        return existItemInfo;
    }

    public void addItem(ItemInfo2 item, boolean animateStart) {
        // Plain add: not counted as a drop add and not part of a multi-drag.
        addItemToFolder(item, animateStart, false, false);
    }

    public void updateIconOnDirectlyBindFinished(ItemInfo2 item, ItemAttribute attribute, boolean isThemeChanged) {
        Logger.debug(TAG, "updateIconOnDirectlyBindFinished title:" + item.getTitle() + ",isThemeChanged:" + isThemeChanged + ",info:" + item);
        boolean needAnim = false;
        boolean needLoadPreview = false;
        if (item instanceof FolderInfo) {
            // Rebinds without forcing new preview objects; bindData creates one only if it is
            // still missing.
            bindData((FolderInfo) item, needAnim, needLoadPreview, false);
        } else if (mInfo.getContents().contains(item)) {
            setFolderDrawable(createFolderPreviewDrawable(attribute), null);
        }
        // The grid preview is redrawn only when the theme changed.
        if (isThemeChanged) {
            TraceHelper.instance.beginTraceWithResult("directlyBindFinished-refreshPreview");
            mFolderPreviewIcon.refreshPreview(false, mInfo);
            TraceHelper.instance.endTraceInstance();
        }
    }

    public void updateIconOnLoadFinished(ItemInfo2 item, ItemAttribute attribute, boolean itemUpdated) {
        Logger.debug(TAG, "updateIconOnLoadFinished title:" + item.getTitle() + ",info:" + item);
        if (item instanceof FolderInfo) {
            //如果是同一个文件夹，直接返回
            if (itemUpdated || !item.equals(mInfo)) {
                bindFolderInfo((FolderInfo) item, false);
            } else {
                Logger.debug(TAG, "updateIconOnLoadFinished info.equals(mInfo) return false");
                return;
            }
        } else if (mInfo.getContents().contains(item)) {
            setFolderDrawable(createFolderPreviewDrawable(attribute), null);
        }
    }

    /**
     * 将拖入的元素以动画方式移入文件夹
     *
     * @param info 拖入的元素
     */
    public final void animateViewToFolder(ItemInfo2 info, @Nullable View view, Rect finalRect, float scaleRelativeToDragLayer,
                                          Interpolator positionInterpolator, Interpolator alphaInterpolator,
                                          int duration, final Runnable onCompleteRunnable, boolean refreshPreview, boolean createFolder) {
        // Without a view there is nothing to animate, and neither completion runnable runs.
        if (view == null) {
            return;
        }
        Logger.debug(TAG, "animateViewToFolder dropped itemTitle:" + info.getTitle()
                + ",refreshPreview:" + refreshPreview + ",createFolder:"
                + createFolder + ",finalRect:" + finalRect);
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        final DragLayer dragLayer = launcher.getDragLayer();
        final Rect from = new Rect();

        CellLayout2 viewCellArea = new CellLayout2(info.getAttributeType(), info.getPriority(),
                info.getSpanX(), info.getSpanY());
        ItemInfo2 parent = getPresenter().getInfo();
        Region2 region = getCellAndSpan();
        // The folder's own region: the cell position comes from this view, the spans from the cell
        // region or, without one, from the presenter's info.
        CellLayout2 cellAndSpanFolder = new CellLayout2(getCellX(), getCellY(),
                region != null ? region.endX : parent.getSpanX(),
                region != null ? region.endY : parent.getSpanY());
        FolderInfo folderInfo = getFolder().getFolderInfo();
        // Taken when the dropped item is the folder's first content and a final rect is given. The
        // view is scaled by the window scale around its top-left corner and starts from finalRect.
        if (folderInfo != null && folderInfo.getContents().size() > 0
                && folderInfo.getContents().get(0) == info && finalRect != null) {
            float scaleRelativeToWindow = dragLayer.computeLocationInLayerWithScale(this, new int[2]);
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(view.getScaleX() * scaleRelativeToWindow);
            view.setScaleY(view.getScaleY() * scaleRelativeToWindow);
            from.set(finalRect);
            Logger.debug(TAG, "onDrop: animate: folder cellAndSpanFolder: " + cellAndSpanFolder);
            // Any item kind other than 3 starts the morph into a one-cell folder.
            boolean isFlyToFolder = viewCellArea.getKind() != 3;
            if (isFlyToFolder) {
                //不管拖拽元素的规格是多少，都以1*1的规格Morph成文件夹
                // A region's end fields are its spans.
                cellAndSpanFolder.endX = 1;
                cellAndSpanFolder.endY = 1;
                float back = FolderIconUtilities.getMorphScale(ThemeUtils.getColorStyle());
                MorphController.getInstance().startIconMorph(getPresenter().getMorphItemIcon2());
                mDoMorphAnim = getPresenter().startMorphWithSpread(cellAndSpanFolder, duration, back);
                // If the morph did not start and the folder spans more than 2 cells in either
                // direction, its stored span is set to 1 by 1.
                if (!mDoMorphAnim && (folderInfo.getSpanX() > 2 || folderInfo.getSpanY() > 2)) {
                    ItemLocation loc = folderInfo.getLocation().clone();
                    loc.setSpan(1, 1);
                    folderInfo.updateLocationInModel(mContext, loc);
                }
            }
        } else {
            // The view's rect is read with a top-left pivot, then the old pivot is restored so its
            // current on-screen scale does not shift.
            float oldPivotX = view.getPivotX();
            float oldPivotY = view.getPivotY();
            view.setPivotX(0);
            view.setPivotY(0);
            dragLayer.getViewRectRelativeToSelf(view, from);
            view.setPivotX(oldPivotX);
            view.setPivotY(oldPivotY);
        }
        Rect toRectWhole;
        // Without a final rect, the target is this icon's measured size scaled into drag-layer
        // space.
        if (null == finalRect) {
            toRectWhole = new Rect();
            int[] pos = new int[2];
            float scale = dragLayer.computeLocationInLayerWithScale(FolderIcon.this, pos);
            int x = pos[0];
            int y = pos[1];
            toRectWhole.set(x, y, (int) (x + getMeasuredWidth() * scale), (int) (y + getMeasuredHeight() * scale));
        } else {
            toRectWhole = new Rect(finalRect);
        }
        Logger.debug(TAG, "animateViewToFolder toRect: " + toRectWhole + ",mDoMorphAnim:" + mDoMorphAnim);
        // During a morph the target shrinks to one cell of the presenter's span: a 400 by 400 rect
        // with a 2 by 2 span becomes 200 by 200.
        if (mDoMorphAnim) {
            toRectWhole.set(toRectWhole.left, toRectWhole.top,
                    toRectWhole.left + (toRectWhole.right - toRectWhole.left) / parent.getSpanX(),
                    toRectWhole.top + (toRectWhole.bottom - toRectWhole.top) / parent.getSpanY());
        }
        float cx = toRectWhole.left + (toRectWhole.right - toRectWhole.left) / 2;
        float cy = toRectWhole.top + (toRectWhole.bottom - toRectWhole.top) / 2;
        // The target collapses to its centre point, so its width is 0 and scaleX works out to 0:
        // the view shrinks to nothing at the centre.
        toRectWhole.set((int) cx, (int) cy, (int) cx, (int) cy);
        final float oldScaleX = view.getScaleX();
        final float scaleX = (float) (toRectWhole.right - toRectWhole.left) / (from.right - from.left);
        final int oldX = (int) (view.getTranslationX() + 0.5f);
        final int oldY = (int) (view.getTranslationY() + 0.5f);
        // The pivot is expressed as a fraction of the view size, and the same fraction is located
        // in both rects. For a source 100 to 200 wide with pivot 0.5 the source point is 150; a
        // target centre at 400 gives xDiff 250.
        final float px = view.getPivotX() / view.getMeasuredWidth();
        final float py = view.getPivotY() / view.getMeasuredHeight();
        final float ox = view.getPivotX();
        final float oy = view.getPivotY();
        float pivotXOld = toRectWhole.left + (toRectWhole.right - toRectWhole.left) * px;
        float pivotXResult = from.left + (from.right - from.left) * px;
        int xDiff = (int) (pivotXOld - pivotXResult);
        float pivotYOld = toRectWhole.top + (toRectWhole.bottom - toRectWhole.top) * py;
        float pivotYResult = from.top + (from.bottom - from.top) * py;
        int yDiff = (int) (pivotYOld - pivotYResult);
        AnimationTicker.TickListener ticker = new AnimationTicker.TickListener() {
            @Override
            public void onTick(AnimationTicker animationTicker,
                               float ms, float t) {
                // Progress comes from the scale value itself: from 1.0 toward 0, a value of 0.25
                // gives 0.75. It is capped at 1.
                float endProgress = Math.min(1f, (ms - oldScaleX) / (scaleX - oldScaleX));
                float alphaProgress = alphaInterpolator == null ? endProgress :
                        alphaInterpolator.getInterpolation(endProgress);
                float positionProgress = positionInterpolator == null ? endProgress :
                        positionInterpolator.getInterpolation(endProgress);
                float transX = oldX + positionProgress * xDiff;
                float transY = oldY + positionProgress * yDiff;
                view.setPivotX(ox);
                view.setPivotY(oy);
                view.setTranslationX(transX);
                view.setTranslationY(transY);
                // Alpha is changed only when an alpha interpolator is given; otherwise the view
                // keeps its alpha.
                if (alphaInterpolator != null) {
                    view.setAlpha(alphaProgress * 1.0f);
                }
            }
        };
        // Only a successful drop gets this runnable, so failed or non-last items never redraw the
        // preview.
        Runnable onPreviewCompleteRunnable = refreshPreview ? new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "animateViewToFolder scaleDown end refresh preview "
                        + "dropped itemTitle:" + info.getTitle());
                // Setting mCreateFolder here hides the grid preview in drawForeground until the
                // drop state is reset.
                mCreateFolder = createFolder;
                mFolderPreviewIcon.refreshPreviewWithAnim(false, mInfo);
                mDoMorphAnim = false;

                // On a cycling workspace every page's cell presenter refreshes its state once the
                // item has landed.
                if (LauncherEnvironmentManager.getInstance().isCycleWorkspace() && launcher.getWorkspace() != null) {
                    int childCount = launcher.getWorkspace().getPageCount();
                    for (int i = 0; i < childCount; i++) {
                        CellLayout layout = (CellLayout) launcher.getWorkspace().getChildAt(i);
                        if (layout != null) {
                            if (layout.getPresenter() instanceof CellPresenter) {
                                ((CellPresenter) layout.getPresenter()).refreshState();
                            }
                        }
                    }
                }
            }
        } : null;

        float b = oldScaleX;
        float scaleXs = scaleX;
        // The scale animation runs only when the source has width. The item is added to the
        // preview's animation list, the drop flag is set, and a reset is queued for 800 ms later.
        // With zero width neither completion runnable runs.
        if (from.width() > 0) {
            mFolderPreviewIcon.addAnimPreviewItem(viewCellArea, info);
            mDropItemAnimating = true;
            postResetDropState();
            animateViewScale(view, b, scaleXs, duration, ticker, onCompleteRunnable, onPreviewCompleteRunnable);
        }
        // Any layout style other than 5 re-attaches activity views and rebinds widget host views,
        // or resizes other icons.
        if (LayoutMetrics.getLayoutStyle() != 5) {
            if (info instanceof LauncherActivityViewInfo) {
                ((LauncherActivityViewInfo) info).addToContainer(info);
            }
            if (info instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetHostView hostView = ((LauncherAppWidgetInfo) info).getHostView();
                if (hostView != null) {
                    hostView.bindItemInfo(info);
                }
            } else if (!(info instanceof LauncherActivityViewInfo)) {
                ItemIcon itemIcon = info.getItemIcon();
                if (itemIcon != null) {
                    itemIcon.refreshIconSize();
                }
            }
        }
        // Every dropped item's widget or icon state is refreshed last, whatever the layout style.
        if (info instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetHostView hostView = ((LauncherAppWidgetInfo) info).getHostView();
            if (hostView != null) {
                hostView.refreshWidgetState();
            }
        } else if (!(info instanceof LauncherActivityViewInfo)) {
            ItemIcon itemIcon = info.getItemIcon();
            if (itemIcon != null) {
                itemIcon.refreshIconState();
            }
        }
    }
}
