/*
 * Lets the user pick folder mode 0 or 1 with two tappable rows, preview the choice as an
 * animation, and apply it with a single action button. selectedMode holds the pending choice and
 * initialMode the applied one; taps change only selectedMode and the views, and the button is
 * enabled while the two differ. Applying mode 1 goes straight to triggerApplyFolderMode, while
 * mode 0 must first pass checkCanChangeMode and a guide dialog whose settings option opens a
 * confirm dialog. The apply itself is applyRunnable, posted to the launcher's handler, which
 * stores the mode, switches folders and makes the new mode the baseline.
 */
package com.evmerel.launcher2.settings;

import app.launcher.debug.LazyLoadManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.BidiFormatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.guide.FolderFirstGuideDialog;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.torviria.widget.button.VButton;
import com.torviria.widget.selection.VRadioButton;

import dialog.VDialog;
import dialog.DialogBuilder;

import app.launcher.accessibility.TalkBackManager;
import app.folder2.FolderSwitchManager;
import app.grid.GridOccupancy;
import app.launcher.LauncherModel;
import app.collection.VersionedSparseArray;
import app.toast.ToastUtil;
import app.nightmode.NightModeHelper;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TypefaceHelper;
import dispatch.ReportParam;
import log2.Logger;

public class FolderSettingsPreference extends Preference {
    public LottieAnimationView animationView;
    public VRadioButton threeRadio;
    public VRadioButton fourRadio;
    public ViewGroup threeContainer;
    public ViewGroup fourContainer;
    public TextView modeTitleText;
    public TextView threeLabelText;
    public TextView fourLabelText;
    public TextView threeHintText;
    public TextView fourHintText;
    public VButton actionButton;
    public LinearLayout descriptionLayout;
    /**
     * Pending choice, 0 or 1; taps and reverts change it, and applyRunnable stores it.
     */
    public int selectedMode;
    /**
     * Applied mode that selectedMode is compared with; set from the stored mode on the first bind
     * and again after each apply.
     */
    public int initialMode;
    /**
     * Lets only the first bind load the stored mode, so a rebind keeps a pending selection.
     */
    public boolean firstBind = true;
    public VDialog confirmDialog;
    public FolderFirstGuideDialog firstGuideDialog;
    /**
     * Set by the confirm dialog's positive button and consumed by its dismiss listener.
     */
    public boolean guideRequested = false;
    /**
     * Persists the mode in SpProxy and the environment and marks the guide shown before
     * changeFolderMode runs, then makes the new mode the baseline so the button stays off until
     * the selection changes again. The report sends the mode plus one: mode 0 as 1, mode 1 as 2.
     */
    public Runnable applyRunnable = new Runnable() {
        public void run() {
            SpProxy.setFolderMode(FolderSettingsPreference.this.selectedMode);
            LauncherEnvironmentManager.getInstance().setFolderMode(FolderSettingsPreference.this.selectedMode);
            SpProxy.setFolderSettingsGuideShown();
            LazyLoadManager.getInstance().setFolderSettingsGuideShown(1);
            FolderSwitchManager.getInstance().changeFolderMode();
            FolderSettingsPreference.this.setActionButtonEnabled(false);
            FolderSettingsPreference.this.initialMode = FolderSettingsPreference.this.selectedMode;
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|19|5|10", ReportParam.of("file_mod", FolderSettingsPreference.this.selectedMode + 1));
        }
    };

    /**
     * Delegates to the two-argument constructor, which already sets the same layout.
     */
    public FolderSettingsPreference(Context context) {
        this(context, (AttributeSet) null);
        this.setLayoutResource(R.layout.folder_settings);
    }

    public FolderSettingsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.folder_settings);
    }

    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setBackground(null);
        view.setFocusable(false);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so TalkBack skips the row itself and reaches the
        // option containers, whose descriptions updateAccessibility sets.
        view.setImportantForAccessibility(2);
        if (this.firstBind) {
            this.selectedMode = LauncherEnvironmentManager.getInstance().getFolderMode();
            this.initialMode = LauncherEnvironmentManager.getInstance().getFolderMode();
        }

        this.firstBind = false;
        this.descriptionLayout = (LinearLayout) view.findViewById(R.id.folder_settings_description_layout);
        this.animationView = (LottieAnimationView) view.findViewById(R.id.folder_mode_animation);
        NightModeHelper.disableNightMode(this.animationView);
        this.updateModeAnimation();
        this.modeTitleText = (TextView) view.findViewById(R.id.folder_mode_title);
        int mMode = LauncherEnvironmentManager.getInstance().getFolderMode();
        boolean isThreeSelected = mMode == 0;
        boolean isFourSelected = mMode == 1;
        // Uses the stored mode; updateModeViewState below rewrites it from selectedMode.
        this.modeTitleText.setText(isThreeSelected ? R.string.launcher_folder_three_three_summary : R.string.launcher_folder_four_four_summary);
        this.threeLabelText = (TextView) view.findViewById(R.id.text_three_three);
        this.fourLabelText = (TextView) view.findViewById(R.id.text_four_four);
        this.threeLabelText.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
        this.fourLabelText.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
        this.threeLabelText.setText(BidiFormatter.getInstance().unicodeWrap(this.getContext().getString(R.string.launcher_folder_three_three)));
        this.fourLabelText.setText(BidiFormatter.getInstance().unicodeWrap(this.getContext().getString(R.string.launcher_folder_four_four)));
        this.threeRadio = (VRadioButton) view.findViewById(R.id.radio_three_three);
        NightModeHelper.disableNightMode(this.threeRadio);
        this.fourRadio = (VRadioButton) view.findViewById(R.id.radio_four_four);
        NightModeHelper.disableNightMode(this.fourRadio);
        this.threeContainer = (ViewGroup) view.findViewById(R.id.layout_three_three);
        this.threeHintText = (TextView) view.findViewById(R.id.text_three_three_top_hint);
        this.fourHintText = (TextView) view.findViewById(R.id.text_four_four_top_hint);
        this.actionButton = (VButton) view.findViewById(R.id.folder_settings_confirm);
        // A tap on the already-selected option does nothing; otherwise the views, the button and
        // the animation follow the new choice and the change listener is told, but nothing is
        // stored.
        this.threeContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FolderSettingsPreference.this.selectedMode != 0) {
                    FolderSettingsPreference.this.selectedMode = 0;
                    FolderSettingsPreference.this.updateModeViewState();
                    FolderSettingsPreference.this.syncConfirmButton();
                    FolderSettingsPreference.this.callChangeListener(FolderSettingsPreference.this.selectedMode);
                }

            }
        });
        this.fourContainer = (ViewGroup) view.findViewById(R.id.layout_four_four);
        this.fourContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FolderSettingsPreference.this.selectedMode != 1) {
                    FolderSettingsPreference.this.selectedMode = 1;
                    FolderSettingsPreference.this.updateModeViewState();
                    FolderSettingsPreference.this.syncConfirmButton();
                    FolderSettingsPreference.this.callChangeListener(FolderSettingsPreference.this.selectedMode);
                }

            }
        });
        this.updateModeViewState();
        // Heights and hint visibility follow the stored mode mMode, not selectedMode, so they
        // change only when the row binds again.
        this.threeContainer.setMinimumHeight(isThreeSelected ? this.getContext().getResources().getDimensionPixelSize(R.dimen.folder_settings_selected_item_min_height) : this.getContext().getResources().getDimensionPixelSize(R.dimen.folder_settings_unselected_item_min_height));
        this.fourRadio.setMinimumHeight(isFourSelected ? this.getContext().getResources().getDimensionPixelSize(R.dimen.folder_settings_selected_item_min_height) : this.getContext().getResources().getDimensionPixelSize(R.dimen.folder_settings_unselected_item_min_height));
        this.threeHintText.setVisibility(isThreeSelected ? View.VISIBLE : View.GONE);
        this.fourHintText.setVisibility(isFourSelected ? View.VISIBLE : View.GONE);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mode 0 needs checkCanChangeMode to pass and then goes through the guide dialog;
                // any other selection is applied at once.
                if (FolderSettingsPreference.this.selectedMode == 0) {
                    if (FolderSettingsPreference.this.checkCanChangeMode()) {
                        FolderSettingsPreference.this.firstGuideDialog = new FolderFirstGuideDialog(FolderSettingsPreference.this.getContext());
                        FolderSettingsPreference.this.firstGuideDialog.showGuideStep3();
                        FolderSettingsPreference.this.firstGuideDialog.setCallback(new FolderFirstGuideDialog.GuideCallback() {
                            public void onSettingsClick() {
                                FolderSettingsPreference.this.showConfirmDialog();
                            }

                            // The guide's confirm choice discards the pending selection by
                            // returning to initialMode.
                            public void onConfirmClick() {
                                FolderSettingsPreference.this.setFolderMode(FolderSettingsPreference.this.initialMode);
                                FolderSettingsPreference.this.setActionButtonEnabled(false);
                            }
                        });
                        FolderSettingsPreference.this.firstGuideDialog.resetCountdown();
                        FolderSettingsPreference.this.firstGuideDialog.showDialog();
                    }
                } else {
                    FolderSettingsPreference.this.triggerApplyFolderMode();
                }

            }
        });
        // getCheckedMode reads threeRadio, just set from selectedMode, so the button is on when a
        // pending choice carried over from an earlier bind differs from the stored mode.
        this.setActionButtonEnabled(mMode != this.getCheckedMode());
        this.updateAccessibility(this.selectedMode == 1);
    }

    /**
     * Focus stays on even when the button is disabled.
     */
    public final void setActionButtonEnabled(boolean enabled) {
        this.actionButton.setClickable(enabled);
        this.actionButton.setEnabled(enabled);
        this.actionButton.setFocusable(true);
    }

    public final void updateModeViewState() {
        this.threeRadio.setChecked(this.selectedMode == 0);
        this.fourRadio.setChecked(this.selectedMode == 1);
        this.modeTitleText.setText(this.selectedMode == 0 ? R.string.launcher_folder_three_three_summary : R.string.launcher_folder_four_four_summary);
        this.updateAccessibility(this.selectedMode == 1);
    }

    /**
     * Makes the same view updates as updateModeViewState, but sets selectedMode first; it leaves
     * the button and the animation alone.
     */
    public void applyModeSelection(int mode) {
        this.selectedMode = mode;
        this.threeRadio.setChecked(mode == 0);
        this.fourRadio.setChecked(mode == 1);
        this.modeTitleText.setText(this.selectedMode == 0 ? R.string.launcher_folder_three_three_summary : R.string.launcher_folder_four_four_summary);
        this.updateAccessibility(this.selectedMode == 1);
    }

    /**
     * Each container gets the "selected" text when its own option is chosen.
     */
    public final void updateAccessibility(boolean isFourSelected) {
        // Only the unselected container is given the not-selected string; the radios are hidden
        // from TalkBack so each option is read once, from its container.
        this.threeContainer.setContentDescription(LauncherUtilities.concatToString(this.getContext().getString(R.string.launcher_folder_three_three), !isFourSelected ? this.getContext().getString(R.string.settings_description_selected) : ""));
        TalkBackManager.setCheckableDelegate(this.threeContainer, this.getContext().getString(R.string.property_voice_radio), isFourSelected ? this.getContext().getString(R.string.no_selected_description) : null, !isFourSelected, true);
        this.threeRadio.setImportantForAccessibility(2);
        this.fourContainer.setContentDescription(LauncherUtilities.concatToString(this.getContext().getString(R.string.launcher_folder_four_four), isFourSelected ? this.getContext().getString(R.string.settings_description_selected) : ""));
        TalkBackManager.setCheckableDelegate(this.fourContainer, this.getContext().getString(R.string.property_voice_radio), !isFourSelected ? this.getContext().getString(R.string.no_selected_description) : null, isFourSelected, true);
        this.fourRadio.setImportantForAccessibility(2);
        // The description block reads as the choose-mode label, then the option label and its
        // summary, comma separated, for the selected option.
        this.descriptionLayout.setContentDescription(LauncherUtilities.concatToString(this.getContext().getString(R.string.settings_choose_mode), ",", this.getContext().getString(isFourSelected ? R.string.launcher_folder_four_four : R.string.launcher_folder_three_three), ",", this.getContext().getString(isFourSelected ? R.string.launcher_folder_four_four_summary : R.string.launcher_folder_three_three_summary)));
    }

    /**
     * The positive button only flags guideRequested, and the apply happens in the dismiss listener
     * once the dialog is gone; the negative button reverts to initialMode. Cancelling or touching
     * outside does neither, so the pending choice and the enabled button remain.
     */
    public final void showConfirmDialog() {
        DialogBuilder builder = new DialogBuilder(this.getContext(), -3);
        builder.setTitle(this.getContext().getString(R.string.folder_four_four_settings_tips));
        builder.setMessage(R.string.folder_four_four_settings_tips_description);
        builder.setPositiveButton(this.getContext().getString(R.string.folder_open_guide), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FolderSettingsPreference.this.guideRequested = true;
            }
        });
        builder.setNegativeButton(this.getContext().getString(R.string.folder_guide_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FolderSettingsPreference.this.setFolderMode(FolderSettingsPreference.this.initialMode);
                FolderSettingsPreference.this.setActionButtonEnabled(false);
            }
        });
        this.confirmDialog = builder.build();
        this.confirmDialog.setCancelable(true);
        this.confirmDialog.setCanceledOnTouchOutside(true);
        this.confirmDialog.create();
        this.confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
                VButton positiveButton = FolderSettingsPreference.this.confirmDialog.getButton(-1);
                VButton negativeButton = FolderSettingsPreference.this.confirmDialog.getButton(-2);
                positiveButton.setTextColor(FolderSettingsPreference.this.getContext().getResources().getColorStateList(R.color.autoorientation_btn_ok_bg, null));
                positiveButton.getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 700"));
                negativeButton.getButtonTextView().setTypeface(TypefaceHelper.getMonsterTypeface("'wght' 600"));
            }
        });
        this.confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (FolderSettingsPreference.this.guideRequested) {
                    FolderSettingsPreference.this.triggerApplyFolderMode();
                }
                // Cleared on every dismissal so a later dialog starts unflagged.
                FolderSettingsPreference.this.guideRequested = false;
            }
        });
        this.confirmDialog.show();
    }

    /**
     * Does nothing, not even the loading dialog, when the launcher or its handler is null; the
     * loading dialog also needs an Activity context.
     */
    public final void triggerApplyFolderMode() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(this.applyRunnable);
            if (this.getContext() instanceof Activity) {
                Launcher.getInstance().showSettingLoadingDlg((Activity) this.getContext());
            }

        }
    }

    /**
     * Only the latest guide dialog is held, since the action button builds a new one on each tap.
     */
    public void dismissFirstGuide() {
        if (this.firstGuideDialog != null) {
            this.firstGuideDialog.dismissDialog();
        }

    }

    public int getCheckedMode() {
        // Before the first bind the radios are null and the stored mode is returned; after that, 0
        // if threeRadio is checked, else 1.
        return this.threeRadio != null ? (this.threeRadio.isChecked() ? 0 : 1) : LauncherEnvironmentManager.getInstance().getFolderMode();
    }

    /**
     * Called after each tap, so the animation previews the new selection.
     */
    public final void syncConfirmButton() {
        if (this.selectedMode != this.initialMode) {
            this.setActionButtonEnabled(true);
        } else {
            this.setActionButtonEnabled(false);
        }

        this.updateModeAnimation();
    }

    /**
     * Used to revert to initialMode; updates the selection, the views, the animation and the
     * listener but stores nothing, so callers also turn the button off.
     */
    public void setFolderMode(int mode) {
        this.selectedMode = mode;
        this.applyModeSelection(mode);
        this.updateModeAnimation();
        this.callChangeListener(mode);
    }

    //判断用户选择的模式（3*3或4*4）是否可以被接受
    public final boolean checkCanChangeMode() {
        // Checks run only when leaving mode 1; from mode 0 the change is always accepted.
        VersionedSparseArray<FolderInfo> folders = LauncherModel.getInstance(this.getContext()).getFolderMap();
        if (this.initialMode == 1) {
            if (Launcher.getInstance() == null) {
                Logger.d("FolderPreference", "canChangeMode. Launcher.getLauncher() is null.");
                return false;
            }
            CellLayout lastScreen = Launcher.getInstance().getWorkspace().getLastScreen();
            // One more than the last screen's rank; it grows with each extra page the simulation
            // opens and must stay below getMaxScreenCount(false). Example: rank 4 gives 5, so with
            // a maximum of 6 one extra page is allowed and the next overflow fails.
            int lastScreenRank = lastScreen.getScreenRank() + 1;
            ViewGroup boundLayout = lastScreen.getShortcutAndWidgetContainer();
            int cellsX = lastScreen.getCellCountX();
            int cellsY = lastScreen.getCellCountY();
            // Tracks the start cell for placement: the largest x among items whose top-left row is
            // the lowest. Example: items at (1,0), (3,2) and (0,2) leave it at (3,2).
            int[] lastPosition = new int[]{0, 0};
            GridOccupancy occupancy = new GridOccupancy(cellsX, cellsY);

            int pageItemNum;
            for (pageItemNum = 0; pageItemNum < boundLayout.getChildCount(); ++pageItemNum) {
                CellLayout.LayoutParams params = (CellLayout.LayoutParams) boundLayout.getChildAt(pageItemNum).getLayoutParams();
                int cellX = params.getCellX();
                int cellY = params.getCellY();
                // Marks every cell each existing item covers, so placement avoids them.
                occupancy.markCells(cellX, cellY, params.getCellHSpan(), params.getCellVSpan(), true);
                if (cellY > lastPosition[1]) {
                    lastPosition[0] = cellX;
                    lastPosition[1] = cellY;
                } else if (cellY == lastPosition[1]) {
                    lastPosition[0] = Math.max(cellX, lastPosition[0]);
                }
            }

            for (int i = 0; i < folders.size(); ++i) {
                FolderInfo fi = folders.valueAt(i);
                // A folder with more than 288 items fails the whole check before any of its items
                // are placed.
                if (fi.getContentCount() > 288) {
                    ToastUtil.showToast(this.getContext(), R.string.msg_too_many_apps_in_one_folder);
                    return false;
                }
                for (int j = 0; j < fi.getContentCount(); ++j) {
                    com.evmerel.launcher2.data.info.ItemInfo2 ai = fi.getContents().get(j);
                    // Only items of type 20 or 21 are placed, in folder order, first onto the last
                    // screen and then onto new pages.
                    if (ai.getType() == 20 || ai.getType() == 21) {
                        boolean cellPlotted = this.tryPlaceInLayout(lastPosition, occupancy, ai.getSpanX(), ai.getSpanY(), cellsX, cellsY);
                        if (!cellPlotted) {
                            if (lastScreenRank < LauncherEnvironmentManager.getInstance().getMaxScreenCount(false)) {
                                // Opens a simulated new page: the occupancy is wiped and the item
                                // goes at the origin without a vacancy test.
                                occupancy.clear();
                                lastPosition[0] = 0;
                                lastPosition[1] = 0;
                                occupancy.markCells(0, 0, ai.getSpanX(), ai.getSpanY(), true);
                                ++lastScreenRank;
                            } else {
                                ToastUtil.showToast(this.getContext(),
                                        R.string.msg_exceeded_maximum_number_of_desktop_pages);
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Scans row by row from lastPosition, the start row from startX and later rows from x 0, and
     * takes the first vacant region for an sx by sy item, marking it. lastPosition moves to each
     * cell tried, so it ends on the placed item's top-left, or on the last cell tried when nothing
     * fits. Example: with cx 4 and lastPosition (2,1), the cells tried are (2,1), (3,1), (0,2) and
     * onward.
     */
    public final boolean tryPlaceInLayout(int[] lastPosition, GridOccupancy occupancy, int sx, int sy, int cx, int cy) {
        int startX = lastPosition[0];
        int startY = lastPosition[1];

        for (int y = startY; y < cy; ++y) {
            for (int x = 0; x < cx; ++x) {
                if (y != startY || x >= startX) {
                    lastPosition[0] = x;
                    lastPosition[1] = y;
                    if (occupancy.isRegionVacant(x, y, sx, sy)) {
                        occupancy.markCells(x, y, sx, sy, true);
                        return true;
                    }
                }
            }
        }
        // Also reached at once when startY is not below cy, as no row is scanned.
        return false;
    }

    /**
     * Does nothing until a bind has found the animation view. A running animation is cancelled and
     * set to software rendering before the preview image and the mode's animation asset replace
     * it; playback then starts with hardware rendering.
     */
    public void updateModeAnimation() {

        if (this.animationView != null) {
            if (this.animationView.isAnimating()) {
                this.animationView.cancelAnimation();
                this.animationView.setRenderMode(RenderMode.SOFTWARE);
            }

            this.animationView.setImageResource(this.selectedMode == 0 ? R.drawable.folder_settings_three_three_demonstration_preview : R.drawable.folder_settings_four_four_demonstration_preview);
            this.animationView.setAnimation(this.selectedMode == 0 ? "folder_settings_three_three_demonstration.json" : "folder_settings_four_four_demonstration.json");
            this.animationView.playAnimation();
            this.animationView.setRenderMode(RenderMode.HARDWARE);
        }

    }

    /**
     * Leaves the view in software rendering after cancelling.
     */
    public void stopModeAnimation() {
        if (this.animationView != null && this.animationView.isAnimating()) {
            this.animationView.cancelAnimation();
            this.animationView.setRenderMode(RenderMode.SOFTWARE);
        }

    }
}
