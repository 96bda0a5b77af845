/*
 * Wraps one seekbar child in a RelativeLayout and forwards calls to it, so callers use one API
 * whatever the child is. initSeekbar picks the child from the ROM version read at construction,
 * the level flag and the newStyle flag: a platform SeekBar with a theme style, a
 * VAbsSeekbarNewStyle or a VGearSeekbar. hasGearSeekbar tests the two gear fields; delegates then
 * branch on newStyle between them, or fall back to seekBar. Tick methods that the platform SeekBar
 * may lack are reached by reflection, returning 0 or doing nothing when absent. initSeekbar must
 * run before the other calls.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Hosts either a system SeekBar or a gear seekbar, depending on ROM version and style.
 */
public class VGearSeekbarCompat extends RelativeLayout {
    /**
     * Merged ROM version, read once in initContext. initSeekbar compares it with 14 and 13.5 to
     * pick the child.
     */
    public float romVersion;
    /**
     * The last isLevel passed to initSeekbar; only the build in initSeekbar reads it.
     */
    public boolean levelStyle = false;
    /**
     * The gear child used when newStyle is false. When non-null, it also makes hasGearSeekbar
     * true.
     */
    public VGearSeekbar gearSeekbar;
    /**
     * The gear child used when newStyle is true. When non-null, it also makes hasGearSeekbar true.
     */
    public VAbsSeekbarNewStyle newStyleSeekbar;
    /**
     * Every delegate reads this at call time to pick a gear field, so it must still match the
     * child that initSeekbar built.
     */
    public boolean newStyle = false;
    /**
     * The platform child, set only on the pre-14 level path and null until then.
     */
    public SeekBar seekBar;

    /**
     * Kept for building children and for resolving color resources in setThumbColor.
     */
    public Context context;

    /**
     * Neither constructor builds a child, so the layout stays empty until setLevelStyle or
     * initSeekbar runs.
     */
    public VGearSeekbarCompat(Context context, AttributeSet attrs) {
        super(context,attrs);
        initContext(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }


    /**
     * Final because both constructors call it. The ROM version is read only here, once per
     * instance.
     */
    public final void initContext(Context context) {
        this.context = context;
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
    }

    /***
     * 设置是否需要开启执行动画
     * @param isAnm
     */
    public void setAnimationEnabled(boolean isAnm){
        // Only gear children take this setting; with a platform SeekBar the call has no effect.
        if(hasGearSeekbar()) {
            if (newStyle) {
                newStyleSeekbar.setAnimationEnabled(isAnm);
            } else {
                gearSeekbar.setAnimationEnabled(isAnm);
            }
        }
    }

    /**
     * Chooses VAbsSeekbarNewStyle (true) or VGearSeekbar (false) for the gear child; call it
     * before setLevelStyle/initSeekbar, which build the child.
     */
    public void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;
    }

    /**
     * 设置是统一UI，设置了挡位UI才有效果
     * @param isLevel
     */
    public void setLevelStyle(boolean isLevel){
        // A width of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the child fills the width
        // and wraps its height.
        initSeekbar(isLevel,-1,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void initSeekbar(boolean isLevel,int width,int height){
        this.levelStyle = isLevel;
        // Drops the previous child first, so repeated calls replace it instead of stacking
        // seekbars.
        removeAllViews();
        try {
            // Example: romVersion 13.5 with isLevel true builds a platform SeekBar with the os2_5
            // level theme style. 13.0 with isLevel true builds one with the plain level style.
            // 14.0, or any version with isLevel false, builds a gear child chosen by newStyle.
            if (romVersion < 14 && levelStyle) {
                if (romVersion == 13.5f) {
                    // Attrs are null and defStyleAttr is 0, so the look comes entirely from the
                    // theme style passed as defStyleRes.
                    seekBar = new SeekBar(context, null, 0, com.vivo.widget.theme.R.style.Widget_Vigour_SeekBar_Level_os2_5);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    addView(seekBar, layoutParams);
                } else {
                    seekBar = new SeekBar(context, null, 0, com.vivo.widget.theme.R.style.Widget_Vigour_SeekBar_Level);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    addView(seekBar, layoutParams);
                }
            } else {
                if (newStyle) {
                    // Both gear children get this library's own level style through the
                    // four-argument constructor.
                    newStyleSeekbar = new VAbsSeekbarNewStyle(context, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    addView(newStyleSeekbar, layoutParams);
                } else {
                    gearSeekbar = new VGearSeekbar(context, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    addView(gearSeekbar, layoutParams);
                }
            }
        }catch (Exception e){
            // Any exception from construction or addView is printed and swallowed. Because
            // removeAllViews has already run, the layout can be left with no child.
            e.printStackTrace();
        }
    }

    /**
     * Gear children answer directly. The platform child is handled by reflection, and any failure
     * yields 0.
     */
    public int getCurrentTickLevel(){
        int result = 0;
        if(hasGearSeekbar()) {
            if (newStyle) {
                result = newStyleSeekbar.getCurrentTickLevel();
            } else {
                result = gearSeekbar.getCurrentTickLevel();
            }
        }else {
            try {
                // getMethod finds only a public, no-argument getCurrentTickLevel on the runtime
                // class. A missing method, a null seekBar or an invocation error all land in the
                // catch and return 0.
                Method method = seekBar.getClass().getMethod("getCurrentTickLevel");
                result = (int) method.invoke(seekBar);
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Unlike the tick methods, this and the other plain delegates call seekBar directly, so they
     * need a built child.
     */
    public int getProgress() {
        if(hasGearSeekbar()) {
            return newStyle ? newStyleSeekbar.getProgress() : gearSeekbar.getProgress();
        }else{
            return seekBar.getProgress();
        }
    }


    /**
     * Returns the live child as its shared ProgressBar type, letting callers reach members this
     * wrapper does not forward.
     */
    public ProgressBar getProgressBar(){
        if(hasGearSeekbar()){
            return newStyle ? newStyleSeekbar : gearSeekbar;
        }else{
            return seekBar;
        }
    }

    public Drawable getThumb(){
        if(hasGearSeekbar()){
            return newStyle ? newStyleSeekbar.getThumb() : gearSeekbar.getThumb();
        }else {
            return seekBar.getThumb();
        }
    }

    public int getThumbOffset(){
        if(hasGearSeekbar()){
            return newStyle ? newStyleSeekbar.getThumbOffset() : gearSeekbar.getThumbOffset();
        }else{
            return seekBar.getThumbOffset();
        }
    }

    /**
     * The VGearSeekbar branch calls setCurrentTick with false as its second argument.
     */
    public void setCurrentTickLevel(int tickIndex){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setCurrentTickLevel(tickIndex);
            }else{
                gearSeekbar.setCurrentTick(tickIndex,false);
            }
        }else {
            // Looks up setCurrentTickLevel(int) on the platform child and ignores any failure, so
            // nothing changes when the method is absent.
            try {
                Method method = seekBar.getClass().getMethod("setCurrentTickLevel", int.class);
                method.invoke(seekBar, tickIndex);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps the caller's listener in an adapter for the current child type. Each callback reports
     * this wrapper in place of the inner view and drops the child's own argument. The null check
     * runs inside every callback, so passing null installs an adapter that forwards nothing. Call
     * this after initSeekbar, because a later rebuild creates a child without the adapter.
     */
    public void setOnSeekBarChangeListener(final OnSeekChangeListener onSeekChangeListener){
        if(hasGearSeekbar()) {
            if (newStyle) {
                newStyleSeekbar.setOnSeekBarChangeListener(new VAbsSeekbarNewStyle.SeekBarChangeListener() {

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                        if(null != onSeekChangeListener){
                            onSeekChangeListener.onStartTrackingTouch2(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser) {
                        if(onSeekChangeListener != null){
                            onSeekChangeListener.onProgressChanged2(VGearSeekbarCompat.this,progress,fromUser);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbarNewStyle seekBar) {
                        if(null != onSeekChangeListener){
                            onSeekChangeListener.onStopTrackingTouch2(VGearSeekbarCompat.this);
                        }
                    }
                });
            } else {
                gearSeekbar.setOnSeekBarChangeListener(new VAbsSeekbar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(VAbsSeekbar seekBar, int progress, boolean fromUser) {
                        if(onSeekChangeListener != null){
                            onSeekChangeListener.onProgressChanged2(VGearSeekbarCompat.this,progress,fromUser);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbar seekBar) {
                        if(null != onSeekChangeListener){
                            onSeekChangeListener.onStopTrackingTouch2(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbar seekBar) {
                        if(null != onSeekChangeListener){
                            onSeekChangeListener.onStartTrackingTouch2(VGearSeekbarCompat.this);
                        }
                    }
                });
            }
        }else{
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    if(onSeekChangeListener != null){
                        onSeekChangeListener.onProgressChanged2(VGearSeekbarCompat.this,i,fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if(null != onSeekChangeListener){
                        onSeekChangeListener.onStartTrackingTouch2(VGearSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(null != onSeekChangeListener){
                        onSeekChangeListener.onStopTrackingTouch2(VGearSeekbarCompat.this);
                    }
                }
            });
        }
    }

    public void setProgress(int progress){
        if(hasGearSeekbar()) {
            if (newStyle) {
                newStyleSeekbar.setProgress(progress);
            } else {
                gearSeekbar.setProgress(progress);
            }
        }else{
            seekBar.setProgress(progress);
        }
    }

    public void setThumb(Drawable thumb){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setThumb(thumb);
            }else{
                gearSeekbar.setThumb(thumb);
            }
        }else {
            seekBar.setThumb(thumb);
        }
    }

    /**
     * Resolves the color resource with VResUtils and passes the same value as both arguments of
     * setThumbColors. A platform SeekBar is left unchanged.
     */
    public void setThumbColor(@ColorRes int colorId){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setThumbColors(VResUtils.getColor(context,colorId),VResUtils.getColor(context,colorId));
            }else{
                gearSeekbar.setThumbColor(VResUtils.getColor(context,colorId));
            }
        }
    }

    /**
     * Same routing as setThumbColor, but it takes a ready color int and skips the resource lookup.
     */
    public void setThumbColorInt(@ColorInt int color){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setThumbColors(color,color);
            }else{
                gearSeekbar.setThumbColor(color);
            }
        }
    }

    public void setThumbOffset(int thumbOffset){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setThumbOffset(thumbOffset);
            }else{
                gearSeekbar.setThumbOffset(thumbOffset);
            }
        }else{
            seekBar.setThumbOffset(thumbOffset);
        }
    }

    public void setTickContentDes(List<String> tickContents){
        if(hasGearSeekbar()) {
            if (newStyle) {
                newStyleSeekbar.setTickContentDes(tickContents);
            } else {
                gearSeekbar.setTickContentDes(tickContents);
            }
        }else{
            // getMethod matches parameter types exactly, so only a method declared with a List
            // parameter is found; on any failure the ticks keep their old descriptions.
            try {
                Method method = seekBar.getClass().getMethod("setTickContentDes", List.class);
                method.invoke(seekBar,tickContents);
            } catch (Exception e) {
            }
        }
    }

    public void setTickCount(int tickCount){
        if(hasGearSeekbar()) {
            if (newStyle) {
                newStyleSeekbar.setTickCount(tickCount);
            } else {
                gearSeekbar.setTickCount(tickCount);
            }
        } else{
            // Same reflection pattern, matching an int parameter through int.class. A platform
            // SeekBar without the method keeps its current tick count.
            try {
                Method method = seekBar.getClass().getMethod("setTickCount",int.class);
                method.invoke(seekBar,tickCount);
            } catch (Exception e) {
            }
        }
    }

    public void setTickMark(Drawable tickMark){
        if(hasGearSeekbar()){
            if(newStyle){
                newStyleSeekbar.setTickMark(tickMark);
            }else{
                gearSeekbar.setTickMark(tickMark);
            }
        }else {
            seekBar.setTickMark(tickMark);
        }
    }

    /**
     * Toast settings reach only the new-style child; VGearSeekbar and platform children ignore
     * them.
     */
    public void setToastColor(@ColorInt int toastColor) {
        if(hasGearSeekbar() && newStyle) {
            newStyleSeekbar.setToastColor(toastColor);
        }
    }

    public void setToastListener(ToastListener toastListener) {
        // A null listener is ignored, so this call cannot clear a listener that is already set.
        if (toastListener != null) {
            if(hasGearSeekbar() && newStyle) {
                newStyleSeekbar.setToastListener(toastListener);
            }
        }
    }

    public void setToastTextColor(@ColorInt int color) {
        if(hasGearSeekbar() && newStyle) {
            newStyleSeekbar.setToastTextColor(color);
        }
    }

    /**
     * True once either gear field is set. Every delegate uses it to choose between the gear path
     * and seekBar.
     */
    public final boolean hasGearSeekbar() {
        return gearSeekbar != null || newStyleSeekbar != null;
    }

    /**
     * Declares no methods; it only types the value handed to VAbsSeekbarNewStyle.setToastListener.
     */
    public interface ToastListener {
    }
    /**
     * The callbacks mirror SeekBar.OnSeekBarChangeListener with a 2 suffix and receive the
     * wrapper, so one listener serves all three child kinds.
     */
    public interface OnSeekChangeListener {
        void onProgressChanged2(VGearSeekbarCompat seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch2(VGearSeekbarCompat seekBar);

        void onStopTrackingTouch2(VGearSeekbarCompat seekBar);
    }
}
