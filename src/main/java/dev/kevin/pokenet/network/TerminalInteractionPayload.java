/*
 * Reports a click in the terminal screen: the handler syncId, the clicked slot index, the mouse
 * button and whether shift was held. The three ints and the trailing boolean are written and read
 * in the same order. ModNetworking passes them to handleTerminalInteraction only when the syncId
 * matches the player's open terminal handler.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TerminalInteractionPayload(int syncId, int slotIndex, int mouseButton, boolean shiftDown) implements class_8710 {
    public static final class_8710.class_9154<TerminalInteractionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "terminal_interaction"));
    public static final class_9139<class_9129, TerminalInteractionPayload> CODEC = class_9139.method_56438(TerminalInteractionPayload::write, TerminalInteractionPayload::read);

    /**
     * Decode order must mirror write exactly, with the boolean last.
     */
    private static TerminalInteractionPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        int slotIndex = class_9135.field_48550.decode(buf);
        int mouseButton = class_9135.field_48550.decode(buf);
        boolean shiftDown = class_9135.field_48547.decode(buf);
        return new TerminalInteractionPayload(syncId, slotIndex, mouseButton, shiftDown);
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_9135.field_48550.encode(buf, this.slotIndex);
        class_9135.field_48550.encode(buf, this.mouseButton);
        class_9135.field_48547.encode(buf, this.shiftDown);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
