/*
 * Checks the wireless terminal item on a test host. network places an interface; module adds a
 * module next to it and moves a fresh worker in through the payload the module screen sends; bind
 * sneak-uses a new terminal on the interface. use and pressV then try to open the bound terminal
 * from a position. Tests read the last chat message, the open handler or screen, the binding
 * stored on the stack and the tooltip, covering access, range by link count, dimension, which
 * carried terminal is found first, and refreshing of carried copies.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import dev.kevin.pokenet.client.screen.PokeNetTerminalScreen;
import dev.kevin.pokenet.item.WirelessPokeNetTerminalItem;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.registry.ModItems;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.util.WirelessTerminalBindingData;
import io.wispforest.accessories.api.AccessoriesCapability;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHost;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 9: the wireless terminal binds on an interface and opens by use and by key, within its link range. */
class WirelessTerminalJobTest {
    /**
     * The interface sits at the origin, so ranges are measured from its block centre at x 0.5, z
     * 0.5.
     */
    private static final class_2338 IFACE = new class_2338(0, 64, 0);
    // A mythical psychic worker with special attack 20: a wireless link gives range 20, a crafting module unlocks crafting.
    private static final Species MEW = PokemonSpecies.standInRegister(
            new Species("Mew", List.of(new ElementalType("psychic")), Set.of("mythical"), 50, 20, 40));

    private StandInHost host;
    private class_3222 ash;

    // Accessories keeps equipment by player UUID for the whole run, so each test joins its own player.
    private void network(String name) {
        host = StandInHost.start();
        ash = host.join(name);
        host.place(ash, new class_1799(ModBlocks.POKEINTERFACE), IFACE, class_2350.field_11036);
    }

    // Places a module next to the interface and drags a Mew from the party into it, as the module screen does.
    private void module(class_2248 block, int x, int z) {
        class_2338 pos = new class_2338(x, 64, z);
        host.place(ash, new class_1799(block), pos, class_2350.field_11036);
        // Each call adds another level 50 worker to the party, one per module.
        PlayerExtensionsKt.party(ash).add(MEW.create(50));
        // The main hand is emptied so the use acts on the module block, not a held terminal;
        // callers that need the terminal hand it back afterwards.
        ash.method_6122(class_1268.field_5808, class_1799.field_8037);
        host.useBlock(ash, pos, class_2350.field_11036);
        // The sync id comes from the client's open handler, so the payload goes out while the
        // module screen opened by the use is still open.
        ClientPlayNetworking.send(new ModuleInteractionPayload(host.client.field_1724.field_7512.field_7763, 0, 0, 1, 0));
        host.client.standInCloseHandledScreen();
    }

    // Sneak-uses a fresh terminal on the interface; it stays in the player's main hand.
    private class_1799 bind(class_3222 player) {
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.WIRELESS_POKENET_TERMINAL));
        // Sneaking is on only for this use and switched off after it, so later uses by the same
        // player are plain.
        player.method_5660(true);
        host.useBlock(player, IFACE, class_2350.field_11036);
        player.method_5660(false);
        // The stack now in the main hand carries the binding when the bind succeeds.
        return player.method_6047();
    }

    private boolean use(class_3222 player, double x, double z) {
        // Closes any screen, moves the player to x, 64.5, z, uses the main hand and ticks once;
        // the result is whether the terminal handler is still open after the tick, so one closed
        // by the tick counts as refused.
        host.client.standInCloseHandledScreen();
        player.method_5814(x, 64.5, z);
        host.useItem(player, class_1268.field_5808);
        host.tick();
        return player.field_7512 instanceof PokeNetTerminalScreenHandler;
    }

    // The key goes down and up in the world (no screen open); the next client tick sends the payload.
    private void pressV() {
        // Syncs first so the client sees the carried terminal before V is pressed.
        host.syncClient();
        host.client.standInKey(GLFW.GLFW_KEY_V);
        host.client.standInKeyUp(GLFW.GLFW_KEY_V);
        host.tick();
    }

    private static void assertLast(class_3222 player, String key, Object... args) {
        // Compares with the translated text, so the message key and its arguments, such as 20L for
        // the range, are both checked.
        assertEquals(class_2561.method_43469(key, args).getString(), player.standInMessages.getLast().getString());
    }

    private static List<String> tooltip(class_1799 stack) {
        List<class_2561> lines = new ArrayList<>();
        // The bound tooltip puts the range on line index 3, which later asserts read.
        stack.method_7909().method_7851(stack, class_1792.class_9635.field_51353, lines, class_1836.field_41070);
        return lines.stream().map(class_2561::getString).toList();
    }

    @Test
    void bindThenOpenByUseAndByKey() {
        network("Ash");
        module(ModBlocks.WIRELESS_LINK_MODULE, 1, 0);
        class_1799 terminal = bind(ash);
        // Binding reports the dimension's name and the interface's block coordinates.
        assertLast(ash, "message.pokenet.wireless_terminal_bound", "Overworld", 0, 64, 0);
        assertEquals(List.of("Linked to:", "Overworld", "0, 64, 0", "Range: 20 blocks (1 links)", "Owner: Ash"), tooltip(terminal));

        // 15 blocks away: wireless mode keeps the screen open through the tick, beyond a block terminal's reach.
        assertTrue(use(ash, 15.5, 0.5));
        assertInstanceOf(PokeNetTerminalScreen.class, host.client.field_1755);
        // A world id that is no valid identifier falls back to the overworld.
        WirelessTerminalBindingData.Binding bound = WirelessTerminalBindingData.read(terminal);
        WirelessTerminalBindingData.write(terminal, new WirelessTerminalBindingData.Binding(bound.networkId(), "Bad World", bound.interfacePos(), "Ash", 1, 20, false));
        assertTrue(use(ash, 15.5, 0.5));

        host.client.standInCloseHandledScreen();
        ash.method_6122(class_1268.field_5808, class_1799.field_8037);
        // With the hand empty and the terminal only in inventory slot 20, V still finds and opens
        // it.
        ash.method_31548().method_5447(20, terminal);
        pressV();
        assertInstanceOf(PokeNetTerminalScreen.class, host.client.field_1755);
    }

    @Test
    void accessLinkRangeAndDimensionRules() {
        network("Brock");
        class_3222 gary = host.join("Gary");
        // A player without access gets no binding, and using that terminal then reports it
        // unbound.
        class_1799 strangers = bind(gary);
        assertLast(gary, "message.pokenet.no_access");
        assertNull(WirelessTerminalBindingData.read(strangers));
        assertFalse(use(gary, 0.5, 0.5));
        assertLast(gary, "message.pokenet.wireless_terminal_unbound");

        class_1799 terminal = bind(ash);
        // Without a link module the tooltip shows no range and use is refused; a copy given to the
        // player without access is refused for access, not for the missing link, so access is
        // checked first.
        assertEquals("Range: none", tooltip(terminal).get(3));
        assertFalse(use(ash, 0.5, 0.5));
        assertLast(ash, "message.pokenet.wireless_terminal_requires_link");
        gary.method_6122(class_1268.field_5808, terminal.method_7972());
        assertFalse(use(gary, 0.5, 0.5));
        assertLast(gary, "message.pokenet.no_access");

        module(ModBlocks.WIRELESS_LINK_MODULE, 1, 0);
        ash.method_6122(class_1268.field_5808, terminal);
        // Range 20 to the interface's centre: exactly 20 opens, 20.5 is refused.
        assertTrue(use(ash, 20.5, 0.5));
        assertFalse(use(ash, 21.0, 0.5));
        assertLast(ash, "message.pokenet.wireless_terminal_out_of_range", 20L);
        // Two links multiply their ranges.
        module(ModBlocks.WIRELESS_LINK_MODULE, -1, 0);
        ash.method_6122(class_1268.field_5808, terminal);
        // Two links of 20 give 20 × 20 = 400, so a use exactly 400 blocks from the centre opens.
        assertTrue(use(ash, 400.5, 0.5));

        host.changeWorld(ash, host.server.method_3847(MinecraftServer.STAND_IN_NETHER), 0.5, 64.5, 0.5);
        // With two links the nether is refused for dimension even at distance 0.
        assertFalse(use(ash, 0.5, 0.5));
        assertLast(ash, "message.pokenet.wireless_terminal_wrong_dimension");
        // Three links reach any distance in any dimension.
        host.changeWorld(ash, host.world, 0.5, 64.5, 0.5);
        module(ModBlocks.WIRELESS_LINK_MODULE, 0, 1);
        ash.method_6122(class_1268.field_5808, terminal);
        host.changeWorld(ash, host.server.method_3847(MinecraftServer.STAND_IN_NETHER), 0.5, 64.5, 0.5);
        assertTrue(use(ash, 5000.5, 0.5));
        assertEquals("Range: any dimension (3 links)", tooltip(terminal).get(3));

        host.changeWorld(ash, host.world, 0.5, 64.5, 0.5);
        ash.method_6122(class_1268.field_5808, class_1799.field_8037);
        // The hand is emptied so the interface is broken bare-handed, then the terminal is handed
        // back; its binding now points at nothing and use reports it unavailable.
        assertTrue(host.breakBlock(ash, IFACE));
        ash.method_6122(class_1268.field_5808, terminal);
        assertFalse(use(ash, 0.5, 0.5));
        assertLast(ash, "message.pokenet.wireless_terminal_unavailable");
    }

    @Test
    void searchOrderHandWristInventory() {
        network("Misty");
        module(ModBlocks.WIRELESS_LINK_MODULE, 1, 0);
        // With no terminal carried anywhere, V reports it missing.
        pressV();
        assertLast(ash, "message.pokenet.wireless_terminal_missing");

        class_1799 inInventory = bind(ash);
        ash.method_31548().method_5447(20, inInventory);
        class_1799 unbound = new class_1799(ModItems.WIRELESS_POKENET_TERMINAL);
        ash.method_6122(class_1268.field_5808, unbound);
        // A bound terminal in inventory is chosen over an unbound one in hand; next a bound one on
        // the wrist wins over the inventory, and a bound one in the off hand over the wrist.
        assertSame(inInventory, WirelessPokeNetTerminalItem.findAccessibleTerminal(ash));

        AccessoriesCapability wrist = AccessoriesCapability.getOptionally(ash).orElseThrow();
        class_1799 worn = inInventory.method_7972();
        // The terminal fits the wrist accessory slot but not the ring slot.
        assertFalse(wrist.equip("ring", worn));
        assertTrue(wrist.equip("wrist", worn));
        assertSame(worn, WirelessPokeNetTerminalItem.findAccessibleTerminal(ash));
        class_1799 inOffHand = inInventory.method_7972();
        ash.method_6122(class_1268.field_5810, inOffHand);
        assertSame(inOffHand, WirelessPokeNetTerminalItem.findAccessibleTerminal(ash));

        // Among unbound terminals only: the hand first.
        ash.method_31548().method_5447(20, class_1799.field_8037);
        ash.method_6122(class_1268.field_5810, class_1799.field_8037);
        wrist.equip("wrist", new class_1799(ModItems.WIRELESS_POKENET_TERMINAL));
        assertSame(unbound, WirelessPokeNetTerminalItem.findAccessibleTerminal(ash));
    }

    @Test
    void carriedTerminalsRefreshOnNetworkChangeAndInventoryTick() {
        network("Dawn");
        class_1799 carried = bind(ash);
        ash.method_31548().method_5447(20, carried);
        ash.method_6122(class_1268.field_5808, class_1799.field_8037);
        class_1799 worn = carried.method_7972();
        AccessoriesCapability.getOptionally(ash).orElseThrow().equip("wrist", worn);

        // Modules added after binding reach both carried copies: each records one active link, the
        // crafting module adding none, and the component at class_9334.field_49637 holds 1.
        module(ModBlocks.WIRELESS_LINK_MODULE, 1, 0);
        module(ModBlocks.CRAFTING_MODULE, -1, 0);
        for (class_1799 stack : List.of(carried, worn)) {
            assertEquals(1, WirelessTerminalBindingData.read(stack).activeLinks());
            assertEquals(1, stack.method_57824(class_9334.field_49637).comp_2382());
        }

        // After the interface breaks, twenty ticks let the carried stack be refreshed: that
        // component is removed while the binding keeps its last count of one link.
        assertTrue(host.breakBlock(ash, IFACE));
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        assertNull(carried.method_57824(class_9334.field_49637));
        assertEquals(1, WirelessTerminalBindingData.read(carried).activeLinks());
    }
}
