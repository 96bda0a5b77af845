/*
 * A single-method hook that applies some binding to a given view.
 */
package app.drag;

import android.view.View;

public interface ViewBinder {
    void bind(View view);
}
