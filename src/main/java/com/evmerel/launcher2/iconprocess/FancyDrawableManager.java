/*
 * Tracks the wallpaper color tone and uses it to redraw desktop icons, and also builds composed
 * folder icon bitmaps. The singleton registers itself for two wallpaper color-tone broadcast
 * actions. onReceive stores a new tone and sets the theme-path and animation flags, and
 * doFancyDrawableReplace then posts a delayed runnable on the launcher handler that redraws icons
 * once per accepted tone. On each activity resume it may show a one-time dialog whose change
 * button writes pref_replace_icon. getNewFolderIconDrawable renders a folder preview, composes it
 * over the background through composeFolderIcon and scales the result.
 */
package com.evmerel.launcher2.iconprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import app.folder.FolderIconDrawable;

import app.deform.DeformIconStyleManager;

import app.launcher.layout.LayoutMetrics;

import app.launcher.style.PelsaLiaManager;

import app.nightmode.NightModeHelper;

import app.theme.ThemeUtils;

import app.uninstall2.AppExecutors;

import dialog.VDialog;
import dialog.DialogBuilder;

import iconstyle.IconStyleChangeTask;
import iconstyle.IconStyleUtil;

import log2.Logger;

import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.FolderIconUtilities;
import app.util3.SpProxy;

public final class FancyDrawableManager extends BroadcastReceiver
        implements Launcher.ActivityLifecycleListener {
    /**
     * The single shared instance, volatile for the double-checked locking in getInstance;
     * registerWallpaperToneReceiver registers this object, not whichever instance it is called on.
     */
    public static volatile FancyDrawableManager instance;
    /**
     * Guards shouldChangeAnimDuration, which the dialog's change button sets on an AppExecutors
     * thread and onReceive reads.
     */
    public final Object lock = new Object();
    /**
     * NO_TONE is -1, TONE_DEFAULT is left at the int default 0, TONE_LIGHT is 1 and TONE_DARK is
     * 2; none of them is final.
     */
    public static int NO_TONE = -1;
    public static int TONE_DEFAULT;
    public static int TONE_LIGHT = 1;
    public static int TONE_DARK = 2;
    private static final String TAG = "Launcher.FancyDrawableManager";
    public boolean shouldChangeThemePath = false;
    /**
     * The last accepted tone. It starts at NO_TONE, so the first broadcast carrying tone 0, 1 or 2
     * always counts as a change.
     */
    public int mTone = -1;
    /**
     * Initialized to 1 but set to 0 by the constructor, which runs after field initializers, so a
     * fresh instance reports 0.
     */
    public int animMode = 1;
    /**
     * When false, the runnable posted by doFancyDrawableReplace redraws icons and sets this back
     * to true; onReceive clears it on each accepted tone.
     */
    public boolean shouldDoAnimWhenHome = true;
    /**
     * The delay in milliseconds that doFancyDrawableReplace passes to postDelayed.
     */
    public int animDelay = 1;
    public boolean shouldChangeAnimDuration = false;
    // 是否显示过dialog的标志位，防止在当前桌面多次显示Dialog
    public boolean dialogShowed = false;
    /**
     * Kept so that a later showReplaceIconDialog call can dismiss it while it is showing.
     */
    public VDialog dialog = null;
    /**
     * One of the conditions showReplaceIconDialog needs before it shows the dialog; here only
     * setWallpaperChanged writes it.
     */
    public boolean wallpaperChanged = false;
    public Drawable drawable = null;
    /**
     * Enables bitmap filtering for the preview drawn in composeFolderIcon; the same Paint is
     * reused on every call.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private FancyDrawableManager() {
        animMode = 0;
    }

    /**
     * Return FancyDrawableManager instance.
     *
     * @return FancyDrawableManager instance
     */
    public static FancyDrawableManager getInstance() {
        if (null == instance) {
            synchronized (FancyDrawableManager.class) {
                if (null == instance) {
                    instance = new FancyDrawableManager();
                }
            }
        }
        return instance;
    }

    /**
     * get anim mode
     * @return anim mode
     */
    public int getAnimMode() {
        return animMode;
    }

    /** notifyChanged type: the icon corner radius changed. */
    public static final int RADIUS_CHANGE = IconStyleChangeTask.TYPE_ICON_STYLE;

    /** notifyChanged type: the icon size changed. */
    public static final int ICON_SIZE_CHANGE = IconStyleChangeTask.TYPE_ICON_SIZE;

    /**
     * Redraws the desktop icons after an icon setting changed; type is RADIUS_CHANGE or
     * ICON_SIZE_CHANGE.
     */
    public void notifyChanged(Context context, int type) {
        Logger.d(TAG, "notifyChanged type: " + type + ", context: " + (context != null));
        if (type == ICON_SIZE_CHANGE) {
            // The icon size screen keeps its size in the environment; the redraw reads the size
            // PelsaLiaManager loads from the icon size settings, so it is handed on there first.
            IconStyleUtil.writeDeformIconSize(LauncherEnvironmentManager.getInstance().getCurrentIconSize());
            PelsaLiaManager.getInstance().loadIconSize();
        }
        PelsaLiaManager.updateDesktopIconWithAnimation(type, 0, 0);
    }

    /**
     * The value pref_replace_icon takes while the user never set it: 1 where the environment
     * turns icon replacing on by default, otherwise the anim mode.
     */
    public int getDefaultReplaceIconValue() {
        // With the constructor's animMode of 0 and no later change, this returns 0 whenever the
        // environment flag is off.
        if (LauncherEnvironmentManager.getInstance().isReplaceIconDefaultOn()) {
            return 1;
        }
        return getAnimMode();
    }

    /**
     * Draws the folder's preview bitmap with the given padding and icon size, composes it over
     * folderBackground and scales the result by a factor from folderLayer and both paddings. It
     * returns null after logging when the item is null, when its icon is not a FolderIcon, when
     * the preview bitmap is null, or when the background is null or has no positive intrinsic
     * size.
     */
    public Drawable getNewFolderIconDrawable(ItemInfo2 folderItemInfo, Drawable folderBackground,
            int leftPadding, int topPadding, int iconSize, int folderLayer, boolean isDefaultBg) {
        if (folderItemInfo != null && folderItemInfo.getItemIcon() instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) folderItemInfo.getItemIcon();
            FolderIconDrawable folderIconDrawable = folderIcon.getPreviewIcon();
            if (folderItemInfo.getOrderIndex() == -101L) {
                topPadding = ThemeUtils.remapIconStyleForEnv(topPadding);
            }
            Bitmap folderIconPreviewBitmap = folderIconDrawable.getFolderPreviewBitmap(leftPadding,
                    topPadding, iconSize, false, isDefaultBg);
            // The positive-size check matters because composeFolderIcon sizes its bitmap from the
            // background's intrinsic width and height, and Bitmap.createBitmap rejects zero or
            // negative sizes; a drawable without an intrinsic size reports -1.
            if (folderIconPreviewBitmap != null && folderBackground != null
                    && folderBackground.getIntrinsicWidth() > 0
                    && folderBackground.getIntrinsicHeight() > 0) {
                // The cast to FolderInfo requires that any item whose icon is a FolderIcon is a
                // FolderInfo; leftPadding is passed on as composeFolderIcon's row argument.
                Drawable canvasBackground = this.composeFolderIcon(folderBackground, folderIconPreviewBitmap, (FolderInfo) folderItemInfo, leftPadding, isDefaultBg);
                Bitmap fancyDrawableBitmap = ((BitmapDrawable) canvasBackground).getBitmap();
                // The scaled bitmap is wrapped with the application's resources, not those of the
                // folder icon.
                float scale = FolderIconUtilities.getIconScale(folderLayer, leftPadding, topPadding);
                fancyDrawableBitmap = FolderIconUtilities.scaleBitmap(fancyDrawableBitmap, scale);
                return new CopyableBitmapDrawable(
                        LauncherApplication.getInstance().getResources(), fancyDrawableBitmap);
            }
            Logger.ds(TAG, LauncherSpecialConstants.FOLDER_ICON_LOG,
                    "getNewFolderIconDrawable folder previw icon is null " + folderIcon.getTitle());
        }
        Logger.ds(TAG, LauncherSpecialConstants.FOLDER_ICON_LOG, "getNewFolderIconDrawable icon is null "
                + (folderItemInfo != null ? folderItemInfo.getTitle() : null));
        return null;
    }

    public int getTone() {
        return mTone;
    }

    public boolean isShouldChangeThemePath() {
        return shouldChangeThemePath;
    }

    public boolean isWallpaperChanged() {
        return wallpaperChanged;
    }

    public boolean isToneApplicable() {
        Logger.d(TAG, "mTone:" + mTone);
        // True for every tone except NO_TONE and TONE_DARK. For example, tone 0 or 1 gives true,
        // and tone 2 or -1 gives false.
        return (mTone != NO_TONE) && (mTone != TONE_DARK);
    }

    /**
     * Register wallpaper change receiver.
     *
     * @param context App Context
     */
    public void registerWallpaperToneReceiver(Context context) {
        // On devices whose config does not support icon replacing, nothing is registered, so
        // onReceive never runs for these actions.
        boolean isReplaceIconSupport = LauncherEnvironmentManager.getInstance().getDeviceConfig().isReplaceIconSupported();
        if (!isReplaceIconSupport) {
            Logger.d(TAG, "Not support relpaceIcon function.");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.WALLPAPER_COLORTONE");
        filter.addAction("vivo.intent.action.WALLPAPER_COLORTONE");
        // RECEIVER_EXPORTED lets color-tone broadcasts sent from outside the app arrive. Only
        // IllegalArgumentException is caught and logged here.
        if (null != instance) {
            try {
                context.registerReceiver(instance, filter, Context.RECEIVER_EXPORTED);
                Logger.dr(TAG, "registReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.drt(TAG, "registReceiver failed IllegalArgumentException.", e, true);
            }
        } else {
            Logger.dr(TAG, "registReceiver failed because mFancyDrawableManager is null", true);
        }
    }

    public void setWallpaperChanged(boolean wallpaperChanged) {
        this.wallpaperChanged = wallpaperChanged;
    }

    /**
     * show replace icon dialog.
     */
    public void showReplaceIconDialog() {
        boolean settingsEnable = LauncherEnvironmentManager.getInstance().isSettingsEnable();
        boolean isBuildInTheme = ThemeUtils.isKnownThemeVersion();
        boolean isNotNeture = isToneApplicable();
        boolean wallpaperChange = isWallpaperChanged();
        Logger.d(TAG, "settingsEnable = " + settingsEnable + ", isBuildInTheme = " + isBuildInTheme + ", isNotNeture = " + isNotNeture + ", wallpaperChange = " + wallpaperChange);
        // The dialog needs settings enabled, a known theme version, an applicable tone, a changed
        // wallpaper and a project that is not a first Rom12 project; if any of these fails, the
        // method returns silently.
        if (!settingsEnable || !isBuildInTheme || !isNotNeture || !wallpaperChange || LauncherUtilities.isFirstRom12Project()) {
            return;
        }
        // A call made while the dialog is already up dismisses it instead of showing another; that
        // dismissal also fires the toast listener.
        if (dialog != null && dialog.isShowing()) {
            Logger.d(TAG, "the dialog is showing , so hide it !");
            dialog.dismiss();
            return;
        }
        // The in-memory flag returns early before the SpProxy read, and once it is set it stays
        // true for this instance.
        if (dialogShowed) {
            Logger.d(TAG, " the mdialogShowed flag is true , so return !");
            return;
        }
        if (Launcher.getInstance() == null) {
            return;
        }
        // Reloads the persisted flag so that a dialog shown in an earlier process is not shown
        // again.
        dialogShowed = SpProxy.isDialogShowed(false);
        Logger.d(TAG, "mDialogShowed = " + dialogShowed);

        if (!dialogShowed) {
            Resources resources = Launcher.getInstance().getResources();
            String replaceIconContent = resources.getString(R.string.replace_icon_dialog_msg);
            // Built with the launcher as its context. The change button's listener writes the
            // setting off the main thread, and the cancel button's listener dismisses the dialog
            // and reports the click.
            dialog = new DialogBuilder(Launcher.getInstance(), -2)
                    .n(replaceIconContent)
                    .k(resources.getString(R.string.replace_icon_dialog_change),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppExecutors.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Writes 0 to pref_replace_icon in Settings.System on
                                            // the executor thread, then sets
                                            // shouldChangeAnimDuration under the lock so the next
                                            // accepted tone in onReceive sees it.
                                            int value = 0;
                                            Settings.System.putInt(LauncherApplication.getInstance()
                                                    .getContentResolver(), "pref_replace_icon", value);
                                            synchronized (lock) {
                                                shouldChangeAnimDuration = true;
                                            }
                                        }
                                    });
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClick("008|002|01|097", true);
                                }
                            }).l(resources.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDialogClick("008|002|01|097", false);
                                }
                            }).a();
            // A dim amount of 0.0 leaves the content behind the dialog undimmed.
            dialog.getWindow().setDimAmount(0.0f);
            dialog.show();
            // Both flags are set right after show, so the dialog is not offered again in this
            // process or, through SpProxy, in later ones.
            dialogShowed = true;
            SpProxy.setDialogShowed(true);

            // dialog消失时，显示toast提示
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On any dismissal, including one caused by a second showReplaceIconDialog
                    // call, a toast is shown unless the workspace is loading.
                    if (Launcher.getInstance().isWorkspaceLoading()) {
                        Logger.d(TAG, "the launcher is on stop state, so hide the toast !");
                        return;
                    }
                    Toast.makeText(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.replace_icon_tip), Toast.LENGTH_SHORT).show();
                }
            });
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithUser("008|001|02|097", false);
        }
    }

    /**
     * Do fancy drawable replace.
     */
    public void doFancyDrawableReplace() {
        Logger.d(TAG, "doFancyDrawableReplace shouldChangeThemePath:" + shouldChangeThemePath
                + ",shouldDoAnimWhenHome" + shouldDoAnimWhenHome);
        // Without a launcher or a handler nothing is posted, and the flags set by onReceive stay
        // as they are until a later call.
        if (null != Launcher.getInstance() && null != Launcher.getInstance().getHandler()) {
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This check makes extra posts harmless. Only the first runnable to run after
                    // onReceive clears the flag redraws icons and refreshes the wallpaper preview;
                    // it sets the flag back to true first, so any later runnable does nothing.
                    if (!shouldDoAnimWhenHome) {
                        PelsaLiaManager.updateDesktopIconWithAnimation(IconStyleChangeTask.iconChangeTypeNormal, 0, 3);
                        shouldDoAnimWhenHome = true;
                        LauncherWallpaperManager.getInstance().updateWallpaperPreview();
                    }
                }
            }, animDelay);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if ("android.intent.action.WALLPAPER_COLORTONE".equals(action) || "vivo.intent.action.WALLPAPER_COLORTONE".equals(action)) {
                // 如果当前非素材主题,在新版本时,return
                if (!ThemeUtils.isKnownThemeVersion() && LauncherUtilities.isFirstRom12Project()) {
                    Logger.d(TAG, "the theme is not buildin theme or new rom12  , so return");
                    return;
                }
                // A missing tone extra reads as -1, the same value as NO_TONE.
                int tone = intent.getIntExtra("tone", -1);
                Logger.d(TAG, "tone = " + tone + ", mTone:" + mTone + ",mShouldChangeAnimDuration:" + shouldChangeAnimDuration);
                boolean settingsEnable = LauncherEnvironmentManager.getInstance().isSettingsEnable();
                if (!settingsEnable) return;

                // Repeats of a real tone are ignored, but NO_TONE always passes. With mTone at 1,
                // a second tone of 1 returns here, while a tone of -1 goes on every time.
                if (tone == mTone && tone != NO_TONE) {
                    return;
                }
                // Storing the tone and clearing shouldDoAnimWhenHome before calling
                // doFancyDrawableReplace is what lets its delayed runnable redraw the icons.
                mTone = tone;
                shouldChangeThemePath = true;
                shouldDoAnimWhenHome = false;
                // Read under the same lock that the dialog's change button uses to write it; when
                // it is set, the post delay becomes 1.
                synchronized (lock) {
                    if (shouldChangeAnimDuration) {
                        animDelay = 1;
                    }
                }
                doFancyDrawableReplace();
            }
        } catch (Exception e) {
            Logger.wt(TAG, "happened exception e = ", e);
        }
    }

    /**
     * 合成文件夹图标背景和前景，不包括标题
     *
     * @param folderBackground 文件夹图标背景
     * @param windowBitmap     windows窗口
     * @param itemInfo         FolderInfo
     * @return 返回合成后的文件夹图标背景
     */
    public final Drawable composeFolderIcon(Drawable folderBackground,
                                       Bitmap windowBitmap, FolderInfo itemInfo, int row, boolean isDef) {
        // The result bitmap takes the background's intrinsic size, so callers must pass a
        // background with positive width and height.
        int width = folderBackground.getIntrinsicWidth();
        int height = folderBackground.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Called on the canvas before either the background or the preview is drawn.
        NightModeHelper.disableNightMode(canvas);
        folderBackground.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        folderBackground.draw(canvas);

        // Clip to the preview area of the folder icon and draw the preview bitmap into it
        if (itemInfo != null && itemInfo.getFolder() != null && itemInfo.getFolder().getFolderIcon() != null) {
            FolderIcon fi = itemInfo.getFolder().getFolderIcon();
            Rect clipRect = FolderIconUtilities.getFolderTitleRect(fi.getCellAndSpan(), row,
                    LayoutMetrics.currentLayoutType(), isDef);
            // The right and bottom values from getFolderTitleRect are treated as distances from
            // the right and bottom edges and turned into coordinates here. Each side is then
            // widened by titleWidth. For example, with width 100, height 100, a rect of (10, 10,
            // 10, 20) and titleWidth 2, the clip becomes (8, 8, 92, 82).
            clipRect.right = width - clipRect.right;
            clipRect.bottom = height - clipRect.bottom;
            clipRect.left -= DeformIconStyleManager.getInstance().titleWidth;
            clipRect.top -= DeformIconStyleManager.getInstance().titleWidth;
            clipRect.right += DeformIconStyleManager.getInstance().titleWidth;
            clipRect.bottom += DeformIconStyleManager.getInstance().titleWidth;
            canvas.clipRect(clipRect);
            Point position = FolderIconUtilities.getFolderIconPreviewPosition(width, height,
                    windowBitmap.getWidth(), windowBitmap.getHeight(),
                    fi.getCellAndSpan(), row, isDef);
            // The preview is placed at the point computed from both bitmap sizes, the cell span,
            // row and isDef, and is cut to the clip rect.
            canvas.drawBitmap(windowBitmap, position.x, position.y, paint);

        }
        // When the item has no folder or folder icon, only the background is drawn. itemInfo must
        // still be non-null here because its icon supplies the resources.
        return new CopyableBitmapDrawable(itemInfo.getItemIcon().getResources(),
                bitmap);
    }

    @Override
    public void onActivityResumed() {
        // Each resume retries the dialog, and the checks inside showReplaceIconDialog decide
        // whether anything appears.
        showReplaceIconDialog();
    }

    /**
     * The remaining lifecycle callbacks do nothing.
     */
    @Override
    public void onActivityAttachedToWindow() {

    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * Return current anim screen id.
     *
     * @param description description
     * @return current anim screen id
     */
    public long getCurrentAnimScreenId(String description) {
        // Follows the chain from launcher to workspace to current screen and returns that screen's
        // id. If any link is null it returns 0, and description only appears in the log.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                CellLayout cellLayout = workspace.getCurrentScreen();
                if (cellLayout != null) {
                    Logger.d(TAG, "getCurrentAnimScreen." + "current screen: "
                            + cellLayout.getScreenId() + ", caller:" + description);
                    return cellLayout.getScreenId();
                }
            }
        }
        Logger.d(TAG, "getCurrentAnimScreen." + "current anim screen is 0. caller:" + description);
        return 0;
    }
}
