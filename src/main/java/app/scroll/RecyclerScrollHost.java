/*
 * Adapts a RecyclerView to ScrollEffect.ScrollHost. Scroll metrics come from the RecyclerView's
 * compute methods. Popup text is the section name of the first laid-out child, taken from the
 * given provider or else from the adapter. The effect draws in the overlay of the nearest
 * NestedScrollLayout ancestor, or in the RecyclerView's own overlay if there is none. Touch and
 * scroll listeners are attached as RecyclerView item-touch and scroll listeners.
 */
package app.scroll;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.nestedScroll.NestedScrollLayout;

public class RecyclerScrollHost implements ScrollEffect.ScrollHost {
    @NonNull
    public final RecyclerView recyclerView;
    @Nullable
    public final SectionNameProvider textProvider;

    public RecyclerScrollHost(@NonNull RecyclerView recyclerView, @Nullable SectionNameProvider textProvider) {
        this.recyclerView = recyclerView;
        this.textProvider = textProvider;
    }

    /**
     * Checks v itself first, then walks up the parents and stops at the first parent that is not a
     * ViewGroup. For example, a RecyclerView in a FrameLayout in a NestedScrollLayout returns the
     * NestedScrollLayout after two steps. A null start returns null.
     */
    public static ViewGroup findNestedScrollLayout(View v) {
        while (true) {
            if (v instanceof NestedScrollLayout) {
                return (ViewGroup) v;
            }
            if (v == null) {
                return null;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                v = (ViewGroup) parent;
            } else {
                v = null;
            }
        }
    }

    @Override
    public int getHorizontalScrollOffset() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollRange() {
        return recyclerView.computeHorizontalScrollRange();
    }

    @Override
    public int getHorizontalScrollExtent() {
        return recyclerView.computeHorizontalScrollExtent();
    }

    @Override
    @Nullable
    public CharSequence getPopupText() {
        // The explicit provider wins. The adapter is used only when no provider was passed and the
        // adapter implements SectionNameProvider.
        SectionNameProvider provider = textProvider;
        if (provider == null) {
            // Fall back to the adapter when no provider was given
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter instanceof SectionNameProvider) {
                provider = (SectionNameProvider) adapter;
            }
        }
        if (provider == null) {
            return null;
        }
        // NO_POSITION here means there are no children or no vertical LinearLayoutManager, and
        // then no popup text is shown.
        int firstPosition = getFirstVisiblePosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return provider.getSectionName(firstPosition);
        }
    }

    @Override
    public int getVerticalScrollOffset() {
        return recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    @Override
    public int getVerticalScrollExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public void scrollBy(int dx, int dy) {
        recyclerView.scrollBy(dx, dy);
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        // With a NestedScrollLayout ancestor, the effect draws over that layout's whole bounds
        // rather than only over the RecyclerView.
        ViewGroup frameLayout = findNestedScrollLayout(recyclerView);
        return frameLayout != null ? frameLayout.getOverlay() : recyclerView.getOverlay();
    }

    @Override
    public void addOnTouchEventListener(@NonNull ItemFilter<MotionEvent> onTouchEvent) {
        // Returning true from the filter in onInterceptTouchEvent hands the rest of the gesture to
        // onTouchEvent, and the RecyclerView stops scrolling it. The filter's result is ignored in
        // onTouchEvent.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return onTouchEvent.test(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onTouchEvent.test(e);
            }
        });
    }

    @Override
    public void addOnScrollChangedListener(@NonNull Runnable onScrollChanged) {
        // RecyclerView also calls onScrolled with dx and dy both 0 after a layout pass, so the
        // callback runs on layout changes as well as on scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                onScrollChanged.run();
            }
        });
    }

    /**
     * Child 0 is the first laid-out child, which may be only partly visible. The layout manager
     * maps it to its adapter position.
     */
    public final int getFirstVisiblePosition() {
        if (recyclerView.getChildCount() == 0) return RecyclerView.NO_POSITION;
        View view = recyclerView.getChildAt(0);
        RecyclerView.LayoutManager layoutManager = getLinearLayoutManager();
        if (layoutManager == null) return RecyclerView.NO_POSITION;
        else return layoutManager.getPosition(view);
    }

    /**
     * Returns null for any layout manager that is not a LinearLayoutManager, and for horizontal
     * ones. GridLayoutManager is a LinearLayoutManager subclass, so a vertical grid passes.
     */
    @Nullable
    public final LinearLayoutManager getLinearLayoutManager() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        } else {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.getOrientation() != RecyclerView.VERTICAL) {
                return null;
            } else {
                return linearLayoutManager;
            }
        }
    }
}
