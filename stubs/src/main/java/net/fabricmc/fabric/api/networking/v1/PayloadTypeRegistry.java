// Stand-in for Fabric API's PayloadTypeRegistry: per direction, the codec of each payload type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("play C2S");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("play S2C");

    private final String direction;
    private final Map<class_2960, class_9139<? super class_9129, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * Returns nothing in this stub, unlike Fabric API, whose register returns the payload type
     * built from the id and codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered for " + direction);
        }
    }

    public boolean standInKnows(class_8710.class_9154<?> id) {
        return codecs.containsKey(id.comp_2242());
    }

    public Set<class_2960> standInIds() {
        return Collections.unmodifiableSet(codecs.keySet());
    }

    // Encodes the payload with its registered codec and decodes it as the other side would.
    @SuppressWarnings("unchecked")
    public class_8710 standInTransmit(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + direction);
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_8710 decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return decoded;
    }
}
