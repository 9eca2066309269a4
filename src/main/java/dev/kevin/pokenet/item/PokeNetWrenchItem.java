/*
 * Lets a player wrench one side of a network block to cut or restore the connection there. The
 * side is picked from the hit point. Then, on the server only, the code checks edit rights,
 * refuses the side a bus faces, toggles that side, and copies the new state onto the facing side
 * of the neighbouring block. Afterwards both blocks, and the terminals reachable from each, are
 * refreshed so that network membership follows the changed link.
 */
package dev.kevin.pokenet.item;

import dev.kevin.pokenet.block.AbstractPokeNetBusBlock;
import dev.kevin.pokenet.block.entity.ConnectionConfigurableBlockEntity;
import dev.kevin.pokenet.block.entity.OwnableBlockEntity;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;

public final class PokeNetWrenchItem extends class_1792 {
    public PokeNetWrenchItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        var player = context.method_8036();
        if (player == null) {
            return class_1269.field_5811;
        }

        var world = context.method_8045();
        var pos = context.method_8037();
        // The side comes from the exact hit point rather than only the clicked face, so a click
        // near the edge of a face can select the adjacent side.
        class_2350 direction = this.resolveConnectionDirection(context.method_17698(), pos, context.method_8038());

        // The direction is resolved first, but only the server changes anything; the client
        // returns at once without touching the block.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        if (!(world.method_8321(pos) instanceof ConnectionConfigurableBlockEntity configurable)) {
            return class_1269.field_5811;
        }

        if (!canEdit(world, pos, player)) {
            player.method_7353(class_2561.method_43471("message.pokenet.no_build_access"), true);
            return class_1269.field_21466;
        }

        // A bus block refuses to cut the side its FACING property points at, and a block state
        // without that property skips this check.
        if (world.method_8320(pos).method_26204() instanceof AbstractPokeNetBusBlock
            && world.method_8320(pos).method_28498(AbstractPokeNetBusBlock.FACING)
            && world.method_8320(pos).method_11654(AbstractPokeNetBusBlock.FACING) == direction) {
            player.method_7353(class_2561.method_43471("message.pokenet.wrench_target_locked"), true);
            return class_1269.field_21466;
        }

        configurable.toggleConnectionDisabled(direction);
        // The neighbour's opposite side is set to this side's new state rather than toggled on its
        // own, so both halves of the link agree afterwards even if they differed before.
        mirrorNeighborConnection(world, pos.method_10093(direction), direction.method_10153(), player, configurable.isConnectionDisabled(direction));
        // Both positions are refreshed, along with the terminals on either side, because cutting
        // or restoring a link can split or merge networks.
        PokeNetNetworkHelper.refreshCableNeighborhood(world, pos);
        PokeNetNetworkHelper.refreshCableNeighborhood(world, pos.method_10093(direction));
        refreshSideTerminals(world, pos);
        refreshSideTerminals(world, pos.method_10093(direction));
        return class_1269.field_21466;
    }

    // A side that still reaches an interface refreshes that interface's terminals. A side cut off
    // from every interface refreshes its branch of the old network, as breaking a block does.
    private static void refreshSideTerminals(class_1937 world, class_2338 sidePos) {
        PokeNetNetworkHelper.resolveInterfacePos(world, sidePos).ifPresentOrElse(
            interfacePos -> PokeNetNetworkHelper.refreshConnectedTerminals(world, interfacePos),
            () -> {
                if (world.method_8321(sidePos) instanceof OwnableBlockEntity ownable) {
                    PokeNetNetworkHelper.refreshBranchVisualState(world, PokeNetNetworkHelper.collectNetworkBranch(world, sidePos, ownable.getNetworkId()));
                }
            });
    }

    // Picks the side of the block nearest to the hit point; hits close to the centre use the clicked face.
    private class_2350 resolveConnectionDirection(class_243 hitPos, class_2338 pos, class_2350 fallback) {
        double localX = hitPos.field_1352 - pos.method_10263() - 0.5D;
        double localY = hitPos.field_1351 - pos.method_10264() - 0.5D;
        double localZ = hitPos.field_1350 - pos.method_10260() - 0.5D;
        double absX = Math.abs(localX);
        double absY = Math.abs(localY);
        double absZ = Math.abs(localZ);
        // Example for a block at 10,64,3: a hit at 10.9,64.55,3.5 gives local offsets 0.4, 0.05
        // and 0, which picks the positive X side (field_11034). A hit within 0.12 of the centre on
        // all three axes returns the clicked face instead.
        double threshold = 0.12D;
        if (absX < threshold && absY < threshold && absZ < threshold) {
            return fallback;
        }
        // Ties go to X first and then Y, so a hit exactly on an edge or corner resolves along the
        // earlier axis.
        if (absX >= absY && absX >= absZ) {
            return localX >= 0.0D ? class_2350.field_11034 : class_2350.field_11039;
        }
        if (absY >= absX && absY >= absZ) {
            return localY >= 0.0D ? class_2350.field_11036 : class_2350.field_11033;
        }
        return localZ >= 0.0D ? class_2350.field_11035 : class_2350.field_11043;
    }

    /**
     * This is skipped without any message when the neighbour is not configurable or the player
     * cannot edit it, which can leave the two sides of the link out of step.
     */
    private static void mirrorNeighborConnection(class_1937 world, class_2338 neighborPos, class_2350 direction, class_1657 player, boolean disabled) {
        if (world.method_8321(neighborPos) instanceof ConnectionConfigurableBlockEntity neighbor) {
            if (!canEdit(world, neighborPos, player)) {
                return;
            }
            neighbor.setConnectionDisabled(direction, disabled);
        }
    }

    /**
     * Editing needs build access on the network or a UUID matching the stored owner; a block
     * entity that is not ownable can never be edited, even when it is configurable.
     */
    private static boolean canEdit(class_1937 world, class_2338 pos, class_1657 player) {
        if (world.method_8321(pos) instanceof OwnableBlockEntity ownable) {
            return PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.BUILD_ACCESS)
                || player.method_5667().equals(ownable.getOwnerUuid());
        }
        return false;
    }
}
