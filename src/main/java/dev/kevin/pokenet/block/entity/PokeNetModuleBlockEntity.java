/*
 * Holds one network module's role and an optionally assigned Pokemon, together with derived
 * status: the species id, whether the module is active, and the worker's owner. The Pokemon is
 * kept both as a saved tag and as a lazily loaded object. The tag is the form written to disk, and
 * the object is rebuilt from it once a world exists. Every change to the role or the assignment
 * recomputes active through ModuleEffectResolver, marks the entity updated, and refreshes the
 * terminals linked through the resolved interface. Assigned Pokemon are copied by a save-and-load
 * round trip, so the module never shares an instance with the caller.
 */
package dev.kevin.pokenet.block.entity;

import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.kevin.pokenet.module.ModuleEffectResolver;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.screen.ModuleScreenOpeningData;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.UUID;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

public final class PokeNetModuleBlockEntity extends AbstractOwnableBlockEntity implements ExtendedScreenHandlerFactory<ModuleScreenOpeningData> {

    private static final String ROLE_KEY = "ModuleRole";
    private static final String POKEMON_KEY = "AssignedPokemon";
    private static final String SPECIES_KEY = "AssignedSpecies";
    private static final String ACTIVE_KEY = "Active";
    private static final String WORKER_OWNER_KEY = "WorkerOwner";
    private static final String WORKER_OWNER_NAME_KEY = "WorkerOwnerName";

    /**
     * Defaults to PC. The tag reader replaces it with the stored ordinal.
     */
    private ModuleRole role = ModuleRole.PC;

    @Nullable
    private class_2487 assignedPokemonData;
    @Nullable
    private Pokemon assignedPokemon;

    /**
     * Cached so the species and active state can be shown before the Pokemon itself has been
     * loaded.
     */
    private String cachedSpeciesId = "";
    private boolean active;
    /**
     * UtilIds.NIL_UUID means no owner, and canTakeWorker then returns false for every player.
     */
    private UUID workerOwnerUuid = UtilIds.NIL_UUID;
    private String workerOwnerName = "";

    public PokeNetModuleBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.POKENET_MODULE, pos, state);
    }

    public ModuleRole getRole() {
        return role;
    }

    public void setRole(ModuleRole role) {
        // Setting the same role returns early, with no recompute or refresh.
        if (this.role == role) {
            return;
        }
        this.role = role;
        // Whether the module is active depends on both the role and the Pokemon, so changing the
        // role alone can switch it on or off.
        this.active = ModuleEffectResolver.providesUnlock(this.role, getAssignedPokemon());
        this.markUpdated();
        this.refreshLinkedTerminalVisuals();
    }

    @Nullable
    public Pokemon getAssignedPokemon() {
        // Deserialized lazily once the world is available
        if (this.assignedPokemon == null && this.assignedPokemonData != null && this.field_11863 != null) {
            // Once loaded, the object is cached, so later calls skip deserialization.
            this.assignedPokemon = loadPokemon(this.assignedPokemonData, this.field_11863.method_30349());
        }
        return this.assignedPokemon;
    }

    public boolean hasAssignedPokemon() {
        // Counts a Pokemon that is stored but not yet loaded, so it can be true while
        // getAssignedPokemon still returns null.
        return this.assignedPokemon != null || this.assignedPokemonData != null;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getCachedSpeciesId() {
        return this.cachedSpeciesId;
    }

    public UUID getWorkerOwnerUuid() {
        return this.workerOwnerUuid;
    }

    public String getWorkerOwnerName() {
        return this.workerOwnerName;
    }

    public boolean canTakeWorker(UUID playerUuid) {
        // Only the recorded owner can take the worker back, and no one can while the owner is nil.
        return !UtilIds.NIL_UUID.equals(this.workerOwnerUuid) && this.workerOwnerUuid.equals(playerUuid);
    }

    public void clearAssignedPokemon() {
        // Resets every assignment-related field to the defaults used when the tag has no Pokemon.
        this.assignedPokemonData = null;
        this.assignedPokemon = null;
        this.cachedSpeciesId = "";
        this.active = false;
        this.workerOwnerUuid = UtilIds.NIL_UUID;
        this.workerOwnerName = "";
        this.markUpdated();
        this.refreshLinkedTerminalVisuals();
    }

    public void setAssignedPokemon(@Nullable Pokemon pokemon,
                                   class_5455 registryAccess,
                                   @Nullable UUID workerOwnerUuid,
                                   @Nullable String workerOwnerName) {
        // Works on a copy, so later edits to the caller's Pokemon do not reach the module. The tag
        // and the species are derived from that copy, not from the caller's object.
        this.assignedPokemon = copyPokemon(pokemon, registryAccess);
        this.assignedPokemonData = savePokemon(this.assignedPokemon, registryAccess);
        this.cachedSpeciesId = ModuleEffectResolver.speciesId(this.assignedPokemon);
        this.active = ModuleEffectResolver.providesUnlock(this.role, this.assignedPokemon);
        // A null owner is stored as NIL_UUID and a null name as an empty string, so the getters
        // never return null.
        this.workerOwnerUuid = workerOwnerUuid == null ? UtilIds.NIL_UUID : workerOwnerUuid;
        this.workerOwnerName = workerOwnerName == null ? "" : workerOwnerName;
        this.markUpdated();
        this.refreshLinkedTerminalVisuals();
    }

    @Nullable
    public Pokemon copyAssignedPokemon(class_5455 registryAccess) {
        // Gives the caller a separate instance, so edits made while handing the worker back do not
        // change the stored one.
        return copyPokemon(this.getAssignedPokemon(), registryAccess);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11014(tag, registryLookup);
        this.role = ModuleRole.fromOrdinal(tag.method_10550(ROLE_KEY));
        // These stored values are used as they are unless the Pokemon is loaded below, when they
        // are recomputed from it.
        this.cachedSpeciesId = tag.method_10558(SPECIES_KEY);
        this.active = tag.method_10577(ACTIVE_KEY);
        // Without the UUID key, the owner falls back to NIL_UUID, which matches the writer
        // skipping the key for a nil owner.
        this.workerOwnerUuid = tag.method_25928(WORKER_OWNER_KEY) ? tag.method_25926(WORKER_OWNER_KEY) : UtilIds.NIL_UUID;
        this.workerOwnerName = tag.method_10558(WORKER_OWNER_NAME_KEY);
        if (tag.method_10573(POKEMON_KEY, 10)) {
            // A copy is stored, so later changes to the incoming tag do not affect this entity.
            this.assignedPokemonData = tag.method_10562(POKEMON_KEY).method_10553();
            // Without a world, as when a chunk loads, this is null and the stored species and active
            // are kept; getAssignedPokemon loads the Pokemon once the world is set.
            this.assignedPokemon = this.field_11863 == null ? null : loadPokemon(this.assignedPokemonData, this.field_11863.method_30349());
            if (this.assignedPokemon != null) {
                this.cachedSpeciesId = ModuleEffectResolver.speciesId(this.assignedPokemon);
                this.active = ModuleEffectResolver.providesUnlock(this.role, this.assignedPokemon);
            }
        } else {
            // With no Pokemon key, both forms are cleared. The stored species and active values
            // are still taken as read above.
            this.assignedPokemonData = null;
            this.assignedPokemon = null;
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11007(tag, registryLookup);
        tag.method_10569(ROLE_KEY, this.role.ordinal());
        tag.method_10582(SPECIES_KEY, this.cachedSpeciesId);
        tag.method_10556(ACTIVE_KEY, this.active);
        if (!UtilIds.NIL_UUID.equals(this.workerOwnerUuid)) {
            // Written only for a real owner. The reader treats a missing key as nil.
            tag.method_25927(WORKER_OWNER_KEY, this.workerOwnerUuid);
        }
        tag.method_10582(WORKER_OWNER_NAME_KEY, this.workerOwnerName);
        if (this.assignedPokemonData != null) {
            // Written as a copy, so the outgoing tag does not share the stored compound.
            tag.method_10566(POKEMON_KEY, this.assignedPokemonData.method_10553());
        }
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471(ModuleEffectResolver.descriptorFor(this.role).titleTranslationKey());
    }

    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new PokeNetModuleScreenHandler(syncId, playerInventory, this.field_11867, this.role);
    }

    @Override
    public ModuleScreenOpeningData getScreenOpeningData(class_3222 player) {
        return new ModuleScreenOpeningData(this.field_11867, this.role.ordinal());
    }

    @Nullable
    private static Pokemon copyPokemon(@Nullable Pokemon pokemon, class_5455 registryAccess) {
        if (pokemon == null) {
            return null;
        }
        // Round-trips through a fresh tag to build an independent Pokemon.
        return loadPokemon(pokemon.saveToNBT(registryAccess, new class_2487()), registryAccess);
    }

    @Nullable
    private static Pokemon loadPokemon(class_2487 tag, class_5455 registryAccess) {
        // A null or empty tag gives no Pokemon rather than a blank one.
        if (tag == null || tag.method_33133()) {
            return null;
        }
        // Loads from a copy of the tag, so the stored data is not changed by the load.
        return new Pokemon().loadFromNBT(registryAccess, tag.method_10553());
    }

    @Nullable
    private static class_2487 savePokemon(@Nullable Pokemon pokemon, class_5455 registryAccess) {
        if (pokemon == null) {
            return null;
        }
        return pokemon.saveToNBT(registryAccess, new class_2487());
    }

    private void refreshLinkedTerminalVisuals() {
        // Skipped when no world is set or when method_8608 is true.
        if (this.field_11863 == null || this.field_11863.method_8608()) {
            return;
        }
        PokeNetNetworkHelper.resolveInterfacePos(this.field_11863, this.field_11867).ifPresent(interfacePos -> {
            PokeNetNetworkHelper.refreshConnectedTerminals(this.field_11863, interfacePos);
            class_2586 blockEntity = this.field_11863.method_8321(interfacePos);
            // The interface entity is marked updated as well, so its own synced state reflects
            // this module's change.
            if (blockEntity instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
                interfaceBlockEntity.markUpdated();
            }
        });
    }
}
