// Stand-in for Minecraft's PacketCodec (intermediary class_9139): encodes a value into a buffer and decodes it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            public void encode(B buf, V value) {
                encoder.accept(value, buf);
            }
        };
    }

    static <B, V, T1, T2> class_9139<B, V> method_56435(class_9139<? super B, T1> codec1, Function<V, T1> get1,
            class_9139<? super B, T2> codec2, Function<V, T2> get2, BiFunction<T1, T2, V> ctor) {
        return new class_9139<>() {
            public V decode(B buf) {
                T1 a = codec1.decode(buf);
                return ctor.apply(a, codec2.decode(buf));
            }

            public void encode(B buf, V value) {
                codec1.encode(buf, get1.apply(value));
                codec2.encode(buf, get2.apply(value));
            }
        };
    }
}
