/*
 * Wraps an extra-zone entity, copying its texts and image URL and starting an asynchronous image
 * load with itself as receiver. The sub-icon is rewrapped as a CachedSubIconInfo, which starts its
 * own loads. getSubIconInfo returns that wrapper, and it stays null when the source itself is
 * null.
 */
package app.card;

import android.graphics.Bitmap;

import com.vivo.assistant.vcorewdsdk.entity.ExtraZoneInfo;

import java.util.Objects;

import app.suggest.util.OblaLinUtils;
import app.oblalin.BitmapReceiver;

public class CachedExtraZoneInfo extends ExtraZoneInfo implements BitmapReceiver {
    public Bitmap bitmap;
    public CachedSubIconInfo subIconInfo;

    public CachedExtraZoneInfo(ExtraZoneInfo rawData) {
        if (rawData != null) {
            setMainText(rawData.getMainText());
            setDespText(rawData.getDespText());
            // A null sub-icon still yields a wrapper, just one with no fields copied and no loads
            // started.
            subIconInfo = new CachedSubIconInfo(rawData.getSubIconInfo());
            setExtraImageUrl(rawData.getExtraImageUrl());
            loadBitmap(rawData.getExtraImageUrl());
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public CachedSubIconInfo getSubIconInfo() {
        return subIconInfo;
    }

    public final void loadBitmap(String iconUrl) {
        // Skips reloading only when a bitmap is already present for the same stored URL; otherwise
        // the result arrives later through onBitmapLoaded.
        if (bitmap != null && Objects.equals(iconUrl, getExtraImageUrl())) {
            return;
        }
        OblaLinUtils.loadIconByUri(iconUrl, this);
    }
}
