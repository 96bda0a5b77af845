/*
 * Adapts a VFastScrollView to ScrollEffect.ScrollHost by forwarding scroll offsets, ranges,
 * extents, scrollBy and the overlay straight to the wrapped view.
 */
package app.scroll;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.scrollbar.VFastScrollView;

public class FastScrollViewHost implements ScrollEffect.ScrollHost {
    @NonNull
    public final VFastScrollView scrollView;
    @Nullable
    public final SectionNameProvider textProvider;

    public FastScrollViewHost(@NonNull VFastScrollView scrollView, @Nullable SectionNameProvider textProvider) {
        this.scrollView = scrollView;
        this.textProvider = textProvider;
    }

    @Override
    public int getHorizontalScrollOffset() {
        return scrollView.getHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollRange() {
        return scrollView.getHorizontalScrollRange();
    }

    @Override
    public int getHorizontalScrollExtent() {
        // Delegates to the view's getHorizontalScrollOExtent method.
        return scrollView.getHorizontalScrollOExtent();
    }

    /**
     * Always returns null, so this host never supplies popup text, whether or not a textProvider
     * was given.
     */
    @Override
    public CharSequence getPopupText() {
        return null;
    }

    @Override
    public int getVerticalScrollOffset() {
        return scrollView.getVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollRange() {
        return scrollView.getVerticalScrollRange();
    }

    @Override
    public int getVerticalScrollExtent() {
        return scrollView.getVerticalScrollExtent();
    }

    @Override
    public void scrollBy(int dx, int dy) {
        scrollView.scrollBy(dx, dy);
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        // Uses the scroll view's own overlay. RecyclerScrollHost instead looks for a
        // NestedScrollLayout ancestor.
        return scrollView.getOverlay();
    }

    @Override
    public void addOnTouchEventListener(@NonNull ItemFilter<MotionEvent> onTouchEvent) {
    }

    @Override
    public void addOnScrollChangedListener(@NonNull Runnable onScrollChanged) {
    }
}
