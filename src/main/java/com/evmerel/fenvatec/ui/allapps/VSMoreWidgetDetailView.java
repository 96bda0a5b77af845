/*
 * A RelativeLayout for the widget detail screen: a title view above a RecyclerView inside a nested
 * scroll layout. After inflation the title's left button leaves the drawer's widget detail, and a
 * tap on the title centre smoothly scrolls the list to the top. Both getters return null until
 * onFinishInflate has run.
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

public class VSMoreWidgetDetailView extends RelativeLayout {

    private BbkTitleView titleContent = null;

    private VSWidgetDetailRecyclerView widgetDetailRecyclerView = null;

    public VSMoreWidgetDetailView(Context context) {
        this(context, null);
    }

    public VSMoreWidgetDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMoreWidgetDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BbkTitleView getDetailTitleContent() {
        return titleContent;
    }

    public VSWidgetDetailRecyclerView getWidgetDetailRecyclerView() {
        return widgetDetailRecyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must include these ids with matching types, or the casts or the
        // calls below fail.
        titleContent = (BbkTitleView) findViewById(R.id.more_widget_detail_title_content);
        widgetDetailRecyclerView = (VSWidgetDetailRecyclerView) findViewById(R.id.more_widget_detail_recycle_view);
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.more_nested_layout_all_widget_detail);
        nestedScrollLayout.setTopOverScrollEnable(true);
        widgetDetailRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        // The left button exits the widget detail through the launcher's drawer container.
        titleContent.setLeftButtonClickListener(view -> onLeftButtonClick(view));
        View centerView = titleContent.getCenterView();
        centerView.setOnClickListener(view -> onBackClick(view));
    }

    private static void onLeftButtonClick(View view) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // Does nothing when the launcher or its drawer container is absent; otherwise passes true
        // for both flags.
        if (launcher != null && launcher.getDrawerContainer() != null) {
            launcher.getDrawerContainer().exitMoreWidgetDetail(true,true);
        }
    }

    private void onBackClick(View view) {
        // A tap on the title's centre view scrolls the list smoothly back to the top.
        widgetDetailRecyclerView.scrollToTopSmooth();
    }
}
