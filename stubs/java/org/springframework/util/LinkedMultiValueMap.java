// Stand-in for Spring for Android's LinkedMultiValueMap: a small working replacement written from
// this project's calls.
package org.springframework.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Map of keys to lists of values, kept in insertion order.
 */
public class LinkedMultiValueMap<K, V> extends LinkedHashMap<K, List<V>> {

    /**
     * Appends the value to the list of the key.
     */
    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) {
            values = new ArrayList<V>();
            put(key, values);
        }
        values.add(value);
    }
}
