/*
 * Wraps a sub-icon entity, copying its fields and loading both the normal and the dark icon
 * bitmaps asynchronously. The normal result arrives through this object's onBitmapLoaded, and the
 * dark result through a separate receiver. When both URLs match, one load can reuse the other's
 * bitmap, but only if that bitmap is already set when the second load is requested.
 */
package app.card;

import android.graphics.Bitmap;

import com.vivo.assistant.vcorewdsdk.entity.SubIconInfo;

import java.util.Objects;

import app.suggest.util.OblaLinUtils;
import app.oblalin.BitmapReceiver;

public class CachedSubIconInfo extends SubIconInfo implements BitmapReceiver {
    public Bitmap iconBitmap;
    public Bitmap darkIconBitmap;

    public CachedSubIconInfo(SubIconInfo rawData) {
        if (rawData != null) {
            setIconType(rawData.getIconType());
            setIconColor(rawData.getIconColor());
            setIconColorDark(rawData.getIconColorDark());
            setIconText(rawData.getIconText());
            setJumpInfo(rawData.getJumpInfo());
            setIconUrl(rawData.getIconUrl());
            setIconDarkUrl(rawData.getIconDarkUrl());
            setIconDesp(rawData.getIconDesp());
            loadIconBitmap(rawData.getIconUrl());
            loadDarkIconBitmap(rawData.getIconDarkUrl());
        }
    }

    public Bitmap getDarkIconBitmap() {
        return darkIconBitmap;
    }

    /**
     * Async results for the normal URL land in iconBitmap; loads started for the dark URL
     * fill darkIconBitmap through their own receiver.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public final void loadDarkIconBitmap(String iconUrl) {
        // No reload when a dark bitmap is already held for the stored dark URL.
        if (darkIconBitmap != null && Objects.equals(iconUrl, getIconDarkUrl())) {
            return;
        }
        // Reuses the normal bitmap for a dark URL equal to the normal one. In the constructor this
        // works only if the normal load has already delivered; otherwise a second load starts.
        if (Objects.equals(iconUrl, getIconUrl()) && darkIconBitmap == null && iconBitmap != null) {
            darkIconBitmap = iconBitmap;
            return;
        }
        // Separate receiver so the dark result lands in darkIconBitmap rather than iconBitmap.
        OblaLinUtils.loadIconByUri(iconUrl, new BitmapReceiver() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                darkIconBitmap = bitmap;
            }
        });
    }

    public void setDarkIconBitmap(Bitmap darkIconBitmap) {
        this.darkIconBitmap = darkIconBitmap;
    }

    public final void loadIconBitmap(String iconUrl) {
        if (iconBitmap != null && Objects.equals(iconUrl, getIconUrl())) {
            return;
        }
        // Mirror of the dark-side reuse: a URL equal to the dark one takes the dark bitmap when
        // the normal bitmap is still empty.
        if (Objects.equals(iconUrl, getIconDarkUrl()) && iconBitmap == null && darkIconBitmap != null) {
            iconBitmap = darkIconBitmap;
            return;
        }
        OblaLinUtils.loadIconByUri(iconUrl, this);
    }
}
