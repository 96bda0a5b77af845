package com.evmerel.launcher2.solnovex.favouriteapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One app entry of the favourite-apps panel (FavoriteTotalLayout): the app's icon above its
 * title. SolnoVexAppInfo sets the icon once it has downloaded.
 */
public class FavoriteApp extends TextView {
    /** Fade-in time of an icon that arrives after the entry is shown. */
    private static final long ICON_FADE_DURATION = 200L;

    public FavoriteApp(Context context) {
        super(context);
    }

    public FavoriteApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows icon above the title; with animate the entry fades in with its new icon. */
    public void setIcon(Drawable icon, boolean animate) {
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so such a drawable
        // is given its intrinsic size. Bounds already set are kept.
        if (icon != null && icon.getBounds().isEmpty()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        setCompoundDrawables(null, icon, null, null);
        // Only an attached entry fades. A detached one takes the icon at its current alpha.
        if (animate && isAttachedToWindow()) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ICON_FADE_DURATION).start();
        }
    }
}
