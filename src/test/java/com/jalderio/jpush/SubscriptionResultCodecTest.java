/*
 * Robolectric tests, needed because Bundle comes from the Android runtime, of
 * SubscriptionResultCodec.fromBundle. A null Bundle gives an empty map. Keys such as intent_action
 * and intent_extra are dropped at the top level and inside nested bundles. A value of an
 * unsupported type keeps its key but maps to null. A value nested deeper than the codec's limit
 * also comes back as null.
 */
package com.jalderio.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionResultCodecTest {

    @Test
    public void nullExtrasGiveAnEmptyMap() {
        assertTrue(SubscriptionResultCodec.fromBundle(null).isEmpty());
    }

    @Test
    public void intentKeysAreSkippedAtEveryDepth() {
        Bundle inner = new Bundle();
        inner.putString("intent_extra", "x");
        inner.putInt("code", 7);
        Bundle extras = new Bundle();
        extras.putString("intent_action", "y");
        extras.putBundle("result", inner);

        // intent_action is dropped at the top and intent_extra inside the nested bundle. That
        // leaves {result={code=7}}, with the inner Bundle turned into a Map.
        assertEquals(Map.of("result", Map.of("code", 7)), SubscriptionResultCodec.fromBundle(extras));
    }

    @Test
    public void deepAndUnsupportedValuesBecomeNull() {
        Bundle extras = new Bundle();
        // A float is not converted, so the result keeps the key "ratio" with a null value.
        extras.putFloat("ratio", 1.5f);
        ArrayList<Object> deepest = new ArrayList<>(List.of("deep"));
        Object value = deepest;
        // Sixteen wraps around the list holding "deep" give seventeen nested lists. Walking
        // sixteen get(0) calls reaches the innermost list, whose one element comes back as null.
        for (int depth = 0; depth < 16; depth++) {
            value = new ArrayList<>(List.of(value));
        }
        extras.putSerializable("nested", (ArrayList<?>) value);

        Map<String, Object> map = SubscriptionResultCodec.fromBundle(extras);
        assertTrue(map.containsKey("ratio"));
        assertNull(map.get("ratio"));
        Object level = map.get("nested");
        for (int depth = 0; depth < 16; depth++) {
            level = ((List<?>) level).get(0);
        }
        assertEquals(1, ((List<?>) level).size());
        assertNull(((List<?>) level).get(0));
    }
}
