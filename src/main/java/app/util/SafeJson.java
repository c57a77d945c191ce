/*
 * Parses text into a JSONObject and gives getters that return a default instead of throwing
 * JSONException; isInvalid reports whether parsing failed. Callers check isInvalid before reading,
 * since json stays null after a failed parse.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJson {

    JSONObject json;
    boolean valid = false;

    public SafeJson(String text) {
        try {
            json = new JSONObject(text);
            valid = true;
        } catch (JSONException e) {
            valid = false;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // JSONObject coerces numeric strings and doubles, so "5" and 5.7 both give 5; a
            // missing key or non-number gives the default.
            return json.getInt(key);
        } catch (JSONException e) {
        }

        return defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
        }

        return defaultValue;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        try {
            // Values that are not strings are coerced to text; only a missing key or null value
            // returns the default.
            return json.getString(key);
        } catch (JSONException e) {
        }

        return defaultValue;
    }

    public boolean isInvalid() {
        return !valid;
    }
}
