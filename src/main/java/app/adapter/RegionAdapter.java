/*
 * Fills FlagListAdapter with region codes. The flag address comes from ServerInfo.parser and the
 * name from LocalizedStrings, and a row is selected when its code equals the chosen region in
 * AppPrefs.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.locale.LocalizedStrings;
import app.model.ServerInfo;
import app.prefs.AppPrefs;

/**
 * Rows of stored regions (country codes): flag and name; the chosen region's row is shown selected.
 */
public class RegionAdapter extends FlagListAdapter<String> {
    public RegionAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    protected String flagOf(String region) {
        return ServerInfo.parser.fromString(region);
    }

    @Override
    protected String nameOf(String region) {
        return LocalizedStrings.lookup(region);
    }

    @Override
    protected boolean isChosen(String region) {
        // TextUtils.equals is null-safe and case-sensitive, so "de" and "DE" count as different
        // regions.
        return TextUtils.equals(region, AppPrefs.getChosenRegion());
    }
}
