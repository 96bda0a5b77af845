/*
 * Estimates how light a bitmap is by averaging the luma of a grid of sampled pixels on a 0–255
 * scale. getGrayValue computes that average, isBright compares it with a threshold that depends on
 * the system version, and getBrightnessLevel sorts it into one of four level strings. The two
 * string helpers then test which group a stored level belongs to.
 */
package launcher.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

/**
 * Bitmap 管理
 */
public class BitmapUtils {
    static final String TAG = "BitmapUtils";
    /**
     * The four level strings returned by getBrightnessLevel; the helpers compare against them with
     * equals, so callers must pass these exact values.
     */
    static final String VERY_WHITE = "very_white";
    static final String NORMAL_WHITE = "normal_white";
    static final String VERY_BLACK = "very_black";
    static final String NORMAL_BLACK = "normal_black";


    /**
     * 生成红色颜色分量
     *
     * @param pixel 图片位图内的像素信息
     * @return 红色颜色分量
     */
    public static int red(int pixel) {
        // Drops alpha and the lower bytes; for pixel 0xFF336699 this gives 0x33, which is 51.
        return (pixel >> 16) & 0xff;
    }

    /**
     * 生成绿色颜色分量
     *
     * @param pixel 图片位图内的像素信息
     * @return 绿色颜色分量
     */
    public static int green(int pixel) {
        // For 0xFF336699 the shift leaves 0xFF3366, and the mask keeps 0x66, which is 102.
        return (pixel >> 8) & 0xff;
    }

    /**
     * 生成蓝色颜色分量
     *
     * @param pixel 图片位图内的像素信息
     * @return 蓝色颜色分量
     */
    public static int blue(int pixel) {
        // For 0xFF336699 the mask keeps the lowest byte 0x99, which is 153.
        return (pixel) & 0xff;
    }

    /**
     * 获得颜色灰度均值得阈值
     *
     * @return 阈值
     */
    public static int getThreshold() {
        // With no system info the higher threshold 217 is used.
        if (LauncherEnvironmentManager.getInstance().getSystemInfo() != null) {
            // Versions below 11.5 use 185, so on them a gray value of 200 counts as bright, while
            // with 217 it does not.
            if (LauncherEnvironmentManager.getInstance().getSystemInfo().getVersion() < 11.5) {
                return 185;
            }
        }
        return 217;
    }

    /**
     * isBright：判断位图的颜色灰度均值是否接近白色
     *
     * @param bitmap 位图
     * @return 返回值大于阈值则是接近白色，否则是接近黑色
     */
    public static boolean isBright(Bitmap bitmap) {
        boolean bRet;
        int grayValue = getGrayValue(bitmap);
        int threshold = getThreshold();
        // A value equal to the threshold counts as bright; for example 217 against 217 gives true.
        if (grayValue < threshold) {
            bRet = false;
        } else {
            bRet = true;
        }
        Logger.debug(TAG, " grayVale: " + grayValue + " result: " + bRet);
        return bRet;
    }

    /**
     * getBrightnessLevel：判断位图的颜色灰度均值在哪个区间
     *
     * @param bitmap 位图
     * @return 返回值表示在哪个区间
     */
    public static String getBrightnessLevel(Bitmap bitmap) {
        String bRet;
        int grayValue = getGrayValue(bitmap);
        Logger.debug(TAG, "grayvalue = " + grayValue);

        // The order of the checks matters: 240 gives VERY_WHITE, 200 gives NORMAL_BLACK with
        // threshold 217 but NORMAL_WHITE with 185, and the 0 returned for a null bitmap gives
        // VERY_BLACK.
        if (grayValue > 230) {
            bRet = VERY_WHITE;
        } else if (grayValue >= getThreshold()) {
            bRet = NORMAL_WHITE;
        } else if (grayValue < 40) {
            bRet = VERY_BLACK;
        } else {
            bRet = NORMAL_BLACK;
        }
        return bRet;
    }

    /**
     * 判断字符串是否为VERY_WHITE或者VERY_BLACK
     *
     * @param level 区间字符串
     * @return 返回值true表示区间是VERY_WHITE或者VERY_BLACK
     */
    public static boolean isVeryWhiteOrVeryBlack(String level) {
        // Null or empty input counts as neither group.
        if (TextUtils.isEmpty(level)) {
            return false;
        }
        return level.equals(VERY_WHITE) || level.equals(VERY_BLACK);
    }

    /**
     * 判断字符串是否为NORMAL_WHITE或者VERY_WHITE
     *
     * @param level 区间字符串
     * @return 返回值true表示区间是NORMAL_WHITE或者VERY_WHITE
     */
    public static boolean isVeryWhiteOrNormalWhite(String level) {
        if (TextUtils.isEmpty(level)) {
            return false;
        }
        return level.equals(VERY_WHITE) || level.equals(NORMAL_WHITE);
    }

    /**
     * getGrayValue：获得位图的颜色灰度均值
     *
     * @param bitmap 位图
     * @return 返回值表示颜色灰度均值
     */
    public static int getGrayValue(Bitmap bitmap) {
        int grayValue = 0;

        // A null or recycled bitmap yields 0, which callers then treat as dark.
        if (bitmap == null || bitmap.isRecycled()) {
            Logger.debug(TAG, "bitmap == null,so grayVale 0");
            return grayValue;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        long grayCount = 0;
        int stride;
        if (LauncherApplication.getContext() != null && LauncherApplication.getContext().getResources() != null) {
            // The sampling stride comes from resources and falls back to 2 when no context or
            // resources are available.
            stride = LauncherApplication.getContext().getResources().getInteger(R.integer.grayscale_sample_stride);
        } else {
            stride = 2;
        }
        int grayR;
        int grayG;
        int grayB;
        int operateCount = 0;

        // Samples every stride-th column and row from 0; a 5x5 bitmap with stride 2 samples
        // columns and rows 0, 2 and 4, which is 9 pixels.
        for (int i = 0; i < w; i += stride) {
            for (int j = 0; j < h; j += stride) {
                int pix = bitmap.getPixel(i, j);
                grayR = red(pix);
                grayG = green(pix);
                grayB = blue(pix);
                // Standard luma weights scaled by 1000, so one pixel adds at most 255000; a long
                // total keeps large bitmaps from overflowing.
                grayCount += (grayR * 299 + grayG * 587 + grayB * 114);
                operateCount++;
            }
        }
        // A zero width or height leaves the loops without samples, and returning early avoids
        // dividing by zero.
        if (operateCount == 0) {
            Logger.error(TAG, "getGrayValue  The length and width of the bitmap is zero ");
            return grayValue;
        }
        // Dividing by count times 1000 undoes the weight scale; 9 pure white samples give 2295000
        // / 9000 = 255, and integer division rounds down.
        grayValue = (int) (grayCount / (operateCount * 1000L));
        Logger.debug(TAG, "grayVale  width:" + w + " height:" + h + " gray:" + grayValue + " grayCount:" + grayCount
                + " operateCount:" + operateCount + " stride:" + stride);
        return grayValue;
    }
}
