/*
 * Wraps a background-image entity, copying its URL and dark flag. It starts an asynchronous load
 * that stores the decoded bitmap on this object. getBitmap stays null until onBitmapLoaded is
 * called, and a null source leaves every field unset with no load started.
 */
package app.card;

import android.graphics.Bitmap;

import com.vivo.assistant.vcorewdsdk.entity.BgImage;

import java.util.Objects;

import app.suggest.util.OblaLinUtils;
import app.oblalin.BitmapReceiver;

public class CachedBgImage extends BgImage implements BitmapReceiver {
    public Bitmap bitmap;

    public CachedBgImage(BgImage rawBgImage) {
        if (rawBgImage != null) {
            setBgImageUrl(rawBgImage.getBgImageUrl());
            setIsDarkBg(rawBgImage.getIsDarkBg());
            loadBitmap(rawBgImage.getBgImageUrl());
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void loadBitmap(String iconUrl) {
        // Skips the load only when a bitmap is already held for the stored URL. From the
        // constructor the bitmap is still null, so a load always starts.
        if (bitmap != null && Objects.equals(iconUrl, getBgImageUrl())) {
            return;
        }
        OblaLinUtils.loadIconByUri(iconUrl, this);
    }
}
