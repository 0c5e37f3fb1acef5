package app.bytes;

import java.util.TreeMap;

/**
 * Values by int key; keyAt and valueAt count in ascending key order.
 */
public class IntKeyMap<V> {
    private final TreeMap<Integer, V> map = new TreeMap<Integer, V>();

    public void put(final int key, final V value) {
        map.put(key, value);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    public int keyAt(final int index) {
        return (Integer) map.keySet().toArray()[index];
    }

    public V valueAt(final int index) {
        return map.get(keyAt(index));
    }
}
