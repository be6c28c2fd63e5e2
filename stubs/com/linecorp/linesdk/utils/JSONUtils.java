// Stand-in for the LINE SDK's JSON helpers (the LINE SDK is not served here).
package com.linecorp.linesdk.utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {

    /** Something that gives its own JSON. */
    public interface Jsonable {
        JSONObject toJsonObject() throws JSONException;
    }

    private JSONUtils() {
    }

    /** Puts value unless it is null: an enum as its lower-case name, a Jsonable as its JSON. */
    public static void put(JSONObject json, String name, Object value) throws JSONException {
        if (value == null) return;
        if (value instanceof Enum) value = ((Enum<?>) value).name().toLowerCase(Locale.ROOT);
        else if (value instanceof Jsonable) value = ((Jsonable) value).toJsonObject();
        json.put(name, value);
    }

    /** Puts the items' JSON as an array. */
    public static void putArray(JSONObject json, String name, List<? extends Jsonable> items) throws JSONException {
        final JSONArray array = new JSONArray();
        for (Jsonable item : items) array.put(item.toJsonObject());
        json.put(name, array);
    }
}
