package com.evmerel.launcher2.solnovex.detailscard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.remote.SolnoVexAppInfo;
import log2.Logger;

/**
 * The details card of one SolnoVex app: up to three screenshots side by side, and under them the
 * apps recommended with it. SolnoVexAppInfo fills the screenshots as they download and says when a
 * request succeeds or fails; DownloadRecommendModel hands it the recommended apps.
 */
public class DetailsCardView extends LinearLayout {
    private static final String TAG = "SolnoVex.DetailsCardView";
    /** Screenshots a card shows. */
    private static final int SCREENSHOT_COUNT = 3;

    /**
     * Indexed 0 to 2 by setScreenShot, so the three setters map to the three slots from left to
     * right.
     */
    private final ImageView[] screenshotViews = new ImageView[SCREENSHOT_COUNT];
    private final List<SolnoVexAppInfo> recommendApps = new ArrayList<>();
    private LinearLayout screenshotRow;
    /**
     * Starts true and is cleared by either request callback; nothing in this class sets it back to
     * true.
     */
    private boolean loading = true;

    public DetailsCardView(Context context) {
        this(context, null);
    }

    public DetailsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        screenshotRow = new LinearLayout(context);
        screenshotRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < SCREENSHOT_COUNT; i++) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // INVISIBLE rather than GONE keeps each empty slot's share of the row, so a screenshot
            // arriving later does not shift the others.
            view.setVisibility(View.INVISIBLE);
            // Width 0 with weight 1 splits the row into three equal slots.
            screenshotRow.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            screenshotViews[i] = view;
        }
        addView(screenshotRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** A screenshot request answered: the card leaves its loading state. */
    public void onRequestSuccess() {
        loading = false;
        screenshotRow.setVisibility(View.VISIBLE);
    }

    /** No screenshot could be loaded: the screenshot row is hidden. */
    public void onRequestFailed() {
        Logger.d(TAG, "onRequestFailed");
        loading = false;
        // GONE, unlike the INVISIBLE slots, gives the row no height at all.
        screenshotRow.setVisibility(View.GONE);
    }

    public void setFirstScreenShot(Bitmap bitmap) {
        setScreenShot(0, bitmap);
    }

    public void setSecondScreenShot(Bitmap bitmap) {
        setScreenShot(1, bitmap);
    }

    public void setThirdScreenShot(Bitmap bitmap) {
        setScreenShot(2, bitmap);
    }

    private void setScreenShot(int index, Bitmap bitmap) {
        ImageView view = screenshotViews[index];
        view.setImageBitmap(bitmap);
        // A null bitmap empties the slot again but keeps its place in the row.
        view.setVisibility(bitmap != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The recommended apps arrived (an empty list when the request failed); each app is linked to
     * this card so that its screenshots come here.
     */
    public void onDownloadRecommendAppsResponse(List<SolnoVexAppInfo> apps) {
        // Each response replaces the previous list. A null list leaves it empty, and null entries
        // are skipped.
        recommendApps.clear();
        if (apps != null) {
            for (SolnoVexAppInfo app : apps) {
                if (app != null) {
                    recommendApps.add(app);
                }
            }
        }
        Logger.d(TAG, "onDownloadRecommendAppsResponse size=" + recommendApps.size());
        requestLayout();
    }

    public List<SolnoVexAppInfo> getRecommendApps() {
        // The live list, not a copy; the next response clears and refills it.
        return recommendApps;
    }

    public boolean isLoading() {
        return loading;
    }
}
