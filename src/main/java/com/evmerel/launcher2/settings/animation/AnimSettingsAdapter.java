/*
 * Splits a list of IconItem choices into pages of four for a RecyclerView, building one AnimItem
 * per choice into an AnimItemsContainer page. The choice whose getPosition() equals selectedIndex
 * is shown checked and clicked, with a "selected" accessibility prefix. updateSelection and
 * updateClicked later move the checked badge and the clicked highlight separately, finding the
 * views through the AnimItem stored back on each IconItem. Clicks go to the hosting activity when
 * it is one of the two settings screens.
 */
package com.evmerel.launcher2.settings.animation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.icon.IconItem;

import app.launcher.accessibility.TalkBackManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import java.util.List;

public class AnimSettingsAdapter extends RecyclerView.Adapter<AnimSettingsAdapter.ItemsPageViewHolder> {
    public List<IconItem> items;
    public Activity activity;
    public int pageCount;
    public int selectedIndex;
    public Context context;

    public AnimSettingsAdapter(List<IconItem> items, Activity activity, int selectedIndex) {
        this.items = items;
        this.activity = activity;
        // The page count is fixed here: 10 items give ceil(2.5) = 3 pages and an empty list gives
        // 0, so later changes to items do not change getItemCount.
        pageCount = (int) Math.ceil(items.size() / 4f);
        this.selectedIndex = selectedIndex;
        this.context = LauncherApplication.getInstance();
    }

    public void addItems(List<IconItem> items, AnimItemsContainer container) {
        for (int i = 0; i < items.size(); i++) {
            IconItem iconItem = items.get(i);
            AnimItem item = createItem(iconItem, container);
            // Links the model to its current view so the update methods can find it; a rebind
            // replaces the link with the new view.
            iconItem.setAnimItem(item);
            // Selection compares the item's own position value, not its index within this page or
            // the list.
            boolean selected = iconItem.getPosition() == selectedIndex;
            if (selected) {
                item.setChecked(true);
                item.setClicked(true);
                item.setContentDescription(context.getString(R.string.selected) + iconItem.getLabel());
            } else {
                item.setContentDescription(context.getString(R.string.space_and_colon) + iconItem.getLabel());
            }
            // Selected items get a null click description; the others get set_text.
            TalkBackManager.setClickDescription(item, null,
                    selected ? null : context.getString(R.string.set_text));
            // Any other activity type leaves the item without a click listener.
            if (activity instanceof LaunchExitappAnimSettings) {
                item.setOnClickListener((LaunchExitappAnimSettings) activity);
            } else if (activity instanceof UnlockAnimSettings) {
                item.setOnClickListener((UnlockAnimSettings) activity);
            }
            // i is the column within the page and the row is always 0, matching the container's
            // one-row grid; since a page holds at most four items, i stays within the four
            // columns.
            container.addViewAt(item, i, 0);
        }
    }

    public void updateSelection(int selectedIndex) {
        for (IconItem item : items) {
            AnimItem animItem = item.getAnimItem();
            if (animItem != null) {
                boolean isSelected = item.getPosition() == selectedIndex;
                // Only the checked badge and the accessibility text change here; the clicked
                // highlight is left to updateClicked.
                animItem.setChecked(isSelected);
                animItem.setContentDescription((isSelected ? context.getString(R.string.selected) : context.getString(R.string.space_and_colon)) + item.getLabel());
                TalkBackManager.setClickDescription(animItem, null,
                        isSelected ? null : context.getString(R.string.set_text));
            }
        }
    }

    public void updateClicked(int selectedIndex) {
        for (IconItem item : items) {
            AnimItem animItem = item.getAnimItem();
            if (animItem != null) {
                boolean isSelected = item.getPosition() == selectedIndex;
                // The counterpart of updateSelection for the highlight: the checked badge is left
                // as it is.
                animItem.setClicked(isSelected);
                animItem.setContentDescription((isSelected ? context.getString(R.string.selected) : context.getString(R.string.space_and_colon)) + item.getLabel());
                TalkBackManager.setClickDescription(animItem, null,
                        isSelected ? null : context.getString(R.string.set_text));
            }
        }
    }

    public AnimItem createItem(IconItem item, AnimItemsContainer container) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with the container as parent so layout params resolve, but not attached;
        // addViewAt attaches it.
        AnimItem animItem = (AnimItem) inflater.inflate(R.layout.settings_anim_item_layout, container, false);
        animItem.bind(item);
        return animItem;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsPageViewHolder holder, int position) {
        // each page holds up to four items
        int start = position * 4;
        // Page 2 of 10 items covers start 8 to end 10, so the last page may hold fewer than four
        // items.
        int end = Math.min(items.size(), start + 4);
        List<IconItem> subList = items.subList(start, end);
        // Items are added on every bind; views from an earlier bind are removed first so a recycled
        // page holds only this page's items.
        AnimItemsContainer container = (AnimItemsContainer) holder.container;
        container.removeAllViews();
        addItems(subList, container);
    }

    @NonNull
    @Override
    public ItemsPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemsPageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_page_container, parent, false));
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    public static class ItemsPageViewHolder extends RecyclerView.ViewHolder {
        public View container;

        public ItemsPageViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView;
        }
    }
}
