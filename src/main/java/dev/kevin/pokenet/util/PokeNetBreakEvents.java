/*
 * Handles player block breaks for PokeNet blocks in two phases through Fabric's break events. The
 * before phase refuses to break an ownable block when the player lacks break permission. On the
 * server, it then records the block's network id, whether it was harvested with a suitable tool,
 * the interface item data and any module worker in four static maps keyed by dimension and
 * position. The after phase removes those entries, refreshes nearby cable and network visuals,
 * gives back the interface item with its data, and returns an assigned Pokémon to its trainer, so
 * each snapshot must be taken before its matching after call.
 */
package dev.kevin.pokenet.util;

import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.kevin.pokenet.block.entity.OwnableBlockEntity;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.integration.cobblemon.ModuleWorkerReturnService;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.registry.ModBlocks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class PokeNetBreakEvents {
	private static final Map<BreakSnapshotKey, UUID> NETWORK_SNAPSHOTS = new HashMap<>();
	private static final Map<BreakSnapshotKey, Boolean> HARVEST_SNAPSHOTS = new HashMap<>();
	private static final Map<BreakSnapshotKey, class_2487> INTERFACE_SNAPSHOTS = new HashMap<>();
	private static final Map<BreakSnapshotKey, ModuleWorkerSnapshot> MODULE_SNAPSHOTS = new HashMap<>();

	private PokeNetBreakEvents() {
	}

	public static void register() {
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
			// The permission check runs on both sides, and returning false cancels the break; the
			// true flag shows the refusal above the hotbar rather than in chat.
			if (world.method_8321(pos) instanceof OwnableBlockEntity && !PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.BREAK_ACCESS)) {
				player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
				return false;
			}

			// Snapshots are taken only on the server, which is the only side the after handler
			// acts on.
			if (world instanceof class_3218 serverWorld) {
				snapshotBreakState(serverWorld, player, pos, state);
			}
			return true;
		});

		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			if (!(world instanceof class_3218 serverWorld)) return;

			// The key is built exactly as in snapshotBreakState, so the lookups below find the
			// entries it stored.
			BreakSnapshotKey snapshotKey = BreakSnapshotKey.of(serverWorld, pos);
			UUID previousNetworkId = NETWORK_SNAPSHOTS.remove(snapshotKey);
			// A missing harvest entry becomes false, so no interface item is returned unless a
			// snapshot said otherwise.
			boolean harvestedWithTool = Boolean.TRUE.equals(HARVEST_SNAPSHOTS.remove(snapshotKey));

			// With no snapshot, the id falls back to the block entity passed in, or to a UUID of
			// two zero halves for other blocks.
			if (previousNetworkId == null) {
				previousNetworkId = blockEntity instanceof OwnableBlockEntity ownable
						? ownable.getNetworkId()
						: new UUID(0L, 0L);
			}

			refreshNearbyNetworkVisuals(serverWorld, pos, previousNetworkId);

			// The interface entry is removed whatever the block is, so it cannot linger in the
			// map.
			class_2487 interfaceData = INTERFACE_SNAPSHOTS.remove(snapshotKey);
			if (state.method_27852(ModBlocks.POKEINTERFACE) && interfaceData != null) {
				restoreBrokenInterface(serverWorld, player, pos, harvestedWithTool, interfaceData);
			}

			ModuleWorkerSnapshot workerSnapshot = MODULE_SNAPSHOTS.remove(snapshotKey);
			if (workerSnapshot != null) {
				returnBrokenModuleWorker(serverWorld, player, workerSnapshot);
			}
		});
	}

	private static void snapshotBreakState(class_3218 world, class_1657 player, class_2338 pos, class_2680 state) {
		BreakSnapshotKey snapshotKey = BreakSnapshotKey.of(world, pos);
		class_2586 blockEntity = world.method_8321(pos);
		// Without a block entity nothing is recorded, so the after phase falls back to defaults
		// and returns nothing.
		if (blockEntity == null) return;

		if (blockEntity instanceof OwnableBlockEntity ownable) {
			NETWORK_SNAPSHOTS.put(snapshotKey, ownable.getNetworkId());
		}

		// Creative breaks never count as harvested; otherwise the flag is whether the main-hand
		// item suits the block state.
		HARVEST_SNAPSHOTS.put(snapshotKey, !player.method_7337() && player.method_6047().method_7951(state));

		if (state.method_27852(ModBlocks.POKEINTERFACE) && blockEntity instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
			// The data is copied now because the block entity is gone by the after phase.
			INTERFACE_SNAPSHOTS.put(snapshotKey, interfaceBlockEntity.toItemData(world.method_30349()).method_10553());
		}

		if (blockEntity instanceof PokeNetModuleBlockEntity module) {
			Pokemon assignedPokemon = module.copyAssignedPokemon(world.method_30349());
			// A worker is recorded only if a Pokémon is assigned and the owner UUID is not nil, so
			// the return service always gets a real owner.
			if (assignedPokemon != null && !PokeNetNetworkHelper.isNil(module.getWorkerOwnerUuid())) {
				MODULE_SNAPSHOTS.put(snapshotKey, new ModuleWorkerSnapshot(
						assignedPokemon,
						module.getWorkerOwnerUuid(),
						module.getWorkerOwnerName()
				));
			}
		}
	}

	private static void restoreBrokenInterface(
			class_3218 world,
			class_1657 player,
			class_2338 pos,
			boolean harvestedWithTool,
			class_2487 interfaceData
	) {
		// Breaking by hand or in creative gives back no interface item.
		if (!harvestedWithTool) return;

		class_1799 stack = new class_1799(ModBlocks.POKEINTERFACE);
		// A second copy is written, so the stack never shares the tag held by the snapshot.
		PokeNetInterfaceData.write(stack, interfaceData.method_10553());
		// If the inventory cannot take the stack, it drops at the centre of the broken block, 0.5
		// in from its corner on each axis.
		if (!player.method_31548().method_7394(stack)) {
			world.method_8649(new class_1542(
					world,
					pos.method_10263() + 0.5D,
					pos.method_10264() + 0.5D,
					pos.method_10260() + 0.5D,
					stack
			));
		}
	}

	private static void returnBrokenModuleWorker(class_3218 world, class_1657 breaker, ModuleWorkerSnapshot workerSnapshot) {
		ModuleWorkerReturnService.DeliveryTarget delivery = ModuleWorkerReturnService.returnToOriginalTrainer(
				world.method_8503(),
				workerSnapshot.workerOwnerUuid(),
				workerSnapshot.workerOwnerName(),
				workerSnapshot.pokemon()
		);
		// The message goes to whoever broke the block, in chat, naming the owner and where the
		// Pokémon went.
		breaker.method_7353(class_2561.method_43469(
				"message.pokenet.module_worker_returned_break",
				workerSnapshot.workerOwnerName(),
				switch (delivery) {
					case PARTY -> "Party";
					case PC -> "PC";
					case PENDING_PC -> "Pending PC";
				}
		), false);
	}

	private static void refreshNearbyNetworkVisuals(class_3218 world, class_2338 pos, UUID previousNetworkId) {
		PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);

		// Only the cable neighbourhood is refreshed when the broken block had a nil network id.
		if (PokeNetNetworkHelper.isNil(previousNetworkId)) {
			return;
		}

		// Branches reachable from more than one side are refreshed once. If the north and east
		// neighbours still join around the gap, the east walk finds only tiles already in the set,
		// is emptied and skipped.
		Set<class_2338> refreshed = new HashSet<>();
		for (class_2350 direction : class_2350.values()) {
			Set<class_2338> branch = new HashSet<>(PokeNetNetworkHelper.collectNetworkBranch(
					world,
					pos.method_10093(direction),
					previousNetworkId
			));
			branch.removeAll(refreshed);
			if (branch.isEmpty()) {
				continue;
			}

			refreshed.addAll(branch);
			PokeNetNetworkHelper.refreshBranchVisualState(world, branch);
		}
	}

	private record BreakSnapshotKey(class_5321<class_1937> worldKey, class_2338 pos) {
		private static BreakSnapshotKey of(class_3218 world, class_2338 pos) {
			// The position is made immutable so the key's hash cannot change after it is stored.
			return new BreakSnapshotKey(world.method_27983(), pos.method_10062());
		}
	}

	private record ModuleWorkerSnapshot(Pokemon pokemon, UUID workerOwnerUuid, String workerOwnerName) {
	}
}
