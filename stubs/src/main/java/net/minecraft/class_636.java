// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the client's slot clicks,
// button clicks and creative stack puts, delivered straight to the server player's open handler, which then
// sends its contents back to the client twin.
package net.minecraft;

public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    private class_1703 serverHandler(int syncId) {
        class_3222 serverPlayer = this.client.standInServerPlayer;
        if (serverPlayer == null || serverPlayer.field_7512 == null || serverPlayer.field_7512.field_7763 != syncId) {
            return null;
        }
        return serverPlayer.field_7512;
    }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        class_1703 handler = this.serverHandler(syncId);
        if (handler != null) {
            handler.method_7593(slotId, button, actionType, this.client.standInServerPlayer);
            handler.method_7623();
        }
    }

    public void method_2900(int syncId, int buttonId) {
        class_1703 handler = this.serverHandler(syncId);
        if (handler != null && handler.method_7604(this.client.standInServerPlayer, buttonId)) {
            handler.method_7623();
        }
    }

    // Creative inventory action: slot ids are the player screen's (9..35 main, 36..44 hotbar); the server
    // accepts it only from a creative player.
    public void method_2909(class_1799 stack, int slotId) {
        class_3222 serverPlayer = this.client.standInServerPlayer;
        if (serverPlayer == null || !serverPlayer.method_31549().field_7477 || slotId < 9 || slotId > 44) {
            return;
        }
        serverPlayer.method_31548().method_5447(slotId >= 36 ? slotId - 36 : slotId, stack.method_7972());
        serverPlayer.field_7512.method_7623();
    }
}
