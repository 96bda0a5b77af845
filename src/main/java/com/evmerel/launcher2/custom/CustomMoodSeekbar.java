/*
 * Draws a custom seek-bar track: `onDraw` paints a full-width horizontal band coloured by night
 * mode, then evenly spaced tick marks, then lets the base class draw progress and thumb on top.
 * The `Paint` and the two `Rect` fields are created once per view and reused on every draw.
 */
package com.evmerel.launcher2.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

public class CustomMoodSeekbar extends AppCompatSeekBar {
    public final Paint paint;
    public Rect rectTicks;
    public Rect rectTimes;

    public CustomMoodSeekbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.rectTimes = new Rect();
        this.rectTicks = new Rect();
        // Flags 3 combine `ANTI_ALIAS_FLAG` (1) and `FILTER_BITMAP_FLAG` (2).
        this.paint = new Paint(3);
    }

    public CustomMoodSeekbar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.rectTimes = new Rect();
        this.rectTicks = new Rect();
        this.paint = new Paint(3);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (NightModeHelper.isNightMode()) {
            this.paint.setColor(getContext().getColor(R.color.mood_seekbar_color));
        } else {
            this.paint.setColor(getContext().getColor(R.color.mooditem_cubeground_color));
        }
        int dimensionPixelOffset = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.seekbar_times_height);
        int width = getWidth();
        int height = getHeight();
        // The band is centred vertically and exactly d pixels tall even when d is odd: with height
        // 40 and d 5, top is 20-2=18 and bottom is 20+5-2=23.
        this.rectTimes.set(0, (height / 2) - (dimensionPixelOffset / 2), width, (height / 2) + dimensionPixelOffset + (-(dimensionPixelOffset / 2)));
        canvas.drawRect(this.rectTimes, this.paint);
        this.paint.setColor(LauncherApplication.getInstance().getColor(R.color.signal_weak));
        int dimensionPixelOffset2 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.seekbar_ticks_height);
        int dimensionPixelOffset3 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.seekbar_ticks_width);
        // This counts interior ticks only, so no tick sits at either end: a range of 0 to 4 gives
        // 3 ticks.
        int max = (getMax() - getMin()) - 1;
        // Tick spacing excludes the thumb width: width 300, thumb 40 and four intervals give
        // 260/4=65.
        int intrinsicWidth = (width - getThumb().getIntrinsicWidth()) / (max + 1);
        int i = (height / 2) - (dimensionPixelOffset2 / 2);
        for (int i2 = 0; i2 < max; i2++) {
            // Each tick is centred on its slot, shifted by half the thumb width, so the first tick
            // centre is at 65+20=85.
            int i3 = (intrinsicWidth * (i2 + 1)) + ((-dimensionPixelOffset3) / 2) + (getThumb().getIntrinsicWidth() / 2);
            this.rectTicks.set(i3, i, i3 + dimensionPixelOffset3, dimensionPixelOffset2 + i);
            canvas.drawRect(this.rectTicks, this.paint);
        }
        // The base class draws last, so its progress and thumb cover the band and ticks.
        super.onDraw(canvas);
    }
}
