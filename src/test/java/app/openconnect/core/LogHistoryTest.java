/*
 * Exercises LogHistory's bounded entry list, its save to and load from a file, the adapter that
 * shows entries as text rows, and LogEntry's three time formats. The TemporaryFolder rule gives
 * each test a fresh directory for the saved file.
 */
package app.openconnect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogHistoryTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void keepsLast512_savesAndLoadsBack_showsRows() throws Exception {
        LogHistory history = new LogHistory();
        // 515 entries against a 512 cap drop m0 to m2, so the oldest kept is m3 and index 511 is
        // m514.
        for (int i = 0; i < 515; i++) {
            history.addEntry(0, "m" + i);
        }
        String file = new File(dir.getRoot(), "log.ser").getPath();
        // save and load return 0 on success, and load returns -1 on a missing file.
        assertEquals(0, history.save(file));

        LogHistory loaded = new LogHistory();
        loaded.addEntry(0, "old");
        assertEquals(0, loaded.load(file));
        LogHistory.LogAdapter adapter = loaded.new LogAdapter();
        // Exactly 512 after the load, so the earlier old entry was replaced, not kept.
        assertEquals(512, adapter.getCount());
        assertTrue(adapter.getItem(0).toString().endsWith(" m3"));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row is a TextView whose text is the entry's toString, its long time form.
        TextView row = (TextView) adapter.getView(511, null, parent);
        assertEquals(adapter.getItem(511).toString(), row.getText().toString());
        assertTrue(row.getText().toString().endsWith(" m514"));

        int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        loaded.addEntry(0, "new"); // a shown list hears of each new entry
        assertEquals(1, changes[0]);
    }

    @Test
    public void missingFileFailsAndKeepsEntries() {
        LogHistory history = new LogHistory();
        history.addEntry(0, "kept");
        assertEquals(-1, history.load(new File(dir.getRoot(), "none").getPath()));
        // A failed load leaves the one existing entry in place.
        assertEquals(1, history.new LogAdapter().getCount());
    }

    @Test
    public void threeTimeFormats() {
        LogEntry entry = new LogEntry(1, "hello");
        // none gives the bare message. long puts a date and time before it, and short only the
        // time, each followed by a space.
        assertEquals("hello", entry.format(null, "none"));
        assertTrue(entry.format(null, "long").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d hello"));
        assertTrue(entry.format(null, "short").matches("\\d\\d:\\d\\d:\\d\\d hello"));
        assertEquals(entry.format(null, "long"), entry.toString());
    }
}
