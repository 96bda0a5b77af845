/*
 * Marker Binder interface for callbacks passed to IPCInvoke.invoke.
 */
package miteza;

import android.os.IInterface;

public interface IPCCallback extends IInterface{

}
