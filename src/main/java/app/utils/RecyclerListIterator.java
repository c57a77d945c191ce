package app.utils;

import androidx.recyclerview.widget.o_2;

final class RecyclerListIterator<T> extends IndexedIterator<T> {
    private final o_2<T> list;

    public RecyclerListIterator(o_2<T> list) {
        super();
        this.list = list;
    }

    @Override
    public T itemAt(int index) {
        // Reads go straight to the held list on each call, with nothing cached here.
        return list.a(index);
    }

    @Override
    public int size() {
        return list.b();
    }
}
