/*
 * Converts Bundle extras into nested maps, lists and primitive values for a Flutter reply. Keys
 * starting with intent_ are skipped at every level, and values of unlisted types become null
 * rather than failing.
 */
package com.jalderio.jpush;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SubscriptionResultCodec {
    private SubscriptionResultCodec() {
    }

    static Map<String, Object> fromBundle(Bundle extras) {
        Map<String, Object> map = new HashMap<>();
        // A null Bundle yields an empty map, never null.
        if (extras == null) {
            return map;
        }
        for (String key : extras.keySet()) {
            if (key.startsWith("intent_")) {
                continue;
            }
            map.put(key, encode(extras.get(key), 0));
        }
        return map;
    }

    private static Object encode(Object value, int depth) {
        // Bounds recursion: values nested 17 levels down, at depth 17, are replaced by null while
        // their keys stay in the map.
        if (depth > 16) {
            return null;
        }
        if (value == null || value instanceof Boolean || value instanceof String
                || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof byte[]
                || value instanceof int[] || value instanceof long[]
                || value instanceof double[]) {
            return value;
        }
        if (value instanceof Bundle) {
            Map<String, Object> nested = new HashMap<>();
            Bundle bundle = (Bundle) value;
            for (String key : bundle.keySet()) {
                if (!key.startsWith("intent_")) {
                    nested.put(key, encode(bundle.get(key), depth + 1));
                }
            }
            return nested;
        }
        if (value instanceof List) {
            List<Object> nested = new ArrayList<>();
            for (Object item : (List<?>) value) {
                nested.add(encode(item, depth + 1));
            }
            return nested;
        }
        // Any other type, such as Float, Short or String[], is mapped to null, so the result only
        // holds the kinds listed above.
        return null;
    }
}
