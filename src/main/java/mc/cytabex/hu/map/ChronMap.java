/*
 * Wraps a ConcurrentHashMap as a key-value store whose methods turn null keys or values into
 * no-ops or null results instead of letting the map throw.
 */
package mc.cytabex.hu.map;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class ChronMap<Key, Value> {

    private final ConcurrentHashMap<Key, Value> cache;

    public ChronMap() {
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Returns the value it stored, or returns null without storing when the key or value is null,
     * so a null result means nothing was written.
     */
    public Value store(Key key, Value value) {
        if (key == null || value == null) {
            return null;
        }
        cache.put(key, value);
        return value;
    }

    public Set<Key> entriesSet() {
        return cache.keySet();
    }

    /**
     * Looks for an existing entry before calling the supplier, so the supplier runs only on a
     * miss; a null from the supplier is returned but not stored.
     */
    public Value storeIfAbsent(Key key, Supplier<Value> supplier) {
        if (key == null || supplier == null) {
            return null;
        }
        Value cacheValue = cache.get(key);
        if (cacheValue != null) {
            return cacheValue;
        }
        Value value = supplier.get();
        if (value != null) {
            cache.put(key, value);
        }
        return value;
    }

    public Value get(Key key) {
        return key != null ? cache.get(key) : null;
    }

    public Value getOrDefault(Key key, Value defaultValue) {
        return key == null || defaultValue == null ? null : cache.getOrDefault(key, defaultValue);
    }

    public boolean containsKey(Key key) {
        return key != null ? cache.containsKey(key) : false;
    }

    public void remove(Key key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.clear();
    }
}
