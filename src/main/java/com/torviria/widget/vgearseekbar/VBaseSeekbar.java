/*
 * Abstract ProgressBar base that declares no abstract members. Each Compat method forwards
 * straight to the ProgressBar method of the same base name, one call each with no added logic, and
 * subclasses can override them.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @description: SeekBar新老适配
 */
public abstract class VBaseSeekbar extends ProgressBar {
   /**
    * Chains to the four-argument form with 0 for defStyleAttr and then for defStyleRes. With both
    * at 0, only the attrs given and the theme shape the view.
    */
   public VBaseSeekbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBaseSeekbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBaseSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /***
     * 调用父类的设置进度条并带动画
     * @param progress
     * @param animate
     */
    public void setProgressCompat(int progress, boolean animate) {
        setProgress(progress,animate);
    }

    public Drawable getCurrentDrawableCompat() {
        return getCurrentDrawable();
    }

    public int getMaxHeightCompat() {
        return getMaxHeight();
    }

    public int getMaxWidthCompat() {
        return getMaxWidth();
    }

    public int getMinCompat() {
       return getMin();
    }

    public int getMinHeightCompat() {
        return getMinHeight();
    }

    public int getMinWidthCompat() {
      return getMinWidth();
    }

}
