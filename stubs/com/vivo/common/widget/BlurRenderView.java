/*
 * Stand-in for com.vivo.common.widget.BlurRenderView, the device maker's blur view (in its
 * framework, drawing with a native engine; served by no registry). Its stack blur of a bitmap is
 * done here in Java, in place, with three box blur passes (which come close to a Gaussian).
 */
package com.vivo.common.widget;

import android.graphics.Bitmap;

public class BlurRenderView {

    /**
     * Blurs the bitmap in place.
     *
     * @param width  the width of the screen the bitmap stands for
     * @param height the height of the screen the bitmap stands for
     * @param radius the blur radius, in pixels of the screen
     * @param alpha  the opacity the result keeps (1: unchanged)
     */
    public static void doStackBlur(Bitmap bitmap, int width, int height, int radius, float alpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius is given in screen pixels; the bitmap may be scaled down from the screen.
        int r = Math.max(1, Math.round(radius * (float) w / Math.max(1, width)));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        if (alpha < 1f) {
            for (int i = 0; i < pixels.length; i++) {
                int a = Math.round(((pixels[i] >>> 24) & 0xff) * alpha);
                pixels[i] = (a << 24) | (pixels[i] & 0xffffff);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One box blur pass along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int sa = 0;
            int sr = 0;
            int sg = 0;
            int sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                sa += (p >>> 24) & 0xff;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((sa / window) << 24) | ((sr / window) << 16)
                        | ((sg / window) << 8) | (sb / window);
                int pOut = in[index(line, clamp(i - r, length), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                sa += ((pIn >>> 24) & 0xff) - ((pOut >>> 24) & 0xff);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
