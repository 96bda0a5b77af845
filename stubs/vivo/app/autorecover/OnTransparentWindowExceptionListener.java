/*
 * Stand-in for vivo.app.autorecover.OnTransparentWindowExceptionListener, a listener of the
 * device maker's window recovery service (in its framework; served by no registry): told when a
 * transparent window is found covering the screen; true marks it handled.
 */
package vivo.app.autorecover;

import android.os.Bundle;

public interface OnTransparentWindowExceptionListener {

    boolean onException(Bundle data);
}
