/*
 * Implements a handheld terminal that is bound to a network interface and later opens that
 * network's terminal screen from a distance. Sneak-using it on an interface the player may access
 * writes a binding to the stack. Using it in the air resolves the bound interface by network id,
 * rewrites the binding, and checks permission, link availability, dimension and range before
 * opening the screen. Stored bindings are kept current by a periodic inventory tick and by
 * network-wide refreshes, and every rewrite also sets or clears a model component that marks
 * crafting as unlocked. Tooltips are drawn only from the stored binding.
 */
package dev.kevin.pokenet.item;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetTerminalBlockEntity;
import dev.kevin.pokenet.integration.accessories.AccessoriesCompat;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.registry.ModItems;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenFactory;
import dev.kevin.pokenet.screen.TerminalAccessMode;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;
import dev.kevin.pokenet.util.WirelessTerminalBindingData;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class WirelessPokeNetTerminalItem extends class_1792 {
    /**
     * Attached to a stack only while its bound network has crafting unlocked, and removed
     * otherwise; see applyCraftingModel.
     */
    private static final class_9280 CRAFTING_MODEL = new class_9280(1);

    public WirelessPokeNetTerminalItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        var player = context.method_8036();
        // Binding requires sneaking, so a plain use on a block returns the pass result and leaves
        // the interaction to other handling.
        if (player == null || !player.method_5715()) {
            return class_1269.field_5811;
        }

        var world = context.method_8045();
        var pos = context.method_8037();
        if (!(world.method_8321(pos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity)) {
            return class_1269.field_5811;
        }

        if (!PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.TERMINAL_ACCESS)) {
            player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
            return class_1269.field_21466;
        }

        class_1799 stack = context.method_8041();
        // Only the server writes the binding and reports the bound dimension and coordinates; the
        // client simply returns a success result.
        if (!world.method_8608()) {
            var profile = PokeNetNetworkHelper.computeWirelessAccessProfile(world, pos);
            writeBindingState(stack, interfaceBlockEntity, pos.method_10062(), profile, PokeNetNetworkHelper.isCraftingUnlocked(world, pos));
            player.method_7353(
                class_2561.method_43469(
                    "message.pokenet.wireless_terminal_bound",
                    this.dimensionName(world),
                    pos.method_10263(),
                    pos.method_10264(),
                    pos.method_10260()
                ),
                true
            );
        }
        return class_1269.field_5812;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client returns the stack unchanged. The real work happens in tryOpen on the server,
        // and the server returns the same result whether or not the screen opened.
        if (world.method_8608()) {
            return class_1271.method_22427(stack);
        }

        if (user instanceof class_3222 serverPlayer) {
            tryOpen(serverPlayer, stack);
            return class_1271.method_22428(stack);
        }

        return class_1271.method_22428(stack);
    }

    /**
     * Returns true only when the screen was opened. Every failure returns false, and all except a
     * missing server also send an overlay message. It works on any stack passed in, so a stack
     * returned by findAccessibleTerminal can be opened as well as the held one.
     */
    public static boolean tryOpen(class_3222 serverPlayer, class_1799 stack) {
        WirelessTerminalBindingData.Binding binding = WirelessTerminalBindingData.read(stack);
        if (binding == null) {
            serverPlayer.method_7353(class_2561.method_43471("message.pokenet.wireless_terminal_unbound"), true);
            return false;
        }
        if (serverPlayer.method_5682() == null) {
            return false;
        }

        // The interface is looked up with the stored network id, world key and position, and an
        // empty result is reported to the player as unavailable.
        var resolved = PokeNetNetworkHelper.resolveInterfaceByNetworkId(
            serverPlayer.method_5682(),
            binding.networkId(),
            binding.accessWorldKey(),
            binding.interfacePos()
        );
        if (resolved.isEmpty()) {
            serverPlayer.method_7353(class_2561.method_43471("message.pokenet.wireless_terminal_unavailable"), true);
            return false;
        }

        class_3218 accessWorld = resolved.get().world();
        var interfacePos = resolved.get().pos();
        PokeInterfaceBlockEntity interfaceBlockEntity = resolved.get().interfaceBlockEntity();
        var profile = PokeNetNetworkHelper.computeWirelessAccessProfile(accessWorld, interfacePos);
        // The binding is rewritten before the permission and range checks, so the link count,
        // range and crafting model on the stack are current even when opening is refused.
        writeBindingState(
            stack,
            interfaceBlockEntity,
            interfacePos,
            profile,
            PokeNetNetworkHelper.isCraftingUnlocked(accessWorld, interfacePos)
        );

        if (!PokeNetNetworkHelper.hasPermission(accessWorld, interfacePos, serverPlayer.method_5667(), NetworkPermission.TERMINAL_ACCESS)) {
            serverPlayer.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
            return false;
        }

        if (!profile.available()) {
            serverPlayer.method_7353(class_2561.method_43471("message.pokenet.wireless_terminal_requires_link"), true);
            return false;
        }
        // With cross-dimension access the dimension and range checks are skipped entirely;
        // otherwise the player must be in the interface's world and within profile.range() blocks
        // of it.
        if (!profile.crossDimension()) {
            if (!serverPlayer.method_37908().method_27983().equals(accessWorld.method_27983())) {
                serverPlayer.method_7353(class_2561.method_43471("message.pokenet.wireless_terminal_wrong_dimension"), true);
                return false;
            }

            // Distance is measured to the block centre: with a range of 64 and the interface at
            // 0,64,0, a player at 60.5,64.5,30.5 is sqrt(3600 + 900), about 67.1 blocks away, and
            // is refused.
            double maxDistance = profile.range();
            double distance = Math.sqrt(serverPlayer.method_5649(
                interfacePos.method_10263() + 0.5D,
                interfacePos.method_10264() + 0.5D,
                interfacePos.method_10260() + 0.5D
            ));
            if (distance > maxDistance) {
                serverPlayer.method_7353(class_2561.method_43469("message.pokenet.wireless_terminal_out_of_range", profile.range()), true);
                return false;
            }
        }

        // The screen is tied to the interface's world and position rather than the player's, uses
        // the wireless-item access mode, and uses the default row count of a terminal block.
        serverPlayer.method_17355(new PokeNetTerminalScreenFactory(accessWorld.method_27983(), interfacePos, TerminalAccessMode.WIRELESS_ITEM, PokeNetTerminalBlockEntity.DEFAULT_VISIBLE_ROWS));
        return true;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        super.method_7888(stack, world, entity, slot, selected);
        // Runs only on the server, only for player holders, and only when world time is a multiple
        // of 20, so time 40 refreshes while 41 to 59 skip.
        if (world.method_8608() || !(entity instanceof class_1657 player) || world.method_8510() % 20L != 0L) {
            return;
        }
        refreshBindingVisual(stack, player);
    }

    /**
     * Does nothing unless the interface sits in a server world. Otherwise it refreshes matching
     * terminals carried by every online player on that server, in inventory slots and in the
     * accessory slot.
     */
    public static void refreshBoundItemsForNetwork(PokeInterfaceBlockEntity interfaceBlockEntity) {
        if (!(interfaceBlockEntity.method_10997() instanceof class_3218 serverWorld)) {
            return;
        }
        for (class_3222 player : serverWorld.method_8503().method_3760().method_14571()) {
            refreshBoundItemsForPlayer(player, interfaceBlockEntity);
        }
    }

    /**
     * Search order is a bound terminal in the main hand, then the off hand, then an accessory
     * slot, then the inventory slots. Only when no bound terminal exists is the same order
     * repeated for any terminal. For example, an unbound terminal in hand and a bound one in the
     * inventory returns the inventory one. The empty stack is returned when the player carries
     * none.
     */
    public static class_1799 findAccessibleTerminal(class_1657 player) {
        class_1799 heldBound = findHeldStack(player, true);
        if (!heldBound.method_7960()) {
            return heldBound;
        }
        class_1799 equippedBound = findAccessoryStack(player, true);
        if (!equippedBound.method_7960()) {
            return equippedBound;
        }
        class_1799 inventoryBound = findInventoryStack(player, true);
        if (!inventoryBound.method_7960()) {
            return inventoryBound;
        }

        class_1799 held = findHeldStack(player, false);
        if (!held.method_7960()) {
            return held;
        }
        class_1799 equipped = findAccessoryStack(player, false);
        if (!equipped.method_7960()) {
            return equipped;
        }
        return findInventoryStack(player, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // The tooltip is built only from data stored on the stack, so it shows what the last
        // refresh recorded rather than the live network state.
        WirelessTerminalBindingData.Binding binding = WirelessTerminalBindingData.read(stack);
        if (binding == null) {
            tooltip.add(class_2561.method_43471("tooltip.pokenet.wireless_terminal_unbound").method_27692(class_124.field_1080));
            return;
        }

        tooltip.add(class_2561.method_43471("tooltip.pokenet.wireless_terminal_bound").method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43470(this.dimensionName(binding.accessWorldId())).method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43469(
            "tooltip.pokenet.wireless_terminal_coords",
            binding.interfacePos().method_10263(),
            binding.interfacePos().method_10264(),
            binding.interfacePos().method_10260()
        ).method_27692(class_124.field_1062));
        tooltip.add(this.rangeLine(binding).method_27661().method_27692(class_124.field_1076));
        // The owner line is left out when the stored name is blank.
        if (!binding.ownerName().isBlank()) {
            tooltip.add(class_2561.method_43469("tooltip.pokenet.wireless_terminal_owner", binding.ownerName()).method_27692(class_124.field_1080));
        }
    }

    /**
     * Three cases are checked in order. Cross-dimension access with at least 3 active links shows
     * infinite range; otherwise at least one link with a positive range shows the range and link
     * count; anything else shows no range. For example, cross-dimension access with 2 links and
     * range 64 falls to the second case.
     */
    private class_2561 rangeLine(WirelessTerminalBindingData.Binding binding) {
        if (binding.crossDimension() && binding.activeLinks() >= 3) {
            return class_2561.method_43469("tooltip.pokenet.wireless_terminal_range_infinite", binding.activeLinks());
        }
        if (binding.activeLinks() > 0 && binding.range() > 0L) {
            return class_2561.method_43469("tooltip.pokenet.wireless_terminal_range", binding.range(), binding.activeLinks());
        }
        return class_2561.method_43471("tooltip.pokenet.wireless_terminal_range_none");
    }

    private String dimensionName(class_1937 world) {
        return this.dimensionName(world.method_27983().method_29177().toString());
    }

    /**
     * Three known ids get fixed names. Any other id drops everything up to its first colon and is
     * prettified, so example:sky_islands becomes Sky Islands.
     */
    private String dimensionName(String worldId) {
        return switch (worldId) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "The End";
            default -> worldId.contains(":")
                ? prettify(worldId.substring(worldId.indexOf(':') + 1))
                : prettify(worldId);
        };
    }

    /**
     * Underscores become spaces, empty pieces left by doubled or leading underscores are dropped,
     * and each word gets an upper-case first letter with the rest kept as is. For example,
     * __deep_dark becomes Deep Dark, and an empty string stays empty.
     */
    private static String prettify(String raw) {
        String[] parts = raw.replace('_', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }

    private static class_1799 findAccessoryStack(class_1657 player, boolean requireBound) {
        // Without the accessories mod loaded, the compat class is not called and the empty stack
        // is returned.
        if (!FabricLoader.getInstance().isModLoaded("accessories")) {
            return class_1799.field_8037;
        }
        return AccessoriesCompat.findEquippedWirelessTerminal(player, requireBound);
    }

    private static class_1799 findHeldStack(class_1657 player, boolean requireBound) {
        class_1799 mainHand = player.method_6047();
        // The main hand wins over the off hand when both hold a qualifying terminal.
        if (mainHand.method_31574(ModItems.WIRELESS_POKENET_TERMINAL) && (!requireBound || WirelessTerminalBindingData.read(mainHand) != null)) {
            return mainHand;
        }
        class_1799 offHand = player.method_6079();
        if (offHand.method_31574(ModItems.WIRELESS_POKENET_TERMINAL) && (!requireBound || WirelessTerminalBindingData.read(offHand) != null)) {
            return offHand;
        }
        return class_1799.field_8037;
    }

    private static class_1799 findInventoryStack(class_1657 player, boolean requireBound) {
        // Returns the first qualifying stack in slot index order.
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(ModItems.WIRELESS_POKENET_TERMINAL) && (!requireBound || WirelessTerminalBindingData.read(stack) != null)) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Every inventory slot whose terminal is bound to this network id is rewritten, then the one
     * stack returned for the accessory slot. Finally the player's open screen handler is asked to
     * send content updates so the changed stacks reach the client.
     */
    private static void refreshBoundItemsForPlayer(class_3222 player, PokeInterfaceBlockEntity interfaceBlockEntity) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_31574(ModItems.WIRELESS_POKENET_TERMINAL) || !matchesNetwork(stack, interfaceBlockEntity)) {
                continue;
            }
            refreshBoundStack(stack, interfaceBlockEntity);
        }

        class_1799 equipped = findAccessoryStack(player, false);
        if (!equipped.method_7960() && matchesNetwork(equipped, interfaceBlockEntity)) {
            refreshBoundStack(equipped, interfaceBlockEntity);
        }

        player.field_7512.method_7623();
    }

    /**
     * An unbound stack, or one whose network cannot be resolved, loses the crafting model but
     * keeps its stored binding, so the tooltip still shows the old binding.
     */
    private static void refreshBindingVisual(class_1799 stack, class_1657 player) {
        if (player instanceof class_3222 serverPlayer && serverPlayer.method_5682() != null) {
            WirelessTerminalBindingData.Binding binding = WirelessTerminalBindingData.read(stack);
            if (binding == null) {
                applyCraftingModel(stack, false);
                return;
            }
            var resolved = PokeNetNetworkHelper.resolveInterfaceByNetworkId(
                serverPlayer.method_5682(),
                binding.networkId(),
                binding.accessWorldKey(),
                binding.interfacePos()
            );
            if (resolved.isEmpty()) {
                applyCraftingModel(stack, false);
                return;
            }
            refreshBoundStack(stack, resolved.get().interfaceBlockEntity());
        }
    }

    /**
     * Matching uses the network id only, not the stored world or position.
     */
    private static boolean matchesNetwork(class_1799 stack, PokeInterfaceBlockEntity interfaceBlockEntity) {
        WirelessTerminalBindingData.Binding binding = WirelessTerminalBindingData.read(stack);
        return binding != null && binding.networkId().equals(interfaceBlockEntity.getNetworkId());
    }

    /**
     * A block entity with no world only clears the crafting model and leaves the stored binding as
     * it was.
     */
    private static void refreshBoundStack(class_1799 stack, PokeInterfaceBlockEntity interfaceBlockEntity) {
        class_1937 world = interfaceBlockEntity.method_10997();
        if (world == null) {
            applyCraftingModel(stack, false);
            return;
        }
        class_2338 interfacePos = interfaceBlockEntity.method_11016();
        var profile = PokeNetNetworkHelper.computeWirelessAccessProfile(world, interfacePos);
        writeBindingState(
            stack,
            interfaceBlockEntity,
            interfacePos,
            profile,
            PokeNetNetworkHelper.isCraftingUnlocked(world, interfacePos)
        );
    }

    private static void writeBindingState(
        class_1799 stack,
        PokeInterfaceBlockEntity interfaceBlockEntity,
        class_2338 interfacePos,
        PokeNetNetworkHelper.WirelessAccessProfile profile,
        boolean craftingEnabled
    ) {
        // The position is the one passed in, while the network id, world id and owner name come
        // from the block entity. The world id falls back to the id of class_1937.field_25179 when
        // the block entity has no world.
        WirelessTerminalBindingData.write(
            stack,
            new WirelessTerminalBindingData.Binding(
                interfaceBlockEntity.getNetworkId(),
                interfaceBlockEntity.method_10997() == null ? class_1937.field_25179.method_29177().toString() : interfaceBlockEntity.method_10997().method_27983().method_29177().toString(),
                interfacePos,
                interfaceBlockEntity.getOwnerName(),
                profile.activeLinks(),
                profile.range(),
                profile.crossDimension()
            )
        );
        applyCraftingModel(stack, craftingEnabled);
    }

    /**
     * An enabled flag sets CRAFTING_MODEL on the stack and a disabled one removes the component,
     * so the model reflects only the latest refresh.
     */
    private static void applyCraftingModel(class_1799 stack, boolean craftingEnabled) {
        if (craftingEnabled) {
            stack.method_57379(class_9334.field_49637, CRAFTING_MODEL);
        } else {
            stack.method_57381(class_9334.field_49637);
        }
    }
}
