package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data from the to-do screen to the screens it opens (e.g. the loaded tasks and the
 * reminder time zone to the reminder screens), kept per patient identifier.
 */
public final class ToDoDataHolder {
    private static final Map<String, Object> DATA = new HashMap<>();

    private ToDoDataHolder() {
    }

    public static synchronized void store(String key, Object value, String identifier) {
        DATA.put(identifier + "#" + key, value);
    }

    /** The value stored under key for the patient, or null. */
    public static synchronized Object get(String key, String identifier) {
        return DATA.get(identifier + "#" + key);
    }
}
