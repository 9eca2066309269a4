package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.automation.PokeNetAutomationService;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Shared directional shell and connection-shape behavior for PokeNet bus blocks. */
public abstract class AbstractPokeNetBusBlock extends AbstractPokeNetBlockWithEntity {
	/**
	 * The side that points at the target; withConnections always leaves this side's flag false.
	 */
	public static final class_2753 FACING = class_2741.field_12525;
	public static final class_2746 NORTH = class_2741.field_12489;
	public static final class_2746 SOUTH = class_2741.field_12540;
	public static final class_2746 EAST = class_2741.field_12487;
	public static final class_2746 WEST = class_2741.field_12527;
	public static final class_2746 UP = class_2741.field_12519;
	public static final class_2746 DOWN = class_2741.field_12546;

	/**
	 * Maps each of the six directions to its boolean flag; the static block fills all six, so
	 * propertyFor never returns null for a real direction.
	 */
	private static final Map<class_2350, class_2746> DIRECTION_PROPERTIES = new EnumMap<>(class_2350.class);
	/**
	 * A 10x10x4 plate flush with the facing side; for example, the north plate spans z 0 to 4 in
	 * sixteenths of a block.
	 */
	private static final Map<class_2350, class_265> BASE_PLATES = new EnumMap<>(class_2350.class);
	/**
	 * 4x4 arms running from a block face to the core; each arm is 5 long, so the north arm, at z 0
	 * to 5, meets the core at z 5.
	 */
	private static final Map<class_2350, class_265> ARM_SHAPES = new EnumMap<>(class_2350.class);
	/**
	 * A centred 6x6x6 cube spanning 5 to 11 on each axis.
	 */
	private static final class_265 CORE_SHAPE = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);

	static {
		DIRECTION_PROPERTIES.put(class_2350.field_11043, NORTH);
		DIRECTION_PROPERTIES.put(class_2350.field_11035, SOUTH);
		DIRECTION_PROPERTIES.put(class_2350.field_11034, EAST);
		DIRECTION_PROPERTIES.put(class_2350.field_11039, WEST);
		DIRECTION_PROPERTIES.put(class_2350.field_11036, UP);
		DIRECTION_PROPERTIES.put(class_2350.field_11033, DOWN);

		BASE_PLATES.put(class_2350.field_11043, class_2248.method_9541(3.0, 3.0, 0.0, 13.0, 13.0, 4.0));
		BASE_PLATES.put(class_2350.field_11035, class_2248.method_9541(3.0, 3.0, 12.0, 13.0, 13.0, 16.0));
		BASE_PLATES.put(class_2350.field_11034, class_2248.method_9541(12.0, 3.0, 3.0, 16.0, 13.0, 13.0));
		BASE_PLATES.put(class_2350.field_11039, class_2248.method_9541(0.0, 3.0, 3.0, 4.0, 13.0, 13.0));
		BASE_PLATES.put(class_2350.field_11036, class_2248.method_9541(3.0, 12.0, 3.0, 13.0, 16.0, 13.0));
		BASE_PLATES.put(class_2350.field_11033, class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 4.0, 13.0));

		ARM_SHAPES.put(class_2350.field_11043, class_2248.method_9541(6.0, 6.0, 0.0, 10.0, 10.0, 5.0));
		ARM_SHAPES.put(class_2350.field_11035, class_2248.method_9541(6.0, 6.0, 11.0, 10.0, 10.0, 16.0));
		ARM_SHAPES.put(class_2350.field_11034, class_2248.method_9541(11.0, 6.0, 6.0, 16.0, 10.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11039, class_2248.method_9541(0.0, 6.0, 6.0, 5.0, 10.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11036, class_2248.method_9541(6.0, 11.0, 6.0, 10.0, 16.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11033, class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 5.0, 10.0));
	}

	protected AbstractPokeNetBusBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state faces north with no connections; method_9605 replaces both on
		// placement.
		method_9590(field_10647.method_11664()
			.method_11657(FACING, class_2350.field_11043)
			.method_11657(NORTH, false)
			.method_11657(SOUTH, false)
			.method_11657(EAST, false)
			.method_11657(WEST, false)
			.method_11657(UP, false)
			.method_11657(DOWN, false));
	}

	@Override
	protected abstract MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969();

	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// FACING is set to the opposite of the context's direction, and then the other five sides
		// are tested for neighbours.
		class_2680 placed = method_9564().method_11657(FACING, ctx.method_8038().method_10153());
		return withConnections(placed, ctx.method_8045(), ctx.method_8037());
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		// Records whether findTargetStorage found anything. This runs after super, so ownership
		// and validation are already settled.
		if (!world.method_8608() && world.method_8321(pos) instanceof PokeNetBusBlockEntity bus) {
			bus.setTargetPresent(PokeNetAutomationService.findTargetStorage(world, bus) != null);
		}
		// Checks that this block is still at pos, because the base placement may have removed it
		// after a rejected validation.
		if (!world.method_8608() && world.method_8320(pos).method_27852(this)) {
			PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
		}
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		super.method_9536(state, world, pos, newState, moved);
		// Neighbours refresh only when a different block replaces this one; changing this block's
		// own flags keeps the same block and so does not trigger another refresh.
		if (!world.method_8608() && !state.method_27852(newState.method_26204())) {
			PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
		}
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// All seven properties must be registered here, or setting them in the constructor's
		// default state would fail.
		builder.method_11667(FACING, NORTH, SOUTH, EAST, WEST, UP, DOWN);
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		// The six side flags turn with FACING, so each arm stays on the side it connects.
		class_2680 rotated = state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
		for (class_2350 direction : class_2350.values()) {
			// Reads from the unrotated state, so no flag is overwritten before it is copied; on a
			// quarter turn clockwise, the value read from NORTH is written to EAST.
			rotated = rotated.method_11657(propertyFor(rotation.method_10503(direction)), state.method_11654(propertyFor(direction)));
		}
		return rotated;
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		// Mirroring is turned into the rotation that the mirror gives for the current FACING, so
		// the side flags are remapped by method_9598 as well.
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return shapeFor(state);
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		// Collision uses the same shape as the outline, so arms that are present are also solid.
		return shapeFor(state);
	}

	@Override
	public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// Returns early when method_8608() is true; the permission check and the screen opening
		// happen only on the other side.
		if (world.method_8608()) {
			return class_1269.field_5812;
		}
		if (world.method_8321(pos) instanceof PokeNetBusBlockEntity bus) {
			// Without BUILD_ACCESS the player gets a status message, and the click returns the
			// same result as a successful open, so it counts as handled either way.
			if (!PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.BUILD_ACCESS)) {
				player.method_7353(class_2561.method_43471("message.pokenet.no_build_access"), true);
				return class_1269.field_21466;
			}
			player.method_17355(bus);
			return class_1269.field_21466;
		}
		// With no bus block entity at pos, the click is passed on with a different result.
		return class_1269.field_5811;
	}

	/**
	 * Recomputes all six flags from the current neighbourhood and returns the new state without
	 * placing it.
	 */
	public class_2680 withConnections(class_2680 state, class_1922 world, class_2338 pos) {
		class_2350 facing = state.method_11654(FACING);
		for (class_2350 direction : class_2350.values()) {
			// The side the bus faces is reserved for its target and never connects.
			boolean connected = direction != facing
				&& PokeNetNetworkHelper.canNetworkConnectThroughSide(world, pos, direction);
			state = state.method_11657(propertyFor(direction), connected);
		}
		return state;
	}

	private class_265 shapeFor(class_2680 state) {
		// The shape is the core plus the plate on the FACING side, plus one arm for each true
		// flag; for example, facing north with UP and EAST true gives the core, the north plate,
		// an up arm and an east arm.
		class_265 shape = class_259.method_1084(CORE_SHAPE, BASE_PLATES.get(state.method_11654(FACING)));
		for (class_2350 direction : class_2350.values()) {
			if (state.method_11654(propertyFor(direction))) {
				shape = class_259.method_1084(shape, ARM_SHAPES.get(direction));
			}
		}
		return shape;
	}

	private static class_2746 propertyFor(class_2350 direction) {
		return DIRECTION_PROPERTIES.get(direction);
	}
}
