package com.miratra.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSONObject whose getters never throw. An absent key (or a JSON null) gives "" for strings, 0
 * for numbers, false for booleans and null for objects and arrays. Numbers and booleans are
 * coerced from strings ("5" gives 5, garbage gives 0); a number read as a string gives its text.
 * getJSONObject and getJSONArray hand back the stored child itself as a SafeJSONObject or
 * SafeJSONArray, so changes made through them show in this object.
 */
public class SafeJSONObject extends JSONObject {

    public SafeJSONObject() {
        super();
    }

    /**
     * Text that is not a JSON object, and null, give an empty object.
     */
    public SafeJSONObject(String json) {
        super();
        if (json == null) {
            return;
        }
        try {
            copyFrom(new JSONObject(json));
        } catch (JSONException e) {
            // stays empty
        }
    }

    /**
     * Takes over the values of source. Nested objects and arrays are shared, not copied.
     */
    SafeJSONObject(JSONObject source) {
        super();
        copyFrom(source);
    }

    private void copyFrom(JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(key, source.opt(key));
        }
    }

    private void putValue(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public Object get(String key) {
        return opt(key);
    }

    @Override
    public String getString(String key) {
        if (isNull(key)) {
            return "";
        }
        return optString(key, "");
    }

    @Override
    public int getInt(String key) {
        return optInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return optLong(key, 0);
    }

    @Override
    public double getDouble(String key) {
        return optDouble(key, 0);
    }

    @Override
    public boolean getBoolean(String key) {
        return optBoolean(key, false);
    }

    /**
     * A plain JSONObject stored under key is replaced by a SafeJSONObject holding the same
     * values, and that stored object is returned.
     */
    @Override
    public SafeJSONObject getJSONObject(String key) {
        Object value = opt(key);
        if (value instanceof SafeJSONObject) {
            return (SafeJSONObject) value;
        }
        if (value instanceof JSONObject) {
            SafeJSONObject object = new SafeJSONObject((JSONObject) value);
            putValue(key, object);
            return object;
        }
        return null;
    }

    /**
     * A plain JSONArray stored under key is replaced by a SafeJSONArray holding the same values,
     * and that stored array is returned.
     */
    @Override
    public SafeJSONArray getJSONArray(String key) {
        Object value = opt(key);
        if (value instanceof SafeJSONArray) {
            return (SafeJSONArray) value;
        }
        if (value instanceof JSONArray) {
            SafeJSONArray array = new SafeJSONArray((JSONArray) value);
            putValue(key, array);
            return array;
        }
        return null;
    }

    public void putString(String key, String value) {
        putValue(key, value);
    }

    public void putInt(String key, int value) {
        putValue(key, value);
    }

    public void putDouble(String key, double value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String key, boolean value) {
        putValue(key, value);
    }
}
