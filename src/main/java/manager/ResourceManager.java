package manager;

import android.content.Context;

/**
 * The image pipeline's access to the application: ComponentRegistry builds one with the context it
 * is initialised with and hands it to the engine.
 */
public class ResourceManager {
    public final Context context;

    public ResourceManager(Context context) {
        // Prefers the application context, falling back to the given one when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
