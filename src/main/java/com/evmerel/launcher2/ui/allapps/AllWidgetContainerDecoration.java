/*
 * Item decoration that sets horizontal gutters for two-column widget lists. For
 * AllWidgetRecyclerAdapterOS2 it pads type 1 items by adapter position parity; for
 * AllWidgetSearchRecyclerAdapterOS2 it pads type 2 items by their parity relative to the first
 * type 2 position seen. The gutter is read from a dimension resource through the Launcher instance
 * at construction, so that instance must exist by then.
 */
package com.evmerel.launcher2.ui.allapps;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;

public class AllWidgetContainerDecoration extends RecyclerView.ItemDecoration {
    public int gutter;
    /**
     * -1 means unset. It is latched by the first type 2 item that is laid out, and
     * resetSearchStart clears it so the next search's first item becomes the new start.
     */
    public int searchStartPosition = -1;

    public AllWidgetContainerDecoration() {
        this.gutter = (int) Launcher.getInstance().getResources().getDimension(2131165410);
    }

    public void resetSearchStart() {
        searchStartPosition = -1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int index = parent.getChildAdapterPosition(view);
        // Views without an adapter position get no offsets.
        if (index == -1) {
            return;
        } else {
            if (index >= 0 && parent.getAdapter() != null) {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter instanceof AllWidgetRecyclerAdapterOS2) {
                    int type = parent.getAdapter().getItemViewType(index);
                    if (type == 1) {
                        // Even indexes get the gutter on the left and odd ones on the right: index
                        // 4 is padded on the left, index 5 on the right.
                        if (index % 2 == 0) {
                            outRect.set(this.gutter, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, this.gutter, 0);
                        }
                    }
                }

                if (adapter instanceof AllWidgetSearchRecyclerAdapterOS2) {
                    int type2 = parent.getAdapter().getItemViewType(index);
                    if (type2 == 2) {
                        if (searchStartPosition < 0) {
                            searchStartPosition = index;
                        }
                        // Parity is counted from the latched start: with a start of 3, index 3 is
                        // padded on the left, 4 on the right and 5 on the left again.
                        if ((index - searchStartPosition) % 2 == 0) {
                            outRect.set(this.gutter, 0, 0, 0);
                        } else {
                            outRect.set(0, 0, this.gutter, 0);
                        }
                    }
                }
            }
        }

    }
}
