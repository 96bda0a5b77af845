/*
 * Builds and shows a styled snackbar anchored to a view. The constructor stores the arguments.
 * build creates the VSnackbarInternal, finds its message and action views, loads colours and
 * radius from resources, and places the bar at the bottom centre of a CoordinatorLayout or
 * FrameLayout parent. show applies theme colours, corner rounding and text sizing, then displays
 * it. Along the way, show passes this object to VThemeIconUtils.setSystemColorOS4, which calls
 * back into the ISystemColorRom14 methods; those read and overwrite the shared colour fields and
 * need build to have run first.
 */
package app.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.VBaseTransientBottomBarInternal;
import com.google.android.material.snackbar.VSnackbarContentLayoutInternal;
import com.google.android.material.snackbar.VSnackbarInternal;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.snackbar.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SnackbarBuilder implements VThemeIconUtils.ISystemColorRom14 {
    
    /**
     * Filled from resources by build, then replaced in show when useSystemFillet is on; every
     * background drawable uses it.
     */
    public float cornerRadius;
    public Button actionButton;
    public TextView messageView;
    public int textColor;
    public int actionTextColor;
    /**
     * Resource colour set by build. The day and night callbacks overwrite it during show, and show
     * puts the earlier value back afterwards.
     */
    public int backgroundColor;
    public int strokeColor;
    
    public boolean systemColorMode = true;
    /**
     * When true, show replaces cornerRadius with a value picked from the system fillet level.
     */
    public boolean useSystemFillet = true;
    /**
     * When true, the colour callbacks replace actionTextColor with the theme colour before
     * applying it.
     */
    public boolean useThemeActionColor = true;
    
    /**
     * Held weakly. build, show and the callbacks all dereference it, so they must run while the
     * context is still alive.
     */
    public WeakReference<Context> contextRef;
    public View anchorView;
    public String message;
    public int duration;
    public VSnackbarInternal snackbar;
    
    public SnackbarBuilder(Context context, View anchorView, String message, int duration) {
        this.anchorView = anchorView;
        this.message = message;
        this.duration = duration;
        contextRef = new WeakReference<>(context);
    }
    
    /**
     * Walks up from view through its parents and returns the first CoordinatorLayout, or the first
     * FrameLayout whose id is android.R.id.content. Otherwise it returns the last other
     * FrameLayout seen, which is the highest one. For example, an anchor in FrameLayout A inside
     * FrameLayout B, with no CoordinatorLayout and no content id, returns B. A null view, or no
     * FrameLayout at all, gives null.
     */
    public static ViewGroup findParentLayout(View view) {
        View parentView;
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            }
            else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                }
                else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // A parent that is not a View, such as the view root, ends the walk.
                parentView = parent instanceof View ? (View) parent : null;
            }
            else {
                parentView = null;
            }
            view = parentView;
        } while (view != null);
        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }
    
    public SnackbarBuilder build() {
        // The snackbar is only created while the context is reachable, and every later step in
        // build uses it.
        if (contextRef.get() != null) {
            snackbar = VSnackbarInternal.make(this.anchorView, this.message, this.duration);
        }
        
        // Both ids must exist in the snackbar layout; show and the colour callbacks work on these
        // fields.
        messageView = snackbar.getView().findViewById(R.id.vsnackbar_text);
        actionButton = snackbar.getView().findViewById(R.id.vsnackbar_action);
        
        textColor = contextRef.get().getResources().getColor(R.color.torviria_vsnackbar_text_color_rom13_5);
        actionTextColor = contextRef.get().getResources().getColor(R.color.torviria_vsnackbar_action_text_color_rom13_5);
        backgroundColor = contextRef.get().getResources().getColor(R.color.torviria_vsnackbar_background_color_rom13_5);
        strokeColor = contextRef.get().getResources().getColor(R.color.torviria_vsnackbar_background_stroke_color_rom13_5);
        cornerRadius = contextRef.get().getResources().getDimension(R.dimen.torviria_snackbar_background_corner_rom13_5);
        
        // The content layout is taken as the first child of the SnackbarLayout.
        VSnackbarContentLayoutInternal snackbarContentLayout = (VSnackbarContentLayoutInternal) ((VSnackbarInternal.SnackbarLayout) snackbar.getView()).getChildAt(0);
        snackbarContentLayout.setMaxInlineActionWidth(30);
        
        actionButton.setBackgroundColor(Color.TRANSPARENT);
        actionButton.setForceDarkAllowed(false);
        
        //父view是CoordinatorLayout或FrameLayout，则设置相应位置，否则不处理
        if (findParentLayout(anchorView) instanceof CoordinatorLayout) {
            // The cast assumes the snackbar view carries CoordinatorLayout params, matching the
            // parent type found above. The bar is centred at the bottom, sized to its content and
            // raised by the bottom-distance dimension.
            VSnackbarInternal.SnackbarLayout snackbarLayout = (VSnackbarInternal.SnackbarLayout) snackbar.getView();
            CoordinatorLayout.LayoutParams layoutParam = (CoordinatorLayout.LayoutParams) snackbarLayout.getLayoutParams();
            layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParam.bottomMargin = contextRef.get().getResources().getDimensionPixelSize(R.dimen.torviria_snackbar_bottom_distance_rom13_5);
            snackbarLayout.setLayoutParams(layoutParam);
        }
        else if (findParentLayout(anchorView) instanceof FrameLayout) {
            // Same placement for a FrameLayout parent; for any other result, including null, the
            // default position is kept.
            View view = snackbar.getView();
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParam.bottomMargin = contextRef.get().getResources().getDimensionPixelSize(R.dimen.torviria_snackbar_bottom_distance_rom13_5);
            view.setLayoutParams(layoutParam);
        }
        
        snackbar.setAnimationMode(1);
        
        snackbar.setBehavior(new SnackbarBehavior());
        return this;
    }
    
    /**
     * Returns a rectangle with corners rounded by cornerRadius pixels, filled with backgroundColor
     * and outlined by a stroke strokeSize pixels wide. show and every colour callback build their
     * backgrounds here with a 1 dp stroke.
     */
    public final GradientDrawable createBackground(int backgroundColor, int strokeColor, int strokeSize, float cornerRadius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        gd.setColor(backgroundColor);
        gd.setStroke(strokeSize, strokeColor);
        return gd;
    }
    
    public View getView() {
        if (snackbar != null) {
            return snackbar.getView();
        }
        return null;
    }
    
    /**
     * True only on a flip device whose context display has id 1. If getDisplay throws for a
     * context not tied to a display, the error is logged and the result is false; a null display
     * also gives false.
     */
    public final boolean isOnFlipScreen() {
        Display disp;
        try {
            disp = contextRef.get().getDisplay();
        } catch (Exception e) {
            VLogUtils.d("mContext.getDisplay() == null, pkgName = " + contextRef.get().getPackageName());
            return false;
        }
        if (disp == null || !VDeviceUtils.isFlip()) {
            return false;
        }
        return disp.getDisplayId() == 1;
    }
    
    /**
     * Returns this so calls can be chained; before build it does nothing.
     */
    public SnackbarBuilder setAction(CharSequence text, final View.OnClickListener listener) {
        if (snackbar != null) {
            snackbar.setAction(text, listener);
        }
        return this;
    }
    
    public void show() {
        if (snackbar != null) {
            // Saved because the day and night callbacks overwrite backgroundColor. It is restored
            // once the background is drawn, so a later show starts from the resource colour again.
            int defaultBackgroundColor = backgroundColor;
            VThemeIconUtils.setSystemColorOS4(contextRef.get(), systemColorMode, this);
            if (useSystemFillet) {
                int filletLevel = VThemeIconUtils.getSystemFilletLevel();
                // Maps the fillet level to a radius: 0 gives 6 dp, 1 gives 17 dp, 2 gives 24 dp, 3
                // gives 34 dp, and anything else 17 dp. dp2Px turns the value into pixels.
                switch (filletLevel) {
                    case 0:
                        cornerRadius = VResUtils.dp2Px(6);
                        break;
                    case 1:
                        cornerRadius = VResUtils.dp2Px(17);
                        break;
                    case 2:
                        cornerRadius = VResUtils.dp2Px(24);
                        break;
                    case 3:
                        cornerRadius = VResUtils.dp2Px(34);
                        break;
                    default:
                        cornerRadius = VResUtils.dp2Px(17);
                        break;
                }
            }
            
            // The background is rebuilt here so that it uses the radius chosen above; this
            // replaces the one set in the callback, keeping the colour the callback chose.
            GradientDrawable gd = createBackground(backgroundColor, strokeColor, VResUtils.dp2Px(1), cornerRadius);
            snackbar.getView().setBackground(gd);
            backgroundColor = defaultBackgroundColor;
            
            // The flip size is applied first, so on a device that counts as both flip and pad the
            // 15 sp pad size wins.
            if (isOnFlipScreen()) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            if (VDeviceUtils.isPad()) {
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            
            // The heavier text weight applies only from merged ROM version 13.0 upward.
            if (VRomVersionUtils.getMergedRomVersion(contextRef.get()) >= 13.0f) {
                VTextWeightUtils.setTextWeight65(messageView);
                VTextWeightUtils.setTextWeight65(actionButton);
            }
            
            String language = Locale.getDefault().getLanguage();
            // Only when the default language is Chinese is the message kept to a single line.
            if ("zh".equals(language)) {
                messageView.setSingleLine(true);
            }
            snackbar.show();
        }
    }
    
    @Override
    public void setSystemColorByDayModeRom14(int[] colorArr) {
        // In day mode, entry 5 of colorArr fills the background and entry 2 colours the action
        // text, so the array needs at least six entries.
        backgroundColor = colorArr[5];
        GradientDrawable gd = createBackground(backgroundColor, strokeColor, VResUtils.dp2Px(1), cornerRadius);
        snackbar.getView().setBackground(gd);
        
        //高亮颜色：高亮按钮的文字颜色;
        actionButton.setTextColor(colorArr[2]);
    }
    
    @Override
    public void setSystemColorNightModeRom14(int[] colorArr) {
        // In night mode, entry 6 fills the background and entry 1 colours the action text, so at
        // least seven entries are needed.
        backgroundColor = colorArr[6];
        GradientDrawable gd = createBackground(backgroundColor, strokeColor, VResUtils.dp2Px(1), cornerRadius);
        snackbar.getView().setBackground(gd);
        
        actionButton.setTextColor(colorArr[1]);
    }
    
    @Override
    public void setSystemColorRom13AndLess(float mergedRomVersion) {
        // Applies the resource or theme colours first. From merged ROM version 13.0, the action
        // text then switches to the system primary colour when system colour mode is on and that
        // colour is not -1.
        messageView.setTextColor(textColor);
        if (useThemeActionColor) {
            actionTextColor = VThemeIconUtils.getThemeColor(contextRef.get(), "torviria.snackbar.actionview_textcolor", VThemeIconUtils.getThemeMainColor(contextRef.get()));
        }
        actionButton.setTextColor(actionTextColor);
        
        GradientDrawable gd = createBackground(backgroundColor, strokeColor, VResUtils.dp2Px(1), cornerRadius);
        snackbar.getView().setBackground(gd);
        
        //系统版本13及以上
        if (mergedRomVersion >= 13.0f) {
            int systemPrimary;
            boolean isSystemMode = VThemeIconUtils.isSystemColorModeEnable();
            systemPrimary = VThemeIconUtils.getSystemPrimaryColor();
            if (isSystemMode && (systemPrimary != -1)) {
                actionButton.setTextColor(systemPrimary);
            }
        }
    }
    
    @Override
    public void setViewDefaultColor() {
        // Does the same as setSystemColorRom13AndLess but without the system primary override.
        messageView.setTextColor(textColor);
        if (useThemeActionColor) {
            actionTextColor = VThemeIconUtils.getThemeColor(contextRef.get(), "torviria.snackbar.actionview_textcolor", VThemeIconUtils.getThemeMainColor(contextRef.get()));
        }
        actionButton.setTextColor(actionTextColor);
        
        GradientDrawable gd = createBackground(backgroundColor, strokeColor, VResUtils.dp2Px(1), cornerRadius);
        snackbar.getView().setBackground(gd);
    }
    
    /**
     * Snackbar 的 Behavior，主要修改了对触摸事件的处理：
     * <p>
     * 屏蔽所有触摸事件，使得在SnackBar上滑动不会把页面下面滚上去，也不能手势拖动
     **/
    public static class SnackbarBehavior extends VBaseTransientBottomBarInternal.Behavior {
        
        public SnackbarBehavior() {
        }
        
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            // Both overrides return false without calling super, so the inherited touch and drag
            // handling never runs for the bar.
            return false;
        }
        
        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
            return false;
        }
    }
    
}
