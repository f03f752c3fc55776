package com.miratra.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * JSONArray whose getters never throw. An index out of range gives 0 for numbers and null for
 * objects. getJSONObject hands back the stored element itself as a SafeJSONObject, so changes
 * made through it show in this array.
 */
public class SafeJSONArray extends JSONArray {

    public SafeJSONArray() {
        super();
    }

    /**
     * Text that is not a JSON array, and null, give an empty array.
     */
    public SafeJSONArray(String json) {
        super();
        if (json == null) {
            return;
        }
        try {
            copyFrom(new JSONArray(json));
        } catch (JSONException e) {
            // stays empty
        }
    }

    /**
     * Takes over the values of source. Nested objects and arrays are shared, not copied.
     */
    SafeJSONArray(JSONArray source) {
        super();
        copyFrom(source);
    }

    private void copyFrom(JSONArray source) {
        for (int i = 0; i < source.length(); i++) {
            put(source.opt(i));
        }
    }

    private void setValue(int index, Object value) {
        try {
            super.put(index, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addJSONObject(JSONObject object) {
        put(object);
    }

    public void addString(String value) {
        put(value);
    }

    public void addInteger(int value) {
        put(value);
    }

    /**
     * Sorts the objects of this array in place; equal objects keep their order.
     */
    public void sortArray(Comparator<SafeJSONObject> comparator) {
        List<SafeJSONObject> objects = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            objects.add(getJSONObject(i));
        }
        Collections.sort(objects, comparator);
        for (int i = 0; i < objects.size(); i++) {
            setValue(i, objects.get(i));
        }
    }

    @Override
    public int getInt(int index) {
        return optInt(index, 0);
    }

    /**
     * A plain JSONObject at index is replaced by a SafeJSONObject holding the same values, and
     * that stored object is returned.
     */
    @Override
    public SafeJSONObject getJSONObject(int index) {
        Object value = opt(index);
        if (value instanceof SafeJSONObject) {
            return (SafeJSONObject) value;
        }
        if (value instanceof JSONObject) {
            SafeJSONObject object = new SafeJSONObject((JSONObject) value);
            setValue(index, object);
            return object;
        }
        return null;
    }
}
