/*
 * An ImageView that shows a blurred still image of the home screen instead of a live blur. show
 * goes through showBlur, which picks one of two paths. In wallpaper-only mode it shows the
 * wallpaper drawable directly and fades it in. Otherwise showUnChecked posts showInternal, which
 * takes a launcher snapshot on the UI thread, composites and blurs it on the blur thread while
 * holding this view's lock, then posts back to set the bitmap. mHidden ties these steps to
 * dismiss: a blur result that arrives after a dismiss is dropped. An orientation change while
 * visible causes a re-show without animation after 450 ms.
 */
package com.android.quickstep.recents.blur;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BlurThreadHelper;
import com.android.quickstep.QuickStepDebugConfig;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.ui.DragLayer;

public class VivoStaticBlurView extends ImageView implements IVivoBlurView {

    private static final String TAG = "VivoStaticBlurView";

    /**
     * Used only when not in wallpaper-only mode, as an SRC_ATOP colour filter that tints the
     * blurred image.
     */
    private static final int FOREGROUND_COLOR = 0x47565656;
    /**
     * Written on the blur thread under the view's lock and read by the runnable posted to the UI
     * thread; dismiss clears it.
     */
    private Bitmap mBlur;
    /**
     * Set by dismiss and cleared by both show paths. Posted callbacks check it and skip their work
     * after a dismiss.
     */
    private boolean mHidden;
    /**
     * Handed from showInternal to the blur task. blurInPortrait recycles and clears it after
     * drawing it.
     */
    private Bitmap mLauncherSnapshot;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Cached copy of the wallpaper-only setting. showBlur re-reads it on every show and refreshes
     * the colour filter when it changes.
     */
    private boolean mUseWallpaperBlur;

    public VivoStaticBlurView(Context context) {
        this(context, null);
    }

    public VivoStaticBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUseWallpaperBlur = VivoLauncherHelper.INSTANCE.get(context).useWallpaperOnlyBlur();
        checkAndSetColorFilter();
        setScaleType(ScaleType.FIT_XY);
    }

    private void blur() {
        // needLauncherSnapshot returns true, so blurring always takes the portrait branch,
        // whatever the current orientation.
        if (needLauncherSnapshot()) {
            blurInPortrait();
        } else {
            blurInLandscape();
        }
    }

    private void blurInLandscape() {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.i(TAG, "blur BEGIN");
        }
        final Bitmap wallpaper = BlurManager.getLauncherBlur(getContext(), getWidth(), getHeight());
        LogUtils.i(TAG, "blur END: wallpaper=" + wallpaper);
        mBlur = wallpaper;
    }

    private void blurInPortrait() {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.i(TAG, "blur BEGIN");
        }
        final VivoLauncherHelper vivoHelper = VivoLauncherHelper.INSTANCE.get(getContext());
        final Rect windowRect = getWindowRect();
        // With a zero-size window rectangle the method returns without writing mBlur, so the
        // posted step shows whatever mBlur already held (null after a dismiss).
        if (windowRect.width() == 0 || windowRect.height() == 0) {
            return;
        }

        // With no cached wallpaper, a blank bitmap the size of the window is used, so the blur is
        // built from the snapshot alone.
        Bitmap wallpaper = vivoHelper.getWallpaperBitmapCache();
        if (wallpaper == null) {
            wallpaper = Bitmap.createBitmap(windowRect.width(), windowRect.height(), Bitmap.Config.ARGB_8888);
        }
        // First shrinks the image to about a quarter of the window, then crops it to the window's
        // aspect ratio. Example: window 1080x2400 and wallpaper 2160x3840 scale to 337x600, then
        // crop to 270x600.
        wallpaper = scaleBitmapWithDest(wallpaper, windowRect.width(), windowRect.height(), 4f);
        wallpaper = resizeBitmapByCenterCrop(wallpaper, windowRect.width(), windowRect.height());
        // A Canvas needs a mutable bitmap. A cached or cropped bitmap may be immutable, so it is
        // copied first.
        if (!wallpaper.isMutable()) {
            wallpaper = wallpaper.copy(Bitmap.Config.ARGB_8888, true);
        }
        final Canvas canvas = new Canvas(wallpaper);
        canvas.setNightMode(0);
        Paint paint = new Paint();
        if (mLauncherSnapshot != null) {
            // scale0 maps snapshot pixels onto the smaller canvas: 270 / 1080 = 0.25. The snapshot
            // is scaled by the launcher scale, centred in window space, then mapped by scale0.
            // Example with launcher scale 0.9: dx = (1080 - 972) / 2 * 0.25 = 13.5.
            float scale0 = (float) canvas.getWidth() / (float) mLauncherSnapshot.getWidth();

            float scale = vivoHelper.getLauncherScale();
            float dx = (windowRect.width() - mLauncherSnapshot.getWidth() * scale) / 2f * scale0;
            float dy = (windowRect.height() - mLauncherSnapshot.getHeight() * scale) / 2f * scale0;

            Matrix m = new Matrix();
            m.setScale(scale * scale0, scale * scale0);
            m.postTranslate(dx, dy);
            canvas.drawBitmap(mLauncherSnapshot, m, paint);
        }

        // Divides out the canvas shrink so the total reduction stays 0.25 of the window width.
        // With a 270-wide canvas on a 1080 window, scale1 = 0.25 / 0.25 = 1.
        float scale1 = 0.25f / ((float) canvas.getWidth() / windowRect.width());
        final Bitmap blur = BlurManager.getInstance(getContext()).doBlur(wallpaper, scale1, 18);
        LogUtils.i(TAG, "blur END," + wallpaper + ",time:");
        mBlur = blur;
        // The snapshot is recycled once drawn and cleared, so a later blur cannot draw a recycled
        // bitmap.
        if (mLauncherSnapshot != null) {
            mLauncherSnapshot.recycle();
            mLauncherSnapshot = null;
        }
        wallpaper.recycle();
    }

    private void checkAndSetColorFilter() {
        ColorFilter filter;
        // Wallpaper-only mode passes null, which removes any tint left from the other mode.
        if (!mUseWallpaperBlur) {
            filter = new PorterDuffColorFilter(FOREGROUND_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            filter = null;
        }
        setColorFilter(filter);
    }

    private int getOrientation() {
        int orientation = VivoLauncherHelper.INSTANCE.get(getContext()).getLauncherOrientation(getContext());
        LogUtils.d(TAG, "orientation2: " + orientation);
        return orientation;
    }

    private Rect getWindowRect() {
        // The rectangle covers the real display size, with its top-left offset by how much smaller
        // the drag layer is. Display 1080x2400 with drag layer 1080x2280 gives (0,120,1080,2400),
        // size 1080x2280. With no drag layer it covers the full display.
        final DragLayer layout = VivoLauncherHelper.INSTANCE.get(getContext()).getDragLayer();

        Rect rect = new Rect();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int left = 0;
        int top = 0;
        if (layout != null) {
            left = point.x - layout.getWidth();
            top = point.y - layout.getHeight();
        }
        rect.set(left, top,
                point.x, point.y);
        return rect;
    }

    private boolean needLauncherSnapshot() {
        return true;
    }

    private Bitmap resizeBitmapByCenterCrop(Bitmap resizeBitmap, int dstWidth, int dstHeight) {
        Bitmap resultBitmap;
        int bitmapWidth = resizeBitmap.getWidth();
        int bitmapHeight = resizeBitmap.getHeight();
        // A zero-size source gives a blank bitmap at the destination size, which also avoids
        // dividing by zero below.
        if ((bitmapWidth == 0) | (bitmapHeight == 0)) {
            resultBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        } else if ((dstHeight / (float) dstWidth) - (bitmapHeight / (float) bitmapWidth) > 0) {
            int realDstWidth = dstWidth * bitmapHeight / dstHeight;
            if (realDstWidth == 0) {
                realDstWidth = bitmapWidth;
            }
            int xOffset = (bitmapWidth - realDstWidth) / 2;
            resultBitmap = Bitmap.createBitmap(resizeBitmap, xOffset, 0, realDstWidth, bitmapHeight);
        } else {
            int realDstHeight = dstHeight * bitmapWidth / dstWidth;
            if (realDstHeight == 0) {
                realDstHeight = bitmapHeight;
            }
            int yOffset = (bitmapHeight - realDstHeight) / 2;
            resultBitmap = Bitmap.createBitmap(resizeBitmap, 0, yOffset, bitmapWidth, realDstHeight);
        }

        return resultBitmap;
    }

    private Bitmap scaleBitmapWithDest(Bitmap srcBitmap, int dstWidth, int dstHeight, float scale) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap bitmap;
        // Scales only when either side exceeds the destination divided by scale; otherwise the
        // source bitmap itself is returned. When the destination is taller in proportion, the
        // result height is dstHeight / scale; otherwise the result width is dstWidth / scale,
        // keeping the source aspect ratio.
        if (width > dstWidth / scale || height > dstHeight / scale) {
            if (dstHeight / (float) dstWidth - (height / (float) width) > 0) {
                float scaleWidth = dstHeight / scale;
                float scaleHeight = (scaleWidth / height) * width;
                bitmap = Bitmap.createScaledBitmap(srcBitmap, (int) scaleHeight, (int) scaleWidth, true);
            } else {
                float scaleWidth = dstWidth / scale;
                float scaleHeight = (scaleWidth / width) * height;
                bitmap = Bitmap.createScaledBitmap(srcBitmap, (int) scaleWidth, (int) scaleHeight, true);
            }
            return bitmap;
        }
        return srcBitmap;
    }

    private void showBlur(boolean animate) {
        // When blur is unsupported, show changes nothing: visibility and mHidden stay as they
        // were.
        if (!Constants.SUPPORT_BLUR) {
            return;
        }

        final boolean useWallpaperBlur = VivoLauncherHelper.INSTANCE.get(getContext()).useWallpaperOnlyBlur();
        if (mUseWallpaperBlur != useWallpaperBlur) {
            mUseWallpaperBlur = useWallpaperBlur;
            checkAndSetColorFilter();
        }

        if (mUseWallpaperBlur) {
            showUncheckedOnlyWallpaper(animate);
        } else {
            showUnChecked(animate);
        }
    }

    private void showInternal(final boolean animate) {
        Bitmap snapshot = null;
        if (needLauncherSnapshot()) {
            if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
                LogUtils.d(TAG, "showInternal: getLauncherSnapshot start.");
            }
            // The snapshot is taken on the calling thread before the work moves to the blur
            // thread. The task only receives the bitmap.
            snapshot = VivoLauncherHelper.INSTANCE.get(getContext()).getLauncherSnapshot();
            LogUtils.i(TAG, "showInternal: snapshot=" + snapshot);
        }
        final Bitmap launcherSnapshot = snapshot;

        BlurThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Locking the view stops two overlapping blur tasks from interleaving their writes
                // to mLauncherSnapshot and mBlur.
                synchronized (VivoStaticBlurView.this) {
                    mLauncherSnapshot = launcherSnapshot;
                    blur();
                }
                // The result is applied on the UI thread and dropped if dismiss ran in the
                // meantime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "showInternal: mHidden=" + mHidden);
                        if (mHidden) {
                            return;
                        }
                        if (animate) {
                            // With animation, showUnChecked already set alpha to 0, so this fades
                            // the new image in over 200 ms.
                            animate().setDuration(200).alpha(1).start();
                        } else {
                            setAlpha(1f);
                        }
                        setImageBitmap(mBlur);
                    }
                });
            }

        });
    }

    private void showUnChecked(boolean animate) {
        mHidden = false;
        mOrientation = getOrientation();
        setVisibility(VISIBLE);
        if (animate) {
            // With animation, the view stays transparent until the posted blur result fades it in.
            setAlpha(0);
        }
        // Posting puts showInternal in a later UI-thread message, after the visibility change made
        // here.
        post(new Runnable() {
            @Override
            public void run() {
                showInternal(animate);
            }
        });
    }

    private void showUncheckedOnlyWallpaper(boolean animate) {
        mHidden = false;
        mOrientation = getOrientation();
        setVisibility(VISIBLE);

        // Alpha is reset to 0 first so both branches start from the same state; without animation
        // it goes straight to 1.
        setAlpha(0);
        if (animate) {
            animate().setDuration(200).alpha(1).start();
        } else {
            setAlpha(1f);
        }
        // In non-portrait orientations only a BitmapDrawable is rotated 90 degrees and shown. Any
        // other drawable type leaves the current image unchanged.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setImageDrawable(LauncherWallpaperManager.getInstance().getWallpaperDrawable());
        } else {
            Drawable drawable = LauncherWallpaperManager.getInstance().getWallpaperDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();

                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                setImageBitmap(b);
            }
        }

    }

    @Override
    public void dismiss(boolean animate, final Runnable endAction) {
        if (getVisibility() == View.GONE) {
            return;
        }
        LogUtils.d(TAG, "dismiss animate:" + animate + ",caller:" + Debug.getCallers(6));
        // Set before the fade starts, so a blur result posted during the 150 ms fade is discarded.
        mHidden = true;
        Runnable endTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                // Clearing the drawable and mBlur drops this view's references to the blur bitmap
                // once it is hidden.
                setImageBitmap(null);
                mBlur = null;
                if (endAction != null) {
                    endAction.run();
                }
            }
        };
        if (animate) {
            // A ViewPropertyAnimator starts on its own without start(). endTask runs when the 150
            // ms fade ends.
            animate().setDuration(150).alpha(0).withEndAction(endTask);
        } else {
            endTask.run();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isHidden() {
        // Reports hidden during a dismiss fade-out, even though visibility is still VISIBLE.
        return mHidden || getVisibility() != View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "onConfigurationChanged");
        int orientation = getOrientation();
        // The delayed re-show runs only if the orientation really changed and the view is visible.
        // It is skipped if a dismiss happens during the 450 ms wait.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            if (getVisibility() == View.VISIBLE) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHidden) {
                            return;
                        }
                        showBlur(false);
                    }
                }, 450);
            }
        }
    }

    @Override
    public void show(boolean animate) {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.d(TAG, "show: animate=" + animate + " visibility=" + getVisibility());
        }
        // Already visible and not dismissed: do nothing; a show during a dismiss fade-out cancels
        // that fade and shows again.
        if (getVisibility() == VISIBLE && !mHidden) {
            return;
        } else {
            animate().cancel();
            if (!QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
                LogUtils.i(TAG, "show: animate=" + animate);
            }
        }
        showBlur(animate);
    }
}
