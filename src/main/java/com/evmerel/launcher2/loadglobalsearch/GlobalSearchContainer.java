/*
 * Hosts the global search panel as a FrameLayout that hands most GlobalSearchHost calls to the
 * GlobalSearchManager singleton for its context. After inflation it registers itself with the
 * manager as host. The launcher reference set through setLauncher mirrors the panel's visibility,
 * and those updates are skipped while it is null. While the manager has no client or is still
 * preparing, progress updates show a reused toast instead of being forwarded. Changes to the
 * panel's own visibility also set the status bar colour.
 */
package com.evmerel.launcher2.loadglobalsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.model.ItemInfo;
import log2.Logger;

public class GlobalSearchContainer extends FrameLayout implements GlobalSearchHost {
    private Launcher launcher = null;
    private Toast toast = null;
    /**
     * Makes updateProgress start the manager's initialisation only once: it is cleared on the
     * first call that finds no client, and nothing sets it back.
     */
    private boolean initPending = true;//初次

    public GlobalSearchContainer(Context context) {
        this(context, null);
    }

    public GlobalSearchContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalSearchContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One Toast is reused, so repeated progress updates replace the text of the pending toast
     * instead of queueing new ones; after clearToast a fresh Toast is built.
     */
    private void showPreparingToast() {
        String label = getResources().getString(R.string.global_search_preparing);
        if (toast == null) {
            toast = Toast.makeText(getContext(), label, Toast.LENGTH_SHORT);
        } else {
            toast.setText(label);
        }
        toast.show();
    }

    @Override
    public void updateProgress(float value) {
        GlobalSearchManager manager = GlobalSearchManager.getInstance(getContext());
        if (null == manager.getClient()) {
            if (initPending) {
                manager.init(false);
                initPending = false;
            }
            showPreparingToast();
        } else {
            // With a client bound but still preparing, the progress value is dropped and only the
            // toast is shown.
            if (manager.isPreparing()) {
                showPreparingToast();
            } else {
                GlobalSearchManager.getInstance(getContext()).setProgress(value);
            }
        }
    }

    @Override
    public void showOrHideAuto(ItemInfo info) {
        Context context = getContext();
        GlobalSearchManager globalSearchManager = GlobalSearchManager.getInstance(context);
        // The item's value decides visibility, and the change is always animated.
        boolean isShow = globalSearchManager.shouldShow(info.getValue());
        Logger.info("Launcher.GlobalSearchContainer", "showOrHideAnimAuto  isShow---" + isShow);
        showOrHide(true, isShow);
    }

    @Override
    public void refreshState(Boolean enable, boolean changeSize) {
        // Both arguments are ignored; only the manager's refreshState runs.
        GlobalSearchManager.getInstance(getContext()).refreshState();
    }

    /**
     * 显示或者隐藏
     *
     * @param show 是否显示
     * @param anim 是否需要动画
     */
    @Override
    public void showOrHide(boolean anim, boolean show) {
        // The first argument is the animation flag and the second is the target visibility; a null
        // launcher only skips the launcher update, and the manager still shows or hides.
        if (null != launcher) {
            launcher.setGlobalSearchVisible(show);
        }

        GlobalSearchManager globalSearchManager = GlobalSearchManager.getInstance(getContext());
        if (show) {
            globalSearchManager.show(anim);
        } else {
            globalSearchManager.hide(anim);
        }
    }

    @Override
    public boolean isActive() {
        return GlobalSearchManager.getInstance(getContext()).isActive();
    }

    public void clearToast() {
        toast = null;
    }

    public void reset() {
        // Drops the toast reference and hides the panel without animation.
        clearToast();
        showOrHide(false, false);
    }


    @Override
    public void dismiss() {
        GlobalSearchManager.getInstance(getContext()).dismiss();
    }

    @Override
    public void onBegin() {
    }

    @Override
    public int getState() {
        return GlobalSearchManager.getInstance(getContext()).getState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GlobalSearchManager manager = GlobalSearchManager.getInstance(getContext());
        // Registration happens here rather than in a constructor, so the manager only learns of
        // hosts that were inflated from layout.
        manager.setHost(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (null == launcher) {
            return;
        }

        // Only changes to this view itself count, because visibility changes of an ancestor also
        // arrive here and are ignored. Going GONE tells the launcher the panel is hidden and
        // recomputes the status bar colour.
        if (changedView == this && getVisibility() == GONE) {
            launcher.setGlobalSearchVisible(false);
            LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getLauncher(), "onMovingEnd");
        } else if (changedView == this && getVisibility() == VISIBLE) {
            // NOTICE 手动控制透明度变化
            // When shown, the status bar is opaque black with light icons.
            LauncherWallpaperManager.getInstance().changeStatusBarColor(Launcher.getLauncher(), 0xff000000, false, "onMovingEnd");
        }
    }

    @Override
    public void setBlurView(ImageView view) {
    }

    @Override
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }
}
