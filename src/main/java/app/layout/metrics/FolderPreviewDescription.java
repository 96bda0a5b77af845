/*
 * Reads folder preview metrics from resources and, on tablets only, scales the preview size by
 * ScreenScaler's fixed scale; getPreviewSize and getPreviewWidth both return that single value.
 */
package app.layout.metrics;

import android.content.Context;
import android.content.res.Resources;

import app.launcher.settings.ScreenScaler;

public class FolderPreviewDescription extends BaseViewDescription {
    public int previewSize;
    public int previewPadding = -1;

    public FolderPreviewDescription(Context context) {
        initParam(context);
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public int getPreviewWidth() {
        return previewSize;
    }

    public void initParam(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        // The inherited presenter and iconDrawable fields receive the same pixel size.
        this.presenter = res.getDimensionPixelSize(2131166380);
        this.iconDrawable = presenter;
        this.previewSize = res.getDimensionPixelSize(2131166375);
        // Only this second read determines previewSize. On tablets it is then truncated after
        // scaling, so 100 px at a scale of 1.25 becomes 125.
        this.previewSize = res.getDimensionPixelSize(2131167013);
        this.previewPadding = res.getDimensionPixelSize(2131166993);
        if (ScreenScaler.getInstance().isTablet()) {
            this.previewSize = (int) (previewSize * ScreenScaler.getInstance().getFixedScale(true));
        }
    }
}
