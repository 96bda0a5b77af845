/*
 * Deform panel holding two desktop entries, each a DesktopItem with its own picture view.
 * onFinishInflate finds them in a layout that getDefaultContentView inflates once, tags them with
 * desktop indices 0 and 1, and hides the container's DoubleDeskBottomPanel when the launcher can
 * reach it. dismissPopups and isAnyPopupShowing read each item's popup window, and dismissPopups
 * also checks the item's showPopup flag, to close open popups or report whether any is open.
 */
package com.evmerel.launcher2.ui.deformer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.PreferenceHelper;

public class DoubleDesktopPanel extends DeformPanel {
    private DesktopItem switchDesktopFirst;
    private ImageView switchFirstDesktopPicture;
    private DesktopItem switchDesktopTwo;
    private ImageView switchTwoDesktopPicture;
    private View defaultContentView;
    private int selectedDesktop = 0;

    private final SharedPreferences preferences;

    public DoubleDesktopPanel(Context context) {
        super(context);
        preferences = PreferenceHelper.getPreferences(LauncherApplication.getAppContext());
    }

    public DoubleDesktopPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceHelper.getPreferences(LauncherApplication.getAppContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchDesktopFirst = (DesktopItem)
                getContentView().findViewById(R.id.switch_desktop_first);
        // An item missing from the layout stays null and gets no index.
        if (switchDesktopFirst != null) {
            switchDesktopFirst.setDesktopIndex(0);
        }
        switchFirstDesktopPicture = (ImageView)
                getContentView().findViewById(R.id.switch_desktop_first_picture);
        switchDesktopTwo = (DesktopItem)
                getContentView().findViewById(R.id.switch_desktop_two);
        if (switchDesktopTwo != null) {
            switchDesktopTwo.setDesktopIndex(1);
        }
        switchTwoDesktopPicture = (ImageView)
                getContentView().findViewById(R.id.switch_desktop_two_picture);
        // The chooser's bottom panel is hidden when this panel is built; each link in the chain is
        // checked because any of them may be null.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getDeformerContainerView() != null &&
                Launcher.getLauncher().getDeformerContainerView().getDoubleDeskBottomPanel() != null) {
            Launcher.getLauncher().getDeformerContainerView().getDoubleDeskBottomPanel().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View getContentView() {
        return getDefaultContentView();
    }

    @Override
    protected View getDefaultContentView() {
        if (defaultContentView == null) {
            // Inflated without a parent on the first call and reused afterwards, so the lookups
            // and getters share one view tree.
            defaultContentView = (inflate(context, R.layout.deform_desktop, null));
        }
        return defaultContentView;
    }

    public DesktopItem getSwitchDesktopFirst() {
        return switchDesktopFirst;
    }

    public DesktopItem getSwitchDesktopTwo() {
        return switchDesktopTwo;
    }

    public ImageView getSwitchFirstDesktopPicture() {
        return switchFirstDesktopPicture;
    }

    public ImageView getSwitchTwoDesktopPicture() {
        return switchTwoDesktopPicture;
    }

    @Override
    public void refresh() {
        super.refresh();
        updateView();
    }

    /**
     * Dismisses any popup that is showing
     */
    public void dismissPopups() {
        // A popup is dismissed only when the window exists, is showing and the item's own flag
        // says it was shown; the flag is then cleared so the item and window agree.
        if ((switchDesktopFirst.getPopupWindow() != null)
                && switchDesktopFirst.getPopupWindow().isShowing()
                && switchDesktopFirst.isShowPopup()) {
            switchDesktopFirst.getPopupWindow().dismiss();
            switchDesktopFirst.setShowPopup(false);
        }
        if ((switchDesktopTwo.getPopupWindow() != null)
                && switchDesktopTwo.getPopupWindow().isShowing()
                && switchDesktopTwo.isShowPopup()) {
            switchDesktopTwo.getPopupWindow().dismiss();
            switchDesktopTwo.setShowPopup(false);
        }
    }

    /**
     * Is any popup showing
     * @return whether any popup is showing
     */
    public boolean isAnyPopupShowing() {
        boolean isFirstPopupShowing = false;
        boolean isSecondPopupShowing = false;
        // Unlike dismissPopups, this reads only the window's isShowing and not the item's flag, so
        // a showing popup counts even with the flag cleared; an item without a window counts as
        // not showing.
        if (switchDesktopFirst.getPopupWindow() != null) {
            isFirstPopupShowing = switchDesktopFirst.getPopupWindow().isShowing();
        }
        if (switchDesktopTwo.getPopupWindow() != null) {
            isSecondPopupShowing = switchDesktopTwo.getPopupWindow().isShowing();
        }
        return (isFirstPopupShowing || isSecondPopupShowing);
    }
}
