// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): the server's player; opening a handled screen
// creates the server handler and then the client's screen (contract 1 of the stand-in guide).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private int syncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        syncId = syncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        class_9129 buf = new class_9129(method_56673());
        if (factory instanceof ExtendedScreenHandlerFactory<?> extended
                && handler.method_17358() instanceof ExtendedScreenHandlerType<?, ?> type) {
            type.standInEncode(buf, extended.getScreenOpeningData(this));
        }
        class_3929.standInOpen(handler.method_17358(), syncId, factory.method_5476(), buf);
        handler.method_34252();
        return OptionalInt.of(syncId);
    }

    // Server-side close: the client's screen closes too when this is the client's player.
    public void method_7346() {
        class_310 client = class_310.method_1551();
        if (client.standInServerPlayer == this) {
            client.standInCloseHandledScreen();
        } else {
            method_14247();
        }
    }

    // The open handler is told it closed, and the player's own handler is current again.
    public void method_14247() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }
}
