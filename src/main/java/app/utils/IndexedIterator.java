/*
 * Base for read-only iterators over indexed sources. Subclasses supply itemAt and size, and next
 * walks indices upward from zero.
 */
package app.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class IndexedIterator<T> implements Iterator<T> {

    private int index;

    public abstract T itemAt(int i);

    public abstract int size();

    @Override
    public boolean hasNext() {
        // Size is read again on every check, so a source that shrinks ends iteration early.
        return index < size();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return itemAt(index++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
