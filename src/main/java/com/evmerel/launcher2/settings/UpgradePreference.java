/*
 * Settings row that shows the app version and a "check upgrade" label, and adds a red dot when a
 * newer version exists. UpgradeSdkManager callbacks switch between the spinner view and the
 * version-and-arrow view. They also post message 101 to a Handler, which sets the new-version
 * label and the dot. The row views are captured in onBindViewHolder, so they stay null until the
 * row is bound, and most updaters check for that. Each bind also reapplies the result of the last
 * stored upgrade check.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.upgradeopen.SelfUpgradeInfo;
import com.torviria.widget.components.progress.VProgressBar;

import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;
import launcher.upgrade.CommonUtils;
import launcher.upgrade.SelfUpgradeUtils;
import launcher.upgrade.UpgradeSdkManager;
import log2.Logger;

/**
 * 检查更新设置项
 */
public class UpgradePreference extends Preference implements UpgradeSdkManager.UpgradeCheckCallback {
    public TextView checkUpgradeView;
    public TextView versionView;
    public VProgressBar progressBar;
    public ImageView arrowImageView;
    public RelativeLayout itemContainer;
    public Drawable upgradeIconDrawable = null;

    /**
     * Bound to the Looper of the thread that constructs the preference, so the label and dot
     * changes from setUpdateAvailable run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 有新版本
                case 101:
                    if (checkUpgradeView != null) {
                        checkUpgradeView.setText(R.string.checkupdate_with_newvesion);
                    }
                    updateCheckUpgradeIcon();
                    break;
                // Restores the plain label and removes the dot. Nothing in this class sends 102.
                case 102:
                    if (checkUpgradeView != null) {
                        checkUpgradeView.setText(R.string.check_upgrade);
                    }
                    clearCheckUpgradeIcon();
                    break;
                default:
                    break;
            }
        }
    };

    public UpgradePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.activity_settings_upgrade_style);
    }

    public UpgradePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.activity_settings_upgrade_style);
    }

    /**
     * 是否升级更新通知进入
     */
    public boolean isFromNotify = false;

    @Override
    public void onCheckStart() {
        // A check start shows the version and arrow and hides the spinner. onCheckReady does the
        // reverse.
        setLoadingState(false);
    }

    @Override
    public void onCheckReady() {
        setLoadingState(true);
    }

    @Override
    public void setUpdateAvailable(boolean isNeedUpdate) {
        // A false result is ignored, so a dot that is already shown stays.
        if (isNeedUpdate) {
            handler.sendEmptyMessage(101);
        }
    }

    public final CharSequence getVersionText() {
        // The version string gets a "V" prefix, so a getVersion result of "3.2.1" becomes
        // "V3.2.1".
        String version = "V" + CommonUtils.getVersion(false);
        return version;
    }

    public void createUpgradeDrawable() {
        final Resources res = getContext().getResources();
        int w = 18, h = 18;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int backgroundColor = res.getColor(R.color.red_dot_color, null);

        Canvas canvas = new Canvas();
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(backgroundColor);
        canvas.setBitmap(bitmap);
        // The corner radius of 180 far exceeds half of the 18-px side, so the shape is drawn as a
        // filled circle.
        canvas.drawRoundRect(0, 0, w, h, 180, 180, p);
        Drawable drawable = new CopyableBitmapDrawable(res, bitmap);
        int bWidth = 18;
        int bHeight = 18;
        // setCompoundDrawables draws within these bounds, so the 18-px bitmap is shown scaled to
        // 24 by 24 px.
        drawable.setBounds(0, 0, bWidth + 6, bHeight + 6);
        upgradeIconDrawable = drawable;
    }

    public final void clearCheckUpgradeIcon() {
        if (checkUpgradeView != null) {
            checkUpgradeView.setCompoundDrawablesRelative(null, null, null, null);
            // Padding is reset to 0 on all four sides, which overrides any padding set in the
            // layout.
            checkUpgradeView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View white = holder.itemView;
        white.setBackground(null);
        // Each bind replaces the cached view references. The casts assume the layout contains
        // these ids with these types.
        checkUpgradeView = (TextView) white.findViewById(R.id.check_upgrade_view);
        checkUpgradeView.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
        // Caps the label at half the screen width, for example 540 px on a 1080-px screen.
        checkUpgradeView.setMaxWidth(LauncherEnvironmentManager.getInstance().getScreenWidth() / 2);
        versionView = (TextView) white.findViewById(R.id.version_view);
        progressBar = (VProgressBar) white.findViewById(R.id.check_loading);
        arrowImageView = (ImageView) white.findViewById(R.id.item_arrow);
        if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
            arrowImageView.setImageResource(R.drawable.vigour_preference_more_black);
        } else {
            arrowImageView.setImageResource(R.drawable.vivo_preference_more_black);
        }
        itemContainer = (RelativeLayout) white.findViewById(R.id.item_container);
        RelativeLayout.LayoutParams itemContainerParams = (RelativeLayout.LayoutParams)
                itemContainer.getLayoutParams();
        // Side margins are applied only on ROM 11 or later. Otherwise the params are set back
        // unchanged.
        if (LauncherUtilities.isRom11OrLater()) {
            int marginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.os_11_settings_container_padding_start);
            itemContainerParams.leftMargin = marginLeft;
            itemContainerParams.rightMargin = marginLeft;
        }
        itemContainer.setLayoutParams(itemContainerParams);

        if (versionView != null) {
            int size = 0;
            if (LauncherUtilities.isRom11OrLater()) {
                size = getContext().getResources().getDimensionPixelSize(R.dimen.os_11_settings_third_title);
            } else {
                size = getContext().getResources().getDimensionPixelSize(R.dimen.settings_third_title);
            }
            versionView.setTextColor(getContext().getColor(R.color.vivo_text_primary_color));
            // The dimension is already in pixels, so the px unit keeps it from being scaled again.
            versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            versionView.setText(getVersionText());
            updateVersionAlpha(LauncherEnvironmentManager.getInstance().isUpgradeItemEnabled());
        }

        Logger.debug("UpgradePreference", "UpgradePreference onCreateView, isFromNotify: " + isFromNotify);

        final Resources res = getContext().getResources();
        int versionTextSize = res.getDimensionPixelSize(R.dimen.settings_summary_font_size);
        if (checkUpgradeView != null) {
            if (LauncherUtilities.isRom11OrLater()) {
                versionTextSize = res.getDimensionPixelSize(R.dimen.os_11_settings_secondary);
            }
            checkUpgradeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, versionTextSize);
            // Rebinding creates fresh views, so the new-version state is rebuilt from stored
            // upgrade info rather than from earlier handler messages.
            updateFromLastCheckUpgrade();
        }
    }

    public final void setLoadingState(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        if (versionView != null) {
            versionView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (arrowImageView != null) {
            arrowImageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    public void updateVersionAlpha(boolean show) {
        if (versionView != null) {
            // The version text is dimmed to 30% opacity when the item is disabled.
            final float ALPHA_DISABLED = 0.3f;
            final float ALPHA_ENABLED = 1.0f;
            versionView.setAlpha(show ? ALPHA_ENABLED : ALPHA_DISABLED);
        }
    }

    /**
     * Follows the network permission: without it the version text is dimmed and the check label
     * is disabled, since no upgrade check can run.
     */
    public void setUpgradeEnabled(boolean enabled) {
        updateVersionAlpha(enabled);
        if (checkUpgradeView != null) {
            checkUpgradeView.setEnabled(enabled);
        }
    }

    public final void updateCheckUpgradeIcon() {
        if (checkUpgradeView == null) {
            Logger.debug("UpgradePreference", "error: mCheckUpgradeView is null");
            return;
        }
        if (upgradeIconDrawable == null) {
            // The dot drawable is created once and reused on later calls.
            createUpgradeDrawable();
        }
        // setCompoundDrawables uses absolute left and right. Choosing left in RTL keeps the dot
        // after the text in both directions.
        if (LauncherUtilities.isRtl()) {
            checkUpgradeView.setCompoundDrawables(upgradeIconDrawable, null, null, null);
        } else {
            checkUpgradeView.setCompoundDrawables(null, null, upgradeIconDrawable, null);
        }
        // Leaves a 12-px gap between the text and the dot.
        checkUpgradeView.setCompoundDrawablePadding(12);
    }

    public final void updateFromLastCheckUpgrade() {
        final SelfUpgradeInfo selfUpgradeInfo
                = SelfUpgradeUtils.getSelfUpgradeInfo(LauncherApplication.getInstance());
        Logger.debug("UpgradePreference", "updateFromLastCheckUpgrade..."
                + "selfUpgradeInfo="
                + selfUpgradeInfo + "");
        if (selfUpgradeInfo != null && selfUpgradeInfo.getNewVername() != null) {
            // The new-version label is shown only when stored info has a new version name and its
            // status is not 300; otherwise the label is left as it is. checkUpgradeView is used
            // without a null check, which relies on onBindViewHolder checking it first.
            if (selfUpgradeInfo.getApkStatus() != 300) {
                checkUpgradeView.setText(R.string.checkupdate_with_newvesion);
                updateCheckUpgradeIcon();
            }
        }
    }
}
