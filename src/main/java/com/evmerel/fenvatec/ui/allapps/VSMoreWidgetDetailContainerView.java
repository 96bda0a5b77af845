/*
 * A FrameLayout that hosts the widget-detail RecyclerView inside a nested scroll layout and passes
 * presenter and drag callbacks to an assigned Presenter. onFinishInflate looks up the child views,
 * so updateBottomMargin only works after inflation. Most forwarding methods call the presenter
 * without a null check, so setPresenter must be called before any click or drag reaches them.
 * Several interface callbacks are left empty.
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
import com.evmerel.fenvatec.data.model.event.DataChangeEvent;
import com.evmerel.fenvatec.data.model.event.ItemEvent;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.ui.base.DragListener;
import com.evmerel.fenvatec.ui.base.contract.Presenter;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.util.ArrayList;

public class VSMoreWidgetDetailContainerView  extends FrameLayout implements Presenter, DragListener {

    Presenter presenter;
    private RecyclerView recyclerView;

    public VSMoreWidgetDetailContainerView(Context context) {
        this(context, null);
    }

    public VSMoreWidgetDetailContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMoreWidgetDetailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateBottomMargin() {
        // The RecyclerView's layout params must be MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        ChangeStateManager changeManager = ChangeStateManager.getInstance();
        // With no launcher or outside multi-window mode, the margin is either a fixed 20 or the
        // state manager's bottom margin. In multi-window mode it is 0 unless the device enables
        // the multi-window margin.
        if (FenvaTecLauncher.getInstance() == null
                || !FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            if (changeManager.useFixedBottomMargin()) {
                // A raw pixel value, not converted from dp.
                lp.bottomMargin = 20;
            } else {
                lp.bottomMargin = changeManager.getBottomMargin();
            }
        } else {
            lp.bottomMargin = 0;
            if (DeviceUtils2.isMultiWindowBottomMarginEnabled()) {
                lp.bottomMargin = changeManager.getMultiWindowBottomMargin();
            }
        }
        recyclerView.setLayoutParams(lp);
    }

    @Override
    public void onViewClick(View v) {
        // Throws if no presenter has been set.
        presenter.onViewClick(v);
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        presenter.onDragEnter(dragObject);

    }

    @Override
    public boolean acceptDrag(DragItem dragItem) {
        return presenter.acceptDrag(dragItem);
    }

    @Override
    public void onDragExit(DragObject d) {
        presenter.onDragExit(d);
    }

    @Override
    public View getItemView() {
        // Returns null, as does getInfo, because the container is not a draggable item itself.
        return null;
    }

    @Override
    public ItemInfo getInfo() {
        return null;
    }

    @Override
    public void onDragStart(DragItem dragItem) {
        // The only forwarding callback that tolerates a missing presenter.
        if (presenter != null) {
            presenter.onDragStart(dragItem);
        }
    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void onDataChanged(DataChangeEvent dataChangeEvent) {

    }

    @Override
    public void onItemEvent(ItemEvent itemEvent) {

    }

    @Override
    public void onLauncherStateChanged(FenvaTecLauncher.LauncherState2 from, FenvaTecLauncher.LauncherState2 to) {

    }

    @Override
    public void onDrop(DragObject dragObject, boolean b) {
        presenter.onDrop(dragObject, b);
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean b) {
        presenter.onDropCompleted(dragObject, b);
    }

    @Override
    public Presenter getPresenter() {
        return this.presenter;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts, so passing anything that is not a Presenter throws ClassCastException.
        setPresenter((Presenter) presenter);
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.more_widget_detail_recycle_view);
        NestedScrollLayout nestedScrollLayout = (NestedScrollLayout) findViewById(R.id.more_nested_layout_all_widget_detail);
        // Overscroll at the top is handled by the nested scroll layout. The RecyclerView's own
        // overscroll is disabled, and it is not registered as a scroll container when the window
        // resizes for the soft keyboard.
        nestedScrollLayout.setTopOverScrollEnable(true);
        recyclerView.setScrollContainer(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
