/*
 * Concrete gear seekbar that adds only constructors, chaining the two- and three-argument forms
 * down to VAbsSeekbar with zero style defaults.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 带挡位的滑动组件
 */
public class VGearSeekbar extends VAbsSeekbar {

    public VGearSeekbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGearSeekbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * VGearSeekbarCompat uses this form, passing null attrs and its level style as defStyleRes.
     */
    public VGearSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
