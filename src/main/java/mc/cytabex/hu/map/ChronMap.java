package mc.cytabex.hu.map;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Thread-safe key/value store over a ConcurrentHashMap; null keys and values are never stored,
 * since that map rejects them.
 */
public class ChronMap<Data1, Data2> {

    private final ConcurrentHashMap<Data1, Data2> cache;

    public ChronMap() {
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Returns null without storing when either argument is null, otherwise returns the stored
     * value.
     */
    public Data2 store(Data1 data1, Data2 data2) {
        if (data1 == null || data2 == null) {
            return null;
        }
        cache.put(data1, data2);
        return data2;
    }

    public Set<Data1> entriesSet() {
        return cache.keySet();
    }

    /**
     * The get-then-put is not atomic: two threads missing at once may both call the supplier, and
     * the later put wins. A null supplier result is returned but not cached.
     */
    public Data2 storeIfAbsent(Data1 data1, Supplier<Data2> data2) {
        if (data1 == null || data2 == null) {
            return null;
        }
        Data2 cacheValue = cache.get(data1);
        if (cacheValue != null) {
            return cacheValue;
        }
        Data2 value = data2.get();
        if (value != null) {
            cache.put(data1, value);
        }
        return value;
    }

    public Data2 get(Data1 data1) {
        return data1 != null ? cache.get(data1) : null;
    }

    /**
     * Returns null, not the default, when either argument is null.
     */
    public Data2 getOrDefault(Data1 data1, Data2 data2) {
        return data1 == null || data2 == null ? null : cache.getOrDefault(data1, data2);
    }

    public boolean containsKey(Data1 data1) {
        return data1 != null ? cache.containsKey(data1) : false;
    }

    public void remove(Data1 data1) {
        if (data1 != null) {
            cache.remove(data1);
        }
    }

    public void clear() {
        cache.clear();
    }
}
