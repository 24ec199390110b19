package com.galnotra.sdk.base.network;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON to objects and back, with Gson.
 */
public final class JsonConverter {

    private static final Gson GSON = new Gson();

    private JsonConverter() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Null for a null json.
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return json == null ? null : GSON.fromJson(json.toString(), clazz);
    }
}
