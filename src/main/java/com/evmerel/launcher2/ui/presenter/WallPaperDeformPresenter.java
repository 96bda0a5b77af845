package com.evmerel.launcher2.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.ui.deformer.WallPaperDeformPanel;

import java.util.ArrayList;
import java.util.List;

import app.wallpaper.behavior.WallpaperStateProvider;
import log2.Logger;

/**
 * Wallpaper panel presenter. It talks to the current live wallpaper through the wallpaper's
 * "&lt;package&gt;.settings.BehaviorProvider" call interface: the styles of the deformer wallpaper
 * and the behaviour targets of the step, energy and virtual step wallpapers are read and written
 * there.
 */
public class WallPaperDeformPresenter extends DeformPresenter {
    private static final String TAG = "Launcher.WallPaperDeformPresenter";
    private static final String PROVIDER_SUFFIX = ".settings.BehaviorProvider";

    private final Context context;
    private WallPaperDeformPanel panel;
    private final List<String> styles = new ArrayList<>();
    private String authority;

    public WallPaperDeformPresenter(Context context, WallPaperDeformPanel panel) {
        this.context = context;
        this.panel = panel;
    }

    private String call(String method, String args) {
        // Null until loadData finds a live wallpaper. Every call returns null before that or when
        // there is no wallpaper.
        if (authority == null) {
            return null;
        }
        return WallpaperStateProvider.getInstance().queryCallState(authority, method, args);
    }

    /**
     * An empty, missing or non-numeric reply becomes -1, the same value used for "no style".
     */
    private int callInt(String method) {
        String value = call(method, null);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.e(TAG, method + " returned " + value);
            return -1;
        }
    }

    /** Finds the current live wallpaper and reads its style names ("a,b,c"). */
    @Override
    public void loadData() {
        String pkg = WallpaperStateProvider.getInstance().getLiveWallpaperPackage(context);
        // A package "p" gives the authority "p.settings.BehaviorProvider".
        authority = TextUtils.isEmpty(pkg) ? null : pkg + PROVIDER_SUFFIX;
        styles.clear();
        String names = call("get_styles", null);
        if (!TextUtils.isEmpty(names)) {
            // Blank entries are dropped: "a, ,b" gives [a, b]. Positions sent by selectStyle are
            // indexes into this filtered list.
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    styles.add(name.trim());
                }
            }
        }
    }

    @Override
    public List<String> getStyles() {
        return styles;
    }

    @Override
    public void selectStyle(int position) {
        // The state is recorded even when nothing is sent: while restoring, or for a position
        // outside the list.
        setCurrentState(position);
        if (!isRestoring() && position >= 0 && position < styles.size()) {
            call("set_style", String.valueOf(position));
        }
    }

    @Override
    public void loadCurrentStyle() {
        int current = callInt("get_current_style");
        // While a panel is attached it gets the value. After release the presenter keeps it
        // itself.
        if (panel != null) {
            panel.setCurrentState(current);
        } else {
            setCurrentState(current);
        }
    }

    @Override
    public void loadStepProgress() {
        notifyInitialProgress(callInt("get_step_target"));
    }

    @Override
    public void loadEnergyProgress() {
        notifyInitialProgress(callInt("get_energy_target"));
    }

    @Override
    public void loadVirtualProgress() {
        notifyInitialProgress(callInt("get_virtual_step_target"));
    }

    @Override
    public void updateStepProgress(int progress) {
        call("set_step_target", String.valueOf(progress));
    }

    @Override
    public void updateEnergyProgress(int progress) {
        call("set_energy_target", String.valueOf(progress));
    }

    @Override
    public void updateVirtualProgress(int progress) {
        call("set_virtual_step_target", String.valueOf(progress));
    }

    @Override
    public void release() {
        // After release, load calls no longer reach a listener or a panel.
        presenterListener = null;
        panel = null;
    }
}
