/*
 * Client-side binder proxy that turns each ISpServiceManager call into a hand-built transaction on
 * one remote IBinder. Every method obtains a data parcel and writes the interface token first,
 * then its arguments in a fixed order, then sends a numeric transaction code. Two-way calls also
 * read the exception header and then the typed result from a reply parcel. Argument order, types
 * and codes form the wire contract with the service, so any change must be matched on the
 * receiving side. Failures are logged through SdkLog and turned into a fallback return value, and
 * both parcels are recycled in finally blocks on every path.
 */
package com.sp.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.ISpActivityObserver;
import com.sp.sdk.observer.ISpMiscObserver;
import com.sp.sdk.observer.ISpNativeProcessObserver;
import com.sp.sdk.observer.ISpProcessObserver;
import com.sp.sdk.proc.SpNativeProcessRecord;
import com.sp.sdk.proc.SpPackageRecord;
import com.sp.sdk.proc.SpProcessRecord;
import com.sp.sdk.proc.SpRecentTask;
import com.sp.sdk.protect.SpProtectRecord;
import com.sp.sdk.scene.SpSceneEventRecord;
import com.sp.sdk.scene.observer.ISpSystemStateObserver;
import com.sp.sdk.speedup.SpeedUpRequestRecord;
import com.sp.sdk.util.ParcelUtils;

import java.util.List;

/**
 * Keeps no state beyond the remote binder; each call obtains its own parcels, so concurrent calls
 * never share a request or reply buffer.
 */
public class SpServiceProxy implements ISpServiceManager {
    /**
     * Target of every transaction, set once in the constructor and never reassigned; it is not
     * checked for null, so a null binder fails at each transact call.
     */
    private final IBinder mRemote;

    public SpServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder rather than a local object, as a binder proxy does.
        return mRemote;
    }

    /**
     * 获取服务端API版本号
     * @return 版本号，若连接服务失败则返回-1
     */
    @Override
    public int getApiVersion() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Stays -1 unless transact, readException and readInt all succeed, because res is assigned
        // only after all three.
        int res = -1;
        try {
            // The token comes before any argument in every request so the receiver can check which
            // interface the call is for before reading the payload.
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // FIRST_CALL_TRANSACTION is 1, so this call uses code 1, outside the four-digit codes
            // used by the other methods.
            mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 0, data, reply, 0);
            // Consumes the status header the service writes before its result; a service-side
            // exception is rethrown here and then logged by the catch, leaving -1.
            reply.readException();
            res = reply.readInt();
        } catch (Exception e) {
            SdkLog.e("getApiVersion failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /******************************************
     *               Speed                    *
     *****************************************/

    @Override
    public void speedUp(SpeedUpRequestRecord record) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // writeTypedObject writes a 0 marker for a null record and otherwise a 1 marker
            // followed by the record's fields, so null is a valid argument on the wire.
            data.writeTypedObject(record, 0);
            // FLAG_ONEWAY with a null reply makes the call return once the transaction is handed
            // off; no result or service-side exception ever comes back, and only a local
            // RemoteException is logged.
            mRemote.transact(6001, data, null,
                    IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("speedUp failed!", e);
        } finally {
            // Only the data parcel is obtained for a one-way call, so only it is recycled.
            data.recycle();
        }
    }

    @Override
    public void setGameSecen(String name, String secene, int uid, int action, int powermode) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Two strings, then uid, action and powermode as ints; the service must read them in
            // exactly this order.
            ParcelUtils.writeString(data, name);
            ParcelUtils.writeString(data, secene);
            data.writeInt(uid);
            data.writeInt(action);
            data.writeInt(powermode);
            // Two-way call with no result value: the reply is read only for its exception header,
            // so a failure is visible only in the log.
            mRemote.transact(3004, data, reply, 0 );
            reply.readException();
        } catch (Exception e) {
            SdkLog.e("setGameSecen failed.", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public SpRecentTask getRecentTask() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            mRemote.transact(2012, data, reply, 0);
            reply.readException();
            // readTypedObject yields null when the service wrote a 0 marker, so null means either
            // no task or a caught failure; the record is built before finally recycles the reply.
            return reply.readTypedObject(SpRecentTask.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getRecentTask failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public boolean removeTask(SpCallerRecord caller, int pid, String pkgName, int reason) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // The caller record goes first, then pid, package name and reason, each in the order
            // the service reads them.
            data.writeTypedObject(caller, 0);
            data.writeInt(pid);
            ParcelUtils.writeString(data, pkgName);
            data.writeInt(reason);
            mRemote.transact(6003, data, reply, 0);
            reply.readException();
            // The result travels as an int flag: any nonzero value, such as 1 or 2, becomes true
            // and only 0 becomes false.
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("removeTask failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public int[] removeTaskForApp(SpCallerRecord caller, int uid, String pkgName) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Empty array is the fallback when transact fails; a successful reply replaces it.
        int[] res = new int[0];
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(caller, 0);
            data.writeInt(uid);
            ParcelUtils.writeString(data, pkgName);
            mRemote.transact(6004, data, reply, 0);
            reply.readException();
            // createIntArray reads a length and then that many ints; a negative length yields
            // null, so a successful call can still return null even though the fallback is empty.
            res = reply.createIntArray();
        } catch (RemoteException e) {
            SdkLog.e("removeTaskForApp failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public long evaluate(SpCallerRecord caller, String type, Bundle extra) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(caller, 0);
            ParcelUtils.writeString(data, type);
            // writeBundle writes a -1 length for a null extra, so null is carried as-is here,
            // unlike setBundle, which substitutes an empty Bundle.
            data.writeBundle(extra);
            mRemote.transact(6002, data, reply, 0);
            reply.readException();
            // Returning inside try still runs finally, and the long is already read, so recycling
            // does not affect it.
            return reply.readLong();
        } catch (RemoteException e) {
            SdkLog.e("evaluate failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        // Reached only after a RemoteException is caught, because the successful path returns from
        // inside try.
        return -1L;
    }

    /******************************************
     *            System Event                *
     *****************************************/
    @Override
    public void reportAppScene(SpSceneEventRecord record) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(record, 0);
            // One-way like speedUp: the scene record is sent with no reply and no confirmation
            // that it was handled.
            mRemote.transact(8001, data, null,
            IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            SdkLog.e("reportAppScene failed!", e);
        } finally {
            data.recycle();
        }
    }

    /******************************************
     *            System State                *
     *****************************************/
    @Override
    public boolean registerSystemStateObserver(String name, ISpSystemStateObserver observer,
                                               List<SpSystemStateManager.SystemStateRecord> mList) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            // The observer travels as its binder so the service can call back into this process; a
            // null observer is written as a null binder instead of throwing here.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            // writeTypedList writes -1 for a null list, otherwise the element count followed by
            // each record.
            data.writeTypedList(mList);
            mRemote.transact(5001, data,
            reply, 0);
            reply.readException();
            // Nonzero means registered; 0 or a caught RemoteException both give false.
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("registerSceneEventObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean unregisterSystemStateObserver(ISpSystemStateObserver observer,
                                                 List<SpSystemStateManager.SystemStateRecord> mList) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Same layout as registration without the name: observer binder first, then the record
            // list.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            data.writeTypedList(mList);
            mRemote.transact(5002, data,
            reply, 0);
            reply.readException();
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("unregisterSceneEventObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public int getSystemState(String name, int state) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // 0 is the fallback on a RemoteException, so a real state of 0 and a failed call look the
        // same to the caller.
        int res = 0;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            // The state argument follows the name as a plain int in the request.
            data.writeInt(state);
            mRemote.transact(5003, data, reply, 0);
            reply.readException();
            res = reply.readInt();
        } catch (RemoteException e) {
            SdkLog.e("getSystemState failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /******************************************
     *            Protect                     *
     *****************************************/
    @Override
    public boolean addProtectList(SpCallerRecord caller, List<SpProtectRecord> protectList) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(caller, 0);
            // The caller record precedes the protect list; a null list is written as a -1 count.
            data.writeTypedList(protectList);
            mRemote.transact(7001, data, reply, 0);
            reply.readException();
            // Any nonzero reply counts as success.
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("addProtectList " + caller.callingPkgName + " failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean removeProtectList(SpCallerRecord caller, List<SpProtectRecord> protectList) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(caller, 0);
            // Same request layout as addProtectList; only the transaction code differs.
            data.writeTypedList(protectList);
            mRemote.transact(7002, data, reply, 0);
            reply.readException();
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("removeProtectList " + caller.callingPkgName + " failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean removeAllProtect(SpCallerRecord caller) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the caller record is sent; the service decides what to clear from it.
            data.writeTypedObject(caller, 0);
            mRemote.transact(7003, data, reply, 0);
            reply.readException();
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("removeAllProtect " + caller.callingPkgName + " failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /******************************************
     *           Snapshot Record              *
     *****************************************/
    @Override
    public SpProcessRecord getProcessRecord(int pid, boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeInt(pid);
            // The boolean is encoded as 1 or 0 because these requests carry flags as ints, and the
            // service reads it after the pid.
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2003, data, reply, 0);
            reply.readException();
            // A 0 marker from the service yields null, so the caller cannot tell "no such process"
            // from a logged failure.
            return reply.readTypedObject(SpProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getProcessRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpPackageRecord> getAllPackageRecord(boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the flag is sent, with no filter argument.
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2009, data, reply, 0);
            reply.readException();
            // createTypedArrayList returns null for a negative count and a new list otherwise, so
            // null means an absent list or a caught failure.
            return reply.createTypedArrayList(SpPackageRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getAllPackageRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getAllProcessRecord(boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Same request layout as getAllPackageRecord, but the reply is decoded as process
            // records.
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2006, data, reply, 0);
            reply.readException();
            // The reply must hold SpProcessRecord entries in the CREATOR's read order, or decoding
            // misreads every later field.
            return reply.createTypedArrayList(SpProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getAllProcessRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getForegroundProcessRecord(boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the flag is sent; which processes count as foreground is decided by the
            // service.
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2005, data, reply,
            0);
            reply.readException();
            return reply.createTypedArrayList(SpProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getForegroundProcessRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpProcessRecord> getProcessRecordByName(String processName, boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // The process name comes before the flag, the reverse of getProcessRecord, where an
            // int pid leads.
            ParcelUtils.writeString(data, processName);
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2004, data, reply, 0);
            reply.readException();
            // A list is returned because one name can match several processes.
            return reply.createTypedArrayList(SpProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getProcessRecordByName failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpPackageRecord> getPackageRecord(String isolatedTag, boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Same string-then-flag layout as getProcessRecordByName, but decoded as package
            // records.
            ParcelUtils.writeString(data, isolatedTag);
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2007, data, reply, 0);
            reply.readException();
            return reply.createTypedArrayList(SpPackageRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getPackageRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpPackageRecord> getPackageRecordByUid(int uid, boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Two ints, uid then flag; swapping them would make the service read the flag as a
            // uid.
            data.writeInt(uid);
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2008, data, reply, 0);
            reply.readException();
            return reply.createTypedArrayList(SpPackageRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getPackageRecordByUid failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public boolean registerMiscObserver(String name, ISpMiscObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            // Name first, then the observer binder; a null observer is sent as a null binder.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            mRemote.transact(3007, data, reply, 0);
            reply.readException();
            // Nonzero means the observer was accepted.
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("registerMiscObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean unregisterMiscObserver(ISpMiscObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the observer binder is sent to identify which registration to drop.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            mRemote.transact(3008, data, reply, 0);
            reply.readException();
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("unregisterMiscObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean registerProcessObserver(String name, ISpProcessObserver observer,
                                           List<String> pkgNames) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            // writeStringList writes -1 for a null list, otherwise the count and each name, after
            // the observer binder.
            data.writeStringList(pkgNames);
            mRemote.transact(2001, data, reply, 0);
            reply.readException();
            // Any nonzero reply counts as registered.
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean unregisterProcessObserver(ISpProcessObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // No package list is sent; only the observer binder identifies the registration.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            mRemote.transact(2002, data, reply,
            0);
            reply.readException();
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean registerNativeProcessObserver(String name, ISpNativeProcessObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            // The null check keeps asBinder from being called on a null observer.
            data.writeStrongBinder((null != observer) ? observer.asBinder() : null);
            mRemote.transact(2010, data,
            reply, 0);
            reply.readException();
            // Only RemoteException is caught, so runtime exceptions rethrown by readException
            // reach the caller.
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("registerNativeProcessObserver failed!", e);
        } finally {
            // Recycling order does not matter, because the two parcels are independent.
            data.recycle();
            reply.recycle();
        }
        return res;
    }

    @Override
    public boolean unregisterNativeProcessObserver(ISpNativeProcessObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Mirrors registration without the name.
            data.writeStrongBinder((null != observer) ? observer.asBinder() : null);
            mRemote.transact(2011, data,
            reply, 0);
            reply.readException();
            // Nonzero means the observer was removed.
            res = (0 != reply.readInt());
        } catch (RemoteException e) {
            SdkLog.e("registerNativeProcessObserver failed!", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return res;
    }

    @Override
    public List<SpNativeProcessRecord> getAllNativeProcessRecords(boolean isUnsafe) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // The flag is the only argument, as in getAllProcessRecord, but a different code
            // returns native records.
            data.writeInt(isUnsafe ? 1 : 0);
            mRemote.transact(2015, data, reply,
            0);
            reply.readException();
            // The reply must be read with SpNativeProcessRecord's CREATOR; a process-record
            // CREATOR would misread the layout.
            return reply.createTypedArrayList(SpNativeProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getAllProcessRecord failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public List<SpNativeProcessRecord> getNativeProcessRecordByName(String processName) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Unlike the Java process lookup by name, no flag follows the name.
            ParcelUtils.writeString(data, processName);
            mRemote.transact(2013, data,
            reply, 0);
            reply.readException();
            // Several native processes can share a name, hence a list.
            return reply.createTypedArrayList(SpNativeProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getProcessRecordByName failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    @Override
    public SpNativeProcessRecord getNativeProcessRecordByPid(int pid) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the pid is sent, with no flag.
            data.writeInt(pid);
            mRemote.transact(2014, data,
            reply, 0);
            reply.readException();
            // A 0 marker gives null when no native process has that pid.
            return reply.readTypedObject(SpNativeProcessRecord.CREATOR);
        } catch (Exception e) {
            SdkLog.e("getProcessRecordByName failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }

    /******************************************
     *                Activity                *
     *****************************************/

    @Override
    public boolean registerActivityObserver(String name, ISpActivityObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            // Name, then the observer binder, the same layout as the other register calls.
            data.writeStrongBinder((null != observer) ? observer.asBinder() : null);
            mRemote.transact(3001, data,
            reply, 0);
            reply.readException();
            // Any nonzero reply counts as registered.
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("registerActivityObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean unregisterActivityObserver(ISpActivityObserver observer) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the observer binder is sent.
            data.writeStrongBinder((null != observer) ? observer.asBinder() : null);
            mRemote.transact(3002, data, reply,
            0);
            reply.readException();
            // Any nonzero reply counts as removed.
            res = (0 != reply.readInt());
        } catch (Exception e) {
            SdkLog.e("registerActivityObserver failed!", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean isMonkeyTesting() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Sends no arguments beyond the token.
            mRemote.transact(3003, data, reply, 0);
            reply.readException();
            // Only exactly 1 counts as true, unlike the register methods where any nonzero value
            // does; a reply of 2 gives true there but false here.
            res = (1 == reply.readInt());
        } catch (Exception e) {
            SdkLog.e("isMonkeyTesting failed.", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /******************************************
     *               Common                   *
     *****************************************/

    @Override
    public Bundle getBundle(String name) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // A fresh Bundle is the fallback, so this method never returns null; a failed call yields
        // an empty bundle.
        Bundle res = new Bundle();
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            ParcelUtils.writeString(data, name);
            mRemote.transact(3006, data, reply, 0);
            reply.readException();
            // readFromParcel reads the bundle in Bundle's own layout with no null marker, the same
            // layout setBundle writes.
            res.readFromParcel(reply);
        } catch (Exception e) {
            SdkLog.e("getBundle failed.", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public boolean setBundle(String name, Bundle extra) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean res = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // The name is followed by the bundle written by the instance itself, which has no null
            // form, so a null extra is replaced with an empty Bundle first.
            ParcelUtils.writeString(data, name);
            (null == extra ? new Bundle() : extra).writeToParcel(data, 0);
            mRemote.transact(3005, data, reply, 0);
            reply.readException();
            // As with isMonkeyTesting, only a reply of exactly 1 means success.
            res = (1 == reply.readInt());
        } catch (Exception e) {
            SdkLog.e("setBundle failed.", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public long acquireCameraMemoryUsage(SpCallerRecord caller, List<String> pkgList) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // -1 is returned when a RemoteException is caught, and stays -1 unless readLong succeeds.
        long res = -1;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(caller, 0);
            // The package names follow the caller record; a null list is written as a -1 count.
            data.writeStringList(pkgList);
            mRemote.transact(9001, data, reply,
            0);
            reply.readException();
            // The reply carries the usage as a single long read after the status header.
            res = reply.readLong();
        } catch (RemoteException e) {
            SdkLog.e("acquireCameraMemoryUsage " + caller.callingPkgName + " failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    @Override
    public long acquireAvailableMemory(SpCallerRecord caller) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // -1 is the fallback; only a successful readLong replaces it.
        long res = -1;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            // Only the caller record is sent, with no package filter.
            data.writeTypedObject(caller, 0);
            mRemote.transact(9002, data, reply, 0);
            reply.readException();
            res = reply.readLong();
        } catch (RemoteException e) {
            SdkLog.e("acquireAvailableMemory " + caller.callingPkgName + " failed: " + e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

}
