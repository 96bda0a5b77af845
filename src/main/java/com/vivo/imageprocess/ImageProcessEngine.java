/*
 * Java front end to the native library ImageProcessForDesktop, which is loaded when the class
 * initializes. Each native calculation takes an InParam object filled by the caller and an
 * OutParam object carrying the result fields, and returns a long. Only the alpha-rate call has
 * Java wrappers.
 */
package com.vivo.imageprocess;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageProcessEngine {
    private static final String TAG = "ImageProcessEngine";

    static {
        // Runs on first use of any member; if the library cannot be loaded, the error propagates
        // from that first use and later uses fail with NoClassDefFoundError.
        System.loadLibrary("ImageProcessForDesktop");
    }

    /**
     * One block within the bitmap, given as four corner fields; instances go into
     * CalMultiBlock2HistInParam.coordList.
     */
    public static class BlockCoordItem {
        public float fBlockUpperLeftXRatio;
        public float fBlockUpperLeftYRatio;
        public float fBlockLowerRightXRatio;
        public float fBlockLowerRightYRatio;
    }

    public static native float nativeGetAlphaRate(Bitmap bitmap, int bgType);

    public static float getGetAlphaRate(Bitmap bitmap, int bgType) {
        return nativeGetAlphaRate(bitmap, bgType);
    }

    /**
     * Shorthand that passes bgType 0.
     */
    public static float getGetAlphaRate(Bitmap bitmap) {
        return nativeGetAlphaRate(bitmap, 0);
    }

    /**
     * Block corners plus a histStartRange to histEndRange pair; the paired CalBlockHistPerOutParam
     * carries rangePercent.
     */
    public static class CalBlockHistPerInParam {
        public Bitmap srcBmp;
        public float fBlockUpperLeftXRatio;
        public float fBlockUpperLeftYRatio;
        public float fBlockLowerRightXRatio;
        public float fBlockLowerRightYRatio;
        public int histStartRange;
        public int histEndRange;
    }

    public static class CalBlockHistPerOutParam {
        public float rangePercent;
    }

    public static native long nativeCalBlockHistPercent(CalBlockHistPerInParam inParam, CalBlockHistPerOutParam outParam);

    public static class CalIconColorIndexInParam {
        public Bitmap srcBmp;
    }

    public static class CalIconColorIndexOutParam {
        public int colorIndex;
    }

    public static native long nativeCalIconColorIndex(CalIconColorIndexInParam inParam, CalIconColorIndexOutParam outParam);

    public static class CalBlockGrayValueInParam {
        public Bitmap srcBmp;
        public float fBlockUpperLeftXRatio;
        public float fBlockUpperLeftYRatio;
        public float fBlockLowerRightXRatio;
        public float fBlockLowerRightYRatio;
        public int scale = 0;
    }

    public static class CalBlockGrayValueOutParam {
        public int grayValue;
    }

    public static native long nativeCalBlockGrayValue(CalBlockGrayValueInParam inParam, CalBlockGrayValueOutParam outParam);

    public static class CalMultiBlock2HistInParam {
        public Bitmap srcBmp;
        public int hist1StartRange;
        public int hist1EndRange;
        public int hist2StartRange;
        public int hist2EndRange;
        /**
         * Starts as an empty list, so callers add BlockCoordItem entries rather than assign a new
         * list; debugMode likewise defaults to 0.
         */
        public ArrayList<BlockCoordItem> coordList = new ArrayList<BlockCoordItem>();
        public int debugMode = 0;
    }

    public static class CalMultiBlock2HistOutParam {
        public float hist1Percent;
        public float hist2Percent;
    }

    public static native long nativeCalMultiBlock2HistPercent(CalMultiBlock2HistInParam inParam, CalMultiBlock2HistOutParam outParam);

    public static class CalLauncherTitleInParam {
        public Bitmap srcBmp;
    }

    public static class CalLauncherTitleOutParam {
        public int grayValue;
        public int titleStyle;
    }

    public static native long nativeCalLauncherTitleStyle(CalLauncherTitleInParam inParam, CalLauncherTitleOutParam outParam);

}
