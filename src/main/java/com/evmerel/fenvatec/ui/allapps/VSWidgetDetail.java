/*
 * Hosts the widget detail page: after XML inflation it binds a title bar and a widget list, sets
 * up overscroll, and wires two title-bar taps. The left button closes the widget detail through
 * the launcher's drawer container. Tapping the title's center view smoothly scrolls the list back
 * to its top through VSWidgetDetailRecyclerView.scrollToTopSmooth.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;
import com.vivo.vivotitleview.BbkTitleView;

public class VSWidgetDetail extends RelativeLayout {
    private BbkTitleView detailTitleContent = null;
    private VSWidgetDetailRecyclerView widgetDetailRecyclerView = null;
    private final VSDrawerContainerView drawerContainerView = null;

    public VSWidgetDetail(Context context) {
        this(context, null);
    }

    public VSWidgetDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSWidgetDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null until onFinishInflate has run; the same holds for the list getter below.
     */
    public BbkTitleView getDetailTitleContent() {
        return detailTitleContent;
    }

    /**
     * Get the widget detail list.
     *
     * @return VSWidgetDetailRecyclerView
     */
    public VSWidgetDetailRecyclerView getWidgetDetailRecyclerView() {
        return widgetDetailRecyclerView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        detailTitleContent =
                (BbkTitleView) findViewById(R.id.widget_detail_title_content);
        widgetDetailRecyclerView =
                (VSWidgetDetailRecyclerView) findViewById(R.id.widget_detail_recycle_view);
        // Top overscroll is enabled on the enclosing nested scroll layout while the list's own
        // overscroll effect is turned off, so pull-past-top feedback comes only from the outer
        // layout.
        NestedScrollLayout scrollLayout = findViewById(R.id.nested_layout_all_widget_detail);
        scrollLayout.setTopOverScrollEnable(true);
        widgetDetailRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The left-button handler uses no state of this view; it reaches the drawer through the
        // launcher singleton.
        detailTitleContent.setLeftButtonClickListener(VSWidgetDetail::onLeftButtonClick);
        detailTitleContent.getCenterView().setClickable(true);
        detailTitleContent.getCenterView().setOnClickListener(this::onCenterClick);
    }

    private static void onLeftButtonClick(View view) {
        FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getInstance();
        // Does nothing when either the launcher instance or its drawer container is null.
        if (fenvaTecLauncher != null && fenvaTecLauncher.getDrawerContainer() != null) {
            fenvaTecLauncher.getDrawerContainer().closeWidgetDetail(true, true);
        }
    }

    private void onCenterClick(View view) {
        widgetDetailRecyclerView.scrollToTopSmooth();
    }
}
