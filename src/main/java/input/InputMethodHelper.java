package input;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.evmerel.launcher2.LauncherApplication;

/**
 * Access to the input method service for the folder title editor.
 */
public class InputMethodHelper {

    public static InputMethodManager getInputMethodManager() {
        Context context = LauncherApplication.getInstance();
        // Returns null before the application instance exists, so callers must check for null.
        return context == null ? null : context.getSystemService(InputMethodManager.class);
    }
}
