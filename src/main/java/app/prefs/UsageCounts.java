/*
 * Keeps a list of (id, value) pairs under one preferences key. The whole list is loaded on each
 * read and rewritten on each write. getCount returns 0 for an unknown id, and setCount updates the
 * first matching pair or appends a new one. ServerSelector uses it to remember a server id for
 * each target.
 */
package app.prefs;

import java.util.ArrayList;

import app.openconnect.AppContext;
import app.util.PrefsHelper;
import app.format.LongFormatter;

// Stores an integer value per id as a JSON list in the preferences.
public class UsageCounts {
    private static PrefsHelper store = null;
    /**
     * Computed once when the class loads and shared by all reads and writes.
     */
    private static String listKey = LongFormatter.format(-1994267389638L);

    static class Entry {
        // Field names are the JSON keys of the stored list.
        int a;
        int b;

        public Entry(int entryId, int useCount) {
            this.a = entryId;
            this.b = useCount;
        }

        public int getEntryId() {
            return a;
        }

        public int getUseCount() {
            return b;
        }

        public void setUseCount(int count) {
            this.b = count;
        }
    }

    public static int getCount(int entryId) {
        ArrayList<Entry> entries = loadEntries();

        Entry recentEntry = findEntry(entries, entryId);
        if (recentEntry != null)
            return recentEntry.getUseCount();

        return 0;
    }

    /**
     * Example: from [(1,5)], setCount(1,7) gives [(1,7)], and a later setCount(2,3) gives
     * [(1,7),(2,3)].
     */
    public static void setCount(int entryId, int useCount) {
        ArrayList<Entry> entries = loadEntries();

        Entry recentEntry = findEntry(entries, entryId);

        if (recentEntry != null)
            recentEntry.setUseCount(useCount);
        else
            entries.add(new Entry(entryId, useCount));

        saveEntries(entries);
    }

    //Helpers:
    private static ArrayList<Entry> loadEntries() {
        // Always returns a new mutable list, which is empty when the store has nothing, so
        // setCount can add to it.
        ArrayList<Entry> result = new ArrayList<>();
        ArrayList<Object> list = getStore().getObjectList(listKey, Entry.class);

        if (list == null || list.size() == 0) {
            return result;
        }

        for (Entry entry : (ArrayList<Entry>) (ArrayList) list) {
            result.add(entry);
        }

        return result;
    }

    private static PrefsHelper getStore() {
        if (store == null) {
            store = new PrefsHelper(AppContext.getInstance());
        }

        return store;
    }

    /**
     * Returns the first entry with the id, or null for a null list or no match.
     */
    private static Entry findEntry(ArrayList<Entry> entries, int locationId) {
        if (entries == null) return null;

        for (Entry entry : entries) {
            if (entry.getEntryId() == locationId) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Replaces the whole stored list with items, keeping their current order.
     */
    public static void saveEntries(ArrayList<Entry> items) {
        ArrayList<Object> list = new ArrayList<>(items);
        getStore().putObjectList(listKey, list);
    }
}
