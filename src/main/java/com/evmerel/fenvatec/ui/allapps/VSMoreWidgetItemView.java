/*
 * Turns the inflated "more widgets" text entry into a trigger that opens the launcher's shared
 * widget detail panel and fills it with the list given to setMoreWidget. onFinishInflate reaches
 * the detail panel's title bar and recycler view through the launcher singleton's drawer and
 * widget containers, then makes this view the click listener of the child text view. onClick
 * switches the drawer to the detail panel, copies the entry's text into the title bar and attaches
 * a new adapter over the stored list. setMoreWidget has to run before a click, because the list is
 * only read when the adapter is built.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.WidgetInfo;
import com.evmerel.fenvatec.util.log.Logger;
import com.vivo.vivotitleview.BbkTitleView;

import java.util.List;

public class VSMoreWidgetItemView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private VSDrawerContainerView drawerContainer = null;
    private VSAllWidgetContainerView widgetContainer = null;
    private VSWidgetDetail widgetDetail;
    private TextView moreWidgetView;
    private BbkTitleView titleView;
    private VSWidgetDetailRecyclerView detailRecyclerView = null;
    /**
     * Held by reference from setMoreWidget and handed to a new WidgetDetailAdapter on each click,
     * so changes made to it before the click are shown.
     */
    private List<WidgetInfo> widgetInfos;
    private WidgetDetailAdapter adapter = null;

    public VSMoreWidgetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMoreWidgetItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("Launcher.MoreWidgetItemView", "more widget click");

        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher != null) {
            VSDrawerContainerView vsDrawerContainerView = vsLauncher.getDrawerContainer();
            if (vsDrawerContainerView != null) {
                // The second argument is where the sibling item view passes its isAnim flag, so a
                // click here always opens the panel with animation.
                vsDrawerContainerView.showDetail(false, true);
            }
        }

        if (moreWidgetView != null) {
            Logger.debug("Launcher.MoreWidgetItemView", "AllWidgetItemView onClick, title = " + moreWidgetView.getText());
            titleView.setCenterText(moreWidgetView.getText());
        }

        titleView.setMainTitleViewCenter(true);
        titleView.b();
        titleView.setLeftButtonIcon(2);

        // The recycler view belongs to the shared detail panel that other item views also fill, so
        // each click installs its own layout manager and adapter in place of whatever was shown
        // before.
        final LinearLayoutManager manager = new LinearLayoutManager(context);
        detailRecyclerView.setLayoutManager(manager);
        adapter = new WidgetDetailAdapter(context, widgetInfos);
        detailRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FenvaTecLauncher vsLauncher = FenvaTecLauncher.getInstance();
        if (vsLauncher == null) {
            return;
        }

        drawerContainer = vsLauncher.getDrawerContainer();
        if (drawerContainer != null) {
            widgetContainer = drawerContainer.getWidgetContainerView();
        }

        // The click target is this child text view, not the whole layout, so taps outside the text
        // do not open the panel.
        moreWidgetView = findViewById(R.id.more_widget_show);

        widgetDetail = widgetContainer.getWidgetDetail();
        titleView = widgetDetail.getDetailTitleContent();
        detailRecyclerView = widgetDetail.getWidgetDetailRecyclerView();

        moreWidgetView.setClickable(true);
        moreWidgetView.setOnClickListener(this);
    }

    public void setMoreWidget(List<WidgetInfo> moreWidget) {
        this.widgetInfos = moreWidget;
    }
}
