/*
 * Carries one edit to an interface's player permissions: the window syncId, an ActionKind ordinal,
 * the target player's UUID and name as strings, and a permission ordinal. write and read handle
 * the five fields in the same order, with ints and strings interleaved, through the codec bound in
 * CODEC.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record InterfaceActionPayload(
    int syncId,
    int actionOrdinal,
    String targetUuid,
    String targetName,
    int permissionOrdinal
) implements class_8710 {
    public static final class_8710.class_9154<InterfaceActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "interface_action"));
    public static final class_9139<class_9129, InterfaceActionPayload> CODEC = class_9139.method_56438(InterfaceActionPayload::write, InterfaceActionPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static InterfaceActionPayload read(class_9129 buf) {
        // Constructor arguments are evaluated left to right, which keeps these decodes in write's
        // order: int, int, string, string, int.
        return new InterfaceActionPayload(
            class_9135.field_48550.decode(buf),
            class_9135.field_48550.decode(buf),
            class_9135.field_48554.decode(buf),
            class_9135.field_48554.decode(buf),
            class_9135.field_48550.decode(buf)
        );
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, syncId);
        class_9135.field_48550.encode(buf, actionOrdinal);
        class_9135.field_48554.encode(buf, targetUuid);
        class_9135.field_48554.encode(buf, targetName);
        class_9135.field_48550.encode(buf, permissionOrdinal);
    }

    public enum ActionKind {
        ADD_PLAYER,
        REMOVE_PLAYER,
        TOGGLE_PERMISSION;

        /**
         * Only 0..2 are valid. Any other ordinal, such as 3 or -1, becomes ADD_PLAYER rather than
         * throwing.
         */
        public static ActionKind fromOrdinal(int ordinal) {
            ActionKind[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ADD_PLAYER;
        }
    }
}
