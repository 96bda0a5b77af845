/*
 * Defines a binder interface with two blocking calls: doSth, which carries a string, and
 * registerCallBack, which carries an ILocalServiceCallback. Proxy writes the interface token and
 * the arguments, waits for the reply and rethrows any exception the reply carries. Stub checks the
 * token, reads the arguments in the same order, calls the subclass and writes a no-exception
 * reply. A static default implementation, which can be set only once, handles the calls the remote
 * side does not recognise.
 */
package com.sp.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocalServiceManager extends IInterface {

    public void doSth(String str) throws RemoteException;
    
    public void registerCallBack(ILocalServiceCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements ILocalServiceManager {
        private static final String DESCRIPTOR = "com.sp.sdk.ILocalServiceManager";

        /**
         * Stub and Proxy must use the same codes: doSth is FIRST_CALL_TRANSACTION and
         * registerCallBack is the code after it.
         */
        static final int TRANSACTION_doSth = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallBack = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
	    this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * A binder from the same process that implements the interface is returned as it is; any other
	 * binder is wrapped in a Proxy, and null gives null.
	 */
	public static ILocalServiceManager asInterface(IBinder obj) {
	    if (obj == null) {
		return null;
	    }
	    IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
	    if (iIn == null || !(iIn instanceof ILocalServiceManager)) {
	        return new ILocalServiceManager.Stub.Proxy(obj);
	    }
	    return (ILocalServiceManager) iIn;
	}
	
	public IBinder asBinder() {
	    return this;
	}
	
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	    switch (code) {
	        case INTERFACE_TRANSACTION: {
		    reply.writeString(DESCRIPTOR);
		    return true;
		}
		case TRANSACTION_doSth: {
		    data.enforceInterface(DESCRIPTOR);
		    this.doSth(data.readString());
		    // Marks the reply as successful, so the proxy's readException returns normally.
		    reply.writeNoException();
		    return true;
		}
		case TRANSACTION_registerCallBack: {
		    data.enforceInterface(DESCRIPTOR);
	            // The callback arrives as a raw binder and is turned back into an
	            // ILocalServiceCallback, which is a Proxy when the callback lives in another
	            // process; a null binder gives a null callback.
	            registerCallBack(ILocalServiceCallback.Stub.asInterface(data.readStrongBinder()));
	            reply.writeNoException();
	            return true;
		}
	    }
	    return super.onTransact(code, data, reply, flags);
	}
	
	
        public static class Proxy implements ILocalServiceManager {
	    public static ILocalServiceManager sDefaultImpl;
	    private IBinder mRemote;
	
	    public Proxy(IBinder iBinder) {
	        mRemote = iBinder;
	    }
	
	    public IBinder asBinder() {
	        return mRemote;
	    }
	
	    public String getInterfaceDescriptor() {
	        return DESCRIPTOR;
	    }
	
	    public void doSth(String s) throws RemoteException {
	        Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
		    _data.writeInterfaceToken(DESCRIPTOR);
		    _data.writeString(s);
	
		    boolean _status = mRemote.transact(Stub.TRANSACTION_doSth, _data, _reply, 0);
		    // When transact reports the code as unhandled and a default implementation is set, the
		    // call goes to that implementation instead and the reply is not read.
		    if (!_status && ILocalServiceManager.Stub.getDefaultImpl() != null) {
		        ILocalServiceManager.Stub.getDefaultImpl().doSth(s);
		        return;
		    }
		    // Rethrows here any exception that the remote method wrote into the reply.
		    _reply.readException();
		}
		finally {
		    // Both parcels come from the pool and go back to it in finally, even when transact or
		    // readException throws.
		    _reply.recycle();
		    _data.recycle();
		}
	    }

            @Override
            public void registerCallBack(ILocalServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so that the service can call back into this
                    // process; a null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallBack, _data, _reply, 0);
                    if (!_status && ILocalServiceManager.Stub.getDefaultImpl() != null) {
                        ILocalServiceManager.Stub.getDefaultImpl().registerCallBack(callback);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ILocalServiceManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call made while a value is already set throws IllegalStateException; a null
         * argument is ignored and returns false.
         */
        public static boolean setDefaultImpl(ILocalServiceManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    public static class Default implements ILocalServiceManager {
        @Override
        public void doSth(String s) throws RemoteException {
        }

        @Override
        public void registerCallBack(ILocalServiceCallback callback) throws RemoteException {
        }
        
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
