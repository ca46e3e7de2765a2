/*
 * Holds one shared Gson with default settings, so callers reuse it instead of building their own.
 */
package com.obsarex.base.utils;

import com.google.gson.Gson;

public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
