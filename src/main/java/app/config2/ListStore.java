/*
 * Saves and loads a list of ListEntry pairs under one preferences key through a lazily created
 * PrefsHelper, and removes entries by position.
 */
package app.config2;

import app.format.LongFormatter;
import app.openconnect.AppContext;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ListStore {
	private static PrefsHelper store;

	public static PrefsHelper getStore() {
		if (store == null) {
			store = new PrefsHelper(AppContext.getContext());
		}
		return store;
	}
	
	public static void saveAll(List<ListEntry> items) {
		PrefsHelper pref = getStore();
		pref.putObjectList(LongFormatter.format(-76447525465798L), new ArrayList<Object>(items));
	}

	public static List<ListEntry> loadAll() {
		List<ListEntry> items = new ArrayList<>();
		PrefsHelper pref = getStore();
		ArrayList<Object> loadedItems = pref.getObjectList(LongFormatter.format(-76447525465798L), ListEntry.class);
		if (loadedItems == null || loadedItems.size() == 0) {
			return items;
		} else {
			// The copy lets removeAt change the list before writing it back.
			for (ListEntry loadedItem : (ArrayList<ListEntry>) (ArrayList) loadedItems) {
				items.add(loadedItem);
			}
			return items;
		}
	}
	
	public static void removeAt(int idx) {
		List<ListEntry> items = loadAll();
		// An index outside 0 to size minus one leaves the stored list untouched and writes
		// nothing.
		if (idx > -1 && idx < items.size()) {
			items.remove(idx);
			saveAll(items);
		}
	}

}
