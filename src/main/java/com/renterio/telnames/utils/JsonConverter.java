package com.renterio.telnames.utils;

import org.json.JSONArray;

/**
 * Identifies model classes that can be converted to JSON arrays.
 */
public interface JsonConverter {
    /**
     * Implementations return their data as a JSON array.
     */
    public JSONArray toJSONArray();
}
