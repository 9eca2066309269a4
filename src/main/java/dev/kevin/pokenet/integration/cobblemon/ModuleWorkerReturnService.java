/*
 * Hands Pokémon back to their trainer. An online trainer gets them in the party first, then the
 * PC. Anything that cannot be placed is saved as NBT in a server-wide persistent queue keyed by
 * trainer UUID. register hooks player joins so that each joining player's queue is drained through
 * the same placement path. During a battle the party is skipped and only the PC is tried.
 */
package dev.kevin.pokenet.integration.cobblemon;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class ModuleWorkerReturnService {
    private ModuleWorkerReturnService() {
    }

    public static void register() {
        // On every join the player's queued Pokémon are taken out and delivery is retried.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> deliverPending(handler.field_14140));
    }

    public static DeliveryTarget returnToOriginalTrainer(MinecraftServer server, UUID trainerUuid, String trainerName,
            Pokemon pokemon) {
        // A null Pokémon, a null trainer or an all-zero UUID returns PENDING_PC without queuing
        // anything.
        if (pokemon == null || trainerUuid == null
                || (trainerUuid.getMostSignificantBits() == 0L && trainerUuid.getLeastSignificantBits() == 0L)) {
            return DeliveryTarget.PENDING_PC;
        }

        class_3222 onlinePlayer = server.method_3760().method_14602(trainerUuid);
        if (onlinePlayer != null) {
            DeliveryTarget deliveryTarget = deliverToOnlinePlayer(onlinePlayer, pokemon);
            if (deliveryTarget != DeliveryTarget.PENDING_PC) {
                // The chat message naming the destination is sent only after a party or PC
                // placement.
                onlinePlayer.method_7353(
                        class_2561.method_43469("message.pokenet.module_worker_restored_single", switch (deliveryTarget) {
                            case PARTY -> "party";
                            case PC -> "PC";
                            case PENDING_PC -> "pending PC";
                        }),
                        false);
            }
            return deliveryTarget;
        }

        // The trainer is offline, so the Pokémon is serialized and queued under their UUID.
        queuePendingReturn(server, trainerUuid, trainerName, pokemon);
        return DeliveryTarget.PENDING_PC;
    }

    /**
     * Placement order: in battle, PC then queue; otherwise party, then PC, then queue. Example: a
     * party of six with PC space returns PC.
     */
    public static DeliveryTarget deliverToOnlinePlayer(class_3222 player, Pokemon pokemon) {
        if (CobblemonBridge.isInBattle(player)) {
            if (tryAddToPc(player, pokemon)) {
                return DeliveryTarget.PC;
            }

            queuePendingReturn(player.method_5682(), player.method_5667(), player.method_7334().getName(),
                    pokemon);
            return DeliveryTarget.PENDING_PC;
        }

        if (tryAddToParty(player, pokemon)) {
            return DeliveryTarget.PARTY;
        }

        if (tryAddToPc(player, pokemon)) {
            return DeliveryTarget.PC;
        }

        queuePendingReturn(player.method_5682(), player.method_5667(), player.method_7334().getName(),
                pokemon);
        return DeliveryTarget.PENDING_PC;
    }

    public static void deliverPending(class_3222 player) {
        PendingModuleWorkerState state = PendingModuleWorkerState.get(player.method_5682());
        // The whole list leaves the map and the state is marked dirty before delivery. A Pokémon
        // that still cannot be placed is queued again by deliverToOnlinePlayer as a new entry.
        List<PendingPokemon> pending = state.remove(player.method_5667());
        if (pending.isEmpty()) {
            return;
        }
        state.method_80();

        int delivered = 0;
        for (PendingPokemon pendingPokemon : pending) {
            Pokemon pokemon = pendingPokemon.load(player.method_56673());
            // Entries whose data is null or empty load as null and are dropped for good, since the
            // list was already removed.
            if (pokemon == null) {
                continue;
            }

            DeliveryTarget target = deliverToOnlinePlayer(player, pokemon);
            if (target != DeliveryTarget.PENDING_PC) {
                delivered++;
            }
        }

        // Example: three queued, one placed in the party, one in the PC and one requeued gives a
        // count of 2.
        if (delivered > 0) {
            player.method_7353(
                    class_2561.method_43469("message.pokenet.module_worker_restored", delivered),
                    false);
        }
    }

    private static void queuePendingReturn(MinecraftServer server, UUID trainerUuid, String trainerName,
            Pokemon pokemon) {
        PendingModuleWorkerState state = PendingModuleWorkerState.get(server);
        // The Pokémon is saved with the server's registry access. The state is then marked dirty
        // so the queue is written at the next save.
        state.add(trainerUuid, trainerName, pokemon.saveToNBT(server.method_30611(), new class_2487()));
        state.method_80();
    }

    private static boolean tryAddToParty(class_3222 player, Pokemon pokemon) {
        PlayerPartyStore party = PlayerExtensionsKt.party(player);
        // Fills the first empty slot of the six. Example: slots 0 to 2 occupied puts the Pokémon
        // in slot 3.
        for (int slot = 0; slot < 6; slot++) {
            if (party.get(slot) == null) {
                party.set(new PartyPosition(slot), pokemon);
                return true;
            }
        }

        return false;
    }

    private static boolean tryAddToPc(class_3222 player, Pokemon pokemon) {
        PCStore pc = PlayerExtensionsKt.pc(player);
        PCPosition position = pc.getFirstAvailablePosition();
        // A null position means the PC has no free space. After a successful set, the store is
        // sent to the player so their PC view stays current.
        if (position == null) {
            return false;
        }

        pc.set(position, pokemon);
        pc.sendTo(player);
        return true;
    }

    public enum DeliveryTarget {
        PARTY,
        PC,
        PENDING_PC
    }

    /**
     * Saved data holding the queued Pokémon for every trainer, written to and read from NBT.
     */
    private static final class PendingModuleWorkerState extends class_18 {
        private static final String TRAINERS_KEY = "Trainers";
        private static final String TRAINER_KEY = "Trainer";
        private static final String TRAINER_NAME_KEY = "TrainerName";
        private static final String POKEMON_LIST_KEY = "Pokemon";
        private static final String POKEMON_DATA_KEY = "Data";

        /**
         * Trainer UUID mapped to that trainer's queued entries, in the order they were added.
         */
        private final Map<UUID, List<PendingPokemon>> pendingReturns = new HashMap<>();
        /**
         * New states come from the constructor, and saved ones are rebuilt by fromNbt.
         */
        private static final class_18.class_8645<PendingModuleWorkerState> TYPE = new class_18.class_8645<>(
                PendingModuleWorkerState::new,
                (nbt, registryLookup) -> fromNbt(nbt),
                null);

        private static PendingModuleWorkerState get(MinecraftServer server) {
            // Kept in the overworld's persistent state under one fixed name, so there is a single
            // queue per server whatever dimension the player is in.
            return server.method_30002().method_17983().method_17924(TYPE, "pokenet_module_workers");
        }

        private void add(UUID trainerUuid, String trainerName, class_2487 pokemonData) {
            // Each entry stores a copy of the compound, so later edits to the caller's tag do not
            // reach the queue.
            pendingReturns.computeIfAbsent(trainerUuid, ignored -> new ArrayList<>())
                    .add(new PendingPokemon(trainerName, pokemonData.method_10553()));
        }

        private List<PendingPokemon> remove(UUID trainerUuid) {
            List<PendingPokemon> removed = pendingReturns.remove(trainerUuid);
            // Returns an empty immutable list when nothing is queued; otherwise it returns the
            // list that was in the map.
            return removed == null ? List.of() : removed;
        }

        @Override
        public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
            class_2499 trainers = new class_2499();
            for (Map.Entry<UUID, List<PendingPokemon>> entry : pendingReturns.entrySet()) {
                class_2487 trainerNbt = new class_2487();
                trainerNbt.method_25927(TRAINER_KEY, entry.getKey());

                class_2499 pokemonList = new class_2499();
                // Only the last entry's trainer name is kept, or an empty string for an empty
                // list. After reload, every entry for that trainer carries that name.
                String trainerName = "";
                for (PendingPokemon pendingPokemon : entry.getValue()) {
                    trainerName = pendingPokemon.trainerName();
                    class_2487 pokemonNbt = new class_2487();
                    pokemonNbt.method_10566(POKEMON_DATA_KEY, pendingPokemon.pokemonData().method_10553());
                    pokemonList.add(pokemonNbt);
                }

                trainerNbt.method_10582(TRAINER_NAME_KEY, trainerName);
                trainerNbt.method_10566(POKEMON_LIST_KEY, pokemonList);
                trainers.add(trainerNbt);
            }

            nbt.method_10566(TRAINERS_KEY, trainers);
            return nbt;
        }

        private static PendingModuleWorkerState fromNbt(class_2487 nbt) {
            PendingModuleWorkerState state = new PendingModuleWorkerState();
            // 10 is the compound tag type
            class_2499 trainers = nbt.method_10554(TRAINERS_KEY, 10);

            for (class_2520 trainerElement : trainers) {
                class_2487 trainerNbt = (class_2487) trainerElement;
                // Example: a trainer compound with two Data entries produces two add calls under
                // the same UUID and name.
                UUID trainerUuid = trainerNbt.method_25926(TRAINER_KEY);
                String trainerName = trainerNbt.method_10558(TRAINER_NAME_KEY);
                class_2499 pokemonList = trainerNbt.method_10554(POKEMON_LIST_KEY, 10);

                for (class_2520 pokemonElement : pokemonList) {
                    class_2487 pokemonNbt = (class_2487) pokemonElement;
                    // An entry missing "Data" reads as an empty compound. It is later skipped by
                    // load, which returns null for it.
                    state.add(trainerUuid, trainerName, pokemonNbt.method_10562(POKEMON_DATA_KEY));
                }
            }

            return state;
        }
    }

    private record PendingPokemon(String trainerName, class_2487 pokemonData) {
        @Nullable
        private Pokemon load(class_5455 registryLookup) {
            // Loading works on a copy, so the queued data is never changed by loadFromNBT.
            if (pokemonData == null || pokemonData.method_33133()) {
                return null;
            }

            return new Pokemon().loadFromNBT(registryLookup, pokemonData.method_10553());
        }
    }
}
