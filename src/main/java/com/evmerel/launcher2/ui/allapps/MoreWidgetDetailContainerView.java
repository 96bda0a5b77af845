package com.evmerel.launcher2.ui.allapps;

import app.drag.DragObject;
import app.drag.InfoItemView;
import app.launcher.contract.LauncherView;
import app.uninstall2.PresenterView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evmerel.launcher2.Launcher;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;

/**
 * The drawer's "more widgets" detail page, beside AllWidgetDetailContainerView. Widgets are
 * dragged out of it; its presenter (MoreWidgetDetailPresenter, set by the drawer as its last page)
 * handles the drag, and the drawer's controllers relayout it when the screen changes.
 */
public class MoreWidgetDetailContainerView extends FrameLayout implements PresenterView, LauncherView {
    /**
     * Null until setPresenter is called. It is public, so it can also be replaced directly without
     * the overloads.
     */
    public LauncherView presenter;

    public MoreWidgetDetailContainerView(Context context) {
        this(context, null);
    }

    public MoreWidgetDetailContainerView(Context context, AttributeSet attrs) {
        // 0 means no default style attribute.
        this(context, attrs, 0);
    }

    public MoreWidgetDetailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called after the screen size or the drawer's configuration changed.
     */
    public void updateLayout() {
        // Only schedules a measure and layout pass. The new size applies on the next frame, not
        // before this returns.
        requestLayout();
    }

    public void adapterLayout() {
        // Same as updateLayout.
        updateLayout();
    }

    @Override
    public void setPresenter(Object presenter) {
        // A presenter that is not a LauncherView throws ClassCastException here. Null passes the
        // cast and clears the presenter.
        setPresenter((LauncherView) presenter);
    }

    public void setPresenter(LauncherView presenter) {
        this.presenter = presenter;
    }

    @Override
    public LauncherView getPresenter() {
        return presenter;
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // Until a presenter is set, every callback here and below is dropped without effect.
        // Nothing is queued for later delivery.
        if (presenter != null) {
            presenter.onLayoutEvent(event);
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        if (presenter != null) {
            presenter.onThemeStyleChanged(themeStyle);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        if (presenter != null) {
            presenter.onLauncherStateChanged(oldState, state);
        }
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean isInteractive) {
        if (presenter != null) {
            presenter.onDragBegin(dragObject, isInteractive);
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean flung) {
        if (presenter != null) {
            presenter.onDragFinished(dragObject, flung);
        }
    }

    @Override
    public boolean accept(InfoItemView itemView) {
        // Returns false while no presenter is set, so the page accepts no item until one is
        // attached.
        return presenter != null && presenter.accept(itemView);
    }

    @Override
    public void onItemAdded(InfoItemView itemView) {
        if (presenter != null) {
            presenter.onItemAdded(itemView);
        }
    }

    /**
     * The page lists no items of its own.
     */
    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragStart(dragObject);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragEnd(dragObject);
        }
    }

    /**
     * A container, not an item: nothing is attached to it and it carries no item info.
     */
    @Override
    public void onAttachView(View view) {
    }

    @Override
    public View getItemView() {
        // Callers of getItemView and getInfo must handle null for this container.
        return null;
    }

    @Override
    public ItemInfo2 getInfo() {
        return null;
    }
}
