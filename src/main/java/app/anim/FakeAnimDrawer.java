/*
 * Drives frame-by-frame icon animations drawn over a launcher icon's view. The static
 * progressTable comes from computeProgressSteps or setFrameIntervalMs, and all instances share it.
 * Each instance needs setOverlayDrawable and then startAnimation before onDraw does anything. On
 * each draw, onDraw advances progressIndex, decides whether frameIndex steps forward, and calls
 * the subclass's drawFrame. It then invalidates the view again until the frames run out.
 * getDynamicDrawable loads the frame PNGs from theme directories chosen by the item's order index
 * and span type. On the first and last frames it swaps cached static icons in through refreshIcon
 * and toggles the real icon's alpha, and at the end updateStatusIcon re-notifies the launcher
 * model.
 */
package app.anim;

import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.util.DefaultDisplay;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import iconstyle.AppIconAnimParser;

import app.launcher.CmpIconManager;
import app.launcher.LauncherModel;
import app.launcher.SingleAppMultiActivityManager;
import app.launcher.changed.ChangedManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.collection.VersionedSparseArray;
import app.lormera.LauncherAppRequest;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;

import log2.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class FakeAnimDrawer {
    /**
     * Shared by every instance and null until computeProgressSteps runs; onDraw returns early
     * while it is null. Its length is the number of draws one animation may take.
     */
    public static float[] progressTable;
    /**
     * Display frame duration taken from DefaultDisplay; onDraw's frame-step test also reads it.
     */
    public static int singleFrameMs;
    /**
     * setFrameIntervalMs recomputes only when the value changes. Calling it with 100 first
     * therefore leaves progressTable unbuilt.
     */
    public static int frameIntervalMs = 100;
    public DrawableHolder overlay = null;
    public boolean animating = false;
    /**
     * Starts at -1 so that the first onDraw step always moves it to frame 0.
     */
    public int frameIndex = -1;
    public boolean reverse;
    /**
     * startAnimation seeds it from its highQuality argument; onDraw sets it true before each
     * drawFrame.
     */
    public boolean frameDrawn = false;
    /**
     * Counts draws within progressTable. Writing progressTable.length here makes onDraw stop at
     * its next call.
     */
    public int progressIndex = 0;
    public int totalFrames = 0;
    /**
     * Used as a subdirectory in frame paths and appended to the package name to form refreshIcon's
     * cache keys.
     */
    public int frameOffset = 0;
    public View view;
    public ItemInfo2 itemInfo;
    public ItemIcon itemIcon;
    public ShortcutAndWidgetContainer mPresenter;

    public FakeAnimDrawer(View view, boolean reverse) {
        this.reverse = reverse;
        this.view = view;
    }

    public static String getAnimDirectory() {
        return ThemeUtils.getDefaultThemePath() + "icons/anim/";
    }

    /**
     * Takes the first package key from the parser's frame-count map and loads that package's frame
     * 0. It tries the icon-style anim path first, then the default theme's anim directory. With an
     * empty map the name stays null, and string concatenation writes the text "null" into the
     * path.
     */
    public static Drawable createFakeDrawable() {
        Iterator<String> it = AppIconAnimParser.getInstance().getFrameNumMap().keySet()
                .iterator();
        String iconPackage = null;
        if (it.hasNext()) {
            iconPackage = it.next();
        }
        String iconName = "/" + String.valueOf(0) + ".png";
        Bitmap bitmap = BitmapUtils.decodeFileScaled(ThemeUtils.getIconsAnimPath() + iconPackage + iconName,
                "FakeAnimDynamicDrawable_1");
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeFileScaled(getAnimDirectory() + iconPackage + iconName,
                    "FakeAnimDynamicDrawable_2");
        }
        Resources res = LauncherApplication.getInstance().getResources();
        Drawable fakeDrawable = new CopyableBitmapDrawable(res, bitmap);
        return fakeDrawable;
    }

    /**
     * Sizes the table to the number of display frames that fit in the duration, holding evenly
     * spaced values from 0 to 1. Example: 100 ms at 16 ms per frame gives 6.25, which rounds to 6
     * entries {0, 0.2, 0.4, 0.6, 0.8, 1}. A count of 1 divides 0f by 0f and stores NaN. A count of
     * 0 gives an empty table, so onDraw stops at once.
     */
    public static void computeProgressSteps(int durationMs) {
        singleFrameMs = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
        float frameCount = (float) durationMs / (float) singleFrameMs;
        int count = Math.round(frameCount);
        progressTable = new float[count];
        for (int i = 0; i < count; i++) {
            progressTable[i] = (float) i / (float) (count - 1);
        }
    }

    /**
     * Non-positive or unchanged intervals are ignored. Otherwise the new interval becomes the
     * duration passed to computeProgressSteps.
     */
    public static void setFrameIntervalMs(int intervalMs) {
        if (frameIntervalMs != intervalMs && intervalMs > 0) {
            frameIntervalMs = intervalMs;
            computeProgressSteps(intervalMs);
        }
    }

    /**
     * Returns silently when there is no launcher or handler. Otherwise the refresh runs on the
     * launcher handler's thread 50 ms later; value appears only in the log line.
     */
    public static void postBehaviorIconChange(final String packageName, final int value, final boolean isMoveOutExplore) {
        if (Launcher.getInstance() == null
                || Launcher.getInstance().getHandler() == null) {
            return;
        }
        Launcher.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.info2("FakeAnimIcon","updateBehaviorIconChange. packageName: " + packageName + " value: " + value);
                FakeAnimDrawer.updateStatusIcon(packageName, "updateBehaviorIconChange");
            }
        }, 50);
    }

    /**
     * Re-announces a package's icon state. When single-app-multi-activity mode is "together", the
     * dialer package is redirected to the contacts package. The method first touches every
     * component group whose components CmpIconManager lists for the package. It then builds a
     * LauncherAppRequest holding the package's activities for the current user. Finally it
     * notifies the launcher and hands the request to ChangedManager.
     */
    public static void updateStatusIcon(String packageName, String callName) {
        if (SingleAppMultiActivityManager.getInstance().isTogether() &&
                "com.android.dialer".equals(packageName)) {
            Logger.debug("FakeAnimIcon", "updateStatusIcon: callName= changePackageName："+ callName);
            packageName = "com.android.contacts";
        }
        Logger.debug("FakeAnimIcon", "updateStatusIcon: callName= "+ callName);
        HashMap<String, String[]> packageComponents =  CmpIconManager.getInstance().getPackageComponents();
        if (packageComponents != null && packageComponents.containsKey(packageName)) {
            VersionedSparseArray<ComponentGroupInfo> allComponentInfos = LauncherModel.getInstance(LauncherApplication.getInstance()).getComponentItems();
            Logger.info2("FakeAnimIcon", "allComponentInfos size " + allComponentInfos.size());
            // Scans every component group in the model and compares it against every component
            // name mapped to the package. For each match it calls canAcceptDrop on the group's
            // icon.
            for (int i = 0; i < allComponentInfos.size(); i++) {
                ComponentGroupInfo componentInfo = allComponentInfos.valueAt(i);
                Logger.debug("FakeAnimIcon", "i " +i + ";componentInfo " + componentInfo);
                String[] components = packageComponents.get(packageName);
                for (String component : components) {
                    if (componentInfo != null &&
                            componentInfo.containsComponent(component)) {
                        ComponentIcon componentIcon = (ComponentIcon) componentInfo.getItemIcon();
                        if (componentIcon != null) {
                            componentIcon.canAcceptDrop(componentInfo, componentInfo.getAttribute());
                        } else {
                            Logger.debug("FakeAnimIcon", "updateStatusIcon: componentIcon is null");
                        }
                    }
                }
            }
        }
        List<LauncherActivityInfo> activityInfoList = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList(packageName, UserHandleCompat.getMyUser());
        LauncherAppRequest request = new LauncherAppRequest(2);
        request.setPackageName(packageName);
        request.setUser(UserHandleCompat.getMyUser());
        for (LauncherActivityInfo launcherActivityInfo : activityInfoList) {
            request.addActivity(launcherActivityInfo);
        }
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().notifyAppIconUpdate(packageName, UserHandleCompat.getMyUser().getUserHandle());
        }

        ChangedManager.getInstance(LauncherApplication.getInstance()).handleChangedRequest(request);
    }

    /**
     * Truncates the float index to a frame number. Frame 0 restores the cached static icon and
     * hides the real icon (alpha 0) so only the overlay shows. Frame totalFrames-1 ends the
     * animation, restores full alpha and refreshes status, yet its frame is still loaded and
     * returned. The negative clamp comes after the frame-0 test, so a negative index loads frame 0
     * without that refresh.
     */
    public Drawable getDynamicDrawable(float frameIndex, String packageName) {
        int frameIndex1 = frameOffset;
        int trueFrame = (int) frameIndex;
        if (trueFrame == 0) {
            refreshIcon(packageName);
            itemIcon.setItemIconDrawableAlpha(0);
        }
        if (trueFrame == totalFrames - 1) {
            animating = false;
            refreshIcon(packageName);
            itemIcon.setItemIconDrawableAlpha(255);
            updateStatusIcon(packageName, "getDynamicDrawable");
        }

        if (trueFrame < 0) {
            trueFrame = 0;
        }

        // Past the last frame, progressIndex is pushed to the table end so onDraw stops. The icon
        // is made visible again and no drawable is returned.
        if (trueFrame >= totalFrames) {
            progressIndex = progressTable.length;
            itemIcon.setItemIconDrawableAlpha(255);
            Logger.warn("FakeAnimIcon", packageName + " getDynamicDrawable index: "
                    + trueFrame + ", " + totalFrames);
            return null;
        }

        // Frame files are named by frame number. For package "a", offset 2 and frame 5,
        // loadFrameBitmap reads <themePath>icons/anim/a/2/5.png.
        String iconName = "/" + String.valueOf(trueFrame) + ".png";
        Bitmap bitmap = null;
        int mThemeStyle = ThemeUtils.getCurrentThemeStyle();
        // Items with order index -101 remap the theme style: 1 becomes 3, 2 becomes 4, and others
        // pass through. The second test reads mThemeStyle, not moreStyle, so the two remaps cannot
        // chain.
        if (itemInfo != null && itemInfo.getOrderIndex() == -101) {
            int moreStyle = mThemeStyle;
            if (moreStyle == 1) {
                moreStyle = 3;
            }
            if (mThemeStyle == 2) {
                moreStyle = 4;
            }
            bitmap = loadFrameBitmap(null, moreStyle, itemInfo.getPackageName3(), iconName, frameIndex1);
        } else if (itemInfo != null && itemInfo.getOrderIndex() == -100) {
            if (itemInfo.getItemIcon() != null && itemInfo.getItemIcon() instanceof MorphItemIcon) {
                int spanType = ((MorphItemIcon) itemInfo.getItemIcon()).getCellAndSpan().getSpanType();
                bitmap = loadExploreBitmap(itemInfo, mThemeStyle, null, iconName, frameIndex1, spanType);
            }
        } else {
            if (itemInfo != null) {
                bitmap = loadFrameBitmap(null, mThemeStyle, itemInfo.getPackageName3(), iconName, frameIndex1);
            }
        }

        // A missing frame, including the case of a null itemInfo, ends the animation the same way
        // the last frame does: static icon back, full alpha, status refresh.
        if (bitmap == null) {
            Logger.error("FakeAnimIcon", packageName + " getDynamicDrawable bitmap is null ");
            animating = false;
            refreshIcon(packageName);
            itemIcon.setItemIconDrawableAlpha(255);
            updateStatusIcon(packageName, "getDynamicDrawable");
            return null;
        }
        Resources res = LauncherApplication.getInstance().getResources();
        CopyableBitmapDrawable originDrawable = new CopyableBitmapDrawable(res, bitmap);
        // Frames for order index -101 are rescaled to the environment's square icon size before
        // wrapping.
        if (itemInfo != null && itemInfo.getOrderIndex() == -101) {
            int animIconSize = LauncherEnvironmentManager.getInstance().getIconSize();
            bitmap = LauncherUtilities.scaleBitmapEven(bitmap, animIconSize, animIconSize);
        }
        Drawable fakeDynamicDrawable = new CopyableBitmapDrawable(res, bitmap);
        return fakeDynamicDrawable;
    }

    /**
     * Always reads from the default theme path. Span type 3 uses the same layout as
     * loadFrameBitmap. Types 4, 5 and 6 insert the "1x2", "2x1" and "2x2" subdirectories. Any
     * other span type returns the bitmap passed in, which is null from getDynamicDrawable.
     */
    public final Bitmap loadExploreBitmap(ItemInfo2 itemInfo, int mThemeStyle,
                                Bitmap bitmap, String iconName, int frameIndex, int spanType) {
        String themePath = ThemeUtils.getDefaultThemePath();
        String path;
        switch (spanType) {
            case 3: {
                path = themePath + "icons/anim/" +
                        itemInfo.getPackageName3() + "/" + frameIndex + iconName;
                bitmap = BitmapUtils.decodeFileScaled(path, "FakeAnimExploreBitmap_1");
                break;
            }
            case 4: {
                path = themePath + "icons/anim/" +
                        itemInfo.getPackageName3() + "/1x2/" + frameIndex + iconName;
                bitmap = BitmapUtils.decodeFileScaled(path, "FakeAnimExploreBitmap_2");
                break;
            }
            case 5: {
                path = themePath + "icons/anim/" +
                        itemInfo.getPackageName3() + "/2x1/" + frameIndex + iconName;
                bitmap = BitmapUtils.decodeFileScaled(path, "FakeAnimExploreBitmap_3");
                break;
            }
            case 6: {
                path = themePath + "icons/anim/" +
                        itemInfo.getPackageName3() + "/2x2/" + frameIndex + iconName;
                bitmap = BitmapUtils.decodeFileScaled(path, "FakeAnimExploreBitmap_4");
                break;
            }
            default:
                break;
        }
        return bitmap;
    }

    /**
     * The incoming bitmap is overwritten. The result depends only on the style's theme path, the
     * package, the frame offset and the file name.
     */
    public final Bitmap loadFrameBitmap(Bitmap firstBitmap, int mThemeStyle, String pkg, String iconName, int frameIndex) {
        String path = ThemeUtils.getThemePathByIconStyle(mThemeStyle) + "icons/anim/";
        firstBitmap = BitmapUtils.decodeFileScaled(path + pkg + "/" + frameIndex +
                iconName, "FakeAnimFrameIcon");
        return firstBitmap;
    }

    /**
     * 发送消息刷新绘制.
     */
    public void invalidateIfNeeded() {
        // Each onDraw that keeps going calls this again, so the repeated invalidations form the
        // animation loop. Without a view or overlay the loop cannot start.
        if (view != null && overlay != null) {
            view.invalidate();
        }
    }

    /**
     * A null drawable keeps the previous overlay. An existing holder is reused so that its
     * identity stays stable.
     */
    public void setOverlayDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (overlay == null) {
            overlay = new DrawableHolder(drawable);
        } else {
            overlay.setDrawable(drawable);
        }
    }

    /**
     * Subclasses draw the given frame here; onDraw calls it once per accepted draw with the
     * current frameIndex.
     */
    public abstract void drawFrame(Canvas canvas, float frameIndex);

    public boolean isReverse() {
        return reverse;
    }

    public void onDraw(Canvas canvas) {
        if (overlay == null || progressTable == null || !animating) { // 没有设置overlay 或者没有设置进度表
            // 或者已经处理完成
            return;
        }

        // Once the table is used up, drawing stops even though animating may still be true.
        if (progressIndex >= progressTable.length) {
            return;
        }
        // Set before drawFrame, so the !frameDrawn test below only fires if drawFrame clears it.
        frameDrawn = true;
        // Only values above totalFrames are clamped back; frameIndex equal to totalFrames passes
        // on to the step test.
        if (frameIndex > totalFrames) {
            frameIndex = totalFrames - 1;
        } else if (progressIndex < 0) {
            frameIndex = 0;
        } else if (progressIndex * singleFrameMs > (progressTable.length * singleFrameMs) / 33 * frameIndex) { // 新的一帧
            frameIndex = frameIndex + 1;
        }
        progressIndex++;
        // During a launcher drag the animation is cut short: progress is pushed to the end and the
        // icon is shown at full alpha. Its package status is also refreshed, and the method
        // returns without drawing this frame.
        if (Launcher.getInstance() != null && Launcher.getInstance().isDragEnabled()) {
            reverse = false;
            frameDrawn = false;
            progressIndex = progressTable.length;
            itemIcon.setItemIconDrawableAlpha(255);
            if (itemIcon.getComponentName() != null && itemIcon.getComponentName().getPackageName() != null) {
                updateStatusIcon(itemIcon.getComponentName().getPackageName(), "onDraw");
            }
            return;
        }
        drawFrame(canvas, frameIndex);

        // Non-reverse animations clear animating once frames run out. Reverse ones keep the flag
        // but are not invalidated again, so drawing stops either way.
        if (!frameDrawn || frameIndex >= totalFrames || progressIndex < 0) {
            if (!isReverse()) {
                animating = false;
            }
        } else {
            invalidateIfNeeded();
        }
    }

    /**
     * Does nothing unless an overlay and a view exist. Otherwise it resets progressIndex to 0 and
     * frameIndex to -1, so the first onDraw starts at frame 0. The invalidation at the end kicks
     * off the draw loop, which still needs progressTable to be built.
     */
    public void startAnimation(ItemIcon itemIcon,
                               boolean reverse, boolean highQuality, int frameOffset, int totalFrames, ItemInfo2 itemInfo, ShortcutAndWidgetContainer presenter) {
        if (overlay == null || view == null) {
            return;
        }
        this.reverse = reverse;
        this.frameDrawn = highQuality;
        this.frameOffset = frameOffset;
        this.itemInfo = itemInfo;
        this.totalFrames = totalFrames;
        this.progressIndex = 0;
        this.itemIcon = itemIcon;
        this.animating = true;
        this.frameIndex = -1;
        this.mPresenter = presenter;
        invalidateIfNeeded();
    }

    public void refreshIcon(String packageName) {
        // Cache key is the package name followed by the frame offset; "com.x" with offset 2
        // becomes "com.x2".
        String fileNameSuffix = packageName + frameOffset;
        // When the presenter's info has order index -100, the span type picks the cache. Type 3
        // uses the default square through setExploreIcon. Types 6, 4 and 5 use the bigger-square,
        // horizontal-rectangle and vertical-rectangle caches through setIcon. Any other span type
        // changes nothing.
        if (itemIcon.getPresenter() != null && itemIcon.getPresenter().getInfo() != null
                && itemIcon.getPresenter().getInfo().getOrderIndex() == -100) {
            if (itemIcon.getCellAndSpan() != null) {
                int spanType = itemIcon.getCellAndSpan().getSpanType();
                switch (spanType) {
                    case 3: {
                        HashMap<String, Drawable> defaultSquareDrawable = IconManager.getInstance().getDefaultSquare();
                        if (defaultSquareDrawable != null) {
                            Drawable defaultSquareIcon = defaultSquareDrawable.get(fileNameSuffix);
                            if (defaultSquareIcon != null) {
                                itemIcon.setExploreIcon(defaultSquareIcon);
                            }
                        } else {
                            Logger.debug("FakeAnimIcon", "refreshIcon defaultSquareDrawable : " + defaultSquareDrawable);
                        }
                        break;
                    }
                    case 6: {
                        HashMap<String, Drawable> biggerSquareDrawable = IconManager.getInstance().getBiggerSquare();
                        if (biggerSquareDrawable != null) {
                            Drawable biggerSquareIcon = biggerSquareDrawable.get(fileNameSuffix);
                            if (biggerSquareIcon != null) {
                                itemIcon.setIcon(biggerSquareIcon, null);
                            }
                        } else {
                            Logger.debug("FakeAnimIcon", "refreshIcon biggerSquareDrawable : " + biggerSquareDrawable);
                        }
                        break;
                    }
                    case 4: {
                        HashMap<String, Drawable> horizontalRectangleDrawable = IconManager.getInstance().getHorizontalRectangle();
                        if (horizontalRectangleDrawable != null) {
                            Drawable horizontalRectangleIcon = horizontalRectangleDrawable.get(fileNameSuffix);
                            if (horizontalRectangleIcon != null) {
                                itemIcon.setIcon(horizontalRectangleIcon, null);
                            }
                        } else {
                            Logger.debug("FakeAnimIcon", "refreshIcon horizontalRectangleDrawable : " + horizontalRectangleDrawable);
                        }
                        break;
                    }
                    case 5: {
                        HashMap<String, Drawable> verticalRectangleDrawable = IconManager.getInstance().getVerticalRectangle();
                        if (verticalRectangleDrawable != null) {
                            Drawable verticalRectangleIcon = verticalRectangleDrawable.get(fileNameSuffix);
                            if (verticalRectangleIcon != null) {
                                itemIcon.setIcon(verticalRectangleIcon, null);
                            }
                        } else {
                            Logger.debug("FakeAnimIcon", "refreshIcon verticalRectangleDrawable : " + verticalRectangleDrawable);
                        }
                        break;
                    }
                }
            } else {
                updateStatusIcon(packageName, "refreshIcon");
            }
        } else {

            // All other icons use the hotseat behavior cache. A missing key leaves the current
            // icon unchanged.
            HashMap<String, Drawable> exploreBehaviorIcon = IconManager.getInstance().getExploreHotseatBehaviorIcon();
            if (exploreBehaviorIcon != null) {
                Drawable exploreBehaviorLauncherIcon = exploreBehaviorIcon.get(fileNameSuffix);
                if (exploreBehaviorLauncherIcon != null) {
                    itemIcon.setIcon(exploreBehaviorLauncherIcon, null);
                }
            } else {
                Logger.debug("FakeAnimIcon", "refreshIcon exploreHotseatBehaviorIcon : " + exploreBehaviorIcon);
            }
        }
    }

    /**
     * Mutable holder that lets setOverlayDrawable swap the drawable while the overlay reference
     * stays the same.
     */
    public class DrawableHolder {
        public Drawable drawable;

        public DrawableHolder(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
