/*
 * Forwards a dialog button click to the host's handleNotSuggestionClick. The launcher, item, flag,
 * detail text and force-close icon string are captured at construction, and the dialog and button
 * id are passed along with them. The listener keeps no state of its own besides these final
 * fields.
 */
package app.suggest.widget;

import android.content.DialogInterface;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ItemInfo2 itemInfo;
    public final String sugWidgetForceCloseIcon;
    public final Launcher launcher;
    public final boolean flag;
    public final String detail;
    public final SugWidgetRefreshControl host;

    public ConfirmClickListener(SugWidgetRefreshControl host, Launcher launcher, ItemInfo2 itemInfo, boolean flag, String detail, String sugWidgetForceCloseIcon) {
        this.host = host;
        this.launcher = launcher;
        this.itemInfo = itemInfo;
        this.flag = flag;
        this.detail = detail;
        this.sugWidgetForceCloseIcon = sugWidgetForceCloseIcon;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Arguments are passed in their captured order, with the dialog and button id last.
        this.host.handleNotSuggestionClick(
            this.launcher,
            this.itemInfo,
            this.flag,
            this.detail,
            this.sugWidgetForceCloseIcon,
            dialog,
            which
        );
    }
}
