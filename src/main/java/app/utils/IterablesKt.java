/*
 * Adapts a SortedList for for-each loops. Each iterator() call yields a fresh cursor starting at
 * index zero.
 */
package app.utils;

import androidx.recyclerview.widget.SortedList;

import java.util.Iterator;

public final class IterablesKt {
    public static final <T> Iterable<T> asIterable(SortedList<T> list) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new RecyclerListIterator<>(list);
            }
        };
    }
}
