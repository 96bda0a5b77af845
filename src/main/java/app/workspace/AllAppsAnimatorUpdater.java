/*
 * Captures everything one all-apps group expand or collapse animation needs when it is built. On
 * every frame of the ValueAnimator it listens to, it passes those captured values and the animator
 * to AllAppsPresenter.forwardGroupAnimation, which does the per-frame work. All fields are final,
 * so each animation run needs its own instance built with the values current when that run starts.
 */
package app.workspace;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.ui.allapps.AllAppGroupRelLayout;
import com.evmerel.launcher2.ui.presenter.AllAppsClassificationAdapter;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

public final class AllAppsAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener{

    public final AllAppGroupRelLayout groupLayout;
    public final int height;
    public final int offset;
    public final float scale;
    public final int position;
    public final AllAppsClassificationAdapter adapter;
    public final RecyclerView.LayoutManager layoutManager;
    public final ScrollView scrollView;
    public final boolean expanded;
    public final Rect rect;
    public final int count;

    public AllAppsAnimatorUpdater(AllAppGroupRelLayout groupLayout, int position, float scale, AllAppsClassificationAdapter adapter,
                           RecyclerView.LayoutManager layoutManager,
                           boolean expanded, final Rect rect , int height, int offset,
                           ScrollView scrollView, final int count){
        this.groupLayout = groupLayout;
        this.scale = scale;
        this.position = position;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.expanded = expanded;
        this.rect = rect;
        this.height = height;
        this.offset = offset;
        this.scrollView = scrollView;
        this.count = count;
    }

    /**
     * Called once per animation frame; the animator itself is forwarded so the presenter can read
     * the current animated value.
     */
    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        AllAppsPresenter.forwardGroupAnimation(groupLayout, position, scale, adapter, layoutManager, expanded, rect, height, offset, scrollView, count, animation);
    }

}
