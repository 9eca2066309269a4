// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to the one client (loopback: encoded with the S2C codec, decoded, handed to the client's receiver).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static MinecraftServer server;

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().standInKnows(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for play C2S");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        // Fabric API delivers to any connected player over the connection and runs the client
        // receiver on the client thread; here the payload is handled at once on the calling
        // thread.
        class_8710 decoded = PayloadTypeRegistry.playS2C().standInTransmit(payload);
        class_310 client = class_310.method_1551();
        // Only the client playing as this player receives it; other (host-joined) players have none.
        if (client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            ClientPlayNetworking.standInReceive(decoded, client);
        }
    }

    public static void standInConnect(MinecraftServer joinedServer) {
        server = joinedServer;
    }

    public static MinecraftServer standInServer() {
        return server;
    }

    @SuppressWarnings("unchecked")
    public static void standInReceive(class_8710 payload, class_3222 player) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) {
            handler.receive(payload, new Context(player.method_5682(), player));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {
    }
}
