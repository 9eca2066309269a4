/*
 * Carries a client's request to act between two slots of an open module screen: the handler's
 * syncId plus a kind ordinal and slot index for the source and for the target. All five fields are
 * ints that go through one codec in a fixed order, and ModNetworking turns both ordinals back into
 * ModuleSlotKind values.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ModuleInteractionPayload(
        int syncId,
        int sourceKindOrdinal,
        int sourceSlot,
        int targetKindOrdinal,
        int targetSlot
) implements class_8710 {
    public static final class_8710.class_9154<ModuleInteractionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "module_interaction"));
    public static final class_9139<class_9129, ModuleInteractionPayload> CODEC = class_9139.method_56438(ModuleInteractionPayload::write, ModuleInteractionPayload::read);

    /**
     * Fields must be decoded in exactly the order write encodes them; swapping two of these lines
     * would silently mix up source and target.
     */
    private static ModuleInteractionPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        int sourceKindOrdinal = class_9135.field_48550.decode(buf);
        int sourceSlot = class_9135.field_48550.decode(buf);
        int targetKindOrdinal = class_9135.field_48550.decode(buf);
        int targetSlot = class_9135.field_48550.decode(buf);
        return new ModuleInteractionPayload(syncId, sourceKindOrdinal, sourceSlot, targetKindOrdinal, targetSlot);
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_9135.field_48550.encode(buf, this.sourceKindOrdinal);
        class_9135.field_48550.encode(buf, this.sourceSlot);
        class_9135.field_48550.encode(buf, this.targetKindOrdinal);
        class_9135.field_48550.encode(buf, this.targetSlot);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
