/*
 * Shows a rounded card holding a title and a vertical list of recommendation entries, and passes
 * taps on entries to one listener. The constructor inflates the layout and attaches a
 * RecommendAdapter with a back reference to this view. The adapter uses that reference to refresh
 * the system style before creating each row, then colors the row from the static theme color. The
 * same refresh runs whenever visibility changes to VISIBLE, updating that shared color and the
 * corner radius read by the container's outline provider.
 */
package com.torviria.widget.recommend;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drawable.ItemBackgroundDrawable;

public class VRecommendView extends FrameLayout {
    public TextView titleView;
    public RecommendAdapter adapter;
    public int defaultColor;
    /**
     * Static, so all instances and adapters share one color; the last setThemeColor call from any
     * instance wins.
     */
    public static int sThemeColor;

    public static int getThemeColor() {
        return sThemeColor;
    }

    public static int setThemeColor(int systemColorOS4) {
        return sThemeColor = systemColorOS4;
    }
    /**
     * Container corner radius in pixels; set from the dimen resource in initView and possibly
     * replaced by updateSystemStyle.
     */
    public int cornerRadius;

    public VRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.torviria_recommend_view_layout_rom13_5, this, true);
        cornerRadius = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_recommend_container_corner_radius_rom13_5);
        View container = findViewById(R.id.recommend_container);
        container.setBackgroundColor(VResUtils.getColor(context, R.color.torviria_recommend_background_color_rom13_5));
        container.setClipToOutline(true);
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the field through getCornerRadius each time an outline is built, so a
                // radius changed by updateSystemStyle is used on the next outline pass instead of
                // the value from construction.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), getCornerRadius());
            }
        });

        // Kept as the fallback that setViewDefaultColor restores when the system supplies no
        // color; it also seeds the shared theme color.
        defaultColor = VThemeIconUtils.getThemeMainColor(context);
        setThemeColor(defaultColor);
        titleView = findViewById(R.id.recommend_title);
        VTextWeightUtils.setTextWeight65((TextView) titleView);
        float mergedRomVersion = VRomVersionUtils.getMergedRomVersion(context);
        // Example: a merged ROM version of 13.5 takes the rom13_5 title color, while 14.0 and
        // above take the rom14_0 one.
        if ( mergedRomVersion< 14.0f) {
            titleView.setTextColor(VResUtils.getColor(context, R.color.torviria_recommend_title_text_color_rom13_5));
        } else {
            titleView.setTextColor(VResUtils.getColor(context, R.color.torviria_recommend_title_text_color_rom14_0));
        }
        RecyclerView recyclerView = findViewById(R.id.recommend_content);
        adapter = new RecommendAdapter();
        adapter.recommendView = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * Recomputes the shared theme color through whichever callback VThemeIconUtils invokes, then
     * the corner radius if the system fillet is followed; only fields change, so existing rows
     * keep their colors.
     */
    public final void updateSystemStyle() {
        VThemeIconUtils.setSystemColorOS4(context, VThemeIconUtils.getFollowSystemColor(), new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorOS4) {
                // Day mode takes index 2 and night mode index 1, so the array needs at least three
                // entries on the day path.
                setThemeColor(systemColorOS4[2]);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorOS4) {
                setThemeColor(systemColorOS4[1]);
            }

            @Override
            public void setSystemColorRom13AndLess(float alphaFactor) {
                int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                // A value of -1 counts as no system color and leaves the current theme color
                // unchanged.
                if (systemPrimaryColor != -1) {
                    setThemeColor(systemPrimaryColor);
                }
            }

            @Override
            public void setViewDefaultColor() {
                setThemeColor(getDefaultColor());
            }
        });
        if (VThemeIconUtils.getFollowSystemFillet()) {
            int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
            // Maps the fillet level to a dp radius: 0 gives 4, 2 gives 17, 3 gives 24, and any
            // other level, 1 included, gives 12; e.g. level 2 becomes dp2Px(17.0f) pixels.
            switch (systemFilletLevel) {
                case 0:
                    cornerRadius = VPixelUtils.dp2Px(4.0f);
                    break;
                case 2:
                    cornerRadius = VPixelUtils.dp2Px(17.0f);
                    break;
                case 3:
                    cornerRadius = VPixelUtils.dp2Px(24.0f);
                    break;
                default:
                    cornerRadius = VPixelUtils.dp2Px(12.0f);
                    break;
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible triggers a refresh, so system color or fillet changes made while
        // hidden are picked up on the next show.
        if (visibility == VISIBLE) {
            updateSystemStyle();
        }
    }

    public void setRecommendItems(@NonNull RecommendClickInfo... items) {
        adapter.setItems(items);
    }

    public static class RecommendAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Owned by the adapter; setItems copies element references in, so later changes to the
         * caller's array do not reach it.
         */
        public List<RecommendClickInfo> items = new ArrayList<>();
        public VRecommendView recommendView;
        public OnRecommendItemClickListener itemClickListener;

        public RecommendAdapter() {
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The row layout's root must be a TextView, because it is cast and used directly as
            // the holder's view.
            TextView titleView = (TextView) inflater.inflate(R.layout.torviria_recommend_list_item_rom13_5, parent, false);
            if (recommendView != null) {
                recommendView.updateSystemStyle();
            }
            // Color is set only when a holder is created; recycled holders keep the color from
            // their creation.
            titleView.setTextColor(VRecommendView.getThemeColor());
            VTextWeightUtils.setTextWeight60(titleView);
            VViewUtils.setTextViewLineHeight(titleView, VResUtils.getDimensionPixelSize(parent.getContext(),R.dimen.torviria_recommend_list_item_text_line_height_rom13_5));
            titleView.setBackground(new ItemBackgroundDrawable(parent.getContext()));
            return new ItemViewHolder(titleView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            RecommendClickInfo item = items.get(position);
            holder.titleView.setText(item.getTitle());
            // A new listener per bind captures this position's item; itemClickListener is read at
            // click time, so a callback set after binding still receives clicks.
            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Null or empty input leaves the list empty; notifyDataSetChanged runs in every case so
         * the list redraws from scratch.
         */
        public void setItems(RecommendClickInfo... items) {
            this.items.clear();
            if (items != null && items.length > 0) {
                this.items.addAll(Arrays.asList(items));
            }
            notifyDataSetChanged();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(@NonNull TextView itemView) {
            super(itemView);
            titleView = itemView;
        }
    }

    /**
     * The listener is stored on the adapter and shared by all rows; a later call replaces it.
     */
    public void setRecommendItemClickCallback(@NonNull OnRecommendItemClickListener onItemClickListener) {
        if (adapter!=null){
            adapter.itemClickListener=onItemClickListener;
        }else{
            VLogUtils.e(TAG,"mRecommendAdapter is null");
        }
    }

    public final Context context;

    public interface OnRecommendItemClickListener{
        void onItemClick(RecommendClickInfo item);
    }

    public void setRecommendTitle(@NonNull String title) {
        titleView.setText(title);
    }

    private static final String TAG = "VRecommendView";

    private int getCornerRadius() {
        return cornerRadius;
    }

    private int getDefaultColor() {
        return defaultColor;
    }
}
