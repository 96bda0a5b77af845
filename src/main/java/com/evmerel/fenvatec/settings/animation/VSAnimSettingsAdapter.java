/*
 * Splits a list of animation choices into ViewPager pages of four. Each page inflates an items
 * container, takes its slice of the model list and binds one inflated item per model. bindItems
 * stores each item view on its model, so selectItem and highlightItem can later walk the whole
 * model list and toggle every item that is currently bound. The item matching the initial selected
 * index starts highlighted and selected. Clicks go to the hosting activity when it is one of the
 * two animation settings screens.
 */
package com.evmerel.fenvatec.settings.animation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evmerel.launcher2.R;

import java.util.List;

/**
 * 动画设置界面adapter
 */
public class VSAnimSettingsAdapter extends PagerAdapter {

    private Activity activity;
    private List<AnimItemModel> items;
    private int pageCount;
    private int selectedIndex;

    public VSAnimSettingsAdapter(List<AnimItemModel> items, Activity activity, int selectedIndex) {
        this.items = items;
        this.activity = activity;
        // Four items per page, rounded up: 9 items give ceil(2.25) = 3 pages, and an empty list
        // gives 0. This is computed once, so later changes to the list do not change the page
        // count.
        this.pageCount = (int) Math.ceil(items.size() / 4.0f);
        this.selectedIndex = selectedIndex;
    }

    /**
     * The container is passed only as the parent for layout params and the view is not attached;
     * bindItems attaches it through container.addItem.
     */
    public VSAnimItem createItem(AnimItemModel model, VSAnimItemsContainer container) {
        VSAnimItem animItem = (VSAnimItem) LayoutInflater.from(activity)
                .inflate(R.layout.anim_item, container, false);
        animItem.bindModel(model);
        return animItem;
    }

    public void selectItem(int index) {
        for (AnimItemModel item : items) {
            VSAnimItem animItem = item.getAnimItem();
            if (animItem != null) {
                // Matches on each model's own index, not its list position. Models whose page has
                // not been instantiated have no item view yet and are skipped.
                animItem.setItemSelected(item.getIndex() == index);
            }
        }
    }

    public void bindItems(List<AnimItemModel> itemList, VSAnimItemsContainer container) {
        //add items
        for (int i = 0; i < itemList.size(); i ++) {
            AnimItemModel model = itemList.get(i);
            VSAnimItem item = createItem(model, container);
            model.setAnimItem(item);
            // Only the model whose index equals the selectedIndex given to the constructor starts
            // out highlighted and selected.
            if (model.getIndex() == selectedIndex) {
                item.setItemHighlighted(true);
                item.setItemSelected(true);
            }
            // Any other activity type leaves the item without a click listener from this method.
            if (activity instanceof VSLaunchExitappAnimSettings) {
                VSLaunchExitappAnimSettings launchExitappAnimSettings = (VSLaunchExitappAnimSettings) activity;
                item.setOnClickListener(launchExitappAnimSettings);
            } else if (activity instanceof VSUnlockAnimSettings) {
                VSUnlockAnimSettings unlockAnimSettings = (VSUnlockAnimSettings) activity;
                item.setOnClickListener(unlockAnimSettings);
            }
            // i is the slot within this page's slice, 0 to 3, not the model's overall index.
            container.addItem(item, i, 0);
        }
    }

    public void highlightItem(int index) {
        for (AnimItemModel item : items) {
            VSAnimItem animItem = item.getAnimItem();
            if (animItem != null) {
                animItem.setItemHighlighted(item.getIndex() == index);
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VSAnimItemsContainer itemsContainer = (VSAnimItemsContainer) LayoutInflater.from(container.getContext())
                .inflate(R.layout.anim_items_container, container, false);
        // For page 2 of 9 items, start is 8 and end is min(9, 12) = 9, so the last page holds one
        // item. subList is a view backed by the adapter's list.
        int start = position * 4;
        int end = Math.min(items.size(), start + 4);
        List<AnimItemModel> list = items.subList(start, end);
        bindItems(list, itemsContainer);
        container.addView(itemsContainer);
        return itemsContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
