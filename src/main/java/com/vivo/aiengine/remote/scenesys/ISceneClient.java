/*
 * Defines a Binder interface with four one-way callbacks and the usual Stub and Proxy pair. Stub
 * runs on the receiving side: onTransact checks the interface token, reads the arguments in the
 * order Proxy wrote them, and dispatches by transaction code to the abstract methods. Proxy runs
 * on the calling side, writes the token and arguments into a pooled Parcel and sends it one-way,
 * so no reply is read. Both sides must agree on the codes: 1 onNotify, 2 onJsonResult, 3
 * onServiceReady, 4 onServiceNotReady.
 */
package com.vivo.aiengine.remote.scenesys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISceneClient extends IInterface {
  void onJsonResult(String json, int code) throws RemoteException;
  
  void onNotify(int type, int code, String message) throws RemoteException;
  
  void onServiceNotReady() throws RemoteException;
  
  void onServiceReady() throws RemoteException;
  
  public static abstract class Stub extends Binder implements ISceneClient {
    /**
     * The descriptor is repeated as a literal throughout Stub and Proxy; each copy must match, or
     * enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.vivo.aiengine.remote.scenesys.ISceneClient";
    
    /**
     * These must match the literal codes in onTransact and in each Proxy method's transact call.
     */
    static final int TRANSACTION_onJsonResult = 2;
    
    static final int TRANSACTION_onNotify = 1;
    
    static final int TRANSACTION_onServiceNotReady = 4;
    
    static final int TRANSACTION_onServiceReady = 3;
    
    /**
     * attachInterface lets queryLocalInterface on this object return it, which is how asInterface
     * avoids a Proxy inside one process.
     */
    public Stub() {
      attachInterface(this, "com.vivo.aiengine.remote.scenesys.ISceneClient");
    }
    
    /**
     * Returns null for a null binder, the object itself when the binder is local and implements
     * ISceneClient, and a new Proxy otherwise.
     */
    public static com.vivo.aiengine.remote.scenesys.ISceneClient asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.vivo.aiengine.remote.scenesys.ISceneClient");
      return (iInterface != null && iInterface instanceof com.vivo.aiengine.remote.scenesys.ISceneClient) ? (com.vivo.aiengine.remote.scenesys.ISceneClient)iInterface : new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Nested checks route codes 1 to 4 to their methods; any other code except the interface
      // query goes to Binder's default handling.
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              // 1598968902 is the INTERFACE_TRANSACTION code
              if (code != 1598968902)
                return super.onTransact(code, data, reply, flags); 
              reply.writeString("com.vivo.aiengine.remote.scenesys.ISceneClient");
              return true;
            } 
            // enforceInterface throws SecurityException when the caller's token differs, before
            // any argument is read.
            data.enforceInterface("com.vivo.aiengine.remote.scenesys.ISceneClient");
            onServiceNotReady();
            return true;
          } 
          data.enforceInterface("com.vivo.aiengine.remote.scenesys.ISceneClient");
          onServiceReady();
          return true;
        } 
        data.enforceInterface("com.vivo.aiengine.remote.scenesys.ISceneClient");
        onJsonResult(data.readString(), data.readInt());
        return true;
      } 
      data.enforceInterface("com.vivo.aiengine.remote.scenesys.ISceneClient");
      // Java evaluates arguments left to right, so this reads type, code, then message, matching
      // Proxy.onNotify.
      onNotify(data.readInt(), data.readInt(), data.readString());
      return true;
    }
    
    public static class Proxy implements ISceneClient {
      private IBinder mRemote;
      
      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.vivo.aiengine.remote.scenesys.ISceneClient";
      }
      
      @Override
      public void onJsonResult(String json, int code) throws RemoteException {
        // The Parcel comes from a pool and is returned in finally, even when transact throws.
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.vivo.aiengine.remote.scenesys.ISceneClient");
          parcel.writeString(json);
          parcel.writeInt(code);
          // Flag 1 is FLAG_ONEWAY and the reply is null, so the call returns without waiting for
          // the remote method.
          this.mRemote.transact(2, parcel, null, 1);
          return;
        } finally {
          parcel.recycle();
        } 
      }
      
      @Override
      public void onNotify(int type, int code, String message) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.vivo.aiengine.remote.scenesys.ISceneClient");
          parcel.writeInt(type);
          parcel.writeInt(code);
          parcel.writeString(message);
          // Writes type, code and message in the order onTransact reads them, then sends code 1.
          this.mRemote.transact(1, parcel, null, 1);
          return;
        } finally {
          parcel.recycle();
        } 
      }
      
      @Override
      public void onServiceNotReady() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.vivo.aiengine.remote.scenesys.ISceneClient");
          this.mRemote.transact(4, parcel, null, 1);
          return;
        } finally {
          parcel.recycle();
        } 
      }
      
      @Override
      public void onServiceReady() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.vivo.aiengine.remote.scenesys.ISceneClient");
          // Only the token is sent; swapping code 3 with 4 would invert the two readiness signals.
          this.mRemote.transact(3, parcel, null, 1);
          return;
        } finally {
          parcel.recycle();
        } 
      }
    }
  }
}
