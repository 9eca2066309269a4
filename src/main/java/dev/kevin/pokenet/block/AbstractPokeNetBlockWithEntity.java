/*
 * Base for PokeNet blocks that carry a block entity. After a player places one, the placement hook
 * gives the block an owner, checks the spot against network rules, and then does one of three
 * things: undoes the placement and returns the item, joins the block to a nearby interface's
 * network, or lets a new standalone interface gather its neighbours. Subclasses supply the codec
 * and the block entity. Subclasses that extend placement call super first, so ownership and
 * validation run before their own steps.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.block.entity.OwnableBlockEntity;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** Shared placement behavior for block entity backed PokeNet blocks. */
public abstract class AbstractPokeNetBlockWithEntity extends class_2237 {
	protected AbstractPokeNetBlockWithEntity(class_4970.class_2251 settings) {
		super(settings);
	}

	/**
	 * Returns the same render type for every state, so the block's appearance does not depend on
	 * its properties.
	 */
	@Override
	public class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	@Override
	protected abstract MapCodec<? extends class_2237> method_53969();

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		// A null or non-player placer gets no owner and no validation, and the block stays as
		// placed.
		if (!(placer instanceof class_1657 player)) {
			return;
		}

		// Only block entities implementing OwnableBlockEntity take part in network checks; any
		// other entity keeps the plain placement.
		if (!(world.method_8321(pos) instanceof OwnableBlockEntity ownable)) {
			return;
		}

		// Ownership is assigned before validation runs, so even a placement that is then rejected
		// is owned until revertPlacement removes it.
		PokeNetNetworkHelper.initializeOwnership(ownable, player);
		PokeNetNetworkHelper.PlacementValidation validation = PokeNetNetworkHelper.validatePlacement(world, pos, player);
		// An interface may never join an existing network, so a placement that would join one
		// becomes a rejection with its own message key.
		if (ownable instanceof PokeInterfaceBlockEntity && validation.joinsNetwork()) {
			validation = PokeNetNetworkHelper.PlacementValidation.reject("message.pokenet.interface_network_conflict");
		}
		// On rejection the block is removed and the item returned first; the failure message is
		// sent after that.
		if (!validation.allowed()) {
			revertPlacement(world, pos, state, player, itemStack);
			validation.sendFailure(player);
			return;
		}

		// If the validation says the block joins a network but carries no interface entity, the
		// Optional is empty and the block is left unattached.
		if (validation.joinsNetwork()) {
			PokeInterfaceBlockEntity interfaceBlockEntity = validation.interfaceBlockEntity().orElse(null);
			if (interfaceBlockEntity != null) {
				PokeNetNetworkHelper.applyNetworkMembership(ownable, interfaceBlockEntity);
				// This block now belongs to an existing interface. Fold in any standalone
				// owned blocks around it, then refresh the network state.
				interfaceBlockEntity.attachStandaloneOwnedBlocks();
				interfaceBlockEntity.propagateNetworkState();
			}
		} else if (ownable instanceof PokeInterfaceBlockEntity interfaceBlockEntity && world instanceof class_3218) {
			interfaceBlockEntity.attachStandaloneOwnedBlocks();
		}
		// Nearby cables re-evaluate their side connections after any accepted placement, except
		// when method_8608() is true.
		if (!world.method_8608()) {
			PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
		}
	}

	/**
	 * Undoes a rejected placement by clearing pos and then, when method_8608() is false, giving
	 * back one item. If placedStack is already empty, a new stack of the block's own item is made;
	 * otherwise a one-item stack derived from placedStack is used. If the inventory cannot take
	 * that stack, it is dropped at the player.
	 */
	protected void revertPlacement(class_1937 world, class_2338 pos, class_2680 state, class_1657 player, class_1799 placedStack) {
		// Remove the rejected block and hand the item back to the player.
		world.method_8650(pos, false);
		if (!world.method_8608()) {
			class_1799 stack = placedStack.method_7960() ? new class_1799(state.method_26204().method_8389()) : placedStack.method_46651(1);
			if (!player.method_31548().method_7394(stack)) {
				player.method_7328(stack, false);
			}
		}
	}
}
