/*
 * Shows a blurred background image behind other UI, built in one of two ways. In the default path,
 * show clears the hidden flag and zeroes alpha, then posts showInternal. showInternal grabs a
 * launcher snapshot in portrait and runs blur on a background executor, which either composites
 * wallpaper plus snapshot and blurs it or takes a ready-made launcher blur. A post back to the UI
 * thread then fades the result in. In wallpaper-only mode the wallpaper drawable is shown directly
 * with no blur. The mHidden flag set by dismiss makes every pending posted callback drop its work,
 * and an orientation change while shown rebuilds the image after 200 ms.
 */
package com.android.quickstep.vivo.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

public class VivoStaticBlurView extends ImageView implements IVivoBlurView {
    private static final String TAG = "VivoStaticBlurView";

    /**
     * Latest blur result, written by blur on the background executor and read by the posted UI
     * runnable; dismiss's end action clears it.
     */
    private Bitmap mBlur;

    // 在经过 dismiss 调用后，为 true。show 之后为 false。
    private boolean mHidden;
    /**
     * Snapshot handed from showInternal to blurInPortrait, which recycles and nulls it after
     * drawing, so each snapshot feeds one blur only.
     */
    private Bitmap mLauncherSnapshot;
    /**
     * Orientation at the last show; onConfigurationChanged compares against it to decide whether a
     * rebuild is needed.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    public VivoStaticBlurView(Context context) {
        this(context, null);
    }

    public VivoStaticBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches whatever bitmap is set to the view bounds, ignoring aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void blur() {
        if (needLauncherSnapshot()) {
            blurInPortrait();
        } else {
            blurInLandscape();
        }
    }

    private void blurInLandscape() {
        LogUtils.i(TAG, "blur BEGIN");
        // Landscape or quick-strategy case: BlurManager supplies a blur sized to this view, and no
        // snapshot is used.
        Bitmap wallpaper = BlurManager.getLauncherBlur(getContext(), getWidth(), getHeight());
        LogUtils.i(TAG, "blur: wallpaper=" + wallpaper);
        mBlur = wallpaper;
    }

    private void blurInPortrait() {
        LogUtils.i(TAG, "blur BEGIN");
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(getContext());
        BaseDraggingActivity launcher = BaseDraggingActivity.fromContext(getContext());
        DeviceProfile dp = launcher.getDeviceProfile();
        // The canvas is sized to the device profile's screen size, while the snapshot below is
        // positioned using the view's size.
        Bitmap canvasBm = Bitmap.createBitmap(dp.widthPx, dp.heightPx,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBm);
        Paint paint = new Paint();
        // draw wallpaper on canvas
        Bitmap wallpaper = launcherHelper.getWallpaperBitmap();
        LogUtils.i(TAG, "blur: wallpaper=" + wallpaper);
        if (wallpaper != null) {
            // The wallpaper is stretched over the whole canvas; if it is null the canvas stays
            // transparent under the snapshot.
            canvas.drawBitmap(wallpaper,
                    new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight()),
                    new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }

        // draw launcher snapshot on canvas
        if (mLauncherSnapshot != null) {
            // The snapshot is scaled by the launcher scale and centred in the view, e.g. view
            // width 1080, snapshot 1080, scale 0.9 gives drawn width 972 and croppedX (1080 - 972)
            // / 2 = 54.
            float scale = launcherHelper.getLauncherScale();
            float croppedX = (getWidth() - mLauncherSnapshot.getWidth() * scale) / 2;
            float croppedY = (getHeight() - mLauncherSnapshot.getHeight() * scale) / 2;

            canvas.drawBitmap(mLauncherSnapshot, new Rect(0, 0, mLauncherSnapshot.getWidth(),
                    mLauncherSnapshot.getHeight()), new RectF(croppedX, croppedY,
                            croppedX + mLauncherSnapshot.getWidth() * scale,
                            croppedY + mLauncherSnapshot.getHeight() * scale), paint);
        }

        // The composite is passed to doBlur with scale 0.25 and radius 18; only the returned
        // bitmap is kept.
        float scale = 0.25f;
        int radius = 18;
        Bitmap result = BlurManager.getInstance(getContext()).doBlur(canvasBm, scale, radius);
        LogUtils.i(TAG, "blur END");
        mBlur = result;

        // Inputs are recycled once the blur exists; the snapshot reference is nulled so a later
        // blur cannot draw a recycled bitmap.
        if (mLauncherSnapshot != null) {
            mLauncherSnapshot.recycle();
            mLauncherSnapshot = null;
        }
        canvasBm.recycle();
    }

    /**
     * True only in portrait when the back-home helper is not in quick strategy; this selects both
     * snapshot capture and the portrait blur path.
     */
    private boolean needLauncherSnapshot() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT
                && !BackHomeAnimationHelper.getInstance(getContext()).isQuickStrategy();
    }

    private void showInternal(boolean animate) {
        Bitmap snapshot = null;
        // The snapshot is taken here on the calling thread, before the work moves to the
        // background executor.
        if (needLauncherSnapshot()) {
            LogUtils.i(TAG, "showInternal: getLauncherSnapshot start.");
            snapshot = VivoLauncherHelper.INSTANCE.get(getContext()).
                    getLauncherSnapshot();
            LogUtils.i(TAG, "showInternal: snapshot=" + snapshot);
        }
        final Bitmap launcherSnapshot = snapshot;

        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the view keeps overlapping show requests from interleaving writes to
                // mLauncherSnapshot and mBlur.
                synchronized (VivoStaticBlurView.this) {
                    mLauncherSnapshot = launcherSnapshot;
                    blur();
                }

                // Back on the UI thread, mHidden is checked again so a dismiss that happened while
                // blurring discards this result.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "showInternal: mHidden=" + mHidden);
                        if (mHidden) {
                            return;
                        }

                        if (animate) {
                            // Fades from the alpha 0 set in showUnChecked to fully opaque over 200
                            // ms.
                            animate().setDuration(200).alpha(1f).start();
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
        // Alpha is zeroed while the view becomes visible, so nothing stale shows until the posted
        // blur arrives.
        mHidden = false;
        mOrientation = getContext().getResources().getConfiguration().orientation;
        setVisibility(VISIBLE);
        setAlpha(0f);
        post(new Runnable() {
            @Override
            public void run() {
                showInternal(animate);
            }
        });
    }

    /**
     * Wallpaper-only mode: no blur and no background work, so the image is set synchronously.
     */
    private void showUncheckedOnlyWallpaper(boolean animate) {
        mHidden = false;
        mOrientation = getContext().getResources().getConfiguration().orientation;
        setVisibility(VISIBLE);
        setAlpha(0f);
        if (animate) {
            animate().setDuration(200).alpha(1f).start();
        } else {
            setAlpha(1f);
        }
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setImageDrawable(LauncherWallpaperManager.getInstance().getWallpaperDrawable());
        } else {
            Drawable wallpaperDrawable = LauncherWallpaperManager.getInstance().getWallpaperDrawable();
            if (wallpaperDrawable instanceof BitmapDrawable) {
                Bitmap wallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                Matrix matrix = new Matrix();
                // Outside portrait the wallpaper bitmap is rotated 90 degrees into a new bitmap; a
                // non-bitmap drawable leaves the current image unchanged.
                matrix.postRotate(90);
                Bitmap transBitmap = Bitmap.createBitmap(wallpaper, 0, 0, wallpaper.getWidth(),
                        wallpaper.getHeight(), matrix, false);
                setImageBitmap(transBitmap);
            }
        }

    }

    @Override
    public void dismiss(boolean animate, Runnable endAction) {
        // The throwaway Exception makes the log record the caller's stack.
        LogUtils.d(TAG, "dismiss", new Exception());
        // Set before any fade so posted callbacks in showInternal and onConfigurationChanged bail
        // out immediately.
        mHidden = true;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setImageBitmap(null);
                mBlur = null;
                if (endAction != null) {
                    endAction.run();
                }

            }
        };
        if (animate) {
            // After the 150 ms fade-out, the end action hides the view, drops the bitmap and then
            // runs the caller's endAction.
            animate().setDuration(150).alpha(0f).withEndAction(action);
        } else {
            action.run();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isHidden() {
        // Counts as hidden once dismissed, even during the fade-out, or whenever not visible.
        return mHidden || getVisibility() != VISIBLE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "onConfigurationChanged");
        int orientation = newConfig.orientation;
        // Only an actual orientation change while shown triggers a rebuild; it goes through
        // showUnChecked, because show would return early for an already-visible view.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            if (getVisibility() == VISIBLE && !mHidden) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHidden) {
                            return;
                        }
                        showUnChecked(false);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void show(boolean animate) {
        LogUtils.i(TAG, "show: animate=" + animate + " visibility=" + getVisibility());
        // show does nothing while the view is already visible and not dismissed, so repeated calls
        // never start a second blur.
        if (getVisibility() == VISIBLE && !mHidden) {
            return;
        }

        // With blur support off, show never makes the view visible.
        if (!Constants.SUPPORT_BLUR) {
            return;
        }

        // Stops any running fade, such as a dismiss fade-out, before the new alpha sequence
        // begins.
        animate().cancel();

        if (VivoLauncherHelper.INSTANCE.get(getContext()).useWallpaperOnlyBlur()) {
            setForeground(null);
            showUncheckedOnlyWallpaper(animate);
        } else {
            // A 25% black overlay (alpha 0x40) dims the blurred image; wallpaper-only mode removes
            // it.
            setForeground(new ColorDrawable(0x40000000));
            showUnChecked(animate);
        }
    }
}
