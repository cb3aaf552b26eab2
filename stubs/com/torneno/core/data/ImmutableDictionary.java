// Stand-in for the host platform's class: a dictionary whose keys keep their given order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ImmutableDictionary implements Dictionary {

    private final LinkedHashMap<String, Value> entries = new LinkedHashMap<>();

    public ImmutableDictionary(String[] keys, Value[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("keys and values differ in length");
        }
        for (int i = 0; i < keys.length; i++) {
            entries.put(keys[i], values[i]);
        }
    }

    /** A map that keeps a null value as given. */
    public static Map<String, Value> of(String k1, Value v1, String k2, Value v2) {
        Map<String, Value> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public String[] getKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    @Override
    public Value get(String key) {
        return entries.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImmutableDictionary && entries.equals(((ImmutableDictionary) o).entries);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entries);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
