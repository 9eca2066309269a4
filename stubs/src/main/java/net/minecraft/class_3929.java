// Stand-in for Minecraft's HandledScreens (intermediary class_3929): the screen provider per screen handler
// type, and the client's part of opening a handled screen (contract 1 of the stand-in guide).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) {
            throw new IllegalStateException("Duplicate screen provider for " + type);
        }
    }

    // The server player already holds the server handler (field_7512). The client builds its handler from
    // the opening data, pairs the two, makes the screen through the provider, shows and inits it, then
    // the server handler sends its contents and the client runs the tasks its packets handed over (so
    // packets the server handler sent before the screen opened are handled after it, as in Minecraft).
    // Screens of other players than the client's are ignored.
    @SuppressWarnings("unchecked")
    public static void standInOpen(class_3917<?> type, int syncId, class_2561 title, class_9129 buf) {
        class_310 client = class_310.method_1551();
        // Packets that reached the client before the open-screen packet are handled first, as in Minecraft.
        client.standInRunTasks();
        class_3222 serverPlayer = client.standInServerPlayer;
        if (client.field_1724 == null || serverPlayer == null) {
            return;
        }
        class_1703 serverHandler = serverPlayer.field_7512;
        if (serverHandler == null || serverHandler.field_7763 != syncId || serverHandler.standInTwin != null) {
            return;
        }
        class_3930<class_1703, class_437> provider = (class_3930<class_1703, class_437>) PROVIDERS.get(type);
        if (provider == null) {
            return;
        }
        class_1703 clientHandler = type.standInCreateClient(syncId, client.field_1724.method_31548(), buf);
        serverHandler.standInTwin = clientHandler;
        client.field_1724.field_7512 = clientHandler;
        client.method_1507(provider.method_17543(clientHandler, client.field_1724.method_31548(), title));
        serverHandler.method_7623();
        client.standInRunTasks();
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U method_17543(T handler, class_1661 playerInventory, class_2561 title);
    }
}
