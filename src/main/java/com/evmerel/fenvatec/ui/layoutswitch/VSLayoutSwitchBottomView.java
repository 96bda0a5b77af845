/*
 * Runs the bottom bar of the layout switch screen, where the user picks one of two grid layouts,
 * applies it or closes the screen. onFinishInflate binds the four child views and routes their
 * clicks to onClick, so every other method that touches them needs inflation to have finished
 * first. Picking an option goes through switchLayout, which resizes every workspace page and saves
 * the size through LayoutSwitchManager. It then refreshes the selection and accessibility text
 * through notifyCurrentScreenChange. mCurIndex holds the layout index set by updateView, and
 * mLastClick holds the option last clicked or shown as selected; both shape how later clicks are
 * handled.
 */
package com.evmerel.fenvatec.ui.layoutswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.contract.LayoutSwitchContract;
import com.evmerel.fenvatec.ui.config.LayoutConfigs;
import com.evmerel.fenvatec.util.LogUtils2;

/**
 * Layout切换界面底部View
 **/


public class VSLayoutSwitchBottomView extends LinearLayout implements View.OnClickListener {

    private View mCloseView; //关闭摁钮

    private TextView mText4x7; //选择4x7图标

    private TextView mText5x9; //选择5x9图标

    private View mUseView; //应用按钮

    /**
     * Index of the layout set by updateView; updateSelection disables the apply button whenever
     * the selected index equals it.
     */
    private int mCurIndex = 0;
    /**
     * The option view last clicked or selected; switchLayout ignores a click on this same view.
     */
    private View mLastClick = null;

    public VSLayoutSwitchBottomView(Context context) {
        this(context, null);
    }


    public VSLayoutSwitchBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSLayoutSwitchBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(LayoutSwitchContract.Presenter presenter) {
    }

    /**
     * 是否可以点击各切换按钮
     */
    public void setPreviewsEnable(boolean can){
        // Relies on onFinishInflate having bound these views; called earlier they are still null.
        mText4x7.setClickable(can);
        mText5x9.setClickable(can);
        mUseView.setClickable(can);
        mCloseView.setClickable(can);
    }

    @Override
    public void onClick(View view) {
        // Option clicks map to layout index 0 or 1; close and use go to LayoutSwitchManager and
        // are each reported, with false for close and true for apply.
        switch(view.getId()){
            case R.id.text_4x7:
                switchLayout(view, 0);
                break;
            case R.id.text_5x9:
                switchLayout(view, 1);
                break;
            case R.id.view_close:
                LayoutSwitchManager.getInstance().dismiss();
                VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportLayoutTypeApplyEvent("005|002|01|097", false);
                break;
            case R.id.view_use:
                LayoutSwitchManager.getInstance().applyLayout();
                VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportLayoutTypeApplyEvent("005|002|01|097", true);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCloseView = findViewById(R.id.view_close);
        mText4x7 = (TextView)findViewById(R.id.text_4x7);
        mText5x9 = (TextView)findViewById(R.id.text_5x9);
        mUseView = findViewById(R.id.view_use);
        mCloseView.setOnClickListener(this);
        mText4x7.setOnClickListener(this);
        mText5x9.setOnClickListener(this);
        mUseView.setOnClickListener(this);
    }

    /**
     * 布局切换点击操作
     */
    private void switchLayout(View v, int index) {
        // Does nothing while the launcher or its workspace is missing or the workspace is
        // mid-transition.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null || launcher.getWorkspace().isInTransition()) {
            return;
        }
        if (mLastClick == v) {
            LogUtils2.Logger.debug("Launcher.LayoutSwitchBottomView", "layoutClickOper mLastClick == v return.");
            return;
        }
        mLastClick = v;
        LayoutSwitchManager presenter = LayoutSwitchManager.getInstance();
        String disableDes = launcher.getResources().getString(R.string.layout_switch_disable_des);
        // Each layoutSizes entry must be two integers joined by an uppercase X; a value such as
        // "5X9" splits into newCountX 5 and newCountY 9, while a missing X or a non-numeric part
        // throws.
        String wc = LayoutConfigs.layoutSizes[index];

        String[] wct = wc.split("X");
        int newCountX = Integer.valueOf(wct[0]).intValue();
        int newCountY = Integer.valueOf(wct[1]).intValue();

        LogUtils2.Logger.debug("Launcher.LayoutSwitchBottomView", "layoutClickOper index =" + index + "newCountX =" + newCountX + ", newCountY =" + newCountY);
        // A size the manager rejects is reported and shown as a toast, and no page is changed.
        if (!presenter.isValidLayout(newCountX, newCountY)) {
            VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportLayoutTypeClickEvent(
                    "005|001|01|097", newCountX, newCountY, false);
            Toast.makeText(launcher, disableDes, Toast.LENGTH_SHORT).show();
            return;
        }
        // After validation, a zero column or row count falls back to 4 or 7 respectively.
        if (newCountX == 0) {
            newCountX = 4;
        }
        if (newCountY == 0) {
            newCountY =7;
        }
        LogUtils2.Logger.debug("Launcher.LayoutSwitchBottomView", "layoutClickOper newCountX =" + newCountX + ", newCountY =" + newCountY);

        FenvaTecWorkspace workspace = launcher.getWorkspace();
        // Every workspace child is cast to VSCellLayout, so each page must be one; all pages get
        // the new grid before it is saved and pushed to the workspace presenter.
        for (int i = 0; i < workspace.getChildCount(); i++) {
            VSCellLayout currentPage = (VSCellLayout) workspace.getChildAt(i);
            currentPage.setCellCount(newCountX, newCountY);
        }
        presenter.saveLayout(newCountX, newCountY);
        launcher.getWorkspace().getPresenter().updateCellCount(newCountX, newCountY);
        presenter.finish();
        // Passing true makes the new selection be spoken as well as redrawn.
        notifyCurrentScreenChange(true, index);
        VSVCodeDataReport.getInstance(LauncherApplication.getAppContext()).reportLayoutTypeClickEvent(
                "005|001|01|097", newCountX, newCountY, false);
    }

    /**
     * 更新选中状态
     */
    public void updateSelection(int index) {
        // The chosen option is drawn at full opacity and the other at 0.3, and mLastClick moves to
        // it so clicking it again is ignored.
        if (index == 0) {
            mText4x7.setAlpha(1.0f);
            mText5x9.setAlpha(0.3f);
            mLastClick = mText4x7;
        } else {
            mText4x7.setAlpha(0.3f);
            mText5x9.setAlpha(1.0f);
            mLastClick = mText5x9;
        }
        // Apply is dimmed and disabled when the selection matches the current layout; for example,
        // with mCurIndex 1, selecting index 0 enables it.
        if (index == mCurIndex) {
            mUseView.setAlpha(0.3f);
            mUseView.setEnabled(false);
        } else {
            mUseView.setAlpha(1.0f);
            mUseView.setEnabled(true);
        }
    }

    public void updateView(String str) {
        LogUtils2.Logger.debug("Launcher.LayoutSwitchBottomView", "updateView str =" + str);
        // Any name other than layoutNames[0] is treated as index 1; str must not be null, since
        // equals is called on it.
        if (str.equals(LayoutConfigs.layoutNames[0])) {
            mCurIndex = 0;
            updateSelection(0);
        } else {
            mCurIndex = 1;
            updateSelection(1);
        }
    }

    /**
     * 更新选中状态，并对各按钮设置辅助信息。
     * @param changedStatus true 时播报当前选中的布局
     */
    protected void notifyCurrentScreenChange(boolean changedStatus, int index) {
        if (LogUtils2.Logger.debugEnabled) {
            LogUtils2.Logger.debug("Launcher.LayoutSwitchBottomView", "notifyCurrentScreenChange");
        }
        // Both branches set the same content descriptions and selection; only true also speaks the
        // layout name followed by the checked wording through SpeechAnnouncer.
        if(changedStatus){
            String announce = LayoutConfigs.layoutNames[index] + getResources().getString(R.string.speech_checked_shortcut);
            SpeechAnnouncer.getInstance().announce(announce);
            mText4x7.setContentDescription(describePreviewItem(LayoutConfigs.layoutNames[0], index == 0));
            mText5x9.setContentDescription(describePreviewItem(LayoutConfigs.layoutNames[1], index == 1));
            updateSelection(index);
        }else{
            updateSelection(index);
            mText4x7.setContentDescription(describePreviewItem(LayoutConfigs.layoutNames[0], index == 0));
            mText5x9.setContentDescription(describePreviewItem(LayoutConfigs.layoutNames[1], index == 1));
        }
    }

    /**
     * 辅助功能文字说明
     * @param layout 布局
     * @param checked 是否被选中
     */
    private String describePreviewItem(String layout, boolean checked) {
        // Fills the preview item template with the layout name and either the checked or the
        // unchecked wording.
        if(checked){
            return String.format(getResources().getString(R.string.speech_layout_switch_preview_item), layout,getResources().getString(R.string.speech_checked_shortcut));
        }else{
            return String.format(getResources().getString(R.string.speech_layout_switch_preview_item), layout,getResources().getString(R.string.speech_unchecked_shortcut));
        }
    }
}
