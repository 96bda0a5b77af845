/*
 * Lets the scrollbar's ScrollEffect drive a VFastListView. Scroll metrics and the overlay come
 * straight from the list, scrollBy moves the list vertically, and getPopupText labels the popup
 * with the section name of the first visible item. That name comes from the provider given to the
 * constructor. When that provider is null, it comes from the list's adapter, if the adapter
 * implements SectionNameProvider.
 */
package app.scroll;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;
import android.widget.HeaderViewListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.scrollbar.VFastListView;

public class ListViewScrollHelper implements ScrollEffect.ScrollHost {

    @NonNull
    public final VFastListView listView;
    /**
     * Optional; when null, the adapter is checked on every getPopupText call, so an adapter
     * swapped in later is still picked up.
     */
    @Nullable
    public final SectionNameProvider sectionProvider;

    public ListViewScrollHelper(@NonNull VFastListView listView, @Nullable SectionNameProvider sectionProvider) {
        this.listView = listView;
        this.sectionProvider = sectionProvider;
    }

    /**
     * Returns -1 for a list with no child views, since the first visible position means nothing
     * then; getPopupText treats -1 as no label.
     */
    public final int getFirstVisibleIndex() {
        if (listView.getChildCount() == 0) {
            return -1;
        }
        return listView.getFirstVisiblePosition();
    }

    @Override
    public CharSequence getPopupText() {
        SectionNameProvider provider = null;
        if (sectionProvider == null) {
            // Header and footer views wrap the adapter, so look through the wrapper.
            Object adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionNameProvider) {
                provider = (SectionNameProvider) adapter;
            }
        } else {
            provider = sectionProvider;
        }
        // With no provider there is no popup text; this is where an adapter that does not
        // implement SectionNameProvider ends up.
        if (provider == null) {
            return null;
        }
        final int firstVisibleIndex = getFirstVisibleIndex();
        if (firstVisibleIndex == -1) {
            return null;
        }
        return provider.getSectionName(firstVisibleIndex);
    }

    @Override
    public int getVerticalScrollExtent() {
        return listView.getVerticalScrollExtent();
    }

    @Override
    public void scrollBy(int deltaX, int deltaY) {
        // A ListView scrolls only vertically, through its item list.
        listView.scrollListBy(deltaY);
    }

    @Override
    public int getHorizontalScrollOffset() {
        return listView.getHorizontalScrollOffset();
    }

    @Override
    public void addOnTouchEventListener(@NonNull ItemFilter<MotionEvent> filter) {

    }

    @Override
    public ViewGroupOverlay getOverlay() {
        return listView.getOverlay();
    }

    @Override
    public int getVerticalScrollOffset() {
        return listView.getVerticalScrollOffset();
    }

    @Override
    public void addOnScrollChangedListener(@NonNull Runnable command) {

    }

    @Override
    public int getHorizontalScrollExtent() {
        return listView.getHorizontalScrollOExtent();
    }

    @Override
    public int getVerticalScrollRange() {
        return listView.getVerticalScrollRange();
    }

    @Override
    public int getHorizontalScrollRange() {
        return listView.getHorizontalScrollRange();
    }
}
