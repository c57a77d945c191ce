/*
 * Wraps a ParseObject with a dispatch key and reads its fields either as numbers or as JSON text
 * for ResponseParser.
 */
package app.parse;

import com.google.gson.Gson;
import com.parse.ParseObject;

/**
 * One row of a Parse query, with the key it is dispatched by.
 */
public class RemoteRecord {
    private String key;
    private ParseObject object;

    public RemoteRecord(String key, ParseObject object) {
        this.key = key;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    /**
     * A missing or non-numeric field gives 0.
     */
    public long getLong(String field) {
        return object.getLong(field);
    }

    /**
     * The field's value (list, map, number or text) as JSON text; a missing field gives "null".
     */
    public String getJson(String field) {
        // Gson writes a null value as the text "null", which ResponseParser then reads back as
        // null.
        return new Gson().toJson(object.get(field));
    }
}
