package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ScopedCache keeps objects under case-insensitive keys; the entries are dropped when a different scope is used.
 */
public final class ScopedCache {
    private ScopedCache() {
    }

    private static String scope = null;

    /**
     * Static state shared by the whole process and not synchronized.
     */
    private static Map entries = new HashMap();

    /**
     * This method gets the cached object for a key.
     * @param key The key of the cached object, compared case-insensitively.
     * @param scope The scope the caller expects; a different scope clears the cache.
     * @return The cached object, or null if there is none or the scope differs.
     */
    public static Object get(String key, String scope) {
        // With no scope stored yet, any scope can read; a different scope clears the entries and
        // returns null.
        if (ScopedCache.scope == null || ScopedCache.scope.equals(scope)) {
            // Keys are upper-cased with a fixed locale so matching does not vary by device
            // language; a null key throws.
            return entries.get(key.toUpperCase(Locale.US));
        } else {
            // Clearing keeps the old scope, so each later get with another scope clears again
            // until a put stores the new scope.
            ScopedCache.clear();
        }
        return null;
    }

    public static void clear() {
        entries.clear();
    }

    public static boolean put(String key, Object value, String scope) {
        if (ScopedCache.scope != null && !ScopedCache.scope.equals(scope)) {
            clear();
        }
        ScopedCache.scope = scope;
        // Returns true when an earlier value under the same key was replaced.
        return entries.put(key.toUpperCase(Locale.US),value) != null;
    }
}
