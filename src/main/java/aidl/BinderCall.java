package aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The proxy side of a binder call as the AIDL proxies make it: the data starts with the interface
 * token, the call waits for the answer, the remote side's exception is thrown here, and both
 * parcels are recycled.
 */
public final class BinderCall {

    /** Reads a call's answer from its reply. */
    public interface Answer<R> {
        R read(Parcel reply);
    }

    /** An answer written as an int, non-zero for true. */
    public static final Answer<Boolean> BOOLEAN = reply -> reply.readInt() != 0;

    private BinderCall() {
    }

    /** An answer written as a flag, then the object when the flag is non-zero (null otherwise). */
    public static <R> Answer<R> parcelable(Parcelable.Creator<R> creator) {
        // The flag comes first, so this must mirror a writer that puts 1 or 0 before the object.
        return reply -> reply.readInt() != 0 ? creator.createFromParcel(reply) : null;
    }

    /** A call's data, the interface token of descriptor written. */
    public static Parcel obtain(String descriptor) {
        Parcel data = Parcel.obtain();
        // The token must come first; the stub's enforceInterface reads it back and rejects a call
        // with another descriptor.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends a call that answers nothing. */
    public static void send(IBinder remote, int code, Parcel data) throws RemoteException {
        send(remote, code, data, null);
    }

    /** Sends a call and returns what answer reads from the reply (null without an answer). */
    public static <R> R send(IBinder remote, int code, Parcel data, Answer<R> answer) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous: it blocks until the remote method returns.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote, before the answer is read.
            reply.readException();
            return answer != null ? answer.read(reply) : null;
        } finally {
            // Both parcels are recycled even when the call fails, so a caller must not touch data
            // after passing it in.
            reply.recycle();
            data.recycle();
        }
    }
}
