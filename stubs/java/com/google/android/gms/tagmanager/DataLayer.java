/*
 * Stand-in for Google Tag Manager's DataLayer (the SDK is not served here). It keeps the model
 * that the pushes build, key by key, and the list of pushed maps; nothing is sent anywhere.
 */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    public static final Object OBJECT_NOT_PRESENT = new Object();

    private final Map<String, Object> model = new HashMap<>();
    private final List<Map<String, Object>> pushes = new ArrayList<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        pushes.add(update);
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == OBJECT_NOT_PRESENT) {
                model.remove(entry.getKey());
            } else {
                model.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }

    /**
     * Every map pushed so far, oldest first.
     */
    public synchronized List<Map<String, Object>> getPushes() {
        return Collections.unmodifiableList(new ArrayList<>(pushes));
    }
}
