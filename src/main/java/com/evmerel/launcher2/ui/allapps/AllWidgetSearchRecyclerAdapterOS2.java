/*
 * Feeds a RecyclerView of widget search results, turning each WidgetGroupInfo into one of four row
 * kinds chosen from its expanded and checked flags. updateData swaps in a new list and query but
 * does not notify the RecyclerView, so the caller has to trigger a refresh afterwards.
 * onCreateViewHolder inflates a view for each row kind. onBindViewHolder recomputes the kind for
 * the position and binds the matching view with the view mode, query and click listener.
 * sortWidgets orders a list passed in by the caller with WidgetComparator; it does not touch the
 * adapter's own items.
 */
package com.evmerel.launcher2.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.data.info.WidgetGroupInfo;
import com.evmerel.launcher2.data.info.WidgetInfo2;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.widget.PendingAddWidgetInfo;

import app.util3.AppWidgetUtils;

import app.util3.AlphabetUtils;

import app.grid.RegionPointUtil;

import log2.Logger;

public class AllWidgetSearchRecyclerAdapterOS2 extends RecyclerView.Adapter<AllWidgetSearchRecyclerAdapterOS2.WidgetViewHolder> {
    private static final String TAG = "Launcher.AllWidgetSearchRecyclerAdapterOS2";

    /**
     * Defaults to a listener that ignores clicks, so bind calls get a non-null listener unless a
     * caller assigns null.
     */
    public WidgetClickListener clickListener;
    public Context context;
    public List<WidgetGroupInfo> items = new ArrayList<>();
    public LayoutInflater inflater;
    public String query = "";
    public int viewMode = 0;
    /**
     * Adapter position of the first single-widget row that was bound, or -1 before any such bind.
     * Once set it keeps that value and is passed to every single-widget bind.
     */
    public int firstWidgetPosition = -1;

    public AllWidgetSearchRecyclerAdapterOS2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The view mode is read once here; rows bound later still use this value.
        viewMode = LauncherEnvironmentManager.getInstance().getViewMode();
        clickListener = new WidgetClickListener() {
            @Override
            public void onWidgetClick(WidgetInfo2 info) {

            }
        };
    }

    public void updateData(List<WidgetGroupInfo> newItems, String query) {
        // Copies the elements into the adapter's own list, so later changes to newItems do not
        // alter what is shown.
        items.clear();
        items.addAll(newItems);
        this.query = query;
    }

    // 3: first title row, 4: other title rows, 1: widget group, 2: single widget
    @Override
    public int getItemViewType(int position) {
        // Expanded takes precedence over checked: an expanded item gives 3 at position 0 and 4
        // anywhere else, whatever its checked flag.
        if (items.get(position).isExpanded()) {
            return position == 0 ? 3 : 4;
        }

        if (items.get(position).isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.d(TAG, "onCreateViewHolder viewType:" + viewType);
        WidgetViewHolder holder = null;
        // Each case inflates its own layout resource and casts the root to the view class its row
        // kind expects. The holder constructor overload picked by that static type fills exactly
        // one of the holder's view fields. Any other viewType leaves the holder null.
        switch (viewType) {
            case 1:
                WidgetGroupItemView groupItemView = (WidgetGroupItemView) inflater.inflate(2131558463, parent, false);
                holder = new WidgetViewHolder(groupItemView);
                break;
            case 2:
                WidgetSingleItemView item = (WidgetSingleItemView) inflater.inflate(2131558465, parent, false);
                holder = new WidgetViewHolder(item);
                break;
            case 3:
                WidgetSearchResultTitleView titleView = (WidgetSearchResultTitleView) inflater.inflate(2131558467, parent, false);
                holder = new WidgetViewHolder(titleView);
                break;
            case 4:
                WidgetSearchResultTitleView titleView1 = (WidgetSearchResultTitleView) inflater.inflate(2131558466, parent, false);
                holder = new WidgetViewHolder(titleView1);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        // The type is recomputed from the current item, so it must still match the type the holder
        // was created with, or the holder field read below is null.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            holder.groupView.bind(items.get(position), viewMode, query, clickListener);
        } else if (viewType == 2) {
            AppWidgetProviderInfo info = items.get(position).getProviderInfo();
            // Only the first single-widget bind sets this value; later binds pass it on unchanged
            // alongside their own position.
            if (firstWidgetPosition == -1) {
                firstWidgetPosition = position;
            }
            WidgetSingleItemView view = holder.singleView;
            view.bind(items.get(position).getParentItem(), items.get(position).getProviderInfo(), viewMode, items.get(position).getPosition(), query, firstWidgetPosition, position, clickListener);
            // The tag carries a pending-add widget info built from the provider info and titled
            // with the provider's label, for code that later reads the row's tag. The position is
            // stored separately under a keyed tag.
            ItemInfo2 itemInfo = new PendingAddWidgetInfo(info, null, null);
            itemInfo.setCustomTitle(items.get(position).getProviderInfo().label);
            holder.singleView.setTag(itemInfo);
            view.setTag(83886080, position);

        } else if (viewType == 3 || viewType == 4) {
            holder.titleView.bindTitle(items.get(position));
        }
    }

    /**
     * Sorts the given list in place, not the adapter's items. An exception thrown while sorting is
     * logged as a warning and not rethrown.
     */
    public void sortWidgets(List<WidgetGroupInfo> allWidgetList) {
        try {
            Collections.sort(allWidgetList, new WidgetComparator());
        } catch (Exception e) {
            Logger.w(TAG, "sortWidget", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Wraps one of three row views. Each constructor sets only its own field and leaves the other
     * two null, so bind code must read the field that matches the row kind.
     */
    public static class WidgetViewHolder extends RecyclerView.ViewHolder {

        public WidgetGroupItemView groupView;
        public WidgetSingleItemView singleView;
        public WidgetSearchResultTitleView titleView;

        public WidgetViewHolder(@NonNull WidgetSingleItemView itemView) {
            super(itemView);
            singleView = itemView;
        }

        public WidgetViewHolder(@NonNull WidgetGroupItemView itemView) {
            super(itemView);
            groupView = itemView;
        }

        public WidgetViewHolder(WidgetSearchResultTitleView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }

    public interface WidgetClickListener {
        void onWidgetClick(WidgetInfo2 widgetInfo);
    }

    /**
     * Orders groups by these keys in turn: null before non-null, then ascending getType, then
     * checked before unchecked. Two checked groups compare by subtitle (or title when the subtitle
     * is empty) if their subtitles start with different characters, and otherwise by folder layout
     * type. Two unchecked groups put a null provider info first, then compare widget type, then
     * collated sort label, and for equal labels the first span value and then the second.
     */
    public static class WidgetComparator implements Comparator<WidgetGroupInfo> {
        public final Collator collator;

        public WidgetComparator() {
            // Label comparisons follow the collation rules of the Chinese locale, whatever the
            // device locale is.
            collator = Collator.getInstance(Locale.CHINA);
        }

        @Override
        public int compare(WidgetGroupInfo lhs, WidgetGroupInfo rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            if (lhs.getType() != rhs.getType()) {
                return lhs.getType() < rhs.getType() ? -1 : 1;
            }
            if (lhs.isChecked() != rhs.isChecked()) {
                // When the flags differ, the checked one sorts first; e.g. a checked lhs against
                // an unchecked rhs returns -1.
                return !lhs.isChecked() ? 1 : -1;
            }
            if (lhs.isChecked() && rhs.isChecked()) {
                String lhsLabel = lhs.getFolderItem().getSubtitle();
                String rhsLabel = rhs.getFolderItem().getSubtitle();
                // Subtitles that share a first character are not compared further by text. Only
                // the layout type separates them, so equal layout types count as equal groups.
                if (lhsLabel.charAt(0) != rhsLabel.charAt(0)) {
                    String lhsLabel1 = lhs.getFolderItem().getTitle().toString();
                    String rhsLabel1 = rhs.getFolderItem().getTitle().toString();

                    return collator.compare(TextUtils.isEmpty(lhsLabel) ? lhsLabel1 : lhsLabel, TextUtils.isEmpty(rhsLabel) ? rhsLabel1 : rhsLabel);
                } else {
                    if (lhs.getFolderItem().getLayoutType() == rhs.getFolderItem().getLayoutType()) {
                        return 0;
                    }
                    return lhs.getFolderItem().getLayoutType() < rhs.getFolderItem().getLayoutType() ? -1 : 1;
                }
            }
            if (!lhs.isChecked() && !rhs.isChecked()) {
                if (lhs.getProviderInfo() == null && rhs.getProviderInfo() == null) {
                    return 0;
                }
                if (lhs.getProviderInfo() == null) {
                    return -1;
                }
                if (rhs.getProviderInfo() == null) {
                    return 1;
                }
                int typeLeft = AppWidgetUtils.getWidgetTypeOf(lhs.getProviderInfo());
                int typeRight = AppWidgetUtils.getWidgetTypeOf(rhs.getProviderInfo());
                if (typeLeft < typeRight) {
                    return -1;
                }
                if (typeLeft > typeRight) {
                    return 1;
                }
                // Labels pass through AlphabetUtils.getSortLabel before collation, so the order
                // follows the sort labels.
                String lhsLabel = AlphabetUtils.getSortLabel(lhs.getProviderInfo().label);
                String rhsLabel = AlphabetUtils.getSortLabel(rhs.getProviderInfo().label);
                // Only widgets with the same label are ordered further, by their spans
                if (collator.compare(lhsLabel, rhsLabel) == 0) {
                    // Provider tags are looked up by the provider's component name and passed with
                    // the provider info to get the two-element span array.
                    String lTags = WidgetMenuModel.getInstance().getProviderTags().get(lhs.getProviderInfo().provider);
                    String rTags = WidgetMenuModel.getInstance().getProviderTags().get(rhs.getProviderInfo().provider);
                    int[] outLeftSpans = RegionPointUtil.getSpanWithSize(lhs.getProviderInfo(), lTags);
                    int[] outRightSpans = RegionPointUtil.getSpanWithSize(rhs.getProviderInfo(), rTags);
                    // Example: equal labels with spans {2,2} and {4,1} compare 2 against 4 and
                    // return -1, so the first widget sorts first. The second span value is checked
                    // only when the first values match.
                    int leftHSpan = outLeftSpans[0];
                    int rightHSpan = outRightSpans[0];
                    if (leftHSpan == rightHSpan) {
                        int leftVSpan = outLeftSpans[1];
                        int rightVSpan = outRightSpans[1];
                        if (leftVSpan == rightVSpan) {
                            return 0;
                        }
                        return leftVSpan < rightVSpan ? -1 : 1;
                    }
                    return leftHSpan < rightHSpan ? -1 : 1;
                }
                return collator.compare(lhsLabel, rhsLabel);
            }
            // Every checked/unchecked combination returns above, so this is not reached.
            return 0;
        }
    }
}
