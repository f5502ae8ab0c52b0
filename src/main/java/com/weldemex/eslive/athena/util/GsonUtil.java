/*
 * One shared Gson, which is thread-safe, turns JSON text into an object of the given class.
 */
package com.weldemex.eslive.athena.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Null text gives null.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
