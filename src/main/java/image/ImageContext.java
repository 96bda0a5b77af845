package image;

import android.content.Context;

/**
 * The application context the component registry hands to its session; it keeps the
 * application context, never an activity.
 */
public final class ImageContext {

    private final Context context;

    public ImageContext(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
