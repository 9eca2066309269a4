/*
 * Server-to-client picture of a module screen: sync id, role ordinal, two flags, the party slots
 * and an optional assigned compound. Party slots are sent as a count followed by each slot's index
 * and optional compound. The slot entries and the assigned data share one presence-flag encoding,
 * so a null compound costs one boolean and decodes back as null.
 */
package dev.kevin.pokenet.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

public record ModuleSnapshotPayload(
        int syncId,
        int roleOrdinal,
        boolean adjacentInterface,
        boolean pcUnlocked,
        List<PokemonSlotData> partySlots,
        @Nullable class_2487 assignedPokemonData
) implements class_8710 {
    public static final class_8710.class_9154<ModuleSnapshotPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "module_snapshot"));
    public static final class_9139<class_9129, ModuleSnapshotPayload> CODEC = class_9139.method_56438(ModuleSnapshotPayload::write, ModuleSnapshotPayload::read);

    private static ModuleSnapshotPayload read(class_9129 buf) {
        int syncId = class_9135.field_48550.decode(buf);
        int roleOrdinal = class_9135.field_48550.decode(buf);
        boolean adjacentInterface = class_9135.field_48547.decode(buf);
        boolean pcUnlocked = class_9135.field_48547.decode(buf);
        // The count prefix bounds the loop. For example, write for two party slots emits 2, then
        // the index, flag and compound of each, and this loop reads exactly those two entries
        // back; a count of zero gives an empty list.
        int partyCount = class_9135.field_48550.decode(buf);
        List<PokemonSlotData> partySlots = new ArrayList<>();

        for (int index = 0; index < partyCount; index++) {
            partySlots.add(PokemonSlotData.read(buf));
        }

        // The assigned data sits after every party slot, mirroring write, so a wrong party count
        // would misread it.
        class_2487 assignedPokemonData = readOptionalNbt(buf);
        return new ModuleSnapshotPayload(syncId, roleOrdinal, adjacentInterface, pcUnlocked, partySlots, assignedPokemonData);
    }

    private void write(class_9129 buf) {
        class_9135.field_48550.encode(buf, this.syncId);
        class_9135.field_48550.encode(buf, this.roleOrdinal);
        class_9135.field_48547.encode(buf, this.adjacentInterface);
        class_9135.field_48547.encode(buf, this.pcUnlocked);
        class_9135.field_48550.encode(buf, this.partySlots.size());
        for (PokemonSlotData slotData : this.partySlots) {
            slotData.write(buf);
        }
        writeOptionalNbt(buf, this.assignedPokemonData);
    }

    // Presence flag followed by the compound when present.
    private static void writeOptionalNbt(class_9129 buf, @Nullable class_2487 nbt) {
        class_9135.field_48547.encode(buf, nbt != null);
        if (nbt != null) {
            class_9135.field_48556.encode(buf, nbt);
        }
    }

    @Nullable
    private static class_2487 readOptionalNbt(class_9129 buf) {
        if (!class_9135.field_48547.decode(buf)) {
            return null;
        }

        return class_9135.field_48556.decode(buf);
    }

    public @Nullable class_2487 assignedPokemonData() {
        return this.assignedPokemonData;
    }
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Nested records are static, so read and write here can call the outer private readOptionalNbt
     * and writeOptionalNbt; a slot with null pokemonData is sent as its index plus a false flag.
     */
    public record PokemonSlotData(int slot, @Nullable class_2487 pokemonData) {
        private static PokemonSlotData read(class_9129 buf) {
            int slot = class_9135.field_48550.decode(buf);
            class_2487 pokemonData = readOptionalNbt(buf);
            return new PokemonSlotData(slot, pokemonData);
        }

        private void write(class_9129 buf) {
            class_9135.field_48550.encode(buf, this.slot);
            writeOptionalNbt(buf, this.pokemonData);
        }

        public @Nullable class_2487 pokemonData() {
            return this.pokemonData;
        }
    }
}
