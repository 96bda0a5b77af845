/*
 * Supplies the progress bar shown in a dialog: a plain VProgressBar or one built with the theme's
 * horizontal style, chosen by contentResId, and then forwards style and progress values to it only
 * when a bar exists.
 */
package dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.torviria.widget.components.progress.VProgressBar;

public class ProgressDialogView extends DialogViewBase {

    /**
     * Java runs this field initializer only after the superclass constructor has returned, so it
     * takes whatever the inherited view field holds at that point.
     */
    public VProgressBar progressBar = (VProgressBar) view;

    public ProgressDialogView(Context context, int contentResId) {
        super(context, contentResId);
    }

    @Override
    public View createView(Context context, int contentResId) {
        // 0 creates the default progress bar, 1 the horizontal style
        switch (contentResId) {
            case 0:
                progressBar = new VProgressBar(context);
                break;
            case 1:
                TypedValue style = new TypedValue();
                this.context.getTheme().resolveAttribute(android.R.attr.progressBarStyleHorizontal, style, true);
                int progressBarStyleHorizontal = style.resourceId;
                // resolveAttribute leaves resourceId at 0 when the theme has no horizontal style;
                // in that case no bar is built and progressBar keeps its earlier value.
                if (progressBarStyleHorizontal != 0) {
                    progressBar = new VProgressBar(context, null, 0, progressBarStyleHorizontal);
                    progressBar.setProgress(0);
                }
                break;
        }
        // Any contentResId other than 0 or 1 leaves progressBar as it was, which may be null.
        return progressBar;
    }

    @Override
    public void applyStyle(Context context, int contentResId) {
        if (progressBar != null) {
            progressBar.x(context, contentResId);
        }
    }

    @Override
    public void setProgressValues(int progress, int maxProgress) {
        if(progressBar != null) {
            progressBar.C(progress, maxProgress);
        }
    }

}
