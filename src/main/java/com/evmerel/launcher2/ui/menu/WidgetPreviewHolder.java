/*
 * Produces widget preview bitmaps and binds them to image views. bindPreviewBitmap serves a weakly
 * held, process-wide cache keyed by provider and user, and renders misses on a background
 * executor. bindWidgetPreview renders through a PreviewTask and finishes on the UI thread with
 * showPreviewInstant or crossfadePreview. Rendering goes through getWidgetPreview, which scales
 * either a launcher-side info's ready bitmap or the provider's preview or icon drawable to a
 * target picked by the preview size mode; getBadgeBitmap then adds a user badge when the provider
 * belongs to another user. Both bind methods only work when no Launcher instance exists or it
 * reports restoring, and otherwise clear their views.
 */
package com.evmerel.launcher2.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import app.grid.RegionPointUtil;

import app.launcher.settings.ScreenScaler;

import app.nightmode.NightModeHelper;

import app.uninstall2.AppExecutors;

import app.util3.BitmapUtils;
import app.util3.ComponentUserKey;
import app.util3.CopyableBitmapDrawable;

import sysutil.SystemServices;

import log2.Logger;

public class WidgetPreviewHolder {

    private static final String TAG = "Launcher.WidgetPreviewHolder";

    /**
     * Shared by every holder in the process. Values are weak references, so the garbage collector
     * may reclaim a preview, and a cleared reference is treated like a missing entry.
     */
    public static final ConcurrentHashMap<ComponentUserKey, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();
    /**
     * Passed to getWidgetPreview as the preview width and height by getPreviewBitmap and by the
     * background render in bindPreviewBitmap.
     */
    public int[] cellSize = new int[2];
    /**
     * Passed as the span width and height. On tablets the default constructor multiplies both by
     * the fixed screen scale.
     */
    public int[] scaledSize = new int[2];
    /**
     * defaultSize is the square target for previews not fitted to the minimum span. Span-fitted
     * previews use basePadding + cellStep * (span - 1) per axis.
     */
    public int defaultSize = 0;
    public int basePadding = 0;
    public int cellStep = 0;
    /**
     * Cubic bezier with control points (0.33, 0) and (0.67, 1): a symmetric ease-in-out shared by
     * both cross-fade animators.
     */
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);

    /**
     * Default constructor using launcher preview size
     */
    public WidgetPreviewHolder() {
        Resources res = LauncherApplication.getInstance().getResources();

        cellSize[0] = res.getDimensionPixelSize(R.dimen.widget_preview_cell_size_width);
        cellSize[1] = res.getDimensionPixelSize(R.dimen.widget_preview_cell_size_height);

        scaledSize[0] = res.getDimensionPixelSize(R.dimen.widget_preview_scale_size_width);
        scaledSize[1] = res.getDimensionPixelSize(R.dimen.widget_preview_scale_size_height);

        this.basePadding = res.getDimensionPixelSize(R.dimen.widget_preview_base_padding);
        this.cellStep = res.getDimensionPixelSize(R.dimen.widget_preview_cell_step);
        if (ScreenScaler.getInstance().isTablet()) {
            float scale = ScreenScaler.getInstance().getFixedScale(true);
            // The compound assignment truncates the float product back to int, e.g. 201 * 1.3 =
            // 261.3 becomes 261.
            scaledSize[0] *= scale;
            scaledSize[1] *= scale;
        }

        this.defaultSize = res.getDimensionPixelSize(R.dimen.widget_preview_default_size);
    }

    /**
     *
     * @param cellSizes to set
     */
    public WidgetPreviewHolder(int[] cellSizes) {
        Resources res = LauncherApplication.getInstance().getResources();

        // Keeps the caller's array itself, so later writes to that array change the sizes this
        // holder renders with.
        cellSize = cellSizes;

        this.basePadding = res.getDimensionPixelSize(R.dimen.widget_preview_base_padding);
        this.cellStep = res.getDimensionPixelSize(R.dimen.widget_preview_cell_step);
        if (ScreenScaler.getInstance().isTablet()) {
            float scale = ScreenScaler.getInstance().getFixedScale(true);
            scaledSize[0] *= scale;
            scaledSize[1] *= scale;
        }

        this.defaultSize = res.getDimensionPixelSize(R.dimen.widget_preview_default_size);
    }

    @Deprecated
    public void onConfigChanged(int orientation) {
    }

    public static ConcurrentHashMap getBitmapCache() {
        return bitmapCache;
    }

    public static void clearBitmapCache() {
        bitmapCache.clear();
    }

    /**
     * Binds the cached preview bitmap to the view, or generates it in background when not cached.
     *
     * @param info provider info to use
     * @param imageView View
     */
    public void bindPreviewBitmap(final AppWidgetProviderInfo info, final ImageView imageView) {
        if (null == imageView) {
            Logger.error(TAG, "imageView is null, " + info);
            return;
        }
        Launcher launcher = Launcher.getInstance();
        // Preview work only proceeds when there is no launcher instance or while it is restoring;
        // any other state clears the view at the end.
        if ((null == launcher || Launcher.getInstance().isRestoring())) {
            // The tag records which info the view currently shows. The background completion
            // compares against it before setting the bitmap, so a view rebound to another info in
            // the meantime keeps its newer content.
            imageView.setTag(info);

            UserHandleCompat userHandle = UserHandleCompat.getMyUser();
            // Resolves the owning user from the provider profile, falling back to the process's
            // own user when there is no profile or resolving it throws.
            try {
                if (null != info.getProfile()) {
                    userHandle = UserHandleCompat.fromUserHandle(info.getProfile());
                }
            } catch (Exception e) {
                userHandle = UserHandleCompat.getMyUser();
                Logger.errorWithCallers(TAG, info.provider + " bindPreviewBitmap error " + e);
            }
            ComponentUserKey componentKey = null;
            if (info.provider != null) {
                componentKey = new ComponentUserKey(info.provider, userHandle);
            } else if (info instanceof LauncherAppWidgetProviderInfo) {
                ComponentName componentName = null;
                if (((LauncherAppWidgetProviderInfo) info).isVivoTheme()) {
                    componentName = new ComponentName("vivoTheme", "vivoTheme");
                } else if (WidgetMenuModel.getInstance().getPreviewPath() != null) {
                    componentName = new ComponentName("exploreMore", "exploreMore");
                }
                componentKey = new ComponentUserKey(componentName, userHandle);
            }
            WeakReference<Bitmap> bitmapRef = bitmapCache.get(componentKey);
            Bitmap bitmap = bitmapRef == null ? null : bitmapRef.get();
            // A miss, including a reference the collector has already cleared, renders in the
            // background; a hit is set on the view at once.
            if (null == bitmap) {
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The launcher state is checked again when the task runs, since it may
                            // have changed after queuing. This check renders only when a launcher
                            // exists and is still restoring.
                            if (null != Launcher.getInstance() && Launcher.getInstance().isRestoring()) {
                                // preview size mode 1
                                Bitmap bitmap = renderPreview(WidgetPreviewHolder.this, info, cellSize[0], cellSize[1],
                                        scaledSize[0], scaledSize[1], false, 1);
                                // Mode 1 with fitMinSpan false gives a defaultSize square target
                                // in getWidgetPreview. The badge is applied before caching, so
                                // later cache hits already carry it.
                                bitmap = getBadgeBitmap(info, bitmap);

                                UserHandleCompat userHandle = UserHandleCompat.getMyUser();
                                try {
                                    if (null != info.getProfile()) {
                                        userHandle = UserHandleCompat.fromUserHandle(info.getProfile());
                                    }
                                } catch (Exception e) {
                                    userHandle = UserHandleCompat.getMyUser();
                                    Logger.errorWithCallers(TAG, info.provider + " bindPreviewBitmap get componentKey error " + e);
                                }
                                // The key is rebuilt exactly as for the lookup above, so the
                                // stored entry matches later lookups for this info.
                                ComponentUserKey componentKey = null;
                                if (info.provider != null) {
                                    componentKey = new ComponentUserKey(info.provider, userHandle);
                                    ConcurrentHashMap cacheBitmap = getBitmapCache();
                                    ComponentUserKey finalComponentKey = componentKey;
                                    cacheBitmap.put(finalComponentKey, new WeakReference<Bitmap>(bitmap));
                                } else if (info instanceof LauncherAppWidgetProviderInfo) {
                                    ComponentName componentName = null;
                                    if (((LauncherAppWidgetProviderInfo) info).isVivoTheme()) {
                                        componentName = new ComponentName("vivoTheme", "vivoTheme");
                                    } else if (WidgetMenuModel.getInstance().getPreviewPath() != null) {
                                        componentName = new ComponentName("exploreMore", "exploreMore");
                                    }
                                    componentKey = new ComponentUserKey(componentName, userHandle);
                                    getBitmapCache().put(componentKey, new WeakReference<Bitmap>(bitmap));
                                }

                                final Bitmap previewBitmap = bitmap;
                                // View.post hands the result to the UI thread; rendering and the
                                // cache write stay on the background executor.
                                imageView.post(() -> bindBitmap(imageView, info, previewBitmap));
                            }
                        } catch (Exception e) {
                            // Any render failure is only logged, and the view keeps whatever it
                            // showed before.
                            Logger.errorWithThrowable(TAG, "allWidgetIcon bind error", e);
                        }
                    }

                    private void bindBitmap(ImageView imageView, AppWidgetProviderInfo info, Bitmap bitmap) {
                        // Skips the bitmap when the view's tag no longer equals this info, e.g.
                        // after the view was recycled for another widget.
                        if (null != imageView.getTag() && imageView.getTag().equals(info)) {
                            imageView.setImageBitmap(bitmap);
                        }

                        if (null != bitmap) {
                            Logger.debugDisabled(TAG, "bindPreviewBitmap widget = " + info.label
                                    + ", bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
                        }
                    }
                });
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            // Outside the allowed launcher state the view is cleared rather than left showing a
            // stale preview.
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Loads the widget preview image in background. Unless instant is set, the image cross-fades.
     * The result is posted on the main queue.
     */
    public void bindWidgetPreview(AppWidgetProviderInfo info, ImageView imageView, ImageView secondaryView,
                                  boolean fitToSpan, int previewSizeMode, boolean instant) {
        if (imageView == null) {
            Logger.error(TAG, "view is null, " + info);
            return;
        }

        Launcher launcher = Launcher.getInstance();
        // Same launcher gate as bindPreviewBitmap. This path never consults the bitmap cache; it
        // always renders through PreviewTask on the model executor.
        if (null == launcher || launcher.isRestoring()) {
            Executors.MODEL_EXECUTOR.execute(
                    new PreviewTask(this, info, fitToSpan, previewSizeMode, imageView, instant, secondaryView));
        } else {
            Logger.debug(TAG, "bindWidgetPreview null");
            imageView.setImageBitmap(null);
            // secondaryView is dereferenced here, so callers reaching this branch must pass a
            // non-null one.
            secondaryView.setImageBitmap(null);
        }
    }

    /**
     * Adds the user badge to the preview when the provider belongs to another profile.
     * @param info
     * @param bitmap
     */
    public Bitmap getBadgeBitmap(AppWidgetProviderInfo info, Bitmap bitmap) {
        // Only plain platform infos whose profile differs from this process's user get a badge.
        // Launcher-side infos and same-user providers return the bitmap unchanged, and getProfile
        // must be non-null for plain infos.
        if (!(info instanceof LauncherAppWidgetProviderInfo) && !info.getProfile().equals(Process.myUserHandle())) {
            if (bitmap != null && null != Launcher.getInstance()) {
                Resources resources = Launcher.getInstance().getResources();
                int badgeSize = resources.getDimensionPixelSize(R.dimen.profile_badge_size);
                Rect badgeLocation = new Rect(0, 0, badgeSize, badgeSize);

                try {
                    int margin = resources.getDimensionPixelSize(R.dimen.profile_badge_margin);
                    // The badge sits one margin in from the bottom and trailing edges. For a
                    // 300x200 bitmap, a 48 px badge and an 8 px margin: top = 200 - 48 - 8 = 144,
                    // and left-to-right left = 300 - 48 - 8 = 244, giving (244, 144, 292, 192).
                    // Right-to-left uses left = 8.
                    int top = bitmap.getHeight() - badgeSize - margin;
                    if (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        badgeLocation.offset(margin, top);
                    } else {
                        badgeLocation.offset(bitmap.getWidth() - badgeSize - margin, top);
                    }

                    // Bitmaps smaller than badge plus margin would give negative offsets. Clamping
                    // top and left keeps the rect starting inside the bitmap.
                    if (badgeLocation.top < 0) {
                        badgeLocation.top = 0;
                    }
                    if (badgeLocation.left < 0) {
                        badgeLocation.left = 0;
                    }

                    Drawable drawable = new CopyableBitmapDrawable(resources, bitmap);
                    int badgedWidth = drawable.getIntrinsicWidth();
                    int badgedHeight = drawable.getIntrinsicHeight();
                    Logger.debug(TAG, "getBadgeBitmap, badgedWidth = " + badgedWidth
                            + ", badgedHeight = " + badgedHeight);

                    // Shrinks the badge rect so it is no wider or taller than the drawable's
                    // intrinsic size.
                    if (badgeLocation.width() > badgedWidth) {
                        badgeLocation.right = badgeLocation.left + badgedWidth;
                    }

                    if (badgeLocation.height() > badgedHeight) {
                        badgeLocation.bottom = badgeLocation.top + badgedHeight;
                    }

                    // The package manager returns a drawable with the user badge drawn inside
                    // badgeLocation.
                    drawable = SystemServices.getPackageManager().getUserBadgedDrawableForDensity(drawable,
                            info.getProfile(), badgeLocation, 0);
                    // A bitmap-backed result is returned as is. Any other drawable is drawn back
                    // into the source bitmap, which is erased first so the unbadged pixels do not
                    // show beneath it.
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    } else {
                        bitmap.eraseColor(Color.TRANSPARENT);
                        Canvas canvas = new Canvas(bitmap);
                        NightModeHelper.disableNightMode(canvas);
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        drawable.draw(canvas);
                        canvas.setBitmap(null);

                        return bitmap;
                    }
                } catch (IllegalArgumentException iae) {
                    Logger.debug(TAG, "getBadgeBitmap badgeLocation = " + badgeLocation.toString());
                    Logger.debug(TAG, "getBadgeBitmap iae is " + iae.toString());
                }

            }
        }
        return bitmap;
    }

    /**
     * Generates the widget preview on the background thread.
     *
     * @param previewWidthInPx In preview size mode 3, 0.7 of this width is used as the target width.
     * @param previewHeightInPx Similar to previewWidthInPx.
     */
    public final Bitmap getWidgetPreview(AppWidgetProviderInfo info,
                                    int previewWidthInPx, int previewHeightInPx, int widgetSpanWidthInPx, int widgetSpanHeightInPx,
                                    boolean fitMinSpan, int previewSizeMode) {
        // Load the preview image if possible
        int[] minSpan = RegionPointUtil.getMinSpan(info);
        // Launcher-side infos carry a ready bitmap that is only resized. A null bitmap yields a
        // null preview, which callers pass through badging unchanged.
        if (info instanceof LauncherAppWidgetProviderInfo) {
            ComponentName providerName = info.provider;
            String packageName = null;
            if (providerName != null) {
                packageName = providerName.getPackageName();
            }
            Bitmap preview = ((LauncherAppWidgetProviderInfo) info).getPreviewBitmap();
            if (null == preview) {
                Logger.warn(TAG, "Widget preview bitmap is null ");
                return null;
            }

            int width = preview.getWidth();
            int height = preview.getHeight();
            float previewScale = 1f;
            int previewWidth = width;
            int previewHeight = height;
            // Mode 3 targets 70% of the given preview size; other modes target the span-fitted
            // size or a defaultSize square. For example, with basePadding 100 and cellStep 80, a
            // minimum span of 3x2 targets 260x180.
            if (previewSizeMode == 3) {
                previewWidth = (int)((float)previewWidthInPx * 0.7F);
                previewHeight = (int)((float)previewHeightInPx * 0.7F);
            } else {
                if (fitMinSpan) {
                    previewWidth = basePadding + (cellStep * (minSpan[0] - 1));
                    previewHeight = basePadding + (cellStep * (minSpan[1] - 1));
                } else {
                    previewWidth = defaultSize;
                    previewHeight = defaultSize;
                }
            }

            if (previewWidth > 0 && previewHeight > 0) {
                // Fits inside the target while keeping the aspect ratio: a 200x100 preview into a
                // 280x210 target gives min(1.4, 2.1) = 1.4, so 280x140. Mode 3 caps enlargement at
                // 1.5, and a non-positive target keeps the source size.
                previewScale = Math.min(previewWidth / (float) width, previewHeight / (float) height);
                if (previewSizeMode == 3) {
                    previewScale = Math.min(1.5f, previewScale);
                }
                if (previewScale != 1.0f) {
                    width = (int) (previewScale * width);
                    height = (int) (previewScale * height);
                }
            }

            // Tags the source bitmap with the current display density before BitmapUtils resizes
            // it to width by height.
            int density = LauncherApplication.getInstance().getResources().getConfiguration().densityDpi;
            preview.setDensity(density);
            return BitmapUtils.resizeBitmapWithDensity(preview, width, height);
        }

        ComponentName providerName = info.provider;
        int previewImage = info.previewImage;
        int iconId = info.icon;
        String packageName = providerName.getPackageName();
        boolean drawableExists = false;

        Drawable drawable = null;
        // previewImage and icon are resource ids inside the provider's package, so they are loaded
        // through the package manager with that package name. A value of 0 means none was
        // declared.
        if (previewImage != 0) {
            drawable = SystemServices.getPackageManager().getDrawable(packageName, previewImage,null);
            if (drawable == null) {
                Logger.warn(TAG, "Can't load widget preview drawable 0x" + Integer.toHexString(previewImage)+ " for provider: " + providerName);
            } else {
                drawableExists = true;
            }
        }
        // Without a loaded preview image this returns an icon instead of a scaled preview: the
        // provider icon, or the launcher's default widget icon when that is missing, passed
        // through createRedrawnIcon, which can return null. An exception here falls through to the
        // sizing code below with whatever drawable was loaded.
        if (!drawableExists) {
            try {
                if (iconId > 0) drawable = SystemServices.getPackageManager().getDrawable(packageName, iconId, null);
                Resources resources = LauncherApplication.getInstance().getResources();
                // Icon drawable
                if (drawable == null) {
                    drawable = resources.getDrawable(R.drawable.widget_default_icon, null);
                }
                return createRedrawnIcon(drawable);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "get drawable resource exception!", e);
            }
        }

        // Drawables without an intrinsic size report -1, so sizes below 1 fall back to the
        // provider's declared minimum width and height.
        int previewDrawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 1;
        int previewDrawableHeight = drawable != null ? drawable.getIntrinsicHeight() : 1;
        if (previewDrawableHeight < 1 || previewDrawableWidth < 1) {
            Logger.debug(TAG, "getWidgetPreview " + previewDrawableHeight + "; " + previewDrawableWidth);
            previewDrawableHeight = info.minHeight;
            previewDrawableWidth = info.minWidth;
        }

        // Calculate sizes
        int previewDrawableWidthFinal = (int) previewDrawableWidth;
        int previewDrawableHeightFinal = (int) previewDrawableHeight;

        // Same target rules as the bitmap branch, here overwriting the incoming preview size
        // parameters.
        if (previewSizeMode == 3) {
            previewWidthInPx = (int) (0.7f * previewWidthInPx);
            previewHeightInPx = (int) (0.7f * previewHeightInPx);
        } else {
            if (fitMinSpan) {
                previewWidthInPx = (basePadding + (cellStep * (minSpan[0] - 1)));
                previewHeightInPx = (basePadding + (cellStep * (minSpan[1] - 1)));
            } else {
                previewWidthInPx = defaultSize;
                previewHeightInPx = defaultSize;
            }
        }
        // Fit-inside scale: a 500x250 drawable with a 280x280 target gives min(0.56, 1.12) = 0.56,
        // or 280x140.
        final float scale = Math.min(previewWidthInPx / (float) previewDrawableWidthFinal,
                previewHeightInPx / (float) previewDrawableHeightFinal);
        float tmpScale = scale;
        // Only mode 3 caps enlargement at 1.5; other modes may scale a small drawable up without
        // limit.
        if (previewSizeMode == 3) {
            tmpScale = Math.min(1.5f, scale);
        }
        // Create a bitmap of the required size
        int width = (int) (tmpScale * previewDrawableWidthFinal);
        int height = (int) (tmpScale * previewDrawableHeightFinal);

        Logger.debug(TAG, "getWidgetPreview: tmpScale = " + tmpScale);

        // Tablets apply the fixed screen scale on top, e.g. 280x140 at 1.25 becomes 350x175.
        if (ScreenScaler.getInstance().isTablet()) {
            float base = ScreenScaler.getInstance().getFixedScale(true);
            width = (int) (width * base);
            height = (int) (height * base);
        }

        // A new ARGB_8888 bitmap starts fully transparent, so any area the drawable leaves
        // uncovered stays clear.
        Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Draw the scaled preview into the final bitmap
        if (drawable != null) {
            int x = 0;
            int y = 0;
            drawDrawable(drawable, preview, x, y, width, height);
        } else {
            Logger.error(TAG, "get preview failed!");
        }

        int density = LauncherApplication.getInstance().getResources().getConfiguration().densityDpi;
        preview.setDensity(density);
        return preview;
    }

    /**
     * Generates the preview on the background thread.
     */
    public Bitmap getPreviewBitmap(AppWidgetProviderInfo info, boolean shouldLimitSize, int previewSizeMode) {
        // cellSize supplies the preview size and scaledSize the span size. shouldLimitSize becomes
        // getWidgetPreview's fitMinSpan, and the result is badged before returning. It runs on the
        // caller's thread, the model executor when reached through PreviewTask.
        int[] maxSize = cellSize;
        int[] scaledSize = this.scaledSize;

        return getBadgeBitmap(info, getWidgetPreview(info, maxSize[0], maxSize[1], scaledSize[0], scaledSize[1], shouldLimitSize, previewSizeMode));
    }
    public static Bitmap renderPreview(WidgetPreviewHolder widgetPreviewHolder,
                                AppWidgetProviderInfo info,
                                int previewWidthInPx, int previewHeightInPx,
                                int widgetSpanWidthInPx,int widgetSpanHeightInPx,
                                boolean shouldLimitSize, int previewSizeMode) {
        // Static entry that renders without badging; bindPreviewBitmap badges and caches the
        // result itself.
        return widgetPreviewHolder.getWidgetPreview(info, previewWidthInPx, previewHeightInPx,
                widgetSpanWidthInPx, widgetSpanHeightInPx,
                shouldLimitSize, previewSizeMode
        );
    }

    /**
     * Draws the {@param drawable} into {@param preview}. The final draw is placed at the provided offset.
     */
    public final void drawDrawable(Drawable drawable, Bitmap preview, int xOffset, int yOffset,
                              int drawableWidth, int drawableHeight) {
        drawDrawableScaled(drawable, preview, xOffset, yOffset, drawableWidth, drawableHeight, 1.0f);
    }

    /**
     * Draws the {@param drawable} into {@param preview}. The final draw is placed at the provided
     * offset and scaled by the given scale.
     */
    public final void drawDrawableScaled(Drawable drawable, Bitmap preview, int xOffset, int yOffset,
                                    int drawableWidth, int drawableHeight, float scale) {
        if (preview != null) {
            // The canvas draws straight into preview. scale applies to the whole canvas, so the
            // offsets and sizes are scaled too.
            Canvas c = new Canvas(preview);
            NightModeHelper.resetNightMode(c);
            c.scale(scale, scale);
            // The drawable's bounds are saved and restored, so whoever owns the drawable keeps the
            // bounds it had.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(xOffset, yOffset, xOffset + drawableWidth, yOffset + drawableHeight);
            drawable.draw(c);
            drawable.setBounds(oldBounds);
            // Detaching the bitmap ends the canvas's hold on it.
            c.setBitmap(null);
        }
    }

    public void showPreviewInstant(ImageView imageView, ImageView crossFadeView, Bitmap bitmap) {
        // Ends in the same state as a finished cross-fade: the main view is opaque with the
        // bitmap, and the secondary view is transparent holding the same bitmap.
        crossFadeView.setAlpha(0f);
        crossFadeView.setImageBitmap(bitmap);

        imageView.setImageBitmap(bitmap);
        imageView.setAlpha(1f);
    }

    public void crossfadePreview(ImageView imageView, ImageView crossFadeView, Bitmap bitmap) {
        // The secondary view takes the new bitmap and fades in over 150 ms, while the main view,
        // still showing its old image, fades out at the same time.
        crossFadeView.setAlpha(0f);
        crossFadeView.setImageBitmap(bitmap);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
        oa1.setDuration(150);
        oa1.setInterpolator(fadeInterpolator);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(crossFadeView, "alpha", 0f, 1f);
        oa2.setDuration(150);
        oa2.setInterpolator(fadeInterpolator);
        animatorSet.play(oa1).with(oa2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.debug(TAG, "animatorSet end ");
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(1f);
                crossFadeView.setAlpha(0f);
            }
        });
        animatorSet.start();
    }

    public final Bitmap createRedrawnIcon(Drawable icon) {
        String className = "com.vivo.content.ImageUtil";
        Bitmap bitmap = null;
        try {
            // Looks up a helper class that may be absent and calls its static getInstance(Context)
            // by reflection, then createRedrawIconBitmap(Drawable) on the returned instance.
            // Method.invoke ignores the receiver argument for a static method.
            Class<?> clazz = Class.forName(className);
            Method methodGetInstance = clazz.getDeclaredMethod("getInstance", Context.class);
            Object obj = methodGetInstance.invoke(clazz, LauncherApplication.getInstance());
            Method methodRedraw = clazz.getDeclaredMethod("createRedrawIconBitmap", Drawable.class);
            return (Bitmap) methodRedraw.invoke(obj, icon);
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "class not exist : " + className);
        } catch (NoSuchMethodException e) {
            Logger.errorWithThrowable(TAG, "method not exist : " + className, e);
        } catch (InvocationTargetException e) {
            Logger.errorWithThrowable(TAG, "getReplace3PartyBitmap InvocationTargetException : ", e);
        } catch (IllegalAccessException e) {
            Logger.errorWithThrowable(TAG, "getReplace3PartyBitmap IllegalAccessException : ", e);
        }
        return bitmap;
    }
}
