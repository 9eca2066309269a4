/*
 * Sends a recipe-fill request from the client: the handler syncId, the recipe id, a max-transfer
 * flag and one SlotRequest per crafting slot listing candidate stacks for that slot. Each list is
 * sent as a count followed by its entries. Decoding wraps each list with List.copyOf, so the
 * received payload holds unmodifiable lists.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TerminalRecipeTransferPayload(
        int syncId,
        class_2960 recipeId,
        boolean maxTransfer,
        List<SlotRequest> slotRequests
) implements class_8710 {
    public static final class_8710.class_9154<TerminalRecipeTransferPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pokenet", "terminal_recipe_transfer"));
    public static final class_9139<class_9129, TerminalRecipeTransferPayload> CODEC =
            class_9139.method_56438(TerminalRecipeTransferPayload::write, TerminalRecipeTransferPayload::read);

    private static TerminalRecipeTransferPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        class_2960 recipeId = class_2960.field_48267.decode(buf);
        boolean maxTransfer = class_9135.field_48547.decode(buf);
        // The request count is read only after maxTransfer, matching write. For one request on
        // crafting slot 0 with two candidates, the body after the flag is 1, then 0, 2 and the two
        // stacks.
        int size = class_9135.field_48550.decode(buf);
        List<SlotRequest> slotRequests = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            slotRequests.add(SlotRequest.read(buf));
        }
        return new TerminalRecipeTransferPayload(syncId, recipeId, maxTransfer, List.copyOf(slotRequests));
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_2960.field_48267.encode(buf, this.recipeId);
        class_9135.field_48547.encode(buf, this.maxTransfer);
        class_9135.field_48550.encode(buf, this.slotRequests.size());
        for (SlotRequest slotRequest : this.slotRequests) {
            slotRequest.write(buf);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Candidate stacks go through class_1799.field_48349 one after another after their count; an
     * empty candidate list is sent as just the slot index and a zero count.
     */
    public record SlotRequest(int craftingSlot, List<class_1799> candidates) {
        private static SlotRequest read(class_9129 buf) {
            int craftingSlot = class_9135.field_48550.decode(buf);
            int size = class_9135.field_48550.decode(buf);
            List<class_1799> candidates = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                candidates.add(class_1799.field_48349.decode(buf));
            }
            return new SlotRequest(craftingSlot, List.copyOf(candidates));
        }

        private void write(class_9129 buf) {
            class_9135.field_48550.encode(buf, this.craftingSlot);
            class_9135.field_48550.encode(buf, this.candidates.size());
            for (class_1799 candidate : this.candidates) {
                class_1799.field_48349.encode(buf, candidate);
            }
        }
    }
}
