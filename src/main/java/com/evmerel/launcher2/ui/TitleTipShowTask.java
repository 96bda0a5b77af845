/*
 * Works out where the title tip should appear and posts a TitleTipPostTask to the launcher handler
 * to show it. The tip is cancelled if an arrow popup is open, if the found item is mid-morph, or
 * if the launcher state does not fit. Without an item icon, the tip is anchored bottom-center in
 * the menu, and only when MultiPickManager's copied list is empty. With an icon, the launcher must
 * be on the workspace with order index -100 or -101, and the manager derives arrow location and
 * position from the item. Each early return closes the open trace section.
 */
package com.evmerel.launcher2.ui;

import android.graphics.Point;
import android.os.Trace;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;

import java.util.ArrayList;

import log2.Logger;
import app.morph.MorphController;
import app.launcher.MultiPickManager;
import app.util3.LauncherUtilities;
import app.workspace.MorphIconPresenter;

class TitleTipShowTask implements Runnable {

    final TipsManager controller;

    final String reason;

    private final Launcher launcher;

    final boolean animate;

    TitleTipShowTask(TipsManager launcherStateController, String reason, Launcher launcher, boolean animate) {
        this.controller = launcherStateController;
        this.reason = reason;
        this.launcher = launcher;
        this.animate = animate;
    }

    @Override
    public void run() {
        // The launcher instance is looked up again when the task runs; without one, nothing is
        // shown.
        if (Launcher.getInstance() == null) {
            return;
        }
        Trace.traceBegin(8L, "TitleTipShow_p1");
        AbstractFloatingView open = PopupContainerWithArrow.getOpenPopup(Launcher.getInstance());
        if (open != null && open.isOpen()) {
            TipsManager controller = this.controller;
            // An open popup takes precedence: the tip is cancelled, with the reason suffixed so
            // the logs show why.
            TipsManager.access$cancelShowAndHideTip(controller, this.reason + "PopupContainerWithArrow");
            Trace.traceEnd(8L);
            return;
        }
        Trace.traceEnd(8L);
        TextView pTitleView = Launcher.getInstance().getTextView();
        if (pTitleView == null) {
            // This return sits outside any trace section, because p1 was closed just above.
            return;
        }
        Trace.traceBegin(8L, "TitleTipShow_p2");
        ItemInfo2 itemInfo2Find = this.controller.findFirstPelsaLiaIcon();
        // Every path that reaches the post assigns this point; the paths that leave it null all
        // return early.
        Point inPoint = null;
        int firstSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131167296);
        int secondSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(2131167309);
        Launcher.LauncherState launcherState = Launcher.getInstance().getState();
        boolean playingMorphAnim = false;
        if (itemInfo2Find == null || itemInfo2Find.getItemIcon() == null) {
            // No item found: the tip can only be placed in the menu state
            Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips not find error, use menu state =" + launcherState);
            ArrayList<ItemInfo2> sortedItemInfo = MultiPickManager.getInstance().copyItems();
            // A null list, or any copied items, sends this case to cancellation instead.
            if (launcherState == Launcher.LauncherState.MENU && sortedItemInfo != null && sortedItemInfo.size() == 0) {
                TipsManager controller = this.controller;
                TipsManager.access$setTipLocation(controller, TipsManager.TipLocation.BG_BOTTOM_CENTER);
                // RTL and LTR differ only in the horizontal offset. The vertical position is
                // measured up from the screen height in both cases.
                if (LauncherUtilities.isRtl()) {
                    inPoint = new Point(Launcher.getInstance().getResources().getDimensionPixelSize(2131167325), LauncherEnvironmentManager.getInstance().getScreenHeight() - Launcher.getInstance().getResources().getDimensionPixelSize(2131167295));
                } else {
                    inPoint = new Point(Launcher.getInstance().getResources().getDimensionPixelSize(2131167318), LauncherEnvironmentManager.getInstance().getScreenHeight() - Launcher.getInstance().getResources().getDimensionPixelSize(2131167295));
                }
            } else {
                TipsManager controller = this.controller;
                TipsManager.access$cancelShowAndHideTip(controller, this.reason + "showIconAndTitleTips state error menu");
                Trace.traceEnd(8L);
                return;
            }
        } else {
            LauncherListener itemView = itemInfo2Find.getItemView();
            if (itemView instanceof MorphIconPresenter) {
                playingMorphAnim = ((MorphIconPresenter) itemView).isPlayingMorphAnim();
            }
            MorphItemIcon morphItemIcon = MorphController.getInstance().getMorphItemIcon();
            // The item counts as morphing when the morph controller's shown-button icon is this
            // item's icon, or when its view reports a morph animation in progress.
            if ((morphItemIcon != null && morphItemIcon.isMorphBtnShow() && MorphController.getInstance().getMorphItemIcon() == itemInfo2Find.getItemIcon()) || playingMorphAnim) {
                Logger.error(TipsManager.access$getTag(), "showIconAndTitleTips MorphController.getMorphController().isMorphing() , playingMorphAnim =" + playingMorphAnim);
                TipsManager controller = this.controller;
                TipsManager.access$cancelShowAndHideTip(controller, this.reason + "playingMorphAnim");
                Trace.traceEnd(8L);
                return;
            }
            long orderIndex = itemInfo2Find.getOrderIndex();
            Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips find mItemInfo =" + itemInfo2Find.toString());
            if (itemInfo2Find instanceof ComponentGroupInfo) {
                TipsManager controller = this.controller;
                // Only a two-column group enables the extra offset. Other items leave the
                // manager's current value unchanged.
                TipsManager.access$setExtraOffsetEnabled(controller, ((ComponentGroupInfo) itemInfo2Find).getSpanX() == 2);
            }
            Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips find =" + launcherState + ", container =" + orderIndex + ", isCompontInfo =" + TipsManager.access$isExtraOffsetEnabled(this.controller));
            // Any state other than WORKSPACE, or an order index other than -100 and -101, cancels
            // the tip.
            if (launcherState != Launcher.LauncherState.WORKSPACE || (orderIndex != -101 && orderIndex != -100)) {
                TipsManager controller = this.controller;
                TipsManager.access$cancelShowAndHideTip(controller, this.reason + "showIconAndTitleTips state error workspace");
                Trace.traceEnd(8L);
                return;
            }
            TipsManager locationController = this.controller;
            // The location must be stored first, because the position below is computed from that
            // stored location.
            TipsManager.access$setTipLocation(locationController, TipsManager.access$getArrowLocation(locationController, itemInfo2Find.getAttributeType(), itemInfo2Find.getPriority(), orderIndex));
            TipsManager positionController = this.controller;
            inPoint = TipsManager.access$calculateTipPosition(positionController, TipsManager.access$getTipLocation(positionController), itemInfo2Find, firstSize, secondSize, orderIndex);
        }
        Trace.traceEnd(8L);
        // In the menu case the item passed on is null. The click listener then switches to the
        // workspace instead of animating an item.
        this.launcher.getHandler().post(new TitleTipPostTask(this, pTitleView, itemInfo2Find, launcherState, inPoint, firstSize, secondSize));
    }
}
