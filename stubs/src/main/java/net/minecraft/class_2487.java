// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a map of named NBT tags.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, which Minecraft's compound, backed by a plain hash map, does not
     * promise.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) {
        // Stores a null element, whereas Minecraft throws IllegalArgumentException for one.
        return entries.put(key, element);
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        // Has no wildcard type 99 meaning any number, which Minecraft's check accepts.
        return e != null && e.method_10711() == type;
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    private Object value(String key) {
        return entries.get(key) instanceof Value v ? v.value() : null;
    }

    public void method_10569(String key, int value) {
        entries.put(key, new Value(INT, value));
    }

    public int method_10550(String key) {
        return value(key) instanceof Number n ? n.intValue() : 0;
    }

    public void method_10544(String key, long value) {
        entries.put(key, new Value(LONG, value));
    }

    public long method_10537(String key) {
        return value(key) instanceof Number n ? n.longValue() : 0L;
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new Value(BYTE, (byte) (value ? 1 : 0)));
    }

    public boolean method_10577(String key) {
        return value(key) instanceof Number n && n.byteValue() != 0;
    }

    public void method_10582(String key, String value) {
        entries.put(key, new Value(STRING, value));
    }

    public String method_10558(String key) {
        return value(key) instanceof String s ? s : "";
    }

    public void method_25927(String key, UUID uuid) {
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        entries.put(key, new Value(INT_ARRAY, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean method_25928(String key) {
        return value(key) instanceof int[] a && a.length == 4;
    }

    public UUID method_25926(String key) {
        if (!(value(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    // Returns the list under key when it is empty or holds elements of the given type, else a new empty list.
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.standInElementType() == type)) {
            return list;
        }
        return new class_2499();
    }

    public byte method_10711() {
        return COMPOUND;
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    public class_2520 method_10707() {
        return method_10553();
    }

    public void standInWrite(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().standInWrite(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        // SNBT with sorted keys, so equal compounds read the same.
        StringBuilder sb = new StringBuilder("{");
        // Quotes an odd key without escaping quotes or backslashes inside it, which Minecraft does
        // escape.
        entries.keySet().stream().sorted().forEach(k -> sb.append(sb.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9._+-]+") ? k : '"' + k + '"').append(':').append(entries.get(k)));
        return sb.append('}').toString();
    }
}
