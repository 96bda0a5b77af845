/*
 * Renders the simple-mode style chooser: either a single-style image, or a pair of radio rows
 * (upgrade and classic) with a summary text. Its state lives in public fields that an asynchronous
 * chain fills in. checkIsStateChange starts CheckDoubleStyleTask, which looks up the package;
 * ApplyStateTask then compares and writes the fields, and initView redraws from them. Tapping a
 * row either flips the radios through changeUiState or, when the other style is locked in,
 * restores the previous radios and asks the hosting activity for a dialog. updateTextByStyle keeps
 * the summary text and accessibility state in step with the checked row and reports that state to
 * the activity.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.R;
import com.evmerel.launcher2.LauncherApplication;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.selection.VRadioButton;

import app.launcher.accessibility.TalkBackManager;
import app.uninstall2.AppExecutors;
import log2.Logger;
import app.launcher.util.SerialTaskQueue;
import launcher.upgrade.CommonUtils;
import app.util3.LauncherUtilities;

public class SimpleSettingsContentPreference extends Preference implements View.OnClickListener {
    /**
     * 0 means the upgrade radio is checked and 1 the classic radio; set by changeUiState and
     * ApplyStateTask.
     */
    public int mCheckedItem = 0;
    /**
     * Copy of the environment's simple-style flag, written by ApplyStateTask. While it is true, a
     * tap on classic is refused with a dialog.
     */
    public boolean mCanUpgrade = false;
    /**
     * True when the package looked up by CheckDoubleStyleTask is installed; selects the two-row
     * layout in initView.
     */
    public boolean mIsDoubleStyle = false;
    /**
     * True when that package is the default home. It forces the classic radio in initView and
     * refuses a switch to upgrade.
     */
    public boolean mIsOldStyleExsit = false;
    public boolean mStartIsOldStyle = false;
    public LinearLayout mUpgradeLl;
    public LinearLayout mClassicLl;
    public RelativeLayout mDoubleStyleLl;
    public ImageView mSingleStyleIv;
    public VRadioButton mUpdateRb;
    public VRadioButton mOldRb;
    public TextView mSummaryTv;
    public TextView mUpgradeTitleTv;
    public TextView mClassicTitleTv;
    /**
     * Queue on which CheckDoubleStyleTask posts its ApplyStateTask.
     */
    public SerialTaskQueue mStateHelper = new SerialTaskQueue();

    public SimpleSettingsContentPreference(Context context) {
        this(context, null);
    }

    public SimpleSettingsContentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout that supplies the view ids looked up in onBindViewHolder.
        setLayoutResource(R.layout.simple_mode_settings_content);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        // View fields are reassigned on each bind; until the first bind they are null, which
        // initView guards against.
        itemView.setBackground(null);
        mSingleStyleIv = (ImageView) itemView.findViewById(R.id.simple_style_single);
        mDoubleStyleLl = (RelativeLayout) itemView.findViewById(R.id.double_style_radio_button_container);
        mUpgradeLl = (LinearLayout) itemView.findViewById(R.id.upgrade_style_button);
        mClassicLl = (LinearLayout) itemView.findViewById(R.id.classic_style_button);
        mUpdateRb = (VRadioButton) itemView.findViewById(R.id.upgrade_style_radiobutton);
        mOldRb = (VRadioButton) itemView.findViewById(R.id.classic_style_radiobutton);
        mSummaryTv = (TextView) itemView.findViewById(R.id.simple_style_summary);
        mUpgradeTitleTv = (TextView) itemView.findViewById(R.id.simple_style_upgrade_title);
        mClassicTitleTv = (TextView) itemView.findViewById(R.id.simple_style_classic_title);
        if (mUpgradeLl != null) {
            mUpgradeLl.setOnClickListener(this);
        }
        if (mClassicLl != null) {
            mClassicLl.setOnClickListener(this);
        }
        if (mUpdateRb != null) {
            mUpdateRb.setOnClickListener(this);
        }
        if (mOldRb != null) {
            mOldRb.setOnClickListener(this);
        }
        // Theme colours and the delayed title selection apply only when the host context is
        // SimpleSettingsPreference.
        if (getContext() instanceof SimpleSettingsPreference) {
            SimpleSettingsPreference settingsPreference = (SimpleSettingsPreference) getContext();
            boolean isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(settingsPreference);
            if (mSummaryTv != null) {
                int flingId = VGlobalThemeUtils.getGlobalIdentifier(settingsPreference, R.color.vigour_preference_theme_5_0, isApplyGlobalTheme,
                        "vigour_preference_summary_ex_text_color", "color", "vivo");
                mSummaryTv.setTextColor(VResUtils.getColor(settingsPreference, flingId));
            }
            int resourceId = VGlobalThemeUtils.getGlobalIdentifier(settingsPreference, R.color.vigour_preference_theme_5_0, isApplyGlobalTheme,
                    "vigour_text_color_primary_light", "color", "vivo");
            if (mUpgradeTitleTv != null) {
                mUpgradeTitleTv.setTextColor(VResUtils.getColor(settingsPreference, resourceId));
            }
            if (mClassicTitleTv != null) {
                mClassicTitleTv.setTextColor(VResUtils.getColor(settingsPreference, resourceId));
            }
            // The titles are set selected after a 1000 ms delay on the activity's handler; this is
            // skipped when there is no handler.
            if (settingsPreference.getHandler() != null) {
                settingsPreference.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpgradeTitleTv != null) {
                            mUpgradeTitleTv.setSelected(true);
                        }
                        if (mClassicTitleTv != null) {
                            mClassicTitleTv.setSelected(true);
                        }
                    }
                }, 1000);
            }
        }
        // Passing true forces initView once the async check finishes, even when no cached field
        // changed, so freshly bound views get their state.
        checkIsStateChange(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_style_button:
            case R.id.upgrade_style_radiobutton:
                // Tapping the row that is already checked does nothing.
                if (mCheckedItem != 0) {
                    // With the package as default home the switch is refused: the radios go back
                    // to classic, showStyleDialog(2) is requested, and mCheckedItem is unchanged.
                    if (mIsOldStyleExsit) {
                        mUpdateRb.setChecked(false);
                        mOldRb.setChecked(true);
                        if (getContext() instanceof SimpleSettingsPreference) {
                            ((SimpleSettingsPreference) getContext()).showStyleDialog(2);
                        } else {
                            Logger.error("SimpleSettingsContentPreference", "onClick classic to upgrade failure, context: " + getContext());
                        }
                    } else {
                        changeUiState(true);
                    }
                }
                break;
            case R.id.classic_style_button:
            case R.id.classic_style_radiobutton:
                if (mCheckedItem != 1) {
                    // The mirror case: while the simple style is active, the radios return to
                    // upgrade and the same dialog is requested instead of switching.
                    if (mCanUpgrade) {
                        mUpdateRb.setChecked(true);
                        mOldRb.setChecked(false);
                        if (getContext() instanceof SimpleSettingsPreference) {
                            ((SimpleSettingsPreference) getContext()).showStyleDialog(2);
                        } else {
                            Logger.error("SimpleSettingsContentPreference", "onClick upgrade to classic failure, context: " + getContext());
                        }
                    } else {
                        changeUiState(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the sizes from dimension resources and applies them in pixels to the views already
     * bound.
     */
    public void updateTextSizes() {
        if (mSummaryTv != null) {
            float newSize = mSummaryTv.getResources().getDimension(R.dimen.alertDialogSubTitle);
            mSummaryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
        if (mUpgradeTitleTv != null) {
            float newSize = mUpgradeTitleTv.getResources().getDimension(R.dimen.preference_title_text_size);
            mUpgradeTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
        if (mClassicTitleTv != null) {
            float newSize = mClassicTitleTv.getResources().getDimension(R.dimen.preference_title_text_size);
            mClassicTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }

    /**
     * Both callers pass true exactly when the classic radio is checked: initView passes
     * checkUpdateRb, and changeUiState passes its negation.
     */
    public final void updateTextByStyle(boolean upgradeStyle) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        // Single-style mode shows one fixed summary and skips every accessibility update.
        if (mIsDoubleStyle) {
            if (upgradeStyle) {
                mSummaryTv.setText(launcherApplication.getString(R.string.pref_simple_upgrade_style_summary));
            } else {
                mSummaryTv.setText(launcherApplication.getString(R.string.pref_simple_old_style_summary));
            }
            // The two rows receive opposite boolean flags derived from the same argument.
            TalkBackManager.setClickDelegate(mUpgradeLl, LauncherApplication.getInstance().getString(R.string.talkback_switch_radiobutton), null, !upgradeStyle);
            TalkBackManager.setClickDelegate(mClassicLl, LauncherApplication.getInstance().getString(R.string.talkback_switch_radiobutton), null, upgradeStyle);
            // State descriptions are set only when this feature flag is on, and each row gets the
            // opposite checked or unchecked string.
            if (LauncherUtilities.isFeatureFlagJ()) {
                if (mUpgradeLl != null) {
                    mUpgradeLl.setStateDescription(upgradeStyle ? launcherApplication.getString(R.string.talkback_preference_checked) : launcherApplication.getString(R.string.tablelk_preference_unChecked));
                }
                if (mClassicLl != null) {
                    mClassicLl.setStateDescription(upgradeStyle ? launcherApplication.getString(R.string.tablelk_preference_unChecked) : launcherApplication.getString(R.string.talkback_preference_checked));
                }
            }
        } else {
            mSummaryTv.setText(launcherApplication.getString(R.string.pref_simple_old_style_summary_only));
        }
        // The hosting activity receives the current item, the layout mode, the argument and the
        // default-home flag; any other host only logs.
        if (getContext() instanceof SimpleSettingsPreference) {
            ((SimpleSettingsPreference) getContext()).updateButtonState(mCheckedItem, mIsDoubleStyle, upgradeStyle, mIsOldStyleExsit);
        } else {
            Logger.error("SimpleSettingsContentPreference", "updateTextByStyle updateButtonState failure, context: " + getContext());
        }
    }

    public void changeUiState(boolean checkUpdateRb) {
        Logger.debug("SimpleSettingsContentPreference", "changeUiState   checkUpdateRb: " + checkUpdateRb);
        // Example: changeUiState(false) sets mCheckedItem to 1, checks classic and calls
        // updateTextByStyle(true).
        mCheckedItem = (checkUpdateRb ? 0 : 1);
        mUpdateRb.setChecked(checkUpdateRb);
        mOldRb.setChecked(!checkUpdateRb);
        updateTextByStyle(!checkUpdateRb);
    }

    /**
     * Returns true only when the package is the default home app; ApplyStateTask stores the result
     * as mIsOldStyleExsit.
     */
    public final boolean isSimpleLauncherInstalled() {
        return CommonUtils.isDefaultHome("com.vivo.simplelauncher");
    }

    public void initView() {
        Logger.debug("SimpleSettingsContentPreference", "initView   mIsDoubleStyle: " + mIsDoubleStyle + ", mIsOldStyleExsit: " + mIsOldStyleExsit + ", mCheckedItem: " + mCheckedItem);
        // ApplyStateTask may call this before the first bind. If any view is missing it returns,
        // and the later bind triggers its own forced check.
        if (mSingleStyleIv == null || mDoubleStyleLl == null || mUpdateRb == null || mOldRb == null || mSummaryTv == null) {
            return;
        }
        // Example: mIsOldStyleExsit true with mCheckedItem 0 still yields true, so the classic
        // radio is checked whatever item was stored.
        boolean checkUpdateRb = mIsOldStyleExsit || mCheckedItem == 1;
        if (mIsDoubleStyle) {
            mSingleStyleIv.setVisibility(View.GONE);
            mDoubleStyleLl.setVisibility(View.VISIBLE);
            mUpdateRb.setChecked(!checkUpdateRb);
            mOldRb.setChecked(checkUpdateRb);
            setEnabled(true);
        } else {
            mSingleStyleIv.setVisibility(View.VISIBLE);
            mDoubleStyleLl.setVisibility(View.GONE);
            // In single-style mode the preference is disabled and the hidden radios keep their
            // previous checked state.
            setEnabled(false);
        }
        updateTextByStyle(checkUpdateRb);
    }

    /**
     * Starts the chain: CheckDoubleStyleTask runs via AppExecutors, then ApplyStateTask runs on
     * mStateHelper. Passing true forces a redraw and uses the stored style; false redraws only on
     * a change.
     */
    public void checkIsStateChange(boolean checkUpdate) {
        AppExecutors.execute(new CheckDoubleStyleTask(this, checkUpdate));
    }
}
