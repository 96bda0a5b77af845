package drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of a list item: clear while idle, filled with the item colour while the item is
 * pressed, selected or focused.
 */
public class ItemBackgroundDrawable extends Drawable {
    /** 5% black, the pressed colour when the caller gives none. */
    private static final int DEFAULT_COLOR = Color.argb(13, 0, 0, 0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList itemTintList;
    private boolean active = false;
    private int alpha = 255;
    /** Whether a press shows the fill; selection and focus always do. */
    private boolean pressFeedback = true;

    public ItemBackgroundDrawable(Context context) {
        this(context, DEFAULT_COLOR);
    }

    public ItemBackgroundDrawable(Context context, int color) {
        itemTintList = ColorStateList.valueOf(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets whether pressing the item shows the fill (the press ripple of the list row).
     */
    public void setup(Context context, boolean rippleEnabled) {
        pressFeedback = rippleEnabled;
        // Recomputes the fill with the new flag, so a row that is already pressed updates at once.
        onStateChange(getState());
        invalidateSelf();
    }

    public void setItemTintList(ColorStateList tintList) {
        // A null list falls back to the default colour, so onStateChange never reads null.
        itemTintList = tintList != null ? tintList : ColorStateList.valueOf(DEFAULT_COLOR);
        onStateChange(getState());
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean wasActive = active;
        // Cleared first; any one matching state sets it again.
        active = false;
        for (int s : state) {
            if ((s == android.R.attr.state_pressed && pressFeedback) || s == android.R.attr.state_selected
                    || s == android.R.attr.state_focused) {
                active = true;
                break;
            }
        }
        // The colour is picked even while idle, so it is ready when the item turns active.
        paint.setColor(itemTintList.getColorForState(state, itemTintList.getDefaultColor()));
        // Also true while active, so an active item whose colour changes with the state is
        // redrawn.
        return wasActive != active || active;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!active) {
            return;
        }
        Rect bounds = getBounds();
        int color = paint.getColor();
        // Scales the colour's own alpha by the drawable's alpha. For example, colour alpha 13 at
        // drawable alpha 128 gives 13 * 128 / 255 = 6.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept apart from the paint, because draw sets the paint's alpha from the colour each
        // time.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent: nothing is drawn while idle, and the fill may be see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
