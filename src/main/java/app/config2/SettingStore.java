/*
 * Reads named Setting records from a list kept in preferences and offers lookups for specific
 * names. Every getter reloads the full list through loadAll and returns the first setting with
 * that name, or null when none matches. getInterval goes further and turns a setting's value into
 * a number, with fallbacks.
 */
package app.config2;

import android.text.TextUtils;

import app.format.LongFormatter;
import app.openconnect.AppContext;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingStore {

	private static PrefsHelper store;

	public static PrefsHelper getStore() {
		if (store == null) {
			store = new PrefsHelper(AppContext.getContext());
		}
		return store;
	}
	
	public static void saveAll(ArrayList<Setting> items) {
		getStore().putObjectList(LongFormatter.format(-76559194615494L), new ArrayList<Object>(items));
	}

	public static List<Setting> loadAll() {
		List<Setting> items = new ArrayList<Setting>();
		ArrayList<Object> loadedItems = getStore().getObjectList(LongFormatter.format(-76559194615494L), Setting.class);
		if (loadedItems == null || loadedItems.size() == 0) {
			return items;
		} else {
			for (Setting loadedItem : (ArrayList<Setting>) (ArrayList) loadedItems) {
				items.add(loadedItem);
			}
			return items;
		}
	}
	
	/**
	 * TextUtils.equals makes the name comparison null-safe on both sides, and a null or empty list
	 * gives null.
	 */
	public static Setting findByNameIn(List<Setting> items, String name) {
		
		if (items == null || items.size() == 0) {
			return null;
		} else {
			for (Setting item : items) {
				if (TextUtils.equals(item.getName(), name)) {
					return item;
				}
			}
			return null;
		}
	}
	
	public static Setting findByName(String name) {
		return findByNameIn(loadAll(), name);
	}
	
	public static int getInterval() {
		// The name is a fixed prefix followed by the session country in lower case, so country
		// "US" looks up the prefix plus "us".
		Setting setting = findByNameIn(loadAll(), LongFormatter.format(-77126130298566L) + SessionInfo.getCountry().toLowerCase());
		try {
			// The country setting counts only when it is present, active for the current target id
			// and non-empty. Otherwise the general setting below is tried, and failing that 10 is
			// used.
			if (setting != null && setting.isActive() && !TextUtils.isEmpty(setting.getValue())) {
				return Integer.parseInt(setting.getValue());
			} else {
				setting = findByNameIn(loadAll(), LongFormatter.format(-77186259840710L));
				if (setting != null && setting.isActive() && !TextUtils.isEmpty(setting.getValue())) {
					return Integer.parseInt(setting.getValue());
				} else {
					return 10;			
				}
			}
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	public static Setting getHostSetting() {
		return findByNameIn(loadAll(), LongFormatter.format(-76692338601670L));
	}

	public static Setting getBackupHostSetting() {
		return findByNameIn(loadAll(), LongFormatter.format(-76623619124934L));
	}

	public static Setting getTertiarySlot() {
		return findByNameIn(loadAll(), LongFormatter.format(-77035935985350L));
	}

	/**
	 * The rating prompt's setting (RatingScreen), kept in the first slot nothing else reads.
	 */
	public static Setting getRateConfig() {
		return getTertiarySlot();
	}

	public static Setting getQuaternarySlot() {
		return findByNameIn(loadAll(), LongFormatter.format(-76941446704838L));
	}

	public static Setting getQuinarySlot() {
		return findByNameIn(loadAll(), LongFormatter.format(-77345173630662L));
	}

	public static Setting getPortSetting() {
		return findByNameIn(loadAll(), LongFormatter.format(-76761058078406L));
	}

}
