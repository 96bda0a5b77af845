/*
 * Adapter for a row of page indicator swatches. Each position shows a stroked circle and a filled
 * dot in a colour from the itemIds table, and only the current page's circle is opaque. getView
 * inflates each row once and, on its first attach, records its circle view in pageViews under its
 * position. selectPage later looks those views up to fade the old page's circle out and the new
 * one's in through animateAlpha, and updates each row's accessibility description and TalkBack
 * delegate. The page count is the length of itemIds.
 */
package app.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import java.util.HashMap;
import java.util.Map;

import anim2.AnimatorCallbackAdapter;
import app.launcher.accessibility.TalkBackManager;
import app.nightmode.NightModeHelper;
import app.util3.FolderIconUtilities;

public class PageIndicatorAdapter extends BaseAdapter {
    /**
     * Colour resource ids per position: getItem indexes this array and getCount returns its
     * length.
     */
    public static int[] itemIds = new int[]{2131100000, 2131099992, 2131100004, 2131100003, 2131099993, 2131099997, 2131099996, 2131099998};
    public static int defaultItemId = 2131100000;
    public static int[] selectedIds = new int[]{2131100021, 2131100014, 2131100015, 2131100015, 2131100015, 2131100015, 2131100015, 2131100015};
    public static int selectedDefaultId = 2131100021;
    /** The same colour tables under the names the folder icons use. */
    public static int[] colorIds = itemIds;
    public static int[] selectedColorIds = selectedIds;
    public static int defaultColorId = defaultItemId;
    public static int sDefaultItemId = defaultItemId;
    public static int defaultSelectedColorId = selectedDefaultId;
    /**
     * Kept so that a new fade can cancel the previous one in the same direction; selectPage also
     * reads fadeInAnimator to refuse page changes while a fade-in runs.
     */
    public ValueAnimator fadeOutAnimator;
    public ValueAnimator fadeInAnimator;
    /**
     * Index whose circle getView makes opaque; only the constructor and selectPage change it.
     */
    public int currentPage = 0;
    /**
     * Circle views keyed by position. Each entry is written once per inflated row, because the
     * attach listener removes itself after the first attach.
     */
    public Map<Integer, View> pageViews = new HashMap();

    public PageIndicatorAdapter(int currentPage) {
        this.currentPage = currentPage;
    }

    @SuppressLint("NewApi")
    public final void animateAlpha(View alphaView, boolean isShow) {
        final int fromAlpha;
        final int toAlpha;
        final View view = alphaView;
        final boolean show = isShow;
        if (show) {
            fromAlpha = 0;
            toAlpha = 1;
        } else {
            fromAlpha = 1;
            toAlpha = 0;
        }
        if (show) {
            if (this.fadeInAnimator != null) {
                this.fadeInAnimator.cancel();
                this.fadeInAnimator = null;
            }
            this.fadeInAnimator = ValueAnimator.ofFloat(new float[]{(float) fromAlpha, (float) (show ? 1 : 0)});
            AnimatorCallbackAdapter fadeInListener = new AnimatorCallbackAdapter() {
                @Override
                public void onCancel(Animator animation) {
                    super.onCancel(animation);
                }

                @Override
                public void onStart(Animator animation) {
                    super.onStart(animation);
                    view.setAlpha((float) fromAlpha);
                }

                @Override
                public void onEnd(Animator animation) {
                    super.onEnd(animation);
                    view.setAlpha((float) toAlpha);
                }

                @Override
                @SuppressLint("NewApi")
                public void onUpdate(ValueAnimator animation) {
                    float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
                    view.setAlpha(animatedValue);
                }
            };
            this.fadeInAnimator.addUpdateListener(fadeInListener);
            this.fadeInAnimator.addListener(fadeInListener);
            this.fadeInAnimator.setDuration(150);
            this.fadeInAnimator.start();
        }
        if (!show) {
            if (this.fadeOutAnimator != null) {
                this.fadeOutAnimator.cancel();
                this.fadeOutAnimator = null;
            }
            this.fadeOutAnimator = ValueAnimator.ofFloat(new float[]{(float) fromAlpha, (float) (show ? 1 : 0)});
            AnimatorCallbackAdapter fadeOutListener = new AnimatorCallbackAdapter() {
                @Override
                public void onCancel(Animator animation) {
                    super.onCancel(animation);
                }

                @Override
                public void onStart(Animator animation) {
                    super.onStart(animation);
                    view.setAlpha((float) fromAlpha);
                }

                @Override
                public void onEnd(Animator animation) {
                    super.onEnd(animation);
                    view.setAlpha((float) toAlpha);
                }

                @Override
                @SuppressLint("NewApi")
                public void onUpdate(ValueAnimator animation) {
                    float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
                    view.setAlpha(animatedValue);
                }
            };
            this.fadeOutAnimator.addUpdateListener(fadeOutListener);
            this.fadeOutAnimator.addListener(fadeOutListener);
            this.fadeOutAnimator.setDuration(150);
            this.fadeOutAnimator.start();
        }
    }

    @Override
    public Integer getItem(int position) {
        // Returns the colour resource id for the position; an index outside itemIds throws
        // ArrayIndexOutOfBoundsException.
        return Integer.valueOf(itemIds[position]);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Returns true only when the page differs from the current one and no fade-in is running;
     * otherwise nothing changes and it returns false. Example: with current page 2, selectPage(2)
     * returns false, and selectPage(4) during a running fade-in also returns false, leaving
     * currentPage at 2.
     */
    public boolean selectPage(int page) {
        boolean selected = false;
        if (page != this.currentPage) {
            if (this.fadeInAnimator == null || !this.fadeInAnimator.isRunning()) {
                View oldView = (View) this.pageViews.get(Integer.valueOf(this.currentPage));
                // Both descriptions use 1-based page numbers and are formatted before currentPage
                // changes, so leaving index 2 labels the old row as page 3.
                String oldViewContentDescription = String.format(LauncherApplication.getInstance().getString(2131887432), new Object[]{Integer.valueOf(this.currentPage + 1)});
                String newViewContentDescription = String.format(LauncherApplication.getInstance().getString(2131887432), new Object[]{Integer.valueOf(page + 1)});
                // currentPage changes even when neither view is in pageViews yet; in that case no
                // fade or accessibility update happens.
                this.currentPage = page;
                View newView = (View) this.pageViews.get(Integer.valueOf(page));
                if (oldView != null) {
                    animateAlpha(oldView, false);
                    // The description and TalkBack delegate go on the row that holds the circle,
                    // matching what getView sets: the old row gets the second string and false,
                    // the new row gets null and true.
                    if (oldView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) oldView.getParent();
                        if (parent != null) {
                            parent.setContentDescription(oldViewContentDescription);
                            TalkBackManager.setDelegate(parent, LauncherApplication.getInstance().getString(2131887458), LauncherApplication.getInstance().getString(2131887416), false);
                        }
                    }
                }
                if (newView != null) {
                    animateAlpha(newView, true);
                    if (newView.getParent() instanceof ViewGroup) {
                        ViewGroup parent2 = (ViewGroup) newView.getParent();
                        if (parent2 != null) {
                            parent2.setContentDescription(newViewContentDescription);
                            TalkBackManager.setDelegate(parent2, LauncherApplication.getInstance().getString(2131887458), null, true);
                        }
                    }
                }
                selected = true;
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return itemIds.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are inflated once and then reused through the ViewHolder tag. A reused row keeps
        // the pageViews entry made for the position it was first built for.
        if (convertView == null) {
            convertView = LayoutInflater.from(Launcher.getInstance()).inflate(2131558562, parent, false);
            vh = new ViewHolder();
            vh.icon = convertView.findViewById(2131363174);
            vh.dot = convertView.findViewById(2131363173);
            final View root = convertView;
            final ViewHolder viewHolder = vh;
            // The circle is recorded on first attach rather than at inflate time, and the listener
            // then removes itself.
            convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View arg0) {
                    PageIndicatorAdapter.this.pageViews.put(Integer.valueOf(position), viewHolder.icon);
                    root.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View arg0) {
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The id 2131100000 is replaced by another colour resource at any position whose entry
        // equals it. Only when that swap does not apply does night mode swap the colour at
        // position 0.
        int colorResId = ((Integer) getItem(position)).intValue();
        if (colorResId == 2131100000) {
            colorResId = 2131100005;
        } else if (NightModeHelper.isNightMode() && position == 0) {
            colorResId = 2131099994;
        }
        vh.icon.setBackground(FolderIconUtilities.createStrokedCircleDrawable(colorResId, Launcher.getInstance().getResources().getDimensionPixelSize(2131166887)));
        // Only the current page's circle is opaque; the others start transparent so that
        // selectPage's fade-in can reveal them. Each row's description uses its 1-based position.
        if (position == this.currentPage) {
            vh.icon.setAlpha(1.0f);
            convertView.setContentDescription(String.format(LauncherApplication.getInstance().getString(2131887432), new Object[]{Integer.valueOf(position + 1)}));
            TalkBackManager.setDelegate(convertView, LauncherApplication.getInstance().getString(2131887458), null, true);
        } else {
            vh.icon.setAlpha(0.0f);
            convertView.setContentDescription(String.format(LauncherApplication.getInstance().getString(2131887432), new Object[]{Integer.valueOf(position + 1)}));
            TalkBackManager.setDelegate(convertView, LauncherApplication.getInstance().getString(2131887458), LauncherApplication.getInstance().getString(2131887416), false);
        }
        // The dot is a filled circle drawn on every row regardless of selection, in the same
        // colour but with its own size dimension.
        vh.dot.setBackground(FolderIconUtilities.createCircleDrawable(colorResId, Launcher.getInstance().getResources().getDimensionPixelSize(2131166886)));
        return convertView;
    }

    /**
     * Caches the circle and dot views so that reused rows skip findViewById.
     */
    public class ViewHolder {
        public View icon;
        public View dot;
    }
}
