/*
 * Defines a Binder interface for driving a recents view from another process. Callers pass
 * animation and swipe progress, task identifiers, focus and visibility flags, and query task
 * rects, bitmaps and state. The nested Stub is the receiving side: a subclass implements the
 * interface methods. onTransact decodes each incoming Parcel by transaction code, checks the
 * interface token, reads the arguments in a fixed order and calls the matching method. Only
 * methods that return a value write a reply; the others leave the reply Parcel untouched. Argument
 * order and encoding in every case must stay in step with whatever writes the Parcel.
 */
package com.vivo.upslide.recents.aidl;

/**
 * Remote interface for calling into the launcher's recents.
 */
public interface ILauncherServiceForRecents extends android.os.IInterface
{
    /**
     * Binder stub that dispatches incoming transactions to the implementation.
     */
    public static abstract class Stub extends android.os.Binder implements ILauncherServiceForRecents {
        /**
         * Interface token, written back for INTERFACE_TRANSACTION. Every call case checks it with
         * enforceInterface, which throws instead of dispatching when a Parcel was built for
         * another interface.
         */
        private static final java.lang.String DESCRIPTOR = "com.vivo.upslide.recents.aidl.ILauncherServiceForRecents";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets a queryLocalInterface lookup with the same token,
            // in the same process, get this object directly and skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case reads values in exactly the order and types the caller wrote them. Reading
            // a float where an int was written, or skipping a value, shifts every later read.
            switch (code) {
                // This framework query asks which interface this object is, so it is answered with
                // the token and not checked against it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setAnimationProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    // No reply is written for void methods, so the caller receives nothing back
                    // beyond the transaction itself.
                    this.setAnimationProgress(_arg0);
                    return true;
                }
                case TRANSACTION_finishTransition: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finishTransition();
                    return true;
                }
                case TRANSACTION_setSwipeProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    this.setSwipeProgress(_arg0);
                    return true;
                }
                case TRANSACTION_startTransition: {
                    // Reads fling, then velocity as floats, then duration as a long, in the order
                    // startTransition declares them.
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    float _arg1;
                    _arg1 = data.readFloat();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.startTransition(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getTaskRect: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    // Booleans travel as ints: any non-zero value reads as true, and 0 reads as
                    // false.
                    _arg2 = (0 != data.readInt());
                    android.graphics.Rect _result = this.getTaskRect(_arg0, _arg1, _arg2);
                    // The no-exception header goes first, so a reader finds the status before the
                    // result.
                    reply.writeNoException();
                    // A leading 1 or 0 says whether a Rect follows, so a null result is sent as
                    // the single flag 0.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as being written as a
                        // return value rather than an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_preloadTask: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.preloadTask(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_startTask: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.startTask(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_resetState: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetState();
                    return true;
                }
                case TRANSACTION_getTaskBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    android.graphics.Bitmap _result = this.getTaskBitmap(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Same presence-flag scheme as getTaskRect: 1 followed by the Bitmap, or 0
                    // alone for null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_animateTaskMove: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the task index as an int, then progress and velocity as floats, then
                    // duration as a long.
                    int _arg0;
                    _arg0 = data.readInt();
                    float _arg1;
                    _arg1 = data.readFloat();
                    float _arg2;
                    _arg2 = data.readFloat();
                    long _arg3;
                    _arg3 = data.readLong();
                    this.animateTaskMove(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_isOverviewShown: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isOverviewShown();
                    reply.writeNoException();
                    // True is sent as 1 and false as 0, matching how boolean arguments are read
                    // above.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setRecentsTouchable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setRecentsTouchable(_arg0);
                    return true;
                }
                case TRANSACTION_setTaskFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // The task index is read first and the focus flag second, in that fixed order.
                    _arg1 = (0 != data.readInt());
                    this.setTaskFocus(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_setTaskListVisible: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setTaskListVisible(_arg0);
                    return true;
                }
                case TRANSACTION_setTaskOrder: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    // Builds a new list from the Parcel. A null list written by the caller arrives
                    // as null, not as an empty list.
                    _arg0 = data.createStringArrayList();
                    this.setTaskOrder(_arg0);
                    return true;
                }
                case TRANSACTION_isAnimating: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAnimating();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isRecentsVisible: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRecentsVisible();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setInteractive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setInteractive(_arg0);
                    return true;
                }
            }
            // Unmatched codes go to Binder's default handling, which covers the framework's own
            // codes and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The codes are the distinct offsets 1 through 18 from FIRST_CALL_TRANSACTION. The switch
         * matches on these values, not on declaration order, so finishTransition is +2 even though
         * it is declared after startTransition.
         */
        static final int TRANSACTION_setAnimationProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setSwipeProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startTransition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_finishTransition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getTaskRect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_preloadTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_startTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_resetState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getTaskBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_animateTaskMove = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_isOverviewShown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setRecentsTouchable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setTaskFocus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setTaskListVisible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setTaskOrder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_isAnimating = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_isRecentsVisible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_setInteractive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    /**
     * Sets the transition animation progress.
     */
    void setAnimationProgress(float progress) throws android.os.RemoteException;

    /**
     * Sets the swipe progress.
     */
    void setSwipeProgress(float progress) throws android.os.RemoteException;

    /**
     * Sent as float, float, long. It is one-way in effect, since the stub writes no reply for it.
     */
    void startTransition(float fling, float velocity, long animDuration) throws android.os.RemoteException;

    /**
     * Finishes the transition.
     */
    void finishTransition() throws android.os.RemoteException;

    /**
     * Gets the rect for the given task.
     */
    android.graphics.Rect getTaskRect(java.lang.String pkgName, java.lang.String cls, boolean isDocument) throws android.os.RemoteException;

    /**
     * Preloads the given task.
     */
    void preloadTask(java.lang.String pkgName, java.lang.String cls, boolean isDocument) throws android.os.RemoteException;

    /**
     * Starts the given task.
     */
    void startTask(java.lang.String pkgName, java.lang.String cls, boolean isDocument) throws android.os.RemoteException;

    /**
     * Resets the state.
     */
    void resetState() throws android.os.RemoteException;

    /**
     * Returns the Bitmap behind a presence flag; null is sent as the flag 0 alone.
     */
    android.graphics.Bitmap getTaskBitmap(java.lang.String pkgName, java.lang.String cls, boolean isDocument) throws android.os.RemoteException;

    /**
     * Sent as int, float, float, long.
     */
    void animateTaskMove(int taskIndex, float progress, float velocity, long animationDuration) throws android.os.RemoteException;

    /**
     * Answered with writeNoException followed by 1 or 0.
     */
    boolean isOverviewShown() throws android.os.RemoteException;

    /**
     * The flag is sent as an int, where non-zero means touchable. No reply is written.
     */
    void setRecentsTouchable(boolean touchable) throws android.os.RemoteException;

    /**
     * The index is written before the flag; the stub reads them in that order.
     */
    void setTaskFocus(int taskIndex, boolean focus) throws android.os.RemoteException;

    /**
     * The flag is sent as an int. No reply is written.
     */
    void setTaskListVisible(boolean taskListVisible) throws android.os.RemoteException;

    /**
     * Sent as a string list; the stub rebuilds it as a new ArrayList.
     */
    void setTaskOrder(java.util.List<java.lang.String> taskOrder) throws android.os.RemoteException;

    /**
     * Returns whether recents is animating.
     */
    boolean isAnimating() throws android.os.RemoteException;

    /**
     * Answered with writeNoException followed by 1 for visible or 0 otherwise.
     */
    boolean isRecentsVisible() throws android.os.RemoteException;

    /**
     * The flag is sent as an int, where non-zero means interactive. No reply is written.
     */
    void setInteractive(boolean interactive) throws android.os.RemoteException;
}
