/*
 * Gathers folder layout metrics in initParam. Pixel dimensions come from resources, and screen
 * size comes from the environment manager, with the status bar and navigation heights removed from
 * the height. Fixed ratios are stored, along with two horizontal offsets that centre preview
 * grids. The offsets use cell widths and gaps from the environment manager and column counts from
 * FolderIcon and OriginFolderIcon. getFolderCapacity combines the stored width with previewRatio
 * and cellRatio, so it returns 0 when a null context ended initParam early.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import app.launcher.config.NavBarManager;

public class FolderDescription extends BaseViewDescription {

    public int folderPadding = -1;
    public int folderIconSize = -1;
    public int folderSpacing = -1;
    public int folderStride = -1;
    public int screenHeight;
    public int screenWidth;
    public int contentOffsetX;
    public int contentOffsetY;

    public int spacingX;

    public float scaleRatio;
    public float iconRatio;
    public float labelRatio;
    public float pivotRatio;
    public float previewRatio;
    public float badgeRatio;
    public float spacingRatio;
    public float gapRatio;
    public float arrowRatio;
    public float overlapRatio;
    public float marginRatio;
    public float cellRatio;

    public int iconWidth;
    public int iconHeight;
    public int paddingLeft;
    public int paddingTop;
    public int labelWidth;
    public int labelHeight;

    public FolderDescription(Context context) {
        initParam(context);
    }

    /**
     * The product is truncated, then halved by integer division. For example, width 1000 gives
     * 1000 * 0.8515556 * 0.14705883 ≈ 125.2, which truncates to 125 and halves to 62.
     */
    public int getFolderCapacity() {
        return (int) (getScreenWidth() * getPreviewRatio() * cellRatio) / 2;
    }

    public int getContentOffsetX() {
        return contentOffsetX;
    }

    public float getPreviewRatio() {
        return previewRatio;
    }

    public int getContentOffsetY() {
        return contentOffsetY;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        LauncherEnvironmentManager l = LauncherEnvironmentManager.getInstance();
        int offsetHor = LauncherEnvironmentManager.getInstance().getFolderCellWidth();
        int correctionHor = LauncherEnvironmentManager.getInstance().getFolderCellGap();
        int offsetVer = LauncherEnvironmentManager.getInstance().getOriginFolderCellWidth();
        int correctionVer = LauncherEnvironmentManager.getInstance().getOriginFolderCellGap();

        // screenHeight is the usable height after subtracting the status bar and navigation
        // heights, while screenWidth keeps the full screen width.
        this.screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight() - LauncherEnvironmentManager.getInstance().getStatusBarHeight() - NavBarManager.getInstance().getNavHeight();
        this.screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();

        this.folderIconSize = res.getDimensionPixelSize(2131166482);
        this.folderPadding = res.getDimensionPixelSize(2131166484);
        // Spacing and stride copy padding and icon size, so each pair shares one resource value;
        // spacingX further down also copies the padding.
        this.folderSpacing = folderPadding;
        this.folderStride = folderIconSize;

        this.offset = res.getDimensionPixelSize(2131166820);
        this.correction = res.getDimensionPixelSize(2131166775);

        this.iconSpacing = res.getDimensionPixelSize(2131166530);
        // Both values read here are replaced by the centring results computed below, so only those
        // later values remain.
        this.contentOffsetX = res.getDimensionPixelSize(2131166773);
        this.contentOffsetY = res.getDimensionPixelSize(2131168210);
        this.gapX = res.getDimensionPixelSize(2131166526);
        this.gapY = res.getDimensionPixelSize(2131166527);
        this.iconWidth = res.getDimensionPixelSize(2131169233);
        this.iconHeight = res.getDimensionPixelSize(2131169232);
        this.paddingLeft = res.getDimensionPixelSize(2131166766);
        this.paddingTop = res.getDimensionPixelSize(2131166762);
        this.labelWidth = res.getDimensionPixelSize(2131166813);
        this.labelHeight = res.getDimensionPixelSize(2131168504);
        this.spacingX = folderPadding;

        // The ratios are fixed constants. getFolderCapacity reads previewRatio and cellRatio, and
        // cellRatio is assigned last.
        this.scaleRatio = 0.15f;
        this.iconRatio = 0.0000f;
        this.labelRatio = 0.23868313f;
        this.pivotRatio = 0.37037036f;
        this.previewRatio = 0.8515556f;
        this.badgeRatio = 0.44047052f;
        this.spacingRatio = 0.73060447f;
        this.gapRatio = 0.03253484f;
        this.marginRatio = 0.0000f;

        // Centre the folder grids horizontally: cells plus the gaps between them
        this.contentOffsetX = (l.getScreenWidth() - offsetHor * FolderIcon.PREVIEW_COUNT_Y - correctionHor * (FolderIcon.PREVIEW_COUNT_Y - 1)) / 2;
        // The second grid is centred the same way, also against the full screen width. For
        // example, a width of 1080 with 3 cells of 300 and gaps of 30 gives (1080 - 900 - 60) / 2
        // = 60. Integer division drops an odd leftover pixel, and a grid wider than the screen
        // gives a negative offset.
        this.contentOffsetY = (l.getScreenWidth() - offsetVer * OriginFolderIcon.PREVIEW_COLUMNS - correctionVer * (OriginFolderIcon.PREVIEW_COLUMNS - 1)) / 2;

        this.arrowRatio = 0.21245848f;
        this.overlapRatio = 0.093076415f;
        this.cellRatio = 0.14705883f;
    }
}
