/*
 * Hosts the all-apps widget detail list inside a nested scroll layout and forwards drag and item
 * handling to a presenter. onFinishInflate caches the widget height and the recycler view, and
 * lets the outer NestedScrollLayout over-scroll at the top while turning off the recycler's own
 * over-scroll. updateBottomMargin then sets the list's bottom margin from the launcher's window
 * mode. The data, item-event, refresh and state callbacks do nothing, and getItemView and getInfo
 * return null.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.data.change.event.DataChangeEvent;
import com.evmerel.fenvatec.data.change.event.ItemEvent;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.base.DragListener;
import com.evmerel.fenvatec.ui.base.contract.Presenter;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;

/**
 * VS：全部应用界面 Widget详情界面
 */

public class VSAllWidgetDetailContainerView extends FrameLayout implements Presenter, DragListener {
    private int widgetHeight;
    private RecyclerView recyclerView;

    public VSAllWidgetDetailContainerView(Context context) {
        this(context, null);
    }

    public VSAllWidgetDetailContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAllWidgetDetailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before updateBottomMargin, which reads recyclerView without a null check.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        widgetHeight = FenvaTecLauncherEnvironmentManager.getInstance().getWidgetHeight();
        recyclerView = (RecyclerView) findViewById(R.id.widget_detail_recycle_view);
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.nested_layout_all_widget_detail);
        nestedScrollLayout.setTopOverScrollEnable(true);
        // Over-scroll is left to the outer layout; the recycler itself draws none.
        recyclerView.setScrollContainer(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * In multi-window mode the margin is 0, or the multi-window margin when DeviceUtils2 reports
     * one. Otherwise it is 20 px when a fixed margin is requested, or else the configured bottom
     * margin. Example: outside multi-window, with useFixedBottomMargin false and getBottomMargin
     * returning 48, the margin becomes 48.
     */
    public void updateBottomMargin() {
        // Needs MarginLayoutParams; the same object is changed and set back so the view lays out
        // again with the new margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        ChangeStateManager changeStateManager = ChangeStateManager.getInstance();
        // A null launcher takes the else branch, the same as single-window mode.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            lp.bottomMargin = 0;
            if (DeviceUtils2.hasMultiWindowBottomMargin()) {
                lp.bottomMargin = changeStateManager.getMultiWindowBottomMargin();
            }
        } else {
            lp.bottomMargin = changeStateManager.useFixedBottomMargin() ? 20 : changeStateManager.getBottomMargin();
        }
        recyclerView.setLayoutParams(lp);
    }

    @Override
    public void onDataChanged(DataChangeEvent dataChangeEvent) {

    }

    @Override
    public void onItemEvent(ItemEvent itemEvent) {

    }

    @Override
    public void bindItems(ArrayList<ItemInfo> data) {

    }

    /**
     * Every drag callback except prepareDragItem calls the presenter without a null check, so
     * setPresenter must come first.
     */
    @Override
    public void onDragEnter(DragObject dragObject) {
        presenter.onDragEnter(dragObject);
    }

    @Override
    public void onDragStart(DragObject dragObject, boolean isInDragMode) {
        presenter.onDragStart(dragObject, isInDragMode);
    }

    @Override
    public void onDragEnd(DragObject dragObject, boolean isInDragMode) {
        presenter.onDragEnd(dragObject, isInDragMode);
    }

    @Override
    public boolean canDragItem(DragItem dragItem) {
        return presenter.canDragItem(dragItem);
    }

    @Override
    public void prepareDragItem(DragItem dragItem) {
        if (presenter != null)
            presenter.prepareDragItem(dragItem);
    }

    @Override
    public void onDrop(DragObject dragObject) {
        presenter.onDrop(dragObject);
    }

    @Override
    public void onLauncherStateChanged(FenvaTecLauncher.LauncherState2 state, FenvaTecLauncher.LauncherState2 oldState) {

    }

    @Override
    public void refresh() {
    }

    @Override
    public View getItemView() {
        return null;
    }

    @Override
    public ItemInfo getInfo() {
        return null;
    }

    @Override
    public void handleItemView(View v) {
        presenter.handleItemView(v);
    }

    /**
     * Package-visible; set through either setPresenter overload.
     */
    Presenter presenter;

    @Override
    public void setPresenter(Object o) {
        setPresenter((Presenter) o);
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }
}
