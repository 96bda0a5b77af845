/*
 * Wraps one of two seekbar widgets behind a single API. When vigourSeekbar is non-null every call
 * goes to it, otherwise to the system seekBar, so one of the two public fields has to be assigned
 * before progress or thumb methods run. The thumb colour and toast methods act only on
 * vigourSeekbar and do nothing with a plain SeekBar. The constructors call init, which stores the
 * context and reads both ROM versions once; currentRomVersion later decides whether setVigourStyle
 * tries the reflective call on the system SeekBar. setThumb and setVigourStyle share the
 * vigourStyle flag so the style can be reapplied.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.torviria.core.utils.VRomVersionUtils;

/**
 * Description:进度展示条，存在VProgressSeekbar时使用它，否则使用系统SeekBar
 */
public class VProgressSeekbarCompat extends RelativeLayout {

    public interface SeekBarChangeListener {}
    public interface ToastListener {}

    public VProgressSeekbar vigourSeekbar;
    public SeekBar seekBar;
    public boolean thumbFlag = false;
    public boolean vigourStyle = false;

    public Context context;
    public float mergedRomVersion;
    public float currentRomVersion;

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        mergedRomVersion = VRomVersionUtils.getMergedRomVersion(context);
        currentRomVersion = VRomVersionUtils.getCurrentRomVersion();
    }

    /**
     * Every branch in the class depends on this test, so assigning or clearing vigourSeekbar at
     * runtime switches all later calls between the two widgets.
     */
    public final boolean hasVigourSeekbar() {
        return vigourSeekbar != null;
    }
    //自定义功能------start-------
    /**
     * 设置滑块颜色[该功能只在vigourseekbar中起作用]
     *
     * @param resColorId   color
     */
    public void setThumbColor(@ColorRes int resColorId) {
        // Uses the same colour resource for both the normal and the pressed state.
        setThumbColorRes(resColorId, resColorId);
    }

    /**
     * 设置滑块颜色[该功能只在vigourseekbar中起作用]
     *
     * @param normal    normal color value
     * @param pressed  pressed color value
     */
    public void setThumbColorRes(@ColorRes int normal, @ColorRes int pressed) {
        if (hasVigourSeekbar()) {
            // Resource ids are resolved to colours only inside this branch, so with a plain
            // SeekBar an invalid id is never looked up and raises no Resources.NotFoundException.
            vigourSeekbar.setThumbColors(getResources().getColor(normal), getResources().getColor(pressed));
        }
    }

    /**
     * 设置滑块颜色[该功能只在vigourseekbar中起作用]
     *
     * @param argbColor    color value
     */
    public void setThumbColorInt(@ColorInt int argbColor) {
        setThumbColorArgb(argbColor, argbColor);
    }

    /**
     * 设置滑块颜色[该功能只在vigourseekbar中起作用]
     *
     * @param normal    normal color value
     * @param pressed  pressed color value
     */
    public void setThumbColorArgb(@ColorInt int normal, @ColorInt int pressed) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setThumbColors(normal, pressed);
        }
    }
    //自定义功能------end-------

    public int getProgress() {
        // Both widgets are ProgressBar subtypes, so the conditional picks one and calls
        // ProgressBar.getProgress on it.
        return (hasVigourSeekbar() ? vigourSeekbar : seekBar).getProgress();
    }

    public ProgressBar getProgressBar() {
        return hasVigourSeekbar() ? vigourSeekbar : seekBar;
    }

    public Drawable getThumb() {
        return hasVigourSeekbar() ? vigourSeekbar.getThumb() : seekBar.getThumb();
    }

    public int getThumbOffset() {
        return hasVigourSeekbar() ? vigourSeekbar.getThumbOffset() : seekBar.getThumbOffset();
    }

    /**
     * 绑定监听（监听回调为空实现）
     *
     * @param listener
     */
    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setOnSeekBarChangeListener(new VigourSeekbar.VigourSeekbarChangeListener() {
                @Override
                public void onStartTrackingTouch(VigourSeekbar seekbar) {

                }

                @Override
                public void onProgressChanged(VigourSeekbar seekbar, int progress, boolean formuser) {

                }

                @Override
                public void onStopTrackingTouch(VigourSeekbar seekbar) {

                }
            });
        } else {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

    }

    /**
     * 设置进度条
     *
     * @param progress
     */
    public void setProgress(int progress) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setProgressSimple(progress, false, false);
        } else {
            // The system SeekBar clamps the value into its range, e.g. 150 with a max of 100 is
            // stored as 100.
            seekBar.setProgress(progress);
        }

    }

    /**
     * 设置自定义thumb滑块图片
     *
     * @param thumb
     */
    public void setThumb(Drawable thumb) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setThumb(thumb);
        } else {
            seekBar.setThumb(thumb);
        }
        // Replays the stored flag after the thumb changes, which reruns updateVigourStyle or the
        // reflective call for the new thumb.
        setVigourStyle(vigourStyle);
    }

    /**
     * 设置滑块偏移量
     *
     * @param offset
     */
    public void setThumbOffset(int offset) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setThumbOffset(offset);
        } else {
            seekBar.setThumbOffset(offset);
        }
    }

    /**
     * 改变提示颜色
     *
     * @param color
     */
    public void setToastColor(@ColorInt int color) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setToastColor(color);
        }
    }


    public void setToastListener(final ToastListener listener) {
        // A null listener is ignored instead of being passed on, so any listener already set on
        // vigourSeekbar stays in place.
        if (listener == null || !hasVigourSeekbar()) {
            return;
        }
        vigourSeekbar.setToastListener(listener);
    }

    /**
     * 改变提示文字颜色
     *
     * @param textColor
     */
    public void setToastTextColor(@ColorInt int textColor) {
        if (hasVigourSeekbar()) {
            vigourSeekbar.setToastTextColor(textColor);
        }
    }

    /**
     * 设置Vigour样式，默认false
     *
     * @param bounceEffect
     */
    public void setVigourStyle(boolean bounceEffect) {
        // Stored before the branch so setThumb can replay it later, even when neither path below
        // applies the style.
        vigourStyle = bounceEffect;
        if (hasVigourSeekbar()) {
            vigourSeekbar.updateVigourStyle();
        } else {
            // ROM gate: with a currentRomVersion of 12.5 the reflective call is skipped, but the
            // flag above is still kept.
            if (currentRomVersion >= 13) {
                // 系统SeekBar的setVigourStyle只能通过反射调用
                try {
                    // Looks up setVigourStyle(boolean) by name, with Boolean.TYPE for the
                    // primitive parameter; if the method is absent or the call throws, the
                    // exception is swallowed and the widget keeps its current style.
                    seekBar.getClass().getMethod("setVigourStyle", Boolean.TYPE).invoke(seekBar, bounceEffect);
                } catch (Exception e) {
                }
            }
        }
    }
}
