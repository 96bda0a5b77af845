/*
 * Stores the screen height in the inherited titleMode; the context argument is never checked or
 * read.
 */
package app.layout.metrics;

import android.content.Context;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

public class LabelDescription extends BaseViewDescription {
    public LabelDescription(Context context) {
        initParam(context);
    }

    public void initParam(Context context) {
        this.titleMode = LauncherEnvironmentManager.getInstance().getScreenHeight();
    }
}
