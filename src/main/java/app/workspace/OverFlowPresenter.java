/*
 * Runs a drawer view (the DrawerView passed in) as both a drag source and a drop target, and keeps
 * the views inside it in step with the launcher model. Drag callbacks arrive from the drag
 * framework. acceptsDrop decides whether a drop is taken. onDrop splits into onDropExternal for
 * items dragged in from elsewhere and onDropInternal for items dropped back where they started.
 * onDragBegin either removes the source view or animates the drag view home. Messages from the
 * responsibility chain reach handleItem, which routes deletes, icon and download updates, state
 * changes and bind requests to the matching methods. Items placed here get container -107 in the
 * model, and the delete, update, remove and drag-accept checks all test that value, while the
 * inner DragViewScaleAnimator shrinks the floating drag view on entry and grows it back on exit.
 */
package app.workspace;

import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import workspace.WorkspacePresenter;
import app.uninstall2.PresenterView;
import app.launcher.contract.DrawerView;
import app.launcher.contract.WorkspaceListenerAdapter;
import app.launcher.base.ResponsibilityItem;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.settings.ScreenScaler;
import app.launcher.config.NavBarManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.LauncherModel;
import app.layout.metrics.ViewDescriptionManager;
import app.layout.metrics.OverflowViewDescription;
import app.drag.DragObject;
import app.drag.DragController;
import app.drag.ItemDragListener;
import app.drag.DragState;
import app.drag.DragView;
import app.drag.DropTarget;
import app.drag.InfoItemView;
import app.grid.RegionPointUtil;
import app.grid.IconFactory;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.toast.ToastUtil;
import executor.ExecutorHolder;
import sysutil.SystemServices;
import app.uninstall2.AppExecutors;
import app.widget.AppWidgetResizeFrame;
import app.collection.VersionedList;
import anim.UnLockAnimManager;
import iconstyle.IconStyleChangeTask;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import launcher.message.AppListMessage;
import launcher.message.RunnableMessage;
import launcher.message.StateChangeMessage;
import launcher.message.ItemCollectionMessage;
import launcher.message.HashMessage;
import launcher.message.ThemeStyle;
import launcher.message.ItemListMessage;
import launcher.message.UnlockAnimChangedMessage;
import log2.Logger;
import dispatch.ReportParam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.R;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.LauncherActivityViewParent;
import com.evmerel.launcher2.bubblet.WidgetAddRecorder;
import com.evmerel.launcher2.bubblet.WidgetLocationManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.allapps.AllWidgetDetailContainerView;
import com.evmerel.launcher2.ui.allapps.MoreWidgetDetailContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OverFlow控制层
 */
public class OverFlowPresenter extends ResponsibilityItem implements WorkspaceListenerAdapter
{
    private static final String TAG = "Launcher.OverFlowPresenter";
    private static final String DRAG_TAG = "Launcher.Drag";

    /**
     * Pause flag driven by the lifecycle callbacks: onActivityPaused sets it and onActivityResumed
     * clears it.
     */
    public boolean isPaused = false;
    public Context mContext;
    public DrawerView mOverFlow;
    /**
     * Main-looper handler that receives the delayed scale-down runnable and the delayed dynamic
     * icon update. cancelScaleDown and startScaleUp remove callbacks from this same handler, so
     * both posts must keep going through it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a drag enters (onDragStart2) and cleared in onDragEnd.
     */
    public boolean mNeedUpdate = false;
    /**
     * True while the current drag began from a view inside this drawer. onItemAdded sets it and
     * onDragExit clears it. doScaleAnimation reads it to skip preview mode and the drag view
     * shrink for such drags.
     */
    public boolean mIsDragFromSelf;
    /**
     * Reused two-element buffer for the drag centre. After mapDragPointToView it holds coordinates
     * local to the drawer's content view rather than drag-layer coordinates.
     */
    public float[] mDragPoint = new float[2];
    /**
     * Scratch matrix that receives the inverted view transform in mapDragPointToView, reused on
     * every call so no Matrix is created per drag move.
     */
    public Matrix mTempMatrix = new Matrix();

    /**
     * Pixel distance read once from resources. The DragState listener built in beginDragShared
     * reports isInRange only for distances strictly greater than this value.
     */
    public final int mIconDragThreshold;

    /**
     * Guards onActivityStarted so the delayed dynamic icon update is scheduled at most once
     * between a start and the following stop.
     */
    public boolean mHasScaleAnimRun = false;
    /**
     * Widget id waiting for its configure activity. It is -1 when nothing is pending, is set in
     * bindWidget, and is reset by cancelPending.
     */
    public int mPendingAddWidgetId = -1;
    // 图标拖动缩放动画管理
    public DragViewScaleAnimator mDragViewScaleAnimator;

    public OverFlowPresenter(Context context, DrawerView overFlow)
    {
        // Registers this presenter on the view before anything else, so the view must be non-null;
        // the drag threshold is resolved once here from the context's resources.
        super();
        mContext = context;
        mOverFlow = overFlow;
        mOverFlow.setPresenter(this);
        mIconDragThreshold = context.getResources().getDimensionPixelSize(R.dimen.deep_shortcuts_start_drag_threshold);
    }

    @Override
    public void onDrop(DragObject d)
    {
        // A drop is handled only when the drag carries a current item. The drag centre is
        // converted into content coordinates, then the path is chosen by source: any source other
        // than this drawer goes to onDropExternal, while a drop from the drawer itself goes to
        // onDropInternal only when drag info is present.
        if (d != null && d.getCurrentDragItem() != null)
        {
            Logger.d(DRAG_TAG, " -overflow-onDrop-");

            d.getDragCenter(mDragPoint);
            FrameLayout content = mOverFlow.getContent();
            if (content != null)
            {
                // A null matrix makes mapDragPointToView invert the content view's own transform.
                // If content is null the point stays in drag-layer coordinates.
                mapDragPointToView(content, mDragPoint, null);
            }
            // The float point is truncated to whole pixels, for example 12.7 becomes 12.
            int[] pos = new int[] { (int) mDragPoint[0], (int) mDragPoint[1] };
            if (d.getCurrentDragSource() != mOverFlow)
            {
                // The external and internal drop paths call the explore icon switch with the same
                // first three arguments and differ only in the last one.
                IconManager.getInstance().setExploreIconSwitchStatus(false, false, false,
                        true);
                onDropExternal(pos, d);
            }
            else
            {
                if (d.getDragInfo() != null)
                {
                    IconManager.getInstance().setExploreIconSwitchStatus(false, false, false,
                            false);
                    onDropInternal(pos, d);
                }
            }
        }
    }

    @Override
    public void onDragStart2(DragObject d)
    {
        // Entry counterpart of onDragExit: it marks that an update is due and captures the drag
        // centre. It then turns on preview mode and shrinks the drag view (both skipped by
        // doScaleAnimation for drags that began here), and finally invalidates the drawer.
        if (d == null)
        {
            return;
        }
        mNeedUpdate = true;
        mDragPoint = d.getDragCenter(mDragPoint);
        doScaleAnimation(true, true, d);
        refreshDragContentState(d, true);
    }

    @Override
    public void onDragStart(DragObject d)
    {
        // Only drags whose source is this drawer are touched. The original view is set INVISIBLE,
        // not GONE, so it keeps its layout slot while only the floating drag view shows.
        if (d == null)
        {
            Logger.w(DRAG_TAG, "OverFlow onDragStart,but dragObject is null");
            return;
        }
        Logger.d(DRAG_TAG, "onDragStart" + "--" + "OverFlow" + "--");
        InfoItemView dragItem = d.getCurrentDragItem();
        ItemDragListener dragSource = d.getCurrentDragSource();
        if (dragSource == mOverFlow)
        {
            if (dragItem != null)
            {
                d.getCurrentDragItem();
                dragItem.getItemView().setVisibility(View.INVISIBLE);
                if (dragItem.getInfo() != null)
                {
                    Logger.d(DRAG_TAG, "onDragStart dragItem title=" + dragItem.getInfo().getTitle());
                }
            }
        }
    }

    @Override
    public void onDragFinished(DragObject d, boolean success)
    {
        // Delegates straight to onDragBegin with the same arguments; only the log label differs.
        Logger.d(DRAG_TAG, "onDropCompletedUnAccept" + "--" + "OverFlow" + "--" + " success = " + success);
        onDragBegin(d, success);
    }

    @Override
    public void onDragBegin(DragObject d, boolean success)
    {
        // Completion handler with four outcomes. On success with another drop target, the source
        // view is removed. On success onto this drawer, or on a failed drop that was not
        // cancelled, the drag view animates back onto the source view over 300 ms. On a cancelled
        // drag, the view is simply shown again.
        if (d == null)
        {
            Logger.w(DRAG_TAG, "onDropCompleted" + "--" + "OverFlow" + "--" + " DragObject is null");
            return;
        }
        InfoItemView dragItem = d.getCurrentDragItem();
        if (dragItem == null || dragItem.getItemView() == null)
        {
            Logger.w(DRAG_TAG, "onDropCompleted" + "--" + "OverFlow" + "--" + " dragItem is null");
            return;
        }
        Logger.d(DRAG_TAG, "onDropCompleted" + "--" + "OverFlow" + "--" + " success = " + success + "," + "d.isCancelled():" + d.isCancelled());
        // Runs after the return animation ends. It shows the widget preview layout again only for
        // folder, widget host and activity container views, which are the kinds whose preview
        // layout is hidden when their drag starts in beginDragShared.
        Runnable delayRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d(TAG, "onDropCompleted drag cancel dragItem.getItemView():" + dragItem.getItemView());
                if (dragItem.getItemView() instanceof OriginFolderIcon
                        || dragItem.getItemView() instanceof LauncherAppWidgetHostView
                        || dragItem.getItemView() instanceof LauncherActivityViewContainer)
                {
                    mOverFlow.getWidgetPreviewLayout().setVisibility(View.VISIBLE);
                }
            }
        };
        if (success)
        {
            // removeDraggedItem takes the source view out only if the item's container is still
            // -107.
            if (d.getDropTarget() != mOverFlow)
            {
                removeDraggedItem(d);
            }
            else
            {
                Logger.d(TAG, "onDropCompleted--OverFlow-- do nothing");
                View view = dragItem.getItemView();
                animateViewIntoPosition(d.getCurrentDragView(),
                        view, 300, delayRunnable, true);
            }
        }
        else
        {
            if (d.isCancelled() && dragItem.getItemView() != null)
            {
                dragItem.getItemView().setVisibility(View.VISIBLE);
            }
            else if (dragItem.getItemView() != null)
            {
                View view = dragItem.getItemView();
                animateViewIntoPosition(d.getCurrentDragView(),
                        view, 300, delayRunnable, true);
            }
        }
    }

    /**
     * 从OverFlow中的图标开始拖拽
     * @param dragItem 被拖拽的图标
     */
    @Override
    public void onItemAdded(InfoItemView dragItem)
    {
        // Despite the name, this starts a drag from a view in the drawer.
        if (dragItem == null)
        {
            Logger.e(DRAG_TAG, "OverFlow" + " startDrag" + " with DragItem is null.");
            return;
        }
        Logger.d(DRAG_TAG, "OverFlow" + " preStartDrag.");

        View view = dragItem.getItemView();
        // A drag may start only when the view's parent's parent is the drawer itself, so views
        // nested at any other depth are refused.
        boolean canDrag = view != null && (view.getParent()).getParent() == mOverFlow;
        if (canDrag)
        {
            // Set before the drag starts so that doScaleAnimation, run from the enter and exit
            // callbacks, treats this drag as one that began here.
            mIsDragFromSelf = true;
            DragState dragState = new DragState();
            DragObject d = DragController.getInstance().startDragFromItem(mOverFlow, dragItem, dragState);
            if (d != null)
            {
                // beginDragShared runs only when the controller produced a drag object; otherwise
                // the flag above stays set until onDragExit.
                beginDragShared(d, dragItem, dragState);
            }
        }
        else
        {
            Logger.d(DRAG_TAG, "OverFlow" + " preStartDrag" + " but can not drag.");
        }
    }

    @Override
    public boolean acceptsDrop(DragObject d)
    {
        final boolean FALSE = false;
        final boolean TRUE = true;
        ItemInfo2 item = null;
        // The checks run in a fixed order. First, drags from this drawer are always accepted,
        // before the full check, so items can be moved within a full drawer. Next, a full drawer
        // resets itself and refuses. Otherwise acceptance needs the drawer shown and
        // checkWidgetAddAllowed to pass, which may toast and hide the drawer. Each outcome past
        // the null checks is reported through reportDeposit as 1 or 0.
        if (d != null && d.getDragInfo() != null)
        {
            item = d.getDragInfo();
            if (item == null)
            {
                return FALSE;
            }
            boolean fromOverFlow = isFromOverFlow(d);
            if (fromOverFlow)
            {
                reportDeposit(item, 1);
                return TRUE;
            }
            if (mOverFlow.isFull())
            {
                Logger.d(DRAG_TAG, "OverFlow" + " acceptDrop" + " mOverFlow.isFull");
                mOverFlow.reset();
                reportDeposit(item, 0);
                return FALSE;
            }

            boolean isShown = mOverFlow.isDrawerShown();
            if (isShown)
            {
                boolean canAddWidget = checkWidgetAddAllowed(d);
                isShown = canAddWidget;
            }
            reportDeposit(item, isShown ? 1 : 0);
            return isShown;
        }
        return FALSE;
    }

    @Override
    public void onDragExit(DragObject dragObject)
    {
        // Undoes onDragStart2: preview mode is turned off and the drag view grows back, unless the
        // drop target is the drawer view or the drag began here. The self flag is cleared only
        // after doScaleAnimation, because that method reads it.
        doScaleAnimation(false, true, dragObject);
        refreshDragContentState(dragObject, false);
        // 重置拖拽标志
        mIsDragFromSelf = false;
    }

    @Override
    public void onDragEnd(DragObject d)
    {
        // Ends the drag by clearing mNeedUpdate and resetting the explore icon switch with all
        // four arguments false.
        Logger.d(DRAG_TAG, "onDragEnd" + "-" + "overflow" + "-" + " need update:" + mNeedUpdate);
        if (mNeedUpdate)
        {
            mNeedUpdate = false;
        }
        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false, false);
    }

    @Override
    public void onDropFinished(DragObject dragObject, boolean success)
    {
    }

    public final void onDropExternal(int[] touchXY, DragObject dragObject)
    {
        // Three branches by item kind. A widget whose type is not 50 gets its view from
        // getDropWidgetView. Type 50 takes the activity view path, either from an existing
        // LauncherActivityViewInfo or from one built out of the widget info. Any other item has
        // its model location rewritten to container -107 before its icon is created. Activity and
        // widget drops return early after copying the drag bitmap into the preview.
        final ItemInfo2 itemInfo = dragObject.getDragInfo();
        Logger.d(TAG, "onDropExternal d = " + dragObject + ",itemInfo:" + itemInfo);
        if (itemInfo == null)
        {
            return;
        }
        final ItemLocation itemLocation = itemInfo.getLocation();
        final long containerOld = itemInfo.getContainer();
        Logger.d(TAG, "onDropExternal containerOld = " + containerOld);
        // The container value written into every item that this drop places here.
        final long container = -107;

        View externalDragView = null;
        LauncherActivityViewInfo activityInfo = null;
        boolean isAppWidget = itemInfo instanceof LauncherAppWidgetInfo;

        if (isAppWidget && itemInfo.getType() != 50)
        {
            externalDragView = getDropWidgetView(itemInfo, dragObject,true);
        }
        else if (itemInfo.getType() == 50)
        {
            if (itemInfo instanceof LauncherActivityViewInfo)
            {
                activityInfo = (LauncherActivityViewInfo) itemInfo;
                // Reuses the item's existing container view when its presenter has one; otherwise
                // a default activity icon is created as the animation target.
                externalDragView = getDropActivityView(itemInfo,true, activityInfo);
            }
            else if (isAppWidget)
            {
                activityInfo = LauncherActivityViewInfo.create(mContext, (LauncherAppWidgetInfo) itemInfo);
            }
        }
        else
        {
            // The location is cloned so the original stays untouched; createDropItemView receives
            // that original as the rollback location.
            final ItemLocation loc = itemLocation.clone();
            loc.setContainer(container);
            itemInfo.updateLocationInModel(mContext, loc);
            Logger.d(TAG, "onDropExternal done update itemInfo:" + itemInfo.getTitle() + "," + itemInfo.getContainer());
            externalDragView = createDropItemView(itemInfo, container, containerOld, itemLocation);
        }

        if (activityInfo != null)
        {
            // The drag bitmap is copied into the preview before the drop animation, because the
            // animation's end hides the final view and reveals the preview layout instead.
            setDragViewBitmapToOverFlow(dragObject);
            addActivityView(activityInfo, itemInfo, dragObject, true);
            return;
        }
        if (isAppWidget && itemInfo.getType() != 50)
        {
            setDragViewBitmapToOverFlow(dragObject);
            addLauncherAppWidget(itemInfo, externalDragView, dragObject, true);
            return;
        }
        // Folder icons also get the drag bitmap as preview, since their drop ends in
        // addOriginFolderAnimate, which fades that preview in.
        if (externalDragView instanceof OriginFolderIcon)
        {
            setDragViewBitmapToOverFlow(dragObject);
        }

        FrameLayout content = mOverFlow.getContent();
        if (content == null)
        {
            return;
        }
        // Layout is requested on the content both before and after attaching, and on the new view,
        // so the view's final position is known when the drop animation starts.
        content.requestLayout();
        mOverFlow.attachView(externalDragView, itemInfo, true);
        externalDragView.requestLayout();
        DragView dragView = dragObject.getCurrentDragView();
        if (dragView != null)
        {
            final View finalView = externalDragView;
            // Folder icons animate through animateWidgetDrop without hiding a widget view. At the
            // end the final view is set GONE and addOriginFolderAnimate shows the preview. Other
            // views animate with the drag layer's default duration (-1) and the external flag
            // false.
            if (externalDragView instanceof OriginFolderIcon)
            {
                Runnable afterDrop = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addOriginFolderAnimate();
                    }
                };
                animateWidgetDrop(itemInfo, mOverFlow.getContent(), dragObject.getCurrentDragView(),
                        afterDrop, 0, finalView, false);
            }
            else
            {
                animateViewIntoPosition(dragObject.getCurrentDragView(), externalDragView,
                        -1, null, false);
            }
        }
        if (externalDragView instanceof ItemIcon)
        {
            // The icon is rebuilt from the dropped info: reset, bound to the attribute and given
            // the plain title.
            final ItemIcon icon = (ItemIcon) externalDragView;
            icon.resetIcon();
            icon.bindInfo(itemInfo.getAttribute());
            icon.setTitle(itemInfo.getTitle().toString());
            if (itemInfo instanceof AppInfo && ((AppInfo) itemInfo).isDownloading())
            {
                // For an app still downloading, the download state and title are applied in a
                // posted runnable. It runs after the current main-thread work and replaces the
                // plain title set just above.
                icon.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Logger.d(TAG, "onDropExternal--->updateDownloadProgress itemInfo:"
                                + itemInfo.getTitle() + ",downloadTitle():" + ((AppInfo) itemInfo).getDownloadTitle());
                        icon.onItemInfoChanged((AppInfo) itemInfo, itemInfo.getAttribute());
                        icon.setTitle(((AppInfo) itemInfo).getDownloadTitle());
                    }

                });
            }
        }
        // The model insert happens only when the drag options ask for it; the location was already
        // saved earlier in this method.
        if (dragObject.getDragOptions() != null && dragObject.getDragOptions().addItemOnDrop)
        {
            itemInfo.addItem(mContext);
        }
        LauncherListener itemPresenter = itemInfo.getPresenter();
        if (itemPresenter instanceof IconPresenter)
        {
            // The dropped icon leaves its drag state and is shown again at its new place.
            IconPresenter iconPresenter = (IconPresenter) itemPresenter;
            iconPresenter.setDragging(false);
            if (iconPresenter.getItemIcon() != null) {
                iconPresenter.getItemIcon().setVisibility(View.VISIBLE);
            }
        }
        else if (itemPresenter instanceof AppWidgetPresenter)
        {
            AppWidgetPresenter appWidgetPresenter = (AppWidgetPresenter) itemPresenter;
            // Widget presenters only get setAnimated(true); their visibility is left to their own
            // code.
            appWidgetPresenter.setAnimated(true);
        }
        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(R.string.talkback_drop_overflow));
    }

    public final void onDropInternal(int[] touchXY, DragObject dragObject)
    {
        // Handles a drag that ended on the drawer it came from, so no model change is needed, only
        // the visual return.
        Logger.d(TAG, "onDropInternal d = " + dragObject);
        final DragView dragView;
        if (dragObject == null || dragObject.getCurrentDragItem() == null)
        {
            return;
        }
        dragView = dragObject.getCurrentDragView();
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        View dragItemView = dragItem.getItemView();
        final ItemInfo2 itemInfo = dragObject.getDragInfo();
        if (itemInfo == null)
        {
            return;
        }
        Logger.d(TAG, "onDropInternal" + " info title:" + itemInfo.getTitle()
                + ",isCancelled:" + dragObject.isCancelled());
        if (mOverFlow.getContent() == null)
        {
            Logger.e(DRAG_TAG, " overflow" +
                    " onDropInternal but drag view parent is null for the end.");
            return;
        }
        Logger.d(TAG, "onDropInternal" + " d.getDragView().hasDrawn():"
                + dragObject.getCurrentDragView().isDrawn());
        // When the drag view has been drawn, it animates back onto the original view over 300 ms.
        // When it has not, there is nothing on screen to animate from, so the drop is disallowed
        // and the original view is shown at once.
        if (dragObject.getCurrentDragView().isDrawn())
        {
            int dropAnimateTime = 300;
            animateViewIntoPosition(dragView, dragItemView,
                    dropAnimateTime, null,true);
        }
        else
        {
            dragObject.setAllowDrop(false);
            dragItemView.setVisibility(View.VISIBLE);
        }
        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(R.string.talkback_drop_overflow));
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] loc)
    {
        // Converts the content view's position into coordinates relative to the given parent; loc
        // is both input and output.
        RegionPointUtil.toParentCoordinates(mOverFlow.getContent(), parent, loc);
    }

    @Override
    public void getHitRect2(Rect outRect)
    {
        // The drop hit area is the content view's rectangle in drag-layer coordinates. Without a
        // drag layer, outRect is left unchanged.
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer != null)
        {
            RegionPointUtil.getViewRectInParent(mOverFlow.getContent(), dragLayer, outRect);
        }
    }

    public final void refreshDragContentState(DragObject dragObject, boolean isEnter)
    {
        // Only invalidates the drawer so it redraws for the new drag state; isEnter is used only
        // in the log.
        if (mOverFlow.getContent() == null)
        {
            return;
        }
        Logger.d(TAG, " refreshDragContentState isEnter=" + isEnter);
        mOverFlow.invalidate();
    }

    @Override
    public boolean canAccept(DragObject accept)
    {
        // Pre-check separate from acceptsDrop: workspace preview items are refused. Otherwise it
        // needs a launcher, a workspace in normal state (launcher in WORKSPACE or DRAG with
        // workspace NORMAL), and the drawer shown.
        Launcher launcher = Launcher.getInstance();
        return !(accept.getDragInfo() instanceof WorkspacePreviewInfo)
                && launcher != null && isWorkspaceNormalState() && mOverFlow.isDrawerShown();
    }

    @Override
    public void onDragOver(DragObject dragObject)
    {
        if (dragObject == null)
        {
            Logger.e(DRAG_TAG, "OverFlow DragObject is null");
            return;
        }

        ItemInfo2 itemInfo = dragObject.getDragInfo();
        dragObject.getCurrentDragItem();
        if (itemInfo == null)
        {
            Logger.e(DRAG_TAG, "OverFlow item is null");
            return;
        }
        // Negative spans end the drag with a RuntimeException rather than being clamped.
        ItemLocation itemLocation = itemInfo.getLocation();
        if (itemLocation.getSpanX() < 0 || itemLocation.getSpanY() < 0)
        {
            throw new RuntimeException("Improper spans found");
        }
        FrameLayout content = mOverFlow.getContent();
        if (content == null)
        {
            return;
        }
        // Keeps mDragPoint current in content coordinates while the drag moves over the drawer.
        mDragPoint = dragObject.getDragCenter(mDragPoint);
        mapDragPointToView(content, mDragPoint, null);
    }

    public final void mapDragPointToView(View v, float[] xy, Matrix m)
    {
        // Converts a point from v's parent coordinates into v's local coordinates. It subtracts
        // v's left and top, then applies the inverse of v's transform. For example, with v at left
        // 100, top 40 and scaled 0.5 about pivot 0,0, the point (300,140) becomes (200,100), then
        // (400,200). A non-null m is used as given and must already be an inverse matrix.
        if (m == null)
        {
            v.getMatrix().invert(mTempMatrix);
            m = mTempMatrix;
        }
        xy[0] = xy[0] - v.getLeft();
        xy[1] = xy[1] - v.getTop();
        m.mapPoints(xy);
    }

    public final void animateViewIntoPosition(final DragView dragView, View finalView,
                                  int durationHint, final Runnable r, boolean isInExternal)
    {
        Logger.i(TAG, "animateViewIntoPosition target isInExternal:" + isInExternal);
        // Any queued or running shrink is cancelled first so the scale animator does not change
        // the drag view's scale during the drop animation.
        cancelDragViewScaleDown();

        final View view = finalView;
        Launcher launcher = Launcher.getInstance();
        // The drawer is cast to OverFlowContainerIconView here, so every path that animates a drop
        // requires the drawer to be that concrete type.
        launcher.getDragLayer().animateViewIntoPositionForOverFlow(dragView,
                view, durationHint, -1.0f, null, null, r,
                (OverFlowContainerIconView) mOverFlow, isInExternal);
    }

    public final void animateWidgetDrop(ItemInfo2 itemInfo2,
            FrameLayout content, DragView dragView, Runnable afterAnim, int durationHint,
            View finalView, boolean hideFinalView)
    {
        // When the final view is a widget host view and hiding was requested, its inner widget
        // view is removed from the drag layer before the animation.
        if (finalView instanceof LauncherAppWidgetHostView && hideFinalView)
        {
            if (Logger.isLoggable) Logger.d(TAG, "Animate widget drop, final view is LauncherAppWidgetHostView");
            LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) finalView;
            LauncherAppWidgetView realWidgetView = widget.widgetView;
            if (realWidgetView != null)
            {
                Launcher.getInstance().getDragLayer().removeView(realWidgetView);
            }
        }
        final View view = finalView;
        // When the animation ends, the final view is set GONE before afterAnim runs. Callers
        // therefore use afterAnim to reveal the preview layout in its place.
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d(TAG, "animateWidgetDrop finalView:" + view);
                if (view != null)
                {
                    view.setVisibility(View.GONE);
                }
                if (afterAnim != null)
                {
                    afterAnim.run();
                }
            }
        };
        animateViewIntoPosition(dragView, finalView, -1, r, false);
    }

    /**
     * 关联DragView的位置变化，缩放动画
     */
    public final void startDragViewScaleDown(DragObject dragObject, boolean animate)
    {
        // Shrinks the floating drag view toward the drawer's icon size. The drag bitmap's content
        // size is estimated by removing the icon padding on both sides, and endScale is the
        // smaller of the two target-to-content ratios. For example, a 200-wide bitmap in a
        // 220-wide view with blur outline 20 gives percent 1.0; padding 10 removes 20, leaving
        // 180; a target of 90 then gives 0.5. Missing drag info, view or item skips the animation.
        final DragView dragView = dragObject.getCurrentDragView();
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        ItemInfo2 dragInfo  = dragObject.getDragInfo();
        if (dragInfo == null || dragView == null || dragItem == null)
        {
            Logger.d(TAG, "startDragViewScaleDown drag item is null");
            return;
        }
        float dragViewScale = dragView.getEndScale();
        boolean isInOverFlow = false;
        // An item already in container -107 is being dragged from the drawer, so the size ratio is
        // replaced below by a fixed scale.
        if (dragInfo.getContainer() == -107)
        {
            isInOverFlow = true;
        }
        Logger.d(TAG, "startDragViewScaleDown isInOverFlow:"
                + isInOverFlow + ",title:" + dragInfo.getTitle()
                + ",container:" + dragInfo.getContainer() + ",dragViewScale:" + dragViewScale);
        final float padding = LauncherConfig.getInstance().getIconPadding();
        int dragViewOriginBitmapWidth;
        int dragViewOriginBitmapHeight;
        // When bitmap bounds are known, the padding is scaled by the bitmap-to-view ratio. When
        // they are not, the whole view size minus twice the raw padding is used instead.
        if (dragView.getBitmapBounds() != null && dragView.getBitmapBounds().width() > 0)
        {
            float percent = (float) dragView.getBitmapBounds().width()
                    / (dragView.getWidth() - dragView.getBlurSizeOutline());
            float paddingByPercent = 2 * padding * percent;

            dragViewOriginBitmapWidth = (int) (dragView.getBitmapBounds().width() - paddingByPercent);
            dragViewOriginBitmapHeight = (int) (dragView.getBitmapBounds().height() - paddingByPercent);
            Logger.d(TAG, "startDragViewScaleDown,dragView BitmapBounds:" + dragView.getBitmapBounds().width()
                    + "," + dragView.getBitmapBounds().height() + ",dragView Width:" + dragView.getWidth()
                    + ",blurSizeOutline:" + dragView.getBlurSizeOutline()
                    + ",percent:" + percent + ",padding:" + padding + ",value:" + paddingByPercent);
        }
        else
        {
            dragViewOriginBitmapWidth = dragView.getWidth();
            dragViewOriginBitmapHeight = dragView.getHeight();
            int pad = (int) (2 * padding);
            Logger.d(TAG, "startDragViewScaleDown,dragViewWidth:" + dragViewOriginBitmapWidth
                    + ",dragViewHeight:" + dragViewOriginBitmapHeight + ",padding:" + padding);
            dragViewOriginBitmapWidth -= pad;
            dragViewOriginBitmapHeight -= pad;
        }
        int targetWidth = ViewDescriptionManager.getInstance().getOverflow().getInternalIconSize();
        int targetHeight = ViewDescriptionManager.getInstance().getOverflow().getInternalIconSize();
        float scaleX = (float)targetWidth / dragViewOriginBitmapWidth;
        float scaleY = (float)targetHeight / dragViewOriginBitmapHeight;
        float endScale = Math.min(scaleX, scaleY);
        Logger.d(TAG, "startDragViewScaleDown,targetWidth:" + targetWidth
                + ",dragViewOriginBitmapWidth:" + dragViewOriginBitmapWidth
                + ",scaleX:" + scaleX + ",targetHeight:" + targetHeight
                + ",dragViewOriginBitmapHeight:" + dragViewOriginBitmapHeight + ",scaleY:" + scaleY + ",endScale:" + endScale);

        if (isInOverFlow)
        {
            // For drawer items, the drawer's icon scale is used when the drawer's current item
            // view is an icon, widget host or activity container; any other kind gets 1.1.
            if (mOverFlow.getOverFlowItemIcon() instanceof ItemIcon)
            {
                endScale = ViewDescriptionManager.getInstance().getOverflow().getIconScale();
            }
            else if (mOverFlow.getOverFlowItemIcon() instanceof LauncherAppWidgetHostView)
            {
                endScale = ViewDescriptionManager.getInstance().getOverflow().getIconScale();
            }
            else if (mOverFlow.getOverFlowItemIcon() instanceof LauncherActivityViewContainer)
            {
                endScale = ViewDescriptionManager.getInstance().getOverflow().getIconScale();
            } else {
                endScale = 1.1f;
            }
        }

        // Each call replaces the animator, so cancelDragViewScaleDown and startDragViewScaleUp act
        // on the most recent one.
        mDragViewScaleAnimator = new DragViewScaleAnimator();
        final int[] location = new int[2];
        dragView.getLocationInWindow(location);

        // The window location is shifted by half the size change from the current scale. For
        // example, a view 200 wide at scaleX 1.2 adds 20 pixels.
        location[0] += dragView.getMeasuredWidth() * (dragView.getScaleX() - 1) / 2;
        location[1] += dragView.getMeasuredHeight() * (dragView.getScaleY() - 1) / 2;
        Logger.d(TAG, "startDragViewScaleDown location:" + Arrays.toString(location)
                + ",getScaleX():" + dragView.getScaleX()
                + ",getMeasuredWidth():" + dragView.getMeasuredWidth());

        // The pivot is the drag's initial point expressed relative to the adjusted view position,
        // so the shrink closes toward where the drag started.
        float scalePivotX = dragObject.getInitialX() - location[0];
        float scalePivotY = dragObject.getInitialY() - location[1];

        mDragViewScaleAnimator.initAnimProperties(dragView, scalePivotX,
                scalePivotY, endScale);
        mDragViewScaleAnimator.startScaleDown();

    }

    public final void beginDragShared(DragObject dragObject,
            final InfoItemView dragItem, DragState dragState)
    {
        // Two paths follow. With no launcher, the hand-menu state, or a view that is not a
        // PresenterView, the drag starts at once unless dragging is locked. Otherwise a popup
        // container is requested for the icon and, if one appears, a DragState listener is
        // installed. That listener hides the source view once the drag really starts and restores
        // it if the drag never starts.
        if (dragObject == null || dragItem == null)
        {
            Logger.w(DRAG_TAG, "OverFlow beginDragShared,but dragObject or dragLayout is null");
            return;
        }
        Logger.d(DRAG_TAG, "OverFlow" + " beginDragShared.");
        final View a = dragItem.getItemView();
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.isMenuHandState()
                || !(a instanceof PresenterView))
        {
            // When dragging is locked, the disable-drag toast is shown only if the drag layer
            // presenter has not recorded it yet. The recorded flag is set after every locked
            // attempt, so the toast appears only once.
            if (LauncherEnvironmentManager.getInstance().isDragLocked())
            {
                if (Launcher.getInstance() != null)
                {
                    DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                    // The drag layer's presenter is cast to AllAppsContainerPresenter, so this
                    // path requires that presenter type.
                    AllAppsContainerPresenter dragLayerPresenter = (AllAppsContainerPresenter) dragLayer.getPresenter();
                    if (!dragLayerPresenter.hasShownDragTip())
                    {
                        ToastUtil.showToastIfAllowed(mContext, mContext.getResources()
                                .getString(R.string.disable_drag), true);
                        // Pending executor work runs only when the launcher is in WORKSPACE or
                        // USER_FOLDER state.
                        if (Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE
                                || Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER)
                        {
                            ExecutorHolder.getInstance().runPending();
                        }
                    }
                    dragLayerPresenter.setDragTipShown(true);
                }
            }
            else
            {
                DragController.getInstance().startDrag(dragObject, null);
            }
            return;
        }
        PresenterView popupAnchor = (PresenterView) a;
        PopupContainerWithArrow container = PopupContainerWithArrow.showForIcon(
                popupAnchor, dragItem.getInfo(), null, false, null);
        // The listener is installed only when the popup container was created. Without it, the
        // drag still starts below but the source view is not hidden by this code.
        if (container != null)
        {
            dragState.listener = new DragState.Listener()
            {

                @Override
                public void onDragStart(DragObject d)
                {
                    // Hides the source view when the drag begins. For an ItemIcon outside the
                    // all-apps menu, it also hides the label, zeroes the icon alpha and fades the
                    // text out. Any other view kind also hides the widget preview layout.
                    a.setVisibility(View.INVISIBLE);
                    Logger.d(TAG, "onPreDragStart"
                            + " onPreDragStart");

                    if (a instanceof View) 
                    {
                        if (a instanceof ItemIcon)
                        {
                            Launcher launcher = Launcher.getInstance();
                            if (launcher == null || launcher.isMenuAllApps())
                            {
                                return;
                            }
                            final ItemIcon itemIcon = (ItemIcon) a;
                            if (itemIcon != null)
                            {
                                itemIcon.setLabelVisible(false);
                                if (itemIcon.getIcon() != null) {
                                    itemIcon.getIcon().setAlpha(0);
                                } else {
                                    Logger.d(TAG, "onPreDragStart:itemIcon.getIcon()==null, fail to setAlpha(0)");
                                }
                                // The animated value runs from 0 to 1 and is turned into text
                                // alpha 1 minus the value. At 0.25 the text alpha is 0.75 × 255,
                                // which is 191.
                                ValueAnimator textFadeOut = ValueAnimator.ofFloat(0.0f, 1.0f);
                                textFadeOut.setInterpolator(ItemIcon.fadeInterpolator);
                                textFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation)
                                    {
                                        float alpha = 1.0f - (Float) animation.getAnimatedValue();
                                        itemIcon.setTextColor(itemIcon.getTextColors().withAlpha((int) (alpha * 255)));
                                    }
                                });
                                textFadeOut.addListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationStart(Animator animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        // On fade end, the view is hidden again if a drag is still
                                        // running. The icon alpha, title and text colour are then
                                        // restored so the view looks normal whenever it is shown
                                        // again.
                                        if (DragController.getInstance().isDragging())
                                        {
                                            a.setVisibility(View.INVISIBLE);
                                        }
                                        else
                                        {
                                            Logger.d(TAG,
                                                    "isDragging: " + DragController.getInstance().isDragging());
                                        }

                                        a.setAlpha(1f);
                                        if (itemIcon.getIcon() != null) {
                                            itemIcon.getIcon().setAlpha(255);
                                        } else {
                                            Logger.d(TAG, "onPreDragStart:itemIcon.getIcon()==null, fail to setAlpha(255)");
                                        }
                                        // The title is laid out again from the bound info.
                                        itemIcon.refreshTitle();

                                        // In multi-window mode an icon with a negative container
                                        // keeps its text fully transparent; otherwise full opacity
                                        // is restored.
                                        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()
                                                && itemIcon.getItemContainer() < 0) {
                                            itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(0));
                                        } else {
                                            itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(255));
                                        }

                                    }
                                });
                                // Fade lasts 200 + 33 = 233 ms.
                                textFadeOut.setDuration(200 + 33);
                                textFadeOut.start();
                            }
                        }
                        else
                        {
                            a.setVisibility(View.INVISIBLE);
                            mOverFlow.getWidgetPreviewLayout()
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public boolean isInRange(double distance)
                {
                    // Distance must exceed the threshold strictly; a movement exactly equal to
                    // mIconDragThreshold is out of range.
                    return distance > mIconDragThreshold;
                }

                @Override
                public void onDragEnd(DragObject d, boolean dragStarted)
                {
                    Logger.d(TAG, "createPreDragCondition" + " onPreDragEnd dragStarted: " + dragStarted);
                    // If the drag started, the view stays hidden, except that nothing is changed
                    // while the all-apps menu is open. If it did not start, folder, widget host
                    // and activity container views stay invisible and their preview layout is
                    // shown instead, while other views become visible again; an AllAppIcon also
                    // restores its state.
                    if (dragStarted)
                    {
                        Launcher launcher = Launcher.getInstance();
                        if (launcher == null || launcher.isMenuAllApps())
                        {
                            return;
                        }
                        a.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        if (a instanceof OriginFolderIcon ||
                                a instanceof LauncherAppWidgetHostView ||
                                a instanceof LauncherActivityViewContainer)
                        {
                            a.setVisibility(View.INVISIBLE);
                            mOverFlow.getWidgetPreviewLayout()
                                    .setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            a.setVisibility(View.VISIBLE);
                        }
                        if (a instanceof AllAppIcon)
                        {
                            ((AllAppIcon) a).restoreState();
                        }
                    }
                }
            };
        }

        // The drag starts only while dragging is unlocked, whether or not a popup appeared.
        if (!LauncherEnvironmentManager.getInstance().isDragLocked())
        {
            DragController.getInstance().startDrag(dragObject, null);
        }
    }

    public final void bindAppWidget(LauncherAppWidgetInfo info)
    {
        // Binds a saved widget into the drawer while items are loaded. An id of -1 means none is
        // allocated yet: one is allocated and the system is asked to bind it. If binding is
        // refused, the method stops before anything is attached. A missing launcher, info or
        // widget host also stops it.
        Launcher launcher = Launcher.getInstance();
        if (info == null || launcher == null)
        {
            return;
        }
        AppWidgetHost widgetHost = launcher.getLauncherAppWidgetManager() == null ?
                null : launcher.getLauncherAppWidgetManager().getAppWidgetHost();
        if (widgetHost == null)
        {
            Logger.w(TAG, "bind failed.");
            return;
        }
        AppWidgetManager widgetManager = SystemServices.getAppWidgetManager();
        int bindWidgetId = info.getAttribute().getAppWidgetId();
        if (bindWidgetId == -1)
        {
            bindWidgetId = widgetHost.allocateAppWidgetId();
            ComponentName cn = info.getAttribute().getProviderComponent();
            boolean allowed = widgetManager.bindAppWidgetIdIfAllowed(
                    bindWidgetId, cn);
            if (!allowed)
            {
                Logger.i(TAG, "bind widget still failed, location info: "
                        + info.getLocation() + ", appwidgetId: " + bindWidgetId
                        + ", cn: " + cn);
                return;
            }
        }
        Logger.d(TAG, "bindAppWidget:" + bindWidgetId);
        // The final id is written into the attribute and saved in the model before any view is
        // created.
        info.getAttribute().setAppWidgetId(bindWidgetId);
        info.updateAttributeInModel(mContext, info.getAttribute());
        LayoutInflater inflater = LayoutInflater.from(launcher);
        LauncherAppWidgetHostView widgetView =
                (LauncherAppWidgetHostView) inflater.inflate(
                        R.layout.appwidget_launcher_host_view,
                        launcher.getWorkspace(), false);
        Launcher.getInstance().getLauncherAppWidgetManager().addHostView(widgetView);
        widgetView.initHostView();
        // For id -1001 the system widget view is not created, and the host view's updateState call
        // further down is skipped too.
        if(bindWidgetId != -1001){
            AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(bindWidgetId);
            widgetHost.createView(LauncherApplication.getInstance(), bindWidgetId, appWidgetInfo);
        }

        // Title visibility follows the provider info, and the same value is stored on the info and
        // applied to the host view.
        boolean shouldShowWidgetTitle = LauncherUtilities.shouldShowWidgetTitle(info.getProviderInfo());
        info.setShowTitle(shouldShowWidgetTitle);
        widgetView.setTitleAlpha(shouldShowWidgetTitle);
        widgetView.setTag(info);
        widgetView.setTitle(info.getTitle(), false);

        // Info and view are linked both ways: the info holds the host view and the view's
        // presenter.
        info.setHostView(widgetView);
        info.setItemView(widgetView.getPresenter());
        if (info.getProviderInfo() != null) {
            info.getAttribute().setProviderComponent(info.getProviderInfo().provider);
        }
        widgetView.refreshTitle();
        // Attached with false as the last argument, the same flag used for other load-time binds,
        // unlike drop paths which pass true.
        mOverFlow.attachView(widgetView, info, false);
        if (bindWidgetId != -1001) {
            widgetView.updateState(true, 0, -1);
        }
        Logger.d(TAG, "bindAppWidget success: " + info.getTitle());
        // The host view is resumed or paused to match whether it reports itself active.
        if (widgetView.isActive()) {
            widgetView.onResume();
            return;
        }
        widgetView.onPause();
    }

    public final void addLauncherAppWidget(ItemInfo2 item, final View view, DragObject dragObject, boolean fromExternal) {
        final ItemInfo2 itemInfo2 = item;
        // The confirm check is evaluated before the location is rewritten below, so it reflects
        // the container the widget came from.
        boolean needConfirmSecondTime = needConfirmSecondTime(item);
        Logger.i(TAG, "addLauncherAppWidget needConfirmSecondTime:" + needConfirmSecondTime);
        ItemLocation itemLocation = item.getLocation();
        // An external drop saves container -107, animates the drag view onto the hidden widget
        // view, and only then runs addWidgetAnimate. Any other call runs addWidgetAnimate at once.
        if (fromExternal) {
            final ItemLocation loc = itemLocation.clone();
            loc.setContainer(-107);
            item.updateLocationInModel(mContext, loc);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    addWidgetAnimate((LauncherAppWidgetInfo) itemInfo2, true,
                            needConfirmSecondTime);
                }
            };
            animateWidgetDrop(item, mOverFlow.getContent(), dragObject.getCurrentDragView(), r, 0,
                    view, true);
        } else {
            addWidgetAnimate((LauncherAppWidgetInfo) item, false, needConfirmSecondTime);
        }
    }

    public final boolean needConfirmSecondTime(ItemInfo2 item) {
        ItemLocation itemLoc = item.getLocation();
        // True for negative containers other than -100. For example, -107 gives true, while -100,
        // 0 or any positive container gives false.
        return itemLoc.getContainer() < 0 && itemLoc.getContainer() != -100;
    }

    public final void addActivityView(LauncherActivityViewInfo activityInfo, ItemInfo2 itemInfo,
            DragObject dragObject, boolean isDrop) {
        // A drop saves container -107 and binds the activity container right away. It then
        // animates the drag view toward a freshly created default icon, and the preview layout is
        // revealed after the animation. Without a drop, the view is only bound.
        if (isDrop) {
            ItemLocation loc = activityInfo.getLocation().clone();
            loc.setContainer(-107);
            activityInfo.updateLocationInModel(mContext, loc);
            View view = IconFactory.createDefaultActivityIcon(activityInfo);
            bindActivityView(activityInfo, true, false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    addActivityViewAnimate(activityInfo);
                }
            };
            animateWidgetDrop(itemInfo, mOverFlow.getContent(), dragObject.getCurrentDragView(), r, 0,
                    view, false);
        } else {
            bindActivityView(activityInfo, false, false);
        }
    }

    public boolean deleteIcons(ArrayList<ItemInfo2> deleteRequest, boolean anim, boolean showDeleteTips) {
        Logger.d(TAG, "deleteIcons... anim = " + anim + ",showDeleteTips:" + showDeleteTips);
        // Null or empty input returns true and writes nothing to preferences.
        if (deleteRequest == null || deleteRequest.isEmpty()) {
            Logger.e(TAG, "delete icons with an empty data");
            return true;
        }
        List<String> strings = new ArrayList<String>();
        // Walks backwards so that removing entry i does not shift entries still to be visited.
        for (int i = deleteRequest.size() - 1; i >= 0; i--) {
            ItemInfo2 item = deleteRequest.get(i);
            Logger.d(TAG, "deleteIcons: " + item);
            ItemLocation itemLoc = item.getLocation();
            Logger.d(TAG, "itemLoc: " + itemLoc);
            long container = itemLoc.getContainer();
            // Items outside container -107 stay in the request list, which makes the final result
            // false. For example, [a at -107, b at -100] removes a and returns false.
            if (container != -107) {
                Logger.d(TAG, "deleteIcons item:" + item.getTitle()
                        + " container: " + container + " not in overflow so continue.");
            } else {
                LauncherListener itemPresenter = item.getPresenter();
                View view = null;
                // The view is found through the item's presenter type; any other presenter leaves
                // view null, so nothing is removed for that item.
                if (itemPresenter instanceof IconPresenter) {
                    IconPresenter iconView = (IconPresenter) itemPresenter;
                    view = iconView.getItemIcon();
                } else if (itemPresenter instanceof AppWidgetPresenter) {
                    AppWidgetPresenter hostView = (AppWidgetPresenter) itemPresenter;
                    view = hostView.getHostView();
                } else if (itemPresenter instanceof ActivityViewContainerPresenter) {
                    ActivityViewContainerPresenter activityViewContainer = (ActivityViewContainerPresenter) itemPresenter;
                    view = activityViewContainer.getContainer();
                }
                // The model is deleted, and a removal tip is recorded, only when the view was
                // actually taken off the overflow.
                // Only a view actually shown in the overflow is taken off it.
                if (view != null && view.getParent() != null) {
                    mOverFlow.removeView(view, item);
                    if (showDeleteTips) {
                        OverFlowContainerIconView overFlowView = (OverFlowContainerIconView)mOverFlow;
                        // Keyed by title, so a later item with the same title replaces the earlier
                        // entry; a new ItemInfo2 built from the item is stored.
                        overFlowView.getRemoveWidgetInfos().put(item.getTitle().toString(),
                                new ItemInfo2(item));
                        strings.add(item.getTitle().toString());
                    }

                    item.deleteItem(mContext);
                }
                // Every -107 item leaves the request list, even when no attached view was found.
                deleteRequest.remove(i);
            }
        }
        // Read-modify-write of the persisted removed list: titles are appended to what is stored.
        // The write happens even when no title was collected.
        List<String> newStringList = SpProxy.getStringList(
                LauncherEnvironmentManager.getInstance().getRemovedWidgetsKey());
        newStringList.addAll(strings);
        SpProxy.putStringList(LauncherEnvironmentManager.getInstance().getRemovedWidgetsKey(), newStringList);
        return deleteRequest.isEmpty();
    }

    public final boolean deleteIconsOfApp(String packageName, UserHandleCompat user) {
        // The model builds the list for the package and user; deletion runs without animation or
        // tips, and the result is deleteIcons' result.
        return deleteIcons(LauncherModel.getInstance(
                LauncherApplication.getInstance()).getDeleteIcons(packageName, user),
                false, false);
    }

    @Override
    public boolean canHandle(LauncherMessage request)
    {
        LauncherMessage.Target target = request.target;
        // Only messages aimed at every handler or at the OVERFLOW target reach handleItem.
        return target == LauncherMessage.Target.ALL
                || target == LauncherMessage.Target.OVERFLOW;
    }

    @Override
    public boolean handleItem(LauncherMessage message)
    {
        boolean processed = false;
        // Dispatches on the numeric message type. Each case checks the message class first, and a
        // mismatch only logs and leaves processed false. Cases 40, 42 and 41 do their work but
        // also leave processed false; the other handled cases set it from the called method or to
        // true.
        switch (message.getType())
        {
            case 23:
                if (!(message instanceof AppListMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is DELETE_ICON"
                            + ", while request is: " + message);
                    break;
                }
                // Result is true only when every item in the delete list was in container -107.
                AppListMessage deleteRequest = (AppListMessage) message;
                ArrayList<ItemInfo2> deleteInfos = deleteRequest.getDeleteItems();
                Logger.d(TAG, "DELETE_ICON deleteRequest anim: " + deleteRequest.isAnim()
                        + ", caller : " + deleteRequest.getCaller());
                processed = deleteIcons(deleteInfos,
                        deleteRequest.isAnim(), deleteRequest.isVisible());
                break;
            case 30:
                if (!(message instanceof AppListMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is DELETE_ICON"
                            + ", while request is: " + message);
                    break;
                }
                // Deletes all drawer items of one package for one user.
                AppListMessage deleteIconsAppRequest = (AppListMessage) message;
                processed = deleteIconsOfApp(deleteIconsAppRequest.getPackageName(),
                        deleteIconsAppRequest.getUser());
                break;
            case 22:
                if (!(message instanceof HashMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is UPDATE_ICON"
                            + ", while request is: " + message);
                    break;
                }
                HashMessage updateIconsRequest = (HashMessage) message;
                HashMap<ItemAttribute, ItemInfo2> infos = updateIconsRequest.getItems();
                Logger.d(TAG, "Request update icon caller : " + updateIconsRequest.getCaller());
                // The download-replace flag selects the delayed install animation path inside
                // updateIcons.
                processed = updateIcons(infos, updateIconsRequest.isDownloadReplace());
                break;
            case 28:
                if (!(message instanceof HashMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is UPDATE_DOWNLOAD_PROGRESS"
                            + ", while request is: " + message);
                    break;
                }
                HashMessage updateDownloadIcons = (HashMessage) message;
                HashMap<ItemAttribute, ItemInfo2> downloadInfos = updateDownloadIcons.getItems();
                processed = updateDownloadProgress(downloadInfos);
                break;
            case 59:
                if (!(message instanceof ItemCollectionMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is UPDATE_DOWNLOAD_PROGRESS"
                            + ", while request is: " + message);
                    break;
                }
                ItemCollectionMessage updateDownloadIconsRequest = (ItemCollectionMessage) message;
                // Replacement runs only when the message asks for it, but the message counts as
                // processed either way.
                if (updateDownloadIconsRequest.shouldReplace())
                {
                    replaceComponentIcon(updateDownloadIconsRequest.getComponentGroups(),
                            updateDownloadIconsRequest.getPackageName());
                }
                processed = true;
                break;

            case 40:
                if (!(message instanceof StateChangeMessage))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is CHANGE_STATE"
                            + ", while request is: " + message);
                    break;
                }
                StateChangeMessage changeStateRequest = (StateChangeMessage) message;
                Launcher.LauncherState newState = changeStateRequest.getNewState();
                Launcher.LauncherState oldState = changeStateRequest.getOldState();
                onLauncherStateChanged(newState, oldState);
                break;
            case 42:
                if (!(message instanceof ThemeStyle))
                {
                    Logger.e(TAG, "operation type disMatch"
                            + " request type, operation is WALLPAPER_CHANGED"
                            + ", while request is: " + message);
                    break;
                }
                ThemeStyle wallpaperRequest = (ThemeStyle) message;
                onThemeStyleChanged(wallpaperRequest);
                break;
            case 41:
                // Relayout happens only when the drawer is the concrete OverFlowContainerIconView.
                if (mOverFlow instanceof OverFlowContainerIconView) {
                    OverFlowContainerIconView overflow = (OverFlowContainerIconView) mOverFlow;
                    overflow.adaptLayout();
                }
                break;
            case 4:
                if (!(message instanceof ItemListMessage)) {
                    Logger.e(TAG, "receive request dismatch request operation!!");
                    break;
                }
                ItemListMessage addRequest = (ItemListMessage) message;
                VersionedList<ItemInfo2> addIconsinfos = addRequest.getItems();
                // Binding happens synchronously, since deferBindIfNeeded returns false here.
                bindOverFlowItems(addIconsinfos);
                processed = true;
                break;

            case 58:
                if (!(message instanceof UnlockAnimChangedMessage)) {
                    Logger.e(TAG, "operation type disMatch while request is: " + message);
                    break;
                }
                updateOverFlowOnUnlockAnimChanged();
                processed = true;
                break;

            case 57:
                if (!(message instanceof RunnableMessage))
                {
                    Logger.e(TAG, "operation type disMatch while request is: " + message);
                    break;
                }
                RunnableMessage runnableMessage = (RunnableMessage) message;
                final int type = runnableMessage.getChangeType();
                final Runnable runnable = runnableMessage.getRunnable();
                Logger.d(TAG, "ICON_SIZE_STYLE_CHANGED request is: " + message.getCaller() + ",type:" + type);
                onIconSizeStyleChanged(type, runnable);
                processed = true;
                break;

            case 52:
                onDynamicAppChanged(message.getPackageName());
                processed = true;
                break;

            case 54:
                // refreshWidgetPreviews has an empty body here, so this case only reports the
                // message as processed.
                refreshWidgetPreviews();
                processed = true;
                break;

            default:
                break;
        }
        return processed;
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> changes)
    {

    }

    public final void updateOverFlowOnUnlockAnimChanged() {
        // When the unlock animation is set to be skipped, nothing changes. Otherwise scrolling is
        // disabled while the unlock animation runs, and re-enabled afterwards only if the
        // workspace is in its normal state; in any other state the current setting is left alone.
        boolean isDefaultNoAnim = UnLockAnimManager.isSkipUnlockAnim();
        boolean isUnlockAnimRunning = UnLockAnimManager.getInstance().isUnlockAnimRunning();
        Logger.d(TAG, "updateOverFlowOnUnlockAnimChanged isDefaultNoAnim:" + isDefaultNoAnim
                + ",isUnlockAnimRunning:" + isUnlockAnimRunning);
        if (!isDefaultNoAnim) {
            if (isUnlockAnimRunning) {
                mOverFlow.setScrollable(false, false);
            } else if (isWorkspaceNormalState()) {
                mOverFlow.setScrollable(true, true);
            }
        }
    }

    @Override
    public void bindWidget(AppWidgetManager appWidgetManager, int appWidgetId,
            LauncherAppWidgetInfo initialInfo, boolean addFromOverFlow)
    {

        // A provider with a configure activity sends the flow to that activity when the add comes
        // from the drawer or the component is not on the skip list; the id is remembered in
        // mPendingAddWidgetId. Every other case finishes through restoreWidget with the add
        // animation. Missing provider info stops the method.
        Logger.d(TAG, "addAppWidgetImpl");
        AppWidgetProviderInfo appWidgetInfo = initialInfo.getProviderInfo();
        if (appWidgetInfo == null)
        {
            Logger.d(TAG, "add appWidget info is null");
            return;
        }
        ComponentName cn = appWidgetInfo.provider;
        boolean needConfig = appWidgetInfo.configure != null;
        if (needConfig && (addFromOverFlow || !LauncherSpecialConstants.isConfigureSkipped(cn)))
        {
            mPendingAddWidgetId = appWidgetId;
            LauncherAppWidgetManager manager = Launcher.getInstance().getLauncherAppWidgetManager();
            Logger.d(TAG, "addAppWidgetImpl jump appWidgetId:" + appWidgetId);
            manager.startWidgetConfigureActivity(appWidgetId);
        }
        else
        {
            restoreWidget(appWidgetManager, appWidgetId, initialInfo, true);
        }
    }

    @Override
    public void restoreWidget(AppWidgetManager appWidgetManager, int appWidgetId,
            LauncherAppWidgetInfo widgetInfo, boolean addAnim)
    {
        Logger.d(TAG, "completeAddAppWidget");
        // Provider info falls back to the system's record for the id.
        AppWidgetProviderInfo widget = widgetInfo.getProviderInfo();
        if (widget == null)
        {
            widget = appWidgetManager.getAppWidgetInfo(appWidgetId);
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null)
        {
            return;
        }
        final LauncherAppWidgetManager widgetManager = launcher.getLauncherAppWidgetManager();
        if (widgetManager == null)
        {
            Logger.d(TAG, "completeAddAppWidget appwidgetmanager is null.");
            return;
        }
        // If add widget failed,return.
        if (widget == null)
        {
            Logger.e(TAG, "completeAddAppWidget add widget fail.");
            AppExecutors.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    widgetManager.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
                }
            });
            widgetManager.setPendingInfo(null);
            return;
        }
        // Set the widgetId to the info
        widgetInfo.getAttribute().setAppWidgetId(appWidgetId, 0);
        widgetInfo.updateAttributeInModel(mContext, widgetInfo.getAttribute());
        // Create and inflate launcher-specific views
        LauncherAppWidgetHostView hostView;
        // An existing host view is reused as is. Otherwise a new one is inflated and registered
        // with the widget manager.
        if (widgetInfo.getHostView() != null)
        {
            hostView = widgetInfo.getHostView();
            Logger.d(TAG, "completeAddAppWidget getHostView");
        }
        else
        {
            LayoutInflater inflater = LayoutInflater.from(launcher);
            hostView = (LauncherAppWidgetHostView) inflater.inflate(
                    R.layout.appwidget_launcher_host_view, launcher.getWorkspace(), false);
            Launcher.getInstance().getLauncherAppWidgetManager().addHostView(hostView);
            Logger.d(TAG, "completeAddAppWidget create new widgetHostView");
            // For id -1001 with a launcher provider info, no real widget view is created; the
            // host's image view shows a preview bitmap instead, taken from the info first and from
            // the provider if the info has none.
            if (appWidgetId == -1001 && widget instanceof LauncherAppWidgetProviderInfo) {
                if (hostView.getImageView() != null) {
                    Bitmap bitmap = widgetInfo.getPreviewBitmap();
                    if (bitmap == null) {
                        bitmap = ((LauncherAppWidgetProviderInfo) widget).getPreviewBitmap();
                    }
                    hostView.getImageView().setImageBitmap(bitmap);
                    hostView.getImageView().setVisibility(View.VISIBLE);
                }
            }else {
                widgetManager.getAppWidgetHost().createView(LauncherApplication.getInstance(), appWidgetId, widget);
            }
        }
        hostView.setTitle(widget.label, false);
        hostView.setTag(widgetInfo);
        // Update the widget view.
        widgetInfo.setHostView(hostView);
        widgetInfo.setItemView(hostView.getPresenter());
        if (widgetInfo.getProviderInfo() != null) {
            widgetInfo.getAttribute().setProviderComponent(widgetInfo.getProviderInfo().provider);
        }
        boolean shouldShowWidgetTitle = LauncherUtilities
                .shouldShowWidgetTitle(widgetInfo.getProviderInfo());
        widgetInfo.setShowTitle(shouldShowWidgetTitle);
        hostView.setTitleAlpha(shouldShowWidgetTitle);
        hostView.refreshTitle();
        // With addAnim, the item is added to the model. When addItem returns false, the current
        // location is saved instead.
        if (addAnim)
        {
            if (!widgetInfo.addItem(launcher))
            {
                ItemLocation defaultLoc = widgetInfo.getLocation();
                widgetInfo.updateLocationInModel(launcher, defaultLoc);
            }
        }
        ItemLocation widgetLocation = widgetInfo.getLocation();
        // The widget view is sized from its span count, so a 2×2 location gets the size of two
        // cells in each direction.
        int spanX = widgetLocation.getSpanX();
        int spanY = widgetLocation.getSpanY();

        AppWidgetResizeFrame.applyWidgetSize(hostView.getLauncherAppWidgetView(),
                Launcher.getInstance(), spanX, spanY);
        Logger.d(TAG, "completeAddAppWidget info:"+ widgetInfo +":widgetHostViewParent:" + hostView.getParent());
        // Attached with true as the last argument, like the drop paths, then the host view is
        // updated.
        mOverFlow.attachView(hostView, widgetInfo, true);
        hostView.updateState(true, 0, -1);
        if (addAnim) {
            if (launcher.getLauncherAppWidgetManager() != null){
                // The host listens again so the newly added widget gets its updates at once.
                launcher.getLauncherAppWidgetManager().startWidgetListening("widgetAdded " + widgetInfo.getItemId());
            }
            // In hand-menu state a newly added widget enters menu mode straight away, matching the
            // state of the rest of the launcher.
            if (launcher.isMenuHandState()) {
                hostView.enterMenuMode();
            }
        }
    }
    
    @Override
    public void cancelPending() {
        // Drops any remembered configure id so getPendingAddWidgetId reports -1.
        mPendingAddWidgetId = -1;
    }

    @Override
    public int getPendingAddWidgetId() {
        return mPendingAddWidgetId;
    }

    public final boolean isFromOverFlow(DragObject d)
    {
        if (d == null)
        {
            return false;
        }
        ItemDragListener dragSource = d.getCurrentDragSource();
        // Identity comparison: only this exact drawer view as source counts.
        return dragSource == mOverFlow;
    }

    public final void removeDraggedItem(DragObject d)
    {
        // Called after a successful drop on another target. Nothing is removed when the drag
        // info's container is no longer -107.
        if (d == null || d.getCurrentDragItem() == null
                || d.getCurrentDragItem().getItemView() == null)
        {
            return;
        }
        View dragView = d.getCurrentDragItem().getItemView();
        if (d.getCurrentDragInfo() != null
                && d.getCurrentDragInfo().getLocation().getContainer() != -107)
        {
            return;
        }
        // A folder icon is told it is leaving the drawer before its view is removed.
        if (dragView instanceof FolderIcon)
        {
            FolderIcon folderIcon = (FolderIcon) dragView;
            if (folderIcon != null)
            {
                folderIcon.onRemovedFromOverFlow();
            }
        }
        mOverFlow.removeView(dragView, d.getCurrentDragInfo());
        // A view that is itself a drop target is unregistered, so the drag controller stops
        // offering drops to a view that is no longer shown.
        if (dragView instanceof DropTarget)
        {
            DropTarget target = (DropTarget) dragView;
            DragController.getInstance().removeDropTarget(target);
        }
    }

    /**
     * 判断拖拽项是否为OverFlow中可拖动的图标
     *
     * @param dragItem 拖拽项
     * @return true if drag can start
     */
    @Override
    public boolean accept(InfoItemView dragItem) {
        // Four view kinds may be dragged: item icons, widget host views, activity containers and
        // folder icons. Each is accepted only when its presenter's info has container -107; any
        // other view kind is refused.
        if (dragItem == null) {
            Logger.w(DRAG_TAG, "OverFlow supportDrag dragItem is null.");
            return false;
        }
        View dragView = dragItem.getItemView();
        if (dragView instanceof ItemIcon) {
            ItemInfo2 info = ((ItemIcon) dragView).getPresenter().getInfo();
            if (info == null || info.getLocation().getContainer() != -107) {
                Logger.w(DRAG_TAG, "OverFlow unSupportDrag dragView:"
                        + dragView);
                return false;
            }
            Logger.d(DRAG_TAG, "OverFlow ItemIcon supportDrag.");
            return true;
        } else if (dragView instanceof LauncherAppWidgetHostView) {
            ItemInfo2 info = ((LauncherAppWidgetHostView) dragView).getPresenter().getInfo();
            if (info == null || info.getLocation().getContainer() != -107) {
                Logger.w(DRAG_TAG, "OverFlow unSupportDrag dragView:"
                        + dragView);
                return false;
            }
            Logger.d(DRAG_TAG, "OverFlow LauncherAppWidgetHostView supportDrag.");
            return true;
        } else if (dragView instanceof LauncherActivityViewContainer) {
            ItemInfo2 info = ((LauncherActivityViewContainer) dragView).getPresenter().getInfo();
            if (info == null || info.getLocation().getContainer() != -107) {
                Logger.w(DRAG_TAG, "OverFlow unSupportDrag dragView:"
                        + dragView);
                return false;
            }
            Logger.d(DRAG_TAG, "OverFlow LauncherActivityViewContainer supportDrag.");
            return true;
        } else if (dragView instanceof OriginFolderIcon) {
            ItemInfo2 info = ((OriginFolderIcon) dragView).getPresenter().getInfo();
            if (info == null || info.getLocation().getContainer() != -107) {
                Logger.w(DRAG_TAG, "OverFlow unSupportDrag dragView:"
                        + dragView);
                return false;
            }
            Logger.d(DRAG_TAG, "OverFlow OriginFolderIcon supportDrag.");
            return true;
        }
        Logger.w(DRAG_TAG, "OverFlow unSupportDrag dragView:" + dragView);
        return false;
    }

    /**
     * 关联DragView的缩放动画
     */
    public final void startDragViewScaleUp(DragObject dragObject,
            boolean animate) {
        // Uses whichever animator startDragViewScaleDown created last; startScaleUp itself returns
        // early if it already grew the view back or the view is at its initial scale.
        if (null != mDragViewScaleAnimator) {
            mDragViewScaleAnimator.startScaleUp();
        }
    }

    /**
     * 关联DragView的缩放动画
     */
    public final void doScaleAnimation(boolean enterOverflow,
            boolean animate, DragObject dragObject) {
        // On entry, preview mode is turned on and the drag view shrinks only for drags from
        // elsewhere. On exit, preview mode is always turned off, and the view grows back unless
        // the drop target is the drawer view or the drag began here. dragObject must be non-null.
        DropTarget target = dragObject.getDropTarget();
        Logger.d(TAG, "doScaleAnimation enter:" + enterOverflow
                + ",anim:" + animate + ",mIsDragFromSelf:" + mIsDragFromSelf
                + ",target:" + target);
        if (enterOverflow) {
            if (!mIsDragFromSelf) {
                mOverFlow.setPreviewMode(true, true);
            }
        } else {
            mOverFlow.setPreviewMode(false, true);
        }
        if (enterOverflow) {
            if (!mIsDragFromSelf) {
                startDragViewScaleDown(dragObject, true);
            }
        } else {
            if (target instanceof OverFlowContainerIconView) {
                Logger.d(TAG, "doScaleAnimation do not scale down when drop to self");
                return;
            }
            if (mIsDragFromSelf) {
                Logger.d(TAG, "doScaleAnimation do not scale down when drag out from self");
                return;
            }
            startDragViewScaleUp(dragObject, true);
        }
    }

    /**
     * 关联DragView位置变化，显示widget预览
     */
    public void addWidgetAnimate(LauncherAppWidgetInfo info, boolean fromExternal
            , boolean needConfirmSecondTime) {
        // Both branches add the widget the same way: needConfirmSecondTime goes through
        // addWidgetIntoWorkspace with binding, otherwise restoreWidget runs with the stored id.
        // They differ only in the preview: after an external drop it is hidden and then animated
        // in by the drag layer, otherwise it is simply made visible.
        Logger.i(TAG, "addWidgetAnimate execute isDrop:" + fromExternal);
        if (fromExternal) {
            if (needConfirmSecondTime) {
                addWidgetIntoWorkspace(info, true);
            } else {
                AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
                int allocatedId = info.getAttribute().getAppWidgetId();
                restoreWidget(appWidgetManager, allocatedId, info, true);
            }
            View widgetViewPreview = (this.mOverFlow.getWidgetPreviewLayout());
            if (widgetViewPreview != null) {
                widgetViewPreview.setVisibility(View.INVISIBLE);
                Launcher.getInstance().getDragLayer().animateWidgetAppear(widgetViewPreview);
            }
        } else {
            if (needConfirmSecondTime) {
                addWidgetIntoWorkspace(info, true);
            } else {
                AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
                int allocatedId = info.getAttribute().getAppWidgetId();
                restoreWidget(appWidgetManager, allocatedId, info, true);
            }
            View widgetViewPreview = (this.mOverFlow.getWidgetPreviewLayout());
            if (widgetViewPreview != null) {
                widgetViewPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * OriginFolderIcon落入OverFlow后，显示图标
     */
    public void addOriginFolderAnimate() {
        // The preview layout is hidden first so the drag layer can animate it back in.
        View widgetViewPreview = mOverFlow.getWidgetPreviewLayout();
        Logger.i(TAG, "addOriginFolderAnimate execute widgetViewPreview:"
                + widgetViewPreview);
        if (widgetViewPreview != null) {
            widgetViewPreview.setVisibility(View.INVISIBLE);
            Launcher.getInstance().getDragLayer()
                    .animateWidgetAppear(widgetViewPreview);
        }
    }

    /**
     * activity拖动到overflow,落点动画结束后显示widget
     */
    public void addActivityViewAnimate(LauncherActivityViewInfo info) {
        // The preview layout is hidden first, then animated in by the drag layer, as in
        // addOriginFolderAnimate.
        View widgetViewPreview = mOverFlow.getWidgetPreviewLayout();
        Logger.i(TAG, "addActivityViewAnimate execute widgetViewPreview:"
                + widgetViewPreview);
        if (widgetViewPreview != null) {
            widgetViewPreview.setVisibility(View.INVISIBLE);
            Launcher.getInstance().getDragLayer()
                    .animateWidgetAppear(widgetViewPreview);
        }
    }
    
    /**
     * @param info 添加的widget info
     * @param needBind 传给addAppWidgetImpl的参数
     */
    public void addWidgetIntoWorkspace(final LauncherAppWidgetInfo info, boolean needBind) {
        // The pending info is stored on the widget manager before the null check, so a null info
        // clears it. The location is forced to container -107 and screen 0 on the in-memory object
        // only.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        LauncherAppWidgetManager widgetManager = launcher.getLauncherAppWidgetManager();
        if (widgetManager == null) {
            return;
        }
        widgetManager.setPendingInfo(info);
        if (info == null) {
            return;
        }
        if (Logger.isLoggable) {
            Logger.d(TAG, " addWidgetIntoWorkspace info " + info.getAttribute().getComponentName());
        }
        ItemLocation itemLoc = info.getLocation();
        if (itemLoc.getContainer() != -107) {
            itemLoc.setContainer(-107);
            itemLoc.setScreen(0);
        }
        if (info.getHostView() == null) {
            return;
        }
        // Three cases follow. If a widget view exists, it is removed from the drag layer and bound
        // with its own id (unless the stored id is -1001). If there is no view and the id is -1,
        // an id is allocated and bound, or the system's bind permission screen is opened with
        // request code 2001 when binding is refused. If there is no view and the id is -1001, it
        // is bound directly. Any other id with no view does nothing.
        AppWidgetHostView hostView = info.getHostView().getLauncherAppWidgetView();
        final AppWidgetManager appWidgetManager = SystemServices.getAppWidgetManager();
        int appWidgetId = info.getAttribute().getAppWidgetId();
        ComponentName component = info.getAttribute().getProviderComponent();
        if (hostView != null) {
            if (Logger.isLoggable) {
                Logger.d(TAG, " addWidgetIntoWorkspace info getParent 21:" + info.getHostView().getParent());
            }
            launcher.getDragLayer().removeView(hostView);
            if (appWidgetId != -1001) {
                appWidgetId = hostView.getAppWidgetId();
            }
            // needBind is passed as bindWidget's addFromOverFlow, which makes the configure
            // activity open whenever the provider declares one.
            bindWidget(appWidgetManager, appWidgetId, info, needBind);
            if (Logger.isLoggable) {
                Logger.d(TAG, " addWidgetIntoWorkspace info getParent 2:" + info.getHostView().getParent());
            }
        } else if (appWidgetId == -1) {
            appWidgetId = widgetManager.getAppWidgetHost().allocateAppWidgetId();
            boolean allowed = appWidgetManager.bindAppWidgetIdIfAllowed(
                    appWidgetId, component);

            if (!allowed) {
                // Ask for user permission to bind widget
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, component);

                launcher.startActivityForResult(i, 2001);
            } else {
                bindWidget(appWidgetManager, appWidgetId, info, needBind);
            }
        } else if(appWidgetId == -1001) {
            bindWidget(appWidgetManager, appWidgetId, info, needBind);
        }
    }

    public boolean bindActivityView(LauncherActivityViewInfo info, boolean isDrop, boolean fromBubbletAlert) {
        // Returns true whenever info and launcher are both present; the container is reused from
        // the presenter or created as a default activity icon.
        Launcher launcher = Launcher.getInstance();
        boolean result = false;
        if (info != null && launcher != null) {
            if (Logger.isLoggable) {
                Logger.d(TAG, "bindActivityView isDrop:" + isDrop + ",isBind:" + fromBubbletAlert);
            }
            LauncherActivityViewContainer container = null;
            if (info.getPresenter() instanceof ActivityViewContainerPresenter) {
                ActivityViewContainerPresenter presenter = (ActivityViewContainerPresenter) info.getPresenter();
                container = presenter.getContainer();
            }
            if (container == null) {
                container = (LauncherActivityViewContainer) IconFactory.createDefaultActivityIcon(info);
            }
            LauncherActivityViewParent viewParent = container.getLauncherActivityViewParent();
            // The view parent is made visible at alpha 0, so it takes part in layout but cannot be
            // seen yet.
            viewParent.setAlpha(0.0f);
            viewParent.setVisibility(View.VISIBLE);
            // Non-drop binds prepare the container first; the drop path skips this step.
            if (!isDrop) {
                container.prepareBind();
            }
            // A failed model insert falls back to saving the current location.
            if (!info.addItem(LauncherApplication.getInstance())) {
                info.updateLocationInModel(LauncherApplication.getInstance(), info.getLocation());
            }
            result = true;
            // Binds from the alert path attach with false as the last argument, and all others
            // with true.
            if (fromBubbletAlert) {
                mOverFlow.attachView(container, info, false);
            } else {
                mOverFlow.attachView(container, info, true);
            }

            Logger.d(TAG, "bindActivityView success: " + info.getTitle());
            if (container.isResumed()) {
                container.refreshActivity();
            }
            // Non-drop binds reapply the container's own resumed state.
            if (!isDrop) {
                container.setResumed(container.isResumed());
            }

        }
        return result;
    }

    public boolean updateDownloadProgress(
            HashMap<ItemAttribute, ItemInfo2> attributes) {
        // Null or empty input returns true.
        if (attributes == null || attributes.isEmpty()) {
            Logger.w(TAG, "update download icon progress with an empty data");
            return true;
        }
        // Entries are copied into a concurrent map so they can be removed while iterating without
        // touching the caller's map.
        ConcurrentHashMap<ItemAttribute, ItemInfo2> tempInfos
                = new ConcurrentHashMap<ItemAttribute, ItemInfo2>();
        tempInfos.putAll(attributes);
        Iterator<Map.Entry<ItemAttribute, ItemInfo2>> iter = tempInfos
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ItemAttribute, ItemInfo2> entry
                    = iter.next();
            ItemAttribute requestAttribute = entry.getKey();
            ItemInfo2 info = (ItemInfo2) entry.getValue();
            // Values that have an icon must be AppInfo, because of the cast. Every entry is
            // removed whether or not it had an icon, so a non-empty input returns true.
            if(info.getItemIcon() != null){
            	info.getItemIcon().onItemInfoChanged((AppInfo) info, requestAttribute);
            }
            iter.remove();
        }
        Logger.d(TAG, "updateDownloadProgress end: " + tempInfos.isEmpty());
        return tempInfos.isEmpty();
    }

    public void refreshWidgetPreviews() {

    }

    public boolean updateIcons(
            HashMap<ItemAttribute, ItemInfo2> attributes, boolean isDownloadReplace) {
        Logger.d(TAG, "update item in overflow---start---isDownloadReplace:" + isDownloadReplace);
        // Empty input returns true. Otherwise the result is true only when no entry is left after
        // the loop.
        if (attributes == null || attributes.isEmpty()) {
            Logger.w(TAG, "update icons with an empty data");
            return true;
        }
        ConcurrentHashMap<ItemAttribute, ItemInfo2> tempInfos
                = new ConcurrentHashMap<ItemAttribute, ItemInfo2>();
        tempInfos.putAll(attributes);
        Iterator<Map.Entry<ItemAttribute, ItemInfo2>> iter = tempInfos
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ItemAttribute, ItemInfo2> entry
                    = iter.next();
            final ItemAttribute requestAttribute = entry.getKey();
            final ItemInfo2 info = entry.getValue();
            long container = info.getLocation().getContainer();
            // Entries outside container -107 stay in the map, so any such entry makes the result
            // false; for example, one drawer entry plus one workspace entry gives false.
            if (container != -107) {
                Logger.d(TAG, "item:" + info.getTitle() + " container: " + container + " not in overflow so continue.");
                continue;
            }
            final Runnable runnable;
            if (mOverFlow instanceof OverFlowContainerIconView) {
                Logger.d(TAG, "update item in overFlow:" + info.toString());
                OverFlowContainerIconView overFlowView = ((OverFlowContainerIconView) mOverFlow);
                // The drawer's current item icon is updated, not an icon looked up from the entry,
                // and only when that icon is an ItemIcon.
                if (overFlowView.getOverFlowItemIcon() instanceof ItemIcon) {
                    final ItemIcon icon = (ItemIcon) overFlowView.getOverFlowItemIcon();
                    // With download replace, the install animation starts now and the icon update
                    // plus model write run 1000 ms later. Otherwise both happen immediately.
                    if (isDownloadReplace) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                icon.updateIcon(requestAttribute.getIconDrawable(), info);
                                info.updateAttributeInModel(mContext, requestAttribute);
                            }
                        };
                    } else {
                        runnable = null;
                    }
                    if (icon != null) {
                        if (!isDownloadReplace) {
                            icon.updateIcon(requestAttribute.getIconDrawable(), info);
                            info.updateAttributeInModel(mContext, requestAttribute);
                        } else {
                            icon.startInstallAnim();
                            icon.postDelayed(runnable, 1000);
                        }
                    }
                }
                // Drawer entries are removed only inside this OverFlowContainerIconView branch.
                iter.remove();
            }
        }
        Logger.d(TAG, "updateIcons end: " + tempInfos.isEmpty());
        return tempInfos.isEmpty();
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState,
            Launcher.LauncherState oldState)
    {
        // A repeated state is ignored. Otherwise scrolling is updated and then onStateSwitched
        // runs, whose body is empty here.
        if (oldState == newState)
        {
            Logger.d(TAG, "onLauncherStateChanged while old state equals new state, return");
            return;
        }
        handleLauncherStateChanged(newState, oldState);
        onStateSwitched(newState, oldState);
    }

    public final boolean deferBindIfNeeded(
           Runnable bindOverFlowModelRunnable, boolean isStart) {
        // Always false, so bindOverFlowItems never postpones binding.
        return false;
    }

    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Scrolling is enabled only for WORKSPACE or DRAG with the workspace in NORMAL state;
        // every other combination disables it.
        WorkspacePresenter.WorkspaceState workspaceState = mOverFlow.getWorkspaceState();
        Logger.d(TAG, "handleLauncherStateChanged newState = " + newState + ", "
                + "oldState = " + oldState + ",workspaceState:" + workspaceState);
        switch (newState)
        {
            case WORKSPACE:
            case DRAG:
            {
                if (workspaceState == WorkspacePresenter.WorkspaceState.NORMAL) {
                    mOverFlow.setScrollable(true, true);
                } else {
                    mOverFlow.setScrollable(false, true);
                }
                break;
            }
            default:
                mOverFlow.setScrollable(false, true);
                break;

        }
    }

    public final void onStateSwitched(Launcher.LauncherState newState, Launcher.LauncherState oldState) {

    }

    public final boolean isWorkspaceNormalState() {
        // With no launcher instance, WORKSPACE is assumed, so the result then depends only on the
        // workspace state.
        Launcher.LauncherState currentState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            currentState = Launcher.getInstance().getState();
        }
        WorkspacePresenter.WorkspaceState workspaceState = mOverFlow.getWorkspaceState();
        return (currentState == Launcher.LauncherState.DRAG || currentState == Launcher.LauncherState.WORKSPACE)
                && workspaceState == WorkspacePresenter.WorkspaceState.NORMAL;
    }

    public void onDynamicAppChanged(String packageName) {
        // Only logs; no drawer item is changed.
        Logger.d(TAG, "handleDynamicAppChanged. packageName: " + packageName);
    }

    /**
     * 处理OverFlow中组件图标的替换
     *
     * @param info 组件图标数据
     * @param packageName 包名
     */
    public boolean replaceComponentIcon(ArrayList<ComponentGroupInfo> info, String packageName) {
        // Works only when the list holds exactly one group and the package name is non-empty; any
        // other input logs and returns true.
        Logger.d(TAG, "replaceComponentIcon pkg=" + packageName + "  size=" + info.size());
        if (!(info.isEmpty() || info.size() > 1) && !TextUtils.isEmpty(packageName)) {
            // A copy is passed so that deleteIcons' removals do not shrink the list that the loop
            // below still iterates.
            deleteIcons(new ArrayList(info), false, false);
            PackageManager pm = SystemServices.getPackageManager();
            ArrayList<ItemInfo2> componentsList = new ArrayList<ItemInfo2>();
            for (ComponentGroupInfo componentGroupInfo : info) {
                List<ItemInfo2> components = componentGroupInfo.findChildrenByKey(packageName);
                componentsList.clear();
                for (ItemInfo2 itemInfo2 : components) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName object = itemInfo2.getComponentName();
                    intent.setComponent(object);
                    List<ResolveInfo> packageInfoList = pm.queryIntentActivities(
                            intent, 0);
                    // Only a non-null, empty query result counts as a component that no longer
                    // resolves to an activity.
                    if (packageInfoList != null && packageInfoList.isEmpty()) {
                        componentsList.add(itemInfo2);
                    }
                }
                int componentListSize = componentsList.size();
                // With two unresolved components, the group's children are cleared and the group
                // is saved and refreshed. With exactly one, only that child is moved out.
                if (componentListSize == 2) {
                    // Neither component resolves any more: the group keeps no children and is
                    // written back to the model.
                    componentGroupInfo.getChildren().clear();
                    LauncherModel.getInstance(LauncherApplication.getInstance())
                            .updateItemAndRefresh(componentGroupInfo);
                } else if (componentListSize == 1) {
                    ItemInfo2 item = componentGroupInfo.findChildByComponent(
                            componentsList.get(0).getComponentName().flattenToString());
                    if (item != null) {
                        // The child is moved to container -100 with cells -1, -1, then sent to the
                        // WORKSPACE target as a type 21 widget message.
                        item.setContainer(-100L);
                        item.setCellX(-1);
                        item.setCellY(-1);

                        VersionedList<ItemInfo2> invisbleInfos = new VersionedList<ItemInfo2>();
                        invisbleInfos.add(item);
                        WidgetMessage invisbleRequest = new WidgetMessage(21,
                                LauncherMessage.Target.WORKSPACE);
                        invisbleRequest.setData(null, invisbleInfos);
                        invisbleRequest.setCaller("handleOverFlowReplaceComponentIcon");
                        ResponsibilityChainManager.getInstance().dispatch(invisbleRequest);
                    }
                }
            }
        } else {
            Logger.e(TAG, "more than one icon in over flow!");
            return true;
        }
        return true;
    }

    /**
     * 上报拖入OverFlow的结果，标识是否成功或失败
     */
    public final void reportDeposit(ItemInfo2 item, final int depositResult) {
        // The screen is reported one-based, so page 0 is sent as 1. The result is 1 for accepted
        // and 0 for refused, as set by acceptsDrop. A launcher, workspace and item title must be
        // present.
        int screen = Launcher.getInstance().getWorkspace().getCurrentPage();
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|30|2|13"
                , ReportParam.ofInt("screen_no_deposit", screen + 1)
                , ReportParam.ofInt("con_type", VCodeDataReport.getConType(item))
                , ReportParam.ofString("con_name", item.getTitle().toString())
                , ReportParam.ofInt("deposit_result", depositResult));
    }

    public final void setDragViewBitmapToOverFlow(DragObject dragObject) {
        // A null or recycled drag bitmap leaves the drawer's preview unchanged.
        Bitmap bitmap = dragObject.getCurrentDragView().getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas();
            int translationY;
            if (Launcher.getInstance() != null && dragObject.getDragView() != null
                    && dragObject.getDragOptions() != null && !dragObject.getDragOptions().ignoreOffset) {
                // The preview offset is half the drag preview's padding, as in DragObject.initDragView.
                translationY = dragObject.getDragView().dragOffset / 2;
            } else {
                translationY = 0;
            }
            Logger.i(TAG, "setDragViewBitmapToOverFlow done widgetPreview size:" + bitmap.getWidth() + ","
                    + bitmap.getHeight() + ",translationY:" + translationY);
            // A same-size ARGB_8888 copy is drawn shifted up by translationY. For example, a
            // dragOffset of 24 shifts it by 12, dropping the top 12 rows and leaving the bottom 12
            // transparent.
            Bitmap previewBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(previewBitmap);
            canvas.save();
            canvas.translate(0.0f, -translationY);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            canvas.restore();
            mOverFlow.setWidgetPreviewBmp(previewBitmap);
        }
    }

    public final View createDropItemView(ItemInfo2 item, long targetContainer,
            long originContainer, ItemLocation loc) {
        // Only when the screen scale differs from 1.0 is the target container saved here before
        // the icon is built.
        if ((ScreenScaler.getInstance().getScale() != 1.0f)) {
            item.setContainer(targetContainer);
            ItemLocation targetLoc = loc.clone();
            targetLoc.setContainer(targetContainer);
            item.updateLocationInModel(mContext, targetLoc);
        }
        View externalDragView = IconFactory.createItemIcon(item, true);
        // On failure the origin container is saved back, under the same scale condition, before
        // the IllegalStateException is thrown.
        if (externalDragView == null) {
            if ((ScreenScaler.getInstance().getScale() != 1.0f)) {
                item.setContainer(originContainer);
                ItemLocation originLoc = loc.clone();
                originLoc.setContainer(originContainer);
                item.updateLocationInModel(mContext, originLoc);
            }
            throw new IllegalStateException("Unknown item type: " + item.getAttribute().getItemType());
        }
        return externalDragView;
    }

    public final View getDropActivityView(ItemInfo2 item,
            boolean isDrop, LauncherActivityViewInfo activityInfo) {
        View externalDragView = null;
        // Reuses the container view already held by the item's presenter; a default activity icon
        // is created only when there is none.
        if (item.getPresenter() instanceof ActivityViewContainerPresenter) {
            ActivityViewContainerPresenter container = (ActivityViewContainerPresenter) item.getPresenter();
            externalDragView = container.getContainer();
        }
        if (externalDragView == null) {
            externalDragView = IconFactory.createDefaultActivityIcon(activityInfo);
        }
        return externalDragView;
    }

    public final View getDropWidgetView(ItemInfo2 item, DragObject dragObject, boolean isDrop)
    {
        View externalDragView = null;
        // Drops from the widget picker views get a default icon, since no host view exists for
        // them yet. Other drop sources reuse the widget's existing host view, and non-drop calls
        // always get a default icon.
        if (isDrop) {
            ItemDragListener dragSource = dragObject.getCurrentDragSource();
            if (dragSource instanceof AllWidgetContainerView
                    || dragSource instanceof AllWidgetDetailContainerView
                    || dragSource instanceof MoreWidgetDetailContainerView) {
                externalDragView = IconFactory.createDefaultItemIcon(item);
            } else {
                externalDragView = ((LauncherAppWidgetInfo) item).getHostView();
            }
        } else {
            externalDragView = IconFactory.createDefaultItemIcon(item);
        }
        return externalDragView;
    }

    public final void bindOverFlowItems(final VersionedList<ItemInfo2> infos)
    {
        // Null or empty lists bind nothing. The list is sorted in place by rank, ascending, so
        // ranks 3, 1, 2 bind in the order 1, 2, 3. The layout is updated before any view is
        // attached.
        if (infos == null || infos.isEmpty())
        {
            return;
        }
        Logger.d(TAG, "bindOverFlowItems infos size : " + infos.size());
        infos.sort(new Comparator<ItemInfo2>() {
            @Override
            public int compare(ItemInfo2 o1, ItemInfo2 o2) {
                ItemLocation l1 = o1.getLocation();
                ItemLocation l2 = o2.getLocation();
                return o1.getAttribute().getRank() - o2.getAttribute().getRank();
            }
        });
        mOverFlow.updateLayout();
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                bindOverFlowItems(infos);
            }
        };
        if (deferBindIfNeeded(r, false))
        {
            Logger.i(TAG, "bind overflow items while Launcher is paused");
            return;
        }
        if (infos.size() <= 0)
        {
            return;
        }
        final int count1 = infos.size();
        for (int i1 = 0; i1 < count1; i1++)
        {
            ItemInfo2 oi = infos.get(i1);
            // Null entries are skipped without logging.
            if (oi == null)
            {
                continue;
            }
            if (Logger.isLoggable)
            {
                Logger.d(TAG, "bindOverFlowItems info: " + oi.toString());
            }

            View overFlowIcon = null;
            // Widgets whose type is not 50 go through bindAppWidget. Activity infos of type 50 are
            // bound without animation through bindActivityView. Every other item becomes a default
            // icon attached with the non-animated flag.
            if (!(oi instanceof LauncherAppWidgetInfo) && oi.getType() != 50)
            {
                overFlowIcon = IconFactory.createDefaultItemIcon(oi);
            }
            // Handle widget
            if (oi instanceof LauncherAppWidgetInfo && oi.getType() != 50)
            {
                LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) oi;
                bindAppWidget(widgetInfo);
            }
            else
            {
                if (oi.getType() == 50) {
                    if (oi instanceof LauncherActivityViewInfo)
                    {
                        LauncherActivityViewInfo activityInfo = (LauncherActivityViewInfo)oi;
                        bindActivityView(activityInfo, false, true);
                    }
                }
                if (overFlowIcon != null)
                {
                    mOverFlow.attachView(overFlowIcon, oi, false);
                }
                else
                {
                    if (Logger.isLoggable)
                    {
                        Logger.w(TAG, "Add to OverFlow" + " failed. create icon is null ,info is :" + oi);
                    }
                }
                // Folder icons are told they are now bound to the drawer after attaching.
                if (overFlowIcon instanceof FolderIcon)
                {
                    ((FolderIcon) overFlowIcon).onBoundToOverFlow();
                }
                boolean isOriginFolder = overFlowIcon instanceof OriginFolderIcon;
            }
        }
    }

    public final void cancelDragViewScaleDown() {
        // Safe to call before any shrink was started, since a null animator is skipped.
        if (mDragViewScaleAnimator != null) {
            mDragViewScaleAnimator.cancelScaleDown();
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle evt) {
        // Only logs the event; no drawer state changes.
        Logger.d(TAG, "notifyChildWallpaperChanged: " + evt);
    }

    public final void onIconSizeStyleChanged(final int type, final Runnable runnable) {
        // Runs on the launcher's handler. If the drawer is shown, it is hidden with animation
        // first; the style change, the relayout (for overflow-type changes with the nav bar
        // enabled) and the re-show all run when hiding ends. If it is hidden, the change and
        // relayout run at once.
        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mOverFlow.isDrawerShown()) {
                    Runnable endToNext = new Runnable() {
                        @Override
                        public void run() {
                            // 执行IconStyle修改
                            if (runnable != null) {
                                runnable.run();
                            }
                            if (type == IconStyleChangeTask.iconChangeTypeOverflow && NavBarManager.getInstance().isEnabled()) {
                                OverFlowContainerIconView overFlow = (OverFlowContainerIconView)mOverFlow;
                                overFlow.adaptLayout();
                            }
                            // 显示
                            mOverFlow.showDrawer(true, true, null);
                        }
                    };
                    // 隐藏
                    mOverFlow.showDrawer(false, true, endToNext);
                } else {
                    // 执行IconStyle修改
                    if (runnable != null) {
                        runnable.run();
                    }
                    if (type == IconStyleChangeTask.iconChangeTypeOverflow && NavBarManager.getInstance().isEnabled()) {
                        OverFlowContainerIconView overFlow = (OverFlowContainerIconView)mOverFlow;
                        overFlow.adaptLayout();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityStarted() {
        // The delay is the longer of 500 ms and the unlock animation's duration, plus 100 ms. For
        // example, a 350 ms unlock gives 600 ms and an 800 ms unlock gives 900 ms.
        Logger.d(TAG, "onActivityStarted mHasAnim: " + mHasScaleAnimRun);
        if (!mHasScaleAnimRun) {
            long diretent = UnLockAnimManager.getInstance().getAnimDuration();
            long durent = Math.max(500L, diretent);
            long mills = durent + 100L;
            startDynamicIconAnim(mills, false);
            mHasScaleAnimRun = true;
        }
    }

    @Override
    public void onActivityStopped() {
        // Clearing the guard lets the next onActivityStarted schedule the update again.
        mHasScaleAnimRun = false;
    }

    @Override
    public void onActivityAttachedToWindow() {

    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    @Override
    public void onActivityResumed() {
        isPaused = false;
    }

    @Override
    public void onActivityPaused() {
        isPaused = true;
    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * 开始动态图标动画
     *
     * @param mills 延迟开始时间
     */
    public void startDynamicIconAnim(long mills, boolean isAnimating) {
        // The update is skipped while loading, outside WORKSPACE state, when dynamic icons are
        // disabled or when they are suppressed. Otherwise it is posted on mHandler after mills
        // milliseconds, and the launcher is checked again when it runs.
        if (Launcher.getInstance() == null) {
            return;
        }
        boolean enable = LauncherEnvironmentManager.getInstance().isDynamicIconEnabled();
        Launcher.LauncherState state = Launcher.getInstance().getState();
        boolean firstDrawerInvalidate = LauncherEnvironmentManager.getInstance().isLoading();

        if (Logger.isLoggable) {
            Logger.d(TAG, "startDynamicIconAnim mDynamicIconEnable is "
                    + enable + " isLoading is " + firstDrawerInvalidate + " mills:" + mills);
            Logger.d(TAG, "launcher state: " + state);
        }

        if (firstDrawerInvalidate) {
            return;
        }
        if (state != Launcher.LauncherState.WORKSPACE) {
            return;
        }
        if (!enable) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isDynamicIconSuppressed()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Launcher.getInstance() != null) {
                    DynamicIconUpdateManager.getInstance().onUpdateDynamicIcon(false, false);
                }
            }
        }, mills);
    }

    /**
     * 检查拖入的widget是否允许添加到OverFlow，不允许时提示并隐藏OverFlow
     * @param d 拖拽对象
     */
    public final boolean checkWidgetAddAllowed(DragObject d) {
        // Only activity-view infos and widget infos that have a provider are checked; everything
        // else returns true. The toast label prefers the item's label over its title.
        ComponentName provider = null;
        ItemInfo2 itemInfo = d.getDragInfo();
        String appLabel = "";
        if (itemInfo instanceof LauncherActivityViewInfo) {
            provider = ((LauncherActivityViewInfo)itemInfo).getProvider();
            if (itemInfo.getLabel() != null) {
                appLabel = itemInfo.getLabel();
            } else if (itemInfo.getTitle() != null) {
                appLabel = itemInfo.getTitle().toString();
            }
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo wi = (LauncherAppWidgetInfo)itemInfo;
            if (wi.getProviderInfo() == null) {
                return true;
            }
            provider = wi.getProviderInfo().provider;
            if (itemInfo.getLabel() != null) {
                appLabel = itemInfo.getLabel();
            } else if (itemInfo.getTitle() != null) {
                appLabel = itemInfo.getTitle().toString();
            }
        }
        if (provider == null) {
            return true;
        }
        // Drags from the Workspace source always pass. Other sources pass only when the provider
        // is not a menu widget and is allowed in the workspace.
        boolean fromFolderOrWorkspace = d.getCurrentDragSource() instanceof Workspace;
        // Widgets offered only in the edit menu cannot be placed in the overflow.
        boolean isAllowedAddWidget = !WidgetPackageManager.getInstance().containsMenuWidget(provider);
        if (isAllowedAddWidget) {
            isAllowedAddWidget = LauncherUtilities.isWidgetAllowedInWorkspace(provider);
        }
        Logger.d(TAG, "isAddWidgetAllowed provider:" + provider +
            ",isAllowedAddWidget " + isAllowedAddWidget + ";" +
                itemInfo.getType() + ",isFromFolderOrWorkspace:" + fromFolderOrWorkspace);
        if (fromFolderOrWorkspace || isAllowedAddWidget) {
            return true;
        }
        // A refused widget shows a short toast with the label, is recorded by provider and type,
        // and hides the drawer before returning false.
        String can_not_add_tip = String.format(LauncherApplication.getInstance().getResources().
                getString(R.string.cell_size_mismatch),appLabel);
        ToastUtil.showToastWithDuration(LauncherApplication.getInstance(),
                can_not_add_tip, Toast.LENGTH_SHORT);
        WidgetAddRecorder.getInstance()
                .record(provider, itemInfo.getType());
        mOverFlow.hideDrawer(false, true, null);
        return false;
    }

    /**
     * 拖拽过程中OverFlow区域动画处理
     */
    public class DragViewScaleAnimator implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Pivot, in the drag view's own coordinates, that the shrink closes toward. It is set from
         * the drag's initial point in startDragViewScaleDown.
         */
        public float scalePivotX;
        public float scalePivotY;

        /**
         * initScale is the scale at setup and the value startScaleUp returns to. endScale is the
         * shrink target. fromScale and toScale describe whichever animation ran last, and
         * onAnimationUpdate uses them to work out progress.
         */
        public float initScale;
        public float endScale;
        public float fromScale;
        public float toScale;

        // 开始缩放的位置
        public float initPivotX;
        /**
         * Pivot at setup, blended toward scalePivot as the shrink progresses.
         */
        public float initPivotY;

        public View dragView;

        /**
         * Both animators report to the same listener, and fromScale and toScale are shared between
         * them, so each start cancels any running animator first.
         */
        public ValueAnimator toAnimator;
        public ValueAnimator backAnimator;
        /**
         * Set after growing back and cleared by startScaleDown, so repeated exits grow the view
         * only once.
         */
        public boolean hasScaleUp;

        public final Runnable scaleDownRunnable = new Runnable() {

            @Override
            public void run() {
                // Cancels both animators, then animates from the current scale to toScale over 250
                // ms with the pivot set to scalePivot.
                if (dragView == null) {
                    return;
                }
                if (toAnimator != null && toAnimator.isRunning()) {
                    Logger.d(TAG, "DragViewScaleAnimator startScaleDown cancel running mValueToAnimator");
                    toAnimator.cancel();
                }
                if (backAnimator != null && backAnimator.isRunning()) {
                    Logger.d(TAG, "DragViewScaleAnimator startScaleDown cancel running mValueBackAnimator");
                    backAnimator.cancel();
                }
                dragView.setPivotX(scalePivotX);
                dragView.setPivotY(scalePivotY);
                fromScale = dragView.getScaleX();
                toAnimator = ValueAnimator.ofFloat(
                        dragView.getScaleX(), toScale);
                toAnimator.setInterpolator(OverflowViewDescription.EASE_IN_OUT_SOFT_INTERPOLATOR);
                Logger.d(TAG, "DragViewScaleAnimator startScaleDown mScalePivotX:" + scalePivotX
                        + ",mScalePivotY:" + scalePivotY + ",mFromScale:" + fromScale + ",mToScale:" + toScale);
                toAnimator.addUpdateListener(DragViewScaleAnimator.this);
                // 动画执行时间250ms
                toAnimator.setDuration(250L);
                toAnimator.start();
            }
        };

        public void cancelScaleDown() {
            Logger.d(TAG, "IconScaleAlarmListener cancelDragViewScaleDown");
            // Removes the queued shrink and stops a running shrink; a running grow is left alone.
            mHandler.removeCallbacks(scaleDownRunnable);
            if (toAnimator != null && toAnimator.isRunning()) {
                Logger.d(TAG, "IconScaleAlarmListener cancelDragViewScaleDown cancel running scale down anim");
                toAnimator.cancel();
            }
        }

        public void initAnimProperties(View view, float scalePivotX,
                float scalePivotY, float endScale) {
            // Snapshots the view's current scale and pivot as the values the later grow returns
            // to.
            this.dragView = view;
            this.initScale = dragView.getScaleX();
            this.endScale = endScale;
            this.initPivotX = dragView.getPivotX();
            this.initPivotY = dragView.getPivotY();
            this.scalePivotX = scalePivotX;
            this.scalePivotY = scalePivotY;
            Logger.d(TAG, "DragViewScaleAnimator initAnimProperties,"
                    + "mInitScale:" + initScale
                    + ",mEndScale" + endScale
                    + ",mInitPivotX:" + initPivotX
                    + ",mInitPivotY:" + initPivotY
                    + ",mScalePivotX:" + this.scalePivotX
                    + ",mScalePivotY:" + this.scalePivotY);
        }

        public void startScaleDown() {
            if (dragView == null) {
                return;
            }
            // A target equal to or larger than the initial scale does nothing. For example,
            // initScale 1.0 with endScale 1.1 never animates.
            toScale = endScale;
            boolean hasBackAnimRunning = backAnimator != null
                    && backAnimator.isRunning();
            boolean hasToAnimRunning = toAnimator != null && toAnimator
                    .isRunning();
            boolean hasRunningAnim = hasToAnimRunning || hasBackAnimRunning;
            Logger.d(TAG, "DragViewScaleAnimator startScaleDown,"
                    + "initScale:" + initScale
                    + ",to:" + toScale
                    + ",hasBackAnim:" + hasBackAnimRunning
                    + ",hasToAnim:" + hasToAnimRunning
                    + ",hasRunningAnim:" + hasRunningAnim
                    + ",dragView size:" + dragView.getWidth() + "," + dragView.getHeight());
            if (toScale >= initScale) {
                return;
            }
            // The shrink is queued 150 ms ahead, or with no delay when an animation is already
            // running, so a change of direction happens at once.
            mHandler.removeCallbacks(scaleDownRunnable);
            mHandler.postDelayed(scaleDownRunnable,
                    hasRunningAnim ? 0 : 150);
            hasScaleUp = false;
        }

        public void startScaleUp() {
            Logger.d(TAG, "IconScaleAlarmListener startScaleUp "
                    + "mHasScaleUp:" + hasScaleUp + ",mDragView scaleX:"
                    + (dragView != null ? dragView.getScaleX() : -1) + ",mInitScale:" + initScale);
            // Removing the queued shrink first means a brief entry and exit within 150 ms never
            // shrinks the view at all.
            if (dragView == null || hasScaleUp) {
                return;
            }
            mHandler.removeCallbacks(scaleDownRunnable);
            if (dragView.getScaleX() == initScale) {
                return;
            }
            if (toAnimator != null && toAnimator.isRunning()) {
                Logger.d(TAG, "DragViewScaleAnimator startScaleUp cancel running mValueToAnimator");
                toAnimator.cancel();
                toAnimator = null;
            }
            if (backAnimator != null && backAnimator.isRunning()) {
                Logger.d(TAG, "DragViewScaleAnimator startScaleUp cancel running mValueBackAnimator");
                backAnimator.cancel();
                backAnimator = null;
            }
            fromScale = dragView.getScaleX();
            toScale = initScale;

            backAnimator = ValueAnimator.ofFloat(
                    dragView.getScaleX(), initScale);
            backAnimator
                    .setInterpolator(OverflowViewDescription.EASE_IN_OUT_SOFT_INTERPOLATOR);
            backAnimator.addUpdateListener(this);
            backAnimator.setDuration(250L);
            backAnimator.start();
            hasScaleUp = true;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float f = (Float) animation.getAnimatedValue();
            // Values are ignored when they are NaN or infinite, when from equals to (which would
            // divide by zero), or when they fall outside the from-to range.
            if (f.isNaN() || f.isInfinite()) {
                return;
            }
            if (toScale == fromScale || (toScale > fromScale
                    && (f < fromScale || f > toScale))
                    || (toScale < fromScale
                    && (f > fromScale || f < toScale))) {
                return;
            }
            // 开始的动画进度用同样的比例应用到pivot,实现位置和icon大小的同步
            float progress = (f - fromScale) / (toScale - fromScale);
            if (animation == toAnimator) {
                dragView.setPivotX(initPivotX + (scalePivotX - initPivotX) * progress);
                dragView.setPivotY(initPivotY + (scalePivotY - initPivotY) * progress);
            }
            else if (animation == backAnimator) {
                dragView.setPivotX(initPivotX + (scalePivotX - initPivotX) * (1 - progress));
                dragView.setPivotY(initPivotY + (scalePivotY - initPivotY) * (1 - progress));
            }

            dragView.setScaleX(f);
            dragView.setScaleY(f);
        }
    }
}
