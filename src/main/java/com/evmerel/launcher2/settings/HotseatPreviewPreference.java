/*
 * Renders a settings row that previews the hotseat. On each bind it looks up the row's icon views
 * and hides the bottom tab image when the navigation bar is on. It then calls updateLayout to pick
 * icon drawables, icon sizes and container margins from the current icon style. animateShow fades
 * the preview overlay image toward shown or hidden, starting from startAlpha, which is refreshed
 * from the image whenever a fade ends. The view fields are null until onBindViewHolder has run, so
 * updateLayout and animateShow depend on a prior bind, while setPreviewAlpha checks for null
 * itself.
 */
package com.evmerel.launcher2.settings;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import log2.Logger;
import app.launcher.config.NavBarManager;
import app.nightmode.NightModeHelper;
import app.theme.ThemeUtils;
import app.util3.DeviceUtils2;

public class HotseatPreviewPreference extends Preference {

    /**
     * Shared by every fade; the control points (0.33, 0) and (0.67, 1) give a symmetric ease-in,
     * ease-out curve.
     */
    public static final PathInterpolator sInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public ImageView hotseatIcon;
    public ImageView previewIcon;
    public LinearLayout iconContainer;
    public ImageView iconFirst;
    public ImageView iconSecond;
    public ImageView iconThird;
    public ImageView iconFourth;
    /**
     * Held in a field so the current fade stays reachable; each animateShow call that passes its
     * early check builds a new one.
     */
    public ValueAnimator alphaAnimator;
    /**
     * Alpha the next fade blends from; a float field, so it starts at 0, and it is rewritten only
     * when a fade ends.
     */
    public float startAlpha;
    /**
     * Alpha written on the most recent animation frame.
     */
    public float currentAlpha;

    public HotseatPreviewPreference(Context context) {
        this(context, null);
    }

    public HotseatPreviewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotseatPreviewPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public HotseatPreviewPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.hotseat_preference);
    }

    /**
     * Fades the preview image to 1 when isShow is true and to 0 otherwise, over 150 ms.
     */
    public void animateShow(boolean isShow) {
        Logger.debug("HotseatPreviewPreference", "isShow: " + isShow);
        final float finalAlpha = isShow ? 1 : 0;
        // Skip when the image already sits exactly at the target, so repeated calls with the same
        // flag start no new fade.
        if (previewIcon.getAlpha() == finalAlpha) {
            return;
        }
        // The animator only produces an eased fraction from 0 to 1; the update listener maps that
        // fraction onto the range from startAlpha to the target.
        alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(sInterpolator);
        alphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationUpdated(ValueAnimator animation) {
                super.onAnimationUpdated(animation);
                float value = (Float) animation.getAnimatedValue();
                // Linear blend of start and target by the eased fraction; for example startAlpha
                // 1, target 0 and fraction 0.25 give alpha 1 + (0 - 1) * 0.25 = 0.75.
                currentAlpha = startAlpha + (finalAlpha - startAlpha) * value;
                previewIcon.setAlpha(currentAlpha);
            }
        });
        alphaAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStarted(Animator animation) {
                super.onAnimationStarted(animation);
            }

            @Override
            public void onAnimationEnded(Animator animation) {
                super.onAnimationEnded(animation);
                // Record the alpha reached, so the next fade blends from this value rather than
                // from the one this fade started at.
                startAlpha = previewIcon.getAlpha();
            }
        });
        alphaAnimator.start();
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Drops the row's background drawable, so the item view draws no background of its own
        // behind the preview content.
        view.setBackground(null);
        hotseatIcon = view.findViewById(R.id.bottom_tab_hotseat);
        // The bottom tab image is shown only while the navigation bar is off, and this is checked
        // again on every bind.
        if (NavBarManager.getInstance().isNavBarOn()) {
            hotseatIcon.setVisibility(View.GONE);
        } else {
            hotseatIcon.setVisibility(View.VISIBLE);
        }
        // The fields are reassigned on each bind because the preference list can hand this
        // preference a different recycled row view.
        previewIcon = view.findViewById(R.id.hotseat_preview);
        NightModeHelper.disableNightMode(previewIcon);
        iconContainer = view.findViewById(R.id.normal_hotseat_container);
        NightModeHelper.disableNightMode(iconContainer);
        iconFirst = view.findViewById(R.id.hotseat_icon1);
        iconSecond = view.findViewById(R.id.hotseat_icon2);
        iconThird = view.findViewById(R.id.hotseat_icon3);
        iconFourth = view.findViewById(R.id.hotseat_icon4);
        // Needs the icon and container fields set just above; calling it before they are found
        // would dereference null views.
        updateLayout();
        // Gives the whole row one spoken description taken from a string resource.
        view.setContentDescription(getContext().getString(R.string.hotseat_number));
        TalkBackManager.clearDelegate(view);
    }

    /**
     * Sets the overlay alpha directly without touching startAlpha; it does nothing before the
     * first bind.
     */
    public void setPreviewAlpha(float alpha) {
        if (previewIcon != null) {
            previewIcon.setAlpha(alpha);
        }
    }

    /**
     * Applies drawables and sizes for the current icon style, read through the Launcher instance's
     * resources rather than this preference's context, and returns without change when there is no
     * Launcher instance or it has no resources. Default or variant A selects the plain drawables,
     * variants B and C select the variant drawables, and any other option keeps the current
     * images.
     */
    public void updateLayout() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getResources() == null) {
            return;
        }
        Resources mResources = Launcher.getInstance().getResources();
        boolean isNavBarOn = NavBarManager.getInstance().isNavBarOn();
        if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault
                || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
            iconFirst.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_1));
            iconSecond.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_2));
            iconThird.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_3));
            iconFourth.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_4));
        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantC
                || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
            iconFirst.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_1_variant));
            iconSecond.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_2_variant));
            iconThird.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_3_variant));
            iconFourth.setImageDrawable(mResources.getDrawable(R.drawable.hotseat_icon_4_variant));
        }
        // The casts require each icon's parent and the container's parent to supply margin layout
        // params; these objects are edited in place and reapplied at the end.
        final ViewGroup.MarginLayoutParams groupPreferenceLayoutParams1 = (ViewGroup.MarginLayoutParams) iconFirst.getLayoutParams();
        final ViewGroup.MarginLayoutParams groupPreferenceLayoutParams2 = (ViewGroup.MarginLayoutParams) iconSecond.getLayoutParams();
        final ViewGroup.MarginLayoutParams groupPreferenceLayoutParams3 = (ViewGroup.MarginLayoutParams) iconThird.getLayoutParams();
        final ViewGroup.MarginLayoutParams groupPreferenceLayoutParams4 = (ViewGroup.MarginLayoutParams) iconFourth.getLayoutParams();
        final ViewGroup.MarginLayoutParams groupPreferenceLayoutParams5 = (ViewGroup.MarginLayoutParams) iconContainer.getLayoutParams();
        // Default style with the navigation bar on takes the same sizes as variant A; with the bar
        // off, default falls into the next branch together with variant C.
        if ((ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault && isNavBarOn)
                || ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantA) {
            groupPreferenceLayoutParams1.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams1.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams2.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams2.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams3.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams3.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams4.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);
            groupPreferenceLayoutParams4.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size);

            groupPreferenceLayoutParams5.width = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_width);
            groupPreferenceLayoutParams5.height = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_height);
            // In right-to-left layouts the margin goes on the right instead of the left; the
            // opposite margin keeps whatever value the layout already had.
            if (DeviceUtils2.isRtl()) {
                groupPreferenceLayoutParams5.rightMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin);
            } else {
                groupPreferenceLayoutParams5.leftMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin);
            }
            // This branch always uses the same top margin, whatever the navigation bar state.
            groupPreferenceLayoutParams5.topMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_top_margin_defalut_gesnav_on);

        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantC
                || (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleDefault && !isNavBarOn)) {
            groupPreferenceLayoutParams1.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams1.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams2.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams2.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams3.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams3.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams4.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);
            groupPreferenceLayoutParams4.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_c);

            groupPreferenceLayoutParams5.width = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_width_variant_c);
            groupPreferenceLayoutParams5.height = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_height_variant_c);
            if (DeviceUtils2.isRtl()) {
                groupPreferenceLayoutParams5.rightMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin_variant_c);
            } else {
                groupPreferenceLayoutParams5.leftMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin_variant_c);
            }
            // Default style with the navigation bar on was already taken by the first branch, so
            // this top margin applies only to variant C. Default with the bar off, and C with the
            // bar off, get the default top margin.
            if (NavBarManager.getInstance().isNavBarOn()) {
                groupPreferenceLayoutParams5.topMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_top_margin_gesnav_on_other);
            } else {
                groupPreferenceLayoutParams5.topMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_top_margin_defalut);
            }

        } else if (ThemeUtils.computeIconStyleOption() == ThemeUtils.iconStyleVariantB) {
            groupPreferenceLayoutParams1.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams1.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams2.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams2.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams3.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams3.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams4.width = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            groupPreferenceLayoutParams4.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);

            groupPreferenceLayoutParams5.width = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_width_variant_b);
            // Variant B gives the container the same height as one icon.
            groupPreferenceLayoutParams5.height = mResources.getDimensionPixelSize(R.dimen.hotseat_preference_icon_size_variant_b);
            if (DeviceUtils2.isRtl()) {
                groupPreferenceLayoutParams5.rightMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin_variant_b);
            } else {
                groupPreferenceLayoutParams5.leftMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_left_margin_variant_b);
            }
            groupPreferenceLayoutParams5.topMargin = mResources.getDimensionPixelSize(R.dimen.normal_hotseat_preference_container_top_margin_variant_b);

        }
        // Reapplying the edited params makes each view request a new layout; style options that
        // matched no branch still pass through here with unchanged params.
        iconFirst.setLayoutParams(groupPreferenceLayoutParams1);
        iconSecond.setLayoutParams(groupPreferenceLayoutParams2);
        iconThird.setLayoutParams(groupPreferenceLayoutParams3);
        iconFourth.setLayoutParams(groupPreferenceLayoutParams4);
        iconContainer.setLayoutParams(groupPreferenceLayoutParams5);
    }
}
