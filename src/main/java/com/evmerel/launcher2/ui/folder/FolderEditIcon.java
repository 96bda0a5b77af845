/*
 * An icon view that opens the folder edit view for its assigned folder, showing every item in the
 * launcher model. A tap opens it on ACTION_UP. A click opens it only while TalkBack is enabled,
 * leaving ordinary taps to onTouchEvent. Until setFolderInfo supplies a folder, an unlocked click
 * does nothing, while a locked layout always gets a toast instead. The view reports no children to
 * callers of getChildCount and getChildAt.
 */
package com.evmerel.launcher2.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.LauncherModel;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import app.launcher.contract.FolderEditor;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import app.toast.ToastUtil;

import java.util.ArrayList;

public class FolderEditIcon extends ItemIcon {
    /**
     * Folder handed to the edit view; null until setFolderInfo is called.
     */
    private FolderInfo folderInfo;

    public FolderEditIcon(Context context) {
        super(context);
    }

    public FolderEditIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        if (TalkBackManager.getInstance().isEnabled()) {
            handleClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setIconPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                setIconPressed(false);
                handleClick();
                break;
            // Cancel clears the pressed state but, unlike ACTION_UP, opens nothing; it falls
            // through to the default break.
            case MotionEvent.ACTION_CANCEL:
                setIconPressed(false);
            default:
                break;
        }

        // Consuming every event keeps this view receiving the gesture after ACTION_DOWN, including
        // the ACTION_UP that triggers the click.
        return true;
    }

    /**
     * A tap, or a TalkBack click, opens the folder edit view with every item, unless the layout is
     * locked.
     */
    private void handleClick() {
        if (LauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            ToastUtil.showToastNow(getContext(), getContext().getResources().getString(R.string.lock_drag_tips));
        } else if (folderInfo != null) {
            // The model's item list is copied into a new ArrayList, a shallow copy, so changes the
            // edit view makes to that list leave the model's list as it was.
            Launcher.getLauncher().getFolderEditView().showFolder(folderInfo, new ArrayList<>(LauncherModel
                    .getInstance(LauncherApplication.getInstance()).getAllItems().getList()), true);
            // Drops accessibility focus from this icon once the edit view is shown.
            performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
            // The same click id is reported to both reporting helpers.
            VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportClickEvent("021|001|01|097", false);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportClickEvent("021|001|01|097", false);
        }
    }

    /**
     * 设置文件夹信息
     *
     * @param folderInfo 文件夹信息
     */
    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    /**
     * Zero children and a null child for any index make callers that walk children through these
     * methods treat the icon as a leaf.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public void setPresenter(FolderEditor presenter) {
        super.setPresenter(presenter);
        // Runs after the base setPresenter and tags the state update with a caller string.
        updateIconState(false,"FolderEditIcon-setPresenter");
    }


}
