package com.evmerel.launcher2.solnovex.favouriteapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.remote.SolnoVexAppInfo;
import app.remote.SolnoVexModel;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import log2.Logger;

/**
 * The favourite-apps panel shown under an open SolnoVex folder. The model (SolnoVexModel) hands
 * it the apps it loaded, in containers of getNumPerContainer() apps; the folder drives its
 * progress, alpha and visibility while it opens and closes, and the launcher keeps it above the
 * navigation bar.
 */
public class FavoriteTotalLayout extends FrameLayout implements NetworkStateListener.NetworkChangeListener {
    private static final String TAG = "SolnoVex.FavoriteTotalLayout";
    /** Apps in one container page of the panel. */
    private static final int NUM_PER_CONTAINER = 4;

    private SolnoVexModel model;
    private final List<SolnoVexAppInfo> apps = new ArrayList<>();
    private boolean appListLoaded;
    private boolean loadFailed;
    private boolean networkAvailable = true;
    private float progress;
    /** Id of the folder the panel was last opened for; the app entries report it. */
    private long lastFolderId = -1L;

    public FavoriteTotalLayout(Context context) {
        super(context);
    }

    public FavoriteTotalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteTotalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int getNumPerContainer() {
        return NUM_PER_CONTAINER;
    }

    public void setModel(SolnoVexModel model) {
        this.model = model;
    }

    public SolnoVexModel getModel() {
        return model;
    }

    /** The model's app list arrived; loaded says the list is complete. */
    public void onAppsLoaded(List<SolnoVexAppInfo> list, boolean loaded) {
        // The new list replaces the old one; null gives an empty list.
        apps.clear();
        if (list != null) {
            apps.addAll(list);
        }
        appListLoaded = loaded;
        // A new list clears an earlier failure.
        loadFailed = false;
        Logger.d(TAG, "onAppsLoaded size=" + apps.size() + ", loaded=" + loaded);
        refresh();
    }

    public void onLoadFailed() {
        loadFailed = true;
        Logger.d(TAG, "onLoadFailed");
        refresh();
    }

    @Override
    public void onNetworkChanged(NetworkStateListener.NetworkType type, boolean available) {
        // Only availability matters; the network type is ignored.
        networkAvailable = available;
        refresh();
    }

    /** The panel has something to show: apps, or while they load, the network to load them. */
    private boolean hasContent() {
        // With no apps, the panel stays up as long as a load can still bring some: the list is
        // incomplete, no failure was reported and the network is up. A complete empty list, a
        // failure or a lost network hides it.
        return !apps.isEmpty() || (!appListLoaded && !loadFailed && networkAvailable);
    }

    /** Shows the panel when it has content and hides it when it has none. */
    public void refresh() {
        // Posted, so the change happens on the UI thread. Each posted run reads the flags as they
        // are when it runs, not when refresh was called.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(hasContent() ? View.VISIBLE : View.GONE);
                requestLayout();
            }
        });
    }

    /** The panel is shown for the open favourite folder. */
    public boolean isOpen() {
        // A VISIBLE panel at alpha 0 (progress 0) counts as closed.
        return getVisibility() == View.VISIBLE && getAlpha() > 0f;
    }

    /** The favourite panel is switched on and has apps to show. */
    public boolean isFavouriteOpen() {
        return SolnoVexModel.isEnabled() && hasContent();
    }

    public void setContentAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    public void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /** The opening progress of the folder, 0 closed to 1 open: the panel slides and fades with it. */
    public void updateProgress(float fraction) {
        // Not clamped. At 0.5 the panel is half transparent and shifted down a quarter of its
        // height; at 0 it is transparent and half its height down.
        progress = fraction;
        setAlpha(fraction);
        setTranslationY((1f - fraction) * getHeight() * 0.5f);
    }

    public float getProgress() {
        return progress;
    }

    public void setLastFolderId(long folderId) {
        lastFolderId = folderId;
    }

    public long getLastFolderId() {
        return lastFolderId;
    }

    /** Shows the panel at full progress for the folder that was just opened. */
    public void show() {
        // Progress goes to 1 first. updateVisibility then keeps the panel GONE without content,
        // and refresh checks again once posted.
        updateProgress(1f);
        updateVisibility(View.VISIBLE);
        refresh();
    }

    /** Hides the panel, sliding it out when animate is set. */
    public void close(boolean animate) {
        if (!animate) {
            updateProgress(0f);
            setVisibility(View.GONE);
            return;
        }
        // The animator moves alpha and translation; the progress field reads its old value until
        // the end action sets it to 0.
        animate().alpha(0f).translationY(getHeight() * 0.5f).setDuration(200L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        progress = 0f;
                        setVisibility(View.GONE);
                    }
                }).start();
    }

    public void updateVisibility(int visibility) {
        // A request to show becomes GONE while there is nothing to show; any other visibility
        // passes through.
        setVisibility(visibility == View.VISIBLE && !hasContent() ? View.GONE : visibility);
    }

    /** The UI mode changed: the panel is drawn again in the new colours. */
    public void refreshDetailsDialog() {
        invalidate();
        refresh();
    }

    /** Keeps the panel above the navigation bar. */
    public void updateBottomMargin() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only margin layout params can carry a bottom margin; other params are left as they are.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        Resources res = getResources();
        // The framework dimen is looked up by name. An id of 0 means it is missing, and the margin
        // becomes 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int navBar = id > 0 ? res.getDimensionPixelSize(id) : 0;
        ((ViewGroup.MarginLayoutParams) lp).bottomMargin = navBar;
        // Setting the params again applies the changed margin.
        setLayoutParams(lp);
    }
}
