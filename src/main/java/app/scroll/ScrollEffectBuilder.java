/*
 * Gathers what a ScrollEffect needs for one container and fills in defaults. The constructor loads
 * the handle and thumb drawables and the popup text styler. At build time, the bar controller
 * defaults to a ViewFadeAnimator and the scroll host is chosen from the container's type when none
 * was set. Each build call creates a new ScrollEffect from the fields' current values.
 */
package app.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.scrollbar.R;
import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.scrollbar.VFastScrollView;

public class ScrollEffectBuilder {
    @Nullable
    public ScrollEffect.AnimationCallback barController;
    @NonNull
    public final ViewGroup container;
    @NonNull
    public Drawable handleDrawable;
    @NonNull
    public Drawable thumbDrawable;
    @NonNull
    public Consumer<TextView> textBinder;
    @Nullable
    public ScrollEffect.ScrollHost scrollHost;
    @Nullable
    public Rect padding;

    @Nullable
    public SectionNameProvider textProvider;

    public ScrollEffectBuilder(@NonNull ViewGroup container) {
        this.container = container;
        // Loads the defaults here so the NonNull drawable and binder fields are set before any
        // build.
        loadDrawables();
    }

    @NonNull
    public ScrollEffect build() {
        ScrollEffect scrollEffect = new ScrollEffect(
                this.container, this.resolveScrollHost(), this.padding,
                this.handleDrawable, this.thumbDrawable, this.textBinder,
                this.resolveBarController()
        );
        return scrollEffect;
    }

    @NonNull
    public final ScrollEffect.AnimationCallback resolveBarController() {
        if (this.barController != null) {
            return this.barController;
        } else {
            return new ViewFadeAnimator(container);
        }
    }

    /**
     * Checks in order: explicit host, then ScrollHostProvider, RecyclerView, VFastListView,
     * VFastScrollView. A RecyclerView that implements ScrollHostProvider therefore uses its own
     * host. Any other container type gives null. textProvider is read at this point, so it has to
     * be set before build.
     */
    @NonNull
    public final ScrollEffect.ScrollHost resolveScrollHost() {
        if (scrollHost != null) {
            return scrollHost;
        } else if (container instanceof ScrollHostProvider) {
            return ((ScrollHostProvider) container).getScrollHost();
        } else if (container instanceof RecyclerView) {
            return new RecyclerScrollHost(((RecyclerView) container), textProvider);
        } else if (container instanceof VFastListView) {
            return new ListViewScrollHelper(((VFastListView) container), textProvider);
        } else if (container instanceof VFastScrollView) {
            return new FastScrollViewHost(((VFastScrollView) container),textProvider);
        } else {
            return null;
        }
    }

    @NonNull
    public ScrollEffectBuilder setPadding(int left, int top, int right, int bottom) {
        // padding stays null until this is called. Later calls reuse the same Rect.
        if (padding == null) {
            padding = new Rect();
        }
        padding.set(left, top, right, bottom);
        return this;
    }

    @NonNull
    public ScrollEffectBuilder setScrollHost(@Nullable ScrollEffect.ScrollHost scrollHost) {
        this.scrollHost = scrollHost;
        return this;
    }

    @NonNull
    public ScrollEffectBuilder loadDrawables() {
        Context context = container.getContext();
        handleDrawable = context.getResources().getDrawable(R.drawable.torviria_scrollbar_handle_vertical_rom13_0);
        thumbDrawable = context.getResources().getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0);
        // Calling this again resets both drawables and the text binder, replacing anything set
        // before.
        textBinder = PopupViewStyler.STYLER;
        return this;
    }
}
