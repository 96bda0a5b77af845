/*
 * Shows a floating arrow popup for a launcher target (app icon, widget, folder or bubble) and
 * turns taps on its entries into launcher actions. showForIcon refuses when a popup is already
 * open or the item is excluded. Otherwise it inflates the container against the drag layer and
 * calls populateAndShow, which queries and filters the item's shortcuts, inflates the custom
 * shortcut view and registers the popup as a drag listener. Taps from the shortcut view reach
 * onLocalShortcutClick, and taps on buttons reach onClick; both dispatch on an integer and then
 * close the popup. Drag callbacks hide the popup when a drag begins, while the pre-drag condition
 * hides and fades the original icon, and mOriginalIcon is the state every path shares.
 */
package com.evmerel.fenvatec.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.dragndrop.DragController;
import com.evmerel.fenvatec.ShakeDeleteController;
import com.evmerel.fenvatec.PopupTarget;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.bubblet.ActivityViewManager;
import com.evmerel.fenvatec.bubblet.BubbleItemData;
import com.evmerel.fenvatec.bubblet.VSLauncherActivityViewContainer;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.changed.notificationbadge.VSNotificationBadgeManager;
import com.evmerel.fenvatec.changed.shortcutchanged.ShortcutChangedHelper;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.data.info.ShortcutEntry;
import com.evmerel.fenvatec.data.info.ShortcutInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.shortcuts.VSCustomDeepShortcutView;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.presenter.BasePresenter;
import com.evmerel.fenvatec.ui.itemdata.AppItemData;
import com.evmerel.fenvatec.ui.dragndrop.DragConditionHost;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragSource;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;
import com.evmerel.fenvatec.ui.icon.VSComponentIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.icon.VSShortcutIcon;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Arrow popup that shows the shortcuts of an icon, see {@link #showForIcon}.
 */
public class VSPopupContainerWithArrow extends VSArrowPopup implements
        View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener,
        DragManager.DragListener, DragSource {
    /**
     * Position of the last ACTION_DOWN seen by onInterceptTouchEvent, in this view's coordinates;
     * every later event in the gesture measures its distance from this point.
     */
    private final PointF mInitialTouchPos = new PointF();
    /**
     * Written by onTouch on each down and move with coordinates truncated to int; protected so
     * subclasses can read where the finger last was.
     */
    protected final Point mLastTouchPos = new Point();
    /**
     * The target the popup was opened for, set by populateAndShow before its null checks. Click,
     * drag, layout and outside-touch code all read it, usually casting it to View or a concrete
     * icon class after an instanceof test.
     */
    private PopupTarget mOriginalIcon;
    /**
     * True from onDragStart until onDragEnd; applyBackground reports it.
     */
    private boolean mDragging;
    /**
     * Widget provider that gets a confirmation dialog on removal through shortcut type 2, instead
     * of being removed at once; matched against the provider of the widget host's AppWidgetInfo.
     */
    private final static ComponentName DOUBLE_TIMEZONE_WIDGET = new ComponentName("com.vivo.doubletimezoneclock",
            "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget");

    /**
     * Built once per popup in the three-argument constructor; performAction receives a list of
     * items, false, and an integer action code such as 2, 3, 15 or the tapped shortcut type.
     */
    private ShakeDeleteController mActionHandler = null;

    /**
     * Distance in pixels a drag has to travel before it starts.
     */
    private final int mStartDragThreshold;

    /**
     * Delegates to the three-argument constructor, so the drag threshold and action handler are
     * set up for every instance.
     */
    public VSPopupContainerWithArrow(Context context) {
        this(context, null, 0);
    }

    public VSPopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here with null attrs and style 0 where not given.
     */
    public VSPopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Dimension resolved to whole pixels for the current density; shouldStartDrag compares
        // with a strict greater-than, so a drag of exactly this many pixels does not start.
        mStartDragThreshold = getResources().getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);

        mActionHandler = new ShakeDeleteController(context);
    }

    /**
     * Returns a popup which is already open or null
     */
    public static VSPopupContainerWithArrow getOpenPopup(FenvaTecLauncher launcher) {
        // Casts whatever findOpenView returns for type flag 2; isOfType below answers true for
        // that same bit, and null means no such view is open.
        return (VSPopupContainerWithArrow) findOpenView(2);
    }

    /**
     * Shows a popup for the given icon, or returns null when no popup is shown.
     */
    public static VSPopupContainerWithArrow showForIcon(PopupTarget icon, ItemInfo originalInfo) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        LogUtils2.Logger.d("PopupContainerWithArrow", "showForIcon  : " + originalInfo);
        // A popup that is already open blocks a new one: the tapped icon only loses focus and null
        // is returned, so popups are not stacked through this path.
        if (launcher != null) {
            VSPopupContainerWithArrow popup = getOpenPopup(launcher);
            if (popup != null) {
                ((View) icon).clearFocus();
                return null;
            }
        }
        // Without a launcher there is no inflater or drag layer to build the popup with.
        if (launcher == null) {
            return null;
        }

        FenvaTecLauncherEnvironmentManager mEnvironmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
        // Items of type 40 get no popup while the environment manager reports isLockDrag; with a
        // null info this check is skipped.
        if (mEnvironmentManager.isLockDrag() && originalInfo != null
                && originalInfo.getItemType() == 40) {
            LogUtils2.Logger.d("PopupContainerWithArrow", "populateAndShow LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT and isLockDrag");
            return null;
        }

        if (originalInfo != null) {
            ComponentName componentName = originalInfo.getComponentName();
            // The component held by this constant never gets a popup; null component names pass
            // this check.
            if (AppConstants.VIRTUAL_SYSTEM_PLU_COMPONENT.equals(componentName)) {
                LogUtils2.Logger.d("PopupContainerWithArrow", "populateAndShow is virtual system plu");
                return null;
            }
        }
        // Inflated with the drag layer only as the source of layout params (attachToRoot is
        // false), then filled by populateAndShow.
        VSPopupContainerWithArrow container = (VSPopupContainerWithArrow)
                launcher.getLayoutInflater().inflate(R.layout.virtual_system_popup_container,
                        launcher.getDragLayer(), false);
        container.populateAndShow(icon, originalInfo);
        return container;
    }

    /**
     * Dispatches a tap from the custom shortcut view on its integer type, acting on mOriginalIcon
     * by presenter or view class. A branch whose instanceof test fails does nothing, and when
     * mOriginalIcon is null nothing runs; either way the popup closes with animation at the end.
     */
    private void onLocalShortcutClick(int realShortcutType, ShortcutEntry entry) {
        LogUtils2.Logger.d("PopupContainerWithArrow", "onLocalShortcutClick localType =" + realShortcutType);
        if (null != mOriginalIcon) {
            // Type 12 acts only when the entry's own shortcut type is 1, and then starts the
            // entry's intent from the launcher; a null intent or launcher returns early, which
            // also skips the closing call at the end.
            if (realShortcutType == 12) {
                LogUtils2.Logger.i("PopupContainerWithArrow", "onLocalShortcutClick try to start activity, type is widget");
                if (entry != null && entry.getShortcutType() == 1) {
                    Intent intent = entry.getIntent();
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    if (null == intent || launcher == null) {
                        LogUtils2.Logger.i("PopupContainerWithArrow", "try to start activity, but with a null intent or null, type is widget");
                        return;
                    }
                    LogUtils2.Logger.d("PopupContainerWithArrow", "component " + intent.toString());
                    launcher.startActivity(intent);
                }
            } else if (realShortcutType == 0 && mOriginalIcon.getPresenter() instanceof AppItemData) {
                // app info
                AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                // Type 0 shows app info for an app presenter and reports it with bubble_type 3, as
                // the icon_app_info button does in onClick.
                appItemData.showAppInfo(appItemData.getInfo());
                VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                        "017|002|01|097", false, "app_package",
                        appItemData.getInfo().getPackageName(), "bubble_type", 3);
            } else if (realShortcutType == 3 && mOriginalIcon.getPresenter() instanceof AppItemData) {
                // Type 3 on an app presenter hands that app's item to the action handler.
                AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                List<ItemInfo> delItemList = new ArrayList<ItemInfo>();
                List<ItemInfo> backPackList = new ArrayList<ItemInfo>();
                appItemData.getInfo().getPackageName();

                if (backPackList.size() > 0) {
                    mActionHandler.performAction(backPackList, false, 2);
                }
                // The handler gets a one-element list and code 3, the same code the uninstall
                // button passes; the event is reported with bubble_type 1.
                delItemList.add(appItemData.getInfo());
                mActionHandler.performAction(delItemList, false, realShortcutType);
                VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                        "017|002|01|097", false, "app_package",
                        appItemData.getInfo().getPackageName(), "bubble_type", 1);
            } else if (realShortcutType == 2) {
                // Type 2 removes the target: apps and bubbles go through the action handler with
                // code 2, widgets through their host view.
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<ItemInfo>();
                    infoList.add(appItemData.getInfo());
                    mActionHandler.performAction(infoList, false, realShortcutType);
                } else if (mOriginalIcon instanceof VSLauncherAppWidgetHostView) {
                    VSLauncherAppWidgetHostView widgetHostView = (VSLauncherAppWidgetHostView) mOriginalIcon;
                    if (widgetHostView.getLauncherAppWidgetView() != null
                            && widgetHostView.getLauncherAppWidgetView().getAppWidgetInfo() != null
                            && DOUBLE_TIMEZONE_WIDGET.equals(
                                    widgetHostView.getLauncherAppWidgetView().getAppWidgetInfo().provider)) {
                        // This widget asks for confirmation before it is removed
                        Map<String, String> params = new HashMap<>();
                        // The widget id is reported under two event names, and the same map is
                        // handed to the dialog listener.
                        params.put("widgets_id",
                                String.valueOf(widgetHostView.getLauncherAppWidgetView().getAppWidgetId()));
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportEvent("00016|097", params);
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportEvent("00017|097", params);
                        // launcherContext comes from the parent class. The dialog view is inflated
                        // without a parent, and one WidgetRemoveDialogListener serves as both
                        // button listeners and the show and dismiss listener, so what each button
                        // does is decided there.
                        AlertDialog.Builder builder = new AlertDialog.Builder(launcherContext);
                        View dialogView = LayoutInflater.from(launcherContext)
                                .inflate(R.layout.superx_widget_deleted_dialog, null);
                        WidgetRemoveDialogListener listener =
                                new WidgetRemoveDialogListener(dialogView, mOriginalIcon, params);
                        AlertDialog dialog = builder.setView(dialogView)
                                .setTitle(R.string.remove_core_notification_and_time_widget)
                                .setPositiveButton(R.string.dlg_remove_widget, listener)
                                .setNegativeButton(R.string.dlg_negative_button, listener).create();
                        dialog.setOnShowListener(listener);
                        dialog.setOnDismissListener(listener);
                        dialog.show();
                    } else {
                        // Widgets from any other provider, or with no widget view or info, are
                        // removed at once with a report.
                        widgetHostView.removeWidgetWithReport(true);
                    }
                    // This bubble_type 4 report runs for both widget paths, right after the dialog
                    // is shown and before the user answers it.
                    BasePresenter.WidgetPresenter widgetPresenter = widgetHostView.getPresenter();
                    if (widgetPresenter != null && widgetPresenter.getInfo() != null
                            && !TextUtils.isEmpty(widgetPresenter.getInfo().getPackageName())) {
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                                "017|002|01|097", false, "app_package",
                                widgetPresenter.getInfo().getPackageName(), "bubble_type", 4);
                    }
                } else if (mOriginalIcon instanceof VSLauncherActivityViewContainer) {
                    // For an activity view container the presenter is cast straight to
                    // BubbleItemData, and the item comes from its view's launcher activity view.
                    BubbleItemData bubbleItemData = (BubbleItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<>();
                    infoList.add(bubbleItemData.getView().getLauncherActivityView().getInfo());
                    mActionHandler.performAction(infoList, false, realShortcutType);
                }
            } else if (realShortcutType == 4) {
                // Type 4 enters menu mode. With a user folder open, entering is deferred to the
                // folder's close-animation end runnable while the state switches to the workspace,
                // so menu mode starts only after the folder has closed; otherwise it starts at
                // once.
                final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher != null) {
                    if (launcher.getState() == FenvaTecLauncher.LauncherState2.USER_FOLDER) {
                        launcher.getOpenFolder().setCloseAnimEndRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (launcher != null) {
                                    launcher.enterMenuMode();
                                }
                            }
                        });
                        launcher.setState(FenvaTecLauncher.LauncherState2.WORKSPACE, null);

                    } else {
                        launcher.enterMenuMode();
                    }
                }
                // The report uses the string bubble_type "edit_window"; item icons read the
                // package from their AppItemData presenter, widgets from their widget presenter.
                if (mOriginalIcon != null && mOriginalIcon instanceof VSItemIcon) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();

                    if (appItemData != null && appItemData.getInfo() != null) {
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoStringEvent(
                                "017|002|01|097", false, "app_package",
                                appItemData.getInfo().getPackageName(), "bubble_type", "edit_window");
                    }
                } else if (mOriginalIcon instanceof VSLauncherAppWidgetHostView) {
                    VSLauncherAppWidgetHostView widgetHostView = (VSLauncherAppWidgetHostView) mOriginalIcon;
                    BasePresenter.WidgetPresenter widgetPresenter = widgetHostView.getPresenter();
                    if (widgetPresenter != null && widgetPresenter.getInfo() != null) {
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoStringEvent(
                                "017|002|01|097", false, "app_package",
                                widgetPresenter.getInfo().getPackageName(), "bubble_type", "edit_window");
                    }
                }

            } else if (realShortcutType == 5 && mOriginalIcon instanceof VSFolderIcon) {
                // Type 5 on a folder icon runs the folder's click handling with true.
                VSFolderIcon icon = (VSFolderIcon) mOriginalIcon;
                icon.onFolderIconClick(true);
            } else if (realShortcutType == 6 && mOriginalIcon.getPresenter() instanceof AppItemData
                    && mOriginalIcon instanceof VSItemIcon) {
                // Type 6 clears a notification badge by setting its number to 0 for the item's
                // component and user; only a DownloadInfo that currently has a badge is touched
                // and reported.
                ItemInfo itemInfo = ((AppItemData) mOriginalIcon.getPresenter()).getInfo();
                if (itemInfo instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo) itemInfo;
                    if (downloadInfo.hasNotificationBadge()) {
                        VSNotificationBadgeManager.updateBadgeNumber(getContext(),
                                itemInfo.getItemDetails().getComponent(), 0, itemInfo.getUserId());
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoStringEvent(
                                "017|002|01|097", false,
                                "app_package",
                                itemInfo.getPackageName(), "bubble_type",
                                "clean_mark");
                    }
                }

            } else if ((realShortcutType == 7 || realShortcutType == 8)
                    && mOriginalIcon instanceof VSComponentIcon) {
                // Types 7 and 8 share one action on component icons: initTitleColor.
                VSComponentIcon componentIcon = (VSComponentIcon) mOriginalIcon;
                componentIcon.initTitleColor();
            } else if ((realShortcutType == 10 || realShortcutType == 11)
                    && mOriginalIcon instanceof VSShortcutIcon) {
                // Types 10 and 11 both ask a shortcut icon to createMergedComponent.
                VSShortcutIcon shortcutIcon = (VSShortcutIcon) mOriginalIcon;
                shortcutIcon.createMergedComponent();
            } else if (realShortcutType == 14) {
                // Type 14 casts the presenter to AppItemData directly and builds an ACTION_VIEW
                // intent whose data URI carries the package name as its pkg query parameter.
                String packageName = ((AppItemData) mOriginalIcon.getPresenter()).getInfo().getPackageName();
                Intent contextIntent = new Intent();
                contextIntent.setAction(Intent.ACTION_VIEW);
                contextIntent.setData(Uri.parse("vivo://com.evmerel.launcher2/origin?pkg="
                        + packageName));
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                // An opened folder is closed without animation and the state switches to the
                // workspace with no animation before the task starts.
                if (launcher != null && launcher.isFolderState(null)) {
                    if (launcher.getOpenFolder() != null && launcher.getOpenFolder().isOpened()) {
                        launcher.getOpenFolder().closeFolder(false);
                        launcher.setStateNoAnim(FenvaTecLauncher.LauncherState2.WORKSPACE, null);
                    }
                }
                // ActivityViewManager builds a task request from the intent and starts it.
                ActivityViewManager.TaskRequest request =
                        ActivityViewManager.getInstance().createTaskRequest(contextIntent);
                ActivityViewManager.getInstance().startTask(request);
            } else if (realShortcutType == 15) {
                // Type 15 follows type 2 for apps, passing code 15 to the handler, but removes
                // every widget directly with no dialog and has no bubble branch.
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<ItemInfo>();
                    infoList.add(appItemData.getInfo());
                    mActionHandler.performAction(infoList, false, realShortcutType);
                } else if (mOriginalIcon instanceof VSLauncherAppWidgetHostView) {
                    VSLauncherAppWidgetHostView widgetHostView = (VSLauncherAppWidgetHostView) mOriginalIcon;
                    widgetHostView.removeWidgetWithReport(true);
                    BasePresenter.WidgetPresenter widgetPresenter = widgetHostView.getPresenter();
                    if (widgetPresenter != null && widgetPresenter.getInfo() != null
                            && !TextUtils.isEmpty(widgetPresenter.getInfo().getPackageName())) {
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                                "017|002|01|097", false, "app_package",
                                widgetPresenter.getInfo().getPackageName(), "bubble_type", 4);
                    }
                }
            } else {
                // Any remaining type on an app presenter closes the app clone, deletes the item
                // and reports bubble_type 2, the same steps as the icon_app_clone button.
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData itemData = (AppItemData) mOriginalIcon.getPresenter();
                    AppCloneIconHelper.getInstance().closeAppClone(itemData.getInfo());
                    itemData.deleteItem(itemData.getInfo(), true, null);
                    VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                            "017|002|01|097", false, "app_package",
                            itemData.getInfo().getPackageName(), "bubble_type", 2);
                }
            }
        }
        // Reached by every branch except the early return of type 12, so the popup closes after
        // the action.
        close(true);
    }

    /**
     * Inflates the region-specific shortcut layout, domestic or oversea as DeviceUtils2 decides,
     * as a child of this popup and wires its callbacks back here.
     */
    private void populateDeepShortcuts(final ItemInfo info, List<ShortcutInfo> list) {

        int layoutId = (DeviceUtils2.isDomesticVersion(
                getContext()) ? R.layout.virtual_system_popup_custom_deep_shortcuts :
                R.layout.virtual_system_popup_custom_deep_shortcuts_oversea
        );
        VSCustomDeepShortcutView deepShortcutView =
                (VSCustomDeepShortcutView) inflateChild(layoutId, this);
        // Shortcut taps route to onLocalShortcutClick; color picks only change anything for folder
        // icons, which get the selected index and color.
        deepShortcutView.setLisener(new VSCustomDeepShortcutView.DeepShortcutListener() {
            @Override
            public void onShortcutClick(int type, ShortcutEntry entry) {
                onLocalShortcutClick(type, entry);
            }

            @Override
            public void onColorSelected(int currentSelectedIndex, int currentColor) {
                if (mOriginalIcon instanceof VSFolderIcon) {
                    VSFolderIcon itemView = (VSFolderIcon) mOriginalIcon;
                    itemView.updateFolderColor(currentSelectedIndex, currentColor);
                }
            }
        });
        // Widget infos carry their own shortcut map; whichever of AllWidgetInfo or
        // LauncherAppWidgetInfo matches supplies it, and with neither it stays null.
        Map<String, ShortcutEntry> shortcuts = null;
        if (info instanceof AllWidgetInfo) {
            shortcuts = ((AllWidgetInfo) info).getShortcuts();
        }
        if (info instanceof LauncherAppWidgetInfo) {
            shortcuts = ((LauncherAppWidgetInfo) info).getShortcuts();
        }
        // The shortcut view builds its local entries from the item info.
        deepShortcutView.updateLocalShortcuts(info);
        if ((shortcuts != null && !shortcuts.isEmpty()) ||
                (list != null && !list.isEmpty())) {
            final String packageName = info.getPackageName();
            boolean isSettings = packageName.equals("com.android.settings");
        }

    }

    private int getIconImageMarginLeftOrRight() {
        return 20;
    }

    private int getIconImageMarginTopOrBottom() {
        return 20;
    }

    /**
     * Entering, drop completion and item list changes need no reaction from this popup.
     */
    @Override
    public void onDragEnter(DragItem dragItem) {
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean success) {

    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo> shortcuts) {

    }

    /**
     * Sets the position where this container is going to appear relative to its target icon
     */
    public void setArrowPosition(int gapBetweenArrowAndText, int arrowOffsetY) {
        // Height of the arrow popup as the parent class tracks it; when that is not known yet
        // (zero or less) the measured height stands in, so this must run after measuring.
        int popupHeight = getArrowPopupHeight();
        if (popupHeight <= 0) {
            popupHeight = getMeasuredHeight();
        }
        // Horizontal placement uses translation, vertical placement uses margins inside the
        // FrameLayout parent; xPosition, yPosition and arrowBelow come from the parent class.
        setTranslationX(xPosition + gapBetweenArrowAndText);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Example: container height 2000, yPosition 800, popupHeight 300, arrowOffsetY 10 gives
        // bottomMargin 2000 - 800 - 300 - 10 = 890; with the arrow above, topMargin would be 800 +
        // 10 = 810.
        if (arrowBelow) {
            // Anchor the container by its bottom edge.
            lp.bottomMargin = getPopupContainer().getHeight() - yPosition - popupHeight
                    - arrowOffsetY;
        } else {
            // Anchor the container by its top edge.
            lp.topMargin = yPosition + arrowOffsetY;
        }
        // Reapplying the params requests a new layout with the changed margin.
        setLayoutParams(lp);
    }

    /**
     * No animators are added to the set for this popup.
     */
    @Override
    protected void prepareAnimations(AnimatorSet animatorSet) {
    }

    @Override
    protected void computeIconBounds(Rect outRect) {
        // Bounds of the original icon in the popup container's coordinates; any container that is
        // not a QuadeTixContainerView is cast to FenvaTecDragLayer, so mOriginalIcon must be a
        // View inside it.
        ViewGroup container = getPopupContainer();
        if (container instanceof QuadeTixContainerView) {
            ((QuadeTixContainerView) container).getDescendantRectRelativeToSelf((View) mOriginalIcon, outRect);
        } else {
            FenvaTecDragLayer dragLayer = (FenvaTecDragLayer) container;
            dragLayer.getDescendantRectRelativeToSelf((View) mOriginalIcon, outRect);
        }
    }

    @Override
    protected boolean isOfType(int type) {
        // Bit test on the type flags: 2 or 3 match, 1 or 4 do not; findOpenView and closeView in
        // the parent rely on this answer.
        return (type & 2) != 0;
    }

    @Override
    public boolean handleOutsideTouch(MotionEvent evt) {
        // Only ACTION_DOWN is handled. A down outside this popup closes it and is consumed, except
        // when it lands on the original icon, which then still receives it; a down inside the
        // popup, other actions and other container types return false.
        int action = evt.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewGroup container = getPopupContainer();
            if (container instanceof FenvaTecDragLayer) {
                FenvaTecDragLayer dragLayer = (FenvaTecDragLayer) container;
                if (!dragLayer.isEventOverView(this, evt)) {
                    close(true);
                    // A touch on the original icon is not consumed here.
                    return !(mOriginalIcon != null && dragLayer.isEventOverView((View) mOriginalIcon, evt));
                }
            } else if (container instanceof QuadeTixContainerView) {
                LogUtils2.Logger.d(TAG, "close");
                QuadeTixContainerView dragLayer = (QuadeTixContainerView) container;
                if (!dragLayer.isEventOverView(this, evt)) {
                    close(true);
                    // A touch on the original icon is not consumed here.
                    return !(mOriginalIcon != null && dragLayer.isEventOverView((View) mOriginalIcon, evt));
                }
            }
        }
        return false;
    }

    /**
     * Log tag shared by most messages in this class.
     */
    private static final String TAG = "PopupContainerWithArrow";

    /**
     * @param icon,      original icon which was clicked to create the popup.
     * @param itemInfo,  info of the item the popup is shown for
     */
    protected void populateAndShow(PopupTarget icon, ItemInfo itemInfo) {
        // mOriginalIcon is stored before the null checks, so a null item still leaves the icon
        // recorded while nothing is populated and no drag listener is added.
        LogUtils2.Logger.d(TAG, "populateAndShow..." + icon);
        LogUtils2.Logger.d(TAG, "itemInfo..." + itemInfo);
        mOriginalIcon = icon;
        if (icon == null || itemInfo == null) {
            return;
        }

        ComponentName cName = itemInfo.getComponentName();
        List<ShortcutInfo> shortcuts = null;
        if (null != cName) {
            List<ShortcutInfo> shortcutInfos1 = null;

            // The camera bubblet keeps only the package's shortcuts that have special categories,
            // queried by package and the item's user handle.
            if (AppConstants.CAMERA_BUBBLET_COMPONENT.equals(cName)) {
                List<ShortcutInfo> allShortcuts = ShortcutChangedHelper.getInstance(LauncherApplication.getAppContext())
                        .queryShortcutsForPackage(cName.getPackageName(),
                                itemInfo.getItemDetails().getUser().getUserHandle());

                List<ShortcutInfo> cameraSubShortcut = new ArrayList<ShortcutInfo>();
                if (allShortcuts != null) {
                    for (ShortcutInfo shortcutInfo : allShortcuts) {
                        if (shortcutInfo != null && shortcutInfo.hasSpecialCategories()) {
                            LogUtils2.Logger.d(TAG, "camera bubblet has shortcut with special categories");
                            cameraSubShortcut.add(shortcutInfo);
                        }
                    }
                }
                shortcutInfos1 = cameraSubShortcut;

            } else {
                // Other components are queried by component and user. For the camera component the
                // special-category shortcuts are then removed from that returned list in place,
                // the opposite of the bubblet filter.
                shortcutInfos1 = ShortcutChangedHelper.getInstance(LauncherApplication.getAppContext())
                        .queryShortcuts(cName, itemInfo.getItemDetails().getUser().getUserHandle());
                // The camera does not show shortcuts with special categories
                if (AppConstants.CAMERA_COMPONENT.equals(cName)) {
                    List<ShortcutInfo> cameraSubShortcut = new ArrayList<ShortcutInfo>();
                    if (shortcutInfos1 != null) {
                        for (ShortcutInfo shortcutInfo : shortcutInfos1) {
                            if (shortcutInfo != null && shortcutInfo.hasSpecialCategories()) {
                                LogUtils2.Logger.d(TAG, "camera has shortcut with special categories");
                                cameraSubShortcut.add(shortcutInfo);
                            }
                        }
                    }
                    if (cameraSubShortcut.size() > 0) {
                        shortcutInfos1.removeAll(cameraSubShortcut);
                    }
                }
            }
            // Sorted and filtered with a null second argument; with a null component name,
            // shortcuts stays null and only local entries are built.
            shortcuts = PopupShortcutUtils.sortAndFilterShortcuts(shortcutInfos1, null);
        }
        // LayoutTransition animates later child changes, and the drag listener added here is
        // removed again in onDragEnd.
        populateDeepShortcuts(itemInfo, shortcuts);
        setLayoutTransition(new LayoutTransition());
        DragManager.getInstance().addDragListener(this);
    }


    @Override
    public void onDragStart(DragObject dragObject) {
        LogUtils2.Logger.d("Launcher.Drag", "PopupContainerWithArrow onDragStart");
        // Flags the hide to finish when its animation ends, marks the drag, and starts hiding so
        // the popup gets out of the way of the dragged item.
        hideOnAnimationEnd = true;
        mDragging = true;
        animateHide();
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        LogUtils2.Logger.d("Launcher.Drag", "popup arrow, onDragEnd: " + open);
        // When the popup is already closed: a running animator cancels the hide-on-end flag,
        // otherwise a pending hide finishes now. The listener is removed on each drag end, so one
        // popup follows one drag at most.
        mDragging = false;
        if (!open) {
            if (currentAnimator != null) {
                hideOnAnimationEnd = false;
            } else if (hideOnAnimationEnd) {
                hideImmediately();
            }
        }

        DragManager.getInstance().removeDragListener(this);
    }

    @Override
    protected void onPreShow(boolean shouldAnimate) {
        getChildCount();
    }

    @Override
    protected void hideImmediately() {
        // No extra work beyond the parent's hiding.
        super.hideImmediately();
    }

    @Override
    public void onDragCancelled(DragObject dragObject, boolean mRequestedDelete) {
    }

    /**
     * True only between onDragStart and onDragEnd.
     */
    public boolean applyBackground() {
        return mDragging;
    }

    @Override
    protected Pair<View, String> getAccessibilityTarget() {
        // The popup itself is the accessibility target, with empty announcement text.
        return Pair.create(this, "");
    }

    /**
     * Builds the condition the drag system consults before a drag from this popup's icon starts;
     * it reads mOriginalIcon and mStartDragThreshold from this popup.
     */
    public DragConditionHost.PreDragCondition createPreDragCondition() {
        return new DragConditionHost.PreDragCondition() {
            @Override
            public void onPreDragStart(final DragObject dragObject) {
                LogUtils2.Logger.d("Launcher.Drag", "createPreDragCondition onPreDragStart");
                // Folder icons hide at once. Item icons are left alone when there is no launcher
                // or the workspace is locked; otherwise their text and icon drawable are hidden
                // and a fade runs. Any other view is simply made invisible.
                if (mOriginalIcon instanceof View) {
                    if (mOriginalIcon instanceof VSFolderIcon) {
                        ((View) mOriginalIcon).setVisibility(View.INVISIBLE);
                    }
                    ViewParent parent = ((View) mOriginalIcon).getParent();
                    if (parent != null) {
                        parent.getParent();
                    }
                    if (mOriginalIcon instanceof VSItemIcon) {
                        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                        if (launcher == null) {
                            return;
                        }
                        if (launcher.isWorkspaceLocked()) {
                            return;
                        }
                        final VSItemIcon itemIcon = (VSItemIcon) mOriginalIcon;
                        if (itemIcon != null) {
                            itemIcon.setTextVisible(false);
                            if (itemIcon.getIcon() != null) {
                                itemIcon.getIcon().setAlpha(0);
                            } else {
                                LogUtils2.Logger.d(TAG,
                                        "onPreDragStart:itemIcon.getIcon()==null, fail to setAlpha(0)");
                            }
                            // Runs from 0 to 1; the update listener turns this into a title alpha
                            // falling from 255 to 0, e.g. at 0.25 the alpha is 0.75 and withAlpha
                            // gets (int) 191.25 = 191.
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                            animator.setInterpolator(VSItemIcon.TEXT_ALPHA_INTERPOLATOR);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Fade the title out while the drag starts
                                    float alpha = 1.0f - (Float) animation.getAnimatedValue();
                                    itemIcon.setTextColor(itemIcon.getTextColors().withAlpha((int) (alpha * 255.0f)));
                                }
                            });
                            // At the end the icon is made visible again only when no drag is
                            // running and the drag object was cancelled; the view alpha, drawable
                            // alpha and title color are restored in every case.
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!DragController.getInstance().isDragging() && dragObject.isCancelled()) {
                                        ((View) mOriginalIcon).setVisibility(View.VISIBLE);
                                    }
                                    ((View) mOriginalIcon).setAlpha(1.0f);
                                    if (itemIcon.getIcon() != null) {
                                        itemIcon.getIcon().setAlpha(255);
                                    } else {
                                        LogUtils2.Logger.d(TAG,
                                                "onPreDragStart:itemIcon.getIcon()==null, fail to setAlpha(255)");
                                    }
                                    // The stored title color comes back first, then the text
                                    // alpha: 0 in multi-window mode for items with a negative
                                    // container, 255 otherwise.
                                    int titleColor = itemIcon.getPresenter().getInfo().getItemDetails().getTitleColor();
                                    itemIcon.setTitleColor(titleColor, false);
                                    // Titles stay hidden in multi-window mode for items with a negative container
                                    if (FenvaTecLauncher.getInstance() != null
                                            && FenvaTecLauncher.getInstance().isInMultiWindowMode()
                                            && itemIcon.getItemContainer() < 0L) {
                                        itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(0));
                                    } else {
                                        itemIcon.setTextColor(itemIcon.getTextColors().withAlpha(255));
                                    }
                                }

                                // The whole icon view becomes invisible as soon as the fade
                                // starts, so the fade itself is not seen on screen.
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    ((View) mOriginalIcon).setVisibility(View.INVISIBLE);
                                }
                            });
                            // Fade lasts 233 ms.
                            animator.setDuration(233L);
                            animator.start();
                        }
                    } else {
                        ((View) mOriginalIcon).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onPreDragEnd(DragObject dragObject, boolean dragStarted) {
                LogUtils2.Logger.d("Launcher.Drag",
                        "createPreDragCondition onPreDragEnd dragStarted: " + dragStarted);
                // A started drag keeps the icon invisible, except that a missing launcher or a
                // locked workspace leaves it untouched; an aborted drag shows it again, and an
                // all-apps icon also resets its drag state.
                if (dragStarted) {
                    FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                    if (launcher == null) {
                        return;
                    }
                    if (launcher.isWorkspaceLocked()) {
                        return;
                    }
                    if (mOriginalIcon instanceof View) {
                        ((View) mOriginalIcon).setVisibility(View.INVISIBLE);
                    }
                } else if (mOriginalIcon instanceof View) {
                    ((View) mOriginalIcon).setVisibility(View.VISIBLE);
                    if (mOriginalIcon instanceof VSAllAppIcon) {
                        ((VSAllAppIcon) mOriginalIcon).resetDragState();
                    }
                }
            }

            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                // Strict comparison: with a threshold of 10 px, 10.0 does not start a drag and
                // 10.5 does.
                return distanceDragged > mStartDragThreshold;
            }
        };
    }

    /**
     * Only the first child is checked, which is where populateDeepShortcuts inflates the shortcut
     * view; any other child is left as is.
     */
    public void refreshDeepShortcuts() {
        View childAt = getChildAt(0);
        if (childAt instanceof VSCustomDeepShortcutView) {
            ((VSCustomDeepShortcutView) childAt).refresh();
        }
    }

    @Override
    public boolean acceptsDrop(DragItem dragItem) {
        // Nothing can be dropped on the popup.
        return false;
    }

    @Override
    public void onClick(View view) {
        // With no target the click is ignored and the popup stays open, unlike every other path
        // through this method.
        if (null == mOriginalIcon) {
            return;
        }
        int id = view.getId();
        // The shared horizontal row id is remapped by its tag against localized strings: the app
        // info text maps to icon_app_info, the delete text to icon_app_delete, any other tag to
        // icon_app_uninstall.
        if (id == R.id.linear_horizontal) {
            Object tag = view.getTag();
            if(tag.equals(getContext().getString(R.string.app_info))){
                id = R.id.icon_app_info;
            } else if (tag.equals(getContext().getString(R.string.popup_item_delete))) {
                id = R.id.icon_app_delete;
            } else {
                id = R.id.icon_app_uninstall;
            }
        }
        switch (id) {
            // Delete: apps and bubble containers go to the action handler with code 2; widgets are
            // removed directly and reported with bubble_type 4 when the package name is known.
            case R.id.item_delete:
            case R.id.icon_app_delete:
                LogUtils2.Logger.d("PopupContainerWithArrow", "chick delete");
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<ItemInfo>();
                    infoList.add(appItemData.getInfo());
                    mActionHandler.performAction(infoList, false, 2);
                } else if (mOriginalIcon instanceof VSLauncherAppWidgetHostView) {
                    ((VSLauncherAppWidgetHostView) mOriginalIcon).removeWidgetWithReport(true);

                    VSLauncherAppWidgetHostView widgetHostView = (VSLauncherAppWidgetHostView) mOriginalIcon;
                    BasePresenter.WidgetPresenter widgetPresenter = widgetHostView.getPresenter();
                    if (widgetPresenter != null && widgetPresenter.getInfo() != null &&
                            !TextUtils.isEmpty(widgetPresenter.getInfo().getPackageName())) {
                        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                                "017|002|01|097", false, "app_package",
                                widgetPresenter.getInfo().getPackageName(), "bubble_type", 4);
                    }
                } else if (mOriginalIcon instanceof VSLauncherActivityViewContainer) {
                    BubbleItemData appItemData = (BubbleItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<>();
                    infoList.add(appItemData.getView().getLauncherActivityView().getInfo());
                    mActionHandler.performAction(infoList, false, 2);
                }
                break;
            // Uninstall acts on app presenters only, with handler code 3, and reports bubble_type
            // 1.
            case R.id.icon_app_uninstall:
                LogUtils2.Logger.d("PopupContainerWithArrow", "chick uninstall");
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                    List<ItemInfo> infoList = new ArrayList<ItemInfo>();
                    infoList.add(appItemData.getInfo());
                    mActionHandler.performAction(infoList, false, 3);
                    VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                            "017|002|01|097", false, "app_package",
                            appItemData.getInfo().getPackageName(), "bubble_type", 1);
                }
                break;
            // Shows app info for app presenters and reports bubble_type 3.
            case R.id.icon_app_info:
                LogUtils2.Logger.d("PopupContainerWithArrow", "chick app info");
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData appItemData = (AppItemData) mOriginalIcon.getPresenter();
                    appItemData.showAppInfo(appItemData.getInfo());
                    VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                            "017|002|01|097", false, "app_package",
                            appItemData.getInfo().getPackageName(), "bubble_type", 3);
                }
                break;
            // Closes the app clone for the item, deletes it and reports bubble_type 2.
            case R.id.icon_app_clone:
                LogUtils2.Logger.d("PopupContainerWithArrow", "chick app clone");
                if (mOriginalIcon.getPresenter() instanceof AppItemData) {
                    AppItemData itemData = (AppItemData) mOriginalIcon.getPresenter();
                    AppCloneIconHelper.getInstance().closeAppClone(itemData.getInfo());
                    itemData.deleteItem(itemData.getInfo(), true, null);
                    VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportTwoKeyEvent(
                            "017|002|01|097", false, "app_package",
                            itemData.getInfo().getPackageName(), "bubble_type", 2);
                }
                break;
        }
        // Any id, including ones the switch does not list, closes the popup.
        close(true);
    }

    private String getTitleForAccessibility() {
        return "";
    }

    @Override
    public boolean onLongClick(View view) {
        // Closes floating views of type flag 1 and returns false, so the long click is not
        // consumed here.
        VSAbstractFloatingView.closeView(1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Records where the gesture began. Any later event farther than the touch slop intercepts
        // the gesture from the children; e.g. down at (10, 10) and move to (13, 14) is 5 px, which
        // stays with a child when the slop is 8.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialTouchPos.set(ev.getX(), ev.getY());
        }
        final double dist = Math.hypot(mInitialTouchPos.x - ev.getX(),
                mInitialTouchPos.y - ev.getY());
        if (dist > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {

            return true;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is left to the parent class.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Tracks the finger for down and move only, and returns false so the touched view still
        // handles the event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mLastTouchPos.set((int) ev.getX(), (int) ev.getY());
                break;
        }
        return false;
    }

}
