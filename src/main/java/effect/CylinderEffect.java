/*
 * Renders a page as vertical slices wrapped on a cylinder, drawing them itself in drawPage instead
 * of setting view properties. Each slice gets an angle from scroll progress, a matrix from the
 * shared Camera in applyMatrix, a depth shade and a clip. It is then drawn through
 * ViewGroup.drawChild, looked up by reflection in initialize. The Camera, matrices, rects and the
 * reachedCenter flag are reused across slices and across calls.
 */
package effect;

import android.animation.TimeInterpolator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.PagedView;

import java.lang.reflect.Method;

import app.util3.LauncherUtilities;
import log2.Logger;

public class CylinderEffect extends PageEffect {
    private static final String TAG_CYLINDER_EFFECT = "CylinderEffect";
    private static final float MIN_EFFECT_ALPHA = 0.398f;

    public float density = 0f;
    public int densityDpi = 0;

    public int segmentCount = 4;
    public float sliceWidth = 0;
    public float anglePerSlice = 0;
    public Camera camera = null;
    public Matrix tempMatrix = null;
    public Matrix transformMatrix = null;

    public Rect pageRect = new Rect();
    public Rect clipRect = new Rect();
    public TimeInterpolator interpolator = null;
    /**
     * Set once a slice reaches full light past 0.052 progress. While set, the ease-in near rest is
     * skipped, until progress is back within 0.052 with no touch active.
     */
    public boolean reachedCenter = false;
    public Method drawChildMethod = null;
    public Object[] drawArgs = new Object[3];

    public CylinderEffect(PagedView pagedView, int effectIndex) {
        super(pagedView, effectIndex);
        initialize();
    }

    @Override
    public boolean drawPage(Canvas canvas, View view, int maxPageNum, int currentPage, int pageIndex, int pageOffset, float pageProgress, float pageContentWidth, boolean isImportingApps, boolean updatePageLoadingIfNeeded) {
        int childCount = pagedView.getChildCount();

        // nextPageIndex keeps any step within 0 to cloneCount - 1, so at most two pages take part.
        int cloneCount = Math.min(childCount, 2);
        float progress = (0 == currentPage) ? pageProgress : pageContentWidth;
        if (updatePageLoadingIfNeeded || (Math.abs(pageContentWidth) <= 1)) {
            currentPage = nextPageIndex(currentPage, progress, cloneCount);
        }
        boolean drawClone = (0 == currentPage);
        int drawIndex = drawClone ? pageIndex : pageOffset;
        int modIndex = wrapIndex(drawIndex, childCount);
        View child = pagedView.getChildAt(modIndex);
        float childX = child.getX();
        float childY = child.getY();

        int offsetX = 0;
        int offsetY = 0;
        if (pagedView != child) {
            offsetX = (int) childX;
            offsetY = (int) childY;
        }

        progress = (drawClone ? pageProgress : pageContentWidth);
        float degreesProgress = Math.abs(progress);
        int cycleGap = (drawIndex - modIndex) * LauncherUtilities.getLayoutDirectionSign();
        // With 5 children and drawIndex -1, modIndex is 4, cycleGap is -5 for a sign of 1, and
        // xOffset is -cycleX.
        int xOffset = cycleGap / childCount * pagedView.getCycleX();
        applyCameraOffset(child);

        computeVisibleBounds(child, pageRect);

        // Get used variables.
        int top = pageRect.top;
        int left = pageRect.left;
        int bottom = pageRect.bottom;
        int width = pageRect.width();
        int height = pageRect.height();

        int halfHeight = height >> 1;
        // sliceWidth is the cylinder radius, 0.452 of the page width; sliceSpan integer-divides by
        // segmentCount, which must be positive.
        sliceWidth = width * 0.452f;
        int sliceSpan = width / segmentCount;

        float angleProgress;
        float xProgress;
        int segmentIndex;
        float shadeAlpha;
        for (int i = 0; i < segmentCount; i++) {
            boolean useDimmer = false;
            boolean skipTransform = false;
            segmentIndex = resolveIndex(i, progress);

            float middle = left + segmentIndex * sliceSpan + 0.5f * sliceSpan;
            float anchorX = middle;
            float anchorY = top + halfHeight;

            // anglePerSlice is 180 / segmentCount, so at rest 4 slices centre at -67.5, -22.5,
            // 22.5 and 67.5 degrees, and a progress of 1 turns them 180 degrees further.
            angleProgress = anglePerSlice * (segmentIndex + 0.5f) - 90 - (180 * progress);
            xProgress = sliceWidth * (float) Math.sin(angleProgress * Math.PI / 180) + (left + 0.5f * width) - anchorX;
            float zProgress = sliceWidth * (1 - (float) Math.cos(angleProgress * Math.PI / 180));

            // Shade 2 - z/radius clamps to 1 on the front half; at 120 degrees z is 1.5 radii and
            // the shade is 0.5.
            shadeAlpha = 2 - zProgress / sliceWidth;

            if (shadeAlpha < MIN_EFFECT_ALPHA) {
                shadeAlpha = MIN_EFFECT_ALPHA;
            } else if (shadeAlpha > 1) {
                shadeAlpha = 1.f;
            }

            if (degreesProgress > 0.898f) {
                // At 0.95 progress the shade is multiplied by 0.499; near 1 it falls under 0.0012
                // and the slice is skipped.
                shadeAlpha = 9.98f * (1 - degreesProgress) * shadeAlpha;
            }

            float alphaFade = 1f;
            if (degreesProgress > 0.052f) {
                useDimmer = (shadeAlpha < 0.549f);
                if (shadeAlpha >= 1) {
                    reachedCenter = true;
                }
            } else {
                if (!reachedCenter) {
                    // Eases in from flat: at 0.026 progress the decelerate curve gives 0.75, which
                    // scales the angle, x shift and depth.
                    alphaFade = interpolator.getInterpolation(degreesProgress / 0.052f);
                } else {
                    if (!pagedView.isTouchActive()) {
                        reachedCenter = false;
                    }
                }
            }

            clipRect.set(left + segmentIndex * sliceSpan, top, left + (segmentIndex + 1) * sliceSpan, bottom);
            applyMatrix(angleProgress * alphaFade, (xProgress * alphaFade) + (progress * width), zProgress * alphaFade, anchorX, anchorY);

            if (shadeAlpha < 0.0012f) {
                skipTransform = true;
            }

            if (!skipTransform) {
                int rotateRange = canvas.save();
                canvas.translate(offsetX, offsetY);
                if (0 != xOffset) {
                    transformMatrix.postTranslate(xOffset, 0);
                }
                // Wrapping the concat in translations to the child origin applies the slice matrix
                // in child coordinates; the clip is offset because the canvas is back in parent
                // coordinates.
                canvas.concat(transformMatrix);
                canvas.translate(-offsetX, -offsetY);
                clipRect.offset(offsetX, offsetY);
                canvas.clipRect(clipRect);

                int useAlpha = 0;
                if (useDimmer) {
                    useAlpha = canvas.saveLayerAlpha(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom, (int) (shadeAlpha * 255));
                }
                // draw the child slice through ViewGroup.drawChild obtained by reflection
                try {
                    drawArgs[0] = canvas;
                    drawArgs[1] = child;
                    drawArgs[2] = pagedView.getDrawingTime();
                    // Any failure of the reflective call, including a method left null by
                    // initialize, is logged, and the canvas is still restored.
                    drawChildMethod.invoke(pagedView, drawArgs);
                } catch (Exception e) {
                    if (Logger.isLoggable) {
                        Logger.errorWithThrowable(TAG_CYLINDER_EFFECT, "Cylinder effect draw exception: ", e);
                    }
                }
                if (useDimmer && (useAlpha >= 1)) {
                    canvas.restoreToCount(useAlpha);
                }
                if (rotateRange >= 1) {
                    canvas.restoreToCount(rotateRange);
                }
            }
        }

        return true;
    }

    /**
     * Sets camera z from view height times density/densityDpi, which DisplayMetrics makes 1/160: a
     * 1600-pixel view gives about -24.98. The update is skipped only when the unscaled value is
     * -8.
     */
    public final void applyCameraOffset(View view) {
        float vertical = -(view.getMeasuredHeight() * 2.498f);
        if (vertical != -8.0f) {
            camera.setLocation(0.0f, 0.0f, vertical * (this.density / this.densityDpi));
        }
    }

    /**
     * Gives the scaled rectangle about the pivot: width 1000, pivot 500 and scale 0.8 give left
     * 100 and right 900.
     */
    public final void computeVisibleBounds(View view, Rect bounds) {
        float px = view.getPivotX();
        float py = view.getPivotY();
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();

        int width = view.getWidth();
        int height = view.getHeight();

        bounds.left = (int) (px - (px * scaleX));
        // top subtracts the pivot term as left does; drawPage reads left, top, width and
        // height, and top also sets anchorY there.
        bounds.top = (int) (py - (py * scaleY));
        bounds.right = (int) (px + ((width - px) * scaleX));
        bounds.bottom = (int) (py + ((height - py) * scaleY));
    }

    /**
     * Must run before drawPage; it reads the segment count and density and creates the objects
     * reused for every slice.
     */
    public final void initialize() {
        segmentCount = LauncherEnvironmentManager.getInstance().getCylinderSegmentCount();
        sliceWidth = 0.0f;
        anglePerSlice = 360.0f / (segmentCount * 2);
        this.camera = new Camera();
        this.tempMatrix = new Matrix();
        this.transformMatrix = new Matrix();
        DisplayMetrics metrics = pagedView.getResources().getDisplayMetrics();
        this.density = metrics.density;
        this.densityDpi = metrics.densityDpi;
        interpolator = new DecelerateInterpolator();
        drawChildMethod = getDrawChildMethod();
    }

    public final Method getDrawChildMethod() {
        java.lang.reflect.Method tempMethod = null;
        Class<?>[] arguments = {Canvas.class, View.class, Long.TYPE};
        try {
            tempMethod = ViewGroup.class.getDeclaredMethod("drawChild", arguments);
            tempMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            if (Logger.isLoggable) {
                Logger.errorWithThrowable(TAG_CYLINDER_EFFECT, "Cylinder effect get method exception: ", e);
            }
        }
        return tempMethod;
    }

    public final int resolveIndex(int pageIndex, float degreesProgress) {
        return (degreesProgress <= 0.0f ? (segmentCount - pageIndex) - 1 : pageIndex);
    }

    /**
     * Changes the index only when the magnitude of progress is neither 0 nor 1. Below -0.5 it
     * steps back, between 0 and 0.5 it steps forward, and a step outside 0 to totalPages - 1 is
     * dropped. Index 0 with progress 0.3 and 2 pages gives 1.
     */
    public final int nextPageIndex(int currentIndex, float degreesProgress, int totalPages) {
        float currentDegrees = Math.abs(degreesProgress);

        // Only move to a neighbouring page while in the midst of a transition.
        if ((0.0f != currentDegrees) && (1.0f != currentDegrees)) {
            int nextIndex = currentIndex;

            if (degreesProgress < 0.0f) {
                if (degreesProgress < -0.5f) {
                    nextIndex -= 1;
                    if (nextIndex < 0) {
                        nextIndex = currentIndex;
                    }
                }
            } else if (degreesProgress < 0.5f) {
                nextIndex += 1;
                if (nextIndex >= totalPages) {
                    nextIndex = currentIndex;
                }
            }

            currentIndex = nextIndex;
        }

        return currentIndex;
    }

    /**
     * Near-zero angles reduce to an x translation. Otherwise the saved-and-restored camera moves
     * along z by the third argument and rotates about Y, and the surrounding translations make the
     * anchor the pivot.
     */
    public final void applyMatrix(float angle, float translateX, float translateY, float anchorX, float anchorY) {
        transformMatrix.reset();

        boolean transform = ((angle < -0.0012f) || (angle > 0.0012f));

        if (transform) {
            camera.save();
            camera.translate(0.0f, 0.0f, translateY);
            camera.rotateY(angle);
            camera.getMatrix(tempMatrix);
            tempMatrix.preTranslate(-anchorX, -anchorY);
            tempMatrix.postTranslate(anchorX + translateX, anchorY);
            transformMatrix.postConcat(tempMatrix);
            camera.restore();
        } else {
            transformMatrix.setTranslate(translateX, 0.0f);
        }
    }

    /**
     * Index -1 with size 5 gives 4, and 7 gives 2; a size of 0 returns 0.
     */
    public final int wrapIndex(int index, int size) {
        return (0 == size) ? 0 : (size + (index % size)) % size;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        this.anglePerSlice = 360.0f / (segmentCount * 2);
    }
}
