// Stand-in for the AVOS cloud data SDK: a data object of one class, saved into an in-memory
// store (per class name) that AVQuery searches instead of the cloud.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    // Saved objects by class name; shared with AVQuery.
    static final Map<String, List<AVObject>> STORE = new HashMap<>();

    final String className;
    final Map<String, Object> values = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    // Stores at once, so the object is visible to queries as soon as this returns.
    public void saveInBackground() {
        synchronized (STORE) {
            STORE.computeIfAbsent(className, k -> new ArrayList<>()).add(this);
        }
    }
}
