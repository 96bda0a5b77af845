package com.evmerel.launcher2.ui.folderlayout;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.LauncherApplication;

/**
 * Works out the folder edit screen geometry from the current display. refresh() recomputes it,
 * e.g. after a rotation.
 */
public class FolderLayoutManager {
    /** Paged area height: 60% of the screen in portrait, 55% in landscape. */
    private static final float HEIGHT_RATIO_PORTRAIT = 0.6f;
    private static final float HEIGHT_RATIO_LANDSCAPE = 0.55f;
    /** Paged area starts at 20% of the screen height in portrait, 25% in landscape. */
    private static final float TOP_MARGIN_RATIO_PORTRAIT = 0.2f;
    private static final float TOP_MARGIN_RATIO_LANDSCAPE = 0.25f;
    /** Horizontal padding of the paged area: 5% of the screen width on each side. */
    private static final float PADDING_RATIO = 0.05f;
    /** Header top margin as a fraction of the screen height. */
    private static final float HEADER_TOP_MARGIN_RATIO = 0.1f;

    /**
     * Built at class load. If the application is not there yet, refresh returns early and every
     * param stays 0 until refresh is called again.
     */
    private static final FolderLayoutManager INSTANCE = new FolderLayoutManager();

    private final FolderLayoutParams params = new FolderLayoutParams();

    private FolderLayoutManager() {
        refresh();
    }

    public static FolderLayoutManager getInstance() {
        return INSTANCE;
    }

    /** Recomputes the params from the application's current display metrics. */
    public void refresh() {
        LauncherApplication app = LauncherApplication.getInstance();
        // Without an application the previous params stay.
        if (app == null) {
            return;
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Orientation comes from the configuration, not from comparing width and height.
        boolean landscape = app.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The header lines up with the paged area: same horizontal padding, full width between.
        int padding = (int) (width * PADDING_RATIO);
        params.set(width, height,
                landscape ? HEIGHT_RATIO_LANDSCAPE : HEIGHT_RATIO_PORTRAIT,
                landscape ? TOP_MARGIN_RATIO_LANDSCAPE : TOP_MARGIN_RATIO_PORTRAIT,
                PADDING_RATIO, (int) (height * HEADER_TOP_MARGIN_RATIO), padding, width - 2 * padding);
    }

    public FolderLayoutParams getFolderLayoutParams() {
        return params;
    }
}
