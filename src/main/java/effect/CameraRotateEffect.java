/*
 * Draws a page as two vertical halves, folding one half around the page centre with a 3D camera
 * rotation while the other half stays flat or fades out. drawPage runs visiblePages passes (two
 * once init has run). Each pass picks a page from the scroll progress, gets its scaled bounds from
 * computeBounds and clips to one half. It then builds postMatrix through setCameraMatrix and draws
 * the child by calling ViewGroup.drawChild through invokeDrawChild. init must run before drawPage,
 * because camera, the matrices and drawChildMethod start as null; the rect, matrix and argument
 * fields are reused across passes and frames.
 */
package effect;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.ui.PagedView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util3.LauncherUtilities;
import log2.Logger;

public class CameraRotateEffect extends PageEffect {
    /**
     * Created in init and shared by every pass; setCameraMatrix wraps each rotation in camera
     * save/restore so one pass's rotation does not carry into the next.
     */
    public Camera camera = null;
    public Matrix cameraMatrix = null;
    /**
     * Per-pass canvas transform: setCameraMatrix resets and rebuilds it, then drawPage adds the
     * cycle offset before concatenating it onto the canvas.
     */
    public Matrix postMatrix = null;
    /**
     * Scaled bounds of the page being drawn, in the child's own coordinates, refilled by
     * computeBounds on each pass.
     */
    public Rect pageRect;
    public Rect clipRect;
    public PagedView pagedView2;
    public int pageSpacing;
    /**
     * Reused argument array for the reflective drawChild call, holding the canvas, the child and
     * the drawing time.
     */
    public Object[] invokeArgs;
    public Method drawChildMethod;
    /**
     * Number of passes drawPage makes; it stays 0 until init sets it to 2, so drawPage draws
     * nothing before init.
     */
    public int visiblePages;

    public CameraRotateEffect(PagedView pv, int id) {
        super(pv, id);
        clipRect = new Rect();
        invokeArgs = new Object[3];
        visiblePages = 0;
        pageRect = new Rect();
        this.pagedView2 = pv;
        // init comes last because it reads pagedView2 for the page spacing.
        init();
    }

    @Override
    public boolean drawPage(Canvas canvas, View view, int childIndex, int drawIndex, int pageLeft, int pageRight,
                            float percentLeft, float percentRight, boolean autoMove, boolean overScroll) {
        int count = pagedView2.getChildCount();
        int drawCount = Math.min(count, 2);
        pageSpacing = pagedView2.getPageSpacing();
        for (int i = 0; i < visiblePages; i++) {
            Rect rect;
            // adjustIndex returns 0 or 1 from the draw index and the left page's progress, which
            // picks the page for this pass; for example, drawIndex 0 with percentLeft 0.3 gives
            // 0+1 = 1, so pageRight is drawn.
            boolean usePageLeft = adjustIndex(drawIndex, percentLeft, drawCount) == 0;
            int pageIndex = usePageLeft ? pageLeft : pageRight;
            // Logical page indices can be negative or past the last child when pages cycle, so
            // they are wrapped onto a real child; for example, -1 with 5 children gives child 4.
            int curIndex = wrapIndex(pageIndex, count);
            View curView = pagedView2.getChildAt(curIndex);
            int scrollX = (int)curView.getX();
            int scrollY = (int)curView.getY();
            if (pagedView2 == curView) {
                scrollX = 0;
                scrollY = 0;
            }
            computeBounds(curView, pageRect);
            float progress;
            if (usePageLeft) {
                progress = percentLeft;
            } else {
                progress = percentRight;
            }
            int spacing = pageSpacing;
            float width = (float)curView.getMeasuredWidth() * curView.getScaleX();
            // Horizontal offset in pixels that setCameraMatrix uses as a translation: progress
            // 0.25 with a scaled width of 1000 and spacing 40 gives 0.25 * 1040 = 260.
            float mRotationDegree = progress * (width + (float)spacing);
            float metrics = curView.getResources().getDisplayMetrics().density;
            // each pass draws one half of the page
            clipRect.set(pageRect.left + pageRect.width() / 2 * i,
                    pageRect.top, pageRect.left +
                            pageRect.width() / 2 * (i + 1), pageRect.bottom);
            float cameraRot = 0.0F;
            float pivotX = 0.0F;
            boolean drawAlpha = false;
            float pivotY = 0.0F;
            float alpha = 0.0F;
            // Right half (i == 1): progress in [0, 0.5) folds it up to -90 degrees, progress of
            // 0.5 or more skips it, progress below -0.5 fades it (-0.75 gives alpha 0.5), and
            // anything else draws it flat.
            if (i == 1) {
                if (!(progress < 0.0F)) {
                    if (!(progress < 0.5F)) {
                        continue;
                    }
                    // The camera is pushed along z by an amount scaled with screen density, so the
                    // perspective looks alike across screens.
                    camera.setLocation(0.0F, 0.0F, -15.0F * metrics);
                    cameraRot = -progress * 180.0F;
                    // progress is reused to hold the width and then the height, so the pivot is
                    // the page centre adjusted by scaleAroundPivot.
                    progress = curView.getMeasuredWidth();
                    pivotX = scaleAroundPivot(curView, (float)progress / 2);
                    progress = curView.getMeasuredHeight();
                    pivotY = scaleAroundPivot(curView, (float)progress / 2);
                } else if (progress < -0.5F) {
                    alpha = (progress + 1.0F) * 2.0F;
                    drawAlpha = true;
                }
            } else {
                // Left half mirrors the right: progress in (-0.5, 0) folds it with a positive
                // angle up to 90 degrees, -0.5 or less skips it, and above 0.5 it fades; for
                // example, 0.75 gives alpha (1 - 0.75) * 2 = 0.5.
                if (progress < 0.0F) {
                    if (!(progress > -0.5F)) {
                        continue;
                    }
                    camera.setLocation(0.0F, 0.0F, -15.0F * metrics);
                    cameraRot = -progress * 180.0F;
                    progress = curView.getMeasuredWidth();
                    pivotX = scaleAroundPivot(curView, (float)progress / 2);
                    progress = curView.getMeasuredHeight();
                    pivotY = scaleAroundPivot(curView, (float)progress / 2);
                } else if (progress > 0.5F) {
                    alpha = (1.0F - progress) * 2.0F;
                    drawAlpha = true;
                }
            }
            // A zero cameraRot makes setCameraMatrix build a plain translation by the offset.
            setCameraMatrix(cameraRot, mRotationDegree, 0.0F, pivotX, pivotY);
            // alpha stays 0 for flat and folded halves; only a fade formula driven past -1 or 1
            // makes it negative, and then the half is not drawn.
            if (alpha >= 0.0F) {
                rect = clipRect;
                int adjustedCurIndex = pageIndex - curIndex;
                int saveCount = canvas.save();
                // The clip is moved into the parent's coordinates, because the canvas is
                // translated back to them before clipRect is applied.
                clipRect.offset(scrollX, scrollY);
                int left = pagedView2.getCycleX();
                int isRtl = LauncherUtilities.getLayoutDirectionSign();
                // pageIndex - curIndex is a whole number of cycles times count; for example,
                // pageIndex -1 with 5 children gives (-5 * sign) / 5 = -1 cycle, times getCycleX.
                int size = adjustedCurIndex * isRtl / count * left;
                // postMatrix is built around page-local pivots, so the canvas is moved to the
                // child's position for the concat and moved back so drawChild can place the child
                // itself.
                canvas.translate(scrollX, scrollY);
                postMatrix.postTranslate((float)size, 0.0F);
                canvas.concat(postMatrix);
                canvas.translate(-scrollX, -scrollY);
                canvas.clipRect(rect);
                if (drawAlpha) {
                    int pageCanvasAlpha = 255;
                    float computeAlpha = alpha * (float)pageCanvasAlpha;
                    // The alpha layer covers only the clipped half; for example, alpha 0.5 gives a
                    // layer alpha of 127.
                    canvas.saveLayerAlpha(this.clipRect.left,
                            this.clipRect.top, this.clipRect.right,
                            this.clipRect.bottom, (int) computeAlpha);
                }

                long drawTime = pagedView2.getDrawingTime();
                invokeDrawChild(canvas, curView, drawTime);
                // Restoring to saveCount undoes the translations, matrix, clip and any alpha layer
                // together, so the next pass starts clean.
                canvas.restoreToCount(saveCount);
            }
        }

        return true;
    }

    /**
     * Draws the child through the reflective drawChild handle on the paged view; an argument,
     * access or target exception is only logged when logging is on, and that half is left undrawn.
     */
    public final void invokeDrawChild(Canvas canvas, View child, long drawingTime) {
        try {
            Method method = drawChildMethod;
            PagedView view = pagedView2;
            Object[] invokeArgs1 = invokeArgs;
            invokeArgs1[0] = canvas;
            invokeArgs1[1] = child;
            // The long drawing time is boxed into the array and unboxed by Method.invoke to match
            // the long parameter.
            invokeArgs1[2] = drawingTime;
            canvas.save();
            method.invoke(view, invokeArgs);
            canvas.restore();
        } catch (IllegalArgumentException ilae) {
            if (Logger.isLoggable) {
                Logger.error("PageEffect", ilae.toString());
            }
        } catch (IllegalAccessException iae) {
            if (Logger.isLoggable) {
                Logger.error("PageEffect", iae.toString());
            }
        } catch (InvocationTargetException ite) {
            if (Logger.isLoggable) {
                Logger.error("PageEffect", ite.toString());
            }
        }
    }

    /**
     * Maps the child's unscaled rectangle through its scale about its pivot and ignores
     * translation; for example, width 1000, pivotX 500 and scaleX 0.8 give left 100 and right 900.
     */
    public final void computeBounds(View child, Rect bounds) {
        float pivotX = child.getPivotX();
        float pivotY = child.getPivotY();
        float scaleX = child.getScaleX();
        float scaleY = child.getScaleY();
        int width = child.getWidth();
        int height = child.getHeight();
        int left = (int)(pivotX - pivotX * scaleX);
        int top = (int)(pivotY - pivotY * scaleY);
        int right = (int)(pivotX + (float)(width - pivotX) * scaleX);
        int bottom = (int)(pivotY + (float)(height - pivotY) * scaleY);
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }

    /**
     * Must run before the first drawPage, which relies on every object created here.
     */
    public final void init() {
        visiblePages = 2;
        camera = new Camera();
        cameraMatrix = new Matrix();
        postMatrix = new Matrix();
        pageSpacing = pagedView2.getPageSpacing();
        drawChildMethod = findDrawChildMethod();
    }

    /**
     * Looks up the protected ViewGroup.drawChild(Canvas, View, long) and opens it for reflective
     * calls; if it is not found, the error is logged and null is returned.
     */
    public final Method findDrawChildMethod() {
        Class[] argsType = {Canvas.class, View.class, Long.TYPE};
        Method result = null;
        try {
            result = ViewGroup.class.getDeclaredMethod("drawChild", argsType);
            result.setAccessible(true);
        } catch (NoSuchMethodException nse) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable("PageEffect", "get method exception: ", nse);
            }
        }
        return result;
    }

    /*
     * Shifts the index to a neighbouring page depending on the scroll progress,
     * wrapping past the last page.
     */
    public final int adjustIndex(int pageLeft, float percent, int count) {
        // Percent exactly 0 or ±1 returns the index unchanged; (-1, -0.5) steps down one unless
        // that goes below 0; (0, 0.5) steps up one, wrapping at count (with count 2, index 1 gives
        // 0); every other percent keeps the index.
        int percentInt = Math.abs(percent) == 1 ? 1 : 0;
        boolean isProgress = percent == 0;
        if ((percentInt == 0) && (!isProgress)) {
            if (percent < 0) {
                if (percent < -0.5f) {
                    int toIndex = pageLeft - 1;
                    if (toIndex >= 0) {
                        return toIndex;
                    }
                }
            } else {
                if (percent < 0.5f) {
                    int toIndex = pageLeft + 1;
                    if (toIndex >= count) {
                        return wrapIndex(toIndex, count);
                    } else {
                        return toIndex;
                    }
                }
            }
        }
        return pageLeft;
    }

    /**
     * Wraps an index into the range [0, count).
     */
    public final int wrapIndex(int i, int count) {
        if (count == 0) {
            return 0;
        }
        // Adding count between the two modulos turns a negative remainder positive: -1 with count
        // 5 gives -1, then 4, then 4. The zero check above avoids a division by zero.
        int iCount = i % count;
        iCount += count;
        iCount %= count;
        return iCount;
    }

    /**
     * Scales a coordinate about the view's pivotX by its scaleX; for example, 540 with pivot 0 and
     * scale 0.9 gives 486.
     */
    public final float scaleAroundPivot(View child, float current) {
        float offset = child.getPivotX();
        return ((current - offset) * child.getScaleX() + offset);
    }

    public final void setCameraMatrix(float mCameraRotation, float mRotationDegree,
                                      float mZoomCamera, float mPivotX, float mPivotY) {
        postMatrix.reset();
        // Angles within ±0.001 degrees count as no rotation and take the cheaper translate-only
        // path.
        boolean needRotation =
                mCameraRotation < -0.001f || mCameraRotation > 0.001f;
        if (needRotation) {
            camera.save();
            camera.translate(0.0f, 0.0f, mZoomCamera);
            camera.rotateY(mCameraRotation);
            camera.getMatrix(cameraMatrix);
            // The pre-translation moves the pivot to the origin so the rotation turns about it,
            // and the post-translation moves it back plus the horizontal offset.
            cameraMatrix.preTranslate(-mPivotX, -mPivotY);
            cameraMatrix.postTranslate(mPivotX + mRotationDegree, mPivotY);
            postMatrix.postConcat(cameraMatrix);
            camera.restore();
        } else {
            // With no rotation, the pass is just shifted by the scroll offset.
            postMatrix.setTranslate(mRotationDegree, 0.0f);
        }
    }
}
