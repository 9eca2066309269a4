// Stand-in for Fabric API's ClientPlayNetworking: client receivers and sending to the server (loopback: encoded with the C2S codec, decoded, handed to the server receiver for this player).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().standInKnows(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for play S2C");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        MinecraftServer server = ServerPlayNetworking.standInServer();
        class_3222 player = client.field_1724 == null || server == null ? null
                : server.method_3760().method_14602(client.field_1724.method_5667());
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        // The server receiver runs at once on the calling thread after an in-process encode and
        // decode; Fabric API sends the packet over the connection and runs the receiver on the
        // server thread.
        ServerPlayNetworking.standInReceive(PayloadTypeRegistry.playC2S().standInTransmit(payload), player);
    }

    @SuppressWarnings("unchecked")
    public static void standInReceive(class_8710 payload, class_310 client) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) {
            handler.receive(payload, new Context(client));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
