/*
 * Defines the terminal block: each placed block carries a FACING direction and a FRONT_STATE
 * value, owns a PokeNetTerminalBlockEntity, and uses a slab-like shape that follows its facing.
 * After placement the server side asks PokeNetNetworkHelper to refresh the terminal's visual
 * state. On interaction the server side runs the network lookup: it finds an interface for the
 * position, checks the player's TERMINAL_ACCESS permission, and only then hands the terminal
 * entity to the player's method_17355.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetTerminalBlockEntity;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.Optional;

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
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public final class PokeNetTerminalBlock extends AbstractPokeNetBlockWithEntity {
    /**
     * Codec built from the settings constructor, returned by method_53969 below.
     */
    public static final MapCodec<PokeNetTerminalBlock> CODEC = method_54094(PokeNetTerminalBlock::new);
    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2754<FrontState> FRONT_STATE = class_2754.method_11850("front_state", FrontState.class);

    /**
     * Coordinates are in sixteenths of a block, and each shape is 10.1 deep. North and south
     * mirror each other (5.9 = 16 - 10.1), as do east and west, so every shape sits against the
     * side opposite its facing name.
     */
    private static final class_265 SOUTH_OUTLINE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 10.1);
    private static final class_265 NORTH_OUTLINE = class_2248.method_9541(0.0, 0.0, 5.9, 16.0, 16.0, 16.0);
    private static final class_265 EAST_OUTLINE = class_2248.method_9541(0.0, 0.0, 0.0, 10.1, 16.0, 16.0);
    private static final class_265 WEST_OUTLINE = class_2248.method_9541(5.9, 0.0, 0.0, 16.0, 16.0, 16.0);

    public PokeNetTerminalBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state starts BLANK and facing field_11043, matching what outlineFor maps to
        // NORTH_OUTLINE.
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(FRONT_STATE, FrontState.BLANK));
    }

    @Override
    protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PokeNetTerminalBlockEntity(pos, state);
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // The refresh runs only where method_8608 is false, the same side that does the
        // interaction checks below.
        if (!world.method_8608()) {
            PokeNetNetworkHelper.refreshTerminalVisualState(world, pos);
        }
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // When method_8608 is true the call ends at once with field_5812, so lookups, messages and
        // screen opening happen only on the other side.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        // Checks run in a fixed order: no interface, then no permission, then open. Each failure
        // sends its own translated message with the overlay flag true and still returns
        // field_21466, the same result as success.
        Optional<PokeInterfaceBlockEntity> maybeInterface = PokeNetNetworkHelper.resolveInterface(world, pos);
        if (maybeInterface.isEmpty()) {
            player.method_7353(class_2561.method_43471("screen.pokenet.no_interface"), true);
            return class_1269.field_21466;
        }

        if (!PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.TERMINAL_ACCESS)) {
            player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
            return class_1269.field_21466;
        }

        // If the entity at pos is not a PokeNetTerminalBlockEntity, nothing opens and no message
        // is sent.
        if (world.method_8321(pos) instanceof PokeNetTerminalBlockEntity terminal) {
            player.method_17355(terminal);
        }
        return class_1269.field_21466;
    }

    @Override
    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // Facing is the opposite of the context's method_8042 direction. FRONT_STATE is reset to
        // BLANK rather than inherited.
        return method_9564()
                .method_11657(FACING, ctx.method_8042().method_10153())
                .method_11657(FRONT_STATE, FrontState.BLANK);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be registered here, or the method_11657 calls in the constructor
        // and placement would fail for an unknown property.
        builder.method_11667(FACING, FRONT_STATE);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // method_26186 rotates by the rotation that the mirror gives for the current facing.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The two shape queries share outlineFor, so they always return the same box for a state.
        return outlineFor(state.method_11654(FACING));
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return outlineFor(state.method_11654(FACING));
    }

    private static class_265 outlineFor(class_2350 facing) {
        return switch (facing) {
            case field_11043 -> NORTH_OUTLINE;
            case field_11034 -> EAST_OUTLINE;
            case field_11039 -> WEST_OUTLINE;
            case field_11035 -> SOUTH_OUTLINE;
            // Directions other than the four named ones fall back to the south shape.
            default -> SOUTH_OUTLINE;
        };
    }

    /**
     * Each id is the serialized value of the "front_state" property, so renaming one changes how
     * saved states are read.
     */
    public enum FrontState implements class_3542 {
        BLANK("blank"),
        NORMAL("normal"),
        CRAFTING("crafting");

        private final String id;

        FrontState(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            return id;
        }
    }
}
