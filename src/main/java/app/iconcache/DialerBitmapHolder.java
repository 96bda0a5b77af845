/*
 * Lazily decodes one drawable resource into a bitmap held by a singleton and reuses it until
 * recycle or release frees it, after which the next getBitmap decodes it again.
 */
package app.iconcache;

import android.graphics.Bitmap;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import app.util3.BitmapUtils;

public class DialerBitmapHolder {
    public volatile static DialerBitmapHolder instance;
    public Bitmap bitmap;

    public static DialerBitmapHolder getInstance() {
        if(instance == null) {
            synchronized (IconCache.class) {
                if(instance == null) {
                    instance = new DialerBitmapHolder();
                }
            }
        }

        return instance;
    }

    public void release() {
        recycle();
    }

    public void recycle() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Decodes only when no bitmap is held, so repeated calls return the same instance until
     * recycle clears it.
     */
    public Bitmap getBitmap() {
        if(bitmap == null) {
            bitmap = BitmapUtils.decodeResourceTraced(LauncherApplication.getInstance().getResources(),
                    R.drawable.satellite_linked_dialer_infix, "decode_satellite_linked_dialer_infix");
        }
        return bitmap;
    }
}
