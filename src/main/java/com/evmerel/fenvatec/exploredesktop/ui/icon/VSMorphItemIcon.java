/*
 * Shows an app icon that can carry a morph (expand) button overlay and a notification badge, and
 * that draws a morph-specific bitmap instead of the plain icon when the presenter supplies one.
 * Icon updates from setIcon and onIconUpdated both end in applyAppDrawable, which turns the
 * presenter's morph drawable into a bitmap, wraps item types 31 and 41 with AppCloneIconHelper,
 * and otherwise falls back to the given drawable. onMeasure computes the button's hit rect,
 * showMorphBtn and hideMorphBtn switch an overlay that onDraw paints, and onTouchEvent consumes a
 * down inside that rect and toggles morph on the matching up. Both button drawables are static, so
 * every instance shares them. computeBadgeOffset is a static helper that picks badge offsets from
 * grid count, screen background and badge text length.
 */
package com.evmerel.fenvatec.exploredesktop.ui.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.FenvaTecLauncher.LauncherState2;
import com.evmerel.fenvatec.anim.AnimationState;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.changed.notificationbadge.BadgeManager;
import com.evmerel.fenvatec.data.config.IconAnimConfig;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.folder.VSFolderIcon;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.icon.BadgeDrawer;
import com.evmerel.fenvatec.ui.icon.VSAppIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.model.BadgeFactory;
import com.evmerel.fenvatec.ui.model.CellAndSpan;
import com.evmerel.fenvatec.ui.model.CellPosition;
import com.evmerel.fenvatec.ui.presenter.DragToFolderAnim;
import com.evmerel.fenvatec.ui.presenter.IconPresenter;
import com.evmerel.fenvatec.util.BitmapUtils;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.DisplayConfig;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;

public class VSMorphItemIcon extends VSAppIcon {
    /**
     * Shared by every instance and loaded by the first constructor that finds it null. mutate()
     * keeps the alpha that drawScaled sets from spreading to other drawables built from the same
     * resource.
     */
    private static Drawable activeMorphDrawable;
    private static Drawable normalMorphDrawable;
    /**
     * expandIconOffset pushes the button outward, both in onMeasure and in the overlay
     * translation. expandIconClickOffset pads the hit rect on every side.
     */
    private int expandIconOffset;
    private int expandIconClickOffset;
    /**
     * Both rects are refilled in onMeasure with identical bounds. Only morphBtnClickRect is
     * hit-tested here; both are exposed through getters.
     */
    private Rect morphBtnRect = new Rect();
    private Rect morphBtnClickRect = new Rect();
    /**
     * Created lazily in showMorphBtn. While it is null, isMorphBtnShown reports false and
     * hideMorphBtn does nothing.
     */
    private BadgeDrawer morphOverlay;
    /**
     * Set by showMorphBtn and hideMorphBtn. onDraw also clears it when the presenter no longer
     * supports or enables morph, and touch handling checks it before reacting.
     */
    private boolean morphBtnVisible;
    /**
     * True only between a down inside the click rect and the following up or cancel.
     */
    private boolean morphTouchDown;
    private int[] tmpLocation = new int[2];
    /**
     * Written during overlay drawing and read back through getMorphButtonGap. It starts at 0 and
     * keeps its last value on grids that match neither size check.
     */
    private int morphButtonGap = 0;

    /**
     * Holds the latest morph-data load so the next doAsyncIconUpdate can cancel it.
     */
    private AsyncTask<Void, Void, String> bitmapTask;

    public VSMorphItemIcon(Context context) {
        this(context, null);
    }

    public VSMorphItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded only when still null, so the resources seen by the first constructed icon decide
        // the drawables for all later instances.
        if (activeMorphDrawable == null) {
            activeMorphDrawable = getResources().getDrawable(R.drawable.expand_activate, null).mutate();
        }
        if (normalMorphDrawable == null) {
            normalMorphDrawable = getResources().getDrawable(R.drawable.expand_disable, null).mutate();
        }
        Resources resources = context.getResources();
        // Read per instance in pixels; onMeasure and the overlay translation use them on every
        // pass.
        expandIconOffset = resources.getDimensionPixelSize(R.dimen.expand_icon_offset_item_icon);
        expandIconClickOffset = resources.getDimensionPixelSize(R.dimen.expand_icon_click_offset_item_icon);

    }


    /**
     * Decides whether to show or hide the badge. It returns early when the launcher asks to skip
     * badges. It hides for num <= 0 or when badges are disabled or not allowed for the package.
     * Otherwise it shows the badge at once or after a delay, passing pressed on as the animate
     * flag.
     */
    @Override
    public void showNotificationBadgeAlphaAnim(final int num, final boolean pressed) {
        if ((FenvaTecLauncher.getInstance() != null)
                && FenvaTecLauncher.getInstance().shouldSkipBadge()) {
            return;
        }

        if (num <= 0) {
            hideNotificationBadge(false);
            return;
        }

        // 是应用分身
        final boolean isCloneApp = (presenter != null && getItemType() == 31);

        // This runs before the allow check, so the stored message count is cleared even when the
        // badge ends up hidden.
        if (presenter != null && presenter.getInfo() != null) {
            final ItemInfo info = presenter.getInfo();
            info.clearMessageNum();
        }

        Logger.debug("Launcher.FenvaTecAppIcon", "showNotificationBadgeAlphaAnim notificationNum = " + num);

        ComponentName component = getComponentName();
        // num > 0 always holds here because of the early return above. A null component skips the
        // per-package check, leaving only the global enable flag.
        if (num > 0 && BadgeManager.isBadgeEnabled()
                && (component == null || BadgeManager.getInstance().isBadgeAllowed(component.getPackageName(), isCloneApp))) {
            int delayTime = 0;
            // Index 1 of getCompoundDrawables is the top drawable. While the icon animation runs
            // and that drawable is fully transparent, the badge waits 700 ms instead of appearing
            // over an invisible icon.
            if (AnimationState.getInstance().isIconAnimRunning()) {
                if (getCompoundDrawables()[1] != null && getCompoundDrawables()[1].getAlpha() == 0) {
                    delayTime = 700;
                }
            }
            // With no launcher or no handler, neither branch runs, so the badge keeps whatever
            // state it had.
            if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getHandler() != null) {
                if (delayTime <= 0) {
                    showNotificationBadge(num, pressed);
                } else {
                    // The delayed runnable shows the captured num without re-checking the enable,
                    // allow or skip conditions.
                    FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNotificationBadge(num, pressed);
                        }
                    }, delayTime);
                }
            }

        } else {
            hideNotificationBadge(false);
            return;
        }
    }


    /**
     * Sets the regular icon
     */

    @Override
    public void onIconUpdated(Drawable icon, int loadType) {
        // The load type is stored on the presenter first and also passed to getMorphDrawable. The
        // result goes to applyAppDrawable, which uses icon when the morph drawable is null.
        final CellAndSpan cellAndSpan = getCellAndSpan();

        getPresenter().setLoadType((loadType));
        Drawable morphDrawable = getPresenter().getMorphDrawable(cellAndSpan, loadType);
        applyAppDrawable(icon, getPresenter().getInfo(), morphDrawable, cellAndSpan.getScreenId());

    }


    /**
     * Two paths. If any of the three icon-animation flags is on, the morph bitmap goes through the
     * inherited setIcon(Bitmap). Otherwise it is wrapped in a BitmapIconDrawable and passed to
     * super.setIcon. On both paths, a null morph drawable or a null bitmap ends in
     * setFallbackIcon.
     */
    private void applyAppDrawable(Drawable iconDrawable, ItemInfo info, Drawable morphDrawable, int screenId) {
        Logger.debug("Launcher.FenvaTecAppIcon", "getAppDrawable, getIconAnim: " + IconAnimConfig.getInstance().getIconAnim() + ", getFolderIconAnim: " + IconAnimConfig.getInstance().getFolderIconAnim() + ", getHotseatIconAnim: " + IconAnimConfig.getInstance().getHotseatIconAnim() + "; " + info + ", morphDrawable: " + morphDrawable);
        if (IconAnimConfig.getInstance().getIconAnim() || IconAnimConfig.getInstance().getFolderIconAnim() || IconAnimConfig.getInstance().getHotseatIconAnim()) {
            if (morphDrawable != null) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(morphDrawable);
                if (bitmap != null) {
                    // Clone wrapping happens only after a non-null bitmap is confirmed, and its
                    // result is set without a further check.
                    if (getPresenter().getInfo() != null && (getPresenter().getInfo().getItemType() == 31 || getPresenter().getInfo().getItemType() == 41)) {
                        bitmap = AppCloneIconHelper.getInstance().createCloneIcon(FenvaTecLauncher.getInstance(), bitmap, screenId);
                    }
                    setIcon(bitmap);
                } else {
                    String errorMessage = "getIconAnim, bitmap is null.";
                    Logger.debug("Launcher.FenvaTecAppIcon", errorMessage);
                    setFallbackIcon(screenId, iconDrawable);
                }
                return;
            }
            setFallbackIcon(screenId, iconDrawable);
            return;
        }

        // Non-animated path, reached only when all three icon-animation flags are off.
        if (morphDrawable != null) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(morphDrawable);

            // Here the clone wrapping runs before the null check, so the value returned by
            // createCloneIcon decides whether the fallback is used.
            if (getPresenter().getInfo() != null && (getPresenter().getInfo().getItemType() == 31 || getPresenter().getInfo().getItemType() == 41)) {
                bitmap = AppCloneIconHelper.getInstance().createCloneIcon(FenvaTecLauncher.getInstance(), bitmap, screenId);
            }

            if (bitmap != null) {
                // Wrapped with the application's resources rather than this view's context.
                BitmapIconDrawable bitmapIconDrawable = new BitmapIconDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                super.setIcon(bitmapIconDrawable);
            } else {
                String errorMessage = "getAppDrawable,setExploreWorkspaceIcon. bitmap is null.";
                Logger.debug("Launcher.FenvaTecAppIcon", errorMessage);
                setFallbackIcon(screenId, iconDrawable);
            }
            return;
        }
        setFallbackIcon(screenId, iconDrawable);
    }

    /**
     * The package icon lookup feeds only the log. If the info is null or the package lookup
     * throws, the exception is caught and logged, and the given icon is still set.
     */
    private void setFallbackIcon(int screenId, Drawable iconDrawable) {
        try {
            String packageName = getPresenter().getInfo().getPackageName();
            Drawable srcDrawable = LauncherApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
            Logger.debug("Launcher.FenvaTecAppIcon", "setExploreWorkspaceIcon. srcDrawable: " + srcDrawable + ", bitmap: " + null);
            Logger.debug("Launcher.FenvaTecAppIcon", "setExploreWorkspaceIcon. bitmap is null. ");
        } catch (Exception e) {
            Logger.warn("Launcher.FenvaTecAppIcon", "getAppDrawable, exception: ", e);
        }
        super.setIcon(iconDrawable);
    }

    /**
     * Reuses existing VSCellLayout params by updating cell and span in place, or creates new ones
     * when the current params are of another type. Either way setLayoutParams requests a new
     * layout. The icon is then set through super, which skips the morph lookup in setIcon.
     */
    public void setIconAndLayout(Drawable icon, CellPosition cell) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        VSCellLayout.LayoutParams layoutParams;
        if (!(lp instanceof VSCellLayout.LayoutParams)) {
            layoutParams =
                    new VSCellLayout.LayoutParams(cell.cellX, cell.cellY,
                            cell.spanX, cell.spanY);
        } else {
            layoutParams = (VSCellLayout.LayoutParams) lp;
            layoutParams.setCellX(cell.cellX);
            layoutParams.setCellY(cell.cellY);
            layoutParams.setCellHSpan(cell.spanX);
            layoutParams.setCellVSpan(cell.spanY);
        }
        setLayoutParams(layoutParams);
        super.setIcon(icon);
    }

    /**
     * loadMorphData runs on the thread pool, and updateIcon runs afterwards on the UI thread. Each
     * call cancels the earlier task before replacing bitmapTask, so only the latest task applies
     * its result.
     */
    public void doAsyncIconUpdate(final ItemInfo info, final BindOptions options, final boolean isUpdate, final Drawable iconDrawable) {

        if (bitmapTask != null) {
            // cancel(false) does not interrupt a loadMorphData that is already running. It only
            // makes AsyncTask skip onPostExecute, so the stale task never calls updateIcon.
            bitmapTask.cancel(false);
        }
        bitmapTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... args) {
                // Runs on a pool thread. The String result is always null and onPostExecute
                // ignores it.
                getPresenter().loadMorphData();
                return null;
            }

            @Override
            protected void onPostExecute(String vale) {
                // Runs on the UI thread. Exceptions from updateIcon are logged and not rethrown,
                // so the debug log below still runs.
                try {
                    updateIcon(info, options, isUpdate, iconDrawable);
                } catch (Exception e) {
                    Logger.error("Launcher.FenvaTecAppIcon", "onPostExecute updateIcon failed: ", e);
                }
                if (options != null) {
                    Logger.debug("Launcher.FenvaTecAppIcon", "doAsyncBitmapTask updateIcon title " + options.getTitle());
                }
            }
        };
        // The thread-pool executor lets loads for many icons run in parallel rather than one after
        // another on AsyncTask's serial default.
        bitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updatePresenterCell(CellAndSpan cellAndSpan) {
        getPresenter().updateCell(cellAndSpan);
    }

    public void showMorphBtn(boolean animate) {

        // The button is shown only when the presenter supports morph and this icon is the one
        // ExploreDesktopManager has selected.
        if (!getPresenter().isSupportMorph()) {
            Logger.debug("Launcher.FenvaTecAppIcon", "not supportMorph");
            return;
        }

        if (ExploreDesktopManager.getInstance().getSelectedIcon() != this) {
            return;
        }


        final FenvaTecLauncherEnvironmentManager envManager = FenvaTecLauncherEnvironmentManager.getInstance();
        // These are final locals captured when the overlay is first created, so every later draw
        // uses the grid size from that first call.
        final int row = envManager.getCellCountX();
        final int col = envManager.getCellCountY();

        if (morphOverlay == null) {
            morphOverlay = new BadgeDrawer(this, false) {
                @Override
                public void drawScaled(Canvas canvas, float badgeAlpha) {
                    // badgeAlpha acts as both opacity and scale. For example, at 0.5 with a 40x40
                    // drawable, alpha becomes 127 and the drawable is drawn 20x20 from (10,10),
                    // centered in its box.
                    Drawable drawable = getBadgeDrawable();
                    if (drawable == null) {
                        return;
                    }
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    int iconWidth = drawable.getIntrinsicWidth();
                    int iconHeight = drawable.getIntrinsicHeight();
                    if (iconWidth <= 0 || iconHeight <= 0) {
                        return;
                    }
                    canvas.save();
                    drawable.setAlpha((int) (badgeAlpha * 255));
                    int scaleWidth = (int) (iconWidth * badgeAlpha);
                    int scaleHeight = (int) (iconHeight * badgeAlpha);
                    int startX = (int) ((iconWidth - scaleWidth) / 2);
                    int startY = (int) ((iconHeight - scaleHeight) / 2);

                    ItemInfo info = getPresenter().getInfo();

                    // The offset comes from the item's cell coordinates. For example, cellX 2 with
                    // a cell width of 180 gives dX = 360.
                    int tmpX = info.getCellX();
                    int tmpY = info.getCellY();
                    int cellW = envManager.getCellWidth();
                    int cellH = envManager.getCellHeight();
                    int dX = cellW * tmpX;
                    int dY = cellH * tmpY;

                    DeformerManager deformerManager = DeformerManager.getInstance();
                    int density = DisplayConfig.getInstance().getIconOffsetY();
                    int factor = deformerManager.getOffsetFactor(tmpX, tmpY);

                    // A 4 by 7 grid, or isInState returning true for a null state, uses
                    // titleOffsetX. A 5 by 9 grid uses titleOffsetY. Any other grid keeps the
                    // previous gap.
                    if ((row == 4 && col == 7) || FenvaTecLauncher.getInstance().isInState((LauncherState2) null)) {
                        morphButtonGap = titleOffsetX;
                    } else if (row == 5 && col == 9) {
                        morphButtonGap = titleOffsetY;
                    }

                    // Example: scroll 0, expandIconOffset 10, dX 360, iconWidth 40, factor 6 and
                    // gap 4 give x = 10 + 360 - 40 - (6 - 4) = 328. The y value follows the same
                    // pattern with 2 * factor and the density offset.
                    canvas.translate(scrollX + expandIconOffset + dX - iconWidth - (factor - morphButtonGap)
                            , scrollY + expandIconOffset - iconHeight + (dY - 2 * factor) + density + morphButtonGap);

                    // Clips to the drawable's intrinsic box, so the scaled drawable stays inside
                    // the area centered above.
                    canvas.clipRect(new Rect(0, 0, iconWidth, iconHeight));
                    drawable.setBounds(startX, startY, startX + scaleWidth, startY + scaleHeight);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
            // A 250 ms fade and scale when the overlay changes visibility.
            morphOverlay.setDuration(250);
        }

        // Checked again on each call, so the active or normal drawable always matches whether
        // morph is allowed at the current cell.
        if (getPresenter().canMorph(getCellAndSpan())) {
            morphOverlay.setDrawable(activeMorphDrawable, null);
        } else {
            morphOverlay.setDrawable(normalMorphDrawable, null);
        }
        morphOverlay.setVisible(true, animate);
        morphBtnVisible = true;
    }

    public boolean isMorphBtnShown() {
        if (morphOverlay == null) {
            return false;
        } else {
            return morphBtnVisible;
        }
    }

    @Override
    public void showNotificationBadge(final int num, final boolean animate) {
        // Created once per view. Later calls only update the number, drawable and visibility.
        if (notificationBadge == null) {
            notificationBadge = new VSItemIcon.NotificationBadge(this, false) {
                @Override
                public void drawOverlay(Canvas canvas) {
                    // While in menu-hand state and cancelProgressAnim returns a value other than
                    // -1, that value is used as the scale and alpha for drawScaled.
                    if (cancelProgressAnim() != -1 && VSMorphItemIcon.this.isMenuHandState()) {
                        drawScaled(canvas, cancelProgressAnim());
                    } else {
                        super.drawOverlay(canvas);
                    }
                }

                @Override
                protected boolean shouldSkipDraw() {
                    // The badge is hidden in all six menu states listed below.
                    LauncherState2 state = FenvaTecLauncher.getInstance().getState();
                    return (state == LauncherState2.MENU ||
                            state == LauncherState2.MENU_DRAG ||
                            state == LauncherState2.MENU_FOLDER ||
                            state == LauncherState2.MENU_FOLDER_DRAG ||
                            state == LauncherState2.MENU_ALL_APPS ||
                            state == LauncherState2.MENU_ALL_APPS_DRAG);
                }
            };
        }
        notificationBadge.setNotificationNum(num);
        // Inside a VSFolderPagedView ancestor the badge drawable is built for grid count 5;
        // elsewhere it uses the current layout grid count.
        VSFolderPagedView folderPagedView = DeviceUtils2.findParent(VSMorphItemIcon.this, VSFolderPagedView.class);
        notificationBadge.setDrawable(BadgeFactory.createBadgeDrawable(num, getContext(),
                false, folderPagedView == null ? LayoutSwitchHelper.getGridCount() : 5), null);
        notificationBadge.setDuration(220);
        notificationBadge.setVisible(true, animate);
        setShowNotification(true, "showNotificationBadge");
    }

    public void hideMorphBtn(boolean animate) {
        Logger.debug("Launcher.FenvaTecAppIcon", "hideMorphBth, isAnim: " + animate);
        // Nothing to hide before the overlay exists; the visible flag is then already false.
        if (morphOverlay == null) {
            return;
        }
        morphOverlay.setVisible(false, animate);
        morphBtnVisible = false;
    }

    @Override
    public CellAndSpan getCellAndSpan() {
        // Builds a new CellAndSpan from the item model on every call, so changing the result does
        // not touch the model.
        CellInfo cellInfo = getPresenter().getItemModel().getCellInfo();
        return new CellAndSpan(cellInfo.getCellX(), cellInfo.getCellY(), cellInfo.getSpanX(), cellInfo.getSpanY());
    }

    public Rect getMorphBtnClickRect() {
        return morphBtnClickRect;
    }

    public Rect getMorphBtnRect() {
        return morphBtnRect;
    }

    public int getMorphButtonGap() {
        return morphButtonGap;
    }

    public boolean getMorphIconNeedLight() {
        // True when morph is allowed at this cell and the item is expanded or selected while
        // editing. It is also true while the morph animation plays, or when the launcher is in
        // morph edit mode with this icon selected.
        return (getPresenter().canMorph(getCellAndSpan()) && (getPresenter().isExpanded() || (ExploreDesktopManager.getInstance().isEditing() && ExploreDesktopManager.getInstance().getSelectedIcon() == this))) ||
                getPresenter().isPlayingMorphAnim() ||
                (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInMorphEditMode() && ExploreDesktopManager.getInstance().getSelectedIcon() == this);
    }

    @Override
    public IconPresenter getPresenter() {
        // The presenter must be an IconPresenter; any other type makes this cast throw
        // ClassCastException.
        return (IconPresenter) presenter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The overlay is painted after the base icon so it sits on top.
        super.onDraw(canvas);
        if (getPresenter().isSupportMorph() && getPresenter().isMorphBtnEnabled()) {  // 根据数据显示或者隐藏
            if (morphOverlay != null) {
                morphOverlay.drawOverlay(canvas);
            }
        } else {
            // Clearing the flag here makes onTouchEvent ignore the button area while morph is
            // unsupported or disabled.
            morphBtnVisible = false;
        }
    }

    @Override
    protected void onMeasure(int measureWidth, int measureHeight) {
        super.onMeasure(measureWidth, measureHeight);
        // Sized from the active drawable only; the normal one is assumed to share its dimensions.
        final int morphBtnW = activeMorphDrawable.getIntrinsicWidth();
        final int morphBtnH = activeMorphDrawable.getIntrinsicHeight();

        int bottomOffset = DisplayConfig.getInstance().getBottomOffset();
        int rightOffset = DisplayConfig.getInstance().getRightOffset();


        final int measureW = getMeasuredWidth();
        final int measureH = getMeasuredHeight();

        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // In MENU and MENU_ALL_APPS the offsets are scaled by the workspace scale and truncated to
        // int. For example, 20 * 0.8 gives 16.
        if (launcher != null && (launcher.getState() == LauncherState2.MENU
                || launcher.getState() == LauncherState2.MENU_ALL_APPS)) {
            DragToFolderAnim dragController = launcher.getWorkspacePresenter();
            if (dragController != null) {
                final float scaleFactor = dragController.getScale();

                bottomOffset *= scaleFactor;
                rightOffset *= scaleFactor;
            }
        }
        // Example: a measured size of 200x220, right offset 20, bottom offset 30, a 40x40 button,
        // expandIconOffset 10 and click offset 8 give left 150 and top 160. Both rects then become
        // (142, 152, 198, 208).
        final int morphBtnLeft = measureW - rightOffset - morphBtnW + expandIconOffset;
        final int morphBtnTop = measureH - bottomOffset - morphBtnH + expandIconOffset;
        final int morphBtnRight = morphBtnLeft + morphBtnW;
        final int morphBtnBottom = morphBtnTop + morphBtnH;

        morphBtnRect.set(morphBtnLeft - expandIconClickOffset,
                morphBtnTop - expandIconClickOffset,
                morphBtnRight + expandIconClickOffset,
                morphBtnBottom + expandIconClickOffset);

        morphBtnClickRect.set(morphBtnLeft - expandIconClickOffset,
                morphBtnTop - expandIconClickOffset,
                morphBtnRight + expandIconClickOffset,
                morphBtnBottom + expandIconClickOffset);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While the morph animation plays, every event is consumed and super sees none of them.
        if (getPresenter().isPlayingMorphAnim()) {
            Logger.debug("Launcher.FenvaTecAppIcon", "onTouchEvent isPlayingMorphAnim == true");
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Returning true on the down makes this view receive the rest of the gesture,
                // including the up checked below.
                if (morphBtnClickRect.contains(x, y) && morphBtnVisible) {
                    morphTouchDown = true;
                    return true;
                }
                break;
            // An up event breaks out of the switch to reach the toggle check. A cancel clears the
            // morphTouchDown flag, and every other action goes straight to super.
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                morphTouchDown = false;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }


        // An up after a qualifying down toggles morph and is consumed. Any other up goes to super.
        if (morphTouchDown && morphBtnVisible) {
            isInDesktopOrFolder();
            morphTouchDown = false;
            return true;
        }
        return super.onTouchEvent(event);
    }


    private void isInDesktopOrFolder() {
        // touchSuppressed is inherited. While it is set, the up is still consumed but morph is not
        // toggled.
        if (!touchSuppressed) {
            getPresenter().toggleMorph();
        }
    }


    /**
     * Returns the shared static instance, so any change a caller makes shows on every icon.
     */
    public static Drawable getActiveMorphBtnDrawable() {
        return activeMorphDrawable;
    }

    public static Drawable getNormalMorphBtnDrawable() {
        return normalMorphDrawable;
    }

    /**
     * Writes x into offset[0] and y into offset[1], then returns the same array. A screenIndex of
     * 0 or more uses grid 5 with the current background. -101 uses grid 5 with background 2. Any
     * other negative value uses the layout grid count with the current background.
     */
    public static int[] computeBadgeOffset(int num, int offset[], long screenIndex) {
        int gridCount, screenBackground;
        if (screenIndex >= 0) {
            gridCount = 5;
            screenBackground = DisplayUtils.getScreenBackground();
        } else if (screenIndex == -101L) {
            gridCount = 5;
            screenBackground = 2;
        } else {
            gridCount = LayoutSwitchHelper.getGridCount();
            screenBackground = DisplayUtils.getScreenBackground();
        }
        Context mStaticContext;
        // Resources come from the launcher activity when it exists, otherwise from the
        // application.
        if (FenvaTecLauncher.getInstance() != null) {
            mStaticContext = FenvaTecLauncher.getInstance();
        } else {
            mStaticContext = LauncherApplication.getInstance();
        }
        int itemBg = (int) LayoutUtils2.getItemBackgroundSize(screenBackground, gridCount);
        // The icon size is the item background size plus the deformer's delta for this grid and
        // background.
        int iconSize = itemBg + DeformerManager.getInstance().getIconSizeDelta(gridCount,
                screenBackground);
        // Badge text lengths 0 to 2 share one square inset, and longer texts use a wider dX.
        // Lengths above 5 fall to default with zero insets, which places the badge at (itemBg,
        // iconSize).
        int numLong = BadgeFactory.getBadgeText(num).length();
        float dX, dY;
        switch (numLong) {
            case 0:
            case 1:
            case 2:
                if (gridCount == 4) {
                    dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                    dY = dX;
                } else {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_5);
                        dX = dY;
                    } else {
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_6);
                        dY = dX;
                    }
                }
                break;
            case 3:
                if (gridCount == 4) {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                    } else if (screenBackground == 1) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_6);
                    } else {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_8);
                    }
                } else {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_5);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_7);
                    } else {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_6);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_8);
                    }
                }
                break;
            case 4:
                if (gridCount == 4) {
                    dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                    dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_7);
                } else {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_5);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_9);
                    } else {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_6);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_10);
                    }
                }
                break;
            case 5:
                if (gridCount == 4) {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_7);
                    } else if (screenBackground == 1) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_9);
                    } else {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_4);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_11);
                    }
                } else {
                    if (screenBackground == 2) {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_5);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_9);
                    } else {
                        dY = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_6);
                        dX = mStaticContext.getResources().getDimension(R.dimen.item_icon_mask_badge_12);
                    }
                }
                break;
            default:
                dY = 0;
                dX = 0;
                break;
        }
        // Example: itemBg 150 and a delta of 10 give iconSize 160. With dX = dY = 24, offset
        // becomes (126, 136); the float-to-int casts truncate.
        dY = iconSize - dY;
        offset[0] = (int) (itemBg - dX);
        offset[1] = (int) (dY);

        return offset;
    }

    @Override
    public void setExploreIcon(Drawable icon) {
        // Sets the drawable directly, skipping the morph lookup in this class's setIcon.
        super.setIcon(icon);
    }

    @Override
    public void setIcon(Drawable icon) {
        final CellAndSpan cellAndSpan = getCellAndSpan();
        // VSFolderIcon subclasses take the plain path. Other icons load morph data on the calling
        // thread, unlike doAsyncIconUpdate, and then look up the drawable for the current cell.
        if (this instanceof VSFolderIcon) {
            super.setIcon(icon);
        } else {
            getPresenter().loadMorphData();
            Drawable morphDrawable = getPresenter().loadMorphDrawable(cellAndSpan);
            applyAppDrawable(icon, getPresenter().getInfo(), morphDrawable, cellAndSpan.getScreenId());
        }
    }
}
