// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): marking a position sends its block to the client.
package net.minecraft;

public final class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    public void method_14128(class_2338 pos) {
        world.standInSyncToClient(pos);
    }
}
