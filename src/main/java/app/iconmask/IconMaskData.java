/*
 * Holds one icon mask as Gson reads it from JSON: a title, a width and height in unscaled units,
 * and SVG-style path data. calculatePadding parses the path, takes its tight bounds and stores the
 * gap between those bounds and each edge of the width-by-height box, scaled to pixels. getWidth
 * and getHeight scale the box the same way, so padding and size share units. All three use the
 * display density, or a fixed 3.0 when the environment reports fixed density mode. The padding
 * fields hold values only after calculatePadding has run.
 */
package app.iconmask;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.graphics.PathParser;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import log2.Logger;

/**
 * This class is to save the data about Icon mask per icon. The data is read from the mask json files which
 * include a lot of icon mask data. Use json format to save this data .
 */
public class IconMaskData implements Serializable {
    private static final String TAG = "Launcher.IconMaskData";

    @SerializedName("title")
    public String mTitle;

    @SerializedName("width")
    public int mWidth;

    @SerializedName("height")
    public int mHeight;

    @SerializedName("path")
    public String mPath;

    /**
     * 计算出来的图形上下左右padding，根据宽和高，可以计算出上下左右的padding.
     */
    public float mPaddingTop;
    public float mPaddingLeft;
    public float mPaddingRight;
    public float mPaddingBottom;

    /**
     * Example: width 56, path bounds left 4 and right 52, density 3 gives left and right padding
     * of 12 pixels each. mPath must parse, and bounds reaching past the box give negative padding.
     */
    public void calculatePadding() {
        //解析path
        Path tempPath = PathParser.createPathFromPathData(mPath);
        RectF rectF = new RectF();
        float density = LauncherApplication.getInstance().getResources().getDisplayMetrics().density;
        if (LauncherEnvironmentManager.getInstance().isFixedDensityMode()) {
            density = (float) 3.0;
        }
        tempPath.computeBounds(rectF, true);
        mPaddingTop = rectF.top * density;
        mPaddingLeft = rectF.left * density;
        mPaddingRight = (mWidth - rectF.right) * density;
        mPaddingBottom = (mHeight - rectF.bottom) * density;
        Logger.d(TAG, "calculatePadding. mPaddingTop " + mPaddingTop +
                " mPaddingLeft " + mPaddingLeft +
                " mPaddingRight " + mPaddingRight +
                " mPaddingBottom " + mPaddingBottom +
                " density " + density + " rectF " + rectF);
    }

    public int getHeight() {
        float density = LauncherApplication.getInstance().getResources().getDisplayMetrics().density;
        if (LauncherEnvironmentManager.getInstance().isFixedDensityMode()) {
            density = (float) 3.0;
        }
        // The cast truncates toward zero, e.g. 55 times density 2.75 is 151.25, returned as 151.
        return (int)(mHeight * density);
    }

    public int getWidth() {
        float density = LauncherApplication.getInstance().getResources().getDisplayMetrics().density;
        if (LauncherEnvironmentManager.getInstance().isFixedDensityMode()) {
            density = (float) 3.0;
        }
        return (int)(mWidth * density);
    }

    @NonNull
    @Override
    public String toString() {
        return "[title " + mTitle
                + " w " + mWidth
                + " h " + mHeight
                + " lp " + mPaddingLeft
                + " rp" + mPaddingRight
                + " tp " + mPaddingTop
                + " bp " + mPaddingBottom
                + "]";
    }
}
