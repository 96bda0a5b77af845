package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cells of the wallpaper style grid, one per style name, and reports taps: the cell
 * tapped is selected and the one selected before is deselected. Each cell holds the style image
 * (deform_wallpaper_style_iv), the mask drawn over it while pressed
 * (deform_wallpaper_style_iv_mask) and the style name.
 */
public class DeformGridAdapter {

    /** Told when a cell becomes selected or loses the selection. */
    public interface DeformGridAdapterListener {
        void onGridItemSelected(View view, int position);

        void onGridItemDeselected(View view, int position);
    }

    private final Context context;
    private final List<String> data = new ArrayList<>();
    private DeformGridAdapterListener listener;
    /**
     * -1 means no cell is selected. A position indexes both data and the grid's children.
     */
    private int selectedPosition = -1;

    public DeformGridAdapter(Context context) {
        this.context = context;
    }

    public void setListener(DeformGridAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> styles) {
        data.clear();
        if (styles != null) {
            data.addAll(styles);
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * A new cell is built on every call and no view is reused. The click keeps this position and
     * grid.
     */
    public View getView(final int position, final DeformGridView parent) {
        FrameLayout cell = new FrameLayout(context);
        LottieAnimationView styleView = new LottieAnimationView(context);
        styleView.setId(R.id.deform_wallpaper_style_iv);
        cell.addView(styleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView mask = new ImageView(context);
        mask.setId(R.id.deform_wallpaper_style_iv_mask);
        // The mask starts transparent and invisible; it is shown only while the cell is pressed.
        mask.setAlpha(0f);
        mask.setVisibility(View.INVISIBLE);
        cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView name = new TextView(context);
        // position must lie in [0, getCount()), or data.get throws.
        name.setText(data.get(position));
        cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Keeps the selection when the cells are rebuilt.
        cell.setSelected(position == selectedPosition);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(parent, position);
            }
        });
        return cell;
    }

    private void select(DeformGridView grid, int position) {
        // A tap on the selected cell changes nothing and tells the listener nothing.
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        // The new position is stored before any listener runs.
        selectedPosition = position;
        // Child index must equal data position. The bounds check covers the starting -1 and a grid
        // with fewer cells.
        if (old >= 0 && old < grid.getChildCount()) {
            View oldView = grid.getChildAt(old);
            oldView.setSelected(false);
            if (listener != null) {
                listener.onGridItemDeselected(oldView, old);
            }
        }
        View view = grid.getChildAt(position);
        // With no child at position, nothing is marked or reported, though selectedPosition has
        // already moved.
        if (view != null) {
            view.setSelected(true);
            if (listener != null) {
                listener.onGridItemSelected(view, position);
            }
        }
    }

    /**
     * Marks the cell of the presenter's current style as selected, without telling the
     * listener, after the style was changed elsewhere.
     */
    public void updateSelection(DeformGridView grid) {
        if (grid == null) {
            return;
        }
        // The listener is the wallpaper panel, whose presenter holds the current style.
        if (listener instanceof WallPaperDeformPanel && ((WallPaperDeformPanel) listener).getPresenter() != null) {
            // The presenter's state is used as a cell index, so -1 or a state past the last cell
            // leaves every cell unselected. Without a presenter the stored selection stays.
            selectedPosition = ((WallPaperDeformPanel) listener).getPresenter().getCurrentState();
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // No listener calls here, unlike select.
            grid.getChildAt(i).setSelected(i == selectedPosition);
        }
    }

    /** Drops the click listeners of the grid's cells, before the grid is cleared. */
    public void detach(DeformGridView grid) {
        if (grid != null) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // The cells then no longer call select on this adapter for a grid being cleared.
                grid.getChildAt(i).setOnClickListener(null);
            }
        }
    }
}
