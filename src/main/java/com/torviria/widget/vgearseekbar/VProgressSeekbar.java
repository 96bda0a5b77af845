/*
 * Concrete seekbar that adds only constructors, passing 0 for each omitted style argument before
 * reaching its parent class.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class VProgressSeekbar extends VigourSeekbar {

    public VProgressSeekbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VProgressSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only this form calls super; the other constructors fill in defaults and chain here.
     */
    public VProgressSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
