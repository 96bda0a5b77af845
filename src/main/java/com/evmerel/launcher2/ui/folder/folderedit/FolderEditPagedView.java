/*
 * A paged container for the folder edit pages that meets the edit view contract by forwarding item
 * binding, lookup, adding, collecting and removing to its presenter. The presenter also supplies
 * the cell layout for each page index. Cycle scrolling is turned off at construction, and each
 * scroll update fades the pages by their distance from the current position. updateLayout rescales
 * every icon for scaled content mode and sizes and pads the view from FolderLayoutManager's screen
 * ratios. setPresenter must come before any forwarding call.
 */
package com.evmerel.launcher2.ui.folder.folderedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.contract.FolderEditContract;
import com.evmerel.launcher2.ui.folderlayout.FolderLayoutManager;
import com.evmerel.launcher2.ui.folderlayout.FolderLayoutParams;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderEditPagedView extends PagedView implements FolderEditContract.EditView {

    /**
     * Null until setPresenter; every forwarding method dereferences it.
     */
    public FolderEditContract.Presenter presenter;

    public FolderEditPagedView(Context context) {
        this(context, null);
    }

    public FolderEditPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderEditPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableCycleScroll();//屏蔽循环
    }

    /**
     * Fades each page by its distance from where the scroll stands: the page in view is opaque, a
     * page one step or more away is at 30% alpha. progress runs from 0 (first page) to 1 (last).
     */
    private void updatePageTransition(float progress) {
        int count = getChildCount();
        // With one page or none, alphas are left untouched.
        if (count <= 1) {
            return;
        }
        float position = progress * (count - 1);
        for (int i = 0; i < count; i++) {
            float distance = Math.min(1f, Math.abs(position - i));
            getChildAt(i).setAlpha(1f - 0.7f * distance);
        }
    }

    // 屏蔽文件夹编辑页的循环
    private void disableCycleScroll() {
        setCycleScrollEnable(false);
    }

    @Override
    protected void onPageScrolled(float up) {
        updatePageTransition(up);
    }

    @Override
    public FolderEditCellLayout getCellLayout(int index) {
        // Pages come from the presenter, not from this view's own children.
        return presenter.getCellLayout(index);
    }

    @Override
    public View getPageAt(int index) {
        return getCellLayout(index);
    }

    public void updateLayout() {
        // The loop counts this view's children but fetches each page from the presenter, so the
        // presenter needs a layout for every child index.
        for (int i = 0; i < this.getChildCount(); i++) {
            FolderEditCellLayout cellLayout = getCellLayout(i);
            for (int cellY = 0; cellY < cellLayout.getCellCountY(); cellY++) {
                for (int cellX = 0; cellX < cellLayout.getCellCountX(); ++cellX) {
                    // Every occupied cell must hold an ItemIcon, or this cast throws.
                    ItemIcon icon = (ItemIcon) cellLayout.getShortcutsAndWidgets().getChildAtCell(cellX, cellY);
                    if (icon != null) {
                        // Scaled content shrinks icons to 70% and enters scaled mode; otherwise
                        // they return to full size and leave it.
                        if (Launcher.getLauncher().isContentScaled()) {
                            icon.setScaleX(0.7f);
                            icon.setScaleY(0.7f);
                            icon.enterScaledMode(false);
                        } else {
                            icon.setScaleX(1.0f);
                            icon.setScaleY(1.0f);
                            icon.exitScaledMode(false);
                        }

                    }
                }
            }
        }
        FolderLayoutManager flm = FolderLayoutManager.getInstance();
        // Refreshed before its params are read.
        flm.refresh();
        FolderLayoutParams flp = flm.getFolderLayoutParams();
        // The parent must supply MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        // With a screen height of 2000, a height ratio of 0.6 gives a height of 1200, and a top
        // margin ratio of 0.1 gives a margin of 200.
        layoutParams.height = (int) (flp.getScreenHeight() * flp.getHeightRatio());
        layoutParams.topMargin = (int) (flp.getScreenHeight() * flp.getTopMarginRatio());

        this.setLayoutParams(layoutParams);
        // Left and right padding are equal, taken from the screen width, while the vertical
        // padding is kept.
        int paddingHor = (int) (flp.getScreenWidth() * flp.getPaddingRatio());

        this.setPadding(paddingHor, this.getPaddingTop(), paddingHor, this.getPaddingBottom());

        this.requestLayout();
    }

    /** Shows the items through the presenter; see FolderEditContract.Presenter#bindItems. */
    public void bindItems(ArrayList<ItemInfo2> items, FolderInfo folderInfo) {
        presenter.bindItems(items, folderInfo);
    }

    public boolean containsItems(HashMap<ItemAttribute, ItemInfo2> hashMap) {
        return presenter.containsItems(hashMap);
    }

    @Override
    public boolean addItems(HashMap<ItemAttribute, ItemInfo2> hashMap) {
        return presenter.addItems(hashMap);
    }

    @Override
    public ArrayList<ItemInfo2> collectItems(ArrayList<ItemInfo2> result, FolderInfo folderInfo) {
        return presenter.collectItems(result, folderInfo);
    }

    @Override
    public boolean removeItems(HashMap<ItemAttribute, ItemInfo2> hashMap) {
        return presenter.removeItems(hashMap);
    }

    @Override
    public FolderEditContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(FolderEditContract.Presenter presenter) {
        this.presenter = presenter;
    }


}
