package no.dravanor.loyaltyapp.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map which can also look up the key a value is stored under.
 * Values are compared with {@link Object#equals(Object)}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class ReversibleMap<K, V> {
    public LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public final V get(K key) {
        return map.get(key);
    }

    public final void put(K key, V value) {
        map.put(key, value);
    }

    /**
     * Linear scan that returns the first key in insertion order whose value equals the argument. A
     * null value or no match returns null.
     */
    public final K getKey(V value) {
        K candidate = null;
        if(value != null) {
            for(Map.Entry<K, V> entry : map.entrySet()) {
                if(value.equals(entry.getValue())) {
                    candidate = entry.getKey();
                    break;
                }
            }
        }
        return candidate;
    }
}
