/*
 * Shows one widget group as a row of the widget drawer and opens the shared detail panel listing
 * that group's provider entries. bindWidget fills the title, "new" tip, preview image and provider
 * count from a WidgetInfo and marks it shown. onClick and openWidgetDetail both switch the drawer
 * to the detail panel, set its title and attach a WidgetListAdapter over a copy of the provider
 * list; only onClick also tells the listener about groups still flagged new. onTouchEvent drives a
 * LongPressHelper that hands long presses to the presenter found in the constructor.
 * onFinishInflate must run before bindWidget, which writes to the child views it looks up.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.WidgetInfo;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.ui.menu.WidgetMenu;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter2;
import com.evmerel.fenvatec.util.log.Logger;
import com.vivo.vivotitleview.BbkTitleView;

import java.util.ArrayList;

public class VSNewWidgetItemView extends RelativeLayout implements View.OnClickListener {

    private Context context = null;
    private VSDrawerContainerView drawerContainer = null;
    private VSAllWidgetContainerView widgetContainer = null;
    private VSAllWidgetDetailContainerView detailContainer = null;
    private String loadState = "false";
    private VSWidgetDetail widgetDetail;
    private VSWidgetDetailRecyclerView detailRecyclerView = null;
    private WidgetListAdapter adapter = null;
    private BbkTitleView titleView;
    private TextView titleText = null;
    private View tipView = null;
    private TextView countText = null;
    private ImageView iconView = null;
    private FrameLayout previewBg = null;
    private AllAppsPresenter2 presenter;

    private WidgetInfo widgetInfo = null;
    private NewWidgetAdapter.OnNewWidgetClickListener clickListener;

    /**
     * Coordinates of the last ACTION_DOWN in view pixels, -1 before any touch; ACTION_MOVE
     * measures drift from them.
     */
    private int downX = -1;
    private int downY = -1;
    private LongPressHelper gestureHelper;

    public VSNewWidgetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSNewWidgetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Field initialisers run before the constructor body, so longClickListener is already set
        // when it is passed here; onTouchEvent then posts and cancels the long-press check.
        gestureHelper = new LongPressHelper(this, longClickListener);
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher != null) {
            VSDrawerContainerView vsDrawerContainerView = vsLauncher.getDrawerContainer();
            if (vsDrawerContainerView != null) {
                // The presenter is looked up only once, at construction. If the launcher or drawer
                // is not available yet it stays null, and long presses are consumed without
                // effect.
                presenter = (AllAppsPresenter2) vsDrawerContainerView.getWidgetContainerView().getPresenter();
            }
        }
    }

    public void bindWidget(WidgetInfo info, int position, NewWidgetAdapter.OnNewWidgetClickListener clickListener) {
        this.clickListener = clickListener;
        widgetInfo = info;
        AllWidgetInfo allWidgetInfo = info.getAllWidgetInfo();
        if (allWidgetInfo != null) {
            AppWidgetProviderInfo providerInfo = allWidgetInfo.getProviderInfo();
            titleText.setText(info.getTitle());
            tipView.setVisibility(widgetInfo.isNew() ? View.VISIBLE : View.GONE);
            // The group is marked shown as soon as a row binds it, whether or not the user opens
            // it.
            widgetInfo.setShown(true);

            // A new WidgetMenu is made for each bind and used only to load the provider preview
            // into iconView. Without provider info the image is left as it was.
            WidgetMenu wm = new WidgetMenu();
            wm.setPosition(position);
            if (providerInfo != null) {
                wm.loadPreview(providerInfo, iconView);
            }
        }
        // Runs outside the null check above, so the count is always updated. For example, a group
        // with three providers shows "3".
        countText.setText(Integer.toString(widgetInfo.getProviderInfos().size()));
        loadState = widgetInfo.getLoadState();
    }

    /**
     * Variant of onClick for callers that choose whether to animate. It does not notify
     * clickListener, so the group's new state is left as it is.
     */
    public void openWidgetDetail(boolean isAnim) {
        Logger.debug("Launcher.NewWidgetItemView", "openWidgetDetail isAnim " + isAnim);
        if (titleText != null) {
            Logger.debug("Launcher.NewWidgetItemView",
                    "openWidgetDetail widget preview title = " + titleText.getText());
        }
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher != null) {
            VSDrawerContainerView vsDrawerContainerView = vsLauncher.getDrawerContainer();
            if (vsDrawerContainerView != null) {
                vsDrawerContainerView.showDetail(false, isAnim);
            }
        }

        if (titleView != null && titleText != null) {
            titleView.setCenterText(titleText.getText());
        }
        if (titleView != null) {
            titleView.b();
            titleView.setLeftButtonIcon(2);
        }

        final LinearLayoutManager manager = new LinearLayoutManager(context);
        detailRecyclerView.setLayoutManager(manager);
        // The provider entries are copied into a new list for the adapter. With no bound
        // widgetInfo the list stays empty and the panel shows no rows.
        ArrayList<AppWidgetProviderInfo> appWidgetProviders = new ArrayList<AppWidgetProviderInfo>();
        if (widgetInfo != null) {
            appWidgetProviders.addAll(widgetInfo.getProviderInfos());
            Logger.debug("Launcher.NewWidgetItemView", "openWidgetDetail = " + widgetInfo.getProviderInfos().size());
        }
        adapter = new WidgetListAdapter(context, appWidgetProviders);
        detailRecyclerView.setAdapter(adapter);
    }

    public FrameLayout getPreviewBg() {
        return previewBg;
    }

    public WidgetInfo getWidgetInfoWithApplicationTitle() {
        return this.widgetInfo;
    }

    @Override
    public void onClick(View view) {
        if (titleText != null) {
            Logger.debug("Launcher.NewWidgetItemView",
                    "onClick widget preview title = " + titleText.getText());
        }
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher != null) {
            VSDrawerContainerView vsDrawerContainerView = vsLauncher.getDrawerContainer();
            if (vsDrawerContainerView != null) {
                vsDrawerContainerView.showDetail(false, true);
            }
        }

        if (titleView != null && titleText != null) {
            titleView.setCenterText(titleText.getText());
        }
        if (titleView != null) {
            titleView.b();
            titleView.setLeftButtonIcon(2);
        }

        // Only groups whose isNew is true reach the listener, and this happens before the detail
        // list is rebuilt.
        if (clickListener != null && widgetInfo.isNew()) {
            clickListener.onNewWidgetClick(widgetInfo);
        }

        final LinearLayoutManager manager = new LinearLayoutManager(context);
        detailRecyclerView.setLayoutManager(manager);
        ArrayList<AppWidgetProviderInfo> appWidgetProviders = new ArrayList<AppWidgetProviderInfo>();
        if (widgetInfo != null) {
            appWidgetProviders.addAll(widgetInfo.getProviderInfos());
            Logger.debug("Launcher.NewWidgetItemView", "onClick = " + widgetInfo.getProviderInfos().size());
        }
        adapter = new WidgetListAdapter(context, appWidgetProviders);
        detailRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher == null) {
            return;
        }

        titleText = findViewById(R.id.new_widget_item_title);
        tipView = findViewById(R.id.view_new_tip);
        countText = findViewById(R.id.new_widget_item_count);
        iconView = findViewById(R.id.new_widget_item_content);
        previewBg = findViewById(R.id.new_widget_item_bg);

        // The whole row is the click target, and onClick opens the detail panel.
        setOnClickListener(this);
        setClickable(true);

        drawerContainer = vsLauncher.getDrawerContainer();
        if (drawerContainer != null) {
            widgetContainer = drawerContainer.getWidgetContainerView();
        }

        widgetDetail = widgetContainer.getWidgetDetail();
        titleView = widgetDetail.getDetailTitleContent();
        detailRecyclerView = widgetDetail.getWidgetDetailRecyclerView();
        detailContainer = drawerContainer.getDetailContainerView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            Logger.warn("Launcher.NewWidgetItemView", "onTouchEvent launcher is null , return false ");
            return false;
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Any check still pending from an earlier press is cancelled before a fresh one is
                // posted, so only the current press can fire a long click.
                gestureHelper.cancelLongPress();
                gestureHelper.postCheckForLongPress();
                break;
            case MotionEvent.ACTION_UP:
                // Once the long press has fired, the helper is left alone. Otherwise the pending
                // check is cancelled, so a short tap stays a tap.
                if (!gestureHelper.hasPerformedLongPress()) {
                    gestureHelper.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 60 pixels on each axis. Down at (100,100) and moved to
                // (150,170): dx 50 stays, dy 70 exceeds it, so the long press is cancelled.
                boolean isMovedX = Math.abs(x - downX) > 60;
                boolean isMovedY = Math.abs(y - downY) > 60;
                if (isMovedX || isMovedY) {
                    gestureHelper.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                gestureHelper.cancelLongPress();
                break;
            default:
                break;
        }
        // Always delegates to the base view, so ordinary click handling, and with it onClick,
        // still runs alongside the long-press check.
        return super.onTouchEvent(event);
    }

    /**
     * Returns true even when the presenter is null, so the long press is always consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (presenter == null) {
                return true;
            }
            Logger.debug("Launcher.NewWidgetItemView", "onLongClick");
            presenter.onWidgetLongClick(v);
            return true;
        }
    };
}
