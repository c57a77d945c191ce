/*
 * Checks IterablesKt.asIterable over an androidx SortedList. Each iteration starts from the first
 * element and sees items added since the last one, iterators refuse remove, and next past the end
 * throws NoSuchElementException. The callbacks are empty because only the ordering matters here.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IterablesKtTest {

    /**
     * Collects one full pass, so passes can be compared as lists.
     */
    private static List<Integer> walk(Iterable<Integer> items) {
        List<Integer> out = new ArrayList<>();
        for (Integer i : items) {
            out.add(i);
        }
        return out;
    }

    @Test
    public void walksSortedListFromStartEachTime() {
        SortedList<Integer> list = new SortedList<>(Integer.class, new SortedList.Callback<Integer>() {
            // compare keeps the list ascending, so the inserts 3, 1, 2 read back as 1, 2, 3.
            @Override public int compare(Integer a, Integer b) { return a.compareTo(b); }
            @Override public void onChanged(int position, int count) { }
            @Override public boolean areContentsTheSame(Integer a, Integer b) { return a.equals(b); }
            @Override public boolean areItemsTheSame(Integer a, Integer b) { return a.equals(b); }
            @Override public void onInserted(int position, int count) { }
            @Override public void onRemoved(int position, int count) { }
            @Override public void onMoved(int from, int to) { }
        });
        list.add(3);
        list.add(1);
        list.add(2);

        Iterable<Integer> items = IterablesKt.asIterable(list);
        assertEquals(Arrays.asList(1, 2, 3), walk(items));
        // 0 sorts to the front, and walking the same Iterable again shows it reads the list live
        // rather than a snapshot.
        list.add(0);
        assertEquals(Arrays.asList(0, 1, 2, 3), walk(items));

        Iterator<Integer> it = items.iterator();
        try {
            // remove is rejected even before next has been called.
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Four next calls consume 0, 1, 2 and 3.
        for (int i = 0; i < 4; i++) {
            it.next();
        }
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }
}
