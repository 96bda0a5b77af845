/*
 * Shows one entry of the all-apps widget list and opens its detail pages. Through the launcher's
 * drawer, onFinishInflate finds the row views, the level-two widget detail and the level-three
 * "more" detail, with their title bars and lists. bindWidget copies a WidgetInfo's title, icon,
 * count, new tip and provider list into the row. A click picks a level from the row's parent,
 * updates that level's title bar and shows the page. It then gives the page's list a new
 * LinearLayoutManager and a WidgetAdapter over a copy of the providers. isInMoreDetail and adapter
 * carry the last choice from onClick to openWidgetDetail.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.WidgetInfo;
import com.evmerel.fenvatec.util.LogUtils2;
import com.vivo.vivotitleview.BbkTitleView;

import java.util.ArrayList;

/**
 * VS：全部应用界面 Widget列表 Item
 */

public class VSAllWidgetItemView extends RelativeLayout implements View.OnClickListener {
    private VSDrawerContainerView drawerContainer = null;
    private VSAllWidgetContainerView widgetContainer = null;
    private Context context;

    private TextView titleView;
    private View newTipView;
    private ImageView iconView;//应用图标
    private TextView countView;//数量
    private ImageView arrowView;

    private VSWidgetDetail widgetDetail;
    private BbkTitleView titleBar;
    private VSWidgetDetailRecyclerView widgetDetailRecyclerView = null;
    /**
     * Replaced each time a detail page is opened; bindWidget only touches it when one already
     * exists.
     */
    private WidgetAdapter adapter = null;
    /**
     * The row's own list of the bound providers: cleared and refilled on each bind, and copied
     * again into every new adapter.
     */
    private ArrayList<AppWidgetProviderInfo> widgetProviderInfos = new ArrayList<AppWidgetProviderInfo>();

    private VSMoreWidgetDetailView moreWidgetDetail;
    private BbkTitleView moreTitleBar;
    private VSWidgetDetailRecyclerView moreRecyclerView = null;

    private WidgetInfo widgetInfo;
    private WidgetAdapter2.OnNewWidgetClickListener listener;

    private int iconRadius;
    /**
     * Set only in onClick, from where the clicked row sits; openWidgetDetail reads it to pick
     * adapter type 3 or 2.
     */
    private boolean isInMoreDetail;

    public VSAllWidgetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAllWidgetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Radius in pixels, read once here and used by the outline provider.
        iconRadius = context.getResources().getDimensionPixelOffset(R.dimen.all_widget_normal_widget_icon_radius);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // Without a launcher no view is looked up, so every view field stays null; bindWidget
        // relies on this setup having run.
        if (launcher == null) {
            return;
        }
        drawerContainer = launcher.getDrawerContainer();
        if (drawerContainer != null) {
            widgetContainer = drawerContainer.getWidgetContainerView();
        }
        iconView = (ImageView) findViewById(R.id.image_icon);
        setRoundImageView(iconView);
        titleView = (TextView) findViewById(R.id.text_title);
        newTipView = findViewById(R.id.view_new_tip);
        countView = (TextView) findViewById(R.id.text_count);
        arrowView = (ImageView) findViewById(R.id.image_arrow);

        // Detail pages are wired only when the drawer has a widget container; otherwise both title
        // bars and both detail lists stay null.
        if (widgetContainer != null) {
            //二级界面
            widgetDetail = widgetContainer.getWidgetDetail();
            titleBar = widgetDetail.getDetailTitleContent();
            widgetDetailRecyclerView = widgetDetail.getWidgetDetailRecyclerView();

            //三级界面
            moreWidgetDetail = widgetContainer.getMoreWidgetDetail();
            moreTitleBar = moreWidgetDetail.getDetailTitleContent();
            moreRecyclerView = moreWidgetDetail.getWidgetDetailRecyclerView();
        }

        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Example: with a title width resource of 200 px and a tip 40 px wide, the limit is 160 px.
     * Before the tip is laid out its width is 0, and the full 200 px is used.
     */
    private void updateTitleMaxWidth(boolean hasNew) {
        if (titleView != null) {
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.all_widget_normal_widget_title_width);
            if (hasNew) {
                maxWidth -= newTipView.getWidth();
            }
            titleView.setMaxWidth(maxWidth);
        }
    }

    private void setRoundImageView(final ImageView iconView) {
        iconView.setClipToOutline(true);
        // The outline is read from the icon's current size each time it is requested, so it
        // follows later resizes with a fixed corner radius.
        iconView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, iconView.getWidth(), iconView.getHeight(), iconRadius);
            }
        });

    }

    /**
     * Type 3 hides the new tip and leaves the title's maximum width unchanged. Any other type
     * shows the tip only for new widgets and narrows the title to fit it.
     */
    public void bindWidget(WidgetInfo widgetInfo, int type, WidgetAdapter2.OnNewWidgetClickListener listener) {
        this.listener = listener;
        this.widgetInfo = widgetInfo;
        countView.setText(String.valueOf(widgetInfo.getWidgetCount()));
        if (type == 3) {
            newTipView.setVisibility(View.GONE);
        } else {
            boolean isNew = widgetInfo.isNew();
            newTipView.setVisibility(isNew ? View.VISIBLE : View.GONE);
            updateTitleMaxWidth(isNew);//更新标题最大宽度
        }

        titleView.setText(widgetInfo.getTitle());
        iconView.setImageBitmap(widgetInfo.getIcon());
        widgetProviderInfos.clear();
        widgetProviderInfos.addAll(widgetInfo.getWidgetProviderInfos());
        LogUtils2.Logger.log("Launcher.AllWidgetItemView", "setWidgetProviderInfoList mWidgetProviderInfoList size = " + widgetProviderInfos.size());
        // e() is called only on an adapter left from an earlier opening; each adapter holds its
        // own copy of the provider list.
        if (adapter != null) adapter.e();
        // Marked as viewed only after isNew has been read above for the tip.
        widgetInfo.setViewed(true);
    }

    /**
     * Always shows the level-two page, yet the adapter type follows isInMoreDetail from the last
     * click: 3 when that click was on a row inside a detail list. Needs widgetDetailRecyclerView,
     * which is set only when a widget container was found at inflation.
     */
    public void openWidgetDetail(boolean needAnimation) {
        LogUtils2.Logger.log("Launcher.AllWidgetItemView", "openWidgetDetail isAnim " + needAnimation);
        if (titleView != null) {
            LogUtils2.Logger.log("Launcher.AllWidgetItemView", "openWidgetDetail widget preview title = " + titleView.getText());
        }

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            VSDrawerContainerView drawerContainer = launcher.getDrawerContainer();
            if (drawerContainer != null) {
                drawerContainer.showWidgetDetail(false, needAnimation);
            }
        }
        if (titleBar != null) {
            if (titleView != null) {
                titleBar.setCenterText(titleView.getText());
            }
            titleBar.b();
            titleBar.setLeftButtonIcon(2);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        widgetDetailRecyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<AppWidgetProviderInfo> tempDatas = new ArrayList<AppWidgetProviderInfo>();
        if (widgetProviderInfos != null) {
            tempDatas.addAll(widgetProviderInfos);
            LogUtils2.Logger.log("Launcher.AllWidgetItemView", "openWidgetDetail = " + widgetProviderInfos.size());
        }
        adapter = new WidgetAdapter(context, tempDatas, isInMoreDetail ? 3 : 2);
        widgetDetailRecyclerView.setAdapter(adapter);
    }

    public WidgetInfo getWidgetInfoWithApplicationTitle() {
        return widgetInfo;
    }


    /**
     * Example: a row whose parent is a VSWidgetDetailRecyclerView sets isInMoreDetail to true,
     * shows the more page and fills moreRecyclerView with a type 3 adapter. Any other row sets it
     * to false, shows the detail page with a type 2 adapter and reports new widgets to the
     * listener.
     */
    @Override
    public void onClick(View v) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }

        if (titleView != null) {
            LogUtils2.Logger.log("Launcher.AllWidgetItemView", "AllWidgetItemView onClick, title = " + titleView.getText());
            if (getParent() instanceof VSWidgetDetailRecyclerView) {//小组件二级界面
                // If the matching title bar is null, isInMoreDetail is not updated and keeps the
                // value from the previous click.
                if (moreTitleBar != null) {
                    isInMoreDetail = true;
                    moreTitleBar.setCenterText(titleView.getText());
                    moreTitleBar.b();
                    moreTitleBar.setLeftButtonIcon(2);
                    moreTitleBar.setMainTitleViewCenter(true);
                }
            } else {
                if (titleBar != null) {
                    isInMoreDetail = false;
                    titleBar.setCenterText(titleView.getText());
                    titleBar.b();
                    titleBar.setLeftButtonIcon(2);
                    titleBar.setCenterText(titleView.getText());
                }
            }
        }

        LogUtils2.Logger.log("Launcher.AllWidgetItemView", "isNeedIntoMoreDetail：" + isInMoreDetail);
        //显示进入的详情二级页面还是三级页面
        VSDrawerContainerView drawerContainer = launcher.getDrawerContainer();
        if (drawerContainer != null) {
            if (isInMoreDetail) {//判断是否需要进入二级页面的更多
                drawerContainer.showMoreWidgetDetail(false, true);
                //加载三级界面数据
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                moreRecyclerView.setLayoutManager(linearLayoutManager);
                ArrayList<AppWidgetProviderInfo> tempDatas = new ArrayList<AppWidgetProviderInfo>();
                tempDatas.addAll(widgetProviderInfos);
                adapter = new WidgetAdapter(context, tempDatas, 3);
                moreRecyclerView.setAdapter(adapter);
            } else {
                drawerContainer.showWidgetDetail(false, true);
                //加载二级界面数据
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                widgetDetailRecyclerView.setLayoutManager(linearLayoutManager);
                ArrayList<AppWidgetProviderInfo> tempDatas = new ArrayList<AppWidgetProviderInfo>();
                tempDatas.addAll(widgetProviderInfos);
                adapter = new WidgetAdapter(context, tempDatas, 2);
                widgetDetailRecyclerView.setAdapter(adapter);
                // Only the level-two path reports a click on a new widget, and only when
                // bindWidget was given a listener.
                if (widgetInfo.isNew() && listener != null) {
                    listener.onNewWidgetClick(widgetInfo);
                }
            }
        }
    }

}
