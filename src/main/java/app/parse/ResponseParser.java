/*
 * Every public method goes through parse with a Gson type: single objects go straight through
 * parse, and lists through parseList. For lists, a TypeToken keeps the element type that erasure
 * would otherwise lose.
 */
package app.parse;

import app.config2.AdEntry;
import app.config2.Setting;
import app.config2.TargetEntry;
import app.config2.UserState;
import app.model.ServerInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Turns a record's data field into the objects the stores keep. The data is in the same JSON form
 * the stores write (Gson, by field name). Missing or malformed data gives null for one object and
 * an empty list for a list.
 */
public class ResponseParser {
    private static final String DATA = "data";

    /**
     * Only JsonParseException is caught, which includes Gson's syntax errors; other exceptions
     * pass to the caller.
     */
    private static <T> T parse(RemoteRecord record, Type type) {
        try {
            return new Gson().fromJson(record.getJson(DATA), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static <T> ArrayList<T> parseList(RemoteRecord record, Type type) {
        ArrayList<T> items = parse(record, type);
        // Example: a record without data gives the text "null", Gson returns null for it, and the
        // caller gets an empty list instead.
        return items != null ? items : new ArrayList<T>();
    }

    public static UserState parseInfo(RemoteRecord record) {
        return parse(record, UserState.class);
    }

    public static ArrayList<AdEntry> parseAnnouncements(RemoteRecord record) {
        // The anonymous TypeToken subclass keeps ArrayList<AdEntry> as a full generic type, so
        // Gson builds AdEntry objects rather than maps.
        return parseList(record, new TypeToken<ArrayList<AdEntry>>() {}.getType());
    }

    public static ArrayList<Setting> parseNotices(RemoteRecord record) {
        return parseList(record, new TypeToken<ArrayList<Setting>>() {}.getType());
    }

    public static ArrayList<String> parseStringList(RemoteRecord record) {
        return parseList(record, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static ArrayList<TargetEntry> parseServers(RemoteRecord record) {
        return parseList(record, new TypeToken<ArrayList<TargetEntry>>() {}.getType());
    }

    public static ServerInfo parseProfile(RemoteRecord record) {
        return parse(record, ServerInfo.class);
    }
}
