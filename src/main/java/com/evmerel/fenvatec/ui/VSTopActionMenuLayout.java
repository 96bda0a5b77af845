/*
 * The top bar with close and minimize buttons, whose clicks are forwarded to the presenter as
 * CLOSE_XSPACE and MINIMIZE_XSPACE actions. applyMenuStyle refreshes ConfigManager and applies its
 * height and margins. It then picks the background, the button icons and their horizontal offsets
 * from two flags: small-icon mode and inner screen. showPopWindow shows a one-time pop window
 * anchored at the minimize button, and onLayout re-shows an open pop window after every layout
 * pass. The buttons are bound in onFinishInflate, so the XML must contain both ids and the
 * presenter must be set before either button is clicked.
 */
package com.evmerel.fenvatec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.TopActionMenuConfig;
import com.evmerel.fenvatec.ui.contract.TopActionMenuContract;
import com.evmerel.fenvatec.ui.widget.VSAnimPressImageView;
import com.evmerel.fenvatec.util.VSPreferenceUtils;
import com.evmerel.fenvatec.util.log.Logger;

public class VSTopActionMenuLayout extends LinearLayout implements View.OnClickListener {
    public static final String TAG = VSTopActionMenuLayout.class.getSimpleName();
    TopActionMenuContract.Presenter presenter;
    private VSAnimPressImageView closeButton;
    private VSAnimPressImageView minimizeButton;
    private VSTopMenuPopWindow popWindow;

    public VSTopActionMenuLayout(Context context) {
        super(context);
    }

    public VSTopActionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSTopActionMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHardwareLayerEnabled(boolean enabled) {
        int layerType;
        if (enabled) {
            // 2 is LAYER_TYPE_HARDWARE and 0 is LAYER_TYPE_NONE.
            layerType = 2;
        } else {
            layerType = 0;
        }
        setLayerType(layerType, null);
    }

    public void showPopWindow() {
        // Needs the stored flag and a launcher instance. Both the in-memory flag and the saved
        // preference are cleared after showing, so later calls do nothing until something sets the
        // flag again.
        if (FenvaTecLauncherEnvironmentManager.getInstance().isNeedShowPopWindow() && FenvaTecLauncher.getInstance() != null) {
            // The window is built with the launcher activity as context, not this view's context,
            // and replaces any earlier instance held here.
            this.popWindow = new VSTopMenuPopWindow((Context) FenvaTecLauncher.getInstance());
            this.popWindow.showWithParent((View) this, (View) this.minimizeButton);
            FenvaTecLauncherEnvironmentManager.getInstance().setNeedShowPopWindow(false);
            VSPreferenceUtils.saveNeedShowPopWindow(false);
        }
    }

    public void applyMenuStyle() {
        float offset;
        ConfigManager configManager = ConfigManager.getInstance();
        // Refreshed before reading, so the sizes follow the current screen configuration.
        configManager.refresh();
        TopActionMenuConfig params = configManager.getTopActionMenuConfig();
        // Sizes and margins apply only when the parent gives FrameLayout params; otherwise the
        // config values are ignored.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.height = params.getHeight();
            layoutParams.leftMargin = params.getLeftMargin();
            layoutParams.rightMargin = params.getRightMargin();
            layoutParams.topMargin = params.getTopMargin();
            setLayoutParams(layoutParams);
        }
        boolean isSourceTwo = FenvaTecLauncherEnvironmentManager.getInstance().isSmallIconMode();
        boolean isInner = FenvaTecLauncherEnvironmentManager.getInstance().isInnerScreen();
        // Background by case: neither flag gives outer, inner only gives inner, small icon on the
        // outer screen gives small_icon, and small icon on the inner screen gives
        // inner_show_title.
        int resId = R.drawable.top_action_menu_bg_outer;
        if (isSourceTwo) {
            if (!isInner) {
                resId = R.drawable.top_action_menu_bg_small_icon;
            } else {
                resId = R.drawable.top_action_menu_bg_inner_show_title;
            }
        } else if (isInner) {
            resId = R.drawable.top_action_menu_bg_inner;
        }
        setBackground(ContextCompat.getDrawable(LauncherApplication.getInstance(), resId));
        // If called before onFinishInflate, only the params and background are applied; the icons
        // and offsets wait for a later call.
        if (this.closeButton == null || this.minimizeButton == null) {
            Logger.i(TAG, "Top menu image is null.");
            return;
        }
        // In both small-icon cases the close button shifts by the 3px dimension and the minimize
        // button by the 6px dimension. Both move left in left-to-right layouts and right in
        // right-to-left ones, because direction starts at 1 and becomes -1 unless RTL.
        int direction = 1;
        if (isSourceTwo) {
            if (!isInner) {
                this.closeButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_home_close_small));
                this.minimizeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_minimize_small));
                float offset2 = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_3px);
                this.closeButton.setTranslationX(DeviceUtils.isRtl() ? offset2 : -offset2);
                float offset3 = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_6px);
                VSAnimPressImageView vSAnimPressImageView = this.minimizeButton;
                if (!DeviceUtils.isRtl()) {
                    direction = -1;
                }
                vSAnimPressImageView.setTranslationX((float) direction * offset3);
                // Returns so the inner-screen small-icon icons below do not overwrite the ones
                // just set.
                return;
            }
            this.closeButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_home_close_small_inner));
            this.minimizeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_minimize_small_inner));
            float offset4 = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_3px);
            this.closeButton.setTranslationX(DeviceUtils.isRtl() ? offset4 : -offset4);
            float offset5 = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_6px);
            VSAnimPressImageView vSAnimPressImageView2 = this.minimizeButton;
            if (!DeviceUtils.isRtl()) {
                direction = -1;
            }
            vSAnimPressImageView2.setTranslationX((float) direction * offset5);
        } else if (!isInner) {
            this.closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_close));
            this.minimizeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_minimize));
            // Reset to zero because translations remain from an earlier call made in another mode.
            this.closeButton.setTranslationX(0.0f);
            this.minimizeButton.setTranslationX(0.0f);
        } else {
            this.closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_close_fold));
            this.minimizeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_minimize_fold));
            // On the inner screen without small icons, both buttons shift by the same 6px
            // dimension, left in left-to-right layouts and right otherwise.
            if (!DeviceUtils.isRtl()) {
                offset = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_6px) * -1.0f;
            } else {
                offset = LauncherApplication.getInstance().getResources().getDimension(R.dimen.size_xxhdpi_6px);
            }
            this.closeButton.setTranslationX(offset);
            this.minimizeButton.setTranslationX(offset);
        }
    }

    public TopActionMenuContract.Presenter getPresenter() {
        return this.presenter;
    }

    public VSTopMenuPopWindow getVsPopWindow() {
        return this.popWindow;
    }

    /**
     * Clicks from any other view are ignored; a matching click reads presenter directly, so
     * setPresenter must come first.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            this.presenter.onMenuAction(TopActionMenuContract.Action.CLOSE_XSPACE);
        } else if (id == R.id.iv_minimize) {
            this.presenter.onMenuAction(TopActionMenuContract.Action.MINIMIZE_XSPACE);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The casts require both views in the layout to be VSAnimPressImageView, and setting the
        // listeners throws if either id is missing.
        this.closeButton = (VSAnimPressImageView) findViewById(R.id.iv_close);
        this.minimizeButton = (VSAnimPressImageView) findViewById(R.id.iv_minimize);
        this.closeButton.setOnClickListener(this);
        this.minimizeButton.setOnClickListener(this);
    }

    // Re-shows the pop window after layout so it follows the new position.
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, changed or not, whenever the window is showing; animation is
        // switched off before the dismiss so the move is not played as a close and reopen.
        if (getVsPopWindow() != null && getVsPopWindow().isShowing()) {
            getVsPopWindow().setAnimEnabled(false);
            getVsPopWindow().dismiss();
            // Mode 0 re-shows relative to this bar and the minimize button, as showPopWindow does;
            // any other mode anchors only at the minimize button.
            if (getVsPopWindow().getShowMode() == 0) {
                getVsPopWindow().showWithParent((View) this, (View) this.minimizeButton);
            } else {
                getVsPopWindow().showAtAnchor((View) this.minimizeButton);
            }
        }
    }

    public void setPresenter(TopActionMenuContract.Presenter presenter2) {
        this.presenter = presenter2;
    }
}
