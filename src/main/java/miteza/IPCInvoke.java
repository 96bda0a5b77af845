/*
 * Binder interface whose invoke call sends an optional Bundle and an optional callback to another
 * process and returns an optional Bundle. Stub.asInterface gives callers either the local object
 * or a marshalling Proxy.
 */
package miteza;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPCInvoke extends IInterface {
	public abstract Bundle invoke(Bundle paramBundle, IPCCallback paramIPCCallback)
            throws RemoteException;

	public abstract class Stub extends Binder implements IPCInvoke {
		public static IPCInvoke getDefaultImpl() {
			return Proxy.defaultImpl;
		}
		public static IPCInvoke asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			// A binder in this process returns its own IPCInvoke here, which skips marshalling;
			// otherwise a Proxy wraps it.
			IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.vms.IPCInvoke");
			return (queryLocalInterface == null || !(queryLocalInterface instanceof IPCInvoke)) ? (IPCInvoke) new Proxy(iBinder) : (IPCInvoke) queryLocalInterface;
		}

		public static class Proxy implements IPCInvoke{
			public static IPCInvoke defaultImpl;
			public IBinder remote;
			public Proxy(IBinder iBinder) {
				this.remote = iBinder;
			}
			@Override
			public IBinder asBinder() {
				return this.remote;
			}
			@Override
			public Bundle invoke(Bundle bundle, IPCCallback iPCCallback) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.vivo.vms.IPCInvoke");
					if (bundle != null) {
						// The 1 or 0 flag says whether a Bundle follows, and the reply uses the
						// same convention.
						obtain.writeInt(1);
						bundle.writeToParcel(obtain, 0);
					} else {
						obtain.writeInt(0);
					}
					obtain.writeStrongBinder(iPCCallback != null ? iPCCallback.asBinder() : null);
					// transact returns false when the remote does not handle code 1; only then,
					// and only with a default implementation set, does the call go there.
					if (!this.remote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().invoke(bundle, iPCCallback);
					}
					obtain2.readException();
					return obtain2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(obtain2) : null;
				} finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}
		}
	}

}
