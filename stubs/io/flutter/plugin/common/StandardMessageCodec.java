// Stand-in for Flutter's StandardMessageCodec (io.flutter.*): no Flutter engine runs here.
package io.flutter.plugin.common;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds a value to the types the codec can carry, as the other side of a channel receives them. */
public final class StandardMessageCodec {
    private StandardMessageCodec() {
    }

    /**
     * A copy of {@code value} as it arrives across a channel: lists and maps copied, small integers as
     * Integer, floats as Double. Values the codec cannot write throw IllegalArgumentException.
     */
    public static Object transfer(Object value) {
        // Only String passes here, while Flutter's codec writes any CharSequence as a string.
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Double
                || value instanceof BigInteger || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof float[] || value instanceof double[]) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Long) {
            long l = (Long) value;
            return l == (int) l ? Integer.valueOf((int) l) : value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(transfer(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(transfer(entry.getKey()), transfer(entry.getValue()));
            }
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
