/*
 * Cable block with no facing, whose six boolean flags say which sides link to the network; every
 * side is tested through canNetworkConnectThroughSide. The flags are computed on placement and
 * shape both the outline and the collision box. After placement, and when another block replaces
 * the cable, nearby cables are refreshed so their flags follow the change. Unlike the bus block,
 * it has no rotation or mirror handling of its own.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.block.entity.PokeNetCableBlockEntity;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/** Passive transport cable that only connects to compatible PokeNet endpoints. */
public final class PokeNetCableBlock extends AbstractPokeNetBlockWithEntity {
	public static final MapCodec<PokeNetCableBlock> CODEC = method_54094(PokeNetCableBlock::new);
	public static final class_2746 NORTH = class_2741.field_12489;
	public static final class_2746 SOUTH = class_2741.field_12540;
	public static final class_2746 EAST = class_2741.field_12487;
	public static final class_2746 WEST = class_2741.field_12527;
	public static final class_2746 UP = class_2741.field_12519;
	public static final class_2746 DOWN = class_2741.field_12546;
	/**
	 * Maps each direction to its flag; the static block fills all six entries.
	 */
	private static final Map<class_2350, class_2746> DIRECTION_PROPERTIES = new EnumMap<>(class_2350.class);
	/**
	 * A centred 4x4x4 cube spanning 6 to 10 on each axis.
	 */
	private static final class_265 CORE_SHAPE = class_2248.method_9541(6.0, 6.0, 6.0, 10.0, 10.0, 10.0);
	/**
	 * 4x4 arms that reach from a block face exactly to the core's edge; for example, the north arm
	 * spans z 0 to 6.
	 */
	private static final Map<class_2350, class_265> ARM_SHAPES = new EnumMap<>(class_2350.class);

	static {
		DIRECTION_PROPERTIES.put(class_2350.field_11043, NORTH);
		DIRECTION_PROPERTIES.put(class_2350.field_11035, SOUTH);
		DIRECTION_PROPERTIES.put(class_2350.field_11034, EAST);
		DIRECTION_PROPERTIES.put(class_2350.field_11039, WEST);
		DIRECTION_PROPERTIES.put(class_2350.field_11036, UP);
		DIRECTION_PROPERTIES.put(class_2350.field_11033, DOWN);

		ARM_SHAPES.put(class_2350.field_11043, class_2248.method_9541(6.0, 6.0, 0.0, 10.0, 10.0, 6.0));
		ARM_SHAPES.put(class_2350.field_11035, class_2248.method_9541(6.0, 6.0, 10.0, 10.0, 10.0, 16.0));
		ARM_SHAPES.put(class_2350.field_11034, class_2248.method_9541(10.0, 6.0, 6.0, 16.0, 10.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11039, class_2248.method_9541(0.0, 6.0, 6.0, 6.0, 10.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11036, class_2248.method_9541(6.0, 10.0, 6.0, 10.0, 16.0, 10.0));
		ARM_SHAPES.put(class_2350.field_11033, class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 6.0, 10.0));
	}

	public PokeNetCableBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state has no connections; method_9605 sets the real flags when the cable is
		// placed.
		method_9590(field_10647.method_11664()
			.method_11657(NORTH, false)
			.method_11657(SOUTH, false)
			.method_11657(EAST, false)
			.method_11657(WEST, false)
			.method_11657(UP, false)
			.method_11657(DOWN, false));
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new PokeNetCableBlockEntity(pos, state);
	}

	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// With no facing, all six sides are tested, and any of them may connect.
		return withConnections(method_9564(), ctx.method_8045(), ctx.method_8037());
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		// Refreshes only if the cable is still at pos, since the base placement may have removed
		// it after a rejected validation.
		if (!world.method_8608() && world.method_8320(pos).method_27852(this)) {
			PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
		}
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		super.method_9536(state, world, pos, newState, moved);
		// A change within the same block, such as new flags, does not trigger a refresh; only a
		// different block replacing the cable does.
		if (!world.method_8608() && !state.method_27852(newState.method_26204())) {
			PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
		}
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		// The six flags must all be registered for the constructor's default state to be valid.
		builder.method_11667(NORTH, SOUTH, EAST, WEST, UP, DOWN);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return shapeFor(state);
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return shapeFor(state);
	}

	/**
	 * Overwrites every flag with the result for its side and returns the new state without placing
	 * it.
	 */
	public class_2680 withConnections(class_2680 state, class_1922 world, class_2338 pos) {
		for (class_2350 direction : class_2350.values()) {
			state = state.method_11657(propertyFor(direction), PokeNetNetworkHelper.canNetworkConnectThroughSide(world, pos, direction));
		}
		return state;
	}

	private class_265 shapeFor(class_2680 state) {
		// The shape starts from the bare core and adds one arm per true flag; with NORTH and SOUTH
		// true, the result is a straight rod from z 0 to 16.
		class_265 shape = CORE_SHAPE;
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
