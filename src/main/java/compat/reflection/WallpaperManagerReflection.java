/*
 * Calls WallpaperManager.getBitmap through reflection and returns the bitmap, or null when the
 * lookup or call fails.
 */
package compat.reflection;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import java.lang.reflect.Method;

import log2.Logger;

public class WallpaperManagerReflection {

    /**
     * 获取对应图片
     * @param wallpaperManager 管理器
     * @return Bitmap
     */

    public static Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        Bitmap result = null;
        try {
            Class retriever = Class.forName("android.app.WallpaperManager");
            Method method = retriever.getMethod("getBitmap");
            // A null manager makes invoke throw, so the result stays null.
            result = (Bitmap) method.invoke(wallpaperManager);
        } catch (Exception e) {
            Logger.errorWithThrowable("WallpaperManagerReflection", "getBitmap", e);
        } catch (Throwable throwable) {
            //不做处理
        }

        return result;
    }
}
