/*
 * Guards a long-keyed sparse array with an owner version. Every access uses the array itself as
 * the monitor, so a version check and the write it allows happen as one step. A caller claims the
 * array with transferOwner and then passes that version to each write; reads need no version.
 */
package app.collection;

import android.util.LongSparseArray;

// Mutations only succeed when the caller passes the current version.
public class VersionedSparseArray<E> {
    public final LongSparseArray<E> store = new LongSparseArray<>();
    /**
     * Starts at 0, so callers passing 0 can write until ownership is transferred.
     */
    public long version = 0L;

    /**
     * The version check sits inside the lock, so a concurrent transfer cannot land between check
     * and put.
     */
    public boolean putWithOwner(long key, E item, long oldVersion) {
        synchronized (store) {
            if (version != oldVersion) {
                return false;
            }
            store.put(key, item);
            return true;
        }
    }

    public boolean clearWithOwner(long oldVersion) {
        synchronized (store) {
            if (version != oldVersion) {
                return false;
            }
            store.clear();
            return true;
        }
    }

    /**
     * A negative index from indexOfKey means the key is absent.
     */
    public boolean containsKey(long key) {
        synchronized (store) {
            return store.indexOfKey(key) >= 0;
        }
    }

    public E valueAt(int index) {
        synchronized (store) {
            // An index at or past size gives null instead of reaching the array. A negative index
            // is passed through unchanged.
            return index < store.size() ? store.valueAt(index) : null;
        }
    }

    public E get(long key) {
        synchronized (store) {
            return store.get(key);
        }
    }

    public boolean removeWithOwner(E value, long oldVersion) {
        synchronized (store) {
            if (version != oldVersion) {
                return false;
            }
            // indexOfValue compares with == rather than equals and finds only one matching index,
            // so a value stored under several keys loses one mapping per call.
            int index = store.indexOfValue(value);
            if (index >= 0) {
                store.removeAt(index);
                return true;
            } else {
                return false;
            }
        }
    }

    public int size() {
        synchronized (store) {
            return store.size();
        }
    }

    public boolean transferOwner(long newVersion, long oldVersion) {
        synchronized (store) {
            if (version != oldVersion) {
                return false;
            }
            version = newVersion;
            return true;
        }
    }
}
