/*
 * Drives the module screen, which lets a player move a Pokemon between their six-slot Cobblemon
 * party and the module block's single worker slot, slot 0. handleModuleInteraction first checks
 * for a class_3222 player who is not in a battle, a module block entity at modulePos and
 * MODULE_ACCESS. It then hands off to one of two move methods, and each of these calls
 * refreshSnapshot whenever it changes something or sends a rejection message. refreshSnapshot
 * reads the role, adjacent interface, PC unlock state, party and worker, then sends them as a
 * ModuleSnapshotPayload. applySnapshot rebuilds the cached role, flags, party list and worker from
 * that payload when its syncId matches. Pokemon travel as class_2487 data written by saveToNBT and
 * read back by loadFromNBT.
 */
package dev.kevin.pokenet.screen;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.integration.cobblemon.CobblemonBridge;
import dev.kevin.pokenet.module.ModuleEffectResolver;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.network.ModuleSnapshotPayload;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

import org.jetbrains.annotations.Nullable;

public final class PokeNetModuleScreenHandler extends class_1703 {
    /**
     * Bounds the cached party list, every party slot check and the number of party entries sent in
     * each snapshot.
     */
    private static final int PARTY_SIZE = 6;

    private final class_2338 modulePos;
    private final class_1937 world;
    private final class_1657 player;
    private ModuleRole role;
    /**
     * Holds exactly PARTY_SIZE entries from construction on; null marks a slot with no Pokemon.
     */
    private final List<@Nullable Pokemon> partyPokemon = new ArrayList<>(PARTY_SIZE);
    @Nullable
    private Pokemon assignedPokemon;
    private boolean adjacentInterface;
    /**
     * Set only when an adjacent interface exists and ModuleEffectResolver.providesPcUnlock accepts
     * the role and the worker.
     */
    private boolean pcUnlocked;

    public PokeNetModuleScreenHandler(int syncId, class_1661 playerInventory, ModuleScreenOpeningData openingData) {
        this(syncId, playerInventory, openingData.modulePos(), openingData.role());
    }

    public PokeNetModuleScreenHandler(int syncId, class_1661 playerInventory, class_2338 modulePos, ModuleRole role) {
        super(ModScreenHandlers.POKENET_MODULE, syncId);
        this.modulePos = modulePos;
        this.world = playerInventory.field_7546.method_37908();
        this.player = playerInventory.field_7546;
        this.role = role;

        // Initialise party pokemon list
        for (int i = 0; i < PARTY_SIZE; i++) {
            // An ArrayList built with a capacity still has size 0, so these nulls are needed for
            // applySnapshot's set(i, ...) calls to stay in range.
            this.partyPokemon.add(null);
        }

        this.refreshSnapshot();
    }

    public class_2338 getModulePos() {
        return this.modulePos;
    }

    public ModuleRole getRole() {
        return this.role;
    }

    @Nullable
    public Pokemon getAssignedPokemon() {
        return this.assignedPokemon;
    }

    @Nullable
    public Pokemon getPartyPokemon(int slot) {
        // Any slot outside 0 to 5, such as -1 or 6, returns null instead of throwing.
        return slot >= 0 && slot < this.partyPokemon.size() ? this.partyPokemon.get(slot) : null;
    }

    public boolean hasAdjacentInterface() {
        return this.adjacentInterface;
    }

    public boolean isPcUnlocked() {
        return this.pcUnlocked;
    }

    public void applySnapshot(ModuleSnapshotPayload payload) {
        if (payload.syncId() != this.field_7763) {
            return;
        }
        this.role = ModuleRole.fromOrdinal(payload.roleOrdinal());
        this.adjacentInterface = payload.adjacentInterface();
        this.pcUnlocked = payload.pcUnlocked();

        // Apply party Pokemon
        for (int i = 0; i < PARTY_SIZE; i++) {
            // All slots are cleared first, so a slot that the payload leaves out shows as empty
            // rather than keeping an old Pokemon.
            this.partyPokemon.set(i, null);
        }
        class_5455 registryManager = this.world.method_30349();
        for (ModuleSnapshotPayload.PokemonSlotData slotData : payload.partySlots()) {
            // Entries whose slot number is outside 0 to 5 are ignored.
            if (slotData.slot() >= 0 && slotData.slot() < PARTY_SIZE) {
                this.partyPokemon.set(slotData.slot(), loadPokemon(slotData.pokemonData(), registryManager));
            }
        }

        // Apply assigned Pokemon
        this.assignedPokemon = loadPokemon(payload.assignedPokemonData(), registryManager);
    }

    public void handleModuleInteraction(ModuleSlotKind sourceKind, int sourceSlot, ModuleSlotKind targetKind, int targetSlot) {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }

        // Block module interaction during Cobblemon battles
        if (CobblemonBridge.isInBattle(serverPlayer)) {
            // The battle check comes before the block and permission checks; the player gets the
            // message, method_7346 is called, and no snapshot is sent.
            serverPlayer.method_7353(class_2561.method_43471("message.pokenet.module_blocked_in_battle"), true);
            serverPlayer.method_7346();
            return;
        }

        if (!(this.world.method_8321(this.modulePos) instanceof PokeNetModuleBlockEntity module)) {
            return;
        }
        if (!PokeNetNetworkHelper.hasPermission(this.world, this.modulePos, serverPlayer.method_5667(), NetworkPermission.MODULE_ACCESS)) {
            return;
        }

        // The party is fetched once and shared with whichever move method runs.
        PlayerPartyStore party = PlayerExtensionsKt.party(serverPlayer);
        class_5455 registryManager = this.world.method_30349();

        // Only handle drag from party -> module slot 0, or drag from module -> party
        switch (sourceKind) {
            case PARTY -> movePartyPokemonToModule(serverPlayer, module, party, sourceSlot, targetKind, targetSlot, registryManager);
            case MODULE -> moveModulePokemonToParty(serverPlayer, module, party, sourceSlot, targetKind, targetSlot, registryManager);
            default -> {
            }
        }
    }

    /**
     * Has an empty body and changes no state.
     */
    public void previewInteraction(ModuleSlotKind sourceKind, int sourceSlot, ModuleSlotKind targetKind, int targetSlot) {
    }

    @Override
    public void method_34252() {
        super.method_34252();
        // The constructor's snapshot reaches the client before its screen opens, so it is sent again.
        this.refreshSnapshot();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        if (!(this.world.method_8321(this.modulePos) instanceof PokeNetModuleBlockEntity)) {
            return false;
        }
        if (!PokeNetNetworkHelper.hasPermission(this.world, this.modulePos, player.method_5667(), NetworkPermission.MODULE_ACCESS)) {
            return false;
        }
        // Block access during Cobblemon battles
        if (player instanceof class_3222 serverPlayer && CobblemonBridge.isInBattle(serverPlayer)) {
            return false;
        }
        return player.method_5649(this.modulePos.method_10263() + 0.5, this.modulePos.method_10264() + 0.5, this.modulePos.method_10260() + 0.5) <= 64.0;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    private void refreshSnapshot() {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!(this.world.method_8321(this.modulePos) instanceof PokeNetModuleBlockEntity module)) {
            return;
        }

        class_5455 registryManager = this.world.method_30349();
        // The worker is read through copyAssignedPokemon, and this one result feeds both the PC
        // unlock check and the worker data that is sent.
        Pokemon modulePokemon = module.copyAssignedPokemon(registryManager);

        // Update cached state
        this.role = module.getRole();
        this.adjacentInterface = PokeNetNetworkHelper.findAdjacentInterface(this.world, this.modulePos).isPresent();
        // With no adjacent interface, the && stops early and providesPcUnlock is never called.
        this.pcUnlocked = this.adjacentInterface && ModuleEffectResolver.providesPcUnlock(this.role, modulePokemon);

        // Build party data
        PlayerPartyStore party = PlayerExtensionsKt.party(serverPlayer);
        List<ModuleSnapshotPayload.PokemonSlotData> partySlots = new ArrayList<>(PARTY_SIZE);
        for (int i = 0; i < PARTY_SIZE; i++) {
            Pokemon pokemon = safeGetPartyPokemon(party, i);
            // All six slots are sent, and empty ones carry null data, which applySnapshot turns
            // back into empty slots.
            partySlots.add(new ModuleSnapshotPayload.PokemonSlotData(i, savePokemon(pokemon, registryManager)));
        }

        ServerPlayNetworking.send(serverPlayer, new ModuleSnapshotPayload(
            this.field_7763,
            this.role.ordinal(),
            this.adjacentInterface,
            this.pcUnlocked,
            partySlots,
            savePokemon(modulePokemon, registryManager)
        ));
    }

    /**
     * Only a drag from a valid party slot onto module slot 0 is handled. The Pokemon must suit the
     * module's role, and an occupied module must also pass canTakeWorker. For example, with
     * Pokemon A in party slot 2, worker B in the module and canTakeWorker true, slot 2 receives B
     * and the module receives A.
     */
    private void movePartyPokemonToModule(class_3222 player, PokeNetModuleBlockEntity module, PlayerPartyStore party,
                                          int sourceSlot, ModuleSlotKind targetKind, int targetSlot,
                                          class_5455 registryManager) {
        if (targetKind != ModuleSlotKind.MODULE || targetSlot != 0 || !isValidPartySlot(sourceSlot)) {
            return;
        }

        Pokemon sourcePokemon = safeGetPartyPokemon(party, sourceSlot);
        if (sourcePokemon == null) {
            return;
        }

        // Validate the Pokemon against the module role
        if (!ModuleEffectResolver.isPokemonValidForRole(sourcePokemon, module.getRole())) {
            player.method_7353(class_2561.method_43471(ModuleEffectResolver.invalidWorkerMessageKey(module.getRole())), true);
            this.refreshSnapshot();
            return;
        }

        Pokemon modulePokemon = module.copyAssignedPokemon(registryManager);
        // The worker lock matters only when a worker is already there; an empty module takes any
        // Pokemon that suits the role.
        if (modulePokemon != null && !module.canTakeWorker(player.method_5667())) {
            player.method_7353(class_2561.method_43471("message.pokenet.module_worker_locked"), true);
            this.refreshSnapshot();
            return;
        }

        // Swap or move
        if (modulePokemon == null) {
            // If the party refuses to remove the Pokemon, the move stops before the module is
            // assigned, so the Pokemon never ends up in both places.
            if (!party.remove(sourcePokemon)) {
                this.refreshSnapshot();
                return;
            }
        } else {
            party.set(new PartyPosition(sourceSlot), modulePokemon);
        }

        // Records the acting player's method_5667 and profile name along with the new worker.
        module.setAssignedPokemon(sourcePokemon, registryManager, player.method_5667(), player.method_7334().getName());
        this.refreshSnapshot();
    }

    /**
     * Only a drag from module slot 0 onto a valid party slot is handled. If the target slot
     * already holds a Pokemon, that Pokemon becomes the new worker, so it must suit the module's
     * role. For example, if the module holds B and party slot 4 holds C, slot 4 receives B and the
     * module receives C.
     */
    private void moveModulePokemonToParty(class_3222 player, PokeNetModuleBlockEntity module, PlayerPartyStore party,
                                          int sourceSlot, ModuleSlotKind targetKind, int targetSlot,
                                          class_5455 registryManager) {
        if (sourceSlot != 0 || targetKind != ModuleSlotKind.PARTY || !isValidPartySlot(targetSlot)) {
            return;
        }

        Pokemon modulePokemon = module.copyAssignedPokemon(registryManager);
        if (modulePokemon == null) {
            return;
        }

        // The module is known to be occupied here, so canTakeWorker is always checked before the
        // worker can be taken.
        if (!module.canTakeWorker(player.method_5667())) {
            player.method_7353(class_2561.method_43471("message.pokenet.module_worker_locked"), true);
            this.refreshSnapshot();
            return;
        }

        Pokemon targetPokemon = safeGetPartyPokemon(party, targetSlot);
        if (targetPokemon != null && !ModuleEffectResolver.isPokemonValidForRole(targetPokemon, module.getRole())) {
            player.method_7353(class_2561.method_43471(ModuleEffectResolver.invalidWorkerMessageKey(module.getRole())), true);
            this.refreshSnapshot();
            return;
        }

        // Move module Pokemon to the target party slot
        party.set(new PartyPosition(targetSlot), modulePokemon);

        // If the target party slot had a Pokemon, move it to the module for swap
        if (targetPokemon == null) {
            // An empty target slot means a plain move, which leaves the module without a worker.
            module.clearAssignedPokemon();
        } else {
            module.setAssignedPokemon(targetPokemon, registryManager, player.method_5667(), player.method_7334().getName());
        }
        this.refreshSnapshot();
    }

    private static boolean isValidPartySlot(int slot) {
        // Accepts 0 to 5; for example, slot 6 is rejected.
        return slot >= 0 && slot < PARTY_SIZE;
    }

    @Nullable
    private static Pokemon safeGetPartyPokemon(PlayerPartyStore party, int slot) {
        if (!isValidPartySlot(slot)) {
            return null;
        }
        return party.get(slot);
    }

    @Nullable
    private static class_2487 savePokemon(@Nullable Pokemon pokemon, class_5455 registryManager) {
        if (pokemon == null) {
            return null;
        }
        // A null Pokemon gives null data, which is how empty slots are sent.
        return pokemon.saveToNBT(registryManager, new class_2487());
    }

    @Nullable
    private static Pokemon loadPokemon(@Nullable class_2487 nbt, class_5455 registryManager) {
        if (nbt == null || nbt.method_33133()) {
            return null;
        }
        // Loads from nbt.method_10553() rather than from nbt itself.
        return new Pokemon().loadFromNBT(registryManager, nbt.method_10553());
    }

    public enum ModuleSlotKind {
        PARTY,
        MODULE;

        public static ModuleSlotKind fromOrdinal(int ordinal) {
            ModuleSlotKind[] values = ModuleSlotKind.values();
            // Any out-of-range ordinal, such as -1 or 2, falls back to PARTY.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PARTY;
        }
    }
}
