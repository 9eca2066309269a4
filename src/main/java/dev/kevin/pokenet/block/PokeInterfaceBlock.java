/*
 * Block for the network interface. It creates a PokeInterfaceBlockEntity, ticks it only when
 * method_8608() is false, and opens its screen for any player holding some network permission.
 * After the base placement checks, an item that carries saved interface data has that data
 * restored into the new block entity. The interface then gathers nearby standalone blocks and
 * propagates its network state.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.block.entity.ModBlockEntities;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.util.PokeNetInterfaceData;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/** Placeable core block that starts a new PokeNet network. */
public final class PokeInterfaceBlock extends AbstractPokeNetBlockWithEntity {
	public static final MapCodec<PokeInterfaceBlock> CODEC = method_54094(PokeInterfaceBlock::new);

	public PokeInterfaceBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new PokeInterfaceBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
		// There is no ticker when method_8608() is true. Otherwise method_31618 gives a ticker
		// only when type matches ModBlockEntities.POKEINTERFACE, delegating each tick to
		// serverTick.
		return world.method_8608()
			? null
			: method_31618(
				type,
				ModBlockEntities.POKEINTERFACE,
				(tickerWorld, tickerPos, tickerState, blockEntity) -> PokeInterfaceBlockEntity.serverTick(tickerWorld, tickerPos, tickerState, blockEntity)
			);
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		if (world.method_8321(pos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
			class_2487 storedData = PokeNetInterfaceData.read(itemStack);
			// An item with no saved data restores nothing; only the base placement handling
			// applies.
			if (storedData == null) {
				return;
			}
			// The data is loaded whenever it exists, but attaching blocks and propagating state
			// below are skipped when method_8608() is true.
			interfaceBlockEntity.fromItemData(storedData, world.method_30349());
			if (!world.method_8608()) {
				// Restored from item data: pick up neighbouring standalone blocks and
				// refresh the network state.
				interfaceBlockEntity.attachStandaloneOwnedBlocks();
				interfaceBlockEntity.propagateNetworkState();
			}
		}
	}

	@Override
	public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		if (world.method_8608()) {
			return class_1269.field_5812;
		}
		if (world.method_8321(pos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
			// Any permission at all is enough to open the interface, unlike buses, which need
			// BUILD_ACCESS.
			if (!PokeNetNetworkHelper.hasAnyPermission(world, pos, player.method_5667())) {
				player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
				return class_1269.field_21466;
			}
			player.method_17355(interfaceBlockEntity);
			return class_1269.field_21466;
		}
		return class_1269.field_5811;
	}
}
