// Stand-in for Minecraft's NbtElement (intermediary class_2520): a tag of the NBT tree, with its binary form.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public interface class_2520 {
    byte BYTE = 1, INT = 3, LONG = 4, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11;

    byte method_10711();

    class_2520 method_10707();

    void standInWrite(DataOutput out) throws IOException;

    static class_2520 standInRead(DataInput in, byte type) throws IOException {
        switch (type) {
            case BYTE: return new Value(type, in.readByte());
            case INT: return new Value(type, in.readInt());
            case LONG: return new Value(type, in.readLong());
            case STRING: return new Value(type, in.readUTF());
            case INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new Value(type, a);
            }
            case LIST: {
                class_2499 list = new class_2499();
                byte elementType = in.readByte();
                int n = in.readInt();
                for (int i = 0; i < n; i++) list.add(standInRead(in, elementType));
                return list;
            }
            case COMPOUND: {
                class_2487 c = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.method_10566(key, standInRead(in, t));
                }
                return c;
            }
            // Short, float, double, byte-array and long-array tags (types 2, 5, 6, 7, 12) land
            // here as unknown, although Minecraft reads them.
            default: throw new IOException("Unknown NBT type " + type);
        }
    }

    // A primitive tag (byte, int, long, string, int array).
    record Value(byte type, Object value) implements class_2520 {
        public byte method_10711() {
            return type;
        }

        public class_2520 method_10707() {
            return value instanceof int[] a ? new Value(type, a.clone()) : this;
        }

        public void standInWrite(DataOutput out) throws IOException {
            switch (type) {
                case BYTE -> out.writeByte((Byte) value);
                case INT -> out.writeInt((Integer) value);
                case LONG -> out.writeLong((Long) value);
                case STRING -> out.writeUTF((String) value);
                default -> {
                    int[] a = (int[]) value;
                    out.writeInt(a.length);
                    for (int v : a) out.writeInt(v);
                }
            }
        }

        public boolean equals(Object o) {
            return o instanceof Value v && v.type == type && Objects.deepEquals(v.value, value);
        }

        public int hashCode() {
            return value instanceof int[] a ? Arrays.hashCode(a) : Objects.hash(type, value);
        }

        // SNBT: 1b, 2, 3L, "text", [I;1,2].
        public String toString() {
            return switch (type) {
                case BYTE -> value + "b";
                case LONG -> value + "L";
                // Always wraps in double quotes and escapes them, while Minecraft switches to
                // single quotes when the text has a double quote before any single quote.
                case STRING -> '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
                case INT_ARRAY -> "[I;" + Arrays.stream((int[]) value).mapToObj(String::valueOf).collect(Collectors.joining(",")) + "]";
                default -> value.toString();
            };
        }
    }
}
