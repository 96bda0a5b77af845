/*
 * A menu tile that shows a selected or unselected look by changing the alpha of its background
 * frame and its content image, either at once or with a 300 ms eased fade. onFinishInflate binds
 * the child views and then calls getBgViewAlphaAndSetBgColor. That method picks the background
 * colors and the selected and unselected alpha pair from night mode and the wallpaper gray level.
 * setAlphaBySelect, createAlphaAnimator and animateAlpha all read that alpha pair, so they should
 * run only after inflation has finished. animateAlpha keeps the current animator, so a new request
 * cancels a fade that is still running.
 */
package com.evmerel.launcher2.ui.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.ui.IconTitleManager;
import app.nightmode.NightModeHelper;
import log2.Logger;

public class MenuItemView extends RelativeLayout {
    /**
     * Cubic curve with control points (0.33, 0) and (0.67, 1), a symmetric ease-in-out that shapes
     * the selection fade.
     */
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public ImageView contentView;
    public FrameLayout bgView;
    public TextView titleView;
    public TextView behaviorTextView;
    public TextView widgetSizeView;
    public ImageView scrollEffectFlagView;
    public ImageView iconView;
    /**
     * Raw pixel size read in the constructor; IconTitleManager scales it when onFinishInflate
     * applies it to the title.
     */
    public int titleTextSize = 0;
    public boolean previewMore = false;
    /**
     * The animator from the latest animateAlpha call, kept so the next call can cancel it; null
     * after an immediate, unanimated change.
     */
    public ValueAnimator alphaAnimator = null;
    /**
     * Background alpha for each state, filled by getBgViewAlphaAndSetBgColor; both stay 0 until it
     * runs.
     */
    public float selectedBgAlpha;
    public float unselectedBgAlpha;
    /**
     * Written only by setSelected below, which overrides View.setSelected without calling super,
     * so the framework's selected state is left unchanged; the restyling method reads this flag to
     * reapply the alpha.
     */
    public boolean selected = false;

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the size is read here; the child views do not exist until inflation finishes.
        this.titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.widget_choose_icon_title_text_size);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onFinishInflate() {
        super.onFinishInflate();
        this.contentView = (ImageView) findViewById(R.id.widget_choose_icon_text);
        this.bgView = (FrameLayout) findViewById(R.id.icon_bg);
        this.titleView = (TextView) findViewById(R.id.icon_title);
        this.titleView.setSingleLine();
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is used as exact pixels.
        this.titleView.setTextSize(0, IconTitleManager.getInstance().scaleFontSize(this.titleTextSize));
        this.widgetSizeView = (TextView) findViewById(R.id.preview_size);
        this.iconView = (ImageView) findViewById(R.id.item_more);
        this.scrollEffectFlagView = (ImageView) findViewById(R.id.using_flag);
        this.behaviorTextView = (TextView) findViewById(R.id.behavior_text);
        // Must come after bgView is bound, because the method sets the background drawable and the
        // starting alpha on it.
        getBgViewAlphaAndSetBgColor();
    }

    public void setTitleColor(boolean isSelected) {
        this.titleView.setTextColor(getResources().getColor(R.color.launcher_theme_personalize_title_color, null));
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    @SuppressLint({"NewApi"})
    public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private float bgFrom;
        private float bgTo;
        private float contentFrom;
        private float contentTo;

        public AlphaUpdateListener(float bgFrom, float bgTo, float contentFrom, float contentTo) {
            this.bgFrom = bgFrom;
            this.bgTo = bgTo;
            this.contentFrom = contentFrom;
            this.contentTo = contentTo;
        }

        @Override // android.animation.ValueAnimator.AnimatorUpdateListener
        public void onAnimationUpdate(ValueAnimator arg0) {
            FrameLayout bgView = MenuItemView.this.getBgView();
            // getAnimatedFraction already includes the animator's ease-in-out interpolator, so the
            // linear mix here still gives an eased fade.
            bgView.setAlpha(this.bgFrom + ((this.bgTo - this.bgFrom) * arg0.getAnimatedFraction()));
            ImageView contentView = MenuItemView.this.getContentView();
            contentView.setAlpha(this.contentFrom + ((this.contentTo - this.contentFrom) * arg0.getAnimatedFraction()));
        }
    }

    /**
     * Pins both alphas at exact values when a fade starts, ends or is canceled, so rounding in the
     * last frame cannot leave them slightly off.
     */
    public class AlphaListener implements Animator.AnimatorListener {
        private float bgFrom;
        private float bgTo;
        private float contentFrom;
        private float contentTo;

        public AlphaListener(float bgFrom, float bgTo, float contentFrom, float contentTo) {
            this.bgFrom = bgFrom;
            this.bgTo = bgTo;
            this.contentFrom = contentFrom;
            this.contentTo = contentTo;
        }

        @Override // android.animation.Animator.AnimatorListener
        @SuppressLint({"NewApi"})
        public void onAnimationStart(Animator arg0) {
            MenuItemView.this.getBgView().setAlpha(this.bgFrom);
            MenuItemView.this.getContentView().setAlpha(this.contentFrom);
            Logger.d("Launcher.MenuItemView", "animator start ");
        }

        @Override // android.animation.Animator.AnimatorListener
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override // android.animation.Animator.AnimatorListener
        @SuppressLint({"NewApi"})
        public void onAnimationEnd(Animator arg0) {
            MenuItemView.this.getBgView().setAlpha(this.bgTo);
            MenuItemView.this.getContentView().setAlpha(this.contentTo);
        }

        @Override // android.animation.Animator.AnimatorListener
        @SuppressLint({"NewApi"})
        public void onAnimationCancel(Animator arg0) {
            // A cancel puts the start values back instead of freezing the view mid-fade;
            // animateAlpha relies on this when it cancels one fade to begin another.
            MenuItemView.this.getBgView().setAlpha(this.bgFrom);
            MenuItemView.this.getContentView().setAlpha(this.contentFrom);
        }
    }

    @SuppressLint({"NewApi"})
    public final ValueAnimator createAlphaAnimator(boolean isAtZero, boolean hasAnim) {
        float mBgFrom;
        float mBgTo;
        float prePageTo;
        float prePageFrom;
        if (isAtZero) {
            mBgFrom = this.unselectedBgAlpha;
        } else {
            mBgFrom = this.selectedBgAlpha;
        }
        if (isAtZero) {
            mBgTo = this.selectedBgAlpha;
        } else {
            mBgTo = this.unselectedBgAlpha;
        }
        if (isAtZero) {
            prePageFrom = 0.3f;
        } else {
            prePageFrom = 1.0f;
        }
        if (isAtZero) {
            prePageTo = 1.0f;
        } else {
            prePageTo = 0.3f;
        }
        // 4 is View.INVISIBLE: the flag image is hidden on both paths but still keeps its layout
        // space.
        this.scrollEffectFlagView.setVisibility(4);
        if (hasAnim) {
            // The animator only produces a fraction; the two listeners below turn it into real
            // alpha values.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setInterpolator(easeInOutInterpolator);
            animator.addUpdateListener(new AlphaUpdateListener(mBgFrom, mBgTo, prePageFrom, prePageTo));
            animator.addListener(new AlphaListener(mBgFrom, mBgTo, prePageFrom, prePageTo));
            return animator;
        }
        // Immediate path: jump straight to the target alphas, giving the same result a finished
        // fade would give.
        getBgView().setAlpha(mBgTo);
        getContentView().setAlpha(prePageTo);
        return null;
    }

    public void setPreviewMore(boolean previewMore) {
        this.previewMore = previewMore;
    }

    public void setWidgetSizeInfo(String sizeInfo) {
        // 0 is View.VISIBLE; the size label is shown only once text is given.
        this.widgetSizeView.setVisibility(0);
        this.widgetSizeView.setText(sizeInfo);
    }

    public void setCurrentScrollEffectFlag(boolean isShow) {
        // Always animated; true moves to the selected look. Through createAlphaAnimator it also
        // hides the flag image.
        animateAlpha(isShow, true);
    }

    public ImageView getCurrentScrollEffectFlag() {
        return this.scrollEffectFlagView;
    }

    /**
     * Same end values as createAlphaAnimator, with no animator and without touching the flag
     * image; content alpha is 1.0 when selected and 0.3 otherwise.
     */
    public void setAlphaBySelect(boolean mIsSelect) {
        if (mIsSelect) {
            this.bgView.setAlpha(this.selectedBgAlpha);
            this.contentView.setAlpha(1.0f);
            return;
        }
        this.bgView.setAlpha(this.unselectedBgAlpha);
        this.contentView.setAlpha(0.3f);
    }

    public void setContentBitmap(Bitmap bitmap) {
        this.contentView.setImageBitmap(bitmap);
    }

    @Override // android.view.View
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageView getContentView() {
        return this.contentView;
    }

    public FrameLayout getBgView() {
        return this.bgView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public TextView getBehaviorTextView() {
        return this.behaviorTextView;
    }

    /**
     * Cancels a fade that is still running, which makes its AlphaListener restore that fade's
     * start alphas, and then stores the new animator. The stored value is null when hasAnim is
     * false.
     */
    public void animateAlpha(boolean isAtZero, boolean hasAnim) {
        ValueAnimator ValueAnimator = this.alphaAnimator;
        if (ValueAnimator != null && ValueAnimator.isRunning()) {
            this.alphaAnimator.cancel();
        }
        this.alphaAnimator = createAlphaAnimator(isAtZero, hasAnim);
        ValueAnimator ValueAnimator2 = this.alphaAnimator;
        if (ValueAnimator2 != null) {
            // The duration is set here rather than in createAlphaAnimator, so both the creation
            // and the start of the fade happen in this method.
            ValueAnimator2.setDuration(300L);
            this.alphaAnimator.start();
        }
    }

    /**
     * Day mode always uses 0.4 and 0.16. Night mode picks by gray level: 191 to 255 gives 0.5 and
     * 0.3; any other value above 140, including values over 255, gives 0.6 and 0.35; 71 to 140
     * gives 0.8 and 0.45; 70 and below gives 0.8 and 0.5. Example: gray 150 in night mode gives
     * 0.6 and 0.35, with colors 2 and 7.
     */
    public void getBgViewAlphaAndSetBgColor() {
        float alphaSelected;
        float alphaUnselected;
        int bgColor;
        int strokeColor;
        int grayLevel = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
        if (!NightModeHelper.isNightMode()) {
            alphaSelected = 0.4f;
            alphaUnselected = 0.16f;
            bgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_0);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_6);
        } else if (grayLevel > 190 && grayLevel <= 255) {
            alphaSelected = 0.5f;
            alphaUnselected = 0.3f;
            bgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_3);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_5);
        } else if (grayLevel > 140) {
            alphaSelected = 0.6f;
            alphaUnselected = 0.35f;
            bgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_2);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_7);
        } else if (grayLevel > 70) {
            alphaSelected = 0.8f;
            alphaUnselected = 0.45f;
            bgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_3);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_4);
        } else {
            alphaSelected = 0.8f;
            alphaUnselected = 0.5f;
            bgColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_5);
            strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(), R.color.normal_bg_color_8);
        }
        this.selectedBgAlpha = alphaSelected;
        this.unselectedBgAlpha = alphaUnselected;
        // The cast requires edit_item_bg to inflate as a GradientDrawable; otherwise it throws
        // ClassCastException.
        GradientDrawable bgDrawable = (GradientDrawable) LauncherApplication.getInstance().getResources().getDrawable(R.drawable.edit_item_bg, null);
        bgDrawable.setColor(bgColor);
        bgDrawable.setStroke(LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.item_bg_stroke_width), strokeColor);
        FrameLayout frameLayout = this.bgView;
        // Before inflation bgView is null, so only the alpha pair is stored and the background is
        // left alone.
        if (frameLayout != null) {
            frameLayout.setBackground(bgDrawable);
            // Reapplies the current state's alpha because the alpha pair may have just changed.
            setAlphaBySelect(this.selected);
        }
    }
}
