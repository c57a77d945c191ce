package app.utils;

import androidx.recyclerview.widget.o_2;

import java.util.Iterator;

public final class IterablesKt {
    public static final <T> Iterable<T> asIterable(o_2<T> list) {
        // Each iterator() call starts a fresh walk from index 0, so this can be iterated
        // repeatedly.
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new RecyclerListIterator<>(list);
            }
        };
    }
}
