/*
 * Adds a key-presence test and a value iterator to the platform's long-keyed sparse array. The
 * iterator walks indices downward, so removing through it shifts only entries it has already
 * visited.
 */
package app.collection;

import android.util.LongSparseArray;

import java.util.Iterator;

public class IterableSparseArray<E> extends LongSparseArray<E> implements Iterable<E> {
    @Override
    public IterableSparseArray<E> clone() {
        // The cast holds because the inherited clone copies through Object.clone, which keeps the
        // runtime class.
        return (IterableSparseArray<E>) super.clone();
    }

    public boolean hasKey(long key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    // Walks the values from the last index down to the first.
    public class ValueIterator implements Iterator<E> {
        public int position;

        public ValueIterator() {
            // An empty array starts at -1, so hasNext is false at once.
            position = IterableSparseArray.this.size() - 1;
        }

        @Override
        public boolean hasNext() {
            return position >= 0;
        }

        @Override
        public E next() {
            return IterableSparseArray.this.valueAt(position--);
        }

        @Override
        public void remove() {
            // next() has already moved past the returned element
            IterableSparseArray.this.removeAt(position + 1);
        }
    }
}
