/*
 * Keeps an in-memory list of at most 512 LogEntry objects, saves it to a file with Java
 * serialization, and shows it in a list view through the inner LogAdapter. addEntry appends and
 * trims, save writes a count followed by each entry, and load expects that same layout. The
 * adapter reads the outer list directly and registers itself, so each addition triggers a redraw.
 */
package app.openconnect.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LogHistory {

    private ArrayList<LogEntry> entries = new ArrayList<>();
    /**
     * Set by the LogAdapter constructor and null until one is created.
     */
    private LogAdapter adapter;

    private void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addEntry(int level, String message) {
        entries.add(new LogEntry(level, message));

        // Oldest entries go first: the 513th add removes index 0, so the list stays at 512.
        while (entries.size() > 512) {
            entries.remove(0);
        }

        notifyChanged();
    }

    public int load(String storageFile) {
        try (FileInputStream in = new FileInputStream(storageFile);
             ObjectInputStream oin = new ObjectInputStream(in)) {

            // The leading Integer says how many entries follow. The list is cleared only after
            // that count is read, so a file that fails at that point leaves the old entries in
            // place. Returns 0 on success and -1 on any read or type error.
            int count = (int) oin.readObject();
            entries.clear();

            while (count > 0) {
                entries.add((LogEntry) oin.readObject());
                count--;
            }

            return 0;
        } catch (IOException e) {
            return -1;
        } catch (ClassNotFoundException | ClassCastException e) {
            return -1;
        }
    }

    public int save(String storageFile) {
        try (FileOutputStream out = new FileOutputStream(storageFile);
             ObjectOutputStream oout = new ObjectOutputStream(out)) {
            // load relies on this leading size to know how many objects to read.
            oout.writeObject(new Integer(entries.size()));

            for (LogEntry entry : entries) {
                oout.writeObject(entry);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public class LogAdapter extends BaseAdapter {

        public LogAdapter() {
            // Because the adapter registers itself here, only the most recently created one is
            // notified by addEntry.
            adapter = this;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when it is a TextView; each row shows the entry's
            // long-format text.
            TextView textView = convertView instanceof TextView
                    ? (TextView) convertView
                    : new TextView(parent.getContext());
            textView.setText(entries.get(position).toString());
            return textView;
        }
    }

}
