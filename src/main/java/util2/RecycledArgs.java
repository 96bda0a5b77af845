/*
 * Reusable argument holder kept in a static pool of at most ten instances, linked through next and
 * guarded by sPoolLock. obtain() pops a pooled instance or allocates a new one. recycle() clears
 * every field and pushes the instance back if there is room, otherwise leaving it to the garbage
 * collector. An instance must not be touched after recycle(), since obtain() may hand it to
 * another caller.
 */
package util2;

public final class RecycledArgs {

    public int refCount = 0;

    public Object arg1;
    public Object arg2;
    public Object arg3;
    public Object arg4;
    public Object arg5;
    public Object arg6;
    public Object arg7;
    public Object arg8;
    public Object arg9;
    public int intArg1;
    public int intArg2;
    public int intArg3;
    public int intArg4;
    public int intArg5;
    public int intArg6;

    public RecycledArgs next;

    public static Object sPoolLock = new Object();

    public static RecycledArgs sPool;

    public static int sPoolSize = 0;

    private static final int MAX_POOL_SIZE = 10;

    /**
     * Set while the instance sits in the pool; recycle() throws while it is set, which catches a
     * second recycle of a pooled instance.
     */
    public boolean inPool;

    public static RecycledArgs obtain() {
        synchronized (sPoolLock) {
            // sPoolSize tracks the list length, so a positive size means sPool is non-null.
            if (sPoolSize > 0) {
                RecycledArgs m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.inPool = false;
                sPoolSize--;
                return m;
            }
        }
        return new RecycledArgs();
    }

    public final void clear() {
        arg1 = null;
        arg2 = null;
        arg3 = null;
        arg4 = null;
        arg5 = null;
        arg6 = null;
        arg7 = null;
        arg8 = null;
        arg9 = null;
        intArg1 = 0;
        intArg2 = 0;
        intArg3 = 0;
        intArg4 = 0;
        intArg5 = 0;
        intArg6 = 0;
    }

    public void recycle() {
        synchronized (this) {
            // if reference count not zero ,do nothing.
            if (refCount != 0) {
                return;
            }
        }
        synchronized (sPoolLock) {
            if (inPool) {
                throw new IllegalStateException("Already recycled.");
            }
            clear();
            // When ten instances are already pooled, this one is cleared but not linked in, and
            // inPool stays false.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                inPool = true;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String toString() {
        return "SomeArgs{"
                + "arg1=" + arg1
                + ", arg2=" + arg2
                + ", arg3=" + arg3
                + ", arg4=" + arg4
                + ", arg5=" + arg5
                + ", arg6=" + arg6
                + ", arg7=" + arg7
                + ", arg8=" + arg8
                + ", arg9=" + arg9
                + ", argi1=" + intArg1
                + ", argi2=" + intArg2
                + ", argi3=" + intArg3
                + ", argi4=" + intArg4
                + ", argi5=" + intArg5
                + ", argi6=" + intArg6
                + '}';
    }
}
