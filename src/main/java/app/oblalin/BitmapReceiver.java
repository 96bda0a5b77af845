/*
 * Callback interface that receives a bitmap once it has been loaded.
 */
package app.oblalin;

import android.graphics.Bitmap;

/**
 * 接收位图的接口
 */
public interface BitmapReceiver {

    void onBitmapLoaded(Bitmap bmp);
}
