/*
 * Connects a dialog's scrolling container to a ScrollEffect. ScrollCallbacks answers the effect's
 * scroll-metric and listener requests for the wrapped ViewGroup. createScroller builds the effect
 * with that callback object and fixed settings, and returns null if building fails. The
 * constructor casts the inherited view field to ScrollEffect and keeps it in host. Each delegating
 * method does nothing, or returns 0 or false, while host is null.
 */
package dialog;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.dialog.RecycleListView;
import com.torviria.widget.dialog.VCustomScrollView;

import app.scroll.ItemFilter;
import app.scroll.ScrollEffect;
import app.scroll.ScrollEffectBuilder;

public class DialogScrollEffect extends ScrollEffectBase {

    /**
     * Serves the effect's queries for one ViewGroup. Only VCustomScrollView and RecycleListView
     * report real metrics; any other container reports 0 for every range, offset and extent, so
     * the effect sees nothing to scroll.
     */
    public static class ScrollCallbacks implements ScrollEffect.ScrollHost {
        public final ViewGroup view;

        public ScrollCallbacks(ViewGroup view){
            this.view = view;
        }
        @Override
        public int getVerticalScrollRange() {
            // VCustomScrollView is tested before RecycleListView. For example, a plain
            // LinearLayout falls through both tests and yields 0.
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getVerticalScrollRange() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getVerticalScrollRange() : 0;
        }

        @Override
        public void scrollBy(int x, int y) {
            // RecycleListView is moved through its own b(x, y); every other container uses the
            // standard View.scrollBy.
            if (view instanceof RecycleListView) {
                ((RecycleListView) view).b(x, y);
            } else {
                view.scrollBy(x, y);
            }
        }

        @Override
        public CharSequence getPopupText() {
            // Returning null gives the effect no popup text to show, which matches the popup being
            // turned off in createScroller.
            return null;
        }

        /**
         * setOnTouchListener holds a single listener per view, so a second call replaces the
         * earlier filter.
         */
        @Override
        public void addOnTouchEventListener(ItemFilter<MotionEvent> filter) {
            // The filter sees each touch first; when it takes the event the view does not get it.
            view.setOnTouchListener((v, event) -> filter.test(event));
        }

        @Override
        public ViewGroupOverlay getOverlay() {
            return view.getOverlay();
        }

        @Override
        public void addOnScrollChangedListener(Runnable runnable) {
            // The listener is registered on the view tree observer, so it runs when anything in
            // that tree scrolls, not only this view.
            view.getViewTreeObserver().addOnScrollChangedListener(runnable::run);
        }

        @Override
        public int getVerticalScrollOffset() {
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getVerticalScrollOffset() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getVerticalScrollOffset() : 0;
        }

        @Override
        public int getVerticalScrollExtent() {
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getVerticalScrollExtent() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getVerticalScrollExtent() : 0;
        }

        @Override
        public int getHorizontalScrollOffset() {
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getHorizontalScrollOffset() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getHorizontalScrollOffset() : 0;
        }
        @Override
        public int getHorizontalScrollRange() {
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getHorizontalScrollRange() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getHorizontalScrollRange() : 0;
        }
        @Override
        public int getHorizontalScrollExtent() {
            // Same dispatch as the other metrics, using the extent getter named
            // getHorizontalScrollOExtent on both view types.
            return (view instanceof VCustomScrollView) ? ((VCustomScrollView)view).getHorizontalScrollOExtent() :
                    (view instanceof RecycleListView) ? ((RecycleListView)view).getHorizontalScrollOExtent() : 0;
        }

    }

    /**
     * Stays null when the inherited view is not a ScrollEffect; every override below checks this
     * before delegating.
     */
    public ScrollEffect host = null;

    public DialogScrollEffect(ViewGroup view) {
        super(view);
        // A failed cast throws ClassCastException, which is swallowed, so construction never fails
        // on a mismatched view.
        try {
            host = (ScrollEffect) this.view;
        } catch (Throwable e){

        }
    }

    @Override
    public Object getTarget() {
        return host;
    }

    @Override
    public int getScrollRange() {
        return host != null ? host.getScrollRange() : 0;
    }

    @Override
    public Object createScroller(ViewGroup view) {
        // Any Throwable from building or configuring the effect is caught, and null is returned
        // instead of an effect.
        try {
            ScrollEffect host = new ScrollEffectBuilder(view).setPadding(0, 0, 0, 0)
            .setScrollHost(new ScrollCallbacks(view))
            .build();
            // Auto hide is off, scrolling is on and the popup is hidden, which agrees with
            // getPopupText returning null.
            host.setAutoHide(false);
            host.setScrollable(true);
            host.setPopupVisible(false);
            return host;
        } catch (Throwable e){
        }
        return null;
    }

    @Override
    public void release() {
        if (host != null) {
            host.release();
        }
    }

    @Override
    public void setScale(float scale) {
        if (host != null) {
            host.setScale(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a host the event is reported as not consumed, so normal touch handling
        // continues.
        return host != null ? host.onTouchEvent(event) : false;
    }

    @Override
    public void setInsets(int left, int top, int right, int bottom) {
        if (host != null) {
            host.setInsets(left, top, right, bottom);
        }
    }

    @Override
    public void setScrollable(boolean scrollable) {
        if (host != null) {
            host.setScrollable(scrollable);
        }
    }
}
