/*
 * register binds four event callbacks to integer keys 10, 11, 20 and 12 on the VipcManager
 * singleton; release calls that manager's reset.
 */
package callback;

import vipc.VipcManager;

public class CallbackRegistry {
    public static void register() {
        VipcManager.getInstance().register(10, new ListResponseCallback());
        VipcManager.getInstance().register(11, new ModelCallback());
        VipcManager.getInstance().register(20, new RequestResultCallback());
        VipcManager.getInstance().register(12, new SwitchChangeCallback());
    }

    public static void release() {
        VipcManager.getInstance().reset();
    }
}
