/*
 * Picks ad unit ids from a list of AdEntry records kept in preferences, one record per ad type and
 * placement. resolveUnitId first checks the default entry through defaultUnitId. It then builds a
 * lookup name from the ad type and placement number and finds the matching entry with findByName.
 * It returns that entry's unit id, or a fixed formatted value when the entry is missing, disabled,
 * or a popup is showing. Every lookup reads the whole list back from storage through the lazily
 * created shared PrefsHelper.
 */
package app.config2;

import android.text.TextUtils;

import app.format.LongFormatter;
import app.model.AdType;
import app.openconnect.AppContext;
import app.popup.PopupState;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {

	/**
	 * These are name prefixes for entries: resolveUnitId appends the placement number to the first
	 * four, while the default entry's name is used as it stands.
	 */
	public static String keyInterstitial = LongFormatter.format(-75803280371398L);
	public static String keyBanner = LongFormatter.format(-75846230044358L);
	public static String keyReward = LongFormatter.format(-75893474684614L);
	public static String keyNative = LongFormatter.format(-75940719324870L);
	public static String keyDefault = LongFormatter.format(-75987963965126L);

	public static PrefsHelper client;

	public static PrefsHelper getStore() {
		if (client == null) {
			client = new PrefsHelper(AppContext.getContext());
		}
		return client;
	}
	
	public static void saveAll(ArrayList<AdEntry> items) {
		getStore().putObjectList(LongFormatter.format(-75021596323526L), new ArrayList<Object>(items));
	}

	public static List<AdEntry> loadAll() {
		List<AdEntry> items = new ArrayList<AdEntry>();
		ArrayList<Object> loadedItems = getStore().getObjectList(LongFormatter.format(-75021596323526L), AdEntry.class);
		if (loadedItems == null || loadedItems.size() == 0) {
			return items;
		} else {
			// The stored items are copied into a fresh list, so callers can change the result
			// without altering what is saved until they call saveAll.
			for (AdEntry loadedItem : (ArrayList<AdEntry>) (ArrayList) loadedItems) {
				items.add(loadedItem);
			}
			return items;
		}
	}
	
	public static AdEntry findByName(List<AdEntry> items, String name) {
		if (items == null || items.size() == 0) {
			return null;
		} else {
			for (AdEntry item : items) {
				// TextUtils.equals treats two nulls as equal, and when names repeat the first
				// entry in list order wins.
				if (TextUtils.equals(item.getName(), name)) {
					return item;
				}
			}
			return null;
		}
	}

	public static String resolveUnitId(AdType type, int apid) {
		String unitId = null;
		// A null or empty default unit id sends every ad type to one fixed value without looking
		// up the type's own entry.
		if (TextUtils.isEmpty(defaultUnitId())) {
			unitId = LongFormatter.format(-75116085604038L);
		} else {
			unitId = LongFormatter.format(-75120380571334L);
			String adKey = null;
			if (type == AdType.INTER) {
				// For example, a banner at placement 3 is looked up under keyBanner followed by
				// "3".
				adKey = keyInterstitial + apid;
			} else if (type == AdType.BANNER) {
				adKey = keyBanner + apid;
			} else if (type == AdType.REWARD) {
				adKey = keyReward + apid;
			} else if (type == AdType.NATIVE) {
				adKey = keyNative + apid;
			} else {
				adKey = keyDefault;
			}

			List<AdEntry> items = loadAll();
			AdEntry entry = findByName(items, adKey);
			if (entry == null) {
				unitId = LongFormatter.format(-75124675538630L);
			} else {
				if (entry.isEnabled()) {
					// While a popup is shown, the four known types get fixed per-type values
					// instead of the stored unit id, and any other type keeps the entry's own id.
					if (!PopupState.shown) {
						unitId = entry.getUnitId();
					} else {
						if (type == AdType.INTER) {
							unitId = LongFormatter.format(-75133265473222L);
						} else if (type == AdType.BANNER) {
							unitId = LongFormatter.format(-75300769197766L);
						} else if (type == AdType.REWARD) {
							unitId = LongFormatter.format(-75468272922310L);
						} else if (type == AdType.NATIVE) {
							unitId = LongFormatter.format(-75635776646854L);
						} else {
							unitId = entry.getUnitId();
						}
					}
				} else {
					unitId = LongFormatter.format(-75128970505926L);
				}
			}
		}
		
		return unitId;
	}

	public static String defaultUnitId() {
		String unitId = null;
		String adKey = keyDefault;
		List<AdEntry> items = loadAll();
		AdEntry entry = findByName(items, adKey);
		if (entry == null) {
			unitId = LongFormatter.format(-75107495669446L);
		} else {
			if (entry.isEnabled()) {
				unitId = entry.getUnitId();
			} else {						
				unitId = LongFormatter.format(-75111790636742L);
			}
		}
		return unitId;
	}
}
