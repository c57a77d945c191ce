/*
 * Wraps the default SharedPreferences with typed getters that return defaults and setters that
 * commit through apply. A string list is stored as one string joined with the separator "‚‗‚". An
 * object list is stored as such a string list of Gson JSON, one entry per element. checkKey and
 * checkValue throw NullPointerException through `throw null`.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * `throw null` raises a NullPointerException, so setters fail on a null key before editing.
     */
    public void checkKey(String key) {
        if (key == null) {
            throw null;
        }
    }

    public void checkValue(String value) {
        if (value == null) {
            throw null;
        }
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Entries that fail to parse are skipped, so the result can be shorter than the stored list. A
     * missing key gives an empty list.
     */
    public ArrayList<Object> getObjectList(String key, Class<?> clazz) {
        Gson gson = new Gson();
        ArrayList<String> listOfJson = getStringList(key);
        ArrayList<Object> list = new ArrayList<>();
        for (String json : listOfJson) {
            try {
                list.add(gson.fromJson(json, clazz));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    public ArrayList<String> getStringList(String key) {
        // TextUtils.split returns an empty array for "", so an unset key reads as an empty list.
        // Example: "a‚‗‚b" reads back as ["a","b"], and an element that contains the separator
        // splits into extra entries.
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), "‚‗‚")));
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public Object getObject(String key, Class<?> clazz) {
        String json = getString(key);
        Gson gson = new Gson();
        // For an unset key the JSON is "", which Gson parses to null, so the next check turns a
        // missing value into a NullPointerException.
        Object obj = gson.fromJson(json, clazz);
        if (obj == null) {
            throw null;
        }

        return obj;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        checkKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    // Serializes each object to JSON and stores them as a string list.
    public void putObjectList(String key, ArrayList<Object> list) {
        checkKey(key);
        Gson gson = new Gson();
        ArrayList<String> listOfJson = new ArrayList<>();
        for (Object obj : list) {
            // Each element becomes one JSON entry; TextUtils.join below then puts them into a
            // single stored string.
            listOfJson.add(gson.toJson(obj));
        }

        putStringList(key, listOfJson);
    }

    public void putStringList(String key, ArrayList<String> list) {
        checkKey(key);
        // An empty list stores "", which getStringList reads back as an empty list.
        prefs.edit().putString(key, TextUtils.join("‚‗‚", list.toArray(new String[list.size()]))).apply();
    }

    public void putLong(String key, long value) {
        checkKey(key);
        prefs.edit().putLong(key, value).apply();
    }

    public void putObject(String key, Object value) {
        try {
            checkKey(key);

            Gson gson = new Gson();
            String json = gson.toJson(value);
            putString(key, json);
        } catch (Exception ex) {
            // A failure during serialization or storing removes the key, so an older value is not
            // left behind.
            remove(key);
        }
    }

    public void putString(String key, String value) {
        // A null value is ignored before the key is checked, so the existing stored value stays
        // and no exception is thrown.
        if (value == null) {
            return;
        }

        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

}
