/*
 * Lazily creates one popup view from a ViewStub in the launcher's drag layer and passes show and
 * hide requests to it, through a single shared manager instance.
 */
package mirafen;

import android.view.View;
import android.view.ViewStub;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.hiboardpopup.MiraFenPopupView;

import log2.Logger;

public final class MiraFenPopupManager {
    public volatile static MiraFenPopupManager instance = null;
    public final String tag = "MiraFenPopupManager";
    public MiraFenPopupView popupView;

    public MiraFenPopupManager() {
    }

    public static MiraFenPopupManager getInstance() {
        if (instance == null) {
            synchronized (MiraFenPopupManager.class) {
                if (instance == null) {
                    instance = new MiraFenPopupManager();
                }
            }
        }
        return instance;
    }

    public MiraFenPopupView getPopupView() {
        return this.popupView;
    }

    public void hideMiraFenPopView(int hiddenType) {
        Logger.d(tag, "hideMiraFenPopView");
        // Before the first successful show there is no view, so hiding does nothing.
        if (this.popupView != null) {
            this.popupView.hidePopView(hiddenType);
        }
    }

    public void showMiraFenPopView(String bottomText) {
        Logger.d(tag, "showMiraFenPopView:" + bottomText);
        View dragLayer = null;
        if (Launcher.getInstance() != null) {
            dragLayer = Launcher.getInstance().getDragLayer();
        }
        // Inflation happens only once, because inflating removes the ViewStub from the layout, so
        // the view is cached and reused. With no launcher or no drag layer, nothing is inflated or
        // shown.
        if (this.popupView == null && dragLayer != null) {
            this.popupView = (MiraFenPopupView) ((ViewStub) dragLayer.findViewById(R.id.mirafen_pop_view)).inflate();
        }
        if (this.popupView != null) {
            this.popupView.showPopView(bottomText);
        }
    }
}
