/*
 * One cell in the all-widgets search list: it shows a widget's label and preview, and a tap opens
 * the widget detail page for it. onFinishInflate finds the child views and walks from Launcher
 * through the drawer and widget containers to the detail page and its toolbar. bind fills the cell
 * for one widget and re-themes it. onClick fills the detail toolbar and pager, notifies the result
 * listener and reports the click. Touches drive a CheckLongPressHelper, which forwards long
 * presses to the AllWidgetsPresenter.
 */
package com.evmerel.launcher2.ui.allapps;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;
import com.torviria.widget.toolbar.VToolbar;

import app.launcher.accessibility.TalkBackManager;
import app.grid.CheckLongPressHelper;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.util3.AppWidgetUtils;
import app.util3.LauncherUtilities;
import app.workspace.AllWidgetsPresenter;

public class WidgetSingleItemView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "Launcher.WidgetSingleItemView";
    public Context context = null;

    public WidgetDetailAdapter detailAdapter = null;
    public DrawerContainerView drawerContainer = null;
    public WidgetDetail widgetDetail = null;
    public AllWidgetContainerView widgetContainer = null;
    public AppWidgetProviderInfo providerInfo;
    public TextView titleView = null;
    public ImageView previewView = null;
    public FrameLayout previewFrame = null;
    public WidgetInfo2 widgetInfo = null;

    /**
     * The detail page's title toolbar, not a view inside this cell; both onClick and applyTheme
     * restyle it.
     */
    public VToolbar toolbar;
    public int itemPosition = -1;
    public String source = "";
    public CheckLongPressHelper touchHandler;
    public AllWidgetsPresenter presenter;
    public AllWidgetSearchRecyclerAdapterOS2.WidgetClickListener resultListener;
    /**
     * Touch-down coordinates, -1 until the first ACTION_DOWN; onTouchEvent measures drag distance
     * from them.
     */
    public int downX = -1;
    public int downY = -1;
    /**
     * Calls the presenter only when one was found at construction and the widget is not hidden. It
     * returns true in every case, so the long click counts as handled even when nothing happens.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (null != presenter && !widgetInfo.isHidden()) {
                Logger.d(TAG, "onLongClick");
                presenter.handleItemLongClick(view);
            }
            return true;
        }
    };

    public WidgetSingleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSingleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Field initializers run before this body, so longClickListener is already set when the
        // helper receives it.
        touchHandler = new CheckLongPressHelper(this, longClickListener);
        // Without a Launcher instance or drawer container, the presenter stays null and long
        // presses do nothing.
        if (Launcher.getInstance() != null) {
            DrawerContainerView container = Launcher.getInstance().getDrawerContainer();
            if (container != null) {
                presenter = (AllWidgetsPresenter) container.getWidgetContainerView().getPresenter();
            }
        }
    }

    /**
     * Colours depend on two flags. With dark style on, the title colour and white toolbar title
     * are the same as in night mode, and only the preview background follows night mode. With dark
     * style off, night mode chooses between that same dark set and a light set with a black
     * toolbar title. That gives four preview backgrounds, one per flag combination. Each view is
     * null-checked because onFinishInflate may leave it unset.
     */
    public final void applyTheme() {
        if (LauncherEnvironmentManager.getInstance().isDarkStyleEnabled()) {
            if (previewFrame != null) {
                if (NightModeHelper.isNightMode()) {
                    previewFrame.setBackground(getResources().getDrawable(2131232873));
                } else {
                    previewFrame.setBackground(getResources().getDrawable(2131232875));
                }
            }
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(2131099690));
            }
            if (toolbar != null) {
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setNavigationIcon(2131232740);
            }
        } else {
            if (NightModeHelper.isNightMode()) {
                if (previewFrame != null) {
                    previewFrame.setBackground(getResources().getDrawable(2131232872));
                }
                if (titleView != null) {
                    titleView.setTextColor(getResources().getColor(2131099690));
                }
                if (toolbar != null) {
                    toolbar.setTitleTextColor(Color.WHITE);
                    toolbar.setNavigationIcon(2131232740);
                }
            } else {
                if (previewFrame != null) {
                    previewFrame.setBackground(getResources().getDrawable(2131232874));
                }
                if (titleView != null) {
                    titleView.setTextColor(getResources().getColor(2131099689));
                }
                if (toolbar != null) {
                    toolbar.setTitleTextColor(Color.BLACK);
                    toolbar.setNavigationIcon(2131232738);
                }
            }
        }
    }

    public void bind(WidgetInfo2 info, AppWidgetProviderInfo providerInfo, int previewDrawableIconSize, int itemPosition, String source, int minCellHsapn, int maxCellHspan, AllWidgetSearchRecyclerAdapterOS2.WidgetClickListener resultListener) {
        this.resultListener = resultListener;
        this.widgetInfo = info;
        this.providerInfo = providerInfo;
        this.itemPosition = itemPosition;
        this.source = source;
        if (providerInfo != null) {
            // Skips setText when the label is unchanged, which avoids a needless relayout when a
            // reused cell is rebound to the same widget.
            if (!TextUtils.equals(titleView.getText(), this.providerInfo.label)) {
                titleView.setText(this.providerInfo.label);
            }
            // A new holder for each bind, set to this bind's icon size before it loads the preview
            // into previewView.
            WidgetPreviewHolder widgetPreviewHolder = new WidgetPreviewHolder();
            widgetPreviewHolder.onConfigChanged(previewDrawableIconSize);
            widgetPreviewHolder.bindPreviewBitmap(providerInfo, previewView);
        }
        setContentDescription(LauncherUtilities.concatToString(providerInfo != null ? providerInfo.label : "", ",",
                context.getString(2131887533)));
        String clickTalkBackText = context.getString(2131887447);
        String longClickTalkBackText = context.getString(2131887531);
        // The last two arguments come from the span range. With min 2 and max 5 the difference is
        // 3, giving 2 + 3/2 = 3 and 3 % 2 = 1.
        TalkBackManager.setGridItemDelegate(this, clickTalkBackText, longClickTalkBackText, false, false, minCellHsapn + (maxCellHspan - minCellHsapn) / 2, (maxCellHspan - minCellHsapn) % 2);
        applyTheme();
    }

    /**
     * Static accessors; the delayed Runnable in onClick uses getToolbarOf to read the toolbar at
     * the moment it runs.
     */
    public static AllWidgetsPresenter getPresenterOf(WidgetSingleItemView widgetSingleItemView) {
        return widgetSingleItemView.presenter;
    }

    public static WidgetInfo2 getWidgetInfoOf(WidgetSingleItemView widgetSingleItemView) {
        return widgetSingleItemView.widgetInfo;
    }

    public static VToolbar getToolbarOf(WidgetSingleItemView widgetSingleItemView) {
        return widgetSingleItemView.toolbar;
    }

    public WidgetInfo2 getWidgetInfoWithApplicationTitle() {
        return this.widgetInfo;
    }

    public ImageView getWidgetPreview() {
        return this.previewView;
    }

    /**
     * Steps run in this order: open the detail page, mark the result clicked, fill and style the
     * toolbar, notify the listener, load the detail pager, then report. The report step reads
     * providerInfo and widgetInfo, so bind must have supplied them.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        if (titleView != null) {
            Logger.d(TAG, "onClick widget preview title = " + titleView.getText());
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
            if (drawerContainerView != null) {
                drawerContainerView.openWidgetDetail(false, true);
                drawerContainerView.setEnterDetail(true);
            }
        }
        if (widgetContainer != null) {
            widgetContainer.markResultClicked();
        }
        if (null != toolbar) {
            // Uses the widget's own title when it is non-empty, and the cell's label text
            // otherwise.
            if (null != widgetInfo && widgetInfo.getTitle() != null && !"".contentEquals(widgetInfo.getTitle())) {
                LauncherUtilities.setToolbarTitle(toolbar, widgetInfo.getTitle(), 16.0F);
            } else {
                if (null != titleView) {
                    LauncherUtilities.setToolbarTitle(toolbar, titleView.getText(), 16.0F);
                }
            }
        }
        if (toolbar != null) {
            if (NightModeHelper.isNightMode() || LauncherEnvironmentManager.getInstance().isDarkStyleEnabled()) {
                toolbar.setNavigationIcon(2131232740);
            } else {
                toolbar.setNavigationIcon(2131232738);
            }
            if (null != launcher) {
                // After 200 ms, sends a hover-enter accessibility event to the toolbar's
                // navigation button.
                launcher.getHandler().postDelayed(new Runnable() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void run() {
                        getToolbarOf(WidgetSingleItemView.this).getNavButtonView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            }
            toolbar.getNavButtonView().setContentDescription(getContext().getString(2131887277));
            toolbar.setContentDescription(titleView.getText() + context.getString(2131887472));
        }

        // The listener is told only for widgets whose isActivateTip is true.
        if (null != resultListener && widgetInfo.isActivateTip()) {
            resultListener.onWidgetClick(widgetInfo);
        }

        if (launcher != null && launcher.getDrawerContainer() != null) {
            launcher.getDrawerContainer().setFrom(7);
        }
        detailAdapter = new WidgetDetailAdapter(context, WidgetDetailAdapter.WidgetItemType.NewWidgetItem, widgetInfo);

        if (null != widgetDetail) {
            widgetDetail.setViewPagerAdapterWithInfo(detailAdapter, providerInfo);
        } else {
            Logger.d(TAG, "onClick: mWidgetDetail is null.");
        }

        // The variable named packageName holds the provider's label. reportWidgetResult receives
        // that label, along with the widget type, the provider's class name and the source set in
        // bind.
        String packageName = providerInfo.label;
        String type = String.valueOf(AppWidgetUtils.getWidgetTypeOf(providerInfo));
        String providerName = providerInfo.provider.getClassName();
        String source2 = source;
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetResult("1", source2, packageName, type, providerName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTheme();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup depends on a Launcher instance; without one, the child views stay null and
        // no click listener is set.
        Launcher instance = Launcher.getInstance();
        if (instance != null) {
            titleView = (TextView) findViewById(2131362625);
            previewView = (ImageView) findViewById(2131362621);
            previewFrame = (FrameLayout) findViewById(2131362624);
            applyTheme();
            setOnClickListener(this);
            setClickable(true);
            drawerContainer = instance.getDrawerContainer();
            // Any link of drawer container, widget container, widget detail and toolbar may be
            // missing, and each field after it is then left null.
            if (drawerContainer != null) {
                widgetContainer = drawerContainer.getWidgetContainerView();
            }
            widgetDetail = widgetContainer == null ? null : widgetContainer.getWidgetDetail();
            toolbar = widgetDetail == null ? null : widgetDetail.getDetailTitleContent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Launcher launcher = Launcher.getInstance();
        // Returning false without calling super means the cell consumes no touches, so neither
        // clicks nor long presses happen.
        if (launcher == null) {
            Logger.e(TAG, "onTouchEvent launcher is null , return false ");
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Cancels any check still pending from an earlier press before posting a new one.
                touchHandler.cancelLongPress();
                touchHandler.postCheckForLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = Math.abs(x - downX);
                int moveY = Math.abs(y - downY);
                // A drag of more than 60 pixels on either axis cancels the long press. From (100,
                // 100) to (150, 170) gives 50 and 70, and 70 exceeds 60.
                boolean xMoved = moveX > 60;
                boolean yMoved = moveY > 60;
                if (xMoved || yMoved) {
                    touchHandler.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Once the long press has fired it is left alone; otherwise lifting the finger
                // cancels the pending check.
                if (!touchHandler.isLongPressPerformed()) {
                    touchHandler.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchHandler.cancelLongPress();
                break;
            default:
                break;
        }
        // Every event goes on to super, which keeps normal click handling, and that is what calls
        // onClick.
        return super.onTouchEvent(event);
    }
}
