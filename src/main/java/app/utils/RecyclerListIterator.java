/*
 * Positional iterator over a SortedList, driven by IndexedIterator's index walk.
 */
package app.utils;

import androidx.recyclerview.widget.SortedList;

final class RecyclerListIterator<T> extends IndexedIterator<T> {
    private final SortedList<T> list;

    public RecyclerListIterator(SortedList<T> list) {
        super();
        this.list = list;
    }

    @Override
    public T itemAt(int index) {
        // Items and size come live from the list, so changes during iteration show through.
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
