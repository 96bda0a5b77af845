/*
 * Cross-fades a start drawable into an end drawable on an ItemIcon, one step per drawFrame call,
 * using static per-frame progress tables. initAnimProgress must fill the tables before any
 * drawFrame call that gets past its early returns, and setup followed by reset arms a run. Each
 * frame except the last invalidates the icon so that the next draw advances again. When the frame
 * index reaches frameCount, the run stops, a global setting and the environment manager record
 * that it has played, and every cached item with the matching package gets the end drawable. The
 * static loaders decode theme bitmaps from a style-specific path and fall back to a fixed system
 * path.
 */
package anim2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.animation.PathInterpolator;

import app.collection.VersionedSparseArray;
import app.launcher.LauncherModel;
import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import log2.Logger;

import java.io.File;

public class TipsFrameAnim {

    /**
     * Cubic Bézier easing from (0,0) to (1,1) with control points (0.31,0.13) and (0.41,1).
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.31f, 0.13f, 0.41f, 1);
    public static float[] fadeInProgress;
    public static float[] fadeOutProgress;
    /**
     * Stays at 22 until initAnimProgress recomputes it from the total duration.
     */
    public static int frameCount = 22;

    public ItemIcon itemIcon;
    public Drawable startIcon;
    public Drawable endIcon;
    public int frameIndex = 0;
    public boolean stopped = true;

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Leaves the animation stopped, so drawFrame draws nothing until reset is called.
     */
    public void setup(ItemIcon icon, Drawable startIconBitmap, Drawable endIconBitmap) {
        itemIcon = icon;
        startIcon = startIconBitmap;
        endIcon = endIconBitmap;
        stopped = true;
        frameIndex = 0;
    }

    public void reset() {
        stopped = false;
        frameIndex = 0;
    }

    public static Bitmap loadBeforeUpdateIcon() {
        int style = ThemeUtils.getCurrentThemeStyle();
        String path = ThemeUtils.getRootThemeDir() + ThemeUtils.getStyleNamePath()
                + style + "/icons/anim/com.vivo.Tips/tips_icon.png";
        File file = new File(path);
        if (file.exists() == false) {
            path = "/oem/etc/theme/icons/anim/com.vivo.Tips/tips_icon.png";
        }
        Bitmap beforeUpdateTipsIcon = BitmapUtils.decodeFileScaled(path, "TipsAnimBUpdate_1");
        Logger.debug("Launcher.TipsAnim", "beforeUpdateTipsIcon, path: " + path + "" +
                ",  value: " + style + ", bitmap: " + beforeUpdateTipsIcon);
        return beforeUpdateTipsIcon;
    }

    public static Bitmap loadWhiteBackground() {
        int style = ThemeUtils.getCurrentThemeStyle();
        String path = ThemeUtils.getIconsAnimPath() + "com.vivo.Tips/white_icon.png";
        File file = new File(path);
        if (file.exists() == false) {
            path = "/oem/etc/theme/icons/anim/com.vivo.Tips/white_icon.png";
        }
        Bitmap whiteBackground = BitmapUtils.decodeFileScaled(path, "TipsAnimWhite_2");
        Logger.debug("Launcher.TipsAnim", "beforeUpdateTipsIcon, path: " + path + "" +
                ",  value: " + style + ", whiteBackground: " + whiteBackground);
        if (whiteBackground == null) {
            Logger.debug("Launcher.TipsAnim", "tipsFrameAnim.whiteBackground is null.");
            return null;
        }
        return whiteBackground;
    }


    public void drawFrame(Canvas canvas) {
        if (itemIcon == null) {
            Logger.debug("Launcher.TipsAnim", "mItemIcon is null, so return");
            return;
        }
        if (stopped) {
            Logger.debug("Launcher.TipsAnim", "mStopAnim is true, so return");
            return;
        }
        int index = frameIndex;
        // Indices past the table's end clamp to 1.0, so frames after the fade hold the end icon
        // fully shown while frameIndex keeps counting up to frameCount.
        float fadeInP = index >= fadeInProgress.length ? 1.0f :
                (index < 0 ? 0f : fadeInProgress[index]);
        float fadeOutP = index >= fadeOutProgress.length ? 1.0f :
                (index < 0 ? 0f : fadeOutProgress[index]);
        frameIndex++;
        drawStartIcon(canvas, fadeInP);
        drawEndIcon(canvas, fadeOutP);
        // The check is for equality after the increment, so it fires on the frameCount-th call;
        // that last frame does not invalidate, which ends the redraw loop.
        if (frameIndex == frameCount) {
            stopped = true;
            Settings.Global.putInt(LauncherApplication.getInstance().getContentResolver(),
                    "old_project_update_rom12_tips_frame", 1);
            LauncherEnvironmentManager.getInstance().setTipsFramePlayed(1);
            VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
            for (int i = 0; i < itemCache.size(); i++) {
                ItemInfo2 itemInfo = itemCache.valueAt(i);
                if (itemInfo != null && itemInfo.getItemIcon() != null
                        && "com.vivo.Tips".equals(itemInfo.getPackageName3())) {
                    // Puts the end drawable on every cached icon for the package, not only this
                    // icon, so the final look stays once this object stops drawing.
                    itemInfo.getItemIcon().setIconDrawable(endIcon, null);
                }
            }
        } else {
            if (itemIcon != null) {
                itemIcon.invalidate();
            }
        }
    }

    public final void drawStartIcon(Canvas canvas, float percent) {
        if (startIcon != null) {
            float iconScale = LayoutMetrics.scaleFor(
                    LauncherEnvironmentManager.getInstance().getIconSizeLevel());
            int left = itemIcon.getScrollX();
            int top = itemIcon.getScrollY();
            int width = (int) (startIcon.getIntrinsicWidth() * iconScale);
            int height = (int) (startIcon.getIntrinsicHeight() * iconScale);
            canvas.save();
            // Centres the icon horizontally in the view and aligns it to the top, both offset by
            // the scroll position; for example, a view 150 wide and an icon 120 wide give dx = 15
            // + scrollX.
            int dx = (itemIcon.getWidth() - width) / 2 + left;
            int dy = top;
            canvas.translate(dx, dy);
            startIcon.setAlpha((int) ((1.0f - percent) * 255));
            // As percent goes from 0 to 1, the start icon fades from opaque to clear and shrinks
            // from full bounds to a 10% inset on each side; with width 100 and percent 0.5 the
            // bounds are 5..95 and alpha is 127.
            startIcon.setBounds((int) ((width * 0.1) * percent), (int) ((height * 0.1) * percent),
                    (int) (width * 0.9 + (width * 0.1) * (1.0f - percent)),
                    (int) (height * 0.9 + (height * 0.1) * (1.0f - percent)));
            startIcon.draw(canvas);
            canvas.restore();
        }
    }

    public final void drawEndIcon(Canvas canvas, float percent) {
        if (endIcon != null) {
            float iconScale = LayoutMetrics.scaleFor(
                    LauncherEnvironmentManager.getInstance().getIconSizeLevel());
            int left = itemIcon.getScrollX();
            int top = itemIcon.getScrollY();
            int width = (int) (endIcon.getIntrinsicWidth() * iconScale);
            int height = (int) (endIcon.getIntrinsicHeight() * iconScale);
            canvas.save();
            int dx = (itemIcon.getWidth() - width) / 2 + left;
            int dy = top;
            canvas.translate(dx, dy);
            endIcon.setAlpha((int) ((percent) * 255));
            // Mirrors drawStartIcon: at percent 0 the end icon is clear and inset by 10%, and at
            // percent 1 it is opaque and fills its full bounds.
            endIcon.setBounds((int) ((width * 0.1) * (1.0f - percent)), (int) ((height * 0.1) * (1.0f - percent)),
                    (int) (width * 0.9 + (width * 0.1) * percent), (int) (height * 0.9 + (height * 0.1) * percent));
            endIcon.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 设置过度动画 参数
     */
    public static void initAnimProgress(int duration, int fadeInOutDuration, int totalDuration) {
        // Assumes 16 ms per frame; for example, a totalDuration of 352 gives 22 frames, and a
        // fadeInOutDuration of 160 gives 10-entry tables.
        frameCount = Math.round(totalDuration * 1.0f / 16);
        int fadeInFrameCount = Math.round(fadeInOutDuration * 1.0f / 16);
        fadeInProgress = new float[fadeInFrameCount];
        for (int i = 0; i < fadeInFrameCount; i++) {
            // Samples i/length, so entries run from interpolation(0) up to interpolation(0.9) for
            // 10 entries and never reach 1.0; drawFrame supplies 1.0 past the end. If the duration
            // rounds to zero, the table is empty and every frame uses 1.0.
            float percent = interpolator.getInterpolation(i * 1.0f / fadeInProgress.length);
            fadeInProgress[i] = percent;
        }
        int fadeOutFrameCount = Math.round(fadeInOutDuration * 1.0f / 16);
        fadeOutProgress = new float[fadeOutFrameCount];
        for (int i = 0; i < fadeOutFrameCount; i++) {
            float percent = interpolator.getInterpolation(i * 1.0f / fadeOutProgress.length);
            fadeOutProgress[i] = percent;
        }
        Logger.debug("Launcher.TipsAnim", "initAnimProgress " + duration + "; "
                + fadeInOutDuration + "; " + fadeOutFrameCount + "; " + fadeOutProgress.length);
    }

    // Scale factors that fit the Tips icon bitmap to the launcher icon size, rounded down to an even size.
    public static float[] getExploreFolderIconScale() {
        float[] scale = new float[2];
        int style = ThemeUtils.getCurrentThemeStyle();
        String path = ThemeUtils.getRootThemeDir() + ThemeUtils.getStyleNamePath()
                + style + "/icons/anim/com.vivo.Tips/tips_icon.png";
        File file = new File(path);
        if (file.exists() == false) {
            path = "/oem/etc/theme/icons/anim/com.vivo.Tips/tips_icon.png";
        }
        Logger.debug("Launcher.TipsAnim", "getExploreFolderIcon, path: " + path + "" +
                ",  value: " + style);
        Bitmap getExploreFolderIcon = BitmapUtils.decodeFileScaled(path, "TipsAnimIconScale");
        if (getExploreFolderIcon == null)
            return null;
        int defaultSize = LauncherEnvironmentManager.getInstance().getIconSize();
        // Rounds an odd icon size down to even; for example, a size of 145 becomes 144, and a
        // 192-pixel bitmap then gives a scale of 0.75 on each axis.
        if (defaultSize % 2 != 0) {
            defaultSize -= 1;
        }
        int scaleSizeX = defaultSize;
        int scaleSizeY = defaultSize;
        int tipsBitmapSizeX = getExploreFolderIcon.getWidth();
        int tipsBitmapSizeY = getExploreFolderIcon.getHeight();
        float scalex = (float) scaleSizeX / tipsBitmapSizeX;
        float scaley = (float) scaleSizeY / tipsBitmapSizeY;
        scale[0] = scalex;
        scale[1] = scaley;
        return scale;
    }

}
