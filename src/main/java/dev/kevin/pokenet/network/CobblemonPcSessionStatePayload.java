/*
 * Sends one boolean, active, under the ID pokenet:cobblemon_pc_session_state. write encodes the
 * flag with the boolean codec and read decodes it into a new record, so the wire form is that
 * single value.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CobblemonPcSessionStatePayload(boolean active) implements class_8710 {
    public static final class_8710.class_9154<CobblemonPcSessionStatePayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("pokenet", "cobblemon_pc_session_state"));
    public static final class_9139<class_9129, CobblemonPcSessionStatePayload> CODEC =
        class_9139.method_56438(CobblemonPcSessionStatePayload::write, CobblemonPcSessionStatePayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static CobblemonPcSessionStatePayload read(class_9129 buf) {
        // A new record is built for each decode because records are immutable.
        return new CobblemonPcSessionStatePayload(class_9135.field_48547.decode(buf));
    }

    private void write(class_9129 buf) {
        class_9135.field_48547.encode(buf, this.active);
    }
}
