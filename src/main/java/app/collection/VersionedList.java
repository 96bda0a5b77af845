/*
 * Wraps a copy-on-write list with a long version stamp that gates writes. Plain mutations pass
 * only while the stamp is 0, and the owner variants pass only when the caller's value equals it.
 * transferOwner swaps the stamp under the same monitor as the gated writes, so a transfer can
 * never fall between a write's check and the write itself. Reads go straight to the list without
 * taking the monitor.
 */
package app.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import log2.Logger;

// Unversioned mutations only succeed while the version is 0; the *IfVersion/*WithOwner variants need the matching version (the owner id).
public class VersionedList<E> {
    /**
     * CopyOnWriteArrayList lets readers and iterators run without the monitor, and each iterator
     * sees the list as it was when the iterator was created.
     */
    public final CopyOnWriteArrayList<E> items = new CopyOnWriteArrayList<>();
    /**
     * 0 means unowned. Any other value is the owner id a caller must pass in order to write.
     */
    public long version = 0L;

    public VersionedList() {
    }

    public synchronized boolean insert(int index, E item){
        if (version != 0L) {
            return false;
        } else {
            // An index outside 0..size makes the list throw IndexOutOfBoundsException, and the
            // monitor is released as the exception leaves.
            items.add(index, item);
            return true;
        }
    }

    public synchronized boolean add(E item) {
        if (version != 0L) {
            return false;
        } else {
            items.add(item);
            return true;
        }
    }

    /**
     * With oldVersion 0 this acts the same as add.
     */
    public synchronized boolean addIfVersion(E item, long oldVersion) {
        if (version != oldVersion) {
            return false;
        }
        items.add(item);
        return true;
    }

    public synchronized boolean clear() {
        if(version == 0L) {
            items.clear();
            return true;
        }else{
            return false;
        }
    }

    /**
     * The form the model calls: its owner id is the version the list is stamped with.
     */
    public boolean addWithOwner(E item, long owner) {
        return addIfVersion(item, owner);
    }

    public synchronized boolean clearWithOwner(long oldVersion) {
        if (version != oldVersion) {
            return false;
        }
        items.clear();
        return true;
    }

    public boolean contains(E item) {
        return items.contains(item);
    }

    public E get(int index) {
        try {
            // A negative index passes this check and the list throws. The catch logs the exception
            // and the method returns null, the same result as for an index at or past size.
            if (index < items.size()) {
                return items.get(index);
            }
        } catch (Exception e) {
            Logger.debugWithThrowable("Launcher.DataArrayList", "get e =", e);
        }
        return null;
    }

    /**
     * The same as get: null for an index past the end.
     */
    public E getOrNull(int index) {
        return get(index);
    }

    /**
     * The live backing list, the same one getItems returns.
     */
    public List<E> getList() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

   public CopyOnWriteArrayList<E> getItems(){
        return this.items;
   }

    public boolean isEmpty() {
        return (items.size() == 0);
    }


    public Iterator<E> iterator() {
        return items.iterator();
    }

    public synchronized E removeAt(int index) {
        if (version != 0L) {
            return null;
        }
        // Unlike get, an out-of-range index throws here instead of yielding null. Null here means
        // only that the version was nonzero.
        return items.remove(index);
    }

    public synchronized boolean remove(E item) {
        if (version != 0L) {
            return false;
        }else{
           // Returns true even when the item was absent; the result reports only whether the
           // version allowed the write.
           items.remove(item);
           return true;
        }
    }

    public synchronized boolean removeWithOwner(E item, long oldVersion) {
        if (version != oldVersion) {
            return false;
        }
        // As in remove, true means the version matched, not that the item was found.
        items.remove(item);
        return true;
    }

    public int size() {
        return items.size();
    }

    public void sort(Comparator<E> comparator) {
        if (null == comparator) {
            return;
        }
        // A null comparator leaves the order unchanged instead of falling back to natural
        // ordering.
        Collections.sort(items, comparator);
    }

    /**
     * Compare-and-set on the version, under the same lock as the writes, so only one thread can
     * pass the check.
     */
    public synchronized boolean transferOwner(long newVersion, long oldVersion) {
        if (version != oldVersion) {
            return false;
        }
        // Example: transferOwner(42, 0) on a fresh list sets version 42. After that, plain add
        // fails and addWithOwner(x, 42) succeeds until transferOwner(0, 42) hands the list back.
        version = newVersion;
        return true;
    }

    /**
     * The new list starts at version 0, so plain writes work on it. A null argument gives an empty
     * list.
     */
    public VersionedList(ArrayList<E> other) {
        if (other != null) {
            items.addAll(other);
        }
    }

    public VersionedList(VersionedList<E> other) {
        if (other != null) {
            // Copies element by element. The source's version is not carried over, so the copy
            // starts unowned.
            for (int i = 0; i < other.size(); ++i) {
                items.add(other.get(i));
            }
        }
    }
}
