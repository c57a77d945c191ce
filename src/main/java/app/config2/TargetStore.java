/*
 * Stores TargetEntry records as one list in preferences and maps a name and line to a target id.
 * resolveId loads the list once and tries findByNameAndLine with the given line, then again with a
 * fixed fallback line. It returns the first match's id, or -1 if neither finds one. getIds uses
 * findById to return a target's parsed id list, or an empty list.
 */
package app.config2;

import android.text.TextUtils;

import app.format.LongFormatter;
import app.openconnect.AppContext;
import app.util.CollectionUtils;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class TargetStore {

	private static PrefsHelper store;

	public static PrefsHelper getStore() {
		if (store == null) {
			store = new PrefsHelper(AppContext.getContext());
		}
		return store;
	}
	
	public static void saveAll(ArrayList<TargetEntry> items) {
		PrefsHelper pref = getStore();
		pref.putObjectList(LongFormatter.format(-76095338147526L), new ArrayList<Object>(items));
	}

	public static List<TargetEntry> loadAll() {
		List<TargetEntry> items = new ArrayList<>();
		PrefsHelper pref = getStore();
		ArrayList<Object> loadedItems = pref.getObjectList(LongFormatter.format(-76095338147526L), TargetEntry.class);
		if (loadedItems == null || loadedItems.size() == 0) {
			return items;
		} else {
			for (TargetEntry loadedItem : (ArrayList<TargetEntry>) (ArrayList) loadedItems) {
				items.add(loadedItem);
			}
			return items;
		}
	}

	public static TargetEntry findByNameAndLine(List<TargetEntry> items, String name, String line) {
		if (items == null || items.size() == 0) {
			return null;
		} else {
			for (TargetEntry item : items) {
				List<String> lines = item.getLines();
				// Names compare case-insensitively, but entries without any lines are skipped even
				// when the name matches.
				if (item.getName() != null && name != null) {
					if (TextUtils.equals(item.getName().toLowerCase(), name.toLowerCase())) {
						if (CollectionUtils.isEmpty(lines)) {
							continue;
						} else {
							for (String itemLine : lines) {
								// When the requested line equals one special value, an entry
								// matches if any of its lines, in lower case, contains a fixed
								// substring. Otherwise a line must equal the requested one
								// exactly, case included.
								if (LongFormatter.format(-76194122395334L).equals(line)) {
									if (itemLine.toLowerCase().contains(LongFormatter.format(-76228482133702L))) {
										return item;
									}
								}
								if (TextUtils.equals(itemLine, line)) {
									return item;
								}
							}
						}
					}
		
				}
			}
			return null;
		}
	}
	
	/**
	 * The first entry with that id is returned, and later duplicates are never reached.
	 */
	public static TargetEntry findById(List<TargetEntry> items, int id) {
		if (items == null || items.size() == 0) {
			return null;
		} else {
			for (TargetEntry item : items) {
				if (item.getId() == id) {
					return item;
				}
			}
			return null;
		}
	}
	
	public static List<Long> getIds(int id) {
		TargetEntry entry = findById(loadAll(), id);
		return entry != null ? entry.getIds() : new ArrayList<Long>();
	}
	
	public static int resolveId(String name, String line) {
		int id = -1;
		List<TargetEntry> items = loadAll();
		TargetEntry item = findByNameAndLine(items, name, line);
		if (item == null) {
			item = findByNameAndLine(items, name, LongFormatter.format(-76159762656966L));
			if (item == null) {
				return id;
			} else {
				id = item.getId();
			}
		} else {
			id = item.getId();
		}
		return id;
	}
	
}
