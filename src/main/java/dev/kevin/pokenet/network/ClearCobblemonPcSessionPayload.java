/*
 * Defines a payload with no fields; its only content is its ID,
 * pokenet:clear_cobblemon_pc_session, so the packet's arrival is the whole message. The codec's
 * write emits no bytes, and read ignores the buffer and returns a fresh instance.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClearCobblemonPcSessionPayload() implements class_8710 {
    public static final class_8710.class_9154<ClearCobblemonPcSessionPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("pokenet", "clear_cobblemon_pc_session"));
    public static final class_9139<class_9129, ClearCobblemonPcSessionPayload> CODEC =
        class_9139.method_56438(ClearCobblemonPcSessionPayload::write, ClearCobblemonPcSessionPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static ClearCobblemonPcSessionPayload read(class_9129 buf) {
        return new ClearCobblemonPcSessionPayload();
    }

    private void write(class_9129 buf) {
    }
}
