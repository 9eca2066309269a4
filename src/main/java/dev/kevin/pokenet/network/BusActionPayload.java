/*
 * Carries one settings change for a bus screen as a fixed five-field record: the window syncId,
 * the ordinal of an ActionKind, a rule index, an int argument and a string argument. CODEC pairs
 * the private write and read methods, which must handle the fields in the same order. ID names the
 * payload pokenet:bus_action.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BusActionPayload(
    int syncId,
    int actionOrdinal,
    int ruleIndex,
    int intValue,
    String stringValue
) implements class_8710 {
    public static final class_8710.class_9154<BusActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "bus_action"));
    public static final class_9139<class_9129, BusActionPayload> CODEC = class_9139.method_56438(BusActionPayload::write, BusActionPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static BusActionPayload read(class_9129 buf) {
        // Java evaluates constructor arguments left to right, so these decodes run in the order
        // write encodes them: four ints, then the string.
        return new BusActionPayload(
            class_9135.field_48550.decode(buf),
            class_9135.field_48550.decode(buf),
            class_9135.field_48550.decode(buf),
            class_9135.field_48550.decode(buf),
            class_9135.field_48554.decode(buf)
        );
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, syncId);
        class_9135.field_48550.encode(buf, actionOrdinal);
        class_9135.field_48550.encode(buf, ruleIndex);
        class_9135.field_48550.encode(buf, intValue);
        class_9135.field_48554.encode(buf, stringValue);
    }

    public enum ActionKind {
        CYCLE_REDSTONE,
        CYCLE_FILTER_MODE,
        CYCLE_IMPORT_MODE,
        CYCLE_EXPORT_MODE,
        CHANGE_PRIORITY,
        SET_RULE_FROM_CURSOR,
        CLEAR_RULE,
        CYCLE_RULE_KIND,
        TOGGLE_MATCH_COMPONENTS,
        SET_RULE_TAG,
        SET_RULE_TARGET_AMOUNT,
        CHANGE_TRANSFER_CAP;

        /**
         * Ordinals outside 0..11 fall back to CYCLE_REDSTONE instead of throwing, so both -1 and
         * 12 decode as CYCLE_REDSTONE. Both sides send and resolve ordinals, so new constants must
         * go at the end to keep existing ordinals unchanged.
         */
        public static ActionKind fromOrdinal(int ordinal) {
            ActionKind[] values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CYCLE_REDSTONE;
        }
    }
}
