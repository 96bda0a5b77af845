/*
 * Receives binder calls for the service interface and sends each transaction code to an abstract
 * ISpServiceManager method, so a subclass does the real work. onTransact first checks the
 * interface token. It then reads the arguments from data in the exact order the sending proxy
 * wrote them and calls the method. Most codes then write a no-exception header and the result into
 * reply. Callers get an ISpServiceManager through asInterface: the stub itself when the binder was
 * attached in this process, otherwise an SpServiceProxy. Both sides must therefore agree on every
 * code and on the field order of every parcel.
 */
package com.sp.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.SpActivityObserverStub;
import com.sp.sdk.observer.SpMiscObserverStub;
import com.sp.sdk.observer.SpProcessObserverStub;
import com.sp.sdk.proc.SpNativeProcessRecord;
import com.sp.sdk.proc.SpProcessRecord;
import com.sp.sdk.proc.SpRecentTask;
import com.sp.sdk.protect.SpProtectRecord;
import com.sp.sdk.scene.SpSceneEventRecord;
import com.sp.sdk.scene.observer.SpSystemStateObserverStub;
import com.sp.sdk.speedup.SpeedUpRequestRecord;
import com.sp.sdk.util.ParcelUtils;

import java.util.List;

/**
 * Server side only: every ISpServiceManager method is left to the subclass, and this class handles
 * marshalling and dispatch.
 */
public abstract class SpServiceStub extends Binder implements ISpServiceManager {

    public SpServiceStub() {
        // Attaching this object under the descriptor is what lets queryLocalInterface in
        // asInterface find it; without it even in-process callers would be wrapped in a proxy.
        this.attachInterface(this, "com.vivo.common.SpServer");
    }

    /**
     * Returns null for a null binder and the attached local object when the descriptor matches and
     * it implements ISpServiceManager. In every other case it returns a new SpServiceProxy around
     * the binder.
     */
    public static ISpServiceManager asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.vivo.common.SpServer");
        if (iInterface != null && iInterface instanceof ISpServiceManager) {
            SdkLog.i("local same package");
            return (ISpServiceManager) iInterface;
        }
        SdkLog.i("remote diff package");
        return new SpServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // The framework's descriptor query carries no interface token, so it is answered
            // without enforceInterface.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.vivo.common.SpServer");
                return true;
            }
            // API version
            case 1: {
                // enforceInterface throws SecurityException when the token the sender wrote
                // differs from the descriptor, so a parcel built for another interface is rejected
                // before any argument is read.
                data.enforceInterface("com.vivo.common.SpServer");
                int result = this.getApiVersion();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8001: {
                data.enforceInterface("com.vivo.common.SpServer");
                // readTypedObject returns null when the sender wrote a null marker, so
                // reportAppScene can receive null.
                SpSceneEventRecord record = data.readTypedObject(SpSceneEventRecord.CREATOR);
                this.reportAppScene(record);
                // Nothing is written to reply here, not even writeNoException, so the sending side
                // must not read a status or result for this code.
                return true;
            }
            // ------------------------------------Process Manager-----------------------------------//
            case 2001: {
                data.enforceInterface("com.vivo.common.SpServer");
                String name = ParcelUtils.readString(data);

                // Java evaluates arguments left to right, so the name is read first, then the
                // observer binder, then the string list. asInterface turns the binder into a local
                // or proxied observer.
                boolean result = this.registerProcessObserver(name,
                        SpProcessObserverStub.asInterface(data.readStrongBinder()), data.createStringArrayList());
                reply.writeNoException();
                // Booleans go back as ints, 1 for true and 0 for false.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 2002: {
                data.enforceInterface("com.vivo.common.SpServer");

                boolean result = this.unregisterProcessObserver(SpProcessObserverStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 2003: {
                data.enforceInterface("com.vivo.common.SpServer");
                int _uid = data.readInt();
                // Only exactly 1 counts as true; any other int, such as 2, is read as false.
                boolean needPkg = data.readInt() == 1;

                SpProcessRecord result = this.getProcessRecord(_uid, needPkg);
                reply.writeNoException();
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. writeTypedObject writes a 0
                // marker for a null record, so the caller reads back null rather than an empty
                // object.
                reply.writeTypedObject(result, 1);
                return true;
            }
            case 2004: {
                data.enforceInterface("com.vivo.common.SpServer");
                String _peocessName = ParcelUtils.readString(data);
                boolean needPkg = data.readInt() == 1;

                List<SpProcessRecord> result = this.getProcessRecordByName(_peocessName, needPkg);
                reply.writeNoException();
                // writeTypedList writes length -1 for a null list, so the other side can tell a
                // null result from an empty one.
                reply.writeTypedList(result);
                return true;
            }
            case 2005: {
                data.enforceInterface("com.vivo.common.SpServer");
                boolean needPkg = data.readInt() == 1;

                List<SpProcessRecord> result = this.getForegroundProcessRecord(needPkg);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2006: {
                data.enforceInterface("com.vivo.common.SpServer");
                boolean needPkg = data.readInt() == 1;

                List<SpProcessRecord> result = this.getAllProcessRecord(needPkg);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2007: {
                data.enforceInterface("com.vivo.common.SpServer");
                String pkg = ParcelUtils.readString(data);
                boolean needExtra = data.readInt() == 1;

                // A raw List is passed on to writeTypedList, so each element must be Parcelable at
                // run time for the write to succeed.
                List result = this.getPackageRecord(pkg, needExtra);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2008: {
                data.enforceInterface("com.vivo.common.SpServer");
                int _uid = data.readInt();
                boolean needExtra = data.readInt() == 1;

                List result = this.getPackageRecordByUid(_uid, needExtra);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2009: {
                data.enforceInterface("com.vivo.common.SpServer");
                boolean needExtra = data.readInt() == 1;

                List result = this.getAllPackageRecord(needExtra);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2012: {
                data.enforceInterface("com.vivo.common.SpServer");

                SpRecentTask result = this.getRecentTask();
                reply.writeNoException();
                reply.writeTypedObject(result, 1);
                return true;
            }
            case 2013: {
                data.enforceInterface("com.vivo.common.SpServer");
                String _peocessName = ParcelUtils.readString(data);

                List<SpNativeProcessRecord> result = this.getNativeProcessRecordByName(_peocessName);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            case 2014: {
                data.enforceInterface("com.vivo.common.SpServer");
                int _pid = data.readInt();

                SpNativeProcessRecord result = this.getNativeProcessRecordByPid(_pid);
                reply.writeNoException();
                reply.writeTypedObject(result, 1);
                return true;
            }
            case 2015: {
                data.enforceInterface("com.vivo.common.SpServer");
                boolean all = data.readInt() == 1;

                List<SpNativeProcessRecord> result = this.getAllNativeProcessRecords(all);
                reply.writeNoException();
                reply.writeTypedList(result);
                return true;
            }
            // -------------------------------- Activity Manager -----------------------------------//
            case 3001: {
                data.enforceInterface("com.vivo.common.SpServer");
                String name = ParcelUtils.readString(data);

                boolean result = this.registerActivityObserver(name,
                        SpActivityObserverStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3002: {
                data.enforceInterface("com.vivo.common.SpServer");

                boolean result = this.unregisterActivityObserver(SpActivityObserverStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3003: {
                data.enforceInterface("com.vivo.common.SpServer");

                boolean result = this.isMonkeyTesting();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3004: {
                data.enforceInterface("com.vivo.common.SpServer");
                String pkg = ParcelUtils.readString(data);
                String name = ParcelUtils.readString(data);
                int m = data.readInt();
                int s = data.readInt();
                // The two strings and three ints are passed to setGameSecen unchanged and in read
                // order. The reply holds only the status header.
                int a = data.readInt();

                this.setGameSecen(pkg, name, m, s, a);
                reply.writeNoException();
                return true;
            }
            case 3005: {
                data.enforceInterface("com.vivo.common.SpServer");
                String key = ParcelUtils.readString(data);
                Bundle val = new Bundle();
                // readFromParcel reads a bundle in the layout that Bundle.writeToParcel produces,
                // so the sender must write one here. Unlike readBundle in 6002, val can never come
                // out null.
                val.readFromParcel(data);

                boolean result = this.setBundle(key, val);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3006: {
                data.enforceInterface("com.vivo.common.SpServer");
                String key = ParcelUtils.readString(data);

                Bundle result = this.getBundle(key);
                // After the status header, a null result is replaced by an empty Bundle, so the
                // caller always reads a bundle and never null.
                reply.writeNoException();
                ((result != null) ? result : new Bundle()).writeToParcel(reply, 0);
                return true;
            }
            case 3007: {
                data.enforceInterface("com.vivo.common.SpServer");
                String name = ParcelUtils.readString(data);

                boolean result = this.registerMiscObserver(name,
                        SpMiscObserverStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3008: {
                data.enforceInterface("com.vivo.common.SpServer");

                boolean result = this.unregisterMiscObserver(SpMiscObserverStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // ---------------------------------------Scene Manager-----------------------------------//
            case 5001: {
                data.enforceInterface("com.vivo.common.SpServer");
                String name = ParcelUtils.readString(data);

                // Each list element is decoded with SystemStateRecord.CREATOR, whose layout is
                // major, minor, then a bundle, matching its writeToParcel.
                boolean result = this.registerSystemStateObserver(name,
                        SpSystemStateObserverStub.asInterface(data.readStrongBinder()),
                        data.createTypedArrayList(SpSystemStateManager.SystemStateRecord.CREATOR));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 5002: {
                data.enforceInterface("com.vivo.common.SpServer");

                // Same binder-then-list layout as 5001. If the sender wrote a null list,
                // createTypedArrayList returns null and that null is passed on.
                boolean result = this.unregisterSystemStateObserver(
                        SpSystemStateObserverStub.asInterface(data.readStrongBinder()),
                        data.createTypedArrayList(SpSystemStateManager.SystemStateRecord.CREATOR));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 5003: {
                data.enforceInterface("com.vivo.common.SpServer");
                String pkg = ParcelUtils.readString(data);
                int m = data.readInt();

                int result = this.getSystemState(pkg, m);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // ---------------------------------------SpeedUp Manager-----------------------------------//
            case 6001: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpeedUpRequestRecord record = data.readTypedObject(SpeedUpRequestRecord.CREATOR);
                this.speedUp(record);
                // Like 8001, this code leaves reply empty.
                return true;
            }
            case 6002: {
                data.enforceInterface("com.vivo.common.SpServer");
                // Each call from here on starts with an SpCallerRecord, which is null if the
                // sender wrote a null marker.
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                String sub = ParcelUtils.readString(data);
                // readBundle returns null when the sender wrote a null bundle, so evaluate may get
                // a null extra. Its result goes back as a long.
                Bundle extra2 = data.readBundle();

                long result = this.evaluate(caller, sub, extra2);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 6003: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                int taskId = data.readInt();
                String pkg = ParcelUtils.readString(data);
                int taskFlags = data.readInt();

                boolean result = this.removeTask(caller, taskId, pkg, taskFlags);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 6004: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                int size = data.readInt();
                // Field order here is the caller record, an int, then a string; the int goes to
                // removeTaskForApp as its second argument.
                String pkg = ParcelUtils.readString(data);

                int[] result = this.removeTaskForApp(caller, size, pkg);
                reply.writeNoException();
                // writeIntArray writes length -1 for a null array, so a null result reaches the
                // caller as null.
                reply.writeIntArray(result);
                return true;
            }
            // --------------------------------------Protect Manager---------------------------------//
            case 7001: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                List<SpProtectRecord> protectRecords = data.createTypedArrayList(SpProtectRecord.CREATOR);

                boolean result = this.addProtectList(caller, protectRecords);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 7002: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                List<SpProtectRecord> protectRecords = data.createTypedArrayList(SpProtectRecord.CREATOR);

                boolean result = this.removeProtectList(caller, protectRecords);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 7003: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);

                boolean result = this.removeAllProtect(caller);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // ---------------------------------------Memory-----------------------------------//
            case 9002: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);

                long result = this.acquireAvailableMemory(caller);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case 9001: {
                data.enforceInterface("com.vivo.common.SpServer");
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                // createStringArrayList returns null for a -1 length, so pkgNames may be null.
                List<String> pkgNames = data.createStringArrayList();

                long result = this.acquireCameraMemoryUsage(caller, pkgNames);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            default: {
                // Unrecognised codes go to Binder.onTransact, which handles the framework's own
                // transactions and returns false for the rest, so the caller sees the call as
                // unhandled.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
