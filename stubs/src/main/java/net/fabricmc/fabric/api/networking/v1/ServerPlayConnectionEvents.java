// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN fires when a player is ready to play.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    // The host fires JOIN; the networking loopback learns from it which server the client plays on.
    public static final Event<Join> JOIN = new Event<>(event -> (handler, sender, server) -> {
        ServerPlayNetworking.standInConnect(server);
        for (Join listener : event.listeners()) {
            listener.onPlayReady(handler, sender, server);
        }
    });

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }
}
