package app.layout.metrics;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Scale of the workspace thumbnails (the page previews of the edit mode): the full-size page
 * (origin) is drawn into a target box, so every cell, step and margin of the page is scaled by
 * targetWidth / originWidth and targetHeight / originHeight.
 */
public class ScaleConfig {
    /** Share of the screen width a page thumbnail takes. */
    public static final float PREVIEW_RATIO = 0.3f;

    public float originWidth;
    public float originHeight;
    public float targetWidth;
    public float targetHeight;
    public float offsetX;
    public float offsetY;
    public float cellWidth;
    public float cellHeight;
    public float stepX;
    public float stepY;
    public float bottomMargin;

    public ScaleConfig(Context context) {
        initParam(context);
    }

    /**
     * With a null context nothing is set, so a new instance keeps every field at zero and both
     * scales fall back to 1.
     */
    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        originWidth = dm.widthPixels;
        originHeight = dm.heightPixels;
        targetWidth = originWidth * PREVIEW_RATIO;
        targetHeight = originHeight * PREVIEW_RATIO;
        // The target box is centred on the screen: a 1080-pixel width gives a 324-pixel target and
        // offsetX 378.
        offsetX = (originWidth - targetWidth) / 2f;
        offsetY = (originHeight - targetHeight) / 2f;
        // At least one cell per axis, so a zero count never divides by zero.
        int countX = Math.max(1, env.getCellCountX());
        int countY = Math.max(1, env.getCellCountY());
        float fullCellWidth = originWidth / countX;
        // The height is split into countY + 1 equal rows, and one row's share, scaled, also
        // becomes bottomMargin. With 2400 pixels and 6 rows a row is about 342.9, so at scale 0.3
        // stepY is about 102.9.
        float fullCellHeight = originHeight / (countY + 1);
        stepX = fullCellWidth * getScaleX();
        stepY = fullCellHeight * getScaleY();
        // A cell keeps a tenth of its step as the gap to the next one.
        cellWidth = stepX * 0.9f;
        cellHeight = stepY * 0.9f;
        bottomMargin = fullCellHeight * getScaleY();
    }

    public float getScaleX() {
        // A zero origin gives scale 1 instead of a division by zero.
        return originWidth == 0 ? 1f : targetWidth / originWidth;
    }

    public float getScaleY() {
        return originHeight == 0 ? 1f : targetHeight / originHeight;
    }

    public float getOriginWidth() {
        return originWidth;
    }

    public float getOriginHeight() {
        return originHeight;
    }

    public float getTargetWidth() {
        return targetWidth;
    }

    public float getTargetHeight() {
        return targetHeight;
    }

    public float getPreviewWidth() {
        return targetWidth;
    }

    public float getPreviewHeight() {
        return targetHeight;
    }

    public float getWidth() {
        return targetWidth;
    }

    public float getHeight() {
        return targetHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getBaseWidth() {
        return cellWidth;
    }

    public float getBaseHeight() {
        return cellHeight;
    }

    public float getStepX() {
        return stepX;
    }

    public float getStepY() {
        return stepY;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }
}
