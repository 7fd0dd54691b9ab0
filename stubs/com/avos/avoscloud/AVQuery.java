// Stand-in for the AVOS cloud data SDK: a query of equality conditions over the in-memory store
// that AVObject.saveInBackground fills; results come back on the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> conditions = new HashMap<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    // Joins the conditions of all queries; the class name is the first query's.
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> joined = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> q : queries) {
            joined.conditions.putAll(q.conditions);
        }
        return joined;
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> found = find();
        new Handler(Looper.getMainLooper()).post(() -> callback.done(found, null));
    }

    // Test hook and the search itself: the stored objects meeting every condition, found now.
    @SuppressWarnings("unchecked")
    public List<T> find() {
        List<T> found = new ArrayList<>();
        synchronized (AVObject.STORE) {
            for (AVObject o : AVObject.STORE.getOrDefault(className, new ArrayList<>())) {
                boolean all = true;
                for (Map.Entry<String, Object> c : conditions.entrySet()) {
                    all &= sameValue(o.values.get(c.getKey()), c.getValue());
                }
                if (all) {
                    found.add((T) o);
                }
            }
        }
        return found;
    }

    // Test hook: forgets every saved object.
    public static void clearAll() {
        synchronized (AVObject.STORE) {
            AVObject.STORE.clear();
        }
    }

    // Numbers match by value whatever their type; anything else by equals.
    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) {
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return x.doubleValue() == y.doubleValue();
            }
            return x.longValue() == y.longValue();
        }
        return Objects.equals(a, b);
    }
}
